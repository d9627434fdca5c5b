/*
 * Runs the OP-login plug-in end to end: each test feeds a script of console lines to Server.run
 * and checks the printed text by substring. config.yml under plugins/OpLogin is the state the
 * tests carry between runs, and clearConfig deletes it before each test. Player messages come back
 * prefixed with the player's name in brackets and log lines with [INFO], while console replies
 * have no prefix, so some expected texts start with a newline.
 */
package com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Each test types console lines into the stand-in server, which loads the plug-in as plugin.yml names it.
class OpLoginTest {

    private static final Path CONFIG = Path.of("plugins", "OpLogin", "config.yml");
    /**
     * Key under which Steve's password is saved; it must equal the UUID the Player class derives
     * from his name.
     */
    private static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";
    private static final String NO_PASSWORD = "[Steve] You do not have a password set.";
    private static final String BLOCKED = "[Steve] You must use /oplogin <password> before using other commands.";
    private static final String LOGGED_IN = "[Steve] You have successfully logged in as an OP.";
    /**
     * No gamemode command exists, so a command that gets past the plug-in is answered with this;
     * its presence means the gate let it through.
     */
    private static final String PASSED = "[Steve] Unknown command.";

    @BeforeEach
    void clearConfig() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // The folder is made first because the persistence test writes config.yml directly, and
        // Files.writeString does not create parent folders.
        Files.deleteIfExists(CONFIG);
    }

    private static String run(String... lines) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Returns when the script runs out or a stop line arrives; only stop calls onDisable.
        Server.run(new ByteArrayInputStream(String.join("\n", lines).getBytes()), new PrintStream(output, true));
        return output.toString();
    }

    private static void assertShows(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), text + " not in:\n" + output);
        }
    }

    @Test
    void consoleSetsPasswordAndOnlyTheRightOneLogsIn() throws Exception {
        String wrong = "chat Steve /oplogin wrong";
        String output = run("join Steve op", "chat Steve /gamemode creative", "opsetpass Steve hunter2",
                wrong, "chat Steve /gamemode creative", "chat Steve /oplogin hunter2",
                "chat Steve /gamemode creative", wrong, wrong, wrong, wrong, wrong, "chat Steve /oplogin hunter2",
                "opsetpass Steve hunter2", "chat Steve /oplogin hunter2");
        assertShows(output, NO_PASSWORD, "Password set for Steve", "[Steve] Your OP password has been set.",
                "[Steve] Incorrect password.", BLOCKED, LOGGED_IN, PASSED, "[Steve] Too many failed logins.");
        // After the run of wrong tries, the console sets the password again, and the right one
        // must then log in as the very last output.
        assertTrue(output.trim().endsWith(LOGGED_IN));
        // First and last index match only for a single occurrence, so the one /gamemode run while
        // logged in is the only one that passes.
        assertEquals(output.indexOf(PASSED), output.lastIndexOf(PASSED));
    }

    @Test
    void resetopDropsPasswordAndLogin() throws Exception {
        String output = run("join Steve op", "opsetpass Steve hunter2", "chat Steve /oplogin hunter2",
                "resetop Steve", "chat Steve /gamemode creative", "chat Steve /oplogin hunter2");
        // Only text after the reset is checked, since the same messages appear earlier; without
        // the reset message, indexOf gives -1 and substring throws.
        String afterReset = output.substring(output.indexOf("Password reset for Steve"));
        assertShows(afterReset, "[Steve] Your OP password has been reset.", NO_PASSWORD, "[Steve] Incorrect password.");
        assertFalse(afterReset.contains(PASSED));
    }

    @Test
    void gateLetsOnlyOploginInAnyCaseAndSkipsNonOps() throws Exception {
        String output = run("join Steve op", "join Alex", "opsetpass Steve hunter2", "chat Steve /gamemode creative",
                "chat Alex /gamemode creative", "chat Steve /OPLogin hunter2");
        assertShows(output, BLOCKED, "[Alex] Unknown command.", LOGGED_IN);
        assertFalse(output.contains("[Alex] You"));
    }

    @Test
    void rejoiningOpStartsLoggedOut() throws Exception {
        String output = run("join Steve op", "opsetpass Steve hunter2", "chat Steve /oplogin hunter2", "quit Steve",
                "join Steve op", "chat Steve /gamemode creative");
        assertShows(output, "[Steve] Please use /oplogin <password> to access OP commands.", BLOCKED);
        assertFalse(output.contains(PASSED));
    }

    @Test
    void commandsRefuseWrongSendersArgumentsAndTargets() throws Exception {
        String output = run("join Steve op", "join Alex", "chat Alex /opsetpass Alex x", "opsetpass Steve",
                "resetop", "chat Steve /oplogin a b", "opsetpass Alex x", "resetop Bob", "oplogin x");
        assertShows(output, "[Alex] This command can only be run from the console.",
                "\nUsage: /opsetpass <player> <password>", "\nUsage: /resetop <player>",
                "[Steve] Usage: /oplogin <password>", "\n/oplogin <password>\n");
        // Split with limit -1 keeps trailing empty pieces, so pieces minus one counts the message:
        // once for Alex, online but not an OP, once for Bob, who never joined.
        assertEquals(2, output.split("Player is not an OP or not online.", -1).length - 1);
    }

    @Test
    void passwordsAreSavedHashedPlainEntriesHashedOnLoadAndMalformedOnesRefused() throws Exception {
        run("join Steve op", "opsetpass Steve hunter2", "stop");
        String saved = Files.readString(CONFIG);
        assertTrue(saved.startsWith(STEVE + ": pbkdf2$120000$") && !saved.contains("hunter2"), saved);
        assertShows(run("join Steve op", "chat Steve /oplogin hunter2", "resetop Steve", "stop"), LOGGED_IN);
        assertFalse(Files.readString(CONFIG).contains(STEVE));

        // A plain entry must still log in, and with no stop line here the file must be rewritten
        // hashed without onDisable.
        Files.writeString(CONFIG, STEVE + ": swordfish\n");
        assertShows(run("join Steve op", "chat Steve /oplogin swordfish"), LOGGED_IN);
        assertTrue(Files.readString(CONFIG).startsWith(STEVE + ": pbkdf2$120000$"));

        Files.writeString(CONFIG, STEVE + ": pbkdf2$many$c2FsdA==$aGFzaA==\n");
        assertShows(run("join Steve op", "chat Steve /oplogin x"), "[Steve] Incorrect password.");
    }

    @Test
    void logHidesPasswordCommandsInAnyCase() throws Exception {
        String output = run("join Steve op", "opsetpass Steve hunter2", "chat Steve /OPLogin hunter2",
                "chat Steve /oplogin hunter2", "chat Steve /opsetpass Steve hunter2", "chat Steve /gamemode creative");
        assertShows(output, "Steve issued server command: /gamemode creative");
        // Server.run logs each chat command before firing the preprocess event, so cancelling
        // cannot hide it; one logged line means both /oplogin tries and /opsetpass stay out of the
        // log.
        assertEquals(1, output.split("issued server command", -1).length - 1);
    }
}
