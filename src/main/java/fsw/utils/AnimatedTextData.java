/*
 * Holds the per-sequence state that cAnimatedText advances each frame to type fullText into
 * destLabel one character at a time.
 */
package fsw.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.StringBuilder;

class AnimatedTextData
{
	public 		char [] 				animatedTextArray;
	public 		StringBuilder 			fullText;
	public 		StringBuilder			currText;
	public 		int						textIndex;
	public 		int						fullTextLength;
	public		float					charTimeout;
	public		boolean					bAnimatingText;
	public		float					currTime;
	/**
	 * Seconds counted down before typing starts.
	 */
	public		float					delay;
	Label							destLabel;
	fswCallback						onComplete;
}
