/*
 * Pairs a LineMetrics value with an Image in package-visible fields.
 */
package melridex.layout;

import javax.microedition.lcdui.Image;

final class IconEntry {
    LineMetrics metrics;
    Image       icon;

    IconEntry(LineMetrics m, Image i) {
        this.metrics = m;
        this.icon = i;
    }
}
