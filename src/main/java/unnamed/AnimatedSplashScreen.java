package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Splash screen that cycles through the configured splash images.
 */
public final class AnimatedSplashScreen extends TimedViewGroup implements Runnable {
    
    /**
     * Top layer.
     */
    private ChannelSession logo;
    
    /**
     * Title text.
     */
    ScrollingText titleText;
    
    /**
     * Foot text.
     */
    private ChannelSession footer;
    
    /**
     * Canvas manager
     */
    private InputManager display;
    
    /**
     * Current index in "image" list.
     */
    private int textIndex;

    private Vector messages;
    
    /**
     * Time image was last changed.
     */
    private long lastTextChange;
    
    /**
     * How long to wait between image changes.
     */
    private long textInterval;
    
    /**
     * Constructor.
     * 
     * @param host the task host
     * @param display the canvas manager
     * @param activeItem ignored
     * @param itemLabels the image shown when no splash images are configured
     * @param itemsModel the menu
     * @param item ignored
     */
    public AnimatedSplashScreen(final BaseController host, final InputManager display, final LazyImage activeItem, final LazyImage itemLabels, final ChannelScreen itemsModel, int item) {
        super(host, display, (LazyImage) null, (LazyImage) null, itemsModel, 0);
        this.lastTextChange = System.currentTimeMillis();
        this.display = display;
        this.messages = new Vector();
        setTitle("Splash");
        
        
        final LayoutPanel content = this.getContent();
        this.logo = new ChannelSession();
        content.addChild(this.logo);
        this.titleText = new ScrollingText(null, TextRenderer.getInstance());
        this.titleText.setAlignment(1);
        content.addChild(this.titleText);
        this.footer = new ChannelSession();
        content.addChild(this.footer);
        this.createLayer();
        this.scheduleNext();
        
        this.textInterval = AppConfig.splashImageDelay;
        
        if (messages.isEmpty()) {
            this.setModel(itemLabels);
        }
        else {
            this.attachModel(false);
            this.setTickInterval(-1);
            this.addItem(this);
        }
    }
    
    /**
     * Assigns the new bounds and lays out the layers again.
     * 
     * @param width the width in pixels
     * @param height the height in pixels
     * @param focus the focused index
     */
    public final void resize(final int width, final int height, final int focus) {
        super.resize(width, height, focus);
        
        if (display != null) {
            this.createLayer();
        }
    }
    
    /**
     * Sizes the visual layers.
     */
    void createLayer() {
        TextRenderer tr = TextRenderer.getInstance();
        logo.setSize(-1, AppConfig.splashSpaceHeight);
        if (AppConfig.splashSpaceHeight == -1) {
            titleText.setSize(1000, tr.getLineHeight());
            footer.setSize(-1, tr.getLineHeight() << 2);
        }
    }
    
    /**
     * Loads the space-separated splash image names and shows the first image.
     */
    private void scheduleNext() {
        final String splashImageNames = AppConfig.splashImageNames;
        if (splashImageNames != null) {
            StringBuffer buffer = new StringBuffer();
            char nextChar = 0;
            int i = 0;
            final int length = splashImageNames.length();
            while (i < length) {
                nextChar = splashImageNames.charAt(i++);
                if (nextChar == ' ') {
                    if (buffer.length() > 0) {
                        addMessage(buffer.toString());
                        buffer.setLength(0);
                    }
                    while (i < length) {
                        nextChar = splashImageNames.charAt(i++);
                        if (nextChar != ' ') {
                            break;
                        }
        
                    }
                    if (i >= length && nextChar == ' ') {
                        break;
                    }
                }
                if (nextChar != ' ') {
                    buffer.append(nextChar);
                }
            }
            if (buffer.length() > 0) {
                addMessage(buffer.toString());
            }
        
            nextMessage();
        }
    }         
        
    /**
     * Adds an image to the list.
     * 
     * @param name the image name
     */
    private void addMessage(String name) {
        messages.addElement(CachedImage.load(name, 0)); 
    }

    /**
     * Shows the next image in the list.
     */
    private void nextMessage() {
        if (messages.size() > 0) {
            setBackgroundImage((LazyImage)messages.elementAt(textIndex));
            textIndex++;
            if (textIndex >= messages.size()) {
        	  textIndex = 0; 
            }
        }
    }
    
    /**
     * Paints the screen and changes the image when its time is up.
     * 
     * @param g a graphics context
     */
    public final void paint(final Graphics g) {
        super.paint(g);        
        long now  = System.currentTimeMillis();
        
        if (now - lastTextChange > textInterval) {
            lastTextChange = now;
            nextMessage();
        }
    }
}
