/*
 * Two tree tests. The first opens the tree on a fresh save, with week one's tasks done and the
 * week ending in just over four days. The weekly help opens first and clears the forced-help flag.
 * Its calendar shows two crosses and keeps the first and last tasks inside the dialog. Closing it
 * runs the three tutorial steps. With the tasks done, Help then shows the next ornament dialog.
 * The second test checks that a bar at zero drops only its own fill drawable.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswProgressBar;
import src.data.cPlayerData;
import src.scenes.cScene;

@RunWith(RobolectricTestRunner.class)
public class TreeHelpTest {
    @Test
    public void theFirstVisitRunsTheTutorialAndHelpShowsTheNextOrnamentOnceTheTasksAreDone() {
        Device device = TreeSteps.openTree(true, () -> {
            // Week 1's four tasks done; the week ends in four days, so days 1 and 2 are done.
            int[] left = new int[52 * 4];
            Arrays.fill(left, 4, left.length, 5);
            cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS, left);
            cPlayerData.setBoolean(cPlayerData.NEED_TO_SETUP_ORNAMENTS, false);
            // Four days and one hour from now; the extra hour keeps the remaining time above four
            // whole days, which the calendar shows as days 1 and 2 done.
            cPlayerData.setLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + 4 * 24 * 3600 * 1000L + 3600 * 1000L, false);
        });
        try {
            assertTrue(device.waitFor(() -> TreeSteps.shown(device, "help"), 5000));
            assertFalse(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.ORNAMENT_FORCE_HELP)));
            List<String> help = TreeSteps.texts(device, "help");
            assertTrue(help.toString(), help.containsAll(List.of("Day 1", "Day 7", "Task 1", "Task 2", "Task 3", "Task 4")));
            // Two chalk crosses inside the help dialog, one for each finished day.
            assertEquals(2, (int) device.onGame(() -> crosses(Device.field(cScene.thisPtr, "help"))));
            // The calendar does not push the first and last task out of the dialog.
            float half = device.onGame(() -> ((Actor) Device.field(cScene.thisPtr, "help")).getWidth() / 2);
            for (String task : List.of("task1", "task4")) assertEquals(device.find("help").x, device.find(task).x, half);

            assertTrue(device.press("btnCloseHelp"));
            assertTrue(device.waitFor(() -> !TreeSteps.shown(device, "help"), 5000));
            // Each step shows alone, and a click anywhere away from the buttons moves to the next.
            for (String step : List.of("Pinch to zoom, drag to move.", "Tap an ornament to see it.", "Finish weekly tasks to earn new ornaments.")) {
                assertEquals(List.of(step), TreeSteps.texts(device, "ornHelp"));
                device.click(900, 700);
            }
            assertFalse(TreeSteps.shown(device, "ornHelp"));

            assertTrue(device.press("btnHelp"));
            assertTrue(device.waitFor(() -> TreeSteps.shown(device, "nextOrnDlg"), 5000));
            // With the week's tasks done, Help shows the next ornament and not the weekly help.
            assertFalse(TreeSteps.shown(device, "help"));
            assertTrue(device.press("btnCloseOrnDlg"));
            assertTrue(device.waitFor(() -> !TreeSteps.shown(device, "nextOrnDlg"), 5000));
        } finally {
            device.close();
        }
    }

    @Test
    public void aTaskBarAtZeroHidesOnlyItsOwnFill() {
        Skin skin = new Skin();
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        BaseDrawable fill = new BaseDrawable();
        style.knobBefore = fill;
        skin.add("task_progress", style);
        // Three bars share one skin style; only the one at zero is expected to lose its fill, so
        // it must not change the shared style in place.
        fswProgressBar started = new fswProgressBar(0, 100, 1, false, skin, "task_progress");
        started.setValue(50);
        fswProgressBar none = new fswProgressBar(0, 100, 1, false, skin, "task_progress");
        none.setValue(0);
        fswProgressBar later = new fswProgressBar(0, 100, 1, false, skin, "task_progress");
        later.setValue(25);
        assertSame(fill, started.getStyle().knobBefore);
        assertNull(none.getStyle().knobBefore);
        assertSame(fill, later.getStyle().knobBefore);
    }

    /**
     * Counts chalk_x images in the actor and, for a group, in all its descendants.
     */
    private static int crosses(Actor actor) {
        int count = actor instanceof fswAtlasImage && "chalk_x".equals(((fswAtlasImage) actor).getLinkage()) ? 1 : 0;
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) count += crosses(child);
        return count;
    }
}
