/*
 * A SpriteBatch that owns an orthographic camera and a ScreenViewport and keeps its projection
 * matrix taken from that camera. The constructor and resize size the camera with the chosen y
 * direction, and setMainClassPointer publishes the instance in thisPtr, whose camera fswGroup uses
 * for clipping.
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class fswGameBatch extends SpriteBatch {
    public static fswGameBatch thisPtr;

    private boolean yDown;
    public OrthographicCamera camera;
    public Viewport viewport;

    public fswGameBatch(boolean yDown) {
        super();
        this.yDown = yDown;
        camera = new OrthographicCamera();
        camera.setToOrtho(this.yDown, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        viewport = new ScreenViewport();
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        updateCameraAndViewPort();
    }

    public void setMainClassPointer() {
        thisPtr = this;
    }

    public void resize(int w, int h) {
        viewport.update(w, h, true);
        camera.setToOrtho(yDown, viewport.getWorldWidth(), viewport.getWorldHeight());
        updateCameraAndViewPort();
    }

    /**
     * The camera must be updated before its combined matrix is copied into the batch, or the batch
     * would project with stale values.
     */
    public void updateCameraAndViewPort() {
        camera.update();
        viewport.apply();
        setProjectionMatrix(camera.combined);
    }

    @Override
    public void begin() {
        super.begin();
    }

    @Override
    public void dispose() {
        camera = null;
        viewport = null;
        super.dispose();
    }
}
