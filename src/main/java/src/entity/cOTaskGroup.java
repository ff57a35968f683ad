/*
 * Builds a task panel as a group: a task image with a header above it, a 0–100 progress bar and a
 * percent label below it, and wrapped body text under the bar. The constructor lays these children
 * out in group coordinates, and the selected flag changes how the image and header are placed.
 * setPercentComplete then drives the bar and label from a remaining count. setSimple removes or
 * restores the body, and setImage swaps the picture using the atlas kept from construction.
 */
package src.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswProgressBar;

public class cOTaskGroup extends Group {

	private TextureAtlas atlas;
	private fswProgressBar progressBar;
	private fswAtlasImage taskSpr;
	private Label header;
	private Label body;
	private Label percent;

	public cOTaskGroup(TextureAtlas atlas, Skin sk, String initSpr,
			String heading, String bodyStr, String percentStr, boolean selected) {
		super();

		this.atlas = atlas;

		// The range is 0 to 100 in steps of 1, so setPercentComplete passes it a percentage.
		progressBar = new fswProgressBar(0, 100, 1, false, sk, "task_progress");
		progressBar.setWidth(400.0f);

		taskSpr = new fswAtlasImage(atlas.findRegion(initSpr), initSpr);
		header = new Label(heading, sk, "LevelFont");
		body = new Label(bodyStr, sk, "LevelFont");
		
		body.setWrap(true);
		body.setWidth(700.0f);
		
		percent = new Label("0%", sk, "LevelFont");
		body.setAlignment(Align.center);

		// When selected, the image is centred on the group origin, so the other children are
		// placed around (0, 0).
		if (selected) {
			taskSpr.centerOnPos(0, 0);
		}
		header.setText(heading);
		body.setText(bodyStr);
		if (selected) {
			header.setPosition(-header.getWidth() / 2.0f, taskSpr.getY()
					+ taskSpr.getHeight());
			progressBar.setPosition(-progressBar.getWidth() / 2.0f,
					taskSpr.getY() - progressBar.getHeight());
			body.setPosition(-body.getWidth() / 2.0f,
					progressBar.getY() - body.getHeight() * 0.9f);
		} else {
			// When not selected, the header is centred over the image's horizontal middle, while
			// the bar and body are still centred on x = 0.
			header.setPosition(taskSpr.getWidth() / 2.0f - header.getWidth()
					/ 2.0f, taskSpr.getY() + taskSpr.getHeight());
			progressBar.setPosition(-progressBar.getWidth() / 2.0f,
					taskSpr.getY() - progressBar.getHeight());
			body.setPosition(-body.getWidth() / 2.0f,
					progressBar.getY() - body.getHeight() * 0.9f);
		}
		percent.setAlignment(Align.center);
		percent.setPosition(-percent.getWidth() / 2.0f, progressBar.getY());

		this.addActor(taskSpr);
		this.addActor(header);
		this.addActor(progressBar);
		this.addActor(percent);
		this.addActor(body);
	}

	/**
	 * The count is the amount still left. For example, count 3 of total 12 gives (12 − 3) / 12 ×
	 * 100 = 75, and the label shows "75%".
	 */
	public void setPercentComplete(int count, int total) {
		float percentValue = (float) (total - count) / total * 100.0f;
		progressBar.setValue(percentValue);
		progressBar.act(100.0f);
		
		// The int cast truncates, so 66.67 is shown as "66%".
		percent.setText(String.valueOf((int)percentValue) + "%");
		progressBar.resetKnob();
	}

	public float getHeaderWidth() {
		return taskSpr.getWidth();
	}

	/**
	 * Reports only the image's width, so callers lay the panel out by its picture rather than by
	 * the wider text.
	 */
	@Override
	public float getWidth() {
		return taskSpr.getWidth();
	}

	/**
	 * Passing true hides the body for a compact panel. Passing false adds it back as the last
	 * child, so it is drawn on top.
	 */
	public void setSimple(boolean value) {
		if (value)
			this.removeActor(body);
		else
			this.addActor(body);
	}

	public void setBodyText(String value, String str2) {
		body.setText(value);
	}

	public void setImage(String sprName) {
		taskSpr.init(atlas, sprName);
	}
}
