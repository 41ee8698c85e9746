/*
 * Provides a growable in-memory byte stream over one array, with the current size and a read/write
 * position. Writing or seeking past the end enlarges the array, and shrinking it pulls the
 * position back.
 */
package obnorix.Base;

public class TPlCustomStringStream extends TElStream
{
	int fSize;
	int fPosition;
	byte[] fData = new byte [0];

	protected void internalSetSize(long value)
	{
		// A negative size clamps to 0. Arrays.copyOf truncates or zero-fills the data to the new
		// length.
		fSize = (int)((value < 0) ? 0 : value);
		if (fData.length != fSize)
			fData = java.util.Arrays.copyOf(fData, fSize);
		if (fSize < fPosition)
			fPosition = fSize;
	}

	public final void clear()
	{
		fData = new byte [0];
		fSize = 0;
		fPosition = 0;
	}

	public TPlCustomStringStream()
	{
		clear();
	}

	public void write(byte[] buf, int offset, int count)
	{
		long p;
		if (count > 0)
		{
			p = fPosition + count;
			// For example, size 4, position 2 and count 5 give p = 7, so the data grows to 7 bytes
			// first.
			if (fSize < p)
				internalSetSize(p);
			SBBufferUtils.sbMove(buf, offset, fData, fPosition, count);
			fPosition = (int)p;
		}
	}

	public int read(byte[] buf, int offset, int count)
	{
		int result = 0;
		long srcoff;
		int remains;
		result = 0;
		// Returns 0 for a non-positive count, an empty target buffer or empty data; otherwise it
		// copies min(count, size - position) bytes.
		if ((count > 0) && ((buf != null ? buf.length : 0) != 0) && ((fData != null ? fData.length : 0) != 0))
		{
			srcoff = fPosition;
			remains = (int)(fSize - srcoff);
			if (remains != 0)
			{
				if (count < remains)
					result = count;
				else
					result = remains;
				SBBufferUtils.sbMove(fData, (int)srcoff, buf, offset, result);
				fPosition += result;
			}
		}
		return result;
	}

	public long seek(long offset, TSBSeekOrigin origin)
	{
		switch (origin.fpcOrdinal())
		{
			case 0: // from beginning
				fPosition = (int)offset;
			break;
			case 1: // from current position
				fPosition += (int)offset;
			break;
			case 2: // from end
				fPosition = (int)(fSize + offset);
			break;
		}
		// Seeking beyond the end grows the stream with zero bytes, so a later read there returns
		// zeros.
		if (fSize < fPosition)
			internalSetSize(fPosition);
		return fPosition;
	}

	public void setLength(long value)
	{
		internalSetSize(value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
};
