/*
 * Starts the emulator on a 320 by 240 canvas and checks that the left soft key leaves the game on
 * screen 8, where a message is drawn in place of the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LandscapeTest {

    @Test
    public void aCanvas320PixelsWideShowsTheMessageInsteadOfTheGame() throws Exception {
        Phone.start("320", "240");
        assertEquals(320, Phone.game.getWidth());
        Phone.frames(15);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("the game does not run", 8, GameScreen.screenId);
        // A 20-row band across the middle of the screen is read. More than 20 pure white pixels,
        // ignoring alpha, counts as drawn text.
        int[] row = new int[320 * 20];
        Phone.screen.getRGB(row, 0, 320, 0, Phone.game.getHeight() / 2, 320, 20);
        int white = 0;
        for (int pixel : row) {
            if ((pixel & 0xffffff) == 0xffffff) {
                white++;
            }
        }
        assertTrue("the message is drawn", white > 20);
    }
}
