package obnorix.Cloud;

/**
 * Member list of one Box group. FList stays null until the first read, which loads it from the
 * service.
 */
public class TElBoxGroupMembers extends obnorix.Base.TSBBaseObject 
{
    protected TElBoxGroup FOwner;
    protected obnorix.Base.ArrayList FList;
    
    protected final void clear()
    {
		// Each slot is nulled before its member is freed, so the list never holds a freed object.
		if (this.FList != null) {
			for (int I = 0, tmpForVar1 = this.FList.getCount() - 1; I <= tmpForVar1; I++) { 
				obnorix.Cloud.TElBoxGroupMember vItem = (obnorix.Cloud.TElBoxGroupMember) this.FList.getItem(I);
				if (vItem != null) {
					this.FList.setItem(I, null);
					Object[] vTmp = { vItem };
					obnorix.Base.SBUtils.freeAndNil(vTmp);
					vItem = (obnorix.Cloud.TElBoxGroupMember) vTmp[0];
				}
			}
			this.FList.clear();
		}
    }
    
	public TElBoxGroupMembers(obnorix.Cloud.TElBoxGroup AOwner)
	{
		super();
		this.FOwner = AOwner;
	}

	public TElBoxGroupMembers() {}
    
	@Override
	public void Destroy() {
		clear();
		Object[] vTmp = { this.FList };
		obnorix.Base.SBUtils.freeAndNil(vTmp);
		this.FList = (obnorix.Base.ArrayList) vTmp[0];
		this.FOwner = null;
		super.Destroy();
	}
    
    /**
     * Builds a member from one JSON object and appends it. If load throws, the new member is freed
     * and the error rethrown, so nothing half-loaded reaches the list.
     */
    protected final TElBoxGroupMember addMember(obnorix.Base.TElJsonObject AJSON)
    {
    	if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AJSON != null) obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxGroupMembers", "AddMember", "Data: " + AJSON.getText());
        
        obnorix.Cloud.TElBoxGroupMember vItem = new obnorix.Cloud.TElBoxGroupMember(this.FOwner);
		try
        {
            vItem.load(AJSON, false);
            
            if (this.FList == null)
                this.FList = new obnorix.Base.ArrayList();
            this.FList.add_2(vItem);
            return vItem;
        }
        catch(Throwable E)
        {
            Object[] vTmp = { vItem };
            obnorix.Base.SBUtils.freeAndNil(vTmp);
            vItem = (obnorix.Cloud.TElBoxGroupMember) vTmp[0];
            throw E;
        }
    }

    

    /**
     * First access loads the list from the service, so reading an item may issue a network call
     * and may throw.
     */
    protected final TElBoxGroupMember getItem(int AIndex)
    {    // if list is not initialized, refresh it.
        if (this.FList == null)
            this.refresh();
        return (obnorix.Cloud.TElBoxGroupMember) this.FList.getItem(AIndex);
    }
    
    protected final TElBoxDataStorage getStorage()
    {
        if ((this.FOwner == null))
            throw new obnorix.Cloud.EElBoxDataStorageError(129043, "Box data storage not found");
        return this.FOwner.getStorage();
    }
    
    /**
     * Returns -1 when the list is null, empty or has no member with this ID; null slots are
     * skipped.
     */
    protected final int indexOf(String AID)
    {
        int result = -1;
        if (this.FList != null && this.FList.getCount() != 0)
            for (int I = 0, tmpForVar1 = this.FList.getCount() - 1; I <= tmpForVar1; I++)
            {
                TElBoxGroupMember vItem = (TElBoxGroupMember)(this.FList.getItem(I));
                if (vItem != null && obnorix.Base.SBStrUtils.stringEquals(vItem.getID(), AID))
                {
                    result = I;
                    break;
                }
            }
        return result;
    }
    
    protected final void remove(TElBoxGroupMember AMember)
    {
        java.util.ArrayList vList = this.FList;
        if (vList != null)
            vList.remove(AMember);
    }


	/**
	 * The count needs the list to be loaded, so the first call fetches it from the service.
	 */
	public final int getCount() { 
		if (this.FList == null) 
			this.refresh(); 
		return this.FList.getCount(); 
	}

    
    /**
     * Creates the membership on the service, then records the result both here and in the user's
     * membership list (if that list is loaded). Both request and response JSON are freed on every path.
     */
    public final TElBoxGroupMember add(obnorix.Cloud.TElBoxUser AUser)
    {
		TElBoxGroupMember result;
        if (this.FList == null)
            this.refresh();
        obnorix.Base.TElJsonObject vJSONData = new obnorix.Base.TElJsonObject();
        try
        {
            obnorix.Base.TElJsonObject vJSONUser = new obnorix.Base.TElJsonObject();
            vJSONData.setValue("user", vJSONUser);
            vJSONUser.setStringValue("id", AUser.getID());

            obnorix.Base.TElJsonObject vJSONGroup = new obnorix.Base.TElJsonObject();
            vJSONData.setValue("group", vJSONGroup);
            vJSONGroup.setStringValue("id", this.FOwner.getID());

	    	obnorix.Base.TElJsonObject vJSONResult = this.getStorage().membershipCreate(vJSONData, obnorix.Base.SBStrUtils.EmptyString);
            try
            {
                result = this.addMember(vJSONResult);

                // An unloaded membership list is left to load it from the server, with the new one.
                if (AUser.getMemberships().FList != null)
                    AUser.getMemberships().addMembership(vJSONResult);
            }
            finally
            {
                Object[] vTmp = { vJSONResult };
                obnorix.Base.SBUtils.freeAndNil(vTmp);
                vJSONResult = (obnorix.Base.TElJsonObject) vTmp[0];
            }
        }
        finally
        {
            Object[] vTmp = { vJSONData };
            obnorix.Base.SBUtils.freeAndNil(vTmp);
            vJSONData = (obnorix.Base.TElJsonObject) vTmp[0];
        }
        return result;
    }

    public final obnorix.Cloud.TElBoxGroupMember getItems(int I) { return getItem(I); }
    
    public final void refresh()
    {
        obnorix.Base.TElJsonObject vJSONData = this.getStorage().membershipListByGroup(this.FOwner.getID(), obnorix.Base.SBStrUtils.EmptyString);
        try
        {
            // parse data obtained from the service
            obnorix.Base.TElJsonArray vEntries = vJSONData.getArrayIfExists("entries");
            // A response without "entries" is an error; the old list stays as it was.
            if (vEntries == null)
                throw new obnorix.Cloud.EElBoxDataStorageError(129069, "Invalid server response received");

            // if there are no memberships in the list, it is safe to just delete existing members-objects.
            if (this.FList != null && vEntries.getLength() == 0)
                this.clear();
            else
            {

                // prepare obnorix.Base.ArrayList for filling with the new data
                obnorix.Base.ArrayList vList = new obnorix.Base.ArrayList();
                vList.ensureCapacity(vEntries.getLength());

                // fill the obnorix.Base.ArrayList
            	for (int I = 0, tmpForVar2 = vEntries.getLength() - 1; I <= tmpForVar2; I++)
                {
                    obnorix.Base.TElJsonObject vMembersJSON = vEntries.getObjectIfExists(I);
                    if (vMembersJSON != null)
                    {
                        // if this is REALLY a group membership
                        String vType = vMembersJSON.getStringValue("type", obnorix.Base.SBStrUtils.EmptyString);
                        // Entries of another type, or with an empty ID, are left out of the new
                        // list without an error.
                        if (obnorix.Base.SBStrUtils.stringEquals(vType,"group_membership"))
                        {
                            // if this is REALLY a non-empty group membership
                            String vId = vMembersJSON.getStringValue("id", obnorix.Base.SBStrUtils.EmptyString);
                            if (!obnorix.Base.SBStrUtils.stringIsEmpty(vId))
                            {

                                // trying to use group-member object from the previous list, if exists
                                obnorix.Cloud.TElBoxGroupMember vMember;
                                // Reusing an existing object keeps references held by callers
                                // valid across a refresh.
                                int vIdx = (this.FList != null) ? this.indexOf(vId) : -1;

                                // Once we have a corresponding member object from the previous list, get the pointer to it.
                                // Or create a new group-member object and fill it with the data from the JSON.
                                // A member that fails to load is skipped unless the default handler asks to rethrow.
                                if (vIdx >= 0)
                                {
                                    vMember = (obnorix.Cloud.TElBoxGroupMember) this.FList.getItem(vIdx);
                                    // we need to remove the object from the previous list in order to avoid its destroying
                                    // at the FList_Clear and FList_Free stages.
                                    this.FList.setItem(vIdx, null);
                                    try
                                    {
                                        vMember.load(vMembersJSON, true);
                                    }
                                    catch (Exception E)
                                    {
                                        // When the handler does not ask to rethrow, the failing
                                        // member is freed and dropped. The old list slot is
                                        // already null, so it is not freed twice.
                                        if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                            throw E;
                                        Object[] vTmp = { vMember };
                                        obnorix.Base.SBUtils.freeAndNil(vTmp);
                                        vMember = (obnorix.Cloud.TElBoxGroupMember) vTmp[0];
                                        continue;
                                    }
                                }
                                else
                                {
                                    vMember = new obnorix.Cloud.TElBoxGroupMember(this.FOwner);
                                    try
                                    {
                                        vMember.load(vMembersJSON, false);
                                    }
                                    catch (Exception E)
                                    {
                                        if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                            throw E;
                                        Object[] vTmp = { vMember };
                                        obnorix.Base.SBUtils.freeAndNil(vTmp);
                                        vMember = (obnorix.Cloud.TElBoxGroupMember) vTmp[0];
                                        continue;
                                    }
                                }

                                // adding the object/pointer to the new list
                                vList.add_2(vMember);
                            }
                        }
                    }
                }

                // replace the old list with a new one
                this.clear();
                // Members that were reused now sit in vList with their old slots nulled, so
                // clearing the old list frees only members gone from the service.
                Object[] vTmp = { this.FList };
                obnorix.Base.SBUtils.freeAndNil(vTmp);
                this.FList = vList;
            }
        }
        finally
        {
            Object[] vTmp = { vJSONData };
            obnorix.Base.SBUtils.freeAndNil(vTmp);
            vJSONData = (obnorix.Base.TElJsonObject) vTmp[0];
        }
    }

}
