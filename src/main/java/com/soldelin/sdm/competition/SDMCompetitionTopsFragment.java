/*
 * Shows one of three top lists for a competition: goals, assists or disciplinary. Three buttons
 * switch between them. selectedTops picks the list, and competitionCategory is passed to the list
 * adapter; both survive through instance state. bindEntity shows only the column headers that fit
 * the chosen list, and only when that list has entries. It then creates the RecyclerView adapter
 * once per view, or hands the adapter the new data and selection. A button click stores its index
 * in selectedTops, disables that button and calls updateUI.
 */
package com.soldelin.sdm.competition;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldelin.sdm.competition.model.SDMCompetitionTops;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;

public class SDMCompetitionTopsFragment extends SDMEntityFragment {

    /**
     * Created on the first full bind of a view and cleared on detach, so a new view builds a new
     * adapter.
     */
    private CompetitionTopsAdapter competitionTopsAdapter;
    private int selectedTops = 0; // 0:goals 1:assists 2:disciplinary

    /**
     * Set by the pager adapter before the fragment is shown, and restored in onCreate after
     * recreation.
     */
    private int competitionCategory;

    public void setCompetitionCategory(int competitionCategory) {
        this.competitionCategory = competitionCategory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values were written by onSaveInstanceState; without a saved state the field
        // defaults stay.
        if (savedInstanceState != null) {
            selectedTops = savedInstanceState.getInt("SelectedTops");
            competitionCategory = savedInstanceState.getInt("CompetitionCategory");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SDMEntityCheck entityCheck = new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity.isReady();
            }
        };

        // Checked before inflateView, so the headers are hidden and the buttons wired only for a
        // view that had to be inflated.
        boolean isNewView = (getView() == null);
        View view = inflateView(inflater, container, R.layout.sdm_competition_tops, entityCheck);
        if (isNewView) {
            resetTopsView(view);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("SelectedTops", selectedTops);
        outState.putInt("CompetitionCategory", competitionCategory);
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);

        competitionTopsAdapter = null;
    }

    /**
     * Hides all six header views and rebinds the three buttons, which makes them clickable again.
     * Each show method calls this first, so only its own headers stay visible.
     */
    private void resetTopsView(View tabView) {
        if (tabView != null) {
            tabView.findViewById(R.id.yellow_h).setVisibility(View.GONE);
            tabView.findViewById(R.id.red_h).setVisibility(View.GONE);
            tabView.findViewById(R.id.first_goal_h).setVisibility(View.GONE);
            tabView.findViewById(R.id.penalty_h).setVisibility(View.GONE);
            tabView.findViewById(R.id.assist_h).setVisibility(View.GONE);
            tabView.findViewById(R.id.goal_h).setVisibility(View.GONE);
            bindTopsButton((Button) tabView.findViewById(R.id.topscorer_btn), 0);
            bindTopsButton((Button) tabView.findViewById(R.id.assist_btn), 1);
            bindTopsButton((Button) tabView.findViewById(R.id.disciplinary_btn), 2);
        }
    }

    /**
     * Disciplinary lists show the yellow and red card headers.
     */
    private void showCardStats(View tabView) {
        resetTopsView(tabView);

        if (tabView != null) {
            tabView.findViewById(R.id.yellow_h).setVisibility(View.VISIBLE);
            tabView.findViewById(R.id.red_h).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Goal lists show the first goal, penalty and goal headers.
     */
    private void showGoalStats(View tabView) {
        resetTopsView(tabView);

        if (tabView != null) {
            tabView.findViewById(R.id.first_goal_h).setVisibility(View.VISIBLE);
            tabView.findViewById(R.id.penalty_h).setVisibility(View.VISIBLE);
            tabView.findViewById(R.id.goal_h).setVisibility(View.VISIBLE);
        }
    }

    private void showAssistStats(View tabView) {
        resetTopsView(tabView);

        if (tabView != null) {
            tabView.findViewById(R.id.assist_h).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean bindEntity(View rootView, SDMEntity entity) {
        // Only full data is drawn; a ready but partial entity returns false.
        if (rootView != null && entity.isFull()) {
            SDMCompetitionTops tops = (SDMCompetitionTops) entity;
            // An empty chosen list falls through to a reset, leaving every header hidden. For
            // example, selectedTops 1 with no assists shows no headers.
            if (selectedTops == 0 && tops.getTopScorers().size() > 0) {
                showGoalStats(getView());
            } else if (selectedTops == 1 && tops.getTopAssists().size() > 0) {
                showAssistStats(getView());
            } else if (selectedTops == 2 && tops.getTopDisciplinaries().size() > 0) {
                showCardStats(getView());
            } else {
                resetTopsView(rootView);
            }

            // The fade in and the stop of the status animation run only when the list is first
            // created; later binds just pass the tops and the selection to the adapter.
            if (competitionTopsAdapter == null) {
                competitionTopsAdapter = new CompetitionTopsAdapter(selectedTops, tops, competitionCategory);
                RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.tops_list);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(competitionTopsAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                new AnimationHelper().fadeAlpha(recyclerView, true, 200);
                stopStatusAnimation();
            } else {
                competitionTopsAdapter.updateTops(tops, selectedTops);
            }

            return true;
        }
        return false;
    }

    @Override
    public void onLoadingError(int errorId, TextView errorTV) {
        // Any loading error marks the entity ready; the error id and the text view are left
        // unused.
        getEntity().setReady(true);
    }

    private void bindTopsButton(final Button button, final int category) {
        button.setClickable(true);
        SDMViewUtils.applyFont(button, 2, getActivity());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button stays disabled until the next resetTopsView binds it again.
                button.setClickable(false);
                selectedTops = category;
                updateUI();
            }
        });
    }
}
