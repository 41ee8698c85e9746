/*
 * Holds the content of a primitive tag in a TElASN1DataSource and encodes it as a tag byte, length
 * octets and the content. saveToBuffer works in two steps: when the caller's buffer is too small
 * it puts the needed size in bufferLen and returns false, so the caller can retry with a larger
 * buffer. saveToStream copies the content in chunks and writes a definite header, an indefinite
 * 0x80 header with two trailing zero octets, one header per fragment, or a four-octet length that
 * is filled in after the content is written. getEncodedLen predicts the size of the definite and
 * indefinite forms. The content-write events fire just before and just after the content.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElASN1SimpleTag extends TElASN1CustomTag {
	/**
	 * Both events are invoked by saveToStream only when their method code is set.
	 */
	protected TNotifyEvent FOnContentWriteBegin;
	protected TNotifyEvent FOnContentWriteEnd;
	/**
	 * Above zero, saveToStream writes the content in fragments of at most this many bytes, each
	 * with its own header. Zero or less selects the other stream paths.
	 */
	protected int FFragmentSize;
	protected TElASN1DataSource FDataSource;
	
	/**
	 * Size of the read buffer used by the non-fragmented stream paths.
	 */
	static int CHUNK_SIZE = 32768;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElASN1SimpleTag() {
		super();
		
		FOnContentWriteBegin = new TNotifyEvent();
		FOnContentWriteEnd = new TNotifyEvent();
		FFragmentSize = 0;
		FDataSource = new TElASN1DataSource();
	}
	
	@Override
    public void Destroy() {
		// The helper receives the field in a one-element array, and whatever it leaves there is
		// stored back before the base class is destroyed.
		Object[] o = new Object[] { FDataSource };
		SBUtils.freeAndNil(o);
		FDataSource = (TElASN1DataSource) o[0];
		
		super.Destroy();
	}
	
	@Override
	protected boolean getConstrained() {
		return false;
	}
	
	public static TElASN1SimpleTag createInstance() {
		return new TElASN1SimpleTag();
	}
	
	public final void setContent(byte[] value)
    {
		// Refuses the change when the tag is read-only, before the data source is replaced.
		checkNotReadOnly();
        FDataSource.init(value);
    }

    public final byte[] getContent()
    {
        return FDataSource.toBuffer();
    }

    @Override
    protected boolean unknownSize()
    {
        return FDataSource.getUnknownSize();
    }

    @Override
    public boolean loadFromBuffer(byte[] buffer, boolean lazy)
    {
        return false;
    }
    
    @Override
    public boolean loadFromStream(TElStream stream, boolean config, long finalOffset)
    {
        return false;
    }		
    
    /**
     * Wraps the buffer and the length in one-element arrays for the reference-passing overload,
     * then copies the resulting length back.
     */
    @Override
    public boolean saveToBuffer(byte[] buffer, int bufferOffset, TSBInteger bufferLen) {
		int[] lenRef = new int[] { bufferLen.value };
		byte[][] bufferRef = new byte[1][];
		bufferRef[0] = buffer;
		boolean result = saveToBuffer(bufferRef, bufferOffset, lenRef);
		bufferLen.value = lenRef[0];
		return result;
    }
    
    @Override
    public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] bufferLen)
    {
        boolean result;
        int len_;
        int encodedLen;
        byte[] tmpbuf3 = new byte[0];

        result = true;

        // With a known size the data source size is used. Otherwise the whole content is fetched
        // once and measured, with null counting as 0.
        if (!unknownSize())
            len_ = (int) FDataSource.getSize();
        else
        {
            tmpbuf3 = getContent();
            if (tmpbuf3 != null)
            {
                len_ = tmpbuf3.length;
            }
            else
            {
                len_ = 0;
            }
        }

        try
        {
            // Without a header only raw content is copied, and the buffer must hold at least len_
            // bytes.
            if (!FWriteHeader)
            {
                if (bufferLen[0] < len_)
                {
                    bufferLen[0] = len_;
                    return false;
                }

                // Fetches the content only if the size step above did not already do so.
                if ((tmpbuf3 != null ? tmpbuf3.length : 0) == 0)
                    tmpbuf3 = getContent();

                bufferLen[0] = SBUtils.min(tmpbuf3 != null ? tmpbuf3.length : 0, bufferLen[0]);
                if (bufferLen[0] > 0)
                    SBBufferUtils.sbMove(tmpbuf3, 0, buffer[0], bufferOffset, bufferLen[0]);

                return result;
            }

            // Indefinite-length encoding has its own layout and size check.
            if (FUndefSize)
            {
                byte[][] bufferRef = new byte[1][];
                bufferRef[0] = buffer[0];
                int[] lenRef = new int[1];
                lenRef[0] = bufferLen[0];
                result = saveToBufferUndefSize(bufferRef, bufferOffset, lenRef);
                buffer[0] = bufferRef[0];
                bufferLen[0] = lenRef[0];

                return result;
            }

            // number of length octets, including the leading long-form octet
            encodedLen = 1;
            // For example, len_ = 300 needs two shifts to reach 0, so encodedLen = 3: one 0x82
            // octet plus two octets. Lengths up to 127 keep the single short-form octet.
            if (len_ > 127)
            {
                int tmpval = len_;
                while (tmpval > 0)
                {
                    tmpval = tmpval >>> 8;
                    encodedLen++;
                }

            }

            // Total size is the tag, the length octets and the content, e.g. 1 + 3 + 300 = 304; a
            // smaller buffer gets that figure back with false.
            if (1 + encodedLen + len_ > bufferLen[0])
            {
                bufferLen[0] = 1 + encodedLen + len_;
                return false;
            }

            if ((tmpbuf3 != null ? tmpbuf3.length : 0) == 0)
                tmpbuf3 = getContent();

            // bufferLen ends as the number of bytes written, counting the content actually
            // available.
            bufferLen[0] = SBUtils.min(len_, tmpbuf3 != null ? tmpbuf3.length : 0);

            bufferLen[0] = 1 + encodedLen + bufferLen[0];

            buffer[0][bufferOffset] = FTagId;

            bufferOffset++;

            if (encodedLen != 1)
            {
            	// encodedLen + 127 equals 0x80 plus the number of following octets, e.g. 3 gives
            	// 0x82.
            	buffer[0][bufferOffset] = (byte) (encodedLen + 127);
                // Length octets go out big-endian: for 300 (0x012C), i = 2 shifts by 8 to give
                // 0x01 and i = 3 shifts by 0 to give 0x2C.
                for ( int i = 2, to = encodedLen; i <= to; i += 1)
                {
                    int tmpval = (len_ >>> 8 * (encodedLen - i));
                    bufferOffset++;
                    buffer[0][bufferOffset] = (byte) tmpval;
                }

            }
            else
            	buffer[0][bufferOffset] = (byte) len_;

            // The content goes right after the last length octet, which bufferOffset now points
            // at.
            if (bufferLen[0] - 1 - encodedLen > 0)
                SBBufferUtils.sbMove(tmpbuf3, 0, buffer[0], bufferOffset + 1, bufferLen[0] - 1 - encodedLen);
        }
        finally
        {
            // Runs on every exit, including the early returns that only report a needed size.
            byte[][] tmpbufRef = new byte[1][];
            tmpbufRef[0] = tmpbuf3;
            SBUtils.releaseArray(tmpbufRef);
            tmpbuf3 = tmpbufRef[0];
        }


        return result;
    }

    /**
     * Indefinite-length layout: the tag, 0x80, the content, then two zero octets, so the buffer
     * needs len_ + 4 bytes.
     */
    protected final boolean saveToBufferUndefSize(byte[][] buffer, int bufferOffset, int[] bufferLen)
    {
        boolean result;
        int len_;
        byte[] tmpbuf4 = new byte[0];

        result = false;

        if (!unknownSize())
            len_ = (int) FDataSource.getSize();
        else
        {
            tmpbuf4 = getContent();
            if (tmpbuf4 != null)
            {
                len_ = tmpbuf4.length;
            }
            else
            {
                len_ = 0;
            }
        }

        try
        {
            if (len_ + 4 <= bufferLen[0])
            {
                int tmp;

                // The content is fetched again here even if the size step already fetched it.
                tmpbuf4 = getContent();
                buffer[0][bufferOffset] = FTagId;
                buffer[0][bufferOffset + 1] = (byte)0x80;
                tmp = SBUtils.min(len_, tmpbuf4 != null ? tmpbuf4.length : 0);
                SBBufferUtils.sbMove(tmpbuf4, 0, buffer[0], bufferOffset + 2, tmp);
                buffer[0][bufferOffset + 2 + len_] = 0;
                buffer[0][bufferOffset + 3 + len_] = 0;
                // On success bufferLen is the content copied plus the four framing octets; on
                // failure it is the size needed.
                bufferLen[0] = tmp + 4;
                result = true;
            }
            else
                bufferLen[0] = len_ + 4;
        }
        finally
        {
            byte[][] tmpbufRef = new byte[1][];
            tmpbufRef[0] = tmpbuf4;
            SBUtils.releaseArray(tmpbufRef);
            tmpbuf4 = tmpbufRef[0];
        }


        return result;
    }

    @Override
    protected long getEncodedLen()
    {
        // With no header this is just the content size. A definite header adds the tag and the
        // length octets, e.g. size 300 gives 300 + 3 + 1 = 304, matching saveToBuffer. An
        // indefinite header adds 4.
        long size = FDataSource.getSize();
        if (FWriteHeader)
        {
            if (!FUndefSize)
            {
                long lenBytes  = 1;
                if (size > 127)
                {
                    long tmpval = size;
                    while (tmpval > 0)
                    {
                        tmpval = tmpval >>> 8;
                        lenBytes++;
                    }
                }

                size = size + (lenBytes + 1);
            }
            else
                size = size + 4;
        }

        return size;
    }

    @Override
    public void saveToStream(TElStream stream)
    {
        byte[] tmpHdr = new byte[0];
        byte[] tmpbuf5 = new byte[0];
        long readBytes = 0;
        long readBytes2 = 0;
        long streamPos;

        try
        {
            boolean loc1 = unknownSize();

            int loc2 = getFragmentSize();

            // The single-pass path needs a known size and no fragmentation; anything else goes to
            // the chunked path below.
            if (!loc1 && loc2 <= 0)
            {
                long size = FDataSource.getSize();

                if (FWriteHeader)
                {
                    if (!FUndefSize)
                    {
                        tmpHdr = composeHeader(size);
                    }
                    else
                    {
                        tmpHdr = (byte[]) system.fpc_setlength_dynarr_generic(tmpHdr, new byte[2], false, true);
                        tmpHdr[0] = getTagId();
                        tmpHdr[1] = (byte)0x80;
                    }

                    SBStreams.streamWrite(stream, tmpHdr, 0, tmpHdr != null ? tmpHdr.length : 0);
                }

                if (FOnContentWriteBegin.method.code != null)
                    FOnContentWriteBegin.invoke(this);

                // The content loop is skipped only when the source type ordinal is 2 and
                // getSkipVirtualData is true, in which case only the header and trailer are
                // written.
                if (FDataSource.getSourceType().fpcOrdinal() != 2 ||
                        !FDataSource.getSkipVirtualData())
                {
                    tmpbuf5 = (byte[]) system.fpc_setlength_dynarr_generic(tmpbuf5, new byte[CHUNK_SIZE], false, true);
                    // Reads at offset readBytes, asking for at most CHUNK_SIZE or the bytes still
                    // left.
                    while (size > readBytes)
                    {
                        readBytes2 = TSBInteger.assign_2(FDataSource.read(tmpbuf5, 0, (int) SBUtils.min(CHUNK_SIZE, size - readBytes), readBytes));
                        SBStreams.streamWrite(stream, tmpbuf5, 0, (int) readBytes2);
                        readBytes = readBytes + readBytes2;
                    }
                }

                if (FOnContentWriteEnd.method.code != null)
                    FOnContentWriteEnd.invoke(this);

                // Two zero octets close indefinite-length content.
                if (FWriteHeader && FUndefSize)
                {
                    tmpHdr = (byte[]) system.fpc_setlength_dynarr_generic(tmpHdr, new byte[2], false, true);
                    tmpHdr[0] = 0;
                    tmpHdr[1] = (byte)0;
                    SBStreams.streamWrite(stream, tmpHdr, 0, 2);
                }
            }
            else
            {
                // Saved so the placeholder length in the header can be filled in later.
                streamPos = stream.getPosition();

                if (FFragmentSize > 0)
                {
                    tmpbuf5 = (byte[]) system.fpc_setlength_dynarr_generic(tmpbuf5, new byte[FFragmentSize], false, true);
                    // Bit 0x20 marks a constructed tag in BER. For such a tag, an outer indefinite
                    // header is written first and the fragments follow inside it.
                    if ((short)((short)(FTagId & 0xff) & 0x20) != 0)
                    {
                        tmpHdr = (byte[]) system.fpc_setlength_dynarr_generic(tmpHdr, new byte[2], false, true);
                        tmpHdr[0] = FTagId;
                        tmpHdr[1] = (byte)0x80;
                        SBStreams.streamWrite(stream, tmpHdr, 0, tmpHdr != null ? tmpHdr.length : 0);
                    }
                }
                else
                {
                    tmpbuf5 = (byte[]) system.fpc_setlength_dynarr_generic(tmpbuf5, new byte[CHUNK_SIZE], false, true);
                    // four length octets, filled in once the content size is known
                    tmpHdr = (byte[]) system.fpc_setlength_dynarr_generic(tmpHdr, new byte[6], false, true);
                    tmpHdr[0] = getTagId();
                    // 0x84 announces the long form with four length octets, left zero until the
                    // size is known.
                    tmpHdr[1] = (byte)0x84;
                    SBStreams.streamWrite(stream, tmpHdr, 0, tmpHdr != null ? tmpHdr.length : 0);
                }

                if (FOnContentWriteBegin.method.code != null)
                    FOnContentWriteBegin.invoke(this);

                do
                {
                    // Reads continue until the data source returns 0 bytes.
                    readBytes2 = TSBInteger.assign_2(FDataSource.read(tmpbuf5, 0, tmpbuf5 != null ? tmpbuf5.length : 0, readBytes));
                    readBytes = readBytes + readBytes2;

                    if (readBytes2 > 0)
                    {
                        if (FFragmentSize > 0)
                        {
                            // each fragment gets a primitive header of its own
                            if ((short)((short)(FTagId & 0xff) & 0x20) == 0) {
                                tmpHdr = composeHeader(readBytes2);
                            }
                            else {
                                // The constructed bit is cleared only for this composeHeader call
                                // and then set again, so FTagId is unchanged after the loop.
                                FTagId &=  0xdf;
                                tmpHdr = composeHeader(readBytes2);
                                FTagId = (byte) ((byte) (FTagId & 0xff) | 0x20);
                            }
                            SBStreams.streamWrite(stream, tmpHdr, 0, tmpHdr != null ? tmpHdr.length : 0);
                        }

                        SBStreams.streamWrite(stream, tmpbuf5, 0, (int) readBytes2);
                    }

                }
                while (!(readBytes2 == 0));

                if (FOnContentWriteEnd.method.code != null)
                    FOnContentWriteEnd.invoke(this);

                // The outer indefinite header written for a constructed fragmented tag is closed
                // with two zero octets.
                if (FFragmentSize > 0)
                {
                    if ((short)((short)(FTagId & 0xff) & 0x20) != 0)
                    {
                        tmpHdr = (byte[]) system.fpc_setlength_dynarr_generic(tmpHdr, new byte[2], false, true);
                        tmpHdr[0] = 0;
                        tmpHdr[1] = 0;
                        SBStreams.streamWrite(stream, tmpHdr, 0, tmpHdr != null ? tmpHdr.length : 0);
                    }
                }
                else
                {
                    // The stream must support seeking: the header is rewritten with the final
                    // length big-endian in octets 2 to 5, then the position moves to the end. For
                    // example, 1000 bytes gives 00 00 03 E8 and the stream ends at streamPos +
                    // 1006.
                    SBStreams.streamSetPosition(stream, streamPos);
                    SBBufferUtils.writeDWordToByteArrayBE( (int) readBytes, tmpHdr, 2);
                    SBStreams.streamWrite(stream, tmpHdr, 0, tmpHdr != null ? tmpHdr.length : 0);
                    SBStreams.streamSetPosition(stream, streamPos + 6 + readBytes);
                }
            }
        }
        finally
        {
            // One reference array is reused to release both temporary buffers.
            byte[][] arrayRef = new byte[1][];
            arrayRef[0] = tmpHdr;
            SBUtils.releaseArray(arrayRef);
            tmpHdr = arrayRef[0];
            arrayRef[0] = tmpbuf5;
            SBUtils.releaseArray(arrayRef);
            tmpbuf5 = arrayRef[0];
        }


    }

    public TElASN1DataSource getDataSource() {
		return FDataSource;
	}
    
    public int getFragmentSize() {
		return FFragmentSize;
	}
    
    /**
     * Returns a copy of the stored event in a new TNotifyEvent rather than the field itself.
     */
    public TNotifyEvent getOnContentWriteBegin() {
    	TNotifyEvent r = new TNotifyEvent();
		FOnContentWriteBegin.fpcDeepCopy(r);
		return r;
	}
    
    public TNotifyEvent getOnContentWriteEnd() {
    	TNotifyEvent r = new TNotifyEvent();
		FOnContentWriteEnd.fpcDeepCopy(r);
		return r;
	}
    
    /**
     * Stored without checks, and any value of zero or less turns fragmentation off.
     */
    public void setFragmentSize(int value) {
		FFragmentSize = value;
	}
    
    public void setOnContentWriteBegin(TNotifyEvent value)
	{
		// The given event is copied into the existing field object, which is not replaced.
		value.fpcDeepCopy(FOnContentWriteBegin);
	}
	
	public void setOnContentWriteEnd(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnContentWriteEnd);
	}
	
	public static void fpc_init_typed_consts_helper() {}
}
