/*
 * Keeps reusable string streams in two lists, free and occupied, guarded by one shared resource
 * used as a write lock. Acquiring reuses the most recently freed stream or creates a new one.
 * Releasing clears a stream and returns it to the free list. Destroy frees the streams in both
 * lists and then releases the lists and the lock.
 */
package obnorix.Base;

public class TPlCustomStringStreamPool extends TSBBaseObject
{
	protected ArrayList FFreeStreams = new ArrayList();
	protected ArrayList FOccupiedStreams = new ArrayList();
	protected TElSharedResource FCS = new TElSharedResource();

	/**
	 * Factory for new pool members; acquire calls it only when no free stream exists.
	 */
	protected TPlCustomStringStream createUnderlyingStream()
	{
		return new TPlCustomStringStream();
	}

	protected final TPlCustomStringStream internalAcquireStream()
	{
		TPlCustomStringStream result = null;
		FCS.waitToWrite();
		try
		{
			if (FFreeStreams.getCount() <= 0)
			{
				result = createUnderlyingStream();
				FOccupiedStreams.add_2(result);
			}
			else
			{
				// Taking from the end reuses the most recently released stream and avoids shifting
				// the list.
				result = (TPlCustomStringStream)FFreeStreams.getItem(FFreeStreams.getCount() - 1);
				FFreeStreams.removeAt(FFreeStreams.getCount() - 1);
				FOccupiedStreams.add_2(result);
			}
		}
		finally
		{
			FCS.done();
		}
		return result;
	}

	protected final void internalReleaseStream(TPlCustomStringStream stream)
	{
		int i;
		FCS.waitToWrite();
		try
		{
			i = FOccupiedStreams.indexOf(stream);
			// Streams not currently in the occupied list, including ones released twice, are
			// ignored.
			if (i >= 0)
			{
				// Clearing before reuse ensures the next acquirer sees an empty stream.
				stream.clear();
				FOccupiedStreams.removeAt(i);
				FFreeStreams.add_2(stream);
			}
		}
		finally
		{
			FCS.done();
		}
	}

	public void Destroy()
	{
		int i;
		int stop;
		FCS.waitToWrite();
		try
		{
			for(i = 0, stop = FFreeStreams.getCount() - 1;  i <= stop; i++)
				((TPlCustomStringStream)FFreeStreams.getItem(i)).Free();
			for(i = 0, stop = FOccupiedStreams.getCount() - 1;  i <= stop; i++)
				((TPlCustomStringStream)FOccupiedStreams.getItem(i)).Free();
		}
		finally
		{
			FCS.done();
		}
		// freeAndNil takes a one-element array so it can set the field to its result; the value is
		// copied back after each call.
		Object[] freeStreamsRef = {FFreeStreams};
		SBUtils.freeAndNil(freeStreamsRef);
		FFreeStreams = (ArrayList)freeStreamsRef[0];
		Object[] occupiedStreamsRef = {FOccupiedStreams};
		SBUtils.freeAndNil(occupiedStreamsRef);
		FOccupiedStreams = (ArrayList)occupiedStreamsRef[0];
		Object[] csRef = {FCS};
		SBUtils.freeAndNil(csRef);
		FCS = (TElSharedResource)csRef[0];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
};
