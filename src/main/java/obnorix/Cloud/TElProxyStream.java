/*
 * Wraps a client stream and forwards reads, writes, seeks and position calls to it, optionally
 * confining them to a window that begins at a fixed offset in the client stream. In window mode,
 * positions and lengths are relative to the window start, reads stop at the window end and the
 * length cannot be changed. Optional handlers run before and after each read and write, and the
 * before-write handler can mark a write as handled so the client stream is not touched. Bytes
 * returned by reads are summed into a running total.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBSeekOrigin;

public class TElProxyStream extends TElStream 
{
	protected TSBProxyStreamReadWriteEvent FOnBeforeRead = new obnorix.Cloud.TSBProxyStreamReadWriteEvent();
	protected TSBProxyStreamReadWriteEvent FOnAfterRead = new obnorix.Cloud.TSBProxyStreamReadWriteEvent();
	protected TSBProxyStreamBeforeWriteEvent FOnBeforeWrite = new obnorix.Cloud.TSBProxyStreamBeforeWriteEvent();
	protected TSBProxyStreamReadWriteEvent FOnAfterWrite = new obnorix.Cloud.TSBProxyStreamReadWriteEvent();
	TElStream FClientStream;
	/**
	 * Window start in the client stream; -1 means there is no window, so every call passes
	 * straight through to the client stream.
	 */
	protected long FStartOffset;
	/**
	 * Window length, or -1 when unknown; reads are clamped, and seek and getLength work in window
	 * mode, only when it is set.
	 */
	protected long FSize;
	protected long FTotalRead;
	protected long FClientStreamSize;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElProxyStream(TElStream stream) 
	{
		FClientStream = stream;
		FStartOffset = -1;
		FSize = -1;
		FTotalRead = 0;
		FClientStreamSize = -1;
	}

	public TElProxyStream(TElStream stream, long startOffset, long size, boolean truncate) 
	{
		if (startOffset < 0)
			throw new EObnoRixError("Bad parameters");
		
		// A client size of -1 means it could not be found, and size is then accepted unchecked.
		// Example: client size 120, start 100 and size 50 give 150 > 120, so with truncate the
		// window shrinks to 20 bytes, and without it the call throws.
		long streamSize = tryGetStreamSize(stream);
		FClientStreamSize = streamSize;
		if (streamSize != -1 && size >= 0)
		{
			if (startOffset + size > streamSize)
			{
				if (!truncate)
					throw new EObnoRixError("Bad parameters");
				
				size = streamSize - startOffset;
			}
		}
		
		FClientStream = stream;
		FStartOffset = startOffset;
		FSize = size;
		FTotalRead = 0;
		
		// Puts the client stream at the window start so the first read returns the window's first
		// byte.
		stream.setPosition(startOffset);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) 
	{
		int result;
		if (FOnBeforeRead.method.code != null)
			FOnBeforeRead.invoke(this, count);
		
		if (FSize != -1)
		{
			long pos = FClientStream.getPosition(); 
			// Bytes left in the window: start 100, size 50 and client position 130 give 50 - 30 =
			// 20, so a request for 64 bytes reads at most 20.
			long lim = FSize - (pos - FStartOffset);
			count = (int) SBUtils.min(count, lim);
		}
		
		result = FClientStream.read(buffer, offset, count);
		FTotalRead += (long)result;
		
		if (FOnAfterRead.method.code != null)
			FOnAfterRead.invoke(this, result);
		
		return result;
	}

	@Override
	public void write(byte[] buffer, int offset, int count) 
	{
		// handled starts false; if the before-write handler sets it, neither the client write nor
		// the after-write handler runs.
		TSBBoolean handled = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(handled);
		
		if (FOnBeforeWrite.method.code != null)
			FOnBeforeWrite.invoke(this, buffer, offset, count, handled);
		
		if (TSBBoolean.not(handled))
		{
			FClientStream.write(buffer, offset, count);
			
			// Reports the requested count, not a count confirmed by the client stream.
			if (FOnAfterWrite.method.code != null)
				FOnAfterWrite.invoke(this, count);
		}
	}

	@Override
	public long seek(long offset, TSBSeekOrigin origin) 
	{
		long result;
		if (FStartOffset >= 0)
		{
			if (FSize < 0)
				throw new EObnoRixError("Cannot perform the operation, stream length is unknown");
			switch (origin)
			{
				case soFromBeginning:
					// do nothing 
					break;
				case soFromCurrent:
					offset += FClientStream.getPosition() - FStartOffset; 
					break;
				case soFromEnd:
					offset += FSize;
					break;
				default:
					offset = FClientStream.getPosition() - FStartOffset;
					break;
			}
			
			// Clamps to the window: with size 50, soFromEnd with offset 10 gives 60, which is cut
			// to 50; offset -10 gives 40, which seeks the client to 140 and returns 40.
			if (offset < 0)
			{
				offset = 0;
			}
			else if (FSize < offset)
			{
				offset = FSize;
			}
			
			long absoluteOffset = offset + FStartOffset;
			result = FClientStream.seek(absoluteOffset, TSBSeekOrigin.soFromBeginning) - FStartOffset; 
		}
		else
			result = FClientStream.seek(offset, origin); 
		
		return result;
	}

	@Override
	public long getPosition() 
	{
		return FStartOffset >= 0 ? FClientStream.getPosition() - FStartOffset : FClientStream.getPosition();
	}

	@Override
	public void setPosition(long value) 
	{
		// Maps window position 0 to the window start; unlike seek, this does not clamp to the
		// window.
		if (FStartOffset >= 0)
			FClientStream.setPosition(value + FStartOffset);
		else
			FClientStream.setPosition(value);
	}

	@Override
	public long getLength() 
	{
		if (FStartOffset >= 0)
		{
			if (FSize == -1)
				throw new EObnoRixError("Cannot perform the operation, stream length is unknown");
			
			return FSize;
		}
		
		return FClientStream.getLength();
	}

	@Override
	public void setLength(long value) 
	{
		if (FStartOffset >= 0)
			throw new EObnoRixError("Unsupported operation");
		
		FClientStream.setLength(value);
	}

	/**
	 * Returns the client stream's size, or -1 when getting it throws and the default handler does
	 * not ask for a rethrow.
	 */
	protected final long tryGetStreamSize(TElStream stream)
    {
        try
        {
            return SBStreams.streamSize(stream);
        }
        catch(Exception E)
        {
            boolean rethrow = SBBaseClasses.defaultExceptionHandler(E, "");
            if (rethrow) throw E;
        }
        return -1;
    }

	public TElProxyStream() {
	}

	public TElStream getClientStream() {
		return FClientStream;
	}

	/**
	 * Event getters return copies, so changing the returned object leaves the handler this stream
	 * calls unchanged; the setters copy the given value into the field.
	 */
	public obnorix.Cloud.TSBProxyStreamReadWriteEvent getOnAfterRead() {
		obnorix.Cloud.TSBProxyStreamReadWriteEvent tmp = new obnorix.Cloud.TSBProxyStreamReadWriteEvent();
		FOnAfterRead.fpcDeepCopy(tmp);
		return tmp;
	}

	public obnorix.Cloud.TSBProxyStreamReadWriteEvent getOnAfterWrite() {
		obnorix.Cloud.TSBProxyStreamReadWriteEvent tmp = new obnorix.Cloud.TSBProxyStreamReadWriteEvent();
		FOnAfterWrite.fpcDeepCopy(tmp);
		return tmp;
	}

	public obnorix.Cloud.TSBProxyStreamReadWriteEvent getOnBeforeRead() {
		obnorix.Cloud.TSBProxyStreamReadWriteEvent tmp = new obnorix.Cloud.TSBProxyStreamReadWriteEvent();
		FOnBeforeRead.fpcDeepCopy(tmp);
		return tmp;
	}

	public obnorix.Cloud.TSBProxyStreamBeforeWriteEvent getOnBeforeWrite() {
		obnorix.Cloud.TSBProxyStreamBeforeWriteEvent tmp = new obnorix.Cloud.TSBProxyStreamBeforeWriteEvent();
		FOnBeforeWrite.fpcDeepCopy(tmp);
		return tmp;
	}

	public long getTotalRead() {
		return FTotalRead;
	}

	public void setOnAfterRead(obnorix.Cloud.TSBProxyStreamReadWriteEvent Value) {
		Value.fpcDeepCopy(FOnAfterRead);
	}

	public void setOnAfterWrite(obnorix.Cloud.TSBProxyStreamReadWriteEvent Value) {
		Value.fpcDeepCopy(FOnAfterWrite);
	}

	public void setOnBeforeRead(obnorix.Cloud.TSBProxyStreamReadWriteEvent Value) {
		Value.fpcDeepCopy(FOnBeforeRead);
	}

	public void setOnBeforeWrite(obnorix.Cloud.TSBProxyStreamBeforeWriteEvent Value) {
		Value.fpcDeepCopy(FOnBeforeWrite);
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
