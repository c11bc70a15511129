/*
 * A compound layout inflated from a fixed resource, pairing an upper text with a row that holds an
 * image and a second text. Sizes, the gap and the image shape come from XML attributes read once
 * in the constructor. The layout holds both a plain and a rounded image view and shows exactly one
 * of them, which getImageView returns. Callers set the texts, and load images through the returned
 * view.
 */
package com.soldelin.sdm.util.view;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * A layout showing an image (simple or circular) together with two texts
 */
public class SDMImageDetailed extends RelativeLayout {
    private SDMTextView text;
    private SDMTextView textUp;

    private LinearLayout imageTextLayout;
    private ImageView simpleImage;
    private RoundedImageView circularImage;
    private boolean circular;

    public SDMImageDetailed(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the inflated children inside this layout, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.sdm_image_detailed, this, true);

        textUp = (SDMTextView) findViewById(R.id.text_up);
        imageTextLayout = (LinearLayout) findViewById(R.id.layout_image_text);
        // The image views and the lower text are looked up inside the row layout.
        simpleImage = (ImageView) imageTextLayout.findViewById(R.id.image_simple);
        circularImage = (RoundedImageView) imageTextLayout.findViewById(R.id.image_circular);
        text = (SDMTextView) imageTextLayout.findViewById(R.id.text);

        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SDMImageDetailed);

        float defaultTextSize = getResources().getDimension(R.dimen.small);
        // getDimension returns pixels, which is why sizes are set with COMPLEX_UNIT_PX.
        float textSize = typedArray.getDimension(R.styleable.SDMImageDetailed_sdmTextSize, defaultTextSize);
        float textUpSize = typedArray.getDimension(R.styleable.SDMImageDetailed_sdmTextUpSize, defaultTextSize);
        // Defaults to -1 when the attribute is absent. As both width and height, -1 equals
        // MATCH_PARENT, so an image with no sdmImageSize fills the row.
        int imageSize = (int) typedArray.getDimension(R.styleable.SDMImageDetailed_sdmImageSize, -1);
        // Defaults to -1. Only a positive gap is applied, as the right margin of the lower text.
        int gap = (int) typedArray.getDimension(R.styleable.SDMImageDetailed_sdmTextGap, -1);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (gap > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) text.getLayoutParams();
            // Changes the params object the text already holds, in place.
            lp.setMargins(0, 0, gap, 0);
        }

        textUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textUpSize);

        // One params object is shared by both image views, so changing its size changes both.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        simpleImage.setLayoutParams(layoutParams);
        circularImage.setLayoutParams(layoutParams);

        // Defaults to false, which shows the plain image.
        circular = typedArray.getBoolean(R.styleable.SDMImageDetailed_sdmCircular, false);
        simpleImage.setVisibility(circular ? GONE : VISIBLE);
        circularImage.setVisibility(circular ? VISIBLE : GONE);

        // Returns the attribute array to the framework, so every value must be read before this
        // line.
        typedArray.recycle();
    }

    public ImageView getImageView() {
        return circular ? circularImage : simpleImage;
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setTextUp(String text) {
        this.textUp.setText(text);
    }
}
