/*
 * Dims the whole screen with a black filled rectangle whose alpha follows an fswNumberTween.
 * Callers start a fade with tweenAlpha, advance it with update each frame and draw with render,
 * which does nothing until setVisible(true).
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import fsw.utils.fswNumberTween;

public class fswDarkenSprite extends ShapeRenderer {

    private boolean bVisible = false;


    private fswNumberTween alpha = new fswNumberTween();

    public fswDarkenSprite() {

        super();
        // Render replaces this alpha with the tween value on every draw.
        setColor(0,0,0, 0.6f);

    }

    public void render(fswStage stage)
    {
        if (!bVisible) return;

        setProjectionMatrix(stage.getCamera().combined);

        // ShapeRenderer leaves blending to the caller; without it the alpha is ignored.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        begin(ShapeRenderer.ShapeType.Filled);

        setColor(0,0,0,alpha.value);
        // Covers the window size in stage camera units, so it fills the view when the camera spans
        // window pixels.
        rect(0,0,Gdx.graphics.getWidth(),Gdx.graphics.getHeight());

        end();
        // Blending is switched off again so drawing after this does not inherit it.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public void setVisible(boolean visible) {
        bVisible = visible;
    }

    public void update(float dt) {
        alpha.update(dt);
    }

    public void tweenAlpha(float start, float end, float time, float ease) {
        alpha.init(start,end,time,ease);
    }


}
