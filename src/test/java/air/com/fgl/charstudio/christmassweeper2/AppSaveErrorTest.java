package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppSaveErrorTest {
    @Test
    public void unreadableSaveShowsTheDialogCountsDownAndExits() throws Exception {
        Device.deleteTree(Device.HOME);
        Device.HOME.mkdirs();
        Files.write(new File(Device.HOME, "ChristmasMatch3Preferences_v2.obj").toPath(), "not a save".getBytes());
        Device device = Device.start();
        try {
            assertTrue(device.waitFor(() -> device.activity.alert != null && device.activity.alert.isShowing(), 60000));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(alert).getMessage().toString().startsWith(device.activity.getString(R.string.failed_loading)));

            assertTrue(device.waitFor(() -> !device.activity.isGameRunning(), 30000));
            assertTrue(device.activity.isFinishing());
            assertEquals(device.activity.getString(R.string.failed_loading) + " " + device.activity.getString(R.string.closing_in, 0),
                    shadowOf(alert).getMessage().toString());
            assertFalse(alert.isShowing());
        } finally {
            device.close();
        }
    }
}
