/*
 * Hosts the pager of match lists by time range. The inflate check always passes, so bindEntity
 * runs without waiting for entity data and builds the pager adapter only once per view. Clearing
 * the adapter on detach lets a new view get its own.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMMatchesFragment extends SDMEntityFragment {
	private static final long serialVersionUID = 2944988443362745436L;
	private SDMMatchesPagerAdapter pagerAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.sdm_matches, new SDMEntityCheck() {
			@Override
			public Boolean check(SDMEntity entity) {
				return true;
			}
		});
	}
	
	@Override
	public boolean bindEntity(View view, SDMEntity entity) {
		if (view == null)
			return false;
			
		// The page indicator is made visible before attachPager passes it to the adapter.
		if (pagerAdapter == null) {
			pagerAdapter = new SDMMatchesPagerAdapter(this);
	        ViewPager pager = (ViewPager) view.findViewById(R.id.matches_time_pager);
			view.findViewById(R.id.page_indicator).setVisibility(View.VISIBLE);
	        pagerAdapter.attachPager(pager, view.findViewById(R.id.page_indicator));
	        stopStatusAnimation();
		}
		return true;
	}
	
	@Override
	public void onViewDetached(View view) {
		super.onViewDetached(view);
		pagerAdapter = null;
	}
}
