/*
 * A ReferenceNode pointing at its owning GuideFolder; getKind reports the slot number given at
 * construction, or 0 by default.
 */
package unnamed;

public final class SlotEntry extends ReferenceNode {
    private int slot;

    public SlotEntry() {
    }

    public SlotEntry(GuideFolder owner, int slot) {
        this();
        this.reference = owner;
        this.slot = slot;
    }

    public final int getKind() {
        return this.slot;
    }
}
