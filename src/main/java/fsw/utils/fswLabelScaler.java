/*
 * Fits a scene2d Label's text inside the label's bounds by shrinking the font scale in small
 * steps. It lays the text out with a GlyphLayout at each candidate scale until the measured size,
 * divided by the given max factors, no longer exceeds the label's width and height. The result is
 * applied as the label's font scale, and the shared font's own scale is put back to 1.
 */
package fsw.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class fswLabelScaler {
   public fswLabelScaler() {
   }

   public static void autoScaleLabel(Skin skin, Label label, String fontSkinType, String text, int align, boolean wrap, float maxWidth, float maxHeight, float inputBaseScale) {
      // Looks up the font from the skin's LabelStyle of that name and delegates to the font
      // overload.
      BitmapFont font = skin.get(fontSkinType, Label.LabelStyle.class).font;
      autoScaleLabel(skin, label, font, text, align, wrap, maxWidth, maxHeight, inputBaseScale);
   }

   public static void autoScaleLabel(Skin skin, Label label, BitmapFont font, String text, int align, boolean wrap, float maxWidth, float maxHeight, float inputBaseScale) {
      if (text == null) {
         Gdx.app.log("WARNING", "autoScaleLabel text parameter is null.");
      } else if (label == null) {
         Gdx.app.log("WARNING", "autoScaleLabel Label parameter is null.");
      } else if (font == null) {
         Gdx.app.log("WARNING", "autoScaleLabel font parameter is null.");
      } else {
         label.setWrap(wrap);
         GlyphLayout layout = new GlyphLayout();
         // The default starting scale follows the screen width against 768 pixels; for example, a
         // 1536-pixel-wide screen starts at 2. Passing any inputBaseScale other than -1 overrides
         // it.
         float scale = Gdx.graphics.getWidth() / 768.0F;
         if (inputBaseScale != -1.0F) {
            scale = inputBaseScale;
         }

         int layoutWidth;
         int layoutHeight;
         // shrink the font scale until the text fits inside the label
         do {
            layout.reset();
            font.getData().setScale(1.0F);
            font.getData().setScale(scale);
            layout.setText(font, text, label.getColor(), label.getWidth(), align, wrap);
            // The ratios are truncated to int before the comparison. For example, with maxWidth 1
            // and a label 200 wide, a 250-wide layout gives 247, which is over 200, so the scale
            // shrinks.
            layoutWidth = (int)(layout.width / maxWidth * 0.99F);
            layoutHeight = (int)(layout.height / maxHeight);
            if (layoutHeight > label.getHeight() || layoutWidth > label.getWidth()) {
               // Shrinks by 0.01 per pass until both measurements fit.
               scale -= 0.01F;
            }
         } while(layoutHeight > label.getHeight() || layoutWidth > label.getWidth());

         label.setFontScale(scale);
         // The font comes from the skin and may be shared, so its scale is reset after measuring.
         // The label keeps the fitted scale through setFontScale instead.
         font.getData().setScale(1.0F);
         label.invalidate();
         label.layout();
      }
   }
}
