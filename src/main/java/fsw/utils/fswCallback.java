/*
 * Deferred call to a method named methodName on classObject, looked up through libGDX reflection.
 * Arguments fixed at construction are passed first, followed by those given to invoke. The target
 * method must take a single Object[] parameter. When bSupportsDebounce is set, a re-entrant invoke
 * made while a call is still running is dropped. Because bDebounce is cleared on each path out of
 * invoke, later calls run normally.
 */
package fsw.utils;

import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Method;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class fswCallback {
  private String methodName;
  private Object classObject;
  private Object[] onCreationParams;

  private boolean bSupportsDebounce;
  private boolean bDebounce;

  public fswCallback(Object classObject, String methodName, boolean bSupportsDebounce) {
    this.bSupportsDebounce = bSupportsDebounce;
    this.bDebounce = false;
    this.classObject = classObject;
    this.methodName = methodName;
    this.onCreationParams = new Object[0];
  }

  public fswCallback(Object classObject, String methodName)
  {
      this(classObject, methodName, false);
  }

  public fswCallback(Object classObject, String methodName, boolean bSupportsDebounce, Object...creationParams)
  {
    this(classObject, methodName, bSupportsDebounce);

    // The creation arguments are copied into an array this object holds.
    onCreationParams = new Object[creationParams.length];

    for (int i = 0; i < creationParams.length; i++) {
      onCreationParams[i] = creationParams[i];
    }
  }

  public fswCallback(Object classObject, String methodName, Object...creationParams)
  {
    this(classObject, methodName, false, creationParams);
  }

  public boolean isMethodName(String methodName)
  {
    return this.methodName.equals(methodName);
  }

  public void invoke(Object...params)
  {
    // Only callbacks built with bSupportsDebounce can drop a call. Others run even while a call is
    // in progress.
    if (bSupportsDebounce) {
      if (bDebounce) {
        return;
      }
    }

    bDebounce = true;

    //add our new objects into the stream
    Object[] newParams = new Object[onCreationParams.length + params.length];

    int counter = 0;
    for (int i = 0; i < onCreationParams.length; i++, counter++) {
      newParams[counter] = onCreationParams[i];
    }
    for (int i = 0; i < params.length; i++, counter++) {
      newParams[counter] = params[i];
    }

    try {
      // The method is looked up on each call, by name and by a single Object[] parameter.
      Method method = ClassReflection.getMethod(this.classObject.getClass(), this.methodName, new Class[] {Object[].class});

      if (method != null) {
        // Wrapping newParams in an outer array makes it the single Object[] argument rather than
        // spreading it into separate arguments.
        method.invoke(this.classObject, new Object[]{newParams});
      }
    } catch (Exception e) {
    	// A lookup whose message contains "Method not found" only releases the lock, and the call
    	// is silently skipped.
    	if (e.getMessage().indexOf("Method not found") != -1)
			{
        bDebounce = false;
      }else
			{
				bDebounce = false;


        // Any other failure is logged and then rethrown as a RuntimeException. When a cause
        // exists, the message carries that cause's full stack trace.
        fswMainPointers.fbInstantGames.addFirebaseLog("Invoke: " + e.getMessage());

        final Throwable cause = e.getCause();

        if (cause != null) {
          final ByteArrayOutputStream baos = new ByteArrayOutputStream();
          final PrintStream ps = new PrintStream(baos);
          cause.printStackTrace(ps);
          ps.close();
          final String stacktrace = baos.toString();

					fswMainPointers.fbInstantGames.addFirebaseLog("processInput exception(1): " + stacktrace);


          throw new RuntimeException(stacktrace);
        } else {
          throw new RuntimeException(e);
        }
			}
    }

    //release lock
    bDebounce = false;
  }
}
