/*
 * Represents the CMC identification control attribute, whose value is a byte string held in
 * FContent. saveToBuffer encodes that content as an ASN.1 UTF8String into a caller buffer.
 * loadFromBuffer decodes one such value back into FContent.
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

public class TElIdentificationAttribute extends TElControlAttribute
{
    /**
     * Starts empty. setContent stores a copy of its argument, but loadFromBuffer and getContent
     * use the array itself, so changing what getContent returns changes this attribute.
     */
    byte[] FContent = SBUtils.emptyArray();

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    @Override
    public byte[] getOID()
    {
        // Returns the identification OID constant from SBConstants through TByteArrayConst.assign.
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTIFICATION);
    }

    public final void setContent(byte[] Value)
    {
        FContent = SBBufferUtils.cloneArray(Value);
    }

    /**
     * length is both the capacity going in and the size coming out. If the encoding needs more
     * than the capacity, length is set to the needed size and false is returned with nothing
     * written; an encoding of 7 bytes with length 4 yields false and length 7. Otherwise the bytes
     * are copied into Buffer at Index, length becomes 7, and true is returned.
     */
    @Override
    public boolean saveToBuffer(byte[] Buffer, int Index, TSBInteger length)
    {
        boolean result = false;
        byte[] FValue = null;
        FValue = SBASN1.writeUTF8String(FContent);
        if (TSBInteger.greater(TSBInteger.assign((FValue != null ? FValue.length : 0)),length))
        {
        	TSBInteger.assign((FValue != null ? FValue.length : 0)).fpcDeepCopy(length);
            result = false;

        }
        else
        {
        	TSBInteger.assign((FValue != null ? FValue.length : 0)).fpcDeepCopy(length);
            SBBufferUtils.sbMove(FValue, 0, Buffer, Index, TSBInteger.assign(length));
            result = true;

        }
        // Releases the temporary encoding through a one-element holder on both paths, after the
        // result is decided.
        byte[][] valueRef = new byte[1][];
        system.fpc_initialize_array_dynarr(valueRef, 0);
        valueRef[0] = FValue;
        SBUtils.releaseArray(valueRef);
        return result;
    }

    @Override
    public void loadFromBuffer(byte[] Buffer, int Index, int length)
    {
        byte[] BufferData = null;
        int[] Tag = new int[]{0};
        byte[] Temp = null;
        // Works on a copy of length bytes starting at Index and reads one ASN.1 value from it; the
        // value's tag comes back through the one-element Tag array.
        BufferData = SBStrUtils.sbCopy(Buffer, Index, length);
        Temp = SBASN1Tree.asn1ReadSimpleValue(BufferData, Tag);
        // 12 is the ASN.1 UTF8String tag
        if ((Temp != null ? Temp.length : 0) == 0 || Tag[0] != 12)
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        // Content is replaced only after both checks pass, so a corrupted value leaves the
        // previous content in place.
        FContent = Temp;
    }


    public TElIdentificationAttribute()
    {
        super();

    }

    public static TElIdentificationAttribute create(Class<? extends TElControlAttribute> cls)
    {
        TElIdentificationAttribute result;
        result = ((new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).invoke();
        return result;
    }

    public static TElIdentificationAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> cls)
    {
        return new TElIdentificationAttribute();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    public final byte[] getContent()
    {
        return FContent;
    }

    private static final class CreateProc extends FpcBaseProcVarType
    {
        public CreateProc()
        {
        }

        public CreateProc(Object aObjectReference, String aFunctionName, Class[] aParamTypes)
        {
            super(aObjectReference, aFunctionName, aParamTypes);
        }

        public CreateProc(TMethod method)
        {
            super(method);
        }

        public final TElIdentificationAttribute invoke()
        {
            return (TElIdentificationAttribute) invokeObjectFunc(new Object [] {});
        }
    }
}
