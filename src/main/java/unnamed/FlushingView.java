package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A TimedViewGroup that, before showing or painting, completes an exit
 * requested on its owner.
 */
final class FlushingView extends TimedViewGroup
{
    private final AppController owner;

    FlushingView(
        final AppController owner,
        final BaseController screen,
        final InputManager mgr,
        final LazyImage top,
        final LazyImage bottom,
        final ChannelScreen parent,
        final int flags)
    {
        super(screen, mgr, top, bottom, parent, flags);
        this.owner = owner;
    }

    /**
     * Completes a pending exit request, if any.
     */
    private void completePendingExit()
    {
        final boolean pop;
        final TimedViewGroup screen;
        /* Take and clear the pending request */
        synchronized (owner) {
            pop = owner.exitRequested;
            screen = owner.exitReturnScreen;
            owner.exitRequested = false;
            owner.exitReturnScreen = null;
        }

        // The busy bar is hidden and navigation cleared before the return screen is pushed.
        if (pop) {
            getManager().hideBusyBar();
            owner.clearNavigation();
            AppController.pushScreenUnchecked(owner, screen);
        }
    }

    /**
     * Checked before both showing and painting, so a pending exit is carried out before this view
     * is drawn.
     */
    public final void onShow()
    {
        completePendingExit();
        super.onShow();
    }

    public final void paint(final Graphics g)
    {
        completePendingExit();
        super.paint(g);
    }
}
