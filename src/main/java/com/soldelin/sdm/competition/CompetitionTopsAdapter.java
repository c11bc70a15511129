/*
 * Fills a RecyclerView with one competition ranking chosen by tab: scorers, assist makers or
 * disciplinary records, all read from one SDMCompetitionTops object. updateTops picks the list for
 * the tab and, if it is empty, adds a placeholder entry ranked -1 so one "no table" row appears.
 * Each bind first shows only the stat columns of the current tab. It then fills the player's
 * picture, rank, name, team logo and stats, or blanks the row for the placeholder.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.model.SDMCompetitionTop;
import com.soldelin.sdm.competition.model.SDMCompetitionTops;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.player.SDMPlayerFragment;
import com.soldelin.sdm.util.view.SDMImageDetailed;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class CompetitionTopsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private SDMCompetitionTops tops;
	/**
	 * Selects the list the same way getTopsList does: 0 for scorers, 1 for assists, any other
	 * value for disciplinaries.
	 */
	private int tabIndex;
	/**
	 * With value 3 the team logo is the player's national team; any other value shows the club.
	 */
	private int columnMode;

	/**
	 * tabIndex is stored before updateTops, so the call proceeds only because this.tops is still
	 * null and differs from the given tops.
	 */
	public CompetitionTopsAdapter(int tabIndex, SDMCompetitionTops tops,
			int columnMode) {
		this.tabIndex = tabIndex;
		this.columnMode = columnMode;
		updateTops(tops, tabIndex);
	}

	public void updateTops(SDMCompetitionTops tops, int tabIndex) {
		// Skips the work when neither the object nor the tab changed. The placeholder goes into
		// the list held by tops, so switching back to a tab whose list is already padded adds no
		// second one.
		if (this.tops != tops || this.tabIndex != tabIndex) {
			this.tops = tops;
			this.tabIndex = tabIndex;

			List<SDMCompetitionTop> topList = getTopsList(tabIndex);
			if (topList.size() == 0) {
				SDMCompetitionTop top = new SDMCompetitionTop();
				top.setRank(-1);
				topList.add(top);
			}
			Log.d(CompetitionTopsAdapter.class.getSimpleName(),
					"notifyDataSetChanged");
			notifyDataSetChanged();
		}
	}

	public void showAssistViews(HashMap<String, View> views) {
		// Each show method hides all six stat columns first, so only the current tab's columns
		// stay visible on a recycled row.
		hideStatViews(views);
		views.get("assist").setVisibility(View.VISIBLE);
	}

	public void showCardViews(HashMap<String, View> views) {
		hideStatViews(views);
		views.get("yellow").setVisibility(View.VISIBLE);
		views.get("red").setVisibility(View.VISIBLE);
	}

	public void showGoalViews(HashMap<String, View> views) {
		hideStatViews(views);
		views.get("firstGoal").setVisibility(View.VISIBLE);
		views.get("penalty").setVisibility(View.VISIBLE);
		views.get("goal").setVisibility(View.VISIBLE);
	}

	/* View Holder */
	private class TopViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder views;

		public TopViewHolder(View v) {
			super(v);
			views = new ViewHolder();
			views.viewMap.put("top", v.findViewById(R.id.top));
			views.viewMap.put("playerProfile", v.findViewById(R.id.player_profile));
			views.viewMap.put("teamImage", v.findViewById(R.id.team_image));
			views.viewMap.put("goal", v.findViewById(R.id.goal));
			views.viewMap.put("assist", v.findViewById(R.id.assist));
			views.viewMap.put("penalty", v.findViewById(R.id.penalty));
			views.viewMap.put("firstGoal", v.findViewById(R.id.first_goal));
			views.viewMap.put("red", v.findViewById(R.id.red));
			views.viewMap.put("yellow", v.findViewById(R.id.yellow));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View statRow = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.sdm_competition_tops_row, parent, false);
		return new TopViewHolder(statRow);
	}

	/**
	 * Tab 0 shows scorers, tab 1 assists, any other tab disciplinaries.
	 */
	private List<SDMCompetitionTop> getTopsList(int tabIndex) {
		List<SDMCompetitionTop> list;
		switch (tabIndex) {
		case 0:
			list = tops.getTopScorers();
			break;
		case 1:
			list = tops.getTopAssists();
			break;
		default:
			list = tops.getTopDisciplinaries();
			break;
		}
		return list;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Column visibility is reset on every bind because holders are reused after the tab
		// changes.
		final ViewHolder views = ((TopViewHolder) holder).views;

		switch (tabIndex) {
		case 0:
			showGoalViews(views.viewMap);
			break;
		case 1:
			showAssistViews(views.viewMap);
			break;
		default:
			showCardViews(views.viewMap);
			break;
		}

		// This is the same list getItemCount counts, so position indexes it directly.
		SDMCompetitionTop top = getTopsList(tabIndex).get(position);
		SparseArray<?> players = tops.getPlayers();

		SDMImageDetailed playerProfile = (SDMImageDetailed) views.viewMap
				.get("playerProfile");

		if (top.getRank() != -1) {
			// The player is looked up by the entry's pid in the players array held by tops. The
			// rank and stats come from the entry itself.
			SDMPlayer player = (SDMPlayer) players.get(top.getPid());

			/* update image */
			SDMImageDisplay.displayImage(player, playerProfile.getImageView(), false);

			playerProfile.setTextUp(top.getRank() + "");
			playerProfile.setText(player.getTruncatedName(1000));

			/* Update team Image */
			ImageView teamImage = (ImageView) views.viewMap.get("teamImage");
			if (columnMode == 3) {
				SDMImageDisplay.displayImage(
						SDMShared.getTeam(player.getNationalTeamId()), teamImage,
						false);
			} else {
				SDMImageDisplay.displayImage(
						SDMShared.getTeam(player.getClubTeamId()), teamImage, false);
			}

			/* Goals */
			int goal = top.getGoal();
			TextView goalText = (TextView) views.viewMap.get("goal");
			// A stat of -1 is shown as a dash: 7 goals show "7", and -1 shows "-". The same rule
			// applies to every column below, whether it is visible or not.
			goalText.setText((goal == -1) ? "-" : goal + "");

			/* Assist */
			int assist = top.getAssist();
			TextView assistText = (TextView) views.viewMap.get("assist");
			assistText.setText((assist == -1) ? "-" : assist + "");

			/* Penalty Goal */
			int penalty = top.getPenalty();
			TextView penaltyText = (TextView) views.viewMap.get("penalty");
			penaltyText.setText((penalty == -1) ? "-" : penalty + "");

			/* First Goal */
			int firstGoal = top.getFirstGoal();
			TextView firstGoalText = (TextView) views.viewMap.get("firstGoal");
			firstGoalText.setText((firstGoal == -1) ? "-" : firstGoal + "");

			/* Red Card */
			int red = top.getRed();
			TextView redCard = (TextView) views.viewMap.get("red");
			redCard.setText((red == -1) ? "-" : red + "");

			/* Yellow */
			int yellow = top.getYellow();
			TextView yellowCard = (TextView) views.viewMap.get("yellow");
			yellowCard.setText((yellow == -1) ? "-" : yellow + "");

			/* Add Listener */
			View teamLayout = views.viewMap.get("top");
			teamLayout
					.setOnClickListener(SDMEntityFragment.createOpenListener(
							SDMPlayerFragment.class, player));

		} else {
			// Hides the columns the tab switch above just showed, since the placeholder has no
			// stats.
			hideStatViews(views.viewMap);
			/* Update playerProfile */
			playerProfile.setTextUp("-");
			playerProfile.getImageView().setImageResource(
					R.drawable.sdm_no_player);
			playerProfile.setText(SDMShared.getContext().getResources()
					.getString(R.string.sdm_no_table));

			/* Update team Image */
			((ImageView) views.viewMap.get("teamImage"))
					.setImageResource(R.drawable.sdm_shield);

			View teamLayout = views.viewMap.get("top");
			// Cleared so a recycled row does not keep opening the previous player.
			teamLayout.setOnClickListener(null);
		}
	}

	public void hideStatViews(HashMap<String, View> views) {
		views.get("yellow").setVisibility(View.GONE);
		views.get("red").setVisibility(View.GONE);
		views.get("firstGoal").setVisibility(View.GONE);
		views.get("penalty").setVisibility(View.GONE);
		views.get("assist").setVisibility(View.GONE);
		views.get("goal").setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {
		// Counts the current tab's list, which holds the placeholder when it had no entries at
		// updateTops.
		return getTopsList(tabIndex).size();
	}

}
