package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Splash screen that cycles through the configured splash images.
 */
public final class AnimatedSplashScreen extends TimedViewGroup implements Runnable {
    
    /**
     * Space above the title text.
     */
    private ChannelSession topSpace;
    
    /**
     * Title text.
     */
    ScrollingText titleText;
    
    /**
     * Space below the title text.
     */
    private ChannelSession bottomSpace;
    
    /**
     * Canvas manager
     */
    private InputManager display;
    
    /**
     * Current index in "image" list.
     */
    private int imageIndex;

    private Vector images;
    
    /**
     * Time image was last changed.
     */
    private long lastImageChange;
    
    /**
     * How long to wait between image changes.
     */
    private long imageInterval;
    
    /**
     * Constructor.
     * 
     * @param host the task host
     * @param display the canvas manager
     * @param activeItem ignored
     * @param defaultImage the image shown when no splash images are configured
     * @param menu the menu
     * @param item ignored
     */
    public AnimatedSplashScreen(final BaseController host, final InputManager display, final LazyImage activeItem, final LazyImage defaultImage, final ChannelScreen menu, int item) {
        // Both images go to the superclass as null and the item as 0. This screen sets its own
        // background from the splash list instead.
        super(host, display, (LazyImage) null, (LazyImage) null, menu, 0);
        // Timed from construction. The first image is shown straight away by loadImages, so the
        // second waits one full interval.
        this.lastImageChange = System.currentTimeMillis();
        this.display = display;
        this.images = new Vector();
        setTitle("Splash");
        
        
        final LayoutPanel content = this.getContent();
        this.topSpace = new ChannelSession();
        content.addChild(this.topSpace);
        this.titleText = new ScrollingText(null, TextRenderer.getInstance());
        this.titleText.setAlignment(1);
        content.addChild(this.titleText);
        this.bottomSpace = new ChannelSession();
        content.addChild(this.bottomSpace);
        // The layers are sized before any image is loaded. sizeLayers needs all three children to
        // exist already.
        this.sizeLayers();
        this.loadImages();
        
        this.imageInterval = AppConfig.splashImageDelay;
        
        // With no usable names the default image is the model. Otherwise the screen adds itself as
        // an item, with tick interval -1.
        if (images.isEmpty()) {
            this.setModel(defaultImage);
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
        
        // display is assigned only after the superclass constructor returns. A resize that comes
        // before that skips layers not yet created.
        if (display != null) {
            this.sizeLayers();
        }
    }
    
    /**
     * Sizes the visual layers.
     */
    void sizeLayers() {
        TextRenderer tr = TextRenderer.getInstance();
        topSpace.setSize(-1, AppConfig.splashSpaceHeight);
        // Title and bottom space are sized only in this case. The bottom space is four line
        // heights, e.g. 12 px lines give 48 px.
        if (AppConfig.splashSpaceHeight == -1) {
            titleText.setSize(1000, tr.getLineHeight());
            bottomSpace.setSize(-1, tr.getLineHeight() << 2);
        }
    }
    
    /**
     * Loads the space-separated splash image names and shows the first image.
     */
    private void loadImages() {
        final String splashImageNames = AppConfig.splashImageNames;
        if (splashImageNames != null) {
            StringBuffer buffer = new StringBuffer();
            char nextChar = 0;
            int i = 0;
            final int length = splashImageNames.length();
            // Runs of spaces separate names, and leading or trailing spaces are ignored. For
            // example, " a  b " yields a and b.
            while (i < length) {
                nextChar = splashImageNames.charAt(i++);
                if (nextChar == ' ') {
                    if (buffer.length() > 0) {
                        addImage(buffer.toString());
                        buffer.setLength(0);
                    }
                    while (i < length) {
                        nextChar = splashImageNames.charAt(i++);
                        if (nextChar != ' ') {
                            break;
                        }
        
                    }
                    // Trailing spaces reach the end with nothing buffered, so parsing stops.
                    if (i >= length && nextChar == ' ') {
                        break;
                    }
                }
                // After skipping spaces, nextChar holds the first character of the next name.
                if (nextChar != ' ') {
                    buffer.append(nextChar);
                }
            }
            if (buffer.length() > 0) {
                addImage(buffer.toString());
            }
        
            // Shows the first image at once. If no names were parsed the list is empty and this
            // does nothing.
            nextImage();
        }
    }         
        
    /**
     * Adds an image to the list.
     * 
     * @param name the image name
     */
    private void addImage(String name) {
        images.addElement(CachedImage.load(name, 0)); 
    }

    /**
     * Shows the next image in the list.
     */
    private void nextImage() {
        if (images.size() > 0) {
            setBackgroundImage((LazyImage)images.elementAt(imageIndex));
            imageIndex++;
            if (imageIndex >= images.size()) {
        	  imageIndex = 0; 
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
        
        // The image is checked only when painting, so imageInterval is a minimum and depends on
        // repaints.
        if (now - lastImageChange > imageInterval) {
            lastImageChange = now;
            nextImage();
        }
    }
}
