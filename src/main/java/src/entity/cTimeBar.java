package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswProgressBar;
import fsw.sound.fswSound;

/**
 * Draws a time progress bar with three star icons and two divider lines over it. setValue turns
 * the value into a fraction of the maximum and flips each star between full and empty art, with a
 * sound, as that fraction crosses the star's threshold in linePercents. getStarCount counts the
 * stars that are still full. draw repositions the stars and lines every frame from the bar's
 * current bounds.
 */
public class cTimeBar extends fswProgressBar {

	private fswAtlasImage[] stars;
	private boolean[] bStarFull;
	private fswAtlasImage[] lines;
	private float[] starPercents;
	private float[] linePercents;
	private TextureAtlas atlas;

	public cTimeBar(float maxTime, Skin sk, TextureAtlas atlas) {
		super(0.0f, maxTime, 1.0f, false, sk);

		this.atlas = atlas;
		this.stars = new fswAtlasImage[3];
		this.bStarFull = new boolean[3];
		this.lines = new fswAtlasImage[2];
		// These are the horizontal positions of the stars. Whether each star is full is decided by
		// linePercents at the same index.
		this.starPercents = new float[] { 0.12f, 0.38f, 0.76f };
		// Index 0 is 0, so star 0 empties only when the value reaches 0. Entries 1 and 2 also
		// place the two lines.
		this.linePercents = new float[] { 0.00f, 0.24f, 0.52f };

		for (int i = 0; i < 3; i++) {
			this.bStarFull[i] = true;
			this.stars[i] = new fswAtlasImage(
					atlas.findRegion("star_full"), "star_full");

			float sz = cMain.clientHeight / 768.0f;
			this.stars[i].setScale(sz * 0.75f);
		}
		for (int i = 0; i < 2; i++) {
			this.lines[i] = new fswAtlasImage(
					atlas.findRegion("star_line"), "star_line");
			
			float sz = cMain.clientHeight / 768.0f;
			this.lines[i].setScale(sz);
		}
	}

	/**
	 * Values below 0.4 are raised to 0.4 before the background and filled-part heights are set to
	 * value × 52. For example, 0.3 is raised to 0.4, giving 20.8.
	 */
	public void setMinHeightScale(float value) {
		ProgressBar.ProgressBarStyle pbs = this.getStyle();
		if (value < 0.4f) {
			value = 0.4f;
		}
		
		if (pbs != null) {
			if (pbs.background != null) {
				pbs.background.setMinHeight(value * 52.0f);
			}

			if (pbs.knobBefore != null) {
				pbs.knobBefore.setMinHeight(value * 52.0f);
			}
		}
	}

	@Override
	public boolean setValue(float value) {
		// For example, with max 60 and value 15 the fraction is 0.25. Star 2 (threshold 0.52)
		// empties, while star 1 (0.24) and star 0 stay full.
		float percentCompleted = value / this.getMaxValue();
		
		boolean bRetval = false;

		// Returns true only if at least one star emptied during this call. A star that refills
		// plays its sound but does not set the result.
		for (int i = 2; i >= 0; i--) {
			if (bStarFull[i] && percentCompleted <= linePercents[i]) {
				bStarFull[i] = false;
				stars[i].init(atlas, "star_empty");
				stars[i].setScale(cMain.clientHeight / 768.0f
								* 0.75f);
				bRetval = true;
				fswSound.playSoundStatic("StarOff", 0.4f);
			} else if (!bStarFull[i] && percentCompleted > linePercents[i]) {
				bStarFull[i] = true;
				stars[i].init(atlas, "star_full");
				stars[i].setScale(cMain.clientHeight / 768.0f
								* 0.75f);
				fswSound.playSoundStatic("StarOn", 0.4f);
			}
		}

		// The star states are updated before the base class stores the new value.
		super.setValue(value);
		
		return bRetval;
	}

	public int getStarCount() {
		int count = 0;
		for (int i = 0; i < 3; i++) {
			if (bStarFull[i]) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Offsets are fraction × width pixels from the bar's left edge. A width of 400 puts star 0
		// at 48.
		for (int i = 0; i < 3; i++) {
			stars[i].setPosition(
					this.getX() + starPercents[i] * this.getWidth()
							- stars[i].getDisplayWidth() / 2.0f,
					this.getY() + this.getHeight() / 2.0f
							- stars[i].getDisplayHeight() / 2.0f);

			stars[i].render(batch);
		}

		for (int i = 0; i < 2; i++) {
			// The lines use linePercents[i + 1], which skips the 0 entry, so they sit at 0.24 and
			// 0.52 of the bar's width.
			lines[i].setPosition(this.getX() + linePercents[i + 1]
					* this.getWidth() - lines[i].getDisplayWidth() / 2.0f,
					this.getY() + this.getHeight() / 2.0f
							- lines[i].getDisplayHeight() / 2.0f);
			lines[i].render(batch);
		}
	}
}
