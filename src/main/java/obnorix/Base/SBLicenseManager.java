/*
 * Holds the message reported when a license key cannot be read.
 */
package obnorix.Base;

public final class SBLicenseManager
{
	static final String SFailedToReadLicenseKey = "Failed to read license key";
}
