/*
 * Callbacks for a package-details request: one with the response, one on failure.
 */
package unnamed;

public interface ScreenListener
{
	void onPackageDetails(PackageDetailsResponse details);
	void onPackageDetailsFailed();
}
