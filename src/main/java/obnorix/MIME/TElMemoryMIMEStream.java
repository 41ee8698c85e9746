/*
 * A memory-backed MIME stream whose data accessors forward straight to the parent's ANSI and wide
 * string storage. Its byte and word accessors pass values through the parent, masked to 8 and 16
 * bits. The static create overloads build a procedure variable naming
 * create__fpcvirtualclassmethod__ with matching parameter types, copy it into a local holder and
 * invoke it. They return the stream that method constructs. The matching static methods here
 * ignore the class argument and call the plain or capacity constructor.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * TElMemoryMIMEStream implements MIME stream which exists in memory without any additional encoding.
 */
public class TElMemoryMIMEStream extends TElCustomMemoryMIMEStream
{
    static 
    {
       fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
       
    }    
    @Override
    protected AnsistringClass getAnsiData()
    {
        AnsistringClass result = null;
// There is no encoding step: the stored ANSI string is the data itself, and the wide accessors
// below work the same way.
result = this.getAnsiString();
        return result;
    }

    @Override
    protected void setAnsiData(AnsistringClass AData)
    {
        this.setAnsiString(AData);
    }

    @Override
    protected String getWideData()
    {
        String result = this.getWideString();
        return result;
    }

    @Override
    protected void setWideData(String AData)
    {
        this.setWideString(AData);
    }

    @Override
    public byte getBytes(long Index)
    {
        // Masking with 0xff and casting back to byte yields the same value the parent returned.
        // The 0xffff mask on words likewise keeps the full short.
        return (byte) (super.getBytes(Index) & 0xff);
    }

    @Override
    public void setBytes(long Index, byte Value)
    {
        super.setBytes(Index, (byte) (Value & 0xff));
    }

    @Override
    public short getWords(long Index)
    {
        return (short) (super.getWords(Index) & 0xffff);
    }

    @Override
    public void setWords(long Index, short Value)
    {
        super.setWords(Index, (short) (Value & 0xffff));
    }

    public TElMemoryMIMEStream()
    {
        super();
        
    }

    public TElMemoryMIMEStream(long ACapacity)
    {
        super(ACapacity);
    }

    /** 
    * Creates an instance through the virtual class constructor.
    */
    public static TElMemoryMIMEStream create(Class<? extends TElCustomMIMEStream> AClass)
    {
        CreateProcVar createProc = new CreateProcVar();
        // The temporary procedure variable is built from AClass, the method name and a single
        // Class parameter type. It is then deep-copied into createProc, which is the one invoked.
        new CreateProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(createProc);
        return createProc.invoke();
    }

    /** 
    * Creates an instance with the given capacity through the virtual class constructor.
    */
    public static TElMemoryMIMEStream create(Class<? extends TElCustomMemoryMIMEStream> AClass, long ACapacity)
    {
        CreateWithCapacityProcVar createProc = new CreateWithCapacityProcVar();
        // Works like the capacity-free overload but with parameter types Class and long. ACapacity
        // is boxed into the argument array when invoked.
        new CreateWithCapacityProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, long.class }).fpcDeepCopy(createProc);
        return createProc.invoke(ACapacity);
    }

    public static TElMemoryMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> AClass)
    {
        // AClass is not consulted; a new TElMemoryMIMEStream is always returned.
        return new TElMemoryMIMEStream();
    }

    public static TElMemoryMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMemoryMIMEStream> AClass, long ACapacity)
    {
        // Like the overload above, AClass is ignored, and ACapacity goes straight to the capacity
        // constructor.
        return new TElMemoryMIMEStream(ACapacity);
    }

    /**
     * A typed wrapper over FpcBaseProcVarType whose invoke casts the untyped result to
     * TElMemoryMIMEStream; any other result type throws ClassCastException.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElMemoryMIMEStream invoke()
        {
            return (TElMemoryMIMEStream) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Same pattern as CreateProcVar, except invoke passes the capacity as its only argument.
     */
    private static final class CreateWithCapacityProcVar extends FpcBaseProcVarType
    {
        public CreateWithCapacityProcVar()
        {
        }

        public CreateWithCapacityProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateWithCapacityProcVar(TMethod method)
        {
            super(method);
        }

        public final TElMemoryMIMEStream invoke(long ACapacity)
        {
            return (TElMemoryMIMEStream) invokeObjectFunc(new Object[] { ACapacity });
        }
    }

}
