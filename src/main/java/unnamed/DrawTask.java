/*
 * Runnable that calls draw on a stored OfferView with an x and y fixed at construction.
 */
package unnamed;

final class DrawTask implements Runnable {
	private final int x;
	private final int y;
	private final OfferView target;

	DrawTask(OfferView view, int drawX, int drawY) {
		this.target = view;
		this.x = drawX;
		this.y = drawY;
	}

	public final void run() {
		target.draw(this.x, this.y);
	}
}
