// Stand-in for the Paper API, not the real one.
package org.bukkit.configuration.file;

import java.util.List;

public class YamlConfigurationOptions extends FileConfigurationOptions {

    public YamlConfigurationOptions header(String header) {
        setHeader(List.of(header.split("\n")));
        return this;
    }

    /**
     * When true, save() writes the added defaults that are not set.
     */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
