/*
 * Holds the fields of a timestamp info: nonce, serial number, time, accuracy in seconds,
 * milliseconds and microseconds with a set flag, and a TSA name with its own set flag. The
 * constructor seeds a random 8-byte nonce. assign copies another instance, cloning the byte arrays
 * and copying the name into the existing name object. reset clears every field, and Destroy frees
 * the name and releases the arrays. create dispatches by reflection to a class's
 * create__fpcvirtualclassmethod__.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElTSPInfo extends TObject
{
    protected int FAccuracyMicro;
    protected int FAccuracyMilli;
    protected int FAccuracySec;
    /**
     * The accuracy setters do not change this flag, so callers set it themselves when the accuracy
     * values apply.
     */
    protected boolean FAccuracySet;
    protected byte[] FNonce;
    protected byte[] FSerialNumber;
    /**
     * Owned by this object and freed in Destroy. assign and reset change it in place, so a
     * reference from getTSAName stays attached to this info.
     */
    protected obnorix.Base.TElGeneralName FTSAName = new obnorix.Base.TElGeneralName();
    /**
     * Like FAccuracySet, this is kept separately from the name and is not updated when the name
     * changes.
     */
    protected boolean FTSANameSet;
    protected Date FTime;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        java.lang.Object[] tempWrapFree = {FTSAName};

        SBUtils.freeAndNil(tempWrapFree);
        FTSAName = (obnorix.Base.TElGeneralName) tempWrapFree[0];
        // releaseArray takes a one-element wrapper, and the slot is read back into FNonce. The
        // same pattern is repeated for FSerialNumber.
        byte[][] tempWrap = new byte[1][];
        system.fpc_initialize_array_dynarr(tempWrap, 0);
        tempWrap[0] = FNonce;
        SBUtils.releaseArray(tempWrap);
        FNonce = tempWrap[0];
        byte[][] tempWrap_ = new byte[1][];
        system.fpc_initialize_array_dynarr(tempWrap_, 0);
        tempWrap_[0] = FSerialNumber;
        SBUtils.releaseArray(tempWrap_);
        FSerialNumber = tempWrap_[0];
        super.Destroy();
    }

    public TElTSPInfo()

    {
        super();
        // Allocates 8 bytes, then fills them all with random data.
        FNonce = (byte[]) system.fpc_setlength_dynarr_generic(FNonce, new byte[8], false, true);
        SBRandom.sbRndGenerate(FNonce, 0, FNonce == null ? 0 : FNonce.length);
        /* Prevent generation of non-positive or too large nonces */
        FNonce[0] = (byte) ((FNonce[0] & 0xFF | 1) & 0x7F);
    }

    public void assign(TElTSPInfo Source)
        throws EConvertError
    {
        // A null Source fails the instanceof test, so it raises EConvertError instead of a null
        // dereference.
        if (!( (Source) instanceof obnorix.Base.TElTSPInfo))
        {
            throw new EConvertError("Invalid object type");
        }
        FNonce = SBBufferUtils.cloneArray(Source.FNonce);
        FSerialNumber = SBBufferUtils.cloneArray(Source.FSerialNumber);
        // Date is mutable and only the reference is copied, so both objects share one time
        // instance.
        FTime = Source.FTime;
        FAccuracySet = Source.FAccuracySet;
        FAccuracySec = Source.FAccuracySec;
        FAccuracyMilli = Source.FAccuracyMilli;
        FAccuracyMicro = Source.FAccuracyMicro;
        FTSAName.assign(Source.FTSAName);
        FTSANameSet = Source.FTSANameSet;
    }

    public void reset()
    {
        // Unlike the constructor, reset leaves the nonce empty rather than generating a new random
        // one.
        FNonce = SBUtils.emptyArray();
        FSerialNumber = SBUtils.emptyArray();
        FTime = SBDateUtils.emptyDateTime();
        FAccuracySet = false;
        FAccuracySec = 0;
        FAccuracyMilli = 0;
        FAccuracyMicro = 0;
        FTSAName.setNameType(TSBGeneralName.gnUnknown);
        FTSANameSet = false;
    }

    public void setNonce(byte[] Value)
    {
        // Stores a copy, but getNonce returns the stored array itself, so changes a caller makes
        // to the returned bytes affect this object.
        FNonce = SBBufferUtils.cloneArray(Value);
    }

    public final void setSerialNumber(byte[] Value)
    {
        FSerialNumber = SBBufferUtils.cloneArray(Value);
    }

    public static TElTSPInfo create(Class<? extends TElTSPInfo> c)
    {
        /* dispatch to the create__fpcvirtualclassmethod__ of the given class */
        VirtualCreateMethod createMethod = new VirtualCreateMethod();
        FpcBaseProcVarType classMethod = new VirtualCreateMethod(c, "create__fpcvirtualclassmethod__",
            new Class[]{Class.class});
        classMethod.fpcDeepCopy(createMethod);
        return createMethod.invoke();
    }

    public static TElTSPInfo create__fpcvirtualclassmethod__(Class<? extends TElTSPInfo> c)
    {
        // The base factory returns a plain instance, with the random nonce set by the constructor.
        return new TElTSPInfo();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public int getAccuracyMicro()
    {
        return FAccuracyMicro;
    }

    public int getAccuracyMilli()
    {
        return FAccuracyMilli;
    }

    public int getAccuracySec()
    {
        return FAccuracySec;
    }

    public boolean getAccuracySet()
    {
        return FAccuracySet;
    }

    public byte[] getNonce()
    {
        return FNonce;
    }

    public byte[] getSerialNumber()
    {
        return FSerialNumber;
    }

    public TElGeneralName getTSAName()
    {
        return FTSAName;
    }

    public boolean getTSANameSet()
    {
        return FTSANameSet;
    }

    public Date getTime()
    {
        return FTime;
    }

    public void setAccuracyMicro(int Value)
    {
        FAccuracyMicro = Value;
    }

    public void setAccuracyMilli(int Value)
    {
        FAccuracyMilli = Value;
    }

    public void setAccuracySec(int Value)
    {
        FAccuracySec = Value;
    }

    public void setAccuracySet(boolean Value)
    {
        FAccuracySet = Value;
    }

    public void setTSANameSet(boolean Value)
    {
        FTSANameSet = Value;
    }

    public void setTime(Date Value)
    {
        FTime = Value;
    }

    private static final class VirtualCreateMethod extends FpcBaseProcVarType
    {
        public VirtualCreateMethod()
        {
        }

        public VirtualCreateMethod(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public VirtualCreateMethod(TMethod method)
        {
            super(method);
        }

        public final TElTSPInfo invoke()
        {
            return (TElTSPInfo) invokeObjectFunc(new Object[0]);
        }
    }


}
