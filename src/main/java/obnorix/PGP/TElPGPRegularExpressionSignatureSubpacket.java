/*
 * Holds a single expression string and stores it as the UTF-8 bytes of the subpacket body.
 * loadFromBuffer decodes the buffer into FExpression, and saveToBuffer encodes it back, reporting
 * the needed length when the caller's buffer is empty or too small. assign and assignTo copy the
 * expression between instances of this class only.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;

public class TElPGPRegularExpressionSignatureSubpacket extends TElPGPSignatureSubpacket
{
    /**
     * Expression text, kept decoded; saveToBuffer encodes it again on each call.
     */
    String FExpression = "";

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TObject Source)
    {
        // super.assign runs before the type check, so a mismatched source throws only after it.
        super.assign(Source);
        if (!(Source instanceof TElPGPRegularExpressionSignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        this.FExpression = SBStrUtils.copy(((TElPGPRegularExpressionSignatureSubpacket)
            Source).FExpression);
    }

    @Override
    public void assignTo(TObject Source)
    {
        // Checks the target's type, then lets the target's assign copy from this object.
        if (!(Source instanceof TElPGPRegularExpressionSignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPRegularExpressionSignatureSubpacket)Source).assign(this);
    }

    @Override
    protected void loadFromBuffer(byte[] Buffer, int Size)
    {
        this.FExpression = SBStrUtils.utf8ToStr(Buffer);
    }

    @Override
    protected void saveToBuffer(byte[][] Buffer, int[] Size)
    {
        int length;
        byte[] target;
        byte[] expressionBytes = SBStrUtils.strToUTF8(this.FExpression);
        if (expressionBytes != null)
        {
            // There is no leading byte in this body, so the required size is just the UTF-8
            // length; for example, "a.b" needs 3.
            length = expressionBytes.length;
        }
        else
        {
            length = 0;
        }
        target = Buffer[0];
        // A null or empty buffer is a size query: the size is reported and nothing is written.
        if ((target != null ? target.length : 0) == 0)
        {
            Size[0] = length;
            return;
        }
        // A declared size below the encoded length also returns just that length.
        if (Size[0] < length)
        {
            Size[0] = length;
            return;
        }
        Buffer[0] = SBStrUtils.strToUTF8(this.FExpression);
        Size[0] = length;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElPGPRegularExpressionSignatureSubpacket create(java.lang.Class<? extends TElPGPSignatureSubpacket> selfClass)
    {
        VirtualCreateMethod createMethod = new VirtualCreateMethod();
        new VirtualCreateMethod(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{java.lang.Class.class}).fpcDeepCopy(createMethod);
        return createMethod.invoke();
    }

    /**
     * Ignores self and builds a new instance with an empty expression.
     */
    public static TElPGPRegularExpressionSignatureSubpacket create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPSignatureSubpacket> self)
    {
        TElPGPRegularExpressionSignatureSubpacket result;
        result = new TElPGPRegularExpressionSignatureSubpacket();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getExpression()
    {
        return FExpression;
    }

    @Override
	byte getPacketType()
    {
        // Fixed subpacket type code for this class.
        return (byte)6;
    }

    public void setExpression(String Value)
    {
        FExpression = Value;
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

        public final TElPGPRegularExpressionSignatureSubpacket invoke()
        {
            return (TElPGPRegularExpressionSignatureSubpacket) invokeObjectFunc(new Object[0]);
        }
    }
}
