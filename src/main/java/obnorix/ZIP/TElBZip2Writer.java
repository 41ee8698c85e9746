/*
 * Builds a single-entry bzip2 stream from one input. The input is either an in-memory copy made by
 * add, or a stream supplied by the compression-stream handler when compression starts. The
 * compress overloads choose the output: a caller's stream, a newly created file, or the archive's
 * own work stream. internalCompress then runs beginCompression, repeated updateCompression and
 * finishCompression, which all share state through fields on the writer. The expected order is
 * createArchive or open, then add or a handler, then compress, then close to free the copied
 * input.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;

/**
 * Extends the reader so that an archive opened for reading can be recompressed into its own work
 * stream, not only into a new target.
 */
public class TElBZip2Writer extends TElBZip2Reader {
    /**
     * Position of the output stream when compression starts; zero when the work stream is
     * rewritten from its beginning.
     */
    protected long FOutputStreamBeginOffset;
    /**
     * True while the output is the archive's own work stream; compress(String) then leaves that
     * stream unfreed, and internalCompress rewinds it to offset 0.
     */
    protected boolean FSameArchive;
    protected TSBBZip2CompressionStreamNeededEvent FOnCompressionStreamNeeded = new TSBBZip2CompressionStreamNeededEvent();
    /**
     * Memory copy of the data given to add; the writer owns it, and close frees it.
     */
    protected TElStream FinputStream;
    protected TElStream FOutputStream;
    protected boolean FOwnOutputStream;
    /**
     * Stream that compression actually reads; finishCompression frees it only when
     * FOwnCompressionStream is set.
     */
    protected TElStream FCompressionStream;
    protected boolean FOwnCompressionStream;
    /**
     * Number of bytes to compress; add sets it, and beginCompression recomputes it from the chosen
     * stream.
     */
    protected long FFileSize;
    /**
     * Defaults to 6; it is checked against 1..9 only when compression starts, not in the setter.
     */
    protected int FCompressionLevel;
    /**
     * Defaults to 30; it is checked against 0..250 only when compression starts.
     */
    protected int FWorkFactor;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Picks the compression input, returned through the one-slot array. An added input
     * (FinputStream) takes precedence over the handler. The handler is called only when it has
     * code. If neither exists, the slot stays null, and beginCompression then throws "No input for
     * compression".
     */
    protected final void doCompressionStreamNeeded(TElStream [] VFileStream) {
        currentFSAdapter();
        VFileStream[0] = null;
        if (FinputStream == null) {
            if (FOnCompressionStreamNeeded.method.code!=null) {
                FOwnCompressionStream = false;
                VFileStream[0] = FOnCompressionStreamNeeded.invoke(this);
            }
        } else {
            FOwnCompressionStream = false;
            VFileStream[0] = FinputStream;
            // Rewinds the copy so that a repeated compress reads the whole input again;
            // beginCompression measures the size from this position.
            FinputStream.setPosition(0);
        }
    }
    /**
     * Starts with no streams and none owned, level 6 and work factor 30.
     */
    public TElBZip2Writer() {
        FNewArchive = false;
        FinputStream = null;
        FOutputStream = null;
        FOwnOutputStream = false;
        FCompressionStream = null;
        FOwnCompressionStream = false;
        TSBBZip2CompressionStreamNeededEvent eventVar1 = new TSBBZip2CompressionStreamNeededEvent();
        eventVar1.fpcDeepCopy(FOnCompressionStreamNeeded);
        FFileSize = 0;
        FCompressionLevel = 6;
        FWorkFactor = 30;
    }// constructor Create
    /**
     * Sets the same defaults as the parameterless constructor.
     */
    public TElBZip2Writer(TSBBaseObject AOwner) {
        FNewArchive = false;
        FinputStream = null;
        FOutputStream = null;
        FOwnOutputStream = false;
        FCompressionStream = null;
        FOwnCompressionStream = false;
        TSBBZip2CompressionStreamNeededEvent eventVar1 = new TSBBZip2CompressionStreamNeededEvent();
        eventVar1.fpcDeepCopy(FOnCompressionStreamNeeded);
        FFileSize = 0;
        FCompressionLevel = 6;
        FWorkFactor = 30;
    }// constructor Create
    /**
     * Drops the output and compression stream references without freeing them; the added input
     * copy is freed by close.
     */
    @Override public void Destroy() {
        FOutputStream = null;
        FCompressionStream = null;
        super.Destroy();          
    }// destructor Destroy;
    public final void createArchive() {
        SBUtils.checkLicenseKey();
        // Throws EElLicenseError when a license key is set but the package check fails.
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6)) {
            throw new EElLicenseError( "Your ObnoRix license key "+"doesn't enable the requested functionality. Please check if "+
                             "you have a license for the components that you are trying to use."  );
        }
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            SBArcBase.tickCounter();
        }
        // Marks a new, open archive with no input or output. Because getNewArchive is now true,
        // compress without a file or stream throws.
        FNewArchive = true;
        FOpened = true;
        FOwnOutputStream = false;
        FOutputStream = null;
        FinputStream = null;
    }// function createArchive
    /**
     * Opens through the reader and forgets any added input, so the next compression takes its
     * input from the handler.
     */
    @Override public void open(String FileName, boolean AutoCreate) {
        super.open(FileName, AutoCreate);          
        FinputStream = null;
    }// procedure open;
    /**
     * Same as the file overload: after opening, the input must come from the handler or a later
     * add.
     */
    @Override public void open(TElStream AStream) {
        super.open(AStream);          
        FinputStream = null;
    }// procedure open;
    /**
     * Loads a whole file into memory as the single input and returns true. If an input or work
     * stream already exists, doUserActionNeeded decides what happens. A response of 4098 throws,
     * 4099 replaces the input, and 4097 returns false. 4097 is also preset, so it applies if the
     * handler leaves the response unchanged. Any other response throws.
     */
    public final boolean add(String FileName) {
        boolean Result = false;
        TSBInteger Response = new TSBInteger();
        TElVFSOutputFileStream VStream = null;
        TElCustomFileSystemAdapter opt_vfsadapter1 = null;
        Result = false;
        if (FinputStream != null || FWorkStream != null) {
            TSBInteger.assign(4097).fpcDeepCopy(Response);
            doUserActionNeeded(4101, "Archive already contain a file", Response);
            if (TSBInteger.equal(Response, 4098)) {
                throw new EElBZip2Error("Archive already contain a file");
            } else if (TSBInteger.equal(Response, 4097)) {
                return Result;
            } else if (TSBInteger.not_equal(Response, 4099)) {
                throw new EElBZip2Error("Invalid action requested");
            }
        }
        opt_vfsadapter1 = currentFSAdapter();
        // A missing file is reported as "Invalid path" before any stream is opened.
        if (!opt_vfsadapter1.fileExists(FileName)) {
            throw new EElBZip2Error("Invalid path");
        }
        VStream = new TElVFSOutputFileStream();
        int intVar1 = 0;
        try {
            // Opens the file in mode 1 with write access denied to others; a nonzero code is
            // turned into an adapter error.
            intVar1 = opt_vfsadapter1.getFileStream(FileName, 1, TSBFileShareMode.ssmDenyWrite, VStream);
            if (intVar1 != 0) {
                SBCustomFSAdapter.raiseVFSAdapterError(intVar1, FileName);
            }
            FinputStream = new TElMemoryStream();
            // Copies the file into memory so the file stream can be freed in the finally block
            // below; compression then holds no open file handle.
            SBStreams.copyStream(VStream.Stream, FinputStream, 0, VStream.Stream.getLength(), true);
            FinputStream.setPosition(0);
        } finally {
            // Frees the inner file stream and its wrapper even when copying throws.
            if (VStream.Stream != null) {
                Object streamObj[] = {VStream.Stream};
                SBUtils.freeAndNil(streamObj);
            }
            Object tempObj[] = {VStream};
            SBUtils.freeAndNil(tempObj);
            VStream = (TElVFSOutputFileStream) tempObj[0];
        }
        // Records the copy's size, which getFileSize reports before compression starts.
        FFileSize = SBStreams.streamSize(FinputStream);
        return true;
    }// function add
    /**
     * Same conflict handling as add(String), then copies the caller's stream from offset 0 through
     * its length. Compression reads the memory copy, not the caller's stream.
     */
    public final boolean add(TElStream Stream) {
        boolean Result = false;
        TSBInteger Response = new TSBInteger();
        Result = false;
        if (FinputStream != null || FWorkStream != null) {
            TSBInteger.assign(4097).fpcDeepCopy(Response);
            doUserActionNeeded(4101, "Archive already contain a file", Response);
            if (TSBInteger.equal(Response, 4098)) {
                throw new EElBZip2Error("Archive already contain a file");
            } else if (TSBInteger.equal(Response, 4097)) {
                return Result;
            } else if (TSBInteger.not_equal(Response, 4099)) {
                throw new EElBZip2Error("Invalid action requested");
            }
        }
        FinputStream = new TElMemoryStream();
        SBStreams.copyStream(Stream, FinputStream, 0, Stream.getLength(), true);
        FinputStream.setPosition(0);
        FFileSize = SBStreams.streamSize(FinputStream);
        return true;
    }// function add
    /**
     * Writes to a caller's stream without taking ownership. A null stream, or the work stream
     * itself, means recompressing into the work stream. That path requires an opened archive that
     * is not new.
     */
    public void compress(TElStream OutputStream) {
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            SBArcBase.tickCounter();
        }
        if (OutputStream != null && OutputStream!=FWorkStream) {
            FSameArchive = false;
            FOutputStream = OutputStream;
            FOwnOutputStream = false;
        } else {
            if (!FOpened) {
                throw new EElBZip2FatalError("Archive is not opened");
            }
            if (getNewArchive()) {
                throw new EElBZip2FatalError("For the new archive must be specified file or stream");
            }
            FSameArchive = true;
            FOutputStream = FWorkStream;
        }
        try {
            internalCompress();
        } finally {
            // Only the reference is cleared; whoever owns the stream remains responsible for
            // freeing it.
            FOutputStream = null;
        }
    }// procedure compress;
    /**
     * A non-empty name creates a new output file that the writer owns and frees afterwards. A null
     * or empty name rewrites the work stream, with the same checks as the stream overload.
     */
    public void compress(String FileName) {
        TSBInteger Response = new TSBInteger();
        Object tempObj[] = new Object[1];
        TElVFSOutputFileStream VStream = null;
        if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) {
            SBArcBase.tickCounter();
        }
        // The response starts at 0, so an existing file is overwritten only if doUserActionNeeded
        // sets it to 4097. A response of 4098 throws "File already exists", and anything else
        // throws "Invalid action requested".
        TSBInteger.assign(0).fpcDeepCopy(Response);
        TElCustomFileSystemAdapter opt_vfsadapter1 = currentFSAdapter();
        if (((FileName == null) ? 0 : FileName.length()) != 0) {
            FSameArchive = false;
            if (opt_vfsadapter1.fileExists(FileName)) {
                doUserActionNeeded(4098, "File already exists", Response);
                if (TSBInteger.equal(Response, 4098)) {
                    throw new EElBZip2FatalError("File already exists");
                } else if (TSBInteger.not_equal(Response, 4097)) {
                    throw new EElBZip2FatalError("Invalid action requested");
                }
            }
            VStream = new TElVFSOutputFileStream();
            int intVar1 = 0;
            try {
                // Opens the file in mode 4 with exclusive sharing; the error code is checked only
                // after the wrapper is freed.
                intVar1 = opt_vfsadapter1.getFileStream(FileName, 4, TSBFileShareMode.ssmExclusive, VStream);
                FOutputStream = VStream.Stream;
            } finally {
                tempObj[0] = VStream;
                SBUtils.freeAndNil(tempObj);
                VStream = (TElVFSOutputFileStream) tempObj[0];
            }
            if (intVar1 != 0) {
                SBCustomFSAdapter.raiseVFSAdapterError(intVar1, FileName);
            }
            // Marks the new file stream as owned, matching the free in the finally block below.
            FOwnOutputStream = true;
        } else {
            if (!FOpened) {
                throw new EElBZip2FatalError("Archive is not opened");
            }
            if (getNewArchive()) {
                throw new EElBZip2FatalError("For the new archive must be specified file or stream");
            }
            FSameArchive = true;
            FOutputStream = FWorkStream;
        }
        try {
            internalCompress();
        } finally {
            // Frees the output only for a separate file; the work stream stays with the archive.
            if (!FSameArchive) {
                tempObj[0] = FOutputStream;
                SBUtils.freeAndNil(tempObj);
                FOutputStream = (TElStream) tempObj[0];
            }
        }
    }// procedure compress;
    /**
     * Recompresses into the archive's own work stream.
     */
    public void compress() {
        compress((TElStream)null);
    }// procedure compress;
    /**
     * Closes through the reader, clears the new-archive state, and frees the added input copy.
     */
    @Override public void close() {
        super.close();          
        FNewArchive = false;
        Object tempObj[] = new Object[1];
        if (FinputStream != null) {
            tempObj[0] = FinputStream;
            SBUtils.freeAndNil(tempObj);
            FinputStream = (TElStream) tempObj[0];
        }
    }//Close
    /**
     * Runs one full compression pass from the chosen input into FOutputStream, which the caller
     * must set first.
     */
    protected final void internalCompress() {
        final BZip2WriterFrame frame = new BZip2WriterFrame();
        frame.self = this;
        // Sizes the shared read buffer to 65536 bytes, the largest chunk updateCompression reads.
        frame.self.FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(frame.self.FBuffer, new byte[65536], false, true);
        if (!frame.self.FSameArchive) {
            long tempVar_long1 = frame.self.FOutputStream.getPosition();
            frame.self.FOutputStreamBeginOffset = tempVar_long1;
        } else {
            // The work stream is rewritten from its first byte, replacing its earlier content.
            frame.self.FOutputStreamBeginOffset = 0;
            long tempVar_long2 = 0;
            frame.self.FOutputStream.seek(tempVar_long2, TSBSeekOrigin.soFromBeginning);
        }
        beginCompression(frame);
        try {
            // Loops until the processed count reaches the size measured in beginCompression.
            while (frame.self.FFileSize > frame.self.FProcessed) {
                updateCompression(frame);
            }
        } finally {
            // Finishes the units and frees an owned input even when a chunk fails or the operation
            // is cancelled.
            finishCompression(frame);
        }
        // Cuts the output at the last written byte. For example, an old 10,000-byte work stream
        // that now receives 6,000 bytes ends at 6,000, with no stale tail.
        frame.self.FOutputStream.setLength(frame.self.FOutputStream.getPosition());
    }
    /**
     * Obtains the input, measures what is left to read, builds the compressing unit and resets the
     * processed count; the frame's self field is the writer.
     */
    public static final void beginCompression(final BZip2WriterFrame frame) {
        BZip2NestedFrame processingFrame = new BZip2NestedFrame();
        processingFrame.parent = frame;
        TElStream [] intStreamVar1 = {processingFrame.parent.self.FCompressionStream};
        processingFrame.parent.self.doCompressionStreamNeeded(intStreamVar1);
        processingFrame.parent.self.FCompressionStream = intStreamVar1[0];
        if (processingFrame.parent.self.FCompressionStream == null) {
            throw new EElBZip2Error("No input for compression");
        }
        // Size is length minus current position. For a rewound copy this is the whole copy; for a
        // handler stream at position 100 of 1,000, it is 900.
        processingFrame.parent.self.FFileSize = processingFrame.parent.self.FCompressionStream.getLength() - processingFrame.parent.self.FCompressionStream.getPosition();
        createCompressionProcessingUnits(processingFrame);
        processingFrame.parent.self.FProcessed = 0;
    }//beginCompression
    /**
     * Reads and compresses one chunk, then reports progress; a Cancel set by the progress handler
     * aborts by exception.
     */
    public static final void updateCompression(final BZip2WriterFrame frame) {
        int ldSize = 0;
        TSBBoolean Cancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        long tempVar_long1 = (long)65536;
        long tempVar_long2 = frame.self.FFileSize - frame.self.FProcessed;
        // The chunk is the smaller of 65536 and the remaining bytes. With 100,000 bytes the chunks
        // are 65536 and then 34464.
        long tempVar_long3 = ( tempVar_long1 > tempVar_long2 ? tempVar_long2 : tempVar_long1 );
        ldSize = (int)(tempVar_long3);
        int [] readSize = {frame.self.FCompressionStream.read(frame.self.FBuffer, 0, ldSize)};
        ((TElBZip2CompressingUnit)frame.self.FProcessingUnits.getItem(0)).processBlock(frame.self.FBuffer, 0, readSize);
        // Advances by the count left in readSize after processBlock, not by the requested size.
        frame.self.FProcessed = readSize[0] + frame.self.FProcessed;
        frame.self.doProgress(frame.self.FProcessed, frame.self.FFileSize, Cancel);
        if (TSBBoolean.assign(Cancel)) {
            throw new EElBZip2OperationCancelledError("Synchronous operation has been cancelled");
        }
    }//updateCompression
    public static final void finishCompression(final BZip2WriterFrame frame) {
        // Flushes every unit so its pending compressed data reaches the output.
        for (int tempVar_int1 = 0, tempVar_int2 = frame.self.FProcessingUnits.getCount() - 1; tempVar_int1 <= tempVar_int2; tempVar_int1++) {
            ((TElBZip2CompressingUnit)(frame.self.FProcessingUnits.getItem(tempVar_int1))).finalizeProcessing();
        }
        int tempVar_int3 = frame.self.FProcessingUnits.getCount() - 1;
        // Takes the compressed size from the last unit's written-data count.
        long tempVar_long4 = ((TElBZip2CompressingUnit)(frame.self.FProcessingUnits.getItem(tempVar_int3))).getWrittenData();
        frame.self.FCompressedSize = tempVar_long4;
        frame.self.clearProcessingUnits();
        // Frees the input only when the writer owns it; both paths in doCompressionStreamNeeded
        // mark it not owned.
        if (frame.self.FOwnCompressionStream && frame.self.FCompressionStream != null) {
            Object tempObj[] = {frame.self.FCompressionStream};
            SBUtils.freeAndNil(tempObj);
            frame.self.FCompressionStream = (TElStream) tempObj[0];
        }
    }//finishCompression
    /**
     * Validates the level and work factor, then installs exactly one compressing unit writing to
     * FOutputStream and initializes it.
     */
    public static final void createCompressionProcessingUnits(final BZip2NestedFrame frame) {
        frame.parent.self.clearProcessingUnits();
        if ((frame.parent.self.FCompressionLevel < 1) || (frame.parent.self.FCompressionLevel > 9)) {
            throw new EElBZip2Error("Invalid compression level");
        }
        if ((frame.parent.self.FWorkFactor < 0) || (frame.parent.self.FWorkFactor > 250)) {
            throw new EElBZip2Error("Invalid work factor");
        }
        // Adds an empty slot that the next line fills with the unit.
        frame.parent.self.FProcessingUnits.add((byte[]) null);
        frame.parent.self.FProcessingUnits.setItem(0, new TElBZip2CompressingUnit());
        ((TElBZip2CompressingUnit)frame.parent.self.FProcessingUnits.getItem(0)).setOutputStream(frame.parent.self.FOutputStream);
        ((TElBZip2CompressingUnit)frame.parent.self.FProcessingUnits.getItem(0)).setCompressionLevel(frame.parent.self.FCompressionLevel);
        ((TElBZip2CompressingUnit)frame.parent.self.FProcessingUnits.getItem(0)).setVerbosity(frame.parent.self.FVerbosity);
        ((TElBZip2CompressingUnit)frame.parent.self.FProcessingUnits.getItem(0)).setWorkFactor(frame.parent.self.FWorkFactor);
        // Initializes every installed unit before the first block is processed.
        for (int tempVar_int1 = 0, tempVar_int2 = frame.parent.self.FProcessingUnits.getCount() - 1; tempVar_int1 <= tempVar_int2; tempVar_int1++) {
            ((TElBZip2CompressingUnit)frame.parent.self.FProcessingUnits.getItem(tempVar_int1)).initializeProcessing();
        }
    }//createCompressionProcessingUnits

public static void fpc_init_typed_consts_helper()
{
 }
    public int getCompressionLevel() {
        return FCompressionLevel;
    }// function getCompressionLevel
    public long getFileSize() {
        return FFileSize;
    }// function getFileSize
    public boolean getNewArchive() {
        return FNewArchive;
    }// function getNewArchive
    /**
     * Returns a copy of the handler, so changing the returned object does not change the writer's
     * handler.
     */
    public TSBBZip2CompressionStreamNeededEvent getOnCompressionStreamNeeded() {
        TSBBZip2CompressionStreamNeededEvent temp = new TSBBZip2CompressionStreamNeededEvent();
        (FOnCompressionStreamNeeded).fpcDeepCopy(temp);
        return temp;
    }
    public int getWorkFactor() {
        return FWorkFactor;
    }// function getWorkFactor
    /**
     * Accepts any value; an out-of-range level fails only when compression starts.
     */
    public void setCompressionLevel(int RHS) {
        FCompressionLevel = RHS;
    }// procedure setCompressionLevel
    public void setOnCompressionStreamNeeded(final TSBBZip2CompressionStreamNeededEvent RHS) {
        ( RHS ).fpcDeepCopy( FOnCompressionStreamNeeded );
    }
    /**
     * Accepts any value; values outside 0..250 fail only when compression starts.
     */
    public void setWorkFactor(int RHS) {
        FWorkFactor = RHS;
    }// procedure setWorkFactor
}
