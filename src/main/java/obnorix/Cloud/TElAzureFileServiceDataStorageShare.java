/*
 * Represents one file share and delegates every operation on it to the owning storage object,
 * which does the actual work. The share holds a name, last-modified time, ETag, quota and
 * metadata. Most operations pass that name to the storage as the first argument, and the ACL and
 * release calls pass the share object itself. Every operation goes through getStorage, so a share
 * built without an owner throws on any call before anything reaches the storage. The share list
 * fills the fields directly through addShare, and Destroy frees the metadata object this share
 * owns.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;

/*
 * This class represents an Azure file share item.
 */
public class TElAzureFileServiceDataStorageShare extends TSBBaseObject
{
	/**
	 * Owner storage that all operations forward to; the no-argument constructor leaves it null,
	 * which makes getStorage throw.
	 */
	protected TElAzureFileServiceDataStorage FStorage;
	protected String FName;
	protected Date FLastModified;
	protected String FETag;
	/**
	 * Quota has no setter here; addShare writes it directly, and the constructors leave it at
	 * Java's default of 0.
	 */
	protected int FQuota;
	protected TElAzureFileServiceMetadata FMetadata;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Starts with empty name and ETag, the current time as the modification date, and an empty
	 * metadata set, so getters never return null for a share built this way.
	 */
	public TElAzureFileServiceDataStorageShare(TElAzureFileServiceDataStorage storage)
	{
		FName = SBStrUtils.EmptyString;
		FLastModified = new Date();
		FETag = SBStrUtils.EmptyString;
		FMetadata = new TElAzureFileServiceMetadata();
		FStorage = storage;
	}

	/**
	 * Leaves every field null or 0, so any call that reaches getStorage throws the "No owner
	 * storage assigned" error.
	 */
	public TElAzureFileServiceDataStorageShare()
	{
	}

	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can replace the reference; reading slot 0
		// back gives the field whatever value the helper left there.
		Object[] holder = {FMetadata};
		SBUtils.freeAndNil(holder);
		FMetadata = (TElAzureFileServiceMetadata) holder[0];
		super.Destroy();
	}

	/**
	 * Every delegating method calls this guard first, so a missing owner surfaces as error 129043
	 * rather than a NullPointerException deep inside a call.
	 */
	protected final TElAzureFileServiceDataStorage getStorage() 
	{ 
		TElAzureFileServiceDataStorage result = FStorage;
		if ((Object)result == null)
			throw new EElAzureFileServiceDataStorageError(
				129043, 
				"No owner storage assigned");
		return result;
	}

	/**
	 * Copies name, ETag and the Date reference, so both shares then hold the same Date instance;
	 * metadata is copied entry by entry into this share's own metadata object, which
	 * Metadata.assign clears first.
	 */
	public final void assign(TElAzureFileServiceDataStorageShare share)
	{
		FName = share.getName();
		FLastModified = share.getLastModified();
		FETag = share.getETag();

		FMetadata.assign(share.getMetadata());
	}
	
	/**
	 * The copy gets the same owner storage and the fields that assign copies; its metadata is a
	 * separate object, so changing one share's metadata leaves the other's untouched.
	 */
	public final TElAzureFileServiceDataStorageShare clone_2()
	{
		TElAzureFileServiceDataStorageShare result = 
			new  TElAzureFileServiceDataStorageShare(FStorage);
		result.assign(this);
		return result;
	}

	/**
	 * Passes this object itself, not its name, so the storage decides what releasing a share
	 * means.
	 */
	public final void release() 
	{
		getStorage().releaseShare(this);
	}
    
	/**
	 * The share name becomes the first argument; name and, in the overload below, path are
	 * forwarded unchanged.
	 */
	public final TElAzureFileServiceDataStorageObject acquireObject(String name) 
	{
        return getStorage().acquireObject(FName, name);
    }
	
	public final TElAzureFileServiceDataStorageObject acquireObject(String name, String path) 
	{
        return getStorage().acquireObject(FName, name, path);
    }	
	
	/**
	 * Same pattern as acquireObject, returning the file-specific object type.
	 */
	public final TElAzureFileServiceDataStorageFile acquireFile(String name) 
	{
        return getStorage().acquireFile(FName, name);
    }
	
	public final TElAzureFileServiceDataStorageFile acquireFile(String name, String path) 
	{
        return getStorage().acquireFile(FName, name, path);
    }
	
	/**
	 * Same pattern as acquireObject, returning the folder-specific object type.
	 */
	public final TElAzureFileServiceDataStorageFolder acquireFolder(String name) 
	{
        return getStorage().acquireFolder(FName, name);
    }
	
	public final TElAzureFileServiceDataStorageFolder acquireFolder(String name, String path) 
	{
        return getStorage().acquireFolder(FName, name, path);
    }

	/**
	 * Overloads taking an objectList have the storage fill that list; the ones returning String[]
	 * hand back names. Prefix, maxResults and nextMarker reach the storage as given.
	 */
	public final void list(TElDataStorageObjectList objectList) 
	{
        getStorage().list(FName, objectList);
    }

	public final void list(TElDataStorageObjectList objectList, String prefix, int maxResults) 
	{
        getStorage().list(FName, objectList, prefix, maxResults);
    }

	public final void list(TElDataStorageObjectList objectList, String prefix, int maxResults, String nextMarker) 
	{
        getStorage().list(FName, objectList, prefix, maxResults, nextMarker);
    }

	public final String[] list() 
	{
        return getStorage().list(FName);
    }

	public final String[] list(String prefix, int maxResults) 
	{
        return getStorage().list(FName, prefix, maxResults);
    }

	public final String[] list(String prefix, int maxResults, String nextMarker) 
	{
        return getStorage().list(FName, prefix, maxResults, nextMarker);
    }
	
	/**
	 * Starts a paged listing: the returned state is created by the storage from this share's name,
	 * then passed to listNext repeatedly and finally to listFinal.
	 */
	public final TElAzureFileServiceDataStorageListState listInit() 
	{
		return getStorage().listInit(FName);
	}
	
	public final TElAzureFileServiceDataStorageListState listInit(String prefix) 
	{
		return getStorage().listInit(FName, prefix);
	}	
	
	public final TElAzureFileServiceDataStorageListState listInit(String prefix, String nextMarker) 
	{
		return getStorage().listInit(FName, prefix, nextMarker);
	}
	
	/**
	 * Takes no share name; the state from listInit carries the context, so the state must come
	 * from this share's listInit to list this share.
	 */
	public final void listNext(TElAzureFileServiceDataStorageListState state, TElDataStorageObjectList objectList) 
	{
		getStorage().listNext(state, objectList);
	}
	
	public final void listNext(TElAzureFileServiceDataStorageListState state, 
		TElDataStorageObjectList objectList, int maxResults) 
	{
		getStorage().listNext(state, objectList, maxResults);
	}

	public final String[] listNext(TElAzureFileServiceDataStorageListState state) 
	{
        return getStorage().listNext(state);
    }

	public final String[] listNext(TElAzureFileServiceDataStorageListState state, int maxResults) 
	{
        return getStorage().listNext(state, maxResults);
    }

	/**
	 * Accepts any TSBObject, so it also receives the state returned by listInit.
	 */
	public final void listFinal(TSBObject state) 
	{
		getStorage().listFinal(state);
	}	
	
	/**
	 * ClassNotFoundException is not handled here; it propagates from the storage call to the
	 * caller.
	 */
	public final TElAzureFileServiceDataStorageObject createObject(
		String path) throws ClassNotFoundException 
	{
        return getStorage().createObject(FName, path);
    }
	
	public final TElAzureFileServiceDataStorageObject createObject(
		String path, boolean createIntermediate) throws ClassNotFoundException 
	{
        return getStorage().createObject(FName, path, createIntermediate);
    }	

	public final TElAzureFileServiceDataStorageObject createObject(String path, 
		TElCustomDataStorageSecurityHandler newObjectHandler) throws ClassNotFoundException 
	{
        return getStorage().createObject(FName, path, newObjectHandler);
    }

	/**
	 * Content headers, metadata and security handler are forwarded unchanged; the next overload
	 * adds a directoryPath between metadata and handler.
	 */
	public final TElAzureFileServiceDataStorageObject createObject(String path, 
		String contentType, String contentEncoding, String contentLanguage, 
		String contentMD5, String contentDisposition, 
		TElAzureFileServiceMetadata metadata, TElCustomDataStorageSecurityHandler newObjectHandler) 
			throws ClassNotFoundException 
	{
        return getStorage().createObject(FName, path, contentType, contentEncoding, 
			contentLanguage, contentMD5, contentDisposition, metadata, newObjectHandler);
    }	

    public final TElAzureFileServiceDataStorageObject createObject(String path, 
		String contentType, String contentEncoding, String contentLanguage, 
		String contentMD5, String contentDisposition, 
		TElAzureFileServiceMetadata metadata, String directoryPath, 
			TElCustomDataStorageSecurityHandler newObjectHandler) 
				throws ClassNotFoundException 
	{
        return getStorage().createObject(FName, path, contentType, contentEncoding, 
			contentLanguage, contentMD5, contentDisposition, metadata, directoryPath, 
				newObjectHandler);
    }	
    
	/**
	 * Creates a folder at path inside this share, optionally with metadata and a parent
	 * directoryPath.
	 */
	public final TElAzureFileServiceDataStorageFolder createFolder(
		String path) 
	{
        return getStorage().createFolder(FName, path);
    }

	public final TElAzureFileServiceDataStorageFolder createFolder(
		String path, TElAzureFileServiceMetadata metadata) 
	{
        return getStorage().createFolder(FName, path, metadata);
    }
	
    public final TElAzureFileServiceDataStorageFolder createFolder(
		String path, TElAzureFileServiceMetadata metadata, String directoryPath) 
	{
        return getStorage().createFolder(FName, path, metadata, directoryPath);
    }		
	
	/**
	 * deleteContents and directoryPath, when given, are forwarded as is; their meaning is decided
	 * by the storage.
	 */
	public final void deleteObject(String path) 
	{
        getStorage().deleteObject(FName, path);
    }

	public final void deleteObject(String path, boolean deleteContents) 
	{
        getStorage().deleteObject(FName, path, deleteContents);
    }
	
	public final void deleteObject(String path, boolean deleteContents, 
		String directoryPath) 
	{
        getStorage().deleteObject(FName, path, deleteContents, directoryPath);
    }
    
	public final void deleteFolder(String path) 
	{
        getStorage().deleteFolder(FName, path);
    }

	/**
	 * The two locals only relay the storage's answer; the result is exactly what objectExists
	 * returns for this share and path.
	 */
	public final boolean objectExists(String path) 
	{
		boolean result;
        boolean boolResult;

        boolResult = getStorage().objectExists(FName, path);
        result = boolResult;
        return result;
    }
	
	/**
	 * isFile is passed through to the storage, as is directoryPath in the next overload.
	 */
	public final boolean objectExists(String path, boolean isFile) 
	{
		boolean result;
        boolean boolResult;

        boolResult = getStorage().objectExists(FName, path, isFile);
        result = boolResult;
        return result;
    }	

	public final boolean objectExists(String path, boolean isFile, String directoryPath) 
	{
		boolean result;
        boolean boolResult;

        boolResult = getStorage().objectExists(FName, path, isFile, directoryPath);
        result = boolResult;
        return result;
    }
	
	public final boolean folderExists(String path) 
	{
		boolean result;
        boolean boolResult;

        boolResult = getStorage().folderExists(FName, path);
        result = boolResult;
        return result;
    }
	
	/**
	 * Writes the whole data stream to path in this share; the longer overloads add content
	 * headers, metadata and a directory path.
	 */
	public final void writeObject(String path, 
		TElStream data, TElCustomDataStorageSecurityHandler objectHandler) 
			throws ClassNotFoundException 
	{
        getStorage().writeObject(FName, path, data, objectHandler);
    }

	public final void writeObject(String path, 
		TElStream data, String contentType, String contentEncoding, 
		String contentLanguage, String contentMD5, 
		String contentDisposition, 
		TElAzureFileServiceMetadata metadata, 
			TElCustomDataStorageSecurityHandler objectHandler) 
				throws ClassNotFoundException 
	{
        getStorage().writeObject(FName, path, data, contentType, 
			contentEncoding, contentLanguage, contentMD5, 
			contentDisposition, metadata, objectHandler);
    }
	
	public final void writeObject(String path, 
		TElStream data, String contentType, String contentEncoding, 
		String contentLanguage, String contentMD5, 
		String contentDisposition, 
		TElAzureFileServiceMetadata metadata, String directoryPath, 
			TElCustomDataStorageSecurityHandler objectHandler) 
				throws ClassNotFoundException 
	{
        getStorage().writeObject(FName, path, data, contentType, 
			contentEncoding, contentLanguage, contentMD5, 
			contentDisposition, metadata, directoryPath, objectHandler);
    }
	
	/**
	 * The storage writes the object's content into the caller's stream; the second overload passes
	 * directoryPath before the stream.
	 */
	public final void readObject(String path, 
		TElStream data) throws ClassNotFoundException 
	{
        getStorage().readObject(FName, path, data);
    }

	public final void readObject(String path, 
		String directoryPath, TElStream data) throws ClassNotFoundException 
	{
        getStorage().readObject(FName, path, directoryPath, data);
    }
    
	/**
	 * bytesWritten is an array passed by reference, so any count the storage stores in it is
	 * visible to the caller after the call.
	 */
	public final void readBlock(String path, TElStream destinationStream, 
			long offset, long bytesToWrite, long[] bytesWritten) 
	{
        getStorage().readBlock(FName, path, destinationStream, 
			offset, bytesToWrite, bytesWritten);
    }
	
	public final void readBlock(String path, String directoryPath, 
		TElStream destinationStream, 
		long offset, long bytesToWrite, long[] bytesWritten) 
	{
        getStorage().readBlock(FName, path, directoryPath, 
			destinationStream, offset, bytesToWrite, bytesWritten);
    }

	/**
	 * This share's name goes first, followed by destination path, destination directory and source
	 * path; the overload below also forwards a source directory and SAS token.
	 */
	public final TElCustomDataStorageObject copyObject(String destObjectPath, 
		String destDirectoryPath, String srcObjectPath, 
		TElAzureFileServiceMetadata newMetadata, 
			TElCustomDataStorageSecurityHandler destObjectHandler) 
	{
		TElCustomDataStorageObject result;
        result = getStorage().copyObject(FName, destObjectPath, 
			destDirectoryPath, srcObjectPath, newMetadata, destObjectHandler);
        return result;
    }
	
	public final TElCustomDataStorageObject copyObject(
		String destObjectPath, String destDirectoryPath, 
		String srcObjectPath, String srcDirectoryPath, String srcSASToken, 
		TElAzureFileServiceMetadata newMetadata, 
			TElCustomDataStorageSecurityHandler destObjectHandler) 
	{
		TElCustomDataStorageObject result;
		result = getStorage().copyObject(FName, destObjectPath, destDirectoryPath, 
			srcObjectPath, srcDirectoryPath, srcSASToken, newMetadata, destObjectHandler);
		return result;
    }	

	/**
	 * ACL calls hand the share object itself to the storage instead of its name.
	 */
	public final TElAzureFileServiceAccessPolicy getACL() 
	{
        return getStorage().getShareACL(this);
    }

	public final TElAzureFileServiceAccessPolicy getACL(String path) 
	{
        return getStorage().getShareACL(this, path);
    }

	public final void setACL(TElAzureFileServiceAccessPolicy ACL) 
	{
        getStorage().setShareACL(this, ACL);
    }

	public final void setACL(String path, TElAzureFileServiceAccessPolicy ACL) 
	{
        getStorage().setShareACL(this, path, ACL);
    }	

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getETag()
	{
		return FETag;
	}

	/**
	 * Returns the stored Date itself, so changing it changes this share's value.
	 */
	public java.util.Date getLastModified()
	{
		return FLastModified;
	}

	public TElAzureFileServiceMetadata getMetadata()
	{
		// Returns the live metadata object; edits through it change this share's metadata.
		return FMetadata;
	}

	public String getName()
	{
		return FName;
	}

	public int getQuota()
	{
		return FQuota;
	}
	
}
