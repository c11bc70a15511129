/*
 * Drives SwipeDismissListener with synthetic touch sequences on a 300-pixel-wide row to check
 * which gesture dismisses the row, snaps it back or clicks it. swipe sends down, move and up
 * events 10 ms apart from x 150, then runs the main looper for a second. That lets any animation
 * the listener starts finish before the asserts read translation and alpha.
 */
package com.soldelin.sdm.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class SwipeDismissListenerTest extends AppTest {
    /** Let go past a third of the row's width, a swipe dismisses the row; a shorter one puts it back; a touch without a swipe clicks it. */
    @Test
    public void swipePastThresholdDismisses() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        View row = new View(context);
        // The 300-pixel width sets the threshold at 100: a 90-pixel move stays under it and a
        // 110-pixel move passes it.
        context.setContentView(row, new ViewGroup.LayoutParams(300, 60));
        // Runs the looper so the row is laid out and has its width before touches arrive.
        idle();
        SwipeDismissListener listener = new SwipeDismissListener(row, context) {
            @Override
            public void onClicked() {
                calls.add("clicked");
            }

            @Override
            public void onDismissed() {
                calls.add("dismissed");
            }
        };
        swipe(listener, row, 90);
        assertEquals(Collections.emptyList(), calls);
        assertEquals(0f, row.getTranslationX(), 0f);
        // A negative dx swipes left; past the threshold this direction dismisses too.
        swipe(listener, row, -110);
        assertEquals(Arrays.asList("dismissed"), calls);
        // A 2-pixel move counts as a touch rather than a swipe. The asserts after it find the row
        // at translation 0 and alpha 1 again after the earlier dismissal.
        swipe(listener, row, 2);
        assertEquals(Arrays.asList("dismissed", "clicked"), calls);
        assertEquals(0f, row.getTranslationX(), 0f);
        assertEquals(1f, row.getAlpha(), 0f);
    }

    private static void swipe(View.OnTouchListener listener, View row, float dx) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {150, 150 + dx, 150 + dx};
        for (int i = 0; i < 3; i++)
            listener.onTouch(row, MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 30, 0));
        // Lets posted callbacks and animations run for up to a second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
