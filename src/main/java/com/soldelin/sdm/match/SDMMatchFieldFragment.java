/*
 * Draws a full match on a FieldLayout inside a scroll view; tapping the field acts like the back
 * button. The view is inflated whatever the entity's state. Orientation changes re-run the field
 * setup with a flag that is true for portrait and false for landscape.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.view.FieldLayout;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMMatchFieldFragment extends SDMEntityFragment {

	@Override
	public boolean bindEntity(View convertView, SDMEntity entity) {
		// The scroll view stays as the layout defines it until a full match binds. Only then is it
		// shown and the status animation stopped.
		if (convertView != null && entity.isFull()) {
			SDMMatch match = (SDMMatch) entity;
			FieldLayout fieldLayout = (FieldLayout) convertView
					.findViewById(R.id.field_layout);
			fieldLayout.setMatch(match);
			fieldLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();

				}
			});
			ScrollView scrollView = (ScrollView) convertView
					.findViewById(R.id.field_scroll);
			scrollView.setVisibility(View.VISIBLE);
			stopStatusAnimation();
			return true;
		}
		return false;
	}



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // With no view yet there is nothing to re-lay out. Orientations other than landscape and
        // portrait are ignored.
        if(getView()!=null) {
            FieldLayout fieldLayout = (FieldLayout) getView()
                    .findViewById(R.id.field_layout);
            int orientation = newConfig.orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(SDMMatchFieldFragment.class.getSimpleName(),"rotate to horizontal");
                fieldLayout.setupField(getContext(),false);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(SDMMatchFieldFragment.class.getSimpleName(),"rotate to vertical");
                fieldLayout.setupField(getContext(),true);
            }
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container,
				R.layout.sdm_match_field, new SDMEntityCheck() {

					@Override
					public Boolean check(SDMEntity checkedEntity) {
						// Always accepting lets the layout inflate before the match is ready or
						// full.
						return true;
					}
				});
	}

}
