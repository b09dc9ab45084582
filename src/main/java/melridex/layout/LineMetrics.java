/*
 * Plain mutable holder whose package-private fields the layout code reads and writes directly; the
 * constructor only stores its arguments in order.
 */
package melridex.layout;

/** Sizes of one glyph or icon cell. */
final class LineMetrics {
    int ascent;
    int descent;
    int leading;
    int width;
    int height;

    LineMetrics(int ascent, int descent, int leading, int width, int height) {
        this.ascent = ascent;
        this.descent = descent;
        this.leading = leading;
        this.width = width;
        this.height = height;
    }
}
