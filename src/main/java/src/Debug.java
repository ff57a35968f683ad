package src;

/**
 * Flag for bundling debug print-outs and resources for the dev to debug their game with
 *
 * Example usage:
 *     if(Debug.ON) {
 *          System.out.println("Game started.");
 *     }
 */
public final class Debug
{
    /**
     * This is a compile-time constant, so blocks guarded by if(Debug.ON) are left out when it is
     * false.
     */
    public static final boolean ON = false;
}
