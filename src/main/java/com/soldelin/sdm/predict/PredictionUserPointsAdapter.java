/*
 * Adapter for a user's points split by category: half year, year, or a single competition. Each
 * row shows an icon, a label, prediction counts, points and rank. Tapping a row pushes an
 * SDMPredictPointsFragment that loads the full table for that category. A row with id -1 is a
 * placeholder that shows the no-points text.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.predict.model.SDMPredictPoint;
import com.soldelin.sdm.predict.model.SDMPredictPoints;
import com.soldelin.sdm.predict.model.SDMUserPredictPoints;
import com.soldelin.sdm.util.view.SDMImageDetailed;
import com.soldelin.sdm.util.view.SDMTextView;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public class PredictionUserPointsAdapter extends ArrayAdapter<SDMPredictPoint>{
	private SDMUserPredictPoints userPoints;
	public PredictionUserPointsAdapter(Context context, SDMUserPredictPoints points) {
		// The layout resource is 0 because getView inflates its own row.
		super(context, 0);
		userPoints = points;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and cache their child views in a ViewHolder on the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.sdm_user_points_row, parent, false);

			holder = new ViewHolder();
			holder.views.put("pointLayout", convertView.findViewById(R.id.point_layout));
			holder.views.put("categoryProfile", convertView.findViewById(R.id.category_profile));
			holder.views.put("count", convertView.findViewById(R.id.count));
			holder.views.put("correctCount", convertView.findViewById(R.id.correct_count));
			holder.views.put("point", convertView.findViewById(R.id.point));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Get references to every element we need
		LinearLayout pointLayout = (LinearLayout) holder.views.get("pointLayout");
		SDMImageDetailed categoryProfile = (SDMImageDetailed) holder.views.get("categoryProfile");
		TextView count = (SDMTextView) holder.views.get("count");
		TextView correctCount = (SDMTextView) holder.views.get("correctCount");
		TextView point = (SDMTextView) holder.views.get("point");
		// get current element from list
		final SDMPredictPoint prediction = getItem(position);
		if(prediction.getId() ==-1){
			categoryProfile.getImageView().setImageResource(R.drawable.sdm_no_player);
			categoryProfile.setText(getContext().getString(R.string.sdm_prediction_no_points));
			count.setText("-");
			correctCount.setText("-");
			point.setText("-");
			categoryProfile.setTextUp("-");
		}else{
			// The competition is looked up by the row's type id. It is used only in the final
			// branch, where it supplies the image and label; the half-year and year branches pass
			// null to the label instead.
			final SDMCompetition competition = (SDMCompetition) userPoints.getCompetitions().get(prediction.getTypeId());
			ImageView imageView = categoryProfile.getImageView();
			// Sets Profile Image
			if(prediction.getType() == SDMPredictPoint.TYPE_HALF_YEAR) {
				imageView.setImageResource(R.drawable.sdm_calendar_half);
				categoryProfile.setText(prediction.getTypeLabel(getContext(), null));
			} else if(prediction.getType() == SDMPredictPoint.TYPE_YEAR) {
				imageView.setImageResource(R.drawable.sdm_calendar_full);
				categoryProfile.setText(prediction.getTypeLabel(getContext(), null));
			} else {
				SDMImageDisplay.displayImage(competition, imageView, false);
				categoryProfile.setText(prediction.getTypeLabel(getContext(), competition));
			}
			count.setText(""+prediction.getPredictions());
			correctCount.setText(""+prediction.getCorrectPredictions());
			point.setText(""+prediction.getPoint());
			categoryProfile.setTextUp(prediction.getRank() > 0 ? prediction.getRank() + "" : "-");
			// The listener captures this row's prediction and competition, so a recycled view gets
			// a fresh listener bound to the current item every time it is shown.
			pointLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((SDMMainActivity)getContext()).addBaseContent(createPointsFragment(prediction,competition), true);				}
			});
		}
		return convertView;
	}
	/**
	 * Chooses the points table to open from the row type. Half-year and year use the keys
	 * "halfyear" and "year" with id -1. Any other type uses "competition" with the competition's
	 * id, so the competition must be non-null for those rows. The fragment title reuses the same
	 * label as the row.
	 */
	private SDMEntityFragment createPointsFragment(SDMPredictPoint prediction,SDMCompetition competition){
		SDMPredictPointsFragment fragment;
		if(prediction.getType() == SDMPredictPoint.TYPE_HALF_YEAR) {
			fragment = new SDMPredictPointsFragment();
			SDMPredictPoints predictionPoints = new SDMPredictPoints("halfyear",-1);
			fragment.setEntity(predictionPoints, true, true);
		} else if(prediction.getType() == SDMPredictPoint.TYPE_YEAR) {
			fragment = new SDMPredictPointsFragment();
			SDMPredictPoints predictionPoints = new SDMPredictPoints("year",-1);
			fragment.setEntity(predictionPoints, true, true);
		} else {
			fragment = new SDMPredictPointsFragment();
			SDMPredictPoints predictionPoints = new SDMPredictPoints("competition",competition.getId());
			fragment.setEntity(predictionPoints, true, true);
		}
		fragment.setFragmentTitle(prediction.getTypeLabel(getContext(), competition));
		return fragment;
	}

	public void setEditable(boolean editable) {
	}
}
