/*
 * Builds and starts view animations: a blinking image, an endless spin, horizontal slides, alpha
 * fades and a flashing background. The static image helpers create a new instance only to get a
 * blink animation. The instance methods share one animating flag: slides and fades set it to true,
 * and the fade's listener clears it through endAnimation when the fade ends or is cancelled.
 * slideInOrOut runs a slide and a fade together, so the fade is what clears the flag for the pair.
 * Most methods are synchronized, so reads and writes of the flag are serialized.
 */
package com.soldelin.sdm.util.view;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimationHelper {
    /**
     * Read by isAnimating. Slides and fades set it, and only endAnimation clears it.
     */
    private boolean animating = false;

    /**
     * Makes the image visible and attaches a half-second blink that repeats forever, fading
     * between fully transparent and opaque. A null parent does nothing, and the view found under
     * imageId is cast to ImageView.
     */
    public static synchronized void showImage(View parent, int imageId) {
        if (parent != null) {
            ImageView imageView = (ImageView) parent.findViewById(imageId);
            imageView.setVisibility(View.VISIBLE);
            imageView.setAnimation(new AnimationHelper().createBlinkAnimation(500));
        }
    }

    /**
     * Undoes showImage. It clears the attached animation before hiding, so a repeating blink is
     * not left on a view that is GONE.
     */
    public static synchronized void hideImage(View parent, int imageId) {
        if (parent != null) {
            ImageView imageView = (ImageView) parent.findViewById(imageId);
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
        }
    }

    public synchronized void endAnimation() {
        setAnimating(false);
    }

    public RotateAnimation createRotateAnimation() {
        // The pivot is at 0.5 of the view's own width and height, so the view spins about its
        // centre. It turns once every 2000 ms at constant speed, repeating forever.
        RotateAnimation action = new RotateAnimation(0.0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        action.setInterpolator(new LinearInterpolator());
        action.setRepeatCount(Animation.INFINITE);
        action.setDuration(2000);
        return action;
    }

    public synchronized boolean isAnimating() {
        return animating;
    }

    /**
     * Runs only when the view is VISIBLE; otherwise nothing happens and the flag is untouched.
     * openEffect uses an overshoot with tension 2, so the view passes the target and settles back.
     * No listener is attached here, so the flag is cleared only through endAnimation.
     */
    public synchronized void slideHorizontal(final View view, int fromPosition, int toPosition, int duration, boolean openEffect) {
        if (view.getVisibility() == View.VISIBLE) {
            setAnimating(true);

            ObjectAnimator animator = ObjectAnimator.ofInt(view, "left", new int[]{fromPosition, toPosition});
            animator.setDuration(duration);
            if (openEffect) {
                animator.setInterpolator(new OvershootInterpolator(2));
            } else {
                animator.setInterpolator(new LinearInterpolator());
            }

            animator.start();
        }
    }

    public synchronized void slideInOrOut(final View view, boolean slideToLeft, boolean fadeIn, int duration) {
        if (view.getVisibility() == View.VISIBLE) {
            setAnimating(true);

            int start = view.getLeft();
            // Moves by exactly one view width from the current left. For left 40 and width 200,
            // slideToLeft true ends at 240 and false ends at -160.
            int end = (slideToLeft ? 1 : -1) * view.getWidth() + start;
            slideHorizontal(view, start, end, duration, false);

            // The fade runs for the same duration as the slide, and its listener resets the
            // animating flag for both.
            fadeAlpha(view, fadeIn, duration);
        }
    }

    public synchronized void fadeAlpha(final View view, boolean out, int duration) {
        // When out is true, alpha rises from 0.3 to 1; otherwise it falls from 1 to 0.3. It never
        // reaches full transparency.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{out ? 0.3f : 1, out ? 1 : 0.3f});
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator value) {
                endAnimation();
            }

            @Override
            public void onAnimationEnd(Animator value) {
                view.clearAnimation();
                endAnimation();
            }

            @Override
            public void onAnimationStart(Animator value) {
                setAnimating(true);
            }

            @Override
            public void onAnimationRepeat(Animator value) {

            }
        });
        animator.start();
    }

    /**
     * Alpha goes from 0 to 1 over the duration and then back in reverse, endlessly, so one full
     * blink cycle takes twice the duration.
     */
    public synchronized Animation createBlinkAnimation(int duration) {
        Animation action = new AlphaAnimation(0, 1);
        action.setDuration(duration);
        action.setInterpolator(new LinearInterpolator());
        action.setRepeatCount(Animation.INFINITE);
        action.setRepeatMode(Animation.REVERSE);
        return action;
    }

    public synchronized void animateBackgroundColor(final View view) {
        // ArgbEvaluator blends each colour channel between white and light grey, rather than
        // interpolating the packed int as one number.
        ValueAnimator backgroundAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{Color.WHITE, Color.LTGRAY});

        backgroundAnimation.setDuration(700);
        // The first run plus five reversed repeats gives six passes of 700 ms, about 4.2 s. An
        // even number of passes ends back on white.
        backgroundAnimation.setRepeatCount(5);
        backgroundAnimation.setRepeatMode(ValueAnimator.REVERSE);
        backgroundAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg) {
                // The evaluator yields an Integer colour, which is unboxed into the background on
                // every frame.
                view.setBackgroundColor((Integer) arg.getAnimatedValue());
            }
        });
        backgroundAnimation.start();
    }

    private synchronized void setAnimating(boolean animating) {
        this.animating = animating;
    }
}
