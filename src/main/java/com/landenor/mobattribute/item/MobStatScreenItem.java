/*
 * Item that opens the mob stat screen when a player uses it on an eligible living entity, with the
 * server opening a NEARBY-access session through MobStatScreenSessions. Ineligible targets get a
 * red action-bar message instead, and the interaction fails.
 */
package com.landenor.mobattribute.item;

import com.landenor.mobattribute.api.AccessMode;
import com.landenor.mobattribute.data.MobAttributeService;
import com.landenor.mobattribute.screen.MobStatScreenSessions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MobStatScreenItem extends Item {
    public MobStatScreenItem(Properties properties) {
        // Forced to stack to 1, whatever properties are passed in.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult interactLivingEntity(
            ItemStack stack,
            Player player,
            LivingEntity target,
            InteractionHand hand
    ) {
        // The message is shown only on the server side, but FAIL is returned on both sides.
        if (!MobAttributeService.isEligible(target)) {
            if (!target.level().isClientSide()) {
                player.displayClientMessage(
                        Component.translatable("message.landenor_mob_attribute.invalid_target")
                                .withStyle(ChatFormatting.RED),
                        true
                );
            }
            return InteractionResult.FAIL;
        }

        // Only the server side has a ServerPlayer, so the session opens once; the client just
        // reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            MobStatScreenSessions.open(serverPlayer, target, AccessMode.NEARBY);
        }

        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(target.level().isClientSide());
    }
}
