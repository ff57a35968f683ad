package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.data.cPlayerData;
import src.scenes.cGame;

@RunWith(RobolectricTestRunner.class)
public class GameHeaderTest {
    @Test
    public void headerOpensStoreAndSnowGlobe() {
        GameSteps game = GameSteps.start(() -> cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 1));
        Device device = game.device;
        try {
            game.play(2);
            assertTrue(game.press("btnShop"));
            assertTrue(game.shown("storeDlg"));
            assertTrue(device.press("btnCloseStore"));
            game.gone("storeDlg");
            // the globe shows the session's fill and time left, and opens its help while filling
            assertTrue(device.onGame(() -> Device.<Label>field(cGame.thisPtr, "sgLabel").getText().toString().equals(cMain.thisPtr.getSnowGlobeTimeLeft())));
            assertEquals(0, device.onGame(() -> Device.<com.badlogic.gdx.scenes.scene2d.Actor>field(cGame.thisPtr, "imgSGFull").getHeight() - (int) (cMain.thisPtr.getSnowGlobeFillPercent() * 64)), 1);
            assertTrue(game.press("globeGroup"));
            assertTrue(game.shown("snowGlobeHelpDlg"));
            assertTrue(device.press("btnCloseSnowGlobeHelp"));
            game.gone("snowGlobeHelpDlg");
        } finally {
            device.close();
        }
    }
}
