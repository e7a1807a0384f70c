package unnamed;

public final class ShareScreen extends TimedViewGroup {
    
    private AppController navigator = null;
    private InputManager imageSource;
    NumericField zipCodeField;
    private NumberKeypad sendButton;
    private String shareUrl;
    /** true once the user submitted a number. */
    boolean sendRequested;

    public ShareScreen(final AppController navigator, final InputManager imgSrc, final LazyImage title, final LazyImage bg, final ChannelScreen channelScreen) {
        
        super(navigator, imgSrc, (Widget) null, bg, channelScreen);
        this.navigator = navigator;
        this.imageSource = imgSrc;
        channelScreen.setResultHandler(this);
        LayoutPanel container = getContent();
        TextRenderer font = navigator.getFont();
        if (AppConfig.fontScreenTitle != null) {
            font = FontLoader.resolveFont(AppConfig.fontScreenTitle, font);
        }
        LayoutPanel titleBar = new LayoutPanel();
        final LazyImage headerBg = CachedImage.loadResource("header_blank.png", 0);
        titleBar.setBackgroundImage(headerBg);
        // header bar anchored to background image size
        titleBar.setPreferredSize(1000, headerBg.getHeight());
        ScrollingText headerText = new ScrollingText(Strings.shareTitle, font);
        headerText.setAlignment(9);
        headerText.setPreferredSize(1000, headerBg.getHeight());
        titleBar.addChild(headerText);
        container.addChild(titleBar);
        this.refreshSize();
    }

    public final void resize(final int width, final int height, final int fontSize) {
        super.resize(width, height, fontSize);
        if (imageSource == null) return;
        final LayoutPanel body = getContent();
        if (body.getChildCount() > 1) {
            getContent().removeChild(body.getChild(1));
        }
        final int mPad = AppConfig.smallMargin;
        // Rebuild the body: intro, prompt, number input and closing text.
        LayoutPanel lines = LayoutPanel.create(mPad);
        content.addChild(lines);
        String intro = new StringBuffer().append(Strings.shareIntro).append(" ").append(AppConfig.appDisplayName).append(".").toString();
        ScrollingText introText = new ScrollingText(intro, null);
        introText.setLayoutAlign(1);
        introText.setAlignment(1);
        introText.setWidth(lines.getPreferredWidth());
        lines.addChild(introText);
        lines.addChild(new ChannelSession(-1));
        ScrollingText zipLabel = new ScrollingText(Strings.sharePrompt, null);
        zipLabel.setLayoutAlign(1);
        zipLabel.setAlignment(1);
        zipLabel.setWidth(lines.getPreferredWidth());
        lines.addChild(zipLabel);
        if (zipCodeField == null) {
            zipCodeField = new NumericField(null, 10);
            zipCodeField.setResultHandler(this);
        }
        zipCodeField.background = 0xFFFFFF;
        zipCodeField.repaint();
        zipCodeField.setImage(CachedImage.load("zipcode.png"));
        zipCodeField.setLayoutAlign(1);
        zipCodeField.setLocation(0, 0);
        if (AppConfig.touchScreenDevice) {
            if (AppConfig.virtualKeypadStyle == 1) {
                sendButton = new NumberKeypad(zipCodeField, CachedImage.loadResource("touch_button_normal.png", 0), CachedImage.loadResource("touch_button_press.png", 0), FontLoader.resolveFont(AppConfig.fontVirtualKeypad, TextRenderer.getInstance()), this);
                lines.addChild(sendButton);
            } else {
                sendButton = new NumberKeypad(CachedImage.loadResource("touch_button_normal.png", 0), CachedImage.loadResource("touch_button_press.png", 0), CachedImage.loadResource("touch_button_delete_normal.png", 0), CachedImage.loadResource("touch_button_delete_press.png", 0), FontLoader.resolveFont(AppConfig.fontVirtualKeypad, TextRenderer.getInstance()), this);
                lines.addChild(zipCodeField);
                lines.addChild(sendButton);
            }
        } else {
            lines.addChild(zipCodeField);
        }
        lines.addChild(new ChannelSession(-1));
        ScrollingText sendText = new ScrollingText(Strings.shareFooter, null);
        sendText.setLayoutAlign(1);
        sendText.setAlignment(1);
        sendText.setWidth(lines.getPreferredWidth());
        lines.addChild(sendText);
    }

    public final void setShareUrl(String url) {
        shareUrl = url;
        invalidate();
    }

    /** Handles submit and keypad input; forwards other events to the key handler. */
    public final void onResult(Widget element, Object key) {
        String submit = Strings.ACTION_SUBMIT;
        if (key == submit) {
            String number = zipCodeField.input.toString();
            if (number.length() < 10) {
                navigator.showAlertMessage(Strings.zipRequiredMessage, true);
            } else {
                showBusyBar();
                sendRequested = true;
                createLayer();
            }
            return;
        }
        if (sendButton != null && element.equals(sendButton)) {
            // keypad reports its key as an Integer
            handleKey(((Integer) key).intValue());
            return;
        }
        controller.onResult(element, key);
    }

    /** Once sending was requested and the share URL is known, send it to
     *  "1" + the entered number, or report an error. */
    public final void createLayer() {
        if (sendRequested && shareUrl != null) {
            if (!"ERROR".equals(shareUrl)) {
                String phoneNumber = new StringBuffer().append("1").append(zipCodeField.input.toString()).toString();
                String appName = AppConfig.appDisplayName;
                String uid = AppConfig.appUid;
                Log.log("App", "sendtofriend", "sending", new StringBuffer().append("app=").append(appName).append(",uid=").append(uid).append(",friendNumber=").append(phoneNumber).toString());
                navigator.logEvent(phoneNumber, TextUtil.format(shareUrl, new String[] {
                        AppConfig.appCustomerId,
                        phoneNumber }));
                hideBusyBar();
                navigator.navigateBack();
            } else {
                navigator.showAlertMessage(Strings.errorMessage, true);
                hideBusyBar();
            }
        }
    }
}
