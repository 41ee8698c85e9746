/*
 * Keeps an ordered list of accounts for one storage. addAccount builds each account with this
 * list's storage as owner and appends it. getAccount and getCount read the list by index, and
 * Destroy empties the list before freeing it.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageAccountList extends TSBBaseObject
{
	/**
	 * Holds TElOpenStackSwiftDataStorageAccount items, and getAccount casts each item back to that
	 * type.
	 */
	protected ArrayList FAccounts;

	protected TElOpenStackSwiftDataStorage FStorage;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final TElOpenStackSwiftDataStorageAccount getAccount(int index)
	{
		return (TElOpenStackSwiftDataStorageAccount)this.FAccounts.getItem(index);
	}

	public final int getCount()
	{
		return this.FAccounts.getCount();
	}

	public final void clear()
	{
		this.FAccounts.clear();
	}

	protected final void addAccount(String id, String name, String description, boolean enabled, String domainId, String parentId)
	{
		TElOpenStackSwiftDataStorageAccount account = null;
		try
		{
			account = new TElOpenStackSwiftDataStorageAccount(this.FStorage, id, name, description, enabled, domainId, parentId);
			this.FAccounts.add_2(account);
		}
		catch (java.lang.Throwable __exception)
		{
			// When building or adding fails, any account already built is freed and the exception
			// is not passed on, so the list stays without that account.
			Object[] accountRef = {account};
			SBUtils.freeAndNil(accountRef);
			account = (TElOpenStackSwiftDataStorageAccount) accountRef[0];
		}
	}

	public TElOpenStackSwiftDataStorageAccountList(TElOpenStackSwiftDataStorage storage)
	{
		super();
		this.FAccounts = new ArrayList();
		FStorage = storage;
	}

	public void Destroy()
	{
		// The list is emptied before the list object itself is released through freeAndNil.
		clear();
		Object[] accountsRef = {this.FAccounts};
		SBUtils.freeAndNil(accountsRef);
		this.FAccounts = (ArrayList) accountsRef[0];
		super.Destroy();
	}

	public TElOpenStackSwiftDataStorageAccountList()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
