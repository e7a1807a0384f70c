package unnamed;

/** A labelled option with a selected flag. */
public final class ChoiceItem {
    public String label;
    public boolean selected;
}
