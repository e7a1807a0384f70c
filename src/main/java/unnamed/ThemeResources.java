/*
 * Loads skin images through SkinLoader, derives row metrics from them, and uses them to draw table
 * cells, labels, buttons and tiled backgrounds. channels.png holds four stacked row backgrounds:
 * rowHeight is a quarter of its height, and the low two bits of a cell's pos pick one. drawTiled
 * builds any width from columns 0 to 9 of a source image, using column 8 and column 9 as one-pixel
 * edges and columns 0-7 as a repeating body. When overrideFont is set, it replaces font for cell
 * text. createButton builds Buttons from cached InterButton images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads and keeps data used in themeing and widget layout.
 */
public final class ThemeResources {
    public TextRenderer font;
    public TextRenderer font2;
    public TextRenderer overrideFont;

    private Image channelsImage;
    public Image slotBg;


    public Image arrowUp;

    public Image arrowDown;

    private Image overlayImage;

    public int rowHeight;

    public int bgHeight;


    private int textOffsetY;

    public ThemeResources() {
        font = TextRenderer.getInstance();
        font2 = TextRenderer.getInstance();

        // Resources
        SkinLoader loader = SkinLoader.getInstance();
        channelsImage = loader.getImage("channels.png");
        // For example, a 96-pixel-tall image gives rowHeight 24.
        rowHeight = channelsImage.getHeight() / 4;

        slotBg = loader.getImage("timeSlotBg.png");

        arrowUp = loader.getImage("arrowupwhite.png");
        arrowDown = loader.getImage("arrowdownwhite.png");

        // Dimensions
        bgHeight = slotBg.getHeight();

        // Centers one line of font vertically in a row. For example, rowHeight 24 and line height
        // 14 gives 5.
        textOffsetY = (rowHeight - font.getLineHeight()) / 2;
        // The overlay is optional. A load failure leaves it null, and drawImageCellFull then falls
        // back to the tiled background.
        try {
            overlayImage = loader.getImage(AppConfig.iconCellBackground);
        }
        catch (Exception ex) {
            overlayImage = null;
        }
    }

    public final int getNumberWidth() {
        TextRenderer renderer = (overrideFont != null ? overrideFont : font);
        // The width of three digits in the active renderer plus 2 pixels.
        return 2 + renderer.stringWidth("999");
    }

    public final int getArrowWidth() {
        Image image = IconCache.getInstance().getStockIcon(-2);
        int width = 0;
        // Returns 0 when the stock icon is unavailable.
        if (image != null) {
            width = image.getWidth();
        }


        return width;
    }

    public final void drawCell(Graphics g, int y, int width, String text) {
        drawCellText(g, 0, y, width, text, false);
    }

    public final void drawCellText(Graphics canvas, int flags, int y, int width, String text, boolean skipBg) {
        int h = rowHeight;

        if (!skipBg) {
            // Uses row 0 of channels.png with no edge columns, so only body tiles are drawn.
            drawTiled(canvas, channelsImage, 0, 0, y, width, h, false, false);
        }

        if (text != null) {
            TextRenderer renderer = (overrideFont != null ? overrideFont : font);

            // Adds the line-height difference so a shorter override font ends on the same bottom
            // line as font. For example, offset 5, font 14 and override 12 gives 7, and 7 + 12 = 5
            // + 14.
            int offset = textOffsetY + (font.getLineHeight() - renderer.getLineHeight());

            int textWidth = renderer.stringWidth(text);
            // Centers the text horizontally. For example, width 100 and text 40 gives 30; text
            // wider than the cell gives a negative x.
            int x1 = 0 + (width - textWidth) / 2;
            int y1 = y + offset;
            renderer.drawText(canvas, text, x1, y1);
        }
    }

    public final void drawButton(Graphics canvas, int x, int y, int width, String text, int alignment) {
        // The background is drawn at the current origin's top. The text is inset 2 pixels from the
        // left and 1 pixel down, and its width is reduced by 4 to stay inside the edges.
        drawSlotBg(canvas, x, 0, width);
        font2.drawTruncated(canvas, text, x + 2, 0 + 1, width - 4, alignment);
    }

    public final void drawLabel(Graphics canvas, int xOff, int yOff, int width, String text, int columnCode, TextLabel label) {
        drawLabelFull(canvas, xOff, yOff, width, text, columnCode, label, false, null);
    }

    public final void drawLabelFull(Graphics canvas, int xOff, int yOff, int width, String text, int flags,
                                    TextLabel label, boolean skipBg, TextRenderer renderer) {

        // flags also picks the background row through its low two bits, while bit 0 selects
        // centered label drawing.
        if (!skipBg)
            drawBackground(canvas, xOff, yOff, width, flags);

        boolean centerText = ((flags & 1) != 0);

        // x moves right by 2 and width shrinks by 4, leaving a 2-pixel margin on each side.
        int vpad = 4;
        xOff += 2;
        width -= vpad;
        if (renderer == null)
            renderer = font;

        boolean labelDrawn = false;

        if (centerText && label != null) {
            label.setFont(font);
            label.setText(text);
            yOff += textOffsetY; // top part empty
            // The label's height is reduced by textOffsetY so it fills the rest of the row.
            label.drawLabel(canvas, xOff, yOff, width, rowHeight - textOffsetY, 0);
            labelDrawn = true;
        }
        // Without a TextLabel, or when bit 0 is clear, the text is truncated to width using the
        // given renderer, or font when none is given.
        if (!labelDrawn) {
            renderer.drawTruncated(
                    canvas, text, xOff, yOff + textOffsetY, width, 0);
        }
    }

    /**
     * Draw an image-cell with a background.
     */
    public final void drawImageCell(Graphics g, int x, int y, int w, Image image, int pos) {
        drawImageCellFull(g, x, y, w, image, false, pos);
    }

    public final void drawImageCellFull(Graphics g, int x, int y, int w, Image image, boolean skipBg, int pos) {
        if (!skipBg) {
            // The overlay image replaces the tiled background when present.
            if (overlayImage != null)
                g.drawImage(overlayImage, x, y, Graphics.TOP | Graphics.LEFT);
            else {
                // pos & 3 keeps the index in 0-3, so srcY stays inside channels.png. For example,
                // pos 5 selects row 1, which is srcY 24 when rowHeight is 24.
                int bgIndex = ((pos & 3) * rowHeight);
                drawTiled(g, channelsImage,
                        bgIndex, x, y, w, rowHeight, true, true);
            }
        }

        if (image != null) {
            // Centers the image in the cell. For example, w 40 with a 16-pixel image adds 12 to x,
            // and rowHeight 24 with a 16-pixel image adds 4 to y. Without an image, row 0's
            // background is drawn over the cell.
            x += (w - image.getWidth()) / 2;
            y += -image.getHeight() / 2 + rowHeight / 2;
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else
            drawBackground(g, x, y, w, 0);
    }

    /**
     * Creates a new cell filled with the standard background.
     */
    public final LazyImage createCell(int width, int pos) {
        // Paints row pos's background once into a rowHeight-tall MutableImage, which is returned
        // as a LazyImage.
        MutableImage cell = new MutableImage(width, rowHeight);
        drawBackground(cell.getGraphics(), 0, 0, width, pos);
        return cell;
    }

    private void drawBackground(Graphics g, int x, int y, int w, int pos) {
        int bgIndex = ((pos & 3) * rowHeight);
        drawTiled(g, channelsImage, bgIndex, x, y, w, rowHeight, true, true);
    }

    public void drawSlotBg(Graphics canvas, int xOff, int yOff, int width) {

        // slotBg is one bgHeight-tall row drawn with both edges.
        drawTiled(canvas, slotBg, 0, xOff, yOff, width, bgHeight, true, true);
    }

    /**
     * Draws a "ruler"-like background made of tiles.
     */
    public static void drawTiled(Graphics canvas, Image image, int srcY,
                                 int xPos, int yPos, int destWidth, int tileHeight,
                                 boolean drawLeftEdge, boolean drawRightEdge) {

        // A null image or a width of zero or less draws nothing.
        if (image == null)
            return;
        if (destWidth <= 0)
            return;

        // left edge: one pixel column at x = 8 of the source
        try {
            if (drawLeftEdge) {
                canvas.drawRegion(image,
                        8, srcY,
                        1, tileHeight,
                        0,
                        xPos, yPos,
                        Graphics.TOP | Graphics.LEFT);
                // The left edge uses up one destination column.
                xPos++;
                destWidth--;
            }
        }
        catch (Exception ex) {
            // Any exception while drawing the left edge abandons the whole strip; drawRegion
            // throws, for example, when the source is too small for the region.
            return;
        }

        // Reserves one column for the right edge before drawing the body; if nothing remains, the
        // body and right edge are skipped. For example, width 20: left edge at 0, 8-pixel tiles at
        // 1 and 9, a 2-pixel tile at 17, right edge at 19.
        if (drawRightEdge && --destWidth <= 0)
            return;

        // body: 8 pixel wide tiles from x = 0 of the source
        for (; destWidth >= 8; destWidth -= 8) {
            canvas.drawRegion(image,
                    0, srcY,
                    8, tileHeight,
                    0,
                    xPos, yPos,
                    Graphics.TOP | Graphics.LEFT);
            xPos += 8;
        }
        // The leftover width, under 8 pixels, is taken from the start of the body tile.
        if (destWidth > 0) {
            canvas.drawRegion(image, 0, srcY, destWidth, tileHeight,
                    0,
                    xPos, yPos, Graphics.TOP | Graphics.LEFT);
            xPos += destWidth;
        }

        // right edge: one pixel column at x = 9 of the source
        if (drawRightEdge) {
            canvas.drawRegion(image, 9, srcY, 1, tileHeight,
                    0,
                    xPos, yPos, Graphics.TOP | Graphics.LEFT);
        }
    }


    /**
     * Creates a button.
     */
    public static Widget createButton(int groupId, int itemId, String text, Object tag) {
        // Group 0 uses the left images, or the single image when itemId is 1; group 1 uses the
        // right images, and any other group returns null. The button is sized to the background
        // image. Only for itemId 2, and only when the AppConfig flag is set, it is padded on its
        // outer side by one eighth of the width and at the bottom by a quarter of the height. For
        // example, an 80x32 background in group 0 gets padding 10, 2, 8.
        LazyImage background;
        LazyImage highlight;
        switch (groupId) {
            case 0:
                background = CachedImage.getCached(itemId == 1 ? "InterButton_Single.png" : "InterButton_Left_BG.png");
                highlight = CachedImage.getCached(itemId == 1 ? "InterButton_Single.png" : "InterButton_Left_HL.png");
                break;
            case 1:
                {
                    LazyImage normalImage = CachedImage.getCached("InterButton_Right_BG.png");
                    LazyImage highlightImage = CachedImage.getCached("InterButton_Right_HL.png");

                    // getImage triggers loading, and null means a right-hand image could not be
                    // loaded, so the left-hand images are used instead.
                    if (normalImage.getImage() == null || highlightImage.getImage() == null) {
                        normalImage = CachedImage.getCached("InterButton_Left_BG.png", 2);
                        highlightImage = CachedImage.getCached("InterButton_Left_HL.png", 2);
                    }

                    background = normalImage;
                    highlight = highlightImage;
                }
                break;
            default:
                return null;
        }

        TextLabel label = new TextLabel(0);
        label.setText(text);
        Button button = new Button(background, label, tag);
        button.setHighlight(highlight);
        button.setSize(background.getWidth(), background.getHeight());
        if (AppConfig.setContentPaddingInInteractivityButtons) {
            if (itemId == 2) {
                switch (groupId) {
                    case 0:
                        button.setPadding(background.getWidth() / 8, 2, background.getHeight() / 4);
                        break;
                    case 1:
                        button.setPadding(2, background.getWidth() / 8, background.getHeight() / 4);
                        break;
                }
            }
        }
        return button;
    }
}
