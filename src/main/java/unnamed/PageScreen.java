package unnamed;

import java.util.Vector;

public final class PageScreen extends TimedViewGroup implements ResultCallback
{
    public OfferView content2;
    public TextLabel scrollBar;
    private AppController parentScreen;
    public ChannelScreen commands;
    private TextRenderer style;
    private AlignedImage descriptionItem;
    private LayoutPanel layout;
    public LazyImage icon;
    public AlignedImage iconItem;
    
    private InputManager owner;
    private AppController host;
    
    public PageScreen()
    {
        this(null, null, null, null, null, 0);
    }
    
	private PageScreen(BaseController baseController, InputManager inputManager, LazyImage iconAnimation, LazyImage imageKeylocked, 
			ChannelScreen imageLockedItem, int imagePlayerStatus)
    {
        this(null, null, null, null, null, 0, 0, null, null, null);
    }

    public PageScreen(BaseController baseController, InputManager inputManager, LazyImage iconAnimation, LazyImage imageKeyList, 
			ChannelScreen imageLockedItem, int imagePlayerStatus, 
			int imageArrows, OfferView previousScreenId, AppController appController, TextRenderer textRenderer)
    {
    	super(baseController, inputManager, null, null, imageLockedItem, 0, 0);
    
    	LayoutPanel rp;
        this.owner = inputManager;
        this.content2 = previousScreenId;
        this.parentScreen = appController;
        this.commands = imageLockedItem;
        
        this.host = (AppController) baseController;
        this.style = textRenderer;
            
        this.commands.setResultHandler((KeyHandler) this);
        super.setTitle("Guide");
        
        this.icon = CachedImage.load("feature.png", 0);
            
        this.iconItem = new AlignedImage(icon);
        this.iconItem.setPreferredSize(1000, -1);
        
        iconItem.alignFlags = 4;
        
        if (this.content2 != null)
        {
        	OfferView gInfo;
            (gInfo = this.content2).label = Strings.offerLabel;
            this.createLayer();
        }
        
        (rp = super.getContent()).addChild(this.iconItem);
        rp.addChild(this.layout);
        rp.addChild(this.content2);
            
        EventRegistry.getInstance().addObserver(this);
        super.invalidate();
    }

    public final void onResult(Widget source, Object dataObject)
    {
        if (dataObject.equals(Strings.back)) {
            if (!this.content2.handleBack() && (this.parentScreen != null)) {
                this.parentScreen.navigateBack();
            }
        } else {
            super.onResult(source, dataObject);
        }
        this.scheduleNext();
    }

    public final boolean handleKey(int keyCode)
    {
    	boolean handled = super.handleKey(keyCode);
        if ((keyCode == 43) || (keyCode == -8)) {
            this.scheduleNext();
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
            this.createLayer();
        }
    }
    
    private void createLayer()
    {
        LazyImage s = null;
        if (!(this.content2 instanceof LockedControl)) {
            s = CachedImage.load("timeSlotBg.png", 0);
        }
        int descHeight = AppConfig.descriptionHeight;
        int spacing;
        if ((spacing = super.getContent().height) > 0) {
            spacing -= this.iconItem.getPreferredHeight();
            spacing -= descHeight;
            spacing -= (s != null ? s.getHeight() : 0);
            if (this.content2 instanceof LockedControl) {
                spacing -= this.content2.getRowMetrics().bgHeight;
            }
            // adjust the description height so the remaining space holds whole rows
            int rowHeight = this.content2.getRowMetrics().rowHeight;
            int remainder = 0;
            if (rowHeight > 0) {
                remainder = spacing % rowHeight;
            }
            if (remainder > rowHeight / 2) {
                descHeight -= rowHeight - remainder;
            } else {
                descHeight += remainder;
            }
        }
        if (this.content2 != null && this.content2.getRowMetrics() != null) {
            LazyImage descImage = CachedImage.load("description.png", 0);
            descImage = ImageTiler.tileImage(descImage, this.owner.getScreenWidth(), descHeight);
            if (this.descriptionItem == null) {
                this.descriptionItem = new AlignedImage(descImage);
            } else {
                this.descriptionItem.setSource(descImage);
            }
        }
        if (this.scrollBar == null) {
            this.scrollBar = new TextLabel(1);
        }
        if (this.style != null) {
            this.scrollBar.padding = this.style.getLineHeight() / 4;
            this.scrollBar.margin = AppConfig.smallMargin;
        }
        if (this.layout == null) {
            (this.layout = new LayoutPanel()).setLayoutMode(0);
            this.layout.addChild(this.descriptionItem);
            this.layout.addChild(this.scrollBar);
            this.layout.setLayoutAlign(0);
        }
        this.layout.setPreferredSize(-1, descHeight);
        if (this.descriptionItem != null) {
            this.descriptionItem.setPreferredSize(-1, descHeight);
        }
        if (this.scrollBar != null) {
            this.scrollBar.setMinimumSize(0, 0);
            this.scrollBar.setMaximumSize(-1, descHeight);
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
        this.scheduleNext();
        this.host.onGuideShown();
    }

    public final void onResult(Object selectedItem)
    {
        String desc = (String) selectedItem;
        Vector listeners = EventRegistry.getInstance().getListeners(desc);
        int size = listeners == null ? 0 : listeners.size();
        if (size <= 0) {
            if (super.menuBar.hasItem(desc)) {
                super.menuBar.setKeyItem(1,
                        desc);
            }
            return;
        }
        if (!super.menuBar.hasItem(desc)) {
            IconEntry footerText;
            Object selected = this.host.resolveRequest(footerText = (IconEntry) listeners.elementAt(0));
            super.menuBar.setValue(desc, selected);
        }
    }
    
    private void scheduleNext()
    {
        boolean showInfoButton = this.parentScreen.getNavigationDepth() > 0;
        if (this.content2 != null) {
          showInfoButton = showInfoButton || this.content2.history.peek() != null;
        }
        if(showInfoButton)
        {
                if(!super.menuBar.hasItem(Strings.back))
                {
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
                super.menuBar.setKeyItem(1, Strings.back);
                super.menuBar.setKeyItem(2, Strings.back);
        }
    }
}
