/*
 * Checks the music and sound effect toggles on the level map. Each press flips one toggle's icon,
 * its volume multiplier and its saved setting, leaving the other toggle alone. A second start on
 * the kept save shows both toggles still off, so the settings last across a restart.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fsw.gfx.fswButton;
import fsw.sound.fswSound;
import src.data.cPlayerData;

@RunWith(RobolectricTestRunner.class)
public class MenuToggleTest {
    /** The music and sfx toggles' icons, volumes and settings, as "music_on sfx_on 1.0 1.0 true true". */
    private static String sound(Device device) {
        // The buttons are looked up on the test thread; their icons and the sound settings are
        // read on the game thread.
        fswButton music = (fswButton) device.all("btnMusicToggle").get(0), sfx = (fswButton) device.all("btnSfxToggle").get(0);
        return device.onGame(() -> icon(music) + " " + icon(sfx) + " " + fswSound.musicVolumeMult + " "
                + fswSound.sfxVolumeMult + " " + cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED) + " " + cPlayerData.getBoolean(cPlayerData.SFX_ENABLED));
    }

    private static String icon(fswButton toggle) {
        // The icon is the name of the atlas region behind the button's image, such as "music_on"
        // or "music_off".
        return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) toggle.getButtonImage().getDrawable()).getRegion()).name;
    }

    @Test
    public void togglesFlipTheSoundAndLastAcrossARestart() {
        Device device = MenuSteps.toMenu(true);
        try {
            assertEquals("music_on sfx_on 1.0 1.0 true true", sound(device));
            MenuSteps.press(device, "btnMusicToggle");
            assertEquals("music_off sfx_on 0.0 1.0 false true", sound(device));
            MenuSteps.press(device, "btnSfxToggle");
            assertEquals("music_off sfx_off 0.0 0.0 false false", sound(device));
        } finally {
            device.close();
        }
        // Starts again on the kept save and not a fresh one, so the state seen here comes from
        // what was saved.
        device = MenuSteps.toMenu(false);
        try {
            assertEquals("music_off sfx_off 0.0 0.0 false false", sound(device));
            MenuSteps.press(device, "btnMusicToggle");
            assertEquals("music_on sfx_off 1.0 0.0 true false", sound(device));
        } finally {
            device.close();
        }
    }
}
