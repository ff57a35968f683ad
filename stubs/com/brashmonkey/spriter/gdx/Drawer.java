/*
 * Replacement for Spriter's libGDX drawer (com.brashmonkey.spriter.gdx is not published; the
 * Spriter 1.1 core is). Written from cAnimation's calls: it draws each timeline object's sprite
 * with the batch (position, pivot, scale, angle, alpha times the master alpha), and the debug
 * shapes with the shape renderer when one is given.
 */
package com.brashmonkey.spriter.gdx;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.brashmonkey.spriter.Timeline;

public class Drawer extends com.brashmonkey.spriter.Drawer<Sprite> {
    private final SpriteBatch batch;
    private final ShapeRenderer renderer;
    private float masterAlpha = 1f;

    public Drawer(Loader loader, SpriteBatch batch, ShapeRenderer renderer) {
        super(loader);
        this.batch = batch;
        this.renderer = renderer;
    }

    public void setMasterAlpha(float alpha) {
        masterAlpha = alpha;
    }

    @Override
    public void draw(Timeline.Key.Object object) {
        Sprite sprite = loader.get(object.ref);
        if (sprite == null) return;
        float originX = sprite.getWidth() * object.pivot.x;
        float originY = sprite.getHeight() * object.pivot.y;
        sprite.setOrigin(originX, originY);
        sprite.setPosition(object.position.x - originX, object.position.y - originY);
        sprite.setRotation(object.angle);
        sprite.setScale(object.scale.x, object.scale.y);
        sprite.setAlpha(Math.max(0f, Math.min(1f, object.alpha * masterAlpha)));
        sprite.draw(batch);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        if (renderer != null) renderer.setColor(r, g, b, a);
    }

    @Override
    public void line(float x1, float y1, float x2, float y2) {
        if (renderer != null) renderer.line(x1, y1, x2, y2);
    }

    @Override
    public void rectangle(float x, float y, float width, float height) {
        if (renderer != null) renderer.rect(x, y, width, height);
    }

    @Override
    public void circle(float x, float y, float radius) {
        if (renderer != null) renderer.circle(x, y, radius);
    }

    public void dispose() {
    }
}
