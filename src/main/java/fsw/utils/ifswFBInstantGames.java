/*
 * Declares the platform-service operations the game calls through one type: preference setters,
 * interstitial, banner and rewarded ads with readiness queries, and purchase, level, event and
 * exception logging. It also covers score submission and retrieval, local notifications keyed by
 * an int level, login and social actions, and tracking and data-consent prompts. Operations whose
 * result arrives later take an ifswMessageReceiver to notify. CustomPreferences reports its load
 * and save exceptions through logException on this type.
 */
package fsw.utils;

import fsw.input.ifswMessageReceiver;

import javax.annotation.Nullable;

public interface ifswFBInstantGames
{
	void postSDKSetup();
	void showDebugInfo(boolean show_exit_button, String screen_name, String fps_version);
	String getVersion();
	void setBool(String preference, boolean bValue);
	void setInt(String preference, int iValue);
	void setString(String preference, String sValue);
	/**
	 * The receiver may be null here; showRewardedAd and the consent methods declare no such
	 * allowance.
	 */
	void showInterstitialAd(@Nullable ifswMessageReceiver performOnCallback, String message);
	void showBannerAd();
	void logPurchase(String purchased_item_name, double price, String currency);
	void shareScore(int score, String message);
	void showRewardedAd(ifswMessageReceiver performOnSuccess, String message);
	void logEvent(String event_name, String event_category, String event_label);
	/**
	 * Returns a boolean result; forceAutoSubmit is passed straight through with the score and
	 * message.
	 */
	boolean submitScore(int score, String success_message, boolean forceAutoSubmit);
	void createShortcut();
	void createNotification(int level, String title, String message, int delay_minutes);
	void cancelNotification(int level);
	void showReview();
	void logException(Exception e);
	boolean isInterstitialReady();
	boolean isRewardedAdReady();
	boolean isBannerAdReady();
	void logLevelEnd(String level_name, int score);
	void logLevelStart(String level_name, int score);
	void logLevelFailed(String level_name, int score);
	void logCustom(String message);
	boolean isLoggedIn();
	String getPlayersScores();
	void checkLoginResult();
	String getScoreSubmitStatusString();
	/**
	 * The boolean picks between the two modes its name gives; the remaining arguments are floats.
	 */
	void getScores(boolean globalOrPlayer, float limit, float offsetOrCenter, float length, float timeInSec);
	boolean isFreshInstall();
	void failedLoading();
	void logInOut();
	void toggleDebug();
	void challengeFriends();
	void inviteFriends();
	void playSolo();
	void setSdkConfiguration(String soloTag, String gameMatch, String environment);
	void initInterstitialAds(float aLimit);
	void initRewardedAds(float aLimit);
	void setAutoCloseTime(float aSeconds);
	boolean requiresTrackingAuth();
	boolean init3rdPartySDKs(boolean initOnlyConsentByPass);
	void requestTrackingAuth(ifswMessageReceiver performOnCallback);
	void requiresDataConsentOptIn(ifswMessageReceiver performOnCallback);
	void serviceTermsOptIn();
	void serviceTermsOptOut();
	void addFirebaseKey(String key, String value);
	void addFirebaseLog(String name);
	/**
	 * Both variadic logging methods take an event name followed by any number of values.
	 */
	void logToBBFB(String eventName, Object... args);
	void logFirebaseEvent(String eventName, Object... params);	
}
