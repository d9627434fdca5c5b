// Stand-in for the Bukkit API: only the members that the plug-in calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
