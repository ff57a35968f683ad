/*
 * Ad network stand-in (AppLovin MAX, not served here): what a rewarded ad reports, the reward too.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
