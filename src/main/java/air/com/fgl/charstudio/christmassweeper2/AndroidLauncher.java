/*
 * Android activity that starts the libGDX game and connects it to platform services. On create it
 * reads total device memory to choose a reduced ad mode, publishes itself in a static field, and
 * wires the AndroidLauncherFB helper, the launcher functions and a Google Billing purchase manager
 * into cMain. It then hands everything to initialize. Storage permission requests loop back into
 * sharing the current ornament once granted. On destroy it closes any alert, disposes the helper
 * and raises the notification kill flag before the framework teardown.
 */
package air.com.fgl.charstudio.christmassweeper2;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

public class AndroidLauncher extends AndroidApplication {
	public boolean bLoadAds;
	public boolean bUseMinAds;
	public static AndroidLauncher gameActivity;
	public AlertDialog alert;

	private AndroidLauncherFB launcherFB;

	private static final int STORAGE_REQUEST_CODE = 1;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		bLoadAds = true; // true = load ads
		bUseMinAds = false;
		alert = null;

		// Devices with less than 2 GB of memory use the reduced ad setup
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		// totalMem is in bytes, so dividing by 1024^3 gives GiB; for example, 1610612736 bytes
		// gives 1.5, which falls below 2.0 and selects the reduced ads.
		final float fGigs = memInfo.totalMem / (float)(1024 * 1024 * 1024);
		System.out.println("[AD_NETWORK]: Total Memory: " + fGigs);
		if(fGigs < 2.0f) bUseMinAds = true;


		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

		// Set before initialize, so anything reading the static during game construction already
		// finds this activity.
		gameActivity = this;

		launcherFB = new AndroidLauncherFB(this);

		cMain.iLauncherPtr = new LauncherFunctions();
		// Static notification state can outlive an earlier instance whose onDestroy set bKill, so
		// it is reset here for the new game.
		DisplayNotification.bKill = false;
		DisplayNotification.messageCount = 0;
		initialize(new cMain(launcherFB,new PurchaseManagerGoogleBilling(this)), config);
	}

	public AndroidLauncherFB getAFB() {
		return launcherFB;
	}
	
	@Override
    public void  onWindowFocusChanged(boolean  hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if (hasFocus) {
    		// Re-applied on every focus gain so the bars hide again after dialogs or system UI
    		// take focus.
    		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    			       |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    			       |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    			       | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    			       | View.SYSTEM_UI_FLAG_FULLSCREEN
    			       | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    	}
    }

	public boolean checkPermissions() {
		// Returns false while a request is pending; the answer arrives later in
		// onRequestPermissionsResult.
		if (gameActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
				gameActivity,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					STORAGE_REQUEST_CODE);
					return(false);
		} else return(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is requested, so checking the first result is enough; an empty array
		// means the request was cancelled.
		if (requestCode == STORAGE_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    		cMain.iLauncherPtr.share(LauncherFunctions.currentOrnament, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AndroidLauncher.gameActivity = this;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The alert is dismissed and cleared before super.onDestroy so it does not outlive the
		// activity.
		if(AndroidLauncher.gameActivity.alert!=null){
			AndroidLauncher.gameActivity.alert.dismiss();
			AndroidLauncher.gameActivity.alert=null;
		}
		if (launcherFB != null) {
			launcherFB.dispose();
			launcherFB = null;
		}
		DisplayNotification.bKill = true;
		super.onDestroy();
	}

	
}
