/*
 * Opens ZIP, gzip, bzip2 and tar archives (plain, gzip- or bzip2-compressed) from a stream, a file
 * or a byte array, lists their entries, and extracts one entry or all of them to disk, to a
 * caller-supplied output stream or into an in-memory byte array. An open call builds the matching
 * reader, registers this object for that reader's events and flattens the archive's directory into
 * entries. For ZIP and tar, extractTo and extractAll then drive the reader, whose extraction-start
 * and extraction-finished callbacks pick each file's destination and collect its output; gzip and
 * bzip2 hold one stream and are extracted directly. An optional listener taken from the owner is
 * asked before each file, told after it, kept informed of progress, and consulted for passwords,
 * recipient keys and ZIP signatures. Calls must run open, then extract, then close, and a second
 * open without close is rejected.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.ZIP.TElBZip2Reader;
import obnorix.ZIP.TElBaseArchive;
import obnorix.ZIP.TElGZipReader;
import obnorix.ZIP.TElTarArchiveDirectoryEntry;
import obnorix.ZIP.TElTarReader;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;
import obnorix.ZIP.TElZipStrongEncryptionSignatureInfo;
import obnorix.ZIP.TSBBzip2ProgressEvent;
import obnorix.ZIP.TSBGZipProgressEvent;
import obnorix.ZIP.TSBTarCompressMethod;
import obnorix.ZIP.TSBTarExtractionFinishedEvent;
import obnorix.ZIP.TSBTarExtractionStartEvent;
import obnorix.ZIP.TSBTarProgressEvent;
import obnorix.ZIP.TSBZipExtractionFinishedEvent;
import obnorix.ZIP.TSBZipExtractionStartEvent;
import obnorix.ZIP.TSBZipPasswordNeededEvent;
import obnorix.ZIP.TSBZipPrivateKeyNeededEvent;
import obnorix.ZIP.TSBZipProgressEvent;

/**
 * Acts as the callback target for every reader event it registers. The callbacks share state with
 * the extract methods through destDir, extractDir, keepFullPaths, extractMode and extractStream,
 * so extractions on one instance must not overlap.
 */
public class ArchiveExtractor extends BaseSigner implements TSBBzip2ProgressEvent.Callback, TSBGZipProgressEvent.Callback,
        TSBTarExtractionFinishedEvent.Callback, TSBTarExtractionStartEvent.Callback, TSBTarProgressEvent.Callback,
        TSBZipExtractionFinishedEvent.Callback, TSBZipExtractionStartEvent.Callback, TSBZipPasswordNeededEvent.Callback,
        TSBZipPrivateKeyNeededEvent.Callback, TSBZipProgressEvent.Callback {
    /**
     * Set only when the owner implements DecryptionEventListener. When null, every callback skips
     * its notifications, and extraction keeps the current extractMode instead of asking for one.
     */
    protected DecryptionEventListener listener;

    /**
     * Reader built by initArchive for the requested type. It stays non-null from a successful
     * initArchive until close, and that is what the already-open and not-opened checks test.
     */
    protected TElBaseArchive archive;
    /**
     * Archive kind as a number: 1 ZIP, 2 gzip, 3 bzip2, 4 uncompressed tar, 5 gzip-compressed tar,
     * 6 bzip2-compressed tar, matching the readers chosen in initArchive. It is 0 while a reader
     * is being built.
     */
    protected int archiveType;
    /**
     * Stream wrapping the caller's data for openStream and openBytes. It stays null for openFile,
     * where the reader opens the file by name, and close closes it.
     */
    protected TElStream inputStream;
    /**
     * Per-file destination that an extraction-start callback creates for modes 1 and 2 and hands
     * to the reader. The matching extraction-finished callback drains it into extractedData,
     * closes it and resets it to null.
     */
    protected TElStream extractStream;
    /**
     * Destination mode for the current file: 1 writes to outputStream, 2 collects into
     * extractedData, and any other value writes to a file path. The listener may replace it before
     * each file; without a listener it keeps its last value.
     */
    protected int extractMode;
    /**
     * Flat list of every entry found at open, directories included, and it owns its items.
     * Callbacks look entries up in it by path to find size, action and extraction path.
     */
    protected EntryList entries;
    protected java.io.OutputStream outputStream;
    /**
     * Last bytes collected in mode 2 or drained from extractStream. getData returns this array
     * itself, while setExtractedData stores a copy.
     */
    protected byte[] extractedData;
    /**
     * Given to the ZIP reader when it is built and handed back from the password-needed callback,
     * so a listener may set it during that callback.
     */
    protected String password;

    /**
     * Owned list of decryption recipient certificates, searched by the private-key-needed
     * callback. activeRecipients points to it, or is null after setRecipients(null).
     */
    protected CertificateWrapperList recipients;
    protected CertificateWrapperList activeRecipients;
    /**
     * Filled from the ZIP reader's signing certificates while signatures are checked.
     * activeSigningCertificates mirrors it the same way activeRecipients mirrors recipients.
     */
    protected CertificateWrapperList signingCertificates;
    protected CertificateWrapperList activeSigningCertificates;
    /**
     * Copy of the signer certificate from the last ZIP signature checked, or null when none was
     * attached or validation did not run.
     */
    protected CertificateWrapper signingCertificate;
    protected String hashAlgorithm;
    /**
     * Result of the last signature check: 1 before any check or when validation is skipped, 0 when
     * validation succeeds, 2 when it fails, and 4 when it throws.
     */
    protected int signatureStatus;

    /**
     * Directory for temporary file streams. When empty, input and output are buffered in memory
     * instead.
     */
    protected String tempPath;

    /**
     * When false, extraction to disk skips files that already exist. extractAll replaces it with
     * its argument, and the setting persists afterwards.
     */
    protected boolean overwriteExisting;

    /**
     * Target directory used by the extraction-start callbacks. Every computed file path is checked
     * against it so entries cannot land outside it.
     */
    protected String destDir;
    /**
     * Archive path of the directory chosen by extractTo, or empty. When full paths are not kept, a
     * prefix the length of its parent is stripped from each entry path.
     */
    protected String extractDir;
    /**
     * True keeps each entry's whole archive path under destDir. False keeps only the last
     * component, or the part below extractDir's parent.
     */
    protected boolean keepFullPaths;

    /**
     * Shared converter that applySetting and readSetting use through INSTANCE to turn setting text
     * into values and back.
     */
    public static class Defaults extends ValueConverter {
        public static final Defaults INSTANCE = new Defaults();

        protected Defaults() {}
    }

    /**
     * Starts with no reader open, ZIP as the default type, no password and signature status 1,
     * with the active certificate lists aliasing the owned ones. The owner becomes the listener
     * only if it implements DecryptionEventListener.
     */
    public ArchiveExtractor(Object owner, Object target) {
        super(owner, target);

        listener = null;
        if (owner instanceof DecryptionEventListener)
            listener = (DecryptionEventListener) owner;
        archive = null;
        archiveType = 1;
        inputStream = null;
        extractStream = null;
        extractMode = 0;
        entries = new EntryList();
        // Makes the list responsible for the entries the add methods create.
        entries.ownsEntries = true;
        outputStream = null;
        extractedData = SBUtils.emptyArray();
        password = "";
        recipients = new CertificateWrapperList();
        activeRecipients = recipients;
        signingCertificates = new CertificateWrapperList();
        activeSigningCertificates = signingCertificates;
        signingCertificate = null;
        hashAlgorithm = "";
        signatureStatus = 1;
        tempPath = "";
        overwriteExisting = false;
    }

    public int getArchiveType() {
        return archiveType;
    }

    /**
     * Builds the reader for atype and registers this object for the events that reader raises,
     * then empties entries so the new archive's directory can be loaded. Any failure, including an
     * unknown type, is rethrown unchanged.
     */
    protected void initArchive(int atype) {
        Throwable failure = null;
        try {

            // Reset first so that an unknown type, which throws in the default branch, leaves
            // archiveType at 0 rather than at the previous value.
            archiveType = 0;
            switch (atype) {
                // For ZIP, the stored password is set at this point, so setPassword must come
                // before open to take effect here. The reader also gets start, finished, progress,
                // password and private-key handlers.
                case 1: {
                    TElZipReader ar = new TElZipReader(null);
                    archive = ar;
                    (!(ar instanceof TElZipReader) ? null : (TElZipReader) ar).setPassword(password);
                    (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).setOnExtractionStart(new TSBZipExtractionStartEvent(this));
                    (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).setOnExtractionFinished(new TSBZipExtractionFinishedEvent(this));
                    (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).setOnProgress(new TSBZipProgressEvent(this));
                    (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this));
                    (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).setOnPrivateKeyNeeded(new TSBZipPrivateKeyNeededEvent(this));
                    break;
                }
                // gzip and bzip2 hold one stream, so only progress is hooked; extraction for them
                // is driven directly by extractEntry and extractItem.
                case 2: {
                    TElGZipReader ar = new TElGZipReader(null);
                    archive = ar;
                    (!(ar instanceof TElGZipReader) ? null : (TElGZipReader) ar).setOnProgress(new TSBGZipProgressEvent(this));
                    break;
                }
                case 3: {
                    TElBZip2Reader ar = new TElBZip2Reader(null);
                    archive = ar;
                    (!(ar instanceof TElBZip2Reader) ? null : (TElBZip2Reader) ar).setOnProgress(new TSBBzip2ProgressEvent(this));
                    break;
                }
                // Types 5, 6 and 4 share the tar reader and differ only in compression method
                // (gzip, bzip2 and none). Each registers the same three tar handlers.
                case 5: {
                    TElTarReader ar = new TElTarReader(null);
                    archive = ar;
                    (!(ar instanceof TElTarReader) ? null : (TElTarReader) ar).setCompressionMethod(TSBTarCompressMethod.cmGZip);
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnExtractionStart(new TSBTarExtractionStartEvent(this));
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnExtractionFinished(new TSBTarExtractionFinishedEvent(this));
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnProgress(new TSBTarProgressEvent(this));
                    break;
                }
                case 6: {
                    TElTarReader ar = new TElTarReader(null);
                    archive = ar;
                    (!(ar instanceof TElTarReader) ? null : (TElTarReader) ar).setCompressionMethod(TSBTarCompressMethod.cmBZip2);
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnExtractionStart(new TSBTarExtractionStartEvent(this));
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnExtractionFinished(new TSBTarExtractionFinishedEvent(this));
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnProgress(new TSBTarProgressEvent(this));
                    break;
                }
                case 4: {
                    TElTarReader ar = new TElTarReader(null);
                    archive = ar;
                    (!(ar instanceof TElTarReader) ? null : (TElTarReader) ar).setCompressionMethod(TSBTarCompressMethod.cmNone);
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnExtractionStart(new TSBTarExtractionStartEvent(this));
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnExtractionFinished(new TSBTarExtractionFinishedEvent(this));
                    (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).setOnProgress(new TSBTarProgressEvent(this));
                    break;
                }
                default: {
                    CoreUtils.throwIntError(40894467, "Unsupported archive type");
                    break;
                }
            }
            // Recorded only after a reader was built, so later switches on archiveType match the
            // reader's class.
            archiveType = atype;

            // The clearing flag is raised around clear and lowered even when clear throws; the
            // clear error is rethrown after that.
            entries.clearing = true;
            Throwable clearError = null;
            try {
                entries.clear();
            } catch (Throwable e) {
                clearError = e;
            }
            entries.clearing = false;
            if (clearError != null)
                throw clearError;
        } catch (Throwable e) {
            failure = e;
        }
        if (failure != null)
            throw rethrow(failure);
    }

    /**
     * Opens an archive read from input. With tempPath empty the input is wrapped in a memory
     * stream, otherwise in a temp file under tempPath, and the reader's directory is then
     * flattened into entries. A bzip2 entry gets an empty name here because no file name is known.
     */
    public void openStream(int atype, java.io.InputStream input) {
        if (archive != null)
            CoreUtils.throwIntError(1048579, "The archive is already open");

        // The reader is assigned before open is tried, so a failed open still leaves archive set,
        // and close must run before another open.
        initArchive(atype);
        inputStream = SBStrUtils.stringIsEmpty(tempPath) ? new TElMemoryStream(input) : new TElTempFileStream(tempPath, input);

        try {
            archive.open(inputStream);

            // Loads the directory into entries according to the reader kind; the three tar types
            // share one branch.
            switch (archiveType) {
                case 1:
                    addZipEntries((!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).getDirectory());
                    break;

                case 2:
                    addGzipEntry((!(archive instanceof TElGZipReader) ? null : (TElGZipReader) archive));
                    break;

                case 3:
                    addBzip2Entry((!(archive instanceof TElBZip2Reader) ? null : (TElBZip2Reader) archive), "");
                    break;

                case 4:
                case 5:
                case 6:
                    addTarEntries(((!(archive instanceof TElTarReader) ? null : (TElTarReader) archive)).getDirectory());
                    break;
            }
        } catch (Exception e) {
            // Any exception from opening or listing is reported with a fixed message around the
            // original.
            StreamUtils.throwWithMessage(e, "Failed to open the archive");
        }
    }

    /**
     * Works like openStream, but the reader opens the file itself, so inputStream stays null.
     * Existence is checked before any reader is built, and a bzip2 entry is named after the file's
     * last path component.
     */
    public void openFile(int atype, String filename) {
        if (archive != null)
            CoreUtils.throwIntError(1048579, "The archive is already open");

        if (!SBUtils.fileExists(filename))
            CoreUtils.throwIntError(40894465, "The archive file does not exist");

        initArchive(atype);

        try {
            archive.open(filename, true);

            switch (archiveType) {
                case 1:
                    addZipEntries((!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).getDirectory());
                    break;

                case 2:
                    addGzipEntry((!(archive instanceof TElGZipReader) ? null : (TElGZipReader) archive));
                    break;

                case 3:
                    addBzip2Entry((!(archive instanceof TElBZip2Reader) ? null : (TElBZip2Reader) archive), filename);
                    break;

                case 4:
                case 5:
                case 6:
                    addTarEntries(((!(archive instanceof TElTarReader) ? null : (TElTarReader) archive)).getDirectory());
                    break;
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Failed to open the archive");
        }
    }

    /**
     * Works like openStream, with the byte array wrapped in a memory stream; tempPath is not used.
     */
    public void openBytes(int atype, byte[] input) {
        if (archive != null)
            CoreUtils.throwIntError(1048579, "The archive is already open");

        initArchive(atype);
        inputStream = StreamUtils.toMemoryStream(input);

        try {
            archive.open(inputStream);

            switch (archiveType) {
                case 1:
                    addZipEntries((!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).getDirectory());
                    break;

                case 2:
                    addGzipEntry((!(archive instanceof TElGZipReader) ? null : (TElGZipReader) archive));
                    break;

                case 3:
                    addBzip2Entry((!(archive instanceof TElBZip2Reader) ? null : (TElBZip2Reader) archive), "");
                    break;

                case 4:
                case 5:
                case 6:
                    addTarEntries(((!(archive instanceof TElTarReader) ? null : (TElTarReader) archive)).getDirectory());
                    break;
            }
        } catch (Exception e) {
            StreamUtils.throwWithMessage(e, "Failed to open the archive");
        }
    }

    /**
     * Extracts the single gzip entry. An extraction path stored on the entry overrides destName,
     * and the listener may then change the mode and name or skip the file. Mode 1 streams into
     * outputStream, mode 2 fills extractedData, and other modes write to disk; the after-extract
     * event fires only when extraction returned normally.
     */
    protected void extractEntry(ArchiveEntry entry, String destName) {
        if (!SBStrUtils.stringIsEmpty(entry.getExtractionPath()))
            destName = entry.getExtractionPath();

        boolean[] result = CoreUtils.singletonBooleanArray(true);
        if (listener != null) {
            boolean[] canOperate;
            // canOperate starts false for entries loaded from the archive (action 4). result is
            // its negation, so a listener that leaves it false lets the file be extracted, and
            // setting it true skips the file.
            if (entry.getAction() == 4)
                canOperate = CoreUtils.singletonBooleanArray(false);
            else
                canOperate = CoreUtils.singletonBooleanArray(true);
            // The entry's data source is offered as the proposed mode, and destName as the
            // proposed name; the listener may overwrite both in place.
            int[] mode = CoreUtils.singletonIntArray(entry.getDataSource());
            String[] newDestName = CoreUtils.singletonStringArray(destName);

            listener.fireBeforeExtractFile(entry.getPath(), entry.getSize(), mode, newDestName, canOperate);
            // Taken from the listener, so a listener can switch one file to stream or memory
            // output. Without a listener the current extractMode is used unchanged.
            extractMode = CoreUtils.unpackInt(mode);
            destName = CoreUtils.unpackString(newDestName);

            result = CoreUtils.singletonBooleanArray(!CoreUtils.unpackBoolean(canOperate));
        }

        if (CoreUtils.unpackBoolean(result)) {
            Throwable failure = null;
            try {
                switch (extractMode) {
                    case 1:
                        if (outputStream == null)
                            CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");

                        // The caller's stream is wrapped, with buffering in memory or in a temp
                        // file under tempPath. The wrapper is closed whether extract succeeds or
                        // throws, and only then is the error passed on.
                        TElStream outStream = SBStrUtils.stringIsEmpty(tempPath)
                                ? new TElMemoryStream(null, outputStream)
                                : new TElTempFileStream(tempPath, outputStream);

                        Throwable extractError = null;
                        try {
                            (!(archive instanceof TElGZipReader) ? null : (TElGZipReader) archive).extract(outStream);
                        } catch (Throwable e) {
                            extractError = e;
                        }
                        outStream.close();
                        CoreUtils.ignore(outStream);
                        if (extractError != null) {
                            failure = extractError;
                            throw failure;
                        }
                        break;

                    case 2: {
                        // A fresh memory stream receives the data, which is then read back in
                        // full. extractedData is replaced only when both steps succeed.
                        TElMemoryStream stream = new TElMemoryStream();

                        Throwable readError = null;
                        try {
                            (!(archive instanceof TElGZipReader) ? null : (TElGZipReader) archive).extract(stream);
                            extractedData = SBStreams.streamReadAll(stream);
                        } catch (Throwable e) {
                            readError = e;
                        }
                        CoreUtils.ignore(stream);
                        if (readError != null) {
                            failure = readError;
                            throw failure;
                        }
                        break;
                    }

                    // The reader takes the directory and the file name separately, so destName is
                    // split into its directory part and its last component.
                    default:
                        (!(archive instanceof TElGZipReader) ? null : (TElGZipReader) archive).extract(
                                SBStrUtils.pathCutLastComponent(destName),
                                SBStrUtils.pathLastComponent(destName));
                        break;
                }
                // Reached only when extraction returned normally.
                if (listener != null)
                    listener.fireAfterExtractFile(entry.getPath(), entry.getSize(), extractMode);
            } catch (Throwable e) {
                failure = e;
            }
            if (failure != null)
                throw rethrow(failure);
        }
    }

    /**
     * Copies value into the owned recipients list rather than keeping the caller's list; null
     * empties it and makes getRecipients return null. Passing the list returned by getRecipients,
     * or the owned list itself, changes nothing.
     */
    public void setRecipients(CertificateWrapperList value) {
        if ((value != activeRecipients) && (value != recipients)) {
            if (value != null)
                recipients.copyFrom(value);
            else
                recipients.clear();
            activeRecipients = value != null ? recipients : null;
        }
    }

    public void setOutputStream(java.io.OutputStream value) {
        outputStream = value;
    }

    /**
     * Used when the ZIP reader is built in initArchive and returned from the password-needed
     * callback.
     */
    public void setPassword(String value) {
        password = value;
    }

    /**
     * Handles the TempPath and OverwriteExisting keys, compared without regard to case, and passes
     * every other key to the base class.
     */
    @Override
    protected void applySetting(String key, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
            tempPath = Defaults.INSTANCE.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "OverwriteExisting"))
            overwriteExisting = Defaults.INSTANCE.validateBoolean(value);
        else
            super.applySetting(key, value);
    }

    /**
     * Extracts the entry at path into dirName. For ZIP and tar the reader does the work through
     * the start and finished callbacks; choosing a directory records it in extractDir, so its
     * files keep their paths relative to the directory's parent when restorePaths is false. For
     * gzip and bzip2 the only entry is written to dirName joined with path.
     */
    public void extractTo(String path, String dirName, boolean restorePaths) {
        if (archive == null)
            CoreUtils.throwIntError(1048579, "The archive is not opened");

        destDir = dirName;
        extractDir = "";
        keepFullPaths = restorePaths;

        switch (archiveType) {
            case 1: {
                TElZipArchiveDirectoryEntry entry = (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).getDirectory().entryWithPath(path);
                if (entry == null)
                    CoreUtils.throwIntError(1048579, "Invalid path");
                if (entry.getIsDirectory())
                    extractDir = entry.getPath();
                // Cleared so that the extraction-start callback, not a leftover setting from an
                // earlier run, chooses this entry's destination.
                entry.setExtractionPath("");
                entry.setExtractionStream(null);

                (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).extract(entry, "");
                break;
            }

            case 2: {
                // gzip has exactly one entry, added at open, so item 0 is used and path only names
                // the output file.
                extractEntry(((ArchiveEntry) entries.getItem(0)), SBStrUtils.pathConcatenate(dirName, path));
                break;
            }

            case 3: {
                extractItem(((ArchiveEntry) entries.getItem(0)), SBStrUtils.pathConcatenate(dirName, path));
                break;
            }

            case 4:
            case 5:
            case 6: {
                TElTarArchiveDirectoryEntry entry = (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).getDirectory().entryWithPath(path);
                if (entry == null)
                    CoreUtils.throwIntError(1048579, "Invalid path");
                if (entry.getIsDirectory())
                    extractDir = entry.getPath();

                entry.setExtractionPath("");
                entry.setExtractionStream(null);

                (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).extract(entry, "");
                break;
            }
        }
    }

    /**
     * Extracts every entry below dirName with full archive paths, and stores overwrite in
     * overwriteExisting for the callbacks. ZIP and tar extract from the root directory entry; gzip
     * and bzip2 extract their single entry.
     */
    public void extractAll(String dirName, boolean overwrite) {
        if (archive == null)
            CoreUtils.throwIntError(1048579, "The archive is not opened");

        destDir = dirName;
        extractDir = "";
        keepFullPaths = true;
        overwriteExisting = overwrite;

        switch (archiveType) {
            // The root directory's extraction path and stream are cleared, so the start callback
            // picks each file's destination.
            case 1: {
                (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).getDirectory().setExtractionPath("");
                (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).getDirectory().setExtractionStream(null);

                (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).extract((!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).getDirectory(), "");
                break;
            }

            case 2: {
                // The name stored in the gzip header becomes the file name, so it must resolve
                // inside dirName. A name such as "../x" joined to "/out" canonicalizes to "/x" and
                // is refused with an invalid-archive error.
                String gzipDestName = SBStrUtils.pathConcatenate(dirName, ((ArchiveEntry) entries.getItem(0)).getPath());
                if (!isWithinDir(dirName, gzipDestName))
                    CoreUtils.throwIntError(40894477, "Invalid archive");
                extractEntry(((ArchiveEntry) entries.getItem(0)), gzipDestName);
                break;
            }

            case 3: {
                // The bzip2 entry's name comes from the opened file name, or is empty when the
                // archive was opened from a stream or bytes.
                extractItem(((ArchiveEntry) entries.getItem(0)), SBStrUtils.pathConcatenate(dirName, ((ArchiveEntry) entries.getItem(0)).getPath()));
                break;
            }

            case 4:
            case 5:
            case 6: {
                (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).getDirectory().setExtractionPath("");
                (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).getDirectory().setExtractionStream(null);

                (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).extract((!(archive instanceof TElTarReader) ? null : (TElTarReader) archive).getDirectory(), "");
                break;
            }
        }
    }

    /**
     * Adds the single bzip2 entry, named after the last component of filename. Like every entry
     * loaded at open, it gets action 4 and is flagged fromArchive.
     */
    protected void addBzip2Entry(TElBZip2Reader sourceArchive, String filename) {
        ArchiveEntry entry = new ArchiveEntry();

        Throwable failure = null;
        try {
            entry.loadFrom(sourceArchive, SBStrUtils.pathLastComponent(filename));
            entry.setAction(4);
            entry.fromArchive = true;
            entries.add(entry);
        } catch (Throwable e) {
            failure = e;
        }
        CoreUtils.ignore(entry);
        if (failure != null)
            throw rethrow(failure);
    }

    protected void addGzipEntry(TElGZipReader sourceArchive) {
        // A gzip stream without header attributes is rejected as an invalid archive.
        if (sourceArchive.getAttributes() != null) {
            ArchiveEntry entry = new ArchiveEntry();

            Throwable failure = null;
            try {
                entry.loadFrom(sourceArchive.getAttributes());
                entry.setAction(4);
                entry.fromArchive = true;
                entries.add(entry);
            } catch (Throwable e) {
                failure = e;
            }
            CoreUtils.ignore(entry);
            if (failure != null)
                throw rethrow(failure);
        } else
            CoreUtils.throwIntError(40894477, "Invalid archive");
    }

    /**
     * Walks the tar directory tree depth first, adding each entry before the entries under it.
     * entries thus ends up as a flat list in which a directory precedes its contents.
     */
    protected void addTarEntries(TElTarArchiveDirectoryEntry directory) {
        int newCount = directory.getEntriesCount();
        for (int i = 0, endIndex = newCount - 1; i <= endIndex; i++) {
            ArchiveEntry entry = new ArchiveEntry();

            Throwable failure = null;
            try {
                entry.loadFrom(directory.getEntry(i));
                entry.setAction(4);
                entry.fromArchive = true;
                entries.add(entry);
            } catch (Throwable e) {
                failure = e;
            }
            CoreUtils.ignore(entry);
            if (failure != null)
                throw rethrow(failure);

            // Recursion descends only into directories, so a file entry ends the branch.
            if (directory.getEntry(i).getIsDirectory())
                addTarEntries(directory.getEntry(i));
        }
    }

    /**
     * Applies the same depth-first flattening as addTarEntries to the ZIP directory tree.
     */
    protected void addZipEntries(TElZipArchiveDirectoryEntry directory) {
        int newCount = directory.getEntriesCount();
        for (int i = 0, endIndex = newCount - 1; i <= endIndex; i++) {
            ArchiveEntry entry = new ArchiveEntry();

            Throwable failure = null;
            try {
                entry.loadFrom(directory.getEntry(i));
                entry.setAction(4);
                entry.fromArchive = true;
                entries.add(entry);
            } catch (Throwable e) {
                failure = e;
            }
            CoreUtils.ignore(entry);
            if (failure != null)
                throw rethrow(failure);

            if (directory.getEntry(i).getIsDirectory())
                addZipEntries(directory.getEntry(i));
        }
    }

    /**
     * Stores a copy of value, so later changes to the caller's array do not reach getData.
     */
    public void setExtractedData(byte[] value) {
        extractedData = SBBufferUtils.cloneArray(value);
    }

    /**
     * Returns the two local settings in text form; other keys go to the base class.
     */
    @Override
    protected String readSetting(String key) {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
            return Defaults.INSTANCE.asIs(tempPath);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "OverwriteExisting"))
            return Defaults.INSTANCE.formatBoolean(overwriteExisting);
        else
            return super.readSetting(key);
    }

    /**
     * Extracts the single bzip2 entry with the same listener protocol and modes as extractEntry.
     */
    protected void extractItem(ArchiveEntry entry, String destName) {
        if (!SBStrUtils.stringIsEmpty(entry.getExtractionPath()))
            destName = entry.getExtractionPath();

        boolean[] result = CoreUtils.singletonBooleanArray(true);
        if (listener != null) {
            boolean[] canOperate;
            if (entry.getAction() == 4)
                canOperate = CoreUtils.singletonBooleanArray(false);
            else
                canOperate = CoreUtils.singletonBooleanArray(true);
            int[] mode = CoreUtils.singletonIntArray(entry.getDataSource());
            String[] newDestName = CoreUtils.singletonStringArray(destName);

            listener.fireBeforeExtractFile(entry.getPath(), entry.getSize(), mode, newDestName, canOperate);
            extractMode = CoreUtils.unpackInt(mode);
            destName = CoreUtils.unpackString(newDestName);

            result = CoreUtils.singletonBooleanArray(!CoreUtils.unpackBoolean(canOperate));
        }

        if (CoreUtils.unpackBoolean(result)) {
            Throwable failure = null;
            try {
                switch (extractMode) {
                    case 1:
                        if (outputStream == null)
                            CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");

                        TElStream outStream = SBStrUtils.stringIsEmpty(tempPath)
                                ? new TElMemoryStream(null, outputStream)
                                : new TElTempFileStream(tempPath, outputStream);

                        Throwable extractError = null;
                        try {
                            (!(archive instanceof TElBZip2Reader) ? null : (TElBZip2Reader) archive).extract(outStream);
                        } catch (Throwable e) {
                            extractError = e;
                        }
                        outStream.close();
                        CoreUtils.ignore(outStream);
                        if (extractError != null) {
                            failure = extractError;
                            throw failure;
                        }
                        break;

                    case 2: {
                        TElMemoryStream stream = new TElMemoryStream();

                        Throwable readError = null;
                        try {
                            (!(archive instanceof TElBZip2Reader) ? null : (TElBZip2Reader) archive).extract(stream);
                            extractedData = SBStreams.streamReadAll(stream);
                        } catch (Throwable e) {
                            readError = e;
                        }
                        CoreUtils.ignore(stream);
                        if (readError != null) {
                            failure = readError;
                            throw failure;
                        }
                        break;
                    }

                    // Unlike the gzip case, destName goes to the reader as one full path without
                    // being split.
                    default:
                        (!(archive instanceof TElBZip2Reader) ? null : (TElBZip2Reader) archive).extract(destName);
                        break;
                }
                if (listener != null)
                    listener.fireAfterExtractFile(entry.getPath(), entry.getSize(), extractMode);
            } catch (Throwable e) {
                failure = e;
            }
            if (failure != null)
                throw rethrow(failure);
        }
    }

    /**
     * Copies value into the owned signing list; null clears it and makes getSigningCertificates
     * return null. Only the currently active list counts as no change.
     */
    public void setSigningCertificates(CertificateWrapperList value) {
        if (value != activeSigningCertificates) {
            if (value != null)
                signingCertificates.copyFrom(value);
            else
                signingCertificates.clear();
            activeSigningCertificates = value != null ? signingCertificates : null;
        }
    }

    /**
     * Reports whether the reader, if any, says it is open. A reader of any class other than the
     * four handled here counts as closed.
     */
    public boolean isOpened() {
        if (archive != null) {
            TElBaseArchive reader;
            if (archive instanceof TElZipReader)
                reader = (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive);
            else if (archive instanceof TElTarReader)
                reader = (!(archive instanceof TElTarReader) ? null : (TElTarReader) archive);
            else if (archive instanceof TElBZip2Reader)
                reader = (!(archive instanceof TElBZip2Reader) ? null : (TElBZip2Reader) archive);
            else if (archive instanceof TElGZipReader)
                reader = (!(archive instanceof TElGZipReader) ? null : (TElGZipReader) archive);
            else
                return false;

            return reader.getOpened();
        } else
            return false;
    }

    /**
     * Returns the live list, which close and the next open empty.
     */
    public EntryList getEntries() {
        return entries;
    }

    public java.io.OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Returns the internal array, so a caller that modifies it changes what later getData calls
     * return.
     */
    public byte[] getData() {
        return extractedData;
    }

    public String getPassword() {
        return password;
    }

    public CertificateWrapperList getRecipients() {
        return activeRecipients;
    }

    public CertificateWrapperList getSigningCertificates() {
        return activeSigningCertificates;
    }

    public CertificateWrapper getSigningCertificate() {
        return signingCertificate;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public int getSignatureStatus() {
        return signatureStatus;
    }

    /**
     * Empties entries, closes the input and any pending extraction stream, then closes the reader
     * and sets archive to null, which lets a new open call proceed. A failure at any step is
     * rethrown unchanged.
     */
    public void close() {
        Throwable failure = null;
        try {
            // Uses the same guarded clear as initArchive.
            entries.clearing = true;
            Throwable clearError = null;
            try {
                entries.clear();
            } catch (Throwable e) {
                clearError = e;
            }
            entries.clearing = false;
            if (clearError != null)
                throw clearError;

            if (inputStream != null) {
                inputStream.close();
                CoreUtils.ignore(inputStream);
                inputStream = null;
            }

            if (extractStream != null) {
                extractStream.close();
                CoreUtils.ignore(extractStream);
                extractStream = null;
            }

            archive.close();
            CoreUtils.ignore(archive);
            archive = null;
        } catch (Throwable e) {
            failure = e;
        }
        if (failure != null)
            throw rethrow(failure);
    }

    // TSBBzip2ProgressEvent
    @Override
    public final void tsbBzip2ProgressEventCallback(TObject sender, long progress, long max, TSBBoolean
            cancel) {
        // bzip2 reports a single pair of counts, so progress and max are passed as both the
        // overall and the per-entry values. The listener's cancel decision is copied back to the
        // reader.
        if (listener != null) {
            boolean[] canceled = CoreUtils.singletonBooleanArray(cancel.value);
            listener.fireProgress(progress, max, progress, max, canceled);
            cancel.value = CoreUtils.unpackBoolean(canceled);
        }
    }

    // TSBTarExtractionFinishedEvent
    @Override
    public final void tsbTarExtractionFinishedEventCallback(TObject sender, TElTarArchiveDirectoryEntry
            entry) {
        // Directories produce no data and no after-extract event.
        if (entry.getIsDirectory())
            return;

        // Drains the per-file stream created by the start callback into extractedData and closes
        // it, so the next file starts with no pending stream.
        if (extractStream != null) {
            extractedData = SBStreams.streamReadAll(extractStream);
            extractStream.close();
            CoreUtils.ignore(extractStream);
            extractStream = null;
        }

        if (listener != null) {
            // Looks the reader's entry up in entries by path to report the size recorded at open.
            // Only the first match is reported, and nothing is reported if no path matches.
            int newCount = entries.count();
            for (int i = 0, endIndex = newCount - 1; i <= endIndex; i++)
                if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), entry.getPath(), true)) {
                    listener.fireAfterExtractFile(entry.getPath(), entries.getItem(i).getSize(), extractMode);
                    break;
                }
        }
    }

    // TSBTarExtractionStartEvent
    @Override
    public final void tsbTarExtractionStartEventCallback(TObject sender, TElTarArchiveDirectoryEntry
            entry, TSBBoolean overwrite) {
        // overwrite.value is this callback's answer for one tar file: it starts true and is set
        // false to skip the file. When the file is kept, the entry is bound to a file path or a
        // stream according to the mode.
        Throwable failure = null;
        try {
            overwrite.value = true;

            // Directories return with the flag still true.
            if (entry.getIsDirectory())
                return;

            ArchiveEntry archiveEntry = null;
            int newCount = entries.count();
            for (int i = 0, endIndex = newCount - 1; i <= endIndex; i++)
                if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), entry.getPath(), true)) {
                    archiveEntry = entries.getItem(i);
                    break;
                }

            // Files not listed at open are skipped.
            if (archiveEntry == null) {
                overwrite.value = false;
                return;
            }

            String fileName = "";
            // Without an explicit extraction path, the destination is built from destDir. With
            // full paths, destDir "/out" and entry "docs/a.txt" give "/out/docs/a.txt"; with a
            // single extracted file, the last component gives "/out/a.txt"; under an extracted
            // directory, the leading characters of the entry path are removed before joining, as
            // many as extractDir's parent has.
            if (SBStrUtils.stringIsEmpty(archiveEntry.getExtractionPath())) {
                if (keepFullPaths)
                    fileName = SBStrUtils.pathConcatenate(destDir, entry.getPath());
                else if (SBStrUtils.stringIsEmpty(extractDir))
                    fileName = SBStrUtils.pathConcatenate(destDir, SBStrUtils.zipPathLastComponent(entry.getPath()));
                else {
                    String parentDir = SBStrUtils.zipPathCutLastComponent(extractDir);
                    fileName = SBStrUtils.pathConcatenate(destDir,
                        SBStrUtils.stringRemove(entry.getPath(), 1, parentDir != null ? parentDir.length() : 0));
                }
                // A computed path that canonicalizes outside destDir, as with an entry path
                // containing "..", is skipped rather than extracted. An explicit extraction path
                // is not checked.
                if (!isWithinDir(destDir, fileName)) {
                    overwrite.value = false;
                    return;
                }
            } else
                fileName = archiveEntry.getExtractionPath();

            if (listener != null) {
                boolean[] cont;
                // As in extractEntry, the listener leaves cont false to extract and sets it true
                // to skip; it may also change the mode and the file name.
                if (archiveEntry.getAction() == 4)
                    cont = CoreUtils.singletonBooleanArray(false);
                else
                    cont = CoreUtils.singletonBooleanArray(true);
                int[] mode = CoreUtils.singletonIntArray(archiveEntry.getDataSource());
                String[] newDestName = CoreUtils.singletonStringArray(fileName);

                listener.fireBeforeExtractFile(archiveEntry.getPath(), archiveEntry.getSize(), mode, newDestName, cont);
                extractMode = CoreUtils.unpackInt(mode);
                fileName = CoreUtils.unpackString(newDestName);
                overwrite.value = !CoreUtils.unpackBoolean(cont);
            }

            if (overwrite.value) {
                // Applies in disk mode only. An existing file is skipped unless overwriteExisting
                // is set, and the parent directory is created when missing; this callback does not
                // delete the existing file first.
                if (extractMode == 0) {
                    if (SBUtils.fileExists(fileName) && !overwriteExisting) {
                        overwrite.value = false;
                        return;
                    }

                    TElDiskFileSystemAdapter da = new TElDiskFileSystemAdapter();

                    Throwable directoryError = null;
                    try {
                        if (!da.directoryExists(SBStrUtils.pathCutLastComponent(fileName)))
                            da.directoryMake(SBStrUtils.pathCutLastComponent(fileName));
                    } catch (Throwable e) {
                        directoryError = e;
                    }
                    CoreUtils.ignore(da);
                    if (directoryError != null) {
                        failure = directoryError;
                        throw failure;
                    }
                }

                // Reset before the mode decides the destination, so a stream or path left from an
                // earlier extraction is not reused.
                entry.setExtractionPath("");
                entry.setExtractionStream(null);

                switch (extractMode) {
                    case 1:
                        if (outputStream == null)
                            CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");

                        // The stream is kept in extractStream so that the finished callback can
                        // drain and close it after the reader writes the entry.
                        extractStream = SBStrUtils.stringIsEmpty(tempPath)
                            ? new TElMemoryStream(null, outputStream)
                            : new TElTempFileStream(tempPath, outputStream);
                        entry.setExtractionStream(extractStream);
                        break;

                    case 2:
                        extractStream = new TElMemoryStream();
                        entry.setExtractionStream(extractStream);
                        break;

                    // Any mode other than 1 and 2 writes to fileName on disk, including modes that
                    // bypassed the existence check above.
                    default:
                        entry.setExtractionPath(fileName);
                        break;
                }
            }
        } catch (Throwable e) {
            failure = e;
        }
        if (failure != null)
            throw rethrow(failure);
    }

    // TSBTarProgressEvent
    @Override
    public final void tsbTarProgressEventCallback(TObject sender, long total, long progress, long
            entryProgress, long entryTotal, TSBBoolean cancel) {
        // Passes the reader's overall and per-entry counts through and copies the listener's
        // cancel choice back.
        if (listener != null) {
            boolean[] canceled = CoreUtils.singletonBooleanArray(cancel.value);
            listener.fireProgress(total, progress, entryProgress, entryTotal, canceled);
            cancel.value = CoreUtils.unpackBoolean(canceled);
        }
    }

    // TSBZipExtractionFinishedEvent
    @Override
    public final void tsbZipExtractionFinishedEventCallback(TObject sender, TElZipArchiveDirectoryEntry
            entry) {
        // Directories yield no data, no signature checks and no event.
        if (entry.getIsDirectory())
            return;

        if (extractStream != null) {
            extractedData = SBStreams.streamReadAll(extractStream);
            extractStream.close();
            CoreUtils.ignore(extractStream);
            extractStream = null;
        }

        // Unsigned entries go straight to the after-extract event.
        if (!entry.getSigned())
            ;
        else {
            // Each signature resets the status and the signer certificate, so after the loop they
            // describe the last signature only.
            int newCount = entry.getSignatureCount();
            for (int i = 0, endIndex = newCount - 1; i <= endIndex; i++) {
                boolean[] canceled;
                signatureStatus = 1;
                CoreUtils.ignore(signingCertificate);
                signingCertificate = null;
                TElZipStrongEncryptionSignatureInfo si = entry.getSignature(i);
                hashAlgorithm = HashAlgorithms.hashAlgorithmName(si.getHashAlgorithm());

                // The listener is told the issuer name, the serial number and whether a signer
                // certificate is attached. sigStatus starts true and decides whether validation
                // runs; without a listener, validation always runs.
                if (listener != null) {
                    boolean[] sigStatus = CoreUtils.singletonBooleanArray(true);
                    canceled = CoreUtils.singletonBooleanArray(true);
                    listener.fireSignatureFound(si.getIssuer().saveToDNString(), si.getSerialNumber(), CoreUtils.emptyBytes(), (null != si.getSigningCertificate()), sigStatus, canceled);
                    canceled = CoreUtils.singletonBooleanArray(CoreUtils.unpackBoolean(sigStatus));
                } else
                    canceled = CoreUtils.singletonBooleanArray(true);

                // The reader's signing certificates are reloaded into signingCertificates for
                // every signature, even when validation is skipped.
                PgpStorageUtils.loadCertList(signingCertificates, (!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).getSigningCertificates(), true);

                // validateSignature returning true gives status 0, and false gives 2. An exception
                // during validation or copying gives 4, and the signer copy may then be left
                // unset.
                if (CoreUtils.unpackBoolean(canceled)) {
                    try {
                        if ((!(archive instanceof TElZipReader) ? null : (TElZipReader) archive).validateSignature(entry, i))
                            signatureStatus = 0;
                        else
                            signatureStatus = 2;

                        // The signer certificate is cloned into a new wrapper, so
                        // signingCertificate holds its own copy rather than the reader's object.
                        if (null != si.getSigningCertificate()) {
                            signingCertificate = new CertificateWrapper();
                            si.getSigningCertificate().clone(signingCertificate.getCertificate(), false);
                        }
                    } catch (Throwable e) {
                        signatureStatus = 4;
                    }
                }
            }
        }

        if (listener != null) {
            int newCount = entries.count();
            for (int i = 0, endIndex = newCount - 1; i <= endIndex; i++)
                if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), entry.getPath(), true)) {
                    listener.fireAfterExtractFile(entry.getPath(), entries.getItem(i).getSize(), extractMode);
                    break;
                }
        }
    }

    // TSBZipExtractionStartEvent
    @Override
    public final void tsbZipExtractionStartEventCallback(TObject sender, TElZipArchiveDirectoryEntry
            entry, TSBBoolean overwrite) {
        // Follows the tar extraction-start callback: overwrite.value answers whether to extract
        // this ZIP file. The destination is built, confined to destDir, offered to the listener
        // and bound to the entry as a path or a stream.
        Throwable failure = null;
        try {
            overwrite.value = true;

            if (entry.getIsDirectory())
                return;

            ArchiveEntry archiveEntry = null;
            int newCount = entries.count();
            for (int i = 0, endIndex = newCount - 1; i <= endIndex; i++)
                if (SBStrUtils.stringEquals(entries.getItem(i).getPath(), entry.getPath(), true)) {
                    archiveEntry = entries.getItem(i);
                    break;
                }

            if (archiveEntry == null) {
                overwrite.value = false;
                return;
            }

            String fileName = "";
            // Builds the path under destDir in the same three ways as the tar callback, chosen by
            // keepFullPaths and extractDir.
            if (SBStrUtils.stringIsEmpty(archiveEntry.getExtractionPath())) {
                if (keepFullPaths)
                    fileName = SBStrUtils.pathConcatenate(destDir, entry.getPath());
                else if (SBStrUtils.stringIsEmpty(extractDir))
                    fileName = SBStrUtils.pathConcatenate(destDir, SBStrUtils.zipPathLastComponent(entry.getPath()));
                else {
                    String parentDir = SBStrUtils.zipPathCutLastComponent(extractDir);
                    fileName = SBStrUtils.pathConcatenate(destDir,
                        SBStrUtils.stringRemove(entry.getPath(), 1, parentDir != null ? parentDir.length() : 0));
                }
                // Refuses destinations that resolve outside destDir.
                if (!isWithinDir(destDir, fileName)) {
                    overwrite.value = false;
                    return;
                }
            } else
                fileName = archiveEntry.getExtractionPath();

            if (listener != null) {
                boolean[] cont;
                if (archiveEntry.getAction() == 4)
                    cont = CoreUtils.singletonBooleanArray(false);
                else
                    cont = CoreUtils.singletonBooleanArray(true);
                int[] mode = CoreUtils.singletonIntArray(archiveEntry.getDataSource());
                String[] newDestName = CoreUtils.singletonStringArray(fileName);

                listener.fireBeforeExtractFile(archiveEntry.getPath(), archiveEntry.getSize(), mode, newDestName, cont);
                extractMode = CoreUtils.unpackInt(mode);
                fileName = CoreUtils.unpackString(newDestName);
                overwrite.value = !CoreUtils.unpackBoolean(cont);
            }

            if (overwrite.value) {
                // In disk mode, an existing file is deleted first when overwriteExisting allows
                // it, and skipped otherwise. The parent directory is then created if missing.
                if (extractMode == 0) {
                    if (SBUtils.fileExists(fileName)) {
                        if (!overwriteExisting) {
                            overwrite.value = false;
                            return;
                        } else
                            SBUtils.deleteFile(fileName);
                    }

                    TElDiskFileSystemAdapter da = new TElDiskFileSystemAdapter();

                    Throwable directoryError = null;
                    try {
                        if (!da.directoryExists(SBStrUtils.pathCutLastComponent(fileName)))
                            da.directoryMake(SBStrUtils.pathCutLastComponent(fileName));
                    } catch (Throwable e) {
                        directoryError = e;
                    }
                    CoreUtils.ignore(da);
                    if (directoryError != null) {
                        failure = directoryError;
                        throw failure;
                    }
                }

                entry.setExtractionPath("");
                entry.setExtractionStream(null);

                // Streams for modes 1 and 2 are remembered in extractStream for the finished
                // callback; other modes bind the file path.
                switch (extractMode) {
                    case 1:
                        if (outputStream == null)
                            CoreUtils.throwIntError(1048578, "Neither output filename nor output stream have been provided");

                        extractStream = SBStrUtils.stringIsEmpty(tempPath)
                            ? new TElMemoryStream(null, outputStream)
                            : new TElTempFileStream(tempPath, outputStream);
                        entry.setExtractionStream(extractStream);
                        break;

                    case 2:
                        extractStream = new TElMemoryStream();
                        entry.setExtractionStream(extractStream);
                        break;

                    default:
                        entry.setExtractionPath(fileName);
                        break;
                }
            }
        } catch (Throwable e) {
            failure = e;
        }
        if (failure != null)
            throw rethrow(failure);
    }

    // TSBZipPasswordNeededEvent
    @Override
    public final void tsbZipPasswordNeededEventCallback(TObject sender, TObject entry, TSBString password,
            TSBBoolean overwrite) {
        // The listener is asked with the entry's path, which is empty when the sender passes
        // something other than a ZIP entry. The password is read from this.password only
        // afterwards, so a listener can supply it by calling setPassword during the event; without
        // a listener the reader's values are left alone.
        if (listener != null) {
            String fileName = entry instanceof TElZipArchiveDirectoryEntry
                ? (entry instanceof TElZipArchiveDirectoryEntry ? (TElZipArchiveDirectoryEntry) entry : null).getPath()
                : "";

            // The reader's flag goes out as the listener's cancel flag and is written back from it
            // after the call.
            boolean[] canceled = CoreUtils.singletonBooleanArray(overwrite.value);
            listener.fireDecryptionPasswordNeeded(fileName, canceled);
            password.value = this.password;
            overwrite.value = CoreUtils.unpackBoolean(canceled);
        }
    }

    // TSBZipPrivateKeyNeededEvent
    @Override
    public final void tsbZipPrivateKeyNeededEventCallback(TObject sender, TObject entry, TElByteArrayList
            recipientsZIPIds, TElX509Certificate certificate) {
        // For each recipient identifier in the given order, this reports to the listener whether a
        // recipient certificate with that ZIP identifier is known, then searches again, clones the
        // first match into certificate and stops. The second search re-reads the count, so
        // recipients added through setRecipients during fireRecipientFound are found; an
        // identifier with no match moves on to the next one.
        if (listener != null) {
            int idCount = recipientsZIPIds.getCount();
            for (int i = 0, lastId = idCount - 1; i <= lastId; i++) {
                boolean found = false;
                // recipients is searched directly, so after setRecipients(null) it is empty and
                // nothing matches.
                int recipientCount = recipients.count();
                for (int j = 0, lastRecipient = recipientCount - 1; j <= lastRecipient; j++)
                    if (SBBufferUtils.compareMem(recipients.getCertificateAt(j).getCertificate().getZIPCertIdentifier(), recipientsZIPIds.getItem(i))) {
                        found = true;
                        break;
                    }

                listener.fireRecipientFound(recipientsZIPIds.getItem(i), found);

                recipientCount = recipients.count();
                for (int j = 0, lastRecipient = recipientCount - 1; j <= lastRecipient; j++)
                    if (SBBufferUtils.compareMem(recipients.getCertificateAt(j).getCertificate().getZIPCertIdentifier(), recipientsZIPIds.getItem(i))) {
                        recipients.getCertificateAt(j).getCertificate().clone(certificate, true);
                        return;
                    }
            }
        }
    }

    // TSBZipProgressEvent
    @Override
    public final void tsbZipProgressEventCallback(TObject sender, long total, long progress, long
            entryProgress, long entryTotal, TSBBoolean cancel) {
        // Passes the reader's overall and per-entry counts through and copies the listener's
        // cancel choice back.
        if (listener != null) {
            boolean[] canceled = CoreUtils.singletonBooleanArray(cancel.value);
            listener.fireProgress(total, progress, entryProgress, entryTotal, canceled);
            cancel.value = CoreUtils.unpackBoolean(canceled);
        }
    }

    // TSBGZipProgressEvent
    @Override
    public final void tsbgZipProgressEventCallback(TObject sender, long progress, long max, TSBBoolean
            cancel) {
        // Uses the same single-pair mapping as the bzip2 progress handler.
        if (listener != null) {
            boolean[] canceled = CoreUtils.singletonBooleanArray(cancel.value);
            listener.fireProgress(progress, max, progress, max, canceled);
            cancel.value = CoreUtils.unpackBoolean(canceled);
        }
    }

    // Tells whether fileName resolves to a location inside baseDir.
    private static boolean isWithinDir(String baseDir, String fileName) {
        try {
            // Canonical paths resolve "..", so "/out/../etc/x" becomes "/etc/x" and fails the
            // check. A null argument becomes "", which resolves to the current directory.
            String base = new java.io.File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new java.io.File(fileName == null ? "" : fileName).getCanonicalPath();
            // The separator is appended so that a sibling such as "/outside" is not taken as
            // inside "/out"; the base itself also counts as inside.
            String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (java.io.IOException e) {
            // A path that cannot be canonicalized is treated as outside.
            return false;
        }
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the inferred type is unchecked, so checked throwables pass through without
        // wrapping. The method never returns; its RuntimeException return type only lets callers
        // write throw rethrow(e).
        throw (T) thrown;
    }
}
