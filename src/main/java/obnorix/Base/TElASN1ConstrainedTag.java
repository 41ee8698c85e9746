/*
 * Represents a constructed ASN.1 tag that owns an ordered list of child tags, parses them from a
 * byte array or a stream, and encodes them back to a buffer, a stream or text. Every loader
 * borrows a parser from the shared factory, points it back at this tag, and returns it in a
 * finally block. While the parser runs it works through this tag's shared cursor state: FBuffer or
 * FInputStream as the source, FCurrBufferIndex as the position, and FMaxStreamPos as the stream
 * end. Encoding to a buffer makes two passes: it first asks every child for its size, then writes
 * the header and the children. When the caller's buffer is too small, it reports the needed length
 * and returns false.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElASN1ConstrainedTag extends TElASN1CustomTag
{
    /**
     * Child tags in encoding order. This tag owns them: Destroy, clearList and removeField free
     * the children they drop.
     */
    protected ArrayList FList = new ArrayList();
    /**
     * Passed to the parser's setMaxSimpleTagLength on every load, so a change takes effect at the
     * next load.
     */
    protected int FMaxSimpleTagLength;

    /**
     * Private copy of the input bytes made by the array loaders. After parsing it is kept only in
     * read-only mode; otherwise it is released.
     */
    protected byte[] FBuffer;
    /**
     * Parse position. The array loaders reset it to 0 and the stream loaders set it to the
     * stream's current position. After a single array load, its final value is the method's
     * result.
     */
    protected long FCurrBufferIndex;
    /**
     * Start of this tag's region inside the root buffer, set by loadFromRootBuffer and zeroed by
     * the constructor.
     */
    protected long FRootBufferOffset;
    protected int FLastHeaderLen;
    protected boolean FDataProcessed;
    /**
     * Source stream for stream loads. The array loaders set it to null, and Destroy drops the
     * reference without freeing the stream.
     */
    protected TElStream FInputStream;
    /**
     * Absolute stream position where parsing must stop: the start position plus pSize, or the
     * whole stream size when pSize is 0.
     */
    protected long FMaxStreamPos;
    /**
     * True only while loading through the loadFrom*Single methods.
     */
    protected boolean FSingleLoad;
    protected boolean FLastUndefLen;
    /**
     * Taken from the global G_ASN1CopyBuffers at construction and again on each array load.
     */
    protected boolean FCopyBuffers;

    /**
     * Stack of constrained tags for undefined-length nesting. It stays null until stackAddEntry
     * first creates it, so every stack method accepts null.
     */
    protected ArrayList FStack;

    /**
     * Only stored and returned by the accessors below.
     */
    protected TSBASN1StreamAccess FStreamAccess = TSBASN1StreamAccess.saStoreStream;
    protected long FSizeLeft;

    /**
     * Frees every child, then the list, the stack and the buffer, before the inherited cleanup
     * runs.
     */
    @Override
    public void Destroy() {
        {
            int i = 0;
            // In this loop idiom i counts up while stop counts down, so the body runs Count times
            // with i = 0, 1, ...; the same pattern is used throughout this class.
            for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                Object[] tempVar = {(TElASN1CustomTag) FList.getItem(i)};
                SBUtils.freeAndNil(tempVar);
            }
        }
        {
            // The one-element array acts as a by-reference argument, and the value left in it is
            // written back to the field.
            Object[] tempVar = {FList};
            SBUtils.freeAndNil(tempVar);
            FList = (ArrayList) tempVar[0];
        }
        {
            // FStack may still be null here if no entry was ever pushed.
            Object[] tempVar = {FStack};
            SBUtils.freeAndNil(tempVar);
            FStack = (ArrayList) tempVar[0];
        }
        {
            byte[][] temp_array = new byte[1][];
            system.fpc_initialize_array_dynarr(temp_array, 0);
            temp_array[0] = FBuffer;
            SBUtils.releaseArray(temp_array);
            FBuffer = temp_array[0];
        }

        // The stream belongs to the caller, so it is only dropped here, not freed.
        FInputStream = null;
        super.Destroy();
    }

    public TElASN1ConstrainedTag()
    {
        // FRootTag stays null until loadFromBuffer or a single loader sets it to this.
        FRootTag = null;
        FRootBufferOffset = 0;
        FCopyBuffers = SBASN1Tree.G_ASN1CopyBuffers;
    }

    public static TElASN1ConstrainedTag createInstance()
    {
        return new TElASN1ConstrainedTag();
    }

    @Override
    protected boolean getConstrained()
    {
        return true;
    }

    /**
     * Empties the list by removing and freeing the head repeatedly. Unlike Destroy, the list
     * object stays usable for new fields.
     */
    protected final void clearList()
    {
        while (FList.getCount() > 0)
        {
            TElASN1CustomTag Tag = (TElASN1CustomTag) (FList.getItem(0));
            FList.removeAt(0);
            {
                Object[] tempVar = {Tag};
                SBUtils.freeAndNil(tempVar);
                Tag = (TElASN1CustomTag) tempVar[0];
            }
        }
    }

    /**
     * Parses a region of the root tag's buffer without copying it. FReadFromRoot tells the parser
     * to read from the root, FRootBufferOffset marks where the region starts, and pBufferSize caps
     * how much is read. FReadOnly is not changed here, so the current mode carries over to async
     * data mode.
     */
    protected final boolean loadFromRootBuffer(long pBufferOffset, long pBufferSize)
    {
        boolean result;
        TElASN1Parser fParser;
        // The size limit is checked before any state is touched, so a rejected call leaves the tag
        // unchanged.
        if (SBASN1Tree.G_MaxASN1BufferLength < pBufferSize)
            throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
        FSingleLoad = false;
        FDataProcessed = false;
        result = false;
        {
            // The parser is pooled: it is borrowed here and always handed back in the finally
            // block, even when parse throws.
            fParser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserArray.class);
            try {
                FInputStream = null;
                ((TElASN1ParserArray) fParser).FParent = this;
                ((TElASN1ParserArray) fParser).FReadFromRoot = true;
                fParser.setRaiseOnEOC(true);
                fParser.setMaxSimpleTagLength(FMaxSimpleTagLength);
                fParser.setMaxDataLength(pBufferSize);
                fParser.setAsyncDataMode(FReadOnly);
                // The parser reads relative to FRootBufferOffset, so the cursor starts at 0.
                FCurrBufferIndex = 0;
                FRootBufferOffset = pBufferOffset;
                try {
                    fParser.parse();
                    result = true;
                } catch (Exception e) {
                    // The global handler decides whether a parse error propagates. If it does not,
                    // the method reports failure by returning false.
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                    result = false;
                }
            } finally {
                {
                    TElASN1Parser[] tempVar = {fParser};
                    SBASN1.asn1ParserFactory().releaseASN1Parser(tempVar);
                    fParser = tempVar[0];
                }
            }
        }
        return result;
    }

    /**
     * Loads from a slice of the caller's array by copying it into FBuffer, so later changes to
     * pBuffer do not affect parsing. Example: offset 10 and size 20 copy pBuffer[10..29] into a
     * 20-byte FBuffer, set the parser limit to 20, and start the cursor at 0.
     */
    @Override
    public boolean loadFromBuffer(byte[] pBuffer, int pBufferOffset, int pBufferSize, boolean pReadOnly)
    {
        boolean result;
        TElASN1Parser fParser;
        if (SBASN1Tree.G_MaxASN1BufferLength < pBufferSize)
            throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
        FSingleLoad = false;
        FDataProcessed = false;
        FReadOnly = pReadOnly;
        FCopyBuffers = SBASN1Tree.G_ASN1CopyBuffers;
        // Makes this tag the root of the tree being loaded, unlike loadFromRootBuffer, which
        // leaves FRootTag as it is.
        FRootTag = this;
        result = false;
        {
            fParser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserArray.class);
            try {
                FInputStream = null;
                ((TElASN1ParserArray) fParser).FParent = this;
                ((TElASN1ParserArray) fParser).FReadFromRoot = false;
                fParser.setRaiseOnEOC(true);
                fParser.setMaxSimpleTagLength(FMaxSimpleTagLength);
                FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[pBufferSize], false, true);
                SBBufferUtils.sbMove(pBuffer, pBufferOffset, FBuffer, 0, pBufferSize);
                fParser.setMaxDataLength(pBufferSize);
                fParser.setAsyncDataMode(pReadOnly);
                FCurrBufferIndex = 0;
                try {
                    fParser.parse();
                    result = true;
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                    result = false;
                }
                // This runs after both a successful and a swallowed failed parse. The copy is kept
                // only in read-only mode.
                if (!FReadOnly) {
                    {
                        byte[][] temp_array = new byte[1][];
                        system.fpc_initialize_array_dynarr(temp_array, 0);
                        temp_array[0] = FBuffer;
                        SBUtils.releaseArray(temp_array);
                        FBuffer = temp_array[0];
                    }
                }
            } finally {
                {
                    TElASN1Parser[] tempVar = {fParser};
                    SBASN1.asn1ParserFactory().releaseASN1Parser(tempVar);
                    fParser = tempVar[0];
                }
            }
        }
        return result;
    }

    /**
     * Whole-array variant of the loader above. A null pBuffer counts as length 0 in the limit
     * check, the copy and the parser limit.
     */
    @Override
    public boolean loadFromBuffer(byte[] pBuffer, boolean pReadOnly)
    {
        boolean result;
        TElASN1Parser fParser;
        if ((pBuffer != null ? pBuffer.length : 0) > SBASN1Tree.G_MaxASN1BufferLength)
            throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
        FSingleLoad = false;
        FDataProcessed = false;
        FReadOnly = pReadOnly;
        FCopyBuffers = SBASN1Tree.G_ASN1CopyBuffers;
        FRootTag = this;
        result = false;
        {
            fParser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserArray.class);
            try {
                FInputStream = null;
                ((TElASN1ParserArray) fParser).FParent = this;
                ((TElASN1ParserArray) fParser).FReadFromRoot = false;
                fParser.setRaiseOnEOC(true);
                fParser.setMaxSimpleTagLength(FMaxSimpleTagLength);
                FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[(pBuffer != null ? pBuffer.length : 0)], false, true);
                SBBufferUtils.sbMove(pBuffer, 0, FBuffer, 0, (FBuffer != null ? FBuffer.length : 0));
                fParser.setMaxDataLength((FBuffer != null ? FBuffer.length : 0));
                fParser.setAsyncDataMode(pReadOnly);
                FCurrBufferIndex = 0;
                try {
                    fParser.parse();
                    result = true;
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                    result = false;
                }
                if (!FReadOnly) {
                    {
                        byte[][] temp_array = new byte[1][];
                        system.fpc_initialize_array_dynarr(temp_array, 0);
                        temp_array[0] = FBuffer;
                        SBUtils.releaseArray(temp_array);
                        FBuffer = temp_array[0];
                    }
                }
            } finally {
                {
                    TElASN1Parser[] tempVar = {fParser};
                    SBASN1.asn1ParserFactory().releaseASN1Parser(tempVar);
                    fParser = tempVar[0];
                }
            }
        }
        return result;
    }

    /**
     * Single-element load with read-only off.
     */
    public final int loadFromBufferSingle(byte[] pBuffer)
    {
        return loadFromBufferSingle(pBuffer, false);
    }

    /**
     * Parses from the start of pBuffer in single-load mode and returns the cursor position where
     * parsing stopped. It returns -1 when the data runs out (IndexOutOfBoundsException) or when
     * any other error is swallowed by the global handler.
     */
    public final int loadFromBufferSingle(byte[] pBuffer, boolean pReadOnly)
    {
        int result;
        TElASN1Parser fParser;
        if ((pBuffer != null ? pBuffer.length : 0) > SBASN1Tree.G_MaxASN1BufferLength)
            throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
        FSingleLoad = true;
        FDataProcessed = false;
        FReadOnly = pReadOnly;
        FCopyBuffers = SBASN1Tree.G_ASN1CopyBuffers;
        FRootTag = this;
        FInputStream = null;
        result = 0;
        fParser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserArray.class);
        try {
            ((TElASN1ParserArray) fParser).FParent = this;
            ((TElASN1ParserArray) fParser).FReadFromRoot = false;
            fParser.setRaiseOnEOC(true);
            fParser.setMaxSimpleTagLength(FMaxSimpleTagLength);
            FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[(pBuffer != null ? pBuffer.length : 0)], false, true);
            SBBufferUtils.sbMove(pBuffer, 0, FBuffer, 0, (FBuffer != null ? FBuffer.length : 0));
            fParser.setMaxDataLength((FBuffer != null ? FBuffer.length : 0));
            fParser.setAsyncDataMode(pReadOnly);
            FCurrBufferIndex = 0;
            // Set just before parsing, so any failure after this point leaves -1 as the result.
            result = -1;
            try {
                fParser.parse();
                // FCurrBufferIndex is a long and is narrowed to int here. It is bounded by the
                // array length, which is an int.
                result = (int) FCurrBufferIndex;
            } catch (Exception e) {
                if (e instanceof IndexOutOfBoundsException) {
                    // incomplete data: result stays -1
                }
                else
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                }
            }
            if (!FReadOnly) {
                {
                    byte[][] temp_array = new byte[1][];
                    system.fpc_initialize_array_dynarr(temp_array, 0);
                    temp_array[0] = FBuffer;
                    SBUtils.releaseArray(temp_array);
                    FBuffer = temp_array[0];
                }
            }
        } finally {
            {
                TElASN1Parser[] tempVar = {fParser};
                SBASN1.asn1ParserFactory().releaseASN1Parser(tempVar);
                fParser = tempVar[0];
            }
        }
        return result;
    }

    public final int loadFromBufferSingle(byte[] pBuffer, int pBufferOffset, int pBufferSize)
    {
        return loadFromBufferSingle(pBuffer, pBufferOffset, pBufferSize, false);
    }

    /**
     * Copies the slice into a temporary array and delegates to the whole-array single loader,
     * which copies it again into FBuffer. The result is relative to pBufferOffset: with offset 10
     * and a result of 6, the element ends just before pBuffer[16].
     */
    public final int loadFromBufferSingle(byte[] pBuffer, int pBufferOffset, int pBufferSize, boolean pReadOnly)
    {
        int result;
        byte[] tmpBuf = new byte[0];

        result = -1;
        if (SBASN1Tree.G_MaxASN1BufferLength < pBufferSize)
            throw new EElASN1RestrictionViolationError(518, "Max ASN.1 buffer length exceeded");
        try {
            // tmpBuf is released in the finally block whether the delegate returns or throws.
            tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[pBufferSize], false, true);
            SBBufferUtils.sbMove(pBuffer, pBufferOffset, tmpBuf, 0, pBufferSize);
            result = loadFromBufferSingle(tmpBuf, pReadOnly);
        } finally {
            {
                byte[][] temp_array = new byte[1][];
                system.fpc_initialize_array_dynarr(temp_array, 0);
                temp_array[0] = tmpBuf;
                SBUtils.releaseArray(temp_array);
                tmpBuf = temp_array[0];
            }
        }
        return result;
    }

    /**
     * pBufferLength is in/out: on entry it is the space available from pBufferOffset, and on exit
     * it is the bytes written or the bytes needed. When false is returned, only the needed length
     * is set and nothing is written.
     */
    @Override
    public boolean saveToBuffer(byte[][] pBuffer, int pBufferOffset, int[] pBufferLength)
    {
        boolean result;
        byte[] encodedContent = new byte[0];
        int encodedLen, totalContentLen;
        int i;

        encodedContent = SBUtils.emptyArray();
        try {
            // Without a header, only the concatenated children are written: no tag and no length
            // bytes.
            if (!FWriteHeader) {

                // add size of all fields:
                totalContentLen = 0;
                i = 0;
                // Size pass: each child is offered zero bytes into a scratch array. This relies on
                // children reporting their needed length in the out parameter, as this method
                // itself does when the space is too small.
                for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                    {
                        byte[][] temp_array = new byte[1][];
                        system.fpc_initialize_array_dynarr(temp_array, 0);
                        temp_array[0] = encodedContent;
                        int[] temp_array1 = new int[1];
                        temp_array1[0] = 0;
                        ((TElASN1CustomTag) (FList.getItem(i))).saveToBuffer(temp_array, 0, temp_array1);
                        encodedContent = temp_array[0];
                        totalContentLen += temp_array1[0];
                    }
                }

                // An empty child list needs 0 bytes, so it passes this check and writes nothing.
                if (pBufferLength[0] < totalContentLen) {
                    pBufferLength[0] = totalContentLen;
                    return false;
                }

                // Write pass: each child gets the space left after the bytes already written, and
                // its reported length advances the offset for the next child.
                encodedLen = 0;
                i = 0;
                for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                    {
                        int[] temp_array = new int[1];
                        temp_array[0] = pBufferLength[0] - encodedLen;
                        {
                            byte[][] temp_array2 = new byte[1][];
                            system.fpc_initialize_array_dynarr(temp_array2, 0);
                            temp_array2[0] = pBuffer[0];
                            ((TElASN1CustomTag) (FList.getItem(i))).saveToBuffer(temp_array2, pBufferOffset + encodedLen, temp_array);
                            pBuffer[0] = temp_array2[0];
                        }
                        encodedLen += temp_array[0];
                    }
                }
                pBufferLength[0] = encodedLen;
                result = true;
            } else {
                // Indefinite-length encoding is handled separately, because its size does not
                // depend on length octets.
                if (FUndefSize) {
                    byte[][] temp_array = new byte[1][];
                    system.fpc_initialize_array_dynarr(temp_array, 0);
                    temp_array[0] = pBuffer[0];
                    int[] temp_array1 = new int[1];
                    temp_array1[0] = pBufferLength[0];
                    result = saveToBufferUndefSize(temp_array, pBufferOffset, temp_array1);
                    pBuffer[0] = temp_array[0];
                    pBufferLength[0] = temp_array1[0];
                    return result;
                }

                // add size of all fields:
                totalContentLen = 0;
                i = 0;
                for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                    {
                        byte[][] temp_array = new byte[1][];
                        system.fpc_initialize_array_dynarr(temp_array, 0);
                        temp_array[0] = encodedContent;
                        int[] temp_array1 = new int[1];
                        temp_array1[0] = 0;
                        ((TElASN1CustomTag) (FList.getItem(i))).saveToBuffer(temp_array, 0, temp_array1);
                        encodedContent = temp_array[0];
                        totalContentLen += temp_array1[0];
                    }
                }

                // lenLen is the number of header bytes after the tag byte. It is 1 for the short
                // form (content ≤ 127). Otherwise it is 1 plus the byte count of the content
                // length. Example: 300 = 0x012C is shifted twice, giving lenLen = 3, so the
                // encoding needs 300 + 3 + 1 = 304 bytes.
                int lenLen = 1; // one byte for the number of length octets
                if (totalContentLen > 127) {
                    // at least one length octet is necessary (+1 byte for the tag)
                    int totalLen = totalContentLen;
                    while (totalLen > 0) {
                        totalLen >>>= 8;
                        lenLen++;
                    }
                }

                // The extra 1 is the tag byte.
                if (totalContentLen + lenLen + 1 > pBufferLength[0]) {
                    pBufferLength[0] = totalContentLen + lenLen + 1;
                    return false;
                }

                // Only the low 8 bits of FTagId are written, so the tag is always one byte.
                pBuffer[0][pBufferOffset] = (byte) (FTagId & 255);
                if (totalContentLen > 127) {
                    // multi-byte length; one byte holds number of length bytes:
                    pBuffer[0][pBufferOffset + 1] = (byte) ((lenLen + 127) & 255);
                    // then, length:
                    if (lenLen >= 2) {
                        int j = 1;
                        do {
                            j++;
                            // Writes the length big-endian into header bytes 2..lenLen. For 300, j
                            // = 2 shifts by 8 to give 0x01, then j = 3 shifts by 0 to give 0x2C.
                            pBuffer[0][pBufferOffset + j] = (byte) ((totalContentLen >>> (8 * (lenLen - j))) & 255);
                        }
                        while (!(lenLen <= j));
                    }
                } else {
                    // single byte length:
                    pBuffer[0][pBufferOffset + 1] = (byte) (totalContentLen & 255);
                }

                // at this point, the header is filled.

                // encode data:
                encodedLen = lenLen + 1;
                i = 0;
                for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                    {
                        int[] temp_array = new int[1];
                        temp_array[0] = pBufferLength[0] - encodedLen;
                        {
                            byte[][] temp_array2 = new byte[1][];
                            system.fpc_initialize_array_dynarr(temp_array2, 0);
                            temp_array2[0] = pBuffer[0];
                            ((TElASN1CustomTag) (FList.getItem(i))).saveToBuffer(temp_array2, pBufferOffset + encodedLen, temp_array);
                            pBuffer[0] = temp_array2[0];
                        }
                        encodedLen += temp_array[0];
                    }
                }
                // Includes the header. For the 300-byte example this is 304.
                pBufferLength[0] = encodedLen;
                result = true;
            }
        } finally {
            {
                // encodedContent only served as scratch for the size pass, so it is released
                // however the method exits.
                byte[][] temp_array = new byte[1][];
                system.fpc_initialize_array_dynarr(temp_array, 0);
                temp_array[0] = encodedContent;
                SBUtils.releaseArray(temp_array);
                encodedContent = temp_array[0];
            }
        }
        return result;
    }

    /**
     * Adapter for callers that hold the length in a TSBInteger. The bytes land in the caller's
     * array because the same reference is passed, and the resulting length comes back through
     * pBufferLength.value.
     */
    @Override
    public boolean saveToBuffer(byte[] pBuffer, int pBufferOffset, TSBInteger pBufferLength)
    {
        boolean result;
        byte[][] intBuf;
        int[] intBufLen;
        intBuf = new byte[][]{pBuffer};
        intBufLen = new int[]{pBufferLength.value};
        result = saveToBuffer(intBuf, pBufferOffset, intBufLen);
        pBuffer = intBuf[0];
        pBufferLength.value = intBufLen[0];
        return result;
    }


    /**
     * Writes the tag, 0x80, the children and a two-byte zero terminator. Example: 10 bytes of
     * children produce 14 bytes: tag, 0x80, the 10 bytes, then 00 00.
     */
    protected final boolean saveToBufferUndefSize(byte[][] pBuffer, int pBufferOffset, int[] pBufferLength)
    {
        boolean result;
        byte[] encodedContent = new byte[0];
        int totalContentLen;
        int i, encodedLen;

        encodedContent = SBUtils.emptyArray();
        try {
            // add size of all fields:
            totalContentLen = 0;
            i = 0;
            for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                {
                    byte[][] temp_array = new byte[1][];
                    system.fpc_initialize_array_dynarr(temp_array, 0);
                    temp_array[0] = encodedContent;
                    int[] temp_array1 = new int[1];
                    temp_array1[0] = 0;
                    ((TElASN1CustomTag) (FList.getItem(i))).saveToBuffer(temp_array, 0, temp_array1);
                    encodedContent = temp_array[0];
                    totalContentLen += temp_array1[0];
                }
            }

            // tag byte, indefinite-length octet and the two-byte '00' '00' end marker
            totalContentLen += 4;

            // As in saveToBuffer, too little space reports the needed length and writes nothing.
            if (totalContentLen > pBufferLength[0]) {
                pBufferLength[0] = totalContentLen;
                return false;
            }

            // The length is narrowed to exactly the needed total before the write pass, so each
            // child is offered the exact remaining size rather than the caller's full space.
            pBufferLength[0] = totalContentLen;
            pBuffer[0][pBufferOffset] = (byte) (FTagId & 255);
            pBuffer[0][pBufferOffset + 1] = (byte) 0x80;

            // at this point, tag is filled. encode data:
            encodedLen = 2;
            i = 0;
            for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                {
                    int[] temp_array = new int[1];
                    temp_array[0] = pBufferLength[0] - encodedLen;
                    {
                        byte[][] temp_array2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(temp_array2, 0);
                        temp_array2[0] = pBuffer[0];
                        ((TElASN1CustomTag) (FList.getItem(i))).saveToBuffer(temp_array2, pBufferOffset + encodedLen, temp_array);
                        pBuffer[0] = temp_array2[0];
                    }
                    encodedLen += temp_array[0];
                }
            }
            // add two bytes ("00" ending of undefined size tag):
            pBuffer[0][pBufferOffset + encodedLen] = 0;
            pBuffer[0][pBufferOffset + encodedLen + 1] = 0;
            encodedLen += 2;

            pBufferLength[0] = encodedLen;

            result = true;
        } finally {
            {
                byte[][] temp_array = new byte[1][];
                system.fpc_initialize_array_dynarr(temp_array, 0);
                temp_array[0] = encodedContent;
                SBUtils.releaseArray(temp_array);
                encodedContent = temp_array[0];
            }
        }
        return result;
    }

    /**
     * Adds an empty child and returns its index. It is rejected through checkNotReadOnly on a
     * read-only tag.
     */
    public final int addField(boolean pEncodeConstructed)
    {
        int result;
        checkNotReadOnly();
        result = internalAddField(pEncodeConstructed);
        return result;
    }

    /**
     * Same as addField but without the read-only check. The child is a constructed tag when
     * pEncodeConstructed is true, otherwise a simple tag.
     */
    protected final int internalAddField(boolean pEncodeConstructed)
    {
        int result;
        TElASN1CustomTag newTag;

        if (pEncodeConstructed)
            newTag = (TElASN1CustomTag) (TElASN1ConstrainedTag.createInstance());
        else
            newTag = (TElASN1CustomTag) (TElASN1SimpleTag.createInstance());
        result = FList.add_2(newTag);
        return result;
    }

    /**
     * Adds a simple child with the tag id truncated to its low 8 bits and pContent passed as is.
     * Returns the new index.
     */
    public final int addSimpleField(int pTagId, byte[] pContent)
    {
        int result;

        result = addField(false);
        ((TElASN1SimpleTag) (getField(result))).setTagId((byte) (pTagId & 255));
        ((TElASN1SimpleTag) (getField(result))).setContent(pContent);
        return result;
    }

    /**
     * Like the overload above, but stores a copy of pContent[pOffset .. pOffset + pLength - 1]
     * instead of the caller's array.
     */
    public final int addSimpleField(int pTagId, byte[] pContent, int pOffset, int pLength)
    {
        int result;

        result = addField(false);
        ((TElASN1SimpleTag) (getField(result))).setTagId((byte) (pTagId & 255));
        ((TElASN1SimpleTag) (getField(result))).setContent(SBBufferUtils.cloneArray(pContent, pOffset, pLength));
        return result;
    }

    /**
     * Frees and removes the child at pIndex. An out-of-range index returns false and changes
     * nothing, but checkNotReadOnly still runs first.
     */
    public final boolean removeField(int pIndex)
    {
        boolean result;
        TElASN1CustomTag tmpField;

        checkNotReadOnly();
        result = false;
        if (FList.getCount() > pIndex && pIndex >= 0) {
            tmpField = (TElASN1CustomTag) (FList.getItem(pIndex));
            FList.removeAt(pIndex);
            {
                Object[] tempVar = {tmpField};
                SBUtils.freeAndNil(tempVar);
                tmpField = (TElASN1CustomTag) tempVar[0];
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns null instead of throwing when pIndex is outside 0..Count-1.
     */
    public final TElASN1CustomTag getField(int pIndex)
    {
        TElASN1CustomTag result;
        if (FList.getCount() <= pIndex || pIndex < 0)
            result = null;
        else
            result = (TElASN1CustomTag) (FList.getItem(pIndex));
        return result;
    }

    public final int getCount()
    {
        int result;
        result = FList.getCount();
        return result;
    }

    /**
     * True as soon as any child reports an unknown size, which recurses through constructed
     * children. An empty list gives false. This tag's own FUndefSize is not consulted.
     */
    @Override
    protected boolean unknownSize()
    {
        boolean result;
        int ForLimit;
        int i;

        result = true;
        i = 0;
        ForLimit = getCount() - 1;
        if (ForLimit >= 0)
            for (i = 0; i <= ForLimit; i++) {
                if (getField(i).unknownSize())
                    return result;
            }

        return false;
    }


    /**
     * Parses from the stream's current position. With pSize 0 it reads to the stream end. Example:
     * at position 100 with pSize 50, FMaxStreamPos is 150 and the parser limit is 50. With pSize 0
     * on a 500-byte stream, both are 500. Unlike the array loaders, this leaves FRootTag and
     * FCopyBuffers unchanged.
     */
    @Override
    public boolean loadFromStream(TElStream pSourceStream, boolean pReadOnly, long pSize)
    {
        boolean result;
        TElASN1Parser fParser;

        FSingleLoad = false;
        FDataProcessed = false;
        FReadOnly = pReadOnly;
        result = false;
        fParser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserStream.class);
        try {
            ((TElASN1ParserStream) fParser).FParent = this;
            fParser.setRaiseOnEOC(true);
            fParser.setMaxSimpleTagLength(FMaxSimpleTagLength);
            fParser.setAsyncDataMode(pReadOnly);
            FInputStream = pSourceStream;
            // The cursor starts at the stream position, not 0, so FMaxStreamPos is also absolute.
            FCurrBufferIndex = FInputStream.getPosition();
            if (pSize != 0) {
                FMaxStreamPos = FCurrBufferIndex + pSize;
                fParser.setMaxDataLength(pSize);
            } else {
                FMaxStreamPos = SBStreams.streamSize(FInputStream);
                fParser.setMaxDataLength(FMaxStreamPos);
            }
            try {
                fParser.parse();
                result = true;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
                result = false;
            }
        } finally {
            {
                TElASN1Parser[] tempVar = {fParser};
                SBASN1.asn1ParserFactory().releaseASN1Parser(tempVar);
                fParser = tempVar[0];
            }
        }
        return result;
    }

    /**
     * Stream counterpart of loadFromBufferSingle. It returns only success or failure, and the stop
     * position is left in FCurrBufferIndex.
     */
    public final boolean loadFromStreamSingle(TElStream pSourceStream, boolean pReadOnly, long pSize)
    {
        boolean result;
        TElASN1Parser fParser;

        FSingleLoad = true;
        FDataProcessed = false;
        FReadOnly = pReadOnly;
        result = false;
        fParser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserStream.class);
        try {
            ((TElASN1ParserStream) fParser).FParent = this;
            fParser.setRaiseOnEOC(true);
            fParser.setMaxSimpleTagLength(FMaxSimpleTagLength);
            fParser.setAsyncDataMode(pReadOnly);
            FInputStream = pSourceStream;
            FCurrBufferIndex = FInputStream.getPosition();
            if (pSize != 0) {
                FMaxStreamPos = FCurrBufferIndex + pSize;
                fParser.setMaxDataLength(pSize);
            } else {
                FMaxStreamPos = SBStreams.streamSize(pSourceStream);
                fParser.setMaxDataLength(FMaxStreamPos);
            }
            try {
                fParser.parse();
                result = true;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
                result = false;
            }
        } finally {
            {
                TElASN1Parser[] tempVar = {fParser};
                SBASN1.asn1ParserFactory().releaseASN1Parser(tempVar);
                fParser = tempVar[0];
            }
        }
        return result;
    }

    /**
     * Single stream load with read-only off.
     */
    public final boolean loadFromStreamSingle(TElStream pSourceStream, long pSize)
    {
        boolean result;
        result = loadFromStreamSingle(pSourceStream, false, pSize);
        return result;
    }


    /**
     * Predicts the encoded size by the same rules as saveToBuffer: the children's sum, plus the
     * tag and length bytes when a header is written. Example: 300 bytes of content gives 300 + 3 +
     * 1 = 304, content ≤ 127 adds 2, and indefinite form adds 4.
     */
    @Override
    protected long getEncodedLen()
    {
        long result;
        long j_field;
        int i_field;
        result = 0;
        i_field = 0;
        for (int stop = FList.getCount() - 1; stop >= 0; i_field++, stop--) {
            result += getField(i_field).getEncodedLen();
        }
        if (FWriteHeader) {
            if (!(FUndefSize)) {
                if (result > 127) {
                    i_field = 1;
                    j_field = result;
                    while (!(j_field <= 0))
                    {
                        j_field >>>= 8;
                        i_field++;
                    }
                } else {
                    i_field = 1;
                }
                result = result + i_field + 1;
            } else {
                result = result + 4; // segment tag, its length octet and two more '00' '00' in the end
            }
        }
        return result;
    }

    /**
     * Streams the encoding without building it in memory. If any child has an unknown size,
     * indefinite form is used even when FUndefSize is false. In that case the header is tag and
     * 0x80, and 00 00 follows the children.
     */
    @Override
    public void saveToStream(TElStream Value)
    {
        byte[] header = new byte[0];
        try {
            boolean fUndef = FUndefSize;
            int i;
            long fSize = 0;
            // fSize is only needed for a definite header, so it is summed only when every child
            // size is known.
            if (!(unknownSize())) {
                fSize = 0;
                i = 0;
                for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                    fSize += ((TElASN1CustomTag) (FList.getItem(i))).getEncodedLen();
                }
            } else {
                fUndef = true;
            }
            if (FWriteHeader) {
                if (!(fUndef)) {
                    // In the definite form, composeHeader builds the tag and length bytes from
                    // fSize.
                    header = composeHeader(fSize);
                } else {
                    header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[2], false, true);
                    header[0] = (byte) (getTagId() & 255);
                    header[1] = (byte) 0x80;
                }
                SBStreams.streamWrite(Value, header, 0, (header != null ? header.length : 0));
            }
            i = 0;
            for (int stop = FList.getCount() - 1; stop >= 0; i++, stop--) {
                {
                    ((TElASN1CustomTag) (FList.getItem(i))).saveToStream(Value);
                }
            }
            if (FWriteHeader) {
                // Closes the indefinite form that was opened above. Without a header there is no
                // terminator, even in indefinite form.
                if (fUndef) {
                    header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[2], false, true);
                    header[0] = (byte) 0;
                    header[1] = (byte) 0;
                    SBStreams.streamWrite(Value, header, 0, 2);
                }
            }
        } finally {
            {
                byte[][] temp_array = new byte[1][];
                system.fpc_initialize_array_dynarr(temp_array, 0);
                temp_array[0] = header;
                SBUtils.releaseArray(temp_array);
                header = temp_array[0];
            }
        }
    }

    /**
     * Frees all children and empties the undefined-length stack, leaving the tag ready for a fresh
     * load or build.
     */
    public final void clear()
    {
        clearList();
        stackClear();
    }


    /**
     * Concatenates the raw contents of all simple children, without their headers, starting at
     * pBuffer[0][0]. Example: contents of 3 and 5 bytes need 8 bytes. A constructed child makes it
     * return false at once, with pBufferLen left unchanged.
     */
    public final boolean saveContentToBuffer(byte[][] pBuffer, int[] pBufferLen)
    {
        boolean result;

        int i;
        result = true;
        int ForLimit;
        int fullLen = 0;
        i = 0;
        ForLimit = getCount() - 1;
        if (ForLimit >= 0)
            for (i = 0; i <= ForLimit; i++) {
                {
                    if (getField(i).getIsConstrained())
                        return false;
                    fullLen += (((TElASN1SimpleTag) (getField(i))).getContent() != null ? ((TElASN1SimpleTag) (getField(i))).getContent().length : 0);
                }
            }


        // Too small a buffer reports the needed total and copies nothing.
        if (pBufferLen[0] < fullLen) {
            pBufferLen[0] = fullLen;
            result = false;
            return result; // buffer not big enough; it is set to needed length
        }

        int buflen = 0;
        int contentLen = 0;
        int ForLimit2;
        i = 0;
        ForLimit2 = getCount() - 1;
        if (ForLimit2 >= 0)
            for (i = 0; i <= ForLimit2; i++) {
                {
                    contentLen = (((TElASN1SimpleTag) (getField(i))).getContent() != null ? ((TElASN1SimpleTag) (getField(i))).getContent().length : 0);
                    // Null content counts as length 0, so that child adds nothing.
                    SBBufferUtils.sbMove(((TElASN1SimpleTag) (getField(i))).getContent(), 0, pBuffer[0], buflen, contentLen);
                    buflen += contentLen;
                }
            }


        pBufferLen[0] = fullLen;
        return result;
    }


    /**
     * Renders this tag's line, then each child's line, recursing into constructed children, so
     * nested tags appear depth first with each entry ending in CRLF.
     */
    public final String saveToString(TSBASN1DisplayFormat pFormat)
    {
        String result;
        int i;
        result = "";
        result = result + internalToString(pFormat);
        result = result + "\r\n";

        i = 0;
        for (int stop = getCount() - 1; stop >= 0; i++, stop--) {
            {
                if (!(getField(i) instanceof TElASN1ConstrainedTag))
                    result = result + getField(i).internalToString(pFormat) + "\r\n";
                else
                    result = result + ((TElASN1ConstrainedTag) (getField(i))).saveToString(pFormat);
            }
        }
        return result;
    }


    protected final boolean stackIsNotEmpty()
    {
        boolean result;
        result = ((FStack != null) && (FStack.getCount() > 0));
        return result;
    }

    protected final boolean stackIsEmpty()
    {
        boolean result;
        result = ((FStack == null) || (FStack.getCount() == 0));
        return result;
    }


    /**
     * Pops the top entry and throws error 521 when the stack is empty or was never created.
     */
    protected final void stackRemoveLastEntry()
    {
        if (FStack == null || FStack.getCount() == 0) {
            throw new EElASN1Error(521, "Undefined length tag stack is empty");
        }
        FStack.removeAt(FStack.getCount() - 1);
    }

    /**
     * Peeks at the top entry without removing it, with the same error 521 on an empty stack.
     */
    protected final TElASN1ConstrainedTag stackGetLastEntry()
    {
        TElASN1ConstrainedTag result;

        if (FStack == null || FStack.getCount() == 0)
            throw new EElASN1Error(521, "Undefined length tag stack is empty");

        result = (TElASN1ConstrainedTag) (FStack.getItem(FStack.getCount() - 1));
        return result;
    }

    /**
     * Pushes an entry, creating the stack on first use, and returns its index.
     */
    protected final int stackAddEntry(TElASN1ConstrainedTag aEntry)
    {
        int result;
        if (FStack == null) FStack = new ArrayList();
        result = FStack.add_2(aEntry);
        return result;
    }

    /**
     * Empties the stack if it exists. A null stack is left null.
     */
    protected final void stackClear()
    {
        if (FStack != null) FStack.clear();
    }


    public TSBASN1StreamAccess getStreamAccess()
    {
        return FStreamAccess;
    }

    public void setStreamAccess(TSBASN1StreamAccess value)
    {
        FStreamAccess = value;
    }


    /**
     * The value is read by the loaders when they configure the parser, so a setter change applies
     * only to later loads.
     */
    public int getMaxSimpleTagLength()
    {
        return FMaxSimpleTagLength;
    }

    public void setMaxSimpleTagLength(int value)
    {
        FMaxSimpleTagLength = value;
    }


    static {
        // The helper called here has an empty body, so this static block does nothing else when
        // the class is loaded.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {}
}
