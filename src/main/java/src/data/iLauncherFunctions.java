/*
 * Launcher hooks the shared code calls, including localized string lookup with replacement
 * arguments.
 */
package src.data;

public interface iLauncherFunctions 
{
	public void doneOnCreate();
	public void setupLanguageXML();
	public void showMediationDebugger();
	public void share(String text, boolean bLeaderboard);
	public String getBuildFlavor();
	
	public String getString(String key, Object... replaces);
}
