/*
 * Represents a Box file held by a TElBoxDataStorage. It adds a SHA-1, a version number and a
 * comments collection to the shared storage-object fields. load fills these from a JSON response
 * after the base class has read its own fields, and assign and clone_2 copy them between
 * instances. Reading and writing content is handed to the storage: read asks for a byte range or
 * the whole object, while write packs the file's ID, name and ETag into parameters that are freed
 * once the call returns or throws.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBLong;

public class TElBoxFile extends TElBoxDataStorageObject {
/**
 * invoke casts whatever the reflectively resolved method returns to TElBoxFile, so a method
 * returning any other type fails with a ClassCastException.
 */
private static final class CreateFileProcVar extends FpcBaseProcVarType
{
public CreateFileProcVar()
{
super();
}

public CreateFileProcVar( Object aObj, String aMethodName, Class[] aParamTypes)
{
super(aObj, aMethodName, aParamTypes);
}

public CreateFileProcVar( TMethod aMethod)
{
super(aMethod);
}

public final TElBoxFile invoke( TElBoxDataStorage arg1)
{
return (TElBoxFile)this.invokeObjectFunc(new Object[]{arg1});
}

}

protected String FVersionNumber;
/**
 * Owned by this file: it is created in the constructor with this file as its parent and freed in
 * Destroy.
 */
protected TElBoxComments FComments;
/**
 * Empty until a load, which replaces it on every call.
 */
protected String FSha1;

public TElBoxFile( TElBoxDataStorage astorage)
{
super(astorage);
FComments = new TElBoxComments(this);
FSha1 = SBStrUtils.EmptyString;
}

public void Destroy()
{
// freeAndNil works on a one-element array, and whatever it leaves in the slot is copied back into
// the field.
Object[] lref0 = new Object[]{FComments};
SBUtils.freeAndNil(lref0);
this.FComments = ((TElBoxComments)(lref0[0]));
String[] lref1 = new String[1];
system.fpc_initialize_array_unicodestring(lref1,0);
lref1[0] = FSha1;
SBUtils.releaseString(lref1);
this.FSha1 = lref1[0];
super.Destroy();
}

public void assign( TElCustomDataStorageObject source)
{
super.assign(source);
// The Box-file fields are copied only from another TElBoxFile; any other source gets just the base
// copy, and comments, SHA-1 and version stay unchanged.
if (source instanceof TElBoxFile)
{
// Items are copied into this file's own collection, so the two files do not share one comments
// instance.
this.FComments.assign(((TElBoxFile)(source)).FComments);
this.FSha1 = ((TElBoxFile)(source)).FSha1;
this.FVersionNumber = ((TElBoxFile)(source)).FVersionNumber;
}
}

public TElCustomDataStorageObject clone_2()
{
TElBoxFile lresult;
// The copy shares this object's storage, and assign then copies base fields, comments, SHA-1
// and version number.
TElCustomDataStorageObject lref0 = (lresult = new TElBoxFile(this.FStorage));
lref0.assign(this);
return lresult;
}

/**
 * In both modes, a missing "sha1" or "version_number" key yields an empty string, so a partial
 * update also overwrites these values.
 */
protected void load( TElJsonObject json, boolean update)
{
super.load(json,update);
this.FSha1 = json.getStringValue("sha1", SBStrUtils.EmptyString);
this.FVersionNumber = json.getStringValue("version_number", SBStrUtils.EmptyString);
if (!update)
this.FComments.clearItems();
// Only the count is stored, and it is 0 when "comment_count" is absent; the comments themselves
// are not parsed here.
this.FComments.FCount = ((int)json.getIntegerValue("comment_count", 0));
}

public final long read( long offset,  long length,  TElStream dest)
{
long result;
// The holder starts at 0, so the method returns 0 unless readBlock stores another value in it.
TSBLong lref0 = new TSBLong();
TSBLong.assign(0).fpcDeepCopy(lref0);
(this.getStorage()).readBlock(this,dest,offset,length,lref0);
result = lref0.value;
return result;
}

public final void read(  TElStream dest) throws ClassNotFoundException
{
(this.getStorage()).readObject(this,dest);
}

public final void write( TElStream src,  Date modTime,  TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
// Built from the file's current ID, name and ETag plus modTime, and freed in the finally block
// even when the write throws.
TElBoxWriteParams args = new TElBoxWriteParams(this.FID,this.FName,this.FETag,modTime);
try
{
(this.getStorage()).dsWriteObject(src,0,this,args,securityHandler);
}
finally
{
Object[] lref0 = new Object[]{args};
SBUtils.freeAndNil(lref0);
args = ((TElBoxWriteParams)(lref0[0]));
}
}

public final void write( TElStream src,  TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
// Passes an empty date as the modification time.
this.write(src,SBDateUtils.emptyDateTime(),securityHandler);
}

public TElBoxFile()
{
}

// Virtual class constructor: resolves create__fpcvirtualclassmethod__ on the given class by name.
public static TElBoxFile create(Class<? extends TElBoxDataStorageObject> clazz, TElBoxDataStorage storage) 
{
TElBoxFile.CreateFileProcVar procVar = new TElBoxFile.CreateFileProcVar();
TElBoxFile.CreateFileProcVar procVar2 = (TElBoxFile.CreateFileProcVar)(FpcBaseProcVarType)(new TElBoxFile.CreateFileProcVar(clazz,"create__fpcvirtualclassmethod__", new Class[]{Class.class,TElBoxDataStorage.class}));
procVar2.fpcDeepCopy(procVar);
return procVar.invoke(storage);
}

public static TElBoxFile create__fpcvirtualclassmethod__(Class<? extends TElBoxDataStorageObject> clazz, TElBoxDataStorage storage) 
{
return new TElBoxFile(storage);
}

static
{
TElBoxFile.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

public TElBoxComments getComments()
{
return this.FComments;
}

public String getSha1()
{
return this.FSha1;
}

public String getVersionNumber()
{
return this.FVersionNumber;
}

}
