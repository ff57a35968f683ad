package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswButton;
import fsw.gfx.fswDialog;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;

import src.scenes.cGame;

/**
 * Shows a hint dialog inside a holder group, so the dialog and an optional OK button slide
 * together. show adds the holder at the top edge of the screen and slides it down so its top lands
 * at a given y. hide slides it back up and removes it. A message from the button resumes the game
 * through cGame.thisPtr.forceProcessNext and hides the box. getX, getY and hasParent report the
 * holder, because the holder is what actually moves.
 */
public class cTipBox extends fswDialog implements ifswMessageReceiver {
	private Label content;
	private fswButton button;
	private Group holder;

	public cTipBox(String dialogStyle, Skin sk) {
		super("cTipBox", dialogStyle, sk, "real_hint_back");

		setClip(false);
		setSize(610, 248);
		setPrefSize(610, 248);

		content = new Label("Swap these two blocks\n\nto make a match", sk,
				"LevelFont");
		content.setFontScale(cMain.multFontScale(0.85f));
		content.setWrap(true);
		content.setAlignment(Align.center);
		content.setOrigin(Align.center);
		// The label is 80% of the preferred width: 0.8 × 610 = 488.
		this.getContentTable().add(content).width(this.getPrefWidth() * 0.8f);

		holder = new Group();

		// The dialog is a child of the holder, and the holder is what is added to the stage and
		// animated.
		holder.addActor(this);

		// The dialog itself takes no touches, so only the button reacts.
		this.setTouchable(Touchable.disabled);
	}

	public void showButton(Skin sk, TextureAtlas a) {
		if (button == null) {
			// The default preferred width is 250 only for this create call and is then reset to 0,
			// so other buttons keep their sizing.
			fswButton.setDefaultPrefWidth(250);
			button = fswButton.create(this, sk, "btnOK", "default", "", 1,
					"OK", 0, 0, this.getScaleX(), 1.0f, a);
			fswButton.setDefaultPrefWidth(0);
		}
		// Places the button across the dialog's bottom edge: its centre sits 6 pixels below y = 0,
		// scaled by the dialog's scale.
		button.setY(-(button.getHeight() * this.getScaleX()) / 2 - 6);
		button.setX(this.getDisplayWidth() / 2 - button.getDisplayWidth() / 2);

		// The button belongs to the holder rather than the dialog, so it slides with the holder.
		holder.addActor(button);
	}

	@Override
	public void setVisible(boolean visible) {
		if (button != null) {
			button.setVisible(visible);
		}
		super.setVisible(visible);
	}

	/**
	 * The game is advanced here, so hide is called with false to avoid a second forceProcessNext.
	 */
	@Override
	public Object message(String ID, Object... params) {
		cGame.thisPtr.forceProcessNext();
		this.hide(false);
		return null;
	}

	public void show(fswStage s, float y, String str) {
		// Records the hint text under the key "hint" through fbInstantGames before showing it.
		cMain.thisPtr.fbInstantGames.addFirebaseKey("hint", str);
		
		s.addActor(holder);
		content.setText(str);

		// The holder starts at the top edge of the screen, out of view. It then moves so the
		// dialog's top meets y. For example, y = 700 with a height of 248 targets 452.
		holder.setPosition(cMain.clientWidth / 2 - this.getDisplayWidth() / 2,
				cMain.clientHeight);

		MoveToAction m = new MoveToAction();
		m.setPosition(holder.getX(), y - this.getDisplayHeight());
		m.setDuration(0.6f);
		m.setInterpolation(Interpolation.swingOut);
		holder.addAction(m);
	}

	/**
	 * Like show, but without re-adding the holder, recording the key or changing the text. It only
	 * restarts the slide-in.
	 */
	public void reShow(fswStage s, float y, String str) {
		holder.setPosition(cMain.clientWidth / 2 - this.getDisplayWidth() / 2,
				cMain.clientHeight);

		MoveToAction m = new MoveToAction();
		m.setPosition(holder.getX(), y - this.getDisplayHeight());
		m.setDuration(0.6f);
		m.setInterpolation(Interpolation.swingOut);
		holder.addAction(m);
	}

	@Override
	public float getX() {
		return holder.getX();
	}

	@Override
	public float getY() {
		return holder.getY();
	}

	/**
	 * With resume true, the game is advanced before the slide-out. With a button, the target is
	 * raised by the button's height plus 10, so the part that hangs below the dialog also leaves
	 * the screen.
	 */
	public void hide(boolean resume) {
		if (resume) {
			cGame.thisPtr.forceProcessNext();
		}

		SequenceAction seq;
		MoveToAction m;
		RemoveActorAction rem;

		if (button != null) {
			seq = new SequenceAction();

			m = new MoveToAction();
			m.setPosition(holder.getX(), cMain.clientHeight
					+ button.getDisplayHeight() + 10.0f);
			m.setDuration(0.6f);
			m.setInterpolation(Interpolation.swingIn);
			seq.addAction(m);

			rem = new RemoveActorAction();
			seq.addAction(rem);

			holder.addAction(seq);
		} else {
			if (resume) {
				seq = new SequenceAction();

				m = new MoveToAction();
				m.setPosition(holder.getX(), cMain.clientHeight);
				m.setDuration(0.6f);
				m.setInterpolation(Interpolation.swingIn);
				seq.addAction(m);

				rem = new RemoveActorAction();
				seq.addAction(rem);

				holder.addAction(seq);
			} else {
				seq = new SequenceAction();

				m = new MoveToAction();
				m.setPosition(holder.getX(), cMain.clientHeight);
				m.setDuration(0.6f);
				m.setInterpolation(Interpolation.swingIn);
				seq.addAction(m);

				rem = new RemoveActorAction();
				seq.addAction(rem);

				holder.addAction(seq);
			}
		}
	}

	@Override
	public boolean hasParent() {
		return holder.hasParent();
	}

	/**
	 * True while a slide-in or slide-out is still running on the holder.
	 */
	public boolean isActing() {
		return holder.hasActions();
	}
}
