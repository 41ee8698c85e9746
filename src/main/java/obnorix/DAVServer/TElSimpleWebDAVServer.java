/*
 * Runs a WebDAV server on top of the SSL server base: the class holds request event handlers,
 * authentication and lock settings, and two file system adapters, one for documents and one for
 * metadata. The constructor wires the default document adapter's file-tag callbacks into a
 * resource storage built over both adapters, and a timer periodically flushes that storage while
 * the server is active. Both roots must be set to different non-empty paths before
 * setActive(true), or activation throws. Socket connections run on TElSimpleWebDAVServerThread
 * instances, and processGenericRequest drives one such thread directly for a request that has no
 * socket, registering it in the shared connection list only for the duration of the call.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTimer;
import obnorix.Base.TElVFSDeleteFileTagEvent;
import obnorix.Base.TElVFSReadFileTagEvent;
import obnorix.Base.TElVFSWriteFileTagEvent;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.HTTPServer.EElSimpleHTTPSServerError;
import obnorix.HTTPServer.TElHTTPSUsers;
import obnorix.HTTPServer.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.SSLServer.TElSimpleSSLServer;

/**
 * Most behaviour is delegated: each connection thread reads the settings and handlers stored here,
 * and this class chooses which adapter and lock list are current and owns the defaults it creates.
 */
public class TElSimpleWebDAVServer extends TElSimpleSSLServer {
    /**
     * Every handler field starts as an empty event object and is never replaced. Setters write
     * into the existing object through fpcDeepCopy, and getters return a new object filled from
     * it.
     */
    protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleHTTPSServerAuthAttemptEvent();
    protected TSBSimpleWebDAVQueryQuotaEvent FOnQueryQuota = new TSBSimpleWebDAVQueryQuotaEvent();
    protected TSBSimpleWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBSimpleWebDAVBeforeRequestEvent();
    protected TSBSimpleWebDAVPreparedHeadersEvent FOnPreparedHeaders = new TSBSimpleWebDAVPreparedHeadersEvent();

    /**
     * Custom requests, locks, collections, calendars, renames, copies and removals each have a
     * before, main and after handler in this order of fields.
     */
    protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
    protected TSBWebDAVCustomRequestEvent FOnCustomRequest = new TSBWebDAVCustomRequestEvent();
    protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();
    
    protected TSBWebDAVBeforeLockResourceEvent FOnBeforeLockResource = new TSBWebDAVBeforeLockResourceEvent();
    protected TSBWebDAVLockResourceEvent FOnLockResource = new TSBWebDAVLockResourceEvent();
    protected TSBWebDAVAfterLockResourceEvent FOnAfterLockResource = new TSBWebDAVAfterLockResourceEvent();
    
    protected TSBWebDAVBeforeRefreshLockEvent FOnBeforeRefreshLock = new TSBWebDAVBeforeRefreshLockEvent();
    protected TSBWebDAVRefreshLockEvent FOnRefreshLock = new TSBWebDAVRefreshLockEvent();
    protected TSBWebDAVAfterRefreshLockEvent FOnAfterRefreshLock = new TSBWebDAVAfterRefreshLockEvent();
    
    protected TSBWebDAVBeforeUnlockResourceEvent FOnBeforeUnlockResource = new TSBWebDAVBeforeUnlockResourceEvent();
    protected TSBWebDAVUnlockResourceEvent FOnUnlockResource = new TSBWebDAVUnlockResourceEvent();
    protected TSBWebDAVAfterUnlockResourceEvent FOnAfterUnlockResource = new TSBWebDAVAfterUnlockResourceEvent();
    
    protected TSBWebDAVBeforeCreateCollectionEvent FOnBeforeCreateCollection = new TSBWebDAVBeforeCreateCollectionEvent();
    protected TSBWebDAVCreateCollectionEvent FOnCreateCollection = new TSBWebDAVCreateCollectionEvent();
    protected TSBWebDAVAfterCreateCollectionEvent FOnAfterCreateCollection = new TSBWebDAVAfterCreateCollectionEvent();
    
    protected TSBWebDAVBeforeCreateCalendarEvent FOnBeforeCreateCalendar = new TSBWebDAVBeforeCreateCalendarEvent();
    protected TSBWebDAVCreateCalendarEvent FOnCreateCalendar = new TSBWebDAVCreateCalendarEvent();
    protected TSBWebDAVAfterCreateCalendarEvent FOnAfterCreateCalendar = new TSBWebDAVAfterCreateCalendarEvent();
    
    protected TSBWebDAVBeforeRenameResourceEvent FOnBeforeRenameResource = new TSBWebDAVBeforeRenameResourceEvent();
    protected TSBWebDAVRenameResourceEvent FOnRenameResource = new TSBWebDAVRenameResourceEvent();
    protected TSBWebDAVAfterRenameResourceEvent FOnAfterRenameResource = new TSBWebDAVAfterRenameResourceEvent();
    
    protected TSBWebDAVBeforeCopyResourceEvent FOnBeforeCopyResource = new TSBWebDAVBeforeCopyResourceEvent();
    protected TSBWebDAVCopyResourceEvent FOnCopyResource = new TSBWebDAVCopyResourceEvent();
    protected TSBWebDAVAfterCopyResourceEvent FOnAfterCopyResource = new TSBWebDAVAfterCopyResourceEvent();
    
    protected TSBWebDAVBeforeRemoveResourceEvent FOnBeforeRemoveResource = new TSBWebDAVBeforeRemoveResourceEvent();
    protected TSBWebDAVRemoveResourceEvent FOnRemoveResource = new TSBWebDAVRemoveResourceEvent();
    protected TSBWebDAVAfterRemoveResourceEvent FOnAfterRemoveResource = new TSBWebDAVAfterRemoveResourceEvent();
    
    /**
     * Downloads and uploads have two more hooks than the other groups: a per-chunk read or write
     * handler and a completed handler between the main and after events.
     */
    protected TSBWebDAVBeforeDownloadResourceEvent FOnBeforeDownloadResource = new TSBWebDAVBeforeDownloadResourceEvent();
    protected TSBWebDAVDownloadResourceEvent FOnDownloadResource = new TSBWebDAVDownloadResourceEvent();
    protected TSBWebDAVReadResourceEvent FOnReadResource = new TSBWebDAVReadResourceEvent();
    protected TSBWebDAVDownloadResourceCompletedEvent FOnDownloadResourceCompleted = new TSBWebDAVDownloadResourceCompletedEvent();
    protected TSBWebDAVAfterDownloadResourceEvent FOnAfterDownloadResource = new TSBWebDAVAfterDownloadResourceEvent();
    
    protected TSBWebDAVBeforeUploadResourceEvent FOnBeforeUploadResource = new TSBWebDAVBeforeUploadResourceEvent();
    protected TSBWebDAVUploadResourceEvent FOnUploadResource = new TSBWebDAVUploadResourceEvent();
    protected TSBWebDAVWriteResourceEvent FOnWriteResource = new TSBWebDAVWriteResourceEvent();
    protected TSBWebDAVUploadResourceCompletedEvent FOnUploadResourceCompleted = new TSBWebDAVUploadResourceCompletedEvent();
    protected TSBWebDAVAfterUploadResourceEvent FOnAfterUploadResource = new TSBWebDAVAfterUploadResourceEvent();

    /**
     * Listing and property handlers; property writes and reads each have before and after hooks,
     * while property removal has a single handler.
     */
    protected TSBWebDAVListSubresourcesEvent FOnListSubresources = new TSBWebDAVListSubresourcesEvent();
    protected TSBWebDAVListPropertiesEvent FOnListProperties = new TSBWebDAVListPropertiesEvent();
    
    protected TSBWebDAVBeforeWritePropertiesEvent FOnBeforeWriteProperties = new TSBWebDAVBeforeWritePropertiesEvent();
    protected TSBWebDAVWritePropertyEvent FOnWriteProperty = new TSBWebDAVWritePropertyEvent();
    protected TSBWebDAVAfterWritePropertiesEvent FOnAfterWriteProperties = new TSBWebDAVAfterWritePropertiesEvent();

    protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();
    protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
    protected TSBWebDAVAfterReadPropertiesEvent FOnAfterReadProperties = new TSBWebDAVAfterReadPropertiesEvent();

    protected TSBWebDAVRemovePropertyEvent FOnRemoveProperty = new TSBWebDAVRemovePropertyEvent();
    
    /**
     * The realm is also pushed into FUsers by the constructor and by setAuthRealm, so the two stay
     * equal only if the realm is changed through setAuthRealm.
     */
    protected String FAuthRealm = "ObnoRix WebDAV Server";

    /**
     * Both schemes are off by default. This class only stores the flags, through their getters and
     * setters, and does not read them itself.
     */
    protected boolean FAuthBasic = false;
    protected boolean FAuthDigest = false;
    /**
     * Only stored and exposed here; no code in this class interprets the value or checks its
     * range.
     */
    protected int FAuthDigestExpire = 20;

    /**
     * Needs a long: 4100000000 is above the int maximum of 2147483647. It is returned by
     * getDefaultLockTimeout and is not read elsewhere in this class.
     */
    protected long FDefaultLockTimeout = 4100000000L;

    /**
     * Lock behaviour flags: infinity is off and both lock kinds are published by default. This
     * class reads none of them.
     */
    protected boolean FAllowInfinity = false;
    protected boolean FPublishExclusiveLocks = true;
    protected boolean FPublishSharedLocks = true;

    protected boolean FDeleteWithProperties = false;
    
    /**
     * Caller-supplied adapters and lock list; null means the matching default is used, as chosen
     * by currentFSAdapter, currentMetaFSAdapter and currentLockList. Destroy does not free these,
     * so the caller keeps ownership.
     */
    protected TElCustomFileSystemAdapter FFSAdapter = null;
    protected TElCustomFileSystemAdapter FMetaFSAdapter = null;
    protected TElWebDAVCustomLockList FLockList = null;
    
    /**
     * Created with the instance and freed in Destroy; used whenever FLockList is null.
     */
    protected TElWebDAVCustomLockList FDefaultLockList = new TElWebDAVMemoryLockList();
  
    /**
     * Created in the constructor with this server as owner, and freed in Destroy, after which
     * getUsers and setAuthRealm must not be used.
     */
    protected TElHTTPSUsers FUsers;
    protected TElDiskFileSystemAdapter FDefaultFSAdapter;
    protected TElCustomFileSystemAdapter FDefaultMetaFSAdapter;
  
    /**
     * Built once in the constructor over the adapters current at that moment; later adapter
     * changes reach it only if it is a TElWebDAVDiskResourceStorage.
     */
    protected TElWebDAVCustomResourceStorage FResourceStorage;
    protected TElTimer FMetaFlushTimer;
    /**
     * Order matters: the adapters and their tag handlers must exist before the resource storage is
     * built from them. Because FFSAdapter and FMetaFSAdapter are still null here, the storage
     * starts on the two default adapters.
     */
    public TElSimpleWebDAVServer() {
        super();
        FUsers = new TElHTTPSUsers(this);
        FUsers.setAuthRealm(FAuthRealm);
        
        FDefaultFSAdapter = new TElDiskFileSystemAdapter();
       	FDefaultMetaFSAdapter = new TElDiskFileSystemAdapter();
    
        // file tags of the document adapter are kept in the resource storage
        FDefaultFSAdapter.setOnWriteFileTag(new TElVFSWriteFileTagEvent(this,"doWriteFileTag", new Class[] {TObject.class,String.class,String.class,String.class,TSBInteger.class}));
        // Each tag event is given this object, a handler name and parameter types. The name and
        // type arrays must match doWriteFileTag, doReadFileTag and doDeleteFileTag below, so
        // renaming those methods or changing their parameters breaks the binding.
        FDefaultFSAdapter.setOnReadFileTag(new TElVFSReadFileTagEvent(this,"doReadFileTag", new Class[] {TObject.class,String.class,String.class,TSBString.class,TSBInteger.class}));
        // Only the default document adapter gets these handlers. An adapter installed later with
        // setFileSystemAdapter receives no tag callbacks from this class.
        FDefaultFSAdapter.setOnDeleteFileTag(new TElVFSDeleteFileTagEvent(this,"doDeleteFileTag", new Class[] {TObject.class,String.class,String.class,TSBInteger.class}));
      
        // Document and metadata adapters are passed in that order; the metadata adapter is the one
        // holding the tag values written through the handlers above.
        FResourceStorage = new TElWebDAVDiskResourceStorage(currentFSAdapter(), currentMetaFSAdapter());
        
        FMetaFlushTimer = new TElTimer();
        FMetaFlushTimer.setRecreateThreads(true);
        // Same value that getMetadataFlushTimeout later reports; setMetadataFlushTimeout changes
        // it.
        FMetaFlushTimer.setInterval(600000);
        // The tick goes to doFlushMetadata, which ignores ticks while the server is inactive.
        FMetaFlushTimer.setOnTimer(new TNotifyEvent(this, "doFlushMetadata", new Class[] {TObject.class}));
        
    }
    /**
     * Frees only objects this class created: the timer, user list, both default adapters, the
     * default lock list and the resource storage. Caller-supplied adapters and lock list are left
     * alone.
     */
    public void Destroy() {
        // The timer is disabled first so its flush callback is not started while the objects it
        // uses are being released.
        FMetaFlushTimer.setEnabled(false);
        // freeAndNil takes a one-element array so it can clear the slot, and the cleared slot is
        // copied back into the field; the same pattern repeats for each owned object.
        Object[] tempObject0 = new Object[]{FMetaFlushTimer};
        SBUtils.freeAndNil(tempObject0);
        FMetaFlushTimer = (TElTimer) tempObject0[0];
        Object[] tempObject1 = new Object[]{FUsers};
        SBUtils.freeAndNil(tempObject1);
        FUsers = (TElHTTPSUsers) tempObject1[0];
        Object[] tempObject2 = new Object[]{FDefaultFSAdapter};
        SBUtils.freeAndNil(tempObject2);
        FDefaultFSAdapter = (TElDiskFileSystemAdapter) tempObject2[0];
        Object[] tempObject3 = new Object[]{FDefaultMetaFSAdapter};
        SBUtils.freeAndNil(tempObject3);
        FDefaultMetaFSAdapter = (TElCustomFileSystemAdapter) tempObject3[0];
        Object[] tempObject4 = new Object[]{FDefaultLockList};
        SBUtils.freeAndNil(tempObject4);
        FDefaultLockList = (TElWebDAVCustomLockList) tempObject4[0];
        Object[] tempObject5 = new Object[]{FResourceStorage};
        SBUtils.freeAndNil(tempObject5);
        FResourceStorage = (TElWebDAVCustomResourceStorage) tempObject5[0];
        {
            String[] tempRef0 = new String[1];
            system.fpc_initialize_array_unicodestring(tempRef0, 0);
            tempRef0[0] = FAuthRealm;
            SBUtils.releaseString(tempRef0);
            FAuthRealm = tempRef0[0];
        }
        
        // Called last so the base server shuts down after this class's own objects are gone.
        super.Destroy();
    }
    
    /**
     * The null check lets a flush run safely after Destroy has cleared FResourceStorage.
     */
    public final void flushMetadata() {
        if (FResourceStorage != null)
            FResourceStorage.flush();
    }
    
    /**
     * Timer callback: a tick that arrives while the server is inactive does nothing, so metadata
     * is flushed only during operation or by a direct flushMetadata call.
     */
    final protected void doFlushMetadata(TObject Sender) {
        if (getActive()) {
            flushMetadata();
        }
    }
    
    /**
     * Makes every connection thread a TElSimpleWebDAVServerThread, which getResponseHeader relies
     * on when it casts the looked-up thread.
     */
    protected TElTCPServerClientThread createSessionThread() {
        TElSimpleWebDAVServerThread this_ = new TElSimpleWebDAVServerThread();
        return this_;
    }
    
    /**
     * Activation needs both roots non-empty and not equal; a null root counts as length 0. For
     * example docs "/srv/dav" with meta "/srv/dav" throws, while meta "/srv/dav/meta" passes
     * because only equality is checked. Deactivation always proceeds without checks.
     */
    public void setActive(boolean value) {
        if (value) {
            if ((getDocumentRoot() == null ? 0 : getDocumentRoot().length()) != 0 && (getMetadataRoot() == null ? 0 : getMetadataRoot().length()) != 0 && !SBStrUtils.stringEquals(getDocumentRoot(), getMetadataRoot())) {
                
                {
                    // The flush timer is started before the base server is activated, and on the
                    // deactivation path it is stopped before the base server goes down.
                    FMetaFlushTimer.setEnabled(value);
                    
                    super.setActive(value);
                    
                }
            } else {
                throw new EElWebDAVServerError("Both documents and metadata folders should be set and should not be equal");
            }
        } else {
            {
                FMetaFlushTimer.setEnabled(value);
                
                super.setActive(value);
                
            }
        }
    }
    
    /**
     * Roots are not stored in this class; they are read from and written to whichever adapter is
     * current. A root set on the default adapter is therefore not carried over when a custom
     * adapter is installed later.
     */
    public final String getDocumentRoot() {
        return currentFSAdapter().getBasePath();
    }
    
    public final void setDocumentRoot(String value) {
        currentFSAdapter().setBasePath(value);
    }
    
    public final String getMetadataRoot() {
        return currentMetaFSAdapter().getBasePath();
    }
    
    public final void setMetadataRoot(String value) {
        currentMetaFSAdapter().setBasePath(value);
    }
    
    /**
     * Passing null falls back to the default adapter through currentFSAdapter. Any other storage
     * type keeps its old adapter.
     */
    public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) {
        FFSAdapter = value;
        
        if (FResourceStorage instanceof TElWebDAVDiskResourceStorage) {
            ((TElWebDAVDiskResourceStorage) (FResourceStorage)).setFSAdapter(currentFSAdapter());
        }
        
    }
    
    /**
     * Same rules as setFileSystemAdapter, applied to the metadata side and to the storage's
     * metadata adapter.
     */
    public final void setMetaFileSystemAdapter(TElCustomFileSystemAdapter value) {
        FMetaFSAdapter = value;
        if (FResourceStorage instanceof TElWebDAVDiskResourceStorage) {
            ((TElWebDAVDiskResourceStorage) (FResourceStorage)).setMetaFSAdapter(currentMetaFSAdapter());
        }
    }
    
    /**
     * The flush timeout is the timer's interval itself, so both accessors act on FMetaFlushTimer
     * directly.
     */
    public final int getMetadataFlushTimeout() {
        return FMetaFlushTimer.getInterval();
    }
    
    public final void setMetadataFlushTimeout(int value) {
        FMetaFlushTimer.setInterval(value);
    }
    
    /**
     * All three tag handlers pass the URL through urlRemoveSlash before using it as the storage
     * key, so writes, reads and deletes for one file meet on the same entry.
     */
    protected final void doWriteFileTag(TObject Sender, String FileURL, String Key, String Value, TSBInteger ResultCode) {
        FResourceStorage.write(SBWebDAVCommon.urlRemoveSlash(FileURL), Key, Value);
        // ResultCode is a holder object, so the code is returned by copying a new TSBInteger into
        // it. The write reports 0 whenever storage.write returns; an exception from the storage
        // propagates to the adapter instead.
        TSBInteger.assign(0/* 0x0 */).fpcDeepCopy(ResultCode);
    }
    
    protected final void doReadFileTag(TObject Sender, String FileURL, String Key, TSBString Value, TSBInteger ResultCode) {
        // A false result from the storage yields the nonzero code below, otherwise 0; Value is
        // filled by the storage itself.
        if (FResourceStorage.read(SBWebDAVCommon.urlRemoveSlash(FileURL), Key, Value) == false) {
            TSBInteger.assign(103454).fpcDeepCopy(ResultCode);
        } else {
            TSBInteger.assign(0/* 0x0 */).fpcDeepCopy(ResultCode);
        }
    }
    
    /**
     * Reports 0 after the delete whatever the storage did, as long as it did not throw.
     */
    protected final void doDeleteFileTag(TObject Sender, String FileURL, String Key, TSBInteger ResultCode) {
        FResourceStorage.delete(SBWebDAVCommon.urlRemoveSlash(FileURL), Key);
        TSBInteger.assign(0/* 0x0 */).fpcDeepCopy(ResultCode);
    }
    
    /**
     * Looks the thread up under the read side of FConnectionsAccess and releases it in finally,
     * even when the ID is unknown and the error is thrown. The long ID is narrowed to int, so
     * 4294967297 becomes 1.
     */
    public final String getResponseHeader(long ConnectionID, String HeaderName) {
        String result;
        
        FConnectionsAccess.waitToRead();
        try {
            TElSimpleWebDAVServerThread ServerThread = (TElSimpleWebDAVServerThread) (getClientThreadByIDNoLock((int)ConnectionID));
            if (ServerThread == null) {
                throw new EElSimpleHTTPSServerError("Wrong connection ID");
            }
            result = ServerThread.getResponseHeader(HeaderName);
        } finally {
            FConnectionsAccess.done();
        }
        return result;
    }
    
    /**
     * Runs one request without a socket: a temporary thread is owned by this server, set up, and
     * switched to no keep-alive and no SSL. It is registered in the connection list and map while
     * it works, then removed and freed in finally even if processing throws.
     */
    public final byte[] processGenericRequest(long ConnectionID, byte[] RequestData) {
        byte[] result;
        
        TElSimpleWebDAVServerThread ServerThread = new TElSimpleWebDAVServerThread();
        String ConnectionKey = null;
        try {
            ServerThread.setOwner(this);
            ServerThread.setup();
            
            ServerThread.getDAVServer().FHTTPSServer.setAllowKeepAlive(false);
            ServerThread.getDAVServer().FHTTPSServer.setSSLMode(false);
            FConnectionsAccess.waitToWrite();
            try {
                // The map key comes from FCurrentConnectionId, not from the ConnectionID argument,
                // which goes only to the thread.
                ConnectionKey = SBStrUtils.intToStr(FCurrentConnectionId);
                FConnections.add_2(ServerThread);
                // If the map refuses the key, for example when it is already taken, the key is
                // cleared so the cleanup below does not remove another thread's entry.
                if (!FConnectionsMap.add(ConnectionKey, ServerThread))
                    ConnectionKey = null;
            } finally {
                FConnectionsAccess.done();
            }
            
            result = ServerThread.processGenericRequest(ConnectionID, RequestData);
        } finally {
            // Unregistering takes the write lock again, separately from the registration above,
            // and always happens before the thread is freed.
            FConnectionsAccess.waitToWrite();
            try {
                FConnections.remove(ServerThread);
                if (ConnectionKey != null)
                    FConnectionsMap.remove(ConnectionKey);
            } finally {
                FConnectionsAccess.done();
            }
            Object[] tempObject6 = new Object[]{ServerThread};
            SBUtils.freeAndNil(tempObject6);
            ServerThread = (TElSimpleWebDAVServerThread) tempObject6[0];
        }
        return result;
    }
    
    /**
     * Stream form of the method above with the same register, process, unregister and free
     * sequence. The response goes to OutputStream instead of being returned.
     */
    public final void processGenericRequest(long ConnectionID, String RequestName, TElStream InputStream, TElStream OutputStream) {
        TElSimpleWebDAVServerThread ServerThread = new TElSimpleWebDAVServerThread();
        String ConnectionKey = null;
        try {
            ServerThread.setOwner(this);
            ServerThread.setup();
            
            ServerThread.getDAVServer().FHTTPSServer.setAllowKeepAlive(false);
            ServerThread.getDAVServer().FHTTPSServer.setSSLMode(false);
            FConnectionsAccess.waitToWrite();
            try {
                ConnectionKey = SBStrUtils.intToStr(FCurrentConnectionId);
                FConnections.add_2(ServerThread);
                if (!FConnectionsMap.add(ConnectionKey, ServerThread))
                    ConnectionKey = null;
            } finally {
                FConnectionsAccess.done();
            }
            
            ServerThread.processGenericRequest(ConnectionID, RequestName, InputStream, OutputStream);
        } finally {
            FConnectionsAccess.waitToWrite();
            try {
                FConnections.remove(ServerThread);
                if (ConnectionKey != null)
                    FConnectionsMap.remove(ConnectionKey);
            } finally {
                FConnectionsAccess.done();
            }
            Object[] tempObject7 = new Object[]{ServerThread};
            SBUtils.freeAndNil(tempObject7);
            ServerThread = (TElSimpleWebDAVServerThread) tempObject7[0];
        }
    }
    
    /**
     * A null custom adapter selects the default. getFileSystemAdapter returns only the custom
     * field and can be null, while this method never returns null unless the default itself has
     * been freed.
     */
    final protected TElCustomFileSystemAdapter currentFSAdapter() {
        TElCustomFileSystemAdapter result;
        
        if (FFSAdapter != null)
            result = FFSAdapter;
        else 
            result = FDefaultFSAdapter;
        return result;
    }
    
    /**
     * Same fallback for locks: FLockList when set, else the default memory list created with the
     * instance.
     */
    final protected TElWebDAVCustomLockList currentLockList() {
        TElWebDAVCustomLockList result;
        
        if (FLockList != null)
            result = FLockList;
        else 
            result = FDefaultLockList;
        return result;
    }
    
    /**
     * Metadata counterpart of currentFSAdapter, also used for the metadata root accessors.
     */
    final protected TElCustomFileSystemAdapter currentMetaFSAdapter() {
        TElCustomFileSystemAdapter result;
        
        if (FMetaFSAdapter != null)
            result = FMetaFSAdapter;
        else 
            result = FDefaultMetaFSAdapter;
        return result;
    }
    
    /**
     * Has an empty body and runs once, from the static block at the end of the class.
     */
    public static void fpc_init_typed_consts_helper() {
        
        
    }

    public boolean getAllowInfinity() {
        return FAllowInfinity;
    }
    
    public boolean getAuthBasic() {
        return FAuthBasic;
    }
    
    public boolean getAuthDigest() {
        return FAuthDigest;
    }
    
    public int getAuthDigestExpire() {
        return FAuthDigestExpire;
    }
    
    public String getAuthRealm() {
        return FAuthRealm;
    }
    
    public long getDefaultLockTimeout() {
        return FDefaultLockTimeout;
    }
    
    public boolean getDeleteWithProperties() {
        return FDeleteWithProperties;
    }
    
    /**
     * Returns only the caller-supplied adapter, so null here means the default disk adapter is in
     * use.
     */
    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFSAdapter;
    }
    
    /**
     * Null means the default lock list is in use; use currentLockList for the list actually
     * applied.
     */
    public TElWebDAVCustomLockList getLockList() {
        return FLockList;
    }
    
    public TElCustomFileSystemAdapter getMetaFileSystemAdapter() {
        return FMetaFSAdapter;
    }
    
    /**
     * Each getter of this form returns a new event object filled from the stored field by
     * fpcDeepCopy. To install a handler, pass an event to the matching setter.
     */
    public TSBWebDAVAfterCopyResourceEvent getOnAfterCopyResource() {
        TSBWebDAVAfterCopyResourceEvent tempRef1 = new TSBWebDAVAfterCopyResourceEvent();
        FOnAfterCopyResource.fpcDeepCopy(tempRef1);
        return tempRef1;
    }
    
    public TSBWebDAVAfterCreateCalendarEvent getOnAfterCreateCalendar() {
        TSBWebDAVAfterCreateCalendarEvent tempRef2 = new TSBWebDAVAfterCreateCalendarEvent();
        FOnAfterCreateCalendar.fpcDeepCopy(tempRef2);
        return tempRef2;
    }
    
    public TSBWebDAVAfterCreateCollectionEvent getOnAfterCreateCollection() {
        TSBWebDAVAfterCreateCollectionEvent tempRef3 = new TSBWebDAVAfterCreateCollectionEvent();
        FOnAfterCreateCollection.fpcDeepCopy(tempRef3);
        return tempRef3;
    }
    
    public TSBWebDAVAfterCustomRequestEvent getOnAfterCustomRequest() {
        TSBWebDAVAfterCustomRequestEvent tempRef4 = new TSBWebDAVAfterCustomRequestEvent();
        FOnAfterCustomRequest.fpcDeepCopy(tempRef4);
        return tempRef4;
    }
    
    public TSBWebDAVAfterDownloadResourceEvent getOnAfterDownloadResource() {
        TSBWebDAVAfterDownloadResourceEvent tempRef5 = new TSBWebDAVAfterDownloadResourceEvent();
        FOnAfterDownloadResource.fpcDeepCopy(tempRef5);
        return tempRef5;
    }
    
    public TSBWebDAVAfterLockResourceEvent getOnAfterLockResource() {
        TSBWebDAVAfterLockResourceEvent tempRef6 = new TSBWebDAVAfterLockResourceEvent();
        FOnAfterLockResource.fpcDeepCopy(tempRef6);
        return tempRef6;
    }
    
    public TSBWebDAVAfterReadPropertiesEvent getOnAfterReadProperties() {
        TSBWebDAVAfterReadPropertiesEvent tempRef7 = new TSBWebDAVAfterReadPropertiesEvent();
        FOnAfterReadProperties.fpcDeepCopy(tempRef7);
        return tempRef7;
    }
    
    public TSBWebDAVAfterRefreshLockEvent getOnAfterRefreshLock() {
        TSBWebDAVAfterRefreshLockEvent tempRef8 = new TSBWebDAVAfterRefreshLockEvent();
        FOnAfterRefreshLock.fpcDeepCopy(tempRef8);
        return tempRef8;
    }
    
    public TSBWebDAVAfterRemoveResourceEvent getOnAfterRemoveResource() {
        TSBWebDAVAfterRemoveResourceEvent tempRef9 = new TSBWebDAVAfterRemoveResourceEvent();
        FOnAfterRemoveResource.fpcDeepCopy(tempRef9);
        return tempRef9;
    }
    
    public TSBWebDAVAfterRenameResourceEvent getOnAfterRenameResource() {
        TSBWebDAVAfterRenameResourceEvent tempRef10 = new TSBWebDAVAfterRenameResourceEvent();
        FOnAfterRenameResource.fpcDeepCopy(tempRef10);
        return tempRef10;
    }
    
    public TSBWebDAVAfterUnlockResourceEvent getOnAfterUnlockResource() {
        TSBWebDAVAfterUnlockResourceEvent tempRef11 = new TSBWebDAVAfterUnlockResourceEvent();
        FOnAfterUnlockResource.fpcDeepCopy(tempRef11);
        return tempRef11;
    }
    
    public TSBWebDAVAfterUploadResourceEvent getOnAfterUploadResource() {
        TSBWebDAVAfterUploadResourceEvent tempRef12 = new TSBWebDAVAfterUploadResourceEvent();
        FOnAfterUploadResource.fpcDeepCopy(tempRef12);
        return tempRef12;
    }
    
    public TSBWebDAVAfterWritePropertiesEvent getOnAfterWriteProperties() {
        TSBWebDAVAfterWritePropertiesEvent tempRef13 = new TSBWebDAVAfterWritePropertiesEvent();
        FOnAfterWriteProperties.fpcDeepCopy(tempRef13);
        return tempRef13;
    }
    
    /**
     * Authentication-attempt handler, kept here next to the user list and auth flags.
     */
    public TSBSimpleHTTPSServerAuthAttemptEvent getOnAuthAttempt() {
        TSBSimpleHTTPSServerAuthAttemptEvent tempRef14 = new TSBSimpleHTTPSServerAuthAttemptEvent();
        FOnAuthAttempt.fpcDeepCopy(tempRef14);
        return tempRef14;
    }
    
    public TSBWebDAVBeforeCopyResourceEvent getOnBeforeCopyResource() {
        TSBWebDAVBeforeCopyResourceEvent tempRef15 = new TSBWebDAVBeforeCopyResourceEvent();
        FOnBeforeCopyResource.fpcDeepCopy(tempRef15);
        return tempRef15;
    }
    
    public TSBWebDAVBeforeCreateCalendarEvent getOnBeforeCreateCalendar() {
        TSBWebDAVBeforeCreateCalendarEvent tempRef16 = new TSBWebDAVBeforeCreateCalendarEvent();
        FOnBeforeCreateCalendar.fpcDeepCopy(tempRef16);
        return tempRef16;
    }
    
    public TSBWebDAVBeforeCreateCollectionEvent getOnBeforeCreateCollection() {
        TSBWebDAVBeforeCreateCollectionEvent tempRef17 = new TSBWebDAVBeforeCreateCollectionEvent();
        FOnBeforeCreateCollection.fpcDeepCopy(tempRef17);
        return tempRef17;
    }
    
    public TSBWebDAVBeforeCustomRequestEvent getOnBeforeCustomRequest() {
        TSBWebDAVBeforeCustomRequestEvent tempRef18 = new TSBWebDAVBeforeCustomRequestEvent();
        FOnBeforeCustomRequest.fpcDeepCopy(tempRef18);
        return tempRef18;
    }
    
    public TSBWebDAVBeforeDownloadResourceEvent getOnBeforeDownloadResource() {
        TSBWebDAVBeforeDownloadResourceEvent tempRef19 = new TSBWebDAVBeforeDownloadResourceEvent();
        FOnBeforeDownloadResource.fpcDeepCopy(tempRef19);
        return tempRef19;
    }
    
    public TSBWebDAVBeforeLockResourceEvent getOnBeforeLockResource() {
        TSBWebDAVBeforeLockResourceEvent tempRef20 = new TSBWebDAVBeforeLockResourceEvent();
        FOnBeforeLockResource.fpcDeepCopy(tempRef20);
        return tempRef20;
    }
    
    public TSBWebDAVBeforeReadPropertiesEvent getOnBeforeReadProperties() {
        TSBWebDAVBeforeReadPropertiesEvent tempRef21 = new TSBWebDAVBeforeReadPropertiesEvent();
        FOnBeforeReadProperties.fpcDeepCopy(tempRef21);
        return tempRef21;
    }
    
    public TSBWebDAVBeforeRefreshLockEvent getOnBeforeRefreshLock() {
        TSBWebDAVBeforeRefreshLockEvent tempRef22 = new TSBWebDAVBeforeRefreshLockEvent();
        FOnBeforeRefreshLock.fpcDeepCopy(tempRef22);
        return tempRef22;
    }
    
    public TSBWebDAVBeforeRemoveResourceEvent getOnBeforeRemoveResource() {
        TSBWebDAVBeforeRemoveResourceEvent tempRef23 = new TSBWebDAVBeforeRemoveResourceEvent();
        FOnBeforeRemoveResource.fpcDeepCopy(tempRef23);
        return tempRef23;
    }
    
    public TSBWebDAVBeforeRenameResourceEvent getOnBeforeRenameResource() {
        TSBWebDAVBeforeRenameResourceEvent tempRef24 = new TSBWebDAVBeforeRenameResourceEvent();
        FOnBeforeRenameResource.fpcDeepCopy(tempRef24);
        return tempRef24;
    }
    
    /**
     * Returned as a new object on each call, like every event getter below.
     */
    public TSBSimpleWebDAVBeforeRequestEvent getOnBeforeRequest() {
        TSBSimpleWebDAVBeforeRequestEvent tempRef25 = new TSBSimpleWebDAVBeforeRequestEvent();
        FOnBeforeRequest.fpcDeepCopy(tempRef25);
        return tempRef25;
    }
    
    public TSBWebDAVBeforeUnlockResourceEvent getOnBeforeUnlockResource() {
        TSBWebDAVBeforeUnlockResourceEvent tempRef26 = new TSBWebDAVBeforeUnlockResourceEvent();
        FOnBeforeUnlockResource.fpcDeepCopy(tempRef26);
        return tempRef26;
    }
    
    public TSBWebDAVBeforeUploadResourceEvent getOnBeforeUploadResource() {
        TSBWebDAVBeforeUploadResourceEvent tempRef27 = new TSBWebDAVBeforeUploadResourceEvent();
        FOnBeforeUploadResource.fpcDeepCopy(tempRef27);
        return tempRef27;
    }
    
    public TSBWebDAVBeforeWritePropertiesEvent getOnBeforeWriteProperties() {
        TSBWebDAVBeforeWritePropertiesEvent tempRef28 = new TSBWebDAVBeforeWritePropertiesEvent();
        FOnBeforeWriteProperties.fpcDeepCopy(tempRef28);
        return tempRef28;
    }
    
    public TSBWebDAVCopyResourceEvent getOnCopyResource() {
        TSBWebDAVCopyResourceEvent tempRef29 = new TSBWebDAVCopyResourceEvent();
        FOnCopyResource.fpcDeepCopy(tempRef29);
        return tempRef29;
    }
    
    public TSBWebDAVCreateCalendarEvent getOnCreateCalendar() {
        TSBWebDAVCreateCalendarEvent tempRef30 = new TSBWebDAVCreateCalendarEvent();
        FOnCreateCalendar.fpcDeepCopy(tempRef30);
        return tempRef30;
    }
    
    public TSBWebDAVCreateCollectionEvent getOnCreateCollection() {
        TSBWebDAVCreateCollectionEvent tempRef31 = new TSBWebDAVCreateCollectionEvent();
        FOnCreateCollection.fpcDeepCopy(tempRef31);
        return tempRef31;
    }
    
    public TSBWebDAVCustomRequestEvent getOnCustomRequest() {
        TSBWebDAVCustomRequestEvent tempRef32 = new TSBWebDAVCustomRequestEvent();
        FOnCustomRequest.fpcDeepCopy(tempRef32);
        return tempRef32;
    }
    
    public TSBWebDAVDownloadResourceEvent getOnDownloadResource() {
        TSBWebDAVDownloadResourceEvent tempRef33 = new TSBWebDAVDownloadResourceEvent();
        FOnDownloadResource.fpcDeepCopy(tempRef33);
        return tempRef33;
    }
    
    public TSBWebDAVDownloadResourceCompletedEvent getOnDownloadResourceCompleted() {
        TSBWebDAVDownloadResourceCompletedEvent tempRef34 = new TSBWebDAVDownloadResourceCompletedEvent();
        FOnDownloadResourceCompleted.fpcDeepCopy(tempRef34);
        return tempRef34;
    }
    
    public TSBWebDAVListPropertiesEvent getOnListProperties() {
        TSBWebDAVListPropertiesEvent tempRef35 = new TSBWebDAVListPropertiesEvent();
        FOnListProperties.fpcDeepCopy(tempRef35);
        return tempRef35;
    }
    
    public TSBWebDAVListSubresourcesEvent getOnListSubresources() {
        TSBWebDAVListSubresourcesEvent tempRef36 = new TSBWebDAVListSubresourcesEvent();
        FOnListSubresources.fpcDeepCopy(tempRef36);
        return tempRef36;
    }
    
    public TSBWebDAVLockResourceEvent getOnLockResource() {
        TSBWebDAVLockResourceEvent tempRef37 = new TSBWebDAVLockResourceEvent();
        FOnLockResource.fpcDeepCopy(tempRef37);
        return tempRef37;
    }
    
    /**
     * Handler for prepared response headers, returned in the same new-object form.
     */
    public TSBSimpleWebDAVPreparedHeadersEvent getOnPreparedHeaders() {
        TSBSimpleWebDAVPreparedHeadersEvent tempRef38 = new TSBSimpleWebDAVPreparedHeadersEvent();
        FOnPreparedHeaders.fpcDeepCopy(tempRef38);
        return tempRef38;
    }
    
    public TSBSimpleWebDAVQueryQuotaEvent getOnQueryQuota() {
        TSBSimpleWebDAVQueryQuotaEvent tempRef39 = new TSBSimpleWebDAVQueryQuotaEvent();
        FOnQueryQuota.fpcDeepCopy(tempRef39);
        return tempRef39;
    }
    
    public TSBWebDAVReadPropertyEvent getOnReadProperty() {
        TSBWebDAVReadPropertyEvent tempRef40 = new TSBWebDAVReadPropertyEvent();
        FOnReadProperty.fpcDeepCopy(tempRef40);
        return tempRef40;
    }
    
    public TSBWebDAVReadResourceEvent getOnReadResource() {
        TSBWebDAVReadResourceEvent tempRef41 = new TSBWebDAVReadResourceEvent();
        FOnReadResource.fpcDeepCopy(tempRef41);
        return tempRef41;
    }
    
    public TSBWebDAVRefreshLockEvent getOnRefreshLock() {
        TSBWebDAVRefreshLockEvent tempRef42 = new TSBWebDAVRefreshLockEvent();
        FOnRefreshLock.fpcDeepCopy(tempRef42);
        return tempRef42;
    }
    
    public TSBWebDAVRemovePropertyEvent getOnRemoveProperty() {
        TSBWebDAVRemovePropertyEvent tempRef43 = new TSBWebDAVRemovePropertyEvent();
        FOnRemoveProperty.fpcDeepCopy(tempRef43);
        return tempRef43;
    }
    
    public TSBWebDAVRemoveResourceEvent getOnRemoveResource() {
        TSBWebDAVRemoveResourceEvent tempRef44 = new TSBWebDAVRemoveResourceEvent();
        FOnRemoveResource.fpcDeepCopy(tempRef44);
        return tempRef44;
    }
    
    public TSBWebDAVRenameResourceEvent getOnRenameResource() {
        TSBWebDAVRenameResourceEvent tempRef45 = new TSBWebDAVRenameResourceEvent();
        FOnRenameResource.fpcDeepCopy(tempRef45);
        return tempRef45;
    }
    
    public TSBWebDAVUnlockResourceEvent getOnUnlockResource() {
        TSBWebDAVUnlockResourceEvent tempRef46 = new TSBWebDAVUnlockResourceEvent();
        FOnUnlockResource.fpcDeepCopy(tempRef46);
        return tempRef46;
    }
    
    public TSBWebDAVUploadResourceEvent getOnUploadResource() {
        TSBWebDAVUploadResourceEvent tempRef47 = new TSBWebDAVUploadResourceEvent();
        FOnUploadResource.fpcDeepCopy(tempRef47);
        return tempRef47;
    }
    
    public TSBWebDAVUploadResourceCompletedEvent getOnUploadResourceCompleted() {
        TSBWebDAVUploadResourceCompletedEvent tempRef48 = new TSBWebDAVUploadResourceCompletedEvent();
        FOnUploadResourceCompleted.fpcDeepCopy(tempRef48);
        return tempRef48;
    }
    
    public TSBWebDAVWritePropertyEvent getOnWriteProperty() {
        TSBWebDAVWritePropertyEvent tempRef49 = new TSBWebDAVWritePropertyEvent();
        FOnWriteProperty.fpcDeepCopy(tempRef49);
        return tempRef49;
    }
    
    public TSBWebDAVWriteResourceEvent getOnWriteResource() {
        TSBWebDAVWriteResourceEvent tempRef50 = new TSBWebDAVWriteResourceEvent();
        FOnWriteResource.fpcDeepCopy(tempRef50);
        return tempRef50;
    }
    
    public boolean getPublishExclusiveLocks() {
        return FPublishExclusiveLocks;
    }
    
    public boolean getPublishSharedLocks() {
        return FPublishSharedLocks;
    }
    
    /**
     * Returns the owned user list itself; it is freed by Destroy and must not be used afterwards.
     */
    public TElHTTPSUsers getUsers() {
        return FUsers;
    }
    
    public void setAllowInfinity(boolean value) {
        FAllowInfinity = value;
    }
    
    public void setAuthBasic(boolean value) {
        FAuthBasic = value;
    }
    
    public void setAuthDigest(boolean value) {
        FAuthDigest = value;
    }
    
    /**
     * Accepts any int without validation.
     */
    public void setAuthDigestExpire(int value) {
        FAuthDigestExpire = value;
    }
    
    /**
     * The field is updated and the new realm is passed on to the user list.
     */
    public void setAuthRealm(String value) {
        FAuthRealm = value;
        // The realm is pushed to FUsers at once, so this relies on FUsers existing, which holds
        // from construction until Destroy.
        FUsers.setAuthRealm(value);
    }
    
    /**
     * Accepts any long, including values above the int range such as the default.
     */
    public void setDefaultLockTimeout(long value) {
        FDefaultLockTimeout = value;
    }
    
    public void setDeleteWithProperties(boolean value) {
        FDeleteWithProperties = value;
    }
    
    /**
     * Null restores the default list through currentLockList. The list passed in is not freed by
     * Destroy.
     */
    public final void setLockList(TElWebDAVCustomLockList value) {
        FLockList = value;
    }
    
    /**
     * Each setter of this form calls fpcDeepCopy on value with the stored field as target, so
     * value must not be null or a NullPointerException is thrown. The field object itself is kept.
     */
    public void setOnAfterCopyResource(TSBWebDAVAfterCopyResourceEvent value) {
        value.fpcDeepCopy(FOnAfterCopyResource);
    }
    
    public void setOnAfterCreateCalendar(TSBWebDAVAfterCreateCalendarEvent value) {
        value.fpcDeepCopy(FOnAfterCreateCalendar);
    }
    
    public void setOnAfterCreateCollection(TSBWebDAVAfterCreateCollectionEvent value) {
        value.fpcDeepCopy(FOnAfterCreateCollection);
    }
    
    public void setOnAfterCustomRequest(TSBWebDAVAfterCustomRequestEvent value) {
        value.fpcDeepCopy(FOnAfterCustomRequest);
    }
    
    public void setOnAfterDownloadResource(TSBWebDAVAfterDownloadResourceEvent value) {
        value.fpcDeepCopy(FOnAfterDownloadResource);
    }
    
    public void setOnAfterLockResource(TSBWebDAVAfterLockResourceEvent value) {
        value.fpcDeepCopy(FOnAfterLockResource);
    }
    
    public void setOnAfterReadProperties(TSBWebDAVAfterReadPropertiesEvent value) {
        value.fpcDeepCopy(FOnAfterReadProperties);
    }
    
    public void setOnAfterRefreshLock(TSBWebDAVAfterRefreshLockEvent value) {
        value.fpcDeepCopy(FOnAfterRefreshLock);
    }
    
    public void setOnAfterRemoveResource(TSBWebDAVAfterRemoveResourceEvent value) {
        value.fpcDeepCopy(FOnAfterRemoveResource);
    }
    
    public void setOnAfterRenameResource(TSBWebDAVAfterRenameResourceEvent value) {
        value.fpcDeepCopy(FOnAfterRenameResource);
    }
    
    public void setOnAfterUnlockResource(TSBWebDAVAfterUnlockResourceEvent value) {
        value.fpcDeepCopy(FOnAfterUnlockResource);
    }
    
    public void setOnAfterUploadResource(TSBWebDAVAfterUploadResourceEvent value) {
        value.fpcDeepCopy(FOnAfterUploadResource);
    }
    
    public void setOnAfterWriteProperties(TSBWebDAVAfterWritePropertiesEvent value) {
        value.fpcDeepCopy(FOnAfterWriteProperties);
    }
    
    /**
     * Like the other setters, this writes into the existing FOnAuthAttempt object rather than
     * replacing the field.
     */
    public void setOnAuthAttempt(TSBSimpleHTTPSServerAuthAttemptEvent value) {
        value.fpcDeepCopy(FOnAuthAttempt);
    }
    
    public void setOnBeforeCopyResource(TSBWebDAVBeforeCopyResourceEvent value) {
        value.fpcDeepCopy(FOnBeforeCopyResource);
    }
    
    public void setOnBeforeCreateCalendar(TSBWebDAVBeforeCreateCalendarEvent value) {
        value.fpcDeepCopy(FOnBeforeCreateCalendar);
    }
    
    public void setOnBeforeCreateCollection(TSBWebDAVBeforeCreateCollectionEvent value) {
        value.fpcDeepCopy(FOnBeforeCreateCollection);
    }
    
    public void setOnBeforeCustomRequest(TSBWebDAVBeforeCustomRequestEvent value) {
        value.fpcDeepCopy(FOnBeforeCustomRequest);
    }
    
    public void setOnBeforeDownloadResource(TSBWebDAVBeforeDownloadResourceEvent value) {
        value.fpcDeepCopy(FOnBeforeDownloadResource);
    }
    
    public void setOnBeforeLockResource(TSBWebDAVBeforeLockResourceEvent value) {
        value.fpcDeepCopy(FOnBeforeLockResource);
    }
    
    public void setOnBeforeReadProperties(TSBWebDAVBeforeReadPropertiesEvent value) {
        value.fpcDeepCopy(FOnBeforeReadProperties);
    }
    
    public void setOnBeforeRefreshLock(TSBWebDAVBeforeRefreshLockEvent value) {
        value.fpcDeepCopy(FOnBeforeRefreshLock);
    }
    
    public void setOnBeforeRemoveResource(TSBWebDAVBeforeRemoveResourceEvent value) {
        value.fpcDeepCopy(FOnBeforeRemoveResource);
    }
    
    public void setOnBeforeRenameResource(TSBWebDAVBeforeRenameResourceEvent value) {
        value.fpcDeepCopy(FOnBeforeRenameResource);
    }
    
    /**
     * Before-request handler, written into the existing field object.
     */
    public void setOnBeforeRequest(TSBSimpleWebDAVBeforeRequestEvent value) {
        value.fpcDeepCopy(FOnBeforeRequest);
    }
    
    public void setOnBeforeUnlockResource(TSBWebDAVBeforeUnlockResourceEvent value) {
        value.fpcDeepCopy(FOnBeforeUnlockResource);
    }
    
    public void setOnBeforeUploadResource(TSBWebDAVBeforeUploadResourceEvent value) {
        value.fpcDeepCopy(FOnBeforeUploadResource);
    }
    
    public void setOnBeforeWriteProperties(TSBWebDAVBeforeWritePropertiesEvent value) {
        value.fpcDeepCopy(FOnBeforeWriteProperties);
    }
    
    public void setOnCopyResource(TSBWebDAVCopyResourceEvent value) {
        value.fpcDeepCopy(FOnCopyResource);
    }
    
    public void setOnCreateCalendar(TSBWebDAVCreateCalendarEvent value) {
        value.fpcDeepCopy(FOnCreateCalendar);
    }
    
    public void setOnCreateCollection(TSBWebDAVCreateCollectionEvent value) {
        value.fpcDeepCopy(FOnCreateCollection);
    }
    
    public void setOnCustomRequest(TSBWebDAVCustomRequestEvent value) {
        value.fpcDeepCopy(FOnCustomRequest);
    }
    
    public void setOnDownloadResource(TSBWebDAVDownloadResourceEvent value) {
        value.fpcDeepCopy(FOnDownloadResource);
    }
    
    public void setOnDownloadResourceCompleted(TSBWebDAVDownloadResourceCompletedEvent value) {
        value.fpcDeepCopy(FOnDownloadResourceCompleted);
    }
    
    public void setOnListProperties(TSBWebDAVListPropertiesEvent value) {
        value.fpcDeepCopy(FOnListProperties);
    }
    
    public void setOnListSubresources(TSBWebDAVListSubresourcesEvent value) {
        value.fpcDeepCopy(FOnListSubresources);
    }
    
    public void setOnLockResource(TSBWebDAVLockResourceEvent value) {
        value.fpcDeepCopy(FOnLockResource);
    }
    
    public void setOnPreparedHeaders(TSBSimpleWebDAVPreparedHeadersEvent value) {
        value.fpcDeepCopy(FOnPreparedHeaders);
    }
    
    /**
     * Quota query handler, with the same non-null rule as the other event setters.
     */
    public void setOnQueryQuota(TSBSimpleWebDAVQueryQuotaEvent value) {
        value.fpcDeepCopy(FOnQueryQuota);
    }
    
    public void setOnReadProperty(TSBWebDAVReadPropertyEvent value) {
        value.fpcDeepCopy(FOnReadProperty);
    }
    
    public void setOnReadResource(TSBWebDAVReadResourceEvent value) {
        value.fpcDeepCopy(FOnReadResource);
    }
    
    public void setOnRefreshLock(TSBWebDAVRefreshLockEvent value) {
        value.fpcDeepCopy(FOnRefreshLock);
    }
    
    public void setOnRemoveProperty(TSBWebDAVRemovePropertyEvent value) {
        value.fpcDeepCopy(FOnRemoveProperty);
    }
    
    public void setOnRemoveResource(TSBWebDAVRemoveResourceEvent value) {
        value.fpcDeepCopy(FOnRemoveResource);
    }
    
    public void setOnRenameResource(TSBWebDAVRenameResourceEvent value) {
        value.fpcDeepCopy(FOnRenameResource);
    }
    
    public void setOnUnlockResource(TSBWebDAVUnlockResourceEvent value) {
        value.fpcDeepCopy(FOnUnlockResource);
    }
    
    public void setOnUploadResource(TSBWebDAVUploadResourceEvent value) {
        value.fpcDeepCopy(FOnUploadResource);
    }
    
    public void setOnUploadResourceCompleted(TSBWebDAVUploadResourceCompletedEvent value) {
        value.fpcDeepCopy(FOnUploadResourceCompleted);
    }
    
    public void setOnWriteProperty(TSBWebDAVWritePropertyEvent value) {
        value.fpcDeepCopy(FOnWriteProperty);
    }
    
    /**
     * Per-chunk write handler for uploads; it is grouped with the upload events.
     */
    public void setOnWriteResource(TSBWebDAVWriteResourceEvent value) {
        value.fpcDeepCopy(FOnWriteResource);
    }
    
    /**
     * Only stored; the lock publishing flags are read through their getters.
     */
    public void setPublishExclusiveLocks(boolean value) {
        FPublishExclusiveLocks = value;
    }
    
    public void setPublishSharedLocks(boolean value) {
        FPublishSharedLocks = value;
    }
    
    static {
        // Runs the empty helper once when the class is loaded.
        fpc_init_typed_consts_helper();
    }
}
