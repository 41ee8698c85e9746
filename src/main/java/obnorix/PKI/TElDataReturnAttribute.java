/*
 * Stores one byte string and encodes it as a single DER OCTET STRING. saveToBuffer encodes into a
 * temporary array, copies it to the caller's buffer only if it fits, and reports the encoded
 * length through Size in either case. loadFromBuffer decodes one simple value and accepts it only
 * if it is a non-empty OCTET STRING. getDataReturn returns the stored array itself.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

public class TElDataReturnAttribute extends TElControlAttribute {
    /**
     * Starts out as the array from SBUtils.emptyArray, so saveToBuffer has something to encode
     * even before a value is set.
     */
    byte[] FDataReturn = SBUtils.emptyArray();

    /**
     * The array passes through a one-element holder so that releaseArray can act on it and the
     * field takes back the released value.
     */
    public void Destroy() {
        byte[][] locvalues = { FDataReturn };
        system.fpc_initialize_array_dynarr(locvalues, 0);
        locvalues[0] = FDataReturn;
        SBUtils.releaseArray(locvalues);
        FDataReturn = locvalues[0];
        super.Destroy();
    }

    public byte[] getOID() {
        byte[] result = null;
        result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_DATA_RETURN);
        return result;
    }

    public final void setDataReturn(byte[] Value) {
        FDataReturn = SBBufferUtils.cloneArray(Value);
    }

    public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger Size) {
        boolean result = false;
        byte[] ss = null;
        ss = SBASN1.writeOctetString(FDataReturn);
        try {
            // Size is in/out: on entry it is the space available, on return the encoded length.
            // For example, with a 10-byte encoding and Size 8, Size becomes 10, nothing is written
            // and the result is false. With Size 12, Size becomes 10 and exactly 10 bytes are
            // moved.
            if (!TSBInteger.greater(TSBInteger.assign(ss != null ? ss.length : 0), Size)) {
                TSBInteger.assign(ss != null ? ss.length : 0).fpcDeepCopy(Size);
                // Writes starting at position Offset of Buffer.
                SBBufferUtils.sbMove(ss, 0, Buffer, Offset, TSBInteger.assign(Size));
                result = true;
            } else {
                TSBInteger.assign(ss != null ? ss.length : 0).fpcDeepCopy(Size);
                result = false;
            }
        } finally {
            // The temporary encoding is released whether or not the copy succeeded.
            byte[][] locvalues = { ss };
            system.fpc_initialize_array_dynarr(locvalues, 0);
            locvalues[0] = ss;
            SBUtils.releaseArray(locvalues);
            ss = locvalues[0];
        }
        return result;
    }

    public void loadFromBuffer(byte[] Buffer, int Offset, int Size) {
        byte[] ss = null;
        byte[] value = null;
        int[] Tag = new int[1];
        // Takes Size bytes starting at Offset. Tag starts at 0 and receives the tag number of the
        // value that is read.
        ss = SBStrUtils.sbCopy(Buffer, Offset, Size);
        Tag[0] = 0;
        value = SBASN1Tree.asn1ReadSimpleValue(ss, Tag);
        // A zero-length value, or any tag other than 0x4 (OCTET STRING), throws.
        if (((value != null ? value.length : 0) == 0) || (Tag[0] != 0x4))
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        // Stores the decoded array directly as the new value.
        FDataReturn = value;
    }

    // Dispatches to the virtual class constructor of the given class
    public static TElDataReturnAttribute create(Class<? extends TElControlAttribute> c) {
        return new VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke();
    }

    /**
     * Returns a fresh instance whose value is the initial empty array.
     */
    public static TElDataReturnAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> c) {
        TElDataReturnAttribute result = new TElDataReturnAttribute();
        return result;
    }

    public final byte[] getDataReturn() {
        return FDataReturn;
    }

    /**
     * Wraps a named method so that invoke() can call it and cast the result to this attribute
     * type.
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

        public final TElDataReturnAttribute invoke() {
            return (TElDataReturnAttribute) invokeObjectFunc(new Object[0]);
        }

    }

    static {
        // Runs the typed-constant initializer when the class loads. The helper's body is empty.
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {
    }

}
