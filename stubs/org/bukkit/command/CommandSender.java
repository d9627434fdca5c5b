// Stand-in for the Bukkit API, with only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
