/*
 * List item pointing at a GuideFolder; it reports kind 0, is always loaded and is never enabled.
 */
package unnamed;

import java.util.Hashtable;

public class ReferenceNode extends BaseItem {
	protected GuideFolder reference;

	public ReferenceNode() {
	}

	public ReferenceNode(String str, GuideFolder content) {
		super(str, 0);
		this.reference = content;
		// A labelled reference gets the fixed icon id -4.
		this.iconId = -4;
	}

	public ReferenceNode(GuideFolder content, LineupFolder parent) {
		super(parent);
		this.reference = content;
	}

	public final GuideFolder getReference() {
		return this.reference;
	}

	public int getKind() {
		return 0;
	}

	/**
	 * The referenced folder applies its children only if visitedNodes lacks it, so a folder
	 * reached twice is not walked again; instanceof also skips a null reference.
	 */
	public final void reset(Hashtable visitedNodes) {
		super.reset(visitedNodes);
		if (this.reference instanceof GuideFolder) {
			if (!visitedNodes.containsKey(this.reference)) {
				((GuideFolder) this.reference).applyChildren(visitedNodes);
			}
		}
	}

	public final boolean isLoaded() {
		return true;
	}

	public final boolean isEnabled() {
		return false;
	}
}
