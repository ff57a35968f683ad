/*
 * Extends the framework button with a row of full-star images, repositioned whenever the button
 * moves and drawn after the button so they sit on top. The static factory builds the button, fits
 * an optional icon inside it and attaches the shared listener.
 */
package src.entity;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswButton;
import fsw.input.ifswMessageReceiver;

public class cLevelButton extends fswButton {

	private Array<fswAtlasImage> stars;
	
	public cLevelButton(Skin skin, String styleName, String text, ifswMessageReceiver msgReceiver) {
		super(skin, styleName, text, msgReceiver);
		stars = new Array<fswAtlasImage>();
	}

	public void setStars(int count, TextureAtlas atlas) {
		// Appends stars rather than replacing them, each scaled to 0.65 at a 768-pixel-high
		// screen. They are laid out only by a later setX, setY or setPosition call, so position
		// the button after calling this.
		for (int i=0;i<count;i++) {
			fswAtlasImage image = new fswAtlasImage(atlas.findRegion("star_full"), "star_full");			
			image.setScale(cMain.clientHeight * 0.65f/768.0f);
			stars.add(image);
		}
	}
	
	@Override
	public void setX(float x) {
		super.setX(x);		
		int cntr = 0;
		float xx;
		for (fswAtlasImage star: stars) {
			// Stars start 1.5 star widths left of the button's centre and step one width each.
			// Three stars 40 wide on a 200-wide button sit at offsets 40, 80 and 120, centred on
			// the button.
			xx = star.getDisplayWidth() * 1.5f;
			star.setX((this.getWidth()/2.0f-xx) + x + (cntr * star.getDisplayWidth()));
			cntr++;
		}
	}
	
	@Override
	public void setY(float y) {		
		super.setY(y);		
		int cntr = 0;
		for (fswAtlasImage star: stars) {
			int yy;
			// The second star is lowered by a third of its height plus 20 scaled units, the others
			// by only 14, so the middle star sits below its neighbours.
			if (cntr==1) {
				yy = -(int)(star.getDisplayHeight()/3.0f);
				yy -= (int)((20*cMain.clientHeight/768.0f)*this.getScaleY());
			}
			else {
				yy = -(int)((14*cMain.clientHeight/768.0f)*this.getScaleY());
			}
			star.setY(yy + y);
			cntr++;
		}
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Calling setX and setY explicitly lays the stars out again after the base class places
		// the button.
		setX(x);
		setY(y);
	}
	
	public static cLevelButton createLevelButton(
														ifswMessageReceiver msgReceiver, 
														Skin skin, 
														String tag, 
														String fontSynonym, 
														String image, 
														int imageAlign,
														String text, 
														int x, 
														int y, 
														float scale, 
														float fontScale,
														TextureAtlas atlas) {
		cLevelButton button = new cLevelButton(skin, fontSynonym, text, msgReceiver);
		button.setText(text);
		button.getLabel().setFontScale(cMain.multFontScale(fontScale));
		button.setName(tag);
		button.setTransform(true);
		button.setScale(scale);
		button.setPosition(x, y);
		
		fswAtlasImage buttonImage = null;
		if (!image.isEmpty()) {
			buttonImage = new fswAtlasImage(atlas.findRegion(image), image);
			buttonImage.setScaleX(1.0f);
			buttonImage.setScaleY(1.0f);
			// An icon taller than 90 percent of the button is shrunk to exactly that. A 150-high
			// icon in a 100-high button gets scale 0.6 and ends up 90 high.
			if (buttonImage.getHeight()*0.9f>button.getHeight()) {
				float s = (button.getHeight()/buttonImage.getHeight())*0.9f;
				buttonImage.setScale(s, s);
			}					
			// With the icon untouchable, presses on it reach the button instead.
			buttonImage.setTouchable(Touchable.disabled);
			buttonImage.setName("buttonImage");
		}
		
		if (buttonImage != null) {
			button.addActor(buttonImage);
			button.setImageAlignment(imageAlign);
			button.setButtonImage(buttonImage);
		}
		
		button.addListener(buttonListener);
		button.pack();
		return button;
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {		
		super.draw(batch, parentAlpha);
		
		for (fswAtlasImage star: stars) {			
			star.draw(batch, parentAlpha);
		}
	}

}
