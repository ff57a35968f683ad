/*
 * Angle helpers: convertFromDegrees and convertToRadians both multiply by π/180 (180 becomes π),
 * and convertFromRadians returns its input unchanged.
 */
package fsw.utils;

public class fswRotation {
   public fswRotation() {
   }

   public static double convertFromDegrees(double angle) {
      return angle * Math.PI / 180.0D;
   }

   public static double convertFromRadians(double angle) {
      return angle;
   }

   public static double convertToRadians(double angle) {
      return angle * Math.PI / 180.0D;
   }
}
