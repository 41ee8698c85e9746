/*
 * Reads and writes object digest info: a SEQUENCE of an ENUMERATED kind of digested object, an
 * algorithm identifier and a BIT STRING digest. loadFromTag maps the enumerated value to
 * FDigestedObjType and builds a new FDigestAlg from field 1. saveToTag requires that the kind is
 * one of the two accepted kinds and that FDigestAlg is non-null, and otherwise throws.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACObjectDigestInfo extends TSBBaseObject {
    protected TSBDigestedObjectType FDigestedObjType = TSBDigestedObjectType.dotUnknown;

    /**
     * Null until loaded or set, and saveToTag refuses a null value with error 37378.
     */
    protected TElAlgorithmIdentifier FDigestAlg;

    protected byte[] FObjDigest = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElACObjectDigestInfo() {
        super();

    }

    @Override
    public void Destroy() {
        // Frees the algorithm identifier, then releases the digest bytes through a one-element
        // holder and stores back what the holder contains.
        Object[] os = {FDigestAlg};
        SBUtils.freeAndNil(os);
        FDigestAlg = (TElAlgorithmIdentifier) os[0];
        {
            byte[][] b_ref = new byte[1][];
            system.fpc_initialize_array_dynarr(b_ref, 0);
            b_ref[0] = FObjDigest;
            SBUtils.releaseArray(b_ref);
            FObjDigest = b_ref[0];
        }
        super.Destroy();
    }

    final public void loadFromTag(TElASN1ConstrainedTag tag) {
        int eltag = 0;
        TElASN1SimpleTag atag;

        // Three fields are required, and any fields after the third are not read.
        if (tag.getCount() < 3) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        atag = (TElASN1SimpleTag)(tag.getField(0));
        // Field 0 must be a primitive ENUMERATED (tag 10), and its value is read as an integer.
        if (!atag.checkType((byte) 10, false)) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        eltag = SBASN1Tree.asn1ReadInteger(atag);
        // Only kinds 0 (public key) and 1 (public key certificate) are accepted; any other value,
        // including 2, is a format error.
        switch (eltag) {
            case 0 : 
                FDigestedObjType = TSBDigestedObjectType.dotPublicKey;
                break;
            case 1 : 
                FDigestedObjType = TSBDigestedObjectType.dotPublicKeyCert;
                break;
            default : 
                throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }

        // load object digest algorithm.
        FDigestAlg = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(tag.getField(1)));

        // load object digest.
        atag = (TElASN1SimpleTag)(tag.getField(2));
        if (!atag.checkType((byte) 3, false)) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        // The digest is kept as the payload decoded by acReadBitString, and saveToTag encodes it
        // again with acWriteBitString.
        FObjDigest = SBAttrCert.acReadBitString(atag.getContent());
    }

    final public void saveToTag(TElASN1ConstrainedTag tag) {
        tag.setTagId((byte) 48);

        // compose the kind of digest.
        TElASN1SimpleTag atag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        atag.setTagId((byte) 10);
        // The switch uses the enum's ordinal: ordinal 1 is written as content byte 0 and ordinal 2
        // as byte 1, the two values loadFromTag accepts. Any other ordinal raises error 37379.
        switch (FDigestedObjType.fpcOrdinal()) {
            case 1 :  {
                atag.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
            } break;
            case 2 :  {
                atag.setContent(SBBufferUtils.getByteArrayFromByte((byte)1));
            } break;
            default : 
                throw new EElAttrCertificateError(37379, "Wrong certificate field value");
        }

        // compose the digest algo.
        if (FDigestAlg == null) {
            throw new EElAttrCertificateError(37378, "Mandatory certificate field is missing");
        }
        TElASN1ConstrainedTag ctag = (TElASN1ConstrainedTag)(tag.getField(tag.addField(true)));
        FDigestAlg.saveToTag(ctag);

        // compose the digest.
        atag = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
        atag.setTagId((byte) 3);
        // Whatever FObjDigest holds is written as the bit string payload, including an empty
        // array.
        atag.setContent(SBAttrCert.acWriteBitString(FObjDigest));
    }

    public TElAlgorithmIdentifier getDigestAlg() {
        return FDigestAlg;
    }

    public TSBDigestedObjectType getDigestedObjType() {
        return FDigestedObjType;
    }

    public byte[] getObjDigest() {
        return FObjDigest;
    }

    public void setDigestAlg(TElAlgorithmIdentifier value) {
        FDigestAlg = value;
    }

    public void setDigestedObjType(TSBDigestedObjectType value) {
        FDigestedObjType = value;
    }

    public void setObjDigest(byte[] value) {
        FObjDigest = value;
    }

    static public void fpc_init_typed_consts_helper() {
    }

}
