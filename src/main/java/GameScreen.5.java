import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends FullCanvas implements Runnable {
   public static int tempValue;
   public int[] cellX;
   public int[] cellY;
   public int[] cellW;
   public int[] cellHeights;
   public int[] cellFlags;
   public int[] cellIndex;
   public int[] offsetsG;
   public int[] cellState;
   public static int currentLevel = 1;
   public static Random random = new Random();
   public static Font font;
   public static Graphics graphics;
   public static int heldKeys;
   public static int keyBits;
   public static int previousKeys;
   public static int pendingAction;
   public static int screenId = 6;
   public Image[] backgrounds;
   public Image[] comboImages;
   public Image loadingImage;
   public Image[] roleImages;
   public boolean active;
   public Image[] hintImages;
   public Image[] headImages;
   public Image[] iconImages;
   public Image[] helpImages;
   public Image[] arrowImages;
   public Image overlayImage;
   public Image cursorImage;
   public Image[] shopItems;
   public Image[] bk2Images;
   public Image menuImage;
   public Image[] shopFrames;
   public Image backgroundImage;
   public static Image frameImage;
   public static Image[] cardImages = new Image[2];
   public static Image splashImage;
   public Image banner;
   public Image pressStartImage;
   public Image arrowImage;
   public Image numberImage;
   public Image menuFontImage;
   public Image[] archiveImages;
   public static boolean started = false;
   public int[] itemPrices;
   public int[] cardValues;
   public int itemCount;
   public static int actionCounter;
   public static int nextLevel;
   public static int tempLevel;
   public static boolean paused;
   public static Player player;
   public static int[] mediaSizes;
   public static byte[] buffer;
   public static byte checksum;
   public Image[] chartIcons;
   public Image lightImage;
   public Image backgroundImage2;
   public Image[] leftFrames;
   public Image[] headSprites;
   public Image[] actorImages;
   public Image bottomIcon;
   public static Image arrowLeft;
   public static Image arrowRight;
   public static Image pointerImage;
   public Image dimmedImage;
   public Image bottomBanner;
   public Image[] textBoxImages;
   public boolean bonusReady;
   public int actionCode;
   public int comboCount;
   public boolean bonusLocked;
   public boolean drawEnabled;
   public int introTimer;
   public int tileIndex;
   public int hudMarginX;
   public int hudMarginY;
   public int buttonY;
   public int buttonSpacing;
   public int fadeStep;
   public int introY;
   public int clipY;
   public int clipHeight;
   public int pressTimer;
   public int slideOffset;
   public String[] menuLabels2;
   public int menuSelection;
   public int choiceIndex;
   public boolean hasModeOne;
   public boolean hasModeTwo;
   public boolean hasModeThree;
   public boolean hidden;
   public int menuPage;
   public int slotSelection;
   public int chosenMode;
   public int selectedItem;
   public static boolean autoPlay;
   public int[] equippedItems;
   public int equipCount;
   public int chosenSongId;
   public int animTick;
   public boolean firstRun;

   private void renderFrame(Graphics value) {
      // keys that went down since the previous frame
      keyBits = ~previousKeys & heldKeys;
      previousKeys = heldKeys;
      graphics = value;
      DirectUtils.getDirectGraphics(graphics);
      setClipRect(0, 0, 240, 320);

      try {
         if (this.actionCode == 0) {
            this.updateWipe(1);
         } else {
           switch (screenId) {
            case 1:
               clearScreen();
               break;
            case 2:
               this.loadResources();
               break;
            case 4:
               this.drawSubMenu();
               break;
            case 5:
               this.drawEnabled = false;
               this.updateTitle();
               break;
            case 6:
                this.loadAssets();
             break;
            case 7:
               this.drawEnabled = false;
               this.updateGame();
               if (autoPlay) {
                  if (!this.bonusReady) {
                     playMusic(this.equippedItems[this.equipCount]);
                     if (player.getState() == 300 && !hidden) {
                        this.comboCount++;
                        this.bonusLocked = true;
                        if (this.equipCount < this.selectedItem) {
                           if (this.comboCount > 118) {
                              this.equipCount++;
                              this.comboCount = 0;
                              this.bonusLocked = false;
                           }
                           break;
                        }

                        actionCounter = 0;
                        this.comboCount = 0;
                        this.bonusLocked = false;
                     }
                     break;
                  }
                  if(player != null){
                    updateTrackSequence();
                  }
                  break;
               }
               if (this.menuSelection == 0 && this.bonusReady) {
                  playMusic(8);
               } else {
                  playMusic(this.chosenSongId);
               }
               break;
            case 8:
               this.updateCharacterSelect();
               break;
            case 9:
               this.drawEnabled = true;
               this.updateMenu();
               break;
            case 11:
               this.updateMenu2();
               break;
            case 12:
               playMusic(10);
               this.drawShop();
               break;
            case 13:
               playMusic(10);
               break;
            case 17:
               playMusic(10);
               this.updatePlayScreen();
               break;
            case 18:
               playMusic(10);
               this.drawResultScreen();
               break;
             case 30:
             this.restartGame();
             break;
           case 31:
             this.updateLevelSelect();
             break;
           case 110:
             this.drawArchiveList();
             break;
           case 111:
             this.updateRoleSelect();
             break;
           case 112:
             this.updateLevelMenu();
             this.releaseTitleImages();
             break;
           case 113:
             this.updateRoleSelect();
             break;
           case 115:
             this.drawStatsScreen();
             break;
           case 116:
             this.updateSongMenu();
             break;
           case 117:
             this.updateSongPlay();
             break;
           case 118:
             this.updateSceneSelect();
             break;
           case 119:
             this.updateSongPlay();
             break;
           case 120:
             this.drawPressKeyScreen();
             break;
           case 121:
             this.drawSlideInMenu();
             break;
           case 122:
             playMusic(10);
             this.renderScene();
             break;
           case 123:
             playMusic(10);
             this.showTutorialPrompt();
             break;
           case 124:
             playMusic(10);
             this.animateSlide();
             break;
           case 125:
             playMusic(10);
             this.drawMainMenu();
             break;
             case 126:
               this.drawIntroAnimation();
               break;
            case 127:
               this.drawTitleFade();
               break;
            case 128:
               this.drawOverwritePrompt();
               break;
           case 129:
             this.drawExitConfirm();
             break;
           case 130:
             this.drawExitDialog();
             break;
           case 131:
             this.drawResetConfirm();
             break;
           case 199:
             this.drawPauseMenu();
             break;
            default:
               break;
         }
            if (pendingAction != 0) {
               heldKeys = 0;
            }

         pendingAction = 0;
         graphics = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void drawIntroAnimation() {
    fillScreen(0x000000);
    drawIfPresent(chartIcons[0], 0, 320 - chartIcons[0].getHeight() - 30, 20);
    drawScrollingTiles();
    graphics.setClip(0, 0, 240, 320);
    introTimer++;

    if (introTimer < 6) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            cellState[0] += 1;
            if (cellState[0] > 2) cellState[0] = 2;
        }
        graphics.drawImage(chartIcons[1], cellX[cellState[0]], introY, 24);
    }
    if (introTimer >= 6 && introTimer < 18) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            cellState[1] += 1;
            if (cellState[1] > 6) cellState[1] = 6;
        }
        graphics.drawImage(chartIcons[2], cellY[cellState[1]], introY, 24);
    }
    if (introTimer >= 18 && introTimer < 24) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            cellState[2] += 1;
            if (cellState[2] > 2) cellState[2] = 2;
        }
        graphics.drawImage(chartIcons[3], cellW[cellState[2]], introY, 24);
    }
    if (introTimer >= 24 && introTimer < 26) {
        graphics.drawImage(chartIcons[5], 137, introY, 24);
    }
    if (introTimer >= 26 && introTimer < 36) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            cellState[3] += 1;
            if (cellState[3] > 5) cellState[3] = 5;
        }
        graphics.drawImage(chartIcons[4], cellHeights[cellState[3]], introY, 24);
    }
    if (introTimer >= 36 && introTimer < 60) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            cellState[4] += 1;
            if (cellState[4] > 6) cellState[4] = 6;
        }
        graphics.drawImage(chartIcons[5], cellFlags[cellState[4]], introY, 24);
    }
    if (introTimer >= 60 && introTimer < 68) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            cellState[5] += 1;
            if (cellState[5] > 3) cellState[5] = 3;
        }
        graphics.drawImage(chartIcons[6], cellIndex[cellState[5]], introY, 24);
    }
    if (introTimer >= 68 && introTimer < 70) {
        graphics.drawImage(chartIcons[7], 178, introY, 24);
    }
    if (introTimer >= 70 && introTimer < 96) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            cellState[6] += 1;
            if (cellState[6] > 12) {
                cellState[6] = 12;
                screenId = 127;
            }
        }
        graphics.drawImage(chartIcons[7], offsetsG[cellState[6]], introY, 24);
    }
  }

  private void drawTitleFade() {
    fillScreen(0x000000);
    if (fadeStep < 6) {
        graphics.drawImage(chartIcons[8], 0, (320 - chartIcons[8].getHeight()) / 2, 20);
    } else if (fadeStep >= 6 && fadeStep < 12) {
        graphics.drawImage(chartIcons[9], 0, (320 - chartIcons[9].getHeight()) / 2, 20);
    } else if (fadeStep >= 12 && fadeStep < 18) {
        graphics.drawImage(chartIcons[10], 0, (320 - chartIcons[10].getHeight()) / 2, 20);
    } else if (fadeStep >= 18 && fadeStep < 24) {
        graphics.drawImage(chartIcons[11], 0, (320 - chartIcons[11].getHeight()) / 2, 20);
    } else if (fadeStep >= 24 && fadeStep < 30) {
        graphics.drawImage(chartIcons[12], 0, (320 - chartIcons[12].getHeight()) / 2, 20);
    } else if (fadeStep >= 30 && fadeStep < 36) {
        graphics.drawImage(chartIcons[13], 0, (320 - chartIcons[13].getHeight()) / 2, 20);
    } else if (fadeStep >= 36 && fadeStep < 42) {
        graphics.drawImage(chartIcons[14], 0, (320 - chartIcons[14].getHeight()) / 2, 20);
    } else if (fadeStep >= 42 && fadeStep < 54) {
        graphics.drawImage(chartIcons[14], 0, (320 - chartIcons[14].getHeight()) / 2, 20);
        graphics.setColor(0xFFFFFF);
        graphics.setClip(0, clipY, 240, 132);
        graphics.fillRect(0, 0, 240, 132);
        graphics.setClip(0, 189, 240, clipHeight);
        graphics.fillRect(0, 189, 240, 132);
        clipY = clipY > 0 ? clipY - 12 : 0;
        clipHeight = clipHeight < 132 ? clipHeight + 12 : 132;
    } else if (fadeStep == 54) {
        screenId = 120;
        fadeStep = 0;
        for (int i = 0; i < chartIcons.length; i++) {
            chartIcons[i] = null;
        }
        lightImage = null;
    }
    fadeStep++;
  }

  private void drawScrollingTiles() {
    for (int col = 0; col < 2; col++) {
        for (int row = 0; row < 2; row++) {
            graphics.setClip(hudMarginX + col * 150, hudMarginY + row * 100, lightImage.getWidth() / 3, lightImage.getHeight());
            drawIfPresent(lightImage, hudMarginX - 49 * tileIndex + col * 150, hudMarginY + row * 100, 20);
        }
    }
    for (int col = 0; col < 2; col++) {
        for (int row = 0; row < 2; row++) {
            graphics.setClip(buttonY + col * 200, buttonSpacing + row * 170, lightImage.getWidth() / 3, lightImage.getHeight());
            drawIfPresent(lightImage, buttonY - 49 * tileIndex + col * 200, buttonSpacing + row * 170, 20);
        }
    }
    tileIndex = tileIndex < 3 ? tileIndex + 1 : 0;
  }

   private void drawPressKeyScreen() {
    fillScreen(0x000000);
    pressTimer++;
    drawIfPresent(splashImage, 0, 0, 20);
    drawIfPresent(banner, 0, 320 - banner.getHeight(), 20);
    if (pressTimer < 6) {
        drawIfPresent(pressStartImage, (240 - pressStartImage.getWidth()) / 2, 320 - pressStartImage.getHeight(), 20);
    } else if (pressTimer >= 6 && pressTimer < 8) {
        // Intentionally blank to create blinking effect
    } else {
        pressTimer = 0;
    }
    if (isKeyPressed(16416) || isKeyPressed(32768) || isKeyPressed(65536) ||
        isKeyPressed(2304) || isKeyPressed(1028) || isKeyPressed(4112) ||
        isKeyPressed(8256) || isKeyPressed(1) || isKeyPressed(2) ||
        isKeyPressed(4) || isKeyPressed(8) || isKeyPressed(16) ||
        isKeyPressed(32) || isKeyPressed(64) || isKeyPressed(128) ||
        isKeyPressed(256) || isKeyPressed(512) || isKeyPressed(262144) ||
        isKeyPressed(524288)) {
        pressStartImage = null;
        screenId = 121;
    }
  }

   private void drawSlideInMenu() {
    fillScreen(0x000000);
    slideOffset += 20;
    drawIfPresent(banner, 0, 320 - banner.getHeight() - slideOffset, 20);
    if (slideOffset > 240) {
        slideOffset = 240;
        splashImage = null;
        arrowLeft = loadImage("selRolep");
        arrowRight = Image.createImage(arrowLeft, 0, 0, arrowLeft.getWidth(), arrowLeft.getHeight(), 2);
        screenId = 110;
    }
  }

   private void drawMainMenu() {
     for (int i = 0; i < backgrounds.length; i++) {
         backgrounds[i] = null;
     }
     graphics.drawImage(menuImage, 0, 0, 20);
     drawActor(actorImages[11]);
     animTick++;

     if (animTick >= 6) {
         if (animTick >= 6 && animTick < 12) {
             drawIfPresent(dimmedImage, (240 - dimmedImage.getWidth()) / 2, 235, 20);
             drawIfPresent(bottomBanner, (240 - dimmedImage.getWidth()) / 2, 55, 20);
             drawIfPresent(dimmedImage, (240 - dimmedImage.getWidth()) / 2, 235, 20);
             drawIfPresent(bottomBanner, (240 - dimmedImage.getWidth()) / 2, 55, 20);
         } else if (animTick >= 12) {
             animTick = 0;
             drawIfPresent(dimmedImage, (240 - dimmedImage.getWidth()) / 2, 235, 20);
             drawIfPresent(bottomBanner, (240 - dimmedImage.getWidth()) / 2, 55, 20);
         }
     } else {
         drawIfPresent(dimmedImage, (240 - dimmedImage.getWidth()) / 2, 235, 20);
         drawIfPresent(bottomBanner, (240 - dimmedImage.getWidth()) / 2, 55, 20);
     }

     drawLeftTopBanner();
     drawRightTopBanner();
     graphics.setClip(0, 0, 240, 320);
     graphics.setColor(0xFF0000);
     graphics.drawImage(shopFrames[1], (240 - shopFrames[0].getWidth()) / 2, 80 + menuSelection * 40, 0);
     graphics.setColor(0xFFFFFF);
     graphics.setFont(font);

     for (int i = 0; i < 4; i++) {
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(shopFrames[0], (240 - shopFrames[0].getWidth()) / 2, 80 + i * 40, 0);
         graphics.setClip(0, 0, 240, 320);
         graphics.drawString(menuLabels2[i], 80, 91 + i * 40, 0);
         graphics.setClip(50, 89 + i * 40, numberImage.getWidth() / 10, numberImage.getHeight());
         drawIfPresent(numberImage, 33 - numberImage.getWidth() / 10 * i, 89 + 40 * i, 20);
     }

     if (isKeyPressed(2304)) {
         if (menuSelection < 3) {
             menuSelection++;
         } else {
             menuSelection = 0;
         }
     } else if (isKeyPressed(1028)) {
         if (menuSelection > 0) {
             menuSelection--;
         } else {
             menuSelection = 3;
         }
     } else if (isKeyPressed(32768)) {
         switch (menuSelection) {
             case 0:
                 chosenMode = 1;
                 autoPlay = false;
                 bonusReady = true;
                 screenId = 17;
                 break;
             case 1:
                 chosenMode = 2;
                 autoPlay = true;
                 bonusReady = true;
                 hasModeOne = true;
                 choiceIndex = 1;
                 screenId = 17;
                 break;
             case 2:
                 chosenMode = 0;
                 autoPlay = true;
                 bonusReady = true;
                 hasModeTwo = true;
                 choiceIndex = 2;
                 screenId = 17;
                 break;
             case 3:
                 chosenMode = 1;
                 autoPlay = true;
                 bonusReady = true;
                 hasModeThree = true;
                 choiceIndex = 3;
                 screenId = 17;
                 break;
         }
     } else if (isKeyPressed(65536)) {
         actionCode = 0;
         releaseAllImages();
         for (int i = 0; i < backgrounds.length; i++) {
             backgrounds[i] = null;
         }
         loadSpriteImages();
         firstRun = false;
         screenId = 5;
     }
  }

    private static void drawText(String text, int color, int x, int y) {
    graphics.setColor(color);
    font = Font.getFont(0, 0, 8);
    graphics.setFont(font);
    graphics.drawString(text, x, y, 20);
  }

    private void openArchive(int slot) {
    graphics.setColor(0x54F80E);
    if (slot == 1) {
        for (int i = 0; i < textBoxImages.length; i++) {
            textBoxImages[i] = null;
        }
        splashImage = null;
        arrowLeft = loadImage("selRolep");
        pointerImage = loadImage("selpointer0");
        backgroundImage2 = loadImage("creatRole");
        for (int i = 0; i < leftFrames.length; i++) {
            leftFrames[i] = loadImage(new StringBuffer("player").append(i).toString());
        }
        for (int i = 0; i < headSprites.length; i++) {
            headSprites[i] = loadImage(new StringBuffer("heada").append(i).toString());
        }
        actionCode = 0;
        screenId = 111;
    } else {
        for (int i = 0; i < textBoxImages.length; i++) {
            textBoxImages[i] = null;
        }
        actionCode = 0;
        screenId = 5;
    }
  }

  private void drawArchiveList() {
    fillScreen(0x000000);
    drawIfPresent(banner, 0, 0, 20);
    drawIfPresent(actorImages[6], (240 - actorImages[6].getWidth()) / 2, 120, 20);
    for (int i = 0; i < 3; i++) {
        drawIfPresent(arrowImage, (240 - arrowImage.getWidth()) / 2, 172 + 46 * i, 20);
    }
    for (int i = 1; i < 4; i++) {
        drawText(new StringBuffer("存档 ").append(i).toString(), 0x54F80E,
                 (240 - font.stringWidth("存档1")) / 2, 172 + 46 * (i - 1));
    }
    animTick++;
    if (animTick >= 6) {
        if (animTick >= 6 && animTick < 12) {
            drawIfPresent(arrowLeft, (240 - arrowImage.getWidth()) / 2 - 30, 170 + 46 * slotSelection, 20);
            drawIfPresent(arrowLeft, (240 - arrowImage.getWidth()) / 2 - 30, 170 + 46 * slotSelection, 20);
            drawIfPresent(arrowRight, 190, 170 + 46 * slotSelection, 20);
            drawIfPresent(arrowRight, 190, 170 + 46 * slotSelection, 20);
        } else if (animTick >= 12) {
            animTick = 0;
            drawIfPresent(arrowLeft, (240 - arrowImage.getWidth()) / 2 - 30, 170 + 46 * slotSelection, 20);
            drawIfPresent(arrowRight, 190, 170 + 46 * slotSelection, 20);
        }
    } else {
        drawIfPresent(arrowLeft, (240 - arrowImage.getWidth()) / 2 - 30, 170 + 46 * slotSelection, 20);
        drawIfPresent(arrowRight, 190, 170 + 46 * slotSelection, 20);
    }
    if (isKeyPressed(2304)) {
        slotSelection = slotSelection < 2 ? slotSelection + 1 : 0;
    } else if (isKeyPressed(1028)) {
        slotSelection = slotSelection > 0 ? slotSelection - 1 : 2;
    }
    if (isKeyPressed(16416)) {
        switch (slotSelection) {
            case 0:
                if (!loadRecord("creatRole1")) openArchive(1);
                else screenId = 128;
                menuPage = 0;
                break;
            case 1:
                if (!loadRecord("creatRole2")) openArchive(1);
                else screenId = 128;
                menuPage = 1;
                break;
            case 2:
                if (!loadRecord("creatRole3")) openArchive(1);
                else screenId = 128;
                menuPage = 2;
                break;
        }
    }
  }

    private void drawOverwritePrompt() {
    fillScreen(0x000000);
    graphics.setColor(0x54F80E);
    graphics.setFont(font);
    graphics.drawString("是否创建新的存档？", 
                       (240 - font.stringWidth("是否创建新的存档？")) / 2, 110, 20);
    graphics.drawString("（是-创建新存档并", 
                       (240 - font.stringWidth("（是-创建新存档并")) / 2, 135, 20);
    graphics.drawString("覆盖原有存档，否-", 
                       (240 - font.stringWidth("覆盖原有存档，否-")) / 2, 160, 20);
    graphics.drawString("读取原有存档）", 
                       (240 - font.stringWidth("读取原有存档）")) / 2, 185, 20);
    graphics.setClip(0, 320 - bottomIcon.getHeight(), 55, bottomIcon.getHeight());
    drawIfPresent(bottomIcon, 0, 320 - bottomIcon.getHeight(), 20);
    graphics.setClip(185, 320 - bottomIcon.getHeight(), 55, bottomIcon.getHeight());
    drawIfPresent(bottomIcon, 0, 320 - bottomIcon.getHeight(), 20);
    if (isKeyPressed(32768)) { // "YES"
        if (menuPage == 0) {
            deleteSave("creatRole1");
            resetGameState();
            openArchive(1);
        } else if (menuPage == 1) {
            deleteSave("creatRole2");
            resetGameState();
            openArchive(1);
        } else if (menuPage == 2) {
            deleteSave("creatRole3");
            resetGameState();
            openArchive(1);
        }
    } else if (isKeyPressed(65536)) { // "NO"
        if (menuPage == 0 || menuPage == 1 || menuPage == 2) openArchive(2);
    }
  }

}
