// Stand-in for NeoForge's payload context: the receiving side's player, and work run on that side.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    void enqueueWork(Runnable work);

    Player player();
}
