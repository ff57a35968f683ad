/*
 * Holds an animation with a center position and per-axis scale, and draws the frame picked for a
 * given state time centered on that point at full opacity. update adds elapsed time to the public
 * time counter, and reset returns time, position and scale to zero, zero and one.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class fswAnimation extends Animation
{

    public float scaleX = 1.f;
    public float scaleY = 1.f;
    public float x = 0.f;
    public float y = 0.f;

    public float time = 0.f;


    public fswAnimation(float frameDuration, Array<TextureRegion> keyFrames)
    {
        super(frameDuration, keyFrames);
    }

    public void setScaling(float s)
    {
        scaleX = s;
        scaleY = s;
    }

    public void setPosition(float _x, float _y)
    {
        x = _x;
        y = _y;
    }

    /**
     * Each side is offset by half its scaled size so (x, y) is the center: a 32x16 frame at scale
     * 2 placed at (100, 50) is drawn at (68, 34) with size 64x32.
     */
    public void draw(float stateTime, fswGameBatch batch)
    {
        TextureRegion frame = (TextureRegion) getKeyFrame(stateTime);
        batch.setColor(1.f, 1.f, 1.f, 1.f);
        batch.draw(frame, x - ((frame.getRegionWidth()  * scaleX) / 2.f),
                            y - ((frame.getRegionHeight() * scaleY) / 2.f),
                            frame.getRegionWidth()  * scaleX,
                            frame.getRegionHeight() * scaleY);
    }


    public void update(float dt)
    {
        time += dt;
    }

    public void reset()
    {
        time = 0.f;

        x = 0.f;
        y = 0.f;

        scaleX = 1.f;
        scaleY = 1.f;
    }
}
