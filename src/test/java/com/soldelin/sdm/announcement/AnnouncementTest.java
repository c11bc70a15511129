package com.soldelin.sdm.announcement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.SDMShared;
import com.valreto.soldelin.MTNMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in lists an introduction for this version (18_intro) and an update to version 19 (19_update). */
public class AnnouncementTest extends AppTest {

    /** Waits for the count-th dialog shown with the title (1 for the first) and gives it. */
    private static AlertDialog await(final String title, final int count) {
        final AlertDialog[] dialog = new AlertDialog[1];
        waitUntil(title + " " + count, new Callable<Boolean>() {
            public Boolean call() {
                dialog[0] = count(title) >= count ? last(title) : null;
                return dialog[0] != null;
            }
        });
        return dialog[0];
    }

    private static int count(String title) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (title.equals(shadowOf((AlertDialog) d).getTitle().toString())) n++;
        return n;
    }

    private static AlertDialog last(String title) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (title.equals(shadowOf((AlertDialog) dialogs.get(i)).getTitle().toString())) return (AlertDialog) dialogs.get(i);
        return null;
    }

    @Test
    public void aNewAnnouncementShowsOnceConfirmed() throws Exception {
        launch(MTNMainActivity.class);
        AlertDialog intro = await("Welcome", 1);
        assertEquals("Follow the live scores of your teams.\nPredict results and climb the points table.", shadowOf(intro).getMessage().toString());
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The app again, in a new process: the update, not answered, is offered again; the introduction is not.
        reset(SDMShared.class);
        launch(MTNMainActivity.class);
        await("Version 19", 2);
        assertEquals(1, count("Welcome"));
    }

    /** An update answered "later" is offered again only when the open count is a multiple of 10. */
    @Test
    public void anUpdateIsOfferedAgainOnEveryTenthOpen() {
        launch(MTNMainActivity.class);
        await("Version 19", 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("Welcome", 1);

        // A list pass at open 13: the introduction, never answered, shows again and the update does not.
        SDMShared.getUserSettings().setLaunchCount(13);
        new AnnouncementHandler(SDMShared.getMainActivity());
        await("Welcome", 2);
        assertEquals(1, count("Version 19"));

        SDMShared.getUserSettings().setLaunchCount(20);
        new AnnouncementHandler(SDMShared.getMainActivity());
        await("Version 19", 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
    }
}
