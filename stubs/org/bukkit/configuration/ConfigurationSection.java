// Stand-in for the Bukkit API: keys in file order; a dotted path, read or set, walks down through sections.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Nested maps become sections. */
    protected void load(Map<?, ?> data) {
        data.forEach((key, value) -> {
            if (value instanceof Map<?, ?> map) {
                createSection(String.valueOf(key)).load(map);
            } else {
                set(String.valueOf(key), value);
            }
        });
    }

    /** The values as plain nested maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) section.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
        });
        return keys;
    }

    /**
     * The deep flag is ignored: nested sections come back as section objects, whereas Bukkit with
     * deep true also lists every nested path.
     */
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(values);
    }

    private Object get(String path) {
        String[] keys = path.split("\\.", 2);
        if (keys.length == 1) return values.get(path);
        ConfigurationSection section = getConfigurationSection(keys[0]);
        return section == null ? null : section.get(keys[1]);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    /**
     * Setting null stores a null value here, whereas Bukkit's set with null removes the key.
     */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", 2);
        if (keys.length == 1) {
            values.put(path, value);
            return;
        }
        ConfigurationSection section = getConfigurationSection(keys[0]);
        (section != null ? section : createSection(keys[0])).set(keys[1], value);
    }

    public String getString(String path) {
        return Objects.toString(get(path), null);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
