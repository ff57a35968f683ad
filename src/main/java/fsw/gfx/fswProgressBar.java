package fsw.gfx;

import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * This hides the knobBefore drawable at values of 0 or below and restores the one read at
 * construction otherwise.
 */
public class fswProgressBar extends ProgressBar {
    private Drawable _knobBefore;

    public fswProgressBar(float min, float max, float stepSize, boolean vertical, Skin skin) {
        super(min, max, stepSize, vertical, skin);
        setStyle(new ProgressBarStyle(getStyle()));
        _knobBefore = getStyle().knobBefore;
    }

    public fswProgressBar(float min, float max, float stepSize, boolean vertical, Skin skin, String style) {
        super(min, max, stepSize, vertical, skin, style);
        setStyle(new ProgressBarStyle(getStyle()));
        _knobBefore = getStyle().knobBefore;
    }

    public boolean setValue(float value) {
        // The check compares against 0, not the bar's minimum. Each bar works on its own copy of
        // the skin's style, so this change reaches no other bar.
        if (value <= 0) {
            getStyle().knobBefore = null;
        } else {
            getStyle().knobBefore = _knobBefore;
        }
        return super.setValue(value);
    }

    public void resetKnob() {
        // If the style had no knobBefore, there is nothing to restore.
        if (_knobBefore != null) {
            getStyle().knobBefore = _knobBefore;
        }
    }

    public void clear() {
        // The knob is restored before clearing, so the style is not left without it.
        resetKnob();
        super.clear();
    }
}
