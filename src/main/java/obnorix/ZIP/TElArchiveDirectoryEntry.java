/*
 * Abstract archive entry that can hold child entries, forming a tree through FEntries and FParent;
 * subclasses supply the name, sizes and date accessors. The entry owns its children: clearEntries
 * frees each one before emptying the list, and Destroy does this before freeing the list itself.
 * internalRemoveEntry only unlinks a child and does not free it.
 */
package obnorix.ZIP;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Base class for all archive directory entries.
 */
public abstract class TElArchiveDirectoryEntry extends TObject
{
	protected ArrayList FEntries = new ArrayList();

	protected TElBaseArchive FOwner;
	protected TElArchiveDirectoryEntry FParent;

	protected boolean FIsDirectory;

	static
	{
		TElArchiveDirectoryEntry.fpc_init_typed_consts_helper();
	}

	public TElArchiveDirectoryEntry()
	{
		this(null);
	}

	public TElArchiveDirectoryEntry(TElBaseArchive Owner)
	{
		FOwner = Owner;
		FParent = null;
		FIsDirectory = false;
	}

	@Override
	public void Destroy()
	{
		if (FEntries.getCount() > 0)
			clearEntries();

		Object[] tmp = { FEntries };
		SBUtils.freeAndNil(tmp);
		FEntries = (ArrayList)tmp[0];

		FOwner = null;
		FParent = null;

		super.Destroy();
	}

	public abstract long getCompressedSize();

	public abstract Date getFileDateAccessed();

	public abstract Date getFileDateCreated();

	public abstract Date getFileDateModified();

	public abstract String getFileName();

	public abstract long getFileSize();

	public boolean getIsDirectory()
	{
		return FIsDirectory;
	}

	public abstract void setCompressedSize(long Value);

	public abstract void setFileDateAccessed(Date Value);

	public abstract void setFileDateCreated(Date Value);

	public abstract void setFileDateModified(Date Value);

	public abstract void setFileName(String Value);

	public abstract void setFileSize(long Value);

	public void setIsDirectory(boolean Value)
	{
		FIsDirectory = Value;
	}

	protected final int getCount()
	{
		return FEntries.getCount();
	}

	protected final TElArchiveDirectoryEntry internalGetEntries(int idx)
	{
		// An index at or past the end yields null instead of an error; a negative index is passed
		// straight to the list.
		if (FEntries.getCount() <= idx)
		{
			return null;
		}

		return (TElArchiveDirectoryEntry)FEntries.getItem(idx);
	}

	protected final boolean internalRemoveEntry(TElArchiveDirectoryEntry itemToRemove)
	{
		FEntries.remove(itemToRemove);

		// Returns true whether or not the item was in the list.
		return true;
	}

	protected final int addEntry(TElArchiveDirectoryEntry newItem)
	{
		return FEntries.add_2(newItem);
	}

	protected void clearEntries()
	{
		int I;

		int lastIdx = FEntries.getCount() - 1;

		if (lastIdx >= 0)
		{
			// Starting at -1 and incrementing first frees indexes 0 through lastIdx inclusive;
			// with three children lastIdx is 2, and items 0, 1 and 2 are freed.
			I = -1;
			do
			{
				I++;
				((TObject)FEntries.getItem(I)).Free();
			}
			while (!(lastIdx == I));
		}

		FEntries.clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final int getEntriesCount()
	{
		return getCount();
	}
}
