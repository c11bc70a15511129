package com.soldelin.sdm;

import Com.valreto.soldelin.R;

/**
 * The attribute arrays that the custom views pass to obtainStyledAttributes. Each is the
 * styleable declared in res/values/attrs.xml, sorted by attr id, so a view's index is the
 * attribute's position there (SDMEditText: 0 hint, 1 inputType, 2 src, 3 text, 4 textColor,
 * 5 textSize).
 */
public class Styleables {
    public static final int[] CustomFont = R.styleable.CustomFont;
    public static final int[] SDMEditText = R.styleable.SDMEditText;
    public static final int[] SDMFourStateButton = R.styleable.SDMFourStateButton;
    public static final int[] SDMImageDetailed = R.styleable.SDMImageDetailed;
    public static final int[] SDMTextSubtitle = R.styleable.SDMTextSubtitle;
}
