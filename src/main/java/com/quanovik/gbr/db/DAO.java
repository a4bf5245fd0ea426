/*
 * Marker interface with no members; AlertDAO implements it.
 */
package com.quanovik.gbr.db;

public interface DAO {
}
