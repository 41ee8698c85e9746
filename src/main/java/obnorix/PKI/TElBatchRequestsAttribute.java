/*
 * Implements the CMC batch-requests control attribute, whose value is a list of body part IDs. The
 * value is encoded as an ASN.1 SEQUENCE with one INTEGER per ID. setBodyPartList stores a clone of
 * the given array, and saveToBuffer writes the list as that sequence. loadFromBuffer replaces the
 * list with the integers it parses and throws EElCertificateRequestError on any shape it does not
 * expect. create builds instances through a method looked up by name against the given class.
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

public class TElBatchRequestsAttribute extends TElControlAttribute {
    /**
     * Body part IDs in encoding order. getBodyPartList returns this array itself, not a copy.
     */
    int[] FBodyPartList;

    static {
        fpc_init_typed_consts_helper();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}
        public CreateProcVar(Object aSelf, String aMethodName, Class[] aParameterTypes) {
            super(aSelf, aMethodName, aParameterTypes);
        }
        public CreateProcVar(TMethod aMethod) {
            super(aMethod);
        }
        public final TElBatchRequestsAttribute invoke() {
            return ((TElBatchRequestsAttribute)(invokeObjectFunc(new Object[0])));
        }
    }

    /**
     * Starts with an empty list, so saving an untouched attribute writes an empty SEQUENCE.
     */
    public TElBatchRequestsAttribute() {
        super();
        FBodyPartList = new int[0];
    }

    @Override
    public void Destroy() {
        int[][] bodyPartListRef = new int[1][];
        system.fpc_initialize_array_dynarr(bodyPartListRef, 0);
        bodyPartListRef[0] = FBodyPartList;
        SBUtils.releaseArray(bodyPartListRef);
        FBodyPartList = bodyPartListRef[0];
        super.Destroy();
    }

    @Override
    public byte[] getOID() {
        byte[] result = null;
        // Returns a fresh array assigned from the batch-requests OID constant.
        result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_BATCH_REQUESTS);
        return result;
    }

    public final void setBodyPartList(int[] Value) {
        FBodyPartList = SBBufferUtils.cloneArray(Value);
    }

    @Override
    public boolean saveToBuffer(byte[] Buffer, int offset, TSBInteger size) {
        boolean result = false;
        TElASN1ConstrainedTag Root = null;
        int i;
        Root = TElASN1ConstrainedTag.createInstance();
        try {
            Root.setTagId((byte)(48));
            for (i = 0; i <= (FBodyPartList == null ? 0 : FBodyPartList.length) - 1; i++) {
                SBASN1Tree.asn1WriteInteger(((TElASN1SimpleTag)(Root.getField(Root.addField(false)))), FBodyPartList[i]);
            }
            result = Root.saveToBuffer(Buffer, offset, size);
        } finally {
            Object[] rootRef = new Object[1];
            rootRef[0] = Root;
            SBUtils.freeAndNil(rootRef);
            Root = (TElASN1ConstrainedTag)(rootRef[0]);
        }
        return result;
    }

    @Override
    public void loadFromBuffer(byte[] Buffer, int offset, int size) {
        TElASN1ConstrainedTag Root = null;
        TElASN1ConstrainedTag subField = null;
        TElASN1SimpleTag intField = null;
        int i = -1;
        Root = TElASN1ConstrainedTag.createInstance();
        try {
            if (!Root.loadFromBuffer(Buffer, offset, size) || (Root.getCount() != 1)) throw new EElCertificateRequestError("Control attribute values is corrupted");
            subField = ((TElASN1ConstrainedTag)(Root.getField(0)));
            if (!subField.checkType((byte)(48), true)) throw new EElCertificateRequestError("Control attribute values is corrupted");
            // The list is resized to the number of children before they are read. An INTEGER check
            // that fails partway therefore leaves the list resized and only partly overwritten.
            FBodyPartList = (int[]) system.fpc_setlength_dynarr_generic(FBodyPartList, new int[subField.getCount()], false, true);
            if (subField.getCount() - 1 >= 0) {
                do {
                    i++;
                    intField = ((TElASN1SimpleTag)(subField.getField(i)));
                    // Every child must be an INTEGER (tag 2). Any other tag throws.
                    if (!intField.checkType((byte)(2), false)) throw new EElCertificateRequestError("Control attribute values is corrupted");
                    FBodyPartList[i] = SBASN1Tree.asn1ReadInteger(intField);
                } while (subField.getCount() - 1 > i);
            }
        } finally { 
            // Root is freed whether parsing succeeds or throws.
            Object[] rootRef = new Object[1];
            rootRef[0] = Root;
            SBUtils.freeAndNil(rootRef);
            Root = (TElASN1ConstrainedTag)(rootRef[0]);
        }
    }

    public final int[] getBodyPartList() {
        return FBodyPartList;
    }

    /**
     * Resolves the static method create__fpcvirtualclassmethod__ against aSelf through a
     * CreateProcVar and returns whatever that method builds.
     */
    public static TElBatchRequestsAttribute create(Class<? extends TElControlAttribute> aSelf) {
        CreateProcVar create = new CreateProcVar();
        (new CreateProcVar(aSelf, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(create);
        return create.invoke();
    }

    /**
     * Ignores aSelf and always returns a new TElBatchRequestsAttribute with an empty list.
     */
    public static TElBatchRequestsAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> aSelf) {
        return new TElBatchRequestsAttribute();
    }

    public static void fpc_init_typed_consts_helper() {}
}
