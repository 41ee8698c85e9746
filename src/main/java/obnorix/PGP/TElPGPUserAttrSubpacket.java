/*
 * Base for user attribute subpackets, holding the subpacket type and a length-type byte. Its own
 * loadFromBuffer ignores the input, saveToBuffer reports size 0, and compare always returns false.
 * assign and assignTo copy the two bytes. create reaches create__fpcvirtualclassmethod__ through
 * VirtualClassCreate.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPUserAttrSubpacket extends TObject
{
    protected byte FSubpacketType;
    /**
     * Set to 0 on construction and otherwise only copied by assign.
     */
    protected byte FLengthType;

    public TElPGPUserAttrSubpacket()
    {
        super();
        FSubpacketType = 0;
        FLengthType = 0;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public void assign(TObject source)
    {
        if (!(source instanceof TElPGPUserAttrSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        FSubpacketType = (byte) (((TElPGPUserAttrSubpacket) source).FSubpacketType & 0xff);
        FLengthType = (byte) (((TElPGPUserAttrSubpacket) source).FLengthType & 0xff);
    }

    public void assignTo(TObject dest)
    {
        // The copy runs through dest.assign, which dispatches on dest's class. With an image
        // subpacket as dest and a plain base instance as this, the image class's assign copies the
        // base fields and then throws EElPGPInvalidTypeCastException.
        if (!(dest instanceof TElPGPUserAttrSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPUserAttrSubpacket) dest).assign(this);
    }

    protected void saveToBuffer(byte[][] buffer, int[] size)
    {
        size[0] = 0;
    }

    public static TElPGPUserAttrSubpacket create(Class<? extends TElPGPUserAttrSubpacket> selfType)
    {
        return new VirtualClassCreate(selfType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
    }

    public static TElPGPUserAttrSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPUserAttrSubpacket> selfType)
    {
        return new TElPGPUserAttrSubpacket();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public boolean compare(TElPGPUserAttrSubpacket subpacket)
    {
        // Always false here. So two TElPGPUserAttr objects holding base-class subpackets compare
        // equal only when neither has any subpackets.
        boolean result = false;
        return result;
    }

    public byte getSubpacketType()
    {
        return (byte) (FSubpacketType & 0xff);
    }

    protected void loadFromBuffer(byte[] buffer, int size)
    {
    }

    public void setSubpacketType(byte value)
    {
        FSubpacketType = (byte) (value & 0xff);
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

        public final TElPGPUserAttrSubpacket invoke()
        {
            return (TElPGPUserAttrSubpacket) invokeObjectFunc(new Object[]{});
        }
    }
}
