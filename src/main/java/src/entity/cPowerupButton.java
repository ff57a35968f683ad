package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswAtlasImage;
import fsw.input.ifswMessageReceiver;

import src.data.cPlayerData;

/**
 * Builds a tappable powerup slot from a holder background, a count label and an icon. A click is
 * forwarded as "mouse_click" to the receiver given at construction. The count is saved through
 * cPlayerData under prefId, and an empty prefId makes usePowerup and addPowerup do nothing. lock
 * and unlock swap the holder art, hide or show the icon and label, and remove or re-add the one
 * shared click listener. pulse makes draw oscillate the icon's scale every frame until stopPulse
 * is called.
 */
public class cPowerupButton extends Group {
	private fswAtlasImage front;
	private fswAtlasImage back;
	private Label text;
	private int count;
	private String prefId;
	private float rads;
	private ifswMessageReceiver listener;
	private boolean bLocked;
	private boolean bPulse;
	
	private ClickListener buttonListener;

	public cPowerupButton(String spriteName, TextureAtlas atlas, Skin sk,
			ifswMessageReceiver rec, int initCount, String prefId) {

		// The listener finds its button through the event's listener actor. Keeping it in a field
		// lets lock and unlock remove and re-add this same instance.
		buttonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				cPowerupButton pb = (cPowerupButton) (event.getListenerActor());
				pb.getListener().message("mouse_click", pb);
			}
		};

		bLocked = false;

		back = new fswAtlasImage(atlas.findRegion("powerup_holder"),
				"powerup_holder");

		back.setAlign(Align.bottomLeft);
		back.setOrigin(Align.bottomLeft);

		count = initCount;
		this.prefId = prefId;

		// This initial text is replaced at once by setCountText, which applies the zero-count
		// rule.
		text = new Label("x" + String.valueOf(count), sk, "scoreMarkerWeekly");

		setCountText();

		front = new fswAtlasImage(atlas.findRegion(spriteName), spriteName);
		listener = rec;

		front.setOrigin(Align.center);

		setName(spriteName);

		addListener(buttonListener);

		addActor(back);
		addActor(text);
		addActor(front);

		// Centres the icon on the point (29, 34) of the holder and puts the count label to its
		// right at x = 58.
		front.setPosition(29.0f - front.getWidth() / 2.0f, 34.0f - front.getHeight() / 2.0f);
		text.setPosition(58.0f, 34.0f);

		rads = 0.0f;
		bPulse = false;
	}

	public void lock(TextureAtlas atlas) {
		// The early return makes repeated lock calls no-ops, and the matching guard in unlock does
		// the same.
		if (bLocked) return;
		back.init(atlas, "powerup_holder_locked");

		// Without the listener, a locked slot ignores clicks.
		removeListener(buttonListener);

		// Alignment and origin are applied again after init, matching the constructor, so the
		// swapped art is anchored at the bottom-left.
		back.setAlign(Align.bottomLeft);
		back.setOrigin(Align.bottomLeft);

		text.setVisible(false);
		front.setVisible(false);
		
		bLocked = true;
	}

	public void unlock(TextureAtlas atlas) {
		if (!bLocked) return;
		back.init(atlas, "powerup_holder");

		addListener(buttonListener);

		back.setAlign(Align.bottomLeft);
		back.setOrigin(Align.bottomLeft);

		text.setVisible(true);
		front.setVisible(true);
		
		bLocked = false;
	}
	
	public boolean isLocked() {
		return bLocked;
	}

	public float getDefaultWidth() {
		return back.getDisplayWidth() * getScaleX();
	}

	public float getDefaultHeight() {
		return back.getDisplayHeight() * getScaleY();
	}
	
	public void setCountText() {
		// A zero count shows " +" except under the PLAYADES and PEBBLEPLAY flavors, which show
		// "x0". Any other count shows "x" followed by the number.
		if (count == 0 && !cMain.getFlavor().equals(cMain.PLAYADES) && !cMain.getFlavor().equals(cMain.PEBBLEPLAY) ) {
			text.setText(" +");
		} else {		
			text.setText("x" + count);
		}
	}

	@Override
	public float getWidth() {
		return back.getDisplayWidth() * getScaleX();
	}

	@Override
	public float getHeight() {
		return back.getDisplayHeight() * getScaleY();
	}

	/**
	 * Returns true only when a unit was spent. The count drops by one, the label updates and the
	 * new count is saved. For example, count 1 becomes 0, and the label shows " +" in the default
	 * flavors. An empty prefId or a zero count returns false with no change.
	 */
	public boolean usePowerup() {
		boolean bRetval = false;

		if (prefId.isEmpty()) {
			return bRetval;
		}

		if (count > 0) {
			bRetval = true;
			this.count--;

			setCountText();

			cPlayerData.setInteger(prefId, count);
		}
		
		return bRetval;
	}

	/**
	 * The amount is applied as given, with no bounds check, and the new count is saved.
	 */
	public void addPowerup(int add) {
		if (prefId.isEmpty()) {
			return;
		}

		count += add;
		setCountText();

		cPlayerData.setInteger(prefId, this.count);
	}

	/**
	 * Unlike addPowerup, an empty prefId still updates the count and label; only the save is
	 * skipped.
	 */
	public void setPowerupCount(int newCount) {
		this.count = newCount;
		setCountText();

		if (!prefId.isEmpty()) {
			cPlayerData.setInteger(prefId, count);
		}
	}

	public float getDisplayHeight() {
		return back.getHeight() * getScaleY();
	}

	public float getDisplayWidth() {
		return back.getWidth() * getScaleX();
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// rads advances 10 radians per second of raw frame time. The scale |cos(rads) × 0.4 + 1.2|
		// swings between 0.8 and 1.6 with a period of about 0.63 s. It is set after super.draw, so
		// each change shows on the next frame.
		if (bPulse) {
			rads += Gdx.graphics.getRawDeltaTime() * 10.0f;
	
			front.setScale((float) Math.abs(Math.cos(rads) * 0.4f + 1.2f));
		}
	}
	
	/**
	 * Restarting at rads 0 makes the pulse begin at the largest scale, 1.6.
	 */
	public void pulse() {
		bPulse = true;
		rads = 0.0f;
	}
	
	public void stopPulse() {
		bPulse = false;
		
		front.setScale(1.0f);
	}

	/**
	 * Removes the click listener and all children, then detaches the button from its parent.
	 */
	public void dispose() {
		// Cleanup!
		this.removeListener(buttonListener);
		this.clear();
		this.remove();
	}

	public ifswMessageReceiver getListener() {
		return listener;
	}
}
