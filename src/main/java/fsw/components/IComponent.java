/*
 * Contract for pooled components: removal notification, pool teardown and per-frame update.
 */
package fsw.components;

public interface IComponent {
    void componentRemoved();
    void poolDestroy();
    void update(float dt);
}
