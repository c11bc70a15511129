/*
 * Hosts a ViewPager of prediction point tables. The first bind that has a view creates an
 * SDMPredictPointsPagerAdapter, shows the page indicator and wires the pager to it. onViewDetached
 * drops the adapter, so the next bind builds a fresh one for the new view. The competition
 * returned by getCompetition feeds the adapter's competition page and its title.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMPredictPointsAllFragment extends SDMEntityFragment {
    private SDMPredictPointsPagerAdapter pagerAdapter;
    private SDMCompetition competition;

    public SDMPredictPointsAllFragment() {
        super();
        pagerAdapter = null;
        competition = null;
    }

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        // The null check keeps the pager wired only once per attached view.
        if (view != null && pagerAdapter == null) {
            pagerAdapter = new SDMPredictPointsPagerAdapter(this);
            View indicatorHolder = view.findViewById(R.id.page_indicator);
            indicatorHolder.setVisibility(View.VISIBLE);
            pagerAdapter.setupPager((ViewPager)view.findViewById(R.id.points_pager), indicatorHolder);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return this.inflateView(inflater, container, R.layout.sdm_prediction_points_all, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return true;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each detach reconfigures the shared image loader with this fragment's context and logs
        // that it did so.
        SDMShared.configImageLoader(getContext());
        Log.d(SDMPredictPointsAllFragment.class.getSimpleName(), "ImageLoader reconfigured");
    }

    public SDMCompetition getCompetition() {
        return competition;
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        pagerAdapter = null;
    }
}
