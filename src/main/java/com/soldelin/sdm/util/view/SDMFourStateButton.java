/*
 * Image button with four named states, "passive", "off", "busy" and "on", each shown with its own
 * drawable from XML attributes; "busy" also runs a rotation animation. setState switches the
 * drawable and animation and, when entering busy, records the state it left in preBusyState for
 * callers to read back.
 */
package com.soldelin.sdm.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import Com.valreto.soldelin.R;

public class SDMFourStateButton extends ImageView {
    /**
     * preBusyState starts as the XML state and afterwards holds the last non-busy state that was
     * left for busy.
     */
    private String state, preBusyState;
    private Drawable passiveDrawable, busyDrawable, onDrawable, offDrawable;

    public SDMFourStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SDMFourStateButton);
        passiveDrawable = a.getDrawable(R.styleable.SDMFourStateButton_sdmPassive);
        offDrawable = a.getDrawable(R.styleable.SDMFourStateButton_sdmOff);
        busyDrawable = a.getDrawable(R.styleable.SDMFourStateButton_sdmBusy);
        onDrawable = a.getDrawable(R.styleable.SDMFourStateButton_sdmOn);
        setState(a.getString(R.styleable.SDMFourStateButton_sdmState));
        // This overwrites whatever setState stored, so preBusyState starts equal to the XML state,
        // even when that is busy or null.
        preBusyState = getState();
        a.recycle();
    }

    public String getPreBusyState() {
        return preBusyState;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        // A null state or a repeat of the current one is ignored, so setting busy twice does not
        // restart the animation.
        if (state == null || this.state != null && this.state.equals(state))
            return;

        // The switch falls through: "on" ends at 3, "busy" at 2, "off" at 1, and "passive" at 0.
        // Any other string stays at -1 and leaves the drawable and animation as they are, but it
        // is still stored as the state.
        int stateCode = -1;
        switch (state) {
            case "on":
                stateCode++;
            case "busy":
                stateCode++;
            case "off":
                stateCode++;
            case "passive":
                stateCode++;
                break;
        }
        switch (stateCode) {
            case 0:
                clearAnimation();
                setImageDrawable(passiveDrawable);
                break;
            case 1:
                clearAnimation();
                setImageDrawable(offDrawable);
                break;
            case 2:
                Animation rotate = new AnimationHelper().createRotateAnimation();
                startAnimation(rotate);
                setImageDrawable(busyDrawable);
                // Set previous state only when it was not previously busy!
                if (this.state != null && !this.state.equals("busy"))
                    preBusyState = this.state;
                break;
            case 3:
                clearAnimation();
                setImageDrawable(onDrawable);
                break;
            default:
                break;
        }

        this.state = state;
    }

    public SDMFourStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

}
