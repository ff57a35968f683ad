/*
 * Shows an atlas image as a bar that is revealed through a clip rectangle sized from a fill
 * fraction between 0 and 1. The setFillPercent overloads either apply a target at once through
 * finalizeFill or hand it to the bar's own fswInterpolation, whose updateTween callback copies the
 * eased value into currentFillPercent. Each draw advances that tweener by the frame delta,
 * rebuilds rect from currentFillPercent and the fill type, and draws the group inside the clip.
 * destFillPercent holds the target and currentFillPercent the shown value, so the isDest checks
 * and the plain full or empty checks can differ while a tween runs.
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import fsw.utils.fswAtlasHelper;
import fsw.utils.fswCallback;
import fsw.utils.fswInterpolation;

public class fswFillerBar extends fswGroup {

    /**
     * Fill types: 1 clips vertically, 2 keeps a left-anchored strip whose width grows with the
     * fill, and 3 keeps a strip anchored at the right edge.
     */
    public static final int FILL_HORZ = 2;
    public static final int FILL_VERT = 1;
    /**
     * Has the same value as FILL_HORZ, so both names select the same left-anchored case in
     * updateFillerBarRect.
     */
    public static final int FILL_HORZ_RIGHT_TO_LEFT = FILL_HORZ;
    public static final int FILL_HORZ_LEFT_TO_RIGHT = 3;
    public int id = 0;

    private int fillType;
    private float startPercent;
    private float destFillPercent;
    private float currentFillPercent;
    private float fillPercentTweenerOnly;
    private fswInterpolation tween;
    private Rectangle tempRect;
    private Rectangle workRect;
    private Vector2 calcPos;
    private Vector2 lp;
    private Vector2 gp;
    public boolean bUseLocalToGlobal;
    private fswAtlasImage sprBarEmpty;
    private fswAtlasImage sprBar;
    private Vector2 p1;
    private Vector2 p2;
    public float xPos;
    public float yPos;
    private float w;
    private float h;
    private Rectangle rect;
    private Rectangle bounds;
    /**
     * These hold the last time and interpolation passed to the full setFillPercent, and
     * setFillPercentTweenerOnly passes them back in; they are 0 and null until the first call.
     */
    private float fTweenTime;
    private Interpolation sTweenTransition;
    protected boolean bInternalNotifyComplete;
    /**
     * Set only by reset() and finalizeFill, so eased changes leave them as they were.
     */
    private boolean bReachedFull;
    private boolean bReachedEmpty;

    public fswFillerBar(String barFront, float x, float y, float fillPercent, int fillType) {
        this.fillType = fillType;
        startPercent = fillPercent;
        destFillPercent = fillPercent;
        currentFillPercent = fillPercent;
        fillPercentTweenerOnly = fillPercent;
        tween = new fswInterpolation();
        setTouchable(Touchable.disabled);
        tempRect = new Rectangle();
        workRect = new Rectangle();
        calcPos = new Vector2();
        lp = new Vector2();
        gp = new Vector2();
        bUseLocalToGlobal = false;
        setName(barFront);
        sprBar = new fswAtlasImage(fswAtlasHelper.getTextureRegion(barFront));
        addActor(sprBar);
        p1 = new Vector2();
        p2 = new Vector2();
        xPos = x;
        yPos = y;
        setX(x);
        // The y argument is taken as the top edge: the group's bottom is placed one sprite height
        // below it, while bounds keeps the unshifted x and y.
        setY(y - sprBar.getHeight());
        lp.set(getX(), getY());
        w = sprBar.getWidth();
        h = sprBar.getHeight();
        rect = new Rectangle(0, 0, w, h);
        bounds = new Rectangle(xPos, yPos, w, h);
        reset();
    }

    public void reset() {
        bReachedFull = startPercent == 1.0f;
        bReachedEmpty = startPercent == 0;
        currentFillPercent = startPercent;
        fillPercentTweenerOnly = startPercent;
    }

    /**
     * Multiplies this actor's x scale by every ancestor's; for example, 0.5 inside a parent scaled
     * by 2 gives 1.
     */
    private float localToGlobalScaleX() {
        float TempScale = getScaleX();
        Actor TempParent = getParent();
        while (TempParent != null) {
            TempScale = TempScale * TempParent.getScaleX();
            TempParent = TempParent.getParent();
        }
        return TempScale;
    }

    private float localToGlobalScaleY() {
        float TempScale = getScaleY();
        Actor TempParent = getParent();
        while (TempParent != null) {
            TempScale = TempScale * TempParent.getScaleY();
            TempParent = TempParent.getParent();
        }
        return TempScale;
    }

    public boolean isTweening() {
        return tween.isTweening(getName());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        updateRender(batch, parentAlpha);
    }

    /**
     * Given to the tweener as its callback in setFillPercent; it copies the eased value only while
     * the tweener still reports a tween under the bar's name.
     */
    public void updateTween(Object... args) {
        if (tween.isTweening(getName())) {
            currentFillPercent = tween.getValue(getName());
        }
    }

    private void updateFillerBarRect() {
        tween.update(Gdx.graphics.getDeltaTime());

        switch (fillType) {
            case FILL_VERT:
                // Filled sizes are truncated to whole units: with h 100 and fill 0.25 the clip
                // starts 75 above getY(), leaving 25 units of the bar inside it.
                rect.set(getX(), getY() + (h - (int)(h * currentFillPercent)), w, h);
                break;
            case FILL_HORZ_RIGHT_TO_LEFT:
                rect.set(getX(), getY(), (int)(w * currentFillPercent), h);
                // With w 200 and fill 0.3 the clip keeps the leftmost 60 units; a truncated width
                // of 0 is raised to 1 so the clip area is never empty.
                if (rect.width == 0) {
                    rect.width = 1;
                }
                break;
            case FILL_HORZ_LEFT_TO_RIGHT:
                // The truncated width is pushed right by the remainder, so with w 200 and fill 0.3
                // the clip spans 60 units starting 140 right of getX().
                rect.set(getX() + (w - (int)(w * currentFillPercent)), getY(), (int)(w * currentFillPercent), h);
                if (rect.width == 0) {
                    rect.width = 1;
                }
                break;
        }
    }

    private void updateRender(Batch batch, float parentAlpha) {
        updateFillerBarRect();

        // When clipBegin returns false the group is still drawn, only without clipping, and
        // clipEnd is skipped so begin and end stay paired.
        boolean bEnabled = sprBar.clipBegin(rect.x, rect.y, rect.width, rect.height);
        super.draw(batch, parentAlpha);

        if (bEnabled) {
            sprBar.clipEnd();
        }
    }

    /**
     * x is picked at random across the bar's width and y is yPos plus h minus the truncated filled
     * height; the same calcPos vector is returned each time, so the next call overwrites it.
     */
    public Vector2 getPredictedFillPercent(float fTime) {
        float fX = (float)(getX() + (Math.random() * getWidth()));
        float fY = yPos + (h - (int)(h * getFillPercent()));
        calcPos.set(fX, fY);
        return calcPos;
    }

    public float getFillPercent() {
        return currentFillPercent;
    }

    public float getDestFillPercent() {
        return destFillPercent;
    }

    /**
     * Passes tween as false, so the bar jumps straight to the value through finalizeFill.
     */
    public void setFillPercentTweenerOnly(float percent) {
        setFillPercent(percent, false, fTweenTime, sTweenTransition, true, 0f);
    }

    public void setFillPercent(float percent) {
        setFillPercent(percent, false, 1f, Interpolation.exp10Out, false, 0f);
    }

    public void setFillPercent(float percent, boolean tween) {
        setFillPercent(percent, tween, 1f, Interpolation.exp10Out, false, 0f);
    }

    public void setFillPercent(float percent, boolean tween, float time) {
        setFillPercent(percent, tween, time, Interpolation.exp10Out, false, 0f);
    }

    public void setFillPercent(float percent, boolean tween, float time, Interpolation interp) {
        setFillPercent(percent, tween, time, interp, false, 0f);
    }

    public void setFillPercent(float percent, boolean tween, float time, Interpolation interp, boolean tweenOnly) {
        setFillPercent(percent, tween, time, interp, tweenOnly, 0f);
    }

    public void setFillPercent(float destFillPercent, boolean tween, float time, Interpolation interp, boolean tweenOnly, float delay) {
        fTweenTime = time;
        sTweenTransition = interp;
        this.destFillPercent = destFillPercent;

        // Targets are clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0 before either path
        // runs.
        if (this.destFillPercent >= 1.0f) {
            this.destFillPercent = 1.0f;
        }

        if (this.destFillPercent < 0f) {
            this.destFillPercent = 0.0f;
        }

        if (tween) {
            // The tween runs from the shown value to the clamped target, while destFillPercent
            // already holds that target.
            this.tween.addInterpolation(getName(), currentFillPercent, this.destFillPercent, fTweenTime, delay, interp, null, new fswCallback(this, "updateTween"));
        } else {
            finalizeFill(this.destFillPercent, false);
        }

        updateFillerBarRect();
    }

    private void finalizeFill(float percent, boolean notifyComplete) {
        destFillPercent = percent;
        currentFillPercent = percent;
        if (percent == 1.0f) {
            destFillPercent = 1.0f;
        }
        // After these steps bReachedFull is true only for exactly 1 and bReachedEmpty only for
        // exactly 0, so 0.5 clears both.
        if (bReachedFull == false && percent == 1.0f) {
            bReachedFull = true;
        }
        if (bReachedEmpty == false && percent == 0.0f) {
            bReachedEmpty = true;
        }
        // A positive value means the bar is no longer empty; a value below 1 means it is no longer full.
        if (percent > 0.0f && bReachedEmpty) {
            bReachedEmpty = false;
        }
        if (percent < 1.0f && bReachedFull) {
            bReachedFull = false;
        }

        if (bInternalNotifyComplete && notifyComplete) {
            bInternalNotifyComplete = false;
        }
    }

    public void destroy() {
        clear();
        remove();
    }

    public boolean isDestFull() {
        return destFillPercent >= 1.0f;
    }

    public boolean isDestEmpty() {
        return destFillPercent <= 0.0f;
    }

    public boolean isFull() {
        return currentFillPercent >= 1.0f;
    }

    public boolean isEmpty() {
        return currentFillPercent <= 0.0f;
    }

    /**
     * Returns the sprite size fixed at construction, ignoring scale and children, unlike the
     * scaled size from fswGroup.
     */
    public float getWidth() {
        return w;
    }

    public float getHeight() {
        return h;
    }

    public Rectangle getBoundingRectangle() {
        return bounds;
    }
}
