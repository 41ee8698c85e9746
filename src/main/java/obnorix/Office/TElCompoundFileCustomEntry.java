/*
 * Represents one directory entry of a compound file. It keeps its own copy of the raw directory
 * record, the decoded name, its SID, and references to its parent storage, parent, left, right and
 * child entries plus a color byte. init fills the entry from a record read from the file: it
 * copies the record, validates the byte length of the UTF-16 name, decodes the name, trims the
 * stream size for version 3 files and points the child at SBCompoundFile.SentinelNode. setName
 * reverses that decoding by writing the new name back into the record, marking the entry changed
 * and re-adding it to its parent. Destroy releases the record and name and clears every reference.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElCompoundFileCustomEntry extends TObject
{
    /**
     * The SID of this entry. A value of 0 is treated as the root, which setName refuses to rename.
     */
    protected int FSID;
    protected TSBCompoundFileDirectoryEntry FDirEntry;
    protected TElCompoundFileStorage FStorage;
    protected TElCompoundFileStorageEntry FParentStorageEntry;
    protected TElCompoundFileCustomEntry FParentEntry;
    protected TElCompoundFileCustomEntry FLeftEntry;
    protected TElCompoundFileCustomEntry FRightEntry;
    protected TElCompoundFileCustomEntry FChildEntry;
    /**
     * The color byte is set to 1 on construction and is not changed in this class.
     */
    protected byte FColor;
    /**
     * setName sets this flag after rewriting the record, so the entry is recognised as changed.
     */
    protected boolean FChanged;
    /**
     * Package-private name decoded from FDirEntry.Name. setName keeps it in step with the record.
     */
    String FName;

    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The child link stays null here and only becomes the sentinel in init, so an entry that was
     * never initialised has no sentinel child.
     */
    protected TElCompoundFileCustomEntry(TElCompoundFileStorage storage) 
    {
        super();
        FDirEntry = new TSBCompoundFileDirectoryEntry();
        FStorage = storage;
        FDirEntry.initialize();
        FParentStorageEntry = null;
        FParentEntry = null;
        FLeftEntry = null;
        FRightEntry = null;
        FChildEntry = null;
        FColor = 1;
        FChanged = false;
        FName = "";
    }
    
    @Override
    public void Destroy()
    {
        FDirEntry.release();
        String[] str = new String[1];
        str[0] = FName;
        SBUtils.releaseString(str);
        FName = str[0];
        FStorage = null;
        FParentStorageEntry = null;
        FParentEntry = null;
        FLeftEntry = null;
        FRightEntry = null;
        FChildEntry = null;
        super.Destroy();
    }

    protected final void init(int SID, TSBCompoundFileDirectoryEntry DirEntry) 
    {
        FSID = SID;
        DirEntry.fpcDeepCopy(FDirEntry);
        // NameLength is a short and is masked to unsigned 16 bits. It counts bytes including the
        // 2-byte terminator, so it must be even and between 2 and 64. Both 65 and 1 are rejected.
        if ((FDirEntry.NameLength & 0xFFFF) > 64 || (FDirEntry.NameLength & 0xFFFF) < 2 
                || (FDirEntry.NameLength & 0x01) != 0) 
        {
            throw new EElCompoundFileStructureError(734514, "Invalid directory entry name");
        }
        int nameSize = FDirEntry.NameLength & 0xFFFF;
        // A length of 2 would mean an empty name. It is accepted only when the first name element
        // is nonzero, in which case nameSize becomes 4 and one character is decoded.
        if (nameSize < 4) 
        {
            if (FDirEntry.Name[0] != 0) 
            {
                nameSize += 2;
            }
            else 
            {
                throw new EElCompoundFileStructureError(734514, "Invalid directory entry name");
            }
        }
        // Subtracting the terminator and halving gives the character count. For example,
        // NameLength 12 gives (12-2)>>>1 = 5 characters.
        FName = new String(FDirEntry.Name, 0, (nameSize - 2) >>> 1);
        // version 3 files only use the low 32 bits of the stream size
        if (FStorage.getFileVersion() == 3) 
        {
            // For example, a stored size of 0x100000010 becomes 0x10.
            FDirEntry.StreamSize = FDirEntry.StreamSize & 0xFFFFFFFFL;
        }
        FChildEntry = SBCompoundFile.SentinelNode;
    }

    public final void setName(String val) 
    {
        // The name is validated before it is compared with the current name, so an invalid name
        // throws even when it matches the current one.
        if (!SBCompoundFile.isValidDirectoryEntryName(val)) 
        {
            throw new EElCompoundFileError(734514, "Invalid directory entry name");
        }
        if (system.fpc_unicodestr_compare_equal(val, FName) != 0) 
        {
            if (FSID == 0) 
            {
                throw new EElCompoundFileError(734519, "Cannot change name for root entry");
            }
            else if (FStorage.getIsReadOnly()) 
            {
                throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
            }
            FName = val;

            SBUtils.strCopyTo(val, 1, FDirEntry.Name, 0, FName == null ? 0 : FName.length());
            // Unused name elements after the new name are zero-filled, so no characters from a
            // longer previous name remain in the record.
            SBBufferUtils.fillChar(FDirEntry.Name, (32 - (FName == null ? 0 : FName.length())) << 1, 
                    (byte)0, (FName == null ? 0 : FName.length()) << 1);
            // For example, "Data" has 4 characters, so NameLength becomes 4*2+2 = 10.
            FDirEntry.NameLength = (short)(((FName == null ? 0 : FName.length()) << 1) + 2);
            FChanged = true;
            if (FParentStorageEntry != null) 
            {
                // Removing this entry and adding it back makes the parent place it again under the
                // new name.
                FParentStorageEntry.deleteChild(this, false);
                FParentStorageEntry.addChild(this);
            }
        }
    }

    /**
     * This no-argument constructor creates only the record. The storage stays null and
     * FDirEntry.initialize is not called.
     */
    public TElCompoundFileCustomEntry() {
      FDirEntry = new TSBCompoundFileDirectoryEntry();
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getName() 
    {
        return FName;
    }

    public TElCompoundFileStorageEntry getParent() 
    {
        return FParentStorageEntry;
    }

    public TElCompoundFileStorage getStorage() 
    {
        return FStorage;
    }

}
