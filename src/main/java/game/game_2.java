package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet
{

    // if true, then GameScreen must be restarted on quit
    public boolean bRestartGame = false;
    
    private Displayable previousDisplayable;
    
    private GameScreen gameScreen;


    /**
     * The application's locale, eg. <code>en<code> or <code>nl<code>.
     *
     * <p>This field is initialized when the MIDlet is constructed, by
     * reading the <code>gamelet-Language<code> application property.
     *
     * <p>The <code>en<code> locale is used if this property is missing.
     */
    public static String sLang = null;


    /**
     * Constructs the application by initializing static fields.
     */
    public game_2() {
        // Load locale property
        String languageProperty = getAppProperty("gamelet-Language");
        // Default locale when the application property is missing.
        if (languageProperty == null){
            languageProperty = "en";
        }        
        
        sLang = languageProperty;
    }
    


    public void destroyApp(boolean unconditional) {
        
    }

    public void pauseApp() {}
    
    public void quit() {
        if(bRestartGame) {
            // References to the old screen are dropped and collection requested before the new
            // screen is built, so both need not be held at once. System.gc is only a request.
            gameScreen = null;
            previousDisplayable = null;
            for(int i=0;i<100;i++)
                System.gc();
            previousDisplayable = Display.getDisplay(this).getCurrent();
            gameScreen = new GameScreen(this);
            //Display the GameScreen
            Display.getDisplay(this).setCurrent(gameScreen);
            
        } else {        
            // The platform does not call destroyApp after notifyDestroyed, so it is called here
            // first.
            destroyApp(false);
            
            this.notifyDestroyed();
        }
    }

    public void startApp() {
        // startApp also runs on resume after pauseApp; the GameScreen is built only on the first run.
        this.previousDisplayable = Display.getDisplay(this).getCurrent();

        if (this.gameScreen == null) this.gameScreen = new GameScreen(this);
        
        //Display the GameScreen
        Display.getDisplay(this).setCurrent(gameScreen);
    }
}
