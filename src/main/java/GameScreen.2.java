import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Part 3 of 11 of the GameScreen class. This part covers the per-frame drawing of the
// tutorial scenes, the shared state reset helpers, and the loading and
// releasing of image sets. Members declared in other parts that this part uses:
//   private void setTextFast()
//   private void initLevel()
//   private void paintFrame()
//   private void playRoleMusicB()
//   private static Image loadImage(String name)
//   private static boolean isKeyPressed(int keyMask)
//   private static final void setClipRect(int x, int y, int width, int height)
//   drawColorRect(Graphics g, int x, int y, int width, int height, int color)
//   drawIfPresent(Image image, int x, int y, int anchor)
//   drawTextAligned(String text, int x, int y, int width, int height, int align)
//   renderFrame(Graphics g)
public final class GameScreen extends FullCanvas implements Runnable {
   public static int globalValue;
   public static int globalMode;
   public int counter;
   public int[] primaryValues;
   public int[] secondaryValues;
   public int[] extraValues;
   public int[] bonusValues;
   public int[] stepValues;
   public int[] rowValues;
   public int[] columnValues;
   public int[] spareValues;
   public static int stageNumber = 1;
   public static Font font;
   public static Graphics graphics;
   public static int screenId = 6;
   public Image[] backgrounds;
   public Image[] buttonImages2;
   public Image[] backgroundImages;
   public Image[] alternateImages;
   public Image[] bk2Images;
   public Image background;
   public Image[] buttonImages;
   public Image[] roleImages;
   public Image[] headImages;
   public Image[] arrowImages;
   public Image[] comboImages;
   public Image[] archiveImages;
   public Image cursorImage;
   public Image[] helpImages;
   public Image[] iconImages;
   public Image backgroundImage;
   public Image cool2Image;
   public Image shopBagImage;
   public Image[] shopFrames;
   public Image[] digitImages;
   public Image lockImage;
   public Image overlayImage;
   public static Image maskImage;
   public static Image[] cardImages = new Image[2];
   public static Image headerImage;
   public Image banner;
   public Image hintImage;
   public Image numberImage;
   public Image[] bannerImages;
   public Image buttonImage;
   public Image arrowImage2;
   public Image[] hintImages;
   public static boolean menuReset = true;
   public static Image cacheImage;
   public String[] strings;
   public String[] messages;
   public byte[] dataBytes;
   public static int globalCounter;
   public static boolean globalFlag;
   public Image effectImage;
   public Image[] leftFrames;
   public Image[] headSprites;
   public Image[] practiceRoomImages;
   public Image levelBannerImage;
   public Image[] modeSelectImages;
   public Image frameImage;
   public Image backdrop;
   public Image[] noteImages;
   public Image[] uiImages;
   public Image[] ballImages;
   public Image[] titleImages;
   public Image handImage;
   public Image bottomIcon;
   public Image heartImage;
   public static Image arrowLeft;
   public static Image arrowRight;
   public static Image selPointerImage;
   public static Image rank;
   public Image dimmedImage;
   public Image bottomBanner;
   public Image[] textBoxImages;
   public Image[] mapTextImages;
   public static Image cornerImage;
   public int tutorialPhase;
   public boolean menuReady;
   public int portraitX;
   public int portraitY;
   public int cardOneX;
   public int cardTwoY;
   public int cardThreeY;
   public int cardFourX;
   public boolean cardArrived;
   public boolean paused;
   public int slidePhase;
   public int panelX;
   public int hpGaugeWidth;
   public int handTargetY;
   public int handTargetX;
   public boolean cardInPlace;
   public int fadeTarget;
   public int fadeCounter;
   public int wipeState;
   public int cardRowY;
   public int cardTwoX;
   public int cardThreeX;
   public int animCounter;
   public int selectedIndex;
   public boolean effectActive;
   public boolean vibX;
   public int drawMode;
   public int slotIndex;
   public int hintFrame;
   public int[] slotValues;
   public int slotCount;
   public static int maxGauge;
   public static int[] gaugeValues;
   public int lastKeyNumber;
   public boolean keyAccepted;
   public static int tutorialStep;
   public int textX;
   public int textY;
   public static boolean openSiteOnExit;

   private void loadPanelImages() {
      this.releaseAllImages();
      this.shopBagImage = loadImage("shopbag");
      for(int v0 = 0; v0 < shopFrames.length; ++v0) {
         this.shopFrames[v0] = loadImage(new StringBuffer("shopkuang").append(v0).toString());
      }

      selPointerImage = loadImage("selpointer0");
      this.numberImage = loadImage("number1");
      this.bottomBanner = Image.createImage(selPointerImage, 0, 0, selPointerImage.getWidth(), selPointerImage.getHeight(), 7);
      this.dimmedImage = Image.createImage(selPointerImage, 0, 0, selPointerImage.getWidth(), selPointerImage.getHeight(), 5);

      if(this.titleImages[11] == null) {
         this.titleImages[11] = loadImage("title11");
      }

   }


   private void resetState() {
      tutorialStep = tutorialStep >= 54?0:tutorialStep;
      this.cardOneX = 0;
      this.cardTwoY = 40;
      this.cardThreeY = 320;
      this.cardFourX = 165;
      this.cardArrived = false;
      this.paused = false;
      this.slidePhase = 0;
      this.panelX = 240;
      this.hpGaugeWidth = 150;
      this.handTargetY = 170;
      this.handTargetX = 140;
   }

   private void renderScene() {
      this.paintFrame();
      if(tutorialStep == 16) {
         screenId = 123;
      }

      if(tutorialStep == 24) {
         this.paused = true;
      }

      if(tutorialStep == 48) {
         screenId = 7;
      }

      if(tutorialStep == 34) {
         this.tutorialPhase = 0;
      }

      if(tutorialStep == 54) {
         this.loadPanelImages();
         this.resetState();
         menuReset = true;
         this.menuReady = true;
         this.playRoleMusicB();
         this.selectedIndex = 0;
         screenId = 125;
      }

      if(!this.paused && this.tutorialPhase == -1 && isKeyPressed(16416)) {
         if(tutorialStep < 47 || tutorialStep < 54) {
            tutorialStep += 2;
         }
      }

      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(font);
      if(!this.paused && this.tutorialPhase == -1) {
         drawColorRect(graphics, 0, 0, 240, 320, -1442840576);
      }

      if(!this.paused && this.tutorialPhase == -1) {
         this.drawIfPresent(this.backgrounds[0], 0, 320 - this.backgrounds[0].getHeight(), 20);
      }

      graphics.setColor(16777215);
      graphics.setClip(this.textX, this.textY, 240, 60);
      if(!this.paused && this.tutorialPhase == -1) {
         if(tutorialStep < 54) {
         }

         graphics.drawString(this.strings[tutorialStep], this.textX, this.textY, 20);
         graphics.drawString(this.strings[tutorialStep + 1], this.textX, this.textY + 35, 20);
         // Portrait pieces for the current step; the last one is drawn after the branches
         Image[] v0;
         int v2;
         if(this.drawMode == 0) {
            graphics.setClip(this.portraitX, this.portraitY, 100, 130);
            if(tutorialStep == 6 || tutorialStep == 8) {
               this.drawIfPresent(this.leftFrames[4], this.portraitX, this.portraitY, 20);
               v0 = this.headSprites;
               v2 = 7;
            } else if(tutorialStep != 2 && tutorialStep != 10) {
               this.drawIfPresent(this.leftFrames[5], this.portraitX, this.portraitY, 20);
               v0 = this.headSprites;
               v2 = 5;
            } else {
               if(this.effectActive) {
                  this.drawIfPresent(this.headSprites[2], this.portraitX, this.portraitY, 20);
               } else {
                  this.drawIfPresent(this.headSprites[3], this.portraitX, this.portraitY, 20);
               }

               if(!this.vibX) {
                  v0 = this.leftFrames;
                  v2 = 3;
               } else {
                  v0 = this.leftFrames;
                  v2 = 2;
               }
            }

            this.drawIfPresent(v0[v2], this.portraitX, this.portraitY, 20);
         } else if(this.drawMode == 1) {
            graphics.setClip(this.portraitX, this.portraitY, 100, 130);
            if(tutorialStep == 6 || tutorialStep == 8) {
               this.drawIfPresent(this.leftFrames[4], this.portraitX, this.portraitY, 20);
               v0 = this.headSprites;
               v2 = 7;
            } else if(tutorialStep == 2 || tutorialStep == 10) {
               if(this.vibX) {
                  this.drawIfPresent(this.leftFrames[0], this.portraitX, this.portraitY, 20);
               } else {
                  this.drawIfPresent(this.leftFrames[1], this.portraitX, this.portraitY, 20);
               }

               if(this.effectActive) {
                  v0 = this.headSprites;
                  v2 = 0;
               } else {
                  v0 = this.headSprites;
                  v2 = 1;
               }
            } else {
               this.drawIfPresent(this.headSprites[2], this.portraitX, this.portraitY, 20);
               v0 = this.leftFrames;
               v2 = 2;
            }

            this.drawIfPresent(v0[v2], this.portraitX, this.portraitY, 20);
         } else if(this.drawMode == 2) {
            graphics.setClip(this.portraitX, this.portraitY, 100, 130);
            if(tutorialStep == 6 || tutorialStep == 8) {
               this.drawIfPresent(this.leftFrames[4], this.portraitX, this.portraitY, 20);
               v0 = this.headSprites;
               v2 = 7;
            } else if(tutorialStep == 2 || tutorialStep == 10) {
               if(this.vibX) {
                  this.drawIfPresent(this.leftFrames[5], this.portraitX, this.portraitY, 20);
               } else {
                  this.drawIfPresent(this.leftFrames[6], this.portraitX, this.portraitY, 20);
               }

               if(this.effectActive) {
                  v0 = this.headSprites;
                  v2 = 5;
               } else {
                  v0 = this.headSprites;
                  v2 = 6;
               }
            } else {
               this.drawIfPresent(this.headSprites[2], this.portraitX, this.portraitY, 20);
               v0 = this.leftFrames;
               v2 = 2;
            }

            this.drawIfPresent(v0[v2], this.portraitX, this.portraitY, 20);
         } else if(this.drawMode == 3) {
            graphics.setClip(this.portraitX, this.portraitY, 100, 130);
            if(tutorialStep == 6 || tutorialStep == 8) {
               this.drawIfPresent(this.leftFrames[0], this.portraitX, this.portraitY, 20);
               v0 = this.headSprites;
               v2 = 0;
            } else if(tutorialStep == 2 || tutorialStep == 10) {
               if(this.vibX) {
                  this.drawIfPresent(this.leftFrames[4], this.portraitX, this.portraitY, 20);
               } else {
                  this.drawIfPresent(this.leftFrames[7], this.portraitX, this.portraitY, 20);
               }

               if(this.effectActive) {
                  v0 = this.headSprites;
                  v2 = 4;
               } else {
                  v0 = this.headSprites;
                  v2 = 7;
               }
            } else {
               this.drawIfPresent(this.headSprites[2], this.portraitX, this.portraitY, 20);
               v0 = this.leftFrames;
               v2 = 2;
            }

            this.drawIfPresent(v0[v2], this.portraitX, this.portraitY, 20);
         }
      }

      if(this.paused) {
         this.animateSlide();
         if(isKeyPressed(32768)) {
            this.loadPanelImages();
            this.resetState();
            menuReset = true;
            tutorialStep = 0;
            this.tutorialPhase = -1;
            this.selectedIndex = 0;
            screenId = 125;
            return;
         }
      }

      if(isKeyPressed(32768) && this.tutorialPhase != -1) {
         this.loadPanelImages();
         this.resetState();
         menuReset = true;
         tutorialStep = 0;
         this.tutorialPhase = -1;
         this.selectedIndex = 0;
         screenId = 125;
         return;
      }

      switch(this.tutorialPhase) {
         case 0: {
            this.panelX = this.panelX > 40 ? this.panelX - 5 : 40;
            if(this.hpGaugeWidth > 80) {
               this.hpGaugeWidth -= 10;
            } else if(this.hpGaugeWidth == 74) {
               if(isKeyPressed(2)) {
                  this.lastKeyNumber = 1;
                  this.keyAccepted = true;
                  ++this.hpGaugeWidth;
                  tutorialStep += 2;
               }

               drawTopMessage("\u8bf7\u6309\u201c1\u201d\u952e");
            }

            if(!this.keyAccepted && this.hpGaugeWidth == 75 && this.panelX == 40) {
               ++this.tutorialPhase;
            }
            break;
         }
         case 1: {
            if(this.panelX < 180) {
               this.panelX += 6;
            } else if(this.panelX == 184) {
               if(isKeyPressed(8)) {
                  this.lastKeyNumber = 3;
                  this.keyAccepted = true;
                  ++this.panelX;
               }

               drawTopMessage("\u8bf7\u6309\u201c3\u201d\u952e");
            }

            if(!this.keyAccepted && this.panelX == 185) {
               ++this.tutorialPhase;
            }
            break;
         }
         case 2: {
            if(this.hpGaugeWidth < 240) {
               this.hpGaugeWidth += 6;
            } else if(this.hpGaugeWidth == 243) {
               if(isKeyPressed(512)) {
                  this.lastKeyNumber = 9;
                  this.keyAccepted = true;
                  ++this.hpGaugeWidth;
               }

               drawTopMessage("\u8bf7\u6309\u201c9\u201d\u952e");
            }

            if(!this.keyAccepted && this.hpGaugeWidth == 244) {
               ++this.tutorialPhase;
            }
            break;
         }
         case 3: {
            if(this.panelX > 40) {
               this.panelX -= 6;
            } else if(this.panelX == 35) {
               if(isKeyPressed(128)) {
                  this.lastKeyNumber = 7;
                  this.keyAccepted = true;
                  ++this.panelX;
                  tutorialStep += 2;
               }

               drawTopMessage("\u8bf7\u6309\u201c7\u201d\u952e");
            }

            if(!this.keyAccepted && this.panelX == 36) {
               this.tutorialPhase = -1;
            }
            break;
         }
         default:
            return;
      }

      graphics.setClip(this.panelX, this.hpGaugeWidth, this.handImage.getHeight(), this.handImage.getHeight());
      graphics.drawImage(this.handImage, this.panelX, this.hpGaugeWidth, 20);
   }

   private void showTutorialPrompt() {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      drawTextAligned("\u662f\u5426\u8fdb\u5165\u65b0\u624b\u6559\u7a0b\uff1f", (240 - font.stringWidth("\u662f\u5426\u8fdb\u5165\u65b0\u624b\u6559\u7a0b\uff1f")) / 2, 161, -1, 0, 0);
      graphics.setClip(0, 320 - this.bottomIcon.getHeight(), 55, this.bottomIcon.getHeight());
      this.drawIfPresent(this.bottomIcon, 0, 320 - this.bottomIcon.getHeight(), 20);
      graphics.setClip(185, 320 - this.bottomIcon.getHeight(), 55, this.bottomIcon.getHeight());
      this.drawIfPresent(this.bottomIcon, 0, 320 - this.bottomIcon.getHeight(), 20);
      if(isKeyPressed(32768)) {
         for(int v0 = 0; v0 < gaugeValues.length; ++v0) {
            gaugeValues[v0] = maxGauge / 2;
         }

         tutorialStep += 2;
         screenId = 122;
      }

      if(isKeyPressed(65536)) {
         this.loadPanelImages();
         this.resetState();
         menuReset = true;
         tutorialStep = 0;
         this.selectedIndex = 0;
         screenId = 125;
      }
   }

   private void animateSlide() {
      boolean v0 = true;
      switch(this.slidePhase) {
         case 0: {
            if(this.cardOneX < 84) {
               this.cardOneX += 2;
            } else {
               this.cardOneX = 84;
               this.cardInPlace = v0;
            }

            if(!this.cardArrived) {
               this.hintFrame = 0;
               graphics.setClip(this.cardOneX, this.cardRowY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
               graphics.drawImage(this.cool2Image, this.cardOneX, this.cardRowY, 20);
            } else {
               graphics.setClip(52, 138, this.background.getWidth(), this.background.getHeight());
               graphics.drawImage(this.background, 52, 138, 20);
               setClipRect(72, 164, 100, 36);
               graphics.drawImage(this.hintImages[0], 72, 164 - this.hintFrame * 36, 20);
               if(this.hintFrame < 1) {
                  ++this.hintFrame;
               } else {
                  this.cardInPlace = false;
                  ++this.slidePhase;
                  this.cardArrived = false;
               }
            }

            if(this.cardInPlace) {
               break;
            }
            return;
         }
         case 1: {
            if(this.cardTwoY < 144) {
               this.cardTwoY += 2;
            } else {
               this.cardTwoY = 144;
               this.cardInPlace = v0;
            }

            if(!this.cardArrived) {
               this.hintFrame = 2;
               graphics.setClip(this.cardTwoX + this.cool2Image.getWidth() / 4, this.cardTwoY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
               graphics.drawImage(this.cool2Image, this.cardTwoX, this.cardTwoY, 20);
            } else {
               graphics.setClip(78, 113, this.background.getWidth(), this.background.getHeight());
               graphics.drawImage(this.background, 78, 113, 20);
               setClipRect(72, 164, 100, 36);
               graphics.drawImage(this.hintImages[0], 72, 164 - this.hintFrame * 36, 20);
               if(this.hintFrame < 3) {
                  ++this.hintFrame;
               } else {
                  this.cardArrived = false;
                  this.cardInPlace = false;
                  ++this.slidePhase;
               }
            }

            if(this.cardInPlace) {
               break;
            }
            return;
         }
         case 2: {
            if(this.cardThreeY > 192) {
               this.cardThreeY -= 2;
            } else {
               this.cardThreeY = 192;
               this.cardInPlace = v0;
            }

            if(!this.cardArrived) {
               this.hintFrame = 4;
               graphics.setClip(this.cardThreeX + 2 * (this.cool2Image.getWidth() / 4), this.cardThreeY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
               graphics.drawImage(this.cool2Image, this.cardThreeX, this.cardThreeY, 20);
            } else {
               graphics.setClip(78, 162, this.background.getWidth(), this.background.getHeight());
               graphics.drawImage(this.background, 78, 162, 20);
               setClipRect(72, 164, 100, 36);
               graphics.drawImage(this.hintImages[0], 72, 164 - this.hintFrame * 36, 20);
               if(this.hintFrame < 5) {
                  ++this.hintFrame;
               } else {
                  this.cardArrived = false;
                  this.cardInPlace = false;
                  ++this.slidePhase;
               }
            }

            if(this.cardInPlace) {
               break;
            }
            return;
         }
         case 3: {
            if(!this.cardArrived) {
               this.hintFrame = 0;
               graphics.setClip(this.cardFourX + 3 * (this.cool2Image.getWidth() / 4), this.cardRowY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
               graphics.drawImage(this.cool2Image, this.cardFourX, this.cardRowY, 20);
            } else {
               graphics.setClip(104, 139, this.background.getWidth(), this.background.getHeight());
               graphics.drawImage(this.background, 104, 139, 20);
               setClipRect(72, 164, 100, 36);
               graphics.drawImage(this.hintImages[0], 72, 164 - this.hintFrame * 36, 20);
               if(this.hintFrame < 1) {
                  ++this.hintFrame;
               } else {
                  graphics.setClip(180, 260, 200, 70);
                  this.cardArrived = false;
                  this.paused = false;
               }
            }

            if(this.cardFourX > 60) {
               this.cardFourX -= 2;
            } else {
               this.cardFourX = 60;
               this.panelX = this.panelX > this.handTargetX ? this.panelX - 10 : this.handTargetX;

               if(this.hpGaugeWidth < this.handTargetY) {
                  this.hpGaugeWidth += 2;
               } else {
                  this.hpGaugeWidth = this.handTargetY;
                  drawTopMessage("\u8bf7\u6309\u53f3\u952e\u62166\u952e");
               }

               graphics.setClip(this.panelX, this.hpGaugeWidth, this.handImage.getHeight(), this.handImage.getHeight());
               graphics.drawImage(this.handImage, this.panelX, this.hpGaugeWidth, 20);
            }

            if(isKeyPressed(8256) && this.cardFourX == 60) {
               this.panelX = 240;
               this.hpGaugeWidth = 150;
               tutorialStep += 2;
               break;
            }

            return;
         }
         default:
            return;
      }

      this.cardArrived = v0;
   }

   private static void drawTopMessage(String text) {
      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.setClip((240 - font.stringWidth(text)) / 2, 8, font.stringWidth(text), 20);
      graphics.drawString(text, (240 - font.stringWidth(text)) / 2, 8, 20);
   }

   private void restartGame() {
      this.initLevel();
      this.releaseAllImages();
      for(int v0 = 0; v0 < gaugeValues.length; ++v0) {
         gaugeValues[v0] = maxGauge / 2;
      }

      maxGauge = 1000;
      this.wipeState = 0;
      screenId = 13;
      stageNumber = 1;
      menuReset = false;
      this.setTextFast();
   }

   private void loadSpriteImages() {
      int v0;
      for(v0 = 0; v0 < this.uiImages.length; ++v0) {
         if(this.uiImages[v0] == null) {
            this.uiImages[v0] = loadImage(new StringBuffer("UI").append(v0).toString());
         }
      }

      if(this.ballImages[0] == null) {
         this.ballImages[0] = loadImage("ball0");
      }

      if(this.ballImages[1] == null) {
         this.ballImages[1] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), 5);
      }

      if(this.ballImages[2] == null) {
         this.ballImages[2] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), 2);
      }

      if(this.ballImages[3] == null) {
         this.ballImages[3] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), 7);
      }

      for(v0 = 0; v0 < this.titleImages.length; ++v0) {
         if(this.titleImages[v0] == null) {
            this.titleImages[v0] = loadImage(new StringBuffer("title").append(v0).toString());
         }
      }

      if(this.banner == null) {
         this.banner = loadImage("splash1");
      }

   }

   private void releaseMenuImages() {
      this.background = null;
      this.cool2Image = null;
      this.cursorImage = null;
      this.backgroundImage = null;
      this.numberImage = null;
      maskImage = null;
      for(int v0 = 0; v0 < this.headImages.length; ++v0) {
         this.headImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.roleImages.length; ++v0) {
         this.roleImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.arrowImages.length; ++v0) {
         this.arrowImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.comboImages.length; ++v0) {
         this.comboImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.archiveImages.length; ++v0) {
         this.archiveImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.buttonImages.length; ++v0) {
         this.buttonImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.backgroundImages.length; ++v0) {
         this.backgroundImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.alternateImages.length; ++v0) {
         this.alternateImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.bk2Images.length; ++v0) {
         this.bk2Images[v0] = null;
      }

      for(int v0 = 0; v0 < this.bannerImages.length; ++v0) {
         this.bannerImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.iconImages.length; ++v0) {
         this.iconImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.hintImages.length; ++v0) {
         this.hintImages[v0] = null;
      }

      for(int v0 = 0; v0 < this.buttonImages2.length; ++v0) {
         this.buttonImages2[v0] = null;
      }

   }

   private void releaseTitleImages2() {
      int v0;
      for(v0 = 0; v0 < this.titleImages.length; ++v0) {
         this.titleImages[v0] = null;
      }

      for(v0 = 0; v0 < this.uiImages.length; ++v0) {
         this.uiImages[v0] = null;
      }

      this.ballImages[0] = null;
      this.ballImages[1] = null;
      this.ballImages[2] = null;
      this.ballImages[3] = null;
      this.banner = null;
   }

   private void releaseAllImages() {
      headerImage = null;
      this.hintImage = null;
      int v0;
      for(v0 = 0; v0 < cardImages.length; ++v0) {
         cardImages[v0] = null;
      }

      this.arrowImage2 = null;
      this.shopBagImage = null;
      this.lockImage = null;
      this.overlayImage = null;
      for(v0 = 0; v0 < this.digitImages.length; ++v0) {
         this.digitImages[v0] = null;
      }

      this.cool2Image = null;
      this.numberImage = null;
      for(v0 = 0; v0 < this.bannerImages.length; ++v0) {
         this.bannerImages[v0] = null;
      }

      for(v0 = 0; v0 < this.headImages.length; ++v0) {
         this.headImages[v0] = null;
      }

      for(v0 = 0; v0 < this.roleImages.length; ++v0) {
         this.roleImages[v0] = null;
      }

      for(v0 = 0; v0 < this.arrowImages.length; ++v0) {
         this.arrowImages[v0] = null;
      }

      this.buttonImage = null;
      this.background = null;
      for(v0 = 0; v0 < this.buttonImages.length; ++v0) {
         this.buttonImages[v0] = null;
      }

      for(v0 = 0; v0 < this.backgroundImages.length; ++v0) {
         this.backgroundImages[v0] = null;
      }

      for(v0 = 0; v0 < this.alternateImages.length; ++v0) {
         this.alternateImages[v0] = null;
      }

      for(v0 = 0; v0 < this.bk2Images.length; ++v0) {
         this.bk2Images[v0] = null;
      }

      for(v0 = 0; v0 < this.buttonImages2.length; ++v0) {
         this.buttonImages2[v0] = null;
      }

      for(v0 = 0; v0 < this.hintImages.length; ++v0) {
         this.hintImages[v0] = null;
      }

      for(v0 = 0; v0 < this.slotValues.length; ++v0) {
         this.slotValues[v0] = 0;
      }

      this.slotCount = 0;
      this.slotIndex = 0;
      this.hintFrame = -1;
      this.animCounter = 0;
      this.effectImage = null;
      this.handImage = null;
      for(v0 = 0; v0 > this.practiceRoomImages.length; ++v0) {
         this.practiceRoomImages[v0] = null;
      }

      cornerImage = null;
      this.levelBannerImage = null;
      for(v0 = 0; v0 < this.modeSelectImages.length; ++v0) {
         this.modeSelectImages[v0] = null;
      }

      this.frameImage = null;
      this.heartImage = null;
      arrowLeft = null;
      arrowRight = null;
      selPointerImage = null;
      rank = null;
      this.dimmedImage = null;
      this.bottomBanner = null;
      for(v0 = 0; v0 < this.textBoxImages.length; ++v0) {
         this.textBoxImages[v0] = null;
      }

      for(v0 = 0; v0 < this.mapTextImages.length; ++v0) {
         this.mapTextImages[v0] = null;
      }

      this.cursorImage = null;
      for(v0 = 0; v0 < this.helpImages.length; ++v0) {
         this.helpImages[v0] = null;
      }

      for(v0 = 0; v0 < this.comboImages.length; ++v0) {
         this.comboImages[v0] = null;
      }

      for(v0 = 0; v0 < this.archiveImages.length; ++v0) {
         this.archiveImages[v0] = null;
      }

      this.backdrop = null;
      for(v0 = 0; v0 < this.noteImages.length; ++v0) {
         this.noteImages[v0] = null;
      }

      maskImage = null;
      cacheImage = null;
      System.gc();
   }

   public static void exitGame() {
      if(openSiteOnExit) {
         try {
            cMIDlet.instance.platformRequest("http://games.example");
         } catch (Exception var2) {
         }
      }

      Display.getDisplay(cMIDlet.instance).setCurrent((Displayable)null);
      cMIDlet.instance.notifyDestroyed();
   }

   public final void paint(Graphics graphics) {
      if(this.getWidth() == 320) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(16777215);
         graphics.setClip(0, 0, 240, 320);
         graphics.drawString("\u6b64\u6e38\u620f\u4e0d\u652f\u6301\u6a2a\u5c4f", this.getWidth() / 2 - font.stringWidth("\u6b64\u6e38\u620f\u4e0d\u652f\u6301\u6a2a\u5c4f") / 2, this.getHeight() / 2, 0);
      } else {
         this.renderFrame(graphics);
      }
   }

   private void updateFadeState(int screen, int direction) {
      graphics.setColor(0);
      setClipRect(0, 0, 240, 320);
      if(direction == 1) {
         ++this.fadeCounter;
         if(this.fadeCounter <= 8) {
            return;
         }
         this.fadeTarget = 1;
      } else {
         --this.fadeCounter;
         if(this.fadeCounter >= 0) {
            return;
         }
         this.fadeTarget = 8;
      }
   }

   // Grid wipe: each step widens the black bars of an 8-pixel grid
   private void updateWipe(int direction) {
      graphics.setColor(0);
      setClipRect(0, 0, 240, 320);
      if(direction == 1) {
         ++this.fadeCounter;
         if(this.fadeCounter > 8) {
            this.wipeState = 1;
         }
      } else {
         --this.fadeCounter;
         if(this.fadeCounter < 0) {
            this.wipeState = -1;
         }
      }

      for(int v0 = 0; v0 < 40; ++v0) {
         graphics.fillRect(v0 * 8, 0, this.fadeCounter, 320);
         graphics.fillRect(0, v0 * 8, 240, this.fadeCounter);
      }
   }
}
