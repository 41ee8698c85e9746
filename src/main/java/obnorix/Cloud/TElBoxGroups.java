/*
 * Keeps the storage's list of Box groups, loaded lazily from the server and owned by this object.
 * A null list means not loaded: getCount, getItem and add load it first, while both indexOf
 * overloads and remove do not. refresh merges the server's group list by ID, reusing existing
 * group objects and freeing ones no longer returned; add creates a group on the server and appends
 * the loaded reply. All server access goes through the storage given at construction.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBoxGroups extends TSBBaseObject {

    protected TElBoxDataStorage FStorage;

    /**
     * Null until first loaded; after that it stays non-null, even when empty.
     */
    protected ArrayList FList;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBoxGroups(TElBoxDataStorage storage){
        FStorage = storage;
        FList = null;
    }

    @Override
    public  void Destroy() {
        // Groups are freed before the list, and the storage link is dropped before the list object
        // is freed.
        clear();
        FStorage = null;
        Object[] os = {FList};
        SBUtils.freeAndNil(os);
        FList = (ArrayList) os[0];

        super.Destroy();
    }

    /**
     * Loads the list before creating, so the new group is appended to the full list rather than
     * becoming the only entry of a fresh one.
     */
    public final TElBoxGroup add(String name){

        TElBoxGroup r = null;
        if (FList == null) {
            refresh();
        }

        // The request body is just {"name": name}.
        TElJsonObject jo = new TElJsonObject();
        try {
            jo.setStringValue("name", name);


            TElJsonObject jr = this.getStorage().groupCreate(jo, SBStrUtils.EmptyString);
            // The new group shares this collection's storage; if loading the reply fails, the
            // group is freed and the error rethrown, so nothing is added.
            r = new TElBoxGroup(this.FStorage);
            try {
                r.load(jr, false);

                if (FList == null) {
                    FList = new ArrayList();
                }
                FList.add_2(r);

            } catch (Throwable e) {
                Object[] os = {r};
                SBUtils.freeAndNil(os);
                throw e;
            }

        } finally {
            Object[] os = {jo};
            SBUtils.freeAndNil(os);
            jo = (TElJsonObject) os[0];
        }
        return r;
    }
    /**
     * Frees each group after nulling its slot, then empties the list but keeps the list object, so
     * the collection still counts as loaded.
     */
    protected final void clear(){

        if((FList != null) && (FList.getCount() != 0)){
            int l = FList.getCount() - 1;
            if (l >= 0){
                int index = -1;
                do {
                    index++;
                    TElBoxGroup group = (TElBoxGroup) FList.getItem(index);
                    if (group != null) {
                        FList.setItem(index, null);
                        Object[] os = {group};
                        SBUtils.freeAndNil(os);
                    }
                } while (l > index);
            }
            FList.clear();
        }
    }
    /**
     * The first call loads from the server; later calls only count the cached groups.
     */
    public final int getCount() {
        if (FList == null) {
            refresh();
        }
        return FList.getCount();
    }
    public final TElBoxGroup getItem(int index){
        if(FList == null) {
            refresh();
        }
        return (TElBoxGroup) FList.getItem(index);
    }
    /**
     * Throws error 129043 when built without storage, as with the no-argument constructor.
     */
    protected final TElBoxDataStorage getStorage(){
        if(FStorage == null){
            throw new EElBoxDataStorageError(129043, "Box data storage not found");
        }
        return FStorage;
    }
    /**
     * Linear search by ID that never triggers a load and returns -1 for an unloaded list; with
     * groups "a" and "b", "b" gives 1.
     */
    public final int indexOf(String id){

        int result = -1;
        if ((FList != null) && (FList.getCount() != 0)){
            int l = FList.getCount() - 1;
            if (l >= 0){
                int index = -1;
                do {
                    index++;
                    // Slots may be null while refresh is moving groups into a new list.
                    if (((TElBoxGroup) FList.getItem(index)) != null){
                        if (SBStrUtils.stringEquals(((TElBoxGroup)FList.getItem(index)).getID(), id)){
                            return index;
                        }
                    }
                } while (l > index);
            }
        }
        return result;
    }
    /**
     * Matches through the list's own indexOf rather than by ID.
     */
    public final int indexOf(TElBoxGroup group){
        int result;

        if(FList != null){
            result = FList.indexOf(group);
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Rebuilds the list from the "entries" array of the server's group list; a reply without that
     * array fails with error 129069, and the reply is freed in the finally block.
     */
    public final void refresh(){

        TElJsonObject jr = this.getStorage().groupList(SBStrUtils.EmptyString);
        try {
            TElJsonArray ja = jr.getArrayIfExists("entries");
            if (ja == null){
                throw new EElBoxDataStorageError(129069, "Invalid server response received");
            }

            // An empty reply clears an already loaded list; when nothing was loaded yet, the else
            // branch still installs an empty list so the load is not repeated.
            if ((FList != null) && (ja.getLength() == 0)){
                this.clear();
            } else {
                ArrayList newList = new ArrayList();
                newList.ensureCapacity(ja.getLength());

                int i = ja.getLength() - 1;
                if (i >= 0) {
                    int l = -1;
                    do {
                        l++;
                        TElJsonObject jo = ja.getObjectIfExists(l);
                        if (jo != null) {
                            String s = jo.getStringValue("type", SBStrUtils.EmptyString);
                            // continue in a do-while goes to the loop condition, so skipped
                            // entries still advance the index.
                            if (!SBStrUtils.stringEquals(s, "group")){
                                continue;
                            }

                            String fileID = jo.getStringValue("id", SBStrUtils.EmptyString);
                            if (SBStrUtils.stringIsEmpty(fileID)){
                                continue;
                            }
                            TElBoxGroup group;
                            int j = -1;
                            if (FList != null) {
                                j = this.indexOf(fileID);
                            }

                            // A group already known by this ID is reused and reloaded in update
                            // mode; nulling its old slot keeps the final clear from freeing it.
                            if (j >= 0) {
                                group = (TElBoxGroup) FList.getItem(j);
                                FList.setItem(j, null);
                                try {
                                    group.load(jo, true);
                                } catch (Exception e) {
                                    // When the default handler does not ask for a rethrow, the
                                    // group is freed and skipped, so one bad record does not stop
                                    // the rest.
                                    if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
                                        throw e;
                                    } else {
                                        Object[] os = {group};
                                        SBUtils.freeAndNil(os);
                                        continue;
                                    }
                                }
                            } else {
                                group = new TElBoxGroup(this.FStorage);

                                try {
                                    group.load(jo, false);
                                } catch (Exception e) {
                                    if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
                                        throw e;
                                    } else {
                                        Object[] os = {group};
                                        SBUtils.freeAndNil(os);
                                        continue;
                                    }
                                }
                            }
                            newList.add_2(group);
                        }
                    } while (i > l);
                }

                // Groups left in the old list were not in the reply and are freed here; the old
                // list object is then freed and replaced by the new one.
                this.clear();
                Object[] os = {FList};
                SBUtils.freeAndNil(os);
                FList = newList;
            }
        } finally {
            Object[] os = {jr};
            SBUtils.freeAndNil(os);
            jr = (TElJsonObject) os[0];
        }
    }
    /**
     * Only unlinks the group without freeing it; an unloaded list is left alone.
     */
    protected final void remove(TElBoxGroup group){
        if (FList != null){
            FList.remove(group);
        }
    }

    /**
     * Leaves the storage null, so any server access throws error 129043.
     */
    public TElBoxGroups() {}

    public static void fpc_init_typed_consts_helper() {}
}
