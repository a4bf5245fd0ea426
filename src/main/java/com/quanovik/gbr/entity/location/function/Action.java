/*
 * Functional interface for a callback with no arguments and no result.
 */
package com.quanovik.gbr.entity.location.function;

@FunctionalInterface
public interface Action {
    void action();
}
