/*
 * Defines a ZIP strong-encryption base unit that adds password handling, key derivation and cipher
 * selection to the processing unit it extends. deriveKey turns a seed into key bytes by hashing it
 * twice over inner and outer pads, and zipCipherInstance maps a ZIP algorithm id to a symmetric
 * cipher. doPasswordNeeded supplies a password from the stored FPassword field or from the
 * OnPasswordNeeded event, and Destroy releases that password before the base teardown.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCryptoMode;

class TElZipStrongEncryptionBaseUnit extends TElZipProcessingUnit
{
	@Override
	public void Destroy()
	{
		String[] Stemp = new String[1];
		system.fpc_initialize_array_unicodestring(Stemp, 0);

		// The password is passed through a one-slot array so releaseString can replace the
		// reference, and the field then takes back whatever the call left in the slot.
		Stemp[0] = FPassword;
		SBUtils.releaseString(Stemp);
		FPassword = Stemp[0];



		super.Destroy();
	}

	protected final byte[] deriveKey(byte[] seed, int keyBits)
	{
			byte[] dkOut = new byte [0];
			byte[] padA = new byte [0];
			byte[] padB = new byte [0];
			byte[] tmp = new byte [0];

			TElHashFunction hf;

			// Only whole bytes up to 320 bits are accepted, so 256 gives a 32-byte key and 321 or
			// 260 throw.
			if ((keyBits > 320) || ((keyBits & 7) != 0))
			{
			throw new EElZipError(124944,
				 "Invalid key size");
			}

			hf = new TElHashFunction(
					28929, (TElCPParameters)null,
					FCryptoProviderManager,
					(TElCustomCryptoProvider)null);
			try
			{
			hf.update(seed);
			padA = hf.finish();
			// A 128-byte work buffer whose first 64 bytes become the inner pad and last 64 the
			// outer pad.
			tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[2 * 64], false, true);

			// inner (0x36) and outer (0x5C) pads, each keyed with the seed hash
			int fm = 0;
			int to = 63;
			for (int i = fm; i <= to; i++)
			{
				tmp[i] = (byte)(54);
				tmp[i + 64] = (byte)(92);
			}

			int fm1 = 0;
			int to1 = (padA != null ? padA.length : 0) - 1;
			// The seed digest is XORed into the start of both halves, so the digest must be no
			// longer than 64 bytes to stay inside each half.
			for (int i = fm1; i <= to1; i++)
			{
				tmp[i] = (byte)(((padA[i] & 0xFF) ^
					(tmp[i] & 0xFF)) & 0xFF);
				tmp[i + 64] = (byte)(((padA[i] & 0xFF) ^
					(tmp[i + 64] & 0xFF)) & 0xFF);
			}

			// Each half is hashed on its own after a reset, so padA and padB are independent
			// digests of the inner and outer pads.
			hf.reset();
			hf.update(tmp, 0, 64);
			padA = hf.finish();
			hf.reset();
			hf.update(tmp, 64, 64);
			padB = hf.finish();

			// The buffer is resized to twice the digest length and filled with padA followed by
			// padB, and the key is the leading keyBits/8 bytes of that concatenation.
			tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[((padA != null ? padA.length : 0) * 2)], false, true);
			dkOut = (byte[]) system.fpc_setlength_dynarr_generic(dkOut, new byte[keyBits >>> 3], false, true);

			int si = (tmp != null ? tmp.length : 0) / 2;
			SBBufferUtils.sbMove(padA, 0, tmp, 0, si);
			SBBufferUtils.sbMove(padB, 0, tmp, si, si);

			SBBufferUtils.sbMove(tmp, 0, dkOut, 0, (dkOut != null ? dkOut.length : 0));
			return dkOut;
			}
			finally
			{
				// The hash object and every intermediate buffer are released on both success and
				// failure, while dkOut is returned to the caller.
				Object[] ObjTemp = {hf};
				SBUtils.freeAndNil(ObjTemp);
				hf = (TElHashFunction)ObjTemp[0];

				byte[][] ArrTemp = new byte[1][];
				system.fpc_initialize_array_dynarr(ArrTemp, 0);
				ArrTemp[0] = tmp;
				SBUtils.releaseArray(ArrTemp, true);
				tmp = ArrTemp[0];

				byte[][] ArrTemp1 = new byte[1][];
				system.fpc_initialize_array_dynarr(ArrTemp1, 0);
				ArrTemp1[0] = padA;
				SBUtils.releaseArray(ArrTemp1, true);
				padA = ArrTemp1[0];

				byte[][] ArrTemp2 = new byte[1][];
				system.fpc_initialize_array_dynarr(ArrTemp2, 0);
				ArrTemp2[0] = padB;
				SBUtils.releaseArray(ArrTemp2, true);
				padB = ArrTemp2[0];
			}
	}

	/**
	 * Returns null for any id not listed in the switch, and rethrows any failure unchanged through
	 * rethrow.
	 */
	protected final TElSymmetricCrypto zipCipherInstance(int algorithm)
	{
		try
		{
			TElSymmetricCrypto result;
			TElSymmetricCryptoFactory sf = new TElSymmetricCryptoFactory();



			sf.setCryptoProviderManager(FCryptoProviderManager);
			result = null;
			try
			{
			// maps ZIP strong-encryption algorithm ids to crypto factory algorithm ids
			switch (algorithm)
			{
				case 26113:
				{
				result = sf.createInstance(28674, TSBSymmetricCryptoMode.cmCBC);
				break;
				}


				// Ids 26114 and 26370 create the same factory algorithm, both in the default mode
				// rather than CBC.
				case 26114:
				{
				result = sf.createInstance(28676, TSBSymmetricCryptoMode.cmDefault);
				break;
				}


				case 26115:
				{
				result = sf.createInstance(28675, TSBSymmetricCryptoMode.cmCBC);
				break;
				}


				case 26126:
				{
				result = sf.createInstance(28677, TSBSymmetricCryptoMode.cmCBC);
				break;
				}


				case 26127:
				{
				result = sf.createInstance(28678, TSBSymmetricCryptoMode.cmCBC);
				break;
				}


				case 26128:
				{
				result = sf.createInstance(28679, TSBSymmetricCryptoMode.cmCBC);
				break;
				}


				case 26370:
				{
				result = sf.createInstance(28676, TSBSymmetricCryptoMode.cmDefault);
				break;
				}


				case 26400:
				{
				result = sf.createInstance(28688, TSBSymmetricCryptoMode.cmCBC);
				break;
				}


				case 26401:
				{
				result = sf.createInstance(28689, TSBSymmetricCryptoMode.cmCBC);
				break;
				}


				case 26625:
				{
				result = sf.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
				break;
				}
			}
			}
			finally
			{
				// Only the factory is freed here, and the cipher it created is still returned.
				Object[] ObjTemp = {sf};
				SBUtils.freeAndNil(ObjTemp);
				sf = (TElSymmetricCryptoFactory)ObjTemp[0];
			}

			return result;
		}
		catch(Throwable _e)
		{
			throw rethrow(_e);
		}
	}

	protected final void doPasswordNeeded(TObject sender, TSBString password, TSBBoolean handled)
	{
		// A non-empty stored password takes priority and marks the request handled without raising
		// the event.
		if ((FPassword == null ? 0 : FPassword.length()) > 0)
		{
			TSBString.assign(FPassword).fpcDeepCopy(password);
			TSBBoolean.assign(true).fpcDeepCopy(handled);
		}
		else

		{
			// With no handler assigned, an empty password is reported as handled rather than
			// leaving the request open.
			if (FOnPasswordNeeded.method.code == null)
			{
				TSBString.assign("").fpcDeepCopy(password);
				TSBBoolean.assign(true).fpcDeepCopy(handled);
			}
			else
			{
				FOnPasswordNeeded.invoke(this, sender, password, handled);
			}
		}
	}

	protected String FPassword;
	protected TSBZipPasswordNeededEvent FOnPasswordNeeded = new TSBZipPasswordNeededEvent();

	static { fpc_init_typed_consts_helper(); };

	public static void fpc_init_typed_consts_helper() { };


	public TElZipStrongEncryptionBaseUnit()
	{
	}


	/**
	 * The getter returns a copy, so changing the returned event does not change the handler stored
	 * in the unit.
	 */
	public TSBZipPasswordNeededEvent getOnPasswordNeeded() {	TSBZipPasswordNeededEvent temp = new TSBZipPasswordNeededEvent(); FOnPasswordNeeded.fpcDeepCopy(temp); return temp; }
	public void setOnPasswordNeeded(TSBZipPasswordNeededEvent value) { value.fpcDeepCopy(FOnPasswordNeeded);}


	/**
	 * Lets a checked Throwable escape as unchecked, and the RuntimeException return type lets
	 * callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
