/*
 * Holds a single revocable flag and stores it as a one-byte subpacket body. loadFromBuffer accepts
 * only a body of exactly one byte, reading zero as false and any other value as true. saveToBuffer
 * writes 1 or 0 after the same size-query checks as the other subpackets. assign and assignTo copy
 * the flag between instances of this class only.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPRevocableSignatureSubpacket extends TElPGPSignatureSubpacket
{
    /**
     * Stays false until a body is loaded or the setter runs.
     */
    boolean FRevocable = false;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TObject Source)
    {
        // super.assign runs before the type check, so a mismatched source throws only after it.
        super.assign(Source);
        if (!(Source instanceof TElPGPRevocableSignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        this.FRevocable = ((TElPGPRevocableSignatureSubpacket)Source).FRevocable;
    }

    @Override
    public void assignTo(TObject Source)
    {
        // The target must be of this class; its assign then pulls the flag from this object.
        if (!(Source instanceof TElPGPRevocableSignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPRevocableSignatureSubpacket)Source).assign(this);
    }

    @Override
    protected void loadFromBuffer(byte[] Buffer, int Size)
    {
        // Both an empty body and a longer one are rejected.
        if (Size != 1)
        {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        // Any nonzero byte, such as 0x05, reads as true; only 0 gives false.
        if (Buffer[0] == 0)
        {
            this.FRevocable = false;
        }
        else
        {
            this.FRevocable = true;
        }
    }

    @Override
    protected void saveToBuffer(byte[][] Buffer, int[] Size)
    {
        byte[] target;
        target = Buffer[0];
        // A null or empty buffer asks for the size: Size[0] becomes 1 and nothing is written.
        if ((target != null ? target.length : 0) == 0)
        {
            Size[0] = 1;
            return;
        }
        // A declared size of 0 also returns just the needed length of 1.
        if (Size[0] < 1)
        {
            Size[0] = 1;
            return;
        }
        if (!this.FRevocable)
        {
            target[0] = 0;
        }
        else
        {
            target[0] = 1;
        }
        Size[0] = 1;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElPGPRevocableSignatureSubpacket create(java.lang.Class<? extends TElPGPSignatureSubpacket> selfClass)
    {
        VirtualCreateMethod createMethod = new VirtualCreateMethod();
        new VirtualCreateMethod(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{java.lang.Class.class}).fpcDeepCopy(createMethod);
        return createMethod.invoke();
    }

    /**
     * Ignores self; the new instance starts with FRevocable false.
     */
    public static TElPGPRevocableSignatureSubpacket create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPSignatureSubpacket> self)
    {
        TElPGPRevocableSignatureSubpacket result;
        result = new TElPGPRevocableSignatureSubpacket();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
	byte getPacketType()
    {
        // Fixed subpacket type code for this class.
        return (byte)7;
    }

    public boolean getRevocable()
    {
        return FRevocable;
    }

    public void setRevocable(boolean Value)
    {
        FRevocable = Value;
    }

    /**
     * Reflective wrapper that create uses to call the factory and cast its result.
     */
    private static final class VirtualCreateMethod extends FpcBaseProcVarType
    {
        public VirtualCreateMethod()
        {
        }

        public VirtualCreateMethod(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public VirtualCreateMethod(TMethod method)
        {
            super(method);
        }

        public final TElPGPRevocableSignatureSubpacket invoke()
        {
            return (TElPGPRevocableSignatureSubpacket) invokeObjectFunc(new Object[0]);
        }
    }
}
