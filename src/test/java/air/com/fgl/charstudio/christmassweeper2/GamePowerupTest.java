package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.data.cPlayerData;
import src.scenes.cGame;

@RunWith(RobolectricTestRunner.class)
public class GamePowerupTest {
    /** Level 8, its top-left two cells made void: a chained cell at (3, 3); the bottom row (y 6) never falls. */
    @Test
    public void powerupsAreUsedPlacedRefundedAndBought() {
        GameSteps game = GameSteps.start(() -> {
            cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 7);
            cPlayerData.setInteger(cPlayerData.HAMMERS, 1);
            int[][] matrix = cMain.thisPtr.getLevelParser().getLevelChunk(8).matrix;
            matrix[0][0] = matrix[1][0] = 0;
        });
        Device device = game.device;
        try {
            game.play(8);
            // hammer: a tapped block breaks and the column refills
            assertTrue(device.press("powerup_icon_hammer"));
            assertEquals(0, count(device, cPlayerData.HAMMERS));
            game.tap(0, 6);
            assertTrue(device.waitFor(() -> device.onGame(() -> GameSteps.grid().areBlocksFalling()), 3000));
            game.settle();
            game.gone("powerupUseDlg");
            // column 0 refills at its first cell, row 1, and the new block lands in that cell
            assertTrue(device.onGame(() -> GameSteps.block(0, 1).getY() == Device.<Actor[][]>field(GameSteps.grid(), "backs")[0][1].getY()));
            // with none left, the store opens on the hammer tab
            assertTrue(device.press("powerup_icon_hammer"));
            assertTrue(game.shown("storeDlg"));
            Actor tab = device.all("Tab4").get(0).getParent();
            assertSame(tab, device.onGame(() -> tab.getParent().getChildren().peek()));
            assertTrue(device.press("btnCloseStore"));

            // a bomb placed on a tapped cell
            game.gone("storeDlg");
            assertTrue(device.press("powerup_icon_bombs"));
            assertTrue(device.press("powerup_icon_bomb"));
            game.gone("bombDlg");
            assertEquals(1, count(device, cPlayerData.BOMBS));
            game.tap(1, 6);
            game.settle();
            game.gone("powerupUseDlg");
            assertEquals(8, (int) device.onGame(() -> GameSteps.block(1, 6).getBlockColor()));
            // a cross bomb on a chained cell is refunded
            assertTrue(device.press("powerup_icon_bombs"));
            assertTrue(device.press("powerup_icon_crossbomb"));
            game.gone("bombDlg");
            assertEquals(1, count(device, cPlayerData.CROSSBOMBS));
            game.tap(3, 3);
            game.settle();
            game.gone("powerupUseDlg");
            assertEquals(2, count(device, cPlayerData.CROSSBOMBS));
            assertFalse(device.onGame(() -> GameSteps.block(3, 3).isPowerup()));
            // a present chosen, then cancelled
            assertTrue(device.press("powerup_icon_bombs"));
            assertTrue(device.press("powerup_icon_present"));
            game.gone("bombDlg");
            assertEquals(1, count(device, cPlayerData.PRESENTS));
            assertTrue(device.press("btnClosePowerup"));
            assertEquals(2, count(device, cPlayerData.PRESENTS));
            game.gone("powerupUseDlg");

            // the hourglass fills the time bar
            assertTrue(device.press("powerup_icon_time"));
            assertEquals(1, count(device, cPlayerData.HOURGLASSES));
            assertTrue(device.waitFor(() -> device.onGame(() -> (float) Device.field(cGame.thisPtr, "timeLeft") > (float) Device.field(cGame.thisPtr, "maxTime") - 1), 5000));
        } finally {
            device.close();
        }
    }

    private static int count(Device device, String key) {
        return device.onGame(() -> cPlayerData.getInteger(key));
    }
}
