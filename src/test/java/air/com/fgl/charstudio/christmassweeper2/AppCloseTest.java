/*
 * Closes the app from the menu and checks that the game and its sounds are disposed and three
 * reminders stay scheduled with the kill flag set. Moving the clock eight days on posts all three
 * notifications. The reminder thread then ends, and no reminder is left counted.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import fsw.sound.fswSound;
import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class AppCloseTest {
    @Test
    public void closingDisposesTheGameAndTheRemindersComeLater() {
        Device device = Device.freshStart();
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 60000));
        // Made on the game thread just before closing so the null check below covers a stepped
        // sound as well.
        device.onGame(() -> fswSound.thisPtr.setupSteppedSound("match", ".mp3", 1, 3));
        device.close();

        assertFalse(device.activity.isGameRunning());
        assertTrue(cMain.bDisposing);
        assertEquals(3, DisplayNotification.messageCount);
        assertTrue(DisplayNotification.bKill);
        assertNull("the sounds are cleaned up, a stepped one too", fswSound.thisPtr);
        // Found by the name AndroidLauncherFB gives its reminder thread, so the test can see it
        // exit after the last reminder.
        Thread reminders = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("DisplayNotification")).findFirst().orElseThrow();

        // Eight days is past every reminder's delay, as the three posted notifications show.
        device.passTime(Duration.ofDays(8));
        assertTrue(device.waitFor(() -> notifications.size() == 3 && !reminders.isAlive(), 10000));
        assertEquals(0, DisplayNotification.messageCount);
    }
}
