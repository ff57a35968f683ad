/*
 * Contract for routing an input event of a given type to a named method on another object, with
 * extra parameters.
 */
package fsw.input;

public interface ifswInteractiveObject
{
	public void processInput(Object object, String methodName, int eventType, Object... params );
}
