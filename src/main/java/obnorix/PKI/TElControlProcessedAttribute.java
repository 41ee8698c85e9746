/*
 * Holds an ordered list of body part references and converts it to and from DER-encoded ASN.1.
 * saveToBuffer turns the list into a tag tree: an outer SEQUENCE wrapping an inner SEQUENCE, with
 * one element per reference. Each TElBodyPartID becomes a primitive child and each TElBodyPartPath
 * a constructed child. loadFromBuffer parses that shape, checks it, then clears FBodyList and
 * refills it. The accessors, both conversions and Destroy all work on the one FBodyList.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElControlProcessedAttribute extends TElControlAttribute {
    /**
     * Elements are expected to be TElBodyPartID or TElBodyPartPath. saveToBuffer writes nothing
     * for an element of any other type.
     */
    ArrayList FBodyList = new ArrayList();

    /**
     * The list goes through a one-element array so that freeAndNil can free it and the field takes
     * back the value it returns. This runs before the base destructor.
     */
    public void Destroy() {
        Object[] locvalues = { FBodyList };
        SBUtils.freeAndNil(locvalues);
        FBodyList = (ArrayList) locvalues[0];
        super.Destroy();
    }

    public byte[] getOID() {
        byte[] result = null;
        result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_CONTROL_PROCESSED);
        return result;
    }

    /**
     * Valid indexes are 0 to count-1. With two entries, index 2 or -1 throws.
     */
    public final TElBodyPartReference getBodyList(int Index) throws Exception {
        TElBodyPartReference result = null;
        if ((Index < 0) || (FBodyList.getCount() <= Index))
            throw new Exception("Index out of range");
        result = (TElBodyPartReference) FBodyList.getItem(Index);
        return result;
    }

    public final int getBodyListCount() {
        int result = 0;
        result = FBodyList.getCount();
        return result;
    }

    public final int addBodyPartReference(TElBodyPartReference Item) {
        int result = 0;
        result = FBodyList.add_2(Item);
        return result;
    }

    /**
     * Same bounds rule as getBodyList: with three entries, only 0, 1 and 2 are removed, and
     * anything else throws before the list is touched.
     */
    public final void removeBodyPartReferece(int Index) throws Exception {
        if ((Index < 0) || (FBodyList.getCount() <= Index))
            throw new Exception("Index out of range");
        FBodyList.removeAt(Index);
    }

    /**
     * An empty list throws EElCertificateRequestError before any tag is built. The boolean result
     * and the handling of Size come from the tree's own saveToBuffer.
     */
    public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger Size) {
        boolean result = false;
        TElASN1ConstrainedTag tag = null;
        TElASN1ConstrainedTag sTag = null;
        TElASN1ConstrainedTag pathTag = null;
        TElASN1SimpleTag idTag = null;
        int i = 0;
        TObject refObj = null;

        if (FBodyList.getCount() < 1)
            throw new EElCertificateRequestError("BodyList property should contain at least one value");
        tag = TElASN1ConstrainedTag.createInstance();
        try {
            // 0x30 is the ASN.1 SEQUENCE tag, used for both the outer and the inner level.
            tag.setTagId((byte) 0x30);
            // addField(true) appends a constructed child and returns its index, which getField
            // then uses to fetch the new tag.
            sTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            sTag.setTagId((byte) 0x30);
            // The do-while walks i from 0 up to and including stop. Because of the earlier empty
            // check, stop is at least 0 here.
            int stop = FBodyList.getCount() - 1;
            if (stop >= 0) {
                i = -1;
                do {
                    i++;
                    refObj = (TObject) FBodyList.getItem(i);
                    // IDs go into primitive fields (addField(false)) and paths into constructed
                    // fields, which matches the types loadFromBuffer accepts.
                    if (refObj instanceof TElBodyPartID) {
                        idTag = (TElASN1SimpleTag) sTag.getField(sTag.addField(false));
                        ((TElBodyPartID) refObj).saveToTag(idTag);
                    } else
                        if (refObj instanceof TElBodyPartPath) {
                            pathTag = (TElASN1ConstrainedTag) sTag.getField(sTag.addField(true));
                            ((TElBodyPartPath) refObj).saveToTag(pathTag);
                        }
                } while (!(stop <= i));
            }
            // Serialization happens only once every reference has been added to the tree.
            result = tag.saveToBuffer(Buffer, Offset, Size);
        } finally {
            // The finally block frees the tree even if a saveToTag call or the serialization
            // throws.
            Object[] locvalues = { tag };
            SBUtils.freeAndNil(locvalues);
            tag = (TElASN1ConstrainedTag) locvalues[0];
        }
        return result;
    }

    /**
     * Any check that fails before FBodyList.clear() leaves the existing list unchanged. A bad
     * element found later leaves the list holding only the entries read before it.
     */
    public void loadFromBuffer(byte[] Buffer, int Offset, int Size) {
        TElASN1ConstrainedTag tag = null;
        TElASN1ConstrainedTag sTag = null;
        TElASN1ConstrainedTag ssTag = null;
        TElASN1SimpleTag sssTag = null;
        int i = 0;
        TElBodyPartID bpTg = null;
        TElBodyPartPath bpPath = null;

        tag = TElASN1ConstrainedTag.createInstance();
        try {
            // The parsed root must hold exactly one top-level element.
            if ((!tag.loadFromBuffer(Buffer, Offset, Size)) || (tag.getCount() != 1))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            sTag = (TElASN1ConstrainedTag) tag.getField(0);
            // That element and its first child must both be constructed SEQUENCEs. Any further
            // children of the outer SEQUENCE are ignored.
            if (!sTag.checkType((byte) 0x30, true) || !sTag.getField(0).checkType((byte) 0x30, true))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            ssTag = (TElASN1ConstrainedTag) sTag.getField(0);
            // An empty inner SEQUENCE is rejected, matching saveToBuffer's rule of at least one
            // reference.
            if (ssTag.getCount() == 0)
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            FBodyList.clear();
            int stop = ssTag.getCount() - 1;
            if (stop >= 0) {
                i = -1;
                do {
                    i++;
                    // A primitive INTEGER (tag 0x2) becomes a TElBodyPartID, and a constructed
                    // SEQUENCE becomes a TElBodyPartPath. Any other element throws.
                    if (!ssTag.getField(i).checkType((byte) 0x2, false)) {
                        if (!ssTag.getField(i).checkType((byte) 0x30, true))
                            throw new EElCertificateRequestError("Control attribute values is corrupted");
                        bpPath = new TElBodyPartPath();
                        bpPath.loadFromTag((TElASN1ConstrainedTag) ssTag.getField(i));
                        FBodyList.add_2(bpPath);
                    } else {
                        sssTag = (TElASN1SimpleTag) ssTag.getField(i);
                        bpTg = new TElBodyPartID();
                        bpTg.loadFromTag(sssTag);
                        FBodyList.add_2(bpTg);
                    }
                } while (!(stop <= i));
            }
        } finally {
            Object[] locvalues = { tag };
            SBUtils.freeAndNil(locvalues);
            tag = (TElASN1ConstrainedTag) locvalues[0];
        }
    }

    // Dispatches to the virtual class constructor of the given class
    public static TElControlProcessedAttribute create(Class<? extends TElControlAttribute> c) {
        return new VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke();
    }

    /**
     * Returns a fresh instance whose body list is empty.
     */
    public static TElControlProcessedAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> c) {
        TElControlProcessedAttribute result = new TElControlProcessedAttribute();
        return result;
    }

    /**
     * Wraps a named method so that invoke() can call it through invokeObjectFunc and cast the
     * result to this attribute type.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {
        }

        public VirtualClassMethodProcVar(Object obj, String methodName, Class[] args) {
            super(obj, methodName, args);
        }

        public VirtualClassMethodProcVar(TMethod method) {
            super(method);
        }

        public final TElControlProcessedAttribute invoke() {
            return (TElControlProcessedAttribute) invokeObjectFunc(new Object[0]);
        }

    }

    static {
        // Runs the typed-constant initializer once, when the class loads. The helper's body is
        // empty.
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {
    }

}
