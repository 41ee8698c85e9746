/*
 * Keeps a users list whose entries are TElSSHUser objects, created from names, keys and base paths
 * or converted from universal users through assign. Lookups by name return null when the entry is
 * missing or is not an SSH user. Updates by index throw EElUserStorageError for such an entry.
 * isValidSSHKey and updateUniversalUser hold the list lock while they work.
 */
package obnorix.SSHCommon;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

public class TElSSHUsers extends TElUsers
{
	static
{
		fpc_init_typed_consts_helper();
	}
@Override
protected TElCustomUser doCreateNewUser()
    {
        TElCustomUser result;
        // Returns an SSH user with an empty name as the base list's new-user object.
        result = new TElSSHUser("");
        return result;
    }

    public final void addSSHUser(String AName, String AnAuthData, TElSSHKey SSHKey)
    {
        TElSSHUser.addUser(TElSSHUser.class, this, AName, AnAuthData, SSHKey);
    }

    public final void addSSHUser(String AName, String AnAuthData, TElSSHKey SSHKey, String basePath)
    {
        TElSSHUser.addUser(TElSSHUser.class, this, AName, AnAuthData, SSHKey, basePath);
    }

    @Override
    public void addUniversalUser(TElUniversalUser User)
    {
        TElSSHUser u;
        // The new user takes the universal user's name, then assign copies the remaining fields
        // and parses the key bytes. insertUniversalUser does the same but inserts at an index.
        u = new TElSSHUser(User.getName());
        u.assign(User);
        addUser(u);
    }

    @Override
    public void insertUniversalUser(int Index, TElUniversalUser User)
    {
        TElSSHUser u;
        u = new TElSSHUser(User.getName());
        u.assign(User);
        insertUser(Index, u);
    }

    /**
     * Carries the list reference into the static getSSHUser helper.
     */
    private static final class UpdateUniversalUserState
	{
		TElUsers self;
		UpdateUniversalUserState() {}

		public TElSSHUser getSSHUser(int Index)
        {
			return TElSSHUsers.getSSHUser(this, Index);
        }
	}
    private static TElSSHUser getSSHUser(UpdateUniversalUserState __state, int Index)
    {
        TElCustomUser u;
        u = __state.self.getUsers(Index);
        if (!(u instanceof TElSSHUser))
        {
            throw new EElUserStorageError("Invalid user class");
        }

        return (TElSSHUser) u;
    }

    @Override
    public void updateUniversalUser(int Index, TElUniversalUser User)
    {
        UpdateUniversalUserState _final = new UpdateUniversalUserState();
		_final.self = this;
        // The write lock covers both the lookup and the copy. unlock runs in finally, even when
        // the entry at Index is not an SSH user and the lookup throws.
        _final.self.writeLock();
        try
        {
            _final.getSSHUser(Index).assign(User);
        }
        finally
        {
            _final.self.unlock();
        }
    }

    public final void updateSSHUser(String AName, String AnAuthData, TElSSHKey SSHKey)
    {
        // Replaces the entry by deleting the user by name and adding a new one with the given
        // data.
        deleteUser(AName);
        addSSHUser(AName, AnAuthData, SSHKey);
    }

    public final boolean isValidSSHKey(String UserName, TElSSHKey SSHKey)
    {
        TElSSHUser u;
        boolean result = false;
        // The lock is held while the user is found and its key compared.
        lock();
        try
        {
            u = findSSHUser(UserName);
            if (u != null && u.isValidSSHKey(SSHKey))
            {
                result = true;
            }
        }
        finally
        {
            unlock();
        }

        return result;
    }

    public final TElSSHUser findSSHUser(String UserName)
    {
        TElCustomUser u;
        u = findUser(UserName);
        if (!(u instanceof TElSSHUser))
        {
            return null;
        }

        return (TElSSHUser) u;
    }

    public static void fpc_init_typed_consts_helper()
	{
	}

}
