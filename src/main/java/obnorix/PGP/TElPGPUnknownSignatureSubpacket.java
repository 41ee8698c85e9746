/*
 * Holds a signature subpacket whose body is kept as raw bytes, together with the packet type given
 * at construction, so it can be read and written back without being interpreted. loadFromBuffer
 * fills FData, and saveToBuffer writes it back using a two-step size protocol. assign and assignTo
 * copy both fields, but only between instances of this class. Instances come either from the
 * constructors or from create, which dispatches through VirtualClassCreate to
 * create__fpcvirtualclassmethod__.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;

public class TElPGPUnknownSignatureSubpacket extends TElPGPSignatureSubpacket
{
    /**
     * Raw subpacket body. It stays null until loadFromBuffer or assign sets it, and every length
     * check here treats null as length 0.
     */
    protected byte[] FData;
    protected byte FPacketType;

    public TElPGPUnknownSignatureSubpacket()
    {
        super();
    }

    /**
     * The default constructor leaves FPacketType at 0, which is then what getPacketType returns.
     */
    public TElPGPUnknownSignatureSubpacket(byte packetType)
    {
        super();
        FPacketType = (byte) (packetType & 0xff);
    }

    @Override
    protected void loadFromBuffer(byte[] buffer, int size)
    {
        // Resizes FData to exactly size bytes, then copies that many bytes from the start of
        // buffer.
        FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[size], false, true);
        SBBufferUtils.sbMove(buffer, 0, FData, 0, FData != null ? FData.length : 0);
    }

    @Override
    protected void saveToBuffer(byte[][] buffer, int[] size)
    {
        // Size query: an empty buffer, or a capacity in size[0] smaller than the data, only
        // reports the required length. For example, 20 data bytes with size[0] = 8 set size[0] to
        // 20 and write nothing.
        if ((buffer[0] != null ? buffer[0].length : 0) == 0 || (FData != null ? FData.length : 0) > size[0])
        {
            size[0] = FData != null ? FData.length : 0;
            return;
        }
        size[0] = FData != null ? FData.length : 0;
        SBBufferUtils.sbMove(FData, 0, buffer[0], 0, FData != null ? FData.length : 0);
    }

    @Override
    public void assign(TObject source)
    {
        // The type check comes after the inherited copy, so a source of the wrong type is rejected
        // only once that copy has run.
        super.assign(source);
        if (!(source instanceof TElPGPUnknownSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        FData = SBBufferUtils.cloneArray(((TElPGPUnknownSignatureSubpacket) source).FData);
        FPacketType = (byte) (((TElPGPUnknownSignatureSubpacket) source).FPacketType & 0xff);
    }

    @Override
    public void assignTo(TObject dest)
    {
        if (!(dest instanceof TElPGPUnknownSignatureSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPUnknownSignatureSubpacket) dest).assign(this);
    }

    public static TElPGPUnknownSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> selfType)
    {
        // The creator is reached through a VirtualClassCreate bound to selfType and the name of
        // create__fpcvirtualclassmethod__; invoke casts whatever it returns to this class.
        return new VirtualClassCreate(selfType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
    }

    public static TElPGPUnknownSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> selfType)
    {
        return new TElPGPUnknownSignatureSubpacket();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class VirtualClassCreate extends FpcBaseProcVarType
    {
        public VirtualClassCreate()
        {
        }

        public VirtualClassCreate(Object target, String methodName, Class[] methodArgs)
        {
            super(target, methodName, methodArgs);
        }

        public VirtualClassCreate(TMethod source)
        {
            super(source);
        }

        public final TElPGPUnknownSignatureSubpacket invoke()
        {
            return (TElPGPUnknownSignatureSubpacket) invokeObjectFunc(new Object[]{});
        }
    }

    @Override
    byte getPacketType()
    {
        return (byte) (FPacketType & 0xff);
    }
}
