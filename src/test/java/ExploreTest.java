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
            System.out.println("step " + step + " -> screen " + GameScreen.screenId + " cur=" + GameScreen.currentLevel + " rep=" + GameScreen.mediaRepeat + " sound=" + GameScreen.soundOn + " exit=" + Phone.game.exitStep + " mo=" + GameScreen.menuOffset + " ac=" + Phone.game.actionCode + " ls=" + Phone.game.loadStep + " cnt=" + GameScreen.actionCounter + " hp=" + java.util.Arrays.toString(GameScreen.enemyHp) + " tut=" + GameScreen.tutorialStep + " ph=" + Phone.game.tutorialPhase + " tp=" + Phone.game.tutorialPaused + " hand=" + Phone.game.panelX + "," + Phone.game.hpGaugeWidth + " fx=" + Phone.game.effectActive + " dm=" + Phone.game.drawMode + " hlB=" + Phone.game.hitLaneB + " p3=" + Phone.game.paused3 + " bc=" + Phone.game.bufferC[0] + " ls=" + GameScreen.levelScore + " lc=" + GameScreen.lastCombo + " combo=" + GameScreen.drawOffset + " hits=" + GameScreen.hitCountA + "/" + GameScreen.hitCountB + "/" + GameScreen.drawCount + " score=" + Phone.game.coinsSpent + " notes=" + java.util.Arrays.deepToString(Phone.game.gridCells));
        }
    }
}
