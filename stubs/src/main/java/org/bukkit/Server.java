// Stand-in for the Paper API, not the real one.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public interface Server {

    PluginManager getPluginManager();

    GlobalRegionScheduler getGlobalRegionScheduler();

    /**
     * The 1, 5 and 15 minute averages.
     */
    double[] getTPS();

    boolean dispatchCommand(CommandSender sender, String commandLine);
}
