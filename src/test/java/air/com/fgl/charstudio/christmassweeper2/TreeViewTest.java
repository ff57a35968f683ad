/*
 * Opens the tree collection with two ornaments collected and the current week set to 2, then
 * checks the named actors on the tree stage. It then drags, pinches and resets the view, reading
 * screen positions through Device after each step.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import src.data.cPlayerData;
import src.scenes.cScene;

@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {
    @Test
    public void theTreeShowsTheOrnamentsAndPansZoomsAndResets() {
        Device device = TreeSteps.openTree(false, () -> {
            Boolean[] collected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
            // The test expects the ornaments at indices 0 and 30 to appear on the tree as "1" and
            // "31".
            collected[0] = collected[30] = true;
            cPlayerData.setBooleanArray(cPlayerData.ORNAMENTS_COLLECTED, collected);
            cPlayerData.setInteger(cPlayerData.ORNAMET_CURRENT_WEEK, 2);
        });
        try {
            List<String> onTree = device.onGame(() -> {
                List<String> names = new ArrayList<>();
                for (Actor actor : ((Stage) Device.field(cScene.thisPtr, "treeStage")).getActors())
                    if (actor.getName() != null) names.add(actor.getName());
                return names;
            });
            assertEquals(List.of("1", "working", "31"), onTree);

            // The window's isTouched() asks GLFW for the real mouse button, which these callbacks
            // don't press, so the drag starts on an ornament: its listener holds the touch.
            Vector2 working = device.find("working");
            device.drag(working.x, working.y, working.x + 100, working.y + 50, 5);
            // A one-pixel tolerance: the ornament must follow the drag by exactly its offset.
            assertEquals(working.x + 100, device.find("working").x, 1);
            assertEquals(working.y + 50, device.find("working").y, 1);
            assertFalse(TreeSteps.shown(device, "dlgOrnCurrent"));

            float apart = device.find("1").dst(device.find("31"));
            // Each finger moves from 50 to 100 pixels off the centre, so the gap between them
            // grows from 100 to 200 and the ornaments' screen distance should double.
            TreeSteps.pinch(device, 512, 384, 50, 100);
            assertEquals(2 * apart, device.find("1").dst(device.find("31")), 1);

            assertTrue(device.press("btnResetView"));
            // After the reset, "working" must be back where it was before the drag and zoom.
            assertEquals(0, working.dst(device.find("working")), 1);
        } finally {
            // Runs in finally so that a failed assertion still closes the device.
            device.close();
        }
    }
}
