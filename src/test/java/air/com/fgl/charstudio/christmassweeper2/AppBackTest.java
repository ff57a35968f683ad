/*
 * Drives back presses on a fresh install. In a level, back opens the pause dialog and a second
 * back closes it. On the menu, back asks before quitting: No keeps the app running, and Yes moves
 * to the quit scene, stops the game and finishes the activity.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.scenes.cGame;
import src.scenes.cMenu;
import src.scenes.cQuit;
import src.scenes.cScene;

@RunWith(RobolectricTestRunner.class)
public class AppBackTest {
    @Test
    public void backPausesALevelAndAsksBeforeQuittingTheMenu() {
        Device device = Device.freshStart();
        try {
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 60000));
            assertTrue(device.press("btnPlay"));
            assertTrue(device.waitFor(() -> Device.inScene(cGame.class), 30000));
            device.back();
            assertTrue(device.waitFor(() -> device.find("pauseDlg") != null, 5000));
            device.back();
            assertTrue(device.waitFor(() -> device.find("pauseDlg") == null, 5000));

            // Switches to the menu with the game's own scene message on the game thread rather
            // than through buttons.
            device.onGame(() -> cMain.thisPtr.message("init_scene", cMain.GameState.Menu, false, ""));
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 30000));
            device.back();
            assertTrue(device.waitFor(() -> device.find("yesNoDlg") != null, 5000));
            assertTrue(device.press("btnNo"));
            assertTrue(device.waitFor(() -> device.find("yesNoDlg") == null, 5000));

            device.back();
            // Checked without waiting, since back() has already rendered frames after the press.
            assertNotNull(device.find("yesNoDlg"));
            assertTrue(device.press("btnYes"));
            assertTrue(device.waitFor(() -> cScene.thisPtr instanceof cQuit, 10000));
            // The game loop stops first; Device then closes the activity once it sees it
            // finishing.
            assertTrue(device.waitFor(() -> !device.activity.isGameRunning(), 20000));
            assertTrue(device.activity.isFinishing());
        } finally {
            device.close();
        }
    }
}
