/*
 * Skin subclass whose get(Class) passes straight through to Skin.get.
 */
package fsw.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class fswSkin extends Skin {
   @Override
   public <T> T get(Class<T> type) {
      return super.get(type);
   }
}
