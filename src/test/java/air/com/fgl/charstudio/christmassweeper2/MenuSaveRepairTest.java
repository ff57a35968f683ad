/*
 * Checks repair of a broken save. A first fresh start writes a sound save, and no repair dialog
 * opens. The test then puts a text value for bombs in the serialized map and drops the weekly
 * ornament progress. A restart on that save opens the repair dialog and rebuilds the weekly tasks.
 * The dialog's add and subtract buttons set the bomb count, and Done writes it back to the save
 * file.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import src.data.cPlayerData;

@RunWith(RobolectricTestRunner.class)
public class MenuSaveRepairTest {
    /**
     * The serialized preferences map in the device's home folder, read and rewritten directly by
     * the test.
     */
    private static final File SAVE = new File(Device.HOME, "ChristmasMatch3Preferences_v2.obj");

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> save() {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(SAVE))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    @Test
    public void aSaveWithAnInvalidCountOpensTheRepairDialogAndMissingWeeklyTasksAreRestored() throws Exception {
        Device device = MenuSteps.toMenu(true);
        try {
            assertNull("a sound save opens nothing", device.find("corruptDlg"));
        } finally {
            device.close();
        }
        HashMap<String, Object> save = save();
        // A string where an integer count belongs, which the load treats as an invalid count.
        save.put(cPlayerData.BOMBS, "lots");
        save.remove(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(SAVE))) {
            out.writeObject(save);
        }

        Device again = MenuSteps.toMenu(false);
        try {
            assertNotNull(again.find("corruptDlg"));
            // the weekly ornament tasks are restored too
            assertEquals(52 * 4, (int) again.onGame(() -> cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS).length));
            MenuSteps.press(again, "btnAddBomb");
            MenuSteps.press(again, "btnAddBomb");
            MenuSteps.press(again, "btnSubBomb");
            // From the dialog's starting count, two adds and one subtract are a net gain of one,
            // ending at four.
            assertEquals(4, (int) again.onGame(() -> cPlayerData.getInteger(cPlayerData.BOMBS)));
            MenuSteps.press(again, "btnDoneCorruptData");
            // Polls the file itself, so the check passes only once Done has written the repaired
            // count to disk.
            assertTrue(again.waitFor(() -> Integer.valueOf(4).equals(save().get(cPlayerData.BOMBS)), 5000));
            assertTrue(again.waitFor(() -> again.find("corruptDlg") == null, 5000));
        } finally {
            again.close();
        }
    }
}
