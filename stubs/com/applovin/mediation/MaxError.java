/*
 * Ad network stand-in (AppLovin MAX, not served here): why an ad failed to load or show.
 */
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
