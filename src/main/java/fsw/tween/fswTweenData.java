package fsw.tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Method;

import fsw.utils.fswMainPointers;

/**
 * One tween on one object. Every property shares a single time and delay, and update returns true
 * once time is complete.
 */
public class fswTweenData {
    public Object                   object;					// pointer to the object we are editing
    public fswTweenValue            x;
    public fswTweenValue            y;
    public fswTweenValue            sx;
    public fswTweenValue            sy;
    public fswTweenValue            rotation;
    public fswTweenValue            alpha;
    public fswTweenValue            time;					// the time between x - y
    public fswTweenValue            delay; 					// delay amount
    public fswTweenerCallback       onStart; 				// run once when delay reaches zero
    public fswTweenerCallback       onUpdate; 				// runs once every frame
    public fswTweenerCallback       onComplete; 			// runs once when the tween completes
    private boolean                 bSendOnStart; 			// used to prevent multiple calls to the onstart callback function
    private boolean                 bSendOnComplete; 		// used to prevent multiple calls to the oncomplete callback function
    private Class[]                 setMethodArgs; 			// this is used to find the methods like setX, setY for the object

    public fswTweenData(Object _object) {
        object              = _object;
        bSendOnStart 		= true;
        bSendOnComplete 	= true;

        onComplete 			= null;
        onStart  			= null;
        onUpdate  			= null;
        time 				= null;
        delay 				= null;
        x 					= null;
        y 					= null;
        sx 					= null;
        sy 					= null;
        rotation 			= null;
        alpha				= null;
        setMethodArgs 		= new Class[1];
        // Setters are looked up with one primitive float parameter, so setX(float) matches but
        // setX(Float) would not.
        setMethodArgs[0] 	= float.class;
    }

    /**
     * Needs time and delay to be set (see isValid). Nothing else moves until the delay finishes,
     * and the frame that finishes it also applies that same _dt to every property.
     */
    public boolean update(float _dt) {
        delay.update(_dt);
        if(false == delay.isComplete())
            return false;

        // Run on start and clear input of using another cb for now.
        if(bSendOnStart){
            bSendOnStart = false;
            if(null != onStart)
                onStart.invoke();
        }

        // now we do the object update mubers if they are present
        updateValue(x,  "setX", _dt);
        updateValue(y,  "setY", _dt);
        updateValue(sx, "setScaleX", _dt);
        updateValue(sy, "setScaleY", _dt);
        updateValue(rotation, "setRotation", _dt);
        // This is an exact class-name match, so only Label itself changes alpha through its color.
        // Subclasses go through a setAlpha setter.
        if(!object.getClass().getName().equals("com.badlogic.gdx.scenes.scene2d.ui.Label")) {
            updateValue(alpha, "setAlpha", _dt);
        } else {
            updateLabelAlphaValue(alpha, _dt);
        }
        // time advances after the properties. Its length equals theirs, so it completes on the
        // same frame.
        time.update(_dt);

        if(null != onUpdate)
            onUpdate.invoke();
        // This fires once, on the first call that finds time complete, even if the tween is
        // updated again (finishTween) before the tweener removes it.
        if(time.isComplete() && bSendOnComplete) {
            bSendOnComplete = false;
            if(null != onComplete)
                onComplete.invoke();
        }

        return time.isComplete();
    }

    private void updateLabelAlphaValue(fswTweenValue _value, float _dt){
        if(_value == null) {
            return;
        } else {
            Label label = (Label)object;
            Color color = label.getColor();
            color.a = _value.update(_dt);
            label.setColor(color);
        }
    }

    private void updateValue(fswTweenValue _value, String _methodName, float _dt) {
        if(_value != null) {
            try {
                // We store the method of the set for better performance.
                Method method = _value.setMethod;
                if(method == null) {
                    method 				  = ClassReflection.getMethod(object.getClass(), _methodName, setMethodArgs);
                    _value.setMethod      = method;
                }
                method.invoke(object, _value.update(_dt));
            } catch (Exception e) {
                fswMainPointers.fbInstantGames.addFirebaseLog("fswTweenData.updateValue Exception: " + e.getMessage());
                Gdx.app.log("fswTweenData.updateValue", "Exception: " + e.getMessage());
                System.out.println("Exception: " + e.getMessage());
                fswMainPointers.fbInstantGames.logException(e);
            }
        }
    }

    public boolean isComplete() {
        // Invalid data reports complete so the tweener drops it.
        if(!isValid())
            return true;
        return time.isComplete();
    }

    public boolean isValid() {
        return     null != time
                && null != delay;
    }
}
