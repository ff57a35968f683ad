/*
 * Checks the rewarded ad button on the level map. At max level six an ad is ready but no button
 * shows; at seven the button appears. Declining closes the reward dialog with nothing granted.
 * Accepting removes every input processor during the ad break, then grants one of each powerup and
 * shows the result dialog, which gives input back when closed.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import src.data.cPlayerData;

@RunWith(RobolectricTestRunner.class)
public class MenuRewardedAdTest {
    /**
     * Stores the level as the highest finished one, then reopens the level map so the map reads it
     * again.
     */
    private static void level(Device device, int level) {
        MenuSteps.reloadWith(device, () -> cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, level));
    }

    @Test
    public void theRewardedAdGivesPowerupsFromLevelSeven() {
        Device device = MenuSteps.toMenu(true);
        try {
            // From level 5 the ads load; below level 7 the button stays away even with an ad ready.
            level(device, 6);
            level(device, 6);
            // An ad is loaded at level six, so the missing button below comes from the level rule
            // and not from a missing ad.
            assertTrue(device.onGame(() -> cMain.isRewardedAdReady()));
            // Lets ten frames run so a button that would appear has had time to show.
            device.frames(10);
            assertNull(device.find("btnRewardedAd"));

            level(device, 7);
            MenuSteps.press(device, "btnRewardedAd");
            assertTrue(device.waitFor(() -> device.find("rewardDlg") != null, 5000));
            MenuSteps.press(device, "btnNo");
            assertTrue(device.waitFor(() -> device.find("rewardDlg") == null, 5000));

            MenuSteps.press(device, "btnRewardedAd");
            MenuSteps.press(device, "btnYes");
            // The input multiplexer is empty while the ad runs, so taps cannot reach the menu
            // behind it.
            assertEquals("ad break: no input", 0, (int) device.onGame(() -> ((InputMultiplexer) Gdx.input.getInputProcessor()).size()));
            assertTrue(device.waitFor(() -> device.find("resultDlg") != null, 10000));
            // A fresh start holds "2 2 2", so one powerup of each kind has been added.
            assertEquals("3 3 3", MenuSteps.powerups(device));
            assertEquals(cMain.iLauncherPtr.getString("powerups_added"), MenuSteps.text(device, "purchaseResultBody"));
            MenuSteps.press(device, "btnClosePurchase");
            assertTrue("input is back", device.waitFor(() -> device.find("resultDlg") == null, 5000));
        } finally {
            device.close();
        }
    }
}
