/*
 * Checks SDMAsyncReceive: it runs an SDMFunction in the background and reports the Response on the
 * main thread, to a TaskCallback or a ResponseListener. The test function records which thread it
 * runs on, counts down started, blocks on a latch the test supplies, counts down applied, and
 * returns Response(200, text). The callback records its pre and post calls with their threads.
 * calls is a synchronized list because the background thread and the main thread both write to it.
 */
package com.soldelin.sdm.util;

import android.os.Looper;

import com.soldelin.sdm.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SDMAsyncReceiveTest extends AppTest {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * JUnit creates a new test instance for each test, so these latches start at count 1 in every
     * test.
     */
    private final CountDownLatch started = new CountDownLatch(1), applied = new CountDownLatch(1);

    private SDMFunction<String, Response> function(final CountDownLatch go) {
        // "ok" is the input the function is given, and apply receives it as text.
        return new SDMFunction<String, Response>("ok") {
            @Override
            public Response apply(String text) {
                calls.add("apply " + text + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " in background"));
                started.countDown();
                try {
                    // A latch whose count is 0 lets the function through at once; the 10-second
                    // bound keeps a stuck test from hanging.
                    go.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    calls.add("interrupted");
                }
                applied.countDown();
                return new Response(200, text);
            }
        };
    }

    private final TaskCallback callback = new TaskCallback() {
        @Override
        public void onPreExecute() {
            calls.add("pre" + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " in background"));
        }

        @Override
        public void onPostExecute(Object result) {
            calls.add("post " + ((Response) result).getMessage() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " in background"));
        }
    };

    /** The function runs in the background; the callback hears its start and its Response on the main thread. */
    @Test
    public void deliversOnMainThread() {
        new SDMAsyncReceive<String>(function(new CountDownLatch(0)), callback).start();
        waitUntil("the response", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three entries: pre, apply and post.
                return calls.size() == 3;
            }
        });
        assertEquals(Arrays.asList("pre on main", "apply ok in background", "post ok on main"), calls);
    }

    /** A task cancelled while it runs hands nothing on, to a callback or a listener. */
    @Test
    public void nothingAfterCancel() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        SDMAsyncReceive<String> task = new SDMAsyncReceive<String>(function(go), new ResponseListener() {
            @Override
            public void onResponseReceived(Response response) {
                calls.add("received");
            }
        });
        task.start();
        // Waits until the function is actually running, so the cancel hits a task in progress.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // cancel(false) does not interrupt the function, so "interrupted" is not recorded;
        // releasing go lets it run to the end.
        task.cancel(false);
        go.countDown();
        assertTrue(applied.await(10, TimeUnit.SECONDS));
        // The result is posted to the main thread once the function returns; it is run there.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(20);
        // Runs the posted result, which a cancelled task must drop.
        idle();
        assertTrue(task.isCancelled());
        // Only the function's own entry is recorded: no "received" from the listener.
        assertEquals(Arrays.asList("apply ok in background"), calls);
    }
}
