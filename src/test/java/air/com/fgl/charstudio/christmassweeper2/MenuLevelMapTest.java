package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import src.data.cPlayerData;
import src.entity.cLevelButton;
import src.scenes.cGame;
import src.scenes.cScene;

@RunWith(RobolectricTestRunner.class)
public class MenuLevelMapTest {
    /** Each shown level button as "level:stars" with "x" when locked, from level 1 to 5. */
    private static String map(Device device) throws Exception {
        Field stars = cLevelButton.class.getDeclaredField("stars");
        stars.setAccessible(true);
        String[] levels = new String[5];
        for (Actor actor : device.all("btnPlay")) {
            cLevelButton button = (cLevelButton) actor;
            int level = Integer.parseInt(button.getText().toString());
            if (level <= 5) levels[level - 1] = level + ":" + ((Array<?>) stars.get(button)).size + (button.isDisabled() ? "x" : "");
        }
        return String.join(" ", levels);
    }

    @Test
    public void wonLevelsShowTheirStarsAndTheNextOneStarts() throws Exception {
        Device device = MenuSteps.toMenu(true);
        try {
            // Levels 1 to 3 won, the first two with 1 and 2 stars; the third was saved without.
            MenuSteps.reloadWith(device, () -> {
                int[] stars = cPlayerData.getIntArray(cPlayerData.STARS);
                stars[0] = 1;
                stars[1] = 2;
                cPlayerData.setIntArray(cPlayerData.STARS, stars);
                cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 3);
            });
            assertEquals("1:1 2:2 3:3 4:0 5:0x", map(device));

            Vector2 level4 = device.find(a -> a instanceof cLevelButton && ((cLevelButton) a).getText().toString().equals("4"));
            device.click(level4.x, level4.y);
            assertTrue(device.waitFor(() -> cScene.thisPtr instanceof cGame && cScene.thisPtr.isReady() && !cMain.thisPtr.isTransitioning(), 30000));
            assertEquals(4, cGame.level);
        } finally {
            device.close();
        }
    }
}
