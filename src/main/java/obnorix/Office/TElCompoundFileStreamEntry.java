/*
 * Gives a stream entry one cached virtual stream, created on first use from the directory record's
 * starting sector and size. updateDirectoryEntry later copies the stream's size and first sector
 * back into that record and sets FChanged only when they differ.
 */
package obnorix.Office;

public class TElCompoundFileStreamEntry extends TElCompoundFileCustomEntry 
{

	@Override
	public void Destroy()
	{
		// The cached stream reference is dropped before the base class tears down the entry.
		FStream = null;
		super.Destroy();
	}

	TElCompoundFileVirtualStream FStream;
	/**
	 * Reuses the cached stream and counts each call in FInstanceCount. A new stream is marked as
	 * mini when the recorded size is below the storage's mini-sector cutoff: a 100-byte stream
	 * with a 4096 cutoff is mini.
	 */
	final TElCompoundFileVirtualStream getVirtualStream()
	{
		TElCompoundFileVirtualStream result;
		result = FStream;
		if (result == null)
		{
			result = new TElCompoundFileVirtualStream(FStorage, this);
			result.init(FDirEntry.StartingSector, FDirEntry.StreamSize, (0xFFFFFFFFL & FStorage.getMiniSectorCutoffSize()) > FDirEntry.StreamSize);
			FStream = result;
		}
		result.FInstanceCount++;
		return result;
	}

	public final TElCompoundFileVirtualStream getStream() 
	{ 
		return getVirtualStream(); 
	}

	/**
	 * Does nothing without an open stream or on a read-only storage. A stream with no sectors
	 * writes -2 as its starting sector.
	 */
	final void updateDirectoryEntry()
	{
		if (FStream != null && !FStorage.getIsReadOnly())
		{
			if (FStream.getSize() != FDirEntry.StreamSize)
			{
				FDirEntry.StreamSize = FStream.getSize();
				FChanged = true;
			}
			if (FStream.FSectorsCount > 0 && FStream.FSectors[0] != FDirEntry.StartingSector || FStream.FSectorsCount <= 0 && FDirEntry.StartingSector != -2)
			{
				if (FStream.FSectorsCount <= 0)
				{
					FDirEntry.StartingSector = -2;
				}
				else 
				{
					FDirEntry.StartingSector = FStream.FSectors[0];
				}
				FChanged = true;
			}
		}
	}

	public TElCompoundFileStreamEntry()
	{
		super();
	}
	protected TElCompoundFileStreamEntry(TElCompoundFileStorage storage)
	{
		super(storage);
	}

	public static void fpc_init_typed_consts_helper() {}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
