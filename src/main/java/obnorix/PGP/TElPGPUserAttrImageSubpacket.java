/*
 * Models an image subpacket of a user attribute: a 16-byte header (length, version, format and
 * twelve further header bytes) followed by image bytes. loadFromBuffer parses and checks this
 * layout, and saveToBuffer rebuilds it with the same size-query step used by other subpackets.
 * compare, assign and Destroy work on the same four fields. Only header version 1 and image format
 * 1 are accepted when loading, and only version 1 is ever written.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPGPUserAttrImageSubpacket extends TElPGPUserAttrSubpacket
{
    /**
     * Set by loadFromBuffer only as a 12-byte array, and only when those bytes are not all zero;
     * it is null on a new instance.
     */
    protected byte[] FHeaderBytes;
    protected byte FHeaderVersion;
    protected byte FImageFormat;
    protected byte[] FImageData;

    public TElPGPUserAttrImageSubpacket()
    {
        super();
        FSubpacketType = 1; //user attibute image
        // Starts as an empty array, so a fresh subpacket with version 1 saves as just the 16-byte
        // header.
        FImageData = new byte[0];
    }

    @Override
    public void Destroy()
    {
        // Each array field is passed to SBUtils.releaseArray inside a one-element array, and the
        // field takes back whatever the slot holds afterwards.
        byte[][] tempSbBaseTwoDimArrayOfByteEvalArray = new byte[1][];
        byte[][] tempSbBaseTwoDimArrayOfByteEvalArrayRoot = tempSbBaseTwoDimArrayOfByteEvalArray;
        system.fpc_initialize_array_dynarr(tempSbBaseTwoDimArrayOfByteEvalArrayRoot, 0);
        tempSbBaseTwoDimArrayOfByteEvalArray[0] = FHeaderBytes;
        SBUtils.releaseArray(tempSbBaseTwoDimArrayOfByteEvalArray);
        FHeaderBytes = tempSbBaseTwoDimArrayOfByteEvalArray[0];
        tempSbBaseTwoDimArrayOfByteEvalArray = new byte[][]{FImageData};
        tempSbBaseTwoDimArrayOfByteEvalArrayRoot = tempSbBaseTwoDimArrayOfByteEvalArray;
        system.fpc_initialize_array_dynarr(tempSbBaseTwoDimArrayOfByteEvalArrayRoot, 0);
        tempSbBaseTwoDimArrayOfByteEvalArray[0] = FImageData;
        SBUtils.releaseArray(tempSbBaseTwoDimArrayOfByteEvalArray);
        FImageData = tempSbBaseTwoDimArrayOfByteEvalArray[0];
        super.Destroy();
    }

    @Override
    public void assign(TObject source)
    {
        // The inherited part copies subpacket type and length type; this method adds version,
        // format and the cloned data and header arrays.
        super.assign(source);
        if (!(source instanceof TElPGPUserAttrImageSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        FHeaderVersion = (byte) (((TElPGPUserAttrImageSubpacket) source).FHeaderVersion & 0xff);
        FImageFormat = (byte) (((TElPGPUserAttrImageSubpacket) source).FImageFormat & 0xff);
        FImageData = SBBufferUtils.cloneArray(((TElPGPUserAttrImageSubpacket) source).FImageData);
        FHeaderBytes = SBBufferUtils.cloneArray(((TElPGPUserAttrImageSubpacket) source).FHeaderBytes);
    }

    @Override
    public boolean compare(TElPGPUserAttrSubpacket subpacket)
    {
        boolean result = false;
        if (subpacket instanceof TElPGPUserAttrImageSubpacket)
        {
            // Equal only when format, image data and header bytes all match, checking length first
            // and then contents. A null array and an empty one count as equal, since both give
            // length 0. Header version is not compared.
            result = (((TElPGPUserAttrImageSubpacket) subpacket).getImageFormat() & 0xff) == (getImageFormat() & 0xff) && (FImageData != null ? FImageData.length : 0) == (((TElPGPUserAttrImageSubpacket) subpacket).FImageData != null ? ((TElPGPUserAttrImageSubpacket) subpacket).FImageData.length : 0) && ((FImageData != null ? FImageData.length : 0) <= 0 || SBBufferUtils.compareMem(FImageData, 0, ((TElPGPUserAttrImageSubpacket) subpacket).FImageData, 0, FImageData != null ? FImageData.length : 0)) && (FHeaderBytes != null ? FHeaderBytes.length : 0) == (((TElPGPUserAttrImageSubpacket) subpacket).FHeaderBytes != null ? ((TElPGPUserAttrImageSubpacket) subpacket).FHeaderBytes.length : 0) && ((FHeaderBytes != null ? FHeaderBytes.length : 0) <= 0 || SBBufferUtils.compareMem(FHeaderBytes, 0, ((TElPGPUserAttrImageSubpacket) subpacket).FHeaderBytes, 0, FHeaderBytes != null ? FHeaderBytes.length : 0));
        }

        return result;
    }

    @Override
    public void assignTo(TObject dest)
    {
        if (!(dest instanceof TElPGPUserAttrImageSubpacket))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPUserAttrImageSubpacket) dest).assign(this);
    }

    @Override
    protected void loadFromBuffer(byte[] buffer, int size)
    {
        // Input must hold at least the 16-byte header, and size may not exceed the buffer length.
        if (size < 16 || (buffer != null ? buffer.length : 0) < size)
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
        // Bytes 0 and 1 form a little-endian header length: for example, 16 and 0 give 16. It must
        // not exceed size, but it is only checked; the image always starts at offset 16.
        if (((buffer[0] & 0xff) + ((buffer[1] & 0xff) << 8)) > size)
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
        FHeaderVersion = (byte) (buffer[2] & 0xff);
        if ((FHeaderVersion & 0xff) != 1)
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
        if ((FHeaderVersion & 0xff) == 1)
        {
            FImageFormat = (byte) (buffer[3] & 0xff);

            if ((FImageFormat & 0xff) != 1)
                throw new EElPGPInvalidPacketException("Invalid PGP packet");
            // header bytes 4..15 are kept only when any of them is non-zero
            boolean hdrSet = false;
            // The loop index i runs from 3 to 14 but tests buffer[i + 1], so offsets 4 to 15 are
            // checked.
            for (int i = 3; i <= 14; i++)
            {
                if (buffer[i + 1] != 0)
                {
                    hdrSet = true;
                    break;
                }
            }

            // When all twelve bytes are zero, FHeaderBytes is left as it was.
            if (hdrSet)
                SBBufferUtils.sbMove(buffer, 4, FHeaderBytes = (byte[]) system.fpc_setlength_dynarr_generic(FHeaderBytes, new byte[12], false, true), 0, 12);
            // The image is everything after the header. For example, size 116 gives 100 bytes
            // copied from offset 16.
            FImageData = (byte[]) system.fpc_setlength_dynarr_generic(FImageData, new byte[size - 16], false, true);
            SBBufferUtils.sbMove(buffer, 16, FImageData, 0, size - 16);
        }
    }

    @Override
    protected void saveToBuffer(byte[][] buffer, int[] size)
    {
        // Any other version writes nothing and leaves size[0] unchanged.
        if ((FHeaderVersion & 0xff) != 1)
            return;
        // Size query: with an empty buffer or too small a size[0], only the required length is
        // reported. For example, 100 image bytes need 116.
        if ((buffer[0] != null ? buffer[0].length : 0) == 0 || (FImageData != null ? FImageData.length : 0) + 16 > size[0])
        {
            size[0] = (FImageData != null ? FImageData.length : 0) + 16;
            return;
        }
        // Header length is always written as 16, low byte first, followed by version 1 and the
        // stored format.
        buffer[0][0] = 16;
        buffer[0][1] = 0;
        buffer[0][2] = 1;
        buffer[0][3] = (byte) (FImageFormat & 0xff);
        // Without stored header bytes, offsets 4 to 15 are zero-filled, which loadFromBuffer reads
        // back as no header bytes.
        if ((FHeaderBytes != null ? FHeaderBytes.length : 0) <= 0)
        {
            for (int i = 3; i <= 14; i++)
                buffer[0][i + 1] = 0;
        }
        else
        {
            // Copies exactly 12 bytes, the length loadFromBuffer gives FHeaderBytes.
            SBBufferUtils.sbMove(FHeaderBytes, 0, buffer[0], 4, 12);
        }

        SBBufferUtils.sbMove(FImageData, 0, buffer[0], 16, FImageData != null ? FImageData.length : 0);
        size[0] = (FImageData != null ? FImageData.length : 0) + 16;
    }

    public final void setImageData(byte[] value)
    {
        FImageData = SBBufferUtils.cloneArray(value);
    }

    public static TElPGPUserAttrImageSubpacket create(Class<? extends TElPGPUserAttrSubpacket> selfType)
    {
        return new VirtualClassCreate(selfType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
    }

    public static TElPGPUserAttrImageSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPUserAttrSubpacket> selfType)
    {
        return new TElPGPUserAttrImageSubpacket();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public byte getHeaderVersion()
    {
        return (byte) (FHeaderVersion & 0xff);
    }

    public byte[] getImageData()
    {
        // Returns the stored array itself, not a copy, so writes by the caller change this
        // subpacket.
        return FImageData;
    }

    public byte getImageFormat()
    {
        return (byte) (FImageFormat & 0xff);
    }

    public void setHeaderVersion(byte value)
    {
        FHeaderVersion = (byte) (value & 0xff);
    }

    public void setImageFormat(byte value)
    {
        FImageFormat = (byte) (value & 0xff);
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

        public final TElPGPUserAttrImageSubpacket invoke()
        {
            return (TElPGPUserAttrImageSubpacket) invokeObjectFunc(new Object[]{});
        }
    }
}
