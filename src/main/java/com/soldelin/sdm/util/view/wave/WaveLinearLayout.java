/*
 * A LinearLayout that paints the WaveHelper ripple over its own drawing and forwards click and
 * long-click listeners to the helper, since the helper's touch listener is what detects taps and
 * long presses.
 */
package com.soldelin.sdm.util.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class WaveLinearLayout extends LinearLayout {

    private WaveHelper waveHelper;

    public WaveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no helper is created, so onDraw skips the wave.
        if (!isInEditMode()) waveHelper = new WaveHelper(context, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the wave covers the layout's own content.
        if (waveHelper != null) waveHelper.draw(canvas);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Also stored on the helper, because the helper's touch listener handles gestures and
        // calls these listeners itself.
        super.setOnClickListener(l);
        waveHelper.setClickListener(l);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
        waveHelper.setLongClickListener(l);
    }

}
