package obnorix.SSLServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSBEncryptAlgorithm;

public class TElSSLServer extends TElSSLClass 
{

	protected byte[] FHandshakeBuffer; 
	protected TSSL3SecureParams FTLS1SecureParams = new TSSL3SecureParams();
	protected boolean FSecureHandshake;
	protected TElHashFunction FHandshakeMD5;
    protected TElHashFunction FHandshakeSHA1;

	/**
	 * Checks the MAC, and for padded ciphers the padding, of a decrypted record. Every path
	 * computes a MAC so that rejected records take roughly as long as accepted ones.
	 */
	protected final boolean tls1VerifyMAC(byte[] buf, int offset, int length, byte type, int seqNumbers, long seqNumbera)
    {
        int RealHashSize;
        int PaddedLength;
        TSBDigestAlgorithm tmpDigestAlgorithm;
        TSBEncryptAlgorithm tmpEncryptAlgorithm;
        byte[] macBuf;
        boolean result;
        int byteType = type & 0xff;
        macBuf = new byte[0];

        tmpDigestAlgorithm = TSBDigestAlgorithm.daNULL;
        tmpEncryptAlgorithm = TSBEncryptAlgorithm.eaNULL;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SSLServer",
                "SBSSLServer", "TElSSLServer", "TLS1VerifyMAC", "Start");

        // Once FSecureHandshake is set, records are still checked with PrevCipherSuite, the suite
        // in force before the switch.
        if (!FSecureHandshake)
        {
            tmpDigestAlgorithm = FTLS1SecureParams.CipherSuite.DigestAlgorithm;
            tmpEncryptAlgorithm = FTLS1SecureParams.CipherSuite.EncryptAlgorithm;
            RealHashSize = FTLS1SecureParams.CipherSuite.RealHashSize & 0xff;
        }
        else
        {
            tmpDigestAlgorithm = FTLS1SecureParams.PrevCipherSuite.DigestAlgorithm;
            tmpEncryptAlgorithm = FTLS1SecureParams.PrevCipherSuite.EncryptAlgorithm;
            RealHashSize = FTLS1SecureParams.PrevCipherSuite.RealHashSize & 0xff;
        }

        // This is a 64-byte scratch buffer for the computed MAC. tls1CalculateMAC reports the
        // length it actually wrote.
        macBuf = (byte[])system.fpc_setlength_dynarr_generic(macBuf, new byte[64], false, true);

        // the last byte holds the padding length, except for ciphers without padding
        if (tmpEncryptAlgorithm.fpcOrdinal() != 1 && tmpEncryptAlgorithm.fpcOrdinal() != 0)
            PaddedLength = (length < 1) ? 0 : buf[offset + length - 1] & 0xff;
        else
            PaddedLength = -1;

        // Digest ordinals 0 and 1 are handled below. Any other digest uses RealHashSize from the
        // suite.
        if (tmpDigestAlgorithm.fpcOrdinal() != 1 && tmpDigestAlgorithm.fpcOrdinal() != 0)
        {
            // The record is too short to hold MAC plus padding. Example: length 20, RealHashSize
            // 20, PaddedLength 3 gives -4, so the record is rejected.
            if ((length - RealHashSize - (PaddedLength + 1) < 0) || (buf != null ? buf.length : 0) < (length - RealHashSize - (PaddedLength + 1)))
            {
                TSBEndPoint endPointTemp = TSBEndPoint.epClient;
                byte[][] macBufSplittedTmp = new byte[1][];
                system.fpc_initialize_array_dynarr(macBufSplittedTmp, 0);
                macBufSplittedTmp[0] = macBuf;
				int[] refMacBufSize = new int[1];
                refMacBufSize[0] = 64;
                // The MAC is computed over whatever data is present only to match the timing of a
                // real check. Its result is ignored.
                tls1CalculateMAC(buf, offset, (int) SBUtils.max(length - RealHashSize, 0L), (byte) byteType, endPointTemp, macBufSplittedTmp, refMacBufSize, seqNumbers, seqNumbera);
				macBuf = macBufSplittedTmp[0];

                // dummy comparison to keep the timing uniform
                SBBufferUtils.compareMem(macBuf, 0, macBuf, 0, RealHashSize);
                // A record this short is always rejected.
                result = false;
            }
            else
            {
                TSBEndPoint endPointTemp2 = TSBEndPoint.epClient;
                byte[][] macBufSplittedTmp = new byte[1][];
                system.fpc_initialize_array_dynarr(macBufSplittedTmp, 0);
                macBufSplittedTmp[0] = macBuf;
				int[] refMacBufSizeTmp = new int[1];
                refMacBufSizeTmp[0] = 64;
                // The MAC input is the record minus the trailing MAC and padding. Example: length
                // 64, RealHashSize 20, PaddedLength 11 leaves 32 bytes.
                tls1CalculateMAC(buf, offset, length - RealHashSize - (PaddedLength + 1), (byte) byteType, endPointTemp2, macBufSplittedTmp, refMacBufSizeTmp, seqNumbers, seqNumbera);
				macBuf = macBufSplittedTmp[0];
				int macBufSize = refMacBufSizeTmp[0];
                // The padding is checked before the MAC comparison and is combined with it only at
                // the end, so a bad pad and a bad MAC fail along the same path.
                boolean paddingOk = tls1CheckPadding(buf, offset, length, PaddedLength);
                // The length reported by tls1CalculateMAC must equal RealHashSize, or the record
                // fails even if the bytes match.
                if ((RealHashSize == macBufSize) &&
                    SBBufferUtils.compareMem(macBuf, 0,
                        buf, offset + length - RealHashSize - (PaddedLength + 1), RealHashSize) &&
                    paddingOk)
                    result = true;
                else
                    result = false;
            }
        }
        else if (tmpDigestAlgorithm.fpcOrdinal() == 1)
        {
            // For digest ordinal 1 the minimum size is tested with a fixed 16 bytes, while the MAC
            // size passed in is 20.
            if (length - 16 - (PaddedLength + 1) < 0)
            {
                TSBEndPoint endPointTemp3 = TSBEndPoint.epClient;
				byte[][] macBufSplittedTmp4 = new byte[1][];
                system.fpc_initialize_array_dynarr(macBufSplittedTmp4, 0);
                macBufSplittedTmp4[0] = macBuf;
				int[] refMacBufSizeTmp5 = new int[1];
                refMacBufSizeTmp5[0] = 20;
                tls1CalculateMAC(buf, offset, (int) SBUtils.max(length - RealHashSize, 0L), (byte) byteType, endPointTemp3, macBufSplittedTmp4, refMacBufSizeTmp5, seqNumbers, seqNumbera);
				macBuf = macBufSplittedTmp4[0];

                // dummy comparison to keep the timing uniform
                SBBufferUtils.compareMem(macBuf, 0, macBuf, 0, RealHashSize);
                // A record this short is always rejected.
                result = false;
            }
            else
            {
                TSBEndPoint endPointTemp = TSBEndPoint.epClient;
				byte[][] macBufSplittedTmp2 = new byte[1][];
                system.fpc_initialize_array_dynarr(macBufSplittedTmp2, 0);
                macBufSplittedTmp2[0] = macBuf;
				int[] refMacBufSizeTmp2 = new int[1];
                refMacBufSizeTmp2[0] = 20;
                tls1CalculateMAC(buf, offset, length - RealHashSize - (PaddedLength + 1), (byte) byteType, endPointTemp, macBufSplittedTmp2, refMacBufSizeTmp2, seqNumbers, seqNumbera);
				macBuf = macBufSplittedTmp2[0];
				int macBufSize = refMacBufSizeTmp2[0];
                boolean paddingOk = tls1CheckPadding(buf, offset, length, PaddedLength);
                if ((RealHashSize == macBufSize) && SBBufferUtils.compareMem(macBuf, 0, buf, offset + length - RealHashSize - (PaddedLength + 1), RealHashSize) && paddingOk)
                    result = true;
                else
                    result = false;
            }
        }
        else
        {
            // Digest ordinal 0 has no MAC, so every record passes.
            result = true;
        }

        byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = macBuf;
        // The scratch MAC is released on every path before returning.
        SBUtils.releaseArray(temp3);
		macBuf = temp3[0];

        return result;
    }

    // every padding byte, including the length byte, must hold the padding length
    private static boolean tls1CheckPadding(byte[] buf, int offset, int length, int paddedLength)
    {
        // Differences are OR-ed together instead of returning at the first mismatch, so the loop
        // always runs paddedLength + 1 times. Example: paddedLength 3 requires the last 4 bytes to
        // be 3 each. With paddedLength -1 the loop does not run and the result is true.
        int diff = 0;
        for (int j = 0; j <= paddedLength; j++)
            diff |= (buf[offset + length - 1 - j] & 0xff) ^ paddedLength;
        return diff == 0;
    }

    /**
     * Builds the hash input for the client's Finished or verify check.
     */
    protected final byte[] tls1CalculateClientVerify (int usedHash)
    {
        byte[] ver;
        TElHashFunction hMD5, hSHA1;
        byte[] tempArray;

        ver = new byte[0];

		// In TLS 1.2 the hash function for the client verify data is the negotiated one.
        if ( FVersion == 16 /* TLS 1.2 */ ) {
            hMD5 = new TElHashFunction(usedHash, (TElCustomCryptoProvider) null);

            try {
                tempArray = FHandshakeBuffer;
                hMD5.update(tempArray, 0, tempArray != null ? tempArray.length : 0);
                ver = hMD5.finish();
            }
            finally {
                Object[] temp = {hMD5};
                SBUtils.freeAndNil(temp);
				hMD5 = (TElHashFunction)temp[0];
            }
            return ver;
        }

        // Before TLS 1.2 the result is 36 bytes: a 16-byte MD5 digest followed by a 20-byte SHA-1
        // digest.
        ver = (byte[])system.fpc_setlength_dynarr_generic(ver, new byte[36], false, true);

        // The running handshake hashes are cloned so that finishing them here leaves the originals
        // open for later messages.
        hMD5 = (TElHashFunction)FHandshakeMD5.clone();
        try
        {
            tempArray = hMD5.finish();
        }
        finally
        {
            Object[] temp3 = {hMD5};
            SBUtils.freeAndNil(temp3);
			hMD5 = (TElHashFunction)temp3[0];
        }
        
		SBBufferUtils.sbMove(tempArray, 0, ver, 0, 16);

		byte[][] temp5 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp5, 0);
        temp5[0] = tempArray;
        SBUtils.releaseArray(temp5);
		tempArray = temp5[0];

        hSHA1 = (TElHashFunction)FHandshakeSHA1.clone();
        try
        {
            tempArray = hSHA1.finish();
        }
        finally
        {
            Object[] temp7 = {hSHA1};
            SBUtils.freeAndNil(temp7);
			hSHA1 = (TElHashFunction)temp7[0];
        }

        SBBufferUtils.sbMove(tempArray, 0, ver, 16, 20);

		byte[][] temp9 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp9, 0);
        temp9[0] = tempArray;
        SBUtils.releaseArray(temp9);
		tempArray = temp9[0];
        return ver;
    }

	/**
	 * Looks up a suite by its code in TLS1Suites and copies that entry's table row. Index keeps
	 * the requested code, not the table position.
	 */
	protected final TSSLCipherSuite tls1GetCipherSuite(int cipherSuite)
    {
        int i;

        TSSLCipherSuite result;

        result = new TSSLCipherSuite();

        // falls back to the first suite when nothing matches
        i = -1;
        do
        {
            i++;
        }
        while (!(SBSSLServer.TLS1Suites[i] == cipherSuite) && (i < 237));
        if (SBSSLServer.TLS1Suites[i] != cipherSuite)
            i = 0;

        result.Index = (short) cipherSuite;
        result.first = (byte) (SBSSLServer.TLS1SuitesFirsts[i] & 0xff);
        result.second = (byte) (SBSSLServer.TLS1SuitesSeconds[i] & 0xff);
        result.third = 0;
		
        result.Exportable = SBSSLServer.TLS1SuitesExportables[i];
        result.EncryptAlgorithm = SBSSLServer.TLS1SuitesEncryptions[i];
        result.DigestAlgorithm = SBSSLServer.TLS1SuitesDigests[i];
        result.KeyExchangeAlgorithm = SBSSLServer.TLS1SuitesExchanges[i];
        result.HashSize = (byte) (SBSSLServer.TLS1SuitesHashSizes[i] & 0xff);
        result.RealHashSize = (byte) (result.HashSize & 0xff);
        result.KeySize = (byte) (SBSSLServer.TLS1SuitesKeySizes[i] & 0xff);
        result.IVSize = (byte) (SBSSLServer.TLS1SuitesIVSizes[i] & 0xff);
        result.BlockSize = (byte) (SBSSLServer.TLS1SuitesIVSizes[i] & 0xff);
        result.SignatureAlgorithm = SBSSLServer.TLS1SuitesSignatures[i];
		result.PRFHashAlgorithm = SBSSLServer.TLS1SuitesPRFs[i];

        // Encryption ordinals 11 through 17 are treated as AEAD ciphers.
        switch (result.EncryptAlgorithm.fpcOrdinal() ) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                result.AEADCipher = true;
                break;
            }
            default : 
            {
                result.AEADCipher = false;
                break;
            }
        }

        // The key exchange sizes and group are left at 0 here.
        result.KeyExchangeBits = 0;
        result.PublicKeyBits = 0;
        result.KeyExchangeGroup = 0;

        return result;
    }

	/**
	 * Looks up a suite by its two identifier bytes. Here Index holds the table position, and it is
	 * 0 when nothing matches.
	 */
	protected final TSSLCipherSuite tls1GetCipherSuite(int hash, int encAlg)
    {
        int i;
        TSSLCipherSuite result;

        result = new TSSLCipherSuite();

        // falls back to the first suite when nothing matches
        i = -1;
        do
        {
            i++;
        }
        while (!((SBSSLServer.TLS1SuitesFirsts[i] & 0xff) == hash && (SBSSLServer.TLS1SuitesSeconds[i] & 0xff) == encAlg) && (i < 237));
        if (!((SBSSLServer.TLS1SuitesFirsts[i] & 0xff) == hash && (SBSSLServer.TLS1SuitesSeconds[i] & 0xff) == encAlg))
            i = 0;

        result.Index = (short) i;
        result.first = (byte) (SBSSLServer.TLS1SuitesFirsts[i] & 0xff);
        result.second = (byte) (SBSSLServer.TLS1SuitesSeconds[i] & 0xff);
        result.third = 0;

        result.Exportable = SBSSLServer.TLS1SuitesExportables[i];
        result.EncryptAlgorithm = SBSSLServer.TLS1SuitesEncryptions[i];
        result.DigestAlgorithm = SBSSLServer.TLS1SuitesDigests[i];
        result.KeyExchangeAlgorithm = SBSSLServer.TLS1SuitesExchanges[i];
        result.HashSize = (byte) (SBSSLServer.TLS1SuitesHashSizes[i] & 0xff);
        result.RealHashSize = (byte) (result.HashSize & 0xff);
        result.KeySize = (byte) (SBSSLServer.TLS1SuitesKeySizes[i] & 0xff);
        result.IVSize = (byte) (SBSSLServer.TLS1SuitesIVSizes[i] & 0xff);
        result.BlockSize = (byte) (SBSSLServer.TLS1SuitesIVSizes[i] & 0xff);
        result.SignatureAlgorithm = SBSSLServer.TLS1SuitesSignatures[i];
        result.PRFHashAlgorithm = SBSSLServer.TLS1SuitesPRFs[i];

        switch (result.EncryptAlgorithm.fpcOrdinal() ) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                result.AEADCipher = true;
                break;
            }
            default : 
            {
                result.AEADCipher = false;
                break;
            }
        }

        result.KeyExchangeBits = 0;
        result.PublicKeyBits = 0;
        result.KeyExchangeGroup = 0;

        return result;
    }

	/**
	 * This is P_MD5. It produces output in whole 16-byte blocks, so the result can exceed length.
	 * Example: length 40 gives it = 2, so 3 blocks and 48 bytes.
	 */
	protected final byte[] tls1PMD5(byte[] secret, byte[] seed, int length)
    {
        byte[] a, result, buf;
        int i, it;
        TElHMACKeyMaterial keyMaterial;
        TElHashFunction HMAC;

        result = new byte[0];
        buf = new byte[0];

        it = (length - 1) >>> 4;

        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(it + 1) << 4], false, true);

        // prepare master key
        keyMaterial = new TElHMACKeyMaterial(null);
        keyMaterial.setKey(secret);

        // HMAC-MD5 is keyed with secret. The first finish over the seed gives A(1).
        HMAC = new TElHashFunction(29446 /* HMAC-MD5 */, keyMaterial);
        HMAC.update(seed, 0, seed != null ? seed.length : 0);
        a = HMAC.finish();

        // Each round emits HMAC(A(i) + seed) and then replaces A with HMAC(A(i)).
        for(i = 0; i <= it; i++)
        {
            // first HMAC() call
            // A(1)
            HMAC.reset();

            // add A(i)
            HMAC.update(a, 0, a != null ? a.length : 0);
            // add seed
            HMAC.update(seed, 0, seed != null ? seed.length : 0);

            buf = HMAC.finish();

            // add to result
            SBBufferUtils.sbMove(buf, 0, result, i << 4, 16);

            // calculate next A
            HMAC.reset();
            HMAC.update(a, 0, a != null ? a.length : 0);
            a = HMAC.finish();
        }

        // release hmac
        Object[] temp = {HMAC};
        SBUtils.freeAndNil(temp);
		HMAC = (TElHashFunction)temp[0];

        // release keyMaterial
        temp = new Object[]{keyMaterial};
        SBUtils.freeAndNil(temp);
		keyMaterial = (TElHMACKeyMaterial)temp[0];

		byte[][] temp2 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp2, 0);
        temp2[0] = a;
        SBUtils.releaseArray(temp2);
		a = temp2[0];

		byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = buf;
        SBUtils.releaseArray(temp3);
		buf = temp3[0];

        return result;
    }

	/**
	 * This is P_SHA1. It works like tls1PMD5 but with 20-byte blocks. Example: length 48 gives it
	 * = 2, so 60 bytes.
	 */
	protected final byte[] tls1PSHA(byte[] secret, byte[] seed, int length)
    {
        byte[] a, result, buf;
        TElHashFunction  HMAC;
        TElHMACKeyMaterial keyMaterial;
        int i, it;

        result = new byte[0];
        buf = new byte[0];
        it = (length - 1) / 20;
        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[ (it + 1) * 20 /*SHA1_DIGEST_SIZE*/], false, true);

        // prepare master key
        keyMaterial = new TElHMACKeyMaterial(null);
        keyMaterial.setKey(secret);

        HMAC = new TElHashFunction(29441 /* HMAC-SHA1 */, keyMaterial);
        HMAC.update(seed, 0, (seed == null) ? 0 : seed.length);
        a = HMAC.finish();

        for(i = 0; i <= it; i++)
        {
            // first HMAC() call
            // A(1)
            HMAC.reset();

            // add A(i)
            HMAC.update(a, 0, (a == null) ? 0 : a.length);
            // add seed
            HMAC.update(seed, 0, (seed == null) ? 0 : seed.length);

            buf = HMAC.finish();

            // add to result
            SBBufferUtils.sbMove(buf, 0, result, i * 20 /*SHA1_DIGEST_SIZE*/, 20 /*SHA1_DIGEST_SIZE*/);

            // calculate next A
            HMAC.reset();
            HMAC.update(a, 0, (a == null) ? 0 : a.length);
            a = HMAC.finish();
        }

        // release hmac
		Object[] temp = {HMAC};
        SBUtils.freeAndNil(temp);
		HMAC = (TElHashFunction)temp[0];

        // release keyMaterial
        temp = new Object[]{keyMaterial};
        SBUtils.freeAndNil(temp);
		keyMaterial = (TElHMACKeyMaterial)temp[0];

		byte[][] temp2 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp2, 0);
        temp2[0] = a;
        SBUtils.releaseArray(temp2);
		a = temp2[0];

		byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = buf;
        SBUtils.releaseArray(temp3);
		buf = temp3[0];
        
        return result;
    }

	/**
	 * This is P_hash for any hash with an HMAC form. The block size comes from the digest size.
	 * Example: a 256-bit hash gives 32-byte blocks, and length 48 yields 64 bytes.
	 */
	protected final byte[] tls1PHash(int hashAlgorithm, byte[] secret, byte[] seed, int length)
    {
        int hmacAlgorithm, it, i, hashSize;
        byte[] a, result, buf;
        TElHMACKeyMaterial keyMaterial;
        TElHashFunction HMAC;
		result = new byte[0];
        buf = new byte[0];
		hmacAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
        // 32767 means there is no HMAC for this hash algorithm
        if (hmacAlgorithm != 32767)
        {

            // getDigestSizeBits returns bits, so shifting right by 3 converts it to bytes.
            hashSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null) >>> 3;

            it = (length - 1) / hashSize;

            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(it + 1) * hashSize], false, true);

            // prepare master key
            keyMaterial = new TElHMACKeyMaterial(null);
            keyMaterial.setKey(secret);

            HMAC = new TElHashFunction(hmacAlgorithm, keyMaterial);
            HMAC.update(seed, 0, (seed == null) ? 0 : seed.length);
            a = HMAC.finish();

            for(i = 0; i <= it; i++)
            {
                // first HMAC() call
                // A(1)
                HMAC.reset();

                // add A(i)
                HMAC.update(a, 0, (a == null) ? 0 : a.length);
                // add seed
                HMAC.update(seed, 0, (seed == null) ? 0 : seed.length);

                buf = HMAC.finish();

                // add to result
                SBBufferUtils.sbMove(buf, 0, result, i * hashSize, hashSize);

                // calculate next A
                HMAC.reset();
                HMAC.update(a, 0, (a == null) ? 0 : a.length);
                a = HMAC.finish();
            }

            // release hmac
            Object[] temp = {HMAC};
            SBUtils.freeAndNil(temp);
			HMAC = (TElHashFunction)temp[0];

            // release keyMaterial
            temp = new Object[]{keyMaterial};
            SBUtils.freeAndNil(temp);
			keyMaterial = (TElHMACKeyMaterial)temp[0];

    		byte[][] temp2 = new byte[1][];
            system.fpc_initialize_array_dynarr(temp2, 0);
            temp2[0] = a;
            SBUtils.releaseArray(temp2);
			a = temp2[0];

    		byte[][] temp3 = new byte[1][];
            system.fpc_initialize_array_dynarr(temp3, 0);
            temp3[0] = buf;
            SBUtils.releaseArray(temp3);
			buf = temp3[0];
        }
        else
        {
            // With no matching HMAC the connection is closed, and the empty result is returned.
            doError(73731, true, false);
            doCloseConnection(TSBCloseReason.crError);
        }

        return result;
    }

	/**
	 * This is the TLS PRF over label + seed. A length of 0 returns an empty array without hashing.
	 */
	protected final byte[] tls1PRF(byte[] secret, byte[] label, byte[] seed, int length)
    {
        byte[] s1, s2, r1, r2, result, seedBuf;
        int i, ls;
		result = new byte[0];
		s1 = new byte[0];
        s2 = new byte[0];
        r1 = new byte[0];
        r2 = new byte[0];

        if (length == 0)
            return SBUtils.emptyArray();

        if (FVersion == 16 /* TLS 1.2 */)    
        {
            seedBuf = SBBufferUtils.sbConcatArrays(label, seed);
			// In TLS 1.2 a single P_hash uses the suite's PRF hash, trimmed to exactly length
			// bytes.
			result = SBBufferUtils.cloneArray(tls1PHash(FTLS1SecureParams.CipherSuite.PRFHashAlgorithm, secret, seedBuf, length), 0, length);
        }
        else        
        {
			// Before TLS 1.2 the secret is split into halves of ceil(len / 2) bytes. Example: a
			// 5-byte secret gives ls = 3, so s1 holds bytes 0 to 2 and s2 holds bytes 2 to 4,
			// sharing the middle byte.
			ls = (int) (new Float(Math.ceil((secret == null ? 0 : secret.length) * 0.5F)).intValue());
            // join label and seed
            seedBuf = SBBufferUtils.sbConcatArrays(label, seed);

            // split secret to s1 and s2
            s1 = (byte[])system.fpc_setlength_dynarr_generic(s1, new byte[ls], false, true);
            SBBufferUtils.sbMove(secret, 0, s1, 0, ls);
			
            s2 = (byte[])system.fpc_setlength_dynarr_generic(s2, new byte[ls], false, true);
            SBBufferUtils.sbMove(secret, (secret == null ? 0 : secret.length) - ls, s2, 0, ls);

            // Both streams are at least length bytes long because each is rounded up to whole
            // blocks, so the XOR loop stays in range.
            r1 = tls1PMD5(s1, seedBuf, length);
            r2 = tls1PSHA(s2, seedBuf, length);

            // fill the result
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[length], false, true);
            for(i = 0; i <= length - 1; i++)
            {
                result[i] = (byte) (((r2[i] & 0xff) ^ (r1[i] & 0xff)) & 0xff);
            }
        }
		
        // release temp values
		byte[][] temp1 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp1, 0);
        temp1[0] = seedBuf;
        SBUtils.releaseArray(temp1);
		seedBuf = temp1[0];

        byte[][] temp2 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp2, 0);
        temp2[0] = s1;
        SBUtils.releaseArray(temp2);
		s1 = temp2[0];

        byte[][] temp3 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp3, 0);
        temp3[0] = s2;
        SBUtils.releaseArray(temp3);
		s2 = temp3[0];

        byte[][] temp4 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp4, 0);
        temp4[0] = r1;
        SBUtils.releaseArray(temp4);
		r1 = temp4[0];

        byte[][] temp5 = new byte[1][];
        system.fpc_initialize_array_dynarr(temp5, 0);
        temp5[0] = r2;
        SBUtils.releaseArray(temp5);
		r2 = temp5[0];
		
        return result;
    }

}
