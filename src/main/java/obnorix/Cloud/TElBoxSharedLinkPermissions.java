/*
 * Holds the download and preview flags of a Box shared link and is owned by that link, which
 * creates, loads and frees it. load either resets both flags or keeps the ones missing from the
 * JSON, depending on the update flag.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxSharedLinkPermissions extends TObject
{
	public TElBoxSharedLinkPermissions(TElBoxSharedLink AOwner)
	{
		FOwner = AOwner;
		FCanDownload = false;
		FCanPreview = false;
	}

	public TElBoxSharedLinkPermissions()
	{
	}

	/**
	 * Unlike the link's assign, this one clears only when the source is null, since both flags are
	 * overwritten otherwise.
	 */
	public final void assign(TElBoxSharedLinkPermissions AValue)
	{
		if (AValue != null)
		{
			FCanDownload = AValue.FCanDownload;
			FCanPreview = AValue.FCanPreview;
		}
		else
			clear();
	}

	public final TElBoxSharedLinkPermissions clone_2()
	{
		// The copy keeps the same owning link, because assign does not copy FOwner.
		TElBoxSharedLinkPermissions Result = new TElBoxSharedLinkPermissions(FOwner);
		Result.assign(this);
		return Result;
	}

	protected final void clear()
	{
		FCanDownload = false;
		FCanPreview = false;
	}

	protected TElBoxSharedLink FOwner;
	protected boolean FCanDownload;
	protected boolean FCanPreview;

	protected final void load(TElJsonObject AValue, boolean AUpdate)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (AValue != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "TElBoxSharedLinkPermissions", "Load", "Data: " + AValue.getText());
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBBoxDataStorage", "TElBoxSharedLinkPermissions", "Load", "Update: " + SBUtils.sbBoolToStr(AUpdate));
		}
		// Without update both flags fall back to false when their keys are absent; with update
		// they keep their current values.
		if (!(AUpdate))
		{
			clear();
		}
		FCanDownload = AValue.getBooleanValue("can_download", FCanDownload);
		FCanPreview = AValue.getBooleanValue("can_preview", FCanPreview);
	}

	// Property accessors

	public boolean getCanDownload()
	{
		return FCanDownload;
	}

	public boolean getCanPreview()
	{
		return FCanPreview;
	}
}
