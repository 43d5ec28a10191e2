// Stand-in for Minecraft's text component: literal or translated text, resolved from loaded lang files.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public final class Component {
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private ChatFormatting style;

    private Component(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, null, args);
    }

    public static Component translatableWithFallback(String key, String fallback, Object... args) {
        return new Component(null, key, fallback, args);
    }

    public Component withStyle(ChatFormatting formatting) {
        // Replaces any earlier formatting; Minecraft merges formats such as colour and bold into
        // one style.
        style = formatting;
        return this;
    }

    public ChatFormatting getStyle() {
        return style;
    }

    /** Adds a lang file (a flat JSON object of key to text); the host loads each mod's en_us.json. */
    public static void loadLanguage(InputStream json) {
        Map<String, String> entries = new Gson().fromJson(new InputStreamReader(json, StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() { }.getType());
        LANGUAGE.putAll(entries);
    }

    public String getString() {
        if (literal != null) {
            return literal;
        }
        // Looks up one static map filled by loadLanguage; Minecraft resolves from the selected
        // language with en_us as the fallback.
        String pattern = LANGUAGE.get(key);
        if (pattern == null) {
            return fallback != null ? fallback : key;
        }
        StringBuilder out = new StringBuilder();
        Matcher matcher = ARGUMENT.matcher(pattern);
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
