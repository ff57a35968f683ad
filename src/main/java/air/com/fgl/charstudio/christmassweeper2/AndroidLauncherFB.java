/*
 * Provides the game's platform services on Android, with real behaviour only for ads, local
 * reminders, the failed-loading dialog, version and install checks and the store page. Analytics,
 * crash keys, terms and debug calls only log, and score and social calls do nothing or return
 * empty defaults. Ads use AppLovin MAX: the init methods create one interstitial and one rewarded
 * ad on the UI thread, and the show methods record the caller's receiver. When an ad closes, its
 * listener reports through adClosed on the game thread and loads the next ad. Reminders are
 * delayed runnables on a private HandlerThread, tracked by id in a static map so they can be
 * replaced or cancelled.
 */
package air.com.fgl.charstudio.christmassweeper2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

import fsw.input.ifswMessageReceiver;
import fsw.utils.ifswFBInstantGames;

/**
 * The Android side of the game's platform services: reminders, ads, version, analytics and crash
 * keys, the failed-loading dialog and the store page. Built in onCreate, before libGDX starts, so
 * nothing here may need Gdx until the game calls it.
 */
public class AndroidLauncherFB implements ifswFBInstantGames {
    private static final String TAG = "AndroidLauncherFB";
    /**
     * Unit ids passed to MAX when the interstitial and rewarded ads are created.
     */
    private static final String INTERSTITIAL_UNIT = "christmas_crush_interstitial";
    private static final String REWARDED_UNIT = "christmas_crush_rewarded";

    // Reminders not yet shown, by id. Static, since they outlive an activity recreated in the same
    // process.
    private static final Map<Integer, DisplayNotification> pendingNotifications = new HashMap<>();

    private final AndroidLauncher activity;
    /**
     * Application context, not the activity, is what each reminder gets.
     */
    private final Context appContext;
    /**
     * Reminders wait out their delays on this thread; the constructor starts it, and dispose quits
     * it only while no reminder is counted as pending.
     */
    private final HandlerThread notificationThread;
    private final Handler notificationHandler;

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    /**
     * Set by the latest show call and read by the listeners when that ad closes, so a second show
     * before the first closes replaces the receiver.
     */
    private ifswMessageReceiver interstitialReceiver, rewardedReceiver;
    /**
     * bRewarded is set by onUserRewarded and cleared at each showRewardedAd; bPostSetupDone lets
     * postSDKSetup log once.
     */
    private boolean bRewarded, bPostSetupDone;
    /**
     * Kept so setAutoCloseTime can append its countdown to the same text; null until
     * failedLoading's runnable has run.
     */
    private String failedLoadingText;

    public AndroidLauncherFB(AndroidLauncher activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();

        // bKill is still set by the last activity's onDestroy, so killing its leftovers quits its
        // reminder thread.
        synchronized (pendingNotifications) {
            for (DisplayNotification dn : pendingNotifications.values()) dn.kill();
            pendingNotifications.clear();
        }
        notificationThread = new HandlerThread("DisplayNotification");
        notificationThread.start();
        // The handler is bound to the reminder thread's looper, so every postDelayed reminder runs
        // there and not on the UI thread.
        notificationHandler = new Handler(notificationThread.getLooper());
    }

    public void dispose() {
        if (interstitialAd != null) interstitialAd.destroy();
        if (rewardedAd != null) rewardedAd.destroy();
        // Nulling the fields makes the ready checks answer false and lets the init methods build
        // new ads.
        interstitialAd = null;
        rewardedAd = null;
        // Pending reminders keep the thread; the last one to run quits it.
        if (DisplayNotification.messageCount <= 0) notificationThread.quitSafely();
    }

    private static void log(String message) {
        // Gdx.app is null before libGDX has started, so early messages go to the Android log.
        if (Gdx.app != null) Gdx.app.log(TAG, message);
        else Log.i(TAG, message);
    }

    @Override
    public boolean init3rdPartySDKs(boolean initOnlyConsentByPass) {
        // Nothing is initialized; the flag is ignored and success is reported.
        return true;
    }

    @Override
    public void postSDKSetup() {
        if (bPostSetupDone) return;
        bPostSetupDone = true;
        log("SDK setup done");
    }

    @Override
    public String getVersion() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // A missing version name or any lookup failure gives an empty string, so callers never
            // receive null.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void failedLoading() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                failedLoadingText = activity.getString(R.string.failed_loading);
                // Stored on the activity so setAutoCloseTime can update it; not cancelable, so
                // back or a touch outside does not dismiss it.
                activity.alert = new AlertDialog.Builder(activity)
                        .setTitle(R.string.app_name)
                        .setMessage(failedLoadingText)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    @Override
    public void setAutoCloseTime(float aSeconds) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Does nothing until the dialog exists. Seconds are rounded up: 2.3 shows 3, and 0
                // shows 0 as the last message.
                if (activity.alert != null)
                    activity.alert.setMessage(failedLoadingText + " " + activity.getString(R.string.closing_in, (int) Math.ceil(aSeconds)));
            }
        });
    }

    @Override
    public void showDebugInfo(boolean show_exit_button, String screen_name, String fps_version) {
        log("debug info: " + screen_name + " " + fps_version);
    }

    @Override
    public void toggleDebug() {
        log("toggle debug");
    }

    @Override
    public void initInterstitialAds(float aLimit) {
        // With ads turned off on the activity, no ad is created, and the show method then reports
        // failure at once; the limit argument is unused.
        if (!activity.bLoadAds) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A repeated init finds the ad already created and leaves it alone.
                if (interstitialAd != null) return;
                interstitialAd = new MaxInterstitialAd(INTERSTITIAL_UNIT, activity);
                interstitialAd.setListener(new AdListener() {
                    @Override
                    public void onAdHidden(MaxAd ad) {
                        // A hidden interstitial counts as success for the receiver; the next ad
                        // starts loading at once so a later isInterstitialReady can be true.
                        adClosed(interstitialReceiver, true);
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        adClosed(interstitialReceiver, false);
                        interstitialAd.loadAd();
                    }
                });
                interstitialAd.loadAd();
            }
        });
    }

    @Override
    public void initRewardedAds(float aLimit) {
        if (!activity.bLoadAds) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (rewardedAd != null) return;
                // The rewarded ad is fetched from MAX by unit id rather than constructed.
                rewardedAd = MaxRewardedAd.getInstance(REWARDED_UNIT, activity);
                rewardedAd.setListener(new RewardedAdListener());
                rewardedAd.loadAd();
            }
        });
    }

    @Override
    public boolean isInterstitialReady() {
        // Read once into a local so the null check and isReady use the same object.
        MaxInterstitialAd ad = interstitialAd;
        return ad != null && ad.isReady();
    }

    @Override
    public boolean isRewardedAdReady() {
        MaxRewardedAd ad = rewardedAd;
        return ad != null && ad.isReady();
    }

    @Override
    public boolean isBannerAdReady() {
        // Banners are not supported: never ready, and showing does nothing.
        return false;
    }

    @Override
    public void showBannerAd() {
    }

    @Override
    public void showInterstitialAd(ifswMessageReceiver performOnCallback, String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                interstitialReceiver = performOnCallback;
                // With no ad created, the receiver still hears a failure through adClosed.
                if (interstitialAd == null) adClosed(performOnCallback, false);
                else interstitialAd.showAd();
            }
        });
    }

    @Override
    public void showRewardedAd(ifswMessageReceiver performOnSuccess, String message) {
        log("rewarded ad: " + message);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                rewardedReceiver = performOnSuccess;
                // Cleared so a reward from an earlier show is not counted for this one.
                bRewarded = false;
                if (rewardedAd == null) adClosed(performOnSuccess, false);
                else rewardedAd.showAd();
            }
        });
    }

    /**
     * An ad closed or could not show: the receiver, if any, hears whether it was rewarded, and the
     * game gets its input back, on the game thread.
     */
    private void adClosed(ifswMessageReceiver receiver, boolean rewarded) {
        // Needs Gdx.app set, since results are posted to the game thread.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                if (receiver != null)
                    receiver.message(ifswMessageReceiver.ENHANCE_MESSAGE,
                            rewarded ? ifswMessageReceiver.ENHANCE_REWARD_SUCCESS : ifswMessageReceiver.ENHANCE_REWARD_FAILURE);
                // Called whether or not there is a receiver.
                cMain.thisPtr.adHidden();
            }
        });
    }

    /**
     * Inner class so its callbacks reach the shared reward flag and receiver.
     */
    private class RewardedAdListener extends AdListener implements MaxRewardedAdListener {
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // Only sets the flag; the reward is reported when the ad hides.
            bRewarded = true;
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            adClosed(rewardedReceiver, bRewarded);
            rewardedAd.loadAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            adClosed(rewardedReceiver, false);
            rewardedAd.loadAd();
        }
    }

    /**
     * Base listener that logs loads, displays and load failures; hidden and display-failed are
     * empty here and overridden per ad type.
     */
    private static class AdListener implements MaxAdListener {
        public void onAdLoaded(MaxAd ad) { log("ad loaded: " + ad.getAdUnitId()); }
        public void onAdDisplayed(MaxAd ad) { log("ad displayed: " + ad.getAdUnitId()); }
        public void onAdHidden(MaxAd ad) { }
        public void onAdClicked(MaxAd ad) { }
        public void onAdLoadFailed(String adUnitId, MaxError error) { log("ad failed to load: " + adUnitId + " " + error.getMessage()); }
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
    }

    @Override
    public void setSdkConfiguration(String soloTag, String gameMatch, String environment) {
        log("sdk configuration " + soloTag + " " + gameMatch + ": " + environment);
    }

    @Override
    public boolean requiresTrackingAuth() {
        return false;
    }

    @Override
    public void requestTrackingAuth(ifswMessageReceiver performOnCallback) {
        // No tracking prompt exists on Android, so authorization is reported as granted on the
        // game thread.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                performOnCallback.message(ifswMessageReceiver.ATT_AUTHORIZED, Boolean.TRUE);
            }
        });
    }

    @Override
    public void requiresDataConsentOptIn(ifswMessageReceiver performOnCallback) {
    }

    @Override
    public void serviceTermsOptIn() {
        log("service terms accepted");
    }

    @Override
    public void serviceTermsOptOut() {
        log("service terms declined");
    }

    @Override
    public void createNotification(int id, String title, String message, int delay_millis) {
        // Cancelling first makes a new reminder with the same id replace the old one instead of
        // both firing.
        cancelNotification(id);
        DisplayNotification dn = new DisplayNotification(id, title, message, appContext, notificationHandler) {
            @Override
            public void run() {
                synchronized (pendingNotifications) {
                    // Shows only if it is still the reminder stored under its id; a cancelled or
                    // replaced one returns without showing.
                    if (pendingNotifications.get(id) != this) return;
                    pendingNotifications.remove(id);
                }
                super.run();
            }
        };
        synchronized (pendingNotifications) {
            // Stored before posting so that run finds itself in the map.
            pendingNotifications.put(id, dn);
        }
        // A negative delay is clamped to zero and runs as soon as the thread can.
        notificationHandler.postDelayed(dn, Math.max(0, delay_millis));
    }

    @Override
    public void cancelNotification(int id) {
        DisplayNotification dn;
        synchronized (pendingNotifications) {
            dn = pendingNotifications.remove(id);
        }
        // Killed outside the lock, once it is already out of the map.
        if (dn != null) dn.kill();
    }

    @Override
    public void setBool(String preference, boolean bValue) {
        // Every preference setter ends in addFirebaseKey, which only logs the value as text, for
        // example true becomes "true".
        addFirebaseKey(preference, String.valueOf(bValue));
    }

    @Override
    public void setInt(String preference, int iValue) {
        addFirebaseKey(preference, String.valueOf(iValue));
    }

    @Override
    public void setString(String preference, String sValue) {
        addFirebaseKey(preference, sValue);
    }

    @Override
    public void addFirebaseKey(String key, String value) {
        log("key " + key + " = " + value);
    }

    @Override
    public void addFirebaseLog(String name) {
        log(name);
    }

    @Override
    public void logException(Exception e) {
        // Logs with the stack trace, to the libGDX error log once the game runs and to the Android
        // error log before.
        if (Gdx.app != null) Gdx.app.error("EXCEPTION", e.toString(), e);
        else Log.e("EXCEPTION", e.toString(), e);
    }

    @Override
    public void logEvent(String event_name, String event_category, String event_label) {
        log("event " + event_name + " " + event_category + " " + event_label);
    }

    @Override
    public void logLevelStart(String level_name, int score) {
        // Scores are accepted and ignored; only the level name is logged.
        log("level start " + level_name);
    }

    @Override
    public void logLevelEnd(String level_name, int score) {
        log("level end " + level_name);
    }

    @Override
    public void logLevelFailed(String level_name, int score) {
        log("level failed " + level_name);
    }

    @Override
    public void logCustom(String message) {
        log(message);
    }

    @Override
    public void logPurchase(String purchased_item_name, double price, String currency) {
        log("purchase " + purchased_item_name + " " + price + " " + currency);
    }

    @Override
    public void logToBBFB(String eventName, Object... args) {
        log("event " + eventName);
    }

    @Override
    public void logFirebaseEvent(String eventName, Object... params) {
        log("event " + eventName);
    }

    @Override
    public boolean isFreshInstall() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Counts as a fresh install when the app has never been updated, so its first-install
            // and last-update times are equal; a lookup failure counts as not fresh.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void showReview() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                String packageName = activity.getPackageName();
                try {
                    // Opens the store app's page for this package; if no app handles that link,
                    // falls back to the store's web page.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
    }

    @Override
    public void createShortcut() {
        log("create shortcut");
    }

    @Override
    public void shareScore(int score, String message) {
    }

    @Override
    public boolean submitScore(int score, String success_message, boolean forceAutoSubmit) {
        // Score submission and social features are not supported here: submit returns false, the
        // score strings are empty and the other calls do nothing.
        return false;
    }

    @Override
    public String getScoreSubmitStatusString() {
        return "";
    }

    @Override
    public String getPlayersScores() {
        return "";
    }

    @Override
    public void getScores(boolean globalOrPlayer, float limit, float offsetOrCenter, float length, float timeInSec) {
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void checkLoginResult() {
    }

    @Override
    public void logInOut() {
    }

    @Override
    public void challengeFriends() {
    }

    @Override
    public void inviteFriends() {
    }

    @Override
    public void playSolo() {
    }
}
