/*
 * Draws a touch ripple for a host view. On each press it records the touch point and starts two
 * 800 ms decelerating animators: one shrinks a circle's radius and the other raises its alpha.
 * Each radius frame invalidates the view, so the view's draw pass calls draw() here. While the
 * radius animator runs, draw() fills the view with a grey background and paints a primary-coloured
 * circle at the touch point. The helper takes over the view's touch listener, so taps and long
 * presses reach the host only through the listeners stored here.
 */
package com.soldelin.sdm.util.view.wave;

import Com.valreto.soldelin.R;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.soldelin.sdm.util.SwipeTouchListener;
import com.soldelin.sdm.util.view.SDMViewUtils;

public class WaveHelper {

    /**
     * Set through the host view and invoked from the gesture callbacks below, which replace the
     * view's own click handling.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    private Paint backgroundPaint;
    private Paint wavePaint;
    private ValueAnimator radiusAnimator;
    private ValueAnimator alphaAnimator;
    /**
     * Touch point in view coordinates, written on each press and read by draw() as the circle
     * centre.
     */
    private int touchX;
    private int touchY;

    private int backgroundColor;
    private int waveColor;

    public WaveHelper(Context context, final View view) {
        backgroundColor = context.getResources().getColor(R.color.sdm_grey_200);
        waveColor = context.getResources().getColor(R.color.primary);

        if (radiusAnimator != null) cancelAnimations();
        else {
            radiusAnimator = new ValueAnimator();
            radiusAnimator.setInterpolator(new DecelerateInterpolator());
            long duration = 800;
            radiusAnimator.setDuration(duration);
            // The context must be an Activity here, since the cast fails otherwise.
            int[] screenSize = SDMViewUtils.getScreenSize((Activity) context);

            int maxDimension = screenSize[0] > screenSize[1] ? screenSize[0] : screenSize[1];
            // The radius shrinks from half the larger screen side to 30 pixels; e.g. a 1080x1920
            // screen starts at 960 (integer division) and ends at 30.
            radiusAnimator.setFloatValues(maxDimension / 2, 30);

            alphaAnimator = new ValueAnimator();
            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            alphaAnimator.setDuration(duration);
            // Alpha rises from 25 to 225 over the same duration, so the circle grows more opaque
            // as it shrinks.
            alphaAnimator.setFloatValues(25f, 225f);
        }

        // Only the radius animator triggers redraws; the alpha animator shares its duration and
        // interpolator, so its value is read in step during each frame.
        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.invalidate();
            }
        });

        view.setOnTouchListener(new SwipeTouchListener(context) {

            @Override
            public void onRelease() {
                // Ending jumps both animators to their final values and stops them, so isRunning
                // turns false and draw() stops painting the wave.
                if (radiusAnimator != null) cancelAnimations();
            }

            @Override
            public void onTouchDown(int x, int y) {
                // Ends any wave still in progress so that start() restarts from the first value at
                // the new point.
                if (radiusAnimator != null) cancelAnimations();
                touchX = x;
                touchY = y;
                radiusAnimator.start();
                alphaAnimator.start();
            }

            @Override
            public void onLongPress() {
                if (longClickListener != null) longClickListener.onLongClick(view);
            }

            @Override
            public void onTap() {
                if (clickListener != null) clickListener.onClick(view);
            }
        });
    }

    /**
     * Paints are created lazily on the first draw rather than in the constructor.
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        wavePaint = new Paint();
        wavePaint.setColor(waveColor);
    }

    protected void draw(Canvas canvas) {
        if (backgroundPaint == null) initPaints();
        // Nothing is drawn between presses; the overlay only shows while the radius animation
        // runs.
        if (radiusAnimator.isRunning()) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
            final float radius = (float) radiusAnimator.getAnimatedValue();
            float alpha = (float) alphaAnimator.getAnimatedValue();
            wavePaint.setAlpha((int)alpha);
            canvas.drawCircle(touchX, touchY, radius, wavePaint);
        }
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setLongClickListener(View.OnLongClickListener l) {
        longClickListener = l;
    }



    /**
     * Requires the constructor to have built both animators.
     */
    public void cancelAnimations() {
			radiusAnimator.end();
			alphaAnimator.end();
    }
}
