package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Encrypts data as a PKCS#7 / CMS message: EnvelopedData for the certificates of the
 * CertStorage (a random content key wrapped with each recipient's RSA key, see fillRecipient), or
 * EncryptedData with a key the caller gives. The content is encrypted in CBC mode (RC4 as a
 * stream) with PKCS#5 padding and a random IV carried in the algorithm parameters. With
 * encryption option 2 (eoNoOuterContentInfo) the bare EnvelopedData / EncryptedData is written,
 * without the outer ContentInfo. The encrypt functions return 0 or an error code: 8195 no
 * recipient could be filled, 8199 no usable recipient, 8200 unsupported algorithm, 8196 output
 * buffer too small (the needed size is put in the length).
 */
public class TElMessageEncryptor extends TElMessageProcessor
{
	protected TElCustomCertStorage FCertStorage;
	/**
	 * keyLength gives this default algorithm 16 bytes.
	 */
	protected int FAlgorithm = 28677;
	protected int FBitsInKey = 0;
	protected boolean FUseUndefSize = true;
	protected short FEncryptionOptions = 0;
	protected boolean FUseImplicitContentEncoding;
	protected boolean FAlignEncryptedKey;
	protected byte[] FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
	protected TElPKCS7Attributes FAuthenticatedAttributes = new TElPKCS7Attributes();
	protected TElPKCS7Attributes FUnauthenticatedAttributes = new TElPKCS7Attributes();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElMessageEncryptor()
	{
		super();
	}

	public TElMessageEncryptor(TSBBaseObject AOwner)
	{
		super(AOwner);
	}

	@Override
	public void Destroy()
	{
		SBUtils.freeAndNil(new Object[] { FAuthenticatedAttributes });
		SBUtils.freeAndNil(new Object[] { FUnauthenticatedAttributes });
		// The storage is only referenced here and is not freed.
		FCertStorage = null;
		super.Destroy();
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	public final void setCertStorage(TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}

	public final int getAlgorithm()
	{
		return FAlgorithm;
	}

	public final void setAlgorithm(int Value)
	{
		FAlgorithm = Value;
	}

	public final int getBitsInKey()
	{
		return FBitsInKey;
	}

	/**
	 * Key length in bits; 0 takes the algorithm's default.
	 */
	public final void setBitsInKey(int Value)
	{
		FBitsInKey = Value;
	}

	public final boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}

	public final void setUseUndefSize(boolean Value)
	{
		FUseUndefSize = Value;
	}

	public final short getEncryptionOptions()
	{
		return FEncryptionOptions;
	}

	public final void setEncryptionOptions(short Value)
	{
		FEncryptionOptions = Value;
	}

	public final boolean getUseOAEP()
	{
		return FUseOAEP;
	}

	public final void setUseOAEP(boolean Value)
	{
		FUseOAEP = Value;
	}

	public final int getOAEPHashAlgorithm()
	{
		return FOAEPHashAlgorithm;
	}

	public final void setOAEPHashAlgorithm(int Value)
	{
		FOAEPHashAlgorithm = Value;
	}

	public final boolean getUseImplicitContentEncoding()
	{
		return FUseImplicitContentEncoding;
	}

	public final void setUseImplicitContentEncoding(boolean Value)
	{
		FUseImplicitContentEncoding = Value;
	}

	public final boolean getAlignEncryptedKey()
	{
		return FAlignEncryptedKey;
	}

	public final void setAlignEncryptedKey(boolean Value)
	{
		FAlignEncryptedKey = Value;
	}

	public final TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAuthenticatedAttributes;
	}

	public final TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		return FUnauthenticatedAttributes;
	}

	/**
	 * Encrypts the content with the algorithm and key; the encrypted content's algorithm, its
	 * parameters (the IV as an OCTET STRING; for RC2 but with a 32-bit key, a SEQUENCE of the
	 * effective key bits' version and the IV) and the ciphertext go to EC. False when the
	 * algorithm is not supported.
	 */
	final boolean encryptContent(byte[] Data, byte[] Key, TElPKCS7EncryptedContent EC)
	{
		// AEAD algorithms are refused; this path writes only CBC or stream ciphertext, with no
		// tag.
		if (SBConstants.isAEADAlgorithm(FAlgorithm))
			return false;
		byte[] oid = SBConstants.getOIDByAlgorithm(FAlgorithm);
		if ((oid == null) || (oid.length == 0))
			return false;
		// RC4 runs with no IV, no padding and empty algorithm parameters.
		boolean stream = FAlgorithm == SBConstants.SB_ALGORITHM_CNT_RC4;
		TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
		TElSymmetricCrypto sc = null;
		TElSymmetricKeyMaterial km = null;
		try
		{
			factory.setCryptoProviderManager(FCryptoProviderManager);
			sc = factory.createInstance(FAlgorithm, stream ? TSBSymmetricCryptoMode.cmDefault : TSBSymmetricCryptoMode.cmCBC);
			if (sc == null)
				return false;
			// Every message gets a fresh random IV of one block.
			byte[] iv = new byte[stream ? 0 : sc.getBlockSize()];
			if (iv.length > 0)
				SBRandom.sbRndGenerate(iv, 0, iv.length);
			km = new TElSymmetricKeyMaterial(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			km.setKey(Key);
			km.setIV(iv);
			sc.setPadding(stream ? TSBSymmetricCipherPadding.cpNone : TSBSymmetricCipherPadding.cpPKCS5);
			sc.setKeyMaterial(km);
			sc.initializeEncryption();
			// Null data encrypts as empty input; CBC with PKCS#5 padding still yields one full
			// block.
			byte[] body = sc.encryptUpdate(Data, 0, Data != null ? Data.length : 0);
			byte[] tail = sc.finalizeEncryption();
			EC.setContentType(FContentType);
			EC.setContentEncryptionAlgorithm(oid);
			// Key.length << 3 is the key length in bits and indexes the RC2 table, so a 16-byte
			// key reads entry 128. & 0xFF keeps the value in 0..255. A 4-byte key gets the bare
			// IV.
			EC.setContentEncryptionAlgorithmParams(stream ? SBUtils.emptyArray() : (FAlgorithm == SBConstants.SB_ALGORITHM_CNT_RC2) && (Key.length != 4)
				? SBASN1.writeArraySequence(new byte[][] { SBASN1.writeInteger(SBMessages.RC2KeyLength2Identifiers[Key.length << 3] & 0xFF, (byte)2), SBASN1.writeOctetString(iv) })
				: SBASN1.writeOctetString(iv));
			EC.setUseImplicitContentEncoding(FUseImplicitContentEncoding);
			EC.setEncryptedContent(SBBufferUtils.sbConcatArrays(body, tail));
			return true;
		}
		catch (Exception e)
		{
			// The error text is kept before the handler decides whether to rethrow; otherwise
			// buildMessage reports 8200.
			FErrorInfo = e.getMessage() != null ? e.getMessage() : "";
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw rethrow$(e);
			return false;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { km });
			SBUtils.freeAndNil(new Object[] { sc });
			SBUtils.freeAndNil(new Object[] { factory });
		}
	}

	/**
	 * Key length in bytes: BitsInKey when set, else the algorithm's default.
	 */
	final int keyLength()
	{
		// Only whole bytes count: 100 bits give 12 bytes.
		if (FBitsInKey > 0)
			return FBitsInKey >> 3;
		// Algorithm ids not listed get 16 bytes.
		switch (FAlgorithm)
		{
			case 28677:
				return 16;
			case 28678:
			case 28698:
			case 28701:
				return 24;
			case 28679:
			case 28699:
			case 28702:
				return 32;
			case 28674:
				return 8;
			case 28675:
				return 24;
			default:
				return 16;
		}
	}

	/**
	 * The message's encoding, without the outer ContentInfo when option 2 is set.
	 */
	final byte[] serialize(TElPKCS7Message Msg)
	{
		byte[][] buf = new byte[][] { new byte[0] };
		int[] size = new int[] { 0 };
		// The first call measures. The second writes into a buffer of that size, and the result is
		// cut to the size written.
		Msg.saveToBuffer(buf, size);
		buf[0] = new byte[size[0]];
		Msg.saveToBuffer(buf, size);
		byte[] out = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
		if ((FEncryptionOptions & 2) == 0)
			return out;
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Any unexpected shape returns the full ContentInfo unchanged, so option 2 may have no
			// effect.
			if (!tag.loadFromBuffer(out) || (tag.getCount() != 1))
				return out;
			TElASN1ConstrainedTag ci = (TElASN1ConstrainedTag)tag.getField(0);
			// Field 1 of ContentInfo is the explicit [0] wrapper; its field 0 is the EnvelopedData
			// or EncryptedData.
			if ((ci.getCount() < 2) || !ci.getField(1).getIsConstrained() || (((TElASN1ConstrainedTag)ci.getField(1)).getCount() < 1))
				return out;
			return SBPKCS7.tagToBuffer(((TElASN1ConstrainedTag)ci.getField(1)).getField(0));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { tag });
		}
	}

	/**
	 * EnvelopedData (no Key) or EncryptedData (Key) of the data; null with the error in Code[0].
	 */
	final byte[] buildMessage(byte[] Data, byte[] Key, int[] Code)
	{
		TElPKCS7Message msg = new TElPKCS7Message();
		try
		{
			msg.setUseUndefSize(FUseUndefSize);
			// Any non-null Key, even an empty one, selects EncryptedData and skips the
			// certificates.
			if (Key != null)
			{
				msg.setContentType(TSBPKCS7ContentType.ctEncryptedData);
				msg.getEncryptedData().setVersion(0);
				if (!encryptContent(Data, Key, msg.getEncryptedData().getEncryptedContent()))
				{
					Code[0] = 8200;
					return null;
				}
				return serialize(msg);
			}
			if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
			{
				Code[0] = 8199;
				return null;
			}
			msg.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
			TElPKCS7EnvelopedData env = msg.getEnvelopedData();
			env.setVersion(0);
			// One random content key serves all recipients and is wrapped separately for each.
			byte[] key = new byte[keyLength()];
			SBRandom.sbRndGenerate(key, 0, key.length);
			boolean any = false;
			for (int i = 0; i < FCertStorage.getCount(); i++)
			{
				// The recipient is added first and removed again when filling fails, so failed
				// certificates leave no entry.
				int idx = env.addRecipient();
				if (fillRecipient(env.getRecipient(idx), FCertStorage.getCertificate(i), key))
					any = true;
				else
					env.removeRecipient(idx);
			}
			// 8195 is returned only when every certificate failed.
			if (!any)
			{
				Code[0] = 8195;
				return null;
			}
			// The content is encrypted only after the recipients, so an unsupported algorithm
			// still runs every RSA operation before 8200.
			if (!encryptContent(Data, key, env.getEncryptedContent()))
			{
				Code[0] = 8200;
				return null;
			}
			return serialize(msg);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { msg });
		}
	}

	final int toBuffer(byte[] InBuffer, int InOffset, int InSize, byte[] OutBuffer, int OutOffset, TSBInteger OutSize, byte[] Key)
	{
		int[] code = new int[] { 0 };
		byte[] out = buildMessage(SBBufferUtils.cloneArray(InBuffer, InOffset, InSize), Key, code);
		if (out == null)
			return code[0];
		// OutSize holds the capacity on entry and the needed size on 8196: a 500-byte message with
		// capacity 400 sets it to 500. The next call builds the message again, with a fresh IV,
		// and a fresh content key when no Key is given.
		if ((OutBuffer == null) || (OutSize.value < out.length) || (OutBuffer.length < OutOffset + out.length))
		{
			OutSize.value = out.length;
			return 8196;
		}
		System.arraycopy(out, 0, OutBuffer, OutOffset, out.length);
		OutSize.value = out.length;
		return 0;
	}

	public final int encrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize)
	{
		return toBuffer(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer, 0, OutSize, null);
	}

	public final int encrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, byte[] Key)
	{
		return toBuffer(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer, 0, OutSize, Key);
	}

	public final int encrypt(byte[] InBuffer, int InOffset, int InSize, byte[] OutBuffer, int OutOffset, TSBInteger OutSize)
	{
		return toBuffer(InBuffer, InOffset, InSize, OutBuffer, OutOffset, OutSize, null);
	}

	public final int encrypt(byte[] InBuffer, int InOffset, int InSize, byte[] OutBuffer, int OutOffset, TSBInteger OutSize, byte[] Key)
	{
		return toBuffer(InBuffer, InOffset, InSize, OutBuffer, OutOffset, OutSize, Key);
	}

	final int toStream(TElStream InStream, TElStream OutStream, byte[] Key, long InCount)
	{
		// An InCount of 0 or less reads the rest of the stream; the whole input is held in memory.
		long count = InCount > 0 ? InCount : SBStreams.streamBytesRemaining(InStream);
		byte[][] data = new byte[][] { new byte[(int)count] };
		SBStreams.streamRead(InStream, data, 0, (int)count);
		int[] code = new int[] { 0 };
		byte[] out = buildMessage(data[0], Key, code);
		if (out == null)
			return code[0];
		// Nothing is written when building fails.
		SBStreams.streamWrite(OutStream, out);
		return 0;
	}

	public final int encrypt(TElStream InStream, TElStream OutStream, long InCount)
	{
		return toStream(InStream, OutStream, null, InCount);
	}

	public final int encrypt(TElStream InStream, TElStream OutStream, byte[] Key, long InCount)
	{
		return toStream(InStream, OutStream, Key, InCount);
	}
}
