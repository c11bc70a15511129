/*
 * Drives a signed-in app whose notification service gets goals of match 3 pushed by the test
 * servers. It checks the list, the tab badge, swipe and delete-all, the rejection of another app's
 * broadcast, and the Android notification posted while paused. Before each test a fresh user signs
 * in and the test waits for its token; after it, any service built here is disconnected.
 * runServices plays the service starts the app queued, and await does that before every poll.
 * pushGoal pushes a change and waits until the controller has stored its id, so each step sees it.
 */
package com.soldelin.sdm.notification;

import Com.valreto.soldelin.R;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.match.SDMMatchFragment;
import com.soldelin.sdm.player.SDMPlayerFragment;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification service, list, badge and push, from a signed-in app whose service is connected to the socket
 * stand-in, which pushes goals of match 3 (Alborz United - Zagros City). Native graphics: the push draws its text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationControllerTest extends ScreenTest {
    /**
     * Static, so it grows across tests and gives each test its own mobile: the first signs in as
     * "09121501000", the next "09121501001".
     */
    private static int users;
    /**
     * Built lazily by runServices on the first queued start, and null when none was queued.
     */
    private ServiceController<SDMNotificationService> service;
    private MainActivity main;
    private NotificationController controller;

    @Before
    public void signIn() {
        main = paid("0912150" + (1000 + users++));
        controller = SDMShared.getNotificationManager();
        await("the token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty token means sign-in has not finished, and the service could not connect
                // with it.
                return SDMShared.getUser().getToken().length() > 0;
            }
        });
    }

    @After
    public void disconnect() {
        // Only a service that runServices built is disconnected; otherwise nothing is left
        // connected by this class.
        if (service != null) service.get().disconnect();
    }

    @Test
    public void pushedChangeReachesTheList() {
        pushGoal();
        await("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // list() is null until the notification fragment exists, so it is checked before
                // its view is read.
                return list() != null && visibleTexts(list().getView()).contains("Alborz United");
            }
        });
    }

    /** A broadcast with the service's action from an app without its permission is not taken for the service's. */
    @Test
    public void broadcastOfAnotherAppIsNotTaken() throws Exception {
        pushGoal();
        SDMNotification foreign = new SDMNotification(new org.json.JSONObject("{change:{chid:999001,ctype:1,eid:3,field:'home_goal',old:'0',new:'1',created:100},"
                + "match:{mid:3,home_tid:2,away_tid:3},teams:{'2':{tid:2,name_en:'Alborz United'},'3':{tid:3,name_en:'Zagros City'}}}"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(main.getPackageManager()).installPackage(other);
        // The broadcast carries the service's action and extras but is sent from another package's
        // context, with change 999001.
        main.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.soldelin.sdm.notification.SDMNotificationService").putExtra("message", "notifications")
                .putExtra("notifications", new Gson().toJson(Arrays.asList(foreign))));
        // A second push is awaited until stored, so the foreign broadcast has had its turn on the
        // looper before the check.
        pushGoal();
        assertFalse(stored(999001));
    }

    @Test
    public void badgeCountsChangesWhileTheListIsSwitchedOff() {
        pushGoal();
        final View tab = main.getNavigationView().getViewAtPosition(MainActivity.POSITION_NOTIFICATION);
        tab.performClick();
        idle();
        // The toggle switches notifications off in the user settings, which the next assert
        // confirms.
        list().getView().findViewById(R.id.toggle_button).performClick();
        assertFalse(SDMShared.getUserSettings().isNotificationEnabled());
        // Back leaves the list, so the next push arrives while the list is off and not on screen.
        main.onBackPressed();
        idle();
        pushGoal();
        await("the badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int unread = controller.getNotifications().getNotSeen();
                // The badge must show the controller's exact unread count, not just any number.
                return unread > 0 && visibleTexts(tab).contains("" + unread);
            }
        });
        tab.performClick();
        idle();
        assertEquals(0, controller.getNotifications().getNotSeen());
        // Opening the tab zeroes the unread count, and the tab then shows a single text, so the
        // badge number is gone.
        assertEquals(1, visibleTexts(tab).size());
        assertTrue(list().isVisible());
    }

    @Test
    public void rowsSwipeAwayAndDeleteAll() {
        pushGoal();
        pushGoal();
        idle();
        RecyclerView rows = (RecyclerView) list().getView().findViewById(R.id.notification_list);
        View row = rows.getChildAt(0);
        SDMNotifications stored = controller.getNotifications();
        // Rows show the newest first, so adapter position p maps to index size - 1 - p. With two
        // stored, row 0 is index 1.
        final int id = stored.get(stored.size() - 1 - rows.getChildAdapterPosition(row)).getChange().getId();
        long t = SystemClock.uptimeMillis();
        // A move of half the row's width to the right is taken as a swipe.
        int x = row.getWidth() / 2;
        // Down, move and up, 50 ms apart, form a single gesture on the row.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 1 + x, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1 + x, 1, 0));
        await("the row swiped away", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !stored(id);
            }
        });
        list().getView().findViewById(R.id.delete_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, stored.size());
        // Once every change is deleted, the notification fragment is no longer found.
        assertNull(list());
    }

    @Test
    public void pausedAppShowsThePushAndItsCallerIdOpensTheMatch() {
        pushGoal();
        // Pausing the activity makes the app queue a service start, which runServices then plays,
        // so the next push is posted as an Android notification.
        new Instrumentation().callActivityOnPause(main);
        runServices();
        pushGoal();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager posted = shadowOf(manager);
        await("the Android notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posted.size() > 0;
            }
        });
        Notification shown = posted.getAllNotifications().get(0);
        // The notification's channel must have been created on the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // Tapped, it brings the app's main activity back with its caller id.
        resumeWith(shadowOf(shown.contentIntent).getSavedIntent());
        // The saved intent of the notification's content intent, replayed on resume, opens match
        // 3.
        assertEquals(3, ((SDMMatchFragment) main.findFragment(SDMMatchFragment.class)).getEntity().getId());
        new Instrumentation().callActivityOnPause(main);
        // A caller id built for player 11 opens that player the same way.
        resumeWith(new Intent().putExtra("NotificationCallerId", SDMNotificationService.buildKey("player", 11, -1)));
        assertEquals(11, ((SDMPlayerFragment) main.findFragment(SDMPlayerFragment.class)).getEntity().getId());
        // The player known by id alone takes the loaded player's name.
        screen(main, SDMPlayerFragment.class, "Reza Karimi");
    }

    private void resumeWith(Intent intent) {
        // The extras are copied onto an intent for the main activity's own class, which onResume
        // then reads through getIntent.
        main.setIntent(new Intent(main, main.getClass()).putExtras(intent));
        new Instrumentation().callActivityOnResume(main);
        idle();
    }

    /** Runs the services that the app started since, as Android would: one service, a start command each. */
    private void runServices() {
        Intent intent;
        // Drains every start the app queued since the last call, in order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Created once and reused, so repeated starts reach the same instance as on Android.
            if (service == null) service = Robolectric.buildService(SDMNotificationService.class, intent).create();
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    private void await(String what, final Callable<Boolean> condition) {
        waitUntil(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The app may queue a start at any moment, so each poll plays pending starts
                // before testing the condition.
                runServices();
                return condition.call();
            }
        });
    }

    /** The stand-in pushes a goal of match 3; waits until the app has stored it. */
    private void pushGoal() {
        // Match 3, a home goal from 0 to 1; the reply holds the created change.
        JSONObject pushed = servers.notifications.push(3, 1, "home_goal", "0", "1", -1);
        // json-simple may give the id as a Long, so it goes through Number.
        final int id = ((Number) ((JSONObject) pushed.get("change")).get("chid")).intValue();
        await("the pushed change", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(id);
            }
        });
    }

    private boolean stored(int id) {
        // A linear scan by change id over the controller's stored notifications.
        for (int i = 0; i < controller.getNotifications().size(); i++)
            if (controller.getNotifications().get(i).getChange().getId() == id) return true;
        return false;
    }

    private SDMNotificationFragment list() {
        // Null whenever the notification fragment is not shown.
        return (SDMNotificationFragment) main.findFragment(SDMNotificationFragment.class);
    }
}
