package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints guide rows one after another for an OfferView. rowY moves down one theme row height per
 * row.
 */
final class RowRenderer {
   int rowY;
   private int rowHeight;
   private int startTime;
   private int endTime;
   private int maxWidth;
   private Graphics graphics;
   boolean iconsQueued;
   private final OfferView view;

   private RowRenderer(OfferView view, Graphics graphics, int startTime, int endTime, int maxWidth) {
      this.view = view;
      this.rowY = 0;
      this.iconsQueued = false;
      this.graphics = graphics;
      this.startTime = startTime;
      this.endTime = endTime;
      this.rowHeight = view.theme.rowHeight;
      this.maxWidth = maxWidth;
   }

   /**
    * A fetched icon is cached per item. While it downloads, the stock icon is returned uncached
    * and iconsQueued is set. Items without an icon id cache the stock icon unless it is null.
    */
   Image getIconImage(MediaState item, int stockIcon) {
      if(this.view.imageCache.containsKey(item)) {
         return (Image)this.view.imageCache.get(item);
      } else {
         IconCache cache = IconCache.getInstance();
         int iconId;
         if((iconId = item.getIconId()) != 0) {
            Image image;
            if((image = cache.getIcon(iconId)) != null) {
               this.view.imageCache.put(item, image);
               return image;
            } else {
               cache.requestIcon(iconId, false);
               this.iconsQueued = true;
               return cache.getStockIcon(stockIcon);
            }
         } else {
            Image image = cache.getStockIcon(stockIcon);
            if(image != null) {
               this.view.imageCache.put(item, image);
            }

            return image;
         }
      }
   }

   /**
    * Draws the index cell if shown, then the icon cell right after it. A count of 0 leaves the
    * index cell empty.
    */
   private void drawLabelAndIcon(Graphics g, MediaState item, String label, int stockIcon, int state) {
      int x = 0;
      if(this.view.showIndex) {
         int number;
         String numberText;
         if((number = item.getCount()) != 0) {
            numberText = Integer.toString(number);
         } else {
            numberText = null;
         }

         this.view.theme.drawCell(g, this.rowY, this.view.indexWidth, numberText);
         x = 0 + this.view.indexWidth;
      }

      if(this.view.showLabel) {
         this.view.theme.drawImageCell(g, x, this.rowY, this.view.iconWidth, this.getIconImage(item, stockIcon), state);
      }

   }

   public final void drawChannel(int row, Channel channel) {
      int stockIcon = OfferView.stockIconOf(channel);
      // State bits: 1 focused, 2 playing, 16 highlighted. Program cells also add 4 when cut on the
      // left and 8 when cut on the right.
      int state = 0;
      if(this.view.highlightEnabled && this.view.focusedItem == channel) {
         state = 1;
      }

      if(channel.isPlaying()) {
         state |= 2;
      }

      if(this.view.isHighlighted(channel)) {
         state |= 16;
      }

      this.drawLabelAndIcon(this.graphics, channel, channel.name, stockIcon, state);
      int indentX = this.view.getIndentX();
      if(channel.hasItems()) {
         // Program cells are drawn shifted right by the indent; the translate must be undone after
         // the loop.
         this.graphics.translate(indentX, 0);
         int position = this.startTime;
         ItemCursor cursor = channel.openCursor(this.startTime, this.endTime);

         // Each pass draws either a program or the gap before the next one, then continues from
         // the cursor's new position.
         for(; position < this.endTime; position = cursor.position) {
            MediaMetadata program;
            if((program = cursor.current()) != null) {
               // The offset is measured from startTime. A program starting earlier gives a
               // negative offset, which is drawn from x 0.
               int offset = OfferView.offsetOf(this.view, program.width - this.startTime);
               int x = offset > 0?offset:0;
               int width = OfferView.offsetOf(this.view, program.height);
               int itemState = this.view.highlightEnabled && program == this.view.selectedProgram?1:0;
               // Items starting before the visible range are cut on the left, items running past it on the right
               if(offset < 0) {
                  // For example, offset -20 and width 100 draw 80 pixels from x 0.
                  width += offset;
                  itemState |= 4;
               }

               // For example, maxWidth 200, x 150 and width 80 give width 50.
               if(x + width > this.maxWidth) {
                  width = this.maxWidth - x;
                  itemState |= 8;
               }

               if(channel.isPlaying()) {
                  itemState |= 2;
               }

               if(this.view.isHighlighted(channel)) {
                  itemState |= 16;
               }

               this.view.theme.drawLabel(this.graphics, x, this.rowY, width, program.title, itemState, this.view.textLabel);
            } else {
               // A gap shows the channel title from position to the cursor's position. It is
               // selected when selStart lies in that span on the focused row.
               int gapEnd = cursor.position;
               int offset = OfferView.offsetOf(this.view, position - this.startTime);
               int x = offset > 0?offset:0;
               int width = OfferView.offsetOf(this.view, gapEnd - position);
               boolean selected = this.view.highlightEnabled && row == this.view.focusedIndex && this.view.selStart >= position && this.view.selStart < gapEnd;
               int gapState = 0;
               if(selected) {
                  gapState = 1;
               }

               if(channel.isPlaying()) {
                  gapState |= 2;
               }

               if(this.view.isHighlighted(channel)) {
                  gapState |= 16;
               }

               this.view.theme.drawLabel(this.graphics, x, this.rowY, width, channel.getTitle(), gapState, this.view.textLabel);
            }
         }

         this.graphics.translate(-indentX, 0);
      } else {
         // Without items, the title fills the row from the indent to the view's right edge.
         int width = ((Widget)this.view).width - indentX;
         String title = channel.getTitle();
         this.view.theme.drawLabel(this.graphics, indentX, this.rowY, width, title, state, this.view.textLabel);
      }

      // rowY advances before the arrows, so drawDecorations sees the bottom of this row.
      this.rowY += this.rowHeight;
      if(AppConfig.paintArrowsOnGuide) {
         this.drawDecorations(row);
      }

   }

   /**
    * Folder rows show only icon and title, without the highlighted bit.
    */
   public final void drawFolder(int row, MediaState item) {
      int stockIcon = OfferView.stockIconOf(item);
      int state = 0;
      if(this.view.highlightEnabled && item == this.view.focusedItem) {
         state = 1;
      }

      if(item.isPlaying()) {
         state |= 2;
      }

      this.drawLabelAndIcon(this.graphics, item, (String)null, stockIcon, state);
      int indentX = this.view.getIndentX();
      int width = ((Widget)this.view).width - indentX;
      String title = item.getTitle();
      this.view.theme.drawLabel(this.graphics, indentX, this.rowY, width, title, state, this.view.textLabel);
      this.rowY += this.rowHeight;
      if(AppConfig.paintArrowsOnGuide) {
         this.drawDecorations(row);
      }

   }

   /**
    * Draws the up arrow at the top right of the first visible row when rows lie above (anchor 24 =
    * TOP|RIGHT). Draws the down arrow at the bottom right of the last visible row when more follow
    * (40 = BOTTOM|RIGHT). Needs both images.
    */
   private void drawDecorations(int row) {
      if(this.view.theme.arrowUp != null && this.view.theme.arrowDown != null) {
         boolean isFirst = row == this.view.firstIndex;
         boolean hasAbove = this.view.firstIndex != 0;
         if(isFirst && hasAbove) {
            this.graphics.drawImage(this.view.theme.arrowUp, ((Widget)this.view).width, this.rowY - this.view.theme.rowHeight, 24);
         }

         boolean isLast = row + 1 == this.view.firstIndex + this.view.visibleCount();
         boolean hasBelow = row + 1 < this.view.folder.getCount();
         if(isLast && hasBelow) {
            this.graphics.drawImage(this.view.theme.arrowDown, ((Widget)this.view).width, this.rowY, 40);
         }

      }
   }

   RowRenderer(OfferView view, Graphics graphics, int startTime, int endTime, int maxWidth, DrawTask task) {
      this(view, graphics, startTime, endTime, maxWidth);
   }
}
