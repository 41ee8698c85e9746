/*
 * Maintains a PowerPoint persist directory: a list of entries, each mapping a run of consecutive
 * persist ids, starting at the entry's id, to one stream offset per id. addPersistId records an
 * offset by overwriting a slot, extending a neighbouring run at either end, or adding a new entry,
 * and getOffsetById looks an id up across all runs. loadFromStream reads entries until a given
 * byte size is used up, and saveToStream writes them back in list order. The atom frees its
 * entries in clear, delete and Destroy.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

/**
 * Persist directory used as list of binary records.
 */
public class TElOfficePowerPointPersistDirectoryAtom extends TElOfficeBinaryObject
{
	/*
	 * Persist directory entries
	 */
	ArrayList/*<TElOfficePowerPointPersistDirectoryEntry>*/ FEntries = new ArrayList/*<TElOfficePowerPointPersistDirectoryEntry>*/();

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns -1 for a null entry and otherwise whatever the list's add_2 returns.
	 */
	public final int add(TElOfficePowerPointPersistDirectoryEntry AEntry)
	{
		int result;
		result = -1;
		if (AEntry == null)
			return result;
		result = FEntries.add_2(AEntry);
		return result;
	}

	public final void addPersistId(int AId, int AOffset)
	{
		int[] BuffOffsets;
		int Len;
		int i;
		int stop;
		BuffOffsets = new int[0];
		// First pass: if some entry's run already covers AId, that slot is overwritten in place.
		// An entry with id 5 and two offsets covers ids 5 and 6, so AId 6 writes its offsets[1].
		stop = FEntries.getCount() - 1;
		if (stop >= 0)
		{
			i = -1;
			do
			{
				i++;
				// ids are compared as unsigned values
				if (Integer.compareUnsigned(((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistId(), AId) <= 0 && Integer.compareUnsigned(AId, ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistId() + (((((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets() != null) ? ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets().length : 0))) < 0)
				{
					((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets()[AId - ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistId()] = AOffset;
					// getPersistOffsets returns the entry's own array, so the write above changes
					// the entry without a resize.
					return;
				}
			}
			while (!(stop <= i));
		}
		// Second pass: the first entry in list order whose run starts at AId+1 or ends just before
		// AId is extended. For a run of 5..6, AId 4 prepends and AId 7 appends.
		stop = FEntries.getCount() - 1;
		if (stop >= 0)
		{
			i = -1;
			do
			{
				i++;
				if (AId + 1 == ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistId())
				{
					// prepend the offset to the entry that directly follows the id
					BuffOffsets = ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets();
					Len = (BuffOffsets != null) ? BuffOffsets.length : 0;
					// The array grows by one slot, and its existing values keep their indexes
					// until the move below.
					BuffOffsets = (int[])system.fpc_setlength_dynarr_generic(BuffOffsets, new int[Len + 1], false, true);
					// The existing offsets are shifted up by one int, 4 bytes (sbMove counts in bytes),
					// so the new one becomes slot 0. The entry then covers the id directly below its old start.
					SBBufferUtils.sbMove(BuffOffsets, 0, BuffOffsets, 4, Len << 2);
					BuffOffsets[0] = AOffset;
					((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).setPersistOffsets(BuffOffsets);
					((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).setPersistId(AId);
					return;
				}
				if (((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistId() + (((((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets() != null) ? ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets().length : 0)) == AId)
				{
					// append the offset to the entry that directly precedes the id
					BuffOffsets = ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets();
					Len = (BuffOffsets != null) ? BuffOffsets.length : 0;
					BuffOffsets = (int[])system.fpc_setlength_dynarr_generic(BuffOffsets, new int[Len + 1], false, true);
					BuffOffsets[Len] = AOffset;
					((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).setPersistOffsets(BuffOffsets);
					return;
				}
			}
			while (!(stop <= i));
		}
		// No run covers or touches AId, so a new entry with a single offset is added at the end of
		// the list.
		TElOfficePowerPointPersistDirectoryEntry tempVar = new TElOfficePowerPointPersistDirectoryEntry();
		tempVar.setPersistId(AId);
		BuffOffsets = (int[])system.fpc_setlength_dynarr_generic(BuffOffsets, new int[1], false, true);
		BuffOffsets[0] = AOffset;
		tempVar.setPersistOffsets(BuffOffsets);
		add(tempVar);
	}

	public final void clear()
	{
		int i;
		int stop;
		stop = FEntries.getCount() - 1;
		if (stop >= 0)
		{
			i = -1;
			do
			{
				// Each entry is freed and its slot nulled before the list itself is emptied.
				i++;
				((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).Free();
				FEntries.setItem(i, null);
			}
			while (!(stop <= i));
		}
		FEntries.clear();
	}

	public final void delete(int AIndex)
	{
		if ((AIndex < 0) || (getCount() <= AIndex))
		  throw new EElOfficeError(733187, "Index out of bounds (%d)", AIndex);
		((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(AIndex))).Free();
		// The entry is freed first, and then its slot is removed, which shifts later entries down
		// by one index.
		FEntries.removeAt(AIndex);
	}

	@Override
	public void Destroy()
	{
		clear();
		Object[] __compatTempArray__ = new Object[1];
		__compatTempArray__[0] = FEntries;
		SBUtils.freeAndNil(__compatTempArray__);
		FEntries = (ArrayList/*<TElOfficePowerPointPersistDirectoryEntry>*/)__compatTempArray__[0];
		super.Destroy();
	}

	public final int getCount()
	{
		int result;
		result = FEntries.getCount();
		return result;
	}

	public final TElOfficePowerPointPersistDirectoryEntry getEntry(int AIndex)
	{
		TElOfficePowerPointPersistDirectoryEntry result;
		if ((AIndex < 0) || (getCount() <= AIndex))
		  throw new EElOfficeError(733187, "Index out of bounds (%d)", AIndex);
		result = ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(AIndex)));
		return result;
	}

	public final int getOffsetById(int AId)
	{
		int result;
		int i;
		int stop;
		// -1 means no run covers AId. For an entry with id 10 and offsets [a, b, c], AId 12 gives
		// c and AId 13 gives -1.
		result = -1;
		stop = FEntries.getCount() - 1;
		if (stop >= 0)
		{
			i = -1;
			do
			{
				i++;
				// ids are compared as unsigned values; the last matching entry wins
				if (Integer.compareUnsigned(((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistId(), AId) <= 0 && Integer.compareUnsigned(AId, ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistId() + (((((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets() != null) ? ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets().length : 0))) < 0)
				{
					result = ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistOffsets()[AId - ((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).getPersistId()];
				}
			}
			while (!(stop <= i));
		}
		return result;
	}

	@Override
	public void loadFromStream(TElStream AStream)
	{
		// The one-argument overload passes size 0, so the while loop never runs and nothing is
		// read.
		loadFromStream(AStream, 0);
	}

	public final void insert(int AIndex, TElOfficePowerPointPersistDirectoryEntry AEntry)
	{
		if (AEntry != null)
			FEntries.insert(AIndex, AEntry);
	}

	public final void loadFromStream(TElStream AStream, int ASize)
	{
		TElOfficePowerPointPersistDirectoryEntry Entry;
		long SPos;
		long ObjectLength;
		if (AStream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");
		// ASize is taken as an unsigned 32-bit value, so a negative int counts as a size above
		// 2^31.
		ObjectLength = (long)(ASize) & 0xFFFFFFFFL;
		// Entries are appended to the current list and do not replace it. Each entry uses 4 header
		// bytes plus 4 per offset, so an entry with 3 offsets takes 16 bytes from the remaining
		// length.
		while (ObjectLength > 0)
		{
			Entry = new TElOfficePowerPointPersistDirectoryEntry();
			try
			{
				SPos = AStream.getPosition();
				Entry.loadFromStream(AStream);
				ObjectLength -= AStream.getPosition() - SPos;
				// An entry that runs past ASize means the size and the entries disagree, so
				// reading stops with an error.
				if (ObjectLength < 0)
					throw new EElOfficeReadError(733975, "Invalid PersistDirectoryEntry");
				FEntries.add_2(Entry);
			}
			catch (Exception E)
			{
				// The default handler decides whether to rethrow; if it does not, the entry is
				// freed and not added.
				if (SBBaseClasses.defaultExceptionHandler(E, ""))
					throw E;
				else
				{
					Object[] __compatTempArray__ = new Object[1];
					__compatTempArray__[0] = Entry;
					SBUtils.freeAndNil(__compatTempArray__);
					Entry = (TElOfficePowerPointPersistDirectoryEntry)__compatTempArray__[0];
				}
			}
		}
	}

	@Override
	public void saveToStream(TElStream AStream)
	{
		int i;
		int stop;
		if (AStream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");
		// Only the entries are written, one after another in list order, with no record header or
		// size.
		stop = FEntries.getCount() - 1;
		if (stop >= 0)
		{
			i = -1;
			do
			{
				i++;
				((TElOfficePowerPointPersistDirectoryEntry)(FEntries.getItem(i))).saveToStream(AStream);
			}
			while (!(stop <= i));
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
