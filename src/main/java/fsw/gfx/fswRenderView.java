/*
 * Keeps an ordered list of renderables and draws each one with the shared batch, in insertion
 * order, on render; add and remove also set or clear each renderable's link back to this view.
 */
package fsw.gfx;

import com.badlogic.gdx.utils.Array;

public class fswRenderView
{
    public fswGameBatch batch;
    private Array<ifswRenderable> renderables = new Array<ifswRenderable>();

    public fswRenderView(fswGameBatch gamebatch)
    {
        batch = gamebatch;
    }

    public void render()
    {
        for (ifswRenderable renderable : renderables)
        {
            renderable.render(batch);
        }
    }

    public void add(ifswRenderable r)
    {
        r.setParentFsw(this);
        renderables.add(r);
    }

    public void remove(ifswRenderable r)
    {
        r.setParentFsw(null);
        renderables.removeValue(r, true);
    }

    public void reset()
    {
        renderables.clear();
    }

    public void dispose()
    {
        // After dispose the list is null, so a later add, remove or render throws.
        renderables.clear();
        renderables = null;
    }
}
