/*
 * Holds a LineMetrics built from five numbers plus a spacing value; the no-argument constructor
 * leaves them null and zero.
 */
package melridex.layout;

final class LayoutState {
    LineMetrics metrics;
    int        spacing;

    public LayoutState(int ascent, int descent, int leading, int w, int h,
        int gap) {
        this.metrics = new LineMetrics(ascent, descent, leading, w, h);
        this.spacing = gap;
    }

    public LayoutState() {
    }
}
