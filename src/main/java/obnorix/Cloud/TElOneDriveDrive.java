/*
 * Models one cloud drive as described by the Microsoft Graph drive API. load copies a drive JSON
 * object into fields for identity, description, authors, timestamps, type and quota, and refresh
 * re-fetches that JSON by id through the shared data storage and merges it in. The root folder and
 * the special folders are fetched lazily on first access, cached in fields owned by the drive, and
 * freed in Destroy; removeSpecialFolder drops a cached reference so that the next getter fetches
 * it again. Every request goes through getStorage, which fails once the storage reference is gone,
 * and each temporary JSON object is freed in a finally block.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * SBOneDriveDataStorage
 */
public class TElOneDriveDrive extends TSBBaseObject {
    /**
     * Lazily fetched folder caches: each stays null until its getter runs, is owned by this drive
     * and is freed in Destroy.
     */
    protected TElOneDriveFolder FAppRoot;
    protected TElOneDriveFolder FCameraRoll;
    protected TElOneDriveFolder FDocuments;
    protected TElOneDriveFolder FMusic;
    protected TElOneDriveFolder FPhotos;
    protected TElOneDriveFolder FRoot;
    /**
     * Not set by the constructor or by clear; it is only assigned when a loaded response has a
     * non-empty driveType, so it can stay null until then, and getSpecialFolder reads its ordinal.
     */
    protected TSBOneDriveDriveType FType;
    /**
     * Shared storage that performs every request; it is not freed here, only dropped in Destroy.
     */
    protected TElOneDriveDataStorage FStorage;
    protected String FCreatedBy;
    protected java.util.Date FCreated;
    protected String FDescription;
    /**
     * Once set, FId binds this object to one drive: clear keeps it, and load rejects JSON that
     * carries a different id.
     */
    protected String FId;
    protected String FLastModifiedBy;
    protected java.util.Date FLastModified;
    protected String FName;
    protected String FOwner;
    /**
     * Quota figures stay 0 until a response carries them; load parses them from strings.
     */
    protected long FQuotaDeleted;
    protected long FQuotaRemaining;
    protected TSBOneDriveQuotaState FQuotaState;
    protected long FQuotaTotal;
    protected long FQuotaUsed;
    protected String FWebUrl;
    
    /**
     * Starts with empty strings, empty dates, zero quotas and an unknown quota state; FType and
     * the folder caches stay unset.
     */
    public TElOneDriveDrive(TElOneDriveDataStorage storage) {
        super();
        FStorage = storage;
        FCreatedBy = SBStrUtils.EmptyString;
        FCreated = SBDateUtils.emptyDateTime();
        FDescription = SBStrUtils.EmptyString;
        FId = SBStrUtils.EmptyString;
        FLastModifiedBy = SBStrUtils.EmptyString;
        FLastModified = SBDateUtils.emptyDateTime();
        FName = SBStrUtils.EmptyString;
        FOwner = SBStrUtils.EmptyString;
        FQuotaDeleted = 0;
        FQuotaRemaining = 0;
        FQuotaState = TSBOneDriveQuotaState.odqUnknown;
        FQuotaTotal = 0;
        FQuotaUsed = 0;
        FWebUrl = SBStrUtils.EmptyString;
    }
    
    @Override
    public void Destroy() {
        // clear releases the descriptive strings, but the id is released separately because clear
        // keeps it; each cached folder is freed after that.
        clear();
        // Each single-element array lets the helper hand back the released or nil value, which is
        // then written back to the field.
        String[] id = new String[1];
        system.fpc_initialize_array_unicodestring(id,0);
        id[0] = FId;
        obnorix.Base.SBUtils.releaseString(id);
        FId = id[0];
        Object[] appRoot = new Object[1];
        appRoot[0] = FAppRoot;
        obnorix.Base.SBUtils.freeAndNil(appRoot);
        FAppRoot = (TElOneDriveFolder) appRoot[0];
        Object[] cameraRoll = new Object[1];
        cameraRoll[0] = FCameraRoll;
        obnorix.Base.SBUtils.freeAndNil(cameraRoll);
        FCameraRoll = (TElOneDriveFolder) cameraRoll[0];
        Object[] documents = new Object[1];
        documents[0] = FDocuments;
        obnorix.Base.SBUtils.freeAndNil(documents);
        FDocuments = (TElOneDriveFolder) documents[0];
        Object[] music = new Object[1];
        music[0] = FMusic;
        obnorix.Base.SBUtils.freeAndNil(music);
        FMusic = (TElOneDriveFolder) music[0];
        Object[] photos = new Object[1];
        photos[0] = FPhotos;
        obnorix.Base.SBUtils.freeAndNil(photos);
        FPhotos = (TElOneDriveFolder) photos[0];
        Object[] root = new Object[1];
        root[0] = FRoot;
        obnorix.Base.SBUtils.freeAndNil(root);
        FRoot = (TElOneDriveFolder) root[0];
        
        // The storage is dropped, not freed, so any later getStorage call throws.
        FStorage = null;
        super.Destroy();
    }
    
    /**
     * Asks the storage for an item of this drive, passing FId as the drive id and the caller's id
     * as the item id.
     */
    public final TElOneDriveDataStorageObject acquireObject(String id) {
        return getStorage().acquireObject(FId, id);
    }
    
    /**
     * Resets the descriptive strings, dates and quota to their defaults so that a non-update load
     * starts from blank; FId, FType and the cached folders are left as they are.
     */
    protected final void clear()
    {
        String[] createdBy = new String[1];
        system.fpc_initialize_array_unicodestring(createdBy,0);
        createdBy[0] = FCreatedBy;
        obnorix.Base.SBUtils.releaseString(createdBy);
        FCreatedBy = createdBy[0];
        
        String[] description = new String[1];
        system.fpc_initialize_array_unicodestring(description,0);
        description[0] = FDescription;
        obnorix.Base.SBUtils.releaseString(description);
        FDescription = description[0];
        
        String[] lastModifiedBy = new String[1];
        system.fpc_initialize_array_unicodestring(lastModifiedBy,0);
        lastModifiedBy[0] = FLastModifiedBy;
        obnorix.Base.SBUtils.releaseString(lastModifiedBy);
        FLastModifiedBy = lastModifiedBy[0];
        
        String[] name = new String[1];
        system.fpc_initialize_array_unicodestring(name,0);
        name[0] = FName;
        obnorix.Base.SBUtils.releaseString(name);
        FName = name[0];
        
        String[] owner = new String[1];
        system.fpc_initialize_array_unicodestring(owner,0);
        owner[0] = FOwner;
        obnorix.Base.SBUtils.releaseString(owner);
        FOwner = owner[0];
        
        String[] webUrl = new String[1];
        system.fpc_initialize_array_unicodestring(webUrl,0);        
        webUrl[0] = FWebUrl;
        obnorix.Base.SBUtils.releaseString(webUrl);
        FWebUrl = webUrl[0];
        
        FCreated = SBDateUtils.emptyDateTime();
        FLastModified = SBDateUtils.emptyDateTime();
        FQuotaDeleted = 0;
        FQuotaRemaining = 0;
        FQuotaState = TSBOneDriveQuotaState.odqUnknown;
        FQuotaTotal = 0;
        FQuotaUsed = 0;
    }
    
    /**
     * The special-folder getters store only non-null results, so for the drive type that
     * getSpecialFolder skips, each call returns null again without a request.
     */
    public final TElOneDriveFolder getAppRoot() {
        if (FAppRoot == null) 
            FAppRoot = getSpecialFolder("approot"); //$NON-NLS-1$
        return FAppRoot;
    }
    
    public final TElOneDriveFolder getCameraRoll() {
        if (FCameraRoll == null) 
            FCameraRoll = getSpecialFolder("cameraroll"); //$NON-NLS-1$
        return FCameraRoll;
    }
    
    public final TElOneDriveFolder getDocuments() {
        if (FDocuments == null)
            FDocuments = getSpecialFolder("documents"); //$NON-NLS-1$
        return FDocuments;
    }
    
    public final TElOneDriveFolder getMusic() {
        if (FMusic == null)
            FMusic = getSpecialFolder("music"); //$NON-NLS-1$
        return FMusic;
    }
    
    public final TElOneDriveFolder getPhotos() {
        if (FPhotos == null)
            FPhotos = getSpecialFolder("photos"); //$NON-NLS-1$
        return FPhotos;
    }
    
    /**
     * Unlike the special folders, the root is requested for every drive type.
     */
    public final TElOneDriveFolder getRoot() {
        if (FRoot == null) {
            TElJsonObject json = getStorage().driveGetRoot(FId);
            try {
                FRoot = new TElOneDriveFolder(FStorage, FId);
                try {
                    // If loading fails, the half-built folder is freed and FRoot is reset to null
                    // so that a later call retries; the JSON is freed either way.
                    FRoot.load(json, false);
                } catch (Throwable e) {
                    final Object[] rootHolder = new Object[1];
                    rootHolder[0] = FRoot;
                    obnorix.Base.SBUtils.freeAndNil(rootHolder);
                    FRoot = (TElOneDriveFolder) rootHolder[0];
                    throw e;
                }
                
            } finally {
                final Object[] jsonHolder = new Object[1];
                jsonHolder[0] = json;
                obnorix.Base.SBUtils.freeAndNil(jsonHolder);
                json = (TElJsonObject) jsonHolder[0];
            }
        }
        return FRoot;
    }
    
    /**
     * Fetches a named special folder of this drive and builds a folder bound to the same storage
     * and drive id; the caller owns the result, and the getters keep it in a cache field.
     */
    protected final TElOneDriveFolder getSpecialFolder(String name) {
        TElOneDriveFolder ret;
        // special folders are not requested for drives of the drive type with ordinal 3
        if (FType.fpcOrdinal() != 3) {
            TElJsonObject json = getStorage().driveGetSpecial(FId, name);
            try {
                ret = new TElOneDriveFolder(FStorage, FId);
                try {
                    // On failure the new folder is freed before the exception is rethrown; on
                    // success the finally block still frees the JSON before the folder is
                    // returned.
                    ret.load(json, false);
                } catch (Throwable e) {
                    final Object[] folderHolder = new Object[1];
                    folderHolder[0] = ret;
                    obnorix.Base.SBUtils.freeAndNil(folderHolder);
                    ret = (TElOneDriveFolder) folderHolder[0];
                    throw e;
                }
                
                return ret;
            } finally {
                final Object[] jsonHolder = new Object[1];
                jsonHolder[0] = json;
                obnorix.Base.SBUtils.freeAndNil(jsonHolder);
                json = (TElJsonObject) jsonHolder[0];
            }
        }
        return null;
    }
    
    /**
     * Central guard for all requests: throws error 129043 when no storage is attached, as after
     * Destroy or after the no-argument constructor.
     */
    protected final TElOneDriveDataStorage getStorage() {
        TElOneDriveDataStorage ret = FStorage;
        if (ret == null)
            throw new EElOneDriveDataStorageError(129043, "OneDrive data storage not found", new Object[] {});
        return ret;
    }
    
    /**
     * Merges a drive JSON object into the fields. With update false, everything but the id and
     * type is cleared first, so absent keys read back as empty; with update true, absent keys keep
     * their old values.
     */
    protected final void load(TElJsonObject json, boolean update) {
        // The raw data and the update flag are dumped only when a dumper is installed and its
        // level has a non-zero ordinal.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDrive", "Load", "Data: "+json.getText()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDrive", "Load", "Update: "+SBUtils.sbBoolToStr(update)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        }
        String ctx = json.getStringValue("@odata.context", SBStrUtils.EmptyString); //$NON-NLS-1$
        // A missing context is accepted; a present one must match the single drive-entity context,
        // otherwise error 129069 reports both values.
        if (!SBStrUtils.stringIsEmpty(ctx) && !SBStrUtils.stringEquals(ctx, "https://graph.microsoft.com/v1.0/$metadata#drives/$entity", true)) //$NON-NLS-1$
            throw new EElOneDriveDataStorageError(129069, "Invalid context specified for the object: %s (expected: %s)", new Object[] {ctx, "https://graph.microsoft.com/v1.0/$metadata#drives/$entity"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        if (!update)
            clear();
        
        // This check runs after clear, which keeps FId. A bound object accepts only JSON whose id
        // matches, and a missing id reads as empty and fails with 129078; an unbound object takes
        // its id from the JSON.
        if (!SBStrUtils.stringIsEmpty(FId)) {
            if (!SBStrUtils.stringEquals(json.getStringValue("id", SBStrUtils.EmptyString), FId)) //$NON-NLS-1$
                throw new EElOneDriveDataStorageError(129078, "Invalid object identifier", new Object[] {});
        } else
            FId = json.getStringValue("id"); //$NON-NLS-1$
        
        FDescription = json.getStringValue("description", FDescription); //$NON-NLS-1$
        FName = json.getStringValue("name", FName); //$NON-NLS-1$
        // The web URL is stored in URL-decoded form.
        FWebUrl = SBEncoding.urlDecode(json.getStringValue("webUrl", FWebUrl), false); //$NON-NLS-1$
        
        // The holder is preset to odtUnknown and the converter's output replaces FType; an empty
        // or missing driveType leaves FType untouched.
        String type = json.getStringValue("driveType", SBStrUtils.EmptyString); //$NON-NLS-1$
        if (!SBStrUtils.stringIsEmpty(type)) {
            TSBOneDriveDriveType[] driveTypes = new TSBOneDriveDriveType[1];
            driveTypes[0] = TSBOneDriveDriveType.odtUnknown;
            SBOneDriveDataStorage.tryStrToDriveType(type, driveTypes);
            FType = driveTypes[0];
        }
        
        // Quota parts are optional: each state or size is replaced only when its key holds a
        // non-empty string, so a missing key keeps the prior value, which is zero after clear.
        TElJsonObject quota = json.getObjectIfExists("quota"); //$NON-NLS-1$
        if (quota != null) {
            String state = quota.getStringValue("state", SBStrUtils.EmptyString); //$NON-NLS-1$
            if (!SBStrUtils.stringIsEmpty(state)) {
                TSBOneDriveQuotaState[] quotaStates = new TSBOneDriveQuotaState[1];
                quotaStates[0] = TSBOneDriveQuotaState.odqUnknown;
                SBOneDriveDataStorage.tryStrToQuotaState(state, quotaStates);
                FQuotaState = quotaStates[0];
            }
            String q = quota.getStringValue("deleted", SBStrUtils.EmptyString); //$NON-NLS-1$
            if (!SBStrUtils.stringIsEmpty(q)) {
                // Each size is parsed into a holder preset to 0, and whatever the holder contains
                // after the call is stored; for example, a deleted value of "1024" gives
                // FQuotaDeleted 1024.
                long[] deletedValue = new long[1];
                deletedValue[0] = 0;
                SBStrUtils.tryStrToInt64(q, deletedValue);
                FQuotaDeleted = deletedValue[0];
            }
            q = quota.getStringValue("remaining", SBStrUtils.EmptyString); //$NON-NLS-1$
            if (!SBStrUtils.stringIsEmpty(q)) {
                long[] remainingValue = new long[1];
                remainingValue[0] = 0;
                SBStrUtils.tryStrToInt64(q, remainingValue);
                FQuotaRemaining = remainingValue[0];
            }
            q = quota.getStringValue("total", SBStrUtils.EmptyString); //$NON-NLS-1$
            if (!SBStrUtils.stringIsEmpty(q)) {
                long[] totalValue = new long[1];
                totalValue[0] = 0;
                SBStrUtils.tryStrToInt64(q, totalValue);
                FQuotaTotal = totalValue[0];
            }
            q = quota.getStringValue("used", SBStrUtils.EmptyString); //$NON-NLS-1$
            if (!SBStrUtils.stringIsEmpty(q)) {
                long[] usedValue = new long[1];
                usedValue[0] = 0;
                SBStrUtils.tryStrToInt64(q, usedValue);
                FQuotaUsed = usedValue[0];
            }            
        }
        
        // Timestamps change only when present and non-empty, and the parsed value is taken from
        // the holder as it stands.
        String date = json.getStringValue("createdDateTime", SBStrUtils.EmptyString); //$NON-NLS-1$
        if (!SBStrUtils.stringIsEmpty(date)) {
            java.util.Date[] createdDates = new java.util.Date[1];
            SBOneDriveDataStorage.tryOneDriveStrToDateTime(date, createdDates);
            FCreated = createdDates[0];
        }
        date = json.getStringValue("lastModifiedDateTime", SBStrUtils.EmptyString); //$NON-NLS-1$
        if (!SBStrUtils.stringIsEmpty(date)) {
            java.util.Date[] modifiedDates = new java.util.Date[1];
            SBOneDriveDataStorage.tryOneDriveStrToDateTime(date, modifiedDates);
            FLastModified = modifiedDates[0];
        }        

        // The createdBy variable is reused for the lastModifiedBy and owner blocks; each block
        // reads user.displayName and keeps the current name when any level is missing.
        TElJsonObject createdBy = json.getObjectIfExists("createdBy"); //$NON-NLS-1$
        if (createdBy != null) {
            TElJsonObject user = createdBy.getObjectIfExists("user"); //$NON-NLS-1$
            if (user != null) {
                FCreatedBy = user.getStringValue("displayName", FCreatedBy); //$NON-NLS-1$
            }
        }
        
        createdBy = json.getObjectIfExists("lastModifiedBy"); //$NON-NLS-1$
        if (createdBy != null) {
            TElJsonObject user = createdBy.getObjectIfExists("user"); //$NON-NLS-1$
            if (user != null) {
                FLastModifiedBy = user.getStringValue("displayName", FLastModifiedBy); //$NON-NLS-1$
            }
        }        
        
        createdBy = json.getObjectIfExists("owner"); //$NON-NLS-1$
        if (createdBy != null) {
            TElJsonObject user = createdBy.getObjectIfExists("user"); //$NON-NLS-1$
            if (user != null) {
                FOwner = user.getStringValue("displayName", FOwner); //$NON-NLS-1$
            }
        }        
    }
    
    /**
     * Re-fetches this drive by FId and merges the result with update true, so fields absent from
     * the response keep their values; the JSON is freed even if load throws.
     */
    public final void refresh() {
        TElJsonObject json = getStorage().driveGet(FId);
        try {
            load(json, true);
        } finally {
            final Object[] jsonHolder = new Object[1];
            jsonHolder[0] = json;
            obnorix.Base.SBUtils.freeAndNil(jsonHolder);
            json = (TElJsonObject) jsonHolder[0];
        }
        
    }

    /**
     * Leaves every field at its Java default, including a null storage.
     */
    public TElOneDriveDrive() {}

    /**
     * Virtual class constructor
     * @param storage Data storage instance
     */
    public static  TElOneDriveDrive create(Class<? extends TElOneDriveDrive> cls, TElOneDriveDataStorage storage) {
    // Builds a method holder that names create__fpcvirtualclassmethod__ on cls with its parameter
    // types, deep-copies it into tmpVCM, and invokes that copy with the storage, returning
    // whatever drive it builds.
    DriveVirtualClassMethod tmpVCM = new DriveVirtualClassMethod ();
    FpcBaseProcVarType tmp = new DriveVirtualClassMethod (cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElOneDriveDataStorage.class} );
    tmp.fpcDeepCopy(tmpVCM);
    return tmpVCM.invoke(storage);
  }

    /**
     * Virtual class constructor
     * @param storage Data storage instance
     */
    public static  TElOneDriveDrive create__fpcvirtualclassmethod__(Class<? extends TElOneDriveDrive> cls, TElOneDriveDataStorage storage) {
        // Default factory body; it builds a plain TElOneDriveDrive whatever class is passed.
        return new TElOneDriveDrive(storage);
    }

    /**
     * Typed wrapper whose invoke passes the storage and casts the result to TElOneDriveDrive.
     */
    private static final class DriveVirtualClassMethod extends FpcBaseProcVarType {
    public DriveVirtualClassMethod() {
      super();
    }
    public DriveVirtualClassMethod(Object aobj, String entryName, Class[] aparams) {
      super(aobj, entryName, aparams);
    }
    public DriveVirtualClassMethod(TMethod atm) {
      super(atm);
    }
    public TElOneDriveDrive invoke(TElOneDriveDataStorage storage) {
      return (TElOneDriveDrive) this.invokeObjectFunc(new Object[] {storage} );
    }
  }

    public java.util.Date getCreated() {
        return FCreated;
    }

    public String getCreatedBy() {
        return FCreatedBy;
    }

    public String getDescription() {
        return FDescription;
    }

    /**
     * Cloud drive type
     */
    public TSBOneDriveDriveType getDriveType() {
        // The odtUnknown default is overwritten at once, so this returns FType as it stands, which
        // is null if no driveType was ever loaded.
        TSBOneDriveDriveType result = TSBOneDriveDriveType.odtUnknown;
        result = FType;
        return result;
    }

    /**
     * Cloud drive id
     */
    public String getID() {
        return FId;
    }

    public java.util.Date getLastModified() {
        return FLastModified;
    }

    public String getLastModifiedBy() {
        return FLastModifiedBy;
    }

    public String getName() {
        return FName;
    }

    public String getOwner() {
        return FOwner;
    }

    /**
     * Drive quota deleted size
     */
    public long getQuotaDeleted() {
        return FQuotaDeleted;
    }

    /**
     * Drive quota remaining size
     */
    public long getQuotaRemaining() {
        return FQuotaRemaining;
    }

    /**
     * Drive quota state
     */
    public TSBOneDriveQuotaState getQuotaState() {
        // Returns FQuotaState directly; it is odqUnknown until a quota state is loaded.
        TSBOneDriveQuotaState result = TSBOneDriveQuotaState.odqUnknown;
        result = FQuotaState;
        return result;
    }

    /**
     * Drive quota total size
     */
    public long getQuotaTotal() {
        return FQuotaTotal;
    }

    /**
     * Drive quota used size
     */
    public long getQuotaUsed() {
        return FQuotaUsed;
    }

    /**
     * Drive Web URL
     */
    public String getWebURL() {
        return FWebUrl;
    }

    protected final boolean isRetainedlFolder(TElOneDriveFolder value) {
        // True only when value is non-null and is the same instance, by identity, as the root, app
        // root, camera roll, documents or music cache.
        return ((value != null) && ((value == FRoot) || (value == FAppRoot) || (value == FCameraRoll) || (value == FDocuments) || (value == FMusic)));
    }

    /**
     * Forgets any special-folder cache that holds this exact instance, without freeing it, so the
     * next getter fetches a new one; the root cache is not touched.
     */
    protected final void removeSpecialFolder(TElOneDriveFolder value) {
        if (value != null) {
            if (FAppRoot == value)
                FAppRoot = null;
            if (FCameraRoll == value)
                FCameraRoll = null;
            if (FDocuments == value)
                FDocuments = null;
            if (FMusic == value)
                FMusic = null;
            if (FPhotos == value)
                FPhotos = null;
        }        
    }
    
    static /*initialization*/ {
        // Runs the typed-constant initializer once when the class loads.
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
}
