/*
 * Holds a CMS commitment-type indication as six boolean flags for predefined commitment types plus
 * a list of extra OIDs, and converts it to and from a list of encoded values. getValues appends
 * one SEQUENCE holding an OBJECT IDENTIFIER for each set flag and each extra OID, built by
 * formatCommitmentType. setValues clears everything, extracts each value's OID with
 * unformatCommitmentType and sorts it into a flag or the extra list. The single-buffer getValue
 * and setValue throw, so the list form is the only way to read or write the value. The setters and
 * clear mark the value stale through FRecalculateValue.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;

//
// TElCMSCommitmentTypeIndication class declaration
//
public class TElCMSCommitmentTypeIndication extends TElCMSProperty {
    protected boolean FProofOfApproval;

    protected boolean FProofOfCreation;

    protected boolean FProofOfDelivery;

    protected boolean FProofOfOrigin;

    protected boolean FProofOfReceipt;

    protected boolean FProofOfSender;
    
    /**
     * Extra OIDs that match no predefined type, kept as raw OID content bytes; the list is owned
     * here and freed in Destroy.
     */
    protected TElByteArrayList FCustomIdentifiers;

    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() {
        {   Object holder[] = {this.FCustomIdentifiers}; SBUtils.freeAndNil(holder); this.FCustomIdentifiers = (TElByteArrayList)holder[0]; }
        super.Destroy();
    }
    
    public TElCMSCommitmentTypeIndication() {
        super();
        this.FCustomIdentifiers = new TElByteArrayList();
    }
    
    /**
     * Resets to no commitments: all six flags false and no extra OIDs.
     */
    public final void clear() {
        this.FCustomIdentifiers.clear();
        this.FProofOfOrigin = false;
        this.FProofOfReceipt = false;
        this.FProofOfDelivery = false;
        this.FProofOfSender = false;
        this.FProofOfApproval = false;
        this.FProofOfCreation = false;
        this.FRecalculateValue = true;
    }
    
    @Override
    protected byte[] getObjectID() {
        byte[] result = new byte[0];
        
        result = TByteArrayConst.assign(SBConstants.SB_OID_COMMITMENT_TYPE);
        return result;
    }

    
    /**
     * Each setter marks the value stale so the encoding reflects the new flag.
     */
    public final void setProofOfOrigin(boolean value) {
        this.FProofOfOrigin = value;
        this.FRecalculateValue = true;
    }

    
    public final void setProofOfReceipt(boolean value) {
        this.FProofOfReceipt = value;
        this.FRecalculateValue = true;
    }

    
    public final void setProofOfDelivery(boolean value) {
        this.FProofOfDelivery = value;
        this.FRecalculateValue = true;
    }

    
    public final void setProofOfSender(boolean value) {
        this.FProofOfSender = value;
        this.FRecalculateValue = true;
    }

    
    public final void setProofOfApproval(boolean value) {
        this.FProofOfApproval = value;
        this.FRecalculateValue = true;
    }

    
    public final void setProofOfCreation(boolean value) {
        this.FProofOfCreation = value;
        this.FRecalculateValue = true;
    }

    /**
     * Always throws; callers must go through getValues.
     */
    @Override
    protected byte[] getValue() {
        throw new EElCMSError("This method is not implemented. Use GetValues instead.");
    }
    
    @Override
    protected void setValue(byte[] /* const */ value) {
        throw new EElCMSError("This method is not implemented. Use SetValues instead.");
    }
    
    /**
     * Encodes SEQUENCE { OBJECT IDENTIFIER } with no qualifiers, where Oid is the raw content
     * without tag or length. The tag is saved twice, first for the size and then into the resized
     * array, and the result is trimmed to the written length.
     */
    public static final byte[] formatCommitmentType(CMSVars466 v, byte[] /* const */ Oid) {
        byte[] result = new byte[0];
        
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            tag.setTagId((byte)48);
            
            TElASN1SimpleTag field = (TElASN1SimpleTag)tag.getField(tag.addField(false));
            field.setTagId((byte)6);
            field.setContent(Oid);
            byte[][] buffer = {result};
            int[] len = {0};
            tag.saveToBuffer(buffer, len);
            result = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[len[0]], false, true);
            buffer[0] = result;
            tag.saveToBuffer(buffer, len);
            result = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[len[0]], false, true);
        }
        finally {
            {   Object holder[] = {tag}; SBUtils.freeAndNil(holder); tag = (TElASN1ConstrainedTag)holder[0]; }
        }
        
        return result;
    }
    
    /**
     * Appends to values without clearing it, in a fixed order: origin, receipt, delivery, sender,
     * approval, creation, then extra OIDs in list order. For example, with origin and creation set
     * and one extra OID, three values are added.
     */
    protected final void getValues(TElByteArrayList values) {
        CMSVars466 v = new CMSVars466();
        
        if (this.FProofOfOrigin) {
            values.add(formatCommitmentType(v, TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_ORIGIN)));
        }
        if (this.FProofOfReceipt) {
            values.add(formatCommitmentType(v, TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_RECEIPT)));
        }
        if (this.FProofOfDelivery) {
            values.add(formatCommitmentType(v, TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_DELIVERY)));
        }
        if (this.FProofOfSender) {
            values.add(formatCommitmentType(v, TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_SENDER)));
        }
        if (this.FProofOfApproval) {
            values.add(formatCommitmentType(v, TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_APPROVAL)));
        }
        if (this.FProofOfCreation) {
            values.add(formatCommitmentType(v, TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_CREATION)));
        }
        
        int count = this.FCustomIdentifiers.getCount();
        for (int i = 0; i < count; i++) {
            values.add(formatCommitmentType(v, this.FCustomIdentifiers.getItem(i)));
        }
    }
    
    /**
     * Returns the OID content of the first field of the single top-level SEQUENCE. It returns an
     * empty array when the buffer does not parse, does not hold exactly one SEQUENCE, the SEQUENCE
     * is empty, or its first field is not a primitive OBJECT IDENTIFIER. Later fields, such as
     * qualifiers, are ignored.
     */
    public static final byte[] unformatCommitmentType(CMSVars467 v, byte[] /* const */ value) {
        byte[] result = SBUtils.emptyArray();
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            if (!tag.loadFromBuffer(value)) {
                return result;
            }
            
            if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)48, true))) {
                return result;
            }
            
            TElASN1ConstrainedTag list = (TElASN1ConstrainedTag)tag.getField(0);
            if (list.getCount() <= 0) {
                return result;
            }
            
            if (!list.getField(0).checkType((byte)6, false)) {
                return result;
            }
            
            TElASN1SimpleTag oidT = (TElASN1SimpleTag)list.getField(0);
            result = oidT.getContent();
        }
        finally {
            {   Object holder[] = {tag}; SBUtils.freeAndNil(holder); tag = (TElASN1ConstrainedTag)holder[0]; }
        }
        return result;
    }

    protected final void setValues(TElByteArrayList values) {
        CMSVars467 v = new CMSVars467();
        // Earlier flags and extra OIDs are dropped, so the result reflects only the given values.
        this.clear();
        
        byte[] oid = new byte[0];
        int last = 0;
        last = values.getCount() - 1;
        if (last >= 0) {
            int i = 0;
            do {
                oid = unformatCommitmentType(v, values.getItem(i));
                // A value that fails to decode gives an empty OID and is skipped without error.
                if (((oid != null ? oid.length : 0) != 0)) {
                    // A known OID only sets its flag, so repeats of it collapse into one. An
                    // unknown OID is copied into the extra list, so repeats of it are kept, and
                    // getValues later emits each one.
                    if (SBBufferUtils.compareContent(oid, SBCMS.SB_OID_CTI_PROOF_OF_ORIGIN)) {
                        this.FProofOfOrigin = true;
                    }
                    else if (SBBufferUtils.compareContent(oid, SBCMS.SB_OID_CTI_PROOF_OF_RECEIPT)) {
                        this.FProofOfReceipt = true;
                    }
                    else if (SBBufferUtils.compareContent(oid, SBCMS.SB_OID_CTI_PROOF_OF_DELIVERY)) {
                        this.FProofOfDelivery = true;
                    }
                    else if (SBBufferUtils.compareContent(oid, SBCMS.SB_OID_CTI_PROOF_OF_SENDER)) {
                        this.FProofOfSender = true;
                    }
                    else if (SBBufferUtils.compareContent(oid, SBCMS.SB_OID_CTI_PROOF_OF_APPROVAL)) {
                        this.FProofOfApproval = true;
                    }
                    else if (SBBufferUtils.compareContent(oid, SBCMS.SB_OID_CTI_PROOF_OF_CREATION)) {
                        this.FProofOfCreation = true;
                    }
                    else {
                        this.FCustomIdentifiers.add(SBBufferUtils.cloneArray(oid));
                    }
                    {   byte[][] oidHolder = new byte[][] {oid}; SBUtils.releaseArray(oidHolder); oid = oidHolder[0]; }
                }
                i++;
            } while (!(i > last));
        }
    }

    public static void fpc_init_typed_consts_helper() {}
    
    /**
     * Returns the live list; changes made through it do not set FRecalculateValue.
     */
    public TElByteArrayList getCustomIdentifiers() {
        TElByteArrayList result = this.FCustomIdentifiers;
        return result;
    }

    
    public boolean getProofOfApproval() {
        boolean result = this.FProofOfApproval;
        return result;
    }

    
    public boolean getProofOfCreation() {
        boolean result = this.FProofOfCreation;
        return result;
    }

    
    public boolean getProofOfDelivery() {
        boolean result = this.FProofOfDelivery;
        return result;
    }

    
    public boolean getProofOfOrigin() {
        boolean result = this.FProofOfOrigin;
        return result;
    }

    
    public boolean getProofOfReceipt() {
        boolean result = this.FProofOfReceipt;
        return result;
    }

    
    public boolean getProofOfSender() {
        boolean result = this.FProofOfSender;
        return result;
    }


}
