/*
 * Callback that rebuilds the player screen's row of interactivity buttons from the given inputs.
 * It does nothing unless the owner has an activity zone and the player has a channel playing. When
 * the player screen is current, the guide is showing and a zone layout exists, it first removes
 * offers and ringtones and clears that layout. Buttons are laid out left to right, each replacing
 * the panel's child at the same index and keeping its focus, or else appended. Then the panel is
 * installed, and ringtones are set from offsets when mode is above 0.
 */
package unnamed;

final class LayoutTask implements ActionCallback {
    private final AppController owner;
    private final int count;
    private final InputWidget[] items;
    private final LayoutPanel slots;
    private final int mode;
    private final int[] offsets;

    LayoutTask(AppController owner, int count, InputWidget[] items,
               LayoutPanel slots, int mode, int[] offsets) {
        this.owner = owner;
        this.count = count;
        this.items = items;
        this.slots = slots;
        this.mode = mode;
        this.offsets = offsets;
    }

    public final void execute() {
        if (AppController.getActivityZone(owner) == null || !owner.playerScreen.hasPlayingChannel()) {
            return;
        }
        if (owner.playerScreen == owner.getCurrentScreen()) {
            if (AppController.checkGuideShowing(owner) && AppController.getZoneLayout(owner) != null) {
                owner.playerScreen.removeInteractivityOffers();
                owner.playerScreen.setRingtones((int[]) null);
                AppController.setZoneLayout(owner, (Widget) null);
            }
        }

        // A single input gets a second, placeholder slot
        int slotCount = this.count;
        // With count 1, slotCount becomes 2, and the second slot is filled by the placeholder
        // branch below.
        if (slotCount == 1) {
            slotCount++;
        }

        int x = 0;

        for (int idx = 0; idx < slotCount; idx++) {
            Widget btn;
            if (idx < this.count) {
                InputWidget input = items[idx];
                btn = ThemeResources.createButton(idx, slotCount, input.node.label, input);
            } else {
                btn = ThemeResources.createButton(idx, slotCount, Strings.placeholderLabel, Strings.placeholderLabel);
            }

            // A null button is skipped and does not advance x, so later buttons close the gap.
            if (btn == null) continue;

            btn.setLocation(x, 0);
            btn.setResultHandler(owner);

            // Reuses the slot at the same index; when the old child had focus, the new button
            // takes it, so focus survives the rebuild.
            Widget existing = idx < slots.getChildCount() ? slots.getChild(idx) : null;
            if (existing != null) {
                boolean wasSelected = existing.isSelected();
                slots.replaceChild(existing, btn);
                if (wasSelected) {
                    slots.setFocusedChild(btn);
                }
            } else {
                slots.addChild(btn);
            }

            // Example: two buttons 40 wide sit at x = 0 and x = 40.
            x += btn.width;
        }

        AppController.setLayoutPanel(owner, slots);
        owner.playerScreen.setInteractivityView(slots);

        if (mode > 0) {
            owner.playerScreen.setRingtones(offsets);
        }
    }
}
