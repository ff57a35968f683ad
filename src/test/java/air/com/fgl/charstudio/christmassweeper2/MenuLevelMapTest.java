/*
 * Checks the level map and the display helpers it is built from. One test reads each level
 * button's private stars list by reflection, as a "level:stars" string, then taps level 4 and
 * waits for the game scene. The rest test single helpers: group alignment, the pulse wrapper and
 * draw order, atlas images and buttons, a trimmed sprite moved by its particle, and the darkening
 * overlay. The last two read a vertex from a capturing batch and a pixel from the frame buffer.
 * Those needing loaded atlases go through MenuSteps.toMenu and run their checks on the game thread
 * through onGame.
 */
package air.com.fgl.charstudio.christmassweeper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.NumberUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import fsw.gfx.fswAtlasImage;
import fsw.gfx.fswAtlasSprite;
import fsw.gfx.fswButton;
import fsw.gfx.fswDarkenSprite;
import fsw.gfx.fswGameBatch;
import fsw.gfx.fswGroup;
import fsw.gfx.fswPulseSprite;
import fsw.utils.fswAtlasHelper;
import src.data.cPlayerData;
import src.entity.cLevelButton;
import src.scenes.cGame;
import src.scenes.cScene;

@RunWith(RobolectricTestRunner.class)
public class MenuLevelMapTest {
    /** Each shown level button as "level:stars" with "x" when locked, from level 1 to 5. */
    private static String map(Device device) throws Exception {
        // stars is private in cLevelButton, so it is read by reflection; its size is the number of
        // stars shown.
        Field stars = cLevelButton.class.getDeclaredField("stars");
        stars.setAccessible(true);
        String[] levels = new String[5];
        for (Actor actor : device.all("btnPlay")) {
            cLevelButton button = (cLevelButton) actor;
            int level = Integer.parseInt(button.getText().toString());
            // Only levels 1 to 5 are kept; a level with no button leaves its slot null, which
            // String.join prints as "null".
            if (level <= 5) levels[level - 1] = level + ":" + ((Array<?>) stars.get(button)).size + (button.isDisabled() ? "x" : "");
        }
        return String.join(" ", levels);
    }

    @Test
    public void wonLevelsShowTheirStarsAndTheNextOneStarts() throws Exception {
        Device device = MenuSteps.toMenu(true);
        try {
            // Levels 1 to 3 won, the first two with 1 and 2 stars; the third was saved without.
            MenuSteps.reloadWith(device, () -> {
                int[] stars = cPlayerData.getIntArray(cPlayerData.STARS);
                stars[0] = 1;
                stars[1] = 2;
                cPlayerData.setIntArray(cPlayerData.STARS, stars);
                cPlayerData.setInteger(cPlayerData.MAX_DONE_LEVEL, 3);
            });
            assertEquals("1:1 2:2 3:3 4:0 5:0x", map(device));

            // find gives the screen point of the first actor the test accepts, and that point is
            // clicked.
            Vector2 level4 = device.find(a -> a instanceof cLevelButton && ((cLevelButton) a).getText().toString().equals("4"));
            device.click(level4.x, level4.y);
            // The game scene must be ready and the transition over before cGame.level is read.
            assertTrue(device.waitFor(() -> cScene.thisPtr instanceof cGame && cScene.thisPtr.isReady() && !cMain.thisPtr.isTransitioning(), 30000));
            assertEquals(4, cGame.level);
        } finally {
            device.close();
        }
    }

    @Test
    public void groupsKeepTheirAlignedPlaceAndPulsingActorsTheirDrawOrder() {
        fswGroup group = new fswGroup();
        group.setSize(100, 40);
        group.setScale(2);
        // The default width includes the scale: 100 * 2 = 200.
        assertEquals(200, group.getDefaultWidth(), 0);
        // Centring uses the unscaled size: 300 - 100 / 2 = 250 and 200 - 40 / 2 = 180.
        group.setPosition(300, 200, Align.center);
        group.update(0);
        assertEquals(new Vector2(250, 180), new Vector2(group.getX(), group.getY()));

        Actor below = new Actor(), pulsing = new Actor(), above = new Actor();
        for (Actor actor : new Actor[] {below, pulsing, above}) group.addActor(actor);
        pulsing.setPosition(10, 20);
        // Pulsing wraps the actor in a new parent, which is scaled, at the actor's old index 1
        // between below and above.
        fswPulseSprite.addSprite(pulsing);
        fswPulseSprite.update(0.5f);
        assertSame(group, pulsing.getParent().getParent());
        assertEquals(1, group.getChildren().indexOf(pulsing.getParent(), true));
        assertNotEquals(1, pulsing.getParent().getScaleX(), 0.001);
        // Removing puts the actor back in the group at index 1, still at its own position (10,
        // 20).
        fswPulseSprite.removeSprite(pulsing);
        assertSame(group, pulsing.getParent());
        assertEquals(1, group.getChildren().indexOf(pulsing, true));
        assertEquals(new Vector2(10, 20), new Vector2(pulsing.getX(), pulsing.getY()));
    }

    @Test
    public void imagesAndButtonsTakeTheNameSizeAndPlaceTheyAreGiven() {
        Device device = MenuSteps.toMenu(true);
        try {
            TextureAtlas atlas = device.onGame(() -> cMain.thisPtr.getAssetManager().get("menu/menu_textures.txt", TextureAtlas.class));
            // an image found by its region's name and centred keeps that name
            assertEquals("globe", device.onGame(() -> {
                // The helper gets the asset manager and the atlas metadata before the image is
                // looked up by name.
                fswAtlasHelper.init(cMain.thisPtr.getAssetManager());
                fswAtlasHelper.addTexturePackMetaData("menu/menu_textures.txt");
                return new fswAtlasImage("globe", true).getLinkage();
            }));
            // an image given a smaller region (128 to 24 wide) is hit-tested at the new size
            assertEquals(24, device.onGame(() -> {
                fswAtlasImage image = new fswAtlasImage(atlas.findRegion("globe"), "globe");
                // Re-initialised with another region, the bounds follow the new region's width,
                // 24, not the first one's.
                image.init(atlas, "dark_square");
                return image.getBounds().width;
            }), 0);
            // a right-aligned button image ends at the button's right edge
            float[] edges = device.onGame(() -> {
                // The button's image ends where x plus its scaled width meets the button's width,
                // within half a pixel.
                fswButton button = fswButton.create(null, Device.<Skin>field(cScene.thisPtr, "interfaceSkin"), "btnCart", "smallButton", "shopping_cart", 16, "", 0, 0, 1, 1, atlas);
                fswAtlasImage image = button.getButtonImage();
                return new float[] {button.getWidth(), image.getX() + image.getWidth() * image.getScaleX()};
            });
            assertEquals(edges[0], edges[1], 0.5);
        } finally {
            device.close();
        }
    }

    @Test
    public void aMovingTrimmedSpriteAndTheDarkOverlayDrawWhereAndAsClearAsSet() {
        Device device = MenuSteps.toMenu(true);
        try {
            // a half-clear sprite from a region trimmed by 10 and 6, moved 5 right by its particle:
            // its first corner's x, y and alpha as drawn, its place after the frame, its centre
            float[] sprite = device.onGame(() -> {
                TextureAtlas atlas = cMain.thisPtr.getAssetManager().get("menu/menu_textures.txt", TextureAtlas.class);
                TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(atlas.findRegion("globe"));
                region.offsetX = 10;
                region.offsetY = 6;
                // The original size grows by twice each offset, a 10 and 6 border on every side of
                // the trimmed region.
                region.originalWidth += 20;
                region.originalHeight += 12;
                fswAtlasSprite globe = new fswAtlasSprite("globe");
                globe.init(region);
                globe.setPosition(100, 50);
                globe.setAlpha(0.5f);
                globe.setOriginCenter();
                globe.particle.start(10, 0);
                // The particle's x of 5 offsets where the sprite is drawn; the sprite's own
                // position stays (100, 50).
                globe.particle.x = 5;
                float[] drawn = new float[6];
                // Captures the first vertex's x, y and alpha instead of drawing.
                fswGameBatch batch = new fswGameBatch(false) {
                    @Override
                    public void draw(Texture texture, float[] vertices, int offset, int count) {
                        drawn[0] = vertices[offset];
                        drawn[1] = vertices[offset + 1];
                        // The packed colour holds alpha in its top byte, so shifting by 24 and
                        // dividing by 255 gives 0.5.
                        drawn[2] = (NumberUtils.floatToIntColor(vertices[offset + 2]) >>> 24) / 255f;
                    }
                };
                globe.render(batch);
                batch.dispose();
                drawn[3] = globe.getX();
                drawn[4] = globe.getY();
                drawn[5] = globe.getOriginX();
                return drawn;
            });
            // x = 100 + 10 offset + 5 particle = 115; y = 50 + 6 offset = 56.
            assertEquals(115, sprite[0], 0.01);
            assertEquals(56, sprite[1], 0.01);
            assertEquals(0.5, sprite[2], 0.01);
            assertEquals(100, sprite[3], 0.01);
            assertEquals(50, sprite[4], 0.01);
            // The centre is half the original width: (128 + 20) / 2 = 74.
            assertEquals(74, sprite[5], 0.01);

            // the overlay at half alpha over white leaves it half bright
            int red = device.onGame(() -> {
                fswDarkenSprite dark = new fswDarkenSprite();
                dark.setVisible(true);
                dark.tweenAlpha(0.5f, 0.5f, 1, 0);
                // The buffer is cleared to white first, so the overlay alone sets the read pixel.
                Gdx.gl.glClearColor(1, 1, 1, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                dark.render(cMain.thisPtr.getStage());
                ByteBuffer pixel = ByteBuffer.allocateDirect(4);
                // One pixel is read from the middle of the back buffer as RGBA bytes.
                Gdx.gl.glReadPixels(Gdx.graphics.getBackBufferWidth() / 2, Gdx.graphics.getBackBufferHeight() / 2, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixel);
                dark.dispose();
                // The byte is signed in Java, so the mask turns it into 0 to 255.
                return pixel.get(0) & 0xff;
            });
            // Half of 255 is 127.5, so 128 with room for rounding.
            assertEquals(128, red, 2);
        } finally {
            device.close();
        }
    }
}
