/*
 * Callbacks for pointer presses, becoming shown or hidden, and repainting a rectangle.
 */
package unnamed;

public interface GameListener {
   void onPointerPressed(int x, int y);

   void onShow();

   void onHide();

   void onRepaint(int x, int y, int width, int height);
}
