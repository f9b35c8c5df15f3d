package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A picture cut into frames of one size, numbered row by row like the Scroller's tiles.

public class Image2 {
	// The game area is 128 x 176 pixels and starts after the 2-pixel black border on the left.
	static final int GAME_X = 2;
	static final int GAME_W = 128;
	static final int GAME_H = 176;
	static final int CENTER = 2;

	String sPath;
	int iFramesX, iFramesY;
	Image IImage;
	/** One frame's width and height */
	public int dx, dy;
	/** True while the picture is in memory */
	public boolean loaded;

	public Image2(String sPath, int iFramesX, int iFramesY, boolean bLoadNow) {
		this.sPath = sPath;
		this.iFramesX = iFramesX;
		this.iFramesY = iFramesY;
		loaded = false;
		if (bLoadNow) load();
	}

	/*** Loads the picture, a missing one stays not loaded ***/
	public void load() {
		try {
			IImage = Image.createImage(sPath);
			dx = IImage.getWidth() / iFramesX;
			dy = IImage.getHeight() / iFramesY;
			loaded = true;
		} catch (Exception e) {
			System.out.println("Image2 Exception: " + e + " " + sPath);
		}
	}

	/*** Frees the picture, it is loaded again when next drawn ***/
	public void deLoad() {
		IImage = null;
		loaded = false;
	}

	/*** x of the left edge for an anchor: none, CENTER across the game width or Graphics.RIGHT ***/
	static int anchorX(int x, int iWidth, int iAnchor) {
		if ((iAnchor & Graphics.RIGHT) != 0) x += GAME_W - iWidth;
		else if ((iAnchor & CENTER) != 0) x += (GAME_W - iWidth) >> 1;
		return x + GAME_X;
	}

	/*** y of the top edge, counted from the bottom with Graphics.BOTTOM ***/
	static int anchorY(int y, int iHeight, int iAnchor) {
		if ((iAnchor & Graphics.BOTTOM) != 0) y += GAME_H - iHeight;
		return y;
	}

	public void draw(Graphics g, int x, int y) {
		drawFrame(g, x, y, 0, 0);
	}

	public void draw(Graphics g, int x, int y, int iAnchor) {
		drawFrame(g, x, y, 0, iAnchor);
	}

	/*** The frame centred on x, y ***/
	public void drawCentered(Graphics g, int x, int y) {
		if (!loaded) load();
		drawFrame(g, x - (dx >> 1), y - (dy >> 1), 0, 0);
	}

	public void drawFrame(Graphics g, int x, int y, int iFrame, int iAnchor) {
		if (!loaded) load();
		if (!loaded) return;
		x = anchorX(x, dx, iAnchor);
		y = anchorY(y, dy, iAnchor);
		g.setClip(x, y, dx, dy);
		g.drawImage(IImage, x - (iFrame % iFramesX) * dx, y - (iFrame / iFramesX) * dy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GAME_W + 2 * GAME_X, GAME_H);
	}
}
