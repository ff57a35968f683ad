/*
 * Full-screen black fade drawn as a filled rectangle whose alpha tweens linearly between two
 * values. Each render advances the tween and draws, and isComplete lets callers stop once it ends.
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;

import fsw.fswMain;
import fsw.tween.fswTweenValue;

public class fswTransition extends ShapeRenderer
{
    private fswTweenValue alpha;
    private fswGameBatch batch;

    public fswTransition(float duration, fswGameBatch gamebatch)
    {
        alpha = new fswTweenValue(0,0,duration, Interpolation.linear);
        batch = gamebatch;
    }

    public void init(float start, float end, float duration)
    {
        alpha.init(start,end,duration, Interpolation.linear);
    }

    public float getAlpha()
    {
        return alpha.getValue();
    }

    public void render()
    {
        float dt = Gdx.graphics.getRawDeltaTime();

        // Capping the step at 0.1 s keeps a long frame stall from jumping the fade ahead.
        if (dt > 0.1f) dt = 0.1f;

        alpha.update(dt);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Projects through the camera of the batch's viewport, so the client-size rectangle is
        // drawn in that camera's coordinates.
        setProjectionMatrix(batch.viewport.getCamera().combined);
        begin(ShapeType.Filled);
        setColor(0.0f,0.0f,0.0f,alpha.getValue());
        rect(0,0,fswMain.getClientWidth(), fswMain.getClientHeight());
        end();

        // Blending is turned off again so later drawing is unaffected.
        Gdx.gl.glDisable(GL20.GL_BLEND);

    }

    public boolean isComplete()
    {
        return alpha.isComplete();
    }

    @Override
    public void dispose()
    {
        alpha = null;
        batch = null;
        super.dispose();
    }
}
