/*
 * Each scenario builds at its own z, so earlier edits leave later ones untouched, then removes
 * from a click at 10 64 z and checks the edited count and which neighbours survive. Refusals are
 * awaited in printing order, and the permission test restarts the server with new settings for
 * each case.
 */
package com.mitetro.nanobot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: modes and special words, refusals, and who may use the nanobot. */
class RulesTest extends ServerTest {

	/** Removes what a click at x 10, y 64 and that z takes, and checks the count of blocks edited. */
	private void remove(String words, int z, int edited) {
		run("/nanobot remove " + words, "left 10 64 " + z);
		waitFor("Nanobot Done! " + edited + " blocks edited");
	}

	@Test
	void modesAndSpecialWordsDecideWhichNeighboursAreTaken() throws Exception {
		start();
		// Normal mode spreads to no neighbours, so only the clicked grass is taken, not the dirt
		// beside it nor the grass below.
		run("set 10 64 0 2", "set 11 64 0 3", "set 10 63 0 2");
		remove("", 0, 1);
		assertEquals(3, id(11, 64, 0));
		assertEquals(2, id(10, 63, 0));
		run("set 10 64 10 2", "set 11 64 10 3", "set 12 64 10 5");
		// Landscape takes grass and dirt but not planks (5), 2 blocks.
		remove("landscape", 10, 2);
		assertEquals(5, id(12, 64, 10));
		// Colour mode takes the red wool (data 14) beside the click but not the blue wool (data
		// 11).
		run("set 10 64 20 11 64 20 35:14", "set 12 64 20 35:11");
		remove("color", 20, 2);
		assertEquals(35, id(12, 64, 20));
		run("set 10 64 30 1", "set 11 65 31 1");
		// The block at 11 65 31 touches the clicked one only at an edge, so with diagonal off just
		// 1 block is taken.
		remove("-diagonal", 30, 1);
		run("set 10 64 40 10 65 40 1", "set 11 64 40 1");
		remove("-up", 40, 2);
		assertEquals(1, id(10, 65, 40));
		run("set 10 64 50 10 63 50 1");
		// +down adds the block below, -up drops the one above, and +3 or -3 add or remove dirt
		// from what is taken.
		remove("+down", 50, 2);
		run("set 10 64 60 1", "set 11 64 60 3");
		remove("+3", 60, 2);
		run("set 10 64 70 1", "set 11 64 70 3");
		remove("landscape -3", 70, 1);
	}

	@Test
	void jobsRefuseWhatTheyCannotDo() throws Exception {
		start("settings.yml", "settings:\n  edit:\n    disallowed: 35\n");
		// id 7 is refused as forbidden although the settings disallow only 35; the no-argument and
		// 999 forms of change both say the block does not exist.
		run("/nanobot", "/nanobot dance", "/nanobot change", "/nanobot change 999", "/nanobot change 280", "/nanobot change 35",
				"/nanobot fill 35", "/nanobot rotate 45", "set 10 64 10 7", "/nanobot remove", "left 10 64 10");
		waitFor("/nanobot <remove|");
		waitFor("/nanobot <remove|");
		waitFor("That block don't exists");
		waitFor("That block don't exists");
		waitFor("That isn't a block");
		waitFor("That material isn't allowed");
		waitFor("That material isn't allowed");
		waitFor("You can only rotate 90, 180 or 270 degrees");
		waitFor("That material is forbidden");
	}

	@Test
	void theSettingsDecideWhoMayUseTheNanobot() throws Exception {
		// The settings key is spelled "premission" as the plug-in reads it; the console player is
		// named Player, which the list must hold.
		start("settings.yml", "settings:\n  premission:\n    op: true\n");
		run("/nanobot remove", "op", "/nanobot remove");
		waitFor("You are not allowed to use the nanobot");
		waitFor("Nanobot remove in mode Normal");
		start("settings.yml", "settings:\n  premission:\n    premission: true\n");
		run("/nanobot save house", "op", "/nanobot save house");
		waitFor("You are not allowed to use the nanobot");
		waitFor("Nanobot save in mode Normal");
		start("settings.yml", "settings:\n  premission:\n    playerList: true\n", "allowPlayers.txt", "someone\n");
		run("/nanobot remove");
		waitFor("You are not allowed to use the nanobot");
		start("settings.yml", "settings:\n  premission:\n    playerList: true\n", "allowPlayers.txt", "someone\nPlayer\n");
		run("/nanobot remove");
		waitFor("Nanobot remove in mode Normal");
		start("settings.yml", "settings:\n  web:\n    allowUpload: false\n");
		run("/nanobot upload house");
		waitFor("This server don't allow players to upload files");
	}
}
