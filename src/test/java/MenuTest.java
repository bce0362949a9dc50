/*
 * Checks the main menu and the helpers that other tests use to reach it. toMainMenu goes from the
 * sound prompt through the slot list, takes a slot, starts it afresh if it is already taken, and
 * confirms the role screen to reach the main menu, 5. choose moves the pointer, read from
 * GameScreen.currentLevel, to an entry and fires it. The tests cover wrapping, each entry's screen
 * and the way back, the sound setting, help paging, suspend and resume, and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    static void toMainMenu() throws Exception {
        toMainMenu(0);
    }

    // through the slot list, with a new role in the given slot
    static void toMainMenu(int slot) throws Exception {
        toMainMenu(slot, Phone.LEFT_SOFT);
    }

    /**
     * soundKey answers the sound prompt: the left soft key turns the music on, the right soft key
     * leaves it off.
     */
    static void toMainMenu(int slot, int soundKey) throws Exception {
        SaveSlotTest.toSlotList(soundKey);
        for (int i = 0; i < slot; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        // Screen 128 asks about a slot that already holds a record. Yes starts it afresh, which
        // leads to the same role creation as an empty slot.
        if (GameScreen.screenId == 128) {
            Phone.press(Phone.LEFT_SOFT);  // a slot another test has taken starts afresh
        }
        Phone.frames(10);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameScreen.screenId);
    }

    // moves the main-menu pointer to an entry (1..9) and chooses it
    static void choose(int entry) {
        // This loop never ends for an entry outside 1..9, because DOWN wraps from 9 back to 1.
        while (GameScreen.currentLevel != entry) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void theMainMenuWrapsAndOpensEachEntrysScreen() throws Exception {
        toMainMenu();
        while (GameScreen.currentLevel != 1) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.UP);
        // UP from entry 1 wraps to 9, and DOWN from 9 wraps back to 1.
        assertEquals(9, GameScreen.currentLevel);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameScreen.currentLevel);
        eachEntryOpensAndLeadsBack();
        choose(1);
        // Entry 1 passes through screen 17 and reaches loading, 2, within 5 frames.
        assertTrue("the world tour goes through 17 to loading", Phone.until(2, 5));
    }

    // entries 2..9 open their screens and the right soft key leads back to the main menu
    static void eachEntryOpensAndLeadsBack() {
        // screens[entry] is the screen that each entry from 2 to 9 opens. Indexes 0 and 1 are
        // never read by the loop below.
        int[] screens = {0, 17, 112, 118, 12, 129, 11, 11, 11, 130};
        for (int entry = 2; entry <= 9; entry++) {
            choose(entry);
            assertEquals("entry " + entry, screens[entry], GameScreen.screenId);
            // Entries 6 to 8 share screen 11 and differ only in optionsPage, which is the entry
            // minus one, for example 5 for entry 6.
            if (entry >= 6 && entry <= 8) {
                assertEquals(entry - 1, GameScreen.optionsPage);
            }
            Phone.frames(30);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals("back from entry " + entry, 5, GameScreen.screenId);
        }
    }

    @Test
    public void theSoundSettingTurnsTheMusicOffAndOn() throws Exception {
        toMainMenu();
        // The music was turned on at the prompt, so the menu player has started. In entry 6 the
        // first RIGHT stops it and clears soundOn, and the second RIGHT restarts it.
        assertEquals(javax.microedition.media.Player.STARTED, GameScreen.player.getState());
        choose(6);
        Phone.press(Phone.RIGHT);
        assertFalse(GameScreen.soundOn);
        assertNotEquals(javax.microedition.media.Player.STARTED, GameScreen.player.getState());
        Phone.press(Phone.RIGHT);
        assertTrue(GameScreen.soundOn);
        assertEquals(javax.microedition.media.Player.STARTED, GameScreen.player.getState());
    }

    @Test
    public void helpPagesForwardAndBack() throws Exception {
        toMainMenu();
        choose(8);
        Phone.frames(2);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameScreen.scrollPage);
        Phone.press(Phone.UP);
        assertEquals(0, GameScreen.scrollPage);
    }

    @Test
    public void suspendingKeepsTheScreenAndTheResumeKeyBringsItBack() throws Exception {
        toMainMenu();
        // While suspended the game shows screen 199. After showNotify the right soft key returns
        // to the main menu with the music started again.
        Phone.game.hideNotify();
        assertEquals(199, GameScreen.screenId);
        Phone.game.showNotify();
        Phone.frames(3);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameScreen.screenId);
        assertEquals(javax.microedition.media.Player.STARTED, GameScreen.player.getState());
    }

    @Test
    public void yesOnTheExitConfirmationEndsTheMidlet() throws Exception {
        toMainMenu();
        choose(5);
        // Entry 5 asks to confirm the exit. Yes ends the MIDlet, so the emulator no longer holds a
        // context for it.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(null, MIDletBridge.getMIDletContext(cMIDlet.instance));
    }
}
