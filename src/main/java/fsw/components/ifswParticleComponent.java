/*
 * Transform, alpha and lifecycle methods a display object must provide so fswParticleComponent can
 * read its starting state and write position, rotation, alpha and scale. localToGlobal serves the
 * bounds check and destroy serves pool teardown.
 */
package fsw.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;

public interface ifswParticleComponent {
    float getScaleX();
    void setScaleX(float _scaleX);

    float getRotation();
    void setRotation(float _rotation);

    float getAlpha();
    void setAlpha(float _alpha);

    void setY(float _y);
    float getY();

    void setX(float _x);
    float getX();

    void setScaleY(float v);
    Vector2 localToGlobal(Vector2 workerPoint);
    void destroy();

    float getWidth();
    float getHeight();

    Group getParent();
}
