package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.data.cPlayerData;
import src.entity.cTimeBar;
import src.scenes.cGame;
import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class GameWinTest {
    /** The last level, 10, won with the hammer on each chocolate and chain. */
    @Test
    public void lastLevelWonSavesStarsAndCompletesTheLevels() {
        GameSteps game = GameSteps.start(() -> {
            cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9);
            cPlayerData.setInteger(cPlayerData.HAMMERS, 60);
            cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false);
            cPlayerData.setBoolean(cPlayerData.NEED_TO_START_ORNAMENT_HELP, false);
        });
        Device device = game.device;
        try {
            game.play(10);
            // opened, not won: the levels are not complete yet
            assertFalse(cMenu.bCompletedMaxLevel);
            game.hammerAllChocolate();
            assertTrue(device.waitFor(() -> game.shown("completeDlg"), 60000));
            assertEquals(10, (int) device.onGame(() -> cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL)));
            int stars = device.onGame(() -> Device.<cTimeBar>field(cGame.thisPtr, "timeBar").getStarCount());
            assertTrue(stars > 0);
            assertEquals(stars, (int) device.onGame(() -> cPlayerData.getIntArray(cPlayerData.STARS)[9]));
            assertTrue(cMenu.bCompletedMaxLevel);
            // the last level offers again and home, no next level
            assertTrue(device.find("btnAgain") != null && device.find("btnNext") == null);
            assertTrue(device.press("btnInstantHome"));
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 30000));
            assertTrue(game.shown("allCompleteDlg"));
        } finally {
            device.close();
        }
    }
}
