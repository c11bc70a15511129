/*
 * Shows the prediction view for one match from an SDMPredictMatch entity. The first successful
 * bind caches view lookups in a ViewHolder, adds one row per frequent prediction, sets the team
 * shields and builds a pie chart of draw, home and away votes. Every bind refreshes the status row
 * from the prediction info's state, and in the open state that row opens a
 * PredictionInputFragment. onViewDetached clears both cached fields, so the next bind rebuilds
 * everything against the new view. predictDispatched runs updateUI when a dispatched SDMPredict's
 * id equals the shown match's id.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.predict.model.SDMPredict;
import com.soldelin.sdm.predict.model.SDMPredictInfo;
import com.soldelin.sdm.predict.model.SDMPredictMatch;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.user.SDMUserFragment;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SDMSubscribe;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SDMPredictMatchFragment extends SDMEntityFragment {
    /**
     * Holds the lookups as string-keyed views. It is null until the first successful bind and is
     * reset in onViewDetached.
     */
    private ViewHolder viewHolder;
    /**
     * Besides creating the frequent rows, a non-null value marks that the rows, shields and chart
     * are already built for the current view. This stops a rebind from appending the rows a second
     * time.
     */
    private FrequentPredictionViewFactory frequentAdapter;

    public SDMPredictMatchFragment() {
        super();
        this.viewHolder = null;
        this.frequentAdapter = null;
    }

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        // The entity must be an SDMPredictMatch. It is cast before any check, and both it and its
        // match must be full before anything is drawn.
        SDMPredictMatch predictMatch = (SDMPredictMatch)entity;
        if (view == null || !predictMatch.isFull() || predictMatch.getMatch() == null || !predictMatch.getMatch().isFull())
            return false;
        SDMMatch match = predictMatch.getMatch();
        // frequents_header contains its own home_image and away_image ids. The header's copies are
        // therefore looked up inside that container, separately from the top-level images.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.views.put("predictionLayout", view.findViewById(R.id.prediction_layout));
            viewHolder.views.put("myRankBtn", view.findViewById(R.id.my_rank_match));
            View statusViewContainer = view.findViewById(R.id.status);
            viewHolder.views.put("predictionStatus", statusViewContainer);
            viewHolder.views.put("statusImage", statusViewContainer.findViewById(R.id.status_image));
            viewHolder.views.put("statusText", statusViewContainer.findViewById(R.id.status_text));
            viewHolder.views.put("homeImage", view.findViewById(R.id.home_image));
            viewHolder.views.put("awayImage", view.findViewById(R.id.away_image));
            viewHolder.views.put("chart", view.findViewById(R.id.chart));
            View frequentsHeader = view.findViewById(R.id.frequents_header);
            viewHolder.views.put("FrequentHomeImage", frequentsHeader.findViewById(R.id.home_image));
            viewHolder.views.put("FrequentAwayImage", frequentsHeader.findViewById(R.id.away_image));
        }
        SDMPredictInfo info = predictMatch.getPredictionInfo();
        int point = predictMatch.getUserPoint();
        SDMTeam homeTeam = predictMatch.getHomeTeam();
        SDMTeam awayTeam = predictMatch.getAwayTeam();
        // Names default to empty strings, so a missing team still yields a non-null chart label.
        String homeName = "";
        String awayName = "";
        if (homeTeam != null) {
            homeName = homeTeam.getShortName(15);
        }
        if (awayTeam != null) {
            awayName = awayTeam.getShortName(15);
        }
        View predictionLayout = viewHolder.views.get("predictionLayout");
        if (frequentAdapter == null) {
            LinearLayout frequentsLayout = (LinearLayout) view.findViewById(R.id.frequents_layout);
            frequentAdapter = new FrequentPredictionViewFactory(predictMatch, getContext());


            // Each SDMPredict in getFrequents gets a row built by the factory, appended in list
            // order.
            for (SDMPredict freq : predictMatch.getFrequents())
                frequentsLayout.addView(frequentAdapter.createView(freq, frequentsLayout));

            ImageView frequentHomeImage = (ImageView) viewHolder.views.get("FrequentHomeImage");
            ImageView frequentAwayImage = (ImageView) viewHolder.views.get("FrequentAwayImage");
            PieChart chart = (PieChart) viewHolder.views.get("chart");
            // When a team is missing, the sdm_shield drawable stands in for its image.
            if (homeTeam != null)
                SDMImageDisplay.displayImage(homeTeam, frequentHomeImage, true);
            else
                frequentHomeImage.setImageResource(R.drawable.sdm_shield);
            if (awayTeam != null)
                SDMImageDisplay.displayImage(awayTeam, frequentAwayImage, true);
            else
                frequentAwayImage.setImageResource(R.drawable.sdm_shield);

            // Labels are ordered draw, home, away to match the vote array, because fillChart pairs
            // labels[i], values[i] and its colour i by index. With no info or zero participants,
            // the statistics layout is hidden instead.
            if (info != null && info.getParticipants() > 0) {
                String[] labels = {getContext().getString(R.string.sdm_draw), homeName, awayName};
                fillChart(new int[]{info.getVoteDraw(), info.getVoteHome(), info.getVoteAway()}, labels, chart);
            }
            else
                predictionLayout.findViewById(R.id.statistics_layout).setVisibility(View.GONE);
        }

        // The status row is refreshed on every bind, not only the first. The my-rank button is
        // wired only when prediction info exists.
        if (info != null) {
            viewHolder.views.get("myRankBtn").setOnClickListener(SDMUserFragment.createOpenClickListener());
            View statusViewContainer = viewHolder.views.get("predictionStatus");
            ImageView statusImage = (ImageView)viewHolder.views.get("statusImage");
            TextView statusText = (TextView)viewHolder.views.get("statusText");
            SDMPredict pred = match.getUserPrediction();
            // For a user prediction of 2 home goals and 1 away goal, this gives " (2 - 1)". With
            // no prediction it is empty, so every status line can append it.
            String predScore = pred != null ? " (" + pred.getHomeGoal() + " - " + pred.getAwayGoal() + ")" : "";
            // The states are tested in this order, and only the first true one changes the row. If
            // none is true, the row keeps whatever it showed before.
            if (info.isOpen()) {
                if (pred != null) {
                    statusImage.setImageResource(R.drawable.sdm_vote_paper_primary);
                    statusText.setText(getContext().getString(R.string.sdm_prediction_change_vote) + predScore);
                }
                else {
                    statusImage.setImageResource(R.drawable.sdm_vote_paper_grey);
                    statusText.setText(getContext().getString(R.string.sdm_prediction_create_vote) + predScore);
                }
                // The final copy lets the anonymous listener capture the match. The click handler
                // casts the host activity to SDMMainActivity to show the input fragment over the
                // content.
                final SDMMatch clickedMatch = match;
                statusViewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PredictionInputFragment inputFragment = new PredictionInputFragment();
                        inputFragment.setMatch(clickedMatch);
                        ((SDMMainActivity)getHostActivity()).setOverContent(inputFragment, false);
                    }
                });
            }
            else if (info.isLive()) {
                statusImage.setImageResource(R.drawable.sdm_glass_hour);
                statusText.setText(getContext().getString(R.string.sdm_prediction_waiting_for_result) + predScore);
            }
            else if (info.isFinished()) {
                statusImage.setImageResource(R.drawable.sdm_progress);
                statusText.setText(getContext().getString(R.string.sdm_prediction_calculating) + predScore);
            }
            else if (info.isCancelled()) {
                // The cancelled state changes only the text and leaves the previous status image
                // in place.
                statusText.setText(getContext().getString(R.string.sdm_prediction_cancelled));
            }
            else if (info.isSettled()) {
                statusImage.setImageResource(R.drawable.sdm_check_mark_green);
                // Pattern "#" prints a whole percentage, so a chance of 0.256 becomes 25.6 and
                // prints as 26. A chance below 0.01 (under 1%) adds ".###" to keep up to three
                // decimals instead of printing 0.
                String formatPattern = "#";
                if (info.getChance() < 0.01)
                    formatPattern += ".###";
                DecimalFormat myFormatter = new DecimalFormat(formatPattern);
                String percentPointText = myFormatter.format(info.getChance() * 100f) + "% " +
                        getContext().getString(R.string.sdm_votes) + " " +
                        getContext().getString(R.string.sdm_correct) + " " +
                        getContext().getString(R.string.sdm_were);
                // Points appear only when getUserPoint is 0 or more. For 3 points and predScore "
                // (2 - 1)", this is the point label, ": 3 (2 - 1)" and two trailing spaces.
                String pointText = point >= 0 ? getContext().getString(R.string.sdm_point) + ": " + point + predScore + "  " : "";
                String totalText = pointText + percentPointText;

                // Two spans are applied to the combined text. Everything after pointText shrinks
                // to 0.75 size, or stays at 1 when there is no point text. The dark green colour
                // runs from pointLen up to and including the first '%'. For example, with a
                // 10-character pointText followed by "26% ...", percentLen is 13, so characters 10
                // to 12 ("26%") are green.
                int pointLen = pointText.length();
                int totalLen = totalText.length();
                int percentLen = totalText.indexOf("%") + 1;
                SpannableString finalText = new SpannableString(totalText);
                finalText.setSpan(new RelativeSizeSpan(pointText.length() > 0 ? 0.75f : 1f), pointLen, totalLen, 0);
                finalText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.sdm_green_dark)), pointLen, percentLen, 0);
                statusText.setText(finalText);
            }
        }
        // The prediction layout is revealed only after all binding is done.
        stopStatusAnimation();
        predictionLayout.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflation waits until the entity is ready and its match is full, which matches the
        // fullness bindEntity itself requires.
        return this.inflateView(inflater, container, R.layout.sdm_prediction_match, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                SDMPredictMatch predMatch = (SDMPredictMatch)entity;
                return predMatch.isReady() && predMatch.getMatch() != null && predMatch.getMatch().isFull();
            }
        });
    }

    @SDMSubscribe(type = SDMPredict.class)
    public void predictDispatched(SDMPredict pred) {
        SDMMatch match = ((SDMPredictMatch)getEntity()).getMatch();
        if (match != null && pred.getId() == match.getId())
            updateUI();
    }

    /**
     * Draws the vote pie. The centre shows the total vote count. Slices under 1% of the total are
     * dropped, and the next entry's x index is taken from entries.size() so indexes stay
     * contiguous. For votes {1, 60, 139}, the sum is 200, the draw share 0.005 is dropped, and
     * home and away become entries 0 and 1 with their own labels and colours.
     */
    private void fillChart(int[] values, String[] labels, PieChart chart) {

        // If all three counts are 0, each share is 0/0, which is NaN as a float. NaN fails the 1%
        // test, so no entries are added.
        int sum = values[0] + values[1] + values[2];
        final int srcIds[] = { R.color.sdm_grey_300, R.color.sdm_soldelin_color, R.color.sdm_blue_50 };
        chart.setCenterText(SdmUtils.formatNumber(sum));
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> realLabels = new ArrayList<>();
        ArrayList<Integer> COLORS = new ArrayList<>();
        // slices below one percent are left out
        for (int i = 0; i < values.length; ++i)
            if (((float) values[i]) / sum >= 0.01) {
                entries.add(new Entry(values[i], entries.size()));
                realLabels.add(labels[i]);
                COLORS.add(getContext().getResources().getColor(srcIds[i]));
            }

        PieDataSet dataSet = new PieDataSet(entries, "");
        PieData data = new PieData(realLabels, dataSet);
        // The draw share is passed even when the draw slice was dropped, and styleChart uses it
        // only for the spin angle.
        styleChart(chart, dataSet, data, COLORS, ((float) values[0]) / sum);

    }

    /**
     * Codes 202, 204 and anything 0 or below get their own messages. Any other code leaves the
     * status text unchanged.
     */
    @Override
    public void onLoadingError(int errCode, TextView statusText) {
        if (errCode == 202)
            statusText.setText(getContext().getString(R.string.sdm_prediction_not_defined));
        else if (errCode == 204)
            statusText.setText(getContext().getString(R.string.sdm_prediction_cancelled));
        else if (errCode <= 0)
            statusText.setText(getContext().getString(R.string.sdm_prediction_service_down));
        // The entity is marked ready whatever the error code was.
        this.getEntity().setReady(true);
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        // Both cached fields must be cleared here, or the next bind would reuse views from the
        // detached layout and skip rebuilding rows and chart.
        viewHolder = null;
        frequentAdapter = null;
    }

    /**
     * Applies fixed styling to the pie, attaches the data and redraws. Values are shown as whole
     * percentages. The legend is off and the description is blank.
     */
    private void styleChart(PieChart chart, PieDataSet dataSet, PieData data, ArrayList<Integer> COLORS, float value) {
        chart.setCenterTextSize(15f);
        chart.setCenterTextRadiusPercent(90f);
        chart.setCenterTextTypeface(SDMViewUtils.getTypeface(3, getContext()));
        chart.setCenterTextColor(getContext().getResources().getColor(R.color.sdm_black_light));
        chart.setDrawSliceText(true);
        chart.setUsePercentValues(true);
        // Spins from 0 to minus half of the draw share in degrees over 800 ms. A draw share of
        // 0.25 ends at -45°.
        chart.spin(800, 0f, -(value * 180f), Easing.EasingOption.EaseOutQuad);
        chart.highlightValues(null);
        chart.setDrawHoleEnabled(true);
        chart.setHoleRadius(40f);
        chart.setTransparentCircleRadius(50f);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);


        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(3f);
        dataSet.setColors(COLORS);

        data.setValueFormatter(new PercentFormatter(new DecimalFormat("#")));
        data.setValueTextSize(12f);
        data.setValueTypeface(SDMViewUtils.getTypeface(2, getContext()));
        data.setValueTextColor(getContext().getResources().getColor(R.color.sdm_grey_700));
        // The data is attached after the data set and formatter are styled, and invalidate then
        // forces a redraw with everything applied.
        chart.setData(data);
        chart.invalidate();
    }
}
