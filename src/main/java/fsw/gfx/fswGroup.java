/*
 * A scene2d Group that adds a particle-driven position offset, drag partners that follow it,
 * optional scissor clipping and an additive dodge drawing mode. The setters record a base
 * position, and update() runs actions and the particle, places the group at base plus particle
 * offset, then moves each drag partner to its stored offset. Adding or removing children resizes
 * the group through fswGroupSize. Clipping reads the camera of fswGameBatch.thisPtr, so
 * setMainClassPointer must have run before a clipped group draws.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

import fsw.particle.fswParticle;
import fsw.tween.fswTweener;
import fsw.utils.fswGroupSize;

public class fswGroup extends Group {

    /**
     * When true, fswAtlasImage children get bDodge as they are added and drawChildren draws
     * additively; children added earlier are not marked.
     */
    public boolean bDodge = false;
    public fswParticle particle = new fswParticle();
    /**
     * These hold the bottom-left corner last set through the setters; update() adds the particle
     * offset to them without changing them.
     */
    private float baseX = 0;
    private float baseY = 0;
    private Array dragPartners = new Array();
    /**
     * Null means the group draws without scissors.
     */
    private Rectangle clipRect = null;
    private ShaderProgram shaderProgram = null;

    public fswGroup() {
        super();
        setName("fswGroup Name Not Set");
    }

    public fswGroup(String name) {
        this();
        setName(name);
    }

    public void setShaderProgram(ShaderProgram newShaderProgram){
        shaderProgram = newShaderProgram;
    }

    public ShaderProgram getShaderProgram(){
        return shaderProgram;
    }

    public void addActorAt(int index, Actor actor) {
        if (bDodge && actor instanceof fswAtlasImage) {
            ((fswAtlasImage)actor).bDodge = true;
        }
        super.addActorAt(index, actor);
        // Size is recomputed from the children after every add and after every remove that
        // succeeds.
        setWidth(fswGroupSize.getWidth(this));
        setHeight(fswGroupSize.getHeight(this));
    }

    public void addActor(Actor actor) {
        if (bDodge && actor instanceof fswAtlasImage) {
            ((fswAtlasImage)actor).bDodge = true;
        }
        super.addActor(actor);
        setWidth(fswGroupSize.getWidth(this));
        setHeight(fswGroupSize.getHeight(this));
    }

    public boolean removeActor(Actor actor) {
        boolean bWasRemoved = super.removeActor(actor);
        if (bWasRemoved) {
            setWidth(fswGroupSize.getWidth(this));
            setHeight(fswGroupSize.getHeight(this));
        }
        return bWasRemoved;
    }

    public void updateDragPartners(boolean wantX, boolean wantY) {
        // dragPartners holds triples: partner, x offset, y offset
        int size = this.dragPartners.size;
        // A partner locked at offsets 10 and -5 to a group at 100, 200 moves to 110, 195, and its
        // own setters also reset its base.
        for (int i = 0; i < size; i += 3) {
            if (wantX) {
                ((fswGroup)dragPartners.get(i)).setX(getX() + ((Float)dragPartners.get(i + 1)).floatValue());
            }
            if (wantY) {
                ((fswGroup)dragPartners.get(i)).setY(getY() + ((Float)dragPartners.get(i + 2)).floatValue());
            }
        }
    }

    public void lockDragPartner(fswGroup partner, float xOffset, float yOffset) {
        // The identity search means a partner that is already locked is ignored and keeps its
        // first offsets.
        if (dragPartners.indexOf(partner, true) == -1) {
            dragPartners.add(partner);
            dragPartners.add(Float.valueOf(xOffset));
            dragPartners.add(Float.valueOf(yOffset));
        }
    }

    public void update(float delta) {
        // Actions run first, so any position they set through the overridden setters becomes the
        // base before the particle offset is added.
        act(delta);
        particle.update(delta);
        // The superclass setter leaves the base unchanged; this class's setPosition would fold the
        // offset into the base, and it would pile up each frame.
        super.setPosition(baseX + particle.x, baseY + particle.y);
        updateDragPartners(true, true);
    }

    /**
     * The base keeps the aligned bottom-left corner, so the next update() keeps the alignment.
     */
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        baseX = getX();
        baseY = getY();
    }

    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        baseX = x;
        baseY = y;
    }

    public void setX(float x) {
        super.setX(x);
        baseX = x;
    }

    public void setX(float x, int alignment) {
        super.setX(x, alignment);
        baseX = getX();
    }

    public void setY(float y) {
        super.setY(y);
        baseY = y;
    }

    public void setY(float y, int alignment) {
        super.setY(y, alignment);
        baseY = getY();
    }

    /**
     * True only when the given tweener, if any, is not moving this group, no actions remain and
     * the particle reports done.
     */
    public boolean isDone(fswTweener tweener) {
        if ((tweener != null) && (tweener.isTweening(this))) {
            return false;
        }
        if (super.hasActions()) {
            return false;
        }
        if (particle.isDone()) {
            return true;
        }
        return false;
    }

    public void cleanDragPartners() {
        if (dragPartners == null) {
            return;
        }
        dragPartners.clear();
    }

    public void setClipRect(int x, int y, int w, int h) {
        if (clipRect == null) {
            clipRect = new Rectangle();
        }
        // x and y are the centre, and integer halving drops the odd unit, so x 100 and w 51 give a
        // left edge of 75.
        this.clipRect.set(x - w/2, y - h/2, w, h);
    }

    public Rectangle getClipRect() {
        return clipRect;
    }

    public void setClipRect(int x, int y, int w, int h, boolean fromCenter) {
        if (clipRect == null) {
            clipRect = new Rectangle();
        }
        if (fromCenter) {
            setClipRect(x,y,w,h);
        } else {
            this.clipRect.set(x, y, w, h);
        }
    }

    public void draw(Batch batch, float parentAlpha) {
        if (clipRect == null) {
            super.draw(batch, parentAlpha);
        } else {
            // The flush here keeps sprites batched earlier outside the scissors, and the flush
            // after drawing sends the children while the scissors are still pushed.
            batch.flush();
            Rectangle scissors = new Rectangle();
            ScissorStack.calculateScissors(fswGameBatch.thisPtr.camera, batch.getTransformMatrix(), clipRect, scissors);
            // If the computed scissor area is rejected, nothing in the group is drawn.
            if (ScissorStack.pushScissors(scissors)) {
                super.draw(batch, parentAlpha);
                batch.flush();
                ScissorStack.popScissors();
            }
        }
    }

    protected void drawChildren(Batch batch, float parentAlpha) {
        if (bDodge) {
            if (shaderProgram != null) {
                batch.setShader(shaderProgram);
                shaderProgram.setUniformi("u_texture", 0);
                shaderProgram.setUniformMatrix("u_projTrans", batch.getProjectionMatrix());
            }
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

            if (getChildren().size > 0) {
                super.drawChildren(batch, parentAlpha);
            }
            // Standard alpha blending is set back, and the batch restarts with the default shader
            // even when no custom shader was set.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            batch.end();
            batch.setShader(null);
            batch.begin();
        } else {
            super.drawChildren(batch, parentAlpha);
        }
    }

    public void setAlpha(float alpha) {
        Color color = getColor();
        color.a = alpha;
        setColor(color);
    }

    public void destroy() {
        clear();
        clearListeners();
        remove();
    }

    public float getDefaultWidth() {
        return super.getWidth() * getScaleX();
    }

    public float getDefaultHeight() {
        return super.getHeight() * getScaleY();
    }

    public float getPrefWidth() {
        return super.getWidth() * getScaleX();
    }

    public float getPrefHeight() {
        return super.getHeight() * getScaleY();
    }

    /**
     * Reported sizes are the stored size times scale; getNaturalWidth and getNaturalHeight give
     * the unscaled values.
     */
    public float getWidth() {
        return super.getWidth() * getScaleX();
    }

    public float getHeight() {
        return super.getHeight() * getScaleY();
    }

    public float getNaturalWidth() {
        return super.getWidth();
    }

    public float getNaturalHeight() {
        return super.getHeight();
    }
}
