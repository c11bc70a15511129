/*
 * Adapts competitions (groups) and their matches (children) for an expandable list, drawing each
 * match row with teams, result, round title, an owner-team win/lose strip, follow, prediction and
 * broadcaster indicators, and the user's own prediction. A row click opens match detail, while
 * long presses and taps on the prediction box go through onMatchLongPress, which remembers the
 * match in matchToBePredicted and opens prediction input when predictions are open. Once the
 * adapter is registered with the shared dispatcher, predictDispatched receives SDMPredict events,
 * clears that pending match and redraws. setOwnerTeamAndRound should be called before rows are
 * drawn, because both values change how each row renders.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.competition.ExpandableCompetitionAdapter;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.helper.HelperTips;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.model.SDMImagable;
import com.soldelin.sdm.predict.PredictionInputFragment;
import com.soldelin.sdm.predict.model.SDMPredict;
import com.soldelin.sdm.predict.model.SDMPredictInfo;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.user.SDMUserFragment;
import com.soldelin.sdm.util.SDMSubscribe;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

import java.io.Serializable;

public class SDMTimeMatchesAdapter extends ExpandableCompetitionAdapter implements Serializable {
    /**
     * When true, round titles are shown wherever a round break is detected.
     */
    private boolean groupByRound;
    /**
     * Team whose results colour the win/lose strip; 0 turns the strip off.
     */
    private int ownerTeamId = 0;
    /**
     * Match whose prediction input was last opened; cleared when an SDMPredict with the same id
     * arrives.
     */
    private SDMMatch matchToBePredicted;

    public SDMTimeMatchesAdapter(SerializableSparseArray<SDMEntity> groups,
                                 ExpandableListView listView,
                                 boolean autoScroll,
                                 SDMEntityFragment fragment) {
        super(fragment.getContext(), groups, listView);

        // Only group 0 is considered: if its first future match is at index 3, the list is
        // positioned at that child so the earlier matches sit above it; an index of 0 or below
        // leaves the list at the top.
        if (autoScroll && groups != null && groups.size() > 0) {
            SDMCompetition first = (SDMCompetition) getGroup(0);
            int futureMatchIndex = first.getFirstFutureMatchIndex();

            if (futureMatchIndex > 0)
                listView.setSelection(
                        (int) ExpandableListView.getPackedPositionForChild(0, futureMatchIndex));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((SDMCompetition) getGroup(groupPosition)).getMatchAt(childPosition);
    }

    @SDMSubscribe(type = SDMPredict.class)
    public void predictDispatched(SDMPredict prediction) {
        // Compares ids, so a prediction for any other match leaves the pending one in place.
        if(matchToBePredicted != null && prediction.getId() == matchToBePredicted.getId()) {
            matchToBePredicted = null;
            this.notifyDataSetChanged();
        }
    }

    public void setOwnerTeamAndRound(int ownerTeamId, boolean groupByRound) {
        this.ownerTeamId = ownerTeamId;
        this.groupByRound = groupByRound;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Rows are recycled: the view lookups run once per inflated row and are cached in the
        // holder by name, and later binds read them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sdm_matches_row, parent, false);
            holder = new ViewHolder();
            final View matchView = convertView.findViewById(R.id.match_row);

            View predictionView = matchView.findViewById(R.id.prediction);
            holder.views.put("matchView", matchView);
            holder.views.put("homeImage", matchView.findViewById(R.id.image_right));
            holder.views.put("homeName", matchView.findViewById(R.id.text_right));
            holder.views.put("awayImage", matchView.findViewById(R.id.image_left));
            holder.views.put("awayName", matchView.findViewById(R.id.text_left));
            holder.views.put("result", matchView.findViewById(R.id.result));
            holder.views.put("groupTitle", matchView.findViewById(R.id.group_title));
            holder.views.put("groupDivider", matchView.findViewById(R.id.group_divider));
            holder.views.put("dayTitle", matchView.findViewById(R.id.day_title));
            holder.views.put("minute", matchView.findViewById(R.id.minute));
            holder.views.put("predictionView", predictionView);
            holder.views.put("predictionPoint", predictionView.findViewById(R.id.prediction_point));
            holder.views.put("predictionValue", predictionView.findViewById(R.id.prediction_value));
            holder.views.put("winLoseIndicator", matchView.findViewById(R.id.win_lose_indicator));
            holder.views.put("broadcasterLogo", matchView.findViewById(R.id.broadcaster_logo));
            holder.views.put("predictionIndicator", matchView.findViewById(R.id.prediction_indicator));
            holder.views.put("followIndicator", matchView.findViewById(R.id.follow_indicator));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SDMMatch child = (SDMMatch) getChild(groupPosition, childPosition);
        // A missing match is drawn as a placeholder with id -1 so the rest of the binding works on
        // non-null data.
        if(child == null)
            child = new SDMMatch(-1);

        final ViewGroup matchView = (ViewGroup) holder.views.get("matchView");
        final ImageView homeImage = (ImageView) holder.views.get("homeImage");
        final TextView homeName = (TextView) holder.views.get("homeName");
        final ImageView awayImage = (ImageView) holder.views.get("awayImage");
        final TextView awayName = (TextView) holder.views.get("awayName");
        final TextView resultView = (TextView) holder.views.get("result");
        final TextView groupTitle = (TextView) holder.views.get("groupTitle");
        final ImageView groupDivider = (ImageView) holder.views.get("groupDivider");
        final TextView dayTitle = (TextView) holder.views.get("dayTitle");
        final DonutProgress progress = (DonutProgress) holder.views.get("minute");
        ImageView winLoseIndicator = (ImageView) holder.views.get("winLoseIndicator");
        final View predictionView = holder.views.get("predictionView");
        final TextView predictionPoint = (TextView) holder.views.get("predictionPoint");
        final TextView predictionValue = (TextView) holder.views.get("predictionValue");
        ImageView predictionIndicator = (ImageView) holder.views.get("predictionIndicator");
        ImageView followIndicator = (ImageView) holder.views.get("followIndicator");
        ImageView broadcasterLogo = (ImageView) holder.views.get("broadcasterLogo");

        SDMTeam homeTeam = SDMShared.getTeam(child.getHomeTid());
        SDMTeam awayTeam = SDMShared.getTeam(child.getAwayTid());

        // A team id of 0 or less, or one not found in the shared cache, shows the default shield
        // and an empty name.
        if (child.getHomeTid() > 0 && homeTeam != null) {
            homeTeam.setDoFadeIn(false);
            SDMImageDisplay.displayImage(homeTeam, homeImage, false);
            homeName.setText(homeTeam.getShortName(1000));
        } else {
            homeImage.setImageResource(R.drawable.sdm_shield);
            homeName.setText("");
        }

        if (child.getAwayTid() > 0 && awayTeam != null) {
            awayTeam.setDoFadeIn(false);
            SDMImageDisplay.displayImage(awayTeam, awayImage, false);
            awayName.setText(awayTeam.getShortName(1000));
        } else {
            awayImage.setImageResource(R.drawable.sdm_shield);
            awayName.setText("");
        }

        //Win lose indicator
        int winnerId = child.getWinnerTid();
        // Hidden first because a recycled row may still show the strip from another match.
        winLoseIndicator.setVisibility(View.INVISIBLE);
        if (ownerTeamId > 0 && child.isFinished() && homeTeam != null && awayTeam != null) {
            // Example with owner 7: winner 7 gives green, winner 12 gives red, and a winner id of
            // 0 or below gives grey.
            if (winnerId > 0)
                winLoseIndicator.setImageResource(winnerId == ownerTeamId ? R.color.sdm_green_400 : R.color.sdm_red_400);
            else
                winLoseIndicator.setImageResource(R.color.sdm_grey_500);
            winLoseIndicator.setVisibility(View.VISIBLE);
        }

        // The previous match in the same group lets bindMatchViews and shouldShowRound detect day
        // and round breaks; the first child has no previous match and compares against null.
        SDMMatch previousChild = childPosition == 0 ? null : (SDMMatch) getChild(groupPosition, childPosition - 1);
        SDMCompetition competition = (SDMCompetition) getGroup(groupPosition);
        child.bindMatchViews(previousChild, competition, resultView, dayTitle, false, progress, context);

        // The round title appears only in round-grouped lists and only when shouldShowRound
        // reports a break from the previous match.
        if (groupByRound && child.shouldShowRound(previousChild, competition)) {
            groupTitle.setText(child.getRoundName());
            groupTitle.setVisibility(View.VISIBLE);
            groupDivider.setVisibility(View.VISIBLE);
        } else {
            groupTitle.setVisibility(View.GONE);
            groupDivider.setVisibility(View.GONE);
        }

        if (child.isGoalScored()) {
            // The goal flag is cleared after animating so the flash plays once, not on every
            // rebind; other rows are reset to white because recycled views may still hold an
            // animated colour.
            new AnimationHelper().animateBackgroundColor(matchView);
            child.setGoalScored(false);
        } else
            matchView.setBackgroundColor(Color.WHITE);

        // All three indicators start hidden and are only considered for rescheduled or postponed
        // matches, each one shown only when its own condition holds: followed, prediction open
        // with no user prediction yet, or a broadcaster present.
        broadcasterLogo.setVisibility(View.GONE);
        followIndicator.setVisibility(View.GONE);
        predictionIndicator.setVisibility(View.GONE);
        boolean predictionOpen = child.getPredictionInfo() != null && child.getPredictionInfo().isOpen();
        if (child.isRescheduled() || child.isPostponed()) {
            if (child.getFollowedFrom() > 0) {
                followIndicator.setImageResource(R.drawable.sdm_bell_on);
                followIndicator.setVisibility(View.VISIBLE);
            }

            if (predictionOpen && child.getUserPrediction() == null) {
                predictionIndicator.setImageResource(R.drawable.sdm_vote_paper_indicator_off);
                predictionIndicator.setVisibility(View.VISIBLE);
            }

            if (child.hasBroadcaster()) {
                SDMImagable broadcaster = child.getBroadcaster();
                broadcaster.setDoFadeIn(false);
                SDMImageDisplay.displayImage(broadcaster, broadcasterLogo, false);
                broadcasterLogo.setVisibility(View.VISIBLE);
            }
        }

        // Reset for recycling; the prediction box appears only when the user has a prediction for
        // this match.
        predictionView.setOnClickListener(null);
        predictionView.setVisibility(View.GONE);
        if (child.getUserPrediction() != null) {
            predictionView.setVisibility(View.VISIBLE);
            predictionPoint.setVisibility(View.GONE);
            SDMPredict prediction = child.getUserPrediction();
            // Example: a 2–1 prediction shows "2  1", with two spaces between the goals.
            predictionValue.setText(prediction.getHomeGoal() + "  " + prediction.getAwayGoal());
            predictionValue.setVisibility(View.VISIBLE);
            predictionValue.setTextColor(context.getResources().getColor(R.color.sdm_grey_600));
            predictionValue.setBackgroundResource(0);
            int userPoints = prediction.getPoint();
            // Positive points show a green badge (3 points gives "3"); negative points before
            // kick-off of a match that is not cancelled give a dark box; zero points, or any later
            // state, give the light grey box.
            if (userPoints > 0) {
                predictionPoint.setText("" + userPoints);
                predictionPoint.setVisibility(View.VISIBLE);
                predictionPoint.setBackgroundResource(R.drawable.sdm_rectangle_round_green);
            } else if (userPoints != 0 && !child.isKickOffPassed() && !child.isCancelled()) {
                predictionValue.setTextColor(context.getResources().getColor(R.color.sdm_white));
                predictionValue.setBackgroundResource(R.drawable.sdm_rectangle_round_grey_dark);
            }
            else {
                predictionValue.setTextColor(context.getResources().getColor(R.color.sdm_grey_600));
                predictionValue.setBackgroundResource(R.drawable.sdm_rectangle_round_grey);
            }
            // While predictions are open, tapping the box reopens prediction input through the
            // same path as a long press; otherwise it opens the user's page.
            if (predictionOpen) {
                final SDMMatch matchForPrediction = child;
                predictionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onMatchLongPress(matchForPrediction);
                    }
                });
            } else
                predictionView.setOnClickListener(SDMUserFragment.createOpenClickListener());
        }

        final SDMMatch matchForClick = child;
        matchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDMPredictInfo predictInfo = matchForClick.getPredictionInfo();
                boolean showDetail = false;
                // Detail opens unless the match is rescheduled and has open prediction info; in
                // that case it opens only when showMatchRowTip reports that no tip was shown. The
                // context must be an SDMMainActivity for this cast.
                if (!matchForClick.isRescheduled() || predictInfo == null || !predictInfo.isOpen())
                    showDetail = true;
                else
                    showDetail = !HelperTips.showMatchRowTip(matchView, (SDMMainActivity) context);

                if (showDetail) {
                    SDMMatchFragment fragment = new SDMMatchFragment();
                    fragment.show(matchForClick);
                }
            }
        });

        // Returns onMatchLongPress's result, which is always true, so the long press is consumed
        // and no click follows it.
        matchView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onMatchLongPress(matchForClick);
            }
        });

        return convertView;
    }


    @Override
    public int getRealChildrenCount(int groupPosition) {
        // The child count comes from the competition's match count, which matches the indices
        // getChild passes to getMatchAt.
        return ((SDMCompetition)getGroup(groupPosition)).getMatchCount();
    }

    /**
     * Records the match first so a later SDMPredict for it can clear it, vibrates for 30 ms, then
     * opens PredictionInputFragment over the content if predictions are open, or shows a toast for
     * undefined, cancelled or finished predictions. The context must be an SDMMainActivity for the
     * open case.
     */
    private boolean onMatchLongPress(SDMMatch match) {
        matchToBePredicted = match;
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(30);
        SDMPredictInfo predictionInfo = match.getPredictionInfo();
        if (predictionInfo == null)
            SdmUtils.showToastResource(R.string.sdm_prediction_not_defined, context);
        else if (predictionInfo.isOpen()) {
            PredictionInputFragment predictionInputFragment = new PredictionInputFragment();
            predictionInputFragment.setMatch(match);
            ((SDMMainActivity) context).setOverContent(predictionInputFragment, false);
        }
        else if (predictionInfo.isCancelled())
            SdmUtils.showToastResource(R.string.sdm_prediction_cancelled, context);
        else
            SdmUtils.showToastResource(R.string.sdm_prediction_finished, context);
        return true;
    }
}
