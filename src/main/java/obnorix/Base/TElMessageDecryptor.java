/*
 * Decrypts PKCS#7 messages. EnvelopedData and AuthEnvelopedData are decrypted for recipients whose
 * certificates with private keys are in the assigned storage, or through a remote decryption
 * handler, and EncryptedData is decrypted with a key the caller supplies. Each public decrypt
 * resets the per-message state, parses the message, and copies out recipient IDs and originator
 * info. It then loops over findRecipientCertificate, decryptKey and importEncryptedSymmetricKey
 * until a content-encryption key is recovered. decryptContent builds a cipher from the content
 * algorithm OID, reads the IV or nonce through the extract*KeyParameters helpers, and runs every
 * encrypted content part through it into a buffer or stream. Results are integer codes, with 0
 * meaning success.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageDecryptor extends TElMessageProcessor
{
	/**
	 * Key length in bits from the last decryptContent call: KeyParam's byte count times 8, so a
	 * 32-byte key gives 256, and an empty KeyParam gives 0.
	 */
	int FBitsInKey;
	/**
	 * Searched for recipient certificates; assigned through setCertStorage and only detached,
	 * never freed, by Destroy. When it is null, the recipient decrypt paths stop with result 8194.
	 */
	TElCustomCertStorage FCertStorage;
	/**
	 * Reset to -1 at the start of every decrypt; on success it holds CertIndex, which is a storage
	 * index in local mode and a recipient index in remote mode.
	 */
	int FUsedCertificate;
	TSBCertIDsEvent FOnCertIDs = new TSBCertIDsEvent();
	/**
	 * Holds 65535 until decryptContent stores the algorithm found for the content-encryption OID.
	 */
	int FAlgorithm = 65535;
	/**
	 * Owns the TElPKCS7FakedIssuer copies made by extractRecipientIDs; clearCertIDs frees them, so
	 * references from getCertID last only until the next extraction or Destroy.
	 */
	ArrayList FCertIDs = new ArrayList();
	/**
	 * Bit flags; only bit 1 is read in this class, to parse input that lacks the outer
	 * ContentInfo.
	 */
	short FDecryptionOptions;
	/**
	 * The originator certificates and CRLs and the two attribute sets are created by the
	 * constructors, emptied at the start of each decrypt and refilled by extractOtherInfo, so
	 * after a call they hold only data from that call's message.
	 */
	TElMemoryCertStorage FOriginatorCertificates;
	TElMemoryCRLStorage FOriginatorCRLs;
	TElPKCS7Attributes FAuthAttributes;
	TElPKCS7Attributes FUnprotectedAttributes;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Both constructors set the same starting state: options 0 leaves bit 1 clear, so input must
	 * carry its outer ContentInfo, and remote decryption starts off.
	 */
	public  TElMessageDecryptor(TSBBaseObject AOwner) {
		FErrorInfo = "";
		FDecryptionOptions = 0;
		FOriginatorCertificates = new TElMemoryCertStorage(null);
		FOriginatorCRLs = new TElMemoryCRLStorage();
		FAuthAttributes = new TElPKCS7Attributes();
		FUnprotectedAttributes = new TElPKCS7Attributes();
		FRemoteDecryption = false;
	}

	public  TElMessageDecryptor()
	{
		super();
		FErrorInfo = "";
		FDecryptionOptions = 0;
		FOriginatorCertificates = new TElMemoryCertStorage(null);
		FOriginatorCRLs = new TElMemoryCRLStorage();
		FAuthAttributes = new TElPKCS7Attributes();
		FUnprotectedAttributes = new TElPKCS7Attributes();
		FRemoteDecryption = false;
	}

	/**
	 * clearCertIDs runs before the list is freed because it frees each issuer the list owns. Each
	 * owned object goes through a one-element array so freeAndNil can null the slot, which is then
	 * copied back into the field. The cert storage belongs to the caller, so it is only dropped.
	 */
	@Override
	public void Destroy()
	{
		clearCertIDs();
		Object[] CertIDsRef = {FCertIDs};
		SBUtils.freeAndNil(CertIDsRef);
		FCertIDs = (ArrayList)CertIDsRef[0];
		Object[] OriginatorCertificatesRef = {FOriginatorCertificates};
		SBUtils.freeAndNil(OriginatorCertificatesRef);
		FOriginatorCertificates = (TElMemoryCertStorage)OriginatorCertificatesRef[0];
		Object[] OriginatorCRLsRef = {FOriginatorCRLs};
		SBUtils.freeAndNil(OriginatorCRLsRef);
		FOriginatorCRLs = (TElMemoryCRLStorage)OriginatorCRLsRef[0];
		Object[] AuthAttributesRef = {FAuthAttributes};
		SBUtils.freeAndNil(AuthAttributesRef);
		FAuthAttributes = (TElPKCS7Attributes)AuthAttributesRef[0];
		Object[] UnprotectedAttributesRef = {FUnprotectedAttributes};
		SBUtils.freeAndNil(UnprotectedAttributesRef);
		FUnprotectedAttributes = (TElPKCS7Attributes)UnprotectedAttributesRef[0];
		FCertStorage = null;
		super.Destroy();
	}

	/**
	 * Decrypts EnvelopedData or AuthEnvelopedData from BIn into BOut. OutLen is in/out: it gives
	 * BOut's capacity and on success receives the plaintext length. When it is below BIn's length
	 * the call returns 8196 and sets OutLen to that length, so a 1000-byte message with OutLen 900
	 * returns 8196 and OutLen 1000.
	 */
	public final int decrypt(byte[] BIn, byte[] BOut, TSBInteger OutLen)
	{
		int result = 0;
		byte[] KeyParam = new byte[0];
		SBUtils.checkLicenseKey();
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBMessages.tickCounter();
		}
		// Remote mode cannot work without a handler, so this check fails the call before any
		// parsing or state reset.
		if (FRemoteDecryption)
		{
			if (FOnRemoteDecrypt.method.code == null)
			{
				// no remote decryption handler assigned
				return 8238;
			}
		}
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		TElPKCS7Message Msg = new TElPKCS7Message();
		// Per-message state is cleared before parsing so that a failed call leaves no data from an
		// earlier message behind.
		FUsedCertificate = -1;
		FErrorInfo = "";
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		FAuthAttributes.setCount(0);
		FUnprotectedAttributes.setCount(0);
		// option bit 1: the input is a bare EnvelopedData without the outer ContentInfo
		if ((short)(getDecryptionOptions() & 1) == 1)
		{
			Msg.setNoOuterContentInfo(true);
			Msg.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
		}
		// Zero means the message parsed; other values are mapped to result codes at the end.
		int loadError = Msg.loadFromBuffer(BIn);
		if (loadError == 0)
		{
			// Ordinal 2 is read through getEnvelopedData and 9 through getAuthEnvelopedData; both
			// carry recipients, so both share the key recovery loop below.
			if (Msg.getContentType().fpcOrdinal() == 2 || Msg.getContentType().fpcOrdinal() == 9)
			{
				TElPKCS7EncryptedContent EC;
				byte[] MAC;
				byte[] AuthAttrBuf = SBUtils.emptyArray();
				// For AuthEnvelopedData the MAC and the encoded authenticated attributes are
				// fetched for decryptContent to verify; plain EnvelopedData gets an empty MAC and
				// no associated data.
				if (Msg.getContentType().fpcOrdinal() == 9)
				{
					EC = Msg.getAuthEnvelopedData().getAuthEncryptedContent();
					MAC = Msg.getAuthEnvelopedData().getMac();
					if (Msg.getAuthEnvelopedData().getAuthenticatedAttributes().getCount() > 0)
					{
						AuthAttrBuf = Msg.getAuthEnvelopedData().getAuthenticatedAttributesPlain();
					}
				}
				else
				{
					EC = Msg.getEnvelopedData().getEncryptedContent();
					MAC = SBUtils.emptyArray();
				}
				if (TSBInteger.lower(OutLen, BIn != null ? BIn.length : 0))
				{
					// output buffer too small
					result = 8196;
					TSBInteger.assign(BIn != null ? BIn.length : 0).fpcDeepCopy(OutLen);
				}
				else
				{
					// Recipient IDs and originator info are captured before key recovery, so the
					// OnCertIDs handler and the caller see them even when no key is found.
					extractRecipientIDs(Msg);
					extractOtherInfo(Msg);
					// no matching recipient certificate
					result = 8194;
					if (FCertStorage != null)
					{
						TElPKCS7Recipient[] PKR = { null };
						int[] CertIndex = { 0 };
						boolean Decrypted = false;
						TElX509Certificate FoundCert = null;
						TElSymmetricKeyMaterial[] SKM = { null };
						// Key recovery loop. In local mode CertIndex is the storage position to
						// resume from: each failed certificate advances it by one and the search
						// runs again from there. With three stored certificates where index 0
						// matches but fails, the next search starts at 1; once the index reaches
						// the storage count the loop ends with 8195. In remote mode CertIndex
						// walks the recipients instead.
						while (true)
						{
							FoundCert = findRecipientCertificate(Msg, PKR, CertIndex);
							// A failed local search leaves result at 8194, even after earlier
							// certificates were tried and failed.
							if (FoundCert == null && !FRemoteDecryption)
							{
								break;
							}
							// In remote mode FoundCert may be null for a recipient without a
							// matching certificate; only the -1 end marker stops the loop.
							if (FRemoteDecryption && (CertIndex[0] < 0))
							{
								result = 8195;
								break;
							}
							byte[] Content = EC.getEncryptedContent();
							// This second check uses the encrypted content's own length; on
							// shortfall OutLen receives that length.
							if (TSBInteger.lower(OutLen, Content != null ? Content.length : 0))
							{
								result = 8196;
								Content = EC.getEncryptedContent();
								TSBInteger.assign(Content != null ? Content.length : 0).fpcDeepCopy(OutLen);
								break;
							}
							byte[][] KeyParamRef = { KeyParam };
							// decryptKey gets the certificate, which can be null in remote mode,
							// and the recipient, and returns the unwrapped key in KeyParam through
							// the one-element array.
							boolean KeyDecrypted = decryptKey(FoundCert, PKR[0], KeyParamRef);
							KeyParam = KeyParamRef[0];
							if (KeyDecrypted)
							{
								Decrypted = true;
							}
							else
							{
								// As a fallback in local mode only, the wrapped key may be
								// imported as key material into SKM instead of raw bytes;
								// decryptContent then uses SKM unchanged.
								if (!FRemoteDecryption && importEncryptedSymmetricKey(FoundCert, PKR[0], EC, SKM))
								{
									Decrypted = true;
								}
								else
								{
									CertIndex[0]++;
								}
							}
							// Retry while no key is recovered and another candidate exists: in
							// local mode another storage index, in remote mode every time, since
							// the recipient search itself signals the end.
							if (!Decrypted && (FRemoteDecryption || FCertStorage.getCount() > CertIndex[0]) && CertIndex[0] >= 0)
							{
								continue;
							}
							if (!Decrypted)
							{
								// no certificate could decrypt the key
								result = 8195;
								break;
							}
							// No stream is passed, so decryptContent writes into BOut and sets
							// OutLen.
							boolean ContentDecrypted = decryptContent(EC, AuthAttrBuf, KeyParam, SKM[0], MAC, BOut,
									OutLen, null
							);
							// Imported key material belongs to this loop, not to decryptContent,
							// so it is freed here after use.
							if (SKM[0] != null)
							{
								SBUtils.freeAndNil(new Object[]{SKM[0]});
							}
							if (ContentDecrypted)
							{
								result = 0;
								FUsedCertificate = CertIndex[0];
							}
							else
							{
								result = 8197;
							}
							break;
						}
					}
				}
			}
			else
			{
				// not (auth-)enveloped data
				result = 8193;
			}
		}
		else
		{
			// Load error 7715 gets its own result code 8231; every other load failure becomes
			// 8198.
			if (loadError == 7715)
			{
				result = 8231;
			}
			else
			{
				result = 8198;
			}
		}
		SBUtils.freeAndNil(new Object[]{Msg});
		return result;
	}

	/**
	 * Works on a copy of InLen bytes from InOfs and on a temporary output of OutLen bytes. Only on
	 * success are the resulting OutLen bytes copied to BOut at OutOfs. On 8196 OutLen carries the
	 * needed size and BOut is untouched. Both temporaries are released even if the call throws.
	 */
	public final int decrypt(byte[] BIn, int InOfs, int InLen, byte[] BOut, int OutOfs,
			TSBInteger OutLen
	)
	{
		int result;
		byte[] Tin = new byte[0];
		byte[] Tout = new byte[0];

		Tin = SBBufferUtils.cloneArray(BIn, InOfs, InLen);

		try
		{
			Tout = (byte[])system.fpc_setlength_dynarr_generic(Tout, new byte[TSBInteger.assign(OutLen)], false, true);
			result = decrypt(Tin, Tout, OutLen);
			if (result == 0)
			{
				SBBufferUtils.sbMove(Tout, 0, BOut, OutOfs, TSBInteger.assign(OutLen));
			}
		}
		finally
		{
			SBUtils.releaseArrays( new byte[][] {Tin}, new byte[][] {Tout});
		}

		return result;
	}

	/**
	 * Stream form of the recipient decrypt. The message comes from inStream, with Count narrowed
	 * to int for loadFromStream, and plaintext goes straight to outStream, so there is no capacity
	 * check. BOut and BufferSize stay empty and decryptContent ignores them when a stream is
	 * given.
	 */
	public final int decrypt(TElStream inStream, TElStream outStream, long Count
	)
	{
		int result;
		TSBInteger BufferSize = new TSBInteger();
		byte[] KeyParam = new byte[0];
		byte[] BOut = new byte[0];
		SBUtils.checkLicenseKey();
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBMessages.tickCounter();
		}
		if (FRemoteDecryption)
		{
			if (FOnRemoteDecrypt.method.code == null)
			{
				return 8238;
			}
		}

		SBRandom.sbRndSeed(SBUtils.emptyArray());
		TElPKCS7Message Msg = new TElPKCS7Message();
		FUsedCertificate = -1;
		FErrorInfo = "";
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		FAuthAttributes.setCount(0);
		FUnprotectedAttributes.setCount(0);
		if (Msg.loadFromStream(inStream, (int)Count) == 0)
		{
			if (Msg.getContentType().fpcOrdinal() == 2 || Msg.getContentType().fpcOrdinal() == 9)
			{
				TElPKCS7EncryptedContent EC;
				byte[] MAC;
				byte[] AuthAttrBuf = SBUtils.emptyArray();
				if (Msg.getContentType().fpcOrdinal() == 9)
				{
					EC = Msg.getAuthEnvelopedData().getAuthEncryptedContent();
					MAC = Msg.getAuthEnvelopedData().getMac();
					if (Msg.getAuthEnvelopedData().getAuthenticatedAttributes().getCount() > 0)
					{
						AuthAttrBuf = Msg.getAuthEnvelopedData().getAuthenticatedAttributesPlain();
					}
				}
				else
				{
					EC = Msg.getEnvelopedData().getEncryptedContent();
					MAC = SBUtils.emptyArray();
				}
				extractRecipientIDs(Msg);
				extractOtherInfo(Msg);
				result = 8194;
				if (FCertStorage != null)
				{
					TElSymmetricKeyMaterial[] SKM = { null };
					int[] CertIndex = { 0 };
					boolean Decrypted = false;
					TElPKCS7Recipient[] PKR = { null };
					TElX509Certificate FoundCert = null;
					while (true)
					{
						// Same recovery loop as the buffer variant, without the output size check.
						FoundCert = findRecipientCertificate(Msg, PKR, CertIndex);
						if (FoundCert == null && !FRemoteDecryption)
						{
							break;
						}
						// in remote mode a negative index means all recipients were tried
						if (FRemoteDecryption && (CertIndex[0] < 0))
						{
							result = 8195;
							break;
						}
						byte[][] KeyParamRef = { KeyParam };
						boolean KeyDecrypted = decryptKey(FoundCert, PKR[0], KeyParamRef);
						KeyParam = KeyParamRef[0];
						if (KeyDecrypted)
						{
							Decrypted = true;
						}
						else
						{
							if (!FRemoteDecryption && importEncryptedSymmetricKey(FoundCert, PKR[0], EC, SKM))
							{
								Decrypted = true;
							}
							else
							{
								CertIndex[0]++;
							}
						}
						if (!Decrypted && (FRemoteDecryption || FCertStorage.getCount() > CertIndex[0]) && CertIndex[0] >= 0)
						{
							continue;
						}
						if (!Decrypted)
						{
							result = 8195;
							break;
						}
						boolean ContentDecrypted = decryptContent(EC, AuthAttrBuf, KeyParam, SKM[0], MAC, BOut,
								BufferSize, outStream
						);
						if (SKM[0] != null)
						{
							SBUtils.freeAndNil(new Object[]{SKM[0]});
						}
						if (ContentDecrypted)
						{
							result = 0;
							FUsedCertificate = CertIndex[0];
						}
						else
						{
							result = 8197;
						}
						break;
					}
				}
			}
			else
			{
				result = 8193;
			}
		}
		else
		{
			// Unlike the buffer variant, every load failure here maps to 8198.
			result = 8198;
		}
		SBUtils.freeAndNil(new Object[]{Msg});
		return result;
	}

	/**
	 * Decrypts EncryptedData, content type ordinal 5, with a caller-supplied key: Tag's bytes are
	 * copied into KeyParam and serve as the content-encryption key. There are no recipients, so
	 * the cert ID list is cleared and no originator info is extracted. OutLen is in/out as in the
	 * recipient variant.
	 */
	public final int decrypt(byte[] BIn, byte[] BOut, TSBInteger OutLen,
			byte[] Tag
	)
	{
		int result;
		int TagSize;
		byte[] KeyParam = new byte[0];
		SBUtils.checkLicenseKey();
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBMessages.tickCounter();
		}

		TagSize = Tag != null ? Tag.length : 0;

		SBRandom.sbRndSeed(SBUtils.emptyArray());
		TElPKCS7Message Msg = new TElPKCS7Message();

		FUsedCertificate = -1;
		FErrorInfo = "";
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		FAuthAttributes.setCount(0);
		FUnprotectedAttributes.setCount(0);
		int po;
		po = Msg.loadFromBuffer(BIn);
		if (po == 0)
		{
			if (Msg.getContentType().fpcOrdinal() == 5)
			{
				if (TSBInteger.lower(OutLen, BIn != null ? BIn.length : 0))
				{
					result = 8196;
					TSBInteger.assign(BIn != null ? BIn.length : 0).fpcDeepCopy(OutLen);
				}
				else
				{
					clearCertIDs();
					// Versions above 2 are rejected with 8198 before any decryption.
					if (Msg.getEncryptedData().getVersion() > 2)
					{
						result = 8198;
					}
					else
					{
						// Only inner content of the PKCS#7 data type is accepted; any other inner
						// type gives 8193.
						if (SBBufferUtils.compareContent(Msg.getEncryptedData().getEncryptedContent().getContentType(),
								SBPKCS7.SB_OID_PKCS7_DATA
						))
						{
							// A null Tag gives TagSize 0 and so an empty key.
							KeyParam = (byte[])system.fpc_setlength_dynarr_generic(KeyParam, new byte[TagSize], false, true);
							SBBufferUtils.sbMove(Tag, 0, KeyParam, 0, KeyParam != null ? KeyParam.length : 0);
							// No MAC and no associated data are passed, and the null key material
							// makes decryptContent build its own from KeyParam.
							if (decryptContent(Msg.getEncryptedData().getEncryptedContent(), SBUtils.emptyArray(),
									KeyParam, null, SBUtils.emptyArray(), BOut, OutLen, null
								))
							{
								result = 0;
							}
							else
							{
								result = 8197;
							}
						}
						else
						{
							result = 8193;
						}
					}
				}
			}
			else
			{
				result = 8193;
			}
		}
		else
		{
			result = 8198;
			if (po == 7715)
			{
				result = 8231;
			}
		}
		SBUtils.freeAndNil(new Object[]{Msg});
		return result;
	}

	/**
	 * Same copy-in, copy-out wrapper as the other offset overload, around the EncryptedData
	 * decrypt.
	 */
	public final int decrypt(byte[] BIn, int InOfs, int InLen, byte[] BOut, int OutOfs,
			TSBInteger OutLen, byte[] Tag
	)
	{
		int result;
		byte[] Tin = new byte[0];
		byte[] Tout = new byte[0];

		Tin = SBBufferUtils.cloneArray(BIn, InOfs, InLen);

		try
		{
			Tout = (byte[])system.fpc_setlength_dynarr_generic(Tout, new byte[TSBInteger.assign(OutLen)], false, true);
			result = decrypt(Tin, Tout, OutLen, Tag);
			if (result == 0)
			{
				SBBufferUtils.sbMove(Tout, 0, BOut, OutOfs, TSBInteger.assign(OutLen));
			}
		}
		finally
		{
			SBUtils.releaseArrays( new byte[][] {Tin}, new byte[][] {Tout});
		}

		return result;
	}

	/**
	 * Stream form of the EncryptedData decrypt: output goes to outStream, so BOut and BufferSize
	 * are only passed through and no capacity is checked.
	 */
	public final int decrypt(TElStream inStream, TElStream outStream, byte[] Tag, long Count
	)
	{
		int result;
		TSBInteger BufferSize = new TSBInteger();
		int TagSize;
		byte[] BOut = new byte[0];
		byte[] KeyParam = new byte[0];
		SBUtils.checkLicenseKey();
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBMessages.tickCounter();
		}

		TagSize = Tag != null ? Tag.length : 0;

		SBRandom.sbRndSeed(SBUtils.emptyArray());
		TElPKCS7Message Msg = new TElPKCS7Message();
		FUsedCertificate = -1;
		FErrorInfo = "";
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		FAuthAttributes.setCount(0);
		FUnprotectedAttributes.setCount(0);
		if (Msg.loadFromStream(inStream, (int)Count) == 0)
		{
			if (Msg.getContentType().fpcOrdinal() == 5)
			{
				clearCertIDs();
				if (Msg.getEncryptedData().getVersion() > 2)
				{
					result = 8198;
				}
				else
				{
					if (SBBufferUtils.compareContent(Msg.getEncryptedData().getEncryptedContent().getContentType(),
							SBPKCS7.SB_OID_PKCS7_DATA
					))
					{
						KeyParam = (byte[])system.fpc_setlength_dynarr_generic(KeyParam, new byte[TagSize], false, true);
						SBBufferUtils.sbMove(Tag, 0, KeyParam, 0, KeyParam != null ? KeyParam.length : 0);
						if (decryptContent(Msg.getEncryptedData().getEncryptedContent(), SBUtils.emptyArray(),
								KeyParam, null, SBUtils.emptyArray(), BOut, BufferSize, outStream
							))
						{
							result = 0;
						}
						else
						{
							result = 8197;
						}
					}
					else
					{
						result = 8193;
					}
				}
			}
			else
			{
				result = 8193;
			}
		}
		else
		{
			result = 8198;
		}
		SBUtils.freeAndNil(new Object[]{Msg});
		return result;
	}

	/**
	 * In local mode it takes each recipient in order and scans storage from StartCertIndex for a
	 * certificate with a private key that matches that recipient's issuer. The first hit is
	 * returned, with Recipient and StartCertIndex set to it, so recipient order wins over storage
	 * order. With recipients R0 and R1, C0 matching R1 and C2 matching R0, C2 is returned with R0
	 * and index 2. In remote mode StartCertIndex is a recipient index.
	 */
	protected final TElX509Certificate findRecipientCertificate(TElPKCS7Message Msg, TElPKCS7Recipient[] Recipient, int[] StartCertIndex)
	{
		TElX509Certificate result = null;
		int I = 0;
		int J = 0;
		result = null;
		if (!FRemoteDecryption)
		{
			if (Msg.getContentType().fpcOrdinal() == 2)
			{
				for (J = 0; J < Msg.getEnvelopedData().getRecipientCount(); J++)
				{
					for (I = StartCertIndex[0]; I < FCertStorage.getCount(); I++)
					{
						if (FCertStorage.getCertificate(I).getPrivateKeyExists())
						{
							if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(I), Msg.getEnvelopedData().getRecipient(J).getIssuer()))
							{
								result = FCertStorage.getCertificate(I);
								Recipient[0] = Msg.getEnvelopedData().getRecipient(J);
								StartCertIndex[0] = I;
								return result;
							}
						}
					}
				}
			}
			// Local mode content types other than 2 and 9 match neither block and yield null.
			if (Msg.getContentType().fpcOrdinal() == 9)
			{
				for (J = 0; J < Msg.getAuthEnvelopedData().getRecipientCount(); J++)
				{
					for (I = StartCertIndex[0]; I < FCertStorage.getCount(); I++)
					{
						if (FCertStorage.getCertificate(I).getPrivateKeyExists())
						{
							if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(I), Msg.getAuthEnvelopedData().getRecipient(J).getIssuer()))
							{
								result = FCertStorage.getCertificate(I);
								Recipient[0] = Msg.getAuthEnvelopedData().getRecipient(J);
								StartCertIndex[0] = I;
								return result;
							}
						}
					}
				}
			}
		}
		else
		{
			// in remote mode StartCertIndex is the recipient index; -1 marks the end of the list
			if (Msg.getContentType().fpcOrdinal() == 2)
			{
				if (Msg.getEnvelopedData().getRecipientCount() <= StartCertIndex[0])
				{
					StartCertIndex[0] = -1;
					return null;
				}
				Recipient[0] = Msg.getEnvelopedData().getRecipient(StartCertIndex[0]);
				for (I = 0; I < FCertStorage.getCount(); I++)
				{
					if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(I), Recipient[0].getIssuer()))
					{
						result = FCertStorage.getCertificate(I);
						return result;
					}
				}
			}
			if (Msg.getContentType().fpcOrdinal() == 9)
			{
				if (Msg.getAuthEnvelopedData().getRecipientCount() <= StartCertIndex[0])
				{
					StartCertIndex[0] = -1;
					return null;
				}
				Recipient[0] = Msg.getAuthEnvelopedData().getRecipient(StartCertIndex[0]);
				for (I = 0; I < FCertStorage.getCount(); I++)
				{
					if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(I), Recipient[0].getIssuer()))
					{
						result = FCertStorage.getCertificate(I);
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Rebuilds FCertIDs with one issuer copy per recipient, in recipient order. Each copy holds
	 * the serial number and every name entry's OID and value, both cloned, plus its tag and group.
	 * As copies they stay valid after decrypt frees the parsed message. The OnCertIDs handler, if
	 * assigned, is called once with the whole list, even when it is empty.
	 */
	protected final void extractRecipientIDs(TElPKCS7Message Msg)
	{
		int I = 0;
		int J = 0;
		TElPKCS7Issuer Issuer = null;
		clearCertIDs();
		if (Msg.getContentType().fpcOrdinal() == 2)
		{
			for (I = 0; I < Msg.getEnvelopedData().getRecipientCount(); I++)
			{
				Issuer = new TElPKCS7FakedIssuer();
				Issuer.setSerialNumber(Msg.getEnvelopedData().getRecipient(I).getIssuer().getSerialNumber());
				// setCount sizes the name first so the entries can be filled by index.
				Issuer.getIssuer().setCount(Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer()
						.getCount());
				for (J = 0; J < Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer().getCount(); J++)
				{
					Issuer.getIssuer()
							.setOID(J, SBBufferUtils.cloneArray(Msg.getEnvelopedData().getRecipient(I).getIssuer()
									.getIssuer().getOID(J)));
					Issuer.getIssuer().setValue(J, SBBufferUtils.cloneArray(
							Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer().getValue(J)));
					Issuer.getIssuer().setTag(J, Msg.getEnvelopedData().getRecipient(I).getIssuer()
							.getIssuer().getTag(J));
					Issuer.getIssuer().setGroup(J, Msg.getEnvelopedData().getRecipient(I).getIssuer()
							.getIssuer().getGroup(J));
				}
				FCertIDs.add_2(Issuer);
			}
		}
		if (Msg.getContentType().fpcOrdinal() == 9)
		{
			for (I = 0; I < Msg.getAuthEnvelopedData().getRecipientCount(); I++)
			{
				Issuer = new TElPKCS7FakedIssuer();
				Issuer.setSerialNumber(Msg.getAuthEnvelopedData().getRecipient(I).getIssuer()
						.getSerialNumber());
				Issuer.getIssuer().setCount(Msg.getAuthEnvelopedData().getRecipient(I).getIssuer().getIssuer()
						.getCount());
				for (J = 0; J < Msg.getAuthEnvelopedData().getRecipient(I). getIssuer(). getIssuer().getCount(); J++)
				{
					Issuer.getIssuer().setOID(J, SBBufferUtils.cloneArray(Msg.getAuthEnvelopedData()
							.getRecipient(I).getIssuer().getIssuer().getOID(J)));
					Issuer.getIssuer().setValue(J, SBBufferUtils.cloneArray(Msg.getAuthEnvelopedData()
							.getRecipient(I).getIssuer().getIssuer().getValue(J)));
					Issuer.getIssuer().setTag(J, Msg.getAuthEnvelopedData().getRecipient(I).getIssuer()
							.getIssuer().getTag(J));
					Issuer.getIssuer().setGroup(J, Msg.getAuthEnvelopedData().getRecipient(I).getIssuer()
							.getIssuer().getGroup(J));
				}
				FCertIDs.add_2(Issuer);
			}
		}
		if (FOnCertIDs.method.code != null)
		{
			FOnCertIDs.invoke(this, FCertIDs);
		}
	}

	/**
	 * Appends originator certificates and CRLs to the decryptor's own storages and copies the
	 * attribute sets into its own attribute objects. The storages are appended to, not replaced,
	 * which is why decrypt clears them before calling this.
	 */
	protected final void extractOtherInfo(TElPKCS7Message Msg)
	{
		int J = 0;
		if (Msg.getContentType().fpcOrdinal() == 2)
		{
			for (J = 0; J < Msg.getEnvelopedData().getOriginatorCertificates()
					.getCount(); J++)
			{
				FOriginatorCertificates.add(Msg.getEnvelopedData()
						.getOriginatorCertificates().getCertificate(J), true);
			}
			for (J = 0; J < Msg.getEnvelopedData().getOriginatorCRLs()
					.getCount(); J++)
			{
				FOriginatorCRLs.add(Msg.getEnvelopedData().getOriginatorCRLs().getCRL(J));
			}
			// Plain EnvelopedData has only unprotected attributes; the authenticated set stays
			// empty.
			Msg.getEnvelopedData().getUnprotectedAttributes().copy(FUnprotectedAttributes);
		}
		if (Msg.getContentType().fpcOrdinal() == 9)
		{
			for (J = 0; J < Msg.getAuthEnvelopedData().getOriginatorCertificates()
					.getCount(); J++)
			{
				FOriginatorCertificates.add(Msg.getAuthEnvelopedData()
						.getOriginatorCertificates().getCertificate(J), true);
			}
			for (J = 0; J < Msg.getAuthEnvelopedData().getOriginatorCRLs()
					.getCount(); J++)
			{
				FOriginatorCRLs.add(Msg.getAuthEnvelopedData().getOriginatorCRLs().getCRL(J));
			}
			Msg.getAuthEnvelopedData().getAuthenticatedAttributes().copy(FAuthAttributes);
			Msg.getAuthEnvelopedData().getUnauthenticatedAttributes().copy(FUnprotectedAttributes);
		}
	}

	/**
	 * Bound by name as the cipher's progress handler in decryptContent, so renaming it or changing
	 * its parameters breaks that binding. Cancel is reset to false first, so without an OnProgress
	 * handler nothing here cancels decryption.
	 */
	protected final void decryptProgressFunc(TObject Sender, long Total, long Current, TSBBoolean Cancel)
	{
		TSBBoolean.assign(false).fpcDeepCopy(Cancel);
		if (FOnProgress.method.code != null)
		{
			FOnProgress.invoke(this, Total, Current, Cancel);
		}
	}

	/**
	 * Expects the algorithm parameters to decode to exactly one constructed element. That element
	 * must hold an OCTET STRING (tag 0x04), taken as the IV, followed by an OBJECT IDENTIFIER (tag
	 * 0x06), taken as the parameter set. Any other shape returns false and leaves both outputs
	 * untouched. The parsed tag tree is freed in every case.
	 */
	protected final boolean extractGOSTKeyParameters(TElPKCS7EncryptedContent EC, byte[][] ParamSet, byte[][] IV
	)
	{
		boolean result;
		result = false;
		TElASN1ConstrainedTag EnvelopedDataBodyTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (EnvelopedDataBodyTag.loadFromBuffer(
					EC.getContentEncryptionAlgorithmParams())
			)
			{
				if ((EnvelopedDataBodyTag.getCount() == 1) && EnvelopedDataBodyTag
						.getField(0).getIsConstrained()
				)
				{
					TElASN1ConstrainedTag SeqTag = (TElASN1ConstrainedTag)EnvelopedDataBodyTag.getField(0);
					if ((SeqTag.getCount() == 2) && SeqTag.getField(0).checkType((byte)0x04, false)
							&& SeqTag.getField(1).checkType(
									(byte)0x06, false
					))
					{
						IV[0] = ((TElASN1SimpleTag)SeqTag.getField(0)).getContent();
						ParamSet[0] = ((TElASN1SimpleTag)SeqTag.getField(1)).getContent();
						result = true;
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{EnvelopedDataBodyTag});
		}

		return result;
	}

	/**
	 * Sizes IV to 8 bytes first, then accepts two shapes of parameters. A bare 8-byte OCTET STRING
	 * is the IV, and the key must then be exactly 4 bytes. A SEQUENCE (tag 48) of an INTEGER
	 * version and an 8-byte OCTET STRING also gives the IV, and the key length must equal the bit
	 * length looked up for the version divided by 8, so a version mapping to 128 bits needs a
	 * 16-byte key. Any mismatch returns false.
	 */
	protected final boolean extractRC2KeyParameters(TElPKCS7EncryptedContent EC, byte[] Key, byte[][] IV
	)
	{
		boolean result;
		result = false;
		TElASN1ConstrainedTag EnvelopedDataBodyTag = TElASN1ConstrainedTag.createInstance();

		try
		{
			IV[0] = (byte[])system.fpc_setlength_dynarr_generic(IV[0], new byte[8], false, true);
			if (!EnvelopedDataBodyTag.loadFromBuffer(EC.getContentEncryptionAlgorithmParams())
			|| EnvelopedDataBodyTag.getCount() < 1)
			{
			return false;
			}
			if (!EnvelopedDataBodyTag.getField(0).getIsConstrained())
			{
				TElASN1SimpleTag SimpleTag = (TElASN1SimpleTag)EnvelopedDataBodyTag.getField(0);
				if ((byte)(SimpleTag.getTagId() & 0xFF) != 4)
				{
				return false;
				}
				byte[] Content = SimpleTag.getContent();
				if ((Content == null) || (Content.length != 8) || (Key == null) || (Key.length != 4))
				{
				return false;
				}
				SBBufferUtils.sbMove(SimpleTag.getContent(), 0, IV[0], 0, 8);
			}
			else
			{
				if (((byte)(EnvelopedDataBodyTag.getField(0).getTagId() & 0xFF) != 48)
							|| (((TElASN1ConstrainedTag)EnvelopedDataBodyTag.getField(0))
									.getCount() != 2) || ((TElASN1ConstrainedTag)EnvelopedDataBodyTag.getField(0))
									.getField(0).getIsConstrained() || ((TElASN1ConstrainedTag)EnvelopedDataBodyTag
									.getField(0)).getField(1).getIsConstrained())
				{
					return false;
				}
				TElASN1SimpleTag VersionTag =
						(TElASN1SimpleTag)((TElASN1ConstrainedTag)EnvelopedDataBodyTag.getField(0)).getField(0);
				if ((byte)(VersionTag.getTagId() & 0xFF) != 2)
				{
					return false;
				}
				// key length in bytes
				int KeyBits = SBMessages.getRC2KeyLengthByIdentifier(VersionTag.getContent()) >>> 3;

				TElASN1SimpleTag OctStringTag =
						(TElASN1SimpleTag)((TElASN1ConstrainedTag)EnvelopedDataBodyTag.getField(0)).getField(1);
				if ((byte)(OctStringTag.getTagId() & 0xFF) != 4)
				{
					return false;
				}
				byte[] Content = OctStringTag.getContent();
				if ((Content == null) || (Content.length != 8) || ((Key != null ? Key.length : 0) != KeyBits))
				{
					return false;
				}
				SBBufferUtils.sbMove(OctStringTag.getContent(), 0, IV[0], 0, 8);
			}
			result = true;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{EnvelopedDataBodyTag});
		}

		return result;
	}

	/**
	 * For AEAD algorithms other than 29953 the parameters must be one SEQUENCE of an OCTET STRING
	 * nonce and a one-byte INTEGER tag length. That length must equal Tag's length and lie in
	 * 12..16, so INTEGER 16 with a 16-byte MAC passes and INTEGER 12 with a 16-byte MAC fails. For
	 * 29953 the parameters are a single OCTET STRING nonce and Tag must be 16 bytes. IV gets the
	 * nonce even if a later check fails.
	 */
	protected final boolean extractAEADKeyParameters(TElPKCS7EncryptedContent EC, int Algorithm, byte[] Tag, byte[][] IV
	)
	{
		boolean result;
		result = false;
		TElASN1ConstrainedTag GCM_AEADParamsTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!GCM_AEADParamsTag.loadFromBuffer(EC.getContentEncryptionAlgorithmParams())
			)
			{
			 return result;
			}
			// 29953 is ChaCha20-Poly1305, whose parameters are a bare nonce
			if (Algorithm != 29953)
			{
				if (GCM_AEADParamsTag.getCount() != 1 || !GCM_AEADParamsTag.getField(0).getIsConstrained())
				{
					return result;
				}
				TElASN1ConstrainedTag SeqTag = (TElASN1ConstrainedTag)GCM_AEADParamsTag.getField(0);
				if (SeqTag.getCount() != 2 || !SeqTag.getField(0).checkType((byte)0x04, false)
				|| !SeqTag.getField(1).checkType((byte)0x02, false))
				{
					return result;
				}

				IV[0] = ((TElASN1SimpleTag)SeqTag.getField(0)).getContent();
				byte[] T = ((TElASN1SimpleTag)SeqTag.getField(1)).getContent();
				if ((T == null) || (T.length != 1))
				{
					return result;
				}
				if (((T[0] & 0xFF) != (Tag != null ? Tag.length : 0)) || (Tag == null) || (Tag.length < 12) || ((Tag != null) && (Tag.length > 16)))
				{
					return result;
				}
			}
			else
			{
				if (GCM_AEADParamsTag.getCount() != 1 || !GCM_AEADParamsTag.getField(0).checkType((byte)0x04, false))
				{
				 return result;
				}
				IV[0] = ((TElASN1SimpleTag)GCM_AEADParamsTag.getField(0)).getContent();

				if (Tag == null)
				{
					return result;
				}
				if (Tag.length != 16)
				{
					return result;
				}
			}
			result = true;
		}
		finally
		{
		 SBUtils.freeAndNil(new Object[]{GCM_AEADParamsTag});
		}

		return result;
	}

	/**
	 * Decrypts every encrypted content part into BOut when outStream is null, or else into
	 * outStream, and returns false on any failure. SKM, when not null, is key material prepared by
	 * the caller and is neither rekeyed nor freed here. Tag is the AEAD MAC. In buffer mode OutLen
	 * must cover the summed part sizes, or it is set to that sum and false is returned; on success
	 * it holds the plaintext length.
	 */
	protected final boolean decryptContent(TElPKCS7EncryptedContent EC, byte[] AuthAttrBinary, byte[] KeyParam, TElSymmetricKeyMaterial SKM, byte[] Tag, byte[] BOut,
			TSBInteger OutLen, TElStream outStream
	)
	{
		boolean result;
		// receives the ChaCha20-Poly1305 authentication tag
		byte[] TagBuf = new byte[16];
		byte[] IV = new byte[0];
		byte[] Msg = new byte[0];
		byte[] BufOut = new byte[0];
		byte[] GostParamSet = new byte[0];
		TElSymmetricCrypto SC = null;
		TSBSymmetricCryptoMode CryptoMode = TSBSymmetricCryptoMode.cmDefault;
		TElSymmetricCryptoFactory Factory = null;
		long TotalLen = 0;
		long CurrPos = 0;
		int I = 0;
		boolean UseExisting = false;
		int LC = 0;
		long LL = 0;
		boolean AEADAlgorithms = false;
		byte[] Nonce = new byte[0];
		long PT = 0;
		long QQ = 0;
		result = false;

		PT = 0;
		if (outStream == null)
		{
			LL = 0;
			for (I = 0; I < EC.getEncryptedContentPartCount(); I++)
			{
				LL += EC.getEncryptedContentPart(I).getSize();
			}
			if (TSBInteger.greater(TSBInteger.assign((int)LL), OutLen))
			{
				TSBInteger.assign((int)LL).fpcDeepCopy(OutLen);
				return result;
			}
		}
		int Algorithm = SBConstants.getAlgorithmByOID(EC.getContentEncryptionAlgorithm(), false);
		FAlgorithm = Algorithm;

		// Set before decryption starts, so it keeps its value even if decryption later fails; a
		// 24-byte key gives 192.
		FBitsInKey = (KeyParam != null ? KeyParam.length : 0) << 3;
		try
		{
			// Caller-supplied key material stays the caller's; only material created below is
			// freed in the inner finally block.
			UseExisting = SKM != null;
			Factory = new TElSymmetricCryptoFactory();

			try
			{
				Factory.setCryptoProviderManager(FCryptoProviderManager);

				// Non-AEAD ciphers are built from the OID with a mode chosen by algorithm: 28707,
				// the GOST cipher configured below, runs in CFB8, 28673 in the cipher's default
				// mode, and every other one in CBC.
				if (!SBConstants.isAEADAlgorithm(FAlgorithm))
				{
					switch (FAlgorithm)
					{
						case 28707:
							CryptoMode = TSBSymmetricCryptoMode.cmCFB8;
							break;
						case 28673:
							CryptoMode = TSBSymmetricCryptoMode.cmDefault;
							break;
						default:
							CryptoMode = TSBSymmetricCryptoMode.cmCBC;
							break;
					}

					SC = Factory.createInstance(EC.getContentEncryptionAlgorithm(), CryptoMode);

				}
				else
				{
					// AEAD ciphers come from getAEADCrypto by algorithm id rather than by OID and
					// mode.
					SC = SBMessages.getAEADCrypto(Factory, FAlgorithm
					);
				}
			}
			finally
			{
				// The factory is needed only to create SC, so it is freed before decryption.
				SBUtils.freeAndNil(new Object[]{Factory});
			}
			// If no cipher could be created, the call fails.
			if (SC == null)
			{
				return result;
			}

			if (SKM == null)
			{
				SKM = new TElSymmetricKeyMaterial(null);
			}
			try
			{
				TotalLen = 0;
				for (I = 0; I < EC.getEncryptedContentPartCount(); I++)
				{
					TotalLen += EC.getEncryptedContentPart(I).getSize();
				}

				AEADAlgorithms = SBConstants.isAEADAlgorithm(Algorithm);

				if (!AEADAlgorithms)
				{
					// IV extraction depends on the algorithm; with caller-supplied key material
					// none of it runs and SKM is used as it is.
					if (!UseExisting)
					{
						SKM.setKey(KeyParam);
						switch (Algorithm)
						{
							case 28707:
							{
								// The GOST cipher also gets the parameter set read from the
								// parameters, and key meshing is switched on.
								byte[][] ParamSetRef = { GostParamSet };
								byte[][] IVRef = { IV };
								boolean Extracted = extractGOSTKeyParameters(EC, ParamSetRef, IVRef);
								GostParamSet = ParamSetRef[0];
								IV = IVRef[0];
								if (!Extracted)
								{
									return result;
								}
								((TElGOST28147SymmetricCrypto)SC).setParamSet(GostParamSet);
								((TElGOST28147SymmetricCrypto)SC).setUseKeyMeshing(true);
								break;
							}
							case 28673:
								// 28673 takes no IV, so the material gets an empty one.
								IV = new byte[0];
								break;
							case 28676:
							{
								byte[][] IVRef = { IV };
								boolean Extracted = extractRC2KeyParameters(EC, KeyParam, IVRef);
								IV = IVRef[0];
								if (!Extracted)
								{
									return result;
								}
								break;
							}
							default:
							{
								// Parameters shorter than one cipher block cannot hold an IV, so
								// the call fails. With a 16-byte block, 18 bytes of parameters
								// pass and their last 16 bytes become the IV.
								byte[] Params = EC.getContentEncryptionAlgorithmParams();
								if ((Params != null ? Params.length : 0) < SC.getBlockSize())
								{
									return result;
								}
								IV = (byte[])system.fpc_setlength_dynarr_generic(IV, new byte[SC.getBlockSize()], false, true);
								Params = EC.getContentEncryptionAlgorithmParams();
								// the IV is the trailing block of the algorithm parameters
								SBBufferUtils.sbMove(EC.getContentEncryptionAlgorithmParams(),
										(Params != null ? Params.length : 0) - SC.getBlockSize(), IV, 0, SC.getBlockSize()
								);
								break;
							}
						}
						SKM.setIV(IV);
					}
					// Non-AEAD ciphers strip PKCS#5 padding, so finalization can yield fewer bytes
					// than were fed in.
					SC.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
				}
				else
				{
					// The nonce and tag checks run even with caller-supplied key material.
					if (!UseExisting)
					{
						SKM.setKey(KeyParam);
					}
					byte[][] NonceRef = { Nonce };
					boolean Extracted = extractAEADKeyParameters(EC, Algorithm, Tag, NonceRef);
					Nonce = NonceRef[0];
					if (!Extracted)
					{
						return result;
					}
					// AEAD ciphers use no padding; the tag size is the MAC length, except for
					// 29953, which is fixed at 16.
					SC.setPadding(TSBSymmetricCipherPadding.cpNone);
					SC.setNonce(Nonce);
					if (Algorithm != 29953)
					{
						SC.setTagSize(Tag != null ? Tag.length : 0);
					}
					else
					{
						SC.setTagSize(16);
					}
					// For the cipher mode with ordinal 6, the associated data length and the total
					// ciphertext length are given before initialization.
					if (SC.getMode().fpcOrdinal() == 6)
					{
						SC.setAssociatedDataSize(AuthAttrBinary != null ? AuthAttrBinary.length : 0);
						SC.setPayloadSize((int)TotalLen);
					}
				}

				// Key material and the progress callback are set before initializeDecryption.
				SC.setKeyMaterial(SKM);
				SC.setOnProgress(new TSBProgressEvent(this, "decryptProgressFunc",
						new Class[] { TObject.class, long.class, long.class, TSBBoolean.class }
				));
				SC.initializeDecryption();
				// Work buffers of 32768 bytes: Msg holds one chunk of ciphertext and BufOut its
				// output.
				BufOut = (byte[])system.fpc_setlength_dynarr_generic(BufOut, new byte[32768], false, true);
				Msg = (byte[])system.fpc_setlength_dynarr_generic(Msg, new byte[32768], false, true);

				if (SBConstants.isAEADAlgorithm(Algorithm))
				{
					if (Algorithm != 29953)
					{
						// The authenticated attributes go through decryptUpdate as associated data
						// before any ciphertext, and setAssociatedData(false) then switches the
						// cipher to ciphertext; the output left in BufOut is not used.
						if ((AuthAttrBinary != null ? AuthAttrBinary.length : 0) > 0)
						{
							byte[][] BufOutRef = { BufOut };
							SC.decryptUpdate(AuthAttrBinary, 0, AuthAttrBinary.length, BufOutRef, 0,
									BufOut != null ? BufOut.length : 0
							);
							BufOut = BufOutRef[0];
						}
						SC.setAssociatedData(false);
					}
					else
					{
						((TElAEADChaCha20Poly1305SymmetricCrypto)SC).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
						((TElAEADChaCha20Poly1305SymmetricCrypto)SC).setAAD(AuthAttrBinary);
						// For 29953 the associated data and the tag are set directly instead of
						// streamed; TagBuf takes the first SC.getTagSize() bytes of Tag, which
						// extractAEADKeyParameters has checked to be 16 bytes long.
						int i;
						for (i = 0; i < SC.getTagSize(); i++)
						{
							TagBuf[i] = Tag[i];
						}
						((TElAEADChaCha20Poly1305SymmetricCrypto)SC).setTag(TagBuf);
					}
				}

				// ChaCha20-Poly1305 reads the whole content at once
				if (Algorithm == 29953)
				{
					// Msg becomes as large as the whole content so each part is read in one call,
					// and BufOut gets 256 bytes more; 1000 bytes of content give buffers of 1000
					// and 1256.
					Msg = (byte[])system.fpc_setlength_dynarr_generic(Msg, new byte[(int)TotalLen], false, true);
					BufOut = (byte[])system.fpc_setlength_dynarr_generic(BufOut, new byte[(int)(256 + TotalLen)], false, true);
				}

				// Each part is read in chunks of Msg's length from CurrPos. Each chunk's plaintext
				// goes to the stream or to BOut at offset PT, and PT counts the total output for
				// progress and for the final length.
				for (I = 0; I < EC.getEncryptedContentPartCount(); I++)
				{
					CurrPos = 0;
					while (true)
					{
						if (EC.getEncryptedContentPart(I).getSize() <= CurrPos)
						{
						break;
						}

						QQ = TSBInteger.assign_2(EC.getEncryptedContentPart(I).read(Msg, 0, Msg != null ? Msg.length : 0, CurrPos));
						CurrPos += QQ;
						LC = BufOut != null ? BufOut.length : 0;
						byte[][] BufOutRef = { BufOut };
						LC = SC.decryptUpdate(Msg, 0, (int)QQ, BufOutRef, 0, LC);
						BufOut = BufOutRef[0];
						if (outStream != null)
						{
							outStream.write(BufOut, 0, LC);
						}
						else
						{
							SBBufferUtils.sbMove(BufOut, 0, BOut, (int)PT, LC);
						}
						PT += LC;

						// A false result from doProgress leads to raiseCancelledByUserError; the
						// catch below then decides whether the exception propagates.
						if (!doProgress(TotalLen, PT))
						{
							raiseCancelledByUserError();
						}
					}
				}
				// For AEAD ciphers other than 29953 the MAC is fed as trailing ciphertext, and
				// finalization then writes into a buffer of the content length. A negative result
				// means the data was rejected, and the call fails without writing a final block,
				// although earlier chunks may already be in BOut or the stream.
				if (SBConstants.isAEADAlgorithm(Algorithm) && (Algorithm != 29953))
				{
					LC = BufOut != null ? BufOut.length : 0;
					byte[][] BufOutRef = { BufOut };
					SC.decryptUpdate(Tag, 0, Tag != null ? Tag.length : 0, BufOutRef, 0, LC);
					BufOut = BufOutRef[0];
					BufOut = (byte[])system.fpc_setlength_dynarr_generic(BufOut, new byte[(int)TotalLen], false, true);
					LC = (int)TotalLen;
					BufOutRef[0] = BufOut;
					LC = SC.finalizeDecryption(BufOutRef, 0, LC);
					BufOut = BufOutRef[0];
					if (LC < 0)
					{
						return result;
					}
				}
				else
				{
					// Other ciphers flush their last bytes into BufOut, with LC giving its
					// capacity before the call and the produced length after.
					LC = BufOut != null ? BufOut.length : 0;
					byte[][] BufOutRef = { BufOut };
					LC = SC.finalizeDecryption(BufOutRef, 0, LC);
					BufOut = BufOutRef[0];
				}
				if (outStream != null)
				{
					outStream.write(BufOut, 0, LC);
				}
				else
				{
					SBBufferUtils.sbMove(BufOut, 0, BOut, (int)PT, LC);
					// In buffer mode OutLen becomes the total plaintext written.
					TSBInteger.assign((int)(PT + LC)).fpcDeepCopy(OutLen);
				}
				result = true;
			}
			finally
			{
				// Key material created here is freed and both work buffers are released, on
				// success, failure and exception alike.
				if (!UseExisting)
				{
					SBUtils.freeAndNil(new Object[]{SKM});
				}
				SBUtils.releaseArrays( new byte[][] {Msg}, new byte[][] {BufOut});
			}
		}
		catch (Exception E)
		{
			// defaultExceptionHandler decides whether the exception propagates; if it does not,
			// the method returns false.
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
			{
				throw E;
			}
		}
		finally
		{
			// The cipher is freed last, after its key material.
			SBUtils.freeAndNil(new Object[]{SC});
		}

		return result;
	}

	/**
	 * Returns the recipient issuer ID at the given index, or null if the index is out of range.
	 */
	public final TElPKCS7Issuer getCertID(int index)
	{
		TElPKCS7Issuer result;
		result = null;
		if ((index < 0) || (FCertIDs.getCount() <= index))
		{
			return result;
		}
		result = (TElPKCS7Issuer)FCertIDs.getItem(index);
		return result;
	}

	/**
	 * Frees each issuer before emptying the list, since the list owns them; an empty list skips
	 * the loop.
	 */
	protected final void clearCertIDs()
	{
		int I = 0;
		int stop = 0;
		stop = FCertIDs.getCount() - 1;
		if (stop >= 0)
		{
			for (I = 0; I <= stop; I++)
			{
				((TElPKCS7Issuer)FCertIDs.getItem(I)).Free();
			}
		}
		FCertIDs.clear();
	}

	/**
	 * Returns the number of recipient IDs extracted from the last processed message.
	 */
	public final int getCertIDCount()
	{
		return FCertIDs.getCount();
	}

	/**
	 * Checks whether the buffer holds a PKCS#7 EncryptedData message, i.e. one encrypted with a
	 * symmetric key rather than for recipients.
	 */
	public static boolean isConventionallyEncrypted(Class<? extends TElMessageDecryptor> cls, byte[] data)
	{
		// Only parses the data: a load failure gives false, as does any content type other than
		// ordinal 5.
		boolean result;
		TElPKCS7Message Msg = new TElPKCS7Message();
		result = (Msg.loadFromBuffer(data) == 0) && (Msg.getContentType().fpcOrdinal() == 5);
		SBUtils.freeAndNil(new Object[]{Msg});
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the identifier of the content encryption algorithm of the last decrypted message.
	 */
	public int getAlgorithm()
	{
		// Keeps the value from the last call that reached decryptContent, or 65535 if none did.
		return FAlgorithm;
	}

	/**
	 * Returns the authenticated attributes of the last processed AuthEnvelopedData message.
	 */
	public TElPKCS7Attributes getAuthenticatedAttributes()
	{ // PropGetSetReadOnly
		return FAuthAttributes;
	}

	/**
	 * Returns the length in bits of the content encryption key used for the last decryption.
	 */
	public int getBitsInKey()
	{
		// 0 before any decryption; it is set even when decryption then fails.
		return FBitsInKey;
	}

	/**
	 * Returns the certificate storage searched for recipient certificates with private keys.
	 */
	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	/**
	 * Returns the decryption option flags.
	 */
	public short getDecryptionOptions()
	{
		return FDecryptionOptions;
	}

	/**
	 * Returns a copy of the handler that receives the recipient IDs found in a message.
	 */
	public TSBCertIDsEvent getOnCertIDs()
	{
		TSBCertIDsEvent result = new TSBCertIDsEvent();
		FOnCertIDs.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Returns a copy of the handler used for remote decryption.
	 */
	public TSBMessageDecryptorRemoteDecryptEvent getOnRemoteDecrypt()
	{
		TSBMessageDecryptorRemoteDecryptEvent result = new TSBMessageDecryptorRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Contains the CRLs found in the originator info of the last processed message.
	 */
	public TElMemoryCRLStorage getOriginatorCRLs()
	{
		return FOriginatorCRLs;
	}

	/**
	 * Contains the certificates found in the originator info of the last processed message.
	 */
	public TElMemoryCertStorage getOriginatorCertificates()
	{
		return FOriginatorCertificates;
	}

	/**
	 * Returns whether remote decryption is enabled.
	 */
	public boolean getRemoteDecryption()
	{
		return FRemoteDecryption;
	}

	/**
	 * Returns the unprotected (unauthenticated) attributes of the last processed message.
	 */
	public TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		// Same object as getUnprotectedAttributes returns.
		return FUnprotectedAttributes;
	}

	/**
	 * Returns the unprotected (unauthenticated) attributes of the last processed message.
	 */
	public TElPKCS7Attributes getUnprotectedAttributes()
	{
		return FUnprotectedAttributes;
	}

	/**
	 * Returns whether RSA-OAEP is used.
	 */
	public boolean getUseOAEP()
	{
		return FUseOAEP;
	}

	/**
	 * The hash algorithm for RSA-OAEP where the recipient does not name one (SHA256 by default).
	 */
	public final int getOAEPHashAlgorithm()
	{
		return FOAEPHashAlgorithm;
	}

	public final void setOAEPHashAlgorithm(int Value)
	{
		FOAEPHashAlgorithm = Value;
	}

	/**
	 * Returns the index of the certificate in the storage (or, in remote mode, of the recipient)
	 * used for the last decryption, or -1 if none.
	 */
	public final int getUsedCertificate()
	{
		return FUsedCertificate;
	}

	/**
	 * Sets the certificate storage searched for recipient certificates with private keys.
	 */
	public final void setCertStorage(TElCustomCertStorage value)
	{
		// The storage is not owned: Destroy only drops this reference, and the storage is read
		// during every recipient decrypt.
		FCertStorage = value; // FPC: Property "Set"-part
	}

	/**
	 * Sets the decryption option flags.
	 */
	public void setDecryptionOptions(short value)
	{
		{
			// Only bit 1 is read, by the byte-array recipient decrypt and, through it, its offset
			// overload.
			FDecryptionOptions = value;
		}
	}

	/**
	 * Sets the handler that receives the recipient IDs found in a message.
	 */
	public void setOnCertIDs(TSBCertIDsEvent value)
	{
		// The handler is copied into the existing field object and fires on the next
		// extractRecipientIDs call.
		value.fpcDeepCopy(FOnCertIDs); // FPC: Property "Set"-part
	}

	/**
	 * Sets the handler used for remote decryption.
	 */
	public void setOnRemoteDecrypt(TSBMessageDecryptorRemoteDecryptEvent value)
	{
		// Each recipient decrypt checks this handler at its start when remote mode is on.
		value.fpcDeepCopy(FOnRemoteDecrypt); // FPC: Property "Set"-part
	}

	/**
	 * Enables or disables remote decryption.
	 */
	public void setRemoteDecryption(boolean value)
	{
		// When true, recipient decrypts require an OnRemoteDecrypt handler, walk recipients
		// instead of storage certificates, and skip the key-import fallback. The storage must
		// still be set, since a null storage ends the search with 8194.
		FRemoteDecryption = value; // FPC: Property "Set"-part
	}
}
