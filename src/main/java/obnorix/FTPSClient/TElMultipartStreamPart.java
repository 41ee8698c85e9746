/*
 * Shows a fixed-size window of a shared base stream as a stream of its own. Positions 0 to FSize
 * map to base positions FBaseSize + FStartPos onward. Reads and writes seek the base stream and do
 * their I/O under the owner's FCS lock, so parts sharing the base stream cannot disturb each other
 * between seek and transfer. Both stop at the window's end. FCurrOffset is the part's own
 * position, and seek and setPosition keep it within 0..FSize.
 */
package obnorix.FTPSClient;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElMultipartStreamPart extends TElStream 
{

protected TElMultipartStreamAccess FOwner;
protected TElStream FBaseStream;
protected long FStartPos;
protected long FBaseSize;
protected long FSize;
protected long FCurrOffset;

static
{
	fpc_init_typed_consts_helper();
}

public TElMultipartStreamPart(obnorix.FTPSClient.TElMultipartStreamAccess aOwner, TElStream aBaseStream, long aBaseSize, long aStartPos, long aSize)
{
	super();
	FOwner = aOwner;
	FBaseStream = aBaseStream;
	FStartPos = aStartPos;
	FBaseSize = aBaseSize;
	FSize = aSize;
	FCurrOffset = 0;
}

@Override
public void Destroy()
{
	FOwner = null;
	FBaseStream = null;
	super.Destroy();
}

@Override
public int read(byte[] Buffer, int Offset, int Count)
{
	int result = 0;
	FOwner.FCS.waitToWrite();
	{
		try
		{
			FBaseStream.seek(FStartPos + FCurrOffset + FBaseSize, TSBSeekOrigin.soFromBeginning);
			// Asks for at most the bytes left in the window. Example: with FSize 100, offset 90
			// and Count 50, only 10 are requested.
			result = FBaseStream.read(Buffer, Offset, (int)(SBUtils.min(Count, FSize - FCurrOffset)));
			FCurrOffset += result;
		}
		finally
		{
			FOwner.FCS.done();
		}
	}
	return result;

}

@Override
public void write(byte[] Buffer, int Offset, int Count)
{
	FOwner.FCS.waitToWrite();
	try
	{
		FBaseStream.seek(FStartPos + FCurrOffset + FBaseSize, TSBSeekOrigin.soFromBeginning);
		// Bytes past the window's end are dropped without notice. The offset advances by the
		// amount handed to the base stream, because write reports no count back.
		long toWrite = SBUtils.min(Count, FSize - FCurrOffset);
		FBaseStream.write(Buffer, Offset, (int)toWrite);
		FCurrOffset += toWrite;
	}
	finally
	{
		FOwner.FCS.done();
	}
}

@Override
public long seek(long Offset, TSBSeekOrigin Origin)
{
	// Ordinals 0, 1 and 2 count from the start, the current position and the end. Each result is
	// clamped to 0..FSize. Example: with FSize 100, an end-relative offset of -10 gives 90 and an
	// offset of 20 gives 100. Any other ordinal leaves the position unchanged.
	switch (Origin.fpcOrdinal())
	{
		case  0 :
			FCurrOffset = SBUtils.max(SBUtils.min(Offset, FSize), 0);
			break;
		case  1 :
			FCurrOffset = SBUtils.max(SBUtils.min(Offset + FCurrOffset, FSize), 0);
			break;
		case  2 :
			FCurrOffset = SBUtils.max(SBUtils.min(Offset + FSize, FSize), 0);
			break;
	}
	return FCurrOffset;
}

/**
 * The window size is fixed at construction, so length changes have no effect.
 */
@Override
public void setLength(long Value)
{
}

@Override
public long getLength()
{
	return FSize;
}

@Override
public void setPosition(long Value)
{
	FCurrOffset = SBUtils.max(SBUtils.min(Value, FSize), 0);
}

@Override
public long getPosition()
{
	return FCurrOffset;
}

public static void fpc_init_typed_consts_helper()
{
}

public TElMultipartStreamPart()
{
}
}
