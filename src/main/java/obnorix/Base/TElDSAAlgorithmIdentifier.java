/*
 * Holds a DSA algorithm identifier and its optional domain parameters P, Q and G as raw byte
 * arrays. checkAlgorithmOID sets which OIDs this class accepts, loadParameters checks the ASN.1
 * parameter field and reads P, Q and G from it, and saveParameters writes them back as a SEQUENCE
 * of three INTEGERs. The constructor's algorithm code, 4, is the one getIsPublicKeyAlgorithm
 * reports as true, and it is the only code for which parameters are read or written.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElDSAAlgorithmIdentifier extends TElAlgorithmIdentifier {

    byte[] FP;
    byte[] FQ;
    byte[] FG;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElDSAAlgorithmIdentifier() {
        super();
        FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_DSA);
        FAlgorithm = 4;
        FP = new byte[0];
        FQ = new byte[0];
        FG = new byte[0];
    }

    @Override
    public void Destroy() {
        // Each array is passed to releaseArray through a one-element wrapper, and the field takes
        // back whatever the wrapper holds afterwards.
        byte[][] o;
        o = new byte[1][];
        o[0]  = FP;
        SBUtils.releaseArray(o);
        FP = o[0];
        o = new byte[1][];
        o[0]  = FQ;
        SBUtils.releaseArray(o);
        FQ = o[0];
        o = new byte[1][];
        o[0]  = FG;
        SBUtils.releaseArray(o);
        FG = o[0];
        super.Destroy();
    }

    @Override
    public void assign(TElAlgorithmIdentifier source) {
        TElDSAAlgorithmIdentifier dsaAi;
        super.assign(source);
        // The base assign has already run when a non-DSA source is rejected, so the exception
        // leaves the base part copied.
        if (!(source instanceof TElDSAAlgorithmIdentifier)) {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
        }
        
        dsaAi = (TElDSAAlgorithmIdentifier)source;
        FP = SBBufferUtils.cloneArray(dsaAi.FP);
        FQ = SBBufferUtils.cloneArray(dsaAi.FQ);
        FG = SBBufferUtils.cloneArray(dsaAi.FG);
    }
    
    @Override
    void loadParameters(TElASN1ConstrainedTag parameter) {
        // For the DSA-with-hash OIDs, a second field, when present, must have tag id 5, the ASN.1
        // NULL tag; a field count of 1 passes this check.
        if ((SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA1, FAlgorithmOID) || 
             SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA1_ALT, FAlgorithmOID) ||
             SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA224, FAlgorithmOID) ||
             SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA256, FAlgorithmOID) ||
             SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA3_224_INT, FAlgorithmOID) ||
             SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_SHA3_256_INT, FAlgorithmOID) ||
             SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_BLAKE2S_224_INT, FAlgorithmOID) || 
             SBBufferUtils.compareContent(SBConstants.SB_OID_DSA_BLAKE2S_256_INT, FAlgorithmOID)) && 
                (parameter.getCount() > 1) && (parameter.getField(1).getTagId() & 0xFF)  != 5) {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        }
        
        // Parameters are parsed only for code 4 with exactly two fields. Any other count leaves P,
        // Q and G as they were.
        if ((parameter.getCount() == 2) && (FAlgorithm == 4)) {
            if (parameter.getField(1).checkType((byte)0x30, true)) {
                // From here on, parameter refers to the inner SEQUENCE. Its three fields must all
                // be INTEGER tags and are read in order into P, Q and G.
                parameter = (TElASN1ConstrainedTag)parameter.getField(1);
                if ((parameter.getCount() != 3) || 
                    (!parameter.getField(0).checkType((byte)0x02, false)) || 
                    (!parameter.getField(1).checkType((byte)0x02, false)) || 
                    (!parameter.getField(2).checkType((byte)0x02, false))) {
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }
                
                FP = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)parameter.getField(0));
                FQ = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)parameter.getField(1));
                FG = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)parameter.getField(2));
            }
            else if (!parameter.getField(1).checkType((byte)0x05, false)) {
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            }
        }
    }
    
    @Override
    void saveParameters(TElASN1ConstrainedTag parameter) {
        if (FAlgorithm == 4) {
            // Parameters are written only when all three values are non-empty; if any one is
            // empty, nothing is added, not even a NULL.
            if (((FP != null) ? FP.length : 0) > 0 && ((FQ != null) ? FQ.length : 0) > 0 && ((FG != null) ? FG.length : 0) > 0) {
                parameter.addField(true);
                // The new constructed field is fetched at index 1, so parameter must already hold
                // a field at index 0.
                parameter = (TElASN1ConstrainedTag)parameter.getField(1);
                parameter.setTagId((byte)0x30);
                parameter.addField(false);
                parameter.getField(0).setTagId((byte)0x02);
                parameter.addField(false);
                parameter.getField(1).setTagId((byte)0x02);
                parameter.addField(false);
                parameter.getField(2).setTagId((byte)0x02);
                SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)parameter.getField(0), FP);
                SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)parameter.getField(1), FQ);
                SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)parameter.getField(2), FG);
            }
            
        }
    }

    @Override
    boolean checkAlgorithmOID(byte[] oid) {
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_ALT) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA1) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA1_ALT) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA224) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA256) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_224_INT) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_256_INT) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_224_INT) || 
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_256_INT);
    }
    
    @Override
    public boolean getIsSignatureAlgorithm() {
        // Only these seven codes count as signature algorithms, and code 4 is not among them.
        // getSignatureHashAlgorithm maps each of them except 5 to a value of its own.
        return (((((((getAlgorithm() == 5) || 
               (getAlgorithm() == 34)) || 
               (getAlgorithm() == 35)) || 
               (getAlgorithm() == 60)) || 
               (getAlgorithm() == 61)) || 
               (getAlgorithm() == 86)) || 
               (getAlgorithm() == 87));
    }

    @Override
    public boolean getIsEncryptionAlgorithm() {
        return false;
    }

    @Override
    public boolean getIsPublicKeyAlgorithm() {
        return getAlgorithm() == 4;
    }
    
    @Override
    public int getSignatureHashAlgorithm() {
        // Algorithm 5 and any unlisted algorithm map to the default hash
        switch (getAlgorithm()) {
            case 34 : {
                return 28935;
            }
            case 35 : {
                return 28932;
            }
            case 60 : {
                return 28943;
            }
            case 61 : {
                return 28946;
            }
            case 86 : {
                return 28949;
            }
            case 87 : {
                return 28950;
            }
            default: {
                return 28929;
            }
        }
    }
    
    /**
     * The setters store a clone, but the getters below return the stored array itself, so changes
     * made to a returned array reach this identifier.
     */
    public final void setP(byte[] value) {
        FP = SBBufferUtils.cloneArray(value);
    }
    
    public final void setQ(byte[] value) {
        FQ = SBBufferUtils.cloneArray(value);
    }
    
    public final void setG(byte[] value) {
        FG = SBBufferUtils.cloneArray(value);
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    public byte[] getG() {
        return FG;
    }
    
    public byte[] getP() {
        return FP;
    }
    
    public byte[] getQ() {
        return FQ;
    }
    
}
