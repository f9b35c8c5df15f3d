/*
 * Runs the game MIDlet headless in MicroEmulator and drives it the way a player would. It presses
 * keys on the shown GameScreen and polls its fields until an expected state appears. Each test
 * restarts the MIDlet through start, with either an empty record store or the one left by the
 * previous run. The after method stops it by clearing GameScreen's loop flags. Polling through
 * waitFor keeps the tests in step with the game's own thread, so assertions read fields only after
 * their condition has been seen. The last test uses Record directly, without the game screen.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator and plays it by key presses on its GameScreen. */
public class GameTest {
	/**
	 * These are the key codes as MultiOutPut.setKey maps them. EN and DE count the DOWN presses
	 * from the first flag.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int EN = 2, DE = 1;
	static GameScreen gs;

	interface Cond { boolean ok() throws Exception; }

	static void waitFor(String what, Cond c) throws Exception {
		// Polls every 5 ms and fails after 90 seconds.
		long end = System.currentTimeMillis() + 90000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	@BeforeClass
	public static void emulator() throws Exception {
		// The record store is kept in memory, and the system class loader puts the game's classes
		// in this package so the tests can read their fields.
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "game.game_2"});
		waitFor("the game screen", () -> current() instanceof GameScreen);
		gs = (GameScreen) current();
	}

	static Object current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	static boolean ended() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof game_2);
	}

	/** Starts the MIDlet, on an empty record store unless bKeep, and waits for its language choice. */
	static void start(boolean bKeep) throws Exception {
		stop();
		if (!bKeep) MIDletBridge.getRecordStoreManager().deleteStores();
		GameScreen old = gs;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// Waiting for a screen other than the old one keeps a stale GameScreen from passing. mu is
		// set only later, once the language choice is running.
		waitFor("the game screen", () -> current() instanceof GameScreen && current() != old);
		gs = (GameScreen) current();
		waitFor("the language choice", () -> gs.mu != null);
	}

	/** The colour that the game screen paints at x, y */
	static int pixel(int x, int y) {
		// 132 is the 128-pixel game area plus the 2-pixel border on each side. The alpha byte is
		// masked off.
		Image img = Image.createImage(132, 176);
		gs.paint(img.getGraphics());
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static void tap(int key, String what, Cond until) throws Exception {
		// The key stays held until the condition holds, since the game reads held flags on its
		// ticks and a quick release could be missed.
		gs.keyPressed(key);
		waitFor(what, until);
		gs.keyReleased(key);
	}

	static void language(int iLang) throws Exception {
		for (int i = 1; i <= iLang; i++) {
			final int l = i;
			tap(DOWN, "flag " + l, () -> gs.iChoosedLang == l);
		}
		tap(SELECT, "the language", () -> !gs.bChooseLang);
		waitFor("the main menu", () -> gs.sc != null && gs.iMenu == 0);
	}

	static void menu(int key, int iMenu) throws Exception {
		tap(key, "menu " + iMenu, () -> gs.iMenu == iMenu);
	}

	/** Start, the shown pilot, level 0 */
	static Play play() throws Exception {
		menu(SELECT, 5);
		menu(SELECT, 6);
		tap(SELECT, "play", () -> gs.playGame);
		return gs.play;
	}

	@After
	public void after() throws Exception {
		stop();
	}

	static void stop() throws Exception {
		if (ended()) return;
		// Clearing these loop flags lets the game's thread run out and the MIDlet end.
		gs.bChooseLang = gs.runMenu = gs.playGame = gs.runGame = false;
		waitFor("the end of the MIDlet", GameTest::ended);
	}

	@Test
	public void languageMenusMusicHelpHiscoresAndQuit() throws Exception {
		start(false);
		tap(UP, "wrap to the last flag", () -> gs.iChoosedLang == 5);
		// flags centred, 22 px apart: the chosen one in its bright frame, the others dark
		assertEquals(0x001446, pixel(66, 32));
		assertEquals(0x008C78, pixel(66, 142));
		tap(DOWN, "wrap to the first flag", () -> gs.iChoosedLang == 0);
		assertEquals(0x003CC8, pixel(66, 32));
		language(DE);
		assertEquals(0xC86E1E, pixel(66, 20));
		assertEquals("Spiel starten", gs.mu.sTrad[3]);
		assertEquals("Wähle deinen Piloten", gs.mu.sTrad[305]);
		menu(UP, 4);
		menu(DOWN, 0);
		menu(DOWN, 1);
		// the host pauses and resumes the MIDlet: the same screen goes on
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// Pressing through the display reaches whichever screen is shown, which shows it is still
		// this GameScreen.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(DOWN);
		waitFor("menu 2 on the shown screen", () -> gs.iMenu == 2);
		gs.keyReleased(DOWN);
		Player pMenu = gs.mu.players[0];
		assertEquals(Player.STARTED, pMenu.getState());
		tap(SELECT, "music off", () -> !gs.mu.useMusic);
		// Per Record, slot 3 holds 1 for music off and 0 for music on.
		assertEquals(1, gs.rs.iRec[3]);
		assertNotEquals(Player.STARTED, pMenu.getState());
		tap(SELECT, "music on", () -> gs.mu.useMusic);
		assertEquals(0, gs.rs.iRec[3]);
		assertEquals(Player.STARTED, pMenu.getState());
		menu(DOWN, 3);
		menu(SELECT, 21);
		menu(SELECT, 22);
		menu(SELECT, 23);
		menu(SELECT, 24);
		menu(SELECT, 3);
		menu(UP, 2);
		menu(UP, 1);
		menu(SELECT, 20);
		menu(SELECT, 1);
		menu(UP, 0);
		menu(UP, 4);
		tap(SELECT, "quit", GameTest::ended);
	}

	@Test
	public void pilotShipsLeaveAndEnterBothWays() throws Exception {
		start(false);
		language(EN);
		menu(SELECT, 5);
		tap(LEFT, "the ship leaving", () -> gs.bShipMove);
		waitFor("the next pilot", () -> !gs.bShipMove);
		assertEquals(1, gs.iShipNr);
		assertEquals(64, gs.iShipXFIX >> 6);
		tap(RIGHT, "the ship leaving", () -> gs.bShipMove);
		waitFor("the pilot before", () -> !gs.bShipMove);
		tap(RIGHT, "the ship leaving", () -> gs.bShipMove);
		waitFor("the last pilot", () -> !gs.bShipMove);
		assertEquals(2, gs.iShipNr);
		assertEquals(64, gs.iShipXFIX >> 6);
		menu(SELECT, 6);
		// only level 0 is open
		tap(DOWN, "the cursor", () -> !gs.mu.down);
		assertEquals(0, gs.iStartLevel);
	}

	@Test
	public void firstGameTutorialThenBonusHitsAndLossWithLowScore() throws Exception {
		start(false);
		language(EN);
		Play p = play();
		assertTrue(p.bTutorial);
		waitFor("the end of the hints", () -> !p.bTutorial);
		// This is the map row right after the hints. Scrolling up lowers it, as checked after the
		// shots.
		int iTop = gs.sc.iMapYTilePos;
		gs.keyPressed(SELECT);
		waitFor("a kill", () -> p.iScore > 0);
		waitFor("the bonus", () -> p.shield.iShields == 2);
		gs.keyReleased(SELECT);
		assertTrue(gs.sc.iMapYTilePos < iTop);
		int iY = p.iShipY;
		gs.keyPressed(UP);
		waitFor("the ship to move", () -> p.iShipY < iY - 20);
		// the shield is where the ship was four ticks before
		int k = (p.shield.iPosPointer + Shield.SHIELDDISTANCE) % Shield.ARRAYLENGTH;
		assertTrue(p.shield.iYPixPos[k] > p.iShipY);
		gs.keyReleased(UP);
		waitFor("a hit", () -> p.shield.iShields == 1);
		waitFor("the lost ship", () -> gs.play == null && gs.runMenu);
		// A score below the table's lowest returns to the main menu without the name keyboard.
		assertTrue(p.iScore < gs.rs.getHiscoreScore(0));
		assertEquals(0, gs.iMenu);
		assertNull(gs.keyboard);
		assertEquals(7734, gs.rs.iRec[4]);

		start(true);
		language(EN);
		assertFalse(gs.bTutorial);
		Play p2 = play();
		// The right soft key during play ends the MIDlet. A kept store with the tutorial mark
		// skips the hints.
		tap(SOFT_RIGHT, "the right soft key ending the MIDlet", GameTest::ended);
		assertFalse(p2.bTutorial);
	}

	@Test
	public void finishedLevelAndMusicSettingSurviveRestart() throws Exception {
		start(false);
		language(EN);
		menu(DOWN, 1);
		menu(DOWN, 2);
		tap(SELECT, "music off", () -> !gs.mu.useMusic);
		menu(UP, 1);
		menu(UP, 0);
		Play p = play();
		// the left edge is out of the enemies' way
		tap(LEFT, "the left edge", () -> p.iShipX == 0);
		waitFor("the next level", () -> p.iLevel == 1);
		// Reaching level 1 records it as done for pilot 0. The restart below finds it in the
		// store, along with the music setting.
		assertEquals(1, gs.iLevelsDone[0]);

		start(true);
		language(EN);
		assertEquals(1, gs.iLevelsDone[0]);
		assertFalse(gs.mu.useMusic);
		menu(SELECT, 5);
		menu(SELECT, 6);
		tap(DOWN, "level 1", () -> gs.iStartLevel == 1);
		tap(DOWN, "back to level 0", () -> gs.iStartLevel == 0);
	}

	@Test
	public void cheatWinnerEntersNameThenEndScreen() throws Exception {
		start(false);
		language(EN);
		// Digits are sent as their character codes, which MultiOutPut collects into its cheat
		// window.
		for (char c : "3791".toCharArray()) gs.keyPressed(c);
		waitFor("the debug level", () -> gs.playGame);
		assertEquals(5, gs.play.iLevel);
		gs.keyPressed(SELECT);
		waitFor("the name entry", () -> gs.keyboard != null);
		gs.keyReleased(SELECT);
		Keyboard kb = gs.keyboard;
		// SELECT sets key_num[5], which adds the letter under the cursor. SOFT_RIGHT deletes the
		// last letter and SOFT_LEFT confirms the name.
		tap(SELECT, "a letter", () -> kb.sName.equals("A"));
		tap(RIGHT, "the next letter", () -> kb.iCursor == 1);
		tap(SELECT, "a letter", () -> kb.sName.equals("AB"));
		tap(SOFT_RIGHT, "a deleted letter", () -> kb.sName.equals("A"));
		tap(SOFT_LEFT, "the end screen", () -> gs.iMenu == 40);
		assertEquals("A", gs.rs.getHiscorePseudo(0));
		assertEquals(600, gs.rs.getHiscoreScore(0));
	}

	@Test
	public void hiscoreTableKeepsOrderAndDropsLowest() throws Exception {
		MIDletBridge.getRecordStoreManager().deleteStores();
		Record r = new Record();
		int iLow = r.getHiscoreScore(0);
		assertFalse(r.entersHiscore(iLow));
		assertTrue(r.entersHiscore(iLow + 1));
		// From the default 500..3000, 1501 lands in slot 2. Adding 99999 then shifts every lower
		// entry down one place, so MID ends in slot 1, TOP in the last slot, and 500 drops out.
		r.addHiscore(r.getHiscoreScore(2) + 1, "MID");
		r.addHiscore(99999, "TOP");
		r.saveInfo();
		r = new Record();
		assertEquals("MID", r.getHiscorePseudo(1));
		assertEquals("TOP", r.getHiscorePseudo(Record.NOFHISCORES - 1));
		for (int i = 1; i < Record.NOFHISCORES; i++)
			assertTrue(r.getHiscoreScore(i - 1) <= r.getHiscoreScore(i));
		assertTrue(r.getHiscoreScore(0) > iLow);
	}
}
