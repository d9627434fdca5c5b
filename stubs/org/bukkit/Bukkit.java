// Stand-in for the Bukkit API, with only what the plug-in calls.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    public static Player getPlayer(String name) {
        // Exact name in any case; Bukkit also matches a name prefix.
        return server.players.get(name.toLowerCase());
    }

    public static Logger getLogger() {
        return server.logger;
    }
}
