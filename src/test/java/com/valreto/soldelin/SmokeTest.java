package com.valreto.soldelin;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() throws Exception {
        Activity a = Robolectric.buildActivity(MTNMainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT: " + next);
        ShadowLooper.idleMainLooper();
        if (next != null) {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity b = Robolectric.buildActivity(c, next).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("B: " + b + " next: " + Shadows.shadowOf(b).getNextStartedActivity());
        }
    }
}
