/*
 * Stand-in for the Facebook share SDK's ShareDialog (not served here): it hands the link to
 * Android's share sheet (an ACTION_SEND chooser with the URL as text), on the UI thread.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        activity.runOnUiThread(() -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
            activity.startActivity(Intent.createChooser(send, null));
        });
    }
}
