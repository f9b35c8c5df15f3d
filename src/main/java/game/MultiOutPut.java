/*
 * Collects the key state set by the screen's key events, loads the numbered texts from a language
 * file and draws them in white through Image2's anchors, and plays music from two player slots.
 * keyPressed and keyReleased both go through setKey, so a flag stays true from press to release
 * unless resetKeys clears it first. keyPressed also keeps a short window of the last digits typed
 * for the cheat code. Until loadTradManually runs, every text slot is an empty string.
 * startMusic(int) records the slot that the parameterless startMusic and stopMusic act on.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Keys in, texts and music out.

public class MultiOutPut {
	public static final int MAXNOFTRADS = 306;
	static private final String CHEAT_CODE = "3791";
	static private final int NOFMUSIC = 2;

	/******* Keys, held from press to release *******/
	public boolean[] key_num = new boolean[10];
	public boolean up, down, left, right, menu_left, menu_right;
	public boolean bCheatCode;
	String sDigits;

	/******* Texts and fonts *******/
	public String[] sTrad = new String[MAXNOFTRADS];
	Font[] fonts;
	public int[] iCharSizeY;
	public int iActualFont;
	/** Name entered on the hiscore keyboard */
	public String sName;

	/******* Music *******/
	public boolean useMusic;
	public boolean bUseOptions;
	Player[] players = new Player[NOFMUSIC];
	int iMusic;

	public MultiOutPut(int iScreenW, int iScreenH, int iOptions) {
		int i;
		for (i=0;i<MAXNOFTRADS;i++) sTrad[i] = "";
		fonts = new Font[]{
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
		};
		iCharSizeY = new int[fonts.length];
		for (i=0;i<fonts.length;i++) iCharSizeY[i] = fonts[i].getHeight();
		iActualFont = 0;
		sName = "";
		sDigits = "";
		bUseOptions = (iOptions == 1);
		useMusic = true;
		iMusic = 0;
	}

	/*** Key handling ***/
	public void keyPressed(int key) {
		setKey(key, true);
		if (key >= 48 && key <= 57) {
			// keeps the last digits typed, as many as the code has
			sDigits += (char) key;
			// With a four-digit code, a fifth digit drops the oldest, so the code matches wherever
			// it ends within a longer run of digits.
			if (sDigits.length() > CHEAT_CODE.length()) sDigits = sDigits.substring(1);
			if (sDigits.equals(CHEAT_CODE)) bCheatCode = true;
		}
	}

	public void keyReleased(int key) {
		setKey(key, false);
	}

	void setKey(int key, boolean b) {
		// 48 to 57 are the characters '0' to '9'. Key -5 also sets key_num[5], so that key and
		// digit 5 count as the same press for firing and for letter entry.
		if (key >= 48 && key <= 57) key_num[key-48] = b;
		if (key == -1) up = b;
		if (key == -2) down = b;
		if (key == -3) left = b;
		if (key == -4) right = b;
		if (key == -5) key_num[5] = b;
		if (key == -6) menu_left = b;
		if (key == -7) menu_right = b;
	}

	public void resetKeys() {
		for (int i=0;i<10;i++) key_num[i] = false;
		up = down = left = right = menu_left = menu_right = false;
		// Clearing the digit history means the code must be typed in full again after any reset.
		bCheatCode = false;
		sDigits = "";
	}

	/*** Fills the texts from the language file, one line per slot ***/
	public void loadTradManually(String sLang) {
		try {
			InputStream is = getClass().getResourceAsStream("/lang/" + sLang + ".txt");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int c;
			while ((c = is.read()) >= 0) bos.write(c);
			is.close();
			String s = new String(bos.toByteArray(), "UTF-8");
			int iStart = 0, iEnd, iSlot = 0;
			// Slots fill line by line, split at '\n' only. For example, "A\nB" gives slot 0 "A"
			// and slot 1 "B". A trailing newline adds no empty slot, because iStart then equals
			// the length.
			while (iSlot < MAXNOFTRADS && iStart < s.length()) {
				iEnd = s.indexOf('\n', iStart);
				if (iEnd < 0) iEnd = s.length();
				sTrad[iSlot++] = s.substring(iStart, iEnd);
				iStart = iEnd + 1;
			}
		} catch (Exception e) {
			System.out.println("MultiOutPut Exception: " + e);
		}
	}

	/*** Fonts: 0 small, 1 menus ***/
	public void setFont(int i) {
		iActualFont = i;
	}

	public void print(Graphics g, int x, int y, int iSlot) {
		print(g, x, y, iSlot, 0);
	}

	public void print(Graphics g, int x, int y, int iSlot, int iAnchor) {
		drawString(g, x, y, sTrad[iSlot], iAnchor);
	}

	public void cheatPrint(Graphics g, int x, int y, String s) {
		drawString(g, x, y, s, 0);
	}

	public void printValue(Graphics g, int x, int y, int iValue, int iAnchor) {
		drawString(g, x, y, "" + iValue, iAnchor);
	}

	/*** Anchors as in Image2 ***/
	void drawString(Graphics g, int x, int y, String s, int iAnchor) {
		Font f = fonts[iActualFont];
		g.setFont(f);
		g.setColor(255, 255, 255);
		// The font's own width and height feed the anchors. For example, printValue at x -2 with
		// Graphics.RIGHT and a 20-pixel-wide number draws at -2 + 128 - 20 + 2 = 108.
		g.drawString(s, Image2.anchorX(x, f.stringWidth(s), iAnchor),
			Image2.anchorY(y, f.getHeight(), iAnchor), Graphics.TOP | Graphics.LEFT);
	}

	/*** Music ***/
	public void loadMidiWaveFile(String sPath, boolean bMidi, boolean bLoop, int iNr) {
		try {
			InputStream is = getClass().getResourceAsStream(sPath);
			players[iNr] = Manager.createPlayer(is, bMidi ? "audio/midi" : "audio/x-wav");
			players[iNr].realize();
			// A loop count of -1 makes the player repeat without end.
			if (bLoop) players[iNr].setLoopCount(-1);
		} catch (Exception e) {
			System.out.println("MultiOutPut Exception: " + e);
		}
	}

	/*** Plays slot iNr when music is on; it is the slot startMusic() plays again ***/
	public void startMusic(int iNr) {
		// The old slot is stopped before iMusic changes, since stopMusic acts only on the current
		// slot.
		stopMusic();
		iMusic = iNr;
		startMusic();
	}

	public void startMusic() {
		if (!useMusic || players[iMusic] == null) return;
		try {
			players[iMusic].start();
		} catch (Exception e) {
			System.out.println("MultiOutPut Exception: " + e);
		}
	}

	public void stopMusic() {
		try {
			if (players[iMusic] != null) players[iMusic].stop();
		} catch (Exception e) {
			System.out.println("MultiOutPut Exception: " + e);
		}
	}
}
