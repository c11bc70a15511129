/*
 * On creation, a subscribed user with a non-empty mobile is logged in again asynchronously. On a
 * 200 response that user is stored, reported to the login caller, and the activity is finished.
 * Any other user is marked unsubscribed and saved. Backing out with an empty back stack reports
 * null to the caller.
 */
package com.soldelin.sdm.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.user.SDMUser;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.ResponseListener;
import com.soldelin.sdm.util.SDMAsyncReceive;

public class LoginActivity extends AppCompatActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			SDMShared.reportToLoginCaller(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SDMShared.isUserSubscribed() && SDMShared.getUser().getMobile() != null &&
				!"".equals(SDMShared.getUser().getMobile())) {
			final SDMUser currentUser = SDMShared.getUser();
			new SDMAsyncReceive<>(SDMUser.vasLoginTask(currentUser), new ResponseListener() {
				@Override
				public void onResponseReceived(Response response) {
					// Non-200 responses are ignored, which leaves the activity open.
					if(response.getCode()==200) {
						final SDMUser receivedUser = (SDMUser) response.getObject();
						receivedUser.setSubscribed(true);
						// The mobile is copied from the current user onto the received one before
						// it is stored.
						receivedUser.setMobile(currentUser.getMobile());
						SDMShared.onUserReceived(receivedUser);
						SDMShared.reportToLoginCaller(receivedUser);
						LoginActivity.this.finish();
					}
				}
			}).start();
		}
		else{
			final SDMUser currentUser = SDMShared.getUser();
			currentUser.setSubscribed(false);
			SDMShared.getUserManager().setUser(currentUser);
			SDMShared.getUserManager().saveUser();
		}
	}

}
