/*
 * Shows the notification count as a badge on the main screen's bottom navigation bar. The activate
 * and deactivate hooks from NotificationController do nothing here. updateCount reaches the bar
 * through SDMShared's main activity and writes the count onto the notifications tab.
 */
package com.soldelin.sdm.g;

import android.content.Context;
import android.util.Log;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.notification.NotificationController;

public class NavigationBadgeManager extends NotificationController {
    public NavigationBadgeManager(Context context) {
        super(context);
    }


    @Override
    public void activateIcon() {

    }

    @Override
    public void deactivateIcon() {

    }

    @Override
    protected void updateCount(int count) {
        MainActivity mainActivity = (MainActivity) SDMShared.getMainActivity();
        // When there is no main activity, the badge is left alone, but the count is still logged.
        if(mainActivity != null) {
            AHBottomNavigation navigationView = mainActivity.getNavigationView();
            // A positive count becomes the badge text, so 3 shows "3". Zero or a negative count
            // sets an empty AHNotification, which clears the badge.
            if (count > 0) navigationView.setNotification(Integer.toString(count), MainActivity.POSITION_NOTIFICATION);
            else navigationView.setNotification(new AHNotification(), MainActivity.POSITION_NOTIFICATION);
        }
        Log.d(NavigationBadgeManager.class.getSimpleName()
                , "updateNotificationWidget" + ", count: " + count);
    }
}
