/*
 * Tests the world tour, which runs through the tutorial, 122, the lesson prompt, 123, and the
 * stage select, 125. toTutorial reaches the tutorial with a new role in a given slot, and fire
 * pages through text with FIRE presses. The tests follow the whole tutorial and check that a
 * reloaded slot skips it. They also check that a role, its money and its purchases are saved, that
 * both skip routes work, and that a chapter plays three tracks in turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class WorldTourTest {

    static void toTutorial(int slot) throws Exception {
        MenuTest.toMainMenu(slot);
        MenuTest.choose(1);
        assertTrue(Phone.until(122, 40));
    }

    static void fire(int times) {
        for (int i = 0; i < times; i++) {
            Phone.press(Phone.FIRE);
        }
    }

    @Test
    public void theTutorialTeachesTheKeysThenPlaysAndOpensTheStageSelect() throws Exception {
        toTutorial(0);
        assertEquals(0, GameScreen.tutorialStep);
        // A new tutorial starts at step 0, with the first entry of strings shown.
        assertEquals("欢迎来到街舞世界！", Phone.game.strings[0]);
        // Eight FIREs reach the lesson prompt. Yes returns to 122 for the lessons.
        fire(8);
        assertEquals("asks whether to take the lessons", 123, GameScreen.screenId);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(122, GameScreen.screenId);
        fire(3);
        // Three more FIREs start the sliding cards, with tutorialPaused set. Waiting 300 frames
        // and pressing RIGHT moves on to step 26.
        assertTrue("the cards slide", Phone.game.tutorialPaused);
        Phone.frames(300);
        Phone.press(Phone.RIGHT);
        assertEquals(26, GameScreen.tutorialStep);
        Phone.frames(5);
        fire(4);
        assertEquals(0, Phone.game.tutorialPhase);
        // Lessons 0 to 3 each wait for their key in this order. The 100 idle frames show that
        // tutorialPhase does not advance without the key.
        int[] keys = {'1', '3', '9', '7'};
        for (int i = 0; i < keys.length; i++) {
            Phone.frames(100);
            assertEquals("lesson " + i + " waits for its key", i, Phone.game.tutorialPhase);
            Phone.press(keys[i]);
        }
        Phone.frames(50);
        // After the last lesson, tutorialPhase is -1 and the step is 38. Five FIREs then start the
        // lesson stage.
        assertEquals(-1, Phone.game.tutorialPhase);
        assertEquals(38, GameScreen.tutorialStep);
        fire(5);
        assertEquals("the lesson stage", 7, GameScreen.screenId);
        GameScreen.notesLeft = 0;
        assertTrue(Phone.until(18, 120));
        Phone.frames(12);
        Phone.press(Phone.LEFT_SOFT);
        // The lesson stage's result returns to the tutorial at step 50. Two FIREs reach the stage
        // select and set introFinished.
        assertEquals(122, GameScreen.screenId);
        assertEquals(50, GameScreen.tutorialStep);
        fire(2);
        assertTrue(Phone.until(125, 5));
        assertTrue(Phone.game.introFinished);

        // Slot 0 is reloaded with no at the taken-slot prompt. Because its record holds
        // introFinished, entry 1 goes straight to the stage select.
        SaveSlotTest.toSlotList();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        MenuTest.choose(1);
        assertTrue("the saved tour goes on at the stage select", Phone.until(125, 40));
    }

    @Test
    public void theRoleItsMoneyAndItsPurchasesSurviveEnteringTheTour() throws Exception {
        SaveSlotTest.toSlotList();
        Phone.press(Phone.FIRE);
        // If another test already used the slot, yes starts it afresh.
        if (GameScreen.screenId == 128) {
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.frames(10);
        // Two RIGHTs on role creation pick role type 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, Phone.game.choiceType);
        Phone.game.money = 10000;
        MenuTest.choose(4);
        Phone.frames(30);
        // In the shop, entry 4, two DOWNs reach item 2. Buying it sets settings[2] to 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        ShopTest.buy();
        assertEquals(1, Phone.game.settings[2]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameScreen.screenId);
        MenuTest.choose(1);
        assertTrue(Phone.until(122, 40));
        // Eight FIREs reach the lesson prompt. One right soft key goes to the stage select and
        // another to the main menu, before the role change saves the record.
        fire(8);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameScreen.screenId);
        SaveSlotTest.saveThroughTheRoleChange();
        java.io.DataInputStream in = SaveSlotTest.record("creatRole1");
        in.readBoolean();
        in.readBoolean();
        in.readBoolean();
        // After the role int, 2 bytes are skipped and then comes the bought outfit. 12 bytes later
        // is the money, 10000 less itemPrices[2].
        assertEquals(2, in.readInt());
        in.skipBytes(2);
        assertEquals("the bought outfit", 1, in.readByte());
        in.skipBytes(12);
        assertEquals(10000 - Phone.game.itemPrices[2], in.readInt());
    }

    @Test
    public void noOnTheLessonPromptAndTheRightSoftKeyLeadToTheStageSelect() throws Exception {
        toTutorial(1);
        fire(8);
        // The right soft key on the lesson prompt goes to the stage select. In the other slot, the
        // left soft key during the sliding cards also skips there.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(125, GameScreen.screenId);
        toTutorial(2);
        fire(8);
        Phone.press(Phone.LEFT_SOFT);
        fire(3);
        assertTrue(Phone.game.tutorialPaused);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("the left soft key skips the slides", 125, GameScreen.screenId);
    }

    @Test
    public void eachStageOfTheSelectStartsInItsModeAndAChapterPlaysItsThreeTracks() throws Exception {
        MenuTest.toMainMenu();
        MenuTest.choose(1);
        for (int i = 0; i < 100 && GameScreen.screenId != 125; i++) {
            // FIRE pages the tutorial, the right soft key declines the lessons, and key 0 on other
            // screens only runs frames until the stage select appears.
            Phone.press(GameScreen.screenId == 122 ? Phone.FIRE : GameScreen.screenId == 123 ? Phone.RIGHT_SOFT : 0);
        }
        assertEquals(125, GameScreen.screenId);
        // UP from stage 0 wraps to 3, so there are four stages. Two DOWNs from there land on stage
        // 1.
        Phone.press(Phone.UP);
        assertEquals(3, Phone.game.menuSelection);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.game.menuSelection);
        // Stage 1 starts with autoPlay set and choiceIndex 1.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(GameScreen.autoPlay);
        assertEquals(1, Phone.game.choiceIndex);
        assertTrue(Phone.until(7, 30));
        Phone.frames(1);
        assertEquals(Player.STARTED, GameScreen.player.getState());
        // The chapter plays tracks 0, 3 and 4 in turn. Each stop plus two frames moves to the
        // next, and after the third no notes are left.
        int[] tracks = {0, 3, 4};
        for (int part = 0; part < 3; part++) {
            assertEquals(tracks[part], GameScreen.currentTrack);
            GameScreen.player.stop();
            Phone.frames(2);
        }
        assertEquals("the chapter's music is over, so are its notes", 0, GameScreen.notesLeft);
        assertTrue(Phone.until(18, 120));
    }
}
