package com.soldelin.sdm;

import android.app.Activity;

import com.valreto.soldelin.MTNMainActivity;
import com.valreto.soldelin.mci.MCIMainActivity;
import com.valreto.soldelin.mci.MCISubscriptionActivity;
import com.valreto.soldelin.mci.MCIUserManager;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SDMSharedTest extends AppTest {
    /** The gate asks the user manager that init made; a new one (a new start) is closed until it learns of a subscription. */
    @Test
    public void gateClosedForNewUserManager() {
        assertFalse(SDMShared.isUserSubscribed());
        assertTrue(launch(MTNMainActivity.class) instanceof MCISubscriptionActivity);
        assertFalse(SDMShared.isUserSubscribed());
        ((MCIUserManager) SDMShared.getUserManager()).setMCISubscribed(true);
        assertTrue(SDMShared.isUserSubscribed());

        Activity shown = launch(MCIMainActivity.class);
        assertFalse(SDMShared.isUserSubscribed());
        assertTrue(shown instanceof MCISubscriptionActivity);
    }
}
