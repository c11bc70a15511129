package com.valreto.soldelin;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldelin.sdm.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SDMApplicationMCITest extends AppTest {
    /** The manifest's application class starts, with the store, analytics and crash reporter stand-ins, and sets up image loading. */
    @Test
    public void applicationStarts() {
        assertSame(RuntimeEnvironment.getApplication(), SDMApplicationMCI.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
