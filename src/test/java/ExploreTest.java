import org.junit.Test;

public class ExploreTest {
    @Test
    public void walk() throws Exception {
        SaveSlotTest.toSlotList();
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        Phone.press(Phone.LEFT_SOFT);
        System.out.println("menu screen " + GameScreen.screenId);
        String[] plan = System.getProperty("plan", "").split(",");
        for (String step : plan) {
            if (step.isEmpty()) continue;
            if (step.startsWith("f")) Phone.frames(Integer.parseInt(step.substring(1)));
            else Phone.press(Integer.parseInt(step));
            System.out.println("step " + step + " -> screen " + GameScreen.screenId + " cur=" + GameScreen.currentLevel + " rep=" + GameScreen.mediaRepeat + " sound=" + GameScreen.soundOn + " exit=" + Phone.game.exitStep + " mo=" + GameScreen.menuOffset + " ac=" + Phone.game.actionCode + " fc=" + Phone.game.fadeCounter + " bA=" + Phone.game.bonusA + " rc=" + Phone.game.rowCursor);
        }
    }
}
