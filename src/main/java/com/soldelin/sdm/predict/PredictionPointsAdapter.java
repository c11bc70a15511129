/*
 * Adapter for a table of prediction points per user. For each row it looks up the user by the
 * row's id in the points holder and shows the name, avatar, prediction counts, points and rank. A
 * row with id -1 is a placeholder that shows the empty-table text and dashes. The current user's
 * row gets a blue background and opens the user page on tap.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.predict.model.SDMPredictPoint;
import com.soldelin.sdm.predict.model.SDMPredictPoints;
import com.soldelin.sdm.user.SDMUser;
import com.soldelin.sdm.user.SDMUserFragment;
import com.soldelin.sdm.util.view.SDMImageDetailed;
import com.soldelin.sdm.util.view.SDMTextView;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public class PredictionPointsAdapter extends ArrayAdapter<SDMPredictPoint>{

	/**
	 * Passed to each row's user through fillFrom when the row is bound.
	 */
	protected boolean editable = true;
	private SDMPredictPoints points;
	public PredictionPointsAdapter(Context context, SDMPredictPoints pointList) {
		// The resource id is 0 because getView inflates its own row layout rather than using a
		// default one.
		super(context, 0);
		this.points = pointList;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row layout is inflated only when there is no recycled view. Its child views are cached
		// in a ViewHolder on the tag, so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.sdm_prediction_points_row, parent, false);

			holder = new ViewHolder();
			holder.views.put("pointLayout", convertView.findViewById(R.id.point_layout));
			holder.views.put("userProfile", convertView.findViewById(R.id.user_profile));
			holder.views.put("count", convertView.findViewById(R.id.count));
			holder.views.put("correctCount", convertView.findViewById(R.id.correct_count));
			holder.views.put("point", convertView.findViewById(R.id.point));
			holder.views.put("rank", convertView.findViewById(R.id.rank));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Get references to every element we need
		ViewGroup pointLayout = (ViewGroup) holder.views.get("pointLayout");
		SDMImageDetailed userProfile = (SDMImageDetailed) holder.views.get("userProfile");
		TextView count = (SDMTextView) holder.views.get("count");
		TextView correctCount = (SDMTextView) holder.views.get("correctCount");
		TextView point = (SDMTextView) holder.views.get("point");

		// get current element from list
		final SDMPredictPoint prediction = getItem(position);

		// The user lookup runs before the placeholder check, but its result is only used for real
		// rows.
		SDMUser user=points.getUser(prediction.getId());
		if(prediction.getId() ==-1){
			userProfile.getImageView().setImageResource(R.drawable.sdm_no_player);
			userProfile.setText(getContext().getString(R.string.sdm_table_empty));
			count.setText("-");
			correctCount.setText("-");
			point.setText("-");
			userProfile.setTextUp("-");

		}else{
			boolean me = false;
			if (user != null) {
				user.fillFrom(editable);
				user.create(false);
				userProfile.setText(user.getPublicName());
				SDMImageDisplay.displayImage(user, userProfile.getImageView(), false);
				me = user.getId() == SDMShared.getUserId();
			}else{
				userProfile.setText(getContext().getString(R.string.sdm_unknown));
				userProfile.getImageView().setImageResource(R.drawable.sdm_no_player);
			}
			// `me` is true only when the user was found and its id equals the logged-in user id.
			// Both background branches are set explicitly so that a recycled row does not keep
			// another row's highlight.
			if(me)
				pointLayout.setBackgroundColor(getContext().getResources().getColor(R.color.sdm_blue_50));
			else
				pointLayout.setBackgroundColor(Color.WHITE);
			// The listener is set to null for other users' rows, so a recycled view that was once
			// the current user's row stops opening the user page.
			pointLayout.setOnClickListener(me ? SDMUserFragment.createOpenClickListener() : null);
			count.setText(""+prediction.getPredictions());
			correctCount.setText(""+prediction.getCorrectPredictions());
			point.setText(""+prediction.getPoint());
			// A rank of 0 or below is shown as a dash.
			userProfile.setTextUp(prediction.getRank() > 0 ? prediction.getRank() + "" : "-");
		}
		return convertView;
	}
}
