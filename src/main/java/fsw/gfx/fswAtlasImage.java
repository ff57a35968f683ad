/*
 * Draws an atlas region as an actor that other code can pool and reuse. Every setter that moves or
 * scales it also refreshes a display-bounds rectangle, so contains() tests against current values.
 * When drawn, an active particle effect adds its offset, rotation and alpha on top of the base
 * state. init() loads a new region and marks the instance as in use. reset() detaches it from its
 * parent view, restores defaults and marks it available. isDone() reports finished only once
 * tweens, actions and the particle effect have all ended.
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pool;

import fsw.components.IComponent;
import fsw.components.ifswParticleComponent;
import fsw.fswMain;
import fsw.input.fswInteractiveObject;
import fsw.particle.fswParticle;
import fsw.tween.fswTweener;
import fsw.utils.fswAtlasHelper;

public class fswAtlasImage extends fswInteractiveObject implements ifswRenderable, ifswParticleComponent, Pool.Poolable, IComponent
{
	/**
	 * bounds starts at (x, y) and spans the scaled size, ignoring origin and rotation; realBounds
	 * is refilled on each getRealBounds call and is shifted back by the origin.
	 */
	Rectangle 	bounds, // Display bounds
				realBounds;
	
    /**
     * Set by draw and read by render, so calling render directly uses the alpha from the last
     * draw, which starts at 1.
     */
    private float parentAlpha;

    public fswParticle particle;

    private String linkage;

    /**
     * True after construction and reset, false from init until the next reset.
     */
    private boolean available;
    public boolean bDodge;

	fswRenderView parentFsw;
	
	int align;
	
	public fswAtlasImage()
	{
		defaultSetup();
	}
	
	public fswAtlasImage(TextureRegionDrawable drawable)
	{
		defaultSetup();
		setDrawable(drawable);
	}
	
	public fswAtlasImage(TextureRegion region)
	{
		super(region);
		defaultSetup();
	}
	
	public fswAtlasImage(TextureRegion region, String linkage)
	{
		super(region);
		defaultSetup();
		this.linkage = linkage;
	}

    /**
     * The region constructor runs defaultSetup, which overwrites linkage, so the assignment has to
     * come after this(...).
     */
    public fswAtlasImage(String linkage)
    {
    	this(fswAtlasHelper.getTextureRegion(linkage));
        this.linkage = linkage;
    }

    public fswAtlasImage(String linkage, boolean bCentered)
    {
        this(fswAtlasHelper.getTextureRegion(linkage));

        this.linkage = linkage;

        // Centering uses the unscaled size: a 64x32 region is placed at (-32, -16), so its center
        // sits on (0, 0) in the parent.
        if (bCentered)
        {
            setPosition(-(getWidth() / 2.f), -(getHeight() / 2.f));
        }
	}

	private void defaultSetup()
	{
		linkage = "";
        bDodge = false;
		
		available = true;
		setColor(1, 1, 1, 1);
		parentAlpha = 1.f;

		// Built from the actor's position and size at construction, truncated to whole numbers.
		bounds = new Rectangle((int)getX(), (int)getY(), (int)getWidth(), (int)getHeight());
		realBounds = new Rectangle((int)getX(), (int)getY(), (int)getWidth(), (int)getHeight());

		parentFsw = null;
		particle = new fswParticle();
	}
	
	public String getLinkage()
	{
		return linkage;
	}

	/**
	 * Prepares a pooled instance for reuse: it clears tint, rotation and particle state before the
	 * new drawable is set, then sizes the actor to that region's preferred size.
	 */
	public void init(TextureAtlas atlas, String region)
    {
        available = false;
        setColor(1, 1, 1, 1);
        setRotation(0.f);
        particle.reset();
        setDrawable(new TextureRegionDrawable(atlas.findRegion(region)));
        setScale(1.f);
        // Size and bounds come from the new region, so a reused instance does not keep a previous
        // region's dimensions.
        setSize(getPrefWidth(), getPrefHeight());
        resetBounds();

        // The region name also becomes the actor's name.
        setName(region);
	}

	@Override
	public void update(float dt)
	{
        // act advances any running actions before the particle effect steps, using the same dt.
        act(dt);
		particle.update(dt);
    }

	@Override
	public void componentRemoved()
	{
		remove();
		setVisible(false);
	}
	
	/**
	 * The scale is the client size divided by the unscaled size: a 200x100 image on an 800x600
	 * client gets scale (4, 6).
	 */
	public void scaleToClient()
	{
		setScale(fswMain.getClientWidth() / getWidth(),
				 fswMain.getClientHeight() / getHeight());
	}
	
	public void scaleToClientWidth()
	{
		setScale(fswMain.getClientWidth() / getWidth(),
				 1.f);
	}

    /**
     * A null tweener skips the tween check; otherwise a running tween or a queued action returns
     * false before the particle is asked.
     */
    public boolean isDone(fswTweener tweener)
    {
        if (tweener != null)
        {
            // Running tweens
            if (tweener.isTweening(this))
                return false;
        }

    	// Running actions
        if (hasActions())
            return false;

        // Particle effects
        return particle.isDone();
    }

	/**
	 * The test reads bounds as last refreshed by a setter, so the point is checked against the
	 * unrotated scaled box from (x, y).
	 */
	public boolean contains(float x, float y)
	{
		return this.bounds.contains(x, y);
	}
	

	/**
	 * Uses the unscaled size: a 40-wide image at scale 2 centered on x 100 gets x 80, while
	 * centerOnPosScaled gives 60.
	 */
	public void centerOnPos(float posX, float posY)
	{
		setX(posX - (getWidth() / 2.f));
		setY(posY - (getHeight() / 2.f));
	}
    public void centerOnPosScaled(float posX, float posY)
    {
        setX(posX - (getDisplayWidth() / 2.f));
        setY(posY - (getDisplayHeight() / 2.f));
    }

    /**
     * Keeps its own copy of the alignment while still passing it to the superclass.
     */
    @Override
    public void setAlign(int align)
    {
	    super.setAlign(align);
    	this.align = align;
    }

    
    /**
     * Every override below that moves or scales the actor ends here; a new setter that changes
     * position or scale must call it too, or contains() reads stale bounds.
     */
    private void resetBounds()
    {
    	bounds.setPosition(getX(), getY());
        bounds.setSize(getDisplayWidth(), getDisplayHeight());
    }

    public Rectangle getRealBounds()
    {
    	// With x 100 and originX 20, the rectangle starts at 80.
    	realBounds.setPosition(getX() - getOriginX(), getY() - getOriginY());
        realBounds.setSize(getDisplayWidth(), getDisplayHeight());

        return realBounds;
    }
	
    public Rectangle getBounds()
    {
    	return bounds;
    }

	public float getAlpha()
	{
		return getColor().a;
	}

    public void setAlpha(float a)
    {
        setColor(getColor().r, getColor().g, getColor().b, a);
    }

    public void setX(float val)
    {
    	super.setX(val);
    	resetBounds();
    }

    public void setY(float val)
    {
    	super.setY(val);
    	resetBounds();
    }
    
    /**
     * The aligned variants let the superclass adjust for the anchor, then refresh bounds from the
     * resulting x and y.
     */
    public void setX(float posX, int align)
    {
    	super.setX(posX, align);
    	resetBounds();
    }
    
    public void setY(float posY, int align)
    {
    	super.setY(posY, align);
    	resetBounds();
    }

	public float getSx()
    {
        return getScaleX();
    }

    public float getSy()
    {
        return getScaleY();
    }

    public void setSx(float sx)
    {
        setScaleX(sx);
    }

    public void setSy(float sy)
    {
        setScaleY(sy);
    }
	
	public void setPosition(float posX, float posY)
	{
		super.setPosition(posX, posY);
		resetBounds();
	}
	
	public void setPosition(float posX, float posY, int align)
	{
		super.setPosition(posX, posY, align);
		resetBounds();
	}
	
	public void moveBy(float xAmount, float yAmount)
	{
		super.moveBy(xAmount, yAmount);
		resetBounds();
	}

    public void setScaleX(float scaleX) 
    {
    	super.setScaleX(scaleX);
    	resetBounds();
    }

    public void setScaleY(float scaleY)
    {
    	super.setScaleY(scaleY);
    	resetBounds();
    }

    @Override
	public Vector2 localToGlobal(Vector2 point)
    {
		// Local points are converted to stage coordinates.
		return localToStageCoordinates(point);
	}

	@Override
	public void destroy()
	{
		clear();
	}
	
	@Override
	public void setScale(float scale)
	{
		super.setScale(scale);
		resetBounds();
	}
	
	@Override
	public void setScale(float scaleX, float scaleY)
	{
		super.setScale(scaleX, scaleY);
		resetBounds();
	}
	
	@Override
	public void scaleBy(float scale)
	{
		super.scaleBy(scale);
		resetBounds();
	}
	
	@Override
	public void scaleBy(float scaleX, float scaleY)
	{
		super.scaleBy(scaleX, scaleY);
		resetBounds();
	}
	
	public float getDisplayWidth()
	{
		return super.getWidth() * getScaleX();
	}

    public float getDisplayHeight() 
    {
    	return super.getHeight() * getScaleY();
    }
	
	@Override
	public void draw(Batch batch, float a)
	{
    	// Stores the parent alpha so render can multiply it by the particle alpha.
    	parentAlpha = a;

        TextureRegionDrawable d = ((TextureRegionDrawable)super.getDrawable());
		
		if (d.getRegion() == null || d.getRegion().getTexture() == null)
		{
			Gdx.app.log("break", "null");
		}
		
        // Binds the region's texture to unit 0 before drawing.
        d.getRegion().getTexture().bind(0);
		render(batch);
	}

    @Override
    public void render(fswGameBatch gamebatch)
    {
        render((Batch)gamebatch);
    }

	/**
	 * While a particle effect runs, the position is shifted only for this draw and then restored,
	 * but the rotation stays at the particle's value afterwards.
	 */
	public void render(Batch batch)
	{
        if (isVisible())
		{
            if (!particle.isDone())
            {
            	float x = getX();
            	float y = getY();
            	
                // Calls super.setPosition so the temporary particle offset does not refresh
                // bounds.
                super.setPosition(particle.x + x, particle.y + y);

                setRotation(particle.rotation);

                super.draw(batch, parentAlpha * particle.alpha);

                super.setPosition(x, y);
            }
            else
            {
            	if (((TextureRegionDrawable)super.getDrawable()).getRegion() == null)
				{
            		Gdx.app.log("ERROR", "Texture region is null during drawing: " + getLinkage());
				}
                super.draw(batch, parentAlpha);
            }
        }
	}

	public void setParentFsw(fswRenderView fsw)
	{
		parentFsw = fsw;
	}

	public fswRenderView getParentFsw()
	{
		return parentFsw;
	}

	public void setRotation(double val)
	{
		setRotation((float)val);
	}
	
	public float getRotationAsRads() {
        // Converts degrees to radians, so 90 gives about 1.5708.
        return getRotation() * (float)Math.PI / 180.f;
    }

    /**
     * Only when a listener is attached does this change the tint: disabled sets white at half
     * alpha and enabled sets opaque white, replacing any earlier color either way.
     */
    @Override
    public void setTouchable(Touchable touchable)
    {
        if (listener != null)
        {
            if (touchable == Touchable.disabled)
            {
                setColor(1, 1, 1, 0.5f);
            }
            else
            {
                setColor(1, 1, 1, 1);
            }
        }

        super.setTouchable(touchable);
    }

    /**
     * Detaches from the parent view first, then restores alpha, scale, visibility, rotation and
     * particle state; position and size are kept until the next init.
     */
    @Override
    public void reset()
    {
        if (getParentFsw() != null) getParentFsw().remove(this);

        setAlpha(1.f);
        setScale(1.f);
        setVisible(true);
        setRotation(0.f);
        particle.reset();
        available = true;
    }

    @Override
    public void poolDestroy()
    {

    }
}
