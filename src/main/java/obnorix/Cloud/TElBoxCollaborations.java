/*
 * Keeps the list of collaborations for one Box folder, fetched lazily from the folder's data
 * storage and owned by this object. A null FList means "not yet fetched", so getCount, getItem and
 * each add overload call refresh first. refresh rebuilds the list from the server's "entries"
 * array and reuses existing objects by ID. The add overloads send a create request and append the
 * object built from the reply. clear and Destroy free the owned collaboration objects.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBoxCollaborations extends TSBBaseObject
{
    
    /**
     * Null until the first refresh; after a successful refresh it is a list object even when
     * empty, which is how "loaded" is told apart from "empty".
     */
    protected ArrayList FList;
    
    /**
     * Supplies the folder ID used in every request and the storage used to send it; each new
     * collaboration is created with this same owner.
     */
    protected TElBoxFolder FOwner;
    
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Every server call goes through this, so a collection without an owner fails with error
     * 129043 before any request is built.
     */
    protected final TElBoxDataStorage getStorage()
    {
        if (FOwner == null) throw new EElBoxDataStorageError(129043, "Box data storage not found");
        return FOwner.getStorage();
    }
    
    /**
     * Frees each non-null element and nulls its slot first, so the list never keeps a freed
     * reference. The list object itself is kept, so FList stays non-null and the collection still
     * counts as loaded.
     */
    protected final void clear()
    {
        int i = 0;
        TElBoxCollaboration TempCollaboration = null;
        ArrayList items = null;
        if ((FList != null) && (FList.getCount() != 0))
        {
            items = FList;
            i = 0;
            while (i <= (items.getCount() - 1))
            {
                TempCollaboration = (TElBoxCollaboration)FList.getItem(i);
                if (TempCollaboration != null)
                {
                    FList.setItem(i, null);
                    Object[] os = {TempCollaboration};
                    SBUtils.freeAndNil(os);
                    TempCollaboration = (TElBoxCollaboration) os[0];
                }
                i++;
            }
            FList.clear();
        }
    }
    
    /**
     * Only takes the item out of the list and does not free it; the caller keeps ownership.
     */
    protected final void remove(TElBoxCollaboration Item)
    {
        if (FList != null) FList.remove(Item);
    }
    
    /**
     * After clearing, this mirrors only Source's loaded state. A list is created if Source has
     * one; otherwise FList is freed back to null, so the next count or item access fetches from
     * the server again.
     */
    protected final void assign(TElBoxCollaborations Source)
    {
        clear();
        if (Source.FList != null)
        {
            if (FList == null)
            {
                FList = new ArrayList();
            }
        }
        else
        {
            Object[] os = {FList};
            SBUtils.freeAndNil(os);
            FList = (ArrayList) os[0];
        }
    }

    public TElBoxCollaborations()
    {
    }

    /**
     * FList starts null, so the first getCount, getItem or add triggers a refresh.
     */
    public TElBoxCollaborations(TElBoxFolder Owner)
    {
        super();
        FOwner = Owner;
        FList = null;
    }

    /**
     * Items are freed before the list that holds them, and the owner reference is dropped last.
     */
    public void Destroy()
    {
        clear();
        Object[] os = {FList};
        SBUtils.freeAndNil(os);
        FList = (ArrayList) os[0];
        FOwner = null;
        super.Destroy();
    }

    /**
     * Lazy load. Once refresh returns without throwing, FList is non-null, so the call below does
     * not hit a null list.
     */
    public final int getCount()
    {
        // refresh collaborations if needed
        if (FList == null) refresh();
        return FList.getCount();
    }
    
    public final TElBoxCollaboration getItem(int Index)
    {
        // refresh collaborations if needed
        if (FList == null) refresh();
        // retrieve item
        return (TElBoxCollaboration)FList.getItem(Index);
    }

    /**
     * Lists the owner folder's collaborations and builds a fresh list. Objects already held are
     * matched by ID, updated in place and moved into the new list. Any object left in the old list
     * is freed with it.
     */
    public final void refresh()
    {
        TElJsonObject JsonReply = null;
        TElJsonArray NewItems = null;
        ArrayList tempList = null;
        String ID = SBStrUtils.EmptyString;
        TElBoxCollaboration NewCollaboration = null;
        int i = 0;
        TElJsonObject listReply = null;
        listReply = getStorage().collaborationList(FOwner.getID(), SBStrUtils.EmptyString);
        JsonReply = listReply;
        try
        {
            // parse response
            NewItems = JsonReply.getArrayIfExists("entries");
            // A reply without an "entries" array is rejected; the finally block still frees the
            // reply.
            if (NewItems == null) throw new EElBoxDataStorageError(129069, "Invalid server response received");
            // An empty reply on a loaded list just clears it. If FList is still null, control goes
            // to the else branch instead, so zero entries still leave an empty, non-null list.
            if ((FList != null) && (NewItems.getLength() == 0))
            {
                clear();
            }
            else
            {
                tempList = new ArrayList();
                tempList.ensureCapacity(NewItems.getLength());
                TElJsonObject entry = null;
                int lastIndex = 0;
                int index = 0;
                lastIndex = NewItems.getLength() - 1;
                i = 0;
                while (i <= lastIndex)
                {
                    entry = NewItems.getObjectIfExists(i);
                    if (entry != null)
                    {
                        // check type
                        if (SBStrUtils.stringEquals(entry.getStringValue("type", SBStrUtils.EmptyString), "collaboration"))
                        {
                            // check if the collaboration object already exists
                            ID = entry.getStringValue("id", SBStrUtils.EmptyString);
                            if (!SBStrUtils.stringIsEmpty(ID))
                            {
                                NewCollaboration = null;
                                if (FList != null) index = indexOf(ID); else index = -1;
                                if (index >= 0)
                                {
                                    // update existing collaboration object
                                    NewCollaboration = (TElBoxCollaboration)FList.getItem(index);
                                    // The slot is nulled so that the clear() after the loop does
                                    // not free an object that now belongs to tempList. The object
                                    // is then loaded with Update true.
                                    FList.setItem(index, null);
                                }
                                else
                                {
                                    NewCollaboration = new TElBoxCollaboration(FOwner);
                                }
                                try
                                {
                                    NewCollaboration.load(entry, index >= 0);
                                }
                                catch (Exception e)
                                {
                                    // The default handler decides: true rethrows the failure.
                                    // Otherwise the object is freed and the entry dropped. The
                                    // explicit i++ is needed because continue skips the increment
                                    // at the bottom of the loop.
                                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                                    {
                                        throw e;
                                    }
                                    Object[] os = {NewCollaboration};
                                    SBUtils.freeAndNil(os);
                                    NewCollaboration = (TElBoxCollaboration) os[0];
                                    // skip the entry that failed to load
                                    i++;
                                    continue;
                                }
                                tempList.add_2(NewCollaboration);
                                NewCollaboration = null;
                            }
                        }
                    }
                    i++;
                }
                //cleanup
                clear();
                Object[] os = {FList};
                SBUtils.freeAndNil(os);
                FList = tempList;
            }
        }
        finally
        {
            //cleanup
            Object[] os = {JsonReply};
            SBUtils.freeAndNil(os);
            JsonReply = (TElJsonObject) os[0];
        }
    }
    
    /**
     * Shares the owner folder with a user given by ID. The refresh makes sure FList exists before
     * add_2 appends to it.
     */
    public final TElBoxCollaboration add(TElBoxUserInfo UserInfo, TSBBoxCollaborationRole Role, boolean AllowViewPath)
    {
        TElBoxCollaboration Result = null;
        TElJsonObject Request = null;
        TElJsonObject Param = null;
        TElJsonObject ResponseJson = null;
        TElBoxCollaboration NewCollaboration = null;
        // refresh collaborations if needed
        if (FList == null) refresh();
        // prepare the request
        Request = new TElJsonObject();
        try
        {
            Param = new TElJsonObject();
            Request.setValue("item", Param);
            Param.setStringValue("type", "folder");
            Param.setStringValue("id", FOwner.getID());
            Param = null;
            Param = new TElJsonObject();
            Request.setValue("accessible_by", Param);
            Param.setStringValue("type", "user");
            Param.setStringValue("id", UserInfo.getID());
            Request.setStringValue("role", SBBoxDataStorage.collaborationRoleToStr(Role));
            // send the request
            ResponseJson = getStorage().collaborationCreate(Request, AllowViewPath, SBStrUtils.EmptyString);
            try
            {
                // create new collaboration object
                NewCollaboration = new TElBoxCollaboration(FOwner);
                try
                {
                    // The object is new, so it is loaded with Update false.
                    NewCollaboration.load(ResponseJson, false);
                    Object[] os = {ResponseJson};
                    SBUtils.freeAndNil(os);
                    ResponseJson = (TElJsonObject) os[0];
                    // add the object to the collaborations list
                    FList.add_2(NewCollaboration);
                    Result = NewCollaboration;
                    // Nulling the local stops the finally block below from freeing an object the
                    // list now owns. If load throws first, the same finally frees the half-built
                    // object.
                    NewCollaboration = null;
                }
                finally
                {
                    Object[] os = {NewCollaboration};
                    SBUtils.freeAndNil(os);
                    NewCollaboration = (TElBoxCollaboration) os[0];
                }
            }
            finally
            {
                Object[] os = {ResponseJson};
                SBUtils.freeAndNil(os);
                ResponseJson = (TElJsonObject) os[0];
            }
        }
        finally
        {
            Object[] os = {Request};
            SBUtils.freeAndNil(os);
            Request = (TElJsonObject) os[0];
        }
        return Result;
    }
    
    /**
     * Same request and ownership flow as the user overload, except accessible_by is a group
     * identified by ID.
     */
    public final TElBoxCollaboration add(TElBoxGroupInfo GroupInfo, TSBBoxCollaborationRole Role, boolean AllowViewPath)
    {
        TElBoxCollaboration Result = null;
        TElJsonObject Request = null;
        TElJsonObject Param = null;
        TElJsonObject ResponseJson = null;
        TElBoxCollaboration NewCollaboration = null;
        // refresh collaborations if needed
        if (FList == null) refresh();
        // prepare the request
        Request = new TElJsonObject();
        try
        {
            Param = new TElJsonObject();
            Request.setValue("item", Param);
            Param.setStringValue("type", "folder");
            Param.setStringValue("id", FOwner.getID());
            Param = null;
            Param = new TElJsonObject();
            Request.setValue("accessible_by", Param);
            Param.setStringValue("type", "group");
            Param.setStringValue("id", GroupInfo.getID());
            Request.setStringValue("role", SBBoxDataStorage.collaborationRoleToStr(Role));
            // send the request
            ResponseJson = getStorage().collaborationCreate(Request, AllowViewPath, SBStrUtils.EmptyString);
            try
            {
                // create new collaboration object
                NewCollaboration = new TElBoxCollaboration(FOwner);
                try
                {
                    NewCollaboration.load(ResponseJson, false);
                    Object[] os = {ResponseJson};
                    SBUtils.freeAndNil(os);
                    ResponseJson = (TElJsonObject) os[0];
                    // add the object to the collaborations list
                    FList.add_2(NewCollaboration);
                    Result = NewCollaboration;
                    NewCollaboration = null;
                }
                finally
                {
                    Object[] os = {NewCollaboration};
                    SBUtils.freeAndNil(os);
                    NewCollaboration = (TElBoxCollaboration) os[0];
                }
            }
            finally
            {
                Object[] os = {ResponseJson};
                SBUtils.freeAndNil(os);
                ResponseJson = (TElJsonObject) os[0];
            }
        }
        finally
        {
            Object[] os = {Request};
            SBUtils.freeAndNil(os);
            Request = (TElJsonObject) os[0];
        }
        return Result;
    }

    /**
     * Same flow as the other overloads, but the user is identified by "login" with the given
     * address instead of by an id.
     */
    public final TElBoxCollaboration add(String Email, TSBBoxCollaborationRole Role, boolean AllowViewPath)
    {
        TElBoxCollaboration Result = null;
        TElJsonObject Request = null;
        TElJsonObject Param = null;
        TElJsonObject ResponseJson = null;
        TElBoxCollaboration NewCollaboration = null;
        // refresh collaborations if needed
        if (FList == null) refresh();
        // prepare the request
        Request = new TElJsonObject();
        try
        {
            Param = new TElJsonObject();
            Request.setValue("item", Param);
            Param.setStringValue("type", "folder");
            Param.setStringValue("id", FOwner.getID());
            Param = null;
            Param = new TElJsonObject();
            Request.setValue("accessible_by", Param);
            Param.setStringValue("type", "user");
            Param.setStringValue("login", Email);
            Request.setStringValue("role", SBBoxDataStorage.collaborationRoleToStr(Role));
            // send the request
            ResponseJson = getStorage().collaborationCreate(Request, AllowViewPath, SBStrUtils.EmptyString);
            try
            {
                // create new collaboration object
                NewCollaboration = new TElBoxCollaboration(FOwner);
                try
                {
                    NewCollaboration.load(ResponseJson, false);
                    Object[] os = {ResponseJson};
                    SBUtils.freeAndNil(os);
                    ResponseJson = (TElJsonObject) os[0];
                    // add the object to the collaborations list
                    FList.add_2(NewCollaboration);
                    Result = NewCollaboration;
                    NewCollaboration = null;
                }
                finally
                {
                    Object[] os = {NewCollaboration};
                    SBUtils.freeAndNil(os);
                    NewCollaboration = (TElBoxCollaboration) os[0];
                }
            }
            finally
            {
                Object[] os = {ResponseJson};
                SBUtils.freeAndNil(os);
                ResponseJson = (TElJsonObject) os[0];
            }
        }
        finally
        {
            Object[] os = {Request};
            SBUtils.freeAndNil(os);
            Request = (TElJsonObject) os[0];
        }
        return Result;
    }
    
    /**
     * Linear scan that skips null slots and returns the first position whose ID matches, or -1.
     * Unlike getCount it does not refresh, so an unloaded collection gives -1.
     */
    public final int indexOf(String Id)
    {
        int Result = 0;
        TElBoxCollaboration Collaboration = null;
        int i = 0;
        int count = 0;
        Result = -1;
        count = FList != null?FList.getCount():0;
        i = 0;
        while (i <= (count - 1))
        {
            Collaboration = (TElBoxCollaboration)FList.getItem(i);
            if (Collaboration != null)
            {
                if (SBStrUtils.stringEquals(Collaboration.getID(), Id))
                {
                    Collaboration = null;
                    Result = i;
                    return Result;
                }
            }
            Collaboration = null;
            i++;
        }
        return Result;
    }

    /**
     * Returns -1 without refreshing when the list has not been loaded yet.
     */
    public final int indexOf(TElBoxCollaboration Item)
    {
        if (FList != null)
        {
            return FList.indexOf(Item);
        }
        else
        {
            return -1;
        }
    }
}
