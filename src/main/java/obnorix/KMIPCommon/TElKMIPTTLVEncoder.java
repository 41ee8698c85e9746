package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * Binary TTLV encoding: each item is a 3-byte tag, a 1-byte type, a 4-byte big-endian length and
 * the value, padded with zeros to a multiple of eight bytes. Structures hold their encoded
 * children as the value.
 */
public class TElKMIPTTLVEncoder extends TElKMIPEncoder
{
    public TElKMIPTTLVEncoder()
    {
        super();
    }

    @Override
    public String getContentType()
    {
        return "application/octet-stream";
    }

    /**
     * The value bytes of a node without the padding; a structure's value is its encoded children.
     */
    protected final byte[] encodeValue(TElKMIPNode node)
    {
        byte[] result;
        switch (node.getTagType())
        {
            case 1 :
            {
                java.io.ByteArrayOutputStream children = new java.io.ByteArrayOutputStream();
                for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
                {
                    byte[] child = internalEncode(node.getChildNode(i));
                    children.write(child, 0, child.length);
                }
                result = children.toByteArray();
                break;
            }
            // Integer, Enumeration and Interval all take four bytes. Decode rejects any other
            // length for these types.
            case 2 :
            case 5 :
            case 10 :
                result = SBBufferUtils.getByteArrayFromDWordBE(node.getValueAsInteger());
                break;
            case 3 :
                result = SBBufferUtils.getByteArrayFromInt64BE(node.getValueAsInt64());
                break;
            // For example, the three bytes 80 01 02 become five 0xff bytes followed by 80 01 02. A
            // first byte below 0x80 gets zero fill instead.
            case 4 :
            {
                // Big integers are sign-extended on the left to a multiple of eight bytes.
                byte[] value = node.getValueAsByteArray();
                int len = value != null ? value.length : 0;
                int padded = (len + 7) / 8 * 8;
                result = new byte[padded];
                if (len > 0 && (value[0] & 0x80) != 0)
                    for (int i = 0; i < padded - len; i++)
                        result[i] = (byte) 0xff;
                if (len > 0)
                    System.arraycopy(value, 0, result, padded - len, len);
                break;
            }
            // A boolean takes a full eight-byte value, 1 or 0.
            case 6 :
                result = SBBufferUtils.getByteArrayFromInt64BE(node.getValueAsBoolean() ? 1L : 0L);
                break;
            case 7 :
                result = SBStrUtils.strToUTF8(node.getValueAsString());
                break;
            case 8 :
                // A null byte array falls through to the empty-array return below.
                result = node.getValueAsByteArray();
                break;
            case 9 :
                result = SBBufferUtils.getByteArrayFromInt64BE(SBDateUtils.dateTimeToUnixTime(node.getValueAsDateTime()));
                break;
            default :
                throw new EElKMIPError("Unknown Item Type");
        }
        return result != null ? result : SBUtils.emptyArray();
    }

    protected final byte[] internalEncode(TElKMIPNode node)
    {
        byte[] tag = node.getTagName();
        // The tag must be exactly three bytes; a null tag counts as length 0 and is rejected.
        if ((tag != null ? tag.length : 0) != 3)
            throw new EElKMIPError("Invalid Tag");
        byte[] value = encodeValue(node);
        // The length field holds the unpadded size, and the padding stays zero from the new array.
        // For example, a 5-byte text gives length 5 and a 16-byte item.
        int padded = (value.length + 7) / 8 * 8;
        byte[] result = new byte[8 + padded];
        System.arraycopy(tag, 0, result, 0, 3);
        result[3] = (byte) node.getTagType();
        System.arraycopy(SBBufferUtils.getByteArrayFromDWordBE(value.length), 0, result, 4, 4);
        System.arraycopy(value, 0, result, 8, value.length);
        return result;
    }

    /**
     * Reads count bytes big-endian as unsigned. For a 4-byte integer, the caller's int cast
     * restores the sign, so FF FF FF FF becomes -1.
     */
    protected static final long readBE(byte[] buf, int offset, int count)
    {
        long result = 0;
        for (int i = 0; i < count; i++)
            result = (result << 8) | (buf[offset + i] & 0xff);
        return result;
    }

    /**
     * Reads one item at offset into node and returns the offset after its padding.
     */
    protected final int internalDecode(byte[] buf, int offset, int end, TElKMIPNode node)
    {
        if (end - offset < 8)
            throw new EElKMIPError("Invalid TTLV Data");
        byte[] tag = new byte[3];
        System.arraycopy(buf, offset, tag, 0, 3);
        int type = buf[offset + 3] & 0xff;
        // The length is read unsigned, so a top-bit-set length is compared as a large number and
        // fails the bound check instead of turning negative.
        long len = readBE(buf, offset + 4, 4);
        int valueStart = offset + 8;
        if (len > end - valueStart)
            throw new EElKMIPError("Invalid TTLV Data");
        int valueEnd = valueStart + (int) len;
        node.setTagName(tag);
        node.setTagType(type);
        switch (type)
        {
            case 1 :
            {
                // Children are parsed only within the parent's value, so a child whose length runs
                // past valueEnd fails.
                int pos = valueStart;
                while (pos < valueEnd)
                    pos = internalDecode(buf, pos, valueEnd, node.getChildNode(node.addChildNode(null)));
                break;
            }
            case 2 :
            case 5 :
                if (len != 4)
                    throw new EElKMIPError("Invalid TTLV Data");
                // Integers and enums use the node's own tag as their enum tag name, as the other
                // decoders do; getIsMask and the name lookups key on it.
                node.setEnumTagName(tag);
                node.setValueAsInteger((int) readBE(buf, valueStart, 4));
                break;
            // Unlike Integer and Enumeration, Interval gets no enum tag name.
            case 10 :
                if (len != 4)
                    throw new EElKMIPError("Invalid TTLV Data");
                node.setValueAsInteger((int) readBE(buf, valueStart, 4));
                break;
            case 3 :
                if (len != 8)
                    throw new EElKMIPError("Invalid TTLV Data");
                node.setValueAsInt64(readBE(buf, valueStart, 8));
                break;
            // Big integers keep their sign-extension bytes, and no length check is made for them.
            case 4 :
            case 8 :
            {
                byte[] value = new byte[(int) len];
                System.arraycopy(buf, valueStart, value, 0, (int) len);
                node.setValueAsByteArray(value);
                break;
            }
            case 6 :
                if (len != 8)
                    throw new EElKMIPError("Invalid TTLV Data");
                node.setValueAsBoolean(readBE(buf, valueStart, 8) != 0);
                break;
            // Text is stored as its raw UTF-8 bytes and is not converted back to a string here.
            case 7 :
            {
                byte[] value = new byte[(int) len];
                System.arraycopy(buf, valueStart, value, 0, (int) len);
                node.setValueAsByteArray(value);
                break;
            }
            case 9 :
                if (len != 8)
                    throw new EElKMIPError("Invalid TTLV Data");
                node.setValueAsDateTime(SBDateUtils.unixTimeToDateTime(readBE(buf, valueStart, 8)));
                break;
            default :
                throw new EElKMIPError("Unknown Item Type");
        }
        // The value is rounded up to eight bytes; for example, a 5-byte value advances the
        // position by 8.
        int next = valueStart + (int) ((len + 7) / 8 * 8);
        // The last item of a message may come without its padding.
        return next < end ? next : end;
    }

    @Override
    public void encode(TElKMIPNode node, byte[][] buffer)
    {
        // The encoded bytes go into buffer[0], so buffer needs at least one slot.
        buffer[0] = internalEncode(node);
    }

    @Override
    public void encode(TElKMIPNode node, TElStream buffer)
    {
        SBStreams.streamWrite(buffer, internalEncode(node));
    }

    @Override
    public void decode(byte[] input, TElKMIPNode node)
    {
        // Only the first item is read, and any bytes after it are ignored. A null input counts as
        // empty and fails the 8-byte header check.
        internalDecode(input, 0, input != null ? input.length : 0, node);
    }

    @Override
    public void decode(TElStream input, TElKMIPNode node)
    {
        // The stream is read from its current position to the end.
        decode(SBStreams.streamReadAll(input), node);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
