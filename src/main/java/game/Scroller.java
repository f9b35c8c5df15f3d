/*
 * Renders a tile map through a back-buffer image used as a ring buffer: map tile (x, y) is drawn
 * into buffer cell (x mod iTileWi, y mod iTileHe), so scrolling only redraws newly exposed rows.
 * loadMap fills map and the layer triples from a resource, and loadTileSet picks the sheet that
 * drawTile cuts tiles from. setScrollerPos redraws the whole buffer for a pixel position, up
 * scrolls it row by row, and paint blits it with the sub-tile offset. A tile set must be loaded
 * before setScrollerPos or up, since drawTile reads its image and width.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scroller 
{

    // first byte is the low byte (taken unsigned), second byte the high byte
    short b2toS(byte bByteLow, byte bByteHigh) {
        int iByteLow;
        if(bByteLow < 0)
            iByteLow = 256 + bByteLow;
        else iByteLow = bByteLow;

        return (short)(iByteLow + (bByteHigh << 8));
    }

    public short[][] map;
        

    
    public short[] sLayer1 = new short[600];
                                           

	public int iNofLayer1;


	Image IBack = null;
	int PIXELWIDTH, PIXELHEIGHT;

    Graphics gBack = null;

    Image[] ITiles = new Image[6];
    
    int iTileWi, iTileHe;

    int iTileSize;

	public Scroller(int iPixWidth, int iPixHeight, int iTileSizeParam, GameScreen gs) {


        gs.drawLoading(30);
        PIXELWIDTH = iPixWidth;
        PIXELHEIGHT = iPixHeight;
        iTileSize = iTileSizeParam;
        
		// Width is the screen rounded up to whole tiles, and height gets one spare row for a
		// partly scrolled row; 176x208 with 16-pixel tiles gives 11 x 14 tiles, 176 x 224 pixels.
		iScrollWi = ((iPixWidth-1)/iTileSize + 1);
		iScrollWi *= iTileSize;
		
		iScrollHe = ((iPixHeight-1)/iTileSize +2);
		iScrollHe *= iTileSize;

        iTileWi = iScrollWi/iTileSize;
        iTileHe = iScrollHe/iTileSize;
        
        gs.drawLoading(35);
        try {
		    IBack = Image.createImage(iScrollWi,iScrollHe);
        }
        catch( Exception e ) {
            System.out.println("Scroller Constructor Exception: " + e);
        }

        gs.drawLoading(40);

		gBack = IBack.getGraphics();

        gs.drawLoading(45);

        //MAP
		map = new short[8][225];
        
        gs.drawLoading(50);
        //make the tileImages available to the Garbage Collector and overwrite empty values
        for (int i = 0; i < 6; i++)
        {
            ITiles[i] = null;
        }

        
        gs.drawLoading(55);
	}


    /**
     * Clips to the target cell and shifts the whole sheet so only tile iTileNumber shows there,
     * with tiles numbered row by row. With 16-pixel tiles and 8 per sheet row, tile 10 is row 1,
     * column 2, so cell (3, 4) draws the sheet at (48-32, 64-16) = (16, 48).
     */
    private void drawTile(int iTileXPos, int iTileYPos, int iTileNumber) {
        iTileXPos  *= iTileSize;
        iTileYPos  *= iTileSize;
        gBack.setClip(iTileXPos,iTileYPos,iTileSize, iTileSize);

        //iTilesTileWi and iTilesTileHe must be loaded for every new tile set
        iTileYPos -= (iTileNumber / iTilesTileWi) * iTileSize;
        iTileXPos -= (iTileNumber % iTilesTileWi ) * iTileSize; 

        gBack.drawImage(ITiles[currentTileSet], iTileXPos, iTileYPos , 0);  
    }
               

	/**
	 * Pixel offset inside the top-left tile, from 0 to iTileSize-1.
	 */
	int iMapDXPos;
	int iMapDYPos;

	int iMapXTilePos;
	int iMapYTilePos;
        
    // 今読み込まれているマップの番号、初期値は無効値-1
    public int iMapLoaded = -1;

	int iScrollWi, iScrollHe, iMapTileWi, iMapTileHe;

    /**
     * -1 means no tile set is loaded; otherwise it is the ITiles index drawTile draws from.
     */
    private int currentTileSet = -1;
    int iTilesTileWi = 1, iTilesTileHe = 1;

    private static final int BUFFER_SIZE = 8;
    /**
     * Map rows are read whole into this buffer, so a row's width must fit BUFFER_SIZE.
     */
    byte[] b = new byte[BUFFER_SIZE];

    InputStream is;

	/**
	 * Reads width and height as little-endian shorts, then one unsigned byte per tile row by row
	 * into map[column][row], then a big-endian layer count with three bytes per layer.
	 */
	void loadMap(int iMapNr) {
        // 既に同じマップを読み込んでたらそれを維持
        if (iMapLoaded == iMapNr) {
            return;
        }

		iMapLoaded = iMapNr;

		is = getClass().getResourceAsStream("/level/" + iMapNr + ".m1b");
		if (is == null)
			System.out.println("Could not find map /level/" + iMapNr + ".m1b    !!!!!!");

		try {
			int i,j;
			
			is.read(b, 0, 4);
			iMapTileWi = b2toS(b[0],b[1]);
			iMapTileHe = b2toS(b[2],b[3]);

			for(j=0;j<iMapTileHe;j++) {
                is.read(b, 0, iMapTileWi); //x tile numbers will take up iMapTileWi bytes
				for(i=0;i<iMapTileWi;i++) {
                    map[i][j] = b2toS(b[i],(byte)0x00);
				}
			}

            // レイヤの読み込み

            // レイヤ数、上位バイトが先
            is.read(b, 0, 2);
            // Bytes are swapped, so 0x00 0x03 gives 3.
            i = b2toS(b[1],b[0]);

            //i ==レイヤ数
            iNofLayer1 = 0;

            //レイヤの読み込み
            for(j=0;j<i;j++) {
                is.read(b, 0, 3); //あるレイヤにつき三つ値

                sLayer1[iNofLayer1++] = b2toS(b[0],(byte)0x00);
                sLayer1[iNofLayer1++] = b2toS(b[1],(byte)0x00);
                sLayer1[iNofLayer1++] = (short)(b2toS(b[2],(byte)0x00) - 9);
            }

		}
		catch( IOException e ) {
			System.out.println("LoadMap Exception: " + e);
		}
		finally {
			try { is.close(); } catch( Exception e ) {}
		}
                
                // Turns the entry count into a layer count, so 12 entries give 4 layers; after an
                // IOException it counts only the triples stored before it.
                iNofLayer1 /= 3; //3で割る
	}

    // タイルセットごとに、メモリに残し続けるかどうか
    private static final boolean[] PERSISTENT_TILESETS = { false, false, false, false, false, false, false };

    // タイルシットを読み込むメソッド、読み込み済みの場合は何もしない
    void loadTileSet(int iTileSet) {
        // 既に同じタイルシットを読み込んでたらそれを維持
        if(currentTileSet == iTileSet) {
            return;
        }

        // この前に読み込まれたタイルセット、初期値は無効状態なので-1
        if (currentTileSet != -1) {
            // もし今読み込まれているタイルセットが永続化していないなら、メモリから解放する
            if (PERSISTENT_TILESETS[currentTileSet] == false) {
                ITiles[currentTileSet] = null;
            }
        }

        // 今読み込まれているタイルセットに保持
        currentTileSet = iTileSet;

        // もし今読まれるタイルセットが既にタイルセットが読まれてないなら読む、読まれているなら何もしない
        if (ITiles[currentTileSet] != null) {
            return;
        }

        try {
			// ITiles has an array of images
            ITiles[currentTileSet] = Image.createImage("/gfx/Tiles" + currentTileSet + ".png");
		}
		catch( Exception e ) {
			System.out.println("LoadTiles Exception: " + e);
		}

        // drawTile needs iTilesTileWi to locate tile numbers; a 128-pixel-wide sheet with 16-pixel
        // tiles gives 8 per row.
        iTilesTileWi = ITiles[currentTileSet].getWidth()/iTileSize;
        iTilesTileHe = ITiles[currentTileSet].getHeight()/iTileSize;
	}




	void paint(Graphics g, int x, int y) {
        g.setClip(x,y,PIXELWIDTH,PIXELHEIGHT);

        // Puts the ring cell of the top-left map tile at x minus the sub-tile offset: column 13
        // with 11 columns is cell 2, so 16-pixel tiles and offset 5 give x - 37.
        int iDrawX = x + (- (iMapXTilePos % iTileWi) * iTileSize - iMapDXPos);
        int iDrawY = y + (- (iMapYTilePos % iTileHe) * iTileSize - iMapDYPos);




        g.drawImage(IBack,iDrawX,iDrawY
            , 0);

        // second copy directly below, covering the vertical wrap-around of the back buffer
        iDrawY += iScrollHe;
        g.drawImage(IBack,iDrawX,iDrawY
            , 0);
    }

    /**
     * Splits the position into a tile and an offset, so 100 is tile 6 plus 4, then redraws every
     * buffer cell; map must have iTileWi columns and iTileHe rows from that tile.
     */
    void setScrollerPos(int iXPixPos, int iYPixPos) {
        iMapDXPos = iXPixPos % iTileSize;
        iMapDYPos = iYPixPos % iTileSize;
        iMapXTilePos = iXPixPos/iTileSize;
        iMapYTilePos = iYPixPos/iTileSize;
        
        // 実際に書くときのループ
        
        int iEndX = iMapXTilePos % iTileWi, iEndY = iMapYTilePos % iTileHe;

        for(int j = 0; j < iTileHe; j ++) {
            for(int i = 0; i < iTileWi; i ++) {
                drawTile(iEndX, iEndY, map[i + iMapXTilePos][j + iMapYTilePos]);
                iEndX++;
                iEndX %= iTileWi;
            }
            iEndY ++;
            iEndY %= iTileHe;
        }

    }


    /**
     * When the offset drops below zero it borrows a tile height and draws the map row above into
     * ring row (top-1) mod iTileHe, which held the bottom-most buffered row. Offset 3 with up(5)
     * gives -2, then 14 with one row drawn; at map row 0 the offset stops at 0.
     */
    void up(int iPixIncrease) {
        iMapDYPos -= iPixIncrease;
        while(iMapDYPos < 0) {
            iMapDYPos += iTileSize;
            if(iMapYTilePos > 0) {
                // draw the newly exposed row above into the back buffer
                int iEndX = iMapXTilePos % iTileWi, iEndY = (iMapYTilePos-1) % iTileHe;
                for(int i = 0; i < iTileWi; i++) {
                    drawTile(iEndX, iEndY
                                , (map[i + iMapXTilePos][iMapYTilePos-1]));
                    iEndX ++;
                    iEndX %= iTileWi;
                }
                iMapYTilePos --;
            }
            else {
                iMapDYPos = 0;
            }          
        }
    }



}
