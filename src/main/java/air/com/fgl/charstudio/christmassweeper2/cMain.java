/*
 * Drives the whole game lifecycle on libGDX. create only prepares a spinner, and render shows it
 * for a few frames before _create loads player data and queues the loading atlas and skin in the
 * AssetManager. While bLoadingScene is set, _render polls those loads, player data, animation data
 * and third-party SDK readiness, calls load once the skin and level data are ready, and then hands
 * each frame to the current cScene. Scene changes go through initScene, which builds the next
 * scene, and updateTransition, which fades over it and swaps it in. Static helpers route ads,
 * notifications, analytics and sound through the shared thisPtr instance and the launcher
 * interface, and message dispatches string commands sent by scenes.
 */
package air.com.fgl.charstudio.christmassweeper2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import fsw.fswMain;
import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswStage;
import fsw.gfx.fswTransition;
import fsw.input.fswGestureListener;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;
import fsw.utils.fswMainPointers;
import fsw.utils.fswString;
import fsw.utils.ifswFBInstantGames;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.data.cTipParser;
import src.data.iLauncherFunctions;
import src.entity.cAnimation;
import src.entity.cLevelParser;
import src.scenes.cEditor;
import src.scenes.cGame;
import src.scenes.cGameReload;
import src.scenes.cMenu;
import src.scenes.cMenuReload;
import src.scenes.cQuit;
import src.scenes.cScene;
import src.scenes.cTreeCollection;

/**
 * The constructor stores the instance in thisPtr, and every static helper below dereferences it,
 * so none of them may run before construction.
 */
public class cMain extends ApplicationAdapter implements ifswMessageReceiver
{
	/**
	 * True from _create until the first scene's deferred creation finishes, and again from each
	 * initScene call until the loading block calls continueCreate.
	 */
	public boolean isLoading(){return this.bLoadingScene;}
	
	/**
	 * Idle limit in seconds for the KIDZSPACE flavor: 60 × 5 = 300. Touches refill
	 * kidzspaceTimeout to this value.
	 */
	private static float kidzspaceTimeoutReset = 60.0f*5.0f;
	/**
	 * Refreshed by create, _create and resize from the back buffer size. The game size is always
	 * set equal to the client size here.
	 */
	public static int clientWidth = 0, clientHeight = 0, gameWidth = 0, gameHeight = 0;
	/**
	 * widthScale and heightScale are ratios against a 1024×768 layout, computed in resize.
	 * multFontScale multiplies font scales by langFontScale.
	 */
	public static float widthScale = 0, heightScale = 0, langFontScale = 1;
	public static String versionText = "vNS";
	
	public static cMain thisPtr;
	
	/**
	 * Seconds until updateAdNetworkTimeoutCheck next reads the stored check time. It is reset to
	 * 30 after each check.
	 */
	private float adnetworkTimeCheck = 30.0f;
	private long lastNetworkCheckTick = 0;
	private float kidzspaceTimeout = kidzspaceTimeoutReset;
	
	/**
	 * dispose sets bDisposing before anything else, so a _render call arriving afterwards returns
	 * before touching released resources.
	 */
	public static boolean bDisposing = false, bUseRewardedAds = true; 
	/**
	 * One-shot guards for initializeAds and initializeRewardedAds. _create re-arms both.
	 */
	private static boolean bNeedToInitializeAds = true, bNeedToInitializeRewardedAds = true;
	/**
	 * Written by the HTTP callbacks in checkForInappsSpecial and read as a plain static flag.
	 */
	public static boolean bInappSpecial = false;
	
	public enum FadeState { FadeIn, FadeOut, FadeNone }
	public enum SoundState { GAME_SOUNDS, MENU_SOUNDS, NO_SOUNDS }
	public enum GameState 
	{ 
		Game,
		Menu,
		Menu_Reload,
		Edit_Level,
		Tree_Collection,
		Game_Reload,
		Quit
	}

	// FLAVORS
	public static String KIDZSPACE = "kidzspace";
	/**
	 * Each constant is compared against iLauncherPtr.getBuildFlavor() through getFlavor and
	 * isFlavor.
	 */
	public static String REGULAR = "regular";
	public static String PLAYADES = "playades";
	public static String AMAZON = "amazon";
	public static String PEBBLEPLAY = "pebbleplay";
	public static String GARASTORE = "garastore";
	
	/**
	 * Counts frames and seconds during the preload phase in render. Preloading ends as soon as
	 * either one passes its limit.
	 */
	private int frameCount = 0;
	private float frameTime = 0.0f;
	private boolean bPreLoading = true;
	public static boolean bDebugMode = false;
	
	/**
	 * bNeedToLoadMain is set by _create and cleared at the top of load, so load runs once per
	 * _create.
	 */
	private boolean bLoadingScene;
	private boolean bNeedToLoadMain;
	private InputMultiplexer input;
	private fswStage stage;
	private fswGameBatch batch;
	private AssetManager assets;
	private cLevelParser levelParser;
	
	private Skin interfaceSkin;
	private GameState state;
	private FadeState fadeState;
	private fswTransition transition;
	
	private SoundState soundState;
	private fswGestureListener gestureListener;
	
	/**
	 * Draws the nine-dot loading ring. spinnerAngle is in radians and advances by the frame delta.
	 */
	private ShapeRenderer spinner;
	private float spinnerAngle;
	
	/**
	 * scene is the one updated and rendered each frame. newScene holds a scene being built until
	 * updateTransition swaps it in, or until the first-scene path in initScene promotes it.
	 */
	private cScene scene, newScene;
	/**
	 * True only on frames where every loading check in _render passes, which switches the display
	 * from the spinner to the progress bar.
	 */
	private boolean bDisplayLoadBar;
	
	public ifswFBInstantGames fbInstantGames;
	private fswAtlasImage imgLoadFull, imgLoadEmpty, imgPebblePlay;
	/**
	 * Must be assigned by the launcher before the first render, because getFlavor and _create
	 * dereference it.
	 */
	public static iLauncherFunctions iLauncherPtr;
	
	// use timer to display loading bar for 1 second.
	private float showTime = 0.0f;
	/**
	 * Serves the get_tip_data message. It is created in load, so that message needs load to have
	 * run.
	 */
	private cTipParser tipParser;
	
	/**
	 * Grows by clamped frame deltas in _render and is capped at maxSessionLength, which is 1800
	 * seconds.
	 */
	private float sessionTime = 0; // number of seconds per player
	private static float maxSessionLength = 60.0f * 30.0f; // 30 minute max
	
	public static boolean bKeepSessionTime = false; // set while an ad is being shown
	private boolean bShowPebblePlay;
	/**
	 * bError makes _render return at once after a failed load. bFirstLoad marks that initScene
	 * installed the scene directly, without a transition, so the loading block must call
	 * finalizeCreate itself.
	 */
	private boolean bError = false, bFirstLoad = false;
	/**
	 * Seconds the loading spinner has been drawn. Once it exceeds 3, areAdNetworksReady stops
	 * waiting for the SDKs.
	 */
	private float fPreloadSDKTimeOut = 0;
	/**
	 * bReloadMain is polled once per frame in _render and cleared after it triggers a Menu_Reload
	 * scene.
	 */
	public static boolean bReloadMain = false, bDisableAppsFlyer = false;
	
	public static boolean bPlayerDataIntegrityFailed = false;
	
	public PurchaseManager purchaseManager;
	
    /**
     * The purchase argument is cast to PurchaseManager, so a non-null object of any other type
     * throws ClassCastException here. The static flags are reset because static fields belong to
     * the class and outlive any one instance.
     */
    public cMain(ifswFBInstantGames fbig, Object purchase) 
	{
		cMain.bUseRewardedAds = true;
		fswButton.bAutoScale = false;
		fswMainPointers.fbInstantGames = fbig;
		cMain.bDisposing = false;
		cMain.thisPtr = this;
		this.purchaseManager = (PurchaseManager)purchase;
		this.fbInstantGames = fbig;
		cMain.langFontScale = 1.0f;
	}

	/**
	 * Forwards the ad-closed event to the current scene so it can end its ad break. Does nothing
	 * before a scene exists.
	 */
	public void adHidden()
	{
		if(this.scene != null)
		{
			this.scene.completeAdBreak();
		}
	}

	/**
	 * Blocks the calling thread for about 10 seconds: 20 sleeps of 500 ms, each lowering the
	 * countdown by 0.5 (9.5, 9.0, … 0.0) and reporting it through setAutoCloseTime, then exits the
	 * app. bError is set first, so _render stays idle if it is reached in between.
	 */
	private void doFailedLoadingError()
	{
		cMain.thisPtr.fbInstantGames.failedLoading();
		this.bError = true;
		
		// wait ten seconds before doing a quit
		float waitTime = 10.0f;
		
		for(int i = 0; i < 20; i++)
		{
			try { Thread.sleep(500); } catch (InterruptedException e) 
			{
				// swallow
			}
			
			waitTime -= 0.5f;
			cMain.thisPtr.fbInstantGames.setAutoCloseTime(waitTime);
		}

		Gdx.app.exit();
	}
	
    /**
     * Does only the work needed to draw the spinner. The heavy setup in _create runs from render
     * after a few frames, so the spinner appears before any blocking initialisation.
     */
    public void create () 
	{
		spinner = new ShapeRenderer();
		spinner.setAutoShapeType(true);
		
		clientWidth = Gdx.graphics.getWidth();
		clientHeight = Gdx.graphics.getHeight();
    }
	
	/**
	 * Player data is loaded first because setupSounds, the loading checks and the error path all
	 * depend on it. Initialisation returning false or throwing goes to doFailedLoadingError and
	 * stops the setup.
	 */
	private void _create()
	{
		this.bPreLoading = false;
		
		// these need to know when to reset
		bNeedToInitializeAds = true;
		bNeedToInitializeRewardedAds = true;
		
		try
		{
			// load player data immediately
			if(cPlayerData.init(false, cMain.isFlavor(cMain.KIDZSPACE)) == false)
			{
				this.doFailedLoadingError();
				return;
			}
		}
		catch(Exception ex)
		{
			// some error is impeding our progress. Unknown.
			cMenu.postErrorToServer(cMain.printStackTrace(ex));
			doFailedLoadingError();
			return;
		}
		
		cAnimation.preloadSCML();
		this.bShowPebblePlay = cMain.getFlavor() == PEBBLEPLAY;
		this.imgPebblePlay = null;
		
		this.showTime = 0.0f;
		cMain.bDisposing = false;
		
		this.soundState = SoundState.NO_SOUNDS;
		checkAdNetworkSettings();
		cMain.maxSessionLength = 60.0f * 30.0f;
		fswMain.setClientSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		this.bDisplayLoadBar = false;
		this.spinnerAngle = 0.0f;
		this.sessionTime = 0.0f; // number of seconds per player
		cMain.bKeepSessionTime = false;
		batch = new fswGameBatch(false);
		batch.setMainClassPointer();
		clientWidth = Gdx.graphics.getWidth();
		clientHeight = Gdx.graphics.getHeight();
		gameWidth = clientWidth;
		gameHeight = clientHeight;
		
		stage = new fswStage(new ScreenViewport());

		// On desktop, assets resolve through Gdx.files.local. Other platforms use the
		// AssetManager's default internal resolver.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop)
		{ 
			assets = new AssetManager( new LocalFileHandleResolver() );
		}
		else
		{
			// default internal file resolver
			assets = new AssetManager();
		}

		this.imgLoadEmpty = null;
		this.imgLoadFull = null;

		// These loads are only queued here. They progress in the assets.update calls in _render,
		// which polls isLoaded for both paths.
		assets.load("load/load_textures.txt", TextureAtlas.class);
		assets.load("interface/ccskin.json", Skin.class);

		bNeedToLoadMain = true;
		// Setting this sends the next frames into the loading branch of _render.
		bLoadingScene = true;
		levelParser = new cLevelParser(); 

		Gdx.app.log("LEVELPARSER", "Is Ready: " + levelParser.isReady());
		versionText = fbInstantGames.getVersion();
		
		// need to setup multiple language xml file, right here
		iLauncherPtr.setupLanguageXML();
	}

    /**
     * Called from _render once the skin, the level parser and player data are ready. It builds the
     * transition and the input chain, sets up tips, ornaments and sounds, and then asks for the
     * first menu scene.
     */
    private void load() 
	{
		bNeedToLoadMain = false;
		
		this.scene = null;
		this.newScene = null;
		Gdx.app.setLogLevel(Application.LOG_INFO);
		interfaceSkin  = assets.get("interface/ccskin.json", Skin.class);
		
		// Starting in FadeOut lets updateTransition play this first transition and then settle in
		// FadeNone.
		this.fadeState = FadeState.FadeOut;
		transition = new fswTransition(0.75f, batch);
		transition.init(1, 0f, 0.75f);
		Gdx.graphics.setResizable(true);
		gestureListener = new fswGestureListener(batch.viewport);
		gestureListener.create();
		input = new InputMultiplexer();

        // The stage is added before the gesture detector, so UI actors see touches first. Scenes
        // are appended later by initScene or updateTransition, after both.
        input.addProcessor(stage);
        input.addProcessor(gestureListener.getGestureDetector());
		Gdx.input.setInputProcessor(input);
		// Catching BACK keeps Android from closing the app on that key. _render turns the press
		// into bBackPressed instead.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		
		try
		{
			// tips and ornament setup
			this.tipParser = new cTipParser();
			cPlayerData.setupOrnaments();
			// A failed integrity check is only recorded as a flag. Exceptions from tip or ornament
			// setup are logged and loading carries on.
			bPlayerDataIntegrityFailed = !cPlayerData.integrityCheck();
		}
		catch (Exception ex)
		{
			cMain.thisPtr.fbInstantGames.logException(ex);
		}
		
		setupSounds();
		// scene is still null here, so initScene installs the menu directly and sets bFirstLoad
		// instead of starting a fade.
		initScene(GameState.Menu, false);
    }
	
	/**
	 * Calls the SDK init check on every call. Once the spinner has shown for more than 3 seconds
	 * it returns true whatever that check reported.
	 */
	public boolean areAdNetworksReady()
	{
		boolean bReady = cMain.thisPtr.fbInstantGames.init3rdPartySDKs(true);
		
		// stop waiting after 3 seconds; the init keeps going in the background
		if(this.fPreloadSDKTimeOut > 3.0f)
		{
			Gdx.app.log("SDK INIT", "SDK init forced to be ready due to timeout. Init will still continue in the background.");

			return true;
		}
		
		return bReady;
	}
	
	/**
	 * A null input becomes a fresh array equal to the bound table. An array of exactly 208 entries
	 * is clamped in place, each index to the range 0 to maxValues[i]: with a bound of 7, a value
	 * of 9 becomes 7, -2 becomes 0, and 0 stays. Arrays of any other length are returned
	 * unchanged, and a non-null input is returned as the same object.
	 */
	public static int[] verifyOrnamentData(int[] ornamentData, String key)
	{
		if(ornamentData == null)
		{
			ornamentData = new int[] {336, 66, 2, 125, 342, 7, 2, 361, 348, 4, 2, 130, 355, 69, 2, 374, 361, 7, 2, 134, 367, 4, 2,
					388, 374, 73, 2, 139, 380, 8, 2, 401, 386, 4, 3, 144, 393, 77, 3, 414, 399, 8, 3, 148, 405, 4, 3,
					428, 412, 81, 3, 153, 418, 9, 3, 441, 424, 5, 3, 158, 431, 84, 3, 454, 437, 9, 4, 163, 443, 5, 4,
					468, 450, 88, 4, 167, 456, 9, 4, 481, 462, 5, 4, 172, 469, 92, 4, 494, 475, 10, 4, 177, 481, 5, 4,
					508, 488, 96, 5, 181, 494, 10, 5, 521, 500, 6, 5, 186, 507, 99, 5, 534, 513, 11, 5, 191, 519, 6, 5,
					548, 526, 103, 5, 196, 532, 11, 5, 561, 538, 6, 6, 200, 545, 107, 6, 574, 551, 12, 6, 205, 557, 6,
					6, 588, 564, 111, 6, 210, 570, 12, 6, 601, 576, 6, 6, 214, 583, 114, 6, 614, 589, 12, 7, 219, 595,
					7, 7, 628, 601, 118, 7, 224, 608, 13, 7, 641, 614, 7, 7, 229, 620, 122, 7, 654, 627, 13, 7, 233,
					633, 7, 7, 668, 639, 126, 8, 238, 646, 14, 8, 681, 652, 7, 8, 243, 658, 129, 8, 694};
		}
		
		if(ornamentData.length == 208)
		{
			// upper bound for every entry
			int[] maxValues = {336, 66, 2, 125, 342, 7, 2, 361, 348, 4, 2, 130, 355, 69, 2, 374, 361, 7, 2, 134, 367, 4, 2,
					388, 374, 73, 2, 139, 380, 8, 2, 401, 386, 4, 3, 144, 393, 77, 3, 414, 399, 8, 3, 148, 405, 4, 3,
					428, 412, 81, 3, 153, 418, 9, 3, 441, 424, 5, 3, 158, 431, 84, 3, 454, 437, 9, 4, 163, 443, 5, 4,
					468, 450, 88, 4, 167, 456, 9, 4, 481, 462, 5, 4, 172, 469, 92, 4, 494, 475, 10, 4, 177, 481, 5, 4,
					508, 488, 96, 5, 181, 494, 10, 5, 521, 500, 6, 5, 186, 507, 99, 5, 534, 513, 11, 5, 191, 519, 6, 5,
					548, 526, 103, 5, 196, 532, 11, 5, 561, 538, 6, 6, 200, 545, 107, 6, 574, 551, 12, 6, 205, 557, 6,
					6, 588, 564, 111, 6, 210, 570, 12, 6, 601, 576, 6, 6, 214, 583, 114, 6, 614, 589, 12, 7, 219, 595,
					7, 7, 628, 601, 118, 7, 224, 608, 13, 7, 641, 614, 7, 7, 229, 620, 122, 7, 654, 627, 13, 7, 233,
					633, 7, 7, 668, 639, 126, 8, 238, 646, 14, 8, 681, 652, 7, 8, 243, 658, 129, 8, 694};
			
			// clamp values above the maximum and below zero
			for(int i = 0; i < 208; i++)
			{
				int value = ornamentData[i];
				
				if(value > 0)
				{
					if(value > maxValues[i])
					{
						ornamentData[i] = maxValues[i];
					}
				}
				else if(value < 0)
				{
					ornamentData[i] = 0;
				}
			}
		}
		
		return ornamentData;
	}
	
	public Skin getSkin(){ return this.interfaceSkin; }
	public fswStage getStage(){ return this.stage; }
	public AssetManager getAssetManager() { return this.assets; }
	public cLevelParser getLevelParser(){ return this.levelParser; }

	/**
	 * Dereferences iLauncherPtr, so it needs the launcher to be set first.
	 */
	public static String getFlavor()
	{
		return iLauncherPtr.getBuildFlavor();
	}
	
	public static Boolean isFlavor(String flavor)
	{
		return getFlavor().equals(flavor);
	}

	/**
	 * False for the PLAYADES, PEBBLEPLAY and KIDZSPACE flavors and true for every other flavor.
	 */
	public static Boolean canShowAds()
	{
		return 
			!getFlavor().equals(PLAYADES) && 
			!getFlavor().equals(PEBBLEPLAY) &&
			!cMain.isFlavor(KIDZSPACE);
	}
	
	/**
	 * Sets bUseRewardedAds to true, which selects the rewarded path in isRewardedAdReady and
	 * showRewardedAd.
	 */
	public void checkAdNetworkSettings()
	{		
		cMain.bUseRewardedAds = true;
	}
	
	/**
	 * For four flavors the flag is set false and no request is made. Otherwise the flag stays
	 * false until the asynchronous GET answers, and only a body of exactly "TRUE" sets it. A
	 * failed or cancelled request leaves it false. The libGDX HTTP listener runs off the render
	 * thread.
	 */
	private void checkForInappsSpecial()
	{
		if(cMain.isFlavor(KIDZSPACE)==true || cMain.getFlavor()==PLAYADES || cMain.getFlavor() == PEBBLEPLAY || 
		   cMain.getFlavor() == GARASTORE)
		{
			bInappSpecial=false;
			return;
		}
				
		bInappSpecial = false; // always start off thinking we are not 
		Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
		httpGet.setUrl("http://www.studio.example/christmascrush/inapp_special.php" );
		Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() 
		{
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) 
			{
				String strRes = httpResponse.getResultAsString();
				
				if(strRes.equals("TRUE") == true)
				{
					cMain.bInappSpecial = true;
				}
				else
				{
					cMain.bInappSpecial = false;
				}
			}

			@Override
			public void failed(Throwable t) 
			{
				cMain.bInappSpecial = false;
			}
			
			@Override
			public void cancelled()
			{
				cMain.bInappSpecial = false;
			}
		});
	}
	
	/**
	 * Every 30 seconds of accumulated delta, this compares now with the stored last-check time. A
	 * missing value defaults to 0, so it always counts as elapsed. The limit is 12 × 3600 = 43200
	 * s, so a check made 13 hours ago (46800 s) triggers checkAdNetworkSettings.
	 */
	private void updateAdNetworkTimeoutCheck(float delta)
	{
		if((this.adnetworkTimeCheck -= delta) <= 0.0f)
		{
			this.lastNetworkCheckTick = cPlayerData.getLong(cPlayerData.LAST_AD_SYSTEM_CHECK, 0L);
			
			// has it been 12 hours since we last checked network setting?
			if((System.currentTimeMillis() - this.lastNetworkCheckTick) / 1000 >= 12 * 60 * 60)
			{
				Gdx.app.log("AD_SYSTEM", "12 hours have elapsed, checking a network system again");
				checkAdNetworkSettings();
			}
			
			this.adnetworkTimeCheck = 30.0f;
		}
	}

	/**
	 * The preload phase ends when more than 10 frames have passed or 0.17 s have elapsed. At 60
	 * fps both limits trip on the 11th frame (11 > 10, and 11/60 ≈ 0.183 s). At 30 fps the time
	 * limit trips first, on the 6th frame (0.2 s).
	 */
	public void render()
	{
		if(this.bPreLoading == true)
		{
			Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			spinner.begin(ShapeRenderer.ShapeType.Filled);
			spinner.setColor(0, 1, 1, 1);
			for(int i = 0; i < 9; i++)
			{
				// Nine dots sit 0.69 rad apart on a 60 px circle around the screen centre, each
				// with a 5 px radius. Together they span 9 × 0.69 = 6.21 rad, just short of a full
				// turn, which leaves a visible gap as the ring rotates.
				spinner.circle(clientWidth/2 + (float)Math.cos(this.spinnerAngle + i * 0.69f) * 60.0f, clientHeight/2 + (float)Math.sin(this.spinnerAngle + i * 0.69f) * 60.0f, 5);
			}
			spinner.end();

			this.spinnerAngle += Gdx.graphics.getDeltaTime();

			++this.frameCount;
			this.frameTime += Gdx.graphics.getDeltaTime();

			// show the loading symbol for more than 10 frames or 0.17 seconds since first frame
			if(this.frameCount > 10 || this.frameTime >= 0.17f)
			{
				this.bPreLoading = false; // done preloading

				// do native init stuff
				cMain.iLauncherPtr.doneOnCreate();

				// do our init stuff
				_create();
			}
		}
		else
		{
			_render();
		}
	}
	
	/**
	 * Each frame this applies the early exits, the KIDZSPACE idle timer, the reload request and
	 * the back key. It then runs either the loading branch or the running branch, and finally
	 * advances the session time.
	 */
	private void _render()
	{
		if(cMain.bDisposing == true)
		{
			// quit while we were loading.
			return;
		}
		
		if(bError)
		{
			return;
		}

		// The check only runs while the timer is positive, so the Quit scene is requested once,
		// after 300 s without touches.
		if(cMain.isFlavor(KIDZSPACE)==true && this.kidzspaceTimeout > 0.0f)
		{
			if(Gdx.input.isTouched() == true)
			{
				// reset timeout
				if(this.kidzspaceTimeout < kidzspaceTimeoutReset)
					this.kidzspaceTimeout = kidzspaceTimeoutReset;
			}
			
			this.kidzspaceTimeout -= Gdx.graphics.getDeltaTime();
			
			if(this.kidzspaceTimeout <= 0.0f)
			{
				this.message("init_scene", GameState.Quit, true, "");
			}
		}
		
		if(cMain.bReloadMain)
		{
			// The early return skips rendering for this frame. The new scene is picked up on the
			// next frame by the loading branch.
			this.message("init_scene", GameState.Menu_Reload, false, "");
			cMain.bReloadMain = false;
			return;
		}

		// android back button
		if(Gdx.input.isKeyJustPressed(Input.Keys.BACK) == true || Gdx.input.isKeyJustPressed(Input.Keys.DEL) == true )
		{
			// bBackPressed is cleared at the end of _render, so wasBackPressed reports a press for
			// exactly one frame.
			this.bBackPressed = true;
		}

		if(this.bLoadingScene && this.bShowPebblePlay)
		{
			Gdx.gl.glClearColor(1.0f, 0.67f, 0f, 1f);
		}
		else
		{
			Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		}
		
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(this.bLoadingScene)
		{
			boolean bAssetsLoaded = false;
			
			// All six conditions must hold before the bar replaces the spinner. An SDK check that
			// never succeeds is cut off by the 3-second timeout in areAdNetworksReady.
			if( this.assets.isLoaded("load/load_textures.txt") == true &&
				this.assets.isLoaded("interface/ccskin.json") == true &&
				cPlayerData.isReady() == true &&
				cPlayerData.isLoadError() == false &&
				cAnimation.isSCMLReady() == true &&
				this.areAdNetworksReady() == true)
			{
				bAssetsLoaded = true;
			}
			
			if(bAssetsLoaded == false)
			{
				this.bDisplayLoadBar = false;
			}
			else
			{
				this.bDisplayLoadBar = true;
			}
		
			// keep loading ...
			if(this.bDisplayLoadBar == false)
			{
				spinner.begin(ShapeRenderer.ShapeType.Filled);

				// The spinner colour shows the first unmet condition: red for a player-data load
				// error, magenta for player data still pending, yellow for animation data pending,
				// and white otherwise (the atlas, the skin or the SDKs).
				if(cPlayerData.isLoadError() == true)
				{
					spinner.setColor(1, 0, 0, 1);
				}
				else if(cPlayerData.isReady() == false)
				{
					spinner.setColor(1, 0, 1, 1);
				}
				else if(cAnimation.isSCMLReady() == false)
				{
					spinner.setColor(1, 1, 0, 1);
				}
				else
				{
					spinner.setColor(1, 1, 1, 1);
				}

				for(int i = 0; i < 9; i++)
				{
					spinner.circle(clientWidth/2 + (float)Math.cos(this.spinnerAngle + i * 0.69f) * 60.0f, clientHeight/2 + (float)Math.sin(this.spinnerAngle + i * 0.69f) * 60.0f, 5);
				}

				spinner.end();
				this.spinnerAngle += Gdx.graphics.getRawDeltaTime();
				// The SDK timeout only advances on frames where the spinner is drawn, which means
				// before all checks pass.
				this.fPreloadSDKTimeOut += Gdx.graphics.getDeltaTime();
			}
			
			// The bar images are built once, as soon as the atlas has loaded. Only the full image
			// goes onto the stage; the empty one is drawn straight through the batch.
			if(this.imgLoadFull == null && this.imgLoadEmpty == null)
			{
				if(this.assets.isLoaded("load/load_textures.txt") == true)
				{
					TextureAtlas atlas = this.assets.get("load/load_textures.txt", TextureAtlas.class);
					
					this.imgLoadEmpty = new fswAtlasImage(atlas.findRegion("load_empty"), "load_empty");
					this.imgLoadFull = new fswAtlasImage(atlas.findRegion("load_full"), "load_full");

					this.imgLoadFull.setPosition(clientWidth/2 - this.imgLoadFull.getWidth()/2f, clientHeight/2 - this.imgLoadFull.getHeight()/2f);

					this.imgLoadEmpty.setPosition(clientWidth/2 - this.imgLoadEmpty.getWidth()/2f, clientHeight/2 - this.imgLoadEmpty.getHeight()/2f);
					
					// The full image stays hidden until the bar branch below runs. That branch
					// requires the image to still have a stage parent, and stage.clear at the end
					// of loading removes it.
					stage.addActor(this.imgLoadFull);
					this.imgLoadFull.setVisible(false);
				}
			}
			
			if(this.bShowPebblePlay == true && this.imgPebblePlay == null)
			{
				if(this.assets.isLoaded("load/load_textures.txt") == true)
				{
					TextureAtlas atlas = this.assets.get("load/load_textures.txt", TextureAtlas.class);
					
					this.imgPebblePlay = new fswAtlasImage(atlas.findRegion("jplay_logo"), "jplay_logo");

					this.imgPebblePlay.centerOnPos(clientWidth/2, clientHeight/2);
				}
			}
			
			// load main once the skin, level data and player data are ready
			if(this.bNeedToLoadMain == true && this.assets.isLoaded("interface/ccskin.json") == true && 
				this.levelParser != null && this.levelParser.isReady() == true && cPlayerData.isReady() == true && cPlayerData.isLoadError() == false)
			{
				this.load();
			}

			// Advances the queued loads for about one millisecond per frame, so the loading
			// display keeps animating while assets stream in.
			assets.update(1);
			
			// render full loading bar
			if(this.bShowPebblePlay == true && this.imgPebblePlay != null)
			{
				batch.begin();
				this.imgPebblePlay.draw(batch, 1);
				batch.end();

				this.showTime += Gdx.graphics.getRawDeltaTime() * 0.5f;
			}
			else if(this.imgLoadFull != null && this.imgLoadEmpty != null && this.bDisplayLoadBar == true)
			{
				if(this.imgLoadFull.getParent() != null)
				{
					batch.begin();
					this.imgLoadEmpty.draw(batch, 1);
					batch.end();

					batch.begin();
					// The clip width is progress × full width. At 0.4 progress and a 300 px bar,
					// 120 px of the full image show. When clipBegin returns false the image is
					// hidden and clipEnd is skipped, because no clip was started.
					boolean bVis = this.imgLoadFull.clipBegin(this.imgLoadFull.getX(), this.imgLoadEmpty.getY(),  assets.getProgress() * this.imgLoadFull.getWidth(), this.imgLoadFull.getHeight());
					this.imgLoadFull.setVisible(bVis);
					stage.draw();
					if(bVis)
						this.imgLoadFull.clipEnd();
					batch.end();

					this.showTime = 1.0f;
				}
			}

			// Loading completes only when every asset is loaded and showTime has reached 1. A
			// pending newScene means a transition-based change, so newScene continues here and
			// updateTransition swaps it in later. Otherwise this is the directly installed first
			// scene.
			if(this.assets.getProgress() >= 1.0f && this.scene != null)
			{
				if(this.showTime >= 1.0f)
				{
					// continue from the scene we preloaded
					cMain.thisPtr.fbInstantGames.setString("load_progress", "complete");
					
					// Clearing the stage removes the loading-bar actor before the scene continues
					// its creation.
					stage.clear();
					
					if(this.newScene != null)
					{
						this.newScene.continueCreate();
					}
					else
					{
						this.scene.continueCreate();

						// first scene we are loading?
						if(this.bFirstLoad == true)
						{
							this.bFirstLoad = false; // only do once
							this.scene.finalizeCreate();
						}
					}
					this.bLoadingScene = false;
				}
			}

			// While the next scene loads, the current scene keeps updating and drawing, and the
			// fade keeps progressing.
			if(this.scene != null && this.scene.isReady() == true)
			{
				batch.begin();
				this.renderScene(this.scene);
				batch.end();
				updateTransition();
			}
		}
		else 
		{
			batch.begin();
			this.renderScene(this.scene);
			batch.end();
							
			// The scene is drawn through the batch first, the stage actors on top of it, then
			// postStageRender, and last the transition overlay.
			stage.update(Gdx.graphics.getRawDeltaTime());
			stage.draw();

			if(this.scene != null)
			{
				this.scene.postStageRender();
			}

			updateTransition();
			
			// The SDK post-setup runs on any idle frame, with no transition and no load in
			// progress, where init3rdPartySDKs(false) reports true.
			if(this.isTransitioning() == false && this.bLoadingScene == false)
			{
				if(cMain.thisPtr.fbInstantGames.init3rdPartySDKs(false) == true )
				{
					cMain.thisPtr.fbInstantGames.postSDKSetup();
				}
			}


			fswSound.updateStatic(Gdx.graphics.getRawDeltaTime());
		}

		// The delta is clamped at 1 s, so a long stall or a resume adds at most one second to the
		// session.
		float delta = Gdx.graphics.getRawDeltaTime();
		
		if(delta >= 1.0f)
		{
			delta = 1.0f;
		}
		
		this.sessionTime += delta;

		if(this.sessionTime >= cMain.maxSessionLength)
		{
			this.sessionTime = cMain.maxSessionLength;
		}

		// The back flag is cleared here, after the scene has had its one frame to read it.
		this.bBackPressed = false;
		
		if(fswSound.thisPtr != null)
		{
			fswSound.thisPtr.doFinalFramePlay();
		}
	}
	
	/**
	 * The fill is the session time over 1800 s, capped at 1. For example, 900 s gives 0.5.
	 */
	public float getSnowGlobeFillPercent()
	{
		// start empty, build up to full
		return Math.min((cMain.thisPtr.getSessionTime() / cMain.maxSessionLength), 1.0f);
	}
	
	public boolean isSnowGlobeFull()
	{
		return this.getSnowGlobeFillPercent()>= 1.0f;
	}
	
	/**
	 * Example: 125 s into a session leaves 1675 s, which is 27 minutes and 55 seconds for timePad.
	 * Because sessionTime is capped at the maximum, timeLeft bottoms out at 0, and then the
	 * localized "tap_me" string is returned.
	 */
	public String getSnowGlobeTimeLeft()
	{
		float timeLeft = cMain.maxSessionLength - this.sessionTime;

		int minutes = (int)(timeLeft / 60.0f);
		int seconds = (int)(timeLeft % 60.0f);
		
		if(timeLeft <= 0.0f)
		{
			return iLauncherPtr.getString("tap_me");
		}
		
		return fswString.timePad(minutes, seconds);
	}
	
	public float getSessionTime() { return this.sessionTime; }
	public void resetSessionTime() { this.sessionTime = 0.0f; }
	
	private boolean bBackPressed;
	public boolean wasBackPressed(){ return this.bBackPressed; }

	/**
	 * The scene is updated with the raw frame delta before it renders. A null scene is skipped.
	 */
	private void renderScene(cScene _scene)
	{
		if(_scene != null)
		{
			_scene.update(Gdx.graphics.getRawDeltaTime());
			_scene.render();
		}
	}

	/**
	 * While in FadeIn and the fade is complete, the swap waits for newScene to be ready. Until
	 * then the overlay keeps covering the screen. Once ready, the old scene is disposed, the new
	 * one is finalized and gets input, and a 0.5 s fade-out starts. FadeOut ends in FadeNone when
	 * its fade completes.
	 */
	private void updateTransition()
	{
		if(this.isTransitioning())
		{
			batch.begin();
			transition.render();
			batch.end();
		}

		switch(this.fadeState)
		{
			case FadeIn:
				if(transition.isComplete())
				{
					if(newScene != null && newScene.isReady() == true)
					{
						if(scene != null)
							scene.dispose();
						scene = newScene;
						scene.finalizeCreate();
						input.addProcessor(scene);
						newScene = null;
						transition.init(1f, 0.0f, 0.5f);
						fadeState = FadeState.FadeOut;
					}
				}
				break;

			case FadeOut:
				if(transition.isComplete())
					fadeState = FadeState.FadeNone;
				break;

			default:
				break;
		}
	}

	public cMain.FadeState getTransitionState()
	{
		return fadeState;
	}
	
	public float getTransitionFadeIn()
	{
		return transition.getAlpha();
	}

	/**
	 * Any state other than FadeNone counts as transitioning, so the SDK post-setup in _render
	 * waits for it.
	 */
	public boolean isTransitioning()
	{
		return (fadeState != FadeState.FadeNone);
	}

	/**
	 * Sizes are read from Gdx.graphics rather than from the parameters. A 2048×1536 window gives
	 * scales of 2.0 and 2.0. The null checks cover a resize that arrives before _create or load
	 * has built these objects.
	 */
	public void resize(int width, int height)
	{
		clientWidth = Gdx.graphics.getWidth();
		clientHeight = Gdx.graphics.getHeight();
		fswMain.setClientSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gameWidth = clientWidth;
		gameHeight = clientHeight;
		widthScale = gameWidth / 1024f;
		heightScale = gameHeight / 768f;
		
		if(this.batch != null)
			this.batch.resize(width, height);
		if(this.stage != null)
			this.stage.resize(width, height);
		if(this.scene != null)
			this.scene.resize(width, height);
		if(this.newScene != null)
			this.newScene.resize(width, height);
	}
	
	/**
	 * Requests tracking authorization only while the stored flag is true, and stores false right
	 * after the request, so later calls skip it.
	 */
	public static void showATT()
	{
		if(cPlayerData.getBoolean(cPlayerData.SHOW_ATT, true))
		{
			cMain.thisPtr.fbInstantGames.requestTrackingAuth(cMain.thisPtr);
			cPlayerData.setBoolean(cPlayerData.SHOW_ATT, false, true);
		}
	}
	
	/**
	 * Sound names are passed as name/"1" pairs to fswSound.init. When player data is not ready,
	 * music and effects both default to enabled.
	 */
	private void setupSounds()
	{
		cMain.thisPtr.fbInstantGames.setString("sound_state", "setupSounds Started");
		String[] sounds = { 
			"MusicMenu", "1",
			"MusicGamePlay", "1",
			"collect_ornament", "1",
			"backRemove1", "1",
			"BadMove", "1",
			"blockLand1", "1",
			"ChangeTiles", "1",
			"ColorBomb1", "1",
			"LockBreaking1", "1",
			"LockBreaking2", "1",
			"Match1", "1",
			"blockRemove", "1",
			"Bomb", "1",
			"PutBonus", "1",
			"Arrow", "1",
			"ReplaceBlocks", "1",
			"StarOn", "1",
			"StarOff", "1",
			"TimeBack", "1",
			"Hammer", "1",
			"Fail", "1",
			"Win", "1",
			"Buy", "1",
			"Click", "1",
			"star1", "1",
			"star2", "1",
			"star3", "1",
			"shake_dialog", "1",
			"swoosh1", "1",
			"swoosh2", "1",
			"swoosh3", "1",
		};

		boolean bPlayMusic = true;
		boolean bPlaySfx = true;

		if(cPlayerData.isReady() == true)
		{
			bPlayMusic = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
			bPlaySfx = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
		}

		fswSound.musicVolumeMult = bPlayMusic==true ? 1.0f : 0.0f;
		fswSound.sfxVolumeMult = !bPlaySfx ? 0.0f : 1.0f;
		
		fswSound.init(sounds, this.getAssetManager());
		
		fswButton.setClickSfx("Click");
		
		cMain.thisPtr.fbInstantGames.setString("sound_state", "setupSounds Completed");
	}

	public static boolean isValidMobile()
	{
		return (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS);
	}

	public static boolean isOnIOS() { return (Gdx.app.getType() == Application.ApplicationType.iOS); }
	
	/**
	 * The scene is paused only in the Game state. Three notifications are scheduled under ids 100,
	 * 200 and 300, which resume cancels: one in 7 days, one in 1 day, and one around noon
	 * tomorrow. The pause time is stored in milliseconds, and all sound is muted.
	 */
	public void pause()
	{
		if(this.state == GameState.Game )
		{
			this.scene.pause();
		}
				
		fbInstantGames.createNotification(100, "Christmas Crush", iLauncherPtr.getString("not1"), 7*24*60*60*1000);
		fbInstantGames.createNotification(200, "Christmas Crush", iLauncherPtr.getString("not2"), 24*60*60*1000);
		
		// get today
		Calendar now = Calendar.getInstance();
		
		if(cPlayerData.isReady() == true)
		{
			// get current time in millis
			long nowInMillis = now.getTimeInMillis();

			// remember when we paused
			cPlayerData.setLong(cPlayerData.PAUSE_TIME, nowInMillis, true);
		}
		
		// increase to tomorrow's date
		now.add(Calendar.DATE, 1);
		
		// set to midnight tomorrow
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		
		// get trigger time for bonus notification in millis
		long triggerInMillis = now.getTimeInMillis();
		
		// delay until midnight tomorrow plus an extra 12 hours, to be noonish tomorrow
		int delayInMillis = (int)(triggerInMillis - System.currentTimeMillis()) + 12*60*60*1000;

		// pass delay 
		fbInstantGames.createNotification(300, "Christmas Crush Bonus", "Don't forget your daily bonus is waiting!", delayInMillis);
		
		// stop music and sfx
		fswSound.stopMusicStatic("MusicGamePlay");
		fswSound.stopMusicStatic("MusicMenu");
		fswSound.sfxVolumeMult = 0.0f;
		fswSound.musicVolumeMult = 0.0f;
		fswSound.updateStatic(0.0f);
		fswSound.updateMusicVolumeStatic(0.0f);
	}
	
	/**
	 * Cancels the three pause notifications, resets the session after a pause of more than 10
	 * minutes, restarts music chosen by the active scene's name, and reapplies the stored volume
	 * settings.
	 */
	public void resume()
	{
		fbInstantGames.cancelNotification(100);
		fbInstantGames.cancelNotification(200);
		fbInstantGames.cancelNotification(300);
		
		long currentTimeInSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
		
		// if player data is up, then check time delay. If greater than 10 minutes, new session
		boolean bNewSession = cPlayerData.isReady() && currentTimeInSeconds - cPlayerData.getLong(cPlayerData.PAUSE_TIME, currentTimeInSeconds)/1000 > 10 * 60;
		
		if(bNewSession == true)
		{
			this.resetSessionTime();
		}
		
		// Music is chosen by the current scene's name. The menu and the tree collection play at 0.5
		// and the game at 0.35.
		if(cScene.thisPtr != null)
		{
			if(cScene.thisPtr.getName().equals("cMenu") == true || cScene.thisPtr.getName().equals("cTreeCollection") == true)
			{
				cMain.playMusic("MusicMenu", 0.5f);
			}
			else if(cScene.thisPtr.getName().equals("cGame") == true)
			{
				cMain.playMusic("MusicGamePlay", 0.35f);
			}
		}
		
		boolean bMusicEnabled = true;
		boolean bSfxEnabled = true;
		
		if(cPlayerData.isReady() == true)
		{
			bMusicEnabled = cPlayerData.getBoolean(cPlayerData.MUSIC_ENABLED);
			bSfxEnabled = cPlayerData.getBoolean(cPlayerData.SFX_ENABLED);
		}
		
		fswSound.musicVolumeMult = bMusicEnabled==true ? 1.0f : 0.0f;
		fswSound.sfxVolumeMult = !bSfxEnabled ? 0.0f : 1.0f;
		fswSound.updateStatic(0.0f);
		fswSound.updateMusicVolumeStatic(fswSound.musicVolumeMult);
		
		// A sound workaround applied only when the purchase manager reports that particular store
		// name.
		if(purchaseManager != null && purchaseManager.storeName().equals("Amazon")) // android
		{
			fswSound.doAmazonSoundFix("Match1", 0.01f);
		}
	}
	
	/**
	 * The music key is recorded through setString before playback starts.
	 */
	public static boolean playMusic(String key, float volume)
	{
		cMain.thisPtr.fbInstantGames.setString("current_music", key);
		return fswSound.playMusicStatic(key, volume);
	}
	
	public static void trace(String data)
	{
		Gdx.app.log("trace", data);
	}
	

    @Override
    public void dispose()
	{
		// Setting bDisposing first stops _render before resources are released. Each release is
		// null-checked, because dispose can come before _create or load has created them.
		cMain.bDisposing = true;
		
		// just in case
		cOrnamentTaskData.thisPtr = null;
		
		if(cPlayerData.instance() != null)
		{
			cPlayerData.instance().dispose();
		}
		
		if(fswSound.thisPtr != null)
		{
			fswSound.thisPtr.cleanup();
		}

		if(this.assets != null)
		this.assets.dispose();

		if(this.scene != null)
		{
			this.scene.dispose();
			this.scene = null;
		}

		if(this.interfaceSkin != null)
			this.interfaceSkin.dispose();
			
		this.interfaceSkin = null;
		
		if(this.stage != null)
			this.stage.dispose();

		this.stage = null;
		
		if(this.batch != null)
			this.batch.dispose();

		this.batch = null;

		if(this.input != null)
			this.input.clear();

		this.input = null;
		
		if(this.transition != null)
			this.transition.dispose();

		this.transition = null;
		
		if(this.spinner != null)
			spinner.dispose();

		spinner = null;
    }

	public void playClickSfx(){ }
	public static float realYPos(float y)
	{
		return y;
	}

	public static void logEvent(String message)
	{
		if(!cMain.isFlavor(KIDZSPACE) && !getFlavor().equals(PLAYADES) && getFlavor()!=PEBBLEPLAY && getFlavor()!=GARASTORE)
		{
			cMain.isValidMobile();
		}
	}

	public static void showBannerAd()
	{
	}

	/**
	 * The interstitial delay is the given delay plus 30 s, so 5 becomes 35. Later calls do nothing
	 * until _create re-arms the flag.
	 */
	public static void initializeAds(float initDelay)
	{
		if(cMain.bNeedToInitializeAds == false)
			return;

		cMain.bNeedToInitializeAds = false;
		Gdx.app.log("AD_NETWORKS", "*** initializeAds called with an initial delay of: " + initDelay + " seconds: " + System.currentTimeMillis() / 1000);
		thisPtr.fbInstantGames.initInterstitialAds(30.0f + initDelay); // add 30 seconds on top, in order to not have it load up too soon
	}
	
	/**
	 * One-shot like initializeAds, but the delay is passed through unchanged.
	 */
	public static void initializeRewardedAds(float initDelay)
	{
		if(cMain.bNeedToInitializeRewardedAds == false)
			return;
		
		cMain.bNeedToInitializeRewardedAds = false;
		Gdx.app.log("AD_SYSTEM", "initializeRewardedAds Called.");
		
		thisPtr.fbInstantGames.initRewardedAds(initDelay);
	}
	
	/**
	 * Always false off Android and iOS. When bUseRewardedAds is false, interstitial readiness
	 * answers instead.
	 */
	public static boolean isRewardedAdReady()
	{
		if(cMain.isValidMobile())
		{
			if(bUseRewardedAds == true)
			{
				return thisPtr.fbInstantGames.isRewardedAdReady();
			}
			else
			{
				Gdx.app.log("AD_SYSTEM", "Using interstitials in place of rewarded for isRewardedAdReady");
				return thisPtr.fbInstantGames.isInterstitialReady();
			}
		}

		return false;
	}	
	
	public static boolean isInterstitialReady()
	{
		if(cMain.isValidMobile())
		{
			return thisPtr.fbInstantGames.isInterstitialReady();
		}
		
		return false;
	}

	/**
	 * The scene shows a 2-second ad break while a java.util.Timer thread waits 2000 ms and then
	 * shows the interstitial. Cancelling the timer inside its only task ends that timer's thread.
	 * bKeepSessionTime is set just before the ad is shown.
	 */
	public static void showInterstitialAd()
	{
		if(thisPtr.scene != null)
		{
			thisPtr.scene.showAdBreak(2.0f);
		}

		Timer timer = new Timer();
				TimerTask task = new TimerTask()
				{
					public void run()
					{
						timer.cancel();
						if(cMain.isValidMobile()==true)
						{
							cMain.bKeepSessionTime = true;
							cMain.thisPtr.fbInstantGames.showInterstitialAd(null, "");
						}
					}
				};
				
				// show the ad after the 2 second ad break
				timer.schedule(task, (long) (2.0f * 1000));
	}

	public static float multFontScale(float scale)
	{
		return scale * langFontScale;
	}

	public static void logByteBrewEvent(String baseEvent, String keyValue, String value)
	{
		Gdx.app.log("Logging", "" + baseEvent + ", " + keyValue + ", " + value);
		cMain.thisPtr.fbInstantGames.logEvent(baseEvent, keyValue, value);
	}
	
	public static void requiresDataConsentOptIn()
	{
		cMain.thisPtr.message("enhance_message", "enhance_show_gdpr_false");
	}
	
	/**
	 * Follows the same 2-second ad-break delay on a Timer thread. After requesting the ad, it
	 * increments the watched counter, logs at the 10, 20 and 30 milestones, and flushes player
	 * data at once. This runs off the render thread.
	 */
	public static void showRewardedAd(ifswMessageReceiver receiver, final String PLACEMENT_ID)
	{
		if(cMain.thisPtr.scene != null)
		{
			cMain.thisPtr.scene.showAdBreak(2.0f);
		}
		
		Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			public void run() 
			{
				timer.cancel();
				cMain.bKeepSessionTime = true;

				if(cMain.bUseRewardedAds == true)
				{
					cMain.thisPtr.fbInstantGames.showRewardedAd(cMain.thisPtr, PLACEMENT_ID);
				}
				else
				{
					Gdx.app.log("AD_SYSTEM", "Showing an interstitial in place of rewarded");
					cMain.thisPtr.fbInstantGames.showInterstitialAd(cMain.thisPtr, PLACEMENT_ID);
				}

				int i = cPlayerData.getInteger(cPlayerData.REWARDED_ADS_WATCHED);
				++i;
				if(i==10 || i==20 || i==30)
				{
					cMain.logEvent("rewarded_ads_watched_"+i);
				}
				cPlayerData.setInteger(cPlayerData.REWARDED_ADS_WATCHED, i);
				cPlayerData.flush(); // need to make sure we serialize this now, in case we crash a lot
			};
		};
		
		// show the ad after the 2 second ad break
		timer.schedule(task, (long)(2.0f * 1000));
	}

	public static void serviceTermsOptIn()
	{
		cMain.thisPtr.fbInstantGames.serviceTermsOptIn();
	}

	/**
	 * Captures the full stack trace into a String, used in _create for the error post.
	 */
	public static String printStackTrace( Exception ex)
	{
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * The data elements are cast to the types each command expects, so a wrong type throws
	 * ClassCastException. Commands without a result, and unknown commands, return null.
	 */
	@Override
	public Object message(String message, Object... data)
	{
		switch (message)
		{
		case "init_scene":
			initScene((GameState) data[0], (Boolean) data[1]);
			break;
		case "get_scores":
			fbInstantGames.getScores((Boolean) data[0], stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());
			break;
		case "challenge_friends":
			fbInstantGames.challengeFriends();
			break;
		case "invite_friend":
			fbInstantGames.inviteFriends();
			break;
		case "post_score":
			fbInstantGames.submitScore((Integer)data[0], fswString.addCommas((Integer)data[0]), (Boolean)data[1]);
			break;
		case "create_shortcut":
			fbInstantGames.createShortcut();
			break;
		case "toggle_debug":
			fbInstantGames.toggleDebug();
			break;
		case "get_score_submit_status_string":
			return fbInstantGames.getScoreSubmitStatusString();
		case "get_player_scores":
			return  fbInstantGames.getPlayersScores();
		case "get_level_data":
			return levelParser.getLevelChunk(((Integer)(data[0])).intValue());
		case "get_tip_data":
			return tipParser.getTip(((Integer)(data[0])).intValue());
		case "get_max_level":
			return  levelParser.getMaxLevel();
		case "share_score":
			fbInstantGames.shareScore((Integer)data[0], fswString.addCommas((Integer)data[0]));
			break;
		case "att_result":
				if((Boolean)data[0])
					cMain.logEvent("att_v1_authorized");
				else
					cMain.logEvent("att_v1_denied");
				break;
		case "enhance_message":
			switch((String)data[0])
			{
				case "enhance_show_gdpr_true":
					if(this.scene != null)
					{
						this.scene.showGDPR(true);
					}
					break;
				case "enhance_show_gdpr_false":
					break;
				// Both reward outcomes clear bKeepSessionTime, ending the ad state that
				// showRewardedAd set.
				case "enhance_reward_success":
					{
						this.scene.onRewardGranted(0);
						cMain.bKeepSessionTime = false;
					}
					break;
				case "enhance_reward_failure":
					{
						this.scene.onRewardDeclined();
						cMain.bKeepSessionTime = false;
					}
					break;
			}
			
			break;
		}
			return null;
	}

	/**
	 * Marks loading, then detaches the current scene's input at once, so the old scene gets no
	 * input during the fade. It builds and creates the new scene, and if a scene already exists,
	 * starts a 0.5 s fade from 0 to 1. On an exception it logs and returns without installing
	 * anything.
	 */
	public void initScene(GameState newState, final boolean contFromPause)
	{
		this.bLoadingScene = true;
		
		if(this.scene != null)
			input.removeProcessor(this.scene);
		
		this.state = newState;

		try 
		{
			switch (newState)
			{
				case Quit:
					cMain.thisPtr.fbInstantGames.addFirebaseKey("scene", "quit");
					newScene = new cQuit(stage, batch, interfaceSkin, this, input);
					break;
				case Game:
					cMain.thisPtr.fbInstantGames.addFirebaseKey("scene", "game");
					newScene = new cGame(stage, batch, interfaceSkin, this, input);
					break;
				case Menu:
					cMain.thisPtr.fbInstantGames.addFirebaseKey("scene", "menu");
					cMenu.menu_textures_debug_string  = "";
					
					// reloading the same scene: keep its menu textures
					if(this.scene != null && this.scene.getName().equals("cMenu") == true)
					{
						// When the same scene type reloads, its menu textures are flagged to
						// survive the old scene's dispose.
						cScene.bSkipMenuTexturesDispose = true;
					}

					newScene = new cMenu(stage, batch, interfaceSkin, this, input);
					break;
				case Menu_Reload:
					newScene = new cMenuReload(stage, batch, interfaceSkin, this, input);
					break;
				case Game_Reload:
					newScene = new cGameReload(stage, batch, interfaceSkin, this, input);
					break;
				case Edit_Level:
					newScene = new cEditor(stage, batch, interfaceSkin, this, input);
					break;
				case Tree_Collection:
					cMain.thisPtr.fbInstantGames.addFirebaseKey("scene", "treecollection");
					// reloading the same scene: keep its menu textures
					if(this.scene != null && this.scene.getName().equals("cTreeCollection") == true)
					{
						cScene.bSkipMenuTexturesDispose = true;
					}
					newScene = new cTreeCollection(stage, batch, interfaceSkin, this, input);
					break;
				default:
					break;
			}
			
			newScene.create();
			
			if(this.scene != null)
			{
				transition.init(0.0f, 1.0f, 0.5f);
				fadeState = FadeState.FadeIn;
			}
		} 
		catch (Exception e) 
		{
			cMain.thisPtr.fbInstantGames.logException(e);
			return;
		}

		// The first scene has no fade: it receives input right away and becomes current, and
		// bFirstLoad lets the loading block call finalizeCreate.
		if(this.scene == null)
		{
			input.addProcessor(newScene);
			this.scene = newScene;
			newScene = null;
			bFirstLoad = true;
		}
	}
}
