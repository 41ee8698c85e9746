/*
 * Holds the shared-link state of a Box data storage object, filled from a JSON object by load and
 * copied between instances by assign and clone_2. load either resets all fields first (full load)
 * or only overwrites the keys present in the JSON (update). The nested permissions object is owned
 * by this link: it is created on demand, deep-copied by assign, and freed by clear and Destroy.
 * The owner reference is set only by the constructor and is never cleared or copied by assign.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxSharedLink extends TSBBaseObject
{
	/**
	 * Puts every field in the same state that clear produces, so a fresh link and a cleared one
	 * look alike.
	 */
	public TElBoxSharedLink(TElBoxDataStorageObject AOwner)
	{
		FOwner = AOwner;
		FAccess = TSBBoxSharedLinkAccess.bslUnknown;
		FDownloadCount = 0;
		FDownloadUrl = SBStrUtils.EmptyString;
		FIsPasswordEnabled = false;
		
			FPermissions = null;
		
		FPreviewCount = 0;
		
			FUnsharedAt = SBDateUtils.emptyDateTime();
		
		FUrl = SBStrUtils.EmptyString;
		FVanityUrl = SBStrUtils.EmptyString;
	}

	/**
	 * Leaves all fields at Java defaults, so the strings, access value and date stay null until
	 * assign or load runs.
	 */
	public TElBoxSharedLink()
	{
	}

	@Override
	public void Destroy() 
	{
		
			// Each field is passed in a one-element array so the helper can replace it, and
			// whatever it leaves is stored back; freeing the permissions here ends the ownership
			// taken in assign and load.
			String[] TmpS = {FDownloadUrl}; SBUtils.releaseString(TmpS); FDownloadUrl = TmpS[0];
		
			String[] TmpS1 = {FUrl}; SBUtils.releaseString(TmpS1); FUrl = TmpS1[0];
		
			String[] TmpS2 = {FVanityUrl}; SBUtils.releaseString(TmpS2); FVanityUrl = TmpS2[0];
		
			Object[] TmpO = {FPermissions}; SBUtils.freeAndNil(TmpO); FPermissions = (TElBoxSharedLinkPermissions) TmpO[0];
		
		super.Destroy();
	}

	public final void assign(TElBoxSharedLink AValue)
	{
		// Clearing first means a null source leaves this link reset rather than unchanged, and
		// frees any permissions this link held before the copy.
		clear();
		if (AValue != null)
		{
			FAccess = AValue.FAccess;
			FDownloadCount = AValue.FDownloadCount;
			FDownloadUrl = AValue.FDownloadUrl;
			FIsPasswordEnabled = AValue.FIsPasswordEnabled;
			FPreviewCount = AValue.FPreviewCount;
			// The date is cloned so the two links do not share one mutable Date; strings need no
			// copy because they are immutable.
			FUnsharedAt = SBDateUtils.dateTimeClone(AValue.FUnsharedAt);
			FUrl = AValue.FUrl;
			FVanityUrl = AValue.FVanityUrl;
			if (AValue.FPermissions != null)
			{
				// Permissions are deep-copied with this link as their owner, so freeing one link
				// never frees the other's permissions.
				FPermissions = new TElBoxSharedLinkPermissions(this);
				FPermissions.assign(AValue.FPermissions);
			}
		}
	}

	public final TElBoxSharedLink clone_2()
	{
		// The copy keeps the same owner, because assign does not copy FOwner.
		TElBoxSharedLink Result = new TElBoxSharedLink(FOwner);
		Result.assign(this);
		return Result;
	}

	protected final void clear()
	{
		FAccess = TSBBoxSharedLinkAccess.bslUnknown;
		FDownloadCount = 0;
		FIsPasswordEnabled = false;
		FPreviewCount = 0;
		
			FUnsharedAt = SBDateUtils.emptyDateTime();
		
			String[] TmpS = {FDownloadUrl}; SBUtils.releaseString(TmpS); FDownloadUrl = TmpS[0];
		
		// Reset to the empty string after release so the getters never return whatever the release
		// helper left behind.
		FDownloadUrl = SBStrUtils.EmptyString;
		
			String[] TmpS1 = {FUrl}; SBUtils.releaseString(TmpS1); FUrl = TmpS1[0];
		
		FUrl = SBStrUtils.EmptyString;
		
			String[] TmpS2 = {FVanityUrl}; SBUtils.releaseString(TmpS2); FVanityUrl = TmpS2[0];
		
		FVanityUrl = SBStrUtils.EmptyString;
		
			Object[] TmpO = {FPermissions}; SBUtils.freeAndNil(TmpO); FPermissions = (TElBoxSharedLinkPermissions) TmpO[0];
		
	}

	protected TElBoxDataStorageObject FOwner;
	protected TSBBoxSharedLinkAccess FAccess;
	protected long FDownloadCount;
	protected String FDownloadUrl;
	protected boolean FIsPasswordEnabled;
	protected TElBoxSharedLinkPermissions FPermissions;
	protected long FPreviewCount;
	protected Date FUnsharedAt;
	protected String FUrl;
	protected String FVanityUrl;

	protected final void load(TElJsonObject AValue, boolean AUpdate)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (AValue != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxSharedLink", "Load", "Data: " + AValue.getText());
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxSharedLink", "Load", "Update: " + SBUtils.sbBoolToStr(AUpdate));
		}
		// In update mode nothing is reset, so each key's fallback below is the current value; for
		// example, with JSON holding only download_count 5, only FDownloadCount changes to 5.
		if (!(AUpdate))
		{
			clear();
		}
		FUrl = AValue.getStringValue("url", FUrl);
		FDownloadUrl = AValue.getStringValue("download_url", FDownloadUrl);
		FVanityUrl = AValue.getStringValue("vanity_url", FVanityUrl);
		FIsPasswordEnabled = AValue.getBooleanValue("is_password_enabled", FIsPasswordEnabled);
		// Unlike the other fields, unshared_at is reparsed on every call with an empty fallback,
		// so an update without that key does not keep the previous date.
		FUnsharedAt = SBBoxDataStorage.parseBoxDateTime(AValue.getStringValue("unshared_at", SBStrUtils.EmptyString));
		FDownloadCount = AValue.getIntegerValue("download_count", FDownloadCount);
		FPreviewCount = AValue.getIntegerValue("preview_count", FPreviewCount);
		// The current access value is passed as the default for a missing or unrecognised access
		// string.
		FAccess = SBBoxDataStorage.strToAccessDef(AValue.getStringValue("access", SBStrUtils.EmptyString), FAccess);
		TElJsonObject TmpV = AValue.getObjectIfExists("permissions");
		if (TmpV == null)
		{
			// A full load with no permissions object drops the old permissions, while an update
			// keeps them.
			if (!(AUpdate))
			{
				Object[] TmpO = {FPermissions}; SBUtils.freeAndNil(TmpO); FPermissions = (TElBoxSharedLinkPermissions) TmpO[0];
			}
		}
		else
		{
			if (FPermissions == null)
				FPermissions = new TElBoxSharedLinkPermissions(this);
			// The nested object is loaded with the same update mode, so it resets or merges just
			// as this link does.
			FPermissions.load(TmpV, AUpdate);
		}
	}

	// Property accessors

	public TSBBoxSharedLinkAccess getAccess()
	{
		return FAccess;
	}

	public long getDownloadCount()
	{
		return FDownloadCount;
	}

	public String getDownloadURL()
	{
		return FDownloadUrl;
	}

	public boolean getIsPasswordEnabled()
	{
		return FIsPasswordEnabled;
	}

	public TElBoxSharedLinkPermissions getPermissions()
	{
		return FPermissions;
	}

	public long getPreviewCount()
	{
		return FPreviewCount;
	}

	public String getURL()
	{
		return FUrl;
	}

	public Date getUnsharedAt()
	{
		return FUnsharedAt;
	}

	public String getVanityURL()
	{
		return FVanityUrl;
	}
}
