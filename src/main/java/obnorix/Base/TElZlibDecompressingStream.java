/*
 * Produces decompressed output on demand from either a TElStream or the compressed content parts
 * of a TElPKCS7CompressedData, which are read one after another as a single input. Each read
 * drains the spool, then reads up to 32768 input bytes and feeds them to the zlib context, whose
 * output arrives through the zLibOutput callback and is appended to the spool. A read that yields
 * nothing finalizes the context. Destroy finalizes it only if that has not happened yet.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElZlibDecompressingStream extends TElStream {
	
	TZlibContext FZLibCtx = new TZlibContext();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TElPKCS7CompressedData FSourceData;
	int FCurrentContentPart;
	TElStream FSourceStream;
	long FRead;
	long FCurrentContentPartRead;
	long FWritten;
	byte[] FSpool;
	long FTotalIn;
	long FTotalOut;
	boolean FFinalized;
	/**
	 * Callback for decompressEx: appends each decompressed block to the spool and then returns
	 * true.
	 */
	final boolean zLibOutput(byte[] data, final int dataLen, TObject ctx) {
		writeToSpool(data, 0, dataLen);
		return true;
	}
	
	final void writeToSpool(byte[] buf, int offset, int len) {
		int sp;
		
		sp = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[sp + len], false, true);
		SBBufferUtils.sbMove(buf, offset, FSpool, sp, len);
	}
	
	final int readFromSpool(byte[] buf, int offset, int count) {
		int result;
		
		result = (int)SBUtils.min((long)count, (long)(FSpool != null ? FSpool.length : 0));
		SBBufferUtils.sbMove(FSpool, 0, buf, offset, result);
		SBBufferUtils.sbMove(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - result], false, true);
		return result;
	}
	
	public TElZlibDecompressingStream() {
	}
	
	public TElZlibDecompressingStream(TElStream sourceStream, int maxBytesToRead) {
		FSourceData = null;
		FSourceStream = sourceStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// A nonzero maxBytesToRead caps the input at the smaller of the cap and the remaining
		// bytes; zero means all remaining bytes.
		if (maxBytesToRead != 0) {
			FTotalIn = SBUtils.min(maxBytesToRead, SBStreams.streamBytesRemaining(sourceStream));
		}
		else {
			FTotalIn = SBStreams.streamBytesRemaining(sourceStream);
		}
		FTotalOut = 1;
		FFinalized = false;
		new TSBProgressEvent().fpcDeepCopy(FOnProgress);
		SBZlib.initializeDecompressionEx(FZLibCtx, true);
	}
	
	// Initializes decompressing stream with compressed data object.
	public TElZlibDecompressingStream(TElPKCS7CompressedData sourceContent) {
		FSourceData = sourceContent;
		FCurrentContentPart = 0;
		FSourceStream = null;
		FRead = 0;
		FCurrentContentPartRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// Sums the sizes of all parts; with parts of 100 and 50 bytes FTotalIn is 150.
		FTotalIn = 0;
		{
			int last = sourceContent.getCompressedContentPartCount() - 1;
			for (int i = 0; i <= last; i++) {
				FTotalIn += sourceContent.getCompressedContentPart(i).getSize();
			}
		}
		FTotalOut = 1;
		FFinalized = false;
		new TSBProgressEvent().fpcDeepCopy(FOnProgress);
		SBZlib.initializeDecompressionEx(FZLibCtx, true);
	}
	
	@Override
	public void Destroy() {
		// Skips finalization when read has already done it, so the context is finalized once.
		if (!FFinalized) {
			SBZlib.finalizeDecompressionEx(FZLibCtx);
		}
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
			int sdl;
			int rd;
			TSBBoolean cancel = new TSBBoolean();
			
			b = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[32768], false, true);
			try {
				result = readFromSpool(buffer, offset, count);
				FWritten += result;
				offset += result;
				count -= result;
				while (count > 0) {
					if (!FFinalized) {
						if (FSourceStream == null) {
							// When the current part is used up, moves to the next part and
							// restarts the in-part offset at 0, which the part read below uses as
							// its position.
							if (FSourceData.getCompressedContentPart(FCurrentContentPart).getSize() <= FCurrentContentPartRead) {
								FCurrentContentPart++;
								FCurrentContentPartRead = 0;
							}
							// Past the last part rd is zero, which leads to finalization below.
							if (FSourceData.getCompressedContentPartCount() > FCurrentContentPart) {
								rd = TSBInteger.assign(FSourceData.getCompressedContentPart(FCurrentContentPart).read(b, 0, (int)SBUtils.min(b != null ? b.length : 0, FTotalIn - FRead), FCurrentContentPartRead));
								FCurrentContentPartRead += rd;
							}
							else {
								rd = 0;
							}
						}
						else {
							rd = FSourceStream.read(b, 0, (int)SBUtils.min(b != null ? b.length : 0, FTotalIn - FRead));
						}
						FRead += rd;
						TSBBoolean.assign(false).fpcDeepCopy(cancel);
						if (rd > 0) {
							{
								// The callback is bound by method name and parameter types, so the
								// name and signature of zLibOutput must match this line.
								TSBZLibOutputFunc outputFunc = new TSBZLibOutputFunc(this, "zLibOutput", new Class[] { byte[].class, int.class, TObject.class});
								SBZlib.decompressEx(FZLibCtx, b, rd, outputFunc, null);
							}
						}
						else {
							SBZlib.finalizeDecompressionEx(FZLibCtx);
							FFinalized = true;
						}
						// Progress is reported after the chunk has been decompressed; cancel was
						// reset beforehand, so only the handler can set it.
						if (FOnProgress.method.code != null) {
							FOnProgress.invoke(this, FTotalIn, FRead, cancel);
						}
						if (TSBBoolean.assign(cancel)) {
							throw new EElMessageError(8213, "Cancelled by user");
						}
					}
					sdl = (int)SBUtils.min((long)(FSpool != null ? FSpool.length : 0), (long)count);
					readFromSpool(buffer, offset, count);
					offset += sdl;
					FWritten += sdl;
					result += sdl;
					count -= sdl;
					if (!FFinalized) {
						// Stays one above delivered plus spooled bytes until finalization, then
						// equals the bytes delivered.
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
				byte[][] refb = {b};
				SBUtils.releaseArray(refb);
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
	 * Returns a copy of the handler; setOnProgress likewise copies the given value in.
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
