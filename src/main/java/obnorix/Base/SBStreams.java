/*
 * Copies, reads and writes bytes on TElStream objects, with a few overloads for java.io streams.
 * The copy routines loop over a temporary buffer sized by the static copy-size fields, count only
 * the bytes each read reports, and hand the buffer to SBUtils.releaseArray in a finally block.
 * Read helpers that need an exact count turn a short read into an IOException thrown unchecked
 * through rethrow, while the streamReadAvailable overloads return whatever one read gives.
 * Position helpers are built on getPosition and setPosition, so relative moves such as streamSkip
 * read the position first.
 */
package obnorix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SBStreams
{
	/**
	 * File-mode flags, each a single bit from 1 to 256, so they can be combined with OR;
	 * fmShareDenyNone needs 256 and so is a short.
	 */
	public final static byte fmCreate = 1;
	public final static byte fmOpenRead = 2;
	public final static byte fmOpenWrite = 4;
	public final static byte fmOpenReadWrite = 8;
	public final static byte fmExclusive = 16;
	public final static byte fmShareExclusive = 32;
	public final static byte fmShareDenyWrite = 64;
	public final static byte fmShareDenyRead = ((byte)0x80) /*-128*/;
	public final static short fmShareDenyNone = 256;
	
	static final int STREAM_CACHE_SIZE = 128 * 1024;
	/**
	 * Chunk sizes of 8192 bytes for copyStreamNoSeek, copyStream and the progress-reporting
	 * copyStream; they are static and not final, so a change affects every later copy.
	 */
	static int copyStreamNoSeekBufferSize = 8 * 1024;
	static final String SStreamNotAssigned = "Stream is not assigned";
	static int copyStreamBufferSize = 8 * 1024;
	static int copyStreamEventBufferSize = 8 * 1024;

	/**
	 * Count below 0 copies nothing and returns 0. Count 0 means copy to the end starting at
	 * position 0, while a positive Count starts at the current position; a 300-byte source at
	 * position 100 copies 300 bytes with Count 0 but only 200 with Count 500. The source position
	 * is not restored.
	 */
	public static final long copyStream(TElStream SrcStream, TElStream DestStream, long Count)
	{
		long result = 0;
		long SavedSrcPosition; 
		if (Count < 0)
			return result;

		if ( (Count != 0) )
			SavedSrcPosition = SrcStream.getPosition();
		else
		{
			Count = Long.MAX_VALUE;
			SavedSrcPosition = 0;
		}

		result = copyStream(SrcStream, DestStream, SavedSrcPosition, Count, false);
		return result;
	}

	public static final long copyStream(TElStream SrcStream, TElStream DestStream, long StartPos, long Count, boolean restorePos)
	{
		long result = 0;
		byte[] DataBuffer = {};
		int NumberOfBytesRead;
		long SaveSrcPos = SrcStream.getPosition();

		try
		{
			DataBuffer = new byte[copyStreamBufferSize];

			SrcStream.setPosition(StartPos);
			result = 0;
			// Stops when Count is used up or the position reaches the length; chunks are
			// min(Count, buffer), so Count 20000 copies 8192, 8192, then 3616.
			while ( (Count > 0) && (streamSize(SrcStream) > SrcStream.getPosition()) )
			{
				NumberOfBytesRead = (int)SBUtils.min(Count, copyStreamBufferSize);
				NumberOfBytesRead = SrcStream.read(DataBuffer, 0, NumberOfBytesRead);
				DestStream.write(DataBuffer, 0, NumberOfBytesRead);
				Count -= NumberOfBytesRead;
				result += NumberOfBytesRead;
			}

		}
		finally
		{
			// Runs even when a read or write throws, so restorePos also covers a failed copy.
			if ( (restorePos) )
				SrcStream.setPosition(SaveSrcPos);

			SBUtils.releaseArray(new byte[][] {DataBuffer});
		}

		return result;
	}

	/**
	 * Unlike the three-argument copy, Count 0 copies nothing and returns 0 without touching either
	 * stream. The handler is deep-copied into localProgress first, and the copy is what gets
	 * invoked.
	 */
	public static final long copyStream(TElStream SrcStream, TElStream DestStream, long StartPos, long Count, boolean restorePos, TSBProgressEvent onProgress)
	{
		long result = 0;
		TSBBoolean cancel = new TSBBoolean();
		TSBProgressEvent localProgress = new TSBProgressEvent();
		onProgress.fpcDeepCopy(localProgress);

		if (Count != 0)
		{
			byte[] DataBuffer = {};
			long SaveSrcPos = SrcStream.getPosition();

			try
			{
				DataBuffer = new byte[copyStreamEventBufferSize];

				SrcStream.setPosition(StartPos);
				result = 0;
				long NumberOfBytesRead = 0;
				long remainingCount = Count;

				// No check on the remaining count: once it is used up, the next request is for
				// zero bytes, and the loop ends only when a read returns 0 or the handler sets
				// cancel.
				while (true)
				{
					NumberOfBytesRead = (int)SBUtils.min(remainingCount, copyStreamEventBufferSize);
					NumberOfBytesRead = SrcStream.read(DataBuffer, 0, (int)NumberOfBytesRead);
					if (NumberOfBytesRead == 0)
						break;

					DestStream.write(DataBuffer, 0, (int)NumberOfBytesRead);
					remainingCount -= NumberOfBytesRead;
					result += NumberOfBytesRead;

					// Cancel is reset before each callback, so only a true set during this call
					// stops the copy; the handler runs only when a method is assigned, with a null
					// sender, the requested Count and the total so far.
					TSBBoolean.assign(false).fpcDeepCopy(cancel);

					if (localProgress.method.code != null)
						localProgress.invoke(null, Count, result, cancel);
					if (TSBBoolean.assign(cancel))
						break;
				}

			}
			finally
			{
				if (restorePos)
					SrcStream.setPosition(SaveSrcPos);
				
				SBUtils.releaseArray(new byte[][] {DataBuffer});
			}

		}
		else
			result = 0;

		return result;
	}

	/**
	 * Never seeks, so it suits streams read only forward. Count 0 or below means no limit. Count
	 * 10000 copies 8192 then 1808 and returns once the remaining count is 0; with no limit it ends
	 * after a read returns 0, following a zero-length write.
	 */
	public static final long copyStreamNoSeek(TElStream SrcStream, TElStream DestStream, long Count)
	{
		long result = 0;
		byte[] DataBuffer = {};
		int NumberOfBytesRead;
		long remaining;

		try
		{
			DataBuffer = new byte[copyStreamNoSeekBufferSize];

			result = 0;
			remaining = Count;
			if (remaining <= 0)
				remaining = Long.MAX_VALUE;

			while (true)
			{
				if (remaining <= 0)
					return result;

				NumberOfBytesRead = (int)SBUtils.min(remaining, copyStreamNoSeekBufferSize);
				NumberOfBytesRead = SrcStream.read(DataBuffer, 0, NumberOfBytesRead);
				DestStream.write(DataBuffer, 0, NumberOfBytesRead);
				remaining -= NumberOfBytesRead;
				result += NumberOfBytesRead;
				if (NumberOfBytesRead == 0)
					break;
			}

		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {DataBuffer});
		}

		return result;
	}

	public static final long streamPosition(TElStream sourceStream)
	{
		long result = 0;

		result = sourceStream.getPosition();
		return result;
	}

	/**
	 * A null stream counts as length 0.
	 */
	public static final long streamSize(TElStream sourceStream)
	{
		long result = 0;

		if (sourceStream != null )
			result = sourceStream.getLength();
		else
			result = 0;

		return result;
	}

	public static final void streamSetSize(TElStream sourceStream, long value)
	{
		sourceStream.setLength(value);
	}

	/**
	 * Length minus position; negative if the position lies past the end.
	 */
	public static final long streamBytesRemaining(TElStream sourceStream)
	{
		long result = 0;
		long spositon, ssize;

		spositon = streamPosition(sourceStream);
		ssize = streamSize(sourceStream);
		result = ssize - spositon;
		return result;
	}

	public static final void setStreamPosition(TElStream sourceStream, long value)
	{
		streamSetPosition(sourceStream, value);
	}

	/**
	 * D is a one-element holder; a null or empty D[0] reads nothing. One read must fill the whole
	 * array, so a short read throws IOException even if more data would follow.
	 */
	public static final void streamRead(TElStream sourceStream, byte[][] D)
	{
		int len;
		if ( (D[0] == null) )
			len = 0;
		else
			len = D[0].length;
		if (len != 0)
		{
			if (sourceStream.read(D[0], 0, len) != len)
				throw rethrow(new IOException());
		}
	}

	/**
	 * Same exact-count rule for ADataCount bytes at ADataOffset, with no check on D[0].
	 */
	public static final void streamRead(TElStream sourceStream, byte[][] D, int ADataOffset, int ADataCount)
	{
		if (sourceStream.read(D[0], ADataOffset, ADataCount) != ADataCount)
			throw rethrow(new IOException());
	}

	/**
	 * Unlike the TElStream versions, loops until ACount bytes arrive, since InputStream.read may
	 * return fewer; -1 before then throws IOException, and ACount 0 reads nothing.
	 */
	public static final void streamRead(InputStream stream, byte[] Buf, int Offset, int ACount) throws java.io.IOException
	{
		
			int done = 0;
			while ( done < ACount )
			{
				int n = stream.read(Buf, Offset + done, ACount - done);
				if ( n < 0 )
					throw new IOException();
				done += n;
			}
		
	}
    

	/**
	 * Returns the count from one read, which may be less than D[0].length, without treating a
	 * short read as an error.
	 */
	public static final int streamReadAvailable(TElStream sourceStream, byte[][] D)
	{
		int len;
		if ( (D[0] == null) )
			len = 0;
		else
			len = D[0].length;
		if (len != 0)
			len = sourceStream.read(D[0], 0, len);
		else
			len = 0;

		int result = len;
		return result;
	}

	public static final int streamReadAvailable(TElStream sourceStream, byte[][] D, int ADataOffset, int ADataCount)
	{
		int result = 0;

		result = sourceStream.read(D[0], ADataOffset, ADataCount);
		return result;
	}

	/**
	 * IOException from the read is rethrown unchecked; -1 at end of stream is returned as is.
	 */
	public static final int streamReadAvailable(InputStream stream, byte[] Buf, int Offset, int ACount)
	{
		int result = 0;

		try
		{
			result = stream.read(Buf, Offset, ACount);
			
		}
		catch (IOException e)
		{
			throw rethrow(e);
		}
		
		return result;
	}

	/**
	 * Seeks to 0 and reads the whole length in one exact-count read, so the current position does
	 * not matter; the length is narrowed to int for the array size. On failure the buffer is
	 * released and the exception rethrown.
	 */
	public static final byte[] streamReadAll(TElStream SourceStream)
	{
		byte[] result = {};

		byte[] D = new byte[(int)(streamSize(SourceStream))];
		byte[][] realDataStorage = 
			new byte[][] {D};

		try
		{
			streamSetPosition(SourceStream, 0);
			streamRead(SourceStream, realDataStorage, 0, (D == null) ? 0 : D.length);
			result = realDataStorage[0];
			return result;
		}
		catch (Throwable e)
		{
			realDataStorage[0] = D;
			SBUtils.releaseArray(realDataStorage);
			throw e;
		}
	}

	/**
	 * Reads from the current position to the end, sizing the buffer as length minus position, with
	 * the same release-and-rethrow on failure.
	 */
	public static final byte[] streamReadAllFromCurrentPosition(TElStream itstream)
	{
		byte[] result = {};
		byte[] Buf = {};

		long SrcCurrentPosition = streamPosition(itstream);
		Buf = new byte[(int)(streamSize(itstream) - SrcCurrentPosition)];
		byte[][] realDataStorage = 
			new byte[][] {Buf};
		try
		{
			streamRead(itstream, realDataStorage, 0, (Buf ==null) ? 0 : Buf.length);
			result = realDataStorage[0];
			return result;
		}
		catch (Throwable e)
		{
			realDataStorage[0] = Buf;
			SBUtils.releaseArray(realDataStorage);
			throw e;
		}
	}

	public static final byte[] streamReadAllFromCurrentPosition(InputStream stream)
	{
		byte[] result = {};

		result = SBUtils.streamToBuffer(stream, 0);
		return result;
	}

	/**
	 * Masks with 0xff and narrows back to byte, keeping the low eight bits of what readByte
	 * returns.
	 */
	public static final byte streamReadByte(TElStream sourceStream)
	{
		byte result = 0;

		result = (byte)(sourceStream.readByte() & 0xff);
		return result;
	}

	public static final void streamSetPosition(TElStream SourceStream, long offset)
	{
		SourceStream.setPosition(offset);
	}

	/**
	 * Relative move: the offset is added to the current position, so a negative value moves back.
	 */
	public static final void streamSkip(TElStream sourceStream, long offsetCount)
	{
		streamSetPosition(sourceStream, offsetCount + streamPosition(sourceStream));
	}

	public static final void streamRewind(TElStream sourceStream)
	{
		streamSetPosition(sourceStream, 0);
	}

	/**
	 * A null or empty array writes nothing.
	 */
	public static final void streamWrite(TElStream itstream, byte[] buf)
	{
		int len;

		len = buf==null? 0 : buf.length;
		if ( len != 0 )
			itstream.write(buf, 0, len);
	}

	public static final void streamWrite(TElStream itstream, TByteArrayConst buf)
	{
		itstream.write(buf.Data, 0, buf.length());
	}

	public static final void streamWrite(OutputStream itstream, byte[] buf) throws java.io.IOException
	{
		int len;

		len = buf ==null? 0 : buf.length;
		itstream.write(buf, 0, len);
	}

	public static final void streamWrite(OutputStream itstream, TByteArrayConst buf) throws java.io.IOException                
	{
		itstream.write(buf.Data, 0, buf.length());
	}

	public static final void streamWrite(TElStream stream, byte[] Buffer, int Offset, int ACount)
	{
		stream.write(Buffer, Offset, ACount);
	}

	public static final void streamWrite(OutputStream stream, byte[] Buffer, int Offset, int ACount)
	{
		try
		{
			stream.write(Buffer, Offset, ACount);
			
		}
		catch (IOException e)
		{
			throw rethrow(e);
		}
	}

	public static final void streamClear(TElStream stream)
	{
		stream.setLength(0);
	}

	/**
	 * Writes the bytes of Value, skipping them when it is empty, then the two bytes of
	 * SBConstants.CRLFByteArray, so an empty Value still produces a line break.
	 */
	public static final void streamWriteLn(TElStream stream, String Value)
	{
		byte[] LineBuf = SBUtils.emptyArray();
		if ( !SBStrUtils.stringIsEmpty(Value) )
		{
		 LineBuf = SBUtils.bytesOfString(Value);
		 streamWrite(stream, LineBuf, 0, ((LineBuf ==null)? 0 : LineBuf.length));
		}

		streamWrite(stream, TByteArrayConst.assign(SBConstants.CRLFByteArray), 0, 2);
	}

	/**
	 * Same as the TElStream version; an IOException from either write is rethrown unchecked by
	 * streamWrite.
	 */
	public static final void streamWriteLn(OutputStream stream, String Value)
	{
		byte[] LineBuf = SBUtils.emptyArray();
		if ( !SBStrUtils.stringIsEmpty(Value) )
		{
			LineBuf = SBUtils.bytesOfString(Value);
			streamWrite(stream, LineBuf, 0, ((LineBuf ==null)? 0 : LineBuf.length));
		}

		streamWrite(stream, TByteArrayConst.assign(SBConstants.CRLFByteArray), 0, 2);
	}

	// Rethrows any exception, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The erased cast throws the Throwable unchanged, and the RuntimeException return type
		// lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
