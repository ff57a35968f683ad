/*
 * Runs a list of property tweens on arbitrary objects, set up from a comma-separated string of
 * key:value entries. addTween fills "%r" placeholders from its arguments and turns the arguments
 * left over into callbacks. setupTweenValues parses the entries in two passes, reads each start
 * value through a reflected getter and registers one fswTweenData. update advances every
 * registered tween and drops finished ones, while removeTween, finishTween and isTweening find
 * tweens by their target object. Curves are picked by name from Interpolation or the two nested
 * classes.
 */
package fsw.tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.Method;

import fsw.utils.fswMainPointers;
import fsw.utils.fswString;

//TweenData{ object x, y, scaleX, scaleY, rotation, alpha, time, delay }

public class fswTweener {
    private Field[]                     tempFields;
    private Array<fswTweenData>         objects;

    public fswTweener(){
        objects = new Array<fswTweenData>();
    }

    /**
     * Each "%r" is replaced in order by the next arg, and every arg after those must be a
     * callback. Example: "x:%r,time:0.5" with args (100f, cb) becomes "x:100.0,time:0.5", leaving
     * cb at index 1.
     */
    public void addTween(Object _object, String _setting, Object... _args) {
        // Sort values and callbacks
        int startIndex = 0;
        while (_setting.contains("%r")) {
            _setting = fswString.replaceFirst(_setting, "%r", String.valueOf(_args[startIndex]));
            startIndex += 1;
        }
        fswTweenData tweenData = setupTweenValues(_object, _setting.split(","));

        while (startIndex < _args.length) {
            // Any other type throws ClassCastException here; a second callback of the same type
            // replaces the first.
            fswTweenerCallback callback = (fswTweenerCallback) _args[startIndex];
            if(callback.getType() == fswTweenerCallback.CallbackType.start) {
                tweenData.onStart = callback;
            }
            else if(callback.getType() == fswTweenerCallback.CallbackType.update) {
                tweenData.onUpdate = callback;
            }
            else if(callback.getType() == fswTweenerCallback.CallbackType.complete) {
                tweenData.onComplete = callback;
            }
            startIndex++;
        }
    }

    /**
     * Every property tween shares the time and curve found in the first pass, whatever the entry
     * order.
     */
    public fswTweenData setupTweenValues(Object _obj, String[] _settingArray) {
        String[]        settings            = null;              // settings for the tween
        fswTweenData        tweenData           = null;     		 // parsed data for the tween
        float               time                = 1.0f;          // default time value
        Interpolation       transition          = Interpolation.linear; // transition type

        // Construct the user interpolation type values
        try {
            tempFields = ClassReflection.getFields(_obj.getClass());
            tweenData               = new fswTweenData(_obj);
        } catch (Exception e) {
            fswMainPointers.fbInstantGames.addFirebaseLog("fswTweenData.setupTweenValues Exception: " + e.getMessage());
            Gdx.app.log("fswTweener.setupTweenValues","Exception: "+e.getMessage());
            System.out.println("Exception: "+e.getMessage());
            fswMainPointers.fbInstantGames.logException(e);
        }

        // Find the time and transition types now
        for(int i = 0; i < _settingArray.length; i++) {
            // First pass reads only time and transition, so a transition listed after x still
            // applies to x.
            settings = _settingArray[i].split(":");
            String key = fswString.replaceAll(settings[0], " ", "");
            switch (key) {
                case "time":        time 			= Float.valueOf(settings[1]); break;
                // The entry becomes "ignore:0" so the second pass skips it instead of handing the
                // curve name to Float.valueOf.
                case "transition":  _settingArray[i] 	= "ignore:0";  transition 	= getInterpolationType(settings[1]); break;
            }

            if(key.equals("time"))        time 			= Float.valueOf(settings[1]);
        }

        // Construct the tweens
        for(int i = 0; i < _settingArray.length; i++) {
            settings            = _settingArray[i].split(":");
            String key          = settings[0];
            key                 = fswString.replaceAll(key, " ", "");

            // if there's a plus sign then we want the value to be relative to the current value rather than absolute
            int relative;
            // A "+" anywhere in the key makes the target relative: with a current x of 12.7,
            // "+x:50" starts at 12.7 and ends at 62.
            if(fswString.indexOf(key, "+") != -1)       relative = 1;
            else                                            relative = 0;
            if(true == (relative > 0))                  key = fswString.replaceFirst(key,"+", "");

            float startValue = getMethodValue(_obj, key);
            // the relative offset is truncated to a whole number
            float endValue = Float.valueOf(settings[1]) + (int) (relative > 0 ? startValue : 0.0f);

            // check for key name and if it's a tween value then construct it with the values and settings
            switch (key) {
                case "x":         		tweenData.x      		= new fswTweenValue(startValue, endValue, time, transition); break;
                case "y":         		tweenData.y           	= new fswTweenValue(startValue, endValue, time, transition); break;
                case "sx":       		tweenData.sx         	= new fswTweenValue(startValue, endValue, time, transition); break;
                case "sy":       		tweenData.sy         	= new fswTweenValue(startValue, endValue, time, transition); break;
                case "rotation":  		tweenData.rotation  	= new fswTweenValue(startValue, endValue, time, transition); break;
                case "alpha":	  		tweenData.alpha			= new fswTweenValue(startValue, endValue, time, transition); break;
                // The time tween counts 0 to the given seconds over that many seconds;
                // fswTweenData treats its completion as the end of the whole tween.
                case "time":      		tweenData.time          = new fswTweenValue(startValue, endValue, time, Interpolation.linear); break;
                // The delay likewise counts 0 to d over d seconds, so a delay of 0 is complete at
                // once.
                case "delay":     		tweenData.delay         = new fswTweenValue(startValue, endValue, endValue, Interpolation.linear); break;// linear time
                case "ignore":    																													break;// ignore
                default:
                    System.out.println("Error key not found/allowed: " + key);
                    break;
            }

            // If our delay or time didn't get set somehow then we default it so we don't mess anything up.
            if(null == tweenData.delay)
                tweenData.delay 		= new fswTweenValue(0.0f, 0.0f, 0.0f, Interpolation.linear);
            // This runs inside the loop, so a later time or delay entry still replaces these
            // defaults. With no time entry the tween runs 0 to 1 over the default 1 second.
            if(null == tweenData.time)
                tweenData.time 		= new fswTweenValue(0.0f, time, time, Interpolation.linear);
        }

        // The check only prints; the data is registered either way.
        if(!tweenData.isValid())  System.out.println("Error: the setup tween is invalid.");
        objects.add(tweenData);

        if(null != settings)
            for(int i = 0; i < settings.length; i++)
                settings[i] = "";

        return tweenData;
    }

    private boolean doesFieldExist(Class _class, String _method) {
        try {
            // check regular interpolation types
            ClassReflection.getField(Interpolation.class, _method);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lookup order: "gravity" gives cGravity, then a static field of Interpolation with that name,
     * then a static field of cExtraInterpolation such as "elasticOutSmall"; a failure logs and
     * falls back to linear.
     */
    public Interpolation getInterpolationType(String type) {
        if(type.equals("gravity")) return cGravity.gravity;

        try {

            if(doesFieldExist(Interpolation.class, type)) {
                return (Interpolation) ClassReflection.getField(Interpolation.class, type).get(null);
            } else {
                return (Interpolation) ClassReflection.getField(cExtraInterpolation.class, type).get(null);
            }

        } catch (Exception e) {
            fswMainPointers.fbInstantGames.addFirebaseLog("fswTweenData.getInterpolationType Exception: " + e.getMessage());
            Gdx.app.log("fswTweener.getInterpolationType","Exception: "+e.getMessage());
            System.out.println("Exception: " + e.getMessage());
            return Interpolation.linear;
        }
    }

    // @TODO: - key use should be replaced with enum instead of string
    public float getMethodValue(Object _obj, String key){
        // These keys have no getter on the target and always start from 0.
        if(key.equals("time") || key.equals("delay") || key.equals("ignore")) return 0.0f;
        else {
            // The exact class-name test sends subclasses of Label to the reflection path below.
            if(key.equals("alpha") && _obj.getClass().getName().equals("com.badlogic.gdx.scenes.scene2d.ui.Label")) {
                Label label = (Label)_obj;
                com.badlogic.gdx.graphics.Color color = label.getColor();
                return color.a;
            } else {
                try {
                    // The getter name is "get" plus the key with its first letter upper-cased,
                    // e.g. "rotation" gives "getRotation"; an actor's sx and sy read getScaleX and
                    // getScaleY. The getter must return a float, and any failure yields 0.
                    String methodName = (_obj instanceof Actor && (key.equals("sx") || key.equals("sy"))) ? "getScale" + key.substring(1).toUpperCase()
                                      : "get" + String.valueOf(key.charAt(0)).toUpperCase() + key.substring(1);
                    Method method = ClassReflection.getMethod(_obj.getClass(), methodName);
                    return (Float) method.invoke(_obj);
                } catch (Exception e) {
                    fswMainPointers.fbInstantGames.addFirebaseLog("fswTweenData.getMethodValue Exception: " + e.getMessage());
                    Gdx.app.log("fswTweener.getMethodValue","Exception: "+e.getMessage());
                    System.out.println("Exception: "+e.getMessage());
                    return 0.0f;
                }
            }
        }
    }

    /**
     * Both loops use the count taken at entry, so a tween added from a callback during this call
     * is neither updated nor checked until the next call.
     */
    public void update(float _dt) {
        int size = objects.size;
        for(int i = 0; i < size; i++) {
            objects.get(i).update(_dt);
        }

        int i = 0; while(i < size) {
            if(objects.get(i).isComplete()) {
                objects.removeIndex(i);
                size -= 1;
                // Stepping back keeps i on the same slot, which now holds the element that
                // followed the removed one.
                i -= 1;
            }
            i += 1;
        }
    }

    // returns if the tween was removed
    public boolean removeTween(Object _object) {
        boolean result = false;
        int index;
        // Repeats the lookup until none is left, so every tween on the object is removed.
        do{
            index = getObjectTweenDataIndex(_object);
            if(-1 != index) {
                objects.removeIndex(index);
                result = true;
            }
        }while(-1 != index);
        return result;
    }

    /**
     * Drives each matching tween in 1-second steps until it completes, so its callbacks still
     * fire. Example: delay 0 and time 2.5 take three steps, with progress 0.4, 0.8, then clamped
     * to 1.
     */
    public void finishTween(Object _object) {
        if(false == isTweening(_object))
            return;
        int size = objects.size;
        for(int i = 0; i < size; ++i) {
            // Matching is by reference identity, here and in isTweening and
            // getObjectTweenDataIndex.
            if(objects.get(i).object == _object) {
                while(false == objects.get(i).isComplete()) {
                    objects.get(i).update(1.0f);
                }
            }
        }
    }

    public boolean isTweening(Object _object) {
        int size = objects.size;
        for(int i = 0; i < size; ++i) {
            if(objects.get(i).object == _object) {
                return true;
            }
        }
        return false;
    }

    private int getObjectTweenDataIndex(Object _object) {
        int size = objects.size;
        for(int i = 0; i < size; ++i)
            if(objects.get(i).object == _object)
                return i;
        return -1;
    }

    public void dispose() {

    }

    /**
     * Curve x + x² clamped to 1: x = 0.5 gives 0.75, and it reaches 1 near x = 0.618, then holds.
     */
    public static class cGravity extends Interpolation {
        private static final cGravity instance = new cGravity();
        public final static Interpolation gravity = instance;
        @Override
        public float apply (float x) {
            float t = x + x * x;
            return t > 1.0f ? 1.f : t;
        }
    }

    /**
     * Its own apply delegates to elasticOut; getInterpolationType reads the static field by name.
     */
    public static class cExtraInterpolation extends Interpolation {
        // looked up by name in getInterpolationType
        public final static ElasticOut elasticOutSmall = new ElasticOut(2, 8, 6, 1.25f);

        @Override
        public float apply (float a) {
            return elasticOut.apply(a);
        }
    }
}
