package game;

import javax.microedition.lcdui.Graphics;

// The name entry for a new hiscore: letters in a box, a cursor and the name so far.

public class Keyboard {
	static private final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	static private final int COLS = 7;

	MultiOutPut mu;
	int iX1, iY1, iCellW, iCellH;
	int iNameX, iNameY;
	int iMaxLen;
	int iCursor;
	String sName;

	public Keyboard(int iScreenW, int iScreenH, int iX1, int iY1, int iX2, int iY2,
			int iNameX, int iNameY, MultiOutPut mu, String sName, int iMaxLen) {
		this.iX1 = iX1;
		this.iY1 = iY1;
		iCellW = (iX2 - iX1) / COLS;
		iCellH = (iY2 - iY1) / ((LETTERS.length() + COLS - 1) / COLS);
		this.iNameX = iNameX;
		this.iNameY = iNameY;
		this.mu = mu;
		this.sName = sName;
		this.iMaxLen = iMaxLen;
		iCursor = 0;
		mu.resetKeys();
	}

	/*** One step of keys, false once the name is confirmed (it is then in mu.sName) ***/
	public boolean run() {
		int n = LETTERS.length();
		if (mu.left || mu.key_num[4]) iCursor += n-1;
		if (mu.right || mu.key_num[6]) iCursor++;
		if (mu.up || mu.key_num[2]) iCursor += n-COLS;
		if (mu.down || mu.key_num[8]) iCursor += COLS;
		iCursor %= n;
		if (mu.key_num[5] && sName.length() < iMaxLen) sName += LETTERS.charAt(iCursor);
		if (mu.menu_right && sName.length() > 0) sName = sName.substring(0, sName.length()-1);
		boolean bDone = mu.menu_left;
		// one step per key press
		mu.resetKeys();
		if (bDone) mu.sName = sName;
		return !bDone;
	}

	public void paint(Graphics g) {
		int i, x, y;
		for (i=0;i<LETTERS.length();i++) {
			x = iX1 + (i % COLS) * iCellW;
			y = iY1 + (i / COLS) * iCellH;
			mu.cheatPrint(g, x + 2, y, LETTERS.substring(i, i+1));
			if (i == iCursor) {
				g.drawRect(x + Image2.GAME_X, y, iCellW - 1, iCellH - 1);
			}
		}
		mu.cheatPrint(g, iNameX, iNameY, sName + "_");
	}
}
