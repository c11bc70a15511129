/*
 * Full-screen coach-mark fragment that moves a FocusLayout through a list of target views and
 * shows each target's description and icon in a card. Callers call setTargets, and usually one of
 * the offset setters, before the view is created; the three lists are read by the same index. 600
 * ms after the view is created, the button is enabled and target 0 is focused. Each button tap
 * then focuses the next index, and the tap after the last target removes the fragment and calls
 * the visited listener.
 */
package com.soldelin.sdm.helper;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.util.Validator;
import com.soldelin.sdm.util.view.FocusLayout;
import com.soldelin.sdm.util.view.SDMViewUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SDMHelperFragment extends Fragment implements Serializable{


    private FocusLayout focusLayout;

    private CardView descriptionCardView;
    private TextView descriptionTextView;
    private ImageView descriptionImageView;

    /**
     * Targets, descriptions and icons are parallel lists. Entry i of each describes one step.
     */
    private ArrayList<View> viewsToFocus;
    private ArrayList<String> descriptions;
    private ArrayList<Integer> descriptionIcons;
    private int topOffsetDp;
    private int positionStyle;
    private double focusRatio;
    /**
     * Index that the next button tap will focus. It is reset to 1 each time the view is created.
     */
    private int nextIndexToFocus = 0;
    private Validator onHelperVisited = null;

    public SDMHelperFragment() {
        // Style 1 applies when only setTopOffsetAndRatio is called.
        positionStyle = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        focusLayout = (FocusLayout) inflater.inflate(R.layout.sdm_helper, container, false);
        descriptionCardView = focusLayout.findViewById(R.id.description_card);
        descriptionTextView = descriptionCardView.findViewById(R.id.description_text);
        descriptionImageView = descriptionCardView.findViewById(R.id.description_icon);

        final Button button = focusLayout.findViewById(R.id.gotit_button);
        SDMViewUtils.applyFont(button, 2, getContext());

        final SDMHelperFragment helper = this;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two targets, target 0 is focused after the delay and next is 1. The first
                // tap focuses 1 and sets next to 2. The second tap finds 2 is not below size 2 and
                // removes the fragment. With one target, the first tap removes it.
                if (nextIndexToFocus < viewsToFocus.size()) {
                    focusView(nextIndexToFocus);
                    nextIndexToFocus++;
                } else {
                    ((SDMMainActivity) getActivity()).removeFragment(helper);
                    if(onHelperVisited != null) onHelperVisited.isValid();
                }
            }
        });

        // The button stays disabled until the delayed focus runs, so no tap can advance before
        // target 0 is shown.
        button.setEnabled(false);
        focusLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
                focusView(0);
            }
        }, 600);

        // the first view is focused by the delayed runnable above
        nextIndexToFocus = 1;

        return focusLayout;
    }

    private void focusView(final int index) {
        // With no targets set, the fragment removes itself instead of focusing anything.
        if (viewsToFocus == null) {
            ((SDMMainActivity) getActivity()).removeFragment(this);
            return;
        }

        // index must be below the size of all three lists, or get throws
        // IndexOutOfBoundsException.
        final View target = viewsToFocus.get(index);
        final String description = descriptions.get(index);
        final int iconRes = descriptionIcons.get(index);
        // Posting through the target defers the card update and the focus call until after work
        // already queued on the UI thread.
        target.post(new Runnable() {
            @Override
            public void run() {
                descriptionTextView.setText(description);
                descriptionImageView.setImageResource(iconRes);
                focusLayout.focus(target, descriptionCardView, positionStyle, topOffsetDp, focusRatio);
            }
        });
    }

    public void setTargets(ArrayList<View> viewsToFocus, ArrayList<String> descriptions
            , ArrayList<Integer> descriptionIcons) {
        // The caller's lists are kept as given, so changes made to them later show up in the
        // steps.
        this.viewsToFocus = viewsToFocus;
        this.descriptions = descriptions;
        this.descriptionIcons = descriptionIcons;
    }

    public void setTopOffsetAndRatio(int topOffsetDp, double focusRatio) {
        this.topOffsetDp = topOffsetDp;
        this.focusRatio = focusRatio;
    }

    public void setTopOffsetRatioAndStyle(int topOffsetDp, double focusRatio, int positionStyle) {
        this.topOffsetDp = topOffsetDp;
        this.focusRatio = focusRatio;
        this.positionStyle = positionStyle;
    }

    public void setOnHelperVisitedListener(Validator listener){
        // Called once, after the last target's tap. A null listener is skipped.
        this.onHelperVisited = listener;
    }
}
