/*
 * Covers the coupon box on the menu and two helpers it relies on: base64 padding and a URL
 * download that breaks midway. The download test swaps Gdx.net for a proxy that hands the listener
 * a response at once, and collects the loader's status callbacks in loads. The coupon test runs
 * against a local GameServer. Each code is typed through the text input, and the helper waits
 * until the server log grows. Saved player data is then compared as one space-joined string.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import example.studio.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fsw.utils.fswBase64;
import fsw.utils.fswCallback;
import fsw.utils.fswURLLoader;
import src.data.cPlayerData;
import src.scenes.cMenu;
import src.scenes.cScene;

@RunWith(RobolectricTestRunner.class)
public class MenuCouponTest {
    /**
     * Statuses the loader reports, in order, appended by loaded through its string-named callback.
     */
    public final List<Object> loads = new ArrayList<>();

    public void loaded(Object... args) {
        loads.add(args[0]);
    }

    @Test
    public void base64PadsAShortLastGroup() {
        // Two bytes encode to three characters plus one "=", one byte to two plus "==".
        assertEquals("TWE= TQ==", fswBase64.encode("Ma") + " " + fswBase64.encode("M"));
    }

    /** A download whose connection breaks after its first bytes reports FAILED, and ends. */
    @Test
    public void aBrokenDownloadFails() throws Exception {
        // Sends ten bytes, then throws, as a connection dropped mid-transfer.
        InputStream broken = new InputStream() {
            int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 10) return 'x';
                throw new IOException("connection reset");
            }
        };
        // A proxy of HttpResponse that answers only getResultAsStream; every other method returns
        // null.
        Net.HttpResponse response = (Net.HttpResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Net.HttpResponse.class},
                (proxy, method, args) -> method.getName().equals("getResultAsStream") ? broken : null);
        Net net = Gdx.net;
        // Any request calls the listener straight away with the broken response, on the calling
        // thread; the real Gdx.net is restored in finally.
        Gdx.net = (Net) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
            ((Net.HttpResponseListener) args[1]).handleHttpResponse(response);
            return null;
        });
        // Turned on for this test and set back to false in finally, since it is static and would
        // carry into other tests.
        fswURLLoader.bNetworkAvailable = true;
        try {
            // The loader runs on its own daemon thread and the join is bounded to 10 s, so a hang
            // fails the assertion instead of stalling the run.
            Thread download = new Thread(() -> new fswURLLoader("http://www.studio.example/data", new fswCallback(this, "loaded")));
            download.setDaemon(true);
            download.start();
            download.join(10000);
            // Exactly LOADING then FAILED, so nothing is reported after the failure.
            assertEquals(List.of(fswURLLoader.LOADING, fswURLLoader.FAILED), loads);
        } finally {
            Gdx.net = net;
            fswURLLoader.bNetworkAvailable = false;
        }
    }

    /** Hammers, bombs, cross bombs, presents, hourglasses, level and the first three ornaments. */
    private static String player(Device device) {
        // One string holds all counts, so one assertion compares the whole state.
        return device.onGame(() -> cPlayerData.getInteger(cPlayerData.HAMMERS) + " " + cPlayerData.getInteger(cPlayerData.BOMBS) + " "
                + cPlayerData.getInteger(cPlayerData.CROSSBOMBS) + " " + cPlayerData.getInteger(cPlayerData.PRESENTS) + " "
                + cPlayerData.getInteger(cPlayerData.HOURGLASSES) + " " + cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) + " "
                + Arrays.toString(Arrays.copyOf(cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED), 3)));
    }

    /** Taps the top centre, types the code and waits for the server's answer. */
    private static void enter(Device device, GameServer server, String code) {
        // The log size before typing, so the wait ends only on a new server line.
        int answered = server.log.size();
        device.click(512, 30);
        MenuSteps.answerTextInput(device, code);
        assertTrue(device.waitFor(() -> server.log.size() > answered, 10000));
        // A few frames for the menu to apply the server's answer before state is read.
        device.frames(5);
    }

    @Test
    public void couponCodesGoToTheServer() throws Exception {
        GameServer server = MenuSteps.server();
        Device device = MenuSteps.toMenu(true);
        try {
            // An unknown code leaves the starting counts untouched.
            enter(device, server, "NOPE");
            assertEquals("3 2 2 2 2 0 [false, false, false]", player(device));

            cScene menu = cScene.thisPtr;
            // This code changes the saved data, and the menu reloads, so the old scene object is
            // kept to tell the two apart.
            enter(device, server, "XMAS2026");
            assertTrue("the menu reloads", device.waitFor(() -> cScene.thisPtr != menu && Device.inScene(cMenu.class), 30000));
            assertEquals("8 6 5 4 3 9 [true, true, false]", player(device));
            assertEquals(3, (int) device.onGame(() -> cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK)));

            enter(device, server, GameServer.DEBUG_CODE);
            assertTrue(device.waitFor(() -> cMain.bDebugMode, 5000));
            // In debug mode the ornament week's end time is no later than a minute from now.
            assertTrue(device.onGame(() -> cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, 0) <= System.currentTimeMillis() + 60000));

            // onGame needs a returned value, hence the null.
            device.onGame(() -> {
                cMenu.postErrorToServer("coupon test report");
                return null;
            });
            assertTrue(device.waitFor(() -> server.log.stream().anyMatch(line -> line.contains("coupon test report")), 10000));
        } finally {
            // The device closes before the server stops, so the game stops talking to it first.
            device.close();
            server.stop();
        }
    }
}
