/*
 * Checks launch routing: a fresh install lands on NumberEntryActivity and has NG stored as its
 * country, while after subscribe the launch reaches MainActivity, whose alert-list button opens
 * NumbersActivity.
 */
package com.solverex.findme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void newUserLandsOnNumberEntryAndSubscriberReachesAlertList() throws Exception {
        Activity first = Start.launch();
        assertTrue(first instanceof NumberEntryActivity);
        // NG is stored by the launch itself, since nothing has been stored before this point.
        assertEquals("NG", prefs.getISO2CountryCode());

        subscribe("2348031234567");
        Activity main = Start.launch();
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.alert_list_button).performClick();
        assertTrue(Start.follow(main) instanceof NumbersActivity);
    }
}
