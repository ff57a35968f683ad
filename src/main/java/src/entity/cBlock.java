/*
 * Represents one cell of a match grid as a drawable block. Each block has a colour, a grid
 * coordinate and a state code, and may carry a chain cover image and a powerup swirl image, both
 * kept aligned with the main image. Construction or defaultSetup must run first, because it
 * creates the particle and stores the atlas that init needs; init can then be called again to
 * recolour and reuse the same block. The owner calls update each frame to advance fade, elastic
 * squash, bounce, pulse and particle motion, then calls render to draw the image, swirl and cover
 * with any temporary offsets. Match, count and was-falling flags are set and cleared by callers to
 * follow the block through matching and refilling.
 */
package src.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswRenderView;
import fsw.gfx.ifswRenderable;
import fsw.input.fswGestureListener;
import fsw.input.fswMouse;
import fsw.particle.fswParticle;
import fsw.utils.fswCV;

import src.data.cOrnamentTaskData;
import src.scenes.cGame;

public class cBlock implements ifswRenderable {
    /**
     * Indexed by state code plus one, so VOID (-1) maps to "void" and REPLACE (7) maps to
     * "replace"; the order must follow the constants below.
     */
    public static String[] stateStrings = new String[]{
            "void", "normal", "selected", "flinging", "fade", "fall", "landed", "dead", "replace"
        };
	public static int VOID = -1;
	public static int NORMAL = 0;
	public static int SELECTED = 1;
	public static int FLINGING = 2;
	public static int FADE_OUT = 3;
	public static int FALLING = 4;
	public static int JUST_LANDED = 5;
	public static int DEAD = 6;
	public static int REPLACE = 7;

	/**
	 * Shared by all blocks; each fling increments it, so consecutive flings lean to opposite
	 * sides.
	 */
	private static int flingDirCount = 0;
	
	//Members	
	private fswParticle particle;
	/**
	 * One of the state constants above; init and initTemp reset it to NORMAL.
	 */
	private int state;
    private int color, gridX, gridY;
    /**
     * Number of chain layers left; breakCover counts it down and drops the cover image at zero.
     */
    private int coverCount;
    /**
     * Y coordinate at or below which a block marked new gets an alpha of zero; see the ramp at the
     * end of update.
     */
    private float alphaYBounds;
    
    private float pulseRads;
    
    private float baseScale;
    
    private boolean bCounted;
    private boolean bEnabled;
    /**
     * Countdown that update lowers by dt every frame with no floor; callers set it and read it.
     */
    public float userTimer;
    
    private boolean bPowerupUsed;    
    private boolean bBounce;    
    private float bounceSine;
    
    //Flags
    private boolean bPulse;
    private boolean bNewIn;
    private boolean bWasFalling;
    private boolean bLockUntilRemovalAnimationDone;
    /**
     * Id of the first match this block joined, or -1 when it is unmatched.
     */
    private int matchId;

    //Fade vars
    private float fadeStart, fadeEnd, fadeTime, fadeSpeed;
    
    //Chain cover image
    private fswAtlasImage cover;

    //VFX
    private fswAtlasImage swirl;    
    
    private TextureAtlas atlas;
    
    //Animation    
    private fswAtlasImage image;
    private Interpolation.ElasticOut elastic;
	/**
	 * Progress of the elastic squash in seconds, from 0 to 1; -1 means no squash is running.
	 */
	private float elasticTime;
    
    public cBlock(
    		int color, 
    		int x, 
    		int y,  
    		TextureAtlas atlas,
    		float alphaYBounds) {
    		defaultSetup(color, x, y, atlas, alphaYBounds);
    }

    public cBlock() {
    	
    }
    
    /**
     * Resets every flag and timer. The particle and atlas are assigned before init runs because
     * init looks up regions in the atlas and its cleanForReInit call resets the particle.
     */
    public void defaultSetup(int color, 
    		int x, 
    		int y,  
    		TextureAtlas atlas,
    		float alphaYBounds) {
    	// Arguments are value 2, power 8, six bounces and scale 1.25 for the spring used by the
    	// squash in update.
    	elastic = new Interpolation.ElasticOut(2, 8, 6, 1.25f);
    	elasticTime = -1.0f;
    	fadeTime = 1.0f;
    			
    		bCounted = false;
    		bEnabled = true;
    		bPulse = false;
    		userTimer = 0.0f;
    		bPowerupUsed = false;
    		bBounce = false;
    		bounceSine = 0;
    		cover = null;
    		coverCount = 0;
    		
    		bWasFalling = false;
    		bLockUntilRemovalAnimationDone = false;
    		matchId = -1;
    		
            gridX = 0;
            gridY = 0;
    		
    		this.particle = new fswParticle();
    	
    		this.atlas = atlas;
    		baseScale = 1.0f;
    		pulseRads = 0.0f;
            
            init(color, x, y, false); 
        // Only update reads alphaYBounds, so assigning it after init does not change what init
        // sets up.
        this.alphaYBounds = alphaYBounds;
        bNewIn = false;
    }

    public String getInfoText() {
    	String s;
    	s = String.valueOf(gridX) + "," + String.valueOf(gridY) + "\n";
    	s += String.valueOf(color) + "\n";
    	s += getStateString();
    	
    	return s;
    }
    
    public String getStateString() {    	
    	// The plus one shifts VOID (-1) onto index 0 of the table.
    	return stateStrings[state+1];
    }    
    
    public void disable() {
    	bEnabled = false;
    }
    
    public void enable() {
    	bEnabled = true;
    }
    
    public boolean isEnabled() {
    	return bEnabled;
    }
    
    public void select() {
    }

    public void deselect() {
    }

    public void update(float dt) {
    	float aMax;
    	float alpha;
    		
    	// A fade runs while fadeTime is below 1. fadeIn sets fadeTime to 0 and fadeSpeed to the
    	// reciprocal of the duration, so a 0.5 second fade with dt 0.1 gives alpha 0.2 after one
    	// frame and reaches 1 after five frames.
    	if (fadeTime<1.0f) {
    		//Fade in
    		aMax = fadeEnd - fadeStart;
    		fadeTime+=fadeSpeed*dt;
    		alpha = Math.min(1.0f, fadeTime)*aMax;
    		image.setAlpha(alpha);
    	}
    	
    	// Over one second the X scale springs from 0.7 times the base scale and the Y scale from
    	// 1.2 times, both back to the base. The clamp to exactly 1 lets the last frame land on the
    	// base scale before the timer returns to idle.
    	if (elasticTime>=0) {
    		elasticTime += dt;
    		if (elasticTime>=1.0f) {
    			elasticTime = 1.0f;
    		}
    		
    		this.setScaleX(elastic.apply(0.7f*getBaseScale(), getBaseScale(), elasticTime));
    		this.setScaleY(elastic.apply(1.2f*getBaseScale(), getBaseScale(), elasticTime));
    		if (elasticTime==1.0f) {
    			elasticTime = -1.0f;
    		}
    	}
    	
    	userTimer -= dt;
    	
        if (swirl != null) {
            swirl.rotateBy(dt*180.0f);
            // Spins at 180 degrees per second while its scale swings between 0.8 and 1.0 with the
            // angle. It follows the image here because setX and setY do not move the swirl.
            swirl.setScale((float)(0.8f+Math.abs(Math.cos(swirl.getRotationAsRads()*0.25f)*0.1f*2.0f)));
            swirl.setPosition(image.getX(), image.getY());
        }

    	// Lifts the particle along half a sine wave of height 8. At 10 radians per second the arc
    	// ends after about 0.31 seconds, once the phase passes 3.14.
    	if (bBounce) {
	    	particle.y = (float) Math.sin(bounceSine)*8.0f;
	    	bounceSine += dt*10.0f;
	    	if (bounceSine>=3.14f) {
	    		bounceSine = 0;
	    		bBounce = false;
	    	}    	
    	}
    	
    	if (bPulse) {
    		// Scale swings 5 percent around baseScale at 10 radians per second; stopPulse restores
    		// the base scale.
    		this.setScale(baseScale+(float)(Math.cos(pulseRads)*0.05f));
    		pulseRads += dt*10;
    	}
    	
    	particle.update(dt);
    	
    	this.setRotation(particle.rotation);

        // The computed alpha rises linearly from 0 when the image's Y equals alphaYBounds to 1 at
        // one image height above it. For example, bounds 100, height 80 and Y 140 give 0.5. The
        // new flag clears once 1 is reached.
        if (bNewIn) {
            if (image.getY()< alphaYBounds) {
                this.setAlpha(0.0f);
            }
            else {
                alpha = (image.getY()- alphaYBounds) / image.getHeight();
                if (alpha >= 1.0f) {
                    alpha = 1.0f;
                    bNewIn = false;
                }
                this.setAlpha(alpha);
            }
        }
        else {
            this.setAlpha(particle.alpha);
        }
    }


	@Override
    public void render(fswGameBatch g) {
    	// Dead, void and replace blocks draw nothing.
    	if (!isRenderable()) {
    		return;
    	}
    	
    	float x = image.getX();
    	float y = image.getY();
    	
    	// The bounce offset, like a fling's flight while its particle runs, is applied only while
    	// drawing and removed afterwards, so the stored position stays the grid position.
    	if (bBounce || !particle.isDone()) {
    		setPosition(x + particle.x, y + particle.y);
    	}
    	
        image.render(g);
        // The swirl is drawn over the block only for colours 8 to 10, and the cover is drawn above
        // both.
        if (isPowerup()) {
            swirl.render(g);
        }
            
         if (cover != null) {
        	cover.render(g);
        }  
        
        if (bBounce || !particle.isDone()) {
    		setPosition(x, y);
    	}
    }

	/**
	 * Void blocks never keep an id. Otherwise the first id sticks until resetMatchId, so a block
	 * in two overlapping matches stays with the first one.
	 */
	public void setMatched(int id) {
		if (this.isVoid()) {
			matchId = -1;
			return;
		}
		
		if (matchId==-1) {
			matchId = id;
		}
	}
	
	public void setCounted() {
		bCounted = true;
	}
	
	public void resetCounted() {
		bCounted = false;
	}

	public boolean isCounted() {
		return bCounted;
	}
	
	public int getMatchId() {
		return matchId;
	}
	
	public void resetMatchId() {
		matchId = -1;
	}
	
    @Override
    public void setParentFsw(fswRenderView parent) {
        image.setParentFsw(parent);
    }

	@Override
	public fswRenderView getParentFsw() {
		return image.getParentFsw();
	}
	
    private int getSafeState() {
    	if ((state==DEAD)||
    		(state==FLINGING)) {
    		return NORMAL;
    	}
    	return state;
    }
      
    public boolean isPowerup() {
    	// Colours 8, 9 and 10 are powerups; init gives them the powerup1 to powerup3 images.
    	if (color>=8 && color<=10) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isPowerupActive() {
    	// Active means not yet used, the inverse of the stored flag.
    	return !bPowerupUsed;
    }
    
    public void setPowerupActivated(boolean b) {
    	bPowerupUsed = b;
    }
    
    public boolean isAlive() {
    	// Dead, flinging and fading blocks count as gone, even though flinging and fading ones are
    	// still drawn by render.
    	if (    (state != DEAD) && 
    			(state != FLINGING) &&
    			(state != FADE_OUT)) {
    		return true;
    	}
    	return false;
    }

    public boolean isVoid() {
        return (state == VOID);
    }

    public boolean isMoveable() {
        // A chain cover pins a block in place until the cover is broken.
        return ((state != VOID)&&(cover==null));
    }

    public boolean isRenderable() {
        return (state != DEAD && state != VOID && state != REPLACE);
    }
    
    public fswAtlasImage getImage() {
    	return image;
    }

    public int getBlockColor() {
    	// Void cells report -1 whatever colour they still hold.
    	if (state==VOID) {
    		return -1;
    	}
    	return color;
    }

    public void pulse() {
    	bPulse = true;
    }
    
    public void stopPulse() {
    	bPulse = false;
    	image.setScale(baseScale);
    	setScale(baseScale);
    	pulseRads = 0.0f;
    }
    
    public boolean onBlock(fswMouse mouse) {
    	// Disabled blocks never report a hit, even when the pointer is over their image.
    	return (
    			(image.contains(mouse.position.x, mouse.position.y)) &&
    			(this.isEnabled())
    			);
    }

    public Rectangle getBounds() {
    	return image.getBounds();
    }
    
    public enum SwapDirection {
        none,
        up,
        down,
        left,
        right
    }

    public void startElastic() {
    	elasticTime = 0;
    }

	public SwapDirection processInput(fswMouse mouse) {
        SwapDirection sd = SwapDirection.none;
        
        // The gesture must have begun on this block: the listener's touch point is tested, not the
        // current mouse position.
        if (!image.contains(fswGestureListener.thisPtr.touchX, fswGestureListener.thisPtr.touchY)) {
        	return SwapDirection.none;
        }

        // The drag is reduced to its dominant axis and a tie cancels both axes. A drag of (12, 5)
        // becomes (12, 0) and reads as right.
        Vector2 s = mouse.getDragDistance();
        if (Math.abs(s.x)>Math.abs(s.y)) {
            s.y = 0;
        }
        else if (Math.abs(s.y)>Math.abs(s.x)) {
            s.x = 0;
        }
        else {
            s.x = s.y = 0;
        }
        
        // A detected fling replaces the drag vector. Its components are compared against exactly 1
        // and -1, with positive Y meaning up.
        if (fswGestureListener.thisPtr.didFling()) {
            s = fswGestureListener.thisPtr.getFling();
            if (s.x == -1) {
                sd = SwapDirection.left;
            }
            else if (s.x == 1) {
                sd = SwapDirection.right;
            }
            else if (s.y == -1.0f) {
                sd = SwapDirection.down;
            }
            else if (s.y == 1.0f) {
                sd = SwapDirection.up;
            }
        }
        
        // Without a fling direction, more than 8 units along the kept axis picks the direction.
        // The Y tests come last, so they win if both components are non-zero.
        if (sd == SwapDirection.none) {            
            if (s.x>8) {
                sd = SwapDirection.right;
            }
            if (s.x<(-8)) {
                sd = SwapDirection.left;            
            }
            if (s.y>8) {
                sd = SwapDirection.up;
            }
            if (s.y<(-8)) {
                sd = SwapDirection.down;            
            }
        }
        
        return sd;
    }

    public void bounce() {
    	bounceSine = 0;
    	bBounce = true;
    }
    
    public void setNew(boolean b) {
        bNewIn = b;
    }

    public void fling() {
    	double dirMod;
    	
    	// Even counts tilt one way and odd counts the other, by up to 0.3 pi from the -pi/2 launch
    	// angle.
    	if (flingDirCount % 2 == 0) {
    		dirMod = -1.0;
    	}
    	else {
    		dirMod = 1.0;    		
    	}
    	
    	double angle = -Math.PI / 2 + (Math.random()*0.3 * Math.PI * dirMod);
    	
        // An impulse of 800 to 1100 is pulled back by gravity 1820. The spin of 720 to 1080 is
        // scaled by the cosine of the angle, so near-vertical launches spin little.
        particle.initGravity(1820.0);
        particle.applyImpulse(angle, 800.0 + (Math.random() * 300.0));
        particle.initRotation((720.0 + (Math.random() * 360.0)) * Math.cos(angle), 0.0);
        particle.fade(1.0f, 0.0f, 0.5f, 0.5f);
        particle.start(5.0, 0.0f);
        
    	flingDirCount += 1;
    }

    public void setState(int state) {
        // Every state change restarts the pulse phase; entering FALLING marks the block so
        // wasFalling can report the landing later.
        pulseRads = 0.0f;
        this.state = state;
        if (state==FALLING) {
        	bWasFalling = true;
        }
    }
    
    public void setWasFalling(boolean b) {
    	bWasFalling = b;
    }

    public boolean getWasFallingNoTouch() {
    	return bWasFalling;
    }
    
    //May be called multiple times
    public boolean wasFalling() {
    	// Returns true only on the first call after the block has left FALLING, then clears the
    	// flag, so each landing is reported once. getWasFallingNoTouch reads the flag without
    	// clearing it.
    	boolean bRV = false;
    	if (bWasFalling) {
    		if (state!=FALLING) {
    			bRV = true;
    		}
    	}
    	
    	if (bRV) {
    		bWasFalling = false;
    	}
    	
    	return bRV;
    }
    
    public int getState() {
        return state;
    }

    public void setAlpha(float alpha) {
    }

    public float getAlpha() {
    	return 0.0f;
    }
 
    public void fadeIn(float fadeTime) {
    	// The parameter shadows the field: the duration sets fadeSpeed while the field restarts at
    	// 0. A zero duration makes the speed infinite, so the next update with positive dt jumps
    	// straight to full alpha.
    	image.setAlpha(0.0f);
    	fadeStart = image.getAlpha();
		fadeEnd = 1.0f;
		this.fadeTime = 0.0f;
		fadeSpeed = 1.0f/fadeTime;  
    }

    public void setRotation(float r) {
        image.setRotation(r);
    }
    
    public float getX() {
        return image.getX();
    }

    public float getY() {
        return image.getY();
    }
    
    public void setPosition(float x, float y) {
        // The cover and swirl move with the image so all three stay stacked.
        if (cover != null) {
        	cover.setPosition(x, y);
        }
        
        if (swirl != null) {
            swirl.setPosition(x, y);
        }

        image.setPosition(x, y);
    }
    
    public void setPosition(float x, float y, int alignment) {
        if (cover != null) {
        	cover.setPosition(x, y, alignment);
        }
        
        if (swirl != null) {
            swirl.setPosition(x, y);
        }

        image.setPosition(x, y, alignment);
    }
    
    public void setX(float x) {
        // Only the image and cover move here; update places the swirl back at the image each
        // frame.
        if (cover != null) {
        	cover.setX(x);
        }
        image.setX(x);
    }

    public void setY(float y) {
        if (cover != null) {
        	cover.setY(y);
        }
        image.setY(y);
    }
    
    public void setScale(float s) {
    	// The swirl is left out because update sets its scale itself.
    	image.setScale(s);
        if (cover != null) {
        	cover.setScale(s);
        }
    }

    public void setScaleX(float x) {
    	image.setScaleX(x);
        if (cover != null) {
        	cover.setScaleX(x);
        }
    }

    public void setScaleY(float y) {
    	image.setScaleY(y);
        if (cover != null) {
        	cover.setScaleY(y);
        }
    }
    
    public float getSx() {
        return image.getScaleX();
    }    

    public float getSy() {
        return image.getScaleY();
    }

    public float getBaseScale() {
        return baseScale;
    }
    
    public float getDisplayWidth() {
    	return image.getDisplayWidth();
    }
    
    public float getDisplayHeight() {
    	return image.getDisplayHeight();
    }


	public int getGridX() {
		return gridX;
	}

	public int getGridY() {
		return gridY;
	}


    public void init(int color, int x, int y, boolean bNewIn) {
        // Colours from 8 up use powerupN, where N is the colour minus 7, so colour 9 loads
        // powerup2. Those blocks also get the swirl, which is created once and kept across later
        // inits.
        String imageName = "block" + String.valueOf(color);
        if (color>=8) {            
            imageName = "powerup" + String.valueOf(color-7);
            if (swirl == null) {
                swirl = new fswAtlasImage(atlas.findRegion("powerup_swirl"), "powerup_swirl");
                swirl.setAlpha(0.85f);
                swirl.setOrigin(Align.center);
            }
            setPowerupActivated(false);
        }
        
        matchId = -1;
        bWasFalling = false;
        gridX = x;
        gridY = y;
        this.color = color;
        
        this.state = NORMAL;
        
        // Clears the pulse, running actions and particle motion so a reused block starts still.
        cleanForReInit();

        // A reused block keeps its image actor and only swaps the texture region, so anything
        // holding the image keeps a valid reference.
        if (image == null) {            	
            this.image = new fswAtlasImage(atlas.findRegion(imageName), imageName);
        }
        else {
        	TextureRegionDrawable drawable = new TextureRegionDrawable(atlas.findRegion(imageName));
        	image.setDrawable(drawable);
        }        

        this.setScale(baseScale);
        // A fixed 80 by 80 size with the origin at the centre makes scaling and rotation pivot on
        // the block's middle.
        image.setSize(80, 80);
        image.setOrigin(40, 40);
        this.bNewIn = bNewIn;
        
        if (swirl != null) {
            swirl.setPosition(image.getX(), image.getY());        
        }
    }
    
    public void initTemp(int color, int gridX, int gridY, boolean bNewIn) {
        // Updates only the logical fields; the image, particle, swirl and cover are left as they
        // were.
        matchId = -1;
        bWasFalling = false;
        this.gridX = gridX;
        this.gridY = gridY;
        this.color = color;
        this.state = NORMAL;
    }
    
    public void addCover(int id) {
    	// The id is both the number of chain layers and the suffix of the chain image. addCover(2)
    	// shows chain2, one break shows chain1, and a second break removes the cover.
    	coverCount = id;
    	cover = new fswAtlasImage(atlas.findRegion("chain" + String.valueOf(id)), "chain" + String.valueOf(id));
    	cover.setScale(baseScale);
    	cover.setPosition(image.getX(), image.getY());
        cover.setSize(80, 80);
        cover.setOrigin(40, 40);
    }

    public void removeCover() {
    	boolean success;
    	
    	// Layers are broken one at a time, so each layer is reported to the task tracker
    	// separately.
    	do {
        	success = breakCover();
        } while (success);
    }


    public boolean breakCover() {
    	if (coverCount == 0) {
    		return false;
    	}
    	coverCount--;
    	
    	if (coverCount>0) {
    		cover.setDrawable(new TextureRegionDrawable(atlas.findRegion("chain" + String.valueOf(coverCount))));
    		cover.setScale(baseScale);
    		cover.setPosition(image.getX(), image.getY());
    	}
    	else {
    		cover.clear();
    		cover = null;
    	}
    	
    	// Each broken layer is reported to the ornament task tracker for the current level, when a
    	// tracker exists.
    	if (cOrnamentTaskData.thisPtr!=null) {
    		cOrnamentTaskData.thisPtr.advanceTask4(cGame.level, 0);
    	}
    	
    	return true;
    }
    
    public int getCoverCount() {
    	return coverCount;
    }
    
    private void cleanForReInit() {    	
        bPulse = false;
        pulseRads = 0.0f;

        if (image != null) {
            image.clearActions();
        }
        particle.reset();
    }

    @Override
    public String toString() {
    	return (fswCV.is(gridX) + "," + fswCV.is(gridY) +  ":" + fswCV.is(color));
    }
    
	public void dispose() {
		if (cover!=null) {
			cover.clear();
			cover = null;
		}
		cleanForReInit();
		// With the atlas and image dropped, the block needs defaultSetup again before it can be
		// reused.
		atlas = null;
		image = null;
	}

}
