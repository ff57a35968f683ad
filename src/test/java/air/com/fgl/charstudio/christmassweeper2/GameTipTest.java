package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fsw.gfx.fswButton;
import fsw.sound.fswSound;
import fsw.utils.cAnimatedText;
import fsw.utils.fswCallback;
import src.data.cPlayerData;
import src.entity.cTipBox;
import src.scenes.cGame;

@RunWith(RobolectricTestRunner.class)
public class GameTipTest {
    private Label next;

    public void queueNext(Object... args) {
        cAnimatedText.getInstance().animateText("next", next, "ok", 0.1f, null, 0);
    }

    /** Typed text: a finished text may queue the next, an empty one finishes, a forced one shows whole even before its delay. */
    @Test
    public void animatedTextFinishesAndQueuesTheNext() {
        fswSound.init(new String[0], new AssetManager());
        Label.LabelStyle style = new Label.LabelStyle(new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), true), Color.WHITE);
        Label first = new Label("", style), empty = new Label("", style), late = new Label("", style);
        next = new Label("", style);
        cAnimatedText text = cAnimatedText.init();
        text.animateText("first", first, "a", 0.1f, new fswCallback(this, "queueNext"), 0);
        text.animateText("empty", empty, "", 0.1f, null, 0);
        text.animateText("late", late, "later", 0.1f, null, 5);
        text.update(0.1f);
        assertEquals("a", first.getText().toString());
        text.forceComplete("next");
        assertEquals("ok", next.getText().toString());
        text.forceComplete("late");
        assertEquals("later", late.getText().toString());
    }

    @Test
    public void levelOneAndHourglassTipsShowOnce() {
        GameSteps game = GameSteps.start(() -> { });
        Device device = game.device;
        try {
            game.play(1);
            // level 1's tip: its two highlighted blocks stay playable, the rest are darkened
            assertEquals("hint_update", state());
            assertTrue(device.onGame(() -> cPlayerData.getBoolean("tip1")));
            assertTrue(device.onGame(() -> GameSteps.block(2, 1).isEnabled() && GameSteps.block(2, 2).isEnabled()));
            assertFalse(device.onGame(() -> GameSteps.block(0, 0).isEnabled() || GameSteps.block(4, 4).isEnabled()));
            // the right move goes on (the tip's OK button lies over (2, 1): the lower block is
            // swiped up)
            game.swipe(2, 2, 0, -1);
            assertTrue(device.waitFor(() -> "game_update".equals(state()), 5000));
            assertEquals(1, (int) device.onGame(() -> GameSteps.chocolate(1, 2) + GameSteps.chocolate(3, 2) + GameSteps.chocolate(2, 4)));

            // the hourglass tip, once the bar loses its first star
            assertTrue(device.waitFor(() -> "hint_update".equals(state()), 45000));
            assertTrue(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.TIME_TIP)));
            assertTrue(device.waitFor(() -> !Device.<cTipBox>field(cGame.thisPtr, "tip").isActing(), 5000));
            // the tip's OK button keeps the width it was built with
            fswButton ok = (fswButton) device.all("btnOK").get(0);
            assertEquals(250, device.onGame(() -> ok.getPrefWidth()), 0);
            assertTrue(device.press("btnOK"));
            assertTrue(device.waitFor(() -> "game_update".equals(state()), 5000));

            // played again, the level shows no tip
            assertTrue(game.press("btnHome"));
            cGame first = cGame.thisPtr;
            assertTrue(device.press("btnAgain"));
            assertTrue(device.waitFor(() -> cGame.thisPtr != first && Device.inScene(cGame.class), 30000));
            assertNull(Device.field(cGame.thisPtr, "tip"));
            assertEquals("game_update", state());
        } finally {
            device.close();
        }
    }

    private String state() {
        return String.valueOf((Object) Device.field(cGame.thisPtr, "updateState"));
    }
}
