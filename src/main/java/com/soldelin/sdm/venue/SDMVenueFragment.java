/*
 * Shows one venue. It inflates a layout, binds the venue's image, name and country into the header
 * once the entity is ready, and sets up a single-page info pager below it. Views are looked up
 * once per view hierarchy and cached in a holder. The holder and pager adapter are dropped when
 * the view detaches, so the next bind uses the new hierarchy. Header visibility is recomputed
 * after each bind and on every configuration change.
 */
package com.soldelin.sdm.venue;

import Com.valreto.soldelin.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.SDMPreviewFragment;
import com.soldelin.sdm.view.ViewHolder;

public class SDMVenueFragment extends SDMEntityFragment {

    private ViewHolder viewHolder = null;
    private VenueInfoPagerAdapter pagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.sdm_venue, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                // The layout is bound only once the venue reports ready, whether from a basic or a
                // full parse.
                return entity.isReady();
            }
        });
    }

    private void adjustHeaderVisibility() {
        View root = getView();
        // Also called on configuration changes, when the view may not exist yet.
        if (root == null) return;
        View header = root.findViewById(R.id.venue_header);
        View indicator = root.findViewById(R.id.page_indicator);
        SDMViewUtils.adjustViewVisibility(getHostActivity(), header, indicator, getAdvertiseView());
    }

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        // Returns false when there is no view or the venue is not ready, telling the caller
        // nothing was bound.
        if (view != null && entity.isReady()) {
            SDMVenue venue = (SDMVenue) entity;
            // Views are found only on the first bind for this hierarchy and reused on later binds.
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.views.put("venueImage", view.findViewById(R.id.venue_image));
                viewHolder.views.put("venueName", view.findViewById(R.id.venue_name));
                View country = view.findViewById(R.id.venue_country);
                // The country block is a nested layout, so its text and image are looked up inside
                // it.
                viewHolder.views.put("countryName", country.findViewById(R.id.text));
                viewHolder.views.put("countryImage", country.findViewById(R.id.image));
            }
            ImageView venueImage = (ImageView) viewHolder.views.get("venueImage");
            TextView venueName = (TextView) viewHolder.views.get("venueName");
            TextView countryName = (TextView) viewHolder.views.get("countryName");
            ImageView countryImage = (ImageView) viewHolder.views.get("countryImage");

            SDMImageDisplay.displayImage(venue, venueImage, true);
            venueName.setText(venue.getName());
            // Tapping the venue image opens a preview of it.
            venueImage.setOnClickListener(
                    SDMPreviewFragment.createOpenListener(venue, getActivity()));

            SDMCountry country = venue.getCountry();
            // A country id of 0 means no country was parsed, so the unknown label and the
            // country's empty image are shown.
            if (country.getId() != 0) {
                countryName.setText(country.getName());
                SDMImageDisplay.displayImage(country, countryImage, true);
            }
            else {
                countryName.setText(getActivity().getResources()
                        .getString(R.string.sdm_unknown));
                countryImage.setImageResource(country.getEmptyImage());
            }
            // Stops the loading status animation once content is shown.
            stopStatusAnimation();
            adjustHeaderVisibility();

            // The pager is set up once per view hierarchy, and the page indicator is made visible
            // only here.
            if (pagerAdapter == null) {
                pagerAdapter = new VenueInfoPagerAdapter (this);
                View indicator = view.findViewById(R.id.page_indicator);
                indicator.setVisibility(View.VISIBLE);
                pagerAdapter.setup((ViewPager) view.findViewById(R.id.info_pager), indicator);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onViewDetached(View rootView) {
        super.onViewDetached(rootView);
        // Clearing both forces the next bindEntity to look up views and build the pager against
        // the new hierarchy.
        viewHolder = null;
        pagerAdapter = null;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        adjustHeaderVisibility();
    }
}
