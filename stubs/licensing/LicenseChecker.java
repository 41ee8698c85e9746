// Stand-in for the maker's licence checker (licensing.LicenseChecker), which is not in the first commit: it
// always refuses, as no licence is to be had here. It makes no key, reads no key, and accepts none; nothing
// (setting, date, file, environment) turns it on. Only the members that this project's code calls are here.
package licensing;

/**
 * Every check throws, saying that no licence was found. Callers catch the refusal: the components'
 * getRuntimeLicense swallows it and reports no key, their checkLicense logs it and goes on as its
 * code is written, and the outer endpoint passes it back to the core.
 */
public class LicenseChecker {

	private static final String NO_LICENSE = "No ObnoRix license was found. " +
			"Please install a development license or assign your runtime key " +
			"to RuntimeLicense property before using ObnoRix functionality.";

	/**
	 * Looks for a licence installed on this machine. There is none: it throws and never returns a
	 * key. The status array is left as given.
	 */
	public static String checkMachineKey(int productCode, Class component, int[] status) {
		throw new RuntimeException(NO_LICENSE);
	}

	/**
	 * Form of the machine check that the licence installer calls; it refuses the same way.
	 */
	public static String checkMachineKey(int productCode, Class component, int[] status, String[] details,
			boolean quiet) {
		throw new RuntimeException(NO_LICENSE);
	}

	/**
	 * Checks a runtime key. No key is accepted, whatever its value (null or empty included).
	 */
	public static void checkRuntimeKey(int productCode, Class component, String runtimeKey) {
		throw new RuntimeException(NO_LICENSE);
	}

	// The key handling that the licence installer (obnorix.ObnoRixV22LicenseInstaller) calls. The
	// stand-in has no key scheme, so each of these refuses too.

	protected static String LIC_GETNODEID() {
		throw new RuntimeException(NO_LICENSE);
	}

	protected static void scrambleKey(byte[] data, byte first, byte second) {
		throw new RuntimeException(NO_LICENSE);
	}

	protected static void encodeKey(byte[] data, int offset) {
		throw new RuntimeException(NO_LICENSE);
	}

	protected static int LIC_VERSIG(byte[] key, byte[] extra, byte[] accessCode, byte[] productData) {
		throw new RuntimeException(NO_LICENSE);
	}

	protected static int LIC_CHECK_DTKEY_VERSION(byte[] key, char version) {
		throw new RuntimeException(NO_LICENSE);
	}

	protected static int LIC_CHECK_DTKEY_BLDDATE(byte[] key, int build) {
		throw new RuntimeException(NO_LICENSE);
	}

	protected static int LIC_DATE_TO_BUILD_NUM(byte[] key) {
		throw new RuntimeException(NO_LICENSE);
	}
}
