/*
 * Holds the email aliases of one Box user as a lazily loaded list of TElBoxUserEmailAlias objects.
 * FList stays null until getCount, getItem, the id form of indexOf or add first needs it. At that
 * point refresh asks the storage for the alias list and rebuilds FList, reusing alias objects
 * whose id is already known so that existing references to them stay valid. The collection owns
 * its entries: clear and Destroy free them, and refresh frees the ones the server no longer
 * reports.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBoxUserEmailAliases extends TSBBaseObject {
    protected TElBoxUser FOwner;
    /**
     * Null means not loaded yet; once a refresh completes it is non-null, even when the server
     * returned no entries.
     */
    protected ArrayList FList = null;

    public TElBoxUserEmailAliases(TElBoxUser owner) {
        super();
        FOwner = owner;
    }

    public TElBoxUserEmailAliases() {}

    @Override
    public void Destroy() {
        // Entries are freed before the list itself, since the list holds only references to them.
        clear();
        {
            Object[] listRef = {FList};
            SBUtils.freeAndNil(listRef);
            FList = (ArrayList) listRef[0];
        }
        super.Destroy();
    }

    /**
     * Loads the list first if needed, asks the storage to add the email, and builds a new alias
     * from the returned JSON. If loading that JSON throws, the new alias is freed and the error
     * rethrown; the response object is freed in every case.
     */
    public final TElBoxUserEmailAlias add(String email) {
        if (FList == null) {
            refresh();
        }

        TElJsonObject alias = getStorage().userEmailAliasAdd(FOwner.getID(), email, SBStrUtils.EmptyString);

        try {
            TElBoxUserEmailAlias result;
            result = new TElBoxUserEmailAlias(FOwner);
            try {
                result.load(alias, false);

            } catch (Throwable E) {
                {
                    Object[] resultRef = {result};
                    SBUtils.freeAndNil(resultRef);
                }
                throw E;

            }
            return result;
        } finally {
            {
                Object[] aliasRef = {alias};
                SBUtils.freeAndNil(aliasRef);
                alias = (TElJsonObject) aliasRef[0];
            }
        }
    }

    /**
     * Each non-null slot is set to null before its object is freed, so the list never refers to a
     * freed alias. The emptied list is then cleared but kept, so FList stays non-null.
     */
    protected final void clear() {
        if (FList != null) {

            if (FList.getCount() != 0) {
                int i = 0;
                int stop = FList.getCount() - 1;
                if (i <= stop) {
                    do {
                        TObject item = (TObject) FList.getItem(i);
                        if (item != null) {
                            FList.setItem(i, null);
                            {
                                Object[] itemRef = {item};
                                SBUtils.freeAndNil(itemRef);
                            }
                        }
                        i = i + 1;
                    } while (!(i > stop));
                }
            }
            FList.clear();
        }
    }

    /**
     * Triggers the first load, so this call may reach the server and throw storage errors.
     */
    public final int getCount() {
        if (FList == null) {
            refresh();
        }

        return FList.getCount();
    }

    protected final TElBoxUserEmailAlias getItem(int id) {
        if (FList == null) {
            refresh();
        }

        return (TElBoxUserEmailAlias) FList.getItem(id);
    }

    protected final TElBoxDataStorage getStorage() {
        if (FOwner == null) {
            throw new EElBoxDataStorageError(129043, "Box data storage not found");
        }

        return FOwner.getStorage();
    }

    /**
     * Searches only the loaded list and never triggers a load, returning -1 when nothing has been
     * loaded yet.
     */
    public final int indexOf(TElBoxUserEmailAlias item) {
        if (FList != null) {
            return FList.indexOf(item);
        }

        return -1;
    }

    /**
     * Unlike the object overload, this loads the list if needed, then scans linearly and skips
     * null slots; it returns -1 when no alias has the id.
     */
    public final int indexOf(String id) {
        if (FList == null) {
            refresh();
        }

        int i = 0;
        int stop = FList.getCount() - 1;
        if (i <= stop) {
            do {
                TElBoxUserEmailAlias entry = (TElBoxUserEmailAlias) FList.getItem(i);
                if ((null != entry) && SBStrUtils.stringEquals(entry.getID(), id)) {
                    return i;
                }
                i = i + 1;
            } while (!(i > stop));
        }

        return -1;
    }

    /**
     * Fetches the alias list and rebuilds FList from its entries array; a response without that
     * array throws before the cached list is changed.
     */
    public final void refresh() {
        TElJsonObject response = getStorage().userEmailAliasList(FOwner.getID(), SBStrUtils.EmptyString);

        try {
            TElJsonArray entries = response.getArrayIfExists("entries");
            if (null == entries) {
                throw new EElBoxDataStorageError(129069, "Invalid server response received");
            }

            // An empty server list with a loaded cache just empties the cache. When nothing was
            // loaded yet, the else branch runs instead and installs an empty list.
            if ((FList != null) && (entries.getLength() == 0)) {
                clear();
            } else {
                // aliases already known are taken over from the old list and updated in place
                ArrayList list = new ArrayList();
                list.ensureCapacity(entries.getLength());

                // i starts at -1 and is advanced at the top of each pass, so a continue still
                // moves on; with three entries stop is 2, and passes run for i = 0, 1 and 2.
                int i = -1;
                int stop = entries.getLength() - 1;
                if (stop >= 0) {
                    do {
                        i = i + 1;
                        TElJsonObject objEntry = entries.getObjectIfExists(i);
                        // Entries that are not objects, that have another type or that have an
                        // empty id are skipped silently.
                        if (null == objEntry) {
                        } else {
                            if (!SBStrUtils.stringEquals(objEntry.getStringValue("type", SBStrUtils.EmptyString), "email_alias")) {
                            } else {
                                String id = objEntry.getStringValue("id", SBStrUtils.EmptyString);

                                if (SBStrUtils.stringIsEmpty(id)) {
                                } else {
                                    int index = -1;
                                    if (FList != null) {
                                        // FList is non-null whenever indexOf is reached here, so
                                        // the lookup cannot start a nested refresh.
                                        index = indexOf(id);
                                    }

                                    TElBoxUserEmailAlias alias;
                                    if (index >= 0) {
                                        alias = (TElBoxUserEmailAlias) FList.getItem(index);
                                        // The slot is nulled so that the clear below does not free
                                        // an alias that has moved to the new list.
                                        FList.setItem(index, null);
                                        try {
                                            alias.load(objEntry, true);
                                        } catch (Exception E) {
                                            // If defaultExceptionHandler returns false, the failed
                                            // alias is freed and left out of the result; otherwise
                                            // the exception propagates.
                                            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                                                {
                                                    Object[] aliasRef = {alias};
                                                    SBUtils.freeAndNil(aliasRef);
                                                }
                                                continue;
                                            } else throw E;
                                        }
                                    } else {
                                        alias = new TElBoxUserEmailAlias(FOwner);

                                        try {
                                            alias.load(objEntry, false);
                                        } catch (Exception E) {
                                            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                                                {
                                                    Object[] aliasRef = {alias};
                                                    SBUtils.freeAndNil(aliasRef);
                                                }
                                                continue;
                                            } else throw E;
                                        }
                                    }

                                    list.add_2(alias);
                                }
                            }
                        }
                    } while (i < stop);
                }

                // Any alias still in the old list was not reported by the server, so clear frees
                // it before the old list is freed and replaced.
                clear();
                {
                    Object[] listRef = {FList};
                    SBUtils.freeAndNil(listRef);
                }
                FList = list;
            }
        } finally {
            {
                Object[] responseRef = {response};
                SBUtils.freeAndNil(responseRef);
                response = (TElJsonObject) responseRef[0];
            }
        }
    }

    /**
     * Public indexer over getItem; it may trigger the first load and does no range check of its
     * own.
     */
    public final TElBoxUserEmailAlias getItems(int id) {
        return getItem(id);
    }
}
