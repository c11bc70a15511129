/*
 * Button that applies one of the app's font weights, read from the sdmFont attribute, when it is
 * created; both constructors go through applyFont.
 */
package com.soldelin.sdm.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import Com.valreto.soldelin.R;

public class SDMButton extends AppCompatButton {
    public SDMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    /**
     * The weight defaults to 2 when the attribute is absent, and the typed array is recycled after
     * use as the framework requires.
     */
    private void applyFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        int weight = a.getInteger(R.styleable.CustomFont_sdmFont, 2);
        SDMViewUtils.applyFont(this, weight, context);
        a.recycle();
    }

    public SDMButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs);
    }
}
