// Stand-in for the Paper API, not the real one.
package org.bukkit.command;

public abstract class Command {

    protected final String usage;

    protected Command(String name, String usage) {
        this.usage = usage;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
