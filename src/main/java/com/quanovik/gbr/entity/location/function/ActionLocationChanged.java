/*
 * Functional interface for a callback that receives one Android Location.
 */
package com.quanovik.gbr.entity.location.function;

import android.location.Location;

@FunctionalInterface
public interface ActionLocationChanged {
    void action(Location location);
}
