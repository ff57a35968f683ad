package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.studio.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import src.data.cPlayerData;
import src.scenes.cMenu;
import src.scenes.cScene;

@RunWith(RobolectricTestRunner.class)
public class MenuCouponTest {
    /** Hammers, bombs, cross bombs, presents, hourglasses, level and the first three ornaments. */
    private static String player(Device device) {
        return device.onGame(() -> cPlayerData.getInteger(cPlayerData.HAMMERS) + " " + cPlayerData.getInteger(cPlayerData.BOMBS) + " "
                + cPlayerData.getInteger(cPlayerData.CROSSBOMBS) + " " + cPlayerData.getInteger(cPlayerData.PRESENTS) + " "
                + cPlayerData.getInteger(cPlayerData.HOURGLASSES) + " " + cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) + " "
                + Arrays.toString(Arrays.copyOf(cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED), 3)));
    }

    /** Taps the top centre, types the code and waits for the server's answer. */
    private static void enter(Device device, GameServer server, String code) {
        int answered = server.log.size();
        device.click(512, 30);
        MenuSteps.answerTextInput(device, code);
        assertTrue(device.waitFor(() -> server.log.size() > answered, 10000));
        device.frames(5);
    }

    @Test
    public void couponCodesGoToTheServer() throws Exception {
        GameServer server = MenuSteps.server();
        Device device = MenuSteps.toMenu(true);
        try {
            enter(device, server, "NOPE");
            assertEquals("3 2 2 2 2 0 [false, false, false]", player(device));

            cScene menu = cScene.thisPtr;
            enter(device, server, "XMAS2026");
            assertTrue("the menu reloads", device.waitFor(() -> cScene.thisPtr != menu && Device.inScene(cMenu.class), 30000));
            assertEquals("8 6 5 4 3 9 [true, true, false]", player(device));
            assertEquals(3, (int) device.onGame(() -> cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK)));

            enter(device, server, GameServer.DEBUG_CODE);
            assertTrue(device.waitFor(() -> cMain.bDebugMode, 5000));
            assertTrue(device.onGame(() -> cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, 0) <= System.currentTimeMillis() + 60000));

            device.onGame(() -> {
                cMenu.postErrorToServer("coupon test report");
                return null;
            });
            assertTrue(device.waitFor(() -> server.log.stream().anyMatch(line -> line.contains("coupon test report")), 10000));
        } finally {
            device.close();
            server.stop();
        }
    }
}
