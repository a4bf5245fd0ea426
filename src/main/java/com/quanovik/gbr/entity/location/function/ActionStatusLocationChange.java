/*
 * Functional interface for a callback that receives the previous and the new StatusLocation.
 */
package com.quanovik.gbr.entity.location.function;

import com.quanovik.gbr.entity.location.StatusLocation;

@FunctionalInterface
public interface ActionStatusLocationChange {
    void action(StatusLocation oldStatusLocation, StatusLocation newStatusLocation);
}
