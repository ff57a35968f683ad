/*
 * A single float eased from a start to an end value over a set duration, with the curve given by a
 * libgdx Interpolation. update adds dt times speed to a progress value in 0..1, maps it through
 * the curve and scales the start-to-end distance by the result. Once progress reaches 1 it returns
 * end on every call. setMethod holds a setter found by reflection, cached for fswTweenData.
 */
package fsw.tween;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.reflect.Method;

public class fswTweenValue {

    private Interpolation   interpolation;
    private float           start;
    private float           end;
    private float           dist;
    private float           curr;
    private float           speed;
    private float           interpTime;
    private boolean         bComplete;
    public  Method          setMethod; // this is here for quicker access, reflection slows things down

    public fswTweenValue(float _start, float _end, float _time, Interpolation _interpolation) {
        init(_start, _end, _time, _interpolation);
    }

    public void init(float _start, float _end, float _time, Interpolation _interpolation) {
        interpolation   = _interpolation;
        interpTime      = 0.0f;
        start           = _start;
        curr            = start;
        end             = _end;
        dist            = end - start;
        // Progress per second: a time of 0.5 gives 2, so a dt of 0.25 adds 0.5.
        speed           = 1.0f / _time;
        // A start equal to end, like the default 0-to-0 delay, is complete before any update.
        bComplete       =  (curr == end);
    }

    public float update(float _dt) {
        if(bComplete)
            return end;
        interpTime += _dt * speed;
        if(interpTime >= 1.0f) {
            interpTime = 1.0f;
            bComplete = true;
        }

        float lerpVal = interpolation.apply(interpTime);
        if(bComplete)
            curr = end;
        else
            curr  		= (lerpVal * dist) + start;
        return curr;
    }

    public void forceComplete(){
        interpTime = 1.0f;
    }

    public float getValue() {
        return curr;
    }

    public boolean isComplete() {
        return bComplete;
    }

}
