package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Base class for ASN.1 tags. Its load, save, size and constructed hooks return false or zero here
 * and are meant to be overridden.
 */
public class TElASN1CustomTag extends TObject
{
    protected byte FTagId;
    protected long FTagOffset;
    protected long FTagSize;
    protected long FTagContentSize;
    protected boolean FUndefSize;
    protected int FTagHeaderSize;
    protected boolean FWriteHeader = true;

    protected short FDepth = (short)0;

    /**
	   * Indicates whether tag is read-only.
	   */
    protected boolean FReadOnly = false;
    protected TElASN1CustomTag FRootTag = null;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
	   * Loads the tag from the stream.
	   *
	   * @param stream Stream that contains ASN.1 data.
	   * @param strict Strict ASN.1 representation of this tag must be followed.
	   * @param maxSize Maximum allowed size of the ASN.1 tag being loaded.
	   */
    public boolean loadFromStream(TElStream stream, boolean strict, long maxSize)
    {
        boolean result = false;
        result = false;
        return result;
    }

    public void saveToStream(TElStream stream)
    {
    }

    public boolean saveToBuffer(byte[] buffer, int pos, TSBInteger writeLen)
    {
        boolean result = false;
        result = false;
        return result;
    }

    public boolean saveToBuffer(byte[][] buffer, int pos, int[] writeLen)
    {
        boolean result = false;
        result = false;
        return result;
    }

    /**
	   * Grows the buffer if it is too small; when a size was given, the buffer
	   * is then cut to the number of bytes written.
	   */
    public final boolean saveToBuffer(byte[][] buffer, int[] size)
    {
        boolean result = false;
        int len = (buffer[0] != null) ? buffer[0].length : 0;
        if (len < size[0])
            buffer[0] = SBBufferUtils.newByteArray(size[0]);
        if (size[0] != 0)
        {
            result = saveToBuffer(buffer, 0, size);
            buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
        }
        else
            result = saveToBuffer(buffer, 0, size);
        return result;
    }

    /**
     * The trimmed or grown array is not passed back to the caller; only writeLen is updated.
     */
    public final boolean saveToBuffer(byte[] buffer, TSBInteger writeLen)
    {
        int[] size = new int[]{writeLen.value};
        byte[][] tmpRefParam0 = new byte[1][];
        tmpRefParam0[0] = buffer;
        boolean result = saveToBuffer(tmpRefParam0, size);
        writeLen.value = size[0];
        return result;
    }

    public final boolean loadFromBuffer(byte[] buffer)
    {
        return loadFromBuffer(buffer, false);
    }

    public boolean loadFromBuffer(byte[] buffer, boolean strict)
    {
        boolean result = false;
        result = false;
        return result;
    }

    public final boolean loadFromBuffer(byte[] buffer, int startIndex, int len)
    {
        return loadFromBuffer(buffer, startIndex, len, false);
    }

    /**
     * Inputs longer than G_MaxASN1BufferLength are rejected before anything is allocated. The
     * slice is copied into its own array, and that array is released even when parsing throws.
     */
    public boolean loadFromBuffer(byte[] buffer, int startIndex, int len, boolean strict)
    {
        boolean result = false;
        byte[] BufferCopy = new byte[0];
        if (SBASN1Tree.G_MaxASN1BufferLength < len)
            throw new EElASN1RestrictionViolationError(517 + 1,"Max ASN.1 buffer length exceeded");
        try
        {
            BufferCopy = SBBufferUtils.newByteArray(len);
            SBBufferUtils.sbMove(buffer, startIndex, BufferCopy, 0, len);
            result = loadFromBuffer(BufferCopy,strict);
        }
        finally
        {
            byte[][] tmpRefParam0 = new byte[1][];
            tmpRefParam0[0] = BufferCopy;
            SBUtils.releaseArray(tmpRefParam0);
        }
        return result;
    }

    protected long getEncodedLen()
    {
        long result = (long)0;
        result = (long)0;
        return result;
    }

    protected boolean getConstrained()
    {
        boolean result = false;
        result = false;
        return result;
    }

    protected boolean unknownSize()
    {
        boolean result = false;
        result = false;
        return result;
    }

    /**
     * Builds the identifier and length octets. Lengths up to 127 use the single-byte short form.
     * Longer lengths use the long form, 0x80 plus the count of length bytes, then the bytes
     * big-endian.
     */
    protected final byte[] composeHeader(long contentLength)
    {
        byte[] result = new byte[0];
        byte[] tmp = new byte[0];
        long i = 1;
        // i ends as the number of length bytes plus one. For 300, two shifts bring j to zero, so i
        // is 3 and the header is tag, 0x82, 0x01, 0x2C.
        if (contentLength > 127)
        {
            i = (long)1;
            long j = contentLength;
            while (j > 0)
            {
                j = j >>> 8;
                ++i;
            }
        }
        try
        {
            tmp = SBBufferUtils.newByteArray((int)(i + 1));
            tmp[0] = (byte)(getTagId()& 0xFF);
            if (i != 1)
            {
                // 127 + i equals 0x80 + (i - 1), the long-form count of length bytes.
                tmp[1] = (byte)((byte)(127 + i)& 0xFF);
                int tmpForVar0 = (int)i;
                int tmpForVar1 = 2;
                if (tmpForVar1 <= tmpForVar0)
                {
                    // Byte k holds bits (i - k) * 8 of the length, so the most significant byte
                    // comes first.
                    do
                        tmp[tmpForVar1] = (byte)((byte)(contentLength >>> (int)((i - tmpForVar1) << 3))& 0xFF);
                    while (!(tmpForVar1++ == tmpForVar0));
                }
            }
            else
                tmp[1] = (byte)((byte)contentLength& 0xFF);
            result = SBBufferUtils.cloneArray(tmp);
        }
        finally
        {
            byte[][] tmpRefParam0 = new byte[1][];
            tmpRefParam0[0] = tmp;
            SBUtils.releaseArray(tmpRefParam0);
        }
        return result;
    }

    protected String internalToString(TSBASN1DisplayFormat format)
    {
        // Layout is offset, depth, header length, total length (or "inf" for undefined size),
        // prim/cons, then an indent of one space per depth level and the tag name.
        String result = SBStrUtils.format("%8d", new Object[]{Integer.valueOf((int)FTagOffset)});
        result = result + ":d=" + SBStrUtils.format("%-2d ", new Object[]{Integer.valueOf(FDepth)});
        result = result + "hl=" + SBStrUtils.format("%-2d", new Object[]{Integer.valueOf(FTagHeaderSize)});
        if (!FUndefSize)
            result = result + "l=" + SBStrUtils.format("%8d", new Object[]{Integer.valueOf((int)FTagSize)});
        else
            result = result + "l=inf     ";
        result = result + " ";
        if (!getIsConstrained())
            result = result + "prim";
        else
            result = result + "cons";
        result = result + ": ";
        // indent by nesting level
        for (int i = 0; i < FDepth; i++)
            result = result + " ";
        result = result + SBASN1Tree.getTagDisplayName(FTagId & 0xFF);
        return result;
    }

  ////////////////////////
  // Public Properties
   
    /**
	   * This property returns actual type id of this ASN.1 tag.
	   *
	   */
    public byte getTagId()
    {
        return (byte)(FTagId & 0xFF);
    }

   
    /**
	   * This property returns ID of this ASN tag without the upper three bits
	   * (class and constructed flag).
	   *
	   * For example: for the id 48 this property will return 16 (Sequence number).
	   *
	   */
    public final byte getTagNum()
    {
        // Keeps the low five bits only; for 0x30 this gives 16.
        return (byte)((short)((short)((short)(FTagId & 0xFF) & 31) & 0xFF));
    }

   
    /**
	   * This property specifies whether the tag header is written.
	   *
	   */
    public boolean getWriteHeader()
    {
        return FWriteHeader;
    }

    public void setWriteHeader(boolean value)
    {
        FWriteHeader = value;
    }

   
    /**
	   * This property specifies whether size of the tag is undefined.
	   *
	   */
    public boolean getUndefSize()
    {
        return FUndefSize;
    }

    public void setUndefSize(boolean value)
    {
        FUndefSize = value;
    }

    public void setTagId(byte value)
    {
        FTagId = (byte)(value & 0xFF);
    }

   
    /**
	   * This property indicates nested level of this tag.
	   *
	   */
    public short getDepth()
    {
        return FDepth;
    }

   
    /**
	   * This property indicates whether this ASN.1 tag is constrained.
	   *
	   */
    public boolean getIsConstrained()
    {
        boolean result = false;
        result = getConstrained();
        return result;
    }

   
    /**
	   * This property returns offset of this ASN tag within its data block.
	   *
	   */
    public long getTagOffset()
    {
        return FTagOffset;
    }

   
    /**
	   * This property returns size of this ASN tag. It includes the TLV parts size and
	   * the size of the whole data of all internal TLV elements.
	   *
	   */
    public long getTagSize()
    {
        return FTagSize;
    }

   
    /**
	   * This property returns size of this ASN tag's data. For constrained tags this includes size
	   * of all internal TLV blocks. For primitive tags this is the size of the content.
	   *
	   */
    public long getTagContentSize()
    {
        return FTagContentSize;
    }

   
    /**
	   * This property returns the size of the tag's TL part.
	   *
	   */
    public int getTagHeaderSize()
    {
        return FTagHeaderSize;
    }

   
    /**
	   * This property specifies whether this tag is read-only.
	   *
	   */
    public boolean getReadOnly()
    {
        return FReadOnly;
    }

    /**
     * Mutators call this first, so a read-only tag raises an error instead of being changed.
     */
    protected final void checkNotReadOnly()
    {
        if (FReadOnly)
            throw new EElASN1Error(517 + 8,"Cannot modify a read-only tag");
    }

    /**
     * Both the tag byte and the constructed flag must match. A primitive tag with the right id
     * still fails.
     */
    public final boolean checkType(byte id, boolean constrained)
    {
        return ((FTagId & 0xFF) == (id & 0xFF)) && (getIsConstrained() == constrained);
    }

    public final boolean loadFromStream(TElStream stream, long maxSize)
    {
        return loadFromStream(stream, false, maxSize);
    }

    /**
   * The constructor of the TElASN1CustomTag object instance
   *
   */
    public TElASN1CustomTag()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
