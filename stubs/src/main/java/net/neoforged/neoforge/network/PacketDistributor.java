// Stand-in for NeoForge's packet distributor: encodes each payload with its codec, decodes it, and queues it for the other side's next tick.
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PacketDistributor {
    private static final Map<CustomPacketPayload.Type<?>, Channel<?>> CHANNELS = new HashMap<>();
    private static final Queue<Runnable> TO_SERVER = new ArrayDeque<>();
    private static final Queue<Runnable> TO_CLIENT = new ArrayDeque<>();

    private PacketDistributor() {
    }

    private record Channel<T extends CustomPacketPayload>(StreamCodec<RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler, boolean toClient) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable work) {
            // Handlers already run on the receiving side's tick.
            work.run();
        }
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler, boolean toClient) {
        if (CHANNELS.putIfAbsent(type, new Channel<>(codec, handler, toClient)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Player sender = Minecraft.getInstance().player;
        TO_SERVER.add(transmit(payload, false, sender));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The player argument is ignored, and the handler's context gets the client's own player,
        // whereas NeoForge sends the payload to that player's connection only.
        TO_CLIENT.add(transmit(payload, true, Minecraft.getInstance().player));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Runnable transmit(CustomPacketPayload payload, boolean toClient,
                                                                     Player receiver) {
        Channel<T> channel = (Channel<T>) CHANNELS.get(payload.type());
        if (channel == null || channel.toClient() != toClient) {
            throw new IllegalStateException("No " + (toClient ? "client" : "server") + "-bound payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        channel.codec().encode(buffer, (T) payload);
        T received = channel.codec().decode((RegistryFriendlyByteBuf) buffer.flip());
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        return () -> channel.handler().accept(received, new Context(receiver));
    }

    /** Hands the queued payloads of one side to their handlers; the host calls it on that side's tick. */
    public static void deliver(boolean clientSide) {
        Queue<Runnable> queue = clientSide ? TO_CLIENT : TO_SERVER;
        for (int count = queue.size(); count > 0; count--) {
            queue.poll().run();
        }
    }
}
