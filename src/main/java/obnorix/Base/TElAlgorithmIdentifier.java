/*
 * Models an ASN.1 AlgorithmIdentifier: a SEQUENCE whose first field is an OBJECT IDENTIFIER and
 * whose optional second field holds parameters, plus a numeric algorithm code looked up from that
 * OID through SBConstants. Decoding goes loadFromBuffer or createFromBuffer → loadFromTag →
 * setAlgorithmOID → loadParameters, and encoding goes saveToBuffer → saveToTag → saveParameters.
 * The static factories pick a subclass only by comparing the OID against fixed lists of
 * SBConstants OIDs, and throw EElAlgorithmIdentifierError when none matches. Byte output uses two
 * passes: call with an empty buffer and size 0 to learn the length, allocate that length, call
 * again, then resize to the reported length.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElAlgorithmIdentifier extends TObject {
    /**
     * Raw content bytes of the OID tag, without tag or length; empty after construction. It is set
     * only in setAlgorithmOID and assign, each of which stores the result of
     * SBBufferUtils.cloneArray.
     */
    byte[] FAlgorithmOID;
    /**
     * Numeric algorithm code, 32767 after construction; setAlgorithmOID derives it from the OID
     * instead of taking it from a caller.
     */
    int FAlgorithm;

    /**
     * Gate used by setAlgorithmOID, loadFromTag and isAlgorithmSupported. This version accepts
     * nothing, so on a plain TElAlgorithmIdentifier setAlgorithmOID leaves the object unchanged
     * and loadFromTag always throws "Unknown algorithm identifier".
     */
    boolean checkAlgorithmOID(byte[] AOID) {
        boolean result;
        // Abstract. Must be overridden.
        result = false;
        return result;
    }

    /**
     * The parameter is already typed TElAlgorithmIdentifier, so the instanceof test is false only
     * for null, which raises EElAlgorithmIdentifierError rather than a NullPointerException. Only
     * the OID and the code are copied here.
     */
    public void assign(TElAlgorithmIdentifier AAlgorithmIdentifier) {
        TElAlgorithmIdentifier aid;
        if ((AAlgorithmIdentifier instanceof TElAlgorithmIdentifier)) {
            aid = AAlgorithmIdentifier;
            FAlgorithmOID = SBBufferUtils.cloneArray(aid.FAlgorithmOID);
            FAlgorithm = aid.FAlgorithm;
        }
        else
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
    }

    /**
     * The copy is built by createByAlgorithmOID, so its runtime class follows the stored OID
     * rather than this object's class, and an OID that matches no factory branch makes clone
     * throw. assign then overwrites the OID and the code, including when the new instance's
     * checkAlgorithmOID rejected the OID inside the factory.
     */
    public Object clone() {
        Object result;
        TElAlgorithmIdentifier aid;
        aid = TElAlgorithmIdentifier.createByAlgorithmOID(
            TElAlgorithmIdentifier.class, FAlgorithmOID);
        aid.assign(this);
        result = aid;
        return result;
    }

    /**
     * Compares the serialized forms of both identifiers, so the OID and the parameters written by
     * saveParameters must all match.
     */
    public boolean equals(TElAlgorithmIdentifier AAlgorithmIdentifier) {
        boolean result;
        byte[][] oid1;
        byte[][] oid2;
        int[] size1;
        int[] size2;
        // One-element arrays act as in/out holders, because saveToBuffer reports the buffer and
        // its size back through them.
        oid1 = new byte[][] { SBUtils.emptyArray() };
        oid2 = new byte[][] { SBUtils.emptyArray() };
        size1 = new int[] { 0 };
        size2 = new int[] { 0 };
        // First pass only queries the required sizes
        saveToBuffer(oid1, size1);
        AAlgorithmIdentifier.saveToBuffer(oid2, size2);
        // Give each buffer exactly the length the first pass reported, so the second pass writes
        // the real encoding into it.
        oid1[0] = (byte[])system.fpc_setlength_dynarr_generic(oid1[0], new byte[size1[0]], false, true);
        oid2[0] = (byte[])system.fpc_setlength_dynarr_generic(oid2[0], new byte[size2[0]], false, true);
        saveToBuffer(oid1, size1);

        AAlgorithmIdentifier.saveToBuffer(oid2, size2);

        // Resize once more to the length the second pass reported, so the byte comparison only
        // covers written bytes.
        oid1[0] = (byte[])system.fpc_setlength_dynarr_generic(oid1[0], new byte[size1[0]], false, true);
        oid2[0] = (byte[])system.fpc_setlength_dynarr_generic(oid2[0], new byte[size2[0]], false, true);
        // Different lengths mean different encodings and give false at once. Equal lengths are
        // compared byte by byte, and two zero-length encodings count as unequal because of the
        // size1[0] > 0 test.
        result = false;
        if (size1[0] == size2[0]) {
            result = size1[0] > 0
                && SBBufferUtils.compareMem(oid1[0], 0, oid2[0], 0, size1[0]);
            SBUtils.releaseArrays(oid1, oid2);
        }
        return result;
    }

    public int getAlgorithm() {
        int result;
        result = FAlgorithm;
        return result;
    }

    public byte[] getAlgorithmOID() {
        byte[] result;
        result = FAlgorithmOID;
        return result;
    }

    /**
     * This class claims no category: this query and the hash, public key and signature queries
     * below all return false on a plain instance.
     */
    public boolean getIsEncryptionAlgorithm() {
        boolean result;
        // Abstract. Must be overridden.
        result = false;
        return result;
    }

    public boolean getIsHashAlgorithm() {
        boolean result;
        // Abstract. Must be overridden.
        result = false;
        return result;
    }

    public boolean getIsPublicKeyAlgorithm() {
        boolean result;
        // Abstract. Must be overridden.
        result = false;
        return result;
    }

    public boolean getIsSignatureAlgorithm() {
        boolean result;
        // Abstract. Must be overridden.
        result = false;
        return result;
    }

    /**
     * Base parameter check: the sequence must hold exactly two fields and the second must be a
     * NULL (tag 5). A sequence carrying only the OID passes loadFromTag's 1-to-2 count test but is
     * rejected by this version.
     */
    void loadParameters(TElASN1ConstrainedTag AParameters) {
        if (!((AParameters.getCount() == 2)
                && AParameters.getField(1).checkType((byte)5, false)))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }

    /**
     * Appends field 1 as an empty simple tag retagged 5, the NULL that loadParameters in this
     * class demands. saveToTag calls this right after writing field 0, which is why index 1
     * addresses the new field.
     */
    void saveParameters(TElASN1ConstrainedTag AParameters) {
        AParameters.addField(false); // Null
        AParameters.getField(1).setTagId((byte)5);
    }

    /**
     * The public-key table is tried first, and the signature table only when it gives null or an
     * empty array. FAlgorithm then comes from setAlgorithmOID's reverse lookup of that OID, not
     * from AAlgorithm, and nothing changes if checkAlgorithmOID rejects the OID.
     */
    public void setAlgorithm(int AAlgorithm) {
        byte[] oid;
        oid = SBConstants.getOIDByPKAlgorithm(AAlgorithm);
        if (((oid != null ? oid.length : 0) == 0))
            setAlgorithmOID(SBConstants.getOIDBySigAlgorithm(AAlgorithm));
        else
            setAlgorithmOID(oid);
    }

    /**
     * A rejected OID leaves both fields untouched and raises no error. For an accepted OID the
     * code comes from the public-key table, or from the signature table when that lookup gives
     * 32767. For example, an OID known only to the signature table gets its signature code.
     */
    public void setAlgorithmOID(byte[] AAlgorithmOID) {
        int algCode;
        if (checkAlgorithmOID(AAlgorithmOID)) {
            algCode = SBConstants.getPKAlgorithmByOID(AAlgorithmOID);
            if (algCode == 32767)
                algCode = SBConstants.getSigAlgorithmByOID(AAlgorithmOID);
            FAlgorithmOID = SBBufferUtils.cloneArray(AAlgorithmOID);
            FAlgorithm = algCode;
        }
    }

    /**
     * Shape check: 1 or 2 fields, and the first must be tag 6, the OBJECT IDENTIFIER whose content
     * becomes FAlgorithmOID.
     */
    public void loadFromTag(TElASN1ConstrainedTag AParameters) {
        if (!((AParameters.getCount() >= 1) && (AParameters.getCount() <= 2)
                && AParameters.getField(0).checkType((byte)6, false)))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");

        // Tested explicitly because setAlgorithmOID ignores a rejected OID silently; without this
        // check an unknown OID would load without error.
        if (!checkAlgorithmOID(((TElASN1SimpleTag)AParameters.getField(0)).getContent()))
            throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
        setAlgorithmOID(((TElASN1SimpleTag)AParameters.getField(0)).getContent());

        // Runs last, so an override can already read the OID and code that were just set.
        loadParameters(AParameters);
    }

    /**
     * Parses raw bytes into a temporary tag tree whose first child must be a constrained tag, the
     * identifier sequence. Children after it are ignored here, whereas createFromBuffer requires
     * exactly one. The tree is freed in the finally block even when parsing throws.
     */
    public void loadFromBuffer(byte[] AData) {
        TElASN1ConstrainedTag param = null;
        param = TElASN1ConstrainedTag.createInstance();
        try {
            if (!param.loadFromBuffer(AData))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");

            if (!((param.getCount() >= 1)
                    && param.getField(0).getIsConstrained()))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");

            loadFromTag((TElASN1ConstrainedTag)param.getField(0));
        } finally {
            Object[] paramRef = { param };
            SBUtils.freeAndNil(paramRef);
        }
    }

    /**
     * Rebuilds the tag from scratch: clear, retag as SEQUENCE (48), add field 0 holding the OID,
     * then let saveParameters append the rest. Clearing first matters because saveParameters in
     * this class addresses field 1 by index.
     */
    public void saveToTag(TElASN1ConstrainedTag AParameters) {
        AParameters.clear();
        AParameters.setTagId((byte)48);
        AParameters.addField(false);
        AParameters.getField(0).setTagId((byte)6);
        ((TElASN1SimpleTag)AParameters.getField(0)).setContent(FAlgorithmOID);

        saveParameters(AParameters);
    }

    /**
     * Returns only the encoding of field 1 as built by saveToTag, or an empty array when
     * saveParameters added no field. It uses the same size-then-fill passes as saveToBuffer.
     */
    public byte[] writeParameters() {
        byte[] result = SBUtils.emptyArray();
        TElASN1ConstrainedTag param = null;
        byte[][] tmpBuf;
        int[] tmpLen;
        param = TElASN1ConstrainedTag.createInstance();
        try {
            saveToTag(param);
            // Any count other than 1 is taken to mean parameters were written; only field 1 is
            // encoded, even if more fields were added.
            if (param.getCount() != 1) {
                tmpLen = new int[] { 0 };
                tmpBuf = new byte[][] { SBUtils.emptyArray() };
                param.getField(1).saveToBuffer(tmpBuf, tmpLen);
                tmpBuf[0] = (byte[])system.fpc_setlength_dynarr_generic(tmpBuf[0], new byte[tmpLen[0]], false, true);
                param.getField(1).saveToBuffer(tmpBuf, tmpLen);
                result = tmpBuf[0];
            }
            else {
                result = SBUtils.emptyArray();
            }
        } finally {
            Object[] paramRef = { param };
            SBUtils.freeAndNil(paramRef);
        }
        return result;
    }

    /**
     * Builds the tag via saveToTag and lets it write into the caller's buffer. ABuffer[0] and
     * ABufferSize[0] go in and come back through local one-element holders. Callers in this file
     * first pass an empty array and 0 to learn the size. The return value is whatever the tag's
     * saveToBuffer returns.
     */
    public boolean saveToBuffer(byte[][] ABuffer, int[] ABufferSize) {
        boolean result;
        TElASN1ConstrainedTag param = null;
        byte[][] tmpBuf;
        int[] tmpSize;
        param = TElASN1ConstrainedTag.createInstance();
        try {
            saveToTag(param);
            // Copying into fresh holders and back means the caller's arrays change only after the
            // tag's saveToBuffer returns normally; if it throws, they keep their old values.
            tmpBuf = new byte[][] { ABuffer[0] };
            tmpSize = new int[] { ABufferSize[0] };
            result = param.saveToBuffer(tmpBuf, tmpSize);
            ABuffer[0] = tmpBuf[0];
            ABufferSize[0] = tmpSize[0];
        } finally {
            Object[] paramRef = { param };
            SBUtils.freeAndNil(paramRef);
        }
        return result;
    }

    /**
     * Returns a byte array exactly as long as the encoding, using the size query, then fill, then
     * resize.
     */
    public final byte[] saveToBuffer() {
        byte[] result;
        byte[][] buf = new byte[][] { SBUtils.emptyArray() };
        int[] size = new int[] { 0 };
        // First pass only queries the required size
        saveToBuffer(buf, size);

        // Allocate the length reported by the size query, so the second call has room for the
        // whole encoding.
        buf[0] = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
        saveToBuffer(buf, size);

        // Final resize to the length written by the second pass, so the returned array has no
        // spare trailing bytes.
        result = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[size[0]], false, true);
        return result;
    }

    /**
     * This version returns 32767, the same value the constructor gives FAlgorithm.
     */
    public int getSignatureHashAlgorithm() {
        int result;
        result = 32767;
        return result;
    }

    /**
     * Leaves the object unchanged. The OID comes from getOIDByAlgorithm, not the public-key table
     * used by setAlgorithm and createByAlgorithm, with the signature table as fallback; this
     * object's checkAlgorithmOID then decides. In this class the answer is false for any code.
     */
    public boolean isAlgorithmSupported(int AAlgID) {
        boolean result;
        byte[] oid;
        oid = SBConstants.getOIDByAlgorithm(AAlgID);
        if (((oid != null ? oid.length : 0) == 0))
            oid = SBConstants.getOIDBySigAlgorithm(AAlgID);

        result = checkAlgorithmOID(oid);
        return result;
    }

    /**
     * Parses ASize bytes of ABuffer from AIndex. The top level must hold exactly one constrained
     * tag, which is passed to createFromTag. ACls is passed on, but the concrete class is chosen
     * from the OID alone. The temporary tree is freed in the finally block.
     */
    public static TElAlgorithmIdentifier createFromBuffer(Class<? extends TElAlgorithmIdentifier> ACls, byte[] ABuffer, int AIndex, int ASize) {
        TElAlgorithmIdentifier result;
        TElASN1ConstrainedTag param = null;
        param = TElASN1ConstrainedTag.createInstance();
        try {
            if (!param.loadFromBuffer(ABuffer, AIndex, ASize))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");

            if (!((param.getCount() == 1)
                    && param.getField(0).getIsConstrained()))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");

            result = createFromTag(ACls, (TElASN1ConstrainedTag)param.getField(0));
        } finally {
            Object[] paramRef = { param };
            SBUtils.freeAndNil(paramRef);
        }
        return result;
    }

    /**
     * Checks the sequence shape (1 or 2 fields, first an OID), picks a subclass by comparing the
     * OID with fixed lists, then calls loadFromTag on it. That repeats the shape check and applies
     * the subclass's checkAlgorithmOID and loadParameters.
     */
    public static TElAlgorithmIdentifier createFromTag(Class<? extends TElAlgorithmIdentifier> ACls, TElASN1ConstrainedTag ATag) {
        TElAlgorithmIdentifier result;
        byte[] oid;
        if (!((ATag.getCount() >= 1) && (ATag.getCount() <= 2)
                && ATag.getField(0).checkType((byte)6, false)))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");


        oid = ((TElASN1SimpleTag)ATag.getField(0)).getContent();


        // This RSA list also holds SB_OID_MD5, which createByAlgorithmOID does not map. The
        // ECDSA_PLAIN OIDs that createByAlgorithmOID accepts are missing from this method's ECDSA
        // list, so editing one factory does not change the other.
        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD2_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION2)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSA)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA224_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA256_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA384_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA512_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EA_RSA)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5))
            result = new TElRSAAlgorithmIdentifier();
        else {
            // Branches are tried in this order and the first match wins; an OID reaching the end
            // of the chain gets "Unknown algorithm identifier".
            if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAPSS))
                result = new TElRSAPSSAlgorithmIdentifier();
            else {
                if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAOAEP))
                    result = new TElRSAOAEPAlgorithmIdentifier();
                else {
                    if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA1)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_ALT)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA1_ALT)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA224)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA256)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_224_INT)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_256_INT)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_224_INT)
                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_256_INT))
                        result = new TElDSAAlgorithmIdentifier();
                    else {
                        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DH))
                            result = new TElDHAlgorithmIdentifier();
                        else {
                            if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_KEY))
                                result = new TElECAlgorithmIdentifier();
                            else {
                                if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA1)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_RECOMMENDED)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA224)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA256)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA384)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA512)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA3_224_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA3_256_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA3_384_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA3_512_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2S_128_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2S_160_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2S_224_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2S_256_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2B_160_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2B_256_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2B_384_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_BLAKE2B_512_INT)
                                        || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SPECIFIED))
                                    result = new TElECDSAAlgorithmIdentifier();
                                else {
                                    if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_PUBLIC_KEY)
                                            || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EDDSA_SIGNATURE))
                                        result = new TElEdDSAAlgorithmIdentifier();
                                    else {
                                        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3410_1994)
                                                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3410_2001))
                                            result = new TElGOST3410AlgorithmIdentifier();
                                        else {
                                            if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994)
                                                    || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001))
                                                result = new TElGOST3411WithGOST3410AlgorithmIdentifier();
                                            else
                                                throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // May still throw after construction if the chosen subclass rejects the OID or the
        // parameters field.
        result.loadFromTag(ATag);
        return result;
    }

    /**
     * Resolves the code to an OID in the same public-key-then-signature order as setAlgorithm,
     * then delegates. For a code whose OID matches no branch, the exception comes from
     * createByAlgorithmOID.
     */
    public static TElAlgorithmIdentifier createByAlgorithm(Class<? extends TElAlgorithmIdentifier> ACls, int AAlgID) {
        TElAlgorithmIdentifier result;
        byte[] oid;
        oid = SBConstants.getOIDByPKAlgorithm(AAlgID);
        if (((oid != null ? oid.length : 0) == 0))
            oid = SBConstants.getOIDBySigAlgorithm(AAlgID);

        result = createByAlgorithmOID(ACls, oid);
        return result;
    }

    /**
     * Uses the same OID-to-subclass mapping as createFromTag, but with no parameters to load. The
     * OID goes in through setAlgorithmOID, so if the chosen subclass's checkAlgorithmOID rejects
     * it, the instance keeps the empty OID and code 32767 instead of failing. clone relies on this
     * factory.
     */
    public static TElAlgorithmIdentifier createByAlgorithmOID(Class<? extends TElAlgorithmIdentifier> ACls, byte[] AOID) {
        TElAlgorithmIdentifier result;
        if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_RSAENCRYPTION)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_MD2_RSAENCRYPTION)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_MD5_RSAENCRYPTION)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA1_RSAENCRYPTION)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA1_RSAENCRYPTION2)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA1_RSA)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA224_RSAENCRYPTION)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA256_RSAENCRYPTION)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA384_RSAENCRYPTION)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA512_RSAENCRYPTION)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT)
                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_EA_RSA))
            result = new TElRSAAlgorithmIdentifier();
        else {
            if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_RSAPSS))
                result = new TElRSAPSSAlgorithmIdentifier();
            else {
                if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_RSAOAEP))
                    result = new TElRSAOAEPAlgorithmIdentifier();
                else {
                    if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_SHA1)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_ALT)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_SHA1_ALT)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_SHA224)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_SHA256)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_SHA3_224_INT)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_SHA3_256_INT)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_BLAKE2S_224_INT)
                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DSA_BLAKE2S_256_INT))
                        result = new TElDSAAlgorithmIdentifier();
                    else {
                        if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_DH))
                            result = new TElDHAlgorithmIdentifier();
                        else {
                            if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_EC_KEY))
                                result = new TElECAlgorithmIdentifier();
                            else {
                                if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA1)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_RECOMMENDED)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA224)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA256)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA384)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA512)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA3_224_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA3_256_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA3_384_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SHA3_512_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_BLAKE2S_128_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_BLAKE2S_160_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_BLAKE2S_224_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_BLAKE2S_256_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_BLAKE2B_160_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_BLAKE2B_256_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_BLAKE2B_384_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_BLAKE2B_512_INT)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_SPECIFIED)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384)
                                        || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512))
                                    result = new TElECDSAAlgorithmIdentifier();
                                else {
                                    if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_EDDSA_PUBLIC_KEY)
                                            || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_EDDSA_SIGNATURE))
                                        result = new TElEdDSAAlgorithmIdentifier();
                                    else {
                                        if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3410_1994)
                                                || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3410_2001))
                                            result = new TElGOST3410AlgorithmIdentifier();
                                        else {
                                            if (SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994)
                                                    || SBBufferUtils.compareContent(AOID, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001))
                                                result = new TElGOST3411WithGOST3410AlgorithmIdentifier();
                                            else
                                                throw new EElAlgorithmIdentifierError("Unknown algorithm identifier");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        result.setAlgorithmOID(AOID);
        return result;
    }

    /**
     * A new instance holds the empty OID and code 32767 until setAlgorithmOID, assign or
     * loadFromTag sets them.
     */
    public TElAlgorithmIdentifier() {
        super();
        FAlgorithmOID = SBUtils.emptyArray();
        FAlgorithm = 32767;
    }

    /**
     * Empty in this class; the static block runs it once when the class is initialized.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
