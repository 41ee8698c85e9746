/*
 * Turns a readable source stream into a read-only stream that yields a framed protected object
 * made of four regions in order: a fixed-size header plus a metadata block, the source's data,
 * zero padding up to a fixed window, and a trailer block. The constructor measures the source,
 * sizes every region and pre-builds the prefix and postfix buffers, so the total length is known
 * before any read. read then serves the regions in sequence and tracks progress in FWritten. Along
 * the way it pulls body bytes from the source, fires the begin, per-chunk and end events, and
 * fills the trailer from a handler just before the trailer is emitted. The stream is forward-only:
 * the length and position setters, write, and any seek other than the two queries leave it
 * unchanged.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBSeekOrigin;

public class TElProtectedObjectUploadStream extends TElStream
{
    /**
     * Caller-owned tag; nothing in this class reads it.
     */
    protected TObject FTag;

    public TObject getTag()
    {
        return FTag;
    }

    public void setTag(TObject Value)
    {
        FTag = Value;
    }


    /* Fired when the object's data starts being read from the source stream */
    protected TNotifyEvent FOnObjectWriteBegin = new TNotifyEvent();

    /* Fired when the object's data starts being read from the source stream */
    public TNotifyEvent getOnObjectWriteBegin()
    {
        // The handler is deep-copied out, so changing the returned object does not rebind the
        // stream's handler; use the setter for that.
        TNotifyEvent result = new TNotifyEvent();
        FOnObjectWriteBegin.fpcDeepCopy(result);

        return result;
    }

    public void setOnObjectWriteBegin(TNotifyEvent Value)
    {
        // Copies the handler in, so later changes to Value do not reach this stream.
        Value.fpcDeepCopy(FOnObjectWriteBegin);
    }


    /* Fired before the trailer following the object's data is produced */
    protected TNotifyEvent FOnObjectWriteEnd = new TNotifyEvent();

    /* Fired before the trailer following the object's data is produced */
    public TNotifyEvent getOnObjectWriteEnd()
    {
        TNotifyEvent result = new TNotifyEvent();
        FOnObjectWriteEnd.fpcDeepCopy(result);

        return result;
    }

    public void setOnObjectWriteEnd(TNotifyEvent Value)
    {
        Value.fpcDeepCopy(FOnObjectWriteEnd);
    }


    /* see TSBProtectedObjectWriteEvent*/
    protected TSBProtectedObjectWriteEvent FOnObjectWrite = new TSBProtectedObjectWriteEvent();

    /* see TSBProtectedObjectWriteEvent*/
    public TSBProtectedObjectWriteEvent getOnObjectWrite()
    {
        TSBProtectedObjectWriteEvent result = new TSBProtectedObjectWriteEvent();
        FOnObjectWrite.fpcDeepCopy(result);

        return result;
    }

    public void setOnObjectWrite(TSBProtectedObjectWriteEvent Value)
    {
        Value.fpcDeepCopy(FOnObjectWrite);
    }


    /*
    See TSBProtectedObjectMetadataNeededEvent
    */
    protected TSBProtectedObjectMetadataNeededEvent FOnMetadataNeeded = new TSBProtectedObjectMetadataNeededEvent();

    /*
    See TSBProtectedObjectMetadataNeededEvent
    */
    public TSBProtectedObjectMetadataNeededEvent getOnMetadataNeeded()
    {
        TSBProtectedObjectMetadataNeededEvent result = new TSBProtectedObjectMetadataNeededEvent();
        FOnMetadataNeeded.fpcDeepCopy(result);

        return result;
    }

    public void setOnMetadataNeeded(TSBProtectedObjectMetadataNeededEvent Value)
    {
        Value.fpcDeepCopy(FOnMetadataNeeded);
    }


    /*
    See TSBProtectedObjectMetadataNeededEvent
    */
    protected TSBProtectedObjectMetadataNeededEvent FOnTrailerNeeded = new TSBProtectedObjectMetadataNeededEvent();

    /*
    See TSBProtectedObjectMetadataNeededEvent
    */
    public TSBProtectedObjectMetadataNeededEvent getOnTrailerNeeded()
    {
        TSBProtectedObjectMetadataNeededEvent result = new TSBProtectedObjectMetadataNeededEvent();
        FOnTrailerNeeded.fpcDeepCopy(result);

        return result;
    }

    public void setOnTrailerNeeded(TSBProtectedObjectMetadataNeededEvent Value)
    {
        Value.fpcDeepCopy(FOnTrailerNeeded);
    }


    /* Original stream being uploaded */
    protected TElStream FSourceStream;

    /* Specifies if the object's stream should be released when this stream is destroyed */
    protected boolean FReleaseSourceStream;

    /* Length of the object's data (not including metadata and padding) */
    protected long FDocLen;

    /* Length of the window allocated for the object's data, including its padding */
    protected long FDocWindowLen;

    /* Specifies the location used for metadata */
    protected TSBProtectedObjectMetadataLocation FMetadataLocation;

    /* Prefix buffer (object header followed by the metadata block) preceding the stream's data */
    protected byte[] FPrefix;

    /* Postfix buffer (trailer metadata and padding) following the stream's data */
    protected byte[] FPostfix;

    /* Total size of the protected object */
    protected long FTotalOut;

    /* Total number of bytes read from the stream */
    protected long FWritten;

    /* Specifies whether the "write begin event" has been fired */
    protected boolean FWriteBeginFired;

    /* Specifies whether the "write end event" has been fired */
    protected boolean FWriteEndFired;

    /**
     * Each metadata block starts with a 4-byte big-endian length of its content, so every size
     * reserved for metadata adds these 4 bytes to the content length.
     */
    static int MD_LEN_PREFIX_LENGTH = 4;

    static int OBJ_LEN_PREFIX_LENGTH = 8;

    /**
     * Ignored: the length is fixed by the constructor from the region sizes.
     */
    @Override
    public void setLength(long Value)
    {

    }

    @Override
    public long getLength()
    {
        // Sum of prefix, window and postfix lengths, computed once in the constructor.
        return FTotalOut;
    }

    /**
     * Ignored: reads always continue from FWritten.
     */
    @Override
    public void setPosition(long Value)
    {

    }

    @Override
    public long getPosition()
    {
        return FWritten;
    }

    /**
     * 38 bytes: 5 fixed leading bytes, 1 location code byte, then four 8-byte big-endian fields
     * ending at offset 38.
     */
    static int PREFIX_LENGTH = 38;

    /**
     * Builds the 38-byte object header: the five fixed leading bytes, a location code at byte 5,
     * then big-endian 64-bit metadata length, window length, padding length and data length at
     * offsets 6, 14, 22 and 30. For enum ordinals 1 through 5 the location code is the ordinal
     * minus one, so ordinal 3 gives 2; any other ordinal gives 255.
     */
    protected final byte[] generateObjectHeader(TSBProtectedObjectMetadataLocation metadataLocation, long objLen, long metadataLen, long windowLen, long paddingLen)
    {
        byte[] result = new byte[0];

        int objLocID;

        result = (byte[]) (system.fpc_setlength_dynarr_generic(result, new byte[PREFIX_LENGTH], false, true));
        result[0] = ((byte)253);
        result[1] = ((byte)32);
        result[2] = ((byte)110);
        result[3] = ((byte)98);
        result[4] = ((byte)1);
        switch (metadataLocation.fpcOrdinal() - 1)
        {
            case 0 : 
                objLocID = 0;
                break;
            case 1 : 
                objLocID = 1;
                break;
            case 2 : 
                objLocID = 2;
                break;
            case 3 : 
                objLocID = 3;
                break;
            case 4 : 
                objLocID = 4;
                break;
            default:
                objLocID = 255;
        }
        result[5] = (byte)objLocID;
        obnorix.Base.SBBufferUtils.writeInt64ToByteArrayBE(metadataLen, result, 0 + 6);
        obnorix.Base.SBBufferUtils.writeInt64ToByteArrayBE(windowLen, result, 0 + 14);
        obnorix.Base.SBBufferUtils.writeInt64ToByteArrayBE(paddingLen, result, 0 + 22);
        obnorix.Base.SBBufferUtils.writeInt64ToByteArrayBE(objLen, result, 0 + 30);

        return result;
    }

    /**
     * The source's current position and size are read but the source is not moved, so it must
     * already sit on the first byte to upload and must be able to report its size.
     */
    public TElProtectedObjectUploadStream(TElStream sourceStream, TSBProtectedObjectMetadataLocation metadataLocation, int metadataPadding, long docWindowSize, int docWindowPadding, byte[] metadata, String attributes, long docLenLimit, boolean releaseSourceStream)
    {
        super();
        byte[] metadataLengthField;
        byte[] postfix;
        byte[] attrVal;

        byte[] _tmp0_ = new byte[0];
        metadataLengthField = _tmp0_;
        postfix = _tmp0_;
        attrVal = SBUtils.emptyArray();
        // Location ordinal 0 is rejected before any field is set.
        if (metadataLocation.fpcOrdinal() == 0)
        {
            throw new EElProtectedObjectUploadStreamError("Unsupported metadata location");
        }

        /* Keep pointers to the source stream */
        FSourceStream = sourceStream;
        FReleaseSourceStream = releaseSourceStream;

        /* Define actual body length */
        if (docLenLimit != 0)
        {
            // The data length is what remains from the current position, capped by a non-zero
            // limit. For example, size 1000 at position 200 gives 800, or 500 with docLenLimit
            // 500.
            long sPos = sourceStream.getPosition();
            FDocLen = SBUtils.min(docLenLimit, obnorix.Base.SBStreams.streamSize(FSourceStream) - sPos);
        }
        else
        {
            long sPos = sourceStream.getPosition();
            FDocLen = obnorix.Base.SBStreams.streamSize(FSourceStream) - sPos;
        }
        // The window is never smaller than the data. For example, 800 data bytes with
        // docWindowSize 1024 leave 224 padding zeros, while 2000 data bytes give a 2000-byte
        // window and no padding.
        FDocWindowLen = SBUtils.max(FDocLen, docWindowSize);

        /*
        Generate header, allocate metadata and padding.
        Pre-generate metadata block bytes based on selected location
        */
        long mdi = metadataPadding;
        long padi = docWindowPadding;

        // Grows the reserved sizes so the content fits with its length field. Ordinal 3 (encoded
        // attributes) and ordinal 4 (metadata) grow the prefix metadata block mdi; ordinal 5 grows
        // the trailer size padi. For example, ordinal 4 with metadataPadding 16 and 30 metadata
        // bytes gives mdi 34 and a prefix of 38 + 34 = 72.
        switch (metadataLocation.fpcOrdinal())
        {
            case 3 : 
                {
                    /* 12 is the ASN.1 UTF8String tag */
                    attrVal = SBASN1Tree.formatAttributeValue(12, obnorix.Base.SBStrUtils.strToUTF8(attributes));
                    mdi = SBUtils.max(mdi, MD_LEN_PREFIX_LENGTH + (long)(attrVal != null ? attrVal.length : 0));

                }


                break;
            case 4 : 
                {
                    mdi = SBUtils.max(mdi, MD_LEN_PREFIX_LENGTH + (long)(metadata != null ? metadata.length : 0));

                }


                break;
            case 5 : 
                {
                    padi = SBUtils.max(padi, MD_LEN_PREFIX_LENGTH + (long)(metadata != null ? metadata.length : 0));

                }


                break;
        }

        FMetadataLocation = metadataLocation;
        FPrefix = generateObjectHeader(metadataLocation, FDocLen, mdi, FDocWindowLen, padi);
        // The metadata block is allocated at mdi bytes and zeroed, then receives the length field
        // and content for the prefix locations.
        metadataLengthField = (byte[]) (system.fpc_setlength_dynarr_generic(metadataLengthField, new byte[(int)(mdi)], false, true));
        obnorix.Base.SBBufferUtils.fillChar(metadataLengthField, 0, (byte)(mdi), 0);

        switch (metadataLocation.fpcOrdinal())
        {
            case 3 : 
                {
                    // For ordinal 3 the length field is written even when the encoded attribute
                    // value is empty.
                    obnorix.Base.SBBufferUtils.writeDWordToByteArrayBE((attrVal != null ? attrVal.length : 0), metadataLengthField, 0);
                    obnorix.Base.SBBufferUtils.sbMove(attrVal, 0, metadataLengthField, MD_LEN_PREFIX_LENGTH, attrVal != null ? attrVal.length : 0);

                }


                break;
            case 4 : 
                {
                    // For ordinal 4 with null or empty metadata, nothing is written and the block
                    // stays zeroed, so its length field reads 0.
                    if ((metadata != null ? metadata.length : 0) > 0)
                    {
                        obnorix.Base.SBBufferUtils.writeDWordToByteArrayBE((metadata != null ? metadata.length : 0), metadataLengthField, 0);
                        obnorix.Base.SBBufferUtils.sbMove(metadata, 0, metadataLengthField, MD_LEN_PREFIX_LENGTH, metadata != null ? metadata.length : 0);
                    }

                }


                break;
        }


        /* Append metadata field to the header block */
        FPrefix = obnorix.Base.SBBufferUtils.sbConcatArrays(FPrefix, metadataLengthField);
        // The trailer is padi zero bytes; only ordinal 5 places initial metadata here, and read
        // may overwrite its start later.
        postfix = (byte[]) (system.fpc_setlength_dynarr_generic(postfix, new byte[(int)(padi)], false, true));
        obnorix.Base.SBBufferUtils.fillChar(postfix, 0, (byte)(padi), 0);
        if ((metadataLocation.fpcOrdinal() == 5) && ((metadata != null ? metadata.length : 0) > 0))
        {
            obnorix.Base.SBBufferUtils.writeDWordToByteArrayBE((metadata != null ? metadata.length : 0), postfix, 0);
            obnorix.Base.SBBufferUtils.sbMove(metadata, 0, postfix, MD_LEN_PREFIX_LENGTH, metadata != null ? metadata.length : 0);
        }

        /* Store pre-generated postfix */
        FPostfix = postfix;

        /* Recalculate total size */
        FTotalOut = (FPrefix != null ? FPrefix.length : 0) + (FPostfix != null ? FPostfix.length : 0) + FDocWindowLen;
        // Reading starts at the first header byte with neither event fired yet.
        FWritten = 0;
        FWriteBeginFired = false;
        FWriteEndFired = false;
    }

    @Override
    public void Destroy()
    {
        // The source is freed only when ownership was handed over in the constructor.
        if (FReleaseSourceStream)
        {
            // freeAndNil works through an array slot so it can clear the reference, and copying
            // the slot back leaves FSourceStream cleared.
            Object[] sourceStreamRef = {FSourceStream};
            SBUtils.freeAndNil(sourceStreamRef);
            FSourceStream = (TElStream)(sourceStreamRef[0]);
        }

        super.Destroy();
    }

    @Override
    public long seek(long Offset, TSBSeekOrigin Origin)
    {
        long result = 0;
        // Only reports values and never moves the stream. Origin ordinal 2 with offset 0 returns
        // the total length, ordinal 1 with offset 0 returns the current position, and every other
        // request returns 0.
        if ((Origin.fpcOrdinal() == 2) && (Offset == 0))
        {
            result = FTotalOut;
        }
        else
        {
            if ((Origin.fpcOrdinal() == 1) && (Offset == 0))
            {
                result = FWritten;
            }
            else
            {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Ignored, so the stream produces output only through read.
     */
    @Override
    public void write(byte[] Buffer, int offset, int count)
    {
        /* Writing is not supported; ignored */
    }

    /**
     * Copies up to count bytes and may cross several regions in one call, each step taking its
     * share and passing the rest on. For example, with a 72-byte prefix, a first call with count
     * 100 returns 72 header bytes followed by 28 data bytes. It returns 0 once all FTotalOut bytes
     * have been served.
     */
    @Override
    public int read(byte[] buffer, int offset, int count)
    {
        int result = 0;
        int inBlockLen;
        int mLen;
        int pLen;
        byte[] tmpBuf;

        byte[] _tmp0_ = new byte[0];
        tmpBuf = _tmp0_;
        result = 0;

        /* Define metadata and padding length */
        mLen = FPrefix != null ? FPrefix.length : 0;
        pLen = FPostfix != null ? FPostfix.length : 0;

        /* Write header */
        if ((count > 0) && (mLen > FWritten))
        {
            // The min never exceeds count, so the int cast keeps the value.
            inBlockLen = (int)(SBUtils.min(mLen - FWritten, count));
            obnorix.Base.SBBufferUtils.sbMove(FPrefix, (int)(FWritten), buffer, offset, inBlockLen);
            FWritten += inBlockLen;
            result += inBlockLen;
            offset += inBlockLen;
            count -= inBlockLen;
        }

        /* Write document body */
        if ((count > 0) && (mLen + FDocLen > FWritten))
        {
            // The begin event fires once, just before the first data byte. The flag is set in
            // finally so a throwing handler is not called again on the next read.
            if (!FWriteBeginFired)
            {
                try
                {
                    if (FOnObjectWriteBegin.method.code != null)
                    {
                        FOnObjectWriteBegin.invoke(this);
                    }

                }
                finally
                {
                    FWriteBeginFired = true;
                }
            }

            // The body share is limited to the remaining body bytes. Position arithmetic advances
            // by the number of bytes actually read.
            inBlockLen = (int)(SBUtils.min(mLen + FDocLen - FWritten, count));
            int got = 0;
            int n;
            // One source read may return fewer bytes than asked, so this loops until the share is
            // filled or the source returns 0 or less. If the source runs dry early, count stays
            // above zero and the padding step below zero-fills from the current position, keeping
            // the declared size.
            while ((got < inBlockLen) && ((n = FSourceStream.read(buffer, offset + got, inBlockLen - got)) > 0))
            {
                got += n;
            }
            inBlockLen = got;
            if (inBlockLen > 0)
            {
                if (FOnObjectWrite.method.code != null)
                {
                    // The handler gets a copy of exactly the bytes just read, passed with offset 0
                    // and their length.
                    FOnObjectWrite.invoke(this, obnorix.Base.SBBufferUtils.cloneArray(buffer, offset, inBlockLen), 0, inBlockLen);
                }

            }

            result += inBlockLen;
            FWritten += inBlockLen;
            offset += inBlockLen;
            count -= inBlockLen;
        }

        /* Write padding */
        if ((count > 0) && (FDocWindowLen + mLen > FWritten))
        {
            // Zeros run from the end of the data to the end of the window. For example, a 72-byte
            // prefix and 1024-byte window put the padding between positions 872 and 1096 when 800
            // data bytes were read.
            inBlockLen = (int)(SBUtils.min(FDocWindowLen + mLen - FWritten, count));
            tmpBuf = (byte[]) (system.fpc_setlength_dynarr_generic(tmpBuf, new byte[inBlockLen], false, true));
            obnorix.Base.SBBufferUtils.fillChar(tmpBuf, 0, (byte)(tmpBuf != null ? tmpBuf.length : 0), 0);
            obnorix.Base.SBBufferUtils.sbMove(tmpBuf, 0, buffer, offset, tmpBuf != null ? tmpBuf.length : 0);
            result += inBlockLen;
            FWritten += inBlockLen;
            offset += inBlockLen;
            count -= inBlockLen;
        }

        /* Write metadata trailer */
        if ((count > 0) && (FDocWindowLen + mLen + pLen > FWritten))
        {
            // The end event and trailer content are produced once, before the first trailer byte
            // is copied, so the trailer is fixed from then on.
            if (!FWriteEndFired)
            {
                try
                {
                    if (FOnObjectWriteEnd.method.code != null)
                    {
                        FOnObjectWriteEnd.invoke(this);
                    }


                    {
                        byte[] mdVal = new byte[0];

                        mdVal = SBUtils.emptyArray();
                        // Location ordinal 5 asks OnMetadataNeeded and ordinal 4 asks
                        // OnTrailerNeeded; other locations leave mdVal empty.
                        if ((FMetadataLocation.fpcOrdinal() == 5) && (FOnMetadataNeeded.method.code != null))
                        {
                            mdVal = FOnMetadataNeeded.invoke(this);
                        }
                        else
                        {
                            if ((FMetadataLocation.fpcOrdinal() == 4) && (FOnTrailerNeeded.method.code != null))
                            {
                                mdVal = FOnTrailerNeeded.invoke(this);
                            }
                        }

                        // The content plus its 4-byte length must fit in the trailer reserved by
                        // the constructor. With pLen 64, up to 60 bytes fit and 61 throw. Because
                        // of finally, a retry does not rebuild the trailer.
                        if ((mdVal != null ? mdVal.length : 0) + MD_LEN_PREFIX_LENGTH > pLen)
                        {
                            throw new EElProtectedObjectUploadStreamError("Metadata is too large to fit in allocated window");
                        }

                        /* this would require allocation of bigger buffers */
                        obnorix.Base.SBBufferUtils.writeDWordToByteArrayBE((mdVal != null ? mdVal.length : 0), FPostfix, 0);
                        obnorix.Base.SBBufferUtils.sbMove(mdVal, 0, FPostfix, MD_LEN_PREFIX_LENGTH, mdVal != null ? mdVal.length : 0);

                    }

                }
                finally
                {
                    FWriteEndFired = true;
                }
            }

            // The trailer offset is the position minus prefix and window. For example, with 72 +
            // 1024 = 1096 bytes before the trailer, FWritten 1100 copies from trailer offset 4.
            inBlockLen = (int)(SBUtils.min(FDocWindowLen + mLen + pLen - FWritten, count));
            obnorix.Base.SBBufferUtils.sbMove(FPostfix, (int)(FWritten - mLen - FDocWindowLen), buffer, offset, inBlockLen);
            result += inBlockLen;
            FWritten += inBlockLen;
        }

        return result;
    }

    /**
     * Leaves every field at its default: no source stream, null prefix and postfix, and zero
     * lengths.
     */
    public TElProtectedObjectUploadStream()
    {
        super();


    }
    public static void fpc_init_typed_consts_helper()
    {
    }
    static
    {
        // Runs the empty helper once, when the class loads.
        fpc_init_typed_consts_helper();
    }
}
