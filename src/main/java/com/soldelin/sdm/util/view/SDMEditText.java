/*
 * Compound input field: it inflates a layout holding an icon and a text box, configures the text
 * box from custom XML attributes, and forwards text, error, selection, focus-listener and icon
 * calls to those inner views.
 */
package com.soldelin.sdm.util.view;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SDMEditText extends LinearLayout {

    ImageView image;
    EditText input;

    public SDMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.inflate(context, R.layout.sdm_edit_text, this);
        input = (EditText) findViewById(R.id.input);
        image = (ImageView) findViewById(R.id.image);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SDMEditText);
        String text = a.getString(R.styleable.SDMEditText_sdmText);
        String hint = a.getString(R.styleable.SDMEditText_sdmHint);
        String inputType = a.getString(R.styleable.SDMEditText_sdmInputType);
        // The size is read in pixels, with a medium default, and is later set with COMPLEX_UNIT_PX
        // so it is not scaled a second time; the cast drops any fraction.
        int textSize = (int) a.getDimension(R.styleable.SDMEditText_sdmTextSize, getResources().getDimension(R.dimen.medium));
        // The icon defaults to the shield drawable when sdmSrc is absent.
        int imageID = a.getResourceId(R.styleable.SDMEditText_sdmSrc, R.drawable.sdm_shield);
        int textColor = a.getColor(R.styleable.SDMEditText_sdmTextColor, getResources().getColor(R.color.sdm_grey_500));

        // The cases fall through, each adding one on the way down: "phone" passes five increments
        // and ends at 4, "number" at 3, "textEmailAddress" at 2, "textPersonName" at 1, and
        // "textPassword" at 0. A null or unknown value stays at -1 and becomes plain text below.
        int inputType_opt = -1;
        if (inputType != null)
            switch (inputType) {
                case "phone":
                    inputType_opt++;
                case "number":
                    inputType_opt++;
                case "textEmailAddress":
                    inputType_opt++;
                case "textPersonName":
                    inputType_opt++;
                case "textPassword":
                    inputType_opt++;
            }

        int type;

        switch (inputType_opt) {
            case 0:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 1:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                break;
            case 2:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case 3:
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case 4:
                type = InputType.TYPE_CLASS_PHONE;
                break;
            default:
                type = InputType.TYPE_CLASS_TEXT;
                break;
        }

        input.setInputType(type);
        input.setText(text);
        input.setHint(hint);
        image.setImageResource(imageID);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The hint and the typed text share the same colour.
        input.setHintTextColor(textColor);
        input.setTextColor(textColor);
        SDMViewUtils.applyFont(input, 2, context);
        a.recycle();
    }

    public CharSequence getText() {
        return input.getText();
    }

    /**
     * The message is styled with font weight 2 before it is shown on the text box.
     */
    public void setError(String s) {
        input.setError(SDMViewUtils.styledText(s, 2, getContext()));
    }

    public void setImageResource(int drawableID) {
        image.setImageResource(drawableID);
    }

    /**
     * The listener is set on both the wrapper and the inner text box, so it fires for focus
     * changes on either.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        input.setOnFocusChangeListener(l);
    }

    public void setSelection(int selection) {
        input.setSelection(selection);
    }

    /**
     * Moves the cursor to the end of the new text; null text places it at 0.
     */
    public void setText(CharSequence text) {
        input.setText(text);
        input.setSelection(text != null ? text.length() : 0);
    }
}
