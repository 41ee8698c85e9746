/*
 * Write-only stream that sends each incoming chunk through a decompression step and forwards any
 * bytes produced to a destination stream. The first write runs initializeDecompression, every
 * write goes through decompressNextChunk, and finalizeOutput flushes the remaining output from
 * finalizeDecompression; the base step copies its input unchanged. Length and position both report
 * FWritten, which counts the input bytes accepted, not the bytes sent on.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElCustomDecompressingStream extends TElStream {

	TElStream FDestStream;
	long FRead;
	long FWritten;
	byte[] FSpool;
	boolean FInitialized;
	boolean FFinalized;
	boolean FReleaseDestStream;

	public long getLength() {
		return this.FWritten;
	}

	public void setLength(long value) {

	}

	public long getPosition() {
		return this.FWritten;
	}

	public void setPosition(long value) {

	}

	public TElStream getDestStream() {
		return FDestStream;
	}

	protected void initializeDecompression() {

	}

	protected byte[] decompressNextChunk(byte[] buffer, int offset, int count) {
		return obnorix.Base.SBBufferUtils.cloneArray(buffer, offset, count);
	}

	protected byte[] finalizeDecompression() {
		return obnorix.Base.SBUtils.emptyArray();
	}

	public int read(byte[] Buffer, int Offset, int Count) {
		throw new EElDecompressingStreamError("Stream does not support reading");
	}

	public void write(byte[] Buffer, int Offset, int Count) {
		if (!FInitialized) {
			initializeDecompression();
			FInitialized = true;
		}

		final byte[] outData = decompressNextChunk(Buffer, Offset, Count);
		// Counts input bytes, so after 100 compressed bytes are written the position is 100,
		// whatever the size of the output.
		FWritten += Count;

		if ((outData != null ? outData.length : 0) > 0) {
			FDestStream.write(outData, 0, (outData != null ? outData.length : 0));
		}
		SBUtils.releaseArray(new byte[][] { outData });
	}

	public final void finalizeOutput() {
		// If nothing has been written, there is nothing to flush: finalizeDecompression is never
		// called and FFinalized stays false.
		if (!FInitialized)
			return;
		var outData = finalizeDecompression();
		if ((outData != null ? outData.length : 0) > 0) {
			FDestStream.write(outData, 0, (outData != null ? outData.length : 0));
		}
		FFinalized = true;
		SBUtils.releaseArray(new byte[][] { outData });
	}

	public long seek(long offset, TSBSeekOrigin seekOrigin) {
		// Only position queries get an answer: an offset of 0 from the current position or from
		// the end returns FWritten, and any other request returns 0 without moving anything.
		long result;
		result = 0;
		// origin ordinals: 1 - from current position, 2 - from end
		if ((seekOrigin.fpcOrdinal() == 2) && (offset == 0)) {
			result = FWritten;
		} else if ((seekOrigin.fpcOrdinal() == 1) && (offset == 0)) {
			result = FWritten;
		}
		return result;
	}

	public TElCustomDecompressingStream(TElStream destStream, boolean releaseDestStream) {
		super();
		this.FDestStream = destStream;
		this.FRead = 0;
		this.FWritten = 0;
		this.FSpool = new byte[0];
		this.FInitialized = false;
		this.FFinalized = false;
		this.FReleaseDestStream = releaseDestStream;
	}

	@Override
	public void Destroy() {
		// The destination is freed only when the constructor was told to take ownership of it.
		if (this.FReleaseDestStream) {
			final java.lang.Object[] copy = new java.lang.Object[] { (java.lang.Object) (this.FDestStream) };
			obnorix.Base.SBUtils.freeAndNil(copy);
			this.FDestStream = (obnorix.Base.TElStream) copy[0];
		}
		{
			final byte[][] copy = new byte[][] { this.FSpool };
			obnorix.Base.SBUtils.releaseArray(copy);
			this.FSpool = copy[0];
		}
		super.Destroy();
	}

	public TElCustomDecompressingStream() {
	}

	static {
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper() {
	}
}
