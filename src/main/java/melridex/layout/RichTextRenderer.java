/*
 * Draws byte text in a font loaded from a resource, cutting it into segments at newlines, the wrap
 * width and short tag sequences that are shown as icon images. layoutText loops over findBreak,
 * which measures with the shared cursorX and leaves any tag it met in the tok field. layoutText
 * then draws the segment through the font and, for a tag, the icon that imageForTag picks. Both
 * fields carry state between these calls, so findBreak must run after cursorX has been set for the
 * current line.
 */
package melridex.layout;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders text with inline icon tags and supports word wrapping.
 */
public final class RichTextRenderer {

    private CommaList font;

    /**
     * Advance of the glyph for byte 87, used as a fixed per-character width when findBreak
     * measures for wrapping.
     */
    private byte charWidth;

    /**
     * Measured pen x shared by layoutText and findBreak; findBreak adds charWidth per non-space
     * byte and layoutText resets it to lineX on each new line.
     */
    private int cursorX;

    /**
     * Tag text found by the last findBreak call, or null when the segment ended at a newline, the
     * wrap point or the end of the data.
     */
    private String tok;

    /**
     * Icon images; any left null make imageForTag return null, so their tags are skipped without
     * drawing.
     */
    private Image s_tag;

    private Image e_tag;

    private Image m_tag;

    private Image i_tag;

    private Image a_tag;

    /**
     * Never assigned, so the font always gets mode false.
     */
    private boolean bold;

    /**
     * Indexes 0 to 5 name resources, 6 and 7 are error messages, and 8 to 19 are tag texts matched
     * in imageForTag.
     */
    static String[] strings = { unmaskString(xorChars("")), unmaskString(xorChars("")),
            unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")),
            unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")),
            unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")), unmaskString(xorChars("")),unmaskString(xorChars("")),unmaskString(xorChars("")),unmaskString(xorChars(""))};

    /**
     * Constructs a new rich text renderer.
     *
     * @throws Exception if initialization fails
     */
    private RichTextRenderer() throws Exception {
        // A missing font resource is reported at once, instead of failing later inside CommaList.
        InputStream df = getClass().getResourceAsStream(strings[3]);
        if (df == null) {
            throw new RuntimeException(strings[6]);
        }
        font = new CommaList(df);
        font.setMode(this.bold);
        this.charWidth = (byte) font.charWidth((byte) 87);
        // The five loads share one try block, so the first IOException leaves that icon and the
        // ones after it null.
        try {
            this.s_tag = Image.createImage(strings[0]);
            this.m_tag = Image.createImage(strings[5]);
            this.e_tag = Image.createImage(strings[4]);
            this.i_tag = Image.createImage(strings[2]);
            this.a_tag = Image.createImage(strings[1]);
        } catch (java.io.IOException ex) {
            // icons that can't be found stay null; text is drawn without them
        }
    }

    /**
     * The argument is ignored; each call loads the font and icons anew.
     */
    public static RichTextRenderer create(byte unused) throws Exception {
        return new RichTextRenderer();
    }

    /**
     * Sets the gap used by the font when rendering.
     * 
     * @param gap gap value passed to the font
     */
    public void setTextColor(int gap) {
        if (font == null) {
            return;
        }
        // Only the font's gap is stored; no colour changes.
        font.gap = gap;
    }

    public LineEnd layoutText(Graphics g, byte[] data, int start, int end,
        int x, int y, int lineX, int maxWidth, boolean wrap) {
        // Drawing uses the font's colour, so the caller's colour is saved and then restored after
        // the loop.
        int originalColor = g.getColor();
        g.setColor(font.color);
        this.cursorX = x;

        int xOffset = x;
        // The first baseline lies one font height below y, so y is the top of the first line.
        int baseline = y + font.getHeight();
        int index = start;

        while (index < end) {
            // skip the tag that ended the previous segment
            int tokLen = tok == null ? 0 : tok.length();
            int startPos = index + tokLen;
            index = findBreak(data, startPos, end, maxWidth, wrap);
            // Without this step, when the first byte of a line already passes maxWidth, no
            // progress is made and the loop never ends. For example, with lineX 0, maxWidth 5 and
            // charWidth 8, findBreak returns startPos, and the increment consumes that byte.
            if (index == startPos && index < end && tok == null && xOffset == lineX) {
                index++; // a character wider than a whole line still takes one of its own
            }
            int segmentLen = index - startPos;
            // The segment is copied because drawBytes takes a whole array and no range.
            byte[] segment = new byte[segmentLen];
            System.arraycopy(data, startPos, segment, 0, segmentLen);
            font.drawBytes(g, segment, xOffset, baseline);
            // The next x follows findBreak's measured width, not the width the font actually drew.
            xOffset = this.cursorX;
            if (this.tok != null) {
                Image icon = imageForTag(tok);
                if (icon != null) {
                    // With wrapping on, an icon that would pass maxWidth moves to lineX on the
                    // next line first.
                    if (this.cursorX + icon.getWidth() > maxWidth && wrap) {
                        this.cursorX = lineX;
                        xOffset = this.cursorX;
                        baseline += font.getHeight();
                    }
                    // The icon's top sits one pixel below the top of the line.
                    g.drawImage(icon, xOffset, (baseline
                        - font.getHeight() + 1), Graphics.TOP | Graphics.LEFT);
                    this.cursorX += icon.getWidth();
                }
                xOffset = this.cursorX;
            } else {
                // A segment with no tag ended at a newline, the wrap point or the data's end, and
                // every such case starts a new line. The returned baseline is therefore one line
                // below the last text drawn.
                this.cursorX = lineX;
                xOffset = this.cursorX;
                baseline += font.getHeight();
            }
        }
        g.setColor(originalColor);
        return new LineEnd(this.cursorX, baseline, (short) index);
    }

    public LineEnd drawText(Graphics g, byte[] data, int x, int y, int lineX,
        int maxWidth, boolean wrap) {
        if (data == null) {
            throw new IllegalArgumentException(strings[7]);
        }
        return layoutText(g, data, 0, data.length, x, y, lineX, maxWidth, wrap);
    }

    /**
     * Advances the cursor until a newline, an icon tag or the wrap width is
     * reached; a found tag is left in {@code tok}.
     *
     * @return index at which the segment ends
     */
    private int findBreak(byte[] data, int start, int end, int maxWidth,
        boolean wrap) {
        // Cleared first so that a segment ending without a tag reports null.
        tok = null;
        int i = start;
        for (; i < end; i++) {
            // With wrapping on, the newline stays in the segment and ends it; without wrapping it
            // is kept and scanning goes on.
            if (data[i] == 0x0A) {
                if (wrap) {
                    return i + 1;
                }
                continue;
            }
            // The longest tag is tried first, so a 4-byte tag is not cut down to a shorter prefix;
            // shorter candidates are padded with zero bytes, and the bounds checks keep every read
            // before end.
            if (i + 3 < end
                    && TextUtil.isTag(data[i], data[i + 1], data[i + 2], data[i + 3])) {
                tok = new String(data, i, 4);
                return i;
            }
            if (i + 2 < end
                    && TextUtil.isTag(data[i], data[i + 1], data[i + 2], (byte) 0x00)) {
                tok = new String(data, i, 3);
                return i;
            }
            if (i + 1 < end
                    && TextUtil.isTag(data[i], data[i + 1], (byte) 0x00, (byte) 0x00)) {
                tok = new String(data, i, 2);
                return i;
            }
            if (!TextUtil.isSpace(data[i])) {
                this.cursorX += charWidth;
            }
            // With charWidth 6, cursorX 0 and maxWidth 20, the fourth non-space byte takes cursorX
            // to 24, and its index is returned, so it starts the next segment.
            if (this.cursorX > maxWidth && wrap) {
                return i;
            }
        }
        // End of data reached; tok stays null, so layoutText moves to a new line as it does after
        // a break.
        return i;
    }

    /**
     * Returns an icon image corresponding to the given tag.
     *
     * @param tag token marker
     * @return matching image or {@code null}
     */
    private Image imageForTag(String tag) {
        // Twelve tag texts map to five icons: two each to m_tag, s_tag, e_tag and a_tag, and four
        // to i_tag. An unknown tag gives null, and layoutText still skips its bytes.
        if (strings[15].equals(tag)) {
            return this.m_tag;
        }
        if (strings[13].equals(tag)) {
            return this.m_tag;
        }
        if (strings[16].equals(tag)) {
            return this.s_tag;
        }
        if (strings[11].equals(tag)) {
            return this.s_tag;
        }
        if (strings[18].equals(tag)) {
            return this.e_tag;
        }
        if (strings[9].equals(tag)) {
            return this.e_tag;
        }
        if (strings[17].equals(tag)) {
            return this.a_tag;
        }
        if (strings[12].equals(tag)) {
            return this.a_tag;
        }
        if (strings[8].equals(tag)) {
            return this.i_tag;
        }
        if (strings[14].equals(tag)) {
            return this.i_tag;
        }
        if (strings[10].equals(tag)) {
            return this.i_tag;
        }
        if (strings[19].equals(tag)) {
            return this.i_tag;
        }
        return null;
    }

    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        // Only a one-character input is changed, by XOR with 0x31.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x31;
        }
        return chars;
    }

    /**
     * Uses the same five-slot cycle as in ByteBuffer, with keys 51, 83, 22, 94 and 49; index 6,
     * for example, falls in slot 1 and uses 83.
     */
    private static String unmaskString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int m;
            switch (i % 5) {
            case 0:
                m = 51;
                break;
            case 1:
                m = 83;
                break;
            case 2:
                m = 22;
                break;
            case 3:
                m = 94;
                break;
            default:
                m = 49;
            }
            chars[i] = (char) (chars[i] ^ m);
        }
        return new String(chars);
    }
}
