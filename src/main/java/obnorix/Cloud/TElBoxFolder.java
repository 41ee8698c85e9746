/*
 * Represents a Box folder. It keeps its collaborations and sync state on top of the shared
 * storage-object fields and turns folder operations into requests on the owning TElBoxDataStorage.
 * createFolder and createObject send create requests and return a new object built from the
 * result; list fills a caller-supplied list; delete and setSyncState act on this folder's ID.
 * Every request helper, whether a JSON body or a parameter object, is created locally and freed in
 * a finally block. load reads sync_state and can drop collaborations during partial updates.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;

public class TElBoxFolder extends TElBoxDataStorageObject {
private static final class CreateFolderProcVar extends FpcBaseProcVarType
{
public CreateFolderProcVar()
{
super();
}

public CreateFolderProcVar( Object aObj, String aMethodName, Class[] aParamTypes)
{
super(aObj, aMethodName, aParamTypes);
}

public CreateFolderProcVar( TMethod aMethod)
{
super(aMethod);
}

/**
 * The resolved factory must return a TElBoxFolder, otherwise this cast throws a
 * ClassCastException.
 */
public final TElBoxFolder invoke( TElBoxDataStorage arg1)
{
return (TElBoxFolder)this.invokeObjectFunc(new Object[]{arg1});
}

}

/**
 * Owned by this folder: it is created with this folder as its parent, emptied by clear and freed
 * in Destroy.
 */
protected TElBoxCollaborations FCollaborations;
/**
 * Stays bssUnknown until load or assign supplies another value.
 */
protected TSBBoxSyncState FSyncState;

public TElBoxFolder( TElBoxDataStorage astorage)
{
super(astorage);
FCollaborations = new TElBoxCollaborations(this);
FSyncState = TSBBoxSyncState.bssUnknown;
}

public void Destroy()
{
Object[] lref0 = new Object[]{FCollaborations};
SBUtils.freeAndNil(lref0);
this.FCollaborations = ((TElBoxCollaborations)(lref0[0]));
super.Destroy();
}

public void assign( TElCustomDataStorageObject source)
{
super.assign(source);
if (source instanceof TElBoxFolder)
{
this.FCollaborations.assign(((TElBoxFolder)(source)).FCollaborations);
this.FSyncState = ((TElBoxFolder)(source)).FSyncState;
}
}

/**
 * Runs the base reset first, then empties the collaborations and puts the sync state back to
 * bssUnknown.
 */
protected void clear()
{
super.clear();
this.FCollaborations.clear();
this.FSyncState = TSBBoxSyncState.bssUnknown;
}

public TElCustomDataStorageObject clone_2()
{
TElBoxFolder lresult;
TElCustomDataStorageObject lref0 = (lresult = new TElBoxFolder(this.FStorage));
lref0.assign(this);
return lresult;
}

public final TElBoxFolder createFolder( String name)
{
TElBoxFolder result;
// The server response for a folder created under this folder's ID.
TElJsonObject lobj = this.getStorage().folderCreate(this.FID,name);
try
{
result = new TElBoxFolder(this.FStorage);
try
{
// This is a full load (update false). If it throws, the new folder is freed and the exception
// rethrown; the response JSON is freed in either case.
result.load(lobj,false);
}
catch(Throwable _e)
{
Object[] lref0 = new Object[]{result};
SBUtils.freeAndNil(lref0);
result = ((TElBoxFolder)(lref0[0]));
throw _e;
}
}
finally
{
Object[] lref1 = new Object[]{lobj};
SBUtils.freeAndNil(lref1);
lobj = ((TElJsonObject)(lref1[0]));
}
return result;
}

public final TElBoxDataStorageObject createObject( String name,  TElStream src,  TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
TElBoxDataStorageObject result;
// Both the creation time and the modification time are passed as empty dates.
result = this.createObject(name,src,SBDateUtils.emptyDateTime(),SBDateUtils.emptyDateTime(),securityHandler);
return result;
}

public final TElBoxDataStorageObject createObject( String name,  TElStream src,  Date createdTime,  Date modTime,  TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
TElBoxDataStorageObject result;
TElBoxCreateParams args = new TElBoxCreateParams(name,createdTime,modTime,this.FID);
try
{
(this.getStorage()).dsWriteObject(src,0,null,args,securityHandler);
result = args.FResult;
}
finally
{
Object[] lref0 = new Object[]{args};
SBUtils.freeAndNil(lref0);
args = ((TElBoxCreateParams)(lref0[0]));
}
return result;
}

public final void delete(  boolean recursive)
{
(this.getStorage()).dsDeleteObject(new TElCustomDataStorageObject[]{this},(TObject)(Object)Boolean.valueOf(recursive));
}

public final void list( TElDataStorageObjectList resultList)
{
// The field list includes sha1, version_number and comment_count, which TElBoxFile.load reads, and
// sync_state and has_collaborations, which TElBoxFolder.load reads.
TElBoxListParams args = new TElBoxListParams(this.FID,"sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count,sync_state,has_collaborations",0,0);
try
{
(this.getStorage()).dsList(args,resultList);
}
finally
{
Object[] lref0 = new Object[]{args};
SBUtils.freeAndNil(lref0);
args = ((TElBoxListParams)(lref0[0]));
}
}

protected void load( TElJsonObject json,  boolean update)
{
super.load(json,update);
// The current sync state is given to strToSyncStateDef as its default value.
this.FSyncState = SBBoxDataStorage.strToSyncStateDef(json.getStringValue("sync_state", SBStrUtils.EmptyString),this.FSyncState);
// In an update, collaborations are cleared only when the response explicitly contains
// has_collaborations set to false; if the key is absent they are kept.
if (update && (json.indexOf("has_collaborations") >= 0) && !json.getBooleanValue("has_collaborations", false))
this.FCollaborations.clear();
}

public final void setSyncState( TSBBoxSyncState syncState)
{
// Only ordinals 1 and 3 are accepted, and anything else throws error 129030 before any request is
// sent. This check runs before the comparison below, so passing a rejected value throws even when
// the folder already holds it.
if ((syncState.fpcOrdinal() != 1) && (syncState.fpcOrdinal() != 3))
throw new EElBoxDataStorageError(129030, "Invalid sync state: %s");
// Setting the state the folder already has sends no request.
if (syncState.fpcOrdinal() != this.FSyncState.fpcOrdinal())
{
TElJsonObject lobj = new TElJsonObject();
try
{
// The request body carries only sync_state; the folder's ID and ETag and a requested field list go
// alongside it, with this folder as the object being updated.
lobj.setStringValue("sync_state", SBBoxDataStorage.syncStateToStr(syncState));
(this.getStorage()).folderUpdate(this.FID,this.FETag,"sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations",lobj,this);
}
finally
{
Object[] lref0 = new Object[]{lobj};
SBUtils.freeAndNil(lref0);
lobj = ((TElJsonObject)(lref0[0]));
}
}
}

public TElBoxFolder()
{
}

// Virtual class constructor: resolves create__fpcvirtualclassmethod__ on the given class by name.
public static TElBoxFolder create(Class<? extends TElBoxDataStorageObject> clazz, TElBoxDataStorage storage) 
{
TElBoxFolder.CreateFolderProcVar procVar = new TElBoxFolder.CreateFolderProcVar();
TElBoxFolder.CreateFolderProcVar procVar2 = (TElBoxFolder.CreateFolderProcVar)(FpcBaseProcVarType)(new TElBoxFolder.CreateFolderProcVar(clazz,"create__fpcvirtualclassmethod__", new Class[]{Class.class,TElBoxDataStorage.class}));
procVar2.fpcDeepCopy(procVar);
return procVar.invoke(storage);
}

public static TElBoxFolder create__fpcvirtualclassmethod__(Class<? extends TElBoxDataStorageObject> clazz, TElBoxDataStorage storage) 
{
return new TElBoxFolder(storage);
}

static
{
TElBoxFolder.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

public TElBoxCollaborations getCollaborations()
{
return this.FCollaborations;
}

public TSBBoxSyncState getSyncState()
{
TSBBoxSyncState result = TSBBoxSyncState.bssUnknown;
result = this.FSyncState;
return result;
}

}
