import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
	public static int frameTicks;
	public static int idleTime;
	public int lifeCount;
	public int[] cellX;
	public int[] cellY;
	public int[] cellWidth;
	public int[] cellHeight;
	public int[] cellIndex;
	public int[] cellOffsets;
	public int[] cellStates;
	public static int currentLevel = 1;
	public boolean paused;
	public static Font font;
	public static short lineHeight;
	public static Graphics graphics;
	public static int currentScene;
	public static int keyBits;
	public static int screenId = 6;
	public boolean needsRedraw;
	public Image loadingImage;
	public Image[] helpImages;
	public Image backgroundImage;
	public Image[] rowImages;
	public Image[] digitImages;
	public Image lockImage;
	public Image overlayImage;
	public static Image logoImage;
	public static Image[] cardImages = new Image[2];
	public static Image splashImage;
	public Image arrowImage;
	public Image frameImage;
	public Image panelImage;
	public Image hintImage;
	public Image digitImage;
	public Image arrowImage2;
	public Image[] slotFrames;
	public static boolean fastMode = false;//快速模式
	public static Image numberImage;
	public static Image cachedImage;
	public final String[] infoLabels;
	public String[] helpTexts;
	public String[] itemNames;
	public int[] itemPrices;
	public int animFrame2;
	public static int resumeStage;
	public byte[] saveData;
	public static int actionCounter;
	public byte[] recordBuffer;
	public boolean flushPending;
	public final short[] speedTable;
	public int levelReward;
	public int totalReward;
	public static int[] loadSteps;
	public static int menuChoice;
	public static int menuCount;
	public long lastFrameTime;
	public static int frameCounter;
	public static boolean demoMode;
	public static boolean musicPlaying;
	public static String[] helpLines;
	public Image scrollFrame;
	public Image[] scrollImages;
	public Image[] actorImages;
	public Image banner;
	public static Image arrowLeft;
	public static Image arrowRight;
	public static Image pointerImage;
	public Image dimmedImage;
	public Image bottomBanner;
	public Image titleImage;
	public int fadeTarget;
	public int actionCode;
	public static int hitCountA;
	public static int bombs;
	public static int drawCount;
	public static int bestStreak;
	public int[] animStates;
	public int coinsSpent;
	public int menuSelection;
	public int choiceIndex;
	public boolean hasModeOne;
	public boolean hasModeTwo;
	public boolean hasModeThree;
	public boolean[] roleUnlocked;
	public static boolean autoPlay;
	public int scrollY;
	public int scrollX;
	public boolean scrollingNext;
	public boolean scrollingPrev;
	public static int bonusThreshold;
	public static int bonusCount;
	public int bestA;
	public int bestB;
	public int bestWin;
	public static int[] resultData;
	public int bonusA;
	public int bonusB;
	public int bonusC;
	public final int[] pageRanges;
	public String[] itemLabels;
	public int rowCursor;
	public int rowScroll;
	public byte[] settings;
	public int coinsTotal;
	public int animTick;
	public int bannerY2;
	public int bannerY1;
	public static int currentPage;
	public static int scrollIndex;
	public int blinkCounter;
	public int bestLevel;
	public int[] scores;
	public int digitIndex;
	public static int inputMode;
	public static boolean bossDefeated;
	public int eventTimer;
	public boolean firstRun;
	public static int[] enemyHp;
	public int bonusScore;
	public static int menuState;
	public static int checkpoint;

	// 横向滚动的图片条，切换到下一张/上一张时先滑出当前图片
	private void drawScroller() {
		graphics.setClip(6, scrollY, 165, scrollImages[scrollIndex].getHeight());
		drawIfPresent(scrollImages[scrollIndex], scrollX, scrollY, 20);
		if (scrollingNext || scrollingPrev) {
			scrollX += 20;
			if (scrollX + 6 > scrollFrame.getWidth()) {
				scrollX = 6;
				if (scrollingNext) {
					scrollIndex++;
					if (scrollIndex > 9)
						scrollIndex = 0;
					scrollingNext = false;
				}
				if (scrollingPrev) {
					scrollIndex--;
					if (scrollIndex < 0)
						scrollIndex = 9;
					scrollingPrev = false;
				}
			}
		}
		if (isKeyPressed(2304) || isKeyPressed(8256))
			scrollingNext = true;
		if (isKeyPressed(1028) || isKeyPressed(4112))
			scrollingPrev = true;
	}

	private void startNewGame() {
		initLevel();
		flushPending = false;
		releaseAllImages();
		actionCounter = speedTable[saveData[0] - 1];

		screenId = 17;
	}

	private void showScoresScreen() {
		if (!autoPlay && checkpoint == 0)
			releaseMenuImages();

		loadSpriteImages();
		for (int i = 0; i < enemyHp.length; ++i) {
			if (enemyHp[i] <= 0) {
				graphics.drawImage(cachedImage, (240 - cachedImage.getWidth()) / 2, (320 - cachedImage.getHeight()) / 2 - 30, 0);

				drawLeftTopBanner();
				if (isKeyPressed(32768)) {
					actionCode = 0;
					settings[7] = 0;
					settings[8] = 0;
					settings[9] = 0;
					settings[10] = 0;
					playRoleMusicB();
					resetGame();
				}
				if (keyBits != 0) {
					if (inputMode == 1) {
						settings[7] = 0;
						settings[8] = 0;
						settings[9] = 0;
						settings[10] = 0;
						playRoleMusicB();
						fastMode = false;
						return;
					}
					resetGame();
				}
				return;
			}
		}
		drawFloatingScene(8);
		drawIfPresent(titleImage, 20 + 8, 107, 20);
		drawLeftTopBanner();
		drawRightTopBanner();
		animFrame2 = drawCount == 0 && hitCountA == 0 && bombs == 0 ? 0 : (drawCount + hitCountA) * 100 / (drawCount + hitCountA + bombs);
		// 按通关率截取评级图片的不同部分
		if (animFrame2 == 100) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(numberImage, 80, 197, 20);
		} else if (animFrame2 >= 90 && animFrame2 < 100) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(numberImage, 140, 197, 20);
		} else if (animFrame2 >= 60 && animFrame2 < 90) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(numberImage, 125, 197, 20);
		} else if (animFrame2 > 40 && animFrame2 < 60) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(numberImage, 110, 197, 20);
		} else if (animFrame2 <= 40) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(numberImage, 95, 197, 20);
		}

		if (!autoPlay) {
			if (bestA == 0)
				bestA = coinsSpent;
			else {
				if (coinsSpent > bestA)
					bestA = coinsSpent;
			}
		} else {
			if (bestB == 0 || coinsSpent > bestB)
				bestB = coinsSpent;
		}

		if (bestWin == 0 || bestStreak > bestWin)
			bestWin = bestStreak;
		drawText(coinsSpent + "", 140, 112, 0xFFFFFF, 0x533F97);
		drawText((5000 + (coinsSpent / 10)) + "", 140, 142, 0xFFFFFF, 0x533F97);
		drawText((2000 + (coinsSpent / 20)) + "", 140, 172, 0xFFFFFF, 0x533F97);

		if (isKeyPressed(49184)) {
			if (inputMode == 1) {
				fastMode = false;
				if (choiceIndex == 1)
					hasModeOne = true;
				if (choiceIndex == 2)
					hasModeTwo = true;
				if (choiceIndex == 3)
					hasModeThree = true;

				firstRun = false;
				resetState();
				bonusScore += 2000 + coinsSpent / 10;
				settings[7] = 0;
				settings[8] = 0;
				settings[9] = 0;
				settings[10] = 0;
				playRoleMusicB();
				switchScene();
			} else {
				if (choiceIndex == 1)
					hasModeOne = true;
				if (choiceIndex == 2)
					hasModeTwo = true;
				if (choiceIndex == 3)
					hasModeThree = true;

				firstRun = false;
				resetState();
				bonusScore += 2000 + coinsSpent / 10;

				totalReward += levelReward;

				bonusCount++;
				if (bonusCount == bonusThreshold)
					++bonusCount;

				settings[7] = 0;
				settings[8] = 0;
				settings[9] = 0;
				settings[10] = 0;
				playRoleMusicB();
				switchScene();
				if (menuSelection != 0) {
					releaseAllImages();
				}
			}
			fillArray(resultData, 0);
		}
		if (isKeyPressed(65536)) {
			firstRun = false;
			totalReward += levelReward;
			bonusScore += 2000 + coinsSpent / 10;
			firstRun = false;
			settings[7] = 0;
			settings[8] = 0;
			settings[9] = 0;
			settings[10] = 0;
			playRoleMusicB();
			screenId = 5;
			releaseAllImages();
			fillArray(resultData, 0);
		}
	}

	private void beginLoad() {
		resetRound();
		if (inputMode == 1 && flushPending) {
			resumeStage = 0;
		}
		actionCounter = speedTable[saveData[0] - 1];
		drawText("装载中......", -1, 275, 0xFFFFFF, 0x000000);
		screenId = 2;
	}

	private void drawShop() {
		graphics.drawImage(backgroundImage, 0, 0, 20);
		animTick++;
		drawActor(actorImages[3]);
		if (animTick >= 6) {
			if (animTick >= 6 && animTick < 12) {
				drawIfPresent(dimmedImage, (240 - dimmedImage.getWidth()) / 2, bannerY1, 20);
				drawIfPresent(bottomBanner, (240 - dimmedImage.getWidth()) / 2, bannerY2, 20);
				drawIfPresent(dimmedImage, (240 - dimmedImage.getWidth()) / 2, bannerY1, 20);
				drawIfPresent(bottomBanner, (240 - dimmedImage.getWidth()) / 2, bannerY2, 20);
			} else if (animTick >= 12) {
				animTick = 0;
				drawIfPresent(dimmedImage, (240 - dimmedImage.getWidth()) / 2, bannerY1, 20);
				drawIfPresent(bottomBanner, (240 - dimmedImage.getWidth()) / 2, bannerY2, 20);
			}
		} else {
			drawIfPresent(dimmedImage, (240 - dimmedImage.getWidth()) / 2, bannerY1, 20);
			drawIfPresent(bottomBanner, (240 - dimmedImage.getWidth()) / 2, bannerY2, 20);
		}

		if (bonusA == 1 || bonusA == 3)
			drawLeftTopBanner();
		else
			drawCenterBanner();
		drawRightTopBanner();
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0xFF0000);
		graphics.drawImage(rowImages[1], (240 - rowImages[0].getWidth()) / 2, 80 + rowCursor * 40, 0);
		graphics.setColor(0xF54332);
		graphics.fillRoundRect(40, 440, 278, 70, 30, 30);
		graphics.setColor(0x000000);
		graphics.fillRoundRect(50, 450, 258, 50, 30, 30);
		graphics.setColor(0xFFFFFF);
		graphics.setFont(font);
		int index;

		for (int i = 0; i < 4; i++) {
			if (rowScroll > 0)
				index = rowScroll + rowCursor;
			else
				index = rowCursor;
			graphics.drawImage(rowImages[0], (240 - rowImages[0].getWidth()) / 2, 80 + i * 40, 0);
			graphics.drawImage(digitImages[index + i - rowCursor], 49, 88 + 40 * i, 20);
			graphics.drawString(itemLabels[index + i - rowCursor], 80, 90 + (i) * 40, 0);

			if (settings[index + (i) - rowCursor] == 0) {
				graphics.drawImage(lockImage, (240 - lockImage.getWidth() + 15) / 2, 85 + (i) * 40, 0);
			} else {
				graphics.drawImage(overlayImage, 55, 60 + 43 * (i), 20);
			}
		}
		if (isKeyPressed(2304) && bonusA != 2 && bonusA != 1) {
			if (rowCursor < 3)
				rowCursor++;
			else if (rowScroll < 11)
				rowScroll++;
		}
		if (isKeyPressed(1028) && bonusA != 2 && bonusA != 1) {
			if (rowCursor > 0)
				rowCursor--;
			else if (rowCursor == 0 && rowScroll != 0)
				rowScroll--;
		}
		if (actionCode == 1) {
			updateWipe(0);
			return;
		}
		switch (bonusA) {
		case 0:
			if (isKeyPressed(5140)) {
				bonusB--;
				if (bonusB < 0) {
					bonusB = 0;
					if (bonusC > pageRanges[currentPage * 2])
						bonusC--;
				}
				resetTextState();
			} else if (isKeyPressed(10560)) {
				bonusB++;
				if (bonusB > 3) {
					bonusB = 3;
					if (bonusC < pageRanges[currentPage * 2 + 1] - 4)
						bonusC++;
				}
				resetTextState();
			} else if (isKeyPressed(65536)) {
				currentPage = 0;
				bonusC = 0;
				bonusB = 0;
				rowScroll = 0;
				rowCursor = 0;
				screenId = 5;
				backgroundImage = null;
				lockImage = null;
				overlayImage = null;
				for (int i = 0; i < rowImages.length; i++)
					rowImages[i] = null;
				for (int i = 0; i < digitImages.length; i++)
					digitImages[i] = null;
				pointerImage = null;
				bottomBanner = null;
				dimmedImage = null;
				actionCode = 0;
				resetTextState();
			} else if (isKeyPressed(49184)) {
				bonusA = 1;
				resetTextState();
			}
			break;
		case 1:
			graphics.setClip(0, 136, 240, 100);
			graphics.setColor(0);
			graphics.fillRect(0, 136, 240, 100);
			if (settings[rowScroll > 0 ? rowScroll + rowCursor : rowCursor] == 0) {
				if (rowScroll > 0) {
					if (drawScrollingText("花费" + itemPrices[rowScroll + rowCursor] + "元"
							+ "购买1套" + helpTexts[rowScroll + rowCursor], 0, 161 + ((48 - 2 * lineHeight) >> 1))) {
						if (isKeyPressed(49184)) {
							bonusA = 3;
							resetTextState();
						} else if (isKeyPressed(65536)) {
							bonusA = 0;
							resetTextState();
						}
					}
				} else {
					if (drawScrollingText("花费" + itemPrices[rowCursor] + "元"
							+ "购买1套" + helpTexts[rowCursor], 0, 161 + ((48 - 2 * lineHeight) >> 1))) {
						if (isKeyPressed(49184)) {
							bonusA = 3;
							resetTextState();
						} else if (isKeyPressed(65536)) {
							bonusA = 0;
							resetTextState();
						}
					}
				}

			} else {
				drawScrollingText("已购买", (240 - font.stringWidth("已购买")) / 2, 161 + ((48 - 2 * lineHeight) >> 1));
				if (isKeyPressed(65536)) {
					bonusA = 0;
					resetTextState();
				}
			}
			break;
		case 2:
			graphics.setClip(0, 136, 240, 100);
			graphics.setColor(0);
			graphics.fillRect(0, 136, 240, 100);
			if (bonusScore >= itemPrices[rowScroll > 0 ? rowScroll + rowCursor : rowCursor]) {
				settings[rowScroll > 0 ? rowScroll + rowCursor : rowCursor] = 1;
				if (drawScrollingText("成功购买了1个" + itemNames[rowScroll > 0 ? rowScroll + rowCursor : rowCursor], 0, 161 + ((48 - 2 * lineHeight) >> 1))) {
					bonusScore = bonusScore - itemPrices[rowScroll > 0 ? rowScroll + rowCursor : rowCursor];
					if (coinsTotal < 14)
						coinsTotal++;
					playRoleMusicB();
					bonusA = 0;
					resetTextState();
				}
			} else {
				if (drawScrollingText("购买失败金额不足！", (240 - font.stringWidth("购买失败金额不足！")) / 2, 161 + ((48 - 2 * lineHeight) >> 1))) {
					bonusA = 0;
					resetTextState();
				}
			}
			break;
		case 3:
			graphics.setClip(0, 136, 240, 100);
			graphics.setColor(0);
			graphics.fillRect(0, 136, 240, 100);
			drawTextAligned("是否购买道具？", (240 - font.stringWidth("是否购买道具？")) / 2, 161, -1, 0, 0);
			if (isKeyPressed(49184)) {
				bonusA = 2;
			} else if (isKeyPressed(65536)) {
				bonusA = 0;
			}
			break;
		default:
			break;
		}
		graphics.setColor(0xFFFFFF);
		graphics.drawString("￥：" + bonusScore, 80, 266, 20);
	}

	private static boolean isKeyPressed(final int i) { return (keyBits & i) != 0; }

	private void animateSprite(int maxTime, int index) {
		setClipRect(72, 164, 100, 36);
		switch (index) {
		case 0:
			graphics.drawImage(slotFrames[0], 72, 164 - bestLevel * 36, 20);
			break;
		case 1:
			graphics.drawImage(slotFrames[0], 72, 164 - bestLevel * 36, 20);
			break;
		case 2:
			graphics.drawImage(slotFrames[0], 72, 164 - bestLevel * 36, 20);
			break;
		case 3:
			graphics.drawImage(slotFrames[0], 72, 164 - bestLevel * 36, 20);
			break;
		default:
			break;
		}
		scores[index]++;
		if (scores[index] > 2 && bestLevel < maxTime - 1)
			bestLevel++;

		if (bestLevel == maxTime - 1 && scores[index] > 6) {
			animStates[index] = -1;
			bestLevel = -1;
			scores[index] = 0;
		}
	}

	private void animateSlot(int index) {
		switch (animStates[index]) {
		case 0:
			animateSprite(2, index);
			break;
		case 1:
			animateSprite(4, index);
			break;
		case 2:
			animateSprite(6, index);
			break;
		case 3:
			animateSprite(8, index);
			break;
		default:
			break;
		}
	}

	private void drawScore(int age, int x, int y) {
		if (age > 9999) {
			age = 9999;
		}
		int baseY = y;
		int digits[] = new int[4];
		digits[3] = age / 1000;
		digits[2] = age / 100 % 10;
		digits[1] = age / 10 % 10;
		digits[0] = age % 10;
		int digitCount = 4;
		while (digitCount > 1 && digits[digitCount - 1] <= 0)
			digitCount--;

		int digitWidth = 17;
		int digitHeight = 21;
		int baseX = x - digitCount * 14 / 2;
		if (this.needsRedraw) {
			for (int k = 0; k < digitCount; k++) {
				if (k == digitCount - 1) {
					switch (digitCount - 1 - k) {
					case 0:
						digitIndex = 20;
						break;
					case 1:
						digitIndex = 20;
						break;
					}
					switch (digitCount - 1 - k) {
					case 2:
						digitIndex = 20;
						break;
					}
					graphics.setClip(baseX + k * digitWidth + digitIndex, y + 15,
							digitWidth, digitHeight);
				} else {
					switch (digitCount - 1 - k) {
					case 0:
						digitIndex = 20;
						break;
					}
					switch (digitCount - 1 - k) {
					case 1:
						digitIndex = 20;
						break;
					}
					switch (digitCount - 1 - k) {
					case 2:
						digitIndex = 20;
						break;
					}
					graphics.setClip(baseX + k * digitWidth + digitIndex, y + 15,
							digitWidth, digitHeight);
				}

				graphics.drawImage(digitImage, baseX + (k - digits[digitCount - 1 - k]) * digitWidth + digitIndex,
						baseY + 15, 20);
			}
		}
		if (blinkCounter == 0) {
			return;
		}
		blinkCounter--;

		if (settings[6] == 0)
			for (int i = 0; i < 4; i++)
				animateSlot(i);
		else
			animateSlot((1));
	}

	private void drawCoinAmount(int coins, int startX, int startY, int digitWidth, int digitHeight, int stride) {
		if (coins > 99999999) {
			coins = 99999999;
		}
		int[] digits = new int[8];
		digits[7] = (coins / 10000000) % 10;
		digits[6] = (coins / 1000000) % 10;
		digits[5] = (coins / 100000) % 10;
		digits[4] = (coins / 10000) % 10;
		digits[3] = (coins / 1000) % 10;
		digits[2] = (coins / 100) % 10;
		digits[1] = (coins / 10) % 10;
		digits[0] = coins % 10;
		int digitCount = 8;
		while (digitCount > 1 && digits[digitCount - 1] <= 0)
			digitCount--;
		int baseX = startX - (digitCount * digitWidth / stride);
		int y = startY;
		for (int k = 0; k < digitCount; k++) {
			graphics.setClip(baseX + k * digitWidth, y, digitWidth, digitHeight);
			if (stride == 1) {
				if (arrowImage2 == null)
					try {
						arrowImage2 = Image.createImage("/money.png");
					} catch (IOException e) {
					}
				graphics.drawImage(arrowImage2, baseX + (k - digits[digitCount - 1 - k]) * digitWidth, y, 20);
			}
		}
	}

	private void drawMainMenu2() {
		if (splashImage == null) {
			try {
				splashImage = Image.createImage("/splash.png");
			} catch (IOException ex) { }
		}
		graphics.drawImage(splashImage, 0, 0, 20);
		if (hintImage == null) {
			try {
				hintImage = Image.createImage("/menuworld.png");
			} catch (IOException ex) { }
		}
		setClipRect(88, 280, 63, 18);
		graphics.drawImage(hintImage, 88, 280 - (inputMode + 5) * 18, 20);

		if (isKeyPressed(5140)) {
			inputMode--;
			if (inputMode < 1) {
				inputMode = 2;
			}
			return;
		}
		if (isKeyPressed(10560)) {
			inputMode++;
			if (inputMode > 2) {
				inputMode = 1;
			}
			return;
		}

		if (isKeyPressed(49184)) {
			switch (inputMode) {
			case 1:
				releaseAllImages();
				actionCode = 0;
				currentLevel = 4;
				screenId = 13;
				break;
			case 2:
				loadMaxScore();
				releaseAllImages();
				screenId = 22;
				break;
			default:
				break;
			}
		} else if (isKeyPressed(65536)) {
			currentLevel = 1;
			screenId = 5;
		}
	}

	private void updateCharacterSelect() {
		fillScreen(0);

		drawIfPresent(banner, 0, 320 - banner.getHeight(), 20);

		if (isKeyPressed(32768)) {
			actionCode = 0;

			if (hasRecord("creatRole1"))
				roleUnlocked[0] = true;
			if (hasRecord("creatRole2"))
				roleUnlocked[1] = true;
			if (hasRecord("creatRole3"))
				roleUnlocked[2] = true;
			loadingImage = loadImage("loading");
			screenId = 6;
			demoMode = true;
			playMusic(10);
		} else if (isKeyPressed(65536)) {
			actionCode = 0;

			if (hasRecord("creatRole1"))
				roleUnlocked[0] = true;
			if (hasRecord("creatRole2"))
				roleUnlocked[1] = true;
			if (hasRecord("creatRole3"))
				roleUnlocked[2] = true;
			loadingImage = loadImage("loading");
			screenId = 6;
			demoMode = false;
		}
	}

	private void drawMenuLabels(int y) {
		int offset = y - infoLabels.length * lineHeight / 2;
		int index = 0;
		int row = 1;
		offset -= 13;
		for (; index < infoLabels.length; index++) {
			String text = infoLabels[index];
			drawTextAligned(text, -1, offset + row * lineHeight, 0, 0xFFFFFF, 20);
			row++;
		}
	}

	private void updateMenu() {
		System.currentTimeMillis();
		++idleTime;
		fillScreen(0);
		if (!bossDefeated) {
			drawIfPresent(helpImages[0],
					(240 - helpImages[0].getWidth()) / 2, (320 - helpImages[0].getHeight()) / 2, 20);
			drawIfPresent(helpImages[1],
					(240 - helpImages[1].getWidth()) / 2, (320 - helpImages[1].getHeight()) / 2, 20);
			drawIfPresent(arrowLeft, 200, 82 + 31 * eventTimer, 20);
			drawIfPresent(arrowRight, 18, 82 + 31 * eventTimer, 20);
			navigateMenu();
			if (isKeyPressed(16416) || isKeyPressed(32768)) {
				switch (eventTimer) {
				case 0:
					lifeCount = 36;
					break;
				case 1:
					lifeCount = 2;
					break;
				case 2:
					lifeCount = 3;
					break;
				case 3:
					lifeCount = 4;
					break;
				case 4:
					lifeCount = 5;
					break;
				default:
					break;
				}
				flushPendingCommand(lifeCount);
				return;
			}
			if (isKeyPressed(2304)) {
				if (eventTimer < 4)
					eventTimer++;
				else
					eventTimer = 0;
			} else if (isKeyPressed(1028)) {
				if (eventTimer > 0)
					eventTimer--;
				else
					eventTimer = 4;
			}
		} else {
			if (isMenuKeyHeld()) {
				fadeTarget = 0;
				screenId = 2;
				return;
			}
			if (isFireHeld()) {
				resetGame();
			}
		}
	}

	private void updateLevelSelect() {
		drawStatusLine("确定", null);
		++idleTime;
		if (!bossDefeated) {
			drawMenuLabels(160);
			if (menuCount > 1) {
				if ((keyBits & 0x1414) != 0) {
					// 跳过锁定的关卡
					while (true) {
						if (--currentLevel <= 0) {
							currentLevel = loadSteps.length - 4;
						}
						if ((loadSteps[currentLevel] & 0x20000) == 0) {
							break;
						}
					}
					idleTime = 0;
				} else if ((keyBits & 0x2940) != 0) {
					while (true) {
						if (++currentLevel > loadSteps.length - 4) {
							currentLevel = 1;
						}
						if ((loadSteps[currentLevel] & 0x20000) == 0) {
							break;
						}
					}
					idleTime = 0;
				}
				if (((keyBits & 0x4020) != 0 || (keyBits & 0x8000) != 0)
						&& menuCount > 1) {
					menuChoice = loadSteps[currentLevel];
					menuState = 3;
				}
			} else {
				menuChoice = loadSteps[loadSteps.length - 1];
				menuState = 3;
				if (menuCount == 0) {
					onOptionKey(menuChoice);
					return;
				}
			}
			if (menuState > 0) {
				onOptionKey(menuChoice);
				idleTime = -1;
				menuState = 0;
			}
		}
	}

	private static boolean isFireHeld() {
		return (keyBits & 0x8000) != 0;
	}
}
