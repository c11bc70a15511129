/*
 * Acts on the chosen entry of a competition's overflow menu: it opens the competition page, or
 * moves the competition one step up or down in the shared priority order and redraws the list.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.view.MenuItem;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.view.OverflowMenu;

class CompetitionMenuItemListener implements
		OverflowMenu.OnMenuItemClickListener {

	final CompetitionMenuClickListener clickListener;

	CompetitionMenuItemListener(CompetitionMenuClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.comp_page) {
			new SDMCompetitionFragment().show(clickListener.competition);
		} else if (item.getItemId() == R.id.comp_upper) {
			// The group position is mapped to an index in competitionID because the live group may
			// be shown first. updateLiveIndex then rescans the array, so later mappings match the
			// new order before the list is redrawn.
			SDMShared.getCompetitionPriority().goUp(clickListener.adapter.competitionID,
					clickListener.adapter.toCompetitionIndex(clickListener.groupPosition));
			clickListener.adapter.updateLiveIndex(clickListener.adapter.competitionID);
			clickListener.adapter.notifyDataSetChanged();
		} else if (item.getItemId() == R.id.comp_lower) {
			SDMShared.getCompetitionPriority().goDown(clickListener.adapter.competitionID,
					clickListener.adapter.toCompetitionIndex(clickListener.groupPosition));
			clickListener.adapter.updateLiveIndex(clickListener.adapter.competitionID);
			clickListener.adapter.notifyDataSetChanged();
		}
		// The click is reported as handled for every item, including ids not matched above.
		return true;
	}
}
