/*
 * Gates operator commands behind a per-player password that only the console can set. onEnable
 * wires the command executor and a listener, loads stored hashes from the plugin config and
 * installs a log filter. onCommand handles the three commands and updates the in-memory password,
 * login and failure maps, which the listener reads through isOpLoggedIn and hasPassword. Passwords
 * are stored as salted PBKDF2-HMAC-SHA256 strings: prefix, iteration count, Base64 salt and Base64
 * hash, joined by dollar signs. Plain entries found in the config are hashed on load and written
 * back, and onDisable saves the password map.
 */
package com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class OpLogin extends JavaPlugin {

    /**
     * The maps are keyed by player UUID, so a name change keeps the password. Only opPasswords is
     * written to the config, so every login state and failed-login count is lost on restart.
     */
    private final HashMap<UUID, String> opPasswords = new HashMap<>();
    private final HashMap<UUID, Boolean> opLoggedIn = new HashMap<>();
    private final HashMap<UUID, Integer> failedLogins = new HashMap<>();

    private static final String HASH_PREFIX = "pbkdf2$";
    /**
     * Iteration count written into each new hash; verifyPassword reads the count back from the
     * stored string, so changing this affects only hashes created afterwards.
     */
    private static final int HASH_ITERATIONS = 120000;
    /**
     * Compared with >=, so the fifth wrong password locks the player out and the sixth attempt is
     * refused.
     */
    private static final int MAX_FAILED_LOGINS = 5;
    /**
     * One shared generator supplies the 16-byte salt for every hash.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getCommand("opsetpass").setExecutor(this);
        getCommand("oplogin").setExecutor(this);
        getCommand("resetop").setExecutor(this);

        loadPasswords();
        filterConsoleLog();
    }

    @Override
    public void onDisable() {
        savePasswords();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("opsetpass")) {
            if (sender instanceof ConsoleCommandSender) {
                if (args.length == 2) {
                    // Bukkit.getPlayer looks up an online player by name, so an offline op gives
                    // null and gets the message below.
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target != null && target.isOp()) {
                        // A fresh salt and hash replace any earlier entry, and clearing the
                        // failure count lifts a lockout; login state is untouched, so an op who is
                        // already logged in stays logged in.
                        opPasswords.put(target.getUniqueId(), hashPassword(args[1]));
                        failedLogins.remove(target.getUniqueId());
                        sender.sendMessage(ChatColor.GREEN + "Password set for " + target.getName());
                        target.sendMessage(ChatColor.GREEN + "Your OP password has been set. Use /oplogin <password> to authenticate.");
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + "Player is not an OP or not online.");
                        return true;
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "Usage: /opsetpass <player> <password>");
                    return true;
                }
            } else {
                sender.sendMessage(ChatColor.RED + "This command can only be run from the console.");
                return true;
            }
        } else if (command.getName().equalsIgnoreCase("oplogin") && sender instanceof Player) {
            Player player = (Player) sender;
            if (args.length == 1) {
                String password = args[0];
                // Too many failed logins lock the player out, with no hash run, until the console sets a password.
                if (failedLogins.getOrDefault(player.getUniqueId(), 0) >= MAX_FAILED_LOGINS) {
                    player.sendMessage(ChatColor.RED + "Too many failed logins. Contact the console to set a new password.");
                    return true;
                }
                // A player with no stored password takes the failure path, so their counter rises
                // too.
                if (opPasswords.containsKey(player.getUniqueId()) && verifyPassword(password, opPasswords.get(player.getUniqueId()))) {
                    opLoggedIn.put(player.getUniqueId(), true);
                    failedLogins.remove(player.getUniqueId());
                    player.sendMessage(ChatColor.GREEN + "You have successfully logged in as an OP.");
                    return true;
                } else {
                    // merge starts the count at 1 on a first failure and adds 1 after that, e.g. 4
                    // becomes 5, which triggers the lockout above on the next try.
                    failedLogins.merge(player.getUniqueId(), 1, Integer::sum);
                    player.sendMessage(ChatColor.RED + "Incorrect password.");
                    return true;
                }
            } else {
                player.sendMessage(ChatColor.RED + "Usage: /oplogin <password>");
                return true;
            }
        } else if (command.getName().equalsIgnoreCase("resetop")) {
            if (sender instanceof ConsoleCommandSender) {
                if (args.length == 1) {
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target != null && target.isOp()) {
                        // With both entries gone the listener blocks every command of this player
                        // except /oplogin; the failure count is kept.
                        opPasswords.remove(target.getUniqueId());
                        opLoggedIn.remove(target.getUniqueId());
                        sender.sendMessage(ChatColor.GREEN + "Password reset for " + target.getName());
                        target.sendMessage(ChatColor.RED + "Your OP password has been reset. Contact the console to set a new password.");
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + "Player is not an OP or not online.");
                        return true;
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "Usage: /resetop <player>");
                    return true;
                }
            } else {
                sender.sendMessage(ChatColor.RED + "This command can only be run from the console.");
                return true;
            }
        }
        return false;
    }

    public boolean isOpLoggedIn(Player player) {
        // Players never marked true by a successful /oplogin count as logged out.
        return opLoggedIn.getOrDefault(player.getUniqueId(), false);
    }

    public void setOpLoggedOut(Player player) {
        // Stores false rather than removing the entry; isOpLoggedIn treats both the same way.
        opLoggedIn.put(player.getUniqueId(), false);
    }

    public boolean hasPassword(Player player) {
        return opPasswords.containsKey(player.getUniqueId());
    }

    private void loadPasswords() {
        // Set when any entry was plaintext, so the config is rewritten once with hashes in place.
        boolean converted = false;
        for (String key : getConfig().getKeys(false)) {
            // Every top-level config key is read as a UUID; a key that is not one makes
            // UUID.fromString throw, which ends loading and leaves onEnable.
            UUID uuid = UUID.fromString(key);
            String password = getConfig().getString(key);
            // Entries without the prefix are taken as plaintext and hashed here; a null value is
            // stored as null, which verifyPassword rejects.
            if (password != null && !password.startsWith(HASH_PREFIX)) {
                password = hashPassword(password);
                converted = true;
            }
            opPasswords.put(uuid, password);
        }
        if (converted) {
            savePasswords();
        }
    }

    private static String hashPassword(String password) {
        // Example result: "pbkdf2$120000$", then the 24 Base64 characters of the 16-byte salt, "$"
        // and the 44 characters of the 32-byte (256-bit) hash.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        byte[] hash = deriveKey(password, salt, HASH_ITERATIONS, 256);
        Base64.Encoder encoder = Base64.getEncoder();
        return HASH_PREFIX + HASH_ITERATIONS + "$" + encoder.encodeToString(salt) + "$" + encoder.encodeToString(hash);
    }

    private static boolean verifyPassword(String password, String stored) {
        if (stored == null || !stored.startsWith(HASH_PREFIX)) {
            return false;
        }
        // Once the prefix is cut, splitting on literal dollar signs must give count, salt and
        // hash; any other number of parts fails verification.
        String[] parts = stored.substring(HASH_PREFIX.length()).split("\\$");
        if (parts.length != 3) {
            return false;
        }
        try {
            // A bad number or bad Base64 throws IllegalArgumentException (NumberFormatException is
            // a subclass), which is caught below and counts as a wrong password.
            int iterations = Integer.parseInt(parts[0]);
            byte[] salt = Base64.getDecoder().decode(parts[1]);
            byte[] expected = Base64.getDecoder().decode(parts[2]);
            // The key length is taken from the stored hash, so 32 bytes ask for 256 bits, and
            // MessageDigest.isEqual compares without stopping at the first differing byte.
            return MessageDigest.isEqual(expected, deriveKey(password, salt, iterations, expected.length * 8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] deriveKey(String password, byte[] salt, int iterations, int keyLength) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Missing algorithm support becomes an unchecked exception; verifyPassword does not
            // catch it, so it reaches the command handler.
            throw new IllegalStateException(e);
        }
    }

    private void savePasswords() {
        // Drop stored entries first so that reset passwords are not kept
        for (String key : getConfig().getKeys(false)) {
            getConfig().set(key, null);
        }
        for (UUID uuid : opPasswords.keySet()) {
            getConfig().set(uuid.toString(), opPasswords.get(uuid));
        }
        // Writes the cleared and refilled config to the plugin's config file.
        saveConfig();
    }

    // Keeps the password commands out of the console log
    private void filterConsoleLog() {
        Bukkit.getLogger().setFilter(new Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                // Matching is case-insensitive and anywhere in the text, so any record mentioning
                // one of the three command names is dropped, not only the command lines.
                String message = record.getMessage().toLowerCase();
                return !(message.contains("/opsetpass") || message.contains("/oplogin") || message.contains("/resetop"));
            }
        });
    }
}
