/*
 * Shows the squads page of a match: a field layout with the players, a button that opens the field
 * on a page of its own, and below it the groups of non-starting squad members. bindEntity fills
 * the view once the entity is ready and full. The rest-of-squads adapter field marks that the
 * groups were added to the current view and is cleared on detach. On a rotation the field is set
 * up again for the new orientation.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melnykov.fab.FloatingActionButton;
import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.helper.HelperTips;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.match.model.SDMMatchSquad;
import com.soldelin.sdm.match.model.SDMMatchSquads;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.view.FieldLayout;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.util.List;

public class SDMMatchSquadsFragment extends SDMEntityFragment {
	private SDMMatchSquadsView restOfSquadsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.sdm_match_squads, new SDMEntityCheck() {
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
		
		// The same match object goes to the field layout and, through the button, to the full
		// field page.
		SDMMatch match = ((SDMMatchSquads) entity).getMatch();
		((FieldLayout) view.findViewById(R.id.field_layout)).setMatch(match);
		// open the field on a page of its own
		ImageButton fab = (FloatingActionButton) view.findViewById(R.id.zoom_fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SDMEntityFragment nextPage = new SDMMatchFieldFragment();
				nextPage.setEntity(match, false, false);
				((SDMMainActivity) getActivity()).addBaseContent(nextPage, false);
			}
		});
		((ScrollView) view.findViewById(R.id.field_scroll)).setVisibility(View.VISIBLE);
		
		List<List<SDMMatchSquad>> groups = SDMMatchSquad.selectNonStarterGroups(match.getSquads());
		// Groups are added only when none were added to this view yet, since each bind call would
		// otherwise append another copy of every group view. With no groups the layout stays
		// hidden.
		if (restOfSquadsAdapter == null && groups.size() > 0) {
			LinearLayout restOfSquadsLayout = (LinearLayout) view.findViewById(R.id.squads_rest_layout);
			restOfSquadsAdapter = new SDMMatchSquadsView(match, getActivity());
			for (List<SDMMatchSquad> squadGroup : groups)
				restOfSquadsLayout.addView(restOfSquadsAdapter.createView(squadGroup, restOfSquadsLayout));
			restOfSquadsLayout.setVisibility(View.VISIBLE);
		}
		stopStatusAnimation();
		
		// The tip is shown only while this page is visible to the user, so pages the pager builds
		// off-screen do not show it.
		if (getUserVisibleHint())
			HelperTips.showFieldStretchTip(fab);
		
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getView() != null) {
			FieldLayout layout = (FieldLayout) getView().findViewById(R.id.field_layout);
			// Portrait passes true to setupField and landscape passes false; any other orientation
			// leaves the field as it is.
			switch (newConfig.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					Log.d(SDMMatchSquadsFragment.class.getSimpleName(), "rotate to vertical");
					layout.setupField(getContext(), true);
					break;
					
				case Configuration.ORIENTATION_LANDSCAPE:
					Log.d(SDMMatchSquadsFragment.class.getSimpleName(), "rotate to horizontal");
					layout.setupField(getContext(), false);
					break;
			}
		}
	}
	
	@Override
	public void onViewDetached(View view) {
		super.onViewDetached(view);
		// Cleared so the next view gets its groups added again.
		restOfSquadsAdapter = null;
	}
}
