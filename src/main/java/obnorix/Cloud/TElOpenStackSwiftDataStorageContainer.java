/*
 * A container handle that keeps a name, a last-modified date and a list of metadata pairs, along
 * with links to the storage, service and account it was obtained through. Its name and date are
 * filled from one JSON listing entry, or copied from another container with assign. Almost every
 * public operation passes this container to the matching method of the storage component, after
 * getStorage has checked that the storage link exists. Object listing comes in two styles: a
 * one-shot list, or paging that begins with listInit, repeats listNext with the returned state and
 * ends with listFinal.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;

public class TElOpenStackSwiftDataStorageContainer extends TSBBaseObject 
{




protected String FACLRead;

protected String FACLWrite;

/**
 * Storage component that performs the remote work. It may be null at construction, and getStorage
 * then raises the error on first use.
 */
protected TElOpenStackSwiftDataStorage FStorage;

/**
 * Service and account this container was reached through. They are fixed at construction and are
 * passed unchanged to clones.
 */
protected TElOpenStackSwiftDataStorageService FService;

protected TElOpenStackSwiftDataStorageAccount FAccount;

protected String FName;

protected Date FLastModified;

/**
 * Metadata pairs owned by this container. They are created in the constructor, copied by value in
 * assign and released in Destroy.
 */
protected TElOpenStackSwiftInfo FInfo;

/**
 * Guard used by every forwarding method, so a container built without a storage fails with
 * EElOpenStackSwiftDataStorageError instead of a NullPointerException.
 */
protected final TElOpenStackSwiftDataStorage getStorage()
{
	if (FStorage == null) throw  new EElOpenStackSwiftDataStorageError
		(129043,"OpenStackSwift data storage component not found");
	
	return this.FStorage;
}

/**
 * Same guard for the service link; it throws its own error when the link is null.
 */
protected final TElOpenStackSwiftDataStorageService getService()
{
	if (FService == null) throw  new EElOpenStackSwiftDataStorageError
		(129094,"OpenStackSwift service component not found");
	
	return this.FService;
}

/**
 * Same guard for the account link.
 */
protected final TElOpenStackSwiftDataStorageAccount getAccount()
{
	if (FAccount == null) throw  new EElOpenStackSwiftDataStorageError
		(129095,"OpenStackSwift account component not found");
	
	return this.FAccount;
}

/**
 * Reads only the "name" and "last_modified" keys of a listing entry; a missing key defaults to ""
 * before the date is parsed by parseOpenStackDateTime. Metadata is left as it was, so it has to be
 * loaded separately, for example with refreshMetadata.
 */
protected final void loadFromJSON(/*const */TElJsonObject object)
{
								  
	FName = object.getStringValue("name", "");
	FLastModified = SBOpenStackSwiftDataStorage.parseOpenStackDateTime(object.getStringValue("last_modified", ""));
}

/**
 * Copies the name, the date and the metadata contents; the storage, service and account links stay
 * as they were. TElOpenStackSwiftInfo.assign clears first, so any metadata the target held before
 * is replaced, not merged. The argument must not be null.
 */
public final void assign(/*const */TElOpenStackSwiftDataStorageContainer container)
{
	FName = container.getName();
	FLastModified = container.getLastModified();
	FInfo.assign(container.getInfo());
}

/**
 * The new container shares this one's storage, service and account references but gets its own
 * metadata list, so editing the clone's metadata leaves this container unchanged.
 */
public final TElOpenStackSwiftDataStorageContainer clone_2()
{
	TElOpenStackSwiftDataStorageContainer result;
	
	result = new TElOpenStackSwiftDataStorageContainer(FStorage, FService, FAccount);
	result.assign(this);
	
	return result;
}

/**
 * Nothing is validated here. The name starts empty, the date starts at emptyDateTime and the
 * metadata list starts empty.
 */
public TElOpenStackSwiftDataStorageContainer(TElOpenStackSwiftDataStorage storage, TElOpenStackSwiftDataStorageService service, TElOpenStackSwiftDataStorageAccount account)
{
	super();
	this.FStorage = storage;
	this.FService = service;
	this.FAccount = account;
	this.FName = "";
	this.FLastModified = SBDateUtils.emptyDateTime();
	this.FInfo = new TElOpenStackSwiftInfo();
}

@Override
public void Destroy()
{
	// The field goes through a one-element array so freeAndNil can update the slot; the field is
	// then reassigned from that slot.
	Object[] os = {FInfo};
	SBUtils.freeAndNil(os);
	FInfo = (TElOpenStackSwiftInfo) os[0];
	super.Destroy();
}

/**
 * The storage receives this container and updates its metadata in place.
 */
public final void refreshMetadata()
{
	getStorage().refreshContainerMetadata(this);
}

public final void delete()
{
	getStorage().deleteContainer(this);
}

public final boolean exists()
{
	return getStorage().containerExists(this);
}

public final TElOpenStackSwiftDataStorageObject acquireObject(/*const */String objectName)
{
	return getStorage().acquireObject(this, objectName);
}

/**
 * Fills the caller's list with this container's objects, using the storage's default prefix,
 * delimiter and limit.
 */
public final void list(TElDataStorageObjectList list)
{
	getStorage().list(this, list);
}

/**
 * Prefix, delimiter and limit go to the storage unchanged.
 */
public final void list(TElDataStorageObjectList list, /*const */String prefix, /*const */String delimiter, int limit)
{
	getStorage().list(this, list, prefix, delimiter, limit);
}

public final String [] list()
{
	// The empty initial array is overwritten, so the caller gets whatever array the storage
	// returns.
	String [] result = new String[0];
	
	result = getStorage().list(this);
	
	return result;
}

public final String [] list(/*const */String prefix, /*const */String delimiter, int limit)
{
	String [] result = new String[0];
	
	result = getStorage().list(this, prefix, delimiter, limit);
	
	return result;
}

/**
 * Starts paged listing. The returned state is passed to each listNext call and finally to
 * listFinal.
 */
public final TElOpenStackSwiftDataStorageListState listInit()
{
	return getStorage().listInit(this);
}

public final TElOpenStackSwiftDataStorageListState listInit(/*const */String prefix, /*const */String delimiter)
{
	return getStorage().listInit(this, prefix, delimiter);
}

/**
 * Adds the next page to the list and advances the state. The state's completed() reports when no
 * pages remain.
 */
public final void listNext(TElOpenStackSwiftDataStorageListState state, TElDataStorageObjectList list)
{
	getStorage().listNext(state, list);
}

public final void listNext(TElOpenStackSwiftDataStorageListState state, TElDataStorageObjectList list, int limit)
{
	getStorage().listNext(state, list, limit);
}

/**
 * Same paging step, but the page comes back as a name array instead of filling a list.
 */
public final String [] listNext(TElOpenStackSwiftDataStorageListState state)
{
	String [] result = new String[0];
	
	result = getStorage().listNext(state);
	
	return result;
}

public final String [] listNext(TElOpenStackSwiftDataStorageListState state, int limit)
{
	String [] result = new String[0];
	
	result = getStorage().listNext(state, limit);
	
	return result;
}

/**
 * Takes a TSBObject, so any state object from listInit can be handed back once paging ends.
 */
public final void listFinal(TSBObject state)
{
	getStorage().listFinal(state);
}

/**
 * ClassNotFoundException comes from the storage call, not from this class.
 */
public final TElOpenStackSwiftDataStorageObject createObject(/*const */String objectName)
 throws ClassNotFoundException
{
	return getStorage().createObject(this, objectName);
}

/**
 * The security handler is passed to the storage along with the name.
 */
public final TElOpenStackSwiftDataStorageObject createObject(/*const */String objectName, TElCustomDataStorageSecurityHandler securityHandler)
 throws ClassNotFoundException
{
	return getStorage().createObject(this, objectName, securityHandler);
}

public final TElOpenStackSwiftDataStorageObject createObject(/*const */String objectName, /*const */String contentType, /*const */String contentEncoding, TElOpenStackSwiftInfo info)
 throws ClassNotFoundException
{
	return getStorage().createObject(this, objectName, contentType, contentEncoding, info);
}

/**
 * Content type, encoding and the given metadata pairs go to the storage together with the security
 * handler.
 */
public final TElOpenStackSwiftDataStorageObject createObject(/*const */String objectName, /*const */String contentType, /*const */String contentEncoding, TElOpenStackSwiftInfo info, TElCustomDataStorageSecurityHandler securityHandler)
 throws ClassNotFoundException
{
	return getStorage().createObject(this, objectName, contentType, contentEncoding, info, securityHandler);
}

public final void deleteObject(/*const */String objectName)
{
	getStorage().deleteObject(this, objectName);
}

public final boolean objectExists(/*const */String objectName)
{
	return getStorage().objectExists(this, objectName);
}

/**
 * Uploads the stream's content under the given name through the storage component.
 */
public final void writeObject(/*const */String objectName, TElStream stream, TElCustomDataStorageSecurityHandler securityHandler)
 throws ClassNotFoundException
{
	getStorage().writeObject(this, objectName, stream, securityHandler);
}

public final void writeObject(/*const */String objectName, TElStream stream, /*const */String contentType, /*const */String contentEncoding, TElOpenStackSwiftInfo info, TElCustomDataStorageSecurityHandler securityHandler)
 throws ClassNotFoundException
{
	getStorage().writeObject(this, objectName, stream, contentType, contentEncoding, info, securityHandler);
}

public final void readObject(/*const */String objectName, TElStream stream)
 throws ClassNotFoundException
{
	getStorage().readObject(this, objectName, stream);
}

/**
 * Reads up to size bytes starting at offset into the stream; the storage reports the count
 * actually read through the bytesRead holder.
 */
public final void readBlock(/*const */String objectName, TElStream stream, long offset, long size, TSBLong bytesRead)
{
	getStorage().readBlock(this, objectName, stream, offset, size, bytesRead);
}

public String getACLRead()
{
	return this.FACLRead;
}

public String getACLWrite()
{
	return this.FACLWrite;
}

/**
 * Returns the owned instance, not a copy, so changes made through it alter this container's
 * metadata.
 */
public TElOpenStackSwiftInfo getInfo()
{
	return this.FInfo;
}

public Date getLastModified()
{
	return this.FLastModified;
}

public String getName()
{
	return this.FName;
}

}
