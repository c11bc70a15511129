/*
 * Runs a two-slide onboarding flow on AppIntro. The base context is wrapped for Calligraphy before
 * creation, and the default font is set up in onCreate. The content slide is added first, then the
 * interaction slide, and the skip button is hidden. The empty extraConfiguration hook runs before
 * the done text is set, and tapping done closes the activity.
 */
package com.soldelin.sdm.f;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.github.paolorotolo.appintro.AppIntro;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends AppIntro {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(this.getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Shabnam.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        addSlide(new IntroContentFragment());
        addSlide(new IntroInteractionFragment());

        showSkipButton(false);
        extraConfiguration();
        setDoneText(getString(R.string.sdm_start));
    }

    /**
     * Hook for subclasses. It runs after the slides and skip button are set up and before the done
     * label is assigned.
     */
    protected void extraConfiguration(){

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        finish();
    }
}
