/*
 * Replacement for Spriter's libGDX loader (com.brashmonkey.spriter.gdx is not published; the
 * Spriter 1.1 core is). Written from cAnimation's calls: it makes a Sprite of each image the SCML
 * lists, read through Gdx.files.internal relative to the .scml's folder (on Android an asset has
 * no real File), with the image's pivot as the sprite's origin.
 */
package com.brashmonkey.spriter.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.File;
import com.brashmonkey.spriter.FileReference;

public class Loader extends com.brashmonkey.spriter.Loader<Sprite> {
    public Loader(Data data) {
        super(data);
    }

    @Override
    protected Sprite loadResource(FileReference ref) {
        File file = data.getFile(ref);
        String path = root == null ? file.name : root.replace('\\', '/') + "/" + file.name;
        Sprite sprite = new Sprite(new Texture(Gdx.files.internal(path)));
        sprite.setOrigin(sprite.getWidth() * file.pivot.x, sprite.getHeight() * file.pivot.y);
        return sprite;
    }

    @Override
    public void dispose() {
        for (Sprite sprite : resources.values()) sprite.getTexture().dispose();
        super.dispose();
    }
}
