package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
* An in-memory MIME stream backed by an AnsiString.
* 
*/
public class TAnsiStringMIMEStream extends TElCustomMemoryMIMEStream {

    /**
    * Retrieves internal AnsiString.
    * 
    */
    public AnsistringClass getAnsiData() {
        return getAnsiString();
    }

    /**
    * Replaces internal AnsiString.
    * 
    * @param Value New data
    */
    public void setAnsiData(AnsistringClass Value) {
        setAnsiString(Value);
    }

    /**
     * Returns a new instance with zero capacity, whatever the class argument is.
     */
    public static TAnsiStringMIMEStream getAnsiStringMIMEStream(Class<? extends TAnsiStringMIMEStream> selfClass) {
        return new TAnsiStringMIMEStream(0L);
    }

    /**
    * Reports current internal AnsiString length.
    * Use it to find out the size of internal AnsiString, as it may be different from actual AnsiString length.
    * 
    */
    public long getAnsiLength() {
        // Returns the logical stream size, which can differ from the length of the allocated
        // AnsiString.
        return this.fSize;
    }

    /**
    * Sets internal AnsiString length.
    * 
    * @param NewLength The length to set.
    */
    public final void setAnsiLength(long NewLength) {
        internalSetSize(NewLength);
    }

    /**
    * Retrieves a specified AnsiChar of AnsiString
    * 
    * @param Index Index of required AnsiChar
    * 
    * @return The AnsiChar under given Index
    */
    public byte getBytes(long Index) {
        return (byte) (((byte) (super.getBytes(Index) & 0xff)) & (0xff & 0xFF));
    }

    /**
    * Replaces A specified AnsiChar of AnsiString
    * 
    * @param Index Index of AnsiChar to be replaced
    * @param Value New value to assign
    */
    public void setBytes(long Index, byte Value) {
        super.setBytes(Index, ((byte) ((Value) & 0xff)));
    }

    /**
    * Retrieves a specified AnsiChar of AnsiString.
    * Works like Bytes property.
    * 
    * @param Index Index of required AnsiChar
    * 
    * @return The AnsiChar under given Index
    */
    public byte getChars(long Index) {
        return (byte) (((byte) (super.getChars(Index) & 0xff)) & (0xff & 0xFF));
    }

    /**
    * Replaces A specified AnsiChar of AnsiString.
    * Works like Bytes property.
    * 
    * @param Index Index of AnsiChar to be replaced
    * @param Value New value to assign
    */
    public void setChars(long Index, byte Value) {
        super.setChars(Index, ((byte) ((Value) & 0xff)));
    }

    /**
    * Writes an AnsiChar to the current position in the stream.
    */
    public final void writeChar(byte Value) {
        byte[] b = new byte[1];
        b[0] = (byte) (Value & (0xff & 0xFF));
        writeEx(b, 0, 1);
    }

    /**
    * Writes the whole AnsiString to the stream.
    */
    public final long writeString(AnsistringClass Value) {
        long Result = 0;
        // Index 1 with Count -1 writes the whole string from its first one-based position.
        Result = SBMIMEStream.writeStringToStream(Value, this, 1, -1);
        return Result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
    * Constructor.
    * Creates instance of the class.
    * 
    */
    public TAnsiStringMIMEStream() {
    }

    /**
    * Constructor.
    * Creates instance of the class.
    * 
    * @param Capacity Initial buffer capacity
    */
    public TAnsiStringMIMEStream(long Capacity) {
        super(Capacity);
    }

    /**
    * Constructor.
    * Creates instance of the class and fills internal data with specified AnsiString.
    * 
    * @param Value Initial data
    */
    public TAnsiStringMIMEStream(AnsistringClass Value) {
        // An empty or null Value leaves the stream empty.
        if ((Value == null ? 0 : Value.length()) > 0)
            setAnsiString(Value);
    }

    /**
     * Dispatches through the virtual class method named here, so a subclass passed as selfClass
     * can supply its own instance.
     */
    public static TAnsiStringMIMEStream create(Class<? extends TElCustomMIMEStream> selfClass) {
        CreateNoArgRef ref = new CreateNoArgRef();
        FpcBaseProcVarType typed;
        typed = new CreateNoArgRef(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        ((CreateNoArgRef) typed).fpcDeepCopy(ref);
        return ref.invoke();
    }

    public static TAnsiStringMIMEStream create(Class<? extends TElCustomMemoryMIMEStream> selfClass, long Capacity) {
        CreateLongRef ref = new CreateLongRef();
        FpcBaseProcVarType typed;
        typed = new CreateLongRef(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, long.class});
        ((CreateLongRef) typed).fpcDeepCopy(ref);
        return ref.invoke(Capacity);
    }

    public static TAnsiStringMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> selfClass) {
        return new TAnsiStringMIMEStream();
    }

    public static TAnsiStringMIMEStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMemoryMIMEStream> selfClass, long Capacity) {
        return new TAnsiStringMIMEStream(Capacity);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    private static final class CreateNoArgRef extends FpcBaseProcVarType {

        public CreateNoArgRef() {
        }

        public CreateNoArgRef(Object obj, String methodName, Class[] paramTypes) {
            super(obj, methodName, paramTypes);
        }

        public CreateNoArgRef(TMethod m) {
            super(m);
        }

        public final TAnsiStringMIMEStream invoke() {
            return (TAnsiStringMIMEStream) invokeObjectFunc(new Object[]{});
        }
    }

    private static final class CreateLongRef extends FpcBaseProcVarType {

        public CreateLongRef() {
        }

        public CreateLongRef(Object obj, String methodName, Class[] paramTypes) {
            super(obj, methodName, paramTypes);
        }

        public CreateLongRef(TMethod m) {
            super(m);
        }

        public final TAnsiStringMIMEStream invoke(long Capacity) {
            return (TAnsiStringMIMEStream) invokeObjectFunc(new Object[]{Capacity});
        }
    }
}
