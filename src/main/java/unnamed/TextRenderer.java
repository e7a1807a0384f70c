package unnamed;

import javax.microedition.lcdui.Graphics;

/** Abstract base for font rendering: measuring, wrapping and drawing text. */
public abstract class TextRenderer {

    /** Global singleton; lazily initialized to a TextPainter. */
    private static TextRenderer instance = null;

    /**
     * There is no synchronization; a renderer passed to setInstance replaces this default for all
     * later calls.
     */
    public static TextRenderer getInstance() {
        // lazy init
        if (instance == null) {
            instance = new TextPainter();
        }
        return instance;
    }

    public static void setInstance(TextRenderer renderer) {
        instance = renderer;
    }

    public abstract int charWidth(char c);

    public abstract int getLineHeight();

    public abstract int getColor();

    /** Draw the given substring (start..end) of a string. */
    public abstract void drawSubstring(final Graphics g, final String text, final int start, final int end, final int x, final int y);

    /** Draw an entire string at (x, y); null is ignored. */
    public final void drawText(final Graphics g, final String s, final int x, final int y) {
        if (s == null) {
            return;
        }
        drawSubstring(g, s, 0, s.length(), x, y);
    }

    /** Width of text[first..end]. Requires 0 <= first; end clamped to length. */
    private int measureRange(final String str, final int first, final int end) {
        int xSize = 0;
        for (int i = first; i < end && i < str.length(); ++i) {
            xSize += charWidth(str.charAt(i));
        }
        return xSize;
    }

    public int stringWidth(final String str) {
        return measureRange(str, 0, str.length());
    }

    /** Align x within `width` for content `diff` pixels wide:
     * 1 centers, 2 right-aligns, anything else keeps x.
     */
    private static int alignOffset(final int x, final int width, final int diff, final int flags) {
        switch (flags) {
            case 1: // center
                return x + (width - diff) / 2;
            case 2: // right
                return x + width - diff;
            default:
                return x;
        }
    }

    /** Paint the wrapped lines of `str` starting at (x, y), skipping lines above
     * the clip and stopping below it. Returns the y just past the last line drawn.
     */
    public final int drawWrapped(final Graphics g, final String str, final int x, final int y, final int wrapWidth, final int[] lineBreaks, final int flags) {
        if (str == null) {
            return y;
        }
        final int viewportY = g.getClipY();
        final int viewportBottom = viewportY + g.getClipHeight();
        int yp = y;
        int left = x;
        int align = flags & 7; // mask off any bits above alignment
        int charCount = str.length();
        int line = 0;
        // Lines wholly above the clip are skipped, erring by one line. Example: y=0, line height
        // 10, clipY 35 gives (35-10)/10 = 2, so drawing starts at y=20. A zero line height throws.
        int startLine = Math.max(0, (viewportY - (y + getLineHeight()))/getLineHeight());
        int startOfLine = 0;
        if (startLine > 0) {
            if (startLine > lineBreaks.length) {
                // last line is already off the visible portion, return
                // immediately.
                return yp + startLine*getLineHeight();
            }
            // The start is rebuilt the same way wrapLines advanced, past one newline and any
            // spaces.
            startOfLine = lineBreaks[startLine - 1];
            startOfLine = nextWordStart(str, startOfLine, charCount);
            line = startLine;
            yp += startLine*getLineHeight();
        }
        while (startOfLine < charCount) {
            if (yp >= viewportBottom) break;
            // lineBreaks must come from wrapLines for the same text and width; its length is the
            // line count.
            if (line >= lineBreaks.length) {
                // no more line breaks
                break;
            }
            int endOfLine = lineBreaks[line++];
            int paintPos;
            switch (align) {
                case 0: // left
                    paintPos = left;
                    break;
                default:
                    paintPos = alignOffset(x, wrapWidth,
                                           measureRange(str, startOfLine, endOfLine), align);
            }
            drawSubstring(g, str, startOfLine, endOfLine, paintPos, yp);
            // Advance yp
            yp += getLineHeight();
            // Advance startOfLine to next start-of-word
            startOfLine = nextWordStart(str, endOfLine, charCount);
        }
        return yp;
    }

    /**
     * Skips at most one newline and then spaces only; tabs are kept.
     */
    private static int nextWordStart(final String text, int pos, final int n) {
        // If there is a newline, advance past it
        if (pos < n && text.charAt(pos) == '\n') ++pos;
        // Advance past any spaces at end of line
        while (pos < n && ' ' == text.charAt(pos)) {
            ++pos;
        }
        return pos;
    }

    /** Compute breaks into text that are appropriate for fitting `text` into
     * a rectangle of width `width`.
     * @return end of lines, suitable for use as input to method drawWrapped. 
     */
    public final int[] wrapLines(final String text, final int wrapWidth) {
        int[] lineBreaks = new int[4]; // will expand as needed
        int lb = 0;
        int n = text.length();
        int startOfLine, endOfLine;
        startOfLine = 0;
        while (startOfLine < n) {
            // Measure how much fits and remember the last whitespace.
            int i = startOfLine;
            int len = wrapWidth;
            boolean hasBreaks = false;
            boolean hardBreak = false;
            int lastBreak = i;
            // The loop runs until the budget goes negative, so it reads one character past what
            // fits.
            for (; i < n && len >= 0; i++) {
                char ch = text.charAt(i);
                boolean isWordBreak;
                // Any character up to a space, including tab and newline, counts as a break point.
                if (isWordBreak = ch <= ' ') {
                    hasBreaks = isWordBreak;
                    lastBreak = i;
                }
                if (ch == '\n') {
                    // hard newline; the line ends here.
                    hardBreak = true;
                    break;
                }
                len -= charWidth(ch);
            }
            if (hardBreak) {
                endOfLine = i;
            } else if (len >= 0 && i <= n) {
                // everything read still fits
                endOfLine = i;
            } else {
                // With no whitespace, the line ends before the character that overflowed the
                // width.
                if (!hasBreaks) {
                    // no whitespace found: break at the last character that fits
                    lastBreak = i;
                    if (len < 0) {
                        --lastBreak;
                    }
                }
                // always take at least one character
                if (lastBreak == startOfLine) lastBreak = startOfLine + 1;
                endOfLine = lastBreak;
            }
            if (lb == lineBreaks.length) {
                // Capacity doubles from 4: 4, 8, 16.
                lineBreaks = resizeArray(lineBreaks, lb << 1);
            }
            lineBreaks[lb++] = endOfLine;
            startOfLine = nextWordStart(text, endOfLine, n);
        }
        if (lb != lineBreaks.length) {
            // Trimmed so the array length equals the line count, which drawWrapped relies on.
            // Empty text gives a zero-length array.
            lineBreaks = resizeArray(lineBreaks, lb);
        }
        return lineBreaks;
    }

    private static int[] resizeArray(final int[] array, final int size) {
        final int[] newArray = new int[size];
        System.arraycopy(array, 0, newArray, 0, Math.min(array.length, size));
        return newArray;
    }

    public final void drawTruncated(final Graphics g, final String text, final int x, final int y, final int width, final int align) {
        if (text == null) {
            return;
        }
        int n = text.length();
        int tw = stringWidth(text);
        boolean ellipses = false;
        if (tw > width) {
            // text is too wide; truncate it.
            int rem = width;
            // Room for "..." is reserved before removing characters. Example: width 50, ellipsis
            // 9, 6px chars, 10 chars: 4 are removed and tw becomes 36 + 9 = 45.
            int ew = stringWidth("...");
            rem -= ew;
            if (rem > 0) {
                while (n > 0 && tw > rem) {
                    n--;
                    tw -= charWidth(text.charAt(n));
                }
                if (n > 0) {
                    // text has been truncated.
                    ellipses = true;
                    // compute new tw
                    tw += ew; 
                }
            }
            // If the ellipsis alone does not fit, n is unchanged and the whole text is drawn. If
            // every character was removed, nothing is drawn.
            if (!ellipses) {
                // no ellipsis possible; treat the text as filling the width
                tw = width;
            }
        }
        // Compute text start
        int n1 = 0;
        int startX = alignOffset(x, width, tw, (align & 7));
        drawSubstring(g, text, n1, n, startX, y);
        if (ellipses) {
            final String ellipsis = "...";
            // The ellipsis starts right after the last kept character.
            int endX = startX + measureRange(text, n1, n);
            drawText(g, ellipsis, endX, y);
        }
    }
}
