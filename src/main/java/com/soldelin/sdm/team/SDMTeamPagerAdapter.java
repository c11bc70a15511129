/*
 * Decides the tab set of a team screen and builds each tab's fragment. The constructor fixes the
 * tab indices from the host fragment's team: info at 0 and squad at 1, video and news only when
 * tagId is not -1, then matches last. getItem and getPageTitle match positions against those
 * indices. attachPager passes the tabs to the base class, opening on the last tab, together with a
 * callback that starts loading squad and node-list tabs that have not loaded yet.
 */
package com.soldelin.sdm.team;

import Com.valreto.soldelin.R;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.soldelin.sdm.info.SDMInfoFragment;
import com.soldelin.sdm.info.SDMInfoSource;
import com.soldelin.sdm.match.SDMTimeMatchesFragment;
import com.soldelin.sdm.match.model.SDMMatches;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.node.NodeList;
import com.soldelin.sdm.node.NodeListFragment;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

import java.util.ArrayList;

public class SDMTeamPagerAdapter extends SDMEntityPagerAdapter {

    /**
     * Stays 0 when the team is not full, so the pager then shows no pages.
     */
    private int pageCount;
    /**
     * An index of -1 marks a missing tab and never matches a position.
     */
    private int newsIndex = -1;
    private int videoIndex = -1;
    private int matchesIndex = -1;
    private int lastTabIndex = -1;

    public SDMTeamPagerAdapter(SDMEntityFragment entityFragment) {
        super(entityFragment);
        SDMTeam team = (SDMTeam) ((SDMEntityFragment) getHostFragment()).getEntity();
        if (!team.isFull()) {
            Log.d(SDMTeamPagerAdapter.class.getSimpleName(), "team must be full");
            return;
        }
        // Indices are handed out in order from 2; e.g. a tagId of 7 gives video 2, news 3, matches
        // 4 and five pages, while a tagId of -1 gives matches 2 and three pages.
        int index = 2;
        boolean relatedItemsExist = team.getTagId() != -1;
        videoIndex = relatedItemsExist ? index++ : -1;
        newsIndex = relatedItemsExist ? index++ : -1;
        matchesIndex = lastTabIndex = index++;
        pageCount = index;
    }

    public void attachPager(ViewPager viewPager, View pageIndicator) {
        super.setupTabs(new SDMFunction<SDMEntityFragment, Void>() {
            @Override
            public Void apply(SDMEntityFragment fragment) {
                // Only node-list and squad tabs that have never loaded get a copy of their entity
                // marked full and loaded; other tabs are left alone.
                if ((fragment instanceof NodeListFragment || fragment instanceof SDMTeamSquadsFragment) &&
                        !fragment.isLoadingExperienced()) {
                    SDMEntity entity = fragment.getEntity().copy();
                    entity.setFull(true);
                    fragment.loadEntity(entity);
                }
                return null;
            }
        }, viewPager, pageIndicator, lastTabIndex);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {
        // Each call builds a new fragment; positions that match no known index return null.
        SDMTeam team = (SDMTeam) ((SDMEntityFragment) getHostFragment()).getEntity();
        if (i == 0) {
            SDMInfoFragment infoFragment = new SDMInfoFragment();
            infoFragment.setEntity(new SDMInfoSource(team), false, false);
            infoFragment.setScrollable(true);
            return infoFragment;
        } else if (i == 1) {
            SDMTeamSquadsFragment squadsFragment = new SDMTeamSquadsFragment();
            squadsFragment.setEntity(new SDMTeamSquads(team), false, false);
            return squadsFragment;
        } else if (i == videoIndex || i == newsIndex) {
            ArrayList<Integer> ids = new ArrayList<>(1);
            ArrayList<String> types = new ArrayList<>(1);
            ids.add(team.getTagId());
            types.add(i == videoIndex ? "video" : "news");
            NodeListFragment nodeListFragment = new NodeListFragment();
            nodeListFragment.setLargePreview(false);
            nodeListFragment.setEntity(new NodeList(ids, types), i == lastTabIndex, false);
            return nodeListFragment;
        } else if (i == matchesIndex) {
            // start: a year-aligned timestamp derived from the current time; end: open (-1)
            long[] range = new long[2];
            // Adds 99 × 86400 to the current timestamp, floors the quotient by 31536000, casts it
            // to int, multiplies it back and subtracts 18403200. For example, a sum of 100000000
            // gives 3, then 94608000, then 76204800.
            range[0] = 31536000 * (int) (Math.floor((SdmUtils.currentTimestamp() + (99.0 * 86400))
                    / 31536000)) - 18403200;
            range[1] = -1;
            SDMTimeMatchesFragment matchesFragment = new SDMTimeMatchesFragment();
            matchesFragment.setEntity(new SDMMatches(team, range), true, false);
            matchesFragment.setAutoScrollAndOwner(true, team.getId());
            return matchesFragment;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Uses the same index checks as getItem; positions that match none get an empty title.
        if (i == 0)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_information);
        else if (i == 1)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_squad);
        else if (i == videoIndex)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_video);
        else if (i == newsIndex)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_news);
        else if (i == matchesIndex)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_latest_matches);
        return "";
    }
}
