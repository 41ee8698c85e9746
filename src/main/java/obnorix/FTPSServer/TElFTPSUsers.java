/*
 * A user collection for the FTPS server. The add overloads pass through to TElFTPSUser.addUser.
 * The universal-user methods copy a universal user's name, salt and password, base path and speed
 * limits into a new or existing FTPS user. The lookups cast stored users to TElFTPSUser, and
 * doCreateNewUser supplies an FTPS user whenever the base collection creates one itself.
 */
package obnorix.FTPSServer;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

public class TElFTPSUsers extends TElUsers
{
	static {
		fpc_init_typed_consts_helper();
	}

	public final void addFTPSUser(String name, String password)
	{
		TElFTPSUser.addUser(TElFTPSUser.class, this, name, password);
	}

	public final void addFTPSUser(String name, String password, String basePath)
	{
		TElFTPSUser.addUser(TElFTPSUser.class, this, name, password, basePath);
	}

	public final void addFTPSUser(String name, String password, String basePath, int outgoingSpeedLimit, int incomingSpeedLimit)
	{
		TElFTPSUser.addUser(TElFTPSUser.class, this, name, password, basePath, outgoingSpeedLimit, incomingSpeedLimit);
	}

	/**
	 * The salt and password are carried over through setHashedPassword with false as its last
	 * argument, whereas updateUniversalUser passes true.
	 */
	public void addUniversalUser(TElUniversalUser user)
	{
		TElFTPSUser newUser = new TElFTPSUser(user.getName());
		newUser.setHashedPassword(user.getSalt(), user.getPassword(), false);
		newUser.FBasePath = user.getBasePath();
		newUser.FOutgoingSpeedLimit = user.getOutgoingSpeedLimit();
		newUser.FIncomingSpeedLimit = user.getIncomingSpeedLimit();
		addUser(newUser);
	}

	public void insertUniversalUser(int idx, TElUniversalUser user)
	{
		TElFTPSUser newUser = new TElFTPSUser(user.getName());
		newUser.setHashedPassword(user.getSalt(), user.getPassword(), false);
		newUser.FBasePath = user.getBasePath();
		newUser.FOutgoingSpeedLimit = user.getOutgoingSpeedLimit();
		newUser.FIncomingSpeedLimit = user.getIncomingSpeedLimit();
		insertUser(idx, newUser);
	}

	/**
	 * The write lock covers both the lookup and every field write. The finally block unlocks even
	 * when getFTPSUsers throws because the slot holds some other user class.
	 */
	public void updateUniversalUser(int idx, TElUniversalUser user)
	{
		writeLock();
		try
		{
			TElFTPSUser userToUpdate = getFTPSUsers(idx);
			userToUpdate.setHashedPassword(user.getSalt(), user.getPassword(), true);
			userToUpdate.FBasePath = user.getBasePath();
			userToUpdate.FOutgoingSpeedLimit = user.getOutgoingSpeedLimit();
			userToUpdate.FIncomingSpeedLimit = user.getIncomingSpeedLimit();
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * The user is deleted and then added again with only a name and a password, so any base path
	 * and speed limits it had are not carried over.
	 */
	public final void updateFTPSUser(String name, String password)
	{
		deleteUser(name);
		addFTPSUser(name, password);
	}

	/**
	 * A slot holding a non-FTPS user raises EElUserStorageError, unlike findFTPSUser.
	 */
	public final TElFTPSUser getFTPSUsers(int idx)
	{
		TElCustomUser user = getUsers(idx);
		if (!(user instanceof TElFTPSUser))
			throw new EElUserStorageError("Invalid user class");

		return (TElFTPSUser)user;
	}

	/**
	 * Returns null both when no user has this name and when the user found is not an FTPS user.
	 */
	public final TElFTPSUser findFTPSUser(String name)
	{
		TElCustomUser user = findUser(name);
		if (!(user instanceof TElFTPSUser))
			return null;
		return (TElFTPSUser)user;
	}

	/**
	 * The new user starts with an empty name.
	 */
	protected TElCustomUser doCreateNewUser()
	{
		return new TElFTPSUser("");
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
