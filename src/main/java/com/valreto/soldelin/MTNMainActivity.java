/*
 * Main screen that keeps content behind the subscription state and routes by a stored operator
 * preference. onCreate continues only when the preference is "mtn" and otherwise relaunches into
 * MCIMainActivity, while isContentAccessible sends unsubscribed users to AccessControlFragment in
 * authentication mode. showAccessControl is the single entry that fragments and MTNSubscription
 * use to swap access screens. The subscription item of the options menu is handed to
 * MTNSubscription, which renames it as the state changes, and its title decides what tapping it
 * does.
 */
package com.valreto.soldelin;

import Com.valreto.soldelin.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.valreto.soldelin.mci.MCIMainActivity;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.g.NavigationBadgeManager;
import com.soldelin.sdm.util.view.SDMViewUtils;

public class MTNMainActivity extends MainActivity {

    private transient Intent introductionIntent;

    public void showAccessControl(int accessControlMode) {
        Log.d(MTNMainActivity.class.getSimpleName(), "Show Access Control");

        // Clears the back stack first so the new access screen does not stack on top of older
        // ones.
        popAllFragmentTransitions();

        Fragment fragment = new AccessControlFragment();
        Bundle args = new Bundle();
        args.putInt(AccessControlFragment.FRAGMENT_MODE, accessControlMode);
        fragment.setArguments(args);
        addBaseContent(fragment, true);
    }

    public void goToIntroduction() {
        introductionIntent = new Intent(this, MTNIntroActivity.class);
        startActivity(introductionIntent);
    }

    @Override
    public void initializeGlobalVariables() {
        super.initializeGlobalVariables();

        SDMShared.setAnnouncementEndpoint("com_valreto_soldelin");
        SDMShared.init(SoldelinUserManager.class, NavigationBadgeManager.class, this);
    }

    @Override
    protected boolean isContentAccessible() {
        // Unsubscribed users get the authentication screen, which starts an inventory query, and
        // content stays blocked.
        if (SDMShared.isUserSubscribed()) {
            return super.isContentAccessible();
        } else {
            showAccessControl(AccessControlFragment.AUTHENTICATION);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!MTNSubscription.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(boolean firstRun) {
        String operator = PreferenceStore.getPreference(getApplicationContext(), "operator");

        // Calling equals on the literal also covers a null preference, which takes the redirect
        // branch like any value other than "mtn".
        if ("mtn".equals(operator)) {
            super.onCreate(firstRun);
        } else {
            Intent intent = new Intent(getApplicationContext(), MCIMainActivity.class);
            //clears all previous instances if needed!
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Finishing, suppressing the exit animation and starting the redirect with CLEAR_TASK
            // replaces this task with MCIMainActivity without a visible transition.
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nav_top, menu);

        MenuItem logoutMenuItem = menu.findItem(R.id.action_logout);

        SDMViewUtils.setItemTitle(menu, R.id.action_profile, R.string.sdm_soldelin_profile, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_feedback, R.string.sdm_feedback, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_intro, R.string.sdm_app_intro, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_logout, R.string.sdm_logout, this);

        // subscription menu
        MenuItem subMenuItem = menu.findItem(R.id.action_subscription);
        // A subscribed user sees the unsubscribe label, and anyone else sees the extend label.
        @StringRes int functionality = SDMShared.getUserManager().isSubscribed() ?
                R.string.mtn_un_subscribe : R.string.mtn_extend_subscribe;

        SDMViewUtils.setItemTitle(menu, R.id.action_subscription, functionality, this);

        MenuItem feedbackItem = menu.findItem(R.id.action_feedback);
        feedbackItem.setVisible(false);

        // MTNSubscription keeps this item so billing callbacks can retitle it later.
        MTNSubscription.setSubscriptionMenuItem(subMenuItem);

        SDMShared.initWidgets(logoutMenuItem, null);

        return true;
    }

    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_subscription) {
            // The current title picks the action, so whichever label MTNSubscription last set
            // decides between the unsubscribe dialog and the subscribe screen.
            if (item.getTitle().toString().equals(getString(R.string.mtn_un_subscribe))) {
                MTNSubscription.showUnSubscribeDialog();
            } else {
                showAccessControl(AccessControlFragment.SUBSCRIBE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
