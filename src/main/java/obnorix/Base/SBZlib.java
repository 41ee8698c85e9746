/*
 * Static helpers that drive a zlib-style deflate and inflate engine through a TZlibContext, whose
 * strm record carries the stream state from one call to the next. One of the initialize methods
 * must run first, because it creates context.strm and sets up the engine that the worker methods
 * then dereference. Each worker method points the stream at the caller's input and then lends the
 * engine a scratch buffer again and again, copying out or handing on what each pass produced,
 * until a pass leaves the buffer not full or the stream ends. A finalize method closes the stream,
 * and most failing engine return codes become exceptions that carry the code.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBZlib
{
	/**
	 * Messages for the exceptions thrown below; each %d is filled with the engine's integer return
	 * code through SBStrUtils.format.
	 */
	final static String SCompressionFailed = "Compression failed, deflate returned [%d]";
	/**
	 * Used only by decompress, when the next chunk would go past the capacity the caller stated in
	 * length[0].
	 */
	final static String SOutputBufferTooSmall = "Output buffer too small";
	final static String SDecompressionFailed = "Decompression failed, inflate returned [%d]";
	
	/**
	 * Starts a deflate stream at the given level and creates the stream record only on first use,
	 * so an existing record in the context is reused.
	 */
	public static final void initializeCompression(TZlibContext context, int level)
	{
		if (context.strm == null)
			context.strm = new TZStreamRec();
		
		// Levels outside 1..9 fall back to 6: 0 or 10 become 6, while 3 stays 3.
		int lvl = (level < 1) || (level > 9) ? 
			/* default level */ 6 : level;
		
		// The one-element array lets deflateInit_ replace the record, and the write-back keeps
		// context.strm pointing at whatever it left there; every engine call below is wrapped the
		// same way.
		TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
		SBZCompressUnit.deflateInit_(strmRef, lvl, SBZCommonUnit.zlibVersion());
		context.strm = strmRef[0];
	}
	
	/**
	 * Unlike initializeCompression, the level is passed on unchecked. The window size 12 is given
	 * as -12, which zlib reads as a raw deflate stream with no header or check value; memory level
	 * 8 and strategy 0 follow it.
	 */
	public static final void initializeCompressionEx(TZlibContext context, int level)
	{
		if (context.strm == null)
			context.strm = new TZStreamRec();
			
		TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
		SBZCompressUnit.deflateInit2_(strmRef, level, /* Z_DEFLATED */ 8, - 12, 8, 0, SBZCommonUnit.zlibVersion());
		context.strm = strmRef[0];
	}

	/**
	 * Same as the two-argument form but with a window size chosen by the caller; it is negated
	 * here, so callers pass a positive bit count.
	 */
	public static final void initializeCompressionEx(TZlibContext context, int level, int windowBits)
	{
		if (context.strm == null)
			context.strm = new TZStreamRec();
			
		TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
		SBZCompressUnit.deflateInit2_(strmRef, level, /* Z_DEFLATED */ 8, - windowBits, 8, 0, SBZCommonUnit.zlibVersion());
		context.strm = strmRef[0];
	}

	/**
	 * Clears both buffer indices and the deflate64 flag before the inflate setup, so a reused
	 * record carries no old positions or deflate64 setting into the new stream.
	 */
	public static final void initializeDecompressionEx(TZlibContext context, boolean isGzip)
	{
		if (context.strm == null)
			context.strm = new TZStreamRec();
			
		context.strm.next_in_index = 0;
		context.strm.next_out_index = 0;
		context.strm.deflate64 = false;
		if (!isGzip)
		{
			TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
	        // -16 asks for a raw stream with no header or check value, the counterpart of the
	        // negative window used by initializeCompressionEx.
	        SBZUncompressUnit.inflateInit2_(strmRef, - 16, SBZCommonUnit.zlibVersion());
			context.strm = strmRef[0];
		}			
		else
		{
			TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
	        // Positive 16: the input has the zlib wrapper (header and adler32 check).
	        SBZUncompressUnit.inflateInit2_(strmRef, 16, SBZCommonUnit.zlibVersion());
	        context.strm = strmRef[0];
		}
	}

	public static final void initializeDecompressionEx64(TZlibContext context, boolean isGzip)
	{
		initializeDecompressionEx(context, isGzip);
		// Set after initializeDecompressionEx, which clears it; the reset that follows restarts
		// the stream with the flag already true.
		context.strm.deflate64 = true;
		TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
		SBZUncompressUnit.inflateReset(strmRef);
		context.strm = strmRef[0];
	}
	
    /**
     * Compresses sourceSize bytes of source, read from index 0, into destination[0] from index 0,
     * and stores the byte count in destSize[0]. The context must already be initialized for
     * compression, and destination[0] must be large enough for all output, because this method
     * copies without checking its length.
     */
    public static final void compress(TZlibContext context, byte[] source, int sourceSize, byte[][] destination, int[] destSize)
    {
        try
        {
            TZStreamRec[] strmRef = new TZStreamRec[1];
            // Scratch output of 65536 bytes; each deflate pass writes into it from the start, and
            // the part it produced is then copied out.
            byte[] compressBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[65536], false, true);
            try
            {
                // Creates the internal state only when it is missing; an existing one is kept
                // along with whatever state earlier calls left in it.
                if (context.strm.internal == null)
                	context.strm.internal = new internal_state_s();
                
                context.strm.next_in_index = 0;
                context.strm.next_in = source;
                context.strm.avail_in = sourceSize;
                
                int offset = 0;

                // Repeats while a pass fills the whole buffer, because more output may still be
                // waiting. For 150000 output bytes the passes yield 65536, 65536 and 18928, and
                // the last pass leaves avail_out at 46608, which ends the loop.
                do
                {
                    context.strm.next_out = compressBuf;
                    context.strm.next_out_index = 0;
                    // avail_out is reset to the full buffer on every pass, so the buffer length
                    // minus avail_out afterwards is exactly what that pass produced.
                    context.strm.avail_out = compressBuf == null ? 0 : compressBuf.length;
                    strmRef[0] = context.strm;
                    int ret = SBZCompressUnit.deflate(strmRef, 1);
                    context.strm = strmRef[0];
                    // Only a return of 0 lets the loop go on; any other code becomes an exception
                    // with that code in its message.
                    if (ret != 0)
                        throw new java.lang.Exception(SBStrUtils.format(SCompressionFailed, new java.lang.Object[] { java.lang.Integer.valueOf(ret) }));
                    
                    // Copies just the bytes this pass produced to destination[0] at the running
                    // offset.
                    SBBufferUtils.sbMove(compressBuf, 0, destination[0], offset, (compressBuf == null ? 0 : compressBuf.length) - context.strm.avail_out);
                    offset += (compressBuf == null ? 0 : compressBuf.length) - context.strm.avail_out;
                }
                while (!(context.strm.avail_out != 0));

                destSize[0] = offset;
            }
            finally
            {
            	// Runs on success and on failure alike: it hands the scratch buffer to
            	// SBUtils.releaseArray and leaves both the local and the holder pointing at a
            	// fresh empty array.
            	byte[] emptyBuf = new byte[0];
                byte[][] releaseRef = new byte[][] {emptyBuf};
                system.fpc_initialize_array_dynarr(releaseRef, 0);
                emptyBuf = releaseRef[0];
                releaseRef[0] = compressBuf;
                SBUtils.releaseArray(releaseRef);
                releaseRef[0] = emptyBuf;
                compressBuf = emptyBuf;
            }
        }
        catch (Throwable e)
        {
            // Going through rethrow lets the checked Exception built above reach the caller
            // unchanged, even though this method declares no throws clause.
            throw rethrow(e);
        }
    }

    /**
     * Reads source starting at sourceOffset and writes into destination[0] starting at sizeOut;
     * otherwise it runs the same loop as the three-argument compress.
     */
    public static final void compress(TZlibContext context, byte[] source, int sourceOffset, int sourceSize, byte[][] destination, int sizeOut, int[] destSize)
    {
        try
        {
            TZStreamRec[] strmRef = new TZStreamRec[1];
            byte[] compressBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[65536], false, true);
            try
            {
                if (context.strm.internal == null)
                	context.strm.internal = new internal_state_s();
                
                // avail_in is sourceSize, so sourceOffset plus sourceSize must stay within source.
                context.strm.next_in_index = sourceOffset;
                context.strm.next_in = source;
                context.strm.avail_in = sourceSize;
                
                // output is written starting at the given offset
                int offset = sizeOut;

                do
                {
                    context.strm.next_out = compressBuf;
                    context.strm.next_out_index = 0;
                    context.strm.avail_out = compressBuf == null ? 0 : compressBuf.length;
                    strmRef[0] = context.strm;
                    int ret = SBZCompressUnit.deflate(strmRef, 1);
                    context.strm = strmRef[0];
                    if (ret != 0)
                        throw new java.lang.Exception(SBStrUtils.format(SCompressionFailed, new java.lang.Object[] { java.lang.Integer.valueOf(ret) }));
                    
                    SBBufferUtils.sbMove(compressBuf, 0, destination[0], offset, (compressBuf == null ? 0 : compressBuf.length) - context.strm.avail_out);
                    offset += (compressBuf == null ? 0 : compressBuf.length) - context.strm.avail_out;
                }
                while (!(context.strm.avail_out != 0));

                // destSize[0] is the end position, not the count: with sizeOut 10 and 300 bytes
                // produced it becomes 310.
                destSize[0] = offset;
            }
            finally
            {
            	byte[] emptyBuf = new byte[0];
                byte[][] releaseRef = new byte[][] {emptyBuf};
                system.fpc_initialize_array_dynarr(releaseRef, 0);
                emptyBuf = releaseRef[0];
                releaseRef[0] = compressBuf;
                SBUtils.releaseArray(releaseRef);
                releaseRef[0] = emptyBuf;
                compressBuf = emptyBuf;
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    /**
     * Like compress, except that when strong is true each pass asks deflate to finish the stream,
     * and the stream-end code is accepted as success alongside 0.
     */
    public static final void compressEx(TZlibContext context, byte[] source, int sourceSize, byte[][] destination, int[] destSize, boolean strong)
    {
        try
        {
            TZStreamRec[] strmRef = new TZStreamRec[1];
            byte[] compressBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[65536], false, true);
            try
            {
                if (context.strm.internal == null)
                	context.strm.internal = new internal_state_s();
                
                context.strm.next_in_index = 0;
                context.strm.next_in = source;
                context.strm.avail_in = sourceSize;
                
                int offset = 0;

                do
                {
                    context.strm.next_out = compressBuf;
                    context.strm.next_out_index = 0;
                    context.strm.avail_out = compressBuf == null ? 0 : compressBuf.length;
                    // Z_FINISH when strong, otherwise the same flush value that compress uses.
                    int flush = strong ? /* Z_FINISH */ 4 : 1;
                    strmRef[0] = context.strm;
                    int ret = SBZCompressUnit.deflate(strmRef, flush);
                    context.strm = strmRef[0];
                    // Both 0 and 1 continue; the loop still stops on the avail_out test, not on
                    // the return code.
                    if ((ret != 0) && (ret != /* Z_STREAM_END */ 1))
                        throw new java.lang.Exception(SBStrUtils.format(SCompressionFailed, new java.lang.Object[] { java.lang.Integer.valueOf(ret) }));
                    
                    SBBufferUtils.sbMove(compressBuf, 0, destination[0], offset, (compressBuf == null ? 0 : compressBuf.length) - context.strm.avail_out);
                    offset += (compressBuf == null ? 0 : compressBuf.length) - context.strm.avail_out;
                }
                while (!(context.strm.avail_out != 0));

                destSize[0] = offset;
            }
            finally
            {
            	byte[] emptyBuf = new byte[0];
                byte[][] releaseRef = new byte[][] {emptyBuf};
                system.fpc_initialize_array_dynarr(releaseRef, 0);
                emptyBuf = releaseRef[0];
                releaseRef[0] = compressBuf;
                SBUtils.releaseArray(releaseRef);
                releaseRef[0] = emptyBuf;
                compressBuf = emptyBuf;
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Sets up inflate through inflateInit_, first clearing the indices and the deflate64 flag, as
     * initializeDecompressionEx does before inflateInit2_.
     */
    public static final void initializeDecompression(TZlibContext context)
    {
        if (context.strm == null)
        	context.strm = new TZStreamRec();
        
        context.strm.next_in_index = 0;
        context.strm.next_out_index = 0;
        context.strm.deflate64 = false;
        
        TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
        SBZUncompressUnit.inflateInit_(strmRef, SBZCommonUnit.zlibVersion());
        context.strm = strmRef[0];
    }

    public static final void initializeDecompression64(TZlibContext context)
    {
    	initializeDecompression(context);
    	// initializeDecompression has just cleared this flag; setting it before the reset means
    	// the stream restarts with deflate64 already true.
    	context.strm.deflate64 = true;

        TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
        SBZUncompressUnit.inflateReset(strmRef);
        context.strm = strmRef[0];
    }

    /**
     * Inflates sourceSize bytes of source, read from index 0, into destination[0] from index 0. On
     * entry length[0] is read as the capacity of destination[0], and on return it holds the number
     * of bytes written.
     */
    public static final void decompress(TZlibContext context, byte[] source, int sourceSize, byte[][] destination, int[] length)
    {
        try
        {
            TZStreamRec[] strmRef = new TZStreamRec[1];
            byte[] decompressBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[65536], false, true);
            try
            {
                if (context.strm.internal == null)
                	context.strm.internal = new internal_state_s();
                
                context.strm.next_in = source;
                context.strm.avail_in = sourceSize;
                context.strm.next_in_index = 0;

                int offset = 0;
                boolean outputFull = false;
                // Continues while input remains or the last pass filled the buffer, because
                // inflate may still hold output after it has consumed all input. With sourceSize 0
                // the loop is skipped and length[0] becomes 0.
                while (!(context.strm.avail_in == 0) || outputFull)
                {
                    context.strm.next_out = decompressBuf;
                    context.strm.next_out_index = 0;
                    context.strm.avail_out = decompressBuf == null ? 0 : decompressBuf.length;
                    strmRef[0] = context.strm;
                    int ret = SBZUncompressUnit.inflate(strmRef, 1);
                    context.strm = strmRef[0];
                    if ((ret != /* Z_OK */ 0) && (ret != /* Z_STREAM_END */ 1))
                    {
                        // A buffer error from inflate ends the loop without an exception and keeps
                        // what was already copied; any other code apart from 0 and 1 throws.
                        if (ret == /* Z_BUF_ERROR */ - 5)
                            break;
                        else
                            throw new java.lang.Exception(SBStrUtils.format(SDecompressionFailed, new java.lang.Object[] { java.lang.Integer.valueOf(ret) }));
                    }

                    // Bytes this pass produced: the buffer length minus what inflate left unused.
                    int resetLen = (decompressBuf == null ? 0 : decompressBuf.length) - context.strm.avail_out;

                    // Checked before the copy, so nothing is written past the stated capacity.
                    // With length[0] at 100000 and every pass filling the buffer, the second pass
                    // finds 65536 plus 65536 greater than 100000 and throws.
                    if (length[0] < offset + resetLen)
                        throw new java.lang.Exception(SOutputBufferTooSmall);

                    SBBufferUtils.sbMove(decompressBuf, 0, destination[0], offset, resetLen);
                    offset += resetLen;
                    outputFull = context.strm.avail_out == 0;

                    // Stream end stops the loop after its bytes have been copied, even if input
                    // bytes remain after the compressed stream.
                    if (ret == /* Z_STREAM_END */ 1)
                        break;
                }

                // Replaces the capacity that was passed in with the byte count.
                length[0] = offset;
            }
            finally
            {
            	byte[] emptyBuf = new byte[0];
                byte[][] releaseRef = new byte[][] {emptyBuf};
                system.fpc_initialize_array_dynarr(releaseRef, 0);
                emptyBuf = releaseRef[0];
                releaseRef[0] = decompressBuf;
                SBUtils.releaseArray(releaseRef);
                releaseRef[0] = emptyBuf;
                decompressBuf = emptyBuf;
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Inflates like decompress but hands each chunk to outputFunc instead of a destination array,
     * so no capacity limit applies and no total is returned.
     */
    public static final void decompressEx(TZlibContext context, byte[] source, int sourceSize, TSBZLibOutputFunc outputFunc, TObject param)
    {
        try
        {
            TZStreamRec[] strmRef = new TZStreamRec[1];
            // The callback is copied through fpcDeepCopy, and the copy is what gets invoked for
            // the whole call.
            TSBZLibOutputFunc fncCopy = new TSBZLibOutputFunc();
            outputFunc.fpcDeepCopy(fncCopy);

            // Scratch buffer of 70000 bytes, larger than the 65536 bytes used by decompress.
            byte[] decompressBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[70000], false, true);
            try
            {
                if (context.strm.internal == null)
                	context.strm.internal = new internal_state_s();
                
                context.strm.next_in = source;
                context.strm.avail_in = sourceSize;
                context.strm.next_in_index = 0;

                boolean outputFull = false;
                while (!(context.strm.avail_in == 0) || outputFull)
                {
                    context.strm.next_out = decompressBuf;
                    context.strm.next_out_index = 0;
                    context.strm.avail_out = decompressBuf == null ? 0 : decompressBuf.length;
                    strmRef[0] = context.strm;
                    // Uses flush value 3 here, not the 1 that decompress passes.
                    int ret = SBZUncompressUnit.inflate(strmRef, 3);
                    context.strm = strmRef[0];
                    if ((ret != /* Z_OK */ 0) && (ret != /* Z_STREAM_END */ 1))
                    {
                        if (ret == /* Z_BUF_ERROR */ - 5)
                            break;
                        else
                            throw new java.lang.Exception(SBStrUtils.format(SDecompressionFailed, new java.lang.Object[] { java.lang.Integer.valueOf(ret) }));
                    }

                    // The callback receives the scratch buffer itself, the count produced in this
                    // pass and param. It must take the bytes before it returns, because the next
                    // pass overwrites the buffer from index 0 and the finally block releases it.
                    fncCopy.invoke(decompressBuf, (decompressBuf == null ? 0 : decompressBuf.length) - context.strm.avail_out, param);
                    outputFull = context.strm.avail_out == 0;

                    if (ret == /* Z_STREAM_END */ 1)
                        break;
                }
            }
            finally
            {
            	byte[] emptyBuf = new byte[0];
                byte[][] releaseRef = new byte[][] {emptyBuf};
                system.fpc_initialize_array_dynarr(releaseRef, 0);
                emptyBuf = releaseRef[0];
                releaseRef[0] = decompressBuf;
                SBUtils.releaseArray(releaseRef);
                releaseRef[0] = emptyBuf;
                decompressBuf = emptyBuf;
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Same as the other decompressEx, except that inflate starts reading at sourceOffset and
     * sourceSize counts bytes from there.
     */
    public static final void decompressEx(TZlibContext context, byte[] source, int sourceOffset, int sourceSize, TSBZLibOutputFunc outputFunc, TObject param)
    {
        try
        {
            TZStreamRec[] strmRef = new TZStreamRec[1];
            TSBZLibOutputFunc fncCopy = new TSBZLibOutputFunc();
            outputFunc.fpcDeepCopy(fncCopy);

            byte[] decompressBuf = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[70000], false, true);
            try
            {
                if (context.strm.internal == null)
                	context.strm.internal = new internal_state_s();
                
                context.strm.next_in = source;
                context.strm.avail_in = sourceSize;
                context.strm.next_in_index = sourceOffset;

                boolean outputFull = false;
                while (!(context.strm.avail_in == 0) || outputFull)
                {
                    context.strm.next_out = decompressBuf;
                    context.strm.next_out_index = 0;
                    context.strm.avail_out = decompressBuf == null ? 0 : decompressBuf.length;
                    strmRef[0] = context.strm;
                    int ret = SBZUncompressUnit.inflate(strmRef, 3);
                    context.strm = strmRef[0];
                    if ((ret != /* Z_OK */ 0) && (ret != /* Z_STREAM_END */ 1))
                    {
                        if (ret == /* Z_BUF_ERROR */ - 5)
                            break;
                        else
                            throw new java.lang.Exception(SBStrUtils.format(SDecompressionFailed, new java.lang.Object[] { java.lang.Integer.valueOf(ret) }));
                    }

                    fncCopy.invoke(decompressBuf, (decompressBuf == null ? 0 : decompressBuf.length) - context.strm.avail_out, param);
                    outputFull = context.strm.avail_out == 0;

                    if (ret == /* Z_STREAM_END */ 1)
                        break;
                }
            }
            finally
            {
            	byte[] emptyBuf = new byte[0];
                byte[][] releaseRef = new byte[][] {emptyBuf};
                system.fpc_initialize_array_dynarr(releaseRef, 0);
                emptyBuf = releaseRef[0];
                releaseRef[0] = decompressBuf;
                SBUtils.releaseArray(releaseRef);
                releaseRef[0] = emptyBuf;
                decompressBuf = emptyBuf;
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Ends a deflate stream: it feeds no new input, asks for Z_FINISH, writes the remaining output
     * into destination[0] from index 0 and then calls deflateEnd.
     */
    public static final void finalizeCompressionEx(TZlibContext context, byte[][] destination, int[] destSize)
    {
        try
        {
            TZStreamRec[] strmRef = new TZStreamRec[1];
            // Scratch buffer of 4096 bytes, smaller than the one the compress methods use.
            byte[] compressBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[4096], false, true);
            try
            {
                if (context.strm.internal == null)
                	context.strm.internal = new internal_state_s();
                
                context.strm.next_in_index = 0;
                // An empty input array with avail_in 0, so only data the engine already holds is
                // flushed.
                context.strm.next_in = new byte[0];
                context.strm.avail_in = 0;

                int offset = 0;
                
                do
                {
                    context.strm.next_out = compressBuf;
                    context.strm.next_out_index = 0;
                    context.strm.avail_out = compressBuf == null ? 0 : compressBuf.length;
                    strmRef[0] = context.strm;
                    int ret = SBZCompressUnit.deflate(strmRef, /* Z_FINISH */ 4);
                    context.strm = strmRef[0];
                    // Unlike compressEx, every pass must return stream end; 0 or any other code
                    // throws.
                    if (ret != /* Z_STREAM_END */ 1)
                        throw new java.lang.Exception(SBStrUtils.format(SCompressionFailed, new java.lang.Object[] { java.lang.Integer.valueOf(ret) }));
                    
                    SBBufferUtils.sbMove(compressBuf, 0, destination[0], offset, (compressBuf == null ? 0 : compressBuf.length) - context.strm.avail_out);
                    offset += (compressBuf == null ? 0 : compressBuf.length) - context.strm.avail_out;
                }
                while (!(context.strm.avail_out != 0));

                destSize[0] = offset;
                strmRef[0] = context.strm;
                // deflateEnd is reached only after the loop completes without an exception and
                // after destSize[0] has been set.
                SBZCompressUnit.deflateEnd(strmRef);
                context.strm = strmRef[0];
            }
            finally
            {
            	byte[] emptyBuf = new byte[0];
                byte[][] releaseRef = new byte[][] {emptyBuf};
                system.fpc_initialize_array_dynarr(releaseRef, 0);
                emptyBuf = releaseRef[0];
                releaseRef[0] = compressBuf;
                SBUtils.releaseArray(releaseRef);
                releaseRef[0] = emptyBuf;
                compressBuf = emptyBuf;
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    public static final void finalizeDecompressionEx(TZlibContext context)
    {
        // Ends the inflate stream held by context.strm and stores back the record inflateEnd
        // leaves; no buffers are involved.
        TZStreamRec[] strmRef = new TZStreamRec[] {context.strm};
        SBZUncompressUnit.inflateEnd(strmRef);
        context.strm = strmRef[0];
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
