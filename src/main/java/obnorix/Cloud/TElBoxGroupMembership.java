/*
 * Models one membership of a Box user in a group: its ID, the group's ID and name, the join time
 * and the role. Values come from server JSON through load, which either resets the fields first
 * or, in update mode, overwrites only the keys that are present. The server calls in discontinue,
 * setRole and notifyMember reach the storage through getStorage, which goes via the owning user,
 * so an instance with no owner cannot talk to the server. After setRole changes the role on the
 * server, the reply is loaded here and also into the matching membership in the group's member
 * list, so both copies stay in step.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxGroupMembership extends TSBBaseObject {
    protected String FID;
    /**
     * Owning user; it supplies the storage and holds the membership list that discontinue removes
     * this object from.
     */
    protected TElBoxUser FOwner;
    protected String FGroupID;
    protected String FGroupName;
    /**
     * Stays at the library's empty date until a created_at value is loaded.
     */
    protected Date FJoinedAt;
    /**
     * Stays bgrUnknown until a non-empty role is loaded.
     */
    protected TSBBoxGroupRole FRole;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBoxGroupMembership(TElBoxUser user){

        this.FOwner = user;
        this.FGroupID = SBStrUtils.EmptyString;
        this.FGroupName = SBStrUtils.EmptyString;
        this.FJoinedAt = SBDateUtils.emptyDateTime();
        this.FRole = TSBBoxGroupRole.bgrUnknown;

    }

    @Override
    public  void Destroy() {
        // Each string goes through a one-element holder so releaseString can hand back a
        // replacement reference, which is then written back to the field.
        String[] idHolder = {FID};
        SBUtils.releaseString(idHolder);
        FID = idHolder[0];
        String[] groupIDHolder = {FGroupID};
        SBUtils.releaseString(groupIDHolder);
        FGroupID = groupIDHolder[0];
        String[] groupNameHolder = {FGroupName};
        SBUtils.releaseString(groupNameHolder);
        FGroupName = groupNameHolder[0];
        super.Destroy();


    }



    /**
     * Resets group ID, group name, join time and role to their constructor defaults; the ID is
     * released here and set again by load from the object's id key.
     */
    protected final void clear(){
        String[] idHolder = {FID};
        SBUtils.releaseString(idHolder);
        FID = idHolder[0];
        String[] groupIDHolder = {FGroupID};
        SBUtils.releaseString(groupIDHolder);
        FGroupID = groupIDHolder[0];
        String[] groupNameHolder = {FGroupName};
        SBUtils.releaseString(groupNameHolder);
        FGroupName = groupNameHolder[0];
        FJoinedAt = SBDateUtils.emptyDateTime();
        FRole = TSBBoxGroupRole.bgrUnknown;
    }



    /**
     * The server delete runs first, and the membership leaves the owner's list only if that call
     * returns, so a failed delete leaves local state unchanged; the object is not freed here.
     */
    public final void discontinue(){
        getStorage().membershipDelete(FID);
        this.FOwner.FMemberships.remove(this);
    }
    /**
     * Throws error 129043 when there is no owner, as with the no-argument constructor; otherwise
     * it delegates to the owner's storage.
     */
    protected final TElBoxDataStorage getStorage(){
        TElBoxUser owner = this.FOwner;
        if(owner == null){
            throw new EElBoxDataStorageError(129043,
                    "Box data storage not found");
        }

        return owner.getStorage();
    }
    protected final void load(TElJsonObject object, boolean update){

        // Debug tracing runs only when a dumper is installed and its level ordinal is non-zero.
        if((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
            if (object != null){
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud",
                        "SBBoxDataStorage",  "TElBoxGroupMembership", "Load", "Data: "+object.getText());
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud",
                    "SBBoxDataStorage",  "TElBoxGroupMembership", "Load", "Update: "+SBUtils.sbBoolToStr(update));
        }



        // In update mode, keys missing from the JSON keep their current values; otherwise every
        // field is reset first so values from an earlier load cannot survive.
        if(!update){
            clear();
        }

        // A null object leaves the fields as reset, or untouched when updating.
        if(object != null){
            String type = object.getStringValue("type",
                    SBStrUtils.EmptyString);
            // Any other type, including a missing one read as empty, aborts the load with error
            // 129067, after the reset above has already happened.
            if(!SBStrUtils.stringEquals(type,
                    "group_membership")){
                throw new EElBoxDataStorageError(129067,
                        "Unexpected object type: \"%s\"; expected: \"%s\"",
                        new Object[] { type, "group_membership" });
            }

            SBUtils.releaseString(new String[] { type });
            // Read without a fallback value, unlike the other keys.
            this.FID = object.getStringValue("id");

            // Role.
            String role = object.getStringValue("role",
                    SBStrUtils.EmptyString);
            // An empty or missing role keeps the current one; a string the converter does not
            // recognise becomes bgrUnknown.
            if(!SBStrUtils.stringIsEmpty(role)) {
                this.FRole = SBBoxDataStorage.strToGroupRoleDef(role,
                        TSBBoxGroupRole.bgrUnknown);
                SBUtils.releaseString(new String[] { role });
            }

            // CreatedAt.
            String createdAt = object.getStringValue("created_at",
                    SBStrUtils.EmptyString);
            if(!SBStrUtils.stringIsEmpty(createdAt)){
                this.FJoinedAt = SBBoxDataStorage.parseBoxDateTime(createdAt);
                SBUtils.releaseString(new String[] { createdAt });
            }

            // Group.
            TElJsonObject groupObj = object.getObjectIfExists("group");

            if (groupObj != null){
                String groupType = groupObj.getStringValue("type",
                        SBStrUtils.EmptyString);
                // Group details are taken only from a nested object typed "group"; a missing id or
                // name falls back to the current field value.
                if (SBStrUtils.stringEquals(groupType, "group")){
                    SBUtils.releaseString(new String[] { groupType });
                    this.FGroupID = groupObj.getStringValue("id",
                            this.FGroupID);
                    this.FGroupName = groupObj.getStringValue("name",
                            this.FGroupName);
                }
            }

        }


    }
    /**
     * Finds the group with this membership's group ID in the storage's groups, then the member
     * entry there with this membership's ID, and reloads it in update mode from the same JSON;
     * nothing happens if either lookup fails.
     */
    protected final void notifyMember(TElJsonObject jsonMembership){

        TElBoxDataStorage ds = this.getStorage();

        int groupIndex = ds.getGroups().indexOf(FGroupID);
        if(groupIndex >= 0){
            TElBoxGroup group = ds.getGroups().getItem(groupIndex);

            int groupMembershipIndex =  group.getMembers().indexOf(FID);
            if(groupMembershipIndex >= 0){
                group.getMembers().getItems(groupMembershipIndex).load(jsonMembership, true);
            }
        }

    }
    /**
     * Sends only {"role": ...} to the server; the server's reply, not the requested role, is what
     * gets stored locally.
     */
    public final void setRole(TSBBoxGroupRole role){
        TElJsonObject jo = new TElJsonObject();
        try {
            jo.setStringValue("role",
                    SBBoxDataStorage.groupRoleToStr(role));
            TElJsonObject updated = getStorage().membershipUpdate(FID,
                    jo);
            // The inner finally frees the reply even if loading it or notifying the group fails,
            // and the outer one frees the request object even if the server call throws.
            try {
                this.load(updated,true);
                notifyMember(updated);
            } finally {
                Object[] os = {updated};
                SBUtils.freeAndNil(os);
                updated = (TElJsonObject) os[0];
            }
        } finally {
            Object[] os = {jo};
            SBUtils.freeAndNil(os);
            jo = (TElJsonObject) os[0];
        }
    }

    /**
     * Leaves the owner null, so any call that needs storage throws, and leaves all fields null.
     */
    public TElBoxGroupMembership() {}

    public static void fpc_init_typed_consts_helper() {}

    public String getGroupID() {
        return FGroupID;
    }

    public String getGroupName() {
        return FGroupName;
    }

    public String getID() {
        return FID;
    }

    public Date getJoinedAt() {
        return FJoinedAt;
    }

    public TSBBoxGroupRole getRole() {
        return FRole;
    }
}
