package me.DalsaRia.biomelock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Location;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a temporary folder and enables BiomeLock from the test class path,
 * as the server does for a jar in plugins/. bStats is turned off.
 */
abstract class PluginTestBase {
    static final String CONFIG = "plugins/BiomeLock/config.yml";

    @TempDir
    File folder;
    StandInServer server;
    BiomeLock plugin;

    void start(String config) throws Exception {
        write("plugins/bStats/config.yml", "enabled: false\n");
        if (config != null) {
            write(CONFIG, config);
        }
        server = new StandInServer(folder);
        plugin = (BiomeLock) server.enable(getClass().getClassLoader());
    }

    void write(String path, String text) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    String read(String path) throws IOException {
        return Files.readString(new File(folder, path).toPath());
    }

    void run(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /** How many output lines contain the text. */
    long said(String text) {
        return server.output.stream().filter(line -> line.contains(text)).count();
    }

    Location at(String player) {
        return server.player(player).getLocation();
    }
}
