/*
 * Base for list items that hold a title, subtitle, count, index, icon and playing flag, filled
 * from a ChannelInfo or a ScreenConfig. missingFlags and applyUpdate use the same bits, 1 for name
 * and 2 for description, so a caller can tell which text is absent and which one an update
 * supplied.
 */
package unnamed;

import java.util.Hashtable;

public abstract class BaseItem implements MediaState {
	private String name;
	protected int index;
	private int number;
	protected int iconId = 0;
	protected boolean selected;
	private String description = null;

	protected BaseItem() {
	}

	/**
	 * selected, which isPlaying reports, starts from info.premium.
	 */
	protected BaseItem(ChannelInfo info) {
		name = info.name;
		index = info.id;
		number = info.number;
		description = info.description;
		selected = info.premium;
		iconId = info.iconId;
	}

	/**
	 * Items built this way get index -1, which makes reset leave them unchanged.
	 */
	protected BaseItem(String name, int code) {
		index = -1;
		this.name = name;
		number = 0;
	}

	public BaseItem(ScreenConfig config, boolean flag) {
		index = config.id;
		name = config.name;
		description = config.description;
		iconId = config.iconId;
		number = config.number;
		selected = false;
	}

	public final String getTitle() {
		return name;
	}

	public final String getSubtitle() {
		return description == null?name:description;
	}

	public final int getCount() {
		return number;
	}

	public final int getIndex() {
		return index;
	}

	public final int getIconId() {
		return iconId;
	}

	public final void setPlaying(boolean playing) {
		selected = playing;
	}

	public final boolean isPlaying() {
		return selected;
	}

	/**
	 * Both fields null gives 3; a null description alone gives 2.
	 */
	int missingFlags() {
		int flags = 0;
		if(description == null) {
			flags = 2;
		}

		if(name == null) {
			flags = flags | 1;
		}

		return flags;
	}

	protected synchronized int applyUpdate(ScreenConfig config) {
		int flags = 0;
		if (config.description != null) {
			description = config.description;
			flags = 2;
		}

		if (config.name != null) {
			name = config.name;
			flags |= 1;
		}

		return flags;
	}

	/**
	 * The table is not read. Any item whose index is not -1 loses its description, so getSubtitle
	 * falls back to the name.
	 */
	void reset(Hashtable table) {
		if(this.index == -1) {
			return;
		}

		if(description != null) {
			description = null;
		}
	}

	public abstract boolean isEnabled();

	public abstract boolean isLoaded();
}
