/*
 * Widget that shows a time value in milliseconds and, below it, the time zone and clock time, both
 * centred. paint recomputes the time from the shared DelayedEventQueue unless the widget is
 * frozen, and the key with code 35 toggles freezing. onShow and onHide register and unregister the
 * widget with its manager.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;

public final class ClockItem extends Widget {
   private DelayedEventQueue source;
   private String zoneId;
   private Calendar calendar;
   private long time;
   private boolean frozen;

   public ClockItem(DelayedEventQueue source) {
      this.source = source;
   }

   protected final void paint(Graphics g) {
      TextRenderer textRenderer = TextRenderer.getInstance();
      if(!frozen) {
         DelayedEventQueue timingState = this.source;
         long now = System.currentTimeMillis();
         // Without an offset both bounds are now. With one they are now+offset and now+span, and
         // the midpoint is used: offset 1000 and span 3000 give now+2000.
         long[] bounds = !timingState.useOffset?new long[]{now, now}:new long[]{now + timingState.offset, now + timingState.span};
         this.time = bounds[0] + (bounds[1] - bounds[0]) / 2L;
      }

      // position text at center

      int lineHeight = textRenderer.getLineHeight();
      String timeDisplay = Long.toString(this.time);
      int textWidth = textRenderer.stringWidth(timeDisplay);
      int x = this.width / 2 - textWidth / 2;
      int y = this.height / 2 - lineHeight;
      textRenderer.drawText(g, timeDisplay, x, y);

      // The calendar and zone ID are taken from the default time zone on the first paint and
      // reused afterwards.
      if(this.calendar == null) {
         TimeZone timeZone = TimeZone.getDefault();
         this.zoneId = timeZone.getID();
         this.calendar = Calendar.getInstance(timeZone);
      }

      StringBuffer buffer = new StringBuffer();

      if(this.zoneId != null) {
         buffer.append(this.zoneId);
      }

      if(this.calendar != null) {
         if(buffer.length() > 0) {
            buffer.append(' ');
         }

         this.calendar.setTime(new Date(this.time));
         // Fields are appended without zero padding, so 09:05:03.007 shows as 9:5:3.7.
         buffer.append(this.calendar.get(Calendar.HOUR_OF_DAY));
         buffer.append(':');
         buffer.append(this.calendar.get(Calendar.MINUTE));
         buffer.append(':');
         buffer.append(this.calendar.get(Calendar.SECOND));
         buffer.append('.');
         buffer.append(this.calendar.get(Calendar.MILLISECOND));
      }

      if(buffer.length() > 0) {
         String line = buffer.toString();
         // The second line is placed one line height below the first.
         textRenderer.drawText(g, line, this.width / 2 - textRenderer.stringWidth(line) / 2, y + lineHeight);
      }
   }

   protected final boolean handleKey(int keyCode) {
      if(keyCode == 35) {
         this.frozen = !this.frozen;
         return true;
      } else {
         return super.handleKey(keyCode);
      }
   }

   public final void onShow() {
      this.getManager().addItem(this);
      super.onShow();
   }

   public final void onHide() {
      this.getManager().removeItem(this);
      super.onHide();
   }
}
