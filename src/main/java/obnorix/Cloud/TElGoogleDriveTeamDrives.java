/*
 * Keeps an owned, lazily filled list of team drive objects mirrored from the Google Drive storage.
 * While FList is null, getCount, getItem and add first call refresh, which frees the old items and
 * loads every page's teamDrives array into new TElGoogleDriveTeamDrive objects bound to the same
 * storage. add inserts a drive remotely and appends the object built from the reply. Items belong
 * to the list: clear frees them, and Destroy runs clear before dropping the storage.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

/**
 * <p>A collection of Google Drive team drives.</p>
 */
public class TElGoogleDriveTeamDrives extends TSBBaseObject
{

    /**
     * Shared with every item created here; getStorage throws error 129043 when it is null.
     */
    protected TElGoogleDriveDataStorage FStorage;
    /**
     * Null means not loaded yet; each element is a TElGoogleDriveTeamDrive freed by clear.
     */
    protected ArrayList FList;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * <p>Initializes new instance of list of the Google Drive team drives.</p>
     * @param storage Reference to the Google Drive data storage
     */
    public TElGoogleDriveTeamDrives(TElGoogleDriveDataStorage storage)
    {
        super();
        FStorage = storage;
    }

    public TElGoogleDriveTeamDrives()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        clear();
        FStorage = null;
        super.Destroy();
    }

    final public int add(String name)
    {
        // Loading the remote list first keeps the new drive from being followed by a later refresh
        // that would discard the append.
        if (FList == null)
            refresh();
        
        // A fresh GUID serves as the request id of the insert call.
        String requestId = SBUtils.generateGUID();
        
        // Create a new team drive.
        TElJsonObject data = getStorage().teamDriveInsert(requestId, name, SBStrUtils.EmptyString);
        try
        {
            TElGoogleDriveTeamDrive teamDrive = new TElGoogleDriveTeamDrive(FStorage);
            try
            {
                // With update false the object is cleared before parsing; if the reply's kind
                // check throws, the half-built object is freed and the error rethrown.
                teamDrive.load(data, false);
            }
            catch (java.lang.Throwable e)
            {
                SBUtils.freeAndNil(new Object[] { teamDrive });
                throw e;
            }

            return FList.add_2(teamDrive);
        }
        finally
        {
            // The reply JSON is freed on every path, after load has copied its values into the new
            // object.
            SBUtils.freeAndNil(new Object[] { data });
        }
    }

    final protected void assign(TElGoogleDriveTeamDrives source)
    {
        // A source that was never loaded leaves this list unloaded too, so the next access
        // refreshes; otherwise each item is copied through clone.
        clear();
        if (source.FList != null)
        {
            FList = new ArrayList();
            for (int i = 0, last = source.FList.getCount() - 1; i <= last; i++)
                FList.add(((TElGoogleDriveTeamDrive)(source.FList.getItem(i))).clone());
        }
    }

    final protected void clear()
    {
        if (FList != null)
        {
            for (int i = 0, last = FList.getCount() - 1; i <= last; i++)
            {
                TElGoogleDriveTeamDrive item = (TElGoogleDriveTeamDrive)(FList.getItem(i));
                // The slot is emptied before freeing so the list never holds a freed item.
                FList.setItem(i, null);
                SBUtils.freeAndNil(new Object[] { item });
            }

            // Wrapping FList in an array lets freeAndNil write the reference back, which is then
            // stored in FList.
            Object[] list = { FList };
            SBUtils.freeAndNil(list);
            FList = (ArrayList) list[0];
        }
    }

    final public int getCount()
    {
        if (FList == null)
            refresh();

        return FList.getCount();
    }

    final public TElGoogleDriveTeamDrive getItem(int index)
    {
        if (FList == null)
            refresh();

        return (TElGoogleDriveTeamDrive)(FList.getItem(index));
    }

    protected final TElGoogleDriveDataStorage getStorage()
    {
        TElGoogleDriveDataStorage result = FStorage;
        if (result == null)
            throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
            
        return result;
    }

    final protected void load(TElJsonObject data)
    {
        String kind = data.getStringValue("kind", SBStrUtils.EmptyString);
        // An empty or missing kind is accepted; any other value must match the list kind.
        if (!SBStrUtils.stringIsEmpty(kind) && !SBStrUtils.stringEquals(kind, "drive#teamDriveList", true))
            throw new EElGoogleDriveDataStorageError(129067, "Unexpected object kind: \"%s\"; expected: \"%s\"", kind, "drive#teamDriveList");

        // Entries are appended, not replaced, so successive pages from refresh accumulate in one
        // list.
        if (FList == null)
            FList = new ArrayList();

        TElJsonArray teamDrives = data.getArrayIfExists("teamDrives");
        if (teamDrives != null && teamDrives.getLength() != 0)
        {
            for (int ii = 0, last = teamDrives.getLength() - 1; ii <= last; ii++)
            {
                TElJsonObject item = teamDrives.getObjectIfExists(ii);
                // Array entries that are not JSON objects are skipped.
                if (item != null)
                {
                    TElGoogleDriveTeamDrive teamDrive = new TElGoogleDriveTeamDrive(FStorage);
                    try
                    {
                        teamDrive.load(item, false);
                        FList.add(teamDrive);
                    }
                    catch (java.lang.Throwable e)
                    {
                        SBUtils.freeAndNil(new Object[] { teamDrive });
                        throw e;
                    }

                }
            }
        }
    }

    /**
     * <p>Reloads the list of team drives from the storage, page by page.</p>
     */
    final public void refresh()
    {
        clear();
        // An empty token requests the first page.
        String nextPageToken = SBStrUtils.EmptyString;
        do
        {
            // The fields mask limits the reply to kind, the token and the drives; if page one
            // returns a token, page two is requested with it, and the loop stops once a reply has
            // no nextPageToken.
            TElJsonObject data = getStorage().teamDriveList("", 0, nextPageToken, "kind,nextPageToken,teamDrives");
            try
            {
                load(data);
                nextPageToken = data.getStringValue("nextPageToken", SBStrUtils.EmptyString);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { data });
            }

        }
        while (!SBStrUtils.stringIsEmpty(nextPageToken));
    }

}
