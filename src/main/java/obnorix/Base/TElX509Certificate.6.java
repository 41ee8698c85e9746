package obnorix.Base;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject
{
	protected int FAllSize;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected byte[] FSignatureValue;
	protected TName FIssuerName = new TName();
	protected TName FSubjectName = new TName();
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected TElRelativeDistinguishedName FSubjectRDN;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected String FPKCS11Label;
	protected long FPKCS11Handle;
	protected boolean FSaveECParameters;

	/**
	 * Two-call size protocol. If Buffer holds too little, the return is false and BufferSize[0] is
	 * set to the needed length, including any EC parameters block.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int[] BufferSize, int Header, 
		TSBSymmetricCryptoMode EncryptionCipher, String Password)
	{
		boolean result = false;
		byte[] pembuf = new byte[0];
		byte[] keyBuf = new byte[0];
		byte[][] keyBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(keyBufRef, 0);
		keyBufRef[0] = keyBuf;
		int[] keyBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required key buffer size
		saveKeyToBuffer(keyBufRef, requiredSizeRef);
		keyBuf = keyBufRef[0];
		int requiredSize = requiredSizeRef[0];
		// The second call fills a buffer of exactly the size the first call reported.
		byte[] sizedBuf = new byte[requiredSize];
		keyBufSize[0] = requiredSize;
		keyBuf = (byte[])system.fpc_setlength_dynarr_generic(keyBuf, sizedBuf, false, true);
		byte[][] keyBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(keyBufRef2, 0);
		keyBufRef2[0] = keyBuf;
		saveKeyToBuffer(keyBufRef2, keyBufSize);
		keyBuf = keyBufRef2[0];
		// A zero key size means there is no private key to export. The result stays false and the
		// reported size is 0.
		if (keyBufSize[0] != 0)
		{
			byte[] ecParams = SBUtils.emptyArray();
			// An EC parameters block with the curve OID is written in front of the key only when
			// FSaveECParameters is set, the key is EC, and the curve OID is non-empty. Otherwise
			// nothing is written in front.
			if (FSaveECParameters && (getKeyMaterial() instanceof TElECKeyMaterial))
			{
				byte[] curveOID = ((TElECKeyMaterial)getKeyMaterial()).getCurveOID();
				if ((curveOID != null ? curveOID.length : 0) > 0)
				{
					byte[][] tempArray = new byte[6][];
					system.fpc_initialize_array_dynarr(tempArray, 0);
					tempArray[0] = TByteArrayConst.assign(SBX509Ext.PEM_EC_PARAMETERS_BEGIN_LINE);
					tempArray[1] = TByteArrayConst.assign(SBConstants.CRLFByteArray);
					// 6 is the ASN.1 OBJECT IDENTIFIER tag
					tempArray[2] = SBStrUtils.strToUTF8(SBEncoding.base64EncodeArray(SBASN1Tree.formatAttributeValue(6, ((TElECKeyMaterial)getKeyMaterial()).getCurveOID()), true));
					tempArray[3] = TByteArrayConst.assign(SBConstants.CRLFByteArray);
					tempArray[4] = TByteArrayConst.assign(SBX509Ext.PEM_EC_PARAMETERS_END_LINE);
					tempArray[5] = TByteArrayConst.assign(SBConstants.CRLFByteArray);
					ecParams = SBBufferUtils.sbConcatMultipleArrays(tempArray);
				}
			}
			int hLen;
			if (ecParams != null)
			{
				hLen = ecParams.length;
			}
			else
			{
				hLen = 0;
			}
			// The room left for the PEM body is the caller's size minus the EC parameters block,
			// because that block is copied in front of it. With a 1000-byte buffer and a 90-byte
			// block, encodeEx gets 910 bytes.
			int tempBufSize = BufferSize[0] - hLen;
			String storeName = "PRIVATE KEY";
			// The public key algorithm code picks the PEM label. Any code not listed here keeps
			// the generic "PRIVATE KEY" label.
			if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 0) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 11) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 12))
			{
				storeName = "RSA PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 4)
			{
				storeName = "DSA PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 6)
			{
				storeName = "DH PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21)
			{
				storeName = "EC PRIVATE KEY";
			}
			pembuf = (byte[])system.fpc_setlength_dynarr_generic(pembuf, new byte[tempBufSize], false, true);
			byte[][] pembufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(pembufRef, 0);
			pembufRef[0] = pembuf;
			int[] pemBufSizeRef = {tempBufSize};
			result = SBPEM.encodeEx(keyBuf, pembufRef, pemBufSizeRef, storeName, Header, EncryptionCipher, Password);
			pembuf = pembufRef[0];
			int pemBufLen = pemBufSizeRef[0];
			// Output is copied only when encoding succeeded and produced bytes. The size below is
			// set even when it failed, so callers can use it as the required length.
			if (result && (pemBufLen > 0))
			{
				if (hLen > 0)
				{
					SBBufferUtils.sbMove(ecParams, 0, Buffer[0], 0, hLen);
				}
				SBBufferUtils.sbMove(pembuf, 0, Buffer[0], hLen, pemBufLen);
			}
			// The reported size counts both parts, so a caller can size its buffer from it and
			// call again.
			BufferSize[0] = pemBufLen + hLen;
		}
		else
		{
			BufferSize[0] = 0;
		}
		return result;
	}

	public final void saveKeyToStreamPEM(TElStream AStream, String Password)
	{
		// The first call passes an empty buffer so it only reports the PEM length. The second call
		// fills a buffer of that length, and then exactly that many bytes are written.
		byte[] tempBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		byte[][] tempBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef, 0);
		tempBufRef[0] = tempBuf;
		int[] tempBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required buffer size
		saveKeyToBufferPEM(tempBufRef, requiredSizeRef, Password);
		tempBuf = tempBufRef[0];
		int requiredSize = requiredSizeRef[0];
		byte[] sizedBuf = new byte[requiredSize];
		tempBufSize[0] = requiredSize;
		tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, sizedBuf, false, true);
		byte[][] tempBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef2, 0);
		tempBufRef2[0] = tempBuf;
		saveKeyToBufferPEM(tempBufRef2, tempBufSize, Password);
		tempBuf = tempBufRef2[0];
		SBStreams.streamWrite(AStream, tempBuf, 0, tempBufSize[0]);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = tempBuf;
		// The temporary buffer is released once its bytes have been written.
		SBUtils.releaseArray(releaseRef);
	}

	public final void saveKeyToStreamPEM(OutputStream AStream, String Password) throws IOException
	{
		byte[] tempBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		byte[][] tempBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef, 0);
		tempBufRef[0] = tempBuf;
		int[] tempBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required buffer size
		saveKeyToBufferPEM(tempBufRef, requiredSizeRef, Password);
		tempBuf = tempBufRef[0];
		int requiredSize = requiredSizeRef[0];
		byte[] sizedBuf = new byte[requiredSize];
		tempBufSize[0] = requiredSize;
		tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, sizedBuf, false, true);
		byte[][] tempBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef2, 0);
		tempBufRef2[0] = tempBuf;
		saveKeyToBufferPEM(tempBufRef2, tempBufSize, Password);
		tempBuf = tempBufRef2[0];
		int writeLen = tempBufSize[0];
		// Only the reported length is written, in case the converted array is larger.
		AStream.write(SBUtils.byteArrayToJByteArray(tempBuf), 0, writeLen);
	}

	public final void saveKeyToStreamPEM(TElStream AStream, int Header, TSBSymmetricCryptoMode EncryptionCipher, String Password)
	{
		byte[] tempBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		byte[][] tempBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef, 0);
		tempBufRef[0] = tempBuf;
		int[] tempBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required buffer size
		saveKeyToBufferPEM(tempBufRef, requiredSizeRef, Header, EncryptionCipher, Password);
		tempBuf = tempBufRef[0];
		int requiredSize = requiredSizeRef[0];
		byte[] sizedBuf = new byte[requiredSize];
		tempBufSize[0] = requiredSize;
		tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, sizedBuf, false, true);
		byte[][] tempBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef2, 0);
		tempBufRef2[0] = tempBuf;
		saveKeyToBufferPEM(tempBufRef2, tempBufSize, Header, EncryptionCipher, Password);
		tempBuf = tempBufRef2[0];
		SBStreams.streamWrite(AStream, tempBuf, 0, tempBufSize[0]);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = tempBuf;
		SBUtils.releaseArray(releaseRef);
	}

	public final void saveKeyToStreamPEM(OutputStream AStream, int Header, TSBSymmetricCryptoMode EncryptionCipher, String Password) throws IOException
	{
		byte[] tempBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		byte[][] tempBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef, 0);
		tempBufRef[0] = tempBuf;
		int[] tempBufSize = new int[1];
		int[] requiredSizeRef = {0};
		// the first call only queries the required buffer size
		saveKeyToBufferPEM(tempBufRef, requiredSizeRef, Header, EncryptionCipher, Password);
		tempBuf = tempBufRef[0];
		int requiredSize = requiredSizeRef[0];
		byte[] sizedBuf = new byte[requiredSize];
		tempBufSize[0] = requiredSize;
		tempBuf = (byte[])system.fpc_setlength_dynarr_generic(tempBuf, sizedBuf, false, true);
		byte[][] tempBufRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempBufRef2, 0);
		tempBufRef2[0] = tempBuf;
		saveKeyToBufferPEM(tempBufRef2, tempBufSize, Header, EncryptionCipher, Password);
		tempBuf = tempBufRef2[0];
		int writeLen = tempBufSize[0];
		AStream.write(SBUtils.byteArrayToJByteArray(tempBuf), 0, writeLen);
	}

	/**
	 * Resets the certificate to an empty state. FIssuerRDN and FSubjectRDN must already be
	 * created, because they are cleared without a null check. The key material is freed and set to
	 * null.
	 */
	protected void clearData()
	{
		FIssuerName.Country = "";
		FIssuerName.StateOrProvince = "";
		FIssuerName.Locality = "";
		FIssuerName.Organization = "";
		FIssuerName.OrganizationUnit = "";
		FIssuerName.CommonName = "";
		FIssuerName.EMailAddress = "";
		FSubjectName.Country = "";
		FSubjectName.StateOrProvince = "";
		FSubjectName.Locality = "";
		FSubjectName.Organization = "";
		FSubjectName.OrganizationUnit = "";
		FSubjectName.CommonName = "";
		FSubjectName.EMailAddress = "";
		FAllSize = 0;
		FIssuerRDN.clear();
		FSubjectRDN.clear();
		TElPublicKeyMaterial material = FKeyMaterial;
		if (material != null)
		{
			Object[] materialRef = {material};
			SBUtils.freeAndNil(materialRef);
			FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
		}
		FSignatureValue = new byte[0];
		FPKCS11Label = "";
		FPKCS11Handle = 0L;
	}

	public final int loadFromBufferPFX(byte[] Buffer, String Password)
	{
		// A null buffer is treated as empty.
		return loadFromBufferPFX(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
	}

	public final int loadFromBufferPFX(byte[] Buffer, int StartIndex, int Count, String Password)
	{
		int result = 0;
		// Copies the requested slice of Buffer first, so the PKCS#12 parser only sees bytes
		// StartIndex to StartIndex+Count-1.
		byte[] FPfxBuffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[Count], false, true);
		SBBufferUtils.sbMove(Buffer, StartIndex, FPfxBuffer, 0, Count);
		TElPKCS12Message message = new TElPKCS12Message();
		try
		{
			message.setPassword(Password);
			message.setCryptoProviderManager(FCryptoProviderManager);
			result = message.loadFromBuffer(FPfxBuffer);
			if (result == 0)
			{
				TElX509Certificate cert;
				TElCertificateLookup lookup;
				// An archive with no certificates is an error. Any other load failure is returned
				// as a code and does not throw.
				if (message.getCertificates().getCount() > 0)
				{
					if (message.getCertificates().getCount() == 1)
					{
						cert = message.getCertificates().getCertificate(0);
					}
					else
					{
						int chainIndex;
						// With several certificates, the choice goes in this order: the first
						// chain reported by the archive, then the first certificate with a private
						// key, then a chain root, and finally the first certificate.
						if ((message.getCertificates().getChainCount() > 0) && ((chainIndex = message.getCertificates().getChain(0)) > -1))
						{
							cert = message.getCertificates().getCertificate(chainIndex);
						}
						else
						{
							cert = null;
						}
						if (cert == null)
						{
							for (int idx = 0, _to_ = message.getCertificates().getCount() - 1; idx <= _to_; idx++)
							{
								if (message.getCertificates().getCertificate(idx).getPrivateKeyExists())
								{
									cert = message.getCertificates().getCertificate(idx);
									break;
								}
							}
						}
						if (cert == null)
						{
							// the chain root is the certificate whose subject issued none of the others
							lookup = new TElCertificateLookup(null);
							try
							{
								lookup.setCriteria(1);
								lookup.setOptions((short)3);
								// The lookup uses criteria 1 and options 3 to match each subject
								// against the other certificates' issuers.
								for (int idx = 0, _to_ = message.getCertificates().getCount() - 1; idx <= _to_; idx++)
								{
									lookup.getIssuerRDN().assign(message.getCertificates().getCertificate(idx).getSubjectRDN());
									if (message.getCertificates().findFirst(lookup) == -1)
									{
										cert = message.getCertificates().getCertificate(idx);
										result = 0;
										break;
									}
								}
							}
							finally
							{
								Object[] lookupRef = {lookup};
								SBUtils.freeAndNil(lookupRef);
							}
						}
					}
				}
				else
				{
					throw new EElCertificateError(20488, "No certificate found");
				}
				if (cert == null)
				{
					cert = message.getCertificates().getCertificate(0);
				}
				// This certificate is reloaded from the chosen entry's encoding, so any earlier
				// contents are replaced.
				loadFromBuffer(cert.getCertificateBinary());
				byte[] keyBuf = new byte[0];
				byte[][] keyBufRef = new byte[1][];
				system.fpc_initialize_array_dynarr(keyBufRef, 0);
				keyBufRef[0] = keyBuf;
				int[] keyLenRef = {0};
				// the first call only queries the key size
				cert.saveKeyToBuffer(keyBufRef, keyLenRef);
				keyBuf = keyBufRef[0];
				int keyLen = keyLenRef[0];
				// A certificate without a private key leaves only the certificate loaded, and the
				// result is still 0.
				if (keyLen > 0)
				{
					keyBuf = (byte[])system.fpc_setlength_dynarr_generic(keyBuf, new byte[keyLen], false, true);
					byte[][] keyBufRef2 = new byte[1][];
					system.fpc_initialize_array_dynarr(keyBufRef2, 0);
					keyBufRef2[0] = keyBuf;
					int[] keyLenRef2 = {keyLen};
					cert.saveKeyToBuffer(keyBufRef2, keyLenRef2);
					keyBuf = keyBufRef2[0];
					loadKeyFromBuffer(keyBuf);
					byte[][] releaseRef = new byte[1][];
					system.fpc_initialize_array_dynarr(releaseRef, 0);
					releaseRef[0] = keyBuf;
					// The exported key bytes are released straight after loading.
					SBUtils.releaseArray(releaseRef);
				}
			}
		}
		finally
		{
			Object[] messageRef = {message};
			// The message is freed even when loading throws, including the "No certificate found"
			// error.
			SBUtils.freeAndNil(messageRef);
		}
		return result;
	}

	public final int loadKeyFromStreamPVK(TElStream AStream, String Password, int KeyLen)
	{
		int result = 0;
		byte[] inbuffer = new byte[0];
		// KeyLen 0 means read everything left in the stream. Otherwise the read is capped at both
		// KeyLen and the bytes remaining. For example, KeyLen 500 with 300 bytes left reads 300.
		int Size = (int)(KeyLen != 0 ? SBUtils.min((long)KeyLen, (long)(int)SBStreams.streamBytesRemaining(AStream)) : SBStreams.streamBytesRemaining(AStream));
		inbuffer = (byte[])system.fpc_setlength_dynarr_generic(inbuffer, new byte[Size], false, true);
		byte[][] inbufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(inbufferRef, 0);
		inbufferRef[0] = inbuffer;
		SBStreams.streamRead(AStream, inbufferRef, 0, Size);
		inbuffer = inbufferRef[0];
		result = loadKeyFromBufferPVK(inbuffer, Password);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = inbuffer;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final int loadKeyFromStreamPVK(InputStream AStream, String Password, int KeyLen)
	{
		return loadKeyFromBufferPVK(SBUtils.streamToBuffer(AStream, KeyLen), Password);
	}

	public final int loadFromStreamPFX(TElStream AStream, String Password, int KeyLen)
	{
		int result = 0;
		byte[] inbuffer = new byte[0];
		// The same size rule as the PVK loader applies here, so KeyLen 0 reads the rest of the
		// stream.
		int Size = (int)(KeyLen != 0 ? SBUtils.min((long)KeyLen, (long)(int)SBStreams.streamBytesRemaining(AStream)) : SBStreams.streamBytesRemaining(AStream));
		inbuffer = (byte[])system.fpc_setlength_dynarr_generic(inbuffer, new byte[Size], false, true);
		byte[][] inbufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(inbufferRef, 0);
		inbufferRef[0] = inbuffer;
		SBStreams.streamRead(AStream, inbufferRef, 0, Size);
		inbuffer = inbufferRef[0];
		result = loadFromBufferPFX(inbuffer, Password);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = inbuffer;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final int loadFromStreamPFX(InputStream AStream, String Password, int KeyLen)
	{
		return loadFromBufferPFX(SBUtils.streamToBuffer(AStream, KeyLen), Password);
	}

	/**
	 * Returns 0 on success, or the code from the underlying save. Buffer[0] is replaced with a new
	 * array either way.
	 */
	public final int saveToBufferPFX(byte[][] Buffer, String Password, int kdfEncryptionAlgorithm, int certEncryptionAlgorithm)
	{
		int result = 0;
		Buffer[0] = null;
		// The first attempt uses a 4096-byte buffer. Most outputs fit, which avoids a second full
		// encoding.
		Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(null, new byte[4096], false, true);
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = Buffer[0];
		int[] bufSizeRef = {0};
		result = saveToBufferPFX(bufferRef, bufSizeRef, Password, kdfEncryptionAlgorithm, certEncryptionAlgorithm);
		byte[] resultBuf = bufferRef[0];
		Buffer[0] = resultBuf;
		int bufSize = bufSizeRef[0];
		// 7956: the buffer was too small, retry with the reported size
		if (result == 7956)
		{
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(resultBuf, new byte[bufSize], false, true);
			byte[][] bufferRef2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef2, 0);
			bufferRef2[0] = Buffer[0];
			int[] bufSizeRef2 = {bufSize};
			result = saveToBufferPFX(bufferRef2, bufSizeRef2, Password, kdfEncryptionAlgorithm, certEncryptionAlgorithm);
			Buffer[0] = bufferRef2[0];
		}
		else if (result == 0)
		{
			// On success the buffer is cut down to the bytes actually produced.
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(resultBuf, new byte[bufSize], false, true);
		}
		return result;
	}

	public final int saveToBufferPFX(byte[][] Buffer, int[] BufferLen, String Password, int kdfEncryptionAlgorithm, int certEncryptionAlgorithm)
	{
		int result = 0;
		byte[][] bufferRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferRef, 0);
		bufferRef[0] = Buffer[0];
		int[] bufferLenRef = {BufferLen[0]};
		result = saveToBufferPFX(bufferRef, bufferLenRef, Password, kdfEncryptionAlgorithm, certEncryptionAlgorithm, 28679);
		Buffer[0] = bufferRef[0];
		BufferLen[0] = bufferLenRef[0];
		return result;
	}

	/**
	 * The key material is switched to raw store format before export. This leaves FKeyMaterial
	 * changed after the call and requires it to be non-null.
	 */
	public final int saveToBufferPFX(byte[][] Buffer, int[] BufferLen, String Password, int kdfEncryptionAlgorithm, int certEncryptionAlgorithm, int pbes2Algorithm)
	{
		int result = 0;
		FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
		TElPKCS12Message message = new TElPKCS12Message();
		// The archive is built with 2048 iterations (1 << 11).
		message.setIterations(1 << 11);
		message.setKeyEncryptionAlgorithm(kdfEncryptionAlgorithm);
		message.setCertEncryptionAlgorithm(certEncryptionAlgorithm);
		message.setPBES2EncryptionAlgorithm(pbes2Algorithm);
		message.setCryptoProviderManager(FCryptoProviderManager);
		message.setPassword(Password);
		try
		{
			// Exports this certificate with the key returned by getExportKey.
			message.getCertificates().add(this, getExportKey());
			byte[][] bufferRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferRef, 0);
			bufferRef[0] = Buffer[0];
			int[] bufferLenRef = {BufferLen[0]};
			result = message.saveToBuffer(bufferRef, bufferLenRef);
			Buffer[0] = bufferRef[0];
			BufferLen[0] = bufferLenRef[0];
		}
		finally
		{
			Object[] messageRef = {message};
			SBUtils.freeAndNil(messageRef);
		}
		return result;
	}

	/**
	 * Writes at Offset inside a caller-supplied buffer. If the caller's space is too small,
	 * nothing is copied, BufferLen[0] gets the needed size and the result is 7956, matching the
	 * convention used above.
	 */
	public final int saveToBufferPFX(byte[][] Buffer, int Offset, int[] BufferLen, String Password)
	{
		int result = 0;
		byte[][] tmpRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpRef, 0);
		// This overload fixes the key and certificate encryption algorithm codes passed to the
		// save.
		result = saveToBufferPFX(tmpRef, Password, 29187, 29189);
		byte[] Tmp = tmpRef[0];
		if (result == 0)
		{
			if ((Tmp != null ? Tmp.length : 0) <= BufferLen[0])
			{
				int length;
				if (Tmp != null)
				{
					length = Tmp.length;
				}
				else
				{
					length = 0;
				}
				BufferLen[0] = length;
				SBBufferUtils.sbMove(Tmp, 0, Buffer[0], Offset, length);
			}
			else
			{
				BufferLen[0] = Tmp != null ? Tmp.length : 0;
				result = 7956;
			}
		}
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = Tmp;
		// The temporary encoding is released whether or not it was copied.
		SBUtils.releaseArray(releaseRef);
		return result;
	}
}
