/*
 * Starts the game. startApp puts a GameCanvas on the display and starts its loop thread only the
 * first time, so resuming after a pause does not start a second loop. quit() is static so that the
 * loop thread can end the application through the saved instance.
 */
package police_s60;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PoMIDlet extends MIDlet {

    static GameCanvas canvas;
    static PoMIDlet instance;

    public PoMIDlet() {
        instance = this;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public static void quit() {
        // Depends on instance, which the constructor sets, and must not be called again after
        // instance is cleared.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void startApp() {
        try {
            if (canvas == null) {
                canvas = new GameCanvas();
                Display.getDisplay(this).setCurrent(canvas);
                (new Thread(canvas)).start();
            }
        } catch (Exception e) {
            destroyApp(false);
            notifyDestroyed();
        }
    }
}
