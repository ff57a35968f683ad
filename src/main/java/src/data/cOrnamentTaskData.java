/*
 * Tracks a weekly chain of four tasks whose remaining counts live in one persisted int array, laid
 * out as 52 weeks of 4 slots and indexed (week-1)*4 + (task-1). setupOrnamentCollections runs once
 * the highest finished level reaches 9. It creates the singleton through init and, on first setup
 * only, fills every week's counts from getTotalTaskCount and stores the week's end time. The
 * advanceTask methods each count down one slot of the current week, and tasks 2 to 4 move only
 * once the task before them is at zero. The array is loaded lazily, checked by
 * cMain.verifyOrnamentData, and stored again by saveOrnamentTaskData.
 */
package src.data;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;

public class cOrnamentTaskData
{
	/**
	 * Singleton set by the constructor; init builds it only when it is null, and initCurrentWeek
	 * does nothing until it exists.
	 */
	public static cOrnamentTaskData thisPtr;
	public static int[] task1Counts = new int[8];
	public static int[] task2Counts = new int[8];
	public static int[] task4Counts = new int[8];
	
	/**
	 * Values recorded in lastTaskAdvanced by advanceTask1, 2 and 4; advanceTask3 records none.
	 */
	public static int ORNAMENT_TASK = 1;
	public static int POWERUP_TASK = 2;
	public static int CHOC_CHAINS_TASK = 4;

	/**
	 * Lazily loaded progress array; the advance methods change it in place, and the changes stay
	 * in memory until saveOrnamentTaskData stores them.
	 */
	public int[] ornamentTaskData = null;
	/**
	 * -1 means nothing has advanced since the last read through getLastAdvancedTask.
	 */
	private int lastTaskAdvanced;

	/**
	 * 1-based week number read from player data.
	 */
	public int currentWeek;
	
	public cOrnamentTaskData()
	{
		thisPtr = this;
		lastTaskAdvanced = -1;
		initCurrentWeek();
	}
	public static void initCurrentWeek()
	{
		if(thisPtr != null)
		{
			thisPtr.currentWeek = cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK);
			// Capped at 52 because setup fills counts for 52 weeks only.
			if(thisPtr.currentWeek > 52) thisPtr.currentWeek = 52;
		
			
			Gdx.app.log("ORNAMENTS","Initializing current week to: " + thisPtr.currentWeek);
		}
	}
	public static void init()
	{
		if(thisPtr == null)
		{
			cMain.thisPtr.fbInstantGames.setBool("cOrnamentTaskData_Init_Called", true);
			
			new cOrnamentTaskData();
		}
	}
	public static void setupOrnamentCollections()
	{
		int maxLevel = cPlayerData.getInteger(cPlayerData.MAX_DONE_LEVEL);
		
		cMain.thisPtr.fbInstantGames.setInt("max_level_completed", maxLevel);
		
		// Nothing is set up below level 9.
		if(maxLevel >= 9)
		{
			cMain.thisPtr.fbInstantGames.setBool("setupOrnamentCollections_completed", true);
			
			// Must run before the fill loop, because getTotalTaskCount reads thisPtr for tasks 2
			// and 4.
			init();
			
			if(cPlayerData.getBoolean(cPlayerData.NEED_TO_SETUP_ORNAMENTS))
			{
				Gdx.app.log("ORNAMENTS", "First time ornament setup.");

				// Week length: 4 minutes in debug mode, otherwise 7 days
				long weekLength = cMain.bDebugMode ? 1000 * 60 * 4 : 1000 * 60 * 60 * 24 * 7;
				// The end time is 240000 ms ahead in debug mode, otherwise 604800000 ms ahead.
				long ornamentEndTime = System.currentTimeMillis() + weekLength;
				
				cPlayerData.setLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, ornamentEndTime, false);
				// Clearing the flag makes the fill below happen only once.
				cPlayerData.setBoolean(cPlayerData.NEED_TO_SETUP_ORNAMENTS, false, true);
				
				int weeks = 52;
				int tasks = 4;
				int weekTaskData[] = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
				
				for(int w = 0; w < weeks; w++)
				{
					for(int t = 0; t < tasks; t++)
					{
						// Slot w*4+t holds week w+1, task t+1; for example, week 2 task 3 lands at
						// index 6.
						weekTaskData[w * tasks + t] = getTotalTaskCount(w + 1, t + 1);
					}
				}
				
				cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS, weekTaskData, true);
			}
			
			cMain.thisPtr.fbInstantGames.setBool("setupOrnamentCollections_completed", true);
		}
	}
	/**
	 * Starting count for one task in one week. MAX_WEEKLY grows by 11.5 a week from 600, so week 1
	 * gives 611.5, and task 1 gives (int)(611.5*.55)=336. Any task outside 1 to 4 gives 0.
	 */
	public static int getTotalTaskCount(int week, int task)
	{
		int total = 0;
		
		float basePercent = .55f;
		
		float MAX_WEEKLY = week * 11.5f + 600.0f;
		switch(task)
		{
		default: total = 0; break;
		case 1: total = (int) (MAX_WEEKLY * basePercent); break;
		case 2:
			
			 // The rate follows the week's variant: week 1 (variant 0) gives
			 // (int)(611.5*.1083)=66, week 2 (variant 1) gives (int)(623*.012)=7, and week 3
			 // (variant 2) gives 4.
			 total = (int) (MAX_WEEKLY * ((thisPtr.getTask2WorkingOn(week) == 2) ? .0066f : 
				 	(thisPtr.getTask2WorkingOn(week) == 1) ? .012f : 
				 		(thisPtr.getTask2WorkingOn(week) == 0) ? .1083f : 0f)); 
			 break;
			 
		// Rises by one every 8 weeks: weeks 1 to 8 need 2, weeks 9 to 16 need 3, and week 52 needs
		// 8.
		case 3:	total = 2 + ((week - 1) / 8); break;
			
		case 4:	
		 // Week 1 (variant 0) gives (int)(611.5*.205)=125; week 2 (variant 1) gives
		 // (int)(623*.58)=361.
		 total = (int) (MAX_WEEKLY * ((thisPtr.getTask4WorkingOn(week) == 1) ? .58f : 
		 	(thisPtr.getTask4WorkingOn(week) == 0) ? .205f : 0f));
		}
		
		return total;
	}
	public int getCurrentWeek()
	{
		return currentWeek;
	}
	/**
	 * Returns the first task, from 1 to 4, that still has count left this week, or 1 when all are
	 * at zero.
	 */
	public int getTaskWorkingOn()
	{
		for(int t = 1; t < 5; t++)
		{
			if(getTaskCountLeft(currentWeek, t) > 0)
			{
				return t;
			}
		}
		
		return 1;
	}
	/**
	 * Task 4 counts down only once task 3 is at zero, so checking its slot alone is enough.
	 */
	public boolean areTasksComplete()
	{
			// All ornaments complete
		if(getTaskCountLeft(currentWeek, 4) <= 0)
		{
			return true;
		}
		else return false;
	}
	/**
	 * Week and task are 1-based; for example, week 3 task 2 reads index 9.
	 */
	public int getTaskCountLeft(int week, int task)
	{
		if(ornamentTaskData == null)
		{
			ornamentTaskData = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
			ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData, "cOrnamentTaskData.getTaskCountLeft(...)");
		}
		
		return ornamentTaskData[((week - 1) * 4) + (task - 1)];
	}
	public void saveOrnamentTaskData()
	{
		if(ornamentTaskData == null)
		{
			ornamentTaskData = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
			ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData, "cOrnamentTaskData.saveOrnamentTaskData(...)");
		}
		
		cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS, ornamentTaskData, true);		
	}
	/**
	 * Variant cycles 0 to 5, so week 7 repeats week 1's variant.
	 */
	public int getTask1WorkingOn(int week)
	{
		return (week - 1) % 6;
	}
	public int getTask1WorkingOn()
	{
		return getTask1WorkingOn(currentWeek);
	}
	public int getTask2WorkingOn()
	{
		return getTask2WorkingOn(currentWeek);
	}
	/**
	 * Cycles 0 to 2; getTotalTaskCount picks task 2's rate from this value.
	 */
	public int getTask2WorkingOn(int week)
	{
		return (week - 1) % 3;
	}
	public int getTask4WorkingOn()
	{
		return getTask4WorkingOn(currentWeek);
	}
	/**
	 * Alternates 0 and 1; getTotalTaskCount picks task 4's rate from this value.
	 */
	public int getTask4WorkingOn(int week)
	{
		return (week - 1) % 2;
	}
	/**
	 * Read once: resets to -1 so the same advance is not reported twice.
	 */
	public int getLastAdvancedTask()
	{
		int ret = lastTaskAdvanced;
		lastTaskAdvanced = -1;
		
		return ret;
	}
	/**
	 * Counts down task 1 only when the level meets the minimum and taskIndex matches this week's
	 * variant. Returns true only when a count was taken, and leaves lastTaskAdvanced untouched
	 * otherwise.
	 */
	public boolean advanceTask1(int level, int taskIndex)
	{
		int taskWorkingOn = getTask1WorkingOn();
		
		if(level >= getMinLevelRequired(currentWeek) && taskWorkingOn == taskIndex)
		{	
			if(ornamentTaskData == null)
			{
				ornamentTaskData = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
				ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData, "cOrnamentTaskData.advanceTask1(...)");
			}
			
			int index = (currentWeek - 1) * 4;
			if(ornamentTaskData[index] > 0)
			{
				// The completion event is logged only for week 1.
				if(--ornamentTaskData[index] == 0 && currentWeek == 1) cMain.logEvent("ornament_task_1_complete");
				lastTaskAdvanced = ORNAMENT_TASK;
				return true;
			}
		}
		
		return false;
	}
	public void advanceTask2(int level, int taskIndex)
	{
		int taskWorkingOn = getTask2WorkingOn();
		// Cleared first, so a call that takes no count leaves -1.
		lastTaskAdvanced = -1;
		
		if(level >= getMinLevelRequired(currentWeek) && taskWorkingOn == taskIndex)
		{
			if(ornamentTaskData == null)
			{
				ornamentTaskData = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
				ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData, "cOrnamentTaskData.advanceTask2(...)");
			}
			
			// Slot of task 1 for this week; +1, +2 and +3 are tasks 2 to 4.
			int index = (currentWeek - 1) * 4;
									// Task1 Task2
			if(ornamentTaskData[index] > 0) return;
			if(ornamentTaskData[index + 1] <= 0) return;
			
			if(--ornamentTaskData[index + 1] == 0 && currentWeek == 1) cMain.logEvent("ornament_task_2_complete");
			
			lastTaskAdvanced = POWERUP_TASK;
		}
	}
	/**
	 * Gated on task 2 being done and task 3 not yet done. A non-explosive finish resets the count,
	 * so explosive finishes must come in an unbroken run. lastTaskAdvanced is never set here.
	 */
	public void advanceTask3(int level, boolean bExplosive) // Level, Explosive?
	{
		if(level < getMinLevelRequired(currentWeek)) return;
		
		if(ornamentTaskData == null)
		{
			ornamentTaskData = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
			ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData, "cOrnamentTaskData.advanceTask3(...)");
		}
		
		int index = (currentWeek - 1) * 4;
						// Task2
		if(ornamentTaskData[index + 1] > 0) return;
		if(ornamentTaskData[index + 2] <= 0) return;
		
		if(bExplosive)
		{
			if(--ornamentTaskData[index + 2] == 0 && currentWeek == 1) cMain.logEvent("ornament_task_3_complete");
		}
		else
		{
			ornamentTaskData[index + 2] = getTotalTaskCount(currentWeek, 3);
		}
	}
	public void advanceTask4(int level, int taskIndex)
	{
		int taskWorkingOn = getTask4WorkingOn();
		lastTaskAdvanced = -1;
		
		if(level >= getMinLevelRequired(currentWeek) && taskWorkingOn == taskIndex)
		{
			if(ornamentTaskData == null)
			{
				ornamentTaskData = cPlayerData.getIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS);
				ornamentTaskData = cMain.verifyOrnamentData(ornamentTaskData, "cOrnamentTaskData.advanceTask4(...)");
			}
			
			// Task 4 waits for task 3 to reach zero, and then counts down only while it is above
			// zero.
			int index = (currentWeek - 1) * 4;
									// Task3
			if(ornamentTaskData[index + 2] > 0) return;
			
			if(ornamentTaskData[index + 3] <= 0) return;
			
			if(--ornamentTaskData[index + 3] == 0 && currentWeek == 1) cMain.logEvent("ornament_task_4_complete");
			
			lastTaskAdvanced = CHOC_CHAINS_TASK;
		}
	}
	/**
	 * ornamentIndex1 is 1-based, so ornament 1 reads element 0.
	 */
	public boolean hasOrnament(int ornamentIndex1)
	{
		Boolean[] collected = cPlayerData.getBooleanArray(cPlayerData.ORNAMENTS_COLLECTED);
		
		return collected[ornamentIndex1 - 1];
	}
	/**
	 * The same threshold of 10 applies to every week.
	 */
	public int getMinLevelRequired(int week)
	{
		return 10;
	}
	public void printFinalNumbers()
	{
	}
}
