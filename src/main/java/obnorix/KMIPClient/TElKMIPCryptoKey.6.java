package obnorix.KMIPClient;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElECDomainParameters;

/**
 * Crypto key held by the KMIP provider; keeps the public RSA, DSA and EC values in fields so they
 * can be compared with another key's properties.
 */
class TElKMIPCryptoKey extends TElCustomCryptoKey
{
	protected int FAlgorithm;
	protected byte[] FRSAE;
	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAG;
	protected byte[] FRSAM;
	protected byte[] FDSAY;
	protected TElECDomainParameters FDomainParameters;

	/**
	 * Compares key material property by property; ignoreAux and CryptoProviderParameters are not
	 * consulted. Algorithms other than the three handled branches always give false.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey key, boolean ignoreAux, TElCPParameters CryptoProviderParameters)
	{
		boolean result = false;

		SBUtils.emptyArray();
		SBUtils.emptyArray();

		byte[] Buf2;
		byte[] ownProp;
		boolean M;
		boolean E;

		// Checked before the export rule, so keys of different algorithms give false and never
		// throw.
		if ((key.getAlgorithm() != getAlgorithm())) {
			return result;
		}

		// Throws instead of returning false when either key is secret and not exportable, because
		// the comparison below needs that key's private values.
		if (key.getIsSecret() && !(key.getIsExportable()) || getIsSecret() && !getIsExportable()) {
			throw new EElKMIPCryptoProviderError(88107, "Failed to export secret key");
		}

		// RSA
		if (getAlgorithm() == 29697) {
			// The MGF algorithm and key format must match as well as the numbers, so the same
			// modulus in another format is not equal.
			M = SBBufferUtils.compareContent(
					this.getKeyProp(
						TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null
					),
					key.getKeyProp(
						TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),
						null
					)
			);
			M = M && SBBufferUtils.compareContent(
					this.getKeyProp(
						TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
						null
					),
					key.getKeyProp(
						TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
						null
					)
			);
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			// Lengths are compared before compareMem so it never reads past Buf2; a null value
			// counts as length 0, so two absent values compare equal.
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FRSAM != null ? this.FRSAM.length : 0)
					&& SBBufferUtils.compareMem(this.FRSAM, 0, Buf2, 0, (this.FRSAM != null ? this.FRSAM.length : 0));
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			// E carries M forward, so each later test only runs while all earlier ones held.
			E = M && (Buf2 != null ? Buf2.length : 0) == (this.FRSAE != null ? this.FRSAE.length : 0)
					&& SBBufferUtils.compareMem(this.FRSAE, 0, Buf2, 0, (this.FRSAE != null ? this.FRSAE.length : 0));
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			// The private exponent has no field here and is read through getKeyProp on both keys.
			ownProp = this.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);

			return E && (Buf2 != null ? Buf2.length : 0) == (ownProp != null ? ownProp.length : 0)
					&& SBBufferUtils.compareMem(ownProp, 0, Buf2, 0, (ownProp != null ? ownProp.length : 0));

		// DSA
		} else if (getAlgorithm() == 29698) {
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			M = (Buf2 != null ? Buf2.length : 0) == (this.FDSAP != null ? this.FDSAP.length : 0)
					&& SBBufferUtils.compareMem(this.FDSAP, 0, Buf2, 0, (this.FDSAP != null ? this.FDSAP.length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDSAQ != null ? this.FDSAQ.length : 0)
					&& SBBufferUtils.compareMem(this.FDSAQ, 0, Buf2, 0, (this.FDSAQ != null ? this.FDSAQ.length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDSAG != null ? this.FDSAG.length : 0)
					&& SBBufferUtils.compareMem(this.FDSAG, 0, Buf2, 0, (this.FDSAG != null ? this.FDSAG.length : 0));

			// The private value X is read from both keys through getKeyProp, like the RSA private
			// exponent.
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			ownProp = this.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);

			M = M && (Buf2 != null ? Buf2.length : 0) == (ownProp != null ? ownProp.length : 0)
					&& SBBufferUtils.compareMem(ownProp, 0, Buf2, 0, (ownProp != null ? ownProp.length : 0));
			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			return M && (Buf2 != null ? Buf2.length : 0) == (this.FDSAY != null ? this.FDSAY.length : 0)
					&& SBBufferUtils.compareMem(this.FDSAY, 0, Buf2, 0, (this.FDSAY != null ? this.FDSAY.length : 0));

		// ECDSA or ECDH
		} else if(FAlgorithm == 29701 || FAlgorithm == 29702)
		{
			// The curve identifier must match; the domain values below are still compared one by
			// one.
			M = SBBufferUtils.compareContent(
				this.getKeyProp(
					TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null),
				key.getKeyProp(
					TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT),
					null
					)
			);

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			// FDomainParameters must be set for EC keys, as its getters are called without a null
			// check.
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getP() != null ? this.FDomainParameters.getP().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getP(), 0, Buf2, 0, (this.FDomainParameters.getP() != null ? this.FDomainParameters.getP().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getA() != null ? this.FDomainParameters.getA().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getA(), 0, Buf2, 0, (this.FDomainParameters.getA() != null ? this.FDomainParameters.getA().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getB() != null ? this.FDomainParameters.getB().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getB(), 0, Buf2, 0, (this.FDomainParameters.getB() != null ? this.FDomainParameters.getB().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getN() != null ? this.FDomainParameters.getN().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getN(), 0, Buf2, 0,
				(this.FDomainParameters.getN() != null ? this.FDomainParameters.getN().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getX() != null ? this.FDomainParameters.getX().length : 0);

			M = M && SBBufferUtils.compareMem(this.FDomainParameters.getX(), 0, Buf2, 0,
				(this.FDomainParameters.getX() != null ? this.FDomainParameters.getX().length : 0));

			Buf2 = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			M = M && (Buf2 != null ? Buf2.length : 0) == (this.FDomainParameters.getY() != null ? this.FDomainParameters.getY().length : 0);

			return M && SBBufferUtils.compareMem(this.FDomainParameters.getY(), 0, Buf2, 0,
				(this.FDomainParameters.getY() != null ? this.FDomainParameters.getY().length : 0));
		}
		// Reached only for algorithms that none of the branches handle.
		return result;

	}
}
