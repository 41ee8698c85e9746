/*
 * Holds a revocation reason and a free-text comment, and converts them to and from the subpacket
 * body. loadFromBuffer reads the first byte as a reason code and any remaining bytes as a UTF-8
 * comment, and saveToBuffer writes them back in the same layout. Wire codes 1, 2, 3 and 32 become
 * FReason 1 to 4 and back, and other codes read as 0. saveToBuffer follows a size-query protocol,
 * so a caller can first pass an empty buffer to learn the needed length. assign and assignTo copy
 * both fields between instances of this class only.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPReasonForRevocationSignatureSubpacket extends TElPGPSignatureSubpacket
{
    /**
     * Reason held as 0 to 4, not as the raw wire byte; saveToBuffer writes 0 for any value outside
     * 1 to 4.
     */
    int FReason = 0;
    /**
     * Comment text, written as UTF-8 right after the reason byte.
     */
    String FComment = "";

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        // The one-element holder lets releaseString replace the reference, which is then written
        // back to FComment before the base class is torn down.
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        ss[0] = FComment;
        SBUtils.releaseString(ss);
        FComment = ss[0];
        super.Destroy();
    }

    @Override
    public void assign(TObject Source)
    {
        // super.assign runs before the type check, so whatever it does has already happened when a
        // mismatched source makes this throw.
        super.assign(Source);
        if (!(Source instanceof TElPGPReasonForRevocationSignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        TElPGPReasonForRevocationSignatureSubpacket sourceSubpacket = (TElPGPReasonForRevocationSignatureSubpacket)
        Source;
        this.FReason = sourceSubpacket.FReason;
        this.FComment = SBStrUtils.copy(sourceSubpacket.FComment);
    }

    @Override
    public void assignTo(TObject Source)
    {
        // Copies in the reverse direction: the target must be of this class, and its assign pulls
        // the fields from this object.
        if (!(Source instanceof TElPGPReasonForRevocationSignatureSubpacket))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        ((TElPGPReasonForRevocationSignatureSubpacket)Source).assign(this);
    }

    @Override
    protected void loadFromBuffer(byte[] Buffer, int Size)
    {
        int reasonCode;
        int codeLessOne;
        int codeLessTwo;
        // An empty body has no reason byte and is rejected.
        if (Size < 1)
        {
            throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
        }
        // Maps the wire reason codes 1, 2, 3 and 32 to 1..4, anything else to 0
        reasonCode = Buffer[0] & 0xff;
        // The & 0xff keeps each difference in byte range. For example, code 32 gives codeLessOne
        // 31 and codeLessTwo 30, and 30 - 1 = 29, so FReason becomes 4. Code 2 gives codeLessOne
        // 1, so FReason becomes 2.
        codeLessOne = reasonCode - 1 & 0xff;
        if (reasonCode >= 1)
        {
            codeLessTwo = codeLessOne - 1 & 0xff;
            if (reasonCode == 1)
            {
                this.FReason = 1;
            }
            else
            {
                if (codeLessOne == 1)
                {
                    this.FReason = 2;
                }
                else
                {
                    if (codeLessTwo == 1)
                    {
                        this.FReason = 3;
                    }
                    else
                    {
                        if ((codeLessTwo - 1 & 0xff) == 29)
                        {
                            this.FReason = 4;
                        }
                        else
                        {
                            this.FReason = 0;
                        }
                    }
                }
            }
        }
        else
        {
            // Only a reason byte of 0 reaches here, since the masked value is never negative.
            this.FReason = 0;
        }
        // A one-byte body leaves FComment as it was instead of clearing it.
        if (Size > 1)
        {
            this.FComment = SBStrUtils.utf8ToStr(SBStrUtils.copy(Buffer, 1, Size - 1));
        }
    }

    @Override
    protected void saveToBuffer(byte[][] buffer, int[] Size)
    {
        int requiredSize;
        int reason;
        int commentLength;
        String comment;
        byte[] target;
        byte[] commentBytes = new byte[0];
        try {
            commentBytes = SBStrUtils.strToUTF8(this.FComment);
            if (commentBytes != null)
            {
                // One byte for the reason plus the UTF-8 comment bytes; for example, a
                // two-character ASCII comment needs 3.
                requiredSize = commentBytes.length;
            }
            else
            {
                requiredSize = 0;
            }
            requiredSize = requiredSize + 1;
            target = buffer[0];
            // A null or empty buffer is a size query: only the required length is reported and
            // nothing is written.
            if ((target != null ? target.length : 0) == 0)
            {
                Size[0] = requiredSize;
                return;
            }
            // A declared size that is too small also returns just the required length and leaves
            // the buffer untouched.
            if (Size[0] < requiredSize)
            {
                Size[0] = requiredSize;
                return;
            }
            // Turns the stored reason back into its wire code, the inverse of the mapping in
            // loadFromBuffer.
            reason = this.FReason;
            if (reason < 0)
            {
                buffer[0][0] = 0;
            }
            else if (reason == 0)
            {
                buffer[0][0] = 0;
            }
            else if (reason - 1 == 0)
            {
                buffer[0][0] = 1;
            }
            else if (reason - 2 == 0)
            {
                buffer[0][0] = 2;
            }
            else if (reason - 3 == 0)
            {
                buffer[0][0] = 3;
            }
            else if (reason - 4 == 0)
            {
                buffer[0][0] = 32;
            }
            else
            {
                buffer[0][0] = 0;
            }
            comment = this.FComment;
            commentLength = comment != null ? comment.length() : 0;
            // The comment bytes go right after the reason byte, at offset 1.
            if (commentLength > 0)
            {
                SBBufferUtils.sbMove(commentBytes, 0, buffer[0], 1, commentBytes.length);
            }
            Size[0] = requiredSize;
        } finally {
            // commentBytes is handed to releaseArray in a one-element holder whether or not the
            // write succeeded.
            byte[][] releaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(releaseHolder, 0);
            releaseHolder[0] = commentBytes;
            SBUtils.releaseArray(releaseHolder);
            commentBytes = releaseHolder[0];
        }
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElPGPReasonForRevocationSignatureSubpacket create(java.lang.Class<? extends TElPGPSignatureSubpacket> selfClass)
    {
        // The call target is looked up by name on selfClass and copied into createMethod, and then
        // invoke runs it and casts the result.
        VirtualCreateMethod createMethod = new VirtualCreateMethod();
        new VirtualCreateMethod(selfClass, "create__fpcvirtualclassmethod__", new Class<?>[]{java.lang.Class.class}).fpcDeepCopy(createMethod);
        return createMethod.invoke();
    }

    /**
     * Ignores self and returns a fresh instance with reason 0 and an empty comment.
     */
    public static TElPGPReasonForRevocationSignatureSubpacket create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPSignatureSubpacket> self)
    {
        TElPGPReasonForRevocationSignatureSubpacket result;
        result = new TElPGPReasonForRevocationSignatureSubpacket();
        return result;
    }

    /**
     * Empty; the static block calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getComment()
    {
        return FComment;
    }

    @Override
	byte getPacketType()
    {
        // Fixed subpacket type code that this class reads and writes.
        return (byte)29;
    }

    public int getReason()
    {
        return FReason;
    }

    public void setComment(String Value)
    {
        FComment = Value;
    }

    public void setReason(int Value)
    {
        FReason = Value;
    }

    /**
     * Wraps a reflective call to a static factory; invoke passes no arguments and casts the result
     * to this class.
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

        public final TElPGPReasonForRevocationSignatureSubpacket invoke()
        {
            return (TElPGPReasonForRevocationSignatureSubpacket) invokeObjectFunc(new Object[0]);
        }
    }
}
