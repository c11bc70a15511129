/*
 * Shows the prediction widget for one match as an overlay fragment. It closes itself when the
 * background is tapped, when the my-rank view is tapped (which then opens the user page), or when
 * a prediction for this same match is dispatched. setMatch must be called before the view is
 * created, because the widget is bound to the match here and the dispatch handler reads its id.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.predict.model.SDMPredict;
import com.soldelin.sdm.user.SDMUserFragment;
import com.soldelin.sdm.util.SDMSubscribe;

public class PredictionInputFragment extends Fragment {
	private SDMMatch match;
	public void setMatch(SDMMatch match) {
		this.match=match;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment is captured here because inside the anonymous listeners `this` refers to
		// the listener, not the fragment.
		final PredictionInputFragment fragment=this;
		View root=inflater.inflate(R.layout.sdm_prediction_input, container,false);
		LinearLayout backLayout=(LinearLayout) root.findViewById(R.id.prediction_input_layout);
		SDMPredictWidget predictionWidget=(SDMPredictWidget) root.findViewById(R.id.prediction_widget);
		predictionWidget.showMatch(match,true);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SDMMainActivity)getActivity()).removeFragment(fragment);
			}
		});
		predictionWidget.setOnMyRankClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SDMMainActivity)getActivity()).removeFragment(fragment);
				SDMUserFragment.open();
			}
		});
		// Registration with the dispatcher is what lets predictDispatched receive SDMPredict
		// events; it is undone in onDestroy.
		SDMShared.getDispatcher().register(this);
		return root;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		SDMShared.getDispatcher().unregister(this);
	}
	@SDMSubscribe(type = SDMPredict.class)
	public void predictDispatched(SDMPredict dispatchedPrediction){
		// SDMPredictWidget dispatches an SDMPredict built from the match id after a successful
		// save, so equal ids mean this match's prediction was stored. The activity check skips
		// removal once the fragment is detached.
		if (dispatchedPrediction.getId() == match.getId() && getActivity()!= null){
			((SDMMainActivity)getActivity()).removeFragment(this);
		}
	}
}
