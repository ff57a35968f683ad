/*
 * Checks the store dialog. With the default purchase manager every pack reads "Not Available".
 * Each of the six tabs moves its page to the front, and buying fails with nothing granted. After
 * the game's purchase manager is replaced by one that always pays, the same purchase succeeds,
 * adds the bombs and records that a purchase was made.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fsw.gfx.fswButton;
import src.data.cPlayerData;

@RunWith(RobolectricTestRunner.class)
public class MenuStoreTest {
    /**
     * One buy button for each tab, in tab order, so FRONT[tab - 1] is a button on the page of tab
     * number tab.
     */
    private static final String[] FRONT = {"btnBuybomb1", "btnBuycrossbomb1", "btnBuycolorbomb1", "btnBuyhammer1", "btnBuytime1", "btnBuyCombo"};

    /** Buys the first bomb pack and waits for the purchase result. */
    private static String buyBombs(Device device) {
        // Each call goes through the same cycle: press, wait for the result dialog, read its text,
        // close it and wait for it to go away.
        MenuSteps.press(device, "btnBuybomb1");
        assertTrue(device.waitFor(() -> device.find("resultDlg") != null, 5000));
        String result = MenuSteps.text(device, "purchaseResultBody");
        MenuSteps.press(device, "btnClosePurchase");
        assertTrue(device.waitFor(() -> device.find("resultDlg") == null, 5000));
        return result;
    }

    @Test
    public void theStoreShowsItsTabsAndAFailedPurchase() {
        Device device = MenuSteps.toMenu(true);
        try {
            MenuSteps.press(device, "btnShop");
            assertTrue(device.find("storeDlg") != null);
            for (String base : new String[] {"bomb", "crossbomb", "colorbomb", "hammer", "time"})
                for (int pack = 1; pack <= 3; pack++) assertEquals("Not Available", ((fswButton) device.all("btnBuy" + base + pack).get(0)).getText().toString());
            assertEquals("Not Available", ((fswButton) device.all("btnBuyCombo").get(0)).getText().toString());
            // Going from tab six down to one means every press brings a page that was not in front
            // before.
            for (int tab = 6; tab >= 1; tab--) {
                MenuSteps.press(device, "btnTab" + tab);
                Actor front = device.all(FRONT[tab - 1]).get(0);
                // The button's parent is its tab page, and the page's parent is the group holding
                // all pages; the last child of a group is drawn on top.
                Group tabs = front.getParent().getParent();
                assertSame("tab " + tab + " in front", front.getParent(), tabs.getChildren().peek());
            }

            assertEquals(cMain.iLauncherPtr.getString("purchase_failed"), buyBombs(device));
            assertEquals("2 2 2", MenuSteps.powerups(device));
            // A failed purchase leaves the purchase-made flag unset.
            assertFalse(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE)));

            // The paid store hands every purchase straight to the player data as bought.
            device.onGame(() -> cMain.thisPtr.purchaseManager = MenuSteps.paidStore());
            assertEquals(cMain.iLauncherPtr.getString("success"), buyBombs(device));
            // Bomb pack one takes bombs from 2 to 10, so it adds eight; the other counts stay at
            // 2.
            assertEquals("10 2 2", MenuSteps.powerups(device));
            assertTrue(device.onGame(() -> cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE)));
        } finally {
            device.close();
        }
    }
}
