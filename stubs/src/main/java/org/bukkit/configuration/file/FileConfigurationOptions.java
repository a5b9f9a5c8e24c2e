// Stand-in for the Paper API, not the real one.
package org.bukkit.configuration.file;

import java.util.List;

public class FileConfigurationOptions {

    List<String> header = List.of();
    boolean copyDefaults;

    public FileConfigurationOptions setHeader(List<String> header) {
        this.header = header;
        return this;
    }
}
