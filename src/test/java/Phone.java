import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator with no window and drives the game the way the phone
// does: key codes through keyPressed/keyReleased, frames through paint.
final class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static GameScreen game;
    static Image screen;
    private static Graphics graphics;

    private static boolean started;

    // the first call starts the MIDlet; a later one makes a new game screen as the MIDlet does
    static GameScreen start() throws InterruptedException {
        return start("240", "320");
    }

    static GameScreen start(String width, String height) throws InterruptedException {
        if (started) {
            GameScreen.assetLoadStep = 0;  // a new start loads again, as the statics of a new VM would
            GameScreen.globalCounter = 0;
            game = new GameScreen();
            return game;
        }
        started = true;
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", width, height, "cMIDlet"});
        // Polls every 10 ms until the MIDlet exists and has set its screen.
        while (cMIDlet.instance == null || Display.getDisplay(cMIDlet.instance).getCurrent() == null) {
            Thread.sleep(10);
        }
        GameScreen.paused = true;
        Thread.sleep(500);
        game = (GameScreen) Display.getDisplay(cMIDlet.instance).getCurrent();
        // Off-screen image of the canvas size. paint draws into it and tests read its pixels back.
        screen = Image.createImage(Integer.parseInt(width), Integer.parseInt(height));
        graphics = screen.getGraphics();
        return game;
    }

    // one pass of the game loop per frame: the key lock counts down, then the screen is painted
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Counts down as the game loop would, never below zero.
            if (GameScreen.keyLockFrames > 0) {
                GameScreen.keyLockFrames--;
            }
            game.paint(graphics);
        }
    }

    /**
     * One frame with the key down and one after release, so both the held state and the release
     * are handled.
     */
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        frames(1);
        game.keyReleased(keyCode);
        frames(1);
    }

    // runs frames until the screen changes to the one wanted, at most limit frames
    static boolean until(int screenId, int limit) {
        // Runs no frame if the screen is already there, and returns false after limit frames.
        for (int i = 0; i < limit && GameScreen.screenId != screenId; i++) {
            frames(1);
        }
        return GameScreen.screenId == screenId;
    }
}
