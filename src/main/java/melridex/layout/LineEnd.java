/*
 * Records where a layout pass stopped: the final x, baseline y and input index reached.
 */
package melridex.layout;

public final class LineEnd {
    public int   endX;
    public int   endY;
    public short endIndex;

    public LineEnd(int x, int y, short idx) {
        this.endX = x;
        this.endY = y;
        this.endIndex = idx;
    }
}
