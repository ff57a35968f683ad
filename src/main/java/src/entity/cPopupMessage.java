package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswStage;

/**
 * Shows an animated text popup: a centred label inside a group that grows in, holds, slides away
 * and removes itself from the stage. The popup computes a target scale, dScale, by measuring the
 * text with the "PopupFont" style. Text wider than 90% of the screen is shrunk to fit; other text
 * uses the screen height over 768. showMessage places the group on a stage and queues a single
 * action sequence. isFinished reports when that sequence, including the removal, is done.
 */
public class cPopupMessage extends Group {
	private Label text;
	private Skin sk;
	/**
	 * The scale that the show animation grows to. It is recomputed whenever the text changes.
	 */
	private float dScale;

	public cPopupMessage(String msg, Skin sk2, String popupStyle) {
		sk = sk2;
		text = new Label(msg, sk, popupStyle);
		text.setAlignment(Align.center);
		setOrigin(Align.center);
		addActor(text);

		// Calculate scaling of label font
		setScale(cMain.clientHeight / 768.0f);

		// The width is measured with the "PopupFont" style, not popupStyle, so the fit test
		// matches the label only when both styles use the same font.
		BitmapFont fnt = sk.get("PopupFont", Label.LabelStyle.class).font;
		GlyphLayout layout = new GlyphLayout();
		layout.setText(fnt, msg);

		// For example, with clientWidth 1000 and a text width of 1200, dScale = 900 / 1200 = 0.75.
		// Narrower text takes clientHeight / 768 instead.
		if (layout.width > cMain.clientWidth * 0.9f) {
			dScale = (cMain.clientWidth * 0.9f) / layout.width;
		} else {
			dScale = cMain.clientHeight / 768.0f;
		}
		text.setText(msg);

		// Offsetting by half the label's width puts the label's centre on the group's x = 0, which
		// the centred origin scales around.
		text.setPosition(-text.getWidth() / 2.0f, 0.0f);
	}

	/**
	 * Replaces the text and recomputes dScale the same way the constructor does, then runs the
	 * same animation.
	 */
	public void showMessage(String msg, fswStage activeStage, float x, float y,
			float endX, float endY, float time) {
		text.setText(msg);

		BitmapFont fnt = sk.get("PopupFont", Label.LabelStyle.class).font;
		GlyphLayout layout = new GlyphLayout();
		layout.setText(fnt, msg);

		if (layout.width > cMain.clientWidth * 0.9f) {
			dScale = (cMain.clientWidth * 0.9f) / layout.width;
		} else {
			dScale = cMain.clientHeight / 768.0f;
		}

		text.setPosition(-text.getWidth() / 2.0f, 0.0f);
		showMessage(activeStage, x, y, endX, endY, time);
	}

	private float calcHeight(String msg) {
		float sz = text.getStyle().font.getLineHeight();
		int pos = 0;
		int lineCount = 1;
		boolean bRun = true;
		while (bRun) {
			pos = msg.indexOf("\n", pos);
			if (pos == -1) {
				bRun = false;
			} else {
				pos++;
			}
			lineCount++;
		}
		return sz * (float) lineCount;
	}

	/**
	 * The scale starts at 0 and springs to dScale over 1.25 s while alpha goes from 0 to 1 over
	 * 0.5 s. It then holds for time seconds, swings to (endX, endY) in 0.5 s and leaves the stage.
	 */
	public void showMessage(fswStage activeStage, float x, float y, float endX,
			float endY, float time) {
		activeStage.addActor(this);

		setPosition(x - getWidth() / 2.0f, y);
		// Scale 0 and alpha 0 keep the popup invisible until the parallel fade-and-grow starts.
		setScale(0.0f);
		getColor().a = 0.0f;

		AlphaAction a = new AlphaAction();
		a.setAlpha(1.0f);
		a.setDuration(0.5f);

		ScaleToAction scl = new ScaleToAction();
		scl.setScale(dScale);
		scl.setDuration(1.25f);
		scl.setInterpolation(Interpolation.elasticOut);

		ParallelAction pl = new ParallelAction();
		pl.addAction(a);
		pl.addAction(scl);

		SequenceAction seq = new SequenceAction();
		seq.addAction(pl);

		// The delay starts only after the parallel step ends, so the popup lives 1.25 + time + 0.5
		// seconds in total. For example, a time of 2 gives 3.75 s.
		DelayAction del = new DelayAction(time);
		seq.addAction(del);

		MoveToAction m = new MoveToAction();
		m.setPosition(endX, endY);
		m.setDuration(0.5f);
		m.setInterpolation(Interpolation.swingIn);
		seq.addAction(m);

		// With no target set, this removes the actor that runs the sequence, so the popup detaches
		// itself from the stage.
		RemoveActorAction remove = new RemoveActorAction();
		seq.addAction(remove);

		addAction(seq);
	}

	/**
	 * True once the whole sequence, including removal, has finished. It is also true before any
	 * show call.
	 */
	public boolean isFinished() {
		return !hasActions();
	}

}
