package com.soldelin.sdm.f;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldelin.sdm.AppTest;
import com.valreto.soldelin.mci.MCIIntroActivity;
import com.valreto.soldelin.mci.MCISubscriptionActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The introduction: IntroActivity's two slides, and the subscription slide that MCIIntroActivity adds. */
public class IntroActivityTest extends AppTest {
    /** The first view under root that is of the class, or that shows the text. */
    private static View find(View root, Class<?> c, String text) {
        if (c.isInstance(root) || root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), c, text);
                if (found != null) return found;
            }
        return null;
    }

    private static ViewPager slides(Activity intro) {
        return (ViewPager) find(intro.getWindow().getDecorView(), ViewPager.class, null);
    }

    @Test
    public void introShowsItsTwoSlidesAndCloses() {
        Activity intro = launch(IntroActivity.class);
        View screen = intro.getWindow().getDecorView();
        assertEquals(2, slides(intro).getAdapter().getCount());
        find(screen, Void.class, "Next").performClick();
        idle();
        assertEquals(1, slides(intro).getCurrentItem());
        find(screen, Void.class, intro.getString(R.string.sdm_start)).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void mciSubscriptionSlideRequestsTheSubscription() {
        Activity intro = launch(MCIIntroActivity.class);
        assertEquals(3, slides(intro).getAdapter().getCount());
        slides(intro).setCurrentItem(2);
        idle();
        intro.findViewById(R.id.btn_subscribe).performClick();
        final Activity screen = follow(intro);
        assertTrue(screen instanceof MCISubscriptionActivity);
        waitUntil("the SMS-code screen", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.sdm_tv)).getText().toString().equals("لطفا کدی که برای شما پیامک شده وارد کنید.");
            }
        });
    }
}
