/*
 * Checks a reminder from end to end. Leaving, coming back and leaving again leaves three reminders
 * pending, not six. A day and a minute later, id 200 is posted with the expected title, text,
 * small icon, channel and tap target, while id 100 has not come yet. Coming back then cancels id
 * 100, so it still has not appeared eight days on.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class AppReminderTest {
    @Test
    public void aDueReminderIsPostedAndACancelledOneNeverComes() {
        Device device = Device.freshStart();
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        try {
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 60000));
            device.leave();
            device.comeBack();
            device.leave();
            // leaving again replaces the reminders: three are pending, not six
            assertEquals(3, DisplayNotification.messageCount);

            device.passTime(Duration.ofHours(24).plusMinutes(1));
            // Idles until the reminder thread has posted it, up to ten seconds.
            assertTrue(device.waitFor(() -> notifications.getNotification(200) != null, 10000));
            Notification reminder = notifications.getNotification(200);
            assertEquals("Christmas Crush", reminder.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(device.activity.getString(R.string.not2), reminder.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.mipmap.ic_launcher, reminder.getSmallIcon().getResId());
            assertEquals("christmas_crush_fgl_obg", reminder.getChannelId());
            // Tapping the reminder opens the game's launcher activity.
            assertEquals(AndroidLauncher.class.getName(),
                    shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
            // Id 100 has a longer delay and is still pending at this point.
            assertNull(notifications.getNotification(100));

            device.comeBack();
            assertEquals(0, DisplayNotification.messageCount);
            // Coming back empties the pending count and leaves the kill flag cleared.
            assertFalse(DisplayNotification.bKill);
            device.passTime(Duration.ofDays(8));
            // Frames let anything still running settle before the final check that the cancelled
            // reminder never came.
            device.frames(10);
            assertNull(notifications.getNotification(100));
        } finally {
            device.close();
        }
    }
}
