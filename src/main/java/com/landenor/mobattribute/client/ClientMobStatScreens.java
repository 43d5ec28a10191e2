/*
 * Routes an incoming stat-screen snapshot on the client. If the open screen is a MobStatScreen for
 * the same session and entity, it is refreshed in place. Otherwise a new screen opens only when
 * the rules accept the packet's open flag, with the current screen kept as its parent.
 */
package com.landenor.mobattribute.client;

import com.landenor.mobattribute.client.screen.MobStatScreen;
import com.landenor.mobattribute.network.MobStatScreenSnapshotPacket;
import com.landenor.mobattribute.rules.ClientSnapshotRules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientMobStatScreens {
    private ClientMobStatScreens() {
    }

    public static void openOrUpdate(MobStatScreenSnapshotPacket snapshot) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof MobStatScreen screen && screen.matches(
                snapshot.sessionId(), snapshot.entityUuid())) {
            screen.updateSnapshot(snapshot);
            return;
        }
        if (!ClientSnapshotRules.shouldOpenNewScreen(false, snapshot.openScreen())) {
            return;
        }
        // The screen shown before, which may be null when no menu is open, becomes the new
        // screen's parent.
        Screen parent = minecraft.screen;
        minecraft.setScreen(new MobStatScreen(snapshot, parent));
    }
}
