/*
 * Shows a competition's standings table in a RecyclerView. Team ids passed to addSelectedTeam
 * collect in selectedTeams, which is saved in and restored from instance state and given to the
 * adapter when it is created. setHostActivity can supply an activity; otherwise the inherited host
 * activity is used. The view needs an entity that is both ready and full. The first bind creates
 * the adapter, and later binds turn highlight mode off and pass the new standing.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.competition.model.SDMStanding;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.util.HashSet;

public class SDMStandingFragment extends SDMEntityFragment {

    private CompetitionStandingsAdapter standingAdapter;
    private HashSet<Integer> selectedTeams = new HashSet<>();
    private FragmentActivity activity = null;

    /**
     * When set, this activity replaces the inherited host activity wherever getHostActivity is
     * called, including when the adapter is created.
     */
    public void setHostActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public FragmentActivity getHostActivity() {
        if (activity == null)
            return super.getHostActivity();
        else
            return activity;
    }

    /**
     * The set ignores duplicate ids.
     */
    public void addSelectedTeam(int teamId) {
        selectedTeams.add(teamId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The restored set replaces the current one, so teams added before onCreate with a
            // saved state are discarded.
            selectedTeams = (HashSet<Integer>) savedInstanceState.getSerializable("SelectedTeams");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SDMEntityCheck entityCheck = new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity.isReady() && entity.isFull();
            }
        };
        return inflateView(inflater, container, R.layout.sdm_competition_standing, entityCheck);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("SelectedTeams", selectedTeams);
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);

        standingAdapter = null;
    }

    @Override
    public boolean bindEntity(View rootView, SDMEntity entity) {
        // Both ready and full are required here, matching the check given to inflateView.
        if (rootView != null && entity.isReady() && entity.isFull()) {
            SDMStanding standing = (SDMStanding) entity;
            if (standingAdapter == null) {
                // The adapter receives the selectedTeams set object itself rather than a copy of
                // its contents.
                standingAdapter = new CompetitionStandingsAdapter(getHostActivity(), standing, selectedTeams);
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.standing_list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(standingAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                stopStatusAnimation();
            } else {
                // Highlight mode is turned off before the new standing is set on an existing
                // adapter.
                standingAdapter.setHighlightMode(false);
                standingAdapter.setStanding(standing);
            }

            return true;
        }
        return false;
    }

}
