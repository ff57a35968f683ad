package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import example.studio.GameServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import fsw.gfx.fswAtlasImage;
import src.data.cPlayerData;
import src.scenes.cMenu;
import src.scenes.cScene;

/** Steps the menu tests share: reaching and reloading the level map, and finding what the user taps. */
class MenuSteps {
    /** The billing stand-in made to pay, for the tests alone: every purchase reaches the game as bought. */
    static PurchaseManager paidStore() {
        return new PurchaseManagerGoogleBilling(null) {
            @Override
            public void purchase(String identifier) {
                Transaction transaction = new Transaction();
                transaction.setIdentifier(identifier);
                cPlayerData.instance().handlePurchase(transaction);
            }
        };
    }

    /** Puts player data in place through cPlayerData's setters on the game thread, then opens the level map again. */
    static void reloadWith(Device device, Runnable setters) {
        device.onGame(() -> {
            setters.run();
            return null;
        });
        reloadMenu(device);
    }

    /** Bombs, cross bombs and presents, as "2 2 2". */
    static String powerups(Device device) {
        return device.onGame(() -> cPlayerData.getInteger(cPlayerData.BOMBS) + " " + cPlayerData.getInteger(cPlayerData.CROSSBOMBS) + " "
                + cPlayerData.getInteger(cPlayerData.PRESENTS));
    }

    /** The text of the named label, shown or not. */
    static String text(Device device, String label) {
        return ((Label) device.all(label).get(0)).getText().toString();
    }

    /** Starts the game's server stand-in on loopback and points the JVM's proxy setting at it, as the start does. */
    static GameServer server() throws IOException {
        GameServer server = GameServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Answers Android's text input dialog with the text and OK. */
    static void answerTextInput(Device device, String text) {
        assertTrue("the text input shows", device.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getView() instanceof EditText;
        }, 10000));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(alert).getView()).setText(text);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Starts the app (fresh or on the kept save) and waits for the level map. */
    static Device toMenu(boolean fresh) {
        Device device = fresh ? Device.freshStart() : Device.start();
        assertTrue("the level map opens", device.waitFor(() -> Device.inScene(cMenu.class), 60000));
        return device;
    }

    /** Opens the level map again as the game does, so that it reads the player data anew. */
    static void reloadMenu(Device device) {
        cScene old = cScene.thisPtr;
        device.onGame(() -> cMain.thisPtr.message("init_scene", cMain.GameState.Menu, false, ""));
        assertTrue("the level map opens again", device.waitFor(() -> cScene.thisPtr != old && Device.inScene(cMenu.class), 30000));
    }

    /** Clicks the middle of the named visible actor. */
    static void press(Device device, String name) {
        assertTrue(name + " is shown", device.press(name));
    }

    /** Taps the visible image drawn from that atlas region (the tree, the snow globe). */
    static void tapImage(Device device, String region) {
        Vector2 at = device.find(a -> a instanceof fswAtlasImage && region.equals(((fswAtlasImage) a).getLinkage()));
        assertTrue("the " + region + " is shown", at != null);
        device.click(at.x, at.y);
    }
}
