/*
 * A TextView whose typeface comes from SDMViewUtils, chosen by the sdmFont attribute with style 2
 * as the default, and with the font's extra top and bottom padding turned off.
 */
package com.soldelin.sdm.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import Com.valreto.soldelin.R;

/*
 * TextView that applies a custom font
 */
public class SDMTextView extends TextView {

    public SDMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        int style = typedArray.getInteger(R.styleable.CustomFont_sdmFont, 2);
        SDMViewUtils.applyFont(this, style, context);
        setIncludeFontPadding(false);
        typedArray.recycle();
    }
}
