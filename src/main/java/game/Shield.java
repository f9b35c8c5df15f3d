/*
 * Keeps a shield count between 1 and MAX_SHIELDS and a circular trail of recent positions. next
 * stores each position one slot before the last, so the one from k calls ago is at (iPosPointer +
 * k) mod ARRAYLENGTH.
 */
package game;

public class Shield {
    private static final int MAX_SHIELDS = 7;
    public static final int SHIELDDISTANCE = 4;
    public static final int ARRAYLENGTH = MAX_SHIELDS * SHIELDDISTANCE; //each shield needs a distance of 4
    public int iShields;
    public int[] iXPixPos = new int[ARRAYLENGTH];
    public int[] iYPixPos = new int[ARRAYLENGTH];

    public int iPosPointer;

    public Shield() {
        iPosPointer = 0;
        reset();
    }

    public void addShield() {
        iShields++;
        if(iShields>MAX_SHIELDS) iShields--;
    }

    public void next(int iNewXPixPos, int iNewYPixPos) {
        // Moves backward and wraps, so from slot 0 the newest entry goes to slot 27.
        iPosPointer--;
        if(iPosPointer<0) iPosPointer += ARRAYLENGTH;
        iXPixPos[iPosPointer] = iNewXPixPos;
        iYPixPos[iPosPointer] = iNewYPixPos;
    }
    
    
    
    public void removeShield() {
        iShields--;
        if(iShields<1) iShields = 1;
    }

    public void reset() {
        iShields=1;
        iPosPointer=0;
        for(int i=0;i<ARRAYLENGTH;i++) {
            iXPixPos[i] = 0;
            iYPixPos[i] = 0;
        }
    }

    /**
     * Fills the whole trail, so every older position equals the new one.
     */
    public void setAllPos(int iNewXPixPos, int iNewYPixPos) {
        for(int i=0;i<ARRAYLENGTH;i++) {
            iXPixPos[i] = iNewXPixPos;
            iYPixPos[i] = iNewYPixPos;
        }
    }
}
