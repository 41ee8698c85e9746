/*
 * Represents a file in an Azure file share: it adds size and content headers to the common object
 * state, and hands each read, write and copy request to the owning storage with itself as the
 * target. Copying state between instances goes through assign, which clone_2 uses to build a
 * duplicate bound to the same storage and share.
 */
package obnorix.Cloud;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStream;

public class TElAzureFileServiceDataStorageFile extends TElAzureFileServiceDataStorageObject {
	protected long FSize;
	protected String FContentType;
	protected String FContentMD5;
	protected String FContentEncoding;
	protected String FContentLanguage;
	protected String FContentDisposition;
	protected byte[] FSecMetadata;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAzureFileServiceDataStorageFile(TElAzureFileServiceDataStorage storage, String shareName) {
		super(storage, shareName);
		FObjectType = TSBAzureFileServiceDataStorageObjectType.otFile;
		// Starts at -1 rather than 0, so an unset size can be told apart from a size of zero.
		FSize = -1;
		FContentType = SBStrUtils.EmptyString;
		FContentMD5 = SBStrUtils.EmptyString;
		FContentEncoding = SBStrUtils.EmptyString;
		FContentLanguage = SBStrUtils.EmptyString;
		FContentDisposition = SBStrUtils.EmptyString;		
		// Starts as an empty array, not null.
		FSecMetadata = new byte[0];
	}


	/**
	 * Base fields are copied first through super.assign; the file fields are copied only when the
	 * source is also a file, so assigning from a folder leaves size and content headers as they
	 * were. Strings are copied by reference, while the metadata bytes go through
	 * SBBufferUtils.cloneArray.
	 */
	public void assign(TElCustomDataStorageObject object) {
		super.assign(object);
		if (object instanceof TElAzureFileServiceDataStorageFile) {

			TElAzureFileServiceDataStorageFile obj = (TElAzureFileServiceDataStorageFile) object;

			FSize = obj.getSize();
			FContentType = obj.getContentType();
			FContentMD5 = obj.getContentMD5();
			FContentEncoding = obj.getContentEncoding();
			FContentLanguage = obj.getContentLanguage();
			FContentDisposition = obj.getContentDisposition();				
			FSecMetadata = SBBufferUtils.cloneArray(obj.FSecMetadata);
			
		}
	}


	/**
	 * Builds a new file on the same storage and share, then assign copies the rest of this file's
	 * state into it.
	 */
	public TElCustomDataStorageObject clone_2() {
		TElCustomDataStorageObject obj = new TElAzureFileServiceDataStorageFile(FStorage, FShareName);
		obj.assign(this);
		return obj;
	}


	/**
	 * Passes this file to the storage's writeObject; getStorage throws if no storage is set.
	 */
	public final void write(TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
		this.getStorage().writeObject(this, stream, securityHandler);
	}


	public final void write(TElStream stream, String password, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
		this.getStorage().writeObject(this, stream, password, securityHandler);
	}


	public final void read(TElStream stream) throws ClassNotFoundException {
		this.getStorage().readObject(this,  stream);
	}


	public final void read(String password, TElStream stream) throws ClassNotFoundException {
		this.getStorage().readObject(this,  password, stream);
	}


	/**
	 * bytesRead is an in/out holder with at least one element: its first value goes to the storage
	 * in a fresh array, and whatever the storage leaves there is copied back into bytesRead[0].
	 */
	public final void readBlock(TElStream stream, long offset, long count, long[] bytesRead) {
		TElAzureFileServiceDataStorage storage = this.getStorage();
		long[] temp0 = new long[] {bytesRead[0]};
		storage.readBlock(this,  stream, offset, count,temp0);
		bytesRead[0] = temp0 [0];
	}


	/**
	 * Same as the overload above, with the password passed on to the storage.
	 */
	public final void readBlock(String password, TElStream stream, long offset, long count, long[] bytesRead) {
		TElAzureFileServiceDataStorage storage = this.getStorage();
		long[] temp0 = new long[] {bytesRead[0]};
		storage.readBlock(this,  password, stream, offset, count,temp0);
		bytesRead[0] = temp0 [0];
	}


	/**
	 * Returns whatever the storage's copyObject produces for this source, the target share and the
	 * destination name.
	 */
	public final TElCustomDataStorageObject copy(String targetShareName, String destName, TElAzureFileServiceMetadata metadata, TElCustomDataStorageSecurityHandler securityHandler) {

		return this.getStorage().copyObject(this, targetShareName, destName,
			metadata, securityHandler);
	}


	/**
	 * key and destKey are passed unchanged to the storage along with the other arguments.
	 */
	public final TElCustomDataStorageObject copy
		(String targetName, String destName, String key,
			String destKey, TElAzureFileServiceMetadata metadata, TElCustomDataStorageSecurityHandler securityHandler) {

		return this.getStorage().copyObject(this, targetName, destName,
			key, destKey, metadata, securityHandler);
	}


	/**
	 * Leaves fields at Java defaults, so size is 0 rather than -1 and the strings, metadata and
	 * storage are null.
	 */
	public TElAzureFileServiceDataStorageFile() {
	}


	public static void fpc_init_typed_consts_helper() {
	}


	public String
		getContentDisposition() {
		return FContentDisposition;
	}


	public String
		getContentEncoding() {
		return FContentEncoding;
	}


	public String
		getContentLanguage() {
		return FContentLanguage;
	}


	public String
		getContentMD5() {
		return FContentMD5;
	}


	public String
		getContentType() {
		return FContentType;
	}


	public long
		getSize() {
		return FSize;
	}
}
