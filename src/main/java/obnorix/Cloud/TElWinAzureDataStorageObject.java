/*
 * Represents one stored object, identified by container name and object name, along with cached
 * properties: ETag, size, content headers, metadata, sequence number, lease and copy status.
 * Almost every operation (delete, exists, refresh, read, readBlock, write, copy, ACL, resize,
 * signature) forwards to the owning storage through getStorage(). getStorage() throws when no
 * storage was supplied, so an object from the no-argument constructor can perform none of them.
 * Some overloads pass the object itself, and others pass only its container and object names plus
 * a blockID. The storage-taking constructors create the owned lists before init resets the cached
 * properties, and Destroy frees those lists.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public class TElWinAzureDataStorageObject extends TElCustomDataStorageObject
{
	protected TElWinAzureDataStorage FStorage;
	protected String FContainerName;
	protected Date FLastModified;
	protected String FETag;
	/**
	 * init sets this to -1 rather than 0, so a reset object reports a negative size until a real
	 * value is stored.
	 */
	protected long FSize;
	protected String FContentType;
	protected String FContentEncoding;
	protected String FContentLanguage;
	protected String FContentMD5;
	protected TElStringList FCustomHeaders;
	protected boolean FLocked;
	protected long FSequenceNumber;
	protected long FAllocatedSize;
	protected TElStringList FMetadata;
	protected String FCopyStatus;
	protected String FLeaseStatus;
	/**
	 * assign copies this array through cloneArray rather than by sharing the reference.
	 */
	protected byte[] FPlainSecMetadata;

	/**
	 * Relies on FMetadata already existing, because it calls FMetadata.clear(). That is why both
	 * storage constructors create the lists first. FLastModified becomes the current time.
	 * FContainerName, FName and FCustomHeaders are left untouched.
	 */
	protected final void init()
	{
		FLastModified = new Date();
		FETag = "";
		FSize = -1;
		FContentType = "";
		FContentEncoding = "";
		FContentLanguage = "";
		FContentMD5 = "";
		FLocked = false;
		FSequenceNumber = 0;
		FAllocatedSize = 0;
		FMetadata.clear();
		FCopyStatus = "";
		FLeaseStatus = "";
		FPlainSecMetadata = SBUtils.emptyArray();
	}

	protected final TElWinAzureDataStorage getStorage()
	{
		// Every forwarding method below goes through this check, so a missing storage raises error
		// 129043 before any request is attempted.
		if (FStorage == null)
			throw new EElWinAzureDataStorageError(129043, "Windows Azure storage component not found");
		return FStorage;
	}

	public void assign(TElCustomDataStorageObject obj)
	{
		// A null argument or any object of another class becomes null here and raises error
		// 129030.
		TElWinAzureDataStorageObject object = obj instanceof TElWinAzureDataStorageObject ? (TElWinAzureDataStorageObject) obj : null;

		if (object == null)
		{
			throw new EElWinAzureDataStorageError(129030, "Bad parameters");
		}

		// The base class copies its part first, and then the fields below are copied. FName is set
		// again here.
		super.assign(object);

		// FCopyStatus, FLeaseStatus, FCustomHeaders and FStorage are not copied, so the target
		// keeps its own values for those.
		FContainerName = object.FContainerName;
		FName = object.FName;
		FLastModified = object.FLastModified;
		FETag = object.FETag;
		FSize = object.FSize;
		FContentType = object.FContentType;
		FContentEncoding = object.FContentEncoding;
		FContentLanguage = object.FContentLanguage;
		FContentMD5 = object.FContentMD5;
		FLocked = object.FLocked;
		FSequenceNumber = object.FSequenceNumber;
		FAllocatedSize = object.FAllocatedSize;
		// Metadata entries are assigned into this object's existing list, so the list instance
		// itself does not change.
		FMetadata.assign(object.FMetadata);
		FPlainSecMetadata = SBBufferUtils.cloneArray(object.FPlainSecMetadata);
	}

	public TElCustomDataStorageObject clone_2()
	{
		// The clone is bound to the same storage and then filled through assign, so it inherits
		// assign's field rules: copy and lease status keep their init values.
		TElCustomDataStorageObject result = new TElWinAzureDataStorageObject(FStorage);
		result.assign(this);
		return result;
	}

	public final void delete()
	{
		// Addresses the object by its current FContainerName and FName, which are null if neither
		// constructor that takes names set them.
		getStorage().deleteObject(FContainerName, FName);
	}

	public final void delete(String blockID)
	{
		getStorage().deleteObject(FContainerName, FName, blockID);
	}

	public final boolean exists()
	{
		return getStorage().objectExists(FContainerName, FName);
	}

	public final boolean exists(String blockID)
	{
		return getStorage().objectExists(FContainerName, FName, blockID);
	}

	public final void refresh()
	{
		// Passes the object itself rather than its names.
		getStorage().refreshObject(this);
	}

	public final void refresh(String blockID)
	{
		getStorage().refreshObject(this, blockID);
	}

	public final void write(TElStream stream, TElCustomDataStorageSecurityHandler security)
		throws ClassNotFoundException
	{
		// This form and the next pass the object itself. The next also passes explicit content
		// headers and metadata, with null for the argument that follows metadata.
		getStorage().writeObject(this, stream, security);
	}

	public final void write(TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElCustomDataStorageSecurityHandler security)
		throws ClassNotFoundException
	{
		getStorage().writeObject(this, stream, contentType, contentEncoding, contentLanguage, metadata, null, security);
	}

	public final void write(String blockID, TElStream stream, TElCustomDataStorageSecurityHandler security)
		throws ClassNotFoundException
	{
		// The blockID forms address the object by FContainerName and FName plus the block ID, not
		// by the object itself.
		getStorage().writeObject(FContainerName, FName, blockID, stream, security);
	}

	public final void write(String blockID, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElCustomDataStorageSecurityHandler security)
		throws ClassNotFoundException
	{
		getStorage().writeObject(FContainerName, FName, blockID, stream, contentType, contentEncoding, contentLanguage, metadata, null, security);
	}

	public final void write(String blockID, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadata)
		throws ClassNotFoundException
	{
		// This is the only write form that takes contentMD5, and it passes no security handler.
		getStorage().writeObject(FContainerName, FName, blockID, stream, contentType, contentEncoding, contentLanguage, contentMD5, metadata, null);
	}

	public final void read(TElStream stream)
		throws ClassNotFoundException
	{
		getStorage().readObject(this, stream);
	}

	public final void read(TElStream stream, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch)
		throws ClassNotFoundException
	{
		// The unmodified-since and if-match conditions are passed through unchanged. The longer
		// forms add a metadata list and TSBString holders for name, size, last-modified, ETag and
		// optionally lease status.
		getStorage().readObject(this, stream, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch);
	}

	public final void read(TElStream stream, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch, TElStringList metadata, TSBString name, TSBString size, TSBString lastModified, TSBString eTag)
		throws ClassNotFoundException
	{
		// A null is inserted between metadata and the name holder in each extended read and
		// readBlock form.
		getStorage().readObject(this, stream, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch, metadata, null, name, size, lastModified, eTag);
	}

	public final void read(TElStream stream, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch, TElStringList metadata, TSBString name, TSBString size, TSBString lastModified, TSBString eTag, TSBString leaseStatus)
		throws ClassNotFoundException
	{
		getStorage().readObject(this, stream, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch, metadata, null, name, size, lastModified, eTag, leaseStatus);
	}

	public final void read(String blockID, TElStream stream)
		throws ClassNotFoundException
	{
		getStorage().readObject(FContainerName, FName, blockID, stream);
	}

	public final void read(String blockID, TElStream stream, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch)
		throws ClassNotFoundException
	{
		// Unlike the other blockID reads, this conditional form passes the object itself together
		// with blockID instead of the container and object names.
		getStorage().readObject(this, blockID, stream, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch);
	}

	public final void read(String blockID, TElStream stream, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch, TElStringList metadata, TSBString name, TSBString size, TSBString lastModified, TSBString eTag)
		throws ClassNotFoundException
	{
		getStorage().readObject(FContainerName, FName, blockID, stream, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch, metadata, null, name, size, lastModified, eTag);
	}

	public final void read(String blockID, TElStream stream, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch, TElStringList metadata, TSBString name, TSBString size, TSBString lastModified, TSBString eTag, TSBString leaseStatus)
		throws ClassNotFoundException
	{
		getStorage().readObject(FContainerName, FName, blockID, stream, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch, metadata, null, name, size, lastModified, eTag, leaseStatus);
	}

	public final void readBlock(TElStream stream, long offset, long length, TSBLong totalLength)
	{
		// Reads length bytes starting at offset into stream. totalLength is a TSBLong holder
		// passed through to the storage, next to the requested range.
		getStorage().readBlock(this, stream, offset, length, totalLength);
	}

	public final void readBlock(TElStream stream, long offset, long length, TSBLong totalLength, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch)
	{
		getStorage().readBlock(this, stream, offset, length, totalLength, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch);
	}

	public final void readBlock(TElStream stream, long offset, long length, TSBLong totalLength, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch, TElStringList metadata, TSBString name, TSBString size, TSBString lastModified, TSBString eTag)
	{
		getStorage().readBlock(this, stream, offset, length, totalLength, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch, metadata, null, name, size, lastModified, eTag);
	}

	public final void readBlock(TElStream stream, long offset, long length, TSBLong totalLength, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch, TElStringList metadata, TSBString name, TSBString size, TSBString lastModified, TSBString eTag, TSBString leaseStatus)
	{
		getStorage().readBlock(this, stream, offset, length, totalLength, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch, metadata, null, name, size, lastModified, eTag, leaseStatus);
	}

	public final void readBlock(String blockID, TElStream stream, long offset, long length, TSBLong totalLength)
	{
		// The blockID readBlock forms address the object by its container and object names, like
		// the blockID reads.
		getStorage().readBlock(FContainerName, FName, blockID, stream, offset, length, totalLength);
	}

	public final void readBlock(String blockID, TElStream stream, long offset, long length, TSBLong totalLength, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch)
	{
		getStorage().readBlock(FContainerName, FName, blockID, stream, offset, length, totalLength, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch);
	}

	public final void readBlock(String blockID, TElStream stream, long offset, long length, TSBLong totalLength, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch, TElStringList metadata, TSBString name, TSBString size, TSBString lastModified, TSBString eTag)
	{
		getStorage().readBlock(FContainerName, FName, blockID, stream, offset, length, totalLength, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch, metadata, null, name, size, lastModified, eTag);
	}

	public final void readBlock(String blockID, TElStream stream, long offset, long length, TSBLong totalLength, TSBWinAzureObjectAccessCondition ifUnmodifiedSinceCond, Date ifUnmodifiedSince, String ifMatchCond, long ifMatch, TElStringList metadata, TSBString name, TSBString size, TSBString lastModified, TSBString eTag, TSBString leaseStatus)
	{
		getStorage().readBlock(FContainerName, FName, blockID, stream, offset, length, totalLength, ifUnmodifiedSinceCond, ifUnmodifiedSince, ifMatchCond, ifMatch, metadata, null, name, size, lastModified, eTag, leaseStatus);
	}

	public final TElCustomDataStorageObject copy(String dstContainerName, String dstObjectName, TElCustomDataStorageSecurityHandler security)
	{
		// Only this copy form passes the object itself. The others pass FContainerName and FName
		// as the first two arguments.
		return getStorage().copyObject(this, dstContainerName, dstObjectName, security);
	}

	public final TElCustomDataStorageObject copy(String dstContainerName, String dstObjectName, boolean update, TElStringList metadata)
	{
		return getStorage().copyObject(FContainerName, FName, dstContainerName, dstObjectName, update, metadata);
	}

	public final TElCustomDataStorageObject copy(String dstContainerName, String dstObjectName, TSBWinAzureObjectAccessCondition srcIfModifiedSinceCond, Date srcIfModifiedSince, String srcIfMatchCond, TSBWinAzureObjectAccessCondition dstIfModifiedSinceCond, Date dstIfModifiedSince, String dstIfMatchCond, boolean update, TElStringList metadata)
	{
		// Source and destination conditions are separate: modified-since plus if-match for the
		// source, and the same pair for the destination. A null is appended after metadata.
		return getStorage().copyObject(FContainerName, FName, dstContainerName, dstObjectName, srcIfModifiedSinceCond, srcIfModifiedSince, srcIfMatchCond, dstIfModifiedSinceCond, dstIfModifiedSince, dstIfMatchCond, update, metadata, null);
	}

	public final TElCustomDataStorageObject copy(String srcContainerName, String srcObjectName, String dstContainerName, String dstObjectName, TElCustomDataStorageSecurityHandler security)
	{
		// The forms with explicit source names still pass this object's names first, ahead of the
		// given source and destination names.
		return getStorage().copyObject(FContainerName, FName, srcContainerName, srcObjectName, dstContainerName, dstObjectName, security);
	}

	public final TElCustomDataStorageObject copy(String srcContainerName, String srcObjectName, String dstContainerName, String dstObjectName, boolean update, TElStringList metadata)
	{
		return getStorage().copyObject(FContainerName, FName, srcContainerName, srcObjectName, dstContainerName, dstObjectName, update, metadata);
	}

	public final TElCustomDataStorageObject copy(String srcContainerName, String srcObjectName, String dstContainerName, String dstObjectName, TSBWinAzureObjectAccessCondition srcIfModifiedSinceCond, Date srcIfModifiedSince, String srcIfMatchCond, TSBWinAzureObjectAccessCondition dstIfModifiedSinceCond, Date dstIfModifiedSince, String dstIfMatchCond, boolean update, TElStringList metadata)
	{
		return getStorage().copyObject(FContainerName, FName, srcContainerName, srcObjectName, dstContainerName, dstObjectName, srcIfModifiedSinceCond, srcIfModifiedSince, srcIfMatchCond, dstIfModifiedSinceCond, dstIfModifiedSince, dstIfMatchCond, update, metadata, null);
	}

	public final String getACL()
	{
		return getStorage().getObjectACL(this);
	}

	public final void setACL(String value)
	{
		getStorage().setObjectACL(this, value);
	}

	public final String getLocalETag(TElStream stream)
	{
		// Both getLocalETag forms depend only on the argument and ignore this object's state.
		// getRemoteETag passes the object itself.
		return getStorage().getLocalETag(stream);
	}

	public final String getLocalETag(String stream)
	{
		return getStorage().getLocalETag(stream);
	}

	public final String getRemoteETag()
	{
		return getStorage().getRemoteETag(this);
	}

	public final void resize(long newSize)
	{
		// Changes the allocated size through the storage by container and object name.
		// FAllocatedSize is not updated here.
		getStorage().setObjectAllocatedSize(FContainerName, FName, newSize);
	}

	public final String createSharedAccessSignature(TElWinAzureSingleAccessPolicy policy)
	{
		// Builds a signature for this object from the given policy. The result is whatever the
		// storage returns.
		return getStorage().createSharedAccessSignature(this, policy);
	}

	public TElWinAzureDataStorageObject(TElWinAzureDataStorage storage)
	{
		super();

		this.FStorage = storage;
		// The lists must exist before init, because init clears FMetadata.
		FMetadata = new obnorix.Base.TElStringList();
		FCustomHeaders = new obnorix.Base.TElStringList();
		init();
	}

	public TElWinAzureDataStorageObject(TElWinAzureDataStorage storage, String containerName, String objectName)
	{
		super();
		FStorage = storage;
		FMetadata = new obnorix.Base.TElStringList();
		FCustomHeaders = new obnorix.Base.TElStringList();
		// The names are set directly, and init does not overwrite them.
		FContainerName = containerName;
		FName = objectName;
		init();
	}

	/**
	 * Frees the two owned lists. The storage reference is left alone.
	 */
	public void Destroy()
	{
		// freeAndNil takes the reference through a one-element slot
		Object[] metadataRef = {FMetadata};
		SBUtils.freeAndNil(metadataRef);
		FMetadata = (TElStringList) metadataRef[0];
		Object[] customHeadersRef = {FCustomHeaders};
		SBUtils.freeAndNil(customHeadersRef);
		FCustomHeaders = (TElStringList) customHeadersRef[0];
		super.Destroy();
	}

    static
    {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Creates no lists, skips init and leaves FStorage null, so every forwarding method throws
	 * through getStorage().
	 */
	public TElWinAzureDataStorageObject()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

    public long getAllocatedSize() {
        return FAllocatedSize;
    }

    public String getContainerName() {
        return FContainerName;
    }

    public String getContentEncoding() {
        return FContentEncoding;
    }

    public String getContentLanguage() {
        return FContentLanguage;
    }

    public String getContentMD5() {
        return FContentMD5;
    }

    public String getContentType() {
        return FContentType;
    }

    public String getCopyStatus() {
        return FCopyStatus;
    }

    /**
     * Returns the owned list itself, so a caller's changes alter this object's state, and the list
     * is freed when Destroy runs. getMetadata behaves the same way.
     */
    public TElStringList getCustomHeaders() {
        return FCustomHeaders;
    }

    public String getETag() {
        return FETag;
    }

    public Date getLastModified() {
        return FLastModified;
    }

    public String getLeaseStatus() {
        return FLeaseStatus;
    }

    public boolean getLocked() {
        return FLocked;
    }

    public TElStringList getMetadata() {
        return FMetadata;
    }

    public long getSequenceNumber() {
        return FSequenceNumber;
    }

    /**
     * Returns -1 after init until a size is stored.
     */
    public long getSize() {
        return FSize;
    }

    /**
     * Only sets the cached field. Nothing is sent to the storage.
     */
    public void setContentMD5(String value) {
        FContentMD5 = value;
    }
}
