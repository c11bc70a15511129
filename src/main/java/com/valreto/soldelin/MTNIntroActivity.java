/*
 * Introduction screens that end in a subscription slide. Billing results go to MTNSubscription,
 * and the intro closes once one is handled without a subscription failure.
 */
package com.valreto.soldelin;

import android.content.Intent;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.f.IntroActivity;

public class MTNIntroActivity extends IntroActivity {

    @Override
    protected void extraConfiguration() {
        addSlide(new IntroSubscriptionFragment());

        setProgressButtonEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (MTNSubscription.handleActivityResult(requestCode, resultCode, data)) {
            if (!SDMShared.subFailed) {
                SDMShared.subFailed = false;
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of returning to the main activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the operator makes MTNMainActivity.onCreate redirect unless a purchase stores
        // it again.
        PreferenceStore.putPreference(getApplicationContext(), "operator", "");
    }
}
