/*
 * Checks the game screen's header on level 2. The shop button opens the store, the snow globe's
 * label and fill image follow the session's time left and fill percent, and the globe opens its
 * help. A time bar built on the game's own skin and atlas is then drawn once, and its markers'
 * positions are read back.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fsw.gfx.fswAtlasImage;
import src.data.cPlayerData;
import src.entity.cTimeBar;
import src.scenes.cGame;

@RunWith(RobolectricTestRunner.class)
public class GameHeaderTest {
    @Test
    public void headerOpensStoreAndSnowGlobe() {
        GameSteps game = GameSteps.start(() -> cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 1));
        Device device = game.device;
        // The finally block closes the Device even when an assertion fails.
        try {
            game.play(2);
            assertTrue(game.press("btnShop"));
            assertTrue(game.shown("storeDlg"));
            assertTrue(device.press("btnCloseStore"));
            game.gone("storeDlg");
            // the globe shows the session's fill and time left, and opens its help while filling
            assertTrue(device.onGame(() -> Device.<Label>field(cGame.thisPtr, "sgLabel").getText().toString().equals(cMain.thisPtr.getSnowGlobeTimeLeft())));
            // The fill image's height must equal the fill percent times 64, truncated, within one
            // pixel: a fill of 0.5 gives 32, so a height from 31 to 33 passes.
            assertEquals(0, device.onGame(() -> Device.<com.badlogic.gdx.scenes.scene2d.Actor>field(cGame.thisPtr, "imgSGFull").getHeight() - (int) (cMain.thisPtr.getSnowGlobeFillPercent() * 64)), 1);
            assertTrue(game.press("globeGroup"));
            assertTrue(game.shown("snowGlobeHelpDlg"));
            assertTrue(device.press("btnCloseSnowGlobeHelp"));
            game.gone("snowGlobeHelpDlg");

            // a time bar of 60 seconds drawn 400 px wide puts its last star and line at 76% and 52% of its width
            float[] at = device.onGame(() -> {
                cTimeBar bar = new cTimeBar(60, Device.field(cGame.thisPtr, "interfaceSkin"), Device.field(cGame.thisPtr, "gameAtlas"));
                bar.setWidth(400);
                // A batch is created, begun and ended just for this one draw call and disposed
                // right after; the positions are read only once the draw is done.
                SpriteBatch batch = new SpriteBatch();
                batch.begin();
                bar.draw(batch, 1);
                batch.end();
                batch.dispose();
                fswAtlasImage star = Device.<fswAtlasImage[]>field(bar, "stars")[2], line = Device.<fswAtlasImage[]>field(bar, "lines")[1];
                return new float[] {star.getX() + star.getDisplayWidth() / 2, line.getX() + line.getDisplayWidth() / 2};
            });
            // Marker centres are taken as x plus half the display width: 0.76 × 400 = 304 and 0.52
            // × 400 = 208, each allowed half a pixel.
            assertEquals(304, at[0], 0.5f);
            assertEquals(208, at[1], 0.5f);
        } finally {
            device.close();
        }
    }
}
