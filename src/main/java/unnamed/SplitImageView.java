package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplitImageView extends Widget {
   public int percent = 0;
   private final LazyImage backImage;
   private final LazyImage frontImage;

   public SplitImageView(LazyImage backImage, LazyImage frontImage) {
      this.backImage = backImage;
      this.frontImage = frontImage;
      super.preferredHeight = this.backImage.getHeight();
      super.preferredWidth = this.backImage.getWidth();
   }

   /**
    * Both images are centered (anchor 3 = HCENTER|VCENTER). The front is clipped to the left
    * percent of the width, so width 200 at 40 shows 80 pixels.
    */
   protected final void paint(Graphics g) {
      if(this.backImage != null && this.frontImage != null) {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         g.setClip(0, 0, super.width, super.height);
         g.drawImage(this.backImage.getImage(), super.width / 2, super.height / 2, 3);
         g.setClip(0, 0, super.width * this.percent / 100, super.height);
         g.drawImage(this.frontImage.getImage(), super.width / 2, super.height / 2, 3);
         // Restores the caller's clip.
         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }
}
