package com.soldelin.sdm.notification;

import android.content.Intent;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.user.SDMUser;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SDMNotificationService connects to the notification stand-in through the setting and receives what it pushes. */
public class NotificationServiceTest extends AppTest {
    @Test
    public void serviceReceivesAPushedNotification() {
        Intent start = start("09120009001");
        SDMNotificationService service = Robolectric.buildService(SDMNotificationService.class, start).create().startCommand(0, 1).get();
        try {
            tokenAccepted();
            JSONObject change = (JSONObject) servers.notifications.push(3, 23, "status", "1", "2", -1).get("change");
            final String id = "\"id\":" + change.get("chid");
            waitUntil("the pushed notification", new Callable<Boolean>() {
                public Boolean call() {
                    return broadcast("notifications").contains(id);
                }
            });
        } finally {
            service.disconnect();
        }
    }

    /** A start while the socket still connects replaces that socket, so a push is handled once; once destroyed, the service handles none. */
    @Test
    public void serviceHandlesAPushOnceAndNoneOnceDestroyed() {
        Intent start = start("09120009002");
        ServiceController<SDMNotificationService> service = Robolectric.buildService(SDMNotificationService.class, start).create()
                .startCommand(0, 1).startCommand(0, 2);
        tokenAccepted();
        final Object first = ((JSONObject) servers.notifications.push(3, 23, "status", "1", "2", -1).get("change")).get("chid");
        waitUntil("the push", new Callable<Boolean>() {
            public Boolean call() {
                return received(first) > 0;
            }
        });
        settle();
        assertEquals(1, received(first));
        service.destroy();
        Object second = ((JSONObject) servers.notifications.push(3, 23, "status", "2", "3", -1).get("change")).get("chid");
        settle();
        assertEquals(0, received(second));
    }

    /** The start command of a user signed in with the mobile. */
    private static Intent start(String mobile) {
        SDMUser user = new SDMUser();
        user.setMobile(mobile);
        String token = ((SDMUser) SDMUser.vasLoginTask(user).apply().getObject()).getToken();
        return new Intent(RuntimeEnvironment.getApplication(), SDMNotificationService.class)
                .putExtra("notifications", "").putExtra("accessToken", token);
    }

    /** Waits until the hub has accepted the service's token. */
    private static void tokenAccepted() {
        waitUntil("the token accepted", new Callable<Boolean>() {
            public Boolean call() {
                return broadcast("connectionStatus").contains("connectionEstablished");
            }
        });
    }

    /** Runs the main looper for a second while the sockets go on. */
    private static void settle() {
        final long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** How many of the service's sockets received the pushed change: each logs what it receives. */
    private static int received(Object chid) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDMNotificationService.class.getSimpleName()))
            if (item.msg.contains("\"event\":\"notifications\"") && item.msg.matches("(?s).*\"chid\":" + chid + "\\D.*")) n++;
        return n;
    }

    /** The values under key of the service's broadcasts so far. */
    private static String broadcast(String key) {
        StringBuilder values = new StringBuilder();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            values.append(intent.getStringExtra(key)).append('\n');
        return values.toString();
    }
}
