/*
 * Parses one user membership record from a JSON object. It reads the access level from the nested
 * "access_type" tag and account details from the nested "user" object. It also reads a permission
 * list from the "permissions" array, plus initials and an inherited flag. The instance owns its
 * permissions object: the constructor creates it and Destroy frees it. loadFromJSON starts with
 * reset, so any section missing from the JSON leaves defaults rather than values from a previous
 * load.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxUserMembershipInfo extends TSBBaseObject {

	protected TSBDropboxObjectAccessLevel FAccessLevel;

	protected String FInitials;

	protected boolean FIsInherited;

	protected TElDropboxUserPermissions FPermissions;

	protected String FUserAccountID;

	protected boolean FUserSameTeam;

	protected String FUserTeamMemberID;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElDropboxUserMembershipInfo()
	{
		super();
		// This object must exist before reset runs, because reset calls FPermissions.reset.
		// Swapping these two lines would throw a NullPointerException.
		FPermissions = new TElDropboxUserPermissions();
		reset();
	}

	@Override
	public void Destroy() {

		try {
			reset();

			Object[] tempVar = {FPermissions};
			SBUtils.freeAndNil(tempVar);
			FPermissions = (TElDropboxUserPermissions) tempVar[0];
		}
		finally {
super.Destroy();
		}
	}

	public final void reset() {
		FAccessLevel = TSBDropboxObjectAccessLevel.alUnknown;
		FUserAccountID = "";
		FUserSameTeam = false;
		FUserTeamMemberID = "";
		FPermissions.reset();
		FInitials = "";
		FIsInherited = false;
	}

	public final void loadFromJSON(TElJsonObject root) {
		TElJsonObject json_obj = null;
		TElJsonArray json_arr = null;
		reset();
		//access_type
		json_obj = root.getObjectIfExists("access_type");
		if (json_obj != null) {
			// If ".tag" is missing, the converter receives an empty string.
			FAccessLevel = SBDropboxDataStorage.strToObjectAccessLevel(json_obj.getStringValue(".tag", ""));
		}
		json_obj = null;
		//user
		json_obj = root.getObjectIfExists("user");
		// If there is no "user" object, the account ID and team member ID stay empty and same_team
		// stays false.
		if (json_obj != null) {
			FUserAccountID = json_obj.getStringValue("account_id", "");
			FUserSameTeam = json_obj.getBooleanValue("same_team", false);
			FUserTeamMemberID = json_obj.getStringValue("team_member_id", "");
		}
		json_obj = null;
		//permissions
		json_arr = root.getArrayIfExists("permissions");
		// If the array is missing, the permission list stays empty as reset left it.
		if (json_arr != null) {
			FPermissions.loadFromJSON(json_arr);
		}
		json_arr = null;
		//initials
		FInitials = root.getStringValue("initials", "");
		//is_inherited
		FIsInherited = root.getBooleanValue("is_inherited", false);
	}

	public TSBDropboxObjectAccessLevel getAccessLevel() {
		return FAccessLevel;
	}

	public String getInitials() {
		return FInitials;
	}

	public boolean getIsInherited() {
		return FIsInherited;
	}

	public TElDropboxUserPermissions getPermissions() {
		return FPermissions;
	}

	public String getUserAccountID() {
		return FUserAccountID;
	}

	public boolean getUserSameTeam() {
		return FUserSameTeam;
	}

	public String getUserTeamMemberID() {
		return FUserTeamMemberID;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
