/*
 * Plain state record for one value eased from start to end by a libGDX Interpolation, with timing
 * fields, callbacks and pause and completion flags.
 */
package fsw.utils;

import com.badlogic.gdx.math.Interpolation;

public class InterpolationData
{
	public 	float 			life;
	public 	float 			time;
	public 	float 			delay;

	public 	float			start;
	public 	float			end;

	public 	float			currentValue;

	public 	String 			identifier;
	public 	boolean 		bComplete;
	public 	fswCallback 	onUpdate;
	public 	fswCallback 	onComplete;
	public 	Interpolation 	interpolation;
	public 	boolean			bPaused;
}
