/*
 * Builds the game canvas on the first startApp, makes it current and starts its loop; destroyApp
 * stops the loop by clearing the canvas's thread field.
 */
package pribedex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It shows one BattleCanvas, which runs the whole game.
 */
public class PribedexMidlet extends MIDlet {
    /**
     * The display that BattleCanvas hands to its option menu; set before the canvas is made.
     */
    public static Display appDisplay;
    /**
     * Package-private, so tests can read the current screen through it.
     */
    Display display;
    private BattleCanvas canvas;

    /**
     * startApp runs again after pauseApp, so the canvas and its loop are made only once.
     */
    protected void startApp() {
        if (this.canvas == null) {
            this.display = Display.getDisplay(this);
            appDisplay = this.display;
            this.canvas = new BattleCanvas(this);
            this.display.setCurrent(this.canvas);
            this.canvas.startThread();
        }
    }

    protected void pauseApp() {
    }

    /**
     * Ends the canvas's loop.
     */
    protected void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.thread = null;
        }
    }
}
