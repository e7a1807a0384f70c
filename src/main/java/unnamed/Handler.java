package unnamed;

/**
 * Listener of an OfferView (the channel list and mini-guide): focus moves, the folder shown, the program focused and the channel chosen.
 */
public interface Handler {
    void onOfferChanged(OfferView offer);

    void onOfferShown(OfferView offer, GuideFolder folder);

    void onOfferProgram(OfferView offer, MediaState media, MediaMetadata program);

    void selectOfferChannel(OfferView offer);
}
