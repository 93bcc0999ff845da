// Stand-in for Minecraft's Language: the en_us translations the host loads from each mod's
// assets/<modid>/lang/en_us.json. An unknown key reads as itself.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Map<String, String> storage = new HashMap<>();

    public static void loadFrom(String modId) throws IOException {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return;
            Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            storage.putAll(entries);
        }
    }

    public static String getOrDefault(String key) {
        return storage.getOrDefault(key, key);
    }
}
