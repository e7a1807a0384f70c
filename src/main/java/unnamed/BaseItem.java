package unnamed;

import java.util.Hashtable;

public abstract class BaseItem implements MediaState {
	private String name;
	protected int index;
	private int level;
	protected int type = 0;
	protected boolean selected;
	private String label = null;

	protected BaseItem() {
	}

	protected BaseItem(ChannelInfo info) {
		name = info.name;
		index = info.id;
		level = info.number;
		label = info.description;
		selected = info.premium;
		type = info.iconId;
	}

	protected BaseItem(String name, int code) {
		index = -1;
		this.name = name;
		level = 0;
	}

	public BaseItem(ScreenConfig config, boolean flag) {
		index = config.id;
		name = config.name;
		label = config.description;
		type = config.iconId;
		level = config.number;
		selected = false;
	}

	public final String getTitle() {
		return name;
	}

	public final String getSubtitle() {
		return label == null?name:label;
	}

	public final int getCount() {
		return level;
	}

	public final int getIndex() {
		return index;
	}

	public final int getIconId() {
		return type;
	}

	public final void setPlaying(boolean playing) {
		selected = playing;
	}

	public final boolean isPlaying() {
		return selected;
	}

	int missingFlags() {
		int flags = 0;
		if(label == null) {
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
			label = config.description;
			flags = 2;
		}

		if (config.name != null) {
			name = config.name;
			flags |= 1;
		}

		return flags;
	}

	void reset(Hashtable table) {
		if(this.index == -1) {
			return;
		}

		if(label != null) {
			label = null;
		}
	}

	public abstract boolean isEnabled();

	public abstract boolean isLoaded();
}
