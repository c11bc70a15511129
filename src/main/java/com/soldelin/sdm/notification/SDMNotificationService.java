/*
 * Keeps a socket.io connection to the notification server open while an access token is supplied,
 * and turns what the server pushes into stored, broadcast and sometimes displayed notifications.
 * onStartCommand loads the store and token from the intent, then connects or disconnects. On
 * connect the token is emitted, and a 200 report for that event makes the service request past
 * notifications. Live and past notification events both go to a ResponseTaskFactory task with this
 * service as the callback. onPostExecute filters the parsed list through shouldNotify, adds it to
 * the store, shows system notifications for small batches and broadcasts the newly added items.
 */
package com.soldelin.sdm.notification;

import Com.valreto.soldelin.R;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.ResponseTaskFactory;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.TaskCallback;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class SDMNotificationService extends Service implements TaskCallback {
    /** The manifest's signature permission: only this app sends and receives the service's broadcasts. */
    public static final String BROADCAST_PERMISSION = "com.valreto.soldelin.permission.NOTIFICATIONS";
    /**
     * Alias for the service so the anonymous listener classes can pass it as Context and
     * TaskCallback.
     */
    private final SDMNotificationService self = this;

    private SDMNotifications notificationStore;
    private Socket socket;
    private String accessToken;
    private String reportEvent = "sdm_report";
    private String submitTokenEvent = "submit_token";
    private String notificationsEvent = "notifications";
    private String checkNotificationsEvent = "check_notifications";
    private String pastNotificationsEvent = "past_notifications";
    private int reconnectAttempts = 0;
    /**
     * Set when the token is emitted and cleared by the report reply or any error event, so
     * repeated connect and reconnect events do not submit the token twice.
     */
    private boolean authenticating = false;
    private boolean showNotification = false;

    /**
     * Handles both the live and the past notifications events; self is passed as the TaskCallback,
     * so the parsed result is expected back in onPostExecute.
     */
    private Emitter.Listener notificationListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                new ResponseTaskFactory().createNotificationTask(toJson(args[0]), self, false);
                Log.d(self.getClass().getSimpleName(), toJson(args[0]).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener reportListener = new Emitter.Listener() {
        @Override
        public synchronized void call(Object... args) {
            try {
                JSONObject response = toJson(args[0]);
                int code = SdmUtils.optInt(response, "code");
                int codeInternal = SdmUtils.optInt(response, "code_internal");
                String event = SdmUtils.optString(response, "event");

                // Only replies to the token submission are acted on; every other report is just
                // logged.
                if (event.equals(submitTokenEvent)) {
                    if (code == 200) {
                        broadcastConnectionStatus("connectionEstablished");
                        Log.d(self.getClass().getSimpleName(), "Requesting past notifications...");
                        // Requesting the backlog only after the server accepts the token means
                        // past notifications are asked for on an authenticated connection.
                        socket.emit(pastNotificationsEvent);
                    }
                    else if (codeInternal == 3){
                        SDMShared.logout();
                    }
                    authenticating = false;
                }

                Log.d(self.getClass().getSimpleName(), "SDMReport: " + response.toString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Also registered for reconnect, so the token is submitted again after every successful
     * reconnection; the attempt counter is reset here.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public synchronized void call(Object... args) {
            Log.d(self.getClass().getSimpleName(), "connected.");
            reconnectAttempts = 0;

            // An empty token skips authentication; the connection stays open but nothing is
            // requested.
            if (accessToken.length() > 0 && !authenticating) {
                Log.d(self.getClass().getSimpleName(), "authenticating...");
                authenticating = true;
                socket.emit(submitTokenEvent, accessToken);
            }
        }

    };

    /**
     * Shared by the disconnect and failure events; clearing authenticating lets the next connect
     * submit the token again.
     */
    private Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public synchronized void call(Object... args){
            authenticating = false;
            try {
                Log.d(self.getClass().getSimpleName(), "connectionError: " + toJson(args[0]).toString(1));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(self.getClass().getSimpleName(), "connectionError");
            }
        }
    };

    private Emitter.Listener reconnectAttemptListener = new Emitter.Listener() {
        @Override
        public synchronized void call(Object... args) {
            // Reduces to 20 seconds times the attempt count, e.g. attempt 3 gives 60; it mirrors
            // the configured base delay, not a value read from the socket.
            int delay = 20 * 1000 * reconnectAttempts / 1000;
            // With attempts below 5 the delay is 0, 20, 40, 60 or 80, and only 0 is a multiple of
            // 180, so the toast appears only on the first attempt after each successful connect.
            if ((delay % 180 == 0) && (reconnectAttempts < 5)) {
                SdmUtils.showToastResource(R.string.sdm_notification_attempt, self);
            }
            reconnectAttempts++;
            Log.d(self.getClass().getSimpleName(), "attempt " + reconnectAttempts + " in " + delay + " secs.");
            broadcastConnectionStatus("connectionTerminated");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(SDMNotificationService.class.getSimpleName(), "onCreate");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        disconnect();
        Log.d(SDMNotificationService.class.getSimpleName(), "onDestroy");
    }

    @Override
    public void onPreExecute() {
        // empty
    }

    /**
     * Receives the parsed notification list; any code other than 200 drops the whole batch.
     */
    @Override
    public synchronized void onPostExecute(Object result) {
        String notificationKey;
        Response res = ((Response) result);
        if (res.getCode() != 200) {
            return;
        }

        @SuppressWarnings("unchecked")
        ArrayList<SDMNotification> notifications = (ArrayList<SDMNotification>) res.getObject();
        ArrayList<SDMNotification> newNotifications = new ArrayList<SDMNotification>();
        // The response message names the socket event, which tells backlog deliveries apart from
        // realtime ones for analytics.
        boolean wasPastNotification = res.getMessage().equals(pastNotificationsEvent);
        for (int i = 0; i < notifications.size(); i++){
            SDMNotification notification = notifications.get(i);
            boolean wasAdded = false;
            int changeType = notification.getChange().getChangeType();

            // Only change types that pass shouldNotify reach the store, and only items the store
            // accepts as new or newer count as new.
            if (shouldNotify(notification)) {
                wasAdded = notificationStore.addOrUpdate(notification);
                if (wasAdded) {
                    newNotifications.add(notification);
                }
            }

            SDMChange change = notification.getChange();
            // System notifications are shown only when enabled by the starting intent and the
            // batch has fewer than five items, so larger batches are stored and broadcast
            // silently.
            if (wasAdded
                    && change != null
                    && showNotification
                    && notifications.size() < 5
                    ) {

                // Types 40 and 41 get the extended part 0 and all others -1, so the two kinds for
                // one entity use separate keys, e.g. buildKey("x", 7, 0) is "x#7#0".
                boolean notPredictionChange =  (changeType != 40)
                                    &&  (changeType != 41);

                if (notPredictionChange) {
                    notificationKey = SDMNotificationService.buildKey(
                            change.getEntityType(), change.getEntityId(), -1
                    );
                }
                else {
                    notificationKey = SDMNotificationService.buildKey(
                            change.getEntityType(), change.getEntityId(), 0
                    );
                }

                NotificationAdapter notificationAdapter = new NotificationAdapter(null, null);
                RemoteViews remoteViews = notificationAdapter.createRemoteViews(notification, self);
                SdmUtils.showNotification(
                        self,
                        notificationKey,
                        getString(R.string.app_name),
                        notification.describe(true, self),
                        remoteViews
                );
            }
        }

        if (newNotifications.size() > 0) {
            broadcastNotifications(newNotifications);
        }

        if (notifications.size() > 0) {
            if (wasPastNotification) {
                com.soldelin.sdm.util.Analytics.trackAction("SDMNotification", "past");
            }
            else {
                com.soldelin.sdm.util.Analytics.trackAction("SDMNotification", "realtime");
            }
        }

        Log.d(self.getClass().getSimpleName(), notifications.size() + " notifications received (" + newNotifications.size() + " new).");
        if (notificationStore.getNewest() != null) {
            Log.d(self.getClass().getSimpleName(), "Newest: " + notificationStore.getNewest().getChange().toString());
        }
    }

    /**
     * The intent must carry the notifications and accessToken string extras; an empty
     * notifications string keeps the current store, or creates one holding 100 items.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean hasToken;
        String notificationsJson = intent.getStringExtra("notifications");
        if (notificationsJson.length() > 0) {
            // A non-empty JSON payload replaces the in-memory store entirely.
            notificationStore = SdmUtils.fromJson(notificationsJson, SDMNotifications.class);
        }
        else if (notificationStore == null) {
            notificationStore = new SDMNotifications(100);
        }

        showNotification = intent.getBooleanExtra("showNotification", false);
        accessToken = intent.getStringExtra("accessToken");
        hasToken = accessToken.length() > 0;

        Log.d(
                SDMNotificationService.class.getSimpleName(),
                "hasToken: " + hasToken + ", showNotifications: " + showNotification
        );

        if (hasToken) {
            ensureConnected();
        }
        else {
            disconnect();
        }

        // The default of -1 makes checkTimestamp do nothing when the extra is absent.
        checkTimestamp(intent.getLongExtra("checkTimestamp", -1));

        // The system will not recreate the service after killing it, so a new start command is
        // needed to reconnect.
        return START_NOT_STICKY;
    }

    private void connectSocket() {
        // Closing any previous socket first keeps only one socket and one set of listeners alive.
        disconnect();

        try {
            IO.Options options = new IO.Options();
            // forceNew gives each call its own manager, so no connection is shared with an earlier
            // socket.
            options.forceNew = true;
            options.reconnection = true;
            options.reconnectionDelay = 20 * 1000; // wait 20 seconds between connection attempts
            // 12 * 60 * 3 allows 2160 retries before reconnect_failed fires.
            options.reconnectionAttempts = 12 * 60 * 3; // number of retries
            options.reconnectionDelayMax = 30 * 1000; // maximum delay between connection attempts

            // The substring drops the trailing slash of the base address so the port suffix
            // attaches directly to the host.
            socket = IO.socket(SdmUtils.serverUrl("http://notifyhub.example/".substring(0, 24) + ":8586" ));
            socket.on("connect", connectListener);
            socket.on("reconnect_attempt", reconnectAttemptListener);
            socket.on("reconnect", connectListener);

            socket.on("disconnect", errorListener);
            socket.on("connection_failed", errorListener);
            socket.on("reconnect_failed", errorListener);
            socket.on("connection_error", errorListener);
            socket.on(reportEvent, reportListener);

            socket.on(notificationsEvent, notificationListener);
            socket.on(pastNotificationsEvent, notificationListener);

            socket.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection-terminated is broadcast only when a live connection is closed.
     */
    public void disconnect() {
        if (socket != null && socket.connected()) {
            socket.disconnect();
            broadcastConnectionStatus("connectionTerminated");
            Log.d(self.getClass().getSimpleName(), "disconnected.");
        } else if (socket != null) {
            // Still connecting or retrying: closing stops its reconnect loop.
            socket.disconnect();
        }
    }

    /**
     * Inverse of buildKey: "x#7#-1" yields {"x", "7", "-1"}. A key with fewer than three parts
     * makes nextToken throw, and a '#' inside the entity type shifts the parts.
     */
    public synchronized static String[] parseKey(String key) {
        StringTokenizer tok = new StringTokenizer(key, "#");
        return new String[]{ tok.nextToken(), tok.nextToken(), tok.nextToken() };
    }

    /**
     * When already connected this only re-broadcasts the established status, so receivers that
     * start later still learn the current state.
     */
    public void ensureConnected() {
        if (socket != null && socket.connected()) {
            broadcastConnectionStatus("connectionEstablished");
        }
        else {
            Log.d(self.getClass().getSimpleName(), "Re-establishing connection...");
            connectSocket();
        }
    }

    /**
     * Types 20, 23, 30, 40 and 41 always pass; type 1 passes only when the new value parses as a
     * larger integer than the old one.
     */
    private boolean shouldNotify(SDMNotification notification) {
        SDMChange change = notification.getChange();
        String oldValue = change.getOldValue();
        String newValue = change.getNewValue();

        int changeType = change.getChangeType();
        return  (changeType == 20)
                || (changeType == 30)
                || ((changeType == 1) &&
                (SdmUtils.parseIntSafe(newValue) > SdmUtils.parseIntSafe(oldValue)))
                || (changeType == 23)
				|| (changeType == 40)
				|| (changeType == 41);
    }

    /**
     * When not connected the check is not queued; this only starts a connection, and the timestamp
     * must be sent again later.
     */
    private void checkTimestamp(long timestamp) {
        if (timestamp <= 0) {
            return;
        }
        if (socket != null && socket.connected()) {
            socket.emit(checkNotificationsEvent, timestamp);
            Log.d(self.getClass().getSimpleName(), "Checking " + String.valueOf(timestamp) + " ...");
        }
        else {
            ensureConnected();
        }
    }

    /**
     * Socket payloads may arrive as JSONObject or as some other object, so anything else is
     * reparsed from its string form.
     */
    private JSONObject toJson(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }

        return new JSONObject(obj.toString());
    }
    /**
     * Joins the three parts with '#', e.g. ("x", 7, -1) gives "x#7#-1"; parseKey reverses it.
     */
    public synchronized static String buildKey(String entityType, int entityId, int extended) {
        return entityType + "#" + entityId + "#" + extended;
    }

    private void broadcastNotifications(ArrayList<SDMNotification> notifications) {
        Intent intent = new Intent("com.soldelin.sdm.notification.SDMNotificationService");
        intent.putExtra("message", "notifications");
        intent.putExtra("notifications", new Gson().toJson(notifications));
        sendBroadcast(intent, BROADCAST_PERMISSION);
    }

    /**
     * Both broadcasts use the same action and are told apart by the message extra.
     */
    private void broadcastConnectionStatus(String status) {
        Intent intent = new Intent("com.soldelin.sdm.notification.SDMNotificationService");
        intent.putExtra("message", "connectionStatus");
        intent.putExtra("connectionStatus", status);
        sendBroadcast(intent, BROADCAST_PERMISSION);
    }
}
