package air.com.fgl.charstudio.christmassweeper2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import src.data.cPlayerData;
import src.entity.cTree;
import src.scenes.cMenu;
import src.scenes.cScene;
import src.scenes.cTreeCollection;

/** Steps the tree collection tests share: reach the tree as a user, read what it shows, click, drag and pinch. */
public class TreeSteps {
    /**
     * A fresh start to the level map; then MAX_DONE_LEVEL 9, the first-visit tutorial on or off and
     * whatever else save puts in the save, the menu reloaded and its tree tapped.
     */
    static Device openTree(boolean forceHelp, Runnable save) {
        Device device = Device.freshStart();
        if (!device.waitFor(() -> Device.inScene(cMenu.class), 60000)) throw new AssertionError("no level map");
        device.onGame(() -> {
            cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 9);
            cPlayerData.setBoolean(cPlayerData.ORNAMENT_FORCE_HELP, forceHelp);
            save.run();
            cMain.thisPtr.message("init_scene", cMain.GameState.Menu, false, "");
            return null;
        });
        if (!device.waitFor(() -> Device.inScene(cMenu.class), 30000)) throw new AssertionError("no level map");
        tap(device, device.onGame(() -> ((cTree) Device.field(cScene.thisPtr, "tree")).imgTree));
        if (!device.waitFor(() -> Device.inScene(cTreeCollection.class), 30000)) throw new AssertionError("no tree collection");
        return device;
    }

    static boolean shown(Device device, String name) {
        return device.find(name) != null;
    }

    /** The texts of the labels in the visible actor with that name (itself included); empty when none is shown. */
    static List<String> texts(Device device, String name) {
        return device.onGame(() -> {
            List<String> texts = new ArrayList<>();
            for (InputProcessor processor : ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors())
                if (processor instanceof Stage) collect(((Stage) processor).getRoot(), name, false, texts);
            return texts;
        });
    }

    private static void collect(Actor actor, String name, boolean inside, List<String> texts) {
        if (!actor.isVisible()) return;
        inside |= name.equals(actor.getName());
        if (inside && actor instanceof Label) texts.add(((Label) actor).getText().toString());
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) collect(child, name, inside, texts);
    }

    /** Clicks the middle of the actor where the window shows it. */
    static void tap(Device device, Actor actor) {
        Vector2 at = device.onGame(() -> actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
        device.click(at.x, at.y);
    }

    /** Two fingers put down at x -/+ from on the line y, spread to -/+ to in steps and lifted, as the touch screen hands them to the game. */
    static void pinch(Device device, int x, int y, int from, int to) {
        touch(device, p -> { p.touchDown(x - from, y, 0, 0); p.touchDown(x + from, y, 1, 0); });
        for (int i = 1; i <= 10; i++) {
            int d = from + (to - from) * i / 10;
            touch(device, p -> { p.touchDragged(x - d, y, 0); p.touchDragged(x + d, y, 1); });
        }
        touch(device, p -> { p.touchUp(x - to, y, 0, 0); p.touchUp(x + to, y, 1, 0); });
    }

    private static void touch(Device device, Consumer<InputProcessor> events) {
        device.onGame(() -> {
            events.accept(Gdx.input.getInputProcessor());
            return null;
        });
        device.frames(1);
    }
}
