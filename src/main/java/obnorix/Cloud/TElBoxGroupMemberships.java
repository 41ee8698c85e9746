/*
 * Holds the group memberships of one Box user in a list loaded lazily from the server. A null list
 * means not yet loaded: getCount and getItem call refresh the first time, while indexOf and remove
 * treat it as empty. refresh merges the server reply into the existing entries by ID, reusing
 * those objects, and frees memberships no longer returned. join creates a membership on the server
 * and adds the reply here and to the group's member list when that list is loaded. The list owns
 * its entries and frees them in clear and Destroy.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxGroupMemberships extends TSBBaseObject {
    protected TElBoxUser FOwner;
    /**
     * Null until first loaded; once loaded it stays non-null even when empty, so refresh is not
     * repeated on every access.
     */
    protected ArrayList FList;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBoxGroupMemberships(TElBoxUser user) {
        this.FOwner = user;
        this.FList = null;
    }

    @Override
    public  void Destroy() {

        // Entries are freed before the list object itself, and the owner link is dropped last.
        this.clear();
        Object[] os = {this.FList};
        SBUtils.freeAndNil(os);
        this.FList = (ArrayList) os[0];
        this.FOwner = null;
        super.Destroy();

    }
    /**
     * Loads with reset semantics and appends, creating the list if needed; if loading fails, for
     * example on a wrong type, the half-built membership is freed and the error rethrown, so
     * nothing is added.
     */
    protected final TElBoxGroupMembership addMembership(TElJsonObject object){

        if((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){

            if(object != null){
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud",
                        "SBBoxDataStorage",  "TElBoxGroupMemberships", "AddMembership", "Data: "+object.getText());
            }


        }
        TElBoxGroupMembership membership = new TElBoxGroupMembership(this.FOwner);
        try {
            membership.load(object, false);

            if(this.FList == null){
                this.FList = new ArrayList();
            }
            this.FList.add_2(membership);
            return membership;

        } catch (Throwable e) {
            Object[] os = {membership};
            SBUtils.freeAndNil(os);
            throw e;
        }

    }
    /**
     * Frees every entry and empties the list but keeps the list object, so the collection still
     * counts as loaded; each slot is nulled before its object is freed so the list never points at
     * a freed entry.
     */
    protected final void clear(){
        if((this.FList != null) && (this.FList.getCount() != 0)){
            int last = this.FList.getCount() - 1;
            if (last >= 0){
                int index = -1;
                // Index starts at -1 and is incremented first; with 3 entries last is 2 and the
                // loop visits 0, 1 and 2.
                do {
                    index++;
                    TElBoxGroupMembership membership = (TElBoxGroupMembership) this.FList.getItem(index);
                    if(membership != null){
                        this.FList.setItem(index, null);
                        Object[] os = {membership};
                        SBUtils.freeAndNil(os);
                    }
                }while(last > index);
            }
            this.FList.clear();
        }
    }
    /**
     * The first call triggers a server load; later calls only count the cached entries.
     */
    public final int getCount(){
        if(this.FList == null){
            this.refresh();
        }
        return this.FList.getCount();
    }
    protected final TElBoxGroupMembership getItem(int index){
        if (this.FList == null){
            this.refresh();
        }
        return (TElBoxGroupMembership) this.FList.getItem(index);
    }
    protected final TElBoxDataStorage getStorage() {
        TElBoxUser owner = FOwner;
        if (owner == null) {
            throw new EElBoxDataStorageError(129043, "Box data storage not found");
        }
        return owner.getStorage();
    }
    /**
     * Linear search by ID that skips null slots and never triggers a load; for IDs "a" and "b" it
     * returns 1 for "b" and -1 for "c".
     */
    protected final int indexOf(String id){
        int r;
        r = -1;
        if((this.FList != null) && (this.FList.getCount() != 0)){
            int last = this.FList.getCount() - 1;
            if(last >= 0){
                int index = -1;
                do{
                    index++;
                    TElBoxGroupMembership membership = (TElBoxGroupMembership) this.FList.getItem(index);
                    // Slots can be null while refresh is moving entries into a new list.
                    if((membership != null) && (SBStrUtils.stringEquals(membership.getID(),
                            id))){
                        r = index;
                        return(r);
                    }
                }while(last > index);
            }
        }
        return(r);
    }
    /**
     * Creates the membership on the server with only the user and group IDs. The reply is then
     * added both to this user's list and to the group's member list (if loaded).
     */
    public final TElBoxGroupMembership join(TElBoxGroup group){

        TElBoxGroupMembership r = null;
        // Loading first matters: otherwise addMembership would create a list holding only the new
        // entry, which would then count as loaded and hide the user's other memberships.
        if (this.FList == null){
            this.refresh();
        }

        // The request body has the shape {"user":{"id":ownerID},"group":{"id":groupID}}.
        TElJsonObject membershipObj = new TElJsonObject();
        try {
            TElJsonObject usrObj = new TElJsonObject();
            membershipObj.setValue("user", usrObj);
            usrObj.setStringValue("id", this.FOwner.getID());

            TElJsonObject grObj = new TElJsonObject();
            membershipObj.setValue("group", grObj);
            grObj.setStringValue("id", group.getID());

            TElJsonObject jo = this.getStorage().membershipCreate(membershipObj, SBStrUtils.EmptyString);
            try {
                r = this.addMembership(jo);
                // An unloaded member list is left to load it from the server, with the new member.
                if (group.getMembers().FList != null)
                    group.getMembers().addMember(jo);
            } finally {
                Object[] os = {jo};
                SBUtils.freeAndNil(os);
                jo = (TElJsonObject) os[0];
            }
        } finally {
            Object[] os = {membershipObj};
            SBUtils.freeAndNil(os);
            membershipObj = (TElJsonObject) os[0];
        }
        return r;
    }
    public final void refresh(){
        // Fetches the owner's memberships and rebuilds the list from the "entries" array; the
        // response object is freed in the finally block whatever happens.
        TElJsonObject jo = this.getStorage().membershipListByUser(this.FOwner.getID(), SBStrUtils.EmptyString);

        try {
            TElJsonArray ja = jo.getArrayIfExists("entries");
            // A reply without an entries array fails with error 129069 and leaves the list
            // unchanged.
            if (ja == null){
                throw new EElBoxDataStorageError(129069, "Invalid server response received");
            }

            // An existing list with an empty response is simply cleared.
            if ((this.FList != null) && (ja.getLength() == 0)){
                this.clear();
            } else {
                // Also reached when nothing was loaded yet, so an empty reply still produces an
                // empty, loaded list.
                ArrayList newList = new ArrayList();
                newList.ensureCapacity(ja.getLength());


                int last = ja.getLength() - 1;
                if (last >= 0){
                    int index = -1;
                    do {
                        index++;
                        TElJsonObject jo2 = ja.getObjectIfExists(index);
                        if(jo2 != null){
                            if (!SBStrUtils.stringEquals(jo2.getStringValue("type",
                                    SBStrUtils.EmptyString), "group_membership")){
                                // continue in a do-while jumps to the loop condition, so the loop
                                // still moves on to the next index.
                                continue;
                            }
                            String fileID = jo2.getStringValue("id",
                                    SBStrUtils.EmptyString);
                            if (SBStrUtils.stringIsEmpty(fileID)){
                                continue;
                            }
                            int oldIndex;
                            oldIndex = -1;
                            if (this.FList != null){
                                oldIndex = this.indexOf(fileID);
                            }
                            TElBoxGroupMembership membership;

                            // A membership already known by this ID is reused and reloaded in
                            // update mode; its old slot is nulled so the final clear does not free
                            // it.
                            if (oldIndex >= 0){
                                membership = (TElBoxGroupMembership) this.FList.getItem(oldIndex);
                                this.FList.setItem(oldIndex, null);

                                try {
                                    membership.load(jo2, true);
                                } catch (Exception e){
                                    // The default handler decides whether the error propagates; if
                                    // it does not, the entry is freed and skipped so one bad
                                    // record does not abort the refresh, and since its old slot
                                    // was nulled it simply drops out.
                                    if (SBBaseClasses.defaultExceptionHandler(e,
                                            this.getInternalObjectID())){
                                        throw e;
                                    }
                                    Object[] os = {membership};
                                    SBUtils.freeAndNil(os);
                                    continue;
                                }
                            } else {
                                membership = new TElBoxGroupMembership(this.FOwner);

                                try {
                                    membership.load(jo2, false);
                                } catch (Exception e){
                                    if (SBBaseClasses.defaultExceptionHandler(e,
                                            this.getInternalObjectID())){
                                        throw e;
                                    }
                                    Object[] os = {membership};
                                    SBUtils.freeAndNil(os);
                                    continue;
                                }
                            }
                            newList.add_2(membership);
                        }
                    }while(last > index);
                }

                // Whatever is still in the old list was absent from the reply, so clear frees it;
                // with old entries A and B and a reply of B and C, B is reused, C is added and A
                // is freed. The emptied old list is then freed and replaced.
                this.clear();
                Object[] os = {this.FList};
                SBUtils.freeAndNil(os);
                this.FList = newList;
            }
        } finally {
            Object[] os = {jo};
            SBUtils.freeAndNil(os);
            jo = (TElJsonObject) os[0];
        }


    }
    /**
     * Only unlinks the entry; it is not freed, and nothing happens when the list was never loaded.
     */
    protected final void remove(TElBoxGroupMembership membership){
        if(this.FList != null){
            this.FList.remove(membership);
        }
    }

    /**
     * Leaves the owner null, so getStorage throws for any server access.
     */
    public TElBoxGroupMemberships() {}

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Public route to the protected getItem, with the same lazy load on first use.
     */
    public final TElBoxGroupMembership getItems(int index) {
        return getItem(index);
    }

}
