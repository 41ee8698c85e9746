/*
 * Holds the key expiration value of an OpenPGP signature subpacket as a 4-byte big-endian integer.
 * loadFromBuffer decodes a subpacket body of exactly 4 bytes into FExpires, and saveToBuffer
 * encodes it back. getExpires and setExpires expose the value, and assign and assignTo copy it
 * between instances of this class.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPKeyExpirationTimeSignatureSubpacket extends TElPGPSignatureSubpacket
{

    /**
     * Java int holding all 32 bits; raw values above 0x7FFFFFFF appear negative, so bytes FF FF FF
     * FF read back as -1.
     */
    int FExpires;
    public static void fpc_init_typed_consts_helper()
    {

    }

    @Override
    public void assign(TObject dest)
    {
        // After the superclass assign, takes the expiration from the argument; any other subpacket
        // type raises EElPGPInvalidTypeCastException.
        super.assign(dest);
        if (dest instanceof TElPGPKeyExpirationTimeSignatureSubpacket)
        {
            FExpires = ((TElPGPKeyExpirationTimeSignatureSubpacket)dest).FExpires;
        }
        else
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
    }

    @Override
    public void assignTo(TObject dest)
    {
        // The target pulls from this object through assign, keeping one copy routine.
        if (dest instanceof TElPGPKeyExpirationTimeSignatureSubpacket)
        {
            ((TElPGPKeyExpirationTimeSignatureSubpacket)dest).assign(this);
        }
        else
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
    }

    @Override
    protected void loadFromBuffer(byte[] buffer, int size)
    {
        // A body of any length other than 4 is rejected and FExpires keeps its old value.
        if (size != 4)
        {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        // Combines big-endian bytes with each masked to 0..255 to prevent sign extension; bytes 00
        // 01 51 80 give 0x00015180 = 86400.
        FExpires = (buffer[1] & 0xFF) << 16 | (buffer[0] & 0xFF) << 24 | (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
    }

    @Override
    protected void saveToBuffer(final byte[][] buffer, final int[] size)
    {
        // A null or empty buffer, or a declared size under 4, only reports the required 4 bytes
        // and writes nothing, so the caller can allocate and retry.
        if ((buffer[0] != null ? buffer[0].length : 0) == 0 || size[0] < 4)
        {
            size[0] = 4;
        }
        else
        {
            // The unsigned shift and mask emit the most significant byte first, the exact reverse
            // of loadFromBuffer, so 86400 is written as 00 01 51 80.
            buffer[0][0] = (byte)(FExpires >>> 24 & 0xFF);
            buffer[0][1] = (byte)(FExpires >>> 16 & 0xFF);
            buffer[0][2] = (byte)(FExpires >>> 8 & 0xFF);
            buffer[0][3] = (byte)(FExpires & 0xFF);
            size[0] = 4;
        }
    }

    public static TElPGPKeyExpirationTimeSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> cls)
    {
        final class CreateNoArgProcVarType extends FpcBaseProcVarType
        {
            public CreateNoArgProcVarType() {}

            public CreateNoArgProcVarType(Object obj, String mtdName, Class[] prms) { super(obj, mtdName, prms); }

            public CreateNoArgProcVarType(TMethod method) { super(method); }

            final public TElPGPKeyExpirationTimeSignatureSubpacket invoke()
            {
                return (TElPGPKeyExpirationTimeSignatureSubpacket)this.invokeObjectFunc(new Object[] { });
            }
        }

        CreateNoArgProcVarType procvar = new CreateNoArgProcVarType();
        // Resolves create__fpcvirtualclassmethod__ on the runtime class cls and calls it, so the
        // given class chooses the factory.
        new CreateNoArgProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procvar);
        return procvar.invoke();
    }

    public static TElPGPKeyExpirationTimeSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> cls)
    {
        return new TElPGPKeyExpirationTimeSignatureSubpacket();
    }



    public TElPGPKeyExpirationTimeSignatureSubpacket()
    {
        super();
    }

    public int getExpires()
    {
        return FExpires;
    }

    @Override
    byte getPacketType()
    {
        byte result;
        result = (byte)9;
        return result;
    }

    public void setExpires(int value)
    {
        FExpires = value;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
