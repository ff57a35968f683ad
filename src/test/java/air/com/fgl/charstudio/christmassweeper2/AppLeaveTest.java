/*
 * Checks pausing and resuming from the menu. Leaving schedules three reminders, stores the pause
 * time and mutes both sound multipliers. Coming back cancels the reminders, restores music while
 * effects disabled in the settings stay at zero, and keeps the session time running. A pause more
 * than ten minutes old makes the return start a new, shorter session.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fsw.sound.fswSound;
import src.data.cPlayerData;
import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class AppLeaveTest {
    @Test
    public void leavingSchedulesRemindersAndComingBackRestores() {
        Device device = Device.freshStart();
        try {
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 60000));
            // Sound effects are switched off first, so coming back must leave their multiplier at
            // zero while music returns to one.
            device.onGame(() -> cPlayerData.setBoolean(cPlayerData.SFX_ENABLED, false, true));
            device.frames(30);

            device.leave();
            assertEquals(3, DisplayNotification.messageCount);
            long pauseTime = device.onGame(() -> cPlayerData.getLong(cPlayerData.PAUSE_TIME, 0L));
            assertTrue(Math.abs(System.currentTimeMillis() - pauseTime) < 10000);
            assertEquals(0f, fswSound.musicVolumeMult, 0f);
            assertEquals(0f, fswSound.sfxVolumeMult, 0f);
            float session = cMain.thisPtr.getSessionTime();
            assertTrue(session > 1f);

            device.comeBack();
            assertEquals(0, DisplayNotification.messageCount);
            assertEquals(1f, fswSound.musicVolumeMult, 0f);
            assertEquals(0f, fswSound.sfxVolumeMult, 0f);
            assertTrue(cMain.thisPtr.getSessionTime() >= session);

            // more than ten minutes away starts a new snow-globe session
            device.leave();
            // Moves the stored pause time 11 × 60 × 1000 = 660000 ms into the past, beyond the
            // ten-minute limit.
            device.onGame(() -> cPlayerData.setLong(cPlayerData.PAUSE_TIME, System.currentTimeMillis() - 11 * 60 * 1000, true));
            device.comeBack();
            assertTrue(device.onGame(() -> cMain.thisPtr.getSessionTime()) < session);
        } finally {
            device.close();
        }
    }
}
