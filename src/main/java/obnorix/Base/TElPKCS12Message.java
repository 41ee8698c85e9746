package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject 
{

	byte[] FDigest;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	boolean FEstimatingSize;
	int FIterations;
	int FLastKeyId;
	String FPassword;
	byte[] FSalt;
	ArrayList FPrivateKeys;
	ArrayList FPrivateKeyParams;
	ArrayList FPrivateKeyAlgorithms;
	TElMemoryCertStorage FCertificates;
	TElMemoryCRLStorage FCRLs;
	boolean FUseEmptyPasswordWorkaround;

	int FCertEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	int FKeyEncryptionAlgorithm;
	int FPBES2EncryptionAlgorithm;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	boolean FCheckFormatOnly;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElPKCS12Message()    
	{
		super();
		byte[] buf = new byte[0];
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[16], false, true);		
		FPrivateKeys = new ArrayList();
		FPrivateKeyParams = new ArrayList();
		FPrivateKeyAlgorithms = new ArrayList();
		FCertificates = new TElMemoryCertStorage(null);
		FCRLs = new TElMemoryCRLStorage();
		// seed the random generator with the tick count and the current time
		long aRandom1 = SBDateUtils.getTickCount();
		long aRandom2 = SBDateUtils.now().getTime();
		// The 16-byte seed is built from the low 4 bytes of the tick count, then 8 bytes of the
		// current time, then the same 4 tick-count bytes again.
		SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(aRandom1), 0, buf, 0, 4);
		SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(aRandom2), 0, buf, 4, 8);
		SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(aRandom1), 0, buf, 12, 4);
		SBRandom.sbRndSeed(buf);
		// The workaround flag and the encryption algorithm codes are defaults that callers may
		// replace before saving.
		FUseEmptyPasswordWorkaround = true;
		FCertEncryptionAlgorithm = 29189;
		FCRLEncryptionAlgorithm = 29189;
		FKeyEncryptionAlgorithm = 29187;
		FPBES2EncryptionAlgorithm = 28679;
		FCryptoProviderManager = null;
		FCheckFormatOnly = false;
	}
	
	@Override
	public void Destroy() 
	{
		// Each owned object is freed through a one-element array so the field is set from what
		// freeAndNil leaves in that slot.
		Object[] param;
		param = new Object[] { FCertificates };
		SBUtils.freeAndNil(param);
		FCertificates = (TElMemoryCertStorage) param[0];
		param = new Object[] { FCRLs };
		SBUtils.freeAndNil(param);
		FCRLs = (TElMemoryCRLStorage) param[0];
		param = new Object[] { FPrivateKeys };
		SBUtils.freeAndNil(param);
		FPrivateKeys = (ArrayList) param[0];
		param = new Object[] { FPrivateKeyParams };
		SBUtils.freeAndNil(param);
		FPrivateKeyParams = (ArrayList) param[0];
		param = new Object[] { FPrivateKeyAlgorithms };
		SBUtils.freeAndNil(param);
		FPrivateKeyAlgorithms = (ArrayList) param[0];
		// The password and the digest, salt and parameter arrays are cleared before the base
		// destructor runs.
		FPassword = "";
		byte[][] lvDigestAlgorithm1 = { FDigestAlgorithm };
		byte[][] lvDigestAlgorithmParams1 = { FDigestAlgorithmParams };
		byte[][] lvDigest1 = { FDigest };
		byte[][] lvSalt1 = { FSalt };
		byte[][] lvDigestAlgorithm2 = { FDigestAlgorithm };
		byte[][] lvDigestAlgorithmParams2 = { FDigestAlgorithmParams };
		byte[][] lvDigest2 = { FDigest };
		byte[][] lvSalt2 = { FSalt };
		SBUtils.releaseArrays(lvDigestAlgorithm1, lvDigestAlgorithmParams1, lvDigest1, lvSalt1,
				lvDigestAlgorithm2, lvDigestAlgorithmParams2, lvDigest2, lvSalt2);
		FDigestAlgorithm = lvDigestAlgorithm2[0];
		FDigestAlgorithmParams = lvDigestAlgorithmParams2[0];
		FDigest = lvDigest2[0];
		FSalt = lvSalt2[0];
		FCryptoProviderManager = null;
		super.Destroy();
	}
	
	/**
	 * Parses a PKCS#12 PFX from the buffer and replaces the current contents. Returns 0 on success
	 * or a nonzero code that says which stage failed.
	 */
	public final int loadFromBuffer(byte[] buffer) 
	{
		int result;
		TElASN1ConstrainedTag aTag;
		TElASN1ConstrainedTag lvTag;
		int a;
		int b;
		int a1;
		int b1;
		boolean lvProcessed;
		boolean lvKeyCorresponds;
		boolean lvComposed;
		int lvSafeResult;
		int[] lvSize;
		byte[][] lvDataRef;
		byte[][] lvContentTypeRef;
		byte[][] lvDSAPrivKeyRef;
		byte[] lvContentType = new byte[0];
		byte[] lvDSAPrivKey = new byte[0];
		byte[] lvPKCS7Data = new byte[0];
		// Certificates, CRLs and keys from any earlier load are discarded, so the message holds
		// only what this buffer contains.
		while (FCertificates.getCount() > 0)
		{
			FCertificates.remove(0);
		}
		FCRLs.clear();
		FPrivateKeys.clear();
		FPrivateKeyParams.clear();
		FPrivateKeyAlgorithms.clear();
		aTag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			if (aTag.loadFromBufferSingle(buffer) != -1)
			{
				if (aTag.getCount() == 1)
				{
					// This is the default result while the outer tag is checked. If the outer
					// sequence or version is not as expected, this value is what the method
					// returns.
					result = 7939;
					if (aTag.getField(0).getIsConstrained() && ((aTag.getField(0).getTagId() & 0xFF) == 48))
					{
						lvTag = (TElASN1ConstrainedTag)(aTag.getField(0));
						// The PFX sequence must have two or three fields, the first a plain
						// INTEGER.
						if (lvTag.getCount() <= 3 && lvTag.getCount() >= 2 && !lvTag.getField(0).getIsConstrained() && ((lvTag.getField(0).getTagId() & 0xFF) == 2))
						{
							// The version integer must be exactly 3.
							if (!SBBufferUtils.compareContent((((TElASN1SimpleTag)lvTag.getField(0)).getContent()),(SBBufferUtils.getByteArrayFromByte((byte)3))))
							{
								result = 7940;
							}
							else if (lvTag.getField(1).getIsConstrained() && ((lvTag.getField(1).getTagId() & 0xFF) == 48))
							{
								// the first call only reports the size of the content
								lvPKCS7Data = (byte[]) system.fpc_setlength_dynarr_generic(lvPKCS7Data, new byte[0], false, true);
								lvDataRef = new byte[][] { lvPKCS7Data };
								lvSize = new int[] { 0 };
								lvContentTypeRef = new byte[][] { lvContentType };
								SBPKCS7.processContentInfo((TElASN1ConstrainedTag)lvTag.getField(1), lvDataRef, lvSize, lvContentTypeRef);
								lvContentType = lvContentTypeRef[0];
								// The size reported by the first call is applied before the second
								// call, so the buffer passed in is exactly as large as the content
								// it must receive.
								lvPKCS7Data = (byte[]) system.fpc_setlength_dynarr_generic(lvDataRef[0], new byte[lvSize[0]], false, true);
								lvDataRef = new byte[][] { lvPKCS7Data };
								lvContentTypeRef = new byte[][] { lvContentType };
								// The second call fills the sized buffer. Only its result decides
								// success, because the first call ran with an empty buffer.
								lvProcessed = SBPKCS7.processContentInfo((TElASN1ConstrainedTag)lvTag.getField(1), lvDataRef, lvSize, lvContentTypeRef);
								lvContentType = lvContentTypeRef[0];
								if (!lvProcessed || !SBBufferUtils.compareContent(lvContentType, SBConstants.SB_OID_PKCS7_DATA))
								{
									result = 7941;
								}
								else
								{
									// The buffer is trimmed to the size the second call actually
									// wrote before it is parsed as the authenticated safe.
									lvPKCS7Data = (byte[]) system.fpc_setlength_dynarr_generic(lvDataRef[0], new byte[lvSize[0]], false, true);
									lvSafeResult = processAuthenticatedSafe(lvPKCS7Data);
									if (lvSafeResult == 0)
									{
										if (lvTag.getCount() == 3)
										{
											if (!lvTag.getField(2).getIsConstrained())
											{
												return result;
											}
											// With a third field present, a nonzero MAC result is
											// returned before any key is attached to a
											// certificate.
											result = processMACData((TElASN1ConstrainedTag)lvTag.getField(2), lvPKCS7Data);
											if (result != 0)
											{
												return result;
											}
										}
										// Each certificate takes at most one key: the inner loop
										// stops at the first key that matches directly or composes
										// into a DSA key. Keys and certificates that never match
										// are left unpaired.
										a = FCertificates.getCount() - 1;
										for (b = 0; b <= a; b++)
										{
											a1 = FPrivateKeys.getCount() - 1;
											for (b1 = 0; b1 <= a1; b1++)
											{
												lvKeyCorresponds = keyCorresponds(FCertificates.getCertificate(b), (byte[])FPrivateKeys.getItem(b1));
												if (lvKeyCorresponds)
												{
													FCertificates.getCertificate(b).loadKeyFromBuffer(FPrivateKeys.getArrays(b1));
													break;
												}
												// For a DSA certificate a key that does not match
												// directly may still be usable once it is combined
												// with the certificate's parameters, so a full key
												// is composed and tried.
												if (!lvKeyCorresponds && FCertificates.getCertificate(b).getPublicKeyAlgorithm() == 4)
												{
													// the first call only reports the size of the key
													lvDSAPrivKey = (byte[]) system.fpc_setlength_dynarr_generic(lvDSAPrivKey, new byte[0], false, true);
													lvDSAPrivKeyRef = new byte[][] { lvDSAPrivKey };
													lvSize = new int[] { 0 };
													composeDSAPrivateKey((byte[])FPrivateKeys.getItem(b1), FCertificates.getCertificate(b), lvDSAPrivKeyRef, lvSize);
													// Same two-pass pattern as the content info: size
													// first, then fill.
													lvDSAPrivKey = (byte[]) system.fpc_setlength_dynarr_generic(lvDSAPrivKeyRef[0], new byte[lvSize[0]], false, true);
													lvDSAPrivKeyRef = new byte[][] { lvDSAPrivKey };
													lvComposed = composeDSAPrivateKey((byte[])FPrivateKeys.getItem(b1), FCertificates.getCertificate(b), lvDSAPrivKeyRef, lvSize);
													lvDSAPrivKey = lvDSAPrivKeyRef[0];
													if (lvComposed)
													{
														lvDSAPrivKey = (byte[]) system.fpc_setlength_dynarr_generic(lvDSAPrivKey, new byte[lvSize[0]], false, true);
														FCertificates.getCertificate(b).loadKeyFromBuffer(lvDSAPrivKey);
														break;
													}
												}
											}
										}
										result = 0;
									}
									else
									{
										result = lvSafeResult;
									}
								}
							}
						}
					}
				}
				else
				{
					result = 7938;
				}
			}
			else
			{
				result = 7937;
			}
		}
		finally
		{
			Object[] param;
			param = new Object[] { aTag };
			SBUtils.freeAndNil(param);
			aTag = (TElASN1ConstrainedTag) param[0];
		}
		return result;
	}

	/**
	 * Parses the authenticated safe as one SEQUENCE of content infos and processes each in order.
	 * Returns 0 only if every element loads and is processed.
	 */
	protected final int processAuthenticatedSafe(byte[] value) 
	{
		int result;
		byte[] lvSafeContents;
		byte[][] lvSafeContentsRef;
		int[] lvSize;
		TElASN1ConstrainedTag aSafeContents;
		TElASN1ConstrainedTag lvSafeList;
		TElASN1CustomTag lvTag;
		TElPKCS7Message lvSafeInfo;
		int a;
		int b;
		lvSafeContents = new byte[0];
		aSafeContents = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (aSafeContents.loadFromBuffer(value) && aSafeContents.getCount() == 1)
			{
				if (aSafeContents.getField(0).getIsConstrained() && ((aSafeContents.getField(0).getTagId() & 0xFF) == 48))
				{
					lvSafeList = (TElASN1ConstrainedTag)aSafeContents.getField(0);
					result = 0;
					a = lvSafeList.getCount() - 1;
					for (b = 0; b <= a; b++)
					{
						// Every element of the safe list must be a SEQUENCE. Anything else stops
						// with a format error.
						if (!lvSafeList.getField(b).getIsConstrained() || ((lvSafeList.getField(b).getTagId() & 0xFF) != 48))
						{
							result = 7942;
							break;
						}
						lvSafeInfo = new TElPKCS7Message();
						try
						{
							// the first call only reports the size of the encoded tag
							lvSafeContents = (byte[]) system.fpc_setlength_dynarr_generic(lvSafeContents, new byte[0], false, true);
							lvTag = lvSafeList.getField(b);
							lvSafeContentsRef = new byte[][] { lvSafeContents };
							lvSize = new int[] { 0 };
							lvTag.saveToBuffer(lvSafeContentsRef, lvSize);
							// The first call reports the encoded length of the tag. The buffer is
							// sized to it, and the second call writes the DER bytes into it.
							lvSafeContents = (byte[]) system.fpc_setlength_dynarr_generic(lvSafeContentsRef[0], new byte[lvSize[0]], false, true);
							lvTag = lvSafeList.getField(b);
							lvSafeContentsRef = new byte[][] { lvSafeContents };
							lvTag.saveToBuffer(lvSafeContentsRef, lvSize);
							lvSafeContents = (byte[]) system.fpc_setlength_dynarr_generic(lvSafeContentsRef[0], new byte[lvSize[0]], false, true);
							if (lvSafeInfo.loadFromBuffer(lvSafeContents) == 0)
							{
								// In check-format-only mode the contents are not processed, and
								// this result ends the loop after the first well-formed safe.
								result = !getCheckFormatOnly() ? processSafeContents(lvSafeInfo) : 7959;
							}
							else
							{
								result = 7942;
							}
						}
						finally
						{
							Object[] param;
							param = new Object[] { lvSafeInfo };
							SBUtils.freeAndNil(param);
							lvSafeInfo = (TElPKCS7Message) param[0];
						}
						// Processing stops at the first safe that fails, so safes after it are
						// never read.
						if (result != 0)
						{
							break;
						}
					}
				}
				else
				{
					result = 7942;
				}
			}
			else
			{
				result = 7937;
			}
		}
		finally
		{
			Object[] param;
			param = new Object[] { aSafeContents };
			SBUtils.freeAndNil(param);
			aSafeContents = (TElASN1ConstrainedTag) param[0];

			lvSafeContentsRef = new byte[][] { lvSafeContents };
			SBUtils.releaseArray(lvSafeContentsRef);
		}
		return result;
	}

}
