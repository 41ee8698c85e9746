/*
 * An indexed list of containers built from the JSON array of a container listing. Each container
 * gets this list's storage plus the service and account passed to loadFromJSON. When auto-read is
 * on, each container's metadata is fetched while it loads.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageContainerList extends TSBBaseObject 
{




protected ArrayList FContainers;

protected TElOpenStackSwiftDataStorage FStorage;

protected boolean FAutoReadMetadata;

/**
 * Clears first, so a reload replaces earlier entries. A null array leaves the list empty, and
 * items that are not JSON objects are skipped. If building, parsing or refreshing one container
 * throws, that container is freed and loading goes on. For example, with three object entries
 * where the second refresh fails, getCount returns 2.
 */
protected final void loadFromJSON(TElJsonArray array, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account)
{
	TElOpenStackSwiftDataStorageContainer container = null;
	int i;
	
	clear();
	
	if (array == null) return;
	
	for (i = 0; i <= array.getLength() - 1; i++)
	  if ((array.getItem(i) instanceof TElJsonObject))
	  {
		 try 
		 {
			container = new TElOpenStackSwiftDataStorageContainer(FStorage, service, account);
			container.loadFromJSON((TElJsonObject)(array.getItem(i)));
			
			// Each kept container costs one refreshMetadata call through the storage.
			if (FAutoReadMetadata)
			  container.refreshMetadata();
			
			FContainers.add_2(container);
		 }
		 catch (Throwable  e)
		 {
			// a container that failed to load is dropped
			Object[] os = {container};
			SBUtils.freeAndNil(os);
			container = (TElOpenStackSwiftDataStorageContainer) os[0];
		 }
	  }
}

/**
 * The index goes straight to the ArrayList, so bounds are enforced there.
 */
public final TElOpenStackSwiftDataStorageContainer getContainer(int index)
{
	return (TElOpenStackSwiftDataStorageContainer)(FContainers.getItem(index));
}

public final int getCount()
{
	return FContainers.getCount();
}

public final void clear()
{
	FContainers.clear();
}

public TElOpenStackSwiftDataStorageContainerList(TElOpenStackSwiftDataStorage storage)
{
	super();
	this.FContainers = new ArrayList();
	this.FStorage = storage;
	// Auto-read starts enabled, so loading fetches metadata unless the caller turns it off first.
	this.FAutoReadMetadata = true;
}

@Override
public void Destroy()
{
	clear();
	Object[] os = {FContainers};
	SBUtils.freeAndNil(os);
	FContainers = (ArrayList) os[0];
	super.Destroy();
}

public boolean getAutoReadMetadata()
{
	return this.FAutoReadMetadata;
}

public void setAutoReadMetadata(boolean value)
{
	this.FAutoReadMetadata = value;
}

}
