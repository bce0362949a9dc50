import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends FullCanvas implements Runnable {

    // ===== 标识与状态 =====
    public static int tickCount, idleTicks;
    public int counter;

    public int[] cellX, cellY, cellW, cellFlags, cellIndex, cellState;

    // ===== 画笔 =====
    public static Graphics graphics;
    public static int frameTick, keyBits, pendingAction;
    public static int screenId = 6;

    // ===== 图像资源 =====
    public Image[] buttonImages2;
    public Image[] alternateImages, roleImages, headImages, arrowImages;
    public Image loadingImage;
    public Image[] helpImages, iconImages;
    public Image backgroundImage;
    public static Image splashImage;
    public Image banner, pressStartImage, arrowImage;
    public Image numberImage;
    public Image[] bannerImages;
    public Image buttonImage, arrowImage2;
    public Image[] hintImages;

    // ===== 标记 =====
    public static boolean flagA = false, fastMode = false;
    public static boolean running = true;
    public static byte keyAction;

    public static Image cursorImage2, cachedImage;
    public static long startTime, frameTime;
    public static long[] timeStamps;

    // 文本与菜单
    public final String[] menuLabels;
    public String[] labels, helpTexts;

    public static int actionCounter;
    public byte[] bufferC;
    public boolean flushPending;
    public int animOffset, animPhase;

    // 游戏状态
    public static int coinCount;
    public static int frameCounter;
    public static byte mediaType;
    public static boolean demoMode;
    public static byte mediaRepeat;

    public static boolean levelLocked, assetsLoaded;

    // 播放器
    public static Player player;

    // ===== 图像资源 =====
    public Image[] chartIcons;
    public Image lightImage;
    public Image[] keyImages, uiImages, ballImages, actorImages;

    // UI 图
    public static Image arrowLeft, arrowRight, pointerImage;
    public Image[] textBoxImages;
    public static Image cornerImage;

    public static int drawOffset;

    public boolean hidden;
    public boolean canSkip;
    public boolean markerHighlighted;
    public int choiceType;
    public boolean introActive;
    public static boolean autoPlay;
    public boolean firstRun;
    public static long mediaPosition;
    public static int[] enemyHp;
    public int bonusScore;
    public int[] anchorPos;
    public int baseX, baseY, markerX1, markerY1, markerX2, markerY2;
    public int drawMode;
    public boolean flashPhase;

    public int lane0X, lane0Y, lane1X, lane1Y, lane2X, lane2Y, lane3X, lane3Y;

    public int flashCounter;
    public int animStep;
    public int[] comboWeights;
    public boolean[] itemCollected;
    public boolean effectActive;
    public int effectFrame;
    // ====== 其他 ======
    public static int menuOffset, menuLength;
    public int bannerState;

    private static boolean isMenuKeyHeld(){
        boolean holding = (keyBits & 0x10000)!=0;
        if(holding) return true;
        return false;
    }
    private static boolean isSelectKeyHeld(){
        boolean holding = (keyBits & 0x404)!=0;
        if(holding) return true;
        return false;
    }
    private static void runGarbageCollection(){
        System.gc();
    }

    // 分步加载资源，每次调用执行一步
    private void loadAssets(){
        drawFilledScreen(0); 
        if(GameScreen.idleTicks <= 0) {
            setClipRect(0, 0, 240, 320 );
            if (GameScreen.coinCount  == 0) {
                this.initLoading();
                this.drawFilledScreen(0);
            }
            GameScreen.idleTicks = 1;
        }
      
        // 进度条宽度
        int progressWidth =  240 * GameScreen.frameCounter  / 16;
        this.drawText("装载中......", -1, 275,16777215,0);
        this.graphics.setClip(0, (320 - this.loadingImage.getHeight()) / 2, progressWidth, this.loadingImage.getHeight());
        this.drawIfPresent(this.loadingImage, 0, (320 - this.loadingImage.getHeight()) / 2, 0 | 0x00000010 | 0x00000004);
        if(GameScreen.frameCounter  == 0) {
            
        }
        else if(GameScreen.frameCounter  == 1) {
        	runGarbageCollection();               
        }
        else if(GameScreen.frameCounter   == 2) {
        	for(int i = 0; i < this.uiImages.length; ++i) {
        		this.uiImages[i] = loadImage("UI"+i);
        	}               
            this.ballImages[0] = loadImage("ball0");
            this.ballImages[1] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), 5);
            this.ballImages[2] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), 2);
            this.ballImages[3] = Image.createImage(this.ballImages[0], 0, 0, this.ballImages[0].getWidth(), this.ballImages[0].getHeight(), 7);
            for(int i = 0; i < this.actorImages.length; ++i) {
            	this.actorImages[i] = loadImage("title"+i);
            }
        }else if(frameCounter  == 3) {
        	splashImage = loadImage("splash");
        	for(int i = 0; i < this.keyImages.length; ++i) {
            	this.keyImages[i] = loadImage("key"+i);
            }               
            this.banner = loadImage("splash1");
            this.pressStartImage = loadImage("warn");
            this.arrowImage = loadImage("cunkuang");
        }
        else if(frameCounter  >= 4 && frameCounter <= 12) {
        	
        }
        else if(frameCounter  >= 13 && frameCounter < 14) {        	
        	for(int i = 0; i < this.chartIcons.length; ++i) {
        		this.chartIcons[i] = loadImage("h"+i);
        	} 
            lightImage = loadImage("deng");
        }
        else if(frameCounter == 15) {
            for(int i = 0; i < this.textBoxImages.length; ++i) {
                this.textBoxImages[i] = loadImage("textkuang"+i);
            }
        }
        else {
            // 加载完毕
            GameScreen.screenId  = 126;
            idleTicks = 1;
            bannerState = 0;
            return;
        }               
        
        frameCounter++;
    }

    private void updateGame(){
    	frameTime = System.currentTimeMillis();
        if (this.assetsLoaded) {
        	GameScreen.screenId  = 16;
        	return;
        }
        if (this.levelLocked) {
            this.updateTextInput(  );
            updateFadeState2();
            return;
        }
        for (int i = 0; i < enemyHp.length; ++i) {
            if (enemyHp[i] <= 0) {
                this.loadSpriteImages( );
                GameScreen.screenId  = 18;
            }
        }

        if(player != null && player.getState() != 400 && player.getState() != 0 && !autoPlay) {
            GameScreen.actionCounter  = 0;
        }
        this.decrementHoldTimer();
        this.updateTextInput();
        this.paintFrame();
        this.updateGame2();
        this.handlePendingDialog();
        this.drawScore(drawOffset, this.baseX + 25, this.baseY);
        finishFrame();

        // 暂停
        if(isKeyPressed(32768) && !this.introActive) {
            for(int i = 0; i < this.helpImages.length; ++i) {
            	this.helpImages[i] = loadImage("pause"+i);
            }               
            this.arrowLeft = loadImage("selRolep");
            this.arrowRight = Image.createImage(this.arrowLeft, 0, 0, this.arrowLeft.getWidth(), this.arrowLeft.getHeight(), 2);
            this.hidden = true;
            if(demoMode){
            	savePlaybackPosition();
                pauseMusic();
            }           
        	GameScreen.screenId  = 9;
            this.loadMenu( 3, 1);
            idleTicks = -1;
            System.currentTimeMillis();
        }
    }

    private static void savePlaybackPosition(){
        if(player != null) {
            mediaPosition = player.getMediaTime();
        }
    }

    private void decrementHoldTimer(){
        if(this.animOffset > 0) {
            if(this.animPhase > 0) {
                --this.animPhase;
            }
        }
        
    }

    private static void handlePendingDialog(){
        if(flagA) return;
        if(!GameScreen.levelLocked && GameScreen.screenId  == 7) {
            drawStatusLine(null, null);
        }
    }

    private void selectLaneByKey(){
         if(isKeyPressed(2)) {
            this.drawMode = 1;
            this.effectActive = true;
        }else if(isKeyPressed(8)) {
            this.drawMode = 3;
            this.effectActive = true;
        }else if(isKeyPressed(128)) {
            this.drawMode = 7;
            this.effectActive = true;
        }else if(isKeyPressed(512)) {
            this.drawMode = 9;
            this.effectActive = true;
        }
    }

    private void completeLaneBonus(int mIndex) {
        if(itemCollected[0] && itemCollected[1] && itemCollected[2] && itemCollected[3]) {
            this.bonusScore += 2000;
            if(comboWeights[mIndex] >= 6) {
                this.bonusScore += 6000;
            }else if(comboWeights[mIndex] >= 3) {
                this.bonusScore += 3500;
            }
            for(int i = 0; i < itemCollected.length; ++i) {
                itemCollected[i] = false;
            }
            this.unlockAndPlayRole();
        }
    }

    private void drawLanes(){      	    	
        this.graphics.setClip(this.lane0X, this.lane0Y, this.iconImages[0].getWidth(), this.iconImages[0].getHeight());
        this.drawIfPresent(this.iconImages[0], this.lane0X, this.lane0Y, 0 | 0x00000010 | 0x00000004);
                
        this.graphics.setClip(this.lane1X, this.lane1Y, this.iconImages[0].getWidth(), this.iconImages[0].getHeight());
        this.drawIfPresent(this.iconImages[0], this.lane1X, this.lane1Y, 0 | 0x00000010 | 0x00000004);
        
        this.graphics.setClip(this.lane2X, this.lane2Y, this.iconImages[0].getWidth(), this.iconImages[0].getHeight());
        this.drawIfPresent(this.iconImages[0], this.lane2X, this.lane2Y, 0 | 0x00000010 | 0x00000004);
        
        this.graphics.setClip(this.lane3X, this.lane3Y, this.iconImages[0].getWidth(), this.iconImages[0].getHeight());
        this.drawIfPresent(this.iconImages[0], this.lane3X, this.lane3Y, 0 | 0x00000010 | 0x00000004);        

        if(drawMode != 1 || drawMode != 3 || drawMode != 7||drawMode != 9){
            for(int i = 0; i < this.comboWeights[0]; ++i) {                   
                this.drawImageClipped(this.backgroundImage, this.lane0X + 6 + i * 13, this.lane0Y + 1, this.backgroundImage.getWidth() / 2, this.backgroundImage.getHeight(), 0, 0);
            }
            
            for(int i = 0; i < this.comboWeights[1]; ++i) {                   
                this.drawImageClipped(this.backgroundImage, this.lane1X + 6 + i * 13, this.lane1Y + 1, this.backgroundImage.getWidth() / 2, this.backgroundImage.getHeight(), 0, 0);
            }
            
            for(int i = 0; i < this.comboWeights[2]; ++i) {                   
                this.drawImageClipped(this.backgroundImage, this.lane2X + 6 + i * 13, this.lane2Y + 1, this.backgroundImage.getWidth() / 2, this.backgroundImage.getHeight(), 0, 0);
            }
            
            for(int i = 0; i < this.comboWeights[3]; ++i) {                   
                this.drawImageClipped(this.backgroundImage, this.lane3X + 6 + i * 13, this.lane3Y + 1, this.backgroundImage.getWidth() / 2, this.backgroundImage.getHeight(), 0, 0);
            }
        }
        
        switch(this.drawMode){
            case 1: {
                this.completeLaneBonus(0);                   
                for(int i = 0; i < this.comboWeights[0]; ++i) {
                    this.drawImageClipped(this.backgroundImage, this.lane0X + 6 + i * 13, this.lane0Y + 1, this.backgroundImage.getWidth() / 2, this.backgroundImage.getHeight(), this.animStep * 12, 0);
                }
                this.animStep = this.animStep < 2 ? this.animStep + 1 : 0;
                this.itemCollected[0] = true;                    
                break;
            }
            case 3: {
                this.completeLaneBonus(1);                   
                for(int i = 0; i < this.comboWeights[1]; ++i) {
                    this.drawImageClipped(this.backgroundImage, this.lane1X + 6 + i * 13, this.lane1Y + 1, this.backgroundImage.getWidth() / 2, this.backgroundImage.getHeight(), this.animStep * 12, 0);
                }
                this.animStep = this.animStep < 2 ? this.animStep + 1 : 0;
                this.itemCollected[1] = true;   
                    
                break;
            }
            case 7: {
                this.completeLaneBonus(2);
                    
                for(int i = 0; i < this.comboWeights[2]; ++i) {
                    this.drawImageClipped(this.backgroundImage, this.lane2X + 6 + i * 13, this.lane2Y + 1, this.backgroundImage.getWidth() / 2, this.backgroundImage.getHeight(), this.animStep * 12, 0);
                }
                this.animStep = this.animStep < 2 ? this.animStep + 1 : 0;
                this.itemCollected[2] = true;   
                    
                break;
            }
            case 9: {
                this.completeLaneBonus(3);                    
                for(int i = 0; i < this.comboWeights[3]; ++i) {
                    this.drawImageClipped(this.backgroundImage, this.lane3X + 6 + i * 13, this.lane3Y + 1, this.backgroundImage.getWidth() / 2, this.backgroundImage.getHeight(), this.animStep * 12, 0);
                }
                this.animStep = this.animStep < 2 ? this.animStep + 1 : 0;
                this.itemCollected[3] = true;                                        
                break;
            }
        }
    }

    private void setLayoutLeft(){
        switch(this.choiceType) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                this.markerX1 = 14;
                this.markerX2 = 14;
                this.markerY1 = 25;
                this.markerY2 = 25;
                return;
            }
        }

        return;
    }

    private void setLayoutRight(){
        switch(this.choiceType) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                this.markerX1 = 152;
                this.markerX2 = 152;
                this.markerY1 = 25;
                this.markerY2 = 25;
                return;
            }
        }

        return;
    }

    private void setLayoutBottomLeft(){
        switch(this.choiceType) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                this.markerX1 = 14;
                this.markerX2 = 14;
                this.markerY1 = 183;
                this.markerY2 = 183;
                return;
            }
        }

        return;
    }

    private void setLayoutBottomRight(){
        switch(this.choiceType) {
            case 0: 
            case 1: 
            case 2: 
            case 3: {
                this.markerX1 = 152;
                this.markerX2 = 152;
                this.markerY1 = 183;
                this.markerY2 = 183;
                return;
            }
        }

        return;
    }

    private void drawHeaderIcon(Image image){
        this.drawIfPresent(image, 2, 3, 0 | 0x00000010 | 0x00000004);
    }

    private void drawRightMarker(Image image){
        this.drawIfPresent(image, this.markerX2, this.markerY2, 0 | 0x00000010 | 0x00000004);
    }

    private void drawLeftMarker(Image image){
        this.drawIfPresent(image, this.markerX1, this.markerY1, 0 | 0x00000010 | 0x00000004);
    }

    private void drawRoleIcons(){
        if(this.choiceType == 0) {
            this.drawLeftMarker(this.markerHighlighted ? this.headImages[2] : this.headImages[3]);
            if(this.canSkip) {
                this.drawHeaderIcon(this.roleImages[2]);
                this.drawRightMarker(this.arrowImages[2]);
                return;
            }

            this.drawHeaderIcon(this.roleImages[3]);
            this.drawRightMarker(this.arrowImages[3]);
        }
        else if(this.choiceType == 1) {
            this.drawLeftMarker(this.markerHighlighted ? this.headImages[0] : this.headImages[1]);
            if(this.canSkip) {
                this.drawHeaderIcon(this.roleImages[0]);
                this.drawRightMarker(this.arrowImages[0]);
                return;
            }

            this.drawHeaderIcon(this.roleImages[1]);
            this.drawRightMarker(this.arrowImages[1]);
        }
        else if(this.choiceType == 2) {
            this.drawLeftMarker(this.markerHighlighted ? this.headImages[5] : this.headImages[6]);
            if(this.canSkip) {
                this.drawHeaderIcon(this.roleImages[5]);
                this.drawRightMarker(this.arrowImages[5]);
                return;
            }

            this.drawHeaderIcon(this.roleImages[6]);
            this.drawRightMarker(this.arrowImages[6]);
        }
        else {
            if(this.choiceType != 3) {
                return;
            }

            this.drawLeftMarker(this.markerHighlighted ? this.headImages[4] : this.headImages[7]);
            if(this.canSkip) {
                this.drawHeaderIcon(this.roleImages[4]);
                this.drawRightMarker(this.arrowImages[4]);
                return;
            }

            this.drawHeaderIcon(this.roleImages[7]);
            this.drawRightMarker(this.arrowImages[7]);
        }
    }

    private void drawEffectFrame(int x, int y){
        if(this.effectActive) {
            if(this.effectFrame < 3) {
                this.drawIfPresent(this.buttonImages2[0], x, y, 0 | 0x00000010 | 0x00000004);
            }
            else if(this.effectFrame >= 3 && this.effectFrame < 6) {
                this.drawIfPresent(this.buttonImages2[1], x, y, 0 | 0x00000010 | 0x00000004);
            }
            else if(this.effectFrame >= 6 && this.effectFrame < 9) {
                this.graphics.setColor(0);
                this.graphics.fillRect(x, y, this.buttonImages2[1].getWidth(), this.buttonImages2[1].getHeight());
            }
            else if(this.effectFrame >= 9) {
                this.effectFrame = 0;
                this.effectActive = false;
            }

            ++this.effectFrame;
        }
    }

    // 在两组四格图像之间交替闪烁
    private void drawAnimatedQuad(int q0A,int q1A,int q2A,int q3A, int q0B,int q1B,int q2B,int q3B,int xIndex1, int yIndex1, int xIndex2, int yIndex2, Image[] quadImages) {
        if(this.flashPhase){
            this.graphics.drawImage(quadImages[q0A], this.anchorPos[xIndex1], this.anchorPos[yIndex1], 0 | 0x00000010 | 0x00000004);
            this.graphics.drawImage(quadImages[q1A], this.anchorPos[xIndex2], this.anchorPos[yIndex1], 0 | 0x00000010 | 0x00000004);
            this.graphics.drawImage(quadImages[q2A], this.anchorPos[xIndex1], this.anchorPos[yIndex2], 0 | 0x00000010 | 0x00000004);
            this.graphics.drawImage(quadImages[q3A], this.anchorPos[xIndex2], this.anchorPos[yIndex2], 0 | 0x00000010 | 0x00000004);
            --this.flashCounter;
            if(this.flashCounter == 0) {
                this.flashPhase = false;
            }
        }
        else {
            this.graphics.drawImage(quadImages[q0B], this.anchorPos[xIndex1], this.anchorPos[yIndex1], 0 | 0x00000010 | 0x00000004);
            this.graphics.drawImage(quadImages[q1B], this.anchorPos[xIndex2], this.anchorPos[yIndex1], 0 | 0x00000010 | 0x00000004);
            this.graphics.drawImage(quadImages[q2B], this.anchorPos[xIndex1], this.anchorPos[yIndex2], 0 | 0x00000010 | 0x00000004);
            this.graphics.drawImage(quadImages[q3B], this.anchorPos[xIndex2], this.anchorPos[yIndex2], 0 | 0x00000010 | 0x00000004);
            ++this.flashCounter;
            if(this.flashCounter > 25) {
                this.flashPhase = true;
            }
        }
    }
    
	private void updateMenu2(){		
		if((keyBits & 0x10000) != 0) {//return
			if(firstRun) {
                idleTicks = -1;
				screenId = 9;
            } else {
				screenId = 5;
            }
			keyAction = -1;
			menuOffset = 0;
			mediaType = 0;
			return;
		}
		
		if(mediaRepeat == 7) {
			if(isSelectKeyHeld()) {
                keyAction = 2;
                idleTicks = 0;
            }
            else if(isKeyPressed(51488)) {
                   keyAction = 1;
                   idleTicks = 0;
            }
		}else if(mediaRepeat == 5) {// 音效开关
			
			if(isKeyPressed(8256) || isKeyPressed(64)) {
                demoMode = !demoMode;                
                idleTicks = 0;
                if(!demoMode){
                	stopMusic();
                }
                else if(!firstRun) {
                	playMusic(10);
                }                    
            }
		}
		
		if(mediaRepeat == 6) {
         	drawFilledScreen(0);
         	this.drawText("关于^发行商:^示例游戏^出版社^客服电话:^000-00000000^客服邮箱:^service@publisher.example^" ,16777215);
          	this.drawRightTopBanner();
        }else if(mediaRepeat == 7) {
        	drawFilledScreen(0);
        	this.drawText("帮助^世界巡演：剧情模式，^体验从小人物成长为大^明星的坎坷之路。^排练室：在这里替换角^色和改变造型，同时可^以查看自己在游戏中的^各项记录。^经典重现：选择一首或^多首歌曲，立刻开始游^戏。^购物中心：用游戏中挣^得的点数解锁各类服装^和道具，服装或发^型购买成功后才能^改变角色的造型^游戏中四个区域的上^方有能量槽，代表当前^该区的热度。四个区域^热度越高金钱增加^的越多，中心处作^为按键基准的四个圆环^会随着游戏的进行而变^色。蓝色代表正常，绿^色代表出现了一些错误^，红色则代表游戏即将^失败。^游戏操作：^左软键：确定^（游戏中暂停游戏）^右软键：返回^2/4/6/8键：上/左/右/下^（游戏中分别对应4个方^向的光标）^1/3/7/9键：^切换舞台区域^5键：确定^祝您游戏愉快！", 16777215);
        	this.drawStatusLine(null, "返回");
        }
		else if(mediaRepeat == 5){
			drawFilledScreen(0);
          	
          	if(demoMode) {               		
                this.graphics.setClip((240 - this.cornerImage.getWidth()) / 2 - 15, 148, this.cornerImage.getWidth(), 26);                        
                this.drawIfPresent(this.cornerImage, (240 - this.cornerImage.getWidth()) / 2 - 15, 147, 0 | 0x00000010 | 0x00000004);
                
            }else {
            	this.graphics.setClip((240 - this.cornerImage.getWidth()) / 2 - 15, 147, 190, 36);                  
                this.drawIfPresent(this.cornerImage, (240 - this.cornerImage.getWidth()) / 2 - 15, 121, 0 | 0x00000010 | 0x00000004);
            }
          	
          	this.graphics.setClip(0, 0, 240, 320);          	
            this.drawIfPresent(this.pointerImage, 180, 145, 0 | 0x00000010 | 0x00000004);
            this.drawRightTopBanner();
		}
		
		
		if(mediaRepeat == 7){
			if(menuOffset < menuLength - 1) {
				this.drawStatusLine( "下一页", null);
			}
		}
	}

}
