/*
 * Keeps TElUniversalUser entries on top of TElUsers and holds the realm that setPassword mixes
 * into new password digests. The add overloads route to TElUniversalUser.addUser with this list as
 * owner, and the typed lookups narrow entries taken from the base list.
 */
package obnorix.Base;

/**
 * User storage. Universal version.
 */
public class TElUniversalUsers extends TElUsers
{
    protected String FAuthRealm;

    static
    {
        initTypedConsts();
    }

    public final void addUniversalUser(String AName, String APassword)
    {
        TElUniversalUser.addUser(TElUniversalUser.class, this, AName, APassword);
    }

    public final void addUniversalUser(String AName, String APassword, String ABasePath)
    {
        TElUniversalUser.addUser(TElUniversalUser.class, this, AName, APassword, ABasePath);
    }

    public final void addUniversalUser(String AName, String APassword, String ABasePath, int AOutgoingSpeedLimit, int AIncomingSpeedLimit)
    {
        TElUniversalUser.addUser(TElUniversalUser.class, this, AName, APassword, ABasePath, AOutgoingSpeedLimit, AIncomingSpeedLimit);
    }

    public final void updateUniversalUser(String AName, String APassword)
    {
        // Delete then re-add, so base path, speed limits, keys and other settings of the old entry
        // do not carry over; only name and password do.
        deleteUser(AName);
        addUniversalUser(AName, APassword);
    }

    public final TElUniversalUser getUniversalUsers(int Index)
    {
        TElCustomUser user;

        user = getUsers(Index);
        // Throws EElUserStorageError for an entry of another class, whereas findUniversalUser
        // returns null both for a missing name and for such an entry.
        if (!(user instanceof TElUniversalUser))
            throw new EElUserStorageError("Invalid user class");
        return (TElUniversalUser) user;
    }

    public final TElUniversalUser findUniversalUser(String AName)
    {
        TElUniversalUser result = null;
        TElCustomUser user;

        user = findUser(AName);
        if (!(user instanceof TElUniversalUser))
            result = null;
        else
            result = (TElUniversalUser) user;
        return result;
    }

    protected TElCustomUser doCreateNewUser()
    {
        // Entries created by the base list are TElUniversalUser instances with an empty name.
        return new TElUniversalUser("");
    }

    public static void initTypedConsts()
    {
    }

    public String getAuthRealm()
    {
        return FAuthRealm;
    }

    /**
     * Passwords already set keep their digests; only later setPassword calls use the new realm.
     */
    public void setAuthRealm(String value)
    {
        FAuthRealm = value;
    }

}
