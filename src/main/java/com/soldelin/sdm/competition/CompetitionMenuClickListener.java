/*
 * Opens the overflow menu for one competition header. A click on the header's menu icon builds a
 * popup anchored to that icon, inflates the competition settings items, gives the first three
 * styled titles and shows the popup. The chosen item is handled by CompetitionMenuItemListener,
 * which reads the adapter, competition and group position kept here.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.util.view.OverflowMenu;
import com.soldelin.sdm.util.view.SDMViewUtils;

class CompetitionMenuClickListener implements View.OnClickListener {

	/**
	 * The adapter and the clicked group's data, used by the menu item
	 * listener
	 */
	final ExpandableCompetitionAdapter adapter;
	/**
	 * The parent supplies the popup's context and the menu icon is its anchor. groupPosition is
	 * the list position the header had when it was bound, not an index into competitionID.
	 */
	final ViewGroup parent;
	final ImageView menu;
	final SDMCompetition competition;
	final int groupPosition;

	/**
	 * Constructor for menu button click listener
	 */
	CompetitionMenuClickListener(ExpandableCompetitionAdapter adapter,
			ViewGroup parent, ImageView menu, SDMCompetition competition,
			int groupPosition) {
		this.adapter = adapter;
		this.parent = parent;
		this.menu = menu;
		this.competition = competition;
		this.groupPosition = groupPosition;
	}

	/**
	 * Listens when menu is clicked
	 */
	@Override
	public void onClick(View v) {
		final OverflowMenu overflowMenu = new OverflowMenu(parent.getContext(),
				menu);
		overflowMenu.getMenuInflater().inflate(
				R.menu.sdm_competition_settings_popup,
				overflowMenu.getMenu());

		overflowMenu
				.setOnMenuItemClickListener(new CompetitionMenuItemListener(
						this));

		// Titles are replaced by item position 0, 1 and 2, so the menu resource must keep its
		// items in that order for each string to land on the right entry.
		overflowMenu
				.getMenu()
				.getItem(0)
				.setTitle(
						SDMViewUtils.styledText(adapter.context.getResources()
								.getString(R.string.sdm_menu_competition),
								2, adapter.context));

		overflowMenu
				.getMenu()
				.getItem(1)
				.setTitle(
						SDMViewUtils.styledText(adapter.context.getResources()
								.getString(R.string.sdm_menu_upper),
								2, adapter.context));

		overflowMenu
				.getMenu()
				.getItem(2)
				.setTitle(
						SDMViewUtils.styledText(adapter.context.getResources()
								.getString(R.string.sdm_menu_lower),
								2, adapter.context));

		overflowMenu.show();
	}
}
