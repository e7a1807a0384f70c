package unnamed;

/**
 * Prompts the user for input or confirmation before loading the request's URL
 */
public final class StringLoadTask extends InputWidget
{

    private WapOffer request;

    public StringLoadTask(final WapOffer streamingContext,
                          final AppController controller)
    {
        super(streamingContext, controller);
        this.request = streamingContext;
    }
    
    public final void update()
    {
        if (request.input != null) {
            showInput(request.input, request.confirmText);
        } else if (request.confirmText != null &&
                   request.confirmText.length() > 0) 
        {
            showConfirmation(request.confirmText);
        } else {
            onConfirm();
        }
    }

    protected final void onConfirm()
    {
        final String url = expandText(request.url);
        navigator.load(url, this);
    }

    protected final void onInputEntered()
    {
        if (request.input == null) {
            showConfirmation(request.confirmText);
         } else {
             onConfirm();
         }
    }
    
}
