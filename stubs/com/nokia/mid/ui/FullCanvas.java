// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that
// asks the host for the whole screen, with no soft-key labels of the phone's own.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
