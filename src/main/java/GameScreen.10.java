import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen extends FullCanvas implements Runnable {
    public static int mainState;
    public static int subState;
    public int counter;
    public int[] primaryValues;
    public int[] secondaryValues;
    public int[] tertiaryValues;
    public int[] extraValues;
    public int[] spareValues;
    public int[] reserveValues;
    public static Random random = new Random();
    public static Font font;
    public static short lineHeight;
    public static Graphics graphics;
    public static int globalX;
    public static int globalY;
    public static int screen = 6;
    private static boolean musicBlocked;
    public Image loadingImage;
    public Image splashImage;
    public static boolean ready = true;
    public static int selection;
    public static int sequenceState;
    public byte[] byteData;
    public boolean dirty;
    public final short[] shortTable;
    public int auxValue;
    public int auxIndex;
    public int auxCount;
    public int auxLimit;
    public int auxStep;
    public static int loadProgress;
    public static int[] auxTable;
    public static int auxX;
    public static int auxY;
    public long lastTime;
    public static int auxCode;
    public static byte auxByte;
    public static boolean auxFlag;
    public static boolean soundOn;
    public static byte auxMode;
    public static boolean pendingFlag;
    public static boolean holdFlag;
    public static ByteArrayInputStream musicStream;
    public static Player player;
    public static String[] mimeTypes;
    // Pairs of (data length, mime type index) per track
    public static int[] musicInfo;
    public static byte[] musicData;
    public static byte musicType;
    public Image[] buttonImages;
    public Image[] frameImages;
    public Image[] borderImages;
    public Image[] bannerImages;
    public Image logoImage;
    public static Image blinkImage;
    public static Image scrollImage;
    public static Image barImage;
    public boolean secondPhase;
    public int menuCursor;
    public int resumeMode;
    public int resumeSlot;
    public boolean inGame;
    public int chapter;
    public boolean ch1Part1;
    public boolean ch1Part2;
    public boolean ch1Part3;
    public boolean ch2Part1;
    public boolean ch2Part2;
    public boolean ch2Part3;
    public boolean ch3Part1;
    public boolean ch3Part2;
    public boolean ch3Part3;
    public boolean musicLocked;
    public int roleSlot;
    public boolean freshStart;
    public boolean freshSave;
    public int progressValue;
    public boolean[] roleCreated;
    public int selectedItem;
    public boolean[] itemFlags;
    public static boolean inBattle;
    public int battleTimer;
    public int posX;
    public int posY;
    public int posStep;
    public int targetX;
    public int targetY;
    public byte[] saveData;
    public int saveValue;
    public static int battleCount;
    public static long mediaTime;
    public static int baseLevel;
    public static int[] levels;
    public int experience;
    public boolean[] eventFlags;
    public static int pendingScreen;
    public static int currentTrack;
    public static int stageIndex;
    public boolean[] pageDone;
    public int pageIndex;
    public int visibleLines;
    public int textX;
    public int textY;
    public int textColor;
    public String storyText;
    public int typedChars;
    public int typeDelay;
    public boolean skippable;
    public int typedLines;
    public boolean rightButtonDown;
    public boolean leftButtonDown;
    public boolean leftButton2Down;
    public boolean rightButton2Down;
    public int blinkTimer;
    public int arrowTimer;
    public boolean backButtonDown;
    public boolean blinkOn;
    public int topOffset;
    public int bottomOffset;
    public int rightOffset;
    public int leftOffset;
    public boolean movingTop;
    public boolean movingRight;
    public boolean movingBottom;
    public boolean movingLeft;
    public int bannerX;
    public int bannerY;
    public int flashTimer;
    public int scrollX;
    public int deleteResult;
    public Image exitImage;
    public static boolean exitRequested;
    public String exitMessage;
    public String quitMessage;
    public int exitStep;
    public String confirmMessage;

    private static void loadMusic(int track) {
        try {
            InputStream resourceAsStream = "a".getClass()
                    .getResourceAsStream(new StringBuffer("/s").append(track).append(".mid").toString());
            int length;
            musicData = new byte[length = musicInfo[track << 1]];
            resourceAsStream.read(musicData, 0, length);
            if (musicData != null) {
                musicStream = new ByteArrayInputStream(musicData);
                musicType = (byte) musicInfo[track * 2 + 1];
                player = Manager.createPlayer(musicStream, mimeTypes[musicType]);
                player.setLoopCount(1);
                // Track 10 loops forever
                if (track == 10) {
                    player.setLoopCount(-1);
                }
            }
            System.gc();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private static void playMusic(int track) {
        if (soundOn && track >= 0 && !musicBlocked && track != currentTrack) {
            stopMusic();
            loadMusic(track);
            try {
                if (player != null) {
                    player.realize();
                    player.prefetch();
                    player.start();
                    currentTrack = track;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private static void stopMusic() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                currentTrack = -1;
                System.gc();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void pauseMusic() {
        try {
            if (player != null) {
                player.stop();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void resumeMusic() {
        try {
            if (player != null) {
                player.setMediaTime(mediaTime);
                player.start();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void startMusic() {
        try {
            if (player != null) {
                player.start();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void initLoading() {
        setMode(5, 1);
        setProgress(0);
        loadingImage = loadImage("loading");
        logoImage = loadImage("Isask");
        subState = 0;
        loadProgress = 0;
    }

    private void updateStory() {
        if (drawStoryText() && isKeyPressed(49184)) {
            markPageDone();
        }
    }

    private void resetPages() {
        pageIndex = 0;
        for (int i = 0; i < pageDone.length; i++) {
            pageDone[i] = true;
        }
    }

    private void markPageDone() {
        pageDone[pageIndex] = true;
    }

    // Draws the story text in lines of 13 characters; returns true once all lines are shown
    private boolean drawStoryText() {
        int fullLines = storyText.length() / 13;
        int tail = storyText.length() % 13;
        String[] lines = new String[fullLines + (tail == 0 ? tail : 1)];
        int last;
        for (last = 0; last < lines.length - (tail == 0 ? tail : 1); last++) {
            lines[last] = storyText.substring(last * 13, 13 + last * 13);
        }
        if (tail != 0) {
            lines[last] = storyText.substring(last * 13, tail + last * 13);
        } else {
            last--;
        }
        setClip(0, 0, 240, 320);
        graphics.setColor(textColor);
        graphics.setFont(font);
        for (int line = 0; line <= last && line <= visibleLines; line++) {
            if (line < visibleLines) {
                graphics.drawString(lines[line], textX, textY + line * lineHeight, 20);
                if (line == last) {
                    return true;
                }
            } else if (typeLine(lines[line], textX, textY + line * lineHeight)) {
                visibleLines++;
            }
        }
        return false;
    }

    // Typewriter effect: reveals one more character every other frame
    private boolean typeLine(String text, int x, int y) {
        setClip(0, 0, 240, 320);
        graphics.setFont(font);
        String visible = text.substring(0, typedChars);
        graphics.setColor(16777215);
        graphics.drawString(visible, x, y, 20);
        if (typeDelay++ > 0) {
            typedChars++;
            typeDelay = 0;
        }
        if (typedChars <= text.length() && (!skippable || !isKeyPressed(81952))) {
            return false;
        }
        typedChars = 0;
        return true;
    }

    private void resetTyping() {
        typedLines = 0;
        skippable = false;
        typedChars = 0;
        typeDelay = 0;
    }

    private void resetSkippableTyping() {
        typedLines = 0;
        skippable = true;
        typedChars = 0;
        typeDelay = 0;
    }

    // Dialog box at the bottom of the screen showing at most two lines at a time
    private boolean drawDialog(String text, int x, int y) {
        graphics.setClip(0, 270, 240, 50);
        graphics.setFont(font);
        graphics.setColor(16777215);
        int lineLength = 240 / font.stringWidth("\u8fdb");
        int fullLines = text.length() / lineLength;
        int tail = text.length() % lineLength;
        String[] lines = new String[fullLines + (tail == 0 ? tail : 1)];
        int last;
        for (last = 0; last < lines.length - (tail == 0 ? tail : 1); last++) {
            lines[last] = text.substring(last * lineLength, lineLength + last * lineLength);
        }
        if (tail != 0) {
            lines[last] = text.substring(last * lineLength, tail + last * lineLength);
        } else {
            last--;
        }
        setClip(0, 0, 240, 320);
        int line;
        if ((line = typedLines > 0 ? typedLines == last + 1 ? last - 1 : typedLines - 1 : 0) < 0) {
            line = 0;
        }
        int slot = 0;
        for (; line <= last && line <= typedLines; line++) {
            if (line < typedLines) {
                graphics.drawString(lines[line], x, y + slot * lineHeight, 20);
                slot++;
                if (line == last) {
                    return true;
                }
            } else if (typeLine(lines[line], x, y + (typedLines == 0 ? 0 : 1) * lineHeight)) {
                typedLines++;
            }
        }
        return false;
    }

    private static void fillArray(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }

    private void drawLeftSoftKey() {
        Image image = leftButtonDown ? buttonImages[1] : buttonImages[0];
        drawImage(image, 0, 320 - buttonImages[leftButtonDown ? 1 : 0].getHeight(), 20);
    }

    private void drawBackSoftKey() {
        Image image = backButtonDown ? buttonImages[9] : buttonImages[8];
        drawImage(image, 0, 320 - buttonImages[backButtonDown ? 1 : 0].getHeight(), 20);
    }

    private void drawRightSoftKey() {
        int index = rightButtonDown ? 3 : 2;
        drawImage(buttonImages[index], 240 - buttonImages[index].getWidth(), 320 - buttonImages[index].getHeight(), 20);
    }

    private void drawLeftSoftKeyAlt() {
        int index = leftButton2Down ? 5 : 4;
        drawImage(buttonImages[index], 0, 320 - buttonImages[index].getHeight(), 20);
    }

    private void drawRightSoftKeyAlt() {
        int index = rightButton2Down ? 7 : 6;
        drawImage(buttonImages[index], 240 - buttonImages[index].getWidth(), 320 - buttonImages[index].getHeight(), 20);
    }

    // Frame with a blinking arrow and four sprites running around the border
    private void drawFrame(int banner) {
        clearScreen(0);
        arrowTimer++;
        if (arrowTimer < 20) {
            drawImage(frameImages[3], 35, 320 - frameImages[3].getHeight(), 20);
        } else if (arrowTimer >= 20 && arrowTimer < 40) {
            drawImage(frameImages[3], 35, 320 - frameImages[3].getHeight(), 20);
            drawImage(frameImages[4], 35, 320 - frameImages[3].getHeight(), 20);
        } else if (arrowTimer >= 40) {
            drawImage(frameImages[3], 35, 320 - frameImages[3].getHeight(), 20);
            arrowTimer = 0;
        }
        drawImage(frameImages[2], 0, 70, 20);
        if (movingTop) {
            topOffset += 6;
        }
        if (movingRight) {
            rightOffset += 6;
        }
        if (movingBottom) {
            bottomOffset += 6;
        }
        if (movingLeft) {
            leftOffset += 6;
        }
        if (topOffset > 188) {
            movingTop = false;
            movingRight = true;
            topOffset = 0;
        }
        if (rightOffset > 104) {
            movingRight = false;
            movingBottom = true;
            rightOffset = 0;
        }
        if (bottomOffset > 200) {
            movingBottom = false;
            movingLeft = true;
            bottomOffset = 0;
        }
        if (leftOffset > 104) {
            movingLeft = false;
            movingTop = true;
            leftOffset = 0;
        }
        if (movingTop) {
            drawImage(borderImages[0], 0 + topOffset, 83, 20);
        }
        if (movingRight) {
            drawImage(borderImages[1], 211, 80 + rightOffset, 20);
        }
        if (movingBottom) {
            drawImage(borderImages[2], 188 - bottomOffset, 215, 20);
        }
        if (movingLeft) {
            drawImage(borderImages[3], 0, 196 - leftOffset, 20);
        }
        drawBanner(bannerImages[banner]);
    }

    private void drawBanner(Image image) {
        if (screen != 111 && screen != 113 && screen != 12 && screen != 125) {
            blinkTimer++;
            if (blinkTimer < 15) {
                blinkOn = true;
            } else if (blinkTimer >= 15 && blinkTimer < 30) {
                blinkOn = false;
            } else {
                blinkTimer = 0;
            }
            if (screen != 12 || screen != 125) {
                drawImage(blinkOn ? frameImages[1] : frameImages[0], 0, 0, 20);
            }
        }
        // Banner scrolls right and wraps around
        bannerX = bannerX < 240 ? bannerX + 5 : -100;
        drawImage(image, bannerX, bannerY, 20);
    }

    private void drawBlink(int x, int y) {
        flashTimer++;
        if (screen == 111 || screen == 113) {
            if (flashTimer < 6) {
                drawImage(blinkImage, x, y, 20);
                return;
            }
            if (flashTimer >= 6 && flashTimer < 12) {
                drawImage(blinkImage, x, y, 20);
                drawImage(blinkImage, x, y, 20);
                return;
            }
            if (flashTimer >= 12) {
                drawImage(blinkImage, x, y, 20);
                flashTimer = 0;
            }
        }
    }

    private void drawScrollBar(int x, int y) {
        graphics.setClip(0, 0, 240, 320);
        flashTimer++;
        drawImage(barImage, x, y, 20);
        drawImage(scrollImage, scrollX, y, 20);
    }

    private void applyPendingScreen(int target) {
        if (pendingScreen > 0) {
            changeScreen(target);
            subState = -1;
            pendingScreen = 0;
        }
    }

    // Plays each chapter's three tracks one after another (state 300 = prefetched, i.e. stopped)
    private void updateChapterMusic() {
        switch (chapter) {
            case 1:
                if (ch1Part1) {
                    playMusic(0);
                }
                if (ch1Part2) {
                    playMusic(3);
                }
                if (ch1Part3) {
                    playMusic(4);
                }
                if (player.getState() == 300 && ch1Part1 && !musicLocked) {
                    ch1Part1 = false;
                    ch1Part2 = true;
                    return;
                }
                if (player.getState() == 300 && ch1Part2 && !musicLocked) {
                    ch1Part2 = false;
                    ch1Part3 = true;
                    return;
                }
                if (player.getState() == 300 && ch1Part3 && !musicLocked) {
                    ch1Part3 = false;
                    break;
                }
                return;
            case 2:
                if (ch2Part1) {
                    playMusic(9);
                }
                if (ch2Part2) {
                    playMusic(7);
                }
                if (ch2Part3) {
                    playMusic(8);
                }
                if (player.getState() == 300 && ch2Part1 && !musicLocked) {
                    ch2Part1 = false;
                    ch2Part2 = true;
                    return;
                }
                if (player.getState() == 300 && ch2Part2 && !musicLocked) {
                    ch2Part2 = false;
                    ch2Part3 = true;
                    return;
                }
                if (player.getState() == 300 && ch2Part3 && !musicLocked) {
                    ch2Part3 = false;
                    break;
                }
                return;
            case 3:
                if (ch3Part1) {
                    playMusic(1);
                }
                if (ch3Part2) {
                    playMusic(2);
                }
                if (ch3Part3) {
                    playMusic(5);
                }
                if (player.getState() == 300 && ch3Part1 && !musicLocked) {
                    ch3Part1 = false;
                    ch3Part2 = true;
                    return;
                }
                if (player.getState() == 300 && ch3Part2 && !musicLocked) {
                    ch3Part2 = false;
                    ch3Part3 = true;
                    return;
                }
                if (player.getState() == 300 && ch3Part3 && !musicLocked) {
                    ch3Part3 = false;
                    break;
                }
                return;
            default:
                return;
        }
        sequenceState = 0;
    }

    // Fills a rectangle with an ARGB colour; opaque colours use fillRect, translucent ones drawRGB
    private static void fillRectAlpha(Graphics g, int x, int y, int width, int height, int argb) {
        if (width > 0 && height > 0) {
            if ((argb & ~0xffffff) == -16777216) {
                g.setColor(argb);
                g.fillRect(x, y, width, height);
                return;
            }
            if ((argb & ~0xffffff) != 0) {
                int[] pixels;
                (pixels = new int[width * height])[0] = argb;
                int filled = 1;
                while (true) {
                    int start = filled;
                    if (filled >= pixels.length) {
                        g.drawRGB(pixels, 0, width, x, y, width, height, true);
                        return;
                    }
                    // Double the filled part each pass
                    int count = start;
                    if (start + count > pixels.length) {
                        count = pixels.length - start;
                    }
                    System.arraycopy(pixels, 0, pixels, start, count);
                    filled = start + count;
                }
            }
            return;
        }
    }

    private static void drawRegion(Image image, int x, int y, int width, int height, int srcX, int srcY) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
    }

    private void loadRole() {
        String store;
        if (roleSlot == 0) {
            store = "creatRole1";
        } else if (roleSlot == 1) {
            store = "creatRole2";
        } else {
            if (roleSlot != 2) {
                return;
            }
            store = "creatRole3";
        }
        loadRecord(store);
    }

    private void saveRole() {
        String store;
        if (roleSlot == 0) {
            store = "creatRole1";
        } else if (roleSlot == 1) {
            store = "creatRole2";
        } else {
            if (roleSlot != 2) {
                return;
            }
            store = "creatRole3";
        }
        saveRecord(store);
    }

    private void createRole() {
        String store;
        if (roleSlot == 0) {
            roleCreated[0] = true;
            store = "creatRole1";
        } else if (roleSlot == 1) {
            roleCreated[1] = true;
            store = "creatRole2";
        } else {
            if (roleSlot != 2) {
                return;
            }
            roleCreated[2] = true;
            store = "creatRole3";
        }
        saveRecord(store);
    }

    private void findResumeSlot() {
        if (saveData[7] == 1) {
            resumeMode = -2;
            resumeSlot = 1;
            return;
        }
        if (saveData[8] == 1) {
            resumeMode = -2;
            resumeSlot = 2;
            return;
        }
        if (saveData[9] == 1) {
            resumeMode = -2;
            resumeSlot = 3;
            return;
        }
        if (saveData[10] == 1) {
            resumeMode = -2;
            resumeSlot = 4;
            return;
        }
        resumeMode = -1;
    }

    // Adds 1 on success, 10 if the store is missing, 100 on other store errors
    private void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
            deleteResult++;
        } catch (RecordStoreNotFoundException e) {
            deleteResult += 10;
        } catch (RecordStoreException e) {
            deleteResult += 100;
        }
    }

    private void resetSaveData() {
        freshStart = true;
        freshSave = true;
        progressValue = 0;
        saveValue = 0;
        experience = 0;
        saveData[0] = 0;
        saveData[1] = 0;
        saveData[2] = 0;
        saveData[3] = 0;
        saveData[4] = 0;
        saveData[5] = 0;
        saveData[6] = 0;
        saveData[7] = 0;
        saveData[8] = 0;
        saveData[9] = 0;
        saveData[10] = 0;
        saveData[11] = 0;
        saveData[12] = 0;
        saveData[13] = 0;
        saveData[14] = 0;
    }

    private void startStage() {
        int next;
        if (inBattle) {
            if (secondPhase) {
                if (chapter == 0) {
                    return;
                }
                prepareStage();
                prepareUnits();
                ready = true;
                chapter = 0;
                for (int i = 0; i < eventFlags.length; i++) {
                    eventFlags[i] = false;
                }
                next = 125;
            } else {
                resetStage();
                posX = 148;
                posY = 70;
                posStep = 0;
                targetX = 95;
                targetY = 105;
                scrollX = 100;
                menuCursor = 0;
                selectedItem = -1;
                for (int i = 0; i < eventFlags.length; i++) {
                    eventFlags[i] = false;
                }
                for (int i = 0; i < itemFlags.length; i++) {
                    itemFlags[i] = false;
                }
                secondPhase = false;
                next = 119;
            }
        } else if (stageIndex != 0) {
            for (int i = 0; i < levels.length; i++) {
                levels[i] = baseLevel / 2;
            }
            if (chapter != -1 && chapter != 0) {
                return;
            }
            stageIndex += 2;
            next = 122;
        } else {
            resetStage();
            posX = 148;
            posY = 100;
            posStep = 0;
            targetX = 130;
            targetY = 140;
            scrollX = 100;
            menuCursor = 0;
            musicLocked = false;
            inBattle = false;
            battleCount = 0;
            battleTimer = 0;
            secondPhase = false;
            for (int i = 0; i < eventFlags.length; i++) {
                eventFlags[i] = false;
            }
            next = 117;
        }
        screen = next;
    }

    private void drawExitConfirm() {
        if (exitImage == null) {
            exitImage = loadImage("exit");
        }
        drawImage(exitImage, 0, 0, 20);
        drawCenteredText(exitMessage, 16777215);
        drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
        if (isKeyPressed(32768)) {
            exitRequested = true;
            exitApp();
            return;
        }
        if (isKeyPressed(65536)) {
            exitImage = null;
            screen = 5;
        }
    }

    private void drawQuitMenu() {
        graphics.setClip(0, 0, 240, 320);
        switch (exitStep) {
            case 0:
                if (exitImage == null) {
                    exitImage = loadImage("exit");
                }
                drawImage(exitImage, 0, 0, 20);
                graphics.setColor(16777215);
                graphics.drawString("\u662f\u5426\u9000\u51fa", 120, 160, 17);
                drawSoftKeys("\u662f", "\u5426");
                if (isKeyPressed(32768)) {
                    exitStep++;
                    return;
                }
                if (isKeyPressed(65536)) {
                    exitImage = null;
                    if (!inGame) {
                        screen = 5;
                        return;
                    }
                    screen = 9;
                    return;
                }
                break;
            case 1:
                drawImage(exitImage, 0, 0, 20);
                drawCenteredText(quitMessage, 16777215);
                drawSoftKeys("\u786e\u5b9a", "\u9000\u51fa");
                if (isKeyPressed(32768)) {
                    exitRequested = true;
                } else if (!isKeyPressed(65536)) {
                    break;
                }
                exitApp();
                break;
            default:
                break;
        }
    }

    private void drawConfirm() {
        clearScreen(0);
        graphics.setColor(16777215);
        graphics.drawString(confirmMessage, 120, 160, 17);
        drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
        if (isKeyPressed(32768)) {
            menuCursor = 0;
            startGame();
            return;
        }
        if (isKeyPressed(65536)) {
            screen = 9;
        }
    }
}
