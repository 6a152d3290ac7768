// Stand-in for the Bukkit API, which is not served here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<String, Object> map) { super(map); }

    public abstract String saveToString();

    public void save(File file) throws IOException { Files.writeString(file.toPath(), saveToString()); }
}
