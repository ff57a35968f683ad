/*
 * Checks both ways back from the tree scene to the level map. The return button goes back and also
 * releases the tree's shape renderer. Then the tree on the map opens the scene again, and the back
 * key returns to the map.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.entity.cTree;
import src.scenes.cMenu;
import src.scenes.cScene;
import src.scenes.cTreeCollection;

@RunWith(RobolectricTestRunner.class)
public class TreeReturnTest {
    @Test
    public void theReturnButtonAndTheBackKeyGoBackToTheMenu() {
        Device device = TreeSteps.openTree(false, () -> { });
        try {
            // Keeps the tree scene's overlay renderer so it can still be checked after the scene
            // is gone.
            ShapeRenderer overlay = Device.field(cScene.thisPtr, "backOverlay");
            assertTrue(device.press("btnReturn"));
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 20000));
            // the tree's overlay is released with it: its vertex buffer is deleted
            assertEquals(0, (int) Device.<Integer>field(Device.field(Device.field(overlay.getRenderer(), "mesh"), "vertices"), "bufferHandle"));

            // Taps the tree image that the level map's tree holds.
            TreeSteps.tap(device, device.onGame(() -> ((cTree) Device.field(cScene.thisPtr, "tree")).imgTree));
            assertTrue(device.waitFor(() -> Device.inScene(cTreeCollection.class), 20000));
            device.back();
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 20000));
        } finally {
            device.close();
        }
    }
}
