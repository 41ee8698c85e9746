/*
 * Keeps the users of a Box data storage as lazily loaded TElBoxUser objects that it owns. The list
 * stays null until getCount, getItem or add needs it. refresh then fetches the user list and
 * rebuilds the list, updating users already known by id in place. add creates users on the server
 * and appends them, and find returns a cached user or fetches one by id. All server calls go
 * through getStorage, which throws when no storage was given.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElBoxUsers extends TSBBaseObject {
    protected ArrayList FList = null;
    /**
     * Passed to every TElBoxUser created here and cleared in Destroy.
     */
    protected TElBoxDataStorage FStorage;

    public TElBoxUsers(TElBoxDataStorage storage) {
        super();
        FStorage = storage;
    }

    public TElBoxUsers() {}

    @Override
    public void Destroy() {
        // Users are freed before the list, and FStorage is dropped last, so any later call that
        // needs storage throws.
        clear();
        {
            Object[] listRef = {FList};
            SBUtils.freeAndNil(listRef);
            FList = (ArrayList) listRef[0];
        }
        FStorage = null;
        super.Destroy();
    }

    /**
     * Loads the list first so the new user joins the full list. The request carries only login and
     * name. The user built from the response is appended and returned, or freed if loading or
     * appending throws, and the request object is freed in finally.
     */
    public final TElBoxUser add(String login, String name) {
        if (FList == null) {
            refresh();
        }

        TElJsonObject newUser = new TElJsonObject();
        try {
            newUser.setStringValue("login", login);
            newUser.setStringValue("name", name);
            TElJsonObject response = getStorage().userCreate(newUser, SBStrUtils.EmptyString);

            TElBoxUser user;
            user = new TElBoxUser(FStorage);
            try {
                user.load(response, false);

                if (FList == null) {
                    FList = new ArrayList();
                }

                FList.add_2(user);
            } catch (Throwable E) {
                {
                    Object[] userRef = {user};
                    SBUtils.freeAndNil(userRef);
                }
                throw E;
            }
            return user;
        } finally {
            {
                Object[] newUserRef = {newUser};
                SBUtils.freeAndNil(newUserRef);
                newUser = (TElJsonObject) newUserRef[0];
            }
        }
    }

    /**
     * Frees every user and empties the list but keeps it allocated; each slot is nulled before its
     * user is freed, so the list never refers to a freed user. Does nothing when nothing is
     * loaded.
     */
    public final void clear() {
        if ((FList == null) || (FList.getCount() == 0)) {
            return;
        }

        int i = 0;
        int stop = FList.getCount() - 1;
        if (i <= stop) {
            do {
                TElBoxUser item = (TElBoxUser) FList.getItem(i);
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

        FList.clear();
    }

    /**
     * Returns the cached user when indexOf finds the id. Otherwise it fetches the user with
     * userGet and builds a new TElBoxUser that is not added to the list. Because indexOf never
     * loads, every lookup made before the first refresh goes to the server.
     */
    protected final TElBoxUser find(String id) {
        TElBoxUser user = null;
        int index = indexOf(id);
        if (index < 0) {
            TElJsonObject response = null;
            try {
                response = getStorage().userGet(id, SBStrUtils.EmptyString, null);
                user = new TElBoxUser(FStorage);
                user.load(response, false);
            } catch (Exception E) {
                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                    throw E;
                }
                {
                    Object[] userRef = {user};
                    SBUtils.freeAndNil(userRef);
                    user = (TElBoxUser) userRef[0];
                }
            }
            {
                // The response is freed both on success and after a handled failure.
                Object[] responseRef = {response};
                SBUtils.freeAndNil(responseRef);
                response = (TElJsonObject) responseRef[0];
            }
        } else {
            user = (TElBoxUser) FList.getItem(index);
        }

        return user;
    }

    /**
     * May trigger the first load and therefore a server call.
     */
    public final int getCount() {
        if (FList == null) {
            refresh();
        }

        return FList.getCount();
    }

    /**
     * Loads on first use; the index is passed to the list's getItem unchecked.
     */
    protected final TElBoxUser getItem(int id) {
        if (FList == null) {
            refresh();
        }

        return (TElBoxUser) FList.getItem(id);
    }

    protected final TElBoxDataStorage getStorage() {
        if (FStorage == null) {
            throw new EElBoxDataStorageError(129043, "Box data storage not found");
        }

        return FStorage;
    }

    /**
     * Searches only what is loaded, returning -1 before the first refresh.
     */
    public final int indexOf(TElBoxUser user) {
        if (FList != null) {
            return FList.indexOf(user);
        }

        return -1;
    }

    /**
     * Linear scan by id that never loads the list, unlike the id lookup in the alias collection;
     * null slots are skipped, and -1 means either not found or not loaded.
     */
    public final int indexOf(String id) {
        int i = 0;
        if ((FList == null) || (FList.getCount() == 0)) {
            return -1;
        }

        int stop = FList.getCount() - 1;
        if (i <= stop) {
            do {
                TElBoxUser user = (TElBoxUser) FList.getItem(i);
                if ((null != user) && SBStrUtils.stringEquals(user.getID(), id)) {
                    return i;
                }
                i = i + 1;
            } while (!(i > stop));
        }

        return -1;
    }

    /**
     * Rebuilds FList from the entries array of the user list response. A missing array throws
     * before the cache is touched, and an empty array with a loaded cache only empties it.
     */
    public final void refresh() {
        TElJsonObject response = getStorage().userList(SBStrUtils.EmptyString);

        try {
            TElJsonArray usersJSON = response.getArrayIfExists("entries");
            if (null == usersJSON) {
                throw new EElBoxDataStorageError(129069, "Invalid server response received");
            }

            if ((FList != null) && (usersJSON.getLength() == 0)) {
                clear();
            } else {
                // users already known are taken over from the old list and updated in place
                ArrayList list = new ArrayList();
                list.ensureCapacity(usersJSON.getLength());

                // The index is advanced at the top of each pass, so a continue cannot stall the
                // loop; with two entries stop is 1, and passes run for i = 0 and 1.
                int i = -1;
                int stop = usersJSON.getLength() - 1;
                if (stop >= 0) {
                    do {
                        i = i + 1;
                        TElJsonObject objUser = usersJSON.getObjectIfExists(i);
                        if (null == objUser) {
                        } else {
                            // Non-object entries, entries of another type and entries with an
                            // empty id are skipped.
                            if (!SBStrUtils.stringEquals(objUser.getStringValue("type", SBStrUtils.EmptyString), "user")) {
                            } else {
                                String id = objUser.getStringValue("id", SBStrUtils.EmptyString);

                                if (SBStrUtils.stringIsEmpty(id)) {
                                } else {
                                    int index = -1;
                                    if (FList != null) {
                                        index = indexOf(id);
                                    }

                                    TElBoxUser user;
                                    if (index >= 0) {
                                        user = (TElBoxUser) FList.getItem(index);
                                        // Nulling the old slot moves the user to the new list, so
                                        // the clear below does not free a reused user.
                                        FList.setItem(index, null);
                                        try {
                                            user.load(objUser, true);
                                        } catch (Exception E) {
                                            // A handled failure frees that user and leaves it out;
                                            // an unhandled one propagates, and the response is
                                            // still freed by finally.
                                            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                                                {
                                                    Object[] userRef = {user};
                                                    SBUtils.freeAndNil(userRef);
                                                }
                                                continue;
                                            } else throw E;
                                        }
                                    } else {
                                        user = new TElBoxUser(FStorage);

                                        try {
                                            user.load(objUser, false);
                                        } catch (Exception E) {
                                            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
                                                {
                                                    Object[] userRef = {user};
                                                    SBUtils.freeAndNil(userRef);
                                                }
                                                continue;
                                            } else throw E;
                                        }
                                    }

                                    list.add_2(user);
                                }
                            }
                        }
                    } while (i < stop);
                }

                // Users left in the old list were not reported by the server, so clear frees them;
                // the old list is then freed and replaced.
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
     * Drops the list's reference without freeing the user.
     */
    protected final void remove(TElBoxUser user) {
        if (FList != null) {
            FList.remove(user);
        }
    }

    /**
     * Public indexer that loads the list on first use through getItem.
     */
    public final TElBoxUser getItems(int id) {
        return getItem(id);
    }
}
