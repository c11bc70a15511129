/*
 * Base adapter for an animated expandable list of competitions, with one group per entry of a
 * sparse array keyed by competition id. setCompetitions copies the keys into competitionID, and
 * sortAndRefresh reorders them by the shared priority, records where the live group sits and
 * redraws. toCompetitionIndex then maps each group position to that array, so the live group
 * appears first. Subclasses supply the child rows. adjustHeight sizes the list from cached
 * collapsed and expanded heights, and after its first run it is rerun on each expand or collapse.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.helper.HelperTips;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.view.AnimatedExpandableListView;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public abstract class ExpandableCompetitionAdapter extends
		AnimatedExpandableListView.AnimatedExpandableListAdapter {
	protected Context context;

	/**
	 * Competition ids, the keys of competitions, in the order set by the shared priority. Group
	 * positions reach it through toCompetitionIndex.
	 */
	int[] competitionID = null;
	private SerializableSparseArray<SDMEntity> competitions;
	/**
	 * Index in competitionID of the live group, or -1 when there is none.
	 */
	private int liveCompetitionIndex = -1;
	private ExpandableListView expandableListView;
	private boolean isExpandable = true;
	protected LayoutInflater inflater;
	/**
	 * Row 0 holds each group's collapsed height and row 1 its height with all children. It is null
	 * until measured and reset when the competitions change.
	 */
	private int[][] heightCache;
	/**
	 * Set after the first adjustHeight run, so that expand and collapse events resize the list
	 * again.
	 */
	private boolean manualHeightAdjust = false;

	public boolean isExpandable() {
		return isExpandable;
	}

	/**
	 * Order matters: the priority sort changes competitionID, then the live index is found in the
	 * sorted array, and only then is the list redrawn.
	 */
	public synchronized void sortAndRefresh() {
		SDMShared.getCompetitionPriority().prioritize(competitionID);
		updateLiveIndex(competitionID);
		notifyDataSetChanged();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sdm_competition_header,
					parent, false);
			holder = new ViewHolder();
			holder.viewMap.put("menu", convertView.findViewById(R.id.comp_menu));
			holder.viewMap.put("name", convertView.findViewById(R.id.comp_name));
			holder.viewMap.put("image", convertView.findViewById(R.id.comp_image));
			holder.viewMap.put("indicator",
					convertView.findViewById(R.id.indicator));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Group positions are mapped through toCompetitionIndex, so position 0 shows the live
		// group when there is one.
		SDMCompetition competition = (SDMCompetition) competitions
				.get(competitionID[toCompetitionIndex(groupPosition)]);

		TextView name = (TextView) holder.viewMap.get("name");
		ImageView image = (ImageView) holder.viewMap.get("image");
		ImageView menu = (ImageView) holder.viewMap.get("menu");
		ImageView indicator = (ImageView) holder.viewMap.get("indicator");

		/*set expand indicators*/
		if (isExpandable()) {
			if (isExpanded)
				indicator.setImageResource(R.drawable.sdm_expanded);
			else
				indicator.setImageResource(R.drawable.sdm_collapsed);
		} else {
			indicator.setVisibility(View.GONE);
		}

		/*******************************************************************
		 * For live matches there is no competition so:
		 * We configure the menu and image specifically here*/
		if (competition.getId() == 9999999) {
			name.setText(context.getResources().getString(R.string.sdm_live));
			image.setImageResource(R.drawable.sdm_hour);
			menu.setVisibility(View.GONE);
		} else {
			// A new click listener is built on each bind, carrying the competition and group
			// position this header now shows.
			menu.setVisibility(View.VISIBLE);

			// show competition priority tip
			HelperTips.showCompetitionPriorityTip(menu,
					(SDMMainActivity) context);

			/*set title and picture*/
			name.setText(competition.getStyledName());
			competition.setDoFadeIn(false);
			SDMImageDisplay.displayImage(competition, image, false);

			/*menu button click for competition*/
			menu.setOnClickListener(new CompetitionMenuClickListener(this,
					parent, menu, competition, groupPosition));
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return competitions
				.get(competitionID[toCompetitionIndex(groupPosition)]);
	}

	@Override
	public int getGroupCount() {
		return competitionID.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public ExpandableCompetitionAdapter(Context context,
			SerializableSparseArray<SDMEntity> competitions,
			ExpandableListView expandableListView) {
		// Order matters: setCompetitions runs before expandableListView is assigned, so its redraw
		// takes the null-list branch of notifyDataSetChanged. The list is wired to the adapter
		// only afterwards.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		setCompetitions(competitions);
		this.expandableListView = expandableListView;
		this.expandableListView.setAdapter(this);
		this.expandableListView.setDividerHeight(0);

		final ExpandableCompetitionAdapter adapter = this;

		// Group clicks go to handleGroupClick. Its true result stops the list's own expand
		// handling, so the animated expand and collapse are used instead.
		this.expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return adapter.handleGroupClick(parent, v,
								groupPosition, id);
					}
				});
	}

	public void setExpandable(boolean isExpandable) {
		this.isExpandable = isExpandable;
	}

	public synchronized void setCompetitions(
			SerializableSparseArray<SDMEntity> competitions) {
		this.competitions = competitions;
		competitionID = new int[competitions.size()];
		for (int i = 0; i < competitionID.length; i++) {
			competitionID[i] = competitions.keyAt(i);
		}
		// The groups change, so the next adjustHeight measures them again.
		heightCache = null;
		sortAndRefresh();
	}

	protected void updateLiveIndex(int[] competitionID) {
		// Reset first so that an array without the live id ends at -1; the first match wins.
		liveCompetitionIndex = -1;
		for (int i = 0; i < competitionID.length; i++) {
			if (competitionID[i] == 9999999) {
				liveCompetitionIndex = i;
				break;
			}
		}
	}

	/**
	 * Maps a group position to an index of competitionID; the live group is
	 * shown first.
	 */
	final int toCompetitionIndex(int groupPosition) {
		int competitionIndex;
		// With the live group at index 2, position 0 maps to 2, positions 1 and 2 map to 0 and 1,
		// and position 3 stays 3. With no live group (-1), every position is greater and maps to
		// itself.
		if (groupPosition > liveCompetitionIndex) {
			competitionIndex = groupPosition;
		} else if (groupPosition == 0) {
			competitionIndex = liveCompetitionIndex;
		} else {
			competitionIndex = groupPosition - 1;
		}
		return competitionIndex;
	}

	/**
	 * Expands or collapses the clicked group, or opens the competition page
	 * when groups are not expandable.
	 */
	public boolean handleGroupClick(ExpandableListView parent, View view,
			int groupPosition, long id) {

		if (isExpandable()) {
			ImageView indicator = (ImageView) view.findViewById(R.id.indicator);
			AnimatedExpandableListView listView = (AnimatedExpandableListView) parent;
			if (listView.isGroupExpanded(groupPosition)) {
				listView.collapseGroupWithAnimation(groupPosition);
				indicator.setImageResource(R.drawable.sdm_collapsed);
			} else {
				listView.expandGroupWithAnimation(groupPosition);
				indicator.setImageResource(R.drawable.sdm_expanded);
			}
		} else {
			SDMCompetition competition = (SDMCompetition) competitions
					.get(competitionID[toCompetitionIndex(groupPosition)]);
			new SDMCompetitionFragment().show(competition);
		}
		Log.d(getClass().getSimpleName(), "Group " + groupPosition + " clicked!");

		return true;
	}

	/**
	 * Sets the list height to fit its rows; cached row heights are reused
	 * when adjust is true.
	 */
	public void adjustHeight(final boolean adjust) {
		final ExpandableCompetitionAdapter adapter = this;
		// Posted to the list's message queue, so the measuring runs later on the UI thread rather
		// than during this call.
		expandableListView.post(new Runnable() {

			@Override
			public void run() {
				// A false adjust forces fresh measurement. True reuses the cache unless nothing
				// has been measured yet.
				if ((adjust == false) || (heightCache == null)) {

					Log.d(ExpandableCompetitionAdapter.class.getSimpleName(),
							"Height adjusted calculate... to");
					/** init */
					if (heightCache == null) {
						heightCache = new int[2][getGroupCount()];
					}

					for (int i = 0; i < adapter.getGroupCount(); i++) {

						View groupView = adapter.getGroupView(i, false, null,
								expandableListView);
						groupView.measure(View.MeasureSpec.UNSPECIFIED,
								View.MeasureSpec.UNSPECIFIED);
						int groupHeight = groupView.getMeasuredHeight();

						heightCache[0][i] = groupHeight;

						int childrenHeight = 0;
						for (int j = 0; j < adapter.getChildrenCount(i); j++) {
							View childView = adapter.getChildView(i, j, false,
									null, expandableListView);
							childView.measure(View.MeasureSpec.UNSPECIFIED,
									View.MeasureSpec.UNSPECIFIED);
							childrenHeight += childView.getMeasuredHeight();
						}

						heightCache[1][i] = groupHeight + childrenHeight;
					}

				}

				int expandedHeight = 0;
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					// Example: groups of heights 50 and 60, with the second expanded and its
					// children totalling 200, give 50 + 260 = 310, plus the list's top and bottom
					// padding.
					int status = (expandableListView.isGroupExpanded(i)) ? 1
							: 0;
					expandedHeight += heightCache[status][i];
				}
				int totalHeight = expandedHeight
						+ (expandableListView.getPaddingTop() + expandableListView
								.getPaddingBottom());
				expandableListView.getLayoutParams().height = totalHeight;
				expandableListView.requestLayout();

				manualHeightAdjust = true;
			}
		});
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		// Reuses the cached heights and only changes which cache row this group reads.
		if (manualHeightAdjust)
			this.adjustHeight(true);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		if (manualHeightAdjust)
			this.adjustHeight(true);
	}

	@Override
	public void notifyDataSetChanged() {
		// During construction the list is not yet assigned, so only the base notification runs.
		if (expandableListView == null) {
			super.notifyDataSetChanged();
			return;
		}

		int firstVisiblePosition = expandableListView
				.getFirstVisiblePosition();
		super.notifyDataSetChanged();

		// The first visible position, read before the redraw, is restored so the list does not
		// jump to the top. At 0 there is nothing to restore.
		if (firstVisiblePosition > 0) {
			expandableListView.setSelection(firstVisiblePosition);
		}
	}
}
