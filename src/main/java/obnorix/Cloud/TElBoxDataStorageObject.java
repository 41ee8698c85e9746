/*
 * Models a single item from a cloud storage service, either a file or a folder, and keeps a local
 * copy of its JSON metadata. The storage creates objects through create, and load copies a JSON
 * item into the fields, optionally merging into what is already there. Actions such as move,
 * rename, setDescription and transferOwnership build a small JSON body and pass it, with this
 * object, to the owning TElBoxDataStorage. copy, delete, purge, release and restore hand the
 * object straight to that storage. Destroy, clear and load manage the nested user, link and
 * permission objects and release them through SBUtils helpers.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorageObject extends TElCustomDataStorageObject {

	/**
	 * Timestamps start as SBDateUtils.emptyDateTime() and are reset to it by clear. load keeps the
	 * current value when the JSON omits the key, because the current value is passed as the
	 * fallback.
	 */
	protected java.util.Date FContentCreatedAt;
	protected java.util.Date FContentModifiedAt;
	protected java.util.Date FCreatedAt;
	/**
	 * The creator, modifier and owner records are created lazily by loadUserInfo and stay null
	 * until the JSON has a matching object.
	 */
	protected TElBoxUserInfo FCreatedBy;
	protected String FDescription;
	protected String FETag;
	protected String FID;
	protected java.util.Date FModifiedAt;
	protected TElBoxUserInfo FModifiedBy;
	protected TElBoxUserInfo FOwnedBy;
	protected String FParentID;
	/**
	 * Holds the "id" of each path_collection entry in order, filled by loadPathCollection.
	 */
	protected String[] FParents;
	/**
	 * Built by loadPathCollection from the path_collection entry names, starting with the path
	 * separator.
	 */
	protected String FPath;
	/**
	 * Created by load only when the JSON has "permissions", with this object passed as its owner.
	 */
	protected TElBoxDataStorageObjectPermissions FPermissions;
	protected java.util.Date FPurgedAt;
	protected String FSequenceID;
	/**
	 * Created by load the first time the JSON has "shared_link" and reused on later loads.
	 */
	protected TElBoxSharedLink FSharedLink;
	protected long FSize;
	/**
	 * Reset to bosUnknown by the constructor and by clear.
	 */
	protected TSBBoxObjectStatus FStatus;
	protected java.util.Date FTrashedAt;
	/**
	 * The storage that performs every remote action. getStorage throws if it is null, and neither
	 * Destroy nor clear touches it.
	 */
	protected TElBoxDataStorage FStorage;
	/**
	 * Sets every scalar field to its empty value and leaves the nested objects null, so that a
	 * first load finds nothing to free.
	 */
	public TElBoxDataStorageObject(TElBoxDataStorage storage) {
		super();
		this.FStorage = storage;
		this.FContentCreatedAt = SBDateUtils.emptyDateTime();
		this.FContentModifiedAt = SBDateUtils.emptyDateTime();
		this.FCreatedAt = SBDateUtils.emptyDateTime();
		this.FCreatedBy = null;
		this.FDescription = SBStrUtils.EmptyString;
		this.FETag = SBStrUtils.EmptyString;
		this.FID = SBStrUtils.EmptyString;
		this.FModifiedAt = SBDateUtils.emptyDateTime();
		this.FModifiedBy = null;
		this.FOwnedBy = null;
		this.FParentID = SBStrUtils.EmptyString;
		this.FPurgedAt = SBDateUtils.emptyDateTime();
		this.FSequenceID = SBStrUtils.EmptyString;
		this.FSharedLink = null;
		this.FSize = 0L;
		this.FStatus = TSBBoxObjectStatus.bosUnknown;
		this.FTrashedAt = SBDateUtils.emptyDateTime();
	}

	/**
	 * Frees the nested objects and releases the string fields before the base class runs its own
	 * teardown.
	 */
	@Override
	public void Destroy() {
		{
			// Each one-element array lets the helper replace the field, and the result is written
			// back to the field afterwards.
			Object[] __temp = {this.FCreatedBy};
			SBUtils.freeAndNil(__temp);
			this.FCreatedBy = (TElBoxUserInfo) __temp[0];
		}
		{
			Object[] __temp = {this.FModifiedBy};
			SBUtils.freeAndNil(__temp);
			this.FModifiedBy = (TElBoxUserInfo) __temp[0];
		}
		{
			Object[] __temp = {this.FOwnedBy};
			SBUtils.freeAndNil(__temp);
			this.FOwnedBy = (TElBoxUserInfo) __temp[0];
		}
		{
			Object[] __temp = {this.FSharedLink};
			SBUtils.freeAndNil(__temp);
			this.FSharedLink = (TElBoxSharedLink) __temp[0];
		}
		{
			Object[] __temp = {this.FPermissions};
			SBUtils.freeAndNil(__temp);
			this.FPermissions = (TElBoxDataStorageObjectPermissions) __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FDescription;
			SBUtils.releaseString(__temp);
			this.FDescription = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FETag;
			SBUtils.releaseString(__temp);
			this.FETag = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FID;
			SBUtils.releaseString(__temp);
			this.FID = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FParentID;
			SBUtils.releaseString(__temp);
			this.FParentID = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FSequenceID;
			SBUtils.releaseString(__temp);
			this.FSequenceID = __temp[0];
		}
		// Called last, so the base class tears down only after this class has dropped its own
		// references.
		super.Destroy();
	}

	/**
	 * Copies another object into this one. The fields are cleared first so that nested objects
	 * held before the copy do not survive it.
	 */
	@Override
	public void assign(TElCustomDataStorageObject object) {
		// Runs before super.assign, so whatever the base class copies is not wiped by this reset.
		clear();
		super.assign(object);
		// If the source is not a TElBoxDataStorageObject, only the base fields are copied and this
		// class's fields stay cleared.
		if (object != null && object instanceof TElBoxDataStorageObject) {
			TElBoxDataStorageObject sourceObject = (TElBoxDataStorageObject) object;
			this.FContentCreatedAt = SBDateUtils.dateTimeClone(sourceObject.FContentCreatedAt);
			this.FContentModifiedAt = SBDateUtils.dateTimeClone(sourceObject.FContentModifiedAt);
			this.FCreatedAt = SBDateUtils.dateTimeClone(sourceObject.FCreatedAt);
			// User records and the shared link are cloned, not shared, so the two objects can be
			// freed separately. A null source field leaves the cleared value in place.
			if (sourceObject.FCreatedBy != null) this.FCreatedBy = sourceObject.FCreatedBy.clone_2();
			this.FDescription = sourceObject.FDescription;
			this.FETag = sourceObject.FETag;
			this.FID = sourceObject.FID;
			this.FModifiedAt = SBDateUtils.dateTimeClone(sourceObject.FModifiedAt);
			if (sourceObject.FModifiedBy != null) this.FModifiedBy = sourceObject.FModifiedBy.clone_2();
			if (sourceObject.FOwnedBy != null) this.FOwnedBy = sourceObject.FOwnedBy.clone_2();
			this.FParentID = sourceObject.FParentID;
			// The parents array is copied as a new array so that later changes to the source do
			// not reach this object.
			this.FParents = SBBufferUtils.cloneArray(sourceObject.FParents);
			this.FPath = sourceObject.FPath;
			// Permissions are rebuilt with this object as owner and then filled from the source,
			// rather than cloned.
			if (sourceObject.FPermissions != null) {
				this.FPermissions = new TElBoxDataStorageObjectPermissions(this);
				this.FPermissions.assign(sourceObject.FPermissions);
			}
			this.FPurgedAt = SBDateUtils.dateTimeClone(sourceObject.FPurgedAt);
			this.FSequenceID = sourceObject.FSequenceID;
			if (sourceObject.FSharedLink != null) this.FSharedLink = sourceObject.FSharedLink.clone_2();
			this.FSize = sourceObject.FSize;
			this.FStatus = sourceObject.FStatus;
			this.FTrashedAt = SBDateUtils.dateTimeClone(sourceObject.FTrashedAt);
		}
	}

	/**
	 * Resets every field this class adds to its empty state and frees the nested objects. load
	 * calls it for a full, non-update load, and assign calls it before copying.
	 */
	protected void clear() {
		this.FContentCreatedAt = SBDateUtils.emptyDateTime();
		this.FContentModifiedAt = SBDateUtils.emptyDateTime();
		this.FCreatedAt = SBDateUtils.emptyDateTime();
		this.FModifiedAt = SBDateUtils.emptyDateTime();
		this.FPurgedAt = SBDateUtils.emptyDateTime();
		this.FSize = 0L;
		this.FStatus = TSBBoxObjectStatus.bosUnknown;
		this.FTrashedAt = SBDateUtils.emptyDateTime();
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FDescription;
			SBUtils.releaseString(__temp);
			this.FDescription = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FETag;
			SBUtils.releaseString(__temp);
			this.FETag = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FID;
			SBUtils.releaseString(__temp);
			this.FID = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FParentID;
			SBUtils.releaseString(__temp);
			this.FParentID = __temp[0];
		}
		{
			// Unlike Destroy, clear also releases the parents array and the path.
			String[][] __temp = new String[1][];
			system.fpc_initialize_array_dynarr(__temp, 0);
			__temp[0] = this.FParents;
			SBUtils.releaseArray(__temp);
			this.FParents = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FPath;
			SBUtils.releaseString(__temp);
			this.FPath = __temp[0];
		}
		{
			String[] __temp = new String[1];
			system.fpc_initialize_array_unicodestring(__temp, 0);
			__temp[0] = this.FSequenceID;
			SBUtils.releaseString(__temp);
			this.FSequenceID = __temp[0];
		}
		{
			// The nested objects are freed last, after the scalar and string fields have been
			// reset.
			Object[] __temp = {this.FCreatedBy};
			SBUtils.freeAndNil(__temp);
			this.FCreatedBy = (TElBoxUserInfo) __temp[0];
		}
		{
			Object[] __temp = {this.FModifiedBy};
			SBUtils.freeAndNil(__temp);
			this.FModifiedBy = (TElBoxUserInfo) __temp[0];
		}
		{
			Object[] __temp = {this.FOwnedBy};
			SBUtils.freeAndNil(__temp);
			this.FOwnedBy = (TElBoxUserInfo) __temp[0];
		}
		{
			Object[] __temp = {this.FSharedLink};
			SBUtils.freeAndNil(__temp);
			this.FSharedLink = (TElBoxSharedLink) __temp[0];
		}
		{
			Object[] __temp = {this.FPermissions};
			SBUtils.freeAndNil(__temp);
			this.FPermissions = (TElBoxDataStorageObjectPermissions) __temp[0];
		}
	}

	/**
	 * Passes an empty name to the storage together with the target folder.
	 */
	public final TElBoxDataStorageObject copy(TElBoxFolder folder) {
		return getStorage().copyObject(this, folder, SBStrUtils.EmptyString);
	}

	public final TElBoxDataStorageObject copy(TElBoxFolder folder, String name) {
		return getStorage().copyObject(this, folder, name);
	}

	/**
	 * Wraps this object in a one-element array because deleteObject takes an array of objects.
	 */
	public final void delete() {
		TElCustomDataStorage storage = getStorage();
		TElCustomDataStorageObject[] objects = new TElCustomDataStorageObject[1];
		objects[0] = this;
		storage.deleteObject(objects);
	}

	/**
	 * Every remote action goes through this check. An object built with the parameterless
	 * constructor has no storage and fails here with error 129043.
	 */
	protected final TElBoxDataStorage getStorage() {
		if (this.FStorage == null) throw new EElBoxDataStorageError(129043, "Box data storage not found");
		return this.FStorage;
	}

	/**
	 * Fills the fields from a JSON item. When update is false the object is cleared first. When it
	 * is true, keys missing from the JSON keep their current values.
	 */
	protected void load(TElJsonObject object, boolean update) {
		{
			TElDumper __temp = SBDumper.Dumper;
			// Debug tracing runs only when a dumper is installed and its level ordinal is nonzero.
			// It writes the raw JSON text.
			if (__temp != null && __temp.getLevel().fpcOrdinal()!= 0) {
				if (object != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "Load", "Data: " + object.getText());
				}
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "Load", "Update: " + SBUtils.sbBoolToStr(update));
				}
			}
		}
		// This must come before the reads below, because each read uses the current field as its
		// default. On a full load those defaults are therefore the cleared values.
		if (!update) clear();
		// "id" is read with no fallback, so unlike the other keys it replaces the ID even during
		// an update.
		this.FID = object.getStringValue("id");
		// FName comes from the base class and follows the same keep-if-missing rule.
		this.FName = object.getStringValue("name", this.FName);
		this.FDescription = object.getStringValue("description", this.FDescription);
		this.FETag = object.getStringValue("etag", this.FETag);
		this.FSequenceID = object.getStringValue("sequence_id", this.FSequenceID);
		this.FSize = object.getIntegerValue("size", this.FSize);
		// A missing "item_status" is passed as an empty string, and the current status is given as
		// the fallback.
		this.FStatus = SBBoxDataStorage.strToObjectStatusDef(object.getStringValue("item_status", SBStrUtils.EmptyString), this.FStatus);
		// Each date key is read as a string, defaulting to empty, and handed to parseBoxDateTime
		// with the current date as the fallback.
		this.FContentCreatedAt = SBBoxDataStorage.parseBoxDateTime(object.getStringValue("content_created_at", SBStrUtils.EmptyString), this.FContentCreatedAt);
		this.FContentModifiedAt = SBBoxDataStorage.parseBoxDateTime(object.getStringValue("content_modified_at", SBStrUtils.EmptyString), this.FContentModifiedAt);
		this.FCreatedAt = SBBoxDataStorage.parseBoxDateTime(object.getStringValue("created_at", SBStrUtils.EmptyString), this.FCreatedAt);
		this.FModifiedAt = SBBoxDataStorage.parseBoxDateTime(object.getStringValue("modified_at", SBStrUtils.EmptyString), this.FModifiedAt);
		this.FPurgedAt = SBBoxDataStorage.parseBoxDateTime(object.getStringValue("purged_at", SBStrUtils.EmptyString), this.FPurgedAt);
		this.FTrashedAt = SBBoxDataStorage.parseBoxDateTime(object.getStringValue("trashed_at", SBStrUtils.EmptyString), this.FTrashedAt);
		{
			// loadUserInfo receives the field in a one-element array so it can create the record
			// and hand it back.
			TElJsonObject __temp1 = object.getObjectIfExists("created_by");
			TElBoxUserInfo[] __temp = new TElBoxUserInfo[1];
			__temp[0] = this.FCreatedBy;
			loadUserInfo(__temp1, update, __temp);
			this.FCreatedBy = __temp[0];
		}
		{
			TElJsonObject __temp1 = object.getObjectIfExists("modified_by");
			TElBoxUserInfo[] __temp = new TElBoxUserInfo[1];
			__temp[0] = this.FModifiedBy;
			loadUserInfo(__temp1, update, __temp);
			this.FModifiedBy = __temp[0];
		}
		{
			TElJsonObject __temp1 = object.getObjectIfExists("owned_by");
			TElBoxUserInfo[] __temp = new TElBoxUserInfo[1];
			__temp[0] = this.FOwnedBy;
			loadUserInfo(__temp1, update, __temp);
			this.FOwnedBy = __temp[0];
		}
		{
			// Only the parent's "id" is kept. Without a "parent" object the current parent ID
			// stays.
			TElJsonObject jsonObj = object.getObjectIfExists("parent");
			if (jsonObj != null) this.FParentID = jsonObj.getStringValue("id", this.FParentID);
		}
		// A missing path_collection arrives as null. On a full load that still clears FParents and
		// FPath.
		loadPathCollection(object.getObjectIfExists("path_collection"), update);
		{
			// The shared link is only created or updated here. During an update a missing key
			// leaves the existing link untouched.
			TElJsonObject jsonObj = object.getObjectIfExists("shared_link");
			if (jsonObj != null) {
				if (this.FSharedLink == null) this.FSharedLink = new TElBoxSharedLink(this);
				this.FSharedLink.load(jsonObj, update);
			}
		}
		{
			// On a full load without "permissions" the object is freed. During an update the
			// existing permissions are kept.
			TElJsonObject jsonObj = object.getObjectIfExists("permissions");
			if (jsonObj == null) {
				if (!update) {
					Object[] __temp = {this.FPermissions};
					SBUtils.freeAndNil(__temp);
					this.FPermissions = (TElBoxDataStorageObjectPermissions) __temp[0];
				}
			}
			else {
				if (this.FPermissions == null) {
					this.FPermissions = new TElBoxDataStorageObjectPermissions(this);
				}
				this.FPermissions.load(jsonObj, update);
			}
		}
	}

	/**
	 * Fills FParents and FPath from a path_collection JSON object. A full load releases both
	 * first, while an update keeps them when the object or its "entries" array is absent.
	 */
	protected final void loadPathCollection(TElJsonObject object, boolean update) {
		if (!update) {
			{
				String[][] __temp = new String[1][];
				system.fpc_initialize_array_dynarr(__temp, 0);
				__temp[0] = this.FParents;
				SBUtils.releaseArray(__temp);
				this.FParents = __temp[0];
			}
			{
				String[] __temp = new String[1];
				system.fpc_initialize_array_unicodestring(__temp, 0);
				__temp[0] = this.FPath;
				SBUtils.releaseString(__temp);
				this.FPath = __temp[0];
			}
		}
		// A null object stops here. On a full load the path data has already been released above.
		if (object == null) return;
		TElJsonArray entryArray = object.getArrayIfExists("entries");
		if (entryArray != null) {
			int i = 0;
			// FParents is resized to exactly the entry count before the loop fills it.
			int count = entryArray.getLength();
			{
				String[] __temp1 = new String[count];
				system.fpc_initialize_array_unicodestring(__temp1, 0);
				this.FParents = (String[]) system.fpc_setlength_dynarr_generic(this.FParents, __temp1, false, true);
			}
			// The path always starts with one separator, so even an empty entry list gives a
			// one-character path.
			char separator = SBStrUtils.getPathSeparator();
			StringBuilder sb = new StringBuilder();
			sb.append(separator);
			// With a separator of '/' and entries named "All Files" then "Docs", sb goes "/",
			// "/All Files", "/All Files/Docs".
			for (i = 0;i <= count - 1;i++) {
				TElJsonObject entryObject = entryArray.getObjectIfExists(i);
				// A missing entry object ends the loop. Later slots keep whatever the resize left,
				// and the path holds only the names before it.
				if (entryObject == null) break;
				this.FParents[i] = entryObject.getStringValue("id", SBStrUtils.EmptyString);
				// A length of 1 means only the leading separator is present, so the first name is
				// appended without a second separator.
				if (sb.length() != 1) {
					sb.append(separator);
				}
				sb.append(entryObject.getStringValue("name", SBStrUtils.EmptyString));
			}
			// The path is stored before the builder is handed to freeAndNil.
			this.FPath = sb.toString();
			{
				Object[] __temp = {sb};
				SBUtils.freeAndNil(__temp);
				sb = (StringBuilder) __temp[0];
			}
		}
	}

	/**
	 * Loads one user record into the first slot of userInfo, creating the record if the slot is
	 * null. A null object leaves the slot as it was, and on a full load the caller's clear has
	 * already freed it.
	 */
	protected final void loadUserInfo(TElJsonObject object, boolean update, TElBoxUserInfo[] userInfo) {
		{
			TElDumper __temp = SBDumper.Dumper;
			if (__temp != null && __temp.getLevel().fpcOrdinal()!= 0) {
				if (object != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", "Data: " + object.getText());
				}
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", "Update: " + SBUtils.sbBoolToStr(update));
				}
			}
		}
		// The record is reused when it already exists, so an update merges into it rather than
		// replacing it.
		if (object != null) {
			if (userInfo[0] == null) {
				userInfo[0] = new TElBoxUserInfo();
			}
			userInfo[0].load(object, update);
			// After loading, the record's ID, login and name are traced under the same dumper
			// condition as the input.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				if (userInfo[0] != null) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", "UserInfo ID: " + userInfo[0].getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", "UserInfo Login: " + userInfo[0].getLogin());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorageObject", "LoadUserInfo", "UserInfo Name: " + userInfo[0].getName());
				}
			}
		}
	}

	/**
	 * Moves the item into another folder by sending {"parent":{"id":...}} to the storage. A null
	 * folder throws error 129030 before any JSON is built.
	 */
	public final void move(TElBoxFolder folder) {
		if (folder == null) throw new EElBoxDataStorageError(129030, "Invalid operation parameter(s)");
		TElJsonObject jsonData = new TElJsonObject();
		try {
			// The nested "parent" object is added first and then fetched back by key so that the
			// ID can be set inside it.
			jsonData.setValue("parent", new TElJsonObject());
			((TElJsonObject)jsonData.getValue("parent")).setStringValue("id", folder.getID());
			// TElBoxFolder instances go through folderUpdate and everything else goes through
			// fileUpdate. Each call sends the ID, the ETag and a comma-separated list of fields
			// that differs between files and folders.
			if (!(this instanceof TElBoxFolder)) {
				// This object is passed as the last argument, alongside the request body.
				getStorage().fileUpdate(this.FID, this.FETag, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", jsonData, this);
			}
			else {
				getStorage().folderUpdate(this.FID, this.FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", jsonData, this);
			}
		}
		finally {
			{
				// The request body is freed in finally, so it is released even when the storage
				// call throws.
				Object[] __temp = {jsonData};
				SBUtils.freeAndNil(__temp);
				jsonData = (TElJsonObject) __temp[0];
			}
		}
	}

	/**
	 * Same single-element array pattern as delete, but typed as TElBoxDataStorageObject for
	 * purgeObject.
	 */
	public final void purge() {
		TElBoxDataStorage storage = getStorage();
		TElBoxDataStorageObject[] objects = new TElBoxDataStorageObject[1];
		objects[0] = this;
		storage.purgeObject(objects);
	}

	/**
	 * Hands the object back to its storage. It throws through getStorage if there is none.
	 */
	public final void release() {
		getStorage().releaseObject(this);
	}

	/**
	 * Sends {"name":...} through fileUpdate or folderUpdate, using the same file-or-folder split
	 * as move.
	 */
	public final void rename(String name) {
		// A name equal to the current FName returns without any request.
		if (SBStrUtils.stringEquals(this.FName, name)) return;
		TElJsonObject jsonData = new TElJsonObject();
		try {
			jsonData.setStringValue("name", name);
			if (!(this instanceof TElBoxFolder)) {
				getStorage().fileUpdate(this.FID, this.FETag, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", jsonData, this);
			}
			else {
				getStorage().folderUpdate(this.FID, this.FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", jsonData, this);
			}
		}
		finally {
			{
				Object[] __temp = {jsonData};
				SBUtils.freeAndNil(__temp);
				jsonData = (TElJsonObject) __temp[0];
			}
		}
	}

	/**
	 * Passes no folder and an empty name on to restoreObject.
	 */
	public final void restore() {
		restore(null, SBStrUtils.EmptyString);
	}

	public final void restore(TElBoxFolder folder, String name) {
		getStorage().restoreObject(this, folder, name);
	}

	/**
	 * Like rename, this skips the request when the description already matches and otherwise sends
	 * {"description":...}.
	 */
	public final void setDescription(String description) {
		if (SBStrUtils.stringEquals(this.FDescription, description)) return;
		TElJsonObject jsonData = new TElJsonObject();
		try {
			jsonData.setStringValue("description", description);
			if (!(this instanceof TElBoxFolder)) {
				getStorage().fileUpdate(this.FID, this.FETag, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", jsonData, this);
			}
			else {
				getStorage().folderUpdate(this.FID, this.FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", jsonData, this);
			}
		}
		finally {
			{
				Object[] __temp = {jsonData};
				SBUtils.freeAndNil(__temp);
				jsonData = (TElJsonObject) __temp[0];
			}
		}
	}

	/**
	 * Sends {"owned_by":{"id":...}}. newOwner is dereferenced for its ID, so it must be non-null.
	 */
	public final void transferOwnership(TElBoxUserInfo newOwner) {
		TElJsonObject jsonData = new TElJsonObject();
		try {
			jsonData.setValue("owned_by", new TElJsonObject());
			((TElJsonObject)jsonData.getValue("owned_by")).setStringValue("id", newOwner.getID());
			if (!(this instanceof TElBoxFolder)) {
				getStorage().fileUpdate(this.FID, this.FETag, "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,path_collection,item_status,version_number,comment_count", jsonData, this);
			}
			else {
				getStorage().folderUpdate(this.FID, this.FETag, "sequence_id,etag,name,created_at,modified_at,description,size,created_by,modified_by,trashed_at,purged_at,content_created_at,content_modified_at,owned_by,shared_link,folder_upload_email,parent,path_collection,item_status,sync_state,has_collaborations", jsonData, this);
			}
		}
		finally {
			{
				Object[] __temp = {jsonData};
				SBUtils.freeAndNil(__temp);
				jsonData = (TElJsonObject) __temp[0];
			}
		}
	}

	/**
	 * Leaves every field at the Java default, including a null storage, so any remote action on
	 * such an object throws from getStorage.
	 */
	public TElBoxDataStorageObject() {
		super();
	}

	/**
	 * Builds an object of the requested class by calling that class's static
	 * create__fpcvirtualclassmethod__ through a method reference, so a subclass passed as type can
	 * supply its own constructor.
	 */
	public static TElBoxDataStorageObject create(Class<? extends TElBoxDataStorageObject> type, TElBoxDataStorage storage) {
		// Dispatch to the virtual class constructor of the given class
		CreateProcVar procVar = new CreateProcVar();
		// The method is looked up on type by name with the parameter types (Class,
		// TElBoxDataStorage), then deep-copied into procVar.
		new CreateProcVar(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElBoxDataStorage.class}).fpcDeepCopy(procVar);
		// Only the storage is passed to invoke, and the result is cast back to
		// TElBoxDataStorageObject.
		return procVar.invoke(storage);
	}
	/**
	 * Wraps a method reference so that create can call it and get back a typed
	 * TElBoxDataStorageObject.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {
		}
		public CreateProcVar(Object self, String name, Class[] args) {
			super(self, name, args);
		}

		public CreateProcVar(TMethod method) {
			super(method);
		}
		public final TElBoxDataStorageObject invoke(TElBoxDataStorage storage) {
			return (TElBoxDataStorageObject)invokeObjectFunc(new Object[]{storage});
		}
	}
	/**
	 * At this level the type argument is ignored and a plain TElBoxDataStorageObject is built for
	 * the given storage.
	 */
	public static TElBoxDataStorageObject create__fpcvirtualclassmethod__(Class<? extends TElBoxDataStorageObject> type, TElBoxDataStorage storage) {
		return new TElBoxDataStorageObject(storage);
	}


	public java.util.Date getContentCreatedAt() {
		return this.FContentCreatedAt;
	}

	public java.util.Date getContentModifiedAt() {
		return this.FContentModifiedAt;
	}

	public java.util.Date getCreatedAt() {
		return this.FCreatedAt;
	}

	public TElBoxUserInfo getCreatedBy() {
		return this.FCreatedBy;
	}

	public String getDescription() {
		return this.FDescription;
	}

	public String getETag() {
		return this.FETag;
	}

	public String getID() {
		return this.FID;
	}

	public java.util.Date getModifiedAt() {
		return this.FModifiedAt;
	}

	public TElBoxUserInfo getModifiedBy() {
		return this.FModifiedBy;
	}

	public TElBoxUserInfo getOwnedBy() {
		return this.FOwnedBy;
	}

	public String getParentID() {
		return this.FParentID;
	}

	/**
	 * Returns the array that loadPathCollection filled, not a copy, so callers share it with this
	 * object.
	 */
	public String[] getParents() {
		system.fpc_initialize_array_unicodestring(new String[0], 0);
		return this.FParents;
	}

	public String getPath() {
		return this.FPath;
	}

	public java.util.Date getPurgedAt() {
		return this.FPurgedAt;
	}

	public String getSequenceID() {
		return this.FSequenceID;
	}

	public TElBoxSharedLink getSharedLink() {
		return this.FSharedLink;
	}

	public long getSize() {
		return this.FSize;
	}

	public TSBBoxObjectStatus getStatus() {
		return this.FStatus;
	}

	public java.util.Date getTrashedAt() {
		return this.FTrashedAt;
	}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	};
}
