/*
 * Builds a scaled, named fswButton with label text and an optional atlas icon fitted to the
 * button's height. create sets text, font scale, name, transform, scale and position, adds the
 * icon only when atlasImage is non-empty, attaches buttonListener and packs the button. Width and
 * height report fswButton's display size.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.input.ifswMessageReceiver;

public class fswHeaderButton extends fswButton {

    public fswHeaderButton(Skin skin, String style, String atlasImage, ifswMessageReceiver listener) {
        super(skin, style, atlasImage, listener);
    }

    public static fswHeaderButton create(ifswMessageReceiver listener, Skin skin, String buttonName, String style, String atlasImage, int imageAlignment, String text, int x, int y, float scale, float textScale, TextureAtlas buttonAtlas) {
        fswHeaderButton button = new fswHeaderButton(skin, style, text, listener);
        button.setText(text);
        button.getLabel().setFontScale(textScale);
        button.setName(buttonName);
        button.setTransform(true);
        button.setScale(scale);
        button.setPosition(x, y);
        fswAtlasImage image = null;
        if (!atlasImage.isEmpty()) {
            image = new fswAtlasImage(buttonAtlas.findRegion(atlasImage), atlasImage);
            image.setScaleX(1);
            image.setScaleY(1);
            // The icon shrinks only when 90% of its height exceeds the button's: a 50 tall button
            // and an 80 tall icon give 72 > 50, so the scale is (50 / 80) x 0.9 = 0.5625 and the
            // icon becomes 45 tall.
            if (image.getHeight() * 0.9f > button.getHeight()) {
                float imageScale = (button.getHeight() / image.getHeight()) * 0.9f;
                image.setScale(imageScale, imageScale);
            }
            image.setTouchable(Touchable.disabled);
            image.setName("buttonImage");
        }
        if (image != null) {
            button.addActor(image);
            button.setImageAlignment(imageAlignment);
            button.setButtonImage(image);
        }
        button.addListener(buttonListener);
        button.pack();
        return button;
    }

    public float getWidth() {
        return getDisplayWidth();
    }

    public float getHeight() {
        return getDisplayHeight();
    }
}
