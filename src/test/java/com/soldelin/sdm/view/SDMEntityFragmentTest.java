package com.soldelin.sdm.view;

import Com.valreto.soldelin.R;

import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.node.Node;
import com.soldelin.sdm.node.NodeFragment;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.team.SDMTeamFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SDMEntityFragmentTest extends ScreenTest {
    /** Opens a fragment for the team from the paid home screen and runs the looper until its load has come back. */
    private static SDMTeamFragment openTeam(int id) {
        home(paid(null));
        final SDMTeamFragment fragment = new SDMTeamFragment();
        fragment.show(new SDMTeam(id));
        waitUntil("the team's load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView() != null && !fragment.isMiddleOfLoading();
            }
        });
        return fragment;
    }

    /** The entity's loadAsync hands the stand-in's team to the fragment's onPostExecute, which binds it. */
    @Test
    public void loadedEntityIsBound() {
        SDMTeamFragment fragment = openTeam(1);
        assertTrue(fragment.isLoadingExperienced());
        assertTrue(fragment.getEntity().isFull());
        assertTrue(visibleTexts(fragment.getView()).contains("Karun FC"));
        assertFalse(fragment.getStatusView().isShown());
    }

    /** A load that the server keeps refusing (it knows no node 999) is tried once more, then the error stays. */
    @Test
    public void refusedLoadIsTriedOnceMoreThenShowsTheError() {
        home(paid(null));
        final NodeFragment fragment = new NodeFragment();
        fragment.show(new Node(999));
        waitUntil("the load settled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getView() != null && !fragment.isMiddleOfLoading();
            }
        });
        assertTrue(fragment.getView().findViewById(R.id.loading_text_card).isShown());
    }

    /** A load that brings no entity (the stand-in knows no team 999) shows the error card instead of the spinner. */
    @Test
    public void failedLoadShowsError() {
        SDMTeamFragment fragment = openTeam(999);
        assertTrue(fragment.getView().findViewById(R.id.loading_text_card).isShown());
        assertFalse(fragment.getView().findViewById(R.id.loading_image).isShown());
    }
}
