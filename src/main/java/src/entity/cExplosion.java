/*
 * Plays a five-frame explosion animation and is built to be recycled through a libGDX Pool. reset
 * rewinds the animation and restores the default 2.5 scale, so a size set for one use does not
 * carry into the next.
 */
package src.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import fsw.gfx.fswAnimation;
import fsw.gfx.fswGameBatch;

import src.scenes.cGame;

public class cExplosion implements Pool.Poolable {	
	private fswAnimation anim;
	
	/**
	 * Requires cGame.thisPtr to exist, since frames exp1 to exp5 come from its game atlas. At 0.04
	 * seconds per frame the animation lasts about 0.2 seconds.
	 */
	public cExplosion() {
		Array<TextureRegion> frames = new Array<TextureRegion>();
		for (int i=1;i<6;i++) {
			frames.add(new TextureRegion(cGame.thisPtr.getGameAtlas().findRegion("exp" + String.valueOf(i))));
		}
		anim = new fswAnimation(0.04f, frames);
		anim.setScaling(2.5f);
	}

	public void setScaling(float s) {
		anim.setScaling(s);
	}
	
	public void setPosition(float x, float y) {
		anim.setPosition(x, y);
	}
	
	public float getSx() {
		return anim.scaleX;
	}
	
	public float getSy() {
		return anim.scaleY;
	}
	
	public void setScale(float s) {
		anim.setScaling(s);
	}
	
	public void update(float dt) {
		anim.update(dt);
	}
	
	public void render(fswGameBatch batch) {
		// Draws the frame for the animation's own accumulated time, which update advances.
		anim.draw(anim.time, batch);
	}
	
	public boolean isFinished() {
		return anim.isAnimationFinished(anim.time);
	}

	@Override
	public void reset() {
		anim.reset();
		anim.setScaling(2.5f);
	}
}
