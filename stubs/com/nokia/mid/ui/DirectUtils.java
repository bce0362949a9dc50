// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands out a
// DirectGraphics view of a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    private DirectUtils() {
    }

    /**
     * Ignores graphics; Nokia's draws onto it.
     */
    public static DirectGraphics getDirectGraphics(Graphics graphics) {
        return new DirectGraphics() {
        };
    }
}
