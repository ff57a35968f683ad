package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.data.cPlayerData;
import src.scenes.cGame;

@RunWith(RobolectricTestRunner.class)
public class GameRewardTest {
    /** Level 3 (eight chocolates) replayed from MAX_DONE_LEVEL 7 and won with the hammer. */
    @Test
    public void rewardedOffersInTheLevelAndAtItsEnd() {
        GameSteps game = GameSteps.start(() -> {
            cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 7);
            cPlayerData.setInteger(cPlayerData.HAMMERS, 20);
            cPlayerData.setBoolean(cPlayerData.TIME_TIP, true);
        });
        Device device = game.device;
        try {
            assertTrue(device.waitFor(() -> cMain.isRewardedAdReady(), 10000));
            game.play(3);
            // hammered until under half of the chocolate is left: after 20 s of idle play the
            // offer comes up; No hides it
            for (int i = 0; i < 8 && device.onGame(() -> GameSteps.grid().removesLeft * 2 >= GameSteps.grid().maxRemovesCount); i++)
                game.hammerChocolate(1);
            assertTrue(device.waitFor(() -> device.find("btnRewardedAd") != null, 40000));
            assertTrue(device.press("btnRewardedAd"));
            assertTrue(game.shown("rewardDlgV2"));
            assertTrue(device.press("btnNoPowerups"));
            game.gone("rewardDlgV2");
            assertTrue(device.find("btnRewardedAd") == null);

            // at the end of the level: OK plays the ad, the reward adds a bomb, a cross bomb and
            // a present, and unlocks the powerups for good
            game.hammerAllChocolate();
            assertTrue(device.waitFor(() -> game.shown("rewardDlg") && device.find("btnYesPowerups") != null, 30000));
            device.frames(60);
            assertTrue(device.press("btnYesPowerups"));
            assertTrue(device.waitFor(() -> game.shown("resultDlg"), 10000));
            assertEquals(9, (int) device.onGame(() -> cPlayerData.getInteger(cPlayerData.BOMBS) + cPlayerData.getInteger(cPlayerData.CROSSBOMBS) + cPlayerData.getInteger(cPlayerData.PRESENTS)));
            assertTrue(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS)));

            // and next goes on to level 4
            assertTrue(device.press("btnClosePurchase"));
            game.gone("resultDlg");
            cGame won = cGame.thisPtr;
            assertTrue(device.press("btnNext"));
            assertTrue(device.waitFor(() -> cGame.thisPtr != won && Device.inScene(cGame.class), 30000));
            assertEquals(4, cGame.level);
        } finally {
            device.close();
        }
    }
}
