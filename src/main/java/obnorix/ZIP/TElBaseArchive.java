/*
 * Holds the archive state that subclasses share: the work stream and whether the archive owns it,
 * the opened and read-only flags, the directory root, the share mode for opening files, and a
 * progress handler. Subclasses supply the open and close operations.
 */
package obnorix.ZIP;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBProgressEvent;

public abstract class TElBaseArchive extends TSBBaseObject {
    
    protected boolean FDisposed;
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TElStream FWorkStream;
    protected boolean FOwnStream;
    protected boolean FOpened;
    protected boolean FIsReadOnly;
    protected TElArchiveDirectoryEntry FDirectory;
    protected TSBFileShareMode FFileShareMode;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Subclasses open a named file, creating it when AutoCreate allows.
     */
    public abstract void open(String FileName, boolean AutoCreate);
    public abstract void open(TElStream AStream);
    /**
     * Starts closed and writable, with no stream or directory, using exclusive sharing.
     */
    public TElBaseArchive() {
        TSBProgressEvent eventVar1 = new TSBProgressEvent();
        eventVar1.fpcDeepCopy(FOnProgress);
        FWorkStream = null;
        FOwnStream = false;
        FOpened = false;
        FIsReadOnly = false;
        FDirectory = null;
        FFileShareMode = TSBFileShareMode.ssmExclusive;
    }// constructor Create
    public TElBaseArchive(TSBBaseObject AOwner) {
        TSBProgressEvent eventVar1 = new TSBProgressEvent();
        eventVar1.fpcDeepCopy(FOnProgress);
        FWorkStream = null;
        FOwnStream = false;
        FOpened = false;
        FIsReadOnly = false;
        FDirectory = null;
        FFileShareMode = TSBFileShareMode.ssmExclusive;
    }// constructor Create
    /**
     * Drops the work stream and directory references without freeing them.
     */
    @Override public void Destroy() {
        FWorkStream = null;
        FDirectory = null;
        super.Destroy();          
    }// destructor Destroy;
    public abstract void close();
    /**
     * Notes on the first attempt where the output starts in a stream the reader does not own, and
     * on each retry goes back there; returns that start.
     */
    protected static long restartOutput(TElStream stream, long start) {
        // A negative start means none was recorded yet, so the stream's current position becomes
        // the start.
        if (start < 0)
            return stream.getPosition();
        // On a later call, the stream is moved back to the recorded start. For example, after
        // writing from 40 to 90, a call with 40 repositions to 40 and returns 40.
        stream.setPosition(start);
        return start;
    }
    public TSBFileShareMode getFileShareMode() {
        TSBFileShareMode Result = TSBFileShareMode.ssmExclusive;
        Result = FFileShareMode;
        return Result;
    }// function getFileShareMode
    public boolean getIsReadOnly() {
        return FIsReadOnly;
    }// function getIsReadOnly
    /**
     * Returns a copy of the progress handler, so changes to the returned object do not affect the
     * archive.
     */
    public final TSBProgressEvent getOnProgress() {
        TSBProgressEvent temp = new TSBProgressEvent();
        (FOnProgress).fpcDeepCopy(temp);
        return temp;
    }
    public boolean getOpened() {
        return FOpened;
    }// function getOpened
    public void setFileShareMode(TSBFileShareMode RHS) {
        FFileShareMode = RHS;
    }// procedure setFileShareMode
    public final void setOnProgress(final TSBProgressEvent RHS) {
        ( RHS ).fpcDeepCopy( FOnProgress );
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
