/*
 * Describes one service endpoint: its id, name, description, enabled flag, endpoint id, region id
 * and name, and URL, linked to a storage component. All values come from the constructor. clear
 * resets them to empty strings and false, assign copies them from another service, and clone_2
 * builds an equal service with the same storage link.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftDataStorageService extends TSBBaseObject 
{




protected TElOpenStackSwiftDataStorage FStorage;

protected String FId;

protected String FName;

protected String FDescription;

protected boolean FEnabled;

protected String FEndpointId;

protected String FRegionId;

protected String FRegionName;

protected String FURL;

/**
 * Throws the storage-not-found error when the link is null, instead of returning null.
 */
protected final TElOpenStackSwiftDataStorage getStorage()
{
	if (this.FStorage == null) throw  new EElOpenStackSwiftDataStorageError
		(129043,"OpenStackSwift data storage component not found");
	
	return this.FStorage;
}

/**
 * Keeps the storage link; only the descriptive values are reset.
 */
protected final void clear()
{
	FId = "";
	FName = "";
	FDescription = "";
	FEnabled = false;
	FEndpointId = "";
	FRegionId = "";
	FRegionName = "";
	FURL = "";
}

/**
 * Copies every value through the source's getters but keeps this service's storage link. A service
 * assigned from one belonging to another storage still points at its own. The argument must not be
 * null.
 */
public final void assign(/*const */TElOpenStackSwiftDataStorageService service)
{
	FId = service.getId();
	FName = service.getName();
	FDescription = service.getDescription();
	FEnabled = service.getEnabled();
	FEndpointId = service.getEndpointId();
	FRegionId = service.getRegionId();
	FRegionName = service.getRegionName();
	FURL = service.getURL();
}

/**
 * Built through the full constructor instead of assign, so the storage link is shared as well.
 */
public final TElOpenStackSwiftDataStorageService clone_2()
{
	TElOpenStackSwiftDataStorageService result;
	
	result = new TElOpenStackSwiftDataStorageService
	(
		this.FStorage, getId(),
		getName(), getDescription(),
		getEnabled(), getEndpointId(),
		getRegionId(), getRegionName(),
		getURL()
	);
	
	return result;
}

/**
 * Values are stored as given, with no validation, so null strings stay null.
 */
public TElOpenStackSwiftDataStorageService(TElOpenStackSwiftDataStorage storage, /*const */String id, /*const */String name, /*const */String description, boolean enabled, /*const */String endpointId, /*const */String regionId, /*const */String regionName, /*const */String url)
{
	super();
	this.FStorage = storage;
	this.FId = id;
	this.FName = name;
	this.FDescription = description;
	this.FEnabled = enabled;
	this.FEndpointId = endpointId;
	this.FRegionId = regionId;
	this.FRegionName = regionName;
	this.FURL = url;
}

@Override
public void Destroy()
{
	super.Destroy();
}

public String getDescription()
{
	return this.FDescription;
}

public boolean getEnabled()
{
	return this.FEnabled;
}

public String getEndpointId()
{
	return this.FEndpointId;
}

public String getId()
{
	return this.FId;
}

public String getName()
{
	return this.FName;
}

public String getRegionId()
{
	return this.FRegionId;
}

public String getRegionName()
{
	return this.FRegionName;
}

public String getURL()
{
	return this.FURL;
}

}
