/*
 * Stand-in for libGDX's Android backend (gdx-backend-android): the device's screen. The real
 * backend needs the device's EGL and OpenGL ES, so this one runs the game in an LWJGL3 window
 * (1024x768, software GL from Mesa, under Xvfb where there is no display) on a thread of its own.
 * The Application answers getType() with Android, since this is the Android app; the activity's
 * onPause/onResume/onDestroy reach the game as on Android (pause, resume, then dispose); the text
 * input is Android's dialog; local files and preferences go to the folder the system property
 * game.home names (target/game-home by default). Only what AndroidLauncher, DisplayNotification
 * and the start use.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AndroidApplication extends Activity {
	private static final File home = new File(System.getProperty("game.home", "target/game-home")).getAbsoluteFile();

	private ApplicationListener listener;
	private volatile Device device;
	private volatile Thread gameThread;
	private volatile boolean paused, disposed, iconified;
	private boolean firstResume = true;

	public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		home.mkdirs();
		final Lwjgl3ApplicationConfiguration window = new Lwjgl3ApplicationConfiguration();
		window.setTitle(String.valueOf(getTitle()));
		window.setWindowedMode(1024, 768);
		window.setForegroundFPS(60);
		window.setPreferencesConfig(new File(home, "prefs").getPath() + File.separator, Files.FileType.Absolute);
		window.setWindowListener(new Lwjgl3WindowAdapter() {
			@Override
			public void iconified(boolean isIconified) {
				iconified = isIconified;
			}

			@Override
			public boolean closeRequested() {
				runOnUiThread(AndroidApplication.this::finish);
				return false;
			}
		});
		gameThread = new Thread(() -> new Device(new Screen(), window), "GLThread");
		gameThread.start();
	}

	public Context getContext() {
		return this;
	}

	/** The game still runs in its window. */
	public boolean isGameRunning() {
		return gameThread != null && gameThread.isAlive();
	}

	/** The window is minimised: the start pauses the activity then, as Android does when the app leaves the screen. */
	public boolean isWindowIconified() {
		return iconified;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) firstResume = false;
		else onGameThread(() -> {
			paused = false;
			listener.resume();
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		onGameThread(() -> {
			paused = true;
			listener.pause();
		});
		if (isFinishing()) onGameThread(this::disposeGame);
	}

	@Override
	protected void onDestroy() {
		if (!disposed) onGameThread(this::disposeGame);
		super.onDestroy();
	}

	private void disposeGame() {
		if (disposed) return;
		disposed = true;
		listener.dispose();
		device.stop();
	}

	/** Runs the call on the game thread and waits for it, as Android waits for the GL thread. */
	private void onGameThread(Runnable call) {
		Device current = device;
		if (current == null || !isGameRunning()) return;
		if (Thread.currentThread() == gameThread) {
			call.run();
			return;
		}
		CountDownLatch done = new CountDownLatch(1);
		current.postRunnable(() -> {
			try {
				call.run();
			} finally {
				done.countDown();
			}
		});
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The game's listener as Android drives it: the window's own pause and resume are left out, and nothing renders while paused. */
	private class Screen implements ApplicationListener {
		public void create() { listener.create(); }
		public void resize(int width, int height) { listener.resize(width, height); }
		public void render() { if (!paused && !disposed) listener.render(); }
		public void pause() { }
		public void resume() { }
		public void dispose() {
			if (disposed) return;
			disposed = true;
			listener.pause();
			listener.dispose();
		}
	}

	private class Device extends Lwjgl3Application {
		Device(ApplicationListener screen, Lwjgl3ApplicationConfiguration config) {
			super(screen, config);
		}

		@Override
		public ApplicationType getType() {
			return ApplicationType.Android;
		}

		/** Gdx.app.exit() finishes the activity, as on Android. */
		@Override
		public void exit() {
			runOnUiThread(AndroidApplication.this::finish);
		}

		void stop() {
			super.exit();
		}

		@Override
		protected Files createFiles() {
			device = this;
			return new DeviceFiles();
		}

		@Override
		public Lwjgl3Input createInput(Lwjgl3Window window) {
			return new DefaultLwjgl3Input(window) {
				@Override
				public void getTextInput(TextInputListener input, String title, String text, String hint) {
					getTextInput(input, title, text, hint, OnscreenKeyboardType.Default);
				}

				@Override
				public void getTextInput(TextInputListener input, String title, String text, String hint, OnscreenKeyboardType type) {
					runOnUiThread(() -> showTextInput(input, title, text, hint));
				}
			};
		}
	}

	/** Android's text input: a dialog with one line of text, its answer handed to the game thread. */
	private void showTextInput(Input.TextInputListener input, String title, String text, String hint) {
		final EditText field = new EditText(this);
		field.setHint(hint);
		field.setText(text);
		field.setSingleLine();
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(field)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					String answer = field.getText().toString();
					Gdx.app.postRunnable(() -> input.input(answer));
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> Gdx.app.postRunnable(input::canceled))
				.setOnCancelListener(dialog -> Gdx.app.postRunnable(input::canceled))
				.show();
	}

	/** The desktop's files, but local files live in the game's home folder. */
	private static class DeviceFiles implements Files {
		private final Lwjgl3Files files = new Lwjgl3Files();

		public FileHandle getFileHandle(String path, FileType type) {
			return type == FileType.Local ? local(path) : files.getFileHandle(path, type);
		}
		public FileHandle classpath(String path) { return files.classpath(path); }
		public FileHandle internal(String path) { return files.internal(path); }
		public FileHandle external(String path) { return files.external(path); }
		public FileHandle absolute(String path) { return files.absolute(path); }
		public FileHandle local(String path) { return files.absolute(new File(home, path).getPath()); }
		public String getExternalStoragePath() { return files.getExternalStoragePath(); }
		public boolean isExternalStorageAvailable() { return files.isExternalStorageAvailable(); }
		public String getLocalStoragePath() { return home.getPath() + File.separator; }
		public boolean isLocalStorageAvailable() { return true; }
	}
}
