package src;

/**
 * System for grouping together sub systems related to rendering
 */
public class RenderSystem
{
    /// Flip y-axis when drawing
    public final static boolean yAxisFlipped = false;
}
