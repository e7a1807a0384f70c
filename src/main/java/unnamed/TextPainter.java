/*
 * Measures and draws text with a MIDP font that is created on first use, caching its line height.
 * Each measuring or drawing call goes through ensureFont first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPainter extends TextRenderer {
    private int fontStyle;
    private int fontFace;
    private int fontSize;
    /**
     * 0xFFFFFF, white, applied to the Graphics before each draw.
     */
    private int color = 16777215;
    private Font font = null;
    private int lineHeight;

    public TextPainter() {
        this(0, 64, 0);
    }

    TextPainter(int style, int face, int size) {
        fontStyle = 0;
        fontFace = 64;
        fontSize = 0;
    }

    public final int getColor() {
        return this.color;
    }

    public final int stringWidth(String text) {
        this.ensureFont();
        return this.font.stringWidth(text);
    }

    public final int charWidth(char character) {
        this.ensureFont();
        return this.font.charWidth(character);
    }

    public final int getLineHeight() {
        this.ensureFont();
        return this.lineHeight;
    }

    /**
     * The font is built from fontFace alone; style and size 0 are STYLE_PLAIN and SIZE_MEDIUM.
     */
    private void ensureFont() {
        if (this.font == null) {
            this.font = Font.getFont(this.fontFace, 0, 0);
            this.lineHeight = this.font.getHeight();
        }

    }

    public final void drawSubstring(Graphics graphics, String text, int start, int end, int x, int y) {
        this.ensureFont();
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        // Graphics.drawSubstring takes a length, so end - start converts the exclusive end, e.g.
        // start 2 and end 7 draw 5 characters; anchor 20 is TOP | LEFT (16 + 4).
        graphics.drawSubstring(text, start, end - start, x, y, 20);
    }
}
