/*
 * Holds one Spriter loader so it can be cached and reused per animation id.
 */
package src.entity;

import com.brashmonkey.spriter.gdx.Loader;

class LoadedAnimations
{
	public Loader loader;
	
	public LoadedAnimations(Loader _loader)
	{
		loader = _loader;
	}
}
