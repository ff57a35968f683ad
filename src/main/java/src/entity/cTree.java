/*
 * Builds a scene2d group holding a tree image plus one image for each ornament that player data
 * marks as collected, placed from a fixed coordinate table. The large variant uses bigger regions,
 * scales ornament positions by 2.133 and shifts them by an offset, while the small variant pulses
 * its scale in update. Every setScale call goes through updateScale so treeScale tracks the
 * current scale, which the display size and real bounds use. The caller must call update each
 * frame for the pulse, and destroy detaches the listener and removes the group.
 */
package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswAtlasImage;

import src.data.cPlayerData;

public class cTree extends Group
{
	//constructor variables
	private ClickListener listener;
	private TextureAtlas atlas;
	private boolean bCenter,bPulse;
	private Rectangle realBounds = new Rectangle();
	
	public fswAtlasImage imgTree;
	private float treeScale,baseScale,treeRad;
	
	public cTree(TextureAtlas atlas, ClickListener listener, float treeScale, boolean bCenter, boolean bLarge)
	{
		super();
		
		this.listener = listener;
		this.atlas = atlas;
		this.bCenter = bCenter;
		
		float treeOffset = 0;
		float scaleFactor = 1.0f;
		// Only the small tree pulses; a large tree keeps a fixed scale in update.
		bPulse = !bLarge;
		
		if (bLarge)
		{
			// The offset is divided by heightScale here and multiplied back when placing
			// ornaments, so the net ornament shift is 26 units.
			treeOffset = 26f/cMain.heightScale;
			scaleFactor = 2.133f;
		}
		
		//load tree sprite
		imgTree = new fswAtlasImage(atlas.findRegion(bLarge ? "large_tree" : "christmas_tree"), bLarge ? "large_tree" : "christmas_tree");
		imgTree.setOrigin(Align.center);
		this.treeScale = treeScale;
		this.baseScale = treeScale;
		treeRad = 0;
		
		//Make the tree receive clicks
		imgTree.setTouchable(Touchable.enabled);
		
		//add the listener passed to constructor if it is not null
		if (listener != null)
			imgTree.addListener(listener);
		
		// Centering puts the middle of the tree image at the group origin, so ornaments must
		// subtract the same half size.
		if (bCenter)
		{
			imgTree.setX(-imgTree.getWidth()/2);
			imgTree.setY(-imgTree.getHeight()/2);
		}
		addActor(imgTree);
		
		//retrieve ornaments from player data
		Boolean ornData[] = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
		
		//add in the ornaments
		int[] ornPositions = {16,72,45,61,76,51,108,47,137,45,167,45,198,51,222,57,244,71,251,105,220,91,193,81,165,77,139,74,102,73,68,80,39,92,29,116,67,107,97,104,130,100,160,105,190,110,221,119,238,143,207,141,177,133,151,131,121,130,93,135,61,140,56,174,86,163,116,159,148,159,183,167,215,174,204,208,179,192,153,188,121,190,96,194,73,205,79,238,101,228,130,226,161,230,187,244,171,274,143,268,113,269,138,296 };
		// Reads the pairs at i*2 and i*2+1 for i from 0 to 51, so both ornData and the table need
		// at least 52 pairs; region names run from 1, so index 0 uses orn1.
		for (int i=0; i<52; i++)
		{
			if (ornData[i] == true)
			{
				//ornament is in player data, add to tree
				fswAtlasImage ornImg;
				if (bLarge)
				{
					ornImg = new fswAtlasImage(atlas.findRegion("orn"+(i+1)), "orn"+(i+1));
					ornImg.setScale(0.25f);
				}
				else
					ornImg = new fswAtlasImage(atlas.findRegion("small_orn"+(i+1)),"small_orn"+(i+1));
				
				// Example, large and centered, pair (16,72): x = 16*2.133 - width/2 - 26, which is
				// about 8.13 - width/2.
				if (bCenter)
					ornImg.setPosition(ornPositions[i*2]*scaleFactor-imgTree.getWidth()/2-(treeOffset*cMain.heightScale),ornPositions[i*2+1]*scaleFactor-imgTree.getHeight()/2-(treeOffset*cMain.heightScale));
				else
					ornImg.setPosition(ornPositions[i*2]*scaleFactor-(treeOffset*cMain.heightScale),ornPositions[i*2+1]*scaleFactor-(treeOffset*cMain.heightScale));
				
				// Ornaments ignore touch, so clicks land on the tree image under them.
				ornImg.setTouchable(Touchable.disabled);
				addActor(ornImg);
			}
		}
		
		// Goes through the overridden setScale so treeScale matches the starting scale.
		setScale(treeScale);
	}
	
	//setters
	public void setBaseScale(float f){this.baseScale = f;}//this is the base amount to scale from
	@Override
	public void setScale(float f){updateScale(f);super.setScale(f);}
	@Override
	public void setScale(float sX, float sY){updateScale(sX);super.setScale(sX);}
	//getters
	public float getBaseScale(){return this.baseScale;}
	//helper functions
	public void updateScale(float treeScale){this.treeScale = treeScale;}
	/**
	 * Returns the same shared Rectangle on each call, so a caller holding it sees later updates.
	 */
	public Rectangle getRealBounds()
	{
		realBounds.setPosition(getX()-getOriginX(), getY()-getOriginY());
		realBounds.setSize(getDisplayWidth(), getDisplayHeight());
		return realBounds;
	}
	/**
	 * Uses treeScale, not the momentary pulse scale that update sets.
	 */
	public float getDisplayWidth(){return getWidth()*treeScale;}
	public float getDisplayHeight(){return getHeight()*treeScale;}
	/**
	 * The group size is the tree image size, so ornaments do not change it.
	 */
	@Override
	public float getWidth(){return imgTree.getWidth();}
	@Override
	public float getHeight(){return imgTree.getHeight();}
	
	//update function
	public void update(float dt)
	{
		if (bPulse)
		{
			// X and Y wobble by up to 0.03 around treeScale, a quarter turn out of phase; treeRad
			// grows 4 radians per second, so one cycle takes about 1.57 seconds.
			setScaleX(treeScale+((float)Math.cos(treeRad))*0.03f);
			setScaleY(treeScale+((float)Math.sin(treeRad))*0.03f);
			treeRad += dt*4;
		}
	}
	
	public void stopListening()
	{
		if (listener != null)
		{
			imgTree.removeListener(listener);
			// Clearing the field lets destroy skip a second removal.
			listener = null;
		}
	}
	
	//Removes the listener, clears all children and detaches this tree from its parent
	public void destroy()
	{
		if (listener != null)
			imgTree.removeListener(listener);
		// Removes the tree and ornament children first, then detaches the group from its parent.
		clear();
		remove();
	}
}
