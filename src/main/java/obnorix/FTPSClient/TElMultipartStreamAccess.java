/*
 * Lets several parts write into disjoint regions of one stream. The constructor appends Size bytes
 * to the base stream. acquirePart hands out TElMultipartStreamPart windows into that appended
 * area, with positions measured from the original length. Every list change here takes the FCS
 * lock, and so does every read or write made through a part, so two parts never move the base
 * stream's position at once. Parts belong to this object until releasePart, releaseAllParts or
 * Destroy frees them.
 */
package obnorix.FTPSClient;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElMultipartStreamAccess extends TSBBaseObject 
{

protected TElStream FBaseStream;
protected long FSize;
protected long FOrigSize;
protected ArrayList FAcquiredParts;
protected TElSharedResource FCS;

static
{
	fpc_init_typed_consts_helper();
}

public TElMultipartStreamAccess(TElStream BaseStream, long Size)
{
	super();
	FAcquiredParts = new ArrayList();
	FCS = new TElSharedResource();
	FBaseStream = BaseStream;
	FSize = Size;
	FOrigSize = BaseStream.getLength();
	// Example: a 1000-byte base stream with Size 500 grows to 1500 bytes. A part at StartPos 200
	// then maps its offset 0 to base position 1200.
	FBaseStream.setLength(FOrigSize + Size);
}

@Override
public void Destroy()
{
	// Parts are freed first, while the list and lock they rely on still exist.
	releaseAllParts();
		{
			Object partsHandle[] = new Object[]{FAcquiredParts};
			SBUtils.freeAndNil(partsHandle);
			FAcquiredParts = ((ArrayList)partsHandle[0]);
		}
		{
			Object csHandle[] = new Object[]{FCS};
			SBUtils.freeAndNil(csHandle);
			FCS = ((TElSharedResource)csHandle[0]);
		}
		FBaseStream = null;
	super.Destroy();
}

public final TElStream acquirePart(long StartPos, long Size)
{
	TElStream result;
	FCS.waitToWrite();
	try
	{
		TElMultipartStreamPart part = new TElMultipartStreamPart(this, FBaseStream, FOrigSize, StartPos, Size);
		FAcquiredParts.add_2(part);
		result = part;
	}
	finally
	{
		FCS.done();
	}
	return result;
}

public final void releasePart(TElStream Part)
{
	FCS.waitToWrite();
	try
	{
		int i = FAcquiredParts.indexOf(Part);
		// A part that is not in the list, such as one already released, is left alone.
		if (i >= 0)
		{
			FAcquiredParts.removeAt(i);
				{
					Object partHandle[] = new Object[]{Part};
					SBUtils.freeAndNil(partHandle);
					Part = ((TElStream)partHandle[0]);
				}
		}

	}
	finally
	{
		FCS.done();
	}
}

protected final void releaseAllParts()
{
	FCS.waitToWrite();
	try
	{
		for(int i = 0, stop = FAcquiredParts.getCount() - 1; i <= stop; i++)
		{
			TElStream part = (TElStream)FAcquiredParts.getItem(i);
			// Clears the slot before freeing, so the list does not point at a freed part. The
			// clear call below then empties the list.
			FAcquiredParts.setItem(i, null);
				{
					Object partHandle[] = new Object[]{part};
					SBUtils.freeAndNil(partHandle);
					part = ((TElStream)partHandle[0]);
				}
		}

		FAcquiredParts.clear();
	}
	finally
	{
		FCS.done();
	}
}

public static void fpc_init_typed_consts_helper()
{
}

public TElMultipartStreamAccess()
{
}
}
