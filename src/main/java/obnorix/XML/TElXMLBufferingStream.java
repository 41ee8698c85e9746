/*
 * Wraps another stream with one 65536-byte buffer that holds either cached read bytes or pending
 * written bytes, never both at once. fBufferOffset is where the buffer starts in the wrapped
 * stream, fReadLen counts the cached read bytes and fWriteLen counts the unflushed written bytes.
 * read flushes pending writes before using the cache, write drops the read cache, and seek, close
 * and Destroy flush. Reads and writes do nothing until setStream supplies a stream.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElXMLBufferingStream extends TElStream {
    protected byte[] fBuffer;

    protected TElStream fStream;

    protected long fPosition;

    protected long fBufferOffset;

    protected long fReadLen;

    protected long fWriteLen;

    {;
	this.fBuffer = ((byte[])(system.fpc_setlength_dynarr_generic(this.fBuffer, new byte[65537], false, true)));
	this.fStream = null;
	this.fPosition = 0L;
	this.fBufferOffset = 0L;
	this.fReadLen = 0L;
	this.fWriteLen = 0L;
    }
    public TElXMLBufferingStream() {
	super();
    }
    @Override
    public void Destroy() {
	// Flushes first so that pending bytes reach the wrapped stream before the buffer is released.
	flush();
	byte[][] sb = new byte[1][];
	system.fpc_initialize_array_dynarr(sb, 0);
	sb[0] = this.fBuffer;
	SBUtils.releaseArray(sb);
	this.fBuffer = sb[0];
	this.fStream = null;
	super.Destroy();
    }
    @Override
    protected void doClose() {
	flush();
    }
    public final void flush() {
	if ((this.fWriteLen > 0L) && (this.fStream != null)) {
	    // Writes at fBufferOffset rather than the current position, because fPosition has already
	    // moved past the buffered bytes.
	    this.fStream.setPosition(this.fBufferOffset);
	    this.fStream.write(this.fBuffer, 0, ((int)(this.fWriteLen)));
	    this.fWriteLen = 0L;
	}
    }
    protected final boolean getEOF() {
	// True only when the position is past both the cached bytes and the stream length.
	return ((this.fBufferOffset + this.fReadLen) <= this.fPosition) && (this.getLength() <= this.fPosition);
    }
    @Override
    public int read(byte[] buffer, int offset, int count) {
	int result = 0;
	int readc = 0;
	if ((this.fStream != null) && (count > 0)) {
	    if (this.fWriteLen > 0L)
		flush();
	    long delta = this.fPosition-this.fBufferOffset;
	    // Cache hit: for example, with offset 100, fReadLen 50 and position 120, delta is 20 and
	    // up to 30 bytes come from the cache.
	    if ((delta >= 0L) && (delta < this.fReadLen)) {
		if (count <= (this.fReadLen-delta)) {
		    if (count <= 1)
			buffer[offset] = ((byte)(this.fBuffer[((int)(delta))]&0xFF));
		    else
			SBBufferUtils.sbMove(this.fBuffer, ((int)(delta)), buffer, offset, count);
		    this.fPosition += count;
		    result = count;
		    return result;
		}
		else {
		    // On a partial hit, copies the rest of the cache, then refills for the remaining
		    // count.
		    readc = ((int)(this.fReadLen-delta));
		    SBBufferUtils.sbMove(this.fBuffer, ((int)(delta)), buffer, offset, readc);
		    this.fPosition += readc;
		    count -= readc;
		}
	    }
	    // Requests under 65536 bytes refill the buffer from fPosition and may return fewer bytes
	    // near the end. Larger requests bypass the cache.
	    if (count < 65536) {
		this.fBufferOffset = this.fPosition;
		this.fStream.setPosition(this.fBufferOffset);
		this.fReadLen = this.fStream.read(this.fBuffer, 0, 65536);
		if (count > this.fReadLen)
		    count = ((int)(this.fReadLen));
		SBBufferUtils.sbMove(this.fBuffer, 0, buffer, offset+readc, count);
		this.fPosition += count;
		result = readc+count;
	    }
	    else {
		this.fStream.setPosition(this.fPosition);
		result = readc+this.fStream.read(buffer, offset+readc, count);
		this.fPosition = this.fStream.getPosition();
	    }
	}
	return result;
    }
    @Override
    public void write(byte[] buffer, int offset, int count) {
	int writ = 0;
	if (this.fStream != null) {
	    // Any write drops the read cache, so later reads cannot return stale bytes.
	    this.fReadLen = 0L;
	    // Flushes a pending buffer that is full, or that this write would not continue directly.
	    if (this.fWriteLen > 0L)
		if (this.fWriteLen == 65536L) {
		    flush();
		}
		else if (this.fPosition != (this.fBufferOffset+this.fWriteLen))
			flush();
	    if (this.fWriteLen > 0L) {
		if ((this.fWriteLen+count) <= 65536L) {
		    if (count <= 1)
			this.fBuffer[((int)(this.fWriteLen))] = ((byte)(buffer[offset]&0xFF));
		    else
			SBBufferUtils.sbMove(buffer, offset, this.fBuffer, ((int)(this.fWriteLen)), count);
		    this.fWriteLen += count;
		    this.fPosition += count;
		    return;
		}
		else {
		    // For example, with fWriteLen 65000 and count 1000, 536 bytes fill the buffer, it is
		    // flushed, and 464 bytes start a new buffer.
		    writ = ((int)(65536-this.fWriteLen));
		    SBBufferUtils.sbMove(buffer, offset, this.fBuffer, ((int)(this.fWriteLen)), writ);
		    this.fWriteLen += writ;
		    this.fPosition += writ;
		    count -= writ;
		    flush();
		}
	    }
	    // fWriteLen is zero here, so the remainder starts a fresh buffer at fPosition. Anything
	    // over 65536 bytes goes straight to the wrapped stream.
	    if (count <= 65536) {
		this.fBufferOffset = this.fPosition;
		SBBufferUtils.sbMove(buffer, offset+writ, this.fBuffer, ((int)(this.fWriteLen)), count);
		this.fWriteLen = count;
		this.fPosition += this.fWriteLen;
	    }
	    else {
		this.fStream.setPosition(this.fPosition);
		this.fStream.write(buffer, offset+writ, count);
		this.fPosition = this.fStream.getPosition();
	    }
	}
    }
    @Override
    public long seek(long offset, TSBSeekOrigin origin) {
	long result = 0L;
	if (this.fStream != null) {
	    // Ordinal 1 with offset 0 only reports the position. Ordinal 0 just sets fPosition, and
	    // read's delta check decides whether the cache still applies. Other origins flush and let
	    // the wrapped stream compute the position.
	    if ((origin.fpcOrdinal() == 1) && (offset == 0L))
		result = this.fPosition;
	    else if (origin.fpcOrdinal() != 0) {
		flush();
		this.fStream.setPosition(this.fPosition);
		result = this.fStream.seek(offset, origin);
		this.fPosition = result;
	    }
	    else {
		this.fPosition = offset;
		result = offset;
	    }
	}
	return result;
    }
    static {
	fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }

    public final boolean getEndOfFile() {
	return getEOF();
    }
    public TElStream getStream() {
	return this.fStream;
    }
    public void setStream(TElStream Value) {
	this.fStream = Value;
    }
}
