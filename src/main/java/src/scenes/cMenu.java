/*
 * Runs the main menu scene: a sideways-scrolling map of level buttons over parallax hills and
 * falling snow, with sound toggles, shop, rewarded-ad, daily-bonus, quit, consent and player-data
 * repair dialogs. The expected call order is create() to queue the atlases, continueCreate() to
 * fetch them and build everything, and finalizeCreate() to show pending dialogs and the
 * ornament-tree tutorial. After that, render() and update() run each frame and dispose() tears the
 * scene down. Clicks arrive through message("mouse_click") and are sorted out in buttonPressed().
 * Public static flags choose the completion dialog and the tree tutorial, and block input until
 * consent is accepted; of these, this class sets only bGDPRBlock to true.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.FitViewport;

import fsw.fswMain;
import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswAtlasSprite;
import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswRenderView;
import fsw.gfx.fswStage;
import fsw.input.fswGestureListener;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import src.data.RewardState;
import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.data.cTextInput;
import src.entity.cAnimation;
import src.entity.cLevelButton;
import src.entity.cTree;

public class cMenu extends cScene implements ifswMessageReceiver
{
	/**
	 * When true at continueCreate(), the all-levels-complete dialog is built there and shown in
	 * finalizeCreate(); continueCreate() then resets it, so the dialog appears once per request.
	 */
	public static boolean bCompletedMaxLevel;
	/**
	 * Selects the ornament-tree tutorial step: the tree is shown enlarged over a dark overlay
	 * instead of in its corner, and buttonPressed() ignores everything but btnYes and btnNo.
	 * treePressed() clears it.
	 */
	public static boolean bDoTreeActivation;
	/**
	 * Append-only trace of whether the menu atlas was queued, found or unloaded; nothing in this
	 * class clears it.
	 */
	public static String menu_textures_debug_string = "";

	/**
	 * While true, buttonPressed() stops before the general handlers, so only btnYes, btnNo and,
	 * outside the tree tutorial, the consent-dialog buttons still act; tree taps are ignored too.
	 * Set when the consent dialog has to wait for the scene, cleared by btnAccept.
	 */
	public static boolean bGDPRBlock;
	/**
	 * Set when showGDPR() is called before the scene is ready; update() then shows the dialog once
	 * loading has ended and gdprDelay has run out.
	 */
	private boolean bShowGDPRWhenReady;
	/**
	 * Countdown in seconds with two uses: the wait before a buffered consent dialog is shown, and
	 * afterwards the interval (1 s at first, then 2 s) between layout checks of the shown dialog.
	 */
	private float gdprDelay;
	/**
	 * Set at the start of dispose() so a late tree click cannot start a scene change during
	 * teardown.
	 */
	private boolean bDisposing;
	
	/**
	 * Pools.get returns the per-class pool shared across libGDX, so snow images freed here can be
	 * handed out to any other code that pools fswAtlasImage.
	 */
	private final Pool<fswAtlasImage> imagePool;

	protected fswStage stage;

	/**
	 * Snow flakes currently falling; update() returns each one to imagePool once isDone reports it
	 * finished.
	 */
	private Array<fswAtlasImage> activeImages;

	private TextureAtlas gameAtlas;
	private fswStage buttonStage;

	private ClickListener treeListener;
	private cAnimation snowman;
	private cAnimation reindeer;
	private cAnimation tree1;
	private cAnimation house1;
	private boolean bDoAnimations;

	private fswAtlasImage background;
	private fswRenderView snowView1;
	private fswRenderView snowView2;
	private fswRenderView snowView3;

	private fswAtlasSprite title;
	private float baseTitleScale;
	/**
	 * Phase in radians, advanced by 3 per second in update(); it drives the title's scale wobble,
	 * the burst rotation and the tilt of the next-level marker.
	 */
	private float titleRad;
	/**
	 * Phase advanced by 3 per second in render(); it drives the pulse of the next-level button and
	 * of its marker.
	 */
	private float buttonRad;

	/**
	 * Current x of buttonsView; render() keeps it between -maxScrollX and clientWidth / 2.
	 */
	private float scrollX;
	/**
	 * Fling velocity in units per second. It loses 5% each frame and is zeroed while the user
	 * drags.
	 */
	private float speedX;
	/**
	 * The last level's x minus half the screen width, so scrolling stops with the final button
	 * centred.
	 */
	private float maxScrollX;
	
	/**
	 * Number of finished levels, read from MAX_DONE_LEVEL, so level maxLevel + 1 is the next one
	 * to play. treePressed() and setupDailyBonusButton() re-read it.
	 */
	private int maxLevel;

	private fswAtlasImage burst;
	private fswAtlasImage buttonBurst;

	private Group buttonsView;
	/**
	 * One slot per level, index i for level i + 1. Each slot holds a plain fswAtlasImage
	 * placeholder until getOrCreateLevelButton() swaps in a cLevelButton, hence the Object element
	 * type.
	 */
	private Array<Object> btnLevels;

	private fswAtlasImage underAnim;

	/**
	 * Title bounds captured before any pulsing, so the reindeer and snowman anchored to them do
	 * not move with the title's scale wobble.
	 */
	private Rectangle titleStartBounds;

	private fswButton btnDaily;
	private fswAtlasImage bonusBurst;

	private fswDialog dailyDlg;
	private fswDialog dailyDlgHelper;

	/**
	 * Fractional flake counter: spawnSnow() adds 20 per second and spawns one flake for each whole
	 * unit.
	 */
	private float snowCount;
	/**
	 * True while rewardDlg is the open yes/no dialog. Both rewardDlg and yesNoDlg use buttons
	 * named btnYes and btnNo, and this flag decides which dialog a press belongs to.
	 */
	private boolean bDoingReward;
	private fswDialog rewardDlg;
	/**
	 * Set when playMusic() reports failure; render() retries every frame until it succeeds.
	 */
	private boolean bNeedToStartMusic;

	private fswDialog allCompleteDlg;
	/**
	 * Sent with the get_scores message. It is set true before starting a level and false for the
	 * group-play option.
	 */
	private boolean bPlayingSolo;

	private fswAtlasImage darkenImg;
	private cTree tree;
	private Label treeInfo;
	private fswButton btnInfoContinue;
	private EventListener infoListener;
	private fswAtlasImage treeArrow;
	/**
	 * Phase and resting x of the tutorial arrow; render() swings the arrow by ±14 × heightScale
	 * around treeArrowXStart.
	 */
	private float treeArrowRads;
	private float treeArrowXStart;
	private fswButton btnRewardedAd;

	/**
	 * Marker on the next playable level. Its user object is that level's index in btnLevels,
	 * stored as a string, which render() uses to find the button each frame.
	 */
	private fswAtlasImage imgHighlight;

    private fswDialog corruptDlg;

	private fswAtlasImage imgSale;
	/**
	 * Phase of the sale tag's sideways wobble around saleBaseX and saleBaseY.
	 */
	private float saleRad;

	private float saleBaseX;

	private float saleBaseY;

	private Array<fswButton> editButtons;

	private Label versionLabel;
	
	/**
	 * Star count per level, index = level - 1; continueCreate() grows it to the level count and
	 * back-fills it.
	 */
	private int stars[];

	/**
	 * The day button in the daily dialog that can be collected today; updateBonuses() pulses it.
	 */
	private fswButton btnPulse;

    /**
     * Three copies of each parallax layer side by side, so scrollBackImage() can wrap them
     * endlessly; layer1 is the nearest.
     */
    private fswAtlasImage[] layer1;
    private fswAtlasImage[] layer2;
    private fswAtlasImage[] layer3;

	private fswDialog gdpr;

	/**
	 * The last code entered; the response handler in submitCouponCode() also uses it as the key
	 * for decrypt().
	 */
	private String couponCode;
	private fswDialog attDialog;

	/**
	 * Seconds until render() next checks whether a hidden rewarded-ad button can be shown again.
	 */
	float rewardedButtonTimeout = 0;

	private float tapCountTime = 1;
	private int tapCount = 0;
	/**
	 * Makes sure the scene name is recorded only once, on the first ready frame.
	 */
	private boolean bSetSceneString;
	/**
	 * Non-null while the coupon text input is open. It blocks a second input until message() sees
	 * COUPON_CODE or COUPON_CODE_CANCELLED.
	 */
	cTextInput couponListener;
	private ImageButton btnExit;

	/**
	 * Only resets state here. Atlases and actors are built later by create() and continueCreate(),
	 * so most fields stay null until then.
	 */
	public cMenu(fswStage stage, fswGameBatch batch, Skin skin, ifswMessageReceiver receiver, InputMultiplexer inputMux)
	{
		super(stage, batch, skin, receiver, inputMux);

		bGDPRBlock = false;
		bShowGDPRWhenReady = false;
		gdprDelay = 0;
		bDisposing = false;
		imagePool = Pools.get(fswAtlasImage.class);

		this.stage = stage;
		name = "cMenu";
		bSetSceneString = false;
		gdpr = null;
		attDialog = null;
		couponListener = null;
		btnPulse = null;
		titleRad = 0;
		buttonRad = 0;
		btnExit = null;
	}
	
	/**
	 * Queues the menu and store atlases on the asset manager without blocking; continueCreate()
	 * later forces them to finish if they are still loading. An atlas that is already loaded is
	 * not requested a second time.
	 */
	@Override
	public void create() {
		if(!cMain.thisPtr.getAssetManager().isLoaded("menu/menu_textures.txt"))
		{
			menu_textures_debug_string += "loading menu_textures.txt\n";
			cMain.thisPtr.getAssetManager().load("menu/menu_textures.txt", TextureAtlas.class);
		}
		else
		{
			menu_textures_debug_string += "skipping load of menu_textures.txt because it's already loaded.\n";
		}
		if(!cMain.thisPtr.getAssetManager().isLoaded("menu/store_textures.txt"))
		{
			cMain.thisPtr.getAssetManager().load("menu/store_textures.txt", TextureAtlas.class);
		}
	}
	
	/**
	 * Runs after continueCreate(). It builds the ad-break backdrop, whose visibility render()
	 * checks to hide the reindeer, and its label, then calls super.finalizeCreate(). Next it shows
	 * any daily or completion dialog prepared earlier. When the tree tutorial is active, it moves
	 * the tree from its corner onto the main stage, enlarged over a darkening overlay with a
	 * caption and a continue button.
	 */
	public void finalizeCreate()
	{
		adBreakBack = new fswAtlasImage(gameAtlas.findRegion("dark_square"), "dark_square");
		adBreakLabel = new Label("Ad Break", interfaceSkin, "LevelFont");

		super.finalizeCreate();
		// Shown here rather than in continueCreate: the outgoing scene clears the shared dialog
		// stage when it is disposed, which happens between the two.
		if(dailyDlg != null)
			dailyDlg.show(dialogStage);
		if(allCompleteDlg != null)
			allCompleteDlg.show(dialogStage);
		
		// continueCreate() left the tree off buttonStage for this case, so the main stage here is
		// its only parent.
		if(bDoTreeActivation)
		{
			tree.updateScale(1.2f);
			tree.setPosition(cMain.clientWidth / 2, cMain.clientHeight / 2);
			
			darkenImg = new fswAtlasImage(gameAtlas.findRegion("dark_square"), "dark_square");
			// Scaled so the square covers the whole client area, then centred using its scaled
			// display size.
			darkenImg.setScale(cMain.clientWidth / 24.0f, cMain.clientHeight / 24.0f);
			darkenImg.setPosition(cMain.clientWidth / 2 - darkenImg.getDisplayWidth() / 2, cMain.clientHeight / 2 - darkenImg.getDisplayHeight() / 2);
			darkenImg.setAlpha(0.8f);
			// Touchable, so taps on the overlay stop there instead of reaching actors behind it on
			// the same stage.
			darkenImg.setTouchable(Touchable.enabled);
			stage.addActor(darkenImg);
			stage.addActor(tree);

			tree.update(0);

			treeInfo = createLabel(cMain.iLauncherPtr.getString("tree_info_1"),interfaceSkin,"LevelFont", "treeHelp");
			treeInfo.setFontScale(cMain.multFontScale(cMain.heightScale));
			treeInfo.setAlignment(Align.center);
			// Centred under the tree, with a gap of 10 × heightScale below its lower edge.
			treeInfo.setPosition(tree.getX() - treeInfo.getWidth()/2, tree.getY() - tree.getDisplayHeight() / 2 - cMain.heightScale * 10 - treeInfo.getHeight());
			stage.addActor(treeInfo);
			
			btnInfoContinue = createButton(this,interfaceSkin,"btnTreeInfoContinue","default","",Align.center,cMain.iLauncherPtr.getString("tap_to_continue"),0,0,cMain.heightScale,1,gameAtlas);
			infoListener = new EventListener() {
				public boolean handle(Event event) {
					// InputEvent.toString() returns the name of the event type, so this matches
					// touch-down only. Returning false lets the event go on to the button.
					if(event.toString().equals("touchDown"))
					{
						doNextTreeStep();
					}
					return false;
				}
			};
			// Added as a capture listener, so it sees the touch before the button's own listeners
			// do.
			btnInfoContinue.addCaptureListener(infoListener);
			btnInfoContinue.setPosition(tree.getX() - btnInfoContinue.getDisplayWidth()/2, 0);
			btnInfoContinue.setTouchable(Touchable.enabled);
			stage.addActor(btnInfoContinue);
			// The tree ignores taps until doNextTreeStep() has moved it back to its corner.
			tree.setTouchable(Touchable.disabled);
			
			cMain.logEvent("ornament_tutorial_part2");
		}
	}
	
	/**
	 * Builds the whole menu once the atlases are available: level map, backgrounds, side buttons,
	 * dialogs and animations. It ends by setting bReady, which showGDPR() checks through isReady()
	 * to decide whether to show its dialog now or buffer it.
	 */
	public void continueCreate()
	{
    	super.continueCreate();
	
 		treeListener = new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Tree taps do nothing while consent is pending or while the scene is being torn
				// down.
				if(bGDPRBlock)
					return;
				if(!bDisposing)
					treePressed();
			}
		};
		int i;

		activeImages = new Array<fswAtlasImage>();
		
		snowCount = 0;

		bDoingReward = false;

		snowView1 = new fswRenderView(batch);
		snowView2 = new fswRenderView(batch);
		snowView3 = new fswRenderView(batch);

		menu_textures_debug_string += "About to get menu_textures from asset manager.\n";
		if(cMain.thisPtr.getAssetManager().isLoaded("menu/menu_textures.txt"))
		{
			menu_textures_debug_string += "Asset manager isLoaded returned true for menu_textures.txt.\n";
		}
		else
		{
			menu_textures_debug_string += "Asset manager isLoaded returned false for menu_textures.txt.\n";
		}
		// get() throws if the atlas is still loading. The fallback logs the exception, finishes
		// loading that one asset synchronously and tries again.
		try {
			gameAtlas = cMain.thisPtr.getAssetManager().get("menu/menu_textures.txt");
		}
		catch(GdxRuntimeException e)
		{
			cMain.thisPtr.fbInstantGames.logException(e);
			cMain.thisPtr.getAssetManager().finishLoadingAsset("menu/menu_textures.txt");
			gameAtlas = cMain.thisPtr.getAssetManager().get("menu/menu_textures.txt");
		}
		// Same guarantee for the store atlas, which supplies the exit button images.
		if(!cMain.thisPtr.getAssetManager().isLoaded("menu/store_textures.txt"))
		{
			cMain.thisPtr.getAssetManager().finishLoadingAsset("menu/store_textures.txt");
		}
		storeAtlas = cMain.thisPtr.getAssetManager().get("menu/store_textures.txt");

		cScene.thisPtr.getMouse().setUnprojectionUse(false, fswMain.getClientHeight());
		mouse.clearDragDistance();
		// Clears any drag or fling left over from the previous scene, so the map does not start
		// scrolling by itself.
		fswGestureListener.thisPtr.clearFling();
		
		boolean bMusicEnabled = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
		boolean bSfxEnabled = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
		
		// Music and sound effects are muted with a 0 multiplier rather than stopped.
		fswSound.updateMusicVolumeStatic(bMusicEnabled ? 1 : 0);
		fswSound.sfxVolumeMult = bSfxEnabled ? 1 : 0;
		// If playback cannot start now, render() keeps retrying through bNeedToStartMusic.
		bNeedToStartMusic = !cMain.playMusic("MusicMenu",0.35f);
		fswSound.stopMusicStatic("MusicGamePlay");
		// Applied only when the purchase manager reports one particular store name.
		if(cMain.thisPtr.purchaseManager != null && cMain.thisPtr.purchaseManager.storeName().equals("Amazon"))
		{
			fswSound.doAmazonSoundFix("Match1", 0.01f);
		}

		// A separate stage, with a FitViewport sized to the client area, holds the tree, the level
		// map and the side buttons. It is added to the input multiplexer here and removed in
		// dispose().
		buttonStage = new fswStage(new FitViewport(cMain.clientWidth, cMain.clientHeight));
		input.addProcessor(buttonStage);

		bPlayingSolo = false;

		tree = new cTree(gameAtlas,treeListener,cMain.heightScale*0.7f,true, false);
		// Normally the tree sits in the top-left corner, half its display size in from each edge,
		// on buttonStage. During the tutorial, finalizeCreate() places it on the main stage
		// instead.
		if(!bDoTreeActivation)
		{
			tree.setPosition(tree.getDisplayWidth()/2, cMain.clientHeight - tree.getDisplayHeight()/2);
			buttonStage.addActor(tree);
		}

		// Wide images scale with width against a 1024 base and everything else with height against
		// a 768 base; a 2048 × 1536 client gives mult 2 and a height factor of 2.
		float mult = (cMain.clientWidth / 1024.0f);

		buttonBurst = new fswAtlasImage(gameAtlas.findRegion("button_burst"), "button_burst");
		buttonBurst.setOrigin(Align.center);
		buttonBurst.setScale(cMain.clientHeight / 768.0f);
		buttonBurst.setAlpha(0.7f);
		
		burst = new fswAtlasImage(gameAtlas.findRegion("burst"), "burst");
		burst.setScale(cMain.clientHeight / 768.0f);
		burst.setAlpha(0.4f);
		burst.setScale(2);

		title = new fswAtlasSprite("title");
		title.init(gameAtlas.findRegion("title"));
		baseTitleScale = cMain.clientHeight / 768.0f;
		title.setScale(baseTitleScale);
		title.setOriginCenter();
		title.setPosition(cMain.clientWidth / 2 - title.getWidth() / 2, cMain.clientHeight - title.getHeight() / 2 - title.getDisplayHeight() / 2);
		titleStartBounds = new Rectangle(title.getBoundingRectangle());
		
		background = new fswAtlasImage(gameAtlas.findRegion("back_background"), "back_background");
		background.setScale(mult);
		background.setPosition(0, cMain.clientHeight - background.getDisplayHeight());
		burst.setPosition(cMain.clientWidth / 2 - burst.getWidth() / 2, title.getY() + title.getHeight() / 2 - burst.getHeight() / 2);
		burst.setOrigin(Align.center);

		layer1 = new fswAtlasImage[3];
		layer2 = new fswAtlasImage[3];
		layer3 = new fswAtlasImage[3];
		for(i = 0; i < 3; ++i)
		{
			layer1[i] = new fswAtlasImage(gameAtlas.findRegion("back_layer1"), "back_layer1");
			layer2[i] = new fswAtlasImage(gameAtlas.findRegion("back_layer2"), "back_layer2");
			// Farther layers are tinted darker: 0.85 for layer2 and 0.7 for the mountains.
			layer2[i].setColor(0.85f, 0.85f, 0.85f, 1);
			layer3[i] = new fswAtlasImage(gameAtlas.findRegion("back_mountains"), "back_mountains");
			layer3[i].setColor(0.7f, 0.7f, 0.7f, 1);
			layer1[i].setScale(mult);
			layer2[i].setScale(mult);
			layer3[i].setScale(mult);
			// Vertical offsets are in 768-high units: the near layer sits slightly below the
			// bottom edge and the mountains sit highest.
			layer1[i].setPosition(0, -20 * (cMain.clientHeight / 768.0f));
			layer2[i].setPosition(0, 44 * (cMain.clientHeight / 768.0f));
			layer3[i].setPosition(0, 162 * (cMain.clientHeight / 768.0f));
		}
		
		scrollX = 0;
		speedX = 0;
		
		buttonsView = new Group();
		
		btnLevels = new Array<Object>();
		
		editButtons = new Array<fswButton>();

		// The level count comes back from the receiver as an Object; passing it through
		// String.valueOf accepts either a number or a string result.
		int maxLevels = Integer.valueOf(String.valueOf(cMain.thisPtr.message("get_max_level")));
		maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);

		// Ads are initialised only once five levels are done.
		if(maxLevel >= 5)
		{
			cMain.initializeAds(5);
			if(cMain.bUseRewardedAds)
			{
				cMain.initializeRewardedAds(0);
			}
		}

		stars = cPlayerData.getIntArray(cPlayerData.STARS);
		
		int maxY = cMain.clientHeight;

		boolean bModif = false;
		// A save can hold fewer star entries than there are levels. The array is widened with
		// zeros and saved, then read again so stars refers to the stored copy.
		if(stars.length < maxLevels)
		{
			int newStars[] = new int[maxLevels];
			for(i = 0; i < maxLevels; ++i)
			{
				newStars[i] = 0;
			}
			for(i = 0; i < stars.length; ++i)
			{
				newStars[i] = stars[i];
			}
			
			cPlayerData.setIntArray(cPlayerData.STARS, newStars,true);
			stars = cPlayerData.getIntArray(cPlayerData.STARS);
		}

		// Levels already passed count as three-star levels
		for(i = 0; i < stars.length; ++i)
		{
			// With maxLevel 4 and stars {2,0,0,0,0}, indices 1 to 3 become 3, while index 4, the
			// next level, stays 0.
			if(i < maxLevel && stars[i] == 0)
			{
				bModif = true;
				
				stars[i] = 3;
			}
		}

		if(bModif)
		{
			cPlayerData.setIntArray(cPlayerData.STARS, stars, true);
		}

		imgHighlight = null;

		// Real buttons are built up front for a window of 20 levels on each side of maxLevel; with
		// maxLevel 30 and 100 levels that is indices 10 to 49.
		int iStart = Math.max(0, maxLevel - 10 - 10);
		int iEnd = Math.min(maxLevels, maxLevel + 10 + 10);
		// 1-based level number of the index the second loop is on.
		int iLevel = iStart + 1;
		
		float frequency = 0.6f;
		float amplitude = (cMain.clientHeight / 768.0f) * 100;

		fswButton button;
		float radians = 0;
		fswAtlasImage btnBackground;
		cLevelButton btnRealLevel;
		
		// Placeholder images for every level; real buttons are created lazily when they scroll into view
		for(i = 0; i < maxLevels; ++i)
		{
			btnBackground = new fswAtlasImage(gameAtlas.findRegion("level_button"));
			btnBackground.setScale((cMain.clientHeight / 768.0f) * 0.7f);
			// Both loops place buttons on the same sine wave. x steps by the button width + 25,
			// plus up to 10 units of random jitter. y swings by amplitude around 0.3 of the
			// height, with the phase advancing 0.6 per level.
			btnBackground.setX((float)i * (btnBackground.getDisplayWidth() + 25) + (float)(Math.random() * 10));
			btnBackground.setY(cMain.clientHeight * 0.3f - btnBackground.getDisplayHeight() + (float)Math.sin(radians) * amplitude);
			
			// After the loop this holds the x of the last level.
			maxScrollX = btnBackground.getX();
			btnBackground.setOrigin(Align.center);
			btnLevels.add(btnBackground);
			
			buttonsView.addActor(btnBackground);
			
			radians += frequency;
		}
		
		// Restarts the wave at the window's first index, so the real buttons follow the same curve
		// as their placeholders.
		radians = iStart * frequency;
		for(i = iStart; i < iEnd; ++i)
		{
			btnRealLevel = getOrCreateLevelButton(i);
			btnRealLevel.setOrigin(Align.center);
			btnRealLevel.setX((float)i * (btnRealLevel.getDisplayWidth() + 25) + (float)(Math.random() * 10));
			btnRealLevel.setY(cMain.clientHeight * 0.3f - btnRealLevel.getDisplayHeight() + (float)Math.sin(radians) * amplitude);
			radians += frequency;

			btnLevels.set(i, btnRealLevel);

			if(i == maxLevels - 1 && cMain.getFlavor() == cMain.PLAYADES)
			{
				Label endLabel = createLabel(cMain.iLauncherPtr.getString("the_end"),interfaceSkin,"LevelFont","puptext");
				endLabel.setPosition(btnRealLevel.getX(), btnRealLevel.getY() - btnRealLevel.getDisplayHeight() / 2 + 5);
				endLabel.setWrap(false);
				endLabel.setAlignment(Align.center);
				endLabel.setFontScale(cMain.multFontScale(1));
				buttonsView.addActor(endLabel);
			}
			// Levels up to maxLevel + 1 are playable; later ones are disabled and greyed.
			if(iLevel <= maxLevel + 1)
			{
				btnRealLevel.setDisabled(false);

				// The first unfinished level gets the tap-to-play marker.
				if(iLevel == maxLevel + 1)
				{
					imgHighlight = new fswAtlasImage(gameAtlas.findRegion("tap_to_play"),"tap_to_play");
					imgHighlight.setOrigin(64, 61);
					imgHighlight.setScale(cMain.clientHeight / 768.0f);
					imgHighlight.setUserObject(String.valueOf(iLevel - 1));
					if(cMain.isFlavor("playades") || cMain.isFlavor("pebbleplay"))
					{
						imgHighlight.setVisible(false);
					}
				}
			}
			else
			{
				btnRealLevel.setDisabled(true);
				btnRealLevel.setColor(0.5f, 0.5f, 0.5f, 1);
			}

			iLevel++;

			buttonsView.addActor(btnRealLevel);

			// iLevel has already been advanced, so this fires for the button of level maxLevel + 1
			// and scrolls the map to put that button at the screen centre; with maxLevel 30 it
			// fires at index 30. When that level does not exist, as when every level is done, the
			// map starts at x 0.
			if(maxLevel + 2 == iLevel)
			{
				buttonsView.setX(-btnRealLevel.getX() + cMain.clientWidth / 2);
				scrollX = buttonsView.getX();
			}
		}
		// Lets the last button scroll as far as the screen centre.
		maxScrollX -= (cMain.clientWidth / 2);

		buttonStage.addActor(buttonsView);

		corruptDlg = null;
		// Built only when cMain reports that the integrity check failed. The flag is cleared, so
		// the dialog appears once per failure. Each listed key gets a row with its value and − / +
		// buttons, handled by processCorruptDialog().
		if(cMain.bPlayerDataIntegrityFailed)
		{
			corruptDlg = new fswDialog("corruptDlg", "", interfaceSkin, "hint_back");
			Label header = new Label(cMain.iLauncherPtr.getString("error_detected_header"),interfaceSkin,"LevelFont");
			header.setFontScale(cMain.multFontScale(1.2f));
			corruptDlg.setPrefSize(cMain.clientWidth, cMain.clientHeight);
			corruptDlg.getContentTable().add(header).align(Align.top).padTop(40).colspan(4).top().expandY();
			
			corruptDlg.getContentTable().row();
			
			Label body = new Label(cMain.iLauncherPtr.getString("error_detected"),interfaceSkin,"LevelFont");
			body.setFontScale(cMain.multFontScale(0.7f));
			body.setAlignment(Align.center);
			corruptDlg.getContentTable().add(body).colspan(4).expandY();
			// Only keys in this chain get a row; any other name in corruptList is skipped.
			for (i = 0; i < cPlayerData.corruptList.size; i++)
			{
				corruptDlg.getContentTable().row().padTop(5);
				if(cPlayerData.corruptList.get(i).equals(cPlayerData.HAMMERS))
				{
					newCorruptDialogEntry(corruptDlg, cPlayerData.HAMMERS, "Hammers", "Hammer");
				}
				else if(cPlayerData.corruptList.get(i).equals(cPlayerData.BOMBS))
				{
					newCorruptDialogEntry(corruptDlg, cPlayerData.BOMBS, "Bombs", "Bomb");
				}
				else if(cPlayerData.corruptList.get(i).equals(cPlayerData.CROSSBOMBS))
				{
					newCorruptDialogEntry(corruptDlg, cPlayerData.CROSSBOMBS, "CrossBombs", "CrossBomb");
				}
				else if(cPlayerData.corruptList.get(i).equals(cPlayerData.PRESENTS))
				{
					newCorruptDialogEntry(corruptDlg, cPlayerData.PRESENTS, "Presents", "Present");
				}
				else if(cPlayerData.corruptList.get(i).equals(cPlayerData.HOURGLASSES))
				{
					newCorruptDialogEntry(corruptDlg, cPlayerData.HOURGLASSES, "HourGlasses", "HourGlass");
				}
				else if(cPlayerData.corruptList.get(i).equals(cPlayerData.MAX_DONE_LEVEL))
				{
					newCorruptDialogEntry(corruptDlg, cPlayerData.MAX_DONE_LEVEL, "Current Level", "MaxLevel");
				}
			}
			
			corruptDlg.getContentTable().row();
			button = fswButton.create(this,interfaceSkin,"btnDoneCorruptData","default","",Align.center,"Done",0,0,1,1,gameAtlas);
			corruptDlg.getContentTable().add(button).colspan(4).padBottom(40).expandY();
			
			cMain.bPlayerDataIntegrityFailed = false;
			corruptDlg.show(dialogStage);
		}
		
		if(bCompletedMaxLevel)
		{
			allCompleteDlg = new fswDialog("allCompleteDlg", "", interfaceSkin, "hint_back");
			Label header = new Label(cMain.iLauncherPtr.getString("levels_complete_header"),interfaceSkin,"LevelFont");
			header.setFontScale(cMain.multFontScale(1.2f));
			allCompleteDlg.setPrefSize(420, 320);
			allCompleteDlg.getContentTable().add(header).expandY().align(Align.top).padTop(40);
			
			allCompleteDlg.getContentTable().row();
			Label body;
			body = new Label(cMain.iLauncherPtr.getString("levels_complete_body"),interfaceSkin,"LevelFont");
			body.setFontScale(cMain.multFontScale(0.7f));
			body.setAlignment(Align.center);
			allCompleteDlg.getContentTable().add(body).expandY();
			button = fswButton.create(this,interfaceSkin,"btnCloseAllComplete","smallButton","",Align.center,"OK",0,0,1,1,gameAtlas);
			allCompleteDlg.getContentTable().row();
			allCompleteDlg.getContentTable().add(button).expandY().growX().padLeft(60).padRight(60).padBottom(30);
			
			bCompletedMaxLevel = false;
		}


		// Offers three power-ups for watching an ad. The table has four columns, with empty outer
		// cells to centre each icon and its count. Its Yes and No buttons share their names with
		// yesNoDlg's.
		rewardDlg = new fswDialog("rewardDlg", "", interfaceSkin,"powerup_bonus");
		rewardDlg.setPrefSize(500, 475);
		rewardDlg.setKeepWithinStage(false);
		
		Label text;
		fswAtlasImage img;
		Label halfText;
		
		rewardDlg.getContentTable().row().colspan(4);
		text = createLabel(cMain.iLauncherPtr.getString("watch_ad_for"), interfaceSkin,"LevelFont","rewardHeader");
		rewardDlg.getContentTable().add(text).expandY().top().padTop(40);

		halfText = createLabel("x1",interfaceSkin,"LevelFont","rewardBody1");
		halfText.setAlignment(Align.center);

		rewardDlg.getContentTable().row();
		rewardDlg.getContentTable().add().expandX();
		img = new fswAtlasImage(gameAtlas.findRegion("powerup1"), "powerup1");
		rewardDlg.getContentTable().add(img).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
		rewardDlg.getContentTable().add(halfText).expandY().align(Align.center).align(Align.left).padLeft(8);
		rewardDlg.getContentTable().add().expandX();

		halfText = createLabel("x1",interfaceSkin,"LevelFont","rewardBody1");
		halfText.setAlignment(Align.center);

		rewardDlg.getContentTable().row();
		rewardDlg.getContentTable().add();
		img = new fswAtlasImage(gameAtlas.findRegion("powerup2"), "powerup2");
		rewardDlg.getContentTable().add(img).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
		rewardDlg.getContentTable().add(halfText).expandY().align(Align.center).align(Align.left).padLeft(8);
		rewardDlg.getContentTable().add();

		halfText = createLabel("x1",interfaceSkin,"LevelFont","rewardBody1");
		halfText.setAlignment(Align.center);

		rewardDlg.getContentTable().row();
		rewardDlg.getContentTable().add();
		img = new fswAtlasImage(gameAtlas.findRegion("powerup3"), "powerup3");
		rewardDlg.getContentTable().add(img).expandY().align(Align.center).maxSize(90).align(Align.right).padRight(-20);
		rewardDlg.getContentTable().add(halfText).expandY().align(Align.center).align(Align.left).padLeft(8);
		rewardDlg.getContentTable().add();

		rewardDlg.getContentTable().row();
		rewardDlg.getContentTable().add();
		button = createButton(this,interfaceSkin,"btnNo","default","",Align.center,cMain.iLauncherPtr.getString("no"),0,0,1,0.8f,gameAtlas);
		rewardDlg.getContentTable().add(button).width(160).height(60).pad(10).expand().fillX().padBottom(40).padLeft(40);
		button = createButton(this,interfaceSkin,"btnYes","default","",Align.center,cMain.iLauncherPtr.getString("yes"),0,0,1,0.8f,gameAtlas);
		rewardDlg.getContentTable().add(button).width(160).height(60).pad(10).expand().fillX().padBottom(40).padRight(40);
		rewardDlg.getContentTable().add();

		// Quit confirmation, opened by the back key in render().
		yesNoDlg = new fswDialog("yesNoDlg", "", interfaceSkin,"hint_back");
		yesNoDlg.setPrefSize(460, 375);
		yesNoDlg.getContentTable().row().colspan(2);
		text = createLabel(cMain.iLauncherPtr.getString("quit_header"),interfaceSkin,"LevelFont","quitHeader");
		yesNoDlg.getContentTable().add(text).expandY().top().padTop(40);
		
		halfText = createLabel(cMain.iLauncherPtr.getString("quit_body"),interfaceSkin,"LevelFont","quitBody");
		halfText.setAlignment(Align.center);
		halfText.setWrap(true);
		yesNoDlg.getContentTable().row().colspan(2);
		yesNoDlg.getContentTable().add(halfText).expandY().align(Align.center).width(345);

		yesNoDlg.getContentTable().row();
		button = fswButton.create(this,interfaceSkin,"btnYes","default","",Align.center,cMain.iLauncherPtr.getString("yes"),0,0,1,0.8f,gameAtlas);
		yesNoDlg.getContentTable().add(button).width(160).height(60).pad(10).expand().fillX().padBottom(30).padLeft(50);
		button.setUserObject("close");
		button = fswButton.create(this,interfaceSkin,"btnNo","default","",Align.center,cMain.iLauncherPtr.getString("no"),0,0,1,0.8f,gameAtlas);
		button.setUserObject("close");
		yesNoDlg.getContentTable().add(button).width(160).height(60).pad(10).expand().fillX().padBottom(30).padRight(50);
		
		Group btnGroup = new Group();
		Image imgExit = new Image(storeAtlas.findRegion("ExitButton"));
		Image imgExitDown = new Image(storeAtlas.findRegion("ExitButton_Down"));
		// Only one build flavor puts this exit button on screen, where a click sends the Quit
		// state. For the other flavors the button is created but never added to a stage.
		btnExit = new ImageButton(imgExit.getDrawable(), imgExitDown.getDrawable());
		btnGroup.setScale((cMain.clientHeight / 768.0f) * 0.6f);
		btnGroup.setPosition(cMain.clientWidth - btnExit.getWidth() * btnGroup.getScaleX() - 30, cMain.clientHeight - btnExit.getHeight() * btnGroup.getScaleY() - 30);
		btnGroup.addActor(btnExit);
		if(cMain.isFlavor(cMain.KIDZSPACE))
		{
			buttonStage.addActor(btnGroup);
			ClickListener listener = new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					mainReceiver.message("init_scene", cMain.GameState.Quit, true, "");
				}
			};
			btnExit.addListener(listener);
		}

		fswButton btnMusic;
		fswButton btnSfx;
		fswButton btnShop;
		
		float yOff = 0;
		
		if(cMain.isFlavor(cMain.KIDZSPACE))
		{
			// Moves the music and sound buttons down below the exit button when it is shown.
			yOff = btnExit.getHeight() * btnGroup.getScaleY() + 40;
		}

		btnMusic = createButton(this,interfaceSkin,"btnMusicToggle","roundMenuButton", bMusicEnabled ? "music_on" : "music_off",Align.center,"",0,0,cMain.clientHeight / 768.0f,1,gameAtlas);
		// Music sits in the top-right corner and sound effects directly below it, overlapping by 4
		// units; the shop and rewarded-ad buttons come under those.
		btnMusic.setPosition(cMain.clientWidth - btnMusic.getDisplayWidth(), cMain.clientHeight - (btnMusic.getDisplayHeight() + yOff));
		buttonStage.addActor(btnMusic);
		
		btnSfx = createButton(this,interfaceSkin,"btnSfxToggle","roundMenuButton", bSfxEnabled ? "sfx_on" : "sfx_off",Align.center,"",0,0,cMain.clientHeight / 768.0f,1,gameAtlas);
		btnSfx.setPosition(cMain.clientWidth - btnSfx.getDisplayWidth(), cMain.clientHeight - (btnSfx.getDisplayHeight() * 2 - 4 + yOff));
		buttonStage.addActor(btnSfx);
		
		btnRewardedAd = null;
		
		// Shop and rewarded-ad buttons exist only outside the four excluded flavors. Elsewhere
		// btnRewardedAd stays null and render() skips its checks.
		if(!cMain.getFlavor().equals(cMain.PLAYADES) && !cMain.getFlavor().equals(cMain.PEBBLEPLAY) && !cMain.getFlavor().equals(cMain.GARASTORE) && !cMain.isFlavor(cMain.KIDZSPACE))
		{
			btnShop = createButton(this,interfaceSkin,"btnShop","roundMenuButton", "shopping_cart",Align.center,"",0,0,cMain.clientHeight / 768.0f,1,gameAtlas);
			btnShop.setPosition(cMain.clientWidth - btnShop.getDisplayWidth(), cMain.clientHeight - (btnShop.getDisplayHeight() * 3) - 8);
			buttonStage.addActor(btnShop);
			
			btnRewardedAd = createButton(this,interfaceSkin,"btnRewardedAd","roundMenuButton", "powerup_icon_bombs",Align.center,"",0,0,cMain.clientHeight / 768.0f,1,gameAtlas);
			btnRewardedAd.setPosition(cMain.clientWidth - btnRewardedAd.getDisplayWidth(), cMain.clientHeight - (btnRewardedAd.getDisplayHeight() * 4) - 8);
			buttonStage.addActor(btnRewardedAd);
			// Shown only after level 7, on a supported mobile device, with an ad ready. Otherwise
			// it is hidden and disabled until the periodic check in render() enables it.
			if(cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) >= 7 && cMain.isValidMobile() && cMain.isRewardedAdReady())
			{
				btnRewardedAd.setVisible(true);
				btnRewardedAd.setDisabled(false);
			}
			else
			{
				btnRewardedAd.setVisible(false);
				btnRewardedAd.setDisabled(true);
			}
		}

		// Builds the daily dialog if a new bonus day has started; finalizeCreate() shows it.
		setupDailyBonusButton();
		
		setupInterface(gameAtlas,this,buttonStage,buttonListener);

		imgSale = null;
		saleRad = 0;
		if(cMain.bInappSpecial)
		{
			imgSale = new fswAtlasImage(gameAtlas.findRegion("sale_tag"), "sale_tag");
			imgSale.setScale((cMain.clientHeight / 768.0f) * 0.75f);
			// Looked up by name among the created objects, so the tag can be placed just left of
			// the shop button, vertically centred on it.
			btnShop = (fswButton)findCreatedObject("btnShop");
			imgSale.setPosition(btnShop.getX() - imgSale.getDisplayWidth(), btnShop.getY() + btnShop.getDisplayHeight() / 2 - imgSale.getDisplayHeight() / 2);
			saleBaseX = imgSale.getX();
			saleBaseY = imgSale.getY();
		}

		Gdx.app.log("VERSION", cMain.versionText);
		versionLabel = new Label(cMain.versionText,interfaceSkin);
		versionLabel.setFontScale(0.5f);
		versionLabel.setAlignment(Align.bottomLeft);
		versionLabel.setPosition(cMain.clientWidth - versionLabel.getWidth() *0.5f - 4, 4);
		// Placed bottom-right on lowerStage; render() brings it to the front every frame.
		lowerStage.addActor(versionLabel);
		if(cMain.isValidMobile())
			cMain.requiresDataConsentOptIn();

		setupAnimations();

		bReady = true;
	}

	/**
	 * Returns the real button for index i, building it on first use. A new button gets its star
	 * count and sits on the same sine wave as its placeholder. Beyond level maxLevel + 1 it starts
	 * disabled and grey. It replaces the placeholder, which is cleared and removed from
	 * buttonsView. render() calls this for every placeholder that scrolls into view and for the
	 * marked level each frame.
	 */
	private cLevelButton getOrCreateLevelButton(int i)
	{
		if(btnLevels.get(i) instanceof cLevelButton)
			return (cLevelButton)btnLevels.get(i);

		// The button text is the 1-based level number; buttonPressed() parses it back into
		// cGame.level.
		cLevelButton btnRealLevel = cLevelButton.createLevelButton(this,interfaceSkin,"btnPlay","level_button","",Align.center,String.valueOf(i + 1),0,0,0.7f*(cMain.clientHeight / 768.0f),1.4f,gameAtlas);
		float frequency = 0.6f;
		float amplitude = (cMain.clientHeight / 768.0f) * 100;
		btnRealLevel.setStars(stars[i], gameAtlas);
		btnRealLevel.setX((float)i * (btnRealLevel.getDisplayWidth() + 25) + (float)(Math.random() * 10));
		btnRealLevel.setY(cMain.clientHeight * 0.3f - btnRealLevel.getDisplayHeight() + (float)Math.sin(frequency * i) * amplitude);
		btnRealLevel.setOrigin(Align.center);
		btnLevels.add(btnRealLevel);
		buttonsView.addActor(btnRealLevel);

		// With maxLevel 5, index 6 (level 7) and above are disabled.
		if(i + 1 > maxLevel + 1)
		{
			btnRealLevel.setDisabled(true);
			btnRealLevel.setColor(0.5f, 0.5f, 0.5f, 1);
		}
		
		// Replace the placeholder image with the real button
		fswAtlasImage oldBtn = (fswAtlasImage)btnLevels.get(i);
		oldBtn.clear();
		oldBtn.remove();

		btnLevels.set(i, btnRealLevel);
		return btnRealLevel;
	}

	/**
	 * Adds one row of four cells to the repair dialog: a caption, the current value, then − and +
	 * buttons. The value label is registered as embedName + "_corrupt" and the buttons as btnSub
	 * or btnAdd + embedName; processCorruptDialog() relies on these names. For example, "Bomb"
	 * gives btnSubBomb, btnAddBomb and Bomb_corrupt.
	 */
	private void newCorruptDialogEntry(fswDialog corruptDlg, String key, String header, String embedName)
	{
		Label header2;
		fswButton btnFix;
		header2 = createLabel(header + " x ",interfaceSkin,"LevelFont",embedName+"_header_corrupt");
		header2.setFontScale(cMain.multFontScale(0.7f));
		header2.setAlignment(Align.left);
		corruptDlg.getContentTable().add(header2).expandY();
		
		header2 = createLabel(String.valueOf(cPlayerData.getInteger(key)),interfaceSkin,"LevelFont",embedName+"_corrupt");
		corruptDlg.getContentTable().add(header2).expandY().maxWidth(75).minWidth(75);
		btnFix = fswButton.create(this,interfaceSkin,"btnSub"+embedName,"small_gold_button","",Align.center,"-",0,0,1,1,gameAtlas);
		corruptDlg.getContentTable().add(btnFix).maxWidth(80).maxHeight(40);
		btnFix = fswButton.create(this,interfaceSkin,"btnAdd"+embedName,"small_gold_button","",Align.center,"+",0,0,1,1,gameAtlas);
		corruptDlg.getContentTable().add(btnFix).maxWidth(80).maxHeight(40);
	}
	
	/**
	 * Second tutorial step, run on the first touch of the continue button. It shrinks the tree
	 * back to its corner over 0.4 s, swaps the caption for the next text and places it under the
	 * corner, and adds a bobbing arrow beside the tree. It then removes the continue button and
	 * its listener and lets the tree take taps, so a tap runs treePressed(), which ends the
	 * tutorial.
	 */
	private void doNextTreeStep()
	{
		// The target scale and position match the corner placement that continueCreate() uses, so
		// the tree ends where it normally sits.
		tree.addAction(Actions.parallel(Actions.scaleTo(cMain.heightScale*0.7f, cMain.heightScale*0.7f, 0.4f, Interpolation.exp5Out), Actions.moveTo(tree.getWidth()*0.7f*cMain.heightScale/2, cMain.clientHeight - tree.getHeight()*0.7f*cMain.heightScale/2, 0.4f,Interpolation.exp5Out)));
		fswSound.playSoundStatic("swoosh2");

		// Hidden at once and faded in after 0.35 s, near the end of the 0.4 s move, so the text
		// appears as the tree arrives.
		treeInfo.setColor(1, 1, 1, 0);
		treeInfo.setText(cMain.iLauncherPtr.getString("tree_info_2"));
		treeInfo.addAction(Actions.sequence(Actions.delay(0.35f),Actions.fadeIn(0.05f)));
		treeInfo.setFontScale(cMain.multFontScale(cMain.heightScale*0.6f));

		GlyphLayout layout = new GlyphLayout();
		Label.LabelStyle style = interfaceSkin.get("LevelFont", Label.LabelStyle.class);
		// The layout measures the text at the font's own size. The label width is that width times
		// 0.6 × heightScale, the same factor as its font scale.
		layout.setText(style.font, cMain.iLauncherPtr.getString("tree_info_2"));

		treeInfo.setWidth(layout.width*0.6f*cMain.heightScale);
		Gdx.app.log("Width", "" + layout.width*0.6f*cMain.heightScale);
		// Centred on the tree's corner position using the unscaled text width, but never less than
		// 5 units from the left edge.
		float xPos = tree.getWidth()*0.7f*cMain.heightScale/2 - layout.width/2;
		if(xPos < 5)
			xPos = 5;
		treeInfo.setPosition(xPos, cMain.clientHeight - tree.getHeight()*0.7f*cMain.heightScale/2 - tree.getHeight()*0.7f*cMain.heightScale/2 - cMain.heightScale * 10 - treeInfo.getHeight());

		treeArrow = new fswAtlasImage(gameAtlas.findRegion("tree_hint_arrow"),"tree_hint_arrow");
		treeArrow.setScale(cMain.heightScale*1.2f);
		treeArrowXStart = 0;
		treeArrow.setScale(cMain.heightScale);
		stage.addActor(treeArrow);
		treeArrow.setPosition(tree.getWidth()*0.7f*cMain.heightScale, cMain.clientHeight - tree.getHeight()*0.7f*cMain.heightScale/1.75f);
		treeArrow.setOrigin(Align.center);
		treeArrow.setRotation(90);
		treeArrowRads = 0;
		treeArrowXStart = treeArrow.getX();

		btnInfoContinue.remove();
		btnInfoContinue.removeCaptureListener(infoListener);
		tree.setTouchable(Touchable.enabled);
		cMain.logEvent("ornament_tutorial_part3");
	}

	/**
	 * Handles a tap on the ornament tree. It clears the tutorial flag and runs the week check.
	 * Before level 9 is finished it only shows resultDlg with the ornament header and the
	 * co_level_10 text; from then on it switches to the tree collection scene.
	 */
	private void treePressed()
	{
		bDoTreeActivation = false;
		nextWeekProgressionCheck();
		maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
		// maxLevel counts finished levels, so 9 or more means level 10 is next or already done.
		if(maxLevel < 9)
		{
	 		if(resultDlg != null)
	 		{
	 			Label text;

	 			text = findCreatedObject("purchaseResultHeader");
	 			if(text != null)
	 			{
	     			GlyphLayout layout = new GlyphLayout();
	    			Label.LabelStyle style = interfaceSkin.get("LevelFont", Label.LabelStyle.class);
	    			layout.setText(style.font, cMain.iLauncherPtr.getString("christmas_ornaments"));
					text.setText(cMain.iLauncherPtr.getString("christmas_ornaments"));
					// Scales the header so its width is 61% of the dialog's preferred width; a
					// 500-wide dialog and 610-wide text give scale 0.5.
					text.setFontScale(resultDlg.getPrefWidth() * 0.61f/layout.width);
	 			}
	 			
	 			text = findCreatedObject("purchaseResultBody");
	 			if(text != null)
	 			{
			 		text.setAlignment(Align.center);
			 		text.setFontScale(cMain.multFontScale(0.65f));
			 		text.setWrap(true);
					text.setText(cMain.iLauncherPtr.getString("co_level_10"));
	 			}

	 			cMain.thisPtr.fbInstantGames.addFirebaseKey("resultDlg", "treePressed");
		 		resultDlg.show(dialogStage);
	 		}
		}
		else
		{
			tree.stopListening();
			// Keeps the menu atlas loaded through dispose(), which checks this flag and then
			// resets it.
			bSkipMenuTexturesDispose = true;
			mainReceiver.message("init_scene", cMain.GameState.Tree_Collection, true, "");
		}
	}
	
	/**
	 * Sends an error report as a form-encoded POST. The log parameter carries Base64 of a header,
	 * the error text and an API line, and r adds a random number so each body differs. The
	 * response, failure and cancellation callbacks are empty, so the call returns at once and
	 * reports nothing back.
	 */
	public static void postErrorToServer(String errorString)
	{
		Map<String, String> params;
		
		params = new HashMap<String, String>();
		
		String text = errorString + "\nAPI: " + Base64Coder.encodeString("YOUR_COUPON_SECRET");
		params.put("log", Base64Coder.encodeString("App Version: 1.0\nApp Name: com.example.app\n" + text));
		params.put("r", "" + Math.random() * 9999999.0f);

		Gdx.app.log("Error", errorString);

		Net.HttpRequest httpGet = new Net.HttpRequest("POST");
		httpGet.setUrl("http://www.studio.example/solitaire/logs/log.php");
		httpGet.setContent(HttpParametersUtils.convertHttpParameters(params));
		Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener()
		{
			public void handleHttpResponse(Net.HttpResponse httpResponse)
			{
			}
			
			public void failed(Throwable t)
			{
			}
			
			public void cancelled()
			{
			}
		});
	}
	
	/**
	 * Decides whether a new daily bonus is due; nothing happens before level 8 unless
	 * FORCE_POWERUPS is set. Today's day of the year is compared with the stored LAST_BONUS_DAY,
	 * which defaults to today, so a first visit grants nothing. Today is stored either way.
	 */
	private void setupDailyBonusButton()
	{
		boolean forcePowerups = cPlayerData.getBoolean(cPlayerData.FORCE_POWERUPS, false);
		maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
		
		if(!forcePowerups && maxLevel < 8)
		{
			return;
		}
		
		Calendar cal;
		int day;
		cal = Calendar.getInstance();
		day = cal != null ? cal.get(Calendar.DAY_OF_YEAR) : 0;
		int lastDay = cPlayerData.getInteger(cPlayerData.LAST_BONUS_DAY, day);
		
		cPlayerData.setInteger(cPlayerData.LAST_BONUS_DAY, day);

		bonusBurst = null;
		dailyDlgHelper = null;
		
		// Last visit on day 100, today 101 and BONUS_DAY 3 give day 4. A last visit on day 98
		// gives day 1, because a day was missed. BONUS_DAY 7 advances to 8 and wraps to 1.
		if(lastDay < day)
		{
			int bonusDay = cPlayerData.getInteger(cPlayerData.BONUS_DAY, 0);
			bonusDay += 1;
			
			// A missed day restarts the streak
			if(lastDay < day - 1)
			{
				bonusDay = 1;
			}

			if(bonusDay == 8)
			{
				bonusDay = 1;
			}
			cPlayerData.setInteger(cPlayerData.BONUS_DAY, bonusDay);

			setupDailyDialog(bonusDay);
		}
	}

	/**
	 * Builds the seven-row daily dialog for the given streak day. Each row shows that day's
	 * rewards next to a button named btnDay1 to btnDay7. Only the current day's button stays
	 * enabled; it is relabelled "collect" and kept in btnPulse, while the others are greyed.
	 */
	private void setupDailyDialog(int bonusDay)
	{
		Label header = createLabel(cMain.iLauncherPtr.getString("daily_bonus"),interfaceSkin,"LevelFont","dailyBonusHeader");
		header.setFontScale(cMain.multFontScale(1.2f));
		dailyDlg = new fswDialog("dailyDlg", "", interfaceSkin, "hint_back");
		dailyDlg.setPrefSize(820, 700);
		dailyDlg.setKeepWithinStage(false);
		dailyDlg.getContentTable().row();
		dailyDlg.getContentTable().add(header).top().colspan(2).padTop(-42).padBottom(12);

		for(int i = 0; i < 7; i++)
		{
			dailyDlg.getContentTable().row().maxHeight(4);
			dailyDlg.getContentTable().add(new fswAtlasImage(gameAtlas.findRegion("seperator"),"seperator")).colspan(2).center();
			dailyDlg.getContentTable().row();
			fswButton btn = createButton(this,interfaceSkin,"btnDay" + (i + 1),"default","",Align.center,cMain.iLauncherPtr.getString("day_bonus_button", i + 1),0,0,1,1,gameAtlas);
			btn.setOrigin(Align.center);
			Group group = createDayBonusGroup(i + 1);
			if(i + 1 == bonusDay)
			{
				btn.setText(cMain.iLauncherPtr.getString("collect"));
				btnPulse = btn;
			}
			
			else
			{
				btn.setDisabled(true);
				btn.setColor(0.5f, 0.5f, 0.5f, 1);
			}
			
			dailyDlg.getContentTable().add(group).expandX().center().minWidth(200).padLeft(20);
			dailyDlg.getContentTable().add(btn).expandX().center().minWidth(180).maxWidth(180).maxHeight(50).padRight(24);
		}
		
		dailyDlg.getContentTable().row().maxHeight(4);
		dailyDlg.getContentTable().add(new fswAtlasImage(gameAtlas.findRegion("seperator"),"seperator")).colspan(2).center();
		Label label = createLabel(cMain.iLauncherPtr.getString("daily_bonus_info"),interfaceSkin,"LevelFont","dailyTip");
		label.setWrap(true);
		label.setFontScale(0.7f);
		label.setAlignment(Align.center);
		dailyDlg.getContentTable().row();
		// Wrapped tip text, limited to 87.5% of the dialog's preferred width.
		dailyDlg.getContentTable().add(label).colspan(2).center().width(dailyDlg.getPrefWidth()*0.875f);
	}
	
	/**
	 * Icon groups at x offsets 0, 70 and 140. The counts must match what processDailyRewardPress()
	 * grants for the same day; the time icon stands for hourglasses. A day outside 1 to 7 yields
	 * an empty group.
	 */
	private Group createDayBonusGroup(int day)
	{
		Group group = createGroup("Day " + day + "Group");
		
		switch (day)
		{
			case 1:
				group.addActor(createPowerupGroupText("powerup_icon_bomb",1,0,gameAtlas));
				break;
			case 2:
				group.addActor(createPowerupGroupText("powerup_icon_bomb",1,0,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_crossbomb",1,70,gameAtlas));
				break;
			case 3:
				group.addActor(createPowerupGroupText("powerup_icon_bomb",1,0,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_crossbomb",1,70,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_present",1,140,gameAtlas));
				break;
			case 4:
				group.addActor(createPowerupGroupText("powerup_icon_bomb",2,0,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_crossbomb",2,70,gameAtlas));
				break;
			case 5:
				group.addActor(createPowerupGroupText("powerup_icon_bomb",2,0,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_crossbomb",2,70,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_present",1,140,gameAtlas));
				break;
			case 6:
				group.addActor(createPowerupGroupText("powerup_icon_bomb",2,0,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_present",2,70,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_time",2,140,gameAtlas));
				break;
			case 7:
				group.addActor(createPowerupGroupText("powerup_icon_bomb",3,0,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_present",2,70,gameAtlas));
				group.addActor(createPowerupGroupText("powerup_icon_hammer",3,140,gameAtlas));
				break;
		}
		
		return group;
	}

	/**
	 * Spriter animations are created everywhere except on iOS; the same flag also gates their
	 * drawing in render() and their disposal. The reindeer doubles as the scene's ad animation.
	 * The house uses the near layer's scale so it fits on that layer.
	 */
	private void setupAnimations()
	{
		bDoAnimations = !cMain.isOnIOS();

		adAnim = null;
		if(bDoAnimations)
		{
			reindeer = new cAnimation("reindeer","animation/reindeer_small/reindeer.scml","DoNothingReally",15, (cMain.clientHeight * 0.45f / 768f) * 2, batch);
			snowman = new cAnimation("snowman","animation/snowman/snowman.scml","DoNothingReally",15, cMain.clientHeight / 768f, batch);
			snowman.setSpecialLoops("Throw1",4);
			snowman.setSpecialLoops("Throw2",4);
			tree1 = new cAnimation("tree1","animation/tree/tree.scml","NewAnimation",10, cMain.clientHeight / 768f, batch);
			house1 = new cAnimation("house1","animation/house1/house1.scml","NewAnimation",15,layer1[0].getScaleX(),  batch);
			snowman.setCanFlip(true);
			adAnim = reindeer;
		}
		underAnim = new fswAtlasImage(gameAtlas.findRegion("under_anim"),"under_anim");
		underAnim.setScale(cMain.clientHeight / 768f);
	}

	/**
	 * Builds and shows the consent dialog, only for the pre-tracking call and only if none exists
	 * yet. If the scene is not ready, it blocks input and sets a 1.5 s countdown instead; update()
	 * calls back here once loading is over. On every path past that buffering, gdprDelay becomes
	 * 1, which starts the layout checks in update().
	 */
	@Override
	public void showGDPR(boolean bPreAtt)
	{
		Gdx.app.log("GDPR", "showGDPR(" + bPreAtt + ") enter.");
		if(bPreAtt && interfaceSkin != null && dialogStage != null && gdpr == null)
		{
			if(!isReady())
			{
				Gdx.app.log("GDPR", "Scene is not ready to ShowGDPR, buffered for later.");
				bGDPRBlock = true;
				bShowGDPRWhenReady = true;
				gdprDelay = 1.5f;
				return;
			}
			{
				gdpr = new fswDialog("gdpr", "", interfaceSkin, "hint_back");
				gdpr.setPrefSize(540, 620);
				
				Label text = createLabel(cMain.iLauncherPtr.getString("updated_terms"),interfaceSkin,"LevelFont","termsHeader");
				gdpr.getContentTable().add(text).expandY().top().padTop(40);
				gdpr.getContentTable().row();
				Label body = createLabel(cMain.iLauncherPtr.getString("terms_body"),interfaceSkin,"LevelFont","quitBody");
				body.setAlignment(Align.center);
				body.setFontScale(cMain.multFontScale(0.7f));
				gdpr.getContentTable().add(body).expandY().align(Align.center);
				
				gdpr.getContentTable().row();
				fswButton button = fswButton.create(this,interfaceSkin,"btnReadTOS","smallButton","",Align.center,cMain.iLauncherPtr.getString("read_terms"),0,0,1,0.7f,gameAtlas);
				gdpr.getContentTable().add(button).width(300).height(80).pad(10).expandX().fillX();
				
				gdpr.getContentTable().row();
				button = fswButton.create(this,interfaceSkin,"btnReadPrivacy","smallButton","",Align.center,cMain.iLauncherPtr.getString("read_privacy"),0,0,1,0.7f,gameAtlas);
				gdpr.getContentTable().add(button).width(300).height(80).pad(10).expandX().fillX();

				gdpr.getContentTable().row();
				button = fswButton.create(this,interfaceSkin,"btnAccept","smallButton","",Align.center,cMain.iLauncherPtr.getString("accept"),0,0,1,0.8f,gameAtlas);
				gdpr.getContentTable().add(button).width(160).height(60).pad(10).expandX().fillX().padBottom(80);
				button.setUserObject("close");

				// Forcing a layout before show gives the table real child positions, which
				// update() later inspects.
				gdpr.invalidate();
				gdpr.layout();
				
				Gdx.app.log("GDPR", "About to display GDPR dialog");
				gdpr.show(dialogStage);
			}
		}
		else
		{
			Gdx.app.log("GDPR", "Not Showing GDPR");
		}
		Gdx.app.log("GDPR", "showGDPR() exit.");
		gdprDelay = 1;
	}

	/**
	 * Shows the pre-tracking explanation at most once. SHOW_PRE_ATT is cleared and saved before
	 * the dialog is built, so even a build skipped for a missing skin or stage is not retried. Its
	 * OK button calls cMain.showATT().
	 */
	@Override
	public void showPreAtt()
	{
		if(!cPlayerData.getBoolean(cPlayerData.SHOW_PRE_ATT, true))
			return;

		cPlayerData.setBoolean(cPlayerData.SHOW_PRE_ATT, false,true);

		Gdx.app.log("PRE_ATT", "showPreAtt()");
		if(interfaceSkin != null && dialogStage != null && attDialog == null)
		{
			attDialog = new fswDialog("attDialog", "", interfaceSkin, "hint_back");
			attDialog.setPrefSize(540, 620);
				
			Label text = createLabel(cMain.iLauncherPtr.getString("attHeader"), interfaceSkin, "LevelFont", "attHeader");
			attDialog.getContentTable().add(text).top().padTop(40);
			attDialog.getContentTable().row();
			Label body = createLabel(cMain.iLauncherPtr.getString("attBody"), interfaceSkin, "LevelFont", "attBody");
			body.setWrap(true);
			body.setWidth(480);
			body.setAlignment(Align.center);
			body.setFontScale(cMain.multFontScale(0.7f));
			attDialog.getContentTable().add(body).expandY().align(Align.center).width(480).minWidth(480).maxWidth(480);

			attDialog.getContentTable().row();
			fswButton button = fswButton.create(this,interfaceSkin,"btnAttOK","smallButton","",Align.center,cMain.iLauncherPtr.getString("ok"),0,0,1,0.8f, gameAtlas);
			attDialog.getContentTable().add(button).width(160).height(60).pad(10).expandX().fillX().padBottom(80);
			button.setUserObject("close");

			attDialog.invalidate();
			attDialog.layout();

				Gdx.app.log("att", "About to display att dialog");
				attDialog.show(dialogStage);
		}
	}

	/**
	 * Entry point for messages from widgets and the text input. Clicks go to buttonPressed() and a
	 * coupon code is submitted; either coupon message frees couponListener, so the tap zone can
	 * open the input again. The message name is also recorded as a diagnostic string, and the
	 * return value is always null.
	 */
	@Override
	public Object message(String message, Object... args)
	{
		switch(message)
		{
			case "mouse_click": buttonPressed((fswButton)args[0]); break;
			case "COUPON_CODE":
				couponCode = (String) args[0];
				submitCouponCode((String)couponCode);
				couponListener = null;
				break;
			case "COUPON_CODE_CANCELLED":
				couponListener = null;
				break;
		}
		if(message != null)
		{
			cMain.thisPtr.fbInstantGames.setString("cMenu.message",message);
		}
		else
		{
			cMain.thisPtr.fbInstantGames.setString("cMenu.message","Message was null");
		}
		return null;
	}

	/**
	 * Sends the code, with a random r parameter, as a GET; libGDX delivers the response on its
	 * networking thread, not the render thread. A reply equal to the fixed literal is passed on
	 * unchanged and "ERROR" is only logged. Any other reply is decoded with the entered code as
	 * key and handed to processCoupon().
	 */
	private void submitCouponCode(String couponCode)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", couponCode);
		params.put("r", String.valueOf(Math.random() * 999999999.0));

		Net.HttpRequest httpGet = new Net.HttpRequest("GET");
		httpGet.setUrl("http://www.studio.example/christmascrush/get.php");
		httpGet.setContent(HttpParametersUtils.convertHttpParameters(params));
		Gdx.net.sendHttpRequest (httpGet, new Net.HttpResponseListener()
		{
			public void handleHttpResponse(Net.HttpResponse httpResponse)
			{
				String string = httpResponse.getResultAsString();
				if(string.equals("YOUR_COUPON_SECRET"))
				{
					processCoupon(string);
				}
				else if(!string.equals("ERROR"))
				{
					processCoupon(decrypt(string, cMenu.this.couponCode));
				}
				else
				{
					Gdx.app.log("event", string);
				}
			}
			
			public void failed(Throwable t)
			{
				String result = "failed: " + t.getMessage();
				Gdx.app.log("event", result);
			}
			
			public void cancelled()
			{
				Gdx.app.log("event", "cancelled");
			}
		});
	}

	/**
	 * Applies a coupon reply. The fixed literal clears the cached ornament task data, sets
	 * cMain.bDebugMode, sets every weekly ornament progress entry to 1 and ends the week a minute
	 * from now. Anything else is parsed as key=value pairs joined by & and applied only if its md5
	 * field matches the hash of the parsed values.
	 */
	private void processCoupon(String string)
	{
		if(string.equals("YOUR_COUPON_SECRET"))
		{
			if(cOrnamentTaskData.thisPtr != null)
			{
				cOrnamentTaskData.thisPtr.ornamentTaskData = null;
			}

			cMain.bDebugMode = true;
			
			int ornamentWeeklyProgression[] = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
			ornamentWeeklyProgression = cMain.verifyOrnamentData(ornamentWeeklyProgression,"cMenu.processCoupon(...)");
			// Entries are handled in groups of four, each set to 1.
			for(int i = 0; i < ornamentWeeklyProgression.length; i+=4)
			{
				ornamentWeeklyProgression[i] = 1;
				ornamentWeeklyProgression[i+1] = 1;
				ornamentWeeklyProgression[i+2] = 1;
				ornamentWeeklyProgression[i+3] = 1;
			}

			cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS, ornamentWeeklyProgression);
			cPlayerData.setLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (1000*60), false);
			cPlayerData.flush();
		}
		else
		{
			// Unknown keys are ignored, and missing ones keep their zero or empty defaults.
			String parts[] = string.split("&");
			int hammers = 0;
			int bombs = 0;
			int crossbombs = 0;
			int presents = 0;
			int hourglasses = 0;
			int level = 0;
			String md5 = "";
			boolean wasAnyPurchase = false;
			String ornaments;
			String ornamentArray[] = null;
			
			ornaments = "";
			int i;
			for(i = 0; i < parts.length; ++i)
			{
				String subparts[] = parts[i].split("=");
				switch(subparts[0])
				{
					case "hammers": hammers = Integer.valueOf(subparts[1]); break;
					case "bombs": bombs = Integer.valueOf(subparts[1]); break;
					case "crossbombs": crossbombs = Integer.valueOf(subparts[1]); break;
					case "presents": presents = Integer.valueOf(subparts[1]); break;
					case "hourglasses": hourglasses = Integer.valueOf(subparts[1]); break;
					case "level": level = Integer.valueOf(subparts[1]); break;
					case "md5": md5 = subparts[1]; break;
					case "wasAnyPurchase": wasAnyPurchase = subparts[1].equals("1"); break;
					case "ornament": ornaments = String.valueOf(subparts[1]); ornamentArray = ornaments.split(","); break;
				}
			}
			
			try
			{
		        MessageDigest msgDigest = MessageDigest.getInstance("MD5");

		        // The coupon is only accepted if the MD5 of its contents matches the signature sent with it
		        byte[] rawmsg = ("hammers=" + hammers + "&bombs=" + bombs + "&crossbombs=" + crossbombs + "&presents=" + presents + "&hourglasses=" + hourglasses +
		        					"&level=" + level + "&wasAnyPurchase=" + (wasAnyPurchase ? "1" : "0") + "&ornament=" + ornaments).getBytes();

		        // The hashed text is rebuilt from the parsed values in one fixed key order, with
		        // every key present, such as
		        // hammers=2&bombs=0&crossbombs=0&presents=0&hourglasses=0&level=0&wasAnyPurchase=0&ornament=
		        // ; the md5 field must be the lowercase hex digest of exactly that form.
		        if(new String(toHexString(msgDigest.digest(rawmsg)).toLowerCase()).equals(md5))
		        {
					// The counts are added to the player's totals, not assigned.
					cPlayerData.addInteger(cPlayerData.HAMMERS, hammers);
					cPlayerData.addInteger(cPlayerData.BOMBS, bombs);
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS, crossbombs);
					cPlayerData.addInteger(cPlayerData.PRESENTS, presents);
					cPlayerData.addInteger(cPlayerData.HOURGLASSES, hourglasses);
					int lastLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
					// With 5 levels done and level 8 in the coupon, stars[4] to stars[7] (levels 5
					// to 8) become 3; with 0 done, the loop starts at level 1.
					if(lastLevel < level)
					{
						stars = cPlayerData.getIntArray(cPlayerData.STARS);
						if(lastLevel == 0)
							lastLevel = 1;

						for(i = lastLevel; i <= level; ++i)
						{
							stars[i-1] = 3;
						}
						cPlayerData.setIntArray(cPlayerData.STARS, stars);
						cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, level);
					}
					// A coupon can only raise the purchase flag, never clear it.
					if(!cPlayerData.getBoolean(cPlayerData.PURCHASE_MADE))
					{
						cPlayerData.setBoolean(cPlayerData.PURCHASE_MADE, wasAnyPurchase);
					}
					
					if(ornamentArray != null)
					{
						Boolean []ornamentsCollected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
						
						int highest = 0;
						for(String sOrnament : ornamentArray)
						{
							int ornament = Integer.valueOf(sOrnament);
							
							// Ornament ids are 1-based, and values of 0 or less are skipped.
							if(ornament > 0)
							{
								ornamentsCollected[ornament - 1] = true;
								if(ornament >= highest)
								{
									highest = ornament;
								}
							}
						}
						
						cPlayerData.setBooleanArray(cPlayerData.ORNAMENTS_COLLECTED, ornamentsCollected, false);
						int currentWeek = cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK);
						// Ornaments 3 and 7 with current week 5 move the week to 8. A current week
						// of 9 is left alone, and nothing is stored if the result would pass 52.
						if(currentWeek <= highest)
						{
							highest++;
							
							if(highest <= 52)
							{
								cPlayerData.setInteger(cPlayerData.ORNAMET_CURRENT_WEEK, highest, true);
								Gdx.app.log("ORNAMENTS", "Set current week to: " + highest);
								cOrnamentTaskData.initCurrentWeek();
							}
						}
					}
					
					cPlayerData.flush();
					
					cMain.bReloadMain = true;

				}
				else
				{
					Gdx.app.log("event", "Invalid coupon signature.");
				}
			}
			catch (Throwable e)
			{
				// Covers the MD5 lookup and everything applied after the check; failures are
				// logged with their stack trace.
				Gdx.app.log("event", "NoSuchAlgorithm: " + e.getMessage());
				Gdx.app.log("event","Crash String: " + e.toString());

				StringWriter crashString = new StringWriter();
				PrintWriter writer = new PrintWriter(crashString);
				e.printStackTrace(writer);
				
				Gdx.app.log("event", crashString.toString());
			}
		}
	}
	
	/**
	 * Lowercase two-digit hex per byte. The 0xff mask stops negative bytes from sign-extending, so
	 * -1 becomes "ff" and 10 is padded to "0a".
	 */
	private String toHexString(byte buf[])
	{
		StringBuilder strBuf = new StringBuilder();
		for (int i = 0; i < buf.length; ++i)
		{
			String hex = Integer.toHexString(buf[i] & 0x00ff);
			if( hex.length() == 1)
				hex = "0" + hex;
			strBuf.append(hex);
		}
		return strBuf.toString();
	}
	
	// Reverses the server's encoding: each byte is shifted by a character of the coupon code
	public String decrypt(String hash, String api)
	{
	    // One output char per decoded byte.
	    String output = "";
	    byte keyBytes[] = Base64Coder.decode(hash);
	    for(int i=0; i<keyBytes.length; i++)
	    {
	        // The key position is (i - 1) mod the key length: with a 3-char key, bytes 0, 1, 2 and
	        // 3 use key chars 2, 0, 1 and 2.
	        int keyChar = i % api.length() - 1;
	        if(keyChar<0)
	            keyChar = api.length()-1;
	        String  sub = api.substring(keyChar, keyChar+1);
	        keyChar = sub.charAt(0);
	        byte d = keyBytes[i];
	        // Each byte is read as a value from 0 to 255, and the key char's code is subtracted
	        // from it.
	        char toCheck = (char)(d & 0x00ff);
	        output += String.valueOf((char)(toCheck- keyChar));
	    }
	    return output;
	}


	/**
	 * Grants the rewards for a btnDay button, matching the icons createDayBonusGroup() shows, then
	 * plays the buy sound and closes the dialog. Any name without btnDay returns at once, which
	 * lets buttonPressed() call this for every button.
	 */
	private void processDailyRewardPress(String name) {
		if(!name.contains("btnDay")) {
			return;
		}

		cMain.logEvent("Daily Reward: " + name);
		
		switch(name)
		{
			case "btnDay1":
				cPlayerData.addInteger(cPlayerData.BOMBS, 1);
				break;
			case "btnDay2":
				cPlayerData.addInteger(cPlayerData.BOMBS, 1);
				cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
				break;
			case "btnDay3":
				cPlayerData.addInteger(cPlayerData.BOMBS, 1);
				cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
				cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
				break;
			case "btnDay4":
				cPlayerData.addInteger(cPlayerData.BOMBS, 2);
				cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 2);
				break;
			case "btnDay5":
				cPlayerData.addInteger(cPlayerData.BOMBS, 2);
				cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 2);
				cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
				break;
			case "btnDay6":
				cPlayerData.addInteger(cPlayerData.BOMBS, 2);
				cPlayerData.addInteger(cPlayerData.PRESENTS, 2);
				cPlayerData.addInteger(cPlayerData.HOURGLASSES, 2);
				break;
			case "btnDay7":
				cPlayerData.addInteger(cPlayerData.BOMBS, 3);
				cPlayerData.addInteger(cPlayerData.PRESENTS, 2);
				cPlayerData.addInteger(cPlayerData.HAMMERS, 3);
				break;
		}

		fswSound.playSoundStatic("buy");
		
		dailyDlg.hide();
	}

	private void processEditButtons(String name) {
		String parts[] = name.split("_");
		
		if(parts[0].equals("btnEdit")) {
			cEditor.level = Integer.valueOf(parts[1]);
			bPlayingSolo = true;
			mainReceiver.message("init_scene", cMain.GameState.Edit_Level, true, "");
		}
	}

	/**
	 * Central click handler. btnYes and btnNo are resolved first, even during the tutorial or the
	 * consent block. The tutorial then stops every other button. Consent buttons come next, and
	 * while consent is pending nothing further runs. Only then do the base class, the repair
	 * dialog, the daily rewards and the menu's own buttons see the press.
	 */
	@Override
	protected void buttonPressed(fswButton button)
	{
		String name;
		
		name = button.getName();
		switch(name)
		{
			case "btnYes":
				// On iOS a Yes press hides rewardDlg and requests the ad without checking
				// bDoingReward.
				if(cMain.isOnIOS())
				{
					if(rewardDlg != null)
					{
						rewardDlg.hide();
						cMain.showRewardedAd(cMain.thisPtr,"ios");
					}
				}
				else
				{
					// Elsewhere bDoingReward decides whether Yes belongs to the quit dialog or to
					// the reward dialog.
					if(!bDoingReward)
					{
						mainReceiver.message("init_scene", cMain.GameState.Quit, true, "");
					}
					else
					{
						rewardDlg.hide();
						cMain.showRewardedAd(cMain.thisPtr,"menu");
					}
				}
				break;
			case "btnNo":
				if(cMain.isOnIOS())
				{
					if(rewardDlg != null)
					{
						rewardDlg.hide();
					}
					if(!bDoingReward)
					{
						yesNoDlg.hide();
					}
					bDoingReward = false;
				}
				else
				{
					if(bDoingReward)
					{
						rewardDlg.hide();
						bDoingReward = false;
					}
					else
					{
						yesNoDlg.hide();
					}
				}
				break;
		}

		if(bDoTreeActivation)
			return;
		
		switch(button.getName())
		{
			case "btnReadTOS":
				Gdx.net.openURI("https://www.publisher.example/tos.php");
				break;
			case "btnReadPrivacy":
				Gdx.net.openURI("https://www.publisher.example/pp.php");
				break;
			// Accepting clears the block. On a supported mobile device the opt-in is recorded and
			// NEED_CONSENT is saved as false; the pre-tracking dialog follows if tracking
			// authorisation is required.
			case "btnAccept":
				bGDPRBlock = false;
				gdpr.hide();
				if(cMain.isValidMobile())
				{
					cMain.serviceTermsOptIn();
					cPlayerData.setBoolean(cPlayerData.NEED_CONSENT, false, true);
				}
				if(cMain.thisPtr.fbInstantGames.requiresTrackingAuth())
				{
					showPreAtt();
				}
				break;
			case "btnAttOK":
				cMain.showATT();
				attDialog.hide();
				break;
		}

		if(bGDPRBlock)
			return;

		super.buttonPressed(button);

		name = button.getName();
		
		// Both helpers receive every button name and ignore the ones they do not handle.
		processCorruptDialog(name);

		processDailyRewardPress(name);		
		
		boolean bState;

        switch(button.getName())
        {
			// Each toggle flips the stored setting, swaps the icon and applies the new volume at
			// once.
			case "btnMusicToggle":
				bState = !cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
				button.getButtonImage().init(gameAtlas,bState ? "music_on" : "music_off");
				cPlayerData.setBoolean(cPlayerData.MUSIC_ENABLED, bState);
				fswSound.updateMusicVolumeStatic(bState ? 1 : 0);
				break;
			case "btnSfxToggle":
				bState = !cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
				button.getButtonImage().init(gameAtlas,bState ? "sfx_on" : "sfx_off");			
				cPlayerData.setBoolean(cPlayerData.SFX_ENABLED, bState);
				fswSound.sfxVolumeMult = bState ? 1 : 0;
				break;
			case "btnInvite":
				mainReceiver.message("invite_friend");
				break;
			case "btnScores":
				mainReceiver.message("get_scores",bPlayingSolo);
				break;
			case "btnChallenge":
				mainReceiver.message("challenge_friends");
				break;
            case "btnShop":
            	storeDlg.show(dialogStage);
           		break;
            // Readiness is checked again at press time, and setting bDoingReward routes the
            // dialog's Yes and No to rewardDlg.
            case "btnRewardedAd":
            	if(cMain.isValidMobile() && cMain.isRewardedAdReady())
            	{
	            	rewardDlg.show(dialogStage);
	            	bDoingReward = true;
            	}
            	break;
            case "btnDaily":
            	if(dailyDlg != null)
            		dailyDlg.show(dialogStage);
           		break;
            case "btnOKDaily":
            	if(dailyDlgHelper != null)
            		dailyDlgHelper.hide();
            	break;
            case "btnCloseAllComplete":
            	allCompleteDlg.hide();
            	break;
            case "btnCollectSnowGlobeReward":
            	collectSnowGlobeRewards();
            	break;
            case "btnCloseSnowGlobeHelp":
            	snowGlobeHelpDlg.hide();
            	break;
            case "btnPlaySolo":
            	// Ignored during a scene transition, so a second tap cannot start another scene
            	// change.
            	if(cMain.thisPtr.isTransitioning())
            	{
            		return;
            	}
        		bPlayingSolo = true;
    			mainReceiver.message("init_scene", cMain.GameState.Game, true, "");
            	break;
            case "btnPlayGroup":
     			bPlayingSolo = false;
    			mainReceiver.message("invite_friend",false);
            	break;
            case "btnPlay":
            	if(cMain.thisPtr.isTransitioning())
            	{
            		return;
            	}

            	// The label holds the 1-based level number, which becomes the level to play.
            	cGame.level = Integer.valueOf(button.getText().toString());
        		bPlayingSolo = true;
    			mainReceiver.message("init_scene", cMain.GameState.Game, true, "");
            	break;
        }
	}
	
	/**
	 * Handles the repair dialog. Done closes the dialog and saves. For other names, btnAdd or
	 * btnSub is stripped off to leave an id, with an adjustment of +1 or -1; btnSubBomb, for
	 * example, gives id Bomb and -1. The matching stored value changes and its label is refreshed.
	 * Names that leave no known id do nothing.
	 */
	private void processCorruptDialog(String name)
	{
		if(name.equals("btnDoneCorruptData"))
		{
			corruptDlg.hide();
			cPlayerData.flush();
		}
		else
		{
			int adj;
			String id = name.replace("btnAdd", "");
			adj = 1;
			if(name.contains("btnSub"))
			{
				id = name.replace("btnSub", "");
				adj = -1;
			}

			switch(id)
			{
				case "Hammer":
					cPlayerData.addInteger(cPlayerData.HAMMERS, adj);
					Label label = findCreatedObject(id + "_corrupt");
					if(label != null)
					{
						label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.HAMMERS)));
					}
					break;
				case "Bomb":
					cPlayerData.addInteger(cPlayerData.BOMBS, adj);
					label = findCreatedObject(id + "_corrupt");
					if(label != null)
					{
						label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.BOMBS)));
					}
					break;
				case "CrossBomb":
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS, adj);
					label = findCreatedObject(id + "_corrupt");
					if(label != null)
					{
						label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.CROSSBOMBS)));
					}
					break;
				case "Present":
					cPlayerData.addInteger(cPlayerData.PRESENTS, adj);
					label = findCreatedObject(id + "_corrupt");
					if(label != null)
					{
						label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.PRESENTS)));
					}
					break;
				case "HourGlass":
					cPlayerData.addInteger(cPlayerData.HOURGLASSES, adj);
					label = findCreatedObject(id + "_corrupt");
					if(label != null)
					{
						label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.HOURGLASSES)));
					}
					break;
				case "MaxLevel":
					cPlayerData.addInteger(cPlayerData.MAX_DONE_LEVEL, adj);
					label = findCreatedObject(id + "_corrupt");
					if(label != null)
					{
						label.setText(String.valueOf(cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL)));
					}
					break;
			}
		}
	}
	
	/**
	 * Draws one frame and applies input for it. First come the back key and the music retry, snow
	 * spawning, map culling with lazy button creation, and scroll physics. Drawing then goes back
	 * to front: sky, three parallax layers between the snow views, the lower stage, and the marker
	 * burst. Bonus and tree updates follow, then the button stage, sale tag, marker, title and
	 * animations. The rewarded-ad check and mouse processing come last.
	 */
	public void render()
	{
		// Back closes the reward dialog if it is open, otherwise the quit dialog, and opens the
		// quit dialog if neither is up.
		if(cMain.thisPtr.wasBackPressed())
		{
			bDoingReward = false;
			if(rewardDlg.hasParent())
			{
				rewardDlg.hide();
			}
			else if(yesNoDlg.hasParent())
			{
				yesNoDlg.hide();
			}
			else
			{
				setYesNoText(cMain.iLauncherPtr.getString("quit_header"), cMain.iLauncherPtr.getString("quit_body"),1);
				yesNoDlg.show(dialogStage);
			}
		}
		if(bNeedToStartMusic)
		{
			bNeedToStartMusic = !cMain.playMusic("MusicMenu", 0.5f);
			if(cMain.thisPtr.purchaseManager != null && cMain.thisPtr.purchaseManager.storeName().equals("Amazon"))
			{
				fswSound.doAmazonSoundFix("Match1", 0.01f);
			}
		}

		spawnSnow(Gdx.graphics.getRawDeltaTime());
		
		Actor actor;

		for(int i = 0; i < btnLevels.size; ++i)
		{
			actor = (Actor)btnLevels.get(i);
			float meX = buttonsView.getX();
			float x = actor.getX() + meX;

			// An entry counts as visible from 1.5 scaled widths left of the screen up to the right
			// edge; a 100-wide button at scale 0.7 hides once its x drops below -105. A
			// placeholder that becomes visible is turned into a real button.
			actor.setVisible(x > -actor.getWidth() * actor.getScaleX() * 1.5f && x < cMain.clientWidth);
			if(actor.isVisible() && actor instanceof fswAtlasImage)
				getOrCreateLevelButton(i);
		}
		
		fswGestureListener listener = fswGestureListener.thisPtr;
		// A fling adds twice its x to the speed, which then moves scrollX by speed times frame
		// time; moved keeps that distance for the parallax layers.
		speedX += listener.getRawFling().x * 2;
		scrollX += speedX * Gdx.graphics.getRawDeltaTime();

		float moved = speedX * Gdx.graphics.getRawDeltaTime();
		
		if(mouse.getDragDistance().x != 0)
		{
			speedX = 0;
		}
		else
		{
			// Without a drag the speed loses 5% per frame, so the decay depends on the frame rate.
			speedX = (float)(speedX * 0.95);
		}
		
		// At either limit the position is clamped and the speed reversed at a tenth of its size,
		// which gives a small bounce.
		if(scrollX > cMain.clientWidth / 2)
		{
			scrollX = cMain.clientWidth / 2;
			speedX *= -0.1f;
		}
		if(scrollX < -maxScrollX)
		{
			scrollX = -maxScrollX;
			speedX *= -0.1f;
		}

		// The drag distance is added after the clamp and folded into moved, so the layers follow
		// the finger. It is then cleared, so each drag movement counts once.
		scrollX += mouse.getDragDistance().x;
		moved += mouse.getDragDistance().x;
		mouse.clearDragDistance();
		
		buttonsView.setPosition(scrollX, 0);

		background.render(batch);
		// Parallax factors: the near layer moves 0.4 of the map's shift, the middle layer 0.1 and
		// the mountains 0.04.
		scrollBackImage(layer1[0], layer1[1], layer1[2], moved, 0.4f);
		scrollBackImage(layer2[0], layer2[1], layer2[2], moved, 0.1f);
		scrollBackImage(layer3[0], layer3[1], layer3[2], moved, 0.04f);

		for(int i = 0; i < 3; ++i)
		{
			layer3[i].render(batch);
		}

		snowView1.render();

		for(int i = 0; i < 3; ++i)
		{
			layer2[i].render(batch);
		}

		snowView2.render();

		burst.setRotation(titleRad);
		burst.render(batch);

		for(int i = 0; i < 3; ++i)
		{
			layer1[i].render(batch);
			if(bDoAnimations)
			{
				// Scenery positions are fixed offsets in the layer's unscaled image, multiplied by
				// its scale. The same tree animation is drawn at two spots per copy, each only if
				// it is on screen.
				house1.setPosition(layer1[i].getX() + layer1[i].getScaleX() * 1526, layer1[i].getY() + layer1[i].getScaleY() * 246);
				if(isVisible(house1))
					house1.draw();
				tree1.setPosition(layer1[i].getX() + layer1[i].getScaleX() * 611, layer1[i].getY() + layer1[i].getScaleY() * 112);
				if(isVisible(tree1))
					tree1.draw();
				tree1.setPosition(layer1[i].getX() + layer1[i].getScaleX() * 1951, layer1[i].getY() + layer1[i].getScaleY() * 142);
				if(isVisible(tree1))
					tree1.draw();
			}
		}

		snowView3.render();

		// A stage draws with its own batch begin and end, so the game batch must be ended around
		// it.
		batch.end();
		lowerStage.draw();
		batch.begin();
		
		// The burst behind the next level spins opposite to the title burst, at 1.25 times its
		// angle and half its scale.
		if(imgHighlight != null) {
			Actor btn = getOrCreateLevelButton(Integer.valueOf((String)imgHighlight.getUserObject()));

			buttonBurst.setScale((burst.getScaleX()/2)*(cMain.clientHeight / 768.0f));
			buttonBurst.setRotation(-burst.getRotation()*1.25f);
			buttonBurst.setPosition(btn.getX() + buttonsView.getX() + btn.getWidth()/2 - buttonBurst.getWidth()/2, btn.getY() + buttonsView.getY() + btn.getHeight()/2 - buttonBurst.getHeight()/2);

			buttonBurst.draw(batch, 1f);
		}
		
		updateBonuses(Gdx.graphics.getRawDeltaTime());

		updateSnowGlobe(Gdx.graphics.getRawDeltaTime());

		tree.update(Gdx.graphics.getRawDeltaTime());
		
		batch.end();
		buttonStage.update(0);
		buttonStage.draw();
		batch.begin();

		if(cMain.bInappSpecial)
		{
			if(imgSale != null) {
				imgSale.draw(batch,1f);
				// The tag swings ±4 units sideways, with its phase advancing 6 radians per second.
				saleRad += Gdx.graphics.getRawDeltaTime()*6;
				imgSale.setPosition(saleBaseX + (float)(Math.cos(saleRad)*4), saleBaseY);
			}
		}

		if(imgHighlight != null) {
			Actor btn;
			float x;
			float y;

			buttonRad += Gdx.graphics.getRawDeltaTime()*3;

			// The next-level button pulses by ±0.025 around its normal 0.7 height-scaled size. Its
			// marker follows it 11 and 6 height-scaled units to the left and down, tilting ±3
			// degrees.
			btn = getOrCreateLevelButton(Integer.valueOf((String)imgHighlight.getUserObject()));
			btn.setScale((cMain.clientHeight * 0.7f / 768.0f) + (float)-Math.cos(buttonRad) * 0.025f);

			imgHighlight.setRotation((float)(Math.cos(titleRad*0.65f)*3));

			x = btn.getX() + buttonsView.getX() - cMain.clientHeight * 11 / 768.0f;
			y = btn.getY() + buttonsView.getY() - cMain.clientHeight * 6 / 768.0f;
			imgHighlight.setPosition(x, y);
			imgHighlight.setScale((cMain.clientHeight / 768.0f) + (float)Math.cos(buttonRad) * 0.05f);

			imgHighlight.draw(batch,1f);
		}

		if(treeArrow != null)
		{
			treeArrowRads += Gdx.graphics.getDeltaTime() * 8;
			// The tutorial arrow bobs ±14 × heightScale around its starting x.
			treeArrow.setX((float)(treeArrowXStart + Math.cos(treeArrowRads) * 14 * cMain.heightScale));

		}

		title.render(batch);

		if(bDoAnimations)
		{
			// The reindeer and snowman sit at the left and right of the title's original bounds,
			// and the shared under_anim image is moved and drawn once under each. The reindeer is
			// skipped while the ad-break backdrop is visible.
			reindeer.setPosition(titleStartBounds.x + 4, titleStartBounds.y + title.getScaleX() *70);
			underAnim.setPosition(reindeer.getX() - underAnim.getDisplayWidth()/2+2, reindeer.getY() - (118 * cMain.clientHeight)/768.0f);
			if(!adBreakBack.isVisible())
				reindeer.draw();
			underAnim.render(batch);
			snowman.setPosition(titleStartBounds.x + title.getWidth() * baseTitleScale, titleStartBounds.y + title.getScaleX() * 70);
			underAnim.setPosition(titleStartBounds.x + title.getWidth() * baseTitleScale - underAnim.getDisplayWidth()/2+2, snowman.getY() - (128 * cMain.clientHeight)/768.0f);
			snowman.draw();
			underAnim.render(batch);
		}

		// Keeps the version text above anything added to lowerStage later.
		if(versionLabel != null)
			versionLabel.toFront();

		if(!bSetSceneString && bReady)
		{
			bSetSceneString = true;
			cMain.thisPtr.fbInstantGames.setString("current_scene","cMenu");
		}

		// Every 10 seconds while the rewarded-ad button is disabled, it is re-enabled once level 7
		// is done and an ad is ready.
		rewardedButtonTimeout -= Gdx.graphics.getDeltaTime();
		if(btnRewardedAd != null)
		{
			if(!btnRewardedAd.isEnabled() && rewardedButtonTimeout <= 0)
			{
				rewardedButtonTimeout = 10;
				if(cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL) >= 7 && cMain.isRewardedAdReady())
				{
					Gdx.app.log("AD_SYSTEM","Enable rewarded button.");
					btnRewardedAd.setEnabled(true);
					btnRewardedAd.setVisible(true);
					setupSnowGlobePosition();
				}
			}
		}

		mouse.processMouse();
	}

	/**
	 * Hides the rewarded-ad button and, if rewarded ads are in use, calls
	 * cMain.initializeRewardedAds(0) again. The periodic check in render() shows the button again
	 * once an ad is ready.
	 */
	public void disableRewardedButton()
	{
		if(btnRewardedAd != null)
		{
			Gdx.app.log("AD_SYSTEM","Disable rewarded button.");
			btnRewardedAd.setEnabled(false);
			btnRewardedAd.setVisible(false);
			if(cMain.bUseRewardedAds)
			{
				cMain.initializeRewardedAds(0);
			}
		}
	}
	
	/**
	 * Pulses the daily collect button, using the button burst's rotation times 50 as the phase.
	 * Cosine on x and sine on y give a wobble rather than an even swell. The same pulse drives
	 * btnDaily while bonusBurst exists.
	 */
	private void updateBonuses(float delta)
	{
		if(btnPulse != null)
		{
			float pulseAngle;
			
			pulseAngle = (buttonBurst.getRotationAsRads()*50);
			btnPulse.setScale(1 + (float)Math.cos(pulseAngle)*0.05f, 1 + (float)Math.sin(pulseAngle)*0.05f);
		}
		
		if(bonusBurst != null)
		{
			float pulseAngle;

			bonusBurst.rotateBy(delta * 5);
			bonusBurst.render(batch);
			
			pulseAngle = bonusBurst.getRotationAsRads()*50;
			btnDaily.setScale((cMain.clientHeight / 768.0f) + (float)Math.cos(pulseAngle)*0.05f, (cMain.clientHeight / 768.0f) + (float)Math.sin(pulseAngle)*0.05f);
		}
	}

	/**
	 * Checks horizontally only, taking x as the animation's centre and the width from its bounds:
	 * with width 200, x = -90 is visible and x = -101 is not.
	 */
	private boolean isVisible(cAnimation spriter)
	{
		com.brashmonkey.spriter.Rectangle bounds = spriter.getBounds();
		float width = bounds.right - bounds.left;
		float x = spriter.getX();
		
		if(x + width / 2 < 0)
			return false;

		if(x - width / 2 > cMain.clientWidth)
			return false;

		return true;
	}

	/**
	 * Moves the first copy by the scroll distance times mult and wraps it by one display width
	 * when it leaves the screen on either side. The other two copies are then placed directly
	 * right and left of it, overlapping by 2 units to hide the seams. With width 1024 on a
	 * 1024-wide screen, an x reaching 1024 wraps to 0.
	 */
	private void scrollBackImage(fswAtlasImage image, fswAtlasImage image2, fswAtlasImage image3, float scrollX, float mult)
	{
		image.setX(image.getX() + scrollX * mult);
		if(image.getX() >= cMain.clientWidth)
		{
			image.setX(image.getX() - image.getDisplayWidth());
		}
		if(image.getX() + image.getDisplayWidth() <= 0)
		{
			image.setX(image.getX() + image.getDisplayWidth());
		}
		
		image2.setX((image.getX() + image.getDisplayWidth()) - 2);
		image3.setX((image.getX() - image.getDisplayWidth()) + 2);
	}
	
	/**
	 * Consumes the flag set by the reward callbacks. Declined or unavailable only clears
	 * bDoingReward. Granted adds a bomb, a cross bomb and a present, shows resultDlg with the
	 * success text and plays the buy sound.
	 */
	private void updateRewards()
	{
		if(!bRewardComplete)
			return;

		bRewardComplete = false;

		switch(_rewardState)
		{
			case not_available:
			case declined: bDoingReward = false; break;
			case granted:
				cMain.logEvent("rewarded_video_complete_menu_screen_powerups");
				cMain.logEvent("rewarded_video_complete");
				Label text = resultDlg.getContentTable().findActor("purchaseResultHeader");
	
				text.setFontScale(cMain.multFontScale(1));
				text.setText(cMain.iLauncherPtr.getString("success"));
				text = resultDlg.getContentTable().findActor("purchaseResultBody");
				text.setWrap(true);
				text.setFontScale(cMain.multFontScale(0.8f));
				text.setAlignment(Align.center);
				text.setText(cMain.iLauncherPtr.getString("powerups_added"));

				cPlayerData.addInteger(cPlayerData.BOMBS, 1);
				cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
				cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
	
				fswSound.playSoundStatic("buy");
	
				cMain.thisPtr.fbInstantGames.addFirebaseKey("resultDlg", "onReward Granted, from cMenu");
				resultDlg.show(dialogStage);
	
				cMain.logEvent("rewarded_video_complete_level_end_powerups");
				bDoingReward = false;
				break;
			default:
				break;
		}
	}

	/**
	 * The reward callbacks only record the outcome; update() applies it through updateRewards(),
	 * so dialogs and player data change inside the scene's update.
	 */
	@Override
	public void onRewardGranted(int rewardedAmount)
	{
		bRewardComplete = true;
		_rewardState = RewardState.granted;
	}

	@Override
	public void onRewardDeclined()
	{
		bRewardComplete = true;
		_rewardState = RewardState.declined;
	}

	@Override
	public void onRewardUnavailable()
	{
		bRewardComplete = true;
		_rewardState = RewardState.not_available;
	}

	/**
	 * Per-frame logic apart from drawing. It returns finished snow flakes to the pool, pulses the
	 * title and watches the hidden coupon tap zone. It also keeps the consent dialog laid out,
	 * shows it when buffered, and applies a pending rewarded-ad result.
	 */
	public void update(float delta)
	{
		super.update(delta);

		fswAtlasImage image;

		if(activeImages != null)
		{
			for(int i = 0; i < activeImages.size; ++i)
			{
				image = activeImages.get(i);
				
				image.update(delta);
				if(image.isDone(tweener))
				{
					image.setUserObject(null);
					imagePool.free(image);
					// i-- keeps the loop on the element that shifted into this slot.
					activeImages.removeIndex(i--);
				}
			}
		}
		titleRad += 3*delta;
		// The x and y scales use different frequencies, 1 and 1.2, so the title wobbles by ±0.0175
		// rather than swelling evenly.
		title.setScaleX(baseTitleScale + (float)Math.cos(titleRad)*0.0175f);
		title.setScaleY(baseTitleScale + (float)Math.cos(titleRad*1.2f)*0.0175f);

		// A tap at the top centre of the screen opens the coupon entry
		if(mouse.didTap())
		{
			// The zone is 40 units wide around the horizontal centre, with y above clientHeight -
			// 75. No input opens while one is pending, and one flavor never opens it.
			if((mouse.position.x >= cMain.clientWidth / 2 - 20) && (mouse.position.x <= cMain.clientWidth / 2 + 20) && mouse.position.y > cMain.clientHeight - 75 && couponListener == null)
			{
				if(!cMain.isFlavor(cMain.KIDZSPACE))
					enterCouponCode();
				tapCountTime = 0;
			}
		}

		// Once the consent dialog is up, its children are checked after 1 s and then every 2 s;
		// any child with x below 0 or above 10000 triggers a new layout.
		if(gdprDelay > 0 && gdpr != null && gdpr.hasParent() && !bShowGDPRWhenReady)
		{
			gdprDelay -= delta;
			if(gdprDelay <=0 )
			{
				SnapshotArray<Actor> snapshot;
				
				snapshot = gdpr.getContentTable().getChildren();
				
				boolean bBadPlace = false;
				
				for(int i = 0; i < snapshot.size; ++i)
				{
					if(snapshot.get(i).getX() > 10000 || snapshot.get(i).getX() < 0)
					{
						bBadPlace = true;
					}

					Gdx.app.log("GDPR", "" + snapshot.get(i).getX() + "," + snapshot.get(i).getY());
					Gdx.app.log("GDPR", snapshot.get(i).getName());				
				}
				if(bBadPlace)
				{
					Gdx.app.log("GDPR", "GDPR box is messed up, fixing.");
					gdpr.invalidate();
					gdpr.layout();
				}
				gdprDelay = 2;
			}
		}
		// A buffered dialog waits for loading to finish and then for gdprDelay to run out before
		// showGDPR(true) builds it.
		if(bShowGDPRWhenReady && !cMain.thisPtr.isLoading())
		{
			if(gdprDelay > 0)
				gdprDelay -= delta;
		}
		if(bShowGDPRWhenReady && !cMain.thisPtr.isLoading() && gdprDelay <= 0)
		{
			showGDPR(true);
			bShowGDPRWhenReady = false;
		}
		if(bRewardComplete)
			updateRewards();
	}


	/**
	 * Opens the platform text input through Gdx.input.getTextInput, with a cTextInput bound to
	 * this scene.
	 */
	private void enterCouponCode()
	{
		if(couponListener == null)
		{
			couponListener = new cTextInput(this);
		      Gdx.input.getTextInput(couponListener, "Enter Coupon Code", "", "");
		}
	}

	/**
	 * Spawns falling snow at 20 flakes per second, none on iOS. Each flake gets a size from 0.1 to
	 * 0.6 that also picks its depth view, a spawn point above the top edge, an initial impulse and
	 * spin, and gravity.
	 */
	private void spawnSnow(float delta)
	{
		if(cMain.isOnIOS())
			return;
		
		fswAtlasImage image;
		float rand;
		
		// Capping the step at 0.02 s stops a long frame from releasing a burst: a 0.5 s stall adds
		// 0.4 instead of 10.
		if(delta > 0.02f)
			delta = 0.02f;
		
		snowCount += delta * 20;

		while(snowCount >= 1)
		{
			rand = (float)(Math.random() * 0.5 + 0.1f);
			// Sizes from 0.1 to 0.2 (about 20%) go to the farthest view, 0.2 to 0.4 to the middle
			// one and the rest to the nearest, so nearer flakes are larger.
			if(rand < 0.2f)
			{
				image = obtainPooledImage("snow", snowView1);
			}
			else if(rand < 0.4f)
			{
				image = obtainPooledImage("snow", snowView2);
			}
			else
			{
				image = obtainPooledImage("snow", snowView3);
			}
			
			image.setPosition((float)((Math.random()*cMain.gameWidth)), cMain.clientHeight + image.getDisplayHeight());
			image.setScale(rand);

			// The angle lies between 0.1π and 0.9π and is applied negated, with a speed of 20 to
			// 60 and a spin of 20 to 80 in a random direction.
			double angle = Math.random() * 0.8f*Math.PI + 0.1f*Math.PI;
			double velocity = Math.random() * 40 + 20;
			double rotImp = Math.random() * 60 + 20;
			
			image.particle.initGravity(-70.0);
			image.particle.applyImpulse(-angle, velocity);
			image.particle.initRotation(rotImp*(Math.random()<0.5 ? -1.0f : 1.0f), 0.0);
			image.particle.start(10.0, 0);
			image.particle.userTimer = (float)(Math.random()*0.2f + 0.1f);
			image.setAlpha(0.9f);
			
			image.setUserObject("snow");

			snowCount -= 1;
		}
	}

	/**
	 * Takes an image from the shared pool and re-initialises it with the named region and a
	 * centred origin. It is registered in activeImages, so update() frees it later, and in the
	 * given view for drawing.
	 */
	private fswAtlasImage obtainPooledImage( String string, fswRenderView view)
	{
		fswAtlasImage image;
		
		image = imagePool.obtain();
		image.init(gameAtlas, string);
		image.setAlign(Align.center);
		image.setOrigin(Align.center);
		activeImages.add(image);
		view.add(image);
		
		return image;
	}
	
	/**
	 * Tears the scene down after the base class has done so. Dialogs and stages are cleared and
	 * removed, and buttonStage leaves the input multiplexer before it is disposed. The menu atlas
	 * is unloaded unless a scene change asked to keep it, and animations are disposed only if they
	 * were created.
	 */
	public void dispose()
	{
		super.dispose();

		bDisposing = true;
		
		if(versionLabel != null)
		{
			versionLabel.clear();
			versionLabel.remove();
			versionLabel = null;
		}
		if(tree != null)
		{
			tree.destroy();
			tree = null;
		}
		if(attDialog != null)
		{
			attDialog.clear();
			attDialog.remove();
			attDialog = null;
		}
		if(rewardDlg != null)
		{
			rewardDlg.clear();
			rewardDlg.remove();
			rewardDlg = null;
		}
		// Removed from input before disposal, so no events reach a disposed stage.
		if(input != null)
			input.removeProcessor(buttonStage);
		if(buttonStage != null)
		{
			buttonStage.clear();
			buttonStage.dispose();
		}
		buttonStage = null;
		if(buttonsView != null)
		{
			buttonsView.clearChildren();
		}
		buttonsView = null;
		background = null;
		
		// bSkipMenuTexturesDispose works once: it is honoured here and then reset.
		if(!bSkipMenuTexturesDispose)
		{
			if(cMain.thisPtr != null && cMain.thisPtr.getAssetManager().isLoaded("menu/menu_textures.txt"))
			{
				menu_textures_debug_string += "In cMenu.dispose unloading menu_textures.txt\n";
				cMain.thisPtr.getAssetManager().unload("menu/menu_textures.txt");
			}
		}
		bSkipMenuTexturesDispose = false;
		gameAtlas = null;
		
		if(gdpr != null)
		{
			gdpr.clear();
			gdpr.remove();
			gdpr = null;
		}
		
		if(allCompleteDlg != null)
		{
			allCompleteDlg.clear();
			allCompleteDlg.remove();
			allCompleteDlg = null;
		}
		
		if(btnLevels != null)
		{
			// Only real buttons are cleared; the placeholders are dropped along with the array.
			for(int i = 0; i < btnLevels.size; ++i)
			{
				Object obj = btnLevels.get(i);
				
				if(obj instanceof cLevelButton)
				{
					cLevelButton btn = (cLevelButton)obj;
					
					btn.clear();
					btn.remove();
				}
			}
			btnLevels.clear();
			btnLevels = null;
		}
		
		if(bDoAnimations)
		{
			if(reindeer != null)
				reindeer.dispose();
			reindeer = null;
			if(snowman != null)
				snowman.dispose();
			snowman = null;
			if(tree1 != null)
				tree1.dispose();
			tree1 = null;
		}

		if(btnDaily != null)
		{
			btnDaily.clear();
			btnDaily = null;
		}
		
		if(bonusBurst != null)
		{
			bonusBurst.clear();
			bonusBurst = null;
		}
		
		if(dailyDlgHelper != null)
		{
			dailyDlgHelper.clear();
			dailyDlgHelper.remove();
			dailyDlgHelper = null;
		}
		
		if(dailyDlg != null)
		{
			dailyDlg.clear();
			dailyDlg.remove();
			dailyDlg = null;
		}
		
		if(corruptDlg != null)
		{
			corruptDlg.clear();
			corruptDlg.remove();
			corruptDlg = null;
		}
		
		if(imgSale != null)
		{
			imgSale.clear();
			imgSale.remove();
			imgSale = null;
		}
		
		if(bDoAnimations)
		{
			if(house1 != null)
				house1.dispose();
			house1 = null;
		}
	}

}
