package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.data.cPlayerData;
import src.scenes.cGame;

@RunWith(RobolectricTestRunner.class)
public class GameLoseTest {
    /** Level 1 (63 seconds) played out; the map from level 5 up readies the ads. */
    @Test
    public void timeRunsOutAdForTimeThenGameOver() {
        GameSteps game = GameSteps.start(() -> {
            cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 5);
            cPlayerData.setBoolean("tip1", true);
            cPlayerData.setBoolean(cPlayerData.TIME_TIP, true);
        });
        Device device = game.device;
        try {
            assertTrue(device.waitFor(() -> cMain.isRewardedAdReady() && cMain.isInterstitialReady(), 10000));
            game.play(1);
            // time out with an ad ready: Yes plays it and the reward brings time back
            assertTrue(device.waitFor(() -> game.shown("yesNoDlg"), 90000));
            assertTrue(device.press("btnYesHelp"));
            assertTrue(device.waitFor(() -> device.onGame(() -> (float) Device.field(cGame.thisPtr, "timeLeft") > 10), 10000));
            assertTrue(device.waitFor(() -> device.find("btnHome") != null, 5000));

            // out again: No ends the level, an interstitial plays after the ad break, then the
            // failed dialog takes input again
            assertTrue(device.waitFor(() -> game.shown("yesNoDlg"), 30000));
            assertTrue(device.press("btnNoHelp"));
            assertTrue(device.waitFor(() -> game.shown("gameOverDlg"), 10000));
            assertTrue(device.waitFor(() -> device.find("btnTryAgain") == null, 5000));
            assertTrue(device.waitFor(() -> device.find("btnTryAgain") != null, 10000));
            cGame failed = cGame.thisPtr;
            assertTrue(device.press("btnTryAgain"));
            assertTrue(device.waitFor(() -> cGame.thisPtr != failed && Device.inScene(cGame.class), 30000));
        } finally {
            device.close();
        }
    }
}
