package unnamed;

import java.util.Vector;

/**
 * A TV or radio channel of the guide: its lineupDetail flags, stream URLs and programs.
 */
public final class Channel extends BaseItem {
	String name;
	boolean isAudio;
	boolean isOnDemand;
	boolean blackedOut;
	private boolean hasProgramData;
	Summary[] contentUrls;
	MediaMetadata[] programs;

	public Channel(ChannelInfo info) {
		super(info);
		name = info.name;
		isAudio = info.audioOnly;
		isOnDemand = info.onDemand;
		blackedOut = info.blackedOut;
		hasProgramData = info.hasProgramData;
	}

	public Channel(ScreenConfig config) {
		super(config, false);
		name = getTitle();
		isAudio = config.audioOnly;
		isOnDemand = config.onDemand;
		blackedOut = config.blackedOut;
		hasProgramData = config.hasProgramData;
		// The config's content URLs and programs are taken at construction, not only on update.
		applyUpdate(config);
	}

	public final int getId() {
		return getIndex();
	}

	public final String getName() {
		return getTitle();
	}

	public final int getNumber() {
		return getCount();
	}

	public final int getArtworkId() {
		return getIconId();
	}

	public final boolean hasSchedule() {
		return hasProgramData;
	}

	public final boolean hasItems() {
		return hasProgramData;
	}

	/** Returns the program on air at the given UTC time in seconds, or null. */
	public final MediaMetadata getProgramAt(int time) {
		for (int i = 0; programs != null && i < programs.length; i++) {
			// width is the start and height the length, in seconds. A program starting at 1000
			// with length 600 covers 1000 through 1599.
			if (programs[i].width <= time && time < programs[i].width + programs[i].height) {
				return programs[i];
			}
		}
		return null;
	}

	public final ItemCursor openCursor(int start, int end) {
		// An empty array stands in for programs that are not loaded yet.
		return new ItemCursor(programs == null ? new MediaMetadata[0] : programs, start, end);
	}

	public final int update(ScreenConfig config) {
		return applyUpdate(config);
	}

	/** Takes a lineupDetail's content URLs (flag 4) and programs (flag 16) besides name and description. */
	protected final synchronized int applyUpdate(ScreenConfig config) {
		int flags = super.applyUpdate(config);
		name = getTitle();
		if (config.contentUrls != null) {
			contentUrls = config.contentUrls;
			flags |= 4;
		}
		if (config.programs != null) {
			programs = merge(programs, config.programs);
			flags |= 16;
		}
		return flags;
	}

	/** The new programs and the old ones outside their span, by start time (both lists are sorted); none new keeps the old. */
	private static MediaMetadata[] merge(MediaMetadata[] old, MediaMetadata[] programs) {
		// With no old list, the new one is taken as is. An empty new list keeps the old one.
		if (old == null || programs.length == 0) {
			return old == null ? programs : old;
		}
		int start = programs[0].width;
		int end = programs[programs.length - 1].width + programs[programs.length - 1].height;
		Vector merged = new Vector(old.length + programs.length);
		// Relies on the sort order: the loop stops at the first old program that ends after the
		// new span starts.
		for (int i = 0; i < old.length && old[i].width + old[i].height <= start; i++) {
			merged.addElement(old[i]);
		}
		for (int i = 0; i < programs.length; i++) {
			merged.addElement(programs[i]);
		}
		// Old programs starting at or after the end of the new span are kept. With a new span of
		// 1000 to 2800, an old one at 2800 stays and one at 2000 is dropped.
		for (int i = 0; i < old.length; i++) {
			if (old[i].width >= end) {
				merged.addElement(old[i]);
			}
		}
		MediaMetadata[] result = new MediaMetadata[merged.size()];
		merged.copyInto(result);
		return result;
	}

	int missingFlags() {
		// Flag 4 stays missing until a lineupDetail brings content URLs.
		return super.missingFlags() | (contentUrls == null ? 4 : 0);
	}

	public final boolean isEnabled() {
		return true;
	}

	public final boolean isLoaded() {
		return false;
	}
}
