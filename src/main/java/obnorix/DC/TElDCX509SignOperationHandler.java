/*
 * Produces a detached signature over an already computed hash for distributed signing, either
 * locally with the key material of a certificate or through the remote-sign event handler. sign
 * checks licensing and logs its inputs. It has prepareCertificates pick the signing certificate
 * from FCertStorage and gather further certificates into a temporary storage. It then builds an
 * RSA (PKCS#1 or PSS), DSA or ECDSA crypto object matching the certificate's key and signs in two
 * passes. Finally it appends the certificates to Keys. Unless remote signing mode is on,
 * setCertStorage has to be called before sign.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBRSAPublicKeyCryptoType;

public class TElDCX509SignOperationHandler extends TElDCSignOperationHandler 
{
	/**
	 * Storage that prepareCertificates searches for the signing certificate; this class only holds
	 * the reference and never frees it.
	 */
	protected TElCustomCertStorage FCertStorage = null;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the raw signature bytes; Keys is also an output and receives certificate entries.
	 * Data is handed to the signer as a hash (InputIsHash), and HashOID names its algorithm.
	 */
	@Override
	protected byte[] sign(byte[] Data, byte[] HashOID, TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName TBSPars)
	{
		byte[] Result;
		TElMemoryCertStorage TempStorage;
		int i;
		TElX509Certificate [] Cert;
		TElDCX509SignParameters Spars;
		TElPublicKeyCrypto PrivKey = null;

		// Licensing is checked before any work; EElLicenseError is thrown when a key is set that
		// does not enable package 26.
		SBUtils.checkLicenseKey();

		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(26))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		// RequestedCertificates, SigningCertInfo, InputPars and Keys are dereferenced here, so
		// with logging on none of them may be null.
		if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler",
					"Sign", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler",
					"Sign", Data, 0, (Data == null) ? 0 : Data.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler",
					"Sign", "HashAlg:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", 
					"Sign", HashOID, 0, (HashOID == null) ? 0 : HashOID.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", 
					"Sign", "RequestedCertificates: " + SBStrUtils.intToStr(RequestedCertificates.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", 
					"Sign", "SigningCertInfo Count: " + SBStrUtils.intToStr(SigningCertInfo.getCount()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", 
					"Sign", "InputPars Count: " + SBStrUtils.intToStr(InputPars.getCount()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler", 
					"Sign", "Keys Count: " + SBStrUtils.intToStr(Keys.getCount()));
		};
		
		// Local signing has nowhere to find a certificate without a storage, so it fails early; in
		// remote mode the storage may be absent.
		if ((FCertStorage == null) && (!FRemoteSigningMode))
			throw new EElDCX509SignOperationHandlerError(131078, "No signing certificate");

		TempStorage = new TElMemoryCertStorage(null);
		try
		{
			// The one-element array serves as an out parameter for the chosen certificate, while
			// TempStorage collects the extra certificates selected alongside it.
			Cert = new TElX509Certificate[] {null};
			prepareCertificates(RequestedCertificates, SigningCertInfo, FCertStorage, Cert, TempStorage);

			if ((Cert[0] == null) && (!FRemoteSigningMode))
				throw new EElDCX509SignOperationHandlerError(131078, "No signing certificate");

			// The empty array is the zero-capacity buffer for the first, size-querying
			// signDetached call.
			Result = new byte[0];

			// In remote mode the assigned handler produces the signature; otherwise it is computed locally
			if (FRemoteSigningMode && FOnRemoteSign.method.code != null)
			{
				// The handler's bytes are used as the signature unchanged; remote mode with no
				// handler assigned falls through to local signing.
				Result = FOnRemoteSign.invoke(this, Data);
			}
			else
			{
				Spars = new TElDCX509SignParameters();
				try
				{
					Spars.loadFromRDN(InputPars);

					// The algorithm is chosen by the certificate's public key algorithm code or by
					// the class of its key material. Code 0 or RSA material gives RSA, which
					// starts as PKCS#1 with the algorithm prefix and the hash OID.
					if (Cert[0].getPublicKeyAlgorithm() == 0
							|| Cert[0].getKeyMaterial() instanceof TElRSAKeyMaterial)
					{
						PrivKey = new TElRSAPublicKeyCrypto();
						((TElRSAPublicKeyCrypto)PrivKey).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
						((TElRSAPublicKeyCrypto)PrivKey).setUseAlgorithmPrefix(true);
						((TElRSAPublicKeyCrypto)PrivKey).setHashFuncOID(HashOID);

						if (Spars.getUsePSS())
						{
							((TElRSAPublicKeyCrypto)PrivKey).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);

							// A positive salt size from the parameters wins; otherwise the key
							// material's is used. For example, 0 in InputPars takes the key's
							// value, while 32 gives 32.
							i = (Spars.getSaltSize() <= 0) ? ((TElRSAKeyMaterial)Cert[0].getKeyMaterial()).getSaltSize() : Spars.getSaltSize();

							int mgfAlgorithm;
							// A positive MGF value other than 32767 is taken as given; 0, a
							// negative value or 32767 fall back to 513.
							if (Spars.getMGFAlgorithm() > 0 && Spars.getMGFAlgorithm() != 32767)
								mgfAlgorithm = Spars.getMGFAlgorithm();
							else
								mgfAlgorithm = 513;

							int trailerField;
							// A trailer field that is not positive defaults to 1.
							if (Spars.getTrailerField() > 0)
								trailerField = Spars.getTrailerField();
							else
								trailerField = 1;

							// Unless the parameters are marked fixed, key material whose key
							// format ordinal is 2 overrides salt, MGF and trailer, even values
							// given explicitly in InputPars.
							if (!Spars.getFixedPSSParams() && ((TElRSAKeyMaterial)Cert[0].getKeyMaterial()).getKeyFormat().fpcOrdinal() == 2)
							{
								i = ((TElRSAKeyMaterial)Cert[0].getKeyMaterial()).getSaltSize();
								mgfAlgorithm = ((TElRSAKeyMaterial)Cert[0].getKeyMaterial()).getMGFAlgorithm();
								trailerField = ((TElRSAKeyMaterial)Cert[0].getKeyMaterial()).getTrailerField();
							};

							((TElRSAPublicKeyCrypto)PrivKey).setSaltSize(i);
							((TElRSAPublicKeyCrypto)PrivKey).setMGFAlgorithm(mgfAlgorithm);
							((TElRSAPublicKeyCrypto)PrivKey).setTrailerField(trailerField);
						};
					}
					else
					{
						// Code 4 or DSA material selects DSA. Code 21 or EC material selects
						// ECDSA. Anything else leaves PrivKey null.
						if (Cert[0].getPublicKeyAlgorithm() == 4
							|| Cert[0].getKeyMaterial() instanceof TElDSAKeyMaterial)
							PrivKey = new TElDSAPublicKeyCrypto();
						else
						{
							if (Cert[0].getPublicKeyAlgorithm() == 21
								|| Cert[0].getKeyMaterial() instanceof TElECKeyMaterial)
								PrivKey = new TElECDSAPublicKeyCrypto();
							else
								PrivKey = null;
						};
					};

					try
					{
						PrivKey.setKeyMaterial(Cert[0].getKeyMaterial());
						PrivKey.setInputIsHash(true);
						PrivKey.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(HashOID));
						// The first call with capacity 0 returns the needed size and the buffer is
						// grown to it. The second call writes the signature and returns the length
						// written, and the array is trimmed to that length.
						i = PrivKey.signDetached(Data, 0, (Data == null) ? 0 : Data.length, Result, 0, 0);
						Result = (byte[]) system.fpc_setlength_dynarr_generic(Result,  new byte[i], false, true);
						i = PrivKey.signDetached(Data, 0, (Data == null) ? 0 : Data.length, Result, 0, i);
						Result = (byte[]) system.fpc_setlength_dynarr_generic(Result,  new byte[i], false, true);
					}
					finally {
						// The crypto object is freed even when signing throws, and so is Spars in
						// the outer finally.
						SBUtils.freeAndNil(new Object[] {PrivKey});
					};
				}
				finally {
					SBUtils.freeAndNil(new Object[] {Spars});
				};
			};

			// The signing certificate is added only when the option ordinal is non-zero. The
			// certificates in TempStorage are added under SB_OID_DC_CERTIFICATE whatever the
			// option.
			if (RequestedCertificates.fpcOrdinal() != 0)
			{
				if (Cert[0] != null)
					addCertToRDN(Cert[0], Keys, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
			};

			for (i = 0; i <= TempStorage.getCount() - 1; i++)
				addCertToRDN(TempStorage.getCertificate(i), Keys, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
		}
		finally {
			// The temporary storage is freed whether or not signing succeeded.
			SBUtils.freeAndNil(new Object[] {TempStorage});
		};

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler",
					"Sign", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCPKI", "TElDCX509SignOperationHandler",
					"Sign", Result, 0, (Result == null) ? 0 : Result.length);
		};

		return Result;
	}

	@Override
	public void Destroy()
	{
		// Clears the reference without freeing the storage.
		FCertStorage = null;
		super.Destroy();
	}

	public TElDCX509SignOperationHandler()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	/**
	 * The new storage is used from the next sign call on; the previous one is not freed.
	 */
	public void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}
}
