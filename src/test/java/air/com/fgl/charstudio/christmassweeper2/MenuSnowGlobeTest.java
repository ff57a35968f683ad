/*
 * Checks the snow globe on the level map. Tapping the empty globe first opens its help dialog. The
 * private session clock is then moved by reflection to half a second short of thirty minutes, so
 * the globe fills within the wait. Tapping the full globe opens the reward dialog. Collecting it
 * adds powerups, sets the forced-powerups flag and starts a new session.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import src.data.cPlayerData;

@RunWith(RobolectricTestRunner.class)
public class MenuSnowGlobeTest {
    @Test
    public void aFullSnowGlobeGivesPowerups() {
        Device device = MenuSteps.toMenu(true);
        try {
            // While the globe is not full, a tap only explains it.
            MenuSteps.tapImage(device, "globe_empty");
            assertTrue(device.waitFor(() -> device.find("snowGlobeHelpDlg") != null, 5000));
            MenuSteps.press(device, "btnCloseSnowGlobeHelp");
            assertTrue(device.waitFor(() -> device.find("snowGlobeHelpDlg") == null, 5000));

            // The session has run for all but the last half second of its 30 minutes.
            device.onGame(() -> {
                // sessionTime is private, so it is set through reflection on the game thread.
                Field session = cMain.class.getDeclaredField("sessionTime");
                session.setAccessible(true);
                // 30 * 60 - 0.5 = 1799.5 seconds, so the globe fills after about half a second of
                // play.
                session.setFloat(cMain.thisPtr, 30 * 60 - 0.5f);
                return null;
            });
            assertTrue(device.waitFor(() -> cMain.thisPtr.isSnowGlobeFull(), 5000));
            MenuSteps.tapImage(device, "globe_empty");
            assertTrue(device.waitFor(() -> device.find("snowGlobeRewardDlg") != null, 5000));
            MenuSteps.press(device, "btnCollectSnowGlobeReward");
            // From the fresh "2 2 2", the reward adds three of each powerup.
            assertEquals("5 5 5", MenuSteps.powerups(device));
            assertTrue(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS)));
            // The session clock restarts near zero once the reward is collected.
            assertTrue("a new session", device.onGame(() -> cMain.thisPtr.getSessionTime() < 5));
            assertTrue(device.waitFor(() -> device.find("snowGlobeRewardDlg") == null, 5000));
        } finally {
            device.close();
        }
    }
}
