/*
 * Entity fragment that lists the logged-in user's prediction points per category. inflateView
 * treats the entity as ready only when it is full. bindEntity builds the adapter and list on the
 * first bind after the view exists. onViewDetached drops the adapter, so the next bind rebuilds it
 * for the new view.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.predict.model.SDMPredictPoint;
import com.soldelin.sdm.predict.model.SDMUserPredictPoints;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.util.List;

public class SDMUserPredictPointsFragment extends SDMEntityFragment {
	private PredictionUserPointsAdapter pointsAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.sdm_user_points, new SDMEntityCheck() {
			@Override
			public Boolean check(SDMEntity entity) {
				return entity.isFull();
			}
		});
	}
	@Override
	public boolean bindEntity(View rootView, SDMEntity entity) {
		// Returning false signals that there is no view yet or the entity is not fully loaded, so
		// nothing was bound.
		if( rootView == null || !entity.isFull() )
			return false;
		SDMUserPredictPoints userPoints = (SDMUserPredictPoints) entity;
		List<SDMPredictPoint> pointList = userPoints.getPoints();
		// Only the first bind fills the list; later binds do not add items again.
		if( pointsAdapter == null ){
			pointsAdapter = new PredictionUserPointsAdapter(getHostActivity(), userPoints);
			ListView listView = (ListView) rootView.findViewById(R.id.points_list);
			listView.setAdapter(pointsAdapter);
			if(pointList.size() >0) {
				pointsAdapter.addAll(pointList);
			} else {
				// An empty list gets one item with id -1, which the adapter draws as a "no points"
				// row.
				pointsAdapter.add(new SDMPredictPoint(-1));
			}
			pointsAdapter.notifyDataSetChanged();
			// The loading animation stops, and the list is made visible and faded in over 200 ms.
			stopStatusAnimation();
			listView.setVisibility(View.VISIBLE);
			new AnimationHelper().fadeAlpha(listView, true, 200);
		}else {
			pointsAdapter.setEditable(false);
		}
		return true;
	}
	@Override
	public void onViewDetached(View rootView) {
		super.onViewDetached(rootView);
		// Clearing the adapter makes the next bind create a new adapter on the new root view
		// instead of keeping one tied to the detached list.
		pointsAdapter = null;
	}	
}
