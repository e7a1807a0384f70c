/*
 * Input widget that takes an offer through optional text input and confirmation, then expands the
 * offer's URL and hands it to the navigator's exitToWap.
 */
package unnamed;

/**
 * Prompts the user for input or confirmation before loading the offer's URL
 */
public final class StringLoadTask extends InputWidget
{

    private WapOffer offer;

    public StringLoadTask(final WapOffer offer,
                          final AppController controller)
    {
        super(offer, controller);
        this.offer = offer;
    }
    
    /**
     * An input prompt takes priority and shows confirmText with it; a confirmation alone needs
     * non-empty text; with neither, the URL is opened at once.
     */
    public final void update()
    {
        if (offer.input != null) {
            showInput(offer.input, offer.confirmText);
        } else if (offer.confirmText != null &&
                   offer.confirmText.length() > 0) 
        {
            showConfirmation(offer.confirmText);
        } else {
            onConfirm();
        }
    }

    protected final void onConfirm()
    {
        // expandText fills in the URL before leaving, and this widget is passed along as the
        // caller.
        final String url = expandText(offer.url);
        navigator.exitToWap(url, this);
    }

    protected final void onInputEntered()
    {
        if (offer.input == null) {
            showConfirmation(offer.confirmText);
         } else {
             onConfirm();
         }
    }
    
}
