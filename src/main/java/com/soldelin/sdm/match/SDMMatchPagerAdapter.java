/*
 * Builds the tab pages for one match screen. The constructor decides which pages the match
 * supports, gives each one a position and picks the page shown first. getItem and getPageTitle map
 * a position back to its page by comparing it with those stored indexes. attachPager hands the
 * pager to the base class with a callback that loads full data into some page types the first time
 * they are set up.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.SDMStandingFragment;
import com.soldelin.sdm.competition.model.SDMStanding;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.match.model.SDMMatchEventStats;
import com.soldelin.sdm.match.model.SDMMatchSquads;
import com.soldelin.sdm.match.model.SDMMatches;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.node.NodeList;
import com.soldelin.sdm.node.NodeListFragment;
import com.soldelin.sdm.predict.SDMPredictMatchFragment;
import com.soldelin.sdm.predict.model.SDMPredictMatch;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

import java.util.ArrayList;

public class SDMMatchPagerAdapter extends SDMEntityPagerAdapter {
	
	/**
	 * Stays at 2, with every index at -1, when the match is not full, because the constructor then
	 * returns before assigning them.
	 */
	private int pageCount = 2;
	
	// page indexes
	private int predictionPage = -1;
	/**
	 * An index of -1 marks a page the match lacks; pager positions are never negative, so such a
	 * page never matches in getItem or getPageTitle.
	 */
	private int eventsPage = -1;
	private int squadsPage = -1;
	private int infoPage = -1;
	private int newsPage = -1;
	private int defaultPage = -1;

	public SDMMatchPagerAdapter(SDMEntityFragment hostFragment, int activePageIndex) {
		super(hostFragment);

		SDMMatch match = (SDMMatch) hostFragment.getEntity();
		if (!match.isFull()) {
			Log.d(SDMMatchPagerAdapter.class.getSimpleName(), 
					"Match must be full to construct the adapter");
			return;
		}
		
		// The match counts as active when kick-off is earlier than now plus 172800, two days in
		// seconds; only an active match can get a news page.
		boolean active = match.getKickOff() < SdmUtils.currentTimestamp() + 172800L;

		boolean hasField = match.hasSquads();
		boolean hasEvents = match.hasEvents() || match.hasStats();
		boolean hasPrediction = match.hasPredictionInfo();
		boolean hasNews = active && match.hasFollowedTeam();

		// page 0 is the standing; the available pages follow in this order
		int lastPageIndex = 0;
		// Each present page takes the next index, so positions stay consecutive after the standing
		// at 0. Example: with squads and prediction only, squads is 1, info 2, prediction 3 and
		// pageCount 4.
		squadsPage = hasField ? ++lastPageIndex : -1;

		eventsPage = hasEvents ? ++lastPageIndex : -1;

		newsPage = hasNews ? ++lastPageIndex : -1;

		// The info page is always present, so there are at least two pages.
		infoPage = ++lastPageIndex;

		predictionPage = hasPrediction ? ++lastPageIndex : -1;

		pageCount = 1 + lastPageIndex;
		
		// Prediction is shown first only when the caller asked for page 0; otherwise events,
		// squads, prediction, news and info are tried in that order.
		if (activePageIndex == 0 && hasPrediction)
			defaultPage = predictionPage;
		else if (hasEvents)
			defaultPage = eventsPage;
		else if (hasField)
			defaultPage = squadsPage;
		else if (hasPrediction)
			defaultPage = predictionPage;
		else if (hasNews)
			defaultPage = newsPage;
		else
			defaultPage = infoPage;

		Log.d(SDMMatchPagerAdapter.class.getSimpleName(), 
				"news: " + newsPage + ", events: " + eventsPage +  
				",  field: " + squadsPage + ", predict: " + predictionPage +
				", info:" + infoPage + ", default: " + defaultPage);
	}
	
	public void attachPager(ViewPager view, View pagerIndicator) {
		super.setupTabs (
				new SDMFunction<SDMEntityFragment, Void>() {
					@Override
					public Void apply(SDMEntityFragment hostFragment) {
						// For standing, info, prediction and news pages that have not loaded yet,
						// a copy of the page's entity is marked full and loaded, leaving the
						// entity the page holds unchanged.
						if ((hostFragment instanceof SDMStandingFragment || 
								hostFragment instanceof SDMMatchInfoFragment || 
								hostFragment instanceof SDMPredictMatchFragment || 
								hostFragment instanceof NodeListFragment) && 
								!hostFragment.isLoadingExperienced()){
							SDMEntity entity = hostFragment.getEntity().copy();
							entity.setFull (true);
							hostFragment.loadEntity (entity);
						}
						return null;
					}
				}, 
				view, 
				pagerIndicator, 
				defaultPage);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		SDMMatch match = (SDMMatch) ((SDMEntityFragment) getHostFragment()).getEntity();
		// Only the standing, prediction, news and info pages pass this flag on; the events and
		// squads pages always pass false.
		boolean changeDefault = position == defaultPage;
		if (position == 0) {
			SDMStandingFragment fragment = new SDMStandingFragment();
			// The standing for the match's sid is shown with both teams of the match selected.
			SDMStanding standing = new SDMStanding(true, match.getSid());
			fragment.setEntity(standing, changeDefault, false);
			fragment.addSelectedTeam(match.getHomeTid());
			fragment.addSelectedTeam(match.getAwayTid());
			return fragment;
			
		} else if (position == eventsPage) {
			SDMMatchEventStatsFragment vf = new SDMMatchEventStatsFragment();
			vf.setEntity(new SDMMatchEventStats(match), false, false);
			return vf;

		} else if (position == squadsPage) {
			SDMMatchSquadsFragment vf = new SDMMatchSquadsFragment();
			vf.setEntity(new SDMMatchSquads(match), false, false);
			return vf;

		} else if (position == predictionPage) {
			SDMPredictMatchFragment vf = new SDMPredictMatchFragment();
			vf.setEntity(new SDMPredictMatch(match.getId()), changeDefault, false);
			return vf;
			
		} else if (position == newsPage) {
			NodeListFragment vf = new NodeListFragment();
			NodeList list = new NodeList();

			ArrayList<Integer> tags = new ArrayList<Integer>(2);
			ArrayList<String> types = new ArrayList<String>(2);
			
			// Tag ids of 0 or less are left out, so the list may filter on one tag or on none.
			int homeTagId = SDMShared.getTeam(match.getHomeTid()).getTagId();
			int awayTagId = SDMShared.getTeam(match.getAwayTid()).getTagId();
			if (homeTagId > 0)
				tags.add(homeTagId);
			if (awayTagId > 0)
				tags.add(awayTagId);
			
			types.add("news");
			types.add("video");
			
			list.setTypes(types);
			list.setTags(tags);
			
			// News and video items are limited to a window from 172800 before kick-off to 172800
			// after it.
			long lowerBound = match.getKickOff() - 172800L;
			long createdUntil = match.getKickOff() + 172800L;
			
			list.setLowerBound(lowerBound);
			list.setCreatedUntil(createdUntil);
			list.setImageStyle("medium");
			
			vf.setEntity(list, changeDefault, false);
			vf.setLargePreview(true);
			return vf;
			
		} else if (position == infoPage) {
			SDMMatchInfoFragment vf = new SDMMatchInfoFragment();
			vf.setEntity(new SDMMatches(match, 20), changeDefault, false);
			return vf;
		}
		// Reached only for a position that matches none of the stored indexes.
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles use the same index matching as getItem; an unmatched position gets an empty
		// title.
		if (position == 0)
			return getHostFragment().getActivity().getResources().getString(R.string.sdm_position_in_standing);
		else if (position == eventsPage)
			return getHostFragment().getActivity().getResources().getString(R.string.sdm_match_report);
		else if (position == squadsPage)
			return getHostFragment().getActivity().getResources().getString(R.string.sdm_squads);
		else if (position == predictionPage)
			return getHostFragment().getActivity().getResources().getString(R.string.sdm_prediction);
		else if (position == newsPage)
			return getHostFragment().getActivity().getResources().getString(R.string.sdm_video_news);
		else if (position == infoPage)
			return getHostFragment().getActivity().getResources().getString(R.string.sdm_pre_match);
		else
			return "";
	}
}
