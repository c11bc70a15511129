/*
 * Shows a fixed explanatory page built from the sdm_prediction_describe layout, with an entity
 * check that accepts any entity. Binding does nothing except stop the status animation.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMPredictDescribe extends SDMEntityFragment {

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        this.stopStatusAnimation();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return this.inflateView(inflater, container, R.layout.sdm_prediction_describe, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return true;
            }
        });
    }

    /**
     * Because this returns true, the callback that SDMPredictPointsPagerAdapter.setupPager hands
     * to setupTabs never marks this page's entity full or loads it.
     */
    @Override
    public boolean isLoadingExperienced() {
        return true;
    }
}
