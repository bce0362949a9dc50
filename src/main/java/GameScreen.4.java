import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    public static int globalState;
    public static int globalCounter;
    public int stateTimer;
    public int[] scoreTable;
    public int[] timeTable;
    public int[] levelTable;
    public int[] rankTable;
    public int[] bonusTable;
    public boolean paused3;
    public static Graphics graphics;
    public static int keyBits;
    public static int heldKeys;
    public static int lastKey;
    public static int pendingAction;
    public static int screenId = 6;
    public static boolean finished;
    public Image[] sprites2;
    public Image[] backgrounds;
    public Image[] buttonImages2;
    public Image[] backgroundImages;
    public boolean needsRedraw;
    public Image cool2Image;
    public static Image attackProImage;
    public static boolean fastMode = false;
    public static Image levelImage;
    public static int levelScore;
    public byte[] saveData;
    public static int actionCounter;
    public byte[] bufferC;
    public static ByteArrayInputStream dataStream;
    public Image titleImage;
    public int cursorX;
    public int cursorY;
    public int cursorRadius;
    public int[] cellDelays;
    public int[] cellPeriods;
    public int[][] gridCells;
    public int activeCell;
    public static int drawOffset;
    public static int hitCountA;
    public static int drawCount;
    public static int hitCountB;
    public static int bestStreak;
    public int roleLevel;
    public int speedOffset;
    public int[] animStates;
    public int fadeState;
    public int fadeTimer;
    public int coinFrame;
    public boolean bonusLocked;
    public int menuPage;
    public static int bonusCount;
    public byte[] settings;
    public static int ammoMax;
    public static int armorLevel;
    public static int bonusD;
    public int hitLaneA;
    public int hitLaneB;
    public int blinkTimer;
    public int bestLevel;
    public static int inputMode;
    public static int dialogWidth;
    public static int[] enemyHp;
    public static int energyPool;
    public int drawMode;
    public byte blinkState;
    public int anchorX;
    public int anchorY;
    public int[] comboWeights;

    private void updateGame2() {        //游戏运行
        for (int i3 = 0; i3 < enemyHp.length; i3++) {
            if (enemyHp[i3] == 0) {
                prepareScreen(10);
                loadSpriteImages();
                screenId = 18;
                return;
            }
        }

        if (menuPage == 0 || menuPage == 1 || menuPage == 2) {
            computeSelectedRole();
        }

        if (actionCounter > 0) {
            if (tickWait(cellPeriods[(inputMode == 1 ? saveData[levelScore] : bonusCount + 1)] + roleLevel) && !bonusLocked) {
                spawnObstacle();
            }
        } else if (tickWait(100)) {
            prepareScreen(10);
            titleImage = loadImage("tongji");
            levelImage = loadImage("level");
            screenId = 18;
            return;
        }

        for (int i = 0; i < gridCells.length; i++) {
            if (gridCells[i][0] == 1) {
                switch (gridCells[i][2]) {
                    case 0:
                        gridCells[i][1] += cellDelays[(inputMode == 1 ? saveData[levelScore] : bonusCount + 1)] + speedOffset - 2;
                        if (gridCells[i][1] > 93) {
                            gridCells[i][0] = 0;
                            resetRound2();
                        } else if (gridCells[i][1] >= 55 && gridCells[i][1] <= 93 && laneStatus(gridCells[i][2]) == 1) {
                            if (settings[6] == 0) {
                                if (gridCells[i][1] > 85 && gridCells[i][1] <= 93) {
                                    hitNote(2, 0);
                                }
                                if (gridCells[i][1] > 70 && gridCells[i][1] <= 85) {
                                    hitNote(1, 0);
                                }
                                if (gridCells[i][1] > 55 && gridCells[i][1] <= 70) {
                                    hitNote(0, 0);
                                }
                            } else {
                                if (gridCells[i][1] > 85 && gridCells[i][1] <= 93) {
                                    hitNote(0, 1);
                                }
                                if (gridCells[i][1] > 70 && gridCells[i][1] <= 85) {
                                    hitNote(0, 1);
                                }
                                if (gridCells[i][1] > 55 && gridCells[i][1] <= 70) {
                                    hitNote(0, 1);
                                }
                            }

                            gridCells[i][0] = 2;

                        }
                        break;
                    case 1:
                        gridCells[i][1] += cellDelays[(inputMode == 1 ? saveData[levelScore] : bonusCount + 1)] + speedOffset - 1;
                        if (gridCells[i][1] > 152) {
                            gridCells[i][0] = 0;
                            resetRound2();
                        } else if (gridCells[i][1] >= 114 && gridCells[i][1] <= 152 && laneStatus(gridCells[i][2]) == 1) {
                            if (settings[6] == 0) {
                                if (gridCells[i][1] >= 145 && gridCells[i][1] <= 152) {
                                    hitNote(2, 1);
                                }
                                if (gridCells[i][1] >= 130 && gridCells[i][1] < 145) {
                                    hitNote(1, 1);
                                }
                                if (gridCells[i][1] >= 114 && gridCells[i][1] < 130) {
                                    hitNote(0, 1);
                                }
                            } else {

                                if (gridCells[i][1] >= 145 && gridCells[i][1] <= 152) {
                                    hitNote(0, 1);
                                }
                                if (gridCells[i][1] >= 130 && gridCells[i][1] < 145) {
                                    hitNote(0, 1);
                                }
                                if (gridCells[i][1] >= 114 && gridCells[i][1] < 130) {
                                    hitNote(0, 1);
                                }
                            }

                            gridCells[i][0] = 2;
                        }
                        break;
                    case 2:
                        gridCells[i][1] -= cellDelays[(inputMode == 1 ? saveData[levelScore] : bonusCount + 1)] + speedOffset - 1;
                        if (gridCells[i][1] < 183) {
                            gridCells[i][0] = 0;
                            resetRound2();
                        } else if (gridCells[i][1] >= 183 && gridCells[i][1] <= 220 && laneStatus(gridCells[i][2]) == 1) {
                            if (settings[6] == 0) {
                                if (gridCells[i][1] >= 183 && gridCells[i][1] < 195) {
                                    hitNote(0, 2);
                                }
                                if (gridCells[i][1] >= 195 && gridCells[i][1] < 208) {
                                    hitNote(1, 2);
                                }
                                if (gridCells[i][1] >= 208 && gridCells[i][1] < 220) {
                                    hitNote(2, 2);
                                }
                            } else {
                                if (gridCells[i][1] >= 183 && gridCells[i][1] < 195) {
                                    hitNote(0, 1);
                                }
                                if (gridCells[i][1] >= 195 && gridCells[i][1] < 208) {
                                    hitNote(0, 1);
                                }
                                if (gridCells[i][1] >= 208 && gridCells[i][1] < 220) {
                                    hitNote(0, 1);
                                }
                            }

                            gridCells[i][0] = 2;
                        }
                        break;
                    case 3:
                        gridCells[i][1] -= cellDelays[(inputMode == 1 ? saveData[levelScore] : bonusCount + 1)] + speedOffset - 2;
                        if (gridCells[i][1] < 51) {
                            gridCells[i][0] = 0;
                            resetRound2();
                        } else if (gridCells[i][1] >= 51 && gridCells[i][1] <= 88 && laneStatus(gridCells[i][2]) == 1) {
                            if (settings[6] == 0) {
                                if (gridCells[i][1] >= 51 && gridCells[i][1] < 63) {
                                    hitNote(0, 3);
                                }
                                if (gridCells[i][1] >= 63 && gridCells[i][1] < 78) {
                                    hitNote(1, 3);
                                }
                                if (gridCells[i][1] >= 78 && gridCells[i][1] < 88) {
                                    hitNote(2, 3);
                                }
                            } else {
                                if (gridCells[i][1] >= 51 && gridCells[i][1] < 63) {
                                    hitNote(0, 1);
                                }
                                if (gridCells[i][1] >= 63 && gridCells[i][1] < 78) {
                                    hitNote(0, 1);
                                }
                                if (gridCells[i][1] >= 78 && gridCells[i][1] < 88) {
                                    hitNote(0, 1);
                                }
                            }

                            gridCells[i][0] = 2;
                        }
                        break;
                }
            } else if (gridCells[i][0] == 2) {
                gridCells[i][3]++;
                blinkState = 1;
                if (gridCells[i][3] > 1) {
                    gridCells[i][0] = 0;
                }
            }
        }

        if (isStateZero()) {
            activeCell = 0;
        } else if (isStateOne()) {
            activeCell = 1;
        } else if (isStateThree()) {
            activeCell = 3;
        } else if (isStateTwo()) {
            activeCell = 2;
        } else {
            if ((heldKeys & 15700) == 0) {
                activeCell = -1;
            }
        }
    }

    // 1: the lane's own key is pressed, 2: another key is pressed, 0: nothing
    private int laneStatus(int lane) {
        switch (lane) {
            case 0: {
                if (isStateZero()) {
                    return 1;
                }
                else {
                    if ((keyBits & 28004) != 0) {
                        return 2;
                    }
                }
            }
            break;
            case 1: {
                if (isStateOne()) {
                    return 1;
                }
                if ((keyBits & 31088) != 0) {
                    return 2;
                }
            }
            break;
            case 2: {
                if (isStateTwo()) {
                    return 1;
                }
                if ((keyBits & 27517) != 0) {
                    return 2;
                }
            }
            break;
            case 3: {
                if (isStateThree()) {
                    return 1;
                }
                else {
                    if ((keyBits & 23860) != 0) {
                        return 2;
                    }
                }
            }
            break;
        }
        return 0;
    }

    private static boolean isStateTwo() {
        if ((keyBits & 2304) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isStateOne() {
        if ((keyBits & 1028) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isStateZero() {
        if ((keyBits & 4112) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isStateThree() {
        if ((keyBits & 8256) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private void applyDamage(int damage) {        //血量减少
        switch (drawMode) {
            case 1:
                if (damage - (armorLevel - 1) * 10 < 0) {
                    enemyHp[0] -= 0;
                } else {
                    enemyHp[0] -= damage - (armorLevel - 1) * 10;
                    if (comboWeights[0] > 0) {
                        comboWeights[0]--;
                    }
                }
                break;
            case 3:
                if (damage - (armorLevel - 1) * 10 < 0) {
                    enemyHp[1] -= 0;
                } else {
                    enemyHp[1] -= damage - (armorLevel - 1) * 10;
                    if (comboWeights[1] > 0) {
                        comboWeights[1]--;
                    }
                }
                break;
            case 7:
                if (damage - (armorLevel - 1) * 10 < 0) {
                    enemyHp[2] -= 0;
                } else {
                    enemyHp[2] -= damage - (armorLevel - 1) * 10;
                    if (comboWeights[2] > 0) {
                        comboWeights[2]--;
                    }
                }
                break;
            case 9:
                if (damage - (armorLevel - 1) * 10 < 0) {
                    enemyHp[3] -= 0;
                } else {
                    enemyHp[3] -= damage - (armorLevel - 1) * 10;
                    if (comboWeights[3] > 0) {
                        comboWeights[3]--;
                    }
                }
                break;
        }
        for (int i3 = 0; i3 < comboWeights.length; i3++) {
            if (comboWeights[i3] < 0) {
                comboWeights[i3] = 0;
            }
        }

    }

    private void resetRound2() {
        this.needsRedraw = false;
        this.blinkTimer = 5;
        drawOffset = 0;
        drawCount++;
        if (this.bufferC[levelScore] == 0) {
            if (this.paused3) {
                switch (this.hitLaneA) {
                    case 0:
                        applyDamage(50);
                        break;
                    case 1:
                        applyDamage(100);
                        break;
                    case 3:
                        applyDamage(150);
                        break;
                    case 4:
                        applyDamage(200);
                        break;
                }
            } else {
                switch (this.hitLaneB) {
                    case 0:
                        applyDamage(250);
                        break;
                    case 1:
                        applyDamage(300);
                        break;
                    case 2:
                        applyDamage(350);
                        break;
                }
            }
            for (int i = 0; i < enemyHp.length; i++) {
                if (enemyHp[i] < 0) {
                    enemyHp[i] = 0;
                }
            }

            for (int i = 0; i < 4; i++) {
                if (comboWeights[i] <= 0) {
                    comboWeights[i] = 0;
                }
            }
        } else {
            if (this.paused3) {
                switch (this.hitLaneA) {
                    case 0:
                        applyDamage(50);
                        break;
                    case 1:
                        applyDamage(100);
                        break;
                    case 2:
                        applyDamage(150);
                        break;
                    case 3:
                        applyDamage(200);
                        break;
                    case 4:
                        applyDamage(250);
                        break;
                }
            } else {
                switch (this.hitLaneB) {
                    case 0:
                        applyDamage(250);
                        break;
                    case 1:
                        applyDamage(300);
                        break;
                    case 2:
                        applyDamage(350);
                        break;
                }
            }
            for (int i = 0; i < enemyHp.length; i++) {
                if (enemyHp[i] < 0) {
                    enemyHp[i] = 0;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (comboWeights[i] <= 0) {
                    comboWeights[i] = 0;
                }
            }
        }
        energyPool -= 10;
        if (energyPool < 0) {
            energyPool = 0;
        }
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                this.animStates[i] = 3;
            } else {
                this.animStates[i] = -1;
            }
        }

        this.bestLevel = 6;
        fastMode = false;
    }

    private void hitNote(int lane, int side) {        //命中
        this.needsRedraw = true;
        switch (drawMode) {
            case 1:
                if (drawOffset % 10 == 0 && drawOffset != 0 && comboWeights[0] < 7) {      //最大连击数7
                    comboWeights[0] += 1;
                }
                enemyHp[0] += 5 + (ammoMax - 1) * 2;                    //血量增加
                if (enemyHp[0] > dialogWidth) {
                    enemyHp[0] = dialogWidth;
                }
                break;
            case 3:
                if (drawOffset % 10 == 0 && drawOffset != 0 && comboWeights[1] < 7) {
                    comboWeights[1] += 1;
                }
                enemyHp[1] += 5 + (ammoMax - 1) * 2;
                if (enemyHp[1] > dialogWidth) {
                    enemyHp[1] = dialogWidth;
                }
                break;
            case 7:
                if (drawOffset % 10 == 0 && drawOffset != 0 && comboWeights[2] < 7) {
                    comboWeights[2] += 1;
                }
                enemyHp[2] += 5 + (ammoMax - 1) * 2;
                if (enemyHp[2] > dialogWidth) {
                    enemyHp[2] = dialogWidth;
                }
                break;
            case 9:
                if (drawOffset % 10 == 0 && drawOffset != 0 && comboWeights[3] < 7) {
                    comboWeights[3] += 1;
                }
                enemyHp[3] += 5 + (ammoMax - 1) * 2;
                if (enemyHp[3] > dialogWidth) {
                    enemyHp[3] = dialogWidth;
                }
                break;
        }

        for (int i = 0; i < 4; i++) {
            if (comboWeights[i] > 7) {
                comboWeights[0] = 7;
            }
        }

        energyPool += 1 + (bonusD - 1);                //怒气增加
        if (energyPool > 50) {
            energyPool = 50;
        }
        if (fastMode) {
            energyPool = 0;
        }

        drawOffset++;
        if (drawOffset > bestStreak) {
            bestStreak = drawOffset;
        }
        this.blinkTimer = 5;
        if (lane == 0) {
            hitCountA++;
        } else {
            hitCountB++;
        }
        switch (lane) {
            case 0:
                this.bestLevel = 0;
                break;
            case 1:
                this.bestLevel = 2;
                break;
            case 2:
                this.bestLevel = 4;
                break;
        }
        if (settings[6] == 0) {
            for (int i = 0; i < 4; i++) {
                if (i == side) {
                    this.animStates[i] = lane;
                } else {
                    this.animStates[i] = -1;
                }
            }
        } else {
            this.animStates[side] = lane;
        }
        addScore(lane == 0);
    }

    private void addScore(boolean hit) {
        if (!fastMode) {
            if (hit) {
                this.fadeState += 80;
            } else {
                if (settings[6] == 1) {
                    this.fadeState += 80;
                } else {
                    this.fadeState += 60;
                }
            }
        } else if (fastMode) {
            if (hit) {
                this.fadeState += 80;
            } else {
                if (settings[6] == 1) {
                    this.fadeState += 80;
                } else {
                    this.fadeState += 60;
                }
            }
            graphics.setClip(22, 40, 50, 27);
        }
    }

    private boolean tickWait(int i) {
        if (screenId == 9) {
            return false;
        }
        this.fadeTimer++;
        if (this.fadeTimer >= i) {
            this.fadeTimer = 0;
            return true;
        }
        return false;
    }

    private void drawCoinAnim() {        //连击效果
        this.coinFrame++;
        if (this.coinFrame < 2) {
            graphics.setClip(this.anchorX, this.anchorY, attackProImage.getWidth() / 3, attackProImage.getHeight());
            graphics.drawImage(attackProImage, this.anchorX, this.anchorY, 20);
        } else if (this.coinFrame >= 2 && this.coinFrame < 4) {
            graphics.setClip(this.anchorX, this.anchorY, attackProImage.getWidth() / 3, attackProImage.getHeight());
            graphics.drawImage(attackProImage, this.anchorX - attackProImage.getWidth() / 3, this.anchorY, 20);
        } else {
            graphics.setClip(this.anchorX, this.anchorY, attackProImage.getWidth() / 3, attackProImage.getHeight());
            graphics.drawImage(attackProImage, this.anchorX - (attackProImage.getWidth() / 3) * 2, this.anchorY, 20);
            this.coinFrame = 0;
        }

    }

    private void drawNotes() {        //游戏音符
        for (int i13 = 0; i13 < this.gridCells.length; i13++) {
            if (this.gridCells[i13][0] == 1) {
                switch (this.gridCells[i13][2]) {
                    case 0:
                        graphics.setClip((this.gridCells[i13][1]) + this.gridCells[i13][2] * (this.cool2Image.getWidth() / 4), this.cursorX, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
                        graphics.drawImage(this.cool2Image, this.gridCells[i13][1], this.cursorX, 20);
                        break;
                    case 1:
                        graphics.setClip(this.cursorY + this.gridCells[i13][2] * (this.cool2Image.getWidth() / 4), this.gridCells[i13][1], this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
                        graphics.drawImage(this.cool2Image, this.cursorY, this.gridCells[i13][1], 20);
                        break;
                    case 2:
                        graphics.setClip(this.cursorRadius + this.gridCells[i13][2] * (this.cool2Image.getWidth() / 4), this.gridCells[i13][1], this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
                        graphics.drawImage(this.cool2Image, this.cursorRadius, this.gridCells[i13][1], 20);
                        break;
                    case 3:
                        graphics.setClip(this.gridCells[i13][2] * (this.cool2Image.getWidth() / 4) + this.gridCells[i13][1], this.cursorX, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
                        graphics.drawImage(this.cool2Image, this.gridCells[i13][1], this.cursorX, 20);
                        break;
                }
            }
            if (this.gridCells[i13][0] == 2) {
                switch (this.gridCells[i13][2]) {
                    case 0:
                        this.anchorX = 75;
                        this.anchorY = 162;
                        break;
                    case 1:
                        this.anchorX = 100;
                        this.anchorY = 136;
                        break;
                    case 2:
                        this.anchorX = 100;
                        this.anchorY = 186;
                        break;
                    case 3:
                        this.anchorX = 127;
                        this.anchorY = 162;
                        break;
                    default:
                        continue;
                }
                drawCoinAnim();
            }
        }
    }

    private static void fillScreen(int color) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    private static final void setClipArea(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

}
