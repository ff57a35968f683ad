/*
 * Covers loading failures and writes that overlap a load. A save file that cannot be read shows
 * the failed-loading dialog, counts down to zero, closes the dialog and finishes the activity.
 * Each store opened over a file written by the test keeps both the file's value and a put flushed
 * before loading ends. A key taken from the same-named libGDX preferences and then removed
 * disappears from that file too.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import src.data.CustomPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppSaveErrorTest {
    @Test
    public void unreadableSaveShowsTheDialogCountsDownAndExits() throws Exception {
        Device.deleteTree(Device.HOME);
        Device.HOME.mkdirs();
        // Plain text where a serialized object is expected, so the main save cannot be read at
        // start.
        Files.write(new File(Device.HOME, "ChristmasMatch3Preferences_v2.obj").toPath(), "not a save".getBytes());
        Device device = Device.start();
        try {
            // Up to a minute, since the game loads in its window before the failure shows.
            assertTrue(device.waitFor(() -> device.activity.alert != null && device.activity.alert.isShowing(), 60000));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(alert).getMessage().toString().startsWith(device.activity.getString(R.string.failed_loading)));

            assertTrue(device.waitFor(() -> !device.activity.isGameRunning(), 30000));
            assertTrue(device.activity.isFinishing());
            // At the end the countdown text shows zero seconds, appended to the original message.
            assertEquals(device.activity.getString(R.string.failed_loading) + " " + device.activity.getString(R.string.closing_in, 0),
                    shadowOf(alert).getMessage().toString());
            assertFalse(alert.isShowing());
        } finally {
            device.close();
        }
    }

    /**
     * What is put or flushed as the save starts loading joins what the file holds, and a key removed
     * from the old store stays removed for the next start.
     */
    @Test
    public void theSaveKeepsWritesMadeAsItLoadsAndForgetsRemovedKeys() throws Exception {
        Device device = MenuSteps.toMenu(true);
        try {
            HashMap<String, Object> held = new HashMap<>();
            held.put("saved", 1);
            // Twenty separate stores repeat the same race between the file load and an early put
            // and flush.
            for (int i = 1; i <= 20; i++) {
                // Each file holds a serialized map with one key, written before its store is
                // opened.
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Device.HOME, "Store" + i + "_v2.obj")))) {
                    out.writeObject(held);
                }
                CustomPreferences store = new CustomPreferences("Store" + i, false);
                store.putInteger("put", i);
                store.flush();
                // isReady turns true once the load has finished; only then are the file's key and
                // the early put both checked.
                assertTrue(device.waitFor(store::isReady, 5000));
                assertEquals(i, store.getInteger("put"));
                assertEquals(1, store.getInteger("saved"));
            }

            // Written through libGDX's own preferences under the same name; the custom store then
            // reads the key from it.
            Preferences old = Gdx.app.getPreferences("Store");
            old.putInteger("old", 5);
            old.flush();
            CustomPreferences store = new CustomPreferences("Store", false);
            assertEquals(5, store.getInteger("old"));
            store.remove("old");
            store.flush();
            // Reads the libGDX preferences file under the save folder directly, polling up to five
            // seconds until the removal has reached disk.
            assertTrue(device.waitFor(() -> !new Lwjgl3Preferences(Gdx.files.absolute(new File(Device.HOME, "prefs/Store").getPath())).contains("old"), 5000));
        } finally {
            device.close();
        }
    }
}
