/*
 * Feeds the venue screen's pager with one page, an info list built from the venue held by the host
 * fragment, and supplies its tab title. The page fragment is created on demand from the host's
 * current entity, so it shows whatever venue the fragment holds when the pager asks.
 */
package com.soldelin.sdm.venue;

import Com.valreto.soldelin.R;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldelin.sdm.info.SDMInfoFragment;
import com.soldelin.sdm.info.SDMInfoSource;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

public class VenueInfoPagerAdapter extends SDMEntityPagerAdapter {

    public VenueInfoPagerAdapter(SDMEntityFragment container) {
        super(container);
    }

    public void setup(ViewPager viewPager, View tabs) {
        super.setupTabs(null, viewPager, tabs, 0);
    }

    @Override
    public Fragment getItem(int position) {
        // The host must be an SDMEntityFragment holding an SDMVenue, since both casts fail
        // otherwise.
        SDMVenue venue = (SDMVenue) ((SDMEntityFragment) getHostFragment()).getEntity();
        switch (position) {
            case 0:
                SDMInfoFragment info = new SDMInfoFragment();
                // The venue is wrapped in an info source for the list page, which is set to scroll
                // so long lists of rows stay reachable.
                info.setEntity(new SDMInfoSource(venue), false, false);
                info.setScrollable(true);
                return info;
        }
        // Positions other than 0 return null; getCount keeps the pager from asking for them.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String value;
        switch (position) {
            case 0:
                value = getHostFragment().getActivity().getResources().getString(R.string.sdm_information);
                break;
            default:
                // Any other position gets the match statistics title, which the single page never
                // reaches.
                value = getHostFragment().getActivity().getResources().getString(R.string.sdm_match_stats);
                break;
        }
        return value;
    }

    @Override
    public int getCount() {
        // Only the information page exists.
        return 1;
    }
}
