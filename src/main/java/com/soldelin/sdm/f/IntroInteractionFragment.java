/*
 * Supplies the second intro slide by inflating the intro_interaction layout. It passes
 * attachToRoot false because a fragment must return its view unattached.
 */
package com.soldelin.sdm.f;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class IntroInteractionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_interaction, container, false);
    }

}
