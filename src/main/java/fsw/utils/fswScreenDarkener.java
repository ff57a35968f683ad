/*
 * Manages one full-screen black image on a stage that dims everything beneath it. The dimming
 * fades in to a target alpha, optionally after a delay, or appears instantly. It is removed with a
 * fade-out or at once. init must be called first, because it creates the image and stores the
 * stage that the other methods use. All state is static, so there is a single darkener for the
 * whole program.
 */
package fsw.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fsw.gfx.fswStage;

import java.util.Stack;

public class fswScreenDarkener {
   public static final int DARKEN = 0;
   public static final int REMOVE = 1;
   public static final int AS_IS = 2;
   private static Image darkTexture;
   private static fswStage stage;
   private static Stack<StackData> unwindStack = new Stack();

   public fswScreenDarkener() {
   }

   public static void init(fswStage inStage) {
      stage = inStage;
      darkTexture = new Image(fswAtlasHelper.getTextureRegion("black_square"));
      darkTexture.setName("fswScreenDarkener Texture");
   }

   /**
    * True whenever the image is attached to the stage, including while a fade-out is still
    * running.
    */
   public static boolean isScreenDarkened() {
      return darkTexture.getParent() != null;
   }

   /**
    * Returns the image's own Color object, so changes made to it affect the overlay directly.
    */
   public static Color getColor() {
      return darkTexture.getColor();
   }

   public static void darkenScreen(int mode, float alpha, float delay) {
      darkenScreen(mode, alpha, delay, false);
   }

   public static void darkenScreen(int mode, float alpha) {
      darkenScreen(mode, alpha, 0.0F, false);
   }

   public static void darkenScreen(int mode) {
      // Uses an alpha of 0.6 with no delay.
      darkenScreen(mode, 0.6F, 0.0F, false);
   }

   public static void darkenScreen(int mode, float alpha, float delay, boolean instant) {
      // Resized to the current screen size on every call, AS_IS included, so a resize is picked up
      // without changing the dim state.
      darkTexture.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
      if (mode != AS_IS) {
         // Detaching before adding again puts the overlay last among the stage's actors, so it
         // draws over anything added since. The check below then always passes for DARKEN, and the
         // fade restarts from transparent.
         if (mode == DARKEN && darkTexture.getParent() != null) {
            darkTexture.remove();
         }

         if (mode == DARKEN && darkTexture.getParent() == null) {
            darkTexture.setColor(1.0F, 1.0F, 1.0F, 0.0F);
            darkTexture.setPosition(0.0F, 0.0F);
            darkTexture.remove();
            stage.addActor(darkTexture);
            if (!instant) {
               darkTexture.clearActions();
               // Waits for the delay, then fades alpha to the target over 0.5 seconds.
               darkTexture.addAction(new SequenceAction(Actions.delay(delay), Actions.alpha(alpha, 0.5F)));
            } else {
               darkTexture.clearActions();
               darkTexture.setColor(1.0F, 1.0F, 1.0F, alpha);
            }
         } else if (mode == REMOVE) {
            if (!instant) {
               darkTexture.clearActions();
               // Fades to transparent over 0.5 seconds and then detaches the image, so
               // isScreenDarkened stays true until the fade ends.
               darkTexture.addAction(Actions.sequence(Actions.alpha(0.0F, 0.5F), Actions.removeActor()));
            } else {
               darkTexture.remove();
            }
         }

      }
   }
}
