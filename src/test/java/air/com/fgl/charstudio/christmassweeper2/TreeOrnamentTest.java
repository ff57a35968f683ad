/*
 * Checks the ornament dialogs in the tree scene. The save is set so the first ornament is
 * collected and week two is current. Pressing the ornament named "1" opens its dialog. The
 * "working" card then shows this week's first task with the count left in the save and seven days
 * to go.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import src.data.cPlayerData;

@RunWith(RobolectricTestRunner.class)
public class TreeOrnamentTest {
    @Test
    public void tappingAnOrnamentOpensItsDialogAndTheWeeksCard() {
        Device device = TreeSteps.openTree(false, () -> {
            Boolean[] collected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
            collected[0] = true;
            cPlayerData.setBooleanArray(cPlayerData.ORNAMENTS_COLLECTED, collected);
            // ORNAMET_CURRENT_WEEK is set to 2; the key name is used as it stands.
            cPlayerData.setInteger(cPlayerData.ORNAMET_CURRENT_WEEK, 2);
        });
        try {
            assertTrue(device.press("1"));
            assertTrue(device.waitFor(() -> TreeSteps.shown(device, "dlgOrn"), 5000));
            assertTrue(TreeSteps.texts(device, "dlgOrn").contains("Ornament 1"));
            assertTrue(device.press("btnCloseOrn"));
            assertTrue(device.waitFor(() -> !TreeSteps.shown(device, "dlgOrn"), 5000));

            // Week 2's first task is the one worked on; a week has just begun.
            int left = device.onGame(() -> cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS)[4]);
            assertTrue(device.press("working"));
            assertTrue(device.waitFor(() -> TreeSteps.shown(device, "dlgOrnCurrent"), 5000));
            List<String> card = TreeSteps.texts(device, "dlgOrnCurrent");
            // "7 days" is expected because the week has just begun.
            assertTrue(card.toString(), card.containsAll(List.of("This Week's Ornament", "Task 1", "Destroy " + left + " green blocks", "7 days")));
            assertTrue(device.press("btnCloseWorking"));
            assertTrue(device.waitFor(() -> !TreeSteps.shown(device, "dlgOrnCurrent"), 5000));
        } finally {
            device.close();
        }
    }
}
