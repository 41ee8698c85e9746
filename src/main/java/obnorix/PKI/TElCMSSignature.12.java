package obnorix.PKI;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;

public class TElCMSSignature extends TObject
{
    protected TElPKCS7Signer FPKCS7Signer;
    protected boolean FAuthenticodeMode;

    protected final byte[] calculateDigest(byte[] hashAlgorithm, byte[] data)
    {
        byte[] result;
        // Progress is reported as (total, done). A false return cancels the operation, both before
        // hashing and after it.
        if (!(doProgress((data != null) ? data.length : 0,0)))  raiseCancelledByUserException();
        int ha = SBConstants.getHashAlgorithmByOID(hashAlgorithm);
        // 32767 is the "not found" value. A signature OID is accepted too and mapped to its hash.
        // If both lookups fail, the raw OID is handed to the hash object instead.
        if (ha == 32767)
        {
            ha = SBConstants.getSigAlgorithmByOID(hashAlgorithm);
            if (ha != 32767)
                ha = SBConstants.getHashAlgorithmBySigAlgorithm(ha);
        }
        TElHashFunction hashObj;
        if (ha == 32767)
            hashObj = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
        else
            hashObj = new TElHashFunction(ha, (TElCustomCryptoProvider) null);
        try
        {
            hashObj.update(data, 0, (data != null) ? data.length : 0);
            result = hashObj.finish();
        }
        finally
        {Object[] holder = new Object[]{hashObj};
            // The hash object is released even when update or finish throws. The holder array lets
            // freeAndNil clear the reference.
            SBUtils.freeAndNil(holder);
            hashObj = (TElHashFunction) holder[0];
        }
        if (!(doProgress((data != null) ? data.length : 0, (data != null) ? data.length : 0)))  raiseCancelledByUserException();
        return result;
    }

    protected final byte[] calculateDigest(TElCMSContent content)
    {
        byte[] result;
        // When the content already holds a hash, it is returned as read, with no hashing and no
        // progress reports.
        if (!content.getContentIsHash())
        {
            int ha = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
            // Same resolution as the byte-array overload: try the hash OID, then the signature OID
            // mapped to its hash. Otherwise fall back to the raw OID.
            if (ha == 32767)
            {
                ha = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
                if (ha != 32767)
                    ha = SBConstants.getHashAlgorithmBySigAlgorithm(ha);
            }
            // A precomputed hash of the same algorithm is returned as a copy, skipping the read.
            // Note that an unresolved algorithm (32767) still matches a known hash whose algorithm
            // is 32767.
            for (int i = 0, stop0 = content.getKnownHashCount() - 1; i <= stop0; i++)
                if (content.getKnownHashes(i).getHashAlgorithm() == ha)
                    return SBBufferUtils.cloneArray(content.getKnownHashes(i).getHashValue());
            byte[] tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[65536], false, true);
            try
            {
                if (!(doProgress(content.getSize(),0)))  raiseCancelledByUserException();
                TElHashFunction hashObj;
                if (ha == 32767)
                    hashObj = new TElHashFunction(FPKCS7Signer.getDigestAlgorithm(), (TElCustomCryptoProvider) null);
                else
                    hashObj = new TElHashFunction(ha, (TElCustomCryptoProvider) null);
                try
                {
                    long rd;
                    long stp;
                    boolean headerSkipped = false;
                    rd = 0;
                    stp = 0;
                    // Content is read in 64 KiB chunks at offset rd, so a chunk may be shorter
                    // than the buffer. The loop ends only when rd reaches the reported size.
                    while (content.getSize() > rd)
                    {
                        stp = content.read(tmpBuf, 0, (tmpBuf != null) ? tmpBuf.length : 0, rd);
                        if (!(FAuthenticodeMode) || headerSkipped)
                            hashObj.update(tmpBuf, 0, (int)stp);
                        else
                        {
                            // In Authenticode mode the ASN.1 tag and length header of the first chunk is not hashed
                            int start = 2;
                            // With fewer than two bytes read there is no complete header, so the
                            // chunk is hashed from offset 0.
                            if (stp >= 2)
                            {
                                // Second header byte is the DER length octet. Below 0x80 it is
                                // short form, so the content starts at offset 2. From 0x81 to 0x84
                                // the low bits count the length bytes that follow, so 0x82 gives 2
                                // + 2 = 4 header bytes to skip. Any larger count, and 0x80 itself,
                                // skips nothing.
                                start = tmpBuf[1] & 255;
                                if (start > 128)
                                {
                                    start -= 128;
                                    start &= 255;
                                    if (start <= 4)
                                        start = start + 2;
                                    else
                                        start = 0;
                                }
                                else
                                    start = 2;
                            }
                            else
                                start = 0;
                            // A first chunk no longer than its header adds nothing to the hash,
                            // but headerSkipped is still set, so the header is never looked for
                            // again.
                            if (stp > start)
                                hashObj.update(tmpBuf, start, (int)(stp - start));
                            headerSkipped = true;
                        }
                        rd += stp;
                        if (!(doProgress(content.getSize(),rd)))  raiseCancelledByUserException();
                        // A zero-length read while bytes are still expected would loop forever, so
                        // it is turned into an error. The check runs after the progress callback,
                        // so a cancel is seen first.
                        if (stp == 0)
                            throw new EElCMSError(9281, "Unexpected end of data");
                    }
                    result = hashObj.finish();
                }
                finally
                {Object[] holder = new Object[]{hashObj};
                    SBUtils.freeAndNil(holder);
                    hashObj = (TElHashFunction) holder[0];
                }
                if (!(doProgress(content.getSize(),content.getSize())))  raiseCancelledByUserException();
            }
            finally
            {
                // The scratch buffer is released even if reading or hashing fails, or the user
                // cancels.
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = tmpBuf;
                SBUtils.releaseArray(holder);
                tmpBuf = holder[0];
            }
        }
        else
        {
            // The size is cast to int, so this branch only handles content that fits in one array.
            result = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(int)content.getSize()], false, true);
            content.read(result, 0, (result != null) ? result.length : 0, 0);
        }
        return result;
    }

    protected final void addToDigest(TElHashFunction hashObj, TElCMSContent content, boolean forceRead)
    {
        byte[] temp = new byte[0];
        byte[] rawContent = content.getRawContent();
        // Raw content already in memory is hashed in one call unless forceRead asks for a re-read
        // through read(). Empty raw content always takes the read path.
        if (((rawContent != null) ? rawContent.length : 0) > 0 && !forceRead)
            hashObj.update(rawContent, 0, (rawContent != null) ? rawContent.length : 0);
        else
            try
            {
                temp = (byte[]) system.fpc_setlength_dynarr_generic(temp, new byte[65536], false, true);
                long stp;
                long rd;
                rd = 0;
                stp = 0;
                while (content.getSize() > rd)
                {
                    stp = content.read(temp, 0, (temp != null) ? temp.length : 0, rd);
                    hashObj.update(temp, 0, (int)stp);
                    rd += stp;
                    // Same guard as in calculateDigest: a zero-byte read before the size is
                    // reached is reported as truncated data rather than looping.
                    if (stp == 0)
                        throw new EElCMSError(9281, "Unexpected end of data");
                }
            }
            finally
            {
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = temp;
                SBUtils.releaseArray(holder);
                temp = holder[0];
            }
    }

    public static final byte[] encodeDigest(SBCMSSignVars vars, byte[] digest)
    {
        byte[] res;
        // Only correct for digests up to 127 bytes, because the length is written as one
        // short-form byte. A 32-byte SHA-256 digest gives 04 20 followed by the digest, 34 bytes
        // in all.
        res = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[((digest != null) ? digest.length : 0) + 2], false, true);
        // ASN.1 OCTET STRING tag followed by a short-form length
        res[0] = 4;
        res[1] = (byte) (((digest != null) ? digest.length : 0) & 255);
        SBBufferUtils.sbMove(digest, 0, res, 2, (digest != null) ? digest.length : 0);
        return res;
    }

    public static final byte[] composeHashSpecificRSASignatureAlgorithm(SBCMSSignVars vars, int hashAlgorithm)
    {
        byte[] result;
        // Hash constants start at 28929, and the case number is the offset from it. Offsets with
        // no case here (9 to 13, above 25), and any value below the base, fall back to the generic
        // RSA encryption OID.
        if (hashAlgorithm >= 28929)
        {
            switch (hashAlgorithm - 28929)
            {
                case 0:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION);
                    break;
                }

                case 1:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION);
                    break;
                }

                case 2:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION);
                    break;
                }

                case 3:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION);
                    break;
                }

                case 4:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION);
                    break;
                }

                case 5:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION);
                    break;
                }

                case 6:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION);
                    break;
                }

                case 7:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_MD4_RSAENCRYPTION);
                    break;
                }

                case 8:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160);
                    break;
                }

                case 14:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT);
                    break;
                }

                case 15:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT);
                    break;
                }

                case 16:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT);
                    break;
                }

                case 17:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT);
                    break;
                }

                case 18:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT);
                    break;
                }

                case 19:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT);
                    break;
                }

                case 20:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT);
                    break;
                }

                case 21:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT);
                    break;
                }

                case 22:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT);
                    break;
                }

                case 23:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT);
                    break;
                }

                case 24:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT);
                    break;
                }

                case 25:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT);
                    break;
                }

                default:
                {
                    result = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
                    break;
                }
            }
        }
        else
            result = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
        return result;
    }

    public static final void adjustAlgorithmParams(SBCMSSignVars vars)
    {
        // Parameters are cleared first, so that only the PSS branch leaves any behind from a
        // previous call.
        vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());
        int alg = SBConstants.normalizeAlgorithmConstant(vars.Alg);
        // With no crypto object, the family is taken from the normalised algorithm constant
        // instead.
        if ((vars.Crypto instanceof TElRSAPublicKeyCrypto) || (vars.Crypto == null) && (alg == 29697))
        {
            if (!vars.ForcePSS)
            {
                // The generic option forces the plain RSA encryption OID even when a hash-specific
                // one exists.
                if ((vars.signature.getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs)
                    vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithm(TElCMSSignature.composeHashSpecificRSASignatureAlgorithm(vars,vars.signature.getDigestAlgorithm()));
                else
                    vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
            }
            else
            {
                vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
                if (vars.Crypto == null)
                {
                    // Key format ordinal 2 carries its own PSS settings, which are copied. Other
                    // formats get the certificate's salt size with fixed MGF and trailer values.
                    if (((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getKeyFormat().fpcOrdinal() != 2)
                        vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, vars.signature.getDigestAlgorithm(),((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getSaltSize(),513,1));
                    else
                        vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, vars.signature.getDigestAlgorithm(),((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getSaltSize(),((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getMGFAlgorithm(),((TElRSAKeyMaterial) vars.Cert.getKeyMaterial()).getTrailerField()));
                }
                else
                    vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, vars.signature.getDigestAlgorithm(),((TElRSAPublicKeyCrypto) vars.Crypto).getSaltSize(),((TElRSAPublicKeyCrypto) vars.Crypto).getMGFAlgorithm(),((TElRSAPublicKeyCrypto) vars.Crypto).getTrailerField()));
            }
        }
        else
            if ((vars.Crypto instanceof TElDSAPublicKeyCrypto) || (vars.Crypto == null) && (alg == 29698))
                vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
            else
                if ((vars.Crypto instanceof TElECDSAPublicKeyCrypto) || (vars.Crypto == null) && ((alg == 29702) || (alg == 29701)))
                    vars.signature.FPKCS7Signer.setDigestEncryptionAlgorithm(SBConstants.getOIDBySigAlgorithm(SBConstants.getSigAlgorithmByHashAlgorithm(21,SBConstants.getHashAlgorithmByOID(vars.signature.FPKCS7Signer.getDigestAlgorithm()))));
        // The encrypted digest is stored after the algorithm fields on every path, including when
        // no branch matched and the algorithm OID was left unchanged.
        vars.signature.FPKCS7Signer.setEncryptedDigest(vars.EncDigest);
    }
}
