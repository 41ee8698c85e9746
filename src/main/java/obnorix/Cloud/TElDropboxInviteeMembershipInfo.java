/*
 * Describes one invitee's membership in a shared item, parsed from a JSON object into an access
 * level, an invitee e-mail, permissions, inheritance and user account details. Like the group
 * variant, it owns a TElDropboxUserPermissions object that is created before the first reset,
 * cleared by each reset and freed in Destroy. loadFromJSON resets first, so missing keys keep
 * their empty defaults.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxInviteeMembershipInfo extends TSBBaseObject 
{
	protected TSBDropboxObjectAccessLevel FAccessLevel;
	protected String FInviteeEmail;
	protected TElDropboxUserPermissions FPermissions;
	protected String FInitials;
	protected boolean FIsInherited;
	protected String FUserAccountID;
	protected boolean FUserSameTeam;
	protected String FUserTeamMemberID;
	
	public TElDropboxInviteeMembershipInfo()
	{
		super();
		
		FPermissions = new TElDropboxUserPermissions();
		reset();
	}
	
	@Override
	public void Destroy()
	{
		try
		{
			// reset must run before the permissions are freed, because it calls into FPermissions.
			reset();
			Object[] tempObj = {FPermissions};
			SBUtils.freeAndNil(tempObj);
			FPermissions = (TElDropboxUserPermissions)(tempObj[0]);
		}
		finally
		{
			super.Destroy();
		}
	}
	
	public final void reset()
	{
		FAccessLevel = TSBDropboxObjectAccessLevel.alUnknown;
		FInviteeEmail = "";
		FPermissions.reset();
		FInitials = "";
		FIsInherited = false;
		FUserAccountID = "";
		FUserSameTeam = false;
		FUserTeamMemberID = "";
	}
	
	public final void loadFromJSON(TElJsonObject value)
	{
		reset();
		
		TElJsonObject obj;
		TElJsonArray perms;
		
		obj = value.getObjectIfExists("access_type");
		if (obj != null)
			FAccessLevel = SBDropboxDataStorage.strToObjectAccessLevel(obj.getStringValue(".tag", ""));
		
		// The e-mail is taken only when the invitee's ".tag" equals "email"; any other tag, such
		// as "other", leaves FInviteeEmail empty.
		obj = value.getObjectIfExists("invitee");
		if (obj != null && (SBStrUtils.stringEquals(obj.getStringValue(".tag", ""), "email")))
			FInviteeEmail = obj.getStringValue("email", "");
		
		perms = value.getArrayIfExists("permissions");
		if (perms != null)
			FPermissions.loadFromJSON(perms);
		
		FInitials = value.getStringValue("initials", "");
		FIsInherited = value.getBooleanValue("is_inherited", false);
		
		// The account ID, same-team flag and team member ID come from the nested "user" object;
		// they stay empty or false when that object is absent.
		obj = value.getObjectIfExists("user");
		if (obj != null)
		{
			FUserAccountID = obj.getStringValue("account_id", "");
			FUserSameTeam = obj.getBooleanValue("same_team", false);
			FUserTeamMemberID = obj.getStringValue("team_member_id", "");
		}
	}

	public TSBDropboxObjectAccessLevel getAccessLevel()
	{
		return FAccessLevel;
	}


	public String getInitials()
	{
		return FInitials;
	}


	public String getInviteeEmail()
	{
		return FInviteeEmail;
	}


	public boolean getIsInherited()
	{
		return FIsInherited;
	}


	public TElDropboxUserPermissions getPermissions()
	{
		return FPermissions;
	}


	public String getUserAccountID()
	{
		return FUserAccountID;
	}


	public boolean getUserSameTeam()
	{
		return FUserSameTeam;
	}


	public String getUserTeamMemberID()
	{
		return FUserTeamMemberID;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
