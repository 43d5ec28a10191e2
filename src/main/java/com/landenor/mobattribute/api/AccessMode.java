package com.landenor.mobattribute.api;

/** Access mode for an opened Mob Stat Screen session. */
public enum AccessMode {
    /**
     * The one-argument openStatScreen defaults to REMOTE.
     */
    NEARBY,
    REMOTE
}
