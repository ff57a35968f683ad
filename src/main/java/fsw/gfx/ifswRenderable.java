/*
 * Contract for items that a fswRenderView draws with its batch and links back to.
 */
package fsw.gfx;

public interface ifswRenderable
{
    void render(fswGameBatch batch);

    fswRenderView getParentFsw();
    void setParentFsw(fswRenderView fswView);
}
