/*
 * Holds a public integer x and y pair, with no behaviour.
 */
package src.scenes;

class cTweenParams
{
	public int x;
	public int y;
}
