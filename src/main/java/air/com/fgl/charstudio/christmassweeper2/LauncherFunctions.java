/*
 * Carries out the game's platform requests on Android through the running activity: it shares a
 * link, looks up localized strings by name, opens the ad mediation debugger and reports a fixed
 * build flavor.
 */
package air.com.fgl.charstudio.christmassweeper2;

import android.net.Uri;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import src.data.iLauncherFunctions;

class LauncherFunctions implements iLauncherFunctions {
    public static String currentOrnament;

    @Override
    public void share(String currentOrnament, boolean isZero) {
        // The ornament passed in becomes the icon query value of the shared link.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://www.game-studio.example/christmascrush/share/fbshare2.php?version=2&icon="+currentOrnament))
                .build();

        ShareDialog.show(AndroidLauncher.gameActivity, linkContent);
    }

    @Override
    public void doneOnCreate() {
        System.out.println("[LAUNCHER]: onCreate done");
    }

    @Override
    public void setupLanguageXML() {

    }

    @Override
    public String getString(String text, Object... args) {

        String packageName = AndroidLauncher.gameActivity.getPackageName();
        
        // getIdentifier returns 0 when no string resource has this name, and getString(0, ...)
        // then throws Resources.NotFoundException; the args fill the string's format specifiers.
        int resId = AndroidLauncher.gameActivity.getResources().getIdentifier(text, "string", packageName);
        return AndroidLauncher.gameActivity.getResources().getString(resId, args);
    }

    @Override
    public void showMediationDebugger() {
        AppLovinSdk.getInstance( AndroidLauncher.gameActivity ).showMediationDebugger();
    }

    @Override
    public String getBuildFlavor() {
        // Constant for this build.
        return "regular";
    }
}
