/*
 * Shows the pre-match page for one match: a block of match info, a list of earlier meetings
 * grouped by competition, and a head-to-head tally of wins and draws. The view is inflated only
 * once the entity is ready and full. bindEntity then fills the whole view on its first call and on
 * later calls only refreshes the list's team marking. The two adapter fields record what has been
 * bound for the current view and are cleared when the view detaches, so a new view is filled again
 * from the start.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.info.InfoAdapter;
import com.soldelin.sdm.info.SDMInfoSource;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.match.model.SDMMatches;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.view.SDMTextSubtitle;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMMatchInfoFragment extends SDMEntityFragment {
	
	private InfoAdapter infoAdapter;
	private SDMTimeMatchesAdapter matchesAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.sdm_match_info, new SDMEntityCheck() {
			@Override
			public Boolean check(SDMEntity entity) {
				return entity.isReady() && entity.isFull();
			}
		});
	}

	@Override
	public boolean bindEntity(View view, SDMEntity entity) {
		if (view == null || !entity.isFull())
			return false;
		
		SDMMatches matchesEntity = (SDMMatches) entity;
		SDMMatch selectedMatch = SDMShared.getMatch(matchesEntity.getParent().getId());
		// A built list means the whole page was filled by an earlier call, so only the home team
		// marking of the list is refreshed.
		if (matchesAdapter != null) {
			matchesAdapter.setOwnerTeamAndRound(selectedMatch.getHomeTid(), false);
			return true;
		} 
		
		// The info block exists but no list was built because there were no earlier matches, so
		// nothing else needs redoing.
		if (infoAdapter != null)
			return true;

		LinearLayout infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
		infoAdapter = InfoAdapter.populateLayout(
				new SDMInfoSource(selectedMatch), infoAdapter, infoLayout,
				getHostActivity());
		infoLayout.setVisibility(View.VISIBLE);

		ExpandableListView matchesList = (ExpandableListView) view.findViewById(R.id.compmatch_list);
		if (matchesEntity.countAllMatches() > 0) {
			matchesAdapter = new SDMTimeMatchesAdapter(matchesEntity.getCompetitions(), matchesList, false, this);
			matchesAdapter.setOwnerTeamAndRound(selectedMatch.getHomeTid(), false);
			// Groups are expanded before expansion is switched off, so every group stays open and
			// the user cannot collapse it.
			for (int i = 0; i < matchesAdapter.getGroupCount(); i++)
				matchesList.expandGroup(i);
			
			matchesAdapter.setExpandable(false);
			((CardView) matchesList.getParent()).setVisibility(View.VISIBLE);
		} 
		
		View head2head = view.findViewById(R.id.head2head_stats);
		SparseIntArray matchCounts = matchesEntity.getMatchCounts();
		// SparseIntArray.get returns 0 for a team id with no entry, so a team without wins counts
		// as 0. Draws are whatever remains: 10 matches with 4 home and 3 away wins give 3 draws.
		int homeWins = matchCounts.get(selectedMatch.getHomeTid());
		int awayWins = matchCounts.get(selectedMatch.getAwayTid());
		int draw = matchesEntity.countAllMatches() - homeWins - awayWins;

		SDMTextSubtitle wins = (SDMTextSubtitle) head2head.findViewById(R.id.win_home);
		wins.setText(homeWins + "");
		wins.setSubtitle(getContext().getString(R.string.sdm_win));
		
		wins = (SDMTextSubtitle) head2head.findViewById(R.id.win_away);
		wins.setText(awayWins + "");
		wins.setSubtitle(getContext().getString(R.string.sdm_win));

		SDMTextSubtitle drawTV = (SDMTextSubtitle) head2head.findViewById(R.id.draw);
		drawTV.setText(draw + "");
		drawTV.setSubtitle(getContext().getString(R.string.sdm_draw));
		head2head.setVisibility(View.VISIBLE);
		
		stopStatusAnimation();
		return true;
	}
	
	@Override
	public void showLoadingError(int state) {
		// On a loading error the entity is marked ready and full so the inflate check passes and
		// the page binds with whatever data it holds instead of waiting.
		if (getEntity() != null) {
			getEntity().setReady(true);
			getEntity().setFull(true);
			updateUI();
		}
	}
	
	@Override
	public void onViewDetached(View view) {
		super.onViewDetached(view);
		
		infoAdapter = null;
		matchesAdapter = null;
	}
}
