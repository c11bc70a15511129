/*
 * Lays out the tabs of a full competition and builds the fragment for each tab. The constructor
 * assigns a position to each page from the competition's tag id, statistics flag and standing
 * flag, and picks the tab to open first. getItem and getPageTitle map a position back to its page
 * by comparing it with those indices. Pages that are absent keep -1, so no position matches them.
 * attachPager hands the pager, the indicator, the initial tab and a callback to setupTabs; the
 * callback asks some child fragments to load their full data.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.competition.model.SDMCompetitionTops;
import com.soldelin.sdm.competition.model.SDMStanding;
import com.soldelin.sdm.match.SDMTimeMatchesFragment;
import com.soldelin.sdm.match.model.SDMMatches;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.node.NodeList;
import com.soldelin.sdm.node.NodeListFragment;
import com.soldelin.sdm.predict.SDMPredictPointsFragment;
import com.soldelin.sdm.predict.model.SDMPredictPoints;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

import java.util.ArrayList;

public class SDMCompetitionPagerAdapter extends SDMEntityPagerAdapter {

    /**
     * Number of tabs, set once in the constructor; it stays 0 when the competition is not full.
     */
    private int pageCount;
    private int predictionPage = 0;
    private int videoPage = -1;
    private int newsPage = -1;
    private int matchesPage = -1;
    private int topsPage = -1;
    private int standingPage = -1;
    /**
     * Initial tab; -1 only if the constructor returned early.
     */
    private int selectedPage = -1;

    public SDMCompetitionPagerAdapter(SDMEntityFragment hostFragment) {
        super(hostFragment);

        SDMCompetition competition = (SDMCompetition) hostFragment.getEntity();
        // A partial competition leaves every index at its default and pageCount at 0, so getCount
        // reports no pages.
        if (!competition.isFull()) {
            Log.d(SDMCompetitionPagerAdapter.class.getSimpleName(), "competition must be full");
            return;
        }

        int competitionTag = competition.getTagId();
        boolean hasStatistics = competition.hasStatistics();
        boolean hasStanding = competition.hasStandingData();

        // Page 0 is always the prediction page; the others follow in order and stay -1 when absent
        int index = 1;
        // A tag id of -1 means there is no tag, so the video and news pages are both left out.
        if (competitionTag != -1) {
            videoPage = index++;
            newsPage = index++;
        }

        matchesPage = index++;

        if (hasStatistics) {
            topsPage = index++;
        }

        if (hasStanding) {
            standingPage = index++;
        }
        // Example: with a tag, statistics and no standing, video is 1, news is 2, matches is 3 and
        // tops is 4, giving pageCount 5. With no tag, no statistics and no standing, only matches
        // is added at 1, giving pageCount 2.
        pageCount = index;

        // The initial tab is chosen in this order: standing, then news, then tops, then matches.
        // In the first example above this opens news at 2.
        if (hasStanding) {
            selectedPage = standingPage;
        } else {
            if (competitionTag != -1) {
                selectedPage = newsPage;
            } else {
                if (hasStatistics) {
                    selectedPage = topsPage;
                } else {
                    selectedPage = matchesPage;
                }
            }
        }
    }

    public void attachPager(ViewPager pager, View indicatorView) {
        setupTabs(new SDMFunction<SDMEntityFragment, Void>() {
            @Override
            public Void apply(SDMEntityFragment fragment) {
                // Only matches, prediction points, node list pages and tops pages whose entity id
                // is not -1 qualify; standing pages are never reloaded here. The reload also
                // happens only while the fragment has not yet experienced a load.
                if ((fragment instanceof SDMTimeMatchesFragment ||
                        fragment instanceof SDMPredictPointsFragment ||
                        fragment instanceof NodeListFragment ||
                        (fragment instanceof SDMCompetitionTopsFragment && fragment.getEntity().getId() != -1)) &&
                        !fragment.isLoadingExperienced()) {
                    // A copy() of the entity is flagged full and passed to loadEntity, which
                    // requests the complete data.
                    SDMEntity fullEntity = fragment.getEntity().copy();
                    fullEntity.setFull(true);
                    fragment.loadEntity(fullEntity);
                }
                return null;
            }
        }, pager, indicatorView, selectedPage);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        SDMEntityFragment hostFragment = (SDMEntityFragment) getHostFragment();
        SDMCompetition competition = (SDMCompetition) hostFragment.getEntity();

        // Every page except standing is told whether it is the initial tab; the standing page
        // always gets false.
        boolean isSelectedPage = (position == selectedPage);
        if (position == predictionPage) {
            SDMPredictPointsFragment fragment = new SDMPredictPointsFragment();
            fragment.setEntity(new SDMPredictPoints(SDMPredictPoints.TYPE_COMPETITION, competition.getId()),
                    isSelectedPage, false);
            return fragment;
        } else if (position == videoPage || position == newsPage) {
            // Video and news use the same single tag id and differ only in the title string placed
            // next to it.
            ArrayList<Integer> tagIds = new ArrayList<>(1);
            ArrayList<String> tagTitles = new ArrayList<>(1);
            tagIds.add(competition.getTagId());
            tagTitles.add(position == videoPage ? "video" : "news");

            NodeListFragment fragment = new NodeListFragment();
            fragment.setLargePreview(false);
            fragment.setEntity(new NodeList(tagIds, tagTitles),
                    isSelectedPage, false);
            return fragment;
        } else if (position == matchesPage) {
            SDMTimeMatchesFragment fragment = new SDMTimeMatchesFragment();
            fragment.setEntity(new SDMMatches(competition, 50),
                    isSelectedPage, false);
            // Matches use auto scroll and an owner of -1.
            fragment.setAutoScrollAndOwner(true, -1);
            return fragment;
        } else if (position == topsPage) {
            SDMCompetitionTopsFragment fragment = new SDMCompetitionTopsFragment();
            fragment.setEntity(new SDMCompetitionTops(competition.getSid()), isSelectedPage, false);
            fragment.setCompetitionCategory(competition.getCategory());
            return fragment;
        } else if (position == standingPage) {
            SDMStandingFragment fragment = new SDMStandingFragment();
            // Uses the standing already held by the competition when it has data; otherwise it
            // uses a new SDMStanding built from the competition's sid.
            SDMStanding standing = competition.hasStandingData() ? competition.getStanding() :
                    new SDMStanding(true, competition.getSid());
            fragment.setEntity(standing, false, false);
            return fragment;
        }
        // Only a position that matches no assigned index reaches this line.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the host fragment's activity resources; a position that matches no page
        // gets an empty title.
        if (position == predictionPage)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_prediction);
        else if (position == videoPage)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_video);
        else if (position == newsPage)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_news);
        else if (position == matchesPage)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_latest_matches);
        else if (position == topsPage)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_tops);
        else if (position == standingPage)
            return getHostFragment().getActivity().getResources().getString(R.string.sdm_standing);
        else return "";
    }
}
