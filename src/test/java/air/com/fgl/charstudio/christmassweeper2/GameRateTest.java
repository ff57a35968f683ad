/*
 * Plays level 10 with level 9 recorded as done and checks the rating prompt it shows. No keeps the
 * ASK_FOR_REVIEW flag set, so restarting the level through the pause dialog's Again shows the
 * prompt again. Yes starts a view intent for the game's store page and clears the flag.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import src.data.cPlayerData;
import src.scenes.cGame;

@RunWith(RobolectricTestRunner.class)
public class GameRateTest {
    @Test
    public void levelTenAsksForARating() {
        GameSteps game = GameSteps.start(() -> cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9));
        Device device = game.device;
        try {
            game.play(10);
            assertTrue(game.shown("rateDlg"));
            // not now closes it, and it is asked again
            assertTrue(device.press("btnNoRate"));
            game.gone("rateDlg");
            assertTrue(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.ASK_FOR_REVIEW)));
            assertTrue(game.press("btnHome"));
            cGame first = cGame.thisPtr;
            assertTrue(device.press("btnAgain"));
            assertTrue(device.waitFor(() -> cGame.thisPtr != first && Device.inScene(cGame.class), 30000));
            assertTrue(game.shown("rateDlg"));
            // yes opens the store page
            assertTrue(device.press("btnYesRate"));
            // The test polls up to 5 s for a started activity, then takes it off Robolectric's
            // record of started activities.
            assertTrue(device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The URI carries the same id as this test's package name.
            assertEquals("market://details?id=air.com.fgl.charstudio.christmassweeper2", page.getDataString());
            assertFalse(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.ASK_FOR_REVIEW)));
            game.gone("rateDlg");
        } finally {
            device.close();
        }
    }
}
