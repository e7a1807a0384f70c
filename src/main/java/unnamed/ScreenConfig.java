package unnamed;

public final class ScreenConfig {
	public int titleColor;
	public boolean animated;
	public boolean wrapText;
	public boolean allowScroll;
	public boolean enabled;
	public int bodyColor;
	public String footerText;
	public boolean visible;
	public String titleText;
	public int padding;
	public int footerColor;
	public String backLabel;
	public boolean showHints;
	public boolean showFooter;
	public String bodyText;
	public String iconName;
	public boolean showTitle;
	public MediaMetadata[] actions;
	public Summary[] items;
	public String hintText;
	public String nextLabel;
	public boolean allowSelect;
	public String helpText;
}
