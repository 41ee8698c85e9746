package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * <p>Represents a Google Drive storage object</p>
 */
public class TElGoogleDriveDataStorageObject extends TElCustomDataStorageObject
{
	
	protected boolean FCopyable;
	protected boolean FEditable;
	protected TElGoogleDriveDataStorage FStorage;
	protected String FWebViewLink;
	protected boolean FAppDataContents;
	protected TElGoogleDriveComments FComments;
	protected Date FCreatedDate;
	protected String FDescription;
	protected boolean FExplicitlyTrashed;
	protected String FIconLink;
	protected String FID;
	protected String FKind;
	protected TElGoogleDriveUser FLastModifyingUser;
	protected Date FLastViewedByMeDate;
	protected String FMimeType;
	protected Date FModifiedByMeDate;
	protected Date FModifiedDate;
	protected ArrayList FOwners;
	protected String[] FParents;
	protected TElGoogleDrivePermissions FPermissions;
	protected TElGoogleDriveProperties FProperties;
	protected boolean FCopyRequiresWriterPermission;
	protected boolean FShared;
	protected Date FSharedWithMeDate;
	protected boolean FStarred;
	protected String FThumbnailLink;
	protected boolean FTrashed;
	protected boolean FViewedByMe;
	protected String FWebContentLink;
	protected boolean FWritersCanShare;
	protected String FTeamDriveId;
	protected boolean FHasAugmentedPermissions;
	protected boolean FCanMoveTeamDriveItem;
	protected boolean FCanReadTeamDrive;
	protected TElGoogleDriveUser FTrashingUser;
	protected Date FTrashedTime;

	static
	{
		initTypedConsts();
	}

	/**
	 * <p>Frees the object internals.</p>
	 */
	@Override
	public void Destroy()
	{
		String[] webViewLinkRef = new String[1];
		system.fpc_initialize_array_unicodestring(webViewLinkRef, 0);
		webViewLinkRef[0] = FWebViewLink;
		SBUtils.releaseString(webViewLinkRef);
		FWebViewLink = webViewLinkRef[0];
		String[] descriptionRef = new String[1];
		system.fpc_initialize_array_unicodestring(descriptionRef, 0);
		descriptionRef[0] = FDescription;
		SBUtils.releaseString(descriptionRef);
		FDescription = descriptionRef[0];
		String[] iconLinkRef = new String[1];
		system.fpc_initialize_array_unicodestring(iconLinkRef, 0);
		iconLinkRef[0] = FIconLink;
		SBUtils.releaseString(iconLinkRef);
		FIconLink = iconLinkRef[0];
		String[] idRef = new String[1];
		system.fpc_initialize_array_unicodestring(idRef, 0);
		idRef[0] = FID;
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		String[] kindRef = new String[1];
		system.fpc_initialize_array_unicodestring(kindRef, 0);
		kindRef[0] = FKind;
		SBUtils.releaseString(kindRef);
		FKind = kindRef[0];
		String[] mimeTypeRef = new String[1];
		system.fpc_initialize_array_unicodestring(mimeTypeRef, 0);
		mimeTypeRef[0] = FMimeType;
		SBUtils.releaseString(mimeTypeRef);
		FMimeType = mimeTypeRef[0];
		String[] thumbnailLinkRef = new String[1];
		system.fpc_initialize_array_unicodestring(thumbnailLinkRef, 0);
		thumbnailLinkRef[0] = FThumbnailLink;
		SBUtils.releaseString(thumbnailLinkRef);
		FThumbnailLink = thumbnailLinkRef[0];
		String[] webContentLinkRef = new String[1];
		system.fpc_initialize_array_unicodestring(webContentLinkRef, 0);
		webContentLinkRef[0] = FWebContentLink;
		SBUtils.releaseString(webContentLinkRef);
		FWebContentLink = webContentLinkRef[0];
		String[] teamDriveIdRef = new String[1];
		system.fpc_initialize_array_unicodestring(teamDriveIdRef, 0);
		teamDriveIdRef[0] = FTeamDriveId;
		SBUtils.releaseString(teamDriveIdRef);
		FTeamDriveId = teamDriveIdRef[0];
		String[][] parentsRef = new String[1][];
		system.fpc_initialize_array_dynarr(parentsRef, 0);
		parentsRef[0] = FParents;
		SBUtils.releaseArray(parentsRef);
		FParents = parentsRef[0];
		Object[] lastModifyingUserRef = new Object[1];
		lastModifyingUserRef[0] = FLastModifyingUser;
		SBUtils.freeAndNil(lastModifyingUserRef);
		FLastModifyingUser = (TElGoogleDriveUser) lastModifyingUserRef[0];
		Object[] permissionsRef = new Object[1];
		permissionsRef[0] = FPermissions;
		SBUtils.freeAndNil(permissionsRef);
		FPermissions = (TElGoogleDrivePermissions) permissionsRef[0];
		Object[] propertiesRef = new Object[1];
		propertiesRef[0] = FProperties;
		SBUtils.freeAndNil(propertiesRef);
		FProperties = (TElGoogleDriveProperties) propertiesRef[0];
		Object[] commentsRef = new Object[1];
		commentsRef[0] = FComments;
		SBUtils.freeAndNil(commentsRef);
		FComments = (TElGoogleDriveComments) commentsRef[0];
		Object[] trashingUserRef = new Object[1];
		trashingUserRef[0] = FTrashingUser;
		SBUtils.freeAndNil(trashingUserRef);
		FTrashingUser = (TElGoogleDriveUser) trashingUserRef[0];
		// Owners must be freed one by one before the list itself is freed, because freeing the
		// list does not free the users it holds.
		clearOwners();
		Object[] ownersRef = new Object[1];
		ownersRef[0] = FOwners;
		SBUtils.freeAndNil(ownersRef);
		FOwners = (ArrayList) ownersRef[0];
		// The storage is only dropped, not freed, because this object does not own it.
		FStorage = null;
		super.Destroy();
	}

	/**
	 * <p>Copies the data-object properties from an existing object.</p>
	 */
	@Override
	public void assign(TElCustomDataStorageObject obj)
	{
		super.assign(obj);
		// The base fields are always copied. The Google Drive fields are copied only when the
		// source is also a Google Drive object, and otherwise this method returns after the base
		// copy.
		if (!(obj instanceof TElGoogleDriveDataStorageObject))
		{
			return;
		}
		{
			TElGoogleDriveDataStorageObject source = (TElGoogleDriveDataStorageObject) obj;
			FWebViewLink = source.FWebViewLink;
			FAppDataContents = source.FAppDataContents;
			// Dates are cloned rather than shared, so changing the source's Date later does not
			// change this object.
			FCreatedDate = SBDateUtils.dateTimeClone(source.FCreatedDate);
			FDescription = source.FDescription;
			FExplicitlyTrashed = source.FExplicitlyTrashed;

			FIconLink = source.FIconLink;
			FID = source.FID;
			FKind = source.FKind;
			FLastViewedByMeDate = SBDateUtils.dateTimeClone(source.FLastViewedByMeDate);
			FMimeType = source.FMimeType;
			FModifiedByMeDate = SBDateUtils.dateTimeClone(source.FModifiedByMeDate);

			FModifiedDate = SBDateUtils.dateTimeClone(source.FModifiedDate);
			FParents = SBBufferUtils.cloneArray(source.FParents);
			// Permissions and properties are copied into the collections this object already owns
			// rather than replaced, so each object keeps its own instances.
			FPermissions.assign(source.FPermissions);
			FProperties.assign(source.FProperties);

			FCopyRequiresWriterPermission = source.FCopyRequiresWriterPermission;
			FShared = source.FShared;
			FSharedWithMeDate = SBDateUtils.dateTimeClone(source.FSharedWithMeDate);
			FStarred = source.FStarred;
			FThumbnailLink = source.FThumbnailLink;
			FTrashed = source.FTrashed;

			FViewedByMe = source.FViewedByMe;
			FWebContentLink = source.FWebContentLink;
			FWritersCanShare = source.FWritersCanShare;
			FTeamDriveId = source.FTeamDriveId;
			FHasAugmentedPermissions = source.FHasAugmentedPermissions;

			FCanMoveTeamDriveItem = source.FCanMoveTeamDriveItem;

			FCanReadTeamDrive = source.FCanReadTeamDrive;
			FTrashedTime = source.FTrashedTime;
			if (source.FLastModifyingUser != null)
			{
				// A clone is taken so the two objects never share a user instance. When the source
				// has no user, the object's own user is freed to match.
				FLastModifyingUser = source.FLastModifyingUser.clone_2();
			}
			else
			{
				Object[] lastModifyingUserRef = new Object[1];
				lastModifyingUserRef[0] = FLastModifyingUser;
				SBUtils.freeAndNil(lastModifyingUserRef);
				FLastModifyingUser = (TElGoogleDriveUser) lastModifyingUserRef[0];
			}
			if (source.FTrashingUser != null)
			{
				FTrashingUser = source.FTrashingUser.clone_2();
			}
			else
			{
				Object[] trashingUserRef = new Object[1];
				trashingUserRef[0] = FTrashingUser;
				SBUtils.freeAndNil(trashingUserRef);
				FTrashingUser = (TElGoogleDriveUser) trashingUserRef[0];
			}
		}
	}

	/**
	 * <p>Clears the object.</p>
	 */
	public void clear()
	{
		FWebViewLink = SBStrUtils.EmptyString;
		FAppDataContents = false;
		FCreatedDate = SBDateUtils.emptyDateTime();
		FDescription = SBStrUtils.EmptyString;
		FExplicitlyTrashed = false;
		FIconLink = SBStrUtils.EmptyString;
		FID = SBStrUtils.EmptyString;
		FKind = SBStrUtils.EmptyString;
		FMimeType = SBStrUtils.EmptyString;
		FModifiedByMeDate = SBDateUtils.emptyDateTime();
		FModifiedDate = SBDateUtils.emptyDateTime();
		FName = SBStrUtils.EmptyString;
		String[] emptyParents = new String[0];
		system.fpc_initialize_array_unicodestring(emptyParents, 0);
		FParents = emptyParents;
		FCopyRequiresWriterPermission = false;
		FShared = false;
		FSharedWithMeDate = SBDateUtils.emptyDateTime();
		FStarred = false;
		FThumbnailLink = SBStrUtils.EmptyString;
		FTrashed = false;
		FViewedByMe = false;
		FWebContentLink = SBStrUtils.EmptyString;
		FWritersCanShare = false;
		FTeamDriveId = SBStrUtils.EmptyString;
		FHasAugmentedPermissions = false;
		FCanMoveTeamDriveItem = false;
		FCanReadTeamDrive = false;
		FTrashedTime = SBDateUtils.emptyDateTime();
		Object[] lastModifyingUserRef = new Object[1];
		lastModifyingUserRef[0] = FLastModifyingUser;
		SBUtils.freeAndNil(lastModifyingUserRef);
		FLastModifyingUser = (TElGoogleDriveUser) lastModifyingUserRef[0];
		Object[] trashingUserRef = new Object[1];
		trashingUserRef[0] = FTrashingUser;
		SBUtils.freeAndNil(trashingUserRef);
		FTrashingUser = (TElGoogleDriveUser) trashingUserRef[0];
		FPermissions.clear();

		FProperties.clear();

		FComments.clear();
		clearOwners();
	}

	/**
	 * <p>Frees and removes all owners of the object.</p>
	 */
	protected final void clearOwners()
	{
		// Each slot is set to null before its owner is freed, so the list never holds a reference
		// to a freed user, even briefly. The list itself is cleared only after every owner has
		// been freed.
		if (FOwners.getCount() != 0)
		{
			int last = FOwners.getCount() - 1;
			int i = -1;
			if (last >= 0)
			{
				do
				{
					i++;
					Object[] ownerRef = new Object[1];
					ownerRef[0] = (TElGoogleDriveUser) FOwners.getItem(i);
					FOwners.setItem(i, null);
					SBUtils.freeAndNil(ownerRef);
				}
				while (last > i);
			}
			FOwners.clear();
		}
	}

	/**
	 * <p>Copies the object to a different folder.</p>
	 */
	public final TElGoogleDriveDataStorageObject copy(TElGoogleDriveFolder newParent)
	{
		return getStorage().copyObject(this, newParent);
	}

	/**
	 * <p>Copies the object to a different shared drive.</p>
	 */
	public final TElGoogleDriveDataStorageObject copy(TElGoogleDriveTeamDrive newParent)
	{
		return getStorage().copyObject(this, newParent);
	}

	/**
	 * <p>Deletes the object.</p>
	 */
	public final void delete()
	{
		getStorage().deleteObject(new TElCustomDataStorageObject[]{this});
	}

	/**
	 * <p>Returns the name of the user who last modified the file.</p>
	 */
	public final String getLastModifyingUserName()
	{
		return (FLastModifyingUser != null) ? FLastModifyingUser.getDisplayName() : SBStrUtils.EmptyString;
	}

	/**
	 * <p>Returns a file's owner by index.</p>
	 * <p>Index of the owner to access.</p>
	 */
	public final TElGoogleDriveUser getOwner(int index)
	{
		return (TElGoogleDriveUser) FOwners.getItem(index);
	}

	/**
	 * <p>Returns number of file owners.</p>
	 */
	public final int getOwnerCount()
	{
		return FOwners.getCount();
	}

	/**
	 * <p>Returns the file's parent.</p>
	 */
	public final String getParent()
	{
		// Returns a value only when there is exactly one parent. Zero parents, or two or more,
		// give an empty string, so callers that need every parent should use getParents().
		return ((FParents != null) && (FParents.length == 1)) ? FParents[0] : SBStrUtils.EmptyString;
	}

	/**
	 * <p>Returns the object storage.</p>
	 */
	protected final TElGoogleDriveDataStorage getStorage()
	{
		// Every server operation goes through this check, so an object created without a storage
		// fails with error 129043 instead of a NullPointerException.
		if (FStorage == null)
		{
			throw new EElGoogleDriveDataStorageError(129043, "Google Drive data storage not found");
		}
		return FStorage;
	}

	/**
	 * <p>Returns the object thumbnail.</p>
	 * <p>Set this parameter to the stream to receive the result.</p>
	 */
	public final boolean getThumbnail(TElStream stream)
	{
		return getStorage().getObjectThumbnail(this, stream);
	}

	/**
	 * <p>Loads the object info from the JSON returned by the cloud server.</p>
	 * <p>JSON object containing the file info.</p>
	 * <p>Mode to operate in.</p>
	 */
	protected void load(TElJsonObject obj, boolean fUpdate)
	{
		// Debug output is written only when a dumper is installed and its level is above the
		// lowest ordinal. In that case the full JSON text of the response is logged.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Data: ", obj.getText());
				dumper.writeString(level, objectId, "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorageObject", "Load", message[0]);
			}
			{
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Update: ", SBUtils.sbBoolToStr(fUpdate));
				dumper.writeString(level, objectId, "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorageObject", "Load", message[0]);
			}
		}
		// A full load starts from a cleared object and requires "kind" to be "drive#file", so a
		// response for another resource kind fails before any field is filled. An update keeps the
		// current value of every key the response leaves out, which lets a partial response (for
		// example after a patch) merge into the existing state.
		if (!fUpdate)
		{
			// clear() runs before the kind check, so a rejected response still leaves the object
			// emptied rather than half-loaded.
			clear();
			FKind = obj.getStringValue("kind");
			if (!SBStrUtils.stringEquals(FKind, "drive#file"))
			{
				throw new EElGoogleDriveDataStorageError(129069, "Invalid server response received");
			}
			FID = obj.getStringValue("id");
		}
		else
		{
			FKind = obj.getStringValue("kind", FKind);
			FID = obj.getStringValue("id", FID);
		}
		FWebViewLink = obj.getStringValue("webViewLink", FWebViewLink);
		// spaces
		TElJsonArray spaces = obj.getArrayIfExists("spaces");
		if (spaces != null)
		{
			// Resets to false only when "spaces" is present. The flag becomes true if any entry
			// equals "appDataFolder", compared with the extra true argument, and the loop stops at
			// the first match.
			FAppDataContents = false;
			int last = spaces.getLength() - 1;
			int i = -1;
			if (last >= 0)
			{
				do
				{
					i++;
					if (SBStrUtils.stringEquals(spaces.getStringValue(i, SBStrUtils.EmptyString), "appDataFolder", true))
					{
						FAppDataContents = true;
						break;
					}
				}
				while (last > i);
			}
		}
		FDescription = obj.getStringValue("description", FDescription);
		FExplicitlyTrashed = obj.getBooleanValue("explicitlyTrashed", FExplicitlyTrashed);

		FIconLink = obj.getStringValue("iconLink", FIconLink);

		FMimeType = obj.getStringValue("mimeType", FMimeType);

		FName = obj.getStringValue("name", FName);

		FShared = obj.getBooleanValue("shared", FShared);

		FThumbnailLink = obj.getStringValue("thumbnailLink", FThumbnailLink);

		FWebContentLink = obj.getStringValue("webContentLink", FWebContentLink);
		FWritersCanShare = obj.getBooleanValue("writersCanShare", FWritersCanShare);
		// Unlike the string and boolean fields, the dates fall back to an empty string rather than
		// the current value, so even on an update a missing time key resets that date to whatever
		// the parser returns for empty input.
		FCreatedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(obj.getStringValue("createdTime", SBStrUtils.EmptyString));

		FLastViewedByMeDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(obj.getStringValue("viewedByMeTime", SBStrUtils.EmptyString));

		FModifiedByMeDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(obj.getStringValue("modifiedByMeTime", SBStrUtils.EmptyString));

		FModifiedDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(obj.getStringValue("modifiedTime", SBStrUtils.EmptyString));

		FSharedWithMeDate = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(obj.getStringValue("sharedWithMeTime", SBStrUtils.EmptyString));

		FTrashedTime = SBGoogleDriveDataStorage.parseGoogleDriveDateTime(obj.getStringValue("trashedTime", SBStrUtils.EmptyString));

		FTeamDriveId = obj.getStringValue("teamDriveId", FTeamDriveId);

		FHasAugmentedPermissions = obj.getBooleanValue("hasAugmentedPermissions", FHasAugmentedPermissions);
		// capabilities
		TElJsonObject capabilities = obj.getObjectIfExists("capabilities");
		if (capabilities != null)
		{
			// Capabilities are read only from the nested "capabilities" object. When that object
			// is absent, the existing FEditable, FCopyable and shared-drive flags stay as they
			// were, even on a full load, because clear() does not reset FEditable or FCopyable.
			FEditable = capabilities.getBooleanValue("canEdit", FEditable);

			FCopyable = capabilities.getBooleanValue("canCopy", FCopyable);

			FCanMoveTeamDriveItem = capabilities.getBooleanValue("canMoveTeamDriveItem", FCanMoveTeamDriveItem);

			FCanReadTeamDrive = capabilities.getBooleanValue("canReadTeamDrive", FCanReadTeamDrive);
		}
		FCopyRequiresWriterPermission = obj.getBooleanValue("copyRequiresWriterPermission", FCopyRequiresWriterPermission);

		FStarred = obj.getBooleanValue("starred", FStarred);

		FTrashed = obj.getBooleanValue("trashed", FTrashed);

		FViewedByMe = obj.getBooleanValue("viewedByMe", FViewedByMe);
		// Process the lists of owners and parent IDs
		TElJsonArray owners = obj.getArrayIfExists("owners");
		// When "owners" is present, the existing owners are always replaced, even on an update.
		// When it is absent, the current list is kept.
		if (owners != null)
		{
			loadOwners(owners);
		}
		TElJsonArray parents = obj.getArrayIfExists("parents");
		if (parents != null)
		{
			String[] oldParents = FParents;
			String[] newParents = new String[parents.getLength()];
			system.fpc_initialize_array_unicodestring(newParents, 0);
			// The old array is handed to the resize helper as well as the new one, so the result
			// always has exactly as many slots as the server's "parents" array, and every slot is
			// then filled below. A server list of two IDs gives a two-element array, and
			// getParent() then returns an empty string.
			FParents = (String[]) system.fpc_setlength_dynarr_generic(oldParents, newParents, false, true);
			int last = parents.getLength() - 1;
			int i = -1;
			if (last >= 0)
			{
				do
				{
					i++;
					FParents[i] = parents.getStringValue(i);
				}
				while (last > i);
			}
		}
		// process the lastModifyingUser object if present
		TElJsonObject lastModifyingUser = obj.getObjectIfExists("lastModifyingUser");
		if (lastModifyingUser != null)
		{
			// The user object is created on first need and then reloaded in place, so an update
			// merges into the user already held.
			if (FLastModifyingUser == null)
			{
				FLastModifyingUser = new TElGoogleDriveUser();
			}
			try
			{
				FLastModifyingUser.load(lastModifyingUser, fUpdate);
			}
			catch (Exception e)
			{
				// The default handler decides whether the error is rethrown. If it is swallowed
				// during a full load, the partly loaded user is freed so no half-filled object
				// stays attached. During an update the previous user object is kept.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw e;
				}
				else
				{
					if (!fUpdate)
					{
						Object[] lastModifyingUserRef = new Object[1];
						lastModifyingUserRef[0] = FLastModifyingUser;
						SBUtils.freeAndNil(lastModifyingUserRef);
						FLastModifyingUser = (TElGoogleDriveUser) lastModifyingUserRef[0];
					}
				}
			}
		}
		// process the trashingUser object if present
		TElJsonObject trashingUser = obj.getObjectIfExists("trashingUser");
		if (trashingUser != null)
		{
			if (FTrashingUser == null)
			{
				FTrashingUser = new TElGoogleDriveUser();
			}
			try
			{
				FTrashingUser.load(trashingUser, fUpdate);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw e;
				}
				else
				{
					if (!fUpdate)
					{
						Object[] trashingUserRef = new Object[1];
						trashingUserRef[0] = FTrashingUser;
						SBUtils.freeAndNil(trashingUserRef);
						FTrashingUser = (TElGoogleDriveUser) trashingUserRef[0];
					}
				}
			}
		}
		// process the appProperties object if present
		TElJsonObject appProperties = obj.getObjectIfExists("appProperties");
		if (appProperties != null)
		{
			// Both property sets load into the same FProperties collection, tagged private for
			// appProperties and public for properties. The final false argument is passed to both
			// calls alike.
			FProperties.load(appProperties, TSBGoogleDrivePropertyVisibility.gdpvPrivate, false);
		}
		// process the properties object if present
		TElJsonObject properties = obj.getObjectIfExists("properties");
		if (properties != null)
		{
			FProperties.load(properties, TSBGoogleDrivePropertyVisibility.gdpvPublic, false);
		}
	}

	/**
	 * <p>Moves an object to another folder.</p>
	 */
	public final void move(TElGoogleDriveFolder newParent)
	{
		getStorage().moveObject(this, newParent);
	}

	/**
	 * <p>Moves an object to other folders.</p>
	 */
	public final void move(TElGoogleDriveFolder[] newParents)
	{
		// The caller's array is copied shallowly, and a null argument becomes an empty array, so
		// the storage always receives a non-null array.
		TElGoogleDriveFolder[] parents = new TElGoogleDriveFolder[(newParents != null) ? newParents.length : (0)];
		system.fpc_copy_shallow_array(newParents, parents, -1, -1);
		getStorage().moveObject(this, parents);
	}

	/**
	 * <p>Moves an object to another shared drive.</p>
	 */
	public final void move(TElGoogleDriveTeamDrive newParent)
	{
		getStorage().moveObject(this, newParent);
	}

	/**
	 * <p>Moves an object to other shared drives.</p>
	 */
	public final void move(TElGoogleDriveTeamDrive[] newParents)
	{
		TElGoogleDriveTeamDrive[] parents = new TElGoogleDriveTeamDrive[(newParents != null) ? newParents.length : (0)];
		system.fpc_copy_shallow_array(newParents, parents, -1, -1);
		getStorage().moveObject(this, parents);
	}

	/**
	 * <p>Loads the file's owners from the JSON returned by the cloud server.</p>
	 * <p>JSON array containing the users info.</p>
	 */
	protected final void loadOwners(TElJsonArray arr)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectId = getInternalObjectID();
			String[] message = new String[1];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Arr: ", arr.write());
			dumper.writeString(level, objectId, "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorageObject", "LoadOwners", message[0]);
		}
		// Owners always start from an empty list. Array entries that are not JSON objects are
		// skipped without error, so the owner count can be lower than the array length.
		clearOwners();
		int last = arr.getLength() - 1;
		int i = -1;
		if (last >= 0)
		{
			do
			{
				i++;
				TElJsonObject userObject = arr.getObjectIfExists(i);
				if (userObject != null)
				{
					TElGoogleDriveUser user = new TElGoogleDriveUser();
					try
					{
						// A user is added to the list only after it loads successfully. If the
						// error is swallowed, that user is freed and the loop goes on with the
						// next entry.
						user.load(userObject, false);
						FOwners.add_2(user);
					}
					catch (Exception e)
					{
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						{
							throw e;
						}
						else
						{
							Object[] userRef = new Object[1];
							userRef[0] = user;
							SBUtils.freeAndNil(userRef);
						}
					}
				}
			}
			while (last > i);
		}
	}

	/**
	 * <p>Refreshes the object from the cloud server.</p>
	 */
	public final void refresh()
	{
		// Reloads by ID into this same object, so a cleared or never-loaded object, whose ID is
		// empty, has nothing to identify it on the server.
		getStorage().fileGet(FID, SBStrUtils.EmptyString, this);
	}

	/**
	 * <p>Cleans up the resources occupied by a temporary storage object.</p>
	 */
	public final void release()
	{
		getStorage().releaseObject(this);
	}

	/**
	 * <p>Renames the object.</p>
	 * <p>New name of the file.</p>
	 */
	public final void rename(String newName)
	{
		getStorage().renameObject(this, newName);
	}

	/**
	 * <p>Sets the file description.</p>
	 */
	public final void setDescription(String value)
	{
		// The server is contacted only when the value differs. The storage receives this object as
		// the last argument, presumably so it can reload it from the response, while the local
		// field itself is not set here.
		if (!SBStrUtils.stringEquals(FDescription, value))
		{
			TElJsonObject patch = new TElJsonObject();
			try
			{
				patch.setStringValue("description", value);
				getStorage().filePatch(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, patch, SBStrUtils.EmptyString, this);
			}
			finally
			{
				// The patch body is freed in a finally block, so it is released even when the
				// request throws.
				Object[] patchRef = new Object[1];
				patchRef[0] = patch;
				SBUtils.freeAndNil(patchRef);
			}
		}
	}

	/**
	 * <p>Sets the date of the file's last modification.</p>
	 */
	public final void setModifiedDate(Date value)
	{
		// Dates are compared with dateTimeCompare, and the new value is sent in RFC 3339 form. As
		// with the description, no request is made when the value is unchanged.
		if (SBDateUtils.dateTimeCompare(FModifiedDate, value) != 0)
		{
			TElJsonObject patch = new TElJsonObject();
			try
			{
				patch.setStringValue("modifiedTime", SBDateUtils.dateTimeToRFC3339(value, true));
				getStorage().filePatch(FID, SBStrUtils.EmptyString, SBStrUtils.EmptyString, false, patch, SBStrUtils.EmptyString, this);
			}
			finally
			{
				Object[] patchRef = new Object[1];
				patchRef[0] = patch;
				SBUtils.freeAndNil(patchRef);
			}
		}
	}

	/**
	 * <p>Touches the file on the cloud server.</p>
	 */
	public final void touch()
	{
		getStorage().fileTouch(FID, SBStrUtils.EmptyString, this);
	}

	/**
	 * <p>Moves the file to the trash.</p>
	 */
	public final void trash()
	{
		getStorage().fileTrash(FID, SBStrUtils.EmptyString, this);
	}

	/**
	 * <p>Restores the file from the trash.</p>
	 */
	public final void untrash()
	{
		getStorage().fileUntrash(FID, SBStrUtils.EmptyString, this);
	}

	public TElGoogleDriveDataStorageObject()
	{
	}

	/**
	 * <p>Creates the object.</p>
	 */
	public static TElGoogleDriveDataStorageObject create(Class<? extends TElGoogleDriveDataStorageObject> cls, TElGoogleDriveDataStorage storage)
	{
		VirtualClassMethodProcVar method = new VirtualClassMethodProcVar();
		// The creation call is dispatched through create__fpcvirtualclassmethod__ found on cls, so
		// a subclass that declares its own version of that method is the one that gets built.
		new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElGoogleDriveDataStorage.class}).fpcDeepCopy(method);
		return method.invoke(storage);
	}

	/**
	 * <p>Creates the object.</p>
	 */
	public static TElGoogleDriveDataStorageObject create__fpcvirtualclassmethod__(Class<? extends TElGoogleDriveDataStorageObject> cls, TElGoogleDriveDataStorage storage)
	{
		TElGoogleDriveDataStorageObject result = new TElGoogleDriveDataStorageObject(storage);
		return result;
	}

	public static void initTypedConsts()
	{
	}

	/**
	 * <p>Returns true if the object resides in the application data folder.</p>
	 */
	public boolean getAppDataContents()
	{
		return FAppDataContents;
	}

	/**
	 * <p>Returns the item moveability status inside a Shared Drive</p>
	 * <p>Indicates whether the user can move this item outside of the Shared Drive
	 * by changing its parent.</p>
	 */
	public boolean getCanMoveTeamDriveItem()
	{
		return FCanMoveTeamDriveItem;
	}

	/**
	 * <p>Returns the Shared Drive readability indicator</p>
	 * <p>When <code>True</code> then the Shared Drive is readable by the current user.</p>
	 */
	public boolean getCanReadTeamDrive()
	{
		return FCanReadTeamDrive;
	}

	/**
	 * <p>Returns the list of comments for the file.</p>
	 */
	public TElGoogleDriveComments getComments()
	{
		return FComments;
	}

	/**
	 * <p>Returns the copy behavior determination.</p>
	 * <p>When <code>True</code> then a writer's permission is required to copy the file.</p>
	 */
	public boolean getCopyRequiresWriterPermission()
	{
		return FCopyRequiresWriterPermission;
	}

	/**
	 * <p>Returns the copyability capability</p>
	 * <p>When <code>True</code> then the current user is able to copy the file.</p>
	 */
	public boolean getCopyable()
	{
		return FCopyable;
	}

	/**
	 * <p>Returns the object's creation date</p>
	 * <p>The date/time the file was created.</p>
	 */
	public Date getCreatedDate()
	{
		return FCreatedDate;
	}

	/**
	 * <p>Returns a short description of the file.</p>
	 */
	public String getDescription()
	{
		return FDescription;
	}

	/**
	 * <p>Returns the modifications permission</p>
	 * <p>When <code>True</code> then the current user is able to edit the file.</p>
	 */
	public boolean getEditable()
	{
		return FEditable;
	}

	/**
	 * <p>Returns true if the object has been explicitly trashed.</p>
	 */
	public boolean getExplicitlyTrashed()
	{
		return FExplicitlyTrashed;
	}

	/**
	 * <p>Returns the augmented permissions indicator</p>
	 * <p>When <code>True</code> then this file has a permission which is granted
	 * by a relationship to a shared drive.</p>
	 */
	public boolean getHasAugmentedPermissions()
	{
		return FHasAugmentedPermissions;
	}

	/**
	 * <p>Returns a unique object ID.</p>
	 */
	public String getID()
	{
		return FID;
	}

	/**
	 * <p>Returns a link to the file icon.</p>
	 */
	public String getIconLink()
	{
		return FIconLink;
	}

	/**
	 * <p>Returns the object Google Drive type.</p>
	 */
	public String getKind()
	{
		return FKind;
	}

	/**
	 * <p>Returns the last user to modify the object.</p>
	 */
	public TElGoogleDriveUser getLastModifyingUser()
	{
		return FLastModifyingUser;
	}

	/**
	 * <p>Returns the object's last viewed date</p>
	 * <p>The last time the file was viewed by the user.</p>
	 */
	public Date getLastViewedByMeDate()
	{
		return FLastViewedByMeDate;
	}

	/**
	 * <p>Returns the object's MIME type.</p>
	 */
	public String getMimeType()
	{
		return FMimeType;
	}

	/**
	 * <p>Returns the object's last user-modified date</p>
	 * <p>The date when the file was modified by the user.</p>
	 */
	public Date getModifiedByMeDate()
	{
		return FModifiedByMeDate;
	}

	/**
	 * <p>Returns the date of the last file modification.</p>
	 */
	public Date getModifiedDate()
	{
		return FModifiedDate;
	}

	/**
	 * <p>Returns the file's parents.</p>
	 */
	public String[] getParents()
	{
		system.fpc_initialize_array_unicodestring(new String[0], 0);
		return FParents;
	}

	/**
	 * <p>Returns the file permissions list.</p>
	 */
	public TElGoogleDrivePermissions getPermissions()
	{
		return FPermissions;
	}

	/**
	 * <p>Returns the list of object properties.</p>
	 */
	public TElGoogleDriveProperties getProperties()
	{
		return FProperties;
	}

	/**
	 * <p>Returns true if the file has been shared.</p>
	 */
	public boolean getShared()
	{
		return FShared;
	}

	/**
	 * <p>Returns the time the file was shared with the user.</p>
	 */
	public Date getSharedWithMeDate()
	{
		return FSharedWithMeDate;
	}

	/**
	 * <p>Returns true if the file is starred.</p>
	 */
	public boolean getStarred()
	{
		return FStarred;
	}

	/**
	 * <p>Returns the Shared Drive ID</p>
	 */
	public String getTeamDriveId()
	{
		return FTeamDriveId;
	}

	/**
	 * <p>Returns the object's thumbnail link</p>
	 * <p>A link to the file's thumbnail, if available.</p>
	 */
	public String getThumbnailLink()
	{
		return FThumbnailLink;
	}

	/**
	 * <p>Returns the object trashed status</p>
	 * <p>Returns true if the object has been trashed.</p>
	 */
	public boolean getTrashed()
	{
		return FTrashed;
	}

	/**
	 * <p>Returns the time that the item was trashed.</p>
	 */
	public Date getTrashedTime()
	{
		return FTrashedTime;
	}

	/**
	 * <p>Returns the user that trashed the item.</p>
	 */
	public TElGoogleDriveUser getTrashingUser()
	{
		return FTrashingUser;
	}

	/**
	 * <p>Returns the access type</p>
	 * <p>True, if the user has viewed the file, otherwise false.</p>
	 */
	public boolean getViewedByMe()
	{
		return FViewedByMe;
	}

	/**
	 * <p>Returns the object's web content download link.</p>
	 * <p>A link for downloading the content of the file in a browser.</p>
	 */
	public String getWebContentLink()
	{
		return FWebContentLink;
	}

	/**
	 * <p>Returns the object's URL to view in a Web browser.</p>
	 */
	public String getWebViewLink()
	{
		return FWebViewLink;
	}

	/**
	 * <p>Returns the writers sharing indicator</p>
	 * <p>When <code>True</code> then file writers can share the file.</p>
	 */
	public boolean getWritersCanShare()
	{
		return FWritersCanShare;
	}

	/**
	 * <p>Sets the copy behavior determination.</p>
	 * <p>When <code>True</code> then a writer's permission is required to copy the file.</p>
	 */
	public void setCopyRequiresWriterPermission(boolean value)
	{
		FCopyRequiresWriterPermission = value;
	}

	/**
	 * <p>Configures if the file is starred.</p>
	 */
	public void setStarred(boolean value)
	{
		FStarred = value;
	}

	public TElGoogleDriveDataStorageObject(TElGoogleDriveDataStorage aStorage)
	{
		super();
		FStorage = aStorage;
		FWebViewLink = SBStrUtils.EmptyString;
		FAppDataContents = false;
		// The comments, permissions and properties collections are created once here, and clear()
		// and load() empty or fill them in place. They are freed only in Destroy.
		FComments = new TElGoogleDriveComments(this);
		FCreatedDate = SBDateUtils.emptyDateTime();
		FDescription = SBStrUtils.EmptyString;
		FExplicitlyTrashed = false;
		FIconLink = SBStrUtils.EmptyString;
		FID = SBStrUtils.EmptyString;
		FKind = SBStrUtils.EmptyString;
		// Both user references start as null and stay null until the server sends the matching
		// object. Callers must check for null, as getLastModifyingUserName() does.
		FLastModifyingUser = null;
		FLastViewedByMeDate = SBDateUtils.emptyDateTime();
		FMimeType = SBStrUtils.EmptyString;
		FModifiedByMeDate = SBDateUtils.emptyDateTime();

		FModifiedDate = SBDateUtils.emptyDateTime();
		FOwners = new ArrayList();
		String[] emptyParents = new String[0];
		system.fpc_initialize_array_unicodestring(emptyParents, 0);
		FParents = emptyParents;
		FPermissions = new TElGoogleDrivePermissions(this);

		FProperties = new TElGoogleDriveProperties(this);
		FCopyRequiresWriterPermission = false;
		FShared = false;
		FSharedWithMeDate = SBDateUtils.emptyDateTime();
		FStarred = false;
		FThumbnailLink = SBStrUtils.EmptyString;
		FTrashed = false;
		FViewedByMe = false;
		FWebContentLink = SBStrUtils.EmptyString;
		FWritersCanShare = false;
		FTeamDriveId = SBStrUtils.EmptyString;
		FHasAugmentedPermissions = false;
		FCanMoveTeamDriveItem = false;
		FCanReadTeamDrive = false;
		FTrashingUser = null;
		FTrashedTime = SBDateUtils.emptyDateTime();
	}

	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		
		
		@SuppressWarnings("unused")
		public VirtualClassMethodProcVar()
		{
			super();
		}
		
		@SuppressWarnings({
			"unchecked", 
			"rawtypes"})
		public VirtualClassMethodProcVar(Object ref, String name, Class[] params)
		{
			super(ref, name, params);
		}
		
		@SuppressWarnings("unused")
		public VirtualClassMethodProcVar(TMethod aMethod)
		{
			super(aMethod);
		}
		
		public final TElGoogleDriveDataStorageObject invoke(TElGoogleDriveDataStorage storage)
		{
			return (TElGoogleDriveDataStorageObject) invokeObjectFunc(new Object[]{storage});
		}
	}
}
