package obnorix.PKI;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;

/**
 * Unit-level members of the Key Vault crypto provider: the shared default provider instance and
 * the widening of elliptic curve field values to the length of a reference value.
 */
public final class SBCryptoProvKeyVault
{
	static TElCustomCryptoProvider G_KeyVaultCryptoProv;

	/** The shared default instance, made (and registered as a global object) on first use. */
	public static final TElCustomCryptoProvider keyVaultCryptoProvider()
	{
		if (G_KeyVaultCryptoProv == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				// The second check, made under the global lock, keeps two first callers from both
				// creating and registering an instance.
				if (G_KeyVaultCryptoProv == null)
				{
					G_KeyVaultCryptoProv = new TElKeyVaultCryptoProvider();
					SBUtils.registerGlobalObject(G_KeyVaultCryptoProv, 110, null);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return G_KeyVaultCryptoProv;
	}

	/**
	 * The field value with leading zero bytes added up to len bytes; a value that is already that
	 * long or longer is returned as a copy.
	 */
	public static final byte[] extendECField(byte[] field, int len)
	{
		int flen = (field == null) ? 0 : field.length;
		if (flen >= len)
			return SBBufferUtils.cloneArray(field);
		byte[] result = new byte[len];
		// When flen is 0, for example with a null field, the result is len zero bytes. For
		// example, field {0x12, 0x34} with len 4 gives {0x00, 0x00, 0x12, 0x34}.
		if (flen > 0)
			System.arraycopy(field, 0, result, len - flen, flen);
		return result;
	}
}
