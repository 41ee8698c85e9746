/*
 * Translates symmetric cipher modes and paddings between their enum values and numeric codes, and
 * holds shared defaults and message texts for symmetric cryptography. Each translation is a
 * switch: enum-to-code goes through the enum's ordinal, and code-to-enum falls back to a default
 * constant for any unmatched code.
 */
package obnorix.Base;

public final class SBSymmetricCrypto
{

/**
 * Package-private default mode, the same constant that the reverse converter returns for code 2.
 */
final static TSBSymmetricCryptoMode SYMMETRIC_DEFAULT_MODE = TSBSymmetricCryptoMode.cmCBC;
final static short SYMMETRIC_BLOCK_SIZE = 16384;

/**
 * These defaults are public and mutable, so any assignment changes the value that every later
 * reader in the process sees.
 */
public static int G_DefDeriveKeyIterations = 2048;
public static int G_Argon2MemoryCost = 1024;
public static int G_Argon2Parallelism = 2; 

// maps the mode's ordinal to the numeric mode code
final static int convertSymmetricCryptoMode(TSBSymmetricCryptoMode mode)
{
	// Ordinals do not map to codes one-to-one in order: ordinal 3 gives code 4, ordinal 4 gives
	// code 3, and code 5 is never produced.
	switch (mode.fpcOrdinal())
	{
	case 1:
		return 1;
	case 2:
		return 2;
	case 3:
		return 4;
	case 4:
		return 3;
	case 5:
		return 7;
	case 6:
		return 6;
	case 7:
		return 8;
	}
	// Ordinal 0 and any ordinal above 7 end here.
	return 0;
} // convertSymmetricCryptoMode

final static TSBSymmetricCryptoMode convertSymmetricCryptoMode(int mode)
{
	switch (mode)
	{
	case 1:
		return TSBSymmetricCryptoMode.cmECB;
	case 2:
		return TSBSymmetricCryptoMode.cmCBC;
	case 3:
		return TSBSymmetricCryptoMode.cmCFB8;
	case 4:
		return TSBSymmetricCryptoMode.cmCTR;
	case 7:
		return TSBSymmetricCryptoMode.cmGCM;
	case 6:
		return TSBSymmetricCryptoMode.cmCCM;
	case 8:
		return TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
	// Codes 0, 5 and anything above 8 land here.
	default:
		return TSBSymmetricCryptoMode.cmDefault;
	}
} // convertSymmetricCryptoMode

// maps the padding's ordinal to the numeric padding code
final static int convertSymmetricCipherPadding(TSBSymmetricCipherPadding padding)
{
	switch (padding.fpcOrdinal())
	{
	case 1:
		return 1;
	case 2:
		return 2;
	}
	// Ordinals other than 1 and 2 give 0, which the reverse converter turns into cpNone.
	return 0;
} // convertSymmetricCipherPadding


final static TSBSymmetricCipherPadding convertSymmetricCipherPadding(int mode)
{
	switch (mode)
	{
	case 1:
		return TSBSymmetricCipherPadding.cpPKCS5;
	case 2:
 		return TSBSymmetricCipherPadding.cpANSIX923;
	default:
		return TSBSymmetricCipherPadding.cpNone;
	}
} // convertSymmetricCipherPadding


final static String SCryptoAlreadyInitialized = "Symmetric crypto is already initialized";
final static String SKeyMaterialIsNotSet = "Key material is not set";
/**
 * The %d placeholder needs one integer argument when formatted, as does the one in
 * SCryptoProviderError.
 */
final static String SUnsupportedAlgorithm = "Unsupported algorithm %d";
final static String SUnsupportedAlgorithmInt = "Unsupported algorithm %d";
final static String SCryptionFailed = "Encryption/Decryption failed";
final static String SCryptoProviderError = "Crypto provider error %d";
final static String SOutputBufferTooSmall = "Output buffer too small";
final static String SUseAnotherConstructor = "This constructor is pure virtual, please use another one";
final static String SInternalException = "Internal exception";
final static String SInvalidIVLength = "Provided initialization vector has wrong size";
final static String SInvalidBCryptBitsValue = "BCrypt key derivation function output length is limited to 192 bits";
final static String SInvalidKeyFormat = "Invalid key format";
final static String SBadAESWrappedKeyLength = "The length of the data in Key Wrap must be 8, 16, 24 and etc. bytes.";
final static String SBadAESEncryptedWrappedKeyLength = "The length of the encrypted data in Key Wrap must be 16, 24, 32 and etc. bytes.";
final static String SBadEncryptedWrappedKey = "The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.";
} // SBSymmetricCrypto
