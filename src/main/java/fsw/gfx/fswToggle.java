/*
 * Two-state button made of two overlapping atlas images, named atlasName plus "1" for on and plus
 * "2" for off. The state is just which image is visible, and a click on either image flips it and
 * then calls the callback with the group's name. If either region is missing, an error is logged
 * and the images stay null, so the other methods then throw NullPointerException.
 */
package fsw.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import fsw.input.fswInteractiveObject;
import fsw.utils.fswAtlasHelper;
import fsw.utils.fswCallback;

public class fswToggle extends fswGroup
{
    private fswAtlasImage imgOff;
    private fswAtlasImage imgOn;
    private fswCallback cbFunc;

    public fswToggle(String atlasName, fswCallback callback)
    {
        TextureRegion regionOn = fswAtlasHelper.getTextureRegion(atlasName+"1");
        TextureRegion regionOff = fswAtlasHelper.getTextureRegion(atlasName+"2");

        if (regionOn == null || regionOff == null)
        {
            Gdx.app.error("TEXTURE", "Error loading fswToggle textures: " + atlasName);
        }
        else
        {
            imgOn = new fswAtlasImage(regionOn, atlasName+"1");
            imgOff = new fswAtlasImage(regionOff, atlasName+"2");

            imgOn.setTouchable(Touchable.enabled);
            imgOff.setTouchable(Touchable.enabled);

            addActor(imgOn);
            addActor(imgOff);

            imgOn.addInputListener(fswInteractiveObject.CLICK, this, "clickedToggle");
            imgOff.addInputListener(fswInteractiveObject.CLICK, this, "clickedToggle");

            // store callback
            cbFunc = callback;

            // Starts in the on state without invoking the callback.
            setToggleState(true);
        }
    }

    public void setCallback(fswCallback callback)
    {
        cbFunc = callback;
    }

    public void clickedToggle(Object... params)
    {
        setToggleState(!getToggleState());
        // Runs after the flip, so the callback sees the new state; toggle() takes this path too
        // and also fires it.
        if (cbFunc != null) cbFunc.invoke(getName());
    }

    public void setToggleState(boolean bOn)
    {
        imgOn.setVisible(bOn);
        imgOff.setVisible(!bOn);
    }

    public boolean getToggleState()
    {
        return imgOn.isVisible();
    }

    public void toggle()
    {
        clickedToggle();
    }

    @Override
    public void destroy()
    {
        cbFunc = null;
        imgOn.removeListener();
        imgOff.removeListener();
        remove();
    }
}
