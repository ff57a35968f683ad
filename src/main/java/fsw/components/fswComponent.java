/*
 * Base class for pooled components that are bound to one display object at a time and carry a
 * removal flag. init binds the object and clears the flag, flagForRemoval only marks the
 * component, and the owning pool later calls componentRemoved. That call passes the notice on to
 * the object and then drops the reference. reset, poolDestroy and update throw unless a subclass
 * overrides them.
 */
package fsw.components;

public class fswComponent implements IComponent {
    protected ifswParticleComponent _object = null;
    private boolean _bRemove = false;
    public String name;

    /**
     * The cast throws ClassCastException unless the object implements ifswParticleComponent, so
     * only such objects can be attached.
     */
    public void init(Object object) {
        _object = (ifswParticleComponent) object;
        _bRemove = false;
    }

    public void reset() {
        throw new Error("reset must be overridden");
    }

    public void flagForRemoval() {
        _bRemove = true;
    }

    public boolean isReadyForRemoval() {
        return _bRemove;
    }

    /**
     * An attached object must also implement IComponent or this throws an Error. With no object
     * attached it just clears the field.
     */
    public void componentRemoved() {
        if (_object != null) {
            if (!(_object instanceof IComponent)) {
                throw new Error("fswComponent needs active object with componentRemoved functionality: " + _object);
            } else {
                ((IComponent) _object).componentRemoved();
            }
        }
        _object = null;
    }

    public void poolDestroy() {
        throw new Error("poolDestroy must be overridden, remember to call super.destroyComponent");
    }

    public void update(float dt) {
        throw new Error("update must be overridden");
    }
}
