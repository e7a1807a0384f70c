/*
 * Offer list that stays unselectable, uneditable and collapsed: those three setters ignore their
 * argument and pass false up, while scrolling stays configurable. Rows start at index 0, and only
 * non-null channels that are not blacked out are accepted.
 */
package unnamed;

public final class LockedControl extends OfferView {

    public LockedControl(ThemeResources theme) {
        super(theme);
        super.setSelectable(false);
        super.setScrollable(true);
        super.setEditable(false);
        setExpanded(false);
    }

    public final void setSelectable(boolean z) {
        super.setSelectable(false);
    }

    public final void setScrollable(boolean z) {
        super.setScrollable(z);
    }

    public final void setEditable(boolean z) {
        super.setEditable(false);
    }

    public final synchronized void setExpanded(boolean z) {
        super.setExpanded(false);
    }

    protected final int getFirstRowIndex() {
        return 0;
    }

    protected final boolean accepts(Channel channel) {
        if (channel == null) {
            return false;
        }
        if (!channel.blackedOut) {
            return true;
        } else {
            return false;
        }
    }
}
