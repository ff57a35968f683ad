/*
 * Parses data/tips.xml on a background thread into one cTipData per child element and sets bReady
 * when it is done. Callers poll isReady before calling getTip, which hands out each level's tip
 * only once and records that in player data.
 */
package src.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

public class cTipParser {

	private int tipCount;
	private cTipData tips[];
	
	/**
	 * volatile, so the parser thread's write is seen by other threads; tips is filled before this
	 * flag is set.
	 */
	private volatile boolean bReady = false;
	
	public cTipParser()
	{
		Thread parserThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Gdx.app.log("TIPPARSER", "Loading Started");
				XmlReader reader = new XmlReader();
				
				XmlReader.Element xmlData = reader.parse(Gdx.files.internal("data/tips.xml"));
				
				tipCount = xmlData.getChildCount();
				
				tips = new cTipData[tipCount];
				
				for(int i = 0; i < tipCount; i++)
				{
					tips[i] = new cTipData();
					tips[i].parseTipXML(xmlData.getChild(i));
				}

				Gdx.app.log("TIPPARSER", "Ready");
				bReady = true;
			}
		});
		
		parserThread.setName("TipParser-Thread");
		parserThread.start();
	}
	
	public boolean isReady()
	{
		return bReady;
	}	
	public cTipData getTip(int level)
	{
		// Level -1 skips the once-only check, so its tip can be returned on every call.
		if(level != -1)
		{
			if(cPlayerData.getBoolean("tip" + String.valueOf(level)))
				return null;
			else
				cPlayerData.setBoolean("tip" + String.valueOf(level), true);
		}
		
		for(int i = 0; i < tips.length; i++)
		{
			if(tips[i].level == level)
			{
				// Cursors are reset because the same object is returned on every call for its
				// level.
				tips[i].tipIndex = 0;
				tips[i].dropIndex = 0;
				return tips[i];
			}
		}
				
		return null;
	}
}
