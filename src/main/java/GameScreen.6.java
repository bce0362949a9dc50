import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

	public static int globalState;
	public static int globalCounter;
	public int[] dataTable;
	public int[] offsetTable;
	public int[] indexTable;
	public int[] lengthTable;
	public int[] positionTable;
	public int[] valueTable;
	public static int level = 1;
	public static Font fontS;
	public static short wordH;
	public static Graphics g;
	public static int frameTick;
	public static int gameScreen = 6;
	public Image[] menuImages;
	public Image logoImage;
	public Image splashImage;
	public Image[] effectImages;
	public Image[] iconImages;
	public Image panelImage;
	public Image boardImage;
	public Image markerImage;
	public Image[] digitImages;
	public Image[] noteImages;
	public Image overlayImage;
	public static Image backgroundImage;
	public int[] scoreTable;
	public static int[] keyTable;
	public static int keyCode;
	public static int keyRepeat;
	public static byte soundState;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	public Image roleBackground;
	public Image[] playerImages;
	public Image[] headImages;
	public Image[] practiceRoomImages;
	public Image statsImage;
	public Image[] modeImages;
	public Image songSelectBackground;
	public Image musicFrame;
	public Image[] songImages;
	public Image[] listImages;
	public Image[] titleImages;
	public Image discImage;
	public static Image selectArrow;
	public static Image selectArrowMirrored;
	public static Image pointer;
	public static Image pointerMirrored;
	public Image[] textFrames;
	public Image[] mapTextImages;
	public boolean songChosen;
	public int popupState;
	public static int playCount;
	public boolean gamePaused;
	public boolean altHair;
	public boolean altOutfit;
	public int roleIndex;
	public String[] roleNames;
	public String hairLabel;
	public String outfitLabel;
	public String roleName;
	public int previewX;
	public int previewY;
	public int roleMenuIndex;
	public int practiceMenuIndex;
	public int mapIndex;
	public int mapMenuIndex;
	public int messageIndex;
	public int modeMenuIndex;
	public boolean bannerVisible;
	public int bannerOffset;
	public int discTick;
	public int discFrame;
	public int songSlot;
	public boolean[] slotFilled;
	public static boolean playlistMode;
	public int[] slotSongs;
	public int bannerSong;
	public int selectedSong;
	public int discX;
	public int discY;
	public int frameX;
	public int frameY;
	public int listY;
	public int bestScore;
	public int bestCombo;
	public byte[] unlocked;
	public int unlockedCount;
	public static int currentSong;
	public int titleX;
	public int titleY;
	public int fadeAlpha;

	private void drawRoleEditor() {
		if (gameScreen == 111) {
			drawImageSafe(roleBackground, 0, 0, 20);
			titleX = titleX < 240 ? titleX + 5 : -100;
			drawImageSafe(titleImages[7], titleX, titleY, 20);
			drawCursor(165, 190 + roleMenuIndex * 32);
			drawBackSoftKey();
			drawOkSoftKey();
			if (popupState == 1) {
				drawPopup(0);
				return;
			}
			if (isKeyPressed(49184) && messageIndex == -1) {
				roleBackground = null;
				selectArrow = null;
				selectArrowMirrored = null;
				pointer = null;
				pointerMirrored = null;
				for (int i = 0; i < playerImages.length; i++) {
					playerImages[i] = null;
				}
				for (int i = 0; i < headImages.length; i++) {
					headImages[i] = null;
				}
				loadMainMenu();
				popupState = 0;
				backgroundImage = null;
				gameScreen = 5;
			} else if (isKeyPressed(65536) && messageIndex == -1) {
				for (int i = 0; i < textFrames.length; i++) {
					textFrames[i] = loadImage("textkuang" + i);
				}
				popupState = 0;
				gameScreen = 110;
			} else if (isKeyPressed(2304) && messageIndex == -1) {
				roleMenuIndex = roleMenuIndex < 2 ? roleMenuIndex + 1 : 0;
			} else if (isKeyPressed(1028) && messageIndex == -1) {
				roleMenuIndex = roleMenuIndex > 0 ? roleMenuIndex - 1 : 2;
			}
			if (isKeyPressed(8256) && messageIndex == -1) {
				switch (roleMenuIndex) {
					case 0:
						g.drawImage(selectArrow, 245, 410, 20);
						roleIndex++;
						if (roleIndex > 3) {
							roleIndex = 0;
						}
						break;
					case 1:
						// the other hairstyle of each role has to be unlocked first
						if (roleIndex == 3 && unlocked[4] == 1 || roleIndex == 1 && unlocked[5] == 1
								|| roleIndex == 0 && unlocked[13] == 1 || roleIndex == 2 && unlocked[14] == 1) {
							g.drawImage(selectArrow, 245, 470, 20);
							altHair = !altHair;
							break;
						}
						messageIndex = 0;
						break;
					case 2:
						// the other outfit of each role has to be unlocked first
						if (roleIndex == 0 && unlocked[2] == 1 || roleIndex == 1 && unlocked[3] == 1
								|| roleIndex == 2 && unlocked[0] == 1 || roleIndex == 3 && unlocked[1] == 1) {
							g.drawImage(selectArrow, 245, 530, 20);
							altOutfit = !altOutfit;
							break;
						}
						messageIndex = 1;
						break;
					default:
						break;
				}
			}
		} else if (gameScreen == 113) {
			drawImageSafe(roleBackground, 0, 0, 20);
			titleX = titleX < 240 ? titleX + 5 : -100;
			drawImageSafe(titleImages[2], titleX, titleY, 20);
			drawCursor(165, 190 + roleMenuIndex * 32);
			drawBackSoftKey();
			drawOkSoftKey();
			if (popupState == 1) {
				drawPopup(0);
				return;
			}
			if (isKeyPressed(32768) && messageIndex == -1) {
				roleBackground = null;
				for (int i = 0; i < playerImages.length; i++) {
					playerImages[i] = null;
				}
				for (int i = 0; i < headImages.length; i++) {
					headImages[i] = null;
				}
				selectArrow = null;
				pointer = null;
				roleBackground = null;
				loadMainMenu();
				popupState = 0;
				gameScreen = 5;
			}
			if (isKeyPressed(65536) && messageIndex == -1) {
				roleBackground = null;
				for (int i = 0; i < playerImages.length; i++) {
					playerImages[i] = null;
				}
				for (int i = 0; i < headImages.length; i++) {
					headImages[i] = null;
				}
				selectArrow = null;
				pointer = null;
				roleBackground = null;
				for (int i = 0; i < practiceRoomImages.length; i++) {
					practiceRoomImages[i] = loadImage("practiceroom" + i);
				}
				for (int i = 0; i < textFrames.length; i++) {
					textFrames[i] = loadImage("textkuang" + i);
				}
				popupState = 0;
				gameScreen = 112;
			} else if (isKeyPressed(2304) && messageIndex == -1) {
				roleMenuIndex = roleMenuIndex < 2 ? roleMenuIndex + 1 : 0;
			} else if (isKeyPressed(1028) && messageIndex == -1) {
				roleMenuIndex = roleMenuIndex > 0 ? roleMenuIndex - 1 : 2;
			}
			if (isKeyPressed(8256) && messageIndex == -1) {
				switch (roleMenuIndex) {
					case 0:
						g.drawImage(selectArrow, 245, 410, 20);
						roleIndex++;
						if (roleIndex > 3) {
							roleIndex = 0;
						}
						break;
					case 1:
						if (roleIndex == 3 && unlocked[4] == 1 || roleIndex == 1 && unlocked[5] == 1
								|| roleIndex == 0 && unlocked[13] == 1 || roleIndex == 2 && unlocked[14] == 1) {
							g.drawImage(selectArrow, 245, 470, 20);
							altHair = !altHair;
							break;
						}
						messageIndex = 0;
						break;
					case 2:
						if (roleIndex == 0 && unlocked[2] == 1 || roleIndex == 1 && unlocked[3] == 1
								|| roleIndex == 2 && unlocked[0] == 1 || roleIndex == 3 && unlocked[1] == 1) {
							g.drawImage(selectArrow, 245, 530, 20);
							altOutfit = !altOutfit;
							break;
						}
						messageIndex = 1;
						break;
					default:
						break;
				}
			}
		}
		g.setColor(54015);
		hairLabel = altHair ? "1" : "2";
		outfitLabel = altOutfit ? "1" : "2";
		g.drawString(hairLabel, 120, 225, 20);
		g.drawString(outfitLabel, 120, 257, 20);
		switch (roleIndex) {
			case 0:
				roleName = roleNames[0];
				g.setClip(previewX, previewY, 150, 130);
				drawImageSafe(headImages[altHair ? 2 : 3], previewX, previewY, 20);
				drawImageSafe(playerImages[altOutfit ? 2 : 3], previewX, previewY, 20);
				break;
			case 1:
				roleName = roleNames[1];
				g.setClip(previewX, previewY, 150, 130);
				drawImageSafe(playerImages[altOutfit ? 0 : 1], previewX, previewY, 20);
				drawImageSafe(headImages[altHair ? 0 : 1], previewX, previewY, 20);
				break;
			case 2:
				roleName = roleNames[2];
				g.setClip(previewX, previewY, 150, 130);
				drawImageSafe(playerImages[altOutfit ? 5 : 6], previewX, previewY, 20);
				drawImageSafe(headImages[altHair ? 5 : 6], previewX, previewY, 20);
				break;
			case 3:
				roleName = roleNames[3];
				g.setClip(previewX, previewY, 150, 130);
				drawImageSafe(playerImages[altOutfit ? 4 : 7], previewX, previewY, 20);
				drawImageSafe(headImages[altHair ? 4 : 7], previewX, previewY, 20);
				break;
			default:
				break;
		}
		g.setClip(105, 195, 100, 60);
		g.setColor(54015);
		g.setFont(fontS);
		g.drawString(roleName, 105, 195, 20);
		switch (messageIndex) {
			case 0:
				g.setClip(0, 136, 240, 100);
				g.setColor(0);
				g.fillRect(0, 136, 240, 100);
				if (!drawMessage("\u8fd8\u672a\u8d2d\u4e70\u5176\u4ed6\u53d1\u578b\uff01          ", 0, 161 + (48 - wordH * 2 >> 1))) {
					return;
				}
				break;
			case 1:
				g.setClip(0, 136, 240, 100);
				g.setColor(0);
				g.fillRect(0, 136, 240, 100);
				if (!drawMessage("\u8fd8\u672a\u8d2d\u4e70\u5176\u4ed6\u670d\u9970\uff01          ", 0, 161 + (48 - wordH * 2 >> 1))) {
					return;
				}
				break;
			default:
				return;
		}
		messageIndex = -1;
		resetKeyState();
	}

	private static void drawImageSafe(Image image, int x, int y, int anchor) {
		if (image != null) {
			g.drawImage(image, x, y, anchor);
		}
	}

	private void drawPracticeRoom() {
		drawMenuBackground(5);
		drawImageSafe(textFrames[1], (240 - textFrames[0].getWidth()) / 2, 110 + 55 * practiceMenuIndex, 20);
		for (int i = 0; i < practiceRoomImages.length; i++) {
			drawImageSafe(textFrames[0], (240 - textFrames[0].getWidth()) / 2, 110 + 55 * i, 20);
			g.drawImage(practiceRoomImages[i], (240 - practiceRoomImages[0].getWidth()) / 2, 120 + i * 55, 20);
		}
		drawBackSoftKey();
		drawOkSoftKey();
		if (popupState == 1) {
			drawPopup(0);
			return;
		}
		if (isKeyPressed(65536)) {
			popupState = 0;
			gameScreen = 5;
			for (int i = 0; i < practiceRoomImages.length; i++) {
				practiceRoomImages[i] = null;
			}
			for (int i = 0; i < textFrames.length; i++) {
				textFrames[i] = null;
			}
			return;
		}
		if (isKeyPressed(32768)) {
			switch (practiceMenuIndex) {
				case 0:
					for (int i = 0; i < playerImages.length; i++) {
						playerImages[i] = loadImage("player" + i);
					}
					for (int i = 0; i < headImages.length; i++) {
						headImages[i] = loadImage("heada" + i);
					}
					selectArrow = loadImage("selRolep");
					pointer = loadImage("selpointer0");
					roleBackground = loadImage("creatRole");
					for (int i = 0; i < practiceRoomImages.length; i++) {
						practiceRoomImages[i] = null;
					}
					popupState = 0;
					gameScreen = 113;
					return;
				case 1:
					statsImage = loadImage("lvli");
					for (int i = 0; i < practiceRoomImages.length; i++) {
						practiceRoomImages[i] = null;
					}
					for (int i = 0; i < textFrames.length; i++) {
						textFrames[i] = null;
					}
					popupState = 0;
					gameScreen = 115;
					break;
				default:
					break;
			}
			return;
		}
		if (isKeyPressed(2304) || isKeyPressed(256)) {
			practiceMenuIndex = practiceMenuIndex < 1 ? practiceMenuIndex + 1 : 0;
		} else if (isKeyPressed(1028) || isKeyPressed(4)) {
			practiceMenuIndex = practiceMenuIndex > 0 ? practiceMenuIndex - 1 : 1;
		}
	}

	private void drawStats() {
		drawMenuBackground(1);
		drawImageSafe(statsImage, 30, 110, 20);
		drawOutlinedString(String.valueOf(playCount), 170, 111, 16777215, 5455767);
		drawOutlinedString(String.valueOf(bestScore), 170, 140, 16777215, 5455767);
		drawOutlinedString(String.valueOf(bestCombo), 170, 167, 16777215, 5455767);
		drawOutlinedString(unlockedCount * 100 / 13 + " %", 170, 195, 16777215, 5455767);
		drawBackSoftKey();
		if (popupState == 1) {
			drawPopup(0);
			return;
		}
		if (isKeyPressed(65536)) {
			statsImage = null;
			for (int i = 0; i < practiceRoomImages.length; i++) {
				practiceRoomImages[i] = loadImage("practiceroom" + i);
			}
			for (int i = 0; i < textFrames.length; i++) {
				textFrames[i] = loadImage("textkuang" + i);
			}
			popupState = 0;
			gameScreen = 112;
		}
	}

	private void drawMapSelect() {
		g.setClip(0, 0, 240, 320);
		drawMenuBackground(9);
		if (popupState == 1) {
			drawPopup(0);
			return;
		}
		drawImageSafe(textFrames[1], (240 - textFrames[0].getWidth()) / 2 + 5, 96 + 42 * mapMenuIndex, 20);
		for (int i = 0; i < 3; i++) {
			drawImageSafe(textFrames[0], (240 - textFrames[0].getWidth()) / 2 + 5, 96 + 42 * i, 20);
			drawImageSafe(mapTextImages[i], (240 - mapTextImages[0].getWidth()) / 2, 107 + i * 42, 20);
		}
		drawBackSoftKey();
		drawOkSoftKey();
		switch (messageIndex) {
			case 0:
			case 1:
				g.setClip(0, 136, 240, 100);
				g.setColor(0);
				g.fillRect(0, 136, 240, 100);
				if (drawMessage("\u8fd8\u672a\u8d2d\u4e70\u6b64\u573a\u666f\uff01        ", 0, 161 + (48 - wordH * 2 >> 1))) {
					messageIndex = -1;
					resetKeyState();
				}
				break;
			default:
				break;
		}
		if (isKeyPressed(65536) && messageIndex == -1) {
			for (int i = 0; i < textFrames.length; i++) {
				textFrames[i] = null;
			}
			for (int i = 0; i < mapTextImages.length; i++) {
				mapTextImages[i] = null;
			}
			popupState = 0;
			gameScreen = 5;
			return;
		}
		if (isKeyPressed(32768) && messageIndex == -1) {
			for (int i = 0; i < modeImages.length; i++) {
				if (modeImages[i] == null) {
					modeImages[i] = loadImage("modeselect" + i);
				}
			}
			switch (mapMenuIndex) {
				case 0:
					popupState = 0;
					gameScreen = 116;
					mapIndex = 0;
					return;
				case 1:
					if (unlocked[11] == 1) {
						popupState = 0;
						gameScreen = 116;
						mapIndex = 1;
						return;
					}
					messageIndex = 0;
					return;
				case 2:
					if (unlocked[12] == 1) {
						popupState = 0;
						gameScreen = 116;
						mapIndex = 2;
						return;
					}
					messageIndex = 1;
					break;
				default:
					break;
			}
			return;
		}
		if (isKeyPressed(1028) || (isKeyPressed(4) && messageIndex == -1)) {
			mapMenuIndex = mapMenuIndex > 0 ? mapMenuIndex - 1 : 0;
		} else if (isKeyPressed(2304) || (isKeyPressed(256) && messageIndex == -1)) {
			mapMenuIndex = mapMenuIndex < 2 ? mapMenuIndex + 1 : 0;
		}
	}

	private void drawModeSelect() {
		drawMenuBackground(4);
		drawImageSafe(textFrames[1], (240 - textFrames[0].getWidth()) / 2, 110 + 55 * modeMenuIndex, 20);
		for (int i = 0; i < modeImages.length; i++) {
			drawImageSafe(textFrames[0], (240 - textFrames[0].getWidth()) / 2, 110 + 55 * i, 20);
			drawImageSafe(modeImages[i], (240 - modeImages[0].getWidth()) / 2, 120 + i * 55, 20);
		}
		drawBackSoftKey();
		drawOkSoftKey();
		if (popupState == 1) {
			drawPopup(0);
			return;
		}
		if (isKeyPressed(65536)) {
			for (int i = 0; i < modeImages.length; i++) {
				modeImages[i] = null;
			}
			prepareMapSelect();
			for (int i = 0; i < textFrames.length; i++) {
				textFrames[i] = loadImage("textkuang" + i);
			}
			for (int i = 0; i < mapTextImages.length; i++) {
				mapTextImages[i] = loadImage("maptext" + i);
			}
			popupState = 0;
			gameScreen = 118;
			return;
		}
		if (isKeyPressed(32768)) {
			switch (modeMenuIndex) {
				case 0:
					loadSongSelectImages();
					discX = 148;
					discY = 100;
					frameX = 0;
					frameY = 130;
					listY = 140;
					fadeAlpha = 100;
					popupState = 0;
					gamePaused = false;
					playlistMode = false;
					songChosen = false;
					gameScreen = 117;
					return;
				case 1:
					loadSongSelectImages();
					discX = 148;
					discY = 70;
					frameX = 0;
					frameY = 95;
					listY = 105;
					fadeAlpha = 100;
					popupState = 0;
					songChosen = false;
					songSlot = -1;
					gameScreen = 119;
					break;
				default:
					break;
			}
			return;
		}
		if (isKeyPressed(1028)) {
			modeMenuIndex = modeMenuIndex > 0 ? modeMenuIndex - 1 : 1;
		} else if (isKeyPressed(2304)) {
			modeMenuIndex = modeMenuIndex < 1 ? modeMenuIndex + 1 : 0;
		}
	}

	private void loadSongSelectImages() {
		for (int i = 0; i < modeImages.length; i++) {
			modeImages[i] = null;
		}
		discImage = loadImage("pan");
		songSelectBackground = loadImage("songselect");
		musicFrame = loadImage("musickuang1");
		for (int i = 0; i < songImages.length; i++) {
			songImages[i] = loadImage("s" + i);
		}
		selectArrow = loadImage("selRolep");
		// transform 2 mirrors the image horizontally
		selectArrowMirrored = Image.createImage(selectArrow, 0, 0, selectArrow.getWidth(), selectArrow.getHeight(), 2);
		pointer = loadImage("selpointer0");
		pointerMirrored = Image.createImage(pointer, 0, 0, pointer.getWidth(), pointer.getHeight(), 2);
	}

	private void releaseSongSelectImages() {
		discImage = null;
		songSelectBackground = null;
		for (int i = 0; i < songImages.length; i++) {
			songImages[i] = null;
		}
		musicFrame = null;
		selectArrow = null;
		selectArrowMirrored = null;
		pointer = null;
		pointerMirrored = null;
	}

	private void drawSongSlot(Image image, int slot) {
		g.setClip(35, 188, 165, 150);
		drawImageSafe(image, 35, 188 + slot * 30, 20);
	}

	private void drawScrollingBanner() {
		bannerVisible = true;
		if (bannerOffset < 600) {
			bannerOffset += 5;
			g.setClip(0, 0, 360, 640);
			drawImageSafe(musicFrame, bannerOffset - 230, 80, 20);
			drawImageSafe(songImages[slotSongs[bannerSong + 1]], bannerOffset - 222, 94, 20);
		} else {
			bannerOffset = 0;
		}
	}

	private void drawSongSelect() {
		if (gameScreen == 119) {
			g.setClip(0, 0, 240, 320);
			drawImageSafe(songSelectBackground, 0, 0, 20);
			drawHeader(titleImages[10]);
			drawSongList(45, 150);
			g.setClip(0, 183, listImages[2].getWidth(), 102);
			drawImageSafe(listImages[2], 0, 125, 20);
			drawImageSafe(listImages[2], 0, 160, 20);
			g.setClip(0, 0, 240, 320);
			if (songSlot == -1) {
				drawBackSoftKey();
			} else {
				drawCancelSoftKey();
			}
			if (songSlot > -1) {
				drawPlaySoftKey();
			}
			if (slotFilled[0]) {
				drawSongSlot(songImages[slotSongs[0]], 0);
			}
			if (slotFilled[1]) {
				drawSongSlot(songImages[slotSongs[1]], 1);
			}
			if (slotFilled[2]) {
				drawSongSlot(songImages[slotSongs[2]], 2);
			}
			if (isKeyPressed(16416)) {
				if (songSlot < 2) {
					songSlot++;
				}
				switch (songSlot) {
					case 0:
						slotFilled[0] = true;
						slotSongs[0] = currentSong;
						break;
					case 1:
						slotFilled[1] = true;
						slotSongs[1] = currentSong;
						break;
					case 2:
						slotFilled[2] = true;
						slotSongs[2] = currentSong;
						break;
					default:
						break;
				}
			}
		} else if (gameScreen == 117) {
			drawImageSafe(songSelectBackground, 0, 0, 20);
			drawHeader(titleImages[10]);
			drawSongList(40, 190);
			drawBackSoftKey();
			drawPlaySoftKey();
		}
		// the disc animation advances one of its three frames every seventh call
		discTick++;
		if (discTick > 6) {
			discFrame++;
			discTick = 0;
			if (discFrame > 2) {
				discFrame = 0;
			}
		}
		g.setClip(discX, discY, discImage.getWidth() / 3, discImage.getHeight());
		drawImageSafe(discImage, discX - 111 * discFrame, discY, 20);
		g.setClip(frameX, frameY, musicFrame.getWidth(), musicFrame.getHeight());
		drawImageSafe(musicFrame, frameX, frameY, 20);
		drawSongTitles();
		if (popupState == 1) {
			drawPopup(0);
			return;
		}
		if (isKeyPressed(32768)) {
			if (gameScreen == 119 && songSlot >= 0) {
				releaseSongSelectImages();
				level = slotSongs[0];
				playlistMode = true;
				startGame();
			} else if (gameScreen == 117) {
				releaseSongSelectImages();
				selectedSong = currentSong;
				startGame();
			}
		}
		if (isKeyPressed(65536)) {
			if (gameScreen == 119) {
				if (songSlot <= -1) {
					releaseSongSelectImages();
					for (int i = 0; i < textFrames.length; i++) {
						textFrames[i] = loadImage("textkuang" + i);
					}
					for (int i = 0; i < modeImages.length; i++) {
						modeImages[i] = loadImage("modeselect" + i);
					}
					gameScreen = 116;
				} else {
					songSlot--;
				}
				switch (songSlot) {
					case -1:
						slotFilled[0] = false;
						slotSongs[0] = -1;
						return;
					case 0:
						slotFilled[1] = false;
						slotSongs[1] = -1;
						return;
					case 1:
						slotFilled[2] = false;
						slotSongs[2] = -1;
						return;
					case 2:
						slotFilled[3] = false;
						slotSongs[3] = -1;
						return;
					case 3:
						slotFilled[4] = false;
						slotSongs[4] = -1;
						break;
					default:
						break;
				}
				return;
			}
			if (gameScreen == 117) {
				releaseSongSelectImages();
				for (int i = 0; i < textFrames.length; i++) {
					textFrames[i] = loadImage("textkuang" + i);
				}
				for (int i = 0; i < modeImages.length; i++) {
					modeImages[i] = loadImage("modeselect" + i);
				}
				gameScreen = 116;
			}
		}
	}

}
