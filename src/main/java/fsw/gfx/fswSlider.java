/*
 * Horizontal slider built as a group holding a track scaled to span pos2 minus pos1, optional end
 * caps, and a draggable thumb. init must run first: it creates the images, places the group at
 * pos1 and records the range x1 to x2. The thumb's press, drag and release handlers set a dragging
 * flag and store the pointer values, and each drag calls updateSliderPosition, which moves, clamps
 * and optionally snaps the thumb. GetPosition and SetPosition convert between the thumb's x and a
 * fraction of the range.
 */
package fsw.gfx;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import fsw.input.fswInteractiveObject;
import fsw.input.fswMouse;
import fsw.utils.fswAtlasHelper;

public class fswSlider extends fswGroup
{
    public String sliderName = "";

    private Vector3 startPos = new Vector3();

    private fswAtlasImage thumbSprite;

    public boolean bUseTrackEnds = false;

    public boolean bUseSteps = false;
    public int steps = 0;

    private fswAtlasImage trackSprite;
    private fswAtlasImage trackRight;
    private fswAtlasImage trackLeft;

    private float x1;
    private float x2;

    private boolean dragging;
    private float localMouseX;

    @Override
    public void destroy() {
        remove();
    }

    public double init(float pos1, float pos2, float yPos, String sliderObj, String sliderObjBackground)
    {
        trackLeft = null;
        trackRight = null;
        if(bUseTrackEnds)
        {
            trackLeft = new fswAtlasImage(fswAtlasHelper.getTextureRegion(sliderObjBackground + "_left"));
            trackRight = new fswAtlasImage(fswAtlasHelper.getTextureRegion(sliderObjBackground + "_right"));
        }
        thumbSprite = new fswAtlasImage(fswAtlasHelper.getTextureRegion(sliderObj));
        trackSprite = new fswAtlasImage(fswAtlasHelper.getTextureRegion(sliderObjBackground));

        float w = pos2 - pos1;
        // Scales the track so its displayed width equals the range; for pos1 100 and pos2 300 with
        // a 50-wide image, scaleX is 4.
        trackSprite.setScaleX(w / trackSprite.getWidth());

        if(bUseTrackEnds)
        {
            // The caps sit outside the track: the left one ends at x 0 and the right one starts at
            // the scaled width, both centred vertically on y 0.
            trackRight.setX(w);
            trackLeft.setX(-trackLeft.getWidth());
            trackRight.setY(-(trackRight.getHeight() / 2));
            trackLeft.setY(-(trackLeft.getHeight() / 2));
            this.addActor(trackLeft);
            this.addActor(trackRight);
        }

        trackSprite.setY(-(trackSprite.getHeight() / 2));

        thumbSprite.setX(-thumbSprite.getWidth() / 2);
        thumbSprite.setY(-thumbSprite.getHeight() / 2);

        this.addActor(trackSprite);
        this.addActor(thumbSprite);

        thumbSprite.setTouchable(Touchable.enabled);

        // The handlers are given as method names on this object.
        thumbSprite.addInputListener(fswInteractiveObject.DOWN, this, "touchThumbSlider");
        thumbSprite.addInputListener(fswInteractiveObject.DRAGGED, this, "draggedThumbSlider");
        thumbSprite.addInputListener(fswInteractiveObject.UP, this, "releaseThumbSlider");

        this.setX(pos1);
        this.setY(yPos);

        // Read after setX, so x1 equals pos1.
        x1 = getX();
        x2 = pos2;

        isAlreadyDragging = false;

        return bUseTrackEnds ? trackLeft.getWidth() / 2 : 0;
    }

    public static boolean isAlreadyDragging = false;

    public void touchThumbSlider(Object...objects)
    {
        // updateSliderPosition uses objects[0] as a horizontal move amount.
        mx = (Float) objects[0];
        my = (Float) objects[1];

        startPos.set(fswMouse.thisPtr.position);

        dragging = true;
    }

    public void draggedThumbSlider(Object...objects)
    {
        mx = (Float) objects[0];
        my = (Float) objects[1];

        updateSliderPosition();
    }

    public void releaseThumbSlider(Object...objects)
    {
        dragging = false;
    }

    private float mx;
    private float my;

    public boolean updateSliderPosition()
    {
        if (dragging)
        {
            thumbSprite.moveBy(mx, 0);

            // The clamp checks the thumb's left x against the track's displayed width before the
            // half-width shift below, so x ends between minus half the thumb and the track width
            // minus half the thumb.
            if (thumbSprite.getX() > trackSprite.getDisplayWidth())
            {
                thumbSprite.setX(trackSprite.getDisplayWidth());
            }

            if (thumbSprite.getX() < 0)
            {
                thumbSprite.setX(0);
            }

            // snap the slider to one of a set number of positions
            if (bUseSteps)
            {
                thumbSprite.setX(thumbSprite.getX() - thumbSprite.getDisplayWidth() / 2);
                // Truncates the fraction down to a multiple of 1/steps; with steps 4 and position
                // 0.6, (int) 2.4 is 2, giving 0.5. With steps 0 the division yields NaN.
                float r = (float) (int) (GetPosition() * steps) / steps;
                SetPosition(r);
            }
            else
            {
                thumbSprite.setX(thumbSprite.getX() - thumbSprite.getDisplayWidth() / 2);
            }

            return true;
        }

        return false;
    }

    public double GetPosition()
    {
        // Uses the thumb's centre: for a range of 200 and a 20-wide thumb at x 90, the result is
        // 100 / 200 = 0.5.
        return (thumbSprite.getX() + (thumbSprite.getWidth() / 2)) / (x2 - x1);
    }

    public void SetPosition(float newPosition)
    {
        // Inverse of GetPosition: places the thumb's centre at newPosition times the range.
        thumbSprite.setX(newPosition * (x2 - x1) - (thumbSprite.getWidth() / 2));
    }
}
