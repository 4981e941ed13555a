/*
 * Sync status of a record; get turns a stored int back into a constant, and get(-1) or get(7)
 * yields SYNCHRONIZED.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity;

public enum SyncState {
    SYNCHRONIZED, NEW, UPDATE, DELETE, SENDED;

    public static SyncState get(final int pOrdinal) {
        return (pOrdinal >= 0 && pOrdinal < SyncState.values().length) ? SyncState.values()[pOrdinal] : SyncState.SYNCHRONIZED;
    }
}
