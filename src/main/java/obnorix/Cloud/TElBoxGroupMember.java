/*
 * Holds one user's membership in a group, filled from service JSON and kept in step with the
 * service through the owner group's storage. load accepts only objects typed "group_membership"
 * and reads the id, role, creation time and an embedded user object. refresh, setRole and remove
 * all reach the service through getStorage, so they need a non-null owner. setRole also reloads
 * the matching entry in the user's own membership list, so both copies agree, and refresh and
 * setRole free the JSON they obtain in finally blocks.
 */
package obnorix.Cloud;

public class TElBoxGroupMember extends obnorix.Base.TSBBaseObject 
{
    /**
     * Group that supplies the storage and the member list; it is set to null by Destroy, after
     * which getStorage throws.
     */
    protected TElBoxGroup FOwner;
    protected String FID;
    protected java.util.Date FJoinedAt;
    protected obnorix.Cloud.TSBBoxGroupRole FRole;
    protected String FUserID;
    protected String FUserLogin;
    protected String FUserName;
    
    
    /**
     * Resets the strings to empty and the role to unknown but leaves FJoinedAt untouched, so a
     * full load without "created_at" keeps the previous join date.
     */
    protected final void clear()
    {
        // Each field goes through a one-element array so releaseString can replace the reference;
        // the field is then overwritten with the empty string.
        String[] vTmp = { this.FID };
        obnorix.Base.SBUtils.releaseString(vTmp);
        this.FID = vTmp[0];
        this.FID = obnorix.Base.SBStrUtils.EmptyString;
        vTmp = new String[] { this.FUserID };
        obnorix.Base.SBUtils.releaseString(vTmp);
        this.FUserID = vTmp[0];
        this.FUserID = obnorix.Base.SBStrUtils.EmptyString;
        vTmp = new String[] { this.FUserLogin };
        obnorix.Base.SBUtils.releaseString(vTmp);
        this.FUserLogin = vTmp[0];
        this.FUserLogin = obnorix.Base.SBStrUtils.EmptyString;
        vTmp = new String[] { this.FUserName };
        obnorix.Base.SBUtils.releaseString(vTmp);
        this.FUserName = vTmp[0];
        this.FUserName = obnorix.Base.SBStrUtils.EmptyString;
        this.FRole = TSBBoxGroupRole.bgrUnknown;
    }


	public TElBoxGroupMember(obnorix.Cloud.TElBoxGroup AOwner)
	{
		super();
		this.FOwner = AOwner;
		this.FID = obnorix.Base.SBStrUtils.EmptyString;
		this.FJoinedAt = obnorix.Base.SBDateUtils.emptyDateTime();
		this.FRole = TSBBoxGroupRole.bgrUnknown;
		this.FUserID = obnorix.Base.SBStrUtils.EmptyString;
		this.FUserLogin = obnorix.Base.SBStrUtils.EmptyString;
		this.FUserName = obnorix.Base.SBStrUtils.EmptyString;
	}

	/**
	 * Leaves every field null, including the owner, so any call that reaches getStorage throws
	 * until an owner exists.
	 */
	public TElBoxGroupMember() {}
    
	@Override
	public void Destroy() {
		// release string fields and call base destructor
		String[] vTmp = { this.FID };
		obnorix.Base.SBUtils.releaseString(vTmp);
		this.FID = vTmp[0];
		vTmp = new String[] { this.FUserID };
		obnorix.Base.SBUtils.releaseString(vTmp);
		this.FUserID = vTmp[0];
		vTmp = new String[] { this.FUserLogin };
		obnorix.Base.SBUtils.releaseString(vTmp);
		this.FUserLogin = vTmp[0];
		vTmp = new String[] { this.FUserName };
		obnorix.Base.SBUtils.releaseString(vTmp);
		this.FUserName = vTmp[0];
		// Dropping the owner before the base destructor means any later service call on this
		// object fails in getStorage.
		this.FOwner = null;
		super.Destroy();
	}
    
    
    protected final TElBoxDataStorage getStorage()
    {
        if ((this.FOwner == null))
            throw new obnorix.Cloud.EElBoxDataStorageError(129043, "Box data storage not found");
        return this.FOwner.getStorage();
    }
    
    protected final void load(obnorix.Base.TElJsonObject AJSON, boolean AUpdate)
    {
    	if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
    		if (AJSON != null) obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxGroupMember", "Load", "Data: " + AJSON.getText());
    		obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxGroupMember", "Load", "Update: " + obnorix.Base.SBUtils.sbBoolToStr(AUpdate));
    	}
        
        // A full load (AUpdate false) first empties the fields, so keys absent from the JSON end
        // up empty or unknown; an update keeps current values for absent keys.
        if (!AUpdate)
            this.clear();
        
        if (AJSON != null)
        {

        	String vType = AJSON.getStringValue("type", obnorix.Base.SBStrUtils.EmptyString);
        	// The type is checked before any field is assigned, so a wrong object changes nothing
        	// beyond the clear step of a full load.
        	if (!obnorix.Base.SBStrUtils.stringEquals(vType,"group_membership")) throw new obnorix.Cloud.EElBoxDataStorageError(129067, "Unexpected object type: \"%s\"; expected: \"%s\"", vType, "group_membership");
        	obnorix.Base.SBUtils.releaseString(new String[] { vType });
            
            this.FID = AJSON.getStringValue("id");
            
            String vRole = AJSON.getStringValue("role", obnorix.Base.SBStrUtils.EmptyString);
            // An empty or missing role leaves FRole as it was, while a non-empty string that
            // strToGroupRoleDef does not recognise becomes bgrUnknown.
            if (!obnorix.Base.SBStrUtils.stringIsEmpty(vRole))
            {
                this.FRole = obnorix.Cloud.SBBoxDataStorage.strToGroupRoleDef(vRole, TSBBoxGroupRole.bgrUnknown);
                obnorix.Base.SBUtils.releaseString(new String[] { vRole });
            }
            
            
            String vDateCreated = AJSON.getStringValue("created_at", obnorix.Base.SBStrUtils.EmptyString);
            if (!obnorix.Base.SBStrUtils.stringIsEmpty(vDateCreated))
            {
                this.FJoinedAt = obnorix.Cloud.SBBoxDataStorage.parseBoxDateTime(vDateCreated);
                obnorix.Base.SBUtils.releaseString(new String[] { vDateCreated });
            }
            
            obnorix.Base.TElJsonObject vUser = AJSON.getObjectIfExists("user");
            if (vUser != null)
            {
                vType = vUser.getStringValue("type", obnorix.Base.SBStrUtils.EmptyString);
                // User fields are read only when the embedded object is typed "user", and each
                // missing key falls back to the current value. For example, an update with
                // {"type":"user","name":"A"} changes only the name.
                if (obnorix.Base.SBStrUtils.stringEquals(vType, "user"))
                {
                    obnorix.Base.SBUtils.releaseString(new String[] { vType });
                    this.FUserID = vUser.getStringValue("id", this.FUserID);
                    this.FUserLogin = vUser.getStringValue("login", this.FUserLogin);
                    this.FUserName = vUser.getStringValue("name", this.FUserName);
                }
            }
            
        }
        
    }

    
    protected final void notifyMembership(obnorix.Base.TElJsonObject AMembership)
    {
        TElBoxDataStorage vStorage = this.getStorage();
        // The user is found by FUserID in the storage's user list and the membership by FID within
        // that user; if either lookup returns -1, nothing happens.
        int UserIdx = vStorage.getUsers().indexOf(this.FUserID);
        if (UserIdx >= 0) {
            obnorix.Cloud.TElBoxUser vUser = vStorage.getUsers().getItems(UserIdx);
            int MemberIdx = vUser.getMemberships().indexOf(this.FID);
            if (MemberIdx >= 0) {
                vUser.getMemberships().getItems(MemberIdx).load(AMembership, true);
            }
        }
    }


	public String getID() { return this.FID; }
	
	public java.util.Date getJoinedAt() { return this.FJoinedAt; }
	
	public obnorix.Cloud.TSBBoxGroupRole getRole() { return this.FRole; }
	
	public String getUserID() { return this.FUserID; }
	
	public String getUserLogin() { return this.FUserLogin; }
	
	public String getUserName() { return this.FUserName; }

    
    public final void refresh()
    {
        // Reloads as an update, so keys the service omits keep their current values.
        obnorix.Base.TElJsonObject vJSONData = this.getStorage().membershipGet(this.FID, obnorix.Base.SBStrUtils.EmptyString);
        try
        {
            this.load(vJSONData, true);
        }
        finally
        {
            Object[] vTmp = { vJSONData };
            obnorix.Base.SBUtils.freeAndNil(vTmp);
            vJSONData = (obnorix.Base.TElJsonObject) vTmp[0];
        }
    }

    public final void remove()
    {
        // The service delete comes first; if it throws, the member stays in the owner's list.
        this.getStorage().membershipDelete(this.FID);
        // This only takes the object out of the owner's list; it is not freed here.
        this.FOwner.FMembers.remove(this);
    }

    /**
     * The role is sent as its string form. The response reloads this member and then the user's
     * copy, and vJSONData is freed before vParams.
     */
    public final void setRole(obnorix.Cloud.TSBBoxGroupRole AValue)
    {
        obnorix.Base.TElJsonObject vParams = new obnorix.Base.TElJsonObject();
        try
        {
            vParams.setStringValue("role", obnorix.Cloud.SBBoxDataStorage.groupRoleToStr(AValue));
            obnorix.Base.TElJsonObject vJSONData = this.getStorage().membershipUpdate(this.FID, vParams);
            try
            {
                this.load(vJSONData, true);
                this.notifyMembership(vJSONData);
            }
            finally
            {
                Object[] vTmp = { vJSONData };
                obnorix.Base.SBUtils.freeAndNil(vTmp);
                vJSONData = (obnorix.Base.TElJsonObject) vTmp[0];
            }
        }
        finally
        {
            Object[] vTmp = { vParams };
            obnorix.Base.SBUtils.freeAndNil(vTmp);
            vParams = (obnorix.Base.TElJsonObject) vTmp[0];
        }
    }
    
}
