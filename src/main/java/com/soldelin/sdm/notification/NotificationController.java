/*
 * Keeps the notification list persisted in SharedPreferences and connects it to
 * SDMNotificationService, the notification fragment and the bell widget. The constructor loads the
 * list, registers for dispatcher events, listens for service broadcasts and starts the service. A
 * "notifications" broadcast is parsed by a task that is handed this controller as its callback;
 * onPostExecute then merges the results, saves in batches and updates the unseen count. When the
 * fragment closes, call runs checkAndSave, which saves and asks the service for items since the
 * last rejected timestamp. Icon and count changes only take effect after setWidget has supplied
 * the widget.
 */
package com.soldelin.sdm.notification;

import Com.valreto.soldelin.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.helper.HelperTips;
import com.soldelin.sdm.user.SDMUser;
import com.soldelin.sdm.util.Callback;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.ResponseTaskFactory;
import com.soldelin.sdm.util.SDMSubscribe;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.TaskCallback;

import java.util.ArrayList;

public class NotificationController implements TaskCallback, Callback {
	private final NotificationController self = this;
	private SDMNotifications notifications;
	private SDMNotificationFragment fragment;
	private View widget;
	private Context context;
	/**
	 * Counts notifications merged since the last save from onPostExecute; a save happens once it
	 * reaches 3. For example, batches of 2 and then 2 give 4, which triggers a save and resets it
	 * to 0.
	 */
	private int pendingCount = 0;


	public NotificationController(Context context) {
		this.context = context;
		notifications = loadNotifications();

		fragment = new SDMNotificationFragment();
		fragment.setNotificationManager(self);

		SDMShared.getDispatcher().register(this);

		// The receiver only accepts broadcasts whose sender holds
		// SDMNotificationService.BROADCAST_PERMISSION.
		IntentFilter filter = new IntentFilter("com.soldelin.sdm.notification.SDMNotificationService");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra("message");
				Log.d(self.getClass().getSimpleName(), "Received message: " + message);
				if (message.equals("notifications")) {
					String rawResponse = intent.getStringExtra("notifications");
					new ResponseTaskFactory().createNotificationTask(rawResponse, self, true);
				} else if (message.equals("connectionStatus")) {
					String result = intent.getStringExtra("connectionStatus");
					if (result.equals("connectionTerminated")) {
						deactivateIcon();
					} else if (result.equals("connectionEstablished")) {
						activateIcon();
					}
				}
			}
		}, filter, SDMNotificationService.BROADCAST_PERMISSION, null);

		// The first start passes an empty token, no timestamp and no push, and sends the loaded
		// list as JSON.
		startNotificationService("", false, false, this.notifications);
	}


	/**
	 * The fragment-closed key saves and refreshes; an SDMUser argument, as can follow showLogin
	 * being given this controller, retries showFragment.
	 */
	@Override
	public synchronized void call(Object arg) {
		if (arg == null) return;

		if (arg.equals(SDMNotificationFragment.FRAGMENT_CLOSED_KEY)) {
			checkAndSave();
		}
		else if (arg instanceof SDMUser) {
			showFragment();
		}
	}

	@SuppressWarnings("ConstantConditions")
	public SDMNotifications loadNotifications() {
		final SharedPreferences pref = context.getSharedPreferences("SDMNotifications", Context.MODE_PRIVATE);
		SDMNotifications loadedList = SdmUtils.fromJson(pref.getString("data", ""), SDMNotifications.class);
		if (loadedList == null) {
			loadedList = new SDMNotifications(100);
		}

		for (int i = 0; i < loadedList.size(); i++) {
			loadedList.get(i).registerEntities();
		}

		Log.d(SDMNotificationService.class.getSimpleName(), loadedList.size() + " notifications loaded (newest: " +
				loadedList.getLastRejectedAt() + ").");
		return loadedList;
	}


	/**
	 * Saving comes before the refresh, so the service request is made after pending changes have
	 * been written.
	 */
	public void checkAndSave() {
		Log.d(this.getClass().getSimpleName(), "save-check notifications");
		saveNotifications(true);
		refreshNotifications(true);
	}


	/**
	 * Without a login, this asks for login, greys the icon and returns false. When the fragment is
	 * placed, unseen is reset to 0 and the count is redrawn; the swipe tip is shown only if there
	 * is a newest item.
	 */
	public boolean showFragment() {
		if (!SDMShared.isLogin()) {
			SDMShared.showLogin(NotificationController.this);
			deactivateIcon();
			return false;
		}

		if (SDMShared.getMainActivity() == null) return false;

		boolean ret = SDMShared.getMainActivity().setOverContent(fragment, false);
		if (ret) {
			fragment.refreshAdapter();
	        notifications.setNotSeen(0);

			updateCount(notifications.getNotSeen());

	        if (notifications.getNewest() != null) {
		        HelperTips.showSwipeNotificationTip(SDMShared.getMainActivity());
	        }
		}

		return ret;
	}


	@SDMSubscribe(type = SDMNotification.class)
	public synchronized void onNotificationClicked(SDMNotification notification) {
		if (notification == null) return;
		if (notification.getChange() != null) Log.d(this.getClass().getSimpleName(), "Notification [" + notification.getChange().toString() + "] is clicked");
	}


	@Override
	public void onPreExecute() {}


	/**
	 * Ignores any response code other than 200. If push is enabled, showFragment is tried and
	 * resets unseen itself. If push is disabled or the fragment can't be shown, a closed fragment
	 * adds the batch size to unseen (for example, 3 plus 2 new gives 5), and an open fragment just
	 * refreshes its adapter.
	 */
	@Override
	public synchronized void onPostExecute(Object result) {
		Response response = (Response)result;
		if (response.getCode() != 200) return;

		boolean push = SDMShared.getUserSettings().isNotificationEnabled();

		ArrayList<SDMNotification> newNotifications = (ArrayList<SDMNotification>)response.getObject();

		for (SDMNotification notification : newNotifications) {
			notifications.addOrUpdate(notification);
		}

		pendingCount += newNotifications.size();
		if (pendingCount >= 3) {
			saveNotifications(true);
			pendingCount = 0;
		}

		if (!push || !showFragment()) {
			if (fragment.isClosed()) notifications.setNotSeen(notifications.getNotSeen() + newNotifications.size());
			else fragment.refreshAdapter();
        }

		updateCount(notifications.getNotSeen());
	}


	public void refreshNotifications(boolean sinceLastRejected) {
		// Push is requested only when the activity is paused and notifications are enabled;
		// passing a null list makes the service's "notifications" extra an empty string.
		boolean push = SDMShared.isActivityPaused() && SDMShared.getUserSettings().isNotificationEnabled();
		startNotificationService(SDMShared.getUser().getToken(), sinceLastRejected, push, null);
	}


	/**
	 * Acts only when a widget is set and currently activated, and the view changes run on the main
	 * activity's UI thread.
	 */
	public void deactivateIcon() {
		boolean active = widget != null && widget.isActivated();
		if (active && SDMShared.getMainActivity() != null) {
			Log.d(this.getClass().getSimpleName(), "deactivate notification icon");
			SDMShared.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					widget.setActivated(false);
					ImageView imgView = (ImageView)widget.findViewById(R.id.notification_icon);
					TextView tv = (TextView)widget.findViewById(R.id.notification_count);
					tv.setVisibility(View.INVISIBLE);
					imgView.setImageResource(R.drawable.sdm_bell_menu_passive);
				}
			});
		}
	}


	public SDMNotifications getNotifications() {
		return notifications;
	}


	protected void updateCount(int count) {
		if (widget == null) {
			Log.d(this.getClass().getSimpleName(), "notification widget is null");
			return;
		}

		TextView textView = (TextView)widget.findViewById(R.id.notification_count);
		// The view is rewritten only when the shown count differs or the widget is inactive. A
		// count of 0 hides the number, and activateIcon calls back into this method once the
		// widget is active.
		if (!textView.getText().equals("" + count) || !widget.isActivated()) {
			activateIcon();
			textView.setText("" + count);
			textView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		Log.d(this.getClass().getSimpleName(), "notification widget count set to " + count);
	}


	/**
	 * purgeExpired always runs. The save task is only created when the list is dirty, or when
	 * checkDirtiness is false, and the dirty flag is reset once the task has been created.
	 */
	private void saveNotifications(boolean checkDirtiness) {
        notifications.purgeExpired();

        if(notifications.isDirty() || !checkDirtiness) {
            Log.d(self.getClass().getSimpleName(), "Saving " + notifications.size() + " notifications...");
            SharedPreferences pref = context.getSharedPreferences("SDMNotifications", Context.MODE_PRIVATE);
            new ResponseTaskFactory().createSaveTask(notifications, "data", pref);
            notifications.resetDirty();
        }
    }

	/**
	 * Mirrors deactivateIcon: nothing happens unless a widget is set and inactive and the main
	 * activity exists.
	 */
	public void activateIcon() {
		boolean inactive = widget != null && !widget.isActivated();
		if (inactive && SDMShared.getMainActivity() != null) {
			Log.d(this.getClass().getSimpleName(), "activate notification icon");
			SDMShared.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					widget.setActivated(true);
					ImageView imgView = (ImageView)widget.findViewById(R.id.notification_icon);
					imgView.setImageResource(R.drawable.sdm_bell_menu);
					updateCount(notifications.getNotSeen());
				}
			});
		}
	}


	public void setWidget(View widget) {
		this.widget = widget;
	}


	private void startNotificationService(String accessToken, boolean usingTimestamp, boolean showNotification, SDMNotifications notifications) {
		final Intent intent = new Intent(context, SDMNotificationService.class);
		intent.putExtra("accessToken", accessToken);
		intent.putExtra("showNotification", showNotification);
		// checkTimestamp is added only when requested, and takes its value from the list's
		// last-rejected time.
		if(usingTimestamp) {
			intent.putExtra("checkTimestamp", getNotifications().getLastRejectedAt());
		}
		intent.putExtra("notifications", notifications != null ? new Gson().toJson(notifications) : "");
		context.startService(intent);
	}
}
