/*
 * Supplies a day-of-year value; the shown body always returns 0.
 */
package fsw.utils;

public class fswGWTUtils
{
	public static int getDayOfYear()
	{
		return 0;
	}
}
