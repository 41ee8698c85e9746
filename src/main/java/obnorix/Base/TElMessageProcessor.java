package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Common part of the PKCS#7 message processors (signer, verifier, encryptor, decryptor,
 * compressor, timestamper): the crypto provider manager, the error text, progress reporting, and
 * the key and digest operations they share: digests and MACs over data, content parts or a data
 * source, RSA key transport for recipients, and the signature operations with a certificate's
 * key.
 */
public class TElMessageProcessor extends TSBBaseObject
{
	protected String FErrorInfo = "";
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected boolean FRemoteDecryption;
	protected TSBMessageDecryptorRemoteDecryptEvent FOnRemoteDecrypt = new TSBMessageDecryptorRemoteDecryptEvent();
	protected boolean FUseOAEP;
	/**
	 * Default hash for OAEP and its mask generation; decryptKey may replace UseOAEP but not this.
	 */
	protected int FOAEPHashAlgorithm = 28932;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElMessageProcessor()
	{
		super();
	}

	public TElMessageProcessor(TSBBaseObject AOwner)
	{
		super();
	}

	public final String getErrorInfo()
	{
		return FErrorInfo;
	}

	public final TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		FCryptoProviderManager = Value;
	}

	public final TSBProgressEvent getOnProgress()
	{
		// Returns a copy, so changes to the result do not reach the processor.
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public final void setOnProgress(TSBProgressEvent Value)
	{
		// Copies the handler in; the caller's object is not kept.
		Value.fpcDeepCopy(FOnProgress);
	}

	/**
	 * Reports progress to the OnProgress handler; false when the handler cancels.
	 */
	protected final boolean doProgress(long Total, long Current)
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		// Without a handler nothing cancels.
		if (FOnProgress.method.code != null)
			FOnProgress.invoke(this, Total, Current, cancel);
		return !cancel.value;
	}

	protected final void raiseCancelledByUserError()
	{
		throw new EElMessageError(8213, "Cancelled by user");
	}

	/**
	 * Throws any Throwable, checked ones included, without declaring it. The return type lets
	 * callers write "throw rethrow$(e)" so the compiler sees the branch end.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	/**
	 * Data is read and hashed 64 KiB at a time.
	 */
	static final int CHUNK = 65536;

	/**
	 * Feeds one data source to the hash functions. With MsCtlMode the outer SEQUENCE header of
	 * the content (tag 0x30 with a long-form length) is left out.
	 */
	final void hashSource(TElASN1DataSource Src, ArrayList HashFunctions, boolean UseProgress, long[] Done, long Total, boolean MsCtlMode)
	{
		long size = Src.getSize();
		long pos = 0;
		byte[] buf = new byte[CHUNK];
		// Only the SEQUENCE header is skipped. 0x30 followed by 0x81..0x85 is a long-form length
		// with 1..5 length bytes, so the header is that byte minus 0x7E: 0x30 0x82 skips 4 bytes.
		// Under 12 bytes, a short-form length or a short read skips nothing.
		if (MsCtlMode && (size >= 12))
		{
			int n = TSBInteger.assign(Src.read(buf, 0, 12, 0));
			if ((n == 12) && ((buf[0] & 0xff) == 0x30) && ((buf[1] & 0xff) >= 0x81) && ((buf[1] & 0xff) <= 0x85))
				pos = (buf[1] & 0xff) - 0x7E;
		}
		while (pos < size)
		{
			int want = (int)Math.min(CHUNK, size - pos);
			// Each read starts at the absolute position pos.
			int n = TSBInteger.assign(Src.read(buf, 0, want, pos));
			// A read of 0 bytes ends the source early without an error; the digest covers only
			// what was read.
			if (n <= 0)
				break;
			for (int i = 0; i < HashFunctions.getCount(); i++)
				((TElHashFunction)HashFunctions.getItem(i)).update(buf, 0, n);
			pos += n;
			// Done is shared across sources, so progress counts over all parts.
			Done[0] += n;
			// Cancelling throws EElMessageError 8213 out of the digest.
			if (UseProgress && !doProgress(Total, Done[0]))
				raiseCancelledByUserError();
		}
	}

	/**
	 * Digests of the data with each of the hash functions, added to Digests in the same order. The
	 * data is Data[Offset .. Offset + Size) when Data is given, else the content parts of
	 * SignedData, else the data source.
	 */
	protected final void calculateDigests(byte[] Data, int Offset, int Size, ArrayList HashFunctions, TElByteArrayList Digests, TElPKCS7SignedData SignedData, TElASN1DataSource Src, boolean UseProgress, boolean MsCtlMode)
	{
		long[] done = new long[] { 0 };
		if (Data != null)
		{
			// Only Data[Offset .. Offset + Size) is hashed, and that range must lie inside Data.
			byte[] part = SBBufferUtils.cloneArray(Data, Offset, Size);
			TElASN1DataSource ds = new TElASN1DataSource();
			try
			{
				ds.initNoCopy(part);
				hashSource(ds, HashFunctions, UseProgress, done, Size, MsCtlMode);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] { ds });
			}
		}
		else if (SignedData != null)
		{
			// The total over all parts is summed first, so progress runs over the whole content.
			long total = 0;
			for (int i = 0; i < SignedData.getContentPartCount(); i++)
				total += SignedData.getContentPart(i).getSize();
			for (int i = 0; i < SignedData.getContentPartCount(); i++)
				hashSource(SignedData.getContentPart(i), HashFunctions, UseProgress, done, total, MsCtlMode && (i == 0));
		}
		else if (Src != null)
			hashSource(Src, HashFunctions, UseProgress, done, Src.getSize(), MsCtlMode);
		// Each function is finished once, after all data; with no source given, the digests are of
		// empty input.
		for (int i = 0; i < HashFunctions.getCount(); i++)
			Digests.add(SBBufferUtils.cloneArray(((TElHashFunction)HashFunctions.getItem(i)).finish()));
	}

	/**
	 * Digest of the data (see calculateDigests; AuthData stands for its content parts) with the
	 * hash algorithm; an empty array when the algorithm is not supported.
	 */
	protected final byte[] calculateDigest(byte[] Data, int Offset, int Size, int Algorithm, TElPKCS7AuthenticatedData AuthData, TElASN1DataSource Src, boolean UseProgress, boolean MsCtlMode)
	{
		TElHashFunction hash;
		try
		{
			hash = new TElHashFunction(Algorithm, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
		}
		catch (Exception e)
		{
			// The handler decides between rethrowing and returning the empty array for an
			// unsupported algorithm.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return SBUtils.emptyArray();
		}
		ArrayList list = new ArrayList();
		TElByteArrayList digests = new TElByteArrayList();
		try
		{
			list.add_2(hash);
			// AuthData is used only when Data is null, and Src is then ignored.
			if ((Data == null) && (AuthData != null))
			{
				long[] done = new long[] { 0 };
				long total = 0;
				for (int i = 0; i < AuthData.getContentPartCount(); i++)
					total += AuthData.getContentPart(i).getSize();
				for (int i = 0; i < AuthData.getContentPartCount(); i++)
					hashSource(AuthData.getContentPart(i), list, UseProgress, done, total, MsCtlMode && (i == 0));
				digests.add(SBBufferUtils.cloneArray(hash.finish()));
			}
			else
				calculateDigests(Data, Offset, Size, list, digests, null, Src, UseProgress, MsCtlMode);
			return digests.getItem(0);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { hash });
			SBUtils.freeAndNil(new Object[] { list });
			SBUtils.freeAndNil(new Object[] { digests });
		}
	}

	/**
	 * MAC of the data (as for calculateDigest) with the key and MAC algorithm; false when the MAC
	 * cannot be computed.
	 */
	protected final boolean calculateMAC(byte[] Data, int Offset, int Size, byte[] Key, byte[][] MAC, int MacAlgorithm, TElPKCS7AuthenticatedData AuthData, TElASN1DataSource Src, boolean UseProgress)
	{
		TElHMACKeyMaterial km = null;
		TElHashFunction mac = null;
		try
		{
			km = new TElHMACKeyMaterial(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			km.setKey(Key);
			mac = new TElHashFunction(MacAlgorithm, km, FCryptoProviderManager, (TElCustomCryptoProvider)null);
			ArrayList list = new ArrayList();
			list.add_2(mac);
			long[] done = new long[] { 0 };
			if (Data != null)
			{
				TElASN1DataSource ds = new TElASN1DataSource();
				ds.initNoCopy(SBBufferUtils.cloneArray(Data, Offset, Size));
				// MACs never skip an MsCtl header.
				hashSource(ds, list, UseProgress, done, Size, false);
			}
			else if (AuthData != null)
			{
				long total = 0;
				for (int i = 0; i < AuthData.getContentPartCount(); i++)
					total += AuthData.getContentPart(i).getSize();
				for (int i = 0; i < AuthData.getContentPartCount(); i++)
					hashSource(AuthData.getContentPart(i), list, UseProgress, done, total, false);
			}
			else if (Src != null)
				hashSource(Src, list, UseProgress, done, Src.getSize(), false);
			MAC[0] = SBBufferUtils.cloneArray(mac.finish());
			return true;
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return false;
		}
		finally
		{
			// The MAC is freed before the key material it uses.
			SBUtils.freeAndNil(new Object[] { mac });
			SBUtils.freeAndNil(new Object[] { km });
		}
	}

	/**
	 * Decrypts the recipient's encrypted content key with the certificate's RSA private key
	 * (PKCS#1 v1.5, or OAEP when the recipient's key encryption algorithm says so, with the hash of
	 * its parameters, else the OAEP hash); false when it cannot be decrypted.
	 */
	protected final boolean decryptKey(TElX509Certificate Cert, TElPKCS7Recipient Recipient, byte[][] Key)
	{
		if ((Cert == null) || !(Cert.getKeyMaterial() instanceof TElRSAKeyMaterial))
			return false;
		TElRSAPublicKeyCrypto rsa = null;
		try
		{
			rsa = new TElRSAPublicKeyCrypto(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			rsa.setKeyMaterial(Cert.getKeyMaterial());
			// This overwrites the processor's UseOAEP with the recipient's choice, and the value
			// stays for later calls such as fillRecipient.
			FUseOAEP = SBBufferUtils.compareContent(Recipient.getKeyEncryptionAlgorithm(), SBConstants.SB_OID_RSAOAEP);
			rsa.setCryptoType(FUseOAEP ? TSBRSAPublicKeyCryptoType.rsapktOAEP : TSBRSAPublicKeyCryptoType.rsapktPKCS1);
			// The hash comes from the recipient's OAEP parameters when they were parsed as such,
			// else from the OAEP hash setting.
			if (FUseOAEP)
				rsa.setHashAlgorithm(Recipient.getKeyEncryptionAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier ? ((TElRSAOAEPAlgorithmIdentifier)Recipient.getKeyEncryptionAlgorithmIdentifier()).getHashAlgorithm() : FOAEPHashAlgorithm);
			byte[] enc = Recipient.getEncryptedKey();
			// The first call, with no output buffer, gives the size. The second returns the real
			// length, and the key is cut to it; an empty key counts as failure.
			int len = rsa.decrypt(enc, 0, enc != null ? enc.length : 0, null, 0, 0);
			byte[] out = new byte[len];
			len = rsa.decrypt(enc, 0, enc != null ? enc.length : 0, out, 0, len);
			Key[0] = (byte[])system.fpc_setlength_dynarr_generic(out, new byte[len], false, true);
			return len > 0;
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return false;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { rsa });
		}
	}

	/**
	 * Imports the recipient's encrypted content key into a symmetric key held by the crypto
	 * provider of the certificate's key, without exposing the key value (for keys whose private
	 * part cannot be used to decrypt into memory); false when it cannot be done.
	 */
	protected final boolean importEncryptedSymmetricKey(TElX509Certificate Cert, TElPKCS7Recipient Recipient, TElPKCS7EncryptedContent EncryptedContent, TElSymmetricKeyMaterial[] KeyMaterial)
	{
		if ((Cert == null) || !(Cert.getKeyMaterial() instanceof TElRSAKeyMaterial))
			return false;
		TElRSAPublicKeyCrypto rsa = null;
		try
		{
			rsa = new TElRSAPublicKeyCrypto(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			rsa.setKeyMaterial(Cert.getKeyMaterial());
			byte[] enc = Recipient.getEncryptedKey();
			TElKeyMaterial km = rsa.decryptKey(enc, 0, enc != null ? enc.length : 0, SBUtils.emptyArray(), SBUtils.emptyArray());
			// Other key material is freed here; on success the caller owns KeyMaterial[0].
			if (!(km instanceof TElSymmetricKeyMaterial))
			{
				SBUtils.freeAndNil(new Object[] { km });
				return false;
			}
			KeyMaterial[0] = (TElSymmetricKeyMaterial)km;
			return true;
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return false;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { rsa });
		}
	}

	/**
	 * Fills a key-transport recipient for the certificate: issuer and serial number, the key
	 * encryption algorithm (rsaEncryption, or RSAES-OAEP with the OAEP hash when UseOAEP is set)
	 * and the content key encrypted with the certificate's RSA public key. False when the
	 * certificate has no RSA key or the encryption fails.
	 */
	protected final boolean fillRecipient(TElPKCS7Recipient Recipient, TElX509Certificate Cert, byte[] Key)
	{
		if ((Cert == null) || !(Cert.getKeyMaterial() instanceof TElRSAKeyMaterial))
			return false;
		TElRSAPublicKeyCrypto rsa = null;
		// oaep is created even for PKCS#1, but its parameters are written only with OAEP.
		TElRSAOAEPAlgorithmIdentifier oaep = new TElRSAOAEPAlgorithmIdentifier();
		try
		{
			Recipient.setVersion(0);
			// Version 0 with issuer and serial number identifies the certificate.
			Recipient.getIssuer().setSerialNumber(SBX509.getOriginalSerialNumber(Cert));
			Recipient.getIssuer().getIssuer().assign(Cert.getIssuerRDN());
			Recipient.setKeyEncryptionAlgorithm(FUseOAEP ? TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP) : TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
			// One hash serves both the OAEP digest and the mask generation.
			oaep.setHashAlgorithm(FOAEPHashAlgorithm);
			oaep.setMGFHashAlgorithm(FOAEPHashAlgorithm);
			Recipient.setKeyEncryptionAlgorithmParams(FUseOAEP ? oaep.writeParameters() : SBUtils.emptyArray());
			rsa = new TElRSAPublicKeyCrypto(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			rsa.setKeyMaterial(Cert.getKeyMaterial());
			rsa.setCryptoType(FUseOAEP ? TSBRSAPublicKeyCryptoType.rsapktOAEP : TSBRSAPublicKeyCryptoType.rsapktPKCS1);
			if (FUseOAEP)
				rsa.setHashAlgorithm(FOAEPHashAlgorithm);
			int len = rsa.encrypt(Key, 0, Key != null ? Key.length : 0, null, 0, 0);
			byte[] out = new byte[len];
			len = rsa.encrypt(Key, 0, Key != null ? Key.length : 0, out, 0, len);
			Recipient.setEncryptedKey((byte[])system.fpc_setlength_dynarr_generic(out, new byte[len], false, true));
			// On false the recipient is left partly filled; buildMessage removes it.
			return len > 0;
		}
		catch (Exception e)
		{
			FErrorInfo = e.getMessage() != null ? e.getMessage() : "";
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return false;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { oaep });
			SBUtils.freeAndNil(new Object[] { rsa });
		}
	}

	/**
	 * PKCS#1 v1.5 signature of an already computed digest (HashOID names its algorithm) with the
	 * certificate's RSA private key, put in Output[0].
	 */
	protected final boolean signRSA(TElX509Certificate Cert, byte[] Digest, byte[] HashOID, byte[][] Output)
	{
		TElRSAPublicKeyCrypto rsa = null;
		TElRSAKeyMaterial keyMaterial = null;
		try
		{
			rsa = new TElRSAPublicKeyCrypto(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			// A copy, so setting the hash algorithm leaves the certificate's key material
			// unchanged.
			keyMaterial.assign(Cert.getKeyMaterial());
			keyMaterial.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(HashOID));
			rsa.setKeyMaterial(keyMaterial);
			rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
			// The digest is signed as given, not hashed again; HashOID only names its algorithm.
			rsa.setInputIsHash(true);
			// With length 0 the first call gives the size. The buffer is then sized, signed into,
			// and cut to the length written.
			int len = rsa.signDetached(Digest, 0, Digest != null ? Digest.length : 0, Output[0], 0, 0);
			Output[0] = (byte[])system.fpc_setlength_dynarr_generic(Output[0], new byte[len], false, true);
			len = rsa.signDetached(Digest, 0, Digest != null ? Digest.length : 0, Output[0], 0, len);
			Output[0] = (byte[])system.fpc_setlength_dynarr_generic(Output[0], new byte[len], false, true);
			return true;
		}
		catch (Exception e)
		{
			FErrorInfo = e.getMessage() != null ? e.getMessage() : "";
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return false;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { keyMaterial });
			SBUtils.freeAndNil(new Object[] { rsa });
		}
	}

	/**
	 * The signer's RSA signature (its encrypted digest) opened with the certificate's public key:
	 * the DigestInfo it carries, put in Output[0].
	 */
	protected final boolean decryptRSAForSigner(TElX509Certificate Cert, TElPKCS7Signer Signer, byte[][] Output)
	{
		if ((Cert == null) || !(Cert.getKeyMaterial() instanceof TElRSAKeyMaterial))
			return false;
		TElRSAKeyMaterial km = (TElRSAKeyMaterial)Cert.getKeyMaterial();
		Output[0] = SBRSA.extractSignedData(km.getPublicModulus(), km.getPublicExponent(), Signer.getEncryptedDigest());
		// A null or empty result counts as failure.
		return (Output[0] != null) && (Output[0].length > 0);
	}

	/**
	 * Verifies the signer's signature over an already computed digest with the crypto object and
	 * the certificate's public key.
	 */
	final boolean verifyWith(TElPublicKeyCrypto Crypto, TElX509Certificate Cert, TElPKCS7Signer Signer, byte[] Digest)
	{
		try
		{
			Crypto.setKeyMaterial(Cert.getKeyMaterial());
			Crypto.setInputIsHash(true);
			byte[] sig = Signer.getEncryptedDigest();
			return Crypto.verifyDetached(Digest, 0, Digest != null ? Digest.length : 0, sig, 0, sig != null ? sig.length : 0) == TSBPublicKeyVerificationResult.pkvrSuccess;
		}
		catch (Exception e)
		{
			FErrorInfo = e.getMessage() != null ? e.getMessage() : "";
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return false;
		}
		finally
		{
			// verifyWith frees the Crypto it is given; callers must not use it afterwards.
			SBUtils.freeAndNil(new Object[] { Crypto });
		}
	}

	protected final boolean verifyDSA(TElX509Certificate Cert, TElPKCS7Signer Signer, byte[] Digest)
	{
		return verifyWith(new TElDSAPublicKeyCrypto(FCryptoProviderManager, (TElCustomCryptoProvider)null), Cert, Signer, Digest);
	}

	protected final boolean verifyECDSA(TElX509Certificate Cert, TElPKCS7Signer Signer, byte[] Digest)
	{
		return verifyWith(new TElECDSAPublicKeyCrypto(FCryptoProviderManager, (TElCustomCryptoProvider)null), Cert, Signer, Digest);
	}

	protected final boolean verifyGOST2001(TElX509Certificate Cert, TElPKCS7Signer Signer, byte[] Digest)
	{
		return verifyWith(new TElGOST2001PublicKeyCrypto(FCryptoProviderManager, (TElCustomCryptoProvider)null), Cert, Signer, Digest);
	}

	/**
	 * RSASSA-PSS verification of the digest with the hash algorithm and salt length given; the
	 * MGF and trailer come from the signer's signature parameters when present.
	 */
	protected final boolean verifyRSAPSS(TElX509Certificate Cert, TElPKCS7Signer Signer, byte[] Digest, int HashAlgorithm, int SaltSize)
	{
		TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(FCryptoProviderManager, (TElCustomCryptoProvider)null);
		TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, (TElCustomCryptoProvider)null);
		try
		{
			// A copy, so the hash algorithm and salt size do not change the certificate's key
			// material.
			keyMaterial.assign(Cert.getKeyMaterial());
			keyMaterial.setHashAlgorithm(HashAlgorithm);
			keyMaterial.setSaltSize(SaltSize);
			rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
			rsa.setKeyMaterial(keyMaterial);
			rsa.setInputIsHash(true);
			byte[] sig = Signer.getEncryptedDigest();
			return rsa.verifyDetached(Digest, 0, Digest != null ? Digest.length : 0, sig, 0, sig != null ? sig.length : 0) == TSBPublicKeyVerificationResult.pkvrSuccess;
		}
		catch (Exception e)
		{
			FErrorInfo = e.getMessage() != null ? e.getMessage() : "";
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return false;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { keyMaterial });
			SBUtils.freeAndNil(new Object[] { rsa });
		}
	}
}
