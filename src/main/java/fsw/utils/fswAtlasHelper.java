/*
 * Static registry that maps texture pack file names to region metadata parsed by
 * fswAtlasMetadataLoader, plus caches of resolved regions and drawables. init must run before any
 * other method, because it creates the loader and all three maps that the other methods
 * dereference. A region lookup scans every registered pack's metadata for the region name, then
 * fetches that pack's TextureAtlas from the AssetManager by the same name. The atlas therefore has
 * to be loaded in the AssetManager under the pack's file name. Every access to atlasData is
 * synchronized on that map.
 */
package fsw.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class fswAtlasHelper
{
    private static Map<String, Array<fswAtlasMetadataLoader.AtlasRegionInfo>> atlasData;
    private static Map<String, RegionData>		regionData;
    private static Map<String, Drawable>		    drawableData;

    private static AssetManager assetManager;

    private static fswAtlasMetadataLoader loader;

    private static String[] texturePacks = new String[] {

    };

    public static void init(AssetManager assetManager)
    {
        fswAtlasHelper.assetManager     = assetManager;
        fswAtlasHelper.loader           = new fswAtlasMetadataLoader();
        fswAtlasHelper.atlasData        = new HashMap<>();
        fswAtlasHelper.regionData       = new HashMap<>();
        fswAtlasHelper.drawableData     = new HashMap<>();

        // Each pack listed in texturePacks is parsed and registered here, keyed by its file name.
        synchronized (atlasData) {
            for (int i = 0; i < texturePacks.length; i++) {
                atlasData.put(texturePacks[i], loader.loadMetadata(fswFileUtils.getFileHandle(texturePacks[i])));
            }
        }
    }

    public static void addTexturePackMetaData(String texturePackName)
    {
        synchronized (atlasData) {
            // Registering the same name again replaces its earlier metadata.
            atlasData.put(texturePackName, loader.loadMetadata(fswFileUtils.getFileHandle(texturePackName)));
        }
    }

    public static void removeTexturePackMetaData(String texturePackName)
    {
        synchronized (atlasData) {
            if (atlasData.containsKey(texturePackName))
                atlasData.remove(texturePackName);
        }
    }

    /**
     * Linear scan over every pack and each of its regions. If two packs hold the same region name,
     * the first one in HashMap iteration order wins, and that order is unspecified. Returns null
     * and logs when no pack has the region.
     */
    public static String getAtlasNameForRegion(String regionName) {
        synchronized (atlasData) {
            Set<String> k = atlasData.keySet();
            Iterator<String> it = k.iterator();

            while (it.hasNext())    //iterate through all atlas to find the texture atlas for the region
            {
                String atlasName = it.next();

                Array<fswAtlasMetadataLoader.AtlasRegionInfo> regionsList = atlasData.get(atlasName);

                if (regionsList != null) {
                    for (int i = 0; i < regionsList.size; i++) {
                        if (regionsList.get(i).name.equals(regionName)) {
                            return atlasName;
                        }
                    }
                }
            }
        }

        Gdx.app.log("Error", "(1)Could not find texture: " + regionName);
        return null;
    }

    public static TextureAtlas getTextureAtlasForRegion(String regionName) {
        String atlasName = getAtlasNameForRegion(regionName);

        if (atlasName == null) {
            Gdx.app.log("Error", "(2)Could not find texture: " + regionName);
        }

        // libGDX's AssetManager.get expects the atlas to be loaded already under this pack name.
        return atlasName != null ? assetManager.get(atlasName) : null;
    }

    public static TextureRegion getTextureRegion(String regionName, boolean bCacheDrawable) {
        TextureRegion textureRegion = null;

        // A previously stored region is read first, but a successful atlas lookup below replaces
        // it in textureRegion.
        if (regionData.containsKey(regionName))
            textureRegion = regionData.get(regionName).textureRegion;

        TextureAtlas textureAtlas = getTextureAtlasForRegion(regionName);

        if (textureAtlas != null)
        {
            textureRegion = textureAtlas.findRegion(regionName);
            updateRegionMap(regionName, textureRegion);
        }

        // A drawable is cached only for a non-null region and only when the caller asks for it.
        if (textureRegion != null && bCacheDrawable) cacheDrawable(regionName, textureRegion);

        if (textureRegion == null)
        {
            Gdx.app.log("Error", "(3)Could not find texture: " + regionName);
        }

        return textureRegion;
    }

    public static void cacheDrawable(String regionName, TextureRegion textureRegion)
    {
        // The first drawable stored for a name is kept; later calls for that name leave it
        // unchanged.
        if (!drawableData.containsKey(regionName))
        {
            drawableData.put(regionName, new TextureRegionDrawable(textureRegion));
        }
    }

    public static Drawable getCachedDrawable(String regionName)
    {
        // Returns null when cacheDrawable was never called for this name.
        if (drawableData.containsKey(regionName))
        {
            return drawableData.get(regionName);
        }

        return null;
    }

    public static TextureRegion getTextureRegion(String regionName) {
        return getTextureRegion(regionName, false);
    }   //default behaviour is not to cache drawables

    /**
     * True when metadata under exactly this pack name is registered.
     */
    public static boolean doesTexturePackExist(String texturePackName) {
        synchronized (atlasData) {
            Set<String> k = atlasData.keySet();
            Iterator<String> it = k.iterator();

            while (it.hasNext())    //iterate through all loaded atlases to find the texture pack
            {
                String atlasName = it.next();

                if (atlasName.equals(texturePackName))
                    return true;
            }
        }

        return false;
    }

    public static void updateRegionMap(String regionName, TextureRegion textureRegion)
    {
        // Stores the pair only when doesRegionExist reports false for the name.
        if (!doesRegionExist(regionName)) {
            regionData.put(regionName, new RegionData(regionName, textureRegion));
        }
    }

    /**
     * True when the name is already in regionData, or when its pack's atlas yields a region for
     * it. Otherwise this goes through the same atlas lookup, and its error logging, as
     * getTextureRegion.
     */
    public static boolean doesRegionExist(String regionName)
    {
        boolean bExists = true;

        if (!regionData.containsKey(regionName))
        {
            TextureAtlas textureAtlas = getTextureAtlasForRegion(regionName);
            TextureRegion textureRegion = textureAtlas != null ? textureAtlas.findRegion(regionName) : null;

            if (textureRegion == null) bExists = false;
        }

        return bExists;
    }
}
