package com.soldelin.sdm.util;

import Com.valreto.soldelin.R;

import com.soldelin.sdm.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The parsing and formatting helpers that the screens' info rows and articles rest on. */
public class SdmUtilsTest extends AppTest {
    /** A date that does not parse reads as the failure value, not as the time since 1970. */
    @Test
    public void unreadableDateGivesTheFailureValue() {
        assertEquals(-1, SdmUtils.secondsSince("1990"));
        assertEquals(-1, SdmUtils.yearsSince("1990"));
    }

    /** A colour with a small red part still gives six hex digits. */
    @Test
    public void colourHexHasSixDigits() {
        assertEquals("#0d3b10", SdmUtils.colorToHex(R.color.colorPrimaryDark, RuntimeEnvironment.getApplication()));
    }
}
