/*
 * Keeps the registration information as one byte array and moves it between that field and an
 * ASN.1 OCTET STRING encoding. Saving encodes the field and writes it out only when the in-out
 * Size leaves room. Loading cuts the given slice out of the buffer, reads one simple value and
 * accepts it only if its tag is OCTET STRING and its content is non-empty. Instances come from
 * create, which resolves create__fpcvirtualclassmethod__ on the class passed in and calls it
 * through ClassCreator.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

/**
 * Registration information control attribute.
 */
public class TElRegistrationInformationAttribute extends TElControlAttribute {
    /**
     * Empty by default. An empty value can be saved but would be rejected by loadFromBuffer, which
     * requires non-empty content.
     */
    byte[] FRegInfo = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Registration information.
     */
    public final byte[] getRegInfo() {
        // Hands out the field itself, so callers share it. setRegInfo, in contrast, keeps its own
        // copy via cloneArray.
        return FRegInfo;
    }
    public final void setRegInfo(byte[] value) {
        FRegInfo = SBBufferUtils.cloneArray(value);
    }

    public void Destroy()
    {
        // releaseArray works through a one-element holder. Reading ref[0] back stores whatever it
        // left there in the field before the base teardown runs.
        byte[][] ref = new byte[][] { FRegInfo };
        SBUtils.releaseArray(ref);
        FRegInfo = ref[0];
        super.Destroy();
    }

    public byte[] getOID() {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_REG_INFO);
    }

    /**
     * Size is in-out: on entry the room in Buffer, on exit the encoded length. Returns false
     * without writing when the room is too small, leaving the needed length in Size. Bytes go to
     * Buffer[Offset].
     */
    public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger Size) {
        // Encodes first so the length is known for the check and can be reported back on failure.
        // Example: 200 bytes of data need the long length form 0x81 0xC8 after tag 0x04, so 203
        // bytes. A Size of 150 gets false and becomes 203.
        byte[] FTmpBuffer = SBASN1.writeOctetString(FRegInfo);
        try
        {
            if (TSBInteger.greater(TSBInteger.assign((FTmpBuffer != null) ? FTmpBuffer.length : 0), Size))
            {
                TSBInteger.assign((FTmpBuffer != null) ? FTmpBuffer.length : 0).fpcDeepCopy(Size);
                return false;
            }

            TSBInteger.assign((FTmpBuffer != null) ? FTmpBuffer.length : 0).fpcDeepCopy(Size);
            // Size now equals the encoding length, so Buffer must hold that many bytes from
            // Offset.
            SBBufferUtils.sbMove(FTmpBuffer, 0, Buffer, Offset, TSBInteger.assign(Size));
            return true;
        }
        finally
        {
            byte[][] ref = new byte[][] { FTmpBuffer };
            SBUtils.releaseArray(ref);
        }
    }

    public void loadFromBuffer(byte[] Buffer, int Offset, int Size) {
        int tagType;
        byte[] res;

        // Only the Size bytes starting at Offset are handed to the parser. The tag arrives through
        // iptr[0], the content as the return value.
        byte[] temp = SBStrUtils.sbCopy(Buffer, Offset, Size);
        int[] iptr = new int[1];

        res = SBASN1Tree.asn1ReadSimpleValue(temp, iptr);
        tagType = iptr[0];

        // 4 is the OCTET STRING tag
        if ((res == null ? 0 : res.length) == 0 || tagType != 4)
            throw new EElCertificateRequestError("Control attribute values is corrupted");

        // Keeps the parsed array as returned, with no clone, unlike setRegInfo.
        FRegInfo = res;
    }

    public static TElRegistrationInformationAttribute create(Class<? extends TElControlAttribute> cls) {
        ClassCreator func = new ClassCreator();
        // Looks up the static creation method by name on cls, with one Class parameter, and hands
        // the binding to func, which calls it and casts the result.
        ClassCreator holder = new ClassCreator(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        holder.fpcDeepCopy(func);
        return func.invoke();
    }

    public static TElRegistrationInformationAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls) {
        return new TElRegistrationInformationAttribute();
    }

    private static final class ClassCreator extends FpcBaseProcVarType {
        public ClassCreator() {
        }

        public ClassCreator(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public ClassCreator(TMethod method) {
            super(method);
        }

        public final TElRegistrationInformationAttribute invoke() {
            return (TElRegistrationInformationAttribute) invokeObjectFunc(new Object[0]);
        }
    }

  public static void fpc_init_typed_consts_helper() {
  }

}
