/*
 * Loads a level XML file on a background thread started by the constructor, then builds level
 * chunks from its child elements only when they are asked for. The loader thread fills element,
 * levels and an all-null levelData array, and sets bReady last. Callers poll isReady() and, once
 * it is true, call getLevelChunk with a 1-based level number. That call parses the matching child
 * once and caches the result for later calls.
 */
package src.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

public class cLevelParser {

	/**
	 * Volatile so the polling thread sees this write. Because it is written after element, levels
	 * and levelData, a reader that sees true also sees those fields filled.
	 */
	private volatile boolean bReady;
	private cLevelChunk[] levelData;
	private int levels;
	XmlReader.Element element;

	public cLevelParser() {
		bReady = false;

		// Level data is loaded on a background thread; isReady() reports completion
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Gdx.app.log("LEVELPARSER", "Loading Started");
				XmlReader xml = new XmlReader();
				element = xml.parse(Gdx.files.internal("data/game_data.xml"));
				levels = element.getChildCount();
				
				// A null slot marks a level that has not been parsed yet.
				levelData = new cLevelChunk[levels];
				for (int i = 0; i < levels; i++) {
					levelData[i] = null;
				}
				Gdx.app.log("LEVELPARSER", "Ready");
				bReady = true;
			}

		});
		t.setName("LevelParser-Thread");
		t.start();
	}

	public boolean isReady() {
		return bReady;
	}

	/**
	 * The index is 0-based and selects the XML child at that position; the stored chunk is
	 * numbered index + 1.
	 */
	public void parseLevel(int index) {
		if (levelData[index] == null) {
			XmlReader.Element child = element.getChild(index);
			levelData[index] = new cLevelChunk(index + 1,
					Integer.parseInt(child.getAttribute("treeStarTime")),
					child.getAttribute("matrix"),
					Integer.parseInt(child.getAttribute("version")));
		}
	}

	public int getMaxLevel() {
		return levels;
	}

	/**
	 * The level number is 1-based, so level 1 reads slot and child 0. Call this only after
	 * isReady() is true, because levelData is null until the loader finishes.
	 */
	public cLevelChunk getLevelChunk(int level) {
		if (levelData[level - 1] == null) {
			this.parseLevel(level - 1);
		}
		return levelData[level - 1];
	}
}
