/*
 * Replacement for androidx.core's ActivityCompat (an AAR from Google's Maven, not served here):
 * only requestPermissions, which asks the activity itself (API 23 and up).
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
