/*
 * Shows the share screen, where the user enters a phone number to receive the app's share link by
 * SMS. The constructor builds a title bar as the first child of the content panel. Each resize
 * removes the second child and rebuilds the body beneath it: intro, prompt, number field or
 * keypad, and footer. Sending is split into two conditions. Submit sets sendRequested, setShareUrl
 * supplies the URL, and sendWhenReady sends only once both are present.
 */
package unnamed;

public final class ShareScreen extends TimedViewGroup {
    
    private AppController navigator = null;
    private InputManager inputManager;
    NumericField numberField;
    private NumberKeypad keypad;
    private String shareUrl;
    /** true once the user submitted a number. */
    boolean sendRequested;

    public ShareScreen(final AppController navigator, final InputManager inputManager, final LazyImage title, final LazyImage bg, final ChannelScreen channelScreen) {
        
        super(navigator, inputManager, (Widget) null, bg, channelScreen);
        this.navigator = navigator;
        this.inputManager = inputManager;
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
        // Until inputManager is assigned, only the title bar is present and no body is built.
        if (inputManager == null) return;
        final LayoutPanel body = getContent();
        // Only the previous body at index 1 is removed, so the title bar at index 0 survives
        // repeated resizes.
        if (body.getChildCount() > 1) {
            getContent().removeChild(body.getChild(1));
        }
        final int margin = AppConfig.smallMargin;
        // Rebuild the body: intro, prompt, number input and closing text.
        LayoutPanel lines = LayoutPanel.create(margin);
        content.addChild(lines);
        String intro = new StringBuffer().append(Strings.shareIntro).append(" ").append(AppConfig.appDisplayName).append(".").toString();
        ScrollingText introText = new ScrollingText(intro, null);
        introText.setLayoutAlign(1);
        introText.setAlignment(1);
        introText.setWidth(lines.getPreferredWidth());
        lines.addChild(introText);
        lines.addChild(new ChannelSession(-1));
        ScrollingText promptText = new ScrollingText(Strings.sharePrompt, null);
        promptText.setLayoutAlign(1);
        promptText.setAlignment(1);
        promptText.setWidth(lines.getPreferredWidth());
        lines.addChild(promptText);
        // The field is created once and reused across resizes, so typed digits survive a rebuild;
        // only its look and position are reapplied.
        if (numberField == null) {
            numberField = new NumericField(null, 10);
            numberField.setResultHandler(this);
        }
        numberField.background = 0xFFFFFF;
        numberField.repaint();
        numberField.setImage(CachedImage.load("zipcode.png"));
        numberField.setLayoutAlign(1);
        numberField.setLocation(0, 0);
        if (AppConfig.touchScreenDevice) {
            // Style 1 builds the keypad around the field and adds only the keypad. Other styles
            // add the field and a separate keypad that includes delete buttons.
            if (AppConfig.virtualKeypadStyle == 1) {
                keypad = new NumberKeypad(numberField, CachedImage.loadResource("touch_button_normal.png", 0), CachedImage.loadResource("touch_button_press.png", 0), FontLoader.resolveFont(AppConfig.fontVirtualKeypad, TextRenderer.getInstance()), this);
                lines.addChild(keypad);
            } else {
                keypad = new NumberKeypad(CachedImage.loadResource("touch_button_normal.png", 0), CachedImage.loadResource("touch_button_press.png", 0), CachedImage.loadResource("touch_button_delete_normal.png", 0), CachedImage.loadResource("touch_button_delete_press.png", 0), FontLoader.resolveFont(AppConfig.fontVirtualKeypad, TextRenderer.getInstance()), this);
                lines.addChild(numberField);
                lines.addChild(keypad);
            }
        } else {
            lines.addChild(numberField);
        }
        lines.addChild(new ChannelSession(-1));
        ScrollingText footerText = new ScrollingText(Strings.shareFooter, null);
        footerText.setLayoutAlign(1);
        footerText.setAlignment(1);
        footerText.setWidth(lines.getPreferredWidth());
        lines.addChild(footerText);
    }

    public final void setShareUrl(String url) {
        shareUrl = url;
        invalidate();
    }

    /** Handles submit and keypad input; forwards other events to the key handler. */
    public final void onResult(Widget element, Object key) {
        String submit = Strings.submitCommand;
        // Submit is recognised by reference equality with the shared Strings.submitCommand object,
        // not by string contents.
        if (key == submit) {
            String number = numberField.input.toString();
            // Fewer than 10 characters shows an alert and leaves sendRequested unchanged, so no
            // send is pending.
            if (number.length() < 10) {
                navigator.showAlertMessage(Strings.numberRequiredMessage, true);
            } else {
                showBusyBar();
                sendRequested = true;
                sendWhenReady();
            }
            return;
        }
        // Keypad presses arrive as Integer key codes and are unboxed for handleKey.
        if (keypad != null && element.equals(keypad)) {
            // keypad reports its key as an Integer
            handleKey(((Integer) key).intValue());
            return;
        }
        controller.onResult(element, key);
    }

    /** Once sending was requested and the share URL is known, send it to
     *  "1" + the entered number, or report an error. */
    public final void sendWhenReady() {
        // If the URL has not arrived yet, nothing happens; the request stays pending with the busy
        // bar shown.
        if (sendRequested && shareUrl != null) {
            // The URL value "ERROR" marks a failed lookup; it shows an alert and leaves
            // sendRequested set.
            if (!"ERROR".equals(shareUrl)) {
                // The number is prefixed with "1", so an entry of 5551234567 is sent as
                // 15551234567.
                String phoneNumber = new StringBuffer().append("1").append(numberField.input.toString()).toString();
                String appName = AppConfig.appDisplayName;
                String uid = AppConfig.appUid;
                Log.log("App", "sendtofriend", "sending", new StringBuffer().append("app=").append(appName).append(",uid=").append(uid).append(",friendNumber=").append(phoneNumber).toString());
                // The share URL works as a template, filled with the customer id and the full
                // phone number before being sent as the SMS body.
                navigator.sendSms(phoneNumber, TextUtil.format(shareUrl, new String[] {
                        AppConfig.appCustomerId,
                        phoneNumber }));
                hideBusyBar();
                navigator.navigateBack();
            } else {
                navigator.showAlertMessage(Strings.sendFailedMessage, true);
                hideBusyBar();
            }
        }
    }
}
