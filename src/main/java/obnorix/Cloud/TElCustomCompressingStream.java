/*
 * Base for a stream whose reads return a transformed copy of a source stream; this class passes
 * each chunk through unchanged, and subclasses supply the transform through initializeCompression,
 * compressNextChunk and finalizeCompression. read calls initializeCompression once, then pulls up
 * to 32768 source bytes at a time through compressNextChunk. It calls finalizeCompression once
 * when the source yields no more bytes. Output that does not fit the caller's buffer is spooled
 * and handed out first on the next read. Because the output size is not known in advance, the
 * length is reported as -1.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElCustomCompressingStream extends TElStream
{
    TElStream FSourceStream;
    long FRead;
    long FWritten;
    byte[] FSpool;
    long FTotalIn;
    long FTotalOut;
    /**
     * Set on the first read, so initializeCompression runs only once.
     */
    boolean FInitialized;
    boolean FFinalized;
    boolean FReleaseSourceStream;

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    public TElCustomCompressingStream()
    {
    }
    public TElCustomCompressingStream(TElStream sourceStream, long streamLength, boolean releaseStream)
    {
        FSourceStream = sourceStream;
        FRead = 0;
        FWritten = 0;
        FSpool = new byte[0];
        // A streamLength of 0 means all bytes left in the source; any other value is capped by
        // what remains, so 1000 with 600 remaining gives 600.
        if (streamLength != 0)
        {
            FTotalIn = SBUtils.min(streamLength, SBStreams.streamBytesRemaining(sourceStream));
        }
        else
        {
            FTotalIn = SBStreams.streamBytesRemaining(sourceStream);            
        }
        // Stays -1 because the output size cannot be predicted before the data is transformed.
        FTotalOut = -1;
        FInitialized = false;
        FFinalized = false;
        FReleaseSourceStream = releaseStream;
    }

    @Override
    public void Destroy()
    {
        if (FReleaseSourceStream)
        {
            Object[] sourceStreamRef = {FSourceStream};
            SBUtils.freeAndNil(sourceStreamRef);
            FSourceStream = (TElStream) sourceStreamRef[0];
        }
        // A compressor that was started but not finished is closed here; the bytes it returns are
        // not used.
        if (!FFinalized && FInitialized)
        {
            finalizeCompression();
        }
        byte[][] spoolRef = {FSpool};
        SBUtils.releaseArray(spoolRef);
        FSpool = spoolRef[0];
        super.Destroy();
    }

    @Override
    public void write(byte[] buffer, int offset, int count)
    {
    }

    /**
     * Takes up to count bytes from the front of the spool and shifts the rest down; with 5 spooled
     * bytes and count 8, it returns 5 and empties the spool.
     */
    final int readFromSpool(byte[] buffer, int offset, int count)
    {
        int noofbytes, result;
        int spoolLength = FSpool != null ? FSpool.length : 0;
        noofbytes = (int) SBUtils.min((long) count, (long) spoolLength);
        SBBufferUtils.sbMove(FSpool, 0, buffer, offset, noofbytes);
        SBBufferUtils.sbMove(FSpool, noofbytes, FSpool, 0, spoolLength - noofbytes);
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[spoolLength - noofbytes], false, true);
        result = noofbytes;
        return result;
    }
    /**
     * Appends behind any waiting bytes, so output order is kept.
     */
    final void writeToSpool(byte[] buffer, int offset, int count)
    {
        int spoolLength = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[spoolLength + count], false, true);
        SBBufferUtils.sbMove(buffer, offset, FSpool, spoolLength, count);
    }
    /**
     * Subclasses override this; the base version returns the chunk's bytes unchanged.
     */
    protected byte[] compressNextChunk(byte[] buffer, int offset, int count)
    {
        return SBBufferUtils.cloneArray(buffer, offset, count);
    }
    /**
     * Called once after the source is exhausted to emit trailing output; the base version emits
     * nothing.
     */
    protected byte[] finalizeCompression()
    {
        return SBUtils.emptyArray();
    }
    protected void initializeCompression()
    {
    }

    @Override
    public int read(byte[] buffer, int offset, int count)
    {
        int result;
        byte[] input;
        int bytesRead, noofbytes, i;
        byte[] outputBuffer = new byte[0];
        int outputNoOfBytes = 0;
        if (!FInitialized)
        {
            initializeCompression();
            FInitialized = true;
        }
        input = new byte[32768];
        try
        {
            i = readFromSpool(buffer, offset, count);
            offset = offset + i;
            count = count - i;
            FWritten += i;
            while (count > 0)
            {
                // Once FRead reaches FTotalIn, this requests 0 bytes, and the resulting empty read
                // triggers finalizeCompression. Finalization therefore takes one loop pass beyond
                // the last data chunk.
                noofbytes = (int) SBUtils.min(FTotalIn - FRead, (long) input.length);
                bytesRead = FSourceStream.read(input, 0, noofbytes);
                FRead = FRead + bytesRead;
                if (bytesRead > 0)
                {
                    outputBuffer = compressNextChunk(input, 0, bytesRead);
                    outputNoOfBytes = outputBuffer != null ? outputBuffer.length : 0;
                }
                else
                {
                    // After finalization, further empty reads produce nothing, so only the spool
                    // can supply data.
                    if (FFinalized)
                    {
                        outputBuffer = new byte[0];
                        outputNoOfBytes = 0;
                    }
                    else
                    {
                        outputBuffer = finalizeCompression();
                        outputNoOfBytes = outputBuffer != null ? outputBuffer.length : 0;
                        FFinalized = true;
                    }
                }
                bytesRead = SBUtils.min(outputNoOfBytes, count);
                SBBufferUtils.sbMove(outputBuffer, 0, buffer, offset, bytesRead);
                offset = offset + bytesRead;
                FWritten = FWritten + bytesRead;
                i = i + bytesRead;
                count = count - bytesRead;
                // Output beyond the caller's remaining room is spooled; 100 output bytes with 30
                // bytes of room copies 30 and spools 70.
                if (bytesRead < outputNoOfBytes)
                {
                    writeToSpool(outputBuffer, bytesRead, outputNoOfBytes - bytesRead);
                }
                byte[][] outputRef = {outputBuffer};
                SBUtils.releaseArray(outputRef);
                outputBuffer = outputRef[0];
                // Returns a short count once finalized and drained, and 0 for reads after the end.
                if (FFinalized && (FSpool == null || FSpool.length == 0))
                {
                    return i;
                }
            }
            result = i;
        }
        finally
        {
            // The input buffer is released even if a subclass hook throws.
            byte[][] inputRef = {input};
            SBUtils.releaseArray(inputRef);
            input = inputRef[0];
        }
        return result;
    }

    @Override
    public long seek(long offset, TSBSeekOrigin origin)
    {
        long result;
        // only reports the length (from end) and the position (from current)
        if (origin.fpcOrdinal() == 2 && offset == 0)
        {
            result = FTotalOut;
        }
        else
        {
            if (origin.fpcOrdinal() == 1 && offset == 0)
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

    @Override
    public long getLength()
    {
        return FTotalOut;
    }

    @Override
    public void setLength(long value)
    {
    }

    @Override
    public long getPosition()
    {
        return FWritten;
    }

    @Override
    public void setPosition(long value)
    {
    }
 
}
