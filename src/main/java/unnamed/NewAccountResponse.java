/*
 * Plain holder for a new account's ids, initial package key and trial flag.
 */
package unnamed;

public final class NewAccountResponse {
	public String userId;
	public String vendorUserId;
	public String customerId;
	public String vid;
	public String initialPackageKey;
	public boolean trial;
}
