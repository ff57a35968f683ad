/*
 * Keeps the player's saved game state in one preferences store and handles in-app purchases. init
 * builds the singleton and blocks until the store has loaded or failed. On a first run it writes
 * defaults, then registers the purchase offers with cMain's purchase manager, using this object as
 * the observer. Static getters and setters read and write typed values, storing int and boolean
 * arrays as comma-separated strings; writes stay in memory until a flush flag or flush() persists
 * them. integrityCheck validates and repairs entries, integrityCheckOnlyNoFixing only reports
 * them, and completed purchases arrive through handlePurchase, which grants items in
 * onPurchaseSuccess.
 */
package src.data;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import fsw.sound.fswSound;
import fsw.utils.fswSOLParser;

import java.util.Calendar;
import java.util.Map;

import src.scenes.cScene;

public class cPlayerData implements PurchaseObserver
{
	/**
	 * Singleton set by init and cleared by dispose; while it is non-null, a new constructor call
	 * keeps the existing store instead of creating another.
	 */
	private static cPlayerData thisPtr = null;
	/**
	 * Backing store shared by every static accessor; all of them dereference it directly, so none
	 * may run before the first constructor call.
	 */
	private static CustomPreferences data;
	/**
	 * Last value passed to the constructor; it is also handed to the store when the store is
	 * created.
	 */
	private static boolean bDisabled = false;

	// preference names
	public static String

	TIME_TIP = "wasHelperTip",

	HAMMERS = "hammerCount", BOMBS = "bomb1Count", CROSSBOMBS = "bomb2Count", PRESENTS = "bomb3Count", HOURGLASSES = "hourglasses",

	NEED_CONSENT = "need_consent",

	STARS = "stars",

	MAX_DONE_LEVEL = "maxDoneLevel",

	MUSIC_ENABLED = "music_enabled",

	SFX_ENABLED = "sfx_enabled",

	HINT_TIME = "hintTime",

	ENABLED_RESCUE_ADS = "enableRescueAds",

	ASK_FOR_REVIEW = "ask_for_review",

	PURCHASE_MADE = "wasAnyPurchase",

	REWARDED_ADS_WATCHED = "rewarded_ads_watched",

	FORCE_POWERUPS = "force_powerups",

	LAST_BONUS_DAY = "last_bonus_day",

	BONUS_DAY = "bonus_day",

	SHOW_DAILY_HELPER = "show_daily_helper",

	LAST_AD_SYSTEM_CHECK = "last_ad_network_check",

	PAUSE_TIME = "pause_time",

	SHOW_ATT = "show_att",

	SHOW_PRE_ATT = "show_pre_att",

	// ornaments data
	ORNAMENTS_TIP_TREE = "ornaments_tip_tree",

	NEED_TO_START_ORNAMENT_HELP = "need_to_start_ornament_help",

	ORNAMENTS_SETUP = "ornaments_setup",
	
	NEED_TO_SETUP_ORNAMENTS = "need_to_setup_ornaments", ORNAMET_CURRENT_WEEK = "ornament_current_week",

	ORNAMENT_WEEK_ENDTIME = "ornament_week_endtime",

	ORNAMENT_FORCE_HELP = "ornament_force_help",

	ORNAMENTS_COLLECTED = "ornaments_collected",

	ORNAMENTS_WEEKLY_PROGRESS = "ornaments_weekly_progress";
	
	/**
	 * State of the purchase in flight: the identifier is set by attemptPurchase or handlePurchase
	 * and cleared when a purchase completes, fails or is cancelled, while currency and cost in
	 * cents are filled by handlePurchase for the logPurchase call.
	 */
	private static String activeSku = "";
	private static String activeCurrency = "";
	private static int activeCost;

	/**
	 * Comma-terminated labels of failing entries from integrityCheckOnlyNoFixing, for example
	 * "hammers,stars out of range,"; it is reset to empty at the start of each check.
	 */
	public static String integrityString = "";
	/**
	 * Keys that integrityCheck had to replace because they were missing or not numeric; init
	 * creates it empty, so integrityCheck needs init to have run first.
	 */
	public static Array<String> corruptList;

	/**
	 * Records the disabled flag on every call but creates the store only when no instance exists
	 * yet, so a repeated init keeps the store that is already loaded.
	 */
	public cPlayerData(boolean bDisabled)
	{
		cPlayerData.bDisabled = bDisabled;
		if (thisPtr != null)
		{
			return;
		}
		// initialize custom preference data object
		data = new CustomPreferences("ChristmasMatch3Preferences", bDisabled);
	}

	/**
	 * Returns false when the store reports a load error, in which case no defaults or purchase
	 * offers are set up. Otherwise it returns true. forceDefaults rewrites every default even on
	 * an existing save.
	 */
	public static boolean init(boolean forceDefaults, boolean bDisabled)
	{
		thisPtr = new cPlayerData(bDisabled);
		corruptList = new Array<String>();

		// loading is asynchronous, so wait until the data is ready or failed to load
		while (!data.isReady() && !data.isLoadError())
		{
			try
			{
				// Polling every 100 ms blocks whichever thread calls init until loading ends
				// either way.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// ignored, the loop keeps waiting
			}
			Gdx.app.log("SAVE_DATA", "Waiting for data.");
		}
		Gdx.app.log("SAVE_DATA", "Data ready.");

		if (data.isLoadError())
		{
			return false;
		}

		// data_setup is written last by setDefaults, so a save that lacks it, as on a first run,
		// receives every default.
		if (!data.getBoolean("data_setup", false) || forceDefaults)
		{
			setDefaults();
		}

		// Offers are registered only when cMain has a purchase manager; without one the rest of
		// init still succeeds.
		if (cMain.thisPtr.purchaseManager != null)
		{
			PurchaseManagerConfig pmc = new PurchaseManagerConfig();
			Offer offer;
			// in App purchases
			Array<String> sArray = new Array<String>();

			sArray.add("cs2_bomb", "cs2_colorbomb", "cs2_crossbomb", "cs2_hammer");

			sArray.add("cs2_time");

			// Each base name gets the suffixes 1 to 3, for example cs2_bomb1, cs2_bomb2 and
			// cs2_bomb3, giving 15 consumable offers; onPurchaseSuccess turns that suffix back
			// into an index into its quantity table.
			for (int f = 0; f < sArray.size; f++)
			{
				for (int i = 1; i < 4; i++)
				{
					offer = new Offer();
					offer.setType(OfferType.CONSUMABLE);
					offer.setIdentifier(sArray.get(f) + i);
					pmc.addOffer(offer);
				}
			}

			offer = new Offer();
			offer.setType(OfferType.CONSUMABLE);
			offer.setIdentifier("cs2_superproposal");
			pmc.addOffer(offer);

			// add unlock entitlement
			offer = new Offer();
			// Unlike the packs above, this offer is an entitlement rather than a consumable.
			offer.setType(OfferType.ENTITLEMENT);
			offer.setIdentifier("unlock");
			pmc.addOffer(offer);

			// Passing this object as observer routes the library's results to the handle callbacks
			// below; the true flag asks the manager to fetch offer information, which
			// handlePurchase later reads through getInformation.
			cMain.thisPtr.purchaseManager.install(thisPtr, pmc, true);
			thisPtr.doConsumes();
		}

		return true;
	}

	// singleton
	public static cPlayerData instance()
	{
		// Null before init and after dispose.
		return thisPtr;
	}

	// reset all saved values to their defaults
	public static void setDefaults()
	{
		// Every default is put in memory first and written with one flush at the end. Power-ups
		// start at 3 hammers and 2 of each other kind.
		int i;

		// Tips are eight separate keys, tip1 to tip8, all cleared.
		for (i = 1; i < 9; i++)
		{
			data.putBoolean("tip" + String.valueOf(i), false);
		}
		data.putBoolean(TIME_TIP, false);

		data.putInteger(HAMMERS, 3);
		data.putInteger(BOMBS, 2);
		data.putInteger(CROSSBOMBS, 2);
		data.putInteger(PRESENTS, 2);
		data.putInteger(HOURGLASSES, 2);
		data.putInteger(MAX_DONE_LEVEL, 0);
		data.putInteger(HINT_TIME, 3);
		data.putBoolean(PURCHASE_MADE, false);
		data.putBoolean(ENABLED_RESCUE_ADS, true);
		data.putBoolean(MUSIC_ENABLED, true);
		data.putBoolean(SFX_ENABLED, true);
		data.putBoolean(ASK_FOR_REVIEW, true);
		data.putBoolean(FORCE_POWERUPS, false);
		// LAST_BONUS_DAY starts as today's day of the year, 1 to 366; on the 14th of February, for
		// example, it is 31 + 14 = 45.
		Calendar now = Calendar.getInstance();
		int day_of_year = 0;
		if (now != null)
		{
			day_of_year = now.get(Calendar.DAY_OF_YEAR);
		}
		data.putInteger(LAST_BONUS_DAY, day_of_year);
		data.putBoolean(SHOW_DAILY_HELPER, true);
		data.putBoolean(ORNAMENTS_TIP_TREE, true);
		data.putBoolean(NEED_TO_START_ORNAMENT_HELP, true);
		data.putBoolean(NEED_CONSENT, true);
		data.putInteger(REWARDED_ADS_WATCHED, 0);

		// One star slot per level for up to 1010 levels, saved as 1010 comma-separated zeros;
		// integrityCheck later checks only the first getMaxLevel entries.
		int star_arr[] = new int[1010];
		for (i = 0; i < 1010; i++)
		{
			star_arr[i] = 0;
		}
		setIntArray(cPlayerData.STARS, star_arr);

		// ORNAMENTS_SETUP is not cleared here, so a forced reset of a save that already has
		// ornament data leaves that data as it is.
		setupOrnaments();

		// Written after every other value so that init treats the save as set up only once all the
		// defaults exist.
		data.putBoolean("data_setup", true);

		data.flush();
	}

	public static void setupOrnaments()
	{
		// we need to make sure ornaments are all setup ok
		if (!cPlayerData.getBoolean(cPlayerData.ORNAMENTS_SETUP, false))
		{
			// need to setup everything
			// send the boolean array for ornaments collected (all false)
			Boolean ball[] = new Boolean[52];
			// One ornament per week of the year, 52 in all, each starting uncollected.
			for (int i = 0; i < 52; i++)
			{
				ball[i] = false;
			}
			cPlayerData.setBooleanArray(cPlayerData.ORNAMENTS_COLLECTED, ball);

			// send the integer array for the weekly progress (all 0)
			int iall[] = new int[52 * 4];
			// Four progress counters per week, 52 × 4 = 208 ints.
			for (int i = 0; i < 52 * 4; i++)
			{
				iall[i] = 0;
			}
			cPlayerData.setIntArray(cPlayerData.ORNAMENTS_WEEKLY_PROGRESS, iall);

			// mark it as a week we need to do ornament setup
			cPlayerData.setBoolean(cPlayerData.NEED_TO_SETUP_ORNAMENTS, true);

			// set the current week to 1
			cPlayerData.setInteger(cPlayerData.ORNAMET_CURRENT_WEEK, 1);

			// set the time for when the week ends
			cPlayerData.setLong(cPlayerData.ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 7L), false);

			// force the ornament help to be shown
			cPlayerData.setBoolean(cPlayerData.ORNAMENT_FORCE_HELP, true);

			// we have setup all the ornaments feature, so record that fact
			cPlayerData.setBoolean(cPlayerData.ORNAMENTS_SETUP, true, true);
		}
		// pass the current week (capped at 52) on to the instant games layer
		int week = cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK);
		// Weeks above 52 are clamped, so a stored 60 is sent as 52; this runs on every call,
		// whether or not the defaults block ran, and it needs cMain's fbInstantGames to exist.
		if (week > 52)
		{
			week = 52;
		}
		cMain.thisPtr.fbInstantGames.setInt("current_ornament_week", week);
	}

	/**
	 * True only when the entry exists and its text matches one of the given values, ignoring case,
	 * with "0" and "1" read as false and true. For example, a stored 1 checked against "true" and
	 * "false" becomes "true" and passes, "yes" fails and a missing key fails.
	 */
	public static boolean isValidBooleanObject(Map m, String sEntry, Object... objects)
	{
		Object obj = m.get(sEntry);
		if (obj == null)
		{
			return false;
		}
		// The comparison is done on text, so a stored String "TRUE" and a Boolean true both pass.
		String sBoolean = obj.toString();

		// accept 0 and 1 as false and true
		if (sBoolean.equals("0"))
		{
			sBoolean = "false";
		}
		if (sBoolean.equals("1"))
		{
			sBoolean = "true";
		}

		for (int i = 0; i < objects.length; i++)
		{
			if (String.valueOf(objects[i]).toLowerCase().equals(sBoolean.toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isValidBoolean(Map m, String sEntry)
	{
		return isValidBooleanObject(m, sEntry, "true", "false");
	}

	/**
	 * True when the entry parses as a long. With allow_negative false, a negative value is reset
	 * to 0 and flushed at once, yet it is still reported valid, so callers do not treat it as
	 * missing.
	 */
	public static boolean isValidLong(Map m, String sEntry, boolean allow_negative)
	{
		Object obj = m.get(sEntry);
		if (obj == null)
		{
			return false;
		}
		String str_int = obj.toString();

		try
		{
			// Long.valueOf throws NumberFormatException on text such as "12a", or on a number
			// beyond the long range, and the catch turns that into false.
			long lRetVal = Long.valueOf(str_int);
			if (!allow_negative && lRetVal < 0)
			{
				setLong(sEntry, 0L, true);
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Same rules as isValidLong for an int: for example "3000000000" overflows int, so it is
	 * logged through cMain.trace and reported invalid, while "-4" is rewritten to 0 and reported
	 * valid.
	 */
	public static boolean isValidInteger(Map m, String sEntry, boolean allow_negative)
	{
		Object obj = m.get(sEntry);
		if (obj == null)
		{
			return false;
		}

		String str_int = obj.toString();

		try
		{
			int iRetVal = Integer.valueOf(str_int);
			if (!allow_negative && iRetVal < 0)
			{
				setInteger(sEntry, 0, true);
			}
			return true;
		}
		catch (Exception e)
		{
			cMain.trace("Exception: " + e.toString());
			return false;
		}
	}

	/**
	 * Repairs the loaded save in memory. Missing or unparsable entries get fallback values,
	 * negative counts are zeroed, out-of-range stars are cleared and the ornament entries are
	 * rebuilt, followed by one flush. Returns true only when corruptList is empty, and only the
	 * five power-up counts and MAX_DONE_LEVEL are added to it here, so other repairs do not change
	 * the result.
	 */
	public static boolean integrityCheck()
	{
		// Every isValid test below reads this map, while all repairs are written through data.
		Map m = data.get();

		for (int i = 1; i < 9; i++)
		{
			if (!isValidBoolean(m, "tip" + String.valueOf(i)))
			{
				data.putBoolean("tip" + String.valueOf(i), false);
			}
		}

		if (!isValidBoolean(m, TIME_TIP))
		{
			data.putBoolean(TIME_TIP, false);
		}

		// ########### integers #############
		if (!isValidInteger(m, HAMMERS, false))
		{
			corruptList.add(HAMMERS);
			setInteger(HAMMERS, 3);
		}
		if (!isValidInteger(m, BOMBS, false))
		{
			corruptList.add(BOMBS);
			setInteger(BOMBS, 3);
		}
		if (!isValidInteger(m, CROSSBOMBS, false))
		{
			corruptList.add(CROSSBOMBS);
			setInteger(CROSSBOMBS, 3);
		}
		if (!isValidInteger(m, PRESENTS, false))
		{
			corruptList.add(PRESENTS);
			setInteger(PRESENTS, 3);
		}
		if (!isValidInteger(m, HOURGLASSES, false))
		{
			corruptList.add(HOURGLASSES);
			setInteger(HOURGLASSES, 3);
		}
		if (!isValidInteger(m, MAX_DONE_LEVEL, false))
		{
			corruptList.add(MAX_DONE_LEVEL);
			setInteger(MAX_DONE_LEVEL, 10);
		}
		if (!isValidInteger(m, HINT_TIME, false))
		{
			setInteger(HINT_TIME, 3);
		}

		// ############ boolean values ##############
		if (!isValidBoolean(m, PURCHASE_MADE))
		{
			data.putBoolean(PURCHASE_MADE, false);
		}
		if (!isValidBoolean(m, ENABLED_RESCUE_ADS))
		{
			data.putBoolean(ENABLED_RESCUE_ADS, true);
		}
		if (!isValidBoolean(m, MUSIC_ENABLED))
		{
			setBoolean(MUSIC_ENABLED, true);
		}
		if (!isValidBoolean(m, SFX_ENABLED))
		{
			setBoolean(SFX_ENABLED, true);
		}
		if (!isValidBoolean(m, ASK_FOR_REVIEW))
		{
			setBoolean(ASK_FOR_REVIEW, true);
		}
		if (!isValidBoolean(m, FORCE_POWERUPS))
		{
			setBoolean(FORCE_POWERUPS, true);
		}
		// LAST_BONUS_DAY may be negative, so only a missing or unparsable value is replaced, with
		// -1.
		if (!isValidInteger(m, LAST_BONUS_DAY, true))
		{
			setInteger(LAST_BONUS_DAY, -1);
		}
		if (!isValidBoolean(m, SHOW_DAILY_HELPER))
		{
			setBoolean(SHOW_DAILY_HELPER, true);
		}
		if (!isValidBoolean(m, ORNAMENTS_TIP_TREE))
		{
			setBoolean(ORNAMENTS_TIP_TREE, true);
		}

		// ############# integer ranges #################
		int max_level = cMain.thisPtr.getLevelParser().getMaxLevel();
		boolean bStarFix = false;
		int iStars[] = null;
		try
		{
			// Any failure drops to the catch and rebuilds the stars, for example a non-numeric
			// token, a missing key (which reads as "" and fails to parse) or a stored list shorter
			// than max_level.
			iStars = getIntArray(STARS);
			for (int i = 0; i < max_level; i++)
			{
				int nStars = iStars[i];
				if (nStars < 0 || nStars > 3)
				{
					iStars[i] = 0;
					bStarFix = true;
				}
			}
			if (bStarFix)
			{
				setIntArray(cPlayerData.STARS, iStars);
			}
		}
		catch (Exception e)
		{
			// rebuild the stars from the highest completed level
			if (isValidInteger(m, MAX_DONE_LEVEL, false))
			{
				int iMaxDoneLevel = getInteger(MAX_DONE_LEVEL);
				iStars = new int[max_level];
				for (int i = 0; i < max_level; i++)
				{
					// Inclusive bound: MAX_DONE_LEVEL 4 gives 3,3,3,3,3 and then zeros, and the
					// rebuilt array has exactly max_level entries. When MAX_DONE_LEVEL is itself
					// invalid, the stars are left untouched.
					if (i <= iMaxDoneLevel)
					{
						iStars[i] = 3;
					}
					else
					{
						iStars[i] = 0;
					}
				}
				setIntArray(cPlayerData.STARS, iStars);
			}
		}

		if (!isValidBoolean(m, ORNAMENTS_SETUP))
		{
			setBoolean(ORNAMENTS_SETUP, true);
		}
		try
		{
			// check it to see if its valid: 52 entries, each true or false
			if (!data.getString(ORNAMENTS_COLLECTED, "").matches("(?i)((true|false),){51}(true|false)"))
			{
				throw new IllegalStateException(ORNAMENTS_COLLECTED);
			}
		}
		catch (Exception e)
		{
			String sArray = data.getString(ORNAMENTS_COLLECTED);
			boolean need_to_set_defaults = true;
			if (sArray != null)
			{
				// With exactly 52 tokens the entry is patched token by token: anything other than
				// true or false, in any case, becomes false and the string is rebuilt. Any other
				// count, such as 51 tokens, falls through to the full reset below.
				String split[] = sArray.split(",");
				// only repair the entry when it has the right number of values
				if (split.length == 52)
				{
					need_to_set_defaults = false;

					// make sure all items are true or false
					if (split.length == 52)
					{
						String sNew = "";
						boolean changed_anything = false;
						for (int i = 0; i < split.length; i++)
						{
							if (!split[i].toLowerCase().equals("false") && !split[i].toLowerCase().equals("true"))
							{
								split[i] = String.valueOf(false);
								changed_anything = true;
							}
						}
						if (changed_anything)
						{
							// create a new string
							for (int i = 0; i < split.length; i++)
							{
								if (i != 0)
								{
									sNew += ",";
								}
								sNew += split[i];
							}
							data.putString(ORNAMENTS_COLLECTED, sNew);
						}
					}
				}
			}

			// The reset writes 52 false values in memory; the flush at the end of the method
			// persists them.
			if (need_to_set_defaults)
			{
				// create a completely reset boolean array
				Boolean bArray[] = new Boolean[52];
				for (int i = 0; i < 52; i++)
				{
					bArray[i] = false;
				}
				setBooleanArray(ORNAMENTS_COLLECTED, bArray);
			}
		}

		// check if the NEED_TO_SETUP_ORNAMENTS boolean exists
		if (!isValidBoolean(m, NEED_TO_SETUP_ORNAMENTS))
		{
			setBoolean(NEED_TO_SETUP_ORNAMENTS, false);
		}
		// check the ORNAMET_CURRENT_WEEK exists
		if (!isValidInteger(m, ORNAMET_CURRENT_WEEK, false))
		{
			// restore it from the last collected week in the boolean array
			Boolean collected[] = getBooleanArray(ORNAMENTS_COLLECTED);
			int highest_level = 1;
			for (int i = 0; i < 52; i++)
			{
				if (collected[i])
				{
					// index 1 collected gives week 3, the week after the collected one
					highest_level = i + 2;
				}
			}
			setInteger(ORNAMET_CURRENT_WEEK, highest_level);
		}
		if (!isValidLong(m, ORNAMENT_WEEK_ENDTIME, false))
		{
			// The new end time is seven days from now, 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms
			// added to the current clock.
			setLong(ORNAMENT_WEEK_ENDTIME, System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 7L), false);
		}

		if (!isValidBoolean(m, ORNAMENT_FORCE_HELP))
		{
			setBoolean(ORNAMENT_FORCE_HELP, true);
		}
		if (!isValidBoolean(m, ORNAMENTS_SETUP))
		{
			setBoolean(ORNAMENTS_SETUP, true);
		}
		// Checks only that every token parses as an int; the number of entries is not checked.
		try
		{
			// check it to see if its valid
			getIntArray(ORNAMENTS_WEEKLY_PROGRESS);
		}
		catch (Exception e1)
		{
			int iall[] = new int[52 * 4];
			for (int i = 0; i < 52 * 4; i++)
			{
				iall[i] = 0;
			}
			// this is the best we can do now, reset this value
			setIntArray(ORNAMENTS_WEEKLY_PROGRESS, iall);
		}
		// pass the current week (capped at 52) on to the instant games layer
		int week = cPlayerData.getInteger(cPlayerData.ORNAMET_CURRENT_WEEK);
		if (week > 52)
		{
			week = 52;
		}
		cMain.thisPtr.fbInstantGames.setInt("current_ornament_week", week);

		if (!isValidBoolean(m, "data_setup"))
		{
			setBoolean("data_setup", true);
		}

		// This one flush persists every in-memory repair above; the only earlier writes to disk
		// are the negative-value resets inside isValidInteger and isValidLong.
		data.flush();
		if (corruptList.size == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Runs much the same checks as integrityCheck but only appends a short label for each failing
	 * entry to integrityString. Nothing is written, because every integer and long test here
	 * allows negatives. Returns true when no label was added.
	 */
	public static boolean integrityCheckOnlyNoFixing()
	{
		integrityString = "";
		Map m = data.get();

		for (int i = 1; i < 9; i++)
		{
			if (!isValidBoolean(m, "tip" + String.valueOf(i)))
			{
				integrityString += "tip" + i + ",";
			}
		}

		if (!isValidBoolean(m, TIME_TIP))
		{
			integrityString += "time_tip,";
		}

		// ########### integers #############
		if (!isValidInteger(m, HAMMERS, true))
		{
			integrityString += "hammers,";
		}
		if (!isValidInteger(m, BOMBS, true))
		{
			integrityString += "bombs,";
		}
		if (!isValidInteger(m, CROSSBOMBS, true))
		{
			integrityString += "crossbombs,";
		}
		if (!isValidInteger(m, PRESENTS, true))
		{
			integrityString += "presents,";
		}
		if (!isValidInteger(m, HOURGLASSES, true))
		{
			integrityString += "hourglasses,";
		}
		if (!isValidInteger(m, MAX_DONE_LEVEL, true))
		{
			integrityString += "max_done_level,";
		}
		if (!isValidInteger(m, HINT_TIME, true))
		{
			integrityString += "hint_time,";
		}

		// ############ boolean values ##############
		if (!isValidBoolean(m, PURCHASE_MADE))
		{
			integrityString += "purchase_made,";
		}
		if (!isValidBoolean(m, ENABLED_RESCUE_ADS))
		{
			integrityString += "rescue_ads,";
		}
		if (!isValidBoolean(m, MUSIC_ENABLED))
		{
			integrityString += "music_enabled,";
		}
		if (!isValidBoolean(m, SFX_ENABLED))
		{
			integrityString += "sfx_enabled,";
		}
		if (!isValidBoolean(m, ASK_FOR_REVIEW))
		{
			integrityString += "ask_for_review,";
		}
		if (!isValidBoolean(m, FORCE_POWERUPS))
		{
			integrityString += "force_powerups,";
		}
		if (!isValidInteger(m, LAST_BONUS_DAY, true))
		{
			integrityString += "last_bonus_day,";
		}
		if (!isValidBoolean(m, SHOW_DAILY_HELPER))
		{
			integrityString += "show_daily_helper,";
		}
		if (!isValidBoolean(m, ORNAMENTS_TIP_TREE))
		{
			integrityString += "ornaments_tip_tree,";
		}

		// ############# integer ranges #################
		int max_level = cMain.thisPtr.getLevelParser().getMaxLevel();
		boolean bStarFix = false;
		try
		{
			// Out-of-range stars are zeroed only in this local copy, which is never saved.
			int iStars[] = getIntArray(STARS);
			for (int i = 0; i < max_level; i++)
			{
				int nStars = iStars[i];
				if (nStars < 0 || nStars > 3)
				{
					iStars[i] = 0;
					bStarFix = true;
				}
			}
			if (bStarFix)
			{
				integrityString += "stars out of range,";
			}
		}
		catch (Exception e)
		{
			integrityString += "exception accessing stars,";
		}

		if (!isValidBoolean(m, ORNAMENTS_SETUP))
		{
			integrityString += "ornaments_setup,";
		}
		try
		{
			// check it to see if its valid
			getBooleanArray(ORNAMENTS_COLLECTED);
		}
		catch (Exception e)
		{
			integrityString += "exception_ornaments_collected,";
		}

		// check if the NEED_TO_SETUP_ORNAMENTS boolean exists
		if (!isValidBoolean(m, NEED_TO_SETUP_ORNAMENTS))
		{
			integrityString += "need_to_setup_ornaments,";
		}
		// check the ORNAMET_CURRENT_WEEK exists
		if (!isValidInteger(m, ORNAMET_CURRENT_WEEK, true))
		{
			integrityString += "ornament_current_week,";
		}

		// check the ORNAMENT_WEEK_ENDTIME exists
		if (!isValidLong(m, ORNAMENT_WEEK_ENDTIME, true))
		{
			integrityString += "ornament_week_endtime,";
		}

		if (!isValidBoolean(m, ORNAMENT_FORCE_HELP))
		{
			integrityString += "ornament_force_help,";
		}

		if (!isValidBoolean(m, ORNAMENTS_SETUP))
		{
			integrityString += "ornaments_setup,";
		}

		try
		{
			// check it to see if its valid
			getIntArray(ORNAMENTS_WEEKLY_PROGRESS);
		}
		catch (Exception e1)
		{
			integrityString += "ornaments_weekly_progress,";
		}

		if (!isValidBoolean(m, "data_setup"))
		{
			integrityString += "data_setup,";
		}

		if (integrityString != "")
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * False until init has created both the instance and the store, and the store reports that
	 * loading has finished.
	 */
	public static boolean isReady()
	{
		if (thisPtr == null || data == null || !data.isReady())
		{
			return false;
		}
		return true;
	}

	/**
	 * True only once an instance and store exist and the store reports a failed load.
	 */
	public static boolean isLoadError()
	{
		if (thisPtr == null || data == null || !data.isLoadError())
		{
			return false;
		}
		return true;
	}

	public static void setLong(String sName, long value, boolean flush)
	{
		data.putLong(sName, value);
		if (flush)
		{
			data.flush();
		}
	}

	public static long getLong(String sName, long defaultval)
	{
		return data.getLong(sName, defaultval);
	}

	public static int getInteger(String sName)
	{
		return getInteger(sName, 0);
	}

	public static int getInteger(String sName, int defaultval)
	{
		return data.getInteger(sName, defaultval);
	}

	public static void setInteger(String sName, int value)
	{
		setInteger(sName, value, false);
	}

	public static void setInteger(String sName, int value, boolean flush)
	{
		data.putInteger(sName, value);
		if (flush)
		{
			data.flush();
		}
	}

	/**
	 * Reads with a default of 0, so adding 5 to a missing key stores 5; the sum is not flushed,
	 * and int overflow wraps around.
	 */
	public static void addInteger(String sName, int add)
	{
		int value = getInteger(sName);
		value += add;
		data.putInteger(sName, value);
	}

	public static boolean getBoolean(String sBooleanName)
	{
		return getBoolean(sBooleanName, false);
	}

	public static boolean getBoolean(String sBooleanName, boolean defaultval)
	{
		return data.getBoolean(sBooleanName, defaultval);
	}

	public static void setBoolean(String sBooleanName, boolean value)
	{
		setBoolean(sBooleanName, value, false);
	}

	public static void setBoolean(String sBooleanName, boolean value, boolean flush)
	{
		data.putBoolean(sBooleanName, value);
		if (flush)
		{
			data.flush();
		}
	}

	// from here follows general functions that allow the saving and reading of preferences

	// set the array for an integer set
	public static void setIntArray(String sArrayName, int iArray[])
	{
		setIntArray(sArrayName, iArray, false);
	}

	/**
	 * Serialises as comma-joined decimal text, for example {3,0,2} becomes "3,0,2", and an empty
	 * array is stored as "".
	 */
	public static void setIntArray(String sArrayName, int iArray[], boolean flush)
	{
		String sText = "";
		for (int i = 0; i < iArray.length; i++)
		{
			if (i != 0)
			{
				sText += ",";
			}
			sText += String.valueOf(iArray[i]);
		}
		data.putString(sArrayName, sText);
		if (flush)
		{
			data.flush();
		}
	}

	/**
	 * A missing key reads as "", which splits into one empty token, so Integer.valueOf throws
	 * NumberFormatException; integrityCheck relies on that throw to detect bad data.
	 */
	public static int[] getIntArray(String sArrayName)
	{
		String sText = data.getString(sArrayName, "");
		String split[] = sText.split(",");

		int iRetVal[] = new int[split.length];
		for (int i = 0; i < split.length; i++)
		{
			iRetVal[i] = Integer.valueOf(split[i]);
		}
		return iRetVal;
	}

	// set the array for a boolean set
	public static void setBooleanArray(String sArrayName, Boolean iBooleanArray[])
	{
		setBooleanArray(sArrayName, iBooleanArray, false);
	}

	public static void setBooleanArray(String sArrayName, Boolean iBooleanArray[], boolean flush)
	{
		String sText = "";
		for (int i = 0; i < iBooleanArray.length; i++)
		{
			if (i != 0)
			{
				sText += ",";
			}
			// A null element is written as the text "null".
			sText += iBooleanArray[i];
		}
		data.putString(sArrayName, sText);
		if (flush)
		{
			data.flush();
		}
	}

	/**
	 * Boolean.valueOf gives true only for "true", ignoring case, so any other token, "" included,
	 * becomes false; a missing key yields a one-element array holding false.
	 */
	public static Boolean[] getBooleanArray(String sArrayName)
	{
		String sText = data.getString(sArrayName, "");
		String split[] = sText.split(",");

		Boolean bArrayReturn[] = new Boolean[split.length];

		for (int i = 0; i < split.length; i++)
		{
			bArrayReturn[i] = Boolean.valueOf(split[i]);
		}
		return bArrayReturn;
	}

	public static void flush()
	{
		data.flush();
	}

	/**
	 * The identifier is stored before the purchase starts. The outcome arrives later through
	 * handlePurchase, handlePurchaseError or handlePurchaseCanceled. This needs cMain's purchase
	 * manager to be non-null.
	 */
	public static void attemptPurchase(String pItem)
	{
		// keep the session time while the purchase flow runs
		cMain.bKeepSessionTime = true;
		activeSku = pItem;

		cMain.thisPtr.purchaseManager.purchase(activeSku);
	}

	public static void simulatePurchase(String item)
	{
	}

	public void doConsumes()
	{
	}

	// ######################################
	// ########## interface stuff ###########
	// ######################################
	@Override
	public void handleInstall()
	{
	}

	@Override
	public void handleRestore(Transaction[] transactions)
	{
	}

	/**
	 * Restore and install failures are only logged; no stored state changes.
	 */
	@Override
	public void handleRestoreError(Throwable e)
	{
		Gdx.app.log("event", "Restore Error");
	}

	@Override
	public void handleInstallError(Throwable e)
	{
		Gdx.app.log("event", "Install Error");
	}

	public void doSkuConsume(String sku)
	{
		cMain.isValidMobile();
	}

	// ######################################
	// ### methods from purchase handling ###
	// ######################################
	@Override
	public void handlePurchase(Transaction transaction)
	{
		// The transaction's identifier replaces any value set by attemptPurchase, so
		// onPurchaseSuccess credits whatever the store reports.
		activeSku = transaction.getIdentifier();
		Information info = cMain.thisPtr.purchaseManager.getInformation(transaction.getIdentifier());
		if (info != null)
		{
			activeCurrency = info.getPriceCurrencyCode();
			// The price in cents is an Integer that can be null, in which case the cost is logged
			// as 0.
			if (info.getPriceInCents() != null)
			{
				activeCost = info.getPriceInCents();
			}
			else
			{
				activeCost = 0;
			}
			// For one store name the currency code is blanked before logging.
			if (cMain.thisPtr.purchaseManager != null && cMain.thisPtr.purchaseManager.storeName().equals("Amazon"))
			{
				activeCurrency = "";
			}
		}
		else
		{
			activeCurrency = "";
			activeCost = 0;
		}
		onPurchaseSuccess();
	}

	@Override
	public void handlePurchaseError(Throwable throwable)
	{
		// Errors and cancellations are handled alike: the identifier is cleared, nothing is
		// granted, and the scene receives false.
		activeSku = "";
		cScene.thisPtr.purchaseResult(false);
	}

	@Override
	public void handlePurchaseCanceled()
	{
		activeSku = "";
		cScene.thisPtr.purchaseResult(false);
	}

	/**
	 * Maps the purchased identifier to a power-up key and amount, adds it, logs the sale, sets
	 * both purchase flags with one flush, plays a sound and reports success. For example,
	 * cs2_hammer2 gives index 1, so 18 hammers, or 36 while cMain.bInappSpecial doubles the
	 * amounts.
	 */
	public void onPurchaseSuccess()
	{
		int multiplier = 1;
		if (cMain.bInappSpecial)
		{
			multiplier = 2;
		}

		// An identifier that matches none of these branches, such as the unlock entitlement,
		// grants nothing but is still logged and still sets the purchase flags.
		if (activeSku.contains("cs2_bomb"))
		{
			int iVals[] = { 8, 24, 100 };
			// replaceFirst strips the prefix so only the pack digit is parsed; the digit must be 1
			// to 3, matching the three offers per base name registered in init.
			int index = Integer.valueOf(activeSku.replaceFirst("cs2_bomb", "")) - 1;
			addInteger(BOMBS, iVals[index] * multiplier);
		}
		else if (activeSku.contains("cs2_crossbomb"))
		{
			int iVals[] = { 4, 12, 50 };
			int index = Integer.valueOf(activeSku.replaceFirst("cs2_crossbomb", "")) - 1;
			addInteger(CROSSBOMBS, iVals[index] * multiplier);
		}
		else if (activeSku.contains("cs2_colorbomb"))
		{
			int iVals[] = { 4, 12, 50 };
			int index = Integer.valueOf(activeSku.replaceFirst("cs2_colorbomb", "")) - 1;
			addInteger(PRESENTS, iVals[index] * multiplier);
		}
		else if (activeSku.contains("cs2_hammer"))
		{
			int iVals[] = { 5, 18, 80 };
			int index = Integer.valueOf(activeSku.replaceFirst("cs2_hammer", "")) - 1;
			addInteger(HAMMERS, iVals[index] * multiplier);
		}
		else if (activeSku.contains("cs2_time"))
		{
			int iVals[] = { 5, 15, 40 };
			int index = Integer.valueOf(activeSku.replaceFirst("cs2_time", "")) - 1;
			addInteger(HOURGLASSES, iVals[index] * multiplier);
		}
		else if (activeSku.contains("cs2_superproposal"))
		{
			// The bundle adds three kinds at once, 160, 120 and 80 when the multiplier is 2.
			addInteger(BOMBS, 80 * multiplier);
			addInteger(CROSSBOMBS, 60 * multiplier);
			addInteger(PRESENTS, 40 * multiplier);
		}
		// activeCost is in cents, so 199 is logged as 1.99.
		cMain.thisPtr.fbInstantGames.logPurchase(activeSku, (float)activeCost / 100.0f, activeCurrency);
		setBoolean(PURCHASE_MADE, true);
		// This flush also writes the power-up counts added above, which until now were only in
		// memory.
		setBoolean(FORCE_POWERUPS, true, true);
		fswSound.playSoundStatic("buy");
		activeSku = "";
		cScene.thisPtr.purchaseResult(true);
	}

	// ###################################################
	// ## code for obtaining all/some data from Adobe air
	// ## data
	// ###################################################

	private static void locateAdobeAirSOL(String directoryString)
	{
		// Walks a local directory recursively, parses every .sol file with fswSOLParser and copies
		// known keys into the store. The parsed list is read as key names each followed by their
		// value, stored as an int, a boolean or, for an Array, an int array. Each file parsed
		// without a GdxRuntimeException also sets load_old_sol to false with a flush.
		FileHandle fDir = Gdx.files.local(directoryString);
		FileHandle[] files = fDir.list();
		// look for a key word which we know will be in the AdobeAir save
		String sKeywords[] = { HAMMERS, BOMBS, CROSSBOMBS, PRESENTS, HOURGLASSES, TIME_TIP, MAX_DONE_LEVEL, HINT_TIME,
				PURCHASE_MADE, STARS, ENABLED_RESCUE_ADS };

		for (int i = 0; i < files.length; i++)
		{
			if (files[i].extension().equals("sol"))
			{
				try
				{
					byte bData[] = files[i].readBytes();

					fswSOLParser parser = new fswSOLParser();

					Array a = parser.parseData(bData);

					int match_index = 0;
					for (int sKeyword_index = 0; sKeyword_index < sKeywords.length; sKeyword_index++)
					{
						// indexOf with false compares by equals rather than identity, so the
						// keyword matches an equal string in the parsed list.
						match_index = a.indexOf(sKeywords[sKeyword_index], false);

						if (match_index == -1)
						{
							continue;
						}
						else
						{
							// The value is taken from the element right after the matching key.
							match_index++;
						}

						Object obj2 = a.get(match_index);

						if (obj2 instanceof Integer)
						{
							Integer int_entry = (Integer)obj2;
							Gdx.app.log("Setting " + sKeywords[sKeyword_index], "" + int_entry);
							setInteger(sKeywords[sKeyword_index], int_entry);
						}
						else if (obj2 instanceof Boolean)
						{
							Boolean b_value = (Boolean)obj2;
							Gdx.app.log("Setting " + sKeywords[sKeyword_index], "" + b_value);
							setBoolean(sKeywords[sKeyword_index], b_value);
						}
						else if (obj2 instanceof Array)
						{
							Array array_0 = (Array)obj2;
							// for stars this will be an integer
							int iStars[] = new int[array_0.size];
							for (int i_0 = 0; i_0 < array_0.size; i_0++)
							{
								iStars[i_0] = (Integer)array_0.get(i_0);
							}
							Gdx.app.log("Setting " + sKeywords[sKeyword_index], "");
							setIntArray(sKeywords[sKeyword_index], iStars);
						}
					}
					setBoolean("load_old_sol", false, true);
				}
				catch (GdxRuntimeException e)
				{
					Gdx.app.log("CM2", e.getMessage());
				}
			}

			// Subdirectories are searched by extending the path with the child's name.
			if (files[i].isDirectory())
			{
				locateAdobeAirSOL(directoryString + "/" + files[i].name());
			}
		}

	}

	/**
	 * Clears only the instance pointer; isReady then reports false, and the next init creates a
	 * fresh store because the constructor finds no instance.
	 */
	public void dispose()
	{
		thisPtr = null;
	}
}
