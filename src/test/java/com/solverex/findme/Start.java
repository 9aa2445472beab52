package com.solverex.findme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import api.ApiServer;

/**
 * The app's start: launches the launcher activity in Robolectric as Android would, with the
 * stand-in server on loopback, and prints the screen that shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        // The server listens on a free loopback port, so its address exists only now; it is set
        // before launch so the app can read it at start.
        System.setProperty("findme.server", server.getAddress());
        try {
            System.out.println(describe(launch()));
        } finally {
            // This is in finally so the server's thread stops even when launching or describing
            // throws.
            server.stop();
        }
    }

    /** Starts the app from its launcher intent and follows the activities it opens. */
    static Activity launch() throws Exception {
        // This is null when the package declares no launcher activity, and then open throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solverex.findme");
        return follow(open(intent));
    }

    static Activity open(Intent intent) throws Exception {
        // Only explicit intents can be opened, since the class is loaded by its component name. A
        // class that is not an Activity throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that shows once those that `from` started have opened. */
    static Activity follow(Activity from) throws Exception {
        Activity showing = from;
        // Each call takes the intent off the queue. An implicit intent ends the loop and is never
        // opened.
        for (Intent next; (next = shadowOf(showing).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            showing = open(next);
        }
        return showing;
    }

    /** Idles the main looper, where Volley answers, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is twenty seconds from now and is checked once per turn.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets Volley's worker threads post their answers to the main looper.
            Thread.sleep(10);
        }
    }

    /** The activity's name, the text of its visible views, an open dialog's and the last toast. */
    static String describe(Activity activity) {
        // Pending main-thread work runs first, so layout, dialogs and toasts are in place before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed.
        if (dialog != null && dialog.isShowing()) {
            screen.append("Dialog:\n");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        if (ShadowToast.getLatestToast() != null) {
            screen.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        return screen.toString();
    }

    private static void texts(View view, StringBuilder screen) {
        // A hidden view skips its whole subtree, even children that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view without an id prints an empty name.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            // Empty text prints the hint in brackets, or "[null]" when there is no hint, e.g. "
            // EditText name: [Your name] (error: Required)".
            screen.append("  ").append(view.getClass().getSimpleName()).append(' ').append(id).append(": ")
                    .append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]")
                    .append(text.getError() != null ? " (error: " + text.getError() + ")" : "").append("\n");
        }
        // Buttons and EditTexts are TextViews too. Children are visited in order, so lines follow
        // layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
