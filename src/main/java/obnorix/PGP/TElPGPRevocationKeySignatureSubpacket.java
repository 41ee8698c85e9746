/*
 * Holds a class byte, an algorithm byte and a 20-byte fingerprint, stored as a 22-byte subpacket
 * body in that order. loadFromBuffer accepts only a body of exactly 22 bytes and copies the
 * fingerprint into a 20-byte array. saveToBuffer writes the three parts back at offsets 0, 1 and 2
 * once the caller's buffer is non-empty and at least 22 bytes long. assign and assignTo copy all
 * three fields between instances of this class only.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;

public class TElPGPRevocationKeySignatureSubpacket extends TElPGPSignatureSubpacket
{

    byte FRevClass = 0;
    byte FAlgID = 0;
    /**
     * saveToBuffer copies exactly 20 bytes from this array; it starts null until it is loaded or
     * set.
     */
    byte[] FFingerprint;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TObject Source)
    {
        super.assign(Source);
        if (!(Source instanceof TElPGPRevocationKeySignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        TElPGPRevocationKeySignatureSubpacket sourceSubpacket = (TElPGPRevocationKeySignatureSubpacket)
        Source;
        this.FRevClass = (byte)(sourceSubpacket.FRevClass & 0xff);
        this.FAlgID = (byte)(sourceSubpacket.FAlgID & 0xff);
        // Only the array reference is copied, so both subpackets share one fingerprint array
        // afterwards.
        this.FFingerprint = sourceSubpacket.FFingerprint;
    }

    @Override
    public void assignTo(TObject Source)
    {
        if (!(Source instanceof TElPGPRevocationKeySignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPRevocationKeySignatureSubpacket)Source).assign(this);
    }

    @Override
    protected void loadFromBuffer(byte[] Buffer, int Size)
    {
        // The layout is 1 class byte plus 1 algorithm byte plus 20 fingerprint bytes, which is 22;
        // any other length is rejected.
        if (Size != 22)
        {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        this.FRevClass = (byte)(Buffer[0] & 0xff);
        this.FAlgID = (byte)(Buffer[1] & 0xff);
        // Gives FFingerprint a length of 20 so that the 20-byte copy below fits.
        FFingerprint = (byte[])system.fpc_setlength_dynarr_generic(FFingerprint, new byte[20], false, true);
        // The fingerprint follows the class and algorithm bytes
        SBBufferUtils.sbMove(Buffer, 2, this.FFingerprint, 0, 20);
    }

    @Override
    protected void saveToBuffer(byte[][] Buffer, int[] Size)
    {
        byte[] target;
        target = Buffer[0];
        // A null or empty buffer is a size query: Size[0] becomes 22 and nothing is written.
        if ((target != null ? target.length : 0) == 0)
        {
            Size[0] = 22;
            return;
        }
        // A smaller declared size also only reports the required 22.
        if (Size[0] < 22)
        {
            Size[0] = 22;
            return;
        }
        target[0] = (byte)(this.FRevClass & 0xff);
        target[1] = (byte)(this.FAlgID & 0xff);
        // The fingerprint goes at offset 2, after the class and algorithm bytes.
        SBBufferUtils.sbMove(this.FFingerprint, 0, target, 2, 20);
        Size[0] = 22;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElPGPRevocationKeySignatureSubpacket create(java.lang.Class<? extends TElPGPSignatureSubpacket> selfClass)
    {
        VirtualCreateMethod createMethod = new VirtualCreateMethod();
        new VirtualCreateMethod(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{java.lang.Class.class}).fpcDeepCopy(createMethod);
        return createMethod.invoke();
    }

    /**
     * Ignores self; the new instance has both bytes at 0 and a null fingerprint.
     */
    public static TElPGPRevocationKeySignatureSubpacket create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPSignatureSubpacket> self)
    {
        TElPGPRevocationKeySignatureSubpacket result;
        result = new TElPGPRevocationKeySignatureSubpacket();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public byte getAlgID()
    {
        // Returned as a Java signed byte, so a stored 0xFF reads as -1; mask with 0xff to get the
        // unsigned value.
        return (byte)(FAlgID & 0xff);
    }

    public byte[] getFingerprint()
    {
        return FFingerprint;
    }

    @Override
	byte getPacketType()
    {
        // Fixed subpacket type code for this class.
        return (byte)12;
    }

    public byte getRevClass()
    {
        return (byte)(FRevClass & 0xff);
    }

    public void setAlgID(byte Value)
    {
        FAlgID = (byte)(Value & 0xff);
    }

    public void setFingerprint(byte[] Value)
    {
        // Stores the reference as given; saveToBuffer later reads 20 bytes from it.
        FFingerprint = Value;
    }

    public void setRevClass(byte Value)
    {
        FRevClass = (byte)(Value & 0xff);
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

        public final TElPGPRevocationKeySignatureSubpacket invoke()
        {
            return (TElPGPRevocationKeySignatureSubpacket) invokeObjectFunc(new Object[0]);
        }
    }
}
