/*
 * Combines scene2d Group scales up the parent chain, either as a single X factor converted into
 * another group's space or as per-axis totals.
 */
package fsw.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;

public class fswScale {
   public fswScale() {
   }

   public static float translateScale(float sourceScale, Group sourceGroup, Group destGroup) {
      while(sourceGroup != null) {
         sourceScale *= sourceGroup.getScaleX();
         sourceGroup = sourceGroup.getParent();
      }

      // The source scale is multiplied by the X scale of sourceGroup and each of its ancestors,
      // then divided by destGroup's own X scale only. For example, 1 in a group scaled 2 under a
      // parent scaled 0.5, with a destination scaled 2, gives 0.5. destGroup must not be null.
      return sourceScale / destGroup.getScaleX();
   }

   public static Vector2 getEndScale(Group sourceGroup) {
      Vector2 scale = new Vector2(1.0F, 1.0F);

      while(sourceGroup != null) {
         scale.x *= sourceGroup.getScaleX();
         scale.y *= sourceGroup.getScaleY();
         sourceGroup = sourceGroup.getParent();
      }

      return scale;
   }
}
