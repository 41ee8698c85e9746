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
    /**
     * Stored and returned without change here. Nothing in this part of the class reads it.
     */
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

    protected final int processMACData(TElASN1ConstrainedTag macDataSeq, byte[] authSafeData)
    {
        int result = 0;
        boolean[] macIgnoreFailed = new boolean[0];
        byte[] res = SBUtils.emptyArray();
        byte[] key = SBUtils.emptyArray();

        try
        {
            if (((((int)(macDataSeq.getTagId())) & 0xFF) != (0x10 | 0x20))
                || !(macDataSeq.getCount() >= 2 && macDataSeq.getCount() <= 3)
                || !macDataSeq.getField(0).getIsConstrained()
                || !(((int)(macDataSeq.getField(0).getTagId()) & 0xFF) == (0x10 | 0x20)))
            {
                return 7943;
            }

            TElASN1ConstrainedTag macSeq = (TElASN1ConstrainedTag)macDataSeq.getField(0);

            if (!(macSeq.getCount() == 2))
            {
                return 7943;
            }

            {
                byte[][] rightArray__ = new byte[1][];
                rightArray__[0] = FDigestAlgorithm;
                byte[][] rightArray___ = new byte[1][];
                rightArray___[0] = FDigestAlgorithmParams;
                result = SBPKCS7Utils.processAlgorithmIdentifier(macSeq.getField(0) , rightArray__, rightArray___, false);
                FDigestAlgorithm = rightArray__[0];
                FDigestAlgorithmParams = rightArray___[0];
            }

            if (result != 0)
            {
                return 7943;
            }

            int hashAlgorithm = SBConstants.getHashAlgorithmByOID(FDigestAlgorithm);
            // unrecognised digest OID: fall back to the default hash algorithm
            if (hashAlgorithm == 32767)
            {
                hashAlgorithm = 28929;
            }
            int digestSize = SBUtils.getDigestSizeBits(hashAlgorithm) >>> 3;
            int hmacAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);

            if ((((int)(macSeq.getField(1).getTagId()) & 0xFF) != 4) || macSeq.getField(1).getIsConstrained())
            {
                return 7943;
            }

            FDigest = ((TElASN1SimpleTag)(macSeq.getField(1))).getContent();

            if ((((int)(macDataSeq.getField(1).getTagId()) & 0xFF) != 4) || macDataSeq.getField(1).getIsConstrained())
            {
                return 7943;
            }

            FSalt = ((TElASN1SimpleTag)(macDataSeq.getField(1))).getContent();

            if ((macDataSeq.getCount() == 3))
            {
                if (((((int)(macDataSeq.getField(2).getTagId()) & 0xFF) != 2) || macDataSeq.getField(2).getIsConstrained()))
                {
                    return 7943;
                }

                FIterations = SBPKCS12.bufToInt(((TElASN1SimpleTag)(macDataSeq.getField(2))).getContent());
            }
            else
            {
                FIterations = 1;
            }

            if ((FPassword != null ? FPassword.length() : 0) == 0)
            {
                if (FUseEmptyPasswordWorkaround)
                {
                    macIgnoreFailed = (boolean[])system.fpc_setlength_dynarr_generic(macIgnoreFailed, new boolean /* dynamic array */ [2], false, true);
                    macIgnoreFailed[0] = false;
                    macIgnoreFailed[1] = true;
                }
                else
                {
                    macIgnoreFailed = (boolean[])system.fpc_setlength_dynarr_generic(macIgnoreFailed, new boolean /* dynamic array */ [1], false, true);
                    macIgnoreFailed[0] = false;
                }
            }
            else
            {
                macIgnoreFailed = (boolean[])system.fpc_setlength_dynarr_generic(macIgnoreFailed, new boolean /* dynamic array */ [1], false, true);
                macIgnoreFailed[0] = false;
            }

            int i = (macIgnoreFailed != null ? macIgnoreFailed.length : 0) - 1;
            int iter = -1;
            result = 7953;

            while (i > iter)
            {
                iter++;

                key = deriveKeyFromPassword(FPassword, FSalt, (byte)3, hashAlgorithm, FIterations, digestSize, macIgnoreFailed[iter]);

                TElHMACKeyMaterial hmc = new TElHMACKeyMaterial(null);
                hmc.setKey(key);
                TElHashFunction hf = new TElHashFunction(hmacAlgorithm, hmc);
                hf.update(authSafeData, 0, authSafeData != null ? authSafeData.length : 0);
                res = hf.finish();
                Object[] tempObjects29 = new Object[] { hf };
                SBUtils.freeAndNil(tempObjects29);
                hf = (TElHashFunction)tempObjects29[0];
                Object[] tempObjects30 = new Object[] { hmc };
                SBUtils.freeAndNil(tempObjects30);
                hmc = (TElHMACKeyMaterial)tempObjects30[0];

                if ((res != null ? res.length : 0) == (FDigest != null ? FDigest.length : 0))
                {
                    if (SBBufferUtils.compareMem(res, FDigest))
                    {
                        result = 0;
                        break;
                    }
                    else
                    {
                        result = 7953;
                    }
                }
                else
                {
                    result = 7953;
                }

            }

            return result;
        }
        finally
        {
            byte[][] leftArray_ = new byte[1][];
            leftArray_[0] = key;
            SBUtils.releaseArray(leftArray_);
            key = leftArray_[0];
            byte[][] leftArray__ = new byte[1][];
            leftArray__[0] = res;
            SBUtils.releaseArray(leftArray__);
            res = leftArray__[0];
            boolean[][] leftArray___ = new boolean[1][];
            leftArray___[0] = macIgnoreFailed;
            SBUtils.releaseArray(leftArray___);
            macIgnoreFailed = leftArray___[0];
        }
    }

    protected final int processSafeContents(TElPKCS7Message message)
    {
        int result = 0;

        switch (message.getContentType().fpcOrdinal())
        {
            case 0:
                result = processSafeBags(message.getData());
                break;

            case 5:
                result = processEncryptedSafeBags(message);
                break;

            default:
                result = 7944;
        }

        return result;
    }

    protected final int processSafeBags(byte[] safeContentsData)
    {
        int result = 0;
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();

        try
        {
            boolean buildResult = tag.loadFromBuffer(safeContentsData);

            if (buildResult)
            {
                if (tag.getCount() != 1)
                {
                    return 7944;
                }

                if (!((((int)(tag.getField(0).getTagId()) & 0xFF) == (0x10 | 0x20)) && tag.getField(0).getIsConstrained()))
                {
                    return 7944;
                }

                TElASN1ConstrainedTag bagsTag = (TElASN1ConstrainedTag)tag.getField(0);
                int i = bagsTag.getCount() - 1;
                int iter = -1;

                while (i >= 0)
                {
                    iter++;

                    if (!((((int)(bagsTag.getField(iter).getTagId()) & 0xFF) == (0x10 | 0x20)) && bagsTag.getField(iter).getIsConstrained()))
                    {
                        result = 7944;
                        break;
                    }

                    result = processSafeBag((TElASN1ConstrainedTag)bagsTag.getField(iter));
                    if (result != 0)
                    {
                        break;
                    }

                    if (i <= iter)
                    {
                        break;
                    }

                }

            }
            else
            {
                result = 7944;
            }

        }
        finally
        {
            Object[] tempObjects31 = new Object[] { tag };
            SBUtils.freeAndNil(tempObjects31);
            tag = (TElASN1ConstrainedTag)tempObjects31[0];
        }

        return result;
    }

	/**
	 * Collects private keys from PKCS#12 safe bags; the three key lists are filled together, so index
	 * n in each refers to the same key.
	 */
	protected final int processSafeBag(TElASN1ConstrainedTag tag) {
        // 7945 is returned unless the bag matches the expected layout; a malformed known bag keeps
        // this code.
        int result = 7945;
        byte[] bytes = SBUtils.emptyArray();
        // SEQUENCE of 2..3 fields: bag OID (6) followed by a constructed [0] (160) value
        if (((tag.getTagId() & 0xFF) == 48) && (tag.getCount() >= 2) && (tag.getCount() <= 3))
        {
        	if ((!tag.getField(0).getIsConstrained()) && ((tag.getField(0).getTagId() & 0xFF) == 6)
            		&& tag.getField(1).getIsConstrained() && ((tag.getField(1).getTagId() & 0xFF) == 160))
            {
        		// The bag OID selects the handler; each handler gets the single constructed child
        		// of the [0] wrapper.
        		bytes = ((TElASN1SimpleTag)tag.getField(0)).getContent();

        		if (SBBufferUtils.compareContent(bytes, SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG))
                {
        			if ((((TElASN1ConstrainedTag)tag.getField(1)).getCount() == 1) &&
        					(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained()))
                    {
        				result = processShroudedKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0));
                    }
                }
                else
        			if (SBBufferUtils.compareContent(bytes, SBPKCS12.SB_OID_CERT_BAG))
                {
        				if ((((TElASN1ConstrainedTag)tag.getField(1)).getCount() == 1) &&
        						(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained()))
                        {
        					result = processCertBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0));
                        }
                }
                else
            		if (SBBufferUtils.compareContent(bytes, SBPKCS12.SB_OID_KEY_BAG))
                    {
            			if ((((TElASN1ConstrainedTag)tag.getField(1)).getCount() == 1) &&
                    			(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained()))
                        {
            				result = processKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0));
                        }
                    }
                    else
                		if (SBBufferUtils.compareContent(bytes, SBPKCS12.SB_OID_CRL_BAG))
                        {
                			if ((((TElASN1ConstrainedTag)tag.getField(1)).getCount() == 1) &&
                        			(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained()))
                            {
                				result = processCRLBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0));
                            }
                        }
                        else
                            // unknown bag types are skipped
            				result = 0;
            }
        }
        return result;
	}

	/**
	 * Re-encodes the bag content and parses it as PrivateKeyInfo; the key, its params and
	 * algorithm OID are added only on success, so the lists stay in step.
	 */
	protected final int processKeyBag(TElASN1ConstrainedTag tag) {
        int result;

        byte[] buffer = new byte[0];
        byte[] OID = new byte[0];
        byte[] PK = new byte[0];
        byte[] PKParams = new byte[0];

        try
        {
            // the first call only reports the size that is needed
            byte[][] bufferRef = {buffer};
            int[] sizeRef = {0};
            tag.saveToBuffer(bufferRef, sizeRef);
            buffer = bufferRef[0];
            int size = sizeRef[0];
            // Sizes the buffer to the reported length before the second call fills it.
            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);
            bufferRef = new byte[][]{buffer};
            sizeRef = new int[]{size};
            tag.saveToBuffer(bufferRef, sizeRef);
            buffer = bufferRef[0];
            // Trims to the length actually written by the second call.
            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[sizeRef[0]], false, true);

            byte[][] OIDRef = {OID};
            byte[][] PKRef = {PK};
            byte[][] PKParamsRef = {PKParams};
            result = processPrivateKeyInfo(buffer, OIDRef, PKRef, PKParamsRef);
            OID = OIDRef[0];
            PK = PKRef[0];
            PKParams = PKParamsRef[0];

            if (result == 0)
            {
            	// PK, PKParams and OID are stored here and then released in the finally block.
            	FPrivateKeys.add(PK);
            	FPrivateKeyParams.add(PKParams);
            	FPrivateKeyAlgorithms.add(OID);
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{buffer});
            SBUtils.releaseArray(new byte[][]{OID});
            SBUtils.releaseArray(new byte[][]{PK});
            SBUtils.releaseArray(new byte[][]{PKParams});
        }

        return result;
	}

/**
 * Decrypts an EncryptedData safe contents with FPassword and parses the resulting bags; returns 0
 * on success or an error code.
 */
protected final int processEncryptedSafeBags(TElPKCS7Message pkcs7Msg) {
	int result;

	byte[] contentBuffer = new byte[0];
    int contentBufferSize = 0;
    byte[] derivedKey = SBUtils.emptyArray();
    byte[] derivedIV = SBUtils.emptyArray();
    int pbeAlgorithm = 0, keyLength = 0, ivLength = 0, iterationCount = 0;
    byte[] salt = SBUtils.emptyArray();
    boolean[] asos = new boolean[0];
    int i = 0;

    try
    {
        pbeAlgorithm = SBConstants.getPBEAlgorithmByOID(pkcs7Msg.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm());
        // 32767 means the content encryption OID is not a known PBE algorithm.
        if (pbeAlgorithm == 32767)
        {
            return 7947;
        }

        if (pbeAlgorithm == 29250)
        {
            // PBES2 is handled by TElPKCS5PBE
            try
            {
                TElPKCS5PBE pbe = new TElPKCS5PBE(pkcs7Msg.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm(), pkcs7Msg.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams());
                try
                {
                    byte[] encryptedContent = pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent();
                    // 32 spare bytes beyond the ciphertext length give decrypt room to write; the
                    // real output length comes back through the size reference.
                    contentBufferSize = (encryptedContent == null ? 0 : encryptedContent.length) + 32;
                    contentBuffer = (byte[]) system.fpc_setlength_dynarr_generic(contentBuffer, new byte[contentBufferSize], false, true);
                    int[] contentBufferSizeRef = {contentBufferSize};
                    pbe.decrypt(encryptedContent, 0, (encryptedContent == null ? 0 : encryptedContent.length),
                            contentBuffer, 0, contentBufferSizeRef, FPassword);
                    contentBufferSize = contentBufferSizeRef[0];
                }
                finally
                {
                    Object[] pbeRef = {pbe};
                    SBUtils.freeAndNil(pbeRef);
                }
            }
            catch (EElPKCS5InvalidParameterError | EElPKCS5UnsupportedError e)
            {
                return 7949;
            }
            catch (Exception e)
            {
                return 7955;
            }
        }
        else
        {
            byte[][] saltRef = {salt};
            int[] iterationCountRef = {0};
            boolean v = SBPKCS12.processPBEAlgorithmParams(pkcs7Msg.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams(), saltRef, iterationCountRef);
            salt = saltRef[0];
            iterationCount = iterationCountRef[0];
            if (!v)
            {
                return 7949;
            }

            int[] keyLengthRef = {0};
            int[] ivLengthRef = {0};
            boolean lengthsKnown = getKeyAndIVLengths(pbeAlgorithm, keyLengthRef, ivLengthRef);
            keyLength = keyLengthRef[0];
            ivLength = ivLengthRef[0];
            // A PBE algorithm whose key and IV lengths are unknown cannot be decrypted here, so it
            // is rejected with 7948.
            if (!lengthsKnown)
            {
                return 7948;
            }

            // with an empty password, the key derived for an empty password is tried as well
            if ((FPassword == null ? 0 : FPassword.length()) != 0 || !FUseEmptyPasswordWorkaround)
            {
                // One attempt when a password is set or the workaround is off; otherwise two,
                // first without and then with the empty-password variant.
                asos = (boolean[]) system.fpc_setlength_dynarr_generic(asos, new boolean[1], false, true);
                asos[0] = false;
            }
            else
            {
                asos = (boolean[]) system.fpc_setlength_dynarr_generic(asos, new boolean[2], false, true);
                asos[0] = false;
                asos[1] = true;
            }

            for (i = 0; i < asos.length; i++)
            {
                // Both key and IV are derived from the same password and salt, with purpose byte 1
                // for the key and 2 for the IV; the last argument selects the empty-password
                // variant for this attempt.
                derivedKey = deriveKeyFromPassword(FPassword, salt, (byte) 1, 28929, iterationCount, keyLength, asos[i]);
                derivedIV = deriveKeyFromPassword(FPassword, salt, (byte) 2, 28929, iterationCount, ivLength, asos[i]);

                byte[] encryptedContent = pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent();
                contentBufferSize = (encryptedContent == null ? 0 : encryptedContent.length);
                contentBuffer = (byte[]) system.fpc_setlength_dynarr_generic(contentBuffer, new byte[contentBufferSize], false, true);

                boolean v2;
                byte[][] contentBufferRef = {contentBuffer};
                int[] contentBufferSizeRef = {contentBufferSize};

                // Only the RC4, 3DES and RC2 PBE variants are decrypted; any other algorithm fails
                // the attempt.
                switch (pbeAlgorithm)
                {
                    case 29185:
                    case 29186:
                        v2 = decryptRC4(pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent(),
                        		contentBufferRef, contentBufferSizeRef, derivedKey);
                        break;
                    case 29187:
                        v2 = decrypt3DES(pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent(),
                        		contentBufferRef, contentBufferSizeRef, derivedKey, derivedIV);
                        break;
                    case 29188:
                    case 29189:
                        v2 = decryptRC2(pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent(),
                        		contentBufferRef, contentBufferSizeRef, derivedKey, derivedIV);
                        break;
                    default:
                        v2 = false;
                        break;
                }
                contentBuffer = contentBufferRef[0];
                contentBufferSize = contentBufferSizeRef[0];

                // decrypted content must start with a SEQUENCE tag
                if (v2 && contentBufferSize > 0)
                {
                    // A wrong key usually still decrypts to bytes, so a leading byte other than 48
                    // (SEQUENCE) is treated as a failed attempt and the next variant is tried.
                    if ((contentBuffer[0] & 0xff) != 48)
                    {
                        v2 = false;
                    }
                }

                if (v2)
                {
                    break;
                }
                // Only the last attempt turns a failure into 7955; earlier failures fall through
                // to the next variant.
                if (asos.length - 1 <= i)
                {
                    return 7955;
                }
            }
        }

        // Trims the buffer to the decrypted length so processSafeBags does not parse trailing
        // padding space.
        contentBuffer = (byte[]) system.fpc_setlength_dynarr_generic(contentBuffer, new byte[contentBufferSize], false, true);
        result = processSafeBags(contentBuffer);
        // Any failure inside the decrypted bags is reported as 7955, not as the nested code.
        return result == 0 ? result : 7955;
    }
    finally
    {
        SBUtils.releaseArray(new byte[][]{salt});
        SBUtils.releaseArray(new byte[][]{derivedKey});
        SBUtils.releaseArray(new byte[][]{derivedIV});
        // Buffers holding derived keys and plaintext are released on every exit path, including
        // the early returns.
        SBUtils.releaseArray(new byte[][]{contentBuffer});
        SBUtils.releaseArray(new boolean[][]{asos});
    }
}

	/**
	 * Returns 0 on success, otherwise an error code; on success exactly one entry is appended to
	 * each of the three key lists.
	 */
	final protected int processShroudedKeyBag(TElASN1ConstrainedTag shrKeyInfo)
	{
		int result;
		byte[] algOID, key, algParams, keyParams, Buf, salt, iv;
		boolean[] modes;
		int i;
		int iterations;
		int[] keyLen = new int[1];
		int[] ivLen = new int[1];
		int innerAlgID;
		int contentLen;
		TElPKCS5PBE involvedPBE;
		TElASN1ConstrainedTag cryptAlgSeq;
		algOID = new byte[0];
		key = new byte[0];
		algParams = new byte[0];
		keyParams = new byte[0];
		Buf = new byte[0];
		modes = new boolean[0];
		iv = SBUtils.emptyArray();
		salt = SBUtils.emptyArray();
		try
		{
			// checking shrouded key format: a SEQUENCE of two elements
			if (!(((int)shrKeyInfo.getTagId() & 0xff) == 48 && shrKeyInfo.getCount() == 2))
			{
				return 7946;
			}

			// trying to obtain encryption AlgID and its parameters
			byte[][] algOIDRef = new byte[][]{algOID};
			byte[][] algParamsRef = new byte[][]{algParams};
			int algIdRes = SBPKCS7Utils.processAlgorithmIdentifier(shrKeyInfo.getField(0), algOIDRef, algParamsRef, false);
			algOID = algOIDRef[0];
			algParams = algParamsRef[0];
			if (algIdRes != 0)
			{
				return 7946;
			}

			// determining encryption algorithm
			innerAlgID = SBConstants.getPBEAlgorithmByOID(algOID);
			// 32767 means the OID was not matched to a PBE algorithm, so it is reported separately
			// from a malformed structure.
			if (innerAlgID == 32767)
			{
				return 7947;
			}

			// obtaining information about encryption algorithm
			int[] keyLenOut = new int[]{keyLen[0]};
			int[] ivLenOut = new int[]{ivLen[0]};
			if (getKeyAndIVLengths(innerAlgID, keyLenOut, ivLenOut))
			{
				keyLen[0] = keyLenOut[0];
				ivLen[0] = ivLenOut[0];
			}
			else
			{
				// The lengths are copied back even on failure, before returning 7948.
				keyLen[0] = keyLenOut[0];
				ivLen[0] = ivLenOut[0];
				return 7948;
			}

			// checking encrypted content type: a primitive OCTET STRING
			if (!(!shrKeyInfo.getField(1).getIsConstrained() && ((int)shrKeyInfo.getField(1).getTagId() & 0xff) == 4))
			{
				return 7946;
			}

			// parsing algorithm parameters
			cryptAlgSeq = TElASN1ConstrainedTag.createInstance();
			try
			{
				if (!(cryptAlgSeq.loadFromBuffer(algParams) && cryptAlgSeq.getCount() == 1 && cryptAlgSeq.getField(0).getIsConstrained() && ((int)cryptAlgSeq.getField(0).getTagId() & 0xff) == 48))
				{
					return 7946;
				}

				// Every algorithm except 29250 takes salt and iteration count here; 29250 is
				// handed whole to TElPKCS5PBE.
				if (innerAlgID != 29250)
				{
					// parameters are salt (OCTET STRING) and iterations count (INTEGER)
					if (!(((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getCount() == 2
						 && !((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(0).getIsConstrained() && ((int)((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(0).getTagId() & 0xff) == 4
						 && !((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(1).getIsConstrained() && ((int)((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(1).getTagId() & 0xff) == 2))
					{
						return 7946;
					}

					// obtaining salt and iterations count
					salt = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(0))).getContent();
					iterations = SBPKCS12.bufToInt(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)cryptAlgSeq.getField(0)).getField(1))).getContent());

					// with an empty password and the workaround enabled, a second derivation mode is tried as well
					if ((FPassword == null ? 0 : FPassword.length()) == 0 && FUseEmptyPasswordWorkaround)
					{
						modes = (boolean[])system.fpc_setlength_dynarr_generic(modes, new boolean[2], false, true);
						modes[0] = false;
						modes[1] = true;
					}
					else
					{
						modes = (boolean[])system.fpc_setlength_dynarr_generic(modes, new boolean[1], false, true);
						modes[0] = false;
					}

					// trying to decrypt private key data with derived Key and IV
					result = 7955;
					for (i = 0; i < modes.length; i++)
					{
						// The same salt and iteration count feed both derivations; only the id
						// byte, 1 for the key and 2 for the IV, differs.
						key = deriveKeyFromPassword(FPassword, salt, (byte)1, 28929, iterations, keyLen[0], modes[i]);
						iv = deriveKeyFromPassword(FPassword, salt, (byte)2, 28929, iterations, ivLen[0], modes[i]);
						byte[] content = ((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent();
						contentLen = content != null ? content.length : 0;
						// Buf gets the ciphertext length; the decrypt call reports the real
						// plaintext length back through contentLenOut.
						Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[contentLen], false, true);

						boolean decryptRes;
						byte[][] BufRef = new byte[][]{Buf};
						int[] contentLenOut = new int[]{contentLen};
						switch (innerAlgID)
						{
							// decrypting using RC4
							case 29185:
							case 29186:
								{
									decryptRes = decryptRC4(((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent(), BufRef, contentLenOut, key);
									break;
								}
							// decrypting using 3DES
							case 29187:
								{
									decryptRes = decrypt3DES(((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent(), BufRef, contentLenOut, key, iv);
									break;
								}
							// decrypting using RC2
							case 29188:
							case 29189:
								{
									decryptRes = decryptRC2(((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent(), BufRef, contentLenOut, key, iv);
									break;
								}
							default:
								// Returning inside the loop still runs both finally blocks, so the
								// working arrays are released.
								return 7948;
						}
						Buf = BufRef[0];
						contentLen = contentLenOut[0];

						if (decryptRes)
						{
							// truncating Buf to the actual decrypted length
							Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[contentLen], false, true);
							byte[][] algOIDOut = new byte[][]{algOID};
							byte[][] keyOut = new byte[][]{key};
							byte[][] keyParamsOut = new byte[][]{keyParams};
							result = processPrivateKeyInfo(Buf, algOIDOut, keyOut, keyParamsOut);
							algOID = algOIDOut[0];
							key = keyOut[0];
							keyParams = keyParamsOut[0];
							// A parse failure in the first pass falls through to the second, and
							// the last pass's code is returned.
							if (result == 0)
							{
								FPrivateKeys.add(key);
								FPrivateKeyParams.add(keyParams);
								FPrivateKeyAlgorithms.add(algOID);
								// The three lists are appended together so one index addresses
								// key, parameters and algorithm alike.
								break;
							}
						}
					}
				}
				else
				{
					// PBES2
					try
					{
						involvedPBE = new TElPKCS5PBE(algOID, algParams);
						try
						{
							if (((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent() != null)
							{
								contentLen = ((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent().length;
							}
							else
							{
								contentLen = 0;
							}

							// output buffer gets 32 extra bytes
							Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[contentLen + 32], false, true);
							int[] contentLenOut = new int[]{contentLen + 32};
							involvedPBE.decrypt(((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent(), 0, ((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent() != null ? ((TElASN1SimpleTag)shrKeyInfo.getField(1)).getContent().length : 0
								, Buf, 0, contentLenOut, FPassword);
							contentLen = contentLenOut[0];
						}
						finally
						{
							Object[] pbeRef = new Object[]{involvedPBE};
							SBUtils.freeAndNil(pbeRef);
							involvedPBE = (TElPKCS5PBE)pbeRef[0];
						}
					}
					catch (EElPKCS5InvalidParameterError | EElPKCS5UnsupportedError e)
					{
						return 7949;
					}
					catch (Exception e)
					{
						return 7955;
					}

					// truncating Buf to the actual decrypted length
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[contentLen], false, true);
					byte[][] algOIDOut = new byte[][]{algOID};
					byte[][] keyOut = new byte[][]{key};
					byte[][] keyParamsOut = new byte[][]{keyParams};
					result = processPrivateKeyInfo(Buf, algOIDOut, keyOut, keyParamsOut);
					algOID = algOIDOut[0];
					key = keyOut[0];
					keyParams = keyParamsOut[0];
					// This branch makes a single attempt, so a non-zero code from parsing is
					// returned unchanged.
					if (result == 0)
					{
						FPrivateKeys.add(key);
						FPrivateKeyParams.add(keyParams);
						FPrivateKeyAlgorithms.add(algOID);
					}
				}
			}
			finally
			{
				Object[] seqRef = new Object[]{cryptAlgSeq};
				SBUtils.freeAndNil(seqRef);
				cryptAlgSeq = (TElASN1ConstrainedTag)seqRef[0];
			}

			return result;
		}
		finally
		{
			// Runs on every exit path, including early returns and exceptions.
			SBUtils.releaseArray(new byte[][]{algOID});
			SBUtils.releaseArray(new byte[][]{key});
			SBUtils.releaseArray(new byte[][]{algParams});
			SBUtils.releaseArray(new byte[][]{salt});
			SBUtils.releaseArray(new byte[][]{iv});
			SBUtils.releaseArray(new byte[][]{keyParams});
			SBUtils.releaseArray(new byte[][]{Buf});
			SBUtils.releaseArray(new boolean[][]{modes});
		}
	}

    /**
     * PKCS#12 message (.pfx/.p12). Holds the certificates and CRLs found in the
     * message and processes its bags and private keys.
     */
    /**
     * The procedure processes a certificate bag.
     */
    protected final int processCertBag(TElASN1ConstrainedTag ACertBag) {

        TElX509Certificate Cert;
        int result;

        /* SEQUENCE of two elements */
        if (!(((ACertBag.getTagId() & 0xFF) == 48) &&
                (ACertBag.getCount() == 2))) {
            return 7950;
        }

        result = 0;

        /* OBJECT IDENTIFIER followed by a constructed [0] */
        if ((ACertBag.getField(0).getIsConstrained()) ||
                ((ACertBag.getField(0).getTagId() & 0xFF) != 6) ||
                !(ACertBag.getField(1).getIsConstrained()) ||
                ((ACertBag.getField(1).getTagId() & 0xFF) != 160)) {
            return 7950;
        }

        /* make sure that this is an X509 certificate */

        if (!(SBBufferUtils.compareContent(((TElASN1SimpleTag) ACertBag.getField(0)).getContent(),
                SBPKCS12.SB_OID_CERT_TYPE_X509))) {
            return 7951;
        }

        // The [0] wrapper must contain exactly one primitive OCTET STRING, which holds the encoded
        // certificate.
        if ((((TElASN1ConstrainedTag) ACertBag.getField(1))).getCount() != 1) {
            return 7950;
        }

        if ((((TElASN1ConstrainedTag) ACertBag.getField(1))).getField(0).getIsConstrained()) {
            return 7950;
        }

        /* OCTET STRING */
        if (((((TElASN1ConstrainedTag) ACertBag.getField(1))).getField(0).getTagId() & 0xFF) != 4) {
            return 7950;
        }

        /* ASN.1 structure is ok; now let make a certificate out of it */

        Cert = new TElX509Certificate(null);
        // The certificate is given the message's crypto provider manager before it is loaded.
        Cert.setCryptoProviderManager(FCryptoProviderManager);

        // The result of loadFromBuffer is not checked, so the certificate is added to
        // FCertificates whether or not it loaded.
        Cert.loadFromBuffer(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ACertBag.getField(1))).getField(0)).
                getContent());

        FCertificates.add(Cert, true);

        Object[] tmpuO0 = new Object[]{Cert};
        SBUtils.freeAndNil(tmpuO0);
        Cert = (TElX509Certificate) (tmpuO0[0]);

        return result;
    }

    /**
     * The procedure processes CRL bags.
     */
    protected final int processCRLBag(TElASN1ConstrainedTag ACRLBag) {

        byte[] ms;
        int mssize;
        TElCertificateRevocationList CRL;
        int result;

        result = 0;
        ms = SBUtils.emptyArray();
        /* SEQUENCE */
        if (!(ACRLBag.checkType((byte) 48, true))) {
            return 7957;
        }

        if (!(ACRLBag.getCount() == 2)) {
            return 7957;
        }

        /* OBJECT IDENTIFIER followed by a constructed [0] */
        if ((ACRLBag.getField(0).getIsConstrained()) || ((ACRLBag.getField(0).getTagId() & 0xFF) != 6)
                || !(ACRLBag.getField(1).getIsConstrained()) || ((ACRLBag.getField(1).getTagId() & 0xFF) != 160)) {
            return 7957;
        }

        /* make sure that we're talking about an X509 CRL here */

        if (!(SBBufferUtils.compareContent(((TElASN1SimpleTag) ACRLBag.getField(0)).getContent(),
                SBPKCS12.SB_OID_CRL_TYPE_X509))) {
            return 7958;
        }

        if (!(((TElASN1ConstrainedTag) ACRLBag.getField(1)).getCount() == 1)) {
            return 7957;
        }

        /* OCTET STRING */
        if ((((TElASN1ConstrainedTag) ACRLBag.getField(1)).getField(0).getIsConstrained()) || 
        		((((TElASN1ConstrainedTag) ACRLBag.getField(1)).getField(0).getTagId() & 0xFF) != 4)) {
            return 7957;
        }

        /* ASN.1 structure is ok; now let make a CRL out of it */

        ms = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ACRLBag.getField(1)).getField(0)).getContent();
        CRL = new TElCertificateRevocationList(null);
        
        try {
            // A null content is loaded with length 0.
            mssize = ms != null ? ms.length : 0;
            /* a CRL that fails to load is skipped */
            if (CRL.loadFromBuffer(ms, 0, mssize) == 0) {
                // A CRL is added only when loadFromBuffer returns 0. The result of this method
                // stays 0 either way.
                FCRLs.add(CRL);
            }
        } finally {
            // The local CRL object is freed in every case, including after it has been added to
            // FCRLs.
            Object[] tmpuO1 = new Object[]{CRL};
            SBUtils.freeAndNil(tmpuO1);
            CRL = (TElCertificateRevocationList) (tmpuO1[0]);
        }

        return result;
    }

    /**
     * The procedure parses a PrivateKeyInfo structure and returns its
     * algorithm, private key and algorithm parameters.
     */
    protected final int processPrivateKeyInfo(byte[] APrivateKeyInfo, byte[][] AAlgorithm,
                                              byte[][] AKey, byte[][] AAlgorithmParameters) {

        TElASN1ConstrainedTag PrivateKeyInfo = null;
        int result;
        byte[] tmpAlgorithmParameters;

        tmpAlgorithmParameters = new byte[0];
        PrivateKeyInfo = TElASN1ConstrainedTag.createInstance();
        Object[] tmpuO
                = new Object[]{PrivateKeyInfo};
        try {
            if (!(PrivateKeyInfo.loadFromBuffer(APrivateKeyInfo))) {
                return 7955;
            }

            // The outer wrapper must hold exactly one constructed SEQUENCE; the parse then
            // continues inside it.
            if (!(PrivateKeyInfo.getCount() == 1) ||
                    !(PrivateKeyInfo.getField(0).getIsConstrained()) ||
                    !((PrivateKeyInfo.getField(0).getTagId() & 0xFF) == 48)) {
                return 7952;
            }

            /* now we are only interested in the first element */

            PrivateKeyInfo = ((TElASN1ConstrainedTag) (PrivateKeyInfo.getField(0)));

            /* the following sequence should be present:
             *
             * PrivateKeyInfo ::= SEQUENCE {
             *   version Version,
             *   privateKeyAlgorithm AlgorithmIdentifier {{PrivateKeyAlgorithms}},
             *   privateKey PrivateKey,
             *   attributes [0] IMPLICIT Attributes OPTIONAL
             * }
             *
             * Version ::= INTEGER
             *
             * PrivateKey ::= OCTET STRING
             *
             * Attributes ::= SET OF Attribute
             */

            /* parse version */

            result = 7952;

            // Three fields are required and a fourth, the optional attributes, is allowed; any
            // other count is rejected with the structure error.
            if (PrivateKeyInfo.getCount() < 3) {
                return result;
            }

            if (PrivateKeyInfo.getCount() > 4) {
                return result;
            }

            /* version may only be 0 */

            if ((PrivateKeyInfo.getField(0).getIsConstrained()) ||
                    ((PrivateKeyInfo.getField(0).getTagId() & 0xFF) != 2) ||
                    !(SBBufferUtils.compareContent(
                            ((TElASN1SimpleTag) PrivateKeyInfo.getField(0)).getContent(),
                            SBBufferUtils.getByteArrayFromByte((byte) 0x00)))) {
                return result;
            }

            /* at this moment we have version parsed, parse algorithm identifier now */

            {
                // The out parameters are passed through one-element holders. AAlgorithm is written
                // back even when processAlgorithmIdentifier fails.
                byte[][] tmpuVarAlgorithm = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpuVarAlgorithm, 0);
                tmpuVarAlgorithm[0] = AAlgorithm[0];

                byte[][] tmpuVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpuVar, 0);
                tmpuVar[0] = tmpAlgorithmParameters;

                result = SBPKCS7Utils.processAlgorithmIdentifier(PrivateKeyInfo.getField(1), tmpuVarAlgorithm,
                        tmpuVar, false);

                AAlgorithm[0] = tmpuVarAlgorithm[0];
                tmpAlgorithmParameters = tmpuVar[0];
            }

            if (result != 0) {
                return result;
            }

            /* and the private key now */

            result = 7952;

            if ((PrivateKeyInfo.getField(2).getIsConstrained()) ||
                    ((PrivateKeyInfo.getField(2).getTagId() & 0xFF) != 4)) {
                return result;
            }

            // AKey and AAlgorithmParameters are set only after every check has passed. Earlier
            // returns can leave AAlgorithm already changed.
            AKey[0] = ((TElASN1SimpleTag) PrivateKeyInfo.getField(2)).getContent();

            AAlgorithmParameters[0] = SBBufferUtils.cloneArray(tmpAlgorithmParameters);

            result = 0;
            /* we do not care about any attributes for now */
        } finally {
            // Frees the outer parsed tag held in tmpuO, not the inner SEQUENCE that PrivateKeyInfo
            // was reassigned to.
            SBUtils.freeAndNil(tmpuO);
            PrivateKeyInfo = (TElASN1ConstrainedTag) (tmpuO[0]);
        }

        return result;
    }

    /**
     * The procedure derives the key from a password, a salt and a block ID
     * (diversifier), as done for PKCS#12.
     */
    protected final byte[] deriveKeyFromPassword(String APassword, byte[] ASalt, byte ABlockID, int AHashAlgorithm, 
    		int AIterations, int AHashSize, boolean ABMPDoubleDelimited) {
        try {
            TMessageDigest128 hash2 = new TMessageDigest128();
            TMessageDigest160 hash = new TMessageDigest160();
            byte[] tempI = new byte[0];
            byte[] aidummy = new byte[0];
            byte[] sp = new byte[0];
            byte[] ai = new byte[0];
            byte[] s = new byte[0];
            byte[] passwordBS = new byte[0];
            byte[] hashres = new byte[0];
            byte[] i = SBUtils.emptyArray();
            int i2c;
            int j;
            int SPPos;
            byte[] ap;
            int ap_size;
            int DigestSize;
            int HashBlockSize;
            int key_size = AHashSize;

            try {
                // The password becomes a UTF-16 byte string with its byte order changed, then two
                // zero bytes are appended below. So "ab" gives 4 bytes plus 2 zeros, 6 in all.
                passwordBS = SBStrUtils.unicodeChangeEndianness(SBStrUtils.strToWideStr(APassword));
                int tmpPasswordBSLen = passwordBS != null ? passwordBS.length : 0;
                passwordBS = (byte[]) system.fpc_setlength_dynarr_generic(passwordBS, new byte[tmpPasswordBSLen + 2], false, true);
                /* the password is terminated with two zero bytes */
                passwordBS[tmpPasswordBSLen] = 0;
                passwordBS[tmpPasswordBSLen + 1] = 0;

                // Digests wider than 256 bits use a 128-byte block, all others 64 bytes; every
                // buffer below (ai, s, sp, each block of I) is sized in these units.
                if (SBUtils.getDigestSizeBits(AHashAlgorithm) > 256) {
                    HashBlockSize = 128;
                } else {
                    HashBlockSize = 64;
                }

                // The 20 and 16 byte digest sizes are fixed here for the two algorithms handled by
                // their own hash routines; any other id takes its size from getDigestSizeBits,
                // e.g. 256 bits gives 32.
                if (AHashAlgorithm == 28929) {
                    /* SHA-1 */
                    DigestSize = 20;
                } else if (AHashAlgorithm == 28930) {
                    /* MD5 */
                    DigestSize = 16;
                } else if (AHashAlgorithm == 32767) {
                    // For this id the derivation stops at once and returns an empty key, whatever
                    // AHashSize asks for.
                    return new byte[0];
                } else {
                    DigestSize = SBUtils.getDigestSizeBits(AHashAlgorithm) >>> 3;
                }

                ai = (byte[]) system.fpc_setlength_dynarr_generic(ai, new byte[HashBlockSize], false, true);
                for (i2c = 0; i2c < (ai != null ? ai.length : 0); i2c++) {
                    ai[i2c] = ABlockID;
                }

                /* salt repeated up to a multiple of the hash block size */
                j = ((ASalt != null ? ASalt.length : 0) / (HashBlockSize)) + (((ASalt != null ? ASalt.length : 0) % (HashBlockSize) != 0) ? 1 : 0);
                // An empty or null salt gives an empty s rather than a block of zeros.
                if ((ASalt != null ? ASalt.length : 0) > 0) {
                    s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[j * (HashBlockSize)], false, true);
                    for (i2c = 0; i2c < s.length; i2c += (ASalt != null ? ASalt.length : 0)) {
                        // The last copy is cut short when the block does not divide evenly by the
                        // salt length.
                        if ((ASalt != null ? ASalt.length : 0) > s.length - i2c) {
                            SBBufferUtils.sbMove(ASalt, 0, s, i2c, s.length - i2c);
                        } else {
                            SBBufferUtils.sbMove(ASalt, 0, s, i2c, (ASalt != null ? ASalt.length : 0));
                        }
                    }
                } else {
                    s = SBUtils.emptyArray();
                }

                /* password repeated up to a multiple of the hash block size */
                j = (passwordBS != null ? passwordBS.length : 0) / (HashBlockSize);
                j = j + ((passwordBS != null ? passwordBS.length : 0) % (HashBlockSize) != 0 ? 1 : 0);
                // An empty password normally contributes nothing to I. With ABMPDoubleDelimited
                // set, its two terminating zero bytes are still repeated over a block.
                if ((APassword == null ? 0 : APassword.length()) > 0 || ((ABMPDoubleDelimited) && 
                		((passwordBS != null ? passwordBS.length : 0) > 0))) {
                    sp = (byte[]) system.fpc_setlength_dynarr_generic(sp, new byte[j * (HashBlockSize)], false, true);
                    for (i2c = 0; i2c < sp.length; i2c += (passwordBS != null ? passwordBS.length : 0)) {
                        if ((passwordBS != null ? passwordBS.length : 0) > sp.length - i2c) {
                            SBBufferUtils.sbMove(passwordBS, 0, sp, i2c, sp.length - i2c);
                        } else {
                            SBBufferUtils.sbMove(passwordBS, 0, sp, i2c, (passwordBS != null ? passwordBS.length : 0));
                        }
                    }
                } else {
                    sp = SBUtils.emptyArray();
                }

                i = SBBufferUtils.sbConcatArrays(s, sp);

                // Number of digest-sized rounds needed to cover the key, rounded up. With SHA-1
                // and a 24-byte key, count = 2 and 40 bytes are produced.
                int count = (key_size / DigestSize);
                if ((key_size % DigestSize != 0)) {

                    count++;
                }

                ap = new byte[0];
                ap_size = 0;

                TLInt A;
                TLInt B;
                TLInt C;
                TLInt one;
                TLInt key_mod;

                TLInt[] tlis = new TLInt[1];
                SBMath.lCreate(tlis);
                A = tlis[0];

                TLInt[] tlis1 = new TLInt[1];
                SBMath.lCreate(tlis1);
                B = tlis1[0];

                TLInt[] tlis2 = new TLInt[1];
                SBMath.lCreate(tlis2);
                C = tlis2[0];

                TLInt[] tlis3 = new TLInt[1];
                SBMath.lCreate(tlis3);
                one = tlis3[0];

                // key_mod is built from a fresh value shifted left by HashBlockSize >>> 2, that is
                // 16 for 64-byte blocks, and is only used as the modulus for each block of I.
                TLInt[] tlis4 = new TLInt[1];
                SBMath.lCreate(tlis4);
                TLInt[] tlis5 = new TLInt[]{tlis4[0]};
                SBMath.lShiftLeft(tlis5, HashBlockSize >>> 2);
                key_mod = tlis5[0];

                for (i2c = 0; i2c < count; i2c++) {
                    // Each round hashes the diversifier block followed by the current I, which
                    // earlier rounds have already updated.
                    aidummy = SBBufferUtils.sbConcatArrays(ai, i);

                    if (AHashAlgorithm == 28929) {
                        calculateHashSHA1(aidummy, aidummy != null ? aidummy.length : 0, AIterations).fpcDeepCopy(hash);
                        hashres = SBBufferUtils.digestToByteArray160(hash);
                    } else if (AHashAlgorithm == 28930) {
                        calculateHashMD5(aidummy, aidummy != null ? aidummy.length : 0, AIterations).fpcDeepCopy(hash2);
                        hashres = SBBufferUtils.digestToByteArray128(hash2);
                    } else if (AHashAlgorithm == 32767) {
                        hashres = new byte[0];
                    } else {
                        hashres = calculateHashOth(AHashAlgorithm, aidummy, aidummy != null ? aidummy.length : 0, AIterations);
                    }

                    /* hash result repeated over one hash block */
                    aidummy = (byte[]) system.fpc_setlength_dynarr_generic(aidummy, new byte[HashBlockSize], false, true);
                    // Whole copies of the digest first, then a partial copy in the remaining tail.
                    // With a 20-byte digest and a 64-byte block that is three copies (60 bytes)
                    // plus 4 bytes.
                    for (j = 0; j <= (HashBlockSize / DigestSize - 1); j++) {
                        SBBufferUtils.sbMove(hashres, 0, aidummy, (j) * DigestSize, (DigestSize));
                    }

                    SBBufferUtils.sbMove(hashres, 0, aidummy, (HashBlockSize / DigestSize) * DigestSize, HashBlockSize % DigestSize);

                    // SPPos is the index of the last block of I. A 64-byte s and a 64-byte sp give
                    // blocks 0 and 1.
                    SPPos = ((s != null ? s.length : 0) + (sp != null ? sp.length : 0)) / (HashBlockSize);
                    SPPos = SPPos - 1;

                    /* every block of I becomes (block + hash block + 1) mod key_mod */
                    for (j = 0; j <= SPPos; j++) {
                        tempI = (byte[]) system.fpc_setlength_dynarr_generic(tempI, new byte[HashBlockSize], false, true);
                        int offset = j * HashBlockSize;
                        SBBufferUtils.sbMove(i, offset, tempI, 0, HashBlockSize);

                        TLInt[] tlisA = new TLInt[]{A};
                        SBMath.pointerToLInt(tlisA, tempI, HashBlockSize);
                        TLInt tmpA = tlisA[0];

                        TLInt[] tlisB = new TLInt[]{B};
                        SBMath.pointerToLInt(tlisB, aidummy, aidummy != null ? aidummy.length : 0);
                        TLInt tmpB = tlisB[0];

                        TLInt[] tlisC = new TLInt[]{C};
                        SBMath.lAdd(tmpA, tmpB, tlisC);
                        C = tlisC[0];

                        TLInt[] tlisSum = new TLInt[]{tmpA};
                        SBMath.lAdd(C, one, tlisSum);
                        A = tlisSum[0];

                        TLInt[] tlisMod = new TLInt[]{tmpB};
                        SBMath.lModEx(A, key_mod, tlisMod);
                        B = tlisMod[0];

                        byte[][] tmpBlock = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpBlock, 0);
                        tmpBlock[0] = tempI;
                        int[] blockLen = new int[]{HashBlockSize};
                        // blockLen is passed in as the block size and carries back the length
                        // actually written, which is then the amount copied into I.
                        SBMath.lIntToPointer(B, tmpBlock, blockLen);
                        tempI = tmpBlock[0];
                        SBBufferUtils.sbMove(tempI, 0, i, offset, blockLen[0]);
                    }

                    // Only the digest of each round is appended to the output, not the updated I.
                    ap = (byte[]) system.fpc_setlength_dynarr_generic(ap, new byte[ap_size + DigestSize], false, true);

                    SBBufferUtils.sbMove(hashres, 0, ap, ap_size, DigestSize);

                    ap_size = (ap != null ? ap.length : 0);
                }

                // The 40 bytes of the example are truncated to the requested 24 here.
                ap = (byte[]) system.fpc_setlength_dynarr_generic(ap, new byte[key_size], false, true);

                // These big numbers are released only on the normal path; an exception before this
                // point skips it.
                SBMath.lDestroy(new TLInt[]{ A });

                SBMath.lDestroy(new TLInt[]{ B });

                SBMath.lDestroy(new TLInt[]{ C });

                SBMath.lDestroy(new TLInt[]{ one });

                SBMath.lDestroy(new TLInt[]{ key_mod });

                return ap;
            } finally {
                // Every working buffer is released here, on success or on error.
                byte[][] tmpTempI = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpTempI, 0);
                tmpTempI[0] = tempI;
                SBUtils.releaseArray(tmpTempI);
                tempI = tmpTempI[0];

                byte[][] tmpAiDummy = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpAiDummy, 0);
                tmpAiDummy[0] = aidummy;
                SBUtils.releaseArray(tmpAiDummy);
                aidummy = tmpAiDummy[0];

                byte[][] tmpSp = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpSp, 0);
                tmpSp[0] = sp;
                SBUtils.releaseArray(tmpSp);
                sp = tmpSp[0];

                byte[][] tmpAi = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpAi, 0);
                tmpAi[0] = ai;
                SBUtils.releaseArray(tmpAi);
                ai = tmpAi[0];

                byte[][] tmpS = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpS, 0);
                tmpS[0] = s;
                SBUtils.releaseArray(tmpS);
                s = tmpS[0];

                byte[][] tmpI = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpI, 0);
                tmpI[0] = i;
                SBUtils.releaseArray(tmpI);
                i = tmpI[0];

                byte[][] tmpPasswordBS = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpPasswordBS, 0);
                tmpPasswordBS[0] = passwordBS;
                SBUtils.releaseArray(tmpPasswordBS);
                passwordBS = tmpPasswordBS[0];

                byte[][] tmpHashres = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpHashres, 0);
                tmpHashres[0] = hashres;
                SBUtils.releaseArray(tmpHashres);
                hashres = tmpHashres[0];
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Hashes the first inOfs bytes of in_ with SHA-1, then re-hashes the 20-byte digest until
     * passes hashes in total are done. With passes = 3 that is SHA1(SHA1(SHA1(data))). With passes
     * of 1 or less, only the first hash is made.
     */
    protected final TMessageDigest160 calculateHashSHA1(byte[] in_, int inOfs,
            int passes) {
        byte[] Digest1 = null;
        TMessageDigest160 Digest2 = null;
        int i = 0;

        Digest2 = new TMessageDigest160();
        Digest1 = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(in_, inOfs));
        i = 2;
        while (i <= passes) {
            // Each later pass hashes the whole previous digest, so the length is fixed at the
            // 20-byte SHA-1 size.
            Digest1 = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(Digest1, 20));
            i++;
        }
        // The digest is copied into the returned structure before the working array is released,
        // so the result does not depend on that array afterwards.
        SBBufferUtils.byteArrayToDigest160(Digest1, 0, Digest2);
        byte[][] digestHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(digestHolder, 0);

        {
            digestHolder[0] = Digest1;
            SBUtils.releaseArray(digestHolder);
            Digest1 = digestHolder[0];
        }
        return Digest2;

    }

    /**
     * Same scheme as calculateHashSHA1, using MD5 and 16-byte digests. passes = 2 gives
     * MD5(MD5(data)).
     */
    protected final TMessageDigest128 calculateHashMD5(byte[] in_, int inOfs,
            int passes) {
        byte[] Digest1 = null;
        TMessageDigest128 Digest2 = null;
        int i = 0;

        Digest2 = new TMessageDigest128();
        Digest1 = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(in_, inOfs));
        i = 2;
        while (i <= passes) {
            Digest1 = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(Digest1, 16));
            i++;
        }
        SBBufferUtils.byteArrayToDigest128(Digest1, 0, Digest2);
        byte[][] digestHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(digestHolder, 0);

        {
            digestHolder[0] = Digest1;
            SBUtils.releaseArray(digestHolder);
            Digest1 = digestHolder[0];
        }
        return Digest2;

    }

    /**
     * Generic form for any algorithm id accepted by TElHashFunction. The first hash covers bytes 0
     * to inOfs of in_. Later passes hash the whole previous result. The result length depends on
     * the algorithm, so no fixed size is assumed.
     */
    protected final byte[] calculateHashOth(int _algorithm, byte[] in_,
            int inOfs, int passes) {
        byte[] result = null;
        int i = 0;
        int len;

        result = TElHashFunction.hash(TElHashFunction.class, _algorithm, in_, 0, inOfs);

        i = 2;
        while (i <= passes) {

            {
                // A null result from a previous pass is hashed as zero bytes, not dereferenced.
                if (result != null) {
                    len = result.length;
                } else {
                    len = 0;
                }
            }

            result = TElHashFunction.hash(TElHashFunction.class, _algorithm, result, 0, len);


            i++;
        }

        return result;

    }

    /**
     * Decrypts all of Data with RC2 in CBC mode and strips PKCS#5 padding. Buffer and bufferOfs
     * are single-element holders. bufferOfs[0] is passed to the cipher on input and holds the
     * decrypted length on success. The method returns false when an exception is absorbed by the
     * default handler, and rethrows it when the handler asks for that.
     */
    protected final boolean decryptRC2(byte[] Data, byte[][] Buffer, int[] bufferOfs, byte[] key,
            byte[] IV) {
        boolean result = false;
        TElSymmetricCrypto decryptor = null;
        int decryptedLength = 0;
        TElSymmetricKeyMaterial keyMaterial = null;
        int dataLength;

        decryptor = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);

        keyMaterial = new TElSymmetricKeyMaterial(null);

        try {
            // Padding and key material must be set before decrypt is called. A wrong key or IV
            // usually shows up as a padding failure here, which becomes a false result.
            decryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

            keyMaterial.setKey(key);

            keyMaterial.setIV(IV);

            decryptor.setKeyMaterial(keyMaterial);

            {
                // A null Data is treated as empty input.
                if (Data != null) {
                    dataLength = Data.length;
                } else {
                    dataLength = 0;
                }
            }

            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);

            {
                bufferHolder[0] = Buffer[0];
                decryptedLength = decryptor.decrypt(Data, 0, dataLength, bufferHolder, 0, bufferOfs[0]);
                Buffer[0] = bufferHolder[0];
                bufferOfs[0] = decryptedLength;
            }

            result = true;
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            result = false;
        }

        // The cipher and key material are freed after both the success path and the
        // absorbed-failure path.
        Object[] decryptorHolder = {decryptor};
        SBUtils.freeAndNil(decryptorHolder);
        decryptor = (TElRC2SymmetricCrypto) decryptorHolder[0];

        Object[] keyMaterialHolder = {keyMaterial};
        SBUtils.freeAndNil(keyMaterialHolder);
        keyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];

        return result;

    }

    /**
     * Same contract as decryptRC2, using Triple DES in CBC mode with PKCS#5 padding.
     */
    protected final boolean decrypt3DES(byte[] Data, byte[][] Buffer, int[] bufferOfs, byte[] key,
            byte[] IV) {
        boolean result = false;
        TElSymmetricCrypto decryptor = null;
        int decryptedLength = 0;
        TElSymmetricKeyMaterial keyMaterial = null;
        int dataLength;

        decryptor = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);

        keyMaterial = new TElSymmetricKeyMaterial(null);

        try {
            decryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

            keyMaterial.setKey(key);

            keyMaterial.setIV(IV);

            decryptor.setKeyMaterial(keyMaterial);

            {
                if (Data != null) {
                    dataLength = Data.length;
                } else {
                    dataLength = 0;
                }
            }

            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);

            {
                bufferHolder[0] = Buffer[0];
                decryptedLength = decryptor.decrypt(Data, 0, dataLength, bufferHolder, 0, bufferOfs[0]);
                Buffer[0] = bufferHolder[0];
                bufferOfs[0] = decryptedLength;
            }

            result = true;
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            result = false;
        }

        Object[] decryptorHolder = {decryptor};
        SBUtils.freeAndNil(decryptorHolder);
        decryptor = (TEl3DESSymmetricCrypto) decryptorHolder[0];

        Object[] keyMaterialHolder = {keyMaterial};
        SBUtils.freeAndNil(keyMaterialHolder);
        keyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];

        return result;

    }

    /**
     * Same contract as decryptRC2, but RC4 is a stream cipher. It takes no IV and uses no padding,
     * so the output length equals the input length.
     */
    protected final boolean decryptRC4(byte[] Data, byte[][] Buffer, int[] bufferOfs, byte[] key) {
        boolean result = false;
        TElSymmetricCrypto decryptor = null;
        int decryptedLength = 0;
        TElSymmetricKeyMaterial keyMaterial = null;
        int dataLength;

        decryptor = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);

        keyMaterial = new TElSymmetricKeyMaterial(null);

        try {
            decryptor.setPadding(TSBSymmetricCipherPadding.cpNone);

            keyMaterial.setKey(key);

            decryptor.setKeyMaterial(keyMaterial);

            {
                if (Data != null) {
                    dataLength = Data.length;
                } else {
                    dataLength = 0;
                }
            }

            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);

            {
                bufferHolder[0] = Buffer[0];
                decryptedLength = decryptor.decrypt(Data, 0, dataLength, bufferHolder, 0, bufferOfs[0]);
                Buffer[0] = bufferHolder[0];
                bufferOfs[0] = decryptedLength;
            }

            result = true;
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            result = false;
        }

        Object[] decryptorHolder = {decryptor};
        SBUtils.freeAndNil(decryptorHolder);
        decryptor = (TElRC4SymmetricCrypto) decryptorHolder[0];

        Object[] keyMaterialHolder = {keyMaterial};
        SBUtils.freeAndNil(keyMaterialHolder);
        keyMaterial = (TElSymmetricKeyMaterial) keyMaterialHolder[0];

        return result;

    }

    /**
     * Fills keyLength[0] and IVLength[0] in bytes for the known algorithm ids and returns true.
     * For any other id it returns false and leaves both outputs unchanged, so callers must check
     * the result before using them. An IV length of 0 means no IV is used.
     */
    protected final boolean getKeyAndIVLengths(int encAlgorithmOID, int[] keyLength, int[] IVLength) {
        boolean result = false;
        // Key and IV lengths in bytes for each supported encryption algorithm identifier
        switch (encAlgorithmOID) {
            case 29185:
                result = true;
                keyLength[0] = 16;
                IVLength[0] = 0;
                break;
            case 29186:
                result = true;
                keyLength[0] = 5;
                IVLength[0] = 0;
                break;
            case 29187:
                result = true;
                keyLength[0] = 24;
                IVLength[0] = 8;
                break;
            case 29188:
                result = true;
                keyLength[0] = 16;
                IVLength[0] = 8;
                break;
            case 29189:
                result = true;
                keyLength[0] = 5;
                IVLength[0] = 8;
                break;
            case 29250:
                result = true;
                keyLength[0] = 16;
                IVLength[0] = 16;
                break;
        }
        return result;

    }

	protected final boolean keyCorresponds(TElX509Certificate certificate, byte[] key) {
	  try {
	    boolean Result = true;
	    // public values taken from the certificate
	    byte[] certValue1 = new byte[0];
	    byte[] certValue2 = new byte[0];
	    byte[] certValue3 = new byte[0];
	    byte[] certValue4 = new byte[0];
	    // components decoded from the private key blob
	    byte[] keyValue1 = new byte[0];
	    byte[] keyValue2 = new byte[0];
	    byte[] keyValue3 = new byte[0];
	    byte[] keyValue4 = new byte[0];
	    byte[] keyValue5 = new byte[0];
	    try {
	        switch (certificate.getPublicKeyAlgorithm()) {
	            case 0:
	            case 11:
	            case 12: {
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[0], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[0], false, true);
	                byte[][] certRef1 = {certValue1};
	                int[] certLen1 = {0};
	                byte[][] certRef2 = {certValue2};
	                int[] certLen2 = {0};
	                // the first call reports the sizes, the second one fills the buffers
	                certificate.getRSAParams(certRef1, certLen1, certRef2, certLen2);
	                certValue1 = certRef1[0];
	                certValue2 = certRef2[0];
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[certLen1[0]], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[certLen2[0]], false, true);
	                certRef1[0] = certValue1;
	                certRef2[0] = certValue2;
	                certificate.getRSAParams(certRef1, certLen1, certRef2, certLen2);
	                certValue1 = certRef1[0];
	                certValue2 = certRef2[0];
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[certLen1[0]], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[certLen2[0]], false, true);

	                keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[0], false, true);
	                keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[0], false, true);
	                keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[0], false, true);
	                byte[][] keyRef1 = {keyValue1};
	                int[] keyLen1 = {0};
	                byte[][] keyRef2 = {keyValue2};
	                int[] keyLen2 = {0};
	                byte[][] keyRef3 = {keyValue3};
	                int[] keyLen3 = {0};
	                SBRSA.decodePrivateKey(key, keyRef1, keyLen1, keyRef2, keyLen2, keyRef3, keyLen3);
	                keyValue1 = keyRef1[0];
	                keyValue2 = keyRef2[0];
	                keyValue3 = keyRef3[0];
	                keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[keyLen1[0]], false, true);
	                keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[keyLen2[0]], false, true);
	                keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[keyLen3[0]], false, true);
	                keyRef1[0] = keyValue1;
	                keyRef2[0] = keyValue2;
	                keyRef3[0] = keyValue3;
	                boolean decoded = SBRSA.decodePrivateKey(key, keyRef1, keyLen1, keyRef2, keyLen2, keyRef3, keyLen3);
	                keyValue1 = keyRef1[0];
	                keyValue2 = keyRef2[0];
	                keyValue3 = keyRef3[0];
	                if (decoded) {
	                    keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[keyLen1[0]], false, true);
	                    keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[keyLen2[0]], false, true);
	                    if (SBPKCS12.compareInt32Mem(keyValue1, certValue1) && SBPKCS12.compareInt32Mem(certValue2, keyValue2)) {
	                        Result = true;
	                        break;
	                    }
	                }
	                Result = false;
	                break;
	            }
	            case 4: {
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[0], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[0], false, true);
	                certValue3 = (byte[]) system.fpc_setlength_dynarr_generic(certValue3, new byte[0], false, true);
	                certValue4 = (byte[]) system.fpc_setlength_dynarr_generic(certValue4, new byte[0], false, true);
	                byte[][] certRef1 = {certValue1};
	                int[] certLen1 = {0};
	                byte[][] certRef2 = {certValue2};
	                int[] certLen2 = {0};
	                byte[][] certRef3 = {certValue3};
	                int[] certLen3 = {0};
	                byte[][] certRef4 = {certValue4};
	                int[] certLen4 = {0};
	                // the first call reports the sizes, the second one fills the buffers
	                certificate.getDSSParams(certRef1, certLen1, certRef2, certLen2, certRef3, certLen3, certRef4, certLen4);
	                certValue1 = certRef1[0];
	                certValue2 = certRef2[0];
	                certValue3 = certRef3[0];
	                certValue4 = certRef4[0];
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[certLen1[0]], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[certLen2[0]], false, true);
	                certValue3 = (byte[]) system.fpc_setlength_dynarr_generic(certValue3, new byte[certLen3[0]], false, true);
	                certValue4 = (byte[]) system.fpc_setlength_dynarr_generic(certValue4, new byte[certLen4[0]], false, true);
	                certRef1[0] = certValue1;
	                certRef2[0] = certValue2;
	                certRef3[0] = certValue3;
	                certRef4[0] = certValue4;
	                certificate.getDSSParams(certRef1, certLen1, certRef2, certLen2, certRef3, certLen3, certRef4, certLen4);
	                certValue1 = certRef1[0];
	                certValue2 = certRef2[0];
	                certValue3 = certRef3[0];
	                certValue4 = certRef4[0];
	                certValue1 = (byte[]) system.fpc_setlength_dynarr_generic(certValue1, new byte[certLen1[0]], false, true);
	                certValue2 = (byte[]) system.fpc_setlength_dynarr_generic(certValue2, new byte[certLen2[0]], false, true);
	                certValue3 = (byte[]) system.fpc_setlength_dynarr_generic(certValue3, new byte[certLen3[0]], false, true);
	                certValue4 = (byte[]) system.fpc_setlength_dynarr_generic(certValue4, new byte[certLen4[0]], false, true);

	                keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[0], false, true);
	                keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[0], false, true);
	                keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[0], false, true);
	                keyValue4 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue4, new byte[0], false, true);
	                keyValue5 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue5, new byte[0], false, true);
	                byte[][] keyRef1 = {keyValue1};
	                int[] keyLen1 = {0};
	                byte[][] keyRef2 = {keyValue2};
	                int[] keyLen2 = {0};
	                byte[][] keyRef3 = {keyValue3};
	                int[] keyLen3 = {0};
	                byte[][] keyRef4 = {keyValue4};
	                int[] keyLen4 = {0};
	                byte[][] keyRef5 = {keyValue5};
	                int[] keyLen5 = {0};
	                SBDSA.decodePrivateKey(key, keyRef1, keyLen1, keyRef2, keyLen2, keyRef3, keyLen3, keyRef4, keyLen4, keyRef5, keyLen5);
	                keyValue1 = keyRef1[0];
	                keyValue2 = keyRef2[0];
	                keyValue3 = keyRef3[0];
	                keyValue4 = keyRef4[0];
	                keyValue5 = keyRef5[0];
	                keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[keyLen1[0]], false, true);
	                keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[keyLen2[0]], false, true);
	                keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[keyLen3[0]], false, true);
	                keyValue4 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue4, new byte[keyLen4[0]], false, true);
	                keyValue5 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue5, new byte[keyLen5[0]], false, true);
	                keyRef1[0] = keyValue1;
	                keyRef2[0] = keyValue2;
	                keyRef3[0] = keyValue3;
	                keyRef4[0] = keyValue4;
	                keyRef5[0] = keyValue5;
	                boolean decoded = SBDSA.decodePrivateKey(key, keyRef1, keyLen1, keyRef2, keyLen2, keyRef3, keyLen3, keyRef4, keyLen4, keyRef5, keyLen5);
	                keyValue1 = keyRef1[0];
	                keyValue2 = keyRef2[0];
	                keyValue3 = keyRef3[0];
	                keyValue4 = keyRef4[0];
	                keyValue5 = keyRef5[0];
	                if (decoded) {
	                    keyValue1 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue1, new byte[keyLen1[0]], false, true);
	                    keyValue2 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue2, new byte[keyLen2[0]], false, true);
	                    keyValue3 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue3, new byte[keyLen3[0]], false, true);
	                    keyValue4 = (byte[]) system.fpc_setlength_dynarr_generic(keyValue4, new byte[keyLen4[0]], false, true);
	                    if (SBPKCS12.compareInt32Mem(certValue1, keyValue1) && SBPKCS12.compareInt32Mem(certValue2, keyValue2)
	                            && SBPKCS12.compareInt32Mem(certValue3, keyValue3) && SBPKCS12.compareInt32Mem(certValue4, keyValue4)) {
	                        Result = true;
	                        break;
	                    }
	                }
	                Result = false;
	                break;
	            }
	            case 21:
	                Result = false;
	                try {
	                    TElECKeyMaterial material = new TElECKeyMaterial();
	                    try {
	                        material.assign(certificate.getKeyMaterial());
	                        material.loadSecret(key, 0, key != null ? key.length : 0);
	                        Result = material.equals(certificate.getKeyMaterial(), true);
	                    } finally {
	                        Object[] os = {material};
	                        SBUtils.freeAndNil(os);
	                    }
	                } catch (Exception ex) {
	                    if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
	                        throw ex;
	                    }
	                }
	                break;
	            case 88:
	            case 90:
	                // only the length of the raw key is checked
	                if ((key == null) || (key.length != 32)) {
	                    Result = false;
	                    break;
	                }
	                break;
	            case 89:
	            case 91:
	                // only the length of the raw key is checked
	                if ((key == null) || (key.length != 57)) {
	                    Result = false;
	                    break;
	                }
	                break;
	            case 23:
	            case 24:
	                // accepted without a check
	                break;
	            default:
	                Result = false;
	        }
	    } finally {
	        byte[][] ref1 = {certValue1};
	        byte[][] ref2 = {certValue2};
	        byte[][] ref3 = {certValue3};
	        byte[][] ref4 = {certValue4};
	        byte[][] ref5 = {keyValue1};
	        byte[][] ref6 = {keyValue2};
	        byte[][] ref7 = {keyValue3};
	        byte[][] ref8 = {keyValue4};
	        byte[][] ref9 = {keyValue5};
	        SBUtils.releaseArrays(ref1, ref2, ref3, ref4, ref5, ref6, ref7, ref8, ref9);
	    }
	    return Result;
	  } catch (Throwable undeclared$) {
	    throw rethrow$(undeclared$);
	  }
	}

  /**
   * Saves current PKCS12 structure to a byte array.
   *_param buffer Pointer to a byte array containing serialized PKCS12 structure.
   *_param size Size of buffer.
   *_return Returns zero if successful or error code if not.
   */
  public final int saveToBuffer(byte[][] buffer, int[] size) {
    int result = 0;    
    // Estimation mode is on when the caller gives no buffer or a zero size. The nested savers then
    // only report the size they need instead of writing.
    FEstimatingSize = (((buffer[0] != null)?buffer[0].length : 0) == 0) || (size[0] == 0);
    // Key ids restart for every save. Each certificate bag and each CRL bag moves the id on by
    // one, so repeated saves number the bags the same way.
    FLastKeyId = 0x01000001;
    TElASN1ConstrainedTag contenttag = TElASN1ConstrainedTag.createInstance();
    {
      try {
        // 48 is the DER tag for a SEQUENCE.
        contenttag.setTagId((byte)48);
        // version
        TElASN1SimpleTag vtag = (TElASN1SimpleTag)(contenttag.getField(contenttag.addField(false)));
        vtag.setContent(SBBufferUtils.getByteArrayFromByte((byte)3));
        // Tag 2 is INTEGER. The PFX version written here is 3.
        vtag.setTagId((byte)2);
        // The two fields are added in this order, so the outer SEQUENCE ends up as version, then
        // AuthenticatedSafe, then MAC data.
        result = saveAuthenticatedSafe((TElASN1ConstrainedTag)(contenttag.getField(contenttag.addField(true))), (TElASN1ConstrainedTag)(contenttag.getField(contenttag.addField(true))));
        if (result == 0) {
          if (!contenttag.saveToBuffer(buffer, size))
            result = 7956; // buffer too small
          else
            result = 0;
        } 
      }
      finally
      {
        Object[] contenttagRef = {contenttag};
        SBUtils.freeAndNil(contenttagRef);
      }
    }
    return result;
  }

  public final int saveToBuffer(byte[][] buffer) {
    int result = 0;
    buffer[0] = null;
    int[] tempLen = {0};
    result = saveToBuffer(buffer, tempLen);
    // buffer too small: allocate the reported size and save again
    if (result == 7956) {
      buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[tempLen[0]], false, true);
      result = saveToBuffer(buffer, tempLen);
      // Shrinks the array to the length the second pass actually wrote.
      buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[tempLen[0]], false, true);
    } 
    return result;
  }

  public final int saveToBuffer(byte[] buffer, TSBInteger size) {
    int result = 0;
    {
      byte[][] bufferRef = new byte[][]{buffer};
      int[] sizeRef = {size.value};
      result = saveToBuffer(bufferRef, sizeRef);
      buffer = bufferRef[0];
      size.value = sizeRef[0];
    }
    return result;
  }

  /**
   * Saves <code>AuthenticatedSafe</code> structure and its MAC data.
   *_param tag Tag receiving the <code>AuthenticatedSafe</code> content info.
   *_param mactag Tag receiving the MAC data.
   *_return Zero if successful, or an error code otherwise.
   */
  protected final int saveAuthenticatedSafe(TElASN1ConstrainedTag tag, TElASN1ConstrainedTag mactag) {
    int result = 0;
    byte[] crlBuffer = new byte[0];
    byte[] keyBuffer = new byte[0];
    {
      try {
        tag.setTagId((byte)48);
        // content type: data
        TElASN1SimpleTag vtag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        // Tag 6 is OBJECT IDENTIFIER.
        vtag.setTagId((byte)6);
        vtag.setContent(TByteArrayConst.assign(obnorix.Base.SBConstants.SB_OID_PKCS7_DATA));
        // data
        TElASN1ConstrainedTag vtag2 = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
        // 160 is a context-specific, constructed [0] tag, the explicit content wrapper.
        vtag2.setTagId((byte)160);
        // inner tag     
        vtag = (TElASN1SimpleTag)(vtag2.getField(vtag2.addField(false)));
        // Tag 4 is OCTET STRING.
        vtag.setTagId((byte)4);
        TElASN1ConstrainedTag backtag = TElASN1ConstrainedTag.createInstance();
        try {
          backtag.setTagId((byte)48);
          {
            int idx = -1;
            for (int stop = FCertificates.getCount() - 1; idx < stop; )
            {
              ++idx;
              // shrouded key bag for an extractable private key; keys of algorithm 6 are skipped
              if (FCertificates.getCertificate(idx).getPrivateKeyExists()
                  && FCertificates.getCertificate(idx).getPrivateKeyExtractable()
                  && FCertificates.getCertificate(idx).getPublicKeyAlgorithm() != 6) {
                // Each bag uses the same three steps: a sizing call on an empty buffer, a call on
                // a buffer of the reported size, then a trim to the written length. Only the
                // second call's result is checked.
                keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[0], false, true);
                byte[][] keyBufferRef = {keyBuffer};
                int[] content2Size = {0};
                saveShroudedKeyBag(keyBufferRef, content2Size, FCertificates.getCertificate(idx));
                keyBuffer = keyBufferRef[0];
                keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[content2Size[0]], false, true);
                keyBufferRef = new byte[][]{keyBuffer};
                result = saveShroudedKeyBag(keyBufferRef, content2Size, FCertificates.getCertificate(idx));
                keyBuffer = keyBufferRef[0];
                if (result != 0)
                  break;
                keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[content2Size[0]], false, true);
                TElASN1SimpleTag bagtag = (TElASN1SimpleTag)(backtag.getField(backtag.addField(false)));
                // The bag bytes are already a complete DER element, so they are inserted as they
                // are, without another header.
                bagtag.setWriteHeader(false);
                bagtag.setContent(SBBufferUtils.cloneArray(keyBuffer));
              }
              // certificate bag
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[0], false, true);
              byte[][] certBufferRef = {keyBuffer};
              int[] certSize = {0};
              saveCertBag(FCertificates.getCertificate(idx).getCertificateBinary(), certBufferRef, certSize);
              keyBuffer = certBufferRef[0];
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[certSize[0]], false, true);
              certBufferRef = new byte[][]{keyBuffer};
              result = saveCertBag(FCertificates.getCertificate(idx).getCertificateBinary(), certBufferRef, certSize);
              keyBuffer = certBufferRef[0];
              if (result != 0)
                break;
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[certSize[0]], false, true);
              TElASN1SimpleTag bagtag = (TElASN1SimpleTag)(backtag.getField(backtag.addField(false)));
              bagtag.setWriteHeader(false);
              bagtag.setContent(SBBufferUtils.cloneArray(keyBuffer));
              // Incremented once per certificate, whether or not a key bag was written for it.
              FLastKeyId++;
            }
          } 
          // An early return leaves the MAC tag empty. The finally blocks still free backtag and
          // release the buffers.
          if (result != 0)
            return result;
          {
            int i = -1;
            for (int stop = FCRLs.getCount() - 1; i < stop; )
            {
              ++i;
              // encode the CRL
              int[] content2Size = {0};
              // Sizing pass: crlBuffer is empty here, so this call only fills content2Size.
              FCRLs.getCRL(i).saveToBuffer(crlBuffer, content2Size);
              crlBuffer = (byte[]) system.fpc_setlength_dynarr_generic(crlBuffer, new byte[content2Size[0]], false, true);
              FCRLs.getCRL(i).saveToBuffer(crlBuffer, content2Size);
              crlBuffer = (byte[]) system.fpc_setlength_dynarr_generic(crlBuffer, new byte[content2Size[0]], false, true);
              // CRL bag
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[0], false, true);
              byte[][] keyBufferRef = {keyBuffer};
              int[] bagSize = {0};
              saveCRLBag(crlBuffer, keyBufferRef, bagSize);
              keyBuffer = keyBufferRef[0];
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[bagSize[0]], false, true);
              keyBufferRef = new byte[][]{keyBuffer};
              result = saveCRLBag(crlBuffer, keyBufferRef, bagSize);
              keyBuffer = keyBufferRef[0];
              if (result != 0)
                break;
              keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[bagSize[0]], false, true);
              TElASN1SimpleTag bagtag = (TElASN1SimpleTag)(backtag.getField(backtag.addField(false)));
              bagtag.setWriteHeader(false);
              bagtag.setContent(SBBufferUtils.cloneArray(keyBuffer));
              FLastKeyId++;
            }
          } 
          if (result != 0)
            return result;
          int[] outsize = {0};
          keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[0], false, true);
          byte[][] keyBufferRef = {keyBuffer};
          // Encodes the SEQUENCE of all bags in two passes, first sizing it and then writing it.
          backtag.saveToBuffer(keyBufferRef, outsize);
          keyBuffer = keyBufferRef[0];
          keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[outsize[0]], false, true);
          keyBufferRef = new byte[][]{keyBuffer};
          backtag.saveToBuffer(keyBufferRef, outsize);
          keyBuffer = keyBufferRef[0];
          keyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(keyBuffer, new byte[outsize[0]], false, true);
        }
        finally
        {
          Object[] backtagRef = {backtag};
          SBUtils.freeAndNil(backtagRef);
        }
        // save MAC
        vtag.setContent(SBBufferUtils.cloneArray(keyBuffer));
        // The MAC is computed over the same bytes that were placed into the OCTET STRING, so the
        // order of these two steps does not matter, but the bytes must match.
        saveMACData(keyBuffer, mactag);
        result = 0;
      }
      finally
      {
        // Releases both working buffers on every exit path, including early returns.
        SBUtils.releaseArrays(new byte[][]{crlBuffer}, new byte[][]{keyBuffer});
      }
    }
    return result;
  }

    protected final int saveShroudedKeyBag(byte[][] dataPointer, int[] lengthPointer, TElX509Certificate certificate) {
        int resource = 0;
        TSBInteger bufferSize = new TSBInteger();
        byte[] pbeAlgorithmOID = new byte[0], resA = new byte[0], eB = new byte[0];
        byte[] tmpBuffer = new byte[0];
        byte[] encKey = SBUtils.emptyArray();
        byte[] encIV = SBUtils.emptyArray();
        byte[] encSalt = SBUtils.emptyArray();
        try {
            int blockSize = 0, keyLength = 0;
            int oidLength;
            boolean noEnc;
            TElPKCS5PBE pbe = null;

            TSBInteger.assign(0).fpcDeepCopy(bufferSize);

            noEnc = ((dataPointer[0] != null ? dataPointer[0].length : 0) == 0) || FEstimatingSize;

            /* Retrieve PBE algorithm OID. */
            pbeAlgorithmOID = SBConstants.getOIDByPBEAlgorithm(FKeyEncryptionAlgorithm);

            oidLength = pbeAlgorithmOID != null ? pbeAlgorithmOID.length : 0;

            if (oidLength != 0)
            {

                TElASN1ConstrainedTag seq2 = TElASN1ConstrainedTag.createInstance();
                try
                {

                    TElASN1ConstrainedTag paramsTag;
                    TElASN1ConstrainedTag mainTag;
                    TElASN1ConstrainedTag safeBag;

                    // SafeBag: bag id followed by the [0] bag value
                    seq2.setTagId((byte)(int)SBASN1Tree.SB_ASN1_SEQUENCE);

                    safeBag = (TElASN1ConstrainedTag)seq2.getField(seq2.addField(true));
                    safeBag.setTagId((byte)(int)SBASN1Tree.SB_ASN1_SEQUENCE);

                    TElASN1SimpleTag tId = (TElASN1SimpleTag)safeBag.getField(safeBag.addField(false));
                    tId.setTagId((byte)(int)SBASN1Tree.SB_ASN1_OBJECT);
                    tId.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG));

                    TElASN1ConstrainedTag ctag = (TElASN1ConstrainedTag)safeBag.getField(safeBag.addField(true));
                    // [0] context-specific, constructed
                    ctag.setTagId((byte) 0xA0);

                    // EncryptedPrivateKeyInfo
                    ctag = (TElASN1ConstrainedTag)ctag.getField(ctag.addField(true));
                    ctag.setTagId((byte)(int)SBASN1Tree.SB_ASN1_SEQUENCE);

                    mainTag = (TElASN1ConstrainedTag)ctag.getField(ctag.addField(true));
                    mainTag.setTagId((byte)(int)SBASN1Tree.SB_ASN1_SEQUENCE);

                    TElASN1SimpleTag mainSeqOIDTag = (TElASN1SimpleTag)mainTag.getField(mainTag.addField(false));
                    mainSeqOIDTag.setTagId((byte)(int)SBASN1Tree.SB_ASN1_OBJECT);
                    mainSeqOIDTag.setContent(pbeAlgorithmOID);

                    // algorithm parameters.
                    paramsTag = (TElASN1ConstrainedTag)mainTag.getField(mainTag.addField(true));

                    // Write encryption algorithm parameters.
                    encSalt = (byte[]) system.fpc_setlength_dynarr_generic(encSalt, new byte[8], false, true);
                    SBRandom.sbRndGenerate(encSalt, 0, (encSalt != null ? encSalt.length : 0));

                    // 29250 selects PBES2
                    if (FKeyEncryptionAlgorithm == 29250)
                    {
                        pbe = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, 0, true);
                        SBPKCS12.savePBEAlgorithmParams(encSalt, FIterations, paramsTag, pbe);
                    }
                    else
                        SBPKCS12.savePBEAlgorithmParams(encSalt, FIterations, paramsTag, null);
                    // Retrieve key length of main algorithm.
                    if (FKeyEncryptionAlgorithm != 29250)
                    {
                        int[] iv = {blockSize};
                        int[] kl = {keyLength};
                        boolean lengthsKnown = getKeyAndIVLengths(FKeyEncryptionAlgorithm, kl, iv);
                        keyLength = kl[0];
                        blockSize = iv[0];
                        if (!lengthsKnown)
                            return 7948;
                    }

                    if ((FKeyEncryptionAlgorithm != 29250) && (!noEnc))
                    {
                        // 28929 is the SHA-1 digest algorithm
                        encKey = deriveKeyFromPassword(FPassword, encSalt, (byte)(int)(byte)(1), 28929, FIterations, keyLength, false);
                        encIV = deriveKeyFromPassword(FPassword, encSalt, (byte)(int)(byte)(2), 28929, FIterations, blockSize, false);
                    }


                    // Write PrivateKeyInfo.
                    TElASN1ConstrainedTag keyInfo = TElASN1ConstrainedTag.createInstance();
                    keyInfo.setTagId((byte)(int)SBASN1Tree.SB_ASN1_SEQUENCE);

                    // Version.
                    TElASN1SimpleTag simpleTag = (TElASN1SimpleTag)keyInfo.getField(keyInfo.addField(false));
                    simpleTag.setTagId((byte)(int)SBASN1Tree.SB_ASN1_INTEGER);
                    simpleTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)(int)(byte)(0)));

                    // Write key algorithm and parameters.
                    mainTag = (TElASN1ConstrainedTag)keyInfo.getField(keyInfo.addField(true));
                    mainTag.setTagId((byte)(int)SBASN1Tree.SB_ASN1_SEQUENCE);
                    certificate.getPublicKeyAlgorithmIdentifier().saveToTag(mainTag);

                    if (certificate.getKeyMaterial() instanceof TElDSAKeyMaterial)
                    {
                        resA = SBASN1.writeInteger(((TElDSAKeyMaterial)(certificate.getKeyMaterial())).getX(), (byte)(int)SBASN1Tree.SB_ASN1_INTEGER);
                    }
                    else if (certificate.getKeyMaterial() instanceof TElDHKeyMaterial)
                    {
                        return 7951;
                    }
                    else
                    {
                        // First call obtains the size, second one writes the key.
                        TSBInteger.assign(0).fpcDeepCopy(bufferSize);
                        certificate.getKeyMaterial().saveSecret(resA, 0, bufferSize);
                        resA = (byte[]) system.fpc_setlength_dynarr_generic(resA, new byte[TSBInteger.assign(bufferSize)], false, true);

                        certificate.getKeyMaterial().saveSecret(resA, 0, bufferSize);
                        resA = (byte[]) system.fpc_setlength_dynarr_generic(resA, new byte[TSBInteger.assign(bufferSize)], false, true);
                    }

                    // Save private key.
                    simpleTag = (TElASN1SimpleTag)keyInfo.getField(keyInfo.addField(false));

                    simpleTag.setTagId((byte)(int)SBASN1Tree.SB_ASN1_OCTETSTRING);
                    simpleTag.setContent(SBBufferUtils.cloneArray(resA));

                    // Attributes of the private key info.
                    mainTag = (TElASN1ConstrainedTag)keyInfo.getField(keyInfo.addField(true));

                    TElPKCS7Attributes attributes = new TElPKCS7Attributes();
                    try
                    {
                        attributes.setCount(1);
                        attributes.setAttribute(0, TByteArrayConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
                        tmpBuffer = SBBufferUtils.getByteArrayFromDWordBE(FLastKeyId);
                        attributes.getValue(0).add(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\u0004"), tmpBuffer));

                        SBPKCS7Utils.saveAttributes(mainTag, attributes, (byte)(int)SBASN1Tree.SB_ASN1_SET);

                        // Attributes are stored as [0] context-specific, constructed.
                        mainTag.setTagId((byte) 0xA0);

                        // Serialize the private key info: size first, then content.
                        tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[0], false, true);
                        byte[][] buffer = {tmpBuffer};
                        int[] size = {0};
                        keyInfo.saveToBuffer(buffer, size);
                        tmpBuffer = buffer[0];
                        int saveBufSize = size[0];
                        tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[saveBufSize], false, true);

                        buffer = new byte[][]{tmpBuffer};
                        size = new int[]{saveBufSize};
                        keyInfo.saveToBuffer(buffer, size);
                        tmpBuffer = buffer[0];
                        saveBufSize = size[0];
                        tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[saveBufSize], false, true);

                        SBUtils.freeAndNil(new Object[]{keyInfo});

                        // Encrypt bag value.
                        int encryptedLength;
                        if (FKeyEncryptionAlgorithm == 29250)
                        {
                            encryptedLength = (tmpBuffer != null ? tmpBuffer.length : 0) + 32;
                            eB = (byte[]) system.fpc_setlength_dynarr_generic(eB, new byte[encryptedLength], false, true);
                        }
                        else
                        {
                            eB = (byte[]) system.fpc_setlength_dynarr_generic(eB, new byte[saveBufSize + blockSize], false, true);
                            encryptedLength = eB != null ? eB.length : 0;
                        }

                        if (!noEnc)
                        {
                            if (FKeyEncryptionAlgorithm != 29250)
                            {
                                buffer = new byte[][]{eB};
                                size = new int[]{encryptedLength};
                                boolean encrypted = encryptContent(tmpBuffer, buffer, size, FKeyEncryptionAlgorithm, encKey, encIV);
                                eB = buffer[0];
                                encryptedLength = size[0];
                                if (!encrypted)
                                    return 7948;
                            }
                            else
                            {
                                try
                                {
                                    size = new int[]{encryptedLength};
                                    pbe.encrypt(tmpBuffer, 0, tmpBuffer != null ? tmpBuffer.length : 0, eB, 0, size, FPassword);
                                    encryptedLength = size[0];
                                }
                                catch (Throwable e)
                                {
                                    return 7948;
                                }
                            }
                        }

                        eB = (byte[]) system.fpc_setlength_dynarr_generic(eB, new byte[encryptedLength], false, true);

                        simpleTag = (TElASN1SimpleTag)ctag.getField(ctag.addField(false));
                        simpleTag.setTagId((byte)(int)SBASN1Tree.SB_ASN1_OCTETSTRING);
                        simpleTag.setContent(SBBufferUtils.cloneArray(eB));
                        SBPKCS7Utils.saveAttributes((TElASN1ConstrainedTag)safeBag.getField(safeBag.addField(true)),
                                attributes, (byte)(int)SBASN1Tree.SB_ASN1_SET);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{attributes});
                    }

                    // Serialize the whole bag: size first, then content.
                    tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[0], false, true);
                    byte[][] buffer = {tmpBuffer};
                    int[] size = {0};
                    seq2.saveToBuffer(buffer, size);
                    tmpBuffer = buffer[0];
                    int bagSize = size[0];
                    tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[bagSize], false, true);

                    buffer = new byte[][]{tmpBuffer};
                    size = new int[]{bagSize};
                    seq2.saveToBuffer(buffer, size);
                    tmpBuffer = buffer[0];
                    tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[size[0]], false, true);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{pbe});
                    SBUtils.freeAndNil(new Object[]{seq2});
                }

                // Try to save the tags created.
                TElPKCS7Message msg = new TElPKCS7Message();
                try
                {
                    msg.setContentType(TSBPKCS7ContentType.ctData);

                    msg.setData(tmpBuffer);
                    msg.setUseUndefSize(false);

                    byte[][] buffer = {dataPointer[0]};
                    int[] size = {lengthPointer[0]};
                    boolean saved = msg.saveToBuffer(buffer, size);
                    dataPointer[0] = buffer[0];
                    lengthPointer[0] = size[0];
                    resource = saved ? 0 : 7948;
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{msg});
                }

                if (noEnc)
                {
                    lengthPointer[0] = lengthPointer[0] + 64;
                }

            }
            else
            {
                return 7947;
            }
        }
        finally
        {
            SBUtils.releaseArrays(new byte[][]{pbeAlgorithmOID}, new byte[][]{eB}, new byte[][]{encSalt},
                    new byte[][]{encKey}, new byte[][]{encIV}, new byte[][]{tmpBuffer});
        }
        return resource;
    }

	protected final int saveCertBag(byte[] aCertificate, byte[][] aOutBuffer, int[] aOutSize) {
		byte[] lPureCertEncryptionOIDBA = new byte[0], lBufferBA = new byte[0], lCertBagBA = new byte[0], lBagContentBA = new byte[0];
		int lEncryptionResult;
		byte[] lEncryptionKey = SBUtils.emptyArray();
		byte[] lInitVector = SBUtils.emptyArray();
		byte[] lPrivacySalt = SBUtils.emptyArray();
		TElASN1ConstrainedTag lCertBag;
		TElASN1ConstrainedTag lBagAttributesFolder;
		TElPKCS7Attributes lBagAttributes;
		TElASN1ConstrainedTag lCertBagContent;
		TElASN1ConstrainedTag lCertBagContentStruct;
		TElASN1SimpleTag lCertID;
		TElASN1ConstrainedTag lCertBody;
		TElASN1SimpleTag lCertBodyType;
		TElASN1ConstrainedTag lCertBodyContent;
		TElASN1SimpleTag lCertBodyContentValue;
		TElASN1ConstrainedTag lPbeParams;
		TElPKCS7Message lEncBagMessage;
		boolean lEstimatingSize;
		TElPKCS5PBE lPBE = null;

		try {
			// an empty output buffer means that only the size is requested
			lEstimatingSize = (aOutBuffer[0] == null || aOutBuffer[0].length == 0) || FEstimatingSize;
			lPureCertEncryptionOIDBA = SBConstants.getOIDByPBEAlgorithm(FCertEncryptionAlgorithm);
			if (lPureCertEncryptionOIDBA == null || 0 == lPureCertEncryptionOIDBA.length) {
				return 7947;
			}
			lCertBag = TElASN1ConstrainedTag.createInstance();
			try {
				// SEQUENCE
				lCertBag.setTagId((byte) 48);

				lCertBagContentStruct = (TElASN1ConstrainedTag)lCertBag.getField(
					lCertBag.addField(true));
				lCertBagContentStruct.setTagId((byte) 48);

				// OBJECT IDENTIFIER
				lCertID = (TElASN1SimpleTag)lCertBagContentStruct.getField(
					lCertBagContentStruct.addField(false));
				lCertID.setTagId((byte) 6);
				lCertID.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CERT_BAG));

				// [0] context-specific
				lCertBagContent = (TElASN1ConstrainedTag)lCertBagContentStruct.getField(
					lCertBagContentStruct.addField(true));
				lCertBagContent.setTagId((byte) -96);

				lBagAttributesFolder = (TElASN1ConstrainedTag)lCertBagContentStruct.getField(
					lCertBagContentStruct.addField(true));

				lBagAttributes = new TElPKCS7Attributes();
				try {
					lBagAttributes.setCount(1);
					lBagAttributes.setAttribute(0, TByteArrayConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
					lBufferBA = SBBufferUtils.getByteArrayFromDWordBE(FLastKeyId);
					lBagAttributes.getValue(0).add(SBBufferUtils.sbConcatArrays(
						SBUtils.bytesOfString("\u0004\u0004"), lBufferBA));
					// SET
					SBPKCS7Utils.saveAttributes(
						lBagAttributesFolder, lBagAttributes, (byte) 49);
				}
				finally {
					SBUtils.freeAndNil(new Object[]{lBagAttributes});
				}
				lBagAttributesFolder.setTagId((byte) 49);

				lCertBody = (TElASN1ConstrainedTag)lCertBagContent.getField(
					lCertBagContent.addField(true));
				lCertBody.setTagId((byte) 48);

				lCertBodyType = (TElASN1SimpleTag)lCertBody.getField(
					lCertBody.addField(false));
				lCertBodyType.setTagId((byte) 6);
				lCertBodyType.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CERT_TYPE_X509));

				lCertBodyContent = (TElASN1ConstrainedTag)lCertBody.getField(lCertBody.addField(true));

				lCertBodyContent.setTagId((byte) -96);
				lCertBodyContentValue = (TElASN1SimpleTag)lCertBodyContent.getField(
					lCertBodyContent.addField(false));
				// OCTET STRING
				lCertBodyContentValue.setTagId((byte) 4);

				lBufferBA = (byte[]) system.fpc_setlength_dynarr_generic(lBufferBA,
					new byte[aCertificate != null ? aCertificate.length : 0], false, true);
				if (!lEstimatingSize) {
					SBBufferUtils.sbMove(aCertificate, 0, lBufferBA, 0,
						aCertificate != null ? aCertificate.length : 0);
				}
				lCertBodyContentValue.setContent(SBBufferUtils.cloneArray(lBufferBA));

				// the first call only reports the required size
				lCertBagBA = (byte[]) system.fpc_setlength_dynarr_generic(lCertBagBA,
					new byte[0], false, true);
				byte[][] lBagHolder = {lCertBagBA};
				int[] lBagSize = {0};
				lCertBag.saveToBuffer(lBagHolder, lBagSize);
				lCertBagBA = lBagHolder[0];
				lCertBagBA = (byte[]) system.fpc_setlength_dynarr_generic(lCertBagBA,
					new byte[lBagSize[0]], false, true);
				lBagHolder[0] = lCertBagBA;
				lCertBag.saveToBuffer(lBagHolder, lBagSize);
				lCertBagBA = lBagHolder[0];
				lCertBagBA = (byte[]) system.fpc_setlength_dynarr_generic(lCertBagBA,
					new byte[lBagSize[0]], false, true);
			}
			finally {
				SBUtils.freeAndNil(new Object[]{lCertBag});
			}

			lPbeParams = TElASN1ConstrainedTag.createInstance();
			try {
				lPrivacySalt = (byte[]) system.fpc_setlength_dynarr_generic(lPrivacySalt,
					new byte[8], false, true);
				SBRandom.sbRndGenerate(lPrivacySalt, 0, lPrivacySalt != null ? lPrivacySalt.length : 0);
				// PBES2 parameters are produced by TElPKCS5PBE
				if (FCertEncryptionAlgorithm == 29250) {
					lPBE = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, 0, true);
					SBPKCS12.savePBEAlgorithmParams(lPrivacySalt, FIterations, lPbeParams, lPBE);
				}
				else {
					SBPKCS12.savePBEAlgorithmParams(lPrivacySalt, FIterations, lPbeParams, null);
				}
				lBufferBA = (byte[]) system.fpc_setlength_dynarr_generic(lBufferBA,
					new byte[0], false, true);

				byte[][] lParamsHolder = {lBufferBA};
				int[] lParamsSize = {0};
				lPbeParams.saveToBuffer(lParamsHolder, lParamsSize);
				lBufferBA = lParamsHolder[0];
				lBufferBA = (byte[]) system.fpc_setlength_dynarr_generic(lBufferBA,
					new byte[lParamsSize[0]], false, true);
				lParamsHolder[0] = lBufferBA;
				lPbeParams.saveToBuffer(lParamsHolder, lParamsSize);
				lBufferBA = lParamsHolder[0];
				lBufferBA = (byte[]) system.fpc_setlength_dynarr_generic(lBufferBA,
					new byte[lParamsSize[0]], false, true);
			}
			finally {
				SBUtils.freeAndNil(new Object[]{lPbeParams});
			}

			lEncryptionResult = 7948;
			int lContentSize;
			if (FCertEncryptionAlgorithm != 29250) {
				int[] lKeyLength = {0};
				int[] lIVLength = {0};
				if (!getKeyAndIVLengths(FCertEncryptionAlgorithm, lKeyLength, lIVLength)) {
					return 7947;
				}
				if (!lEstimatingSize) {
					lEncryptionKey = deriveKeyFromPassword(FPassword, lPrivacySalt,
						(byte) 1, 28929, FIterations, lKeyLength[0], false);
					lInitVector = deriveKeyFromPassword(FPassword, lPrivacySalt,
						(byte) 2, 28929, FIterations, lIVLength[0], false);
				}
				lContentSize = lIVLength[0] + (lCertBagBA != null ? lCertBagBA.length : 0);
				lBagContentBA = (byte[]) system.fpc_setlength_dynarr_generic(lBagContentBA,
					new byte[lContentSize], false, true);
				if (!lEstimatingSize) {
					byte[][] lContentHolder = {lBagContentBA};
					int[] lContentSizeHolder = {lContentSize};
					boolean lEncrypted = encryptContent(lCertBagBA, lContentHolder, lContentSizeHolder,
						FCertEncryptionAlgorithm, lEncryptionKey, lInitVector);
					lBagContentBA = lContentHolder[0];
					lContentSize = lContentSizeHolder[0];
					if (!lEncrypted) {
						return 7947;
					}
				}
			}
			else {
				lContentSize = (lCertBagBA != null ? lCertBagBA.length : 0) + 32;
				try {
					lBagContentBA = (byte[]) system.fpc_setlength_dynarr_generic(lBagContentBA,
						new byte[lContentSize], false, true);
					if (!lEstimatingSize) {
						int[] lContentSizeHolder = {lContentSize};
						lPBE.encrypt(lCertBagBA, 0, lCertBagBA != null ? lCertBagBA.length : 0, lBagContentBA,
							0, lContentSizeHolder, FPassword);
						lContentSize = lContentSizeHolder[0];
					}
				}
				catch (Throwable e) {
					// a failed PBES2 encryption is reported by the error code
					return 7947;
				}
			}
			lBagContentBA = (byte[]) system.fpc_setlength_dynarr_generic(lBagContentBA,
				new byte[lContentSize], false, true);
			// wrapping the encrypted bag into a PKCS#7 EncryptedData message
			lEncBagMessage = new TElPKCS7Message();
			try {
				lEncBagMessage.setContentType(TSBPKCS7ContentType.ctEncryptedData);
				lEncBagMessage.getEncryptedData().getEncryptedContent().setContentType(
					TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
				lEncBagMessage.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(lPureCertEncryptionOIDBA);
				lEncBagMessage.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(lBufferBA);
				lEncBagMessage.getEncryptedData().getEncryptedContent().setEncryptedContent(lBagContentBA);
				lEncBagMessage.getEncryptedData().getEncryptedContent().setUseImplicitContentEncoding(true);
				lEncBagMessage.setUseUndefSize(false);
				if (lEncBagMessage.saveToBuffer(aOutBuffer, aOutSize)) {
					lEncryptionResult = 0;
				}
			}
			finally {
				SBUtils.freeAndNil(new Object[]{lEncBagMessage});
			}
			if (lEstimatingSize) {
				aOutSize[0] = aOutSize[0] + 64;
			}
			return lEncryptionResult;
		}
		finally {
			SBUtils.freeAndNil(new Object[]{lPBE});
			SBUtils.releaseArrays(new byte[][]{lPureCertEncryptionOIDBA}, new byte[][]{lPrivacySalt},
				new byte[][]{lBufferBA}, new byte[][]{lCertBagBA}, new byte[][]{lBagContentBA});
		}
	}

    // Wraps the CRL into a CRL bag, encrypts the bag with a password-based algorithm and writes
    // the resulting PKCS#7 EncryptedData into the output buffer. When the output buffer is empty or
    // only the size is being estimated, nothing is encrypted and the reported size gets a margin.
    protected final int saveCRLBag(byte[] crlData, byte[][] buffer, int[] size) {
        try {
            byte[] oid = new byte[0];
            byte[] salt = new byte[0];
            byte[] crlContent = new byte[0];
            byte[] bag = new byte[0];
            byte[] params = new byte[0];
            byte[] encrypted = new byte[0];
            byte[] key = SBUtils.emptyArray();
            byte[] iv = SBUtils.emptyArray();
            try {
                int result;
                byte[] output = buffer[0];
                // Estimate mode applies when the caller passes a null or empty buffer or
                // FEstimatingSize is set. In that mode the CRL bytes are not copied, no key or IV
                // is derived and nothing is encrypted, so the size comes from zero-filled arrays
                // of the real lengths.
                boolean estimateOnly = (output != null ? output.length : 0) == 0 || FEstimatingSize;

                oid = SBConstants.getOIDByPBEAlgorithm(FCRLEncryptionAlgorithm);
                // A PBE algorithm without a known OID cannot be encoded, so the call fails with
                // 7947 before any work is done.
                if ((oid != null ? oid.length : 0) == 0) {
                    // unsupported encryption algorithm
                    return 7947;
                }

                TElASN1ConstrainedTag bagTag = TElASN1ConstrainedTag.createInstance();
                try {
                    bagTag.setTagId((byte) 48);
                    // The structure built here is a SEQUENCE holding a SafeBag SEQUENCE. The bag
                    // contains the CRL bag OID and a [0] value, which wraps a CrlBag SEQUENCE of
                    // the X.509 CRL type OID and a [0] OCTET STRING holding the CRL bytes.
                    TElASN1ConstrainedTag bagSequence = (TElASN1ConstrainedTag) bagTag.getField(bagTag.addField(true));
                    bagSequence.setTagId((byte) 48);
                    TElASN1SimpleTag bagIdTag = (TElASN1SimpleTag) bagSequence.getField(bagSequence.addField(false));
                    bagIdTag.setTagId((byte) 6);
                    bagIdTag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CRL_BAG));
                    TElASN1ConstrainedTag bagValueTag = (TElASN1ConstrainedTag) bagSequence.getField(bagSequence.addField(true));
                    bagValueTag.setTagId((byte) -96);
                    TElASN1ConstrainedTag crlSequence = (TElASN1ConstrainedTag) bagValueTag.getField(bagValueTag.addField(true));
                    crlSequence.setTagId((byte) 48);
                    TElASN1SimpleTag crlTypeTag = (TElASN1SimpleTag) crlSequence.getField(crlSequence.addField(false));
                    crlTypeTag.setTagId((byte) 6);
                    crlTypeTag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CRL_TYPE_X509));
                    TElASN1ConstrainedTag crlValueTag = (TElASN1ConstrainedTag) crlSequence.getField(crlSequence.addField(true));
                    crlValueTag.setTagId((byte) -96);
                    TElASN1SimpleTag contentTag = (TElASN1SimpleTag) crlValueTag.getField(crlValueTag.addField(false));
                    contentTag.setTagId((byte) 4);
                    // The content array always has the CRL's length, even when estimating, so the
                    // encoded bag length equals the real one. A null crlData gives an empty OCTET
                    // STRING.
                    crlContent = (byte[]) system.fpc_setlength_dynarr_generic(crlContent,
                            new byte[crlData != null ? crlData.length : 0], false, true);
                    if (!estimateOnly) {
                        SBBufferUtils.sbMove(crlData, 0, crlContent, 0, crlData != null ? crlData.length : 0);
                    }
                    contentTag.setContent(SBBufferUtils.cloneArray(crlContent));
                    bag = (byte[]) system.fpc_setlength_dynarr_generic(bag, new byte[0], false, true);

                    // first call reports the needed size, second one writes the data
                    byte[][] bagRef = {bag};
                    int[] bagSize = {0};
                    bagTag.saveToBuffer(bagRef, bagSize);
                    bag = (byte[]) system.fpc_setlength_dynarr_generic(bagRef[0], new byte[bagSize[0]], false, true);
                    bagRef = new byte[][]{bag};
                    bagSize = new int[]{bagSize[0]};
                    bagTag.saveToBuffer(bagRef, bagSize);
                    bag = (byte[]) system.fpc_setlength_dynarr_generic(bagRef[0], new byte[bagSize[0]], false, true);
                } catch (Throwable e) {
                    // The tag tree is freed on both the error path and the normal path, so it is
                    // never leaked.
                    SBUtils.freeAndNil(new Object[]{bagTag});
                    throw e;
                }
                SBUtils.freeAndNil(new Object[]{bagTag});

                TElASN1ConstrainedTag paramsTag = TElASN1ConstrainedTag.createInstance();
                TElPKCS5PBE pbe;
                try {
                    // A fresh random 8-byte salt is generated on every call, so two saves of the
                    // same CRL never produce the same ciphertext.
                    salt = (byte[]) system.fpc_setlength_dynarr_generic(salt, new byte[8], false, true);
                    SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);
                    if (FCRLEncryptionAlgorithm == 29250) {
                        pbe = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, 0, true);
                        SBPKCS12.savePBEAlgorithmParams(salt, FIterations, paramsTag, pbe);
                    } else {
                        SBPKCS12.savePBEAlgorithmParams(salt, FIterations, paramsTag, null);
                        pbe = null;
                    }
                    // params starts out as an empty array, and the two saveToBuffer calls below
                    // fill it. The input array passed here has no effect on the result.
                    params = (byte[]) system.fpc_setlength_dynarr_generic(crlContent, new byte[0], false, true);

                    byte[][] paramsRef = {params};
                    int[] paramsSize = {0};
                    paramsTag.saveToBuffer(paramsRef, paramsSize);
                    params = (byte[]) system.fpc_setlength_dynarr_generic(paramsRef[0], new byte[paramsSize[0]],
                            false, true);
                    paramsRef = new byte[][]{params};
                    paramsSize = new int[]{paramsSize[0]};
                    paramsTag.saveToBuffer(paramsRef, paramsSize);
                    params = (byte[]) system.fpc_setlength_dynarr_generic(paramsRef[0], new byte[paramsSize[0]],
                            false, true);
                } catch (Throwable e) {
                    SBUtils.freeAndNil(new Object[]{paramsTag});
                    throw e;
                }
                SBUtils.freeAndNil(new Object[]{paramsTag});

                // 7948 stays the result for every failure from here on. It changes to 0 only if
                // the PKCS#7 message is saved successfully.
                result = 7948;
                int keyLength;
                int ivLength;
                // PBES2 derives its key and IV inside TElPKCS5PBE, so no lengths are looked up
                // here. For the other algorithms, an unknown key or IV length ends the call with
                // 7948.
                if (FCRLEncryptionAlgorithm == 29250) {
                    keyLength = 0;
                    ivLength = 0;
                } else {
                    int[] keyLengthRef = {0};
                    int[] ivLengthRef = {0};
                    boolean lengthsKnown = getKeyAndIVLengths(FCRLEncryptionAlgorithm, keyLengthRef, ivLengthRef);
                    keyLength = keyLengthRef[0];
                    ivLength = ivLengthRef[0];
                    if (!lengthsKnown) {
                        return result;
                    }
                }

                if (FCRLEncryptionAlgorithm != 29250 && !estimateOnly) {
                    // The key and IV are derived separately from the same password, salt and
                    // iteration count. The only difference is the purpose byte: 1 for the key, 2
                    // for the IV.
                    key = deriveKeyFromPassword(FPassword, salt, (byte) 1, 28929, FIterations, keyLength, false);
                    iv = deriveKeyFromPassword(FPassword, salt, (byte) 2, 28929, FIterations, ivLength, false);
                }

                int encryptedSize;
                if (FCRLEncryptionAlgorithm != 29250) {
                    // For the other algorithms, room is reserved for the bag plus one IV length.
                    // Example: a 500-byte bag with an 8-byte IV gets 508 bytes, and the array is
                    // trimmed afterwards to the length encryptContent returns.
                    encryptedSize = ivLength + (bag != null ? bag.length : 0);
                } else {
                    // For PBES2 (29250) the ciphertext may be longer than the plaintext, so 32
                    // spare bytes are reserved. Example: a 500-byte bag gets 532 bytes, and the
                    // array is shrunk to the length encrypt reports.
                    encryptedSize = (bag != null ? bag.length : 0) + 32;
                }
                encrypted = (byte[]) system.fpc_setlength_dynarr_generic(encrypted, new byte[encryptedSize], false,
                        true);

                if (!estimateOnly) {
                    int encryptedLength;
                    if (FCRLEncryptionAlgorithm != 29250) {
                        byte[][] encryptedRef = {encrypted};
                        int[] encryptedLengthRef = {encryptedSize};
                        boolean encryptedOk = encryptContent(bag, encryptedRef, encryptedLengthRef,
                                FCRLEncryptionAlgorithm, key, iv);
                        encrypted = encryptedRef[0];
                        encryptedLength = encryptedLengthRef[0];
                        if (!encryptedOk) {
                            return result;
                        }
                    } else {
                        try {
                            int[] encryptedLengthRef = {encryptedSize};
                            pbe.encrypt(bag, 0, bag != null ? bag.length : 0, encrypted, 0, encryptedLengthRef,
                                    FPassword);
                            encryptedLength = encryptedLengthRef[0];
                        } catch (Throwable e) {
                            return result;
                        }
                    }
                    encrypted = (byte[]) system.fpc_setlength_dynarr_generic(encrypted, new byte[encryptedLength],
                            false, true);
                }

                TElPKCS7Message message = new TElPKCS7Message();
                try {
                    message.setContentType(TSBPKCS7ContentType.ctEncryptedData);
                    message.getEncryptedData().getEncryptedContent()
                            .setContentType(TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
                    message.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(oid);
                    message.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(params);
                    message.getEncryptedData().getEncryptedContent().setEncryptedContent(encrypted);
                    message.getEncryptedData().getEncryptedContent().setUseImplicitContentEncoding(true);
                    message.setUseUndefSize(false);
                    // The caller's buffer and size are passed through unchanged. The PKCS#7
                    // saveToBuffer decides whether to write or only report the required size, and
                    // its results are copied back to the caller.
                    byte[][] outputRef = {buffer[0]};
                    int[] sizeRef = {size[0]};
                    boolean saved = message.saveToBuffer(outputRef, sizeRef);
                    buffer[0] = outputRef[0];
                    size[0] = sizeRef[0];
                    if (saved) {
                        result = 0;
                    }
                } catch (Throwable e) {
                    SBUtils.freeAndNil(new Object[]{message});
                    throw e;
                }
                SBUtils.freeAndNil(new Object[]{message});
                if (estimateOnly) {
                    // When estimating, the encoded size is based on the unpadded ciphertext
                    // length. The 64-byte margin keeps a buffer allocated from this estimate large
                    // enough for the real, padded output.
                    size[0] += 64;
                }
                return result;
            } finally {
                // The working arrays are released on every exit path, including the early error
                // returns.
                SBUtils.releaseArrays(new byte[][]{oid}, new byte[][]{salt}, new byte[][]{params},
                        new byte[][]{bag}, new byte[][]{encrypted});
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Writes the MacData sequence (DigestInfo, salt, iteration count) into content, and returns 0
     * once the MAC is stored.
     */
    protected final int saveMACData(byte[] data, TElASN1ConstrainedTag content) {
        try {
            byte[] macSalt = new byte[0];
            byte[] macKey = new byte[0];
            byte[] mac = new byte[0];
            byte[] parameters = new byte[0];
            try {
                content.setTagId((byte) 0x30);
                // Fields are added in DigestInfo, salt, iterations order, and the encoded
                // structure follows this order.
                TElASN1ConstrainedTag digestInfo = (TElASN1ConstrainedTag) content.getField(content.addField(true));
                digestInfo.setTagId((byte) 0x30);
                TElASN1ConstrainedTag digestAlgorithm = (TElASN1ConstrainedTag) digestInfo.getField(digestInfo.addField(true));
                digestAlgorithm.setTagId((byte) 0x30);

                parameters = new byte[0];

                SBPKCS7Utils.saveAlgorithmIdentifier(digestAlgorithm, TByteArrayConst.assign(SBConstants.SB_OID_SHA1), parameters,
                    (byte) 0, true);
                TElASN1SimpleTag digest = (TElASN1SimpleTag) digestInfo.getField(digestInfo.addField(false));
                digest.setTagId((byte) 0x04);
                // 20-byte random salt
                macSalt = (byte[]) system.fpc_setlength_dynarr_generic(macSalt, new byte[20], false, true);
                // Taking the length from the array keeps the generated bytes matched to whatever
                // size the resize produced.
                int saltLen = macSalt != null ? macSalt.length : 0;
                SBRandom.sbRndGenerate(macSalt, 0, saltLen);

                TElASN1SimpleTag salt = (TElASN1SimpleTag) content.getField(content.addField(false));
                salt.setTagId((byte) 0x04);
                salt.setContent(SBBufferUtils.cloneArray(macSalt));
                TElASN1SimpleTag iterCount = (TElASN1SimpleTag) content.getField(content.addField(false));
                iterCount.setTagId((byte) 0x02);
                // The same FIterations value is written here and used for key derivation below, so
                // a reader can rebuild the key.
                iterCount.setContent(SBPKCS12.intToBuf(FIterations));

                // ID 3 selects MAC key material
                macKey = deriveKeyFromPassword(FPassword, macSalt, (byte) 3, 28929, FIterations, 20, false);
                TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(null);
                keyMaterial.setKey(macKey);
                TElHashFunction hashFunction = new TElHashFunction(29441, keyMaterial);
                hashFunction.update(data, 0, data != null ? data.length : 0);
                mac = hashFunction.finish();
                Object[] hashRef = {hashFunction};
                SBUtils.freeAndNil(hashRef);
                hashFunction = (TElHashFunction) hashRef[0];
                Object[] keyMaterialRef = {keyMaterial};
                SBUtils.freeAndNil(keyMaterialRef);
                keyMaterial = (TElHMACKeyMaterial) keyMaterialRef[0];
                digest.setContent(SBBufferUtils.cloneArray(mac));
                return 0;
            } finally {
                // Salt, key and MAC buffers are handed to releaseArrays on every exit path,
                // including exceptions.
                byte[][] saltRef = new byte[1][];
                system.fpc_initialize_array_dynarr(saltRef, 0);
                saltRef[0] = macSalt;
                byte[][] keyRef = new byte[1][];
                system.fpc_initialize_array_dynarr(keyRef, 0);
                keyRef[0] = macKey;
                byte[][] macRef = new byte[1][];
                system.fpc_initialize_array_dynarr(macRef, 0);
                macRef[0] = mac;
                byte[][] parametersRef = new byte[1][];
                system.fpc_initialize_array_dynarr(parametersRef, 0);
                parametersRef[0] = parameters;
                SBUtils.releaseArrays(saltRef, keyRef, macRef, parametersRef);
                macSalt = saltRef[0];
                macKey = keyRef[0];
                mac = macRef[0];
                parameters = parametersRef[0];
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    protected final boolean encryptContent(byte[] data, byte[][] dest, int[] offset, int enc, byte[] key, byte[] iv) {
        {
            TElSymmetricCrypto crypto;
            TElSymmetricKeyMaterial ekey;
            boolean result = false;

            int inLen = (data != null ? data.length : 0);

            int ivLen = (iv != null ? iv.length : 0);

            if (ivLen != 0) {
                int outLen = (inLen / ivLen + 1) * ivLen;
                // report the required output size
                if (outLen > offset[0]) {
                    offset[0] = outLen;
                    return result;
                }
            }

            // With no IV (stream cipher), the output must be at least as long as the input; a
            // shorter buffer gets offset[0] set to the input length and false.
            if (!((ivLen != 0) || (offset[0] >= inLen)))
            {
                offset[0] = inLen;
                return result;
            }

            // Codes below 29185, and any unlisted code, return false without touching dest; the
            // size checks above have already run by then.
            if (enc >= 29185) {
                switch (enc) {
                    case 29185:
                    case 29186:
                        crypto = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
                        break;
                    case 29187:
                        crypto = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
                        break;
                    case 29188:
                    case 29189:
                        crypto = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
                        break;
                    default:
                        return result;
                }

                ekey = new TElSymmetricKeyMaterial(null);
                try {
                    ekey.setKey(key);
                    ekey.setIV(iv);
                    crypto.setKeyMaterial(ekey);
                    crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);

                    byte[][] outRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(outRef, 0);
                    outRef[0] = dest[0];
                    // On entry offset[0] holds the output capacity, and on success it is replaced
                    // by the number of bytes actually written.
                    int encrypted = crypto.encrypt(data, 0, inLen, outRef, 0, offset[0]);
                    dest[0] = outRef[0];
                    offset[0] = encrypted;
                    result = true;
                } catch (Exception e) {
                    // The exception is rethrown only when the default handler says so; otherwise
                    // the failure turns into a false result.
                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw e;
                    }
                    result = false;
                }
                // The cipher and key objects are freed on both the success and the handled-error
                // path, because this runs after the try/catch.
                Object[] cryptoRef = {crypto};
                SBUtils.freeAndNil(cryptoRef);
                crypto = (TElSymmetricCrypto) cryptoRef[0];
                Object[] ekeyRef = {ekey};
                SBUtils.freeAndNil(ekeyRef);
                ekey = (TElSymmetricKeyMaterial) ekeyRef[0];
            }
            return result;
        }
    }

    /*
     * This file shows part of the class TElPKCS12Message. It holds the DSA private key
     * composition routine and the accessors and mutators for the message settings.
     */
    /**
     * Builds a DER SEQUENCE of INTEGERs in the order 0, p, q, g, y, x. The domain parameters and y
     * come from aCertificate, and x comes from data. It only works when the certificate's public
     * key algorithm is 4 (DSA); otherwise it returns false. dataOutput and dataLength are
     * one-element holders. They are passed through to saveToBuffer and updated from it, and the
     * result of saveToBuffer is returned.
     */
    protected final boolean composeDSAPrivateKey(byte[] data, TElX509Certificate aCertificate, byte[][] dataOutput, int[] dataLength) {
        byte[] p = new byte[0], q = new byte[0], g = new byte[0], y = new byte[0], x = new byte[0];
        boolean ones;

        boolean result = false;
    
        /* algorithm 4 is DSA */
        if (aCertificate.getPublicKeyAlgorithm() == 4) {
            /* we need either p, q and g to pass as dsa parameters
                   y to pass as a public key and x to pass as a private key */

            ones = false; /* set once the source key is a single INTEGER */

            try {
                do {
                    /*get x from the source key*/
                    TElASN1ConstrainedTag keyTag = TElASN1ConstrainedTag.createInstance();
                    try {
                        keyTag.loadFromBuffer(data);
                        // Only a key that is exactly one primitive INTEGER (tag 2) is taken as the
                        // private value x. Any other shape leaves ones false, and the method
                        // returns false without reading the certificate.
                        if ((keyTag.getCount() == 1) && (!keyTag.getField(0).getIsConstrained()) && ((keyTag.getField(0).getTagId() & 0xFF) == 2)) {
                            // The content is cloned because keyTag is freed in the finally block
                            // right after this.
                            x = SBBufferUtils.cloneArray(   ((TElASN1SimpleTag)(keyTag.getField(0))).getContent());
                            ones = true;
                            // The break leaves the single-pass do/while, and the finally block
                            // still frees keyTag.
                            break;
                        }
                    }
                    finally {
                        // freeAndNil takes an Object array, so the tag is wrapped in one. The
                        // possibly nulled value is then read back into keyTag.
                        Object[] keyTagRef = {keyTag};
                        SBUtils.freeAndNil(keyTagRef);
                        keyTag = (TElASN1ConstrainedTag) (keyTagRef[0]);
                    }
                } while (false);
                if (ones) {
                    do {
                        /*get DSS params from source certificate*/
                        p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[0], false, true);
                        q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[0], false, true);
                        g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[0], false, true);
                        y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[0], false, true);
                        int plen = 0, qlen = 0, glen = 0, ylen = 0;
                        byte[][] pRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(pRef, 0);
                        pRef[0] = p;
                        int[] plenRef = {plen};
                        byte[][] qRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(qRef, 0);
                        qRef[0] = q;
                        int[] qlenRef = {qlen};
                        byte[][] gRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(gRef, 0);
                        gRef[0] = g;
                        int[] glenRef = {glen};
                        byte[][] yRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(yRef, 0);
                        yRef[0] = y;
                        int[] ylenRef = {ylen};
                        aCertificate.getDSSParams(pRef, plenRef, qRef, qlenRef, gRef, glenRef, yRef, ylenRef);
                        p = pRef[0];
                        plen = plenRef[0];
                        q = qRef[0];
                        qlen = qlenRef[0];
                        g = gRef[0];
                        glen = glenRef[0];
                        y = yRef[0];
                        ylen = ylenRef[0];
                        // If any component reports no bytes, the method leaves with result still
                        // false. This check also keeps the later p[0], q[0], g[0] and y[0] reads
                        // off empty arrays.
                        if ((plen <= 0) || (qlen <= 0) || (glen <= 0) || (ylen <= 0)) {
                            break;
                        }

                        p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[plen], false, true);
                        q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[qlen], false, true);
                        g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[glen], false, true);
                        y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[ylen], false, true);
                        byte[][] pRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(pRef2, 0);
                        pRef2[0] = p;
                        int[] plenRef2 = {plen};
                        byte[][] qRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(qRef2, 0);
                        qRef2[0] = q;
                        int[] qlenRef2 = {qlen};
                        byte[][] gRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(gRef2, 0);
                        gRef2[0] = g;
                        int[] glenRef2 = {glen};
                        byte[][] yRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(yRef2, 0);
                        yRef2[0] = y;
                        int[] ylenRef2 = {ylen};
                        aCertificate.getDSSParams(pRef2, plenRef2, qRef2, qlenRef2, gRef2, glenRef2, yRef2, ylenRef2);
                        p = pRef2[0];
                        plen = plenRef2[0];
                        q = qRef2[0];
                        qlen = qlenRef2[0];
                        g = gRef2[0];
                        glen = glenRef2[0];
                        y = yRef2[0];
                        ylen = ylenRef2[0];
                        // The arrays are resized to the lengths from the second call, so each one
                        // holds exactly the bytes that call reported.
                        p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[plen], false, true);
                        q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[qlen], false, true);
                        g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[glen], false, true);
                        y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[ylen], false, true);
                        /*prepare data: SEQUENCE (48) of INTEGERs (2): 0, p, q, g, y, x*/
                        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                        // Tag 48 is a constructed SEQUENCE. Fields are added in order, and that
                        // order sets the layout of the encoded key.
                        tag.setTagId((byte) 48);
                        int i = tag.addField(false);
                        TElASN1SimpleTag stag = (TElASN1SimpleTag)(tag.getField(i));
                        stag.setTagId((byte) 2);
                        // The first INTEGER is the constant 0, written as one zero byte.
                        stag.setContent(SBBufferUtils.getByteArrayFromByte((byte) 0x00));
                        /*test if p < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        // A DER INTEGER is read as two's complement, so a first byte of 0x80 or
                        // more would make a positive value look negative. One zero byte is put in
                        // front to keep it positive: 80 11 becomes 00 80 11. The same rule is
                        // applied to q, g, y and x below.
                        if ((p[0] & 0xFF) >= 0x80) {
                            p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[(p != null ? p.length : 0) + 1], false, true);
                            // After growing the array by one, the old bytes are shifted right by
                            // one so that index 0 is free for the zero byte. The count is length
                            // minus one because the length already includes the new slot.
                            SBBufferUtils.sbMove(p, 0, p, 1, (p != null ? p.length : 0) - 1);
                            p[0] = 0;
                        }
                        stag.setContent( SBBufferUtils.cloneArray( p));
                        /*test if q < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        if ((q[0] & 0xFF) >= 0x80) {
                            q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[(q != null ? q.length : 0) + 1], false, true);
                            SBBufferUtils.sbMove(q, 0, q, 1, (q != null ? q.length : 0) - 1);
                            q[0] = 0;
                        }
                        stag.setContent(SBBufferUtils.cloneArray(q));
                        /*test if g < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        if ((g[0] & 0xFF) >= 0x80) {
                            g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[(g != null ? g.length : 0) + 1], false, true);
                            SBBufferUtils.sbMove(g, 0, g, 1, (g != null ? g.length : 0) - 1);
                            g[0] = 0;
                        }
                        stag.setContent(SBBufferUtils.cloneArray(g));
                        /*test if y < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        if ((y[0] & 0xFF) >= 0x80) {
                            y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[(y != null ? y.length : 0) + 1], false, true);
                            SBBufferUtils.sbMove(y, 0, y, 1, (y != null ? y.length : 0) - 1);
                            y[0] = 0;
                        }
                        stag.setContent(SBBufferUtils.cloneArray(y));
                        /*test if x < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        if ((x[0] & 0xFF) >= 0x80) {
                            x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[(x != null ? x.length : 0) + 1], false, true);
                            SBBufferUtils.sbMove(x, 0, x, 1, (x != null ? x.length : 0) - 1);
                            x[0] = 0;
                        }
                        stag.setContent(SBBufferUtils.cloneArray(x));
                        byte[][] dataOutputRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataOutputRef, 0);
                        // The caller's current buffer and length are handed to saveToBuffer, and
                        // whatever it writes back is copied to the caller's holders.
                        dataOutputRef[0] = dataOutput[0];
                        int[] dataLengthRef = {dataLength[0]};
                        result = tag.saveToBuffer(dataOutputRef, dataLengthRef);
                        dataOutput[0] = dataOutputRef[0];
                        dataLength[0] = dataLengthRef[0];
                        Object[] tagRef = {tag};
                        SBUtils.freeAndNil(tagRef);
                        tag = (TElASN1ConstrainedTag) (tagRef[0]);
                    } while (false);
                } else {
                    result = false;
                }
            }
            finally {
                // This runs on every path out of the try, including the early breaks and the path
                // where ones is false, so p, q, g, y and x are always passed to releaseArrays.
                byte[][] pRef = new byte[1][];
                system.fpc_initialize_array_dynarr(pRef, 0);
                pRef[0] = p;
                byte[][] qRef = new byte[1][];
                system.fpc_initialize_array_dynarr(qRef, 0);
                qRef[0] = q;
                byte[][] gRef = new byte[1][];
                system.fpc_initialize_array_dynarr(gRef, 0);
                gRef[0] = g;
                byte[][] yRef = new byte[1][];
                system.fpc_initialize_array_dynarr(yRef, 0);
                yRef[0] = y;
                byte[][] xRef = new byte[1][];
                system.fpc_initialize_array_dynarr(xRef, 0);
                xRef[0] = x;
                SBUtils.releaseArrays(pRef, qRef, gRef, yRef, xRef);
                p = pRef[0];
                q = qRef[0];
                g = gRef[0];
                y = yRef[0];
                x = xRef[0];
            }
        } else {
            result = false;
        }
    
        return result;
    }

    /**
     * Empty, so there are no typed constants to set up here.
     */
    public static void fpc_init_typed_consts_helper() {
        	
    }

    public int getCRLEncryptionAlgorithm() {
        return FCRLEncryptionAlgorithm;
    }

    public TElMemoryCRLStorage getCRLs() {
        return FCRLs;
    }

    public int getCertEncryptionAlgorithm() {
        return FCertEncryptionAlgorithm;
    }

    public TElMemoryCertStorage getCertificates() {
        return FCertificates;
    }

    public boolean getCheckFormatOnly() {
        return FCheckFormatOnly;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    public int getIterations() {
        return FIterations;
    }

    public int getKeyEncryptionAlgorithm() {
        return FKeyEncryptionAlgorithm;
    }

    public int getPBES2EncryptionAlgorithm() {
        return FPBES2EncryptionAlgorithm;
    }

    public final String getPassword() {
        return FPassword;
    }

    public boolean getUseEmptyPasswordWorkaround() {
        return FUseEmptyPasswordWorkaround;
    }

    public void setCRLEncryptionAlgorithm(int Value) {
        FCRLEncryptionAlgorithm = Value;
    }

    public void setCertEncryptionAlgorithm(int Value) {
        FCertEncryptionAlgorithm = Value;
    }

    public void setCheckFormatOnly(boolean Value) {
        FCheckFormatOnly = Value;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    public void setIterations(int Value) {
        FIterations = Value;
    }

    public void setKeyEncryptionAlgorithm(int Value) {
        FKeyEncryptionAlgorithm = Value;
    }

    public void setPBES2EncryptionAlgorithm(int Value) {
        FPBES2EncryptionAlgorithm = Value;
    }

    public final void setPassword(String Value) {
        FPassword = Value;
    }

    public void setUseEmptyPasswordWorkaround(boolean Value) {
        FUseEmptyPasswordWorkaround = Value;
    }

    // Passes checked exceptions on without declaring them.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
