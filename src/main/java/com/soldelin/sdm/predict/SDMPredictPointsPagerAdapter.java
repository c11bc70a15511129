/*
 * Supplies four pages to the points pager: yearly, half-yearly and competition point lists, then
 * the describe page. setupPager hands setupTabs a callback that marks a page's entity full and
 * loads it, but only for fragments that have not experienced loading. It also passes the value 2.
 * Page titles come from string resources, except the competition page, which uses the
 * competition's short name.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.predict.model.SDMPredictPoints;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

public class SDMPredictPointsPagerAdapter extends SDMEntityPagerAdapter {
    private SDMPredictPointsAllFragment allFragment;

    public SDMPredictPointsPagerAdapter(SDMPredictPointsAllFragment fragment) {
        super(fragment);
        allFragment = fragment;
    }

    public void setupPager(ViewPager pager, View indicatorHolder) {
        // Pages whose isLoadingExperienced is true, such as SDMPredictDescribe, are skipped. Other
        // pages get their entity marked full before loadEntity is called.
        super.setupTabs(new SDMFunction<SDMEntityFragment, Void>() {
            @Override
            public Void apply(SDMEntityFragment fragment) {
                if (fragment != null && !fragment.isLoadingExperienced()) {
                    SDMEntity entity = fragment.getEntity();
                    entity.setFull(true);
                    fragment.loadEntity(entity);
                }
                return null;
            }
        }, pager, indicatorHolder, 2);
    }

    @Override
    public int getCount() {
        // The count is fixed at four. Any position above 3 falls through to the describe page in
        // both getItem and getPageTitle.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        SDMEntityFragment pageFragment = null;
        // getId here and getShortName in getPageTitle are called on this competition, so it must
        // be non-null by the time page 2 is built or titled.
        SDMCompetition competition = allFragment.getCompetition();
        switch(position) {
            case 0:
                pageFragment = new SDMPredictPointsFragment();
                pageFragment.setEntity(new SDMPredictPoints("year", -1), false, false);
                break;
            case 1:
                pageFragment = new SDMPredictPointsFragment();
                pageFragment.setEntity(new SDMPredictPoints("halfyear", -1), false, false);
                break;
            case 2:
                pageFragment = new SDMPredictPointsFragment();
                pageFragment.setEntity(new SDMPredictPoints("competition", competition.getId()), true, false);
                break;
            case 3:
            default:
                pageFragment = new SDMPredictDescribe();
                pageFragment.setEntity(new SDMEntity(9999), false, true);
                break;
        }
        return pageFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0:
                return allFragment.getActivity().getResources().getString(R.string.sdm_prediction_yearly);
            case 1:
                // SdmUtils.isFirstHalfYear chooses between the first and second half-year
                // titles.
                if (SdmUtils.isFirstHalfYear(allFragment.getContext()))
                    return allFragment.getActivity().getResources().getString(R.string.sdm_prediction_first_half_year);
                return allFragment.getActivity().getResources().getString(R.string.sdm_prediction_second_half_year);
            case 2:
                SDMCompetition competition = allFragment.getCompetition();
                return competition.getShortName(20);
            case 3:
            default:
                return allFragment.getActivity().getResources().getString(R.string.sdm_prediction_describe_how_header);
        }
    }
}
