/*
 * Encodes and decodes a control attribute made of a body part path, a list of integer certificate
 * references, a replace flag and a certificate template. saveToBuffer writes these four parts in
 * that order into one ASN.1 SEQUENCE. loadFromBuffer checks that shape before reading the parts
 * back into the same fields. The getters return the live field objects, so changes made through
 * them appear in the next save. Destroy frees the path and template objects, and create builds an
 * instance through the class method resolved on the given class.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBInteger;

public class TElModCertificationRequestAttribute extends TElControlAttribute {
    TElBodyPartPath FPKIDataReference = new TElBodyPartPath();

    /**
     * Empty by default, so a new attribute saves an empty SEQUENCE of references.
     */
    int[] FCertReferences = new int[0];

    /**
     * Defaults to true and is written as the BOOLEAN element of the encoding.
     */
    boolean FReplace = true;

    TElCertTemplate FCertTemplate = new TElCertTemplate();

    static {
        fpc_init_typed_consts_helper();
    }

    //QUESTION: Destroys object
    //INPUTS: None
    @Override
    public void Destroy()
    {
        // Each field is wrapped in a one-element array so freeAndNil can replace the reference,
        // and the array slot is then copied back into the field.
        Object[] pkiDataReferenceRef = new Object[]{FPKIDataReference};
        SBUtils.freeAndNil(pkiDataReferenceRef);
        FPKIDataReference = (TElBodyPartPath) pkiDataReferenceRef[0];
        Object[] certTemplateRef = new Object[]{FCertTemplate};
        SBUtils.freeAndNil(certTemplateRef);
        FCertTemplate = (TElCertTemplate) certTemplateRef[0];

        super.Destroy();
    }

    //QUESTION: Returns OID for this attr. type
    //INPUTS: None
    @Override
    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_MOD_CERT_TEMPLATE);
    }

    public final void setCertReferences(int[] value)
    {
        FCertReferences = SBBufferUtils.cloneArray(value);
    }


    //QUESTION: Saves attr data to a buffer
    @Override
    public boolean saveToBuffer(byte[] buffer, int offset, TSBInteger size)
    {
        boolean result = false;
        TElASN1ConstrainedTag tag = null;
        tag = TElASN1ConstrainedTag.createInstance();
        try {
            tag.setTagId((byte) 0x30);
            // addField(true) appends a constructed child and returns its index, and getField turns
            // that index into the tag the path writes itself into.
            FPKIDataReference.saveToTag((TElASN1ConstrainedTag) tag.getField(tag.addField(true)));

            TElASN1ConstrainedTag templseq = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            templseq.setTagId((byte) 0x30);
            TElASN1ConstrainedTag item = null;
            // The stop bound treats a null array like an empty one, so having no references gives
            // an empty SEQUENCE rather than a NullPointerException; for example, {5, 9} gives two
            // INTEGER children.
            for (int i = 0, stop = (FCertReferences != null ? FCertReferences.length : 0) - 1; i <= stop; i++) {
                SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) templseq.getField(templseq.addField(false)), FCertReferences[i]);
            }

            SBASN1Tree.asn1WriteBoolean((TElASN1SimpleTag) tag.getField(tag.addField(false)), FReplace);

            item = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            FCertTemplate.saveToTag(item);


            // This method returns the outer tag's own saveToBuffer result for the given buffer,
            // offset and size, and the tag is freed in finally either way.
            result = tag.saveToBuffer(buffer, offset, size);
        } finally {
            Object[] tagRef = new Object[]{tag};
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        }
        return result;
    }

    //QUESTION: Loads attr data from a buffer
    @Override
    public void loadFromBuffer(byte[] buffer, int offset, int size)
    {
        TElASN1ConstrainedTag tag = null;
        tag = TElASN1ConstrainedTag.createInstance();
        try {
            // The buffer must parse into exactly one top-level element, and any other count is
            // rejected.
            if (!tag.loadFromBuffer(buffer, offset, size) || tag.getCount() != 1)
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1ConstrainedTag item = (TElASN1ConstrainedTag) tag.getField(0);
            // The shape is checked before any field changes: a constructed SEQUENCE with exactly
            // four children, which must be two constructed SEQUENCEs, a primitive BOOLEAN (0x01)
            // and another constructed SEQUENCE.
            if (!item.checkType((byte) 0x30, true) || item.getCount() != 4 || !item.getField(0).checkType((byte) 0x30, true) || !item.getField(1).checkType((byte) 0x30, true) || !item.getField(2).checkType((byte) 0x01, false) || !item.getField(3).checkType((byte) 0x30, true))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // From here on, fields are replaced one by one, so a later error leaves the earlier
            // fields already overwritten.
            FPKIDataReference = new TElBodyPartPath();
            FPKIDataReference.loadFromTag(item.getField(0));
            TElASN1ConstrainedTag templseq = (TElASN1ConstrainedTag) item.getField(1);
            // Resizes the reference array to the number of children; for example, three INTEGER
            // children give length 3.
            FCertReferences = (int[]) system.fpc_setlength_dynarr_generic(FCertReferences, new int[templseq.getCount()], false, true);
            for (int i = 0, stop = templseq.getCount() - 1; i <= stop; i++) {
                TElASN1SimpleTag reftag = (TElASN1SimpleTag) templseq.getField(i);
                // Each reference must be a primitive INTEGER (0x02), and the first element of any
                // other type aborts the load with FCertReferences only partly filled.
                if (!reftag.checkType((byte) 0x02, false))
                    throw new EElCertificateRequestError("Control attribute values is corrupted");
                FCertReferences[i] = SBASN1Tree.asn1ReadInteger(reftag);
            }
            FReplace = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) item.getField(2));
            FCertTemplate = new TElCertTemplate();
            FCertTemplate.loadFromTag((TElASN1ConstrainedTag) item.getField(3));
        } finally {
            Object[] tagRef = new Object[]{tag};
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        }
    }

    //QUESTION: Creates an instance of the given attribute class
    //INPUTS: cls - class of the instance to create
    public static TElModCertificationRequestAttribute create(Class<? extends TElControlAttribute> cls)
    {
        // dispatch to the virtual class method of cls
        __fpc_virtualclassmethod_pv_t1272 procVar = new __fpc_virtualclassmethod_pv_t1272();
        // Binds create__fpcvirtualclassmethod__ on cls, looked up by name with a single Class
        // parameter, and copies that binding into procVar before invoking it.
        new __fpc_virtualclassmethod_pv_t1272(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
        return procVar.invoke();
    }

    /**
     * This class's version ignores cls and returns a new TElModCertificationRequestAttribute.
     */
    public static TElModCertificationRequestAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls)
    {
        return new TElModCertificationRequestAttribute();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final int[] getCertReferences()
    {
        // Returns the stored array itself, unlike setCertReferences, which stores a clone, so the
        // caller's edits reach the next saveToBuffer.
        return FCertReferences;
    }

    public final TElCertTemplate getCertTemplate()
    {
        return FCertTemplate;
    }

    public final TElBodyPartPath getPKIDataReference()
    {
        return FPKIDataReference;
    }

    //QUESTION: getter for Replace
    //INPUTS: None
    public final boolean getReplace()
    {
        return FReplace;
    }

    public final void setReplace(boolean value)
    {
        FReplace = value;
    }

    private static final class __fpc_virtualclassmethod_pv_t1272 extends FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t1272() {
        }

        public __fpc_virtualclassmethod_pv_t1272(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t1272(TMethod method) {
            super(method);
        }

        public final TElModCertificationRequestAttribute invoke() {
            return (TElModCertificationRequestAttribute) invokeObjectFunc(new Object[0]);
        }
    }
}
