package unnamed;

final class StyleApplier implements Runnable {
	private final RadioSongAndStation item;
	private final SegmentPlayer host;

	StyleApplier(SegmentPlayer host, RadioSongAndStation item) {
		this.host = host;
		this.item = item;
	}

	public final void run() {
		synchronized(this) {
			SegmentPlayer.getListener(this.host).applyStyle(this.host.imageBuffer, this.item, "small");
		}
	}
}
