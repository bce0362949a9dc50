/*
 * Drives the practice room and the classic replay menus with Phone key presses, then checks the
 * screen ids, indexes and tracks that GameScreen exposes. Each test reaches its screen through
 * shared helpers: MenuTest.toMainMenu goes through the slot list to the main menu, and
 * toSceneSelect then takes main-menu entry 3. The tests cover wrapping and the back keys in the
 * practice room, a scene that is refused until its settings flag is set, single-song play,
 * three-slot playlists played in order, and play with no music player. To end a stage without
 * waiting for it, a test sets notesLeft to zero or stops the player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClassicTest {

    static void toSceneSelect() throws Exception {
        // The default is the sound prompt's left soft key, which turns the music on.
        toSceneSelect(Phone.LEFT_SOFT);
    }

    static void toSceneSelect(int soundKey) throws Exception {
        MenuTest.toMainMenu(0, soundKey);
        // Entry 3 opens the scene select, screen 118. The 15 frames pass before the next press,
        // which also counts down any key lock.
        MenuTest.choose(3);
        assertEquals(118, GameScreen.screenId);
        Phone.frames(15);
    }

    @Test
    public void thePracticeRoomOpensTheRoleChangeAndTheStatistics() throws Exception {
        MenuTest.toMainMenu();
        MenuTest.choose(2);
        assertEquals(112, GameScreen.screenId);
        // The pointer starts on index 0, so pressing UP and landing on 1 means the practice menu
        // wraps over two entries.
        Phone.press(Phone.UP);
        assertEquals("wraps", 1, Phone.game.practiceMenuIndex);
        // The left soft key opens the role change, 115. The right soft key goes back to the
        // practice room, 112, and pressing it again reaches the main menu, 5.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(115, GameScreen.screenId);
        Phone.frames(2);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(112, GameScreen.screenId);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameScreen.screenId);
    }

    @Test
    public void aSceneThatIsNotBoughtIsRefusedUntilItIs() throws Exception {
        toSceneSelect();
        // DOWN moves to the second scene, which a new role has not bought. Confirming it stays on
        // 118 and sets messageIndex to 0 instead.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(118, GameScreen.screenId);
        assertEquals("还未购买此场景！", 0, Phone.game.messageIndex);
        // After 60 frames the message has cleared back to -1.
        Phone.frames(60);
        assertEquals(-1, Phone.game.messageIndex);
        // With settings[11] set to 1, the same confirm opens screen 116 with modeIndex 1. On that
        // screen the first entry leads to the song screen 117 and the second to the playlist
        // screen 119.
        Phone.game.settings[11] = 1;
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(116, GameScreen.screenId);
        assertEquals(1, Phone.game.modeIndex);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(118, GameScreen.screenId);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameScreen.screenId);
    }

    @Test
    public void theShownSongIsTheOneThatPlaysAndTheResultReturnsToTheSongs() throws Exception {
        toSceneSelect();
        // The first scene is open from the start. The second confirm takes the first mode, single
        // songs, on 116.
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(15);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(117, GameScreen.screenId);
        int song = GameScreen.currentSong;
        // RIGHT moves to the next of ten songs, wrapping from 9 to 0, and the 30 frames let the
        // change finish.
        Phone.press(Phone.RIGHT);
        Phone.frames(30);
        assertEquals((song + 1) % 10, GameScreen.currentSong);
        // The play screen 7 comes within 30 frames. One more frame starts its music, so
        // currentTrack equals the song that was shown.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.until(7, 30));
        Phone.frames(1);
        assertEquals((song + 1) % 10, GameScreen.currentTrack);
        // With no notes left the result screen 18 comes within 120 frames. After 12 more frames
        // the left soft key returns to the song screen.
        GameScreen.notesLeft = 0;
        assertTrue(Phone.until(18, 120));
        Phone.frames(12);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(117, GameScreen.screenId);
    }

    @Test
    public void aPlaylistTakesThreeSongsAndPlaysThemOneAfterAnother() throws Exception {
        toSceneSelect();
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(15);
        // DOWN on the mode screen picks the playlist, 119.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(119, GameScreen.screenId);
        int first = GameScreen.currentSong;
        // FIRE adds the shown song. After RIGHT, three more FIREs fill slots 1 and 2, and the last
        // one is refused, so selectedItem stays 2, the third of slots 0..2.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.frames(30);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals("three slots at most", 2, Phone.game.selectedItem);
        // The right soft key clears the last slot back to -1 and moves selectedItem to 1.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("back removes the last", 1, Phone.game.selectedItem);
        assertEquals(-1, Phone.game.songList[2]);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.until(7, 30));
        Phone.frames(1);
        assertEquals(first, GameScreen.currentTrack);
        // The left soft key pauses and FIRE resumes, so the list plays on from screen 7.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.FIRE);
        assertEquals("paused and resumed", 7, GameScreen.screenId);
        // Stopping the player ends the current song. Within 125 frames the game has moved to the
        // list's next entry, first + 1.
        GameScreen.player.stop();
        Phone.frames(125);
        assertEquals("the next song of the list", (first + 1) % 10, GameScreen.currentTrack);
        // Stopping the second and last song ends the list, so the result comes within 300 frames.
        // Confirming it returns to the playlist screen with an empty list.
        GameScreen.player.stop();
        assertTrue("the list is over", Phone.until(18, 300));
        Phone.frames(12);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("a second list", 119, GameScreen.screenId);
        Phone.press(Phone.RIGHT);
        Phone.frames(30);
        int second = GameScreen.currentSong;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.frames(30);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.until(7, 30));
        Phone.frames(1);
        // The second list must start at its own first song, so the first list's entries do not
        // carry over.
        assertEquals("it starts from its first song", second, GameScreen.currentTrack);
    }

    @Test
    public void withTheMusicOffAPlaylistPlaysWithNoPlayerAndATappedKeyIsLetGo() throws Exception {
        // Closing and nulling the shared player, together with the right soft key at the sound
        // prompt, makes the stage run with no Player object.
        if (GameScreen.player != null) {  // as on a phone whose music was never on: no player at all
            GameScreen.player.close();
            GameScreen.player = null;
        }
        toSceneSelect(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(15);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.until(7, 30));
        // pressed and released between two frames, as a quick tap comes from the phone
        Phone.game.keyPressed(Phone.LEFT);
        Phone.game.keyReleased(Phone.LEFT);
        Phone.frames(2);
        assertEquals(-1, Phone.game.pressedLane);
    }
}
