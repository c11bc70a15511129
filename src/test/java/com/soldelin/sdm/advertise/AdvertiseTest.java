/*
 * Checks that the ad slot on the lists screen and the ad widget in one of its pages stay hidden
 * while advertising is off. Once advertising is turned on by default, both load their image, and
 * tapping the widget's image opens its link. openTab selects a bottom-navigation item and stores
 * the lists fragment and the pager's registered fragment at position 15 in fields that the test
 * then reads.
 */
package com.soldelin.sdm.advertise;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.node.NodeList;
import com.soldelin.sdm.node.NodeListFragment;
import com.soldelin.sdm.node.NodeListsFragment;
import com.soldelin.sdm.node.NodeListsPagerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import Com.valreto.soldelin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AdvertiseTest extends ScreenTest {
    private MainActivity main;
    private NodeListsFragment lists;
    private NodeListFragment latest;

    /**
     * Polls until the fragment at position 15 has loaded and its list's types include the type.
     * The fields are reassigned on each poll, so afterwards they hold the opened tab's fragments.
     */
    private void openTab(int item, final String type) {
        main.getNavigationView().setCurrentItem(item);
        waitUntil(type, new Callable<Boolean>() {
            public Boolean call() {
                lists = (NodeListsFragment) main.findFragment(NodeListsFragment.class);
                if (lists == null || lists.getView() == null)
                    return false;
                ViewPager pager = (ViewPager) lists.getView().findViewById(R.id.node_lists_pager);
                latest = (NodeListFragment) ((NodeListsPagerAdapter) pager.getAdapter()).getRegisteredFragment(15);
                return latest != null && latest.isLoadingExperienced() && ((NodeList) latest.getEntity()).getTypes().contains(type);
            }
        });
    }

    /** The news lists (an image slot) and each list (an SDMAdvertiseWidget) show the stand-in's ad, where advertising is on. */
    @Test
    public void anAdFromTheStandInShowsOnEntityScreensWhereAdvertisingIsOn() {
        main = home(paid(null));
        // This app turns advertising off.
        openTab(2, "news");
        assertFalse(lists.getView().findViewById(R.id.advertise).isShown());
        assertFalse(latest.getView().findViewById(R.id.advertise).isShown());

        // Set before the video tab is opened, and the checks below read the fragments of that tab.
        SDMShared.setAdvertiseByDefault(true);
        openTab(1, "video");
        final View slot = lists.getView().findViewById(R.id.advertise);
        final SDMAdvertiseWidget widget = (SDMAdvertiseWidget) latest.getView().findViewById(R.id.advertise);
        // Both views must be shown and both images tagged 1; a tag still unset fails the equality
        // without a null error.
        waitUntil("the ads", new Callable<Boolean>() {
            public Boolean call() {
                // SDMImageDisplay tags an image view 1 once its image has loaded.
                return slot.isShown() && Integer.valueOf(1).equals(slot.getTag())
                        && widget.isShown() && Integer.valueOf(1).equals(widget.getTarafariImageView().getTag());
            }
        });
        // Tapping the widget's image starts a view intent whose data is the ad's link.
        widget.getTarafariImageView().performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://fanzone.example/", open.getDataString());
    }
}
