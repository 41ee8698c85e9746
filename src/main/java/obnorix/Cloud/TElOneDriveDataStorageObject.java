/*
 * Represents one drive item held by a cloud data storage, filling its metadata from JSON responses
 * and sending changes back through the owning storage. Every remote call goes through the storage
 * reference given at construction. copy, delete, refresh and release hand the object to the
 * storage, while move, rename and the setters request a change and then feed the returned JSON
 * into load. load either resets the metadata first or merges into it, and in both cases keeps the
 * item identifier fixed once it is known. assign and clone_2 copy all metadata, cloning dates,
 * into another instance.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElOneDriveDataStorageObject extends TElCustomDataStorageObject
{
	/**
	 * Item identifier. clear leaves it alone, so once the first load sets it, each later load must
	 * carry the same id or be rejected.
	 */
	protected String FId;
	protected String FParentId;
	/**
	 * Drive identifier from the constructor. load fills it from parentReference.driveId only while
	 * it is still empty, and getDrive returns null when it is empty.
	 */
	protected String FDriveId;
	/**
	 * Owning storage used for all remote operations. getStorage throws when it is null, which is
	 * the case after Destroy or with the no-argument constructor.
	 */
	protected TElOneDriveDataStorage FStorage;

	protected Date FCreated;
	protected String FCreatedBy;
	protected Date FCreatedOnClient;
	protected String FCTag;
	protected boolean FDeleted;
	protected String FDescription;
	protected String FETag;
	protected Date FLastModified;
	protected String FLastModifiedBy;
	protected Date FLastModifiedOnClient;
	protected long FSize;
	protected String FWebUrl;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Starts with empty dates and strings and a size of zero; FId and FParentId stay unset until
	 * load or assign fills them.
	 */
	public TElOneDriveDataStorageObject(TElOneDriveDataStorage storage, String aDriveID)
	{
		super();
		FDriveId = aDriveID;
		FStorage = storage;
		FCreated = SBDateUtils.emptyDateTime();
		FCreatedBy = SBStrUtils.EmptyString;
		FCreatedOnClient = SBDateUtils.emptyDateTime();
		FCTag = SBStrUtils.EmptyString;
		FDeleted = false;
		FDescription = SBStrUtils.EmptyString;
		FETag = SBStrUtils.EmptyString;
		FLastModified = SBDateUtils.emptyDateTime();
		FLastModifiedBy = SBStrUtils.EmptyString;
		FLastModifiedOnClient = SBDateUtils.emptyDateTime();
		FSize = 0;
		FWebUrl = SBStrUtils.EmptyString;

		return;
	}

	@Override
	public void Destroy()
	{
		// clear runs first so the metadata is released before the identifiers and the storage link
		// go away and the base class finishes teardown.
		clear();
		// Each release passes the string through a one-element array so releaseString can replace
		// the slot, and the result is written back to the field.
		String[] refId = new String[] { FId };
		SBUtils.releaseString(refId);
		FId = refId[0];
		String[] refDriveId = new String[] { FDriveId };
		SBUtils.releaseString(refDriveId);
		FDriveId = refDriveId[0];
		FStorage = null;
		super.Destroy();
		return;
	}

	@Override
	public void assign(TElCustomDataStorageObject source)
	{
		// A source of another class raises error 129030 from assignError, so the cast below is
		// only reached for matching types.
		if (!(source instanceof TElOneDriveDataStorageObject)) {
			assignError(source, this);
		}

		super.assign(source);
		TElOneDriveDataStorageObject obj = (TElOneDriveDataStorageObject)source;
		// Dates are cloned rather than shared, so a later change to one object's date does not
		// show in the other; strings are shared as they are.
		FCreated = SBDateUtils.dateTimeClone(obj.FCreated);
		FCreatedBy = obj.FCreatedBy;
		FCreatedOnClient = SBDateUtils.dateTimeClone(obj.FCreatedOnClient);
		FCTag = obj.FCTag;
		FDeleted = obj.FDeleted;
		FDescription = obj.FDescription;
		FDriveId = obj.FDriveId;
		FETag = obj.FETag;
		FId = obj.FId;
		FLastModified = SBDateUtils.dateTimeClone(obj.FLastModified);
		FLastModifiedBy = obj.FLastModifiedBy;
		FLastModifiedOnClient = SBDateUtils.dateTimeClone(obj.FLastModifiedOnClient);
		FParentId = obj.FParentId;
		FSize = obj.FSize;
		FWebUrl = obj.FWebUrl;
	}

	protected final void assignError(TObject target, TObject source)
	{
		throw new EElOneDriveDataStorageError(129030, "Cannot assign a \"%s\" to a \"%s\"", SBOneDriveDataStorage.getObjectClassName(target), SBOneDriveDataStorage.getObjectClassName(source));
	}

	/**
	 * Resets the descriptive metadata to empty values. FId, FDriveId, FStorage and the name are
	 * left unchanged, which is what lets load keep checking the identifier on a full reload.
	 */
	protected void clear()
	{
		FCreated = SBDateUtils.emptyDateTime();
		String[] refCreatedBy = new String[] { FCreatedBy };
		SBUtils.releaseString(refCreatedBy);
		FCreatedBy = refCreatedBy[0];
		FCreatedOnClient = SBDateUtils.emptyDateTime();
		String[] refCTag = new String[] { FCTag };
		SBUtils.releaseString(refCTag);
		FCTag = refCTag[0];
		FDeleted = false;
		String[] refDescription = new String[] { FDescription };
		SBUtils.releaseString(refDescription);
		FDescription = refDescription[0];
		String[] refETag = new String[] { FETag };
		SBUtils.releaseString(refETag);
		FETag = refETag[0];
		FLastModified = SBDateUtils.emptyDateTime();
		String[] refLastModifiedBy = new String[] { FLastModifiedBy };
		SBUtils.releaseString(refLastModifiedBy);
		FLastModifiedBy = refLastModifiedBy[0];
		FLastModifiedOnClient = SBDateUtils.emptyDateTime();
		String[] refParentId = new String[] { FParentId };
		SBUtils.releaseString(refParentId);
		FParentId = refParentId[0];
		FSize = 0;
		String[] refWebUrl = new String[] { FWebUrl };
		SBUtils.releaseString(refWebUrl);
		FWebUrl = refWebUrl[0];
	}

	@Override
	public TElCustomDataStorageObject clone_2()
	{
		// The copy starts bound to the same storage and drive, and assign then brings over every
		// metadata field, including the identifier.
		TElOneDriveDataStorageObject clone = new TElOneDriveDataStorageObject(FStorage, FDriveId);
		clone.assign(this);

		return clone;
	}

	public final void copy(String name)
	{
		// A null folder is passed through to the storage's copyObject, which decides what that
		// means.
		copy((TElOneDriveFolder)null, name);
		return;
	}

	public final void copy(TElOneDriveFolder destFolder, String name)
	{
		getStorage().copyObject(this, destFolder, name);
		return;
	}

	public final void copy(TElOneDriveFolder destFolder)
	{
		copy(destFolder, SBStrUtils.EmptyString);
		return;
	}

	public final void delete()
	{
		TElCustomDataStorage storage = getStorage();
		// The object is passed in a one-element array so the storage can replace or clear that
		// slot; the slot is not read back here.
		TElCustomDataStorageObject [] ref_self = new TElCustomDataStorageObject[] { this };
		storage.deleteObject(ref_self);
		return;
	}

	public final TElOneDriveDrive getDrive()
	{
		// Example: with FDriveId "" no lookup is made and null is returned; otherwise the storage
		// searches its drives by that id.
		return (!SBStrUtils.stringIsEmpty(FDriveId)) ? getStorage().findDrive(FDriveId) : null;
	}

	public String getCTag() { return FCTag; }
	public Date getCreated() { return FCreated; }
	public String getCreatedBy() { return FCreatedBy; }
	public Date getCreatedOnClient() { return FCreatedOnClient; }
	public String getDescription() { return FDescription; }
	public String getDriveID() { return FDriveId; }
	public String getETag() { return FETag; }
	public String getID() { return FId; }
	public Date getLastModified() { return FLastModified; }
	public String getLastModifiedBy() { return FLastModifiedBy; }
	public Date getLastModifiedOnClient() { return FLastModifiedOnClient; }
	public String getParentID() { return FParentId; }
	public long getSize() { return FSize; }
	public String getWebURL() { return FWebUrl; }

	/**
	 * Error 129043 is raised instead of returning null, so callers can chain calls on the result.
	 */
	protected final TElOneDriveDataStorage getStorage()
	{
		if (FStorage == null) {
			throw new EElOneDriveDataStorageError(129043, "OneDrive data storage not found");
		}

		return FStorage;
	}

	protected void load(TElJsonObject json, boolean update)
	{
		// Logging happens only when a dumper exists and its level is not zero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorageObject", "Load", "Data: " + json.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorageObject", "Load", "Update: " + SBUtils.sbBoolToStr(update));
		}

		TElJsonObject child;

		// With update false, the cleared fields end up empty when the JSON omits them. With update
		// true, each getter below uses the current value as its default, so omitted fields keep
		// what they had.
		if (!update) {
			clear();
		}

		// Example: FId "A" with a JSON id of "B", or with no id at all (read as empty), raises
		// error 129078; when FId is still empty, the JSON id is adopted.
		if (!SBStrUtils.stringIsEmpty(FId)) {
			if (!SBStrUtils.stringEquals(json.getStringValue("id", SBStrUtils.EmptyString), FId)) {
				throw new EElOneDriveDataStorageError(129078, "Invalid object identifier");
			}
		} else {
			FId = json.getStringValue("id");
		}
		FCTag = json.getStringValue("cTag", FCTag);
		FETag = json.getStringValue("eTag", FETag);
		FDescription = json.getStringValue("description", FDescription);
		FName = json.getStringValue("name", FName);
		// Size falls back to the current value when absent, which is 0 after a full reload.
		FSize = json.getIntegerValue("size", FSize);
		// The web URL is stored URL-decoded.
		FWebUrl = SBEncoding.urlDecode(json.getStringValue("webUrl", FWebUrl), false);

		// The service-side timestamps are replaced only when the JSON gives a non-empty string;
		// the value left in the date slot by the parser is then stored.
		String temp = json.getStringValue("createdDateTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(temp)) {
			Date[] date = new Date[1];
			SBOneDriveDataStorage.tryOneDriveStrToDateTime(temp, date);
			FCreated = date[0];
		}

		temp = json.getStringValue("lastModifiedDateTime", SBStrUtils.EmptyString);
		if (!SBStrUtils.stringIsEmpty(temp)) {
			Date[] date = new Date[1];
			SBOneDriveDataStorage.tryOneDriveStrToDateTime(temp, date);
			FLastModified = date[0];
		}

		// The display name is read from the nested createdBy.user object; if either level is
		// missing, the field is left as it is.
		child = json.getObjectIfExists("createdBy");
		if (child != null) {
			child = child.getObjectIfExists("user");
			if (child != null) {
				FCreatedBy = child.getStringValue("displayName", FCreatedBy);
			}
		}

		child = json.getObjectIfExists("lastModifiedBy");
		if (child != null) {
			child = child.getObjectIfExists("user");
			if (child != null) {
				FLastModifiedBy = child.getStringValue("displayName", FLastModifiedBy);
			}
		}

		child = json.getObjectIfExists("parentReference");
		if (child != null) {
			// The parent id is overwritten whenever parentReference exists, and becomes empty if
			// that object lacks an id.
			FParentId = child.getStringValue("id", SBStrUtils.EmptyString);
			if (SBStrUtils.stringIsEmpty(FDriveId)) {
				FDriveId = child.getStringValue("driveId", SBStrUtils.EmptyString);
			}
		}

		// fileSystemInfo carries the client-side timestamps, which are kept apart from the
		// service-side created and modified times above.
		child = json.getObjectIfExists("fileSystemInfo");
		if (child != null) {
			temp = child.getStringValue("createdDateTime", SBStrUtils.EmptyString);
			if (!SBStrUtils.stringIsEmpty(temp)) {
				Date[] date = new Date[1];
				SBOneDriveDataStorage.tryOneDriveStrToDateTime(temp, date);
				FCreatedOnClient = date[0];
			}

			temp = child.getStringValue("lastModifiedDateTime", SBStrUtils.EmptyString);
			if (!SBStrUtils.stringIsEmpty(temp)) {
				Date[] date = new Date[1];
				SBOneDriveDataStorage.tryOneDriveStrToDateTime(temp, date);
				FLastModifiedOnClient = date[0];
			}
		}

		// Presence alone decides the flag: even an empty deleted object marks the item deleted,
		// and its absence clears the flag.
		child = json.getObjectIfExists("deleted");
		if (child == null) {
			FDeleted = false;
		} else {
			FDeleted = true;
		}
	}

	public final void move(TElOneDriveFolder destFolder)
	{
		// A null destination raises error 129030 before any remote call is made.
		if (destFolder == null) {
			throw new EElOneDriveDataStorageError(129030, "Bad parameters");
		}

		TElJsonObject remote = getStorage().driveItemMove(FDriveId, FId, destFolder.getDriveID(), destFolder.getID(), SBStrUtils.EmptyString);
		try {
			// A full reload (update false) replaces the metadata with the server's response; the
			// response is freed in finally even if load throws.
			load(remote, false);
		} finally {
			SBUtils.freeAndNil(new Object[] { remote });
		}
	}

	public final void refresh()
	{
		getStorage().refreshObject(this);
		return;
	}

	public final void release()
	{
		getStorage().releaseObject(this);
		return;
	}

	public final void rename(String newName)
	{
		// Only the name field goes into the request body, and the response is merged with update
		// true, so fields it omits keep their values.
		TElJsonObject data = new TElJsonObject();
		try {
			TElJsonObject remote = null;
			try {

				data.setStringValue("name", newName);
				remote = getStorage().driveItemUpdate(FDriveId, FId, data);
				this.load(remote, true);
			} finally {
				// remote is freed before data; if driveItemUpdate throws, remote is still null
				// here.
				SBUtils.freeAndNil(new Object[] { remote });
			}
		} finally {
			SBUtils.freeAndNil(new Object[] { data });
		}
	}

	public final void setCreatedOnClient(Date value)
	{
		TElJsonObject data = new TElJsonObject();
		try {
			TElJsonObject remote = null;
			try {
				// The date is nested as fileSystemInfo.createdDateTime in ISO 8601 form, the same
				// path load reads it back from.
				TElJsonObject fileSystemInfo = new TElJsonObject();
				data.setValue("fileSystemInfo", fileSystemInfo);
				fileSystemInfo.setStringValue("createdDateTime", SBDateUtils.dateTimeToISO8601Time(value, false));
				remote = getStorage().driveItemUpdate(FDriveId, FId, data);
				this.load(remote, true);
			} finally {
				SBUtils.freeAndNil(new Object[] { remote });
			}
		} finally {
			SBUtils.freeAndNil(new Object[] { data });
		}
	}

	public final void setDescription(String value)
	{
		TElJsonObject data = new TElJsonObject();
		try {
			TElJsonObject remote = null;
			try {

				// This follows the same request-and-merge pattern as rename, with description as
				// the single field.
				data.setStringValue("description", value);
				remote = getStorage().driveItemUpdate(FDriveId, FId, data);
				this.load(remote, true);
			} finally {
				SBUtils.freeAndNil(new Object[] { remote });
			}
		} finally {
			SBUtils.freeAndNil(new Object[] { data });
		}
	}

	public final void setLastModifiedOnClient(Date value)
	{
		TElJsonObject data = new TElJsonObject();
		try {
			TElJsonObject remote = null;
			try {
				// The date is nested as fileSystemInfo.lastModifiedDateTime, which load reads into
				// FLastModifiedOnClient.
				TElJsonObject fileSystemInfo = new TElJsonObject();
				data.setValue("fileSystemInfo", fileSystemInfo);
				fileSystemInfo.setStringValue("lastModifiedDateTime", SBDateUtils.dateTimeToISO8601Time(value, false));
				remote = getStorage().driveItemUpdate(FDriveId, FId, data);
				this.load(remote, true);
			} finally {
				SBUtils.freeAndNil(new Object[] { remote });
			}
		} finally {
			SBUtils.freeAndNil(new Object[] { data });
		}
	}

	/**
	 * Typed wrapper that invokes a bound procedure with a storage and a drive id and casts the
	 * result to this class.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {super();}
		public CreateProcVar(Object aData, String procName, Class[] argTypes) {super(aData, procName, argTypes);}
		public CreateProcVar(TMethod method) {super(method);}

		public final TElOneDriveDataStorageObject invoke(TElOneDriveDataStorage storage, String driveID)
		{
			Object[] args = new Object[]
			{
				storage ,
				driveID
			};

			// Arguments are packed in order, storage then drive id, and the returned object is
			// cast without a further check.
			return (TElOneDriveDataStorageObject)(invokeObjectFunc(args));
		}
	}

	/**
	 * The cls argument is not used here; a plain instance is always built through the two-argument
	 * constructor.
	 */
	public static TElOneDriveDataStorageObject create__fpcvirtualclassmethod__(Class<? extends TElOneDriveDataStorageObject> cls, TElOneDriveDataStorage storage, String driveID)
	{
		return new TElOneDriveDataStorageObject(storage, driveID);
	}

	// Virtual class constructor: dispatches by name to the given class's create__fpcvirtualclassmethod__
	public static TElOneDriveDataStorageObject create(Class<? extends TElOneDriveDataStorageObject> cls, TElOneDriveDataStorage storage, String driveID)
	{
		CreateProcVar factory = new CreateProcVar();
		// The procedure is looked up on cls by name with the listed parameter types, then
		// deep-copied into the typed factory, whose invoke supplies the storage and the drive id.
		FpcBaseProcVarType method = new CreateProcVar(
			cls,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class, TElOneDriveDataStorage.class, String.class}
		);
		method.fpcDeepCopy(factory);

		return factory.invoke(storage, driveID);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Leaves every field at its Java default, including a null storage, so remote operations raise
	 * error 129043.
	 */
	public TElOneDriveDataStorageObject()
	{

	}
}
