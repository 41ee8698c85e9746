/*
 * Models one sharing permission on a Drive object: its id, display name, photo link, role, scope,
 * email, domain and discovery flag. delete, refresh, setRole and transferOwnership reach the
 * storage through FOwner and pass the owner's ID together with this permission's ID. refresh,
 * setRole and transferOwnership also hand this object to the storage. load parses a permission
 * from JSON, either replacing the current values or merging into them.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDrivePermission extends TSBBaseObject {
	
	protected TElGoogleDriveDataStorageObject FOwner;
	protected String FID;
	protected String FName;
	protected String FPhotoLink;
	protected TSBGoogleDriveUserRole FRole;
	protected TSBGoogleDrivePermissionScope FScope;
	protected String FEmailAddress;
	protected String FDomain;
	protected boolean FAllowFileDiscovery;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElGoogleDrivePermission(TElGoogleDriveDataStorageObject owner){
		FOwner = owner;
		FID = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FPhotoLink = SBStrUtils.EmptyString;
		FRole = TSBGoogleDriveUserRole.gdurReader;
		FScope = TSBGoogleDrivePermissionScope.gdpsUser;
		FEmailAddress = SBStrUtils.EmptyString;
		FDomain = SBStrUtils.EmptyString;
		FAllowFileDiscovery = false;
	}
	
	public void Destroy(){
		String buf[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf, 0);
		buf[0] = FID;
		SBUtils.releaseString(buf);
		FID = buf[0];
		String buf_0[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf_0, 0);
		buf_0[0] = FName;
		SBUtils.releaseString(buf_0);
		FName = buf_0[0];
		String buf_1[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf_1, 0);
		buf_1[0] = FPhotoLink;
		SBUtils.releaseString(buf_1);
		FPhotoLink = buf_1[0];
		String buf_2[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf_2, 0);
		buf_2[0] = FEmailAddress;
		SBUtils.releaseString(buf_2);
		FEmailAddress = buf_2[0];
		String buf_3[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf_3, 0);
		buf_3[0] = FDomain;
		SBUtils.releaseString(buf_3);
		FDomain = buf_3[0];
		super.Destroy();
	}
	
	/**
	 * Every field except FOwner is copied, so a copy keeps the owner it was constructed with.
	 */
	protected final void assign(TElGoogleDrivePermission obj){
		FScope = obj.FScope;
		FID = obj.FID;
		FName = obj.FName;
		FPhotoLink = obj.FPhotoLink;
		FRole = obj.FRole;
		FEmailAddress = obj.FEmailAddress;
		FDomain = obj.FDomain;
		FAllowFileDiscovery = obj.FAllowFileDiscovery;
	}
	
	protected final void clear(){
		FID = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FPhotoLink = SBStrUtils.EmptyString;
		FRole = TSBGoogleDriveUserRole.gdurReader;
		FScope = TSBGoogleDrivePermissionScope.gdpsUser;
		FEmailAddress = SBStrUtils.EmptyString;
		FDomain = SBStrUtils.EmptyString;
		FAllowFileDiscovery = false;
	}
	
	public final TElGoogleDrivePermission clone_2(){
		TElGoogleDrivePermission result = null;
		result = new TElGoogleDrivePermission(FOwner);
		result.assign(this);
		return result;
	}
	
	/**
	 * The permission is removed from the owner's list and unlinked only after the storage call
	 * returns; if that call throws, both stay as they were. Once FOwner is null, any later remote
	 * call on this object fails in getStorage.
	 */
	public final void delete(){
		getStorage().permissionDelete(FOwner.getID(), FID);
		FOwner.getPermissions().FList.remove(this);
		FOwner  = null;
	}
	
	/**
	 * With no owner, for example after delete, this throws error 129043 instead of returning null.
	 */
	protected final TElGoogleDriveDataStorage getStorage(){
		TElGoogleDriveDataStorage result = null;
		if (FOwner == null) {
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		}
		result = FOwner.getStorage();
		return result;
	}
	
	protected final void load(TElJsonObject json, boolean update){
		// Debug logging runs only when a dumper is installed and its level ordinal is not 0; it
		// records the raw JSON text and the update flag.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String buf[] = new String[1];
			system.fpc_initialize_array_unicodestring(buf, 0);
			buf[0] = "";
			system.fpc_unicodestr_concat(buf, "Data: ", json.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDrivePermission", "Load", buf[0]);
			String buf_0[] = new String[1];
			system.fpc_initialize_array_unicodestring(buf_0, 0);
			buf_0[0] = "";
			system.fpc_unicodestr_concat(buf_0, "Update: ", SBUtils.sbBoolToStr(update));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDrivePermission", "Load", buf_0[0]);
		}
		// Without update, the fields are reset first, so any key the JSON lacks falls back to a
		// default; with update, a missing key keeps the current value.
		if (!update) {
			clear();
		}
		String objectKind = json.getStringValue("kind", SBStrUtils.EmptyString);
		// A missing or empty kind is accepted; any other kind that does not match
		// "drive#permission" throws error 129067.
		if (!SBStrUtils.stringIsEmpty(objectKind) && !SBStrUtils.stringEquals(objectKind, "drive#permission", true)) {
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", objectKind, "drive#permission");
		}
		FID = json.getStringValue("id", FID);
		// "displayName" is preferred, then "name", then the current FName.
		FName = json.getStringValue("displayName", json.getStringValue("name", FName));
		FPhotoLink = json.getStringValue("photoLink", FPhotoLink);
		FEmailAddress = json.getStringValue("emailAddress", FEmailAddress);
		FDomain = json.getStringValue("domain", FDomain);
		FAllowFileDiscovery = json.getBooleanValue("allowFileDiscovery", FAllowFileDiscovery);
		// A missing type or role reaches the converter as an empty string, and the current scope
		// or role is passed as the fallback value.
		FScope = SBGoogleDriveDataStorage.strToAccountTypeDef(json.getStringValue("type", SBStrUtils.EmptyString), FScope);
		FRole = SBGoogleDriveDataStorage.strToUserRoleDef(json.getStringValue("role", SBStrUtils.EmptyString), FRole);
	}
	
	public final void refresh(){
		// Requests a fixed list of fields and passes this object to the storage so the reply can
		// be loaded into it.
		getStorage().permissionGet(FOwner.getID(), FID, "domain,emailAddress,id,kind,displayName,photoLink,role,type,allowFileDiscovery", this);
	}
	
	public final void setRole(TSBGoogleDriveUserRole value){
		// No request is sent when the role is unchanged. FRole is not assigned here; this
		// permission is passed to the storage instead.
		if (value.fpcOrdinal() != FRole.fpcOrdinal()) {
			getStorage().permissionSet(FOwner.getID(), FID, value, true, false, SBStrUtils.EmptyString, this);
		}
	}
	
	/**
	 * Sends the owner role with the second flag set to true, whereas setRole sends false there.
	 */
	public final void transferOwnership(){
		getStorage().permissionSet(FOwner.getID(), FID, TSBGoogleDriveUserRole.gdurOwner, true, true, SBStrUtils.EmptyString, this);
	}

	public TElGoogleDrivePermission(){
	}
	
	public static void fpc_init_typed_consts_helper(){
	}
	
	public boolean getAllowFileDiscovery(){
		return FAllowFileDiscovery;
	}
	
	public String getDomain(){
		return FDomain;
	}
	
	public String getEmailAddress(){
		return FEmailAddress;
	}
	
	public String getID(){
		return FID;
	}
	
	public String getName(){
		return FName;
	}
	
	public TElGoogleDriveDataStorageObject getOwner(){
		return FOwner;
	}
	
	public String getPhotoLink(){
		return FPhotoLink;
	}
	
	public TSBGoogleDriveUserRole getRole(){
		TSBGoogleDriveUserRole result = TSBGoogleDriveUserRole.gdurReader;
		result = FRole;
		return result;
	}
	
	public TSBGoogleDrivePermissionScope getScope(){
		TSBGoogleDrivePermissionScope result = TSBGoogleDrivePermissionScope.gdpsUser;
		result = FScope;
		return result;
	}

}
