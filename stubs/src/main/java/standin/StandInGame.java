// The stand-in host: boots the mod into the stand-in Minecraft and NeoForge, and runs a console of verbs.
package standin;

import com.landenor.mobattribute.LandeNorMobAttribute;
import com.landenor.mobattribute.client.ClientSpyglassInspector;
import com.landenor.mobattribute.event.MobAttributeEvents;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInGame {
    private static final String USAGE = "verbs: summon <entity> [<dimension>] [<x> <y> <z>] | data <n> | hold <item>"
            + " | use <n> | scope <n>|off | press <key> | click <x> <y> [shift] | hurt <n> <amount> [<attacker n>]"
            + " | tick [<n>] | screenshot <file.png> | config <common|client> <path> <value> | tab | logout | /<command>";
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    private static StandInGame instance;

    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container = new ModContainer();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Minecraft minecraft = Minecraft.getInstance();

    private StandInGame() {
        // Boot in the order the game loads a mod: construct it, then the mod bus events, then the game bus.
        new LandeNorMobAttribute(modBus, container);
        BuiltInRegistries.ITEM.register(ResourceLocation.parse("spyglass"), Items.SPYGLASS);
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        for (ModConfig config : container.getConfigs()) {
            modBus.post(new ModConfigEvent.Loading(config));
        }
        for (Class<?> subscriber : List.of(MobAttributeEvents.class, ClientSpyglassInspector.class)) {
            // What FML's scan does: a subscriber joins the game bus on the distributions it names.
            if (Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(FMLEnvironment.dist)) {
                NeoForge.EVENT_BUS.register(subscriber);
            }
        }
        server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        player = new ServerPlayer(server, server.overworld(), 4);
        player.setPos(0, 64, 0);
        addToLevel(player, server.overworld());
        minecraft.player = player;
        minecraft.level = server.overworld();
        try (InputStream lang = StandInGame.class.getResourceAsStream(
                "/assets/" + LandeNorMobAttribute.MOD_ID + "/lang/en_us.json")) {
            Component.loadLanguage(lang);
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read the mod's lang file", exception);
        }
    }

    /** The one game of this process; the mod's registries and buses allow a single boot. */
    public static synchronized StandInGame boot() {
        if (instance == null) {
            instance = new StandInGame();
        }
        return instance;
    }

    public static void say(String line) {
        LOG.add(line);
        System.out.println(line);
    }

    /** What the host printed since the last call. */
    public static List<String> takeLog() {
        synchronized (LOG) {
            List<String> lines = new ArrayList<>(LOG);
            LOG.clear();
            return lines;
        }
    }

    public static void main(String[] args) throws IOException {
        StandInGame game = boot();
        say("LandeNor Mob Attribute in the stand-in game. " + USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.println("> " + line.trim());
                game.run(line.trim());
            }
        }
    }

    public ServerPlayer player() {
        return player;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one console line; a bad line prints the usage and the console goes on. */
    public void run(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "summon" -> summon(words[1], words.length == 3 || words.length == 6 ? words[2] : "overworld",
                        words.length >= 5 ? Arrays.copyOfRange(words, words.length - 3, words.length) : null);
                case "data" -> data(entity(words[1]));
                case "hold" -> hold(words[1]);
                case "use" -> use(entity(words[1]));
                case "scope" -> scope(words[1].equals("off") ? null : entity(words[1]));
                case "press" -> press(words[1]);
                case "click" -> click(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        words.length > 3 && words[3].equals("shift"));
                case "hurt" -> hurt(entity(words[1]), Float.parseFloat(words[2]),
                        words.length > 3 ? entity(words[3]) : null);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "screenshot" -> screenshot(new File(words[1]));
                case "config" -> config(words[1], words[2], words[3]);
                case "tab" -> tab();
                case "logout" -> logout();
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("unknown verb " + words[0]);
                    }
                    command(line.substring(1));
                }
            }
        } catch (RuntimeException exception) {
            say("error: " + exception.getMessage() + "; " + USAGE);
        }
    }

    private LivingEntity entity(String number) {
        int id = Integer.parseInt(number);
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof LivingEntity living) {
                return living;
            }
        }
        throw new IllegalArgumentException("no living entity " + number);
    }

    private void addToLevel(LivingEntity entity, Level level) {
        level.addFreshEntity(entity);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level));
    }

    public LivingEntity summon(String typeId, String dimension, String[] position) {
        EntityType type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(typeId));
        ServerLevel level = server.getLevel(ResourceKey.create("dimension", dimension));
        if (type == null || level == null) {
            throw new IllegalArgumentException("unknown entity type or dimension");
        }
        LivingEntity entity = type.create(level);
        if (entity == null) {
            throw new IllegalArgumentException(typeId + " cannot be summoned");
        }
        // Three blocks in front of the player unless a position is given.
        entity.setPos(position == null ? 0 : Double.parseDouble(position[0]),
                position == null ? 64 : Double.parseDouble(position[1]),
                position == null ? 3 : Double.parseDouble(position[2]));
        addToLevel(entity, level);
        say("summoned #" + entity.getId() + " " + entity.getDisplayName().getString() + " " + entity.getUUID()
                + " in " + level.dimension());
        return entity;
    }

    public void data(LivingEntity entity) {
        say(String.format(Locale.ROOT, "#%d %s %s health %.2f/%.2f attack %s armor %s speed %s",
                entity.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()), entity.getUUID(),
                entity.getHealth(), entity.getMaxHealth(),
                entity.getAttribute(Attributes.ATTACK_DAMAGE) == null ? "-"
                        : String.format(Locale.ROOT, "%.3f", entity.getAttribute(Attributes.ATTACK_DAMAGE).getValue()),
                String.format(Locale.ROOT, "%.3f", entity.getAttribute(Attributes.ARMOR).getValue()),
                String.format(Locale.ROOT, "%.4f", entity.getAttribute(Attributes.MOVEMENT_SPEED).getValue())));
        say("  persistent data " + entity.getPersistentData());
    }

    public void hold(String itemId) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + itemId);
        }
        player.setMainHandItem(item.getDefaultInstance());
        say("holding " + item);
    }

    public InteractionResult use(LivingEntity target) {
        ItemStack stack = player.getMainHandItem();
        // Only the held item's interactLivingEntity runs; the game first offers the interaction to
        // the target entity itself and turns to the item only if the entity does not consume it.
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS
                : stack.getItem().interactLivingEntity(stack, player, target, InteractionHand.MAIN_HAND);
        say("use " + stack + " on #" + target.getId() + ": " + result);
        return result;
    }

    /** Looks at a target through a spyglass, or stops scoping with null. */
    public void scope(LivingEntity target) {
        if (target == null) {
            player.stopUsingItem();
            say("stopped scoping");
            return;
        }
        player.lookAt(target.getBoundingBox().getCenter());
        // A fresh spyglass stack is used whatever the main hand holds, whereas in the game a
        // player only uses an item held in a hand.
        player.startUsingItem(Items.SPYGLASS.getDefaultInstance());
        say("scoping at #" + target.getId());
    }

    public void press(String name) {
        KeyMapping mapping = keyMappings.stream().filter(key -> key.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key mapping " + name));
        mapping.click();
        say("pressed " + name);
    }

    public void click(double x, double y, boolean shift) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        // Shift here is a static flag set by the caller, not read from the keyboard as in the
        // game; the finally clears it so later clicks are unshifted.
        Screen.setShiftDown(shift);
        try {
            say("click " + x + " " + y + (shift ? " with shift" : "") + ": " + (screen.mouseClicked(x, y, 0)
                    ? "handled" : "ignored"));
        } finally {
            Screen.setShiftDown(false);
        }
    }

    public void hurt(LivingEntity target, float amount, LivingEntity attacker) {
        hurt(target, amount, new DamageSource(attacker, Set.of()));
    }

    public void hurt(LivingEntity target, float amount, DamageSource source) {
        // No invulnerability time is kept, so two hurts in one tick both land in full, where the
        // game cuts damage that arrives during a target's hurt cooldown.
        DamageContainer container = new DamageContainer(source, amount);
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(target, container));
        float damage = container.getNewDamage();
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            // The stand-in's own armor rule, which the mod may replace: 4% off per armor point, at most 80%.
            float reduction = damage * Math.min(20, target.getArmorValue()) * 0.04F;
            damage -= container.modifyReduction(DamageContainer.Reduction.ARMOR, reduction);
        }
        target.setHealth(target.getHealth() - Math.max(0.0F, damage));
        say(String.format(Locale.ROOT, "#%d took %.2f damage, health %.2f/%.2f", target.getId(),
                Math.max(0.0F, damage), target.getHealth(), target.getMaxHealth()));
        if (target.getHealth() <= 0.0F) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(target, source));
            // Death removes the target at once, with none of the drops, experience or dying
            // animation of the game.
            target.remove();
            target.level().getEntities().remove(target);
            say("#" + target.getId() + " died");
        }
    }

    /** One game tick: the server side first, then the client side. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            for (ServerLevel level : server.getAllLevels()) {
                level.advanceTime();
                // Entities only count the tick and fire the post event; no movement, AI or other
                // entity logic runs as it would in the game.
                for (Entity entity : List.copyOf(level.getEntities())) {
                    entity.tickCount++;
                    NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
                }
            }
            // Server-bound payloads are handled before client-bound ones, so a client request and
            // the server's reply both arrive within one tick, with none of a real connection's
            // delay.
            PacketDistributor.deliver(false);
            PacketDistributor.deliver(true);
            if (minecraft.screen != null) {
                minecraft.screen.tick();
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        say("ticked " + count + (minecraft.screen == null ? "" : ", screen open: "
                + minecraft.screen.getTitle().getString()));
    }

    /** Draws the HUD overlay, then the open screen over it, as a frame of the client. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 2);
        // The world itself is not drawn; a plain sky colour stands for it.
        graphics.fill(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0xFF7BA4D9);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, -1, -1, 0.0F);
        }
        return graphics;
    }

    public void screenshot(File file) {
        GuiGraphics graphics = render();
        try {
            ImageIO.write(graphics.image(), "png", file);
        } catch (IOException exception) {
            throw new IllegalStateException("cannot write " + file, exception);
        }
        say("screenshot " + file + " with text: " + String.join(" | ", graphics.drawnText()));
    }

    private ModConfig modConfig(String type) {
        return container.getConfigs().stream()
                .filter(candidate -> candidate.type().name().equalsIgnoreCase(type)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no " + type + " config"));
    }

    /** The config value at a dotted path of the common or client config. */
    public ModConfigSpec.ConfigValue<?> configValue(String type, String path) {
        ModConfigSpec.ConfigValue<?> entry = modConfig(type).getSpec().getValue(path);
        if (entry == null) {
            throw new IllegalArgumentException("no config value " + path);
        }
        return entry;
    }

    public void config(String type, String path, String value) {
        ModConfigSpec.ConfigValue<?> entry = configValue(type, path);
        entry.setFromString(value);
        // Reloading is posted straight after the value changes; in the game it follows the config
        // file being changed and read again.
        modBus.post(new ModConfigEvent.Reloading(modConfig(type)));
        say("config " + type + " " + path + " = " + entry.get());
    }

    public List<ItemStack> tab() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(
                ResourceLocation.fromNamespaceAndPath(LandeNorMobAttribute.MOD_ID, "main"));
        List<ItemStack> items = tab.getDisplayItems();
        say("creative tab " + tab.getDisplayName().getString() + " (icon " + tab.getIconItem() + "):");
        for (ItemStack stack : items) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            say("  " + id + " " + Component.translatable("item." + id.namespace() + "." + id.path()).getString());
        }
        return items;
    }

    public void logout() {
        // The player stays in the level and in Minecraft.player after logging out, unlike the
        // game, which removes the player from the server.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        say("logged out");
    }

    public int command(String command) {
        try {
            return dispatcher.execute(command, new CommandSourceStack(player));
        } catch (CommandSyntaxException exception) {
            say("[command failed] " + exception.getMessage());
            return 0;
        }
    }
}
