/*
 * Starts a server in a fresh temporary folder and captures what it prints in a buffer. Tests act
 * through console lines and read the world through Bukkit's server. waitFor keeps a cursor, seen,
 * past its last match, so later waits skip output already matched. Stopping also clears the static
 * NanoFamily list so families don't carry into the next server.
 */
package com.mitetro.nanobot;

import static org.junit.jupiter.api.Assertions.fail;

import com.mitetro.nanobot.blueprint.NanoFamily;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Drives the plug-in through the stand-in server's console lines, each test from a fresh server folder. */
abstract class ServerTest {
	@TempDir
	File folder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private int seen = 0;
	private Console console;

	/** Writes the files (name, text, ...) into the data folder, then starts the server. */
	void start(String... files) throws Exception {
		// Any earlier server is stopped first, so a test can restart with new files.
		stop();
		// Files come as name, text pairs; an odd count throws on files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			data(files[i]).getParentFile().mkdirs();
			Files.writeString(data(files[i]).toPath(), files[i + 1]);
		}
		console = new Console(folder, new PrintStream(output, true));
	}

	@AfterEach
	void stop() throws Exception {
		if (console != null) {
			console.stop();
			console = null;
			NanoFamily.nanoFamilys.clear();
		}
	}

	File data(String name) {
		return new File(folder, "plugins/Nanobot/" + name);
	}

	void run(String... lines) {
		for (String line : lines) {
			console.run(line);
		}
	}

	String printed() {
		return output.toString().substring(seen);
	}

	/** Waits until the text is printed after what earlier waits saw. */
	void waitFor(String text) {
		waitUntil(() -> printed().contains(text), text);
		// With output "A B A", two calls waitFor("A") match the first A, then the second.
		seen = output.toString().indexOf(text, seen) + text.length();
	}

	void waitUntil(BooleanSupplier done, String what) {
		// Polls until done, with a console line "wait 0.02" between checks, and fails after 20
		// seconds, showing what was printed since the last match.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Waited in vain for " + what + " in:\n" + printed());
			}
			run("wait 0.02");
		}
	}

	Block block(int x, int y, int z) {
		// Blocks are read from the first world.
		return Bukkit.getServer().getWorlds().get(0).getBlockAt(x, y, z);
	}

	int id(int x, int y, int z) {
		return block(x, y, z).getTypeId();
	}

	/**
	 * Read as UTF-8, the charset gzip writes.
	 */
	static String gunzip(File file) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void gzip(File file, String text) throws IOException {
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
