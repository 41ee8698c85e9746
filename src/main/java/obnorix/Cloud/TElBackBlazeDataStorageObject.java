/*
 * Represents one stored file and forwards its operations to the owning storage. delete, exists,
 * refresh, write, read and readBlock each go through getStorage, which throws error 129043 when no
 * storage was given. The shorter read and readBlock overloads supply an empty hash method and a
 * throwaway TSBString, so their hash output is discarded. Metadata arrives through loadFromJSON,
 * and assign and clone_2 copy it only between instances of this class.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public class TElBackBlazeDataStorageObject extends TElCustomDataStorageObject {
	protected String FFileId;
	protected String FFileName;
	protected String FContentSha1;
	protected long FContentLength;
	protected String FContentType;
	protected TElBackBlazeInfo FFileInfo;
	protected TSBBackBlazeAction FAction;
	protected Date FUploadTimestamp;
	protected String FBucketId;
	protected TElBackBlazeDataStorage FStorage;
	protected final TElBackBlazeDataStorage getStorage() {
		TElBackBlazeDataStorage result;
		if (FStorage == null) {
			throw new EElBackBlazeDataStorageError(129043, "BackBlaze B2 data storage component not found");
		}
		result = FStorage;
		return result;
	}
	
	/**
	 * Requires FFileInfo to exist, which is why the storage constructor creates it before calling
	 * init. FFileId and FBucketId are not reset here, and the upload time starts as the current
	 * moment.
	 */
	protected final void init() {
		FFileName = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FContentSha1 = SBStrUtils.EmptyString;
		FContentLength = 0;
		FContentType = SBStrUtils.EmptyString;
		FFileInfo.clear();
		FAction = TSBBackBlazeAction.aUnknown;
		FUploadTimestamp = new java.util.Date();
	}
	
	@Override
	public void assign(TElCustomDataStorageObject AValue) {
		TElBackBlazeDataStorageObject backblazeValue;
		// The type check comes before super.assign, so a wrong argument throws 129030 with nothing
		// copied.
		if (!(AValue instanceof TElBackBlazeDataStorageObject)) {
			throw new EElBackBlazeDataStorageError(129030, "Bad parameters");
		}
		super.assign(AValue);
		backblazeValue = (TElBackBlazeDataStorageObject)AValue;
		FBucketId = backblazeValue.FBucketId;
		FFileId = backblazeValue.FFileId;
		FFileName = backblazeValue.FFileName;
		FName = backblazeValue.FName;
		FContentSha1 = backblazeValue.FContentSha1;
		FContentLength = backblazeValue.FContentLength;
		FContentType = backblazeValue.FContentType;
		// File info is copied entry by entry into this object's own TElBackBlazeInfo, whereas
		// FUploadTimestamp below shares the same Date instance with the source.
		FFileInfo.assign(backblazeValue.FFileInfo);
		FAction = backblazeValue.FAction;
		FUploadTimestamp = backblazeValue.FUploadTimestamp;
	}
	
	@Override
	public TElCustomDataStorageObject clone_2() {
		TElCustomDataStorageObject result;
		// The clone is bound to the same storage, and the bucket id and all metadata come over
		// through assign.
		result = new TElBackBlazeDataStorageObject(FStorage);
		result.assign(this);
		return result;
	}
	
	public final void delete() {
		// Deletion passes both name and id, while read and readBlock address the file by FFileId
		// alone.
		getStorage().deleteObject(FFileName, FFileId);
	}
	
	public final boolean exists() {
		boolean result;
		result = getStorage().objectExists(this);
		return result;
	}
	
	public final void refresh() {
		getStorage().refreshObject(this);
	}
	
	public final void write(TElStream AData, String AFileName, String AFileType, TElBackBlazeInfo AFileInfo, Date AUploadTimestamp, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		getStorage().writeObject(this, AData, AFileName, AFileType, AFileInfo, AUploadTimestamp, AHandler);
	}
	
	public final void write(TElStream AData, String AFileName, String AFileType, TElBackBlazeInfo AFileInfo, Date AUploadTimestamp, boolean AGenerateSha1, TElCustomDataStorageSecurityHandler AHandler) throws ClassNotFoundException {
		getStorage().writeObject(this, AData, AFileName, AFileType, AFileInfo, AUploadTimestamp, AGenerateSha1, AHandler);
	}
	
	public final void read(TElStream AData) throws ClassNotFoundException {
		read(AData, SBStrUtils.EmptyString);
	}
	
	public final void read(TElStream AData, String AHashMethod) throws ClassNotFoundException {
		read(AData, AHashMethod, new TSBString());
	}
	
	public final void read(TElStream AData, String AHashMethod, TSBString out_Hash) throws ClassNotFoundException {
		getStorage().readObject(FFileId, AData, AHashMethod, out_Hash);
	}
	
	public final void readBlock(TElStream AData, long AOffset, long ALength, TSBLong out_BytesRead) {
		readBlock(AData, AOffset, ALength, out_BytesRead, SBStrUtils.EmptyString);
	}
	
	public final void readBlock(TElStream AData, long AOffset, long ALength, TSBLong out_BytesRead, String AHashMethod) {
		readBlock(AData, AOffset, ALength, out_BytesRead, AHashMethod, new TSBString());
	}
	
	public final void readBlock(TElStream AData, long AOffset, long ALength, TSBLong out_BytesRead, String AHashMethod, TSBString out_Hash) {
		getStorage().readBlock(FFileId, AData, AOffset, ALength, out_BytesRead, AHashMethod, out_Hash);
	}
	
	/**
	 * Overwrites every metadata field except possibly the bucket. uploadTimestamp is divided by
	 * 1000 with integer division, e.g. 2500 becomes 2, so fractions of a second are lost, and a
	 * missing value converts 0.
	 */
	protected final void loadFromJSON(TElJsonObject AObj) {
		// bucketId is read only when isNullValue reports false; otherwise FBucketId keeps its
		// value, such as the one given to the two-argument constructor.
		if (!AObj.isNullValue("bucketId")) {
			FBucketId = AObj.getStringValue("bucketId", SBStrUtils.EmptyString);
		}
		FFileId = AObj.getStringValue("fileId", SBStrUtils.EmptyString);
		FFileName = AObj.getStringValue("fileName", SBStrUtils.EmptyString);
		// The inherited FName mirrors fileName, so both names are equal after loading.
		FName = AObj.getStringValue("fileName", SBStrUtils.EmptyString);
		FContentSha1 = AObj.getStringValue("contentSha1", SBStrUtils.EmptyString);
		FContentLength = AObj.getIntegerValue("contentLength", 0L);
		FContentType = AObj.getStringValue("contentType", SBStrUtils.EmptyString);
		// If getObjectIfExists yields null, TElBackBlazeInfo.loadFromJSON just leaves the info
		// empty.
		FFileInfo.loadFromJSON(AObj.getObjectIfExists("fileInfo"));
		// A missing action becomes the empty string before fileActionFromStr maps it.
		FAction = SBBackBlazeDataStorage.fileActionFromStr(AObj.getStringValue("action", SBStrUtils.EmptyString));
		// upload timestamp is given in milliseconds
		FUploadTimestamp = SBDateUtils.unixTimeToDateTime(AObj.getIntegerValue("uploadTimestamp", 0L) / 1000L);
	}
	
	public TElBackBlazeDataStorageObject(TElBackBlazeDataStorage AStorage) {
		super();
		FStorage = AStorage;
		FFileInfo = new TElBackBlazeInfo();
		init();
	}
	
	public TElBackBlazeDataStorageObject(TElBackBlazeDataStorage AStorage, String ABucketId) {
		this(AStorage);
		// FBucketId is assigned after this(AStorage) has created the file info and run init.
		FBucketId = ABucketId;
	}
	
	@Override
	public void Destroy() {
		// The file info is owned by this object and freed here before super.Destroy.
		Object[] holder = {FFileInfo};
		SBUtils.freeAndNil(holder);
		FFileInfo = (TElBackBlazeInfo)holder[0];
		super.Destroy();
	}
	
	public TSBBackBlazeAction getAction() {
		TSBBackBlazeAction result = TSBBackBlazeAction.aUnknown;
		result = FAction;
		return result;
	}
	
	public String getBucketId() {
		return FBucketId;
	}
	
	public long getContentLength() {
		long result;
		result = FContentLength;
		return result;
	}
	
	public String getContentSha1() {
		return FContentSha1;
	}
	
	public String getContentType() {
		return FContentType;
	}
	
	public String getFileId() {
		return FFileId;
	}
	
	/**
	 * Returns the live instance, so edits to it change this object's metadata.
	 */
	public TElBackBlazeInfo getFileInfo() {
		return FFileInfo;
	}
	
	public String getFileName() {
		return FFileName;
	}
	
	public Date getUploadTimestamp() {
		Date result;
		result = FUploadTimestamp;
		return result;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	public TElBackBlazeDataStorageObject() {
		super();
	}
	
}
