/*
 * Pairs a region name with its TextureRegion; fswAtlasHelper keeps these in its regionData map.
 */
package fsw.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

class RegionData
{
	public String 			regionName;
    public TextureRegion 	textureRegion;

    RegionData(String regionName, TextureRegion textureRegion)
	{
		this.regionName 	= regionName;
		this.textureRegion 	= textureRegion;
	}
}
