/*
 * Describes one group's membership in a shared item, parsed from a JSON object whose nested
 * "access_type", "group" and "permissions" entries fill the enum, group and permission fields. The
 * instance owns a TElDropboxUserPermissions object that the constructor creates, reset clears and
 * Destroy releases. getPermissions hands out that same object, so callers see it change on the
 * next load.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxGroupMembershipInfo extends TSBBaseObject 
{
	protected TSBDropboxObjectAccessLevel FAccessLevel;
	protected String FGroupName;
	protected String FGroupID;
	protected TSBDropboxGroupManagementType FGroupManagementType;
	protected TSBDropboxGroupType FGroupType;
	protected boolean FIsMember;
	protected boolean FIsOwner;
	protected boolean FSameTeam;
	protected String FGroupExternalID;
	protected int FMemberCount;
	protected TElDropboxUserPermissions FPermissions;
	protected String FInitials;
	protected boolean FIsInherited;
	
	
	public TElDropboxGroupMembershipInfo()
	{
		super();
		
		// Must be created before reset, because reset calls FPermissions.reset().
		FPermissions = new TElDropboxUserPermissions();
		reset();
	}
	
	@Override
	public void Destroy()
	{
		// Clears the fields, then frees the permissions through freeAndNil's one-element array,
		// which hands back the nulled reference. The finally block makes the base Destroy run even
		// if that step throws.
		try
		{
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
		FGroupName = "";
		FGroupID = "";
		FGroupManagementType = TSBDropboxGroupManagementType.gmtUnknown;
		FGroupType = TSBDropboxGroupType.gtUnknown;
		FIsMember = false;
		FIsOwner = false;
		FSameTeam = false;
		FGroupExternalID = "";
		FMemberCount = 0;
		FPermissions.reset();
		FInitials = "";
		FIsInherited = false;
	}
	
	/**
	 * Resetting first means any absent key or object keeps its default (unknown enum, empty
	 * string, false or 0) rather than a value from an earlier load.
	 */
	public final void loadFromJSON(TElJsonObject value)
	{
		reset();
		
		TElJsonObject group;
		TElJsonArray perms;
		TElJsonObject tmpObj;
		
		// access_type is an object whose ".tag" string is mapped to the enum; if the object is
		// missing, the level stays alUnknown.
		tmpObj = value.getObjectIfExists("access_type");
		if (tmpObj != null)
			FAccessLevel = SBDropboxDataStorage.strToObjectAccessLevel(tmpObj.getStringValue(".tag", ""));
		
		// The name, ID, type tags, flags, external ID and member count are read only when the
		// nested "group" object is present.
		group = value.getObjectIfExists("group");
		if (group != null)
		{
			FGroupName = group.getStringValue("group_name", "");
			FGroupID = group.getStringValue("group_id", "");
			tmpObj = group.getObjectIfExists("group_management_type");
			if (tmpObj != null)
				FGroupManagementType = SBDropboxDataStorage.strToGroupManagementType(tmpObj.getStringValue(".tag", ""));
			
			tmpObj = group.getObjectIfExists("group_type");
			if (tmpObj != null)
				FGroupType = SBDropboxDataStorage.strToGroupType(tmpObj.getStringValue(".tag", ""));
			
			FIsMember = group.getBooleanValue("is_member", false);
			FIsOwner = group.getBooleanValue("is_owner", false);
			FSameTeam = group.getBooleanValue("same_team", false);
			FGroupExternalID = group.getStringValue("group_external_id", "");
			FMemberCount = (int)group.getIntegerValue("member_count", 0);
		}
		// Permission parsing is delegated to the owned object; without this array the permissions
		// stay as reset left them.
		perms = value.getArrayIfExists("permissions");
		if (perms != null)
			FPermissions.loadFromJSON(perms);
		
		FInitials = value.getStringValue("initials", "");
		FIsInherited = value.getBooleanValue("is_inherited", false);
	}

	public TSBDropboxObjectAccessLevel getAccessLevel()
	{
		return FAccessLevel;
	}


	public String getGroupExternalID()
	{
		return FGroupExternalID;
	}


	public String getGroupID()
	{
		return FGroupID;
	}


	public TSBDropboxGroupManagementType getGroupManagementType()
	{
		return FGroupManagementType;
	}


	public String getGroupName()
	{
		return FGroupName;
	}


	public TSBDropboxGroupType getGroupType()
	{
		return FGroupType;
	}


	public String getInitials()
	{
		return FInitials;
	}


	public boolean getIsInherited()
	{
		return FIsInherited;
	}


	public boolean getIsMember()
	{
		return FIsMember;
	}


	public boolean getIsOwner()
	{
		return FIsOwner;
	}


	public int getMemberCount()
	{
		return FMemberCount;
	}


	public TElDropboxUserPermissions getPermissions()
	{
		return FPermissions;
	}


	public boolean getSameTeam()
	{
		return FSameTeam;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
