/*
 * Holds one tip entry parsed from an XML element: up to 9 numbered text, swipedir and hlBlocks
 * attributes, plus comma-separated buttons, colors and drop lists. tipIndex and dropIndex are
 * cursors that cTipParser.getTip resets before handing the tip out.
 */
package src.data;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class cTipData 
{
	public int[] drop;
	public int[] colors;
	public int[][] hilightData;
	public String[] tipText;
	public String[] swipeDir;
	public Array<String> buttonData;
	public int level = 1;
	public int tipIndex = 0;
	public int maxTips = 0;
	public int dropIndex = 0;
	public boolean bProcessNext = false;
	public boolean bDone = false;
	
	public cTipData()
	{
		
	}
	public void parseTipXML(XmlReader.Element xmlData)
	{
		level = xmlData.getInt("level");
		
		int tipCount = 0;
		
		// Checks text1 through text9, so at most 9 tip texts are read; the loop below reads them
		// as text1 to textN.
		for(int i = 1; i < 10; i++)
		{
			if(xmlData.hasAttribute("text" + String.valueOf(i))) tipCount++;
		}
		
		tipText = new String[tipCount];
		swipeDir = new String[tipCount];
		maxTips = tipCount;
		for(int i = 0; i < tipCount; i++)
		{
			tipText[i] = xmlData.get("text" + String.valueOf(i + 1));
			
			// The attribute value is a key looked up through the launcher's localized strings, and
			// its newlines become spaces.
			tipText[i] = cMain.iLauncherPtr.getString(tipText[i]);
			
			tipText[i] = tipText[i].replace("\n", " ");
			
			if(xmlData.hasAttribute("swipedir" + String.valueOf(i + 1)))
				swipeDir[i] = xmlData.get("swipedir" + String.valueOf(i + 1));
			else
				swipeDir[i] = "any";
		}
		
		int hlBlockCount = 0;
		
		for(int i = 1; i < 10; i++)
		{
			if(xmlData.hasAttribute("hlBlocks" + String.valueOf(i))) hlBlockCount++;
		}
		
		hilightData = new int[hlBlockCount][];
		
		for(int i = 0; i < hlBlockCount; i++)
		{
			String hlData = xmlData.get("hlBlocks" + String.valueOf(i + 1));
			
			// An empty hlBlocks value becomes {-1, -1}; otherwise a value such as 3,4 becomes {3,
			// 4}.
			if(!hlData.isEmpty())
			{
				String hlSplit[] = hlData.split(",");
				hilightData[i] = new int[hlSplit.length];
				
				for(int s = 0; s < hlSplit.length; s++)
					hilightData[i][s] = Integer.valueOf(hlSplit[s]);
			}
			else
			{
				hilightData[i] = new int[] { -1, -1 };
			}
		}
		
		buttonData = new Array<String>();
		// The buttons, colors and drop attributes are read without a presence check; each is split
		// on commas, and colors and drop are parsed as ints.
		String buttonRawData[] = xmlData.get("buttons").split(",");
		for(int i = 0; i < buttonRawData.length; i++)
			buttonData.add(buttonRawData[i]);
		
		String hlColors[] = xmlData.get("colors").split(",");
		colors = new int[hlColors.length];
		for(int i = 0; i < hlColors.length; i++)
			colors[i] = Integer.valueOf(hlColors[i]);
		
		String dData[] = xmlData.get("drop").split(",");
		drop = new int[dData.length];
		
		for(int i = 0; i < dData.length; i++)
			drop[i] = Integer.valueOf(dData[i]);
	}
}
