package com.soldelin.sdm.f;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.SDMShared;
import com.valreto.soldelin.mci.MCIIntroActivity;
import com.valreto.soldelin.mci.MCISubscriptionActivity;

import org.junit.Test;

import static com.valreto.soldelin.mci.MCISubscriptionTest.enter;
import static com.valreto.soldelin.mci.MCISubscriptionTest.waitForText;
import static com.valreto.soldelin.mci.MCISubscriptionTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void mciSubscriptionSlideAsksForTheNumberAndSubscribesIt() {
        Activity intro = launch(MCIIntroActivity.class);
        assertEquals(3, slides(intro).getAdapter().getCount());
        slides(intro).setCurrentItem(2);
        idle();
        intro.findViewById(R.id.btn_subscribe).performClick();
        final MCISubscriptionActivity screen = (MCISubscriptionActivity) follow(intro);
        final TextView message = (TextView) screen.findViewById(R.id.sdm_tv);
        assertEquals(screen.getString(R.string.subscribe_msg), message.getText().toString());
        // A wrong-length number gets the screen's error, and is neither stored nor sent.
        enter(screen, "0912100100");
        assertEquals("شماره همراه خود را به درستی وارد کنید.", ((EditText) screen.findViewById(R.id.input)).getError().toString());
        assertEquals("mobile", screen.GetSharedPrefrenceByKey("mobile"));
        enter(screen, "09121001003");
        waitForText(message, "لطفا کدی که برای شما پیامک شده وارد کنید.");
        // The stand-in's subscribe gives back the number that it was sent as the user id.
        assertEquals("09121001003", screen.GetSharedPrefrenceByKey("UserId"));
        enter(screen, "1234");
        // The stand-in refuses the code; a confirm request without the number would get its error instead.
        waitForToast("اشتراک شما تایید نشد لطفا دوباره تلاش کنید.");
        assertFalse(SDMShared.isUserSubscribed());
    }
}
