package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.data.cPlayerData;

@RunWith(RobolectricTestRunner.class)
public class GameSwapTest {
    /** Level 4: a bomb at (2, 1) above two chained cells (2, 2) and (3, 2) and chocolate at (1, 2). */
    @Test
    public void swapsMatchAndSetOffPowerups() {
        GameSteps game = GameSteps.start(() -> cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 3));
        Device device = game.device;
        try {
            game.play(4);
            float removes = device.onGame(() -> GameSteps.grid().removesLeft);
            // the removes left count every chocolate layer and chain on the board
            assertEquals(device.onGame(GameSwapTest::layers), removes, 0);

            // a double tap sets the bomb off: the chains break, the chocolate loses its layer
            game.doubleTap(2, 1);
            game.settle();
            assertEquals(0, (int) device.onGame(() -> GameSteps.chocolate(1, 2)));
            assertEquals(0, (int) device.onGame(() -> GameSteps.block(2, 2).getCoverCount() + GameSteps.block(3, 2).getCoverCount()));
            // (matches falling into place afterwards may take more)
            assertTrue(device.onGame(() -> GameSteps.grid().removesLeft) <= removes - 3);
            assertEquals(device.onGame(GameSwapTest::layers), device.onGame(() -> GameSteps.grid().removesLeft), 0);

            // a swap that makes no run is undone
            int[] bad = game.findSwap(0, 0);
            int[] was = device.onGame(() -> new int[] {GameSteps.colour(bad[0], bad[1]), GameSteps.colour(bad[2], bad[3])});
            game.tap(bad[0], bad[1]);
            game.tap(bad[2], bad[3]);
            assertTrue(device.waitFor(() -> device.onGame(() -> GameSteps.colour(bad[0], bad[1]) == was[1]), 3000));
            game.settle();
            assertEquals(was[0], (int) device.onGame(() -> GameSteps.colour(bad[0], bad[1])));
            assertEquals(was[1], (int) device.onGame(() -> GameSteps.colour(bad[2], bad[3])));

            // swipes that match remove their runs and the board refills, until a swap of four is
            // there: tapped, it makes a bomb
            int[] four = game.findSwap(4, 4);
            for (int i = 0; i < 30 && four == null; i++) {
                int[] swap = game.findSwap(3, 7);
                game.swipe(swap[0], swap[1], swap[2] - swap[0], swap[3] - swap[1]);
                assertTrue(device.waitFor(() -> device.onGame(() -> GameSteps.grid().areBlocksFalling()), 3000));
                game.settle();
                assertTrue(device.onGame(() -> {
                    for (int x = 0; x < GameSteps.width(); x++)
                        for (int y = 0; y < GameSteps.height(); y++)
                            if (!GameSteps.block(x, y).isVoid() && !GameSteps.block(x, y).isAlive()) return false;
                    return true;
                }));
                four = game.findSwap(4, 4);
            }
            assertNotNull(four);
            int bombs = device.onGame(GameSwapTest::bombs);
            game.tap(four[0], four[1]);
            game.tap(four[2], four[3]);
            game.settle();
            assertTrue(device.onGame(GameSwapTest::bombs) > bombs);
        } finally {
            device.close();
        }
    }

    private static int layers() {
        int n = 0;
        for (int x = 0; x < GameSteps.width(); x++)
            for (int y = 0; y < GameSteps.height(); y++) n += GameSteps.chocolate(x, y) + GameSteps.block(x, y).getCoverCount();
        return n;
    }

    private static int bombs() {
        int n = 0;
        for (int x = 0; x < GameSteps.width(); x++)
            for (int y = 0; y < GameSteps.height(); y++)
                if (GameSteps.block(x, y).getBlockColor() == 8 && GameSteps.block(x, y).isAlive()) n++;
        return n;
    }
}
