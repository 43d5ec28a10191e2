package com.landenor.mobattribute.progression;

/** Controls whether mobs can gain and visibly expose stored level progression. */
public enum LevelProgressionMode {
    DISABLED, MANAGED_ONLY, GLOBAL;

    /**
     * MANAGED_ONLY grants experience only to externally managed mobs.
     */
    public boolean allowsExperience(boolean externallyManaged) {
        return switch (this) {
            case DISABLED -> false;
            case MANAGED_ONLY -> externallyManaged;
            case GLOBAL -> true;
        };
    }

    /**
     * Stored progression is visible exactly when the mob can gain experience.
     */
    public boolean exposesStoredProgression(boolean externallyManaged) {
        return allowsExperience(externallyManaged);
    }
}
