/*
 * Holder for a public array of LabelValue items, null until assigned.
 */
package unnamed;

public final class ItemList {

    public LabelValue[] items;

    public ItemList() {
    }
}
