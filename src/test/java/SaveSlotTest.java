/*
 * Tests the three save slots, each stored in a RecordStore named creatRole followed by the slot
 * number. toSlotList goes from the sound prompt through the intro to the slot list, 110. record
 * reads a store's first record as a DataInputStream, which the tests read in the game's layout:
 * three booleans, the role as an int, further bytes, and later the money. The tests cover role
 * creation in an empty slot, the prompt for a taken slot, and a new role written over a deleted
 * slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveSlotTest {

    static void toSlotList() throws Exception {
        toSlotList(Phone.LEFT_SOFT);
    }

    // the sound prompt's left soft key turns the music on, its right soft key leaves it off
    static void toSlotList(int soundKey) throws Exception {
        Phone.start();
        Phone.frames(15);
        Phone.press(soundKey);
        // The intro reaches 120 within 400 frames. FIRE leaves it, and the slot list follows
        // within 40 frames.
        assertTrue(Phone.until(120, 400));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.until(110, 40));
    }

    static DataInputStream record(String name) throws Exception {
        // Passing false means the store must already exist; RMS throws
        // RecordStoreNotFoundException for a missing one. Only record 1 is read.
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    // the role change in the practice room saves the role as it is
    static void saveThroughTheRoleChange() {
        // Main-menu entry 2 leads to the role change, whose confirm saves the role and returns to
        // the main menu.
        MenuTest.choose(2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(10);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameScreen.screenId);
    }

    @Test
    public void aNewRoleOverADeletedSlotStartsFromNothing() throws Exception {
        // The third slot gets a role that has finished the intro and holds best values, and the
        // role change saves it.
        MenuTest.toMainMenu(2);
        Phone.game.introFinished = true;
        Phone.game.bestScore = 900;
        Phone.game.bestCombo = 12;
        saveThroughTheRoleChange();
        toSlotList();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Opening the taken slot loads its record, so bestScore is 900 while the prompt shows. Yes
        // then starts the slot afresh.
        assertEquals(900, Phone.game.bestScore);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(10);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameScreen.screenId);
        MenuTest.choose(2);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(115, GameScreen.screenId);
        // The fresh role has no bests, and introFinished was reset, so the world tour begins with
        // the tutorial again.
        assertEquals(0, Phone.game.bestScore);
        assertEquals(0, Phone.game.bestCombo);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        MenuTest.choose(1);
        assertTrue("the new role starts with the tutorial", Phone.until(122, 40));
    }

    @Test
    public void anEmptySlotOpensRoleCreationWhichWritesThatSlotsRecord() throws Exception {
        toSlotList();
        // The second slot, creatRole2, is empty, so FIRE opens role creation, 111.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(111, GameScreen.screenId);
        Phone.frames(10);
        // RIGHT switches to role type 1 with its own name.
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.game.choiceType);
        assertEquals("小美", Phone.game.roleName);
        Phone.press(Phone.DOWN);
        boolean hair = Phone.game.altHair;
        // DOWN moves to the hair row. RIGHT is refused and altHair kept while settings[5] is 0,
        // and it toggles altHair once that flag is 1.
        Phone.press(Phone.RIGHT);
        assertEquals("refused until bought", 0, Phone.game.messageIndex);
        assertEquals(hair, Phone.game.altHair);
        Phone.frames(60);
        assertEquals(-1, Phone.game.messageIndex);
        Phone.game.settings[5] = 1;
        Phone.press(Phone.RIGHT);
        assertEquals(!hair, Phone.game.altHair);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameScreen.screenId);
        // In the saved record the second boolean is the hair and the int after the third boolean
        // is the role type.
        DataInputStream in = record("creatRole2");
        in.readBoolean();
        assertEquals(!hair, in.readBoolean());
        in.readBoolean();
        assertEquals(1, in.readInt());
    }

    @Test
    public void aTakenSlotAsksFirstNoLoadsItsRecordAndYesStartsItAfresh() throws Exception {
        toSlotList();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameScreen.screenId);
        Phone.game.money = 4321;
        // Money is changed first, so the later reload shows what was saved. DOWN and FIRE open the
        // practice room, and its left soft key opens role change 113.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(112, GameScreen.screenId);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(113, GameScreen.screenId);
        Phone.frames(10);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, GameScreen.screenId);
        DataInputStream in = record("creatRole1");
        in.readBoolean();
        in.readBoolean();
        in.readBoolean();
        assertEquals("the role change is saved in the slot", 1, in.readInt());

        // On the second visit the taken slot shows prompt 128. The right soft key, no, loads the
        // record with the money and role saved above.
        toSlotList();
        Phone.press(Phone.FIRE);
        assertEquals(128, GameScreen.screenId);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameScreen.screenId);
        assertEquals(4321, Phone.game.money);
        assertEquals(1, Phone.game.choiceType);

        // On the third visit yes opens role creation with no money and deletes creatRole1.
        // listRecordStores returns null when no stores exist, so null also counts as deleted.
        toSlotList();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(111, GameScreen.screenId);
        assertEquals(0, Phone.game.money);
        String[] stores = RecordStore.listRecordStores();
        assertFalse(stores != null && java.util.Arrays.asList(stores).contains("creatRole1"));
    }
}
