import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends FullCanvas implements Runnable {
  public static int frameTick;
  public static int stepIndex;
  public int[] rowData;
  public int[] colData;
  public int[] cellData;
  public int[] cellStates;
  public int[] cellTypes;
  public int[] cellTimers;
  public static int currentLevel = 1;
  public static Random random = new Random();
  public boolean active;
  public static Font font;
  public static short lineHeight;
  public static Graphics graphics;
  public static int releasedKeys;
  public static int keyBits;
  public static int heldKeys;
  public static int inputMode;
  public static int screenId = 6;
  public Image[] backgroundImages;
  public Image[] alternateImages;
  public Image[] bk2Images;
  public Image glowImage;
  public Image[] padImages;
  public boolean selectionMade;
  public Image[] progressImages;
  public Image[] altProgressImages;
  public Image highlightImage;
  public Image shopBagImage;
  public Image[] shopFrames;
  public Image[] digitImages;
  public Image lockImage;
  public Image overlayImage;
  public static Image[] frameImages = new Image[2];
  public static Image splashImage;
  public Image banner;
  public Image hintImage;
  public Image[] tapImages;
  public static boolean comboActive = false;
  public static boolean running = true;
  public static byte keyAction;
  public static Image topImage;
  public static Image bottomImage;
  public static long frameTime;
  public static long startTime;
  public static long[] timeStamps;
  public final String[] menuLabels;
  public String[] helpLines;
  public String[] storyLines;
  public String[] tipLines;
  public int[] itemPrices;
  public int[] itemCounts;
  public int selectedItem;
  public static int itemCursor;
  public byte[] saveData;
  public static int actionCounter;
  public byte[] unlockFlags;
  public byte[] bufferC;
  public boolean needsRedraw;
  public final short[] speedTable;
  public int perfectHits;
  public int goodHits;
  public int missedHits;
  public int score;
  public int totalScore;
  public static int bonusCount;
  private static int[][] menuTable;
  public static int[] loadSteps;
  public static int menuChoice;
  public static int menuCount;
  public static byte mediaType;
  public static boolean introDone;
  public static boolean soundOn;
  public static byte mediaRepeat;
  public static boolean gameOver;
  public static boolean levelCleared;
  public static Player player;
  public Image[] practiceRoomImages;
  public static Image pointerImage;
  public static Image pointerMirror;
  public Image dimmedImage;
  public Image bottomBanner;
  public Image[] textBoxImages;
  public Image[] mapTextImages;
  public static Image cornerImage;
  public int viewLeft;
  public int viewTop;
  public int viewBottom;
  public int viewRight;
  public boolean scrollingX;
  public boolean scrollingY;
  public int panelLeft;
  public int panelRight;
  public int panelTop;
  public int panelMiddle;
  public int panelHeight;
  public int streak;
  public int dialogState;
  public int hitDirection;
  public static int progress;
  public static int rowCount;
  public static int colCount;
  public static int stepCount;
  public static int tickCount;
  public int noteIndex;
  public boolean voiceOn;
  public boolean paused;
  public int stageType;
  public boolean voicePlaying;
  public int beatIndex;
  public int selectedSong;
  public boolean[] laneFlags;
  public int[] laneTargets;
  public int promptCount;
  public static int earnedPoints;
  public static int bonusPoints;
  public static int[] records;
  public int blinkTimer;
  public static int[] padHits;
  public static int speedLevel;
  public static int powerLevel;
  public static int skillLevel;
  public static int[] padHealth;
  public static int rank;
  public static int timerIndex;
  public int hitIndex;
  public int targetPad;
  public static int stage;
  public static boolean finished;
  public boolean menuOpened;
  public static int maxEnergy;
  public static int[] padEnergy;
  public static int energyTimer;
  public int[] targetCells;
  public int[] tapX;
  public int[] tapY;
  public int drawX;
  public int drawY;
  public int tapKey;
  public byte flashFrame;
  public int markX;
  public int markY;
  public int[] effectStates;
  public static int menuOffset;
  public static int menuLength;
  public static int menuState;
  public int menuMode;
  public int pointerX;
  public int pointerY;
  public static int hintStep;
  public String playerName;

  private void drawPlayScreen() {
    updateTimers();
    fillScreen(0);
    graphics.setClip(0, 0, 240, 320);

    // Board and frame depend on the stage type
    if (stageType == 0) {
      drawBoard(1, 3, 5, 7, 0, 2, 4, 6, 0, 1, 2, 3, backgroundImages);
      graphics.drawImage(frameImages[0], 0, 0, 20);
    } else if (stageType == 1) {
      drawBoard(1, 3, 5, 7, 0, 2, 4, 6, 0, 1, 2, 3, alternateImages);
      graphics.drawImage(frameImages[1], 0, 0, 20);
    } else if (stageType == 2) {
      drawBoard(1, 3, 5, 7, 0, 2, 4, 6, 0, 1, 2, 3, bk2Images);
      graphics.drawImage(frameImages[0], 0, 0, 20);
    }

    // Tap marker on the pressed corner key
    switch (tapKey) {
      case 1:
        drawSelection(targetCells[0], targetCells[1]);
        drawX = tapX[0];
        drawY = tapY[0];
        if (stageType == 0 || stageType == 2) {
          graphics.setClip(drawX, drawY, tapImages[0].getWidth(), tapImages[0].getHeight());
          graphics.drawImage(tapImages[0], drawX, drawY, 20);
          setLayoutLeft();
        } else if (stageType == 1) {
          graphics.setClip(drawX, drawY, tapImages[1].getWidth(), tapImages[1].getHeight());
          graphics.drawImage(tapImages[1], drawX, drawY, 20);
          setLayoutLeft();
        }
        break;
      case 3:
        drawSelection(targetCells[2], targetCells[1]);
        drawX = tapX[1];
        drawY = tapY[0];
        if (stageType == 0 || stageType == 2) {
          graphics.setClip(drawX, drawY, tapImages[0].getWidth(), tapImages[0].getHeight());
          graphics.drawImage(tapImages[0], drawX, drawY, 20);
          setLayoutRight();
        } else if (stageType == 1) {
          graphics.setClip(drawX, drawY, tapImages[1].getWidth(), tapImages[1].getHeight());
          graphics.drawImage(tapImages[1], drawX, drawY, 20);
          setLayoutRight();
        }
        break;
      case 7:
        drawSelection(targetCells[0], targetCells[3]);
        drawX = tapX[0];
        drawY = tapY[1];
        if (stageType == 0 || stageType == 2) {
          graphics.setClip(drawX, drawY, tapImages[0].getWidth(), tapImages[0].getHeight());
          graphics.drawImage(tapImages[0], drawX, drawY, 20);
          setLayoutBottomLeft();
        } else if (stageType == 1) {
          graphics.setClip(drawX, drawY, tapImages[1].getWidth(), tapImages[1].getHeight());
          graphics.drawImage(tapImages[1], drawX, drawY, 20);
          setLayoutBottomLeft();
        }
        break;
      case 9:
        drawSelection(targetCells[2], targetCells[3]);
        drawX = tapX[1];
        drawY = tapY[1];
        if (stageType == 0 || stageType == 2) {
          graphics.setClip(drawX, drawY, tapImages[0].getWidth(), tapImages[0].getHeight());
          graphics.drawImage(tapImages[0], drawX, drawY, 20);
          setLayoutBottomRight();
        } else if (stageType == 1) {
          graphics.setClip(drawX, drawY, tapImages[1].getWidth(), tapImages[1].getHeight());
          graphics.drawImage(tapImages[1], drawX, drawY, 20);
          setLayoutBottomRight();
        }
        break;
    }

    graphics.setClip(0, 0, 240, 320);
    if (stageType == 0 || stageType == 2) {
      if (progress > 50) graphics.drawImage(progressImages[0], 0, 37, 20);
      if (progress > 80) graphics.drawImage(progressImages[1], 0, 37, 20);
    } else if (stageType == 1) {
      if (progress > 50) graphics.drawImage(altProgressImages[0], 0, 37, 20);
      if (progress > 80) graphics.drawImage(altProgressImages[1], 0, 37, 20);
    }

    // Highlight the direction that was hit
    if (hitDirection == 0) {
      markX = 118;
      markY = 278;
      graphics.setClip(0, 166, 83, 40);
      graphics.drawImage(highlightImage, 0, 38, 20);
      if (flashFrame == 1) {
        graphics.setClip(52, 138, glowImage.getWidth(), glowImage.getHeight());
        graphics.drawImage(glowImage, 52, 138, 20);
        flashFrame = 0;
      }
    } else if (hitDirection == 1) {
      markX = 160;
      markY = 238;
      graphics.setClip(100, 36, 40, 109);
      graphics.drawImage(highlightImage, 0, 38, 20);
      if (flashFrame == 1) {
        graphics.setClip(78, 113, glowImage.getWidth(), glowImage.getHeight());
        graphics.drawImage(glowImage, 78, 113, 20);
        flashFrame = 0;
      }
    } else if (hitDirection == 3) {
      markX = 202;
      markY = 278;
      graphics.setClip(159, 166, 81, 40);
      graphics.drawImage(highlightImage, 0, 38, 20);
      if (flashFrame == 1) {
        graphics.setClip(104, 139, glowImage.getWidth(), glowImage.getHeight());
        graphics.drawImage(glowImage, 104, 139, 20);
        flashFrame = 0;
      }
    } else if (hitDirection == 2) {
      markX = 160;
      markY = 316;
      graphics.setClip(100, 212, 40, 108);
      graphics.drawImage(highlightImage, 0, 38, 20);
      if (flashFrame == 1) {
        graphics.setClip(78, 162, glowImage.getWidth(), glowImage.getHeight());
        graphics.drawImage(glowImage, 78, 162, 20);
        flashFrame = 0;
      }
    }

    graphics.setClip(0, 0, 240, 320);
    drawRoleIcons();
    if (voiceOn && promptCount < 4 && player.getState() == 300 && !paused) {
      playPrompt();
    } else {
      voicePlaying = false;
    }
    graphics.drawImage(padImages[0], (240 - padImages[0].getWidth()) / 2 + 1, 136, 20);
    if (!soundOn && (timeStamps[timerIndex] - 106L * (frameTime - startTime)) / timeStamps[timerIndex] == 106L) {
      actionCounter = 0;
    }
    drawNumber(score, 177, 250, 10, 10, 2);
    drawEffects();

    // Energy overlays on the four pads
    graphics.setClip(77, 161, 37, 37);
    if (padEnergy[0] <= 400) graphics.drawImage(padImages[2], 77, 161, 20);
    if (padEnergy[0] <= 200) graphics.drawImage(padImages[1], 77, 161, 20);
    graphics.setClip(103, 137, 37, 37);
    if (padEnergy[1] <= 400) graphics.drawImage(padImages[2], 103, 137, 20);
    if (padEnergy[1] <= 200) graphics.drawImage(padImages[1], 103, 137, 20);
    graphics.setClip(103, 185, 37, 37);
    if (padEnergy[2] <= 400) graphics.drawImage(padImages[2], 103, 185, 20);
    if (padEnergy[2] <= 200) graphics.drawImage(padImages[1], 103, 185, 20);
    graphics.setClip(129, 161, 37, 37);
    if (padEnergy[3] <= 400) graphics.drawImage(padImages[2], 129, 161, 20);
    if (padEnergy[3] <= 200) graphics.drawImage(padImages[1], 129, 161, 20);
  }

  private static void drawText(String str, int x, int y, int fg, int shadow) {
    if (x == -1) {
      x = (240 - font.stringWidth(str)) / 2;
    }
    graphics.setFont(font);
    graphics.setClip(0, 0, 240, 320);

    if (shadow >= 0) {
      graphics.setColor(shadow);

      graphics.drawString(str, x + 1, y, 20);
      graphics.drawString(str, x - 1, y, 20);
      graphics.drawString(str, x, y + 1, 20);
      graphics.drawString(str, x, y - 1, 20);
    }

    graphics.setColor(fg);

    graphics.drawString(str, x, y, 20);
  }

  private static void drawTextAligned(String str, int x, int y, int fg, int shadow, int anchor) {
    if (x == -1) {
      x = (240 - font.stringWidth(str)) / 2;
    }
    graphics.setFont(font);

    if (shadow >= 0) {
      graphics.setColor(shadow);

      graphics.drawString(str, x + 1, y, anchor);
      graphics.drawString(str, x - 1, y, anchor);
      graphics.drawString(str, x, y + 1, anchor);
      graphics.drawString(str, x, y - 1, anchor);
    }

    graphics.setColor(fg);

    graphics.drawString(str, x, y, anchor);
  }

  private static void drawStatusLine(String left, String right) {
    if (left != null) {
      drawText(left, 3, 320 - lineHeight, 0, 16777215);
    }
    if (right != null) {
      drawText(right, 240 - font.stringWidth(right) - 2, 320 - lineHeight, 0, 16777215);
    }
  }

  private static void clearKey() { keyAction = -1; }

  private static void drawScrollText(String text, int fgColor) {
    int index = 0;
    if (keyAction != -1 && !introDone) {
      if (keyAction == 1) {
        if (menuOffset < menuLength - 1) {menuOffset++;
          mediaType += 12;
        }
      } else if (menuOffset > 0) {
        menuOffset--;
        mediaType -= 12;
      }
      clearKey();
    } else if (introDone && mediaType > 0) {
        if (keyAction == 2 && menuOffset > 0) {
          mediaType -= 12;
          menuOffset--;
          clearKey();
        }
      }
    int y = 2 - mediaType * (lineHeight + 1);
    introDone = false;
    // Lines are separated by '^'
    while (y < 2 + (lineHeight + 1) * 12) {
      int next = text.indexOf(94, index);
      if (next == -1) next = text.length();
      String line = text.substring(index, next);
      if (y >= 2) {
        drawText(line, (240 - font.stringWidth(line)) / 2 + 1, y + 1, 4473924, 0);
        drawText(line, -1, y, fgColor, -1);
      }
      y += lineHeight + 1;
      index = next + 1;
      if (index > text.length()) {
        introDone = true;
        break;
      }
    }
  }

  private static Image loadImage(String name) {
    try {
      return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private static void clearScreen() {
    graphics.setColor(-1);
    graphics.fillRect(0, 0, 240, 320);
  }

  private void releaseTitleImages() {
    splashImage = null;
    hintImage = null;
    banner = null;
  }

  private void updateMainMenu() {
    fillScreen(0);
    clipRect(0, 0, 240, 320);
    if (hintImage == null) {
      hintImage = loadImage("menuworld");
    }
    if (pointerImage == null) {
      pointerImage = loadImage("selpointer0");
    }
    if (banner == null) {
      banner = loadImage("splash1");
    }
    pointerMirror = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), 2);
    drawImage(banner, 0, 0, 20);
    drawImage(hintImage, (240 - hintImage.getWidth()) / 2, 97, 20);

    // Pointer animation cycles every 12 frames
    blinkTimer++;
    if (blinkTimer >= 6 && blinkTimer < 12) {
      drawImage(pointerImage, pointerX, pointerY + 24 * (currentLevel - 1), 20);
      drawImage(pointerImage, pointerX, pointerY + 24 * (currentLevel - 1), 20);
      drawImage(pointerMirror, pointerX + 165, pointerY + 24 * (currentLevel - 1), 20);
      drawImage(pointerMirror, pointerX + 165, pointerY + 24 * (currentLevel - 1), 20);
    } else {
      if (blinkTimer >= 12) {
        blinkTimer = 0;
      }
      drawImage(pointerImage, pointerX, pointerY + 24 * (currentLevel - 1), 20);
      drawImage(pointerMirror, pointerX + 165, pointerY + 24 * (currentLevel - 1), 20);
    }

    if (menuMode == 0) {
      if (dialogState == 1) {
        processDialog(0);
        return;
      }
      if (isKeyPressed(5140)) {
        currentLevel--;
        if (currentLevel < 1) currentLevel = 9;
      } else if (isKeyPressed(10560)) {
        currentLevel++;
        if (currentLevel > 9) currentLevel = 1;
      } else if (isKeyPressed(49184)) {
        switch (currentLevel) {
          case 1:
            if (loadProgress()) {
              releaseTitleImages();
              for (int i = 0; i < textBoxImages.length; i++) {
                textBoxImages[i] = null;
              }
              running = false;
              screenId = 17;
              break;
            }
            newGame();
            resetRound();
            for (int i = 0; i < padEnergy.length; i++) {
              padEnergy[i] = maxEnergy;
            }
            maxEnergy = 1000;
            dialogState = 0;
            screenId = 17;
            currentLevel = 1;
            running = false;
            startPlay();
            break;
          case 2:
            releaseTitleImages();
            for (int i = 0; i < practiceRoomImages.length; i++) {
              practiceRoomImages[i] = loadImage(new StringBuffer("practiceroom").append(i).toString());
            }
            for (int i = 0; i < textBoxImages.length; i++) {
              textBoxImages[i] = loadImage(new StringBuffer("textkuang").append(i).toString());
            }
            dialogState = 0;
            screenId = 112;
            break;
          case 3:
            releaseTitleImages();
            for (int i = 0; i < textBoxImages.length; i++) {
              textBoxImages[i] = loadImage(new StringBuffer("textkuang").append(i).toString());
            }
            for (int i = 0; i < mapTextImages.length; i++) {
              mapTextImages[i] = loadImage(new StringBuffer("maptext").append(i).toString());
            }
            dialogState = 0;
            screenId = 118;
            break;
          case 4:
            releaseTitleImages();
            shopBagImage = loadImage("shopbag");
            lockImage = loadImage("suo");
            overlayImage = loadImage("jiesuo");
            for (int i = 0; i < shopFrames.length; i++) {
              shopFrames[i] = loadImage(new StringBuffer("shopkuang").append(i).toString());
            }
            for (int i = 0; i < digitImages.length; i++) {
              digitImages[i] = loadImage(new StringBuffer("shopping").append(i).toString());
            }
            pointerImage = loadImage("selpointer0");
            bottomBanner = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), 7);
            dimmedImage = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), 5);
            initShop();
            dialogState = 0;
            screenId = 12;
            break;
          case 5:
            releaseTitleImages();
            screenId = 129;
            break;
          case 6:
          case 7:
          case 8:
            releaseTitleImages();
            enterSelect(currentLevel);
            break;
          case 9:
            screenId = 130;
            break;
        }
      }
    }
  }

  private static void enterSelect(int groupIndex) {
    pointerImage = loadImage("selpointer0");
    cornerImage = loadImage("set");
    stepIndex = 0;
    mediaRepeat = (byte) (groupIndex - 1);
    screenId = 11;
  }

  private void initLevel() {
    resetRound();
    resetBoard();
    currentLevel = 1;
    menuOpened = false;
    menuChoice = -1;
    streak = 0;
    finished = false;
    levelCleared = false;
    menuMode = 0;
    screenId = 5;
    running = true;
    promptCount = 0;
    timerIndex = 0;
    selectedSong = -1;
    for (int i = 0; i < laneTargets.length; i++) {
      laneTargets[i] = -1;
    }
    for (int i = 0; i < laneFlags.length; i++) {
      laneFlags[i] = false;
    }
    hintStep = 0;
    viewLeft = 0;
    viewTop = 40;
    viewBottom = 320;
    viewRight = 240;
    scrollingX = false;
    scrollingY = false;
    panelLeft = 0;
    panelRight = 240;
    panelTop = 150;
    panelMiddle = 170;
    panelHeight = 140;
    paused = false;
    if (!soundOn) {
      stopMusic();
      return;
    }
    playMusic(10);
  }

  private void newGame() {
    energyTimer = 0;
    for (int i = 0; i < padEnergy.length; i++) {
      padEnergy[i] = maxEnergy / 2;
    }
    maxEnergy = 1000;
    stage = 1;
    earnedPoints = 0;
    bonusPoints = 0;
    totalScore = 0;
    streak = 0;
    keyAction = -1;
    hintStep = 0;
    gameOver = false;
    resetItems();
    itemCursor = 0;
    fillArray(itemCounts, 0);
    fillArray(records, 0);
    itemCounts[35] = 49;
    needsRedraw = true;
    rank = 0;
    playerName = " ";
    speedLevel = 1;
    powerLevel = 1;
    skillLevel = 1;
    maxEnergy = 1000;
    padHealth[0] = 100;
    padHealth[1] = 100;
    padHealth[2] = 100;
    padHealth[3] = 100;
    padHits[0] = 0;
    padHits[1] = 0;
    padHits[2] = 0;
    padHits[3] = 0;
    comboActive = false;
    bonusCount = 0;
    currentLevel = 1;
    for (int i = 0; i < 41; i++) {
      unlockFlags[i] = 0;
    }
    unlockFlags[0] = 1;
    unlockFlags[1] = 1;
    unlockFlags[2] = 1;
    unlockFlags[3] = 1;
  }

  private void startStage() {
    targetPad = -1;
    hitDirection = -1;
    selectionMade = false;
    for (int i = 0; i < padEnergy.length; i++) {
      padEnergy[i] = maxEnergy / 2;
    }
    energyTimer = 0;
    resetNotes();
    progress = 0;
    tickCount = 0;
    rowCount = 0;
    stepCount = 0;
    colCount = 0;
    hitIndex = 0;
    score = 0;
    perfectHits = 0;
    goodHits = 0;
    missedHits = 0;
    comboActive = false;
    bonusCount = 0;
    paused = false;
    for (int i = 0; i < effectStates.length; i++) {
      effectStates[i] = 2;
    }
    promptCount = 0;
    noteIndex = 0;
    beatIndex = 0;
  }

  private void onMenuKey(int menuIndex) {
    switch (screenId) {
      case 9:
        switch (menuIndex) {
          case 1:
          case 36:
            paused = false;
            screenId = 7;
            actionCounter = speedTable[saveData[0] - 1];
            startTimer();
            System.currentTimeMillis();
            break;
          case 5:
            screenId = 130;
            break;
          case 2:
            screenId = 131;
            break;
          case 3:
            pointerImage = loadImage("selpointer0");
            cornerImage = loadImage("set");
            screenId = 11;
            mediaRepeat = 5;
            break;
          case 4:
            screenId = 11;
            mediaRepeat = 7;
            break;
        }
        break;
    }
  }

  private void onOptionKey(int menuIndex) {
    switch (screenId) {
      case 31:
        menuIndex &= 0xffff;
        switch (menuIndex) {
          case 1:
            screenId = 13;
            startMusic();
            break;
          case 2:
            initLevel();
            break;
          case 4:
            screenId = 0;
            break;
          case 3:
            screenId = 29;
            mediaRepeat = 6;
            break;
        }
        break;
    }
  }

  private static void resetInput(int mode) {
    inputMode = mode;
    heldKeys = 0;
    keyBits = 0;
    releasedKeys = 0;
  }

  private void navigateMenu() {
    if (menuCount > 1) {
      // Skip disabled entries (flag 0x20000)
      if ((keyBits & 0x1414) != 0) {
        do {
          currentLevel--;
          if (currentLevel <= 0) {
            currentLevel = loadSteps.length - 4;
          }
        } while ((loadSteps[currentLevel] & 0x20000) != 0);

        stepIndex = 0;
      } else if ((keyBits & 0x2940) != 0) {
        do {
          currentLevel++;
          if (currentLevel > loadSteps.length - 4) {
            currentLevel = 1;
          }
        } while ((loadSteps[currentLevel] & 0x20000) != 0);

        stepIndex = 0;
      }

      if ((keyBits & 0x4020) != 0 || (keyBits & 0x8000) != 0) {
        if (menuCount > 1) {
          menuChoice = loadSteps[currentLevel];
          menuState = 3;
        }
      }
    } else {
      menuChoice = loadSteps[loadSteps.length - 1];
      menuState = 3;

      if (menuCount == 0) onMenuKey(menuChoice);
    }
  }

  private static void loadMenu(int pageIndex, int cursorIndex) {
    currentLevel = cursorIndex;
    loadSteps = menuTable[pageIndex];

    menuCount = 0;
    for (int i = 1; i <= loadSteps.length - 3; i++)
      if ((loadSteps[i] & 0x20000) == 0) menuCount++;
    if (menuCount > 0) {
      while ((loadSteps[currentLevel] & 0x20000) != 0) {

        currentLevel++;
        if (currentLevel > loadSteps.length - 3) currentLevel = 1;
      }
    }
    menuState = 0;
    menuChoice = -1;
  }
}
