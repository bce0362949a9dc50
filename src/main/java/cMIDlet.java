import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone starts: it creates the game screen, shows it and runs its thread.
public final class cMIDlet extends MIDlet {

    /**
     * Set by startApp so other code can reach the running MIDlet.
     */
    public static cMIDlet instance;
    private GameScreen screen;

    protected void startApp() {
        // startApp runs again after every resume, so the screen and its thread are made only on
        // the first call.
        if (screen == null) {
            instance = this;
            screen = new GameScreen();
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
