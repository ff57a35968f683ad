/*
 * Checks the daily bonus dialog on the menu against saved bonus data. Each case rewrites
 * LAST_BONUS_DAY, BONUS_DAY and the level through MenuSteps.reloadWith, then reads the dialog and
 * the day counter. The last bonus day is set relative to today's day of the year. So one day back
 * moves on to the next bonus day, a second reload the same day shows nothing, and a gap of two
 * days starts again at day 1.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import fsw.gfx.fswButton;
import src.data.cPlayerData;

@RunWith(RobolectricTestRunner.class)
public class MenuDailyBonusTest {
    /**
     * Read on the game thread through onGame.
     */
    private static int bonusDay(Device device) {
        return device.onGame(() -> cPlayerData.getInteger(cPlayerData.BONUS_DAY));
    }

    @Test
    public void theDailyBonusShowsOnceADay() {
        // Day of the year, the same scale as the saved last-bonus day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Device device = MenuSteps.toMenu(true);
        try {
            // Level 8, last seen yesterday on bonus day 2: today is day 3.
            MenuSteps.reloadWith(device, () -> {
                cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 8);
                cPlayerData.setInteger(cPlayerData.LAST_BONUS_DAY, today - 1);
                cPlayerData.setInteger(cPlayerData.BONUS_DAY, 2);
            });
            assertTrue(device.find("dailyDlg") != null);
            assertEquals(3, bonusDay(device));
            // Day 2, taken yesterday, can no longer be pressed.
            assertTrue(((fswButton) device.all("btnDay2").get(0)).isDisabled());
            MenuSteps.press(device, "btnDay3");
            // Taking day 3 gives the powerup counts "3 3 3".
            assertEquals("3 3 3", MenuSteps.powerups(device));
            assertTrue(device.waitFor(() -> device.find("dailyDlg") == null, 5000));

            // A plain reload keeps today's saved day, so the dialog must not come back.
            MenuSteps.reloadMenu(device);
            assertNull("once a day", device.find("dailyDlg"));

            // Below level 8 after a purchase (FORCE_POWERUPS), two days later: it starts again.
            MenuSteps.reloadWith(device, () -> {
                cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 2);
                cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS, true);
                cPlayerData.setInteger(cPlayerData.LAST_BONUS_DAY, today - 2);
            });
            // After a two-day gap the counter goes back to 1, and day 1 can be taken.
            assertEquals(1, bonusDay(device));
            assertFalse(((fswButton) device.all("btnDay1").get(0)).isDisabled());
            assertTrue(device.find("dailyDlg") != null);
        } finally {
            device.close();
        }
    }
}
