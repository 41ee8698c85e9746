/*
 * Holds constants for a certificate storage: an internal read-only flag value, the two Android
 * keystore provider names, and messages for read-only, unknown store and Android API-level errors.
 */
package obnorix.Base;

public final class SBJavaCertStorage
{
	static final byte IntReadOnly = (byte)1;
	static final String ANDROID_CA_STORE = "AndroidCAStore";
	static final String ANDROID_KEY_STORE = "AndroidKeyStore";
	static String SReadOnly = "Cannot modify - storage is in ReadOnly mode";
	static final String SUnknownStoreName = "Unknown system store name";
	static final String SAPI14Required = "At least Android 4.0 (API 14) is required for KeyStore support";
	static final String SAPI18Required = "At least Android 4.3 (API 18) is required for KeyStore support";
	private static final void finalizeImplicit() {}
}
