/*
 * Intro screen for the MCI flow that shows one subscription slide with the progress button
 * disabled, and closes itself when the subscription activity reports success.
 */
package com.valreto.soldelin.mci;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.sdm.f.IntroActivity;

public class MCIIntroActivity extends IntroActivity {
    @Override
    protected void extraConfiguration() {
        addSlide(new SubscriptionIntro());
        setProgressButtonEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE matches the code MCISubscription passes to startActivityForResult; other
        // results, including a cancel, go to the base class.
        if (requestCode == MCISubscription.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
