/*
 * An ordered list of service descriptions that share one storage component. Entries are added
 * through addService and read by index.
 */
package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageServiceList extends TSBBaseObject 
{




protected ArrayList FServices;

protected TElOpenStackSwiftDataStorage FStorage;

/**
 * The index goes straight to the ArrayList, so bounds are enforced there.
 */
public final TElOpenStackSwiftDataStorageService getService(int index)
{
	return (TElOpenStackSwiftDataStorageService) FServices.getItem(index);
}

public final int getCount()
{
	return FServices.getCount();
}

public final void clear()
{
	FServices.clear();
}

/**
 * Does not check for duplicates, so the same id can appear twice. If building or appending throws,
 * the partly made service is freed and the exception is dropped, so the caller never sees the
 * failure.
 */
protected final void addService(/*const */String id, /*const */String name, /*const */String description, boolean enabled, /*const */String endpointId, /*const */String regionId, /*const */String regionName, /*const */String url)
{
	TElOpenStackSwiftDataStorageService service;
	
	service = null;
	try  
	{
		service = new TElOpenStackSwiftDataStorageService
		(
			FStorage, id, name,
			description, enabled,endpointId,
			regionId, regionName, url
		);
		
		FServices.add_2(service);
	}
	catch (Throwable  ex)
	{
		Object[] os = {service};
		SBUtils.freeAndNil(os);
		service = (TElOpenStackSwiftDataStorageService) os[0];
	}
}

public TElOpenStackSwiftDataStorageServiceList(TElOpenStackSwiftDataStorage storage)
{
	super();
	this.FServices = new ArrayList();
	this.FStorage = storage;
}

@Override
public void Destroy()
{
	// Empties the list before releasing it.
	clear();
	Object[] os = {FServices};
	SBUtils.freeAndNil(os);
	FServices = (ArrayList) os[0];
	super.Destroy();
}

}
