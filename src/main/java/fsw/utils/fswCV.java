/*
 * String and number conversions; si and sf throw NumberFormatException when the text does not
 * parse.
 */
package fsw.utils;

public class fswCV	//convert values
{
	public static String is(int i)
	{
		return String.valueOf(i);
	}

	public static String fs(float i)
	{
		return String.valueOf(i);
	}

	public static int si(String i)
	{
		return Integer.valueOf(i);
	}

	public static float sf(String i)
	{
		return Float.valueOf(i);
	}
}
