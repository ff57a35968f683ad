/*
 * Builds and runs a libGDX TextButton with an optional atlas image, auto-scaled label text and a
 * pressed look. The static create factory sizes the font and image, attaches the image, and wires
 * one shared ClickListener either to the button or, for the "blank" style, to the image. That
 * listener shifts the pressed actor by two pixels on touch down and back on click or exit, using
 * the per-button bButtonDown flag to guard each shift. It then plays the shared click sound, runs
 * the optional callback and sends MOUSE_CLICK to the message receiver. Preferred width comes from
 * a shared default applied on first layout.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fsw.input.ifswMessageReceiver;
import fsw.sound.fswSound;
import fsw.utils.fswCallback;
import fsw.utils.fswLabelScaler;

import javax.annotation.Nullable;

public class fswButton extends TextButton implements ifswRenderable {

    /**
     * Shared by every button; when true, create ignores its fontScale and imageScaleTo arguments,
     * and both setText methods resize the label through fswLabelScaler.
     */
    public static boolean bAutoScale = true;


    /**
     * Optional extra handler the shared listener runs on click, receiving the button's name and
     * the button.
     */
    private fswCallback _additionalCallback = null;
    private fswRenderView parentFsw = null;


    /**
     * Sound played on each click of any button; the empty default keeps clicks silent.
     */
    private static String clickSfx = "";
    /**
     * Shared width applied to each button by its first getPrefWidth call; at 0 a button falls back
     * to its computed preferred width.
     */
    private static float defaultPrefWidth;

    /**
     * Stays true until setPrefWidth runs, so the default width is applied at most once per button.
     */
    private boolean bSetPrefWidth = true;

    /**
     * True while the listener actor carries the pressed offset; the listener checks it so the
     * shift is neither applied twice nor undone twice.
     */
    private boolean bButtonDown = false;

    public boolean bPlaySounds = true;


    /**
     * One listener instance serves all buttons, so each handler first resolves the button: the
     * listener actor itself, or its parent when the listener sits on the image of a "blank"-style
     * button.
     */
    protected static ClickListener buttonListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            fswButton btn;
            if (event.getListenerActor() instanceof  fswButton) {
                btn = (fswButton) event.getListenerActor();
            } else {
                btn = (fswButton) event.getListenerActor().getParent();
            }

            if (btn.isDisabled()) {
                return;
            }

            // Undoes the (2,-2) shift made in touchDown before the sound, callback and message
            // run.
            if (btn.isButtonDown()) {
                event.getListenerActor().moveBy(-2,2);
                btn.setbButtonDown(false);
            }

            if (!clickSfx.isEmpty() && btn.bPlaySounds) {
                fswSound.playSoundStatic(clickSfx, 0.4f);
            }

            // The callback runs before the message receiver; the receiver is called without a null
            // check, so a button needs one set through the constructor or setMessageReceiver.
            if (btn._additionalCallback != null) {
                btn._additionalCallback.invoke(btn.getName(), btn);
            }

            btn.getListener().message(ifswMessageReceiver.MOUSE_CLICK, btn);

        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

            fswButton btn;
            if (event.getListenerActor() instanceof  fswButton) {
                btn = (fswButton) event.getListenerActor();
            } else {
                btn = (fswButton) event.getListenerActor().getParent();
            }

            // Returning true on a disabled button claims the touch without starting a press or
            // applying the pressed shift.
            if (btn.isDisabled()) {
                return true;
            }

            // The shift happens only when the base listener accepts the press; a second pointer on
            // an already pressed listener is refused and leaves the button unmoved.
            if (super.touchDown(event,x,y,pointer,button)) {
                if (!btn.isButtonDown()) {
                    event.getListenerActor().moveBy(2, -2);
                    btn.setbButtonDown(true);
                }

                return true;
            } else {
                return false;
            }

        }

        @Override
        public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {

            fswButton btn;
            if (event.getListenerActor() instanceof  fswButton) {
                btn = (fswButton) event.getListenerActor();
            } else {
                btn = (fswButton) event.getListenerActor().getParent();
            }

            if (btn.isDisabled()) {
                return;
            }

            // Runs the base exit before restoring position, so a pointer leaving the button while
            // pressed drops the pressed offset.
            super.exit(event, x, y, pointer, toActor);
            if (btn.isButtonDown()) {
                event.getListenerActor().moveBy(-2,2);
                btn.setbButtonDown(false);
            }

        }
    };

    public static void setClickSfx(String snd) {
        clickSfx = snd;
    }

    private fswAtlasImage img;

    public void setCenter(float nx, float ny)
    {
        // Uses the unscaled size, so with a scale other than 1 the point is the center of the
        // unscaled bounds.
        setPosition(nx-(getWidth() / 2), ny-(getHeight() / 2) );
    }

    /**
     * Size as drawn: a 200-wide button at scale 0.5 reports 100.
     */
    public float getDisplayWidth() {
        return super.getWidth()*getScaleX();
    }

    public float getDisplayHeight() {
        return super.getHeight()*getScaleY();
    }

    public boolean isButtonDown() {
        return bButtonDown;
    }

    public void setbButtonDown(boolean bButtonDown) {
        this.bButtonDown = bButtonDown;
    }

    private ifswMessageReceiver listener;

    public void setMessageReceiver(ifswMessageReceiver listener) {
        this.listener = listener;
    }

    public ifswMessageReceiver getListener() {
        return listener;
    }

    public boolean isEnabled() {
        return !isDisabled();
    }

    public void setEnabled(boolean enabled) {
        // Disabled buttons draw at half brightness and half alpha; enabling restores full white.
        setColor(enabled ? 1.0f : 0.5f, enabled ? 1.0f : 0.5f, enabled ? 1.0f : 0.5f, !enabled ? 0.5f : 1.0f);
        super.setDisabled(!enabled);
    }

    /**
     * Routed through setEnabled so disabling through the base API also applies the dimmed tint.
     */
    public void setDisabled(boolean b) { setEnabled(!b); }

    /**
     * x and y are measured from the button's top-left corner, and the image's y is flipped into
     * the bottom-up scene2d frame. Example: button height 100, a 20x20 image, x 50, y 30,
     * centered: offsets -10 and 10 give position (40, 60), putting the image center 30 below the
     * top.
     */
    public void addSpriteToButton(fswAtlasImage img, float x, float y, boolean centered)
    {
        float off_x=centered ? -(img.getDisplayWidth()/2) : 0;
        float off_y=centered ? (img.getDisplayHeight()/2) : 0;

        img.setPosition(x+off_x, getHeight()-y-img.getDisplayHeight()+off_y);
        this.addActor(img);
    }

    public void addSpriteToButton(fswAtlasImage img, float x, float y)
    {
        addSpriteToButton(img, x,y, false);
    }

    /**
     * Stretches the image to the button's display size. Example: a 200x100 button and a 50x50
     * image give scale (4, 2) and position (75, 25); scaling about the centered origin then covers
     * 0..200 by 0..100.
     */
    public void addSpriteToButton(fswAtlasImage img, boolean bScale)
    {
        addSpriteToButton(img, 0,0);
        img.setOrigin(Align.center);

        img.setScale(getDisplayWidth()/img.getWidth(), getDisplayHeight()/img.getHeight());

        img.setPosition(getDisplayWidth()/2- img.getWidth()/2, getDisplayHeight()/2- img.getHeight()/2);
    }

    // 1 center, 8 left, 16 right
    private int alignImage;

    /**
     * Places the stored button image using the button's size, or the override width and height
     * where they are not -1. With no image only the alignment is recorded, and values other than
     * right, left and center move nothing.
     */
    public void setImageAlignment(int align, int iOverrideWidth, int iOverrideHeight) {
        this.alignImage = align;
        float dwidth = getWidth();
        float dheight = getHeight();
        if (iOverrideWidth != -1) {
            dwidth = iOverrideWidth;
        }
        if (iOverrideHeight != -1) {
            dheight = iOverrideHeight;
        }
        if (img != null) {

            switch (alignImage) {
                case Align.right: {
                    // Right alignment ends the image at the right edge.
                    img.setX(dwidth - img.getWidth()*img.getScaleX());
                    // Each case centers the scaled image vertically within the height in use.
                    img.setY(dheight/2-(img.getHeight()*img.getScaleY()/2));
                    break;
                }
                case Align.left: {
                    img.setX(0);
                    img.setY(dheight/2-(img.getHeight()*img.getScaleY()/2));
                    // Left alignment also starts the label just past the scaled image and
                    // left-aligns its text.
                    getLabel().setX(img.getWidth()*img.getScaleX());
                    getLabel().setAlignment(Align.left);
                    break;

                }
                case Align.center: { // Center
                    // Center places horizontally by the image's getImageWidth rather than its
                    // getWidth.
                    img.setX((dwidth / 2) - ((img.getImageWidth() * img.getScaleX()) / 2));
                    img.setY(dheight / 2 - (img.getHeight() * img.getScaleY() / 2));

                }
            }
        }
    }

    public void setImageAlignment(int align) {
        setImageAlignment(align, -1,-1);
    }

    public void adjustTextBounds(float x, float y, float width, float height) {
        getLabel().setBounds(x,y,width,height);
    }

    public fswAtlasImage getButtonImage() {
        return img;
    }

    public void setButtonImage(fswAtlasImage img) {
        this.img = img;
    }

    public void setAdditionalCallback(fswCallback _additionalCallback) {
        this._additionalCallback = _additionalCallback;
    }

    /**
     * Shifts the label right by textRightOffset to leave room for an image on the left. Setting an
     * empty string first makes the second setText a real change, since a libGDX Label ignores
     * setting the text it already holds, so the label lays out again within the new bounds.
     */
    public static void resizeButtonForImage(fswButton btn, float textRightOffset, String text) {
        btn.setOrigin(Align.center);
        btn.padLeft(textRightOffset);
        btn.adjustTextBounds(textRightOffset, 0, btn.getWidth() - textRightOffset, btn.getHeight());
        btn.setText("");
        btn.setText(text);
    }

    /**
     * The label font scale is set first, then shrunk to fit the text; the image is then sized
     * against the button height, and only then are label and button packed. image must be
     * non-null; an empty name gives a text-only button.
     */
    public static fswButton create(ifswMessageReceiver listener, Skin skin, String name, String style, String image, int imagealign, String text, int x, int y, float imageScaleTo, float fontScale, @Nullable TextureAtlas atlas) {
        float imageBorderMargin = 0.9f;

        fswButton btn = new fswButton(skin, style, text, listener);
        btn.setText(text);
        if (bAutoScale) {
            btn.getLabel().setFontScale(0.5f);
        } else {
            btn.getLabel().setFontScale(fontScale);
            btn.setScale(imageScaleTo);
        }
        btn.getLabel().setWrap(true);
        btn.setName(name);
        btn.setTransform(true);
        btn.setPosition(x,y);

        Label btnLabel = btn.getLabel();

        float adjustedWidth = btn.getDisplayWidth();
        BitmapFont font = skin.get (style, TextButton.TextButtonStyle.class).font;

        if (text != null && text.length() > 0) {
            btnLabel.getGlyphLayout().setText(font, text);

            // Shrinks the label so the text fits on one line of the button's display width.
            // Example: a 400-wide text on a 200-wide button gives a font scale of 0.5, replacing
            // any scale set above.
            if (btnLabel.getGlyphLayout().width > adjustedWidth) {
                btnLabel.setFontScale(adjustedWidth/btnLabel.getGlyphLayout().width);
            }
        }

        if (bAutoScale) {
            // With auto scaling, an extra 0.9 factor leaves a margin around the text.
            btnLabel.setFontScale(btnLabel.getFontScaleX() * 0.9f);
        }

        // Setup the image
        fswAtlasImage btnImage = null;
        if (!image.isEmpty()) {

            // Without an atlas the image is built from the name alone; with one, the named region
            // is used.
            if (atlas == null) {
                btnImage = new fswAtlasImage(image);
                btnImage.setScaleX(1.0f);
            } else {
                btnImage = new fswAtlasImage(atlas.findRegion(image), image);
            }
            btnImage.setScaleY(1.0f);

            // Images whose 90% height exceeds the button are shrunk uniformly to 90% of its
            // height. Example: a 100-high image on an 80-high button gives ratio 0.72, a 72-high
            // image.
            if (btnImage.getHeight() * imageBorderMargin > btn.getHeight()) {
                float ratio = (btn.getHeight()/btnImage.getHeight()*imageBorderMargin);
                btnImage.setScale(ratio, ratio);
            }

            // Only a "blank" button's image takes touches, since it then carries the shared
            // listener; otherwise touches pass through the image to the button, which gets the
            // listener below.
            btnImage.setTouchable(style.equals("blank") ? Touchable.enabled : Touchable.disabled);
            btnImage.setName("buttonImage");


            if (style.equals("blank")) {
                // If this is a blank image, instead of using a button, resize to fit the image
                btn.setSize(btnImage.getWidth(), btnImage.getHeight());
                btnImage.addListener(buttonListener);
            }

        }

        // Attach the image and align it
        if (btnImage != null) {
            btn.addActor(btnImage);

            // The alignment is recorded here and reaches the image through later setImageAlignment
            // calls, such as the one setPrefWidth makes.
            btn.setImageAlignment(imagealign);
            btn.setButtonImage(btnImage);

        }
        if (!style.equals("blank")) {
            btn.addListener(buttonListener);
        }

        // Packing the label first gives the button's pack an up-to-date label size.
        btn.getLabel().pack();
        btn.pack();
        return btn;
    }

    /**
     * Rescales the stored image by imageScaleTo; if 90% of its height still exceeds the given
     * height, it is shrunk uniformly to fit and realigned within the given width and height. When
     * no shrink is needed its position is left as is.
     */
    public void resizeButtonImage(float width, float height, int imagealign, float imageScaleTo)
    {
        float imageBorderMargin = 0.9f;

        // Setup the image
        if (img != null) {
            img.setScale(imageScaleTo);
            if (img.getDisplayHeight() * imageBorderMargin > height) {
                float ratio = (height / img.getHeight() * imageBorderMargin);
                img.setScale(ratio, ratio);

                setImageAlignment(imagealign, (int) width, (int) height);
            }
        }
    }

    private float prefWidth;

    @Override
    public float getPrefWidth() {

        // The first call applies the shared default width; setPrefWidth clears the flag before its
        // pack, so the pack's own call to getPrefWidth does not come back here.
        if (bSetPrefWidth) {
            setPrefWidth(defaultPrefWidth);
        }

        // A zero width falls back to the computed width.
        super.getPrefWidth();

        return prefWidth != 0 ? prefWidth : super.getPrefWidth();
    }

    @Override
    public float getMinWidth() {
        // Minimum width follows the explicit preferred width, even when it is 0.
        return prefWidth;
    }


    /**
     * Same scaling as setText(String) but without the extra 0.9 factor, after which the label is
     * moved to the given offset.
     */
    public void setText(String text, int xOffset, int yOffset) {
        if (bAutoScale) {
            fswLabelScaler.autoScaleLabel(getSkin(), getLabel(), getStyle().font, text, getLabel().getLabelAlign(), getLabel().getWrap(), 1.0f, 0.8f, 1.0f);
        }
        super.setText(text);
        getLabel().setPosition(xOffset, yOffset);
    }

    public void setText(String text) {
        if (bAutoScale) {
            fswLabelScaler.autoScaleLabel(getSkin(), getLabel(), getStyle().font, text, getLabel().getLabelAlign(), getLabel().getWrap(), 1.0f, 0.8f, 1.0f);
            getLabel().setFontScale(getLabel().getFontScaleX()*0.9f);
        }
        super.setText(text);
    }

    /**
     * Changes only alpha, keeping the current tint, such as the dimmed color set by setEnabled.
     */
    public void setAlpha(float f) {
        Color color = getColor();
        color.a = f;
        setColor(color);
    }

    /**
     * Fixes the width returned by getPrefWidth and getMinWidth (0 restores the computed preferred
     * width), then repacks and reapplies the stored image alignment at the new size.
     */
    public void setPrefWidth(float width) {
        bSetPrefWidth = false;
        prefWidth = width;
        pack();
        setImageAlignment(alignImage);
    }

    public static void setDefaultPrefWidth(float defaultPrefWidth) {
        fswButton.defaultPrefWidth = defaultPrefWidth;
    }

    public void setParentFsw(fswRenderView parentFsw) {
        this.parentFsw = parentFsw;
    }

    public fswRenderView getParentFsw() {
        return parentFsw;
    }

    /**
     * The shared click listener is attached only by create, so a button built with this
     * constructor alone sends no messages on click.
     */
    public fswButton(Skin skin, String buttonStyle, String text, ifswMessageReceiver listener)
    {
        super (text, skin, buttonStyle);
        this.listener = listener;
    }

    @Override
    public void render(fswGameBatch batch) {
        // Draws with full parent alpha; the button's own color alpha still applies.
        draw(batch, 1.0f);
    }

    public void destroy() {
        // clear removes the button's actions, listeners and child actors, including the image,
        // before the button leaves its parent.
        clear();
        remove();
        removeListener(buttonListener);
    }
}
