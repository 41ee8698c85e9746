/*
 * Holds English message texts for compound file errors as string constants, one per failure case;
 * the class has no behaviour of its own. Constants whose names begin with SFCFB each carry exactly
 * one %d placeholder, so each is a format template that needs one integer argument. Constants
 * beginning with SCFB have no placeholder and can be shown as they are.
 */
package obnorix.Office;

public final class SBCompoundFileResources {
    /**
     * This text matches the literal that SBCompoundFileBase throws with the output buffer code,
     * and the next one matches the input buffer case. Those throws use their own literals, so
     * editing a constant here does not change the thrown messages.
     */
    public static final String SCFBOutputBufferTooSmall = "Output buffer too small";
    public static final String SCFBInputBufferTooSmall = "Input buffer too small";
    /**
     * Message text for a write attempted while the storage is read-only.
     */
    public static final String SCFBCannotWriteReadOnly = "Cannot write data (storage is read-only)";
    public static final String SCFBFailedToReadDataFromMiniStream = "Failed to read data from mini stream";
    public static final String SCFBFailedToWriteDataToMiniStream = "Failed to write data to mini stream";
    public static final String SCFBFailedToWriteFirstSector = "Failed to write first sector";
    public static final String SCFBFailedToReadHeader = "Failed to read header";
    public static final String SCFBFailedToWriteHeader = "Failed to write header";
    public static final String SCFBFailedToReadDataFromStream = "Failed to read data from standard stream";
    public static final String SCFBFailedToWriteDataToStream = "Failed to write data to standard stream";
    public static final String SCFBCannotResizeFATStream = "Cannot allocate sectors for the FAT stream";
    public static final String SCFBFileTooSmall = "File too small for compound file header";
    public static final String SCFBInvalidFileSignature = "Invalid file signature";
    public static final String SCFBUnsupportedFileVersion = "Unsupported file version";
    public static final String SCFBUnsupportedByteOrder = "Unsupported byte order";
    public static final String SCFBInvalidSectorSize = "Invalid sector size";
    public static final String SCFBInvalidMiniSectorSize = "Invalid mini sector size";
    public static final String SCFBInvalidNumberOfDIFATSectors = "Invalid number of DIFAT sectors";
    public static final String SCFBInvalidNumberOfFATSectors = "Invalid number of FAT sectors";
    public static final String SCFBInvalidNumberOfMiniFATSectors = "Invalid number of Mini FAT sectors";
    public static final String SCFBInvalidNumberOfDirEntrySectors = "Invalid number of directory entry sectors";
    public static final String SCFBInvalidObjectTypeForRootEntry = "Invalid object type for root entry";
    /**
     * With String.format, a value of 7 gives "SID exceeds maximum limits (7)". %d requires an
     * integer type; any other argument type makes String.format throw.
     */
    public static final String SFCFBSIDExceedsMax = "SID exceeds maximum limits (%d)";
    public static final String SFCFBSIDAlreadyInUse = "SID already in use (%d)";
    /**
     * If a signed int carrying a special marker is passed, it prints negative; ENDOFCHAIN, for
     * example, gives "Sector exceeds maximum limits (-2)".
     */
    public static final String SFCFBSectorExceedsMax = "Sector exceeds maximum limits (%d)";
    public static final String SFCFBCyclicSector = "Cyclic sector (%d)";
    public static final String SFCFBFailedToReadDIFAT = "Failed to read DIFAT sector (%d)";
    public static final String SFCFBFailedToWriteDIFAT = "Failed to write DIFAT sector (%d)";
    public static final String SFCFBFailedToReadFATSector = "Failed to read FAT sector (%d)";
    public static final String SFCFBFailedToWriteFATSector = "Failed to write FAT sector (%d)";
    public static final String SFCFBFailedToReadFAT = "Failed to read FAT (%d)";
    public static final String SFCFBFailedToWriteFAT = "Failed to write FAT (%d)";
    public static final String SFCFBFailedToReadMiniFATSector = "Failed to read Mini FAT sector (%d)";
    public static final String SFCFBFailedToWriteMiniFATSector = "Failed to write Mini FAT sector (%d)";
    public static final String SFCFBFailedToReadMiniFAT = "Failed to read Mini FAT (%d)";
    public static final String SFCFBFailedToWriteMiniFAT = "Failed to write Mini FAT (%d)";
    public static final String SFCFBFailedToWriteSector = "Failed to write sector (%d)";
    public static final String SCFBFailedToReadRootEntry = "Failed to read root entry";
    public static final String SCFBFailedToWriteRootEntry = "Failed to write root entry";
    public static final String SFCFBFailedToReadDirEntry = "Failed to read directory entry (%d)";
    public static final String SFCFBFailedToWriteDirEntry = "Failed to write directory entry (%d)";
    public static final String SFCFBInvalidObjectTypeForDirEntry = "Invalid object type for the directory entry (%d)";
    public static final String SCFBNoStreamAvailable = "No Stream Available";
    public static final String SCFBStreamSizeMismatch = "Stream size mismatch";
    public static final String SCFBInvalidStreamSize = "Invalid stream size";
    public static final String SCFBInvalidDirEntryName = "Invalid directory entry name";
    public static final String SCFBDirEntryNameExists = "A directory entry with this name already exists";
    public static final String SCFBCannotDeleteSubStorageNotFound = "Cannot delete sub-storage, not found";
    public static final String SCFBCannotDeleteSubStorageNonEmpty = "Cannot delete non-empty sub-storage";
    public static final String SCFBCannotDeleteStreamNotFound = "Cannot delete stream, not found";
    public static final String SCFBRootEntryHasSiblings = "Root entry has sibling entries";
    public static final String SCFBCannotChangeNameForRootEntry = "Cannot change name for root entry";
    public static final String SCFBCannotChangeCreationTimeForRootEntry = "Cannot change creation time for root entry";
    public static final String SCFBCannotChangeModifiedTimeForRootEntry = "Cannot change modified time for root entry";

}
