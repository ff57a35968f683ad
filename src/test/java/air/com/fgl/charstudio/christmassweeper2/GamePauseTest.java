/*
 * Opens level 2, pauses it with the header's home button and checks the pause dialog. The reindeer
 * animation straddles the dialog's lower edge, the hint timeout steps through its cycle and is
 * saved, the music and sound toggles switch both settings off, and the level's time stays frozen
 * throughout. Continue closes the dialog, and an app pause and resume reopens it. Again restarts
 * the level with the saved hint timeout, and the instant home button returns to the map.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brashmonkey.spriter.Rectangle;

import src.data.cPlayerData;
import src.entity.cAnimation;
import src.scenes.cGame;
import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class GamePauseTest {
    @Test
    public void pauseDialogKeepsSettingsAndLeaves() {
        GameSteps game = GameSteps.start(() -> cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 1));
        Device device = game.device;
        try {
            game.play(2);
            assertTrue(game.press("btnHome"));
            assertTrue(device.onGame(() -> cGame.thisPtr.pauseDlg.hasParent()));
            // the reindeer, of positive height, stands across the dialog's lower edge
            device.frames(2);
            // Straddling means the bounds' bottom lies below the dialog's y and their top lies
            // above it.
            assertTrue(device.onGame(() -> {
                cAnimation reindeer = Device.field(cGame.thisPtr, "reindeer");
                Rectangle r = reindeer.getBounds();
                float edge = cGame.thisPtr.pauseDlg.getY();
                return reindeer.getHeight() > 0 && r.bottom < edge && edge < r.top;
            }));
            // The time left is read here and compared with zero tolerance after the toggles, so
            // any tick of the timer while paused fails the test.
            float time = device.onGame(() -> Device.field(cGame.thisPtr, "timeLeft"));
            // the hint timeout cycles 3, 5, 8, 0 and is kept
            for (int seconds : new int[] {5, 8, 0}) {
                assertTrue(device.press("btnHintTime"));
                // Each press is checked against the stored value, not the button's look, so the
                // setting must be written at once.
                assertEquals(seconds, (int) device.onGame(() -> cPlayerData.getInteger("hint_timeout")));
            }
            assertTrue(device.press("btnMusicToggle"));
            assertTrue(device.press("btnSfxToggle"));
            assertFalse(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED) || cPlayerData.getBoolean(cPlayerData.SFX_ENABLED)));
            assertEquals(time, device.onGame(() -> Device.field(cGame.thisPtr, "timeLeft")), 0);
            assertTrue(device.press("btnContinue"));
            // A hidden dialog can fade out before it leaves the stage, hence a wait of up to 3 s
            // rather than an immediate check.
            assertTrue(device.waitFor(() -> device.onGame(() -> !cGame.thisPtr.pauseDlg.hasParent()), 3000));

            // the app pausing opens it too
            device.controller.pause();
            device.controller.resume();
            assertTrue(device.onGame(() -> cGame.thisPtr.pauseDlg.hasParent()));

            // again: the level anew, with the hint timeout kept
            cGame before = cGame.thisPtr;
            assertTrue(device.press("btnAgain"));
            // A new cGame instance is required, not just the game scene, so a reused screen would
            // not pass.
            assertTrue(device.waitFor(() -> cGame.thisPtr != before && Device.inScene(cGame.class), 30000));
            assertEquals(0, device.onGame(() -> GameSteps.grid().getHintTimeout()), 0);

            // home
            assertTrue(game.press("btnHome"));
            assertTrue(device.press("btnInstantHome"));
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 30000));
        } finally {
            device.close();
        }
    }
}
