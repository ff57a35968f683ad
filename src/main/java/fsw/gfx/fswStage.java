/*
 * Stage that installs its own orthographic camera into its viewport and sizes both to the current
 * window while it is constructed. update reapplies the viewport, centring the camera, and then
 * runs act. resize rebuilds the camera and viewport for the new size and ends with update(0).
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Stage with its own orthographic camera that reapplies its viewport on update and resize.
 */
public class fswStage extends Stage
{
    public String name = "fswStage";

    private boolean bReapplyViewport;

    private OrthographicCamera camera;

    public fswStage()
    {
        super();
        commonSetup();
    }

    public fswStage(Viewport v)
    {
        super(v);
        commonSetup();
    }

    private void commonSetup()
    {
        bReapplyViewport = true;

        camera = new OrthographicCamera();
        camera.setToOrtho(false);

        getViewport().setCamera(camera);

        // Needs the camera already set on the viewport, which the lines above ensure.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void update(float delta)
    {
        if (bReapplyViewport)
        {
            getViewport().apply(true);
        }

        act(delta);

    }

    public void updateNoAct(float delta)
    {
        // Ignores delta and does not act; it only reapplies the viewport.
        getViewport().apply(true);
    }

    @Override
    public void draw()
    {
        super.draw();
    }

    public void resize(int width, int height)
    {
        bReapplyViewport = true;

        camera.setToOrtho(false, width, height);

        getViewport().update(width, height, true);

        update(0);
    }
}
