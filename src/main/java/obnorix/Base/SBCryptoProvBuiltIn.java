package obnorix.Base;

/**
 * The process-wide built-in crypto provider, the defaults of its key storage protection, and the
 * conversions between the provider's numeric cipher mode and padding codes and the built-in
 * cipher's own values.
 */
public final class SBCryptoProvBuiltIn
{
	/** the algorithm schemes are the provider-wide names of SBCryptoProv */
	public static final TByteArrayConst SB_ALGSCHEME_PKCS1 = SBCryptoProv.SB_ALGSCHEME_PKCS1;
	/**
	 * These are the same objects as in SBCryptoProv, so a comparison by identity or by content
	 * sees the same scheme under either class.
	 */
	public static final TByteArrayConst SB_ALGSCHEME_OAEP = SBCryptoProv.SB_ALGSCHEME_OAEP;
	public static final TByteArrayConst SB_ALGSCHEME_PSS = SBCryptoProv.SB_ALGSCHEME_PSS;
	/** padding schemes, named in the same way */
	public static final TByteArrayConst SB_ALGSCHEME_PKCS5 = TByteArrayConst.assign("algscheme-pkcs5");
	public static final TByteArrayConst SB_ALGSCHEME_ANSIX923 = TByteArrayConst.assign("algscheme-ansix923");

	/**
	 * Attribute types of the object properties kept in a key container file. They are the maker's
	 * own OIDs, whose values this source does not carry (like SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID and
	 * SBDataStorage.SB_OID_ELDOS_*), so they stay empty here.
	 */
	public static final TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_ID = new TByteArrayConst();
	public static final TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_SUBJECT = new TByteArrayConst();
	public static final TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_ISSUER = new TByteArrayConst();
	public static final TByteArrayConst SB_OID_ELDOS_KS_OBJPROP_LABEL = new TByteArrayConst();

	/** salt length in bytes for key derivation in key container files */
	public static final int SB_DEF_SALT_SIZE = 16;
	/** PBKDF2 iterations for keys derived from a password */
	public static final int SB_DEF_ITERATION_COUNT = 2048;
	/** PBKDF2 iterations for keys derived from the random master key */
	public static final int SB_DEF_REDUCED_ITERATION_COUNT = 1;

	/**
	 * This field is read and written only inside the synchronized block below. It is
	 * package-private, so other code in the package that touches it must take the same class lock.
	 */
	static TElCustomCryptoProvider G_BuiltInCryptoProvider = null;

	/**
	 * The provider is made on first use and kept for the life of the process.
	 */
	public static final TElCustomCryptoProvider builtInCryptoProvider()
	{
		// The class lock makes the null check and the creation one step, so concurrent first calls
		// share a single instance.
		synchronized (SBCryptoProvBuiltIn.class)
		{
			if (G_BuiltInCryptoProvider == null)
				G_BuiltInCryptoProvider = new TElBuiltInCryptoProvider();
			return G_BuiltInCryptoProvider;
		}
	}

	/**
	 * Provider mode code to the built-in mode: 1 ECB, 2 CBC, 3 CFB8, 4 CTR, 6 CCM, 7 GCM,
	 * 8 ChaCha20-Poly1305; anything else is the cipher's default mode.
	 */
	public static final TSBBuiltInSymmetricCryptoMode convertSymmetricCipherMode(int mode)
	{
		// Codes 0 and 5 fall to cmDefault, as does any other unlisted value. cmDefault converts
		// back to 0, so such a code does not survive a round trip.
		switch (mode)
		{
			case 1: return TSBBuiltInSymmetricCryptoMode.cmECB;
			case 2: return TSBBuiltInSymmetricCryptoMode.cmCBC;
			case 3: return TSBBuiltInSymmetricCryptoMode.cmCFB8;
			case 4: return TSBBuiltInSymmetricCryptoMode.cmCTR;
			case 6: return TSBBuiltInSymmetricCryptoMode.cmCCM;
			case 7: return TSBBuiltInSymmetricCryptoMode.cmGCM;
			case 8: return TSBBuiltInSymmetricCryptoMode.cmAEADChaCha20Poly1305;
			default: return TSBBuiltInSymmetricCryptoMode.cmDefault;
		}
	}

	/** The built-in mode to the provider's mode code, the reverse of the above. */
	public static final int convertSymmetricCipherMode(TSBBuiltInSymmetricCryptoMode mode)
	{
		// Switching on a null mode throws NullPointerException.
		switch (mode)
		{
			case cmECB: return 1;
			case cmCBC: return 2;
			case cmCFB8: return 3;
			case cmCTR: return 4;
			case cmCCM: return 6;
			case cmGCM: return 7;
			case cmAEADChaCha20Poly1305: return 8;
			default: return 0;
		}
	}

	/** Provider padding code to the built-in padding: 1 PKCS#5, 2 ANSI X.923, else none. */
	public static final TSBBuiltInSymmetricCipherPadding convertSymmetricCipherPadding(int padding)
	{
		// Code 0 and any unknown code give cpNone, which converts back to 0 rather than to the
		// original code.
		switch (padding)
		{
			case 1: return TSBBuiltInSymmetricCipherPadding.cpPKCS5;
			case 2: return TSBBuiltInSymmetricCipherPadding.cpANSIX923;
			default: return TSBBuiltInSymmetricCipherPadding.cpNone;
		}
	}

	/**
	 * This is the reverse of the padding conversion above: cpNone and any other padding give 0,
	 * and a null padding throws NullPointerException.
	 */
	public static final int convertSymmetricCipherPadding(TSBBuiltInSymmetricCipherPadding padding)
	{
		switch (padding)
		{
			case cpPKCS5: return 1;
			case cpANSIX923: return 2;
			default: return 0;
		}
	}
}
