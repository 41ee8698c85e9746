/*
 * Signs a certificate revocation list with a certificate's private key and serializes it as DER
 * bytes or PEM text, to buffers or streams. The core is saveToBuffer(byte[], TSBInteger, cert). It
 * picks a signature algorithm from the certificate's key type and the preferred hash setting, then
 * copies the certificate subject into the issuer. It encodes the to-be-signed list, signs it
 * through signCertList and wraps both in an outer sequence. The other save methods call a saver
 * twice, first to learn the size and then to fill a buffer of that size. A full signing pass keeps
 * the signed bytes and signature in fields that getTBS reads.
 */
package obnorix.PKI;

import java.io.IOException;
import java.io.OutputStream;

import org.freepascal.rtl.system;

import obnorix.Base.EElCRLError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPEM;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBInteger;

public class TElCertificateRevocationListEx extends TElCertificateRevocationList
{
	/**
	 * Copy of the exact bytes signed by the last full signing pass; stays unset after size-only
	 * passes.
	 */
	byte[] FTBS;
	/**
	 * The default 32767 matches no case in the switches of saveToBuffer, so each key type falls to
	 * its default branch: 3 for key algorithm 0, 5 for 4 and 15 for 21.
	 */
	int FPreferredHashAlg = 32767;
	
	public int getPreferredHashAlgorithm()
	{

		return FPreferredHashAlg;
	}
	
	public void setPreferredHashAlgorithm(int Value)
	{

		FPreferredHashAlg = Value;
	}
	
	/**
	 * Both constructors run only the base no-argument constructor; AOwner is not passed on.
	 */
	public  TElCertificateRevocationListEx(TSBBaseObject AOwner)
	{
		super();
		
	}

	public  TElCertificateRevocationListEx()
	{
		super();
		
	}

	/**
	 * Length is in/out: on entry it gives the room in Buffer, with -1 meaning no limit and 0
	 * meaning a sizing pass that signs only for length; on success it holds the bytes written.
	 * Returns 0 on success or a nonzero code: 8714 no private key, 8715 unsupported key or signing
	 * failure, 8706 algorithm creation failure, 8716 empty signature, 8717 buffer too small.
	 */
	public final int saveToBuffer(byte[] Buffer, TSBInteger Length, TElX509Certificate Cert)
	{
		int Result = 0;
		byte[] Content = new byte[0];
		TElASN1ConstrainedTag Tag = null;
		TElASN1SimpleTag SigTag = null;
		int HashAlg = 0;
		// The license check runs before any work and throws rather than returning a code.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		try
		{
			Result = 0;
			if (!Cert.getPrivateKeyExists())
			{
				Result = 8714;
				return Result;
			}
			// The certificate's public key algorithm selects the table; within it,
			// FPreferredHashAlg picks the signature algorithm constant passed to createByAlgorithm
			// below.
			if (Cert.getPublicKeyAlgorithm() == 0)
			{
				switch (FPreferredHashAlg)
				{
					case 28930: 
						HashAlg = 2;
						break;
					case 28931: 
						HashAlg = 1;
						break;
					case 28932: 
						HashAlg = 8;
						break;
					case 28933: 
						HashAlg = 9;
						break;
					case 28934: 
						HashAlg = 10;
						break;
					case 28935: 
						HashAlg = 7;
						break;
					case 28937: 
						HashAlg = 13;
						break;
					case 28943: 
						HashAlg = 48;
						break;
					case 28944: 
						HashAlg = 50;
						break;
					case 28945: 
						HashAlg = 51;
						break;
					case 28946: 
						HashAlg = 49;
						break;
					case 28947: 
						HashAlg = 62;
						break;
					case 28948: 
						HashAlg = 63;
						break;
					case 28949: 
						HashAlg = 64;
						break;
					case 28950: 
						HashAlg = 65;
						break;
					case 28951: 
						HashAlg = 66;
						break;
					case 28952: 
						HashAlg = 67;
						break;
					case 28953: 
						HashAlg = 68;
						break;
					case 28954: 
						HashAlg = 69;
						break;
					default:
						HashAlg = 3;
						break;
				}
			}
			else if (Cert.getPublicKeyAlgorithm() == 11)
			{
				HashAlg = 11;
			}
			else if (Cert.getPublicKeyAlgorithm() == 4)
			{
				switch (FPreferredHashAlg)
				{
					case 28932: 
						HashAlg = 35;
						break;
					case 28935: 
						HashAlg = 34;
						break;
					case 28943: 
						HashAlg = 60;
						break;
					case 28946: 
						HashAlg = 61;
						break;
					case 28949: 
						HashAlg = 86;
						break;
					case 28950: 
						HashAlg = 87;
						break;
					default:
						HashAlg = 5;
						break;
				}
			}
			else if (Cert.getPublicKeyAlgorithm() == 21)
			{
				switch (FPreferredHashAlg)
				{
					case 28929: 
						HashAlg = 15;
						break;
					case 28932: 
						HashAlg = 18;
						break;
					case 28933: 
						HashAlg = 19;
						break;
					case 28934: 
						HashAlg = 20;
						break;
					case 28935: 
						HashAlg = 17;
						break;
					case 28937: 
						HashAlg = 32;
						break;
					case 28943: 
						HashAlg = 56;
						break;
					case 28944: 
						HashAlg = 58;
						break;
					case 28945: 
						HashAlg = 59;
						break;
					case 28946: 
						HashAlg = 57;
						break;
					case 28947: 
						HashAlg = 78;
						break;
					case 28948: 
						HashAlg = 79;
						break;
					case 28949: 
						HashAlg = 80;
						break;
					case 28950: 
						HashAlg = 81;
						break;
					case 28951: 
						HashAlg = 82;
						break;
					case 28952: 
						HashAlg = 83;
						break;
					case 28953: 
						HashAlg = 84;
						break;
					case 28954: 
						HashAlg = 85;
						break;
					default:
						HashAlg = 15;
						break;
				}
			}
			else if (SBX509.isEDDSAPublicKeyAlgorithm(Cert.getPublicKeyAlgorithm()))
			{
				HashAlg = 93;
			}
			else if (Cert.getPublicKeyAlgorithm() == 23)
			{
				HashAlg = 25;
			}
			else if (Cert.getPublicKeyAlgorithm() == 24)
			{
				HashAlg = 26;
			}
			else
			{
				Result = 8715;
				return Result;
			}
			// The previous identifier is freed before a new one replaces it, so repeated saves do
			// not keep stale algorithm objects.
			if (FSignatureAlgorithm != null)
			{
				Object[] os = { FSignatureAlgorithm };
				SBUtils.freeAndNil(os);
				FSignatureAlgorithm = (TElAlgorithmIdentifier)os[0];
			}
			try
			{
				FSignatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, HashAlg);
			}
			catch (Exception ee)
			{
				// The handler decides whether the exception propagates; if it does not, the
				// failure becomes code 8706.
				if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID()))
					throw ee;
				Result = 8706;
				return Result;
			}
			// For RSA-PSS keys the certificate's own PSS parameters replace the defaults, so the
			// written identifier matches the key.
			if (FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier && Cert.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier)
			{
				FSignatureAlgorithm.assign(Cert.getPublicKeyAlgorithmIdentifier());
			}
			// The CRL issuer is made equal to the signing certificate's subject, entry by entry,
			// with arrays cloned so later changes to the certificate do not reach this list.
			FIssuer.setCount(Cert.getSubjectRDN().getCount());
			for (int i = 0, stop_1 = Cert.getSubjectRDN().getCount() - 1; i <= stop_1; i++)
			{
				FIssuer.setOID(i, SBBufferUtils.cloneArray(Cert.getSubjectRDN().getOID(i)));
				FIssuer.setValue(i, SBBufferUtils.cloneArray(Cert.getSubjectRDN().getValue(i)));
				FIssuer.setTag(i, (byte)((int)(Cert.getSubjectRDN().getTag(i)) & 0xFF));
				FIssuer.setGroup(i, Cert.getSubjectRDN().getGroup(i));
			}
			// Outer structure is a SEQUENCE (tag 48) of three fields: the to-be-signed list, the
			// algorithm identifier and a BIT STRING (tag 3) that receives the signature.
			Tag = TElASN1ConstrainedTag.createInstance();
			Tag.setTagId((byte)48);
			/* BER encode (with empty signature)*/
			saveCertList((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)), Cert);
			FSignatureAlgorithm.saveToTag((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)));
			SigTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SigTag.setTagId((byte)3);
			/* Apply signature algorithm, set signature*/
			Content = new byte[0];
			/* first pass obtains the needed size, second pass writes the data */
			byte[][] tempContent = new byte[][] { Content };
			int[] tempContentSize = { 0 };
			((TElASN1ConstrainedTag)Tag.getField(0)).saveToBuffer(tempContent, tempContentSize);
			Content = (byte[])system.fpc_setlength_dynarr_generic(tempContent[0], new byte[tempContentSize[0]], false, true);
			tempContent[0] = Content;
			((TElASN1ConstrainedTag)Tag.getField(0)).saveToBuffer(tempContent, tempContentSize);
			Content = (byte[])system.fpc_setlength_dynarr_generic(tempContent[0], new byte[tempContentSize[0]], false, true);
			try
			{
				// The leading zero byte is the BIT STRING unused-bits count. When Length is 0 only
				// the signature's length is computed, which is enough for sizing the output.
				SigTag.setContent(SBBufferUtils.sbConcatArrays((byte)0, signCertList(Content, Cert, TSBInteger.equal(Length, 0))));
			}
			catch (Exception ee)
			{
				if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID()))
					throw ee;
				Result = 8715;
				return Result;
			}
			/* Finally, check the buffer len and save*/
			if ((SigTag.getContent() == null ? 0 : SigTag.getContent().length) == 0)
			{
				Result = 8716;
			}
			else
			{
				byte[][] tempBuffer = new byte[][] { Buffer };
				int[] tempSize = { 0 };
				// With tempSize at 0 this first call only measures the full encoding.
				Tag.saveToBuffer(tempBuffer, tempSize);
				int Size = tempSize[0];
				// Too small a buffer returns 8717 and asks for 32 extra bytes. Example: a 500-byte
				// encoding with Length 0 sets Length to 532; a retry with 532 bytes succeeds and
				// sets Length back to 500.
				if (TSBInteger.greater(TSBInteger.assign(Size), Length) && TSBInteger.not_equal(Length, -1))
				{
					Length.value = Size + 32;
					Result = 8717;
				}
				else
				{
					if (TSBInteger.equal(Length, -1))
					{
						Length.value = Size;
					}
					Tag.saveToBuffer(tempBuffer, tempSize);
					Length.value = tempSize[0];
					// FCRLBinary keeps its own copy of the encoded list, sized to the bytes
					// actually written.
					FCRLBinary = (byte[])system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[TSBInteger.assign(Length)], false, true);
					SBBufferUtils.sbMove(tempBuffer[0], 0, FCRLBinary, 0, (FCRLBinary == null ? 0 : FCRLBinary.length));
					Result = 0;
				}
			}
			Object[] os = { Tag };
			SBUtils.freeAndNil(os);
			Tag = (TElASN1ConstrainedTag)os[0];
		}
		finally
		{
			byte[][] tempVar = new byte[][] { Content };
			SBUtils.releaseArray(tempVar);
			Content = tempVar[0];
		}
		return Result;
	}
	
	/**
	 * Returns the signature over RLbin using FSignatureAlgorithm and the certificate's key; throws
	 * EElCRLError if no engine or key material can be obtained.
	 */
	protected final byte[] signCertList(byte[] RLbin, TElX509Certificate Cert, boolean SigLenOnly)
	{
		byte[] result = new byte[0];
		TElPublicKeyCrypto Transform = null;
		TElPublicKeyMaterial PrivKey = null;
		// The factory is needed only to build the engine, so it is freed right after, even if
		// creation throws.
		TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
		try
		{
			Transform = factory.createInstance(FSignatureAlgorithm.getAlgorithm());
			PrivKey = Cert.getKeyMaterial();
		}
		finally
		{
			Object[] os = { factory };
			SBUtils.freeAndNil(os);
			factory = (TElPublicKeyCryptoFactory)os[0];
		}
		if ((Transform == null) || (PrivKey == null))
			throw new EElCRLError("Cryptographic engine or Key Material are empty");
		try
		{
			PrivKey.loadParameters(FSignatureAlgorithm);
			Transform.setKeyMaterial(PrivKey);
			if (Transform instanceof TElRSAPublicKeyCrypto)
			{
				((TElRSAPublicKeyCrypto)Transform).setUseAlgorithmPrefix(true);
			}
			/* Apply params (if present)*/
			Transform.loadParameters(FSignatureAlgorithm);
			// A zero-size output makes signDetached return the needed length, which sizes the
			// result array.
			int l = Transform.signDetached(RLbin, 0, (RLbin == null ? 0 : RLbin.length), result, 0, 0);
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[l], false, true);
			if (!SigLenOnly)
			{
				// The real signature may be shorter than the size estimate, so the result is
				// trimmed to the returned length before the signed bytes and signature are stored.
				l = Transform.signDetached(RLbin, 0, (RLbin == null ? 0 : RLbin.length), result, 0, l);
				result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[l], false, true);
				FTBS = (byte[])system.fpc_setlength_dynarr_generic(FTBS, new byte[(RLbin == null ? 0 : RLbin.length)], false, true);
				FSignature = (byte[])system.fpc_setlength_dynarr_generic(FSignature, new byte[l], false, true);
				SBBufferUtils.sbMove(RLbin, 0, FTBS, 0, (FTBS == null ? 0 : FTBS.length));
				SBBufferUtils.sbMove(result, 0, FSignature, 0, (FSignature == null ? 0 : FSignature.length));
			}
			else
				system.fillchar(result, l, (byte)0);
		}
		finally
		{
			Object[] os = { Transform };
			SBUtils.freeAndNil(os);
			Transform = (TElPublicKeyCrypto)os[0];
		}
		return result;
	}
	
	/**
	 * Two passes: the first, with Length 0, sets Length to the needed size; the second fills a
	 * buffer of that size. Only the second result is returned, and bytes are written only when it
	 * is 0.
	 */
	public final int saveToStream(OutputStream stream, TElX509Certificate Cert) throws IOException
	{
		int Result = 0;
		TSBInteger Length = new TSBInteger();
		byte[] Data = new byte[0];
		try
		{
			Length.value = 0;
			Data = new byte[0];
			Result = saveToBuffer(Data, Length, Cert);
			Data = new byte[TSBInteger.assign(Length)];
			Result = saveToBuffer(Data, Length, Cert);
			if (Result == 0)
			{
				stream.write(SBUtils.byteArrayToJByteArray(Data), 0, TSBInteger.assign(Length));
			}
		}
		finally
		{
			byte[][] tempVar = new byte[][] { Data };
			SBUtils.releaseArray(tempVar);
			Data = tempVar[0];
		}
		return Result;
	}
	
	/**
	 * Same two-pass flow as the OutputStream overload, writing the bytes directly to the library
	 * stream.
	 */
	public final int saveToStream(TElStream stream, TElX509Certificate Cert)
	{
		int Result = 0;
		TSBInteger Length = new TSBInteger();
		byte[] Data = new byte[0];
		Length.value = 0;
		Data = new byte[0];
		Result = saveToBuffer(Data, Length, Cert);
		Data = new byte[TSBInteger.assign(Length)];
		Result = saveToBuffer(Data, Length, Cert);
		if (Result == 0)
		{
			stream.write(Data, 0, TSBInteger.assign(Length));
		}
		return Result;
	}
	
	/**
	 * Buffer is a one-slot holder; on success it is resized to exactly the PEM length.
	 */
	public final int saveToBufferPEM(byte[][] Buffer, TElX509Certificate Cert, String ASecHeader)
	{
		// The first call only yields the required size; the second writes the PEM text.
		TSBInteger Length = new TSBInteger();
		Buffer[0] = null;
		Length.value = 0;
		saveToBufferPEM(Buffer[0], Length, Cert, ASecHeader);
		Buffer[0] = new byte[TSBInteger.assign(Length)];
		int Result = saveToBufferPEM(Buffer[0], Length, Cert, ASecHeader);
		if (Result == 0)
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[TSBInteger.assign(Length)], false, true);
		return Result;
	}
	
	/**
	 * Builds the full DER encoding first, then PEM-encodes it under the "X509 CRL" label with the
	 * given header; Length is in/out as for the DER saver, and a failed encode yields 8716.
	 */
	public final int saveToBufferPEM(byte[] Buffer, TSBInteger Length, TElX509Certificate Cert, String ASecHeader)
	{
		int Result = 0;
		TSBInteger ABsize = new TSBInteger();
		byte[] Content = new byte[0];
		try
		{
			ABsize.value = 0;
			byte[][] tempVar = new byte[1][];
			Result = saveToBuffer(tempVar, Cert);
			Content = tempVar[0];
			if (Result == 0)
			{
				byte[][] tempVar2 = new byte[][] { Buffer };
				int[] tempSize = { Length.value };
				boolean tempBool = SBPEM.encode(Content, tempVar2, tempSize, "X509 CRL", false, ASecHeader);
				Buffer = tempVar2[0];
				Length.value = tempSize[0];
				if (!tempBool)
					Result = 8716;
			}
		}
		finally
		{
			byte[][] tempVar = new byte[][] { Content };
			SBUtils.releaseArray(tempVar);
			Content = tempVar[0];
		}
		return Result;
	}
	
	/**
	 * PEM counterpart of saveToStream: size with the first call, fill with the second, and write
	 * only when it returns 0.
	 */
	public final int saveToStreamPEM(OutputStream stream, TElX509Certificate Cert, String ASecHeader) throws IOException
	{
		int Result = 0;
		TSBInteger Length = new TSBInteger();
		byte[] Data = new byte[0];
		try
		{
			Length.value = 0;
			saveToBufferPEM(Data, Length, Cert, ASecHeader);
			Data = new byte[TSBInteger.assign(Length)];
			Result = saveToBufferPEM(Data, Length, Cert, ASecHeader);
			if (Result == 0)
			{
				stream.write(SBUtils.byteArrayToJByteArray(Data), 0, TSBInteger.assign(Length));
			}
		}
		finally
		{
			byte[][] tempVar = new byte[][] { Data };
			SBUtils.releaseArray(tempVar);
			Data = tempVar[0];
		}
		return Result;
	}
	
	/**
	 * Same as the OutputStream overload, but the sizing call runs outside the try, so Data is
	 * released only after the buffer is allocated.
	 */
	public final int saveToStreamPEM(TElStream stream, TElX509Certificate Cert, String ASecHeader)
	{
		int Result = 0;
		TSBInteger Length = new TSBInteger();
		byte[] Data = new byte[0];
		Length.value = 0;
		saveToBufferPEM(Data, Length, Cert, ASecHeader);
		Data = new byte[TSBInteger.assign(Length)];
		try
		{
			Result = saveToBufferPEM(Data, Length, Cert, ASecHeader);
			if (Result == 0)
			{
				stream.write(Data, 0, TSBInteger.assign(Length));
			}
		}
		finally
		{
			byte[][] tempVar = new byte[][] { Data };
			SBUtils.releaseArray(tempVar);
			Data = tempVar[0];
		}
		return Result;
	}
	
	/**
	 * Obtains the required size first, so the encoding is not limited by a caller's size.
	 */
	public final int saveToBuffer(byte[][] Buffer, TElX509Certificate Cert)
	{
		TSBInteger Length = new TSBInteger();
		Buffer[0] = null;
		Length.value = 0;
		saveToBuffer(Buffer[0], Length, Cert);
		Buffer[0] = new byte[TSBInteger.assign(Length)];
		int Result = saveToBuffer(Buffer[0], Length, Cert);
		if (Result == 0)
			Buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(Buffer[0], new byte[TSBInteger.assign(Length)], false, true);
		return Result;
	}
	
	@Override
	public byte[] getTBS()
	{
		// After a full signing pass the stored signed bytes are returned as a copy; otherwise the
		// base class supplies them.
		return ((FTBS == null ? 0 : FTBS.length) <= 0) ? super.getTBS() : SBBufferUtils.cloneArray(FTBS);
	}
	
	
	static {
		// Runs the typed-constant initializer once when the class loads; it currently does
		// nothing.
		fpc_init_typed_consts_helper();
	}
	
	public static  void fpc_init_typed_consts_helper() {
	}
	
}
