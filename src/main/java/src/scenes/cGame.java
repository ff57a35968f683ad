/*
 * Runs one timed block-clearing level: it builds the header, the dialogs and the grid, then each
 * frame update() dispatches on updateState to gameplay, tutorial hints, level-up, game-over or
 * ornament-reward logic. render() and postStageRender() draw the grid, the dimming overlays, the
 * reindeer and the pooled particle effects. Button and powerup clicks arrive through message(),
 * and rewarded-ad outcomes arrive through the onReward callbacks, which only set flags that
 * update() applies later. Setup runs as create(), which queues atlases, then continueCreate(),
 * which reads them and builds the UI, then finalizeCreate(). The static level field persists
 * across scenes, so btnNext's increment carries into the reloaded scene.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswGroup;
import fsw.gfx.fswRenderView;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;
import fsw.tween.fswTweenerCallback;

import src.data.RewardState;
import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.data.cTipData;
import src.entity.cAnimation;
import src.entity.cLevelChunk;
import src.entity.cOTaskGroup;
import src.entity.cPopupMessage;
import src.entity.cPowerupButton;
import src.entity.cTimeBar;
import src.entity.cTipBox;
import src.grid.cGrid;

public class cGame extends cScene implements ifswMessageReceiver
{
	/**
	 * Message keys sent to cMain.thisPtr.message: level data and tip data are looked up by level
	 * number, and the time tip is looked up with -1.
	 */
	public static final String GET_LEVEL_DATA = "get_level_data";
	public static final String GET_MAX_LEVEL  = "get_max_level";
	public static final String GET_TIP_DATA = "get_tip_data";
	
	/**
	 * Per-frame mode read by update(), render() and postStageRender(). update() has no case for
	 * rewarded_ad or ornament_message, so in those modes the grid is not updated; ornament_message
	 * is checked only when choosing whether to render effectsView.
	 */
	enum UpdateState
	{
		game_update,
		levelup_update,
		gameover_update,
		hint_update,
		hint_transition,
		ornament_reward,
		ornament_message,
		rewarded_ad,
		game_nothing,
	};
	
	/**
	 * Powerup the player is placing on the grid, exposed to the grid through getPowerupId();
	 * nothing means no placement is pending.
	 */
	public enum PlacePowerup
	{
		nothing,
		hammer,
		bomb,
		crossbomb,
		present,
	};
	
	/**
	 * Current mode; it starts as game_update in continueCreate and is changed by the tip,
	 * level-up, game-over, reward and ornament paths.
	 */
	private UpdateState		updateState;
	
	private TextureAtlas	gameAtlas;
	/**
	 * Set in the constructor so other classes and the anonymous listeners can reach the live
	 * scene, for example the tree listener's call to showTaskDialog.
	 */
	public static cGame		thisPtr;
	/**
	 * One-based level number shared across scenes; stars[level - 1] and the level-data lookup both
	 * rely on it being at least 1.
	 */
	public static int		level;
	private int				score;
	private cGrid			grid;
	private fswAtlasImage	background;
	private fswDialog		header;
	private fswAtlasImage	levelBack;
	private fswGroup		levelHolder;

	private cPowerupButton	pupHammer;
	private cPowerupButton	pupBombs;
	private cPowerupButton	pupTime;
	private PlacePowerup	powerupId;
	private Label			levelText;
	/**
	 * Header bar that shows timeLeft/maxTime and later supplies the star count for the complete
	 * dialog.
	 */
	private cTimeBar		timeBar;
	/**
	 * Seconds added back to timeLeft for each block broken by autoCompleteBreakBlock, capped at
	 * maxTime.
	 */
	private float			timePerBlock;
	/**
	 * Countdown in seconds; it drops only while shouldTimeAdvance() holds, and reaching zero opens
	 * the ad offer or ends the game.
	 */
	private float			timeLeft;
	/**
	 * Full time for the level, fixed once in continueCreate; the time bar fraction and the
	 * recharge targets are measured against it.
	 */
	private float			maxTime;
	
	private fswDialog		bombDlg;
	private fswDialog		powerupUseDlg;
	
	public fswDialog		pauseDlg;
	private fswDialog		completeDlg;
	private fswDialog		gameOverDlg;
	private fswDialog		rateDlg;
	private fswDialog		rewardDlg;
	private fswDialog		rewardDlgV2;
	private fswDialog 		taskDialog;
	private fswDialog 		collectionRewardDialog;
	private Label			ornamentAvailableTimeLabel;
	protected fswDialog ornamentEnabledDlg;
	private fswAtlasImage	ornamentImgDialog;
	private fswAtlasImage	ornamentImg2;
	/**
	 * Seconds left in ornament_reward before the collection dialog opens; set to 11 so the roughly
	 * 9.4-second ornament animation can finish first.
	 */
	private float			ornamentTimeOut;

	private Cell 			taskCell;
	
    private cOTaskGroup 	activeGroup;
	
	private fswRenderView	rewardView;
	private fswRenderView	effectsView;
	/**
	 * Static count of completed levels, incremented at each level-up and reset to 0 when the rate
	 * prompt path runs at level 10 or 50.
	 */
	private static int		levelsInARow;
	
	/**
	 * Phase in radians that drives the pulsing scale of btnPulse and the r1 to r3 reward groups;
	 * it advances by 3 per second.
	 */
	private float			rewardRads = 0;
	/**
	 * Seconds until updateLevelUp next checks whether to slide in rewardDlg; it is reset to 1
	 * after each check that passes canShowAds.
	 */
	private float			delayRewardCheck = 0.0f;
	
	/**
	 * Fade factor from 0 to 1 for the dark overlays; it rises by 2 per second, so the overlay
	 * reaches its 0.6 alpha in half a second.
	 */
	private float			fadeTip;
	/**
	 * Set once the complete dialog is shown; cleared when rewardDlg actually appears, so the
	 * reward dialog slides in at most once per level.
	 */
	private boolean			bCanSetupRewarded = false;
	/**
	 * Countdown to the next shake of rewardDlg or btnRewarded; each shake picks a new random
	 * delay.
	 */
	private float			shakeRewardDelay;
	/**
	 * Button scaled with rewardRads while rewardDlg is up; it ends up pointing at rewardDlg's OK
	 * button because that assignment comes last.
	 */
	private fswButton		btnPulse;
	
	private cTipBox			tip;
	private cTipData		tipData;
	private cPopupMessage   popupMessage;
	private boolean 		bShownLevelUp;
	
	/**
	 * Tells updateRewards which ad finished: true for the end-of-level powerup ad, false for the
	 * out-of-time ad.
	 */
	private boolean 		bGivingPowerups;

	private ShapeRenderer	hintBack;
	private cAnimation		reindeer;
	/**
	 * Alpha of the reindeer drawn beside the pause and complete dialogs; postStageRender moves it
	 * toward reindeerAlphaDir and clamps it to 0..1.
	 */
	private float			reindeerAlpha;
	/**
	 * Direction of the reindeer fade: 1 fades in, -1 fades out, 0 holds.
	 */
	private float			reindeerAlphaDir;
	/**
	 * Set first in dispose so the tree click listener ignores clicks while the scene is being torn
	 * down.
	 */
	private boolean			bDisposing = false;
	
	private float			pulseTreeIn;
	
	private fswAtlasImage	starBurst;
	private fswAtlasImage	starBurst2;
	private float			starBurstRad;
	
	/**
	 * Fractional particle budget: 15 per second accumulates here, and the spawn loops keep only
	 * the part below 1 between frames.
	 */
	private float 			rpCount;
	/**
	 * Index of the next star sound played by playSwoosh; it restarts at 1 for each star animation.
	 */
	private int				swooshCount;
	
	/**
	 * Shared pool of particle images; each obtained image is tracked in activeImages until
	 * update() sees it done and frees it.
	 */
	private final Pool<fswAtlasImage> imagePool;
    private Array<fswAtlasImage> activeImages;

	public fswAtlasImage imgTree;
	public float imgTreeOriginalScale;
	
	/**
	 * Set when the player closes the rewarded button or says no to the ad dialog; it stops the
	 * 90-second cooldown from bringing the button back.
	 */
	private boolean		bDeclinedRewarded;
	/**
	 * Lets the low-time trigger show the rewarded button only once per scene.
	 */
	private boolean		bEnableTimeLeftRewardedAd;
	
	
    private fswGroup			sgGroup;

    private fswAtlasImage	btnCloseRewardedAd;
	private fswAtlasImage imgSGFull;
    private Label 		sgLabel;
	private fswButton		btnHome;

	/**
	 * Atlas region of the full snow globe; updateSnowGlobeLocal crops it every frame, so its
	 * original rectangle is kept in the four fields below for restoring it.
	 */
	private TextureRegion	fullGlobeRegion;
    private int origRegionX;
    private int origRegionY;
    private int origRegionW;
    private int origRegionH;
	
	/**
	 * X position the shaking button or dialog returns to when the shake ends.
	 */
	private float baseRewardX;
	/**
	 * Shake phase that decays by 40 per second from shakeAmplitudeMax; its ratio to the maximum
	 * scales the sideways offset down to zero.
	 */
	private float shakeAmplitude;
	private float shakeAmplitudeMax;
	
	private GLProfiler 		profiler;

	/**
	 * Phase of the tree-tip bob; it advances by 6 radians per second, so one bob takes about 1.05
	 * seconds.
	 */
	private float 			treeTipGroupRads;
	private fswGroup			treeTipGroup;
	private float 			treeTipGroupBaseY;
	
	private ClickListener treeListener;

	/**
	 * While true, updateGamePlay raises timeLeft by rechargeSpeed per second toward rechargeToTime
	 * instead of counting it down.
	 */
	private boolean			bRechargeTime;
	private float 			rechargeToTime;
	private float 			rechargeSpeed;

	private ClickListener	globeListener;

	private fswButton btnRewarded;
	
	private ClickListener	rewardedListener;
	/**
	 * Gate for showing btnRewarded: cleared when the button appears or is dismissed, and set again
	 * only by the resetRewardedTime cooldown.
	 */
	private boolean bCanShowRewardedButton;
	/**
	 * Seconds of cooldown after accepting the powerup ad before btnRewarded may show again; set to
	 * 90 by btnYesPowerups.
	 */
	private float resetRewardedTime;
	/**
	 * Cached ornament-collected flags, loaded lazily by checkForOrnamentRewarded and cleared by
	 * create() so each scene reads them fresh.
	 */
	private Boolean[] ornamentsCollected;
	/**
	 * Counts shake sounds for btnRewarded so at most three play each time the button is shown.
	 */
	private float shakeSfxCount;
	/**
	 * Whether the time-powerup tip has already been shown to this player; once true,
	 * updateGamePlay skips the tip.
	 */
	private Boolean bTimeTip;

	/**
	 * The constructor only wires fields and the pool; the heavy setup happens in create,
	 * continueCreate and finalizeCreate, which the base scene calls later.
	 */
	public cGame(fswStage stage, fswGameBatch batch, Skin skin, ifswMessageReceiver messageReceiver, InputMultiplexer input)
	{
		super(stage, batch, skin, messageReceiver, input);
		// Reports the current scene name to the platform services object before anything else is
		// built.
		cMain.thisPtr.fbInstantGames.setString("current_scene", "cGame");
		name = "cGame";
		thisPtr = this;
		
		// Pools.get returns the shared pool for fswAtlasImage, so freed images can be reused by
		// later particle bursts.
		imagePool = Pools.get(fswAtlasImage.class);
		activeImages = new Array<fswAtlasImage>();
	}

	@Override
	public void create()
	{
		// Forces checkForOrnamentRewarded to reload the collected flags for this scene instead of
		// using a cached array.
		ornamentsCollected = null;
		bTimeTip =  cPlayerData.getBoolean(cPlayerData.TIME_TIP);
		cMain.thisPtr.fbInstantGames.setInt("current_level", cGame.level);
		cMain.thisPtr.fbInstantGames.logLevelStart("level_"+createLevelString(), cGame.level);
		
		// The level-start event is sent only for levels below 200.
		if(cGame.level<200 )
		{
			cMain.thisPtr.fbInstantGames.logToBBFB("level_start_"+createLevelString() );
		}
		
		// The asset manager only queues these loads here; continueCreate reads the atlases with
		// get(), which needs them to be loaded by then.
		cMain.thisPtr.getAssetManager().load("game/game_textures.txt", TextureAtlas.class);
		
		if(!cMain.thisPtr.getAssetManager().isLoaded("menu/store_textures.txt"))
			cMain.thisPtr.getAssetManager().load("menu/store_textures.txt", TextureAtlas.class);
		
		if(!cMain.thisPtr.getAssetManager().isLoaded("ornaments/ornament_textures0.txt"))
			cMain.thisPtr.getAssetManager().load("ornaments/ornament_textures0.txt", TextureAtlas.class);
		
		if(!cMain.thisPtr.getAssetManager().isLoaded("ornaments/ornament_textures1.txt"))
			cMain.thisPtr.getAssetManager().load("ornaments/ornament_textures1.txt", TextureAtlas.class);
	}
	
	/**
	 * Zero-pads the level to four digits for analytics names: 7 gives "0007", 42 gives "0042", 365
	 * gives "0365", and 1234 or more is used as is.
	 */
	public String createLevelString()
	{
		String str = null;
		if(cGame.level<10)
		{
			str = "000"+cGame.level;
		}
		else if(cGame.level<100)
		{
			str = "00"+cGame.level;
		}
		else if(cGame.level<1000)
		{
			str = "0"+cGame.level;
		}
		else
		{
			str = ""+cGame.level;
		}
		
		return str;
	}

	/**
	 * Builds the header, the powerup buttons and the grid from the loaded atlases, derives the
	 * level's time budget, then sets bReady so the base scene can proceed.
	 */
	@Override
	public void continueCreate()
	{
		super.continueCreate();
		this.reindeerAlpha = 1.0f;
		this.reindeerAlphaDir = 1.0f;
		this.pulseTreeIn = -1.0f;
		cMain.playMusic("MusicGamePlay", 0.35f);
		fswSound.stopMusicStatic("MusicMenu");

		// For one particular store name a sound-fix call is made; other stores skip it.
		if(cMain.thisPtr.purchaseManager != null && cMain.thisPtr.purchaseManager.storeName().equals("Amazon") )
		{
			fswSound.doAmazonSoundFix("Match1", 0.01f);
		}
	    
		this.bShownLevelUp = false;
		score = 0;
		// Starts in normal gameplay; finalizeCreate may switch to hint_update if this level has
		// tutorial tips.
		updateState = UpdateState.game_update;
		this.rpCount = 0.0F;
		
		this.rewardView = new fswRenderView(super.batch);
		this.effectsView = new fswRenderView(super.batch);
		
		this.gameAtlas = cMain.thisPtr.getAssetManager().get("game/game_textures.txt");
		this.storeAtlas = cMain.thisPtr.getAssetManager().get("menu/store_textures.txt");
		this.ornamentAtlas1 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures0.txt");
		this.ornamentAtlas2 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures1.txt");
		
		this.header = new fswDialog("header", "", this.interfaceSkin, "top_header");
		this.header.setScale(1.0f);
		this.levelBack = new fswAtlasImage(this.gameAtlas.findRegion("level_display_back"),
				"level_display_back");
		this.background = new fswAtlasImage(this.gameAtlas.findRegion("game_screen"), "game_screen");
		this.background.setPosition(0, 0);
		this.background.scaleToClient();
		
		this.header.setModal(false);
		// The header height scales with screen height from a 768-pixel reference: at 768 it is 124
		// units and at 1080 it is about 174.
		this.header.setSize(cMain.clientWidth, (cMain.clientHeight/768.0f) * 124.0f);
		this.header.setPrefSize(cMain.clientWidth, (cMain.clientHeight/768.0f) * 124.0f);
		
		this.levelBack.setOrigin(Align.center);
		this.levelHolder = new fswGroup();
		this.levelHolder.addActor(this.levelBack);

		this.powerupId = PlacePowerup.nothing;
		this.pupHammer = new cPowerupButton("powerup_icon_hammer", this.gameAtlas, this.interfaceSkin, this, cPlayerData.getInteger(cPlayerData.HAMMERS), cPlayerData.HAMMERS);
		// The powerup buttons scale by the same ratio as the header, header height over 124, which
		// equals clientHeight/768.
		this.pupHammer.setScale(this.header.getHeight()/124.0f);
		// The bombs button counts all three bomb types together; updatePowerupText recomputes that
		// sum the same way.
		this.pupBombs = new cPowerupButton("powerup_icon_bombs", this.gameAtlas, this.interfaceSkin, this, cPlayerData.getInteger(cPlayerData.BOMBS) + cPlayerData.getInteger(cPlayerData.CROSSBOMBS) + cPlayerData.getInteger(cPlayerData.PRESENTS), "");
		this.pupBombs.setScale(this.header.getHeight()/124.0f);

		this.pupTime = new cPowerupButton("powerup_icon_time", this.gameAtlas, this.interfaceSkin, this,  cPlayerData.getInteger(cPlayerData.HOURGLASSES), cPlayerData.HOURGLASSES);
		this.pupTime.setScale(this.header.getHeight()/124.0f);

		// Must come after all three buttons exist, because it locks or unlocks each of them.
		setPowerupHolderDisplay();
	    
		cLevelChunk chunk = (cLevelChunk) cMain.thisPtr.message(GET_LEVEL_DATA, cGame.level);
		this.tipData = (cTipData) cMain.thisPtr.message(GET_TIP_DATA, cGame.level);
		// The grid is built from the level chunk and tip data before setupInterface, which reads
		// grid.getHintTimeout for the pause dialog.
		this.grid = new cGrid(chunk, this.tipData, this.gameAtlas, this.tweener, this.interfaceSkin, this.lowerStage, null, null, super.batch, this.header.getHeight());
		
		this.header.pack();
		this.header.show(this.lowerStage, null);
		this.header.setPosition(0, cMain.clientHeight - this.header.getDisplayHeight());
		
		// The ad thumbnail offset is the header height converted from pixels by screen density and
		// truncated to an int, so the thumbnail sits below the header.
		String configJson = 
		"{ \"screenSide\": \"left\", \"offsetX\": 0, \"offsetY\": "
		+ (int)(this.header.getDisplayHeight()/Gdx.graphics.getDensity()) + " }";
		
		Gdx.app.log("Config", "dpi: " + Gdx.graphics.getDensity());
		Gdx.app.log("Config", configJson);
		Gdx.app.log("Config", "Header Height: " + this.header.getDisplayHeight());
		cMain.thisPtr.fbInstantGames.setSdkConfiguration("ogury", "thumbnailAd_config", configJson);
		
		// Level time is stretched by 2.1: a chunk time of 60 gives a timeLeft and maxTime of 126
		// seconds.
		this.timeLeft = chunk.time;
		this.timeLeft *= 2.1f;
		this.maxTime = this.timeLeft;
		this.timePerBlock = 2.0f;
		
		setupAnimations();
		setupInterface();
		
		cMain.thisPtr.fbInstantGames.setString("scene_state", "cGame::continueCreateCompleted");
		super.bReady = true;
	}
	
	/**
	 * The reindeer animation is created only when not running on iOS; every later use checks it
	 * for null.
	 */
	private void setupAnimations()
	{
		this.reindeer = null;
		
		if(!cMain.isOnIOS())
			this.reindeer = new cAnimation("reindeer", "animation/reindeer_small/reindeer.scml", "DoNothingReally", 15, (cMain.clientHeight * 0.45f/768.0f) * 2.0f, super.batch);
		
		// The ad animation shares the reindeer object, so it is null too on iOS.
		this.adAnim = this.reindeer;
	}
	
	/**
	 * Locks each header powerup until the player has reached its unlock level (hammer at 6, bombs
	 * at 7, time at 8, checked against both the current level and the best level done) unless
	 * FORCE_POWERUPS is set. Example: on level 7 with a best of 6, only the time button is locked.
	 * The buttons are then made visible again, which is how callers restore them after a placement
	 * hides them.
	 */
	private void setPowerupHolderDisplay()
	{
	    boolean bForceIt = cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS, false);
		int iMaxLevelDone = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
		if(iMaxLevelDone<6 && cGame.level<6 && !bForceIt)
		{
			this.pupHammer.lock(this.gameAtlas);
		}
		
		if(iMaxLevelDone<7 && cGame.level<7 && !bForceIt)
		{
			this.pupBombs.lock(this.gameAtlas);
		}
		
		if(iMaxLevelDone<8 && cGame.level<8 && !bForceIt)
		{
			this.pupTime.lock(this.gameAtlas);
		}
		
		this.pupHammer.setVisible(true);
		this.pupBombs.setVisible(true);
		this.pupTime.setVisible(true);
		
		// FORCE_POWERUPS, set after the powerup ad pays out, unlocks all three whatever the level.
		if(bForceIt)
		{
			this.pupHammer.unlock(this.gameAtlas);
			this.pupBombs.unlock(this.gameAtlas);
			this.pupTime.unlock(this.gameAtlas);
		}
	}

	public TextureAtlas getGameAtlas()
	{
		return this.gameAtlas;
	}
	
	/**
	 * Builds every dialog and header widget for the scene; it runs after the grid exists and ends
	 * by handing off to the base class setup that needs the dialog stage and button listener.
	 */
	protected void setupInterface()
	{
		this.popupMessage = new cPopupMessage(cMain.iLauncherPtr.getString("time_recharged"), this.interfaceSkin, "PopupFont");

		this.btnHome = fswButton.create(this, this.interfaceSkin, "btnHome", "roundMenuButtonSmall", "pause", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		
		this.bombDlg = new fswDialog("bombDlg", "", this.interfaceSkin, "hint_back");
		this.bombDlg.setPrefSize(546, 336);
		
		Label text = new Label(cMain.iLauncherPtr.getString("select_powerup"), this.interfaceSkin, "LevelFont");
		text.setAlignment(Align.center);
		// The title spans the three powerup columns added on the next row.
		this.bombDlg.getContentTable().add(text).colspan(3).padTop(-20);
		cPowerupButton bomb = new cPowerupButton("powerup_icon_bomb", this.gameAtlas, this.interfaceSkin, this, cPlayerData.getInteger(cPlayerData.BOMBS), cPlayerData.BOMBS);
		cPowerupButton crossbomb = new cPowerupButton("powerup_icon_crossbomb", this.gameAtlas, this.interfaceSkin, this, cPlayerData.getInteger(cPlayerData.CROSSBOMBS), cPlayerData.CROSSBOMBS);
		cPowerupButton present = new cPowerupButton("powerup_icon_present", this.gameAtlas, this.interfaceSkin, this, cPlayerData.getInteger(cPlayerData.PRESENTS), cPlayerData.PRESENTS);
		
		this.bombDlg.getContentTable().row().padTop(10);
		this.bombDlg.getContentTable().add(bomb).align(Align.right);
		this.bombDlg.getContentTable().add(crossbomb);
		this.bombDlg.getContentTable().add(present).align(Align.left);
		
		fswButton btnClose = fswButton.create(this, this.interfaceSkin, "btnCloseBombs", "smallButton", "", 1, cMain.iLauncherPtr.getString("cancel"), 0, 0, 1.0f, 1.0f, this.gameAtlas);
		// Registering the cancel button with the dialog and adding it to the table below places it
		// in the content table as well as wiring its result.
		this.bombDlg.button(btnClose, "close");
		
		this.bombDlg.getContentTable().row().colspan(3).align(Align.bottom);
		this.bombDlg.getContentTable().add(btnClose).padLeft(100).padRight(100).expandX().fillX().align(Align.center).padTop(20);
		
		this.bombDlg.pack();
		
		this.powerupUseDlg = new fswDialog("powerupUseDlg", "", this.interfaceSkin, "small_dialog");
		this.powerupUseDlg.setModal(false);
		this.powerupUseDlg.setPrefSize(360, 140);
		
		Label text2 = new Label(cMain.iLauncherPtr.getString("powerup_body"), this.interfaceSkin, "LevelFont");
		fswButton btnCloseUse = fswButton.create(this, this.interfaceSkin, "btnClosePowerup", "roundMenuButton", "x", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		text2.setFontScale(cMain.multFontScale(0.6f));
		text2.setName("body");
		text2.setWrap(true);
		text2.setAlignment(Align.center);
		
		fswAtlasImage img = createImage("powerup_use_icon", "powerup_icon_hammer", this.gameAtlas);
		img.setOrigin(Align.bottomLeft);
		this.powerupUseDlg.getContentTable().add(img).padLeft(10);
		// The text column gets whatever the 360-wide dialog leaves after the icon, the close
		// button and 20 units of padding.
		this.powerupUseDlg.getContentTable().add(text2).expandX().width(360 - (img.getDisplayWidth() + 20 + btnCloseUse.getDisplayWidth()));
		btnCloseUse.setOrigin(Align.center);
		this.powerupUseDlg.getContentTable().add(btnCloseUse).padRight(10);

		this.pauseDlg = new fswDialog("pauseDlg", "", this.interfaceSkin, "hint_back");
		this.pauseDlg.setSize(520, 480);
		this.pauseDlg.setPrefSize(520, 480);
		Label pausedLabel = new Label(cMain.iLauncherPtr.getString("pause"), this.interfaceSkin, "LevelFont");
		pausedLabel.setFontScale(cMain.multFontScale(1.2f));
		pausedLabel.setAlignment(Align.center);
		this.pauseDlg.getContentTable().add(pausedLabel).colspan(3).expandY().align(Align.top).padTop(40);
		this.pauseDlg.getContentTable().row().colspan(3);
		Label hintLabel = new Label(cMain.iLauncherPtr.getString("hint_timeout"), this.interfaceSkin, "LevelFont");
		hintLabel.setFontScale(cMain.multFontScale(0.8f));
		this.pauseDlg.getContentTable().add(hintLabel);
		this.pauseDlg.getContentTable().row().colspan(3).align(Align.top);
		// The label shows the grid's current hint timeout as whole seconds; btnHintTime cycles it
		// later.
		fswButton btnHintTime = fswButton.create(this, this.interfaceSkin, "btnHintTime", "smallButton", "", 1, (int)this.grid.getHintTimeout() + " Sec", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		this.pauseDlg.getContentTable().add(btnHintTime).padLeft(120).padRight(120).expandX().fillX().align(Align.center);
		this.pauseDlg.getContentTable().row().colspan(3).align(Align.top);

		Table t = new Table();
		t.setWidth(this.pauseDlg.getPrefWidth());
		
		Label musicLabel = new Label(cMain.iLauncherPtr.getString("music"), this.interfaceSkin, "LevelFont");
		musicLabel.setFontScale(cMain.multFontScale(0.8f));
		t.add(musicLabel).expandX().padLeft(60);
		Label sfxLabel = new Label(cMain.iLauncherPtr.getString("sfx"), this.interfaceSkin, "LevelFont");
		sfxLabel.setFontScale(cMain.multFontScale(0.8f));
		t.add(sfxLabel).expandX().padRight(60);
		
		t.row();
		
		boolean bMusic = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
		// Each toggle's icon reflects the saved setting at creation; buttonPressed flips the
		// setting and the icon together.
		fswButton btn = createButton(this, this.interfaceSkin, "btnMusicToggle", "roundMenuButton", bMusic ? "music_on" : "music_off", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		t.add(btn).padLeft(60);

		bMusic = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
		btn = createButton(this, this.interfaceSkin, "btnSfxToggle", "roundMenuButton", bMusic ? "sfx_on" : "sfx_off", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		t.add(btn).padRight(60);
		this.pauseDlg.getContentTable().add(t).expandX().fillX();
		
		this.pauseDlg.getContentTable().row().expandY().align(Align.bottom).padBottom(50);
		fswButton btnHome = fswButton.create(this, this.interfaceSkin, "btnInstantHome", "roundMenuButton", "home", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		this.pauseDlg.getContentTable().add(btnHome).padLeft(40);
		fswButton btnReplay = fswButton.create(this, this.interfaceSkin, "btnAgain", "roundMenuButton", "reset", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		this.pauseDlg.getContentTable().add(btnReplay);
		fswButton btnResume = fswButton.create(this, this.interfaceSkin, "btnContinue", "roundMenuButton",  "play", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		this.pauseDlg.getContentTable().add(btnResume).padRight(40);
		
		this.completeDlg = new fswDialog("completeDlg", "", this.interfaceSkin, "hint_back");
		this.completeDlg.setPrefSize(460, 400);
		pausedLabel = new Label(cMain.iLauncherPtr.getString("level_complete_non_plural"), this.interfaceSkin, "LevelFont");
		GlyphLayout glyph = new GlyphLayout();
		glyph.setText(this.interfaceSkin.get("LevelFont", Label.LabelStyle.class).font, cMain.iLauncherPtr.getString("level_complete_non_plural"));
		// The title is scaled so its text fills 61 percent of the dialog's width: with a 460-unit
		// width and a measured text width of 400, the scale is 280.6/400, about 0.70.
		pausedLabel.setFontScale((this.completeDlg.getPrefWidth() * 0.61f) / glyph.width);
		pausedLabel.setAlignment(Align.center);
		this.completeDlg.getContentTable().add(pausedLabel).colspan(3).expandY().align(Align.top).padTop(40);
		this.completeDlg.getContentTable().row().expandY();
		// The three empty stars are named star0 to star2 so updateLevelUp can find them and swap
		// in earned stars.
		fswAtlasImage img2 = new fswAtlasImage(this.gameAtlas.findRegion("star_empty"), "star_empty");
		img2.setName("star0");
		img2.setOrigin(Align.bottomLeft);
		this.completeDlg.getContentTable().add(img2);
		img2 = new fswAtlasImage(this.gameAtlas.findRegion("star_empty"), "star_empty");
		img2.setName("star1");
		img2.setOrigin(Align.bottomLeft);
		this.completeDlg.getContentTable().add(img2);
		img2 = new fswAtlasImage(this.gameAtlas.findRegion("star_empty"), "star_empty");
		img2.setName("star2");
		img2.setOrigin(Align.bottomLeft);
		this.completeDlg.getContentTable().add(img2);
		this.completeDlg.getContentTable().row().expandY().padBottom(20);
		btnHome = fswButton.create(this, this.interfaceSkin, "btnInstantHome", "roundMenuButton", "home", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		this.completeDlg.getContentTable().add(btnHome);
		btnReplay = fswButton.create(this, this.interfaceSkin, "btnAgain", "roundMenuButton", "reset", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		this.completeDlg.getContentTable().add(btnReplay);
		btnResume = fswButton.create(this, this.interfaceSkin, "btnNext", "roundMenuButton", "play", 1, "", 0, 0, 1.0f, 1.0f, this.gameAtlas);
		this.completeDlg.getContentTable().add(btnResume);
		// On the last level the Next button is hidden because there is no level to advance to.
		if(cGame.level>=cMain.thisPtr.getLevelParser().getMaxLevel() )
		{
			btnResume.setVisible(false);
		}
		
		this.gameOverDlg = new fswDialog("gameOverDlg", "", this.interfaceSkin, "hint_back");
		this.gameOverDlg.setPrefSize(560, 360);
		pausedLabel = new Label(cMain.iLauncherPtr.getString("level_failed_header"), this.interfaceSkin, "LevelFont");
		pausedLabel.setAlignment(Align.center);
		this.gameOverDlg.getContentTable().add(pausedLabel).colspan(2).expandY().align(Align.top).padTop(50).expandX().fillX();
		Label bodyLabel = new Label(cMain.iLauncherPtr.getString("level_failed_body"), this.interfaceSkin, "LevelFont");
		bodyLabel.setWrap(true);
		bodyLabel.setAlignment(Align.center);
		bodyLabel.setFontScale(cMain.multFontScale(0.75f));
		this.gameOverDlg.getContentTable().row();
		this.gameOverDlg.getContentTable().add(bodyLabel).colspan(2).expandX().fillX();
		this.gameOverDlg.getContentTable().row();
		fswButton btnHomeGO = fswButton.create(this, this.interfaceSkin, "btnHomeGameOver", "roundMenuButton", "home", 1, "", 0, 0, 1.0f, 0.8f, this.gameAtlas);
		this.gameOverDlg.getContentTable().add(btnHomeGO).padBottom(40).align(Align.center).padLeft(60);
		fswButton btnReplayGO = fswButton.create(this, this.interfaceSkin, "btnTryAgain", "roundMenuButton", "reset", 1, "", 0, 0, 1.0f, 0.8f, this.gameAtlas);
		this.gameOverDlg.getContentTable().add(btnReplayGO).padBottom(40).align(Align.center).padRight(60);

		this.rewardDlg = new fswDialog("rewardDlg", "", this.interfaceSkin, "powerup_bonus");
		this.rewardDlg.setPrefSize(400, 500);

		// The reward dialog is allowed off the stage because updateLevelUp starts it just past the
		// right edge and slides it in.
		this.rewardDlg.setKeepWithinStage(false);
		this.rewardDlg.getContentTable().row();
		Label rewardText = createLabel(cMain.iLauncherPtr.getString("watch_ad_for"), this.interfaceSkin, "LevelFont", "rewardHeader");
		rewardText.setWrap(true);
		rewardText.setAlignment(Align.center);
		rewardText.setFontScale(cMain.multFontScale(0.8f));
		this.rewardDlg.getContentTable().add(rewardText).width(this.rewardDlg.getPrefWidth() * 0.875f).padTop(50);
		this.rewardDlg.getContentTable().row();
		// The groups r1 to r3 are looked up by name in updateLevelUp to animate their scale.
		Group g = createPowerupGroupText("powerup_icon_bomb", 1, 0, this.gameAtlas, true);
		g.setName("r1");
		this.rewardDlg.getContentTable().add(g).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(g.getX() * 1.75f);
		this.rewardDlg.getContentTable().row();
		g = createPowerupGroupText("powerup_icon_crossbomb", 1, 0, this.gameAtlas, true);
		g.setName("r2");
		this.rewardDlg.getContentTable().add(g).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(g.getX() * 1.75f);
		this.rewardDlg.getContentTable().row();
		g = createPowerupGroupText("powerup_icon_present", 1, 0, this.gameAtlas, true);
		g.setName("r3");
		this.rewardDlg.getContentTable().add(g).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(g.getX() * 1.75f);

		this.rewardDlgV2 = new fswDialog("rewardDlgV2", "", this.interfaceSkin, "powerup_bonus");
		this.rewardDlgV2.setPrefSize(500, 475);
		
		this.rewardDlgV2.setKeepWithinStage(false);
		// The header spans the four columns that the three powerup rows below use.
		this.rewardDlgV2.getContentTable().row().colspan(4);
		
		this.rewardDlgV2.getContentTable().add(createLabel(cMain.iLauncherPtr.getString("watch_ad_for"), this.interfaceSkin, "LevelFont", "rewardHeader")).expandY().top().padTop(40);
		
		//Add Your Powerup List
		{
			Label text1 = createLabel("x1", this.interfaceSkin, "LevelFont", "rewardBody1");
			text1.setAlignment(Align.center);
			this.rewardDlgV2.getContentTable().row();
			// Each powerup row has empty cells on both sides so the image and count sit together
			// in the middle columns.
			this.rewardDlgV2.getContentTable().add().expandX();
			fswAtlasImage powerUpImg = new fswAtlasImage(this.gameAtlas.findRegion("powerup1"), "powerup1");
			this.rewardDlgV2.getContentTable().add(powerUpImg).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
			this.rewardDlgV2.getContentTable().add(text1).expandY().align(Align.center).align(Align.left).padLeft(8);
			this.rewardDlgV2.getContentTable().add().expandX();
		}
		
		{
			Label text1 = createLabel("x1", this.interfaceSkin, "LevelFont", "rewardBody1");
			text1.setAlignment(Align.center);
			this.rewardDlgV2.getContentTable().row();
			this.rewardDlgV2.getContentTable().add();
			fswAtlasImage powerUpImg = new fswAtlasImage(this.gameAtlas.findRegion("powerup2"), "powerup2");
			this.rewardDlgV2.getContentTable().add(powerUpImg).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
			this.rewardDlgV2.getContentTable().add(text1).expandY().align(Align.center).align(Align.left).padLeft(8);
			this.rewardDlgV2.getContentTable().add();
		}
		
		{
			Label text1 = createLabel("x1", this.interfaceSkin, "LevelFont", "rewardBody1");
			text1.setAlignment(Align.center);
			this.rewardDlgV2.getContentTable().row();
			this.rewardDlgV2.getContentTable().add();
			fswAtlasImage powerUpImg = new fswAtlasImage(this.gameAtlas.findRegion("powerup3"), "powerup3");
			this.rewardDlgV2.getContentTable().add(powerUpImg).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
			this.rewardDlgV2.getContentTable().add(text1).expandY().align(Align.center).align(Align.left).padLeft(8);
			this.rewardDlgV2.getContentTable().add();
		}
		
		this.rewardDlgV2.getContentTable().row();
		this.rewardDlgV2.getContentTable().add();
		
		fswButton noBtn = createButton(this, this.interfaceSkin, "btnNoPowerups", "default", "", 1, cMain.iLauncherPtr.getString("no"), 0, 0, 1.0f, 0.8f, this.gameAtlas);
		this.rewardDlgV2.getContentTable().add(noBtn).width(160).height(60).pad(10).expand().fillX().padBottom(40).padLeft(40);
		
		fswButton yesBtn = createButton(this, this.interfaceSkin, "btnYesPowerups", "default", "", 1, cMain.iLauncherPtr.getString("yes"), 0, 0, 1.0f, 0.8f, this.gameAtlas);
		this.rewardDlgV2.getContentTable().add(yesBtn).width(160).height(60).pad(10).expand().fillX().padBottom(40).padRight(40);
		
		this.rewardDlgV2.getContentTable().add();
		
		// btnPulse is overwritten a few lines below, so the pulse ends up on rewardDlg's OK
		// button.
		this.btnPulse = yesBtn;
		this.shakeRewardDelay = 0.0f;
		this.shakeAmplitude = 0.0f;
		
		this.rewardDlg.getContentTable().row();
		
		// This OK button shares the btnYesPowerups name with rewardDlgV2's yes button, so both
		// start the powerup rewarded ad.
		yesBtn = createButton(this, this.interfaceSkin, "btnYesPowerups", "default", "", 1, cMain.iLauncherPtr.getString("ok"), 0, 0, 1.0f, 0.8f, this.gameAtlas);
		yesBtn.setUserObject("close");
		yesBtn.setOrigin(Align.center);
		this.btnPulse = yesBtn;
		this.rewardDlg.getContentTable().add(yesBtn).width(160).height(60).pad(10).expand().fillX().padBottom(30);

		this.yesNoDlg = new fswDialog("yesNoDlg", "", this.interfaceSkin, "hint_back");
		this.yesNoDlg.setPrefSize(460, 375);
		
		this.yesNoDlg.setKeepWithinStage(false);
		this.yesNoDlg.getContentTable().row().colspan(2);
		
		this.yesNoDlg.getContentTable().add(createLabel(cMain.iLauncherPtr.getString("watch_ad_header"), this.interfaceSkin, "LevelFont", "quitHeader")).expandY().top().padTop(40);
		Label info = createLabel(cMain.iLauncherPtr.getString("watch_ad_body"), this.interfaceSkin, "LevelFont", "quitBody");
		info.setAlignment(Align.center);
		info.setWrap(true);
		this.yesNoDlg.getContentTable().row().colspan(2);
		this.yesNoDlg.getContentTable().add(info).expandY().align(Align.center).width(345);
		this.yesNoDlg.getContentTable().row();
		btn = createButton(this, this.interfaceSkin, "btnYesHelp", "default", "", 1, cMain.iLauncherPtr.getString("yes"), 0, 0, 1.0f, 0.8f, this.gameAtlas);
		btn.setUserObject("close");
		this.yesNoDlg.getContentTable().add(btn).width(160).height(60).pad(10).expand().fillX().padBottom(30).padLeft(50);
		btn = createButton(this, this.interfaceSkin, "btnNoHelp", "default",  "", 1, cMain.iLauncherPtr.getString("no"), 0, 0, 1.0f, 0.8f, this.gameAtlas);
		btn.setUserObject("close");
		this.yesNoDlg.getContentTable().add(btn).width(160).height(60).pad(10).expand().fillX().padBottom(30).padRight(50);
		

		// The time bar is 21.25 percent of screen width: 217 units on a 1024-wide screen after
		// truncation.
		int TimeBarWidth = (int)(cMain.clientWidth * 0.2125f);
		this.timeBar = new cTimeBar(TimeBarWidth, this.interfaceSkin, this.gameAtlas);
		this.timeBar.setWidth(TimeBarWidth);
		this.timeBar.setValue(TimeBarWidth);
		this.timeBar.setMinHeightScale((cMain.clientHeight/768.0f) * 0.6f);
		
		this.bRechargeTime = false;
		
		String strLevel = cMain.iLauncherPtr.getString("level_id", cGame.level);
		
		this.levelText = new Label(strLevel, this.interfaceSkin, "LevelFont");
		this.levelText.setOrigin(Align.center);
		this.levelText.setAlignment(Align.center);
		this.levelText.setFontScale(0.75f);
		GlyphLayout levelLayout = new GlyphLayout();
		levelLayout.setText(this.interfaceSkin.get("LevelFont", Label.LabelStyle.class).font, strLevel );
		// The level label is scaled so its measured text fits a 75-unit slot at three quarters
		// size: text 150 wide gives a scale of 0.375.
		this.levelText.setFontScale( (75.0f/levelLayout.width) * 0.75f);
		
		float levelScale = cMain.clientHeight/768.0f;
		this.levelHolder.setScale(cMain.clientHeight/768.0f);
		// The level label is centred inside the holder in unscaled units, so the holder's scale is
		// divided back out of its width.
		this.levelText.setPosition(this.levelHolder.getWidth() / levelScale / 2.0f - levelLayout.width/2.0f, -2.0f);

		this.levelHolder.addActor(this.levelText);
		this.header.getContentTable().padBottom(26);
		this.header.getContentTable().align(Align.left);
		this.header.getContentTable().add(this.levelHolder).padLeft(4).minWidth(levelScale * 75.0f).width(levelScale * 75.0f);

		// The empty cells between header items act as spacers sized from screen width.
		this.header.getContentTable().add().minWidth(cMain.clientWidth * 0.001f);
		this.header.getContentTable().add(this.timeBar).prefWidth(TimeBarWidth).minWidth(TimeBarWidth).width(TimeBarWidth);
		this.header.getContentTable().add().minWidth(cMain.clientWidth * 0.05f);
		this.header.getContentTable().add(this.pupHammer);
		this.header.getContentTable().add().minWidth(cMain.clientWidth * 0.003f);
		this.header.getContentTable().add(this.pupBombs);
		this.header.getContentTable().add().minWidth(cMain.clientWidth * 0.003f);
		this.header.getContentTable().add(this.pupTime);
		
		this.globeListener = new ClickListener() 
		{
		    @Override
		    public void clicked(InputEvent event, float x, float y) 
		    {
		    	snowGlobePressed();
			}
		};
		
		float globeScale = cMain.clientHeight/768.0f;
		
		fswAtlasImage imgSGEmpty = new fswAtlasImage(this.gameAtlas.findRegion("globe_empty_filler"),
				"globe_empty_filler");
		this.imgSGFull = new fswAtlasImage(this.gameAtlas.findRegion("globe_full_filler"),
				"globe_full_filler");
		
		this.sgLabel = createLabel(cMain.thisPtr.getSnowGlobeTimeLeft(), this.interfaceSkin, "LevelFont", "snowGlobeText");
		this.sgLabel.setFontScale(cMain.multFontScale(0.5f));
		this.sgLabel.setAlignment(Align.center);
		// The label is centred on the point 32,32 of the globe group, the middle of its 64-unit
		// cell.
		this.sgLabel.setPosition(32 - this.sgLabel.getWidth()/2.0f, 32 - this.sgLabel.getHeight()/2.0f);
		// Text is not touchable so clicks pass through to the group's globe listener.
		this.sgLabel.setTouchable(Touchable.disabled);
		this.sgGroup = createGroup("globeGroup");
		this.sgGroup.addActor(this.imgSGFull);
		this.sgGroup.addActor(imgSGEmpty);
		this.sgGroup.addActor(this.sgLabel);
		
		this.sgGroup.setScale(globeScale);
		this.sgGroup.setTouchable(Touchable.enabled);
		this.sgGroup.addListener(this.globeListener);
		
		// findRegion returns the atlas's own region object, so the crop made each frame changes it
		// in place; the original rectangle is kept for fixSnowGlobeRegion.
		this.fullGlobeRegion = this.gameAtlas.findRegion("globe_full_filler");
		this.origRegionX = this.fullGlobeRegion.getRegionX();
		this.origRegionY = this.fullGlobeRegion.getRegionY();
		this.origRegionW = this.fullGlobeRegion.getRegionWidth();
		this.origRegionH = this.fullGlobeRegion.getRegionHeight();
		
		fswButton btnShop = null;
		// The shop button is created only for flavors that have a store; btnShop stays null for
		// the rest.
		if (!cMain.getFlavor().equals(cMain.PLAYADES) &&
				!cMain.getFlavor().equals(cMain.PEBBLEPLAY) &&
				!cMain.getFlavor().equals(cMain.GARASTORE) &&
				!cMain.isFlavor(cMain.KIDZSPACE))
		{
			btnShop = fswButton.create(this, this.interfaceSkin, "btnShop", "roundMenuButtonSmall", "shopping_cart", 1, "", 0, 0, this.btnHome.getScaleX(), 1.0f, this.gameAtlas);
			btnShop.setOrigin(Align.right);
		}
		
		this.header.getContentTable().add().expandX();
		this.imgTree = new fswAtlasImage(this.gameAtlas.findRegion("christmas_tree"), "christmas_tree");
		this.imgTree.setScaling(Scaling.fit);
		// The tree is sized to three quarters of the header height, keeping its aspect ratio.
		float sy = ((this.header.getPrefHeight() / imgTree.getHeight()) * 0.75f);
		this.header.getContentTable().add(this.imgTree).minSize(this.imgTree.getWidth() * sy, this.imgTree.getHeight() * sy)
			.maxSize(this.imgTree.getWidth() * sy, this.imgTree.getHeight() * sy).align(Align.right).padLeft(8).padRight(8);
		
		this.imgTreeOriginalScale = this.imgTree.getScaleX();
		
		this.treeListener = new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	// Clicks are ignored once dispose has started or when there is no dialog stage.
		    	if(dialogStage != null && !bDisposing)
		    	{
		    		if(cOrnamentTaskData.thisPtr.areTasksComplete())
		    		{
		    			nextOrnDlg.show(dialogStage);
		    		}
		    		else
		    		{
		    			nextWeekProgressionCheck();
		    	    	cGame.thisPtr.showTaskDialog();
		    		}
		    	}
			}
		};
		
		this.imgTree.addListener(this.treeListener);
		
	    int iMaxLevelDone = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
		// The tree stays hidden until the best completed level reaches 9, the level at which the
		// ornament tutorial starts.
		this.imgTree.setVisible(iMaxLevelDone >= 9);
		this.header.getContentTable().add(this.sgGroup).width((int)(64*globeScale)).height((int)(64*globeScale)).align(Align.center).padTop(4).padLeft(8).padRight(8);
		
		
		float scale = cMain.clientHeight/768.0f;
		// Home and shop are given one size, taken from the shop button when it exists.
		fswButton btnBase = (btnShop != null)?btnShop:this.btnHome;
		float width = btnBase.getWidth() * scale;
		float height = btnBase.getHeight() * scale;
		
		if(btnShop != null)
		{
			this.header.getContentTable().add(btnShop).minSize(width, height).maxSize(width, height).padLeft(8).padRight(8);
		}
		this.btnHome.setOrigin(Align.right);
		this.header.getContentTable().add(this.btnHome).minSize(width, height).maxSize(width, height).padRight(8);
		this.btnHome.resizeButtonImage(width, height, 1, scale);
		
		if(btnShop != null)
		{
			btnShop.resizeButtonImage(width, height, 1, scale);
		}
		
		Group exitGrp = new Group();
		Image exit = new Image(this.storeAtlas.findRegion("ExitButton"));
		Image exitDown = new Image(this.storeAtlas.findRegion("ExitButton_Down"));
		ImageButton exitBTN = new ImageButton(exit.getDrawable(), exitDown.getDrawable());
		exitGrp.setScale(scale * 0.6f);
		exitGrp.addActor(exitBTN);
		
		// The exit button is added to the header only for one flavor, where it sends the Quit
		// state.
		if(cMain.isFlavor(cMain.KIDZSPACE))
		{
			this.header.getContentTable().add(exitGrp).width((int)(exit.getWidth() * exitGrp.getScaleX()))
				.height((int)(exitDown.getHeight() * exitGrp.getScaleY()))
				.align(Align.center).padTop(4).padLeft(8).padRight(8);
			
			exitBTN.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y ) 
				{
					mainReceiver.message("init_scene", cMain.GameState.Quit, true, "");
				}
			});
		}
		
		this.hintBack = new ShapeRenderer();
		this.hintBack.setAutoShapeType(true);

		this.ornamentEnabledDlg = new fswDialog("ornamentEnabledDlg", "", this.interfaceSkin, "hint_back");
		this.ornamentEnabledDlg.setPrefSize(640, 560);
		
		text = createLabel(cMain.iLauncherPtr.getString("ornaments_enabled"), this.interfaceSkin, "LevelFont", "ornamentsEnabledBody");
		img = new fswAtlasImage(this.gameAtlas.findRegion("christmas_tree"), "christmas_tree");
		img.setScaling(Scaling.fit);
		
		text.setAlignment(Align.center);
		text.setWrap(true);
		this.ornamentEnabledDlg.getContentTable().row();
		this.ornamentEnabledDlg.getContentTable().add(img).padTop(20);
		this.ornamentEnabledDlg.getContentTable().row();
		this.ornamentEnabledDlg.getContentTable().add(text).expandY().align(Align.center).width(480);
		this.ornamentEnabledDlg.getContentTable().row();
		
		btn = createButton(this, this.interfaceSkin, "btnCheckOrnamentsOut", "default", "", 1, 
				cMain.iLauncherPtr.getString("check_it_out"), 0, 0, 1.0f, 0.9f, this.gameAtlas);
		this.ornamentEnabledDlg.getContentTable().add(btn).padLeft(60).padRight(60).expandY()
		.align(Align.bottom).padBottom(50).minWidth(340);
		
		this.treeTipGroup = null;
		
		// The tap-the-tree hint shows from level 10 onward, once, and only after the ornament
		// tutorial has started.
		if(cGame.level>=10 && cPlayerData.getBoolean(cPlayerData.ORNAMENTS_TIP_TREE))
		{
			if( !cPlayerData.getBoolean(cPlayerData.NEED_TO_START_ORNAMENT_HELP) )
			{
				this.header.pack();
				this.treeTipGroup = new fswGroup();
				Label l = createLabel(cMain.iLauncherPtr.getString("tap_tree"), this.interfaceSkin, "LevelFont", "tap_tree");
				fswAtlasImage arrow = new fswAtlasImage(this.gameAtlas.findRegion("tree_hint_arrow"), "tree_hint_arrow");
				
				l.setFontScale(cMain.multFontScale(cMain.heightScale));
				arrow.setScale(cMain.heightScale);
				
				arrow.setPosition(-arrow.getDisplayWidth()/2, -arrow.getDisplayHeight());
				l.setAlignment(Align.center);
				l.setPosition(-l.getWidth()/2, arrow.getY() - (cMain.heightScale * 4.0f) - l.getHeight());
				
				this.treeTipGroup.addActor(arrow);
				this.treeTipGroup.addActor(l);
				
				this.treeTipGroup.setColor(1, 1, 1, 0.0f);
				// The hint fades in after 1 second, stays 8 seconds, fades out and removes itself;
				// the saved flag below stops it from returning.
				this.treeTipGroup.addAction(Actions.sequence(Actions.delay(1.0f), Actions.fadeIn(0.5f), Actions.delay(8.0f), Actions.fadeOut(0.5f), Actions.removeActor()));
				cPlayerData.setBoolean(cPlayerData.ORNAMENTS_TIP_TREE, false, true);
				
				// The hint is centred near the tree's horizontal middle, converted to stage
				// coordinates, and placed 40 scaled units below the top of the header area.
				Vector2 v = new Vector2(this.imgTree.getWidth()/1.95f, 0);
				v = this.imgTree.localToStageCoordinates(v);
				
				this.treeTipGroup.setPosition(v.x, cMain.clientHeight - this.header.getDisplayHeight() + (40 * cMain.heightScale));
				this.treeTipGroupRads = 0.0f;
				this.treeTipGroupBaseY = this.treeTipGroup.getY();
			}
		}
		
		this.btnRewarded = createButton(this, this.interfaceSkin, "btnRewardedAd",
				"roundMenuButton", "powerup_icon_bombs", 1, "", 0, 0, scale, 1.0f, gameAtlas);
		// The rewarded button starts hidden and disabled; updateGamePlay reveals it when time runs
		// low or the player idles.
		this.btnRewarded.setPosition(50 * cMain.heightScale, 50 * cMain.heightScale);
		
		this.btnCloseRewardedAd = createImage("btnCloseRewardedAd", "close_rewarded", this.gameAtlas);
		this.btnCloseRewardedAd.setScale(scale);
		this.btnCloseRewardedAd.setPosition(this.btnRewarded.getX() - (27 * cMain.heightScale), this.btnRewarded.getY() + (35 * cMain.heightScale));
		
		this.lowerStage.addActor(this.btnRewarded);
		this.lowerStage.addActor(this.btnCloseRewardedAd);
		
		this.shakeSfxCount  = 0;
		this.btnRewarded.setVisible(false);
		this.btnRewarded.setDisabled(true);
		this.btnCloseRewardedAd.setVisible(false);
		this.bDeclinedRewarded = false;
		this.resetRewardedTime = 0;
		this.bEnableTimeLeftRewardedAd = true;
		this.bCanShowRewardedButton = true;
		
		// For flavors without ads, the rewarded button can never be shown.
		if (cMain.getFlavor().equals(cMain.PLAYADES) ||
			cMain.getFlavor().equals(cMain.PEBBLEPLAY) ||
			cMain.getFlavor().equals(cMain.GARASTORE)  ||
			cMain.isFlavor(cMain.KIDZSPACE))
		{
			this.btnRewarded.setVisible(false);
			this.btnRewarded.setDisabled(true);
			this.btnCloseRewardedAd.setVisible(false);
			this.bCanShowRewardedButton = false;
		}
		
		// Tapping the small close mark dismisses the rewarded button for the rest of the scene by
		// setting bDeclinedRewarded.
		this.rewardedListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) 
			{
				btnRewarded.setVisible(false);
				btnRewarded.setDisabled(true);
				btnCloseRewardedAd.setVisible(false);
				bCanShowRewardedButton = false;
				bDeclinedRewarded = true;
			}
		};
		
		this.btnCloseRewardedAd.addListener(this.rewardedListener);
		
		setupTasks();
		setupCollectionsDialogs();
		setupSnowGlobeDialog(this.gameAtlas, this);
		setupInterface(this.gameAtlas, this, this.dialogStage, this.buttonListener);
	}
	
	/**
	 * Builds the task-progress dialog and the ornament reward dialog; both default to the first
	 * task and first week when there is no ornament task data.
	 */
	private void setupCollectionsDialogs()
	{
		this.taskDialog = new fswDialog("taskDialog", "", this.interfaceSkin, "hint_back");
		this.taskDialog.setSize(550, 500);
		this.taskDialog.setPrefSize(550, 500);
		taskDialog.setKeepWithinStage(false);
		Label lbl = new Label(cMain.iLauncherPtr.getString("task_progress"), this.interfaceSkin, "LevelFont");
		lbl.setFontScale(cMain.multFontScale(1.2f));
		taskDialog.getContentTable().add(lbl).align(Align.top).padTop(40);
		taskDialog.getContentTable().row();
		int iTask = 0;
		
		// getTaskWorkingOn is one-based, while taskGroups is indexed from 0.
		if(cOrnamentTaskData.thisPtr != null)
			iTask = cOrnamentTaskData.thisPtr.getTaskWorkingOn() - 1;
		
        this.activeGroup = taskGroups[iTask];
        
        activeGroup.setScale(0.7f);
        activeGroup.setColor(1, 1, 1, 1);
		// The cell is kept so showTaskDialog can swap in whichever task group is current.
		this.taskCell = taskDialog.getContentTable().add(activeGroup).expandY().padLeft(activeGroup.getHeaderWidth());
		fswButton btnClose = fswButton.create(this, this.interfaceSkin, "btnCloseTask", "smallButton", "", 1, cMain.iLauncherPtr.getString("close"), 0, 0, 1.0f, 1.0f,  gameAtlas);
		taskDialog.getContentTable().row();
		taskDialog.getContentTable().add(btnClose).align(Align.bottom).padBottom(60);
		
		this.collectionRewardDialog = new fswDialog("collectionRewardDialog", "", this.interfaceSkin, "hint_back");
		this.collectionRewardDialog.setSize(810, 670);
		this.collectionRewardDialog.setPrefSize(810, 670);
		this.collectionRewardDialog.setKeepWithinStage(false);
		Label great = new Label(cMain.iLauncherPtr.getString("great_job"), this.interfaceSkin, "LevelFont");
		great.setFontScale(cMain.multFontScale(1.4f));
		this.collectionRewardDialog.getContentTable().add(great).align(Align.top).padTop(40).colspan(2);
		this.collectionRewardDialog.getContentTable().row();
		Label headerText = new Label(cMain.iLauncherPtr.getString("great_job_header"), this.interfaceSkin, "LevelFont");
		headerText.setFontScale(cMain.multFontScale(0.8f));
		headerText.setAlignment(Align.center);
		this.collectionRewardDialog.getContentTable().add(headerText).padTop(20).colspan(2);
		this.collectionRewardDialog.getContentTable().row();
		
	    int week = 1;
	    
	    if(cOrnamentTaskData.thisPtr != null)
	    	week = cOrnamentTaskData.thisPtr.getCurrentWeek();
		
	    // Two copies of the week's ornament are made: one sits inside the dialog and the other
	    // flies across the screen in checkForOrnamentRewarded.
	    this.ornamentImgDialog = new fswAtlasImage(this.findAtlasForOrnament("orn" +  week).findRegion("orn" +  week), "orn" +  week);
	    this.ornamentImg2 = new fswAtlasImage(this.findAtlasForOrnament("orn" +  week).findRegion("orn" +  week), "orn" +  week);
	    this.starBurst = new fswAtlasImage(this.gameAtlas.findRegion("burst"), "burst");
	    this.starBurst2 = new fswAtlasImage(this.gameAtlas.findRegion("burst"), "burst");
	    
	    this.starBurst.setAlpha(0.4f);
		// The two bursts start at different sizes, 2.0 and 1.5 times clientHeight/768.
		this.starBurst.setScale((cMain.clientHeight * 2.0f)/768.0f);
		
		this.starBurst2.setAlpha(0.4f);
		this.starBurst2.setScale((cMain.clientHeight * 1.5f)/768.0f);
	    
	    this.starBurstRad = 0.0f;
	    this.collectionRewardDialog.getContentTable().add(this.ornamentImgDialog).expandY().colspan(2);
	    this.collectionRewardDialog.getContentTable().row();
	    
	    this.ornamentAvailableTimeLabel = new Label(cMain.iLauncherPtr.getString("next_ornament_available", getOrnamentTimeLeftString()), this.interfaceSkin, "LevelFont");
	    this.ornamentAvailableTimeLabel.setAlignment(Align.center);
    	this.ornamentAvailableTimeLabel.setFontScale(cMain.multFontScale(0.6f));
	    this.collectionRewardDialog.getContentTable().add(this.ornamentAvailableTimeLabel).padTop(5).padBottom(5).colspan(2);
	    
		fswButton btn = fswButton.create(this, this.interfaceSkin, "btnCloseCollectionReward", "smallButton", "", 1, cMain.iLauncherPtr.getString("close"), 0, 0, 1.0f, 1.0f,  gameAtlas);
		
		// Flavors without sharing get a centred close button only; the others also get a share
		// button, which stays hidden on iOS.
		if (cMain.isFlavor(cMain.PLAYADES) || cMain.isFlavor(cMain.PEBBLEPLAY) || cMain.isFlavor(cMain.GARASTORE) || cMain.isFlavor(cMain.KIDZSPACE))
		{
			this.collectionRewardDialog.getContentTable().row();
			this.collectionRewardDialog.getContentTable().add(btn).align(Align.bottom).padBottom(60).colspan(2);
		}
		else
		{
			this.collectionRewardDialog.getContentTable().row();
			this.collectionRewardDialog.getContentTable().add(btn).align(Align.bottom).padBottom(60).width(200);
			btn = fswButton.create(this, this.interfaceSkin, "btnShareCollectionRewardFacebook", "FacebookButton", "", 1,  "", 0, 0, 1.0f, 1.0f, gameAtlas);
			this.collectionRewardDialog.getContentTable().add(btn).align(Align.bottom).padBottom(54);
			btn.setVisible(!cMain.isOnIOS());
		}
	}

	/**
	 * Refreshes task info for the current week and swaps the current task group into the dialog
	 * before showing it, so the dialog reflects progress made since setup.
	 */
	public void showTaskDialog()
	{
		// Defaults to week 1 when there is no ornament task data.
		ornamentIndex = 1;
    	if(cOrnamentTaskData.thisPtr != null)
    		ornamentIndex = cOrnamentTaskData.thisPtr.currentWeek;
    	
    	updateTaskInfo();
    	
    	int iTask = 0;
		
		if(cOrnamentTaskData.thisPtr != null)
			iTask = cOrnamentTaskData.thisPtr.getTaskWorkingOn() - 1;
		
        this.activeGroup = taskGroups[iTask];
        
        activeGroup.setScale(0.7f);
        activeGroup.setColor(1, 1, 1, 1);
		this.taskCell.setActor(activeGroup);
		taskDialog.show(dialogStage);
	}
	
	/**
	 * Finishes setup once the scene is on screen: starts the level's tutorial tip if there is one,
	 * or else may ask for a review on levels 10 and 50.
	 */
	@Override
	public void finalizeCreate()
	{
		this.adBreakBack = new fswAtlasImage(this.gameAtlas.findRegion("dark_square"), "dark_square");
		this.adBreakLabel = new Label("Ad Break", this.interfaceSkin, "LevelFont");
		
		super.finalizeCreate();

		// The tree hint goes on the shared dialog stage only now: the outgoing scene clears that
		// stage when it is disposed, after continueCreate has run.
		if(this.treeTipGroup != null)
			this.dialogStage.addActor(this.treeTipGroup);

		// tipData is non-null only for levels with tutorial text; the tip box starts at index 0
		// and update() switches to hint_update.
		if(this.tipData != null)
		{
			this.fadeTip = 0.0f;
			this.tipData.tipIndex = 0;
			this.tip = new cTipBox("", this.interfaceSkin);
			this.tip.setScale((cMain.clientHeight/768.0f) * 0.85f);
			this.tip.show(this.dialogStage, cMain.clientHeight - this.header.getHeight() * 0.8f, this.tipData.tipText[this.tipData.tipIndex]);
			// A tip gets a button only if buttonData lists "text" plus its one-based index, for
			// example "text1" for the first tip.
			if(this.tipData.buttonData.indexOf("text"+String.valueOf(this.tipData.tipIndex+1), false) != -1)
			{
				this.tip.showButton(this.interfaceSkin, this.gameAtlas);
			}
			this.updateState = UpdateState.hint_update;
			cMain.logByteBrewEvent("start", "Tutorial", String.valueOf(this.tipData.level) + "_" + String.valueOf(this.tipData.tipIndex));
			// On the powerup tutorial levels the header is moved onto the dialog stage so it is
			// drawn above the dimming and the relevant button can pulse.
			if(this.tipData.level == 6)
			{
				this.header.show(this.dialogStage, null);
				this.header.setPosition(0, cMain.clientHeight - this.header.getDisplayHeight());
				pupHammer.pulse();
			}
			if(this.tipData.level == 7)
			{
				this.header.show(this.dialogStage, null);
				this.header.setPosition(0, cMain.clientHeight - this.header.getDisplayHeight());
				pupBombs.pulse();
			}
		}
		else if (!cMain.isFlavor(cMain.PLAYADES) && !cMain.isFlavor(cMain.PEBBLEPLAY) &&
				!cMain.isFlavor(cMain.GARASTORE) && !cMain.isFlavor(cMain.KIDZSPACE) && 
				cPlayerData.getBoolean(cPlayerData.ASK_FOR_REVIEW, true))
		{
			// On iOS the native review prompt is used and the flag is cleared at once; on other
			// platforms the rate dialog asks first.
			if(cGame.level == 10 || cGame.level == 50)
			{
				if(Gdx.app.getType() == Application.ApplicationType.iOS)
				{
					Gdx.app.log("event", "On iOS, about to call cMain.thisPtr.fbInstantGames.showReview()" );
					cMain.thisPtr.fbInstantGames.showReview();
					cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false, true);
				}
				else
				{
					this.rateDlg = new fswDialog("rateDlg", "", this.interfaceSkin, "hint_back");
					this.rateDlg.setPrefSize(560, 415);
					this.rateDlg.getContentTable().row().colspan(2);
					this.rateDlg.getContentTable().add(createLabel(cMain.iLauncherPtr.getString("rate_header"), this.interfaceSkin, "LevelFont", "rateHeader")).expandY().top().padTop(40);
					Label text = createLabel(cMain.iLauncherPtr.getString("rate_body"), this.interfaceSkin, "LevelFont", "quitBody");
					text.setAlignment(Align.center);
					text.setFontScale(cMain.multFontScale(0.75f));
					text.setWrap(true);
					this.rateDlg.getContentTable().row().colspan(2).maxWidth(520).minWidth(520);
					rateDlg.getContentTable().add(text).expandY().align(Align.center);
					this.rateDlg.getContentTable().row();
					
					fswButton btn = fswButton.create(this, this.interfaceSkin, "btnYesRate", "default", "", 1, cMain.iLauncherPtr.getString("rate_app"), 0, 0, 1.0f, 0.8f, this.gameAtlas);
					btn.getLabel().setFontScale(cMain.multFontScale(0.75f));
					btn.getLabel().pack();
					btn.setUserObject("close");
					this.rateDlg.getContentTable().add(btn).width(160).height(60).pad(10).expand().fillX().padLeft(50);
					btn = fswButton.create(this, this.interfaceSkin, "btnNoRate", "default", "", 1, cMain.iLauncherPtr.getString("not_now"), 0, 0, 1.0f, 0.8f, this.gameAtlas);
					btn.getLabel().setFontScale(cMain.multFontScale(0.75f));
					btn.getLabel().pack();
					btn.setUserObject("close");
					this.rateDlg.getContentTable().add(btn).width(160).height(60).pad(10).expand().fillX().padRight(50);
					this.rateDlg.show(this.dialogStage);
				}
				levelsInARow = 0;
			}
		}
	}

	/**
	 * Only mouse_click is handled; the clicked object's type chooses between the button and
	 * powerup handlers, and null is returned in every case.
	 */
	@Override
	public Object message(String action, Object... params)
	{
		switch(action)
		{
			case "mouse_click":
				if(params[0] instanceof fswButton)
				{
					buttonPressed((fswButton) params[0]);
				}
				else if(params[0] instanceof cPowerupButton)
				{
					powerupPressed((cPowerupButton) params[0]);
				}
				break;
		}
		
		return null;
	}
	
	/**
	 * Dispatches a powerup click by name: the header hammer and time buttons use their own counts,
	 * the header bombs button opens the bomb picker, and the picker's three buttons are handled by
	 * the switch below. When a powerup is out of stock, the store opens on its tab.
	 */
	private void powerupPressed(cPowerupButton button)
	{
	    String name = button.getName();
		
	    if(button.getName().equals(this.pupTime.getName()))
		{
			// A successful use starts a recharge to the full maxTime.
			if(this.pupTime.usePowerup())
			{
				rechargeTime(1.0f);
	    	}
	    	else
	    	{
	    		showStoreDialog((fswButton) super.findCreatedObject("btnTab5"));
	    	}
		}
		else if(button.getName().equals(this.pupHammer.getName()))
		{
			if(this.pupHammer.usePowerup())
			{
				showPowerupUseDialog(cMain.iLauncherPtr.getString("hammer_powerup"), PlacePowerup.hammer);
			}
			else
			{
				showStoreDialog((fswButton) super.findCreatedObject("btnTab4"));
			}
		}
		else if(button.getName().equals(this.pupBombs.getName()))
		{
			showBombDialog();
		}
		
		// The three bomb types are deducted as soon as the placement dialog opens; btnClosePowerup
		// gives one back if the player cancels.
		switch (name)
		{
		    case "powerup_icon_crossbomb":
		    {
		    	if(cPlayerData.getInteger(cPlayerData.CROSSBOMBS)>0)
		    	{
		    		showPowerupUseDialog(cMain.iLauncherPtr.getString("crossbomb_powerup"), PlacePowerup.crossbomb);
		    		cPlayerData.addInteger(cPlayerData.CROSSBOMBS, -1);
		    	}
		    	else
		    	{
		    		showStoreDialog((fswButton) super.findCreatedObject("btnTab2"));
		    	}
		    	
		    	this.bombDlg.hide();
		    	break;
		    }
		    case "powerup_icon_bomb":
		    {
		    	if(cPlayerData.getInteger(cPlayerData.BOMBS)>0)
		    	{
		    		showPowerupUseDialog(cMain.iLauncherPtr.getString("bomb_powerup"), PlacePowerup.bomb);
		    		cPlayerData.addInteger(cPlayerData.BOMBS, -1);
		    	}
		    	else
		    	{
		    		showStoreDialog((fswButton) super.findCreatedObject("btnTab1"));
		    	}
		    	
		    	this.bombDlg.hide();
		    	break;
		    }
		    case "powerup_icon_present":
		    {
		    	if(cPlayerData.getInteger(cPlayerData.PRESENTS)>0)
		    	{
		    		showPowerupUseDialog(cMain.iLauncherPtr.getString("present_powerup"), PlacePowerup.present);
		    		cPlayerData.addInteger(cPlayerData.PRESENTS, -1);
		    	}
		    	else
		    	{
		    		showStoreDialog((fswButton) super.findCreatedObject("btnTab3"));
		    	}
		    	this.bombDlg.hide();
		    	break;
		    }
		}
		
		// The placement hint is pinned at the hammer button's x position against the top of the
		// screen.
		this.powerupUseDlg.setPosition(this.pupHammer.getX(), cMain.clientHeight - this.powerupUseDlg.getDisplayHeight());
	}

	/**
	 * Shows the placement hint, records which powerup is pending for the grid, and swaps the hint
	 * icon. The three header buttons are hidden while placing; setPowerupHolderDisplay runs first
	 * only to refresh locks, and the hide calls after it win.
	 */
	private void showPowerupUseDialog(String text, PlacePowerup id)
	{
		Label l = this.powerupUseDlg.getContentTable().findActor("body");
		this.powerupUseDlg.show(this.dialogStage);
		l.setText(text);
		this.powerupId = id;
		fswAtlasImage image = super.findCreatedObject("powerup_use_icon");
		switch(id)
		{
			case bomb:
			image.init(this.gameAtlas, "powerup_icon_bomb");
			break;
			
			case hammer:
			image.init(this.gameAtlas, "powerup_icon_hammer");
			break;
			
			case crossbomb:
			image.init(this.gameAtlas, "powerup_icon_crossbomb");
			break;
			
			case present:
			image.init(this.gameAtlas, "powerup_icon_present");
			break;
		}
		image.setName("powerup_use_icon");
		setPowerupHolderDisplay();
		this.pupHammer.setVisible( false );
		this.pupTime.setVisible( false );
		this.pupBombs.setVisible( false );
	}

	private void showBombDialog()
	{
		this.bombDlg.show(this.dialogStage);
	}

	/**
	 * Handles every named fswButton in the scene after the base class has had its turn; names come
	 * from the create calls in setupInterface and the dialog setup methods.
	 */
	@Override
	protected void buttonPressed(fswButton button )
	{
		super.buttonPressed(button);
		switch(button.getName())
		{
			case "btnMusicToggle":
			{
				boolean value = !cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
				button.getButtonImage().init(this.gameAtlas, value ? "music_on" : "music_off");
				cPlayerData.setBoolean(cPlayerData.MUSIC_ENABLED, value, true);
				fswSound.updateMusicVolumeStatic(!value ? 0.0f : 1.0f);
				break;
			}
			case "btnSfxToggle":
			{
				boolean value = !cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
				button.getButtonImage().init(this.gameAtlas, value ? "sfx_on" : "sfx_off");
				cPlayerData.setBoolean(cPlayerData.SFX_ENABLED, value, true);
				fswSound.sfxVolumeMult = !value ? 0.0f : 1.0f;
				break;
			}
			
			case "btnCloseCollectionReward":
				// Closing the ornament reward dialog re-enables the grid that
				// checkForOrnamentRewarded disabled.
				this.grid.enable();
				this.collectionRewardDialog.hide();
				break;
				
			case "btnShareCollectionReward":
			{
				cMain.iLauncherPtr.share("orn" + cOrnamentTaskData.thisPtr.getCurrentWeek(), false);
				break;
			}
			
			case "btnShareCollectionRewardFacebook":
			{
				cMain.iLauncherPtr.share("orn" + cOrnamentTaskData.thisPtr.getCurrentWeek(), true);
				break;
			}
				
			case "btnShareScore":
			{
				this.mainReceiver.message("share_score", this.score);
				break;
			}
				
				case "btnCollectSnowGlobeReward":
				{
					collectSnowGlobeRewards();
					break;
				}
				case "btnCloseSnowGlobeHelp":
				{
					snowGlobeHelpDlg.hide();
					break;
				}
				case "btnHintTime":
				{
					// The hint timeout cycles 0, 3, 5, 8 and back to 0; a saved value outside that
					// list matches no branch and stays unchanged.
					if(this.grid.getHintTimeout() == 0.0f)
					{
						this.grid.setHintTimeout(3.0f);
					}
					else if(this.grid.getHintTimeout() == 3.0f)
					{
						this.grid.setHintTimeout(5.0f);
					}
					else if(this.grid.getHintTimeout() == 5.0f)
					{
						this.grid.setHintTimeout(8.0f);
					}
					else if(this.grid.getHintTimeout() == 8.0f)
					{
						this.grid.setHintTimeout(0.0f);
					}
					
					if(this.grid.getHintTimeout() == 0.0f)
					{
						button.setText(cMain.iLauncherPtr.getString("off"));
					}
					else
					{
						button.setText(cMain.iLauncherPtr.getString("seconds", (int)this.grid.getHintTimeout()));
					}
					
					// The chosen timeout is saved as whole seconds.
					cPlayerData.setInteger("hint_timeout", (int) this.grid.getHintTimeout(), true);
					break;
				}
			case "btnHome":
			{
				// Pausing is blocked once the level has ended, whether by level-up, game over or
				// the idle state after game over.
				if(this.updateState != UpdateState.gameover_update &&
				   this.updateState != UpdateState.levelup_update &&
				   this.updateState != UpdateState.game_nothing)
				{
					this.pauseDlg.show(this.dialogStage);
					this.reindeerAlpha = 0.0f;
					this.reindeerAlphaDir = 1.0f;
				}
				break;
			}
			
			case "btnShop":
				this.storeDlg.show(this.dialogStage);
				break;
				
			case "btnContinue":
			{
				pauseDlg.hide();
				this.reindeerAlphaDir = -1.0f;
				break;
			}
				
			case "btnAgain":
			{
				this.timeBar.resetKnob();
				completeDlg.hide();
				pauseDlg.hide();
				this.reindeerAlphaDir = -1.0f;
				// The shared globe region is restored before reloading so the next scene does not
				// start with this frame's crop.
				this.fixSnowGlobeRegion();
				this.mainReceiver.message("init_scene", cMain.GameState.Game_Reload, false, "");
				break;
			}
			case "btnTryAgain":
			{
				this.timeBar.resetKnob();
				this.fixSnowGlobeRegion();
				this.mainReceiver.message("create_shortcut");
				this.mainReceiver.message("init_scene", cMain.GameState.Game_Reload, false, "");
				break;
			}
			case "btnNext":
			{
				this.timeBar.resetKnob();
				completeDlg.hide();
				pauseDlg.hide();
				this.reindeerAlphaDir = -1.0f;
				// The static level is raised before the reload, so the new scene loads the next
				// level.
				level++;
				this.fixSnowGlobeRegion();
				this.mainReceiver.message("init_scene", cMain.GameState.Game_Reload, false, "");
				break;
			}
			case "btnInstantHome":
			{
				completeDlg.hide();
				pauseDlg.hide(null);
				this.reindeerAlphaDir = -1.0f;
				this.mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
				break;
			}
			case "btnYes":
			case "btnHomeGameOver":
			case "btnGameOverOK":
			{
				this.mainReceiver.message("create_shortcut");
				this.mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
				break;
			}
			case "btnYesPowerups":
			{
				// Accepting the powerup ad starts a 90-second cooldown for btnRewarded and marks
				// the pending reward as powerups.
				this.resetRewardedTime = 90.0f;
				this.bDeclinedRewarded = false;
				this.bGivingPowerups = true;
	
				rewardDlg.hide();
				rewardDlgV2.hide();
				this.reindeerAlphaDir = -1.0f;
				cMain.showRewardedAd(this, "end_level_powerups");
				break;
			}
			case "btnCheckOrnamentsOut":
			{
				ornamentEnabledDlg.hide();
				cMenu.bDoTreeActivation = true;
				this.mainReceiver.message("init_scene", cMain.GameState.Menu, true, "");
				break;
			}
			case "btnNoPowerups":
			{
				this.updateState = UpdateState.game_update;
				this.bDeclinedRewarded = true;
				rewardDlgV2.hide();
				break;
			}
			case "btnCloseTask":
			{
				this.taskDialog.hide();
				break;
			}
			
			// Cancelling a placement refunds the powerup that was deducted when the hint opened.
			case "btnClosePowerup":
			{
				if(this.powerupId == PlacePowerup.hammer)
				{
					this.pupHammer.addPowerup(1);
				}
				else if(this.powerupId == PlacePowerup.bomb)
				{
					cPlayerData.addInteger(cPlayerData.BOMBS, 1);
				}
				else if(this.powerupId == PlacePowerup.crossbomb)
				{
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
				}
				else if(this.powerupId == PlacePowerup.present)
				{
					cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
				}
				updatePowerupText();
				this.powerupUseDlg.hide();
				setPowerupHolderDisplay();
				this.powerupId = PlacePowerup.nothing;
				break;
			}
			
			case "btnCloseBombs":
			{
				this.bombDlg.hide();
				break;
			}
			
			case "btnYesRate":
			{
				cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false, true);
				// On iOS the native review is used; elsewhere one store name opens its own store
				// page and any other store uses the native review, while nothing opens when there
				// is no purchase manager.
				if(Gdx.app.getType() == Application.ApplicationType.iOS)
				{
					cMain.thisPtr.fbInstantGames.showReview();
				}
				else
				{
					if(cMain.thisPtr.purchaseManager != null ) 
					{
						if(cMain.thisPtr.purchaseManager.storeName().equals("Amazon") )
						{
							Gdx.net.openURI("amzn://apps/android?p=com.example.holidaygame.amazon");
						}
						else
						{
							cMain.thisPtr.fbInstantGames.showReview();
						}
					}
				}
				rateDlg.hide();
				break;
			}
			case "btnNoRate":
			{
				rateDlg.hide();
				break;
			}
			case "btnNeverRate":
			{
				cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false, true);
				rateDlg.hide();
				break;
			}
			case "btnYesHelp":
			{	
				// Gives the player 5 seconds back while the ad runs; a granted reward then
				// recharges toward 24 percent of maxTime.
				cMain.showRewardedAd(this, "add_time");
				this.bGivingPowerups = false;
				this.timeLeft = 5.0f;
	
				this.yesNoDlg.hide();
				break;
			}
			case "btnNoHelp":
			{
				doGameOver();
				yesNoDlg.hide();
				break;
			}
			case "btnRewardedAd":
			{
				// The ad choice opens only if the rewarded ad is ready; the mode switch to
				// rewarded_ad stops grid updates until the outcome arrives.
				if(cMain.isValidMobile() && cMain.isRewardedAdReady())
				{
					this.btnRewarded.setVisible(false);
					this.btnRewarded.setDisabled(true);
					this.btnCloseRewardedAd.setVisible(false);
					this.rewardDlgV2.show(this.dialogStage);
					this.updateState = UpdateState.rewarded_ad;
				}
				break;
			}
		}
	}

	private void disposeInterface()
	{
		this.btnHome.clear();
		this.btnHome.remove();
	}

	/**
	 * Runs one frame: the back key first, then the mode handler, then pooled particles, the snow
	 * globe, any pending ad outcome, and finally the base update.
	 */
	@Override
	public void update( float deltaTime )
	{
		if(cMain.thisPtr.wasBackPressed())
		{
			// Back closes an open pause dialog or opens one through the btnHome path, but only
			// while the level is still being played.
			if(this.updateState != UpdateState.gameover_update &&
					this.updateState != UpdateState.levelup_update &&
					this.updateState != UpdateState.game_nothing)
			{
				if(pauseDlg.hasParent())
				{
					pauseDlg.hide();
					this.reindeerAlphaDir = -1.0f;
				}
				else
				{
			    	buttonPressed(this.btnHome);
				}
			}
		}
		
		switch (this.updateState)
		{
		    case  gameover_update:
		    {
		    	updateGameOver(deltaTime);
		    	break;
		    }
		    case levelup_update:
		    {
		    	updateLevelUp(deltaTime);
		    	break;
		    }
		    case game_update:
		    {
		    	updateGamePlay(deltaTime);
		    	break;
		    }
		    case hint_update:
		    {
		    	updateHintSystem(deltaTime);
		    	break;
		    }
		    case hint_transition:
		    {
		    	updateHintTransition(deltaTime);
		    	break;
		    }
		    case game_nothing:
		    {
		    	updateNothing(deltaTime);
		    	break;
		    }
		    case ornament_reward:
		    {
		    	this.grid.update(deltaTime, super.mouse);
		    	
		    	this.ornamentTimeOut -= deltaTime;
		    	
		    	// When the ornament animation time runs out, gameplay resumes and the collection
		    	// dialog opens.
		    	if(this.ornamentTimeOut <= 0)
		    	{
		    		this.updateState = UpdateState.game_update;
		    		this.collectionRewardDialog.show(this.dialogStage);
		    	}
		    	
		    	break;
		    }
		}
		
		for(int i=0;i<this.activeImages.size;++i)
		{
			fswAtlasImage image = this.activeImages.get(i);
			image.update(deltaTime);
			
			// A particle still in its start delay is hidden, so delayed bursts do not show at
			// their spawn point early.
			if(image.particle.isDelayed())
			{
				image.setVisible(false);
			}
			else if(!image.isVisible())
			{
				image.setVisible(true);
			}
		    	
			// Done images go back to the pool; --i keeps the loop from skipping the entry that
			// removeIndex shifted into this slot.
			if(image.isDone(super.tweener))
			{
				this.imagePool.free(image);
				this.activeImages.removeIndex(i);
				--i;
			}
		}
		
		updateSnowGlobeLocal();

	    if(this.bRewardComplete)
	    	updateRewards();
		super.update(deltaTime);
	}

	/**
	 * Crops the full-globe region to show the fill percentage. Example: with a 64-unit region and
	 * a fill of 0.25, imgH is 16 and the region starts 48 units into the texture, so only the
	 * bottom quarter is shown. The literal 64 keeps the slice at the bottom when the region is 64
	 * pixels tall.
	 */
	private void updateSnowGlobeLocal()
	{
		float imgH = cMain.thisPtr.getSnowGlobeFillPercent() * this.origRegionH;
		
		this.sgLabel.setText(cMain.thisPtr.getSnowGlobeTimeLeft());
		// The region is restored to its full rectangle before being cropped again, so each frame's
		// crop starts from the original bounds.
		this.fullGlobeRegion.setRegion(this.origRegionX, this.origRegionY, this.origRegionW, this.origRegionH);
		this.fullGlobeRegion.setRegion(this.origRegionX, (int)(origRegionY + 64 - imgH), this.origRegionW, (int) imgH);
		this.imgSGFull.setHeight((int)imgH);
	}

	/**
	 * Adds timePerBlock seconds for each broken block, capped at maxTime: 125 seconds left of 126
	 * becomes 126, not 127.
	 */
	public void autoCompleteBreakBlock()
	{
		this.timeLeft += this.timePerBlock;
		
		if(this.timeLeft >= this.maxTime)
		{
			this.timeLeft = this.maxTime;
		}
		
		// timeBar is null after dispose, so this call is safe on late callbacks.
		if(this.timeBar != null)
		{
			this.timeBar.setValue((this.timeLeft/this.maxTime) * this.timeBar.getMaxValue());
		}
	}

	public PlacePowerup getPowerupId()
	{
		return this.powerupId;
	}

	/**
	 * Called once a placed powerup has been used: closes the hint, restores the header buttons and
	 * clears the pending powerup.
	 */
	public void usedPowerup()
	{
		this.powerupUseDlg.hide();
		
		setPowerupHolderDisplay();
		this.powerupId = PlacePowerup.nothing;
		updatePowerupText();
	}

	/**
	 * Refreshes all six powerup counters from saved data; the bombs button shows the sum of bombs,
	 * cross bombs and presents.
	 */
	@Override
	public void updatePowerupText() 
	{
		setPowerupHolderDisplay();
		((cPowerupButton)this.bombDlg.getContentTable().findActor("powerup_icon_bomb")).setPowerupCount(cPlayerData.getInteger(cPlayerData.BOMBS));
		((cPowerupButton)this.bombDlg.getContentTable().findActor("powerup_icon_crossbomb")).setPowerupCount(cPlayerData.getInteger(cPlayerData.CROSSBOMBS));
		((cPowerupButton)this.bombDlg.getContentTable().findActor("powerup_icon_present")).setPowerupCount(cPlayerData.getInteger(cPlayerData.PRESENTS));
		
		this.pupHammer.setPowerupCount(cPlayerData.getInteger(cPlayerData.HAMMERS));
		this.pupBombs.setPowerupCount(cPlayerData.getInteger(cPlayerData.BOMBS) + cPlayerData.getInteger(cPlayerData.CROSSBOMBS) + cPlayerData.getInteger(cPlayerData.PRESENTS));
		this.pupTime.setPowerupCount(cPlayerData.getInteger(cPlayerData.HOURGLASSES));
	}

	/**
	 * Advances the tutorial to the next tip; updateHintSystem sees bProcessNext on the next frame
	 * and starts the transition.
	 */
	public void forceProcessNext()
	{
		if(this.tipData != null)
		{
			this.tipData.bProcessNext = true;
			this.tipData.tipIndex++;
			cMain.logByteBrewEvent("start", "Tutorial", String.valueOf(this.tipData.level) + "_" + String.valueOf(this.tipData.tipIndex));
			
			// On level 8 the tutorial counts as complete when the index reaches 2.
			if(this.tipData.tipIndex==2 && this.tipData.level==8) {
				cMain.logByteBrewEvent("completed", "Tutorial", String.valueOf(this.tipData.level) + "_" + String.valueOf(this.tipData.tipIndex));
			}
			
			this.grid.enable();
		}
	}

	private boolean isTipSystemActive()
	{
		return (this.updateState == UpdateState.hint_transition ||
				this.updateState == UpdateState.hint_update);
	}
	
	/**
	 * Plays the grid during a tip and starts a transition when the tip is marked to advance; the
	 * tip box is told whether this was the last tip.
	 */
	private void updateHintSystem(float deltaTime)
	{
		// grid.update returns false when the level is finished, which hands off to the level-up
		// path.
		if(!this.grid.update(deltaTime, super.mouse))
		{
			processGridFinishedPlaying();
		}
		
		if(this.tipData.bProcessNext)
		{
			this.fadeTip = 0.0f;
			this.tipData.bProcessNext = false;
			this.updateState = UpdateState.hint_transition;
			this.tip.hide(this.tipData.tipIndex >=  this.tipData.maxTips);
		}
	}

	/**
	 * Waits for the tip box to finish animating, then shows the next tip or, after the last one,
	 * returns the header to the lower stage, stops the pulses and resumes normal play.
	 */
	private void updateHintTransition(float deltaTime)
	{
		if(!this.grid.update(deltaTime, super.mouse))
		{
			processGridFinishedPlaying();
		}
		
		if(!this.tip.isActing())
		{
			if(this.tipData.tipIndex < this.tipData.maxTips)
			{
				this.tip.show(this.dialogStage, cMain.clientHeight - this.header.getHeight() * 0.8f, this.tipData.tipText[this.tipData.tipIndex]);
				if(this.tipData.buttonData.indexOf("text"+String.valueOf(this.tipData.tipIndex+1), false) != -1)
				{
					this.tip.showButton(this.interfaceSkin, this.gameAtlas);
				}
				this.updateState = UpdateState.hint_update;
			}
			else
			{
				this.header.show(this.lowerStage, null);
				this.header.setPosition(0, cMain.clientHeight - this.header.getDisplayHeight());
				this.pupHammer.stopPulse();
				this.pupTime.stopPulse();
				this.pupBombs.stopPulse();
				this.tipData.bDone = true;
				this.updateState = UpdateState.game_update;
			}
		}
	}

	/**
	 * The clock stops while the store, pause, bomb picker or ad offer dialog is on stage.
	 */
	private boolean shouldTimeAdvance()
	{
		return	(!this.storeDlg.hasParent() &&
				 !this.pauseDlg.hasParent() &&
				 !this.bombDlg.hasParent() &&
				 !this.yesNoDlg.hasParent());
	}
	
	/**
	 * Normal play: updates the grid, runs the clock or a recharge, decides when to offer the
	 * rewarded button or the ad dialog, and starts the one-time time-powerup tip.
	 */
	private void updateGamePlay( float deltaTime )
	{
		if(!this.grid.update(deltaTime, super.mouse))
		{
			processGridFinishedPlaying();
		}
		
		// The 90-second cooldown counts down only if the player has not dismissed the button.
		if(!this.bDeclinedRewarded && !this.bCanShowRewardedButton && this.resetRewardedTime > 0.0f)
		{
			this.resetRewardedTime -= deltaTime;
			if(this.resetRewardedTime <= 0.0f)
			{
				this.bCanShowRewardedButton = true;
			}
		}
		
		// The idle threshold is 20 seconds when removesLeft/maxRemovesCount is below 0.5 and 40
		// seconds otherwise; passing it reveals the rewarded button.
		float matchTimerRef = (this.grid.removesLeft/this.grid.maxRemovesCount < 0.5)?(10.0f * 2.0f):(20.0f * 2.0f);
		
		if(this.grid.matchTimer > matchTimerRef && cMain.isValidMobile() && cMain.isRewardedAdReady() && this.bCanShowRewardedButton)
		{
			this.shakeSfxCount = 0.0f;
			this.btnRewarded.setVisible(true);
			this.btnRewarded.setDisabled(false);
			this.btnCloseRewardedAd.setVisible(true);
			this.bCanShowRewardedButton = false;
		}
		
		if(shouldTimeAdvance())
	    {
			if(this.bRechargeTime)
			{
				// rechargeSpeed was chosen so the target is reached in about 2 seconds; the clamp
				// below ends the recharge exactly on target.
				this.timeLeft += deltaTime * this.rechargeSpeed;
				
				if(this.timeLeft >= this.rechargeToTime)
				{
					this.timeLeft = this.rechargeToTime;
					this.bRechargeTime = false;
				}
			}
			else
			{
				// The clock runs only while time is left, so the out-of-time branch below fires
				// once and does not reopen the dialog every frame.
				if(this.timeLeft > 0.0f)
				{
					this.timeLeft -= deltaTime;
					if(this.timeLeft <= 0.0f)
					{
						this.timeLeft = 0.0f;
						if(cMain.isValidMobile() && cMain.isRewardedAdReady())
						{
							this.yesNoDlg.setScale((cMain.clientHeight/768.0f));
							this.yesNoDlg.setModal(false);
							setYesNoText(cMain.iLauncherPtr.getString("watch_ad_header"), cMain.iLauncherPtr.getString("watch_ad_body"), 0.9f);
							this.yesNoDlg.show(this.dialogStage);
						}
						else
						{
							doGameOver();
						}
					}
					
					// At a third of maxTime or less (42 seconds of 126), the rewarded button is
					// offered once per scene.
					if(this.timeLeft <= this.maxTime/3.0f && 
					   this.bEnableTimeLeftRewardedAd &&
					   cMain.isValidMobile() &&
					   cMain.isRewardedAdReady() &&
					   this.bCanShowRewardedButton
					   )
					{
						this.shakeSfxCount = 0.0f;
						this.btnRewarded.setVisible(true);
						this.btnRewarded.setDisabled(false);
						this.btnCloseRewardedAd.setVisible(true);
						this.bCanShowRewardedButton = false;
						this.bEnableTimeLeftRewardedAd = false;
					}
				}
			}
	    }
		
		// setValue takes the fraction of time left scaled to the bar's maximum; the time tip below
		// starts only when it returns true while time remains and the time button is visible.
		if(this.timeBar.setValue((this.timeLeft/this.maxTime) * this.timeBar.getMaxValue()))
		{
			if(this.timeLeft > 0.0f && this.pupTime.isVisible())
			{
				if(!bTimeTip)
				{
					// The time tip is looked up with -1 instead of a level number.
					this.tipData = (cTipData) cMain.thisPtr.message(GET_TIP_DATA, -1);
				    if(this.tipData != null)
				    {
				    	this.fadeTip = 0.0f;
				    	this.tipData.tipIndex = 0;
				    	this.tip = new cTipBox("", this.interfaceSkin);
				    	this.tip.setScale((cMain.clientHeight/768.0f) * 0.85f);
				    	this.tip.show(this.dialogStage, cMain.clientHeight - this.header.getHeight() * 0.8f, this.tipData.tipText[this.tipData.tipIndex]);
				    	if(this.tipData.buttonData.indexOf("text"+String.valueOf(this.tipData.tipIndex+1), false) != -1)
				    	{
				    		this.tip.showButton(this.interfaceSkin, this.gameAtlas);
				    	}
				    	this.updateState = UpdateState.hint_update;
				    	// The shape renderer is recreated before the tip dims the screen.
				    	this.hintBack.dispose();
				    	this.hintBack = new ShapeRenderer();
				    	this.hintBack.setAutoShapeType(true);
				    	// Saving TIME_TIP keeps this tip from showing again for this player.
				    	cPlayerData.setBoolean(cPlayerData.TIME_TIP, true, true);
				    	this.bTimeTip = true;
				    	this.header.show(this.dialogStage, null);
				    	this.header.setPosition(0, cMain.clientHeight - this.header.getDisplayHeight());
				    	pupTime.pulse();
				    }	  	
				}
		    }
		}
		
		if(this.treeTipGroup != null && this.treeTipGroup.hasParent())
		{
			this.treeTipGroupRads += 6.0f * deltaTime;
			// The tree hint bobs 8 scaled units up and down around its base y.
			this.treeTipGroup.setY( (float)(this.treeTipGroupBaseY + Math.sin(this.treeTipGroupRads) * 8.0f * cMain.heightScale) );
		}
		
		this.checkForOrnamentRewarded();
		
		updateRewardedButton(deltaTime);
	}

	/**
	 * While btnRewarded is visible, it shakes at random intervals of 5.5 to 9.5 seconds and throws
	 * snow particles during each shake. A shake lasts the starting amplitude divided by 40 per
	 * second, about 0.79 seconds, and its offset sin(amplitude) times amplitude/max times 6 decays
	 * to zero. The close mark follows the button's position.
	 */
	private void updateRewardedButton(float delta)
	{
    	if(this.btnRewarded.isVisible())
    	{
    		this.shakeRewardDelay -= delta;
    		
    		if(this.shakeRewardDelay <= 0.0f)
    		{
    			this.shakeRewardDelay = 5.5f + (float)Math.random() * 4.0f;
    			this.baseRewardX = this.btnRewarded.getX();
    			this.shakeAmplitudeMax = this.shakeAmplitude = 31.415926f;
    			
    			// Only the first three shakes after the button appears play a sound.
    			if(this.shakeSfxCount<3.0f)
    			{
    				fswSound.playSoundStatic("shake_dialog", 0.25f);
    				++this.shakeSfxCount;
    			}
    		}
    		
    		if(this.shakeAmplitude > 0.0f)
    		{
    			this.btnRewarded.setPosition(this.baseRewardX + ((float)Math.sin(this.shakeAmplitude) * (this.shakeAmplitude/this.shakeAmplitudeMax) * 6.0f), this.btnRewarded.getY());
    			this.btnCloseRewardedAd.setPosition(this.btnRewarded.getX() - (27 * cMain.heightScale), this.btnRewarded.getY() + (35 * cMain.heightScale));
    			
    			this.shakeAmplitude -= 40.0f * delta;
    			
    			if(this.shakeAmplitude <= 0.0f)
    			{
    				this.btnRewarded.setPosition(this.baseRewardX, this.btnRewarded.getY());
    			}
    			
    			this.spawnRewardButtonParticles(delta);
    		}
    		
    		// Both are brought to the front every frame so later actors on the lower stage cannot
    		// cover them.
    		this.btnCloseRewardedAd.toFront();
    		this.btnRewarded.toFront();
    		this.rewardRads += delta * 3.0f;
    	}
	}

    /**
     * Awards the current week's ornament when all its tasks are done and the grid has settled,
     * then runs the ornament fly-in while in ornament_reward.
     */
    private void checkForOrnamentRewarded()
    {
    	if(cOrnamentTaskData.thisPtr == null)
    		return;
    	
    	// While the collection dialog is open, its countdown text is refreshed every frame.
    	if(this.collectionRewardDialog.isVisible() && this.collectionRewardDialog.hasParent()) //update it, let user know it is close to appearing
    	{
    		this.ornamentAvailableTimeLabel.setText(cMain.iLauncherPtr.getString("next_ornament_time", getOrnamentTimeLeftString()));
    	}
    	
    	// No reward starts while blocks are still moving.
    	if(this.grid.isGridMoving())
    	{
    		return;
    	}
    	
    	boolean bTasksComplete = cOrnamentTaskData.thisPtr.areTasksComplete();
    	
    	if(this.ornamentsCollected == null)
	    	this.ornamentsCollected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
    	
    	Boolean[] collected = this.ornamentsCollected;
    	
    	// The collected flags are indexed by week minus one. Each week's ornament is awarded only
    	// once because the flag is set and saved straight away. The array is read once per scene
    	// and cached in ornamentsCollected, which create() resets to null.
    	if(bTasksComplete && !collected[cOrnamentTaskData.thisPtr.getCurrentWeek()-1])
    	{
			cMain.thisPtr.fbInstantGames.setBool("rewarding_ornament", true);

    		this.ornamentImgDialog.init(this.findAtlasForOrnament("orn" +  cOrnamentTaskData.thisPtr.getCurrentWeek()), 
    				"orn" +  cOrnamentTaskData.thisPtr.getCurrentWeek());
    		
    		this.ornamentImg2.init(this.findAtlasForOrnament("orn" +  cOrnamentTaskData.thisPtr.getCurrentWeek()), 
    				"orn" +  cOrnamentTaskData.thisPtr.getCurrentWeek());
    		
    		collected[cOrnamentTaskData.thisPtr.getCurrentWeek()-1] = true;
    		
    		cPlayerData.setBooleanArray(cPlayerData.ORNAMENTS_COLLECTED, collected, true);
    		
    		cMain.logEvent("ornament_collected");
    		
    		if(cOrnamentTaskData.thisPtr.getCurrentWeek() == 1)
    		{
    			cMain.logEvent("ornament_collected_week1");
    		}
    		
    		// The grid stays disabled until the collection dialog is closed through
    		// btnCloseCollectionReward.
    		this.grid.disable();
    		this.updateState = UpdateState.ornament_reward;
    		
    		this.ornamentImg2.centerOnPos(cMain.clientWidth / 2, cMain.clientHeight / 2);
    		this.starBurst.centerOnPos(cMain.clientWidth / 2, cMain.clientHeight / 2);
    		this.starBurst2.centerOnPos(cMain.clientWidth / 2, cMain.clientHeight / 2);
    		
    		this.ornamentImg2.setOrigin(Align.center);
    		this.starBurst.setOrigin(Align.center);
    		this.starBurst2.setOrigin(Align.center);
    		
    		this.ornamentImg2.setColor(1,1,1,1);
    		this.ornamentImg2.setAlpha(1.0f);
    		// The ornament starts almost invisible in size and grows during its animation.
    		this.ornamentImg2.setScale(0.001f);
    		
			fswSound.playSoundStaticDelayed("swoosh1", 1.0f, 8.7f);
			
			// The target is the tree's horizontal centre; the y value is mirrored against
			// clientHeight, as pulseTree does with the same bounds.
			float toX = this.imgTree.getRealBounds().x + (this.imgTree.getDisplayWidth()/2.0f) - this.ornamentImg2.getWidth()/2.0f;
			float toY = cMain.clientHeight - this.imgTree.getRealBounds().y - this.ornamentImg2.getHeight()/2.0f;
			
			// Timeline: wait 2.4 seconds, grow for 2.5, hold for 4, shrink and fly to the tree
			// over 0.5, then burst stars from the tree and fade, about 9.4 seconds before the
			// fade.
			this.ornamentImg2.addAction(Actions.sequence(Actions.delay(2.4f), 
					Actions.scaleTo(cMain.heightScale, cMain.heightScale, 2.5f, Interpolation.elasticOut), Actions.delay(4.0f),
					Actions.parallel(Actions.scaleTo(0.2f, 0.2f, 0.25f), Actions.moveTo(toX, toY, 0.5f, Interpolation.exp5Out)), 
					Actions.run(new Runnable(){
						@Override
						public void run() 
						{
							fswSound.playSoundStatic("star1", 1.0f);
							pulseTree(0.0f);
							cMain.thisPtr.fbInstantGames.setBool("rewarding_ornament", false);
						}
					}), 
					Actions.fadeOut(0.25f)));
			
			this.starBurst.setColor(1,1,1, 0.0f);
			this.starBurst.addAction(Actions.sequence(Actions.delay(0.4f), Actions.fadeIn(3.0f), Actions.delay(6.0f), Actions.fadeOut(1.5f)));
			this.starBurst2.setColor(1,1,1, 0.0f);
			this.starBurst2.addAction(Actions.sequence(Actions.delay(0.4f), Actions.fadeIn(3.0f)));
			
			fswSound.playSoundStatic("collect_ornament", 0.75f);
			fswSound.playSoundStaticDelayed("swoosh3", 1, 2.4f);
			// 11 seconds covers the fly-in; update() then opens the collection dialog.
			this.ornamentTimeOut = 11.0f;
			this.effectsView.add(this.ornamentImg2);
    	}
    }
    
	/**
	 * Starts a recharge to percent of maxTime at a speed that gets there in about 2 seconds.
	 * Example: maxTime 126, timeLeft 30, percent 1 gives a target of 126, a difference of 96 and a
	 * speed of 48 per second. If timeLeft is already above the target, the difference is negative
	 * and the first recharge frame clamps timeLeft to the target.
	 */
	public void rechargeTime(float percent)
	{
		float diff = (this.maxTime * percent) - this.timeLeft;
		this.rechargeToTime = (this.maxTime * percent);
		this.rechargeSpeed = (diff/2.0f);
		
		if(this.popupMessage != null)
		{
			this.popupMessage.showMessage(cMain.iLauncherPtr.getString("time_recharged"), this.dialogStage, cMain.clientWidth/2, this.grid.getProjectedCenterY(), cMain.clientWidth/2, this.grid.getProjectedCenterY(), 1.0f);
		}
		
		fswSound.playSoundStatic("TimeBack", 1.0f);
		this.bRechargeTime = true;
	}

	/**
	 * Applies a rewarded-ad outcome recorded by the onReward callbacks; the flag is cleared first
	 * so each outcome is handled once.
	 */
	private void updateRewards()
	{
		
		if(!this.bRewardComplete)
			return;
		
		this.bRewardComplete = false;
		
		switch(_rewardState)
		{
		    case granted:
		    {
		    	if(this.updateState == UpdateState.rewarded_ad)
		    	{
		    		this.updateState = UpdateState.game_update;
		    	}
		    	
		    	// The powerup ad gives one of each bomb type and sets FORCE_POWERUPS, which
		    	// unlocks all header powerups from then on.
		    	if(this.bGivingPowerups)
		    	{
		    		Label resLabel = resultDlg.getContentTable().findActor("purchaseResultHeader");
		    		resLabel.setFontScale(cMain.multFontScale(1.0f));
		    		resLabel.setText(cMain.iLauncherPtr.getString("success"));
		    		resLabel = resultDlg.getContentTable().findActor("purchaseResultBody");
		    		resLabel.setWrap(true);
		    		resLabel.setFontScale(cMain.multFontScale(0.8f));
		    		resLabel.setAlignment(Align.center);
		    		resLabel.setText(cMain.iLauncherPtr.getString("powerups_added"));
		    		cPlayerData.addInteger(cPlayerData.BOMBS, 1);
		    		cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
		    		cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
		    		fswSound.playSoundStatic("buy");
		    		cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS, true, true);
		    		updatePowerupText();
		    		cMain.thisPtr.fbInstantGames.addFirebaseKey("resultDlg", "onReward Granted, bGivingPowerups");
		    		resultDlg.show(this.dialogStage);
		    		cMain.logEvent("rewarded_video_complete_level_end_powerups");
		    	}
		    	else
		    	{
		    		// The time ad recharges to 24 percent of maxTime, starting from the 5 seconds
		    		// set when the player said yes.
		    		this.rechargeTime(0.24f);
		    		cMain.logEvent("rewarded_video_complete_time_recharge");
		    	}
		    	
		    	cMain.logEvent("rewarded_video_complete");
		    	break;
		    }
		    case not_available:
		    case declined:
		    {
		    	// Losing the time ad ends the level; losing the powerup ad just returns to play.
		    	if(!this.bGivingPowerups) //finish off the actual level and switch over
		    	{
		    		doGameOver();
		    	}
		    	else
		    	{
		    		if(this.updateState == UpdateState.rewarded_ad)
			    	{
			    		this.updateState = UpdateState.game_update;
			    	}
		    	}
		    	break;
		    }
    	}
	}

	/**
	 * Ad callbacks only record the outcome; update() applies it through updateRewards on the next
	 * frame.
	 */
	@Override
	public void onRewardGranted(int amount)
	{
		this.bRewardComplete = true;
		this._rewardState = RewardState.granted;
	}

	@Override
	public void onRewardDeclined()
	{
		this.bRewardComplete = true;
		this._rewardState = RewardState.declined;
	}

	@Override
	public void onRewardUnavailable()
	{
		this.bRewardComplete = true;
		this._rewardState = RewardState.not_available;
	}

	/**
	 * Ends the level as a failure: reports task progress, shows the failed popup, and switches to
	 * gameover_update, which opens the dialog once the popup finishes.
	 */
	private void doGameOver()
	{
		if(cOrnamentTaskData.thisPtr != null)
			cOrnamentTaskData.thisPtr.advanceTask3(cGame.level, false);
		
		if(this.popupMessage != null)
		{
			this.popupMessage.showMessage(cMain.iLauncherPtr.getString("level_failed"), this.dialogStage, cMain.clientWidth/2, this.grid.getProjectedCenterY(), cMain.clientWidth/2, -this.popupMessage.getHeight() * 2.0f, 1.0f);
		}
		
		fswSound.playSoundStatic("Fail");
		this.updateState = UpdateState.gameover_update;
		cMain.thisPtr.fbInstantGames.logLevelFailed("level_"+createLevelString(), cGame.level);
	}

	/**
	 * Runs the end of a won level each frame: slides in and animates the reward offer, lets the
	 * grid auto-complete, then, in two stages keyed on popupMessage, shows the complete popup and
	 * afterwards the stars and complete dialog.
	 */
	private void updateLevelUp(float deltaTime )
	{
		delayRewardCheck -= deltaTime;
		
		// The offer is checked once per second after the complete dialog is up, and appears only
		// if the best level done is at least 7 and a rewarded ad is ready.
		if(delayRewardCheck <= 0.0f && this.bCanSetupRewarded && !rewardDlg.hasParent())
		{
			if(cMain.canShowAds())
			{
				delayRewardCheck = 1.0f;
				if( cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL)>=7 )
				{
					if(cMain.isValidMobile() && cMain.isRewardedAdReady())
					{
						bCanSetupRewarded = false;
						this.rewardDlg.setScale((cMain.clientHeight/768.0f) * 0.75f);
						this.rewardDlg.setModal(false);
						this.rewardDlg.allowInput();
						this.rewardDlg.show(this.dialogStage);
						this.rewardDlg.clearActions();
						// The dialog starts just off the right edge, vertically centred, and
						// swings in to end flush with the right edge.
						this.rewardDlg.setPosition(cMain.clientWidth, cMain.clientHeight/2 - this.rewardDlg.getDisplayHeight()/2.0f);
						this.rewardDlg.addAction(Actions.sequence(Actions.delay(0.5f), 
								Actions.moveTo(cMain.clientWidth - this.rewardDlg.getDisplayWidth(), cMain.clientHeight/2 - this.rewardDlg.getDisplayHeight()/2.0f, 0.3f, Interpolation.swingOut)));
						this.shakeRewardDelay = 1.0f;
					}
				}
			}
		}
		
		if(this.rewardDlg.hasParent())
		{
	    	this.shakeRewardDelay -= deltaTime;
	    		
	    	if(this.shakeRewardDelay <= 0.0f)
	    	{
	    		// Shakes of the offer dialog come every 2.5 to 6.5 seconds, each with a sound.
	    		this.shakeRewardDelay = 2.5f + (float)Math.random() * 4.0f;
	    		this.baseRewardX = this.rewardDlg.getX();
	    		this.shakeAmplitudeMax = this.shakeAmplitude = 31.415926f;
	    		fswSound.playSoundStatic("shake_dialog", 0.25f);
	    	}
	    		
	    	if(this.shakeAmplitude > 0.0f)
	    	{
	    		this.rewardDlg.setPosition(this.baseRewardX + ((float)Math.sin(this.shakeAmplitude) * (this.shakeAmplitude/this.shakeAmplitudeMax) * 6.0f), this.rewardDlg.getY());
	    		this.spawnRewardParticles(deltaTime);
	    			
	    		this.shakeAmplitude -= 40.0f * deltaTime;
	    			
	    		if(this.shakeAmplitude <= 0.0f)
	    		{
	    			this.rewardDlg.setPosition(this.baseRewardX, this.rewardDlg.getY());
	    		}
	    	}
	    	this.rewardDlg.toFront();
	    	this.rewardRads += deltaTime * 3.0f;
			// The OK button and the three reward groups breathe by plus or minus 0.05 in scale,
			// with the groups around a base of 1.75; different phase multipliers keep them out of
			// step.
			this.btnPulse.setScale(1.0f + (float)Math.cos(this.rewardRads) * 0.05f, 1.0f + (float)Math.sin(this.rewardRads) * 0.05f);
			((Group)findCreatedObject("r1")).setScale(1.75f + (float)Math.cos(this.rewardRads) * 0.05f, 1.75f + (float)Math.sin(this.rewardRads) * 0.05f);
			((Group)findCreatedObject("r2")).setScale(1.75f + (float)Math.cos(this.rewardRads * 1.25f) * 0.05f, 1.75f + (float)Math.sin(this.rewardRads) * 0.05f);
			((Group)findCreatedObject("r3")).setScale(1.75f + (float)Math.cos(this.rewardRads) * 0.05f, 1.75f + (float)Math.sin(this.rewardRads * 1.5f) * 0.05f);
		}
		
		this.grid.disable();
		this.grid.autoComplete();
		
		// Stage one runs once when the grid is done and any earlier popup has finished: save the
		// best level, show the complete popup, report the win and start ad setup from level 4.
		if(this.grid.isDone() && !this.bShownLevelUp && this.popupMessage!=null && this.popupMessage.isFinished())
		{
			int maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
			
			if(cGame.level > maxLevel)
			{
				cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, cGame.level, true);
			}
			
			if(cGame.level>=cMain.thisPtr.getLevelParser().getMaxLevel() )
			{
				cMenu.bCompletedMaxLevel = true;
			}
			
			fswSound.playSoundStatic("Win");
			
			this.popupMessage.showMessage(cMain.iLauncherPtr.getString("level_complete"), this.dialogStage, cMain.clientWidth/2, this.grid.getProjectedCenterY(), cMain.clientWidth/2, -this.popupMessage.getHeight() * 2.0f, 1.0f);
			this.bShownLevelUp = true;
			
			cMain.thisPtr.fbInstantGames.logLevelEnd("level_"+createLevelString(), cGame.level);
			
			// As at level start, the analytics event is sent only for levels below 200.
			if(cGame.level < 200)
			{
				cMain.thisPtr.fbInstantGames.logToBBFB("level_complete_"+createLevelString() );
			}
			cMain.logEvent("level_complete");

			if (cGame.level >= 4)
			{
				cMain.initializeAds(0.0f);
				if(cMain.bUseRewardedAds)
					cMain.initializeRewardedAds(0.0f);
			}
		}
		
		this.grid.update(deltaTime, super.mouse);
		
		// Stage two runs when the complete popup has finished; setting popupMessage to null makes
		// it run only once.
		if(this.popupMessage != null && this.popupMessage.isFinished() && this.grid.isDone() && this.bShownLevelUp)
		{
			if(!cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE))
			{
				if(canShowAd()) 
				{
					cMain.logEvent("interstitial_ad_shown");
					cMain.showInterstitialAd();
				}
				else
				{
					System.out.println("Not showing ad, not ready or invalidmobile device");
				}
			
			}	else
			{
				System.out.println("Purchase was made, cannot show ad.");
			}
			levelsInARow++;
			this.popupMessage.clear();
			this.popupMessage = null;
			
			int netStarCount = this.timeBar.getStarCount();
			
			this.swooshCount  = 1;
			// Earned stars appear 0.2 seconds apart, each fading in and shrinking from 3x to
			// normal size with an elastic ease and a rising swoosh sound.
			for(int i=0;i<netStarCount;++i)
			{
				fswAtlasImage img = this.completeDlg.getContentTable().findActor("star" + i);
				img.init(this.gameAtlas, "level_complete_star");
				img.setOrigin(Align.center);
				img.setName("star" + i);
				img.setScale(3.0f, 3.0f);
				img.particle.alpha = 0.0f;
				img.particle.fade(0.0f, 1.0f, 0.5f, i * 0.2f);
				img.particle.start(2.0f, 0.0f);
				img.particle.update(0.0f);
				img.addAction(Actions.sequence(Actions.delay(i * 0.2f), Actions.run(new Runnable()
				{
					@Override
					public void run() 
					{
						playSwoosh();
					}
				}), 
				Actions.scaleTo(1.0f, 1.0f, 1.0f, Interpolation.elasticOut)));
			}
			int[] stars = cPlayerData.getIntArray(cPlayerData.STARS);
			
			// Only an improvement on the saved star count for this level is stored.
			if(stars[cGame.level-1] < netStarCount)
			{
				stars[cGame.level-1] = netStarCount;
				cPlayerData.setIntArray(cPlayerData.STARS, stars);
			}
			
			this.completeDlg.show(this.dialogStage);
			this.reindeerAlpha = 0.0f;
			this.reindeerAlphaDir = 1.0f;
			
			cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
			this.bCanSetupRewarded = true;
			
			// From level 9 the ornament tutorial dialog replaces the complete and reward dialogs
			// once, and its saved flag stops it from showing again.
			if(cGame.level>=9 && !this.ornamentEnabledDlg.hasParent())
			{
				if ( cPlayerData.getBoolean(cPlayerData.NEED_TO_START_ORNAMENT_HELP, true) )
				{
					this.rewardDlg.hide();
					this.completeDlg.hide();
					this.reindeerAlpha = 0.0f;
					this.reindeerAlphaDir = 0.0f;
					this.ornamentEnabledDlg.show(this.dialogStage);
					cPlayerData.setBoolean(cPlayerData.NEED_TO_START_ORNAMENT_HELP, false, true);
					cMain.logEvent("ornament_tutorial_part1");
				}
			}
		}
		
		// After stage two, the star particles keep fading each frame.
		if(this.popupMessage == null && this.bShownLevelUp)
		{
			int netStarCount = this.timeBar.getStarCount();
			
			for(int i=0;i<netStarCount;++i)
			{
				fswAtlasImage img = this.completeDlg.getContentTable().findActor("star" + i);
				
				if(img != null && img.particle != null)
				{
					img.particle.update(deltaTime);
				}
			}
		}
	}

	/**
	 * Plays star1, star2, and so on in order, one per earned star.
	 */
	public void playSwoosh()
	{	
		fswSound.playSoundStatic("star" + this.swooshCount, 0.5f);
		++this.swooshCount;
	}

	/**
	 * The interstitial needs ads enabled, a valid mobile device, a best level above 5 and a ready
	 * ad, and is skipped on levels 6, 8 and 10.
	 */
	private boolean canShowAd()
	{
		if(!cMain.canShowAds())
		{
			return false;
		}
		
		return (cMain.isValidMobile() && 
				(cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) > 5) && 
				cMain.isInterstitialReady() &&
				cGame.level != 6 && 
				cGame.level != 8 && 
				cGame.level != 10
				);
	}
	
	/**
	 * Waits for the failed popup to finish, then opens the game-over dialog and moves to
	 * game_nothing so this runs once; an interstitial follows unless a purchase was made.
	 */
	private void updateGameOver(float deltaTime )
	{
		this.grid.disable();
		this.grid.update(deltaTime, super.mouse);
		
		if(this.popupMessage == null || this.popupMessage.isFinished())
		{
			gameOverDlg.show(this.dialogStage);
			this.updateState = UpdateState.game_nothing;
			if(!cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE))
			{
				if(cMain.isValidMobile() && cMain.thisPtr.fbInstantGames.isInterstitialReady())
				{
					System.out.println("Showing ad.");
					cMain.logEvent("interstitial_ad_shown");
					cMain.showInterstitialAd();
				}
				else
				{
					System.out.println("Not showing ad, not ready or invalidmobile device");
				}
			} else
			{
				System.out.println("Purchase was made, cannot show ad.");
			}
		}
	}

	/**
	 * After game over the grid keeps animating but accepts no input.
	 */
	private void updateNothing( float deltaTime )
	{
		this.grid.disable();
		this.grid.update(deltaTime, super.mouse);
	}

	/**
	 * An app pause opens the pause dialog under the same rule as the home button.
	 */
	@Override
	public void pause()
	{
		if(this.updateState != UpdateState.gameover_update &&
				this.updateState != UpdateState.levelup_update &&
				this.updateState != UpdateState.game_nothing)
		{
			pauseDlg.show(this.dialogStage);
			this.reindeerAlpha = 0.0f;
			this.reindeerAlphaDir = 1.0f;
		}
	}

	/**
	 * Draws the particle views for the current mode, then the reindeer beside whichever of the
	 * tip, pause dialog or complete dialog is showing; the reindeer fades in or out at 2.5 per
	 * second, about 0.4 seconds end to end.
	 */
	@Override
	public void postStageRender()
	{
	   super.batch.begin();

	   if(this.updateState == UpdateState.levelup_update)
	   {
	   	   this.rewardView.render();
	   }
	   
	   if(this.updateState == UpdateState.game_update || this.updateState == UpdateState.ornament_reward || this.updateState == UpdateState.ornament_message)
    	   this.effectsView.render();
	   
	   super.batch.end();
		   
	   // The tip is hidden while paused and shown again through reShow once the pause dialog is
	   // gone.
	   if(this.tip != null && this.tip.hasParent() && (this.pauseDlg == null || !this.pauseDlg.hasParent()))
	   {
			if(!this.tip.isVisible())
			{
				this.tip.setVisible(true);
				this.tip.reShow(this.dialogStage, cMain.clientHeight - this.header.getHeight() * 0.8f, this.tipData.tipText[this.tipData.tipIndex]);
			}
			
		   if(this.reindeer != null)
		   {
			   this.reindeer.setScale((cMain.clientHeight * 0.45f/768.0f) * 2.0f);
			   this.reindeer.setAlpha(1.0f);
		   }
		   super.batch.begin();
		   if(this.reindeer != null)
		   {
			   this.reindeer.setPosition(this.tip.getX() + (this.tip.getScaleX() * 6), this.tip.getY() + this.reindeer.getHeight()/2.0f - (8 * cMain.clientHeight/768.0f));
			   this.reindeer.draw();
		   }
		   super.batch.end();
	   }
	   
	   if(this.pauseDlg != null && this.pauseDlg.hasParent())
	   {
		   if(this.tip != null && this.tip.hasParent())
			   this.tip.setVisible(false);
		   
		   if(this.reindeer != null)
		   {
			   this.reindeer.setScale((cMain.clientHeight * 0.7f/768.0f) * 2.0f);
			   this.reindeer.setAlpha(this.reindeerAlpha);
		   }
		   this.reindeerAlpha += (Gdx.graphics.getRawDeltaTime() * 2.5f) * this.reindeerAlphaDir;
		   
		   if(this.reindeerAlpha > 1.0f && this.reindeerAlphaDir > 0.0f)
		   {
			   this.reindeerAlpha = 1.0f;
		   }
		   if(this.reindeerAlpha < 0.0f && this.reindeerAlphaDir < 0.0f)
		   {
			   this.reindeerAlpha = 0.0f;
		   }
		   
		   super.batch.begin();
		   if(this.reindeer != null)
		   {
			   this.reindeer.setPosition(this.pauseDlg.getX() - (this.pauseDlg.getScaleX() * 30), this.pauseDlg.getY() + this.reindeer.getHeight()/2.0f);
			   this.reindeer.draw();
		   }
		   super.batch.end();
	   }
	   
	   if(this.completeDlg != null && this.completeDlg.hasParent())
	   {
		   if(this.reindeer != null)
		   {
			   this.reindeer.setScale((cMain.clientHeight * 0.7f/768.0f) * 2.0f);
			   this.reindeer.setAlpha(this.reindeerAlpha);
		   }
		   this.reindeerAlpha += (Gdx.graphics.getRawDeltaTime() * 2.5f) * this.reindeerAlphaDir;
		   
		   if(this.reindeerAlpha > 1.0f && this.reindeerAlphaDir > 0.0f)
		   {
			   this.reindeerAlpha = 1.0f;
		   }
		   if(this.reindeerAlpha < 0.0f && this.reindeerAlphaDir < 0.0f)
		   {
			   this.reindeerAlpha = 0.0f;
		   }
		   
		   super.batch.begin();
		   if(this.reindeer != null)
		   {
			   this.reindeer.setPosition(this.completeDlg.getX() - (this.completeDlg.getScaleX() * 50), this.completeDlg.getY() + this.reindeer.getHeight()/2.0f);
			   this.reindeer.draw();
		   }
		   super.batch.end();
	   }
	   
	   super.postStageRender();
	}

	/**
	 * Draws the background and grid, then the lower stage between batch end and begin because
	 * Stage.draw runs its own batch, then the mode overlay and the grid parts that sit above the
	 * menu.
	 */
	@Override
	public void render()
	{
		this.background.render(super.batch);
		this.grid.render(super.batch);
		super.batch.end();
		this.lowerStage.draw();
		super.batch.begin();
		
		updateSnowGlobe(Gdx.graphics.getRawDeltaTime());

		switch(this.updateState)
		{
		    case hint_update:
		    {
				// The overlay fades in over half a second to 60 percent black.
				this.fadeTip += Gdx.graphics.getRawDeltaTime() * 2.0f;
					
				if(this.fadeTip > 1.0f)
					this.fadeTip = 1.0f;
					
			    super.batch.end();
			
				Gdx.gl.glEnable(GL20.GL_ARRAY_BUFFER_BINDING);
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			    this.hintBack.begin(ShapeRenderer.ShapeType.Filled);
			    this.hintBack.setColor(0.0f, 0.0f, 0.0f, 0.6f * this.fadeTip);
			    // Four rectangles frame the grid's projected area, one above, one below and one on
			    // each side, so only the grid stays bright; the grid then dims its own
			    // non-highlighted blocks for the current tip.
			    this.hintBack.rect(0.0f, this.grid.getProjectedOffsetY(), cMain.clientWidth, this.grid.getProjectedOffsetY());
			    this.hintBack.rect(0.0f, 0.0f, cMain.clientWidth, this.grid.getProjectedOffsetY() - this.grid.getProjectedHeight());
			    this.hintBack.rect(0.0f, this.grid.getProjectedOffsetY() - this.grid.getProjectedHeight(), this.grid.getProjectedOffsetX(), this.grid.getProjectedHeight());
			    this.hintBack.rect(this.grid.getProjectedOffsetX() + this.grid.getProjectedWidth(), this.grid.getProjectedOffsetY() - this.grid.getProjectedHeight(), cMain.clientWidth - (this.grid.getProjectedOffsetX() + this.grid.getProjectedWidth()), this.grid.getProjectedHeight());
			    this.grid.darkenNonHintBlocks(this.hintBack, this.tipData.hilightData[this.tipData.tipIndex]);
			    this.hintBack.end();
			    Gdx.gl.glDisable(GL20.GL_ARRAY_BUFFER_BINDING);
			    Gdx.gl.glDisable(GL20.GL_BLEND);
				super.batch.begin();
				break;
		    }
		    case levelup_update:
		    {
                // The screen darkens only once the grid has finished auto-completing.
                if(this.grid.isDone())
                {
                	this.darkenGame();
                }
				break;
		    }
		    case ornament_reward:
		    {
		    	this.darkenGame();
		    	// The burst spins at 8 degrees per second of starBurstRad and pulses its scale by
		    	// plus or minus 0.8 around its base.
		    	this.starBurstRad += Gdx.graphics.getDeltaTime();
		    	this.ornamentImg2.act(Gdx.graphics.getDeltaTime());
		    	this.starBurst.act(Gdx.graphics.getDeltaTime());
		    	this.starBurst2.act(Gdx.graphics.getDeltaTime());
		    	
		    	this.starBurst.setRotation(this.starBurstRad * 8);
		    	this.starBurst.setScale((cMain.clientHeight * 2.0f)/768.0f + (float)Math.sin(this.starBurstRad) * 0.8f);
		    	
		    	this.starBurst2.setRotation(this.starBurstRad * -10);
		    	this.starBurst.render(super.batch);
		    	
		    	break;
		    }
		    case gameover_update:
		    case game_nothing:
		    {
		    	this.darkenGame();
				break;
		    }
		}

	    this.grid.renderAboveMenuItems(super.batch);
	}

	/**
	 * Draws the grid again above the lower stage and covers the whole screen with black at 0.6
	 * times fadeTip; callers must be inside a batch, which this ends and restarts around the shape
	 * draw.
	 */
	private void darkenGame()
	{
		this.fadeTip += Gdx.graphics.getRawDeltaTime() * 2.0f;
		
		if(this.fadeTip > 1.0f)
			this.fadeTip = 1.0f;
		
		this.grid.render(this.batch);
		
		super.batch.end();
		Gdx.gl.glEnable(GL20.GL_ARRAY_BUFFER_BINDING);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	    this.hintBack.begin(ShapeRenderer.ShapeType.Filled);
	    this.hintBack.setColor(0.0f, 0.0f, 0.0f, 0.6f * this.fadeTip);
	    this.hintBack.rect(0.0f, 0.0f, cMain.clientWidth, cMain.clientHeight);
	    this.hintBack.end();
	    
	    Gdx.gl.glDisable(GL20.GL_ARRAY_BUFFER_BINDING);
	    Gdx.gl.glDisable(GL20.GL_BLEND);
		super.batch.begin();
	}

	/**
	 * Called when grid.update reports the level finished; resetting fadeTip lets the level-up
	 * overlay fade in from clear.
	 */
	private void processGridFinishedPlaying()
	{
		if(cOrnamentTaskData.thisPtr != null)
			cOrnamentTaskData.thisPtr.advanceTask3(cGame.level, true);
		
		this.updateState = UpdateState.levelup_update;
		this.fadeTip = 0.0f;
	}

	public void doneReview()
	{
	}

	/**
	 * The tween callbacks name their target method as a string, so finishLevelUp and
	 * finishGameOver must keep these exact names and stay public.
	 */
	public void zoomOutLevelUp(Object ... params)
	{
		cGame.level++;
		this.grid.reset();
		fswTweenerCallback callback = new fswTweenerCallback(this, "finishLevelUp", fswTweenerCallback.CallbackType.complete, params[0]);
		super.tweener.addTween(params[0], "time:0.4, delay:0.75, sx:0, sy:0, transition:exp10In", callback);
	}

	public void zoomOutGameOver(Object ... params)
	{
		fswTweenerCallback callback = new fswTweenerCallback(this, "finishGameOver", fswTweenerCallback.CallbackType.complete, params[0]);
		super.tweener.addTween(params[0], "time:0.4, delay:0.75, sx:0, sy:0, transition:exp10In", callback);
	}
	
	public void finishLevelUp(Object ... params)
	{
		this.updateState = UpdateState.game_update;
	}
	
	public void finishGameOver(Object ... params)
	{
		
	}

	/**
	 * Spawns snow in a ring around btnRewarded, each flake pushed outward along its random angle
	 * at 50 to 100 units. The loop runs once for each whole or partial unit in rpCount, so any
	 * positive count spawns at least one; at 60 frames per second, rpCount grows by 0.25 a frame,
	 * spawning one flake a frame, and the while loop keeps only the fraction.
	 */
	private void spawnRewardButtonParticles(float deltaTime)
	{
		this.rpCount += deltaTime * 15.0f;
		
		for(int i=0;i<this.rpCount;++i)
		{
			fswAtlasImage image = obtainPooledImage("snow", this.effectsView);
			float scale = (float)(Math.random() * 0.5 + 0.1f);
			image.setScale(scale);
			float dir = (float)Math.random() * (float)Math.PI * 2.0f;
			float xx = (float)Math.cos(dir);
			float yy = (float)Math.sin(dir);
			float x = this.btnRewarded.getX()  + (this.btnRewarded.getDisplayWidth()/2.0f)  - (image.getDisplayWidth()/2.0f)  + (xx * this.btnRewarded.getDisplayWidth()/2.0f);
			float y = this.btnRewarded.getY() + (this.btnRewarded.getDisplayHeight()/2.0f) - (image.getDisplayHeight()/2.0f) + (yy * this.btnRewarded.getDisplayWidth()/2.0f);
			image.setPosition(x, y);
			image.particle.applyImpulse(dir, 50 + Math.random() * 50.0);
			image.particle.initRotation(Math.random() * 80.0, 0.0);
			image.particle.start(3.0, 0.0f);
			image.particle.fade(0.8f, 0.0f, 0.4f, 1.2f);
			image.particle.userTimer = (float) (0.1f + (0.2f * Math.random()));
			image.setAlpha(1.0f);
		}
		
		while(this.rpCount>=1.0f)
		{
			--this.rpCount;
		}
	}
	
	/**
	 * Spawns two columns of falling snow while the reward dialog shakes, one off its left edge
	 * pushed left and one at 85 percent of its width pushed right, each at a random height with
	 * gravity and spin.
	 */
	private void spawnRewardParticles(float deltaTime)
	{	
		this.rpCount += deltaTime * 15.0f;
	
		for(int i=0;i<this.rpCount;++i)
		{
			fswAtlasImage image = obtainPooledImage("snow", this.rewardView);
			image.setPosition(this.rewardDlg.getX() + 10, this.rewardDlg.getY() + ((float)Math.random() * this.rewardDlg.getDisplayHeight()) - 20);
			float scale = (float)(Math.random() * 0.5 + 0.1f);
			image.setScale(scale);
			image.particle.initGravity(-140.0 - (60*Math.random()));
			image.particle.applyImpulse(-Math.PI, 20 + Math.random() * 40.0);
			image.particle.initRotation(Math.random() * 80.0, 0.0);
			image.particle.start(3.0, 0.0f);
			image.particle.fade(0.8f, 0.0f, 0.4f, 1.2f);
			image.particle.userTimer = (float) (0.1f + (0.2f * Math.random()));
			image.setAlpha(1.0f);
		}
		
		for(int i=0;i<this.rpCount;++i)
		{
			fswAtlasImage image = obtainPooledImage("snow", this.rewardView);
			image.setPosition(this.rewardDlg.getX() + (this.rewardDlg.getDisplayWidth() * 0.85f), this.rewardDlg.getY() + ((float)Math.random() * this.rewardDlg.getDisplayHeight()) - 20);
			float scale = (float)(Math.random() * 0.5 + 0.1f);
			image.setScale(scale);
			image.particle.initGravity(-140.0 - (60*Math.random()));
			image.particle.applyImpulse(0, 20 + Math.random() * 40.0);
			image.particle.initRotation(Math.random() * 80.0, 0.0);
			image.particle.start(3.0, 0.0f);
			image.particle.fade(0.8f, 0.0f, 0.4f, 1.2f);
			image.particle.userTimer = (float) (0.1f + (0.2f * Math.random()));
			image.setAlpha(1.0f);
		}
		
		while(this.rpCount>=1.0f)
		{
			this.rpCount-=1.0f;
		}
	}

	/**
	 * Takes an image from the pool, resets it to the named region centred on its origin, and
	 * registers it both for update() cleanup and in the render view that draws it.
	 */
	private fswAtlasImage obtainPooledImage(String name, fswRenderView parent)
	{
		fswAtlasImage image = this.imagePool.obtain();
		image.init(this.gameAtlas, name);
		image.setAlign(Align.center);
		image.setOrigin(Align.center);
		this.activeImages.add(image);
		parent.add(image);
		return image;
	}

	/**
	 * Restores the shared globe region to its full rectangle before the scene reloads, so the crop
	 * does not carry into the next scene that uses this atlas.
	 */
	private void fixSnowGlobeRegion()
	{
		if(this.fullGlobeRegion != null)
		{
			this.fullGlobeRegion.setRegion(this.origRegionX, this.origRegionY, this.origRegionW, this.origRegionH);
			this.imgSGFull.setHeight(this.origRegionH);
		}
	}

	public Rectangle getTreePos()
	{
		return this.imgTree.getRealBounds();
	}

	@Override
	public boolean canShowGlobe()
	{
		return false;
	}
	
	private boolean canShowBannerAd()
	{
		return false;
	}
	
	/**
	 * Bursts 10 star particles from the tree's centre, jittered by up to 8 units, with random
	 * outward impulses and gravity; duration delays both the start and the fade.
	 */
	public void pulseTree(float duration)
	{
		Rectangle bounds = getTreePos();
		
		for(int i=0;i<10;++i)
		{
			float vx = ((float)Math.random() * 2.0f) - 1.0f;
			float vy = ((float)Math.random() * 2.0f) - 1.0f;
			fswAtlasImage image = obtainPooledImage("star_full", this.effectsView);
			image.setPosition(bounds.x + bounds.width/2.0f - image.getDisplayWidth()/2.0f + (vx * 8), 
							  cMain.clientHeight - bounds.y - bounds.height/2.0f + (vy * 8));
			float scale = (float)(Math.random() * 0.5 + 0.1f);
			
			image.setScale(scale);
			image.setOrigin(Align.center);
			
			image.particle.initGravity(-100.0 - (40*Math.random()));
			image.particle.applyImpulse(Math.random() * Math.PI * 2, 80 + Math.random() * 40.0);
			image.particle.initRotation(60 + Math.random() * 180.0, 0.0);
			image.particle.start(3.0, duration);
			image.particle.fade(0.8f, 0.0f, 0.4f, 1.2f + duration);
			image.particle.userTimer = (float) (0.1f + (0.2f * Math.random()));
			image.setAlpha(1.0f);
		}
	}
	
	/**
	 * Tears the scene down: listeners are removed first so no click reaches half-disposed objects,
	 * then pooled images are returned, the game atlas is unloaded, and dialogs, the grid and
	 * renderers are cleared and released.
	 */
	@Override
	public void dispose()
	{	
		this.bDisposing = true;
		super.dispose();
		this.btnCloseRewardedAd.removeListener(this.rewardedListener);
		if(this.imgTree!=null)
			this.imgTree.removeListener(this.treeListener);
		
		// Every active image goes back to the pool before the pool itself is cleared.
		this.imagePool.freeAll(this.activeImages);
		this.activeImages.clear();
		this.imagePool.clear();
		
		this.disposeInterface();

		if(this.rateDlg != null)
		{
			this.rateDlg.clear();
			this.rateDlg = null;
		}
		
		this.header.remove();
		this.header = null;
		this.background = null;

		// The game atlas is unloaded only if it is still loaded; gameAtlas is nulled so nothing
		// draws from the released textures.
		if(cMain.thisPtr.getAssetManager().isLoaded("game/game_textures.txt"))
			cMain.thisPtr.getAssetManager().unload("game/game_textures.txt");
		
		this.gameAtlas = null;
		
		this.grid.dispose();
		this.powerupUseDlg.hide();
		this.powerupUseDlg.clear();
		this.powerupUseDlg = null;

		this.levelText.remove();
		this.levelText.clear();
		this.levelText = null;
		
		this.timeBar.remove();
		this.timeBar.clear();
		this.timeBar = null;

		this.pupBombs.dispose();
		this.pupHammer.dispose();
		this.pupTime.dispose();

		this.completeDlg.clear();
		this.completeDlg.hide();
		this.completeDlg = null;
		
		pauseDlg.clear();
		pauseDlg.hide();
		this.pauseDlg = null;

		gameOverDlg.clear();
		gameOverDlg.hide();
		this.gameOverDlg = null;

		this.rewardDlg.clear();
		this.rewardDlg.hide();
		this.rewardDlg = null;

		this.rewardDlgV2.clear();
		this.rewardDlgV2.hide();
		this.rewardDlgV2 = null;
		
		if(this.reindeer != null)
			this.reindeer.dispose();
		
		this.reindeer = null;
		
		this.ornamentEnabledDlg.clear();
		this.ornamentEnabledDlg.hide();
		this.ornamentEnabledDlg = null;
		
		// Only the globe listener is removed here; the group itself goes with the header removed
		// above.
		if(this.sgGroup!=null)
		{
			this.sgGroup.removeListener(this.globeListener);
		}
		
		if(this.tip != null)
		{
			this.tip.remove();
		    this.tip.clear();
		    this.tip = null;
		}
		
		if(this.hintBack != null)
		{
			this.hintBack.dispose();
			this.hintBack = null;
		}
	}
}
