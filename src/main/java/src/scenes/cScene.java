package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.brashmonkey.spriter.Point;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswGroup;
import fsw.gfx.fswHeaderButton;
import fsw.gfx.fswStage;
import fsw.input.fswMouse;
import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;
import fsw.tween.fswTweener;
import fsw.utils.fswString;

import java.util.concurrent.TimeUnit;

import src.data.RewardState;
import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.entity.cAnimation;
import src.entity.cOTaskGroup;

/**
 * Extends InputAdapter so the scene can serve as an InputProcessor; its touch and mouse overrides
 * only feed fswMouse and return false, so events go on to later processors.
 */
public class cScene extends InputAdapter {

    public static boolean bSkipMenuTexturesDispose = false;
    /**
     * Most recently constructed scene; the globe click listener calls snowGlobePressed through it,
     * so a click reaches whichever scene was built last.
     */
    public static cScene thisPtr;

    protected ClickListener buttonListener;
    /**
     * Four task panels, one per ornament objective; they are laid out side by side 384
     * width-scaled units apart, and only the focused one is opaque.
     */
    protected cOTaskGroup[] taskGroups;
    protected Cell inappCell;
    /**
     * findAtlasForOrnament searches ornamentAtlas1 first and falls back to ornamentAtlas2;
     * ornamentAtlas1 must be set before setupTasks and updateTaskInfo read from it.
     */
    protected TextureAtlas ornamentAtlas1;
    protected TextureAtlas ornamentAtlas2;
    /**
     * Six store tab groups stacked in one parent; the child added last draws on top and is the
     * visible tab (see processStorePress).
     */
    private Array<fswGroup> tabs;
    /**
     * Atlas region names for each objective, picked by (ornamentIndex - 1) modulo the array length
     * so they cycle as the ornament number grows.
     */
    protected String[] c1Linkage;
    protected String[] c2Linkage;
    protected String[] c3Linkage;
    protected String[] c4Linkage;

    /**
     * Index 0-3 of the focused task panel; setupTasks clamps it to 3.
     */
    protected int taskIndex;
    /**
     * 1-based ornament whose tasks updateTaskInfo shows; continueCreate sets it to 1.
     */
    protected int ornamentIndex;
    protected int prevOrnamentIndex;
    /**
     * Set to 52 in continueCreate, the same cap that setupTasks and nextWeekProgressionCheck apply
     * to the stored week.
     */
    protected int maxOrnaments;

    protected fswAtlasImage ornamentNext;
    protected fswAtlasImage ornamentCurrent;

    protected TextureAtlas storeAtlas;

    /**
     * Seconds until a full globe shakes again, plus the decaying shake phase and its starting
     * value; updateSnowGlobe uses the two to damp the sideways bounce.
     */
    private float shakeRewardDelay = 0;
    private float shakeAmplitude = 0;
    private float shakeAmplitudeMax = 0;
    protected fswAtlasImage snowGlobe;
    protected fswAtlasImage snowGlobeEmpty;
    /**
     * Rest position of the globe, set by setupSnowGlobe; updateSnowGlobe adds a wobble to it each
     * frame, so it must exist before the first update.
     */
    protected Point globePos;
    /**
     * Running phase in radians for the idle wobble, advanced 1.25 per second.
     */
    protected float globeRad;
    protected Label globeTime;
    /**
     * Alpha from 0 to 1 applied to both globe images; it only ramps gradually in the editor case.
     */
    private float globeFade = 0;

    /**
     * Scene identity compared against "cMenu", "cGame" and "cEditor" to choose the globe
     * behaviour; while it stays "notSet", the generic branches run.
     */
    protected String name = "notSet";

    protected fswDialog nextOrnDlg;
    protected fswDialog resultDlg;
    protected fswDialog snowGlobeHelpDlg;
    protected fswDialog snowGlobeRewardDlg;
    protected fswDialog storeDlg;
    protected fswDialog yesNoDlg;

    /**
     * Tag of the last buy attempt, written by processInappPurchases and appended to the
     * purchase_amount_ event when the result is a success.
     */
    protected String spendString = "";

    private Label debugText;

    /**
     * Starts false and is only reported through isReady.
     */
    protected boolean bReady;

    // ads related
    protected boolean bRewardComplete;
    /**
     * Reward-ad state; this class only initialises it, and the onReward* hooks below are empty
     * here.
     */
    protected RewardState _rewardState = RewardState.not_available;
    /**
     * Ad-break overlay pieces; finalizeCreate sizes adBreakBack, and showAdBreak and
     * postStageRender need adBreakBack and adBreakLabel to be non-null.
     */
    protected fswAtlasImage adBreakBack;
    protected cAnimation adAnim;
    protected Label adBreakLabel;
    protected fswButton adBreakButton;
    /**
     * Seconds left on the ad-break countdown; postStageRender counts it down and floors it at -1.
     */
    protected float adBreakTimer;

    /**
     * Shared multiplexer; the constructor registers lowerStage in it, and showAdBreak empties it
     * for the length of a break.
     */
    protected InputMultiplexer input;

    protected ifswMessageReceiver mainReceiver;

    protected Skin interfaceSkin;
    /**
     * dialogStage is passed in and shared, while lowerStage is created and owned here; dispose
     * only clears the first but disposes the second.
     */
    protected fswStage dialogStage;
    protected fswStage lowerStage;
    protected fswGameBatch batch;
    protected fswMouse mouse;
    protected fswTweener tweener;

    /**
     * Builds only the stages, input wiring and helpers; widgets come later from continueCreate and
     * the setup methods, which read name, the skin and the atlases, so those must be assigned
     * before them.
     */
    public cScene(fswStage stage, fswGameBatch iBatch, Skin skin, ifswMessageReceiver iMainReceiver, InputMultiplexer in) {
        // Assigned first so that listeners created afterwards reach this instance.
        thisPtr = this;
        bReady = false;
        bRewardComplete = false;
        _rewardState = RewardState.not_available;
        input = in;
        mainReceiver = iMainReceiver;
        interfaceSkin = skin;
        dialogStage = stage;
        lowerStage = new fswStage(new ScreenViewport());
        // Registering lowerStage lets it receive touches; dispose removes it from the multiplexer
        // before disposing it.
        input.addProcessor(lowerStage);
        batch = iBatch;
        mouse = new fswMouse(true);
        tweener = new fswTweener();
        // The globe fill gets its own stage, with a fit viewport at client size, so it can be
        // drawn separately under a clip rectangle in updateSnowGlobe.
        globeStage = new fswStage(new FitViewport(cMain.clientWidth, cMain.clientHeight));
        // Every widget made through the create* helpers is appended here, for lookup by name and
        // for disposal.
        createdList = new Array<Object>();
    }

    /**
     * Builds the globe click listener and the next-ornament dialog, and prepares the ornament
     * collections; must run before setupInterface.
     */
    public void continueCreate() {
        // Records the current setup step as "scene_state" through fbInstantGames.
        cMain.thisPtr.fbInstantGames.setString("scene_state", "continueCreate");

        // When the flag is set, a warning label is pinned at the origin of the shared dialog
        // stage, so it shows over every scene that uses that stage.
        if (cMain.bDisableAppsFlyer) {
            debugText = new Label("DO NOT RELEASE cMain.bDisableAppsFlyer is set to TRUE, set to FALSE before releasing.", interfaceSkin);
            debugText.setPosition(0, 0);
            dialogStage.addActor(debugText);
        }

        /*
            * Click listener for the snow globe
            */
        buttonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calls through the static thisPtr rather than this instance, so the click goes to
                // the most recently constructed scene.
                cScene.thisPtr.snowGlobePressed();
            }
        };

        ornamentIndex = 1;

        maxOrnaments = 52;
        // Prepares the static ornament collections before any task counts are queried.
        cOrnamentTaskData.setupOrnamentCollections();

        /*
            * Next ornament dialog
            */
        nextOrnDlg = new fswDialog("nextOrnDlg", "", interfaceSkin, "hint_back");
        nextOrnDlg.setPrefSize(540, 365);
        nextOrnDlg.setKeepWithinStage(false);

        Label header = createLabel(cMain.iLauncherPtr.getString("christmas_ornaments"), interfaceSkin, "LevelFont", "nextOrnHeader");
        nextOrnDlg.getContentTable().row();
        nextOrnDlg.getContentTable().add(header).expandY().top().padTop(40);

        // Building this text also runs the week rollover check; update rewrites the label every
        // frame while the dialog is on a stage, finding it by the name "nextOrnBody".
        Label label = createLabel(cMain.iLauncherPtr.getString("next_ornament_time", getOrnamentTimeLeftString()), interfaceSkin, "LevelFont", "nextOrnBody");
        label.setAlignment(Align.center);
        label.setWrap(true);

        nextOrnDlg.getContentTable().row();
        // The body is wrapped at 80% of the dialog's preferred width, 432 of 540 units.
        nextOrnDlg.getContentTable().add(label).expandY().align(Align.center).width(nextOrnDlg.getPrefWidth() * 0.8f);

        // The OK button gets its own receiver, which only hides this dialog instead of routing
        // through mainReceiver.
        ifswMessageReceiver closeOrnDlg = new ifswMessageReceiver() {
            @Override
            public Object message(String type, Object... params) {
                nextOrnDlg.hide();
                return null;
            }
        };

        nextOrnDlg.getContentTable().row();
        fswButton okButton = createButton(closeOrnDlg, interfaceSkin, "btnCloseOrnDlg", "default", "", 1, cMain.iLauncherPtr.getString("ok"), 0, 0, 1.0f, 0.80f, storeAtlas);
        okButton.setUserObject("close");
        nextOrnDlg.getContentTable().add(okButton).width(160).height(60).pad(10).expand().fillX().padBottom(30).padLeft(50);
    }

    /**
     * Returns ornamentAtlas1 when it holds the region, otherwise ornamentAtlas2 without checking
     * it; for a name found in neither atlas, the caller's findRegion on ornamentAtlas2 returns
     * null.
     */
    public TextureAtlas findAtlasForOrnament(String string) {
        if (ornamentAtlas1.findRegion(string) != null)
            return ornamentAtlas1;
        else
            return ornamentAtlas2;
    }

    public fswGameBatch getBatch() {
        return batch;
    }

    /**
     * Builds the four task panels, focuses the first unfinished objective of the stored week, and
     * creates the time label; needs ornamentAtlas1, interfaceSkin and the ornament task data to be
     * ready.
     */
    public void setupTasks() {
        c1Linkage = new String[]{"block0", "block1", "block2", "block3", "block4", "block5"};
        c2Linkage = new String[]{"powerup1", "powerup2", "powerup3"};
        c3Linkage = new String[]{"task_win"};
        c4Linkage = new String[]{"chain2", "chocolate1"};

        // taskGroups and tgHelp are created together, so updateTaskInfo's null check on taskGroups
        // also guards its writes into tgHelp.
        taskGroups = new cOTaskGroup[4];
        tgHelp = new fswAtlasImage[4];

        if (cOrnamentTaskData.thisPtr != null)
            cOrnamentTaskData.thisPtr.getMinLevelRequired(ornamentIndex);

        // These body texts are placeholders; updateTaskInfo, called just below, replaces them with
        // localised counts unless the task data instance is missing.
        taskGroups[0] = new cOTaskGroup(ornamentAtlas1, interfaceSkin, c1Linkage[0], cMain.iLauncherPtr.getString("task_header", 1), "Clear 50 Blue Bows\n\nSwipe To Left", "simple", true);
        taskGroups[1] = new cOTaskGroup(ornamentAtlas1, interfaceSkin, c2Linkage[0], cMain.iLauncherPtr.getString("task_header", 2), "Create 4 Powerups in Grid\n\nSwipe Left or Right", "simple", true);
        taskGroups[2] = new cOTaskGroup(ornamentAtlas1, interfaceSkin, c3Linkage[0], cMain.iLauncherPtr.getString("task_header", 3), "Complete 4 levels without losing\n\nSwipe Left or Right", "simple", true);
        taskGroups[3] = new cOTaskGroup(ornamentAtlas1, interfaceSkin, c4Linkage[0], cMain.iLauncherPtr.getString("task_header", 4), "Break 50 Chains\n\nSwipe To Right", "simple", true);

        // First pass: scale each panel, lay it out from index 0, and hide it by zeroing its alpha.
        for (int i = 0; i < 4; i++) {
            taskGroups[i].setScale(cMain.heightScale * 0.75f);
            // x is the screen centre minus half the panel width, plus i * 384 * widthScale; with
            // widthScale 1 the panels sit 0, 384, 768 and 1152 units right of centre.
            taskGroups[i].setPosition(cMain.clientWidth / 2 - taskGroups[i].getWidth() / 2 + i * 384 * cMain.widthScale, cMain.clientHeight - cMain.heightScale * 602.0f);
            taskGroups[i].setColor(1, 1, 1, 0);
        }

        updateTaskInfo();

        taskIndex = 0;

        // The stored week is capped at 52, the same cap nextWeekProgressionCheck applies.
        int week = cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK);
        if (week > 52) {
            week = 52;
        }

        int nextTaskIdx = 0;
        // Each objective whose count is at or below zero moves focus to the one after it, and the
        // last completed index wins. For counts {0, 0, 5, 9}, nextTaskIdx is 2; when all four are
        // zero it becomes 4 and is clamped to 3.
        for (int i = 0; i < 4; i++) {
            if (cOrnamentTaskData.thisPtr == null)
                continue;
            // Task data is a flat array with four entries per week, so week 3 reads indexes 8 to
            // 11.
            if (cOrnamentTaskData.thisPtr.ornamentTaskData[(week - 1) * 4 + i] <= 0) {
                // task complete, focus the one after it
                nextTaskIdx = i + 1;
                taskIndex = nextTaskIdx;
                if (taskIndex > 3) {
                    taskIndex = 3;
                    nextTaskIdx = 3;
                }
            }
        }
        // Second pass: shifts every panel so the focused one is centred and the others sit 384 *
        // widthScale per step to either side; only the focused panel becomes opaque.
        for (int i = 0; i < 4; i++) {
            taskGroups[i].setPosition(cMain.clientWidth / 2 - taskGroups[i].getWidth() / 2 + (i - nextTaskIdx) * 384 * cMain.widthScale, cMain.clientHeight - cMain.heightScale * 602.0f);
            if (i == nextTaskIdx) {
                taskGroups[i].setColor(1, 1, 1, 1);
            }
        }

        String timeLeft = getOrnamentTimeLeftString();
        timeLabel = createLabel(cMain.iLauncherPtr.getString("time_ornament", timeLeft), interfaceSkin, "LevelFont", "collection_help");
        timeLabel.setAlignment(Align.center);
        timeLabel.setFontScale(cMain.multFontScale(cMain.heightScale * 0.75f));
        // Centred horizontally, 502 height-scaled units below the top of the client area, above
        // the panels at 602.
        timeLabel.setPosition(cMain.clientWidth / 2.0f - timeLabel.getWidth() / 2, cMain.clientHeight - cMain.heightScale * 502.0f);

        taskGroups[taskIndex].setColor(1, 1, 1, 1);

        // Runs the rollover last, so an expired week advances and the panels just built are
        // refreshed through updateTaskInfo.
        nextWeekProgressionCheck();
    }

    /**
     * Refreshes the images, texts, progress and help icons of the four panels for ornamentIndex;
     * it does nothing until setupTasks has built the panels, or while the task data instance is
     * missing.
     */
    protected void updateTaskInfo() {
        if (taskGroups == null)
            return;

        if (cOrnamentTaskData.thisPtr == null)
            return;

        String[] c1Name = new String[]{cMain.iLauncherPtr.getString("orn1"), cMain.iLauncherPtr.getString("orn2"), cMain.iLauncherPtr.getString("orn3"), cMain.iLauncherPtr.getString("orn4"), cMain.iLauncherPtr.getString("orn5"), cMain.iLauncherPtr.getString("orn6")};
        String[] c2Name = new String[]{cMain.iLauncherPtr.getString("p1"), cMain.iLauncherPtr.getString("p2"), cMain.iLauncherPtr.getString("p3")};
        String[] c3Name = new String[]{"in a row without losing"};
        String[] c4Name = new String[]{cMain.iLauncherPtr.getString("block1"), cMain.iLauncherPtr.getString("block2")};

        // Counts left come from the shared instance, while totals come from a static helper; the
        // two feed setPercentComplete below.
        int c1Count = cOrnamentTaskData.thisPtr.getTaskCountLeft(ornamentIndex, 1);
        int c2Count = cOrnamentTaskData.thisPtr.getTaskCountLeft(ornamentIndex, 2);
        int c3Count = cOrnamentTaskData.thisPtr.getTaskCountLeft(ornamentIndex, 3);
        int c4Count = cOrnamentTaskData.thisPtr.getTaskCountLeft(ornamentIndex, 4);

        int c1Max = cOrnamentTaskData.getTotalTaskCount(ornamentIndex, 1);
        int c2Max = cOrnamentTaskData.getTotalTaskCount(ornamentIndex, 2);
        int c3Max = cOrnamentTaskData.getTotalTaskCount(ornamentIndex, 3);
        int c4Max = cOrnamentTaskData.getTotalTaskCount(ornamentIndex, 4);

        // Start of this ornament's four entries in the flat task array; for example, ornament 2
        // reads entries 4 to 7.
        int ornamentBase = (ornamentIndex - 1) * 4;
        // Names cycle with the ornament: for ornamentIndex 8, (8 - 1) % 6 = 1 picks the second
        // block name, % 3 = 1 the second powerup and % 2 = 1 the second entry of the fourth list.
        String task1 = cMain.iLauncherPtr.getString("destroy_task", c1Count, c1Name[(ornamentIndex - 1) % 6]);
        String task2 = cMain.iLauncherPtr.getString("form_task", c2Count, c2Name[(ornamentIndex - 1) % 3]);
        String task3 = cMain.iLauncherPtr.getString("win_task", c3Count);
        String task4 = cMain.iLauncherPtr.getString("destroy_task", c4Count, c4Name[(ornamentIndex - 1) % 2]);

        String collectionNames[] = new String[]{cMain.iLauncherPtr.getString("destroy"), cMain.iLauncherPtr.getString("form"), cMain.iLauncherPtr.getString("win"), cMain.iLauncherPtr.getString("destroy")};

        // Images follow the same modulo rule as the names; the third list has one entry, so % 1
        // always selects "task_win".
        taskGroups[0].setImage(c1Linkage[(ornamentIndex - 1) % 6]);
        taskGroups[1].setImage(c2Linkage[(ornamentIndex - 1) % 3]);
        taskGroups[2].setImage(c3Linkage[(ornamentIndex - 1) % 1]);
        taskGroups[3].setImage(c4Linkage[(ornamentIndex - 1) % 2]);
        taskGroups[0].setBodyText(task1, collectionNames[0]);
        taskGroups[1].setBodyText(task2, collectionNames[1]);
        taskGroups[2].setBodyText(task3, collectionNames[2]);
        taskGroups[3].setBodyText(task4, collectionNames[3]);
        taskGroups[0].setPercentComplete(c1Count, c1Max);
        taskGroups[1].setPercentComplete(c2Count, c2Max);
        taskGroups[2].setPercentComplete(c3Count, c3Max);
        taskGroups[3].setPercentComplete(c4Count, c4Max);

        // Help icons for objectives 1 and 4 may sit in either ornament atlas, so they go through
        // findAtlasForOrnament, while objectives 2 and 3 are read from ornamentAtlas1 only. New
        // images are created on every call.
        tgHelp[0] = new fswAtlasImage(findAtlasForOrnament(c1Linkage[(ornamentIndex - 1) % 6]).findRegion(c1Linkage[(ornamentIndex - 1) % 6]), c1Linkage[(ornamentIndex - 1) % 6]);
        tgHelp[1] = new fswAtlasImage(ornamentAtlas1.findRegion(c2Linkage[(ornamentIndex - 1) % 3]), c2Linkage[(ornamentIndex - 1) % 3]);
        tgHelp[2] = new fswAtlasImage(ornamentAtlas1.findRegion(c3Linkage[(ornamentIndex - 1) % 1]), c3Linkage[(ornamentIndex - 1) % 1]);
        tgHelp[3] = new fswAtlasImage(findAtlasForOrnament(c4Linkage[(ornamentIndex - 1) % 2]).findRegion(c4Linkage[(ornamentIndex - 1) % 2]), c4Linkage[(ornamentIndex - 1) % 2]);

        // resize into box for correct scale
        for (int i = 0; i < 4; i++) {
            tgHelp[i].setScale(cMain.heightScale * 0.6f);
        }

        int[] ornTaskData = cOrnamentTaskData.thisPtr.ornamentTaskData;

        // Later matches overwrite earlier ones. The last text set wins: complete or go-back, then
        // previous-first, then not-available. A finished objective in a future week therefore
        // still shows complete.
        for (int i = 0; i < 4; i++) {
            if (ornamentIndex > cOrnamentTaskData.thisPtr.currentWeek) {
                // week not yet active
                taskGroups[i].setBodyText(cMain.iLauncherPtr.getString("not_available"), collectionNames[i]);
            }
            // The i != 0 test stops the first objective from looking before this ornament's base
            // entry.
            if (i != 0 && ornTaskData[ornamentBase + i - 1] > 0) {
                // previous objective still incomplete
                taskGroups[i].setBodyText(cMain.iLauncherPtr.getString("prev_first"), collectionNames[i]);
            }
            if (ornTaskData[ornamentBase + i] <= 0) {
                // this one is complete
                taskGroups[i].setBodyText(cMain.iLauncherPtr.getString("complete"), collectionNames[i]);
            } else if (ornTaskData[ornamentBase + i] > 0 && ornamentIndex < cOrnamentTaskData.thisPtr.currentWeek) {
                // this one is incomplete, but you are allowed to go back
                taskGroups[i].setBodyText(cMain.iLauncherPtr.getString("not_available_goto", cOrnamentTaskData.thisPtr.currentWeek), collectionNames[i]);
            }
        }


    }

    /**
     * Fraction of the week still left: remaining milliseconds over 604,800,000. With 3.5 days left
     * it returns 0.5; with no stored end time it is about 1; past the deadline it is negative,
     * since nothing clamps it.
     */
    protected float getOrnamentTimeLeftPercentage() {
        // A missing end time defaults to seven days from now, so a fresh profile reads as a full
        // week ahead; the time methods below share this default.
        long ornamentTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7l));
        long currentTime = System.currentTimeMillis();
        long diff = ornamentTime - currentTime;

        float msTime = (float)((1000 * 60 * 60 * 24 * 7l));
        return ((float)diff) / msTime;
    }

    /**
     * Formats the remaining time as days, hours, minutes and seconds through fswString.timePad,
     * and may roll the week over as a side effect.
     */
    protected String getOrnamentTimeLeftString() {
        long ornamentTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7l));
        long currentTime = System.currentTimeMillis();
        long diff = ornamentTime - currentTime;

        // test for advancing week
        nextWeekProgressionCheck();

        // Integer division and remainders split the difference; for example, 90,061,000 ms gives 1
        // day, 1 hour, 1 minute and 1 second.
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        return fswString.timePad(diffDays, diffHours, diffMinutes, diffSeconds);
    }

    /**
     * Days elapsed in the current week, computed as 7 minus the whole days left, truncated by
     * TimeUnit. With 3.5 days left, toDays gives 3 and this returns 4; after the deadline it
     * returns 7, then values above 7 until the week rolls over.
     */
    protected int getDaysDone() {
        long ornamentTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7l));
        long currentTime = System.currentTimeMillis();
        long diff = ornamentTime - currentTime;

        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        int daysDone = 7 - ((int)diffDays);

        return daysDone;
    }

    /**
     * Short countdown: whole days, counted up by one, while at least a day remains; otherwise
     * hours, minutes and seconds. With 1 day 5 hours left, diffDays 1 becomes 2 and is shown with
     * the plural string.
     */
    protected String getOrnamentTimeLeftCondensedString() {
        long ornamentTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7l));
        long currentTime = System.currentTimeMillis();
        long diff = ornamentTime - currentTime;

        // see if we should set a new ornament week
        nextWeekProgressionCheck();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        if (diffDays >= 1) {
            // at least a day left, round up and show the days
            diffDays += 1;
            String str = cMain.iLauncherPtr.getString("days_string_plural", diffDays);
            if (diffDays == 1) {
                str = cMain.iLauncherPtr.getString("days_string", diffDays);
            }
            return str;
        } else {
            return fswString.timePad(diffHours, diffMinutes, diffSeconds);
        }
    }

    /**
     * Once the stored end time has passed, advances the week by one (capped at 52), starts a new
     * period from now, saves both values and refreshes the panels. Only one week advances per call
     * even if several periods were missed, because the new end time counts from the current time.
     */
    protected void nextWeekProgressionCheck() {
        long ornamentTime = cPlayerData.getLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7l));
        long currentTime = System.currentTimeMillis();
        long diff = ornamentTime - currentTime;

        // progress to next !
        if (diff <= 0) {
            int newWeek = cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK) + 1;
            if (newWeek > 52) {
                newWeek = 52;
            }
            // The new week is also sent to fbInstantGames under "progression_ornament_week" before
            // being stored locally.
            cMain.thisPtr.fbInstantGames.setInt("progression_ornament_week", newWeek);
            cPlayerData.setInteger(cPlayerData.ORNAMET_CURRENT_WEEK, newWeek);

            // Seven days in milliseconds; the 7l literal makes the product a long. Debug mode
            // shortens the period to 60 * 4 * 1000 = 240,000 ms, four minutes.
            long timeAdd = 1000 * 60 * 60 * 24 * 7l;
            if (cMain.bDebugMode) {
                timeAdd = 60 * 4l * 1000l;
            }
            cPlayerData.setLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (timeAdd), false);
            // Keeps the in-memory week in step with the stored one, so updateTaskInfo compares
            // against the new value.
            if (cOrnamentTaskData.thisPtr != null)
                cOrnamentTaskData.thisPtr.currentWeek = newWeek;

            // One flush persists both the week and the new end time.
            cPlayerData.flush();

            updateTaskInfo();
        }
    }


    /**
     * Holds only the globe fill image; it is drawn by hand in updateSnowGlobe, then taken out of
     * the multiplexer and disposed in dispose.
     */
    private fswStage globeStage;

    /**
     * Creates the two globe images, the countdown label and the help and reward dialogs. The empty
     * globe and the label go on the given stage and take clicks, while the fill image goes on
     * globeStage so it can be clipped to the fill level.
     */
    private void setupSnowGlobe(TextureAtlas atlas, fswStage stage, ifswMessageReceiver mainReceiver) {
        fswButton button;

        // Scale relative to a 768-unit-high layout; a client height of 1536 gives 2.0.
        float heightScale = cMain.clientHeight / 768.0f;

        globeTime = new Label("30:00", interfaceSkin, "LevelFont");
        globeTime.setAlignment(Align.center);
        globeTime.setTouchable(Touchable.disabled);
        globeTime.setFontScale(cMain.multFontScale(heightScale));
        globeTime.setVisible(false);

        snowGlobe = new fswAtlasImage(atlas.findRegion("globe"), "globe");
        snowGlobeEmpty = new fswAtlasImage(atlas.findRegion("globe_empty"), "globe_empty");
        snowGlobeEmpty.setScale(heightScale);
        snowGlobe.setScale(heightScale);

        // Only the menu places the globe beside an existing button; other scenes put it at the
        // origin at 60% of the height scale, so 2.0 becomes 1.2.
        boolean inMenu = this.getName().equals("cMenu");

        if (inMenu) {
            setupSnowGlobePosition();
        } else {
            // hard set
            globePos = new Point(0f, 0f);
            heightScale = heightScale * 0.6f;
            globeTime.setFontScale(cMain.multFontScale(heightScale * 0.9f));

            snowGlobeEmpty.setScale(heightScale);
            snowGlobe.setScale(heightScale);
        }

        globeRad = 0;

        snowGlobe.setPosition(globePos.x, globePos.y);
        snowGlobeEmpty.setPosition(globePos.x, globePos.y);
        stage.addActor(this.snowGlobeEmpty);
        stage.addActor(this.globeTime);
        globeStage.addActor(this.snowGlobe);
        // Clicks pass through the moving fill image to the empty globe, which carries
        // buttonListener; that listener is only set once continueCreate has run.
        snowGlobe.setTouchable(Touchable.disabled);
        snowGlobeEmpty.setTouchable(Touchable.enabled);
        snowGlobeEmpty.addListener(buttonListener);

        snowGlobeHelpDlg = new fswDialog("snowGlobeHelpDlg", "", interfaceSkin, "hint_back");

        Label header = createLabel(cMain.iLauncherPtr.getString("snow_globe_bonus"), interfaceSkin, "LevelFont", "snowGlobeHelpHeader");
        // A font scale of 392 over the unscaled width fits the header to about 392 units.
        header.setFontScale(392.0f / header.getWidth());

        snowGlobeHelpDlg.setPrefSize(560, 470);
        snowGlobeHelpDlg.getContentTable().add(header).expandY().align(Align.top).padTop(40f);
        snowGlobeHelpDlg.getContentTable().row();

        Label label = createLabel(cMain.iLauncherPtr.getString("snow_globe_help"), interfaceSkin, "LevelFont", "snowGlobeHelpBody");
        label.setFontScale(cMain.multFontScale(0.7f));
        label.setWrap(true);
        label.setAlignment(Align.center);

        snowGlobeHelpDlg.getContentTable().add(label).expandY().width(snowGlobeHelpDlg.getPrefWidth() * 0.8f);

        // powerups granted by a full globe
        fswGroup group = createGroup("globeBonusGroup");
        // Three icons 70 units apart, each labelled x3, matching the three of each powerup that
        // collectSnowGlobeRewards grants.
        group.addActor(createPowerupGroupText("powerup_icon_bomb", 3, 0, atlas));
        group.addActor(createPowerupGroupText("powerup_icon_crossbomb", 3, 70, atlas));
        group.addActor(createPowerupGroupText("powerup_icon_present", 3, 140, atlas));

        snowGlobeHelpDlg.getContentTable().row();
        snowGlobeHelpDlg.getContentTable().add(group).align(Align.center);


        // Built with fswButton.create directly, so this button is not added to createdList and
        // findCreatedObject cannot find it.
        button = fswButton.create(mainReceiver, interfaceSkin, "btnCloseSnowGlobeHelp", "smallButton", "", 1, cMain.iLauncherPtr.getString("ok"), 0, 0, 1.0f, 1.0f, atlas);
        snowGlobeHelpDlg.getContentTable().row();
        snowGlobeHelpDlg.getContentTable().add(button).expandY().growX().padLeft(120).padRight(120).padBottom(30);

        setupSnowGlobeDialog(atlas, mainReceiver);

    }

    /**
     * Sizes and places the globe next to a menu button: the rewarded-ad button when it exists and
     * is visible, otherwise the shop button, otherwise the sound toggle.
     */
    protected void setupSnowGlobePosition() {
        float heightScale = cMain.clientHeight / 768.0f;
        snowGlobeEmpty.setScale(heightScale);
        snowGlobe.setScale(heightScale);

        fswButton button = this.findCreatedObject("btnRewardedAd");
        if (button == null || (button != null && !button.isVisible()))
            button = this.findCreatedObject("btnShop");
        if (button == null)
            button = this.findCreatedObject("btnSfxToggle");

        // match size to button
        float globeScale = button.getDisplayWidth() / snowGlobeEmpty.getDisplayWidth() * 1.20f * button.getScaleX();
        globeTime.setFontScale(cMain.multFontScale(globeScale * 0.9f));

        snowGlobeEmpty.setScale(globeScale);
        snowGlobe.setScale(globeScale);

        // Anchors the globe 7 * heightScale left of the button and one button height plus 5 *
        // heightScale below the button's y.
        globePos = new Point(button.getX() - 7 * heightScale, button.getY() - button.getDisplayHeight() - 5 * heightScale);
    }

    /**
     * Builds the dialog shown when the globe is full; its collect button sends
     * "btnCollectSnowGlobeReward" to mainReceiver and, like the help dialog's button, is not
     * stored in createdList.
     */
    protected void setupSnowGlobeDialog(TextureAtlas atlas, ifswMessageReceiver mainReceiver) {
        snowGlobeRewardDlg = new fswDialog("snowGlobeRewardDlg", "", interfaceSkin, "hint_back");

        Label header = createLabel(cMain.iLauncherPtr.getString("snow_globe_bonus"), interfaceSkin, "LevelFont", "snowGlobeHelpHeader");
        header.setFontScale(378.0f / header.getWidth());

        snowGlobeRewardDlg.setPrefSize(540, 450);
        snowGlobeRewardDlg.getContentTable().add(header).expandY().align(Align.top).padTop(40f);
        snowGlobeRewardDlg.getContentTable().row();

        Label label = createLabel(cMain.iLauncherPtr.getString("tap_collect"), interfaceSkin, "LevelFont", "snowGlobeHelpBody");
        label.setFontScale(cMain.multFontScale(1.0f));
        label.setAlignment(Align.center);
        label.setWrap(true);

        snowGlobeRewardDlg.getContentTable().add(label).expandY().width(432);

        // powerups granted by a full globe
        fswGroup group = createGroup("globeBonusGroup");
        group.addActor(createPowerupGroupText("powerup_icon_bomb", 3, 0, atlas));
        group.addActor(createPowerupGroupText("powerup_icon_crossbomb", 3, 70, atlas));
        group.addActor(createPowerupGroupText("powerup_icon_present", 3, 140, atlas));

        snowGlobeRewardDlg.getContentTable().row();
        snowGlobeRewardDlg.getContentTable().add(group).align(Align.center);


        fswButton button = fswButton.create(mainReceiver, interfaceSkin, "btnCollectSnowGlobeReward", "smallButton", "", 1, cMain.iLauncherPtr.getString("collect"), 0, 0, 1.0f, 1.0f, atlas);

        snowGlobeRewardDlg.getContentTable().row();
        snowGlobeRewardDlg.getContentTable().add(button).expandY().growX().padLeft(120).padRight(120).padBottom(30);
    }

    /**
     * Grants three bombs, three cross bombs and three presents, forces powerups on, resets the
     * session timer through cMain and closes the reward dialog; updatePowerupText then lets a
     * subclass refresh its counts.
     */
    protected void collectSnowGlobeRewards() {
        cMain.logEvent("collect_snow_globe_rewards");
        cPlayerData.addInteger(cPlayerData.BOMBS, 3);
        cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 3);
        cPlayerData.addInteger(cPlayerData.PRESENTS, 3);
        fswSound.playSoundStatic("buy");
        cPlayerData.setBoolean(cPlayerData.FORCE_POWERUPS, true, true);

        cMain.thisPtr.resetSessionTime();

        snowGlobeRewardDlg.hide();

        updatePowerupText();
    }

    /**
     * Empty here; called after a globe collection and after a successful purchase.
     */
    protected void updatePowerupText() {
        // meant to be overridden
    }

    /**
     * Globe clicks are ignored while the menu's GDPR block is on. Otherwise a globe that is not
     * yet full opens the help dialog and a full one opens the reward dialog, each only when that
     * dialog and dialogStage exist.
     */
    public void snowGlobePressed() {
        if (cMenu.bGDPRBlock)
            return;

        boolean showHelp = !cMain.thisPtr.isSnowGlobeFull();

        if (showHelp) {
            if ((snowGlobeHelpDlg != null) && (dialogStage != null))
                snowGlobeHelpDlg.show(dialogStage);
        } else {
            if ((snowGlobeRewardDlg != null) && (dialogStage != null))
                snowGlobeRewardDlg.show(dialogStage);
        }
    }

    /**
     * Per-frame globe work for every scene except cGame: fade and visibility, the idle wobble, the
     * shake of a full globe, and drawing the fill clipped to the fill percentage. It ends and
     * restarts the batch around the separate globeStage draw, so it must be called between
     * batch.begin and batch.end.
     */
    protected void updateSnowGlobe(float delta) {
        if (getName().equals("cGame"))
            return;

        float snowGlobePercent = cMain.thisPtr.getSnowGlobeFillPercent();
        boolean showReward = cMain.thisPtr.isSnowGlobeFull();
        // 150 units is the fill's unscaled height used for the clip; at scale 1.2 a full globe
        // clips 180 units.
        float scaledSnowGlobeHeight = 150 * snowGlobe.getScaleX();
        float bounceX = 0;

        // Only the editor, when its canShowGlobe is false, hides the globe until it is full, then
        // fades it in over one second by adding delta each frame.
        if (getName().equals("cEditor") && !canShowGlobe()) {
            // only fade the globe in once it is full
            if (snowGlobePercent >= 0.9999f) {
                globeFade += delta;
                if (globeFade >= 1.0f)
                    globeFade = 1.0f;

                this.snowGlobeEmpty.setTouchable(Touchable.enabled);
                snowGlobeEmpty.setVisible(true);
                globeTime.setVisible(true);
            } else {
                globeFade = 0.0f;
                this.snowGlobeEmpty.setTouchable(Touchable.disabled);
                snowGlobeEmpty.setVisible(false);
                globeTime.setVisible(false);
            }
        } else {
            globeTime.setVisible(true);
            this.snowGlobeEmpty.setVisible(true);
            globeFade = 1.0f;
        }

        this.snowGlobe.setAlpha(globeFade);
        this.snowGlobeEmpty.setAlpha(globeFade);

        if (showReward) {
            // shake the full globe now and then
            shakeRewardDelay -= delta;
            if (shakeRewardDelay <= 0.0f) {
                shakeRewardDelay = ((float) Math.random() * 5.00f) + 3.5f;
                shakeAmplitude = 31.415926f;
                shakeAmplitudeMax = shakeAmplitude;

                fswSound.playSoundStatic("shake_dialog", 0.25f);
            }

            if (shakeAmplitude > 0) {
                // The sideways bounce is sin(phase) times phase / start times 6, so it peaks near
                // 6 units and shrinks to zero. The phase falls 40 per second from 31.415926,
                // ending the shake after about 0.79 seconds.
                bounceX = ((float) Math.sin(shakeAmplitude) * (shakeAmplitude / shakeAmplitudeMax)) * 6f;
                shakeAmplitude -= 40.0f * delta;
            }
        }

        // Two sine and cosine products give a slow drift of at most 2 units sideways and 10 units
        // vertically around globePos.
        globeRad += delta * 1.25f;
        snowGlobe.setPosition(globePos.x + ((float) Math.sin(globeRad * 1.1f) * (float) Math.cos(globeRad * 0.8f) * 2.0f) + bounceX,
                globePos.y + ((float) Math.sin(globeRad) * (float) Math.cos(globeRad * 1.25f) * 10.0f));

        // The empty globe copies the fill's position, so both move together and the click area
        // follows the wobble.
        snowGlobeEmpty.setPosition(snowGlobe.getX(), snowGlobe.getY());

        // Ending and restarting the batch flushes pending sprites, so the fill is drawn after them
        // under its own clip rectangle.
        batch.end();
        batch.begin();

        // For cEditor with canShowGlobe false, the fill is drawn only when the globe is full and
        // no fade transition is running.
        boolean canShowGlobe = canShowGlobe();
        if ((getName().equals("cGame") || getName().equals("cEditor")) && !canShowGlobe()) {
            if (cMain.thisPtr.getTransitionState() == cMain.FadeState.FadeNone)
                canShowGlobe = cMain.thisPtr.isSnowGlobeFull();
        }



        if (canShowGlobe) {
            // The clip starts 36 scaled units above the image's bottom and grows with the fill; at
            // scale 1 and 50% fill it is 75 units tall. When clipBegin returns false, the fill is
            // hidden for this draw and clipEnd is skipped.
            float clipHeight = scaledSnowGlobeHeight * snowGlobePercent;
            boolean clipped = snowGlobe.clipBegin(snowGlobe.getX(), snowGlobe.getY() + snowGlobe.getScaleX() * 36, snowGlobe.getDisplayWidth(), clipHeight);
            snowGlobe.setVisible(clipped);
            globeStage.draw();

            if (clipped)
                snowGlobe.clipEnd();
        }

        String strMinutesLeft = cMain.thisPtr.getSnowGlobeTimeLeft();
        globeTime.setText(strMinutesLeft);

        // The label is recentred on the empty globe after each text change, because the width of
        // the text can vary.
        globeTime.setPosition(snowGlobeEmpty.getX() + (snowGlobeEmpty.getDisplayWidth() / 2) - (globeTime.getWidth() / 2), snowGlobeEmpty.getY() + (snowGlobeEmpty.getDisplayHeight() / 2) - (globeTime.getHeight() / 2));

        // Flushes the globe drawing before the caller continues with the batch.
        batch.end();
        batch.begin();
    }

    /**
     * Help icons for the four objectives, rebuilt on every updateTaskInfo call.
     */
    protected fswAtlasImage tgHelp[];

    /**
     * Countdown label created in setupTasks.
     */
    protected Label timeLabel;

    /**
     * Builds the snow globe, then the store and purchase result dialogs. The globe is hidden at
     * once in cGame, cEditor and cMenu; updateSnowGlobe, which skips cGame, can show it again in
     * the other two.
     */
    protected void setupInterface(TextureAtlas atlas, ifswMessageReceiver mainReceiver, fswStage stage, ClickListener listener) {

        setupSnowGlobe(atlas, stage, mainReceiver);

        if (getName().equals("cGame") || getName().equals("cEditor") || getName().equals("cMenu")) {
            snowGlobeEmpty.setVisible(false);
        }



        fswButton button;

        Label label = new Label(cMain.iLauncherPtr.getString("get_powerups"), interfaceSkin, "LevelFont");

        label.setAlignment(Align.center);

        /*
         * Store Dialog
         */
        storeDlg = new fswDialog("storeDlg", "", interfaceSkin, "hint_back");
        // The special-offer layout is 60 units taller to fit its two extra label rows.
        if (cMain.bInappSpecial) {
            storeDlg.setSize(810, 690);
            storeDlg.setPrefSize(810, 690);
        } else {
            storeDlg.setSize(810, 630);
            storeDlg.setPrefSize(810, 630);
        }

        storeDlg.setKeepWithinStage(false);

        label.setFontScale(cMain.multFontScale(1.25f));
        button = fswButton.create(mainReceiver, interfaceSkin, "btnCloseStore", "roundMenuButton", "x", 1, "", 0, 0, 1.0f, 1.0f, atlas);
        Table header = createTable("top", interfaceSkin);
        header.align(Align.top);
        // An empty expanding cell on the left balances the close button on the right, keeping the
        // title centred.
        header.add().expandX().align(Align.top);
        header.add(label).align(Align.top).pad(10).expandX().padTop(50);
        header.add(button).align(Align.topRight).right().padRight(10).padTop(10).expandX();
        storeDlg.getContentTable().add(header).growX().align(Align.top).expandY();

        if (cMain.bInappSpecial) {
            Label label5 = createLabel(cMain.iLauncherPtr.getString("christmas_special"), interfaceSkin, "LevelFont", "bonusLabel");
            label5.setAlignment(Align.center);
            storeDlg.getContentTable().row();
            storeDlg.getContentTable().add(label5).align(Align.top).align(Align.center);
            Label updatedLabel = createLabel(cMain.iLauncherPtr.getString("updated_values"), interfaceSkin, "LevelFont", "bonusLabel");
            updatedLabel.setAlignment(Align.center);
            updatedLabel.setFontScale(cMain.multFontScale(0.75f));
            storeDlg.getContentTable().row();
            storeDlg.getContentTable().add(updatedLabel).align(Align.top).align(Align.center);
        }

        fswAtlasImage backImg;
        // Tab buttons are siblings of the tab groups inside tabStacker; each group passes touches
        // only to its children, and its background and icon are not touchable.
        fswGroup tabStacker = new fswGroup();
        tabs = new Array<fswGroup>();
        Array<String> imgNames = new Array<String>();
        imgNames.add("powerup_icon_bomb", "powerup_icon_crossbomb", "powerup_icon_present", "powerup_icon_hammer");
        imgNames.add("powerup_icon_time", "powerup_icon_bombs");
        fswAtlasImage imgButton;
        for (int tab = 0; tab < 6; tab++) {
            tabs.add(new fswGroup());
            backImg = new fswAtlasImage(storeAtlas.findRegion("tab" + (tab + 1)), "tab" + (tab + 1));
            backImg.setName("Tab" + (tab + 1));
            backImg.setTouchable(Touchable.disabled);
            tabs.get(tab).addActor(backImg);
            tabs.get(tab).setTouchable(Touchable.childrenOnly);
            tabStacker.addActor(tabs.get(tab));
            button = createButton(mainReceiver, interfaceSkin, "btnTab" + (tab + 1), "newTab", "", 1, "", 0, 0, 1.0f, 1.0f, atlas);
            // Tab buttons sit 112 units apart along the top edge of the tab art, and each icon is
            // centred on its button.
            button.setPosition(tab * 112, tabs.get(tab).getHeight() - button.getHeight());
            tabStacker.addActor(button);
            imgButton = new fswAtlasImage(atlas.findRegion(imgNames.get(tab)), imgNames.get(tab));
            imgButton.setPosition((tab * 112) + button.getWidth() / 2 - imgButton.getWidth() / 2, tabs.get(tab).getHeight() - button.getHeight() / 2 - imgButton.getHeight() / 2);
            imgButton.setTouchable(Touchable.disabled);
            tabs.get(tab).addActor(imgButton);
            // The special offer doubles every pack amount; the largest bomb pack goes from 100 to
            // 200.
            int mult = 1;
            if (cMain.bInappSpecial) {
                mult = 2;
            }
            if (tab == 0) {
                createInappsInterface(tabs.get(tab), atlas, "bombInapps", "bomb", "powerup1", 8 * mult, 24 * mult, 100 * mult, mainReceiver);
            } else if (tab == 1) {
                createInappsInterface(tabs.get(tab), atlas, "crossbombInapps", "crossbomb", "powerup2", 4 * mult, 12 * mult, 50 * mult, mainReceiver);
            } else if (tab == 2) {
                createInappsInterface(tabs.get(tab), atlas, "colorbombInapps", "colorbomb", "powerup3", 4 * mult, 12 * mult, 50 * mult, mainReceiver);
            } else if (tab == 3) {
                createInappsInterface(tabs.get(tab), atlas, "hammerInApps", "hammer", "powerup_hammer", 5 * mult, 18 * mult, 80 * mult, mainReceiver);
            } else if (tab == 4) {
                createInappsInterface(tabs.get(tab), atlas, "timeInapps", "time", "powerup_time", 5 * mult, 15 * mult, 40 * mult, mainReceiver);
            } else if (tab == 5) {
                // The combo tab shows fixed counts of 80, 60 and 40 (doubled in the special offer)
                // at set points, instead of three packs.
                Label bombCount = createLabel(String.valueOf(80 * mult), interfaceSkin, "LevelFont", "bombCount");
                Label xbombCount = createLabel(String.valueOf(60 * mult), interfaceSkin, "LevelFont", "crossBombCount");
                Label presentCount = createLabel(String.valueOf(40 * mult), interfaceSkin, "LevelFont", "presentCount");
                centerOn(bombCount, 144, 226);
                centerOn(xbombCount, 348, 250);
                centerOn(presentCount, 562, 226);
                bombCount.setAlignment(Align.center);
                xbombCount.setAlignment(Align.center);
                presentCount.setAlignment(Align.center);

                bombCount.setTouchable(Touchable.disabled);
                xbombCount.setTouchable(Touchable.disabled);
                presentCount.setTouchable(Touchable.disabled);

                tabs.get(tab).addActor(bombCount);
                tabs.get(tab).addActor(xbombCount);
                tabs.get(tab).addActor(presentCount);

                // Without a valid mobile build the price reads "Not Found"; a null local price
                // becomes "Not Available".
                String price = "Not Found";
                if (cMain.isValidMobile()) {
                    price = cMain.thisPtr.purchaseManager.getInformation("cs2_superproposal").getLocalPricing();
                    if (price == null) {
                        price = "Not Available";
                    }
                }

                button = createButton(mainReceiver, interfaceSkin, "btnBuyCombo", "small_gold_button", "", 1, price, 0, 0, 1.0f, 0.75f, atlas);

                button.setSize(180, 50);
                centerOn(button, 343, 56);
                tabs.get(tab).addActor(button);
            }
        }
        storeDlg.getContentTable().row().expandY();
        // Min and max sizes are equal, fixing the cell at 680 by 371.
        storeDlg.getContentTable().add(tabStacker).minSize(680, 342 + 29).maxSize(680, 342 + 29);

        Label adLabel = createLabel("", interfaceSkin, "LevelFont", "adLabel");
        adLabel.setAlignment(Align.center);
        storeDlg.getContentTable().row().padBottom(60);
        storeDlg.getContentTable().add(adLabel).align(Align.center);

        storeDlg.setClip(false);

        // Shared result dialog; purchaseResult rewrites its header and body labels by name before
        // showing it.
        resultDlg = new fswDialog("resultDlg", "", interfaceSkin, "hint_back");
        resultDlg.setPrefSize(420, 340f);

        Label header2 = createLabel(cMain.iLauncherPtr.getString("purchase_result"), interfaceSkin, "LevelFont", "purchaseResultHeader");
        resultDlg.getContentTable().add(header2).expandY().align(Align.top).padTop(40f);

        Label resultLabel = createLabel("Result Text Here", interfaceSkin, "LevelFont", "purchaseResultBody");
        resultLabel.setAlignment(Align.center);

        resultDlg.getContentTable().row();
        resultDlg.getContentTable().add(resultLabel).width(289).expandY().align(Align.center);

        button = createButton(mainReceiver, interfaceSkin, "btnClosePurchase", "smallButton", "", 1, cMain.iLauncherPtr.getString("close"), 0, 0, 1.0f, 1.0f, atlas);
        resultDlg.getContentTable().row();
        resultDlg.getContentTable().add(button).growX().padLeft(60).padRight(60).expandY().align(Align.bottom).padBottom(50);
    }

    /**
     * Positions the actor so the centre of its unscaled size lands on (x, y); a 180 by 50 button
     * centred on (343, 56) ends up at (253, 31).
     */
    private void centerOn(Actor actor, float x, float y) {
        actor.setPosition(x - actor.getWidth()/2, y - actor.getHeight()/2);
    }

    /**
     * Fills one store tab with three packs for the product ids "cs2_" + purchaseBase + 1 to 3,
     * placed at x 49, 245 and 438. Button names "btnBuy" + purchaseBase + n match the cases in
     * processInappPurchases, and prices fall back to "Not Available", or to "Not Android" off
     * mobile.
     */
    private void createInappsInterface(fswGroup holder, TextureAtlas atlas, String groupName, String purchaseBase, String imgBase, int imgCount1, int imgCount2, int imgCount3, ifswMessageReceiver mainReceiver) {
        String price1, price2, price3;
        if (cMain.isValidMobile()) {
            price1 = cMain.thisPtr.purchaseManager.getInformation("cs2_" + purchaseBase + "1").getLocalPricing();
            price2 = cMain.thisPtr.purchaseManager.getInformation("cs2_" + purchaseBase + "2").getLocalPricing();
            price3 = cMain.thisPtr.purchaseManager.getInformation("cs2_" + purchaseBase + "3").getLocalPricing();

            if (price1 == null) {
                price1 = "Not Available";
            }
            if (price2 == null) {
                price2 = "Not Available";
            }
            if (price3 == null) {
                price3 = "Not Available";
            }
        } else {
            price1 = "Not Android";
            price2 = "Not Android";
            price3 = "Not Android";
        }

        createInappsInterfaceImage(holder, 49, 43, atlas, "btnBuy" + purchaseBase + "1", purchaseBase + "1", imgBase, 1, imgCount1, price1, mainReceiver);
        createInappsInterfaceImage(holder, 245, 43, atlas, "btnBuy" + purchaseBase + "2", purchaseBase + "2", imgBase, 2, imgCount2, price2, mainReceiver);
        createInappsInterfaceImage(holder, 438, 43, atlas, "btnBuy" + purchaseBase + "3", purchaseBase + "3", imgBase, 3, imgCount3, price3, mainReceiver);

    }

    /**
     * Adds one pack to a tab: the amount label, one to three copies of the icon depending on
     * index, and the gold buy button at (px + 4, py + 2), sized 160 by 40. An index outside 1 to 3
     * adds no icon.
     */
    private void createInappsInterfaceImage(fswGroup container, float px, float py, TextureAtlas atlas, String linkageBtn, String linkageAmount, String linkageImg, int index, int amount, String price, ifswMessageReceiver mainReceiver) {

        Label count = createLabel("" + amount, interfaceSkin, "LevelFont", "item_count_" + linkageAmount);
        // The count is centred on px + 29, 194 units above py.
        count.setPosition(px + 29 - count.getWidth() / 2, py + 194);
        count.setAlignment(Align.center);
        count.setTouchable(Touchable.disabled);
        container.addActor(count);

        String g = "";
        fswGroup imgGroup;
        switch (index) {
            case 1:
                g = "group1";
                imgGroup = createGroup(g);
                imgGroup.addActor(new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg));
                imgGroup.setScale(0.80f);
                // Each icon group is centred on (px + 86, py + 126) using its own width and
                // height.
                imgGroup.setPosition(px + 86 - (imgGroup.getWidth() / 2), py + 126 - (imgGroup.getHeight() / 2));
                imgGroup.setTouchable(Touchable.disabled);
                container.addActor(imgGroup);

                break;
            case 2:
                g = "group2";
                imgGroup = createGroup(g);

                fswAtlasImage square1 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                fswAtlasImage square2 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                // The second copy is offset by half the width and 40% of the height, so the pair
                // overlaps.
                square2.moveBy(square1.getWidth() / 2, square1.getHeight()/2.5f);

                imgGroup.addActor(square1);
                imgGroup.addActor(square2);
                imgGroup.setScale(0.55f);
                imgGroup.setPosition(px + 86 - (imgGroup.getWidth() / 2), py + 126 - (imgGroup.getHeight() / 2));
                imgGroup.setTouchable(Touchable.disabled);
                container.addActor(imgGroup);

                break;
            case 3:
                g = "group3";
                imgGroup = createGroup(g);

                fswAtlasImage rect1 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                fswAtlasImage rect2 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                fswAtlasImage rect3 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                // The three copies form a cluster: the second a third across and half up, the
                // third two thirds across.
                rect2.moveBy(rect1.getWidth() / 3, rect1.getHeight() / 2);
                rect3.moveBy(rect1.getWidth()/1.5f, 0);

                imgGroup.addActor(rect1);
                imgGroup.addActor(rect2);
                imgGroup.addActor(rect3);
                imgGroup.setScale(0.5f);
                imgGroup.setPosition(px + 86 - (imgGroup.getWidth() / 2), py + (126) - (imgGroup.getHeight() / 2));
                imgGroup.setTouchable(Touchable.disabled);
                container.addActor(imgGroup);

                break;
            default:
                break;
        }

        fswButton btnBuy = createButton(mainReceiver, interfaceSkin, linkageBtn, "small_gold_button", "", 1, price, 0, 0, 1.0f, 0.75f, atlas);
        btnBuy.setPosition(px + 4, py + 2);
        btnBuy.setSize(160, 40);
        container.addActor(btnBuy);

    }

    /**
     * Enlarges the button image 1.3 times about its centre and nudges it down 6 units. It then
     * sets the checked state and stores the table to show as the user object, which
     * processStoreDialogPressed reads back.
     */
    private void setupTabButton(fswButton newButton, boolean check, Table table) {
        newButton.getButtonImage().setOrigin(Align.center);
        newButton.getButtonImage().setScale(1.3f);
        newButton.getButtonImage().moveBy(0, -6);
        newButton.setChecked(check);
        newButton.setUserObject(table);
    }

    /**
     * Returns a badge group: the count background image with the number label centred on it; the
     * label goes into createdList under countIntLinkage.
     */
    private fswGroup createCountHolderGroup(TextureAtlas atlas, int count, String countIntLinkage) {
        fswGroup g = new fswGroup();
        fswAtlasImage img = new fswAtlasImage(atlas.findRegion("item_count_back"), "item_count_back");
        g.addActor(img);
        Label label = createLabel("" + count, interfaceSkin, "LevelFont", countIntLinkage);
        label.setAlignment(Align.center);
        label.setPosition(img.getWidth() / 2 - label.getWidth() / 2, img.getHeight() / 2 - label.getHeight() / 2);
        g.addActor(label);
        return g;
    }

    /**
     *
     * @param atlas: atlas with the buttons and images
     * @param linkageButton: button name / linkage
     * @param linkageTable: unique table linkage
     * @param linkageImg: image shown in the cell
     * @param index: 1-3 selects how many images are shown
     * @param amount: number to be placed in corner of bg
     * @param price: text of the buy button
     * @param mainReceiver: button receiver
     * @return the item table
     */
    private Table createItemTable(TextureAtlas atlas, String linkageButton, String linkageTable, String linkageImg, int index, int amount, String price, ifswMessageReceiver mainReceiver) {
        // add drawable
        Table cell = createTable("table_" + linkageTable, interfaceSkin);
        cell.setBackground(new TextureRegionDrawable(atlas.findRegion("cell_back")));

        cell.setClip(false);

        // The count badge sits in the top-left corner, pulled 8 units left past the cell edge;
        // setClip(false) lets it draw outside.
        cell.add(createCountHolderGroup(atlas, amount, "item_count_" + linkageTable)).expandX().expandY().align(Align.topLeft).padLeft(-8).padTop(4);

        // add base image and modifiers
        cell.row();
        fswGroup container;
        switch (index) {
            case 1:
                container = createGroup("group1");
                container.addActor(new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg));
                container.setScale(0.90f);
                cell.add(container).expandX().expandY().center();
                break;
            case 2:
                container = createGroup("group2");
                fswAtlasImage square1 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                fswAtlasImage square2 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);

                square2.moveBy(square1.getWidth() / 2, square1.getHeight()/2.5f);

                container.addActor(square1);
                container.addActor(square2);
                container.setScale(0.65f);
                cell.add(container).expandX().expandY().center();
                break;
            case 3:
                container = createGroup("group3");
                fswAtlasImage rect1 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                fswAtlasImage rect2 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                fswAtlasImage rect3 = new fswAtlasImage(atlas.findRegion(linkageImg), linkageImg);
                rect2.moveBy(rect1.getWidth() / 3, rect1.getHeight() / 2);
                rect3.moveBy(rect1.getWidth()/1.5f, 0);
                container.addActor(rect1);
                container.addActor(rect2);
                container.addActor(rect3);
                container.setScale(0.60f);
                cell.add(container).expandX().expandY().center();
                break;
            default:
                // no demo, place nothing
                break;
        }

        // add inapp button
        fswButton btnBuy = createButton(mainReceiver, interfaceSkin, linkageButton, "small_gold_button", "", 1, price, 0, 0, 1.0f, 0.75f, atlas);
        cell.row();
        // The buy button spans the cell's width, minus 4 units per side, and is capped at 46 units
        // tall.
        cell.add(btnBuy).growX().expandY().align(Align.bottom).padBottom(10).padLeft(4).padRight(4).padTop(10).maxHeight(46);

        return cell;
    }

    /**
     * Same as the overload below, without centring.
     */
    protected Group createPowerupGroupText(String icon, int power, int posX, TextureAtlas atlas) {
        return createPowerupGroupText(icon, power, posX, atlas, false);
    }

    /**
     * Builds an icon with an "x" + power label to its right and places the group at posX. With
     * centerJustify the pair shifts: for a 60-wide icon and a 40-wide label, off is 100, the icon
     * moves to -50, the label to 10 and the group to posX + 100.
     */
    protected Group createPowerupGroupText(String icon, int power, int posX, TextureAtlas atlas, boolean centerJustify) {
        Group group = createGroup(icon + power);
        fswAtlasImage img = new fswAtlasImage(atlas.findRegion(icon), icon);
        Label label = createLabel("x" + power, interfaceSkin, "LevelFont", "puptext");
        label.setFontScale(cMain.multFontScale(0.75f));
        group.addActor(img);
        label.setPosition(img.getDisplayWidth(), 0);
        group.addActor(label);
        group.setPosition(posX, 0);

        if (centerJustify) {
            int off = (int)(label.getWidth() + img.getDisplayWidth());
            img.setPosition(-off / 2, 0);
            label.setPosition(img.getX() + img.getDisplayWidth(), 0);
            group.setPosition(posX + off, 0);
        }

        return group;
    }

    /**
     * Updates and shows the result dialog after a purchase, finding its header and body labels by
     * name in createdList. On success it logs the spendString stored when the buy button was
     * pressed, and lets a subclass refresh its powerup counts.
     */
    public void purchaseResult(boolean success) {
        if (resultDlg != null) {
            ((Label)this.findCreatedObject("purchaseResultHeader")).setText(cMain.iLauncherPtr.getString("purchase_result"));
            ((Label)this.findCreatedObject("purchaseResultHeader")).setFontScale(cMain.multFontScale(1.0f));


            Label resultLabel = (Label) this.findCreatedObject("purchaseResultBody");
            if (resultLabel != null) {
                resultLabel.setFontScale(cMain.multFontScale(1.0f));
                if (success) {
                    cMain.logEvent("purchase_amount_" + spendString);
                    resultLabel.setText(cMain.iLauncherPtr.getString("success"));

                    // update powerup string
                    updatePowerupText();

                } else {
                    resultLabel.setText(cMain.iLauncherPtr.getString("purchase_failed"));
                }
                // Records through fbInstantGames which dialog is about to open.
                cMain.thisPtr.fbInstantGames.addFirebaseKey("resultDlg", "purchaseResult");
                resultDlg.show(dialogStage);
            }
        }
    }

    /**
     * Every button name first goes through the purchase handler and the tab reorder handler, which
     * ignore names they do not match, then through the switch for closing and tab selection.
     */
    protected void buttonPressed(fswButton fswButton) {
        String name = fswButton.getName();
        processInappPurchases(name);
        processStorePress(name);

        switch (name) {
            case "btnCloseStore":
                storeDlg.hide();
                break;
            case "btnSpecialTab":
            case "btnBombTab":
            case "btnCrossbombTab":
            case "btnPresentTab":
            case "btnHammerTab":
            case "btnTimeTab":
                processStoreDialogPressed(fswButton);
                break;
            case "btnClosePurchase":
                resultDlg.hide();
                break;
        }
    }

    /**
     * A name like "btnTab3" yields index 2; removing that tab group and adding it back makes it
     * the last child of tabStacker, so it is drawn above the other tabs.
     */
    private void processStorePress(String buttonName) {
        // reorder tabs
        if (buttonName.indexOf("btnTab") != -1) {
            int index = Integer.parseInt(buttonName.replaceFirst("btnTab", "")) - 1;
            Group parent = tabs.get(index).getParent();
            tabs.get(index).remove();
            parent.addActor(tabs.get(index));
        }
    }

    /**
     * Ignores names without "btnBuy". Otherwise it resets spendString to "0" and, on a valid
     * mobile build, starts a purchase of "cs2_" plus the pack name and stores that pack's tag for
     * the result event. A buy name with no matching case keeps the "0" tag and starts no purchase.
     */
    private void processInappPurchases(String buttonName) {
        String inappName = "";
        if (!buttonName.contains("btnBuy"))
            return;

        spendString = "0";

        if (cMain.isValidMobile()) {
            switch (buttonName) {
                case "btnBuybomb3":
                    inappName = "bomb3";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "1499";
                    break;
                case "btnBuybomb2":
                    inappName = "bomb2";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "499";
                    break;
                case "btnBuybomb1":
                    inappName = "bomb1";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "199";
                    break;
                case "btnBuycrossbomb3":
                    inappName = "crossbomb3";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "1499";
                    break;
                case "btnBuycrossbomb2":
                    inappName = "crossbomb2";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "499";
                    break;
                case "btnBuycrossbomb1":
                    inappName = "crossbomb1";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "199";
                    break;
                case "btnBuycolorbomb3":
                    inappName = "colorbomb3";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "1499";
                    break;
                case "btnBuycolorbomb2":
                    inappName = "colorbomb2";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "499";
                    break;
                case "btnBuycolorbomb1":
                    inappName = "colorbomb1";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "199";
                    break;
                case "btnBuyhammer3":
                    inappName = "hammer3";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "999";
                    break;
                case "btnBuyhammer2":
                    inappName = "hammer2";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "299";
                    break;
                case "btnBuyhammer1":
                    inappName = "hammer1";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "99";
                    break;
                case "btnBuytime3":
                    inappName = "time3";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "999";
                    break;
                case "btnBuytime2":
                    inappName = "time2";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "499";
                    break;
                case "btnBuytime1":
                    inappName = "time1";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "199";
                    break;
                case "btnBuyCombo":
                    inappName = "superproposal";
                    inappName = "cs2_" + inappName;
                    cPlayerData.attemptPurchase(inappName);
                    spendString = "3999";
                    break;
            }
        } else {
            spendString = "0";
        }
    }

    /**
     * Opens the store only when the build flavor is outside the four excluded ones, first passing
     * the button through buttonPressed so tab and buy handling still apply.
     */
    protected void showStoreDialog(fswButton fswButton) {
        if (!cMain.getFlavor().equals(cMain.PLAYADES)
                && !cMain.getFlavor().equals(cMain.PEBBLEPLAY)
                && !cMain.getFlavor().equals(cMain.GARASTORE)
                && !cMain.isFlavor(cMain.KIDZSPACE)) {
            buttonPressed(fswButton);
            storeDlg.show(dialogStage);
        }
    }

    /**
     * Unchecks the six tab buttons, checks the pressed one, detaches the five pack tables and puts
     * the table stored as the button's user object into inappCell; it assumes all six buttons, the
     * five tables and inappCell exist.
     */
    private void processStoreDialogPressed(fswButton fswButton) {
        ((fswButton)storeDlg.getContentTable().findActor("btnBombTab")).setChecked(false);
        ((fswButton)storeDlg.getContentTable().findActor("btnCrossbombTab")).setChecked(false);
        ((fswButton)storeDlg.getContentTable().findActor("btnPresentTab")).setChecked(false);
        ((fswButton)storeDlg.getContentTable().findActor("btnHammerTab")).setChecked(false);
        ((fswButton)storeDlg.getContentTable().findActor("btnTimeTab")).setChecked(false);
        ((fswButton)storeDlg.getContentTable().findActor("btnSpecialTab")).setChecked(false);

        fswButton.setChecked(true);

        Table t = this.findCreatedObject("bombInapps");
        t.remove();
        t = this.findCreatedObject("crossbombInapps");
        t.remove();
        t = this.findCreatedObject("colorbombInapps");
        t.remove();
        t = this.findCreatedObject("hammerInApps");
        t.remove();
        t = this.findCreatedObject("timeInapps");
        t.remove();

        Table targetTable = (Table)fswButton.getUserObject();
        inappCell.setActor(targetTable);
    }

    /**
     * Prepares the ad-break background as a full-client-size, 90% opaque, non-touchable layer,
     * hidden until showAdBreak.
     */
    public void finalizeCreate() {
        if (adBreakBack != null) {
            adBreakBack.setSize(cMain.clientWidth, cMain.clientHeight);
            adBreakBack.setOrigin(Align.center);
            adBreakBack.setAlpha(0.9f);
            adBreakBack.setTouchable(Touchable.disabled);

            adBreakBack.setVisible(false);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isReady() {
        return bReady;
    }

    public fswTweener getTweener() {
        return tweener;
    }

    public fswMouse getMouse() {
        return mouse;
    }

    /**
     * Reads the pointer from Gdx.input rather than the passed coordinates and maps it through the
     * batch viewport; returning false lets the event reach later processors.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        mouse.update(Gdx.input.getX(), Gdx.input.getY(), batch.viewport, true, button);

        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        // Drags report whichever mouse button is still held, taken from getButtonPressed.
        mouse.update(Gdx.input.getX(), Gdx.input.getY(), batch.viewport, true, getButtonPressed());

        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        mouse.update(Gdx.input.getX(), Gdx.input.getY(), batch.viewport, false, button);

        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        mouse.update(Gdx.input.getX(), Gdx.input.getY(), batch.viewport, false, getButtonPressed());

        return false;
    }

    /**
     * Left wins when both buttons are held; -1 means neither is held.
     */
    private int getButtonPressed() {
        if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
            return Input.Buttons.LEFT;
        }
        if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
            return Input.Buttons.RIGHT;
        }

        return -1;
    }

    /**
     * Applies one font scale and new text to the labels named "quitHeader" and "quitBody" in
     * yesNoDlg, which must already be built.
     */
    protected void setYesNoText(String str, String str2, float sc) {
        Label label = (Label)yesNoDlg.getContentTable().findActor("quitHeader");
        label.setFontScale(cMain.multFontScale(sc));
        label.setText(str);
        label = (Label)yesNoDlg.getContentTable().findActor("quitBody");
        label.setFontScale(cMain.multFontScale(sc));
        label.setText(str2);
    }

    /**
     * Empty here, like showPreAtt below.
     */
    public void showGDPR(boolean showQuestion) {

    }

    public void showPreAtt() {

    }

    /**
     * Each create helper names the widget and appends it to createdList; findCreatedObject depends
     * on that name, and dispose clears and removes these widgets.
     */
    public fswAtlasImage createImage(String name, String linkage, TextureAtlas atlas) {
        fswAtlasImage result = new fswAtlasImage(atlas.findRegion(linkage), linkage);
        result.setName(name);
        createdList.add(result);
        return result;
    }

    public Table createTable(String name, Skin skin) {
        Table result = new Table(skin);
        result.setName(name);
        createdList.add(result);
        return result;
    }

    public fswGroup createGroup(String name) {
        fswGroup group = new fswGroup();
        group.setName(name);
        createdList.add(group);
        return group;
    }

    public Label createLabel(String text, Skin skin, String style, String name) {
        Label label = new Label(text, skin, style);
        label.setName(name);
        createdList.add(label);
        return label;
    }

    public fswButton createButton(ifswMessageReceiver receiver, Skin skin, String name, String style, String image, int imageAlign, String text, int x, int y, float imageScaleTo, float fontScale, TextureAtlas atlas) {
        fswButton button = fswButton.create(receiver, skin, name, style, image, imageAlign, text, x, y, imageScaleTo, fontScale, atlas);
        createdList.add(button);
        return button;
    }

    public fswButton createHeaderButton(ifswMessageReceiver receiver, Skin skin, String name, String style, String image, int imageAlign, String text, int x, int y, float imageScaleTo, float fontScale, TextureAtlas atlas) {
        fswHeaderButton button = fswHeaderButton.create(receiver, skin, name, style, image, imageAlign, text, x, y, imageScaleTo, fontScale, atlas);
        createdList.add(button);
        return button;
    }

    protected Array<Object> createdList;

    /**
     * Linear search, in creation order, for the first button, table, group, label or atlas image
     * with this name; other types are skipped, and null is returned when nothing matches. The
     * result is cast unchecked, so a wrong type only fails where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    public <T> T findCreatedObject(String name) {
        for (int i = 0; i < createdList.size; i++) {
            // fswHeaderButton entries match here too, because createHeaderButton stores them as
            // fswButton.
            if (createdList.get(i) instanceof fswButton) {
                fswButton button = (fswButton)createdList.get(i);
                String buttonName = button.getName();
                if (buttonName.equals(name))
                    return (T)createdList.get(i);
            } else if (createdList.get(i) instanceof Table) {
                Table table = (Table)createdList.get(i);
                String tableName = table.getName();
                if (tableName.equals(name))
                    return (T)createdList.get(i);
            } else if (createdList.get(i) instanceof fswGroup) {
                fswGroup group = (fswGroup)createdList.get(i);
                String groupName = group.getName();
                if (groupName.equals(name))
                    return (T)createdList.get(i);
            } else if (createdList.get(i) instanceof Label) {
                Label label = (Label)createdList.get(i);
                String labelName = label.getName();
                if (labelName.equals(name))
                    return (T)createdList.get(i);
            } else if (createdList.get(i) instanceof fswAtlasImage) {
                fswAtlasImage image = (fswAtlasImage)createdList.get(i);
                String imageName = image.getName();
                if (imageName.equals(name))
                    return (T)createdList.get(i);
            }
        }
        return null;
    }

    /**
     * Starts an ad break: copies the multiplexer's processors and clears it so no input reaches
     * the scene, shows the overlay and countdown, and prepares a close button that fades in after
     * ten seconds. completeAdBreak adds the processors back.
     */
    public void showAdBreak(float timeKey) {
        SnapshotArray<InputProcessor> processList = input.getProcessors();
        inputProcessors = new Array<InputProcessor>();
        for (int i = 0; i < processList.size; i++) {
            inputProcessors.add(processList.get(i));
        }
        input.clear();

        adBreakBack.setVisible(true);
        adBreakLabel.setFontScale(3.0f);
        adBreakLabel.setPosition(Gdx.graphics.getWidth() / 2 - adBreakLabel.getWidth()/2, Gdx.graphics.getHeight() - adBreakLabel.getHeight() * adBreakLabel.getFontScaleY());
        adBreakTimer = timeKey;

        float delay = 10f; // # seconds

        if (adBreakButton == null)
            adBreakButton = fswButton.create(new ifswMessageReceiver() {
                @Override
                public Object message(String type, Object... params) {
                    return null;
                }
            }, interfaceSkin, "btnCloseAdBreak", "default", "", 1, "Close", 0, 0, 1.0f, 0.8f, null);

        adBreakButton.setAlpha(0.0f);
        adBreakButton.setOrigin(Align.center);
        // Centred horizontally, one button height above the bottom of the screen.
        adBreakButton.setPosition(Gdx.graphics.getWidth() / 2 - adBreakButton.getWidth()/2, adBreakButton.getHeight());
        adBreakButton.addAction(Actions.delay(delay, Actions.fadeIn(0.5f)));
    }

    private Array<InputProcessor> inputProcessors;

    public void completeAdBreak() {
        // restore the input processors saved by showAdBreak
        if (adBreakBack.isVisible() && inputProcessors != null) {
            // Re-adding only while the overlay is visible and a saved copy exists keeps a second
            // call from adding the processors twice.
            for (int i = 0; i < inputProcessors.size; i++) {
                input.addProcessor(inputProcessors.get(i));
            }
        }
        inputProcessors = null;
        adBreakBack.setVisible(false);
    }

    public void render() {}

    public void create() {}

    /**
     * Per-frame update: advances the tweens and the lower stage, and while the next-ornament
     * dialog is on a stage rewrites its countdown, which also runs the week rollover check.
     */
    public void update(float delta) {
        tweener.update(delta);
        lowerStage.update(delta);

        if (nextOrnDlg != null && nextOrnDlg.hasParent()) {
            Label label = this.findCreatedObject("nextOrnBody");
            if (label != null) {
                label.setText(cMain.iLauncherPtr.getString("next_ornament_time", getOrnamentTimeLeftString()));
            }
        }
    }

    /**
     * Returns true here; updateSnowGlobe reads it to decide whether the globe is drawn.
     */
    public boolean canShowGlobe() {
        return true;
    }

    /**
     * Draws the ad-break overlay, animation, countdown and close button over everything inside its
     * own batch.begin and batch.end, and ends the break when a tap lands on the close button after
     * it has started fading in.
     */
    public void postStageRender() {
        if (adBreakBack != null && adBreakBack.isVisible()) {
            batch.begin();
            adBreakBack.draw(batch, 1.0f);
            if (adAnim != null) {
                adAnim.setScale(cMain.clientHeight / 768f);
                adAnim.setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
                adAnim.setAlpha(1.0f);
                adAnim.draw();
            }
            adBreakLabel.setAlignment(Align.center);
            adBreakLabel.draw(batch, 1.0f);
            // Shows the timer plus one, truncated: 4.3 s shows 5, 0.2 s shows 1, and at the -1
            // floor it shows 0. The text is set after the draw, so each frame shows the previous
            // frame's value.
            adBreakLabel.setText("Ad Break(" + (int)((adBreakTimer+1.0f)) + ")");
            adBreakTimer = Math.max(-1, adBreakTimer - Gdx.graphics.getDeltaTime());

            adBreakButton.act(Gdx.graphics.getDeltaTime());
            adBreakButton.draw(batch, 1.0f);
            if (Gdx.input.justTouched()) {
                // Screen y grows downward, so it is flipped with clientHeight before conversion to
                // the button's local space; the tap counts only once the button's alpha is above
                // zero.
                Vector2 v2 = new Vector2(Gdx.input.getX(), cMain.clientHeight - Gdx.input.getY());
                v2 = adBreakButton.stageToLocalCoordinates(v2);
                Actor target = adBreakButton.hit(v2.x, v2.y, false);
                if (target != null && adBreakButton.getColor().a > 0) {
                    completeAdBreak();
                }
            }
            batch.end();
        }
    }

    /**
     * Only lowerStage follows the window size here; the shared dialog stage and globeStage are not
     * resized.
     */
    public void resize(int width, int height) {
        lowerStage.resize(width, height);
    }

    /**
     * Reward callbacks and pause are empty here.
     */
    public void onRewardGranted(int index) {

    }

    public void onRewardDeclined() {

    }

    public void onRewardUnavailable() {

    }

    public void pause() {

    }

    /**
     * Tears the scene down: disposes the tweener and mouse, clears the shared dialog stage,
     * detaches and disposes lowerStage and globeStage, clears and removes every created widget and
     * dialog, and strips the globe's listeners. Marker strings go to fbInstantGames before and
     * after.
     */
    public void dispose() {
        cMain.thisPtr.fbInstantGames.setString("disposing_scene", name);

        if (tweener != null)
            tweener.dispose();

        interfaceSkin = null;

        if (dialogStage != null)
            dialogStage.clear();
        dialogStage = null;

        // Detached from the multiplexer before disposal, so no input reaches a disposed stage.
        if (input != null)
            input.removeProcessor(lowerStage);
        if (lowerStage != null) {
            lowerStage.clear();
            lowerStage.dispose();
        }
        lowerStage = null;

        batch = null;

        mouse.dispose();
        mouse = null;

        // Each created widget has clear() called on it and is removed from its parent; the list is
        // then emptied and dropped.
        if (createdList != null) {
            for (int i = 0; i < createdList.size; i++) {
                if (createdList.get(i) instanceof Label) {
                    ((Label)createdList.get(i)).clear();
                    ((Label)createdList.get(i)).remove();
                } else if (createdList.get(i) instanceof fswAtlasImage) {
                    ((fswAtlasImage)createdList.get(i)).clear();
                    ((fswAtlasImage)createdList.get(i)).remove();
                } else if (createdList.get(i) instanceof fswButton) {
                    ((fswButton)createdList.get(i)).clear();
                    ((fswButton)createdList.get(i)).remove();
                } else if (createdList.get(i) instanceof Table) {
                    ((Table)createdList.get(i)).clear();
                    ((Table)createdList.get(i)).remove();
                } else if (createdList.get(i) instanceof fswGroup) {
                    ((fswGroup)createdList.get(i)).clear();
                    ((fswGroup)createdList.get(i)).remove();
                }
            }
            createdList.clear();
        }
        createdList = null;

        if (yesNoDlg != null) {
            yesNoDlg.clear();
            yesNoDlg.remove();
        }
        yesNoDlg = null;

        if (nextOrnDlg != null) {
            nextOrnDlg.clear();
            nextOrnDlg.remove();
        }
        nextOrnDlg = null;

        if (resultDlg != null) {
            resultDlg.clear();
            resultDlg.remove();
        }
        resultDlg = null;

        if (storeDlg != null) {
            storeDlg.clear();
            storeDlg.remove();
        }
        storeDlg = null;

        input.removeProcessor(globeStage);
        if (globeStage != null) {
            globeStage.clear();
            globeStage.dispose();
        }
        globeStage = null;

        if (snowGlobeRewardDlg != null) {
            snowGlobeRewardDlg.clear();
            snowGlobeRewardDlg.remove();
            snowGlobeRewardDlg = null;
        }

        if (snowGlobeHelpDlg != null) {
            snowGlobeHelpDlg.clear();
            snowGlobeHelpDlg.remove();
            snowGlobeHelpDlg = null;
        }

        // buttonListener is removed explicitly, then the loop below removes any listeners that
        // remain.
        if (snowGlobeEmpty != null) {
            snowGlobeEmpty.remove();
            snowGlobeEmpty.removeListener(buttonListener);
            Array<EventListener> list = snowGlobeEmpty.getListeners();
            // walk backwards, removing shifts the later listeners down
            for (int i = list.size - 1; i >= 0; i--) {
                snowGlobeEmpty.removeListener(list.get(i));
            }
        }

        if (globeTime != null) {
            globeTime.remove();
            globeTime.clear();
            globeTime = null;
        }

        cMain.thisPtr.fbInstantGames.setString("done_disposing_scene", name);


    }
}
