/*
 * Follows start-up: the sound prompt, 8, then on the left soft key soundOn and loading, 6, with
 * assetLoadStep growing. Screens 126 and 127 follow, then 120, which waits for a key. FIRE leads
 * through 121 to the slot list, whose selection wraps over three slots. The right soft key at the
 * prompt loads with the music off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsWithTheSoundPromptThenLoadsPlaysTheIntroAndShowsTheSlots() throws Exception {
        Phone.start();
        assertEquals(8, GameScreen.screenId);
        Phone.frames(15);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(GameScreen.soundOn);
        assertEquals(6, GameScreen.screenId);
        int step = GameScreen.assetLoadStep;
        Phone.frames(3);
        assertTrue("the loading bar grows", GameScreen.assetLoadStep > step);
        assertTrue(Phone.until(126, 40));
        assertTrue(Phone.until(127, 200));
        assertTrue(Phone.until(120, 200));
        Phone.frames(20);
        assertEquals("waits for a key", 120, GameScreen.screenId);
        Phone.press(Phone.FIRE);
        assertEquals(121, GameScreen.screenId);
        assertTrue(Phone.until(110, 40));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Slots run from 0 to 2, so DOWN from 2 wraps to 0 and UP from 0 wraps to 2.
        assertEquals(2, Phone.game.slotSelection);
        Phone.press(Phone.DOWN);
        assertEquals("wraps to the first slot", 0, Phone.game.slotSelection);
        Phone.press(Phone.UP);
        assertEquals(2, Phone.game.slotSelection);
    }

    @Test
    public void rightSoftKeyOnTheSoundPromptLoadsWithTheMusicOff() throws Exception {
        Phone.start();
        Phone.frames(15);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameScreen.soundOn);
        assertEquals(6, GameScreen.screenId);
    }
}
