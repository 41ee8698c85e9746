/*
 * Produces compressed output on demand by pulling raw bytes from either a TElStream or a
 * TElASN1DataSource, compressing them through one zlib context and queuing the result in a byte
 * spool. Each read first drains the spool, then repeatedly reads up to 32768 input bytes, reports
 * progress, compresses them into the spool and hands spooled bytes to the caller. When the source
 * yields no more data, finalizeCompression appends the closing output. Destroy also finalizes, so
 * the context is closed whether or not the caller read to the end.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

class TElZlibCompressingStream extends TElStream {
	
	TZlibContext FZLibCtx = new TZlibContext();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TElASN1DataSource FDataSource;
	TElStream FSourceStream;
	long FRead;
	long FWritten;
	byte[] FSpool;
	long FTotalIn;
	long FTotalOut;
	boolean FFinalized;
	/**
	 * Guarded by FFinalized so the calls from read and Destroy emit closing output only once; the
	 * flag is set only after the bytes reach the spool, and the work buffer is released in finally
	 * even when finalization throws.
	 */
	final void finalizeCompression() {
		int dstLen;
		byte[] dst;
		
		dst = new byte[0];
		if (FFinalized) {
			return;
		}
		
		dst = (byte[])system.fpc_setlength_dynarr_generic(dst, new byte[65536], false, true);
		dstLen = dst != null ? dst.length : 0;
		try {
			{
				// by-reference arguments are passed as one-element arrays
				byte[][] refdst = {dst};
				int[] refdstLen = {dstLen};
				// The buffer and its length are passed by reference, so both are read back before
				// the output is spooled.
				SBZlib.finalizeCompressionEx(FZLibCtx, refdst, refdstLen);
				dst = refdst[0];
				dstLen = refdstLen[0];
			}
			writeToSpool(dst, 0, dstLen);
			FFinalized = true;
		}
		finally {
			byte[][] refdst = {dst};
			SBUtils.releaseArray(refdst);
		}
	}
	
	/**
	 * Grows the spool by len and appends len bytes taken from buf at offset.
	 */
	final void writeToSpool(byte[] buf, int offset, int len) {
		int sp;
		
		sp = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[sp + len], false, true);
		SBBufferUtils.sbMove(buf, offset, FSpool, sp, len);
	}
	
	/**
	 * Takes min(count, spool length) bytes from the front, shifts the rest down and shrinks the
	 * spool; with 10 spooled bytes and count 4 it returns 4 and leaves 6.
	 */
	final int readFromSpool(byte[] buf, int offset, int count) {
		int result;
		
		result = (int)SBUtils.min((long)count, (long)(FSpool != null ? FSpool.length : 0));
		SBBufferUtils.sbMove(FSpool, 0, buf, offset, result);
		SBBufferUtils.sbMove(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - result], false, true);
		return result;
	}
	
	public TElZlibCompressingStream() {
	}
	
	public TElZlibCompressingStream(TElStream sourceStream, int maxBytesToRead, int compLevel) {
		FDataSource = null;
		FSourceStream = sourceStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// A nonzero maxBytesToRead caps the input, so a cap of 1000 with 400 bytes remaining gives
		// 400; zero means all remaining bytes.
		if (maxBytesToRead != 0) {
			FTotalIn = SBUtils.min(maxBytesToRead, SBStreams.streamBytesRemaining(sourceStream));
		}
		else {
			FTotalIn = SBStreams.streamBytesRemaining(sourceStream);
		}
		// Starting at 1 keeps the reported total size above the bytes delivered until compression
		// finishes.
		FTotalOut = 1;
		FFinalized = false;
		new TSBProgressEvent().fpcDeepCopy(FOnProgress);
		SBZlib.initializeCompressionEx(FZLibCtx, compLevel, -13);
	}
	
	public TElZlibCompressingStream(TElASN1DataSource sourceStream, int compLevel) {
		FDataSource = sourceStream;
		FSourceStream = null;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		FTotalIn = sourceStream.getSize();
		FTotalOut = 1;
		FFinalized = false;
		new TSBProgressEvent().fpcDeepCopy(FOnProgress);
		SBZlib.initializeCompressionEx(FZLibCtx, compLevel, -13);
	}
	
	@Override
	public void Destroy() {
		finalizeCompression();
		{
			byte[][] refFSpool = {FSpool};
			SBUtils.releaseArray(refFSpool);
			FSpool = refFSpool[0];
		}
		super.Destroy();
	}
	
	// only offset 0 is supported: ordinal 2 reports the total output size, ordinal 1 the current position
	@Override
	public long seek(long offset, TSBSeekOrigin orig) {
		long result;
		
		result = 0;
		if (orig.fpcOrdinal() == 2 && offset == 0) {
			result = FTotalOut;
		}
		else {
			if (orig.fpcOrdinal() == 1 && offset == 0) {
				result = FWritten;
			}
		}
		return result;
	}
	
	@Override
	public int read(byte[] buffer, int offset, int count) {
		try {
			int result;
			byte[] b;
			byte[] b1;
			int sdl;
			int rd;
			TSBBoolean cancel = new TSBBoolean();
			
			b = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[32768], false, true);
			b1 = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[40000], false, true);
			try {
				result = readFromSpool(buffer, offset, count);
				FWritten += result;
				offset += result;
				count -= result;
				// Runs until count is met or the stream is finalized with an empty spool, so a
				// short result means the end of data.
				while (count > 0) {
					if (!FFinalized) {
						if (FSourceStream == null) {
							// The request never exceeds FTotalIn - FRead, so input stops at the
							// cap; the data source is read at absolute position FRead.
							rd = TSBInteger.assign(FDataSource.read(b, 0, (int)SBUtils.min(b != null ? b.length : 0, FTotalIn - FRead), FRead));
						}
						else {
							rd = FSourceStream.read(b, 0, (int)SBUtils.min(b != null ? b.length : 0, FTotalIn - FRead));
						}
						FRead += rd;
						// cancel is reset before each callback, and only the handler can set it to
						// abort with error 8213.
						TSBBoolean.assign(false).fpcDeepCopy(cancel);
						if (FOnProgress.method.code != null) {
							FOnProgress.invoke(this, FTotalIn, FRead, cancel);
						}
						if (TSBBoolean.assign(cancel)) {
							throw new EElMessageError(8213, "Cancelled by user");
						}
						if (rd > 0) {
							int dstLen = b1 != null ? b1.length : 0;
							byte[][] refdst = {b1};
							int[] refdstLen = {dstLen};
							SBZlib.compressEx(FZLibCtx, b, rd, refdst, refdstLen, false);
							b1 = refdst[0];
							writeToSpool(b1, 0, refdstLen[0]);
						}
						else {
							// A zero result from the source ends the input and appends the closing
							// output in the same pass.
							finalizeCompression();
						}
					}
					sdl = (int)SBUtils.min((long)(FSpool != null ? FSpool.length : 0), (long)count);
					readFromSpool(buffer, offset, sdl);
					offset += sdl;
					FWritten += sdl;
					result += sdl;
					count -= sdl;
					if (!FFinalized) {
						// With 100 bytes delivered and 20 spooled this gives 121; after
						// finalization the total equals the bytes delivered.
						FTotalOut = FWritten + (FSpool != null ? FSpool.length : 0) + 1;
					}
					else {
						FTotalOut = FWritten;
					}
					if (FFinalized && (FSpool != null ? FSpool.length : 0) == 0) {
						break;
					}
				}
			}
			finally {
				byte[][] refb1 = {b1};
				byte[][] refb = {b};
				SBUtils.releaseArrays(refb1, refb);
			}
			return result;
		}
		catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) {
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Returns a copy, so changing it leaves the stored handler unchanged; setOnProgress copies the
	 * given value in the same way.
	 */
	public TSBProgressEvent getOnProgress() {
		TSBProgressEvent value = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(value);
		return value;
	}
	
	public void setOnProgress(TSBProgressEvent value) {
		value.fpcDeepCopy(FOnProgress);
	}
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T)thrown;
	}
	
}
