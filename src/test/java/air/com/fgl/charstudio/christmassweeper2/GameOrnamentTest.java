package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.scenes.cGame;
import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class GameOrnamentTest {
    /**
     * Week 1 on level 10, one of each task left: red blocks, a bomb made, a level won, a chain
     * broken.
     */
    @Test
    public void weeklyTasksEarnTheOrnament() {
        GameSteps game = GameSteps.start(() -> {
            cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9);
            cPlayerData.setInteger(cPlayerData.HAMMERS, 60);
            cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false);
            cPlayerData.setBoolean(cPlayerData.NEED_TO_SETUP_ORNAMENTS, false);
            int[] tasks = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
            for (int i = 0; i < 4; i++) tasks[i] = 1;
            cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS, tasks);
        });
        Device device = game.device;
        try {
            game.play(10);
            // the header's tree opens the week's task dialog
            Vector2 tree = game.at(cGame.thisPtr.imgTree);
            device.click(tree.x, tree.y);
            assertTrue(game.shown("taskDialog"));
            assertTrue(device.press("btnCloseTask"));
            game.gone("taskDialog");

            // a red block broken, then a bomb made
            int[] red = device.onGame(() -> {
                for (int x = 0; x < GameSteps.width(); x++)
                    for (int y = 0; y < GameSteps.height(); y++)
                        if (GameSteps.colour(x, y) == 0 && GameSteps.plain(x, y) && GameSteps.chocolate(x, y) == 0) return new int[] {x, y};
                return null;
            });
            game.hammer(red[0], red[1]);
            assertEquals(0, left(device, 1));
            assertTrue(device.press("powerup_icon_bombs"));
            assertTrue(device.press("powerup_icon_bomb"));
            game.gone("bombDlg");
            int[] cell = game.plainBottomCell();
            game.tap(cell[0], cell[1]);
            game.settle();
            game.gone("powerupUseDlg");
            assertEquals(0, left(device, 2));

            // the level won: the first win from level 9 shows the ornament intro, which leads to
            // the map's tree
            game.hammerAllChocolate();
            assertTrue(device.waitFor(() -> game.shown("ornamentEnabledDlg"), 60000));
            assertEquals(0, left(device, 3));
            // a level lost, then another won, leaves the done task done
            device.onGame(() -> {
                cOrnamentTaskData.thisPtr.advanceTask3(10, false);
                cOrnamentTaskData.thisPtr.advanceTask3(10, true);
            });
            assertEquals(0, left(device, 3));
            assertTrue(device.press("btnCheckOrnamentsOut"));
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 30000));
            assertNotNull(device.find("btnTreeInfoContinue"));

            // a chain broken completes the week: the ornament is collected, flies to the tree,
            // and its dialog shares it
            game.play(10);
            // with the intro seen, level 10 points at the tree
            assertTrue(device.onGame(() -> Device.<Actor>field(cGame.thisPtr, "treeTipGroup").hasParent()));
            game.hammer(3, 3);
            assertEquals(0, left(device, 4));
            assertTrue(device.onGame(() -> cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED)[0]));
            assertEquals("ornament_reward", String.valueOf((Object) Device.field(cGame.thisPtr, "updateState")));
            assertTrue(device.waitFor(() -> game.shown("collectionRewardDialog"), 20000));
            assertTrue(device.press("btnShareCollectionRewardFacebook"));
            assertTrue(device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
            Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("icon=orn1"));
        } finally {
            device.close();
        }
    }

    private static int left(Device device, int task) {
        return device.onGame(() -> cOrnamentTaskData.thisPtr.getTaskCountLeft(1, task));
    }
}
