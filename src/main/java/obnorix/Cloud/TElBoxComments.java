/*
 * Keeps the comment list of one TElBoxFile in memory and in step with the storage service. FCount
 * holds the number the server last reported, and FList holds the loaded TElBoxComment objects. add
 * and getItem call refresh first whenever FCount is nonzero and FList is missing or holds a
 * different number of items. refresh rebuilds FList from the server reply and reuses objects whose
 * ID is already known. findOriginal, insertReply and remove treat the replies that directly follow
 * a non-reply comment as belonging to it.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBoxComments extends TSBBaseObject
{
    /**
     * Owning file; it supplies the ID for server calls and the storage through getStorage, and
     * assign sets it on every cloned comment.
     */
    protected TElBoxFile FOwner;
    /**
     * Count as reported by the server, used by getCount while FList is null; add, insertReply and
     * remove change it together with the list.
     */
    protected int FCount;
    /**
     * Null until refresh, add or assign creates it; during refresh some slots are briefly null.
     */
    protected ArrayList FList;

    public TElBoxComments(TElBoxFile AOwner)
    {
        super();
        this.FOwner = AOwner;
        this.FCount = 0;
        this.FList = null;
    }

    @Override
    public void Destroy()
    {
        // clear frees every held comment and the list itself before the owner reference is
        // dropped.
        this.clear();
        this.FOwner = null;
        super.Destroy();
    }

    public final TElBoxComment add(String AMsg)
    {
        TElJsonObject __jsonObject = null;

        TElBoxComment result;
        // Lazy load: with FCount 3 and FList null, refresh runs first; with FCount 0 it is
        // skipped, so the first comment on an empty file goes straight to the server.
        if (this.FCount != 0 && (this.FList == null || this.FList.getCount() != this.FCount))
        {
            this.refresh();
        }

        // The server call comes before any local object is built, so a failed request leaves FList
        // and FCount unchanged.
        __jsonObject = this.getStorage().commentAdd(this.FOwner.getID(), AMsg, false);
        try
        {
            result = new TElBoxComment(this.FOwner);
            try
            {
                result.load(__jsonObject, false);

                // If FCount was zero and nothing was ever loaded, FList is still null here and
                // is created first.
                if (this.FList == null)
                    this.FList = new ArrayList();
                this.FList.add_2(result);

                this.FCount++;
            }
            catch (Throwable __exception)
            {
                // On a failed load or add, the new comment is freed and the exception rethrown;
                // the one-slot array lets freeAndNil clear the reference, which is then read back.
                Object[] _Obj = new Object[] {result};
                SBUtils.freeAndNil(_Obj);
                result = (TElBoxComment)_Obj[0];
                throw __exception;
            }
        }
        finally
        {
            // The JSON reply is freed on every path, including success.
            Object[] _Obj = new Object[] {__jsonObject};
            SBUtils.freeAndNil(_Obj);
            __jsonObject = (TElJsonObject)_Obj[0];
        }

        return result;
    }

    protected final void assign(TElBoxComments ASrc)
    {
        int i;

        if (ASrc != null)
        {
            // Existing items are freed first; the count is copied even when the source has no
            // loaded list.
            this.clearItems();

            this.FCount = ASrc.FCount;

            if (ASrc.FList != null)
            {
                if (this.FList == null)
                    this.FList = new ArrayList();

                i = -1;
                if (ASrc.FList.getCount() - 1 >= 0)
                {
                    do
                    {
                        i++;
                        // Each item is cloned and re-pointed at this collection's owner, so the
                        // copy holds its own objects.
                        this.FList.add_2(((TElBoxComment)ASrc.FList.getItem(i)).clone_2());
                        ((TElBoxComment)this.FList.getItem(i)).FOwner = this.FOwner;
                    } while (!(ASrc.FList.getCount() - 1 <= i));
                }
            }
            else
            {
                // A source without a loaded list leaves this one without a list too, so getCount
                // falls back to the copied FCount.
                Object[] _Obj = new Object[] {this.FList};
                SBUtils.freeAndNil(_Obj);
                this.FList = (ArrayList)_Obj[0];
            }
        }
        else
        {
            this.clear();
        }
    }

    protected final void clear()
    {
        // Unlike clearItems, clear also frees the list object and zeroes FCount, so later add or
        // getItem calls do not trigger a refresh.
        this.clearItems();

        Object[] _Obj = new Object[] {this.FList};
        SBUtils.freeAndNil(_Obj);
        this.FList = (ArrayList)_Obj[0];

        this.FCount = 0;
    }

    protected final void clearItems()
    {
        TElBoxComment AItem;
        int i;

        if (this.FList != null && this.FList.getCount() != 0)
        {
            i = -1;
            if (this.FList.getCount() - 1 >= 0)
            {
                do
                {
                    i++;
                    AItem = (TElBoxComment)this.FList.getItem(i);
                    if (AItem != null)
                    {
                        // The slot is nulled before the item is freed, so the list does not point
                        // at a freed object.
                        this.FList.setItem(i, null);

                        Object[] _Obj = new Object[] {AItem};
                        SBUtils.freeAndNil(_Obj);
                        AItem = (TElBoxComment)_Obj[0];
                    }
                } while (!(this.FList.getCount() - 1 <= i));
            }

            // The list object is kept and FCount is left unchanged.
            this.FList.clear();
        }
    }

    protected final String /* Str: UnicodeString */ findOriginal(TElBoxComment AItem)
    {
        String result = "";
        String /* Str: UnicodeString */ AID;
        TElBoxComment ARepliedItem;
        int i = 0;

        // Returns an empty string when there is no list, or when AItem is not in it or has no
        // non-reply comment before it.
        if (this.FList == null || this.FList.getCount() == 0)
            return result;

        i = this.FList.indexOf(AItem);
        if (i < 0)
            return result;

        // walk back to the nearest comment that is not a reply
        if (i - 1 >= 0)
        {
            // Example: in [A, r1, r2] with r2 at index 2, r1 is a reply and is passed over, then A
            // is found and its ID returned.
            do
            {
                i--;

                ARepliedItem = (TElBoxComment)this.FList.getItem(i);

                if (ARepliedItem == null)
                    continue;

                if (!ARepliedItem.getIsReply())
                {

                    AID = ARepliedItem.getID();
                    result = AID;
                    break;
                }
            } while (!(i <= 0));
        }

        return result;
    }

    public final int getCount()
    {
        // A loaded list takes priority over the server-reported count.
        return (this.FList != null) ? this.FList.getCount() : this.FCount;
    }

    public final TElBoxComment getItem(int AIndex)
    {
        // Same lazy-load check as in add.
        if (this.FCount != 0 && (this.FList == null || this.FList.getCount() != this.FCount))
        {
            this.refresh();
        }

        return (TElBoxComment)this.FList.getItem(AIndex);
    }

    protected final TElBoxDataStorage getStorage()
    {
        // Error 129043 when the collection has no owner.
        if (this.FOwner == null)
            throw new EElBoxDataStorageError(129043, "Box data storage not found");

        return this.FOwner.getStorage();
    }

    public final int indexOf(TElBoxComment AItem)
    {
        if (this.FList != null)
            return this.FList.indexOf(AItem);
        else
            return -1;
    }

    protected final int insertReply(TElBoxComment AItem, TElBoxComment AReply)
    {
        int i;

        // Requires FList to be non-null; a negative index is returned unchanged when AItem is
        // absent.
        i = this.FList.indexOf(AItem);
        if (i < 0)
            return i;

        // skip the replies that already follow the item
        do
        {
            // Example: in [A, r1, B], a reply to A starts at index 0, passes r1 at index 1, stops
            // at B at index 2, and is inserted there to give [A, r1, reply, B].
            i++;
        } while (this.FList.getCount() != i && ((TElBoxComment)this.FList.getItem(i)).getIsReply());

        this.FList.insert(i, AReply);

        this.FCount++;
        return i;
    }

    public final int indexOf(String /* Str: UnicodeString */ AID)
    {
        int result = 0;
        int i;
        TElBoxComment AItem;

        if (this.FList == null || this.FList.getCount() == 0)
            return -1;

        i = -1;
        if (this.FList.getCount() - 1 >= 0)
        {
            do
            {
                i++;


                AItem = (TElBoxComment)this.FList.getItem(i);

                // Null slots are skipped; refresh calls this lookup while moved items have left
                // nulls behind.
                if (AItem == null)
                    continue;

                if (SBStrUtils.stringEquals(AItem.getID(), AID))
                {
                    result = i;
                    return result;
                }
            } while (!(this.FList.getCount() - 1 <= i));
        }

        return -1;
    }

    public final void refresh()
    {
        ArrayList newList = null;
        ArrayList prevList = null;
        int i = 0;
        int j = 0;
        TElJsonObject __jsonObject = null;
        TElJsonObject __elem;
        TElJsonArray entries;
        TElBoxComment AItem;
        String /* Str: UnicodeString */ ACommentID;

        // The reply must contain an "entries" array; if it does not, error 129069 is raised.
        __jsonObject = this.getStorage().commentList(this.FOwner.getID(), "type,id,is_reply_comment,message,created_by,created_at,modified_at,tagged_message");
        try
        {
            entries = __jsonObject.getArrayIfExists("entries");

            if (entries == null)
                throw new EElBoxDataStorageError(129069, "Invalid server response received");

            // FCount counts every entry, including those skipped below, so it can exceed the list
            // count; the next add or getItem then refreshes again.
            this.FCount = entries.getLength();

            // When a list exists and the server reports no entries, the list is only emptied and
            // kept.
            if (this.FList == null || entries.getLength() != 0)
            {
                newList = new ArrayList();
                newList.ensureCapacity(entries.getLength());

                i = -1;
                if (entries.getLength() - 1 >= 0)
                {
                    do
                    {
                        i++;

                        __elem = entries.getObjectIfExists(i);

                        // Entries that are not of type "comment" or that have no ID are skipped.
                        if (__elem == null || !SBStrUtils.stringEquals(__elem.getStringValue("type", ""), "comment"))
                            continue;

                        ACommentID = __elem.getStringValue("id", "");
                        if (SBStrUtils.stringIsEmpty( /* Str: UnicodeString */ ACommentID))
                            continue;

                        // A known ID reuses the existing object; nulling its old slot keeps
                        // clearItems from freeing it later.
                        j = (this.FList != null) ? this.indexOf( /* Str: UnicodeString */ ACommentID) : -1;
                        if (j >= 0)
                        {
                            // the known item moves over to the new list and is only updated
                            AItem = (TElBoxComment)this.FList.getItem(j);
                            this.FList.setItem(j, null);
                        }
                        else
                            AItem = new TElBoxComment(this.FOwner);

                        try
                        {
                            // Reused objects are loaded in update mode (true), and new ones with a
                            // full load.
                            AItem.load(__elem, j >= 0);
                        }
                        catch(Exception __exception)
                        {
                            // The default handler decides: true rethrows, otherwise the failed
                            // item is freed and its entry dropped.
                            if (SBBaseClasses.defaultExceptionHandler(__exception, this.getInternalObjectID()))
                                throw __exception;

                            Object[] _Obj = new Object[] {AItem};
                            SBUtils.freeAndNil(_Obj);
                            AItem = (TElBoxComment)_Obj[0];
                            continue;
                        }

                        newList.add_2(AItem);
                    } while (!(entries.getLength() - 1 <= i));
                }

                // Only comments the server no longer returned are still in the old list, so
                // clearItems frees just those before the new list replaces it.
                this.clearItems();
                Object[] _Obj = new Object[] {this.FList};
                SBUtils.freeAndNil(_Obj);
                prevList = (ArrayList)_Obj[0];
                this.FList = newList;
            }
            else
                this.clearItems();
        }
        finally
        {
            Object[] _Obj = new Object[] {__jsonObject};
            SBUtils.freeAndNil(_Obj);
            __jsonObject = (TElJsonObject)_Obj[0];
        }
    }

    protected final void remove(TElBoxComment AItem)
    {
        int i = 0;
        TElBoxComment AChild;

        if (this.FList != null)
        {

            i = this.FList.indexOf(AItem);
            if (i >= 0)
            {

                // Example: removing A from [A, r1, r2, B] frees r1 and r2, then removes A to leave
                // [B], with FCount lowered by 3; removing a reply removes only that reply.
                if (!AItem.getIsReply())
                {
                    while (this.FList.getCount() > i + 1)
                    {

                        AChild = (TElBoxComment)this.FList.getItem(i + 1);
                        if (AChild.getIsReply())
                        {
                            Object[] _Obj = new Object[] {AChild};
                            SBUtils.freeAndNil(_Obj);
                            AChild = (TElBoxComment)_Obj[0];

                            this.FList.removeAt(i + 1);

                            this.FCount--;
                        }
                        else
                            break;
                    }
                }

                // AItem is taken out of the list but not freed here.
                this.FList.removeAt(i);

                this.FCount--;
            }
        }
    }

    public TElBoxComments() {}


    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}
}
