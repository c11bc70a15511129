/*
 * Lists all competitions in an ExpandableListView once the competitions entity is full. bindEntity
 * builds the list adapter once per view, turns off group expansion and sends group clicks to the
 * adapter. It then stops the status animation and fades the list card in. Each time the tab
 * becomes visible to the user, an existing adapter is re-sorted and refreshed. onViewDetached
 * drops the adapter, so the next view builds a new one.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.soldelin.sdm.competition.model.SDMCompetitions;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMCompetitionsFragment extends SDMEntityFragment {

    private static final long serialVersionUID = 1044988441162835436L;

    private StandingsExpandableAdapter standingsAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.sdm_competitions, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                // Unlike the other checks here, this one also rejects a null entity, and it needs
                // full data rather than ready.
                return entity != null && entity.isFull();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before the first bind or after a detach the adapter is null, so becoming visible then
        // does nothing.
        if (isVisibleToUser) {
            if (standingsAdapter != null)
                standingsAdapter.sortAndRefresh();
        }
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        standingsAdapter = null;
    }

    @Override
    public boolean bindEntity(View rootView, SDMEntity entity) {
        if (rootView != null && entity.isFull()) {
            // The adapter is built from getEntity()'s competitions rather than the entity
            // argument, and only once per view; later binds just return true.
            if (standingsAdapter == null) {
                SerializableSparseArray competitions =
                        ((SDMCompetitions) getEntity()).getCompetitions();
                Log.d(SDMCompetitionsFragment.class.getSimpleName(),
                        "Competitions: " + competitions.size());
                final ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.comp_list);
                standingsAdapter = new StandingsExpandableAdapter(getActivity(),
                        competitions, listView);
                standingsAdapter.setExpandable(false);
                listView.setDivider(null);
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                                long id) {
                        // The adapter decides the result, and its return value tells the list
                        // whether the click was consumed.
                        return standingsAdapter.handleGroupClick(parent, v, groupPosition, id);
                    }
                });
                stopStatusAnimation();
                View listCardView = rootView.findViewById(R.id.comp_list_card);
                listCardView.setVisibility(View.VISIBLE);
                new AnimationHelper().fadeAlpha(listCardView, true, 200);
            }
            return true;
        }
        return false;
    }
}
