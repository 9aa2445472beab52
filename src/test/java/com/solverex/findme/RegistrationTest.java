/*
 * Tests the sign-up flow. A number entered on NumberEntryActivity is sent to the local server, the
 * SMS the server delivers back fills CodeEntryActivity's field, and confirming leads either to
 * MainActivity for a subscriber or to a subscription offer for an unpaid number. Other tests cover
 * country selection, number validation, a wrong code, a server error reply and an unreachable
 * server.
 */
package com.solverex.findme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import api.ApiServer;

public class RegistrationTest extends AppTest {

    /**
     * System.nanoTime makes each stored value differ from any stored before, so the poll always
     * sees a change.
     */
    @After
    public void endCodePolling() {
        // CodeEntryActivity polls until a new code is stored; a test that stored none ends it here.
        prefs.putReceivedConfirmationCode("end" + System.nanoTime());
    }

    /**
     * Launches the app fresh, types the number and taps send without waiting, so callers wait for
     * the server's reply themselves.
     */
    private Activity sendNumber(String number) throws Exception {
        Activity entry = Start.launch();
        ((EditText) entry.findViewById(R.id.number)).setText(number);
        entry.findViewById(R.id.send_button).performClick();
        return entry;
    }

    /**
     * Waits for the next activity and follows it to CodeEntryActivity, then has the server deliver
     * its SMS there. Once the field fills, it checks that the filled code equals the code stored
     * as sent, and only then taps confirm.
     */
    private CodeEntryActivity confirmedBySms(String number, String msisdn) throws Exception {
        Activity entry = sendNumber(number);
        Start.await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        assertEquals("Sent Successfully", ShadowToast.getTextOfLatestToast());
        CodeEntryActivity codeEntry = (CodeEntryActivity) Start.follow(entry);
        assertTrue(server.deliverSms(codeEntry, msisdn));
        EditText code = codeEntry.findViewById(R.id.code_entry);
        Start.await(() -> code.getText().length() > 0);
        assertEquals(prefs.getSentConfirmationCode(), code.getText().toString());
        codeEntry.findViewById(R.id.confirm_button).performClick();
        return codeEntry;
    }

    @Test
    public void subscribedNumberConfirmedBySmsOpensMainScreen() throws Exception {
        server.markSubscribed("2348031234567");
        // A local number with spaces is entered, and the SMS comes back to its 234-prefixed form.
        CodeEntryActivity codeEntry = confirmedBySms("0803 123 4567", "2348031234567");
        Start.await(() -> shadowOf(codeEntry).peekNextStartedActivity() != null);
        assertEquals("2348031234567", prefs.getVerifiedPhoneNumber());
        assertTrue(prefs.isSubscriber());
        assertTrue(Start.follow(codeEntry) instanceof MainActivity);
    }

    @Test
    public void unpaidNumberIsOfferedSubscriptionBySms() throws Exception {
        CodeEntryActivity codeEntry = confirmedBySms("07061234567", "2347061234567");
        // Waiting until the latest dialog has a yes button ensures it is the subscription offer
        // and not some earlier dialog.
        Start.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Not Subscribed!", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        assertFalse(prefs.isSubscriber());

        // Accepting sends the subscription SMS, then shows the success dialog.
        offer.findViewById(R.id.yes).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("35083", sms.getDestinationAddress());
        assertEquals("Findme", sms.getText());
        assertEquals("Successful!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void unpaidNumberDecliningGoesHome() throws Exception {
        CodeEntryActivity codeEntry = confirmedBySms("07061234567", "2347061234567");
        Start.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        // Declining sends the user to the home screen.
        assertTrue(shadowOf(codeEntry).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void numberFromADashedRegionIsSentToItsDigits() throws Exception {
        Activity entry = Start.launch();
        Spinner countries = entry.findViewById(R.id.countries_spinner);
        // Index 222 is expected to select "United States +1", as the later assertion checks.
        // Idling the looper lets the selection take effect before the number is typed.
        countries.setSelection(222);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) entry.findViewById(R.id.number)).setText("(650) 253-0000");
        entry.findViewById(R.id.send_button).performClick();
        Start.await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        assertEquals("United States +1", countries.getSelectedItem());
        // Parentheses, spaces and dashes are dropped and dialing code 1 is prefixed, giving one
        // outbox message for 16502530000.
        assertEquals(1, server.getOutbox("16502530000").size());
    }

    @Test
    public void emptyAndInvalidNumbersAreRefused() throws Exception {
        Activity entry = sendNumber("");
        EditText number = entry.findViewById(R.id.number);
        assertEquals("Number Cannot Be Empty", number.getError().toString());

        // "12345" is refused as invalid before any request: nothing is queued for its 234-prefixed
        // form and no activity starts.
        number.setText("12345");
        entry.findViewById(R.id.send_button).performClick();
        assertEquals("Invalid Number", number.getError().toString());
        assertTrue(server.getOutbox("23412345").isEmpty());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void wrongCodeOpensNothing() throws Exception {
        // Seeds the state CodeEntryActivity reads, then stores a received code that differs from
        // the sent one. The code fills the field, but confirming it verifies nothing, opens no
        // dialog and starts no activity.
        prefs.putNonVerifiedPhoneNumber("2348031234567");
        prefs.putSentConfirmationCode("123456");
        CodeEntryActivity codeEntry = Robolectric.setupActivity(CodeEntryActivity.class);
        prefs.putReceivedConfirmationCode("654321");
        EditText code = codeEntry.findViewById(R.id.code_entry);
        Start.await(() -> code.getText().length() > 0);
        codeEntry.findViewById(R.id.confirm_button).performClick();
        assertEquals("", prefs.getVerifiedPhoneNumber());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(codeEntry).getNextStartedActivity());
    }

    @Test
    public void serverErrorCodeAndUnreachableServerAreShown() throws Exception {
        // An empty unverified number with a matching code makes the server reply with an error.
        // The generic toast shows and the subscriber flag stays off.
        prefs.putNonVerifiedPhoneNumber("");
        prefs.putSentConfirmationCode("123456");
        CodeEntryActivity codeEntry = Robolectric.setupActivity(CodeEntryActivity.class);
        ((EditText) codeEntry.findViewById(R.id.code_entry)).setText("123456");
        codeEntry.findViewById(R.id.confirm_button).performClick();
        Start.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wroing, Try Again!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isSubscriber());

        // With the server stopped, sending fails with a Volley NoConnectionError whose text is
        // shown as a toast, and no activity starts.
        server.stop();
        Activity entry = sendNumber("08031234567");
        Start.await(() -> ShadowToast.getTextOfLatestToast().startsWith("com.android.volley.NoConnectionError"));
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
