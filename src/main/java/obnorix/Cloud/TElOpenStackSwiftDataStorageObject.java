/*
 * One object in a container: its name, hash, size, last-modified date, content type and metadata
 * pairs. These are filled from a JSON listing entry or copied from another object. The storage is
 * reached through the owning container, and operations forward to it with either this object or
 * the container and name.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBLong;

public class TElOpenStackSwiftDataStorageObject extends TElCustomDataStorageObject 
{




protected String FContentType;

protected String FHash;

protected Date FLastModified;

protected boolean FMetadataRetrieved;

protected long FSize;

protected TElOpenStackSwiftDataStorageContainer FContainer;

protected TElOpenStackSwiftInfo FInfo;

/**
 * Resets the fields and clears the existing metadata list in place, so FInfo must already exist.
 * The constructor therefore creates it before calling init.
 */
protected final void init()
{
	FName = "";
	FHash = "";
	FSize = 0;
	FLastModified = SBDateUtils.emptyDateTime();
	FContentType = "";
	FInfo.clear();
	FMetadataRetrieved = false;
}

/**
 * Looks up the storage through the owning container on every call, so FContainer must be non-null.
 * The container's own getStorage throws when its storage link is missing.
 */
protected final TElOpenStackSwiftDataStorage getStorage()
{
	if (FContainer.getStorage() == null) throw  new EElOpenStackSwiftDataStorageError
		(129043,"OpenStackSwift data storage component not found");
	
	return FContainer.getStorage();
}

public final String getObjectUrl()
{
	String result;
	
	result = getStorage().composeObjectUrl(FContainer, FName);
	
	return result;
}

/**
 * Size comes from the "bytes" key and defaults to 0. The metadata list and the retrieved flag are
 * left unchanged.
 */
protected final void loadFromJSON(/*const */TElJsonObject object)
{
									   
	FName = object.getStringValue("name", "");
	FHash = object.getStringValue("hash", "");
	FSize = object.getIntegerValue("bytes", 0L);
	FLastModified = SBOpenStackSwiftDataStorage.parseOpenStackDateTime(object.getStringValue("last_modified", ""));
	FContentType = object.getStringValue("content_type", "");
}

/**
 * Any other kind of data storage object is rejected before a field changes. After super.assign
 * copies the base fields, this copies its own fields, including the retrieved flag, but keeps its
 * own container.
 */
@Override
public void assign(TElCustomDataStorageObject object)
{
	TElOpenStackSwiftDataStorageObject source;
	
	if (!(object instanceof TElOpenStackSwiftDataStorageObject))
	  throw  new EElOpenStackSwiftDataStorageError(129030,"Bad parameters");
	
	super.assign(object);
	source = (TElOpenStackSwiftDataStorageObject)(object);
	FName = source.getName();
	FHash = source.getHash();
	FSize = source.getSize();
	FLastModified = source.getLastModified();
	FContentType = source.getContentType();
	FInfo.assign(source.getInfo());
	FMetadataRetrieved = source.getMetadataRetrieved();
}

@Override
public TElCustomDataStorageObject clone_2()
{
	TElCustomDataStorageObject result;
	
	// The clone belongs to the same container as this object.
	result = new TElOpenStackSwiftDataStorageObject(FContainer);
	result.assign(this);
	
	return result;
}

public TElOpenStackSwiftDataStorageObject(TElOpenStackSwiftDataStorageContainer container)
{
	super();
	this.FContainer = container;
	this.FInfo = new TElOpenStackSwiftInfo();
	init();
}

@Override
public void Destroy()
{
	Object[] os = {FInfo};
	SBUtils.freeAndNil(os);
	FInfo = (TElOpenStackSwiftInfo) os[0];
	super.Destroy();
}

public final void delete()
{
	// Deletes by container and name, while exists and refresh pass the object itself.
	getStorage().deleteObject(FContainer, FName);
}

public final boolean exists()
{
	return getStorage().objectExists(this);
}

public final void refresh()
{
	getStorage().refreshObject(this);
}

/**
 * The storage receives this object along with the stream, content settings, metadata and security
 * handler.
 */
public final void write(TElStream stream, /*const */String contentType, /*const */String contentEncoding, TElOpenStackSwiftInfo info, TElCustomDataStorageSecurityHandler securityHandler)
 throws ClassNotFoundException
{
	getStorage().writeObject(this, stream, contentType, contentEncoding, info, securityHandler);
}

public final void read(TElStream stream)
 throws ClassNotFoundException
{
	getStorage().readObject(this, stream);
}

/**
 * Same block read as on the container, addressed through this object.
 */
public final void readBlock(TElStream stream, long offset, long size, TSBLong bytesRead)
{
	getStorage().readBlock(this, stream, offset, size, bytesRead);
}

public TElOpenStackSwiftDataStorageContainer getContainer()
{
	return this.FContainer;
}

public String getContentType()
{
	return this.FContentType;
}

public String getHash()
{
	return this.FHash;
}

public TElOpenStackSwiftInfo getInfo()
{
	return this.FInfo;
}

public Date getLastModified()
{
	return this.FLastModified;
}

public boolean getMetadataRetrieved()
{
	return this.FMetadataRetrieved;
}

public long getSize()
{
	return this.FSize;
}

}
