/*
 * A span that draws and measures its text with a typeface loaded from the fonts asset folder, at a
 * fixed size of 14sp. Typefaces are shared across all instances through a static cache of up to
 * twelve entries keyed by file name, so spans with the same font load the asset once.
 */
package com.soldelin.sdm.util.view;

import android.support.v4.util.LruCache;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class CustomFontSpan extends MetricAffectingSpan {
    /**
     * A cache for previously loaded typefaces.
     */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(12);

    private Typeface typeface;
    private DisplayMetrics metrics;

    public CustomFontSpan(Context context, final String fontName) {
        typeface = fontCache.get(fontName);

        metrics = context.getApplicationContext().getResources().getDisplayMetrics();

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", fontName));

            // Cache the loaded Typeface
            fontCache.put(fontName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        // Converts 14sp to pixels with the display metrics and truncates to an int, overwriting
        // any size set on the text before. Both update methods apply identical settings, so the
        // measured width matches the drawn width.
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
        textPaint.setFlags(textPaint.getFlags() | TextPaint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
        textPaint.setFlags(textPaint.getFlags() | TextPaint.SUBPIXEL_TEXT_FLAG);
    }
}
