/*
 * Shows the player's ornament collection as a pannable, zoomable tree scene, with falling snow
 * behind it and a fixed row of buttons on top. Construction loads the saved collection flags and
 * weekly progress. create() queues two ornament atlases, and continueCreate() then builds the
 * tree, the ornaments, the buttons and three dialogs, so it must run after the assets have been
 * asked for. Each frame, render() draws the background, snow, a dark overlay, the tree and the
 * buttons, and updateTree() turns touch and pinch input into camera pan and zoom. The integer
 * helpStep carries a first-time tutorial across buttonPressed(), updateTree() and the ornament
 * listener, blocking normal input until it returns to -1.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.FitViewport;

import fsw.fswMain;
import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswGroup;
import fsw.gfx.fswProgressBar;
import fsw.gfx.fswRenderView;
import fsw.gfx.fswStage;
import fsw.input.fswGestureListener;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.entity.cOTaskGroup;

public class cTreeCollection extends cScene implements ifswMessageReceiver
{protected fswStage stage;
 private ShapeRenderer backOverlay;
 private fswAtlasImage background;
 private fswButton btnReturn;
 private fswButton btnHelp;
 private fswButton btnResetView;
 private ClickListener treeListener;
 private ClickListener ornamentListener;
 private fswStage buttonStage;
 private fswStage treeStage;
 private fswDialog help;
 private fswDialog dlgOrn;
 private fswDialog dlgOrnCurrent;
 private fswProgressBar timerBar;
 private boolean bNeedToStartMusic;
 private fswRenderView snowView1;
 private Array<fswAtlasImage>activeImages;
 private fswAtlasImage imgTree;
 private fswAtlasImage pinch;
 private float lastTreeScale;
 private Array<fswAtlasImage> ornaments;
 private float snowCount;
 private boolean bGetCenter;
 private OrthographicCamera camera;
 private float startX, startY;
 private Vector2 tc;
 private Label helpBody;
 private Label ornTitle;
 private Cell ornamentCell;
 Cell cell;
 private fswAtlasImage darkenImg;
 private float defaultLineHeight;
 private float touchStartX, touchStartY;
 private Boolean[]ornamentsCollected;
 private int[] ornamentStatus;
 private fswAtlasImage helpOrnament;
 private int helpStep;
 cOTaskGroup activeGroup;

 private boolean bDown=false;
 private float dragStartX, dragStartY;
 /**
  * Read once at construction; update() uses it to open the help dialog after helpDelay runs out,
  * and then clears both this field and the saved flag.
  */
 private boolean bForceHelp = cPlayerData.getBoolean(cPlayerData.ORNAMENT_FORCE_HELP);
 private boolean bAllowHelpStepping = false;
 /**
  * Pools.get hands back libGDX's shared pool for this class, so snow images freed here can be
  * reused by other code that asks for the same pool.
  */
 private final Pool<fswAtlasImage>imagePool = Pools.get(fswAtlasImage.class);

 private boolean bReturning;
 private Vector2 diffPoint;
 private boolean bForceDown;
 private float helpDelay;

	/**
	 * The tree stage is added to the input multiplexer here, before continueCreate() appends the
	 * button stage, so the multiplexer offers touches to the tree stage first.
	 */
	public cTreeCollection(fswStage stage, fswGameBatch batch, Skin skin, ifswMessageReceiver mainReceiver, InputMultiplexer input)
	{super(stage,batch,skin,mainReceiver,input);
		this.stage = stage;
		name = "cTreeCollection";
		cMain.thisPtr.fbInstantGames.setString("current_scene",name);
		bReturning = false;
		diffPoint = new Vector2();
		bForceDown = false;
		helpDelay = 0.5f;
		// Indexed 0 to 51, one entry per ornament, and read by continueCreate() to decide which
		// ornaments are hung on the tree.
		ornamentsCollected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
		// fill in empty tasks
		ornamentStatus = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
		cMain.verifyOrnamentData(ornamentStatus,"cTreeCollection constructor");
		treeStage = new fswStage();
		// add it to the list at this end
		input.addProcessor(treeStage);
	}

 /**
  * Only queues the two ornament atlases with the asset manager; continueCreate() fetches them
  * later, and an atlas that is already loaded is not queued again.
  */
 public void create()
 {if(!cMain.thisPtr.getAssetManager().isLoaded("ornaments/ornament_textures0.txt"))
  cMain.thisPtr.getAssetManager().load("ornaments/ornament_textures0.txt",	TextureAtlas.class);
  if(!cMain.thisPtr.getAssetManager().isLoaded("ornaments/ornament_textures1.txt"))
  cMain.thisPtr.getAssetManager().load("ornaments/ornament_textures1.txt",	TextureAtlas.class);
 }

 // final setup after it is loaded
 public void continueCreate()
  {super.continueCreate();
	  // -1 means no tutorial is running; 0 starts the tutorial sequence, which btnCloseHelp and
	  // taps in updateTree() then advance through steps 1 to 4.
	  helpStep = -1;
	  if(cPlayerData.getBoolean(cPlayerData.ORNAMENT_FORCE_HELP))
		  helpStep = 0;

  bGetCenter = true;
  ornamentIndex = cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK);
  //fix any debug
  if(ornamentIndex > 52)
  ornamentIndex = 52;

  treeListener = new ClickListener()
									 { @Override
								     public void clicked(InputEvent event, float x, float y)
										 {treePressed();
										 }
									 };

  // touchDown records the raw screen point and raises bForceDown, which keeps updateTree() panning
  // while the ornament holds the touch; touchUp treats the gesture as a tap only if the pointer
  // moved less than heightScale*10 pixels on both axes, e.g. under 15 pixels when heightScale is
  // 1.5.
  ornamentListener = new ClickListener()
	   {@Override
	    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
		   {if(helpStep!=-1) return true;

		    touchStartX = Gdx.input.getX();
		    touchStartY = Gdx.input.getY();
		    bForceDown = true;
		    return super.touchDown(event, x, y, pointer, button);
		   }

	    public void touchUp(InputEvent event, float x, float y, int pointer, int button)
	      {if(Math.abs(touchStartX-Gdx.input.getX())<cMain.heightScale*10&&Math.abs(touchStartY-Gdx.input.getY())<cMain.heightScale*10)
		     {// open the ornament in a dialog
		      Actor target = event.getTarget();
		      // The ornament being worked on is named "working" and opens the progress dialog;
		      // every other ornament is named by its number 1 to 52, which is parsed for the title
		      // and prefixed with "orn" to pick its image.
		      if(target.getName().equals("working"))
		       {dlgOrnCurrent.show(dialogStage);
		       }
		      else
		       {ornTitle.setText(cMain.iLauncherPtr.getString("orn_title",Integer.parseInt(event.getTarget().getName())));
		        ornamentCurrent.init(findAtlasForOrnament("orn"+target.getName()), "orn"+target.getName());
		        dlgOrn.show(dialogStage);
		       }
		      }
		    bForceDown = false;
		    super.touchUp(event, x, y, pointer, button);
	      }
	   };

  activeImages = new Array<fswAtlasImage>();
  float scale;
  snowCount=0;
  snowView1 = new fswRenderView(batch);

  // If the atlas is not finished loading, get throws GdxRuntimeException; the fallback logs it,
  // then blocks until that one asset is loaded and fetches it again.
  try
  { ornamentAtlas1 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures0.txt");
  }
  catch (com.badlogic.gdx.utils.GdxRuntimeException e)
  {cMain.thisPtr.fbInstantGames.logException(e);
   cMain.thisPtr.getAssetManager().finishLoadingAsset("ornaments/ornament_textures0.txt");
   ornamentAtlas1 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures0.txt");
  }
  try
  { ornamentAtlas2 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures1.txt");
  }
  catch (com.badlogic.gdx.utils.GdxRuntimeException e)
  {cMain.thisPtr.fbInstantGames.logException(e);
   cMain.thisPtr.getAssetManager().finishLoadingAsset("ornaments/ornament_textures1.txt");
   ornamentAtlas2 = cMain.thisPtr.getAssetManager().get("ornaments/ornament_textures1.txt");
  }

  // clear out any drag
  cScene.thisPtr.getMouse().setUnprojectionUse(false, fswMain.getClientHeight());
  mouse.clearDragDistance();
  fswGestureListener.thisPtr.clearFling();

  // start the music if needed
  bNeedToStartMusic = !cMain.playMusic("MusicMenu",.35f);

  // stop the gameplay music
  fswSound.stopMusicStatic("MusicGamePlay");

  // hack for amazon
  if(cMain.thisPtr.purchaseManager != null && cMain.thisPtr.purchaseManager.storeName().equals("Amazon"))
   {fswSound.doAmazonSoundFix("Match1",0.01f);
   }

  // reference size
  float clientWidth = cMain.clientWidth;
  float clientHeight = cMain.clientHeight;

  // set the viewport
  FitViewport port = new FitViewport(clientWidth,clientHeight);
  // Buttons get their own FitViewport stage, so they stay fixed on screen while the tree stage's
  // camera pans and zooms.
  buttonStage = new fswStage(port);
  //now add the stage to the input. We use the multiplexer so the game stage processor can run first
  input.addProcessor(buttonStage);
  lastTreeScale =cMain.heightScale;
  // set up the tree
  TextureAtlas.AtlasRegion region1 = findAtlasForOrnament("large_tree").findRegion("large_tree");
  imgTree = new fswAtlasImage(region1,"large_tree");
  imgTree.setOrigin(Align.center);
  imgTree.centerOnPos(cMain.clientWidth / 2, cMain.clientHeight / 2);
  treeStage.addActor(imgTree);
  // Zoom is the inverse of the tree scale: with heightScale 2, zoom 0.5 draws the tree at twice
  // its size.
  camera = ((OrthographicCamera)treeStage.getCamera());
  camera.zoom = 1/lastTreeScale;
  // reset the lastTreeScale
  lastTreeScale=0;

  // ornament placement
  float st = 26f / cMain.heightScale;

  // 104 values read as 52 (x, y) pairs, pair i being entries i*2 and i*2+1, each scaled by 2.133
  // from the tree's corner; for i = 0 this gives treeX + 16*2.133 - 26 = treeX + 8.128 and treeY +
  // 72*2.133 - 26 = treeY + 127.576.
  int[] ornPos =
    {16, 72, 45, 61, 76, 51, 108, 47, 137, 45, 167, 45, 198, 51, 222, 57, 244, 71, 251, 105, 220, 91, 193, 81, 165,
     77,
     139, 74, 102, 73, 68, 80, 39, 92, 29, 116, 67, 107, 97, 104, 130, 100, 160, 105, 190, 110, 221, 119, 238, 143,
     207, 141, 177, 133, 151, 131, 121, 130, 93, 135, 61, 140, 56, 174, 86, 163, 116, 159, 148, 159, 183, 167,
     215, 174, 204, 208, 179, 192, 153, 188, 121, 190, 96, 194, 73, 205, 79, 238, 101, 228, 130, 226, 161,
     230, 187, 244, 171, 274, 143, 268, 113, 269, 138, 296};

  ornaments = new Array<fswAtlasImage>();
  // Uncollected ornaments are skipped except the one at index currentWeek-1, which gets the
  // placeholder image; for week 5 the uncollected index 4 shows the placeholder at pair 4.
  for(int i=0;i<52;++i)
   {if(!ornamentsCollected[i])
    { if(i==cOrnamentTaskData.thisPtr.getCurrentWeek()-1) // the ornament being worked on
      {region1 = findAtlasForOrnament("working_ornament").findRegion("working_ornament");
       fswAtlasImage img = new fswAtlasImage(region1,"working_ornament");
       img.setName("working");
       img.setScale(0.25f);
       img.setTouchable(Touchable.enabled);
       img.addListener(ornamentListener);
       img.setPosition(imgTree.getX() + ornPos[i * 2 + 0] * 2.133f - st * cMain.heightScale,
                       imgTree.getY() + ornPos[i * 2 + 1] * 2.133f - st * cMain.heightScale);
       ornaments.add(img);
       treeStage.addActor(img);
      }
     continue;
    }

    region1 = findAtlasForOrnament("orn" + (i + 1)).findRegion("orn" + (i + 1));
    fswAtlasImage img = new fswAtlasImage(region1, "orn" + (i + 1));
    img.setName("" + (i + 1));
    img.setScale(0.25f);
    img.setTouchable(Touchable.enabled);
    img.addListener(ornamentListener);
    img.setPosition(imgTree.getX() + ornPos[i * 2 + 0] * 2.133f - st * cMain.heightScale,
                    imgTree.getY() + ornPos[i * 2 + 1] * 2.133f - st * cMain.heightScale);
    ornaments.add(img);

    treeStage.addActor(img);
   }

  // back drop
  scale = cMain.clientWidth / 1024f;
  region1 = ornamentAtlas1.findRegion("background");
  background = new fswAtlasImage(region1,"background");
  background.setScale(scale);
  if(background.getDisplayWidth()<cMain.clientWidth)
   scale = cMain.clientHeight / 768f;
  background.setScale(scale);

  //buttons
  scale = cMain.clientHeight / 768f;

  btnReturn = fswButton.create(this,interfaceSkin,"btnReturn", "roundMenuButton","x",1,"",0,0,scale,1,ornamentAtlas1);
  // Return sits in the top-right corner, and help is placed directly to its left using return's
  // width.
  btnReturn.setPosition(cMain.clientWidth - btnReturn.getDisplayWidth(),
                        cMain.clientHeight - btnReturn.getDisplayHeight());

  buttonStage.addActor(btnReturn);

  btnHelp = fswButton.create(this,interfaceSkin,"btnHelp", "roundMenuButton","question_mark",1,"",0,0,scale,1,ornamentAtlas1);
  btnHelp.setPosition(cMain.clientWidth - btnReturn.getDisplayWidth() - btnHelp.getDisplayWidth(),
                      cMain.clientHeight - btnHelp.getDisplayHeight());
  buttonStage.addActor(btnHelp);

  btnResetView = fswButton.create(this,interfaceSkin,"btnResetView", "default","",1,cMain.iLauncherPtr.getString("reset_view"),0,0,scale*0.75f,1,ornamentAtlas1);
  btnResetView.setPosition(4, 4);
  buttonStage.addActor(btnResetView);


  // Builds taskGroups and tgHelp, which the progress dialog and the help table below index into,
  // so it has to run before them.
  setupTasks();

  // ornament dialog
  dlgOrn = new fswDialog("dlgOrn", "", interfaceSkin, "hint_back");
  dlgOrn.setSize(640, 560);
  dlgOrn.setPrefSize(640, 560);
  dlgOrn.setKeepWithinStage(false);
  String ornTxt = cMain.iLauncherPtr.getString("orn_title", 1);
  ornTitle = new Label(ornTxt, interfaceSkin, "LevelFont");
  ornTitle.setFontScale(cMain.multFontScale(1.2f));
  dlgOrn.getContentTable().add(ornTitle).align(Align.top).padTop(34).expandY();
  dlgOrn.getContentTable().row();
  region1 = findAtlasForOrnament("orn1").findRegion("orn1");
  ornamentCurrent = new fswAtlasImage(region1,"orn1");
  ornamentCurrent.setOrigin(Align.center);
  ornamentCell = dlgOrn.getContentTable().add(ornamentCurrent).expandY();
  dlgOrn.getContentTable().row();
  fswButton btn;
  btn = fswButton.create(this, interfaceSkin, "btnCloseOrn", "smallButton", "", 1, cMain.iLauncherPtr.getString(
  "close"), 0, 0, 1f, 1, ornamentAtlas1);
  dlgOrn.getContentTable().add(btn).align(Align.bottom).padBottom(60);

  // working on ornament!
 fswGroup task = new fswGroup();

 timerBar = new fswProgressBar(0, 100, 1, false, interfaceSkin,"task_progress");
 timerBar.setWidth(300);
 timerBar.setHeight(40);
 // The progress bar runs 0 to 100, so the remaining-time fraction is multiplied by the maximum; a
 // fraction of 0.25 gives 25.
 timerBar.setValue(getOrnamentTimeLeftPercentage()*timerBar.getMaxValue());

 Label body = new Label(cMain.iLauncherPtr.getString("time_left"), interfaceSkin, "LevelFont");
 task.addActor(body);
 task.addActor(timerBar);

 timerBar.setPosition(0,-body.getHeight()-12);
 body.setFontScale(cMain.multFontScale(.8f));
 body.setAlignment(Align.center);
 body.setPosition(timerBar.getWidth()/2-body.getWidth()/2,-5);
 float ps = cMain.multFontScale(.65f);

 // Created under the name "timeLeftOnBar" so update() can find it and refresh the countdown while
 // the dialog is open.
 Label ot = createLabel(getOrnamentTimeLeftCondensedString(), interfaceSkin, "LevelFont", "timeLeftOnBar");
 ot.setWrap(true);
 ot.setFontScale(ps);
 ot.setAlignment(Align.center);
 ot.setPosition(timerBar.getWidth()/2-ot.getWidth()/2,timerBar.getY());
 task.addActor(ot);

  // working on ornament display
  dlgOrnCurrent = new fswDialog("dlgOrnCurrent", "", interfaceSkin, "hint_back");
  dlgOrnCurrent.setSize(640, 560);
  dlgOrnCurrent.setPrefSize(640, 560);
  dlgOrnCurrent.setKeepWithinStage(false);
  ornTxt = cMain.iLauncherPtr.getString("curr_orn_title");
  Label title = new Label(ornTxt, interfaceSkin, "LevelFont");
  title.setFontScale(cMain.multFontScale(1.2f));
  dlgOrnCurrent.getContentTable().add(title).align(Align.top).padTop(34).colspan(3);
  dlgOrnCurrent.getContentTable().row().padTop(40).colspan(3);

  // the task being worked on
  int workingTask = 0;
  // Task numbers are 1-based, so one is subtracted to index taskGroups; without the task data, the
  // first group is shown.
  if(cOrnamentTaskData.thisPtr!=null)
   workingTask=cOrnamentTaskData.thisPtr.getTaskWorkingOn()-1;
  activeGroup = taskGroups[workingTask];
  activeGroup.setScale(0.7f);
  activeGroup.setColor(1,1,1,1);
  cell = dlgOrnCurrent.getContentTable().add(activeGroup).expandY().padLeft(activeGroup.getHeaderWidth()/2+activeGroup.getWidth()/2);

  dlgOrnCurrent.getContentTable().row();
  dlgOrnCurrent.getContentTable().add(task).colspan(3).height(100).expandY().padBottom(40);
  dlgOrnCurrent.getContentTable().row().colspan(3);
  btn = fswButton.create(this, interfaceSkin, "btnCloseWorking", "smallButton", "", 1, cMain.iLauncherPtr.getString(
  "close"), 0, 0, 1, 1, ornamentAtlas1);
  dlgOrnCurrent.getContentTable().add(btn).align(Align.bottom).padBottom(60);

  // help
  help = new fswDialog("help", "", interfaceSkin, "hint_back");
  help.setSize(810, 800);
  help.setPrefSize(810, 800);
  help.setKeepWithinStage(false);

  String body1 = cMain.iLauncherPtr.getString("christmas_collections_help_header");
  body = new Label(body1, interfaceSkin, "LevelFont");
  body.setFontScale(cMain.multFontScale(1.2f));
  help.getContentTable().row().colspan(4);
  help.getContentTable().add(body).align(Align.top).padTop(34).expandY();
  help.getContentTable().row().colspan(4).expandY();
  int x;
  body1 = cMain.iLauncherPtr.getString("calender_text");
  body = new Label(body1, interfaceSkin, "LevelFont");
  body.setColor(0.34f, 0.75f, 0f, 1f);
  help.getContentTable().add(body).align(Align.bottom);
  help.getContentTable().row().colspan(4);

  // calendar stuff
  fswGroup calendar = new fswGroup();
  // how many so far?
  int thisWeek = getDaysDone();
  for (int j = 0; j < 7; j++)
   {body1 = cMain.iLauncherPtr.getString("day",j+1);
    body = new Label(body1, interfaceSkin, "default");


    region1 = ornamentAtlas1.findRegion("calendar");
    fswAtlasImage img = new fswAtlasImage(region1, "calendar");
    // Calendar cells go left to right, each one image width plus 10 units after the one before.
    img.setX((j * (img.getWidth() + 10)));

    body.setAlignment(Align.center);
    body.setFontScale(cMain.multFontScale(0.5f));
    body.setPosition(img.getX() + img.getWidth()/2 - body.getWidth()/2, img.getY()+img.getHeight()-0.9f*body.getHeight());

    // put on the day
    calendar.addActor(img);
    calendar.addActor(body);
    if (j + 1 < thisWeek) // done
    {region1 = ornamentAtlas1.findRegion("chalk_x");
     fswAtlasImage img2 = new fswAtlasImage(region1,"chalk_x");
     img2.setPosition(img.getX() + img.getWidth()/2-img2.getWidth()/2,img.getY()+10);
     calendar.addActor(img2);
    }
   }

  help.getContentTable().add(calendar).align(Align.top);

  help.getContentTable().row().expandY().colspan(4);
  body1 = cMain.iLauncherPtr.getString("complete_4_tasks");
  body = new Label(body1, interfaceSkin, "LevelFont");
  body.setColor(0.34f, 0.75f, 0f, 1f);
  help.getContentTable().add(body).align(Align.bottom);
  help.getContentTable().row();
  int i;
  for (i = 0; i < 4; i++)
   {body1 = cMain.iLauncherPtr.getString("task_header_no4",i+1);
    body = createLabel(body1, interfaceSkin, "LevelFont", "task" + (i + 1));
    body.setFontScale(cMain.multFontScale(0.8f));
    help.getContentTable().add(body).align(Align.center);
   }

  help.getContentTable().row().padTop(-40).padBottom(-40);
  for (x = 0; x < 4; x++)
   {// scale it down in the help
    // The help copies of the task groups are drawn at 0.6 scale around their centres, so four fit
    // side by side across the table's four columns.
    tgHelp[x].setScale(0.6f);
    tgHelp[x].setOrigin(Align.center);
    help.getContentTable().add(tgHelp[x]);
   }

  help.getContentTable().row();
  Label caption = createLabel(cMain.iLauncherPtr.getString("destroy"), interfaceSkin, "LevelFont", "d1");
  caption.setFontScale(cMain.multFontScale(0.8f));
  help.getContentTable().add(caption);
  caption = createLabel(cMain.iLauncherPtr.getString("form"), interfaceSkin, "LevelFont", "d2");
  caption.setFontScale(cMain.multFontScale(0.8f));
  help.getContentTable().add(caption);
  caption = createLabel(cMain.iLauncherPtr.getString("win"), interfaceSkin, "LevelFont", "d3");
  caption.setFontScale(cMain.multFontScale(0.8f));
  help.getContentTable().add(caption);
  caption = createLabel(cMain.iLauncherPtr.getString("destroy"), interfaceSkin, "LevelFont", "d4");
  caption.setFontScale(cMain.multFontScale(0.8f));
  help.getContentTable().add(caption);
  help.getContentTable().row().colspan(4).expandY();
  body1 = cMain.iLauncherPtr.getString("earn_1_ornament");
  body = new Label(body1, interfaceSkin, "LevelFont");
  body.setColor(0.34f, 0.75f, 0f, 1f);
  help.getContentTable().add(body).align(Align.bottom);
  help.getContentTable().row().colspan(4).expandY();

  btn = fswButton.create(this, interfaceSkin, "btnCloseHelp", "smallButton", "", 1, cMain.iLauncherPtr.getString("ok"),
                         0, 0, 1, 1, ornamentAtlas1);
  help.getContentTable().add(btn).align(Align.bottom).padBottom(60);

  // backOverlay for modal
  backOverlay = new ShapeRenderer();

  // setup any animations for the scene
  setupAnimations();
  cMain.thisPtr.fbInstantGames.setString("scene_state",name+"::continueCreateCompleted");

  // scene is ready
  bReady = true;
 }

 /**
  * A mouse_click message carries the button as its first argument and is handled exactly like a
  * direct press.
  */
 @Override
 public Object message(String id, Object... owner)
  {switch (id)
    { case "mouse_click":
       buttonPressed((fswButton) owner[0]); // triggers as if pressing
       break;
    }
    return null;
   }

 protected void buttonPressed(fswButton btn)
  {// ignore input while in help
   // While the tutorial is active, only the help dialog's close button is handled; every other
   // button is ignored before its sound plays.
   if(helpStep!=-1&&!btn.getName().equals("btnCloseHelp")) return;
   super.buttonPressed(btn); // sound etc
   switch (btn.getName())
    {case "btnNext":
      fswGestureListener.thisPtr.fling(-1,0,0);
      break;

     case "btnPrev":
      fswGestureListener.thisPtr.fling(1,0,0);
      break;

     case "btnResetView":
      // Restores the zoom and camera centre that continueCreate() set up.
      camera.zoom = 1/cMain.heightScale;
      camera.position.set(cMain.clientWidth/2,cMain.clientHeight/2,0);
      break;

     case "btnCloseWorking":
      dlgOrnCurrent.hide();
      break;

     case "btnCloseOrn":
      dlgOrn.hide();
      break;

     case "btnHelp":
      // When all tasks are complete, the next-ornament dialog takes the place of help; otherwise
      // help opens with the task groups switched to their simple look, and closing help switches
      // them back.
      if(cOrnamentTaskData.thisPtr.areTasksComplete())
       nextOrnDlg.show(dialogStage);
      else
      {help.show(dialogStage);

       for (int i = 0; i < 4; i++)
        { taskGroups[i].setSimple(true);
        }
      }

      break;

     case "btnCloseHelp":
      // Closing help during the tutorial moves it from step 0 to 1 and puts up the pinch-zoom
      // overlay.
      if(helpStep!=-1)
       {helpStep++;
	      setupPinchZoomHelp();
       }
      help.hide();
      for (int i = 0; i < 4; i++)
       { taskGroups[i].setSimple(false);
       }
      break;

		 case "btnMoreDetails":
			help.hide();
			break;

     case "btnReturn":
	     // bReturning makes sure the menu scene is requested only once, even if the button and the
	     // back key both fire.
	     if(!bReturning)
       {bReturning = true;
        bSkipMenuTexturesDispose = true;
	     mainReceiver.message("init_scene", cMain.GameState.Menu, true,"");
       }
      break;
    }
  }

 /**
  * Adds a dark full-screen layer at 65% alpha, then a centred pinch image with the gesture text
  * 14*heightScale below it, all on the main stage above the tree.
  */
 private void setupPinchZoomHelp()
  {pinch = new fswAtlasImage(ornamentAtlas1.findRegion("pinch_zoom"),"pinch_zoom");
   pinch.setScale(cMain.heightScale);
   darkenImg = new fswAtlasImage(ornamentAtlas1.findRegion("dark_square"),"dark_square");
   darkenImg.setScale(cMain.clientWidth / 24f, cMain.clientHeight / 24f);
   darkenImg.setPosition(cMain.clientWidth / 2 - darkenImg.getDisplayWidth() / 2,cMain.clientHeight / 2 - darkenImg.getDisplayHeight() / 2);
   darkenImg.setAlpha(0.65f);
   // A touchable layer receives hits before the actors underneath it.
   darkenImg.setTouchable(Touchable.enabled); // IMPORTANT, otherwise it allows underlying to be clicked
   stage.addActor(darkenImg);
   pinch.centerOnPos(cMain.clientWidth / 2,cMain.clientHeight / 2);
   Label l = createOrnHelpLabel();
   stage.addActor(pinch);
   stage.addActor(l);
   l.setPosition(pinch.getX() + pinch.getDisplayWidth() / 2 - l.getWidth() / 2,pinch.getY() - l.getHeight() - 14 * cMain.heightScale);
  }

 /**
  * Named "ornHelp" so later tutorial steps can find the same label, change its text and remove it.
  */
 private Label createOrnHelpLabel()
  {Label l = createLabel(cMain.iLauncherPtr.getString("gesture_instructions"), interfaceSkin, "LevelFont", "ornHelp");
   l.setAlignment(Align.center);
   l.setFontScale(cMain.multFontScale(cMain.heightScale));
   return l;
  }

 /**
  * Tutorial step 2: takes down the pinch image and centres a large placeholder ornament,
  * untouchable so taps reach the tutorial logic, with its text below it.
  */
 private void setupOrnamentHelp()
  {if(pinch!=null) pinch.remove();
   helpOrnament = new fswAtlasImage(findAtlasForOrnament("working_ornament").findRegion("working_ornament"),"working_ornament");
   helpOrnament.setScale(cMain.heightScale);
   helpOrnament.setPosition(cMain.clientWidth / 2 - helpOrnament.getDisplayWidth() / 2,cMain.clientHeight / 2 - helpOrnament.getDisplayHeight() / 2);
   helpOrnament.setTouchable(Touchable.disabled);
   Label l = findCreatedObject("ornHelp");
   if(l==null)
    l = createOrnHelpLabel();
   l.setText(cMain.iLauncherPtr.getString("ornament_instructions1"));
   l.setWrap(true);
   // pack and setWidth are repeated so the wrapped text is laid out at 80% of the client width and
   // the label's height fits that width.
   l.pack();
   l.setWidth(cMain.clientWidth*0.8f);
   l.pack();
   l.setWidth(cMain.clientWidth*0.8f);
   stage.addActor(helpOrnament);
   l.setPosition(helpOrnament.getX() + helpOrnament.getDisplayWidth() / 2 - l.getWidth() / 2,helpOrnament.getY() - l.getHeight() - 24 * cMain.heightScale);
  }

	/**
	 * Tutorial step 3: changes only the text of the existing help label and leaves the ornament
	 * image in place.
	 */
	private void setupOrnamentHelp2()
	{Label l = findCreatedObject("ornHelp");
		if(l==null)
			l = createOrnHelpLabel();
		l.setText(cMain.iLauncherPtr.getString("ornament_instructions2"));
		l.setWrap(true);
		l.pack();
		l.setWidth(cMain.clientWidth*0.8f);
		l.pack();
		l.setWidth(cMain.clientWidth*0.8f);
	}

 @Override
 public void render()
  {if(cMain.thisPtr.wasBackPressed()&&!bReturning)
   { bReturning = true;
   bSkipMenuTexturesDispose = true;
   mainReceiver.message("init_scene", cMain.GameState.Menu, true,"");
  }

   // need to start music delayed
   if(bNeedToStartMusic)
    {bNeedToStartMusic = !cMain.playMusic("MusicMenu",.5f);
     // hack for amazon
     if(cMain.thisPtr.purchaseManager != null && cMain.thisPtr.purchaseManager.storeName().equals("Amazon"))
      {fswSound.doAmazonSoundFix("Match1",0.01f);
      }
    }
   
   // Snow is spawned from the raw frame time, which spawnSnow caps at 0.02 seconds per step.
   spawnSnow(Gdx.graphics.getRawDeltaTime());
   background.render(batch);
   snowView1.render();

   // end the batch and render any modal background
   batch.end();
   // render any over lay
   Gdx.gl.glEnable(GL20.GL_BLEND);
   // A black rectangle at 50% alpha across the whole client area dims the background and snow
   // behind the tree.
   backOverlay.begin(ShapeRenderer.ShapeType.Filled);
   backOverlay.setColor(0,0,0,0.5f);

   backOverlay.rect(0,0,cMain.clientWidth,cMain.clientHeight);
   backOverlay.end();
   Gdx.gl.glDisable(GL20.GL_BLEND);
   batch.begin();
   batch.end();
   lowerStage.draw();

  batch.begin();
  updateTree(Gdx.graphics.getRawDeltaTime());

  // draw any other layers in the scene
  batch.end();

  // The button stage is drawn after the tree so the buttons sit on top, and mouse processing runs
  // last each frame.
  buttonStage.update(0);
  buttonStage.draw();

  batch.begin();
  mouse.processMouse();
 }

 /**
  * While the tutorial or a dialog is up, the tree is drawn without panning or zooming; otherwise a
  * one-finger drag pans the camera and a pinch scales the zoom and moves the camera toward the
  * pinch centre.
  */
 private void updateTree(float delta)
 {// bail out early
  if(bAllowHelpStepping&&(help.hasParent()||dlgOrn.hasParent()||dlgOrnCurrent.hasParent()||helpStep!=-1))
	 {if(helpStep!=-1&&Gdx.input.justTouched())
		{if(!help.hasParent())
		 {helpStep++;
			if(helpStep==2)
			 setupOrnamentHelp();
			else if(helpStep==3)
			 setupOrnamentHelp2();
			else if(helpStep==4)
			 {// close the help we have finished
				darkenImg.remove();
				Label l = findCreatedObject("ornHelp");
				if(l!=null) l.remove();
				helpOrnament.remove();
				helpStep = -1; // done!
			 }
		 }
		}
	  treeStage.draw();
	  return;
	 }

  // Panning stops as soon as a pinch starts; bDown marks the start of a drag so the first frame of
  // each new touch moves nothing.
  if (Gdx.input.isTouched() || bForceDown)
	{if(fswGestureListener.thisPtr.isZooming()!=true)
	{if(!bDown)
	{bDown = true;
		dragStartX = Gdx.input.getX();
		dragStartY = Gdx.input.getY();
	}
		float outx = Gdx.input.getX() - dragStartX;
		float outy = Gdx.input.getY() - dragStartY;

		// Screen y grows downward, so only x is negated; scaling by zoom keeps the tree under the
		// finger, e.g. a 40-pixel drag right at zoom 0.5 moves the camera 20 units left.
		camera.translate(-outx * camera.zoom, outy * camera.zoom, 0);

		dragStartX = Gdx.input.getX();
		dragStartY = Gdx.input.getY();
	 }
	else
	 {bDown = false;
	 }
	}
  else
	{bDown = false;
	}

  float nx, ny;
	if(fswGestureListener.thisPtr.isZooming())
	{if(bGetCenter)
		{bGetCenter = false;
			tc = fswGestureListener.thisPtr.getZoomCenter();
			// get the center in the image
			nx = imgTree.getX() + imgTree.getWidth() / 2;
			ny = imgTree.getY() + imgTree.getHeight() / 2;
			// overall center
			startX = camera.position.x;
			startY = camera.position.y;
			diffPoint.x= nx - tc.x;
			diffPoint.y= tc.y - ny;
		}
	float f = fswGestureListener.thisPtr.getZoomAdjustment();
	// getZoomAdjustment is a factor on the scale when the pinch began; the result is clamped to
	// 0.5 to 7.5 times heightScale, so with heightScale 1 a factor of 10 gives 7.5 and zoom 1/7.5.
	float treeScale = lastTreeScale*f;
	boolean clamp = false;
	if(treeScale<cMain.heightScale*0.5f)
	{treeScale = cMain.heightScale*0.5f;
	 clamp = true;
	}
	float max = 7.5f;
	if(treeScale>cMain.heightScale*max)
	 {treeScale = cMain.heightScale*max;
	  clamp = true;
	 }
	 // update zoom and keep scale centered
	 camera.zoom = 1/treeScale;

	// When not clamped, the camera moves by the pinch offset times (1-f) times zoom, so f = 1
	// leaves it at its start; at a limit it stays where it is.
	if(!clamp)
	 {
		float dif = 1-f;
		nx = startX + diffPoint.x*dif*camera.zoom;
		ny = startY + diffPoint.y*dif*camera.zoom;
		camera.position.set(nx,ny,0);
	 }
	}
  else
   {lastTreeScale = 1/camera.zoom;
   bGetCenter = true;
   }

  treeStage.draw();
 }

 @Override
 public void update(float delta)
  {super.update(delta);
   // need to update the timer if present
   if(dlgOrnCurrent.hasParent()&&dlgOrnCurrent.isVisible())
    {Label l = findCreatedObject("timeLeftOnBar");
     l.setText(getOrnamentTimeLeftCondensedString());
    }
   if(bForceHelp&&helpDelay>0)
    {helpDelay -= delta;
     if(helpDelay<=0)
     {bForceHelp=false;
      cPlayerData.setBoolean(cPlayerData.ORNAMENT_FORCE_HELP,false,true);
      help.show(dialogStage);
      cMain.logEvent("ornament_tutorial_part3");
      bAllowHelpStepping = true; // need to do this this way or we won't be able to advance!
     }
    }
   if(activeImages!=null)
    { for (int i = 0; i < activeImages.size; i++)
       { fswAtlasImage img = activeImages.get(i);
         img.update(delta);
         // Finished images are detached, returned to the pool and removed by index; i-- keeps the
         // image that moved into slot i from being skipped.
         if(img.isDone(tweener)) // remove from scene and dispose of
          {img.setUserObject(null);
           imagePool.free(img);
           activeImages.removeIndex(i);
           i--;
          }
       }
     }
   }


 /**
  * No snow is spawned on iOS, as reported by cMain.isOnIOS(). Otherwise 20 flakes a second are
  * accrued, carrying the fraction over between frames; with dt capped at 0.02 a frame adds at most
  * 0.4, so at 60 fps a flake appears about every third frame.
  */
 private void spawnSnow(float dt)
  {if(cMain.isOnIOS())
    return;
   // limit step
   if(dt>0.02f)
    dt=0.02f;
   snowCount += dt * 20f;
   while (snowCount >= 1)
    { float scale = (float) (Math.random() * 0.5f + 0.1f);
     fswAtlasImage img = obtainPooledImage("snow",snowView1);
     img.setPosition(
     (float) (Math.random() * (cMain.gameWidth)), cMain.clientHeight + img.getDisplayHeight());
     img.setScale(scale);
     img.particle.initGravity(-70);
     img.particle.applyImpulse(-(Math.random() * (144f / 180f * Math.PI) + 18f / 180f * Math.PI),
                               (Math.random() * 40f + 20f));
     img.particle.initRotation((Math.random() * 60f + 20f) * (Math.random() < 0.5f ? -1 : 1), 0);
     img.particle.start(10, 0);
     img.particle.userTimer = (float) (Math.random() * 0.2f + 0.1f);
     img.setAlpha(0.9f);
     img.setUserObject("snow");
     snowCount -= 1;
    }
  }

 /**
  * Every pooled image is registered in activeImages as well as the view, which is how update()
  * later finds finished ones and returns them to the pool.
  */
 private fswAtlasImage obtainPooledImage(String name, fswRenderView view)
  {// reuse an old image?
   fswAtlasImage img = imagePool.obtain();

   img.init(ornamentAtlas1, name);

   img.setAlign(Align.center);
   img.setOrigin(Align.center);
   activeImages.add(img);
   view.add(img); // adds automatically to view
   return img;
  }

 /**
  * Detaches the ornament listener, both stage input processors and the overlay renderer, and
  * resets bSkipMenuTexturesDispose after super.dispose() has already run with it.
  */
 public void dispose()
  {super.dispose();
   for (int i = 0; i < ornaments.size; i++)
    {ornaments.get(i).removeListener(ornamentListener);
    }

   // disconnect the stage
   if (input != null)
    {input.removeProcessor(buttonStage);
     input.removeProcessor(treeStage);
    }
   if (buttonStage != null) buttonStage.clear();
   buttonStage = null;
   if (backOverlay != null) backOverlay.dispose();
   background = null;
   bSkipMenuTexturesDispose = false;
  }
 
 private void setupAnimations()
  {
  }

 public void finalizeCreate() {}

 private void treePressed() {}

 private void updateChallenges(float delta) {}

}
