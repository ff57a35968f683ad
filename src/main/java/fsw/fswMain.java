/*
 * Static client size plus scale factors relative to a 1024 by 768 base. The getters throw until a
 * non-zero size has been set.
 */
package fsw;

@SuppressWarnings("UnusedDeclaration")
public class fswMain {
    public static float clientWidth, clientHeight;
    public static float clientSW = 1.0f, clientSH = 1.0f;

    public static void setClientSize(float width, float height) {
        clientWidth = width;
        clientHeight = height;

        // For example, 2048 by 1536 gives clientSW 2.0 and clientSH 2.0, and 512 by 768 gives 0.5
        // and 1.0.
        clientSW = width / 1024.0f;
        clientSH = height / 768.0f;
    }

    public static float getClientWidth() {
        // Zero stands for "not set", so setting a zero width also makes this throw.
        if (clientWidth == 0) {
            throw new Error("clientWidth not set in fswMain");
        }
        return clientWidth;
    }

    public static float getClientHeight() {
        if (clientHeight == 0) {
            throw new Error("clientHeight not set in fswMain");
        }
        return clientHeight;
    }
}
