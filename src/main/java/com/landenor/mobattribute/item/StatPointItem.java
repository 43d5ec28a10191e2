/*
 * Item bound to one stat type that, when used on an eligible living entity, adds a fixed number of
 * points to that stat through MobAttributeService on the server. It then reports the stat's new
 * allocation, IV and total bonus in chat. Ineligible targets get a red action-bar message, and the
 * interaction fails.
 */
package com.landenor.mobattribute.item;

import com.landenor.mobattribute.data.MobAttributeService;
import com.landenor.mobattribute.data.MobStatData;
import com.landenor.mobattribute.data.MobStatType;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class StatPointItem extends Item {
    /**
     * Points added per use; also shown as the count in the confirmation message.
     */
    public static final int POINTS_PER_USE = 10;

    /**
     * The stat that every use of this item instance raises.
     */
    private final MobStatType stat;

    public StatPointItem(MobStatType stat, Properties properties) {
        // Forced to a stack size of 1, whatever properties are passed in.
        super(properties.stacksTo(1));
        this.stat = stat;
    }

    @Override
    public InteractionResult interactLivingEntity(
            ItemStack stack,
            Player player,
            LivingEntity target,
            InteractionHand hand
    ) {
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

        // Points change only on the server; the client returns success without touching any data.
        if (!target.level().isClientSide()) {
            MobAttributeService.addPoints(target, stat, POINTS_PER_USE);
            // The values are read after addPoints, so the message shows the updated allocation, IV
            // and total bonus; false sends it to chat rather than to the action bar.
            player.displayClientMessage(
                    Component.translatable(
                                    "message.landenor_mob_attribute.stat_added",
                                    POINTS_PER_USE,
                                    Component.translatable(stat.translationKey()),
                                    target.getDisplayName(),
                                    MobStatData.getAllocation(target, stat),
                                    MobStatData.getIv(target, stat),
                                    format(MobStatData.getTotalBonus(target, stat))
                            )
                            .withStyle(ChatFormatting.GREEN),
                    false
            );
        }

        return InteractionResult.sidedSuccess(target.level().isClientSide());
    }

    private static String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator: 1.5 becomes "1.50".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
