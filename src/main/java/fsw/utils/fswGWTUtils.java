package fsw.utils;

import java.util.Date;

public class fswGWTUtils
{
	public static int getDayOfYear()
	{
		Date today  = new Date();
		return 0;
	}
}
