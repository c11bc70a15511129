/*
 * Shows a competition's header (image, name and country) and, once the competition is fully
 * loaded, attaches a tabbed pager below it. The view is accepted once the entity is ready. Each
 * successful bindEntity refills the header through view lookups cached in a ViewHolder, and
 * creates the pager adapter only the first time a full competition arrives. onViewDetached drops
 * both caches, so a newly inflated view gets fresh lookups and a fresh adapter. Header and
 * indicator visibility is recomputed on every successful bind and on configuration changes.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public class SDMCompetitionFragment extends SDMEntityFragment {

    /**
     * Caches the four header views looked up by key, so later binds skip findViewById; reset to
     * null on detach.
     */
    private ViewHolder viewHolder = null;
    /**
     * Non-null once the pager has been attached for the current view; guards against attaching it
     * twice.
     */
    private SDMCompetitionPagerAdapter pagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ready entity is enough to show the header; the pager waits for isFull inside
        // bindEntity.
        return inflateView(inflater, container, R.layout.sdm_competition, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity.isReady();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Visibility depends on the host activity, so it is recomputed after every configuration
        // change.
        adjustHeaderVisibility();
    }

    private void adjustHeaderVisibility() {
        View rootView = getView();
        // getView() is null before the view is created or after it is destroyed; the adjustment is
        // then skipped.
        if (rootView != null) {
            View headerView = rootView.findViewById(R.id.competition_header);
            View indicatorView = rootView.findViewById(R.id.page_indicator);
            SDMViewUtils.adjustViewVisibility(getHostActivity(), headerView, indicatorView, getAdvertiseView());
        }
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        // The cached views and adapter belong to the old view hierarchy, so both are cleared and
        // rebuilt on the next bind.
        viewHolder = null;
        pagerAdapter = null;
    }

    @Override
    public boolean bindEntity(View rootView, SDMEntity entity) {
        // Returns false for a missing view or an entity that is not ready, so nothing is drawn.
        if (rootView != null && entity.isReady()) {
            SDMCompetition competition = (SDMCompetition) entity;

            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.views.put("compImage", rootView.findViewById(R.id.competition_image));
                viewHolder.views.put("compName", rootView.findViewById(R.id.competition_name));
                View countryView = rootView.findViewById(R.id.competition_country);
                // The country name and flag are children of one included layout, so they are
                // looked up inside countryView rather than the root.
                viewHolder.views.put("countryName", countryView.findViewById(R.id.text));
                viewHolder.views.put("countryImage", countryView.findViewById(R.id.image));
            }

            ImageView compImage = (ImageView) viewHolder.views.get("compImage");
            TextView compName = (TextView) viewHolder.views.get("compName");
            TextView countryName = (TextView) viewHolder.views.get("countryName");
            ImageView countryImage = (ImageView) viewHolder.views.get("countryImage");

            SDMImageDisplay.displayImage(competition, compImage, true);
            compName.setText(competition.getName());
            SDMCountry country = competition.getCountry();
            // A country id of 0 means no country is known; the localized unknown text and the
            // country's empty image are shown instead of loading an image.
            if (country.getId() != 0) {
                countryName.setText(country.getName());
                SDMImageDisplay.displayImage(country, countryImage, true);
            } else {
                countryName.setText(getActivity().getResources().getString(R.string.sdm_unknown));
                countryImage.setImageResource(country.getEmptyImage());
            }

            adjustHeaderVisibility();
            // The pager needs full data; a ready but not full competition shows only the header
            // and keeps the status animation running.
            if (competition.isFull()) {
                if (pagerAdapter == null) {
                    pagerAdapter = new SDMCompetitionPagerAdapter(SDMCompetitionFragment.this);
                    View indicatorView = rootView.findViewById(R.id.page_indicator);
                    // The page indicator is made visible only when the pager is attached.
                    indicatorView.setVisibility(View.VISIBLE);
                    pagerAdapter.attachPager((ViewPager) rootView.findViewById(R.id.info_pager), indicatorView);
                }
                stopStatusAnimation();
            }
            return true;
        }
        return false;
    }
}
