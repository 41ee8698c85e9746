/*
 * Builds a PKCS#7 compressed-data message around caller data and writes it to a byte buffer or a
 * stream. The array path compresses the whole input in memory through SBZlib in compressContent
 * and keeps both the last input and its compressed form, so the same input again skips
 * recompression; the message then takes the cached result. The stream path wraps the input in a
 * zlib compressing stream that the message reads from while saving, and that stream's progress is
 * forwarded to the processor's own progress event. Compression level, fragment size, inner content
 * type and the undefined-size flag are shared settings applied to each message.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageCompressor extends TElMessageProcessor
{
    /**
     * zlib level used by both compression paths; 6 by default.
     */
    int FCompressionLevel;
    int FFragmentSize;
    byte[] FContentType;
    boolean FUseUndefSize;
    /**
     * Copy of the last input compressed by compressContent; together with FCompressedContent it
     * forms a one-entry cache.
     */
    byte[] FContentToCompress;
    /**
     * Compressed form of FContentToCompress, trimmed to its exact length.
     */
    byte[] FCompressedContent;
    /**
     * Output is produced in two parts: compressEx writes the body into a buffer sized for the
     * input, and finalizeCompressionEx writes the closing bytes into a second buffer covering the
     * unused space. Those closing bytes are then appended after the body, and the result is
     * trimmed to the combined length.
     */
    protected final void compressContent(byte[] content, int level)
    {
        TZlibContext compressionContext = new TZlibContext();
        byte[] outBuffer = null;
        byte[] inBuffer = null;
        int contentSize = 0;
        int outSize = 0;
        int outCount = 0;
        int tempSize = 0;
        if (content != null)
            contentSize = content.length;
        else
            contentSize = 0;
        
        if ((FCompressedContent != null ? FCompressedContent.length : 0) > 0)
        {
            // The cache is used only when a previous result exists and the new content has the
            // same length and bytes; an empty previous result always forces compression.
            if (((FContentToCompress != null ? FContentToCompress.length : 0) != contentSize) || !SBBufferUtils.compareMem(content, 0, FContentToCompress, 0, contentSize))
            {
                // recompression is required
            }
            else
            {
                return; // previous results are OK
            }
        }
        
        
        // The input is copied so that later changes to the caller's array cannot make the cache
        // match output from different bytes.
        FContentToCompress = new byte[contentSize];
        
        SBBufferUtils.sbMove(content, 0, FContentToCompress, 0, contentSize);
        
        
        // For 1000 input bytes this gives 1000/5 + 1000 + 128 = 1328; the integer division drops
        // any remainder.
        FCompressedContent = (byte[]) system.fpc_setlength_dynarr_generic(FCompressedContent, new byte[contentSize / 5 + contentSize + 128], false, true);
        // the output buffer holds the source size plus a fifth of it plus 128 bytes
        
        outBuffer = FCompressedContent;
        
        outSize = outBuffer != null ? outBuffer.length : 0;
        
        SBZlib.initializeCompressionEx(compressionContext, level, -13);
        
        
        byte[][] outBufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufferRef, 0);
        outBufferRef[0] = outBuffer;
        
        // Sizes travel in one-element arrays as by-reference parameters; the code then treats
        // outSize as the number of body bytes in outBuffer, and outBuffer is read back from its
        // holder.
        int[] outSizeRef = new int[]{outSize};
        SBZlib.compressEx(compressionContext, content,
            contentSize, outBufferRef, outSizeRef, false);
        
        outBuffer = outBufferRef[0];
        FCompressedContent = outBuffer;
        
        outSize = outSizeRef[0];
        
        
        // The second buffer is the space left after the body, e.g. 1328 - 900 = 428 bytes for a
        // 900-byte body; tempSize comes back as the number of closing bytes produced.
        inBuffer = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[(outBuffer != null ? outBuffer.length : 0) - outSize], false, true);
        tempSize = inBuffer != null ? inBuffer.length : 0;
        
        byte[][] inBufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(inBufferRef, 0);
        inBufferRef[0] = inBuffer;
        
        int[] tempSizeRef = new int[]{tempSize};
        SBZlib.finalizeCompressionEx(compressionContext, inBufferRef,
            tempSizeRef);
        
        inBuffer = inBufferRef[0];
        
        tempSize = tempSizeRef[0];
        
        
        
        // The closing bytes go right after the body, and outCount becomes the final length of
        // FCompressedContent.
        SBBufferUtils.sbMove(inBuffer, 0, outBuffer, outSize, tempSize);
        outCount = outSize + tempSize;
        
        
        FCompressedContent = (byte[]) system.fpc_setlength_dynarr_generic(FCompressedContent, new byte[outCount], false, true);
        
        // clean up
        byte[][] releaseRef = new byte[1][];
        system.fpc_initialize_array_dynarr(releaseRef, 0);
        releaseRef[0] = inBuffer;
        // Only the temporary second buffer is released; FCompressedContent stays as the cache.
        SBUtils.releaseArray(releaseRef);
        inBuffer = releaseRef[0];
    }

    protected final TElStream createCompressingStream(TElStream input)
    {
        TElStream result = null;
        // The stream's progress handler is bound by method name and parameter types, so
        // onCompressingStreamProgress must keep its name and signature for the binding to match.
        result = new TElZlibCompressingStream(input, this.FCompressionLevel, 0);
        
        
        ((TElZlibCompressingStream) result).setOnProgress(new TSBProgressEvent(this,
            "onCompressingStreamProgress", new Class[]{TObject.class, long.class,
            long.class, TSBBoolean.class}));
        return result;
    }

    protected final void onCompressingStreamProgress(TObject Sender,
        long Current, long Total, TSBBoolean Cancel)
    {
        // Cancel is reset to false before the listener runs, so it stays false unless a handler
        // sets it; with no handler assigned, only the reset happens.
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        
        if (this.FOnProgress.method.code != null)
        {
            FOnProgress.invoke(this, Current, Total, Cancel); 
        }
    }

    public TElMessageCompressor(TSBBaseObject owner)
    {
        super();
        // Defaults are level 6, 64 KiB fragments, undefined-size encoding on, an empty inner
        // content type and an empty cache.
        FCompressionLevel = 6;
        FFragmentSize = 65536;
        FContentType = SBUtils.emptyArray();
        FUseUndefSize = true;
        FContentToCompress = new byte[0];
        FCompressedContent = new byte[0];
    }

    public TElMessageCompressor()
    {
        this(null);
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    // public part
    public final int compress(byte[] data, int dataOffset, int dataSize, byte[] buffer, int offset, TSBInteger bufferSize)
    {
        int result = 0;
        byte[] tempData = new byte[0];
        byte[] tempBuffer = new byte[0];
        // A whole array with no offset is cloned as is; otherwise exactly dataSize bytes from
        // dataOffset are copied, so the message is built from a private copy either way.
        if ((dataOffset <= 0) && ((data != null ? data.length : 0) == dataSize))
        {
            tempData = SBBufferUtils.cloneArray(data);
        }
        else
        {
            tempData = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[dataSize], false, true);
            SBBufferUtils.sbMove(data, dataOffset, tempData, 0, dataSize);
        }
        try
        {
            // Output is staged in a temporary array of bufferSize bytes. bufferSize is passed on
            // by reference and is copied to buffer at offset only when the result is 0 and the
            // size is positive.
            tempBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tempBuffer, new byte[TSBInteger.assign(bufferSize)], false, true);
            result = this.compress(tempData, tempBuffer, bufferSize);
            if ((result == 0) && TSBInteger.greater(bufferSize, 0))
                SBBufferUtils.sbMove(tempBuffer, 0, buffer, offset, TSBInteger.assign(bufferSize));
        }
        finally
        {
            // The temporary arrays are released on every exit, including exceptions.
            byte[][] tempDataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDataRef, 0);
            tempDataRef[0] = tempData;
            byte[][] tempBufferRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tempBufferRef, 0);
            tempBufferRef[0] = tempBuffer;
            SBUtils.releaseArrays(tempDataRef, tempBufferRef);
            tempData = tempDataRef[0];
            tempBuffer = tempBufferRef[0];
        }
        
        return result;
    }

    /**
     * Compresses input and saves the resulting message into output, with outputSize handed to
     * saveToBuffer by reference. Returns 0 on success and 8196 when saveToBuffer returns false;
     * the message is freed in every case.
     */
    public final int compress(byte[] input, byte[] output, TSBInteger outputSize)
    {
        int result = 0;
        
        SBUtils.checkLicenseKey();
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
        {
            SBMessages.tickCounter();
        }
        
        TElPKCS7Message message = new TElPKCS7Message();
        
        message.setContentType(TSBPKCS7ContentType.ctCompressedData);
        try
        {
            TElPKCS7CompressedData comprData = message.getCompressedData();
            
            // Settings are copied onto the message before the content is compressed, and the
            // content type is cloned so the message does not share the field's array.
            comprData.setContentType(SBBufferUtils.cloneArray(FContentType));
            comprData.setFragmentSize(FFragmentSize);
            message.setUseUndefSize(FUseUndefSize);
            // compress data
            this.compressContent(input, this.FCompressionLevel);
            // data is compressed, put it into the message
            comprData.getDataSource().init(this.FCompressedContent);
            // save message to buffer            
            if (!(message.saveToBuffer(output, outputSize)))
                result = 8196;
        }
        finally
        {
            
            // freeAndNil takes the object through a holder, and the reference is read back so
            // message reflects what it left there.
            java.lang.Object[] messageRef = new java.lang.Object[1];
            messageRef[0] = message;
            SBUtils.freeAndNil(messageRef);
            message = (TElPKCS7Message) messageRef[0];
        }
        
        return result;
    }

    /**
     * The result stays 0; failures surface only as exceptions from the calls made here.
     */
    public final int compress(TElStream input, TElStream output,
        long inputSize)
    {
        int result = 0;
        
        SBUtils.checkLicenseKey();
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
        {
            SBMessages.tickCounter();
        }
        
        TElPKCS7Message message = new TElPKCS7Message();
        message.setContentType(TSBPKCS7ContentType.ctCompressedData);
        TElStream compressingStream = createCompressingStream(input);
        try
        {
            
            TElPKCS7CompressedData comprData = message.getCompressedData();
            comprData.setContentType(SBBufferUtils.cloneArray(FContentType));
            comprData.setFragmentSize(FFragmentSize);
            message.setUseUndefSize(FUseUndefSize);
            // The message pulls compressed bytes from compressingStream while saveToStream runs,
            // so input is consumed only during saving.
            comprData.getDataSource().init(compressingStream, true);
            // save message to stream
            message.saveToStream(output);
        }
        finally
        {
            // The message is freed before the compressing stream it was reading from.
            java.lang.Object[] objectRef = new java.lang.Object[1];
            objectRef[0] = message;
            SBUtils.freeAndNil(objectRef);
            message = (TElPKCS7Message) objectRef[0];
            objectRef[0] = compressingStream;
            SBUtils.freeAndNil(objectRef);
            compressingStream = (TElStream) objectRef[0];
        }
        
        return result;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    public byte[] getContentType()
    {
        return FContentType;
    }

    public int getFragmentSize()
    {
        return FFragmentSize;
    }

    public boolean getUseUndefSize()
    {
        return FUseUndefSize;
    }

    public void setCompressionLevel(int newFCompressionLevel)
    {
        FCompressionLevel = newFCompressionLevel;
    }

    public void setFragmentSize(int newFFragmentSize)
    {
        FFragmentSize = newFFragmentSize;
    }

    public void setUseUndefSize(boolean newFUseUndefSize)
    {
        FUseUndefSize = newFUseUndefSize;
    }

    /**
     * Stores a copy so later changes to the caller's array do not alter the setting;
     * getContentType returns the stored array itself.
     */
    public final void setContentType(byte[] Value)
    {
        FContentType = SBBufferUtils.cloneArray(Value);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
