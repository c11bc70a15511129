// Stand-in for MPAndroidChart's PieChart, which no registry serves: a small view that draws its
// entries' shares as slices (with their gap, colours and percent labels), a hole with a
// transparent ring, and the centre text, turned by spin().
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

/**
 * Unlike the library's chart, it reacts to no touch (no drag rotation, no slice selection) and
 * draws no legend. It also ignores the data set's selection shift and the values passed to
 * highlightValues. The centre text goes on one line, shrunk a pixel at a time until it fits the
 * hole, where the library lays it out over several lines.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private float centerTextRadiusPercent = 100f;
    private Typeface centerTextTypeface;
    private int centerTextColor = 0xFF000000;
    private boolean drawSliceText = true;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private String description = "";
    private float rotation = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setCenterTextRadiusPercent(float percent) {
        centerTextRadiusPercent = percent;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in highlights no slice: any highlight is cleared. */
    public void highlightValues(Object[] highlights) {
        invalidate();
    }

    /** Turns the chart from fromAngle to toAngle over durationMillis. */
    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing.getInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        if (data != null && !data.dataSet.entries.isEmpty()) {
            float total = 0;
            for (Entry e : data.dataSet.entries)
                total += e.getVal();
            float angle = rotation;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < data.dataSet.entries.size(); i++) {
                float value = data.dataSet.entries.get(i).getVal();
                float sweep = 360f * value / total;
                if (!data.dataSet.colors.isEmpty())
                    paint.setColor(data.dataSet.colors.get(i % data.dataSet.colors.size()));
                canvas.drawArc(box, angle + data.dataSet.sliceSpace / 2, Math.max(0, sweep - data.dataSet.sliceSpace), true, paint);
                if (drawSliceText) {
                    double middle = Math.toRadians(angle + sweep / 2);
                    float labelRadius = radius * (1 + holeRadius / 100f) / 2;
                    float x = cx + (float) Math.cos(middle) * labelRadius, y = cy + (float) Math.sin(middle) * labelRadius;
                    float shown = usePercentValues ? value / total * 100f : value;
                    paint.setColor(data.valueTextColor);
                    paint.setTextSize(data.valueTextSize * density);
                    paint.setTypeface(data.valueTypeface);
                    canvas.drawText(data.formatter != null ? data.formatter.getFormattedValue(shown) : String.valueOf(shown), x, y, paint);
                    if (i < data.xVals.size())
                        canvas.drawText(data.xVals.get(i), x, y + paint.getTextSize(), paint);
                }
                angle += sweep;
            }
        }
        if (drawHole) {
            paint.setColor(0x64FFFFFF);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        paint.setColor(centerTextColor);
        paint.setTypeface(centerTextTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(centerTextSize * density);
        float maxWidth = 2 * radius * holeRadius / 100f * centerTextRadiusPercent / 100f;
        while (paint.measureText(centerText.toString()) > maxWidth && paint.getTextSize() > 1)
            paint.setTextSize(paint.getTextSize() - 1);
        canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3, paint);
        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth(), getHeight(), paint);
        }
    }
}
