/*
 * Keeps the children of one compound-file storage in a red-black tree ordered by
 * SBCompoundFile.compareDirectoryEntryNames, rooted at FChildEntry, with the shared
 * SBCompoundFile.SentinelNode standing in for every empty leaf. createStream and createSubStorage
 * reject bad names, duplicates and read-only storages, register the new entry in FStorage under a
 * new SID, and then call addChild, which inserts it and rebalances through rotateLeft and
 * rotateRight. deleteStream and deleteSubStorage blank the entry's 128-byte record in the
 * directory stream, clear its FEntries slot, and call deleteChild, which unlinks the node and
 * repairs colours in updateTreeAfterDeletion. getFirstChild followed by repeated getNextEntry
 * calls visits the children in ascending name order.
 */
package obnorix.Office;

import java.util.Date;
import java.util.UUID;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;

public class TElCompoundFileStorageEntry extends TElCompoundFileCustomEntry 
{
	/**
	 * Inserts entry as a red node and then restores the red-black rules. Colour 1 is black and 0
	 * is red. During the descent, nodes whose names compare below the new name send the search
	 * right. A name that compares equal throws part way down, after entry.FParentEntry has already
	 * been set to a node.
	 */
	protected final void addChild(TElCompoundFileCustomEntry entry)
	{
		entry.FParentStorageEntry = this;
		entry.FLeftEntry = SBCompoundFile.SentinelNode;
		entry.FRightEntry = SBCompoundFile.SentinelNode;
		if (FChildEntry == null || FChildEntry == SBCompoundFile.SentinelNode)
		{
			// Color child root black
			entry.FColor = 1;
			// The new entry becomes the root of the child tree
			FChildEntry = entry;
		}
		else {
			// The descent overwrites entry.FParentEntry at each step, so when it reaches the
			// sentinel the field holds the last real node visited, which becomes the new node's
			// parent.
			TElCompoundFileCustomEntry _this = FChildEntry;
			int preceding;
			while (SBCompoundFile.SentinelNode != _this)
			{
				entry.FParentEntry = _this;
				preceding = SBCompoundFile.compareDirectoryEntryNames(_this.getName(), entry.getName());
				if (preceding == 0)
				{
					throw new EElCompoundFileError(734515, "A directory entry with this name already exists");
				}
				else if (preceding <= 0)
				{
					_this = _this.FRightEntry;
				}
				else {
					_this = _this.FLeftEntry;
				}
			}
			// Attach the new entry under the found parent
			preceding = SBCompoundFile.compareDirectoryEntryNames(entry.FParentEntry.getName(), entry.getName());
			if (preceding <= 0)
			{
				entry.FParentEntry.FRightEntry = entry;
			}
			else {
				entry.FParentEntry.FLeftEntry = entry;
			}
			// Re-balance
			entry.FColor = 0;
			// The loop runs only while the new node's parent is red. If the uncle is red,
			// recolouring moves the problem two levels up. If the uncle is black, one or two
			// rotations end it. The sentinel is black, so a missing uncle counts as black.
			while (entry != FChildEntry && (entry.FParentEntry.FColor & 0xff) == 0)
			{
				if (entry.FParentEntry == entry.FParentEntry.FParentEntry.FLeftEntry)
				{
					_this = entry.FParentEntry.FParentEntry.FRightEntry;
					if ((_this.FColor & 0xff) == 0)
					{
						entry.FParentEntry.FColor = 1;
						_this.FColor = 1;
						entry.FParentEntry.FParentEntry.FColor = 0;
						entry = entry.FParentEntry.FParentEntry;
					}
					else {
						// An inner grandchild (a right child under a left parent) is first rotated
						// into the outer position, so that the single right rotation at the
						// grandparent finishes the repair.
						if (entry == entry.FParentEntry.FRightEntry)
						{
							entry = entry.FParentEntry;
							rotateLeft(entry);
						}
						entry.FParentEntry.FColor = 1;
						entry.FParentEntry.FParentEntry.FColor = 0;
						rotateRight(entry.FParentEntry.FParentEntry);
					}
				}
				else {
					// Mirror image of the branch above, with left and right swapped.
					_this = entry.FParentEntry.FParentEntry.FLeftEntry;
					if ((_this.FColor & 0xff) == 0)
					{
						entry.FParentEntry.FColor = 1;
						_this.FColor = 1;
						entry.FParentEntry.FParentEntry.FColor = 0;
						entry = entry.FParentEntry.FParentEntry;
					}
					else {
						if (entry == entry.FParentEntry.FLeftEntry)
						{
							entry = entry.FParentEntry;
							rotateRight(entry);
						}
						entry.FParentEntry.FColor = 1;
						entry.FParentEntry.FParentEntry.FColor = 0;
						rotateLeft(entry.FParentEntry.FParentEntry);
					}
				}
			}
			// Recolouring can leave the root red, so it is forced black at the end.
			FChildEntry.FColor = 1;
		}
	}

	/**
	 * Builds the shared leaf node. It is black so that colour tests in both rebalancing routines
	 * treat an empty leaf as black. Its SID is -1 and it has no parent.
	 */
	protected static obnorix.Office.TElCompoundFileStorageEntry createSentinel()
	{
		TElCompoundFileStorageEntry result;
		result = new TElCompoundFileStorageEntry(null);
		result.FParentEntry = null;
		result.FLeftEntry = SBCompoundFile.SentinelNode;
		result.FRightEntry = SBCompoundFile.SentinelNode;
		result.FColor = 1;
		result.FSID = -1;
		return result;
	}

	/**
	 * The checks run in this order: name validity, duplicate, read-only. The stream is added to
	 * FStorage's entry table before it is linked into this storage's tree. The starting sector of
	 * -2 matches the value that updateDirectoryEntry writes for a stream with no sectors.
	 */
	public final TElCompoundFileStreamEntry createStream(String entryName)
	{
		TElCompoundFileStreamEntry result;
		if (!SBCompoundFile.isValidDirectoryEntryName(entryName))
		{
			throw new EElCompoundFileError(734514, "Invalid directory entry name");
		}
		if (findEntryByName(entryName) != null)
		{
			throw new EElCompoundFileError(734515, "A directory entry with this name already exists");
		}
		if (FStorage.getIsReadOnly())
		{
			throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
		}
		result = new TElCompoundFileStreamEntry(FStorage);
		result.FSID = FStorage.getNewSID();
		result.setName(entryName);
		result.FDirEntry.ObjectType = 2;
		result.FDirEntry.StartingSector = -2;
		result.FChildEntry = SBCompoundFile.SentinelNode;
		FStorage.setEntry(result.FSID, result);
		addChild(result);
		return result;
	}

	/**
	 * Works like createStream, but it also stamps creation and modified times with the current UTC
	 * time. It uses object type 1 instead of the 2 used for streams, and it starts with an empty
	 * child tree of its own.
	 */
	public final TElCompoundFileStorageEntry createSubStorage(String entryName)
	{
		TElCompoundFileStorageEntry result;
		if (!SBCompoundFile.isValidDirectoryEntryName(entryName))
		{
			throw new EElCompoundFileError(734514, "Invalid directory entry name");
		}
		if (findEntryByName(entryName) != null)
		{
			throw new EElCompoundFileError(734515, "A directory entry with this name already exists");
		}
		if (FStorage.getIsReadOnly())
		{
			throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
		}
		result = new TElCompoundFileStorageEntry(FStorage);
		result.FSID = FStorage.getNewSID();
		result.setCreationTime(SBDateUtils.utcNow());
		result.setModifiedTime(result.getCreationTime());
		result.setName(entryName);
		result.FDirEntry.ObjectType = 1;
		result.FChildEntry = SBCompoundFile.SentinelNode;
		FStorage.setEntry(result.FSID, result);
		addChild(result);
		return result;
	}

	// Removes the entry from the red-black tree of children, freeing it if requested
	protected final void deleteChild(TElCompoundFileCustomEntry entry, boolean free)
	{
		TElCompoundFileCustomEntry q;
		TElCompoundFileCustomEntry __this;
		// q is the node that is physically unlinked. It is entry itself when entry has at most one
		// real child, otherwise entry's in-order successor, the leftmost node of its right
		// subtree, which never has a left child.
		if (SBCompoundFile.SentinelNode == entry.FLeftEntry || SBCompoundFile.SentinelNode == entry.FRightEntry)
		{
			q = entry;
		}
		else 
		{
			q = entry.FRightEntry;
			while (q.FLeftEntry != SBCompoundFile.SentinelNode) 
			{
				q = q.FLeftEntry;
			}
		}

		// __this is q's only child, or the sentinel. Its parent is set even when it is the
		// sentinel, so that updateTreeAfterDeletion can climb from it.
		if (q.FLeftEntry == SBCompoundFile.SentinelNode)
		{
			__this = q.FRightEntry;
		}
		else 
		{
			__this = q.FLeftEntry;
		}
		__this.FParentEntry = q.FParentEntry;
		if (q.FParentEntry == null)
		{
			FChildEntry = __this;
		}
		else if (q == q.FParentEntry.FLeftEntry)
		{
			q.FParentEntry.FLeftEntry = __this;
		}
		else 
		{
			q.FParentEntry.FRightEntry = __this;
		}

		// When the successor was unlinked, it takes over entry's links and colour, so entry drops
		// out of the tree while the successor fills its place. The fix-up runs only when the node
		// that physically left was black (1).
		if (entry != q)
		{
			if ((q.FColor & 0xff) == 1)
			{
				updateTreeAfterDeletion(new CompoundFileNestedVars187(this), __this);
			}
			q.FLeftEntry = entry.FLeftEntry;
			q.FRightEntry = entry.FRightEntry;
			q.FParentEntry = entry.FParentEntry;
			q.FColor = (byte)(entry.FColor & 0xff);
			if (entry.FLeftEntry != SBCompoundFile.SentinelNode)
			{
				entry.FLeftEntry.FParentEntry = q;
			}
			if (entry.FRightEntry != SBCompoundFile.SentinelNode)
			{
				entry.FRightEntry.FParentEntry = q;
			}
			if (entry.FParentEntry == null)
			{
				FChildEntry = q;
			}
			else if (entry == entry.FParentEntry.FLeftEntry)
			{
				entry.FParentEntry.FLeftEntry = q;
			}
			else 
			{
				entry.FParentEntry.FRightEntry = q;
			}
		}
		else 
		{
			if ((entry.FColor & 0xff) == 1)
			{
				updateTreeAfterDeletion(new CompoundFileNestedVars187(this), __this);
			}
		}
		// Without free, entry keeps none of its tree links. With free, it is released through
		// SBUtils.freeAndNil.
		if (!free)
		{
			entry.FLeftEntry = null;
			entry.FRightEntry = null;
			entry.FParentEntry = null;
		}
		else {
			Object[] arg = new Object[]{ entry };
			SBUtils.freeAndNil(arg);
			entry = (TElCompoundFileCustomEntry)(arg[0]);
		}
	}

	/**
	 * The stream's data is cut to zero length and flushed before its directory record is blanked.
	 * close runs in finally even if the resize or flush throws.
	 */
	public final void deleteStream(String entryName)
	{
		TElCompoundFileStreamEntry obj;
		TElCompoundFileVirtualStream st;
		if (!SBCompoundFile.isValidDirectoryEntryName(entryName))
		{
			throw new EElCompoundFileError(734514, "Invalid directory entry name");
		}
		obj = getStream(entryName);
		if (obj == null)
		{
			throw new EElCompoundFileError(734511, "Cannot delete stream, not found");
		}
		if (FStorage.getIsReadOnly())
		{
			throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
		}
		st = obj.getVirtualStream();
		try
		{
			st.setSize(0L);
			st.flush();
		}
		finally
		{
			st.close();
		}
		// Both directions of the link between the entry and its cached virtual stream are cut.
		if (obj.FStream != null)
		{
			obj.FStream.FStreamEntry = null;
			obj.FStream = null;
		}
		// Reset the directory entry on disk
		if (((((long)obj.FSID + 1) << 7) & 0xFFFFFFFFL) <= FStorage.FDirectoryStream.getSize())
		{
			// Each record sits at offset SID*128 (a shift left by 7). For SID 3 the record covers
			// bytes 384 to 511, so the guard above requires a directory stream of at least 512
			// bytes. Otherwise no write is done.
			obj.FDirEntry.initialize();
			obj.FDirEntry.LeftSiblingID = -1;
			obj.FDirEntry.RightSiblingID = -1;
			obj.FDirEntry.ChildID = -1;
			FStorage.FDirectoryStream.setPosition(((long)obj.FSID << 7) & 0xFFFFFFFFL);
			if (FStorage.FDirectoryStream.write(obj.FDirEntry) != 128)
			{
				throw new EElCompoundFileWriteError(734481, "Failed to write directory entry (%d)", obj.FSID);
			}
		}
		// The SID is compared as an unsigned 32-bit value, so a negative SID fails this bound and
		// no slot is cleared.
		if (((long)obj.FSID & 0xFFFFFFFFL) < ((FStorage.FEntries == null) ? 0 : FStorage.FEntries.length))
		{
			FStorage.FEntries[obj.FSID] = null;
		}
		deleteChild(obj, true);
	}

	/**
	 * Only an empty sub-storage, one with no real child root, can be deleted. There is no data to
	 * truncate; otherwise the steps match deleteStream.
	 */
	public final void deleteSubStorage(String entryName)
	{
		TElCompoundFileStorageEntry obj;
		if (!SBCompoundFile.isValidDirectoryEntryName(entryName))
		{
			throw new EElCompoundFileError(734514, "Invalid directory entry name");
		}
		obj = getSubStorage(entryName);
		if (obj == null)
		{
			throw new EElCompoundFileError(734516, "Cannot delete sub-storage, not found");
		}
		if (obj.FChildEntry != null && obj.FChildEntry != SBCompoundFile.SentinelNode)
		{
			throw new EElCompoundFileError(734517, "Cannot delete non-empty sub-storage");
		}
		if (FStorage.getIsReadOnly())
		{
			throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
		}
		// Reset the directory entry on disk
		if (((((long)obj.FSID + 1) << 7) & 0xFFFFFFFFL) <= FStorage.FDirectoryStream.getSize())
		{
			obj.FDirEntry.initialize();
			obj.FDirEntry.LeftSiblingID = -1;
			obj.FDirEntry.RightSiblingID = -1;
			obj.FDirEntry.ChildID = -1;
			FStorage.FDirectoryStream.setPosition(((long)obj.FSID << 7) & 0xFFFFFFFFL);
			if (FStorage.FDirectoryStream.write(obj.FDirEntry) != 128)
			{
				throw new EElCompoundFileWriteError(734481, "Failed to write directory entry (%d)", obj.FSID);
			}
		}
		if (((long)obj.FSID & 0xFFFFFFFFL) < ((FStorage.FEntries == null) ? 0 : FStorage.FEntries.length))
		{
			FStorage.FEntries[obj.FSID] = null;
		}
		deleteChild(obj, true);
	}

	/**
	 * Returns null when there is no child tree or the name is not found. Each step goes right when
	 * the node's name compares below entryName and left when it compares above.
	 */
	public final obnorix.Office.TElCompoundFileCustomEntry findEntryByName(String entryName)
	{
		TElCompoundFileCustomEntry __this;
		__this = FChildEntry;
		if (__this != null)
		{
			while (SBCompoundFile.SentinelNode != __this)
			{
				int preceding = SBCompoundFile.compareDirectoryEntryNames(__this.getName(), entryName);
				if (preceding == 0)
				{
					break;
				}
				else if (preceding <= 0)
				{
					__this = __this.FRightEntry;
				}
				else {
					__this = __this.FLeftEntry;
				}
			}
			if (SBCompoundFile.SentinelNode != __this)
			{
				return __this;
			}
			else {
				return null;
			}
		}
		else {
			return __this;
		}
	}

	public final UUID getCLSID()
	{
		return FDirEntry.CLSID;
	}

	public final Date getCreationTime()
	{
		return SBDateUtils.fileTimeToDateTime(FDirEntry.CreationTime);
	}

	/**
	 * The leftmost node holds the smallest name, so this is where an in-order walk starts. An
	 * empty tree gives null.
	 */
	public final TElCompoundFileCustomEntry getFirstChild()
	{
		TElCompoundFileCustomEntry __this = FChildEntry;
		if (__this == null || __this == SBCompoundFile.SentinelNode)
		{
			return null;
		}
		else 
		{
			while (__this.FLeftEntry != SBCompoundFile.SentinelNode) 
			{
				__this = __this.FLeftEntry;
			}
			return __this;
		}
	}

	public final Date getModifiedTime()
	{
		return SBDateUtils.fileTimeToDateTime(FDirEntry.ModifiedTime);
	}

	/**
	 * Returns the in-order successor of entry, or null when entry is the last one. If entry has a
	 * right subtree, the successor is that subtree's leftmost node. Otherwise the walk climbs
	 * while it is coming from a right child, and the first parent reached from a left child is the
	 * successor.
	 */
	public final obnorix.Office.TElCompoundFileCustomEntry getNextEntry(TElCompoundFileCustomEntry entry)
	{
		TElCompoundFileCustomEntry[] q = new TElCompoundFileCustomEntry[1];
		q[0] = null;
		if (entry == null || entry == SBCompoundFile.SentinelNode)
		{
			return q[0];
		}
		// cameFrom records the child the walk just climbed out of, so that an already visited
		// right subtree is not entered again.
		TElCompoundFileCustomEntry cameFrom = null;
		while (q[0] == null) 
		{
			if (entry.FRightEntry == SBCompoundFile.SentinelNode || entry.FRightEntry == cameFrom)
			{
				if (entry.FParentEntry == null)
				{
					return q[0];
				}
				if (entry == entry.FParentEntry.FRightEntry)
				{
					cameFrom = entry;
					entry = entry.FParentEntry;
				}
				else 
				{
					q[0] = entry.FParentEntry;
				}
			}
			else 
			{
				q[0] = entry.FRightEntry;
				while (q[0].FLeftEntry != SBCompoundFile.SentinelNode) 
				{
					q[0] = q[0].FLeftEntry;
				}
			}
		}
		return q[0];
	}

	/**
	 * An invalid name throws instead of returning null. A name that belongs to a sub-storage gives
	 * null.
	 */
	public final obnorix.Office.TElCompoundFileStreamEntry getStream(String entryName)
	{
		TElCompoundFileCustomEntry obj;
		if (!SBCompoundFile.isValidDirectoryEntryName(entryName))
		{
			throw new EElCompoundFileError(734514, "Invalid directory entry name");
		}
		obj = findEntryByName(entryName);
		if (!(obj instanceof TElCompoundFileStreamEntry))
		{
			obj = null;
		}
		return (TElCompoundFileStreamEntry)(obj);
	}

	public final obnorix.Office.TElCompoundFileStorageEntry getSubStorage(String entryName)
	{
		TElCompoundFileCustomEntry obj;
		if (!SBCompoundFile.isValidDirectoryEntryName(entryName))
		{
			throw new EElCompoundFileError(734514, "Invalid directory entry name");
		}
		obj = findEntryByName(entryName);
		if (!(obj instanceof TElCompoundFileStorageEntry))
		{
			obj = null;
		}
		return (TElCompoundFileStorageEntry)(obj);
	}

	/**
	 * Moves entry's right child into entry's place. When entry has no parent, the child becomes
	 * the new FChildEntry root. The sentinel checks keep the sentinel's parent field from being
	 * rewritten.
	 */
	protected final void rotateLeft(TElCompoundFileCustomEntry entry)
	{
		TElCompoundFileCustomEntry child;
		// Take the right child
		child = entry.FRightEntry;
		// Exchange left subtree of a right child and a right subtree of entry
		entry.FRightEntry = child.FLeftEntry;
		if (child.FLeftEntry != SBCompoundFile.SentinelNode)
		{
			child.FLeftEntry.FParentEntry = entry;
		}
		if (SBCompoundFile.SentinelNode != child)
		{
			child.FParentEntry = entry.FParentEntry;
		}
		// Substitute the entry
		if (entry.FParentEntry == null)
		{
			FChildEntry = child;
		}
		else if (entry == entry.FParentEntry.FLeftEntry)
		{
			entry.FParentEntry.FLeftEntry = child;
		}
		else 
		{
			entry.FParentEntry.FRightEntry = child;
		}
		// Put the entry to the child's left
		child.FLeftEntry = entry;
		if (SBCompoundFile.SentinelNode != entry)
		{
			entry.FParentEntry = child;
		}
	}

	/**
	 * Mirror of rotateLeft: the left child moves up and entry becomes its right child.
	 */
	protected final void rotateRight(TElCompoundFileCustomEntry entry)
	{
		TElCompoundFileCustomEntry child;
		// Take the left child
		child = entry.FLeftEntry;
		// Exchange right subtree of a left child and a left subtree of entry
		entry.FLeftEntry = child.FRightEntry;
		if (child.FRightEntry != SBCompoundFile.SentinelNode)
		{
			child.FRightEntry.FParentEntry = entry;
		}
		if (SBCompoundFile.SentinelNode != child)
		{
			child.FParentEntry = entry.FParentEntry;
		}
		// Substitute the entry
		if (entry.FParentEntry == null)
		{
			FChildEntry = child;
		}
		else if (entry == entry.FParentEntry.FRightEntry)
		{
			entry.FParentEntry.FRightEntry = child;
		}
		else 
		{
			entry.FParentEntry.FLeftEntry = child;
		}
		// Put the entry to the child's right
		child.FRightEntry = entry;
		if (SBCompoundFile.SentinelNode != entry)
		{
			entry.FParentEntry = child;
		}
	}

	/**
	 * Only the in-memory record is changed. FChanged marks it for a later write.
	 */
	public final void setCLSID(UUID value)
	{
		if (FStorage.getIsReadOnly())
		{
			throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
		}
		FDirEntry.CLSID = value;
		FChanged = true;
	}

	/**
	 * The root entry, SID 0, is refused. The Date is converted to a file-time value through
	 * SBDateUtils before it is stored.
	 */
	public final void setCreationTime(Date value)
	{
		long f;
		if (FSID == 0)
		{
			throw new EElCompoundFileError(734520, "Cannot change creation time for root entry");
		}
		if (FStorage.getIsReadOnly())
		{
			throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
		}
		f = SBDateUtils.dateTimeToFileTime(value);
		FDirEntry.CreationTime = f;
		FChanged = true;
	}

	/**
	 * Same rules as setCreationTime, applied to the modified time.
	 */
	public final void setModifiedTime(Date value)
	{
		long f;
		if (FSID == 0)
		{
			throw new EElCompoundFileError(734521, "Cannot change modified time for root entry");
		}
		if (FStorage.getIsReadOnly())
		{
			throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
		}
		f = SBDateUtils.dateTimeToFileTime(value);
		FDirEntry.ModifiedTime = f;
		FChanged = true;
	}

	/**
	 * Returns false when the name exists but belongs to a sub-storage. Invalid names throw through
	 * getStream.
	 */
	public final boolean streamExists(String entryName)
	{
		return getStream(entryName) != null;
	}

	public final boolean subStorageExists(String entryName)
	{
		return getSubStorage(entryName) != null;
	}

	/**
	 * Standard red-black fix-up after a black node was removed. entry carries an extra black, and
	 * "his" is its sibling. nested.owner is the storage whose tree is repaired and whose rotations
	 * are used.
	 */
	public static final void updateTreeAfterDeletion(CompoundFileNestedVars187 nested, TElCompoundFileCustomEntry entry)
	{
		TElCompoundFileCustomEntry his;
		while (entry != nested.owner.FChildEntry && (entry.FColor & 0xff) == 1) {
			if (entry == entry.FParentEntry.FLeftEntry) {
				his = entry.FParentEntry.FRightEntry;
				// A red sibling is turned black and rotated above the parent, so that the new
				// sibling is black and the cases below apply.
				if ((his.FColor & 0xff) == 0) {
					his.FColor = 1;
					entry.FParentEntry.FColor = 0;
					nested.owner.rotateLeft(entry.FParentEntry);
					his = entry.FParentEntry.FRightEntry;
				}
				// If both of the sibling's children are black, the sibling turns red and the extra
				// black moves up to the parent.
				if ((his.FRightEntry.FColor & 0xff) == 1 && (his.FLeftEntry.FColor & 0xff) == 1) {
					his.FColor = 0;
					entry = entry.FParentEntry;
				}
				else {
					// If the far nephew is black, the near one is rotated up first, so that the
					// far nephew is red before the final rotation.
					if ((his.FRightEntry.FColor & 0xff) == 1) {
						his.FLeftEntry.FColor = 1;
						his.FColor = 0;
						nested.owner.rotateRight(his);
						his = entry.FParentEntry.FRightEntry;
					}
					// The sibling takes the parent's colour, and the parent and the far nephew
					// become black. After the rotation, setting entry to the root ends the loop.
					his.FColor = (byte)(entry.FParentEntry.FColor & 0xff);
					entry.FParentEntry.FColor = 1;
					his.FRightEntry.FColor = 1;
					nested.owner.rotateLeft(entry.FParentEntry);
					entry = nested.owner.FChildEntry;
				}
			}
			else {
				his = entry.FParentEntry.FLeftEntry;
				if ((his.FColor & 0xff) == 0) {
					his.FColor = 1;
					entry.FParentEntry.FColor = 0;
					nested.owner.rotateRight(entry.FParentEntry);
					his = entry.FParentEntry.FLeftEntry;
				}
				if ((his.FLeftEntry.FColor & 0xff) == 1 && (his.FRightEntry.FColor & 0xff) == 1) {
					his.FColor = 0;
					entry = entry.FParentEntry;
				}
				else {
					if ((his.FLeftEntry.FColor & 0xff) == 1) {
						his.FRightEntry.FColor = 1;
						his.FColor = 0;
						nested.owner.rotateLeft(his);
						his = entry.FParentEntry.FLeftEntry;
					}
					his.FColor = (byte)(entry.FParentEntry.FColor & 0xff);
					entry.FParentEntry.FColor = 1;
					his.FLeftEntry.FColor = 1;
					nested.owner.rotateRight(entry.FParentEntry);
					entry = nested.owner.FChildEntry;
				}
			}
		}
		// This ends a red node or the root as black, which absorbs the extra black.
		entry.FColor = 1;
	}

	public TElCompoundFileStorageEntry()
	{
		super();
	}
	/**
	 * This is the constructor that createStream and createSubStorage use, binding the entry to its
	 * owning storage.
	 */
	protected TElCompoundFileStorageEntry(TElCompoundFileStorage storage)
	{
		super(storage);
	}

	public static void fpc_init_typed_consts_helper() {}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
