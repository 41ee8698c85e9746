/*
 * Holds the shares produced for one storage, in insertion order. The list creates each share
 * through addShare with its owning storage, and callers read them by index. Destroy clears the
 * list and then frees its backing collection.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/*
 * This class represents a share list.
 */
public class TElAzureFileServiceDataStorageShareList extends TSBBaseObject
{
	protected TElAzureFileServiceDataStorage FStorage;

	/**
	 * Each element is a share created by addShare with this list's storage as owner.
	 */
	protected ArrayList FItems;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final TElAzureFileServiceDataStorageShare getItem(int index) 
	{
		return (TElAzureFileServiceDataStorageShare) FItems.getItem(index);
	}

	public final int getCount() 
	{ 
		return FItems.getCount(); 
	}
	
	/**
	 * Sets the share's fields directly, and copies metadata into the share's own object, so later
	 * changes to the argument don't affect the share.
	 */
	protected final void addShare(String name, Date lastModified, String eTag, int quota, 
		TElAzureFileServiceMetadata metadata)
	{
		TElAzureFileServiceDataStorageShare item = new TElAzureFileServiceDataStorageShare(FStorage);
		item.FName = name;
		item.FLastModified = lastModified;
		item.FETag = eTag;
		item.FQuota = quota;
            
		item.FMetadata.assign(metadata);

		FItems.add_2(item);
	}	
	
	public final void clear()
	{ 
		FItems.clear(); 
	}

	public TElAzureFileServiceDataStorageShareList(TElAzureFileServiceDataStorage storage) 
	{
		FItems = new ArrayList();
		FStorage = storage;
    }

	public TElAzureFileServiceDataStorageShareList()
	{
	}

	/**
	 * clear runs before the collection is freed.
	 */
	@Override
	public void Destroy() 
	{
		clear();
		Object[] holder = {FItems};
		SBUtils.freeAndNil(holder);
		FItems = (ArrayList) holder[0];
		super.Destroy();
    }	

	public static void fpc_init_typed_consts_helper()
	{
	}
}
