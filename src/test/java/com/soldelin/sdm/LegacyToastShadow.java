/*
 * Stand-in for the text toast of Android for apps that target API 29 or lower (the manifest's target 28):
 * there makeText gives the toast its default layout, a LinearLayout whose first child is the message
 * TextView (SdmUtils.showToast styles it); Robolectric's ShadowToast gives it no view.
 */
package com.soldelin.sdm;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
