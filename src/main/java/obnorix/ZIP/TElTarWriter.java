/*
 * Builds tar archives from files, directories, streams and byte arrays, then writes them to a file
 * or stream as plain tar or wrapped in gzip or bzip2. The add overloads build a tree of directory
 * entries, and each entry holds its data in an in-memory stream. A compression run then goes
 * through internalBeginCompression, internalUpdateCompression and internalFinishCompression. Begin
 * creates an in-memory tar image and, for an opened archive, copies entries already written there.
 * Update appends a header plus 512-byte padded data for each entry not yet written. Finish copies
 * the image, raw or compressed, to the output at its start offset. FCompressing enforces the call
 * order: begin or compress, then update, then end.
 */
package obnorix.ZIP;

import java.util.Collections;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElUStarTarHeader;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;

/**
 * The entry list, the archive's input and work streams, the masks, the buffer and the progress
 * counters used below come from TElTarReader.
 */
public class TElTarWriter extends TElTarReader {

    /**
     * Position in FOutputStream where the archive bytes begin, set at the start of each run. It is
     * zero when the archive is rewritten in place.
     */
    protected long FOutputStreamBeginOffset;

    /**
     * True when the output is the opened archive's own input stream. Written entries are then
     * flagged as already compressed, and the work stream is rewritten with the new image.
     */
    protected boolean FSameArchive;

    protected TSBTarCompressionStreamNeededEvent FOnCompressionStreamNeeded = new TSBTarCompressionStreamNeededEvent();

    protected TSBTarCompressionStartEvent FOnCompressionStart = new TSBTarCompressionStartEvent();

    protected TSBTarCompressionFinishedEvent FOnCompressionFinished = new TSBTarCompressionFinishedEvent();

    protected TSBTarCompressionTarToGZipStartEvent FOnCompressionTarToGZipStart = new TSBTarCompressionTarToGZipStartEvent();

    protected TSBTarCompressionTarToGZipFinishedEvent FOnCompressionTarToGZipFinished = new TSBTarCompressionTarToGZipFinishedEvent();

    protected TSBTarCompressionTarToBZip2StartEvent FOnCompressionTarToBZip2Start = new TSBTarCompressionTarToBZip2StartEvent();

    protected TSBTarCompressionTarToBZip2FinishedEvent FOnCompressionTarToBZip2Finished = new TSBTarCompressionTarToBZip2FinishedEvent();

    /**
     * Set by createArchive. A new archive has no earlier entries to copy, so it cannot be
     * compressed back into itself.
     */
    protected boolean FNewArchive;

    /**
     * True between a begin call and the matching end call. Begin refuses to run while it is set,
     * and update and end refuse to run while it is clear.
     */
    protected boolean FCompressing;

    protected TElStream FOutputStream;

    /**
     * In-memory plain tar image for the current run. It exists only from internalBeginCompression
     * until internalFinishCompression frees it.
     */
    protected TElStream FOutputTempStream;

    /**
     * True only when the writer opened the output file itself, so it is the one that frees it.
     */
    protected boolean FOwnOutputStream;

    /**
     * Source of the entry being compressed, fetched per entry by doCompressionStreamNeeded.
     */
    protected TElStream FCompressionStream;

    /**
     * Decides whether internalFinishCompression(entry) frees the source stream. Both paths in
     * doCompressionStreamNeeded clear it.
     */
    protected boolean FOwnCompressionStream;

    protected int FEntryCounter;

    /**
     * Handling of a name that already exists in the target directory during add; by ordinal, 0
     * replaces, 1 keeps, 2 replaces only older entries, and any other asks through
     * doUserActionNeeded.
     */
    protected TSBArcReplaceMode FReplaceMode;

    /**
     * Non-zero values override the UID of every new entry. Zero leaves the entry's own default.
     */
    protected int FTarUID;

    protected int FTarGID;

    /**
     * Level passed to the gzip or bzip2 writer. It must lie in 1..9 whenever the compression
     * method ordinal is not 0.
     */
    protected int FCompressionLevel;

    protected boolean FUsePax;

    protected boolean FUseUStar;

    public TElTarWriter(TSBBaseObject AOwner) {
        // Resets each handler field to the state of a freshly constructed event object.
        new TSBTarCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
        new TSBTarCompressionStartEvent().fpcDeepCopy(FOnCompressionStart);
        new TSBTarCompressionFinishedEvent().fpcDeepCopy(FOnCompressionFinished);
        new TSBTarCompressionTarToGZipStartEvent().fpcDeepCopy(FOnCompressionTarToGZipStart);
        new TSBTarCompressionTarToGZipFinishedEvent().fpcDeepCopy(FOnCompressionTarToGZipFinished);
        new TSBTarCompressionTarToBZip2StartEvent().fpcDeepCopy(FOnCompressionTarToBZip2Start);
        new TSBTarCompressionTarToBZip2FinishedEvent().fpcDeepCopy(FOnCompressionTarToBZip2Finished);
        FNewArchive = false;
        FCompressing = false;
        FOutputStream = null;
        FOutputTempStream = null;
        FOwnOutputStream = false;
        FCompressionStream = null;
        FOwnCompressionStream = false;
        FEntryCounter = 0;
        FReplaceMode = TSBArcReplaceMode.armNever;
        FTarUID = 0;
        FTarGID = 0;
        // Default level 6. It is only range-checked when a run starts with gzip or bzip2 selected.
        FCompressionLevel = 6;
        FUsePax = true;
        FUseUStar = true;
    }

    public TElTarWriter() {
        super();
        // Same initialisation as the owner constructor.
        new TSBTarCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
        new TSBTarCompressionStartEvent().fpcDeepCopy(FOnCompressionStart);
        new TSBTarCompressionFinishedEvent().fpcDeepCopy(FOnCompressionFinished);
        new TSBTarCompressionTarToGZipStartEvent().fpcDeepCopy(FOnCompressionTarToGZipStart);
        new TSBTarCompressionTarToGZipFinishedEvent().fpcDeepCopy(FOnCompressionTarToGZipFinished);
        new TSBTarCompressionTarToBZip2StartEvent().fpcDeepCopy(FOnCompressionTarToBZip2Start);
        new TSBTarCompressionTarToBZip2FinishedEvent().fpcDeepCopy(FOnCompressionTarToBZip2Finished);
        FNewArchive = false;
        FCompressing = false;
        FOutputStream = null;
        FOutputTempStream = null;
        FOwnOutputStream = false;
        FCompressionStream = null;
        FOwnCompressionStream = false;
        FEntryCounter = 0;
        FReplaceMode = TSBArcReplaceMode.armNever;
        FTarUID = 0;
        FTarGID = 0;
        FCompressionLevel = 6;
        FUsePax = true;
        FUseUStar = true;
    }

    @Override
    public void Destroy() {
        // A run still open is ended first, so its image reaches the output before the references
        // are dropped.
        if (FCompressing) {
            endCompression();
        }
        // These are only references here. An output stream the writer opened itself was already
        // freed by endCompression.
        FOutputStream = null;
        FOutputTempStream = null;
        FCompressionStream = null;
        super.Destroy();
    }

    @Override
    protected void doEntryAdded(TElTarArchiveDirectoryEntry Entry) {
        super.doEntryAdded(Entry);
    }

    @Override
    protected void doEntryRemoved(TElTarArchiveDirectoryEntry Entry) {
        super.doEntryRemoved(Entry);
    }

    /**
     * Resets the writer to an empty new archive. It ends any open run first, so pending entries
     * are written to the old output before the directory and entry list are cleared.
     */
    public void createArchive() {
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet()) if (!SBUtils.swSPackageIncluded(6)) throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        if ((1L) - (SBUtils.getTimeLen() & 0xffffffffL) != 0) SBArcBase.tickCounter();
        if (FCompressing) {
            endCompression();
        }
        FNewArchive = true;
        // An empty new archive counts as opened, so entries can be added without reading an
        // archive.
        FOpened = true;
        getDirectory().clear();
        FArchiveEntries.clear();
        FOwnOutputStream = false;
        FOutputStream = null;
        FOutputTempStream = null;
    }

    /**
     * Adds a file or directory from the current file-system adapter under entry. The mask is a
     * plain path or a path with a file mask. Returns the new entry, the existing entry when the
     * replace mode keeps it, or null when the masks filter the item out. Directories are added
     * recursively through this same method.
     */
    public final TElTarArchiveDirectoryEntry add(TElTarArchiveDirectoryEntry entry, String mask, int attr, TElUStarTarHeader header) {
        TElTarArchiveDirectoryEntry result = null;
        TElTarArchiveDirectoryEntry parent;
        TElTarArchiveDirectoryEntry existing;
        TElTarArchiveDirectoryEntry newEntry;
        int res;
        int keepRes;
        String path;
        String name = "";
        TSBInteger actionPtr;
        parent = entry;
        actionPtr = (new TSBInteger());
        TElCustomFileSystemAdapter adapter;
        adapter = currentFSAdapter();
        // Entries can only be added under a directory entry.
        if (!entry.getIsDirectory()) throw new EElTarFatalError("Parent is not a directory");
        // res records the input kind: 0 for a plain path, 1 for a mask. With a mask, the name and
        // directory parts go into the shared FFileMask and FDirectoryMask fields. An empty
        // directory part becomes ".".
        if (!SBStrUtils.isFileMask(mask)) {
            path = SBStrUtils.zipPathTrim(mask);
            res = (0);
        } else {
            FFileMask = SBStrUtils.sbExtractFileName(mask);
            FDirectoryMask = SBStrUtils.sbExtractFilePath(mask);
            path = SBStrUtils.extractPathFromMask(mask);
            if ((path == null ? 0 : path.length()) == (0)) path = ".";
            res = (1);
        }
        try {
            TElVFSEntryInformation attributes;
            TElVFSEntryInformationList entries;
            TElVFSOutputFileStream tempStream;
            // keepRes starts non-zero, meaning keep the existing entry. Only the older-entry check
            // below clears it.
            boolean isDirectory = adapter.directoryExists(path);
            keepRes = (2);
            // A file must exist and must pass both masks when they are set. A failed mask returns
            // null, so the caller's loop treats it as not added.
            if (!isDirectory) {
                if (!adapter.fileExists(path)) throw new EElTarError("Invalid path");
                if ((FFileMask == null ? 0 : FFileMask.length()) > (0) && !adapter.nameMatchesMask(path, FFileMask)) {
                    return null;
                }
                if ((FDirectoryMask == null ? 0 : FDirectoryMask.length()) > (0)
                        && !adapter.nameMatchesMask(SBStrUtils.sbExtractFilePath(path), FDirectoryMask)) {
                    return null;
                }
                name = SBStrUtils.pathLastComponent(path);
            } else if (res == (0)) {
                if ((FDirectoryMask == null ? 0 : FDirectoryMask.length()) > (0) && !adapter.nameMatchesMask(path, FDirectoryMask)) {
                    return null;
                }
                name = SBStrUtils.pathLastComponent(path);
            }
            // a directory given by a mask is expanded into the parent itself, without an entry of its own
            if (!isDirectory || res == (0)) {
                // Name conflicts only matter when a new named entry is about to be created.
                existing = entry.entryWithName(name);
                if (existing != null) {
                    if (FReplaceMode.fpcOrdinal() == (0)) {
                        entry.removeEntry(existing);
                    } else if (FReplaceMode.fpcOrdinal() == (1)) {
                        return existing;
                    } else if (FReplaceMode.fpcOrdinal() == (2)) {
                        int cmp;
                        attributes = (new TElVFSEntryInformation());
                        try {
                            // A negative compareTo means the archive copy is older than the file's
                            // modification time. For example, an archive time of one day and a
                            // file time of two days gives a negative result, so the entry is
                            // replaced.
                            if (adapter.getEntryInformation(path, attributes) != (0)) throw new EElTarError("Invalid path");
                            cmp = existing.getAttributes().getModifyTime().compareTo(attributes.getDateModified());
                        } finally {
                            SBUtils.freeAndNil(new Object[]{attributes});
                        }
                        // only an older entry in the archive is replaced
                        if (cmp < (0)) {
                            keepRes = (0);
                        }
                        if (keepRes != (0)) {
                            return existing;
                        }
                        entry.removeEntry(existing);
                    } else {
                        // The action is preset to 4097, which the next lines treat as
                        // keep-existing if the handler leaves it. 4098 aborts, 4099 replaces, and
                        // any other value raises.
                        TSBInteger.assign(4097).fpcDeepCopy(actionPtr);
                        doUserActionNeeded(4101, "File is already in archive", existing, actionPtr);
                        if (TSBInteger.equal(actionPtr, 4098)) throw new EElTarFatalError("File is already in archive");
                        if (TSBInteger.equal(actionPtr, 4097)) {
                            return existing;
                        }
                        if (!TSBInteger.equal(actionPtr, 4099)) throw new EElTarFatalError("Invalid action requested");
                        entry.removeEntry(existing);
                    }
                }
            }
            // File branch: the entry takes its size and modification time from the adapter.
            // Optional header fields are byte arrays, stripped of trailing zero bytes and then
            // trimmed of whitespace before they are stored.
            if (!isDirectory) {
                int streamRes;
                attributes = (new TElVFSEntryInformation());
                try {
                    if (adapter.getEntryInformation(path, attributes) != (0)) throw new EElTarError("Invalid path");
                    newEntry = entry.addNewEntry(name);
                    newEntry.setIsDirectory(false);
                    // UID and GID are only overridden when the writer has non-zero values
                    // configured.
                    if (FTarUID != (0)) newEntry.getAttributes().setUID(FTarUID);
                    if (FTarGID != (0)) newEntry.getAttributes().setGID(FTarGID);
                    newEntry.getAttributes().setMode(attr);
                    newEntry.getAttributes().setModifyTime(attributes.getDateModified());
                    newEntry.setFileSize(attributes.getSize());
                    if (header != null) {
                        newEntry.getAttributes().setHasUStar(true);
                        newEntry.getAttributes().setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUName()))));
                        newEntry.getAttributes().setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getGName()))));
                        newEntry.getAttributes().setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMajor()))));
                        newEntry.getAttributes().setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMinor()))));
                        newEntry.getAttributes().setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getPrefix()))));
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[]{attributes});
                }
                // The whole file is read into a memory stream now, under a deny-write share mode.
                // Compression later reads from memory, not from the disk.
                tempStream = (new TElVFSOutputFileStream());
                try {
                    streamRes = adapter.getFileStream(path, 1, TSBFileShareMode.ssmDenyWrite, tempStream);
                    if (streamRes == (0)) {
                        newEntry.setInputStream(new TElMemoryStream());
                        SBStreams.copyStream(tempStream.Stream, newEntry.getInputStream(), 0L, tempStream.Stream.getLength(), true);
                        // Rewound so the compression step reads the data from its first byte.
                        newEntry.getInputStream().setPosition(0L);
                    }
                } finally {
                    // The adapter's stream and its wrapper are released on both the success and
                    // failure paths.
                    if (tempStream.Stream != null) SBUtils.freeAndNil(new Object[]{tempStream.Stream});
                    SBUtils.freeAndNil(new Object[]{tempStream});
                }
                // On a failed open, the entry just added is removed before the error is raised, so
                // no entry without data remains.
                if (streamRes != (0)) {
                    entry.removeEntry(newEntry);
                    SBCustomFSAdapter.raiseVFSAdapterError(streamRes, path);
                }
                result = newEntry;
            } else {
                boolean added;
                if (res != (0)) {
                    // With a mask, the directory's contents go straight into the given parent, and
                    // no new directory entry is made.
                    newEntry = parent;
                } else {
                    attributes = (new TElVFSEntryInformation());
                    try {
                        if (adapter.getEntryInformation(path, attributes) != (0)) throw new EElTarError("Invalid path");
                        newEntry = entry.addNewEntry(SBStrUtils.pathLastComponent(path));
                        newEntry.setIsDirectory(true);
                        if (FTarUID != (0)) newEntry.getAttributes().setUID(FTarUID);
                        if (FTarGID != (0)) newEntry.getAttributes().setGID(FTarGID);
                        newEntry.getAttributes().setMode(attr);
                        newEntry.getAttributes().setModifyTime(attributes.getDateModified());
                        if (header != null) {
                            newEntry.getAttributes().setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUName()))));
                            newEntry.getAttributes().setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getGName()))));
                            newEntry.getAttributes().setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMajor()))));
                            newEntry.getAttributes().setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMinor()))));
                            newEntry.getAttributes().setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getPrefix()))));
                        }
                    } finally {
                        SBUtils.freeAndNil(new Object[]{attributes});
                    }
                }
                // Every child is listed with "*", and each one goes back through add. The shared
                // masks stay set during this recursion, because the nested calls get plain paths
                // and do not clear them.
                entries = (new TElVFSEntryInformationList());
                if (adapter.enumDirectoryEntries(path, "*", false, entries) != (0)) throw new EElTarError("Invalid path");
                added = false;
                try {
                    int i;
                    int last = entries.getCount() - 1;
                    for (i = 0; i <= last; i++) {
                        // A child is recursed into when no file mask is set, or when its file type
                        // ordinal is not 1, or when its name matches the file mask. added becomes
                        // true once any recursive call returns an entry.
                        if (((FFileMask == null ? 0 : FFileMask.length()) <= (0)
                                || entries.getItem(i).getFileType().fpcOrdinal() != 1
                                || adapter.nameMatchesMask(entries.getItem(i).getName(), FFileMask))
                                && add(newEntry, SBStrUtils.pathConcatenate(path, entries.getItem(i).getName()), attr, header) != null) {
                            added = true;
                        }
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[]{entries});
                }
                // with a file mask, a directory that received no matching files is dropped again
                if ((FFileMask == null ? 0 : FFileMask.length()) <= (0) || added) {
                    result = newEntry;
                } else {
                    entry.removeEntry(newEntry);
                }
            }
            return result;
        } finally {
            // Only a call that received a mask clears the shared masks. The outermost masked call
            // therefore clears them after the whole recursion finishes.
            if (SBStrUtils.isFileMask(mask)) {
                FFileMask = "";
                FDirectoryMask = "";
            }
            SBUtils.releaseString(new String[]{path});
            SBUtils.releaseString(new String[]{name});
        }
    }

    public final TElTarArchiveDirectoryEntry add(String mask, int attr, TElUStarTarHeader header) {
        return add(getDirectory(), mask, attr, header);
    }

    /**
     * Adds a file entry whose content is copied from source into a new memory stream. The entry is
     * created as "entry" and renamed at once. With an empty name, the name is "entry" plus the
     * directory's entry count, read after the new entry was added.
     */
    public final TElTarArchiveDirectoryEntry add(TElTarArchiveDirectoryEntry entry, TElStream source, String name, int attr, TElUStarTarHeader header) {
        TElTarArchiveDirectoryEntry result;
        result = entry.addNewEntry("entry");
        if (!SBStrUtils.stringIsEmpty(name)) result.setFileName(name); else result.setFileName("entry" + SBStrUtils.intToStr(entry.getEntriesCount()));
        result.setIsDirectory(false);
        if (FTarUID != (0)) result.getAttributes().setUID(FTarUID);
        if (FTarGID != (0)) result.getAttributes().setGID(FTarGID);
        result.getAttributes().setMode(attr);
        // The modification time is the current time, local or UTC depending on the shared
        // SBArcBase setting.
        if (!SBArcBase.getUseUTCTimeInNewEntries()) result.getAttributes().setModifyTime(SBDateUtils.dateTimeNow()); else result.getAttributes().setModifyTime(SBDateUtils.dateTimeUtcNow());
        // The size is the whole length of source, and the copy below starts at offset 0 of source.
        result.setFileSize(source.getLength());
        if (header != null) {
            result.getAttributes().setHasUStar(true);
            result.getAttributes().setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUName()))));
            result.getAttributes().setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getGName()))));
            result.getAttributes().setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMajor()))));
            result.getAttributes().setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMinor()))));
            result.getAttributes().setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getPrefix()))));
        }
        result.setInputStream(new TElMemoryStream());
        SBStreams.copyStream(source, result.getInputStream(), (long) 0, source.getLength(), true);
        result.getInputStream().setPosition(0L);
        return result;
    }

    /**
     * Same as the stream overload, with the generated name.
     */
    public final TElTarArchiveDirectoryEntry add(TElTarArchiveDirectoryEntry entry, TElStream source, int attr, TElUStarTarHeader header) {
        return add(entry, source, "", attr, header);
    }

    public final TElTarArchiveDirectoryEntry add(TElStream source, String name, int attr, TElUStarTarHeader header) {
        return add(getDirectory(), source, name, attr, header);
    }

    public final TElTarArchiveDirectoryEntry add(TElStream source, int attr, TElUStarTarHeader header) {
        return add(getDirectory(), source, "", attr, header);
    }

    /**
     * Adds a file entry from sourceLen bytes of source starting at sourceOffset. The slice is
     * cloned first, and both the recorded size and the write use the clone's length.
     */
    public final TElTarArchiveDirectoryEntry add(TElTarArchiveDirectoryEntry entry, byte[] source, int sourceOffset, int sourceLen, String name, int attr, TElUStarTarHeader header) {
        TElTarArchiveDirectoryEntry result;
        byte[] buff;
        buff = (SBBufferUtils.cloneArray(source, sourceOffset, sourceLen));
        result = entry.addNewEntry("entry");
        if (!SBStrUtils.stringIsEmpty(name)) result.setFileName(name); else result.setFileName("entry" + SBStrUtils.intToStr(entry.getEntriesCount()));
        result.setIsDirectory(false);
        if (FTarUID != (0)) result.getAttributes().setUID(FTarUID);
        if (FTarGID != (0)) result.getAttributes().setGID(FTarGID);
        result.getAttributes().setMode(attr);
        if (!SBArcBase.getUseUTCTimeInNewEntries()) result.getAttributes().setModifyTime(SBDateUtils.dateTimeNow()); else result.getAttributes().setModifyTime(SBDateUtils.dateTimeUtcNow());
        result.setFileSize(buff == null ? 0 : buff.length);
        if (header != null) {
            result.getAttributes().setHasUStar(true);
            result.getAttributes().setUName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getUName()))));
            result.getAttributes().setGName(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getGName()))));
            result.getAttributes().setDevMajor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMajor()))));
            result.getAttributes().setDevMinor(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getDevMinor()))));
            result.getAttributes().setPrefix(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(header.getPrefix()))));
        }
        result.setInputStream(new TElMemoryStream());
        // The memory stream is written from position 0 and then rewound, so compression reads it
        // from the start.
        result.getInputStream().setPosition(0L);
        result.getInputStream().write(buff, 0, buff == null ? 0 : buff.length);
        result.getInputStream().setPosition(0L);
        return result;
    }

    public final TElTarArchiveDirectoryEntry add(byte[] source, int sourceOffset, int sourceLen, String name, int attr, TElUStarTarHeader header) {
        return add(getDirectory(), source, sourceOffset, sourceLen, name, attr, header);
    }

    /**
     * Adds each item of a source directory that matches mask, at the top level only. Each item
     * goes to add with a full path and no mask, so subdirectories are added with all their
     * contents. A null entry means the root directory.
     */
    public final void addDirContents(TElTarArchiveDirectoryEntry entry, String sourcePath, String mask, int attr, TElUStarTarHeader header) {
        TElCustomFileSystemAdapter adapter;
        String path;
        adapter = currentFSAdapter();
        path = SBStrUtils.zipPathTrim(sourcePath);
        try {
            // The directory is checked before the enumeration, so a missing path raises instead of
            // adding nothing.
            if (!adapter.directoryExists(path)) throw new EElTarError("Invalid path");
            if (entry == null) entry = getDirectory();
            {
                TElVFSEntryInformationList entries;
                entries = (new TElVFSEntryInformationList());
                if (adapter.enumDirectoryEntries(path, mask, false, entries) != (0)) throw new EElTarError("Invalid path");
                try {
                    int i;
                    int last = entries.getCount() - 1;
                    for (i = 0; i <= last; i++) {
                        add(entry, SBStrUtils.pathConcatenate(path, entries.getItem(i).getName()), attr, header);
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[]{entries});
                }
            }
        } finally {
            SBUtils.releaseString(new String[]{path});
        }
    }

    public final void addDirContents(String sourcePath, int attr, TElUStarTarHeader header) {
        // Uses the "*.*" mask.
        addDirContents(getDirectory(), sourcePath, "*.*", attr, header);
    }

    public final void addDirContents(String sourcePath, String mask, int attr, TElUStarTarHeader header) {
        addDirContents(getDirectory(), sourcePath, mask, attr, header);
    }

    public final void addDirContents(TElTarArchiveDirectoryEntry entry, String sourcePath, int attr, TElUStarTarHeader header) {
        addDirContents(entry, sourcePath, "*.*", attr, header);
    }

    public final TElTarArchiveDirectoryEntry makeDir(String path) {
        return makeDir(getDirectory(), path);
    }

    /**
     * Creates a directory entry under entry, or under the root when entry is null. addEntry
     * receives the trimmed path with a trailing backslash appended.
     */
    public final TElTarArchiveDirectoryEntry makeDir(TElTarArchiveDirectoryEntry entry, String path) {
        TElTarArchiveDirectoryEntry parent;
        parent = (entry == null ? getDirectory() : entry);
        return parent.addEntry(SBStrUtils.zipPathTrim(path) + "\\");
    }

    /**
     * Removes every entry whose path matches mask, using the reader's case-sensitivity setting.
     * The index advances only when nothing was removed, so after a removal the item that moved
     * into slot i is examined next.
     */
    public final void remove(String mask) {
        int i;
        i = 0;
        while (FArchiveEntries.getCount() > i) {
            {
                TElTarArchiveDirectoryEntry currNode;
                currNode = (TElTarArchiveDirectoryEntry) FArchiveEntries.getItem(i);
                if (SBStrUtils.pathMatchesMask(currNode.getPath(), mask, FCaseSensitiveFilenames)) {
                    currNode.getParent().removeEntry(currNode);
                } else ++i;
            }
        }
    }

    /**
     * Starts an incremental run. A non-null stream becomes an output the caller keeps owning. A
     * null stream rewrites the opened archive in place, which is refused for a new archive.
     * Existing entries are copied and the current ones written at once; later additions go through
     * updateCompression, and endCompression finishes the output.
     */
    public final void beginCompression(TElStream inOutStream) {
        if (FCompressing) throw new EElTarError("Invalid method sequence");
        if (inOutStream != null) {
            FSameArchive = false;
            FOutputStream = inOutStream;
            FOwnOutputStream = false;
        } else {
            if (!FOpened) throw new EElTarFatalError("Archive is not opened");
            if (getNewArchive()) throw new EElTarFatalError("For the new archive must be specified file or stream");
            FSameArchive = true;
            FOutputStream = FInputStream;
        }
        FCompressing = true;
        internalBeginCompression();
        internalUpdateCompression();
    }

    /**
     * File-based form of beginCompression. The writer opens the file exclusively and owns it. An
     * empty or blank name falls back to the in-place form.
     */
    public final void beginCompression(String outFile) {
        TSBInteger actionPtr;
        actionPtr = (new TSBInteger());
        if (FCompressing) throw new EElTarError("Invalid method sequence");
        TSBInteger.assign(0).fpcDeepCopy(actionPtr);
        {
            TElCustomFileSystemAdapter adapter;
            adapter = currentFSAdapter();
            String trimmed = SBStrUtils.stringTrim(outFile);
            if ((trimmed == null ? 0 : trimmed.length()) != (0)) {
                FSameArchive = false;
                TElVFSOutputFileStream outStream;
                int streamRes;
                if (adapter.fileExists(outFile)) {
                    // An existing file is overwritten only when the handler answers 4097. An
                    // answer of 4098 raises "already exists", and any other answer raises "invalid
                    // action".
                    doUserActionNeeded(4098, "File already exists", null, actionPtr);
                    if (TSBInteger.equal(actionPtr, 4098)) throw new EElTarFatalError("File already exists");
                    if (TSBInteger.not_equal(actionPtr, 4097)) throw new EElTarFatalError("Invalid action requested");
                }
                outStream = (new TElVFSOutputFileStream());
                try {
                    // The adapter's wrapper is freed, but the stream it returned is kept as the
                    // output, and endCompression frees it later.
                    streamRes = adapter.getFileStream(outFile, 4, TSBFileShareMode.ssmExclusive, outStream);
                    FOutputStream = outStream.Stream;
                } finally {
                    SBUtils.freeAndNil(new Object[]{outStream});
                }
                if (streamRes != (0)) SBCustomFSAdapter.raiseVFSAdapterError(streamRes, outFile);
                FOwnOutputStream = true;
                FCompressing = true;
                internalBeginCompression();
                internalUpdateCompression();
            } else beginCompression((TElStream) null);
        }
    }

    /**
     * Writes entries added since the run began. The backward walk covers the trailing entries not
     * yet flagged as compressed and adds their file sizes to the overall total, because
     * internalBeginCompression could not count them. For example, two new files of 100 and 200
     * bytes raise the total by 300.
     */
    public final void updateCompression() {
        if (!FCompressing) throw new EElTarError("Invalid method sequence");
        {
            int i;
            i = FArchiveEntries.getCount();
            while ((i > 0) && (!((TElTarArchiveDirectoryEntry) FArchiveEntries.getItem(i - 1)).FAlreadyCompressed)) {
                --i;
                if (!((TElTarArchiveDirectoryEntry) FArchiveEntries.getItem(i)).getIsDirectory()) {
                    {
                        final long TEMPCalc = FOverallTotal + ((TElTarArchiveDirectoryEntry) FArchiveEntries.getItem(i)).getFileSize();
                        FOverallTotal = TEMPCalc;
                    }
                }
            }
        }
        internalUpdateCompression();
    }

    /**
     * Writes any remaining entries, then completes the output. The output stream is freed only if
     * the writer opened it and it is not the archive's own input; either way the reference is
     * dropped and a new run may begin.
     */
    public final void endCompression() {
        if (!FCompressing) throw new EElTarError("Invalid method sequence");
        internalUpdateCompression();
        internalFinishCompression();
        if (FOwnOutputStream && !FSameArchive) {
            Object[] os = {FOutputStream};
            SBUtils.freeAndNil(os);
            FOutputStream = (TElStream) os[0];
        }
        FOutputStream = null;
        FCompressing = false;
    }

    /**
     * One-shot compression into a new file. The file is opened exclusively, with the same
     * overwrite question as beginCompression. The finally block always frees the stream, even when
     * compression fails. An empty name compresses the opened archive in place.
     */
    public void compress(String newArchiveFile) {
        TSBInteger actionPtr;
        actionPtr = (new TSBInteger());
        if ((1L) - (SBUtils.getTimeLen() & 0xffffffffL) != 0) SBArcBase.tickCounter();
        TSBInteger.assign(0).fpcDeepCopy(actionPtr);
        {
            TElCustomFileSystemAdapter adapter;
            adapter = currentFSAdapter();
            if (FCompressing) throw new EElTarError("Invalid method sequence");
            if ((newArchiveFile == null ? 0 : newArchiveFile.length()) != (0)) {
                TElVFSOutputFileStream outStream;
                int streamRes;
                FSameArchive = false;
                if (adapter.fileExists(newArchiveFile)) {
                    doUserActionNeeded(4098, "File already exists", null, actionPtr);
                    if (TSBInteger.equal(actionPtr, 4098)) throw new EElTarFatalError("File already exists");
                    if (TSBInteger.not_equal(actionPtr, 4097)) throw new EElTarFatalError("Invalid action requested");
                }
                outStream = (new TElVFSOutputFileStream());
                try {
                    streamRes = adapter.getFileStream(newArchiveFile, 4, TSBFileShareMode.ssmExclusive, outStream);
                    FOutputStream = outStream.Stream;
                } finally {
                    SBUtils.freeAndNil(new Object[]{outStream});
                }
                if (streamRes != (0)) SBCustomFSAdapter.raiseVFSAdapterError(streamRes, newArchiveFile);
                FOwnOutputStream = true;
                FCompressing = true;
                try {
                    internalCompress();
                } finally {
                    FCompressing = false;
                    Object[] os = {FOutputStream};
                    SBUtils.freeAndNil(os);
                    FOutputStream = (TElStream) os[0];
                }
            } else compress((TElStream) null);
        }
    }

    /**
     * One-shot compression into a caller-owned stream. Passing the archive's own input stream is
     * treated like null and rewrites in place. Afterwards the output reference is cleared but the
     * stream is not freed.
     */
    public void compress(TElStream outStream) {
        if ((1L) - (SBUtils.getTimeLen() & 0xffffffffL) != 0) SBArcBase.tickCounter();
        if (FCompressing) throw new EElTarError("Invalid method sequence");
        if ((outStream != null) && (outStream != FInputStream)) {
            FSameArchive = false;
            FOutputStream = outStream;
            FOwnOutputStream = false;
        } else {
            if (!FOpened) throw new EElTarFatalError("Archive is not opened");
            if (getNewArchive()) throw new EElTarFatalError("For the new archive must be specified file or stream");
            FSameArchive = true;
            FOutputStream = FInputStream;
        }
        FCompressing = true;
        try {
            internalCompress();
        } finally {
            FCompressing = false;
            FOutputStream = null;
        }
    }

    public void compress() {
        compress((TElStream) null);
    }

    /**
     * A full run in one call. The order matters: begin creates the temp image that update fills
     * and finish copies out and frees.
     */
    protected void internalCompress() {
        internalBeginCompression();
        internalUpdateCompression();
        internalFinishCompression();
    }

    /**
     * Sums the sizes of all non-directory entries, both new ones and ones already in the archive.
     * For example, files of 1000 and 24 bytes plus a directory give 1024. Copied entries later add
     * their sizes to the processed count, so progress can reach this total.
     */
    public static final long calculateTotalCompressionSize(TarWriterFrame1 scope) {
        long total = 0L;
        int i;
        int last = scope.self.FArchiveEntries.getCount() - 1;
        for (i = 0; i <= last; i++) {
            if (!((TElTarArchiveDirectoryEntry) scope.self.FArchiveEntries.getItem(i)).getIsDirectory()) {
                total += ((TElTarArchiveDirectoryEntry) scope.self.FArchiveEntries.getItem(i)).getFileSize();
            }
        }
        return total;
    }

    /**
     * Puts entries already in the archive ahead of the new ones and copies their bytes from the
     * work stream into the temp image. Already-written entries are ordered by the entry comparer,
     * and pending ones keep their list order. Entries not marked for processing are neither copied
     * nor counted.
     */
    public static final void copyCompressedEntries(TarWriterFrame1 scope) {
        TSBBoolean cancelled = new TSBBoolean();
        TSBBoolean proceed = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(cancelled);
        TSBBoolean.assign(false).fpcDeepCopy(proceed);
        ArrayList pending = new ArrayList();
        ArrayList compressed = new ArrayList();
        int i;
        try {
            int last = scope.self.FArchiveEntries.getCount() - 1;
            for (i = 0; i <= last; i++) {
                if (!((TElTarArchiveDirectoryEntry) scope.self.FArchiveEntries.getItem(i)).FAlreadyCompressed) {
                    pending.add_2(scope.self.FArchiveEntries.getItem(i));
                } else {
                    compressed.add_2(scope.self.FArchiveEntries.getItem(i));
                }
            }
            TElTarArchiveDirectoryEntryComparer comparer = new TElTarArchiveDirectoryEntryComparer();
            try {
                Collections.sort(compressed, comparer);
            } finally {
                SBUtils.freeAndNil(new Object[]{comparer});
            }
            // already compressed entries go first, in their original order, followed by the new ones
            scope.self.FArchiveEntries.clear();
            last = compressed.getCount() - 1;
            for (i = 0; i <= last; i++) {
                scope.self.FArchiveEntries.add_2(compressed.getItem(i));
            }
            last = pending.getCount() - 1;
            for (i = 0; i <= last; i++) {
                scope.self.FArchiveEntries.add_2(pending.getItem(i));
            }
        } finally {
            SBUtils.freeAndNil(new Object[]{pending});
            SBUtils.freeAndNil(new Object[]{compressed});
        }
        int last = scope.self.FArchiveEntries.getCount() - 1;
        for (i = 0; i <= last; i++) {
            TElTarArchiveDirectoryEntry item = (TElTarArchiveDirectoryEntry) scope.self.FArchiveEntries.getItem(i);
            if (item.FAlreadyCompressed && item.getProcess()) {
                // The start flag is preset to true. A handler may set it false to drop the entry
                // from the new image.
                scope.self.doCompressionStart(item, proceed);
                if (!TSBBoolean.not(proceed)) {
                    long localHeaderOffset = item.getLocalHeaderOffset();
                    long position = scope.self.FOutputTempStream.getPosition();
                    scope.self.FWorkStream.seek(localHeaderOffset, TSBSeekOrigin.soFromBeginning);
                    // file data is padded to whole 512-byte tar blocks
                    long dataSize = item.getFileSize() + 511L >>> 9 << 9;
                    long totalSize = item.getLocalHeaderSize() + dataSize;
                    // Header and padded data are copied as one block, from the entry's old header
                    // offset to the current end of the image.
                    SBArcTar.copyStreamPart(scope.self.FWorkStream, localHeaderOffset, scope.self.FOutputTempStream, position, totalSize);
                    if (!item.getIsDirectory()) {
                        // A copied entry reports its progress as complete in one step. A cancel
                        // answer aborts the run with an exception.
                        scope.self.doProgress(item.getFileSize(), item.getFileSize(), cancelled);
                        if (TSBBoolean.assign(cancelled)) throw new EElTarOperationCancelledError("Synchronous operation has been cancelled");
                        scope.self.FOverallProcessed = scope.self.FOverallProcessed + item.getFileSize();
                    }
                    // The header offset now refers to the entry's place in the new image.
                    item.setLocalHeaderOffset(position);
                    scope.self.doCompressionFinished(item);
                } else {
                    // A declined entry is left out of the image and marked not processed, but its
                    // size still counts toward overall progress.
                    item.setProcess(false);
                    scope.self.FOverallProcessed = scope.self.FOverallProcessed + item.getFileSize();
                }
            }
        }
    }

    /**
     * Prepares a run. It checks the compression level when gzip or bzip2 is chosen, creates the
     * empty image, sets the overall total and resets the counters, and sizes the 10240-byte read
     * buffer. Then it fixes where output begins and, for an existing archive, copies the entries
     * already written.
     */
    protected final void internalBeginCompression() {
        TarWriterFrame1 scope = new TarWriterFrame1();
        scope.self = this;
        if (scope.self.FCompressionMethod.fpcOrdinal() != 0) {
            if ((scope.self.FCompressionLevel < 1) || (scope.self.FCompressionLevel > 9)) throw new EElTarError("Invalid compression level");
        }
        scope.self.FOutputTempStream = new TElMemoryStream();
        scope.self.FEntryCounter = 0;
        scope.self.FOverallTotal = (calculateTotalCompressionSize(scope));
        scope.self.FOverallProcessed = (0L);
        scope.self.FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(scope.self.FBuffer, new byte[10240], false, true);
        // Writing to another stream starts at its current position, so bytes before it are kept.
        // An in-place rewrite starts at offset zero.
        if (!scope.self.FSameArchive) {
            final long TECalc = scope.self.FOutputStream.getPosition();
            scope.self.FOutputStreamBeginOffset = (TECalc);
        } else {
            scope.self.FOutputStreamBeginOffset = (0L);
            scope.self.FOutputStream.seek(0L, TSBSeekOrigin.soFromBeginning);
        }
        if (!scope.self.getNewArchive()) {
            copyCompressedEntries(scope);
        }
    }

    /**
     * Writes one pending entry to the image: header, data and padding for a file, or a header only
     * for a named directory. An entry whose parent is marked not processed is itself marked that
     * way. Skipping a directory therefore also skips entries visited after it, and their sizes
     * still count toward progress.
     */
    public static final void internalCompressEntry(TarWriterFrame2 scope, TElTarArchiveDirectoryEntry entry) {
        TSBBoolean proceed = new TSBBoolean();
        if (entry.getProcess()) {
            TSBBoolean.assign(false).fpcDeepCopy(proceed);
            if (entry.getParent() == null || entry.getParent().getProcess()) {
                if (!entry.getIsDirectory()) {
                    scope.self.doCompressionStart(entry, proceed);
                    if (!TSBBoolean.not(proceed)) {
                        // This fetches the data source and fixes the entry's size before the
                        // header is written. The header therefore carries the size that is
                        // actually read.
                        scope.self.internalBeginCompression(entry);
                        entry.setLocalHeaderOffset(scope.self.FOutputTempStream.getPosition());
                        if (!entry.saveHeaderToStream(scope.self.FOutputTempStream, scope.self.FUsePax, scope.self.FUseUStar)) throw new EElTarFatalError("Error write to stream");
                        // The header size is measured from the stream position, because PAX and
                        // UStar headers vary in length.
                        entry.setLocalHeaderSize(scope.self.FOutputTempStream.getPosition() - entry.getLocalHeaderOffset());
                        try {
                            // Reads buffer by buffer until FProcessed reaches the file size, using
                            // an unsigned comparison. The finally block runs the per-entry finish
                            // even when the run is cancelled, which releases the processing units
                            // and an owned source stream.
                            while (Long.compareUnsigned(entry.getFileSize(), scope.self.FProcessed) > 0) {
                                scope.self.internalUpdateCompression(entry);
                            }
                        } finally {
                            scope.self.internalFinishCompression(entry);
                        }
                        // pad the file data up to a whole 512-byte tar block
                        int padding = (int) ((entry.getFileSize() + 511L >>> 9 << 9) - entry.getFileSize());
                        byte[] padBytes = new byte[padding];
                        scope.self.FOutputTempStream.write(padBytes, 0, padding);
                        scope.self.FOverallProcessed = scope.self.FOverallProcessed + entry.getFileSize();
                        // In an in-place rewrite, the entry is now part of the archive, so it is
                        // flagged and its in-memory data released. Later update calls then skip
                        // it.
                        if (scope.self.FSameArchive) {
                            entry.FAlreadyCompressed = true;
                            if (entry.FInputStream != null) {
                                Object[] os = {entry.FInputStream};
                                SBUtils.freeAndNil(os);
                                entry.FInputStream = (TElStream) os[0];
                            }
                        }
                        scope.self.doCompressionFinished(entry);
                    } else {
                        entry.setProcess(false);
                        scope.self.FOverallProcessed = scope.self.FOverallProcessed + entry.getFileSize();
                    }
                } else {
                    String fileName = entry.getFileName();
                    // A directory entry with an empty name gets no header.
                    if ((fileName == null ? 0 : fileName.length()) > 0) {
                        scope.self.doCompressionStart(entry, proceed);
                        if (!TSBBoolean.not(proceed)) {
                            // A directory is written with zero sizes and a header only, without
                            // padding.
                            entry.setCompressedSize(0L);
                            entry.setFileSize(0L);
                            entry.setLocalHeaderOffset(scope.self.FOutputTempStream.getPosition());
                            if (!entry.saveHeaderToStream(scope.self.FOutputTempStream, scope.self.FUsePax, scope.self.FUseUStar)) throw new EElTarFatalError("Error write to stream");
                            entry.setLocalHeaderSize(scope.self.FOutputTempStream.getPosition() - entry.getLocalHeaderOffset());
                            if (scope.self.FSameArchive) {
                                entry.FAlreadyCompressed = true;
                            }
                            scope.self.doCompressionFinished(entry);
                        } else {
                            entry.setProcess(false);
                        }
                    }
                }
            } else {
                entry.setProcess(false);
                if (!entry.getIsDirectory()) {
                    scope.self.FOverallProcessed = scope.self.FOverallProcessed + entry.getFileSize();
                }
            }
        }
    }

    /**
     * Writes every pending entry. While a run is open, it starts after the last entry flagged as
     * compressed. For example, with flags [C, C, N, N] the backward loop stops at i = 2, and only
     * entries 2 and 3 are written.
     */
    protected final void internalUpdateCompression() {
        TarWriterFrame2 scope = new TarWriterFrame2();
        scope.self = this;
        int i;
        if (scope.self.FCompressing) {
            for (i = scope.self.FArchiveEntries.getCount(); (i > 0) && (!((TElTarArchiveDirectoryEntry) scope.self.FArchiveEntries.getItem(i - 1)).FAlreadyCompressed); --i) {}
        } else {
            i = 0;
        }
        {
            int last;
            last = scope.self.FArchiveEntries.getCount() - 1;
            for (; i <= last; i++) {
                if (!((TElTarArchiveDirectoryEntry) scope.self.FArchiveEntries.getItem(i)).FAlreadyCompressed) {
                    internalCompressEntry(scope, (((TElTarArchiveDirectoryEntry) scope.self.FArchiveEntries.getItem(i))));
                }
            }
        }
    }

    /**
     * Compresses the plain tar image into streams[0] with a gzip writer at the configured level.
     * Its progress is forwarded to doCompressProgress, which the event looks up by method name and
     * parameter types. If the start event declines, streams[0] is replaced by the image itself, so
     * the output gets uncompressed tar.
     */
    public static final void compressGZip(TarWriterFrame3 scope, TElStream[] streams) {
        TSBBoolean proceed = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(proceed);
        scope.self.doCompressionTarToGZipStart(proceed);
        if (!TSBBoolean.not(proceed)) {
            TElGZipWriter writer = new TElGZipWriter(null);
            try {
                writer.setOnProgress(new TSBGZipProgressEvent(scope.self, "doCompressProgress",
                        new Class[]{TObject.class, long.class, long.class, TSBBoolean.class}));
                writer.createArchive();
                writer.add(scope.self.FOutputTempStream, "");
                writer.setCompressionLevel(scope.self.FCompressionLevel);
                writer.compress(streams[0]);
                writer.close();
            } finally {
                SBUtils.freeAndNil(new Object[]{writer});
            }
            scope.self.doCompressionTarToGZipFinished();
        } else {
            streams[0] = scope.self.FOutputTempStream;
        }
    }

    /**
     * bzip2 counterpart of compressGZip, with the same decline behaviour: on decline, streams[0]
     * becomes the plain image.
     */
    public static final void compressBZip2(TarWriterFrame3 scope, TElStream[] streams) {
        TSBBoolean proceed = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(proceed);
        scope.self.doCompressionTarToBZip2Start(proceed);
        if (!TSBBoolean.not(proceed)) {
            TElBZip2Writer writer = new TElBZip2Writer(null);
            try {
                writer.createArchive();
                writer.add(scope.self.FOutputTempStream);
                writer.setOnProgress(new TSBBzip2ProgressEvent(scope.self, "doCompressProgress",
                        new Class[]{TObject.class, long.class, long.class, TSBBoolean.class}));
                writer.setCompressionLevel(scope.self.FCompressionLevel);
                writer.compress(streams[0]);
                writer.close();
            } finally {
                SBUtils.freeAndNil(new Object[]{writer});
            }
            scope.self.doCompressionTarToBZip2Finished();
        } else {
            streams[0] = scope.self.FOutputTempStream;
        }
    }

    /**
     * Moves the finished image to the output. Ordinal 0 copies it raw, 1 passes it through gzip,
     * and any other value through bzip2. The result lands at the recorded begin offset. In an
     * in-place rewrite the plain image also replaces the work stream from offset zero. Both the
     * work stream and the output are then cut to their current position, dropping any leftover
     * tail of older content.
     */
    protected final void internalFinishCompression() {
        TarWriterFrame3 scope = new TarWriterFrame3();
        scope.self = this;
        if (scope.self.FCompressionMethod.fpcOrdinal() == 0) {
            SBArcTar.copyStreamPart(scope.self.FOutputTempStream, 0L, scope.self.FOutputStream, scope.self.FOutputStreamBeginOffset, SBStreams.streamSize(scope.self.FOutputTempStream));
        } else {
            TElStream newTempStream;
            newTempStream = (new TElMemoryStream());
            try {
                TElStream[] streams = new TElStream[]{newTempStream};
                if (scope.self.FCompressionMethod.fpcOrdinal() == 1) {
                    compressGZip(scope, streams);
                } else {
                    compressBZip2(scope, streams);
                }
                newTempStream = streams[0];
                SBArcTar.copyStreamPart(newTempStream, 0L, scope.self.FOutputStream, scope.self.FOutputStreamBeginOffset, SBStreams.streamSize(newTempStream));
            } finally {
                SBUtils.freeAndNil(new Object[]{newTempStream});
            }
        }
        if (scope.self.FSameArchive) {
            SBArcTar.copyStreamPart(scope.self.FOutputTempStream, 0L, scope.self.FWorkStream, 0L, SBStreams.streamSize(scope.self.FOutputTempStream));
            scope.self.FWorkStream.setLength(scope.self.FWorkStream.getPosition());
        }
        Object[] os = {scope.self.FOutputTempStream};
        SBUtils.freeAndNil(os);
        scope.self.FOutputTempStream = (TElStream) os[0];
        scope.self.FOutputStream.setLength(scope.self.FOutputStream.getPosition());
    }

    /**
     * Sets up exactly one processing unit for the entry, writing into the temp image. The null add
     * grows the list by one slot, and setItem fills that slot. Every unit is initialised before
     * data arrives.
     */
    public static final void createCompressionProcessingUnits(TarWriterFrame4 scope, TElTarArchiveDirectoryEntry entry) {
        scope.self.clearProcessingUnits();
        scope.self.FProcessingUnits.add((byte[]) null);
        scope.self.FProcessingUnits.setItem(0, new TElTarProcessingUnit());
        ((TElTarProcessingUnit) scope.self.FProcessingUnits.getItem(0)).setOutputStream(scope.self.FOutputTempStream);
        ((TElTarProcessingUnit) scope.self.FProcessingUnits.getItem(0)).setProcessingEntry(entry);
        int i;
        int last = scope.self.FProcessingUnits.getCount() - 1;
        for (i = 0; i <= last; i++) {
            ((TElTarProcessingUnit) scope.self.FProcessingUnits.getItem(i)).initializeProcessing();
        }
    }

    /**
     * Fetches the entry's source and resizes the entry to the bytes left in it. FProcessed briefly
     * holds the position and then the remaining length. For example, a recorded size of 1000 with
     * a 1200-byte stream at position 0 gives 1200 remaining, and the overall total grows by 200.
     * FProcessed is then reset to serve as the read counter.
     */
    protected final void internalBeginCompression(TElTarArchiveDirectoryEntry entry) {
        TarWriterFrame4 scope = new TarWriterFrame4();
        scope.self = this;
        TElStream[] streams = new TElStream[]{scope.self.FCompressionStream};
        scope.self.doCompressionStreamNeeded(entry, streams);
        scope.self.FCompressionStream = streams[0];
        // An entry with neither its own stream nor a handler result cannot be written.
        if (scope.self.FCompressionStream == null) throw new EElTarError("No input for compression");
        {
            final long TEMPCalc = scope.self.FCompressionStream.getPosition();
            scope.self.FProcessed = (TEMPCalc);
            final long TEMPCalc_2 = SBStreams.streamSize(scope.self.FCompressionStream) - scope.self.FProcessed;
            scope.self.FProcessed = (TEMPCalc_2);
        }
        {
            final long TEMPCalc_3 = (scope.self.FOverallTotal - entry.getFileSize()) + scope.self.FProcessed;
            scope.self.FOverallTotal = (TEMPCalc_3);
            entry.setFileSize(scope.self.FProcessed);
        }
        entry.setCompressedSize((0L));
        createCompressionProcessingUnits(scope, entry);
        scope.self.FProcessed = (0L);
    }

    /**
     * Reads one block of the entry into the shared buffer and passes it to the processing unit.
     * The read length is the smaller of 10240 and the bytes still due. For example, size 25000
     * with 20480 done gives 4520. FProcessed advances by fin[0] as it stands after processBlock.
     * The progress event may cancel the run.
     */
    protected final void internalUpdateCompression(TElTarArchiveDirectoryEntry entry) {
        TSBBoolean cancelled;
        cancelled = (new TSBBoolean());
        TSBBoolean.assign(false).fpcDeepCopy(cancelled);
        int[] fin = new int[1];
        // read one buffer at most, or the rest of the entry if that is smaller
        fin[0] = (Long.compareUnsigned(10240L, entry.getFileSize() - FProcessed) > 0 ? (int) (entry.getFileSize() - FProcessed) : 10240);
        fin[0] = FCompressionStream.read(FBuffer, 0, fin[0]);
        ((TElTarProcessingUnit) FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, fin);
        FProcessed += (long) fin[0];
        doProgress(FProcessed, entry.getFileSize(), cancelled);
        if (TSBBoolean.assign(cancelled)) throw new EElTarOperationCancelledError("Synchronous operation has been cancelled");
    }

    /**
     * Finalises every unit and records the last unit's written byte count as the compressed size,
     * then clears the units. The source stream is freed only when the writer owns it.
     */
    protected void internalFinishCompression(TElTarArchiveDirectoryEntry entry) {
        int i;
        int last;
        last = FProcessingUnits.getCount() - 1;
        for (i = 0; i <= last; i++) {
            ((TElTarProcessingUnit) FProcessingUnits.getItem(i)).finalizeProcessing();
        }
        entry.setCompressedSize(((TElTarProcessingUnit) FProcessingUnits.getItem(last)).getWrittenData());
        clearProcessingUnits();
        if (FOwnCompressionStream) {
            if (FCompressionStream != null) {
                Object[] os = {FCompressionStream};
                SBUtils.freeAndNil(os);
                FCompressionStream = (TElStream) os[0];
            }
        }
    }

    /**
     * The entry's own input stream is preferred, rewound to its start. Otherwise, if a handler is
     * set, it supplies the stream. stream[0] stays null when neither exists, and the caller raises
     * on that.
     */
    protected final void doCompressionStreamNeeded(TElTarArchiveDirectoryEntry entry, TElStream[] stream) {
        currentFSAdapter();
        (stream[0]) = null;
        if (entry.getInputStream() == null) {
            if (FOnCompressionStreamNeeded.method.code != null) {
                FOwnCompressionStream = false;
                (stream[0]) = FOnCompressionStreamNeeded.invoke(this, entry);
            }
        } else {
            FOwnCompressionStream = false;
            (stream[0]) = entry.getInputStream();
            stream[0].setPosition((long) 0);
        }
    }

    /**
     * The flag starts true and callers go ahead while it stays true. A handler can set it false to
     * skip the entry.
     */
    protected final void doCompressionStart(TElTarArchiveDirectoryEntry entry, TSBBoolean cancel) {
        TSBBoolean.assign(true).fpcDeepCopy(cancel);
        if (FOnCompressionStart.method.code != null) FOnCompressionStart.invoke(this, entry, cancel);
    }

    protected final void doCompressionFinished(TElTarArchiveDirectoryEntry entry) {
        if (FOnCompressionFinished.method.code != null) FOnCompressionFinished.invoke(this, entry);
    }

    /**
     * Same convention as doCompressionStart: true means compress the image with gzip.
     */
    protected final void doCompressionTarToGZipStart(TSBBoolean cancel) {
        TSBBoolean.assign(true).fpcDeepCopy(cancel);
        if (FOnCompressionTarToGZipStart.method.code != null) FOnCompressionTarToGZipStart.invoke(this, cancel);
    }

    protected final void doCompressionTarToGZipFinished() {
        if (FOnCompressionTarToGZipFinished.method.code != null) FOnCompressionTarToGZipFinished.invoke(this);
    }

    /**
     * Same convention: true means compress the image with bzip2.
     */
    protected final void doCompressionTarToBZip2Start(TSBBoolean cancel) {
        TSBBoolean.assign(true).fpcDeepCopy(cancel);
        if (FOnCompressionTarToBZip2Start.method.code != null) FOnCompressionTarToBZip2Start.invoke(this, cancel);
    }

    protected final void doCompressionTarToBZip2Finished() {
        if (FOnCompressionTarToBZip2Finished.method.code != null) FOnCompressionTarToBZip2Finished.invoke(this);
    }

    /**
     * Bridges gzip and bzip2 progress to the writer's FOnProgress, passing total and progress
     * through with zero for the last two counts. cancel is preset to false only when a handler is
     * set.
     */
    protected final void doCompressProgress(TObject sender, long total, long progress, TSBBoolean cancel) {
        if (FOnProgress.method.code != null) {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            FOnProgress.invoke(this, total, progress, 0L, 0L, cancel);
        }
    }

    public int getCompressionLevel() {
        return FCompressionLevel;
    }

    public int getGID() {
        return FTarGID;
    }

    public boolean getNewArchive() {
        return FNewArchive;
    }

    /**
     * The handler is returned by copying the field into a new event object.
     */
    public TSBTarCompressionFinishedEvent getOnCompressionFinished() {
        TSBTarCompressionFinishedEvent event;
        event = new TSBTarCompressionFinishedEvent();
        this.FOnCompressionFinished.fpcDeepCopy(event);
        return event;
    }

    public TSBTarCompressionStartEvent getOnCompressionStart() {
        TSBTarCompressionStartEvent event;
        event = new TSBTarCompressionStartEvent();
        this.FOnCompressionStart.fpcDeepCopy(event);
        return event;
    }

    public TSBTarCompressionStreamNeededEvent getOnCompressionStreamNeeded() {
        TSBTarCompressionStreamNeededEvent event;
        event = new TSBTarCompressionStreamNeededEvent();
        this.FOnCompressionStreamNeeded.fpcDeepCopy(event);
        return event;
    }

    public TSBTarCompressionTarToBZip2FinishedEvent getOnCompressionTarToBZip2Finished() {
        TSBTarCompressionTarToBZip2FinishedEvent event;
        event = new TSBTarCompressionTarToBZip2FinishedEvent();
        this.FOnCompressionTarToBZip2Finished.fpcDeepCopy(event);
        return event;
    }

    public TSBTarCompressionTarToBZip2StartEvent getOnCompressionTarToBZip2Start() {
        TSBTarCompressionTarToBZip2StartEvent event;
        event = new TSBTarCompressionTarToBZip2StartEvent();
        this.FOnCompressionTarToBZip2Start.fpcDeepCopy(event);
        return event;
    }

    public TSBTarCompressionTarToGZipFinishedEvent getOnCompressionTarToGZipFinished() {
        TSBTarCompressionTarToGZipFinishedEvent event;
        event = new TSBTarCompressionTarToGZipFinishedEvent();
        this.FOnCompressionTarToGZipFinished.fpcDeepCopy(event);
        return event;
    }

    public TSBTarCompressionTarToGZipStartEvent getOnCompressionTarToGZipStart() {
        TSBTarCompressionTarToGZipStartEvent event;
        event = new TSBTarCompressionTarToGZipStartEvent();
        this.FOnCompressionTarToGZipStart.fpcDeepCopy(event);
        return event;
    }

    /**
     * The value returned is always FReplaceMode; the armAlways start value is overwritten at once.
     */
    public TSBArcReplaceMode getReplaceMode() {
        TSBArcReplaceMode mode = TSBArcReplaceMode.armAlways;
        mode = FReplaceMode;
        return mode;
    }

    public int getUID() {
        return FTarUID;
    }

    public boolean getUsePax() {
        return FUsePax;
    }

    public boolean getUseUStar() {
        return FUseUStar;
    }

    /**
     * No check here. A value outside 1..9 raises only when a gzip or bzip2 run starts.
     */
    public void setCompressionLevel(int Value) {
        FCompressionLevel = Value;
    }

    public void setGID(int Value) {
        FTarGID = Value;
    }

    /**
     * The handler is copied into the field, not kept by reference.
     */
    public void setOnCompressionFinished(TSBTarCompressionFinishedEvent Value) {
        Value.fpcDeepCopy(this.FOnCompressionFinished);
    }

    public void setOnCompressionStart(TSBTarCompressionStartEvent Value) {
        Value.fpcDeepCopy(this.FOnCompressionStart);
    }

    public void setOnCompressionStreamNeeded(TSBTarCompressionStreamNeededEvent Value) {
        Value.fpcDeepCopy(this.FOnCompressionStreamNeeded);
    }

    public void setOnCompressionTarToBZip2Finished(TSBTarCompressionTarToBZip2FinishedEvent Value) {
        Value.fpcDeepCopy(this.FOnCompressionTarToBZip2Finished);
    }

    public void setOnCompressionTarToBZip2Start(TSBTarCompressionTarToBZip2StartEvent Value) {
        Value.fpcDeepCopy(this.FOnCompressionTarToBZip2Start);
    }

    public void setOnCompressionTarToGZipFinished(TSBTarCompressionTarToGZipFinishedEvent Value) {
        Value.fpcDeepCopy(this.FOnCompressionTarToGZipFinished);
    }

    public void setOnCompressionTarToGZipStart(TSBTarCompressionTarToGZipStartEvent Value) {
        Value.fpcDeepCopy(this.FOnCompressionTarToGZipStart);
    }

    public void setReplaceMode(TSBArcReplaceMode Value) {
        FReplaceMode = Value;
    }

    /**
     * Zero means entries keep their own UID.
     */
    public void setUID(int Value) {
        FTarUID = Value;
    }

    public void setUsePax(boolean Value) {
        FUsePax = Value;
    }

    public void setUseUStar(boolean Value) {
        FUseUStar = Value;
    }

    /**
     * Ends any open run so its output is complete, and forgets a new archive's entries, so the
     * writer can then be reused.
     */
    @Override
    public void close() {
        super.close();
        if (FCompressing) {
            endCompression();
        }
        if (FNewArchive) {
            getDirectory().clear();
            FArchiveEntries.clear();
            FNewArchive = false;
        }
    }

    static {
        // The static block runs a helper with an empty body.
        fpc_init_typed_consts_helper();
    }

    static public void fpc_init_typed_consts_helper() {
    }
}
