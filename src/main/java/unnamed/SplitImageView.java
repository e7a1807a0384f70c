package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplitImageView extends Widget {
   public int percent = 0;
   private final LazyImage leftImage;
   private final LazyImage rightImage;

   public SplitImageView(LazyImage leftImage, LazyImage rightImage) {
      this.leftImage = leftImage;
      this.rightImage = rightImage;
      super.preferredHeight = this.leftImage.getHeight();
      super.preferredWidth = this.leftImage.getWidth();
   }

   protected final void paint(Graphics g) {
      if(this.leftImage != null && this.rightImage != null) {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         g.setClip(0, 0, super.width, super.height);
         g.drawImage(this.leftImage.getImage(), super.width / 2, super.height / 2, 3);
         g.setClip(0, 0, super.width * this.percent / 100, super.height);
         g.drawImage(this.rightImage.getImage(), super.width / 2, super.height / 2, 3);
         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }
}
