/*
 * Shows one of several access screens, chosen by an integer mode that
 * MTNMainActivity.showAccessControl passes in the arguments. Modes 1 and 2 show a loading spinner
 * and start MTNSubscription.setupAndRun, whose callbacks later call showAccessControl again with a
 * result mode, which replaces this fragment. The failure screens and the unsubscribed screen show
 * a button that calls showAccessControl with mode 1 or 2, so the user moves through new fragment
 * instances rather than an updated one. The mode is also written to the saved state.
 */
package com.valreto.soldelin;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.SDMButton;
import com.soldelin.sdm.view.SDMEntityFragment;

public class AccessControlFragment extends Fragment {

    public static final String FRAGMENT_MODE = "fragmentMode";
    public static final int UNAUTHORIZED = 1;
    public static final int SUBSCRIBE = 2;
    public static final int AUTHENTICATION_FAILED = 3;
    public static final int SUBSCRIPTION_FAILED = 4;
    /**
     * Same value as UNAUTHORIZED, so case UNAUTHORIZED below also handles AUTHENTICATION requests.
     */
    public static final int AUTHENTICATION = UNAUTHORIZED;
    public static final int UNSUBSCRIBED = 5;
    private int mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(FRAGMENT_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The argument set by showAccessControl is read on every view creation, so it decides the
        // mode even when onCreate restored one from saved state.
        mode = getArguments().getInt(FRAGMENT_MODE);
        Log.d(AccessControlFragment.class.getSimpleName(), "Mode: " + mode);
        final MTNMainActivity mainActivity = (MTNMainActivity) SDMShared.getMainActivity();
        View rootView = null;
        switch (mode) {
            case UNAUTHORIZED:
            case SUBSCRIBE:
                rootView = inflater.inflate(R.layout.mtn_busy, container, false);

                View progressBar = rootView.findViewById(R.id.sdm_status);
                SDMEntityFragment.animateLoading(progressBar);

                // Mode 1 runs the inventory check and mode 2 the purchase flow, and both use the
                // spinner layout.
                if (mode == AUTHENTICATION) {

                    MTNSubscription.setupAndRun(AUTHENTICATION, SDMShared.getMainActivity());
                } else if (mode == SUBSCRIBE) {
                    MTNSubscription.setupAndRun(SUBSCRIBE, SDMShared.getMainActivity());
                }


                break;

            case UNSUBSCRIBED: {
                long firstOpen = SDMShared.getUserSettings().getFirstRunAt();
                long afterSeconds = SdmUtils.currentTimestamp() - firstOpen;
                Log.d(AccessControlFragment.class.getSimpleName(), "Elapsed secs from first open: " + afterSeconds);
                // 172800 seconds is two days. For example, first run at 1000 and now at 50000
                // gives 49000, which opens the introduction, and the fragment then returns a null
                // view. An elapsed time of zero, a negative one, or one of two days or more shows
                // the subscribe screen.
                if (afterSeconds > 0 && afterSeconds < 172800L) {
                    ((MTNMainActivity) getActivity()).goToIntroduction();
                } else {
                    rootView = inflater.inflate(R.layout.mtn_unauthorized, container, false);
                    SDMButton subscribeButton = (SDMButton) rootView.findViewById(R.id.btn_subscribe);
                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainActivity.showAccessControl(SUBSCRIBE);
                        }
                    });
                }
                break;
            }
            case AUTHENTICATION_FAILED: {
                rootView = inflater.inflate(R.layout.mtn_authentication_failed, container, false);

                SDMButton subscribeButton = (SDMButton) rootView.findViewById(R.id.btn_retry);
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.showAccessControl(AUTHENTICATION);
                    }
                });
                break;
            }
            case SUBSCRIPTION_FAILED: {
                rootView = inflater.inflate(R.layout.mtn_subscription_failed, container, false);

                SDMButton subscribeButton = (SDMButton) rootView.findViewById(R.id.btn_retry);
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.showAccessControl(SUBSCRIBE);
                    }
                });
                break;
            }
            // Unknown modes, including the default 0, inflate nothing and return a null view.
            default:
                break;
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it.
        outState.putInt(FRAGMENT_MODE, mode);
    }
}
