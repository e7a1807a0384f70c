package unnamed;

public final class SlotEntry extends SlotBase {
    private int slot;

    public SlotEntry() {
    }

    public SlotEntry(SlotOwner owner, int slot) {
        this();
        this.owner = owner;
        this.slot = slot;
    }

    public final int getKind() {
        return this.slot;
    }
}
