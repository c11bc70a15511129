/*
 * Supplies six pages of matches, each for one time range: previous week, this week, yesterday,
 * today, tomorrow and next week, with today shown first. Ranges are in seconds and built from
 * dayStart and weekStart, which are recomputed from the clock on every getTimeRange call. Every
 * day and week range starts and ends 10800 seconds, three hours, after the day boundary. Only the
 * today page starts loading when it is created; the others load through the attachPager callback.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.model.SDMMatches;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SDMMatchesPagerAdapter extends SDMEntityPagerAdapter implements Serializable {

	/**
	 * Seconds at local midnight of the shifted date, and that value moved back by the weekday
	 * index in days; both stay -1 if the first parse fails.
	 */
	private long dayStart;
	private long weekStart;
	private final int defaultPage = 3;

	public SDMMatchesPagerAdapter(Fragment hostFragment) {
		super(hostFragment);
		dayStart = -1;
		weekStart = -1;
		updateDayWeekStart();
	}
	
	private void updateDayWeekStart() {
		try {
			SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd");
		    dateFormatLocal.setTimeZone(TimeZone.getDefault());
		    // the day is taken as starting three hours after midnight
		    dayStart = (int) (dateFormatLocal.parse(dateFormatLocal.format(
		    			new Date(new Date().getTime() - 10800000))).
		    			getTime() / 1000);
		   
		    int dayOfWeek = SdmUtils.weekdayIndex((int) dayStart);
		    // Example: a weekday index of 2 puts weekStart 172800 seconds, two days, before
		    // dayStart.
		    weekStart = dayStart - dayOfWeek * 86400;
			Log.d("NodeListsFragment", 
					"dayStart: " + dayStart + ", dayOfWeek: " + dayOfWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public void attachPager (ViewPager view, View pagerIndicator) {
		super.setupTabs(
				new SDMFunction<SDMEntityFragment, Void>() {
					@Override
					public Void apply(SDMEntityFragment hostFragment) {
						// A page that has not loaded yet loads the entity it was given; a null
						// fragment is skipped.
						if (hostFragment != null && !hostFragment.isLoadingExperienced())
							hostFragment.loadEntity(hostFragment.getEntity());
						return null;
					}
				}, 
				view, 
				pagerIndicator,
				defaultPage
				);
	}

	@Override
	public int getCount() {
		return 6;
	}

	@Override
	public Fragment getItem(int position) {
		SDMEntityFragment matchesFragment = new SDMTimeMatchesFragment();
		matchesFragment.setLoadAdvertise(SDMShared.isAdvertiseByDefault());
		
		if (position == 0) {
			SDMMatches entity = new SDMMatches(getTimeRange("preWeek"));
			entity.setFull(true);
			matchesFragment.setEntity(entity, false, false);
			
		} else if (position == 1) {
			SDMMatches entity = new SDMMatches(getTimeRange("thisWeek"));
			entity.setFull(true);
			matchesFragment.setEntity(entity, false, false);
			
		} else if (position == 2) {
			SDMMatches entity = new SDMMatches(getTimeRange("yesterday"));
			entity.setFull(true);
			matchesFragment.setEntity(entity, false, false);
			
		} else if (position == 3) {
			SDMMatches entity = new SDMMatches(getTimeRange("today"));
			entity.setFull(true);
			matchesFragment.setEntity(entity, false, false);
			// The today page, the default one, is the only page that starts loading on creation.
			matchesFragment.loadEntity(entity);
			
		} else if (position == 4) {
			SDMMatches entity = new SDMMatches(getTimeRange("tomorrow"));
			entity.setFull(true);
			matchesFragment.setEntity(entity, false, false);

		} else {
			SDMMatches entity = new SDMMatches(getTimeRange("nextWeek"));
			entity.setFull(true);
			matchesFragment.setEntity(entity, false, false);
		}
		return matchesFragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		Context context = getHostFragment().getActivity();
		if (position == 0)
			return SDMViewUtils.styledText(context.getResources().getString(R.string.sdm_pre_week), 2, context);
		else if (position == 1)
			return SDMViewUtils.styledText(context.getResources().getString(R.string.sdm_this_week), 2, context);
		else if (position == 2)
			return SDMViewUtils.styledText(context.getResources().getString(R.string.sdm_yesterday), 2, context);
		else if (position == 3)
			return SDMViewUtils.styledText(context.getResources().getString(R.string.sdm_today), 2, context);
		else if (position == 4)
			return SDMViewUtils.styledText(context.getResources().getString(R.string.sdm_tomorrow), 2, context);
		else
			return SDMViewUtils.styledText(context.getResources().getString(R.string.sdm_next_week), 2, context);
	}
	
	/**
	 * Returns {start, end} in seconds. Example: with dayStart 1000000, today runs from 1010800 to
	 * 1097200 and yesterday from 924400 to 1010800, so neighbouring ranges share a boundary. An
	 * unknown argument returns {0, 0}.
	 */
	private long[] getTimeRange(String arg) {
		long start = 0;
		long end = 0;
		// Recomputed on each call, so a page created after the day boundary gets the new day's
		// range.
		updateDayWeekStart();
		
		switch (arg) {
		case "preWeek":
			// Weeks are 604800 seconds long; the previous week ends where this week starts, and
			// next week starts where this week ends.
			start = weekStart - 604800 + 10800;
			end = weekStart + 10800;
			break;
		case "thisWeek":
			start = weekStart + 10800;
			end = weekStart + 604800 + 10800;
			break;
		case "nextWeek":
			start = weekStart + 604800 + 10800;
			end = weekStart + 1209600 + 10800;
			break;
		case "yesterday":
			start = dayStart - 86400 + 10800;
			end = dayStart + 10800;
			break;
		case "tomorrow":
			start = dayStart + 86400 + 10800;
			end = dayStart + 172800 + 10800;
			break;
		case "today":
			start = dayStart + 10800;
			end = dayStart + 86400 + 10800;
			break;
		}
		
		long[] range = new long[2];
		range[0] = start;
		range[1] = end;
		Log.d("NodeListsFragment", 
				arg + ": (" + range[0] + " " + range[1] + ")");
		return range;
	}
}
