/*
 * Keeps an owned list of TElDropboxSharedFilePermission objects built from a JSON array, with
 * count and indexed access. reset frees every element before clearing the list. Entries fetched
 * earlier must therefore not be used after reset, loadFromJSON or Destroy.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElDropboxSharedFilePermissions extends TSBBaseObject 
{
	protected ArrayList FList;
	
	public TElDropboxSharedFilePermissions()
	{
		super();
		
		FList = new ArrayList();
		reset();
	}
	
	
	@Override
	public void Destroy()
	{
		try
		{
			reset();
			Object[] tempObj = {FList};
			SBUtils.freeAndNil(tempObj);
			FList = (ArrayList)(tempObj[0]);
		}
		finally
		{
			super.Destroy();
		}
	}
	
	public final void reset()
	{
		TElDropboxSharedFilePermission objPerm;
		int cnt, i;

		// cnt is the last index, and the do-while runs only when the list is non-empty, visiting
		// indexes 0 through cnt; for example, 3 items give i = 0, 1, 2.
		cnt = FList.getCount() - 1;
		if (cnt >= 0)
		{
			i = -1;
			do
			{
				i++;
				objPerm = (TElDropboxSharedFilePermission)FList.getItem(i);
				objPerm.Free();
			} while (!(cnt <= i));
		}
			
		FList.clear();
	}
	
	public final void loadFromJSON(TElJsonArray value)
	{
		TElDropboxSharedFilePermission objPerm;
		TElJsonObject tmpObj;
		int i, cnt;
		
		reset();
		
		if (value != null)
		{
			cnt = value.getLength() - 1;
			if (cnt >= 0)
			{
				objPerm = null;
				i = -1;
				do
				{
					i++;
					// Items that are not objects are skipped, so an index in this list can differ
					// from the same entry's index in the JSON array.
					if (value.getItem(i) instanceof TElJsonObject) // skip invalid items
					{
						try
						{
							objPerm = new TElDropboxSharedFilePermission();
							tmpObj = (TElJsonObject)(value.getItem(i));
							objPerm.loadFromJSON(tmpObj);
							FList.add_2(objPerm);
						}
						catch (Throwable e)
						{
							// A failure while building an entry frees that entry and swallows the
							// exception, so the loop goes on with the next item instead of
							// aborting the load.
							Object[] tempObj = {objPerm};
							SBUtils.freeAndNil(tempObj);
							objPerm = (TElDropboxSharedFilePermission)(tempObj[0]);
						}
					}
				} while (!(cnt <= i));
			}
		}		
	}
	
	
	protected final TElDropboxSharedFilePermission getPermission(int index)
	{
		return (TElDropboxSharedFilePermission)FList.getItem(index);
	}


	public final int getCount()
	{
		return FList.getCount();
	}


	public final TElDropboxSharedFilePermission getPermissions(int index)
	{
		return getPermission(index);
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
