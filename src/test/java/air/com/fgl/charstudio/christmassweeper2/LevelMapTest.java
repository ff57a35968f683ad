/*
 * Checks the path from a fresh start to the level map, plus the string replace used on the level
 * rows. The map test counts the levels as the child elements of the game data XML. It waits for
 * the menu, then gathers every play button keyed by its label. A fresh install has only level 1
 * unlocked and keeps its fresh-install flag.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.XmlReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fsw.utils.fswString;
import src.data.cPlayerData;
import src.entity.cLevelButton;
import src.io.cFreshInstallLogger;
import src.scenes.cMenu;
import src.scenes.cScene;

@RunWith(RobolectricTestRunner.class)
public class LevelMapTest {
    /** The replace that cleans the level rows keeps text beyond ASCII whole. */
    @Test
    public void replacingKeepsAccentedText() {
        // All spaces go, so "Noël, 1, 2" becomes "Noël,1,2" with the ë kept.
        assertEquals("Noël,1,2", fswString.replaceAll("Noël, 1, 2", " ", ""));
    }

    @Test
    public void startReachesTheLevelMap() {
        // Each child of the XML root is one level, so this count is the number of buttons the map
        // must show.
        int levels = new XmlReader().parse(new com.badlogic.gdx.files.FileHandle(new File("src/main/assets/data/game_data.xml"))).getChildCount();
        Device device = Device.freshStart();
        try {
            // The menu must be current and ready, and the app no longer loading, before its
            // buttons can be read.
            assertTrue(device.waitFor(() -> cScene.thisPtr instanceof cMenu && cScene.thisPtr.isReady() && !cMain.thisPtr.isLoading(), 60000));
            assertEquals("the version from the package", "1.0", cMain.versionText);
            List<Actor> buttons = device.all("btnPlay");
            Map<String, cLevelButton> byLevel = new HashMap<>();
            // Keyed by label, so duplicate labels collapse; comparing this size with the list size
            // catches a level shown twice.
            for (Actor button : buttons) byLevel.put(((cLevelButton) button).getText().toString(), (cLevelButton) button);
            assertEquals(levels, buttons.size());
            assertEquals(levels, byLevel.size());
            assertFalse(byLevel.get("1").isDisabled());
            assertTrue(byLevel.get("2").isDisabled());
            // a fresh install stays one for the fresh-install events
            assertTrue(device.onGame(() -> {
                // The logger is built before the flag is read, so its setup must leave the flag
                // set; a missing flag also reads as true.
                cFreshInstallLogger.getInstance();
                return cPlayerData.getBoolean("fresh_install", true);
            }));
        } finally {
            device.close();
        }
    }
}
