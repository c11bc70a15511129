/*
 * Main screen for the MCI variant. It registers MCIUserManager and the announcement endpoint with
 * SDMShared, and sends unsubscribed users to authentication instead of showing content. It also
 * builds a top menu whose subscription item switches between unsubscribe and extend-subscription.
 * That menu item is handed to MCISubscription, so later authentication results can retitle it.
 */
package com.valreto.soldelin.mci;

import Com.valreto.soldelin.R;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.g.NavigationBadgeManager;
import com.soldelin.sdm.util.view.SDMViewUtils;

public class MCIMainActivity extends MainActivity {

    public void goToIntroduction() {
        startActivity(new Intent(this, MCIIntroActivity.class));
    }

    @Override
    public void initializeGlobalVariables() {
        super.initializeGlobalVariables();

        // The endpoint is set before SDMShared.init registers MCIUserManager as the user manager
        // class.
        SDMShared.setAnnouncementEndpoint("com_mci_soldelin");
        SDMShared.init(MCIUserManager.class, NavigationBadgeManager.class, this);
    }

    @Override
    protected boolean isContentAccessible() {
        // An unsubscribed user gets the subscription activity with the "authenticate" action and
        // the content stays locked; its result returns with REQUEST_CODE.
        if (!SDMShared.isUserSubscribed()) {
            MCISubscription.authenticateUser(this);
            return false;
        }

        return super.isContentAccessible();
    }

    @Override
    protected void onCreate(boolean firstRun) {
        super.onCreate(firstRun);
        if(SDMShared.getUserSettings().getTimestamp() > 0)
        return;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nav_top, menu);

        MenuItem logoutButton = menu.findItem(R.id.action_logout);
        SDMViewUtils.setItemTitle(menu, R.id.action_profile, R.string.sdm_soldelin_profile, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_feedback, R.string.sdm_feedback, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_intro, R.string.sdm_app_intro, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_logout, R.string.sdm_logout, this);

        MenuItem menuItem = menu.findItem(R.id.action_subscription);

        // The title shows the current status: subscribed users see the unsubscribe option and
        // everyone else sees extend-subscription.
        SDMViewUtils.setItemTitle(menu, R.id.action_subscription, SDMShared.getUserManager().isSubscribed() ?
                R.string.mci_un_subscribe : R.string.mci_extend_subscribe, this);

        menu.findItem(R.id.action_feedback).setVisible(false);

        // MCISubscription keeps this item in a static field and rewrites its title after
        // authentication; rebuilding the menu replaces the stored item.
        MCISubscription.initWidgets(menuItem);
        SDMShared.initWidgets(logoutButton, null);

        return true;
    }

    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_subscription) {
            // The action depends on the item's current title, whether set here or by
            // MCISubscription: the unsubscribe title opens the confirmation dialog and any other
            // title starts the subscribe flow.
            if (item.getTitle().toString().equals(getString(R.string.mci_un_subscribe))) {
                MCISubscription.showUnSubscriptionDialog();
            } else {
                MCISubscription.subscribeUser(this);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
