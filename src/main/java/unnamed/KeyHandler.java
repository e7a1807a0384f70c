package unnamed;

/**
 * Receives a result for a widget.
 */
public interface KeyHandler
{
    /**
     * Receives the widget that produced the result together with the result object.
     */
    void onResult(Widget widget, Object obj);
}
