/*
 * Tests the play screen: loading, note judging, area energy, failure, the end of a stage, the
 * pause menu, and the result's payout and saved record. toPlay reaches loading, 2, through classic
 * replay with the first scene, single songs and the first song. Most tests place a single note
 * with noteMovingTo instead of waiting for a random one, so the next frame brings that note to a
 * known position in its lane's judging band.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    /**
     * LANE_KEY gives the direction key for each lane, 0 to 3.
     */
    static final int[] LANE_KEY = {Phone.LEFT, Phone.UP, Phone.DOWN, Phone.RIGHT};
    /**
     * WINDOW holds the lowest and highest note position for each lane. The first test only presses
     * when a note is at least 8 inside both ends.
     */
    static final int[][] WINDOW = {{55, 93}, {114, 152}, {183, 220}, {51, 88}};

    // from the main menu through classic replay: first scene, one song, the first song
    static void toPlay() throws Exception {
        MenuTest.toMainMenu();
        MenuTest.choose(3);
        Phone.frames(15);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(15);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(15);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, GameScreen.screenId);
    }

    // a flying note of a lane that the next frame moves to a position; no other note flies
    static void noteMovingTo(int lane, int position) {
        // step is how far the next frame moves the note: noteSpeeds[bonusCount + 1], less 2 for
        // lanes 0 and 3 or less 1 for lanes 1 and 2. For example, a speed of 6 gives lane 0 a step
        // of 4, so a target of 62 starts at 58.
        int step = Phone.game.noteSpeeds[GameScreen.bonusCount + 1] - (lane == 0 || lane == 3 ? 2 : 1);
        // Notes of lanes 0 and 1 start step below the target and the others step above. The note
        // holds state 1 (flying), position, lane and 0, and the other slots become zero arrays, so
        // no other note flies.
        Phone.game.notes[0] = new int[]{1, lane == 0 || lane == 1 ? position - step : position + step, lane, 0};
        for (int i = 1; i < Phone.game.notes.length; i++) {
            Phone.game.notes[i] = new int[4];
        }
    }

    @Test
    public void loadingThenAHitRaisesTheAreasEnergyAndAMissLowersIt() throws Exception {
        toPlay();
        // Loading advances loadStep by one each frame.
        int step = Phone.game.loadStep;
        Phone.frames(1);
        assertEquals("the loading bar grows step by step", step + 1, Phone.game.loadStep);
        assertTrue(Phone.until(7, 20));
        // Key '1' selects pad 1, whose energy is padEnergy[0].
        Phone.press('1');
        assertEquals(1, Phone.game.selectedPadKey);
        // Seeding the shared Random fixes which notes come, so the 400-frame search repeats the
        // same way.
        GameScreen.random.setSeed(7);
        boolean hit = false;
        for (int frame = 0; frame < 400 && !hit; frame++) {
            for (int[] note : Phone.game.notes) {
                // A note counts only while it is well inside its window, so it is still there on
                // the frame the press is judged.
                if (note[0] == 1 && note[1] >= WINDOW[note[2]][0] + 8 && note[1] <= WINDOW[note[2]][1] - 8) {
                    int energy = GameScreen.padEnergy[0];
                    Phone.press(LANE_KEY[note[2]]);
                    assertEquals("a hit shows its effect", 2, note[0]);
                    assertEquals(1, GameScreen.currentCombo);
                    assertEquals(1, GameScreen.perfectCount + GameScreen.goodCount);
                    // A hit sets the note to state 2, starts a combo of 1, counts as perfect or
                    // good, and adds 5 energy to the selected area.
                    assertEquals(energy + 5, GameScreen.padEnergy[0]);
                    hit = true;
                    break;
                }
            }
            Phone.frames(1);
        }
        assertTrue("a note came into its window", hit);
        int energy = GameScreen.padEnergy[0];
        // Left alone, the next note leaves its window. One miss resets the combo and takes 250
        // energy.
        for (int frame = 0; frame < 400 && GameScreen.missCount == 0; frame++) {
            Phone.frames(1);
        }
        assertEquals(1, GameScreen.missCount);
        assertEquals(0, GameScreen.currentCombo);
        assertEquals(energy - 250, GameScreen.padEnergy[0]);
    }

    @Test
    public void eachLaneJudgesTheFirstBandPerfectAndTheLastGood() throws Exception {
        toPlay();
        assertTrue(Phone.until(7, 20));
        // In each lane the first position of band is judged perfect and the second good, so each
        // press raises exactly one counter.
        int[][] band = {{62, 89}, {120, 148}, {188, 214}, {56, 83}};
        for (int lane = 0; lane < 4; lane++) {
            int perfect = GameScreen.perfectCount;
            int good = GameScreen.goodCount;
            noteMovingTo(lane, band[lane][0]);
            Phone.press(LANE_KEY[lane]);
            assertEquals("lane " + lane, perfect + 1, GameScreen.perfectCount);
            noteMovingTo(lane, band[lane][1]);
            Phone.press(LANE_KEY[lane]);
            assertEquals("lane " + lane, good + 1, GameScreen.goodCount);
        }
    }

    @Test
    public void energyStopsAtItsCeilingAndAnAreaAtZeroFailsTheStageWhoseKeysLeadBack() throws Exception {
        toPlay();
        assertTrue(Phone.until(7, 20));
        // Key '3' selects the area at padEnergy[1]. A hit there from 998 would make 1003 but stops
        // at 1000.
        Phone.press('3');
        GameScreen.padEnergy[1] = 998;
        noteMovingTo(0, 62);
        Phone.press(Phone.LEFT);
        assertEquals(1000, GameScreen.padEnergy[1]);
        GameScreen.padEnergy[1] = 100;
        // Position 96 is past the end of lane 0's window, so the next frame misses. 100 - 250
        // stops at 0 rather than -150, and on the frame after that the stage fails to screen 18.
        noteMovingTo(0, 96);
        Phone.frames(1);
        assertEquals(0, GameScreen.padEnergy[1]);
        Phone.frames(1);
        assertEquals(18, GameScreen.screenId);
        Phone.frames(12);
        Phone.press(Phone.FIRE);
        assertEquals("after a failure the keys lead back to the main menu", 5, GameScreen.screenId);
    }

    @Test
    public void theStageEndsInTheResultWhenItsNotesRunOut() throws Exception {
        toPlay();
        assertTrue(Phone.until(7, 20));
        GameScreen.notesLeft = 0;
        assertTrue(Phone.until(18, 120));
        for (int energy : GameScreen.padEnergy) {
            assertTrue(energy > 0);
        }
    }

    @Test
    public void thePauseMenuResumesPlayAndOpensItsEntries() throws Exception {
        toPlay();
        assertTrue(Phone.until(7, 20));
        Phone.frames(20);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(9, GameScreen.screenId);
        // The pause menu has five labels. screens[entry] is where each one leads: resume to 7,
        // then 131, 11, 11 and 130. Each entry is reached with DOWN presses and left with the same
        // number of UP presses.
        assertEquals(5, Phone.game.menuLabels.length);
        Phone.press(Phone.FIRE);
        assertEquals("resume", 7, GameScreen.screenId);
        int[] screens = {7, 131, 11, 11, 130};
        for (int entry = 1; entry < 5; entry++) {
            Phone.press(Phone.LEFT_SOFT);
            assertEquals(9, GameScreen.screenId);
            for (int i = 0; i < entry; i++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            assertEquals("entry " + entry, screens[entry], GameScreen.screenId);
            Phone.frames(5);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals("back from entry " + entry, 9, GameScreen.screenId);
            for (int i = 0; i < entry; i++) {
                Phone.press(Phone.UP);
            }
            Phone.press(Phone.FIRE);
            assertEquals(7, GameScreen.screenId);
        }
    }

    @Test
    public void leavingAStageForTheMainMenuLeavesEveryEntryWorking() throws Exception {
        toPlay();
        assertTrue(Phone.until(7, 20));
        Phone.frames(20);
        Phone.press(Phone.LEFT_SOFT);
        // Pause entry 1 opens 131, whose left soft key leaves the stage for the main menu. Every
        // menu entry must still open and lead back afterwards.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(131, GameScreen.screenId);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameScreen.screenId);
        MenuTest.eachEntryOpensAndLeadsBack();
    }

    @Test
    public void theResultPaysTheMoneyKeepsTheBestsSavesAndGoesBackToTheSongs() throws Exception {
        toPlay();
        assertTrue(Phone.until(7, 20));
        noteMovingTo(0, 62);
        Phone.press(Phone.LEFT);
        // One perfect hit in lane 0 is enough for a positive roundScore.
        int score = Phone.game.roundScore;
        assertTrue(score > 0);
        int money = Phone.game.money;
        GameScreen.notesLeft = 0;
        assertTrue(Phone.until(18, 120));
        Phone.frames(12);
        // With one note hit and none missed, clearRate is 100, and the best score and combo take
        // this round's values.
        assertEquals("all notes hit", 100, Phone.game.clearRate);
        assertEquals(score, Phone.game.bestScore);
        assertEquals(1, Phone.game.bestCombo);
        Phone.press(Phone.LEFT_SOFT);
        // Confirming pays 2000 plus a tenth of the score in integer division. For example, a score
        // of 355 adds 2035.
        assertEquals(money + 2000 + score / 10, Phone.game.money);
        assertEquals(117, GameScreen.screenId);
        // The current slot's store is creatRole followed by menuPage + 1. The money int follows
        // three booleans, an int and 15 skipped bytes.
        java.io.DataInputStream in = SaveSlotTest.record("creatRole" + (Phone.game.menuPage + 1));
        in.readBoolean();
        in.readBoolean();
        in.readBoolean();
        in.readInt();
        in.skipBytes(15);
        assertEquals(Phone.game.money, in.readInt());
    }
}
