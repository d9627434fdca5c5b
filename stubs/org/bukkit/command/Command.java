// Stand-in for the Bukkit API, with only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {

    private final String name;
    private final String usage;
    private JavaPlugin executor;

    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(JavaPlugin executor) {
        this.executor = executor;
    }

    // An executor that returns false makes the server show the command's usage.
    public void execute(CommandSender sender, String label, String[] args) {
        // Throws with no executor set; Bukkit falls back to the owning plug-in.
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }
}
