package air.com.fgl.charstudio.christmassweeper2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
    private boolean resumed = true, closed;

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

    private static void deleteTree(File file) {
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
        } else if (activity.isWindowIconified() && resumed) {
            controller.pause().stop();
            resumed = false;
        } else if (!activity.isWindowIconified() && !resumed) {
            controller.restart().resume();
            resumed = true;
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

    /** Closes the app as a user leaving it: finish, pause, stop, destroy; then waits for the window to close. */
    public void close() {
        if (closed) return;
        closed = true;
        activity.finish();
        if (resumed) controller.pause();
        controller.stop().destroy();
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
