/*
 * A compound layout with a main text and a subtitle, inflated from a fixed resource. Both sizes
 * come from XML attributes, defaulting to the medium and small dimens, and the texts are set
 * afterwards through setText and setSubtitle.
 */
package com.soldelin.sdm.util.view;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class SDMTextSubtitle extends LinearLayout {
    private SDMTextView text;
    private SDMTextView subtitle;

    public SDMTextSubtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sdm_text_subtitle, this, true);
        text = (SDMTextView) findViewById(R.id.text);
        subtitle = (SDMTextView) findViewById(R.id.subtitle);

        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SDMTextSubtitle);
        float defaultTextSize = getResources().getDimension(R.dimen.medium);
        float defaultSubtitleSize = getResources().getDimension(R.dimen.small);
        // The sizes come back in pixels, with medium and small as the defaults.
        float textSize = typedArray.getDimension(R.styleable.SDMTextSubtitle_sdmTextSize, defaultTextSize);
        float subtitleTextSize = typedArray.getDimension(R.styleable.SDMTextSubtitle_sdmSubtitleSize, defaultSubtitleSize);

        // Passing PX keeps the already converted value. Passing the same number as sp would apply
        // the density scale a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);

        // Recycled only after both sizes have been read.
        typedArray.recycle();
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
