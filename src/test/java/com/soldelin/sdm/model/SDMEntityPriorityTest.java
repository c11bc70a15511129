/*
 * Checks that the order of ids kept under a key outlives the object that set it. A first
 * SDMEntityPriority moves an id, saves, and a new one under the same key reorders a fresh array
 * with that order. Each save carries the latest move forward, and a second key keeps its own
 * order.
 */
package com.soldelin.sdm.model;

import android.content.Context;

import com.soldelin.sdm.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;

public class SDMEntityPriorityTest extends AppTest {
    /** The order that the user sets is stored and comes back in a new SDMEntityPriority (a restart), moved again and stored again. */
    @Test
    public void orderSurvivesRestart() {
        Context context = RuntimeEnvironment.getApplication();
        int[] ids = {10, 20, 30};
        SDMEntityPriority first = new SDMEntityPriority("competition", context);
        first.prioritize(ids);
        // goUp at index 2 swaps 30 with the id before it, giving {10, 30, 20}.
        first.goUp(ids, 2);
        assertArrayEquals(new int[]{10, 30, 20}, ids);
        first.save();

        int[] again = {20, 40, 30, 10};
        SDMEntityPriority second = new SDMEntityPriority("competition", context);
        second.prioritize(again);
        // Saved ids come first in the saved order 10, 30, 20; 40 has no saved place and goes last.
        assertArrayEquals(new int[]{10, 30, 20, 40}, again);
        second.goDown(again, 0);
        assertArrayEquals(new int[]{30, 10, 20, 40}, again);
        second.save();

        int[] third = {40, 30, 20, 10};
        new SDMEntityPriority("competition", context).prioritize(third);
        assertArrayEquals(new int[]{30, 10, 20, 40}, third);
        int[] teams = {30, 10};
        // The "team" key shares nothing with "competition", so {30, 10} stays as it was.
        new SDMEntityPriority("team", context).prioritize(teams);
        assertArrayEquals(new int[]{30, 10}, teams);
    }
}
