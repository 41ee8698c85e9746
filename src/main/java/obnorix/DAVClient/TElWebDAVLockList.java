/*
 * Owning collection of TElWebDAVLock objects that can also render itself as an If header value.
 * merge and clone_2 add copies made by each lock's clone_2, so each list frees only the locks it
 * holds. Destroy frees each lock and then the list, while remove drops a lock without freeing it.
 * getCount and getToIfHeader forward to getLockCount and getIfHeader.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.DAVCommon.TElWebDAVLock;

@SuppressWarnings({"cast", "null"})
public class TElWebDAVLockList extends TSBBaseObject
{
	
	protected ArrayList FList = new ArrayList ();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		for(int i = (int)0, stop = (int)(FList.getCount ()) - (int)(1); i <= stop; i++)
		{
			{
				Object[] itemRef = new Object[]{(TElWebDAVLock)FList.getItem (i)};
				SBUtils.freeAndNil(itemRef);
				TElWebDAVLock qqq/*unused*/ = (TElWebDAVLock)itemRef[0];
			}
		}
		{
			Object[] listRef = new Object[]{FList};
			SBUtils.freeAndNil(listRef);
			FList = (ArrayList)listRef[0];
		}
		super.Destroy();
	}
	
	// Appends clones of LL's locks after the existing ones; LL keeps its own objects and is left
	// unchanged, and duplicates are not filtered out.
	public final void merge(TElWebDAVLockList LL)
	{
		for(int i = (int)0, stop = (int)(LL.getCount ()) - (int)(1); i <= stop; i++)
		{
			add(((TElWebDAVLock)LL.getLockByIndex (i).clone_2 ()));
		}
	}
	
	// Returns a new list, owned by the caller, that holds clones of each lock in the same order.
	public TElWebDAVLockList clone_2()
	{
		TElWebDAVLockList result;
		TElWebDAVLockList res = null;
		res = new TElWebDAVLockList ();
		for(int i = (int)0, stop = (int)(getCount ()) - (int)(1); i <= stop; i++)
		{
			res.add(((TElWebDAVLock)getLockByIndex (i).clone_2 ()));
		}
		result = res;
		return result;
	}
	
	// The list takes ownership of Lock and frees it in Destroy.
	public final void add(TElWebDAVLock Lock)
	{
		FList.add_2(Lock);
	}
	
	public final void remove(TElWebDAVLock Lock)
	{
		// Only unlinks the lock from the list and does not free it.
		FList.remove(Lock);
	}
	
	public final TElWebDAVLock getLockByIndex(int index)
	{
		TElWebDAVLock result;
		result = (TElWebDAVLock)(TElWebDAVLock)FList.getItem (index);
		return result;
	}
	
	public final int getLockCount()
	{
		int result;
		result = FList.getCount ();
		return result;
	}
	
	// Concatenates each lock's getToIfHeader text in list order with no separator; an empty list
	// yields "", and two locks producing A and B give AB.
	public final String getIfHeader()
	{
		String result;
		result = "";
		for(int i = (int)0, stop = (int)(getCount ()) - (int)(1); i <= stop; i++)
		{
			{
				String[] resultRef = new String[1];
				system.fpc_initialize_array_unicodestring((Object)resultRef, (int)(0));
				resultRef[((int)(0)) - ((int)(0))] = result;
				system.fpc_unicodestr_concat(resultRef, result, getLockByIndex (i).getToIfHeader());
				result = resultRef[0];
			}
		}
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final int getCount()
	{
		return getLockCount();
	}
	
	public final String getToIfHeader()
	{
		return getIfHeader();
	}
	
}
