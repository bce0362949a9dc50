import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {

    static void toShop(int money) throws Exception {
        MenuTest.toMainMenu();
        Phone.game.money = money;
        MenuTest.choose(4);
        assertEquals(12, GameScreen.screenId);
        Phone.frames(30);
    }

    // confirm on the row, then yes on the question, then lets the dialog type out
    static void buy() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(60);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(60);
    }

    @Test
    public void theListScrollsThroughAllItems() throws Exception {
        toShop(0);
        for (int i = 0; i < 20; i++) {
            Phone.press(Phone.DOWN);
        }
        // Four rows show at once. With 15 items, 0 to 14, the cursor stops at 3 and the scroll at
        // 11.
        assertEquals(3, Phone.game.rowCursor);
        assertEquals("the last of the fifteen items is shown", 11, Phone.game.rowScroll);
        for (int i = 0; i < 20; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals(0, Phone.game.rowCursor + Phone.game.rowScroll);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameScreen.screenId);
    }

    @Test
    public void buyingTakesThePriceMarksTheItemOwnedAndSavesTheSlot() throws Exception {
        toShop(10000);
        // 13 DOWN presses from item 0 reach item 13, with cursor 3 and scroll 10.
        for (int i = 0; i < 13; i++) {
            Phone.press(Phone.DOWN);
        }
        int item = Phone.game.rowScroll + Phone.game.rowCursor;
        assertEquals(13, item);
        buy();
        assertEquals(1, Phone.game.settings[13]);
        assertEquals(10000 - Phone.game.itemPrices[13], Phone.game.money);
        assertEquals(0, Phone.game.shopState);
        assertEquals("counts for the completion the statistics show", 1, Phone.game.itemsBought);
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(60);
        assertEquals("已购买: nothing more is taken", 10000 - Phone.game.itemPrices[13], Phone.game.money);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, GameScreen.screenId);

        // Loading the slot with no on the question shows the purchase was saved.
        SaveSlotTest.toSlotList();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("bought items stay after loading the slot", 1, Phone.game.settings[13]);
        MenuTest.choose(2);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(113, GameScreen.screenId);
        Phone.frames(10);
        while (Phone.game.choiceType != 0) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.DOWN);
        boolean hair = Phone.game.altHair;
        Phone.press(Phone.RIGHT);
        assertEquals("the bought hairstyle can be chosen", !hair, Phone.game.altHair);
    }

    @Test
    public void tooLittleMoneyBuysNothing() throws Exception {
        toShop(100);
        buy();
        // Item 0 at 100 money stays unowned and nothing is taken.
        assertEquals(0, Phone.game.settings[0]);
        assertEquals(100, Phone.game.money);
    }
}
