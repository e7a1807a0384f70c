/*
 * Builds a guide screen that places a banner image, a description panel and the guide view in its
 * content area, and keeps a Back item in the menu bar in step with navigation state. The
 * ten-argument constructor sends the menu's results back to this screen, registers it with the
 * event registry and builds the description layer. Resizing rebuilds that layer so its height
 * leaves room for whole guide rows. Key presses, menu results and showing the screen all end by
 * checking again whether Back should be offered, while offer results add or drop menu items per
 * label.
 */
package unnamed;

import java.util.Vector;

public final class PageScreen extends TimedViewGroup implements ResultCallback
{
    public OfferView guideView;
    public TextLabel descriptionText;
    private AppController navigator;
    public ChannelScreen commands;
    private TextRenderer style;
    private AlignedImage descriptionItem;
    private LayoutPanel descriptionPanel;
    public LazyImage defaultBanner;
    public AlignedImage banner;
    
    /**
     * Input manager given at construction; while it is null resize does nothing, and its screen
     * width sets the width of the tiled description image.
     */
    private InputManager owner;
    /**
     * The same base controller passed to the superclass, cast to AppController (a
     * ClassCastException if it is not one); used to report the screen shown and to resolve offers
     * into menu values.
     */
    private AppController host;
    
    public PageScreen()
    {
        this(null, null, null, null, null, 0);
    }
    
	private PageScreen(BaseController baseController, InputManager inputManager, LazyImage header, LazyImage background, 
			ChannelScreen menu, int horGap)
    {
        this(null, null, null, null, null, 0, 0, null, null, null);
    }

    public PageScreen(BaseController baseController, InputManager inputManager, LazyImage header, LazyImage background, 
			ChannelScreen menu, int horGap, 
			int vertGap, OfferView guideView, AppController navigator, TextRenderer textRenderer)
    {
    	super(baseController, inputManager, null, null, menu, 0, 0);
    
    	LayoutPanel body;
        this.owner = inputManager;
        this.guideView = guideView;
        this.navigator = navigator;
        this.commands = menu;
        
        this.host = (AppController) baseController;
        this.style = textRenderer;
            
        // Menu results come back to onResult(Widget, Object), which handles Back before deferring
        // to the superclass.
        this.commands.setResultHandler((KeyHandler) this);
        super.setTitle("Guide");
        
        this.defaultBanner = CachedImage.load("feature.png", 0);
            
        this.banner = new AlignedImage(defaultBanner);
        this.banner.setPreferredSize(1000, -1);
        
        banner.alignFlags = 4;
        
        // The description layer is built only when a guide view is present, since createLayer
        // reads its row metrics.
        if (this.guideView != null)
        {
            this.guideView.label = Strings.channelsLabel;
            this.createLayer();
        }
        
        (body = super.getContent()).addChild(this.banner);
        body.addChild(this.descriptionPanel);
        body.addChild(this.guideView);
            
        EventRegistry.getInstance().addObserver(this);
        super.invalidate();
    }

    public final void onResult(Widget source, Object dataObject)
    {
        if (dataObject.equals(Strings.back)) {
            // Back first goes to the guide view's own history; the navigator steps back only when
            // the guide view reports it did not handle it.
            if (!this.guideView.handleBack() && (this.navigator != null)) {
                this.navigator.navigateBack();
            }
        } else {
            super.onResult(source, dataObject);
        }
        // Runs after either branch, because going back or a superclass action may change whether
        // Back should stay.
        this.updateBackKey();
    }

    public final boolean handleKey(int keyCode)
    {
    	boolean handled = super.handleKey(keyCode);
        // Only these two key codes trigger a Back check; the superclass's handled result is
        // returned unchanged.
        if ((keyCode == 43) || (keyCode == -8)) {
            this.updateBackKey();
        }
        return handled;
    }
    
    public final void onReady()
    {
        super.onReady();
        this.refreshSize();
    }
    
    public final void resize(int width, int height, int style)
    {
        if (this.owner != null) {
            super.resize(width, height, style);
            // The content height has changed, so the description height is computed again.
            this.createLayer();
        }
    }
    
    private void createLayer()
    {
        LazyImage slotBackground = null;
        // The slot background is loaded only when the guide view is not a LockedControl, which
        // includes a null guide view; a LockedControl subtracts its row background height instead.
        if (!(this.guideView instanceof LockedControl)) {
            slotBackground = CachedImage.load("timeSlotBg.png", 0);
        }
        int descHeight = AppConfig.descriptionHeight;
        int spacing;
        // The adjustment runs only when the content has a positive height; otherwise the
        // configured description height is kept.
        if ((spacing = super.getContent().height) > 0) {
            spacing -= this.banner.getPreferredHeight();
            spacing -= descHeight;
            spacing -= (slotBackground != null ? slotBackground.getHeight() : 0);
            if (this.guideView instanceof LockedControl) {
                spacing -= this.guideView.getRowMetrics().bgHeight;
            }
            // adjust the description height so the remaining space holds whole rows
            int rowHeight = this.guideView.getRowMetrics().rowHeight;
            int remainder = 0;
            if (rowHeight > 0) {
                remainder = spacing % rowHeight;
            }
            // Rounds to the nearer whole row: with content 300, banner 60, description 40 and slot
            // background 20, spacing is 180; at row height 50 the remainder 30 exceeds 25, so the
            // description shrinks by 20 to 20 and spacing becomes 200, four rows. With spacing 160
            // the remainder 10 would instead grow the description to 50, leaving 150, three rows.
            if (remainder > rowHeight / 2) {
                descHeight -= rowHeight - remainder;
            } else {
                descHeight += remainder;
            }
        }
        if (this.guideView != null && this.guideView.getRowMetrics() != null) {
            LazyImage descImage = CachedImage.load("description.png", 0);
            // The description art is tiled to full screen width and the computed height; on later
            // calls the existing item gets the new image.
            descImage = ImageTiler.tileImage(descImage, this.owner.getScreenWidth(), descHeight);
            if (this.descriptionItem == null) {
                this.descriptionItem = new AlignedImage(descImage);
            } else {
                this.descriptionItem.setSource(descImage);
            }
        }
        if (this.descriptionText == null) {
            this.descriptionText = new TextLabel(1);
        }
        if (this.style != null) {
            this.descriptionText.padding = this.style.getLineHeight() / 4;
            this.descriptionText.margin = AppConfig.smallMargin;
        }
        // The panel and its children are created and added once; later calls only update sizes.
        if (this.descriptionPanel == null) {
            (this.descriptionPanel = new LayoutPanel()).setLayoutMode(0);
            this.descriptionPanel.addChild(this.descriptionItem);
            this.descriptionPanel.addChild(this.descriptionText);
            this.descriptionPanel.setLayoutAlign(0);
        }
        // Sizes are applied again on every call because descHeight can change after each resize.
        this.descriptionPanel.setPreferredSize(-1, descHeight);
        if (this.descriptionItem != null) {
            this.descriptionItem.setPreferredSize(-1, descHeight);
        }
        if (this.descriptionText != null) {
            this.descriptionText.setMinimumSize(0, 0);
            this.descriptionText.setMaximumSize(-1, descHeight);
        }
        super.invalidate();
    }
    
    public final ChannelScreen getMenuBar()
    {
        return this.commands;
    }

    public final void onShow()
    {
        super.onShow();
        this.updateBackKey();
        this.host.onGuideShown();
    }

    public final void onResult(Object selectedItem)
    {
        String label = (String) selectedItem;
        Vector offers = EventRegistry.getInstance().getOffers(label);
        // A null offer list counts as empty.
        int size = offers == null ? 0 : offers.size();
        if (size <= 0) {
            // With no offers the label's item is removed from key 1 if present, and nothing else
            // happens.
            if (super.menuBar.hasItem(label)) {
                super.menuBar.removeKeyItem(1,
                        label);
            }
            return;
        }
        // An existing item is left as is; only a missing label gets a value, resolved by the host
        // from the first offer.
        if (!super.menuBar.hasItem(label)) {
            Object selected = this.host.resolveRequest((IconEntry) offers.elementAt(0));
            super.menuBar.setValue(label, selected);
        }
    }
    
    private void updateBackKey()
    {
        // Back is offered while the navigator has depth or the guide view's history has an entry.
        boolean showBack = this.navigator.getNavigationDepth() > 0;
        if (this.guideView != null) {
          showBack = showBack || this.guideView.history.peek() != null;
        }
        if(showBack)
        {
                if(!super.menuBar.hasItem(Strings.back))
                {
                        // When Exit is present, Back takes key 1 through setItemValue; otherwise
                        // Back is set as the right items.
                        if(super.menuBar.hasItem(Strings.exit))
                        {
                                super.menuBar.setItemValue(1, Strings.back, 0, Strings.back);
                        }
                        else
                        {
                                super.menuBar.setRightItems(Strings.back, null);
                        }
                }
        }
        else if(super.menuBar.hasItem(Strings.back))
        {
                // Back is removed from both key 1 and key 2.
                super.menuBar.removeKeyItem(1, Strings.back);
                super.menuBar.removeKeyItem(2, Strings.back);
        }
    }
}
