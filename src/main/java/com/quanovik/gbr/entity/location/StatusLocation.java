package com.quanovik.gbr.entity.location;

/**
 * GPS state: OFF while the provider is off or not subscribed, the rest follow LocationProvider's
 * OUT_OF_SERVICE (0), TEMPORARILY_UNAVAILABLE (1) and AVAILABLE (2) in that order after OFF.
 */
public enum StatusLocation {
    OFF, OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE, AVAILABLE
}
