/*
 * Stand-in for libGDX's Android backend configuration (gdx-backend-android is an AAR that needs the
 * device's GPU). AndroidLauncher only builds one and hands it to initialize(); the window of the
 * device-screen stand-in (AndroidApplication) takes no settings from it.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
}
