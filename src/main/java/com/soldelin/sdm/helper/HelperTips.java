/*
 * Shows one-time coach-mark tips over the main activity. Each method returns early if the user
 * settings say that tip was already visited. Otherwise it builds an SDMHelperFragment from
 * parallel lists of target views, description strings and icon resources, sets the top offset and
 * focus ratio (and sometimes a position style), and places the fragment over the content. The
 * visited flag is set only by the listener the fragment calls after the last target, so a tip
 * dismissed any other way appears again next time. showSwipeNotificationTip uses an AlertDialog
 * instead, and every method is synchronized on the class.
 */
package com.soldelin.sdm.helper;

import Com.valreto.soldelin.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.Validator;
import com.soldelin.sdm.util.view.SDMViewUtils;

import java.util.ArrayList;

public class HelperTips {
    /**
     * Returns false when the menu tip was already seen, and true once the helper is placed. The
     * targets are focused in the order competition, notification, news.
     */
    public synchronized static boolean showMenuTips(View competitionView, View notificationView, View newsView,  final SDMMainActivity activity) {
        if (SDMShared.getUserSettings().isMenuHelperVisited()) return false;

        SDMHelperFragment helper = new SDMHelperFragment();
        // The fragment calls this only after the user steps past the last target, so the flag is
        // saved only when the tip is completed. The fragment ignores the returned value.
        helper.setOnHelperVisitedListener(new Validator() {
            @Override
            public boolean isValid() {
                SDMShared.getUserSettings().setMenuHelperVisited(true);
                return true;
            }
        });

        // The three lists are read together by index. Each view must have its description and icon
        // added at the same position.
        ArrayList<View> views = new ArrayList<>(3);
        ArrayList<String> descriptions = new ArrayList<>(3);
        ArrayList<Integer> descriptionIcons = new ArrayList<>(3);

        views.add(competitionView);
        descriptions.add(activity.getString(R.string.sdm_competition_menu_desc));
        descriptionIcons.add(R.drawable.sdm_competition);

        views.add(notificationView);
        descriptions.add(activity.getString(R.string.sdm_notification_menu_desc));
        descriptionIcons.add(R.drawable.sdm_bell_on);

        views.add(newsView);
        descriptions.add(activity.getString(R.string.sdm_news_menu_desc));
        descriptionIcons.add(R.drawable.soldelin_icon);

        helper.setTargets(views, descriptions, descriptionIcons);
        // Offset 5 dp and ratio 1 keep position style 1, which the fragment's constructor sets by
        // default.
        helper.setTopOffsetAndRatio(5, 1);

        // This call passes false, while the other fragment tips pass true.
        activity.setOverContent(helper, false);

        return true;
    }

    public synchronized static void showMatchFollowTip(final View followView) {
        if (SDMShared.getUserSettings().isMatchFollowHelperVisited()) return;

        // The activity comes from SDMShared rather than a parameter. It must not be null here,
        // because getString is called on it below.
        SDMMainActivity activity = SDMShared.getMainActivity();

        SDMHelperFragment helper = new SDMHelperFragment();
        helper.setOnHelperVisitedListener(new Validator() {
            @Override
            public boolean isValid() {
                SDMShared.getUserSettings().setMatchFollowHelperVisited(true);
                return true;
            }
        });

        ArrayList<View> views = new ArrayList<>(1);
        ArrayList<String> descriptions = new ArrayList<>(1);
        ArrayList<Integer> descriptionIcons = new ArrayList<>(1);

        views.add(followView);
        descriptions.add(activity.getString(R.string.sdm_match_follow_desc));
        descriptionIcons.add(R.drawable.sdm_bell_on);

        helper.setTargets(views, descriptions, descriptionIcons);
        // Uses the same offset and ratio as the team follow tip.
        helper.setTopOffsetAndRatio(0, 1.5);

        activity.setOverContent(helper, true);
    }

    public synchronized static boolean showMatchRowTip(View rowView, SDMMainActivity activity) {
        // Returns false when the row tip was already seen, and true once the helper is placed.
        if (SDMShared.getUserSettings().isMatchRowHelperVisited()) return false;

        SDMHelperFragment helper = new SDMHelperFragment();
        helper.setOnHelperVisitedListener(new Validator() {
            @Override
            public boolean isValid() {
                SDMShared.getUserSettings().setMatchRowHelperVisited(true);
                return true;
            }
        });

        ArrayList<View> views = new ArrayList<>(1);
        ArrayList<String> descriptions = new ArrayList<>(1);
        ArrayList<Integer> descriptionIcons = new ArrayList<>(1);

        views.add(rowView);
        descriptions.add(activity.getString(R.string.sdm_match_row_desc));
        descriptionIcons.add(R.drawable.sdm_vote_paper_grey);

        helper.setTargets(views, descriptions, descriptionIcons);
        // Style 2 replaces the default style 1. The style and the 35 dp offset are passed to
        // FocusLayout.focus for each target.
        helper.setTopOffsetRatioAndStyle(35, 1.5, 2);

        activity.setOverContent(helper, true);

        return true;
    }

    public synchronized static void showTeamFollowTip(final View followView, final View likeView) {
        if (SDMShared.getUserSettings().isTeamFollowHelperVisited()) return;

        // The activity comes from SDMShared and must not be null, because getString is called on
        // it below.
        SDMMainActivity activity = SDMShared.getMainActivity();

        SDMHelperFragment helper = new SDMHelperFragment();
        helper.setOnHelperVisitedListener(new Validator() {
            @Override
            public boolean isValid() {
                SDMShared.getUserSettings().setTeamFollowHelperVisited(true);
                return true;
            }
        });

        ArrayList<View> views = new ArrayList<>(2);
        ArrayList<String> descriptions = new ArrayList<>(2);
        ArrayList<Integer> descriptionIcons = new ArrayList<>(2);

        // Follow is focused first and like second, since the fragment walks the lists from index
        // 0.
        views.add(followView);
        descriptions.add(activity.getString(R.string.sdm_team_follow_desc));
        descriptionIcons.add(R.drawable.sdm_bell_on);

        views.add(likeView);
        descriptions.add(activity.getString(R.string.sdm_team_like_desc));
        descriptionIcons.add(R.drawable.sdm_like_on);

        helper.setTargets(views, descriptions, descriptionIcons);
        helper.setTopOffsetAndRatio(0, 1.5);

        activity.setOverContent(helper, true);
    }

    public synchronized static void showFieldStretchTip(final View stretchView) {
        if (SDMShared.getUserSettings().isFieldStretchHelperVisited()) return;

        // The activity comes from SDMShared and must not be null, because getString is called on
        // it below.
        SDMMainActivity activity = SDMShared.getMainActivity();

        SDMHelperFragment helper = new SDMHelperFragment();
        helper.setOnHelperVisitedListener(new Validator() {
            @Override
            public boolean isValid() {
                SDMShared.getUserSettings().setFieldStretchHelperVisited(true);
                return true;
            }
        });

        ArrayList<View> views = new ArrayList<>(1);
        ArrayList<String> descriptions = new ArrayList<>(1);
        ArrayList<Integer> descriptionIcons = new ArrayList<>(1);
        views.add(stretchView);
        descriptions.add(activity.getString(R.string.sdm_field_stretch_desc));
        descriptionIcons.add(R.drawable.sdm_stretch_dark);

        helper.setTargets(views, descriptions, descriptionIcons);
        // Offset 15 dp with ratio 1.25 under the default position style 1.
        helper.setTopOffsetAndRatio(15, 1.25);

        activity.setOverContent(helper, true);
    }

    public synchronized static void showSwipeNotificationTip(final Context context) {
        // Uses a dialog rather than a focus overlay. Only the positive button sets the flag, so
        // closing the dialog any other way shows it again on the next call.
        if (SDMShared.getUserSettings().isNotificationSwipeHelperVisited()) return;

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("_____________________")
                .setIcon(R.drawable.sdm_action_swipe_right)
                .setMessage(context.getString(R.string.sdm_notification_swipe_desc))
                .setPositiveButton(context.getResources().getString(R.string.sdm_got_it)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SDMShared.getUserSettings().setNotificationSwipeHelperVisited(true);
                            }
                        }).create();
        // show() must come before the lookups below, because the dialog builds its views when it
        // is first shown.
        alertDialog.show();


        // The title, message and button views are found by their names in the platform "android"
        // package. getIdentifier returns 0 when a name does not exist.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        int messageId = context.getResources().getIdentifier("message", "id", "android");
        int buttonId1 = context.getResources().getIdentifier("button1", "id", "android");
        int buttonId2 = context.getResources().getIdentifier("button2", "id", "android");

        // Font style 4 is applied to the title, the message and both buttons, and the title gets
        // the dark text color.
        SDMViewUtils.applyFont((TextView) alertDialog.findViewById(titleId), 4, context);
        ((TextView) alertDialog.findViewById(titleId)).setTextColor(context.getResources().getColor(R.color.sdm_black_light));
        TextView mainText = alertDialog.findViewById(messageId);
        TextView okText = alertDialog.findViewById(buttonId1);
        TextView cancelText = alertDialog.findViewById(buttonId2);
        // The message is set to 16 sp and both buttons to 17 sp.
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        okText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        SDMViewUtils.applyFont(mainText, 4, context);
        SDMViewUtils.applyFont(okText, 4, context);
        SDMViewUtils.applyFont(cancelText, 4, context);
    }

    public synchronized static void showPredictionTip(View submitView, View rankView
            , SDMMainActivity activity) {
        // Unlike the menu and row tips, this tip returns nothing, even when it is skipped.
        if (SDMShared.getUserSettings().isPredictionHelperVisited()) return;

        SDMHelperFragment helper = new SDMHelperFragment();
        helper.setOnHelperVisitedListener(new Validator() {
            @Override
            public boolean isValid() {
                SDMShared.getUserSettings().setPredictionHelperVisited(true);
                return true;
            }
        });

        ArrayList<View> views = new ArrayList<>(2);
        ArrayList<String> descriptions = new ArrayList<>(2);
        ArrayList<Integer> descriptionIcons = new ArrayList<>(2);

        views.add(submitView);
        descriptions.add(activity.getString(R.string.sdm_prediction_submit_desc));
        descriptionIcons.add(R.drawable.sdm_vote_paper_primary);

        views.add(rankView);
        descriptions.add(activity.getString(R.string.sdm_prediction_rank_desc));
        descriptionIcons.add(R.drawable.sdm_ranking2);

        helper.setTargets(views, descriptions, descriptionIcons);
        // Explicit style 1 with a 15 dp offset and ratio 1.25.
        helper.setTopOffsetRatioAndStyle(15, 1.25, 1);

        // Placed with setOverallContent, while every other fragment tip here uses setOverContent.
        activity.setOverallContent(helper, true);
    }

    public synchronized static void showCompetitionPriorityTip(View priorityView
            , SDMMainActivity activity) {
        if (SDMShared.getUserSettings().isCompetitionPriorityHelperVisited()) return;

        SDMHelperFragment helper = new SDMHelperFragment();
        helper.setOnHelperVisitedListener(new Validator() {
            @Override
            public boolean isValid() {
                SDMShared.getUserSettings().setCompetitionPriorityHelperVisited(true);
                return true;
            }
        });

        ArrayList<View> views = new ArrayList<>(1);
        ArrayList<String> descriptions = new ArrayList<>(1);
        ArrayList<Integer> descriptionIcons = new ArrayList<>(1);

        views.add(priorityView);
        descriptions.add(activity.getString(R.string.sdm_competition_priority_desc));
        descriptionIcons.add(R.drawable.sdm_go_up);

        helper.setTargets(views, descriptions, descriptionIcons);
        // Explicit style 1 with a 20 dp offset and ratio 1.25.
        helper.setTopOffsetRatioAndStyle(20, 1.25, 1);

        // The single priority target is focused, and the flag is saved after its button tap.
        activity.setOverContent(helper, true);
    }
}
