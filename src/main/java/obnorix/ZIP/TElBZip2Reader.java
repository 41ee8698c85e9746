/*
 * Decompresses one compressed source into one output stream. open sets the work stream, either a
 * file opened through the file-system adapter or a caller's stream, and records its full size as
 * the compressed size. extract picks where output goes (a file path, a given stream or one
 * supplied by the stream-needed event) and then calls internalExtract. internalExtract runs the
 * begin, update and finish steps: begin builds a single decompressing unit and a 64 KiB buffer,
 * update feeds it chunk by chunk and reports progress, and finish finalizes it. When a step fails,
 * the user-action event's answer decides whether the work is retried, skipped or the error
 * rethrown. Streams the reader creates itself are freed by the reader; caller streams are left
 * alone.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;

public class TElBZip2Reader extends TElBaseArchive {
    /**
     * Read buffer, sized to 65536 bytes in internalBeginExtraction and released in Destroy.
     */
    protected byte[] FBuffer;
    /**
     * Set when the user's answer stops extraction without an error; internalExtract then returns
     * right after cleanup.
     */
    protected boolean FEndExtract;
    protected boolean FNewArchive;
    /**
     * True only when the extraction stream was created here from FExtractionPath, so
     * internalExtract frees it after each attempt.
     */
    protected boolean FOwnExtractionStream;
    /**
     * Count of compressed bytes fed to the decompressor so far; extraction loops until it reaches
     * FCompressedSize.
     */
    protected long FProcessed;
    protected TSBBzip2ProgressEvent FOnProgress = new TSBBzip2ProgressEvent();
    protected TSBBzip2ExtractionStreamNeededEvent FOnExtractionStreamNeeded = new TSBBzip2ExtractionStreamNeededEvent();
    protected TSBBzip2UserActionNeededEvent FOnUserActionNeeded = new TSBBzip2UserActionNeededEvent();
    protected TSBBZip2ArchiveErrorEvent FOnArchiveError = new TSBBZip2ArchiveErrorEvent();
    protected TElCustomFileSystemAdapter FFileSystemAdapter = null;
    protected boolean FDiscardOutput;
    /**
     * Holds the decompressing units of the current attempt; internalBeginExtraction puts exactly
     * one in it.
     */
    protected ArrayList FProcessingUnits;
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    protected long FCompressedSize;
    protected int FVerbosity;
    protected boolean FSmall;
    protected boolean FIgnoreArchiveErrors;
    protected String FExtractionPath;
    protected TElStream FExtractionStream;
    protected boolean FCheckingArchive;
    protected boolean FArchiveCheckFailed;

    /**
     * A caller-assigned adapter takes precedence; otherwise the disk adapter created in the
     * constructor is used, so the result is never null while the reader is alive.
     */
    protected final TElCustomFileSystemAdapter currentFSAdapter() {
        TElCustomFileSystemAdapter result = null;
        if (FFileSystemAdapter != null) {
            result = FFileSystemAdapter;
        } else {
            result = FDefaultFSAdapter;
        }

        return result;
    }

    protected final void doProgress(long processedBytes, long totalBytes, TSBBoolean cancel) {
        // Cancel is cleared before the handler runs, so with no handler assigned the operation
        // always continues.
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        if (FOnProgress.method.code != null)
            FOnProgress.invoke(this, processedBytes, totalBytes, cancel);
    }

    protected final void doUserActionNeeded(int reason, String nonCriticalErrorMessage, TSBInteger action) {
        // The action is preset to 4098 before the handler runs. With no handler assigned, each
        // caller takes its 4098 branch: createExtractionFile cancels on an existing file or gives
        // up on a failed create, and internalExtract rethrows the error.
        TSBInteger.assign(4098).fpcDeepCopy(action);
        if (FOnUserActionNeeded.method.code != null)
            FOnUserActionNeeded.invoke(this, reason, nonCriticalErrorMessage, action);
    }

    protected final void doExtractionStreamNeeded(TElStream[] stream) {
        // In discard mode no output is needed, so the stream slot is left as it was.
        if (FDiscardOutput) return;

        if (FExtractionStream == null) {
            stream[0] = null;
            // A non-empty path wins over the event. Ownership is claimed only when
            // createExtractionFile did not stop extraction, because in that case it returns null
            // instead of a stream.
            if ((FExtractionPath == null ? 0 : FExtractionPath.length()) > 0) {
                stream[0] = createExtractionFile(FExtractionPath);
                if (!FEndExtract)
                    FOwnExtractionStream = true;
            } else if (FOnExtractionStreamNeeded.method.code != null) {
                FOwnExtractionStream = false;
                // The event's stream is also stored in FExtractionStream, so a retry in
                // internalExtract reaches the else branch below and reuses it instead of asking
                // again.
                stream[0] = FExtractionStream = FOnExtractionStreamNeeded.invoke(this);
            }
        } else
            FOwnExtractionStream = false;
    }

    protected final TElStream createExtractionFile(String extractionPath) {
        TElStream result = null;
        boolean ignore;
        TElCustomFileSystemAdapter fsAdapter;
        TSBInteger action = new TSBInteger();
        int err;

        TSBInteger.assign(0).fpcDeepCopy(action);

        fsAdapter = currentFSAdapter();

        // An existing file is reported first. With no handler the preset 4098 throws a
        // cancellation; 4097 or 4100 stop extraction quietly; 4099 goes on to open the file; any
        // other value is fatal.
        if (fsAdapter.fileExists(extractionPath)) {
            doUserActionNeeded(4098, "File already exists", action);
            if (TSBInteger.equal(action, 4098))
                throw new EElBZip2OperationCancelledError("File already exists");
            else {
                if ((TSBInteger.equal(action, 4097)) || (TSBInteger.equal(action, 4100))) {
                    FEndExtract = true;
                    return null;
                } else if (TSBInteger.not_equal(action, 4099))
                    throw new EElBZip2FatalError("Invalid action requested");
            }
        }

        // Retries opening the file until a stream is obtained, the user answers 4098 (ignore,
        // which ends in the fatal error below), or the user stops extraction with 4097 or 4100.
        while (true) {
            ignore = false;
            try {
                TElVFSOutputFileStream tmpVar = new TElVFSOutputFileStream();
                try {
                    err = fsAdapter.getFileStream(extractionPath, 4, TSBFileShareMode.ssmExclusive, tmpVar);
                    // The stream reference is taken from the wrapper before the wrapper itself is
                    // released in the finally block.
                    result = tmpVar.Stream;
                } finally {
                    Object[] tmpObj = new Object[]{tmpVar};
                    SBUtils.freeAndNil(tmpObj);
                }
                if (err != 0)
                    SBCustomFSAdapter.raiseVFSAdapterError(err, extractionPath);
            } catch (Exception e) {
                // When the shared handler returns true, the exception propagates unchanged without
                // asking the user.
                if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                    throw e;
                doUserActionNeeded(4099, "Cannot create file", action);

                if (TSBInteger.equal(action, 4098))
                    ignore = true;
                else if ((TSBInteger.equal(action, 4097)) || (TSBInteger.equal(action, 4100))) {
                    FEndExtract = true;
                    return null;
                } else if (TSBInteger.not_equal(action, 4099))
                    throw new EElBZip2FatalError("Invalid action requested");
            }

            // keep retrying until a stream is created or the user gives up
            if ((result != null) || ignore) {
                break;
            }
        }

        if (result != null)
            return result;
        else
            throw new EElBZip2FatalError("Cannot create file");
    }

    protected final void clearProcessingUnits() {
        int i;

        // Frees every unit and then empties the list, so the list never holds freed objects.
        int tempVar = FProcessingUnits.getCount() - 1;
        i = 0;
        if (i <= tempVar)
            do {
                ((TElArcProcessingUnit) FProcessingUnits.getItem(i)).Free();
                i++;
            } while (!(i > tempVar));
        FProcessingUnits.clear();
    }

    protected final void internalBeginExtraction(boolean discardOutput) {
        if (!discardOutput) {
            TElStream[] tmpVar = new TElStream[]{FExtractionStream};
            // The stream is passed through a one-slot array so doExtractionStreamNeeded can
            // replace it. A null result is an error unless the user chose to stop, which is
            // checked first.
            doExtractionStreamNeeded(tmpVar);
            FExtractionStream = tmpVar[0];
            if (FEndExtract) return;
            if (FExtractionStream == null)
                throw new EElBZip2Error("No output stream");
        }

        // Decompression always restarts from the first byte of the work stream, which allows an
        // attempt to be retried.
        FWorkStream.setPosition(0);

        clearProcessingUnits();
        // Adds an empty slot and then fills it, so index 0 holds the single decompressing unit
        // that the update and finish steps cast to.
        FProcessingUnits.add((byte[]) null);
        FProcessingUnits.setItem(0, new TElBZip2DecompressingUnit());
        ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(0)).setOutputStream(FExtractionStream);
        ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(0)).setVerbosity(FVerbosity);
        ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(0)).setSmall(FSmall);

        int i;
        int tempVar = FProcessingUnits.getCount() - 1;
        i = 0;
        if (i <= tempVar)
            do {
                ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(i)).initializeProcessing();
                i++;
            } while (!(i > tempVar));

        // In discard mode the unit's output is set to null only after initialization, so the data
        // is decoded but written nowhere.
        if (discardOutput)
            ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).setOutputStream(null);
        FProcessed = 0;
        // One 64 KiB buffer serves every read in internalUpdateExtraction.
        FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[65536], false, true);
    }

    protected final void internalUpdateExtraction() {
        TSBBoolean cancel = new TSBBoolean();
        int finalCount;
        int count[];
        int count2;

        // Reads at most 65536 bytes, or whatever remains. For example, with a compressed size of
        // 150000 and 131072 already processed, 18928 remains, so only 18928 bytes are read.
        finalCount = 65536;
        if (FCompressedSize - FProcessed < 65536)
            finalCount = (int) (FCompressedSize - FProcessed);
        count = new int[]{FWorkStream.read(FBuffer, 0, finalCount)};
        ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(0)).processBlock(FBuffer, 0, count);
        // The count is passed in an array, and FProcessed advances by whatever value it holds
        // after processBlock returns.
        count2 = count[0];
        FProcessed += count2;

        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        // The handler can set cancel; the resulting cancellation error passes through
        // internalExtract's handlers without a prompt.
        doProgress(FProcessed, FCompressedSize, cancel);

        if (TSBBoolean.assign(cancel))
            throw new EElBZip2OperationCancelledError("Synchronous operation has been cancelled");
    }

    protected final void internalFinishExtraction() {
        int i;

        // Finalizes every unit after all compressed bytes have been fed.
        int tempVar = FProcessingUnits.getCount() - 1;
        i = 0;
        if (i <= tempVar)
            do {
                ((TElBZip2DecompressingUnit) FProcessingUnits.getItem(i)).finalizeProcessing();
                i++;
            } while (!(i > tempVar));

        FProcessingUnits.getCount();
    }

    protected final void internalExtract() {
        TSBInteger action = new TSBInteger();
        TSBBoolean cancel = new TSBBoolean();
        int err;
        long outputStart = -1;
        TSBInteger.assign(0).fpcDeepCopy(action);
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        FEndExtract = false;

        // When an archive check is running and has already failed, extraction does nothing.
        if ((FCheckingArchive) && FArchiveCheckFailed) return;

        // Each pass is one full attempt. The cancel flag here actually means "repeat": the pass
        // ends the loop when it leaves the flag false.
        while (true) {
            try {
                TSBBoolean.assign(true).fpcDeepCopy(cancel);
                try {
                    internalBeginExtraction(FDiscardOutput);
                    // A stream not owned by this reader is reused across attempts, so each retry
                    // writes again from where the first attempt started.
                    if (!FDiscardOutput && !FOwnExtractionStream && (FExtractionStream != null))
                        outputStart = restartOutput(FExtractionStream, outputStart);
                    // FEndExtract means the user chose to stop while the output was being opened;
                    // err 2 makes the method return after cleanup.
                    if (!FEndExtract) {
                        while (FCompressedSize > FProcessed)
                            internalUpdateExtraction();
                        internalFinishExtraction();
                        err = 0;
                    } else
                        err = 2;
                } finally {
                    // Runs whether the attempt succeeded or failed, so a retry starts with fresh
                    // units. A stream created from the path is freed and nulled, so the next
                    // attempt creates it again.
                    clearProcessingUnits();
                    if (FOwnExtractionStream)
                        if (FExtractionStream != null) {
                            Object[] tmpObj = new Object[]{FExtractionStream};
                            SBUtils.freeAndNil(tmpObj);
                            FExtractionStream = (TElStream) tmpObj[0];
                        }
                }

                if (err != 0)
                    return;

                TSBBoolean.assign(false).fpcDeepCopy(cancel);
            } catch (EElBZip2OperationCancelledError e) {
                throw e;
            } catch (EElBZip2FatalError e) {
                throw e;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                    throw e;
                // Answer 4099 sets the flag and repeats the attempt; 4097 clears it and ends
                // quietly, discarding the error; any other answer, including the preset value when
                // no handler is assigned, rethrows.
                doUserActionNeeded(4097, e.getMessage(), action);
                if (TSBInteger.equal(action, 4099))
                    TSBBoolean.assign(true).fpcDeepCopy(cancel);
                else if (TSBInteger.equal(action, 4097))
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                else
                    throw e; // abort, report error
            }

            if (TSBBoolean.not(cancel))
                break;
        }
    }

    @Override
    public void Destroy() {
        // Closing first frees an owned work stream and lets the adapter close its files.
        if (getOpened())
            close();

        Object[] tmpObj;

        tmpObj = new Object[]{FProcessingUnits};
        SBUtils.freeAndNil(tmpObj);
        FProcessingUnits = (ArrayList) tmpObj[0];

        // Only the default adapter is freed; a caller-assigned adapter is just dropped, and
        // FExtractionStream is nulled without being freed.
        tmpObj = new Object[]{FDefaultFSAdapter};
        SBUtils.freeAndNil(tmpObj);
        FDefaultFSAdapter = (TElCustomFileSystemAdapter) tmpObj[0];

        byte[][] tmpArr = new byte[1][];

        system.fpc_initialize_array_dynarr(tmpArr, 0);

        tmpArr[0] = FBuffer;
        SBUtils.releaseArray(tmpArr);
        FBuffer = tmpArr[0];
        String[] tmpStr = new String[1];

        system.fpc_initialize_array_unicodestring(tmpStr, 0);

        tmpStr[0] = FExtractionPath;
        SBUtils.releaseString(tmpStr);
        FExtractionPath = tmpStr[0];

        FFileSystemAdapter = null;
        FExtractionStream = null;
        super.Destroy();
    }

    /**
     * Resets state and clears the event handlers by copying empty event values over them. Archive
     * errors are ignored by default.
     */
    public TElBZip2Reader(TSBBaseObject Owner) {
        FWorkStream = null;

        FDiscardOutput = false;
        FOwnStream = false;
        FOpened = false;
        FIsReadOnly = false;

        TSBBzip2ProgressEvent tmpFPC = new TSBBzip2ProgressEvent();
        tmpFPC.fpcDeepCopy(FOnProgress);

        FProcessingUnits = new ArrayList();

        FDefaultFSAdapter = new TElDiskFileSystemAdapter();

        FCompressedSize = 0;
        FVerbosity = 0;
        FSmall = false;

        FIgnoreArchiveErrors = true;

        FExtractionPath = "";
        FExtractionStream = null;
        TSBBzip2ExtractionStreamNeededEvent tmpFPC2 = new TSBBzip2ExtractionStreamNeededEvent();
        tmpFPC2.fpcDeepCopy(FOnExtractionStreamNeeded);

        TSBBzip2UserActionNeededEvent tmpFPC3 = new TSBBzip2UserActionNeededEvent();
        tmpFPC3.fpcDeepCopy(FOnUserActionNeeded);
        FCheckingArchive = false;
        FArchiveCheckFailed = false;
    }

    @Override
    public void open(String FileName, boolean ReadOnly) {
        // Throws before anything is opened when the license key does not include the needed
        // package.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if ((1 - ((long) SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
            SBArcBase.tickCounter();

        TElCustomFileSystemAdapter fsAdapter = currentFSAdapter();

        int err;
        // A writable open asks the adapter for exclusive sharing; a read-only open denies writers
        // only. Any nonzero adapter error is raised as an exception.
        if (!ReadOnly) {
            TElVFSOutputFileStream tmpVar2 = new TElVFSOutputFileStream();
            try {
                err = fsAdapter.getFileStream(FileName, 3, TSBFileShareMode.ssmExclusive, tmpVar2);
                FWorkStream = tmpVar2.Stream;
            } finally {
                Object[] tmpObj = new Object[]{tmpVar2};
                SBUtils.freeAndNil(tmpObj);
            }
            if (err != 0)
                SBCustomFSAdapter.raiseVFSAdapterError(err, FileName);
        } else {
            TElVFSOutputFileStream tmpVar3 = new TElVFSOutputFileStream();
            try {
                err = fsAdapter.getFileStream(FileName, 1, TSBFileShareMode.ssmDenyWrite, tmpVar3);
                FWorkStream = tmpVar3.Stream;
            } finally {
                Object[] tmpObj = new Object[]{tmpVar3};
                SBUtils.freeAndNil(tmpObj);
            }
            if (err != 0)
                SBCustomFSAdapter.raiseVFSAdapterError(err, FileName);
        }

        // The whole stream size becomes the compressed size, which is the upper bound of the
        // extraction loop.
        FCompressedSize = SBStreams.streamSize(FWorkStream);
        FIsReadOnly = ReadOnly;
        // The reader opened this stream, so close frees it.
        FOwnStream = true;
        FOpened = true;
    }

    @Override
    public void open(TElStream Stream) {
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if ((1 - ((long) SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0)
            SBArcBase.tickCounter();

        // The caller keeps ownership of the stream, so close leaves it open.
        FWorkStream = Stream;
        FCompressedSize = SBStreams.streamSize(FWorkStream);
        FIsReadOnly = false; // consider stream not readonly
        FOwnStream = false; // user has already created stream
        FOpened = true;
    }

    @Override
    public void close() {
        // Does nothing when the reader is not opened, so calling it twice is harmless.
        if (FOpened) {
            if (FOwnStream) {
                Object[] tmpObj = new Object[]{FWorkStream};
                SBUtils.freeAndNil(tmpObj);
                FWorkStream = (TElStream) tmpObj[0];

                FOwnStream = false;
            }

            FOpened = false;

            // Asks the current adapter to close every file it still has open.
            currentFSAdapter().closeAllFiles();
        }
    }

    public final void extract(String extractionPath) {
        if (FNewArchive)
            throw new EElBZip2Error("Can't extract from new archive");

        // Clearing the stream makes doExtractionStreamNeeded use the path, or the event when the
        // path is empty or null.
        FExtractionStream = null;

        if ((extractionPath == null ? 0 : extractionPath.length()) <= 0)
            FExtractionPath = "";
        else {
            FExtractionPath = extractionPath;
            // The path must name a file: a directory path is rejected before any output is
            // created.
            if (SBStrUtils.pathIsDirectory(extractionPath))
                throw new EElBZip2FatalError("Not correctly set output file");
        }

        internalExtract();
    }

    public final void extract(TElStream extractionStream) {
        if (FNewArchive)
            throw new EElBZip2Error("Can't extract from new archive");

        // With the path cleared, a non-null stream is used as is and is not owned; a null stream
        // falls back to the stream-needed event.
        FExtractionPath = "";
        FExtractionStream = extractionStream;
        internalExtract();
    }

    /**
     * Returns a copy, so changing the result does not change the stored handler.
     */
    public final TSBBzip2ProgressEvent getOnProgress_2() {
        TSBBzip2ProgressEvent temp = new TSBBzip2ProgressEvent();
        FOnProgress.fpcDeepCopy(temp);
        return temp;
    }

    /**
     * The value is copied through a temporary before it is stored, so the stored handler is
     * separate from the argument.
     */
    public final void setOnProgress(TSBBzip2ProgressEvent value) {
        TSBBzip2ProgressEvent tmpFPC = new TSBBzip2ProgressEvent();
        value.fpcDeepCopy(tmpFPC);

        tmpFPC.fpcDeepCopy(FOnProgress);
    }

    public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) {
        // A null value restores the default disk adapter through currentFSAdapter.
        FFileSystemAdapter = value;
    }

    public boolean getSmall() {
        return FSmall;
    }

    public void setSmall(boolean value) {
        FSmall = value;
    }

    /**
     * Set by open from the full size of the work stream; zero before any open.
     */
    public long getCompressedSize() {
        return FCompressedSize;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFileSystemAdapter;
    }

    public boolean getIgnoreArchiveErrors() {
        return FIgnoreArchiveErrors;
    }

    public void setIgnoreArchiveErrors(boolean value) {
        FIgnoreArchiveErrors = value;
    }

    public TSBBZip2ArchiveErrorEvent getOnArchiveError() {
        TSBBZip2ArchiveErrorEvent temp = new TSBBZip2ArchiveErrorEvent();
        FOnArchiveError.fpcDeepCopy(temp);
        return temp;
    }

    /**
     * Copies the handler into the stored field rather than keeping the argument's reference.
     */
    public void setOnArchiveError(TSBBZip2ArchiveErrorEvent value) {
        value.fpcDeepCopy(FOnArchiveError);
    }

    public TSBBzip2ExtractionStreamNeededEvent getOnExtractionStreamNeeded() {
        TSBBzip2ExtractionStreamNeededEvent temp = new TSBBzip2ExtractionStreamNeededEvent();
        FOnExtractionStreamNeeded.fpcDeepCopy(temp);
        return temp;
    }

    public void setOnExtractionStreamNeeded(TSBBzip2ExtractionStreamNeededEvent value) {
        value.fpcDeepCopy(FOnExtractionStreamNeeded);
    }

    public TSBBzip2UserActionNeededEvent getOnUserActionNeeded() {
        TSBBzip2UserActionNeededEvent temp = new TSBBzip2UserActionNeededEvent();
        FOnUserActionNeeded.fpcDeepCopy(temp);
        return temp;
    }

    public void setOnUserActionNeeded(TSBBzip2UserActionNeededEvent value) {
        value.fpcDeepCopy(FOnUserActionNeeded);
    }

    /**
     * Sets the same defaults as the owner-taking constructor, after the base constructor runs.
     */
    public TElBZip2Reader() {
        super();
        FWorkStream = null;

        FDiscardOutput = false;
        FOwnStream = false;
        FOpened = false;
        FIsReadOnly = false;
        TSBBzip2ProgressEvent tmpFPC = new TSBBzip2ProgressEvent();
        tmpFPC.fpcDeepCopy(FOnProgress);

        FProcessingUnits = new ArrayList();

        FDefaultFSAdapter = new TElDiskFileSystemAdapter();

        FCompressedSize = 0;
        FVerbosity = 0;
        FSmall = false;
        FIgnoreArchiveErrors = true;
        FExtractionPath = "";
        FExtractionStream = null;
        TSBBzip2ExtractionStreamNeededEvent tmpFPC2 = new TSBBzip2ExtractionStreamNeededEvent();
        tmpFPC2.fpcDeepCopy(FOnExtractionStreamNeeded);
        TSBBzip2UserActionNeededEvent tmpFPC3 = new TSBBzip2UserActionNeededEvent();
        tmpFPC3.fpcDeepCopy(FOnUserActionNeeded);
        FDiscardOutput = false;
        FCheckingArchive = false;
        FArchiveCheckFailed = false;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
