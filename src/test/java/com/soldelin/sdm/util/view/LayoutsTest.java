/*
 * Inflates every XML file under src/main/res/layout into a FrameLayout of the running main
 * activity. Each is then measured at exactly 480 by 800 and laid out. Failures are collected
 * rather than stopping at the first.
 */
package com.soldelin.sdm.util.view;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.SDMShared;
import com.valreto.soldelin.MTNMainActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class LayoutsTest extends AppTest {
    /** Every layout, the app's custom views among them, inflates, measures and lays out in the app's main activity. */
    @Test
    public void everyLayoutInflatesInTheMainActivity() throws Exception {
        launch(MTNMainActivity.class);
        Activity main = SDMShared.getMainActivity();
        LayoutInflater inflater = main.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, so the test must run from the module
        // root; because the list comes from disk, a new layout file is covered without an edit
        // here.
        String[] layouts = new File("src/main/res/layout").list();
        for (String name : layouts) {
            name = name.replace(".xml", "");
            try {
                FrameLayout parent = new FrameLayout(main);
                // Finds the resource id by reflection on R.layout, using the file name without
                // .xml as the field name.
                inflater.inflate(R.layout.class.getField(name).getInt(null), parent, true);
                parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                parent.layout(0, 0, 480, 800);
            } catch (Exception e) {
                e.printStackTrace();
                failed.add(name + ": " + e);
            }
        }
        // Comparing against an empty list makes the failure message name every layout that threw,
        // with its exception.
        assertEquals(new ArrayList<String>(), failed);
    }
}
