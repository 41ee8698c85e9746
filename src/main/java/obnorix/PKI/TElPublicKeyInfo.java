/*
 * Holds an algorithm identifier and a public key and maps them onto a constructed ASN.1 element
 * containing an AlgorithmIdentifier SEQUENCE and a BIT STRING. saveToTag fills a tag supplied by
 * the caller and loadFromTag checks and reads one; the algorithm identifier is owned here and
 * freed in Destroy.
 */
package obnorix.PKI;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBBaseObject;

public class TElPublicKeyInfo extends TSBBaseObject {
    TElAlgorithmIdentifier FAlgorithm = null;
    byte[] FPublicKey = new byte[0];

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() {
        if (FAlgorithm != null) {
            Object[] ref = {FAlgorithm};
            SBUtils.freeAndNil(ref);
            FAlgorithm = (TElAlgorithmIdentifier) ref[0];
        }
        super.Destroy();
    }

    public final void setPublicKey(byte[] value) {
        FPublicKey = SBBufferUtils.cloneArray(value);
    }

    protected final void saveToTag(TElASN1ConstrainedTag tag) {
        TElASN1ConstrainedTag tmpTag = null;
        // (byte) -90 is 0xA6, a context-specific constructed tag [6]; loadFromTag checks for the
        // same value.
        tag.setTagId((byte) -90);
        tmpTag = (TElASN1ConstrainedTag) (tag.getField(tag.addField(true)));
        // FAlgorithm must be set or loaded first; a null identifier fails here.
        FAlgorithm.saveToTag(tmpTag);

        TElASN1SimpleTag tmpTag1 = null;
        tmpTag1 = (TElASN1SimpleTag) (tag.getField(tag.addField(false)));
        // writeBitString already yields a full BIT STRING encoding, so this child's own header is
        // suppressed.
        tmpTag1.setWriteHeader(false);
        tmpTag1.setContent(SBASN1.writeBitString(FPublicKey));
    }

    protected final void loadFromTag(TElASN1ConstrainedTag tag) {
        // Requires exactly two fields: a constructed SEQUENCE followed by a primitive BIT STRING
        // (tag 3).
        if (!tag.checkType((byte) -90, true) || tag.getCount() != 2 || !tag.getField(0).checkType((byte) 48, true) || !tag.getField(1).checkType((byte) 3, false)) {
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
        }
        FAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) (tag.getField(0)));
        // Keeps the BIT STRING content exactly as the tag returns it.
        FPublicKey = ((TElASN1SimpleTag) (tag.getField(1))).getContent();
    }

    public static void fpc_init_typed_consts_helper() {}

    public final TElAlgorithmIdentifier getAlgorithm() {
        return FAlgorithm;
    }

    /**
     * Stores the reference without copying, so Destroy later frees this object.
     */
    public final void setAlgorithm(TElAlgorithmIdentifier value) {
        FAlgorithm = value;
    }

    public final byte[] getPublicKey() {
        return FPublicKey;
    }

}
