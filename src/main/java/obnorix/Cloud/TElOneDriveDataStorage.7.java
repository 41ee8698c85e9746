package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElOneDriveDataStorage extends TElCustomDataStorage 
{
	protected TElStringList FDrives = new TElStringList();

	protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
	protected long FProxyProcessed;
	protected long FProxyTotal;

	protected TElHTTPSClient FHttpClient;

	/**
	 * Index is passed straight to the drive list without a range check, and the stored object is
	 * cast to TElOneDriveDrive.
	 */
	public final TElOneDriveDrive getDrive(int Index)
	{
		return (TElOneDriveDrive)(FDrives.getObject(Index));
	}

	public final int getDriveCount()
	{
		return FDrives.getCount();
	}

	protected final void handleProxyAfterRead(TObject Sender, long ActualCount)
	{
		// Progress is reported with the count as it stood before this chunk, and only then is the
		// chunk added, so each event lags one chunk behind.
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed = (FProxyProcessed + ActualCount);
	}

	protected final void handleProxyAfterWrite(TObject Sender, long ActualCount)
	{
		// A total of -1 means the size is not yet known, so it is read from the HTTP client's
		// content length on the first write callback only; later callbacks reuse the cached value.
		if (FProxyTotal == -1)
		{
			FProxyTotal = FHttpClient.getContentLength();

			// report start of transmission
			
			if (FProxyProcessed == 0)
			{
				reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
			}
		}


		// The running count is updated before reporting, so each event carries the total including
		// this chunk. For example, with 1000 bytes total and chunks of 400 and 600, the events
		// report 0, 400 and 1000.
		FProxyProcessed = FProxyProcessed + ActualCount;

		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * Decides whether a folder is retained by delegating to the folder's own drive. This method
	 * logs the folder's fields at debug level first.
	 */
	protected final boolean isRetainedFolder(TElOneDriveFolder Folder)
	{
		boolean Result;

		// Diagnostic output is built only when a dumper exists and its level is above the lowest
		// ordinal, so the string concatenations cost nothing when logging is off.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Folder != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder DriveID: " + Folder.getDriveID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder ID: " + Folder.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder Description: " + Folder.getDescription());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
			}
		}



		Result = false;

		// Only a root folder can be retained, and only when at least one drive is registered.
		// Non-root folders, a null folder and an empty drive list all yield false without asking
		// any drive.
		if (Folder != null && Folder.FRoot && getDriveCount() != 0)
		{
			TElOneDriveDrive drive = Folder.getDrive();
			// A root folder with no drive attached is treated as not retained rather than raising
			// an error.
			if (drive != null)
			{
				Result = drive.isRetainedlFolder(Folder);
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "IsRetainedFolder", "Result: " + SBUtils.sbBoolToStr(Result));
			}
		}

		return Result;
	}

	/**
	 * Lists every object in the folder into List. A null folder falls back to the storage-wide
	 * list instead of a per-folder query.
	 */
	protected final void listAll(TElOneDriveFolder Folder, TElDataStorageObjectList List)
	{
		TElOneDriveListParams Params;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Folder != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder DriveID: " + Folder.getDriveID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder ID: " + Folder.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Description: " + Folder.getDescription());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
			}
		}

		if (Folder != null)
		{
			// The empty third argument distinguishes this call from listFolders, which passes a
			// non-empty value with the same drive and folder IDs.
			Params = new TElOneDriveListParams(Folder.getDriveID(), Folder.getID(), SBStrUtils.EmptyString);
			try
			{
				dsList(Params, List);
			}
			finally
			{
				// freeAndNil takes a one-element array so it can clear the caller's reference. The
				// local is reassigned from the array so it ends up null even if dsList throws.
				Object[] ParamsRef = {Params};
				SBUtils.freeAndNil(ParamsRef);
				Params = (TElOneDriveListParams)ParamsRef[0];
			}
		}
		else
		{
			list(List);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			// List may be null here, so the object dump is guarded separately from the dumper
			// check.
			if (List != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Objects:");

				int i = 0;

				// The bound is fixed once before the loop, so an empty list runs zero iterations
				// (stop is -1).
				for (int stop=List.getCount()-1, index=i; index<=stop; index++)
				{
					i = index;
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Name: " + List.getObject(i).getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "Secured: " + SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListAll", "RawSize: " + SBStrUtils.intToStr(List.getObject(i).getRawSize()));
				}
			}
		}
	}

	/**
	 * Same flow as listAll, but it passes a non-empty third parameter to the list request; a null
	 * folder again falls back to list.
	 */
	protected final void listFolders(TElOneDriveFolder Folder, TElDataStorageObjectList List)
	{
		TElOneDriveListParams Params;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Folder != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder DriveID: " + Folder.getDriveID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder ID: " + Folder.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Description: " + Folder.getDescription());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder ChildCount: " + SBStrUtils.intToStr(Folder.getChildCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Root: " + SBUtils.sbBoolToStr(Folder.getRoot()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Folder Special: " + SBUtils.sbBoolToStr(Folder.getSpecial()));
			}
		}

		if (Folder != null)
		{
			Params = new TElOneDriveListParams(Folder.getDriveID(), Folder.getID(), "folder ne null");
			try
			{
				dsList(Params, List);
			}
			finally
			{
			Object[] ParamsRef = {Params};
			SBUtils.freeAndNil(ParamsRef);
			Params = (TElOneDriveListParams)ParamsRef[0];
			}
		}
		else
		{
			list(List);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (List != null)
			{
			 	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Objects:");

				int i = 0;

				for (int stop=List.getCount()-1, index=i; index<=stop; index++)
				{
					i = index;
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Name: " + List.getObject(i).getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "Secured: " + SBUtils.sbBoolToStr(List.getObject(i).getSecured()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ListFolders", "RawSize: " + SBStrUtils.intToStr(List.getObject(i).getRawSize()));
				}
			}
		}
	}
}
