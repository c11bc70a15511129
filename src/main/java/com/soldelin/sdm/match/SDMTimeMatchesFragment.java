/*
 * Shows matches grouped by competition and keeps them current: each finished load schedules a
 * partial reload ten seconds later, and updateEntity merges a partial result into the full data
 * already held instead of replacing it. The adapter and list are created on the first successful
 * bind, registered with the shared dispatcher, and dropped in onViewDetached so the next bind
 * builds them again. onStop cancels the pending reload and records the scroll position, which
 * onSaveInstanceState also stores along with the owner team id for onCreate to restore.
 * setAutoScrollAndOwner should be called before the first bind, because autoScroll is only read
 * when the adapter is created.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melnykov.fab.FloatingActionButton;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.match.model.SDMMatches;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMTimeMatchesFragment extends SDMEntityFragment {
    private SDMTimeMatchesAdapter matchesAdapter = null;
    private ExpandableListView matchesListView = null;
    private int ownerTeamId = 0;
    private boolean autoScroll = false;
    /**
     * -1 means no saved position; binding applies it only when it is above 0 and then sets it to 0
     * so it is used once.
     */
    private int listFirstVisiblePosition = -1;
    private Handler refreshHandler;

    private void enableUpdateButton(FloatingActionButton updateButton) {
        updateButton.setClickable(true);
        updateButton.show(true);
    }
    @Override
    public void updateEntity(SDMEntity entity) {
        SDMMatches matches = (SDMMatches) entity;
        SDMMatches currentMatches = (SDMMatches) getEntity();

        // A partial result merges only into a full entity; in every other case, including a full
        // result, the base class replaces the entity.
        if(!matches.isFull() && currentMatches.isFull()) {
            currentMatches.mergeFrom(matches);
        } else
            super.updateEntity(matches);
    }

    @Override
    public void onEntityLoaded() {
        if(refreshHandler == null)
            refreshHandler = new Handler();

        // Each run starts another load, so reloads repeat every 10 seconds while loads keep
        // finishing; the copy is marked not full so its result goes through the merge path in
        // updateEntity.
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getEntity() != null) {
                    SDMEntity refreshedEntity = getEntity().copy();
                    refreshedEntity.setFull(false);
                    SDMTimeMatchesFragment.this.loadEntity(refreshedEntity);
                }
            }
        }, 10000);
    }

    @Override
    public void onLoadingFinished() {
        super.onLoadingFinished();
        View view = getView();
        Context context = getContext();
        // A manual update hides the button; it comes back once loading ends, provided the view and
        // context still exist.
        if (view != null && context != null) {
            FloatingActionButton updateButton = (FloatingActionButton) view.findViewById(R.id.update_fab);
            enableUpdateButton(updateButton);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            listFirstVisiblePosition = savedInstanceState.getInt("listFirstVisiblePosition", -1);
            ownerTeamId = savedInstanceState.getInt("ownerTeamId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.sdm_matches_time, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity.isReady();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a first load has completed and while none is running, so resuming
        // during the initial load does not start a second one.
        if (!isMiddleOfLoading() && isLoadingExperienced()) {
            Log.d(SDMTimeMatchesFragment.class.getSimpleName(), "onResume: Reload live matches");
            SDMMatches liveMatches = (SDMMatches) getEntity().copy();
            liveMatches.setFull(false);
            loadEntity(liveMatches);
        } else {
            Log.d(SDMTimeMatchesFragment.class.getSimpleName(), "onResume: Do nothing (notLoading:" + !isMiddleOfLoading() + ",loadedOnce:" + isLoadingExperienced() + ") ");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (matchesListView != null)
            outState.putInt("listFirstVisiblePosition", matchesListView.getFirstVisiblePosition());
        else
            outState.putInt("listFirstVisiblePosition", listFirstVisiblePosition);

        outState.putInt("ownerTeamId", ownerTeamId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending refresh so no reload runs while the fragment is stopped.
        if(refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
        if (matchesListView != null)
            listFirstVisiblePosition = matchesListView.getFirstVisiblePosition();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-sorts and redraws each time the page becomes visible, if the adapter exists.
        if (isVisibleToUser && matchesAdapter != null)
            matchesAdapter.sortAndRefresh();
    }

    public void setAutoScrollAndOwner(boolean autoScroll, int ownerTeamId) {
        this.autoScroll = autoScroll;
        this.ownerTeamId = ownerTeamId;
    }

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        // Returns false while the view is missing or the entity is not ready, leaving nothing
        // bound.
        if (view != null && entity.isReady()) {
            SDMMatches matches = (SDMMatches) entity;

            SerializableSparseArray<SDMEntity> matchGroups = matches.getCompetitions();
            Log.d("SDMTimeMatchesFragment", "Competitions: " + matchGroups.size());

            // Setup that runs once per adapter lifetime; later binds only swap in the new
            // competitions.
            if (matchesAdapter == null) {
                matchesListView = (ExpandableListView) view.findViewById(R.id.compmatch_list);
                matchesAdapter = new SDMTimeMatchesAdapter(matchGroups, matchesListView, autoScroll, this);
                if (listFirstVisiblePosition > 0) {
                    matchesListView.setSelection(listFirstVisiblePosition);
                    listFirstVisiblePosition = 0;
                }

                // Round titles are used only when the matches belong to a single competition.
                matchesAdapter.setOwnerTeamAndRound(ownerTeamId, matches.getParent() instanceof SDMCompetition);
                SDMShared.getDispatcher().register(matchesAdapter);
                matchesListView.setDivider(null);
                matchesListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);


                int groupCount = matchesAdapter.getGroupCount();
                // Without a parent entity only the first two groups are expanded, so five
                // competitions show two of them open.
                if (((SDMMatches) getEntity()).getParent() == null) {
                    groupCount = Math.min(groupCount, 2);
                }
                for (int i = 0; i < groupCount; ++i) {
                    matchesListView.expandGroup(i);
                }

                final FloatingActionButton updateButton = (FloatingActionButton) view.findViewById(R.id.update_fab);
                if(matches.getParent() == null) {
                    updateButton.setVisibility(View.VISIBLE);
                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hidden and unclickable until onLoadingFinished shows it again, which
                            // blocks repeated taps during a load.
                            disableUpdateButton(updateButton);
                            Log.d("SDMTimeMatchesFragment", "Manual Update");
                            SDMTimeMatchesFragment.this.loadEntity(getEntity());
                        }
                    });
                }
            } else {
                matchesAdapter.setOwnerTeamAndRound(ownerTeamId, matches.getParent() instanceof SDMCompetition);
                matchesAdapter.setCompetitions(matchGroups);
                if (listFirstVisiblePosition > 0) {
                    matchesListView.setSelection(listFirstVisiblePosition);
                    listFirstVisiblePosition = 0;
                }
                // Returns before the status animation is stopped and the card is revealed, which
                // only the first bind needs to do.
                return true;
            }
            stopStatusAnimation();
            view.findViewById(R.id.compmatch_layout_card).setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        // Unregistered before the reference is dropped so the dispatcher stops calling this
        // adapter.
        SDMShared.getDispatcher().unregister(matchesAdapter);
        matchesAdapter = null;
        matchesListView = null;
    }

    private void disableUpdateButton(FloatingActionButton updateButton) {
        updateButton.setClickable(false);
        updateButton.hide(true);
    }
}
