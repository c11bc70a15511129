/*
 * Feeds a view's touches to a GestureDetector and turns its callbacks into hooks for touch down,
 * tap and long press. A separate release hook runs on every up or cancel. Subclasses override only
 * the hooks they need, since the defaults do nothing.
 */
package com.soldelin.sdm.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a view's touch down, tap, long press and release. A finger that moves past the touch
 * slop is no tap.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                onTouchDown((int) e.getX(), (int) e.getY());
                // Returning true from onDown is what lets the detector go on to report taps and
                // long presses.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                SwipeTouchListener.this.onLongPress();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Release is checked apart from the detector, so it fires after a long press or a cancel
        // as well as after a tap.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            onRelease();
        return handled;
    }

    public void onTouchDown(int x, int y) {
    }

    public void onTap() {
    }

    public void onLongPress() {
    }

    public void onRelease() {
    }
}
