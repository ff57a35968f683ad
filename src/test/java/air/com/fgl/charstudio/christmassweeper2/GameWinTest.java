/*
 * Covers the tweener behind the level-up zoom and a win on level 10. The first test drives an
 * fswTweener by hand: three actors get tweens, one shared update moves them all, and the completed
 * callback counts into the completions field. The second seeds saved player data through
 * GameSteps.start, plays level 10 and clears it with hammers. It then reads the saved level and
 * stars while the completion dialog is up, and goes home to the menu, where the all-complete
 * dialog must show.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fsw.tween.fswTweener;
import fsw.tween.fswTweenerCallback;
import src.data.cPlayerData;
import src.entity.cTimeBar;
import src.scenes.cGame;
import src.scenes.cMenu;

@RunWith(RobolectricTestRunner.class)
public class GameWinTest {
    /**
     * Raised only by completed, which the callback names by string, so renaming that method means
     * changing the string too.
     */
    public int completions;

    public void completed(Object... args) {
        completions++;
    }

    /** The tweener of the level-up zoom: no transition is linear, no time is 1 s, an actor's scale starts from its own, a finished tween completes once. */
    @Test
    public void tweensTakeTheirDefaultsAndCompleteOnce() {
        fswTweener tweener = new fswTweener();
        Actor noTransition = new Actor(), noTime = new Actor(), zoomed = new Actor();
        zoomed.setScale(2);
        // The trailing 100f fills %r, so x runs from 0 to 100 over 0.5 s; with the linear default,
        // 0.25 s is halfway, giving 50.
        tweener.addTween(noTransition, "x:%r,time:0.5", 100f);
        // Without a time the tween takes 1 s, so after 0.25 s y is a quarter of 100, giving 25.
        tweener.addTween(noTime, "y:100, transition:linear");
        // sx starts from the actor's own scale of 2, not 1, so after a quarter of 1 s it reads 2 -
        // 0.5 = 1.5.
        tweener.addTween(zoomed, "time:1, sx:0, transition:linear", new fswTweenerCallback(this, "completed", fswTweenerCallback.CallbackType.complete));
        tweener.update(0.25f);
        assertEquals(50, noTransition.getX(), 0.01f);
        assertEquals(25, noTime.getY(), 0.01f);
        assertEquals(1.5f, zoomed.getScaleX(), 0.01f);
        // The extra update after finishTween checks that the finished tween is not run again,
        // which would fire its callback a second time.
        tweener.finishTween(zoomed);
        tweener.update(0.25f);
        assertEquals(1, completions);
    }

    /** The last level, 10, won with the hammer on each chocolate and chain. */
    @Test
    public void lastLevelWonSavesStarsAndCompletesTheLevels() {
        // Seeded before the game loads: nine levels done so level 10 is open, and 60 hammers to
        // spend on its chocolate and chains. The review prompt and ornament help are switched off.
        GameSteps game = GameSteps.start(() -> {
            cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9);
            cPlayerData.setInteger(cPlayerData.HAMMERS, 60);
            cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false);
            cPlayerData.setBoolean(cPlayerData.NEED_TO_START_ORNAMENT_HELP, false);
        });
        Device device = game.device;
        try {
            game.play(10);
            // opened, not won: the levels are not complete yet
            assertFalse(cMenu.bCompletedMaxLevel);
            game.hammerAllChocolate();
            assertTrue(device.waitFor(() -> game.shown("completeDlg"), 60000));
            assertEquals(10, (int) device.onGame(() -> cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL)));
            int stars = device.onGame(() -> Device.<cTimeBar>field(cGame.thisPtr, "timeBar").getStarCount());
            assertTrue(stars > 0);
            // The stars array counts from 0, so level 10's stars sit at index 9.
            assertEquals(stars, (int) device.onGame(() -> cPlayerData.getIntArray(cPlayerData.STARS)[9]));
            assertTrue(cMenu.bCompletedMaxLevel);
            // the last level offers again and home, no next level
            assertTrue(device.find("btnAgain") != null && device.find("btnNext") == null);
            // The instant-home button on the completion dialog leads back to the menu, which then
            // shows the all-complete dialog.
            assertTrue(device.press("btnInstantHome"));
            assertTrue(device.waitFor(() -> Device.inScene(cMenu.class), 30000));
            assertTrue(game.shown("allCompleteDlg"));
        } finally {
            device.close();
        }
    }
}
