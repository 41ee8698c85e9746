/*
 * Account information for a Google Drive storage: quota figures, maximum upload size, the
 * team-drive flag, and the current user, whose name and permission ID are copied in. The object
 * owns its user and quota objects, which the storage constructor creates and Destroy frees. load
 * parses a "drive#about" JSON object. Normally it replaces every value; with ignoreNonSigVals set,
 * it updates only the values present in the JSON. refresh asks the owning storage to run aboutGet
 * with this object as the target.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveAccountInfo extends TSBBaseObject {

	protected boolean FCanCreateTeamDrives;

	protected long FMaxUploadSize;

	protected String FName;

	protected String FPermissionID;

	protected TElGoogleDriveStorageQuota FStorageQuota;

	protected TElGoogleDriveDataStorage FStorage;

	protected TElGoogleDriveUser FUser;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElGoogleDriveAccountInfo(TElGoogleDriveDataStorage storage)
	{
		super();
		FStorage = storage;
		FUser = new TElGoogleDriveUser();
		FStorageQuota = new TElGoogleDriveStorageQuota();
		clear();
	}

	/**
	 * This constructor creates no user or quota object and no storage link. Because clear, load,
	 * the quota getters and refresh all rely on those, they only work on instances made with the
	 * storage constructor.
	 */
	public TElGoogleDriveAccountInfo()
	{
	}

	@Override
	public void Destroy() {

		Object[] tempVar = {FUser};
		SBUtils.freeAndNil(tempVar);
		FUser = (TElGoogleDriveUser) tempVar[0];
		Object[] tempVar1 = {FStorageQuota};
		SBUtils.freeAndNil(tempVar1);
		FStorageQuota = (TElGoogleDriveStorageQuota) tempVar1[0];
		FStorage = null;
		super.Destroy();
	}

	public final long getQuotaLimit() {
		return FStorageQuota.getLimit();
	}

	public final long getQuotaUsage() {
		return FStorageQuota.getUsage();
	}

	public final long getQuotaUsageInDrive() {
		return FStorageQuota.getUsageInDrive();
	}

	public final long getQuotaUsageInDriveTrash() {
		return FStorageQuota.getUsageInDriveTrash();
	}

	protected final void clear() {
		FName = SBStrUtils.EmptyString;
		FPermissionID = SBStrUtils.EmptyString;
		FStorageQuota.clear();
		FUser.clear();
		FMaxUploadSize = 0;
		FCanCreateTeamDrives = false;
	}

	protected final void load(TElJsonObject json, boolean ignoreNonSigVals) {
		TElJsonObject obj = null;
		String aux = SBStrUtils.EmptyString;
		// The raw JSON and the update flag are written to the dump only when a dumper exists and
		// its level is non-zero.
		if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] message = new String[1];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Data: ", json.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveAccountInfo", "Load", message[0]);
			String[] message1 = new String[1];
			system.fpc_initialize_array_unicodestring(message1, 0);
			message1[0] = "";
			system.fpc_unicodestr_concat(message1, "Update: ", SBUtils.sbBoolToStr(ignoreNonSigVals));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveAccountInfo", "Load", message1[0]);
		}
		// When ignoreNonSigVals is false, everything is cleared first, so values missing from the
		// JSON become defaults. When it is true, missing values keep their current state. For
		// example, if maxUploadSize is absent, the previous number survives because the current
		// field is passed as the default.
		if (!ignoreNonSigVals)
			clear();
		//kind
		aux = json.getStringValue("kind", SBStrUtils.EmptyString);
		// An empty or missing "kind" is accepted. Only a different non-empty kind, such as
		// "drive#file", raises 129067.
		if (!SBStrUtils.stringIsEmpty(aux) && !SBStrUtils.stringEquals(aux, "drive#about"))
			throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", aux, "drive#about");
		//storageQuota
		obj = json.getObjectIfExists("storageQuota");
		if (obj == null)
		{
			// In update mode, a missing "storageQuota" leaves the current quota unchanged.
			// Otherwise the quota is cleared.
			if (!ignoreNonSigVals)
				FStorageQuota.clear();
		}
		else 
			FStorageQuota.load(obj, ignoreNonSigVals);
		obj = null;
		//maxUploadSize
		FMaxUploadSize = json.getIntegerValue("maxUploadSize", FMaxUploadSize);
		//canCreateTeamDrives
		FCanCreateTeamDrives = json.getBooleanValue("canCreateTeamDrives", FCanCreateTeamDrives);
		//user
		obj = json.getObjectIfExists("user");
		if (obj == null)
		{
			// In update mode, a missing "user" keeps the existing user, and with it the name and
			// permission ID copied below.
			if (!ignoreNonSigVals)
				FUser.clear();
		}
		else 
			FUser.load(obj, ignoreNonSigVals);
		obj = null;
		//name and permission ID are taken from the user
		FName = FUser.getDisplayName();
		FPermissionID = FUser.getPermissionID();
	}

	public final void refresh() {
		// A storage link is required. The no-argument constructor leaves it null, which raises
		// 129043.
		if (FStorage == null)
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		FStorage.aboutGet(SBStrUtils.EmptyString, this);
	}

	public boolean getCanCreateTeamDrives() {
		return FCanCreateTeamDrives;
	}

	public long getMaxUploadSize() {
		return FMaxUploadSize;
	}

	public String getName() {
		return FName;
	}

	public String getPermissionID() {
		return FPermissionID;
	}

	public TElGoogleDriveUser getUser() {
		return FUser;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
