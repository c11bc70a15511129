/*
 * Supplies the single page of the player screen's info pager. The host SDMPlayerFragment creates
 * this adapter and calls attachPager once with its ViewPager and indicator. The pager then asks
 * getCount and getItem for pages, each built from the player the host fragment holds.
 */
package com.soldelin.sdm.player;

import Com.valreto.soldelin.R;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldelin.sdm.info.SDMInfoFragment;
import com.soldelin.sdm.info.SDMInfoSource;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

public class PlayerInfoPagerAdapter extends SDMEntityPagerAdapter {

	public PlayerInfoPagerAdapter(SDMEntityFragment containerFragment) {
		super(containerFragment);
	}

	public void attachPager(ViewPager pager, View pageIndicator) {
		super.setupTabs(null, pager, pageIndicator, 0);
	}

	@Override
	public int getCount() {
		// Only one page is offered, so position 0 is the only page this adapter builds; getItem
		// returns null for any other position.
		return 1;
	}

	@Override
	public Fragment getItem(int position) {

		// The player is read from the host fragment when the page is created, so the page shows
		// whatever entity the host holds at that moment.
		final SDMPlayer player = (SDMPlayer) ((SDMEntityFragment) getHostFragment())
				.getEntity();
		SDMInfoFragment pagerFragment = null;

		switch (position) {
		case 0:
			pagerFragment = new SDMInfoFragment();
			pagerFragment.setEntity(new SDMInfoSource(player), false, false);
			pagerFragment.setScrollable(true);
			break;

		}

		return pagerFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
		case 1:
			return getHostFragment().getActivity().getResources()
					.getString(R.string.sdm_information);
		case 2:
			return getHostFragment().getActivity().getResources()
					.getString(R.string.sdm_events);
		case 3:
			return getHostFragment().getActivity().getResources()
					.getString(R.string.sdm_squad);
		default:
			return getHostFragment().getActivity().getResources()
					.getString(R.string.sdm_match_stats);
		}
	}

}
