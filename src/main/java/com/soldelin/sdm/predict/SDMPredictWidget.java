/*
 * Compound view for entering a score prediction, with two goal pickers and a four-state submit
 * button. showMatch binds a match, restores any saved prediction and wires the submit click. The
 * click starts an asynchronous save request with this widget as the TaskCallback. onPostExecute
 * then interprets the response code, updates the button and dispatches the saved prediction. When
 * login is needed, the widget hands itself to the login flow as the Callback, and call resumes or
 * cancels the submit.
 */
package com.soldelin.sdm.predict;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.helper.HelperTips;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.predict.model.SDMPredict;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.Callback;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMAsyncReceive;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.TaskCallback;
import com.soldelin.sdm.util.view.SDMFourStateButton;
import com.soldelin.sdm.view.SDMImageDisplay;

public class SDMPredictWidget extends LinearLayout implements TaskCallback, Callback{
	private SDMMatch match;
	SDMFourStateButton submitButton;
	View myRankView;
	private NumberPicker homeGoalPicker;
	private NumberPicker awayGoalPicker;
	public SDMPredictWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sdm_prediction_widget,this);
		homeGoalPicker = (NumberPicker) findViewById(R.id.home_goal_picker);
		awayGoalPicker = (NumberPicker) findViewById(R.id.away_goal_picker);
		submitButton = (SDMFourStateButton) findViewById(R.id.submit_btn);

		homeGoalPicker.setMinValue(0);
		homeGoalPicker.setMaxValue(50);
		// With wrapping on, scrolling past 50 returns to 0 and scrolling below 0 goes to 50.
		homeGoalPicker.setWrapSelectorWheel(true);

		awayGoalPicker.setMinValue(0);
		awayGoalPicker.setMaxValue(50);
		awayGoalPicker.setWrapSelectorWheel(true);
		myRankView = findViewById(R.id.my_rank);
	}
	/**
	 * The inputs are disabled while a request or the login flow is pending, so the picker values
	 * cannot change before the response is handled.
	 */
	private void setEnabledInputs(boolean enabled){
		homeGoalPicker.setEnabled(enabled);
		awayGoalPicker.setEnabled(enabled);
		submitButton.setClickable(enabled);
	}

	@Override
	public void call(Object type) {
		if(type!=null){
			submitButton.performClick();
		} else {
			setEnabledInputs(true);
			submitButton.setState(submitButton.getPreBusyState());
		}
	}
	@Override
	public void onPreExecute() { }

	@Override
	public synchronized void onPostExecute(Object result) {
		// Skips handling when the view has no context anymore.
		if( getContext()==null ) return;
		Response response = (Response) result;
		int code = response.getCodeInternal();
		setEnabledInputs(true);
		// 250: new prediction saved, 251: existing prediction replaced
		if( code == 250 || 251 == code){
			//Prediction submitted.

			submitButton.setState("on");
			// The pickers were disabled for the whole request, so their values still equal the
			// ones that were sent.
			match.setPrediction(homeGoalPicker.getValue(), awayGoalPicker.getValue());

			SDMPredict predict = new SDMPredict(match.getId());
			predict.setHomeGoal(homeGoalPicker.getValue());
			predict.setAwayGoal(awayGoalPicker.getValue());

			// PredictionInputFragment listens for this event and closes itself when the id matches
			// its match.
			SDMShared.getDispatcher().dispatch(predict, SDMPredict.class,false);
			// Only code 250, a new prediction, shows the submitted toast and is tracked in
			// analytics. Code 251 shows the updated toast.
			if(code == 250) {
				SdmUtils.showToastResource(R.string.sdm_prediction_submitted, getContext());
				Analytics.trackAction("SDMMatch", "predict");

			} else {
				SdmUtils.showToastResource(R.string.sdm_prediction_updated, getContext());
			}
		}else if(203 == code){
				SdmUtils.showToastResource(R.string.sdm_prediction_finished, getContext());
				submitButton.setState(submitButton.getPreBusyState());
		}else if(205 == code){
				SdmUtils.showToastResource(R.string.sdm_prediction_server_error, getContext());
				submitButton.setState(submitButton.getPreBusyState());
		}else if(SdmUtils.isLoginError(code)){
			SDMShared.showLogin(this);
		}

	}
	public void setOnMyRankClickListener(OnClickListener listener){
		myRankView.setOnClickListener(listener);
	}

	/**
	 * A null match leaves the widget unchanged. The match stored here is also the one that
	 * onPostExecute updates later.
	 */
	public void showMatch(final SDMMatch match,boolean showImages) {
		if(match == null) return;
		this.match = match;
		ImageView homeImage = (ImageView) findViewById(R.id.home_image);
		ImageView awayImage = (ImageView) findViewById(R.id.away_image);
		final NumberPicker homePicker = (NumberPicker) findViewById(R.id.home_goal_picker);
		final NumberPicker awayPicker = (NumberPicker) findViewById(R.id.away_goal_picker);
		SDMPredict predict = match.getUserPrediction();
		// A prediction counts as saved only if both goal values are 0 or more. Otherwise the
		// button shows "off" and both pickers reset to 0.
		if(predict != null && predict.getHomeGoal() >= 0 && predict.getAwayGoal() >= 0){
			submitButton.setState("on");
			homePicker.setValue(predict.getHomeGoal());
			awayPicker.setValue(predict.getAwayGoal());
		} else {
			submitButton.setState("off");
			homePicker.setValue(0);
			awayPicker.setValue(0);
		}
		if(showImages){
			SDMImageDisplay.displayImage( SDMShared.getTeam(match.getHomeTid()) , homeImage, true);
			SDMImageDisplay.displayImage( SDMShared.getTeam(match.getAwayTid()) , awayImage, true);
		}else{
			homeImage.setVisibility(GONE);
			awayImage.setVisibility(GONE);
		}
		final SDMPredictWidget widget = this;
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inputs are disabled before the login check, so the not-logged-in path also
				// stays locked until call is invoked.
				setEnabledInputs(false);
				if(SDMShared.isLogin()){
					submitButton.setState("busy");
					// The request is built from the current picker values and the bound match id.
					SDMPredict predict = new SDMPredict(match.getId(), homePicker.getValue(), awayPicker.getValue());
					new SDMAsyncReceive<>(predict.createSaveRequest(), widget).start();
				}else{
					SDMShared.showLogin(widget);
				}
			}});
		// The context is cast to SDMMainActivity, so this widget must be hosted in that activity.
		HelperTips.showPredictionTip(submitButton, myRankView.findViewById(R.id.my_rank_image), (SDMMainActivity)getContext());
	}
}
