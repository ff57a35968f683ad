/*
 * Wraps a Spriter player and drawer to play, draw and randomly cycle a character's animations.
 * preloadSCML parses a fixed list of SCML files on a background thread into a static map, and the
 * constructor reuses those results or parses the file itself. The constructor reads that map
 * without a null check, so preloadSCML must run first. Loaders are cached in a second static map
 * keyed by name and file; completeLoad fills it and builds a drawer per instance.
 * cleanupPreloadedData disposes every cached loader and resets the static state.
 */
package src.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Array;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Rectangle;
import com.brashmonkey.spriter.SCMLReader;
import com.brashmonkey.spriter.gdx.Drawer;
import com.brashmonkey.spriter.gdx.Loader;

import fsw.utils.fswFileUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class cAnimation implements Player.PlayerListener
{
	/**
	 * Set only after the background thread has parsed every file; cleared by cleanupPreloadedData.
	 */
	private static boolean bSCMLLoaded;
	/**
	 * Parsed SCML keyed by file path; a non-null map also marks that preloading has started.
	 */
	private static Map<String, SCMLFileData> scmlData;
	/**
	 * Loaders shared across instances, keyed by uniqueId (name + ":" + file).
	 */
	private static HashMap<String, LoadedAnimations> loadedAnimationsMap;
	
	private String uniqueId;
	private Player anim;
	private Drawer drawer;
	/**
	 * Remaining finish callbacks to let pass before a new animation is picked.
	 */
	private int loopCount;
	private String defaultAnim;
	private String currAnimation;
	private Loader loader;
	private ShapeRenderer renderer;
	/**
	 * Names of all animations in entity 0, the pool for random picks.
	 */
	private Array<String> anims;
	public String spriterName;
	// Pairs of animation name followed by its loop count
	private Array<String> specialLoops;
	{
		specialLoops = new Array<String>();
	}
	private boolean bCanFlip;

	public static void preloadSCML()
	{
		// A second call returns at once, even while the first thread is still loading.
		if (scmlData != null)
			return;
		
		scmlData = new HashMap<String, SCMLFileData>();
		
		final String[] files = {"animation/reindeer_small/reindeer.scml", "animation/snowman/snowman.scml", "animation/tree/tree.scml", "animation/house1/house1.scml"};
		
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{				
				for (int i = 0; i < files.length; ++i)
				{
					FileHandle fileHandle = fswFileUtils.getFileHandle(files[i]);		
					Data d = new SCMLReader(fileHandle.read()).getData();
		
					SCMLFileData data = new SCMLFileData();
					data.data = d;
					data.fileHandle = fileHandle;
					
					scmlData.put(files[i], data);
					
					try
					{
						Thread.sleep(10);
					}
					catch (Exception e)
					{}
				}
				
				bSCMLLoaded = true;
			}
		});
		thread.setName("SCML-Thread");
		thread.start();
	}
	
	public static boolean isSCMLReady()
	{
		return bSCMLLoaded;
	}
	
	public cAnimation(String name, String scmlFile, String defaultAnimation, int speed, float scale, SpriteBatch batch)
	{
		Data data;
		FileHandle fileHandle;
		// Uses the preloaded parse when present; a file not yet loaded is read and parsed here
		// synchronously.
		if (scmlData.containsKey(scmlFile))
		{
			data = scmlData.get(scmlFile).data;
			fileHandle = scmlData.get(scmlFile).fileHandle;
		}
		else
		{
			fileHandle = fswFileUtils.getFileHandle(scmlFile);
			data = new SCMLReader(fileHandle.read()).getData();
		}
		
		if (loadedAnimationsMap == null)
			loadedAnimationsMap = new HashMap<String, LoadedAnimations>();
		
		bCanFlip = false;

		spriterName = name;
		// Instances with the same name and file share one loader, e.g.
		// "snowman:animation/snowman/snowman.scml".
		uniqueId = name + ":" + scmlFile;

		if (loadedAnimationsMap.containsKey(uniqueId))
		{
			loader = loadedAnimationsMap.get(uniqueId).loader;
		}
		else
		{
			loader = new Loader(data);
		}
		
		// Must follow the loader assignment, since it loads that loader on first use and builds
		// the drawer from it.
		completeLoad(fileHandle, batch);
		
		// Only the first entity of the SCML file is played.
		anim = new Player(data.getEntity(0));
		anim.addListener(this);
		currAnimation = defaultAnimation;
		defaultAnim = defaultAnimation;
		anim.setScale(scale);
		anim.setAnimation(defaultAnim);
		anim.speed = speed;
		
		anims = new Array<String>();
		
		for (int i = 0, max = anim.getEntity().animations(); i < max; ++i)
			anims.add(anim.getEntity().getAnimation(i).name);
	}
	
	public void completeLoad(FileHandle fileHandle, SpriteBatch batch)
	{
		Gdx.app.log("ANIMATION", "Loading: " + uniqueId);
		
		if (loadedAnimationsMap.containsKey(uniqueId))
		{
			Gdx.app.log("ANIMATION", "Using preloaded animation for: " + uniqueId);
			loader = loadedAnimationsMap.get(uniqueId).loader;
		}
		else
		{
			Gdx.app.log("ANIMATION", "Adding new loadedAnimation for: " + uniqueId);
			// Loading happens once per uniqueId; later instances skip straight to building their
			// own drawer.
			loader.load(fileHandle.file());
			loadedAnimationsMap.put(uniqueId, new LoadedAnimations(loader));
		}
		
		drawer = new Drawer(loader, batch, renderer);
	}
	
	public void draw(boolean skipUpdate)
	{
		// skipUpdate draws the current frame without advancing time, for callers that already
		// called update.
		if (!skipUpdate)
			anim.update();
		
		drawer.draw(anim);
	}
	
	public void draw()
	{
		anim.update();
		drawer.draw(anim);
	}
	
	public void setScale(float scale)
	{
		anim.setScale(scale);
	}
	
	public void setAlpha(float alpha)
	{
		drawer.setMasterAlpha(alpha);
	}
	
	public void update()
	{
		anim.update();
	}
	
	public Rectangle getBounds()
	{
		return anim.getBoundingRectangle(null);
	}
	
	public void setPosition(float x, float y)
	{
		anim.setPosition(x, y);
	}
	
	public float getX()
	{
		return anim.getX();
	}
	
	public float getY()
	{
		return anim.getY();
	}
	
	public float getWidth()
	{
		Rectangle r = getBounds();
		// Recomputed from the current bounding box on each call, so it can change as frames play.
		return r.right - r.left;
	}
	
	public float getHeight()
	{
		Rectangle r = getBounds();
		return r.top - r.bottom;
	}

	@Override
	public void animationChanged(Animation oldAnim,	Animation newAnim) { }

	@Override
	public void preProcess(Player player) { }

	@Override
	public void postProcess(Player player) { }

	@Override
	public void mainlineKeyChanged(Mainline.Key prevKey, Mainline.Key newKey) { }

	@Override
	public void animationFinished(Animation a)
	{
		// While extra loops remain, the same animation keeps playing and only the counter drops.
		if (loopCount > 0)
		{
			--loopCount;
			return;
		}
		float rand = (float)Math.random();
		
		// A non-idle animation always moves to a random pick, which may be the same one or the
		// default; an idle one does so half the time and otherwise restarts the default.
		if (rand < 0.5f || !currAnimation.contains("Idle"))
		{
			// Math.random() is below 1, so the index stays within 0..size-1; e.g. 4 animations and
			// 0.9 give index 3.
			currAnimation = anims.get((int) (Math.random() * anims.size));
			anim.setAnimation(currAnimation);
		}
		else
		{
			anim.setAnimation(defaultAnim);
			currAnimation = defaultAnim;
		}
		
		// The same rand is reused, and rand < 0.2 implies rand < 0.5, so a flip only happens
		// together with a random pick.
		if (bCanFlip && rand < 0.2f)
			anim.flip(true, false);
		
		// Entries alternate name and count, so the count sits at idx+1; a count of 2 means three
		// plays before the next pick.
		int idx = specialLoops.indexOf(currAnimation, false);
		if (idx != -1)
			loopCount = Integer.parseInt(specialLoops.get(idx + 1));
	}

	public void setSpecialLoops(String animation, int loopCount)
	{
		// Appends the name and then the count as text, read back by animationFinished.
		specialLoops.add(animation, String.valueOf(loopCount));
	}
	
	public void setCanFlip(boolean canFlip)
	{
		bCanFlip = canFlip;
	}

	public void dispose() 
	{
		// The shared loader stays in the cache; only cleanupPreloadedData disposes it.
		anim.removeListener(this);
		drawer.dispose();
	}
	
	public static void cleanupPreloadedData()
	{
		scmlData.clear();
		// Setting the map to null lets preloadSCML start loading again.
		scmlData = null;
		
		bSCMLLoaded = false;
		
		// Disposes each cached loader before removing it, so instances still drawing with one
		// should be disposed first.
		for (Iterator<Map.Entry<String, LoadedAnimations>> it = loadedAnimationsMap.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<String, LoadedAnimations> entry = it.next();
			entry.getValue().loader.dispose();
			it.remove();
		}
			
		loadedAnimationsMap.clear();
	}
}
