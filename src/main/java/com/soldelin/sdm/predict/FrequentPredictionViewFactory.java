/*
 * Builds one row for the list of the most frequent score predictions on a match. It shows the
 * predicted home and away goals and the share of all participants who picked that score. The match
 * supplies the participant total, and each prediction supplies its own count. The side with more
 * predicted goals is shown in bold.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldelin.sdm.predict.model.SDMPredict;
import com.soldelin.sdm.predict.model.SDMPredictMatch;
import com.soldelin.sdm.util.view.SDMTextView;

public class FrequentPredictionViewFactory {
	private SDMPredictMatch match;
	private Context context;

	public FrequentPredictionViewFactory(SDMPredictMatch match, Context context) {
		this.match = match;
		this.context = context;
	}
	public View createView(SDMPredict prediction,ViewGroup parent){
		View view = LayoutInflater.from(context).inflate(R.layout.sdm_prediction_frequent, parent, false);
		TextView homeGoalView = (SDMTextView) view.findViewById(R.id.home_goal);
		TextView awayGoalView = (SDMTextView) view.findViewById(R.id.away_goal);
		TextView percentView = (SDMTextView) view.findViewById(R.id.percent);

		// The participant total from the match is the divisor for every row, so each row's percent
		// is relative to everyone who predicted this match.
		int total = match.getPredictionInfo().getParticipants();
		int homeGoal=prediction.getHomeGoal();
		int awayGoal=prediction.getAwayGoal();
		int percent=0;
		// A total of zero leaves the percent at 0 instead of dividing by zero. For example, a
		// count of 3 and a total of 8 give 3 * 100.0 / 8 = 37.5, which rounds to 38%.
		if(total > 0){
			percent = (int) Math.round((prediction.getCount() * 100.0/ total));
		}

		homeGoalView.setText("" + homeGoal);
		awayGoalView.setText("" + awayGoal);
		percentView.setText("" + percent + "%");
		// Both sides are reset to normal before one is made bold, so a recycled style never
		// carries over. A draw leaves neither side bold.
		homeGoalView.setTypeface(null, Typeface.NORMAL);
		awayGoalView.setTypeface(null, Typeface.NORMAL);
		if(homeGoal > awayGoal){
			homeGoalView.setTypeface(null, Typeface.BOLD);
		}else if(awayGoal > homeGoal){
			awayGoalView.setTypeface(null, Typeface.BOLD);
		}

		return view;
	}
}
