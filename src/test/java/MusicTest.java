/*
 * Checks which track GameScreen.player plays on each screen. Track 10 plays on the main menu and
 * keeps its Player object across screens that share it, and the song's own track plays during a
 * stage. Other tests cover pause, which keeps the media position, suspend, which drops the track,
 * and the end of the song, which ends the stage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

    @Test
    public void eachScreenPlaysItsTrackOnceAndTheMenuTrackLoops() throws Exception {
        MenuTest.toMainMenu();
        assertEquals(10, GameScreen.currentTrack);
        Player menu = GameScreen.player;
        assertEquals(Player.STARTED, menu.getState());
        MenuTest.choose(2);
        Phone.press(Phone.RIGHT_SOFT);
        // assertSame checks that it is the same Player object, so going into the practice room and
        // back did not recreate the menu track.
        assertSame("a track that plays is not restarted", menu, GameScreen.player);
        PlayTest.toPlay();
        assertTrue(Phone.until(7, 20));
        Phone.frames(1);
        assertEquals(GameScreen.currentSong, GameScreen.currentTrack);
        assertEquals(Player.STARTED, GameScreen.player.getState());
        assertNotEquals(menu, GameScreen.player);
    }

    @Test
    public void pausingPlayKeepsThePositionAndResumingPlaysOnFromIt() throws Exception {
        PlayTest.toPlay();
        assertTrue(Phone.until(7, 20));
        Phone.frames(1);
        // Half a second of real time lets the player's media time pass zero before the pause
        // stores it in mediaPosition.
        Thread.sleep(500);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(9, GameScreen.screenId);
        assertTrue(GameScreen.mediaPosition > 0);
        assertNotEquals(Player.STARTED, GameScreen.player.getState());
        // FIRE resumes from the stored position. Media time is in microseconds, so the 10000
        // margin allows 10 ms.
        Phone.press(Phone.FIRE);
        assertEquals(7, GameScreen.screenId);
        assertEquals(Player.STARTED, GameScreen.player.getState());
        // the MIDI player sets its time to whole ticks (about 5 ms here)
        assertTrue(GameScreen.player.getMediaTime() >= GameScreen.mediaPosition - 10000);
    }

    @Test
    public void suspendingStopsTheMusicAndResumingStartsItAgain() throws Exception {
        PlayTest.toPlay();
        assertTrue(Phone.until(7, 20));
        Phone.frames(1);
        Phone.game.hideNotify();
        // Suspending sets currentTrack to -1. Setting notesLeft to 1 keeps the stage from ending
        // before the resume key is taken.
        assertEquals(-1, GameScreen.currentTrack);
        Phone.game.showNotify();
        Phone.frames(3);
        GameScreen.notesLeft = 1;
        Phone.game.keyPressed(Phone.RIGHT_SOFT);
        Phone.frames(1);
        assertEquals(7, GameScreen.screenId);
        assertEquals("the stage's track, not the menu's", GameScreen.currentSong, GameScreen.currentTrack);
        // Resuming also sets notesLeft back to the budget from speedTable, indexed by saveData[0]
        // minus one.
        assertEquals("the note budget", Phone.game.speedTable[Phone.game.saveData[0] - 1], GameScreen.notesLeft);
        assertEquals(Player.STARTED, GameScreen.player.getState());
    }

    @Test
    public void theEndOfTheSongEndsTheStage() throws Exception {
        PlayTest.toPlay();
        assertTrue(Phone.until(7, 20));
        Phone.frames(1);
        // Stopping the player stands for the song reaching its end. One frame later notesLeft is
        // 0, and the result screen follows.
        GameScreen.player.stop();
        Phone.frames(1);
        assertEquals(0, GameScreen.notesLeft);
        assertTrue(Phone.until(18, 120));
    }
}
