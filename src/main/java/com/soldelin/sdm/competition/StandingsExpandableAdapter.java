/*
 * Shows each competition's standing table as the single child of its group. The child view belongs
 * to an SDMStandingFragment, created on first request for that competition and kept in a sparse
 * array keyed by competition id, so later binds return the same view.
 */
package com.soldelin.sdm.competition;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.competition.model.SDMStanding;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SerializableSparseArray;

public class StandingsExpandableAdapter extends ExpandableCompetitionAdapter {
	private SerializableSparseArray<SDMStandingFragment> fragments;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		SDMCompetition competition = (SDMCompetition) getGroup(groupPosition);
		// Null until getRealChildView has built the fragment for this competition.
		return fragments.get(competition.getId());
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Every group has exactly one child, its standing table.
		return 1;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SDMCompetition competition = (SDMCompetition) getGroup(groupPosition);
		SDMStandingFragment frg = fragments.get(competition.getId());

		if (frg == null) {
			frg = new SDMStandingFragment();
			frg.setEntity(new SDMStanding(false, competition.getId()), false, false);
			// The fragment is not added through a fragment manager. onCreateView is called
			// directly to build its view, and the host activity is set afterwards.
			frg.onCreateView(((Activity) context).getLayoutInflater(), parent,
					null);
			frg.setHostActivity((FragmentActivity) context);
			fragments.put(competition.getId(), frg);
		}
		// convertView is ignored: the cached fragment's view is returned on every bind of this
		// group.
		return (fragments.get(competition.getId())).getView();
	}

	public StandingsExpandableAdapter(Context context,
			SerializableSparseArray<SDMEntity> competitions,
			ExpandableListView expandableListView) {
		super(context, competitions, expandableListView);
		// Sized to the competition count, since there is at most one fragment per competition.
		fragments = new SerializableSparseArray<SDMStandingFragment>(
				competitions.size());
	}
}
