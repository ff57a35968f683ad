package air.com.fgl.charstudio.christmassweeper2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import example.studio.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start: AndroidLauncher in Robolectric with the game in its window. While the window is
 * open it idles the main looper and prints what the Android side shows (dialogs, started
 * activities, notifications); an input dialog takes its answer from a line typed on the console.
 * The game's server stand-in runs on loopback, reached through the JVM's proxy setting.
 * Closing the window pauses, stops and destroys the activity. Run with main (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Filled by the console thread and drained by report, so typing never blocks the game loop.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * The last dialog printed and its text; a dialog is printed again only when either changes.
     */
    private Dialog lastDialog;
    private String lastDialogText = "";
    /**
     * Identity-based, so each notification object is printed once, whatever its equals says.
     */
    private final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void main(String[] args) {
        // The process exit code is 0 when the run passed and 1 otherwise.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Sends Android log output from Robolectric to the console.
        ShadowLog.stream = System.out;
        // The game's server stand-in on loopback, reached through the proxy setting.
        GameServer server = MenuSteps.server();
        // readLine blocks, so reading happens on its own thread; it stops at end of input or on
        // any error.
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
        }, "console");
        // A daemon thread does not keep the JVM running after the game window closes.
        console.setDaemon(true);
        console.start();

        Device device = Device.start();
        while (device.activity.isGameRunning()) {
            // Each turn idles the main looper, prints anything new the Android side shows, then
            // waits 15 ms.
            device.idle();
            report(device.activity);
            Device.sleep(15);
        }
        device.close();
        // Reports once more after close, so anything shown while the activity shuts down is
        // printed too.
        report(device.activity);
        server.stop();
    }

    private void report(AndroidLauncher activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            EditText field = shadowOf(alert).getView() instanceof EditText ? (EditText) shadowOf(alert).getView() : null;
            String text = shadowOf(alert).getTitle() + ": " + (shadowOf(alert).getMessage() == null ? "" : shadowOf(alert).getMessage());
            // A dialog on screen is printed once, and again only if a new dialog appears or its
            // title or message changes.
            if (dialog != lastDialog || !text.equals(lastDialogText)) {
                System.out.println("[ANDROID] dialog " + text + (field != null ? " (type the answer and press Enter)" : ""));
                lastDialog = dialog;
                lastDialogText = text;
            }
            // Only a dialog with a text field takes a console line, and poll returns at once when
            // no line is waiting.
            String line = field == null ? null : lines.poll();
            if (line != null) {
                field.setText(line);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        // Drains every started activity recorded since the last report.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // A chooser carries the real intent in EXTRA_INTENT, so that one is printed when
            // present.
            Intent shown = inner != null ? inner : intent;
            System.out.println("[ANDROID] activity started: " + shown.getAction() + " "
                    + (shown.getStringExtra(Intent.EXTRA_TEXT) != null ? shown.getStringExtra(Intent.EXTRA_TEXT) : shown.getDataString()));
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // add returns false for a notification already printed.
            if (!notificationsShown.add(n)) continue;
            System.out.println("[ANDROID] notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
