/*
 * Runs a four-direction rhythm game on a 240x320 Nokia full-screen canvas. run() enters a loop
 * that paints about every 75 ms. On each paint, renderFrame turns the raw key state into this
 * frame's newly pressed bits and dispatches on the integer screenId to one screen's
 * update-and-draw method. Screens hand control to each other only by assigning screenId, loading
 * the images the next screen needs and nulling the ones they are done with. Nearly all state lives
 * in shared static and instance fields, including the Graphics of the current frame, so the
 * drawing helpers only work while renderFrame runs. Save slots, story progress and music go
 * through RecordStore and a single MMAPI Player.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The one canvas that owns the whole game: input callbacks, the frame loop, every screen,
 * persistence and music all live here and share the fields below.
 */
public final class GameScreen extends FullCanvas implements Runnable {


    /**
     * Set by the constructor so that static helpers such as repaintNow can reach the canvas
     * without a reference being passed in.
     */
    private static GameScreen instance;
    public static int globalState;
    /**
     * General-purpose frame flag. loadAssets treats a value of 0 or less as "initialise once
     * first", and menus reset it to 0 or -1 after a key press.
     */
    public static int globalCounter;
    /**
     * Item id that updatePauseMenu passes to onMenuKey. Row 0 maps to 36, which onMenuKey treats
     * like 1 (resume).
     */
    public int pauseAction;
    /**
     * Per-step x positions of the icons that slide in during the intro. drawIntroAnimation draws
     * each one right-anchored at the entry chosen by introIconSteps.
     */
    public int[] introIconOneX, introIconTwoX, introIconThreeX, introIconFourX, introIconFiveX, introIconSixX;
    public int[] introIconSevenX;
    /**
     * One step index per intro icon table. drawIntroAnimation raises it every second frame and
     * caps it at that table's last index.
     */
    public int[] introIconSteps;
    /**
     * Overloaded cursor. It is the main-menu row (1..9), a level number for the mode-switch menu,
     * and the index into menuItems for the pause and start menus.
     */
    public static int currentLevel = 1;
    public static Random random = new Random();
    public boolean paused3;
    public static Font font;
    /**
     * Height of the small system font, cached once in run(). All text layout (status lines,
     * dialogs, scroll pages) is spaced by it.
     */
    public static short lineHeight;
    /**
     * Graphics of the frame being painted. renderFrame sets it on entry and sets it back to null
     * after a normal frame, so every draw helper here only works inside renderFrame.
     */
    public static Graphics graphics;
    /**
     * Mask of the key last reported down by keyPressed or keyRepeated. Those callbacks assign
     * rather than OR, so it only ever holds the latest key's bits.
     */
    public static int keysDown;
    /**
     * Keys that went down this frame, meaning present in keysDown now but not in the previous
     * frame. isKeyPressed and all the direction and lane tests read this.
     */
    public static int keyBits;
    /**
     * heldKeys is last frame's keysDown. deferredReleases collects releases of keys that were
     * pressed and released between two frames; the press is still reported once before keysDown is
     * cleared. keyLockFrames makes keyPressed ignore presses for that many frames.
     */
    public static int heldKeys, deferredReleases, keyLockFrames;
    /**
     * Screen number that renderFrame dispatches on. 0 ends gameLoop and 199 is the suspended
     * screen. It starts at 6, but the constructor changes it to 8 before the first frame.
     */
    public static int screenId = 6;
    /**
     * While true, gameLoop keeps yielding without painting or counting down keyLockFrames.
     */
    public static boolean paused;
    /**
     * When false, gameLoop busy-waits after each frame until 75 ms have passed since the frame
     * started.
     */
    private static boolean isLowCell;
    /**
     * stage0/1/2Images each hold eight background quadrants for one stage type. drawAnimatedQuad
     * draws them as two alternating sets of four.
     */
    public Image[] dialogImages, regionFlashImages, stage0Images, stage1Images, stage2Images;
    public Image hitFlashImage;
    /**
     * Index 0 is the centre ring. Indices 2 and 1 are the energy warning overlays that
     * drawPlayScreen adds at 400 and 200 energy.
     */
    public Image[] ringImages;
    /**
     * Set by every hit and cleared by every miss. drawCombo only draws the combo digits while it
     * is true.
     */
    public boolean showCombo;
    public Image[] roleImages, outfitImages, hairImages, comboImages, archiveImages;
    public Image cursorImage, loadingImage;
    public Image[] pauseImages, iconImages;
    public Image energySegmentImage, cool2Image, shopBagImage;
    public Image[] shopFrames;
    public Image[] shopItemImages;
    public Image lockImage, unlockedImage;
    public static Image attackProImage;
    /**
     * Playfield frames drawn over the stage background: index 0 for stage types 0 and 2, index 1
     * for stage type 1.
     */
    public static Image[] cardImages = new Image[2];
    public static Image splashImage;
    public Image menuBackground;
    public Image pressStartImage, saveSlotImage, menuTextImage, numberImage;
    public Image[] regionHighlightImages;
    public Image scoreImage, moneyDigitsImage;
    public Image[] judgeImages;
    /**
     * When true, drawPlayStatusLine returns at once.
     */
    public static boolean flagA = false;
    /**
     * Turned on once rageGauge reaches 50. While it is on, hitNote holds the rage gauge at 0; a
     * miss turns it off.
     */
    public static boolean fastMode = false;
    /**
     * Chooses the branch at the end of updateLoading. False means a fresh start from the main menu
     * (tutorial or chapter select); true means a stage launched from inside the game.
     */
    public static boolean running = true;
    /**
     * Pending page turn for drawScrollText: 1 means next page, 2 means previous page, -1 means
     * none. clearKey resets it once handled.
     */
    public static byte scrollRequest;
    public static Image gradeImage, failImage;
    /**
     * startTime is taken when a stage starts loading; frameTime is taken at the start of each play
     * tick. drawPlayScreen compares the two against timeStamps.
     */
    public static long startTime;
    public static long frameTime;
    /**
     * Stage durations in milliseconds, indexed by timerIndex, used by the silent-mode end check in
     * drawPlayScreen.
     */
    public static long[] timeStamps;
    /**
     * Pause-menu texts. This is the same array as pauseMenuTexts, drawn by drawMenuLabels.
     */
    public final String[] menuLabels;
    public String[] messages;
    public String[] storyLines;
    public String[] itemNames;
    public int[] itemPrices, cardValues;
    /**
     * Percentage of notes hit, computed on the results screen. It is 0 when no note was judged,
     * which avoids dividing by zero.
     */
    public int clearRate;
    /**
     * Index into saveData and bufferC for the current stage. It selects the difficulty in
     * inputMode 1 and the damage table in missNote.
     */
    public static int stageIndex;
    /**
     * Per-stage difficulty bytes. saveData[0] starts at 1, so speedTable[saveData[0]-1] gives the
     * note count. In inputMode 1, saveData[stageIndex] indexes the spawn and speed tables.
     */
    public byte[] saveData;
    /**
     * Notes still to spawn in the current stage. When it reaches 0, updateNotes waits 100 more
     * ticks and then opens the results screen.
     */
    public static int notesLeft;
    /**
     * unlockFlags holds 41 flags read from the progress store; newGame opens the first four.
     * bufferC holds one byte per stage; a value of 0 selects the first damage table in missNote.
     */
    public byte[] unlockFlags, bufferC;
    /**
     * Read from the progress store. When set in inputMode 1, beginLoad restarts from stage 0.
     */
    public boolean flushPending;
    /**
     * Notes per stage by difficulty. With saveData[0] equal to 1 a stage has 150 notes.
     */
    public final short[] speedTable;
    public int animOffset;
    public int goodHits;
    public int missedHits;
    public int score, totalScore;
    /**
     * Checked by loadAssets on its first pass: 0 makes it run initLoading.
     */
    public static int coinCount;
    /**
     * Menu definitions for loadMenu. Each row starts with a header value followed by item ids. Bit
     * 0x20000 in an entry marks it as disabled. loadMenu treats entries 1..length-3 as selectable.
     */
    private static int[][] menuTable;
    public static int[] menuItems;
    /**
     * menuChoice is the item picked from menuItems (-1 for none). menuCount is the number of
     * enabled entries that loadMenu found.
     */
    public static int menuChoice, menuCount;
    public long lastFrameTime;
    /**
     * Step counter for loadAssets. The progress bar is 240*step/16 pixels wide, so the bar fills
     * over 16 steps.
     */
    public static int assetLoadStep;
    /**
     * First text line shown by drawScrollText. Each page turn moves it by 12 lines.
     */
    public static byte scrollLine;
    /**
     * scrollAtEnd is set by drawScrollText when the text ran out on the current page. soundOn is
     * chosen on the first screen and gates every playMusic call.
     */
    public static boolean scrollAtEnd, soundOn;
    /**
     * Page shown by updateOptionsPage: 5 sound, 6 about, 7 help. openOptionsPage stores the
     * main-menu row minus one.
     */
    public static byte optionsPage;
    /**
     * levelLocked makes updateGame skip play and wipe straight to the results. assetsLoaded makes
     * updateGame jump to screen 16.
     */
    public static boolean levelLocked, assetsLoaded;
    /**
     * Holds the whole music resource for the current track in memory, wrapped for
     * Manager.createPlayer.
     */
    public static ByteArrayInputStream musicStream;
    /**
     * The one Player shared by all music code. stopMusic closes it but does not null it, so code
     * that checks only for null may still see a closed player.
     */
    public static Player player;
    public static String[] mimeTypes;
    /**
     * Two ints per track: the byte length of /s<track>.mid, then an index into mimeTypes.
     */
    public static int[] mediaSizes;
    public static byte[] buffer;
    public static byte mimeTypeIndex;
    /**
     * Intro and title art h0..h14. Entries 1..7 slide in during the intro; 8..14 are the frames of
     * the title fade.
     */
    public Image[] chartIcons;
    public Image lightImage, createRoleBackground;
    public Image[] playerImages, headSprites, practiceRoomImages;
    public Image levelBannerImage;
    public Image[] modeSelectImages;
    public Image songSelectBackground, songFrameImage;
    /**
     * Soft-key label images. 0/1 are the left key, 2/3 the right, 4/5 and 6/7 alternative labels,
     * and 8/9 back; the second image of each pair is drawn while its button flag is set.
     */
    public Image[] songTitleImages, keyImages, uiImages, ballImages, titleImages;
    public Image handImage, yesNoKeysImage, heartImage;
    /**
     * Arrow and pointer images shared by several screens. Each screen loads them on entry and
     * releaseAllImages or releaseSongSelectImages clears them.
     */
    public static Image arrowLeft, arrowRight, pointerImage, pointerMirror;
    public Image pointerDown, pointerUp;
    public Image[] textBoxImages, mapTextImages;
    public static Image cornerImage;
    public Image statsImage;
    public int phase;
    /**
     * bonusReady marks a run started from the chapter select or from the prologue path.
     * introFinished is saved per slot; once set, the tutorial is skipped.
     */
    public boolean bonusReady, introFinished;
    public int laneWidth, laneHeight;
    public int scrollX, scrollY;
    public int cardX, cardY;
    public boolean slideDone, tutorialPaused;
    public int scrollX2, scrollY2;
    public int gaugeX, gaugeY, gaugeWidth;
    public boolean stepDone;
    /**
     * Bar thickness for updateWipe, from 0 to 8 pixels of every 8-pixel cell. updateFadeState also
     * steps it.
     */
    public int fadeCounter;
    /**
     * Wipe state. 0 makes renderFrame run updateWipe(1) instead of the screen until the bars are
     * full and it becomes 1; a wipe-out sets -1 when it ends.
     */
    public int actionCode;
    public int targetX, targetY;
    public static boolean clearPending;
    public static int pendingClearColor;
    /**
     * Fixed coordinates for drawing notes: the y of left- and right-lane notes, and the x of
     * top-lane and bottom-lane notes.
     */
    public int sideNoteY, topNoteX, bottomNoteX;
    /**
     * Per-difficulty tables filled in the constructor: pixels moved per tick and ticks between
     * spawns.
     */
    public int[] noteSpeeds, spawnIntervals;
    /**
     * Eight note slots, each {state, position, lane, ticks}. State 0 is free, 1 is moving, and 2
     * is just hit and showing its hit effect.
     */
    public int[][] notes;
    /**
     * Direction whose key went down most recently, used for the cursor highlight: 0 left, 1 up, 2
     * down, 3 right, -1 none.
     */
    public int pressedLane;
    /**
     * Combo of consecutive hits. A miss resets it to 0; hitNote raises it and tracks maxCombo.
     */
    public static int currentCombo;
    public static int perfectCount;
    public static int missCount;
    public static int goodCount, maxCombo;
    /**
     * Added to the spawn interval, so a larger value spawns notes less often.
     */
    public int roleLevel;
    /**
     * Added to every note's movement per tick.
     */
    public int speedOffset;
    /**
     * Judgement animation state per slot: -1 idle, 0..2 hit grade, 3 miss. animateSlot maps these
     * to strips of 2, 4, 6 or 8 rows.
     */
    public int[] animStates;
    /**
     * Score of the stage being played. addScore adds 60 or 80 per hit, and the results screen
     * banks part of it as money.
     */
    public int roundScore;
    /**
     * In playlist mode, counts frames spent with the player stopped before the next queued song
     * starts.
     */
    public int comboCount;
    public int hudMarginX, hudMarginY;
    /**
     * True while the app is in the background or the pause menu is up. Music sequencing ignores a
     * stopped player while this is set.
     */
    public boolean hidden, comboShown;
    public int buttonY, buttonSpacing;
    /**
     * fadeStep drives drawTitleFade. clipY and clipHeight are the clips of its white bars.
     * pressTimer blinks the press-start prompt.
     */
    public int fadeStep, clipY, clipHeight, pressTimer;
    /**
     * menuSelection is the chapter-select row; row 0 is the prologue. menuPage is the save slot
     * 0..2 used for every slot load and save.
     */
    public int menuSelection, choiceIndex, menuGroup, menuPage;
    public int menuTop, menuBottom;
    public String[] chapterNames;
    public int choiceType, selectedChoice;
    public boolean menuVisible, dialogVisible, resultVisible, pauseVisible, helpVisible;
    public boolean exitVisible, soundVisible, scoreVisible, comboVisible, hintVisible;
    public int dialogX, dialogY;
    public boolean dialogOpen, dialogClosing;
    public int dialogTimer;
    /**
     * One flag per save slot, set when that slot's record store exists. It is also saved in each
     * slot record.
     */
    public boolean[] stageCleared;
    public String[] roleNames;
    public String hairLabel, outfitLabel, roleName;
    public int previewX, previewY, roleMenuIndex;
    public int practiceMenuIndex, modeIndex, mapMenuIndex;
    public int messageIndex, modeMenuIndex;
    public boolean introActive;
    public int bannerOffset, discTick;
    public int discFrame, scrollLeft;
    /**
     * Which playlist slots hold a song on the queue screen (119).
     */
    public boolean[] slotFilled;
    /**
     * True in the playlist and chapter modes. There the music, not the note count, decides when
     * the stage ends.
     */
    public static boolean autoPlay;
    /**
     * Queued song ids, -1 for an empty slot. In playlist mode, songIndex walks through it.
     */
    public int[] songList;
    /**
     * songIndex is the queue position being played. stageSong is the single song chosen on screen
     * 117.
     */
    public int songIndex, stageSong, noteSpeed, noteTimer;
    public int hitWindow, judgeX, judgeY, judgeTimer;
    public boolean scrollingNext, scrollingPrev;
    /**
     * In modes other than inputMode 1, bonusCount+1 selects the spawn and speed tables. The
     * results screen advances it and skips the value equal to bonusThreshold.
     */
    public static int bonusThreshold;
    public static int bonusCount;
    public int bestScore, bestTourScore, bestCombo;
    public static int[] resultData;
    public static int[] resultCounts;
    /**
     * Shop dialog state: 0 browsing, 1 price shown, 3 asking for confirmation, 2 attempting the
     * purchase.
     */
    public int shopState, pageCursor, pageScroll;
    public final int[] pageRanges;
    public String[] itemLabels;
    public int rowCursor, rowScroll;
    /**
     * Saved per slot. settings[i] is 1 once shop item i is bought. Item 6 changes judging, items
     * 7..10 are cleared after every stage, and items 11 and 12 unlock the second and third stage
     * types.
     */
    public byte[] settings;
    /**
     * Shop purchases counted up to 14. The stats screen shows it as a percentage of 13.
     */
    public int itemsBought, animTick, pointerUpY, pointerDownY;
    public static int[] rankIds;
    /**
     * Upgrade levels read from the progress store. Each recovery level above 1 adds 2 energy per
     * hit, each defense level cuts miss damage by 10, and each rage level adds 1 rage per hit.
     */
    public static int recoveryLevel, defenseLevel, rageLevel;
    public static int[] rankScores;
    public static int rank, timerIndex;
    /**
     * Tier used with the low damage table in missNote, which applies when paused3 is set.
     */
    public int lowDamageTier;
    public int[] laneHits;
    /**
     * Tier used with the high damage table in missNote, which applies when paused3 is clear.
     */
    public int highDamageTier;
    /**
     * Frames of judgement animation still to run. Every hit and every miss sets it to 5.
     */
    public int blinkCounter;
    /**
     * Row of the judgement strip to draw; each row is 36 pixels tall. -1 after an animation ends.
     */
    public int judgeFrame;
    /**
     * Per-slot tick counters for animateSprite, reset when that slot's animation ends.
     */
    public int[] judgeTicks;
    public int digitOffsetX;
    /**
     * Game mode set on the mode-switch screen, 1 or 2. Mode 1 reads difficulty from saveData;
     * otherwise it comes from bonusCount.
     */
    public static int inputMode;
    public static boolean menuOpen;
    public int pauseMenuIndex;
    public boolean firstRun;
    /**
     * Playback position in microseconds, saved before the player stops so resumeMusic can seek
     * back to it.
     */
    public static long mediaPosition;
    /**
     * Energy cap for each region. Regions start a stage at half of it.
     */
    public static int maxEnergy;
    /**
     * Energy of the four stage regions, in the order of keys 1, 3, 7, 9. Any region reaching 0
     * fails the stage.
     */
    public static int[] padEnergy;
    /**
     * Rage gauge from 0 to 50. Hits raise it, misses lower it by 10, and reaching 50 switches
     * fastMode on.
     */
    public static int rageGauge;
    /**
     * Money saved per slot. The results screen and the region bonus add to it; the shop spends it.
     */
    public int money;
    /**
     * Corner coordinates used as both x and y: entries 0 and 2 are the left and right x, entries 1
     * and 3 the top and bottom y of the four regions.
     */
    public int[] anchorPos, tapX, tapY;
    /**
     * Top-left corner of the highlighted region. The combo counter is drawn relative to it.
     */
    public int baseX, baseY;
    public int outfitX, outfitY;
    public int hairX;
    /**
     * Digit key (1, 3, 7 or 9) of the active region. Hits and misses only change that region's
     * energy and level bar.
     */
    public int hairY, selectedPadKey;
    /**
     * Set each tick a hit note shows its effect. drawPlayScreen draws one hit flash and clears it.
     */
    public byte blinkState;
    /**
     * Chooses which of the two quadrant sets drawAnimatedQuad shows. flashCounter counts how long
     * the current set has been shown.
     */
    public boolean flashPhase;
    /**
     * Top-left corners of the four region level bars: two at the top (y 42) and two at the bottom
     * (y 300).
     */
    public int lane0X, lane0Y, lane1X, lane1Y;
    public int lane2X, lane2Y, lane3X, lane3Y;
    public int anchorX, anchorY;
    public int laneSpacing, laneTimer;
    /**
     * Level bar of each region, 0 to 7 segments. Every stage starts each bar at 2.
     */
    public int[] padLevels;
    /**
     * Marks regions selected since the last payout. When all four are set, completeLaneBonus pays
     * money and clears them.
     */
    public boolean[] itemCollected;
    /**
     * effectActive runs the region flash in drawEffectFrame; effectFrame is that flash's frame
     * counter.
     */
    public boolean effectActive;
    public int effectFrame;
    /**
     * scrollPage is the page drawScrollText shows; it stays within 0..menuLength-1. menuState
     * above 0 means a menu choice is waiting to be handled.
     */
    public static int scrollPage, menuLength, menuState;
    public int bannerState;
    public int pointerX, pointerY;
    public static int checkpoint;
    public static int checkpointScore;
    public int effectX, effectY;
    public boolean[] storyPagesSeen;
    /**
     * visibleLines is how many story lines drawStoryText has fully typed.
     */
    public int pageIndex, visibleLines;
    public int textX, textY;
    public int textColor;
    public String storyText;
    /**
     * typedChars is how many characters typeLine shows. typeDelay makes it add one character every
     * second frame.
     */
    public int typedChars, typeDelay;
    /**
     * When set, a key press (right soft key or fire) completes the current typed line at once.
     */
    public boolean skippable;
    /**
     * Number of fully typed lines in drawDialog. Shop and editor code clear it through resetTyping
     * before a new message.
     */
    public int typedLines;
    public boolean rightButtonDown, leftButtonDown, leftAltButtonDown, rightAltButtonDown;
    public int blinkTimer, arrowTimer;
    public boolean backButtonDown, blinkOn;
    /**
     * Distance travelled by the border sprite along each edge in drawFrame. The moving flags pass
     * the sprite from one edge to the next.
     */
    public int topOffset, bottomOffset, rightOffset, leftOffset;
    public boolean movingTop, movingRight, movingBottom, movingLeft;
    /**
     * Banner x shared by drawBanner and the role editor: it moves 5 px per frame from -100 and
     * wraps after 240. flashTimer drives drawBlink.
     */
    public int titleX, titleY, flashTimer;
    /**
     * fadeAlpha is used as the x of the right arrow in drawSongArrows. deleteResult tallies
     * deleteStore outcomes.
     */
    public int fadeAlpha, deleteResult;
    public Image exitImage;
    /**
     * When set, exitGame asks the platform to open the game site before quitting.
     */
    public static boolean openSiteOnExit;
    /**
     * Messages for the exit screens, split into lines at each '^' by drawScrollText.
     */
    public String exitMessage, quitMessage;
    /**
     * Step of the quit menu: 0 asks for confirmation, 1 shows the site message.
     */
    public int exitStep;
    public String confirmMessage;
    private static String[] pauseMenuTexts;
    public String[] strings;
    /**
     * -1 while tutorial dialog lines are shown. 0..3 while the hand guides the player through the
     * four region keys.
     */
    public int tutorialPhase;
    public int portraitX;
    public int portraitY;
    /**
     * Demo note positions used by animateNoteDemo: cardOneX slides right, cardTwoY down,
     * cardThreeY up and cardFourX left, each towards the centre ring.
     */
    public int cardOneX;
    public int cardTwoY;
    public int cardThreeY;
    public int cardFourX;
    /**
     * Set once the current demo note has reached its target. The next frames then show the hit
     * flash and the judgement rows.
     */
    public boolean cardArrived;
    /**
     * Which of the four demo notes is moving, 0..3.
     */
    public int slidePhase;
    /**
     * Current position of the pointing hand in the tutorial. handTargetX and handTargetY are where
     * it stops during the last demo note.
     */
    public int handX;
    public int handY;
    public int handTargetY;
    public int handTargetX;
    /**
     * True while the current demo note sits at its target, which lets animateNoteDemo reach the
     * line that sets cardArrived.
     */
    public boolean cardInPlace;
    public int fadeTarget;
    /**
     * Row and column positions shared by the demo notes: cardRowY is the y of the left and right
     * notes, cardTwoX and cardThreeX the x of the top and bottom notes.
     */
    public int cardRowY;
    public int cardTwoX;
    public int cardThreeX;
    public int animCounter;
    public int selectedIndex;
    /**
     * Which of the role's two hairstyles or outfits is selected. Both are saved per slot and pick
     * images in every preview.
     */
    public boolean altHair;
    public boolean altOutfit;
    public int slotIndex;
    /**
     * Judgement strip row shown during the note demo; releaseAllImages resets it to -1.
     */
    public int hintFrame;
    public int[] slotValues;
    public int slotCount;
    /**
     * Index into strings of the first of the two tutorial lines on screen. It moves in steps of 2,
     * and certain values switch screens.
     */
    public static int tutorialStep;
    /**
     * Step of updateLoading. The bar grows 45 pixels per step, and at step 8 the stage starts.
     */
    public int loadStep;
    /**
     * Screen to return to after the suspend screen. hideNotify records it unless the game is
     * already suspended.
     */
    public int resumeState;
    public static int progress;
    public int[] totalExp;
    public int barLeft;
    public int barRight;
    public int playCount;
    /**
     * Tick counter for intervalElapsed, shared by the spawn timer and the end-of-stage delay.
     */
    public int intervalTicks;
    /**
     * Frame counter of the three-frame hit effect. drawHitEffect advances it once per call.
     */
    public int hitEffectFrame;
    /**
     * Stops note spawning while playlist mode waits between queued songs.
     */
    public boolean bonusLocked;
    public boolean drawEnabled;
    public int introTimer;
    public int tileIndex;
    public int introY;
    public int slideOffset;
    /**
     * Which of a chapter's three tracks is due. updateChapterMusic moves the flag on when the
     * current track stops. The Part2 and Part3 flags are further down.
     */
    public boolean ch1Part1;
    public boolean ch2Part1;
    public boolean ch3Part1;
    /**
     * Selected save slot 0..2 on the slot list; both directions wrap.
     */
    public int slotSelection;
    /**
     * Last filled playlist slot, -1 when the queue is empty. During playlist play it is also the
     * last songIndex to be played.
     */
    public int selectedItem;
    public static Image roleEditorImage;
    public Image discImage;
    /**
     * 1 while a popup is open. processDialog closes it on either soft key, and screens skip their
     * own keys meanwhile.
     */
    public int popupState;
    public int discX;
    public int discY;
    public int frameX;
    public int frameY;
    public int listY;
    /**
     * Song id 0..9 shown in the title scroller and used when a song is picked.
     */
    public static int currentSong;
    public String[] helpTexts;
    public int levelReward;
    public int totalReward;
    public int slideTarget;
    public static int currentPage;
    public int animPhase;
    public int flashCounter;
    public int animStep;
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
    public int noteIndex;
    public boolean voiceOn;
    public boolean voicePlaying;
    public int beatIndex;
    public int selectedSong;
    /**
     * Voice prompts counted so far in a stage. drawPlayScreen stops counting after four.
     */
    public int promptCount;
    public int pointerBlink;
    public int hitIndex;
    public int targetPad;
    public int markX;
    public int markY;
    public String playerName;
    public static boolean musicBlocked;
    public int resumeMode;
    public int resumeSlot;
    /**
     * Parts two and three of each chapter's track sequence, set in turn by updateChapterMusic.
     */
    public boolean ch1Part2;
    public boolean ch1Part3;
    public boolean ch2Part2;
    public boolean ch2Part3;
    public boolean ch3Part2;
    public boolean ch3Part3;
    public int battleTimer;
    public static int battleCount;
    public static int pendingScreen;
    /**
     * Track loaded in the player, or -1 after stopMusic. playMusic ignores a request for this
     * track, so per-frame calls do not restart it.
     */
    public static int currentTrack;


    static {
        // Ten stage durations in milliseconds, one per timerIndex, for the silent-mode end check
        // in drawPlayScreen.
        timeStamps = new long[]{80000L, 76000L, 80000L, 77000L, 80000L, 80000L, 82000L, 82000L, 76000L, 80000L};
        // Pause-menu rows in the order updatePauseMenu maps to actions 36, 2, 3, 4 and 5.
        pauseMenuTexts = new String[]{"\u8fd4\u56de\u6e38\u620f"/* 返回游戏 */, "\u8fd4\u56de\u4e3b\u83dc\u5355"/* 返回主菜单 */, "\u6e38\u620f\u58f0\u97f3"/* 游戏声音 */,
                "\u6e38\u620f\u5e2e\u52a9"/* 游戏帮助 */, "\u9000\u51fa\u6e38\u620f"/* 退出游戏 */};
        stageIndex = 0;
        notesLeft = 0;
        // Menu rows chosen by loadMenu's menuId. updateGame opens row 3, {39,1,2,3,4,5,35,36},
        // whose selectable entries are 1..5.
        menuTable = new int[][]{{39, 1, 2, 3, 4, 5, 39, 36}, {39, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 35, 36},
                {3, 19, 21, 35, 36}, {39, 1, 2, 3, 4, 5, 35, 36}, {39, 26, 28, 27}, {39, 32, 34, 33}, {39, 29, 31, 30}};
        soundOn = false;
        levelLocked = false;
        // Indexed by the second int of each mediaSizes pair.
        mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
        // Eleven {byte length, mimeTypes index} pairs for tracks 0..10. loadMusic reads the length
        // at track*2 and the type at track*2+1; every type index here is 1, so every track is
        // created as audio/midi.
        mediaSizes = new int[]{14913, 1, 11716, 1, 8271, 1, 13057, 1, 23443, 1, 11428, 1, 14810, 1, 6221, 1, 7846, 1, 12771, 1,
                55745, 1};
        clearPending = false;
        currentCombo = 0;
        perfectCount = 0;
        missCount = 0;
        goodCount = 0;
        maxCombo = 0;
        bonusThreshold = 0;
        bonusCount = 0;
        resultData = new int[3];
        resultCounts = new int[4];
        rankIds = new int[4];
        recoveryLevel = 1;
        defenseLevel = 1;
        rageLevel = 1;
        rankScores = new int[]{100, 100, 100, 100};
        rank = 0;
        timerIndex = 0;
        maxEnergy = 1000;
        // Each region starts at half of maxEnergy, which is 500 here.
        padEnergy = new int[]{maxEnergy / 2, maxEnergy / 2, maxEnergy / 2, maxEnergy / 2};
        menuLength = 4;
        checkpoint = -1;
        checkpointScore = 0;
        openSiteOnExit = false;
    }

    /**
     * Builds the fixed tables and image slots, places the tutorial demo through resetState, and
     * loads only the splash backdrop. It ends on screenId 8, the sound prompt. Because actionCode
     * is still 0, renderFrame first plays a wipe and only then shows that screen.
     */
    public GameScreen() {
        instance = this;
        introIconOneX = new int[]{240, 160, 80};
        introIconTwoX = new int[]{240, 215, 190, 165, 140, 120, 100};
        introIconThreeX = new int[]{240, 180, 122};
        introIconFourX = new int[]{240, 220, 200, 180, 165, 155};
        introIconFiveX = new int[]{137, 150, 165, 180, 195, 205, 212};
        introIconSixX = new int[]{240, 200, 170, 145};
        introIconSevenX = new int[]{178, 180, 183, 186, 189, 192, 195, 198, 201, 204, 207, 210, 214};
        introIconSteps = new int[7];
        dialogImages = new Image[1];
        regionFlashImages = new Image[2];
        stage0Images = new Image[8];
        stage1Images = new Image[8];
        stage2Images = new Image[8];
        ringImages = new Image[3];
        roleImages = new Image[8];
        outfitImages = new Image[8];
        hairImages = new Image[8];
        comboImages = new Image[2];
        archiveImages = new Image[2];
        pauseImages = new Image[2];
        iconImages = new Image[1];
        shopFrames = new Image[2];
        shopItemImages = new Image[15];
        regionHighlightImages = new Image[2];
        judgeImages = new Image[1];
        chartIcons = new Image[15];
        playerImages = new Image[8];
        headSprites = new Image[8];
        practiceRoomImages = new Image[2];
        modeSelectImages = new Image[2];
        songTitleImages = new Image[10];
        keyImages = new Image[10];
        uiImages = new Image[5];
        ballImages = new Image[4];
        titleImages = new Image[12];
        textBoxImages = new Image[2];
        mapTextImages = new Image[3];
        // menuLabels and pauseMenuTexts are the same array, so a change to one shows in both.
        menuLabels = pauseMenuTexts;
        speedTable = new short[]{150, 200, 250, 300, 350};
        saveData = new byte[8];
        saveData[0] = 1;
        unlockFlags = new byte[41];
        bufferC = new byte[8];
        cardValues = new int[36];
        totalExp = new int[4];
        slotValues = new int[4];
        storyPagesSeen = new boolean[4];
        noteSpeeds = new int[40];
        spawnIntervals = new int[40];
        // noteSpeeds rises by 1 every four entries: 6, 6, 6, 6, 7 and so on. spawnIntervals falls
        // by 1 every three entries from 12 and is 4 from index 24 on. Example: index 9 gives speed
        // 6+9/4 = 8 and interval 12-9/3 = 9.
        for (int i = 0; i < 40; i++) {
            noteSpeeds[i] = 6 + i / 4;
            spawnIntervals[i] = i < 24 ? 12 - i / 3 : 4;
        }
        // Eight slots of four ints: state, position, lane and post-hit ticks.
        notes = new int[8][4];
        animStates = new int[]{-1, -1, -1, -1};
        judgeTicks = new int[4];
        padLevels = new int[]{2, 2, 2, 2};
        itemCollected = new boolean[4];
        // Read as {left x, top y, right x, bottom y} for the region corners.
        anchorPos = new int[]{0, 37, 120, 178};
        // Corners of the region highlights: x is 0 or 120, y is 37 or 178. Keys 1, 3, 7 and 9 pick
        // one of the four combinations.
        tapX = new int[]{0, 120};
        tapY = new int[]{37, 178};
        stageCleared = new boolean[3];
        songList = new int[]{-1, -1, -1, -1, -1};
        slotFilled = new boolean[5];
        settings = new byte[15];
        pageRanges = new int[]{0, 15};
        // Tutorial script in pairs of lines. updateTutorial draws strings[tutorialStep] and
        // strings[tutorialStep+1], so tutorialStep must stay even and below the array length minus
        // one.
        strings = new String[]{
                "欢迎来到街舞世界！", "我是你的舞蹈教练。",
                "教练好！我想成为", "街舞明星！",
                "想成为明星可不容易，", "要从街头一路跳上大舞台。",
                "跟着音乐的节奏跳舞，", "观众就会为你欢呼。",
                "表演越精彩，", "赚到的钱就越多。",
                "我一定会努力的！", "请教练多多指教。",
                "好，在正式比赛之前，", "先来学习基本操作。",
                "准备好了吗？", "",
                "新手教程", "",
                "音符会从上下左右四个", "方向飞向中间的圆环。",
                "音符飞进圆环时，", "按下对应的方向键。",
                "2、4、6、8键或方向键", "分别对应上、左、右、下。",
                "看，音符就是这样", "被击中的。",
                "按得越准得分越高，", "连续击中还有连击。",
                "错过音符或按错键，", "当前区域的能量会减少。",
                "任何一个区域的能量", "降到零，表演就失败了。",
                "舞台分为四个区域，", "用1、3、7、9键切换。",
                "跟着手指的提示，", "按下对应的数字键。",
                "很好，继续！", "",
                "很好！四个区域", "你都认识了。",
                "区域的能量越高，", "赚到的钱就越多。",
                "连击越多，", "舞台的气氛就越热烈。",
                "比赛中按左软键", "可以暂停游戏。",
                "现在来跳一段，", "试试看吧！",
                "开始！", "",
                "跳得不错！", "你已经学会了基本操作。",
                "接下来就去世界巡演，", "向明星之路出发吧！",
                "世界巡演", ""};
        chapterNames = new String[]{"\u5e8f\u7ae0"/* 序章 */, "\u7b2c\u4e00\u7ae0"/* 第一章 */, "\u7b2c\u4e8c\u7ae0"/* 第二章 */, "\u7b2c\u4e09\u7ae0"/* 第三章 */};
        roleNames = new String[]{"\u963f\u6770"/* 阿杰 */, "\u5c0f\u7f8e"/* 小美 */, "\u5927\u529b"/* 大力 */, "\u5c0f\u96ea"/* 小雪 */};
        itemNames = new String[]{"\u7537\u88c5"/* 男装 */, "\u5973\u88c5"/* 女装 */, "\u8857\u5934\u88c5"/* 街头装 */, "\u8fd0\u52a8\u88c5"/* 运动装 */,
                "\u5377\u53d1"/* 卷发 */, "\u957f\u53d1"/* 长发 */, "\u8282\u594f\u62a4\u8155"/* 节奏护腕 */, "\u80fd\u91cf\u996e\u6599"/* 能量饮料 */,
                "\u5e78\u8fd0\u5361"/* 幸运卡 */, "\u53cc\u500d\u5361"/* 双倍卡 */, "\u62a4\u76fe\u5361"/* 护盾卡 */, "\u5e7f\u573a\u573a\u666f"/* 广场场景 */,
                "\u821e\u53f0\u573a\u666f"/* 舞台场景 */, "\u7206\u70b8\u5934"/* 爆炸头 */, "\u9a6c\u5c3e\u8fab"/* 马尾辫 */};
        // itemLabels and helpTexts are the same array as itemNames. Shop rows, price prompts and
        // success messages therefore always name the same item.
        itemLabels = itemNames;
        helpTexts = itemNames;
        // Price of each shop item, at the same index as itemNames and settings.
        itemPrices = new int[]{3000, 3000, 3000, 3000, 2500, 2500, 6000, 1000, 1000, 1000, 1000, 5000, 5000, 2500, 2500};
        // -1 means no locked-choice message is open on the editor and map screens.
        messageIndex = -1;
        tutorialPhase = -1;
        cardRowY = 145;
        cardTwoX = 75;
        cardThreeX = 45;
        // resetState also sets the demo fields, so the values assigned just before it and after it
        // do not conflict.
        resetState();
        sideNoteY = 145;
        topNoteX = 75;
        bottomNoteX = 45;
        introY = 150;
        hudMarginX = 20;
        hudMarginY = 40;
        buttonSpacing = 60;
        clipY = 132;
        previewX = 20;
        previewY = 110;
        titleX = -100;
        titleY = 20;
        pointerDownY = 235;
        pointerUpY = 55;
        pointerX = 30;
        pointerY = 100;
        textX = 10;
        textY = 250;
        portraitY = 110;
        lane0X = 8;
        lane0Y = 42;
        lane1X = 132;
        lane1Y = 42;
        lane2X = 8;
        lane2Y = 300;
        lane3X = 132;
        lane3Y = 300;
        exitMessage = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\uff0c^\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f\u7f51\u7ad9"/* 更多精彩游戏，^确定访问游戏网站 */;
        quitMessage = "\u8bbf\u95ee\u6e38\u620f\u7f51\u7ad9\u83b7\u53d6^\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\uff1f"/* 访问游戏网站获取^更多精彩游戏？ */;
        confirmMessage = "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f"/* 是否返回主菜单？ */;
        // The splash backdrop is loaded up front because updateSoundPrompt, the first screen,
        // draws it.
        menuBackground = loadImage("splash1");
        screenId = 8;
    }


   /**
    * Frees every stage and menu image, then loads what the chapter select screen (125) draws: the
    * shop bag backdrop, the two row frames, the digit strip and the selection pointer with its two
    * rotated copies. Every path into screen 125 calls this first.
    */
   private void loadPanelImages() {
      this.releaseAllImages();
      this.shopBagImage = loadImage("shopbag");
      for(int i = 0; i < shopFrames.length; ++i) {
         this.shopFrames[i] = loadImage(new StringBuffer("shopkuang").append(i).toString());
      }

      pointerImage = loadImage("selpointer0");
      this.numberImage = loadImage("number1");
      // pointerUp and pointerDown are rotated copies of the one pointer image, so pointerImage
      // must be loaded just before them.
      this.pointerUp = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), Sprite.TRANS_MIRROR_ROT90);
      this.pointerDown = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), Sprite.TRANS_ROT90);

      // title11 is the chapter-select banner. It is loaded only if loadSpriteImages has not
      // already provided it.
      if(this.titleImages[11] == null) {
         this.titleImages[11] = loadImage("title11");
      }

   }



   /**
    * Puts the tutorial note demo and the hand back at their starting positions and clears the demo
    * flags. tutorialStep goes back to 0 once it has reached 54, the end of the script; any lower
    * step is kept.
    */
   private void resetState() {
      tutorialStep = tutorialStep >= 54?0:tutorialStep;
      this.cardOneX = 0;
      this.cardTwoY = 40;
      this.cardThreeY = 320;
      this.cardFourX = 165;
      this.cardArrived = false;
      this.tutorialPaused = false;
      this.slidePhase = 0;
      this.handX = 240;
      this.handY = 150;
      this.handTargetY = 170;
      this.handTargetX = 140;
   }


   /**
    * Runs one tutorial frame. It draws the play screen behind, reacts to the special script steps,
    * shows the current two lines with the speaker's portrait, and then runs either the note demo
    * (tutorialPaused) or the hand that walks the player through region keys 1, 3, 9 and 7
    * (tutorialPhase 0..3). The left soft key skips straight to chapter select from the demo or the
    * hand section.
    */
   private void updateTutorial() {
      this.drawPlayScreen();
      // Step 16 switches to screen 123, the prompt that asks whether to take the tutorial.
      if(tutorialStep == 16) {
         screenId = 123;
      }

      // Step 24 stops the dialog and runs the note demo until its last note is hit.
      if(tutorialStep == 24) {
         this.tutorialPaused = true;
      }

      // Step 48 switches to the play screen for a practice stage. Afterwards, continueAfterResults
      // returns here two lines further on.
      if(tutorialStep == 48) {
         screenId = 7;
      }

      // Step 34 starts the hand-guided part that teaches the region keys.
      if(tutorialStep == 34) {
         this.tutorialPhase = 0;
      }

      // Step 54 is past the last pair of lines. The intro is marked finished and saved to the
      // slot, and chapter select opens.
      if(tutorialStep == 54) {
         this.loadPanelImages();
         this.resetState();
         running = true;
         this.introFinished = true;
         this.saveRole();
         this.selectedIndex = 0;
         screenId = 125;
      }

      // Fire or 5 turns the page by two lines while dialog is showing. The two tests together
      // allow any step below 54.
      if(!this.tutorialPaused && this.tutorialPhase == -1 && isKeyPressed(16416)) {
         if(tutorialStep < 47 || tutorialStep < 54) {
            tutorialStep += 2;
         }
      }

      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(font);
      if(!this.tutorialPaused && this.tutorialPhase == -1) {
         // Darkens the play screen with ARGB 0xAA000000, black at about two-thirds opacity,
         // through fillRectAlpha.
         fillRectAlpha(graphics, 0, 0, 240, 320, -1442840576);
      }

      if(!this.tutorialPaused && this.tutorialPhase == -1) {
         drawImageSafe(this.dialogImages[0], 0, 320 - this.dialogImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
      }

      // Text is clipped to a 60-pixel band at textX, textY, enough for the two lines drawn 35
      // pixels apart.
      graphics.setColor(16777215);
      graphics.setClip(this.textX, this.textY, 240, 60);
      if(!this.tutorialPaused && this.tutorialPhase == -1) {
         if(tutorialStep < 54) {
         }

         graphics.drawString(this.strings[tutorialStep], this.textX, this.textY, Graphics.TOP | Graphics.LEFT);
         graphics.drawString(this.strings[tutorialStep + 1], this.textX, this.textY + 35, Graphics.TOP | Graphics.LEFT);
         // Portrait pieces for the current step; the last one is drawn after the branches
         Image[] portraitImages;
         int portraitIndex;
         // choiceType is the player's role. On steps 2 and 10 the portrait is that role with its
         // chosen hairstyle and outfit; other steps show fixed portrait pieces. Each branch draws
         // one piece and leaves the second in portraitImages/portraitIndex for the shared draw
         // below it.
         if(this.choiceType == 0) {
            graphics.setClip(this.portraitX, this.portraitY, 100, 130);
            if(tutorialStep == 6 || tutorialStep == 8) {
               drawImageSafe(this.playerImages[4], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               portraitImages = this.headSprites;
               portraitIndex = 7;
            } else if(tutorialStep != 2 && tutorialStep != 10) {
               drawImageSafe(this.playerImages[5], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               portraitImages = this.headSprites;
               portraitIndex = 5;
            } else {
               if(this.altHair) {
                  drawImageSafe(this.headSprites[2], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               } else {
                  drawImageSafe(this.headSprites[3], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               }

               if(!this.altOutfit) {
                  portraitImages = this.playerImages;
                  portraitIndex = 3;
               } else {
                  portraitImages = this.playerImages;
                  portraitIndex = 2;
               }
            }

            drawImageSafe(portraitImages[portraitIndex], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
         } else if(this.choiceType == 1) {
            graphics.setClip(this.portraitX, this.portraitY, 100, 130);
            if(tutorialStep == 6 || tutorialStep == 8) {
               drawImageSafe(this.playerImages[4], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               portraitImages = this.headSprites;
               portraitIndex = 7;
            } else if(tutorialStep == 2 || tutorialStep == 10) {
               if(this.altOutfit) {
                  drawImageSafe(this.playerImages[0], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               } else {
                  drawImageSafe(this.playerImages[1], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               }

               if(this.altHair) {
                  portraitImages = this.headSprites;
                  portraitIndex = 0;
               } else {
                  portraitImages = this.headSprites;
                  portraitIndex = 1;
               }
            } else {
               drawImageSafe(this.headSprites[2], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               portraitImages = this.playerImages;
               portraitIndex = 2;
            }

            drawImageSafe(portraitImages[portraitIndex], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
         } else if(this.choiceType == 2) {
            graphics.setClip(this.portraitX, this.portraitY, 100, 130);
            if(tutorialStep == 6 || tutorialStep == 8) {
               drawImageSafe(this.playerImages[4], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               portraitImages = this.headSprites;
               portraitIndex = 7;
            } else if(tutorialStep == 2 || tutorialStep == 10) {
               if(this.altOutfit) {
                  drawImageSafe(this.playerImages[5], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               } else {
                  drawImageSafe(this.playerImages[6], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               }

               if(this.altHair) {
                  portraitImages = this.headSprites;
                  portraitIndex = 5;
               } else {
                  portraitImages = this.headSprites;
                  portraitIndex = 6;
               }
            } else {
               drawImageSafe(this.headSprites[2], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               portraitImages = this.playerImages;
               portraitIndex = 2;
            }

            drawImageSafe(portraitImages[portraitIndex], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
         } else if(this.choiceType == 3) {
            graphics.setClip(this.portraitX, this.portraitY, 100, 130);
            if(tutorialStep == 6 || tutorialStep == 8) {
               drawImageSafe(this.playerImages[0], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               portraitImages = this.headSprites;
               portraitIndex = 0;
            } else if(tutorialStep == 2 || tutorialStep == 10) {
               if(this.altOutfit) {
                  drawImageSafe(this.playerImages[4], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               } else {
                  drawImageSafe(this.playerImages[7], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               }

               if(this.altHair) {
                  portraitImages = this.headSprites;
                  portraitIndex = 4;
               } else {
                  portraitImages = this.headSprites;
                  portraitIndex = 7;
               }
            } else {
               drawImageSafe(this.headSprites[2], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
               portraitImages = this.playerImages;
               portraitIndex = 2;
            }

            drawImageSafe(portraitImages[portraitIndex], this.portraitX, this.portraitY, Graphics.TOP | Graphics.LEFT);
         }
      }

      // During the demo, the left soft key abandons the tutorial and goes to chapter select with
      // the panel art loaded.
      if(this.tutorialPaused) {
         this.animateNoteDemo();
         if(isKeyPressed(32768)) {
            this.loadPanelImages();
            this.resetState();
            running = true;
            tutorialStep = 0;
            this.tutorialPhase = -1;
            this.selectedIndex = 0;
            screenId = 125;
            return;
         }
      }

      // The same skip is offered while the hand section (tutorialPhase 0..3) runs.
      if(isKeyPressed(32768) && this.tutorialPhase != -1) {
         this.loadPanelImages();
         this.resetState();
         running = true;
         tutorialStep = 0;
         this.tutorialPhase = -1;
         this.selectedIndex = 0;
         screenId = 125;
         return;
      }

      // Hand section: each phase moves the hand to one region, waits for that region's digit key
      // with a prompt at the top, starts the region flash and goes on once the flash has ended.
      switch(this.tutorialPhase) {
         case 0: {
            this.handX = this.handX > 40 ? this.handX - 5 : 40;
            if(this.handY > 80) {
               this.handY -= 10;
            } else if(this.handY == 74) {
               // Key 1 selects the top-left region, which also starts its flash through
               // effectActive. The extra step of handY marks the key as accepted, and the script
               // moves two lines on.
               if(isKeyPressed(2)) {
                  this.selectedPadKey = 1;
                  this.effectActive = true;
                  ++this.handY;
                  tutorialStep += 2;
               }

               drawTopMessage("\u8bf7\u6309\u201c1\u201d\u952e");
            }

            // The phase only advances after drawEffectFrame has cleared effectActive, so the flash
            // finishes before the hand moves.
            if(!this.effectActive && this.handY == 75 && this.handX == 40) {
               ++this.tutorialPhase;
            }
            break;
         }
         case 1: {
            if(this.handX < 180) {
               this.handX += 6;
            } else if(this.handX == 184) {
               // Key 3 selects the top-right region.
               if(isKeyPressed(8)) {
                  this.selectedPadKey = 3;
                  this.effectActive = true;
                  ++this.handX;
               }

               drawTopMessage("\u8bf7\u6309\u201c3\u201d\u952e");
            }

            if(!this.effectActive && this.handX == 185) {
               ++this.tutorialPhase;
            }
            break;
         }
         case 2: {
            if(this.handY < 240) {
               this.handY += 6;
            } else if(this.handY == 243) {
               // Key 9 selects the bottom-right region.
               if(isKeyPressed(512)) {
                  this.selectedPadKey = 9;
                  this.effectActive = true;
                  ++this.handY;
               }

               drawTopMessage("\u8bf7\u6309\u201c9\u201d\u952e");
            }

            if(!this.effectActive && this.handY == 244) {
               ++this.tutorialPhase;
            }
            break;
         }
         case 3: {
            if(this.handX > 40) {
               this.handX -= 6;
            } else if(this.handX == 35) {
               // Key 7 selects the bottom-left region. Afterwards, tutorialPhase -1 hands control
               // back to the dialog.
               if(isKeyPressed(128)) {
                  this.selectedPadKey = 7;
                  this.effectActive = true;
                  ++this.handX;
                  tutorialStep += 2;
               }

               drawTopMessage("\u8bf7\u6309\u201c7\u201d\u952e");
            }

            if(!this.effectActive && this.handX == 36) {
               this.tutorialPhase = -1;
            }
            break;
         }
         default:
            return;
      }

      // The hand is clipped to a square the height of its image.
      graphics.setClip(this.handX, this.handY, this.handImage.getHeight(), this.handImage.getHeight());
      graphics.drawImage(this.handImage, this.handX, this.handY, Graphics.TOP | Graphics.LEFT);
   }


   /**
    * Screen 123 asks whether to take the tutorial. The left soft key sets every region to half
    * energy and continues the script on screen 122. The right soft key loads the panel art and
    * goes straight to chapter select with the tutorial reset.
    */
   private void showTutorialPrompt() {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      drawTextAligned("\u662f\u5426\u8fdb\u5165\u65b0\u624b\u6559\u7a0b\uff1f", (240 - font.stringWidth("\u662f\u5426\u8fdb\u5165\u65b0\u624b\u6559\u7a0b\uff1f")) / 2, 161, -1, 0, 0);
      // The yes/no key strip is drawn through two 55-pixel clips, one in each bottom corner. The
      // image stays at x 0, so the right clip shows whatever part of the image lies at x 185..240.
      graphics.setClip(0, 320 - this.yesNoKeysImage.getHeight(), 55, this.yesNoKeysImage.getHeight());
      drawImageSafe(this.yesNoKeysImage, 0, 320 - this.yesNoKeysImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      graphics.setClip(185, 320 - this.yesNoKeysImage.getHeight(), 55, this.yesNoKeysImage.getHeight());
      drawImageSafe(this.yesNoKeysImage, 0, 320 - this.yesNoKeysImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      if(isKeyPressed(32768)) {
         for(int i = 0; i < padEnergy.length; ++i) {
            padEnergy[i] = maxEnergy / 2;
         }

         tutorialStep += 2;
         screenId = 122;
      }

      if(isKeyPressed(65536)) {
         this.loadPanelImages();
         this.resetState();
         running = true;
         tutorialStep = 0;
         this.selectedIndex = 0;
         screenId = 125;
      }
   }


   /**
    * Demonstrates hitting notes. Four demo notes come in one after another from the left, the top,
    * the bottom and the right. Each shows the hit flash and two judgement rows once it reaches the
    * ring, and then the next note starts. The last note waits for right or 6, which advances the
    * script; after its judgement rows, tutorialPaused clears and the dialog returns.
    */
   private void animateNoteDemo() {
      switch(this.slidePhase) {
         case 0: {
            // The first note moves 2 pixels per frame until x 84, which takes 42 frames from 0.
            if(this.cardOneX < 84) {
               this.cardOneX += 2;
            } else {
               this.cardOneX = 84;
               this.cardInPlace = true;
            }

            if(!this.cardArrived) {
               this.hintFrame = 0;
               // cool2Image holds four note frames side by side. A quarter-width clip at the
               // note's own x shows frame 0.
               graphics.setClip(this.cardOneX, this.cardRowY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
               graphics.drawImage(this.cool2Image, this.cardOneX, this.cardRowY, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.setClip(52, 138, this.hitFlashImage.getWidth(), this.hitFlashImage.getHeight());
               graphics.drawImage(this.hitFlashImage, 52, 138, Graphics.TOP | Graphics.LEFT);
               setClipArea(72, 164, 100, 36);
               // judgeImages[0] is a strip of 36-pixel rows. Drawing it at 164 - hintFrame*36
               // inside a 36-pixel clip shows row hintFrame.
               graphics.drawImage(this.judgeImages[0], 72, 164 - this.hintFrame * 36, Graphics.TOP | Graphics.LEFT);
               // Rows 0 and 1 play, then the flags reset and slidePhase moves on to the next note.
               if(this.hintFrame < 1) {
                  ++this.hintFrame;
               } else {
                  this.cardInPlace = false;
                  ++this.slidePhase;
                  this.cardArrived = false;
               }
            }

            // Only while the note is in place does control leave the switch and reach the line
            // that sets cardArrived; otherwise the method returns early.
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
               this.cardInPlace = true;
            }

            if(!this.cardArrived) {
               this.hintFrame = 2;
               // The clip is shifted one frame to the right while the image stays at cardTwoX, so
               // the strip's second frame shows.
               graphics.setClip(this.cardTwoX + this.cool2Image.getWidth() / 4, this.cardTwoY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
               graphics.drawImage(this.cool2Image, this.cardTwoX, this.cardTwoY, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.setClip(78, 113, this.hitFlashImage.getWidth(), this.hitFlashImage.getHeight());
               graphics.drawImage(this.hitFlashImage, 78, 113, Graphics.TOP | Graphics.LEFT);
               setClipArea(72, 164, 100, 36);
               graphics.drawImage(this.judgeImages[0], 72, 164 - this.hintFrame * 36, Graphics.TOP | Graphics.LEFT);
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
               this.cardInPlace = true;
            }

            if(!this.cardArrived) {
               this.hintFrame = 4;
               // Same trick with a shift of two frames for the upward note.
               graphics.setClip(this.cardThreeX + 2 * (this.cool2Image.getWidth() / 4), this.cardThreeY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
               graphics.drawImage(this.cool2Image, this.cardThreeX, this.cardThreeY, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.setClip(78, 162, this.hitFlashImage.getWidth(), this.hitFlashImage.getHeight());
               graphics.drawImage(this.hitFlashImage, 78, 162, Graphics.TOP | Graphics.LEFT);
               setClipArea(72, 164, 100, 36);
               graphics.drawImage(this.judgeImages[0], 72, 164 - this.hintFrame * 36, Graphics.TOP | Graphics.LEFT);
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
               // Same trick with a shift of three frames for the note coming from the right.
               graphics.setClip(this.cardFourX + 3 * (this.cool2Image.getWidth() / 4), this.cardRowY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
               graphics.drawImage(this.cool2Image, this.cardFourX, this.cardRowY, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.setClip(104, 139, this.hitFlashImage.getWidth(), this.hitFlashImage.getHeight());
               graphics.drawImage(this.hitFlashImage, 104, 139, Graphics.TOP | Graphics.LEFT);
               setClipArea(72, 164, 100, 36);
               graphics.drawImage(this.judgeImages[0], 72, 164 - this.hintFrame * 36, Graphics.TOP | Graphics.LEFT);
               if(this.hintFrame < 1) {
                  ++this.hintFrame;
               } else {
                  // Ends the demo. Clearing tutorialPaused lets updateTutorial show the dialog
                  // again.
                  graphics.setClip(180, 260, 200, 70);
                  this.cardArrived = false;
                  this.tutorialPaused = false;
               }
            }

            // The fourth note slides left to x 60. Then the hand moves to its target and the
            // prompt to press right or 6 appears.
            if(this.cardFourX > 60) {
               this.cardFourX -= 2;
            } else {
               this.cardFourX = 60;
               this.handX = this.handX > this.handTargetX ? this.handX - 10 : this.handTargetX;

               if(this.handY < this.handTargetY) {
                  this.handY += 2;
               } else {
                  this.handY = this.handTargetY;
                  drawTopMessage("\u8bf7\u6309\u53f3\u952e\u62166\u952e");
               }

               graphics.setClip(this.handX, this.handY, this.handImage.getHeight(), this.handImage.getHeight());
               graphics.drawImage(this.handImage, this.handX, this.handY, Graphics.TOP | Graphics.LEFT);
            }

            // Mask 8256 is right or 6. Accepting it moves the hand off screen and advances the
            // script by one pair of lines.
            if(isKeyPressed(8256) && this.cardFourX == 60) {
               this.handX = 240;
               this.handY = 150;
               tutorialStep += 2;
               break;
            }

            return;
         }
         default:
            return;
      }

      this.cardArrived = true;
   }


   /**
    * Draws white text centred horizontally at y 8, clipped to its own width.
    */
   private static void drawTopMessage(String text) {
      graphics.setColor(16777215);
      graphics.setFont(font);
      graphics.setClip((240 - font.stringWidth(text)) / 2, 8, font.stringWidth(text), 20);
      graphics.drawString(text, (240 - font.stringWidth(text)) / 2, 8, Graphics.TOP | Graphics.LEFT);
   }


   /**
    * Screen 30 restarts the game. It resets the level state and images, refills each region and
    * sets maxEnergy to 1000, then goes to screen 13 behind a wipe. The regions get half of
    * maxEnergy as it was before the reset to 1000.
    */
   private void restartGame() {
      this.initLevel();
      this.releaseAllImages();
      for(int i = 0; i < padEnergy.length; ++i) {
         padEnergy[i] = maxEnergy / 2;
      }

      maxEnergy = 1000;
      this.actionCode = 0;
      screenId = 13;
      currentLevel = 1;
      running = false;
      this.resetSkippableTyping();
   }


   /**
    * Loads, only where missing, the menu frame pieces: five UI images, the border ball with its
    * three transformed copies, the twelve title banners and the backdrop. Calling it again loads
    * nothing that is already present.
    */
   private void loadSpriteImages() {
      int i;
      for(i = 0; i < this.uiImages.length; ++i) {
         if(this.uiImages[i] == null) {
            this.uiImages[i] = loadImage(new StringBuffer("UI").append(i).toString());
         }
      }

      if(this.ballImages[0] == null) {
         this.ballImages[0] = loadImage("ball0");
      }

      if(this.ballImages[1] == null) {
         // The other balls are transforms of ball0, used by drawFrame for the right, bottom and
         // left edges.
         this.ballImages[1] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), Sprite.TRANS_ROT90);
      }

      if(this.ballImages[2] == null) {
         this.ballImages[2] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), Sprite.TRANS_MIRROR);
      }

      if(this.ballImages[3] == null) {
         this.ballImages[3] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), Sprite.TRANS_MIRROR_ROT90);
      }

      for(i = 0; i < this.titleImages.length; ++i) {
         if(this.titleImages[i] == null) {
            this.titleImages[i] = loadImage(new StringBuffer("title").append(i).toString());
         }
      }

      if(this.menuBackground == null) {
         this.menuBackground = loadImage("splash1");
      }

   }


   /**
    * Drops the play-screen images (notes, judgement strips, backgrounds, role pieces). Nulling
    * only removes this object's references.
    */
   private void releaseMenuImages() {
      this.hitFlashImage = null;
      this.cool2Image = null;
      this.cursorImage = null;
      this.energySegmentImage = null;
      this.numberImage = null;
      attackProImage = null;
      for(int i = 0; i < this.outfitImages.length; ++i) {
         this.outfitImages[i] = null;
      }

      for(int i = 0; i < this.roleImages.length; ++i) {
         this.roleImages[i] = null;
      }

      for(int i = 0; i < this.hairImages.length; ++i) {
         this.hairImages[i] = null;
      }

      for(int i = 0; i < this.comboImages.length; ++i) {
         this.comboImages[i] = null;
      }

      for(int i = 0; i < this.archiveImages.length; ++i) {
         this.archiveImages[i] = null;
      }

      for(int i = 0; i < this.ringImages.length; ++i) {
         this.ringImages[i] = null;
      }

      for(int i = 0; i < this.stage0Images.length; ++i) {
         this.stage0Images[i] = null;
      }

      for(int i = 0; i < this.stage1Images.length; ++i) {
         this.stage1Images[i] = null;
      }

      for(int i = 0; i < this.stage2Images.length; ++i) {
         this.stage2Images[i] = null;
      }

      for(int i = 0; i < this.regionHighlightImages.length; ++i) {
         this.regionHighlightImages[i] = null;
      }

      for(int i = 0; i < this.iconImages.length; ++i) {
         this.iconImages[i] = null;
      }

      for(int i = 0; i < this.judgeImages.length; ++i) {
         this.judgeImages[i] = null;
      }

      for(int i = 0; i < this.regionFlashImages.length; ++i) {
         this.regionFlashImages[i] = null;
      }

   }


   /**
    * Drops the menu frame pieces that loadSpriteImages loads, so the stage loader has room for
    * play art.
    */
   private void releaseSpriteImages() {
      int i;
      for(i = 0; i < this.titleImages.length; ++i) {
         this.titleImages[i] = null;
      }

      for(i = 0; i < this.uiImages.length; ++i) {
         this.uiImages[i] = null;
      }

      this.ballImages[0] = null;
      this.ballImages[1] = null;
      this.ballImages[2] = null;
      this.ballImages[3] = null;
      this.menuBackground = null;
   }


   /**
    * Nulls nearly every screen-specific image, resets the combo slot counters and asks for garbage
    * collection. The soft-key labels, the UI and title pieces, the balls and the backdrop are not
    * touched.
    */
   private void releaseAllImages() {
      splashImage = null;
      this.menuTextImage = null;
      int i;
      for(i = 0; i < cardImages.length; ++i) {
         cardImages[i] = null;
      }

      this.moneyDigitsImage = null;
      this.shopBagImage = null;
      this.lockImage = null;
      this.unlockedImage = null;
      for(i = 0; i < this.shopItemImages.length; ++i) {
         this.shopItemImages[i] = null;
      }

      this.cool2Image = null;
      this.numberImage = null;
      for(i = 0; i < this.regionHighlightImages.length; ++i) {
         this.regionHighlightImages[i] = null;
      }

      for(i = 0; i < this.outfitImages.length; ++i) {
         this.outfitImages[i] = null;
      }

      for(i = 0; i < this.roleImages.length; ++i) {
         this.roleImages[i] = null;
      }

      for(i = 0; i < this.hairImages.length; ++i) {
         this.hairImages[i] = null;
      }

      this.scoreImage = null;
      this.hitFlashImage = null;
      for(i = 0; i < this.ringImages.length; ++i) {
         this.ringImages[i] = null;
      }

      for(i = 0; i < this.stage0Images.length; ++i) {
         this.stage0Images[i] = null;
      }

      for(i = 0; i < this.stage1Images.length; ++i) {
         this.stage1Images[i] = null;
      }

      for(i = 0; i < this.stage2Images.length; ++i) {
         this.stage2Images[i] = null;
      }

      for(i = 0; i < this.regionFlashImages.length; ++i) {
         this.regionFlashImages[i] = null;
      }

      for(i = 0; i < this.judgeImages.length; ++i) {
         this.judgeImages[i] = null;
      }

      for(i = 0; i < this.slotValues.length; ++i) {
         this.slotValues[i] = 0;
      }

      this.slotCount = 0;
      this.slotIndex = 0;
      // -1 leaves the demo judgement row unset until the demo picks one.
      this.hintFrame = -1;
      this.animCounter = 0;
      this.lightImage = null;
      this.handImage = null;
      for(i = 0; i < this.practiceRoomImages.length; ++i) {
         this.practiceRoomImages[i] = null;
      }

      cornerImage = null;
      this.levelBannerImage = null;
      for(i = 0; i < this.modeSelectImages.length; ++i) {
         this.modeSelectImages[i] = null;
      }

      this.songSelectBackground = null;
      this.heartImage = null;
      arrowLeft = null;
      arrowRight = null;
      pointerImage = null;
      pointerMirror = null;
      this.pointerDown = null;
      this.pointerUp = null;
      for(i = 0; i < this.textBoxImages.length; ++i) {
         this.textBoxImages[i] = null;
      }

      for(i = 0; i < this.mapTextImages.length; ++i) {
         this.mapTextImages[i] = null;
      }

      this.cursorImage = null;
      for(i = 0; i < this.pauseImages.length; ++i) {
         this.pauseImages[i] = null;
      }

      for(i = 0; i < this.comboImages.length; ++i) {
         this.comboImages[i] = null;
      }

      for(i = 0; i < this.archiveImages.length; ++i) {
         this.archiveImages[i] = null;
      }

      this.songFrameImage = null;
      for(i = 0; i < this.songTitleImages.length; ++i) {
         this.songTitleImages[i] = null;
      }

      attackProImage = null;
      gradeImage = null;
      System.gc();
   }


   /**
    * Optionally asks the platform to open the game site, then clears the display and tells the
    * MIDlet it is destroyed. A failing platform request is ignored, so the exit still happens.
    */
   public static void exitGame() {
      if(openSiteOnExit) {
         try {
            cMIDlet.instance.platformRequest("http://games.example");
         } catch (Exception e) {
         }
      }

      Display.getDisplay(cMIDlet.instance).setCurrent(null);
      cMIDlet.instance.notifyDestroyed();
   }


   /**
    * A canvas 320 pixels wide means landscape. In that case only a centred notice is drawn on
    * black and no game logic runs that frame; otherwise renderFrame does everything.
    */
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


   /**
    * Steps fadeCounter by one in the given direction and, once it leaves 0..8, records the
    * opposite end in fadeTarget. It sets a colour and clip but draws nothing.
    */
   private void updateFadeState(int screen, int direction) {
      graphics.setColor(0);
      setClipArea(0, 0, 240, 320);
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
      setClipArea(0, 0, 240, 320);
      // Direction 1 thickens the bars. When fadeCounter passes 8, every 8-pixel cell is black and
      // actionCode 1 lets the screen draw. Direction 0 thins them until the counter goes below 0,
      // and then marks actionCode -1.
      if(direction == 1) {
         ++this.fadeCounter;
         if(this.fadeCounter > 8) {
            this.actionCode = 1;
         }
      } else {
         --this.fadeCounter;
         if(this.fadeCounter < 0) {
            this.actionCode = -1;
         }
      }

      // Steps of 8 pixels up to 312 cover the 320-pixel height; columns past 240 fall outside the
      // screen.
      for(int i = 0; i < 40; ++i) {
         graphics.fillRect(i * 8, 0, this.fadeCounter, 320);
         graphics.fillRect(0, i * 8, 240, this.fadeCounter);
      }
   }


    /**
     * Screen 2 is the stage loader and does one step per frame. Step 0 resets, step 1 frees the
     * menu pieces and loads all play art for the chosen stage type and bought scenes, steps 2 to 7
     * only grow the bar, and step 8 resets the counters and chooses the next screen: the tutorial
     * (122), chapter select (125) or play (7).
     */
    private void updateLoading() {
        fillScreen(0);
        stopMusic();
        globalState = 0;
        firstRun = true;
        menuOpen = false;
        flagA = false;
        // x -1 centres the text; the last two arguments are white text with a black outline.
        drawText("装载中......", -1, 275, 0xffffff, 0);
        // the loading bar grows by 45 pixels per step
        graphics.setClip(0, (320 - loadingImage.getHeight()) / 2, loadStep * 45, loadingImage.getHeight());
        drawImageSafe(loadingImage, 0, (320 - loadingImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        if (loadStep == 0) {
            scrollLine = 0;
            if (globalCounter == 0) {
                globalCounter = 1;
            }
            advanceLoadStep(40, 1);
            return;
        }
        if (loadStep == 1) {
            releaseSpriteImages();
            try {
                songFrameImage = loadImage("musickuang1");
                for (int i = 0; i < songTitleImages.length; i++) {
                    songTitleImages[i] = loadImage(new StringBuffer("s").append(i).toString());
                }
                if (cool2Image == null) {
                    cool2Image = Image.createImage("/cool2.png");
                }
                if (numberImage == null) {
                    numberImage = Image.createImage("/number1.png");
                }
                for (int i = 0; i < this.regionHighlightImages.length; i++) {
                    // With item 11 bought, the two highlight images differ; otherwise both slots
                    // get showbg0.
                    if (settings[11] == 1) {
                        this.regionHighlightImages[i] = loadImage(new StringBuffer("showbg").append(i).toString());
                    } else {
                        this.regionHighlightImages[i] = loadImage("showbg0");
                    }
                }
                for (int i = 0; i < outfitImages.length; i++) {
                    outfitImages[i] = loadImage(new StringBuffer("p").append(i).toString());
                }
                for (int i = 0; i < roleImages.length; i++) {
                    roleImages[i] = loadImage(new StringBuffer("head").append(i).toString());
                }
                for (int i = 0; i < hairImages.length; i++) {
                    hairImages[i] = loadImage(new StringBuffer("r").append(i).toString());
                }
                if (scoreImage == null) {
                    scoreImage = Image.createImage("/score.png");
                }
                if (hitFlashImage == null) {
                    hitFlashImage = Image.createImage("/center.png");
                }
                for (int i = 0; i < ringImages.length; i++) {
                    if (ringImages[i] == null) {
                        ringImages[i] = Image.createImage(new StringBuffer("/center").append(i).append(".png").toString());
                    }
                }
                for (int i = 0; i < judgeImages.length; i++) {
                    if (judgeImages[i] == null) {
                        judgeImages[i] = Image.createImage("/right.png");
                    }
                }
                if (attackProImage == null) {
                    attackProImage = Image.createImage("/attackpro.png");
                }
                if (cursorImage == null) {
                    cursorImage = Image.createImage("/guang.png");
                }
                // Combo glow art goes into comboImages for stage types 0 and 2 and into
                // archiveImages for type 1. drawPlayScreen reads the same arrays by the same rule.
                if (modeIndex == 0 || modeIndex == 2) {
                    for (int i = 0; i < comboImages.length; i++) {
                        comboImages[i] = loadImage(new StringBuffer("guang").append(i).toString());
                    }
                } else if (modeIndex == 1) {
                    for (int i = 0; i < comboImages.length; i++) {
                        archiveImages[i] = loadImage(new StringBuffer("guangg").append(i).toString());
                    }
                }
                // Background quadrants per stage type. Types 1 and 2 fall back to the bk set
                // unless item 11 or item 12 has been bought.
                if (modeIndex == 0) {
                    for (int i = 0; i < stage0Images.length; i++) {
                        stage0Images[i] = loadImage(new StringBuffer("bk").append(i).toString());
                    }
                } else if (modeIndex == 1) {
                    if (settings[11] == 1) {
                        for (int i = 0; i < stage1Images.length; i++) {
                            stage1Images[i] = loadImage(new StringBuffer("bk1").append(i).toString());
                        }
                    } else {
                        for (int i = 0; i < stage0Images.length; i++) {
                            stage1Images[i] = loadImage(new StringBuffer("bk").append(i).toString());
                        }
                    }
                } else if (modeIndex == 2) {
                    if (settings[12] == 1) {
                        for (int i = 0; i < stage2Images.length; i++) {
                            stage2Images[i] = loadImage(new StringBuffer("bk2").append(i).toString());
                        }
                    } else {
                        for (int i = 0; i < stage0Images.length; i++) {
                            stage2Images[i] = loadImage(new StringBuffer("bk").append(i).toString());
                        }
                    }
                }
                for (int i = 0; i < regionFlashImages.length; i++) {
                    regionFlashImages[i] = loadImage(new StringBuffer("guangmang").append(i).toString());
                }
                for (int i = 0; i < iconImages.length; i++) {
                    iconImages[i] = loadImage("tiao-4");
                }
                energySegmentImage = loadImage("tiao4_ring");
                // Playfield frame: cardImages[0] for types 0 and 2, cardImages[1] for type 1. Type
                // 1 uses its own art only when item 11 has been bought.
                if (modeIndex != 0 && modeIndex != 2) {
                    if (modeIndex == 1) {
                        if (settings[11] == 1) {
                            cardImages[1] = loadImage("playbk1");
                        } else {
                            cardImages[1] = loadImage("playbk0");
                        }
                    }
                } else {
                    cardImages[0] = loadImage("playbk0");
                }
                failImage = loadImage("shibai");
            } catch (IOException exception) {
            }
            globalState = 0;
        }
        if (loadStep == 7) {
            advanceLoadStep(40, 2);
            return;
        }
        if (loadStep == 8) {
            loadStep = 0;
            globalCounter = 0;
            startTime = System.currentTimeMillis();
            int nextState;
            // running false means the first entry since the main menu. A slot whose intro was
            // never finished loads the tutorial art and goes to screen 122; otherwise the panel
            // art loads and chapter select opens.
            if (!running) {
                startMusic();
                if (!introFinished) {
                    for (int i = 0; i < dialogImages.length; i++) {
                        dialogImages[i] = loadImage(new StringBuffer("dialog").append(i).toString());
                    }
                    handImage = loadImage("hand");
                    for (int i = 0; i < playerImages.length; i++) {
                        playerImages[i] = loadImage(new StringBuffer("player").append(i).toString());
                    }
                    for (int i = 0; i < headSprites.length; i++) {
                        headSprites[i] = loadImage(new StringBuffer("heada").append(i).toString());
                    }
                    prepareStage();
                    nextState = 122;
                } else {
                    resetState();
                    loadPanelImages();
                    running = true;
                    menuSelection = 0;
                    nextState = 125;
                }
            } else if (menuSelection == 0 && bonusReady) {
                for (int i = 0; i < dialogImages.length; i++) {
                    dialogImages[i] = loadImage(new StringBuffer("dialog").append(i).toString());
                }
                handImage = loadImage("hand");
                for (int i = 0; i < padEnergy.length; i++) {
                    padEnergy[i] = maxEnergy / 2;
                }
                tutorialStep = 18;
                prepareStage();
                nextState = 122;
            } else {
                prepareStage();
                nextState = 7;
            }
            screenId = nextState;
            return;
        }
        loadStep++;
    }


    // maps a device key code to its key bit mask
    private static int toKeyMask(int keyId) {
        // Codes -1..-7 are navigation and soft keys. The navigation and select masks also carry
        // the bit of the matching digit key: for example, -2 gives 2304 = 0x800 | 256, the
        // KEY_NUM8 bit. One mask test therefore covers both the arrow and its digit; -6 and -7
        // give the soft-key bits 0x8000 and 0x10000.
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
                // Digit, star and pound keys each get one bit; any other key maps to 0 and is
                // ignored.
                switch (keyId) {
                    case KEY_POUND:
                        return 524288;
                    case KEY_STAR:
                        return 262144;
                    case KEY_NUM0:
                        return 1;
                    case KEY_NUM1:
                        return 2;
                    case KEY_NUM2:
                        return 4;
                    case KEY_NUM3:
                        return 8;
                    case KEY_NUM4:
                        return 16;
                    case KEY_NUM5:
                        return 32;
                    case KEY_NUM6:
                        return 64;
                    case KEY_NUM7:
                        return 128;
                    case KEY_NUM8:
                        return 256;
                    case KEY_NUM9:
                        return 512;
                    default:
                        return 0;
                }
        }
    }


    /**
     * Ignored while keyLockFrames is above 0. Otherwise keysDown becomes this key's mask,
     * replacing any other key.
     */
    public final void keyPressed(int keyId) {
        if (keyLockFrames > 0) {
            return;
        }
        keysDown = toKeyMask(keyId);
    }


    /**
     * If the key was already seen as held last frame, its bits clear now. A key pressed and
     * released between two frames is deferred instead, so renderFrame still reports the press once
     * before clearing keysDown.
     */
    public final void keyReleased(int keyId) {
        int mask = toKeyMask(keyId);
        if ((heldKeys & mask) != 0) {
            keysDown &= ~mask;
            return;
        }
        deferredReleases |= mask;
    }


    /**
     * Writes the same mask as the press. renderFrame only reports keys absent in the previous
     * frame, so an auto-repeat does not trigger a key again.
     */
    public final void keyRepeated(int keyId) {
        if (keyLockFrames > 0) {
            return;
        }
        keysDown = toKeyMask(keyId);
    }


    /**
     * Screen 199 is shown while suspended. The right soft key returns to resumeState. Returning to
     * play refills notesLeft to the full count for the difficulty and, with sound on, resumes or
     * restarts the music according to the mode; any other screen restarts the menu track.
     */
    private void drawSuspendScreen() {
        fillScreen(0);
        graphics.setColor(0xffffff);
        graphics.drawString("暂停", 120 - lineHeight, 160 - lineHeight / 2, Graphics.TOP | Graphics.LEFT);
        drawStatusLine(null, "返回");
        if (isKeyPressed(65536)) {
            hidden = false;
            if (resumeState == 7) {
                notesLeft = speedTable[saveData[0] - 1];
                if (soundOn) {
                    if (autoPlay) {
                        if (bonusReady) {
                            if (player != null) {
                                resumeMusic();
                            }
                        } else {
                            playMusic(songList[songIndex]);
                        }
                    } else {
                        playMusic(menuSelection == 0 && bonusReady ? 8 : stageSong);
                    }
                }
            } else {
                playMusic(10);
            }
            screenId = resumeState;
        }
    }


    /**
     * Called when the canvas leaves the display. It remembers the current screen unless already
     * suspended, saves the playback position if a stage with sound was running, stops the music
     * and switches to the suspend screen.
     */
    public final void hideNotify() {
        hidden = true;
        if (screenId != 199) {
            resumeState = screenId;
        }
        if (soundOn && screenId == 7) {
            savePlaybackPosition();
            stopMusic();
        } else {
            stopMusic();
        }
        screenId = 199;
    }


    /**
     * Clears all key state and ignores presses for two frames, so the key used to come back does
     * not act on a screen.
     */
    public final void showNotify() {
        resetInput(2);
    }


    /**
     * serviceRepaints blocks until paint has run, so each loop pass draws one complete frame
     * before the timing wait starts.
     */
    private static void repaintNow() {
        instance.repaint();
        instance.serviceRepaints();
    }


    /**
     * Runs until screenId is 0. Each pass counts down keyLockFrames, paints synchronously and then
     * yields until 75 ms after the frame began, about 13 frames a second. A clock reading of 0 or
     * less since the start also ends the wait. Afterwards the music stops and the MIDlet is
     * destroyed.
     */
    private void gameLoop() {
        while (screenId != 0) {
            Thread.yield();
            if (!paused) {
                if (keyLockFrames > 0) {
                    keyLockFrames--;
                }
                lastFrameTime = System.currentTimeMillis();
                repaintNow();
                if (!isLowCell) {
                    long elapsed;
                    do {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - lastFrameTime) < 75L && elapsed > 0L);
                }
            }
        }
        stopMusic();
        cMIDlet.instance.destroyApp(true);
    }


    @Override
    public final void run() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = (short) font.getHeight();
        barLeft = 3;
        barRight = 245;
        Thread.yield();
        gameLoop();
    }


    /**
     * Serialises one save slot: intro flag, hairstyle and outfit flags, role, the 15 settings
     * bytes, money, purchases, best score, best combo, progress and the three slot flags.
     * loadRecord reads the same fields in the same order, so both must change together. If
     * serialising fails, data stays null, the store write fails too, and both failures are
     * ignored.
     */
    private void saveRecord(String storeName) {
        byte[] data = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeBoolean(introFinished);
            out.writeBoolean(altHair);
            out.writeBoolean(altOutfit);
            out.writeInt(choiceType);
            for (int i = 0; i < settings.length; i++) {
                out.writeByte(settings[i]);
            }
            out.writeInt(money);
            out.writeInt(itemsBought);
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
            // An existing store is overwritten at record id 1, the id addRecord gives the first
            // record of a new store.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
                return;
            }
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            return;
        } catch (Exception exception) {
            return;
        }
    }


    /**
     * Opens without creating. A store that cannot be opened counts as absent, and a failure while
     * closing is ignored.
     */
    private static boolean recordStoreExists(String storeName) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception exception) {
        }
        if (store == null) {
            return false;
        }
        try {
            store.closeRecordStore();
        } catch (Exception exception) {
        }
        return true;
    }


    /**
     * Reads a slot written by saveRecord back into the fields, in exactly the write order. It
     * returns false if the store is missing, empty or shorter than expected. After a short record,
     * the fields read before the failure keep their new values.
     */
    private boolean loadRecord(String storeName) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(storeName, false)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(stream);
                introFinished = in.readBoolean();
                altHair = in.readBoolean();
                altOutfit = in.readBoolean();
                choiceType = in.readInt();
                for (int i = 0; i < settings.length; i++) {
                    settings[i] = in.readByte();
                }
                money = in.readInt();
                itemsBought = in.readInt();
                bestScore = in.readInt();
                bestCombo = in.readInt();
                progress = in.readInt();
                for (int i = 0; i < stageCleared.length; i++) {
                    stageCleared[i] = in.readBoolean();
                }
                in.close();
                stream.close();
                store.closeRecordStore();
                return true;
            }
            store.closeRecordStore();
            return false;
        } catch (Exception exception) {
            return false;
        }
    }


    /**
     * Opens, and creates if needed, the high-score store and reads the first int of record 1
     * without keeping it. Any failure is ignored.
     */
    private void loadMaxScore() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("TomMaxScore", true)).getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }
            byte[] record = store.getRecord(1);
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream in;
            (in = new DataInputStream(stream)).readInt();
            in.close();
            store.closeRecordStore();
            return;
        } catch (Exception exception) {
            return;
        }
    }


    /**
     * Loads the story-progress record from its own store, creating an empty store if there is
     * none. The read order defines the record layout; several values are read only to step past
     * them. It returns true only when record 1 existed and was read to the end, and the main menu
     * then continues the saved story.
     */
    private boolean loadSaveData() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("dongganjiewu", true)).getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(stream);
                playCount = in.readInt();
                for (int i = 0; i < storyPagesSeen.length; i++) {
                    storyPagesSeen[i] = in.readBoolean();
                }
                for (int i = 0; i < cardValues.length; i++) {
                    cardValues[i] = in.readInt();
                }
                flushPending = in.readBoolean();
                for (int i = 0; i < unlockFlags.length; i++) {
                    unlockFlags[i] = in.readByte();
                }
                for (int i = 0; i < bufferC.length; i++) {
                    bufferC[i] = in.readByte();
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
                for (int i = 0; i < padEnergy.length; i++) {
                    padEnergy[i] = in.readInt();
                }
                maxEnergy = in.readInt();
                in.readBoolean();
                in.readBoolean();
                in.readInt();
                recoveryLevel = in.readInt();
                defenseLevel = in.readInt();
                rageLevel = in.readInt();
                in.readInt();
                flushPending = in.readBoolean();
                in.readBoolean();
                stageIndex = in.readInt();
                in.close();
                store.closeRecordStore();
                return true;
            }
            store.closeRecordStore();
            return false;
        } catch (Exception exception) {
            return false;
        }
    }


    /**
     * Fills the screen once with pendingClearColor if a clear was requested, then drops the
     * request.
     */
    private static void flushPendingClear() {
        if (clearPending) {
            fillScreen(pendingClearColor);
            clearPending = false;
        }
    }


    /**
     * Marks all eight note slots free and zeroes their position, lane and tick count.
     */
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
        // Takes the first free slot. If all eight are busy nothing spawns, and notesLeft only
        // drops when a note is actually placed.
        for (int i = 0; i < notes.length; i++) {
            if (notes[i][0] == 0) {
                notes[i][0] = 1;
                notes[i][2] = Math.abs(random.nextInt() % 4);
                // Start per lane: lane 0 enters at x -25 moving right, lane 1 at y 37 moving down,
                // lane 2 at y 345 moving up, lane 3 at x 159 moving left. Each travels towards the
                // ring until updateNotes judges or misses it.
                switch (notes[i][2]) {
                    case 0:
                        notes[i][1] = -25;
                        break;
                    case 1:
                        notes[i][1] = 37;
                        break;
                    case 2:
                        notes[i][1] = 345;
                        break;
                    case 3:
                        notes[i][1] = 159;
                        break;
                    default:
                        break;
                }
                notes[i][3] = 0;
                notesLeft--;
                return;
            }
        }
    }


    /**
     * One play tick. It fails the stage if any region is empty, re-reads the save slot, spawns
     * notes on the interval until notesLeft is used up, moves and judges every note, then records
     * the direction pressed for the cursor highlight.
     */
    private void updateNotes() {        //游戏运行
        // An empty region ends the stage: input is ignored for 10 frames and the results screen
        // shows the failure.
        for (int i = 0; i < padEnergy.length; i++) {
            if (padEnergy[i] == 0) {
                resetInput(10);
                loadSpriteImages();
                screenId = 18;
                return;
            }
        }

        // Re-reads the current save slot (menuPage 0..2) on every tick, replacing the in-memory
        // slot fields with the stored ones.
        if (menuPage == 0 || menuPage == 1 || menuPage == 2) {
            loadRole();
        }

        // Difficulty index is saveData[stageIndex] in inputMode 1, otherwise bonusCount + 1.
        // Example: index 9 spawns a note every 9 + roleLevel ticks, with a one-in-five chance of
        // skipping.
        if (notesLeft > 0) {
            if (intervalElapsed(spawnIntervals[(inputMode == 1 ? saveData[stageIndex] : bonusCount + 1)] + roleLevel) && !bonusLocked) {
                spawnNote();
            }
        } else if (intervalElapsed(100)) {
            resetInput(10);
            statsImage = loadImage("tongji");
            gradeImage = loadImage("level");
            screenId = 18;
            return;
        }

        for (int i = 0; i < notes.length; i++) {
            if (notes[i][0] == 1) {
                switch (notes[i][2]) {
                    case 0:
                        // Lane 0 moves speed + speedOffset - 2 per tick; lanes 1 and 2 use -1 and
                        // lane 3 uses -2. Example: difficulty index 9 moves lane 0 notes 6 pixels
                        // per tick when speedOffset is 0.
                        notes[i][1] += noteSpeeds[(inputMode == 1 ? saveData[stageIndex] : bonusCount + 1)] + speedOffset - 2;
                        // Past 93 the note is missed. If left goes down this frame while the note
                        // is at 55..93, it is hit: above 85 is grade 2, above 70 grade 1, above 55
                        // grade 0. laneStatus only reports 1 on the frame the key goes down, so
                        // holding the key does not hit.
                        if (notes[i][1] > 93) {
                            notes[i][0] = 0;
                            missNote();
                        } else if (notes[i][1] >= 55 && notes[i][1] <= 93 && laneStatus(notes[i][2]) == 1) {
                            // With item 6 bought, every window counts as grade 0 and the animation
                            // plays on slot 1.
                            if (settings[6] == 0) {
                                if (notes[i][1] > 85 && notes[i][1] <= 93) {
                                    hitNote(2, 0);
                                }
                                if (notes[i][1] > 70 && notes[i][1] <= 85) {
                                    hitNote(1, 0);
                                }
                                if (notes[i][1] > 55 && notes[i][1] <= 70) {
                                    hitNote(0, 0);
                                }
                            } else {
                                if (notes[i][1] > 85 && notes[i][1] <= 93) {
                                    hitNote(0, 1);
                                }
                                if (notes[i][1] > 70 && notes[i][1] <= 85) {
                                    hitNote(0, 1);
                                }
                                if (notes[i][1] > 55 && notes[i][1] <= 70) {
                                    hitNote(0, 1);
                                }
                            }

                            // State 2 keeps the note for the hit effect; the slot is freed two
                            // ticks later.
                            notes[i][0] = 2;

                        }
                        break;
                    case 1:
                        notes[i][1] += noteSpeeds[(inputMode == 1 ? saveData[stageIndex] : bonusCount + 1)] + speedOffset - 1;
                        // Lane 1 moves down and is missed past 152. Its windows are 145..152 grade
                        // 2, 130..144 grade 1 and 114..129 grade 0.
                        if (notes[i][1] > 152) {
                            notes[i][0] = 0;
                            missNote();
                        } else if (notes[i][1] >= 114 && notes[i][1] <= 152 && laneStatus(notes[i][2]) == 1) {
                            if (settings[6] == 0) {
                                if (notes[i][1] >= 145 && notes[i][1] <= 152) {
                                    hitNote(2, 1);
                                }
                                if (notes[i][1] >= 130 && notes[i][1] < 145) {
                                    hitNote(1, 1);
                                }
                                if (notes[i][1] >= 114 && notes[i][1] < 130) {
                                    hitNote(0, 1);
                                }
                            } else {

                                if (notes[i][1] >= 145 && notes[i][1] <= 152) {
                                    hitNote(0, 1);
                                }
                                if (notes[i][1] >= 130 && notes[i][1] < 145) {
                                    hitNote(0, 1);
                                }
                                if (notes[i][1] >= 114 && notes[i][1] < 130) {
                                    hitNote(0, 1);
                                }
                            }

                            notes[i][0] = 2;
                        }
                        break;
                    case 2:
                        notes[i][1] -= noteSpeeds[(inputMode == 1 ? saveData[stageIndex] : bonusCount + 1)] + speedOffset - 1;
                        // Lane 2 moves up and is missed below 183. Its windows are 183..194 grade
                        // 0, 195..207 grade 1 and 208..219 grade 2.
                        if (notes[i][1] < 183) {
                            notes[i][0] = 0;
                            missNote();
                        } else if (notes[i][1] >= 183 && notes[i][1] <= 220 && laneStatus(notes[i][2]) == 1) {
                            if (settings[6] == 0) {
                                if (notes[i][1] >= 183 && notes[i][1] < 195) {
                                    hitNote(0, 2);
                                }
                                if (notes[i][1] >= 195 && notes[i][1] < 208) {
                                    hitNote(1, 2);
                                }
                                if (notes[i][1] >= 208 && notes[i][1] < 220) {
                                    hitNote(2, 2);
                                }
                            } else {
                                if (notes[i][1] >= 183 && notes[i][1] < 195) {
                                    hitNote(0, 1);
                                }
                                if (notes[i][1] >= 195 && notes[i][1] < 208) {
                                    hitNote(0, 1);
                                }
                                if (notes[i][1] >= 208 && notes[i][1] < 220) {
                                    hitNote(0, 1);
                                }
                            }

                            notes[i][0] = 2;
                        }
                        break;
                    case 3:
                        notes[i][1] -= noteSpeeds[(inputMode == 1 ? saveData[stageIndex] : bonusCount + 1)] + speedOffset - 2;
                        // Lane 3 moves left and is missed below 51. Its windows are 51..62 grade
                        // 0, 63..77 grade 1 and 78..87 grade 2.
                        if (notes[i][1] < 51) {
                            notes[i][0] = 0;
                            missNote();
                        } else if (notes[i][1] >= 51 && notes[i][1] <= 88 && laneStatus(notes[i][2]) == 1) {
                            if (settings[6] == 0) {
                                if (notes[i][1] >= 51 && notes[i][1] < 63) {
                                    hitNote(0, 3);
                                }
                                if (notes[i][1] >= 63 && notes[i][1] < 78) {
                                    hitNote(1, 3);
                                }
                                if (notes[i][1] >= 78 && notes[i][1] < 88) {
                                    hitNote(2, 3);
                                }
                            } else {
                                if (notes[i][1] >= 51 && notes[i][1] < 63) {
                                    hitNote(0, 1);
                                }
                                if (notes[i][1] >= 63 && notes[i][1] < 78) {
                                    hitNote(0, 1);
                                }
                                if (notes[i][1] >= 78 && notes[i][1] < 88) {
                                    hitNote(0, 1);
                                }
                            }

                            notes[i][0] = 2;
                        }
                        break;
                }
            } else if (notes[i][0] == 2) {
                notes[i][3]++;
                blinkState = 1;
                if (notes[i][3] > 1) {
                    notes[i][0] = 0;
                }
            }
        }

        // Only a new press moves the highlight. Without one, it stays until no direction is held;
        // mask 15700 covers all four directions and their digits.
        if (isLeftPressed()) {
            pressedLane = 0;
        } else if (isUpPressed()) {
            pressedLane = 1;
        } else if (isRightPressed()) {
            pressedLane = 3;
        } else if (isDownPressed()) {
            pressedLane = 2;
        } else {
            if ((heldKeys & 15700) == 0) {
                pressedLane = -1;
            }
        }
    }


    // 1: the lane's own key is pressed, 2: another key is pressed, 0: nothing
    private int laneStatus(int lane) {
        // The masks for lanes 0, 1 and 3 combine the other three directions and fire, each with
        // its digit; for example 28004 = 0x6D64 for lane 0. Lane 2 tests a different set of keys.
        // updateNotes only acts on status 1.
        switch (lane) {
            case 0: {
                if (isLeftPressed()) {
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
                if (isUpPressed()) {
                    return 1;
                }
                if ((keyBits & 31088) != 0) {
                    return 2;
                }
            }
            break;
            case 2: {
                if (isDownPressed()) {
                    return 1;
                }
                if ((keyBits & 27517) != 0) {
                    return 2;
                }
            }
            break;
            case 3: {
                if (isRightPressed()) {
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


    /**
     * Down or 8 went down this frame.
     */
    private static boolean isDownPressed() {
        if ((keyBits & 2304) != 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Up or 2 went down this frame.
     */
    private static boolean isUpPressed() {
        if ((keyBits & 1028) != 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Left or 4 went down this frame.
     */
    private static boolean isLeftPressed() {
        if ((keyBits & 4112) != 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Right or 6 went down this frame.
     */
    private static boolean isRightPressed() {
        if ((keyBits & 8256) != 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Takes damage, reduced by 10 for each defense level above 1, from the energy of the selected
     * region, and lowers that region's level bar by one. Example: 250 damage at defense level 3
     * takes 230. If the reduced damage would be negative, nothing is taken and the bar stays. With
     * no region selected (not key 1, 3, 7 or 9) a miss costs nothing.
     */
    private void applyDamage(int damage) {        //血量减少
        switch (selectedPadKey) {
            case 1:
                if (damage - (defenseLevel - 1) * 10 < 0) {
                    padEnergy[0] -= 0;
                } else {
                    padEnergy[0] -= damage - (defenseLevel - 1) * 10;
                    if (padLevels[0] > 0) {
                        padLevels[0]--;
                    }
                }
                break;
            case 3:
                if (damage - (defenseLevel - 1) * 10 < 0) {
                    padEnergy[1] -= 0;
                } else {
                    padEnergy[1] -= damage - (defenseLevel - 1) * 10;
                    if (padLevels[1] > 0) {
                        padLevels[1]--;
                    }
                }
                break;
            case 7:
                if (damage - (defenseLevel - 1) * 10 < 0) {
                    padEnergy[2] -= 0;
                } else {
                    padEnergy[2] -= damage - (defenseLevel - 1) * 10;
                    if (padLevels[2] > 0) {
                        padLevels[2]--;
                    }
                }
                break;
            case 9:
                if (damage - (defenseLevel - 1) * 10 < 0) {
                    padEnergy[3] -= 0;
                } else {
                    padEnergy[3] -= damage - (defenseLevel - 1) * 10;
                    if (padLevels[3] > 0) {
                        padLevels[3]--;
                    }
                }
                break;
        }
        for (int i = 0; i < padLevels.length; i++) {
            if (padLevels[i] < 0) {
                padLevels[i] = 0;
            }
        }

    }


    /**
     * Handles a note that passed its window. It breaks the combo and counts the miss, picks the
     * damage from a low or high table by paused3 and the tier fields, keeps energy and levels at 0
     * or above, lowers the rage gauge by 10, starts the miss animation on slot 3 and ends
     * fastMode.
     */
    private void missNote() {
        this.showCombo = false;
        this.blinkCounter = 5;
        currentCombo = 0;
        missCount++;
        // bufferC for the current stage chooses between two versions of the low-damage table. The
        // high-damage table (250, 300, 350 by tier) is the same in both.
        if (this.bufferC[stageIndex] == 0) {
            if (this.paused3) {
                switch (this.lowDamageTier) {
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
                switch (this.highDamageTier) {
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
            for (int i = 0; i < padEnergy.length; i++) {
                if (padEnergy[i] < 0) {
                    padEnergy[i] = 0;
                }
            }

            for (int i = 0; i < 4; i++) {
                if (padLevels[i] <= 0) {
                    padLevels[i] = 0;
                }
            }
        } else {
            if (this.paused3) {
                switch (this.lowDamageTier) {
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
                switch (this.highDamageTier) {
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
            for (int i = 0; i < padEnergy.length; i++) {
                if (padEnergy[i] < 0) {
                    padEnergy[i] = 0;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (padLevels[i] <= 0) {
                    padLevels[i] = 0;
                }
            }
        }
        // Misses cost 10 rage, and the gauge never goes below 0.
        rageGauge -= 10;
        if (rageGauge < 0) {
            rageGauge = 0;
        }
        // Slot 3 gets the miss animation (state 3, eight rows); the other slots go idle.
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                this.animStates[i] = 3;
            } else {
                this.animStates[i] = -1;
            }
        }

        // Row 6 is where the miss rows start in the judgement strip.
        this.judgeFrame = 6;
        fastMode = false;
    }


    /**
     * Scores a hit. Every tenth combo raises the selected region's level bar (at most 7). Each hit
     * refills that region by 5 plus 2 per recovery level above 1, capped at maxEnergy; rage grows
     * by rageLevel, up to 50. Then combo, counters, judgement animation and score are updated.
     * Example: recovery level 3 refills 9 per hit.
     */
    private void hitNote(int grade, int lane) {        //命中
        this.showCombo = true;
        switch (selectedPadKey) {
            case 1:
                // The combo is read before this hit is counted, so the bar rises on the 11th, 21st
                // and later hits, when 10, 20 and so on were already reached.
                if (currentCombo % 10 == 0 && currentCombo != 0 && padLevels[0] < 7) {      //最大连击数7
                    padLevels[0] += 1;
                }
                padEnergy[0] += 5 + (recoveryLevel - 1) * 2;                    //血量增加
                if (padEnergy[0] > maxEnergy) {
                    padEnergy[0] = maxEnergy;
                }
                break;
            case 3:
                if (currentCombo % 10 == 0 && currentCombo != 0 && padLevels[1] < 7) {
                    padLevels[1] += 1;
                }
                padEnergy[1] += 5 + (recoveryLevel - 1) * 2;
                if (padEnergy[1] > maxEnergy) {
                    padEnergy[1] = maxEnergy;
                }
                break;
            case 7:
                if (currentCombo % 10 == 0 && currentCombo != 0 && padLevels[2] < 7) {
                    padLevels[2] += 1;
                }
                padEnergy[2] += 5 + (recoveryLevel - 1) * 2;
                if (padEnergy[2] > maxEnergy) {
                    padEnergy[2] = maxEnergy;
                }
                break;
            case 9:
                if (currentCombo % 10 == 0 && currentCombo != 0 && padLevels[3] < 7) {
                    padLevels[3] += 1;
                }
                padEnergy[3] += 5 + (recoveryLevel - 1) * 2;
                if (padEnergy[3] > maxEnergy) {
                    padEnergy[3] = maxEnergy;
                }
                break;
        }

        for (int i = 0; i < 4; i++) {
            if (padLevels[i] > 7) {
                padLevels[0] = 7;
            }
        }

        // Rage gained per hit equals rageLevel, and the gauge stops at 50, the value where
        // updateFastMode turns fastMode on.
        rageGauge += 1 + (rageLevel - 1);                //怒气增加
        if (rageGauge > 50) {
            rageGauge = 50;
        }
        // While fastMode is on, the gauge is held at 0.
        if (fastMode) {
            rageGauge = 0;
        }

        currentCombo++;
        if (currentCombo > maxCombo) {
            maxCombo = currentCombo;
        }
        this.blinkCounter = 5;
        // Grade 0 counts as perfect; grades 1 and 2 both count as good.
        if (grade == 0) {
            perfectCount++;
        } else {
            goodCount++;
        }
        // The grade picks the first row of its two judgement rows: 0, 2 or 4.
        switch (grade) {
            case 0:
                this.judgeFrame = 0;
                break;
            case 1:
                this.judgeFrame = 2;
                break;
            case 2:
                this.judgeFrame = 4;
                break;
        }
        // In normal mode only the hit lane animates and the other slots go idle. With item 6
        // bought, only the given slot changes.
        if (settings[6] == 0) {
            for (int i = 0; i < 4; i++) {
                if (i == lane) {
                    this.animStates[i] = grade;
                } else {
                    this.animStates[i] = -1;
                }
            }
        } else {
            this.animStates[lane] = grade;
        }
        addScore(grade == 0);
    }


    /**
     * Adds 80 for a grade-0 hit, and also for any hit when item 6 is bought; otherwise it adds 60.
     * fastMode gives the same points.
     */
    private void addScore(boolean perfect) {
        if (!fastMode) {
            if (perfect) {
                this.roundScore += 80;
            } else {
                if (settings[6] == 1) {
                    this.roundScore += 80;
                } else {
                    this.roundScore += 60;
                }
            }
        } else if (fastMode) {
            if (perfect) {
                this.roundScore += 80;
            } else {
                if (settings[6] == 1) {
                    this.roundScore += 80;
                } else {
                    this.roundScore += 60;
                }
            }
            graphics.setClip(22, 40, 50, 27);
        }
    }


    /**
     * Counts calls and returns true on every period-th call, restarting the count. While the pause
     * menu (screen 9) is current it neither counts nor fires. Example: period 9 fires on calls 9,
     * 18 and so on. The counter is shared, so switching between the spawn interval and the end
     * delay carries the count over.
     */
    private boolean intervalElapsed(int period) {
        if (screenId == 9) {
            return false;
        }
        this.intervalTicks++;
        if (this.intervalTicks >= period) {
            this.intervalTicks = 0;
            return true;
        }
        return false;
    }


    /**
     * Cycles the three frames of attackProImage, each a third of its width, at the anchor: frame 0
     * for one call, frame 1 for two, frame 2 for one, then the counter restarts.
     */
    private void drawHitEffect() {        //连击效果
        this.hitEffectFrame++;
        if (this.hitEffectFrame < 2) {
            graphics.setClip(this.anchorX, this.anchorY, attackProImage.getWidth() / 3, attackProImage.getHeight());
            graphics.drawImage(attackProImage, this.anchorX, this.anchorY, Graphics.TOP | Graphics.LEFT);
        } else if (this.hitEffectFrame >= 2 && this.hitEffectFrame < 4) {
            graphics.setClip(this.anchorX, this.anchorY, attackProImage.getWidth() / 3, attackProImage.getHeight());
            graphics.drawImage(attackProImage, this.anchorX - attackProImage.getWidth() / 3, this.anchorY, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setClip(this.anchorX, this.anchorY, attackProImage.getWidth() / 3, attackProImage.getHeight());
            graphics.drawImage(attackProImage, this.anchorX - (attackProImage.getWidth() / 3) * 2, this.anchorY, Graphics.TOP | Graphics.LEFT);
            this.hitEffectFrame = 0;
        }

    }


    /**
     * Draws every moving note from the four-frame note strip, using the frame for its lane. For
     * each hit note it places the hit effect over that lane's part of the ring.
     */
    private void drawNotes() {        //游戏音符
        for (int i = 0; i < this.notes.length; i++) {
            if (this.notes[i][0] == 1) {
                switch (this.notes[i][2]) {
                    case 0:
                        // The clip starts lane frames to the right of the note while the image
                        // stays at the note's position, so strip frame lane shows.
                        graphics.setClip((this.notes[i][1]) + this.notes[i][2] * (this.cool2Image.getWidth() / 4), this.sideNoteY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
                        graphics.drawImage(this.cool2Image, this.notes[i][1], this.sideNoteY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.setClip(this.topNoteX + this.notes[i][2] * (this.cool2Image.getWidth() / 4), this.notes[i][1], this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
                        graphics.drawImage(this.cool2Image, this.topNoteX, this.notes[i][1], Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.setClip(this.bottomNoteX + this.notes[i][2] * (this.cool2Image.getWidth() / 4), this.notes[i][1], this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
                        graphics.drawImage(this.cool2Image, this.bottomNoteX, this.notes[i][1], Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        graphics.setClip(this.notes[i][2] * (this.cool2Image.getWidth() / 4) + this.notes[i][1], this.sideNoteY, this.cool2Image.getWidth() / 4, this.cool2Image.getHeight());
                        graphics.drawImage(this.cool2Image, this.notes[i][1], this.sideNoteY, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
            if (this.notes[i][0] == 2) {
                switch (this.notes[i][2]) {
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
                    // Only lanes 0..3 exist; any other value skips the effect.
                    default:
                        continue;
                }
                drawHitEffect();
            }
        }
    }


    /**
     * Fills the whole screen with one colour and leaves the clip at full screen.
     */
    private static void fillScreen(int color) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }


    private static final void setClipArea(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }


   /**
    * Per-frame dispatcher called from paint. It works out the newly pressed keys, stores the
    * Graphics for the helpers, and runs either the screen wipe (actionCode 0) or the handler for
    * screenId. It also drives music for the play screen. Any exception is printed and that frame
    * dropped, so the loop keeps running.
    */
   private void renderFrame(Graphics g) {
      // keys that went down since the previous frame
      keyBits = ~heldKeys & keysDown;
      // Storing keysDown means a key held across frames is reported only once.
      heldKeys = keysDown;
      graphics = g;
      DirectUtils.getDirectGraphics(graphics);
      setClipArea(0, 0, 240, 320);

      try {
         // While a wipe runs the screen handler is skipped, so keys pressed during it are lost.
         if (this.actionCode == 0) {
            this.updateWipe(1);
         } else {
           switch (screenId) {
            case 1:
               clearScreen();
               break;
            case 2:
               this.updateLoading();
               break;
            case 4:
               this.drawModeSwitchMenu();
               break;
            case 5:
               this.drawEnabled = false;
               this.updateMainMenu();
               break;
            case 6:
                this.loadAssets();
             break;
            case 7:
               this.drawEnabled = false;
               this.updateGame();
               // Playlist mode plays the queued song. Once the player has stopped (PREFETCHED, not
               // while hidden), spawning stops, and after 119 more frames the next queued song
               // starts. After the last song, notesLeft 0 ends the stage.
               if (autoPlay) {
                  if (!this.bonusReady) {
                     playMusic(this.songList[this.songIndex]);
                     if (player != null && player.getState() == Player.PREFETCHED && !hidden) {
                        this.comboCount++;
                        this.bonusLocked = true;
                        if (this.songIndex < this.selectedItem) {
                           if (this.comboCount > 118) {
                              this.songIndex++;
                              this.comboCount = 0;
                              this.bonusLocked = false;
                           }
                           break;
                        }

                        notesLeft = 0;
                        this.comboCount = 0;
                        this.bonusLocked = false;
                     }
                     break;
                  }
                  // Chapter mode: updateChapterMusic steps through the chapter's three tracks and
                  // ends the stage after the third.
                  if(player != null){
                    updateChapterMusic();
                  }
                  break;
               }
               // Story stage: the prologue plays track 8 and other stages their chosen song.
               // playMusic ignores a repeat of the current track, so calling it every frame does
               // not restart it.
               if (this.menuSelection == 0 && this.bonusReady) {
                  playMusic(8);
               } else {
                  playMusic(this.stageSong);
               }
               break;
            case 8:
               this.updateSoundPrompt();
               break;
            case 9:
               this.drawEnabled = true;
               this.updatePauseMenu();
               break;
            case 11:
               this.updateOptionsPage();
               break;
            case 12:
               // Track 10 is the menu music; loadMusic sets it to loop forever.
               playMusic(10);
               this.drawShop();
               break;
            case 13:
               playMusic(10);
               break;
            case 17:
               playMusic(10);
               this.beginLoad();
               break;
            case 18:
               playMusic(10);
               this.showScoresScreen();
               break;
             case 30:
             this.restartGame();
             break;
           case 31:
             this.updateStartMenu();
             break;
           case 110:
             this.drawArchiveList();
             break;
           case 111:
             this.drawRoleEditor();
             break;
           case 112:
             this.drawPracticeRoom();
             this.releaseTitleImages();
             break;
           case 113:
             this.drawRoleEditor();
             break;
           case 115:
             this.drawStats();
             break;
           case 116:
             this.drawModeSelect();
             break;
           case 117:
             this.drawSongSelect();
             break;
           case 118:
             this.drawMapSelect();
             break;
           case 119:
             this.drawSongSelect();
             break;
           case 120:
             this.drawPressKeyScreen();
             break;
           case 121:
             this.drawSlideInMenu();
             break;
           case 122:
             playMusic(10);
             this.updateTutorial();
             break;
           case 123:
             playMusic(10);
             this.showTutorialPrompt();
             break;
           case 124:
             playMusic(10);
             this.animateNoteDemo();
             break;
           case 125:
             playMusic(10);
             this.drawChapterSelect();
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
             this.drawQuitMenu();
             break;
           case 131:
             this.drawConfirm();
             break;
           case 199:
             this.drawSuspendScreen();
             break;
            default:
               break;
         }
            // A key pressed and released within one frame is cleared here, after being reported
            // once.
            if (deferredReleases != 0) {
               keysDown = 0;
            }

         deferredReleases = 0;
         // The stored Graphics is only valid during this paint call.
         graphics = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }


   /**
    * Screen 126 plays the opening as a timeline on introTimer. Each band of frames shows one
    * chartIcons image moving one step through its x table every second frame, while the light
    * tiles flicker behind. At introTimer 94 the last icon passes its final step and the title fade
    * (127) starts.
    */
   private void drawIntroAnimation() {
    fillScreen(0x000000);
    drawImageSafe(chartIcons[0], 0, 320 - chartIcons[0].getHeight() - 30, Graphics.TOP | Graphics.LEFT);
    drawScrollingTiles();
    graphics.setClip(0, 0, 240, 320);
    introTimer++;

    // Frames 1..5: icon 1 steps at frames 2 and 4 and stays at its last position, index 2.
    if (introTimer < 6) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            introIconSteps[0] += 1;
            if (introIconSteps[0] > 2) introIconSteps[0] = 2;
        }
        graphics.drawImage(chartIcons[1], introIconOneX[introIconSteps[0]], introY, Graphics.TOP | Graphics.RIGHT);
    }
    if (introTimer >= 6 && introTimer < 18) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            introIconSteps[1] += 1;
            if (introIconSteps[1] > 6) introIconSteps[1] = 6;
        }
        graphics.drawImage(chartIcons[2], introIconTwoX[introIconSteps[1]], introY, Graphics.TOP | Graphics.RIGHT);
    }
    if (introTimer >= 18 && introTimer < 24) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            introIconSteps[2] += 1;
            if (introIconSteps[2] > 2) introIconSteps[2] = 2;
        }
        graphics.drawImage(chartIcons[3], introIconThreeX[introIconSteps[2]], introY, Graphics.TOP | Graphics.RIGHT);
    }
    // Frames 24 and 25 hold icon 5 at x 137 between two slides.
    if (introTimer >= 24 && introTimer < 26) {
        graphics.drawImage(chartIcons[5], 137, introY, Graphics.TOP | Graphics.RIGHT);
    }
    if (introTimer >= 26 && introTimer < 36) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            introIconSteps[3] += 1;
            if (introIconSteps[3] > 5) introIconSteps[3] = 5;
        }
        graphics.drawImage(chartIcons[4], introIconFourX[introIconSteps[3]], introY, Graphics.TOP | Graphics.RIGHT);
    }
    if (introTimer >= 36 && introTimer < 60) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            introIconSteps[4] += 1;
            if (introIconSteps[4] > 6) introIconSteps[4] = 6;
        }
        graphics.drawImage(chartIcons[5], introIconFiveX[introIconSteps[4]], introY, Graphics.TOP | Graphics.RIGHT);
    }
    if (introTimer >= 60 && introTimer < 68) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            introIconSteps[5] += 1;
            if (introIconSteps[5] > 3) introIconSteps[5] = 3;
        }
        graphics.drawImage(chartIcons[6], introIconSixX[introIconSteps[5]], introY, Graphics.TOP | Graphics.RIGHT);
    }
    if (introTimer >= 68 && introTimer < 70) {
        graphics.drawImage(chartIcons[7], 178, introY, Graphics.TOP | Graphics.RIGHT);
    }
    // The last icon advances at frames 70, 72 and so on; its 13th step at frame 94 is capped at 12
    // and switches the screen.
    if (introTimer >= 70 && introTimer < 96) {
        if (introTimer % 2 == 0 && introTimer != 0) {
            introIconSteps[6] += 1;
            if (introIconSteps[6] > 12) {
                introIconSteps[6] = 12;
                screenId = 127;
            }
        }
        graphics.drawImage(chartIcons[7], introIconSevenX[introIconSteps[6]], introY, Graphics.TOP | Graphics.RIGHT);
    }
  }


  /**
   * Screen 127 shows chartIcons 8..14 for six frames each. Then, for 12 frames, white bars grow
   * outward from a band in the middle: up from y 132 and down from y 189, 12 pixels per frame. At
   * step 54 it frees the intro art and opens the press-key screen (120).
   */
  private void drawTitleFade() {
    fillScreen(0x000000);
    if (fadeStep < 6) {
        graphics.drawImage(chartIcons[8], 0, (320 - chartIcons[8].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else if (fadeStep >= 6 && fadeStep < 12) {
        graphics.drawImage(chartIcons[9], 0, (320 - chartIcons[9].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else if (fadeStep >= 12 && fadeStep < 18) {
        graphics.drawImage(chartIcons[10], 0, (320 - chartIcons[10].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else if (fadeStep >= 18 && fadeStep < 24) {
        graphics.drawImage(chartIcons[11], 0, (320 - chartIcons[11].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else if (fadeStep >= 24 && fadeStep < 30) {
        graphics.drawImage(chartIcons[12], 0, (320 - chartIcons[12].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else if (fadeStep >= 30 && fadeStep < 36) {
        graphics.drawImage(chartIcons[13], 0, (320 - chartIcons[13].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else if (fadeStep >= 36 && fadeStep < 42) {
        graphics.drawImage(chartIcons[14], 0, (320 - chartIcons[14].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else if (fadeStep >= 42 && fadeStep < 54) {
        graphics.drawImage(chartIcons[14], 0, (320 - chartIcons[14].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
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


  /**
   * Draws two groups of four light tiles, each the 49-pixel frame tileIndex of the light strip.
   * tileIndex cycles 0..3 and advances once per call.
   */
  private void drawScrollingTiles() {
    for (int col = 0; col < 2; col++) {
        for (int row = 0; row < 2; row++) {
            graphics.setClip(hudMarginX + col * 150, hudMarginY + row * 100, lightImage.getWidth() / 3, lightImage.getHeight());
            drawImageSafe(lightImage, hudMarginX - 49 * tileIndex + col * 150, hudMarginY + row * 100, Graphics.TOP | Graphics.LEFT);
        }
    }
    for (int col = 0; col < 2; col++) {
        for (int row = 0; row < 2; row++) {
            graphics.setClip(buttonY + col * 200, buttonSpacing + row * 170, lightImage.getWidth() / 3, lightImage.getHeight());
            drawImageSafe(lightImage, buttonY - 49 * tileIndex + col * 200, buttonSpacing + row * 170, Graphics.TOP | Graphics.LEFT);
        }
    }
    tileIndex = tileIndex < 3 ? tileIndex + 1 : 0;
  }


   /**
    * Screen 120 shows the splash with a prompt visible for frames 1..5 of every 8-frame cycle. Any
    * mapped key frees the prompt and opens the slide-in menu.
    */
   private void drawPressKeyScreen() {
    fillScreen(0x000000);
    pressTimer++;
    drawImageSafe(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    drawImageSafe(menuBackground, 0, 320 - menuBackground.getHeight(), Graphics.TOP | Graphics.LEFT);
    if (pressTimer < 6) {
        drawImageSafe(pressStartImage, (240 - pressStartImage.getWidth()) / 2, 320 - pressStartImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    } else if (pressTimer >= 6 && pressTimer < 8) {
        // Intentionally blank to create blinking effect
    } else {
        pressTimer = 0;
    }
    // Every mask toKeyMask can return is listed, so any recognised key continues.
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


   /**
    * Screen 121 raises the backdrop 20 pixels per frame. After 13 frames the offset passes 240,
    * the splash is freed, the side arrows are loaded and the save-slot list (110) opens.
    */
   private void drawSlideInMenu() {
    fillScreen(0x000000);
    slideOffset += 20;
    drawImageSafe(menuBackground, 0, 320 - menuBackground.getHeight() - slideOffset, Graphics.TOP | Graphics.LEFT);
    if (slideOffset > 240) {
        slideOffset = 240;
        splashImage = null;
        arrowLeft = loadImage("selRolep");
        arrowRight = Image.createImage(arrowLeft, 0, 0, arrowLeft.getWidth(), arrowLeft.getHeight(), Sprite.TRANS_MIRROR);
        screenId = 110;
    }
  }


   /**
    * Screen 125 lists the prologue and three chapters with a blinking marker. Up and down wrap.
    * The left soft key sets the stage type, the music mode and chapter index and starts loading
    * (17). The right soft key returns to the main menu behind a wipe, with the menu pieces
    * reloaded.
    */
   private void drawChapterSelect() {
     for (int i = 0; i < dialogImages.length; i++) {
         dialogImages[i] = null;
     }
     graphics.drawImage(shopBagImage, 0, 0, Graphics.TOP | Graphics.LEFT);
     drawBanner(titleImages[11]);
     animTick++;

     if (animTick >= 6) {
         if (animTick >= 6 && animTick < 12) {
             drawImageSafe(pointerDown, (240 - pointerDown.getWidth()) / 2, 235, Graphics.TOP | Graphics.LEFT);
             drawImageSafe(pointerUp, (240 - pointerDown.getWidth()) / 2, 55, Graphics.TOP | Graphics.LEFT);
             drawImageSafe(pointerDown, (240 - pointerDown.getWidth()) / 2, 235, Graphics.TOP | Graphics.LEFT);
             drawImageSafe(pointerUp, (240 - pointerDown.getWidth()) / 2, 55, Graphics.TOP | Graphics.LEFT);
         } else if (animTick >= 12) {
             animTick = 0;
             drawImageSafe(pointerDown, (240 - pointerDown.getWidth()) / 2, 235, Graphics.TOP | Graphics.LEFT);
             drawImageSafe(pointerUp, (240 - pointerDown.getWidth()) / 2, 55, Graphics.TOP | Graphics.LEFT);
         }
     } else {
         drawImageSafe(pointerDown, (240 - pointerDown.getWidth()) / 2, 235, Graphics.TOP | Graphics.LEFT);
         drawImageSafe(pointerUp, (240 - pointerDown.getWidth()) / 2, 55, Graphics.TOP | Graphics.LEFT);
     }

     drawLeftSoftKey();
     drawRightSoftKey();
     graphics.setClip(0, 0, 240, 320);
     graphics.setColor(0xFF0000);
     graphics.drawImage(shopFrames[1], (240 - shopFrames[0].getWidth()) / 2, 80 + menuSelection * 40, 0);
     graphics.setColor(0xFFFFFF);
     graphics.setFont(font);

     for (int i = 0; i < 4; i++) {
         graphics.setClip(0, 0, 240, 320);
         graphics.drawImage(shopFrames[0], (240 - shopFrames[0].getWidth()) / 2, 80 + i * 40, 0);
         graphics.setClip(0, 0, 240, 320);
         graphics.drawString(chapterNames[i], 80, 91 + i * 40, 0);
         // Each row clips one digit cell of the ten-digit strip and shifts the strip by a tenth of
         // its width per row, so each row shows a different digit.
         graphics.setClip(50, 89 + i * 40, numberImage.getWidth() / 10, numberImage.getHeight());
         drawImageSafe(numberImage, 33 - numberImage.getWidth() / 10 * i, 89 + 40 * i, Graphics.TOP | Graphics.LEFT);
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
         // Row 0 is the prologue (story stage type 1, no playlist). Rows 1..3 play chapters with
         // their own track sequences on stage types 2, 0 and 1.
         switch (menuSelection) {
             case 0:
                 modeIndex = 1;
                 autoPlay = false;
                 bonusReady = true;
                 screenId = 17;
                 break;
             case 1:
                 modeIndex = 2;
                 autoPlay = true;
                 bonusReady = true;
                 ch1Part1 = true;
                 choiceIndex = 1;
                 screenId = 17;
                 break;
             case 2:
                 modeIndex = 0;
                 autoPlay = true;
                 bonusReady = true;
                 ch2Part1 = true;
                 choiceIndex = 2;
                 screenId = 17;
                 break;
             case 3:
                 modeIndex = 1;
                 autoPlay = true;
                 bonusReady = true;
                 ch3Part1 = true;
                 choiceIndex = 3;
                 screenId = 17;
                 break;
         }
     } else if (isKeyPressed(65536)) {
         // actionCode 0 plays a wipe before the main menu appears.
         actionCode = 0;
         releaseAllImages();
         for (int i = 0; i < dialogImages.length; i++) {
             dialogImages[i] = null;
         }
         loadSpriteImages();
         firstRun = false;
         screenId = 5;
     }
  }


    /**
     * Plain text at (x, y) in the given colour. It also replaces the shared font with a new small
     * system font.
     */
    private static void drawText(String text, int color, int x, int y) {
    graphics.setColor(color);
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    graphics.setFont(font);
    graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }


    /**
     * Action 1 loads the role-creation art and opens the new-role editor (111); any other action
     * returns to the main menu. Both free the text-box frames and start a wipe.
     */
    private void openArchive(int action) {
    graphics.setColor(0x54F80E);
    if (action == 1) {
        for (int i = 0; i < textBoxImages.length; i++) {
            textBoxImages[i] = null;
        }
        splashImage = null;
        arrowLeft = loadImage("selRolep");
        pointerImage = loadImage("selpointer0");
        createRoleBackground = loadImage("creatRole");
        for (int i = 0; i < playerImages.length; i++) {
            playerImages[i] = loadImage(new StringBuffer("player").append(i).toString());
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


  /**
   * Screen 110 lists three save slots. Fire opens the chosen slot: an empty or unreadable slot
   * goes straight to role creation, and an existing one asks whether to overwrite it (128).
   * menuPage is then set to the slot and names it for every later load and save.
   */
  private void drawArchiveList() {
    fillScreen(0x000000);
    drawImageSafe(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    drawImageSafe(titleImages[6], (240 - titleImages[6].getWidth()) / 2, 120, Graphics.TOP | Graphics.LEFT);
    for (int i = 0; i < 3; i++) {
        drawImageSafe(saveSlotImage, (240 - saveSlotImage.getWidth()) / 2, 172 + 46 * i, Graphics.TOP | Graphics.LEFT);
    }
    for (int i = 1; i < 4; i++) {
        drawText(new StringBuffer("存档 ").append(i).toString(), 0x54F80E,
                 (240 - font.stringWidth("存档1")) / 2, 172 + 46 * (i - 1));
    }
    // Both branches draw the arrows; animTick only cycles through 12 frames.
    animTick++;
    if (animTick >= 6) {
        if (animTick >= 6 && animTick < 12) {
            drawImageSafe(arrowLeft, (240 - saveSlotImage.getWidth()) / 2 - 30, 170 + 46 * slotSelection, Graphics.TOP | Graphics.LEFT);
            drawImageSafe(arrowLeft, (240 - saveSlotImage.getWidth()) / 2 - 30, 170 + 46 * slotSelection, Graphics.TOP | Graphics.LEFT);
            drawImageSafe(arrowRight, 190, 170 + 46 * slotSelection, Graphics.TOP | Graphics.LEFT);
            drawImageSafe(arrowRight, 190, 170 + 46 * slotSelection, Graphics.TOP | Graphics.LEFT);
        } else if (animTick >= 12) {
            animTick = 0;
            drawImageSafe(arrowLeft, (240 - saveSlotImage.getWidth()) / 2 - 30, 170 + 46 * slotSelection, Graphics.TOP | Graphics.LEFT);
            drawImageSafe(arrowRight, 190, 170 + 46 * slotSelection, Graphics.TOP | Graphics.LEFT);
        }
    } else {
        drawImageSafe(arrowLeft, (240 - saveSlotImage.getWidth()) / 2 - 30, 170 + 46 * slotSelection, Graphics.TOP | Graphics.LEFT);
        drawImageSafe(arrowRight, 190, 170 + 46 * slotSelection, Graphics.TOP | Graphics.LEFT);
    }
    if (isKeyPressed(2304)) {
        slotSelection = slotSelection < 2 ? slotSelection + 1 : 0;
    } else if (isKeyPressed(1028)) {
        slotSelection = slotSelection > 0 ? slotSelection - 1 : 2;
    }
    if (isKeyPressed(16416)) {
        switch (slotSelection) {
            case 0:
                // An existing slot's fields are already loaded by loadRecord, so choosing "no" on
                // the next screen keeps them.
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


    /**
     * Screen 128. The left soft key deletes the slot's store, resets the save fields to defaults
     * and starts role creation. The right soft key keeps the loaded slot and returns to the main
     * menu.
     */
    private void drawOverwritePrompt() {
    fillScreen(0x000000);
    graphics.setColor(0x54F80E);
    graphics.setFont(font);
    graphics.drawString("是否创建新的存档？", 
                       (240 - font.stringWidth("是否创建新的存档？")) / 2, 110, Graphics.TOP | Graphics.LEFT);
    graphics.drawString("（是-创建新存档并", 
                       (240 - font.stringWidth("（是-创建新存档并")) / 2, 135, Graphics.TOP | Graphics.LEFT);
    graphics.drawString("覆盖原有存档，否-", 
                       (240 - font.stringWidth("覆盖原有存档，否-")) / 2, 160, Graphics.TOP | Graphics.LEFT);
    graphics.drawString("读取原有存档）", 
                       (240 - font.stringWidth("读取原有存档）")) / 2, 185, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(0, 320 - yesNoKeysImage.getHeight(), 55, yesNoKeysImage.getHeight());
    drawImageSafe(yesNoKeysImage, 0, 320 - yesNoKeysImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    graphics.setClip(185, 320 - yesNoKeysImage.getHeight(), 55, yesNoKeysImage.getHeight());
    drawImageSafe(yesNoKeysImage, 0, 320 - yesNoKeysImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    if (isKeyPressed(32768)) { // "YES"
        if (menuPage == 0) {
            deleteStore("creatRole1");
            resetSaveData();
            openArchive(1);
        } else if (menuPage == 1) {
            deleteStore("creatRole2");
            resetSaveData();
            openArchive(1);
        } else if (menuPage == 2) {
            deleteStore("creatRole3");
            resetSaveData();
            openArchive(1);
        }
    } else if (isKeyPressed(65536)) { // "NO"
        if (menuPage == 0 || menuPage == 1 || menuPage == 2) openArchive(2);
    }
  }


	/**
	 * Shared by screen 111 (new role) and screen 113 (editing from the practice room). A three-row
	 * menu covers role, hairstyle and outfit. Right or 6 changes the selected row; hairstyle and
	 * outfit only switch when the matching shop item is bought, otherwise a message types out.
	 * Confirm saves the slot and opens the main menu; back returns to the slot list (111) or the
	 * practice room (113).
	 */
	private void drawRoleEditor() {
		if (screenId == 111) {
			drawImageSafe(createRoleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			titleX = titleX < 240 ? titleX + 5 : -100;
			drawImageSafe(titleImages[7], titleX, titleY, Graphics.TOP | Graphics.LEFT);
			drawBlink(165, 190 + roleMenuIndex * 32);
			drawBackSoftKey();
			drawLeftSoftKey();
			if (popupState == 1) {
				processDialog(0);
				return;
			}
			// messageIndex -1 means no message is open. Every key test requires that, so keys wait
			// until a message closes.
			if (isKeyPressed(49184) && messageIndex == -1) {
				createRoleBackground = null;
				arrowLeft = null;
				arrowRight = null;
				pointerImage = null;
				pointerMirror = null;
				for (int i = 0; i < playerImages.length; i++) {
					playerImages[i] = null;
				}
				for (int i = 0; i < headSprites.length; i++) {
					headSprites[i] = null;
				}
				// createRole marks the slot as present and saves the new role to its store.
				createRole();
				popupState = 0;
				roleEditorImage = null;
				screenId = 5;
			} else if (isKeyPressed(65536) && messageIndex == -1) {
				for (int i = 0; i < textBoxImages.length; i++) {
					textBoxImages[i] = loadImage("textkuang" + i);
				}
				popupState = 0;
				screenId = 110;
			} else if (isKeyPressed(2304) && messageIndex == -1) {
				roleMenuIndex = roleMenuIndex < 2 ? roleMenuIndex + 1 : 0;
			} else if (isKeyPressed(1028) && messageIndex == -1) {
				roleMenuIndex = roleMenuIndex > 0 ? roleMenuIndex - 1 : 2;
			}
			if (isKeyPressed(8256) && messageIndex == -1) {
				switch (roleMenuIndex) {
					case 0:
						graphics.drawImage(arrowLeft, 245, 410, Graphics.TOP | Graphics.LEFT);
						choiceType++;
						if (choiceType > 3) {
							choiceType = 0;
						}
						break;
					// Hairstyle unlocks per role: role 3 needs item 4, role 1 item 5, role 0 item
					// 13 and role 2 item 14.
					case 1:
						// the other hairstyle of each role has to be unlocked first
						if (choiceType == 3 && settings[4] == 1 || choiceType == 1 && settings[5] == 1
								|| choiceType == 0 && settings[13] == 1 || choiceType == 2 && settings[14] == 1) {
							graphics.drawImage(arrowLeft, 245, 470, Graphics.TOP | Graphics.LEFT);
							altHair = !altHair;
							break;
						}
						messageIndex = 0;
						break;
					// Outfit unlocks per role: role 0 needs item 2, role 1 item 3, role 2 item 0
					// and role 3 item 1.
					case 2:
						// the other outfit of each role has to be unlocked first
						if (choiceType == 0 && settings[2] == 1 || choiceType == 1 && settings[3] == 1
								|| choiceType == 2 && settings[0] == 1 || choiceType == 3 && settings[1] == 1) {
							graphics.drawImage(arrowLeft, 245, 530, Graphics.TOP | Graphics.LEFT);
							altOutfit = !altOutfit;
							break;
						}
						messageIndex = 1;
						break;
					default:
						break;
				}
			}
		} else if (screenId == 113) {
			drawImageSafe(createRoleBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			titleX = titleX < 240 ? titleX + 5 : -100;
			drawImageSafe(titleImages[2], titleX, titleY, Graphics.TOP | Graphics.LEFT);
			drawBlink(165, 190 + roleMenuIndex * 32);
			drawBackSoftKey();
			drawLeftSoftKey();
			if (popupState == 1) {
				processDialog(0);
				return;
			}
			// Only the left soft key confirms here; screen 111 also accepts fire or 5.
			if (isKeyPressed(32768) && messageIndex == -1) {
				createRoleBackground = null;
				for (int i = 0; i < playerImages.length; i++) {
					playerImages[i] = null;
				}
				for (int i = 0; i < headSprites.length; i++) {
					headSprites[i] = null;
				}
				arrowLeft = null;
				pointerImage = null;
				createRoleBackground = null;
				createRole();
				popupState = 0;
				screenId = 5;
			}
			if (isKeyPressed(65536) && messageIndex == -1) {
				createRoleBackground = null;
				for (int i = 0; i < playerImages.length; i++) {
					playerImages[i] = null;
				}
				for (int i = 0; i < headSprites.length; i++) {
					headSprites[i] = null;
				}
				arrowLeft = null;
				pointerImage = null;
				createRoleBackground = null;
				for (int i = 0; i < practiceRoomImages.length; i++) {
					practiceRoomImages[i] = loadImage("practiceroom" + i);
				}
				for (int i = 0; i < textBoxImages.length; i++) {
					textBoxImages[i] = loadImage("textkuang" + i);
				}
				popupState = 0;
				screenId = 112;
			} else if (isKeyPressed(2304) && messageIndex == -1) {
				roleMenuIndex = roleMenuIndex < 2 ? roleMenuIndex + 1 : 0;
			} else if (isKeyPressed(1028) && messageIndex == -1) {
				roleMenuIndex = roleMenuIndex > 0 ? roleMenuIndex - 1 : 2;
			}
			if (isKeyPressed(8256) && messageIndex == -1) {
				switch (roleMenuIndex) {
					case 0:
						graphics.drawImage(arrowLeft, 245, 410, Graphics.TOP | Graphics.LEFT);
						choiceType++;
						if (choiceType > 3) {
							choiceType = 0;
						}
						break;
					case 1:
						if (choiceType == 3 && settings[4] == 1 || choiceType == 1 && settings[5] == 1
								|| choiceType == 0 && settings[13] == 1 || choiceType == 2 && settings[14] == 1) {
							graphics.drawImage(arrowLeft, 245, 470, Graphics.TOP | Graphics.LEFT);
							altHair = !altHair;
							break;
						}
						messageIndex = 0;
						break;
					case 2:
						if (choiceType == 0 && settings[2] == 1 || choiceType == 1 && settings[3] == 1
								|| choiceType == 2 && settings[0] == 1 || choiceType == 3 && settings[1] == 1) {
							graphics.drawImage(arrowLeft, 245, 530, Graphics.TOP | Graphics.LEFT);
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
		graphics.setColor(54015);
		// Shows 1 for the alternative choice and 2 for the default.
		hairLabel = altHair ? "1" : "2";
		outfitLabel = altOutfit ? "1" : "2";
		graphics.drawString(hairLabel, 120, 225, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(outfitLabel, 120, 257, Graphics.TOP | Graphics.LEFT);
		// Each role uses a fixed pair of player and head images; the two flags choose between the
		// pair. roleName follows the role.
		switch (choiceType) {
			case 0:
				roleName = roleNames[0];
				graphics.setClip(previewX, previewY, 150, 130);
				drawImageSafe(headSprites[altHair ? 2 : 3], previewX, previewY, Graphics.TOP | Graphics.LEFT);
				drawImageSafe(playerImages[altOutfit ? 2 : 3], previewX, previewY, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				roleName = roleNames[1];
				graphics.setClip(previewX, previewY, 150, 130);
				drawImageSafe(playerImages[altOutfit ? 0 : 1], previewX, previewY, Graphics.TOP | Graphics.LEFT);
				drawImageSafe(headSprites[altHair ? 0 : 1], previewX, previewY, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				roleName = roleNames[2];
				graphics.setClip(previewX, previewY, 150, 130);
				drawImageSafe(playerImages[altOutfit ? 5 : 6], previewX, previewY, Graphics.TOP | Graphics.LEFT);
				drawImageSafe(headSprites[altHair ? 5 : 6], previewX, previewY, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				roleName = roleNames[3];
				graphics.setClip(previewX, previewY, 150, 130);
				drawImageSafe(playerImages[altOutfit ? 4 : 7], previewX, previewY, Graphics.TOP | Graphics.LEFT);
				drawImageSafe(headSprites[altHair ? 4 : 7], previewX, previewY, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
		}
		graphics.setClip(105, 195, 100, 60);
		graphics.setColor(54015);
		graphics.setFont(font);
		graphics.drawString(roleName, 105, 195, Graphics.TOP | Graphics.LEFT);
		// A message from a locked choice types out on a black band and closes as soon as
		// drawDialog reports it fully shown. With no message open the method returns without
		// resetting typing.
		switch (messageIndex) {
			case 0:
				graphics.setClip(0, 136, 240, 100);
				graphics.setColor(0);
				graphics.fillRect(0, 136, 240, 100);
				if (!drawDialog("\u8fd8\u672a\u8d2d\u4e70\u5176\u4ed6\u53d1\u578b\uff01          ", 0, 161 + (48 - lineHeight * 2 >> 1))) {
					return;
				}
				break;
			case 1:
				graphics.setClip(0, 136, 240, 100);
				graphics.setColor(0);
				graphics.fillRect(0, 136, 240, 100);
				if (!drawDialog("\u8fd8\u672a\u8d2d\u4e70\u5176\u4ed6\u670d\u9970\uff01          ", 0, 161 + (48 - lineHeight * 2 >> 1))) {
					return;
				}
				break;
			default:
				return;
		}
		messageIndex = -1;
		resetTyping();
	}


	/**
	 * Skips null images. Resources that loadImage could not load therefore draw nothing instead of
	 * throwing.
	 */
	private static void drawImageSafe(Image image, int x, int y, int anchor) {
		if (image != null) {
			graphics.drawImage(image, x, y, anchor);
		}
	}


	/**
	 * Screen 112 offers two options, edit role (113) and statistics (115). Up/down or 2/8 wrap,
	 * the left soft key opens the choice and the right soft key returns to the main menu, freeing
	 * the room's images.
	 */
	private void drawPracticeRoom() {
		drawFrame(5);
		drawImageSafe(textBoxImages[1], (240 - textBoxImages[0].getWidth()) / 2, 110 + 55 * practiceMenuIndex, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < practiceRoomImages.length; i++) {
			drawImageSafe(textBoxImages[0], (240 - textBoxImages[0].getWidth()) / 2, 110 + 55 * i, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(practiceRoomImages[i], (240 - practiceRoomImages[0].getWidth()) / 2, 120 + i * 55, Graphics.TOP | Graphics.LEFT);
		}
		drawBackSoftKey();
		drawLeftSoftKey();
		if (popupState == 1) {
			processDialog(0);
			return;
		}
		if (isKeyPressed(65536)) {
			popupState = 0;
			screenId = 5;
			for (int i = 0; i < practiceRoomImages.length; i++) {
				practiceRoomImages[i] = null;
			}
			for (int i = 0; i < textBoxImages.length; i++) {
				textBoxImages[i] = null;
			}
			return;
		}
		if (isKeyPressed(32768)) {
			switch (practiceMenuIndex) {
				case 0:
					for (int i = 0; i < playerImages.length; i++) {
						playerImages[i] = loadImage("player" + i);
					}
					for (int i = 0; i < headSprites.length; i++) {
						headSprites[i] = loadImage("heada" + i);
					}
					arrowLeft = loadImage("selRolep");
					pointerImage = loadImage("selpointer0");
					createRoleBackground = loadImage("creatRole");
					for (int i = 0; i < practiceRoomImages.length; i++) {
						practiceRoomImages[i] = null;
					}
					popupState = 0;
					screenId = 113;
					return;
				case 1:
					levelBannerImage = loadImage("lvli");
					for (int i = 0; i < practiceRoomImages.length; i++) {
						practiceRoomImages[i] = null;
					}
					for (int i = 0; i < textBoxImages.length; i++) {
						textBoxImages[i] = null;
					}
					popupState = 0;
					screenId = 115;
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


	/**
	 * Screen 115 shows progress, best score, best combo and shop completion as itemsBought*100/13
	 * percent; for example, 7 purchases show 53 %. Back reloads the practice room art and returns
	 * there.
	 */
	private void drawStats() {
		drawFrame(1);
		drawImageSafe(levelBannerImage, 30, 110, Graphics.TOP | Graphics.LEFT);
		drawText(String.valueOf(progress), 170, 111, 16777215, 5455767);
		drawText(String.valueOf(bestScore), 170, 140, 16777215, 5455767);
		drawText(String.valueOf(bestCombo), 170, 167, 16777215, 5455767);
		drawText(itemsBought * 100 / 13 + " %", 170, 195, 16777215, 5455767);
		drawBackSoftKey();
		if (popupState == 1) {
			processDialog(0);
			return;
		}
		if (isKeyPressed(65536)) {
			levelBannerImage = null;
			for (int i = 0; i < practiceRoomImages.length; i++) {
				practiceRoomImages[i] = loadImage("practiceroom" + i);
			}
			for (int i = 0; i < textBoxImages.length; i++) {
				textBoxImages[i] = loadImage("textkuang" + i);
			}
			popupState = 0;
			screenId = 112;
		}
	}


	/**
	 * Screen 118 chooses the stage type. The second and third need item 11 or item 12 bought;
	 * otherwise a "not bought" message types out. A valid choice loads the mode images, sets
	 * modeIndex and opens mode select (116).
	 */
	private void drawMapSelect() {
		graphics.setClip(0, 0, 240, 320);
		drawFrame(9);
		if (popupState == 1) {
			processDialog(0);
			return;
		}
		drawImageSafe(textBoxImages[1], (240 - textBoxImages[0].getWidth()) / 2 + 5, 96 + 42 * mapMenuIndex, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 3; i++) {
			drawImageSafe(textBoxImages[0], (240 - textBoxImages[0].getWidth()) / 2 + 5, 96 + 42 * i, Graphics.TOP | Graphics.LEFT);
			drawImageSafe(mapTextImages[i], (240 - mapTextImages[0].getWidth()) / 2, 107 + i * 42, Graphics.TOP | Graphics.LEFT);
		}
		drawBackSoftKey();
		drawLeftSoftKey();
		switch (messageIndex) {
			case 0:
			case 1:
				graphics.setClip(0, 136, 240, 100);
				graphics.setColor(0);
				graphics.fillRect(0, 136, 240, 100);
				if (drawDialog("\u8fd8\u672a\u8d2d\u4e70\u6b64\u573a\u666f\uff01        ", 0, 161 + (48 - lineHeight * 2 >> 1))) {
					messageIndex = -1;
					resetTyping();
				}
				break;
			default:
				break;
		}
		if (isKeyPressed(65536) && messageIndex == -1) {
			for (int i = 0; i < textBoxImages.length; i++) {
				textBoxImages[i] = null;
			}
			for (int i = 0; i < mapTextImages.length; i++) {
				mapTextImages[i] = null;
			}
			popupState = 0;
			screenId = 5;
			return;
		}
		if (isKeyPressed(32768) && messageIndex == -1) {
			for (int i = 0; i < modeSelectImages.length; i++) {
				if (modeSelectImages[i] == null) {
					modeSelectImages[i] = loadImage("modeselect" + i);
				}
			}
			switch (mapMenuIndex) {
				case 0:
					popupState = 0;
					screenId = 116;
					modeIndex = 0;
					return;
				case 1:
					if (settings[11] == 1) {
						popupState = 0;
						screenId = 116;
						modeIndex = 1;
						return;
					}
					messageIndex = 0;
					return;
				case 2:
					if (settings[12] == 1) {
						popupState = 0;
						screenId = 116;
						modeIndex = 2;
						return;
					}
					messageIndex = 1;
					break;
				default:
					break;
			}
			return;
		}
		// Up stops at the first row, while down wraps from the last row back to the first.
		if (isKeyPressed(1028) || (isKeyPressed(4) && messageIndex == -1)) {
			mapMenuIndex = mapMenuIndex > 0 ? mapMenuIndex - 1 : 0;
		} else if (isKeyPressed(2304) || (isKeyPressed(256) && messageIndex == -1)) {
			mapMenuIndex = mapMenuIndex < 2 ? mapMenuIndex + 1 : 0;
		}
	}


	/**
	 * Screen 116 chooses between a single song (117) and a playlist (119). Both load the
	 * song-select art and set the disc, frame and list layout; only the playlist clears the queue
	 * cursor. Back reloads the map-select images and returns there.
	 */
	private void drawModeSelect() {
		drawFrame(4);
		drawImageSafe(textBoxImages[1], (240 - textBoxImages[0].getWidth()) / 2, 110 + 55 * modeMenuIndex, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < modeSelectImages.length; i++) {
			drawImageSafe(textBoxImages[0], (240 - textBoxImages[0].getWidth()) / 2, 110 + 55 * i, Graphics.TOP | Graphics.LEFT);
			drawImageSafe(modeSelectImages[i], (240 - modeSelectImages[0].getWidth()) / 2, 120 + i * 55, Graphics.TOP | Graphics.LEFT);
		}
		drawBackSoftKey();
		drawLeftSoftKey();
		if (popupState == 1) {
			processDialog(0);
			return;
		}
		if (isKeyPressed(65536)) {
			for (int i = 0; i < modeSelectImages.length; i++) {
				modeSelectImages[i] = null;
			}
			prepareMapSelect();
			for (int i = 0; i < textBoxImages.length; i++) {
				textBoxImages[i] = loadImage("textkuang" + i);
			}
			for (int i = 0; i < mapTextImages.length; i++) {
				mapTextImages[i] = loadImage("maptext" + i);
			}
			popupState = 0;
			screenId = 118;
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
					hidden = false;
					autoPlay = false;
					bonusReady = false;
					screenId = 117;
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
					bonusReady = false;
					selectedItem = -1;
					screenId = 119;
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


	/**
	 * Frees the mode images and loads everything the song screens draw, including mirrored copies
	 * of the arrow and pointer.
	 */
	private void loadSongSelectImages() {
		for (int i = 0; i < modeSelectImages.length; i++) {
			modeSelectImages[i] = null;
		}
		discImage = loadImage("pan");
		songSelectBackground = loadImage("songselect");
		songFrameImage = loadImage("musickuang1");
		for (int i = 0; i < songTitleImages.length; i++) {
			songTitleImages[i] = loadImage("s" + i);
		}
		arrowLeft = loadImage("selRolep");
		arrowRight = Image.createImage(arrowLeft, 0, 0, arrowLeft.getWidth(), arrowLeft.getHeight(), Sprite.TRANS_MIRROR);
		pointerImage = loadImage("selpointer0");
		pointerMirror = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), Sprite.TRANS_MIRROR);
	}


	/**
	 * Frees the song-select images; every path from the song screens calls it before loading new
	 * art.
	 */
	private void releaseSongSelectImages() {
		discImage = null;
		songSelectBackground = null;
		for (int i = 0; i < songTitleImages.length; i++) {
			songTitleImages[i] = null;
		}
		songFrameImage = null;
		arrowLeft = null;
		arrowRight = null;
		pointerImage = null;
		pointerMirror = null;
	}


	/**
	 * Draws a queued title in the queue panel, 30 pixels lower per slot, clipped to the panel.
	 */
	private void drawSongSlot(Image image, int slot) {
		graphics.setClip(35, 188, 165, 150);
		drawImageSafe(image, 35, 188 + slot * 30, Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Moves a banner showing the next queued song 5 pixels right per call, over 600 pixels, then
	 * restarts. It also sets introActive, which blocks pausing.
	 */
	private void drawScrollingBanner() {
		introActive = true;
		if (bannerOffset < 600) {
			bannerOffset += 5;
			graphics.setClip(0, 0, 360, 640);
			drawImageSafe(songFrameImage, bannerOffset - 230, 80, Graphics.TOP | Graphics.LEFT);
			drawImageSafe(songTitleImages[songList[songIndex + 1]], bannerOffset - 222, 94, Graphics.TOP | Graphics.LEFT);
		} else {
			bannerOffset = 0;
		}
	}


	/**
	 * Handles both song screens. Screen 119 builds a playlist: fire adds the scrolled song to the
	 * next of three slots, back removes the last one (or leaves when the queue is empty), and the
	 * left soft key plays the queue. Screen 117 plays the scrolled song at once. Both animate the
	 * disc and run the title scroller.
	 */
	private void drawSongSelect() {
		if (screenId == 119) {
			graphics.setClip(0, 0, 240, 320);
			drawImageSafe(songSelectBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawBanner(titleImages[10]);
			drawSongArrows(45, 150);
			graphics.setClip(0, 183, uiImages[2].getWidth(), 102);
			drawImageSafe(uiImages[2], 0, 125, Graphics.TOP | Graphics.LEFT);
			drawImageSafe(uiImages[2], 0, 160, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, 240, 320);
			if (selectedItem == -1) {
				drawBackSoftKey();
			} else {
				drawRightSoftKeyAlt();
			}
			if (selectedItem > -1) {
				drawLeftSoftKeyAlt();
			}
			if (slotFilled[0]) {
				drawSongSlot(songTitleImages[songList[0]], 0);
			}
			if (slotFilled[1]) {
				drawSongSlot(songTitleImages[songList[1]], 1);
			}
			if (slotFilled[2]) {
				drawSongSlot(songTitleImages[songList[2]], 2);
			}
			// The first fire fills slot 0. Once slot 2 is filled, further fires overwrite slot 2
			// with the current song.
			if (isKeyPressed(16416)) {
				if (selectedItem < 2) {
					selectedItem++;
				}
				switch (selectedItem) {
					case 0:
						slotFilled[0] = true;
						songList[0] = currentSong;
						break;
					case 1:
						slotFilled[1] = true;
						songList[1] = currentSong;
						break;
					case 2:
						slotFilled[2] = true;
						songList[2] = currentSong;
						break;
					default:
						break;
				}
			}
		} else if (screenId == 117) {
			drawImageSafe(songSelectBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawBanner(titleImages[10]);
			drawSongArrows(40, 190);
			drawBackSoftKey();
			drawLeftSoftKeyAlt();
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
		// The disc strip has three frames, each 111 pixels wide; shifting by 111*discFrame shows
		// one of them in the clip.
		graphics.setClip(discX, discY, discImage.getWidth() / 3, discImage.getHeight());
		drawImageSafe(discImage, discX - 111 * discFrame, discY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(frameX, frameY, songFrameImage.getWidth(), songFrameImage.getHeight());
		drawImageSafe(songFrameImage, frameX, frameY, Graphics.TOP | Graphics.LEFT);
		drawScroller();
		if (popupState == 1) {
			processDialog(0);
			return;
		}
		// Starting a playlist sets autoPlay, so the music decides when each song ends. A single
		// song keeps the mode and uses stageSong.
		if (isKeyPressed(32768)) {
			if (screenId == 119 && selectedItem >= 0) {
				releaseSongSelectImages();
				currentLevel = songList[0];
				autoPlay = true;
				beginLoad();
			} else if (screenId == 117) {
				releaseSongSelectImages();
				stageSong = currentSong;
				beginLoad();
			}
		}
		if (isKeyPressed(65536)) {
			if (screenId == 119) {
				if (selectedItem <= -1) {
					releaseSongSelectImages();
					for (int i = 0; i < textBoxImages.length; i++) {
						textBoxImages[i] = loadImage("textkuang" + i);
					}
					for (int i = 0; i < modeSelectImages.length; i++) {
						modeSelectImages[i] = loadImage("modeselect" + i);
					}
					screenId = 116;
				} else {
					selectedItem--;
				}
				// After the decrement, slot selectedItem + 1 is the one emptied. Leaving with an
				// empty queue also clears slot 0.
				switch (selectedItem) {
					case -1:
						slotFilled[0] = false;
						songList[0] = -1;
						return;
					case 0:
						slotFilled[1] = false;
						songList[1] = -1;
						return;
					case 1:
						slotFilled[2] = false;
						songList[2] = -1;
						return;
					case 2:
						slotFilled[3] = false;
						songList[3] = -1;
						return;
					case 3:
						slotFilled[4] = false;
						songList[4] = -1;
						break;
					default:
						break;
				}
				return;
			}
			if (screenId == 117) {
				releaseSongSelectImages();
				for (int i = 0; i < textBoxImages.length; i++) {
					textBoxImages[i] = loadImage("textkuang" + i);
				}
				for (int i = 0; i < modeSelectImages.length; i++) {
					modeSelectImages[i] = loadImage("modeselect" + i);
				}
				screenId = 116;
			}
		}
	}


	// 横向滚动的图片条，切换到下一张/上一张时先滑出当前图片
	private void drawScroller() {
		graphics.setClip(6, listY, 165, songTitleImages[currentSong].getHeight());
		drawImageSafe(songTitleImages[currentSong], scrollX, listY, Graphics.TOP | Graphics.LEFT);
		// During a change the title moves right 20 pixels per frame. When it passes the frame's
		// width it returns to x 6 and the song id steps, wrapping between 0 and 9.
		if (scrollingNext || scrollingPrev) {
			scrollX += 20;
			if (scrollX + 6 > songFrameImage.getWidth()) {
				scrollX = 6;
				if (scrollingNext) {
					currentSong++;
					if (currentSong > 9)
						currentSong = 0;
					scrollingNext = false;
				}
				if (scrollingPrev) {
					currentSong--;
					if (currentSong < 0)
						currentSong = 9;
					scrollingPrev = false;
				}
			}
		}
		// Down/right (or 8/6) go to the next song and up/left (or 2/4) to the previous one. The id
		// changes when the slide finishes.
		if (isKeyPressed(2304) || isKeyPressed(8256))
			scrollingNext = true;
		if (isKeyPressed(1028) || isKeyPressed(4112))
			scrollingPrev = true;
	}


	/**
	 * Resets the level, frees the images, refills the note count and goes to screen 17.
	 */
	private void startNewGame() {
		initLevel();
		flushPending = false;
		releaseAllImages();
		notesLeft = speedTable[saveData[0] - 1];

		screenId = 17;
	}


	/**
	 * Screen 18. If any region is empty it shows the failure image; otherwise it shows the
	 * statistics, a grade, the score and two derived rewards. Confirm banks 2000 + score/10 money,
	 * clears the four one-stage items (settings 7..10), saves the slot and continues. Back banks
	 * the same money and returns to the main menu.
	 */
	private void showScoresScreen() {
		if (!autoPlay && tutorialStep == 0)
			releaseMenuImages();

		loadSpriteImages();
		for (int i = 0; i < padEnergy.length; ++i) {
			if (padEnergy[i] <= 0) {
				graphics.drawImage(failImage, (240 - failImage.getWidth()) / 2, (320 - failImage.getHeight()) / 2 - 30, 0);

				drawLeftSoftKey();
				if (isKeyPressed(32768)) {
					actionCode = 0;
					settings[7] = 0;
					settings[8] = 0;
					settings[9] = 0;
					settings[10] = 0;
					saveRole();
					resetGame();
				}
				// On the failure screen, any other key resets the game, except in inputMode 1,
				// where the slot is only saved and the screen stays.
				if (keyBits != 0) {
					if (inputMode == 1) {
						settings[7] = 0;
						settings[8] = 0;
						settings[9] = 0;
						settings[10] = 0;
						saveRole();
						fastMode = false;
						return;
					}
					resetGame();
				}
				return;
			}
		}
		drawFrame(8);
		drawImageSafe(statsImage, 20 + 8, 107, Graphics.TOP | Graphics.LEFT);
		drawLeftSoftKey();
		drawRightSoftKey();
		// clearRate = hits * 100 / (hits + misses). Example: 45 good, 40 perfect and 15 misses
		// give 85 %, the 60..89 band.
		clearRate = goodCount == 0 && perfectCount == 0 && missCount == 0 ? 0 : (goodCount + perfectCount) * 100 / (goodCount + perfectCount + missCount);
		// 按通关率截取评级图片的不同部分
		if (clearRate == 100) {
			// The clip stays at x 140 while the image moves, so a different 15-pixel cell shows:
			// 100 % shows the cell at 60, 90..99 the one at 0, 60..89 at 15, 41..59 at 30, and 40
			// or below at 45.
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(gradeImage, 80, 197, Graphics.TOP | Graphics.LEFT);
		} else if (clearRate >= 90 && clearRate < 100) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(gradeImage, 140, 197, Graphics.TOP | Graphics.LEFT);
		} else if (clearRate >= 60 && clearRate < 90) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(gradeImage, 125, 197, Graphics.TOP | Graphics.LEFT);
		} else if (clearRate > 40 && clearRate < 60) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(gradeImage, 110, 197, Graphics.TOP | Graphics.LEFT);
		} else if (clearRate <= 40) {
			graphics.setClip(140, 197, 15, 16);
			graphics.drawImage(gradeImage, 95, 197, Graphics.TOP | Graphics.LEFT);
		}

		// Single-song and story runs update bestScore; playlist runs update bestTourScore. A
		// stored 0 counts as no record.
		if (!autoPlay) {
			if (bestScore == 0)
				bestScore = roundScore;
			else {
				if (roundScore > bestScore)
					bestScore = roundScore;
			}
		} else {
			if (bestTourScore == 0 || roundScore > bestTourScore)
				bestTourScore = roundScore;
		}

		if (bestCombo == 0 || maxCombo > bestCombo)
			bestCombo = maxCombo;
		drawText(roundScore + "", 140, 112, 0xFFFFFF, 0x533F97);
		// The two lines show 5000 + score/10 and 2000 + score/20. Example: a score of 12000 shows
		// 6200 and 2600.
		drawText((5000 + (roundScore / 10)) + "", 140, 142, 0xFFFFFF, 0x533F97);
		drawText((2000 + (roundScore / 20)) + "", 140, 172, 0xFFFFFF, 0x533F97);

		// Mask 49184 is the left soft key or fire/5.
		if (isKeyPressed(49184)) {
			if (inputMode == 1) {
				fastMode = false;
				if (choiceIndex == 1)
					ch1Part1 = true;
				if (choiceIndex == 2)
					ch2Part1 = true;
				if (choiceIndex == 3)
					ch3Part1 = true;

				firstRun = false;
				resetState();
				money += 2000 + roundScore / 10;
				settings[7] = 0;
				settings[8] = 0;
				settings[9] = 0;
				settings[10] = 0;
				saveRole();
				continueAfterResults();
			} else {
				if (choiceIndex == 1)
					ch1Part1 = true;
				if (choiceIndex == 2)
					ch2Part1 = true;
				if (choiceIndex == 3)
					ch3Part1 = true;

				firstRun = false;
				resetState();
				money += 2000 + roundScore / 10;

				totalReward += levelReward;

				// Moves to the next difficulty index, skipping the value equal to bonusThreshold.
				bonusCount++;
				if (bonusCount == bonusThreshold)
					++bonusCount;

				settings[7] = 0;
				settings[8] = 0;
				settings[9] = 0;
				settings[10] = 0;
				saveRole();
				continueAfterResults();
				if (menuSelection != 0) {
					releaseAllImages();
				}
			}
			fillArray(resultData, 0);
		}
		if (isKeyPressed(65536)) {
			firstRun = false;
			totalReward += levelReward;
			money += 2000 + roundScore / 10;
			firstRun = false;
			settings[7] = 0;
			settings[8] = 0;
			settings[9] = 0;
			settings[10] = 0;
			saveRole();
			screenId = 5;
			releaseAllImages();
			fillArray(resultData, 0);
		}
	}


	/**
	 * Clears the round counters, refills notesLeft from the difficulty and opens the loader (2).
	 * In inputMode 1 with flushPending set, play restarts at stage 0.
	 */
	private void beginLoad() {
		resetRound();
		if (inputMode == 1 && flushPending) {
			stageIndex = 0;
		}
		notesLeft = speedTable[saveData[0] - 1];
		drawText("装载中......", -1, 275, 0xFFFFFF, 0x000000);
		screenId = 2;
	}


	/**
	 * Screen 12 is a shop list of 15 items with 4 rows visible; rowScroll + rowCursor is the
	 * selected item. Confirm on an unbought item shows its price, then asks for confirmation, then
	 * buys if money allows. A purchase sets the item's flag, takes the money once the success
	 * message has typed out, counts it and saves the slot.
	 */
	private void drawShop() {
		graphics.drawImage(shopBagImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		animTick++;
		drawBanner(titleImages[3]);
		if (animTick >= 6) {
			if (animTick >= 6 && animTick < 12) {
				drawImageSafe(pointerDown, (240 - pointerDown.getWidth()) / 2, pointerDownY, Graphics.TOP | Graphics.LEFT);
				drawImageSafe(pointerUp, (240 - pointerDown.getWidth()) / 2, pointerUpY, Graphics.TOP | Graphics.LEFT);
				drawImageSafe(pointerDown, (240 - pointerDown.getWidth()) / 2, pointerDownY, Graphics.TOP | Graphics.LEFT);
				drawImageSafe(pointerUp, (240 - pointerDown.getWidth()) / 2, pointerUpY, Graphics.TOP | Graphics.LEFT);
			} else if (animTick >= 12) {
				animTick = 0;
				drawImageSafe(pointerDown, (240 - pointerDown.getWidth()) / 2, pointerDownY, Graphics.TOP | Graphics.LEFT);
				drawImageSafe(pointerUp, (240 - pointerDown.getWidth()) / 2, pointerUpY, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			drawImageSafe(pointerDown, (240 - pointerDown.getWidth()) / 2, pointerDownY, Graphics.TOP | Graphics.LEFT);
			drawImageSafe(pointerUp, (240 - pointerDown.getWidth()) / 2, pointerUpY, Graphics.TOP | Graphics.LEFT);
		}

		if (shopState == 1 || shopState == 3)
			drawLeftSoftKey();
		else
			drawLeftSoftKeyAlt();
		drawRightSoftKey();
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0xFF0000);
		graphics.drawImage(shopFrames[1], (240 - shopFrames[0].getWidth()) / 2, 80 + rowCursor * 40, 0);
		graphics.setColor(0xF54332);
		graphics.fillRoundRect(40, 440, 278, 70, 30, 30);
		graphics.setColor(0x000000);
		graphics.fillRoundRect(50, 450, 258, 50, 30, 30);
		graphics.setColor(0xFFFFFF);
		graphics.setFont(font);
		int index;

		// The item in row i is rowScroll + i, because the cursor cancels out of index + i -
		// rowCursor. For example, rowScroll 5 shows items 5..8.
		for (int i = 0; i < 4; i++) {
			if (rowScroll > 0)
				index = rowScroll + rowCursor;
			else
				index = rowCursor;
			graphics.drawImage(shopFrames[0], (240 - shopFrames[0].getWidth()) / 2, 80 + i * 40, 0);
			graphics.drawImage(shopItemImages[index + i - rowCursor], 49, 88 + 40 * i, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(itemLabels[index + i - rowCursor], 80, 90 + (i) * 40, 0);

			// A lock icon marks items not yet bought; bought items show the unlocked icon instead.
			if (settings[index + (i) - rowCursor] == 0) {
				graphics.drawImage(lockImage, (240 - lockImage.getWidth() + 15) / 2, 85 + (i) * 40, 0);
			} else {
				graphics.drawImage(unlockedImage, 55, 60 + 43 * (i), Graphics.TOP | Graphics.LEFT);
			}
		}
		// Down moves the cursor to row 3, then scrolls up to 11, the last start that keeps 4 of
		// the 15 items on screen. Up works the other way. Neither works while a purchase is in
		// progress.
		if (isKeyPressed(2304) && shopState != 2 && shopState != 1) {
			if (rowCursor < 3)
				rowCursor++;
			else if (rowScroll < 11)
				rowScroll++;
		}
		if (isKeyPressed(1028) && shopState != 2 && shopState != 1) {
			if (rowCursor > 0)
				rowCursor--;
			else if (rowCursor == 0 && rowScroll != 0)
				rowScroll--;
		}
		// After the entry wipe leaves actionCode at 1, the shop thins the bars away over the next
		// frames and skips its dialog states until the wipe-out ends.
		if (actionCode == 1) {
			updateWipe(0);
			return;
		}
		switch (shopState) {
		case 0:
			if (isKeyPressed(5140)) {
				pageCursor--;
				if (pageCursor < 0) {
					pageCursor = 0;
					if (pageScroll > pageRanges[currentPage * 2])
						pageScroll--;
				}
				resetTyping();
			} else if (isKeyPressed(10560)) {
				pageCursor++;
				if (pageCursor > 3) {
					pageCursor = 3;
					if (pageScroll < pageRanges[currentPage * 2 + 1] - 4)
						pageScroll++;
				}
				resetTyping();
			} else if (isKeyPressed(65536)) {
				currentPage = 0;
				pageScroll = 0;
				pageCursor = 0;
				rowScroll = 0;
				rowCursor = 0;
				screenId = 5;
				shopBagImage = null;
				lockImage = null;
				unlockedImage = null;
				for (int i = 0; i < shopFrames.length; i++)
					shopFrames[i] = null;
				for (int i = 0; i < shopItemImages.length; i++)
					shopItemImages[i] = null;
				pointerImage = null;
				pointerUp = null;
				pointerDown = null;
				actionCode = 0;
				resetTyping();
			} else if (isKeyPressed(49184)) {
				shopState = 1;
				resetTyping();
			}
			break;
		case 1:
			graphics.setClip(0, 136, 240, 100);
			graphics.setColor(0);
			graphics.fillRect(0, 136, 240, 100);
			// For an unbought item the price line types out, then confirm asks for confirmation
			// (3) and back cancels. A bought item only shows an "already bought" line until back.
			if (settings[rowScroll > 0 ? rowScroll + rowCursor : rowCursor] == 0) {
				if (rowScroll > 0) {
					if (drawDialog("花费" + itemPrices[rowScroll + rowCursor] + "元"
							+ "购买1套" + helpTexts[rowScroll + rowCursor], 0, 161 + ((48 - 2 * lineHeight) >> 1))) {
						if (isKeyPressed(49184)) {
							shopState = 3;
							resetTyping();
						} else if (isKeyPressed(65536)) {
							shopState = 0;
							resetTyping();
						}
					}
				} else {
					if (drawDialog("花费" + itemPrices[rowCursor] + "元"
							+ "购买1套" + helpTexts[rowCursor], 0, 161 + ((48 - 2 * lineHeight) >> 1))) {
						if (isKeyPressed(49184)) {
							shopState = 3;
							resetTyping();
						} else if (isKeyPressed(65536)) {
							shopState = 0;
							resetTyping();
						}
					}
				}

			} else {
				drawDialog("已购买", (240 - font.stringWidth("已购买")) / 2, 161 + ((48 - 2 * lineHeight) >> 1));
				if (isKeyPressed(65536)) {
					shopState = 0;
					resetTyping();
				}
			}
			break;
		case 2:
			graphics.setClip(0, 136, 240, 100);
			graphics.setColor(0);
			graphics.fillRect(0, 136, 240, 100);
			// The item's flag is set at once, but the money is only taken after the success
			// message has finished typing.
			if (money >= itemPrices[rowScroll > 0 ? rowScroll + rowCursor : rowCursor]) {
				settings[rowScroll > 0 ? rowScroll + rowCursor : rowCursor] = 1;
				if (drawDialog("成功购买了1个" + itemNames[rowScroll > 0 ? rowScroll + rowCursor : rowCursor], 0, 161 + ((48 - 2 * lineHeight) >> 1))) {
					money = money - itemPrices[rowScroll > 0 ? rowScroll + rowCursor : rowCursor];
					// itemsBought stops at 14.
					if (itemsBought < 14)
						itemsBought++;
					saveRole();
					shopState = 0;
					resetTyping();
				}
			} else {
				if (drawDialog("购买失败金额不足！", (240 - font.stringWidth("购买失败金额不足！")) / 2, 161 + ((48 - 2 * lineHeight) >> 1))) {
					shopState = 0;
					resetTyping();
				}
			}
			break;
		case 3:
			graphics.setClip(0, 136, 240, 100);
			graphics.setColor(0);
			graphics.fillRect(0, 136, 240, 100);
			drawTextAligned("是否购买道具？", (240 - font.stringWidth("是否购买道具？")) / 2, 161, -1, 0, 0);
			if (isKeyPressed(49184)) {
				shopState = 2;
			} else if (isKeyPressed(65536)) {
				shopState = 0;
			}
			break;
		default:
			break;
		}
		graphics.setColor(0xFFFFFF);
		graphics.drawString("￥：" + money, 80, 266, Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * True when any bit of keyMask went down this frame.
	 */
	private static boolean isKeyPressed(final int keyMask) { return (keyBits & keyMask) != 0; }


	/**
	 * Draws row judgeFrame of the judgement strip and advances the animation. After 3 ticks of
	 * this slot it moves one row per call until row maxTime-1, and after 7 ticks at the last row
	 * the slot goes idle. Hits start at rows 0, 2 or 4 and misses at 6, each with maxTime two
	 * beyond, so every judgement shows exactly two rows.
	 */
	private void animateSprite(int maxTime, int index) {
		setClipArea(72, 164, 100, 36);
		switch (index) {
		case 0:
			graphics.drawImage(judgeImages[0], 72, 164 - judgeFrame * 36, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			graphics.drawImage(judgeImages[0], 72, 164 - judgeFrame * 36, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			graphics.drawImage(judgeImages[0], 72, 164 - judgeFrame * 36, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			graphics.drawImage(judgeImages[0], 72, 164 - judgeFrame * 36, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			break;
		}
		judgeTicks[index]++;
		if (judgeTicks[index] > 2 && judgeFrame < maxTime - 1)
			judgeFrame++;

		if (judgeFrame == maxTime - 1 && judgeTicks[index] > 6) {
			animStates[index] = -1;
			judgeFrame = -1;
			judgeTicks[index] = 0;
		}
	}


	/**
	 * Maps the slot state to its end row: grade 0 to 2, grade 1 to 4, grade 2 to 6, a miss to 8.
	 * An idle slot (-1) draws nothing.
	 */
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


	/**
	 * Draws the combo with the digit strip (17 by 21 pixels per digit), capped at 9999 and without
	 * leading zeros, while showCombo is set. It then runs the judgement animation for as long as
	 * blinkCounter lasts.
	 */
	private void drawCombo(int combo, int x, int y) {
		if (combo > 9999) {
			combo = 9999;
		}
		// digits[0] holds the units. Example: 305 gives {5, 0, 3, 0}, and three digits are drawn.
		int digits[] = new int[4];
		digits[3] = combo / 1000;
		digits[2] = combo / 100 % 10;
		digits[1] = combo / 10 % 10;
		digits[0] = combo % 10;
		int digitCount = 4;
		while (digitCount > 1 && digits[digitCount - 1] <= 0)
			digitCount--;

		int digitWidth = 17;
		int digitHeight = 21;
		// Centres the number around x, with 14 pixels per digit for the centring.
		int digitsX = x - digitCount * 14 / 2;
		if (this.showCombo) {
			for (int k = 0; k < digitCount; k++) {
				if (k == digitCount - 1) {
					// Every digit position gets digitOffsetX 20, shifting the whole number 20
					// pixels right.
					switch (digitCount - 1 - k) {
					case 0:
						digitOffsetX = 20;
						break;
					case 1:
						digitOffsetX = 20;
						break;
					}
					switch (digitCount - 1 - k) {
					case 2:
						digitOffsetX = 20;
						break;
					}
					graphics.setClip(digitsX + k * digitWidth + digitOffsetX, y + 15,
							digitWidth, digitHeight);
				} else {
					switch (digitCount - 1 - k) {
					case 0:
						digitOffsetX = 20;
						break;
					}
					switch (digitCount - 1 - k) {
					case 1:
						digitOffsetX = 20;
						break;
					}
					switch (digitCount - 1 - k) {
					case 2:
						digitOffsetX = 20;
						break;
					}
					graphics.setClip(digitsX + k * digitWidth + digitOffsetX, y + 15,
							digitWidth, digitHeight);
				}

				// Shifting the strip left by the digit value times the digit width puts that digit
				// in the clipped cell.
				graphics.drawImage(numberImage, digitsX + (k - digits[digitCount - 1 - k]) * digitWidth + digitOffsetX,
						y + 15, Graphics.TOP | Graphics.LEFT);
			}
		}
		// blinkCounter is 5 after each hit or miss, so the judgement animation runs for at most
		// five frames per event.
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


	/**
	 * Draws a number up to 99,999,999 from the money digit strip, one clipped cell per digit,
	 * without leading zeros. It only draws when stride is 1; in that case the number ends at
	 * startX. The strip image is loaded on first use.
	 */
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
		int digitsX = startX - (digitCount * digitWidth / stride);
		for (int k = 0; k < digitCount; k++) {
			graphics.setClip(digitsX + k * digitWidth, startY, digitWidth, digitHeight);
			if (stride == 1) {
				if (moneyDigitsImage == null)
					try {
						moneyDigitsImage = Image.createImage("/money.png");
					} catch (IOException e) {
					}
				graphics.drawImage(moneyDigitsImage, digitsX + (k - digits[digitCount - 1 - k]) * digitWidth, startY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}


	/**
	 * Screen 4 switches inputMode between 1 and 2 with left/up or right/down and shows row
	 * inputMode + 5 of the menu text image. Confirm starts mode 1 on screen 13 behind a wipe, or
	 * mode 2 on screen 22; back returns to the main menu.
	 */
	private void drawModeSwitchMenu() {
		if (splashImage == null) {
			try {
				splashImage = Image.createImage("/splash.png");
			} catch (IOException ex) { }
		}
		graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (menuTextImage == null) {
			try {
				menuTextImage = Image.createImage("/menuworld.png");
			} catch (IOException ex) { }
		}
		setClipArea(88, 280, 63, 18);
		graphics.drawImage(menuTextImage, 88, 280 - (inputMode + 5) * 18, Graphics.TOP | Graphics.LEFT);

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


	/**
	 * Screen 8, the first screen shown. The left soft key turns sound on and starts the menu
	 * music; the right soft key leaves it off. Both record which save slots exist, load the bar
	 * image and go to the asset loader (6).
	 */
	private void updateSoundPrompt() {
		fillScreen(0);

		drawImageSafe(menuBackground, 0, 320 - menuBackground.getHeight(), Graphics.TOP | Graphics.LEFT);

		if (isKeyPressed(32768)) {
			actionCode = 0;

			if (recordStoreExists("creatRole1"))
				stageCleared[0] = true;
			if (recordStoreExists("creatRole2"))
				stageCleared[1] = true;
			if (recordStoreExists("creatRole3"))
				stageCleared[2] = true;
			loadingImage = loadImage("loading");
			screenId = 6;
			soundOn = true;
			playMusic(10);
		} else if (isKeyPressed(65536)) {
			actionCode = 0;

			if (recordStoreExists("creatRole1"))
				stageCleared[0] = true;
			if (recordStoreExists("creatRole2"))
				stageCleared[1] = true;
			if (recordStoreExists("creatRole3"))
				stageCleared[2] = true;
			loadingImage = loadImage("loading");
			screenId = 6;
			soundOn = false;
		}
	}


	/**
	 * Draws the labels centred in a column around y, one lineHeight apart, starting one line below
	 * the computed top.
	 */
	private void drawMenuLabels(int y) {
		int offset = y - menuLabels.length * lineHeight / 2;
		int index = 0;
		int row = 1;
		offset -= 13;
		for (; index < menuLabels.length; index++) {
			drawTextAligned(menuLabels[index], -1, offset + row * lineHeight, 0, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			row++;
		}
	}


	/**
	 * Screen 9 shows five rows (resume, main menu, sound, help, exit) with arrows on the selected
	 * one. Fire or the left soft key sends the row's action to onMenuKey; up and down wrap.
	 */
	private void updatePauseMenu() {
		System.currentTimeMillis();
		++globalCounter;
		fillScreen(0);
		if (!menuOpen) {
			drawImageSafe(pauseImages[0],
					(240 - pauseImages[0].getWidth()) / 2, (320 - pauseImages[0].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			drawImageSafe(pauseImages[1],
					(240 - pauseImages[1].getWidth()) / 2, (320 - pauseImages[1].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			drawImageSafe(arrowLeft, 200, 82 + 31 * pauseMenuIndex, Graphics.TOP | Graphics.LEFT);
			drawImageSafe(arrowRight, 18, 82 + 31 * pauseMenuIndex, Graphics.TOP | Graphics.LEFT);
			navigateMenu();
			// Rows map to actions 36, 2, 3, 4 and 5, which onMenuKey turns into resume, return
			// confirmation, sound page, help page and quit menu.
			if (isKeyPressed(16416) || isKeyPressed(32768)) {
				switch (pauseMenuIndex) {
				case 0:
					pauseAction = 36;
					break;
				case 1:
					pauseAction = 2;
					break;
				case 2:
					pauseAction = 3;
					break;
				case 3:
					pauseAction = 4;
					break;
				case 4:
					pauseAction = 5;
					break;
				default:
					break;
				}
				onMenuKey(pauseAction);
				return;
			}
			if (isKeyPressed(2304)) {
				if (pauseMenuIndex < 4)
					pauseMenuIndex++;
				else
					pauseMenuIndex = 0;
			} else if (isKeyPressed(1028)) {
				if (pauseMenuIndex > 0)
					pauseMenuIndex--;
				else
					pauseMenuIndex = 4;
			}
		} else {
			if (isRightSoftKeyPressed()) {
				slideTarget = 0;
				screenId = 2;
				return;
			}
			if (isLeftSoftKeyPressed()) {
				resetGame();
			}
		}
	}


	/**
	 * Screen 31 is driven by menuItems. Left/up and right/down move currentLevel, skipping entries
	 * flagged 0x20000 and wrapping within 1..length-4. Fire or the left soft key hands the item to
	 * onOptionKey. With one enabled entry or fewer, the last entry is chosen directly.
	 */
	private void updateStartMenu() {
		drawStatusLine("确定", null);
		++globalCounter;
		if (!menuOpen) {
			drawMenuLabels(160);
			if (menuCount > 1) {
				// 0x1414 is left or up (with 4 and 2); 0x2940 is right or down (with 6 and 8).
				if ((keyBits & 0x1414) != 0) {
					// 跳过锁定的关卡
					while (true) {
						if (--currentLevel <= 0) {
							currentLevel = menuItems.length - 4;
						}
						if ((menuItems[currentLevel] & 0x20000) == 0) {
							break;
						}
					}
					globalCounter = 0;
				} else if ((keyBits & 0x2940) != 0) {
					while (true) {
						if (++currentLevel > menuItems.length - 4) {
							currentLevel = 1;
						}
						if ((menuItems[currentLevel] & 0x20000) == 0) {
							break;
						}
					}
					globalCounter = 0;
				}
				if (((keyBits & 0x4020) != 0 || (keyBits & 0x8000) != 0)
						&& menuCount > 1) {
					menuChoice = menuItems[currentLevel];
					menuState = 3;
				}
			} else {
				menuChoice = menuItems[menuItems.length - 1];
				menuState = 3;
				if (menuCount == 0) {
					onOptionKey(menuChoice);
					return;
				}
			}
			if (menuState > 0) {
				onOptionKey(menuChoice);
				globalCounter = -1;
				menuState = 0;
			}
		}
	}


	/**
	 * Left soft key went down this frame.
	 */
	private static boolean isLeftSoftKeyPressed() {
		return (keyBits & 0x8000) != 0;
	}


    /**
     * Right soft key went down this frame.
     */
    private static boolean isRightSoftKeyPressed(){
        return (keyBits & 0x10000) != 0;
    }

    /**
     * Up or 2 went down this frame.
     */
    private static boolean isUpKeyPressed(){
        return (keyBits & 0x404) != 0;
    }

    private static void runGarbageCollection(){
        System.gc();
    }


    // 分步加载资源，每次调用执行一步
    private void loadAssets(){
        fillScreen(0); 
        // The first pass (globalCounter 0 or less) runs initLoading when coinCount is 0. That puts
        // assetLoadStep back to 0 and loads the bar image drawn below.
        if(GameScreen.globalCounter <= 0) {
            setClipArea(0, 0, 240, 320 );
            if (GameScreen.coinCount  == 0) {
                this.initLoading();
                fillScreen(0);
            }
            GameScreen.globalCounter = 1;
        }
      
        // 进度条宽度
        int progressWidth =  240 * GameScreen.assetLoadStep  / 16;
        drawText("装载中......", -1, 275,16777215,0);
        // At step 8 the clip is 240*8/16 = 120 pixels wide, half the bar.
        graphics.setClip(0, (320 - this.loadingImage.getHeight()) / 2, progressWidth, this.loadingImage.getHeight());
        drawImageSafe(this.loadingImage, 0, (320 - this.loadingImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        if(GameScreen.assetLoadStep  == 0) {
            
        }
        else if(GameScreen.assetLoadStep  == 1) {
        	// Step 1 only collects garbage before the big loads.
        	runGarbageCollection();               
        }
        else if(GameScreen.assetLoadStep   == 2) {
        	// Step 2 loads the menu frame pieces: UI images, balls and title banners.
        	for(int i = 0; i < this.uiImages.length; ++i) {
        		this.uiImages[i] = loadImage("UI"+i);
        	}               
            this.ballImages[0] = loadImage("ball0");
            this.ballImages[1] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), Sprite.TRANS_ROT90);
            this.ballImages[2] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), Sprite.TRANS_MIRROR);
            this.ballImages[3] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), Sprite.TRANS_MIRROR_ROT90);
            for(int i = 0; i < this.titleImages.length; ++i) {
            	this.titleImages[i] = loadImage("title"+i);
            }
        }else if(assetLoadStep  == 3) {
        	// Step 3 loads the splash, the soft-key labels, the backdrop, the press-start prompt
        	// and the slot frame.
        	splashImage = loadImage("splash");
        	for(int i = 0; i < this.keyImages.length; ++i) {
            	this.keyImages[i] = loadImage("key"+i);
            }               
            this.menuBackground = loadImage("splash1");
            this.pressStartImage = loadImage("warn");
            this.saveSlotImage = loadImage("cunkuang");
        }
        else if(assetLoadStep  >= 4 && assetLoadStep <= 12) {
        	
        }
        else if(assetLoadStep  >= 13 && assetLoadStep < 14) {        	
        	// Step 13 loads the intro art and the light strip that drawIntroAnimation needs.
        	for(int i = 0; i < this.chartIcons.length; ++i) {
        		this.chartIcons[i] = loadImage("h"+i);
        	} 
            lightImage = loadImage("deng");
        }
        else if(assetLoadStep == 14) {
            for(int i = 0; i < this.textBoxImages.length; ++i) {
                this.textBoxImages[i] = loadImage("textkuang"+i);
            }
        }
        else {
            // 加载完毕
            GameScreen.screenId  = 126;
            // After step 14 the intro (126) starts.
            globalCounter = 1;
            bannerState = 0;
            return;
        }               
        
        assetLoadStep++;
    }


    /**
     * Screen 7, one play tick. It handles the end states, stops spawning once a story stage's
     * music has stopped, and then draws in layers: stage, note logic, status, combo and notes. The
     * left soft key opens the pause menu. drawPlayScreen runs before updateNotes so notes and
     * effects draw on top of it.
     */
    private void updateGame(){
    	frameTime = System.currentTimeMillis();
        if (assetsLoaded) {
        	GameScreen.screenId  = 16;
        	return;
        }
        if (levelLocked) {
            this.updateFastMode(  );
            wipeOutToResults();
            return;
        }
        // An empty region sets the results screen, but the rest of this tick still runs.
        for (int i = 0; i < padEnergy.length; ++i) {
            if (padEnergy[i] <= 0) {
                this.loadSpriteImages( );
                GameScreen.screenId  = 18;
            }
        }

        // A story stage ends (notesLeft 0) once its music is no longer playing.
        if(player != null && player.getState() != Player.STARTED && player.getState() != Player.CLOSED && !autoPlay) {
            GameScreen.notesLeft  = 0;
        }
        this.decrementHoldTimer();
        this.updateFastMode();
        this.drawPlayScreen();
        this.updateNotes();
        drawPlayStatusLine();
        this.drawCombo(currentCombo, this.baseX + 25, this.baseY);
        drawNotes();

        // 暂停
        if(isKeyPressed(32768) && !this.introActive) {
            for(int i = 0; i < this.pauseImages.length; ++i) {
            	this.pauseImages[i] = loadImage("pause"+i);
            }               
            arrowLeft = loadImage("selRolep");
            arrowRight = Image.createImage(arrowLeft, 0, 0, arrowLeft.getWidth(), arrowLeft.getHeight(), Sprite.TRANS_MIRROR);
            this.hidden = true;
            if(soundOn){
            	savePlaybackPosition();
                pauseMusic();
            }           
        	GameScreen.screenId  = 9;
            loadMenu( 3, 1);
            globalCounter = -1;
            System.currentTimeMillis();
        }
    }


    /**
     * Saves the player's position in microseconds so resumeMusic can seek back to it.
     */
    private static void savePlaybackPosition(){
        if(player != null) {
            mediaPosition = player.getMediaTime();
        }
    }


    /**
     * While animOffset is positive, counts animPhase down to 0.
     */
    private void decrementHoldTimer(){
        if(this.animOffset > 0) {
            if(this.animPhase > 0) {
                --this.animPhase;
            }
        }
        
    }


    /**
     * Calls drawStatusLine only on the play screen with no level lock; both labels are null, so it
     * draws no label.
     */
    private static void drawPlayStatusLine(){
        if(flagA) return;
        if(!GameScreen.levelLocked && GameScreen.screenId  == 7) {
            drawStatusLine(null, null);
        }
    }


    /**
     * Digit keys 1, 3, 7 and 9 choose the active region and start its flash. Only one key counts
     * per frame, in that order of priority.
     */
    private void selectLaneByKey(){
         if(isKeyPressed(2)) {
            this.selectedPadKey = 1;
            this.effectActive = true;
        }else if(isKeyPressed(8)) {
            this.selectedPadKey = 3;
            this.effectActive = true;
        }else if(isKeyPressed(128)) {
            this.selectedPadKey = 7;
            this.effectActive = true;
        }else if(isKeyPressed(512)) {
            this.selectedPadKey = 9;
            this.effectActive = true;
        }
    }


    /**
     * Once all four regions have been selected since the last payout, pays 2000 money. It adds
     * 6000 more if the given region's level bar is at 6 or above, or 3500 if it is at 3..5, then
     * clears the marks and saves the slot.
     */
    private void completeLaneBonus(int lane) {
        if(itemCollected[0] && itemCollected[1] && itemCollected[2] && itemCollected[3]) {
            this.money += 2000;
            if(padLevels[lane] >= 6) {
                this.money += 6000;
            }else if(padLevels[lane] >= 3) {
                this.money += 3500;
            }
            for(int i = 0; i < itemCollected.length; ++i) {
                itemCollected[i] = false;
            }
            this.saveRole();
        }
    }


    /**
     * Draws the four level bars: each bar frame, then one segment per level, 13 pixels apart. The
     * selected region's segments are redrawn animated, cycling three source columns 12 pixels
     * apart, and selecting a region counts towards completeLaneBonus.
     */
    private void drawLanes(){      	    	
        graphics.setClip(this.lane0X, this.lane0Y, this.iconImages[0].getWidth(), this.iconImages[0].getHeight());
        drawImageSafe(this.iconImages[0], this.lane0X, this.lane0Y, Graphics.TOP | Graphics.LEFT);
                
        graphics.setClip(this.lane1X, this.lane1Y, this.iconImages[0].getWidth(), this.iconImages[0].getHeight());
        drawImageSafe(this.iconImages[0], this.lane1X, this.lane1Y, Graphics.TOP | Graphics.LEFT);
        
        graphics.setClip(this.lane2X, this.lane2Y, this.iconImages[0].getWidth(), this.iconImages[0].getHeight());
        drawImageSafe(this.iconImages[0], this.lane2X, this.lane2Y, Graphics.TOP | Graphics.LEFT);
        
        graphics.setClip(this.lane3X, this.lane3Y, this.iconImages[0].getWidth(), this.iconImages[0].getHeight());
        drawImageSafe(this.iconImages[0], this.lane3X, this.lane3Y, Graphics.TOP | Graphics.LEFT);        

        if(selectedPadKey != 1 || selectedPadKey != 3 || selectedPadKey != 7||selectedPadKey != 9){
            for(int i = 0; i < this.padLevels[0]; ++i) {                   
                drawRegion(this.energySegmentImage, this.lane0X + 6 + i * 13, this.lane0Y + 1, this.energySegmentImage.getWidth() / 2, this.energySegmentImage.getHeight(), 0, 0);
            }
            
            for(int i = 0; i < this.padLevels[1]; ++i) {                   
                drawRegion(this.energySegmentImage, this.lane1X + 6 + i * 13, this.lane1Y + 1, this.energySegmentImage.getWidth() / 2, this.energySegmentImage.getHeight(), 0, 0);
            }
            
            for(int i = 0; i < this.padLevels[2]; ++i) {                   
                drawRegion(this.energySegmentImage, this.lane2X + 6 + i * 13, this.lane2Y + 1, this.energySegmentImage.getWidth() / 2, this.energySegmentImage.getHeight(), 0, 0);
            }
            
            for(int i = 0; i < this.padLevels[3]; ++i) {                   
                drawRegion(this.energySegmentImage, this.lane3X + 6 + i * 13, this.lane3Y + 1, this.energySegmentImage.getWidth() / 2, this.energySegmentImage.getHeight(), 0, 0);
            }
        }
        
        // The region's mark is set after completeLaneBonus runs, so a payout needs a frame in
        // which the fourth region is already marked.
        switch(this.selectedPadKey){
            case 1: {
                this.completeLaneBonus(0);                   
                for(int i = 0; i < this.padLevels[0]; ++i) {
                    drawRegion(this.energySegmentImage, this.lane0X + 6 + i * 13, this.lane0Y + 1, this.energySegmentImage.getWidth() / 2, this.energySegmentImage.getHeight(), this.animStep * 12, 0);
                }
                // animStep cycles 0, 1, 2 once per frame.
                this.animStep = this.animStep < 2 ? this.animStep + 1 : 0;
                this.itemCollected[0] = true;                    
                break;
            }
            case 3: {
                this.completeLaneBonus(1);                   
                for(int i = 0; i < this.padLevels[1]; ++i) {
                    drawRegion(this.energySegmentImage, this.lane1X + 6 + i * 13, this.lane1Y + 1, this.energySegmentImage.getWidth() / 2, this.energySegmentImage.getHeight(), this.animStep * 12, 0);
                }
                this.animStep = this.animStep < 2 ? this.animStep + 1 : 0;
                this.itemCollected[1] = true;   
                    
                break;
            }
            case 7: {
                this.completeLaneBonus(2);
                    
                for(int i = 0; i < this.padLevels[2]; ++i) {
                    drawRegion(this.energySegmentImage, this.lane2X + 6 + i * 13, this.lane2Y + 1, this.energySegmentImage.getWidth() / 2, this.energySegmentImage.getHeight(), this.animStep * 12, 0);
                }
                this.animStep = this.animStep < 2 ? this.animStep + 1 : 0;
                this.itemCollected[2] = true;   
                    
                break;
            }
            case 9: {
                this.completeLaneBonus(3);                    
                for(int i = 0; i < this.padLevels[3]; ++i) {
                    drawRegion(this.energySegmentImage, this.lane3X + 6 + i * 13, this.lane3Y + 1, this.energySegmentImage.getWidth() / 2, this.energySegmentImage.getHeight(), this.animStep * 12, 0);
                }
                this.animStep = this.animStep < 2 ? this.animStep + 1 : 0;
                this.itemCollected[3] = true;                                        
                break;
            }
        }
    }


    /**
     * Places the role's outfit and hair at the top-left region for roles 0..3. Any other role
     * leaves the positions unchanged.
     */
    private void setLayoutLeft(){
        switch(this.choiceType) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                this.outfitX = 14;
                this.hairX = 14;
                this.outfitY = 25;
                this.hairY = 25;
                return;
            }
        }

        return;
    }


    /**
     * Same placement at the top-right region.
     */
    private void setLayoutRight(){
        switch(this.choiceType) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                this.outfitX = 152;
                this.hairX = 152;
                this.outfitY = 25;
                this.hairY = 25;
                return;
            }
        }

        return;
    }


    /**
     * Same placement at the bottom-left region.
     */
    private void setLayoutBottomLeft(){
        switch(this.choiceType) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                this.outfitX = 14;
                this.hairX = 14;
                this.outfitY = 183;
                this.hairY = 183;
                return;
            }
        }

        return;
    }


    /**
     * Same placement at the bottom-right region.
     */
    private void setLayoutBottomRight(){
        switch(this.choiceType) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                this.outfitX = 152;
                this.hairX = 152;
                this.outfitY = 183;
                this.hairY = 183;
                return;
            }
        }

        return;
    }


    /**
     * Draws the head icon in the top-left corner.
     */
    private void drawHeaderIcon(Image image){
        drawImageSafe(image, 2, 3, Graphics.TOP | Graphics.LEFT);
    }


    private void drawRightMarker(Image image){
        drawImageSafe(image, this.hairX, this.hairY, Graphics.TOP | Graphics.LEFT);
    }


    private void drawLeftMarker(Image image){
        drawImageSafe(image, this.outfitX, this.outfitY, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Draws the role's outfit and hair at the active region and its head in the corner. For each
     * role it picks the same image pairs as the editor preview.
     */
    private void drawRoleIcons(){
        if(this.choiceType == 0) {
            this.drawLeftMarker(this.altOutfit ? this.outfitImages[2] : this.outfitImages[3]);
            if(this.altHair) {
                this.drawHeaderIcon(this.roleImages[2]);
                this.drawRightMarker(this.hairImages[2]);
                return;
            }

            this.drawHeaderIcon(this.roleImages[3]);
            this.drawRightMarker(this.hairImages[3]);
        }
        else if(this.choiceType == 1) {
            this.drawLeftMarker(this.altOutfit ? this.outfitImages[0] : this.outfitImages[1]);
            if(this.altHair) {
                this.drawHeaderIcon(this.roleImages[0]);
                this.drawRightMarker(this.hairImages[0]);
                return;
            }

            this.drawHeaderIcon(this.roleImages[1]);
            this.drawRightMarker(this.hairImages[1]);
        }
        else if(this.choiceType == 2) {
            this.drawLeftMarker(this.altOutfit ? this.outfitImages[5] : this.outfitImages[6]);
            if(this.altHair) {
                this.drawHeaderIcon(this.roleImages[5]);
                this.drawRightMarker(this.hairImages[5]);
                return;
            }

            this.drawHeaderIcon(this.roleImages[6]);
            this.drawRightMarker(this.hairImages[6]);
        }
        else {
            if(this.choiceType != 3) {
                return;
            }

            this.drawLeftMarker(this.altOutfit ? this.outfitImages[4] : this.outfitImages[7]);
            if(this.altHair) {
                this.drawHeaderIcon(this.roleImages[4]);
                this.drawRightMarker(this.hairImages[4]);
                return;
            }

            this.drawHeaderIcon(this.roleImages[7]);
            this.drawRightMarker(this.hairImages[7]);
        }
    }


    /**
     * Region flash. Frames 0..2 draw the first image, 3..5 the second and 6..8 a black box; when
     * the counter reaches 9 the flash ends.
     */
    private void drawEffectFrame(int x, int y){
        if(this.effectActive) {
            if(this.effectFrame < 3) {
                drawImageSafe(this.regionFlashImages[0], x, y, Graphics.TOP | Graphics.LEFT);
            }
            else if(this.effectFrame >= 3 && this.effectFrame < 6) {
                drawImageSafe(this.regionFlashImages[1], x, y, Graphics.TOP | Graphics.LEFT);
            }
            else if(this.effectFrame >= 6 && this.effectFrame < 9) {
                graphics.setColor(0);
                graphics.fillRect(x, y, this.regionFlashImages[1].getWidth(), this.regionFlashImages[1].getHeight());
            }
            else if(this.effectFrame >= 9) {
                this.effectFrame = 0;
                this.effectActive = false;
            }

            ++this.effectFrame;
        }
    }


    // 在两组四格图像之间交替闪烁
    private void drawAnimatedQuad(int topLeftA,int topRightA,int bottomLeftA,int bottomRightA, int topLeftB,int topRightB,int bottomLeftB,int bottomRightB,int leftIndex, int topIndex, int rightIndex, int bottomIndex, Image[] quadImages) {
        // Each set stays for 26 frames. Set B counts flashCounter up to 26, then set A counts it
        // back down to 0.
        if(this.flashPhase){
            graphics.drawImage(quadImages[topLeftA], this.anchorPos[leftIndex], this.anchorPos[topIndex], Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(quadImages[topRightA], this.anchorPos[rightIndex], this.anchorPos[topIndex], Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(quadImages[bottomLeftA], this.anchorPos[leftIndex], this.anchorPos[bottomIndex], Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(quadImages[bottomRightA], this.anchorPos[rightIndex], this.anchorPos[bottomIndex], Graphics.TOP | Graphics.LEFT);
            --this.flashCounter;
            if(this.flashCounter == 0) {
                this.flashPhase = false;
            }
        }
        else {
            graphics.drawImage(quadImages[topLeftB], this.anchorPos[leftIndex], this.anchorPos[topIndex], Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(quadImages[topRightB], this.anchorPos[rightIndex], this.anchorPos[topIndex], Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(quadImages[bottomLeftB], this.anchorPos[leftIndex], this.anchorPos[bottomIndex], Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(quadImages[bottomRightB], this.anchorPos[rightIndex], this.anchorPos[bottomIndex], Graphics.TOP | Graphics.LEFT);
            ++this.flashCounter;
            if(this.flashCounter > 25) {
                this.flashPhase = true;
            }
        }
    }

    
	/**
	 * Screen 11 shows the sound (5), about (6) and help (7) pages. The right soft key leaves: to
	 * the pause menu when opened from a game (firstRun), otherwise to the main menu, and resets
	 * the scroll.
	 */
	private void updateOptionsPage(){		
		if((keyBits & 0x10000) != 0) {//return
			if(firstRun) {
                globalCounter = -1;
				screenId = 9;
            } else {
				screenId = 5;
            }
			scrollRequest = -1;
			scrollPage = 0;
			scrollLine = 0;
			return;
		}
		
		// On the help page, up or 2 asks for the previous page. Mask 51488 (left soft key, fire/5,
		// down/8) asks for the next page.
		if(optionsPage == 7) {
			if(isUpKeyPressed()) {
                scrollRequest = 2;
                globalCounter = 0;
            }
            else if(isKeyPressed(51488)) {
                   scrollRequest = 1;
                   globalCounter = 0;
            }
		}else if(optionsPage == 5) {// 音效开关
			
			// Right or 6 toggles sound. Turning it off stops the music; turning it on restarts the
			// menu track only outside a game.
			if(isKeyPressed(8256) || isKeyPressed(64)) {
                soundOn = !soundOn;                
                globalCounter = 0;
                if(!soundOn){
                	stopMusic();
                }
                else if(!firstRun) {
                	playMusic(10);
                }                    
            }
		}
		
		if(optionsPage == 6) {
         	fillScreen(0);
         	// The about text, with lines separated by '^'.
         	drawScrollText("关于^发行商:^示例游戏^出版社^客服电话:^000-00000000^客服邮箱:^service@publisher.example^" ,16777215);
          	this.drawRightSoftKey();
        }else if(optionsPage == 7) {
        	fillScreen(0);
        	drawScrollText("帮助^世界巡演：剧情模式，^体验从小人物成长为大^明星的坎坷之路。^排练室：在这里替换角^色和改变造型，同时可^以查看自己在游戏中的^各项记录。^经典重现：选择一首或^多首歌曲，立刻开始游^戏。^购物中心：用游戏中挣^得的点数解锁各类服装^和道具，服装或发^型购买成功后才能^改变角色的造型^游戏中四个区域的上^方有能量槽，代表当前^该区的热度。四个区域^热度越高金钱增加^的越多，中心处作^为按键基准的四个圆环^会随着游戏的进行而变^色。蓝色代表正常，绿^色代表出现了一些错误^，红色则代表游戏即将^失败。^游戏操作：^左软键：确定^（游戏中暂停游戏）^右软键：返回^2/4/6/8键：上/左/右/下^（游戏中分别对应4个方^向的光标）^1/3/7/9键：^切换舞台区域^5键：确定^祝您游戏愉快！", 16777215);
        	drawStatusLine(null, "返回");
        }
		else if(optionsPage == 5){
			fillScreen(0);
          	
          	// The settings image holds both states. The clip and the vertical offset pick the part
          	// for sound on or sound off.
          	if(soundOn) {               		
                graphics.setClip((240 - cornerImage.getWidth()) / 2 - 15, 148, cornerImage.getWidth(), 26);                        
                drawImageSafe(cornerImage, (240 - cornerImage.getWidth()) / 2 - 15, 147, Graphics.TOP | Graphics.LEFT);
                
            }else {
            	graphics.setClip((240 - cornerImage.getWidth()) / 2 - 15, 147, 190, 36);                  
                drawImageSafe(cornerImage, (240 - cornerImage.getWidth()) / 2 - 15, 121, Graphics.TOP | Graphics.LEFT);
            }
          	
          	graphics.setClip(0, 0, 240, 320);          	
            drawImageSafe(pointerImage, 180, 145, Graphics.TOP | Graphics.LEFT);
            this.drawRightSoftKey();
		}
		
		
		// A "next page" label shows on the help page until its last page.
		if(optionsPage == 7){
			if(scrollPage < menuLength - 1) {
				drawStatusLine( "下一页", null);
			}
		}
	}


  /**
   * Draws the play field in layers: stage background and frame, highlight and flash of the
   * selected region, combo glow, direction cursor with hit flash, role icons, centre ring, level
   * bars and energy warning rings. The region keys are read first through selectLaneByKey, so the
   * highlight follows a key in the same frame.
   */
  private void drawPlayScreen() {
    selectLaneByKey();
    fillScreen(0);
    graphics.setClip(0, 0, 240, 320);

    // Board and frame depend on the stage type
    if (modeIndex == 0) {
      // The quadrant sets alternate between odd and even images; anchor indices 0..3 give the left
      // x, top y, right x and bottom y.
      drawAnimatedQuad(1, 3, 5, 7, 0, 2, 4, 6, 0, 1, 2, 3, stage0Images);
      graphics.drawImage(cardImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
    } else if (modeIndex == 1) {
      drawAnimatedQuad(1, 3, 5, 7, 0, 2, 4, 6, 0, 1, 2, 3, stage1Images);
      graphics.drawImage(cardImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
    } else if (modeIndex == 2) {
      drawAnimatedQuad(1, 3, 5, 7, 0, 2, 4, 6, 0, 1, 2, 3, stage2Images);
      graphics.drawImage(cardImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Tap marker on the pressed corner key
    switch (selectedPadKey) {
      case 1:
        drawEffectFrame(anchorPos[0], anchorPos[1]);
        baseX = tapX[0];
        baseY = tapY[0];
        if (modeIndex == 0 || modeIndex == 2) {
          graphics.setClip(baseX, baseY, regionHighlightImages[0].getWidth(), regionHighlightImages[0].getHeight());
          graphics.drawImage(regionHighlightImages[0], baseX, baseY, Graphics.TOP | Graphics.LEFT);
          setLayoutLeft();
        } else if (modeIndex == 1) {
          graphics.setClip(baseX, baseY, regionHighlightImages[1].getWidth(), regionHighlightImages[1].getHeight());
          graphics.drawImage(regionHighlightImages[1], baseX, baseY, Graphics.TOP | Graphics.LEFT);
          setLayoutLeft();
        }
        break;
      case 3:
        drawEffectFrame(anchorPos[2], anchorPos[1]);
        baseX = tapX[1];
        baseY = tapY[0];
        if (modeIndex == 0 || modeIndex == 2) {
          graphics.setClip(baseX, baseY, regionHighlightImages[0].getWidth(), regionHighlightImages[0].getHeight());
          graphics.drawImage(regionHighlightImages[0], baseX, baseY, Graphics.TOP | Graphics.LEFT);
          setLayoutRight();
        } else if (modeIndex == 1) {
          graphics.setClip(baseX, baseY, regionHighlightImages[1].getWidth(), regionHighlightImages[1].getHeight());
          graphics.drawImage(regionHighlightImages[1], baseX, baseY, Graphics.TOP | Graphics.LEFT);
          setLayoutRight();
        }
        break;
      case 7:
        drawEffectFrame(anchorPos[0], anchorPos[3]);
        baseX = tapX[0];
        baseY = tapY[1];
        if (modeIndex == 0 || modeIndex == 2) {
          graphics.setClip(baseX, baseY, regionHighlightImages[0].getWidth(), regionHighlightImages[0].getHeight());
          graphics.drawImage(regionHighlightImages[0], baseX, baseY, Graphics.TOP | Graphics.LEFT);
          setLayoutBottomLeft();
        } else if (modeIndex == 1) {
          graphics.setClip(baseX, baseY, regionHighlightImages[1].getWidth(), regionHighlightImages[1].getHeight());
          graphics.drawImage(regionHighlightImages[1], baseX, baseY, Graphics.TOP | Graphics.LEFT);
          setLayoutBottomLeft();
        }
        break;
      case 9:
        drawEffectFrame(anchorPos[2], anchorPos[3]);
        baseX = tapX[1];
        baseY = tapY[1];
        if (modeIndex == 0 || modeIndex == 2) {
          graphics.setClip(baseX, baseY, regionHighlightImages[0].getWidth(), regionHighlightImages[0].getHeight());
          graphics.drawImage(regionHighlightImages[0], baseX, baseY, Graphics.TOP | Graphics.LEFT);
          setLayoutBottomRight();
        } else if (modeIndex == 1) {
          graphics.setClip(baseX, baseY, regionHighlightImages[1].getWidth(), regionHighlightImages[1].getHeight());
          graphics.drawImage(regionHighlightImages[1], baseX, baseY, Graphics.TOP | Graphics.LEFT);
          setLayoutBottomRight();
        }
        break;
    }

    graphics.setClip(0, 0, 240, 320);
    // The combo glow appears above 50 combos, with a second layer above 80.
    if (modeIndex == 0 || modeIndex == 2) {
      if (currentCombo > 50) graphics.drawImage(comboImages[0], 0, 37, Graphics.TOP | Graphics.LEFT);
      if (currentCombo > 80) graphics.drawImage(comboImages[1], 0, 37, Graphics.TOP | Graphics.LEFT);
    } else if (modeIndex == 1) {
      if (currentCombo > 50) graphics.drawImage(archiveImages[0], 0, 37, Graphics.TOP | Graphics.LEFT);
      if (currentCombo > 80) graphics.drawImage(archiveImages[1], 0, 37, Graphics.TOP | Graphics.LEFT);
    }

    // Highlight the direction that was hit
    if (pressedLane == 0) {
      markX = 118;
      markY = 278;
      graphics.setClip(0, 166, 83, 40);
      // cursorImage is always drawn at the same place; each direction's clip reveals only its own
      // part.
      graphics.drawImage(cursorImage, 0, 38, Graphics.TOP | Graphics.LEFT);
      if (blinkState == 1) {
        graphics.setClip(52, 138, hitFlashImage.getWidth(), hitFlashImage.getHeight());
        graphics.drawImage(hitFlashImage, 52, 138, Graphics.TOP | Graphics.LEFT);
        blinkState = 0;
      }
    } else if (pressedLane == 1) {
      markX = 160;
      markY = 238;
      graphics.setClip(100, 36, 40, 109);
      graphics.drawImage(cursorImage, 0, 38, Graphics.TOP | Graphics.LEFT);
      if (blinkState == 1) {
        graphics.setClip(78, 113, hitFlashImage.getWidth(), hitFlashImage.getHeight());
        graphics.drawImage(hitFlashImage, 78, 113, Graphics.TOP | Graphics.LEFT);
        blinkState = 0;
      }
    } else if (pressedLane == 3) {
      markX = 202;
      markY = 278;
      graphics.setClip(159, 166, 81, 40);
      graphics.drawImage(cursorImage, 0, 38, Graphics.TOP | Graphics.LEFT);
      if (blinkState == 1) {
        graphics.setClip(104, 139, hitFlashImage.getWidth(), hitFlashImage.getHeight());
        graphics.drawImage(hitFlashImage, 104, 139, Graphics.TOP | Graphics.LEFT);
        blinkState = 0;
      }
    } else if (pressedLane == 2) {
      markX = 160;
      markY = 316;
      graphics.setClip(100, 212, 40, 108);
      graphics.drawImage(cursorImage, 0, 38, Graphics.TOP | Graphics.LEFT);
      if (blinkState == 1) {
        graphics.setClip(78, 162, hitFlashImage.getWidth(), hitFlashImage.getHeight());
        graphics.drawImage(hitFlashImage, 78, 162, Graphics.TOP | Graphics.LEFT);
        blinkState = 0;
      }
    }

    graphics.setClip(0, 0, 240, 320);
    drawRoleIcons();
    // While the player is stopped and not hidden, a voice prompt is counted, up to four.
    if (voiceOn && promptCount < 4 && player.getState() == Player.PREFETCHED && !hidden) {
      playPrompt();
    } else {
      voicePlaying = false;
    }
    graphics.drawImage(ringImages[0], (240 - ringImages[0].getWidth()) / 2 + 1, 136, Graphics.TOP | Graphics.LEFT);
    // Without sound, the stage ends when play time is just under the timeStamps entry. startTime -
    // frameTime is minus the elapsed time. With 80000 ms the quotient is 106 for elapsed times
    // from 79246 to 79999 ms.
    if (!soundOn && (timeStamps[timerIndex] - 106L * (startTime - frameTime)) / timeStamps[timerIndex] == 106L) {
      notesLeft = 0;
    }
    drawCoinAmount(score, 177, 250, 10, 10, 2);
    drawLanes();

    // Energy overlays on the four pads
    graphics.setClip(77, 161, 37, 37);
    // At 400 energy or below, the first warning ring covers the pad; at 200 or below, the second
    // is drawn over it.
    if (padEnergy[0] <= 400) graphics.drawImage(ringImages[2], 77, 161, Graphics.TOP | Graphics.LEFT);
    if (padEnergy[0] <= 200) graphics.drawImage(ringImages[1], 77, 161, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(103, 137, 37, 37);
    if (padEnergy[1] <= 400) graphics.drawImage(ringImages[2], 103, 137, Graphics.TOP | Graphics.LEFT);
    if (padEnergy[1] <= 200) graphics.drawImage(ringImages[1], 103, 137, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(103, 185, 37, 37);
    if (padEnergy[2] <= 400) graphics.drawImage(ringImages[2], 103, 185, Graphics.TOP | Graphics.LEFT);
    if (padEnergy[2] <= 200) graphics.drawImage(ringImages[1], 103, 185, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(129, 161, 37, 37);
    if (padEnergy[3] <= 400) graphics.drawImage(ringImages[2], 129, 161, Graphics.TOP | Graphics.LEFT);
    if (padEnergy[3] <= 200) graphics.drawImage(ringImages[1], 129, 161, Graphics.TOP | Graphics.LEFT);
  }


  /**
   * Draws text with an optional one-pixel outline in the shadow colour, drawn at four offsets,
   * under the main text. x -1 centres the text on the 240-pixel width and a negative shadow skips
   * the outline. The clip is reset to the full screen first.
   */
  private static void drawText(String str, int x, int y, int fg, int shadow) {
    if (x == -1) {
      x = (240 - font.stringWidth(str)) / 2;
    }
    graphics.setFont(font);
    graphics.setClip(0, 0, 240, 320);

    if (shadow >= 0) {
      graphics.setColor(shadow);

      graphics.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(str, x - 1, y, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(str, x, y - 1, Graphics.TOP | Graphics.LEFT);
    }

    graphics.setColor(fg);

    graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
  }


  /**
   * Same as drawText, but with a caller-chosen anchor; the current clip is left unchanged.
   */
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


  /**
   * Soft-key labels in the bottom corners, black with a white outline. A null label skips that
   * side.
   */
  private static void drawStatusLine(String left, String right) {
    if (left != null) {
      drawText(left, 3, 320 - lineHeight, 0, 16777215);
    }
    if (right != null) {
      drawText(right, 240 - font.stringWidth(right) - 2, 320 - lineHeight, 0, 16777215);
    }
  }


  private static void clearKey() { scrollRequest = -1; }


  /**
   * Draws '^'-separated text centred, 12 lines per page starting at scrollLine, each line with a
   * grey copy one pixel down and right. A pending scrollRequest turns the page by 12 lines within
   * pages 0..menuLength-1. scrollAtEnd records whether the text ran out on this page.
   */
  private static void drawScrollText(String text, int fgColor) {
    int index = 0;
    if (scrollRequest != -1 && !scrollAtEnd) {
      if (scrollRequest == 1) {
        if (scrollPage < menuLength - 1) {scrollPage++;
          scrollLine += 12;
        }
      } else if (scrollPage > 0) {
        scrollPage--;
        scrollLine -= 12;
      }
      clearKey();
    } else if (scrollAtEnd && scrollLine > 0) {
        if (scrollRequest == 2 && scrollPage > 0) {
          scrollLine -= 12;
          scrollPage--;
          clearKey();
        }
      }
    // Lines before the current page get a y above 2 and are skipped. For example, scrollLine 12
    // starts 12 lines above the top.
    int y = 2 - scrollLine * (lineHeight + 1);
    scrollAtEnd = false;
    // Lines are separated by '^'
    while (y < 2 + (lineHeight + 1) * 12) {
      int next = text.indexOf('^', index);
      if (next == -1) next = text.length();
      String line = text.substring(index, next);
      if (y >= 2) {
        drawText(line, (240 - font.stringWidth(line)) / 2 + 1, y + 1, 4473924, 0);
        drawText(line, -1, y, fgColor, -1);
      }
      y += lineHeight + 1;
      index = next + 1;
      // An index past the end means the last line has been drawn.
      if (index > text.length()) {
        scrollAtEnd = true;
        break;
      }
    }
  }


  /**
   * Loads /name.png. Any failure is printed and returns null, which drawImageSafe accepts but
   * direct drawImage or getWidth calls do not.
   */
  private static Image loadImage(String name) {
    try {
      return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }


  /**
   * Screen 1 fills the current clip white; -1 sets 0xFFFFFF, and the alpha bits are ignored by
   * setColor.
   */
  private static void clearScreen() {
    graphics.setColor(-1);
    graphics.fillRect(0, 0, 240, 320);
  }


  /**
   * Frees the title-screen images once the main menu hands over to another screen.
   */
  private void releaseTitleImages() {
    splashImage = null;
    menuTextImage = null;
    menuBackground = null;
  }


  /**
   * Screen 5 is the nine-item main menu with a pointer pair on row currentLevel, 24 pixels apart.
   * Left/up and right/down wrap between 1 and 9. Confirm opens: 1 story, 2 practice room, 3 map
   * select, 4 shop, 5 site exit, 6..8 options pages, 9 quit menu.
   */
  private void updateMainMenu() {
    fillScreen(0);
    setClipArea(0, 0, 240, 320);
    if (menuTextImage == null) {
      menuTextImage = loadImage("menuworld");
    }
    if (pointerImage == null) {
      pointerImage = loadImage("selpointer0");
    }
    if (menuBackground == null) {
      menuBackground = loadImage("splash1");
    }
    // The mirrored pointer is recreated from pointerImage on every frame.
    pointerMirror = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), Sprite.TRANS_MIRROR);
    drawImageSafe(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    drawImageSafe(menuTextImage, (240 - menuTextImage.getWidth()) / 2, 97, Graphics.TOP | Graphics.LEFT);

    // Pointer animation cycles every 12 frames
    pointerBlink++;
    if (pointerBlink >= 6 && pointerBlink < 12) {
      drawImageSafe(pointerImage, pointerX, pointerY + 24 * (currentLevel - 1), Graphics.TOP | Graphics.LEFT);
      drawImageSafe(pointerImage, pointerX, pointerY + 24 * (currentLevel - 1), Graphics.TOP | Graphics.LEFT);
      drawImageSafe(pointerMirror, pointerX + 165, pointerY + 24 * (currentLevel - 1), Graphics.TOP | Graphics.LEFT);
      drawImageSafe(pointerMirror, pointerX + 165, pointerY + 24 * (currentLevel - 1), Graphics.TOP | Graphics.LEFT);
    } else {
      if (pointerBlink >= 12) {
        pointerBlink = 0;
      }
      drawImageSafe(pointerImage, pointerX, pointerY + 24 * (currentLevel - 1), Graphics.TOP | Graphics.LEFT);
      drawImageSafe(pointerMirror, pointerX + 165, pointerY + 24 * (currentLevel - 1), Graphics.TOP | Graphics.LEFT);
    }

    if (bannerState == 0) {
      if (popupState == 1) {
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
            // Story mode: a saved progress record continues straight to the loader. Otherwise
            // newGame resets progress and every region starts at the old maxEnergy before it is
            // set to 1000.
            if (loadSaveData()) {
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
            popupState = 0;
            screenId = 17;
            currentLevel = 1;
            running = false;
            releaseTitleImages();
            break;
          case 2:
            releaseTitleImages();
            for (int i = 0; i < practiceRoomImages.length; i++) {
              practiceRoomImages[i] = loadImage(new StringBuffer("practiceroom").append(i).toString());
            }
            for (int i = 0; i < textBoxImages.length; i++) {
              textBoxImages[i] = loadImage(new StringBuffer("textkuang").append(i).toString());
            }
            popupState = 0;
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
            popupState = 0;
            screenId = 118;
            break;
          case 4:
            releaseTitleImages();
            shopBagImage = loadImage("shopbag");
            lockImage = loadImage("suo");
            unlockedImage = loadImage("jiesuo");
            for (int i = 0; i < shopFrames.length; i++) {
              shopFrames[i] = loadImage(new StringBuffer("shopkuang").append(i).toString());
            }
            for (int i = 0; i < shopItemImages.length; i++) {
              shopItemImages[i] = loadImage(new StringBuffer("shopping").append(i).toString());
            }
            pointerImage = loadImage("selpointer0");
            pointerUp = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), Sprite.TRANS_MIRROR_ROT90);
            pointerDown = Image.createImage(pointerImage, 0, 0, pointerImage.getWidth(), pointerImage.getHeight(), Sprite.TRANS_ROT90);
            // initShop puts the list and dialog state back to the first item before the shop
            // opens.
            initShop();
            popupState = 0;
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
            openOptionsPage(currentLevel);
            break;
          case 9:
            screenId = 130;
            break;
        }
      }
    }
  }


  /**
   * Loads the pointer and settings images and shows options page menuItem - 1. Rows 6..8 give
   * pages 5 (sound), 6 (about) and 7 (help).
   */
  private static void openOptionsPage(int menuItem) {
    pointerImage = loadImage("selpointer0");
    cornerImage = loadImage("set");
    globalCounter = 0;
    optionsPage = (byte) (menuItem - 1);
    screenId = 11;
  }


  /**
   * Resets everything for returning to the main menu: round counters, notes, playlist, tutorial
   * step and view bounds. It sets running and restarts the menu music if sound is on, or stops
   * music otherwise.
   */
  private void initLevel() {
    resetRound();
    clearNotes();
    currentLevel = 1;
    firstRun = false;
    menuChoice = -1;
    streak = 0;
    menuOpen = false;
    assetsLoaded = false;
    bannerState = 0;
    screenId = 5;
    running = true;
    promptCount = 0;
    timerIndex = 0;
    selectedSong = -1;
    for (int i = 0; i < songList.length; i++) {
      songList[i] = -1;
    }
    for (int i = 0; i < slotFilled.length; i++) {
      slotFilled[i] = false;
    }
    tutorialStep = 0;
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
    hidden = false;
    if (!soundOn) {
      stopMusic();
      return;
    }
    playMusic(10);
  }


  /**
   * Resets story progress for a new game: energy, mode, bonus counters, upgrade levels, rank
   * tables, cardValues (with entry 35 set to 49) and the unlock flags, of which the first four are
   * opened. Regions get half of maxEnergy before it is set to 1000.
   */
  private void newGame() {
    rageGauge = 0;
    for (int i = 0; i < padEnergy.length; i++) {
      padEnergy[i] = maxEnergy / 2;
    }
    maxEnergy = 1000;
    inputMode = 1;
    bonusThreshold = 0;
    bonusCount = 0;
    totalScore = 0;
    streak = 0;
    scrollRequest = -1;
    tutorialStep = 0;
    levelLocked = false;
    resetState();
    stageIndex = 0;
    fillArray(cardValues, 0);
    fillArray(resultData, 0);
    cardValues[35] = 49;
    flushPending = true;
    rank = 0;
    playerName = " ";
    recoveryLevel = 1;
    defenseLevel = 1;
    rageLevel = 1;
    maxEnergy = 1000;
    rankScores[0] = 100;
    rankScores[1] = 100;
    rankScores[2] = 100;
    rankScores[3] = 100;
    rankIds[0] = 0;
    rankIds[1] = 0;
    rankIds[2] = 0;
    rankIds[3] = 0;
    fastMode = false;
    coinCount = 0;
    currentLevel = 1;
    for (int i = 0; i < 41; i++) {
      unlockFlags[i] = 0;
    }
    unlockFlags[0] = 1;
    unlockFlags[1] = 1;
    unlockFlags[2] = 1;
    unlockFlags[3] = 1;
  }


  /**
   * Resets per-stage state before play: half energy in every region, no rage, empty note slots,
   * zeroed hit counters and scores, every level bar back to 2, and no region or direction
   * selected.
   */
  private void prepareStage() {
    targetPad = -1;
    pressedLane = -1;
    showCombo = false;
    for (int i = 0; i < padEnergy.length; i++) {
      padEnergy[i] = maxEnergy / 2;
    }
    rageGauge = 0;
    clearNotes();
    currentCombo = 0;
    maxCombo = 0;
    perfectCount = 0;
    goodCount = 0;
    missCount = 0;
    hitIndex = 0;
    score = 0;
    animOffset = 0;
    goodHits = 0;
    missedHits = 0;
    fastMode = false;
    coinCount = 0;
    hidden = false;
    for (int i = 0; i < padLevels.length; i++) {
      padLevels[i] = 2;
    }
    promptCount = 0;
    noteIndex = 0;
    beatIndex = 0;
  }


  /**
   * Only acts while the pause screen (9) is current. Items 1 and 36 resume play, refilling
   * notesLeft and restarting the music from the saved position. Item 2 asks whether to return to
   * the main menu (131), 3 opens the sound page, 4 the help page and 5 the quit menu.
   */
  private void onMenuKey(int itemId) {
    switch (screenId) {
      case 9:
        switch (itemId) {
          case 1:
          case 36:
            hidden = false;
            screenId = 7;
            notesLeft = speedTable[saveData[0] - 1];
            resumeMusic();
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
            optionsPage = 5;
            break;
          case 4:
            screenId = 11;
            optionsPage = 7;
            break;
        }
        break;
    }
  }


  /**
   * Only acts on screen 31; the low 16 bits are the item id. 1 starts the music and opens screen
   * 13, 2 resets to the main menu, 3 opens screen 29 on the about page, and 4 sets screenId 0,
   * which ends the frame loop.
   */
  private void onOptionKey(int itemId) {
    switch (screenId) {
      case 31:
        itemId &= 0xffff;
        switch (itemId) {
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
            optionsPage = 6;
            break;
        }
        break;
    }
  }


  /**
   * Clears all key state and ignores presses for the given number of frames. Zeroing keysDown also
   * covers any key still held.
   */
  private static void resetInput(int ignoreFrames) {
    keyLockFrames = ignoreFrames;
    heldKeys = 0;
    keyBits = 0;
    keysDown = 0;
  }


  /**
   * Pause-menu cursor. Left/up and right/down move currentLevel through menuItems, skipping
   * entries flagged 0x20000 and wrapping within 1..length-4. Fire or the left soft key records the
   * choice. With one enabled entry or fewer, the last entry is chosen, and onMenuKey runs at once
   * when none is enabled.
   */
  private void navigateMenu() {
    if (menuCount > 1) {
      // Skip disabled entries (flag 0x20000)
      if ((keyBits & 0x1414) != 0) {
        do {
          currentLevel--;
          if (currentLevel <= 0) {
            currentLevel = menuItems.length - 4;
          }
        } while ((menuItems[currentLevel] & 0x20000) != 0);

        globalCounter = 0;
      } else if ((keyBits & 0x2940) != 0) {
        do {
          currentLevel++;
          if (currentLevel > menuItems.length - 4) {
            currentLevel = 1;
          }
        } while ((menuItems[currentLevel] & 0x20000) != 0);

        globalCounter = 0;
      }

      if ((keyBits & 0x4020) != 0 || (keyBits & 0x8000) != 0) {
        if (menuCount > 1) {
          menuChoice = menuItems[currentLevel];
          menuState = 3;
        }
      }
    } else {
      menuChoice = menuItems[menuItems.length - 1];
      menuState = 3;

      if (menuCount == 0) onMenuKey(menuChoice);
    }
  }


  /**
   * Selects menuTable[menuId], counts the enabled entries among 1..length-3, and moves the cursor
   * forward to the first enabled entry, wrapping at length-3. Example: row 3 has entries 1..5
   * enabled, so menuCount is 5 and the cursor stays on the index given.
   */
  private static void loadMenu(int menuId, int cursorIndex) {
    currentLevel = cursorIndex;
    menuItems = menuTable[menuId];

    menuCount = 0;
    for (int i = 1; i <= menuItems.length - 3; i++)
      if ((menuItems[i] & 0x20000) == 0) menuCount++;
    if (menuCount > 0) {
      while ((menuItems[currentLevel] & 0x20000) != 0) {

        currentLevel++;
        if (currentLevel > menuItems.length - 3) currentLevel = 1;
      }
    }
    menuState = 0;
    menuChoice = -1;
  }


    /**
     * Reads /s<track>.mid fully into memory, using the length from mediaSizes, and creates a
     * player for its MIME type. It plays once, except track 10, which loops forever. Any failure
     * is printed and leaves player unchanged.
     */
    private static void loadMusic(int track) {
        try {
            InputStream resourceAsStream = GameScreen.class
                    .getResourceAsStream(new StringBuffer("/s").append(track).append(".mid").toString());
            int length, count = 0, read;
            buffer = new byte[length = mediaSizes[track << 1]];
            // read may return fewer bytes than requested, so it repeats until the declared length
            // or the end of the stream.
            while (count < length && (read = resourceAsStream.read(buffer, count, length - count)) > 0) {
                count += read;
            }
            resourceAsStream.close();
            if (buffer != null) {
                musicStream = new ByteArrayInputStream(buffer);
                mimeTypeIndex = (byte) mediaSizes[track * 2 + 1];
                player = Manager.createPlayer(musicStream, mimeTypes[mimeTypeIndex]);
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


    /**
     * Does nothing without sound, for a negative track, while musicBlocked is set, or when the
     * track is already current. Otherwise it stops the old player and loads and starts the new
     * one; the track is only recorded as current once start succeeds.
     */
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


    /**
     * Releases the player completely and forgets the current track, so the next playMusic reloads
     * even the same track.
     */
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


    /**
     * Stops without releasing. The loaded track stays current, so resumeMusic can continue it.
     */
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


    /**
     * Seeks to the position saved by savePlaybackPosition and starts playback.
     */
    private static void resumeMusic() {
        try {
            if (player != null) {
                player.setMediaTime(mediaPosition);
                player.start();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Starts the existing player from where it stands; failures are ignored.
     */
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


    /**
     * First pass of loadAssets: steps fadeCounter, sets the asset step to 0 and loads the bar and
     * yes/no images.
     */
    private void initLoading() {
        updateFadeState(5, 1);
        setProgress(0);
        loadingImage = loadImage("loading");
        yesNoKeysImage = loadImage("Isask");
        globalCounter = 0;
        coinCount = 0;
    }


    /**
     * Marks the current story page done once its text is fully shown and confirm or fire is
     * pressed.
     */
    private void updateStory() {
        if (drawStoryText() && isKeyPressed(49184)) {
            markPageDone();
        }
    }


    private void resetPages() {
        pageIndex = 0;
        for (int i = 0; i < storyPagesSeen.length; i++) {
            storyPagesSeen[i] = true;
        }
    }


    private void markPageDone() {
        storyPagesSeen[pageIndex] = true;
    }


    // Draws the story text in lines of 13 characters; returns true once all lines are shown
    private boolean drawStoryText() {
        // Splits the text into lines of 13 characters. For example, 30 characters give 13, 13 and
        // 4; last is the index of the final line.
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
        setClipArea(0, 0, 240, 320);
        graphics.setColor(textColor);
        graphics.setFont(font);
        // Finished lines are drawn whole. Line visibleLines is typed out, and joins the finished
        // lines when typeLine reports it done.
        for (int line = 0; line <= last && line <= visibleLines; line++) {
            if (line < visibleLines) {
                graphics.drawString(lines[line], textX, textY + line * lineHeight, Graphics.TOP | Graphics.LEFT);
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
        setClipArea(0, 0, 240, 320);
        graphics.setFont(font);
        // Adds about one character every two frames. Once typedChars passes the line's length, or
        // a skip key is pressed when skippable, the count resets and the line is reported done.
        String visible = text.substring(0, typedChars);
        graphics.setColor(16777215);
        graphics.drawString(visible, x, y, Graphics.TOP | Graphics.LEFT);
        if (typeDelay++ > 0) {
            typedChars++;
            typeDelay = 0;
        }
        // Mask 81952 is the right soft key or fire/5.
        if (typedChars <= text.length() && (!skippable || !isKeyPressed(81952))) {
            return false;
        }
        typedChars = 0;
        return true;
    }


    /**
     * Starts a new message with no skipping.
     */
    private void resetTyping() {
        typedLines = 0;
        skippable = false;
        typedChars = 0;
        typeDelay = 0;
    }


    /**
     * Starts a new message that a key press can complete.
     */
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
        // Characters per line come from the width of one sample glyph. For example, a 12-pixel
        // glyph gives 20 per line.
        int charsPerLine = 240 / font.stringWidth("\u8fdb");
        int fullLines = text.length() / charsPerLine;
        int tail = text.length() % charsPerLine;
        String[] lines = new String[fullLines + (tail == 0 ? tail : 1)];
        int last;
        for (last = 0; last < lines.length - (tail == 0 ? tail : 1); last++) {
            lines[last] = text.substring(last * charsPerLine, charsPerLine + last * charsPerLine);
        }
        if (tail != 0) {
            lines[last] = text.substring(last * charsPerLine, tail + last * charsPerLine);
        } else {
            last--;
        }
        setClipArea(0, 0, 240, 320);
        int line;
        // First line shown: while line n (n at least 1) is typing, the view starts at line n-1, so
        // two lines show. Once all are typed it shows the last two.
        if ((line = typedLines > 0 ? typedLines == last + 1 ? last - 1 : typedLines - 1 : 0) < 0) {
            line = 0;
        }
        int slot = 0;
        for (; line <= last && line <= typedLines; line++) {
            if (line < typedLines) {
                graphics.drawString(lines[line], x, y + slot * lineHeight, Graphics.TOP | Graphics.LEFT);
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


    /**
     * Left soft-key label; the pressed look shows while leftButtonDown is set.
     */
    private void drawLeftSoftKey() {
        Image image = leftButtonDown ? keyImages[1] : keyImages[0];
        drawImageSafe(image, 0, 320 - keyImages[leftButtonDown ? 1 : 0].getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    private void drawBackSoftKey() {
        Image image = backButtonDown ? keyImages[9] : keyImages[8];
        // The back label is placed using the height of the left-key image.
        drawImageSafe(image, 0, 320 - keyImages[backButtonDown ? 1 : 0].getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Right soft-key label anchored to the bottom-right corner.
     */
    private void drawRightSoftKey() {
        int index = rightButtonDown ? 3 : 2;
        drawImageSafe(keyImages[index], 240 - keyImages[index].getWidth(), 320 - keyImages[index].getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    private void drawLeftSoftKeyAlt() {
        int index = leftAltButtonDown ? 5 : 4;
        drawImageSafe(keyImages[index], 0, 320 - keyImages[index].getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    private void drawRightSoftKeyAlt() {
        int index = rightAltButtonDown ? 7 : 6;
        drawImageSafe(keyImages[index], 240 - keyImages[index].getWidth(), 320 - keyImages[index].getHeight(), Graphics.TOP | Graphics.LEFT);
    }


    // Frame with a blinking arrow and four sprites running around the border
    private void drawFrame(int titleIndex) {
        fillScreen(0);
        arrowTimer++;
        // The arrow image shows alone for 20 frames, then with its overlay for 20 frames, then the
        // cycle repeats.
        if (arrowTimer < 20) {
            drawImageSafe(uiImages[3], 35, 320 - uiImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
        } else if (arrowTimer >= 20 && arrowTimer < 40) {
            drawImageSafe(uiImages[3], 35, 320 - uiImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
            drawImageSafe(uiImages[4], 35, 320 - uiImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
        } else if (arrowTimer >= 40) {
            drawImageSafe(uiImages[3], 35, 320 - uiImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
            arrowTimer = 0;
        }
        drawImageSafe(uiImages[2], 0, 70, Graphics.TOP | Graphics.LEFT);
        // The sprite runs along one edge at a time: top, right, bottom, left. When it passes that
        // edge's length (188, 104, 200 or 104) it hands over to the next edge.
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
            drawImageSafe(ballImages[0], 0 + topOffset, 83, Graphics.TOP | Graphics.LEFT);
        }
        if (movingRight) {
            drawImageSafe(ballImages[1], 211, 80 + rightOffset, Graphics.TOP | Graphics.LEFT);
        }
        if (movingBottom) {
            drawImageSafe(ballImages[2], 188 - bottomOffset, 215, Graphics.TOP | Graphics.LEFT);
        }
        if (movingLeft) {
            drawImageSafe(ballImages[3], 0, 196 - leftOffset, Graphics.TOP | Graphics.LEFT);
        }
        drawBanner(titleImages[titleIndex]);
    }


    /**
     * Blinks the header (uiImages 0 and 1, 15 frames each) on every screen except role editing,
     * shop and chapter select. Then it slides the banner image right 5 pixels per frame from -100
     * to 240 and wraps.
     */
    private void drawBanner(Image image) {
        if (screenId != 111 && screenId != 113 && screenId != 12 && screenId != 125) {
            blinkTimer++;
            if (blinkTimer < 15) {
                blinkOn = true;
            } else if (blinkTimer >= 15 && blinkTimer < 30) {
                blinkOn = false;
            } else {
                blinkTimer = 0;
            }
            if (screenId != 12 || screenId != 125) {
                drawImageSafe(blinkOn ? uiImages[1] : uiImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Banner scrolls right and wraps around
        titleX = titleX < 240 ? titleX + 5 : -100;
        drawImageSafe(image, titleX, titleY, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Only on the role editor screens: draws the row marker every frame and counts flashTimer
     * through a 12-frame cycle.
     */
    private void drawBlink(int x, int y) {
        flashTimer++;
        if (screenId == 111 || screenId == 113) {
            if (flashTimer < 6) {
                drawImageSafe(arrowLeft, x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (flashTimer >= 6 && flashTimer < 12) {
                drawImageSafe(arrowLeft, x, y, Graphics.TOP | Graphics.LEFT);
                drawImageSafe(arrowLeft, x, y, Graphics.TOP | Graphics.LEFT);
                return;
            }
            if (flashTimer >= 12) {
                drawImageSafe(arrowLeft, x, y, Graphics.TOP | Graphics.LEFT);
                flashTimer = 0;
            }
        }
    }


    /**
     * Draws the pointer at (x, y) and the mirrored arrow at x fadeAlpha on the same row.
     */
    private void drawSongArrows(int x, int y) {
        graphics.setClip(0, 0, 240, 320);
        flashTimer++;
        drawImageSafe(pointerImage, x, y, Graphics.TOP | Graphics.LEFT);
        drawImageSafe(arrowRight, fadeAlpha, y, Graphics.TOP | Graphics.LEFT);
    }


    /**
     * Switches to target behind a wipe only when a screen change is pending.
     */
    private void applyPendingScreen(int target) {
        if (pendingScreen > 0) {
            changeScreen(target);
            globalCounter = -1;
            pendingScreen = 0;
        }
    }


    // Plays each chapter's three tracks one after another (PREFETCHED is a stopped player)
    private void updateChapterMusic() {
        // Chapter 1 plays tracks 0, 3, 4; chapter 2 plays 9, 7, 8; chapter 3 plays 1, 2, 5.
        // playMusic ignores the current track, so each track plays once. When it stops
        // (PREFETCHED, not hidden), the next part's flag is set. After the third part, control
        // reaches the last line and notesLeft 0 ends the stage.
        switch (choiceIndex) {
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
                if (player.getState() == Player.PREFETCHED && ch1Part1 && !hidden) {
                    ch1Part1 = false;
                    ch1Part2 = true;
                    return;
                }
                if (player.getState() == Player.PREFETCHED && ch1Part2 && !hidden) {
                    ch1Part2 = false;
                    ch1Part3 = true;
                    return;
                }
                if (player.getState() == Player.PREFETCHED && ch1Part3 && !hidden) {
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
                if (player.getState() == Player.PREFETCHED && ch2Part1 && !hidden) {
                    ch2Part1 = false;
                    ch2Part2 = true;
                    return;
                }
                if (player.getState() == Player.PREFETCHED && ch2Part2 && !hidden) {
                    ch2Part2 = false;
                    ch2Part3 = true;
                    return;
                }
                if (player.getState() == Player.PREFETCHED && ch2Part3 && !hidden) {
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
                if (player.getState() == Player.PREFETCHED && ch3Part1 && !hidden) {
                    ch3Part1 = false;
                    ch3Part2 = true;
                    return;
                }
                if (player.getState() == Player.PREFETCHED && ch3Part2 && !hidden) {
                    ch3Part2 = false;
                    ch3Part3 = true;
                    return;
                }
                if (player.getState() == Player.PREFETCHED && ch3Part3 && !hidden) {
                    ch3Part3 = false;
                    break;
                }
                return;
            default:
                return;
        }
        notesLeft = 0;
    }


    // Fills a rectangle with an ARGB colour; opaque colours use fillRect, translucent ones drawRGB
    private static void fillRectAlpha(Graphics g, int x, int y, int width, int height, int argb) {
        if (width > 0 && height > 0) {
            // Fully opaque alpha (0xFF) uses a plain fill; alpha 0 draws nothing.
            if ((argb & ~0xffffff) == 0xFF000000) {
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
                    // Example: a 240 by 320 area has 76800 pixels and fills in 17 copies (1, 2, 4,
                    // ..., 65536, then the remaining 11264).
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


    /**
     * Draws the width-by-height part of image starting at (srcX, srcY) onto (x, y), by clipping
     * and offsetting the whole image.
     */
    private static void drawRegion(Image image, int x, int y, int width, int height, int srcX, int srcY) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
    }


    /**
     * menuPage 0..2 selects the store for slots 1..3; any other value loads nothing.
     */
    private void loadRole() {
        String store;
        if (menuPage == 0) {
            store = "creatRole1";
        } else if (menuPage == 1) {
            store = "creatRole2";
        } else {
            if (menuPage != 2) {
                return;
            }
            store = "creatRole3";
        }
        loadRecord(store);
    }


    /**
     * Saves to the store for slot menuPage (0..2); any other value saves nothing.
     */
    private void saveRole() {
        String store;
        if (menuPage == 0) {
            store = "creatRole1";
        } else if (menuPage == 1) {
            store = "creatRole2";
        } else {
            if (menuPage != 2) {
                return;
            }
            store = "creatRole3";
        }
        saveRecord(store);
    }


    /**
     * Like saveRole, but first marks the slot as present in stageCleared, so the saved record
     * includes that flag.
     */
    private void createRole() {
        String store;
        if (menuPage == 0) {
            stageCleared[0] = true;
            store = "creatRole1";
        } else if (menuPage == 1) {
            stageCleared[1] = true;
            store = "creatRole2";
        } else {
            if (menuPage != 2) {
                return;
            }
            stageCleared[2] = true;
            store = "creatRole3";
        }
        saveRecord(store);
    }


    /**
     * The resume slot is the first of settings 7..10 that is set (1..4), with resumeMode -2; if
     * none is set, resumeMode is -1.
     */
    private void findResumeSlot() {
        if (settings[7] == 1) {
            resumeMode = -2;
            resumeSlot = 1;
            return;
        }
        if (settings[8] == 1) {
            resumeMode = -2;
            resumeSlot = 2;
            return;
        }
        if (settings[9] == 1) {
            resumeMode = -2;
            resumeSlot = 3;
            return;
        }
        if (settings[10] == 1) {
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


    /**
     * Defaults for a new slot: intro not done, no scores, no money, nothing bought, role 0 with
     * both alternative flags on.
     */
    private void resetSaveData() {
        introFinished = false;
        bestScore = 0;
        bestCombo = 0;
        progress = 0;
        altHair = true;
        altOutfit = true;
        choiceType = 0;
        itemsBought = 0;
        money = 0;
        settings[0] = 0;
        settings[1] = 0;
        settings[2] = 0;
        settings[3] = 0;
        settings[4] = 0;
        settings[5] = 0;
        settings[6] = 0;
        settings[7] = 0;
        settings[8] = 0;
        settings[9] = 0;
        settings[10] = 0;
        settings[11] = 0;
        settings[12] = 0;
        settings[13] = 0;
        settings[14] = 0;
    }


    /**
     * Chooses the screen after a stage. Chapter runs go back to chapter select with the chapter
     * index cleared, and return without a change when choiceIndex is already 0. Playlists return
     * to a cleared playlist screen. The tutorial practice goes back to the script two lines on,
     * unless choiceIndex is a value other than -1 or 0. Single songs return to song select.
     */
    private void continueAfterResults() {
        int next;
        if (autoPlay) {
            if (bonusReady) {
                if (choiceIndex == 0) {
                    return;
                }
                prepareStage();
                loadPanelImages();
                running = true;
                choiceIndex = 0;
                for (int i = 0; i < itemCollected.length; i++) {
                    itemCollected[i] = false;
                }
                next = 125;
            } else {
                loadSongSelectImages();
                discX = 148;
                discY = 70;
                frameX = 0;
                frameY = 95;
                listY = 105;
                fadeAlpha = 100;
                popupState = 0;
                selectedItem = -1;
                for (int i = 0; i < itemCollected.length; i++) {
                    itemCollected[i] = false;
                }
                for (int i = 0; i < slotFilled.length; i++) {
                    slotFilled[i] = false;
                }
                bonusReady = false;
                next = 119;
            }
        } else if (tutorialStep != 0) {
            for (int i = 0; i < padEnergy.length; i++) {
                padEnergy[i] = maxEnergy / 2;
            }
            if (choiceIndex != -1 && choiceIndex != 0) {
                return;
            }
            tutorialStep += 2;
            next = 122;
        } else {
            loadSongSelectImages();
            discX = 148;
            discY = 100;
            frameX = 0;
            frameY = 130;
            listY = 140;
            fadeAlpha = 100;
            popupState = 0;
            hidden = false;
            autoPlay = false;
            battleCount = 0;
            battleTimer = 0;
            bonusReady = false;
            for (int i = 0; i < itemCollected.length; i++) {
                itemCollected[i] = false;
            }
            next = 117;
        }
        screenId = next;
    }


    /**
     * Screen 129 shows the site message. The left soft key quits and opens the site; the right
     * soft key frees the image and returns to the main menu.
     */
    private void drawExitConfirm() {
        if (exitImage == null) {
            exitImage = loadImage("exit");
        }
        drawImageSafe(exitImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawScrollText(exitMessage, 16777215);
        drawStatusLine("\u786e\u5b9a", "\u8fd4\u56de");
        if (isKeyPressed(32768)) {
            openSiteOnExit = true;
            exitGame();
            return;
        }
        if (isKeyPressed(65536)) {
            exitImage = null;
            screenId = 5;
        }
    }


    /**
     * Screen 130. Step 0 asks whether to quit; back returns to the main menu, or to the pause menu
     * when firstRun is set. Step 1 shows the site message, and then either soft key quits, the
     * left one also opening the site.
     */
    private void drawQuitMenu() {
        graphics.setClip(0, 0, 240, 320);
        switch (exitStep) {
            case 0:
                if (exitImage == null) {
                    exitImage = loadImage("exit");
                }
                drawImageSafe(exitImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(16777215);
                graphics.drawString("\u662f\u5426\u9000\u51fa", 120, 160, Graphics.TOP | Graphics.HCENTER);
                drawStatusLine("\u662f", "\u5426");
                if (isKeyPressed(32768)) {
                    exitStep++;
                    return;
                }
                if (isKeyPressed(65536)) {
                    exitImage = null;
                    if (!firstRun) {
                        screenId = 5;
                        return;
                    }
                    screenId = 9;
                    return;
                }
                break;
            case 1:
                drawImageSafe(exitImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawScrollText(quitMessage, 16777215);
                drawStatusLine("\u786e\u5b9a", "\u9000\u51fa");
                if (isKeyPressed(32768)) {
                    openSiteOnExit = true;
                } else if (!isKeyPressed(65536)) {
                    break;
                }
                exitGame();
                break;
            default:
                break;
        }
    }


    /**
     * Screen 131 asks whether to return to the main menu. Confirm resets through resetGame; back
     * returns to the pause menu.
     */
    private void drawConfirm() {
        fillScreen(0);
        graphics.setColor(16777215);
        graphics.drawString(confirmMessage, 120, 160, Graphics.TOP | Graphics.HCENTER);
        drawStatusLine("\u786e\u5b9a", "\u8fd4\u56de");
        if (isKeyPressed(32768)) {
            popupState = 0;
            resetGame();
            return;
        }
        if (isKeyPressed(65536)) {
            screenId = 9;
        }
    }


    /**
     * Moves the loader on by one step.
     */
    private void advanceLoadStep(int delay, int phase) {
        loadStep++;
    }


    private static void setProgress(int step) {
        assetLoadStep = step;
    }


    private void changeScreen(int target) {
        screenId = target;
        actionCode = 0;
    }


    /**
     * Puts the shop list, page cursor and dialog state back to the start and clears typing.
     */
    private void initShop() {
        rowCursor = 0;
        rowScroll = 0;
        shopState = 0;
        pageCursor = 0;
        pageScroll = 0;
        currentPage = 0;
        resetTyping();
    }


    private void prepareMapSelect() {
        messageIndex = -1;
        resetTyping();
    }


    // a popup that OK or back closes
    private void processDialog(int index) {
        if (isKeyPressed(32768) || isKeyPressed(65536)) {
            popupState = 0;
            resetTyping();
        }
    }


    /**
     * Clears the round score, playlist position and waiting state before a stage loads.
     */
    private void resetRound() {
        roundScore = 0;
        songIndex = 0;
        comboCount = 0;
        bonusLocked = false;
    }


    /**
     * Returns to the main menu with fresh level state and reloads the menu pieces after freeing
     * everything else.
     */
    private void resetGame() {
        initLevel();
        releaseAllImages();
        loadSpriteImages();
    }


    /**
     * Turns fastMode on once the rage gauge is full (50).
     */
    private void updateFastMode() {
        if (rageGauge >= 50) {
            fastMode = true;
        }
    }


    /**
     * Thins the wipe bars on each call and opens the results screen once the wipe has finished
     * (actionCode -1).
     */
    private void wipeOutToResults() {
        updateWipe(0);
        if (actionCode == -1) {
            loadSpriteImages();
            screenId = 18;
        }
    }


    /**
     * Counts one voice prompt and marks it as playing.
     */
    private void playPrompt() {
        promptCount++;
        voicePlaying = true;
    }
}
