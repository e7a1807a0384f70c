package unnamed;

final class StyleApplier implements Runnable {
	private final RadioSongAndStation item;
	private final ReportCallback host;

	StyleApplier(ReportCallback host, RadioSongAndStation item) {
		this.host = host;
		this.item = item;
	}

	public final void run() {
		synchronized(this) {
			ReportCallback.listenerOf(this.host).onArtworkLoaded(this.host.imageBuffer, this.item, "small");
		}
	}
}
