/*
 * Checks that the Christmas tree on the level map is locked on a fresh start and opens at level
 * nine. The locked tap shows a message dialog; after the level is raised and the map reloaded, the
 * tap opens the tree scene.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.data.cPlayerData;
import src.scenes.cScene;
import src.scenes.cTreeCollection;

@RunWith(RobolectricTestRunner.class)
public class MenuTreeTest {
    @Test
    public void theTreeOpensFromLevelNine() {
        Device device = MenuSteps.toMenu(true);
        try {
            MenuSteps.tapImage(device, "christmas_tree");
            assertTrue(device.waitFor(() -> device.find("resultDlg") != null, 5000));
            // The locked tree shows the "co_level_10" message in the result dialog.
            assertEquals(cMain.iLauncherPtr.getString("co_level_10"), MenuSteps.text(device, "purchaseResultBody"));
            MenuSteps.press(device, "btnClosePurchase");

            MenuSteps.reloadWith(device, () -> cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9));
            MenuSteps.tapImage(device, "christmas_tree");
            // The tree scene counts as open only when it is ready and no scene transition is still
            // running.
            assertTrue(device.waitFor(() -> cScene.thisPtr instanceof cTreeCollection && cScene.thisPtr.isReady() && !cMain.thisPtr.isTransitioning(), 30000));
        } finally {
            device.close();
        }
    }
}
