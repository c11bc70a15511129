/*
 * Fragment that inflates the subscription intro layout. When its subscribe button is tapped, it
 * passes the hosting activity to MCISubscription.subscribeUser. The public no-argument constructor
 * lets the framework recreate the fragment after configuration changes or process restore.
 */
package com.valreto.soldelin.mci;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.util.view.SDMButton;

public class SubscriptionIntro extends Fragment {
    public SubscriptionIntro() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.intro_subscription, container, false);
        SDMButton btnSubscribe = (SDMButton) v.findViewById(R.id.btn_subscribe);
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCISubscription.subscribeUser(getActivity());
            }
        });
        return v;
    }
}
