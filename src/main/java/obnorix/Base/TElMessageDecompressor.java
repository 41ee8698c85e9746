/*
 * Reads a PKCS#7 message, accepts it only when it carries compressed data, records its inner
 * content type and decompresses the content into a caller buffer or an output stream. For buffers,
 * decompressContent runs SBZlib with zLibOutput as the output callback. That callback counts every
 * produced byte in FZLibTotal but spools only up to FZLibLimit into FZLibSpool, and the caller's
 * size parameter then reports the exact decompressed size, whether or not it fit. For streams, a
 * zlib decompressing stream is read in 32 KiB chunks and copied to the output, with its progress
 * forwarded to the processor's own event. Load and content-type failures are returned as numeric
 * codes.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageDecompressor extends TElMessageProcessor
{
    /**
     * Inner content type of the last compressed message loaded; null until one has been loaded.
     */
    byte[] FContentType;
    /**
     * Holds decompressed bytes during one decompressContent call and is emptied when that call
     * ends.
     */
    byte[] FZLibSpool;
    /**
     * Caller's buffer size for the current call; bytes beyond it are counted but not kept.
     */
    private int FZLibLimit;
    /**
     * Total bytes produced, including those not kept; being 64-bit, it keeps counting past the int
     * range.
     */
    private long FZLibTotal;
    /**
     * Called with each produced chunk and always returns true. E.g. with limit 100, a 90-byte
     * spool and count 30, the total grows by 30 but only 10 bytes are appended. It is bound by
     * name and parameter types, so its name and signature must stay as they are.
     */
    final boolean zLibOutput(byte[] data, int count, TObject sender)
    {
        boolean result = false;
        int totalSize = FZLibSpool != null ? FZLibSpool.length : 0;
        
        if (count > 0)
            FZLibTotal += count;
        // only the part that fits into the caller's buffer is kept
        int toCopy = Math.min(count, Math.max(0, FZLibLimit - totalSize));
        if (toCopy > 0)
        {
            FZLibSpool = (byte[]) system.fpc_setlength_dynarr_generic(this.FZLibSpool, new byte[totalSize + toCopy], false, true);
            
            SBBufferUtils.sbMove(data, 0, this.FZLibSpool, totalSize, toCopy);
        }
        
        
        result = true;
        
        return result;
    }

    protected final boolean decompressContent(byte[] content, byte[] buffer, TSBInteger bufferSize) throws java.lang.ClassNotFoundException
    {
        boolean result = false;
        TZlibContext decompressionContext = new TZlibContext();
        
        // Per-call state is reset first because these fields are shared across calls; a negative
        // bufferSize gives a limit of 0.
        FZLibSpool = new byte[0];
        FZLibTotal = 0;
        FZLibLimit = Math.max(0, TSBInteger.assign(bufferSize));
        result = true;
        
        SBZlib.initializeDecompressionEx(decompressionContext, true);
        // Class.forName("[B") names byte[] for the reflective binding, which is why this method
        // declares ClassNotFoundException.
        SBZlib.decompressEx(decompressionContext, content, content != null ? content.length : 0, new TSBZLibOutputFunc(this, "zLibOutput", new Class[]{Class.forName("[B"), int.class, TObject.class}), null);
        
        
        SBZlib.finalizeDecompressionEx(decompressionContext);
        
        // The total is capped at Integer.MAX_VALUE before being reported through the int-sized
        // bufferSize.
        int requiredSize = (int) Math.min(FZLibTotal, (long) Integer.MAX_VALUE);
        // The call fails when the buffer is smaller than the output or more was produced than the
        // limit, and bufferSize then becomes the size needed. E.g. a size of 50 with 80 bytes
        // produced sets 80 and returns false, so the caller can retry with an 80-byte buffer.
        if (TSBInteger.lower(bufferSize, requiredSize) || (FZLibTotal > FZLibLimit))
        {
            TSBInteger.assign(requiredSize).fpcDeepCopy(bufferSize);
            
            result = false;
        }
        else
        {
            // On success bufferSize is narrowed to the exact output size, and that many spooled
            // bytes are copied into buffer.
            TSBInteger.assign(requiredSize).fpcDeepCopy(bufferSize);
            SBBufferUtils.sbMove(this.FZLibSpool, 0, buffer, 0,
                TSBInteger.assign(bufferSize));
            
            
        }
        // Drops the spool so that decompressed data is not held between calls.
        FZLibSpool = new byte[0];
        return result;
    }

    protected final TElStream createDecompressingStream(TElPKCS7CompressedData comprData)
    {
        TElStream result = null;
        // The stream's progress handler is bound by method name and parameter types, so
        // onDecompressingStreamProgress must keep its name and signature.
        result = new TElZlibDecompressingStream(comprData);
        
        
        ((TElZlibDecompressingStream) result).setOnProgress(new TSBProgressEvent(this, "onDecompressingStreamProgress", new Class[]{TObject.class, long.class, long.class, TSBBoolean.class}));
        return result;
    }

    protected final void onDecompressingStreamProgress(TObject Sender,
        long Current, long Total, TSBBoolean Cancel)
    {
        // Cancel is reset to false before the listener sees it; with no handler assigned, nothing
        // else happens.
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        
        if (this.FOnProgress.method.code != null)
        {
            FOnProgress.invoke(this, Current, Total, Cancel); 
        }
    }

    public TElMessageDecompressor(TSBBaseObject owner)
    {
        super();
    }

    public TElMessageDecompressor()
    {
        this((TSBBaseObject) (null));
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    // public part
    public final int decompress(byte[] data, int dataOffset, int dataSize, byte[] buffer, int offset, TSBInteger bufferSize) throws java.lang.ClassNotFoundException
    {
        int result = 0;
        byte[] tempData = new byte[0];
        SBUtils.checkLicenseKey();
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
        {
            SBMessages.tickCounter();
        }
        TElPKCS7Message message = new TElPKCS7Message();
        try
        {
            // The message is parsed from a private copy of the dataSize bytes at dataOffset.
            tempData = (byte[]) system.fpc_setlength_dynarr_generic(tempData, new byte[dataSize], false, true);
            SBBufferUtils.sbMove(data, dataOffset, tempData, 0, dataSize);
            // load the message from the buffer
            result = message.loadFromBuffer(tempData);
            if (result == 0)
            {
                TElPKCS7CompressedData comprData = null;
                // Only content type ordinal 7 is decompressed; any other type yields 8222.
                if (message.getContentType().fpcOrdinal() == 7)
                {
                    comprData = message.getCompressedData();
                    FContentType = SBBufferUtils.cloneArray(comprData.getContentType());
                    
                    
                    // tempData is reused as a staging area of bufferSize bytes, and bufferSize is
                    // updated by decompressContent.
                    tempData = (byte[]) system.fpc_setlength_dynarr_generic(tempData, new byte[TSBInteger.assign(bufferSize)], false, true);
                    // decompress data
                    
                    if (!decompressContent(comprData.getCompressedContent(), tempData, bufferSize))
                    {
                        // 8196 means the output did not fit; bufferSize then holds the size
                        // needed.
                        result = 8196;
                    }
                    else
                    {
                        // Copies exactly the decompressed length into buffer at offset.
                        SBBufferUtils.sbMove(tempData, 0, buffer, offset, TSBInteger.assign(bufferSize));
                    }
                }
                else
                {
                    // release message object
                    java.lang.Object[] messageRef = new java.lang.Object[1];
                    // The message is freed early through freeAndNil, and the reference is read
                    // back so the finally block works on what it left.
                    messageRef[0] = message;
                    SBUtils.freeAndNil(messageRef);
                    message = (TElPKCS7Message) messageRef[0];
                    result = 8222;
                }
            }
            else
            {
                // release message object
                java.lang.Object[] messageRef = new java.lang.Object[1];
                messageRef[0] = message;
                SBUtils.freeAndNil(messageRef);
                message = (TElPKCS7Message) messageRef[0];
                // A load result of 7715 is reported as 8231, and any other nonzero load result as
                // 8198.
                if (result == 7715)
                    result = 8231;
                else
                    result = 8198;
            }
        }
        finally
        {
            
            // The message and the staging array are released on every exit.
            java.lang.Object[] messageRef = new java.lang.Object[1];
            messageRef[0] = message;
            SBUtils.freeAndNil(messageRef);
            message = (TElPKCS7Message) messageRef[0];
            byte[][] tempDataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDataRef, 0);
            tempDataRef[0] = tempData;
            SBUtils.releaseArray(tempDataRef);
            tempData = tempDataRef[0];
        }
        
        return result;
    }

    /**
     * Decompresses a whole array from offset 0; a null input is passed on with a size of 0.
     */
    public final int decompress(byte[] input, byte[] output, TSBInteger outputSize) throws java.lang.ClassNotFoundException
    {
        return this.decompress(input, 0, input != null ? input.length : 0, output, 0, outputSize);
    }

    /**
     * Loads the message from input and writes the decompressed content to output. Returns 0 on
     * success, 8222 for a message of another content type and 8198 for any load failure; unlike
     * the array version, load code 7715 is not mapped separately here.
     */
    public final int decompress(TElStream input, TElStream output, long inputSize)
    {
        int result = 0;
        boolean error = false;
        SBUtils.checkLicenseKey();
        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
        {
            SBMessages.tickCounter();
        }
        TElPKCS7Message message = new TElPKCS7Message();
        try
        {
            // inputSize is narrowed to int for loadFromStream.
            result = message.loadFromStream(input, (int) inputSize);
            if (result == 0)
            {
                TElPKCS7CompressedData comprData = null;
                if (message.getContentType().fpcOrdinal() == 7)
                {
                    
                    byte[] buf = new byte[0];
                    comprData = message.getCompressedData();
                    FContentType = SBBufferUtils.cloneArray(comprData.getContentType());
                    
                    TElStream decompressingStream = null;
                    try
                    {
                        decompressingStream = createDecompressingStream(comprData);
                        
                        int readBytes = 0;
                        // Reads in chunks of 32768 bytes; the loop ends only when read returns 0,
                        // as TElMemoryStream.read does at end of data.
                        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[32768], false, true);
                        
                        do
                        {
                            readBytes = decompressingStream.read(buf, 0, 32768);
                            if (readBytes > 0)
                                output.write(buf, 0, readBytes);
                        } while (!(readBytes == 0));
                    }
                    finally
                    {
                        
                        // The decompressing stream, which reads from comprData, is freed here,
                        // before the outer finally frees the message comprData was taken from.
                        java.lang.Object[] streamRef = new java.lang.Object[1];
                        streamRef[0] = decompressingStream;
                        SBUtils.freeAndNil(streamRef);
                        decompressingStream = (TElStream) streamRef[0];
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = buf;
                        SBUtils.releaseArray(bufRef);
                        buf = bufRef[0];
                    }
                    
                }
                else
                {
                    error = true;
                    result = 8222;
                }
            }
            else
            {
                error = true;
                result = 8198;
            }
        }
        finally
        {
            
            java.lang.Object[] messageRef = new java.lang.Object[1];
            messageRef[0] = message;
            SBUtils.freeAndNil(messageRef);
            message = (TElPKCS7Message) messageRef[0];
        }
        // The code is returned only when an error was flagged; a successful run returns 0.
        if (error)
            return result;
        else
            return 0;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public byte[] getContentType()
    {
        return FContentType;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
