package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * PKCS#12 message (.pfx/.p12). Holds the certificates and CRLs found in the
 * message and processes its bags and private keys.
 */
public class TElPKCS12Message extends TObject {


    TElCustomCryptoProviderManager FCryptoProviderManager;

    TElMemoryCertStorage FCertificates;
    TElMemoryCRLStorage FCRLs;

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


}
