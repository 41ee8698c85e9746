package obnorix.Base;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject
{
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();

	protected TElPublicKeyMaterial FKeyMaterial;

	protected byte[] FPublicKeyBlob;

	protected byte[] FPData;

	// format: 1 = DER, 2 = PEM, 3 = PFX, 4 = SPC
	public final byte[] saveToBuffer(String password, int format)
	{
		byte[] buffer = new byte[0];
		// The switch values match the format codes listed above; any other value throws
		// EElX509Error instead of returning an empty buffer.
		switch (format)
		{
		// Each case calls the saver twice: the first call with an empty buffer only reports the
		// needed length in the size slot, the buffer is grown to that length, and the second call
		// fills it. The final resize trims the buffer to the length written.
		case 1 :
			int[] size1 = {0};
			byte[][] ref1 = new byte[][] { buffer };
			saveToBuffer(ref1, size1);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref1[0], new byte[size1[0]], false, true);
			ref1 = new byte[][] { buffer };
			saveToBuffer(ref1, size1);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref1[0], new byte[size1[0]], false, true);
			break;
		case 2 :
			int[] size2 = {0};
			byte[][] ref2 = new byte[][] { buffer };
			saveToBufferPEM(ref2, size2, password);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref2[0], new byte[size2[0]], false, true);
			ref2 = new byte[][] { buffer };
			saveToBufferPEM(ref2, size2, password);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref2[0], new byte[size2[0]], false, true);
			break;
		// The PFX saver here takes an extra 0 argument between the buffer and the size, unlike the
		// overload used by saveToStreamPFX.
		case 3 :
			int[] size3 = {0};
			byte[][] ref3 = new byte[][] { buffer };
			saveToBufferPFX(ref3, 0, size3, password);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref3[0], new byte[size3[0]], false, true);
			ref3 = new byte[][] { buffer };
			saveToBufferPFX(ref3, 0, size3, password);
			buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref3[0], new byte[size3[0]], false, true);
			break;
		case 4 :
				int[] size4 = {0};
				byte[][] ref4 = new byte[][] { buffer };
				saveToBufferSPC(ref4, size4);
				buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref4[0], new byte[size4[0]], false, true);
				ref4 = new byte[][] { buffer };
				saveToBufferSPC(ref4, size4);
				buffer = (byte[]) system.fpc_setlength_dynarr_generic(ref4[0], new byte[size4[0]], false, true);
				break;
		default:
			throw new EElX509Error("Unsupported certificate format");
				
		}
		
		return buffer;
	}

	public final int saveToStreamPFX(TElStream Stream, String Password, int EncryptionAlgorithm, int MacAlgorithm)
	{
		return saveToStreamPFX(Stream, Password, EncryptionAlgorithm, MacAlgorithm, 28679);
	}

	/**
	 * Uses the same two-pass sizing as saveToBuffer. Bytes are written to the stream only when the
	 * second pass returns 0, and the result code is returned either way, so a non-zero result
	 * leaves the stream untouched.
	 */
	public final int saveToStreamPFX(TElStream Stream, String Password, int EncryptionAlgorithm, int MacAlgorithm, int EncryptionIterations)
	{
		byte[] buffer = new byte[0];
		int[] size = {0};
		int result;
		byte[][] bufferRef = new byte[][] { buffer };
		saveToBufferPFX(bufferRef, size, Password, EncryptionAlgorithm, MacAlgorithm, EncryptionIterations);
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(bufferRef[0], new byte[size[0]], false, true);
		bufferRef = new byte[][] { buffer };
		result = saveToBufferPFX(bufferRef, size, Password, EncryptionAlgorithm, MacAlgorithm, EncryptionIterations);
		buffer = bufferRef[0];
		if (result == 0)
			SBStreams.streamWrite(Stream, buffer, 0, size[0]);
		
		// The temporary buffer is released after the write.
		SBUtils.releaseArray(new byte[][] { buffer });

		return result;
	}

	public final int saveToStreamPFX(OutputStream Stream, String Password, int EncryptionAlgorithm, int MacAlgorithm) throws IOException
	{
		return saveToStreamPFX(Stream, Password, EncryptionAlgorithm, MacAlgorithm, 28679);
	}

	/**
	 * Same two-pass scheme as the TElStream overload. Only size[0] bytes are written, so any slack
	 * past the reported length is never sent.
	 */
	public final int saveToStreamPFX(OutputStream Stream, String Password, int EncryptionAlgorithm, int MacAlgorithm, int EncryptionIterations) throws IOException
	{
		byte[] buffer = new byte[0];
		int[] size = {0};
		int result;
		byte[][] bufferRef = new byte[][] { buffer };
		saveToBufferPFX(bufferRef, size, Password, EncryptionAlgorithm, MacAlgorithm, EncryptionIterations);
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(bufferRef[0], new byte[size[0]], false, true);
		bufferRef = new byte[][] { buffer };
		result = saveToBufferPFX(bufferRef, size, Password, EncryptionAlgorithm, MacAlgorithm, EncryptionIterations);
		buffer = bufferRef[0];
		if (result == 0)
			Stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);

		return result;
	}

	public final int saveToStreamPFX(TElStream Stream, String Password)
	{
		return saveToStreamPFX(Stream, Password, 29187, 29189);
	}

	public final int saveToStreamPFX(OutputStream Stream, String Password) throws IOException
	{
		return saveToStreamPFX(Stream, Password, 29187, 29189);
	}

	/**
	 * Starts with a 4096-byte buffer so most keys fit on the first call. If the key is larger, the
	 * first call fails and reports the needed length, and the buffer is regrown and filled again.
	 * On success, the buffer is trimmed to the reported length. Returns false when there is no key
	 * material.
	 */
	public final boolean saveKeyValueToBuffer(byte[][] Buffer)
	{
		byte[] buf = null;
		boolean result;
		Buffer[0] = null;
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[4096], false, true);
		byte[][] bufRef = new byte[][] { buf };
		int[] size = new int[] { 0 };
		result = saveKeyValueToBuffer(bufRef, size);
		buf = bufRef[0];
		if (!result)
		{
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size[0]], false, true);
			bufRef = new byte[][] { buf };
			result = saveKeyValueToBuffer(bufRef, size);
			buf = bufRef[0];
		}
		else
			if (result)
			{
				buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size[0]], false, true);
			}
		Buffer[0] = buf;
		return result;
	}

	/**
	 * Fills Buffer with the raw private value when it fits. When it does not fit, only Size is
	 * raised to the needed length and false is returned. Size is always set to the actual length
	 * when a copy is made. Unknown algorithm ids yield an empty value, which always fits and
	 * returns true with Size 0.
	 */
	public final boolean saveKeyValueToBuffer(byte[][] Buffer, int[] Size)
	{
		boolean result = false;
		if (FKeyMaterial != null)
		{
			byte[] keyValue;
			// picks the private value by public key algorithm id
			switch (getPublicKeyAlgorithm())
			{
			case 0:
				keyValue = ((TElRSAKeyMaterial) FKeyMaterial).getPrivateExponent();
				break;
			case 4:
				keyValue = ((TElDSAKeyMaterial) FKeyMaterial).getX();
				break;
			case 6:
				keyValue = ((TElDHKeyMaterial) FKeyMaterial).getX();
				break;
			case 21:
				keyValue = ((TElECKeyMaterial) FKeyMaterial).getD();
				break;
			case 23:
				// The GOST values are stored in the opposite byte order, so they are reversed
				// before copying.
				keyValue = SBBufferUtils.getReverseByteArray(((TElGOST94KeyMaterial) FKeyMaterial).getX());
				break;
			case 24:
				keyValue = SBBufferUtils.getReverseByteArray(((TElGOST2001KeyMaterial) FKeyMaterial).getD());
				break;
			default:
				keyValue = SBUtils.emptyArray();
			}
			int length = (keyValue == null ? 0 : keyValue.length);
			if (length > Size[0])
				Size[0] = length;
			else
			{
				Size[0] = length;
				SBBufferUtils.sbMove(keyValue, 0, Buffer[0], 0, length);
				result = true;
			}
		}
		return result;
	}

	/**
	 * The MD5, SHA-1 and SHA-256 digests are taken over FPData, so a null FPData hashes as zero
	 * bytes. The digest is deep-copied into a fresh result so callers never share the hash
	 * routine's object.
	 */
	public final TMessageDigest128 getHashMD5()
	{
		TMessageDigest128 result = new TMessageDigest128();

		TMessageDigest128 r;
		r = SBMD.hashMD5(FPData, (FPData == null ? 0 : FPData.length));
		r.fpcDeepCopy(result);

		return result;
	}

	public final TMessageDigest160 getHashSHA1()
	{
		TMessageDigest160 result = new TMessageDigest160();
		TMessageDigest160 r;
		r = SBSHA.hashSHA1(FPData, (FPData == null ? 0 : FPData.length));
		r.fpcDeepCopy(result);

		return result;
	}

	public final TMessageDigest256 getHashSHA256()
	{
		TMessageDigest256 result = new TMessageDigest256();
		TMessageDigest256 r;
		r = SBSHA2.hashSHA256(FPData, 0, (FPData == null ? 0 : FPData.length));
		r.fpcDeepCopy(result);

		return result;
	}

	public final Date getValidFrom()
	{
		Date result;

		TValidity validity = new TValidity();
		
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		
		result = validity.NotBefore;

		return result;
	}

	public final Date getValidTo()
	{
		Date result;
		TValidity validity = new TValidity();
		
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		result = validity.NotAfter;

		return result;
	}

	/**
	 * The validity is copied, changed and set back as a whole, so only NotBefore (or NotAfter in
	 * setValidTo) changes. Writing into the getter's return value would not be guaranteed to
	 * persist.
	 */
	public final void setValidFrom(Date value)
	{
		TValidity validity = new TValidity();
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		validity.NotBefore = value;
		FtbsCertificate.setValidity(validity);
	}

	public final void setValidTo(Date value)
	{
		TValidity validity = new TValidity();
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		validity.NotAfter = value;
		FtbsCertificate.setValidity(validity);
	}

	public final int getPublicKeyAlgorithm()
	{
		return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm();
	}

	public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
	{
		return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier();
	}

	public final int getPublicKeySize()
	{
		return (FKeyMaterial == null) ? 0 : FKeyMaterial.getBits();
	}

	/**
	 * Copies only when the blob fits into the given Size. Size is always left holding the blob
	 * length, so a first call with Size 0 can be used to query the needed length.
	 */
	public final boolean getPublicKeyBlob(byte[][]Buffer, int[] Size)
	{
		boolean result = false;
		if ((FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length) <= Size[0])
		{
			SBBufferUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], 0,
		            (FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length));
			result = true;
		}
		Size[0] = (FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length);

		return result;
	}

	/**
	 * Two-pass query, then a clone of exactly size bytes, so the caller receives its own array and
	 * the temporary one is released.
	 */
	public final void getPublicKeyBlob(byte[][] Result)
	{
		Result[0] = null;

		byte[] p = new byte[0];
		int size = 0;
		int[] sizeRef = {size};
		byte[][] pRef = new byte[][] { p };
		getPublicKeyBlob(pRef, sizeRef);
		size = sizeRef[0];
		p = (byte[]) system.fpc_setlength_dynarr_generic(pRef[0], new byte[size], false, true);
		pRef = new byte[][] { p };
		getPublicKeyBlob(pRef, sizeRef);
		p = pRef[0];
		size = sizeRef[0];
		Result[0] = SBBufferUtils.cloneArray(p, 0, size);
		SBUtils.releaseArray(new byte[][] { p });
	}

	public final byte[] getFullPublicKeyInfo()
	{
		return SBBufferUtils.cloneArray(FtbsCertificate.getSubjectPublicKeyInfo().FFullData);
	}

	public final byte[] getPublicKeyBlob()
	{
		return SBBufferUtils.cloneArray(FPublicKeyBlob);
	}

	/**
	 * Return codes: 2 = PEM, 3 = PFX, 4 = PVK, 6 = PKCS8, 5 = NET, 1 = none of these, and 0 when a
	 * handled exception occurred. The checks run in that order and the first match wins. PEM needs
	 * both the begin and end markers to be present.
	 */
	public static int detectKeyFileFormat(byte[] Buffer, int Offset, int Size, String Password)
	{
		int result;
		TElX509Certificate cert = new TElX509Certificate(null);
		try {
			
			cert.setCheckFormatOnly(true);
			try {
				int s1 = SBStrUtils.memPos(TByteArrayConst.assign(SBX509Ext.PEM_BEGIN_LINE), 0, (SBX509Ext.PEM_BEGIN_LINE.Data == null) ? 0 : 
					SBX509Ext.PEM_BEGIN_LINE.Data.length, Buffer, Offset, Size);
				int s2 = SBStrUtils.memPos(TByteArrayConst.assign(SBX509Ext.PEM_END_LINE), 0, (SBX509Ext.PEM_END_LINE.Data == null) ? 0 : 
					SBX509Ext.PEM_END_LINE.Data.length, Buffer, Offset, Size);
				if ((s1 >= 0) && (s2 >= 0))
				{
					result = 2;
				}
				else
				{
					TElPKCS12Message pkcs12 = new TElPKCS12Message();
					int cr;
					try {
						pkcs12.setCheckFormatOnly(true);
						cr = pkcs12.loadFromBuffer(SBBufferUtils.cloneArray(Buffer, Offset, Size));
					}
					finally {
						SBUtils.freeAndNil(new Object[] { pkcs12 });
					}
					// Besides 0, these two load codes from the PKCS12 parser are still counted as
					// PFX, so a container that is recognized but not fully loadable is classified
					// as PFX.
					if ((cr == 7955) || (cr == 7959) || (cr == 0))
						result = 3;
					else
					{
						int pvkResult = cert.loadKeyFromBufferPVK(Buffer, Offset, Size, Password);
						// Each key loader is tried on the same throwaway certificate. A listed
						// non-zero code also counts as a format match.
						if ((pvkResult == 0) || (pvkResult == 20482))
							result = 4;
						else
						{
							int pkcs8Result = cert.loadKeyFromBufferPKCS8(Buffer, Offset, Size, Password);
							if ((pkcs8Result == 0) || (pkcs8Result == 8964))
								result = 6;
							else
							{
								int netResult = cert.loadKeyFromBufferNET(Buffer, Offset, Size, Password);
								if ((netResult == 0) || (netResult == 8964))
									result = 5;
								else
									result = 1;
							}
						}
					}
				}
			}
			catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
				result = 0;
			}
			
		} finally {
			SBUtils.freeAndNil(new Object[] { cert });

		}

		return result;
	}

	/**
	 * Reads from the current position to the end of the stream, then restores the position so the
	 * caller can load the data afterwards. CertClass is not used.
	 */
	public static int detectKeyFileFormat(Class<? extends TElX509Certificate> CertClass, TElStream Stream, String Password)
	{
		byte[] buffer = new byte[0];
		int oldPos = (int)Stream.getPosition();
		int size = (int)(SBStreams.streamSize(Stream) - oldPos);
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);
		byte[][] bufferRef = new byte[][] { buffer };
		SBStreams.streamRead(Stream, bufferRef, 0, size);
		buffer = bufferRef[0];
		Stream.setPosition(oldPos);
		int result = detectKeyFileFormat(buffer, 0, size, Password);
		SBUtils.releaseArray(new byte[][] { buffer });
		return result;
	}

	/**
	 * Returns 0 if the file cannot be opened or read and the default handler does not ask for a
	 * rethrow.
	 */
	public static int detectKeyFileFormat(String FileName, String Password)
	{
		try
		{
			int result = 0;
			try
			{
				TElFileStream fs = new TElFileStream(FileName, 66);
				try
				{
					result = detectKeyFileFormat(TElX509Certificate.class, fs, Password);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] { fs });
				}
			}
			catch(Exception e){
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	public static int detectKeyFileFormat(InputStream Stream, String Password)
	{
		byte[] buffer = SBUtils.streamToBuffer(Stream, 0);
		return detectKeyFileFormat(buffer, 0,  (buffer == null ? 0 : buffer.length), Password);
	}

	// returns 1 = DER, 2 = PEM, 3 = PFX, 4 = SPC, 0 = not recognized
	protected static int detectCertFileFormatOld(Class<? extends TElX509Certificate> CertClass, byte[] Buffer, int Offset, int Size)
	{
		try
		{
			int[] codeRef;
			TElX509Certificate cert = new TElX509Certificate(null);
			try {
				try {

					try {
						cert.loadFromBuffer(Buffer, Offset, Size);
						if (cert.getCertificateSize() > 0)
							return 1;
					}
					catch(Exception e){
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}

					try {
						codeRef = new int[1];
						codeRef[0] = cert.loadFromBufferPEM(Buffer, Offset, Size, "");
						if ((codeRef[0] != 0) && (codeRef[0] != 7426))
							SBPEM.raisePEMError(codeRef[0]);
						if ((codeRef[0] == 7426) || (cert.getCertificateSize() > 0))
							return 2;
					}
					catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}

					try
					{
						codeRef = new int[1];
						codeRef[0] = cert.loadFromBufferPFX(Buffer, Offset, Size, "");
						if ((codeRef[0] != 0) && (codeRef[0] != 7955))
							SBPKCS12.raisePKCS12Error(codeRef[0]);
						if ((codeRef[0] == 7955) || (cert.getCertificateSize() > 0))
							return 3;
					}
					catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
					}

					try
					{
						codeRef = new int[1];
						codeRef[0] = cert.loadFromBufferSPC(Buffer, Offset, Size);
						if (codeRef[0] != 0)
							SBPKCS7.raisePKCS7Error(codeRef[0]);
						if (cert.getCertificateSize() > 0)
							return 4;
						else
							return 0;
					}
					catch (Exception e) {
						if (SBBaseClasses.defaultExceptionHandler(e, ""))
							throw e;
						return 0;
					}
				}
				catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
					return 0;
				}
			} finally {
				// The probe certificate is freed on every path, including the early returns.
				SBUtils.freeAndNil(new Object[] { cert });
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
}
