/*
 * Decides whether to open a new screen: only when one is requested and no matching screen is
 * already open.
 */
package com.landenor.mobattribute.rules;

public final class ClientSnapshotRules {
    private ClientSnapshotRules() {
    }

    public static boolean shouldOpenNewScreen(boolean matchingScreenOpen, boolean openScreen) {
        return openScreen && !matchingScreenOpen;
    }
}
