/*
 * Base for files and folders in an Azure file share: it holds the state they share, such as name,
 * parent directory, ETag, modification time, encryption flag and metadata, and the storage that
 * owns them. Operations such as exists, refresh, delete and release go through getStorage, which
 * throws if no storage is set, and pass this object to it. assign copies the shared state, and
 * Destroy frees the metadata before the parent cleanup.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElAzureFileServiceDataStorageObject extends TElCustomDataStorageObject {
	protected TElAzureFileServiceDataStorage FStorage;
	protected TElAzureFileServiceMetadata FMetadata;
	protected String FShareName;
	protected TSBAzureFileServiceDataStorageObjectType FObjectType;
	protected String FParentDir;
	protected String FETag;
	protected Date FLastModified;
	protected boolean FEncrypted;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAzureFileServiceDataStorageObject(TElAzureFileServiceDataStorage storage, String shareName) {
		FStorage = storage;
		FMetadata = new TElAzureFileServiceMetadata();

		FShareName = shareName;
		FObjectType = TSBAzureFileServiceDataStorageObjectType.otUnknown;

		FName = SBStrUtils.EmptyString;
		FParentDir = SBStrUtils.EmptyString;
		FETag = SBStrUtils.EmptyString;
		// Starts as the construction time.
		FLastModified = new Date();
		FEncrypted = false;
	}


	public void Destroy() {
		// freeAndNil works on an array slot, so the field is wrapped, passed in, and read back
		// afterwards to pick up whatever the call leaves there.
		Object[] metadataRef = {FMetadata};
		SBUtils.freeAndNil(metadataRef);
		FMetadata = (TElAzureFileServiceMetadata) metadataRef[0];

		super.Destroy();
	}


	protected final TElAzureFileServiceDataStorage getStorage() {

		// Every storage call in this class and the file and folder classes reaches the storage
		// through here, so a missing owner shows up as this error rather than a
		// NullPointerException.
		TElAzureFileServiceDataStorage result = FStorage;
		if (result == null)
			throw new EElAzureFileServiceDataStorageError(129043, "No owner storage assigned");

		return result;
	}


	/**
	 * Joins parent directory and name with a slash, e.g. parent "docs/reports" and name "a.txt"
	 * give "docs/reports/a.txt"; with an empty parent the name is returned alone.
	 */
	public final String getFullName() {

		if (!SBStrUtils.stringIsEmpty(FParentDir)) {
			String[] fullName = {""};
			system.fpc_unicodestr_concat_multi(fullName, new String[] {FParentDir, "/", FName});
			return fullName[0];
		}
		else
			return FName;
	}


	/**
	 * FObjectType and FStorage are not copied, so the target keeps its own type and owner;
	 * metadata is copied into the existing FMetadata through its assign instead of being replaced.
	 */
	public void assign(TElCustomDataStorageObject obj) {
		super.assign(obj);
		if (obj instanceof TElAzureFileServiceDataStorageObject) {

			TElAzureFileServiceDataStorageObject storageObject = (TElAzureFileServiceDataStorageObject) obj;

			FShareName = storageObject.getShareName();
			FName = storageObject.getName();
			FParentDir = storageObject.getParentDir();
			FETag = storageObject.getETag();
			FLastModified = storageObject.getLastModified();
			FEncrypted = storageObject.getEncrypted();
			FMetadata.assign(storageObject.getMetadata());
		}
	}


	public final void release() {
		this.getStorage().releaseObject(this);
	}


	public final boolean exists() {
		return this.getStorage().objectExists(this);
	}


	public final boolean exists(String password) {
		return this.getStorage().objectExists(this, password);
	}


	public final void refresh() {
		this.getStorage().refreshObject(this);
	}


	public final void delete() {
		this.getStorage().deleteObject(this);
	}


	public final void delete(String password) {
		this.getStorage().deleteObject(this, password);
	}


	/**
	 * Storage and metadata stay null, so any storage operation throws from getStorage.
	 */
	public TElAzureFileServiceDataStorageObject() {
	}


	public static void fpc_init_typed_consts_helper() {
	}


	public String
		getETag() {
		return FETag;
	}


	public boolean
		getEncrypted() {
		return FEncrypted;
	}


	public Date
		getLastModified() {
		return FLastModified;
	}


	public TElAzureFileServiceMetadata
		getMetadata() {
		return FMetadata;
	}


	public TSBAzureFileServiceDataStorageObjectType
		getObjectType() {
		return FObjectType;
	}


	public String
		getParentDir() {
		return FParentDir;
	}


	public String
		getShareName() {
		return FShareName;
	}
}
