// Stand-in for the Bukkit API, with only what the plug-in calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private final CommandSender output;

    public Player(String name, boolean op, CommandSender output) {
        this.name = name;
        this.op = op;
        this.output = output;
    }

    /**
     * Fixed at join; a Bukkit player's OP status can change.
     */
    public boolean isOp() {
        return op;
    }

    // The offline-mode UUID: the same name always gets the same UUID.
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        output.sendMessage("[" + name + "] " + message);
    }
}
