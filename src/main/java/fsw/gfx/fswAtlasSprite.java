/*
 * Draws a packed atlas region, which may be trimmed of blank space or stored rotated, while its
 * getters and setters use the coordinates and size of the untrimmed image. The inherited sprite
 * state holds the packed quad, placed at the logical position plus the region offset. The
 * overridden accessors add or remove that offset and scale it by the ratio between the current
 * size and the packed size. On top of this the class keeps its own visibility, alpha, depth, name
 * and parent view, and a particle effect whose offset, rotation and alpha apply at render time.
 * init() must run before any positional call, because the region is null until then.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;

import fsw.components.IComponent;
import fsw.components.ifswParticleComponent;
import fsw.particle.fswParticle;

public class fswAtlasSprite extends Sprite implements ifswRenderable, ifswParticleComponent, Pool.Poolable, IComponent
{
    /**
     * A private copy, so setBounds, flip and rotate90 can rewrite its offsets without touching the
     * atlas's shared region.
     */
    private TextureAtlas.AtlasRegion region;
    /**
     * Unscaled offsets; setBounds multiplies these by the size ratio, and flip replaces them with
     * mirrored values.
     */
    private float originalOffsetX, originalOffsetY;
    private float z;
    /**
     * alpha records the last setAlpha value; parentAlpha comes from draw(batch, a) and multiplies
     * the particle alpha.
     */
    private float alpha, parentAlpha;
    private String name;
    private boolean visible = true;

    public fswParticle particle;

    private boolean available;
    
    public fswRenderView parent;

    public fswAtlasSprite(String name)
    {
        this.name = name;
        z = 0.f;
        alpha = 1.f;
        parentAlpha = 1.f;
        particle = new fswParticle();

        available = true;
    }
    
    /**
     * The origin is set before the bounds, and the quad is placed at the region offset so getX and
     * getY return 0. A region stored rotated has its texture coordinates turned and its width and
     * height swapped.
     */
    public void init(TextureAtlas.AtlasRegion region)
    {
        available = false;
        this.region = new TextureAtlas.AtlasRegion(region);
        originalOffsetX = region.offsetX;
        originalOffsetY = region.offsetY;
        setRegion(region);
        setOrigin(region.originalWidth / 2.f, region.originalHeight / 2.f);
        int width = region.getRegionWidth();
        int height = region.getRegionHeight();
        if (region.rotate)
        {
            super.rotate90(true);
            super.setBounds(region.offsetX, region.offsetY, height, width);
        }
        else
        {
            super.setBounds(region.offsetX, region.offsetY, width, height);
        }
        setColor(1, 1, 1, 1);
        particle.reset();
    }
    
    public void centerOnPos(float posX, float posY)
	{
		setX(posX - (getWidth() / 2.f));
		setY(posY - (getHeight() / 2.f));
	}
    
    /**
     * The stored sprite position is the packed quad: with offsetX 5, setX(10) stores 15 and getX
     * returns 10.
     */
    public void setPosition(float x, float y)
    {
        super.setPosition(x + region.offsetX, y + region.offsetY);
    }
    
    public void setX(float x)
    {
        super.setX(x + region.offsetX);
    }

    public void setY(float y)
    {
        super.setY(y + region.offsetY);
    }

    /**
     * The offsets and packed size are scaled by the requested size over the original size. With
     * original width 100, packed width 80, unscaled offsetX 10 and a requested width of 200, the
     * ratio is 2, so offsetX becomes 20 and the quad is 160 wide at x + 20.
     */
    public void setBounds(float x, float y, float width, float height)
    {
        float widthRatio = width / region.originalWidth;
        float heightRatio = height / region.originalHeight;
        region.offsetX = originalOffsetX * widthRatio;
        region.offsetY = originalOffsetY * heightRatio;
        int packedWidth, packedHeight;
        // A region stored rotated in the atlas has its packed width and height swapped.
        if (region.rotate)
        {
            packedWidth = region.packedHeight;
            packedHeight = region.packedWidth;
        }
        else
        {
            packedWidth = region.packedWidth;
            packedHeight = region.packedHeight;
        }
        super.setBounds(x + region.offsetX, y + region.offsetY, packedWidth * widthRatio, packedHeight * heightRatio);
    }

    /**
     * Passes the logical position back through setBounds so resizing keeps (x, y) and rescales the
     * offsets.
     */
    public void setSize(float width, float height)
    {
        setBounds(getX(), getY(), width, height);
    }

    /**
     * Converts an origin in untrimmed-image space to one relative to the packed quad.
     */
    public void setOrigin(float originX, float originY)
    {
        super.setOrigin(originX - region.offsetX, originY - region.offsetY);
    }

    public void setOriginCenter()
    {
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    /**
     * Logical (untrimmed) height times the current scale.
     */
    public float getDisplayHeight()
    {
    	return getScaleY() * getHeight();
    }
    
    public float getDisplayWidth()
    {
    	return getScaleX() * getWidth();
    }

    /**
     * The offsets are mirrored from their unscaled values and then rescaled by the current ratio.
     * The quad is then translated by the change in offset so the logical position stays put, and
     * the origin read beforehand is set again.
     */
    public void flip(boolean x, boolean y) 
    {
        if (region.rotate)
            super.flip(y, x);
        else
            super.flip(x, y);
        float oldOriginX = getOriginX();
        float oldOriginY = getOriginY();
        float oldOffsetX = region.offsetX;
        float oldOffsetY = region.offsetY;
        float widthRatio = getWidthRatio();
        float heightRatio = getHeightRatio();
        region.offsetX = originalOffsetX;
        region.offsetY = originalOffsetY;
        region.flip(x, y);
        originalOffsetX = region.offsetX;
        originalOffsetY = region.offsetY;
        region.offsetX *= widthRatio;
        region.offsetY *= heightRatio;
        translate(region.offsetX - oldOffsetX, region.offsetY - oldOffsetY);
        setOrigin(oldOriginX, oldOriginY);
    }

    /**
     * After the texture turns, the new offsets come from the old ones: clockwise moves the old
     * offsetY into offsetX. The translate and setOrigin calls then keep the logical position and
     * pivot unchanged.
     */
    public void rotate90(boolean clockwise)
    {
        super.rotate90(clockwise);
        float oldOriginX = getOriginX();
        float oldOriginY = getOriginY();
        float oldOffsetX = region.offsetX;
        float oldOffsetY = region.offsetY;
        float widthRatio = getWidthRatio();
        float heightRatio = getHeightRatio();
        if (clockwise)
        {
            region.offsetX = oldOffsetY;
            region.offsetY = region.originalHeight * heightRatio - oldOffsetX - region.packedWidth * widthRatio;
        }
        else
        {
            region.offsetX = region.originalWidth * widthRatio - oldOffsetY - region.packedHeight * heightRatio;
            region.offsetY = oldOffsetX;
        }
        translate(region.offsetX - oldOffsetX, region.offsetY - oldOffsetY);
        setOrigin(oldOriginX, oldOriginY);
    }

    public float getX()
    {
        return super.getX() - region.offsetX;
    }
    
    /**
     * Adds the particle offset only while the effect is still running.
     */
    public float getFinalXPosition()
    {
    	if (!particle.isDone())
    		return getX() + particle.x;
    	else
    		return getX();
    }
    
    public float getFinalYPosition()
    {
    	if (!particle.isDone())
    		return getY() + particle.y;
    	else
    		return getY();
    }

    public float getY()
    {
        return super.getY() - region.offsetY;
    }

    public float getOriginX()
    {
        return super.getOriginX() + region.offsetX;
    }

    public float getOriginY()
    {
        return super.getOriginY() + region.offsetY;
    }

    /**
     * Scales the packed width back to the untrimmed width: a 160-wide quad over a packed width of
     * 80 with original width 100 gives 200.
     */
    public float getWidth()
    {
        return super.getWidth() / region.getRotatedPackedWidth() * region.originalWidth;
    }

    public float getHeight()
    {
        return super.getHeight() / region.getRotatedPackedHeight() * region.originalHeight;
    }

    /**
     * Current packed-quad width over the region's packed width; it is 2 when the sprite is drawn
     * at twice its packed size.
     */
    public float getWidthRatio()
    {
        return super.getWidth() / region.getRotatedPackedWidth();
    }

    public float getHeightRatio()
    {
        return super.getHeight() / region.getRotatedPackedHeight();
    }
    
    public TextureAtlas.AtlasRegion getAtlasRegion()
    {
    	return region;
    }
    
    public String toString()
    {
    	return region.toString();
    }

    @Override
    public void setParentFsw(fswRenderView parent) {
        this.parent = parent;
    }

    @Override
    public fswRenderView getParentFsw() {
        return this.parent;
    }

    public void draw(fswGameBatch batch)
    {
        render(batch);
    }
    
    public void draw(fswGameBatch batch, float a)
    {
        parentAlpha = a;
        render(batch);
    }

    /**
     * Uses the inherited packed-quad position, so the particle offset moves the quad directly. The
     * rotation is left at the particle's value after drawing.
     */
    @Override
    public void render(fswGameBatch batch)
    {
        if (isVisible())
        {
            if (!particle.isDone())
            {
                float x = super.getX();
                float y = super.getY();

                super.setPosition(particle.x + x, particle.y + y);

                setRotation(particle.rotation);
                
                super.draw(batch, parentAlpha * particle.alpha);

                super.setPosition(x, y);
            }
            else
            {
                super.draw(batch, parentAlpha);
            }
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean v)
    {
        visible = v;
    }
    
    public void setZ(float z)
    {
    	this.z = z;
    }
    
    public float getZ()
    {
    	return z;
    }
    
    public void setName(String v)
    {
    	name = v;
    }

	/**
	 * Keeps the other axis by passing its current scale into setScale.
	 */
	public void setScaleX(float scaleX) {
		setScale(scaleX, getScaleY());
	}

	public void setScaleY(float scaleY) {
		setScale(getScaleX(), scaleY);
	}

	@Override
	public Group getParent()
	{
		// Sprites are not part of a scene2d group
		return null;
	}

	public float getSx()
	{
		return super.getScaleX();
	}

	public float getSy()
	{
		return super.getScaleY();
	}

	public float getAlpha() 
	{
		return alpha;
	}

	/**
	 * The value is kept for getAlpha and also applied to the sprite color's alpha.
	 */
	public void setAlpha(float a)
	{
		alpha = a;
		super.setAlpha(a);
	}

	 public String getName()
	 {
	    return name;
	 }

    /**
     * Detaches from the parent view, restores alpha, scale, visibility, rotation and particle
     * state, and marks the sprite available; position and region stay as they were.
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
    public void componentRemoved()
    {
        setVisible(false);
    }
    
	@Override
	public void update(float dt)
	{
        particle.update(dt);
	}

	@Override
	public Vector2 localToGlobal(Vector2 point)
	{
		// Not supported for sprites
		return null;
	}

	@Override
	public void destroy()
	{}

	@Override
	public void poolDestroy()
	{

	}
}
