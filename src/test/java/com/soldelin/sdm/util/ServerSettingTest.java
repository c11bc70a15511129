/*
 * Exercises SdmUtils.serverUrl, which swaps a URL's scheme, host and port for the sdm.server
 * system property when it is set. Also checks a competitions loader that fetches through that
 * setting.
 */
package com.soldelin.sdm.util;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.competition.model.SDMCompetitions;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The setting sdm.server, and a loader that gets its data through it from the data stand-in. */
public class ServerSettingTest extends AppTest {
    @Test
    public void loaderGetsItsDataFromTheStandIn() {
        // apply returns the Response directly, with the decoded SDMCompetitions as its object.
        Response response = new SDMCompetitions().createLoader(null).apply();
        assertEquals(200, response.getCode());
        SDMCompetitions competitions = (SDMCompetitions) response.getObject();
        assertEquals(3, competitions.getCompetitions().size());
        assertEquals("Pro League", ((SDMCompetition) competitions.getCompetitions().get(1)).getName());
    }

    @Test
    public void serverUrlReplacesSchemeAndHostOnly() {
        // The property is saved here and restored in finally, because the other tests read it when
        // they fetch their data.
        String server = System.getProperty("sdm.server");
        try {
            System.setProperty("sdm.server", "http://127.0.0.1:8765");
            assertEquals("http://127.0.0.1:8765/v1/match?match_id=3&a=b", SdmUtils.serverUrl("https://api.example/v1/match?match_id=3&a=b"));
            // An input with its own port and no path takes the setting's whole origin, its port
            // included.
            assertEquals("http://127.0.0.1:8586", SdmUtils.serverUrl("http://notifyhub.example:8586"));
            System.setProperty("sdm.server", "http://localhost");
            assertEquals("http://localhost/ws/x:cancel", SdmUtils.serverUrl("https://seller.example/ws/x:cancel"));
            System.clearProperty("sdm.server");
            // With the property cleared, serverUrl returns its input unchanged.
            assertEquals("https://api.example/v1/match?match_id=3", SdmUtils.serverUrl("https://api.example/v1/match?match_id=3"));
        } finally {
            System.setProperty("sdm.server", server);
        }
    }
}
