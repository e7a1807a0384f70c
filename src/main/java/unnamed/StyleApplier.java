package unnamed;

final class StyleApplier implements Runnable {
	private final RadioSongAndStation item;
	private final ReportCallback host;
	private final String stream;

	/**
	 * The stream is captured now so run can tell whether the host has moved to another one. A null
	 * stream here means run never delivers.
	 */
	StyleApplier(ReportCallback host, RadioSongAndStation item) {
		this.host = host;
		this.item = item;
		this.stream = ReportCallback.streamOf(host);
	}

	public final void run() {
		synchronized(this) {
			// only while the segment player still plays the stream it came with
			if(this.stream != null && this.stream.equals(ReportCallback.streamOf(this.host))) {
				ReportCallback.listenerOf(this.host).onArtworkLoaded(this.host.imageBuffer, this.item, "small");
			}
		}
	}
}
