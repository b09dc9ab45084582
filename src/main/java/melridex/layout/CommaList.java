/*
 * Measures and draws the renderer's byte text in one system font, so charWidth and getHeight
 * always agree with what drawBytes paints. setMode switches that font between bold and plain at
 * medium size.
 */
package melridex.layout;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The renderer's font. The font data that the renderer's resource should hold is not part of
 * this project, so the stream is read and closed and the text is drawn in the phone's own font.
 * The gap that the renderer sets tells own text (0) from received text (any other gap), which
 * is drawn in its own colour.
 */
final class CommaList {
    /**
     * RGB value passed to setColor whenever gap is non-zero.
     */
    private static final int RECEIVED_COLOR = 0x0000A0;

    int color;
    int gap;
    private Font font = Font.getDefaultFont();

    CommaList(InputStream in) throws IOException {
        try {
            // Reads to end of stream one byte at a time. The finally block closes the stream even
            // when a read throws.
            while (in.read() != -1) {
            }
        } finally {
            in.close();
        }
    }

    void setMode(boolean bold) {
        font = Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    int charWidth(byte b) {
        // Masking maps the signed byte into 0..255 first: (byte) 0xE9, which is -23, becomes char
        // 233 rather than a negative cast.
        return font.charWidth((char) (b & 0xFF));
    }

    int getHeight() {
        return font.getHeight();
    }

    void drawBytes(Graphics g, byte[] bytes, int x, int baseline) {
        int previous = g.getColor();
        if (gap != 0) {
            g.setColor(RECEIVED_COLOR);
        }
        g.setFont(font);
        g.drawString(new String(bytes), x, baseline, Graphics.BASELINE | Graphics.LEFT);
        // Restores the caller's colour so a received line does not tint what is drawn next.
        g.setColor(previous);
    }
}
