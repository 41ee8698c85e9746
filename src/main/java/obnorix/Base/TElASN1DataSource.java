/*
 * Exposes one run of ASN.1 content bytes through a single interface, whether the bytes sit in an
 * owned array, a stream region, a slice of a root tag's buffer, or come from a handler on demand.
 * An init overload or initVirtual picks the source type and fills only the fields that type uses.
 * toBuffer, read and getSize then switch on that type to copy the whole content, copy part of it,
 * or report its length. clone copies the source fields into another instance, and cloneVirtual
 * makes a sized placeholder from them.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1DataSource extends TObject
{
    /**
     * Set only for the buffer source type; either a private copy or, after initNoCopy, the
     * caller's own array.
     */
    protected byte[] FContent;
    protected TElStream FContentStream;
    protected long FContentOffset;
    /**
     * Root tag whose FBuffer holds the content for the reference source type; FContentOffset and
     * FContentSize mark the slice inside it.
     */
    protected TElASN1ConstrainedTag FContentRefRootTag; 
    protected long FContentSize;
    protected TSBASN1VirtualDataNeededEvent FOnVirtualDataNeeded = new TSBASN1VirtualDataNeededEvent();
    protected TSBASN1DataSourceType FSourceType = TSBASN1DataSourceType.dstBuffer;
    /**
     * When true, the stream is read sequentially from wherever it stands, and FContentOffset and
     * FContentSize stay zero.
     */
    protected boolean FUnknownSize;
    protected boolean FSkipVirtualData = false;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy(){
        // releaseArray takes the array through a one-element holder so it can replace the
        // reference, and the result is written back to the field.
        byte[][] contentRef = new byte[][] { FContent };
        SBUtils.releaseArray(contentRef);
        FContent = contentRef[0];
        super.Destroy();
    }

    public final void init(byte[] buffer)
    {
        FUnknownSize = false;
        FSourceType = TSBASN1DataSourceType.dstBuffer;
        // Copying here means later changes to the caller's array do not reach this source, unlike
        // initNoCopy.
        FContent = SBBufferUtils.cloneArray(buffer);
        FSkipVirtualData = false;
    }

    public final void initNoCopy(byte[] buffer)
    {
        FUnknownSize = false;
        FSourceType = TSBASN1DataSourceType.dstBuffer;
        FContent = buffer;
        FSkipVirtualData = false;
    }

    public final void init(TElStream stream, long offset, long size)
    {
        FUnknownSize = false;
        FSourceType = TSBASN1DataSourceType.dstStream;
        FContentStream = stream;
        FContentOffset = offset;
        // A size of zero means the rest of the stream: for a 100-byte stream at offset 30 the
        // content size becomes 70.
        FContentSize = size == 0 ? (SBStreams.streamSize(stream) - offset) : size;
        FSkipVirtualData = false;
    }

    public final void init(TElStream stream, boolean unknownSize)
    {
        FSourceType = TSBASN1DataSourceType.dstStream;
        FContentStream = stream;
        FUnknownSize = unknownSize;
        FSkipVirtualData = false;
        if (!unknownSize)
        {
            // The content starts at the stream's current position, so the caller must place the
            // stream before this call.
            FContentOffset = stream.getPosition();
            FContentSize = SBStreams.streamSize(stream) - FContentOffset;
        }
        else
        {
            FContentOffset = 0;
            FContentSize = 0;
        }
    }


    public final void init(byte[] buffer, int offset, int size)
    {
        FUnknownSize = false;
        FSourceType = TSBASN1DataSourceType.dstBuffer;
        // FContent is resized to exactly size bytes, and then that many bytes are copied from
        // buffer starting at offset.
        FContent = (byte[]) system.fpc_setlength_dynarr_generic(FContent, new byte[size], false, true);
        SBBufferUtils.sbMove(buffer,offset, FContent, 0, (FContent!=null)?FContent.length:0);
        FSkipVirtualData = false;
    }

    public final void initVirtual(long contentSize)
    {
        FUnknownSize = false;
        FSourceType = TSBASN1DataSourceType.dstVirtual;
        FSkipVirtualData = false;
        // No bytes are kept; toBuffer and read ask FOnVirtualDataNeeded for them and only use this
        // size.
        FContentSize = contentSize;
    }

    public final void init(TElASN1ConstrainedTag rootTag, long offset, long size)
    {
        // FUnknownSize and FSkipVirtualData are left as they were, unlike in the other init
        // overloads.
        FSourceType = TSBASN1DataSourceType.dstReference;
        FContentRefRootTag = rootTag;
        FContentOffset = offset;
        FContentSize = size;
    }

    public final byte[]  toBuffer()
    {
        byte[]  result = null;
        TSBInteger subresult = new TSBInteger();
        byte[] buffer = new byte[0];
        byte[] subbuffer = new byte[0];
        switch (FSourceType.fpcOrdinal())
        {
        case 0:
            result = SBBufferUtils.cloneArray(FContent);
            break;
        case 1:
            if (!FUnknownSize)
            {
                buffer = new byte[(int)(FContentSize)];
                FContentStream.setPosition(FContentOffset);
                byte[][] bufferRef = new byte[][] { buffer };
                // The read may return fewer bytes than requested, so the count is kept in
                // subresult and the array is cut to it on the next step.
                TSBInteger.assign(SBStreams.streamReadAvailable(FContentStream, bufferRef, 0, (buffer!=null)?buffer.length:0)).fpcDeepCopy(subresult);
                buffer = bufferRef[0];
                result = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(subresult)], false, true);
            }
            else
            {
                // With unknown size the stream is read from its current position in 32768-byte
                // chunks, and each chunk is appended to result until a read returns zero bytes.
                result = new byte[0];
                subbuffer = new byte[32768];
                try
                {
                    while (true)
                    {
                        int oldLength = (result!=null) ? result.length : 0;
                        byte[][] subbufferRef = new byte[][] { subbuffer };
                        TSBInteger.assign(SBStreams.streamReadAvailable(FContentStream, subbufferRef, 0, 32768)).fpcDeepCopy(subresult);
                        subbuffer = subbufferRef[0];
                        if (TSBInteger.greater(subresult, 0))
                        {
                            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[TSBInteger.assign(TSBInteger.plus(oldLength, subresult))], false, true);
                            SBBufferUtils.sbMove(subbuffer, 0, result, oldLength, TSBInteger.assign(subresult));
                        }
                        if (TSBInteger.equal(subresult, 0))
                        {
                            break;
                        }
                    }
                }
                finally
                {
                    // Runs even if a read throws, so the scratch chunk is always released.
                    byte[][] subbufferRef = new byte[][] { subbuffer };
                    SBUtils.releaseArray(subbufferRef);
                    subbuffer = subbufferRef[0];
                }
            }
            break;
        case 2:
            if ((!FSkipVirtualData) && (FOnVirtualDataNeeded.method.code != null))
            {
                // The handler fills the whole content from offset zero. The array keeps
                // FContentSize bytes whatever count the handler reports.
                buffer = new byte[(int)FContentSize];
                TSBInteger.assign(0).fpcDeepCopy(subresult);
                FOnVirtualDataNeeded.invoke(this, 0, buffer, 0, (buffer!=null) ? buffer.length : 0, subresult);
                result = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[(int)FContentSize], false, true);
            }
            else
            {
                // With no handler, or with virtual data skipped, the content is empty rather than
                // an error.
                result = SBBufferUtils.cloneArray(SBUtils.emptyArray());
            }
            break;
        case 3:
            if (FContentRefRootTag == null)
                throw new EElASN1Error(519, "Internal error");
            // The slice must fit inside the root buffer: offset 10 and size 20 need a root buffer
            // of at least 30 bytes. A missing buffer counts as length zero.
            if (FContentOffset + FContentSize > ((null != FContentRefRootTag.FBuffer)?FContentRefRootTag.FBuffer.length:0))
                throw new EElASN1Error(519, "Internal error");

            buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[(int)FContentSize], false, true);
            SBBufferUtils.sbMove(FContentRefRootTag.FBuffer, (int)FContentOffset, buffer, 0, (buffer!=null)?buffer.length:0);
            result = buffer;
            break;
        default:
            result = SBBufferUtils.cloneArray(SBUtils.emptyArray());
            break;
        }
        return result;
    }

    /**
     * Copies up to size bytes of content, starting offsetFromContent bytes into it, to buffer at
     * offset, and returns how many bytes were copied.
     */
    public final TSBInteger read(byte[] buffer, int offset, int size, long offsetFromContent)
    {
        final TSBInteger result = new TSBInteger();
        switch (FSourceType.fpcOrdinal())
        {
        case 0:
            // The count is capped by what is left in the array: a 50-byte buffer,
            // offsetFromContent 40 and size 16 copy 10 bytes.
            TSBInteger.assign((int) SBUtils.min((FContent != null ? FContent.length : 0) - offsetFromContent, size)).fpcDeepCopy(result);
            SBBufferUtils.sbMove(FContent, (int)offsetFromContent, buffer, offset, TSBInteger.assign(result));
            break;
        case 1:
            if (!FUnknownSize)
            {
                TSBInteger.assign((int)SBUtils.min(FContentSize - offsetFromContent, size)).fpcDeepCopy(result);
                // The content offset is added so that offsetFromContent is counted from the start
                // of the content, not from the start of the stream.
                SBStreams.streamSetPosition(FContentStream, offsetFromContent + FContentOffset);
                TSBInteger.assign(SBStreams.streamReadAvailable(FContentStream, new byte[][] { buffer }, offset, TSBInteger.assign(result))).fpcDeepCopy(result);
            }
            else
            {
                // With unknown size offsetFromContent is ignored, and the next size bytes are read
                // from the stream's current position.
                TSBInteger.assign(size).fpcDeepCopy(result);
                TSBInteger.assign(SBStreams.streamReadAvailable(FContentStream, new byte[][] { buffer }, offset, TSBInteger.assign(result))).fpcDeepCopy(result);
            }
            break;
        case 2:
            if ((!FSkipVirtualData) && (FOnVirtualDataNeeded.method.code != null))
            {
                TSBInteger.assign(0).fpcDeepCopy(result);
                // The handler gets the position within the content and must set result to the
                // number of bytes it supplied.
                FOnVirtualDataNeeded.invoke(this, offsetFromContent, buffer, offset, size, result);
            }
            else
            {
                TSBInteger.assign(0).fpcDeepCopy(result);
            }
            break;
        case 3:
            if (FContentRefRootTag == null)
                throw new EElASN1Error(519, "Internal error");
            if (FContentOffset + FContentSize > ((null != FContentRefRootTag.FBuffer)?FContentRefRootTag.FBuffer.length:0))
                throw new EElASN1Error(519, "Internal error");

            // The same cap as for a buffer, measured against FContentSize, with the slice starting
            // FContentOffset bytes into the root buffer.
            TSBInteger.assign((int) SBUtils.min(FContentSize - offsetFromContent, size)).fpcDeepCopy(result);
            SBBufferUtils.sbMove(FContentRefRootTag.FBuffer, (int)(offsetFromContent + FContentOffset), buffer, offset, TSBInteger.assign(result));
            break;
        default:
            TSBInteger.assign(0).fpcDeepCopy(result);
            break;
        }

        return result;
    }

    /**
     * A stream of unknown size reports 0 here, because its FContentSize is kept at zero.
     */
    public final long getSize()
    {
        long result = 0;
        switch (FSourceType.fpcOrdinal())
        {
        case 0:
            result = (FContent != null ? FContent.length : 0);
            break;
        case 1:
            result = FContentSize;
            break;
        case 2:
            result = FContentSize;
            break;
        case 3:
            result = FContentSize;
            break;
        }
        return result;
    }

    /**
     * Only fields used by this source's type are written, so others in copiedSource keep their old
     * values. The buffer is duplicated, while the stream and root tag are shared with the copy.
     */
    public final void clone(TElASN1DataSource copiedSource)
    {
        copiedSource.FSourceType = FSourceType;
        copiedSource.FUnknownSize = FUnknownSize;
        copiedSource.FSkipVirtualData = FSkipVirtualData;

        switch (FSourceType.fpcOrdinal())
        {
        case 0:
            copiedSource.FContent = SBBufferUtils.cloneArray(FContent);
            break;
        case 1:
            copiedSource.FContentStream = FContentStream;
            copiedSource.FContentOffset = FContentOffset;
            copiedSource.FContentSize = FContentSize;
            break;
        case 2:
            copiedSource.FContentSize = FContentSize;
            // A virtual source is useless without its handler, so the handler is copied into the
            // copy's own event object.
            FOnVirtualDataNeeded.fpcDeepCopy(copiedSource.FOnVirtualDataNeeded);
            break;
        case 3:
            copiedSource.FContentRefRootTag = FContentRefRootTag;
            copiedSource.FContentOffset = FContentOffset;
            copiedSource.FContentSize = FContentSize;
            break;
        }
    }

    /**
     * The copy becomes virtual with the same size, but no data and no handler are carried over.
     * For a virtual source its size is copied as well.
     */
    public final void cloneVirtual(TElASN1DataSource copiedSource)
    {
        copiedSource.FSourceType = TSBASN1DataSourceType.dstVirtual;
        copiedSource.FUnknownSize = FUnknownSize;
        copiedSource.FSkipVirtualData = FSkipVirtualData;

        switch (FSourceType.fpcOrdinal())
        {
        case 0:
            // A buffer source keeps no FContentSize, so the size is taken from the array length.
            copiedSource.FContentSize = (FContent != null ? FContent.length : 0);
            break;
        case 1:
        case 2:
        case 3:
            copiedSource.FContentSize = FContentSize;
            break;
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns a copy of the event, so changing the result does not change the handler this source
     * uses.
     */
    public TSBASN1VirtualDataNeededEvent getOnVirtualDataNeeded() {
        TSBASN1VirtualDataNeededEvent temp = new TSBASN1VirtualDataNeededEvent();
        FOnVirtualDataNeeded.fpcDeepCopy(temp);
        return temp;
    }

    public boolean getSkipVirtualData() {
        return FSkipVirtualData;
    }

    public TSBASN1DataSourceType getSourceType() {
        return FSourceType;
    }

    public boolean getUnknownSize() {
        return FUnknownSize;
    }

    public void setOnVirtualDataNeeded(TSBASN1VirtualDataNeededEvent Value) {
        // Copies into the existing event object rather than keeping Value, so later changes to
        // Value have no effect here.
        Value.fpcDeepCopy(FOnVirtualDataNeeded);
    }

    public void setSkipVirtualData(boolean Value) {
        FSkipVirtualData = Value;
    }

}
