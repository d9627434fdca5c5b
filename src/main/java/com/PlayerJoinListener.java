/*
 * Enforces the login requirement from player events. Ops are marked logged out on join and on
 * quit. Every command an op sends is cancelled unless it is /oplogin or the plugin reports them
 * both logged in and holding a password. Players who are not op pass through every handler
 * untouched.
 */
package com;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerJoinListener implements Listener {

    /**
     * Plugin whose login and password state the handlers read and change.
     */
    private final OpLogin plugin;

    public PlayerJoinListener(OpLogin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (event.getPlayer().isOp()) {
            // Marking the player logged out on join means a login never carries over between
            // sessions, even within one server run.
            plugin.setOpLoggedOut(event.getPlayer());
            if (!plugin.hasPassword(event.getPlayer())) {
                event.getPlayer().sendMessage(ChatColor.RED + "You do not have a password set. Contact the console to set your password.");
            } else {
                event.getPlayer().sendMessage(ChatColor.YELLOW + "Please use /oplogin <password> to access OP commands.");
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (event.getPlayer().isOp()) {
            plugin.setOpLoggedOut(event.getPlayer());
        }
    }

    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // Cancels when either check fails; a player who is not op skips the whole block.
        if (event.getPlayer().isOp() && (!plugin.isOpLoggedIn(event.getPlayer()) || !plugin.hasPassword(event.getPlayer()))) {
            // Only the first word is compared, lower-cased, so "/OPLOGIN secret" is let through as
            // well.
            String command = event.getMessage().split(" ")[0].toLowerCase();
            if (!command.equals("/oplogin")) {
                event.setCancelled(true);
                if (!plugin.hasPassword(event.getPlayer())) {
                    event.getPlayer().sendMessage(ChatColor.RED + "You do not have a password set. Contact the console to set your password.");
                } else {
                    event.getPlayer().sendMessage(ChatColor.RED + "You must use /oplogin <password> before using other commands.");
                }
            }
        }
    }
}
