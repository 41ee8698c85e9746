/*
 * Keeps an ordered list of certificate identifiers as a CMS property and converts it to and from
 * its DER value, a SEQUENCE of identifier encodings. add, remove and clear change the list and
 * mark the value stale through FRecalculateValue. getValue rebuilds and caches the encoding in
 * FValue only when that flag is set. setValue parses a buffer into fresh entries and then clears
 * the flag. The list owns its TElCMSSignerIdentifier entries, which are freed on remove, clear and
 * Destroy.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

//
// TElCMSCertificateRefs class declaration
//
public class TElCMSCertificateRefs extends TElCMSProperty {
    protected ArrayList FList;

    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() {
        // clear runs first so the entries are freed before the list that holds them.
        this.clear();
        {   Object holder[] = {this.FList}; SBUtils.freeAndNil(holder); this.FList = (ArrayList)holder[0]; }
        super.Destroy();
    }
    
    public TElCMSCertificateRefs() {
        super();
        this.FList = new ArrayList();
    }
    
    /**
     * Appends an empty identifier and returns its index; the caller fills it in through getCertID.
     */
    public final int add() {
        int Result = 0;
        Result = this.FList.add_2(new TElCMSSignerIdentifier());
        this.FRecalculateValue = true;
        return Result;
    }
    
    /**
     * Frees the entry before removing it, so a reference obtained earlier from getCertID(i) must
     * not be used afterwards.
     */
    public final void remove(int i) {
        ((TElCMSSignerIdentifier)this.FList.getItem(i)).Free();
        this.FList.removeAt(i);
        this.FRecalculateValue = true;
    }
    
    /**
     * Frees every entry; on an empty list last is -1 and the loop is skipped.
     */
    public final void clear() {
        int last = 0;
        last = this.FList.getCount() - 1;
        if (last >= 0) {
            int i = 0;
            do {
                ((TElCMSSignerIdentifier)this.FList.getItem(i)).Free();
                i++;
            } while (!(i > last));
        }
        this.FList.clear();
        this.FRecalculateValue = true;
    }
    
    @Override
    protected byte[] getObjectID() {
        byte[] result = new byte[0];
        
        result = TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS);
        return result;
    }


    @Override
    protected byte[] getValue() {
        byte[] result = new byte[0];
        
        // Cached path: returns a copy so callers cannot alter FValue.
        if ((!this.FRecalculateValue)) {
            result = SBBufferUtils.cloneArray(this.FValue);
        }
        else {
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try {
                tag.setTagId((byte)48);
                
                int last = 0;
                last = this.getCertIDCount() - 1;
                if (last >= 0) {
                    int i = 0;
                    do {
                        // Each entry becomes a header-less simple tag whose content is the entry's
                        // own complete encoding, so those bytes are written verbatim inside the
                        // outer SEQUENCE.
                        TElASN1SimpleTag subtag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
                        subtag.setWriteHeader(false);
                        // The type is forced to sitOtherCertID before saving, which changes the
                        // stored entry itself, not only the output.
                        this.getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
                        subtag.setContent(this.getCertID(i).save());
                        i++;
                    } while (!(i > last));
                }
                
                byte[][] buffer = {result};
                int[] size = {0};
                // The first save reports the size and the second fills the resized buffer. The
                // final resize trims the result to the size actually written.
                tag.saveToBuffer(buffer, size);
                result = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
                buffer[0] = result;
                tag.saveToBuffer(buffer, size);
                result = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
            }
            finally {
                {   Object holder[] = {tag}; SBUtils.freeAndNil(holder); tag = (TElASN1ConstrainedTag)holder[0]; }
            }
            // A copy is cached so that later calls return it until the list changes again.
            this.FValue = SBBufferUtils.cloneArray(result);
        }
        return result;
    }
    
    @Override
    protected void setValue(byte[] value) {
        // Existing entries are freed before parsing, so if parsing throws the list is left empty.
        this.clear();
        super.setValue(value);
        byte[] tmp = SBUtils.emptyArray();
        
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try {
            if (!tag.loadFromBuffer(value)) {
                throw new EElCMSError(9217, "Invalid certificate references");
            }
            // The buffer must hold exactly one constructed SEQUENCE; anything else raises error
            // 9217.
            if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte)48, true))) {
                throw new EElCMSError(9217, "Invalid certificate references");
            }
            TElASN1ConstrainedTag list = (TElASN1ConstrainedTag)tag.getField(0);
            int last = 0;
            last = list.getCount() - 1;
            if (last >= 0) {
                int i = 0;
                do {
                    TElASN1CustomTag item = list.getField(i);
                    byte[][] buffer = {tmp};
                    int[] size = {0};
                    // Each element is re-encoded into tmp with the same two-pass save, so it can
                    // be loaded as a standalone identifier.
                    item.saveToBuffer(buffer, size);
                    tmp = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
                    buffer[0] = tmp;
                    item.saveToBuffer(buffer, size);
                    tmp = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
                    int index = this.add();
                    try {
                        this.getCertID(index).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
                        this.getCertID(index).load(tmp);
                    }
                    catch (Exception e) { if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
                        {
                            // An element that fails to load is dropped unless the handler
                            // rethrows, so the list can end up shorter than the SEQUENCE.
                            this.remove(index);
                        }
                    }
                    i++;
                } while (!(i > last));
            }
        }
        finally {
            {   Object holder[] = {tag}; SBUtils.freeAndNil(holder); tag = (TElASN1ConstrainedTag)holder[0]; }
            {   byte[][] tmpHolder = new byte[][] {tmp}; SBUtils.releaseArray(tmpHolder); tmp = tmpHolder[0]; }
        }
        // Cleared last, after add and remove have set it, so getValue returns FValue instead of
        // re-encoding the parsed entries.
        this.FRecalculateValue = false;
    }
    
    public final TElCMSSignerIdentifier getCertID(int i) {
        TElCMSSignerIdentifier result = null;
        result = ((TElCMSSignerIdentifier)this.FList.getItem(i));
        return result;
    }
    
    public final int getCertIDCount() {
        int result = 0;
        result = this.FList.getCount();
        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

}
