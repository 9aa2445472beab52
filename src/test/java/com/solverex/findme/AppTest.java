package com.solverex.findme;

import com.solverex.findme.utilities.AppStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiServer;

/** Runs each test against a fresh stand-in server on loopback, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ApiServer server;
    AppStateManager prefs;

    @Before
    public void startServer() throws Exception {
        // A new server per test; its address goes into the findme.server property for the app to
        // reach.
        server = new ApiServer();
        System.setProperty("findme.server", server.getAddress());
        prefs = new AppStateManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A subscriber from Nigeria, as registration leaves the app. */
    void subscribe(String msisdn) {
        // The server's subscriber mark and the app's prefs must agree. NG makes local numbers take
        // 234.
        server.markSubscribed(msisdn);
        prefs.putISO2CountryCode("NG");
        prefs.putVerifiedPhoneNumber(msisdn);
        prefs.putIsSubscriber(true);
    }
}
