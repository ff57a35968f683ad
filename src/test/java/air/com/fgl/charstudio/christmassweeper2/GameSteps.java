package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;


import fsw.input.fswMouse;
import src.entity.cBlock;
import src.grid.cGrid;
import src.scenes.cGame;
import src.scenes.cMenu;
import src.scenes.cScene;

/** A level played as a user plays it, on the Device: starting it, reading its board, tapping and swiping its cells. */
public class GameSteps {
    public final Device device;

    private GameSteps(Device device) {
        this.device = device;
    }

    /** A fresh install at the level map, the player data put in place by setup, then the map loaded again as the game does. */
    public static GameSteps start(Runnable setup) {
        GameSteps steps = new GameSteps(Device.freshStart());
        assertTrue(steps.device.waitFor(() -> Device.inScene(cMenu.class), 60000));
        steps.device.onGame(() -> {
            setup.run();
            cMain.thisPtr.message("init_scene", cMain.GameState.Menu, false, "");
            return null;
        });
        assertTrue(steps.device.waitFor(() -> Device.inScene(cMenu.class), 30000));
        return steps;
    }

    /** Opens the level as the map's level button does. */
    public void play(int level) {
        device.onGame(() -> {
            cGame.level = level;
            cMain.thisPtr.message("init_scene", cMain.GameState.Game, false, "");
            return null;
        });
        assertTrue(device.waitFor(() -> Device.inScene(cGame.class), 30000));
        device.frames(5);
    }

    public static cGrid grid() {
        return Device.field(cGame.thisPtr, "grid");
    }

    public static cBlock block(int x, int y) {
        cBlock[][] blocks = Device.field(grid(), "blocks");
        return blocks[x][y];
    }

    public static int width() {
        return ((cBlock[][]) Device.field(grid(), "blocks")).length;
    }

    public static int height() {
        return ((cBlock[][]) Device.field(grid(), "blocks"))[0].length;
    }

    /** Chocolate layers left on the cell, 0 for none. */
    public static int chocolate(int x, int y) {
        Actor[][] chocolates = Device.field(grid(), "chocolates");
        return chocolates[x][y] == null ? 0 : Integer.parseInt(chocolates[x][y].getName());
    }

    /** Where the cell's middle is in the window (pixels from the top left). */
    public Vector2 cell(int x, int y) {
        return device.onGame(() -> {
            cBlock block = block(x, y);
            Vector3 v = fswMouse.thisPtr.unprojectBatch.camera.project(new Vector3(block.getX() + 40, block.getY() + 40, 0));
            return new Vector2(v.x, Gdx.graphics.getHeight() - 1 - v.y);
        });
    }

    /** Where the actor's middle is in the window. */
    public Vector2 at(Actor actor) {
        return device.onGame(() -> actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
    }

    /**
     * Clicks the middle of the part of the named visible actor that lies inside the window (the
     * header is wider than the 4:3 window, so its right-hand buttons are partly off screen).
     */
    public boolean press(String name) {
        java.util.List<Actor> all = device.all(name);
        float[] span = device.onGame(() -> {
            for (Actor a : all) {
                boolean shown = a.getStage() != null;
                for (Actor p = a; p != null; p = p.getParent()) shown &= p.isVisible();
                if (!shown) continue;
                Vector2 left = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(0, a.getHeight() / 2)));
                Vector2 right = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth(), a.getHeight() / 2)));
                return new float[] {Math.max(0, left.x), Math.min(Gdx.graphics.getWidth() - 1, right.x), left.y};
            }
            return null;
        });
        if (span == null) return false;
        device.click((span[0] + span[1]) / 2, span[2]);
        return true;
    }

    /** Waits until the scene's named dialog has gone from the screen (a hidden dialog fades out first). */
    public void gone(String dialog) {
        assertTrue(device.waitFor(() -> device.onGame(() -> !Device.<Actor>field(cScene.thisPtr, dialog).hasParent()), 5000));
    }

    /** True while the scene's named dialog is on the screen. */
    public boolean shown(String dialog) {
        return device.onGame(() -> Device.<Actor>field(cScene.thisPtr, dialog).hasParent());
    }

    public void tap(int x, int y) {
        Vector2 at = cell(x, y);
        device.click(at.x, at.y);
    }

    public void doubleTap(int x, int y) {
        Vector2 at = cell(x, y);
        device.moveMouse(at.x, at.y);
        device.mouseButton(true);
        device.mouseButton(false);
        device.mouseButton(true);
        device.mouseButton(false);
        device.frames(2);
    }

    /** Drags the cell's block one cell's way towards (dx, dy), in grid steps (y grows downward). */
    public void swipe(int x, int y, int dx, int dy) {
        Vector2 from = cell(x, y);
        device.drag(from.x, from.y, from.x + dx * 40, from.y + dy * 40, 4);
    }

    /** Waits until nothing on the board moves, falls or waits to be judged. */
    public void settle() {
        device.frames(3);
        assertTrue(device.waitFor(() -> device.onGame(() -> {
            cGrid grid = grid();
            return !grid.isGridMoving() && !grid.areBlocksFalling() && Device.field(grid, "verifyMatch1") == null;
        }), 15000));
        device.frames(3);
    }

    public static int colour(int x, int y) {
        cBlock block = block(x, y);
        return block.isVoid() || !block.isAlive() ? -1 : block.getBlockColor();
    }

    /** True when the block can be swapped by the player: a plain colour, alive, uncovered. */
    public static boolean plain(int x, int y) {
        cBlock block = block(x, y);
        return !block.isVoid() && block.isAlive() && !block.isPowerup() && block.getCoverCount() == 0;
    }

    /**
     * What the game counts for a run through (x, y) once the two cells' colours are swapped: the
     * cells of its row run and its column run of three or more, the cell itself once.
     */
    public static int count(int x1, int y1, int x2, int y2, int x, int y) {
        int w = width(), h = height();
        int[][] c = new int[w][h];
        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++) c[i][j] = colour(i, j);
        int t = c[x1][y1];
        c[x1][y1] = c[x2][y2];
        c[x2][y2] = t;
        int total = 0;
        for (int[] d : new int[][] {{1, 0}, {0, 1}}) {
            int n = 1;
            for (int i = 1; inside(x - d[0] * i, y - d[1] * i, w, h) && c[x - d[0] * i][y - d[1] * i] == c[x][y]; i++) n++;
            for (int i = 1; inside(x + d[0] * i, y + d[1] * i, w, h) && c[x + d[0] * i][y + d[1] * i] == c[x][y]; i++) n++;
            if (n >= 3) total += total > 0 ? n - 1 : n;
        }
        return total;
    }

    private static boolean inside(int x, int y, int w, int h) {
        return x >= 0 && y >= 0 && x < w && y < h;
    }

    /**
     * A swap of two plain neighbours {x1, y1, x2, y2} after which one cell counts from min to max
     * and the other none, or null. With max 0, a swap that makes no run.
     */
    public int[] findSwap(int min, int max) {
        return device.onGame(() -> {
            for (int x = 0; x < width(); x++)
                for (int y = 0; y < height(); y++)
                    for (int[] d : new int[][] {{1, 0}, {0, 1}}) {
                        int x2 = x + d[0], y2 = y + d[1];
                        if (x2 >= width() || y2 >= height() || !plain(x, y) || !plain(x2, y2) || colour(x, y) == colour(x2, y2)) continue;
                        int a = count(x, y, x2, y2, x, y), b = count(x, y, x2, y2, x2, y2);
                        if (Math.min(a, b) == 0 && Math.max(a, b) >= min && Math.max(a, b) <= max) return new int[] {x, y, x2, y2};
                    }
            return null;
        });
    }

    /** Presses the header's hammer and taps the cell. */
    public void hammer(int x, int y) {
        assertTrue(device.press("powerup_icon_hammer"));
        tap(x, y);
        settle();
        gone("powerupUseDlg");
    }

    /** Hammers the chocolate and chains of the board until none is left (a hammered powerup goes off). */
    public void hammerAllChocolate() {
        hammerChocolate(60);
    }

    /** Hammers chocolate or chains this many times, or until none is left. */
    public void hammerChocolate(int times) {
        for (int i = 0; i < times; i++) {
            int[] cell = device.onGame(() -> {
                for (int x = 0; x < width(); x++)
                    for (int y = 0; y < height(); y++)
                        if (chocolate(x, y) > 0 && block(x, y).isAlive()) return new int[] {x, y};
                return null;
            });
            if (cell == null) return;
            hammer(cell[0], cell[1]);
        }
    }

    /** A plain block of the bottom row, which never falls. */
    public int[] plainBottomCell() {
        return device.onGame(() -> {
            for (int x = 0; x < width(); x++)
                if (plain(x, height() - 1) && chocolate(x, height() - 1) == 0) return new int[] {x, height() - 1};
            return null;
        });
    }
}
