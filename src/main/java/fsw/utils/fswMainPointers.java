/*
 * Holds a static ifswFBInstantGames reference, which is null until assigned externally.
 */
package fsw.utils;

public class fswMainPointers {
   public static ifswFBInstantGames fbInstantGames = null;

   public fswMainPointers() {
   }
}
