package com.landenor.mobattribute.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Builds the client-only config spec once in the static block. These values change only how this
 * client draws things, so each player can set them without touching the server.
 */
public final class LandeNorClientConfig {
    /**
     * Field initializers run in source order, so BUILDER must stay above the static block. Moved
     * below it, it would still be null when the block runs.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue SPYGLASS_OVERLAY_ENABLED;
    public static final ModConfigSpec.IntValue SPYGLASS_REQUEST_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue SPYGLASS_X_OFFSET;
    public static final ModConfigSpec.IntValue SPYGLASS_Y_OFFSET;
    public static final ModConfigSpec.DoubleValue SPYGLASS_BACKGROUND_OPACITY;
    public static final ModConfigSpec.IntValue SPYGLASS_PERFECT_IV_THRESHOLD;
    // Colours are stored as plain RGB and read through the methods below, which add the alpha.
    private static final ModConfigSpec.IntValue SPYGLASS_TITLE_COLOR;
    private static final ModConfigSpec.IntValue SPYGLASS_TEXT_COLOR;
    private static final ModConfigSpec.IntValue SPYGLASS_PERFECT_IV_COLOR;
    private static final ModConfigSpec.IntValue TEMPORARY_POINT_COLOR;

    public static final ModConfigSpec SPEC;

    static {
        // Each push nests the following keys until its matching pop. Every push must be popped
        // before build().
        BUILDER.push("spyglass");
        SPYGLASS_OVERLAY_ENABLED = BUILDER.comment("Whether the level/stat overlay is shown while looking at a mob through a spyglass.")
                .define("overlayEnabled", true);
        // The server answers each request, so a lower value means fresher data and more packets.
        SPYGLASS_REQUEST_INTERVAL_TICKS = BUILDER.comment("Ticks between snapshot requests for the mob under the spyglass.")
                .defineInRange("requestIntervalTicks", 10, 1, 200);
        // Measured from the right edge, so the panel stays in the top-right corner at any width.
        SPYGLASS_X_OFFSET = BUILDER.comment("Gap in pixels between the overlay and the right edge of the screen.")
                .defineInRange("xOffset", 8, 0, 10_000);
        SPYGLASS_Y_OFFSET = BUILDER.comment("Gap in pixels between the overlay and the top edge of the screen.")
                .defineInRange("yOffset", 8, 0, 10_000);
        // 0 draws no background at all; 1 is solid black.
        SPYGLASS_BACKGROUND_OPACITY = BUILDER.comment("Opacity of the overlay's black background, from 0 to 1.")
                .defineInRange("backgroundOpacity", 0.5D, 0.0D, 1.0D);
        // IVs can be configured above 100%, so the threshold allows the same range as the IV
        // bounds in the common config.
        SPYGLASS_PERFECT_IV_THRESHOLD = BUILDER.comment("IV percentage at or above which a stat row is highlighted in IV mode.")
                .defineInRange("perfectIvThreshold", 100, 0, 10_000);
        // Light colours, because the overlay background is dark.
        SPYGLASS_TITLE_COLOR = BUILDER.comment("RGB colour of the mob name and level lines; the file stores it in decimal, so the default 0xFFE08A reads 16769162.")
                .defineInRange("titleColor", 0xFFE08A, 0, 0xFFFFFF);
        SPYGLASS_TEXT_COLOR = BUILDER.comment("RGB colour of the health, mode and stat lines; the file stores it in decimal, so the default 0xE0E0E0 reads 14737632.")
                .defineInRange("textColor", 0xE0E0E0, 0, 0xFFFFFF);
        SPYGLASS_PERFECT_IV_COLOR = BUILDER.comment("RGB colour of stat rows whose IV reaches perfectIvThreshold; the file stores it in decimal, so the default 0x55FF55 reads 5635925.")
                .defineInRange("perfectIvColor", 0x55FF55, 0, 0xFFFFFF);
        BUILDER.pop();

        BUILDER.push("screen");
        // A darker colour, because the stat screen panel is light.
        TEMPORARY_POINT_COLOR = BUILDER.comment("RGB colour of temporary points on the mob stat screen; the file stores it in decimal, so the default 0x2D6FD6 reads 2977750.")
                .defineInRange("temporaryPointColor", 0x2D6FD6, 0, 0xFFFFFF);
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    private LandeNorClientConfig() {
    }

    public static int spyglassTitleColor() {
        return opaque(SPYGLASS_TITLE_COLOR);
    }

    public static int spyglassTextColor() {
        return opaque(SPYGLASS_TEXT_COLOR);
    }

    public static int spyglassPerfectIvColor() {
        return opaque(SPYGLASS_PERFECT_IV_COLOR);
    }

    public static int temporaryPointColor() {
        return opaque(TEMPORARY_POINT_COLOR);
    }

    /**
     * The config holds RGB only, so the full alpha byte is added here: 0x2D6FD6 becomes
     * 0xFF2D6FD6. Reads the live value on every call, so config changes apply without caching.
     */
    private static int opaque(ModConfigSpec.IntValue rgb) {
        return 0xFF000000 | rgb.get();
    }
}
