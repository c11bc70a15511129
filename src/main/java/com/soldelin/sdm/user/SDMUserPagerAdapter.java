/*
 * Supplies the two pages of the user profile pager. Position 0 is an SDMPredictDescribe page and
 * every other position shows the user's prediction points. attachPager hands the pager and
 * indicator to the base class together with the predictions index. Titles come from the host
 * fragment's activity resources and follow the same split as the pages.
 */
package com.soldelin.sdm.user;

import Com.valreto.soldelin.R;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.predict.SDMPredictDescribe;
import com.soldelin.sdm.predict.SDMUserPredictPointsFragment;
import com.soldelin.sdm.predict.model.SDMUserPredictPoints;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

public class SDMUserPagerAdapter extends SDMEntityPagerAdapter {

    private static final int PAGE_COUNT = 2;
    private static final int INDEX_PREDICTIONS = 1;
    private static final int INDEX_DESCRIPTION = 0;

    public SDMUserPagerAdapter(SDMEntityFragment fragment) {
        super(fragment);
    }

    public void attachPager(ViewPager pager, View indicator) {
        // The first argument of setupTabs is null, and INDEX_PREDICTIONS is the last argument.
        super.setupTabs(null, pager, indicator, INDEX_PREDICTIONS);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == INDEX_DESCRIPTION) {
            SDMEntityFragment describeFragment = new SDMPredictDescribe();
            // Each call builds a new fragment with a new entity, so the pages share no state with
            // earlier instances.
            describeFragment.setEntity(new SDMEntity(9999), false, true);
            return describeFragment;
        }
        else {
            // Any position other than 0 falls here, so getCount alone bounds the predictions
            // branch.
            SDMEntityFragment predictionsFragment = new SDMUserPredictPointsFragment();
            predictionsFragment.setEntity(new SDMUserPredictPoints(null), true, false);
            return predictionsFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than INDEX_DESCRIPTION gets the sdm_prediction title, mirroring
        // getItem.
        if(position != INDEX_DESCRIPTION) {
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_prediction);
        }
        else
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_prediction_describe_how_header);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
