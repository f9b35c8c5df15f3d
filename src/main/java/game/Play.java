package game;

import javax.microedition.lcdui.Graphics;

// The play itself: the map scrolls up, the pilot's ship flies and fires, the enemies of the map's
// layers come down, and the shield trails the ship.

public class Play {
	static private final int LAST_LEVEL = 4;
	static private final int SCROLL_SPEED = 2;
	static private final int SHIP_SPEED = 4;
	static private final int FIRE_DELAY = 3;
	static private final int ENEMY_FIRE_DELAY = 20;
	static private final int TUTORIAL_TICKS = 50;
	static private final int GAMEOVER_TICKS = 25;
	static private final int MAX_OBJECTS = 24;
	// Object types: 0..2 enemies, 1 of them firing, 3 the shield bonus, 4 a shot of the ship,
	// 5 a shot of an enemy
	static private final int FIRING = 1, BONUS = 3, SHOT = 4, ENEMY_SHOT = 5, NOFTYPES = 6;
	// Pixels per tick down the screen, and the score each type gives
	static private final int[] SPEED = {2, 1, 3, 2, -6, 4};
	static private final int[] POINTS = {100, 150, 200, 50, 0, 0};
	// Text slots: the tutorial hints, the pilot's name among them, and game over
	static private final int TRAD_HINTS = 15, NOFHINTS = 5, TRAD_GAMEOVER = 20;

	int iScreenW, iScreenH;
	MultiOutPut mu;
	GameScreen gs;
	Scroller sc;
	Shield shield;
	Image2 I2Ship;
	Image2[] I2Obj = new Image2[NOFTYPES];

	public int iScore;
	public boolean bWonLastLevel;
	public boolean bTutorial;
	int iLevel;
	int iShipX, iShipY;
	int iFireDelay;
	int iTicks;
	int iTutorial;
	// Counts down after the ship is lost, 0 while playing
	int iGameOver;
	// Layers whose enemy has entered
	boolean[] bLayerDone;
	// The objects on screen, type -1 for a free slot
	int[] iObjType = new int[MAX_OBJECTS];
	int[] iObjX = new int[MAX_OBJECTS];
	int[] iObjY = new int[MAX_OBJECTS];

	public Play(int iScreenW, int iScreenH, MultiOutPut mu, GameScreen gs, Scroller sc) {
		this.iScreenW = iScreenW;
		this.iScreenH = iScreenH;
		this.mu = mu;
		this.gs = gs;
		this.sc = sc;
		shield = new Shield();
		for (int i=0;i<NOFTYPES;i++) I2Obj[i] = new Image2("/gfx/sprite" + i + ".png", 1, 1, true);
		// keys held in the menus do not carry into the play
		mu.resetKeys();
	}

	public void loadShip(int iShipNr) {
		I2Ship = new Image2("/gfx/ship" + iShipNr + ".png", 1, 1, true);
	}

	/*** Level n: the view at the bottom of the map, the ship near the bottom of the screen ***/
	public void load(int iLevel) {
		this.iLevel = iLevel;
		sc.loadMap(iLevel);
		sc.loadTileSet(iLevel);
		sc.setScrollerPos(0, sc.iMapTileHe * sc.iTileSize - iScreenH);
		bLayerDone = new boolean[sc.iNofLayer1];
		for (int i=0;i<MAX_OBJECTS;i++) iObjType[i] = -1;
		iShipX = (iScreenW - I2Ship.dx) >> 1;
		iShipY = iScreenH - I2Ship.dy - 8;
		shield.setAllPos(iShipX, iShipY);
		mu.startMusic(1);
	}

	public void resetScoreEtc() {
		iScore = 0;
		iGameOver = 0;
		bWonLastLevel = false;
		shield.reset();
		shield.setAllPos(iShipX, iShipY);
	}

	/*** One tick, false once the game is over ***/
	public boolean run() {
		int i, j, t;
		// The hints of the first game are shown before the play starts
		if (bTutorial) {
			if (++iTutorial > TUTORIAL_TICKS) bTutorial = false;
			return true;
		}
		if (iGameOver > 0) return --iGameOver > 0;
		/*** The top of the map ends the level ***/
		if (sc.iMapYTilePos == 0 && sc.iMapDYPos == 0) {
			if (iLevel < LAST_LEVEL) {
				gs.checklevelsdone(iLevel);
				load(iLevel + 1);
				return true;
			}
			bWonLastLevel = true;
			return false;
		}
		sc.up(SCROLL_SPEED);
		iTicks++;
		/*** The ship ***/
		if (mu.left || mu.key_num[4]) iShipX -= SHIP_SPEED;
		if (mu.right || mu.key_num[6]) iShipX += SHIP_SPEED;
		if (mu.up || mu.key_num[2]) iShipY -= SHIP_SPEED;
		if (mu.down || mu.key_num[8]) iShipY += SHIP_SPEED;
		if (iShipX < 0) iShipX = 0;
		if (iShipX > iScreenW - I2Ship.dx) iShipX = iScreenW - I2Ship.dx;
		if (iShipY < 0) iShipY = 0;
		if (iShipY > iScreenH - I2Ship.dy) iShipY = iScreenH - I2Ship.dy;
		shield.next(iShipX, iShipY);
		if (iFireDelay > 0) iFireDelay--;
		else if (mu.key_num[5]) {
			add(SHOT, iShipX + ((I2Ship.dx - I2Obj[SHOT].dx) >> 1), iShipY - I2Obj[SHOT].dy);
			iFireDelay = FIRE_DELAY;
		}
		/*** Each layer's enemy enters when its map row scrolls into view: type, x, row ***/
		for (i=0;i<sc.iNofLayer1;i++) {
			if (!bLayerDone[i] && sc.sLayer1[i*3+2] >= sc.iMapYTilePos) {
				bLayerDone[i] = true;
				t = sc.sLayer1[i*3];
				add(t, sc.sLayer1[i*3+1], -I2Obj[t].dy);
			}
		}
		/*** Moving, firing and hitting ***/
		for (i=0;i<MAX_OBJECTS;i++) {
			t = iObjType[i];
			if (t < 0) continue;
			iObjY[i] += SPEED[t];
			if (iObjY[i] > iScreenH || iObjY[i] < -I2Obj[t].dy) {
				iObjType[i] = -1;
				continue;
			}
			if (t == FIRING && (iTicks + i) % ENEMY_FIRE_DELAY == 0)
				add(ENEMY_SHOT, iObjX[i] + ((I2Obj[t].dx - I2Obj[ENEMY_SHOT].dx) >> 1), iObjY[i] + I2Obj[t].dy);
			if (t == SHOT) {
				// a shot kills the first enemy it touches
				for (j=0;j<MAX_OBJECTS;j++) {
					if (iObjType[j] >= 0 && iObjType[j] < BONUS
						&& overlap(iObjX[i], iObjY[i], I2Obj[t], iObjX[j], iObjY[j], I2Obj[iObjType[j]])) {
						iScore += POINTS[iObjType[j]];
						iObjType[j] = iObjType[i] = -1;
						break;
					}
				}
			} else if (overlap(iObjX[i], iObjY[i], I2Obj[t], iShipX, iShipY, I2Ship)) {
				iObjType[i] = -1;
				if (t == BONUS) {
					shield.addShield();
					iScore += POINTS[t];
				}
				// a hit takes a shield, the ship goes with the last one
				else if (shield.iShields > 1) shield.removeShield();
				else iGameOver = GAMEOVER_TICKS;
			}
		}
		return true;
	}

	/*** Puts an object in a free slot, none when all are taken ***/
	void add(int iType, int x, int y) {
		for (int i=0;i<MAX_OBJECTS;i++) {
			if (iObjType[i] < 0) {
				iObjType[i] = iType;
				iObjX[i] = x;
				iObjY[i] = y;
				return;
			}
		}
	}

	boolean overlap(int x1, int y1, Image2 a, int x2, int y2, Image2 b) {
		return x1 < x2 + b.dx && x2 < x1 + a.dx && y1 < y2 + b.dy && y2 < y1 + a.dy;
	}

	public void paint(Graphics g) {
		int i, k, t;
		sc.paint(g, Image2.GAME_X, 0);
		for (i=0;i<MAX_OBJECTS;i++) {
			t = iObjType[i];
			if (t >= 0) I2Obj[t].draw(g, iObjX[i], iObjY[i]);
		}
		// Shield segments along the ring of past positions, newest first; the first is the ship
		for (i=1;i<shield.iShields;i++) {
			k = (shield.iPosPointer + i*Shield.SHIELDDISTANCE) % Shield.ARRAYLENGTH;
			I2Obj[BONUS].draw(g, shield.iXPixPos[k] + ((I2Ship.dx - I2Obj[BONUS].dx) >> 1),
				shield.iYPixPos[k] + ((I2Ship.dy - I2Obj[BONUS].dy) >> 1));
		}
		I2Ship.draw(g, iShipX, iShipY);
		mu.setFont(0);
		mu.printValue(g, -2, 2, iScore, Graphics.RIGHT);
		if (bTutorial) {
			for (i=0;i<NOFHINTS;i++) mu.print(g, 0, 50 + i*mu.iCharSizeY[0], TRAD_HINTS+i, Image2.CENTER);
		}
		if (iGameOver > 0) mu.print(g, 0, 80, TRAD_GAMEOVER, Image2.CENTER);
	}
}
