package com.valreto.soldelin;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.SDMMatchesFragment;
import com.soldelin.sdm.user.UserSettings;
import com.soldelin.sdm.util.SdmUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MTNSubscriptionTest extends AppTest {
    /**
     * An MTN user whom the store's billing knows no purchase of is not let in: authentication finds no purchase
     * and offers the subscription, whose purchase flow does not complete.
     */
    @Test
    public void billingKeepsUnpaidUserOut() {
        PreferenceStore.putPreference(RuntimeEnvironment.getApplication(), "operator", "mtn");
        // A new user (first opened a minute ago) is shown the introduction.
        UserSettings settings = new UserSettings(RuntimeEnvironment.getApplication());
        settings.setFirstRunAt(SdmUtils.currentTimestamp() - 60);
        settings.save();
        Activity intro = launch(MTNMainActivity.class);
        MTNMainActivity main = (MTNMainActivity) SDMShared.getMainActivity();
        assertTrue(intro instanceof MTNIntroActivity);
        assertFalse(SDMShared.isUserSubscribed());

        // The user swipes to the intro's last slide, the subscription, and taps subscribe.
        ViewGroup root = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager slides = (ViewPager) root.getChildAt(0);
        slides.setCurrentItem(slides.getAdapter().getCount() - 1);
        idle();
        intro.findViewById(R.id.btn_subscribe).performClick();
        idle();
        assertTrue(SDMShared.subFailed);
        assertFalse(SDMShared.isUserSubscribed());
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Subscription failed."));
        assertNull(main.findFragment(SDMMatchesFragment.class));
    }
}
