// Stand-in for the Bukkit API, which is not served here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() { this(new LinkedHashMap<>()); }

    private YamlConfiguration(Map<String, Object> map) { super(map); }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(map);
    }

    // A file that cannot be read or is not a YAML mapping loads as an empty configuration.
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            if (new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> root) {
                return new YamlConfiguration((Map<String, Object>) root);
            }
        } catch (IOException | RuntimeException ex) {
            // falls through to the empty configuration
        }
        return new YamlConfiguration();
    }
}
