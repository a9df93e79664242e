/*
 * Robolectric tests for MainActivity that run real shell commands, such as whoami and ping to
 * localhost. The command runs in the background and posts its output and button changes back to
 * the main looper, so tests poll with idleUntil until the button label returns to "Exec". The
 * tests also check the saved choices in the "prefs" file: some values are written before launch
 * and some are read back after a run.
 */
package org.obsavia.systemtoolsandinfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String output(MainActivity activity) {
        return activity.commandOutputTextView.getText().toString();
    }

    private EditText entry(MainActivity activity, int id) {
        // The entry fields belong to the dialog's view, not the activity's, so they are looked up
        // on alertDialogEnterIP.
        return (EditText) activity.alertDialogEnterIP.findViewById(id);
    }

    // Idles the main looper, for at most 30 seconds, while the background command posts to it.
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop stops early once done reports true. The sleep gives the background thread time
        // to post more work.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle drains anything posted after the condition became true or after the time
        // ran out.
        shadowOf(getMainLooper()).idle();
    }

    private void waitForExec(MainActivity activity) throws InterruptedException {
        idleUntil(() -> activity.execButton.getText().toString().equals("Exec"));
        // Fails the test when the 30 seconds ran out before the label went back to "Exec".
        assertEquals("Exec", activity.execButton.getText().toString());
    }

    // Opens the custom ping dialog from the spinner and presses Ping with the given entries.
    private void customPing(MainActivity activity, String address, String count) {
        activity.commandListSpinner.setSelection(2);
        activity.execButton.performClick();
        // Lets the dialog show before its entry fields are looked up.
        shadowOf(getMainLooper()).idle();
        entry(activity, R.id.editTextAddressEntry).setText(address);
        entry(activity, R.id.editTextCountEntry).setText(count);
        activity.alertDialogEnterIP.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launchShowsInstructionsAndRestoresSavedChoices() {
        // The values are committed before launch so the activity can restore them on startup.
        // Position 14 is "whoami", as the assertion below checks.
        prefs().edit().putInt("commandSelection", 14).putString("pingAddress", "localhost")
                .putString("pingCount", "3").commit();
        MainActivity activity = launch();

        assertEquals(activity.getString(R.string.start_instructions), output(activity));
        // Nineteen entries give positions 0 to 18.
        assertEquals(19, activity.commandListSpinner.getCount());
        assertEquals("whoami", activity.commandListSpinner.getSelectedItem());
        // The dialog is shown first so its fields exist and hold the restored text.
        activity.alertDialogEnterIP.show();
        assertEquals("localhost", entry(activity, R.id.editTextAddressEntry).getText().toString());
        assertEquals("3", entry(activity, R.id.editTextCountEntry).getText().toString());
    }

    @Test
    public void launchFallsBackToFirstCommandPastTheEndOfTheList() {
        // Saved position 19 equals the count, one past the last index 18, so launch selects
        // position 0.
        prefs().edit().putInt("commandSelection", 19).commit();
        assertEquals(0, launch().commandListSpinner.getSelectedItemPosition());
    }

    @Test
    public void execRunsTheCommandAndShowsItsOutput() throws InterruptedException {
        MainActivity activity = launch();
        activity.commandListSpinner.setSelection(14);
        activity.execButton.performClick();
        // The label turns to "KILL" at the click, before the background command has finished.
        assertEquals("KILL", activity.execButton.getText().toString());

        waitForExec(activity);
        // The output must be a newline, at least one " -" pair, a newline, then the JVM's user
        // name and a newline. The output is passed as the failure message.
        assertTrue(output(activity), output(activity).matches("\n( -)+\n" + System.getProperty("user.name") + "\n"));
        assertEquals(14, prefs().getInt("commandSelection", -1));
    }

    @Test
    public void killStopsTheRunningCommand() throws InterruptedException {
        MainActivity activity = launch();
        customPing(activity, "localhost", "0");
        // Waiting for a reply line makes sure the ping process is running before KILL is pressed.
        idleUntil(() -> output(activity).contains("bytes from"));
        assertEquals("KILL", activity.execButton.getText().toString());

        activity.execButton.performClick();
        waitForExec(activity);
        assertTrue(output(activity).contains("=== Process terminated ==="));
    }

    @Test
    public void killTappedBeforeTheProcessStartsStopsItOnceItStarts() throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        // Queued runnables are held instead of run, so the KILL click below lands before the
        // process has started.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = launch();
        customPing(activity, "localhost", "0");

        activity.execButton.performClick();
        // Starts the held task late on its own thread; waitForExec passes only if the activity
        // stops the process and resets the label within 30 seconds.
        new Thread(held.get(0)).start();
        waitForExec(activity);
    }

    @Test
    public void customPingNeedsAnAddressThenRunsWithTheCountAndSavesBoth() throws InterruptedException {
        MainActivity activity = launch();
        // With an empty address there is only a toast: no command runs, the label stays "Exec" and
        // the output is unchanged.
        customPing(activity, "", "2");
        assertEquals("Enter an address please", ShadowToast.getTextOfLatestToast());
        assertEquals("Exec", activity.execButton.getText().toString());
        assertEquals(activity.getString(R.string.start_instructions), output(activity));

        customPing(activity, "localhost", "2");
        waitForExec(activity);
        assertTrue(output(activity), output(activity).contains("2 packets transmitted"));
        assertEquals("localhost", prefs().getString("pingAddress", null));
        assertEquals("2", prefs().getString("pingCount", null));
    }
}
