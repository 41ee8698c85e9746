/*
 * Keeps a bounded cache of TElMetadataEntry objects in a sorted TElStringList keyed by string, and
 * evicts the least recently used entries. Entries form a doubly linked usage chain whose
 * older/newer links are list positions, not references, with FOldest and FNewest marking the ends
 * and -1 meaning none. Sorting moves positions on every insert or removal, so shiftIndexes must
 * follow each one. Hits and updates call makeNewest to move an entry to the newest end.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElMetadataCache extends TSBBaseObject {

    int FMaxEntries;
    int FNewest;
    int FOldest;
    TElStringList FEntries;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Sorting is on before anything is added, so positions follow key order rather than insertion
     * order.
     */
    public TElMetadataCache(int maxEntries)
    {
        FMaxEntries = maxEntries;
        FNewest = -1;
        FOldest = -1;
        FEntries = new TElStringList();
        FEntries.setSorted(true);
    }

    public TElMetadataCache() {}

    @Override
    public void Destroy() {
        clear();
        Object entriesRef[] = {FEntries};
        SBUtils.freeAndNil(entriesRef);
        FEntries = (TElStringList) entriesRef[0];
        super.Destroy();
    }

    /**
     * Detaches and frees each entry, then empties the list and resets both chain ends; an empty
     * list is left as it is.
     */
    public final void clear() {
        if (FEntries.getCount() != 0)
        {
            for (int i = 0, last = FEntries.getCount() - 1; i <= last; i++)
            {
                TElMetadataEntry entry = (TElMetadataEntry) FEntries.getObject(i);
                FEntries.setObject(i, null);
                Object entryRef[] = {entry};
                SBUtils.freeAndNil(entryRef);
                entry = (TElMetadataEntry) entryRef[0];
            }
            FEntries.clear();
            FOldest = -1;
            FNewest = -1;
        }
    }

    // Drops the given number of least recently used entries
    public final void delete(int count)
    {
        // Each pass removes the entry at FOldest, clears its newer neighbour's older link, makes
        // that neighbour the oldest and shifts later positions down by one. For example, removing
        // position 2 turns a stored 5 into 4. The loop stops early once the list is empty.
        while (count > 0 && FEntries.getCount() > 0)
        {
            TElMetadataEntry entry = (TElMetadataEntry) FEntries.getObject(FOldest);
            if (entry.getNewer() >= 0)
                ((TElMetadataEntry) FEntries.getObject(entry.getNewer())).setOlder(-1);
            int removed = FOldest;
            FEntries.setObject(FOldest, null);
            FEntries.removeAt(FOldest);
            FOldest = entry.getNewer();
            shiftIndexes(removed + 1, -1);
            count--;
        }
        if (FEntries.getCount() == 0)
            FNewest = -1;
    }

    /**
     * True only if the key exists and its metadata was set; the bytes come back through
     * SBBufferUtils.cloneArray, and metadata[0] stays null on any miss. Only a hit marks the entry
     * newest.
     */
    public final boolean getMetadata(String metadataID, byte[][] metadata) {
        boolean result = false;
        metadata[0] = null;
        int i = FEntries.indexOf(metadataID);
        result = i >= 0;
        if (result) {
            TElMetadataEntry entry = (TElMetadataEntry) FEntries.getObject(i);
            result = entry.getIsMetadataSet();
            if (result) {
                metadata[0] = SBBufferUtils.cloneArray(entry.getMetadata());
                makeNewest(i, entry);
            }
        }
        return result;
    }

    /**
     * Succeeds whenever the key exists, even with an empty metadata ID, and marks the entry
     * newest.
     */
    public final boolean getMetadataID(String fileID, String[] metadataID) {
        boolean result = false;
        metadataID[0] = null;
        int i = FEntries.indexOf(fileID);
        result = i >= 0;
        if (result) {
            TElMetadataEntry entry = (TElMetadataEntry) FEntries.getObject(i);
            metadataID[0] = entry.getMetadataID();
            makeNewest(i, entry);
        }
        return result;
    }

    // Adjusts every stored list index at or above from by delta
    private void shiftIndexes(int from, int delta) {
        for (int i = 0, last = FEntries.getCount() - 1; i <= last; i++) {
            TElMetadataEntry e = (TElMetadataEntry) FEntries.getObject(i);
            if (e.getOlder() >= from)
                e.setOlder(e.getOlder() + delta);
            if (e.getNewer() >= from)
                e.setNewer(e.getNewer() + delta);
        }
        if (FOldest >= from)
            FOldest += delta;
        if (FNewest >= from)
            FNewest += delta;
    }

    // Moves the entry to the newest end of the usage chain
    final void makeNewest(int index, TObject entry_) {
        TElMetadataEntry entry = (TElMetadataEntry) entry_;
        if (FNewest != index) {
            // Unlinks the entry: with no older neighbour it was the oldest, so its newer neighbour
            // takes that role. It is then linked after the current newest.
            if (entry.getOlder() < 0)
                FOldest = entry.getNewer();
            else ((TElMetadataEntry) FEntries.getObject(entry.getOlder())).setNewer(entry.getNewer());
            if (entry.getNewer() >= 0)
                ((TElMetadataEntry) FEntries.getObject(entry.getNewer())).setOlder(entry.getOlder());
            if (FNewest >= 0) {
                ((TElMetadataEntry) FEntries.getObject(FNewest)).setNewer(index);
                entry.setOlder(FNewest);
            }
            FNewest = index;
            entry.setNewer(-1);
        }
    }

    /**
     * Values of zero or less, and the current limit, are ignored. Shrinking below the count evicts
     * the oldest surplus first: 10 entries and value 6 call delete(4).
     */
    public final void setMaxEntries(int value) {
        if (value > 0 && value != FMaxEntries) {
            if (FEntries.getCount() > value)
                delete(FEntries.getCount() - value);
            FMaxEntries = value;
        }
    }

    /**
     * Only an existing key is updated; an unknown key is ignored rather than added.
     */
    public final void setMetadata(String metadataID, byte[] metadata) {
        int[] index = new int[1];
        if (FEntries.find(metadataID, index)) {
            TElMetadataEntry entry = (TElMetadataEntry) FEntries.getObject(index[0]);
            entry.FMetadata = SBBufferUtils.cloneArray(metadata);
            entry.FMetadataSet = true;
            makeNewest(index[0], entry);
        }
    }

    public final void setMetadataID(String fileID, String metadataID) {
        // Eviction runs before the lookup, so a full cache drops its oldest entry even when fileID
        // is already present.
        if (FEntries.getCount() == FMaxEntries)
            delete(1);
        int[] found = new int[1];
        if (!FEntries.find(fileID, found)) {
            TElMetadataEntry entry = new TElMetadataEntry(metadataID);
            entry.setOlder(FNewest);
            int index = FEntries.addObject(fileID, entry);
            // The new entry already sits at index, so shifting by one from index also moves its
            // own older link and FNewest when they pointed at or past the insertion point.
            shiftIndexes(index, 1);
            if (FOldest < 0)
                FOldest = index;
            if (FNewest >= 0)
                ((TElMetadataEntry) FEntries.getObject(FNewest)).setNewer(index);
            FNewest = index;
        } else {
            int index = found[0];
            TElMetadataEntry entry = (TElMetadataEntry) FEntries.getObject(index);
            entry.FMetadataID = metadataID;
            // An empty metadata ID also empties the stored bytes; FMetadataSet is left unchanged.
            if (SBStrUtils.stringIsEmpty(metadataID))
                entry.FMetadata = new byte[0];
            makeNewest(index, entry);
        }
    }

    public static void fpc_init_typed_consts_helper() {}

    public int getMaxEntries() {
        return FMaxEntries;
    }

}
