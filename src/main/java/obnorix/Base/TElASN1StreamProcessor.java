/*
 * Drives an ASN.1 parse over either a byte array or a stream and reports the tag tree through
 * three optional handlers: tag begin, tag data and tag end. Each processBuffer or processStream
 * call borrows a parser from a shared factory and pushes a virtual root record onto FStack. It
 * stores its input in the shared fields, runs the parser, closes any tags still open, then empties
 * the stack and returns the root and the parser to their pools. openChildTag and closeCurrentTag
 * keep FStack as the path from the root to the current tag, so each record knows its parent, depth
 * and index among its siblings. Tag records come from a private pool unless the global tag cache
 * is enabled.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElASN1StreamProcessor extends TSBBaseObject
{
    /**
     * Length of the caller's data starting at FInputOffset when parsing a buffer; it is also
     * handed to the parser as its data limit.
     */
    protected long FBufferLength;
    protected boolean FOnePassMode;
    /**
     * When set, closing a tag that leaves at most the root on the stack marks the data as
     * processed with nothing left.
     */
    protected boolean FSingleLoad;
    /**
     * Starts empty; allocateTmpBufferIfNeeded gives it a fixed length on first need, and Destroy
     * releases it.
     */
    protected byte[] FTmpBuffer;
    protected long FCurrOffset;
    protected int FMaxSimpleTagLength;
    protected int FLastHeaderLen;
    protected boolean FLastHeaderUndefLen;
    protected TElStream FInputStream;
    /**
     * Number of stream bytes to parse, or -1 for no limit, which is used when the caller passes
     * zero or less.
     */
    protected long FInputStreamCount;
    protected long FMaxStreamPos;
    protected TElASN1TagInfoFactory FLocalTagFactory;

    /**
     * Path from the virtual root at index 0 to the innermost open tag; the drain loops stop at one
     * entry, so the root never passes through closeCurrentTag.
     */
    protected ArrayList FStack;

    /**
     * Base of the input: the array offset for buffers, or the stream position at the start of a
     * stream parse that is not one-pass.
     */
    protected long FInputOffset;
    protected byte[] FBuffer;
    protected boolean FDataProcessed;
    /**
     * Set to 0 together with FDataProcessed once a single-load parse has finished its top-level
     * element.
     */
    protected long FSizeLeft;

    protected TSBASN1StreamProcessorTagBeginEvent FOnTagBegin;
    protected TSBASN1StreamProcessorTagDataEvent FOnTagData;
    protected TSBASN1StreamProcessorTagEndEvent FOnTagEnd;

    /**
     * Pushes a new record as a child of the current stack top. With a definite length, the
     * record's size is aSize and its content size is aSize minus aHeaderSize, so 10 and 2 give 8;
     * an indefinite length sets both to 0. The skip flag comes from the parent, and the begin
     * handler runs only when it is clear. The handler may set the flag through the TSBBoolean
     * passed to it, and children then inherit it.
     */
    protected final void openChildTag(int aTagID, boolean aConstrained, long aOffset, long aSize, boolean aUndefSize, int aHeaderSize)
    {
        TElASN1TagInfo aTagInfo;
        TSBBoolean aSkipContent = new TSBBoolean();
        int aTagIndex;
        aTagInfo = activeASN1TagInfoFactory().getTagInfo();
        aTagInfo.FTagID = aTagID;
        aTagInfo.FConstrained = aConstrained;
        aTagInfo.FOffset = aOffset;
        aTagInfo.FUndefSize = aUndefSize;
        aTagInfo.FHeaderSize = aHeaderSize;
        if (!aTagInfo.FUndefSize)
        {
            aTagInfo.FSize = aSize;
            aTagInfo.FContentSize = aSize - aHeaderSize;
        }
        else
        {
            aTagInfo.FSize = 0;
            aTagInfo.FContentSize = 0;
        }
        // Depth is the stack count before the push, so a direct child of the virtual root has
        // depth 1.
        aTagInfo.FDepth = FStack.getCount();
        TSBObject.assign((Object) null).fpcDeepCopy(aTagInfo.FData);
        TSBBoolean.assign(false).fpcDeepCopy(aSkipContent);
        if (FStack.getCount() != 0)
        {
            aTagInfo.FParent = ((TElASN1TagInfo)(FStack.getItem(FStack.getCount() - 1)));
            TSBBoolean.assign(aTagInfo.FParent.FSkipContent).fpcDeepCopy(aSkipContent);
            // Siblings are numbered 0, 1, 2 in the order they open, from the parent's running
            // counter.
            aTagIndex = aTagInfo.FParent.FNextChildIndex;
            aTagInfo.FParent.FNextChildIndex++;
        }
        else
        {
            aTagInfo.FParent = null;
            aTagIndex = 0;
        }
        aTagInfo.FIndex = aTagIndex;
        // Pushed before the begin event, so the record is already on the stack while the handler
        // runs.
        FStack.add_2(aTagInfo);
        if (TSBBoolean.not(aSkipContent))
        {
            if (FOnTagBegin.method.code != null)
                FOnTagBegin.invoke(this, aTagInfo, aSkipContent);
        }
        // Stores the flag as the handler left it, which is what this tag's children will inherit.
        aTagInfo.FSkipContent = TSBBoolean.assign(aSkipContent);
    }

    /**
     * Pops the innermost tag and raises error 513 if the stack is empty. The end event fires
     * unless the parent skips content. A tag that was itself set to skip still gets its end event,
     * while its descendants get none. The record goes back to the pool and is reset after the
     * event, so handlers must not keep it.
     */
    protected final void closeCurrentTag()
    {
        TElASN1TagInfo aTagInfo;
        if (FStack.getCount() <= 0)
            throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
        aTagInfo = ((TElASN1TagInfo)(FStack.getItem(FStack.getCount() - 1)));
        if ((aTagInfo.FParent == null) || (!aTagInfo.FParent.FSkipContent))
        {
            if (FOnTagEnd.method.code != null)
                FOnTagEnd.invoke(this, aTagInfo);
        }
        FStack.removeAt(FStack.getCount() - 1);
        TElASN1TagInfo[] aTagInfoRef = {aTagInfo};
        activeASN1TagInfoFactory().releaseTagInfo(aTagInfoRef);
        aTagInfo = aTagInfoRef[0];
        if ((FStack.getCount() <= 1) && (FSingleLoad))
        {
            FDataProcessed = true;
            FSizeLeft = 0;
        }
    }

    /**
     * Uses the local factory when the constructor created one, and otherwise the global factory
     * from SBASN1Tree.
     */
    protected final TElASN1TagInfoFactory activeASN1TagInfoFactory()
    {
        TElASN1TagInfoFactory result;
        result = FLocalTagFactory == null ? SBASN1Tree.asn1TagInfoFactory() : FLocalTagFactory;
        return result;
    }

    /**
     * Returns a copy of the stored handler, and the setter copies into the stored one, so edits to
     * the returned object have no effect until it is set back.
     */
    public TSBASN1StreamProcessorTagBeginEvent getOnTagBegin()
    {
        TSBASN1StreamProcessorTagBeginEvent aStub = new TSBASN1StreamProcessorTagBeginEvent();
        FOnTagBegin.fpcDeepCopy(aStub);
        return aStub;
    }

    public void setOnTagBegin(TSBASN1StreamProcessorTagBeginEvent value)
    {
        value.fpcDeepCopy(FOnTagBegin);
    }

    public TSBASN1StreamProcessorTagDataEvent getOnTagData()
    {
        TSBASN1StreamProcessorTagDataEvent aStub = new TSBASN1StreamProcessorTagDataEvent();
        FOnTagData.fpcDeepCopy(aStub);
        return aStub;
    }

    public void setOnTagData(TSBASN1StreamProcessorTagDataEvent value)
    {
        value.fpcDeepCopy(FOnTagData);
    }

    public TSBASN1StreamProcessorTagEndEvent getOnTagEnd()
    {
        TSBASN1StreamProcessorTagEndEvent aStub = new TSBASN1StreamProcessorTagEndEvent();
        FOnTagEnd.fpcDeepCopy(aStub);
        return aStub;
    }

    public void setOnTagEnd(TSBASN1StreamProcessorTagEndEvent value)
    {
        value.fpcDeepCopy(FOnTagEnd);
    }

    public TElASN1StreamProcessor()
    {
        FOnTagBegin = new TSBASN1StreamProcessorTagBeginEvent();
        FOnTagData = new TSBASN1StreamProcessorTagDataEvent();
        FOnTagEnd = new TSBASN1StreamProcessorTagEndEvent();

        FStack = new ArrayList();
        FTmpBuffer = new byte[0];
        // The local factory serves only this processor, so its locking is turned off.
        if (!SBASN1Tree.G_ASN1UseGlobalTagCache)
        {
            FLocalTagFactory = new TElASN1TagInfoFactory();
            FLocalTagFactory.setThreadSafe(false);
        }
    }

    @Override
    public void Destroy()
    {
        if (FStack != null)
            FStack.clear();
        reset();
        Object[] aStackRef = {FStack};
        SBUtils.freeAndNil(aStackRef);
        FStack = (ArrayList)aStackRef[0];
        // Only a factory created locally is freed; the global one is left alone.
        if (FLocalTagFactory != null)
        {
            Object[] aFactoryRef = {FLocalTagFactory};
            SBUtils.freeAndNil(aFactoryRef);
            FLocalTagFactory = (TElASN1TagInfoFactory)aFactoryRef[0];
        }
        byte[][] aBufferRef = {FTmpBuffer};
        SBUtils.releaseArray(aBufferRef);
        FTmpBuffer = aBufferRef[0];
        super.Destroy();
    }

    /**
     * Returns each record on the stack to the active factory, then empties the stack and turns
     * one-pass mode off.
     */
    public final void reset()
    {
        TElASN1TagInfo aTagInfo;
        for (int i = 0, stop = FStack.getCount() - 1; i <= stop; i++)
        {
            aTagInfo = ((TElASN1TagInfo)(FStack.getItem(i)));
            TElASN1TagInfo[] aTagInfoRef = {aTagInfo};
            activeASN1TagInfoFactory().releaseTagInfo(aTagInfoRef);
        }
        FStack.clear();
        FOnePassMode = false;
    }

    public final int processBuffer(byte[] aData, int aDataOffset, int aLength)
    {
        int result;
        result = processBuffer(aData, aDataOffset, aLength, false);
        return result;
    }

    /**
     * Parses aLength bytes of aData from aDataOffset. It returns the count of bytes consumed, read
     * from FCurrOffset, or -1 if the parser throws and the default handler does not rethrow.
     */
    public final int processBuffer(byte[] aData, int aDataOffset, int aLength, boolean aSingleLoad)
    {
        int result;
        TElASN1Parser aParser;
        TElASN1TagInfo aRootTagInfo;
        FSingleLoad = aSingleLoad;
        aParser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserSPArray.class);
        try
        {
            {
                FInputStream = null;
                aRootTagInfo = activeASN1TagInfoFactory().getTagInfo();
                try
                {
                    aRootTagInfo.FVirtualRoot = true;
                    FStack.add_2(aRootTagInfo);
                    ((TElASN1ParserSPArray)(aParser)).FParent = this;
                    aParser.setRaiseOnEOC(true);
                    aParser.setMaxSimpleTagLength(0);
                    FBuffer = aData;
                    FInputOffset = aDataOffset;
                    FBufferLength = aLength;
                    FOnePassMode = false;
                    // The parser may read no more than the caller's length.
                    aParser.setMaxDataLength(FBufferLength);
                    aParser.setAsyncDataMode(true);
                    aParser.setSingleLoad(FSingleLoad);
                    FCurrOffset = 0;
                    try
                    {
                        aParser.parse();
                        result = (int)(FCurrOffset);
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            throw e;
                        result = -1;
                    }
                    // On success, tags the data left open are closed one by one, each firing its
                    // end event; the root stays for the finally block.
                    if (result >= 0)
                        while (FStack.getCount() > 1)
                            closeCurrentTag();
                    FBuffer = new byte[0];
                }
                finally
                {
                    // Runs on success and on failure, so the stack is empty and the root is back
                    // in its pool when the method exits.
                    FStack.clear();
                    TElASN1TagInfo[] aRootTagInfoRef = {aRootTagInfo};
                    activeASN1TagInfoFactory().releaseTagInfo(aRootTagInfoRef);
                    aRootTagInfo = aRootTagInfoRef[0];
                }
            }
        }
        finally
        {
            // The parser goes back to its factory even when parsing throws.
            TElASN1Parser[] aParserRef = {aParser};
            SBASN1.asn1ParserFactory().releaseASN1Parser(aParserRef);
            aParser = aParserRef[0];
        }
        return result;
    }

    public final long processStream(TElStream aStream, long aCount, boolean aOnePassMode)
    {
        long result;
        result = processStream(aStream, aCount, aOnePassMode, false);
        return result;
    }

    /**
     * Parses from aStream's current position, reading up to aCount bytes, or with no byte limit
     * when aCount is zero or less. It returns the count of bytes consumed, or -1 when an exception
     * is handled without rethrowing.
     */
    public final long processStream(TElStream aStream, long aCount, boolean aOnePassMode, boolean aSingleLoad)
    {
        long result;
        TElASN1Parser aParser;
        TElASN1TagInfo aRootTagInfo;

        FSingleLoad = aSingleLoad;
        aParser = SBASN1.asn1ParserFactory().getASN1Parser(TElASN1ParserSPStream.class);
        try
        {
            {
                aRootTagInfo = activeASN1TagInfoFactory().getTagInfo();
                try
                {
                    aRootTagInfo.FVirtualRoot = true;
                    FStack.add_2(aRootTagInfo);
                    ((TElASN1ParserSPStream)(aParser)).FParent = this;
                    aParser.setRaiseOnEOC(true);
                    aParser.setMaxSimpleTagLength(0);
                    FInputStream = aStream;
                    result = -1;
                    // -1 means unlimited, and the parser then gets SB_ASN1_MAXINT64 as its
                    // maximum.
                    if (aCount <= 0)
                        FInputStreamCount = -1;
                    else
                        FInputStreamCount = aCount;
                    FOnePassMode = aOnePassMode;
                    FBuffer = new byte[0];
                    if (FInputStreamCount == -1)
                        aParser.setMaxDataLength(SBASN1Tree.SB_ASN1_MAXINT64);
                    else
                        aParser.setMaxDataLength(FInputStreamCount);
                    aParser.setAsyncDataMode(true);
                    aParser.setSingleLoad(FSingleLoad);
                    // Outside one-pass mode, the starting stream position is recorded as the base
                    // offset.
                    if (!aOnePassMode)
                        FInputOffset = aStream.getPosition();
                    FCurrOffset = 0;
                    try
                    {
                        aParser.parse();
                        result = FCurrOffset;
                    }
                    catch (Exception e)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            throw e;
                    }
                    if (result >= 0)
                        while (FStack.getCount() > 1)
                            closeCurrentTag();
                    // Drops the reference to the caller's stream once parsing ends.
                    FInputStream = null;
                }
                finally
                {
                    FStack.clear();
                    TElASN1TagInfo[] aRootTagInfoRef = {aRootTagInfo};
                    activeASN1TagInfoFactory().releaseTagInfo(aRootTagInfoRef);
                    aRootTagInfo = aRootTagInfoRef[0];
                }
            }
        }
        finally
        {
            TElASN1Parser[] aParserRef = {aParser};
            SBASN1.asn1ParserFactory().releaseASN1Parser(aParserRef);
            aParser = aParserRef[0];
        }
        return result;
    }

    /**
     * Allocates SB_ASN1SP_TMP_BUFFER_LENGTH bytes only while the buffer is null or empty, so
     * repeated calls keep the same buffer.
     */
    protected final void allocateTmpBufferIfNeeded()
    {
        if ((FTmpBuffer == null ? 0 : FTmpBuffer.length) == 0)
            FTmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTmpBuffer, new byte[SBASN1Tree.SB_ASN1SP_TMP_BUFFER_LENGTH], false, true);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
