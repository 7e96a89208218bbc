/*
 * Each test starts a fresh server with the ServerTest helpers and drives one nanobot job through
 * console lines that place blocks, type /nanobot commands and click. It then checks the world, the
 * gzipped files under the plug-in's data folder, or the printed messages. Successive waitFor calls
 * only search past the previous match, so expected messages must be awaited in the order they are
 * printed. Saved, loaded and undo files are text lines with fields joined by "~", read and written
 * with gunzip and gzip.
 */
package com.mitetro.nanobot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitetro.nanobot.blueprint.NanoFamily;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.UploadSite;

/** One test a job, from the console lines to the world, the files or the player's messages. */
class JobsTest extends ServerTest {

	@Test
	void startWritesTheDataFolderAndStopWritesTheUndoFileOfAnEditInProgress() throws Exception {
		start();
		for (String name : new String[] {"tools.yml", "allowPlayers.txt", "build", "undo/world"}) {
			assertTrue(data(name).exists(), name);
		}
		// On start, settings.yml must already hold a default entry "time: 150".
		assertTrue(Files.readString(data("settings.yml").toPath()).contains("time: 150"));
		// The two-block row is selected and its removal begins, but stop comes as soon as the far
		// block is gone, so the undo file has to be written for an edit that may still be running.
		run("set 10 64 10 11 64 10 1", "/nanobot select", "left 10 64 10");
		waitFor("Scan completed!");
		run("/nanobot remove");
		waitUntil(() -> id(11, 64, 10) == 0, "the removal");
		stop();
		// An undo line for the removed stone reads id 1, data 0, then the absolute position 11 64
		// 10.
		assertTrue(gunzip(data("undo/world/player.dat")).contains("1~0~11~64~10"));
	}

	@Test
	void removeClearsTheConnectedBlocks() throws Exception {
		start();
		// The box from 10 64 10 to 12 66 12 is 3 by 3 by 3, so 27 blocks are edited; the block at
		// 14 64 10 has air at x 13 between it and the box, so it is not connected and stays.
		run("set 10 64 10 12 66 12 1", "set 14 64 10 1", "/nanobot remove", "left 10 64 10");
		waitFor("Nanobot Done! 27 blocks edited");
		assertEquals(0, id(12, 66, 12));
		assertEquals(1, id(14, 64, 10));
		assertTrue(data("undo/world/player.dat").exists());
	}

	@Test
	void changeTurnsTheConnectedBlocksIntoTheGivenBlockAndColour() throws Exception {
		start();
		// The colour name is turned into a data byte: red wool is expected as id 35 with data 14.
		run("set 10 64 10 11 64 10 1", "/nanobot change 35:red", "left 10 64 10");
		waitFor("Nanobot Done! 2 blocks edited");
		assertEquals(35, id(11, 64, 10));
		assertEquals(14, block(11, 64, 10).getData());
	}

	@Test
	void fillFillsTheAirAtAndBelowTheFeet() throws Exception {
		start();
		// The stone box is hollowed from 1 61 1 to 3 64 3, a 3 by 3 by 4 space of 36 air blocks;
		// standing at 2 64 2, fill 3 fills all 36 with dirt, and the air at y 65 above the feet
		// stays empty.
		run("set 0 60 0 4 64 4 1", "set 1 61 1 3 64 3 0", "tp 2 64 2", "/nanobot fill 3");
		waitFor("Nanobot Done! 36 blocks edited");
		assertEquals(3, id(1, 61, 1));
		assertEquals(3, id(3, 64, 3));
		assertEquals(0, block(1, 61, 1).getData());
		assertEquals(0, id(2, 65, 2));
	}

	@Test
	void copyBuildsTheStructureAboveTheSecondClick() throws Exception {
		start();
		// Clicking 20 63 20 puts the copy's lowest block at y 64, one above the click, so the
		// upper block lands at 20 65 20 while the original stays.
		run("set 10 64 10 10 65 10 1", "/nanobot copy", "left 10 64 10");
		waitFor("Click where you want the structure");
		run("left 20 63 20");
		waitFor("Nanobot Done! 2 blocks edited");
		assertEquals(1, id(20, 65, 20));
		assertEquals(1, id(10, 65, 10));
	}

	@Test
	void moveTakesTheStructureAwayAndReplacesAClickedSnowBlock() throws Exception {
		start();
		// Unlike a normal block, the clicked snow block (78) at 20 64 20 is replaced, so the
		// structure starts at y 64, not 65, and the source is emptied.
		run("set 10 64 10 10 65 10 1", "set 20 64 20 78", "/nanobot move", "left 10 64 10");
		waitFor("Click where you want the structure");
		run("left 20 64 20");
		waitFor("Nanobot Done! 2 blocks edited");
		assertEquals(1, id(20, 64, 20));
		assertEquals(1, id(20, 65, 20));
		assertEquals(0, id(10, 65, 10));
	}

	@Test
	void rotateTurnsTheStructureWithItsTorchesAndStairsAboutTheClickedBlock() throws Exception {
		start();
		// Three cobblestones on x -1..1, a torch (50:1) at x 2 and stairs (67) at 0 65 0 make 5
		// blocks; a 90 degree turn about 0 64 0 moves the offset +x to +z, so the torch goes from
		// 2 64 0 to 0 64 2 with data 1 becoming 3, and the stairs' data 0 becomes 2.
		run("set -1 64 0 1 64 0 4", "set 2 64 0 50:1", "set 0 65 0 67", "/nanobot rotate 90 structure", "left 0 64 0");
		waitFor("Nanobot Done! 5 blocks edited");
		assertEquals(0, id(2, 64, 0));
		assertEquals(4, id(0, 64, -1));
		assertEquals(4, id(0, 64, 1));
		assertEquals(50, id(0, 64, 2));
		assertEquals(3, block(0, 64, 2).getData());
		assertEquals(2, block(0, 65, 0).getData());
	}

	@Test
	void saveWritesTheBlocksOfTheGivenModeWithSignsAndChests() throws Exception {
		start();
		// Structure mode with a 500 block limit takes planks, cobblestone, sign and chest, 4
		// blocks; the planks are saved relative to the click as "5~0~1~0~0", the sign lines joined
		// by "~" and each chest slot as id~amount~damage.
		run("set 10 64 10 4", "set 11 64 10 5", "set 10 65 10 63", "sign 10 65 10 Hi|there", "set 10 64 11 54",
				"give 10 64 11 264 5", "/nanobot save house structure 500", "left 10 64 10");
		waitFor("Nanobot Done! 4 blocks edited");
		String saved = gunzip(data("build/house.dat"));
		assertTrue(saved.contains("5~0~1~0~0"), saved);
		assertTrue(saved.contains("Hi~there~"), saved);
		assertTrue(saved.contains("264~5~0~"), saved);
	}

	@Test
	void loadBuildsASavedStructureAndReadsNothingOutsideTheBuildFolder() throws Exception {
		start();
		// Each block line is id~data~dx~dy~dz; a sign line is followed by its four text lines, a
		// chest line by 27 slots, here 264 x5 and then 26 empty ones.
		String hut = "4~0~0~0~0\n63~0~0~1~0\nHello~~~~\n54~0~1~0~0\n264~5~0~" + "0~0~0~".repeat(26) + "\n";
		gzip(data("build/hut.dat"), hut);
		// The same file outside the build folder must be refused by "../outside" with the same
		// message as a file that does not exist.
		gzip(data("outside.dat"), hut);
		run("/nanobot load hut", "left 20 63 20");
		waitFor("Nanobot Done! 3 blocks edited");
		// Loaded at a click on 20 63 20, offset 0 0 0 lands at 20 64 20, so the sign is read at 20
		// 65 20 and the chest at 21 64 20.
		run("get 20 64 20", "get 20 65 20", "get 21 64 20", "/nanobot load nothing", "/nanobot load ../outside");
		waitFor("4:0");
		waitFor("63:0 sign Hello|||");
		waitFor("54:0 slot 0 264x5");
		waitFor("Can't find the file \"nothing.dat\"");
		waitFor("Can't find the file \"../outside.dat\"");
	}

	@Test
	void uploadSendsTheBuildToTheSiteAndShowsItsAnswerButToNoOtherSite() throws Exception {
		// Port 0 gives each upload site a free port; only the link in settings.yml may receive
		// uploads.
		HttpServer site = UploadSite.start(0, new File(folder, "site"));
		HttpServer other = UploadSite.start(0, new File(folder, "other"));
		String tmpdir = System.getProperty("java.io.tmpdir");
		// a temporary folder named without a trailing separator, where "tmp" + name can't be written
		new File(folder, "tmp").mkdir();
		new File(folder, "tmpplayer_upload.dat").mkdir();
		// java.io.tmpdir is a JVM-wide property, so the finally block restores it for later tests.
		System.setProperty("java.io.tmpdir", new File(folder, "tmp").getPath());
		try {
			start("settings.yml", "settings:\n  web:\n    link: http://127.0.0.1:" + site.getAddress().getPort() + "/\n");
			// The first upload names the other site and must end in an error with nothing stored
			// there; the second gives no site and goes to the one from settings.yml.
			run("set 10 64 10 10 65 10 1", "/nanobot upload house normal 100 http://127.0.0.1:" + other.getAddress().getPort() + "/",
					"left 10 64 10");
			waitFor("Unknown upload error");
			run("/nanobot upload house", "left 10 64 10");
			waitFor("Saved house for player");
			assertTrue(gunzip(new File(folder, "site/house.dat")).contains("1~0~0~1~0"));
			assertFalse(new File(folder, "other/house.dat").exists());
		} finally {
			System.setProperty("java.io.tmpdir", tmpdir);
			site.stop(0);
			other.stop(0);
		}
	}

	@Test
	void undoPutsBackWhatTheLastEditChanged() throws Exception {
		start();
		run("set 10 64 10 10 65 10 1", "/nanobot remove", "left 10 64 10");
		waitFor("Nanobot Done! 2 blocks edited");
		// Undo counts the 2 restored blocks as edited, the same number the removal reported.
		run("/nanobot undo");
		waitFor("Nanobot Done! 2 blocks edited");
		assertEquals(1, id(10, 65, 10));
	}

	@Test
	void cancelStopsAnEditAndWritesItsUndoFile() throws Exception {
		start();
		// Cancel comes while copy waits for its second click; afterwards no family is left and an
		// undo file still exists.
		run("set 10 64 10 1", "/nanobot copy", "left 10 64 10");
		waitFor("Click where you want the structure");
		run("/nanobot cancel");
		waitFor("Nanobot cancelled!");
		assertEquals(0, NanoFamily.getAll().length);
		assertTrue(data("undo/world/player.dat").exists());
	}

	@Test
	void selectScansTheBoxThatCopyRotateRemoveAndCancelThenUse() throws Exception {
		start("tools.yml", "tools:\n  selectTool: 280\n");
		// With the select tool held, the first two clicks give the corners and the third the
		// height; diagonal spreading is turned off.
		run("set 10 64 10 1", "set 11 64 10 5", "/nanobot select -diagonal", "hold 280", "left 10 64 10", "left 11 64 10", "left 10 64 10");
		waitFor("Height Set. Scanning!");
		run("hold 0", "/nanobot copy", "left 20 63 20");
		// The copy clicked at 20 63 20 puts the planks, one step +x from the stone, at 21 64 20.
		waitUntil(() -> id(21, 64, 20) == 5, "the first copy");
		run("/nanobot rotate 90", "/nanobot copy", "left 30 63 30");
		// After a 90 degree turn the planks' +x offset becomes +z, so they appear at 30 64 31
		// beside the stone at 30 64 30.
		waitUntil(() -> id(30, 64, 31) == 5, "the turned copy");
		assertEquals(1, id(30, 64, 30));
		run("/nanobot remove");
		waitUntil(() -> id(10, 64, 10) + id(11, 64, 10) == 0, "the removal");
		// Cancel after the removal reports the 2 blocks that removal edited.
		run("wait 0.5", "/nanobot cancel");
		waitFor("Nanobot Done! 2 blocks edited");
	}

	@Test
	void aToolRunsTheCommandOfItsClickAtTheClickedBlock() throws Exception {
		// The wand is id 280 with damage 3: holding 280 with damage 0 must not start select;
		// noNano runs for a left click when no nanobot is set up, nano for a right click once one
		// is.
		start("tools.yml", "tools:\n  wand:\n    id: 280\n    damage: 3\n    left:\n      noNano: select\n    right:\n      nano: remove\n");
		run("set 10 64 10 10 65 10 1", "hold 280", "left 10 64 10");
		assertFalse(printed().contains("Nanobot select"));
		run("hold 280:3", "left 10 64 10");
		waitFor("Scan completed!");
		run("right 10 64 10");
		waitUntil(() -> id(10, 64, 10) + id(10, 65, 10) == 0, "the removal");
	}

	@Test
	void physicsIsCancelledOnlyWhereARunningEditHasBeen() throws Exception {
		start();
		run("set 10 64 10 1", "/nanobot copy", "left 10 64 10");
		waitFor("Click where you want the structure");
		// 10 64 10 is where the running copy has been, so only its physics event is cancelled; 11
		// 64 10 is not.
		run("physics 10 64 10", "physics 11 64 10");
		waitFor("physics cancelled");
		waitFor("physics not cancelled");
	}
}
