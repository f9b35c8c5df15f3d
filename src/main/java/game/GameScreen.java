package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Our GameScreen. Can be menu or game screen.

class GameScreen extends Canvas implements Runnable {
	static private final int SCREEN_W = 128;
	static private final int SCREEN_H = 176;
	static private final int LOADING_X = 32;
	/******* Some variables and objects *******/
	boolean bRunning;

	Image2 I2Ship[],I2EndScreen,I2Flags,I2Menu,I2Menu2,I2MenuLogo,I2Choose;
	/**
	 * Screen state: 0..4 main menu item, 5 pilot choice, 6 level choice, 20 hiscores, 21..24 help
	 * pages, 30 name entry, 40 end screen.
	 */
	int iMenu;
	boolean runGame;
	boolean runMenu;
	boolean playGame;

	MultiOutPut mu = null;
	game_2 midlet; //Reference to our midlet
	int iEndTexty;
	int iEndTextFirst;
	int iEndTextLast;
	boolean draw;
	boolean bDrawLoading;
	volatile boolean bDrawing;
	Scroller sc;
	Keyboard keyboard;
	Play play; //Reference to our play class
	Record rs;
	boolean bShipEnter;
	int iShipXFIX;
	boolean bShipMove;
	int iShipMoveD;
	int iShipMove;
	int iShipNr;
	String[] sPilotName;
	int[] iLevelsDone;
	boolean bWonLastLevel;
	int iStartLevel;
	int iShowIntroscreen;
	static private final int INTRO_FRAMES = 8;
	boolean bTutorial;
	boolean bChooseLang;
	int iChoosedLang;
	int frames;
	String sPilot;

	int iPaintLoadingBar;
	static private final int LANG_COUNT = 6;
	private int	tradSlotA;
	private int tradSlotB;

	/********** Constructor **********/
	public GameScreen(game_2 midlet) {
		super();
		bChooseLang = true;
		frames = 0;
		bDrawLoading = false;
		// Highest unlocked level index per pilot, 0..4.
		iLevelsDone = new int[3];
		play = null;
		keyboard = null;
		bWonLastLevel = false;
		iEndTextFirst = 265;
		iEndTextLast = 304;
		iEndTexty = 0;
		bDrawing = false;
		bRunning = false;
		bTutorial = false;
		draw = false;
		sc = null;
		I2Flags = null;
		I2Menu = null;
		I2EndScreen = null;
		iShowIntroscreen = INTRO_FRAMES;
		runGame = true;
		runMenu = true;
		playGame = false;
		iShipNr = 0;
		iShipMove = 0;
		// -1 marks the placeholder slots as not yet found.
		tradSlotA = -1;
		tradSlotB = -1;
		sPilotName = new String[]{
			"Pishel",
			"Koutin",
			"Garsiny"
		};
		iPaintLoadingBar = 0;
		this.midlet= midlet; // Set reference to midlet
		// Started last, as run reads the fields set above.
		new Thread(this).start(); // Start our thread
	}

	/*** Check after a won level if we opened a new level ***/
	public void checklevelsdone(int level) {
		// Finishing level n unlocks n+1, up to 4, the last of the five levels; slots 0..2 of rs.iRec
		// are per pilot and are saved right away.
		level++;
		// new level unlocked?
		if (level > this.iLevelsDone[iShipNr] && level <= 4) {
			this.iLevelsDone[iShipNr] = level;
			rs.iRec[iShipNr] = level;
			rs.saveInfo();
		}
	}

	/*** Draws the loading bar with a specific level ***/
	public void drawLoading(int level) {
		bDrawLoading = true;
		iPaintLoadingBar = level;
		this.repaint();
		this.sleep(50);
		bDrawLoading = false;
	}

	/*** Free memory and notify the midlet when hidden ***/
	protected void hideNotify() {
		System.gc();
		// Each time the canvas is hidden, the midlet's destroyApp is called.
		midlet.destroyApp(false);
	}

	/*** Forwards the key press ***/
	public void keyPressed(int key) {
		// Keys pressed before run creates mu are dropped.
		if (mu != null) mu.keyPressed(key);
	}

	/*** Forwards the key release ***/
	public void keyReleased(int key) {
		if (mu != null) mu.keyReleased(key);
	}

	/*** Draws the gamescreen (or other screens) ***/
	public void paint(Graphics g) {
		bDrawing = true;
		/*** Are we doing the language choose ***/
		if (bChooseLang && I2Flags!=null) {
			int y=22;
			/*** Clear the background ***/
			g.setClip(0, 0, SCREEN_W+4, SCREEN_H);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, SCREEN_W+4, SCREEN_H);
			/*** Draw the flags ***/
			for(int i=0;i<LANG_COUNT;i++) {
				/*** Selected and unselected flags use different frames ***/
				if(iChoosedLang==i) I2Flags.drawFrame(g, 0, y, i*2, Image2.CENTER);
				else I2Flags.drawFrame(g, 0, y, 2*i+1, Image2.CENTER);
				y+=22;
			}
			bDrawing = false;
			return;
		/*** No language choose ***/
		/**** Drawing the loading bar ****/
		} else if (bDrawLoading) {
			int width, y = 164;
			/** Set clipping size **/
			g.setClip(0, 0, SCREEN_W, SCREEN_H);
			/** Calculate bar width **/
			width = iPaintLoadingBar*SCREEN_W / 200;

			/* Clear and draw the bar */
			g.setColor(189, 27, 27);
			g.fillRect(LOADING_X, y, width, 9);
			g.setColor(0, 0, 0);
			g.drawRect(LOADING_X, y, 64, 9);
			bDrawing = false;
			return;
		} else {
			/*** Draw intro logo ***/
			if(iShowIntroscreen == INTRO_FRAMES) {
				g.setClip(0, 0, SCREEN_W+4, SCREEN_H);
				g.setColor(255, 255, 255);
				g.fillRect(0,0,SCREEN_W+4,SCREEN_H);
				Image2 tmp = new Image2("/gfx/mediaplazza.png",1,1,true);
				tmp.draw(g, ((SCREEN_W-tmp.dx)>>1), ((SCREEN_H-tmp.dy)>>1));
				tmp = null;
				System.gc();
			}
			// While the intro counter is not 0, paint draws nothing else. The logo is drawn only
			// at the first value and the intro screen once, when the counter reaches 0.
			if(iShowIntroscreen!=0) {
				iShowIntroscreen--;
				if(iShowIntroscreen == 0) {
					Image2 tmp;
					/** Creating new image **/
					tmp = new Image2("/gfx/introscreen.png",1,1,true);
					if(tmp.loaded) tmp.draw(g, 0, 0);

					tmp = new Image2("/sfr.png",1,1,true);
					if(tmp.loaded) tmp.draw(g, -1, -1, Graphics.BOTTOM|Graphics.RIGHT);
					tmp = null;
					System.gc();
				}
				bDrawing = false;
				return;
			}
			/**** Which screen do we want to draw ****/
			if (draw) {
				/*** Drawing the Menu ***/
				if (runMenu) {
					if (I2Menu!=null) {
						// The end screen draws its own background.
						if(iMenu!=40) I2Menu.draw(g, 0, 0);
						if ((iMenu<5)) {
							int y=50, step=24, i;
							I2MenuLogo.draw(g, 0, 6, Image2.CENTER);
							mu.setFont(1);
							for (i=0;i<5;i++) {
								// Skips the options row when options are off; the same skip is
								// done when moving the cursor.
								if (i==2 && !mu.bUseOptions) i++;
								int iAdd = 0;
								if (i == iMenu) iAdd = 6;
								if (i==0) mu.print(g, 0, y, 3+iAdd, Image2.CENTER); // "Start game"
								if (i==1) mu.print(g, 0, y, 4+iAdd, Image2.CENTER); // "Hiscore"
								if (i==2) {
									/*** Music on?***/ // We choose the texts for our options
									if (mu.useMusic) mu.print(g, 0, y, iAdd+7, Image2.CENTER); //"Music: On"
									else mu.print(g, 0, y, iAdd+8, Image2.CENTER); //"Music: Off"
								}
								if (i==3) mu.print(g, 0, y, iAdd+5, Image2.CENTER); // "Help"
								if (i==4) mu.print(g, 0, y, iAdd+6, Image2.CENTER); // "Quit"
								y+=step;
							}
						}
					}
					/*** Choose your pilot ***/
					if (iMenu == 5) {
						final int yName=120,yFrame=118, yStep=10,yShip=77;
						mu.setFont(0);
						if (!bShipMove) {
							I2Menu2.draw(g, 0, yFrame, Image2.CENTER);
							mu.print(g, 1, -1, 0, Graphics.BOTTOM);
							mu.print(g, 1, -1, 2, Graphics.BOTTOM|Graphics.RIGHT);
							mu.print(g, 0, yName, 21+iShipNr*3, Image2.CENTER);	// pilot name
							mu.print(g, 0, yName+yStep, 22+iShipNr*3, Image2.CENTER);
							mu.print(g, 0, yName+2*yStep, 23+iShipNr*3, Image2.CENTER);
						}
						/** Draw the actual pilot gfx (or move his ship) **/
						I2Ship[iShipNr].drawCentered(g,iShipXFIX>>6,yShip);
						mu.print(g, 0, 10, 305, Image2.CENTER);
					}
					/*** Choose your level ***/
					if (iMenu == 6) {
						int j, d=24, yy=45, off;
						I2MenuLogo.draw(g, 0, 6, Image2.CENTER);
						mu.setFont(0);
						mu.print(g, 1, -1, 0, Graphics.BOTTOM);
						mu.print(g, 1, -1, 2, Graphics.BOTTOM|Graphics.RIGHT);
						for (j=0;j<5;j++) {
							// Odd rows are shifted left by the frame width plus 4, so the rows
							// alternate.
							off = -((j&1)*(I2Choose.dx+4) );
							mu.setFont(1);
							I2Choose.drawFrame(g, -2+off, yy, j, Graphics.RIGHT);
							/*** Is this level open? ***/
							if (j<=iLevelsDone[iShipNr]) {
								int iBlinkPeriod = 20;

								// blink offset for the selected level
								int iF = frames % iBlinkPeriod;
								int iBlink = iF;
								if(iF >= iBlinkPeriod>>1) iBlink = iBlinkPeriod-iF;
								// if is this the selected level then change frame else keep it 0 (basic)
								if(iStartLevel != j) iBlink = 0;
								mu.print(g, 2+iBlink, yy+4, j+30);	//Row0 -> Actual level
							} else {
								// locked level
								I2Choose.drawFrame(g, -2+off, yy, 5, Graphics.RIGHT);
								mu.print(g, 4, yy+4, 35);
							}
							// Increase y
							yy+=d;
						}
						//Test key up
						if (mu.up || mu.key_num[2]) {
							mu.key_num[2] = mu.up = false;
							if(iLevelsDone[iShipNr] !=0) frames = 0;
							iStartLevel--;
							// Wrapping up from level 0 lands on the highest unlocked level, never
							// on a locked one.
							if (iStartLevel<0) iStartLevel=iLevelsDone[iShipNr];
						}
						//Test key down
						if (mu.down || mu.key_num[8]) {
							mu.key_num[8] = mu.down = false;
							if(iLevelsDone[iShipNr] !=0) frames = 0;
							iStartLevel++;
							if (iStartLevel>iLevelsDone[iShipNr]) iStartLevel=0;
						}
					}
					/*** Draw the Highscorelist ***/
					if (iMenu == 20) {
						int y, oD, i, d, y0;
						I2MenuLogo.draw(g, 0, 6, Image2.CENTER);
						mu.setFont(0);
						d=mu.iCharSizeY[0]+5;
						y0=45;
						oD=rs.NOFHISCORES-1;
						for (i=0;i<rs.NOFHISCORES;i++) {
							// Entry 0 is drawn on the lowest row and the last entry on the top
							// row.
							y=y0+oD*d;
							mu.cheatPrint(g, 1, y, rs.getHiscorePseudo(i));
							mu.printValue(g, -1, y, rs.getHiscoreScore(i), 8);
							oD--;
						}
						mu.setFont(1);
						mu.print(g, 1, -1, 53, Graphics.BOTTOM);
					}
					/*** The keyboard ***/
					if (iMenu == 30) {
						I2MenuLogo.draw(g, 0, 6, Image2.CENTER);
						mu.setFont(1);
						if (keyboard!=null) keyboard.paint(g);
					}
					/*** Draw the help screens ***/
					if (iMenu>=21 && iMenu <= 24) {
						int y, idx, i;
						I2MenuLogo.draw(g, 0, 6, Image2.CENTER);
						mu.setFont(0);
						// Pages 21..24 show texts 37, 41, 45 and 49, four lines each, starting two
						// lines above y 88.
						idx = 37+(iMenu-21)*4;
						y=88-(mu.iCharSizeY[0]<<1);
						for (i=0;i<4;i++) {
							mu.print(g, 0, y, idx+i, Image2.CENTER);
							y+=mu.iCharSizeY[0];
						}
					}
					/*** The end screen ***/
					if (iMenu == 40 && !bWonLastLevel) {
						int i, y, size;
						mu.setFont(0);
						size = mu.iCharSizeY[mu.iActualFont];
						// If we scrolled below our text...
						if (iEndTexty < -(size*(iEndTextLast - iEndTextFirst+1)) ) {
							I2EndScreen.deLoad();
							iMenu = 0;
							return;
						}
						I2EndScreen.draw(g, 0, 0);
						y = iEndTexty;
						for (i=iEndTextFirst;i<=iEndTextLast;i++) {
							// Only lines at least partly inside the 176-pixel screen height are
							// printed.
							if (y>-size && y<SCREEN_H) mu.print(g, 0, y, i, Image2.CENTER);
							y += size;
						}
						iEndTexty-=2;
					}
				}
				/*** Are we playing? ***/
				if (playGame && play != null) {
					play.paint(g);
				}
				//Black borders
				g.setClip(0, 0, SCREEN_W+4, SCREEN_H);
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 2, SCREEN_H);
				g.fillRect(SCREEN_W+2, 0, 2, SCREEN_H);
				bDrawing = false;
				frames++;
			}
		}
	}

	/*** Our thread function ***/
	public void run() {
		int lastscore = 0;
		/*** Loading graphics ***/
		this.I2Ship = new Image2[3];
		this.I2Ship[0] = new Image2("/gfx/avion0.png",1,1,false); //Ship1
		this.I2Ship[1] = new Image2("/gfx/avion1.png",1,1,false); //Ship2
		this.I2Ship[2] = new Image2("/gfx/avion2.png",1,1,false); //Ship3
		this.I2Choose = new Image2("/gfx/choose.png",6,1,true); //Choose translation
		this.I2Menu = new Image2("/gfx/menuscreen.png",1,1,true); //Chooseship background
		this.I2Menu2 = new Image2("/gfx/menuscreen_cadre.png",1,1,true); //Chooseship cadre
		this.I2MenuLogo = new Image2("/gfx/logo.png",1,1,true); 	// Logo
		this.I2EndScreen = new Image2("/gfx/the-end.png",1,1,false);	// End screen
		this.I2Flags = new Image2("/gfx/flags.png",2,6,false);			// Flags

		iMenu = 0;
		sleep(400);

		/*** Load important datas to start (no sounds) ***/
		this.mu = new MultiOutPut(SCREEN_W, SCREEN_H, 1);
		sleep(200);
		/*** Language choose ***/
		//Loop
		while(bChooseLang) {
			//Test key up
			if (mu.key_num[2] || mu.up) {
				mu.resetKeys();
				iChoosedLang--;
				if (iChoosedLang<0) iChoosedLang=LANG_COUNT-1;
			}
			//Test key down
			if (mu.key_num[8] || mu.down) {
				mu.resetKeys();
				iChoosedLang++;
				if (iChoosedLang>LANG_COUNT-1) iChoosedLang=0;
			}
			//Start
			if (mu.key_num[5] || mu.menu_left) {
				mu.resetKeys();
				bChooseLang = false;
			}
			bRunning = false;
			repaint();
			bRunning = true;
			sleep(50);
		}
		//Clear
		this.I2Flags = null;

		// paint counts iShowIntroscreen down once per call, so this loop only ends after enough
		// paints have brought it to 0.
		while (iShowIntroscreen!=0) {
			bRunning = false;
			repaint();
			while(bDrawing);
			bRunning = true;
			sleep(50);
		}

		/*** Load language ***/
		String s[] = new String[]{"fr","de","en","es","it","pt"};
		mu.loadTradManually(s[iChoosedLang]);

		/*** Load sounds ***/
		mu.loadMidiWaveFile("/level/0" + ".mid", true, false, 0);	//Menu
		// Only level music 1 is loaded.
		for(int i=1;i<=1;i++) {
			mu.loadMidiWaveFile("/level/"+i+".mid", true, true, i); // level
		}
		/*** Load game datas ***/
		rs = new Record();
		// check music?
		if(rs.loadInt(3) == 1) mu.useMusic = false;
		else mu.useMusic = true;
		// check tutorial?
		if(rs.loadInt(4) ==7734) bTutorial = false;
		else bTutorial = true;
		// check levels done?
		iLevelsDone[0] = (rs.loadInt(0));
		// check levels done?
		iLevelsDone[1] = (rs.loadInt(1));
		// check levels done?
		iLevelsDone[2] = (rs.loadInt(2));

		// Stored values are capped at 4, the last of the five levels in the level list.
		if (iLevelsDone[0] > 4) iLevelsDone[0] = 4;
		if (iLevelsDone[1] > 4) iLevelsDone[1] = 4;
		if (iLevelsDone[2] > 4) iLevelsDone[2] = 4;

		/*** Start drawing ***/
		draw = true;
		// Init scroller
		sc = new Scroller(SCREEN_W, SCREEN_H, 32, this);
		mu.startMusic(0);
		try {
			/*** While our game is running ***/
			while (runGame) {
				/*** SUB-TASK -> Menu is running ***/
				while(runMenu) {
					/*** Navigating through menu ***/
					// If we are in the menu and not enter the
					// pilot or pilot-level choose
					if (iMenu<=4) {
						/** Move up in the menu **/
						if(mu.key_num[2] || mu.up) {
							mu.resetKeys();
							iMenu--;
							// skip the options entry when it is not shown
							if(iMenu==2 && !mu.bUseOptions) iMenu--;
							if (iMenu<0) iMenu=4;
						}
						/** Move down in the menu **/
						if(mu.key_num[8] || mu.down) {
							mu.resetKeys();
							iMenu++;
							// skip the options entry when it is not shown
							if(iMenu==2 && !mu.bUseOptions) iMenu++;
							if (iMenu>4) iMenu=0;
						}
						/** Choose current menu-point **/
						if (mu.menu_left || mu.key_num[5]) {
							// reset
							mu.menu_left = mu.key_num[5] = false;
							/* Jump to the current point */
							/** Start game **/
							if(iMenu==0) {
								bShipMove = false;
								// Ship x is fixed point with 6 fraction bits: 64<<6 = 4096 puts
								// the ship at x 64, the screen centre, and paint shifts it back
								// with >>6.
								iShipXFIX = 64<<6;
								iMenu = 5;
							}
							/** Hiscore **/
							if(iMenu==1) {
								iMenu=20;
							}
							/** Music on/off **/
							if(iMenu==2) {
								mu.useMusic = !mu.useMusic;
								// 0 means on and 1 off, the values read back at startup.
								if (mu.useMusic) rs.iRec[3] = 0;
								else rs.iRec[3] = 1;
								rs.saveInfo();
								// If we swicht off the music stop it
								if (!mu.useMusic) mu.stopMusic();
								else mu.startMusic();
							}
							/** Help **/
							if(iMenu==3) {
								iMenu=21;
							}
							/** Quit game **/
							if(iMenu==4) {
								runMenu  = false;
								runGame = false;
							}
						}
						// Fast debug screen play
						if(mu.bCheatCode) {
							// reset
							runMenu = false;
							// Change to play screen and load everything
							I2Menu.deLoad();I2Menu2.deLoad();I2MenuLogo.deLoad();
							I2EndScreen.deLoad();I2Ship[0].deLoad();I2Ship[1].deLoad();
							I2Ship[2].deLoad();I2Choose.deLoad();
							// Load pilot name
							applyPilotName(sPilotName[iShipNr]);
							play =
								new Play(SCREEN_W, SCREEN_H, mu, this, sc);
							play.loadShip(iShipNr);
							play.load(5);
							play.resetScoreEtc();
							playGame = true;
						}
					}
					/*** Is our menu at pilots-choose and not at Playlevel-choose>? ***/
					if (iMenu == 5) {
						/*** Moving our ship ***/
						if(bShipMove) {
							iShipXFIX+=iShipMove;
							// While leaving the ship speeds up,
							// while entering it is slowed down
							if(bShipEnter) iShipMove-=((2*iShipMoveD)/3);
							else iShipMove+=iShipMoveD;
							/*** Finished moving ship ***/
							// Are we entering our choosen pilot
							if(bShipEnter) {
								// are we entering from the left side?
								if (iShipMoveD<0) {
									// Stop when the next step would pass the centre, and snap to x
									// 64 so the ship never ends off centre.
									if(((iShipXFIX+iShipMove)>>6) < (SCREEN_W/2)) {
										iShipXFIX = (SCREEN_W/2)<<6; // end fix
										bShipMove = false;
									}
									// No from the right side
								} else {
									if(((iShipXFIX+iShipMove)>>6) > (SCREEN_W/2)) {
										iShipXFIX = (SCREEN_W/2)<<6; // end fix
										bShipMove = false;
									}
								}
								// the ship is leaving the screen
							} else {
								// Exiting to the left
								if (iShipMoveD<0) {
									// Only once the ship's right edge is past x 0 does the next
									// pilot come in, index wrapping from 2 to 0.
									if(((iShipXFIX >> 6)+I2Ship[iShipNr].dx)<0) {
										bShipEnter = true;
										iShipNr++;
										if (iShipNr==3) iShipNr=0;
										if(!I2Ship[iShipNr].loaded)
											I2Ship[iShipNr].load();
										// The next ship starts half its width past the right edge,
										// in fixed point.
										iShipXFIX = (
											(SCREEN_W + (I2Ship[iShipNr].dx >> 1))<<6);
									}
									// or exiting to the right
								} else {
									if(((iShipXFIX >> 6)-I2Ship[iShipNr].dx)>SCREEN_W) {
										bShipEnter = true;
										iShipNr--;
										if (iShipNr==-1) iShipNr=2;
										if(!I2Ship[iShipNr].loaded)
											I2Ship[iShipNr].load();
										// -dx<<5 is minus half the width in fixed point: dx 40
										// gives -1280, which is x -20, just off the left edge.
										iShipXFIX = ( -I2Ship[iShipNr].dx << 5 );
									}
								}
							}
						}
						/*** New Ship move. To the left if we press ***/
						if ((mu.left || mu.key_num[4]) && !bShipMove) {
							// Speed starts at +300 and drops by 110 per tick, so the ship first
							// moves right (300, 190, 80 units) and turns left on the fourth tick.
							iShipMove = 300;
							iShipMoveD = -110;
							bShipMove = true;
							bShipEnter = false;
						}
						/*** Right ***/
						if ((mu.right || mu.key_num[6]) && !bShipMove) {
							iShipMove = -300;
							iShipMoveD = 110;
							bShipMove = true;
							bShipEnter = false;
						}
						/*** Back to the main menu ***/
						if (mu.menu_right && !bShipMove) {
							mu.menu_right = false;
							sPilot = mu.sTrad[21+iShipNr*3];
							iMenu = 0;
						}
						/*** Next screen -> Choose level ***/
						if ((mu.menu_left || mu.key_num[5]) && !bShipMove) {
							mu.menu_left = false;
							mu.key_num[5] = false;
							sPilot = mu.sTrad[21+iShipNr*3];
							iStartLevel = 0;
							iMenu = 6;
						}
					}
					/*** Is our menu at level-choose? ***/
					if (iMenu == 6) {
						/*** Back to pilot choose ***/
						if (mu.menu_right) {
							mu.menu_right = false;
							iMenu = 5;
						}
						/** Move our cursor to upper level **/
						if (mu.up || mu.key_num[2]) {
							mu.key_num[2] = mu.up = false;
							// Restarts the movement from offset 0 when the cursor moves, but only
							// if more than one level is open.
							if(iLevelsDone[iShipNr] !=0) frames = 0;
							iStartLevel--;
							if (iStartLevel< 0) iStartLevel=iLevelsDone[iShipNr];
						}
						/** Move our cursor to lower level **/
						if (mu.down || mu.key_num[8]) {
							if(iLevelsDone[iShipNr] !=0) frames = 0;
							mu.key_num[8] = mu.down = false;
							iStartLevel++;
							if (iStartLevel>iLevelsDone[iShipNr]) iStartLevel=0;
						}
						/*** Start our level now ***/
						if (mu.menu_left || mu.key_num[5]) {
							mu.menu_left = false;
							mu.key_num[5] = false;
							// reset
							runMenu  = false;
							I2Menu.deLoad();I2Menu2.deLoad();I2MenuLogo.deLoad();
							I2EndScreen.deLoad();I2Ship[0].deLoad();I2Ship[1].deLoad();
							I2Ship[2].deLoad();I2Choose.deLoad();
							// Load pilot name
							applyPilotName(sPilotName[iShipNr]);
							play =
								new Play(SCREEN_W, SCREEN_H, mu, this, sc);
							play.loadShip(iShipNr);
							play.load(iStartLevel);
							play.resetScoreEtc();
							play.bTutorial = bTutorial;
							playGame = true;
						}
					}
					/*** Next screen function on the highscore and help screens ***/
					if (iMenu>=20 && iMenu < 30) {
						/*** Back now ***/
						if (mu.menu_left || mu.key_num[5]) {
							mu.key_num[5] = false;
							mu.menu_left = false;
							// Hiscores return to item 1. Help pages 21..24 step forward and after
							// the last return to item 3.
							if(iMenu==20) iMenu = 1;
							else {
								iMenu++;
								if(iMenu==25) iMenu = 3;
							}
						}
					}
					/*** Hiscore name entry ***/
					if (iMenu == 30 && keyboard != null) {
						// Blocks this loop until the name is entered; the score is then stored
						// under mu.sName.
						while (keyboard.run()) {
							repaint();
							sleep(50);
						}
						rs.addHiscore(lastscore, mu.sName);
						rs.saveInfo();
						// Clear keyboard
						keyboard = null;
						System.gc();
						mu.resetKeys();
						if(bWonLastLevel) iMenu = 40;
						else iMenu = 20;
					}
					// The end text starts just below the bottom edge. Clearing the flag makes
					// paint draw the end screen and stops this reset from running again.
					if (iMenu == 40&&bWonLastLevel) {
						iEndTexty = SCREEN_H;
						bWonLastLevel = false;
					}
					/*** Repaint menus ***/
					repaint();
					sleep(50);
				}
				/*** TASK PLAYING ***/
				while (playGame) {
					if (play != null) {
						/*** Is the game finished ***/
						if (!play.run()) {
							bWonLastLevel = play.bWonLastLevel;
							if(bTutorial) {
								if(!play.bTutorial) {
									rs.saveInt(4,7734);
									rs.saveInfo();
									bTutorial = false;
								}
							}
							lastscore = play.iScore;
							// Set playing to false
							playGame=false;
							// Garbagecollector!!!
							play = null;
							System.gc();
							sleep(100);
							bRunning = false;
							// do we have a new highscore?
							if (rs.entersHiscore(lastscore)) {
								keyboard =
									new Keyboard(SCREEN_W, SCREEN_H, 10, 50, 118, 120, 20, 135  , mu, "", 3);
								iMenu = 30;
							} else {
								if(bWonLastLevel) iMenu = 40;
								else iMenu = 0;
							}
							// reset
							runMenu = true;
							mu.startMusic(0);
						}
						// menu_right during play ends the whole game loop.
						if (mu.menu_right) {
							playGame  = false;
							runGame = false;
						}
					}
					/*** Repaint menu ***/
					repaint();
					sleep(75);
				}
				/*** Repaint menu ***/
				repaint();
				sleep(50);
			}
		} catch (Exception e) {
			// Any exception ends all loops, and the midlet quits below.
			System.out.println("Exception caught:"+e);
		}
		bRunning = false;
		midlet.quit();
	}

	// Set pilot name into the translation slots marked "ABCDEF"
	private void applyPilotName(String name) {
		int i;
		// to save time
		if (this.tradSlotA == -1) {
			// search the placeholder slots, at most two are used
			for(i=0;i<mu.MAXNOFTRADS;i++) {
				if(mu.sTrad[i].compareTo("ABCDEF") == 0) {
					if (this.tradSlotA==-1) {
						this.tradSlotA = i;
					} else {
						this.tradSlotB = i;
						// Setting i to the limit ends the loop after the second match.
						i = mu.MAXNOFTRADS;
					}
				}
			}
		}
		if(this.tradSlotA>=0)this.mu.sTrad[this.tradSlotA] = name;
		if(this.tradSlotB>=0)this.mu.sTrad[this.tradSlotB] = name;
	}

	/*** Sleep function ***/
	public void sleep(int mil) {
		// An interrupt ends the sleep early and is ignored.
		try {
			Thread.sleep(mil);
		}catch (InterruptedException e) {
			// Do nout, finish sleeping
		}
	}
}
