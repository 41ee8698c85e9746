/*
 * Holds the issuer key identifier of an OpenPGP signature subpacket as exactly 8 bytes.
 * loadFromBuffer fills it from a parsed subpacket body, and saveToBuffer writes it out. Both move
 * a fixed 8 bytes. assign and assignTo copy the key ID between instances of this class, and
 * getKeyID and setKeyID let callers read and replace it.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;

public class TElPGPIssuerKeyIDSignatureSubpacket extends TElPGPSignatureSubpacket
{

    /**
     * Starts as 8 zero bytes; every load and save moves exactly this many bytes in or out.
     */
    byte[] FKeyID = new byte[8];
    public static void fpc_init_typed_consts_helper()
    {

    }

    @Override
    public void assign(TObject dest)
    {
        super.assign(dest);
        // Runs after the superclass assign; it pulls the key ID from the argument into this
        // object, and any other subpacket type raises EElPGPInvalidTypeCastException.
        if (dest instanceof TElPGPIssuerKeyIDSignatureSubpacket)
        {
            system.fpc_copy_shallow_array(((TElPGPIssuerKeyIDSignatureSubpacket)dest).FKeyID, FKeyID, -1, -1);
        }
        else
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
    }

    @Override
    public void assignTo(TObject dest)
    {
        // Works in the opposite direction by having the target pull from this object, so both
        // methods share one copy routine.
        if (dest instanceof TElPGPIssuerKeyIDSignatureSubpacket)
        {
            ((TElPGPIssuerKeyIDSignatureSubpacket)dest).assign(this);
        }
        else
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
    }

    @Override
    protected void loadFromBuffer(byte[] buffer, int size)
    {
        // A body of any other length, such as 7 bytes, is rejected before copying, so FKeyID keeps
        // its old contents.
        if (size != 8)
        {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }

        SBBufferUtils.sbMove(buffer, 0, FKeyID, 0, 8);
    }

    @Override
    protected void saveToBuffer(final byte[][] buffer, final int[] size)
    {
        // Doubles as a size query: a null or empty buffer, or a declared size below 8, only sets
        // size[0] to 8 and writes nothing. For example, size 4 with a 16-byte buffer reports 8 and
        // leaves the buffer untouched, so the caller can allocate and call again.
        if ((buffer[0] != null ? buffer[0].length : 0) == 0 || size[0] < 8)
        {
            size[0] = 8;
        }
        else
        {
            SBBufferUtils.sbMove(FKeyID, 0, buffer[0], 0, 8);
            size[0] = 8;
        }
    }

    public static TElPGPIssuerKeyIDSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> cls)
    {
        final class CreateNoArgProcVarType extends FpcBaseProcVarType
        {
            public CreateNoArgProcVarType() {}

            public CreateNoArgProcVarType(Object obj, String mtdName, Class[] prms) { super(obj, mtdName, prms); }

            public CreateNoArgProcVarType(TMethod method) { super(method); }

            final public TElPGPIssuerKeyIDSignatureSubpacket invoke()
            {
                return (TElPGPIssuerKeyIDSignatureSubpacket)this.invokeObjectFunc(new Object[] { });
            }
        }

        CreateNoArgProcVarType procvar = new CreateNoArgProcVarType();
        // Binds a procvar to the static create__fpcvirtualclassmethod__ found on cls and calls it,
        // so the class passed in at runtime decides which factory builds the instance.
        new CreateNoArgProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procvar);
        return procvar.invoke();
    }

    public static TElPGPIssuerKeyIDSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> cls)
    {
        return new TElPGPIssuerKeyIDSignatureSubpacket();
    }



    public TElPGPIssuerKeyIDSignatureSubpacket()
    {
        super();
    }

    public byte[] getKeyID()
    {
        // The result is a new array filled from FKeyID, not FKeyID itself.
        byte[] result = new byte[8];
        system.fpc_copy_shallow_array(FKeyID, result, -1, -1);
        return result;
    }

    @Override
    byte getPacketType()
    {
        byte result;
        result = (byte)16;
        return result;
    }

    public void setKeyID(byte[] value)
    {
        system.fpc_copy_shallow_array(value, FKeyID, -1, -1);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
