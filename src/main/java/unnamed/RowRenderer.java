package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RowRenderer {
   int rowY;
   private int rowHeight;
   private int startIndex;
   private int endIndex;
   private int maxWidth;
   private Graphics graphics;
   boolean imageDrawn;
   private final OfferView context;

   private RowRenderer(OfferView context, Graphics graphics, int startIndex, int endIndex, int maxWidth) {
      this.context = context;
      this.rowY = 0;
      this.imageDrawn = false;
      this.graphics = graphics;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.rowHeight = context.theme.rowHeight;
      this.maxWidth = maxWidth;
   }

   Image getIconImage(MediaState item, int size) {
      if(this.context.imageCache.containsKey(item)) {
         return (Image)this.context.imageCache.get(item);
      } else {
         IconCache cache = IconCache.getInstance();
         int iconId;
         if((iconId = item.getIconId()) != 0) {
            Image image;
            if((image = cache.getIcon(iconId)) != null) {
               this.context.imageCache.put(item, image);
               return image;
            } else {
               cache.requestIcon(iconId, false);
               this.imageDrawn = true;
               return cache.getStockIcon(size);
            }
         } else {
            Image image = cache.getStockIcon(size);
            if(image != null) {
               this.context.imageCache.put(item, image);
            }

            return image;
         }
      }
   }

   private void drawLabelAndIcon(Graphics g, MediaState item, String label, int size, int state) {
      int x = 0;
      if(this.context.showIndex) {
         int count;
         String countText;
         if((count = item.getCount()) != 0) {
            countText = Integer.toString(count);
         } else {
            countText = null;
         }

         this.context.theme.drawCell(g, this.rowY, this.context.indexWidth, countText);
         x = 0 + this.context.indexWidth;
      }

      if(this.context.showLabel) {
         this.context.theme.drawImageCell(g, x, this.rowY, this.context.iconWidth, this.getIconImage(item, size), state);
      }

   }

   public final void drawNode(int row, Channel channel) {
      int size = OfferView.heightOf(channel);
      int state = 0;
      if(this.context.highlightEnabled && this.context.focusedItem == channel) {
         state = 1;
      }

      if(channel.isPlaying()) {
         state |= 2;
      }

      if(this.context.isHighlighted(channel)) {
         state |= 16;
      }

      this.drawLabelAndIcon(this.graphics, channel, channel.name, size, state);
      int indentX = this.context.getIndentX();
      if(channel.hasItems()) {
         this.graphics.translate(indentX, 0);
         int position = this.startIndex;
         ItemCursor cursor = channel.openCursor(this.startIndex, this.endIndex);

         for(; position < this.endIndex; position = cursor.position) {
            MediaMetadata ref;
            if((ref = cursor.current()) != null) {
               int offset = OfferView.offsetOf(this.context, ref.width - this.startIndex);
               int x = offset > 0?offset:0;
               int width = OfferView.offsetOf(this.context, ref.height);
               int itemState = this.context.highlightEnabled && ref == this.context.selectedRef?1:0;
               // Items starting before the visible range are cut on the left, items running past it on the right
               if(offset < 0) {
                  width += offset;
                  itemState |= 4;
               }

               if(x + width > this.maxWidth) {
                  width = this.maxWidth - x;
                  itemState |= 8;
               }

               if(channel.isPlaying()) {
                  itemState |= 2;
               }

               if(this.context.isHighlighted(channel)) {
                  itemState |= 16;
               }

               this.context.theme.drawLabel(this.graphics, x, this.rowY, width, ref.title, itemState, this.context.textLabel);
            } else {
               int gapEnd = cursor.position;
               int offset = OfferView.offsetOf(this.context, position - this.startIndex);
               int x = offset > 0?offset:0;
               int width = OfferView.offsetOf(this.context, gapEnd - position);
               boolean selected = this.context.highlightEnabled && row == this.context.focusedIndex && this.context.selStart >= position && this.context.selStart < gapEnd;
               int gapState = 0;
               if(selected) {
                  gapState = 1;
               }

               if(channel.isPlaying()) {
                  gapState |= 2;
               }

               if(this.context.isHighlighted(channel)) {
                  gapState |= 16;
               }

               this.context.theme.drawLabel(this.graphics, x, this.rowY, width, channel.getTitle(), gapState, this.context.textLabel);
            }
         }

         this.graphics.translate(-indentX, 0);
      } else {
         int width = ((Widget)this.context).width - indentX;
         String title = channel.getTitle();
         this.context.theme.drawLabel(this.graphics, indentX, this.rowY, width, title, state, this.context.textLabel);
      }

      this.rowY += this.rowHeight;
      if(AppConfig.paintArrowsOnGuide) {
         this.drawDecorations(row);
      }

   }

   public final void drawLeaf(int row, MediaState item) {
      int size = OfferView.heightOf(item);
      int state = 0;
      if(this.context.highlightEnabled && item == this.context.focusedItem) {
         state = 1;
      }

      if(item.isPlaying()) {
         state |= 2;
      }

      this.drawLabelAndIcon(this.graphics, item, (String)null, size, state);
      int indentX = this.context.getIndentX();
      int width = ((Widget)this.context).width - indentX;
      String title = item.getTitle();
      this.context.theme.drawLabel(this.graphics, indentX, this.rowY, width, title, state, this.context.textLabel);
      this.rowY += this.rowHeight;
      if(AppConfig.paintArrowsOnGuide) {
         this.drawDecorations(row);
      }

   }

   private void drawDecorations(int row) {
      if(this.context.theme.arrowUp != null && this.context.theme.arrowDown != null) {
         boolean isFirst = row == this.context.firstIndex;
         boolean hasAbove = this.context.firstIndex != 0;
         if(isFirst && hasAbove) {
            this.graphics.drawImage(this.context.theme.arrowUp, ((Widget)this.context).width, this.rowY - this.context.theme.rowHeight, 24);
         }

         boolean isLast = row + 1 == this.context.firstIndex + this.context.visibleCount();
         boolean hasBelow = row + 1 < this.context.folder.getCount();
         if(isLast && hasBelow) {
            this.graphics.drawImage(this.context.theme.arrowDown, ((Widget)this.context).width, this.rowY, 40);
         }

      }
   }

   RowRenderer(OfferView context, Graphics graphics, int startIndex, int endIndex, int maxWidth, DrawTask task) {
      this(context, graphics, startIndex, endIndex, maxWidth);
   }
}
