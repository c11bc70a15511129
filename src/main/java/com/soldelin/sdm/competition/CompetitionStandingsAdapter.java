/*
 * Binds a competition's standing table into a RecyclerView, one row per rank. When the rank list
 * is empty, setStanding appends a placeholder rank numbered -1, so the list shows a single "empty
 * table" row. onBindViewHolder reads each real rank's team from SDMShared and fills the name, logo
 * and stat columns. It also links the row to the team page and highlights teams whose ids are in
 * the selected set.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.model.SDMRank;
import com.soldelin.sdm.competition.model.SDMStanding;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.team.SDMTeamFragment;
import com.soldelin.sdm.util.view.SDMImageDetailed;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

import java.util.HashSet;
import java.util.List;

public class CompetitionStandingsAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private SDMStanding standing;
	/**
	 * Ids of teams whose rows get the selected background. It may be null, and then no row is
	 * highlighted.
	 */
	private HashSet<Integer> selectedTeamIds;
	private Context context;
	/**
	 * Passed to each team's fade-in flag just before its logo is displayed.
	 */
	private boolean highlightMode = true;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View statRow = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.sdm_competition_standing_row, parent, false);
		return new StandingViewHolder(statRow);
	}

	/**
	 * setStanding does its work here because this.standing is still null, so any given standing
	 * differs from it.
	 */
	public CompetitionStandingsAdapter(Context context, SDMStanding standing,
			HashSet<Integer> teams) {
		this.context = context;
		selectedTeamIds = teams;
		setStanding(standing);
	}

	/**
	 * No refresh is requested; only rows bound after this call use the new value.
	 */
	public void setHighlightMode(boolean value) {
		highlightMode = value;
	}

	public void setStanding(SDMStanding standing) {
		// Compared by identity: passing the same object again does nothing, even if its ranks
		// changed. The placeholder is added to the standing's own list, so the caller's object is
		// changed too.
		if (this.standing != standing) {
			this.standing = standing;

			/* check if standing is empty */
			List<SDMRank> ranks = standing.getRanks();
			// A null list gets no placeholder and yields zero rows; only an empty list becomes one
			// placeholder row.
			if (ranks != null && ranks.size() == 0) {
				SDMRank rank = new SDMRank();
				rank.setRank(-1);
				standing.getRanks().add(rank);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SDMRank rank = standing.getRanks().get(position);

		ViewHolder views = ((StandingViewHolder) holder).views;

		SDMImageDetailed teamProfile = (SDMImageDetailed) views.viewMap
				.get("teamProfile");

		// Rank -1 marks the placeholder from setStanding; any other rank is a real team row.
		if (rank.getRank() != -1) {
			SDMTeam team = SDMShared.getTeam(rank.getTid());

			teamProfile.setText(team.getDisplayName());
			teamProfile.setTextUp(rank.getRank() + "");

			/* update logo */
			team.setDoFadeIn(highlightMode);
			SDMImageDisplay.displayImage(team, teamProfile.getImageView(),
					false);

			/* update stats */
			((TextView) views.viewMap.get("game")).setText(rank.getGame() + "");
			((TextView) views.viewMap.get("win")).setText(rank.getWin() + "");
			((TextView) views.viewMap.get("draw")).setText(rank.getDraw() + "");
			((TextView) views.viewMap.get("lose")).setText(rank.getLose() + "");
			((TextView) views.viewMap.get("goalFor"))
					.setText(rank.getGoalFor() + "");
			((TextView) views.viewMap.get("goalAgainst")).setText(rank
					.getGoalAgainst() + "");
			((TextView) views.viewMap.get("point")).setText(rank.getPoint() + "");

			View layout = views.viewMap.get("standing");
			layout.setOnClickListener(SDMEntityFragment.createOpenListener(
					SDMTeamFragment.class, team));

			TextView groupName = (TextView) views.viewMap.get("groupName");
			// Only a group's leading row carries the group name. Other rows hide the label, so a
			// recycled view does not keep an old one.
			if (rank.isGroupLeader()) {
				groupName.setText(rank.getGroupName());
				groupName.setVisibility(View.VISIBLE);
			} else {
				groupName.setVisibility(View.GONE);
			}

			/* highlight rows of selected teams */
			if (selectedTeamIds != null
					&& selectedTeamIds.contains(team.getId()))
				layout.setBackgroundColor(context.getResources().getColor(
						R.color.sdm_selected_yellow));
			else
				layout.setBackgroundColor(Color.TRANSPARENT);
		} else {
			/* Update teamProfile */
			teamProfile.setTextUp("-");
			// The placeholder row reuses the same layout, with a dash for the rank, a shield image
			// and the empty-table text.
			teamProfile.getImageView().setImageResource(R.drawable.sdm_shield);
			teamProfile.setText(context.getResources().getString(
					R.string.sdm_table_empty));

			View teamLayout = views.viewMap.get("standing");
			// Cleared so a recycled row does not open the previous team, keep its highlight or
			// show its group name.
			teamLayout.setOnClickListener(null);
			teamLayout.setBackgroundColor(Color.TRANSPARENT);
			views.viewMap.get("groupName").setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// A standing whose ranks are null shows no rows. An empty list already holds the
		// placeholder, so it shows one.
		int itemsCount = 0;
		if (standing.getRanks() != null)
			itemsCount = standing.getRanks().size();
		return itemsCount;
	}

	/* View Holder */
	private class StandingViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder views;

		/**
		 * Looks up each child view once per holder and stores it under the key onBindViewHolder
		 * uses to read it back.
		 */
		public StandingViewHolder(View v) {
			super(v);
			views = new ViewHolder();
			views.viewMap.put("groupName", v.findViewById(R.id.group_name));
			views.viewMap.put("standing", v.findViewById(R.id.standing));
			views.viewMap.put("rank", v.findViewById(R.id.rank));
			views.viewMap.put("teamProfile", v.findViewById(R.id.team_profile));
			views.viewMap.put("game", v.findViewById(R.id.game));
			views.viewMap.put("win", v.findViewById(R.id.win));
			views.viewMap.put("draw", v.findViewById(R.id.draw));
			views.viewMap.put("lose", v.findViewById(R.id.lose));
			views.viewMap.put("goalFor", v.findViewById(R.id.goal_for));
			views.viewMap.put("goalAgainst", v.findViewById(R.id.goal_against));
			views.viewMap.put("point", v.findViewById(R.id.point));
		}
	}
}
