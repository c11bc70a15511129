/*
 * Shows one page of the prediction points ranking as a list that loads more rows on scroll. The
 * first full bind builds the adapter, title, status holder and scroll listener. Later binds only
 * make the adapter non-editable and refresh the status row. Scrolling near the end loads a copy of
 * the entity with its rank offset advanced by the request count. updateEntity appends that page to
 * the adapter and to the held entity, and a short page sets the request count to 0, which stops
 * further requests. call reloads the current entity.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.predict.model.SDMPredictInfo;
import com.soldelin.sdm.predict.model.SDMPredictPoint;
import com.soldelin.sdm.predict.model.SDMPredictPoints;
import com.soldelin.sdm.util.Callback;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.ViewHolder;

import java.util.List;

public class SDMPredictPointsFragment extends SDMEntityFragment implements Callback {
    private PredictionPointsAdapter predictionPointAdapter;
    private ViewHolder viewHolder;
    /**
     * The title is shown only if this is set to a non-empty string before the first full bind.
     */
    private String fragmentTitle;

    public SDMPredictPointsFragment() {
        super();
        predictionPointAdapter = null;
        viewHolder = null;
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        predictionPointAdapter = null;
        viewHolder = null;
    }

    /**
     * Once the held entity is full, a loaded entity is treated as a further page and appended, not
     * swapped in. Before that, super.updateEntity handles it. The loading bar is hidden in both
     * cases.
     */
    @Override
    public void updateEntity(SDMEntity loaded) {
        if (getEntity().isFull()) {
            SDMPredictPoints page = (SDMPredictPoints)loaded;
            predictionPointAdapter.addAll(page.getPoints());
            predictionPointAdapter.notifyDataSetChanged();
            SDMPredictPoints fullPage = (SDMPredictPoints)getEntity();
            fullPage.addPointsFromList(page.getPoints());
            fullPage.setUsers(page.getUsers());
            // A page shorter than the request count is taken as the last page. For example, with a
            // count of 20 and 12 rows returned, the count becomes 0, and the scroll listener's
            // count check then blocks further loads.
            if (page.getPoints().size() < fullPage.getRequestCount()) {
                fullPage.setRequestCount(0);
            }
            // The held entity takes the page's rank offset, so the next request starts from where
            // this page began, plus the count.
            fullPage.setRankOffset(page.getRankOffset());
        }
        else
            super.updateEntity(loaded);
        AnimationHelper.hideImage(getView(), R.id.loading_bar);
    }

    @Override
    public void call(Object sender) {
        if (sender != null)
            loadEntity(getEntity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return this.inflateView(inflater, container, R.layout.sdm_prediction_points, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity.isReady();
            }
        });
    }

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        // Returns false until the entity is full, so nothing is drawn from a partial entity.
        if (view == null || !entity.isFull())
            return false;
        final SDMPredictPoints points = (SDMPredictPoints)entity;
        List<SDMPredictPoint> pointList = points.getPoints();
        if (predictionPointAdapter == null) {
            TextView title = (TextView)view.findViewById(R.id.title);
            if (fragmentTitle != null && fragmentTitle.length() > 0) {
                title.setText(fragmentTitle);
                title.setVisibility(View.VISIBLE);
            }
            predictionPointAdapter = new PredictionPointsAdapter(getHostActivity(), points);
            ListView pointsList = (ListView)view.findViewById(R.id.points_list);
            pointsList.setAdapter(predictionPointAdapter);
            // An empty result is replaced by a single SDMPredictPoint built with -1, so the list
            // is never empty.
            if (pointList.size() > 0)
                predictionPointAdapter.addAll(pointList);
            else
                predictionPointAdapter.add(new SDMPredictPoint(-1));
            predictionPointAdapter.notifyDataSetChanged();
            viewHolder = new ViewHolder();
            View statusViewContainer = view.findViewById(R.id.status);
            viewHolder.views.put("statusView", statusViewContainer);
            viewHolder.views.put("statusImage", statusViewContainer.findViewById(R.id.status_image));
            viewHolder.views.put("statusText", statusViewContainer.findViewById(R.id.status_text));
            pointsList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {}

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // request the next page when the list is scrolled near its end
                    if (view.getId() == R.id.points_list) {
                        // Fires when the last visible row is within 5 of the end. For example, 20
                        // + 6 is at least 30 - 5, so it fires. It also requires that no load is in
                        // progress and that loading has already been experienced.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && !isMiddleOfLoading() && isLoadingExperienced()) {
                            int count = points.getRequestCount();
                            // A count of 0, set after a short page, or a logged-out user stops
                            // paging.
                            if (count > 0 && SDMShared.isLogin()) {
                                AnimationHelper.showImage(getView(), R.id.loading_bar);
                                // The request uses a copy marked not full, with its offset moved
                                // forward by the count (offset 0 and count 20 gives 20).
                                // updateEntity then finds the held entity still full and appends
                                // the result.
                                SDMEntity newPage = points.copy();
                                newPage.setFull(false);
                                SDMPredictPoints _np = (SDMPredictPoints)newPage;
                                _np.setRankOffset(_np.getRankOffset() + count);
                                loadEntity(_np);
                            }
                        }
                    }
                }
            });

            stopStatusAnimation();
            pointsList.setVisibility(View.VISIBLE);
            new AnimationHelper().fadeAlpha(pointsList, true, 200);
        }
        else
            predictionPointAdapter.setEditable(false);
        View statusViewContainer = viewHolder.views.get("statusView");
        SDMPredictInfo info = points.getPredictionInfo();
        if (info != null) {
            ImageView statusImage = (ImageView) viewHolder.views.get("statusImage");
            TextView statusText = (TextView) viewHolder.views.get("statusText");
            // A finished prediction shows the calculating message. In any other state, the clock
            // time and date label of getCalculatedTime are shown.
            if (info.isFinished()) {
                statusImage.setImageResource(R.drawable.sdm_progress);
                statusText.setText(getContext().getString(R.string.sdm_prediction_calculating));
            }
            else {
                long prepareTime = info.getCalculatedTime();
                statusImage.setImageResource(R.drawable.sdm_check_mark_primary);
                statusText.setText(getContext().getString(R.string.sdm_prediction_calculated_at) + " " +
                                SdmUtils.formatClockTime(prepareTime) + " " +
                                SdmUtils.formatDateLabel(prepareTime, false, true, true, getContext())
                );
            }
            statusViewContainer.setVisibility(View.VISIBLE);
        }
        else
            statusViewContainer.setVisibility(View.GONE);


        return true;
    }

    @Override
    public void onLoadingError(int errCode, TextView statusText) {
        // An error code accepted by SdmUtils.isLoginError logs the user out.
        if (SdmUtils.isLoginError(errCode))
            SDMShared.logout();
        // The loading bar is hidden and the entity marked ready whatever the error was.
        AnimationHelper.hideImage(getView(), R.id.loading_bar);
        getEntity().setReady(true);
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }
}
