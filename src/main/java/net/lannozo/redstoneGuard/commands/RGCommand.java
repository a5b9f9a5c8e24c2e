package net.lannozo.redstoneGuard.commands;

import net.lannozo.redstoneGuard.config.RGConfig;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles "/rg reload". Any other use returns false, so the server shows the usage from
 * plugin.yml.
 */
public class RGCommand implements CommandExecutor {

    private final RGConfig config;

    public RGCommand(RGConfig config) {
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            return false;
        }

        config.reload();
        sender.sendMessage("RedstoneGuard config reloaded.");

        return true;
    }
}
