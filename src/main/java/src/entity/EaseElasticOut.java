/*
 * Elastic ease-out curve: starts at 0, overshoots, then wobbles with shrinking amplitude towards
 * 1.
 */
package src.entity;

import com.badlogic.gdx.math.Interpolation;

public class EaseElasticOut extends Interpolation
{
    @Override
    public float apply (float a)
    {
		// At a=0 the sine phase is -π/2, so the result is 0; the 2^(-10a) factor shrinks the
		// wobble to about 0.001 by a=1.
		return (float)(Math.pow(2.0f, -10.0f * a) * Math.sin((a - 0.075f) * (2.0f * Math.PI) / 0.3f) + 1.0f);    
	}
}
