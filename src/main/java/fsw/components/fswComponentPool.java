/*
 * Fixed-size object pool that moves components between a free list and an active list. Components
 * are built up front, taken with activateComponent, and ticked by update. The pool returns a
 * component to the free list at the end of the update in which it was flagged.
 */
package fsw.components;

import com.badlogic.gdx.utils.reflect.ClassReflection;

import java.util.Vector;

public class fswComponentPool {
    private Vector<fswComponent> _components = new Vector<fswComponent>();
    private Vector<fswComponent> _activeComponents = new Vector<fswComponent>();

    /**
     * Each instance needs an accessible no-argument constructor. If reflection fails, the loop
     * stops, so the pool may hold fewer than maxCount components.
     */
    public fswComponentPool(int maxCount, @SuppressWarnings("rawtypes") Class componentClass) {
        for (int i = 0; i < maxCount; i++) {
            try {
                fswComponent c = (fswComponent) ClassReflection.getDeclaredConstructor(componentClass).newInstance();
                _components.add(c);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Takes the last free component, calls reset and then init, so init's values win. When the
     * free list is empty it throws an Error instead of growing.
     */
    public fswComponent activateComponent(Object object) {
        if (_components.size() > 0) {
            int index = _activeComponents.size();
            _activeComponents.add(_components.remove(_components.size() - 1));
            _activeComponents.get(index).reset();
            _activeComponents.get(index).init(object);
            return _activeComponents.get(index);
        } else {
            throw new Error("We are out of components to use.");
        }
    }

    /**
     * Moves the component back at once without calling componentRemoved, so no onComplete callback
     * or object notice runs. Unknown targets are ignored.
     */
    public void deactivateComponent(fswComponent target) {
        int index = _activeComponents.indexOf(target);
        if (index != -1) {
            _components.add(_activeComponents.get(index));
            _activeComponents.remove(index);
        }
    }

    public void flagComponentForRemoval(fswComponent target) {
        int index = _activeComponents.indexOf(target);
        if (index != -1) {
            _activeComponents.get(index).flagForRemoval();
        }
    }

    /**
     * len is read once, so a component activated during this loop is not updated until the next
     * frame.
     */
    public void update(float dt) {
        int i, len;
        len = _activeComponents.size();
        for (i = 0; i < len; i++) {
            _activeComponents.get(i).update(dt);
        }
        // The removal pass walks backwards so that removing index i does not shift entries not yet
        // visited.
        for (i = len - 1; i >= 0; i--) {
            if (_activeComponents.get(i).isReadyForRemoval()) {
                _activeComponents.get(i).componentRemoved();
                _components.add(_activeComponents.get(i));
                _activeComponents.remove(i);
            }
        }
    }

    /**
     * Only flags the components. They leave the active list on the next update, which also runs
     * their componentRemoved.
     */
    public void deactivateAllComponents() {
        int len = _activeComponents.size();
        for (int i = 0; i < len; i++) {
            _activeComponents.get(i).flagForRemoval();
        }
    }

    /**
     * Both lists are set to null afterwards, so any later call on this pool throws
     * NullPointerException.
     */
    public void destroy() {
        int i, len;
        len = _components.size();
        for (i = 0; i < len; i++) {
            _components.get(i).poolDestroy();
        }
        _components.clear();

        len = _activeComponents.size();
        for (i = 0; i < len; i++) {
            _activeComponents.get(i).poolDestroy();
        }
        _activeComponents.clear();

        _components = null;
        _activeComponents = null;
    }
}
