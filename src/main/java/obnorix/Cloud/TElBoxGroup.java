/*
 * Represents a Box group tied to a storage. It adds creation and modification times and a members
 * collection to the ID and name kept by TElBoxGroupInfo. Refresh, rename and delete are sent as
 * group requests through getStorage. After a delete the storage reference is null, so any later
 * storage call throws error 129043.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElBoxGroup extends TElBoxGroupInfo {
/**
 * Null after delete; getStorage refuses to work without it.
 */
protected TElBoxDataStorage FStorage;
protected Date FCreatedAt;
protected Date FModifiedAt;
protected TElBoxGroupMembers FMembers;

public TElBoxGroup( TElBoxDataStorage astorage)
{
super();
FStorage = astorage;
// Both times stay empty until a load supplies them.
FCreatedAt = SBDateUtils.emptyDateTime();
FModifiedAt = SBDateUtils.emptyDateTime();
FMembers = new TElBoxGroupMembers(this);
}

public void Destroy()
{
Object[] lref0 = new Object[]{FMembers};
SBUtils.freeAndNil(lref0);
this.FMembers = ((TElBoxGroupMembers)(lref0[0]));
super.Destroy();
}

protected void clear()
{
// Members are cleared before the base class clears the ID and name.
this.FMembers.clear();
super.clear();
}

public final void delete()
{
(this.getStorage()).groupDelete(this.FID);
// The local unlink runs only if groupDelete did not throw, so a failed server delete leaves the
// group registered with its storage.
this.FStorage.FGroups.remove(this);
this.FStorage = null;
}

protected final TElBoxDataStorage getStorage()
{
TElBoxDataStorage result;
result = this.FStorage;
if (result == null)
throw new EElBoxDataStorageError(129043, "Box data storage not found");
return result;
}

protected void load( TElJsonObject json,  boolean update)
{
super.load(json,update);
// The previous value is passed as the default for each timestamp.
this.FCreatedAt = SBBoxDataStorage.parseBoxDateTime(json.getStringValue("created_at", SBStrUtils.EmptyString),this.FCreatedAt);
this.FModifiedAt = SBBoxDataStorage.parseBoxDateTime(json.getStringValue("modified_at", SBStrUtils.EmptyString),this.FModifiedAt);
}

public final void refresh()
{
(this.getStorage()).groupGet(this.FID,SBStrUtils.EmptyString,this);
}

/**
 * FName is not set here; the new name travels to groupUpdate in a JSON body together with this
 * group.
 */
public final void setName( String value)
{
TElJsonObject lobj = new TElJsonObject();
try
{
lobj.setStringValue("name", value);
(this.getStorage()).groupUpdate(this.FID,lobj,this);
}
finally
{
Object[] lref0 = new Object[]{lobj};
SBUtils.freeAndNil(lref0);
lobj = ((TElJsonObject)(lref0[0]));
}
}

public TElBoxGroup()
{
}

static
{
TElBoxGroup.fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

public Date getCreatedAt()
{
return this.FCreatedAt;
}

public TElBoxGroupMembers getMembers()
{
return this.FMembers;
}

public Date getModifiedAt()
{
return this.FModifiedAt;
}

public String getName()
{
String result = SBStrUtils.EmptyString;
result = super.getName();
return result;
}
}
