// Stand-in for Minecraft's registry-aware packet buffer; the stand-in needs no registry access in it.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
