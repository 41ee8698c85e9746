/*
 * A MIME 7bit encoding stream that clears the high bit of every byte passing through, unless
 * FPassthrough is set, in which case bytes pass unchanged. Reads pull from the inner stream and
 * mask the bytes in place. Writes mask into a scratch copy, hand it to fStream, and split anything
 * over 8192 bytes into 8192-byte pieces. reInit turns passthrough back off, and the create methods
 * look up create__fpcvirtualclassmethod__ by name on the given class and call it.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.TElStream;

/**
* Introduces capability of stripping MSB.
* <p>If Passthrough property is set to True, the contents are copied unchanged.</p>
* 
*/
public class TEl7BitStream extends TElMimeEncodingStream {

    /**
     * When true, reads and writes keep the high bit; reInit sets it back to false.
     */
    protected boolean FPassthrough;

    public boolean getPassthrough() {
        return FPassthrough;
    }

    public void setPassthrough(boolean value) {
        FPassthrough = value;
    }
    static {
        fpc_init_typed_consts_helper();
    }

    public int read(byte[] Buffer, int Offset, int Count) {
        int Result = 0;
        int i;
        int j;
        // Only the bytes actually read, Offset through Offset + Result - 1, are masked; for
        // example, 0xC3 becomes 0x43.
        Result = readFromInnerStream(Buffer, Offset, Count);
        if (FPassthrough)
            return Result;

        j = Offset + Result - 1;
        for (i = Offset;i <= j;i++)
            Buffer[i] = (byte) (((byte) (Buffer[i] & 0xff) & 0x7F) & (0xff & 0xFF));
        return Result;
    }

    public int writeEx(byte[] Buffer, int Offset, int Count) {
        int Result = 0;
        byte[] b = new byte[0];
        int i;
        int h;
        int j;
        int cnt;
        Result = 0;
        // Buffer itself is never changed; the masked or plain bytes go to a scratch array of Count
        // bytes.
        if (Count <= 8192) {
            byte[] sized = new byte[Count];
            b = (byte[]) system.fpc_setlength_dynarr_generic(b, sized, false, true);
            if (!FPassthrough) {
                // strip MSB
                j = Count - 1;
                for (i = 0;i <= j;i++)
                    b[i] = (byte) (((byte) (Buffer[Offset + i] & 0xff) & 0x7F) & (0xff & 0xFF));
            } else {
                // copy as is
                j = Count - 1;
                for (i = 0;i <= j;i++)
                    b[i] = (byte) (Buffer[Offset + i] & (0xff & 0xFF));
            }
            j = (int) fStream.getPosition();
            fStream.write(b, 0, Count);
            // The result is how far fStream's position moved, which may be below Count.
            Result = (int) (fStream.getPosition() - j);
        } else {
            // Count > 8192

            h = Count / 8192;
            // Example: 20000 bytes are written as two 8192-byte pieces through recursive calls,
            // then the 3616-byte remainder.
            j = Count % 8192;
            // write in parts of 8192 bytes
            h = h - 1;
            for (i = 0;i <= h;i++) {
                cnt = this.writeEx(Buffer, Offset, 8192);
                Result += cnt;
                // A short piece ends the write early, returning only what was written so far.
                if (cnt < 8192)
                    return Result;
                Offset += 8192;
            }
            if (j > 0)
                Result += this.writeEx(Buffer, Offset, j);
        }
        return Result;
    }

    /**
     * Builds a proc-var bound to create__fpcvirtualclassmethod__ on selfClass and invokes it, so
     * the class passed in decides which method runs.
     */
    public static TEl7BitStream create(Class<? extends TElCustomMIMEStream> selfClass) {
        CreateNoArgRef ref = new CreateNoArgRef();
        FpcBaseProcVarType typed;
        typed = new CreateNoArgRef(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        ((CreateNoArgRef) typed).fpcDeepCopy(ref);
        return ref.invoke();
    }

    public static String getEncodingName(Class<? extends TElMimeEncodingStream> selfClass) {
        return TElMimeEncodingStream.getEncodingName(selfClass);
    }

    protected static int getSplitOutLenDefault(Class<? extends TElMimeEncodingStream> selfClass) {
        return TElMimeEncodingStream.getSplitOutLenDefault(selfClass);
    }

    /**
     * Resets FPassthrough after the base reinitialisation, so a reused stream strips the high bit
     * again.
     */
    public void reInit(TElStream destinationStream, int inputLineSize, int outputLineSize) {
        super.reInit(destinationStream, inputLineSize, outputLineSize);
        FPassthrough = false;
    }

    public static TEl7BitStream create__fpcvirtualclassmethod__(Class<? extends TElCustomMIMEStream> selfClass) {
        return new TEl7BitStream();
    }

    public TEl7BitStream() {
    }

    public TEl7BitStream(TElStream destinationStream, int inputLineSize, int outputLineSize) {
        super(destinationStream, inputLineSize, outputLineSize);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static String getEncodingName__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> selfClass) {
        // Transfer encoding name this class reports.
        return "7bit";
    }

    /**
     * Same dispatch as the no-argument create, passing the destination stream and both line sizes
     * to the chosen method.
     */
    public static TEl7BitStream create(Class<? extends TElMimeEncodingStream> selfClass, TElStream destinationStream, int inputLineSize, int outputLineSize) {
        CreateStreamRef ref = new CreateStreamRef();
        FpcBaseProcVarType typed;
        typed = new CreateStreamRef(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElStream.class, int.class, int.class});
        ((CreateStreamRef) typed).fpcDeepCopy(ref);
        return ref.invoke(destinationStream, inputLineSize, outputLineSize);
    }

    public static TEl7BitStream create__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> selfClass, TElStream destinationStream, int inputLineSize, int outputLineSize) {
        return new TEl7BitStream(destinationStream, inputLineSize, outputLineSize);
    }

    protected static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class<? extends TElMimeEncodingStream> selfClass) {
        return TElMimeEncodingStream.getSplitOutLenDefault__fpcvirtualclassmethod__(selfClass);
    }

    /**
     * Proc-var wrapper whose invoke calls the bound method with no arguments and casts the result
     * to TEl7BitStream.
     */
    private static final class CreateNoArgRef extends FpcBaseProcVarType {

        public CreateNoArgRef() {
        }

        public CreateNoArgRef(Object obj, String methodName, Class[] paramTypes) {
            super(obj, methodName, paramTypes);
        }

        public CreateNoArgRef(TMethod m) {
            super(m);
        }

        public final TEl7BitStream invoke() {
            return (TEl7BitStream) invokeObjectFunc(new Object[]{});
        }
    }

    /**
     * Proc-var wrapper that passes the destination stream and both line sizes to the bound method.
     */
    private static final class CreateStreamRef extends FpcBaseProcVarType {

        public CreateStreamRef() {
        }

        public CreateStreamRef(Object obj, String methodName, Class[] paramTypes) {
            super(obj, methodName, paramTypes);
        }

        public CreateStreamRef(TMethod m) {
            super(m);
        }

        public final TEl7BitStream invoke(TElStream destinationStream, int inputLineSize, int outputLineSize) {
            return (TEl7BitStream) invokeObjectFunc(new Object[]{destinationStream, inputLineSize, outputLineSize});
        }
    }
}
