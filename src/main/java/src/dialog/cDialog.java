/*
 * Dialog type whose condensed name is always an empty string.
 */
package src.dialog;

public class cDialog
{
	public String getCondensedName() 
	{ 
		return ""; 
	}
}
