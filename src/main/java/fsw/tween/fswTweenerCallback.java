/*
 * Calls a named method on a target object by reflection when a tween starts, updates or completes,
 * passing the parameters stored at construction. The method is looked up once in the constructor,
 * and each invoke reuses it.
 */
package fsw.tween;

import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Method;

import fsw.utils.fswMainPointers;

public class fswTweenerCallback {
    public enum CallbackType {start, complete, update}

    private Object                          object;
    private Object[]                        params;
    private String                          methodName;
    private Method                          callback;
    private CallbackType                    type;

    public fswTweenerCallback(Object _object, String _methodName, CallbackType _type, Object... _params) {
        object              = _object;
        methodName          = _methodName;
        type                = _type;
        params 		     	= _params;
        callback        	= null;

        try {
            // The target method must take one Object[] parameter; if none is found the error is
            // logged, callback stays null and invoke only prints a message.
            callback = ClassReflection.getMethod(object.getClass(), methodName, Object[].class);
        }catch(Exception e) {
            fswMainPointers.fbInstantGames.addFirebaseLog("fswTweenerCallback Exception: " + e.getMessage());
            System.out.println("Exception: " + e.getMessage());
            fswMainPointers.fbInstantGames.logException(e);
        }
    }

    public void invoke() {
        if(null == callback) {
            System.out.println("Callback is null.");
            return;
        }

        try {
            // Wrapping params in a new array passes the stored array as that one argument instead
            // of spreading its items as separate arguments.
            callback.invoke(object, new Object[]{params});
        } catch (Exception e) {
            fswMainPointers.fbInstantGames.addFirebaseLog("fswTweenerCallback Invoke Exception: " + e.getMessage());
            System.out.println("Exception: "+e.getMessage());
            fswMainPointers.fbInstantGames.logException(e);
        }
    }

    public CallbackType getType() {
        return type;
    }
}
