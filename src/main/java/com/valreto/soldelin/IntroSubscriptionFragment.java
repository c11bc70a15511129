/*
 * Inflates the intro subscription layout and wires its subscribe button to start the subscription
 * flow in MTNSubscription, passing the hosting activity.
 */
package com.valreto.soldelin;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.util.view.SDMButton;

public class IntroSubscriptionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.intro_subscription, container, false);

        ((SDMButton) view.findViewById(R.id.btn_subscribe)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read when the button is tapped, so it returns null if the
                // fragment has been detached by then.
                MTNSubscription.setupAndRun(2, getActivity());
            }
        });

        return view;
    }
}
