/*
 * Collection of U2F users that share one access object, FAccess, which TElU2FUser locks on. It
 * creates, returns and finds users typed as TElU2FUser.
 */
package obnorix.PKI;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElUsers;

public class TElU2FUsers extends TElUsers
{
	protected TElSharedResource FAccess = new TElSharedResource();
	// Critical section used for working with users.

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	protected TElCustomUser doCreateNewUser()
	{
		TElCustomUser result = null;
		// Each new user gets this collection as its owner, so its data operations lock FAccess.
		result = new TElU2FUser("");
		((TElU2FUser)(result)).FOwner = this;
		return result;
	}

	protected final TElU2FUser getU2FUsers(int index)
	{
		TElU2FUser result = null;
		TElCustomUser user = null;
		user = getUsers(index);
		// A non-U2F entry raises EElUserStorageError with code 141324 rather than returning null.
		if (!(user instanceof TElU2FUser))
			throw new EElUserStorageError(141324, "Invalid user class");

		result = (TElU2FUser)(user);
		return result;
	}

	public final void addU2FUser(String name, String password)
	{
		TElU2FUser.addUser(this, name, password);
	}

	public final TElU2FUser findU2FUser(String name)
	{
		TElU2FUser result = null;
		TElCustomUser user = null;
		user = findUser(name);
		// Returns null both when no user matches and when the match is of another user class.
		if (!(user instanceof TElU2FUser))
			result = null;
		else
			result = (TElU2FUser)(user);

		return result;
	}

	@Override
	public void Destroy()
	{
		Object[] access = {FAccess};
		SBUtils.freeAndNil(access);
		FAccess = (TElSharedResource) access[0];
		super.Destroy();
	}

	public TElU2FUsers()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final TElU2FUser tElU2FUsers$U2FUsers$public$getter$163(int index)
	{
		return getU2FUsers(index);
	}
}
