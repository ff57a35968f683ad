/*
 * Plays one level of the block grid with a countdown time bar, powerup buttons, tutorial tips,
 * rewarded-ad offers and a star-rated completion dialog, while arrow keys cycle a brush block
 * drawn at the top left and S prints the grid layout. create queues the atlases, continueCreate
 * builds the header, grid, dialogs and brush once they are loaded, and finalizeCreate shows tips
 * or a rating prompt. Each frame, update dispatches on updateState to the tip, play, level-up or
 * game-over handler, and these handlers move the scene between states. Clicks arrive through
 * message, and leaving or restarting sends init_scene to mainReceiver.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import fsw.fswMain;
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
import fsw.utils.fswCV;

import src.data.cPlayerData;
import src.data.cTipData;
import src.entity.cAnimation;
import src.entity.cBlock;
import src.entity.cLevelChunk;
import src.entity.cPopupMessage;
import src.entity.cPowerupButton;
import src.entity.cTimeBar;
import src.entity.cTipBox;
import src.grid.cGrid;

/**
 * Implements ifswMessageReceiver so the buttons and powerup buttons built with this scene as their
 * receiver report clicks through message.
 */
public class cEditor extends cScene implements ifswMessageReceiver {

	/**
	 * Selects which per-frame handler update calls and which dark overlay render draws;
	 * game_nothing is the idle state entered once the game-over dialog is up, where the grid stays
	 * disabled.
	 */
	enum UpdateState {
		game_update,
		levelup_update,
		gameover_update,
		hint_update,
		hint_transition,
		game_nothing,
	}
	
	/**
	 * Static so it outlives the scene: btnNext increments it before asking for a new Game scene,
	 * which then reads it for level data, tips, the star array index and logging.
	 */
	public static int level;
	/**
	 * Counts completed levels across scene instances; it is reset to zero when the rating dialog
	 * is shown and incremented once per finished level.
	 */
	private static int levelsInARow = 0;

	private fswAtlasImage background;
	private fswButton btnHome;
	private fswGroup levelHolder;
	private fswDialog header;  // top of the screen info
	private fswDialog bombDlg;
	private cBlock brush;
	private cPowerupButton pupHammer;
	private cPowerupButton pupBombs;
	private cPowerupButton pupTime;
	private fswDialog completeDlg;
	private fswDialog gameOverDlg;
	private fswDialog rateDlg;
	private fswDialog rewardDlg;
	private fswRenderView rewardView;
	/**
	 * Phase in radians for the pulsing of the reward dialog's OK button and icons; it grows by
	 * three per second while that dialog is shown.
	 */
	private float rewardRads = 0;
	private fswButton btnPulse;
	
	private TextureAtlas gameAtlas;
	private Label levelText;
	
	private fswAtlasImage imgSGFull;
	private fswGroup sgGroup;
	private TextureRegion fullGlobeRegion;
	/**
	 * Original bounds of the full snow globe region, kept so updateSnowGlobeLocal can crop the
	 * region to the fill level each frame and so it can be restored before a new game scene
	 * starts.
	 */
	private int origRegionX;
	private int origRegionY;
	private int origRegionW;
	private int origRegionH;
	private Label sgLabel;
	
	private fswDialog powerupUseDlg;
	/**
	 * Powerup armed for the next grid tap; the grid reads it through getPowerupId, and it returns
	 * to nothing when the powerup is used or cancelled.
	 */
	private PlacePowerup powerupId;
	private fswAtlasImage brushChocolate;

	public fswDialog pauseDlg;

	/**
	 * maxTime is the level's total seconds and timeLeft what remains, shown on the bar as timeLeft
	 * / maxTime; while bRechargeTime is set, timeLeft climbs at rechargeSpeed per second toward
	 * rechargeToTime instead of counting down.
	 */
	private float maxTime;
	private boolean bRechargeTime;
	private float timeLeft;
	private cTimeBar timeBar;
	private float rechargeSpeed;
	private float rechargeToTime;
	private int score;
	private cPopupMessage popupMessage;
	/**
	 * Set once the level-complete popup has been started, so updateLevelUp saves progress and
	 * shows that popup only once per level.
	 */
	private boolean bShownLevelUp;

	private UpdateState updateState;
	private cTipData tipData;
	private cTipBox tip;
	private cGrid grid;
	/**
	 * Overlay strength from 0 to 1; render and darkenGame raise it by two per second, so the black
	 * layer reaches its full alpha of 0.6 in half a second.
	 */
	private float fadeTip;
	private ShapeRenderer hintBack;
	private float timePerBlock;
	/**
	 * Fractional snowflake budget carried from one frame to the next by spawnRewardParticles.
	 */
	private float rpCount;
	/**
	 * Seconds until the reward dialog shakes again.
	 */
	private float shakeRewardDelay;
	
	/**
	 * Brush type chosen with the arrow keys, always kept between 1 and 10; setupBrush turns it
	 * into the preview block.
	 */
	public int brushId;

	private cAnimation reindeer;
	/**
	 * Opacity and fade direction of the reindeer beside the pause and complete dialogs;
	 * postStageRender moves the alpha by 2.5 per second in the sign of the direction, so a full
	 * fade takes 0.4 seconds.
	 */
	private float reindeerAlpha;
	private float reindeerAlphaDir;
	/**
	 * Tells the reward callbacks which ad was watched: true for the powerup bundle offered on
	 * level complete, false for bonus time when the clock runs out.
	 */
	private boolean bGivingPowerups;
	private float baseRewardX;
	/**
	 * Current and starting shake phase; their ratio scales the sideways offset so each shake dies
	 * out.
	 */
	private float shakeAmplitude;
	private float shakeAmplitudeMax;
	/**
	 * Suffix of the next star sound; set to 1 before the stars animate, so they play star1, star2
	 * and star3 in order.
	 */
	private int swooshCount;
	
	
	/**
	 * Set to the most recently constructed scene in the constructor.
	 */
	public static cEditor thisPtr;
	/**
	 * Message names sent to cMain to fetch tip data, level data and the highest level.
	 */
	public static final String GET_TIP_DATA = "get_tip_data";
	public static final String GET_LEVEL_DATA = "get_level_data";
	public static final String GET_MAX_LEVEL = "get_max_level";

	/**
	 * Snowflake images come from this pool; each one in activeImages is updated every frame and
	 * returned to the pool once done, and dispose returns any left.
	 */
	private final Pool<fswAtlasImage> imagePool;
	private Array<fswAtlasImage> activeImages;

	public cEditor(fswStage lowerStage, fswGameBatch batch, Skin interfaceSkin, ifswMessageReceiver mainReceiver,
			InputMultiplexer multiplexer) {
		super(lowerStage, batch, interfaceSkin, mainReceiver, multiplexer);
		name = "cEditor";
		thisPtr = this;
		
		// Pools.get returns the library's shared pool for this type, creating it on first use.
		imagePool = Pools.get(fswAtlasImage.class);
		activeImages = new Array<>();
	}

	@Override
	public void create() {
		// Reports the level start with the zero-padded level string, so level 7 is sent as
		// level_0007.
		cMain.thisPtr.fbInstantGames.logLevelStart("level_" + createLevelString(), level);

		// Per-level start events are logged only for levels below 10 and for multiples of 100.
		if (level < 10) {
			cMain.logEvent("level_start_" + createLevelString());
		}
		if(level%100 == 0) {
			cMain.logEvent("level_start" + createLevelString());
		}

		// start waiting for other assets to load
		cMain.thisPtr.getAssetManager().load("game/game_textures.txt", TextureAtlas.class);

		// The store atlas is queued only if not already loaded; continueCreate fetches both
		// atlases from the asset manager, so loading must have finished before it runs.
		if (!cMain.thisPtr.getAssetManager().isLoaded("menu/store_textures.txt")) {
			cMain.thisPtr.getAssetManager().load("menu/store_textures.txt", TextureAtlas.class);
		}
	}
	
	/**
	 * Pads the level to four digits with leading zeros: 7 gives 0007, 42 gives 0042, 123 gives
	 * 0123, and 1000 or more is used as is.
	 */
	public String createLevelString() {
		String levelString;
		if(level < 10) levelString = "000"+level;
		else if(level < 100) levelString = "00"+level;
		else if(level < 1000) levelString = "0"+level;
		else levelString = ""+level;
		return levelString;
	}

	@Override
	public void continueCreate() {
		super.continueCreate();
		
		// The reindeer starts fully opaque and set to fade in.
		reindeerAlpha = 1;
		reindeerAlphaDir = 1;

		cMain.playMusic("MusicGamePlay", 0.35f);
		fswSound.stopMusicStatic("MusicMenu");
		
		// A near-silent sound is played when the purchase manager reports that one store name.
		if(cMain.thisPtr.purchaseManager != null) {
			if(cMain.thisPtr.purchaseManager.storeName().equals("Amazon")) {
				fswSound.doAmazonSoundFix("Match1", 0.01f);
			}
		}
		
		// Per-attempt state: each new scene starts in game_update with no level-up shown, a zero
		// score and an empty snowflake budget.
		bShownLevelUp = false;
		score = 0;

		updateState = UpdateState.game_update;
		rpCount = 0;

		// Holds the pooled snowflakes; postStageRender draws it only in the level-up state.
		rewardView = new fswRenderView(batch);
		
		// Both atlases were queued in create, and get requires their loading to be complete.
		gameAtlas = cMain.thisPtr.getAssetManager().get("game/game_textures.txt");
		storeAtlas = cMain.thisPtr.getAssetManager().get("menu/store_textures.txt");

		header = new fswDialog("header", "", interfaceSkin, "top_header");
		header.setScale(1);

		fswAtlasImage image = new fswAtlasImage(gameAtlas.findRegion("level_display_back"), "level_display_back");

		background = new fswAtlasImage(gameAtlas.findRegion("game_screen"), "game_screen");
		background.setPosition(0, 0);
		background.scaleToClient();

		header.setModal(false);

		// The header takes 124 units of a 768-high layout scaled to the client height; a
		// 1536-pixel-high screen gives a 248-pixel header.
		header.setSize(cMain.clientWidth, (cMain.clientHeight / 768f) * 124.0f);
		header.setPrefSize(cMain.clientWidth, (cMain.clientHeight / 768f) * 124.0f);
		image.setOrigin(Align.center);

		levelHolder = new fswGroup();
		levelHolder.addActor(image);

		powerupId = PlacePowerup.nothing;
		pupHammer = new cPowerupButton("powerup_icon_hammer", gameAtlas, interfaceSkin, this,
				cPlayerData.getInteger(cPlayerData.HAMMERS), cPlayerData.HAMMERS);
		// Powerup buttons scale by header height over 124, the same ratio, so they keep their size
		// relative to the header.
		pupHammer.setScale(header.getHeight()/124f);
		// The header bomb button shows the combined count of bombs, cross bombs and presents;
		// tapping it opens bombDlg to choose one kind.
		pupBombs = new cPowerupButton("powerup_icon_bombs", gameAtlas, interfaceSkin, this,
				(cPlayerData.getInteger(cPlayerData.BOMBS)+ cPlayerData.getInteger(cPlayerData.CROSSBOMBS)+cPlayerData.getInteger(cPlayerData.PRESENTS) ), "");
		pupBombs.setScale(header.getHeight()/124f);
		pupTime = new cPowerupButton("powerup_icon_time", gameAtlas, interfaceSkin, this,
				cPlayerData.getInteger(cPlayerData.HOURGLASSES), cPlayerData.HOURGLASSES);
		pupTime.setScale(header.getHeight()/124f);
		setPowerupHolderDisplay();
		
		//set up the grid

		cLevelChunk levelChunk = (cLevelChunk) cMain.thisPtr.message(GET_LEVEL_DATA, level);
		
		// load the tip data
		tipData = (cTipData) cMain.thisPtr.message(GET_TIP_DATA, level);

		// The grid is built before setupInterface because the pause dialog's hint-timeout button
		// reads grid.getHintTimeout() for its label.
		grid = new cGrid(levelChunk , tipData, gameAtlas, tweener, interfaceSkin, lowerStage, null, null, batch, header.getHeight());
		
		header.pack();
		header.show(lowerStage, null);
		header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());
		
		// Level time is stretched by 2.1: a chunk time of 30 gives 63 seconds, and the bar starts
		// full.
		maxTime = timeLeft = levelChunk.time * 2.1f;
		// Seconds handed back for each block broken during auto-complete.
		timePerBlock = 2.0f;

		setupAnimations();
		setupInterface();

		// Preview block for the brush, pinned so its top touches the top of the screen at x zero.
		brush = new cBlock(0, 0, 0, gameAtlas, fswMain.getClientHeight());
		brush.setPosition(0, fswMain.getClientHeight() - brush.getDisplayHeight());

		brushId = 1;

		bReady = true;
	}

	@Override
	public boolean canShowGlobe() {
		// True only while the pause dialog is on a stage.
		return pauseDlg.hasParent();
	}

	/**
	 * The reindeer animation is shared by the tip box, pause dialog and complete dialog;
	 * postStageRender rescales and moves it for whichever is showing.
	 */
	private void setupAnimations() {
		// reindeer is used for tips, pause globe, level up globe, etc.
		reindeer = new cAnimation("reindeer", "animation/reindeer_small/reindeer.scml", "DoNothingReally", 15,
				0.45f * (cMain.clientHeight / 768f), batch);
	}

	/**
	 * Locks or unlocks the powerup buttons based on MAX_DONE_LEVEL and current level.
	 */
	private void setPowerupHolderDisplay() {
		// Hammer, bombs and time open at levels 6, 7 and 8: a button is locked only while both the
		// best completed level and the current level are below its threshold and FORCE_POWERUPS is
		// unset. Level 6 with a best of 3 leaves the hammer open but locks bombs and time.
		boolean bForce = cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS, false);
		int maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
		
		if(maxLevel < 6 && level < 6 && !bForce) pupHammer.lock(gameAtlas);
		
		if(maxLevel < 7 && level < 7 && !bForce) pupBombs.lock(gameAtlas);
		
		if(maxLevel < 8 && level < 8 && !bForce) pupTime.lock(gameAtlas);
		
		// Making all three visible undoes the hiding in showPowerupUseDialog, so this call is also
		// the restore step after a powerup is used or cancelled.
		pupHammer.setVisible(true);
		pupBombs.setVisible(true);
		pupTime.setVisible(true);
		
		// FORCE_POWERUPS, saved when the rewarded powerup bundle is granted, unlocks every button
		// regardless of level.
		if(bForce) {
			pupHammer.unlock(gameAtlas);
			pupBombs.unlock(gameAtlas);
			pupTime.unlock(gameAtlas);
		}
	}

	public TextureAtlas getGameAtlas() {
		return gameAtlas;
	}

	/**
	 * Initializes the interface.
	 */
	protected void setupInterface() {
		// One popup is reused for the recharge, failure and completion messages; updateLevelUp
		// later clears and nulls it, which is why other uses check it for null.
		popupMessage = new cPopupMessage(cMain.iLauncherPtr.getString("time_recharged"), interfaceSkin,
				"PopupFont");

		// create the buttons
		btnHome = fswButton.create(this, interfaceSkin, "btnHome", "roundMenuButtonSmall", "pause", 1, "", 0,
				0, 1, 1, gameAtlas);

		// setup the bombs dialog.
		bombDlg = new fswDialog("bombDlg", "", interfaceSkin, "hint_back");
		bombDlg.setPrefSize(546, 336);
		Label lbl = new Label("Select Powerup", interfaceSkin, "LevelFont");
		lbl.setAlignment(Align.center);
		bombDlg.getContentTable().add(lbl).colspan(3).padTop(-20);

		// powerupPressed and updatePowerupText look these three buttons up by their icon names.
		cPowerupButton cbomb = new cPowerupButton("powerup_icon_bomb", gameAtlas, interfaceSkin, this,
				cPlayerData.getInteger(cPlayerData.BOMBS),  cPlayerData.BOMBS);

		cPowerupButton cxbomb = new cPowerupButton("powerup_icon_crossbomb", gameAtlas, interfaceSkin, this,
				cPlayerData.getInteger(cPlayerData.CROSSBOMBS),  cPlayerData.CROSSBOMBS);

		cPowerupButton cpowerup = new cPowerupButton("powerup_icon_present", gameAtlas, interfaceSkin, this,
				cPlayerData.getInteger(cPlayerData.PRESENTS), cPlayerData.PRESENTS);

		bombDlg.getContentTable().row().padTop(10);
		bombDlg.getContentTable().add(cbomb).align(Align.right);
		bombDlg.getContentTable().add(cxbomb);
		bombDlg.getContentTable().add(cpowerup).align(Align.left);

		fswButton btnCloseBombs = fswButton.create(this, interfaceSkin, "btnCloseBombs", "smallButton", "", 1,
				"Cancel", 0, 0,1,1, gameAtlas);
		bombDlg.button(btnCloseBombs, "close");
		bombDlg.getContentTable().row().colspan(3).align(Align.bottom);
		bombDlg.getContentTable().add(btnCloseBombs).padLeft(100).padRight(100).expandX().fillX().align(Align.center)
				.padTop(20);
		bombDlg.pack();

		// powerup use dialog
		powerupUseDlg = new fswDialog("powerupUseDlg", "", interfaceSkin, "small_dialog");
		powerupUseDlg.setModal(false);
		powerupUseDlg.setPrefSize(320, 140);

		Label lbl2 = new Label("Powerup Active\n\nand ready", interfaceSkin, "LevelFont");
		lbl2.setFontScale(cMain.multFontScale(0.6f));
		// Named body so showPowerupUseDialog can find it and replace its text.
		lbl2.setName("body");
		lbl2.setAlignment(Align.center);
		// Registered as powerup_use_icon so showPowerupUseDialog can re-initialise it with the
		// armed powerup's region.
		fswAtlasImage img = createImage("powerup_use_icon", "powerup_icon_hammer", gameAtlas);
		img.setOrigin(Align.bottomLeft);
		powerupUseDlg.getContentTable().left().add(img).padLeft(10);
		powerupUseDlg.getContentTable().add(lbl2).padLeft(10);
		fswButton closePwrUp = fswButton.create(this, interfaceSkin, "btnClosePowerup", "roundMenuButton", "x", 1,
				"", 0, 0,1,1, gameAtlas);
		closePwrUp.setOrigin(Align.center);
		powerupUseDlg.getContentTable().add(closePwrUp).expandX().right().padRight(10);

		// pause dialog
		pauseDlg = new fswDialog("pauseDlg", "", interfaceSkin, "hint_back");
		pauseDlg.setSize(520, 480);
		pauseDlg.setPrefSize(520, 480);

		Label lblPause = new Label("Pause", interfaceSkin, "LevelFont");
		lblPause.setFontScale(cMain.multFontScale(1.2f));
		lblPause.setAlignment(Align.center);
		pauseDlg.getContentTable().add(lblPause).colspan(3).expandY().align(Align.top).padTop(40.0f);

		pauseDlg.getContentTable().row().colspan(3);
		Label hintLbl = new Label("Hint Timeout:", interfaceSkin, "LevelFont");
		hintLbl.setFontScale(cMain.multFontScale(0.8f));

		pauseDlg.getContentTable().add(hintLbl);
		pauseDlg.getContentTable().row().colspan(3).align(Align.top);
		// Label shows the grid's hint timeout in seconds; buttonPressed cycles the value and
		// rewrites the text.
		fswButton btnHintTime = fswButton.create(this, interfaceSkin, "btnHintTime", "smallButton", "", 1,
				(int) grid.getHintTimeout() + " Sec", 0, 0,1,1, gameAtlas);
		pauseDlg.getContentTable().add(btnHintTime).padLeft(120).padRight(120).expandX().fillX().align(Align.center);

		pauseDlg.getContentTable().row().colspan(3).align(Align.top);
		Table sfxTable = new Table();
		sfxTable.setWidth(pauseDlg.getPrefWidth());

		Label musicLbl = new Label("Music:", interfaceSkin, "LevelFont");
		musicLbl.setFontScale(cMain.multFontScale(0.8f));

		sfxTable.add(musicLbl).expandX().padLeft(60);
		Label sfxLbl = new Label("Sfx:", interfaceSkin, "LevelFont");
		sfxLbl.setFontScale(cMain.multFontScale(0.8f));

		sfxTable.add(sfxLbl).expandX().padRight(60);
		sfxTable.row();
		
		// Both toggle icons start from the saved music and sound flags; buttonPressed flips a flag
		// and swaps its icon.
		boolean bMusic = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
		String image = bMusic ? "music_on" : "music_off";
		fswButton btnMusicToggle = createButton(this, interfaceSkin, "btnMusicToggle", "roundMenuButton", image, 1,
				"", 0, 0,1,1, gameAtlas);
		sfxTable.add(btnMusicToggle).padLeft(60);
			
		bMusic = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
		image = bMusic ? "sfx_on" : "sfx_off";
		fswButton btnSfxToggle = createButton(this, interfaceSkin, "btnSfxToggle", "roundMenuButton", image, 1,
				"", 0, 0,1,1, gameAtlas);
		sfxTable.add(btnSfxToggle).padRight(60);

		pauseDlg.getContentTable().add(sfxTable).expandX().fillX();
		pauseDlg.getContentTable().row().expandY().align(Align.bottom).padBottom(50);

		// Home buttons in the pause and complete dialogs share the name btnInstantHome, and both
		// restart buttons share btnAgain, so one case in buttonPressed serves each pair.
		fswButton btnHomePause = fswButton.create(this, interfaceSkin, "btnInstantHome", "roundMenuButton", "home", 1, "",
				0, 0,1,1, gameAtlas);
		pauseDlg.getContentTable().add(btnHomePause).padLeft(40);
		fswButton btnAgainPause = fswButton.create(this, interfaceSkin, "btnAgain", "roundMenuButton", "reset", 1, "", 0,
				0,1,1, gameAtlas);
		pauseDlg.getContentTable().add(btnAgainPause);
		fswButton btnContinue = fswButton.create(this, interfaceSkin, "btnContinue", "roundMenuButton", "play", 1,
				"", 0, 0,1,1, gameAtlas);
		pauseDlg.getContentTable().add(btnContinue).padRight(40);

		// level complete dialog
		completeDlg = new fswDialog("completeDlg", "", interfaceSkin, "hint_back");
		completeDlg.setPrefSize(460, 400);
		Label lblComplete = new Label("Level Complete", interfaceSkin, "LevelFont");
		lblComplete.setFontScale(cMain.multFontScale(1.24f));
		lblComplete.setAlignment(Align.center);
		completeDlg.getContentTable().add(lblComplete).colspan(3).expandY().align(Align.top).padTop(40);

		completeDlg.getContentTable().row().expandY();
		// Three empty stars named star0 to star2; updateLevelUp re-initialises the first starCount
		// of them as full stars, found by these names.
		img = new fswAtlasImage(gameAtlas.findRegion("star_empty"), "star_empty");
		img.setName("star0");
		img.setOrigin(Align.bottomLeft);
		completeDlg.getContentTable().add(img);

		img = new fswAtlasImage(gameAtlas.findRegion("star_empty"), "star_empty");
		img.setName("star1");
		img.setOrigin(Align.bottomLeft);
		completeDlg.getContentTable().add(img);

		img = new fswAtlasImage(gameAtlas.findRegion("star_empty"), "star_empty");
		img.setName("star2");
		img.setOrigin(Align.bottomLeft);
		completeDlg.getContentTable().add(img);

		completeDlg.getContentTable().row().expandY().padBottom(20);
		fswButton btnHomeComplete = fswButton.create(this, interfaceSkin, "btnInstantHome", "roundMenuButton", "home", 1,
				"", 0, 0,1,1, gameAtlas);
		completeDlg.getContentTable().add(btnHomeComplete);
		fswButton btnAgainComplete = fswButton.create(this, interfaceSkin, "btnAgain", "roundMenuButton", "reset", 1,
				"", 0, 0,1,1, gameAtlas);
		completeDlg.getContentTable().add(btnAgainComplete);
		fswButton btnNext = fswButton.create(this, interfaceSkin, "btnNext", "roundMenuButton", "play", 1, "", 0, 0,1,1,
				gameAtlas);
		completeDlg.getContentTable().add(btnNext);

		// On the last level, the Next button is hidden.
		if (level >= cMain.thisPtr.getLevelParser().getMaxLevel()) {
			btnNext.setVisible(false);
		}

		// game over dialog
		gameOverDlg = new fswDialog("gameOverDlg", "", interfaceSkin, "hint_back");
		gameOverDlg.setPrefSize(520, 360);

		Label lblFailed = new Label("Level Failed", interfaceSkin, "LevelFont");
		lblFailed.setAlignment(Align.center);
		gameOverDlg.getContentTable().add(lblFailed).colspan(2).expandY().align(Align.top).padTop(50).expandX()
				.fillX();
		Label lblFailedDesc = new Label("You ran out of time!\n\nYou can try again or\n\nreturn to the Level Select screen.",
				interfaceSkin, "LevelFont");
		lblFailedDesc.setWrap(true);
		lblFailedDesc.setAlignment(Align.center);
		lblFailedDesc.setFontScale(cMain.multFontScale(0.75f));
		gameOverDlg.getContentTable().row();
		gameOverDlg.getContentTable().add(lblFailedDesc).colspan(2);

		gameOverDlg.getContentTable().row();
		// These use their own names, btnHomeGameOver and btnTryAgain, whose cases also send
		// create_shortcut before switching scene.
		fswButton btnHomeGameOver = fswButton.create(this, interfaceSkin, "btnHomeGameOver", "roundMenuButton", "home", 1,
				"", 0, 0,1, .8f, gameAtlas);
		gameOverDlg.getContentTable().add(btnHomeGameOver).padBottom(40).align(Align.center).padLeft(60);
		fswButton btnAgainGameOver = fswButton.create(this, interfaceSkin, "btnTryAgain", "roundMenuButton", "reset", 1,
				"", 0, 0,1, .8f, gameAtlas);
		gameOverDlg.getContentTable().add(btnAgainGameOver).padBottom(40).align(Align.center).padRight(60);

		// Rewarded-ad offer for a powerup bundle after a completed level; it is kept free of the
		// stage bounds because it slides in from past the right edge.
		rewardDlg = new fswDialog("rewardDlg", "", interfaceSkin, "powerup_bonus");
		rewardDlg.setPrefSize(400, 450);
		rewardDlg.setKeepWithinStage(false);
		rewardDlg.getContentTable().row();
		rewardDlg.getContentTable().add(createLabel("Watch an Ad For:", interfaceSkin, "LevelFont", "rewardHeader")).expandY().top().padTop(50);
		rewardDlg.getContentTable().row();
		// Icon groups r1 to r3 are found by name in updateLevelUp to animate their scale.
		Group grp = createPowerupGroupText("powerup_icon_bomb", 1, 0, gameAtlas, true);
		grp.setName("r1");
		rewardDlg.getContentTable().add(grp).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(grp.getX()* 1.75f);

		rewardDlg.getContentTable().row();
		grp = createPowerupGroupText("powerup_icon_crossbomb", 1, 0, gameAtlas, true);
		grp.setName("r2");
		rewardDlg.getContentTable().add(grp).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(grp.getX()* 1.75f);
		
		rewardDlg.getContentTable().row();
		grp = createPowerupGroupText("powerup_icon_present", 1, 0, gameAtlas, true);
		grp.setName("r3");
		rewardDlg.getContentTable().add(grp).expandY().align(Align.center).maxSize(90).minSize(90).expandX().padLeft(grp.getX()* 1.75f);
		
		shakeRewardDelay = 0;
		shakeAmplitude = 0;
		rewardDlg.getContentTable().row();
		// Named btnYesPowerups, so pressing OK starts the rewarded ad for the bundle.
		fswButton btnContinuePowerups = createButton(this, interfaceSkin, "btnYesPowerups", "default", "", 1,
				"OK", 0, 0,1, .8f, gameAtlas);
		btnContinuePowerups.setUserObject("close");
		btnContinuePowerups.setOrigin(Align.center);
		btnPulse = btnContinuePowerups;
		rewardDlg.getContentTable().add(btnContinuePowerups).width(160).height(60).pad(10).expand().fillX().padBottom(30);

		
		// Bonus-time offer shown when the clock reaches zero; Yes starts a rewarded ad and No goes
		// straight to game over.
		yesNoDlg = new fswDialog("yesNoDlg", "", interfaceSkin, "hint_back");
		yesNoDlg.setPrefSize(440, 365);
		yesNoDlg.setKeepWithinStage(false);
		
		yesNoDlg.getContentTable().row().colspan(2);
		lbl = createLabel("Watch an Ad?", interfaceSkin, "LevelFont", "quitHeader");
		yesNoDlg.getContentTable().add(lbl).expandY().top().padTop(40);
		lbl = createLabel("Get bonus time\n\nby watching an ad?", interfaceSkin, "LevelFont", "quitBody");
		lbl.setAlignment(Align.center);
		yesNoDlg.getContentTable().row().colspan(2);
		yesNoDlg.getContentTable().add(lbl).expandY().align(Align.center);
		yesNoDlg.getContentTable().row();

		fswButton btnYes = createButton(this, interfaceSkin, "btnYesHelp", "default", "", 1, "Yes", 0, 0,1, .8f,
				gameAtlas);
		btnYes.setUserObject("close");
		yesNoDlg.getContentTable().add(btnYes).width(160).height(60).pad(10).expand().fillX().padBottom(30).padLeft(50);
		fswButton btnNo = createButton(this, interfaceSkin, "btnNoHelp", "default", "", 1, "No", 0, 0,1,0.8f,
				gameAtlas);
		btnNo.setUserObject("close");
		yesNoDlg.getContentTable().add(btnNo).width(160).height(60).pad(10).expand().fillX().padBottom(30).padRight(50);

		
		// Bar width is 0.3125 of the client width, 320 pixels on a 1024-wide screen, and setValue
		// with the full width starts it full.
		int size = (int)(cMain.clientWidth*0.3125f);
		
		timeBar = new cTimeBar(size, interfaceSkin, gameAtlas);
		timeBar.setWidth(size);
		timeBar.setValue(size);
		timeBar.setMinHeightScale( (cMain.clientHeight/768f)*0.6f);
		bRechargeTime = false;

		// level display
		levelText = new Label("Level\n" + fswCV.is((level)), interfaceSkin, "LevelFont");
		levelText.setOrigin(Align.center);
		levelText.setAlignment(Align.center);
		levelText.setFontScale(cMain.multFontScale( 0.8f));
		levelHolder.addActor(levelText);
		levelHolder.setScale( (cMain.clientHeight/768f)*0.95f);		

		// build the header dialog : [ level ] space [ timebar ] space [ hammer ] space [ bomb ] space [ time ] 
		header.getContentTable().padBottom(26);
		header.getContentTable().align(Align.left);
		header.getContentTable().add(levelHolder).padLeft(2); 
		header.getContentTable().add().minWidth(cMain.clientWidth*0.01f); 
		header.getContentTable().add(timeBar).prefWidth(size).minWidth(size).width(size); 
		header.getContentTable().add().minWidth(cMain.clientWidth*0.05f); 
		header.getContentTable().add(pupHammer);
		header.getContentTable().add().minWidth(cMain.clientWidth*0.003f); 
		header.getContentTable().add(pupBombs); 
		header.getContentTable().add().minWidth(cMain.clientWidth*0.003f); 
		header.getContentTable().add(pupTime); 

		float defHeight = cMain.clientHeight / 768.0f;
		
        fswAtlasImage emptyImage = new fswAtlasImage( gameAtlas.findRegion("globe_empty_filler"), "globe_empty_filler");

    	imgSGFull = new fswAtlasImage( gameAtlas.findRegion("globe_full_filler"), "globe_full_filler");
         
        // Shows the snow globe's remaining time, refreshed every frame by updateSnowGlobeLocal.
        sgLabel = createLabel( cMain.thisPtr.getSnowGlobeTimeLeft(), interfaceSkin, "LevelFont", "snowGlobeText");
        sgLabel.setFontScale(cMain.multFontScale(0.5f));
        sgLabel.setAlignment(Align.center);
        // Centres the label on the point 32,32 inside the group.
        sgLabel.setPosition(32 - sgLabel.getWidth() / 2, 32 - sgLabel.getHeight() / 2);
        sgLabel.setTouchable(Touchable.disabled);
        
        //make some groups for the picture stack
        sgGroup = createGroup("globeGroup");
        sgGroup.addActor(imgSGFull);
        sgGroup.addActor(emptyImage);
        sgGroup.addActor( sgLabel );
        
        sgGroup.setScale(defHeight);
        sgGroup.setTouchable(Touchable.enabled);
        		
        // Taps on the globe go to the shared buttonListener, which dispose removes again.
        sgGroup.addListener(buttonListener);
        
        // remember the original region so the fill level can be cropped from it
        fullGlobeRegion = gameAtlas.findRegion("globe_full_filler");
        origRegionX = fullGlobeRegion.getRegionX();
        origRegionY = fullGlobeRegion.getRegionY();
        origRegionW = fullGlobeRegion.getRegionWidth();
        origRegionH = fullGlobeRegion.getRegionHeight();

        fswButton btnShop = fswButton.create(this, interfaceSkin, "btnShop", "roundMenuButtonSmall", "shopping_cart", 1,
        	"", 0, 0, btnHome.getScaleX(), 1, gameAtlas);
        btnShop.setOrigin(Align.right);
        
        // This empty expanding cell pushes the globe, shop and home buttons to the right edge of
        // the header.
        header.getContentTable().add().expandX();
        header.getContentTable().add(sgGroup).width((int)(64*defHeight)).height((int)(64*defHeight)).align(Align.center).padTop(4);
        
        float scale = (cMain.clientHeight/768f);
        
        // Shop and home cells are held to the shop button's size times the height ratio, and their
        // images are resized to match.
        float wid = btnShop.getWidth()*scale;
        float hyt = btnShop.getHeight()*scale;
        
        header.getContentTable().add(btnShop).minSize(wid, hyt).maxSize(wid, hyt);
    	
        btnHome.setOrigin(Align.right);
        
        header.getContentTable().add(btnHome).minSize(wid, hyt).maxSize(wid, hyt);
        btnHome.resizeButtonImage(wid, hyt, 1, scale);
        btnShop.resizeButtonImage(wid, hyt, 1, scale);
        
        
        hintBack = new ShapeRenderer();
		hintBack.setAutoShapeType(true);
		
		setupSnowGlobeDialog(gameAtlas, this);
		setupInterface(gameAtlas, this, dialogStage, buttonListener);
	}

	/**
	 * Shows the level tips if there are any, otherwise asks for a review on some levels.
	 */
	@Override
	public void finalizeCreate() {
		// Levels with tip data start in hint_update with the first tip showing; otherwise a review
		// prompt may appear instead.
		if (tipData != null) {
			fadeTip = 0;
			tipData.tipIndex = 0;
			tip = new cTipBox("", interfaceSkin);
			tip.setScale( (cMain.clientHeight/768f)*0.85f);
			tip.show(dialogStage, cMain.clientHeight - header.getHeight()*0.80f, tipData.tipText[tipData.tipIndex]);
			
			// should we show a button/obectId?
			if (tipData.buttonData.indexOf("text" + (tipData.tipIndex + 1), false) != -1) {
				tip.showButton(interfaceSkin, gameAtlas);
			}
			updateState = UpdateState.hint_update;
			
			// On the level 6 and 7 tutorials the header is moved to the dialog stage and the
			// hammer or bomb button pulses; updateHintTransition moves it back and stops the pulse
			// after the last tip.
			if (tipData.level == 6) {
				header.show(dialogStage, null);
				header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());
				pupHammer.pulse();
			}
			if (tipData.level == 7) {
				header.show(dialogStage, null);
				header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());
				pupBombs.pulse();
			}
		} else if (cPlayerData.getBoolean(cPlayerData.ASK_FOR_REVIEW, true)) {
			// The rating prompt appears only on levels 10 and 50 and only while ASK_FOR_REVIEW is
			// true or not yet saved.
			if (level == 10 || level == 50) {
				rateDlg = new fswDialog("rateDlg", "", interfaceSkin, "hint_back");
				rateDlg.setPrefSize(560, 415);
				rateDlg.getContentTable().row().colspan(2);
				rateDlg.getContentTable().add(createLabel("Rate Our Game?", interfaceSkin, "LevelFont", "rateHeader"))
						.expandY().top().padTop(40);
				Label lbl = createLabel("Are you enjoying our game?\n\nIf so please rate it!", interfaceSkin,
						"LevelFont", "quitBody");
				lbl.setAlignment(Align.center);
				lbl.setFontScale(cMain.multFontScale(0.75f));
				rateDlg.getContentTable().row().colspan(2);
				rateDlg.getContentTable().add(lbl).expandY().align(Align.center);
				rateDlg.getContentTable().row();
				
				fswButton btnYesRate = fswButton.create(this, interfaceSkin, "btnYesRate", "default", "", 1, "Rate App", 0,
						0, 1, .8f, gameAtlas);
				btnYesRate.setUserObject("close");
				rateDlg.getContentTable().add(btnYesRate).width(160).height(60).pad(10).expand().fillX().padLeft(50);
				fswButton btnNoRate = fswButton.create(this, interfaceSkin, "btnNoRate", "default", "", 1, "Not Now", 0,
						0, 1, .8f, gameAtlas);
				btnNoRate.setUserObject("close");
				rateDlg.getContentTable().add(btnNoRate).width(160).height(60).pad(10).expand().fillX().padRight(50);
				
				rateDlg.show(dialogStage);
				levelsInARow = 0;
			}
		}
	}

	/**
	 * Allows a way of communicating with this class from the outside.
	 * 
	 * @return Always null.
	 */
	@Override
	public Object message(String name, Object... data) {
		// Only mouse_click is handled, and the clicked actor in data[0] is routed by its type.
		switch (name) {
		case "mouse_click": {
			if (data[0] instanceof fswButton) {
				// pass it to buttonPressed, which is overriden from parent
				buttonPressed((fswButton) data[0]);
			} else if (data[0] instanceof cPowerupButton) {
				powerupPressed((cPowerupButton) data[0]);
			}
			break;
		}
		}
		return null;
	}
	
	/**
	 * Header buttons are matched by name first: time recharges to full or opens a store tab,
	 * hammer arms itself or opens a store tab, and bombs opens the choice dialog. The switch then
	 * handles the three choices inside bombDlg, taking one from the saved count here and closing
	 * bombDlg whether or not one was left.
	 */
	private void powerupPressed(cPowerupButton btn) {
		
		String name = btn.getName();

		if(btn.getName().equals(pupTime.getName())) {
			// usePowerup reports whether a charge was available; a fraction of 1 refills the bar
			// to maxTime.
			if (pupTime.usePowerup()) {
				rechargeTime(1);
			} else {
				showStoreDialog( (fswButton) findCreatedObject("btnTab5"));
			}
		} else if(btn.getName().equals(pupHammer.getName())) {
			if (pupHammer.usePowerup()) {
				showPowerupUseDialog("Hammer Powerup\n\nActive!\n\nTap To Destroy!", PlacePowerup.hammer);
			} else {
				showStoreDialog( (fswButton) findCreatedObject("btnTab4"));
			}
		} else if(btn.getName().equals(pupBombs.getName())) {
			showBombDialog();
		}
		
		switch (name) {
            case "powerup_icon_bomb":
            	if(cPlayerData.getInteger(cPlayerData.BOMBS) > 0) {
	                showPowerupUseDialog("Bomb Powerup\n\nActive!\n\nTap To Place!", PlacePowerup.bomb);
	            	// The count is taken when armed; btnClosePowerup gives it back if the player
	            	// cancels.
	            	cPlayerData.addInteger(cPlayerData.BOMBS, -1);
            	} else {
            		showStoreDialog( (fswButton) findCreatedObject("btnTab1"));
            	}
            	bombDlg.hide();
                break;
            case "powerup_icon_crossbomb":
            	if(cPlayerData.getInteger(cPlayerData.CROSSBOMBS) > 0) {
	                showPowerupUseDialog("Cross Bomb\n\nPowerup Active!\n\nTap To Place!", PlacePowerup.crossbomb);
	                cPlayerData.addInteger(cPlayerData.CROSSBOMBS, -1);
            	} else {
            		showStoreDialog( (fswButton) findCreatedObject("btnTab2"));
            	}
            	bombDlg.hide();
                break;
            case "powerup_icon_present":
            	if(cPlayerData.getInteger(cPlayerData.PRESENTS) > 0) {
	                showPowerupUseDialog("Present Powerup\n\nActive!\n\nTap To Place!", PlacePowerup.present);
	            	cPlayerData.addInteger(cPlayerData.PRESENTS, -1);
	            } else {
	        		showStoreDialog( (fswButton) findCreatedObject("btnTab3"));
	        	}
            	bombDlg.hide();
                break;

        }
		// Places the use dialog at the hammer button's x, against the top of the screen.
		powerupUseDlg.setPosition(pupHammer.getX(), cMain.clientHeight - powerupUseDlg.getDisplayHeight());
	}

	/**
	 * Shows the use dialog, arms powerup p for the grid and swaps the icon.
	 * setPowerupHolderDisplay makes the header buttons visible and the three calls after it hide
	 * them again, so they stay hidden until usedPowerup or btnClosePowerup restores them.
	 */
	private void showPowerupUseDialog(String text, PlacePowerup p) {
		Label lbl = powerupUseDlg.getContentTable().findActor("body");
		powerupUseDlg.show(dialogStage);
		lbl.setText(text);
		powerupId = p;
		fswAtlasImage img = findCreatedObject("powerup_use_icon");
        switch (p) {
            case bomb:
                img.init(gameAtlas, "powerup_icon_bomb");
                break;
            case hammer:
                img.init(gameAtlas, "powerup_icon_hammer");
                break;
            case crossbomb:
            	img.init(gameAtlas, "powerup_icon_crossbomb");
                break;
            case present:
            	img.init(gameAtlas, "powerup_icon_present");
                break;
        }
		img.setName("powerup_use_icon");
		setPowerupHolderDisplay();
		pupHammer.setVisible(false);
		pupTime.setVisible(false);
		pupBombs.setVisible(false);
	}

	private void showBombDialog() {
		bombDlg.show(dialogStage);
	}

	/**
	 * Parent handling runs first, then the button name selects an action; names not listed here do
	 * nothing more.
	 */
	@Override
	protected void buttonPressed(fswButton btn) {
		super.buttonPressed(btn);
		
		switch (btn.getName()) {
		case "btnCloseSnowGlobeHelp": {
			snowGlobeHelpDlg.hide();
			break;
		}
		case "btnCollectSnowGlobeReward": {
			collectSnowGlobeRewards();
			break;
		}
		case "btnYesRate": {
			// Accepting stops future prompts and saves at once; the store page opened depends on
			// the platform and store, and other platforms open nothing.
			cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false, true);
			
			if(Gdx.app.getType() == Application.ApplicationType.Android) {
				
				if(cMain.thisPtr.purchaseManager != null && cMain.thisPtr.purchaseManager.storeName().equals("Amazon")) {
					Gdx.net.openURI("amzn://apps/android?p=YOUR_AMAZON_PACKAGE_ID");
				} else {
					Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_ANDROID_PACKAGE_ID");
				}
			} else if(Gdx.app.getType() == Application.ApplicationType.iOS) {
				Gdx.net.openURI("https://itunes.apple.com/app/viewContentsUserReviews?id=YOUR_IOS_APP_ID");
			}
			
			rateDlg.hide();
			break;
		}
		case "btnNoRate": {
			// just hide it.
			rateDlg.hide();
			break;
		}
		case "btnNeverRate": {
			cPlayerData.setBoolean(cPlayerData.ASK_FOR_REVIEW, false, true);
			rateDlg.hide();
			break;
		}
		case "btnCloseBombs": {
			// cancel...close
			bombDlg.hide();
			break;
		}
		// The flag is set so onRewardGranted grants the powerup bundle rather than time.
		case "btnYesPowerups": {
			
			bGivingPowerups = true;
			
			// watching ad to get powerups
			rewardDlg.hide();
			
			reindeerAlphaDir = -1;
			cMain.showRewardedAd(this, "editor");
			
			break;
		}
		
		// Bonus-time offer accepted: onRewardGranted recharges time, while a declined or missing
		// ad leads to game over.
		case "btnYesHelp": {
			
			// watching ad to get bonus time
			cMain.showRewardedAd(this, "editor");
			
			bGivingPowerups = false;
			
			yesNoDlg.hide();
			
			break;
		}
		
		case "btnNoHelp": {
			// going to game over 
			doGameOver();
			yesNoDlg.hide();
			
			break;
		}
		
		case "btnClosePowerup": {
			// give back the unused powerup and close the dialog
			if (powerupId == PlacePowerup.hammer)
				pupHammer.addPowerup(1);
            else if (powerupId == PlacePowerup.bomb)
                cPlayerData.addInteger(cPlayerData.BOMBS, 1);
            else if (powerupId == PlacePowerup.crossbomb)
                cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
            else if (powerupId == PlacePowerup.present)
                cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
			
            // After the refund, counters are refreshed, the header buttons come back and nothing
            // stays armed.
            updatePowerupText();
			powerupUseDlg.hide();
			setPowerupHolderDisplay();
			powerupId = PlacePowerup.nothing;
 
			break;
		}

		case "btnHomeGameOver": {
			mainReceiver.message("create_shortcut");
			mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
			break;
		}
		case "btnShop": {
			storeDlg.show(dialogStage);
			break;
		}
		// Pausing shows the dialog with the reindeer fading in from zero.
		case "btnHome": {
			pauseDlg.show(dialogStage);
			reindeerAlpha = 0;
			reindeerAlphaDir = 1;
			break;
		}
		// Returns to the menu; a negative direction fades the reindeer out meanwhile.
		case "btnInstantHome": {
			completeDlg.hide();
			pauseDlg.hide(null);
			
			reindeerAlphaDir = -1;
			
			mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
			break;
		}
		case "btnAgain": {
			completeDlg.hide();
			pauseDlg.hide();
			
			reindeerAlphaDir = -1;
			// Restores the uncropped globe region before the new Game scene starts.
			fixSnowGlobeRegion();
			
			mainReceiver.message("init_scene", cMain.GameState.Game, false, "");
			break;
		}
		case "btnNext": {
			completeDlg.hide();
			pauseDlg.hide();
			
			reindeerAlphaDir = -1;
			// The static level is advanced before the new Game scene reads it.
			level++;
			fixSnowGlobeRegion();
			
			mainReceiver.message("init_scene", cMain.GameState.Game, false, "");
			break;
		}
		case "btnHintTime" : {
			// The hint timeout cycles 0, 3, 5, 8 and back to 0 seconds, and any other value stays
			// as it is; the label reads off at zero and the value is saved at once.
			if(grid.getHintTimeout() == 0) 
				grid.setHintTimeout(3f);
			else if(grid.getHintTimeout() == 3)
				grid.setHintTimeout(5f);
			else if(grid.getHintTimeout() == 5)
				grid.setHintTimeout(8f);
			else if(grid.getHintTimeout() == 8)
				grid.setHintTimeout(0f);
			
			if(grid.getHintTimeout() == 0) 
				btn.setText(cMain.iLauncherPtr.getString("off"));
			else
				btn.setText( cMain.iLauncherPtr.getString("seconds", (int) grid.getHintTimeout()));
			
			cPlayerData.setInteger("hint_timeout", (int)grid.getHintTimeout(), true);
			
			break;
		}
		case "btnMusicToggle" : {
			// Flips the saved music flag, swaps the icon and sets music volume to 1 or 0.
			boolean bMusic = !cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
			String image = bMusic ? "music_on" : "music_off";
			btn.getButtonImage().init(gameAtlas, image);
			cPlayerData.setBoolean(cPlayerData.MUSIC_ENABLED, bMusic, true);
			fswSound.updateMusicVolumeStatic(bMusic ? 1.0f : 0);
			break;
		}
		case "btnSfxToggle" : {
			boolean bSfx = !cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
			String image = bSfx ? "sfx_on" : "sfx_off";
			btn.getButtonImage().init(gameAtlas, image);
			cPlayerData.setBoolean(cPlayerData.SFX_ENABLED, bSfx, true);
			fswSound.sfxVolumeMult = bSfx ? 1.0f : 0;
			break;
		}
		
		//game over...go to home
		case "btnGameOverOK" :
			mainReceiver.message("create_shortcut");
			mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
			break;
		case "btnShareScore" :
			mainReceiver.message("share_score", score);
			break;	
		case "btnSubmitScore" : 
			break;
			
		case "btnTryAgain" :
			fixSnowGlobeRegion();
			mainReceiver.message("create_shortcut");
			mainReceiver.message("init_scene", cMain.GameState.Game, false, "");
			break;

		//exit confirmation
		case "btnYes" : 
			mainReceiver.message("create_shortcut");
			mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
			break;
		case "btnNo" :
			//do nothing
			break;
		}
	}

	/**
	 * Detaches the header home button from its parent.
	 */
	private void disposeInterface() {
		btnHome.clear();
		btnHome.remove();
	}

	/**
	 * Powerup armed for the next grid tap; nothing means none is armed.
	 */
	public static enum PlacePowerup {
		nothing, hammer, bomb, crossbomb, present,
	}

	/**
	 * Maps brushId to the preview: 1 a random block type, 2 and 3 a chocolate image, 4 and 5 the
	 * second chocolate image plus cover 1 or 2, 6 and 7 a dead block under a named chocolate
	 * image, and 8 to 10 a block of that type with no cover.
	 */
	private void setupBrush() {
		// The previous chocolate image is hidden first so only the current brush shows.
		if (brushChocolate != null)
			brushChocolate.setVisible(false);

		switch (brushId) {
		case 1:
			// Math.random() times 6 truncates to a type from 0 to 5.
			brush.init( (int) (Math.random()*6), 0, 0, false);
			break;
		case 2:
		case 3:
			if (brushChocolate != null)
                brushChocolate.clear();
            // brushId 2 uses region chocolate1 and 3 uses chocolate2.
            brushChocolate = new fswAtlasImage(gameAtlas.findRegion("chocolate" + (brushId - 1)), "");
            brushChocolate.setVisible(true);
            brushChocolate.setPosition(brush.getX(), brush.getY());
            brushChocolate.setScale(.5f);
			break;
		case 4:
		case 5:
			if (brushChocolate != null)
                brushChocolate.clear();
            brushChocolate = new fswAtlasImage(gameAtlas.findRegion("chocolate2"), "");
            brushChocolate.setVisible(true);
            brushChocolate.setPosition(brush.getX(), brush.getY());
            brushChocolate.setScale(.5f);
            // brushId 4 adds cover 1 and 5 adds cover 2.
            brush.addCover((brushId - 3));
			break;
		case 6:
		case 7:
			brush.removeCover();
			
			brushChocolate = new fswAtlasImage(gameAtlas.findRegion("chocolate" + (brushId - 5)), "");
			brushChocolate.setPosition(brush.getX(), brush.getY());
			// The name holds 1 or 2 for brushId 6 or 7.
			brushChocolate.setName("" + (brushId - 5));
			brushChocolate.setScale(0.5f);
			brush.setState(cBlock.DEAD);
			break;
		case 8:
		case 9:
		case 10:
			brush.init(brushId, 0, 0, false);
			brush.removeCover();
			break;
		
		}
	}

	@Override
	public void update(float delta) {
		// UP and DOWN step brushId with wraparound, so UP at 10 gives 1 and DOWN at 1 gives 10; S
		// prints the grid layout.
		if (Gdx.input.isKeyJustPressed(Keys.UP)) {
			brushId++;
			if(brushId > 10) brushId = 1;
			setupBrush();
		} else if (Gdx.input.isKeyJustPressed(Keys.DOWN)) {
			brushId--;
			if(brushId < 1) brushId = 10;
			setupBrush();
		} else if(Gdx.input.isKeyJustPressed(Keys.S)) {
			grid.printLayout();
		}
		
		// back button closes the pause dialog or opens it
		if (cMain.thisPtr.wasBackPressed()) {
			if(pauseDlg.hasParent()) {
				pauseDlg.hide();
				reindeerAlphaDir = -1;
			} else {
				buttonPressed(btnHome);
			}
		}
		
		switch (updateState) {
		case hint_update:
			updateHintSystem(delta);
			break;

		case hint_transition:
			updateHintTransition(delta);
			break;

		case game_update:
			// normal game play
			updateGamePlay(delta);
			break;
		case levelup_update:
			updateLevelUp(delta);
			break;
		case gameover_update:
			updateGameOver(delta);
			break;
		case game_nothing:
			updateNothing(delta);
			break;
		}
		
		// Decrementing ii after removeIndex keeps the image that shifts into this slot from being
		// skipped.
		for (int ii = 0; ii < activeImages.size; ii++) {
            fswAtlasImage img = activeImages.get(ii);
            img.update(delta);
            if (img.isDone(tweener)) {
                imagePool.free(img);
                activeImages.removeIndex(ii);
                ii--;
            }
        }
		
		updateSnowGlobeLocal();

		super.update(delta);
	}
	
	/**
	 * Updates the snow globe each frame.
	 */
	private void updateSnowGlobeLocal() {
		// The fill fraction becomes pixels of the region's height; 0.25 of a 64-pixel region gives
		// 16.
		float percent = cMain.thisPtr.getSnowGlobeFillPercent();
		
		percent *= origRegionH;
		
		sgLabel.setText( cMain.thisPtr.getSnowGlobeTimeLeft() );
		
		// The region is reset to its original bounds and then cropped to the fill height, keeping
		// its bottom edge at origRegionY + 64; with 16 the crop starts at origRegionY + 48 and is
		// 16 tall, and the image height matches it.
		fullGlobeRegion.setRegion(origRegionX, origRegionY, 
				origRegionW, origRegionH);
		fullGlobeRegion.setRegion(origRegionX, (int)(origRegionY + 64 - percent), 
				origRegionW, (int)percent);
		imgSGFull.setHeight( (int)percent);
	}
	
	// called from cGrid
	public void autoCompleteBreakBlock() {
		// Each block broken during auto-complete adds timePerBlock seconds, capped at maxTime, so
		// 62 of 63 becomes 63 rather than 64.
		timeLeft += timePerBlock;
		if (timeLeft >= maxTime)
			timeLeft = maxTime;
		if (timeBar != null)
			timeBar.setValue((timeLeft / maxTime) * timeBar.getMaxValue());
	}

	// for letting grid know which powerup we're using
	public PlacePowerup getPowerupId() {
		return powerupId;
	}
	
	/**
	 * Called once the armed powerup has been applied: hides the use dialog, restores the header
	 * buttons, disarms and refreshes counts.
	 */
	public void usedPowerup() {
		powerupUseDlg.hide();
		setPowerupHolderDisplay();
		powerupId = PlacePowerup.nothing;
		updatePowerupText();
	}

	@Override
	public void updatePowerupText() {
		// Every counter is reloaded from saved data: the three bombDlg buttons by their icon
		// names, then the header buttons, the bomb one showing the sum of all three kinds.
		setPowerupHolderDisplay();
		
		Actor a = bombDlg.getContentTable().findActor("powerup_icon_bomb");
		((cPowerupButton)a).setPowerupCount(cPlayerData.getInteger(cPlayerData.BOMBS));
		
		a = bombDlg.getContentTable().findActor("powerup_icon_crossbomb");
		((cPowerupButton)a).setPowerupCount(cPlayerData.getInteger(cPlayerData.CROSSBOMBS));
		
		a = bombDlg.getContentTable().findActor("powerup_icon_present");
		((cPowerupButton)a).setPowerupCount(cPlayerData.getInteger(cPlayerData.PRESENTS));
		
		pupHammer.setPowerupCount(cPlayerData.getInteger(cPlayerData.HAMMERS));
		
		pupBombs.setPowerupCount(cPlayerData.getInteger(cPlayerData.BOMBS)+ cPlayerData.getInteger(cPlayerData.CROSSBOMBS)+cPlayerData.getInteger(cPlayerData.PRESENTS));
		
		pupTime.setPowerupCount(cPlayerData.getInteger(cPlayerData.HOURGLASSES));
	}

	/**
	 * Forces the current tip to move up the tip array.
	 */
	public void forceProcessNext() {
		// Advances to the next tip and re-enables the grid; updateHintSystem sees bProcessNext on
		// its next frame and starts the transition.
		if (tipData != null) {
			tipData.bProcessNext = true;
			tipData.tipIndex++;
			cMain.logByteBrewEvent("start", "Tutorial", tipData.level + "_" + tipData.tipIndex);
			grid.enable();
		}
	}

	/**
	 * Updates the intro hint system.
	 */
	private void updateHintSystem(float delta) {
		// The grid keeps running under the tip, and a false return means the level is finished,
		// which switches to levelup_update.
		if( !grid.update(delta, mouse) ) {
			processGridFinishedPlaying();
		}
		
		// check to see if moving
		if (tipData.bProcessNext) {
			fadeTip = 0;
			tipData.bProcessNext = false;
			updateState = UpdateState.hint_transition;
			// The argument is true when the tip being hidden was the last one.
			tip.hide(tipData.tipIndex >= tipData.maxTips);
		}

	}

	/**
	 * Used to transition the intro hint screens.
	 */
	private void updateHintTransition(float delta) {
		if( !grid.update(delta, mouse) ) {
			processGridFinishedPlaying();
		}
		// Waits for the hide action to end, then shows the next tip or, after the last, returns
		// the header to the lower stage, stops all pulses, marks the tips done and starts play.
		if (!tip.isActing()) {
			if (tipData.tipIndex < tipData.maxTips) {
				tip.show(dialogStage, cMain.clientHeight - header.getHeight()*0.80f, tipData.tipText[tipData.tipIndex]);
				if (tipData.buttonData.indexOf("text" + (tipData.tipIndex + 1), false) != -1) {
					tip.showButton(interfaceSkin, gameAtlas);
				}
				updateState = UpdateState.hint_update;
			} else {
				header.show(lowerStage, null);
				header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());
				pupHammer.stopPulse();
				pupTime.stopPulse();
				pupBombs.stopPulse();
				
				tipData.bDone = true;
				updateState = UpdateState.game_update;
			}
		}
	}
	
	/**
	 * Time freezes while the store, pause or bomb selection dialog is on a stage.
	 */
	private boolean shouldTimeAdvance() {
		// dialogs overlaying the time section...
		return (!storeDlg.hasParent() &&	// when storeDlg showing
				!pauseDlg.hasParent() && 	// when pause dialog showing
				!bombDlg.hasParent());		// when selecting a powerup for placing
	}

	/**
	 * Updates the grid when ready to play a level.
	 */
	private void updateGamePlay(float delta) {
		if( !grid.update(delta, mouse) ) {
			processGridFinishedPlaying();
		}
		
		// update the timebar, show how much time they have left.
		if(shouldTimeAdvance()) {
			
			// While recharging, time climbs toward rechargeToTime and stops there, after which the
			// countdown resumes.
			if (bRechargeTime) {
				timeLeft += rechargeSpeed * delta;
				if (timeLeft >= rechargeToTime) {
					timeLeft = rechargeToTime;
					bRechargeTime = false;
				}
				
			} else {
				if(timeLeft > 0) {
					
					timeLeft -= delta;
					
					// On reaching zero, time is held at zero so this branch runs once; with a
					// ready rewarded ad on mobile the bonus-time offer opens, otherwise the level
					// fails at once.
					if (timeLeft <= 0) {
						timeLeft = 0;
		
						if(cMain.isValidMobile() && cMain.isRewardedAdReady()) {
							yesNoDlg.setScale( cMain.clientHeight/768f);
							yesNoDlg.setModal(false);
							setYesNoText("Watch an Ad?", "Get bonus time\n\nby watching an ad?", 0.90f);
							yesNoDlg.show(dialogStage);
						} else {
							doGameOver();						
						}
					}
				}
			}
		}

		// Bar fill is the remaining fraction of maxTime, so 21 of 63 seconds fills a third.
		float percent = timeLeft / maxTime;
		
		// The one-time time tip runs only when setValue returns true, time remains, the time
		// button is visible and TIME_TIP is unsaved; tip data for -1 is fetched and, if present,
		// shown like a level tip with the header lifted and the time button pulsing.
		if(timeBar.setValue(percent *  timeBar.getMaxValue())) {
			if (timeLeft > 0) {
				if (pupTime.isVisible() &&
						!cPlayerData.getBoolean(cPlayerData.TIME_TIP)) {
					
					tipData = (cTipData) cMain.thisPtr.message(GET_TIP_DATA, -1);
					
					if(tipData != null) {
						fadeTip = 0;
						tipData.tipIndex = 0;
						tip = new cTipBox("", interfaceSkin);
						tip.setScale( (cMain.clientHeight/768f)*0.85f);		
						tip.show(dialogStage, cMain.clientHeight - header.getHeight()*0.80f, tipData.tipText[tipData.tipIndex]);
						
						// should we show a button/obectId?
						if (tipData.buttonData.indexOf("text" + (tipData.tipIndex + 1), false) != -1) {
							tip.showButton(interfaceSkin, gameAtlas);
						}
						updateState = UpdateState.hint_update;
						hintBack.dispose();
						hintBack = new ShapeRenderer();
						hintBack.setAutoShapeType(true);
						
						// only the first time
						cPlayerData.setBoolean(cPlayerData.TIME_TIP, true, true);
						header.show(dialogStage, null);
						header.setPosition(0, cMain.clientHeight - header.getDisplayHeight());
						pupTime.pulse();
					}
				}
			}
		}
	}
	
	/**
	 * Sets a target of maxTime times fraction and a speed that closes the gap in two seconds:
	 * maxTime 60, fraction 1 and 20 seconds left give target 60 at 20 per second. If time is
	 * already above the target, the next play update sets it to the target.
	 */
	public void rechargeTime(float fraction) {
		float diff = maxTime*fraction - timeLeft;
		rechargeToTime = maxTime*fraction;
		
		rechargeSpeed = diff / 2.0f;
		
		if(popupMessage != null) {
			popupMessage.showMessage(cMain.iLauncherPtr.getString("time_recharged"), dialogStage, cMain.clientWidth / 2,
					grid.getProjectedCenterY(), cMain.clientWidth / 2, grid.getProjectedCenterY(), 1.0f);
		}
		fswSound.playSoundStatic("TimeBack", 1.0f);
		bRechargeTime = true;
	}
	
	

	/**
	 * For the powerup ad this grants one bomb, cross bomb and present, forces the powerups open,
	 * refreshes counts and shows resultDlg; for the bonus-time ad it refills to 24 percent of
	 * maxTime.
	 */
	@Override
	public void onRewardGranted(int type) {
		if(bGivingPowerups) {
			Label lbl = resultDlg.getContentTable().findActor("purchaseResultHeader");
			lbl.setFontScale(cMain.multFontScale(1.0f));

			lbl.setText("Success");

			lbl = resultDlg.getContentTable().findActor("purchaseResultBody");
			lbl.setFontScale(cMain.multFontScale(0.8f));
			lbl.setAlignment(Align.center);

			lbl.setText("Your powerups\n\nhave been added!");

			cPlayerData.addInteger(cPlayerData.BOMBS, 1);
			cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
			cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
			fswSound.playSoundStatic("buy");
			cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS, true, true);
			updatePowerupText();
			
			cMain.thisPtr.fbInstantGames.addFirebaseKey("resultDlg", "onReward Granted, bGivingPowerups");
			resultDlg.show(dialogStage);
			
			cMain.logEvent("rewarded_video_complete_level_end_powerups");
			
		} else {
			rechargeTime(0.24f); // time bar percent
		
			cMain.logEvent("rewarded_video_complete_time_recharge");
		}
		cMain.logEvent("rewarded_video_complete");
	}

	/**
	 * Declining or missing the bonus-time ad ends the level; declining the powerup ad changes
	 * nothing.
	 */
	@Override
	public void onRewardDeclined() {
		if(!bGivingPowerups) {
			doGameOver();
		}
	}

	@Override
	public void onRewardUnavailable() {		
		if(!bGivingPowerups) {
			doGameOver();
		}
	}

	/**
	 * Shows the failure popup moving below the screen, plays the fail sound and switches to
	 * gameover_update, which waits for the popup before showing the dialog.
	 */
	private void doGameOver() {
		if(popupMessage != null) {
			popupMessage.showMessage(cMain.iLauncherPtr.getString("level_failed"), dialogStage, cMain.clientWidth / 2,
					grid.getProjectedCenterY(), cMain.clientWidth / 2, -popupMessage.getHeight() * 2, 1.0f);
		}
		fswSound.playSoundStatic("Fail");
		updateState = UpdateState.gameover_update;
	}
	
	/**
	 * Each call plays the next numbered star sound.
	 */
	public void playSwoosh() {
		fswSound.playSoundStatic("star"+swooshCount, 0.5f);
		swooshCount++;
	}

	
	/**
	 * Updates the level complete state.
	 */
	private void updateLevelUp(float delta) {
		
		// While the reward dialog is shown, it shakes every 2.5 to 6.5 seconds. Each shake starts
		// the phase at 31.415926 and lowers it by 40 per second, about 0.79 seconds, offsetting
		// the dialog by sin(phase) times the remaining fraction times 6 pixels and spawning snow
		// meanwhile.
		if(rewardDlg.hasParent()) {
			shakeRewardDelay -= delta;
			if(shakeRewardDelay <= 0) {
				shakeRewardDelay = (float)Math.random() * 4f + 2.5f;
				baseRewardX = rewardDlg.getX();
				shakeAmplitude = 31.415926f;
				shakeAmplitudeMax = 31.415926f;
				
				fswSound.playSoundStatic("shake_dialog", 0.25f);
			}
			if(shakeAmplitude>0) {
				rewardDlg.setPosition(baseRewardX + (float) Math.sin(shakeAmplitude) * (shakeAmplitude/shakeAmplitudeMax)*6f, 
						rewardDlg.getY());
				
				spawnRewardParticles(delta);
				
				shakeAmplitude -= delta * 40; 
				if(shakeAmplitude <= 0) {
					//finish moving the dialog back to normal
					rewardDlg.setPosition(baseRewardX, rewardDlg.getY());
				}
			}
			// keep bringing it to the front.
			rewardDlg.toFront();
			
			// scale the ok button an the logo
			rewardRads += delta * 3;
			// The OK button's x and y scales move between 0.95 and 1.05, out of step with each
			// other.
			btnPulse.setScale( (float)(Math.cos(rewardRads*1)*0.05f)+1,  (float)(Math.sin(rewardRads*1f)*0.05f)+1  );
			
			// scale the logo
			Group grp = findCreatedObject("r1");
			// Icons pulse around 1.75 times their size; r2 and r3 use other rates on one axis so
			// the three do not move together.
			grp.setScale( (float)(Math.cos(rewardRads*1)*0.05f)+1.75f,  (float)(Math.sin(rewardRads*1)*0.05f)+1.75f  );
			
			grp = findCreatedObject("r2");
			grp.setScale( (float)(Math.cos(rewardRads*1.25f)*0.05f)+1.75f,  (float)(Math.sin(rewardRads*1)*0.05f)+1.75f  );
			
			grp = findCreatedObject("r3");
			grp.setScale( (float)(Math.cos(rewardRads*1)*0.05f)+1.75f,  (float)(Math.sin(rewardRads*1.5f)*0.05f)+1.75f  );
				
			
		}
		
		// Auto-complete runs every frame of this state with player input disabled.
		grid.disable();
		grid.autoComplete();
		
		

		// First stage: once the grid is done and the previous popup has finished, the best level
		// is saved, the final level is flagged for the menu, the win sound and completion popup
		// start and events are logged, all once thanks to bShownLevelUp.
		if (grid.isDone() && !bShownLevelUp) {
			if (popupMessage != null && popupMessage.isFinished()) {
				
				int max = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
				// MAX_DONE_LEVEL only rises, never falls.
				if(level > max) {
					cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, level, true);
				}
				// Winning the last level tells the menu that every level is complete.
				if (level >= cMain.thisPtr.getLevelParser().getMaxLevel()) {
					cMenu.bCompletedMaxLevel = true;
				}

				fswSound.playSoundStatic("Win");
				popupMessage.showMessage(cMain.iLauncherPtr.getString("level_complete"), dialogStage, cMain.clientWidth / 2,
						grid.getProjectedCenterY(), cMain.clientWidth / 2, -popupMessage.getHeight() * 2, 1.0f);
				bShownLevelUp = true;

				//report to facebook here
				cMain.thisPtr.fbInstantGames.logLevelEnd("level_"+createLevelString(), level);
				
				// Per-level completion events are logged for levels below 30 and for multiples of
				// 100.
				if (level < 30) {
					cMain.logEvent("level_complete_"+createLevelString());					
				}
				
				if(level%100 == 0) {				
					cMain.logEvent("level_complete_" + createLevelString());
				}
				
				cMain.logEvent("level_complete");
			}
		}

		grid.update(delta, mouse);
		
		// grid has finished breaking the level up animation
		if (popupMessage != null && popupMessage.isFinished()) {
			// Second stage, after the completion popup finishes: an interstitial may show, the
			// stars animate, the best star count is saved and the complete dialog opens; nulling
			// popupMessage makes this run once.
			if (grid.isDone() && bShownLevelUp) {
				
				if (!cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE) && canShowAd()) {
					cMain.logEvent("interstitial_ad_shown");
					cMain.showInterstitialAd();
				}
				
				levelsInARow++;

				//display the stars
				popupMessage.clear();
				popupMessage = null;
				// The number of earned stars comes from the time bar.
				int starCount = timeBar.getStarCount();
				swooshCount = 1;
				
				// Star ii waits 0.2 times ii seconds, plays the next star sound and shrinks from
				// triple size to normal over one second with an elastic ease; its particle fade is
				// staggered by the same delay.
				for(int ii = 0; ii < starCount; ii++) {
					
			        fswAtlasImage img = completeDlg.getContentTable().findActor("star"+ii);
			        
			        img.init(gameAtlas, "level_complete_star");
			        img.setOrigin(Align.center);
					img.setName("star"+ii);
					img.setScale(3.0f, 3.0f);
					img.particle.alpha = 0;
					img.particle.fade(0, 1.0f, 0.50f, ii*0.2f);
					img.particle.start(2, 0);
					img.particle.update(0.0d);
					img.addAction(Actions.sequence(
							Actions.delay(ii*0.2f),	
							Actions.run( new Runnable() {
								public void run() {
									playSwoosh();									
								}								
							}),													
							Actions.scaleTo(1f, 1f, 1f, Interpolation.elasticOut)
							));
				}
				
				int [] stars = cPlayerData.getIntArray(cPlayerData.STARS);
				
				// STARS is indexed by level minus one and keeps the best result, so an earlier 2
				// and a new 3 saves 3 while a new 1 leaves 2.
				if(stars[level-1] < starCount) {
					stars[level-1] = starCount;
					cPlayerData.setIntArray(cPlayerData.STARS, stars, true);
				}
				
				completeDlg.show(dialogStage);
				reindeerAlpha = 0;
				reindeerAlphaDir = 1;
				
				// The powerup offer needs a best level of 7 or more and a ready rewarded ad on
				// mobile; it starts just past the right edge, slides in after half a second over
				// 0.3 seconds and first shakes after one second.
				if(cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) >= 7) {
					if(cMain.isValidMobile() && cMain.thisPtr.fbInstantGames.isRewardedAdReady()) {
						rewardDlg.setScale( (cMain.clientHeight/768f)*0.75f);		
						rewardDlg.setModal(false);
						rewardDlg.allowInput();
						rewardDlg.show(dialogStage);
						rewardDlg.clearActions();
						rewardDlg.setPosition(cMain.clientWidth, cMain.clientHeight/2 - rewardDlg.getDisplayHeight()/2);
						rewardDlg.addAction(Actions.sequence(
								Actions.delay(0.5f),
								Actions.moveTo(cMain.clientWidth - rewardDlg.getDisplayWidth(), 
										cMain.clientHeight/2 - rewardDlg.getDisplayHeight()/2, 0.3f, Interpolation.swingOut)
								));
						shakeRewardDelay = 1;
					}
				}
			}
		}
		

		// Third stage: star particles keep updating once the popup is gone.
		if (popupMessage == null && bShownLevelUp) {
			int starCount = timeBar.getStarCount();
			
			for(int ii = 0; ii < starCount; ii++) {
				
		        fswAtlasImage img = completeDlg.getContentTable().findActor("star"+ii);
		        if(img!=null && img.particle != null) {
		        	img.particle.update(delta);
		        }
			}
		}

	}
	
	/**
	 * Interstitials need mobile, a best level above 5 and a ready ad, and are never shown on
	 * levels 6, 8 and 10.
	 */
	private boolean canShowAd() {
		boolean bCan = cMain.isValidMobile() && 
								cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) > 5 && 
								cMain.isInterstitialReady();
		
		// no interstitial on these levels
		if(level == 6 || level == 8 || level == 10) return false;  
		
		return bCan;
	}

	/**
	 * Updates the current board during the game over state.
	 */
	private void updateGameOver(float delta) {
		// The grid animates with input disabled; once the failure popup is done or gone, the
		// dialog opens, the state moves to game_nothing so this happens once, and players without
		// a purchase may see an interstitial.
		grid.disable();
		grid.update(delta, mouse);
		
		if(popupMessage == null || popupMessage.isFinished()) {
			// put up the dialog
			gameOverDlg.show(dialogStage);
			updateState = UpdateState.game_nothing;

			if (!cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE) && cMain.isValidMobile() && cMain.thisPtr.fbInstantGames.isInterstitialReady()) {
				cMain.logEvent("interstitial_ad_shown");
				cMain.showInterstitialAd();
			}
		}
	}

	/**
	 * Idle state after game over: the grid keeps animating with input disabled.
	 */
	private void updateNothing(float delta) {
		grid.disable();
		grid.update(delta, mouse);
	}

	/**
	 * Draws the grid and a full-screen black layer fading in to alpha 0.6 over half a second; the
	 * batch is ended around the shape drawing and begun again because render keeps drawing into it
	 * afterwards.
	 */
	private void darkenGame() {
		fadeTip += Gdx.graphics.getRawDeltaTime() * 2.0f;
		if(fadeTip > 1.0f) fadeTip = 1.0f;

        grid.render(batch);
		batch.end();
		
		Gdx.gl.glEnable(GL20.GL_ARRAY_BUFFER_BINDING);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// cover the whole screen with black (alpha)
		hintBack.begin(ShapeType.Filled);
		hintBack.setColor(0, 0, 0, fadeTip * 0.6f);
		hintBack.rect(0, 0, cMain.clientWidth, cMain.clientHeight);

		hintBack.end();

		Gdx.gl.glDisable(GL20.GL_ARRAY_BUFFER_BINDING);
		Gdx.gl.glDisable(GL20.GL_BLEND);

		batch.begin();
    }
	
	/**
	 * Called by each grid-driven state when grid.update returns false; resetting fadeTip makes the
	 * dark overlay fade in again.
	 */
	private void processGridFinishedPlaying() {
		updateState = UpdateState.levelup_update;
		fadeTip = 0;
	}

	/**
	 * Advances the level, resets the grid and shrinks args[0] to zero over 0.4 seconds after a
	 * 0.75-second delay, naming finishLevelUp as the completion callback that resumes play.
	 */
	public void zoomOutLevelUp(Object ... args) {
		level++;
		grid.reset();
		fswTweenerCallback cb = new fswTweenerCallback(this, "finishLevelUp", fswTweenerCallback.CallbackType.complete, args[0]);
		tweener.addTween(args[0],  "time:0.4, delay:0.75, sx:0, sy:0, transition:exp10In", cb);
	}
	
	public void finishLevelUp(Object ... args) {
		updateState = UpdateState.game_update;
	}
	
	public void zoomOutGameOver(Object ... args) {
		fswTweenerCallback cb = new fswTweenerCallback(this, "finishGameOver", fswTweenerCallback.CallbackType.complete, args[0]);
		tweener.addTween(args[0],  "time:0.4, delay:0.75, sx:0, sy:0, transition:exp10In", cb);
	}
	
	/**
	 * Named as the completion callback in zoomOutGameOver; it has nothing to do.
	 */
	public void finishGameOver(Object ... args) {
		// called from the tweener
	}
	
	/**
	 * Draws the game, the stage and the overlays for the current state.
	 */
	@Override
	public void render() {
		
		// Background and grid draw into the open batch, which is ended so the lower stage can draw
		// and then begun again for the overlays and brush.
		background.render(batch);
		grid.render(batch);
		batch.end();
		
		// process the UI stuff here
		lowerStage.draw();
		batch.begin();

		updateSnowGlobe(Gdx.graphics.getRawDeltaTime());
		
		// darken the game view around the hint area
		switch (updateState) {
			// Tip overlay: four black rectangles surround the grid's projected rectangle, whose
			// top is offsetY and bottom offsetY minus height, then the grid darkens the blocks not
			// highlighted by the current tip.
			case hint_update:
				fadeTip += Gdx.graphics.getRawDeltaTime() * 2.0f;
				if(fadeTip > 1.0f) fadeTip = 1.0f;
				
				batch.end();
				
				Gdx.gl.glEnable(GL20.GL_ARRAY_BUFFER_BINDING);
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				
				// back the area with black (alpha)
				hintBack.begin(ShapeType.Filled);
				hintBack.setColor(0, 0, 0, fadeTip*0.6f);
				
				// top
				hintBack.rect(0, grid.getProjectedOffsetY(), cMain.clientWidth, grid.getProjectedOffsetY());
				// bottom
				hintBack.rect(0, 0, cMain.clientWidth, grid.getProjectedOffsetY() - grid.getProjectedHeight());
				// left
				hintBack.rect(0, grid.getProjectedOffsetY() - grid.getProjectedHeight(), grid.getProjectedOffsetX(),
						grid.getProjectedHeight());
				// right
				hintBack.rect(grid.getProjectedOffsetX() + grid.getProjectedWidth(),
						grid.getProjectedOffsetY() - grid.getProjectedHeight(),
						cMain.clientWidth - (grid.getProjectedOffsetX() + grid.getProjectedWidth()),
						grid.getProjectedHeight());
				
				// darken all blocks
				grid.darkenNonHintBlocks(hintBack, tipData.hilightData[tipData.tipIndex]);
				
				hintBack.end();
				
				Gdx.gl.glDisable(GL20.GL_ARRAY_BUFFER_BINDING);
				Gdx.gl.glDisable(GL20.GL_BLEND);
				
				batch.begin();
				break;
				
			case levelup_update:
				// After a level is complete the game is darkened only once the grid reports done.
				if(grid.isDone())
					darkenGame();	
				break;
				
			case gameover_update:
			case game_nothing:
				darkenGame();
				break;
				
		}
		
		if (brushChocolate != null)
            brushChocolate.render(batch);
		brush.render(batch);
	}

	/**
	 * Draws the snowflake view during level-up and the reindeer beside whichever of the tip, pause
	 * or complete dialogs is showing; each block opens and closes the batch itself.
	 */
	@Override
    public void postStageRender() {
        batch.begin();

        if (updateState == UpdateState.levelup_update) 
            rewardView.render();
        
        batch.end();
        
		// render animations above all
		if (tip != null && tip.hasParent()) {
			// Over a tip the reindeer is fully opaque at 0.45 scale.
			reindeer.setScale( 0.45f * (cMain.clientHeight / 768.0f));
			reindeer.setAlpha( 1.0f);
			batch.begin();
			reindeer.setPosition(tip.getX() + tip.getScaleX() * 6,
                    tip.getY() + reindeer.getHeight() / 2 - cMain.clientHeight*8/768f);
			reindeer.draw();
			batch.end();
		}
		
		
		
		if(pauseDlg != null && pauseDlg.hasParent()) {
			reindeer.setScale(0.7f * (cMain.clientHeight / 768.0f));
			reindeer.setAlpha( reindeerAlpha);
			
			// Alpha moves 2.5 per second and is clamped only at the end it is heading toward.
			reindeerAlpha += Gdx.graphics.getRawDeltaTime()*2.5f*reindeerAlphaDir;
			
			if(reindeerAlpha > 1 && reindeerAlphaDir > 0) reindeerAlpha = 1;
			if(reindeerAlpha < 0 && reindeerAlphaDir < 0) reindeerAlpha = 0;
			
			batch.begin();
			reindeer.setPosition(pauseDlg.getX() - pauseDlg.getScaleX()*30,
                    pauseDlg.getY() + reindeer.getHeight() / 2);
			reindeer.draw();
			batch.end();
		}
		
		if(completeDlg != null && completeDlg.hasParent()) {
			reindeer.setScale(0.7f * (cMain.clientHeight / 768.0f));
			reindeer.setAlpha( reindeerAlpha);
			
			reindeerAlpha += Gdx.graphics.getRawDeltaTime()*2.5f*reindeerAlphaDir;
			
			if(reindeerAlpha > 1 && reindeerAlphaDir > 0) reindeerAlpha = 1;
			if(reindeerAlpha < 0 && reindeerAlphaDir < 0) reindeerAlpha = 0;
			
			batch.begin();
			reindeer.setPosition(completeDlg.getX() - completeDlg.getScaleX()*30,
                    completeDlg.getY() + reindeer.getHeight() / 2);
			reindeer.draw();
			batch.end();
		}
	}
	
	
	/**
	 * Adds 15 flakes per second to a budget and spawns flakes on each side while ii is below it,
	 * so each call with positive delta makes at least one per side: at delta 1/60 the budget goes
	 * 0.25, 0.5, 0.75, 1.0, one flake each time. The while loop keeps only the fractional part.
	 */
	private void spawnRewardParticles(float delta) {
		// snow blowing off the left side of the dialog
		rpCount += 15.0f * delta;
		for (int ii = 0; ii < rpCount; ii++) {
			fswAtlasImage snowflake = obtainPooledImage("snow", rewardView);
			snowflake.setPosition(rewardDlg.getX() + 10, rewardDlg.getDisplayHeight() *(float)Math.random() + rewardDlg.getY()-20);
			snowflake.setScale(0.10f + (float)Math.random()*0.5f);
			// Left flakes get impulse angle minus pi and right ones angle 0, each with strength 20
			// to 60 and a gravity between -140 and -200.
			snowflake.particle.initGravity(-140.0 - Math.random() * 60.0);
			snowflake.particle.applyImpulse(-Math.PI, Math.random() * 40 + 20);
			snowflake.particle.initRotation(Math.random() * 80.0f, 0.0f);
			snowflake.particle.start(3, 0);
			snowflake.particle.fade(0.8f, 0, 0.40f, 1.2f);
			snowflake.particle.userTimer = (float) (Math.random() * 0.2f + 0.1f);
			snowflake.setAlpha(1);
		}
		
		// and off the right side
		for (int ii = 0; ii < rpCount; ii++) {
			fswAtlasImage snowflake = obtainPooledImage("snow", rewardView);
			snowflake.setPosition(rewardDlg.getX() + rewardDlg.getDisplayWidth()*0.85f, rewardDlg.getDisplayHeight() *(float)Math.random() + rewardDlg.getY()-20);
			snowflake.setScale(0.10f + (float)Math.random()*0.5f);
			snowflake.particle.initGravity(-140.0 - Math.random() * 60.0);
			snowflake.particle.applyImpulse(0, Math.random() * 40 + 20);
			snowflake.particle.initRotation(Math.random() * 80.0f, 0.0f);
			snowflake.particle.start(3, 0);
			snowflake.particle.fade(0.8f, 0, 0.40f, 1.2f);
			snowflake.particle.userTimer = (float) (Math.random() * 0.2f + 0.1f);
			snowflake.setAlpha(1);
		}
		while (rpCount >= 1) {
			rpCount -= 1;
		}
	}
	
	/**
	 * Takes an image from the pool, centres its alignment and origin, and registers it with
	 * activeImages, so update returns it to the pool when done, and with rv for drawing.
	 */
	private fswAtlasImage obtainPooledImage(String regionName, fswRenderView rv) {
        fswAtlasImage img = imagePool.obtain();
        img.init(gameAtlas,  regionName);
        img.setAlign(Align.center);
        img.setOrigin(Align.center);
        activeImages.add(img);
        rv.add(img);
        return img;
    }
	
	/**
	 * Undoes the per-frame crop so the globe region and image are full size when leaving for a new
	 * game scene.
	 */
	private void fixSnowGlobeRegion() {
		
		if(fullGlobeRegion != null) {
			fullGlobeRegion.setRegion(origRegionX, origRegionY, 
					origRegionW, origRegionH);
			imgSGFull.setHeight(origRegionH);
		}	
	}
	
	/**
	 * Disposes of any created objects.
	 */
	@Override
	public void dispose() {
		// Pooled snowflakes go back to the pool and its free objects are cleared; the game atlas
		// is unloaded only if still loaded, and the dialogs and widgets are cleared, hidden and
		// nulled.
		super.dispose();
		
		imagePool.freeAll(activeImages);
        activeImages.clear();
        imagePool.clear();
		
		disposeInterface();
		if(rateDlg != null) {
			rateDlg.clear();
			rateDlg = null;
		}
		
		header.remove();
		header = null;
		
		background = null;

		if (cMain.thisPtr.getAssetManager().isLoaded("game/game_textures.txt")) {
			cMain.thisPtr.getAssetManager().unload("game/game_textures.txt");
		}
		gameAtlas = null;
		
		grid.dispose();

		powerupUseDlg.hide();
		powerupUseDlg.clear();
		powerupUseDlg = null;
		levelText.remove();
		levelText.clear();
		levelText = null;
		
		timeBar.remove();
		timeBar.clear();
		timeBar = null;
		
		pupBombs.dispose();
		pupHammer.dispose();
		pupTime.dispose();
		
		completeDlg.clear();
		completeDlg.hide();
		completeDlg = null;
		
		pauseDlg.clear();
		pauseDlg.hide();
		pauseDlg = null;
		
		gameOverDlg.clear();
		gameOverDlg.hide();
		gameOverDlg = null;
		
		rewardDlg.clear();
		rewardDlg.hide();
		rewardDlg = null;
		
		if(reindeer != null) reindeer.dispose();
		reindeer = null;
		
		hintBack.dispose();
		hintBack = null;
		
		if(sgGroup!=null) {
			// clean up the listeners
			sgGroup.removeListener(buttonListener);
		}
		
		// A tip box exists only if a level tip or the time tip was shown.
		if(tip != null) {
			tip.remove();
			tip.clear();
			tip = null;
		}
	}
}
