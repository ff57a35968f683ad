/*
 * Drives a display object as a simple particle each frame. Velocity moves x, with a cosine wobble.
 * y follows a closed-form gravity curve over elapsed time, with a sine wobble. Rotation, alpha and
 * scale tweens are also updated, and the results are written to the object through
 * ifswParticleComponent. The component flags itself for removal when it leaves optional bounds,
 * when a decreasing alpha tween finishes, or when its object or tweens are gone. The pool then
 * runs componentRemoved, which fires onComplete.
 */
package fsw.components;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import fsw.utils.fswNumberTween;

public class fswParticleComponent extends fswComponent {
    public boolean bUseTime = false;
    private boolean bPause = false;

    public Runnable onComplete = null;
    public float rotation;
    public float y, x;
    private Vector2 _workerPoint = new Vector2();
    public Vector2 velocity = new Vector2();
    /**
     * maxTime defaults to Float.MAX_VALUE, so the time clamp has no effect until a caller lowers
     * it.
     */
    public float time, maxTime, initialY, gravity;
    private boolean bUseBounds, bConvertBoundsToGlobal;
    private Rectangle bounds = new Rectangle();
    public float xRad, xRadSpeed, xAmplitude;
    public float yRad, yRadSpeed, yAmplitude;
    public float rotationSpeed;
    public boolean bForceMaxTime;
    public fswNumberTween alpha = new fswNumberTween();
    public fswNumberTween scale = new fswNumberTween();
    public float delay;

    public fswParticleComponent() {
        reset();
    }

    public void reset() {
        bUseTime = false;
        bPause = false;
        onComplete = null;
        rotation = 0;
        y = x = 0;
        _workerPoint.set(0, 0);
        alpha.reset();
        scale.reset();
        alpha.value = 0;
        scale.value = 1;
        velocity.set(0, 0);
        time = 0;
        gravity = 0;
        bUseBounds = false;
        bounds.set(0, 0, 0, 0);
        xRad = 0;
        xRadSpeed = 0;
        xAmplitude = 0;
        yRad = 0;
        yRadSpeed = 0;
        yAmplitude = 0;
        delay = 0;
        initialY = 0;
        maxTime = Float.MAX_VALUE;
        bForceMaxTime = false;
    }

    /**
     * Reads the starting rotation, position, alpha and x scale from the object. initialY anchors
     * the y formula in update.
     */
    public void init(Object object) {
        super.init(object);
        ifswParticleComponent obj = (ifswParticleComponent) object;
        bPause = false;
        bUseTime = false;
        gravity = 0;
        velocity.set(0, 0);
        rotation = obj.getRotation();
        rotationSpeed = 0;
        y = x = obj.getX();
        y = obj.getY();
        initialY = obj.getY();
        alpha.value = obj.getAlpha();
        scale.value = obj.getScaleX();
        bUseBounds = false;

        xRad = 0;
        xRadSpeed = 0;
        xAmplitude = 0;
        yRad = 0;
        yRadSpeed = 0;
        yAmplitude = 0;
        delay = 0;
        maxTime = Float.MAX_VALUE;
        bForceMaxTime = false;
    }

    public void pause(boolean value) {
        bPause = value;
    }

    public void setBounds(int x, int y, int width, int height, boolean bConvertBoundsToGlobal) {
        bounds.set(x, y, width, height);
        bUseBounds = true;
        this.bConvertBoundsToGlobal = bConvertBoundsToGlobal;
    }

    /**
     * alpha and scale are nulled by poolDestroy, and _object by componentRemoved, so this guard
     * catches a component that is updated after teardown.
     */
    public void update(float dt) {
        if (alpha == null || scale == null || _object == null) {
            this.flagForRemoval(); //Something stopped the updates, like the object maybe.
            return;
        }

        if (bPause) return;
        // Leftover time from the final delay frame is dropped. With delay 0.05 and dt 0.1,
        // movement starts on that frame with a full dt.
        if (delay > 0) {
            delay -= dt;
            if (delay > 0) return;
        }

        if (bForceMaxTime) {
            time = maxTime;
        }

        x += ((velocity).x * dt);
        // The cosine term is added to x on every frame rather than applied once as an offset. With
        // xRad 0 and xAmplitude 2, x moves 2 units per update on top of the velocity.
        x += Math.cos(xRad) * xAmplitude;
        xRad += xRadSpeed * dt;
        yRad += yRadSpeed * dt;

        // y is recomputed from elapsed time rather than integrated. With gravity 10, time 2,
        // velocity.y -5, initialY 100 and no wobble, y = 20 - 10 + 100 = 110.
        y = (float) (0.5f * gravity * (time * time) + (velocity).y * time + initialY + Math.sin(yRad) * yAmplitude);

        rotation += rotationSpeed * dt;

        _object.setX(x);
        _object.setY(y);
        _object.setRotation(rotation);

        alpha.update(dt);
        scale.update(dt);

        if (alpha.bUsed) {
            _object.setAlpha(alpha.value);
        }

        if (scale.bUsed) {
            if (scale.bScaleX)
                _object.setScaleX(scale.value);

            if (scale.bScaleY)
                _object.setScaleY(scale.value);
        }

        // time advances after the y calculation, so the first update uses time 0 and places the
        // object at initialY plus the wobble.
        time += dt;

        if (time > maxTime) {
            time = maxTime;
        }

        if (bUseBounds) {
            _workerPoint.set(0, 0);
            // In global mode the check uses the object's local origin mapped to global
            // coordinates. Otherwise it uses the x and y just computed.
            if (bConvertBoundsToGlobal) {
                _workerPoint = _object.localToGlobal(_workerPoint);
            } else {
                _workerPoint.set(x, y);
            }
            if (!bounds.contains(_workerPoint.x, _workerPoint.y)) {
                flagForRemoval();
            }
        }

        if (alpha.isDone() && alpha.dir() < 0) {
            this.flagForRemoval();
        }
        // This branch only re-initialises the alpha tween with the current alpha and zero. It
        // flags nothing itself.
        if (bUseTime && time >= maxTime) {
            alpha.init(alpha.value, 0, 0.01f, 0);
        }
    }

    /**
     * onComplete runs before the base class clears _object, so the callback can still reach the
     * object.
     */
    public void componentRemoved() {
        if (onComplete != null) {
            onComplete.run();
        }
        super.componentRemoved();
    }

    /**
     * Destroys the attached display object as well as dropping the tweens. The next update on this
     * component then only flags it for removal.
     */
    public void poolDestroy() {
        alpha = null;
        scale = null;
        if (_object != null) {
            _object.destroy();
            _object = null;
        }
    }
}
