/*
 * One child of a lineup folder: a channel or a subfolder.
 */
package unnamed;

public final class ListingEntry {

    public ChannelInfo   channel;
    public LineupFolder  folder;
}
