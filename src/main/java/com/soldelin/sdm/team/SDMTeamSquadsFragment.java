/*
 * Shows a team's squads as an expandable list with every group open. bindEntity acts only on a
 * ready and full entity and builds the adapter once per view; onViewDetached clears it. When a
 * full team with the held team's id is dispatched, that team is swapped in, the UI refreshes, and
 * a full-marked copy is loaded if no load has been attempted yet. updateEntity puts the current
 * team onto newly loaded squads, which arrive without one.
 */
package com.soldelin.sdm.team;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SDMSubscribe;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMTeamSquadsFragment extends SDMEntityFragment {

    private SDMTeamSquadsAdapter squadAdapter;

    @Override
    public boolean bindEntity(View root, SDMEntity entity) {
        // Later binds reuse the existing adapter instead of rebuilding the list, but they still
        // stop the status animation.
        if (root != null && entity.isReady() && entity.isFull()) {
            if (squadAdapter == null) {
                SDMTeamSquads squads = (SDMTeamSquads) entity;
                squadAdapter = new SDMTeamSquadsAdapter(getActivity(), squads);
                ExpandableListView expandableListView = (ExpandableListView) root.findViewById(R.id.info_expandable_list);
                expandableListView.setDivider(null);
                expandableListView.setAdapter(squadAdapter);
                expandableListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
                for (int i = 0; i < squadAdapter.getGroupCount(); ++i)
                    expandableListView.expandGroup(i);
                // The list is made visible before the fade starts.
                expandableListView.setVisibility(View.VISIBLE);
                new AnimationHelper().fadeAlpha(expandableListView, true, 200);
            }
            stopStatusAnimation();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.sdm_info_expandlist, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity.isReady() &&
                        entity.isFull();
            }
        });
    }

    @Override
    @SDMSubscribe(type = SDMTeam.class)
    public void onEntityDispatched(SDMEntity entity) {
        SDMEntity currentTeam = ((SDMTeamSquads) getEntity()).getTeam();
        // Dispatches for other team ids and for teams that are not full are ignored. The copy made
        // from the held squads carries only the team id.
        if (entity.getId() == currentTeam.getId() && entity.isFull()) {
            ((SDMTeamSquads) getEntity()).setTeam((SDMTeam) entity);
            updateUI();
            if (!isLoadingExperienced()) {
                SDMEntity copy = getEntity().copy();
                copy.setFull(true);
                loadEntity(copy);
            }
        }
    }

    @Override
    public void onViewDetached(View root) {
        super.onViewDetached(root);
        squadAdapter = null;
    }

    @Override
    public void updateEntity(SDMEntity updatedEntity) {
        SDMTeamSquads newSquads = (SDMTeamSquads) updatedEntity;
        SDMTeamSquads currentSquads = (SDMTeamSquads) getEntity();
        // The current team is carried over only when its id is above 0; otherwise the new squads
        // keep whatever team they arrived with.
        if (currentSquads.getTeam() != null && currentSquads.getTeam().getId() > 0)
            newSquads.setTeam(currentSquads.getTeam());
        super.updateEntity(newSquads);
    }
}
