/*
 * Static view helpers: typeface loading and applying, font-styled spans for dialog and menu text,
 * two three-button prompt dialogs, density and screen-size arithmetic, and orientation-based view
 * visibility. Font styles 2, 3 and 4 map to a regular, a light and a bold font file. getTypeface
 * caches one typeface per style in static fields, while styledText wraps text in a CustomFontSpan,
 * which uses its own cache. Every method except setItemTitle is synchronized on the class, so the
 * lazy loads cannot race.
 */
package com.soldelin.sdm.util.view;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.SdmUtils;

public class SDMViewUtils {
    /**
     * Each is loaded on the first request for its style and then kept. They are read and written
     * only inside the synchronized getTypeface.
     */
    private static Typeface shabnamRegular;
    private static Typeface shabnamLight;
    private static Typeface shabnamBold;

    public synchronized static void applyFont(TextView view, int fontStyle, Context context) {
        view.setTypeface(getTypeface(fontStyle, context));
    }

    public synchronized static Typeface getTypeface(int fontStyle, Context context) {
        Typeface tf;
        // Any other style, such as 0 or 1, loads the regular file again on every call and bypasses
        // the cached fields.
        switch (fontStyle) {
            case 2:
                if (shabnamRegular == null) {
                    shabnamRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Shabnam.ttf");
                }
                tf = shabnamRegular;
                break;
            case 4:
                if (shabnamBold == null) {
                    shabnamBold = Typeface.createFromAsset(context.getAssets(), "fonts/Shabnam-Bold.ttf");
                }
                tf = shabnamBold;
                break;
            case 3:
                if (shabnamLight == null) {
                    shabnamLight = Typeface.createFromAsset(context.getAssets(), "fonts/Shabnam-Light.ttf");
                }
                tf = shabnamLight;
                break;
            default:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/Shabnam.ttf");
                break;
        }

        return tf;
    }

    public static synchronized void showMembershipDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // The title, message and all three buttons use style 2 spans.
        alert.setTitle(styledText(context.getResources().getString(R.string.app_name), 2, context));
        alert.setIcon(R.drawable.telegram_icon);
        alert.setMessage(styledText(context.getResources().getString(R.string.sdm_telegram_membership), 2, context));
        // Accepting calls SdmUtils.openTelegram and sets the asked flag in the user settings.
        alert.setPositiveButton(styledText(context.getResources().getString(R.string.sdm_become_member), 2, context), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SdmUtils.openTelegram(context);
                SDMShared.getUserSettings().setTelegramAsked(true);
            }
        });

        // "Later" sends the task to the back without setting the flag. The cast requires the
        // context to be an Activity.
        alert.setNeutralButton(styledText(context.getResources().getString(R.string.sdm_later), 2, context), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Activity) context).moveTaskToBack(true);
            }
        });

        // "Never" sets the flag and also sends the task to the back.
        alert.setNegativeButton(styledText(context.getResources().getString(R.string.sdm_never), 2, context), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SDMShared.getUserSettings().setTelegramAsked(true);
                ((Activity) context).moveTaskToBack(true);
            }
        });

        alert.show();
    }

    public synchronized static void applyTabFont(View view, int fontStyle, Context context) {
        // Any view that is not a tab strip is left unchanged.
        if (view instanceof PagerSlidingTabStrip) {
            ((PagerSlidingTabStrip) view).setTypeface(getTypeface(fontStyle, context), 0);
        }
    }

    public synchronized static SpannableString styledText(String str, int fontStyle, Context context) {
        SpannableString s = new SpannableString(str);

        // Styles other than 2, 3 and 4 return the text with no span.
        switch (fontStyle) {
            case 2:
                s.setSpan(new CustomFontSpan(context, "Shabnam.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 4:
                s.setSpan(new CustomFontSpan(context, "Shabnam-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                s.setSpan(new CustomFontSpan(context, "Shabnam-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }

        return s;
    }

    public synchronized static SpannableString coloredText(String str, int fontStyle, int color, Context context) {
        SpannableString s = styledText(str, fontStyle, context);
        // Resolves the colour resource id through the resources, then spans the whole string,
        // since str and the span string have the same length.
        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static synchronized void showEvaluateDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(styledText(context.getResources().getString(R.string.app_name), 2, context));
        alert.setIcon(R.drawable.app_icon_star_64);
        alert.setMessage(styledText(context.getResources().getString(R.string.sdm_how_evaluate), 2, context));
        alert.setPositiveButton(styledText(context.getResources().getString(R.string.sdm_rate), 2, context), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SdmUtils.openStoreListing(context);
                SDMShared.getUserSettings().setRateAsked(true);
            }
        });

        alert.setNeutralButton(styledText(context.getResources().getString(R.string.sdm_later), 2, context), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Activity) context).moveTaskToBack(true);
            }
        });

        alert.setNegativeButton(styledText(context.getResources().getString(R.string.sdm_never), 2, context), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SDMShared.getUserSettings().setRateAsked(true);
                ((Activity) context).moveTaskToBack(true);
            }
        });

        alert.show();
    }

    public static synchronized int dpToPx(int dp, Context context) {
        // Scales by densityDpi over the 160 baseline. At 480 dpi, 10 dp gives round(10 × 3.0) = 30
        // px; at 240 dpi, 5 dp gives round(7.5) = 8.
        return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Hides the views in landscape when together they take at least a third of the screen height,
     * shows them otherwise
     */
    public static synchronized void adjustViewVisibility(Activity activity, View... views) {
        // A null or empty list changes nothing.
        if (views == null || views.length == 0) {
            return;
        }
        boolean viewsFit = true;
        int[] size = getScreenSize(activity);
        int width = size[0];
        int height = size[1];

        int totalHeight = 0;
        for (View view : views) {
            // Null entries add 0 and are skipped below. A view not yet laid out reports height 0,
            // so it counts as fitting.
            totalHeight += (view != null) ? view.getHeight() : 0;
        }

        // Uses integer division. On a 1080×720 landscape screen, height/3 is 240, so views
        // totalling 240 px or more are hidden and 239 keeps them shown.
        if (totalHeight >= height / 3) {
            viewsFit = false;
        }

        // In portrait (height greater than width) the views are shown whatever their total height.
        if (height > width || viewsFit) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public static synchronized int[] getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Reports the size in the current orientation, which is what lets adjustViewVisibility
        // compare width and height.
        return new int[]{display.getWidth(), display.getHeight()};
    }

    public static synchronized boolean isPortrait(Context context) {
        if (context != null) {
            Configuration config = context.getResources().getConfiguration();
            return config.orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        // A null context counts as portrait.
        return true;
    }

    public static synchronized SpannableString boldText(String text, int start, int end) {
        SpannableString s = new SpannableString(text);
        // Bolds the range [start, end), which must lie within the text.
        s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static void setItemTitle(final Object refObject, final int menuItemId, final int textId, final Context context) {
        if (refObject == null || SDMShared.getMainActivity() == null) {
            return;
        }
        // The title is set on the main activity's UI thread. refObject is either a Menu, searched
        // by menuItemId, or the MenuItem itself, in which case menuItemId is unused. The method
        // returns silently when refObject or the main activity is null.
        SDMShared.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                SpannableString s = SDMViewUtils.styledText(context.getString(textId), 2, context);
                s.setSpan(new RelativeSizeSpan(1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                MenuItem item = (refObject instanceof Menu) ? ((Menu) refObject).findItem(menuItemId) : (MenuItem) refObject;
                item.setTitle(s);
            }
        });
    }
}
