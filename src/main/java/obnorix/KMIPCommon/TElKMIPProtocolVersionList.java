/*
 * Ordered, owning list of protocol versions. add appends a 0.0 version and returns its index, and
 * getItem returns the stored instance. remove, clear and Destroy Free entries before dropping
 * them. assign replaces the contents with field copies of another list.
 */
package obnorix.KMIPCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPProtocolVersionList extends TSBBaseObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected ArrayList FItems = new ArrayList();
	
	@Override
	public void Destroy()
	{
		if (FItems.getCount() > 0)
		{
			clear();
		}
		
		Object[] tempObjectArray = {FItems};
		SBUtils.freeAndNil(tempObjectArray);
		FItems = (ArrayList) tempObjectArray[0];
		super.Destroy();
	}
	
	public final void assign(TElKMIPProtocolVersionList obj)
	{
		clear();
		if (obj != null)
		{
			for (int i = 0, stop = obj.getCount() - 1; i <= stop; i++)
			{
				// Appends a new entry and copies the source's major and minor into it; a null
				// source just leaves the list empty.
				getItems(add()).assign(obj.tElKMIPProtocolVersionList$Items$public$getter$1044(i));
			}
		}
	}
	
	protected final TElKMIPProtocolVersion getItems(int index)
	{
		// Indexes at or beyond the count give null.
		if ((FItems.getCount() <= index))
		{
			return null;
		}
		else
		{
			return (TElKMIPProtocolVersion)(FItems.getItem(index));
		}
	}
	
	public final TElKMIPProtocolVersion getItem(int index)
	{
		return getItems(index);
	}
	
	public final int getCount()
	{
		return FItems.getCount();
	}
	
	public final void remove(int index)
	{
		((TElKMIPProtocolVersion)(FItems.getItem(index))).Free();
		FItems.removeAt(index);
	}
	
	public final int add()
	{
		// The new entry is 0.0, so it fails isSet and cannot be saved until a part is set above 0.
		return FItems.add_2(new TElKMIPProtocolVersion(0, 0));
	}
	
	public final void clear()
	{
		for (int i = 0, stop = FItems.getCount() - 1; i <= stop; i++)
		{
			((TObject)(FItems.getItem(i))).Free();
		}
		
		FItems.clear();
	}
	
	public final TElKMIPProtocolVersion tElKMIPProtocolVersionList$Items$public$getter$1044(int index)
	{
		return getItems(index);
	}
	
	public TElKMIPProtocolVersionList()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
