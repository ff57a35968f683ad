/*
 * Wraps the libGDX Dialog with a centered title, a scale tied to the client height and a fixed
 * preferred size. show fades the dialog in and centers it by its scaled size. show and hide record
 * the dialog's name under the "dialog" and "closed_dialog" keys through
 * fswMainPointers.fbInstantGames, with "closed_dialog" reset to "NOTHING" on each show. A "close"
 * result hides the dialog and a null result cancels.
 */
package fsw.gfx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;

import fsw.fswMain;
import fsw.utils.fswMainPointers;

public class fswDialog extends Dialog {

    private float prefWidth = 600f;
    private float prefHeight = 450f;

    public fswDialog(String title, Window.WindowStyle style)
    {
        super(title, style);
        setName("NotSet");
        standardTitleSetup();
    }

    public fswDialog(String name, String title, Skin skin)
    {
        super(title, skin);
        setName(name);
        standardTitleSetup();
    }

    public fswDialog(String name, String title, Skin skin, String windowStyle) {
        super(title, skin, windowStyle);
        setName(name);
        standardTitleSetup();
    }

    public void standardTitleSetup() {
        getTitleLabel().setAlignment(Align.center);
        getTitleTable().padTop(getTitleLabel().getHeight()*1.75f);
        // Scales from a 768-high layout, so a 1536-high client gives scale 2; keepWithinStage is
        // off so the scaled dialog is not pushed back inside the stage.
        setScale(fswMain.getClientHeight()/768f);
        setKeepWithinStage(false);
    }

    public float getDisplayWidth() {
        return super.getWidth()*getScaleX();
    }

    public float getDisplayHeight() {
        return super.getHeight()*getScaleY();
    }

    @Override
    public void setClip(boolean enabled) {
        super.setClip(enabled);
        // Transform is switched on whether clipping is being enabled or disabled.
        setTransform(true);
    }

    @Override
    public void result(Object object) {
        if (object == null) {
            // cancel makes the base Dialog skip its own hide after this result, keeping the dialog
            // open.
            cancel();
        } else if (object.equals("close")) {
            hide();
        }
    }

    @Override
    public void hide() {
        fswMainPointers.fbInstantGames.addFirebaseKey("closed_dialog", getName());

        super.hide();
    }

    public void setPrefSize(float prefWidth, float prefHeight) {
        this.prefWidth = prefWidth;
        this.prefHeight = prefHeight;
    }

    // Draws the stage background over the whole client area
    @Override
    protected void drawStageBackground(Batch batch, float parentAlpha, float x, float y, float width, float height) {
        Color color = getColor();
        // Ignores the given bounds and tints the background with the dialog color times
        // parentAlpha, so it fades along with the dialog.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        getStyle().stageBackground.draw(batch, 0, 0, fswMain.getClientWidth(), fswMain.getClientHeight());
    }

    @Override
    public Dialog show(Stage stage) {
        fswMainPointers.fbInstantGames.addFirebaseKey("dialog", getName());
        fswMainPointers.fbInstantGames.addFirebaseKey("closed_dialog","NOTHING");
        Dialog d = show(stage, Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.4f, Interpolation.fade)));
        // Positioned after show, using the display size so the scale is accounted for. Example: a
        // stage 1024 wide and a display width of 600 give x 212.
        setPosition(Math.round((stage.getWidth() - getDisplayWidth()) / 2), Math.round((stage.getHeight() - getDisplayHeight()) / 2));
        return d;
    }

    public void allowInput() {
        // Removes the base Dialog's ignoreTouchDown capture listener so touch-down events reach
        // the dialog again.
        removeCaptureListener(ignoreTouchDown);
    }

    @Override
    public float getPrefWidth() {
        // The base value is computed and discarded; the size from setPrefSize, 600 by 450 by
        // default, is returned.
        super.getPrefWidth();
        return prefWidth;
    }

    @Override
    public float getPrefHeight() {
        super.getPrefHeight();
        return prefHeight;
    }
}
