/*
 * Represents one hash: an algorithm code, its algorithm parameters and the hash value. saveToTag
 * writes it as a SEQUENCE (tag 48) of an AlgorithmIdentifier and an OCTET STRING (tag 4).
 * loadFromTag accepts either that full form or a bare OCTET STRING that holds only the value.
 * TElCMSContent creates these in its known-hash list and frees them.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSHash extends TObject {
    protected int FHashAlgorithm;
    protected byte[] FHashAlgorithmParams;
    protected byte[] FHashValue;

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() {
        byte[][] refb = new byte[1][];
        system.fpc_initialize_array_dynarr(refb, 0);
        refb[0] = FHashAlgorithmParams;
        byte[][] refb1 = new byte[1][];
        system.fpc_initialize_array_dynarr(refb1, 0);
        refb1[0] = FHashValue;
        SBUtils.releaseArrays(refb, refb1);
        FHashAlgorithmParams = refb[0];
        FHashValue = refb1[0];

        super.Destroy();
    }

    public final void clear() {
        // Resets to the constant algorithm code 32767 with empty parameters and an empty value.
        FHashAlgorithm = 32767;
        FHashAlgorithmParams = SBUtils.emptyArray();
        FHashValue = SBUtils.emptyArray();
    }

    protected final void saveToTag(TElASN1ConstrainedTag buf) {
        buf.setTagId((byte) 48);
        // The AlgorithmIdentifier goes into a constrained element added first, so the value OCTET
        // STRING becomes the second element, which is the order loadFromTag requires. The
        // algorithm code is mapped back to an OID for writing.
        TElASN1ConstrainedTag tagParams = (TElASN1ConstrainedTag) (buf.getField(buf.addField(true)));
        SBPKCS7Utils.saveAlgorithmIdentifier(tagParams, SBConstants.getOIDByAlgorithm(FHashAlgorithm), FHashAlgorithmParams, (byte) 0, true);
        TElASN1SimpleTag tagValue = (TElASN1SimpleTag) (buf.getField(buf.addField(false)));
        tagValue.setTagId((byte) 4);
        tagValue.setContent(FHashValue);
    }

    protected final void loadFromTag(TElASN1CustomTag buf) {
        byte[] oid = new byte[0];

        //"stripped" version - buffer contains only hash
        if (buf.checkType((byte) 4, false)) {
            // A bare value carries no algorithm, so the constant code 28929 is assigned and the
            // parameters are left unchanged.
            FHashAlgorithm = 28929;
            FHashValue = ((TElASN1SimpleTag) buf).getContent();
        } else
        //non-stripped version - containing AlgoId and Hash
        {
            if (buf.getIsConstrained() && (buf.getTagId() & 0xFF) == 48) {
                TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) buf;
                // The full form needs exactly two elements, a SEQUENCE with the algorithm and an
                // OCTET STRING with the value. Any other shape raises error 9225, as does an outer
                // tag that is not a constrained SEQUENCE.
                if (seq.getCount() == 2 && seq.getField(0).checkType((byte) 48, true) && seq.getField(1).checkType((byte) 4, false)) {
                    TElASN1ConstrainedTag tagAlg = (TElASN1ConstrainedTag) (seq.getField(0));
                    TElASN1SimpleTag tagValue = (TElASN1SimpleTag) (seq.getField(1));

                    byte[][] oidTemp = new byte[1][];
                    system.fpc_initialize_array_dynarr(oidTemp, 0);
                    oidTemp[0] = oid;
                    byte[][] paramsTemp = new byte[1][];
                    system.fpc_initialize_array_dynarr(paramsTemp, 0);
                    paramsTemp[0] = FHashAlgorithmParams;
                    // processAlgorithmIdentifier fills oid and the parameters through one-element
                    // arrays, and the OID is then mapped to the algorithm code.
                    SBPKCS7Utils.processAlgorithmIdentifier(tagAlg, oidTemp, paramsTemp, false);
                    oid = oidTemp[0];
                    FHashAlgorithmParams = paramsTemp[0];
                    FHashAlgorithm = SBConstants.getAlgorithmByOID(oid, false);

                    byte[][] refb = new byte[1][];
                    system.fpc_initialize_array_dynarr(refb, 0);
                    refb[0] = oid;
                    // The temporary OID is released once the algorithm code has been derived from
                    // it.
                    SBUtils.releaseArray(refb);
                    oid = refb[0];
                    FHashValue = tagValue.getContent();
                } else {
                    throw new EElCMSError(9225, "Invalid other hash");
                }
            } else {
                throw new EElCMSError(9225, "Invalid other hash");
            }
        }
    }

    public final void setHashAlgorithmParams(byte[] value) {
        // The input is cloned, so the caller's array is not shared with this hash.
        FHashAlgorithmParams = SBBufferUtils.cloneArray(value);
    }

    public final void setHashValue(byte[] value) {
        FHashValue = SBBufferUtils.cloneArray(value);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    public byte[] getHashAlgorithmParams() {
        return FHashAlgorithmParams;
    }

    public byte[] getHashValue() {
        return FHashValue;
    }

    public void setHashAlgorithm(int value) {
        FHashAlgorithm = value;
    }
}
