/*
 * Ad network stand-in (AppLovin MAX, not served here): an ad that was loaded or shown.
 */
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
