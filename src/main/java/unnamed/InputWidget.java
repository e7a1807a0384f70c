package unnamed;

import java.util.Hashtable;

/**
 * Helper behind one interactive node: shows a confirmation panel and a numeric input panel, and
 * routes their UI results.
 */
public abstract class InputWidget implements KeyHandler {

	public IconEntry node;
	public final AppController navigator;
	public String confirmTag;

	/** The tag given to the input data panel context menu. */
	private String inputTag;

	/** Lookup table for input fields used during data entry, indexed by
	variable name. */
	private Hashtable fieldsByName;

	public TimedViewGroup confirmPanel;
	public TimedViewGroup inputPanel;

	/** References the input field during data input. */
	protected NumericField inputField;
	private NumberKeypad keypad;

	/**
	 * Creates an interactivity helper object for the given node.
	 *
	 * @return InputWidget object appropriate for the node type, or null if this kind
	 * of node doesn't support interactivity
	**/
	public static InputWidget create(IconEntry item, AppController controller){
		if(item instanceof SmsOffer){
			SmsOffer smsNode = (SmsOffer) item;
			DataRecord smsData = smsNode.input;
			// Only a missing input record or one whose format is "numeric" gets a helper; a record
			// with a null or other format falls through to return null.
			if(smsData==null || (smsData.format!=null && smsData.format.equals("numeric")))
				return new ContentLoader(smsNode, controller);
		}else if(item instanceof WapOffer){
			WapOffer wapItem = (WapOffer) item;
			DataRecord wapInput = wapItem.input;
			if(wapInput==null || (wapInput.format!=null && wapInput.format.equals("numeric")))
				return new StringLoadTask(wapItem, controller);
		}else if(item instanceof GuideOffer){
			GuideOffer containerItem = (GuideOffer) item;
			return new ModeTask(item, containerItem.folderPath, 1, controller);
		} else if(item instanceof ChannelOffer) {
			ChannelOffer channelItem = (ChannelOffer) item;
			// A channel path takes precedence; the channel id is used only when no path is set.
			if(channelItem.channelPath!=null)
				return new ModeTask(item, channelItem.channelPath, 0, controller);
			else
				return new ModeTask(item, channelItem.channelId, controller);	
		} else if(item instanceof MerchandiseOffer) {
			MerchandiseOffer productItem = (MerchandiseOffer) item;
			return new ArtistListScreen(productItem, controller);
		}
		return null;
	}

	/**
	Constructor.

	@param item A reference to the node associated with this
	dialog box.

	@param controller A reference to the UI (controller) object.
	*/
	public InputWidget(IconEntry item, AppController controller) {
		node = item;
		navigator = controller;

		// Both tags start as the same Strings.ok reference, which onResult() compares with ==.
		confirmTag = Strings.ok;
		inputTag = Strings.ok;
	}

	/**
	 * Makes whatever display updates are necessary. */
	public abstract void update();

	/**
	 * Internal callback geared for subclasses to take some basic action when the user confirms.
	 */
	protected void onConfirm(){}

	/**
	 * Internal callback geared for subclasses to take some basic action once the user has entered
	 * a non-empty value in the input field.
	 */
	protected void onInputEntered(){}

	/**
	 * Dismisses any dialogs managed by this InputWidget object.
	*/
	public void dismiss(){
		navigator.dismissHelper(this);
	}

	/**
	 * Returns true if the passed in TimedViewGroup object is owned by this InputWidget instance.
	 */
	public boolean isOwnPanel(TimedViewGroup screen){
		// Compared by reference; both fields are null until the matching show method has run.
		return screen==confirmPanel || screen==inputPanel;
	}

	/**
	 * Displays a user confirmation panel showing the given text.
	*/
	public final void showConfirmation(String confirmText){
		ChannelScreen menu = navigator.createMenu(Strings.cancel, confirmTag);
		menu.setResultHandler(this);

		this.confirmPanel = navigator.createBlankScreen(menu);
		confirmPanel.setTitle("Interactivity Confirmation");

		TextRenderer renderer = TextRenderer.getInstance();
		ScrollingText label = new ScrollingText(confirmText, renderer);
		label.setArrows(CachedImage.load("/arrowupwhite.png"), CachedImage.load("/arrowdownwhite.png"));
		LayoutPanel panel = confirmPanel.getContent();
		LayoutPanel buttons = LayoutPanel.create(AppConfig.smallMargin);
		Widget spacer = new ChannelSession( -1 );

		label.setAlignment(9);
		label.setLayoutAlign(8);
		buttons.addChild(label);
		panel.addChild(buttons);
		panel.addChild(spacer);

		// The label is sized only after it has been added to the buttons panel, whose preferred
		// size then drives it.
		label.setPreferredSize(buttons.getPreferredWidth(), buttons.getPreferredHeight());
		spacer.setPreferredSize(-1, renderer.getLineHeight() );

		confirmPanel.setResizeListener( new RefreshAction(this, label, buttons) );
		confirmPanel.layoutChildren();
		confirmPanel.refreshSize();
		navigator.showScreen(confirmPanel);
	}

	/**
	 * Receives UI events.
	 */
	public void onResult(Widget widget, Object msg){
		TimedViewGroup parentScreen = widget.getManager();
		// Tags are compared with ==, so only the same String object given to createMenu() matches;
		// an equal copy falls through to the later branches.
		if(parentScreen==confirmPanel && msg==confirmTag) {
			onConfirm();
		} else if(parentScreen==inputPanel && (msg==inputTag || widget==inputField)
				&& inputField.input.toString()!=null && inputField.input.toString().length()>0) {
			onInputEntered();
		} else if(msg.equals(Strings.cancel) && ((parentScreen==confirmPanel && inputPanel==null) || parentScreen==inputPanel)) {
			dismiss();
		} else if(keypad!=null && widget.equals(keypad)){
			// Keypad results must be Integer key codes; they are replayed as key presses on the
			// panel.
			parentScreen.handleKey(((Integer)msg).intValue());
		} else{
			// Anything not handled here goes to the controller.
			navigator.onResult(widget, msg);
		}
	}

	/**
	 * Builds a message from the bundle's text pieces, filling in the values
	 * of the named input fields collected in the current input panel.
	 * A zip code value is also stored in AppConfig.
	 *
	 * @param body Host of text pieces and the names of the fields to insert.
	 *
	 * @return The message with all substitutions performed.
	 */
	public final String expandText( Bundle body ) {
		// Text piece i is followed by the value of field i. With 2 texts and 1 field, maxSize is
		// 2: text 0, field 0, then text 1.
		String[] texts = body.names;
		LabelHolder[] fields = body.entries;
		int textCount = (texts == null ? 0 : texts.length);
		int fieldCount = (fields == null ? 0 : fields.length);
		int maxSize = Math.max(textCount, fieldCount);
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < maxSize; i++) {
			if (i < textCount && texts[i] != null) {
				result.append(texts[i]);
			}
			if (i < fieldCount && fields[i] != null) {
				String fieldName = fields[i].value;
				String field = null;
				// Stays null until showInput() has run, so field values are left out before that.
				if (fieldsByName != null) {
					Object entry = fieldsByName.get(fieldName);
					if (entry != null && entry instanceof NumericField) {
						field = ((NumericField) entry).input.toString();
					}
					// Storing the zip code here lets the next zipcode input start with it
					// prefilled.
					if (field != null && "zipcode".equals(fieldName)) {
						AppConfig.zipCode = field;
					}
				}
				if (field != null) {
					result.append(field);
				}
			}
		}

		return result.toString();
	}

	/**
	 * Swaps out the main program screen and replaces it with an input panel. This
	 * method stores the input field by its variable name, so that expandText()
	 * can retrieve its contents for subsequent processing.
	 *
	 * @param input Properties of the data field to be used for input
	 * @param dialogText The text to be displayed above the input field.
	 */
	public final void showInput(DataRecord input, String dialogText){
		ChannelScreen menu = navigator.createMenu(Strings.cancel, inputTag);
		menu.setResultHandler(this);

		TimedViewGroup panel = navigator.createBlankScreen(menu);
		panel.setTitle("Interactivity Input");

		LayoutPanel container = panel.getContent();
		ScrollingText label;
		// Leaves a small margin on each side: with content width 240 and smallMargin 4, width is
		// 240 - 8 = 232.
		int width = panel.getContent().width-(AppConfig.smallMargin<<1);
		int height = panel.getContent().height;
		LayoutPanel inputPanel = new LayoutPanel(AppConfig.smallMargin, width, height);
		inputPanel.setLocation(AppConfig.smallMargin, 0);
		inputPanel.setPreferredSize(width, height);
		inputPanel.setSize(width, height);

		Widget spacer = new ChannelSession( -1 );
		Widget spacer2 = new ChannelSession( -1 );
		Widget spacer3 = new ChannelSession( -1 );

		label = new ScrollingText(dialogText, TextRenderer.getInstance());
		label.setAlignment(1);
		label.setWidth(width);

		int labelSize = label.getPreferredHeight();

		LayoutPanel labelPanel = new LayoutPanel();
		ScrollingText prompt = new ScrollingText(input.label, TextRenderer.getInstance());
		prompt.setWidth(width);
		prompt.setAlignment(1);

		// A new table on each call, so expandText() only sees the field from the latest input
		// panel.
		fieldsByName = new Hashtable();

		// A zipcode field is prefilled from AppConfig.zipCode; the size falls back to 10 when
		// input.digits is not positive.
		inputField = new NumericField("zipcode".equals(input.name)? AppConfig.zipCode: null, input.digits>0? input.digits: 10);
		inputField.setImage(CachedImage.load("zipcode.png"));
		inputField.setLayoutAlign(1);
		inputField.setLocation(0, 0);

		LazyImage touchButton = navigator.getIcon("touch_button_press.png");
		LazyImage touchButtonAlt = navigator.getIcon("touch_button_delete_normal.png");

		// Height left for the dialog text once margins, prompt, field and any keypad are laid out
		int labelPanelHeight = 0;
		if(!AppConfig.touchScreenDevice){
			labelPanelHeight = height - (TextRenderer.getInstance().getLineHeight()*3) - prompt.getPreferredHeight() - inputField.getPreferredHeight();
		} else{
			if(AppConfig.virtualKeypadStyle==1)
				labelPanelHeight = height - 2 * touchButton.layoutHeight - (AppConfig.bigMargin * 3) - prompt.getPreferredHeight() - inputField.getPreferredHeight();
			else
				labelPanelHeight = height - 2 * touchButton.layoutHeight - (AppConfig.bigMargin * 3) - prompt.getPreferredHeight() - inputField.getPreferredHeight()
															- touchButtonAlt.layoutHeight;
		}

		// Text that doesn't fit the remaining height goes into a fixed-size label instead
		if(labelSize>labelPanelHeight){
			TextLabel textLabel = new TextLabel(1);
			textLabel.setText(dialogText);
			textLabel.setTextAlignment(1);
			textLabel.setPreferredSize(width, labelPanelHeight);
			labelPanel.setPreferredSize(width, labelPanelHeight);
			labelPanel.addChild(textLabel);
		}else{
			labelPanel.setPreferredSize(width, labelSize);
			labelPanel.addChild(label);
		}

		inputPanel.addChild(spacer);
		inputPanel.addChild(labelPanel);
		inputPanel.addChild(spacer2);
		inputPanel.addChild(prompt);

		inputField.setResultHandler(this);
		fieldsByName.put(input.name, inputField);

		if(!AppConfig.touchScreenDevice){
			inputPanel.addChild(inputField);
		}else{
			// Style 1 builds the keypad around inputField and shows it without adding the field
			// itself; other styles add the field and a separate keypad.
			if(AppConfig.virtualKeypadStyle==1){
				keypad = new NumberKeypad(inputField, navigator.getIcon("touch_button_normal.png"), navigator.getIcon("touch_button_press.png"), FontLoader.resolveFont(AppConfig.fontVirtualKeypad, TextRenderer.getInstance()), this);
				inputPanel.addChild(keypad);
			} else{
				keypad = new NumberKeypad(
						navigator.getIcon("touch_button_normal.png"),
						navigator.getIcon("touch_button_press.png"),
						navigator.getIcon("touch_button_delete_normal.png"),
						navigator.getIcon("touch_button_delete_press.png"),
						FontLoader.resolveFont(AppConfig.fontVirtualKeypad, TextRenderer.getInstance()),
						this);
				inputPanel.addChild(inputField);
				inputPanel.addChild(keypad);
			}
		}

		inputPanel.addChild(spacer3);
		// Placed first so the input layout comes before anything the blank screen already holds.
		container.addChildFirst(inputPanel);

		panel.setResizeListener( new LayoutAction(this, panel, inputPanel, dialogText, prompt, labelPanel) );
		panel.refreshSize();

		// Assigned only just before showing; onResult() uses this reference to recognise
		// input-panel events.
		this.inputPanel = panel;
		navigator.showScreen(panel);
	}
}
