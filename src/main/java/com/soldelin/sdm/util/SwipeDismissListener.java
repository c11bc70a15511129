/*
 * Turns a touch on a row into either a click or a horizontal swipe. From ACTION_DOWN, onTouch
 * tracks the finger and switches to swiping once it moves past the touch slop. While swiping it
 * moves and fades the row with the finger. On release the row either slides out and onDismissed
 * runs, or it springs back. Subclasses supply onClicked and onDismissed.
 */
package com.soldelin.sdm.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a row be swiped sideways. Let go past a third of its width, it slides out and
 * onDismissed runs; a shorter swipe slides it back. A touch that never moves past the touch slop
 * is a click.
 */
public abstract class SwipeDismissListener implements View.OnTouchListener {
    private static final int ANIMATION_DURATION = 200;
    private final View view;
    private final int touchSlop;
    private float downX;
    private boolean swiping = false;

    public SwipeDismissListener(View view, Context context) {
        this.view = view;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void onClicked();

    public abstract void onDismissed();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Measured from the raw screen x saved at ACTION_DOWN, so the row's own translation
        // doesn't feed back into the distance.
        float deltaX = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && Math.abs(deltaX) > touchSlop) {
                    swiping = true;
                    // Keeps a scrolling parent, such as a list, from taking over the gesture once
                    // it has become a swipe.
                    if (view.getParent() != null)
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // Fades linearly with distance: on a 300 px row, a 150 px move gives alpha
                    // 0.5. The max with 1 avoids dividing by zero before layout.
                    view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / Math.max(1, view.getWidth())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // On a 300 px row, a release more than 100 px out slides the row fully off in the
                // direction of the swipe; a shorter one slides it back.
                if (!swiping)
                    onClicked();
                else if (Math.abs(deltaX) > view.getWidth() / 3f)
                    view.animate().translationX(deltaX > 0 ? view.getWidth() : -view.getWidth()).alpha(0f)
                            .setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Clears this listener so that a later animation on the same view does
                            // not run onDismissed again.
                            view.animate().setListener(null);
                            // The row is reused, so it is put back before the dismissal rebinds.
                            view.setTranslationX(0f);
                            view.setAlpha(1f);
                            onDismissed();
                        }
                    });
                else
                    view.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as one taken over by a parent, springs the row back
                // and never counts as a click.
                view.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
                swiping = false;
                return true;
        }
        return false;
    }
}
