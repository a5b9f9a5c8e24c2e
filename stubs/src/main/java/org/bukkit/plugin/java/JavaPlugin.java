// Stand-in for the Paper API, not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    /**
     * Called by the server that loads the plug-in, before onEnable.
     */
    public final void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.logger = Logger.getLogger(name);
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /**
     * The stand-in never disables a plug-in.
     */
    @Override
    public boolean isEnabled() {
        return logger != null;
    }

    /**
     * Null when plugin.yml does not declare the command.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
