package air.com.fgl.charstudio.christmassweeper2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.lwjgl.glfw.GLFW;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import src.scenes.cScene;

/**
 * AndroidLauncher under Robolectric, joined as the start joins it: built with setup(), the main
 * looper idled (its clock kept with the real time) while the game runs in its window, and paused,
 * stopped and destroyed when it closes. Shared by the start and the tests.
 */
public class Device {
    public static final File HOME = new File(System.getProperty("game.home", "target/game-home")).getAbsoluteFile();

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    private long lastIdle = System.nanoTime();
    private boolean resumed = true, closed, iconified;

    private Device() {
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
    }

    public static Device start() {
        return new Device();
    }

    /** Starts on an empty save folder, as a fresh install. */
    public static Device freshStart() {
        deleteTree(HOME);
        return new Device();
    }

    /** The scene is up, loaded and not fading. */
    public static boolean inScene(Class<? extends cScene> scene) {
        return scene.isInstance(cScene.thisPtr) && cScene.thisPtr.isReady() && !cMain.thisPtr.isLoading() && !cMain.thisPtr.isTransitioning();
    }

    /** A private field of a scene, the grid or a block, declared in its class or further up. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    /**
     * Runs what is due on the UI thread, with the clock moved on by the real time since the last
     * call, and follows the window: minimised pauses and stops the activity, restored starts and
     * resumes it, and a finishing activity is paused, stopped and destroyed.
     */
    public void idle() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastIdle)));
        lastIdle = now;
        if (closed) return;
        if (activity.isFinishing()) {
            close();
        } else if (activity.isWindowIconified() != iconified) {
            iconified = !iconified;
            if (iconified) leave();
            else comeBack();
        }
    }

    /** Idles until the condition holds; false when the time runs out first. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Runs the call on the game thread at its next frame, idling meanwhile. */
    public void onGame(Runnable call) {
        onGame(() -> {
            call.run();
            return null;
        });
    }

    /** Runs the call on the game thread at its next frame and returns its result, idling meanwhile. */
    public <T> T onGame(Callable<T> call) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        if (!waitFor(result::isDone, 20000)) throw new AssertionError("the game thread did not answer");
        try {
            return result.get(0, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The window's input as the user drives it: the backend's own mouse and key callbacks, on the game thread. */
    private void input(String callback, Object... args) {
        onGame(() -> {
            long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            Object[] all = new Object[args.length + 1];
            all[0] = window;
            System.arraycopy(args, 0, all, 1, args.length);
            if (callback.equals("keyCallback")) {
                Method key = DefaultLwjgl3Input.class.getDeclaredMethod("keyCallback", long.class, int.class, int.class, int.class, int.class);
                key.setAccessible(true);
                key.invoke(Gdx.input, all);
                return null;
            }
            Field field = DefaultLwjgl3Input.class.getDeclaredField(callback);
            field.setAccessible(true);
            Object target = field.get(Gdx.input);
            for (Method m : field.getType().getMethods())
                if (m.getName().equals("invoke") && m.getParameterCount() == all.length) m.invoke(target, all);
            return null;
        });
    }

    /** Moves the mouse to the window point (pixels from the top left) without pressing. */
    public void moveMouse(float x, float y) {
        input("cursorPosCallback", (double) x, (double) y);
        frames(1);
    }

    /** Presses or releases the left mouse button where the mouse is. */
    public void mouseButton(boolean down) {
        input("mouseButtonCallback", GLFW.GLFW_MOUSE_BUTTON_LEFT, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        frames(1);
    }

    /** Clicks the window point (pixels from the top left). */
    public void click(float x, float y) {
        moveMouse(x, y);
        mouseButton(true);
        mouseButton(false);
        frames(2);
    }

    /** Drags from one window point to another in steps, one frame each. */
    public void drag(float x1, float y1, float x2, float y2, int steps) {
        moveMouse(x1, y1);
        mouseButton(true);
        for (int i = 1; i <= steps; i++) moveMouse(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        mouseButton(false);
        frames(2);
    }

    /** Presses and releases the back key (Backspace on the window's keyboard). */
    public void back() {
        input("keyCallback", GLFW.GLFW_KEY_BACKSPACE, 0, GLFW.GLFW_PRESS, 0);
        frames(1);
        input("keyCallback", GLFW.GLFW_KEY_BACKSPACE, 0, GLFW.GLFW_RELEASE, 0);
        frames(2);
    }

    /** Lets the game render this many more frames. */
    public void frames(int count) {
        long target = Gdx.graphics.getFrameId() + count;
        waitFor(() -> Gdx.graphics.getFrameId() >= target, 10000);
    }

    /** Where the named actor's middle is in the window (pixels from the top left), or null when no visible actor has that name. */
    public Vector2 find(String name) {
        return find(actor -> name.equals(actor.getName()));
    }

    /** Where the middle of the first visible actor that passes the test is in the window (pixels from the top left), or null. */
    public Vector2 find(Predicate<Actor> test) {
        return onGame(() -> {
            for (InputProcessor processor : ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors()) {
                if (!(processor instanceof Stage)) continue;
                Actor actor = findVisible(((Stage) processor).getRoot(), test);
                if (actor != null) {
                    Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
                    return ((Stage) processor).stageToScreenCoordinates(middle);
                }
            }
            return null;
        });
    }

    /** Every actor with that name on the game's stages, shown or not. */
    public List<Actor> all(String name) {
        return onGame(() -> {
            List<Actor> found = new ArrayList<>();
            for (InputProcessor processor : ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors())
                if (processor instanceof Stage) collect(((Stage) processor).getRoot(), name, found);
            return found;
        });
    }

    private static void collect(Actor actor, String name, List<Actor> found) {
        if (name.equals(actor.getName()) && !found.contains(actor)) found.add(actor);
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) collect(child, name, found);
    }

    private static Actor findVisible(Actor actor, Predicate<Actor> test) {
        if (!actor.isVisible()) return null;
        if (test.test(actor)) return actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = findVisible(child, test);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the middle of the named visible actor; false when there is none. */
    public boolean press(String name) {
        Vector2 at = find(name);
        if (at == null) return false;
        click(at.x, at.y);
        return true;
    }

    /** Leaves the app for a while: the activity is paused and stopped, as when the window is minimised. */
    public void leave() {
        controller.pause().stop();
        resumed = false;
    }

    /** Comes back to the app: the activity is restarted and resumed, as when the window is restored. */
    public void comeBack() {
        controller.restart().resume();
        resumed = true;
    }

    /** Moves the device's clock on, running what comes due on the UI thread and the other loopers. */
    public void passTime(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Closes the app as a user leaving it: finish, pause, stop, destroy; then waits for the window to close. */
    public void close() {
        if (closed) return;
        closed = true;
        activity.finish();
        if (resumed) controller.pause().stop();
        controller.destroy();
        waitFor(() -> !activity.isGameRunning(), 10000);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
