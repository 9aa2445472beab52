/*
 * Robolectric tests of NumbersActivity's alert list against the local ApiServer. They cover
 * loading, adding and deleting members, the toast shown for each server reply, the fallback to the
 * list kept in AppStateManager when the server cannot be reached, validation in the add dialog,
 * and filling the number from a picked contact. The helpers drive the UI as a user would, then
 * wait for the progress dialog to close or for a new toast, because replies arrive after the click
 * returns.
 */
package com.solverex.findme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlertListTest extends AppTest {
    private static final String ME = "2348031234567";

    /** The list once the load's progress dialog has closed. */
    private static ListView loaded(NumbersActivity list) throws Exception {
        // The latest dialog right after setup is taken to be the loading progress dialog, so it
        // must be captured before any other dialog opens.
        Dialog progress = ShadowDialog.getLatestDialog();
        Start.await(() -> !progress.isShowing());
        return list.findViewById(R.id.listView);
    }

    private static String toastAfter(Runnable action) throws Exception {
        // Counting toasts before the action means an older toast with the same text cannot end the
        // wait. The text returned is that of the latest toast once the count has grown.
        int shown = ShadowToast.shownToastCount();
        action.run();
        Start.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the add dialog through the floating button and fills both fields without submitting,
     * so callers can either submit or inspect field errors.
     */
    private static Dialog addDialog(NumbersActivity list, String name, String number) {
        list.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.phone_number)).setText(number);
        return dialog;
    }

    private static String add(NumbersActivity list, String name, String number) throws Exception {
        Dialog dialog = addDialog(list, name, number);
        return toastAfter(() -> dialog.findViewById(R.id.add).performClick());
    }

    private static String delete(ListView rows, int row, int answer) throws Exception {
        // populateItems lays out the rows so getChildAt can return a row view.
        shadowOf(rows).populateItems();
        rows.getChildAt(row).findViewById(R.id.delete).performClick();
        // answer is the id of the confirmation dialog's yes or no button, and the toast that
        // answer triggers is returned.
        return toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(answer).performClick());
    }

    @Test
    public void membersAreLoadedAddedAndDeleted() throws Exception {
        subscribe(ME);
        NumbersActivity list = Robolectric.setupActivity(NumbersActivity.class);
        ListView rows = loaded(list);
        assertEquals(0, rows.getCount());
        assertEquals("Added Successfully", add(list, "Ada", "0805 123 4567"));
        assertEquals("Added Successfully", add(list, "Bola", "+2347061234567"));
        assertEquals("Added Successfully", add(list, "Sam", "+1 650-253-0000"));
        assertEquals(3, rows.getCount());
        // For country NG a leading 0 becomes 234, so "0805 123 4567" is stored as "2348051234567".
        // A leading + and spaces or dashes are dropped. Entries are kept as name:number, joined by
        // commas in the order they were added.
        assertEquals("Ada:2348051234567,Bola:2347061234567,Sam:16502530000", prefs.getAlertList());

        // Answering no still shows the toast "No" and leaves the list unchanged.
        assertEquals("No", delete(rows, 0, R.id.no));
        assertEquals(3, rows.getCount());
        assertEquals("Deleted Successfully", delete(rows, 0, R.id.yes));
        assertEquals(2, rows.getCount());
        assertEquals("Bola:2347061234567,Sam:16502530000", prefs.getAlertList());

        // Clearing the kept list before reopening shows that the rows come from the server and
        // that the load writes the server's list back into the preferences.
        prefs.putAlertList("");
        ListView reloaded = loaded(Robolectric.setupActivity(NumbersActivity.class));
        assertEquals(2, reloaded.getCount());
        assertEquals("Bola:2347061234567,Sam:16502530000", prefs.getAlertList());
    }

    @Test
    public void serverCodesShowTheirMessages() throws Exception {
        // With no subscriber state stored at all, the load fails with the generic message and the
        // list stays empty.
        assertEquals(0, loaded(Robolectric.setupActivity(NumbersActivity.class)).getCount());
        assertEquals("Something went wrong. Try again later", ShadowToast.getTextOfLatestToast());

        // A verified number that the server does not know as subscribed gets the not-a-subscriber
        // message instead.
        prefs.putVerifiedPhoneNumber(ME);
        loaded(Robolectric.setupActivity(NumbersActivity.class));
        assertEquals("You are not a subscriber", ShadowToast.getTextOfLatestToast());

        subscribe(ME);
        NumbersActivity list = Robolectric.setupActivity(NumbersActivity.class);
        loaded(list);
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        assertEquals("Added Successfully", add(list, "Ada", "08051234567"));
        assertEquals("Member already exists", add(list, "Ada again", "08051234567"));
        // The loop starts at 2 because one member is already present, so afterwards the list holds
        // exactly MAX_ALERT_LIST_MEMBERS and the next add is refused. Each number differs in its
        // last two digits, 62 upward.
        for (int i = 2; i <= api.ApiServer.MAX_ALERT_LIST_MEMBERS; i++) {
            assertEquals("Added Successfully", add(list, "Member " + i, "080512345" + (60 + i)));
        }
        assertEquals("Reached maximum number of allowed members", add(list, "One too many", "08051234599"));

        // This activity loads before the delete, so its first row still names a member the server
        // has since removed, and deleting that row yields "Member does not exist".
        ListView stale = loaded(Robolectric.setupActivity(NumbersActivity.class));
        assertEquals("Deleted Successfully", delete(loaded(list), 0, R.id.yes));
        assertEquals("Member does not exist", delete(stale, 0, R.id.yes));
    }

    @Test
    public void keptListShowsOfflineWhenServerIsUnreachable() throws Exception {
        subscribe(ME);
        // With the server stopped, the load falls back to the kept preference list and says it is
        // showing it offline.
        server.stop();
        prefs.putAlertList("Ada:2348051234567,Bola:2347061234567");
        assertEquals(2, loaded(Robolectric.setupActivity(NumbersActivity.class)).getCount());
        assertEquals("No Internet Connection, Showing Offline List", ShadowToast.getTextOfLatestToast());

        prefs.putAlertList("");
        // With no kept list either, only "No Record Found" is shown. The same activity can still
        // add once a server is back, and the add updates its own list view.
        NumbersActivity empty = Robolectric.setupActivity(NumbersActivity.class);
        Start.await(() -> "No Record Found".equals(ShadowToast.getTextOfLatestToast()));
        // startServer creates a new server that knows no subscribers, so subscribe must be called
        // again before adding.
        startServer();
        subscribe(ME);
        assertEquals("Added Successfully", add(empty, "Ada", "08051234567"));
        assertEquals(1, ((ListView) empty.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void emptyNameOrNumberIsRefused() throws Exception {
        subscribe(ME);
        NumbersActivity list = Robolectric.setupActivity(NumbersActivity.class);
        loaded(list);
        // An empty name is refused on its own field.
        Dialog dialog = addDialog(list, "", "08051234567");
        dialog.findViewById(R.id.add).performClick();
        assertEquals("Name Cannot Be Empty", ((EditText) dialog.findViewById(R.id.name)).getError().toString());

        dialog = addDialog(list, "Ada", "");
        dialog.findViewById(R.id.add).performClick();
        assertEquals("Phone Number Cannot Be Empty", ((EditText) dialog.findViewById(R.id.phone_number)).getError().toString());
        // A refused add leaves the dialog open and stores nothing in the kept list.
        assertTrue(dialog.isShowing());
        assertEquals("", prefs.getAlertList());
    }

    /** Contact 1 has two numbers, contact 2 one. */
    public static class Contacts extends ContentProvider {
        /**
         * Phone lookups are recognised by their path. Every contact gets the 0706 number, and a
         * selection ending in " 1" also lists the 0805 number first. Any other query returns one
         * contact row for the id in the URI's last segment, marked as having a phone number.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                if (selection.endsWith(" 1")) {
                    phones.addRow(new Object[]{"0805 123 4567"});
                }
                phones.addRow(new Object[]{"0706 123 4567"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{"_id", "has_phone_number", "display_name"});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "1", "Ada"});
            return contact;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsTheNumber() throws Exception {
        // Registers Contacts under the contacts authority, so the activity's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        subscribe(ME);
        NumbersActivity list = Robolectric.setupActivity(NumbersActivity.class);
        loaded(list);
        EditText number = addDialog(list, "Ada", "").findViewById(R.id.phone_number);
        long now = SystemClock.uptimeMillis();
        // A touch released one pixel inside the right edge of the number field is expected to
        // start the contact picker, as the next assertions check.
        number.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, number.getRight() - 1, 1, 0));
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(list).receiveResult(pick, NumbersActivity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        // Contact 1 has two numbers, so a chooser appears. Item 1 is the 0706 number, which the
        // field receives normalised to 2347061234567.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("2347061234567", number.getText().toString());

        // Contact 2 has only the 0706 number, so no chooser is involved, and the field must still
        // read that same normalised number.
        shadowOf(list).receiveResult(pick, NumbersActivity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
        assertEquals("2347061234567", number.getText().toString());
    }
}
