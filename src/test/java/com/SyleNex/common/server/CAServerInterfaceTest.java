/*
 * Starts one local backend for the class and points the sylenex.server property at it. The tests
 * send real requests through CAServerInterface and check the parsed answers and the rows the
 * backend stores, including a refused action that must throw.
 */
package com.SyleNex.common.server;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import backend.Backend;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CAServerInterfaceTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void registrationReachesTheBackendAndItsAnswerIsParsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built from alternating keys and values.
        ArrayList<CAServerParameter> params = CAServerParameter.from("gcmId", "token-1", "userLanguage", "Hindi");

        JSONObject first = new JSONObject(CAServerInterface.callPHPActionSync(context, "saveGCMRegistration", params));
        // The same registration is sent twice; the backend reports the first as created and the
        // second as updated.
        JSONObject again = new JSONObject(CAServerInterface.callPHPActionSync(context, "saveGCMRegistration", params));

        assertEquals("success", first.getString("status"));
        assertEquals("registration updated", again.getString("status"));
        assertEquals("Hindi", backend.store.find("registrations", "gcmId", "token-1").getString("userLanguage"));
    }

    @Test
    public void aQueuedUrlNamingTheProductionHostIsSentToTheBackend() throws Exception {
        // A URL built for the production host; the assertions pass only if the request reaches the
        // local backend.
        String url = CAServerInterface.buildUrl("https://mail.langapp.example/english-app/home.php", "getCourseVersionList",
                CAServerParameter.from("prefKey", "INITIAL_SCREEN_TYPE"));

        JSONObject config = new JSONObject(CAServerInterface.doSync(url)).getJSONObject("success");

        // Only the one key that was asked for is returned.
        assertEquals(1, config.length());
        assertEquals("1", config.getString("INITIAL_SCREEN_TYPE"));
    }

    @Test(expected = IOException.class)
    public void anActionTheBackendRefusesThrows() throws IOException {
        CAServerInterface.callSyleNexActionSync(null, "noSuchAction", new ArrayList<CAServerParameter>());
    }
}
