import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {
    private static GameScreen instance;
    public static int stateTimer;
    public static int loadStage;
    public int count;
    public int[] posX;
    public int[] posY;
    public int[] speeds;
    public int[] states;
    public int[] timers;
    public int[] frames;
    public int[] types;
    public static int currentLevel = 1;
    public static Random random = new Random();
    public boolean enabled;
    public static Font font;
    public static short fontHeight;
    public static Graphics graphics;
    public static int keyFrame;
    public static int diffTicks;
    public static int keyLock;
    public static int lastDiffTicks;
    public static int line;
    public static int gameState = 6;
    public static boolean paused;
    private static boolean isLowCell;
    public Image[] dialogImages;
    public Image[] glowImages;
    public Image[] backgroundFrames;
    public Image[] backgroundFrames1;
    public Image[] backgroundFrames2;
    public Image centerImage;
    public Image[] centerImages;
    public Image[] headImages;
    public Image[] poseImages;
    public Image[] rFrames;
    public Image[] lightFrames;
    public Image[] lightFramesAlt;
    public Image lightImage;
    public Image loadingBar;
    public Image[] barImages;
    public Image barRingImage;
    public Image coolImage;
    public static Image attackProImage;
    public static Image[] playBackgrounds = new Image[2];
    public Image numberImage;
    public Image[] showBackgrounds;
    public Image scoreImage;
    public Image[] rightImages;
    public static boolean overlayVisible = false;
    public static boolean autoPlay = false;
    public static boolean introSeen = true;
    public static Image failImage;
    public static long loadStartTime;
    public int[] cardValues;
    public static int savedSetting;
    public byte[] options;
    public static int noteBudget;
    public byte[] unlockFlags;
    public byte[] levelGrid;
    public boolean bonusUnlocked;
    public final short[] noteCounts;
    public long frameStart;
    public static byte mediaType;
    public static boolean soundOn;
    public static byte mediaRepeat;
    public static Player player;
    public Image[] playerImages;
    public Image[] headAltImages;
    public Image musicFrameImage;
    public Image[] songImages;
    public Image handImage;
    public Image cursorImage;
    public boolean firstPlay;
    public boolean introFinished;
    public int loadStep;
    public int resumeState;
    public static boolean clearPending;
    public static int pendingClearColor;
    public int[][] notes;
    public static int progress;
    public int stageIndex;
    public boolean suspended;
    public boolean vibrateEnabled;
    public boolean hintsEnabled;
    public int totalScore;
    public boolean[] stageCleared;
    public int modeIndex;
    public static boolean customSong;
    public int[] songList;
    public int songIndex;
    public int stageSong;
    public int bestScore;
    public int bestCombo;
    public byte[] unlocks;
    public int coins;
    public static int[] rankIds;
    public static int lastScore;
    public static int lastCombo;
    public static int lastRank;
    public static int[] rankScores;
    public int[] totalExp;
    public static boolean menuOpen;
    public boolean loadingShown;
    public static int attemptLimit;
    public static int[] lastAttempts;
    public int experience;
    public static int tutorialStep;
    public int barLeft;
    public int barRight;
    public boolean[] achievements;
    public int playCount;

    private void updateLoading() {
        clearScreen(0);
        stopSound();
        stateTimer = 0;
        loadingShown = true;
        menuOpen = false;
        overlayVisible = false;
        drawText("装载中......", -1, 275, 0xffffff, 0);
        // the loading bar grows by 45 pixels per step
        graphics.setClip(0, (320 - loadingBar.getHeight()) / 2, loadStep * 45, loadingBar.getHeight());
        drawImage(loadingBar, 0, (320 - loadingBar.getHeight()) / 2, 20);
        if (loadStep == 0) {
            mediaType = 0;
            if (loadStage == 0) {
                loadStage = 1;
            }
            beginLoadStep(40, 1);
            return;
        }
        if (loadStep == 1) {
            releaseImages();
            try {
                musicFrameImage = loadImage("musickuang1");
                for (int i = 0; i < songImages.length; i++) {
                    songImages[i] = loadImage(new StringBuffer("s").append(i).toString());
                }
                if (coolImage == null) {
                    coolImage = Image.createImage("/cool2.png");
                }
                if (numberImage == null) {
                    numberImage = Image.createImage("/number1.png");
                }
                for (int i = 0; i < this.showBackgrounds.length; i++) {
                    Image[] targets;
                    int index;
                    String name;
                    if (unlocks[11] == 1) {
                        targets = this.showBackgrounds;
                        index = i;
                        name = new StringBuffer("showbg").append(i).toString();
                    } else {
                        targets = this.showBackgrounds;
                        index = i;
                        name = "showbg0";
                    }
                    targets[index] = loadImage(name);
                }
                for (int i = 0; i < poseImages.length; i++) {
                    poseImages[i] = loadImage(new StringBuffer("p").append(i).toString());
                }
                for (int i = 0; i < headImages.length; i++) {
                    headImages[i] = loadImage(new StringBuffer("head").append(i).toString());
                }
                for (int i = 0; i < rFrames.length; i++) {
                    rFrames[i] = loadImage(new StringBuffer("r").append(i).toString());
                }
                if (scoreImage == null) {
                    scoreImage = Image.createImage("/score.png");
                }
                if (centerImage == null) {
                    centerImage = Image.createImage("/center.png");
                }
                for (int i = 0; i < centerImages.length; i++) {
                    if (centerImages[i] == null) {
                        centerImages[i] = Image.createImage(new StringBuffer("/center").append(i).append(".png").toString());
                    }
                }
                for (int i = 0; i < rightImages.length; i++) {
                    if (rightImages[i] == null) {
                        rightImages[i] = Image.createImage("/right.png");
                    }
                }
                if (attackProImage == null) {
                    attackProImage = Image.createImage("/attackpro.png");
                }
                if (lightImage == null) {
                    lightImage = Image.createImage("/guang.png");
                }
                if (modeIndex == 0 || modeIndex == 2) {
                    for (int i = 0; i < lightFrames.length; i++) {
                        lightFrames[i] = loadImage(new StringBuffer("guang").append(i).toString());
                    }
                } else if (modeIndex == 1) {
                    for (int i = 0; i < lightFrames.length; i++) {
                        lightFramesAlt[i] = loadImage(new StringBuffer("guangg").append(i).toString());
                    }
                }
                if (modeIndex == 0) {
                    for (int i = 0; i < backgroundFrames.length; i++) {
                        backgroundFrames[i] = loadImage(new StringBuffer("bk").append(i).toString());
                    }
                } else if (modeIndex == 1) {
                    if (unlocks[11] == 1) {
                        for (int i = 0; i < backgroundFrames1.length; i++) {
                            backgroundFrames1[i] = loadImage(new StringBuffer("bk1").append(i).toString());
                        }
                    } else {
                        for (int i = 0; i < backgroundFrames.length; i++) {
                            backgroundFrames1[i] = loadImage(new StringBuffer("bk").append(i).toString());
                        }
                    }
                } else if (modeIndex == 2) {
                    if (unlocks[12] == 1) {
                        for (int i = 0; i < backgroundFrames2.length; i++) {
                            backgroundFrames2[i] = loadImage(new StringBuffer("bk2").append(i).toString());
                        }
                    } else {
                        for (int i = 0; i < backgroundFrames.length; i++) {
                            backgroundFrames2[i] = loadImage(new StringBuffer("bk").append(i).toString());
                        }
                    }
                }
                for (int i = 0; i < glowImages.length; i++) {
                    glowImages[i] = loadImage(new StringBuffer("guangmang").append(i).toString());
                }
                for (int i = 0; i < barImages.length; i++) {
                    barImages[i] = loadImage("tiao-4");
                }
                barRingImage = loadImage("tiao4_ring");
                Image[] images;
                int i;
                String name;
                if (modeIndex != 0 && modeIndex != 2) {
                    if (modeIndex == 1) {
                        if (unlocks[11] == 1) {
                            images = playBackgrounds;
                            i = 1;
                            name = "playbk1";
                        } else {
                            images = playBackgrounds;
                            i = 1;
                            name = "playbk0";
                        }
                        images[i] = loadImage(name);
                    }
                } else {
                    images = playBackgrounds;
                    i = 0;
                    name = "playbk0";
                    images[i] = loadImage(name);
                }
                failImage = loadImage("shibai");
            } catch (IOException exception) {
            }
            stateTimer = 0;
        }
        if (loadStep == 7) {
            beginLoadStep(40, 2);
            return;
        }
        if (loadStep == 8) {
            loadStep = 0;
            loadStage = 0;
            loadStartTime = System.currentTimeMillis();
            int nextState;
            if (!introSeen) {
                startBackgroundMusic();
                if (!introFinished) {
                    for (int i = 0; i < dialogImages.length; i++) {
                        dialogImages[i] = loadImage(new StringBuffer("dialog").append(i).toString());
                    }
                    handImage = loadImage("hand");
                    for (int i = 0; i < playerImages.length; i++) {
                        playerImages[i] = loadImage(new StringBuffer("player").append(i).toString());
                    }
                    for (int i = 0; i < headAltImages.length; i++) {
                        headAltImages[i] = loadImage(new StringBuffer("heada").append(i).toString());
                    }
                    prepareStage();
                    nextState = 122;
                } else {
                    resetState();
                    initState();
                    introSeen = true;
                    stageIndex = 0;
                    nextState = 125;
                }
            } else if (stageIndex == 0 && firstPlay) {
                for (int i = 0; i < dialogImages.length; i++) {
                    dialogImages[i] = loadImage(new StringBuffer("dialog").append(i).toString());
                }
                handImage = loadImage("hand");
                for (int i = 0; i < lastAttempts.length; i++) {
                    lastAttempts[i] = attemptLimit / 2;
                }
                tutorialStep = 18;
                prepareStage();
                nextState = 122;
            } else {
                prepareStage();
                nextState = 7;
            }
            gameState = nextState;
            return;
        }
        loadStep++;
    }

    // maps a device key code to its key bit mask
    private static int keyPressWithLag(int keyId) {
        switch (keyId) {
            case -7:
                return 65536;
            case -6:
                return 32768;
            case -5:
                return 16416;
            case -4:
                return 8256;
            case -3:
                return 4112;
            case -2:
                return 2304;
            case -1:
                return 1028;
            default:
                switch (keyId) {
                    case 35:
                        return 524288;
                    case 42:
                        return 262144;
                    case 48:
                        return 1;
                    case 49:
                        return 2;
                    case 50:
                        return 4;
                    case 51:
                        return 8;
                    case 52:
                        return 16;
                    case 53:
                        return 32;
                    case 54:
                        return 64;
                    case 55:
                        return 128;
                    case 56:
                        return 256;
                    case 57:
                        return 512;
                    default:
                        return 0;
                }
        }
    }

    public final void keyPressed(int keyId) {
        if (line > 0) {
            return;
        }
        keyFrame = keyPressWithLag(keyId);
    }

    public final void keyReleased(int i) {
        int mask = keyPressWithLag(i);
        if ((keyLock & mask) != 0) {
            keyFrame &= ~mask;
            return;
        }
        lastDiffTicks |= mask;
    }

    public final void keyRepeated(int i) {
        if (line > 0) {
            return;
        }
        keyFrame = keyPressWithLag(i);
    }

    private void QuickMatch() {
        clearScreen(0);
        graphics.setColor(0xffffff);
        graphics.drawString("暂停", 120 - fontHeight, 160 - fontHeight / 2, 20);
        drawSoftKeys(null, "返回");
        if (isKeyPressed(65536)) {
            suspended = false;
            int song;
            if (gameState == 7) {
                noteBudget = noteCounts[options[0] - 1];
                if (soundOn) {
                    if (customSong) {
                        if (firstPlay) {
                            if (player != null) {
                                resumePlayer();
                            }
                        } else {
                            song = songList[songIndex];
                            playMusic(song);
                        }
                    } else {
                        song = stageIndex == 0 && firstPlay ? 8 : stageSong;
                        playMusic(song);
                    }
                }
            } else {
                song = 10;
                playMusic(song);
            }
            gameState = resumeState;
        }
    }

    public final void hideNotify() {
        suspended = true;
        if (gameState != 199) {
            resumeState = gameState;
        }
        if (soundOn && gameState == 7) {
            pausePlayback();
            closePlayer();
        } else {
            stopSound();
        }
        gameState = 199;
    }

    public final void showNotify() {
        onResume(2);
    }

    private static void placeWord() {
        instance.repaint();
        instance.serviceRepaints();
    }

    private void gameLoop() {
        while (gameState != 0) {
            Thread.yield();
            if (!paused) {
                if (line > 0) {
                    line--;
                }
                frameStart = System.currentTimeMillis();
                placeWord();
                if (!isLowCell) {
                    long elapsed;
                    do {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - frameStart) < 75L && elapsed > 0L);
                }
            }
        }
        stopSound();
        cMIDlet.instance.destroyApp(true);
    }

    @Override
    public final void run() {
        font = Font.getFont(0, 0, 8);
        fontHeight = (short) font.getHeight();
        barLeft = 3;
        barRight = 245;
        Thread.yield();
        gameLoop();
    }

    private void saveRecord(String storeName) {
        byte[] data = (byte[]) null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeBoolean(introFinished);
            out.writeBoolean(vibrateEnabled);
            out.writeBoolean(hintsEnabled);
            out.writeInt(totalScore);
            for (int i = 0; i < unlocks.length; i++) {
                out.writeByte(unlocks[i]);
            }
            out.writeInt(experience);
            out.writeInt(coins);
            out.writeInt(bestScore);
            out.writeInt(bestCombo);
            out.writeInt(progress);
            for (int i = 0; i < stageCleared.length; i++) {
                out.writeBoolean(stageCleared[i]);
            }
            data = stream.toByteArray();
            stream.close();
            out.close();
        } catch (Exception exception) {
        }
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
                return;
            }
            store.addRecord(data, 0, data.length);
            return;
        } catch (Exception exception) {
            return;
        }
    }

    private static boolean saveFile(String fileName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(fileName, false);
        } catch (Exception exception) {
        }
        if (store == null) {
            return false;
        }
        return true;
    }

    private boolean loadRecord(String storeName) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(storeName, false)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(stream);
                introFinished = in.readBoolean();
                vibrateEnabled = in.readBoolean();
                hintsEnabled = in.readBoolean();
                totalScore = in.readInt();
                for (int i = 0; i < unlocks.length; i++) {
                    unlocks[i] = in.readByte();
                }
                experience = in.readInt();
                coins = in.readInt();
                bestScore = in.readInt();
                bestCombo = in.readInt();
                progress = in.readInt();
                for (int i = 0; i < stageCleared.length; i++) {
                    stageCleared[i] = in.readBoolean();
                }
                in.close();
                stream.close();
                return true;
            }
            return false;
        } catch (Exception exception) {
            return false;
        }
    }

    private void MaxScore() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("TomMaxScore", true)).getNumRecords() <= 0) {
                return;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream in;
            (in = new DataInputStream(stream)).readInt();
            in.close();
            return;
        } catch (Exception exception) {
            return;
        }
    }

    private boolean loadSaveData() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("dongganjiewu", true)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(stream);
                playCount = in.readInt();
                for (int i = 0; i < achievements.length; i++) {
                    achievements[i] = in.readBoolean();
                }
                for (int i = 0; i < cardValues.length; i++) {
                    cardValues[i] = in.readInt();
                }
                bonusUnlocked = in.readBoolean();
                for (int i = 0; i < unlockFlags.length; i++) {
                    unlockFlags[i] = in.readByte();
                }
                for (int i = 0; i < levelGrid.length; i++) {
                    levelGrid[i] = in.readByte();
                }
                for (int i = 0; i < totalExp.length; i++) {
                    totalExp[i] = in.readInt();
                }
                in.readInt();
                in.readInt();
                in.readInt();
                in.readInt();
                rankIds[0] = in.readInt();
                rankIds[1] = in.readInt();
                rankIds[2] = in.readInt();
                rankIds[3] = in.readInt();
                rankScores[0] = in.readInt();
                rankScores[1] = in.readInt();
                rankScores[2] = in.readInt();
                rankScores[3] = in.readInt();
                for (int i = 0; i < lastAttempts.length; i++) {
                    lastAttempts[i] = in.readInt();
                }
                attemptLimit = in.readInt();
                in.readBoolean();
                in.readBoolean();
                in.readInt();
                lastScore = in.readInt();
                lastCombo = in.readInt();
                lastRank = in.readInt();
                in.readInt();
                bonusUnlocked = in.readBoolean();
                in.readBoolean();
                savedSetting = in.readInt();
                in.close();
                return true;
            }
            return false;
        } catch (Exception exception) {
            return false;
        }
    }

    private static void flushPendingClear() {
        if (clearPending) {
            clearScreen(pendingClearColor);
            clearPending = false;
        }
    }

    private void clearNotes() {
        for (int i = 0; i < notes.length; i++) {
            notes[i][0] = 0;
            notes[i][1] = 0;
            notes[i][2] = 0;
            notes[i][3] = 0;
        }
    }

    // activates a free note slot in one of four random lanes (skipped 20% of the time)
    private void spawnNote() {
        if (Math.abs(random.nextInt() % 10) < 2) {
            return;
        }
        for (int i = 0; i < notes.length; i++) {
            if (notes[i][0] == 0) {
                notes[i][0] = 1;
                notes[i][2] = Math.abs(random.nextInt() % 4);
                int[] note;
                int index;
                int value;
                switch (notes[i][2]) {
                    case 0:
                        note = notes[i];
                        index = 1;
                        value = -25;
                        note[index] = value;
                        break;
                    case 1:
                        note = notes[i];
                        index = 1;
                        value = 37;
                        note[index] = value;
                        break;
                    case 2:
                        note = notes[i];
                        index = 1;
                        value = 345;
                        note[index] = value;
                        break;
                    case 3:
                        note = notes[i];
                        index = 1;
                        value = 159;
                        note[index] = value;
                        break;
                    default:
                        break;
                }
                notes[i][3] = 0;
                noteBudget--;
                return;
            }
        }
    }
}
