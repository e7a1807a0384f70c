/*
 * Plain public-field record grouping ids, display text, flags, a rating and arrays of
 * MediaMetadata and Summary; it has no behavior, so callers read and write the fields directly.
 */
package unnamed;

public final class ScreenConfig {
	public int id;
	public boolean hasProgramData;
	public boolean audioOnly;
	public boolean blackedOut;
	public boolean externalLineupNeedsZipCode;
	public int number;
	public String callSign;
	public boolean chapterizedContent;
	public String name;
	public int duration;
	public int iconId;
	public String externalLineupUrl;
	public boolean isBookmarkable;
	public boolean isLocationBased;
	public String description;
	public String averageUserRating;
	public boolean premium;
	public MediaMetadata[] programs;
	public Summary[] contentUrls;
	public String relatedMediaUrl;
	public String externalLineupUrlType;
	public boolean onDemand;
	public String packageIds;
}
