/*
 * Runs the board of a match-three game: a width-by-height array of cBlock cells plus chocolate
 * overlays, outlines and pooled effect images, all drawn through several render views under a
 * zoomed camera. A swap exchanges the color, state and position of two cells; the cBlock objects
 * themselves never move in the array. Each frame, update() reads input, advances block animations
 * and commits finished drops. It then calls checkMatches(), which turns the last player swap or
 * any newly landed blocks into removals, new powerups and refills through dropBlocks(). Powerups
 * clear an area, a cross or a whole color using arrows and lasers, and crossArrowCount and
 * bLaserDone hold back refills until all of them have finished.
 */
package src.grid;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import fsw.fswMain;
import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswRenderView;
import fsw.gfx.fswStage;
import fsw.input.fswGestureListener;
import fsw.input.fswMouse;
import fsw.sound.fswSound;
import fsw.tween.fswTweener;
import fsw.utils.fswCV;

import src.data.cOrnamentTaskData;
import src.data.cPlayerData;
import src.data.cTipData;
import src.entity.cBlock;
import src.entity.cExplosion;
import src.entity.cLevelChunk;
import src.entity.cPopupMessage;
import src.scenes.cEditor;
import src.scenes.cGame;
import src.scenes.cScene;

public class cGrid
{

	/**
	 * Set by autoComplete(); while true, every block that removeMatches breaks is also reported to
	 * the game's auto-complete handler.
	 */
	private boolean 		bAutoCompleting;
	/**
	 * tapBlock1 is the first cell picked in tap-to-swap mode and tapBlock2 the second;
	 * processInput swaps them only when they are orthogonal neighbours, otherwise the second
	 * becomes the new first.
	 */
	private cBlock			tapBlock2;
	private cBlock			tapBlock1;

	public float 			matchTimer;//time elapsed since last match
	/**
	 * Counts one per chocolate level and one per cover, as added up in reset(); for example a type
	 * 5 cell adds 2 + 2 = 4.
	 */
	public float 			maxRemovesCount;//number of chocolate covers at start of level
	public float 			removesLeft;//number of chocolate covers left to be removed

	/**
	 * Set by removeMatches and cleared by update() once the board is idle; if no drop followed the
	 * match by then, update() sets bJustLanded so the board is checked again.
	 */
	public boolean			bMatchMadeCheck;//used to determine if player scored a match after swap
	public boolean 			bDroppedAfterMatch;//used to determine if pieces dropped after a player match.

	private fswStage 		stage;
	/**
	 * Seconds spent waiting without a visible hint, compared against hintTimeout in updateHints().
	 */
	private float 			moveTimer;
	/**
	 * Seconds of inactivity before a hint pulses; a value of 0 turns hints off.
	 */
	private float 			hintTimeout;
	private boolean 		bShowingHint;
	/**
	 * Landing sounds played in the current frame; completeMove plays at most three, and update()
	 * sets this back to 0 every frame.
	 */
	private int 			justLandedFrameCount;
	private float snowCount;
	/**
	 * Number of cross-bomb arrows still travelling; refills after a cross bomb wait until this
	 * drops to zero.
	 */
	private int crossArrowCount;

	/**
	 * Set by dropBlock whenever a block starts to fall. update() waits until no FALLING block
	 * still has actions, then settles those blocks and runs one more drop round.
	 */
	private boolean					bDropBlocksCheck;
	/**
	 * False from laserGridItems until update() sees the laser image tagged with pop "1" finish.
	 */
	private boolean 				bLaserDone;
	private cBlock				tempBlock; //spare block used as a stand-in match partner

	//memory-friendly house-keeping lists
	private final Pool<fswAtlasImage> 		imagePool;
	/**
	 * Every image taken through obtainPooledImage, handed back to imagePool once isDone reports
	 * its tweens complete.
	 */
	private Array<fswAtlasImage>	activeImages;
	private final Pool<cExplosion> 		animationPool;
	/**
	 * Explosion animations started by explodeGridItems, freed to animationPool when finished.
	 */
	private Array<cExplosion> 		activeAnims;

	//lookup atlas
	private TextureAtlas atlas;

	//special flags
	private boolean bJustLanded;
	/**
	 * Cleared after a swipe swap and set again only when the mouse state is up, so one drag
	 * produces at most one swap.
	 */
	private boolean bAllowSwipe;//blocks further swipes until input is released

	//verification block check
	private cBlock verifyMatch1;
	/**
	 * verifyMatch1 and verifyMatch2 are the two cells of the last swap made with sound;
	 * checkMatches tests them once every block is idle, then clears both.
	 */
	private cBlock verifyMatch2;

	private cLevelChunk levelData;

	private int maxBlockStyles;//number of block styles used in this level
	private float blockScale; //scale of blocks on screen

	/**
	 * Indexed [column][row], with row 0 at the top; the world y of row y is offsetY - blockHeight
	 * * y, so rows grow downward on screen.
	 */
	private cBlock blocks[][];
	private fswAtlasImage backs[][];
	/**
	 * Null where a cell has no chocolate; each image's name holds its remaining chocolate level as
	 * a decimal string, which breakChocolate parses.
	 */
	private fswAtlasImage chocolates[][];
	private int blockWidth;
	private int blockHeight;
	/**
	 * Stored in pairs, one even index followed by the next, where each pair is a swap that makes a
	 * match; rebuilt by makeSurePossibleMatchesExist.
	 */
	private Array<cBlock> hints;
	private fswTweener tweener;
	private fswRenderView gridView;
	private fswRenderView effectsView;
	private fswRenderView backView;
	private fswRenderView powerupView;
	private fswRenderView aboveMenuView;

	/**
	 * Matched-cell counts around the first and the second swapped cell, taken from classMatchCount
	 * after each processMatchesForBlock call.
	 */
	private int firstMatchCount;
	private int secondMatchCount;
	/**
	 * processMatchesForBlock adds to this only for cells not yet flagged counted, so a cell shared
	 * by a row and a column is counted once.
	 */
	private int classMatchCount;//counter for blocks currently matched
	/**
	 * Border and corner pieces built by createOutlines and drawn first in render().
	 */
	private Array<fswAtlasImage> outlines;
	/**
	 * Camera zoom used while drawing the board, which is the inverse of the on-screen scale;
	 * getProjectedBlockWidth divides by it.
	 */
	public float zoom;

	/**
	 * offsetX and offsetY give the world position of cell (0,0); every cell position is derived
	 * from them.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * projectedOffset and projectedCenter are in screen coordinates; they are used to place the
	 * tutorial dark rectangles and the no-moves popup.
	 */
	private Vector3 projectedOffset;

	private int centerX;
	private int centerY;
	private Vector3 projectedCenter;

	private cPopupMessage noMoves;
	private cTipData tipData;

	private float 	headerHeight;

	/**
	 * Two arrow rotations per cross direction, in the order right, up, left, down, read at i*2 and
	 * i*2+1; launchDoubleCrossBombParts turns each angle into a one-cell grid step, so -90 becomes
	 * (0, +1), one row down.
	 */
	int angles[] 				= {-90, 90, 180, 0, 90, -90, 0, 180};

	/**
	 * Builds every cell, back tile and render view before calling reset(), because reset()
	 * positions and adds them; tip colors are then written over the random colors that reset()
	 * chose.
	 */
	public cGrid(cLevelChunk levelData, cTipData tipData, TextureAtlas atlas, fswTweener tweener, Skin skin, fswStage stage, fswRenderView gridView, fswRenderView blurView, fswGameBatch batch, float headerHeight)
	{
		this.headerHeight 		= headerHeight;
		this.bAutoCompleting = false;
		this.tapBlock1 		= null;
		this.tapBlock2 		= null;
		this.matchTimer 		= 0f;
		this.maxRemovesCount = 0;
		this.removesLeft 	= 0;
		this.bMatchMadeCheck = false;
		this.bDroppedAfterMatch = false;
		this.stage 			= stage;
		this.moveTimer 		= 0f;
		// Read from the saved player data, with 3 seconds as the default.
		this.hintTimeout 	= cPlayerData.getInteger("hint_timeout", 3);
		this.bShowingHint 	= false;
		this.justLandedFrameCount = 0;
		this.snowCount 		= 0f;
		this.crossArrowCount = 0;

		this.bDropBlocksCheck = false;
		this.bLaserDone 	= true;
		this.tempBlock 		= new cBlock(0, 0, 0, atlas, 0f);

		this.imagePool 		= Pools.get(fswAtlasImage.class);
		this.activeImages 	= new Array<fswAtlasImage>();
		this.animationPool 	= Pools.get(cExplosion.class);
		this.activeAnims 	= new Array<cExplosion>();

		this.atlas 			= atlas;
		this.bJustLanded 	= false;
		this.bAllowSwipe 	= true;
		this.verifyMatch1 	= null;
		this.verifyMatch2 	= null;

		this.levelData 		= levelData;
		this.maxBlockStyles = 6;

		// Levels 0 to 5 use four colors, 6 to 29 use five, and 30 and above use six; random colors
		// are always drawn from [0, maxBlockStyles).
		if(this.levelData.level < 6)
			this.maxBlockStyles = 4;
		else if(this.levelData.level < 30)
			this.maxBlockStyles = 5;

		this.blockScale 	= 1;
		this.blocks 		= new cBlock[levelData.width][levelData.height];
		this.backs 			= new fswAtlasImage[levelData.width][levelData.height];
		this.chocolates 	= new fswAtlasImage[levelData.width][levelData.height];

		boolean evenTile;

		for(int y = 0; y < levelData.height; ++y)
		{
			// Flipping evenTile for each x as well as per row gives a checkerboard, with
			// block_back0 wherever x + y is even.
			evenTile = y % 2 == 0;

			for(int x = 0; x < levelData.width; ++x)
			{

				// Color 1 is only a starting value; reset() gives each cell a random or
				// level-defined color.
				blocks[x][y] = new cBlock(1, x, y, this.atlas, 0f);
				blocks[x][y].setScale(this.blockScale);

				backs[x][y] = new fswAtlasImage(this.atlas.findRegion("block_back" + (evenTile ? 0 : 1)), "block_back" + (evenTile ? 0 : 1));
				chocolates[x][y] = null;

				evenTile = !evenTile;
			}
		}

		// All cells share the first block's display size, so board width is levelData.width *
		// blockWidth.
		this.blockWidth 	= (int) blocks[0][0].getDisplayWidth();
		this.blockHeight 	= (int) blocks[0][0].getDisplayHeight();
		this.hints			= new Array<cBlock>();
		this.tweener 		= tweener;
		this.gridView 		= new fswRenderView(batch);
		this.effectsView 	= new fswRenderView(batch);
		this.backView 		= new fswRenderView(batch);
		this.powerupView 	= new fswRenderView(batch);
		this.aboveMenuView 	= new fswRenderView(batch);

		this.firstMatchCount = 0;
		this.secondMatchCount = 0;

		this.outlines = new Array<fswAtlasImage>();

		// The usable height is the client height minus 81% of the header, scaled by 0.975; the
		// board gets 8 extra units of margin.
		float screenW 	= cMain.clientWidth;
		float screenH 	= (cMain.clientHeight - this.headerHeight * .81f) * 0.975f;
		float gameH 	= (levelData.height * this.blockHeight);
		// Fit the board by height first, then by width if it would be too wide. For example,
		// screenH 1000 and board height 720 give 1000/728 ≈ 1.374.
		this.zoom 		= screenH / (gameH + 4 * 2);

		if((levelData.width * this.blockWidth) * this.zoom + 8 * this.zoom > screenW)
			this.zoom 	= (screenW * .975f) / ((levelData.width * this.blockWidth) + 8);

		// The scale is floored to one decimal and inverted into a camera zoom; 1.374 becomes 1.3,
		// so zoom = 1/1.3 ≈ 0.769.
		this.zoom 			= 1f / (float)(Math.floor(this.zoom * 10.0) / 10.0);

		// Mouse input is unprojected through a camera with the same zoom and centered on the
		// board, so onBlock tests can use world coordinates.
		cScene.thisPtr.getMouse().setUnprojectionUse(true, fswMain.getClientHeight());
		fswMouse.setupUnprojectBatch(this.zoom, (levelData.width * this.blockWidth) / 2, -(levelData.height * this.blockHeight) / 2);

		this.offsetX 		= 0f;
		// Row 0 sits one block below the origin and is shifted down by half of the header height
		// in world units.
		this.offsetY 		= -this.blockHeight - this.headerHeight * .81f * this.zoom / 2;
		// The header shift is projected to screen space; getProjectedOffsetX/Y are read by the
		// tutorial overlay.
		this.projectedOffset = new Vector3(0, -this.headerHeight * .81f * this.zoom / 2, 0);
		this.projectedOffset = fswMouse.thisPtr.unprojectBatch.camera.project(projectedOffset);
		this.centerX 		= cMain.clientWidth / 2;

		this.centerY 		= (int) (cMain.clientHeight - this.headerHeight * .81f - (levelData.height * this.blockHeight)/2f);
		// Screen point at the middle of the usable area below the header, where the no-moves popup
		// appears.
		this.projectedCenter= new Vector3(cMain.clientWidth / 2, cMain.clientHeight - this.headerHeight * .81f - (screenH)/2, 0);

		this.noMoves = new cPopupMessage(cMain.iLauncherPtr.getString("no_moves"), skin, "PopupFont");

		// reset() needs the arrays, views and offsets above to be set before it runs.
		this.reset();

		this.tipData = tipData;

		if(this.tipData != null)
		{
			// tipData.colors is read column by column, so index c = x * height + y. A value of -1
			// keeps the random color, and void cells still use up an index.
			int c = 0;
			int x = 0;
			int y = 0;

			for(x = 0; x < this.levelData.width; x++)
			{
				for(y = 0; y < this.levelData.height; y++)
				{
					if(c < this.tipData.colors.length)
					{
						if(!blocks[x][y].isVoid() && this.tipData.colors[c] != -1)
							blocks[x][y].init(this.tipData.colors[c], x, y, false);
					}

					c++;
				}
			}
		}
	}

	/**
	 * hilightData[n] holds triples of column, row and a flag; stepping p by 3 skips the flag.
	 * Returns true if any tip entry names the cell.
	 */
	private boolean isAHiLightBlock(int gridX, int gridY)
	{
		if(this.tipData != null)
		{
			for(int n = 0; n < this.tipData.hilightData.length; n++)
			{
				for(int p = 0; p < this.tipData.hilightData[n].length; p+=3)
				{
					int hx = this.tipData.hilightData[n][p];
					int hy = this.tipData.hilightData[n][p + 1];

					if(hx == gridX && hy == gridY)
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Rebuilds the board from levelData.matrix. The views are emptied first and then every cell,
	 * back tile and chocolate is added again, so the method can be called again after editor
	 * changes.
	 */
	public void reset()
	{
		this.gridView.reset();
		this.effectsView.reset();
		this.backView.reset();
		this.maxRemovesCount = 0;
		this.removesLeft = 0;

		for(int x = 0; x < levelData.width; x++)
		{
			for(int y = 0; y < levelData.height; y++)
			{
				int type = levelData.matrix[x][y];
				// Every cell, void cells included, first gets a random color; the switch below
				// then overrides it according to the matrix value.
				this.blocks[x][y].init((int) (Math.random() * this.maxBlockStyles), x, y, false);
				this.blocks[x][y].setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));
				this.backs[x][y].setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));

				// The matrix value 1 keeps the random block. Value 0 makes a hidden void cell, and
				// 2 to 7 add chocolate, covers or dead cells. Values 8 to 10 place a powerup color
				// directly.
				switch(type)
				{
					case 0:
						this.blocks[x][y].setState(cBlock.VOID);
						this.backs[x][y].setVisible(false);
					break;

					case 2:
					case 3:
						// The pre-decrement turns type 2 or 3 into chocolate level 1 or 2, and
						// that level is also the number of removes the cell adds.
						this.chocolates[x][y] = new fswAtlasImage(this.atlas.findRegion("chocolate" + (--type)), "chocolate");
						this.chocolates[x][y].setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));
						this.chocolates[x][y].setName(type + "");

						this.maxRemovesCount += type;
						this.removesLeft    += type;
					break;

					case 4:
					case 5:
						this.chocolates[x][y] = new fswAtlasImage(this.atlas.findRegion("chocolate" + (2)), "chocolate");
						this.chocolates[x][y].setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));
						this.chocolates[x][y].setName(2 + "");
						// Type 4 or 5 means chocolate level 2 plus 1 or 2 covers on the block, so
						// type 5 adds 2 + 2 = 4 removes.
						this.blocks[x][y].addCover(type - 3);

						this.maxRemovesCount += type - 1;
						this.removesLeft += type - 1;
					break;

					case 6:
					case 7:
						this.chocolates[x][y] = new fswAtlasImage(this.atlas.findRegion("chocolate" + (type - 5)), "chocolate");
						this.chocolates[x][y].setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));
						this.chocolates[x][y].setName((type - 5) + "");
						// Type 6 or 7 gives chocolate level 1 or 2 over a DEAD cell, which holds
						// no live block but can still be hit.
						this.blocks[x][y].setState(cBlock.DEAD);

						this.maxRemovesCount += type - 5;
						this.removesLeft += type - 5;
					break;

					case 8:
					case 9:
					case 10:
						this.blocks[x][y].init(type, x, y, false);
					break;
				}

				// Marked not new so the first frame does not treat the starting blocks as freshly
				// dropped.
				this.blocks[x][y].setNew(false);
				this.gridView.add(this.blocks[x][y]);
				this.backView.add(this.backs[x][y]);

				if(this.chocolates[x][y] != null)
				{
					// Chocolate images are 80 by 80 with a centered origin; breakChocolate reads
					// their position and scale.
					this.chocolates[x][y].setSize(80f, 80f);
					this.chocolates[x][y].setOrigin(Align.center);
					this.backView.add(this.chocolates[x][y]);
				}
			}
		}

		this.createOutlines();
		// The starting board must contain no ready-made match.
		this.createNoMatches();

		// makeSurePossibleMatchesExist rescrambles and returns false when no swap can match, so
		// this loop ends only with at least one legal move on the board.
		while(!this.makeSurePossibleMatchesExist(false)){}
	}

	/**
	 * Recolors only live, non-void, non-powerup, uncovered cells; the earlier state is restored
	 * after init so falling or dead flags survive the recolor.
	 */
	private void rescrambleGrid()
	{
		for(int x = 0; x < this.levelData.width; x++)
		{
			for(int y = 0; y < this.levelData.height; y++)
			{
				cBlock block = this.blocks[x][y];
				int state = block.getState();

				if(block.isAlive() && !block.isVoid() && !block.isPowerup() && block.getCoverCount() <= 0)
				{
					block.init((int) (Math.random() * this.maxBlockStyles), x, y, false);
					block.setState(state);
				}
			}
		}
	}

	/**
	 * For each non-void cell, draws a 5-unit edge on every side that faces a void cell or the
	 * border. A corner piece is added where both adjacent edges are open and the diagonal cell is
	 * open too. Up in grid terms is +blockHeight in world y.
	 */
	private void createOutlines()
	{
		fswAtlasImage image;
		boolean left;
		boolean right;
		boolean up;
		boolean down;

		for(int x = 0; x < this.levelData.width; x++)
		{
			for(int y = 0; y < this.levelData.height; y++)
			{
				cBlock currentBlock = this.blocks[x][y];

				if(!currentBlock.isVoid())
				{
					left = false;
					right = false;
					up = false;
					down = false;

					// Left and top edges are drawn 5 units outside the cell, while right and
					// bottom edges start at the cell's far side.
					if(!this.isBlockToLeft(currentBlock))
					{
						image = new fswAtlasImage(this.atlas.findRegion("outline_vert"), "outline_vert");
						image.setPosition(currentBlock.getX() - 5, currentBlock.getY());
						this.outlines.add(image);
						left = false;
					}
					else
						left = true;

					if(!this.isBlockToRight(currentBlock))
					{
						image = new fswAtlasImage(this.atlas.findRegion("outline_vert"), "outline_vert");
						image.setPosition(currentBlock.getX() + this.blockWidth, currentBlock.getY());
						this.outlines.add(image);
						right = false;
					}
					else
						right = true;

					if(!this.isBlockAbove(currentBlock))
					{
						image = new fswAtlasImage(this.atlas.findRegion("outline_horz"), "outline_horz");
						image.setPosition(currentBlock.getX(), currentBlock.getY() + this.blockHeight);
						this.outlines.add(image);
						up = false;
					}
					else
						up = true;

					if(!this.isBlockBelow(currentBlock))
					{
						image = new fswAtlasImage(this.atlas.findRegion("outline_horz"), "outline_horz");
						image.setPosition(currentBlock.getX(), currentBlock.getY() - 5);
						this.outlines.add(image);
						down = false;
					}
					else
						down = true;

					// The corner rotations are -270 for top-left, 180 for bottom-left, 0 for
					// top-right and -90 for bottom-right.
					if(!left && !up && !this.isBlockToLeftAndUp(currentBlock))
					{
						image = new fswAtlasImage(this.atlas.findRegion("corner"), "corner");
						image.setPosition(currentBlock.getX() - 5, currentBlock.getY() + this.blockHeight);
						image.setOrigin(Align.center);
						image.setRotation(-270);
						this.outlines.add(image);
					}

					if(!left && !down && !this.isBlockToLeftAndDown(currentBlock))
					{
						image = new fswAtlasImage(this.atlas.findRegion("corner"), "corner");
						image.setPosition(currentBlock.getX() - 5, currentBlock.getY() - 5);
						image.setOrigin(Align.center);
						image.setRotation(180);
						this.outlines.add(image);
					}

					if(!right && !up && !this.isBlockToRightAndUp(currentBlock))
					{
						image = new fswAtlasImage(this.atlas.findRegion("corner"), "corner");
						image.setPosition(currentBlock.getX() + this.blockWidth, currentBlock.getY() + this.blockHeight);
						image.setOrigin(Align.center);
						this.outlines.add(image);
					}

					if(!right && !down && !this.isBlockToRightAndDown(currentBlock))
					{
						image = new fswAtlasImage(this.atlas.findRegion("corner"), "corner");
						image.setPosition(currentBlock.getX() + this.blockWidth, currentBlock.getY() - 5);
						image.setOrigin(Align.center);
						image.setAlign(Align.center);
						image.setRotation(-90);
						this.outlines.add(image);
					}
				}
			}
		}
	}

	/**
	 * The neighbour tests treat any cell outside the grid as no block. "Up" means row - 1 and
	 * "down" means row + 1.
	 */
	private boolean isBlockToLeftAndUp(cBlock block)
	{
		if(block.getGridX() == 0)
			return false;

		if(block.getGridY() == 0)
			return false;

		return !this.blocks[block.getGridX() - 1][block.getGridY() - 1].isVoid();
	}

	private boolean isBlockToRightAndUp(cBlock block)
	{
		if(block.getGridX() == this.levelData.width - 1)
			return false;

		if(block.getGridY() == 0)
			return false;

		return !this.blocks[block.getGridX() + 1][block.getGridY() - 1].isVoid();
	}

	private boolean isBlockToLeftAndDown(cBlock block)
	{
		if(block.getGridX() == 0)
			return false;

		if(block.getGridY() == this.levelData.height - 1)
			return false;

		return !this.blocks[block.getGridX() - 1][block.getGridY() + 1].isVoid();
	}


	private boolean isBlockToRightAndDown(cBlock block)
	{
		if(block.getGridX() == this.levelData.width - 1)
			return false;

		if(block.getGridY() == this.levelData.height - 1)
			return false;

		return !this.blocks[block.getGridX() + 1][block.getGridY() + 1].isVoid();
	}

	private boolean isBlockToLeft(cBlock block)
	{
		if(block.getGridX() == 0)
			return false;

		return !this.blocks[block.getGridX() - 1][block.getGridY()].isVoid();
	}

	private boolean isBlockToRight(cBlock block)
	{
		if(block.getGridX() == this.levelData.width - 1)
			return false;

		return !this.blocks[block.getGridX() + 1][block.getGridY()].isVoid();
	}

	private boolean isBlockAbove(cBlock block)
	{
		if(block.getGridY() == 0)
			return false;

		return !this.blocks[block.getGridX()][block.getGridY() - 1].isVoid();
	}

	private boolean isBlockBelow(cBlock block)
	{
		if(block.getGridY() == this.levelData.height - 1)
			return false;

		return !this.blocks[block.getGridX()][block.getGridY() + 1].isVoid();
	}

	/**
	 * Scans column by column, and at the first cell that completes a run of three, gives that cell
	 * a new random color while keeping its position and state. It then starts over until a full
	 * scan changes nothing, so the recursion depth depends on chance.
	 */
	private void createNoMatches()
	{
		int x;
		int y;
		boolean replaced = false;
		int state = 0;

		for(x = 0; x < this.levelData.width; x++)
		{
			y = 0;

			while(y < this.levelData.height)
			{
				// bForce is true so fixed cells are also checked; the match ids this sets are not
				// cleared here.
				if(this.doesMatchExistForBlock(x, y, true))
				{
					state = this.blocks[x][y].getState();
					this.blocks[x][y].init((int) (Math.random() * this.maxBlockStyles), x, y, false);
					this.blocks[x][y].setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));
					this.blocks[x][y].setState(state);
					replaced = true;
					break;
				}

				y++;
			}

			if(replaced)
				break;
		}

		if(replaced)
			this.createNoMatches();
	}

	/**
	 * Checks the cell and, on a match, immediately breaks every cell tagged with a match id;
	 * returns whether the cell matched.
	 */
	private boolean processMatchesForBlock(int x, int y)
	{
		boolean matchMade = this.doesMatchExistForBlock(x, y, true);

		if(matchMade)
			this.removeMatches();

		return matchMade;
	}

	/**
	 * Looks for a horizontal and then a vertical run of three or more same-colored live cells
	 * through (x, y). Each run spans up to three cells on each side. Cells in a run get a shared
	 * match id, and newly counted cells are added to classMatchCount. Powerups, void cells and
	 * unmovable cells (unless bForce) never match.
	 */
	private boolean doesMatchExistForBlock(int x, int y, boolean bForce)
	{
		boolean match = false;

		// The horizontal run's id is the cell's row-major index; the vertical run uses the same
		// index plus 9999, so removeMatches sees two separate groups.
		int unique = (this.levelData.width * y + x);
		int color = this.blocks[x][y].getBlockColor();
		boolean horizontalMatch;
		int matchCount;
		int countCounted;

		if(!this.blocks[x][y].isPowerup() && !this.blocks[x][y].isVoid() && (this.blocks[x][y].isMoveable() || bForce))
		{
			matchCount 		= 0;
			countCounted 	= 0;

			// The left scan includes (x, y) itself, so the cell is counted once. The scan stops at
			// the edge, a different color or a cell that is not alive.
			for(int c = x; c >= x - 3; c--)
			{
				if(c < 0 || this.blocks[c][y].getBlockColor() != color || !this.blocks[c][y].isAlive())
					break;

				this.blocks[c][y].setMatched(unique);

				if(!this.blocks[c][y].isCounted())
					++countCounted;

				this.blocks[c][y].setCounted();

				++matchCount;
			}

			for(int c = x + 1; c <= x + 3; c++)
			{
				if(c >= this.levelData.width || this.blocks[c][y].getBlockColor() != color || !this.blocks[c][y].isAlive())
					break;

				this.blocks[c][y].setMatched(unique);

				if(!this.blocks[c][y].isCounted())
					++countCounted;

				this.blocks[c][y].setCounted();
				++matchCount;
			}

			// For example, colors A A A B with x = 1: the left scan counts cells 1 and 0, the
			// right scan counts cell 2 and stops at B, giving 3, which is a match. With fewer than
			// three, this run's ids are cleared, along with the counted flag of every cell on the
			// board.
			if(matchCount < 3)
				this.resetMatched(unique, true);
			else
				this.classMatchCount += countCounted;

			horizontalMatch = matchCount >= 3;
			unique += 9999;
			matchCount = 0;
			countCounted = 0;

			for(int c = y; c >= y - 3; c--)
			{
				if(c < 0 || this.blocks[x][c].getBlockColor() != color || !this.blocks[x][c].isAlive())
					break;

				this.blocks[x][c].setMatched(unique);

				if(!this.blocks[x][c].isCounted())
					++countCounted;

				this.blocks[x][c].setCounted();
				++matchCount;
			}

			for(int c = y + 1; c <= y + 3; c++)
			{
				if(c >= this.levelData.height || this.blocks[x][c].getBlockColor() != color || !this.blocks[x][c].isAlive())
					break;

				this.blocks[x][c].setMatched(unique);

				if(!this.blocks[x][c].isCounted())
					++countCounted;

				this.blocks[x][c].setCounted();
				++matchCount;
			}

			if(matchCount < 3)
				this.resetMatched(unique, true);
			else
				this.classMatchCount += countCounted;

			// A match in either direction is enough.
			match = matchCount >= 3 || horizontalMatch;
		}

		return match;
	}

	/**
	 * Clears the match id of every cell whose id equals unique, or of every cell when unique is
	 * -1; it can also clear every counted flag.
	 */
	private void resetMatched(int unique, boolean bResetCounted)
	{
		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				if(unique == -1 || this.blocks[x][y].getMatchId() == unique)
					this.blocks[x][y].resetMatchId();

				if(bResetCounted)
					this.blocks[x][y].resetCounted();
			}
		}
	}

	private void resetMatched(int unique)
	{
		this.resetMatched(unique, false);
	}

	/**
	 * True while any block image still has scene2d actions running, such as swap tweens, falls or
	 * fades.
	 */
	private boolean isGridTweening()
	{
		for(int y = 0; y < this.levelData.height; y++)
		{
			for(int x = 0; x < this.levelData.width; x++)
			{
				if(this.blocks[x][y].getImage().hasActions())
					return true;
			}
		}

		return false;
	}

	/**
	 * Finds the cell under the pointer. On a tap, button 1 sets that cell to void (0) and button 0
	 * paints the editor's current brush value. In both cases its cover and chocolate are dropped
	 * and the whole board is rebuilt by reset().
	 */
	private void processEditorInput(fswMouse mouse)
	{
		int tapX = -1;
		int tapY = -1;

		for(int x = 0; x < this.levelData.width; x++)
		{
			for(int y = 0; y < this.levelData.height; y++)
			{
				if(this.blocks[x][y].onBlock(mouse))
				{
					tapX = x;
					tapY = y;
				}
			}
		}

		if(mouse.didTap())
		{
			if(tapX != -1 && tapY != -1)
			{
				if(mouse.getButtonId() == 1)
				{
					this.levelData.matrix[tapX][tapY] = 0;
					this.blocks[tapX][tapY].removeCover();

					// Outlines are cleared before reset() because createOutlines adds to the list
					// without emptying it.
					this.outlines.clear();

					this.chocolates[tapX][tapY] = null;

					this.reset();
				}
				else if(mouse.getButtonId() == 0)
				{
					int brush = cEditor.thisPtr.brushId;
					this.levelData.matrix[tapX][tapY] = brush;
					this.blocks[tapX][tapY].removeCover();
					this.chocolates[tapX][tapY] = null;

					this.outlines.clear();
					this.reset();
				}
			}
		}
	}

	public void printLayout()
	{
		String s = "\"";
		int row = 0;

		for(int y = 0; y < this.levelData.height; y++)
		{
			row = 0;
			s += "[";

			for(int x = 0; x < this.levelData.width; x++)
			{
				s += this.levelData.matrix[x][y];

				if(row < this.levelData.width - 1)
					s += ", ";

				row++;
			}

			s += "]";

			if(y < this.levelData.height - 1)
				s += ",\n";
		}
	}

	/**
	 * Input is ignored while anything animates or a laser is pending. A double tap fires an active
	 * powerup, a tap selects cells for tap-to-swap or uses a powerup chosen in the game, and a
	 * swipe swaps the block with its neighbour.
	 */
	private void processInput(fswMouse mouse)
	{
		//is screen being tweened? ignore all input
		if(this.isGridTweening())
			return;
		else if(!this.bLaserDone) //if a laser is still running, ignore input
			return;

		boolean tap = mouse.didTap();
		boolean doubleTap = mouse.didDoubleTap();

		// A double tap is never also handled as a single tap.
		if(doubleTap)
			tap = false;

		// Releasing the pointer reads the fling, clears the drag distance and allows the next
		// swipe.
		if(mouse.state == fswMouse.ButtonState.up)
		{
			fswGestureListener.thisPtr.getFling(); //call any readings for correct fling force & direction
			mouse.clearDragDistance(); //reset drag values
			this.bAllowSwipe = true; //allow block swipe
		}

		if(this.bAllowSwipe || doubleTap)
		{
			for(int x = 0; x < this.levelData.width; x++)
			{
				for(int y = 0; y < this.levelData.height; y++)
				{
					// During level 5's first tip, the double-tap flag is cleared once the scan
					// reaches cell (5, 3), and it stays cleared for the rest of this scan.
					if(this.tipData != null && cGame.level == 5 && ((x == 5 && y == 3) || (x == 5 && y == 3)) && this.tipData.tipIndex == 0)
						doubleTap = false;

					if(doubleTap)
					{
						if(this.blocks[x][y].onBlock(mouse))
						{
							if(this.blocks[x][y].isPowerup() && this.blocks[x][y].isPowerupActive() && this.blocks[x][y].isMoveable())
							{
								this.activatePowerup(this.blocks[x][y], null);
								this.updateTipData();
								this.resetTapBlocks();
							}
						}

						// In a double-tap frame, the per-cell tap and swipe handling below is
						// skipped.
						continue;
					}

					if(this.blocks[x][y].onBlock(mouse))
					{
						//check if there's a valid flick or tap event
						cBlock.SwapDirection dir = this.blocks[x][y].processInput(mouse);

						// While a tutorial step names a swipe direction, any other direction is
						// turned into none; on level 5, cell (5, 3) may only go right and cell (6,
						// 3) only left.
						if(this.tipData != null && this.tipData.swipeDir.length > this.tipData.tipIndex)
						{
							if(this.tipData.swipeDir[this.tipData.tipIndex].equals("left") && dir != cBlock.SwapDirection.left)
								dir = cBlock.SwapDirection.none;

							if(this.tipData.swipeDir[this.tipData.tipIndex].equals("right") && dir != cBlock.SwapDirection.right)
								dir = cBlock.SwapDirection.none;

							if(this.tipData.swipeDir[this.tipData.tipIndex].equals("up") && dir != cBlock.SwapDirection.up)
								dir = cBlock.SwapDirection.none;

							if(this.tipData.swipeDir[this.tipData.tipIndex].equals("down") && dir != cBlock.SwapDirection.down)
								dir = cBlock.SwapDirection.none;

							if(cGame.level == 5)
							{
								if(x == 5 && y == 3)
								{
									if(dir != cBlock.SwapDirection.right)
										dir = cBlock.SwapDirection.none;
								}
								else if(x == 6 && y == 3)
								{
									if(dir != cBlock.SwapDirection.left)
										dir = cBlock.SwapDirection.none;
								}
							}
						}

						// A tap with no swipe either selects cells, when no powerup is chosen in
						// the game, or applies the chosen powerup to this cell.
						if(tap && dir == cBlock.SwapDirection.none)
						{
							if(cGame.thisPtr.getPowerupId() == cGame.PlacePowerup.nothing)
							{
								if(this.tapBlock1 == null)
								{
									this.tapBlock1 = this.blocks[x][y];
									this.tapBlock1.select();

									tap = false;
								}
								else if(this.tapBlock2 == null)
								{
									this.tapBlock2 = this.blocks[x][y];
									this.tapBlock2.select();

									tap = false;
								}

								// Two different cells are swapped only if they differ by exactly
								// one in one axis and both are enabled; for example, (2,3) and
								// (3,3) swap, but (2,3) and (3,4) do not.
								if(this.tapBlock1 != null && this.tapBlock2 != null && this.tapBlock1 != this.tapBlock2)
								{
									int grdXDiff = Math.abs(this.tapBlock1.getGridX() - this.tapBlock2.getGridX());
									int grdYDiff = Math.abs(this.tapBlock1.getGridY() - this.tapBlock2.getGridY());

									if(((grdXDiff == 1 && grdYDiff == 0) || (grdXDiff == 0 && grdYDiff == 1)) && this.tapBlock2.isEnabled() && this.tapBlock1.isEnabled())
									{
										this.swapGridBlocks(this.tapBlock1.getGridX(), this.tapBlock1.getGridY(), this.tapBlock2.getGridX(), this.tapBlock2.getGridY(), false, true, false);
										this.resetTapBlocks();
									}
									else
									{
										this.tapBlock1.deselect();
										this.tapBlock1 = this.tapBlock2;
										this.tapBlock2 = null;
									}
								}
								else if(this.tapBlock1 == this.tapBlock2)
								{
									this.tapBlock2 = null;
								}
							}

							switch(cGame.thisPtr.getPowerupId())
							{
								// The hammer breaks just this cell, then runs two rounds of drops
								// with a 0.125 s delay.
								case hammer:
									fswSound.playSoundStatic("Hammer");
									this.blocks[x][y].setMatched(1);
									this.removeMatches();
									this.dropBlocks(1, .125f);
									cGame.thisPtr.usedPowerup();
									this.resetTapBlocks();
								break;

								case bomb:
									// Bomb, crossbomb and present turn the tapped cell into the
									// powerup that a 4, 5 or 6 match would make.
									this.createPowerupFromMatch(this.blocks[x][y], 4);
									cGame.thisPtr.usedPowerup();
									this.resetTapBlocks();
								break;

								case crossbomb:
									this.createPowerupFromMatch(this.blocks[x][y], 5);
									cGame.thisPtr.usedPowerup();
									this.resetTapBlocks();
								break;

								case present:
									this.createPowerupFromMatch(this.blocks[x][y], 6);
									cGame.thisPtr.usedPowerup();
									this.resetTapBlocks();
								break;

								default:
									// With no powerup chosen, the rest of this cell's handling,
									// including the swipe check, is skipped.
									continue;
							}

							tap = false;
						}

						//if it is a valid swipe, process the input
						if(dir != cBlock.SwapDirection.none)
						{
							// A swipe cancels any tap selection, locks dragging until release, and
							// drops the pending tap so the release is not seen as a tap; returning
							// stops after the first swiped cell.
							this.resetTapBlocks();
							this.bAllowSwipe = false; //disable block swipe until player lifts their input

							mouse.disableDragUntilRelease();
							this.swap(x, y, dir);
							mouse.killNextTap();
							return;
						}
					}
				}
			}
		}
	}

	private void resetTapBlocks()
	{
		if(this.tapBlock1 != null)
			this.tapBlock1.deselect();

		if(this.tapBlock2 != null)
			this.tapBlock2.deselect();

		this.tapBlock1 = null;
		this.tapBlock2 = null;
	}

	/**
	 * Swipes toward an edge are ignored; up means row - 1.
	 */
	private void swap(int x, int y, cBlock.SwapDirection dir)
	{
		if(dir != cBlock.SwapDirection.none)
		{
			this.bAllowSwipe = true;

			switch(dir)
			{
				case up:
				{
					if(y == 0)
						break;

					this.swapGridBlocks(x, y, x, y - 1, false);
				}
				break;

				case down:
				{
					if(y == this.levelData.height - 1)
						break;

					this.swapGridBlocks(x, y, x, y + 1, false);
				}
				break;

				case left:
				{
					if(x == 0)
						break;

					this.swapGridBlocks(x, y, x - 1, y, false);
				}
				break;

				case right:
				{
					if(x == this.levelData.width - 1)
						break;

					this.swapGridBlocks(x, y, x + 1, y, false);
				}
				break;
			}
		}
	}

	/**
	 * Swaps only if neither cell is void and both are movable. Unless bAllowBlockedSwap is set,
	 * both cells must also be alive. bSound decides whether the swap is recorded for checkMatches.
	 */
	private void swapGridBlocks(int x1, int y1, int x2, int y2, boolean bAllowBlockedSwap, boolean bSound, boolean bSwappingPowerup)
	{
		if(this.blocks[x1][y1].isVoid() || this.blocks[x2][y2].isVoid())
			return;

		if(!this.blocks[x1][y1].isMoveable() || !this.blocks[x2][y2].isMoveable())
			return;

		if(!bAllowBlockedSwap)
		{
			if(!this.blocks[x1][y1].isAlive() || !this.blocks[x2][y2].isAlive())
				return;
		}

		this.swapGridBlocks(x1, y1, x2, y2, bSound, bSwappingPowerup);
	}

	/**
	 * Same checks as the overload above, but always plays the sound, which records the pair in
	 * verifyMatch1/2 so the swap is checked once the board is idle.
	 */
	private void swapGridBlocks(int x1, int y1, int x2, int y2, boolean bAllowBlockedSwap)
	{
		if(this.blocks[x1][y1].isVoid() || this.blocks[x2][y2].isVoid())
			return;

		if(!this.blocks[x1][y1].isMoveable() || !this.blocks[x2][y2].isMoveable())
			return;

		if(!bAllowBlockedSwap)
		{
			if(!this.blocks[x1][y1].isAlive() || !this.blocks[x2][y2].isAlive())
				return;
		}

		this.swapGridBlocks(x1, y1, x2, y2, true, false);
	}

	/**
	 * Swaps contents rather than objects: color, state and wasFalling move between the two
	 * cBlocks, so each array entry keeps its grid coordinates. Positions are exchanged too, so
	 * each block starts where it was drawn.
	 */
	private void swapGridBlocks(int x1, int y1, int x2, int y2, boolean bSound, boolean bSwappingPowerup)
	{
		cBlock one = this.blocks[x1][y1];
		cBlock two = this.blocks[x2][y2];
		int state1 = one.getState();
		int state2 = two.getState();
		int type1 = one.getBlockColor();
		int type2 = two.getBlockColor();
		float posX1 = one.getX();
		float posY1 = one.getY();
		float posX2 = two.getX();
		float posY2 = two.getY();

		boolean wasFall1 = one.wasFalling();
		boolean wasFall2 = two.wasFalling();

		one.init(type2, x1, y1, false);
		two.init(type1, x2, y2, false);

		one.setPosition(posX2, posY2);
		two.setPosition(posX1, posY1);

		one.setState(state2);
		two.setState(state1);

		one.setWasFalling(wasFall2);
		two.setWasFalling(wasFall1);

		// Old tweens are removed so they cannot drag the new contents back to their old places.
		this.tweener.removeTween(one);
		this.tweener.removeTween(two);

		//if one.isFalling
		if(one.getState() == cBlock.FALLING)
			this.setupDropScale(one, 0f);

		//if two.isFalling
		if(two.getState() == cBlock.FALLING)
			this.setupDropScale(two, 0f);

		//refresh the action system
		one.getImage().act(.0001f);
		two.getImage().act(.0001f);

		// Unless called from dropBlock, which sets its own fall move, both images tween back to
		// their cell positions over 0.3 s.
		if(!bSwappingPowerup)
		{
			one.getImage().addAction(Actions.moveTo(posX1, posY1, .3f, Interpolation.pow4));
			two.getImage().addAction(Actions.moveTo(posX2, posY2, .3f, Interpolation.pow4));
		}

		if(bSound)
		{
			fswSound.playSoundStatic("changetiles", 0.4f);
			this.verifyMatch1 = one;
			this.verifyMatch2 = two;
		}
	}

	private void verifyBlocks()
	{
		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				if(x != this.blocks[x][y].getGridX() || y != this.blocks[x][y].getGridY())
					Gdx.app.log("verifyBlocks", "Failed");
			}
		}
	}

	/**
	 * Disables input on every block.
	 */
	public void disable()
	{
		for(int x = 0; x < this.levelData.width; x++)
		{
			for(int y = 0; y < this.levelData.height; y++)
			{
				this.blocks[x][y].disable();
			}
		}
	}

	/**
	 * Runs one frame: input, block animation, drop settling, landing, match resolution, and
	 * freeing of finished effects. Returns whether any chocolate was still present when the blocks
	 * were scanned, before this frame's removals.
	 */
	public boolean update(float dt, fswMouse mouse)
	{
		boolean allIdle = true;
		boolean anyChocolate = false;
		boolean canDropCommit = this.bDropBlocksCheck;

		this.spawnSnow(dt);
		this.processInput(mouse);

		for(int x = 0; x < this.levelData.width; ++x)
		{
			// Columns are walked from the bottom row upward.
			for(int y = this.levelData.height - 1; y >= 0; --y)
			{
				cBlock block = this.blocks[x][y];

				block.getImage().act(dt);
				block.update(dt);

				if(this.chocolates[x][y] != null)
					anyChocolate = true;

				// A REPLACE block, set by the no-moves scramble, fades in as NORMAL once its
				// userTimer reaches zero.
				if(block.getState() == cBlock.REPLACE && block.userTimer <= 0)
				{
					block.setAlpha(0);
					block.fadeIn(.5f);
					block.setState(cBlock.NORMAL);
				}

				// Drops are committed only when no FALLING block still has a running action.
				if(canDropCommit && block.getState() == cBlock.FALLING && block.getImage().hasActions())
					canDropCommit = false;

				if(allIdle && block.getImage().hasActions())
					allIdle = false;
			}
		}

		if(canDropCommit)
		{
			this.bDropBlocksCheck = false;

			for(int x = 0; x < this.levelData.width; x++)
			{
				for(int y = 0; y < this.levelData.height; y++)
				{
					// Settled blocks leave FALLING so dropBlock will move them again, and one more
					// round of drops fills any gaps left behind.
					if(this.blocks[x][y].getState() == cBlock.FALLING)
						this.blocks[x][y].setState(cBlock.NORMAL);
				}
			}

			this.dropBlocks(1, 0f);
		}

		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				// A block that was falling is checked by completeMove, which sets JUST_LANDED once
				// it is no longer FALLING.
				if(this.blocks[x][y].wasFalling())
					this.completeMove(this.blocks[x][y]);
			}
		}

		//check for any completed swaps
		this.checkMatches(allIdle);

		//update explosion animations and free finished ones to the pool
		cExplosion anim;

		for(int i = 0; i < this.activeAnims.size; ++i)
		{
			anim = this.activeAnims.get(i);
			anim.update(dt);

			if(anim.isFinished())
			{
				this.animationPool.free(anim);
				// Decrementing i after removeIndex keeps the next element from being skipped.
				this.activeAnims.removeIndex(i);
				--i;
			}
		}

		//any images that are being unused are freed to pool
		boolean bIsFromLaser = false;
		boolean bAnyBasePowerupRemoved = false;
		fswAtlasImage image;

		for(int i = 0; i < this.activeImages.size; ++i)
		{
			image = this.activeImages.get(i);
			image.update(dt);

			if(image.isDone(this.tweener))
			{
				if(image.getUserObject() != null)
				{
					// Laser images carry "destroyblock_x,y,pop,parent". Parent -1 breaks the
					// target cell. Any other parent turns an uncovered target into that powerup
					// color, with the powerup not yet activated. Pop "1" marks the final laser,
					// which ends the laser phase.
					String s = image.getUserObject() + "";

					if(s.contains("destroyblock_"))
					{
						s = s.replace("destroyblock_", "");
						String[] parts = s.split(",");

						int type 	= Integer.valueOf(parts[3]);
						int x 		= Integer.valueOf(parts[0]);
						int y 		= Integer.valueOf(parts[1]);

						//remove a block from grid when laser reaches
						if(type == -1)
						{
							this.blocks[x][y].setMatched(1);

							bIsFromLaser = parts[2].equals("1");

							if(bIsFromLaser)
								this.bLaserDone = true;

							bAnyBasePowerupRemoved = true;
						}
						else
						{
							//if not covered, init block with assigned color
							if(this.blocks[x][y].getCoverCount() == 0)
							{
								this.blocks[x][y].init(type, x, y, false);

								if(this.blocks[x][y].isPowerup())
									this.blocks[x][y].setPowerupActivated(false);

								bIsFromLaser = parts[2].equals("1");
							}

							bAnyBasePowerupRemoved = false;
						}

						if(parts[2].equals("1"))
							this.bLaserDone = true;
					}

					image.setUserObject(null);
				}

				this.imagePool.free(image);
				this.activeImages.removeIndex(i);

				--i;
			}
		}

		if(bIsFromLaser)
			this.bLaserDone = true;

		// Laser targets were only flagged during the loop above; they are broken here in one pass,
		// and after the final laser, drops run if no arrows remain.
		if(bAnyBasePowerupRemoved)
		{
			this.removeMatches();

			if(bIsFromLaser && !this.anyOtherPowerupsActive())
				this.dropBlocks(2, 0f);
		}

		this.updateHints(dt);
		this.justLandedFrameCount = 0;

		//once everything has settled, check for matches if a match was made without a following drop
		if(allIdle && !this.areBlocksFalling() && !this.anyOtherPowerupsActive())
		{
			if(this.bMatchMadeCheck && !this.bDroppedAfterMatch)
				this.bJustLanded = true;

			this.bMatchMadeCheck = false;
			this.bDroppedAfterMatch = false;
		}

		return anyChocolate;
	}

	/**
	 * matchTimer always grows and is set back to 0 by removeMatches. The hint countdown runs only
	 * while no hint shows, hints exist and any tutorial is finished; it shows one hint and starts
	 * counting again.
	 */
	private void updateHints(float dt)
	{
		boolean tipDone = this.tipData != null && this.tipData.bDone;

		this.matchTimer += dt;

		if(!this.bShowingHint && this.hints.size != 0 && (this.tipData == null || tipDone))
		{
			this.moveTimer += dt;

			if(this.moveTimer >= this.hintTimeout && this.hintTimeout != 0)
			{
				this.bShowingHint = true;
				this.showHint();
				this.moveTimer = 0f;
			}
		}
	}

	/**
	 * Stops every hinted pulse and empties the list; the player's next move restarts the
	 * countdown.
	 */
	private void resetHints()
	{
		for(int i = 0; i < this.hints.size; ++i)
		{
			this.hints.get(i).stopPulse();
		}

		this.hints.clear();
		this.bShowingHint = false;
		this.moveTimer = 0f;
	}

	/**
	 * Runs in two phases. After a recorded swap has settled, each swapped cell is resolved and the
	 * match either makes a powerup or the swap is undone. Afterwards every JUST_LANDED cell is
	 * checked for cascades, and the board is rescrambled if no move remains.
	 */
	private void checkMatches(boolean bAllBlocksSettled)
	{
		boolean anyMatches;
		boolean anyMatches2;
		boolean powerupInvolved = false;

		int gridX;
		int gridY;
		int gridX2;
		int gridY2;


		//if there is two blocks to compare, did the player just make a move
		if(bAllBlocksSettled && this.verifyMatch1 != null && this.verifyMatch2 != null)
		{
			//reset any hints here
			this.resetHints();

			//store the two blocks that are being swapped
			gridX = this.verifyMatch1.getGridX();
			gridY = this.verifyMatch1.getGridY();

			gridX2 = this.verifyMatch2.getGridX();
			gridY2 = this.verifyMatch2.getGridY();

			//if one of the blocks from the swap is a power up, it must be used differently than normal matches
			if(this.verifyMatch1.isPowerup() || this.verifyMatch2.isPowerup())
				powerupInvolved = true;

			//reset everything on board to not matched and not counted
			this.resetMatched(-1, true);

			this.firstMatchCount = 0;
			this.secondMatchCount = 0;

			//check for a match for block 1
			this.classMatchCount = 0;
			anyMatches = this.processMatchesForBlock(gridX, gridY);
			this.firstMatchCount = this.classMatchCount;

			//check for a match for block 2
			this.classMatchCount = 0;
			anyMatches2 = this.processMatchesForBlock(gridX2, gridY2);
			this.secondMatchCount = this.classMatchCount;

			//if any match is true, create a powerup and drop blocks
			if(anyMatches || anyMatches2)
			{
				// The powerup goes to the swapped cell with the larger count, or to the second
				// cell on a tie. The size is the sum of both counts, but only when either reaches
				// 4; for example, 5 and 0 give a size-5 cross on verifyMatch1.
				this.createPowerupFromMatch((this.firstMatchCount > this.secondMatchCount ? this.verifyMatch1 : this.verifyMatch2), ((this.firstMatchCount >= 4 || this.secondMatchCount >= 4) ? this.firstMatchCount + this.secondMatchCount : 0));

				// When a powerup was swapped, the drop is left to the powerup's own effect.
				if(!powerupInvolved)
					this.dropBlocks(2, .35f);
			}
			else //else no match, play bad swap
			{
				if(!powerupInvolved)
				{
					fswSound.playSoundStatic("badmove");
					// No match: the cells swap back without sound, so nothing is recorded as a new
					// move.
					this.swapGridBlocks(gridX, gridY, gridX2, gridY2, false, false);
				}
			}

			//if either/both are powerup, they must be activated 1 at a time
			if(powerupInvolved)
			{
				//activate the first power up. If it allows it, then activate the second
				if(this.activatePowerup(this.verifyMatch1, this.verifyMatch2))
					this.activatePowerup(this.verifyMatch2, this.verifyMatch1);
			}

			//forget the swapped blocks. This gets reset when the player makes a new swap
			this.verifyMatch1 = null;
			this.verifyMatch2 = null;
			this.updateTipData();
		}

		if(this.bJustLanded && !this.areBlocksFalling())
		{
			boolean anyFound = false;

			for(int x = 0; x < this.levelData.width; ++x)
			{
				for(int y = 0; y < this.levelData.height; ++y)
				{
					if(this.blocks[x][y].getState() == cBlock.JUST_LANDED)
					{
						// Each landed cell returns to NORMAL before it is tested; a match made
						// here takes its size from this cell's count alone.
						this.blocks[x][y].setState(cBlock.NORMAL);
						this.classMatchCount = 0;

						if(this.processMatchesForBlock(x, y))
						{
							this.createPowerupFromMatch(this.blocks[x][y], this.classMatchCount);
							this.bMatchMadeCheck = true;
							anyFound = true;
						}
					}
				}
			}

			if(anyFound)
				this.dropBlocks(2, .35f);
			else if(!this.makeSurePossibleMatchesExist(true))
			{
				boolean success = false;

				//keep rescrambling until at least one possible match exists on board
				while(!success)
				{
					success = this.makeSurePossibleMatchesExist(false);
				}

				fswSound.playSoundStatic("ReplaceBlocks");

				this.noMoves.showMessage(this.stage, cMain.clientWidth / 2, this.projectedCenter.y, cMain.clientWidth / 2, this.projectedCenter.y, 1f);
			}

			this.bJustLanded = false;
		}
	}

	/**
	 * Moves to the next tutorial step, and while steps remain, logs a tutorial start event with
	 * "level_index". Every block's pulse is stopped.
	 */
	private void updateTipData()
	{
		//Progress the tip if it's active. If more tips still exist, load the next one
		if(this.tipData != null)
		{
			this.tipData.tipIndex++;

			// maxTips is compared with <=, so the step at index maxTips is still processed.
			this.tipData.bProcessNext = this.tipData.tipIndex <= this.tipData.maxTips;

			if(this.tipData.bProcessNext)
				cMain.logByteBrewEvent("start", "Tutorial", this.tipData.level + "_" + this.tipData.tipIndex);

			for(int x = 0; x < this.levelData.width; x++)
			{
				for(int y = 0; y < this.levelData.height; y++)
				{
					this.blocks[x][y].stopPulse();
				}
			}
		}
	}

	/**
	 * Puts each live, movable, non-powerup block into REPLACE and fades out a copy of its old
	 * color over it. The delay grows by 0.2 s per row and 0.05 s per column, so cell (3, 2) starts
	 * after 0.4 + 0.15 = 0.55 s.
	 */
	private void addEffectBlocksForForcedMatches()
	{
		float delay = 0f;

		for(int y = 0; y < this.levelData.height; ++y)
		{
			for(int x = 0; x < this.levelData.width; ++x)
			{
				cBlock block = this.blocks[x][y];
				fswAtlasImage image;

				if(block.isAlive() && block.isMoveable() && !block.isPowerup())
				{
					block.userTimer = delay + (x * 0.05f);
					block.setState(cBlock.REPLACE);

					image = this.obtainPooledImage("block" + block.getBlockColor(), this.effectsView);

					if(image != null)
					{
						image.setPosition(block.getX(), block.getY());
						image.setSize(80f, 80f);
						image.setOrigin(40f, 40f);
						image.addAction(Actions.delay(block.userTimer, Actions.fadeOut(.5f, Interpolation.linear)));
					}
				}
			}

			delay += 0.2f;
		}
	}

	/**
	 * Tries every cell with its four neighbours and rebuilds the hint list from each swap that
	 * would match. If none is found, it optionally starts the replace effect, rescrambles, removes
	 * ready-made matches and returns false so the caller can try again.
	 */
	private boolean makeSurePossibleMatchesExist(boolean bAddEffectBlocks)
	{
		boolean anyMatches = false;

		this.hints.clear();

		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				// Match ids from the previous test are cleared so they do not mix with the next
				// one.
				this.resetMatched(-1);

				if(this.testMatch(x, y, x, y - 1) || this.testMatch(x, y, x + 1, y) || this.testMatch(x, y, x, y + 1) || this.testMatch(x, y, x - 1, y))
					anyMatches = true;
			}
		}

		this.resetMatched(-1);

		if(!anyMatches)
		{
			if(bAddEffectBlocks)
				this.addEffectBlocksForForcedMatches();

			this.rescrambleGrid();
			this.createNoMatches();
		}

		return anyMatches;
	}

	private void addToHints(int x, int y, int x2, int y2)
	{
		this.hints.add(this.blocks[x][y]);
		this.hints.add(this.blocks[x2][y2]);
	}

	/**
	 * Temporarily swaps the two cells, checks both for a match, swaps them back and records the
	 * pair as a hint if either matched. Out-of-range or unmovable pairs are rejected without a
	 * swap.
	 */
	private boolean testMatch(int x, int y, int x2, int y2)
	{
		if(!inGridBounds(x2, y2))
			return false;

		if(!this.testSwapBlocks(x, y, x2, y2))
			return false;

		//swap rendering and other blocking stuff
		if(!this.doesMatchExistForBlock(x, y, false) && !this.doesMatchExistForBlock(x2, y2, false))
		{
			//no match exist, swap blocks back
			this.testSwapBlocks(x, y, x2, y2);

			return false;
		}

		this.testSwapBlocks(x, y, x2, y2);
		this.addToHints(x, y, x2, y2);

		return true;
	}

	/**
	 * Like the real swap but uses initTemp, with no tween removal or animation, so calling it
	 * twice restores both cells; returns false without changes if either cell is not movable or
	 * not alive.
	 */
	private boolean testSwapBlocks(int x1, int y1, int x2, int y2)
	{
		cBlock one = this.blocks[x1][y1];
		cBlock two = this.blocks[x2][y2];

		if(!one.isMoveable() || !two.isMoveable() || !two.isAlive() || !one.isAlive())
			return false;

		int state1 = one.getState();
		int state2 = two.getState();
		int type1 = one.getBlockColor();
		int type2 = two.getBlockColor();
		float posX1 = one.getX();
		float posY1 = one.getY();
		float posX2 = two.getX();
		float posY2 = two.getY();

		boolean wasFall1 = one.wasFalling();
		boolean wasFall2 = two.wasFalling();

		one.initTemp(type2, x1, y1, false);
		two.initTemp(type1, x2, y2, false);

		one.setPosition(posX2, posY2);
		two.setPosition(posX1, posY1);

		one.setState(state2);
		two.setState(state1);

		one.setWasFalling(wasFall2);
		two.setWasFalling(wasFall1);
		return true;
	}

	/**
	 * Turns the block into a powerup by match size: 6 or more gives color 10, 5 gives color 9 and
	 * 4 gives color 8. Smaller matches only pass through. Ornament tasks advance with index 2, 1
	 * or 0, and a flying item is shown when the powerup task advanced.
	 */
	private void createPowerupFromMatch(cBlock block, int matchCount)
	{
		//if the block is covered or already a powerup, exit
		if(block.getCoverCount() > 0 || block.isPowerup())
		{
			//play bad move
			fswSound.playSoundStatic("BadMove");

			switch(matchCount)
			{
				case 4:
					cPlayerData.addInteger(cPlayerData.BOMBS, 1);
				break;

				case 5:
					cPlayerData.addInteger(cPlayerData.CROSSBOMBS, 1);
				break;

				case 6:
					cPlayerData.addInteger(cPlayerData.PRESENTS, 1);
				break;
			}

			return;
		}

		if(matchCount >= 4)
			fswSound.playSoundStatic("putbonus");

		if(matchCount >= 6)
		{
			if(cOrnamentTaskData.thisPtr != null)
			{
				cOrnamentTaskData.thisPtr.advanceTask2(cGame.level, 2);

				if(cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.POWERUP_TASK)
					this.collectItemForTask("powerup3", block.getX(), block.getY(), block.getBaseScale(), 0f, 1);
			}

			//make light powerup
			block.init(10, block.getGridX(), block.getGridY(), false);
		}
		else if(matchCount >= 5)
		{
			if(cOrnamentTaskData.thisPtr != null)
			{
				cOrnamentTaskData.thisPtr.advanceTask2(cGame.level, 1);

				if(cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.POWERUP_TASK)
					this.collectItemForTask("powerup2", block.getX(), block.getY(), block.getBaseScale(), 0f, 1);
			}

			//make cross powerup
			block.init(9, block.getGridX(), block.getGridY(), false);
		}
		else if(matchCount >= 4)
		{
			if(cOrnamentTaskData.thisPtr != null)
			{
				cOrnamentTaskData.thisPtr.advanceTask2(cGame.level, 0);

				if(cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.POWERUP_TASK)
					this.collectItemForTask("powerup1", block.getX(), block.getY(), block.getBaseScale(), 0f, 1);
			}

			//make normal powerup
			block.init(8, block.getGridX(), block.getGridY(), false);
		}
	}

	/**
	 * Fires one powerup against a partner. A missing partner becomes tempBlock with a random
	 * color. Returns false while both are still powerups, so the caller does not fire the partner
	 * too; returns true at once for a non-powerup.
	 */
	public boolean activatePowerup(cBlock powerup, cBlock matchPartner)
	{
		boolean bActivateNextPowerup = true;

		if(!powerup.isPowerup())
			return true;
		else
			this.resetHints();

		if(matchPartner == null)
		{
			//create a color once for random power ups
			matchPartner = this.tempBlock;
			matchPartner.init((int) (Math.random() * this.maxBlockStyles), 0, 0, false);
		}

		//a light bomb combined with another powerup fires a laser
		if((powerup.getBlockColor() == 10 || matchPartner.getBlockColor() == 10) && powerup.isPowerup() && matchPartner.isPowerup())
		{
			this.tempBlock.init((int) (Math.random() * this.maxBlockStyles), 0, 0, false);
			cBlock laser 	= powerup;
			int otherId 	= matchPartner.getBlockColor();

			if(matchPartner.getBlockColor() == 10)
			{
				laser = matchPartner;
				otherId = powerup.getBlockColor();
			}

			if((powerup.getBlockColor() == 10) && (matchPartner.getBlockColor() == 10))
			{
				powerup.setPowerupActivated(true);
				this.laserGridItems(laser, 10, -1);
			}
			else
				this.laserGridItems(laser, tempBlock.getBlockColor(), otherId);
		}
		else
		{
			switch(powerup.getBlockColor())
			{
				case 8:
				{
					// Color 8 explodes, and a color-8 partner explodes too with the larger radius.
					// Drops wait while arrows or lasers are still active.
					boolean samePowerup = this.explodeGridItems(powerup, matchPartner.getBlockColor());

					if(samePowerup)
						this.explodeGridItems(matchPartner, powerup.getBlockColor());

					if(!this.anyOtherPowerupsActive())
						this.dropBlocks(2, .125f);
				}
				break;

				case 9:
				{
					fswSound.playSoundStatic("Arrow", 1f, 1f);
					this.crossBombGridItems(powerup, matchPartner);
				}
				break;

				// Color 10 with a normal partner removes every uncovered block of the partner's
				// color.
				case 10:
					this.laserGridItems(powerup, matchPartner.getBlockColor(),  -1);
				break;
			}
		}

		//if both blocks are still powerups, the second one should not proceed
		if(powerup.isPowerup() && matchPartner.isPowerup())
			bActivateNextPowerup = false;

		return bActivateNextPowerup;
	}

	/**
	 * Marks and breaks each live or chocolate-covered cell in a square around the powerup: 3×3
	 * (offsets -1..1), or 5×5 (-2..2) when the partner has the same color. removeMatches runs per
	 * cell, so powerups caught in the blast fire in turn.
	 */
	private boolean explodeGridItems(cBlock powerup, int matchPartnerId)
	{
		boolean samePowerup = powerup.getBlockColor() == matchPartnerId;
		int radiusX1 		= samePowerup ? -2 : -1;
		int radiusY1 		= samePowerup ? -2 : -1;
		int radiusX2 		= samePowerup ? 3 : 2;
		int radiusY2 		= samePowerup ? 3 : 2;
		cExplosion exp 		= this.animationPool.obtain();

		this.activeAnims.add(exp);
		exp.update(0f);
		exp.setPosition(powerup.getX() + powerup.getDisplayWidth() / 2, powerup.getY() + powerup.getDisplayHeight() / 2);

		powerup.setPowerupActivated(true);

		for(int x = radiusX1; x < radiusX2; ++x)
		{
			for(int y = radiusY1; y < radiusY2; ++y)
			{
				int ax = powerup.getGridX() + x;
				int ay = powerup.getGridY() + y;

				if(inGridBounds(ax, ay) && ((this.blocks[ax][ay].isAlive() && !this.blocks[ax][ay].isVoid()) || (this.chocolates[ax][ay] != null)))
				{
					this.blocks[ax][ay].setMatched(1);
					this.removeMatches();
				}
			}
		}

		fswSound.playSoundStatic("Bomb", 1f, .5f);

		return samePowerup;
	}

	/**
	 * Sends four arrows (right, up, left, down) from the powerup, breaking one cell at a time. Two
	 * crosses together use the partner as the origin, with a 0.125 s delay, and each direction
	 * adds two perpendicular arrows that set off after moving one cell. Every arrow adds to
	 * crossArrowCount.
	 */
	private void crossBombGridItems(cBlock powerup, cBlock matchPartner)
	{
		fswAtlasImage image;
		boolean samePowerup 	= powerup.getBlockColor() == matchPartner.getBlockColor();
		String directions[] 	= {"right", "up", "left", "down"};
		String dir;
		float delay 			= 0f;
		cBlock currentPowerup 	= powerup;

		if(samePowerup)
		{
			powerup.setPowerupActivated(true);
			currentPowerup = matchPartner;
			delay = 0.125f;
		}

		float x = currentPowerup.getX() + this.blockWidth / 2, y = currentPowerup.getY() + this.blockHeight / 2;

		final float fX 		= x;
		final float fY 		= y;
		final float fDelay 	= delay;

		for(int i = 0; i < directions.length; ++i)
		{
			x = fX;
			y = fY;
			delay = fDelay;
			dir = directions[i];

			int xPos = 0;
			int yPos = 0;

			switch(dir)
			{
				case "up":
					yPos = -1;
				break;
				case "down":
					yPos = 1;
				break;
				case "left":
					xPos = -1;
				break;
				case "right":
					xPos = 1;
				break;
			}

			final int fAngleIndex = i;

			if(samePowerup)
			{
				//draw double cross
				image = this.obtainPooledImage("crossbomb_arrow", this.powerupView);

				final cBlock fPowerup1 		= currentPowerup;
				final int fXPos 			= xPos;
				final int fYPos 			= yPos;
				final fswAtlasImage fImage 	= image;

				image.setOrigin(Align.center);
				image.setScale(.5f);

				int angleIndex = (i * 2);
				image.setRotation(this.angles[angleIndex]);
				image.setPosition(x - image.getDisplayWidth(), y - image.getDisplayWidth() / 2);

				// World y is the negative of grid y, hence -yPos when moving a step down the grid.
				MoveByAction delayedMove = Actions.moveBy(xPos * this.blockWidth, -yPos * this.blockHeight, 0.125f);

				image.addAction(
					Actions.sequence(
						delayedMove,
						Actions.run(
							new Runnable()
							{
							@Override
							public void run()
							{
								// For the "right" pair, angles -90 and 90 become steps (0, +1) and
								// (0, -1), so the arrows sweep down and up the column next to the
								// origin.
								launchDoubleCrossBombParts(fImage, fPowerup1.getGridX() + fXPos, fPowerup1.getGridY() + fYPos, angles[fAngleIndex * 2]);
							}
							}
						)
					)
				);

				this.crossArrowCount++;

				final int fAngleIndex2 = angleIndex + 1;
				fswAtlasImage image2 = this.obtainPooledImage("crossbomb_arrow", this.powerupView);

				image2.setOrigin(Align.center);
				image2.setScale(.5f);
				image2.setRotation(this.angles[fAngleIndex2]);
				image2.setPosition(x - image2.getDisplayWidth(), y - image2.getDisplayWidth() / 2);

				MoveByAction delayedMove2 = Actions.moveBy(xPos * this.blockWidth, -yPos * this.blockHeight, 0.125f);

				image2.addAction(
					Actions.sequence(
						delayedMove2,
						Actions.run(
							new Runnable()
							{
							@Override
							public void run()
							{
								launchDoubleCrossBombParts(image2, fPowerup1.getGridX() + fXPos, fPowerup1.getGridY() + fYPos, angles[fAngleIndex2]);
							}
							}
						)
					)
				);

				this.crossArrowCount++;
			}


			image = this.obtainPooledImage("crossbomb_arrow", this.powerupView);

			final cBlock fPowerup = currentPowerup;
			final int fXPos = xPos;
			final int fYPos = yPos;
			final fswAtlasImage fImage = image;

			image.setOrigin(Align.center);
			image.setPosition(x - image.getWidth() / 2, y - image.getHeight() / 2);
			image.setScale(0.5f);
			image.setRotation(i * 90);

			MoveByAction moveAction 	= Actions.moveBy(xPos * this.blockWidth, -yPos * this.blockHeight, 0.125f);
			RunnableAction completeMove = Actions.run(new Runnable()
			{
				@Override
				public void run()
				{
					completeCrossBombArrow(fImage, fPowerup.getGridX(), fPowerup.getGridY(), fXPos, fYPos);
				}
			}
			);

			// The first step's break starts together with the move, so the arrow hits the cell
			// next to the origin as it leaves.
			image.addAction(Actions.delay(delay, Actions.parallel(moveAction, completeMove)));

			this.crossArrowCount++;
		}

		// The origin itself is broken last, after all arrows are launched.
		currentPowerup.setPowerupActivated(true);
		currentPowerup.setMatched(1);
		this.removeMatches();
	}

	/**
	 * Params are image, column, row and angle in degrees. The angle becomes a unit step with y
	 * flipped for the grid, and the start is moved back one step so completeCrossBombArrow's first
	 * hit is (column, row) itself.
	 */
	public void launchDoubleCrossBombParts(Object ... params)
	{
		fswAtlasImage image = (fswAtlasImage) params[0];
		int powX 			= (int) params[1];
		int powY 			= (int) params[2];
		int angle 			= (int) params[3];
		double rad 			= angle * MathUtils.PI / 180f;
		int xPos 			= (int) Math.round(Math.cos(rad));
		int yPos 			= (int) -Math.round(Math.sin(rad));

		this.completeCrossBombArrow(image, powX - xPos, powY - yPos, xPos, yPos);
	}

	/**
	 * Params are image, column, row, step x and step y. The arrow breaks the cell one step ahead,
	 * then either moves one cell further and calls itself again, or leaves the grid and lowers
	 * crossArrowCount. The last arrow out triggers drops, provided no laser is pending.
	 */
	public void completeCrossBombArrow(Object ... params)
	{
		final fswAtlasImage image = (fswAtlasImage) params[0];
		int xPos = (int) params[3];
		int yPos = (int) params[4];
		int x = (int) params[1] + xPos;
		int y = (int) params[2] + yPos;

		if(!inGridBounds(x, y))
		{
			--this.crossArrowCount;

			if(this.crossArrowCount <= 0)
			{
				if(!this.anyOtherPowerupsActive())
					this.dropBlocks(2, 0f);
			}

			return;
		}
		else
		{
			if((this.blocks[x][y].isAlive() && !this.blocks[x][y].isVoid()) || (this.chocolates[x][y] != null))
			{
				this.blocks[x][y].setMatched(1);
				this.removeMatches();
			}
		}

		if(inGridBounds(x + xPos, y + yPos))
		{
			image.addAction(
				Actions.sequence(
					Actions.moveBy(xPos * this.blockWidth, -yPos * this.blockHeight, 0.125f),
					Actions.run(new Runnable()
					{
						@Override
						public void run()
						{
							completeCrossBombArrow(image, x, y, xPos, yPos);
						}
					}
					)
				)
			);
		}
		else
		{
			--this.crossArrowCount;

			if(this.crossArrowCount <= 0)
			{
				if(!this.anyOtherPowerupsActive())
					this.dropBlocks(2, 0f);
			}
		}
	}

	/**
	 * True while a cross arrow flies or a laser has not finished.
	 */
	public boolean anyOtherPowerupsActive()
	{
		return this.crossArrowCount > 0 || !this.bLaserDone;
	}

	private boolean inGridBounds(int x, int y)
	{
		if(x < 0 || x >= this.levelData.width || y < 0 || y >= this.levelData.height)
			return false;

		return true;
	}

	/**
	 * Aims a laser at every live, non-void target: uncovered cells of specificColor, or every cell
	 * when specificColor is 10. Each beam starts 0.15 s after the last. A final beam with pop "1"
	 * hits the powerup itself, and update() ends the laser phase when that beam finishes.
	 */
	private void laserGridItems(cBlock powerup, int specificColor, int powerupParent)
	{
		int y;
		int x;
		float powerX = powerup.getX();
		float powerY = powerup.getY();

		float delay = 0f;
		powerup.setPowerupActivated(true);

		for(y = 0; y < this.levelData.height; ++y)
		{
			for(x = 0; x < this.levelData.width; ++x)
			{
				if((this.blocks[x][y].getCoverCount() <= 0 && this.blocks[x][y].getBlockColor() == specificColor) || specificColor == 10)
				{
					if(this.blocks[x][y].isAlive() && !this.blocks[x][y].isVoid())
					{
						this.destroyBlockWithLaser(powerX, powerY, x, y, delay, "0", "" + powerupParent);
						delay = (float) (delay + 0.15);
					}
				}
			}
		}

		this.destroyBlockWithLaser(powerX, powerY, powerup.getGridX(), powerup.getGridY(), delay, "1", "" + powerupParent);

		this.bLaserDone = false;
	}

	/**
	 * Stretches a pooled laser image from the powerup to the target cell and tags it for update()
	 * to act on. For example, dX 160 and dY -80 give a beam about 178.9 long at about -26.6
	 * degrees. Scale x grows from 0 to 1 over 0.1 s after the delay.
	 */
	private void destroyBlockWithLaser(float powerX, float powerY, int newX, int newY, float delay, String pop, String powerupParent)
	{
		fswAtlasImage image = this.obtainPooledImage("laser", this.powerupView);
		// The tag is later split on commas and parsed with Integer.valueOf, so its four fields
		// must stay in this order.
		image.setUserObject("destroyblock_" + fswCV.is(newX) + "," + fswCV.is(newY) + "," + pop + "," + powerupParent);
		image.setOrigin(0, image.getHeight() / 2);
		image.setPosition(this.blockWidth / 2 + powerX, this.blockHeight / 2 + powerY);

		// Both ends use cell origins, and the image starts half a block in, so the beam runs
		// center to center.
		final float dX = (newX * this.blockWidth) + this.offsetX - powerX;
		final float dY = this.offsetY - (newY * this.blockHeight) - powerY;

		image.setRotation(Math.atan2(dY, dX) * 180.0 / Math.PI);
		image.setSize((float) Math.sqrt(dX * dX + dY * dY), image.getHeight());

		image.particle.rotation = image.getRotation();
		image.particle.fade(0f, 1f, .1f, 0f);
		image.particle.start(0.2, delay);

		image.setScaleX(0);

		fswSound.playSoundStaticDelayed("ColorBomb1", delay);
		image.addAction(Actions.delay(delay, Actions.scaleTo(1, image.getScaleY(), 0.1f)));
	}

	public void playLaserSound(Object ... params)
	{
		fswSound.playSoundStatic("ColorBomb1");
	}

	/**
	 * Hints come in pairs, so a random pair index is doubled; with six entries the pulsing pair
	 * starts at index 0, 2 or 4.
	 */
	public void showHint()
	{
		//pulse a random pair of hinted blocks
		int hint = this.hints.size;

		if(hint == 0)
			return;

		hint /= 2;
		int random = (int) (Math.random() * hint);

		random *= 2;

		this.hints.get(random).pulse();
		this.hints.get(random + 1).pulse();
	}

	public boolean areBlocksFalling()
	{
		for(int y = 0; y < this.levelData.height; ++y)
		{
			for(int x = 0; x < this.levelData.width; ++x)
			{
				if(this.blocks[x][y].getState() == cBlock.FALLING)
					return true;
			}
		}

		return false;
	}

	/**
	 * First pass: every matched, non-void cell except active powerups loses a cover if it has one;
	 * otherwise its chocolate drops a level and it becomes DEAD with break effects. Second pass:
	 * matched active powerups are fired. Each collected item adds 0.1 s to the stagger of the next
	 * one.
	 */
	private void removeMatches()
	{
		fswAtlasImage image;
		float delay = 0f;
		int newAnims = 0;
		boolean effectSoundPlayed = false;

		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				if(this.blocks[x][y].getMatchId() != -1 && !this.blocks[x][y].isVoid())
				{
					if(!this.blocks[x][y].isPowerup() || !this.blocks[x][y].isPowerupActive())
					{
						// Breaking a cover counts one remove and leaves the block in place for
						// this match.
						if(this.blocks[x][y].breakCover())
						{
							if(cOrnamentTaskData.thisPtr != null)
							{
								if(cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.CHOC_CHAINS_TASK)
									this.collectItemForTask("chain" + (this.blocks[x][y].getCoverCount() + 1), this.blocks[x][y].getX(), this.blocks[x][y].getY(), this.blocks[x][y].getBaseScale(), delay, newAnims);
							}

							delay += .1f;
							newAnims++;
							this.removesLeft--;
							this.matchTimer = 0f;
							this.bMatchMadeCheck = true;
							this.spawnChainParticles(this.blocks[x][y]);
						}
						else
						{
							if(this.breakChocolate(x, y, delay, newAnims))
							{
								delay += .1f;
								newAnims++;
								this.removesLeft--;
								this.matchTimer = 0f;
							}

							if(this.bAutoCompleting)
								cGame.thisPtr.autoCompleteBreakBlock();

							// A block that was already DEAD, such as an empty chocolate cell, gets
							// no effects and no task progress.
							boolean alreadyDead = this.blocks[x][y].getState() == cBlock.DEAD;
							boolean canPlayEffect = false;
							this.blocks[x][y].setState(cBlock.DEAD);

							// Only plain colors (below 8) advance the ornament task and show the
							// break effect.
							if(this.blocks[x][y].getBlockColor() < 8 && !alreadyDead)
							{
								if(cOrnamentTaskData.thisPtr != null)
								{
									if(cOrnamentTaskData.thisPtr.advanceTask1(cGame.level, this.blocks[x][y].getBlockColor()))
									{
										if(cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.ORNAMENT_TASK)
											this.collectItemForTask("block" + this.blocks[x][y].getBlockColor(), this.blocks[x][y].getX(), this.blocks[x][y].getY(), this.blocks[x][y].getBaseScale(), delay, newAnims);

										delay += .1f;
										newAnims++;
									}
								}

								canPlayEffect = true;
							}

							if(canPlayEffect)
							{
								fswSound.playSoundStatic("match1", 0.2f, 0.5f);

								if(!effectSoundPlayed)
								{
								  fswSound.playSoundStatic("blockRemove", 0.2f, 0.2f);
									effectSoundPlayed = true;
								}

								image = this.obtainPooledImage("remove" + this.blocks[x][y].getBlockColor(), this.effectsView);
								image.setName("remove");
								image.setPosition(this.blocks[x][y].getX(), this.blocks[x][y].getY());
								image.setScale(this.blocks[x][y].getBaseScale());
								image.setSize(80f, 80f);
								image.setOrigin(40f, 40f);

								float scaledX = image.getScaleX();
								image.setScale(scaledX * .6f);

								image.addAction(Actions.delay(0.05f, Actions.parallel(Actions.fadeOut(.4f), Actions.scaleTo(scaledX * 1.5f, scaledX * 1.5f, .4f))));
								image.addAction(Actions.sequence(Actions.delay(.45f), Actions.hide()));

								image = this.obtainPooledImage("block" + this.blocks[x][y].getBlockColor(), this.effectsView);
								image.setPosition(this.blocks[x][y].getX(), this.blocks[x][y].getY());
								image.setScale(this.blocks[x][y].getBaseScale());
								image.setSize(80f, 80f);
								image.setOrigin(40f, 40f);

								image.addAction(Actions.fadeOut(.3f));
								image.addAction(Actions.sequence(Actions.delay(.3f), Actions.hide()));
							}

							this.bMatchMadeCheck = true;
						}
					}
				}
			}
		}

		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				if(this.blocks[x][y].getMatchId() != -1)
				{
					if(this.blocks[x][y].isPowerup())
					{
						if(this.blocks[x][y].isPowerupActive())
							this.activatePowerup(this.blocks[x][y], this.tempBlock);
					}
				}
			}
		}

		// Every change to the board clears hints and match ids, so the next test starts clean.
		this.resetHints();
		this.resetMatched(-1);
	}

	/**
	 * Flies a copy of an item to the game's tree. The tree center is projected with the default
	 * camera, then unprojected with the board camera to get board coordinates, and the camera is
	 * set back afterwards. The sound variant is sfxIndx % 3 + 1, so 4 picks variant 2.
	 */
	private void collectItemForTask(String key, float x, float y, float scale, float delay, int sfxIndx)
	{
		fswAtlasImage image = this.obtainPooledImage(key, this.aboveMenuView);
		image.setPosition(x, y);
		image.setScale(scale);
		image.setSize(80f, 80f);
		image.setOrigin(40f, 40f);

		fswGameBatch batch = cScene.thisPtr.getBatch();
		Vector3 target = new Vector3(cGame.thisPtr.getTreePos().x + (cGame.thisPtr.getTreePos().width / 2) - 40f / this.zoom, cGame.thisPtr.getTreePos().y + cGame.thisPtr.getTreePos().height / 2, 0);

		//project with the default camera
		target = batch.camera.project(target);

		//set camera to game projection
		batch.camera.zoom = this.zoom;
		batch.camera.position.set((this.levelData.width * this.blockWidth) / 2, -(this.levelData.height * this.blockHeight) / 2, 0f);
		batch.camera.update(true);

		//retrieve position
		target = batch.camera.unproject(target);

		image.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(target.x, target.y, 0.60f, Interpolation.swingIn), Actions.hide()));
		image.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(target.x, target.y, 0.60f, Interpolation.swingIn), Actions.hide(), Actions.run(new Runnable()
							{
								@Override
								public void run()
								{
									cGame.thisPtr.pulseTree(0f);
								}
							})
		));

		delay += 0.1f;

		int soundRange = sfxIndx % 3 + 1;

		fswSound.playSoundStaticDelayed("swoosh" + soundRange, 1f, delay + .1f);
		fswSound.playSoundStaticDelayed("star" + soundRange, 1f, delay + .4f);

		//reset graphics to normal projection
		batch.camera.zoom = 1.f;
		batch.camera.position.set(cMain.clientWidth / 2, cMain.clientHeight / 2, 0f);
		batch.camera.update(true);
	}

	/**
	 * Lowers the cell's chocolate by one level, replacing its image or removing it at zero, and
	 * advances the chocolate task. Returns false when the cell has no chocolate.
	 */
	public boolean breakChocolate(int gridX, int gridY, float delay, int sfxIndx)
	{
		//check if an block in grid is covered with chocolate
		if(this.chocolates[gridX][gridY] == null)
			return false;

		int chocoLevel = Integer.valueOf(this.chocolates[gridX][gridY].getName());

		--chocoLevel;

		//advance player's ornament task
		if(cOrnamentTaskData.thisPtr != null)
		{
			cOrnamentTaskData.thisPtr.advanceTask4(cGame.level, 1);

			if(cOrnamentTaskData.thisPtr.getLastAdvancedTask() == cOrnamentTaskData.CHOC_CHAINS_TASK)
				this.collectItemForTask("chocolate" + (chocoLevel + 1), this.chocolates[gridX][gridY].getX(), this.chocolates[gridX][gridY].getY(), this.chocolates[gridX][gridY].getScaleX(), delay, sfxIndx);
		}

		fswSound.playSoundStatic("backremove1", .4f, 0.2f);

		if(chocoLevel > 0)
		{
			this.chocolates[gridX][gridY].setDrawable(new TextureRegionDrawable(this.atlas.findRegion("chocolate" + fswCV.is(chocoLevel))));
			this.chocolates[gridX][gridY].setName(fswCV.is(chocoLevel));
		}
		else
		{
			this.chocolates[gridX][gridY].clear();
			this.backView.remove(this.chocolates[gridX][gridY]);
			this.chocolates[gridX][gridY] = null;
		}

		float x = (this.blockWidth * gridX) + this.offsetX;
		float y = this.offsetY - (this.blockHeight * gridY) + this.blockHeight;
		int counter = 0;

		// Six debris pieces come from the top and bottom rows of a 3×3 layout, skipping the middle
		// row. counter still advances there, so the region indices are 1–3 and 7–9, and the region
		// prefix uses the level before breaking.
		for(int row = 2; row >= 0; --row)
		{
			for(int col = 2; col >= 0; --col)
			{
				if(row != 1)
				{
					fswAtlasImage image = this.obtainPooledImage("c" + fswCV.is(chocoLevel + 1) + "_particle" + fswCV.is(counter + 1), this.effectsView);
					image.setPosition(x + (this.blockWidth / 3) * col, y - (this.blockHeight / 3) * row - image.getDisplayHeight());
					this.spawnChocolateParticles(image, Math.random() * Math.PI * 0.8f - Math.PI * 0.1f);
				}

				++counter;
			}
		}

		return true;
	}

	/**
	 * Debris falls under gravity -1020, launched at the given angle with speed 180–360, spins, and
	 * fades out over 1.2 s after 0.3 s.
	 */
	private void spawnChocolateParticles(fswAtlasImage actor, double angle)
	{
		actor.particle.initGravity(-1020);
		actor.particle.applyImpulse(angle, Math.random() * 180 + 180);
		actor.particle.initRotation(((Math.random() * 360 + 180)) * Math.cos(angle), 0);
		actor.particle.fade(1f, 0f, 1.2f, .3f);
		actor.particle.start(2, 0);
	}

	/**
	 * coverCount + 1 == 1 means the last cover just broke. Eight link pieces are laid 15 units
	 * apart along a 45-degree line, starting at the block's bottom-left for the last cover and
	 * top-left otherwise, then thrown upward with gravity.
	 */
	private void spawnChainParticles(cBlock block)
	{
		fswAtlasImage actor;

		float x;
		float y;
		float mult = -1;
		double angle;

		if(block.getCoverCount() + 1 == 1)
		{
			fswSound.playSoundStatic("lockBreaking1", .5f, 0.2f);

			//get the same current grid position
			x = block.getX();
			y = block.getY();

			//rotation angle of chains
			angle = (float) (-Math.PI / 4); //-45 deg
		}
		else
		{
			fswSound.playSoundStatic("lockBreaking2", .5f, 0.2f);
			fswSound.playSoundStatic("lockBreaking1", .4f, 0.2f);

			//get the same current grid position
			x = block.getX();
			y = block.getY() + block.getDisplayHeight();

			//rotation angle of chains
			angle = (float) (Math.PI / 4); //+45 deg
		}

		for(int i = 0; i < 8; ++i)
		{
			mult = Math.random() < .5 ? -1f : 1f;

			actor = this.obtainPooledImage("chain_p1", this.effectsView);
			actor.setPosition((float) (x + Math.cos(angle) * (i * 15)), (float) (y - Math.sin(angle) * (i * 15)));
			actor.setScale(.5f);
			actor.particle.initGravity(-920);
			actor.particle.applyImpulse(mult * Math.random() * Math.PI / 2 * .6 + Math.PI / 2, Math.random() * 180 + 180);
			actor.particle.initRotation(((Math.random() * 360 + 180)) * Math.cos(angle), 0);
			actor.particle.fade(1f, 0f, 0.6f, .4f);
			actor.particle.start(2, 0);
		}
	}

	public void hideSprite(Object ... params)
	{
		fswAtlasImage image = (fswAtlasImage) params[0];
		image.setVisible(false);
		image.addAction(Actions.fadeIn(0f));
	}

	private void setupNewDropFade(cBlock block)
	{
		block.fadeIn(0.5f);
	}

	/**
	 * The squash is 85% width and 110% height of the base scale, applied at once or tweened over
	 * 0.1 s after the delay.
	 */
	private void setupDropScale(cBlock block, float delay)
	{
		if(delay != 0)
			block.getImage().addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(block.getBaseScale() * .85f, block.getBaseScale() * 1.1f, .1f, Interpolation.linear)));
		else
		{
			block.setScaleX(block.getBaseScale() * .85f);
			block.setScaleY(block.getBaseScale() * 1.1f);
		}
	}

	/**
	 * Marks the block FALLING before queuing its move, so dropBlock will not move it again until
	 * update() settles it.
	 */
	private void setupDropMove(cBlock block, float newX, float newY, float time, float delay)
	{
		block.setState(cBlock.FALLING);

		if(delay > 0)
			block.getImage().addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(newX, newY, time, Interpolation.linear)));
		else
			block.getImage().addAction(Actions.moveTo(newX, newY, time, Interpolation.linear));
	}

	//type
	/*
	 * 0 = normal
	 * 1 = right
	 * 2 = left
	 */
	private boolean dropBlock(int x, int y, float delay, int type)
	{
		// Moves one block down one cell: straight (0), down-right (1) or down-left (2), into a
		// cell that is not alive. A diagonal needs the cell directly below to be occupied. At the
		// top cell of a column, a new block is created above the board and falls in. Returns
		// whether anything moved, and sets bDropBlocksCheck if so.
		if(y == this.levelData.height - 1)
			return false;

		cBlock current = this.blocks[x][y];
		cBlock between = null;
		boolean dropped = false;
		// 80/600 ≈ 0.133 s per one-cell fall.
		float time = (80 / (600f));
		float newX;
		float newY;


		if(current.isAlive() && current.isMoveable() && current.getState() != cBlock.FALLING)
		{
			switch(type)
			{
				//drop down
				case 0:
				{
					between = this.blocks[x][y + 1];

					//see if directly below is open for placement
					if(!between.isAlive())
					{
						//this is a flipped move
						this.swapGridBlocks(x, y, x, y + 1, false, true);

						//undo x,y image flip
						current.setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));

						//setup normal image movement
						newX = this.blockWidth * x + this.offsetX;
						newY = this.offsetY - (this.blockHeight * (y + 1));
						this.setupDropMove(between, newX, newY, time, delay);

						//apply a squish to indicate slamming onto the grid
						this.setupDropScale(between, delay);

						dropped = true;
					}
				}
				break;

				//drop right
				case 1:
				{
					if(x >= this.levelData.width - 1)
						break;

					if(!this.canDiagonallyDropIntoColumn(x + 1, y))
						break;

					between = this.blocks[x + 1][y + 1];

					if(!between.isAlive() && this.blocks[x][y + 1].isAlive())
					{
						this.swapGridBlocks(x, y, x + 1, y + 1, false, true);

						//undo x,y image flip
						current.setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));

						//setup normal image movement
						newX = (x + 1) * this.blockWidth + this.offsetX;
						newY = this.offsetY - (this.blockHeight * (y + 1));
						this.setupDropMove(between, newX, newY, time, delay);

						//apply a squish to indicate slamming onto the grid
						this.setupDropScale(between, delay);

						dropped = true;
					}
				}
				break;

				//drop left
				case 2:
				{
					if(x <= 0)
						break;

					if(!this.canDiagonallyDropIntoColumn(x - 1, y))
						break;

					between = this.blocks[x - 1][y + 1];

					if(!between.isAlive() && this.blocks[x][y + 1].isAlive())
					{
						this.swapGridBlocks(x, y, x - 1, y + 1, false, true);

						//undo x,y image flip
						current.setPosition(this.blockWidth * x + this.offsetX, this.offsetY - (this.blockHeight * y));

						//setup normal image movement
						newX = (x - 1) * this.blockWidth + this.offsetX;
						newY = this.offsetY - (this.blockHeight * (y + 1));
						this.setupDropMove(between, newX, newY, time, delay);

						//apply a squish to indicate slamming onto the grid
						this.setupDropScale(between, delay);

						dropped = true;
					}
				}
				break;
			}
		}

		//top-most-blocks
		if(y == this.getTopYForColumn(x) && (dropped || !this.blocks[x][y].isAlive()))
		{
			this.tweener.removeTween(current);

			current = this.blocks[x][y];
			int blockColor = (int) (Math.random() * this.maxBlockStyles);

			// During a tutorial, new colors come from tipData.drop in order until the list runs
			// out.
			if(this.tipData != null && !this.tipData.bDone && this.tipData.drop.length > 0 && this.tipData.dropIndex < this.tipData.drop.length)
			{
				blockColor = this.tipData.drop[this.tipData.dropIndex];
				this.tipData.dropIndex++;
			}

			current.init(blockColor, x, y, true);
			current.setState(cBlock.FALLING);
			// Starts one block above row 0 and falls to its own row in one move of the same
			// duration.
			current.setPosition(this.blockWidth * x + this.offsetX, this.offsetY + this.blockHeight);
			this.setupDropMove(current, current.getX(), this.offsetY - (this.blockHeight * y), time, delay);
			this.setupDropScale(current, delay);
			this.setupNewDropFade(current);

			dropped = true;
		}

		if(dropped)
		{
			this.bDropBlocksCheck = true;

			if(current != null)
				current.getImage().act(.0001f);


			if(between != null)
				between.getImage().act(.0001f);
		}

		return dropped;
	}

	/**
	 * A diagonal drop into column newX is allowed only if no movable live block above row y in
	 * that column could fall there straight. The upward scan passes at the first unmovable or void
	 * cell. A movable cell in row 0 means the column can be refilled from the top, so the drop is
	 * refused.
	 */
	private boolean canDiagonallyDropIntoColumn(int newX, int y)
	{
		//cannot drop into a void cell
		if(this.blocks[newX][y + 1].isVoid())
			return false;

		boolean passed = false;

		//make sure no moveable, alive block above in the target column blocks the path
		for(int i = y; i >= 0; --i)
		{
			//reaching the top over a void or fixed cell is a valid drop
			if(i == 0 && (this.blocks[newX][i].isVoid() || !this.blocks[newX][i].isMoveable()))
				passed = true;
			else if(i == 0 && !passed)
				return false;
			else
			{
				if(!this.blocks[newX][i].isMoveable() || this.blocks[newX][i].isVoid())
				{
					passed = true;
					break;
				}

				if(this.blocks[newX][i].isMoveable() && this.blocks[newX][i].isAlive())
					return false;
			}
		}

		return true;
	}

	/**
	 * Returns the first non-void row of the column. It returns 0 instead when a non-void cell lies
	 * diagonally above that row, or when the whole column is void.
	 */
	private int getTopYForColumn(int x)
	{
		for(int y = 0; y < this.levelData.height; ++y)
		{
			if(!this.blocks[x][y].isVoid())
			{
				if(y != 0)//check diagonal neighbours above
				{
					if(x > 0)
					{
						if(!this.blocks[x - 1][y - 1].isVoid())
							return 0;
					}

					if(x < this.levelData.width - 1)
					{
						if(!this.blocks[x + 1][y - 1].isVoid())
							return 0;
					}
				}


				return y;
			}
		}


		return 0;
	}

	/**
	 * Each round drops straight down until nothing moves, then down-right until nothing moves,
	 * then down-left until nothing moves; columns are scanned left to right and rows bottom to
	 * top. passCount + 1 rounds run, so dropBlocks(2, ...) makes three.
	 */
	private void dropBlocks(int passCount, float delay)
	{
		int type = 0;
		boolean anyFalling = true;

		//we want to go through the horizontal line once dropping purely straight down (type 0)
		while(anyFalling)
		{
			anyFalling = false;

			for(int x = 0; x < this.levelData.width; ++x)
				for(int y = this.levelData.height - 2; y >= 0; --y)
					if(this.dropBlock(x, y, delay, 0))
					{
						// Records whether this drop follows a match, which update() reads once the
						// board is idle.
						this.bDroppedAfterMatch = this.bMatchMadeCheck;
						anyFalling = true;
					}
		}

		//now we pass diagonally right then left, repeating each until nothing drops
		type = 1;

		while(type < 3)
		{
			anyFalling = false;

			for(int x = 0; x < this.levelData.width; ++x)
				for(int y = this.levelData.height - 2; y >= 0; --y)
					if(this.dropBlock(x, y, delay, type))
					{
						this.bDroppedAfterMatch = this.bMatchMadeCheck;
						anyFalling = true;
					}

			if(!anyFalling)
				++type;
		}

		if(passCount - 1 >= 0)
			this.dropBlocks(passCount - 1, delay);
	}

	/**
	 * Called while a block was falling; once it is no longer FALLING it bounces, becomes
	 * JUST_LANDED and triggers the landing check in checkMatches.
	 */
	public void completeMove(cBlock block)
	{
		if(block.getState() != cBlock.FALLING)
		{
			block.startElastic();
			block.bounce();
			block.setState(cBlock.JUST_LANDED);

			if(this.justLandedFrameCount < 3)
			{
				fswSound.playSoundStatic("blockLand1", .3f, .4f);
				this.justLandedFrameCount++;
			}

			this.bJustLanded = true;
		}
	}

	/**
	 * Ends the batch to switch to the board camera (board zoom, centered on the board). It draws
	 * outlines, backs, blocks, effects, powerups and explosions in that order, then returns to the
	 * screen camera and begins again so the caller can keep drawing.
	 */
	public void render(fswGameBatch batch)
	{
		batch.end();

		batch.camera.zoom = this.zoom;
		batch.camera.position.set((this.levelData.width * this.blockWidth) / 2, -(this.levelData.height * this.blockHeight) / 2, 0f);
		batch.updateCameraAndViewPort();

		batch.begin();

		for(int i = 0; i < this.outlines.size; ++i)
			this.outlines.get(i).render(batch);

		this.backView.render();
		this.gridView.render();
		this.effectsView.render();
		this.powerupView.render();

		for(int i = 0; i < this.activeAnims.size; ++i)
			this.activeAnims.get(i).render(batch);


		batch.end();

		batch.camera.zoom = 1.f;
		batch.camera.position.set(cMain.clientWidth / 2, cMain.clientHeight / 2, 0f);

		batch.begin();
		batch.updateCameraAndViewPort();
	}

	/**
	 * Draws the flying task items with the board camera, meant to be called after menu items so
	 * these appear on top; the screen camera is restored afterwards.
	 */
	public void renderAboveMenuItems(fswGameBatch batch)
	{
		batch.end();

		batch.camera.zoom = this.zoom;
		batch.camera.position.set((this.levelData.width * this.blockWidth) / 2, -(this.levelData.height * this.blockHeight) / 2, 0f);
		batch.updateCameraAndViewPort();

		batch.begin();

		this.aboveMenuView.render();

		batch.end();

		batch.camera.zoom = 1.f;
		batch.camera.position.set(cMain.clientWidth / 2, cMain.clientHeight / 2, 0f);
		batch.updateCameraAndViewPort();
		batch.begin();
	}

	/**
	 * hilightData holds triples of column, row and pulse flag. The outer loop runs over columns
	 * and the inner over rows. Every other cell gets a dark
	 * rectangle in screen coordinates. All blocks are disabled, and only pulsing highlights are
	 * enabled again.
	 */
	public void darkenNonHintBlocks(ShapeRenderer renderer, int[] hilightData)
	{
		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				cBlock block = this.blocks[x][y];
				boolean draw = true;
				boolean pulse = false;

				for(int i = 0; i < hilightData.length; i+=3)
				{
					if(x == hilightData[i] && y == hilightData[i + 1])
					{
						draw = false;
						pulse = hilightData[i + 2] == 1;
					}
				}

				// Rectangles use projected screen coordinates; the row's bottom edge is one
				// projected block below its top.
				if(draw)
					renderer.rect(x * this.getProjectedBlockWidth() + this.getProjectedOffsetX(), this.getProjectedOffsetY() - (y * this.getProjectedBlockHeight()) - this.getProjectedBlockHeight(), this.getProjectedBlockWidth(), this.getProjectedBlockHeight());

				block.disable();

				if(pulse)
				{
					block.pulse();
					block.enable();
				}
			}
		}
	}

	public void enable()
	{
		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				this.blocks[x][y].enable();
			}
		}
	}

	/**
	 * Enables auto-complete even if it returns early. It fires active live powerups only while no
	 * arrow or laser is pending, so a powerup that starts a laser stops the rest of this scan.
	 */
	public void autoComplete()
	{
		//flag auto-complete mode
		this.bAutoCompleting = true;

		if(this.isGridTweening())
			return;

		//look for powerups to activate
		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				if(this.blocks[x][y].isPowerup())
				{
					if(this.blocks[x][y].isAlive() && this.blocks[x][y].isPowerupActive() && this.crossArrowCount == 0 && this.bLaserDone && !this.isGridTweening())
						this.activatePowerup(this.blocks[x][y], null);
				}
			}
		}
	}

	/**
	 * Done when nothing animates, no powerup effect is running and no active powerup is left on
	 * the board.
	 */
	public boolean isDone()
	{
		return !this.isGridTweening() && !this.anyOtherPowerupsActive() && !this.doAnyOtherPowerupsExistInGrid();
	}

	public boolean isGridMoving()
	{
		return this.isGridTweening() || this.anyOtherPowerupsActive();
	}

	/**
	 * True if any live powerup is still active.
	 */
	public boolean doAnyOtherPowerupsExistInGrid()
	{
		for(int x = 0; x < this.levelData.width; ++x)
		{
			for(int y = 0; y < this.levelData.height; ++y)
			{
				if(this.blocks[x][y].isPowerup())
				{
					if(this.blocks[x][y].isAlive() && this.blocks[x][y].isPowerupActive())
						return true;
				}
			}
		}

		return false;
	}

	//
	//GETTERS & SETTERS
	//

	//projected values are in screen coordinates

	//offsetY is the top of the blocks with half-height removed

	public float getProjectedOffsetY() {return this.projectedOffset.y;}
	public float getProjectedOffsetX() {return this.projectedOffset.x;}
	public float getProjectedCenterX(){return this.projectedCenter.x;}
	public float getProjectedCenterY(){ return this.projectedCenter.y;}
	/**
	 * offsetX and offsetY minus half a block.
	 */
	public float getOffsetX()
	{
		return this.offsetX - (this.blockWidth / 2);
	}

	public float getOffsetY()
	{
		return this.offsetY - (this.blockHeight / 2);
	}

	public float getCenterX(){return this.centerX;}
	public float getCenterY(){return this.centerY;}

	//get the in-game's rendered world width
	public float getWidth()
	{
		return this.levelData.width * this.blockWidth;
	}

	//get the in-game's rendered world height
	public float getHeight()
	{
		return this.levelData.height * this.blockHeight;
	}

	//get the in-game's rendered world width in screen pixels
	public float getProjectedWidth()
	{
		return this.levelData.width * this.getProjectedBlockWidth();
	}

	//get the in-game's rendered world height in screen pixels
	public float getProjectedHeight()
	{
		return this.levelData.height * this.getProjectedBlockHeight();
	}

	//get the block width in screen pixels
	public float getProjectedBlockWidth()
	{
		// Size of one block on screen: for example, 80 world units at zoom 1/1.3 draw as 104
		// pixels.
		return this.blockWidth / this.zoom;
	}

	public float getProjectedBlockHeight()
	{
		return this.blockHeight / this.zoom;
	}

	//member helper methods

	//get image from pool
	private fswAtlasImage obtainPooledImage(String regionKey, fswRenderView view)
	{
		fswAtlasImage image = this.imagePool.obtain();

		image.init(this.atlas, regionKey);
		image.setAlign(Align.center);
		image.setOrigin(Align.center);

		//keep track of any active images
		this.activeImages.add(image);

		view.add(image);

		return image;
	}

	public float getHintTimeout()
	{
		return hintTimeout;
	}

	public void setHintTimeout(float hintTimeout)
	{
		this.hintTimeout = hintTimeout;
	}


	//
	//DISPOSE
	//

	public void dispose()
	{
		if(cOrnamentTaskData.thisPtr != null)
			cOrnamentTaskData.thisPtr.saveOrnamentTaskData();

		this.imagePool.freeAll(this.activeImages);
		this.activeImages.clear();
		this.imagePool.clear();

		this.animationPool.freeAll(this.activeAnims);
		this.activeAnims.clear();
		this.animationPool.clear();

		this.noMoves.clear();
		this.noMoves = null;

		for(int y = 0; y < this.levelData.height; ++y)
		{
			for(int x = 0; x < this.levelData.width; ++x)
			{
				this.blocks[x][y].dispose();
				this.blocks[x][y] = null;

				this.backs[x][y].clear();
				this.backs[x][y] = null;

				fswAtlasImage chocolate = this.chocolates[x][y];

				if(chocolate != null)
					chocolate.clear();

				this.chocolates[x][y] = null;

			}
		}

		this.blocks = null;

		this.backView.dispose();
		this.backView = null;

		this.powerupView.dispose();
		this.powerupView = null;

		this.aboveMenuView.dispose();
		this.aboveMenuView = null;

		this.gridView.dispose();
		this.effectsView.dispose();

		this.gridView = null;
		this.effectsView = null;
	}


	private void spawnSnow(float dt)
	{
	}
}
