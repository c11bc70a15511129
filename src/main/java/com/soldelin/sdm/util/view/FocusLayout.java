/*
 * Dims the layout and cuts a see-through spot around a target view, then reveals a description
 * view beside it. focus measures the target, works out a circle centre and radius or a horizontal
 * band, and starts a short animation whose value is the current hole size. Each animation frame
 * invalidates the layout, and onDraw paints a dim overlay bitmap with the hole at that size. When
 * the animation ends, the description is placed below the spot or near the top of the screen and
 * faded in. onDraw draws shape 1 as a circle and every other code as a band, but focus sets the
 * spot only for codes 1 and 2.
 */
package com.soldelin.sdm.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class FocusLayout extends RelativeLayout {
    private ValueAnimator animator;
    private Bitmap overlay;
    private Canvas overlayCanvas;
    private Paint dimPaint, holePaint, clearPaint, bitmapPaint;
    /**
     * Stay at -1 until the first focus call; onDraw draws nothing while radius is not positive.
     */
    private int focusX, focusY, radius, shape;
    private double scale;
    private int offset;
    /**
     * Black at alpha 0x99, used both for the overlay fill and for the outer edge of the circle's
     * gradient.
     */
    private int dimColor = 0x99000000;

    /**
     * setWillNotDraw(false) is needed, or the layout's onDraw is not called at all.
     */
    public FocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setCanvasInitialized(false);
        focusX = focusY = radius = -1;
    }

    View target, description;

    /**
     * Cleared whenever focus moves the spot, so the next onDraw rebuilds the bitmap and the
     * paints, whose gradient depends on the spot.
     */
    private boolean canvasReady;

    private void setCanvasInitialized(boolean initialized) {
        canvasReady = initialized;
    }

    /**
     * Shape 1 centres a circle on the target's horizontal middle, with its radius from
     * computeRadius; shape 2 covers a full-width band half the target's height on each side.
     * Vertically both use the target's top in window coordinates minus half its height, plus
     * offset converted from dp to pixels. The target must already be measured; an unmeasured view
     * reports zero size and gives a zero radius.
     */
    public void focus(final View target, final View description, int shape, int offset, double scale) {
        this.target = target;
        this.description = description;
        this.shape = shape;
        this.offset = offset;
        this.scale = scale;
        setCanvasInitialized(false);

        int w = target.getMeasuredWidth();
        int h = target.getMeasuredHeight();
        int loc[] = new int[2];
        target.getLocationInWindow(loc);
        int off = SDMViewUtils.dpToPx(offset, getContext());

        switch (shape) {
            case 1:
                focusX = loc[0] + w / 2;
                focusY = loc[1] - h / 2 + off;
                radius = computeRadius(w, h, scale);
                break;
            case 2:
                focusX = -1;
                focusY = loc[1] - h / 2 + off;
                radius = h / 2;
                break;
        }
        Log.d("FocusLayout", "focus is at (" + focusX + ", " + focusY + ", " + radius + ")");

        description.setVisibility(GONE);
        if (animator != null)
            animator.cancel();

        animator = new ValueAnimator();
        animator.setDuration(250);
        // The hole grows from almost zero to the full radius over 250 ms; onDraw reads the current
        // value on each frame.
        animator.setFloatValues(0.01f, radius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        });
        final int finalY = focusY;
        final int finalRadius = radius;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                description.setVisibility(VISIBLE);

                // The description's layout params must be RelativeLayout ones for this cast.
                RelativeLayout.LayoutParams params = (LayoutParams) description.getLayoutParams();
                // The context must be an Activity, or this cast throws. If the spot is in the top
                // half of the screen, the description goes radius plus 30dp below the spot's
                // centre: with height 1920, finalY 600, radius 100 and 30dp = 90px, topMargin is
                // 790. Otherwise it sits one fifth of the way down, 384 for the same height.
                int height = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getHeight();
                int push = finalRadius + SDMViewUtils.dpToPx(30, getContext());
                if (finalY < height / 2)
                    params.topMargin = finalY + push;
                else
                    params.topMargin = height / 5;
                description.setLayoutParams(params);
                Log.d("FocusLayout", "description margin (" + params.topMargin + ", " + params.bottomMargin + "), (screenH, finalY):(" + height + ", " + finalY + ")");

                new AnimationHelper().fadeAlpha(description, true, 100);
            }
        });

        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first focus call, and a zero-size canvas is skipped because
        // a bitmap cannot be created with zero width or height.
        if (radius <= 0) return;

        if (canvas.getWidth() <= 0 || canvas.getHeight() <= 0)
            return;

        if (!isCanvasReady())
            initCanvas(canvas);
        else if (overlayCanvas.getWidth() != canvas.getWidth()) {
            focus(target, description, shape, offset, scale);
            initCanvas(canvas);
        }

        float value = (float) animator.getAnimatedValue();
        // The overlay is cleared and refilled on every frame so the hole from an earlier frame
        // does not remain.
        overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        overlayCanvas.drawRect(0, 0, overlayCanvas.getWidth(), overlayCanvas.getHeight(), dimPaint);

        if (shape == 1) {
            // The clear paint cuts a hard-edged hole of the current size, then the gradient paint
            // dims its outer quarter from transparent to the dim colour, softening the edge. The
            // gradient is fixed to the final radius plus 5, so during the animation how much of
            // the fade shows depends on how far the hole has grown.
            overlayCanvas.drawCircle(focusX, focusY, value, clearPaint);
            overlayCanvas.drawCircle(focusX, focusY, value, holePaint);
        } else {
            // The band spans the full width, one pixel past each edge, from value above focusY to
            // value below it.
            overlayCanvas.drawRect(-1, focusY - value, canvas.getWidth() + 1, focusY + value, clearPaint);
        }


        canvas.drawBitmap(overlay, 0, 0, bitmapPaint);
    }

    /**
     * Allocates an overlay bitmap the size of the canvas, along with the paints; the radial
     * gradient is built only for shape 1 because it is centred on the circle.
     */
    private void initCanvas(Canvas canvas) {
        overlay = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlay);

        dimPaint = new Paint();
        dimPaint.setColor(dimColor);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        holePaint = new Paint();
        int colors[] = new int[]{
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                dimColor,
        };
        float positions[] = new float[]{
                0.00f,
                0.75f,
                1.00f,
        };
        if (shape == 1) {
            holePaint.setShader(new RadialGradient(focusX, focusY, radius + 5, colors, positions, Shader.TileMode.MIRROR));
        }

        bitmapPaint = new Paint();
        setCanvasInitialized(true);
    }

    private int computeRadius(int viewWidth, int viewHeight, double scale) {
        // Half the target's diagonal times scale, rounded up, with the halving done by integer
        // division. For a 200 by 100 view and scale 1.2: sqrt(100² + 50²) ≈ 111.8, and 111.8 × 1.2
        // ≈ 134.2, which gives 135.
        return (int) Math.ceil(scale * Math.sqrt(Math.pow(viewWidth / 2, 2) + Math.pow(viewHeight / 2, 2)));
    }

    private boolean isCanvasReady() {
        return canvasReady;
    }
}
