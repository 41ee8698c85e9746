/*
 * Reads a tar archive, either plain or gzip- or bzip2-compressed, into a tree of
 * TElTarArchiveDirectoryEntry objects, then extracts chosen entries to a folder, to
 * caller-supplied streams or to a byte array. The open overloads obtain the input stream.
 * internalOpen then makes FWorkStream either that same stream or an in-memory decompressed copy,
 * and drives a TElTarProcessor whose header callback adds one entry per header under
 * getDirectory(). Extraction runs through internalExtract, which recurses over directories and
 * filters by the file and directory masks. For each file it seeks FWorkStream to the entry data
 * and pushes blocks of up to 10240 bytes through a processing unit into the output stream. Events
 * let the caller supply streams, veto entries, pick retry, skip or abort actions, and follow
 * progress; per-extraction state such as FProcessed, the overall counters, FSkipCurrentEntry and
 * FExtractionStream lives in fields that these calls share.
 */
package obnorix.ZIP;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTarFileHeader;
import obnorix.Base.TElTarProcessor;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBTarArchiveErrorEvent;
import obnorix.Base.TSBTarFileHeaderLoadedEvent;

public class TElTarReader extends TElBaseArchive {
    /**
     * Progress handler. doProgress feeds it per-entry and overall byte counts during extraction.
     * doUnCompressProgress feeds it decompression counts, with the overall pair left at zero.
     */
    protected TSBTarProgressEvent FOnProgress = new TSBTarProgressEvent();
    protected TSBTarExtractionStreamNeededEvent FOnExtractionStreamNeeded = new TSBTarExtractionStreamNeededEvent();
    protected TSBTarExtractionStartEvent FOnExtractionStart = new TSBTarExtractionStartEvent();
    protected TSBTarExtractionFinishedEvent FOnExtractionFinished = new TSBTarExtractionFinishedEvent();
    protected TSBTarExtractionMakeDirectoryEvent FOnExtractionMakeDirectory = new TSBTarExtractionMakeDirectoryEvent();
    protected TSBTarUserActionNeededEvent FOnUserActionNeeded = new TSBTarUserActionNeededEvent();
    protected TSBTarArchiveErrorEvent FOnArchiveError = new TSBTarArchiveErrorEvent();
    protected TSBTarUnCompressionTarFromGZipStartEvent FOnUnCompressionTarFromGZipStart = new TSBTarUnCompressionTarFromGZipStartEvent();
    protected TSBTarUnCompressionTarFromGZipFinishedEvent FOnUnCompressionTarFromGZipFinished = new TSBTarUnCompressionTarFromGZipFinishedEvent();
    protected TSBTarUnCompressionTarFromBZip2StartEvent FOnUnCompressionTarFromBZip2Start = new TSBTarUnCompressionTarFromBZip2StartEvent();
    protected TSBTarUnCompressionTarFromBZip2FinishedEvent FOnUnCompressionTarFromBZip2Finished = new TSBTarUnCompressionTarFromBZip2FinishedEvent();
    /**
     * Caller-supplied adapter for file and directory access. When it is null, currentFSAdapter
     * falls back to FDefaultFSAdapter. Destroy only clears this reference and never frees it.
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter = null;
    /**
     * Raw archive stream. It is owned, and freed by close, only when FOwnStream is true, which is
     * the case after open(fileName, readOnly).
     */
    protected TElStream FInputStream = null;
    /**
     * Holds the processing units for the entry being extracted. createExtractionProcessingUnits
     * fills it and clearProcessingUnits frees its items.
     */
    protected ArrayList FProcessingUnits;
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    /**
     * Answer given to the tar processor's Skip question when no archive-error handler is set. The
     * constructor sets it to true.
     */
    protected boolean FIgnoreArchiveErrors;
    /**
     * The file-name part of the mask given to extract(mask, ...). An empty value means every file
     * name matches, and that extract resets it to empty when it finishes.
     */
    protected String FFileMask;
    /**
     * The path part of the same mask. Empty means no directory filter.
     */
    protected String FDirectoryMask;
    protected String FExtractionPath;
    /**
     * True while extracting below FExtractionPath, where output files and directories are created
     * through the file system adapter; false when output goes to streams.
     */
    protected boolean FExtractingToPath;
    /**
     * Output stream of the current file entry. It is freed at the end of each attempt only when
     * FOwnExtractionStream is true.
     */
    protected TElStream FExtractionStream;
    protected boolean FCaseSensitiveFilenames;
    protected boolean FDiscardOutput;
    /**
     * When this and FArchiveCheckFailed are both true, internalExtract returns at once without
     * touching the entry.
     */
    protected boolean FCheckingArchive;
    protected boolean FArchiveCheckFailed;
    protected ArrayList FArchiveEntries;
    protected TPlConverter FFilenameToArchiveConverter;
    protected TPlConverter FFilenameFromArchiveConverter;
    protected TElTarProcessor FTarProcessor;
    protected TSBTarCompressMethod FCompressionMethod;
    protected String FFilenamesCharset;
    /**
     * True when the current FExtractionStream was created by createExtractionFile, so the reader
     * must free it. It is false for streams from the caller or from an entry.
     */
    protected boolean FOwnExtractionStream;
    /**
     * Set when the user chose to skip the entry during stream creation. internalExtract resets it
     * to false at the start of each entry.
     */
    protected boolean FSkipCurrentEntry;
    /**
     * Read buffer sized to 10240 bytes by internalBeginExtraction. internalUpdateExtraction reads
     * into it and hands it to the processing unit.
     */
    protected byte FBuffer[];
    /**
     * Bytes of the current entry already passed to the processing unit. internalExtract keeps
     * calling internalUpdateExtraction until this reaches the entry's file size.
     */
    protected long FProcessed;
    /**
     * Bytes of entries fully extracted in the current extract call. doProgress adds the current
     * entry's progress to it.
     */
    protected long FOverallProcessed;
    /**
     * Expected bytes for the whole extract call. It is reduced whenever an entry is vetoed or
     * skipped, so the overall progress can still reach its end.
     */
    protected long FOverallTotal;

    static {
        initTypedConsts();
    }

    /**
     * Closes the archive if it is open, then frees every object the reader created and releases
     * its strings and buffer. The file system adapter and the extraction stream are only set to
     * null: the adapter belongs to the caller, and an owned extraction stream has already been
     * freed at the end of its entry.
     */
    @Override
    public void Destroy() {
        if (getOpened()) {
            close();
        }

        // freeAndNil takes a one-slot array so it can set the slot to null. The field is then read
        // back from the slot, which is why every release in this method uses a holder.
        Object[] holder = {FProcessingUnits};
        SBUtils.freeAndNil(holder);
        FProcessingUnits = (ArrayList) holder[0];
        holder = new Object[]{FDefaultFSAdapter};
        SBUtils.freeAndNil(holder);
        FDefaultFSAdapter = (TElCustomFileSystemAdapter) holder[0];
        holder = new Object[]{FFilenameToArchiveConverter};
        SBUtils.freeAndNil(holder);
        FFilenameToArchiveConverter = (TPlConverter) holder[0];
        holder = new Object[]{FFilenameFromArchiveConverter};
        SBUtils.freeAndNil(holder);
        FFilenameFromArchiveConverter = (TPlConverter) holder[0];
        holder = new Object[]{FDirectory};
        SBUtils.freeAndNil(holder);
        FDirectory = (TElArchiveDirectoryEntry) holder[0];
        holder = new Object[]{FArchiveEntries};
        SBUtils.freeAndNil(holder);
        FArchiveEntries = (ArrayList) holder[0];
        String[] stringHolder = {FFileMask};
        SBUtils.releaseString(stringHolder);
        FFileMask = stringHolder[0];
        byte[][] bufferHolder = {FBuffer};
        SBUtils.releaseArray(bufferHolder);
        FBuffer = bufferHolder[0];
        stringHolder = new String[]{FDirectoryMask};
        SBUtils.releaseString(stringHolder);
        FDirectoryMask = stringHolder[0];
        stringHolder = new String[]{FExtractionPath};
        SBUtils.releaseString(stringHolder);
        FExtractionPath = stringHolder[0];
        stringHolder = new String[]{FExtractionMask};
        SBUtils.releaseString(stringHolder);
        FExtractionMask = stringHolder[0];
        stringHolder = new String[]{FFilenamesCharset};
        SBUtils.releaseString(stringHolder);
        FFilenamesCharset = stringHolder[0];
        FFileSystemAdapter = null /* nil */;
        FExtractionStream = null /* nil */;
        super.Destroy();
    }

    protected String FExtractionMask;

    /**
     * Returns a deep copy of the stored handler, so changing the returned object does not alter
     * the reader's handler.
     */
    public final TSBTarProgressEvent getOnProgress_2() {
        TSBTarProgressEvent result = new TSBTarProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies the new handler into a temporary object and then over the stored event object in
     * place. The reader keeps its own instance and never holds the caller's object.
     */
    public final void setOnProgress(TSBTarProgressEvent newOnProgress) {
        TSBTarProgressEvent copy = new TSBTarProgressEvent();
        newOnProgress.fpcDeepCopy(copy);
        copy.fpcDeepCopy(FOnProgress);
    }

    /**
     * Sums the file sizes that an extraction under the current masks would produce; a directory
     * recurses into its children. With no masks every file counts, so a folder holding files of
     * 100 and 50 bytes gives 150. With masks, a file counts only when its path matches the
     * directory mask joined to the file mask.
     */
    protected final long calculateTotalExtractionSize(TElTarArchiveDirectoryEntry entry) {
        long result;
        result = 0;
        if (!(entry.getIsDirectory())) {
            // Both masks empty means no filtering, so the file always counts. If only one mask is
            // set, the joined pattern is still used.
            if (((FFileMask == null) ? 0 : FFileMask.length()) <= 0 && ((FDirectoryMask == null) ? 0 : FDirectoryMask.length()) <= 0) {
                result = entry.getFileSize();
            } else {
                if (SBStrUtils.pathMatchesMask(entry.getPath(), SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask), FCaseSensitiveFilenames)) {
                    result = entry.getFileSize();
                }
            }

        } else {
            // A directory contributes nothing of its own, only the sum of its subtree. That is why
            // vetoing a directory subtracts this whole amount from FOverallTotal.
            for (int i = 0, last = (entry.getEntriesCount() - 1); i <= last; i++) {
                result = (result + (calculateTotalExtractionSize(entry.getEntry(i))));
            }
        }

        return result;
    }

    /**
     * Counts the entries whose Process flag is set. A file counts as 1; a named directory counts
     * as 1 plus its flagged descendants. An unflagged directory is not descended into at all, so
     * flagged children under it are not counted.
     */
    protected final long calculateEntries(TElTarArchiveDirectoryEntry entry) {
        long result;
        result = 0;
        if (entry.getProcess()) {
            if (!(entry.getIsDirectory())) {
                result = 1;
            } else {
                // The root entry has an empty file name, so it adds nothing itself and only its
                // children are counted.
                if (((entry.getFileName() == null) ? 0 : entry.getFileName().length()) > 0) {
                    result = 1;
                }

                for (int i = 0, last = (entry.getEntriesCount() - 1); i <= last; i++) {
                    result = (result + (calculateEntries(entry.getEntry(i))));
                }
            }

        }

        return result;
    }

    /**
     * Tells whether a directory has anything the current masks would extract. A file child matches
     * against the directory mask joined to the file mask, a directory child matches against the
     * directory mask alone, and otherwise the search recurses into that directory child. A
     * non-directory argument yields false.
     */
    protected final boolean subentriesMatchingExtractionMask(TElTarArchiveDirectoryEntry entry) {
        boolean result;
        result = false;
        if (entry.getIsDirectory()) {
            for (int i = 0, last = (entry.getEntriesCount() - 1); i <= last; i++) {
                if (!(entry.getEntry(i).getIsDirectory())) {
                    if ((!(result)) && !(SBStrUtils.pathMatchesMask(entry.getEntry(i).getPath(), SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask), FCaseSensitiveFilenames))) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    // A directory child is tested against the directory mask only, since file-name
                    // masks apply to files.
                    if ((!(result)) && !(SBStrUtils.pathMatchesMask(entry.getEntry(i).getPath(), FDirectoryMask, FCaseSensitiveFilenames))) {
                        result = false;
                    } else {
                        result = true;
                    }

                    // Once result is true it stays true. The skipped return below is then taken on
                    // the next loop pass or by the final return, so the method still reports a
                    // match.
                    if (!(result)) {
                        if ((!(result)) && !(subentriesMatchingExtractionMask(entry.getEntry(i)))) {
                            continue;
                        } else {
                            result = true;
                        }

                    } else {
                        continue;
                    }

                }

                // Stops at the first match, so later children are not examined.
                if (result) {
                    return result;
                }

            }

        }

        return result;
    }

    /**
     * Opens the archive from a file through the current adapter and parses it. Read-only mode
     * opens the file sharing reads but denying other writers; otherwise it is opened exclusively.
     * The reader owns the resulting stream and frees it in close.
     */
    @Override
    public void open(String fileName, boolean readOnly) {
        TElVFSOutputFileStream stream;
        int result;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(6))) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if ((SBUtils.getTimeLen() & 4294967295L) != 1) {
            SBArcBase.tickCounter();
        }

        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        if (!(readOnly)) {
            stream = new TElVFSOutputFileStream();
            try {
                // The VFS wrapper only carries the opened stream out of getFileStream. It is freed
                // in the finally block right after Stream is copied into FInputStream.
                result = adapter.getFileStream(fileName, 3, TSBFileShareMode.ssmExclusive, stream);
                FInputStream = stream.Stream;
            } finally {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
            }

        } else {
            stream = new TElVFSOutputFileStream();
            try {
                result = adapter.getFileStream(fileName, 1, TSBFileShareMode.ssmDenyWrite, stream);
                FInputStream = stream.Stream;
            } finally {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
            }

        }

        // A non-zero status from the adapter is turned into an exception before any state is
        // marked open.
        if (result != 0) {
            SBCustomFSAdapter.raiseVFSAdapterError(result, fileName);
        }

        FIsReadOnly = readOnly;
        FOwnStream = true /* True */;
        // If parsing fails, the stream opened here is freed so that the failed open does not leave
        // the file held, and the exception is passed on.
        try {
            internalOpen();
        } catch (Throwable e) {
            Object[] holder = {FInputStream};
            SBUtils.freeAndNil(holder);
            FInputStream = (TElStream) holder[0];
            throw e;
        }

    }

    /**
     * Opens an archive from a stream owned by the caller. FOwnStream is false, so close leaves the
     * stream alive, and a parse failure does not free it either.
     */
    @Override
    public void open(TElStream inStream) {
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(6))) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if ((SBUtils.getTimeLen() & 4294967295L) != 1) {
            SBArcBase.tickCounter();
        }

        FInputStream = inStream;
        FIsReadOnly = false /* False */;
        FOwnStream = false /* False */;
        internalOpen();
    }

    /**
     * Does nothing unless the archive is open. It frees the tar processor, the input stream when
     * owned, and the decompressed work stream; then it empties the entry tree and the entry list
     * and asks the adapter to close every file it holds.
     */
    @Override
    public void close() {
        if (FOpened) {
            Object[] holder = {FTarProcessor};
            SBUtils.freeAndNil(holder);
            FTarProcessor = (TElTarProcessor) holder[0];
            if (FOwnStream) {
                holder = new Object[]{FInputStream};
                SBUtils.freeAndNil(holder);
                FInputStream = (TElStream) holder[0];
                FOwnStream = false /* False */;
            }

            // a compressed archive owns its decompressed work stream
            if (FCompressionMethod.fpcOrdinal() != 0) {
                holder = new Object[]{FWorkStream};
                SBUtils.freeAndNil(holder);
                FWorkStream = (TElStream) holder[0];
            }

            FOpened = false /* False */;
            getDirectory().clear();
            FArchiveEntries.clear();
            currentFSAdapter().closeAllFiles();
        }

    }

    /**
     * Header callback of the tar processor, called once per archive member. When the processor
     * supplies no path, the path is built from the header's name field and, for UStar headers, its
     * prefix field; both have trailing zero bytes removed and are decoded with the configured
     * filename charset. For example, prefix "docs" and name "a.txt" become the path-concatenation
     * of the two. The new entry is filled from the header.
     */
    protected final void tarFileHeaderLoaded(TObject Sender, TElTarFileHeader FileHeader, String Path) {
        String fileNameFromHeader;
        String directoryName;
        if (SBStrUtils.stringIsEmpty(Path)) {
            fileNameFromHeader = filenameFromBytes(SBBufferUtils.trimTrailingZeros(FileHeader.getBase().getName()));
            if (!(FileHeader.getHasUStar())) {
                directoryName = "";
            } else {
                directoryName = filenameFromBytes(SBBufferUtils.trimTrailingZeros(FileHeader.getUStar().getPrefix()));
            }

            if (!(SBStrUtils.stringIsEmpty(directoryName))) {
                Path = SBStrUtils.pathConcatenate(directoryName, fileNameFromHeader);
            } else {
                Path = fileNameFromHeader;
            }

        }

        // addNewEntry creates the entry at that path in the tree; a null result means the tree
        // could not take it, which is treated as fatal.
        TElTarArchiveDirectoryEntry createdEntry = getDirectory().addNewEntry(Path);
        if (createdEntry == null) {
            throw new EElTarFatalError("Internal error");
        }

        createdEntry.loadFromTarFileHeader(FileHeader);
        // Marks the entry as coming from the archive. seekToEntryData then reads its data from
        // FWorkStream at the header offset instead of from the entry's own input stream.
        createdEntry.FAlreadyCompressed = true /* True */;
    }

    public final TElTarArchiveDirectoryEntry getDirectory() {
        return (TElTarArchiveDirectoryEntry) (FDirectory);
    }

    /**
     * Decides whether the tar processor skips a damaged part. Without a handler, Skip takes
     * FIgnoreArchiveErrors; with a handler, the handler sets it.
     */
    protected final void tarArchiveError(TObject Sender, int ErrorCode, String ErrorDescription, TSBBoolean Skip) {
        if (FOnArchiveError.method.code == null) {
            TSBBoolean.assign(FIgnoreArchiveErrors).fpcDeepCopy(Skip);
        } else {
            FOnArchiveError.invoke(Sender, ErrorCode, ErrorDescription, Skip);
        }

    }

    /**
     * Keeps FArchiveEntries in step with entries added to the tree.
     */
    protected void doEntryAdded(TElTarArchiveDirectoryEntry entry) {
        FArchiveEntries.add_2(entry);
    }

    /**
     * Removes the entry from the flat list so that it matches the tree.
     */
    protected void doEntryRemoved(TElTarArchiveDirectoryEntry entry) {
        FArchiveEntries.remove(entry);
    }

    /**
     * An empty charset name is ignored. Otherwise both converters are set up as mirror images:
     * to-archive converts from "unicode" to the charset, and from-archive converts back.
     */
    public final void setFilenamesCharset(String value) {
        if (((value == null) ? 0 : value.length()) > 0) {
            FFilenamesCharset = value;
            FFilenameToArchiveConverter.setSrcCharsetName("unicode");
            FFilenameToArchiveConverter.setDstCharsetName(value);
            FFilenameFromArchiveConverter.setSrcCharsetName(value);
            FFilenameFromArchiveConverter.setDstCharsetName("unicode");
        }

    }

    /**
     * Encodes a file name for the archive. The string is turned into UTF-16LE bytes, converted by
     * FFilenameToArchiveConverter, and the converter's output bytes are returned. An empty or null
     * name gives an empty array.
     */
    protected final byte[] filenameToBytes(String value) {
        byte[] resultBytes;
        AnsistringClass Source;
        AnsistringClass Target;
        if (((value == null) ? 0 : value.length()) != 0) {
            Source = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(value));
            AnsistringClass[] targetHolder = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(targetHolder, 0);
            FFilenameToArchiveConverter.convert(Source, targetHolder, (short) 0);
            Target = targetHolder[0];
            resultBytes = SBUtils.bytesOfAnsiString(Target);
            SBUtils.releaseString(new AnsistringClass[]{Target});
            SBUtils.releaseString(new AnsistringClass[]{Source});
        } else {
            resultBytes = SBUtils.emptyArray();
        }

        return resultBytes;
    }

    /**
     * Decodes file-name bytes from a header into a string. The converter turns charset bytes into
     * UTF-16LE bytes, which are then read as a string. Empty or null input gives "".
     */
    protected final String filenameFromBytes(byte[] value) {
        String resultString;
        AnsistringClass SourceString;
        AnsistringClass TargetString;
        int targetLength;
        byte[] targetBytes;
        if ((value != null ? value.length : 0) != 0) {
            SourceString = SBUtils.ansiStringOfBytes(value);
            AnsistringClass[] targetHolder = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(targetHolder, 0);
            FFilenameFromArchiveConverter.convert(SourceString, targetHolder, (short) 0);
            TargetString = targetHolder[0];
            targetBytes = SBUtils.bytesOfAnsiString(TargetString);
            targetLength = ((TargetString == null) ? 0 : TargetString.length());
            resultString = SBUtils.getStringUTF16LE(targetBytes, 0, targetLength);
            SBUtils.releaseString(new AnsistringClass[]{TargetString});
            SBUtils.releaseString(new AnsistringClass[]{null});
        } else {
            resultString = "";
        }

        return resultString;
    }

    /**
     * The flag defaults to true, which lets unCompressGZip decompress; a handler can clear it to
     * prevent decompression.
     */
    protected final void doUnCompressionTarFromGZipStart(TSBBoolean Skip) {
        TSBBoolean.assign(true).fpcDeepCopy(Skip);
        if (FOnUnCompressionTarFromGZipStart.method.code != null) {
            FOnUnCompressionTarFromGZipStart.invoke(this, Skip);
        }

    }

    protected final void doUnCompressionTarFromGZipFinished() {
        if (FOnUnCompressionTarFromGZipFinished.method.code != null) {
            FOnUnCompressionTarFromGZipFinished.invoke(this);
        }

    }

    /**
     * Same contract as the gzip start hook: true by default, and a handler that clears it prevents
     * bzip2 decompression.
     */
    protected final void doUnCompressionTarFromBZip2Start(TSBBoolean Skip) {
        TSBBoolean.assign(true).fpcDeepCopy(Skip);
        if (FOnUnCompressionTarFromBZip2Start.method.code != null) {
            FOnUnCompressionTarFromBZip2Start.invoke(this, Skip);
        }

    }

    protected final void doUnCompressionTarFromBZip2Finished() {
        if (FOnUnCompressionTarFromBZip2Finished.method.code != null) {
            FOnUnCompressionTarFromBZip2Finished.invoke(this);
        }

    }

    /**
     * Relays decompression progress to the extraction progress handler, passing 0 for the overall
     * counts. Cancel is reset to false only when a handler is present, and the handler may then
     * set it.
     */
    protected final void doUnCompressProgress(TObject Sender, long InBytes, long TotalBytes, TSBBoolean Cancel) {
        TSBBoolean Cancel_;
        if (FOnProgress.method.code != null) {
            Cancel_ = TSBBoolean.assign(false);
            Cancel_.fpcDeepCopy(Cancel);
            FOnProgress.invoke(this, InBytes, TotalBytes, 0, 0, Cancel);
        }

    }

    /**
     * Decompresses the whole gzip input into a new memory stream that becomes FWorkStream, so the
     * tar parser and later seeks work on plain tar data. The flag left by the start hook decides:
     * true decompresses, false leaves FWorkStream null.
     */
    public static final void unCompressGZip(TarReaderFrame1 context) {
        TSBBoolean Cancel;
        Cancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        context.owner.doUnCompressionTarFromGZipStart(Cancel);
        if (!(TSBBoolean.not(Cancel))) {
            TElGZipReader Reader = new TElGZipReader(null);
            try {
                TSBGZipProgressEvent progressEvent = new TSBGZipProgressEvent(context.owner, "doUnCompressProgress", new Class[]{TObject.class, long.class, long.class, TSBBoolean.class});
                Reader.setOnProgress(progressEvent);
                try {
                    Reader.open(context.owner.FInputStream);
                    context.owner.FWorkStream = new TElMemoryStream();
                    Reader.extract(context.owner.FWorkStream);
                    Reader.close();
                } catch (Throwable e) {
                    context.owner.FWorkStream = null /* nil */;
                    throw e;
                }

            } finally {
                // Runs whether extraction succeeded or failed, so the finished event fires even on
                // error, always after the GZip reader is freed.
                Object[] holder = {Reader};
                SBUtils.freeAndNil(holder);
                context.owner.doUnCompressionTarFromGZipFinished();
            }
        } else {
            context.owner.FWorkStream = null /* nil */;
        }

    }

    /**
     * The bzip2 counterpart of unCompressGZip, with the same flag rule, the same memory work
     * stream and the same cleanup order.
     */
    public static final void unCompressBZip2(TarReaderFrame1 context) {
        TSBBoolean Cancel;
        Cancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        context.owner.doUnCompressionTarFromBZip2Start(Cancel);
        if (!(TSBBoolean.not(Cancel))) {
            TElBZip2Reader Reader = new TElBZip2Reader(null);
            try {
                TSBBzip2ProgressEvent progressEvent = new TSBBzip2ProgressEvent(context.owner, "doUnCompressProgress", new Class[]{TObject.class, long.class, long.class, TSBBoolean.class});
                Reader.setOnProgress(progressEvent);
                try {
                    Reader.open(context.owner.FInputStream);
                    context.owner.FWorkStream = new TElMemoryStream();
                    Reader.extract(context.owner.FWorkStream);
                    Reader.close();
                } catch (Throwable e) {
                    context.owner.FWorkStream = null /* nil */;
                    throw e;
                }

            } finally {
                Object[] holder = {Reader};
                SBUtils.freeAndNil(holder);
                context.owner.doUnCompressionTarFromBZip2Finished();
            }
        } else {
            context.owner.FWorkStream = null /* nil */;
        }

    }

    /**
     * Builds FWorkStream from the input and parses every header into the entry tree. Ordinal 0
     * uses the input directly, 1 selects gzip, and any other value selects bzip2.
     * FCompressionMethod must therefore be set before open is called.
     */
    protected final void internalOpen() {
        TarReaderFrame1 context;
        context = new TarReaderFrame1();
        context.owner = this;
        if (context.owner.FCompressionMethod.fpcOrdinal() == 0) {
            context.owner.FWorkStream = context.owner.FInputStream;
        } else {
            if (context.owner.FCompressionMethod.fpcOrdinal() == 1) {
                unCompressGZip(context);
            } else {
                unCompressBZip2(context);
            }

        }

        // Old entries are removed first, so reopening yields only the new archive's contents.
        context.owner.getDirectory().clear();
        context.owner.FArchiveEntries.clear();
        context.owner.FTarProcessor = new TElTarProcessor();
        // The event objects bind by method name and parameter type list. These strings and class
        // arrays must stay in step with the declarations of tarFileHeaderLoaded and
        // tarArchiveError.
        context.owner.FTarProcessor.setOnTarFileHeaderLoaded(new TSBTarFileHeaderLoadedEvent(context.owner, "tarFileHeaderLoaded", new Class[]{TObject.class, TElTarFileHeader.class, String.class}));
        context.owner.FTarProcessor.setOnArchiveError(new TSBTarArchiveErrorEvent(context.owner, "tarArchiveError", new Class[]{TObject.class, int.class, String.class, TSBBoolean.class}));
        try {
            context.owner.FTarProcessor.process(context.owner.FWorkStream);
            // process starts parsing FWorkStream. dataAvailable is then called with no data and -1
            // until the processor reports that it is done.
            while (!(context.owner.FTarProcessor.getProcessed())) {
                context.owner.FTarProcessor.dataAvailable("", -1L);
            }

            // FOpened is set only after parsing succeeded, so close is a no-op after a failed
            // open.
            context.owner.FOpened = true;
        } catch (Throwable e) {
            // A failed parse frees the processor and empties the tree and the list, leaving the
            // reader closed. Freeing the input stream is left to the caller of internalOpen.
            Object[] holder = {context.owner.FTarProcessor};
            SBUtils.freeAndNil(holder);
            context.owner.FTarProcessor = (TElTarProcessor) holder[0];
            context.owner.getDirectory().clear();
            context.owner.FArchiveEntries.clear();
            throw e;
        }

    }

    /**
     * Creates the output file for an entry through the adapter and returns its stream, or null
     * with FSkipCurrentEntry set when the entry is skipped. Without a user-action handler the
     * action stays 4098: an existing file then raises a cancellation, and a creation failure ends
     * in a fatal "Cannot create file".
     */
    protected final TElStream createExtractionFile(TElTarArchiveDirectoryEntry entry, String fileName) {
        TElStream result;
        TSBInteger Action;
        TElVFSOutputFileStream stream;
        int lastError;
        boolean stopRequested;
        Action = new TSBInteger();
        TSBInteger.assign(0).fpcDeepCopy(Action);
        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        // For an existing file, action 4098 cancels, 4100 skips the entry, 4097 goes on to create
        // the file, and any other value is fatal.
        if (adapter.fileExists(fileName)) {
            doUserActionNeeded(4098, "File already exists", entry, Action);
            if (TSBInteger.equal(Action, 4098)) {
                throw new EElTarOperationCancelledError("File already exists");
            }

            if (TSBInteger.equal(Action, 4100)) {
                FSkipCurrentEntry = true /* True */;
                return null /* nil */;
            }

            if (TSBInteger.not_equal(Action, 4097)) {
                throw new EElTarFatalError("Invalid action requested");
            }

        }

        result = null /* nil */;
        stopRequested = false;
        while (true) {
            try {
                stream = new TElVFSOutputFileStream();
                try {
                    // A non-zero status raises inside the try block, so it goes to the same
                    // user-action handling as any other creation exception.
                    lastError = adapter.getFileStream(fileName, 4, TSBFileShareMode.ssmExclusive, stream);
                    result = stream.Stream;
                } finally {
                    Object[] holder = {stream};
                    SBUtils.freeAndNil(holder);
                }

                if (lastError != 0) {
                    SBCustomFSAdapter.raiseVFSAdapterError(lastError, fileName);
                }

            } catch (Exception e) {
                // Exceptions that defaultExceptionHandler claims are passed on at once, without
                // asking the user.
                if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                    throw e;
                }

                // On creation failure, 4098 stops with a fatal error, 4097 and 4100 both skip the
                // entry, 4099 retries the loop, and any other value is fatal.
                doUserActionNeeded(4099, "Cannot create file", entry, Action);
                if (TSBInteger.equal(Action, 4098)) {
                    stopRequested = true;
                } else {
                    if (TSBInteger.equal(Action, 4097) || TSBInteger.equal(Action, 4100)) {
                        FSkipCurrentEntry = true /* True */;
                        break;
                    }

                    if (TSBInteger.not_equal(Action, 4099)) {
                        throw new EElTarFatalError("Invalid action requested");
                    }
                }

            }

            // retry until the file is created or the user stops
            if ((result == null /* nil */) && !stopRequested) {
                continue;
            }

            // Reached only when the user stopped after a failure, because a null result without a
            // stop loops back above.
            if (result == null /* nil */) {
                throw new EElTarFatalError("Cannot create file");
            }

            return result;
        }

        // Reached by the skip break, and returns null with FSkipCurrentEntry already set.
        return null /* nil */;
    }

    /**
     * Chooses the output stream for a file entry and records in FOwnExtractionStream whether the
     * reader must free it. It returns null when output is discarded. The checks run in this order:
     * a stream already on the entry, which is used and not owned; the entry's extraction path,
     * which gets an owned file; when not extracting to a path, the stream-needed handler, which is
     * not owned; and otherwise FExtractionPath joined to the entry path, which gets an owned file.
     */
    protected final void doExtractionStreamNeeded(TElTarArchiveDirectoryEntry Entry, TElStream[] Stream) {
        Stream[0] = null /* nil */;
        if (!(FDiscardOutput)) {
            // When extracting to a folder, an absolute path or one with ".." could place output
            // outside that folder, so such a name is rejected unless the caller set a stream on
            // the entry.
            if (FExtractingToPath && (Entry.getExtractionStream() == null /* nil */) && !(isRelativeEntryPath(Entry.getPath()))) {
                throw new EElTarError("Invalid file name");
            }
            if (Entry.getExtractionStream() == null /* nil */) {
                if (((Entry.getExtractionPath() == null) ? 0 : Entry.getExtractionPath().length()) <= 0) {
                    if (!(FExtractingToPath)) {
                        if (FOnExtractionStreamNeeded.method.code != null) {
                            FOwnExtractionStream = false /* False */;
                            // The handler's stream is also stored on the entry. If the handler is
                            // missing, Stream stays null and internalBeginExtraction raises "No
                            // output stream".
                            Entry.setExtractionStream(Stream[0] = FOnExtractionStreamNeeded.invoke(this, Entry));
                        }

                    } else {
                        Stream[0] = createExtractionFile(Entry, SBStrUtils.pathConcatenate(FExtractionPath, Entry.getPath()));
                        // Ownership is claimed only when a file was actually created, since a skip
                        // returns no stream.
                        if (!(FSkipCurrentEntry)) {
                            FOwnExtractionStream = true /* True */;
                        }

                    }

                } else {
                    Stream[0] = createExtractionFile(Entry, Entry.getExtractionPath());
                    if (!(FSkipCurrentEntry)) {
                        FOwnExtractionStream = true /* True */;
                    }

                }

            } else {
                FOwnExtractionStream = false /* False */;
                Stream[0] = Entry.getExtractionStream();
            }

        }

    }

    /**
     * Creates a directory entry's folder when extracting to a path, or otherwise calls the
     * make-directory handler. Nothing happens when output is discarded. The folder comes from the
     * entry's extraction path, which internalExtract and extract set from the parent before this
     * call.
     */
    protected final void doExtractionMakeDirectory(TElTarArchiveDirectoryEntry Entry) {
        try {
            if (!(FDiscardOutput)) {
                if (!(FExtractingToPath)) {
                    if (FOnExtractionMakeDirectory.method.code != null) {
                        FOnExtractionMakeDirectory.invoke(this, Entry);
                    }

                } else {
                    // Applies the same relative-path rule as for files, so a directory entry
                    // cannot create folders outside the extraction root.
                    if (!(isRelativeEntryPath(Entry.getPath()))) {
                        throw new Exception("Invalid directory name");
                    }

                    String extractionPath = Entry.getExtractionPath();
                    // An existing directory is reused; only a missing one is created.
                    if (!(currentFSAdapter().directoryExists(extractionPath))) {
                        currentFSAdapter().directoryMake(Entry.getExtractionPath());
                    }
                }

            }

        } catch (Throwable e) {
            // The checked Exception raised above passes through unchanged without this method
            // declaring it. internalExtract then treats it like any other failure and asks the
            // user for an action.
            throw rethrow(e);
        }

    }

    /**
     * Cancel starts false. The overall figure adds the current entry's progress to the completed
     * entries: after a finished 100-byte entry, 30 bytes into a 50-byte one reports 30 of 50 and
     * 130 of FOverallTotal.
     */
    protected final void doProgress(long BytesDone, long TotalBytes, TSBBoolean Cancel) {
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        if (FOnProgress.method.code != null) {
            FOnProgress.invoke(this, BytesDone, TotalBytes, (FOverallProcessed + BytesDone), FOverallTotal, Cancel);
        }

    }

    /**
     * Proceed defaults to true, so without a handler every entry is extracted.
     */
    protected final void doExtractionStart(TElTarArchiveDirectoryEntry Entry, TSBBoolean Proceed) {
        TSBBoolean.assign(true).fpcDeepCopy(Proceed);
        if (FOnExtractionStart.method.code != null) {
            FOnExtractionStart.invoke(this, Entry, Proceed);
        }

    }

    protected final void doExtractionFinished(TElTarArchiveDirectoryEntry Entry) {
        if (FOnExtractionFinished.method.code != null) {
            FOnExtractionFinished.invoke(this, Entry);
        }

    }

    /**
     * Action defaults to 4098. Every caller treats 4098 as stop or cancel, so without a handler
     * the first failure ends the operation.
     */
    protected final void doUserActionNeeded(int ErrorCode, String ErrorDescription, TObject Sender, TSBInteger Action) {
        TSBInteger.assign(4098).fpcDeepCopy(Action);
        if (FOnUserActionNeeded.method.code != null) {
            FOnUserActionNeeded.invoke(this, ErrorCode, ErrorDescription, Sender, Action);
        }

    }

    /**
     * Positions the source so the next read starts at the entry's file data. An entry not loaded
     * from the archive is read from its own input stream from position 0. An archive entry starts
     * right after its local header: an offset of 1024 with a 512-byte header gives 1536, and this
     * position must be below the work stream size.
     */
    public static final void seekToEntryData(TarReaderFrame2 context, TElTarArchiveDirectoryEntry entry) {
        if (!(entry.FAlreadyCompressed)) {
            if (entry.getInputStream() == null) {
                throw new EElTarFatalError("Invalid file data");
            }

            entry.getInputStream().setPosition(0L);
        } else {
            long ph;
            long pd;
            ph = entry.getLocalHeaderSize();
            pd = (entry.getLocalHeaderOffset() + ph);
            if ((pd < 0) || (SBStreams.streamSize(context.owner.FWorkStream) <= pd)) {
                throw new EElTarFatalError("Invalid file data position");
            }

            // seek returns the position it reached. Any other value means the data cannot be
            // located, and extraction stops with a fatal error.
            if (pd != context.owner.FWorkStream.seek(pd, TSBSeekOrigin.soFromBeginning)) {
                throw new EElTarFatalError("Invalid gzip header");
            }

        }

    }

    /**
     * Replaces any earlier units with one unit writing the entry into FExtractionStream, then
     * initializes every unit in the list. internalUpdateExtraction feeds only the unit at index 0.
     */
    public static final void createExtractionProcessingUnits(TarReaderFrame2 context, TElTarArchiveDirectoryEntry entry) {
        context.owner.clearProcessingUnits();
        // A null slot is added first so that setItem has an index 0 to fill.
        context.owner.FProcessingUnits.add((byte[]) null /* nil */);
        context.owner.FProcessingUnits.setItem(0, new TElTarProcessingUnit());
        ((TElTarProcessingUnit) (context.owner.FProcessingUnits.getItem(0))).setOutputStream(context.owner.FExtractionStream);
        ((TElTarProcessingUnit) (context.owner.FProcessingUnits.getItem(0))).setProcessingEntry(entry);
        for (int i = 0, last = (context.owner.FProcessingUnits.getCount() - 1); i <= last; i++) {
            ((TElTarProcessingUnit) (context.owner.FProcessingUnits.getItem(i))).initializeProcessing();
        }

    }

    /**
     * Prepares one extraction attempt. It obtains the output stream, positions the source at the
     * entry data, builds the processing unit, resets FProcessed and sizes the buffer. When the
     * entry is skipped it returns before seeking or building units, so callers must check
     * FSkipCurrentEntry before reading.
     */
    protected final void internalBeginExtraction(TElTarArchiveDirectoryEntry entry, boolean discardOutput) {
        TarReaderFrame2 context;
        context = new TarReaderFrame2();
        context.owner = this;
        if (!(discardOutput)) {
            TElStream[] streamHolder = {context.owner.FExtractionStream};
            context.owner.doExtractionStreamNeeded(entry, streamHolder);
            context.owner.FExtractionStream = streamHolder[0];
            if (context.owner.FSkipCurrentEntry) {
                return;
            }

            if (context.owner.FExtractionStream == null) {
                throw new EElTarError("No output stream");
            }

        }

        seekToEntryData(context, entry);
        createExtractionProcessingUnits(context, entry);
        // With discarded output the unit gets a null output stream; the data is still read and
        // processed, but nothing is written.
        if (discardOutput) {
            ((TElTarProcessingUnit) (context.owner.FProcessingUnits.getItem((context.owner.FProcessingUnits.getCount() - 1)))).setOutputStream(null /* nil */);
        }

        context.owner.FProcessed = 0;
        context.owner.FBuffer = (byte[]) (system.fpc_setlength_dynarr_generic(context.owner.FBuffer, new byte[10240], false, true));
    }

    /**
     * Moves one block of the entry: it reads up to the remaining bytes, capped at 10240, and
     * passes them to the processing unit. FProcessed is then advanced by the count the unit
     * reports back. For a 25000-byte file after two full blocks, 20480 are done, so 4520 bytes are
     * read.
     */
    protected final void internalUpdateExtraction(TElTarArchiveDirectoryEntry entry) {
        int bytesProcessed;
        TSBBoolean Cancel;
        int ACount;
        Cancel = new TSBBoolean();
        // unsigned comparison of the buffer size with the bytes left
        ACount = ((10240 ^ -9223372036854775808L) > ((entry.getFileSize() - FProcessed) ^ -9223372036854775808L)) ? (int) (entry.getFileSize() - FProcessed) : 10240;
        // Archive entries read from FWorkStream, which seekToEntryData has positioned; other
        // entries read from their own input stream.
        if (!(entry.FAlreadyCompressed)) {
            ACount = entry.FInputStream.read(FBuffer, 0, ACount);
        } else {
            ACount = FWorkStream.read(FBuffer, 0, ACount);
        }

        int[] countHolder = {ACount};
        ((TElTarProcessingUnit) (FProcessingUnits.getItem(0))).processBlock(FBuffer, 0, countHolder);
        bytesProcessed = countHolder[0];
        FProcessed = (FProcessed + bytesProcessed);
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        doProgress(FProcessed, entry.getFileSize(), Cancel);
        // A progress handler that sets Cancel aborts the whole extraction with a cancellation
        // error, which internalExtract passes on without asking the user.
        if (TSBBoolean.assign(Cancel)) {
            throw new EElTarOperationCancelledError("Synchronous operation has been cancelled");
        }

    }

    /**
     * Lets every unit flush its final output. This must run before clearProcessingUnits frees the
     * units.
     */
    protected void internalFinishExtraction(TElTarArchiveDirectoryEntry entry) {
        for (int i = 0, last = (FProcessingUnits.getCount() - 1); i <= last; i++) {
            ((TElTarProcessingUnit) (FProcessingUnits.getItem(i))).finalizeProcessing();
        }

    }

    /**
     * Extracts one entry, or recurses through a directory, with retry, skip and abort handling
     * through the user-action event. A file is retried while Proceed stays true, and FOverallTotal
     * is lowered for every vetoed or skipped entry, so the progress total matches what is actually
     * written.
     */
    protected void internalExtract(TElTarArchiveDirectoryEntry entry) {
        TSBInteger Action;
        TSBBoolean Proceed;
        int opStatus;
        long outputStart = -1;
        Action = new TSBInteger();
        Proceed = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(Proceed);
        TSBInteger.assign(0).fpcDeepCopy(Action);
        FSkipCurrentEntry = false /* False */;
        if (FCheckingArchive && FArchiveCheckFailed) {
            return;
        }

        // File branch. Proceed is set to true only by a 4099 answer after a failure, so the loop
        // ends after one attempt unless the user asks to retry.
        if (!(entry.getIsDirectory())) {
            do {
                try {
                    doExtractionStart(entry, Proceed);
                    if (TSBBoolean.not(Proceed)) {
                        FOverallTotal = (FOverallTotal - entry.getFileSize());
                        return;
                    }

                    try {
                        internalBeginExtraction(entry, FDiscardOutput);
                        // A stream not owned by this reader is reused across attempts, so each retry
                        // writes again from where the first attempt started.
                        if (!FDiscardOutput && !FOwnExtractionStream && (FExtractionStream != null)) {
                            outputStart = restartOutput(FExtractionStream, outputStart);
                        }
                        if (!(FSkipCurrentEntry)) {
                            // Unsigned comparison of the file size with the processed count,
                            // keeping the 64-bit sizes treated as unsigned as in
                            // internalUpdateExtraction.
                            while ((entry.getFileSize() ^ -9223372036854775808L) > (FProcessed ^ -9223372036854775808L)) {
                                internalUpdateExtraction(entry);
                            }

                            internalFinishExtraction(entry);
                            // opStatus 0 means extracted and 2 means skipped during stream
                            // creation; after cleanup a skipped entry returns without the finished
                            // event.
                            opStatus = 0;
                        } else {
                            FOverallTotal = (FOverallTotal - entry.getFileSize());
                            opStatus = 2;
                        }
                    } finally {
                        // Runs on success, skip and failure alike. The units are freed, and an
                        // owned output file is closed, so that a retry can create it again.
                        clearProcessingUnits();
                        if ((FOwnExtractionStream) && (FExtractionStream != null)) {
                            Object[] holder = {FExtractionStream};
                            SBUtils.freeAndNil(holder);
                            FExtractionStream = (TElStream) holder[0];
                        }

                    }
                    if (opStatus != 0) {
                        return;
                    }

                    TSBBoolean.assign(false).fpcDeepCopy(Proceed);
                    doExtractionFinished(entry);
                    FOverallProcessed = (FOverallProcessed + entry.getFileSize());
                } catch (EElTarOperationCancelledError e) {
                    throw e;
                } catch (EElTarFatalError e) {
                    throw e;
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                        throw e;
                    }

                    // After a failure, 4099 retries the entry, 4097 skips it and lowers the total,
                    // and any other value, including the default 4098, passes the exception on.
                    doUserActionNeeded(4097, e.getMessage(), entry, Action);
                    if (TSBInteger.equal(Action, 4099)) {
                        TSBBoolean.assign(true).fpcDeepCopy(Proceed);
                    } else {
                        if (TSBInteger.equal(Action, 4097)) {
                            FOverallTotal = (FOverallTotal - entry.getFileSize());
                            TSBBoolean.assign(false).fpcDeepCopy(Proceed);
                        } else {
                            throw e;
                        }

                    }

                }
            } while (!(TSBBoolean.not(Proceed)));

        } else {
            // Directory branch. The unnamed root skips its own start and make-directory steps and
            // only visits its children.
            if (((entry.getFileName() == null) ? 0 : entry.getFileName().length()) > 0) {
                do {
                    try {
                        doExtractionStart(entry, Proceed);
                        if (TSBBoolean.not(Proceed)) {
                            FOverallTotal = (FOverallTotal - calculateTotalExtractionSize(entry));
                            return;
                        }

                        // The folder is made when there is no mask, when the directory mask
                        // matches this path, or when some descendant matches. Otherwise the method
                        // returns without visiting the children, so a subtree with no matches is
                        // skipped entirely.
                        if ((((FDirectoryMask == null) ? 0 : FDirectoryMask.length()) == 0) && (((FFileMask == null) ? 0 : FFileMask.length()) == 0) || (((FDirectoryMask == null) ? 0 : FDirectoryMask.length()) > 0) && SBStrUtils.pathMatchesMask(entry.getPath(), FDirectoryMask, FCaseSensitiveFilenames) || (subentriesMatchingExtractionMask(entry))) {
                            doExtractionMakeDirectory(entry);
                        } else {
                            return;
                        }

                        doExtractionFinished(entry);
                        TSBBoolean.assign(false).fpcDeepCopy(Proceed);
                    } catch (EElTarOperationCancelledError e) {
                        throw e;
                    } catch (Exception e) {
                        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                            throw e;
                        }

                        // For directories, 4099 retries, 4097 goes on to the children without the
                        // folder, 4100 skips the subtree and lowers the total by its size, and
                        // anything else passes the exception on.
                        doUserActionNeeded(4097, e.getMessage(), entry, Action);
                        if (TSBInteger.equal(Action, 4099)) {
                            TSBBoolean.assign(true).fpcDeepCopy(Proceed);
                        } else {
                            if (TSBInteger.equal(Action, 4097)) {
                                TSBBoolean.assign(false).fpcDeepCopy(Proceed);
                            } else {
                                if (TSBInteger.equal(Action, 4100)) {
                                    FOverallTotal = (FOverallTotal - calculateTotalExtractionSize(entry));
                                    return;
                                } else {
                                    throw e;
                                }

                            }

                        }

                    }
                } while (!(TSBBoolean.not(Proceed)));

            }

            // Children are visited in tree order. When extracting to a path, each child's
            // extraction path is its parent's extraction path joined to the child's file name, so
            // paths cascade down from the one extract set on the starting entry.
            for (int i = 0, last = (entry.getEntriesCount() - 1); i <= last; i++) {
                if (FExtractingToPath) {
                    entry.getEntry(i).setExtractionPath(SBStrUtils.pathConcatenate(entry.getExtractionPath(), entry.getEntry(i).getFileName()));
                }

                // files not matching the mask are skipped
                if ((!(entry.getEntry(i).getIsDirectory())) && !(((FFileMask == null) ? 0 : FFileMask.length()) == 0) && ((((FFileMask == null) ? 0 : FFileMask.length()) <= 0) || !(SBStrUtils.pathMatchesMask(entry.getEntry(i).getPath(), SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask), FCaseSensitiveFilenames)))) {
                    continue;
                }

                internalExtract(entry.getEntry(i));
            }

        }

    }

    /**
     * Extracts one entry or subtree. An empty output path sends file data to streams from the
     * entry or the stream-needed handler; otherwise the entry's extraction path becomes outputPath
     * joined to its file name. The masks are not changed, so outside extract(mask, ...) they are
     * empty and nothing is filtered.
     */
    public final void extract(TElTarArchiveDirectoryEntry entry, String outputPath) {
        if (((outputPath == null) ? 0 : outputPath.length()) <= 0) {
            FExtractingToPath = false /* False */;
        } else {
            FExtractingToPath = true /* True */;
            FExtractionPath = outputPath;
            entry.setExtractionPath(SBStrUtils.pathConcatenate(outputPath, entry.getFileName()));
        }

        FOverallProcessed = 0;
        // The total is computed before extraction starts so that overall progress has a fixed end,
        // which internalExtract lowers for skipped entries.
        FOverallTotal = calculateTotalExtractionSize(entry);
        internalExtract(entry);
    }

    /**
     * Extracts a list of entries in one operation. All sizes are summed first so overall progress
     * spans the whole list, and when extracting to a path, each entry's extraction path is set
     * from FExtractionPath just before it is extracted.
     */
    public final void extract(ArrayList entries, String outputPath) {
        if (((outputPath == null) ? 0 : outputPath.length()) <= 0) {
            FExtractingToPath = false /* False */;
        } else {
            FExtractingToPath = true /* True */;
            FExtractionPath = outputPath;
        }

        FOverallProcessed = 0;
        FOverallTotal = 0;
        for (int i = 0, last = (entries.getCount() - 1); i <= last; i++) {
            FOverallTotal = (FOverallTotal + calculateTotalExtractionSize((TElTarArchiveDirectoryEntry) (entries.getItem(i))));
        }

        for (int i = 0, last = (entries.getCount() - 1); i <= last; i++) {
            if (FExtractingToPath) {
                ((TElTarArchiveDirectoryEntry) (entries.getItem(i))).setExtractionPath(SBStrUtils.pathConcatenate(FExtractionPath, ((TElTarArchiveDirectoryEntry) (entries.getItem(i))).getFileName()));
            }

            internalExtract((TElTarArchiveDirectoryEntry) (entries.getItem(i)));
        }

    }

    public final void extract(String mask, String outputPath) {
        if (((outputPath == null) ? 0 : outputPath.length()) <= 0) {
            FExtractingToPath = false /* False */;
        } else {
            FExtractingToPath = true /* True */;
            FExtractionPath = outputPath;
            getDirectory().setExtractionPath(FExtractionPath);
        }

        FFileMask = SBStrUtils.sbExtractFileName(mask);
        FDirectoryMask = SBStrUtils.sbExtractFilePath(mask);
        FOverallProcessed = 0;
        FOverallTotal = calculateTotalExtractionSize(getDirectory());
        // The masks are cleared in the finally block even on failure, so later extract calls on
        // other entries run unfiltered.
        try {
            internalExtract(getDirectory());
        } finally {
            FFileMask = "";
            FDirectoryMask = "";
        }

    }

    /**
     * Returns a file entry's data as bytes. Directories are rejected. A memory stream is placed on
     * the entry, so doExtractionStreamNeeded uses it without taking ownership. If the start
     * handler vetoes the entry, the stream stays empty and an empty array is returned.
     */
    public final byte[] extractContents(TElTarArchiveDirectoryEntry entry) {
        TElMemoryStream OutputStream;
        byte[] result;
        result = SBUtils.emptyArray();
        if (entry.getIsDirectory()) {
            throw new EElTarError("Invalid parameter");
        }

        FExtractingToPath = false /* False */;
        FOverallProcessed = 0;
        FOverallTotal = calculateTotalExtractionSize(entry);
        OutputStream = new TElMemoryStream();
        entry.setExtractionStream(OutputStream);
        try {
            internalExtract(entry);
            OutputStream.setPosition(0);
            // The array is sized from the stream's length after rewinding, which ties the result
            // size to what was actually written rather than to the header's file size.
            result = (byte[]) (system.fpc_setlength_dynarr_generic(result, new byte[(int) SBStreams.streamSize(OutputStream)], false, true));
            OutputStream.read(result, 0, ((result != null) ? result.length : 0));
        } finally {
            entry.setExtractionStream(null /* nil */);
            Object[] holder = {OutputStream};
            SBUtils.freeAndNil(holder);
        }

        return result;
    }

    /**
     * Frees every unit and then empties the list, leaving it ready for the next entry.
     */
    protected final void clearProcessingUnits() {
        for (int i = 0, last = (FProcessingUnits.getCount() - 1); i <= last; i++) {
            ((TElTarProcessingUnit) (FProcessingUnits.getItem(i))).Free();
        }

        FProcessingUnits.clear();
    }

    public static void initTypedConsts() {
    }

    /**
     * The caller's adapter takes precedence; without one, the built-in disk adapter created in the
     * constructor is used.
     */
    protected final TElCustomFileSystemAdapter currentFSAdapter() {
        TElCustomFileSystemAdapter result = FFileSystemAdapter;
        if (result == null) {
            result = FDefaultFSAdapter;
        }

        return result;
    }

    public boolean getCaseSensitiveFilenames() {
        return FCaseSensitiveFilenames;
    }

    public TSBTarCompressMethod getCompressionMethod() {
        TSBTarCompressMethod result = TSBTarCompressMethod.cmNone;
        result = FCompressionMethod;
        return result;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        TElCustomFileSystemAdapter result = null;
        result = FFileSystemAdapter;
        return result;
    }

    public String getFilenamesCharset() {
        String result = "";
        result = FFilenamesCharset;
        return result;
    }

    public boolean getIgnoreArchiveErrors() {
        return FIgnoreArchiveErrors;
    }

    public TSBTarArchiveErrorEvent getOnArchiveError() {
        TSBTarArchiveErrorEvent result = new TSBTarArchiveErrorEvent();
        FOnArchiveError.fpcDeepCopy(result);
        return result;
    }

    public TSBTarExtractionFinishedEvent getOnExtractionFinished() {
        TSBTarExtractionFinishedEvent result = new TSBTarExtractionFinishedEvent();
        FOnExtractionFinished.fpcDeepCopy(result);
        return result;
    }

    public TSBTarExtractionMakeDirectoryEvent getOnExtractionMakeDirectory() {
        TSBTarExtractionMakeDirectoryEvent result = new TSBTarExtractionMakeDirectoryEvent();
        FOnExtractionMakeDirectory.fpcDeepCopy(result);
        return result;
    }

    public TSBTarExtractionStartEvent getOnExtractionStart() {
        TSBTarExtractionStartEvent result = new TSBTarExtractionStartEvent();
        FOnExtractionStart.fpcDeepCopy(result);
        return result;
    }

    public TSBTarExtractionStreamNeededEvent getOnExtractionStreamNeeded() {
        TSBTarExtractionStreamNeededEvent result = new TSBTarExtractionStreamNeededEvent();
        FOnExtractionStreamNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBTarUnCompressionTarFromBZip2FinishedEvent getOnUnCompressionTarFromBZip2Finished() {
        TSBTarUnCompressionTarFromBZip2FinishedEvent result = new TSBTarUnCompressionTarFromBZip2FinishedEvent();
        FOnUnCompressionTarFromBZip2Finished.fpcDeepCopy(result);
        return result;
    }

    public TSBTarUnCompressionTarFromBZip2StartEvent getOnUnCompressionTarFromBZip2Start() {
        TSBTarUnCompressionTarFromBZip2StartEvent result = new TSBTarUnCompressionTarFromBZip2StartEvent();
        FOnUnCompressionTarFromBZip2Start.fpcDeepCopy(result);
        return result;
    }

    public TSBTarUnCompressionTarFromGZipFinishedEvent getOnUnCompressionTarFromGZipFinished() {
        TSBTarUnCompressionTarFromGZipFinishedEvent result = new TSBTarUnCompressionTarFromGZipFinishedEvent();
        FOnUnCompressionTarFromGZipFinished.fpcDeepCopy(result);
        return result;
    }

    public TSBTarUnCompressionTarFromGZipStartEvent getOnUnCompressionTarFromGZipStart() {
        TSBTarUnCompressionTarFromGZipStartEvent result = new TSBTarUnCompressionTarFromGZipStartEvent();
        FOnUnCompressionTarFromGZipStart.fpcDeepCopy(result);
        return result;
    }

    public TSBTarUserActionNeededEvent getOnUserActionNeeded() {
        TSBTarUserActionNeededEvent result = new TSBTarUserActionNeededEvent();
        FOnUserActionNeeded.fpcDeepCopy(result);
        return result;
    }

    public void setCaseSensitiveFilenames(boolean newCaseSensitiveFilenames) {
        FCaseSensitiveFilenames = newCaseSensitiveFilenames;
    }

    /**
     * Read by internalOpen when parsing and by close when deciding whether to free FWorkStream.
     * Set it before open and keep it unchanged until close.
     */
    public void setCompressionMethod(TSBTarCompressMethod newCompressionMethod) {
        FCompressionMethod = newCompressionMethod;
    }

    /**
     * The adapter is only referenced; Destroy clears it but does not free it.
     */
    public final void setFileSystemAdapter(TElCustomFileSystemAdapter newFileSystemAdapter) {
        FFileSystemAdapter = newFileSystemAdapter;
    }

    /**
     * When no archive-error handler is set, this value is the answer to whether a damaged part of
     * the archive is skipped.
     */
    public void setIgnoreArchiveErrors(boolean newIgnoreArchiveErrors) {
        FIgnoreArchiveErrors = newIgnoreArchiveErrors;
    }

    /**
     * Copies the handler into the stored event object; the caller's object is not kept.
     */
    public void setOnArchiveError(TSBTarArchiveErrorEvent newOnArchiveError) {
        newOnArchiveError.fpcDeepCopy(FOnArchiveError);
    }

    public void setOnExtractionFinished(TSBTarExtractionFinishedEvent newOnExtractionFinished) {
        newOnExtractionFinished.fpcDeepCopy(FOnExtractionFinished);
    }

    public void setOnExtractionMakeDirectory(TSBTarExtractionMakeDirectoryEvent newOnExtractionMakeDirectory) {
        newOnExtractionMakeDirectory.fpcDeepCopy(FOnExtractionMakeDirectory);
    }

    public void setOnExtractionStart(TSBTarExtractionStartEvent newOnExtractionStart) {
        newOnExtractionStart.fpcDeepCopy(FOnExtractionStart);
    }

    public void setOnExtractionStreamNeeded(TSBTarExtractionStreamNeededEvent newOnExtractionStreamNeeded) {
        newOnExtractionStreamNeeded.fpcDeepCopy(FOnExtractionStreamNeeded);
    }

    public void setOnUnCompressionTarFromBZip2Finished(TSBTarUnCompressionTarFromBZip2FinishedEvent newOnUnCompressionTarFromBZip2Finished) {
        newOnUnCompressionTarFromBZip2Finished.fpcDeepCopy(FOnUnCompressionTarFromBZip2Finished);
    }

    public void setOnUnCompressionTarFromBZip2Start(TSBTarUnCompressionTarFromBZip2StartEvent newOnUnCompressionTarFromBZip2Start) {
        newOnUnCompressionTarFromBZip2Start.fpcDeepCopy(FOnUnCompressionTarFromBZip2Start);
    }

    public void setOnUnCompressionTarFromGZipFinished(TSBTarUnCompressionTarFromGZipFinishedEvent newOnUnCompressionTarFromGZipFinished) {
        newOnUnCompressionTarFromGZipFinished.fpcDeepCopy(FOnUnCompressionTarFromGZipFinished);
    }

    public void setOnUnCompressionTarFromGZipStart(TSBTarUnCompressionTarFromGZipStartEvent newOnUnCompressionTarFromGZipStart) {
        newOnUnCompressionTarFromGZipStart.fpcDeepCopy(FOnUnCompressionTarFromGZipStart);
    }

    public void setOnUserActionNeeded(TSBTarUserActionNeededEvent newOnUserActionNeeded) {
        newOnUserActionNeeded.fpcDeepCopy(FOnUserActionNeeded);
    }

    /**
     * Sets the defaults. Archive errors are ignored, the masks are empty, output goes to streams,
     * and filenames use "utf-8". The root entry is an unnamed directory, and that empty name is
     * what calculateEntries and internalExtract test to skip the root's own steps.
     */
    public TElTarReader(TSBBaseObject AOwnerObject) {
        FWorkStream = null /* nil */;
        FOwnStream = false /* False */;
        FOpened = false /* False */;
        FIsReadOnly = false /* False */;
        new TSBTarProgressEvent().fpcDeepCopy(FOnProgress);
        FProcessingUnits = new ArrayList();
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        // The root receives this reader when it is created.
        FDirectory = new TElTarArchiveDirectoryEntry(this);
        FDirectory.setFileName("");
        FDirectory.setIsDirectory(true /* True */);
        FIgnoreArchiveErrors = true /* True */;
        FFileMask = "";
        FDirectoryMask = "";
        FExtractionPath = "";
        FExtractingToPath = false /* False */;
        FExtractionStream = null /* nil */;
        new TSBTarExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
        new TSBTarExtractionStartEvent().fpcDeepCopy(FOnExtractionStart);
        new TSBTarExtractionFinishedEvent().fpcDeepCopy(FOnExtractionFinished);
        new TSBTarUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
        FCaseSensitiveFilenames = false /* False */;
        FDiscardOutput = false /* False */;
        FCheckingArchive = false /* False */;
        FArchiveCheckFailed = false /* False */;
        FArchiveEntries = new ArrayList();
        FFilenameToArchiveConverter = new TPlConverter();
        FFilenameFromArchiveConverter = new TPlConverter();
        setFilenamesCharset("utf-8");
        FCompressionMethod = TSBTarCompressMethod.cmNone;
    }

    /**
     * Same defaults with no owner object.
     */
    public TElTarReader() {
        this(null /* nil */);
    }

    // Checks that an archived path is relative and does not step out of its parent folders.
    private static boolean isRelativeEntryPath(String path) {
        // An empty or null path counts as relative.
        if ((path == null) || (path.length() == 0)) {
            return true;
        }

        // A leading slash or backslash, or a colon as the second character as in "C:x", marks the
        // path as absolute.
        if ((path.charAt(0) == '/') || (path.charAt(0) == '\\') || ((path.length() > 1) && (path.charAt(1) == ':'))) {
            return false;
        }

        // Both separators split the path, so "a/../b" and "a\..\b" are rejected, while a name such
        // as "b..c" passes because only whole ".." segments count.
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }

        return true;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and is erased at run time, so the original
        // exception passes through unchanged. Declaring a RuntimeException return type lets
        // callers write "throw rethrow(e)"; the method itself never returns normally.
        throw (T) thrown;
    }
}
