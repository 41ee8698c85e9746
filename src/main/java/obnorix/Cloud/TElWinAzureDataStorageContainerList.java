/*
 * Keeps an ordered list of container entries, each built from a name, URL, modification time, ETag
 * and metadata, and each bound to the storage object given at construction. addContainer first
 * writes each incoming value as a debug line when a dumper with a nonzero level is installed. It
 * then creates a container, fills its fields and appends it. getContainer and getCount give
 * indexed read access, while clearContainers and Destroy empty the list and then release it.
 */
package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElWinAzureDataStorageContainerList extends TSBBaseObject
{
	protected TElWinAzureDataStorage FStorage;
	/**
	 * Created as part of field initialization, so the list exists under either constructor until
	 * Destroy releases it.
	 */
	protected ArrayList FContainers = new ArrayList();

	public final TElWinAzureDataStorageContainer getContainer(int index)
	{
		// The index is handed straight to the list and the entry is cast back, so index range
		// handling is whatever ArrayList.getItem does.
		return (TElWinAzureDataStorageContainer) FContainers.getItem(index);
	}

	public final int getCount()
	{
		return FContainers.getCount();
	}

	protected final void addContainer(String name, String url, Date lastModified, String eTag, TElStringList metadata)
	{
		// Logging is skipped when no dumper is installed or its level ordinal is 0. The container
		// is added in every case.
		if (SBDumper.Dumper != null)
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] nameText = new String[1];
				system.fpc_initialize_array_unicodestring(nameText, 0);
				nameText[0] = "";
				system.fpc_unicodestr_concat(nameText, "Name: ", name);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", nameText[0]);
				String[] urlText = new String[1];
				system.fpc_initialize_array_unicodestring(urlText, 0);
				urlText[0] = "";
				system.fpc_unicodestr_concat(urlText, "URL: ", url);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", urlText[0]);
				String[] lastModifiedText = new String[1];
				system.fpc_initialize_array_unicodestring(lastModifiedText, 0);
				lastModifiedText[0] = "";
				system.fpc_unicodestr_concat(lastModifiedText, "LastModified: ", SBDateUtils.dateTimeToString(lastModified));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", lastModifiedText[0]);
				String[] eTagText = new String[1];
				system.fpc_initialize_array_unicodestring(eTagText, 0);
				eTagText[0] = "";
				system.fpc_unicodestr_concat(eTagText, "ETag: ", eTag);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", eTagText[0]);
				// A null metadata list writes no "Metadata:" header at all. An empty list writes
				// the header and no entries.
				if (metadata != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", "Metadata:");
					for (int i = 0, stop = metadata.getCount() - 1; i <= stop; i++)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorageContainerList", "AddContainer", metadata.getString(i));
				}
			}
		}
		// Every entry shares this list's FStorage, which is null when the no-argument constructor
		// was used.
		TElWinAzureDataStorageContainer container = new TElWinAzureDataStorageContainer(FStorage);
		container.FName = name;
		container.FAddress = url;
		container.FLastModified = lastModified;
		container.FETag = eTag;
		container.FMetadata.assign(metadata);
		// Entries are appended, so a newly added container is always at index getCount() - 1.
		FContainers.add_2(container);
	}

	protected final void clearContainers()
	{
		FContainers.clear();
	}

	public TElWinAzureDataStorageContainerList()
	{
		super();
	}

	public TElWinAzureDataStorageContainerList(TElWinAzureDataStorage storage)
	{
		// this() runs the base constructor before the storage reference is stored.
		this();
		FStorage = storage;
	}

	public void Destroy()
	{
		// The entries are cleared before the list itself is released.
		clearContainers();
		// freeAndNil takes the reference through a one-element slot
		Object[] containersRef = {FContainers};
		SBUtils.freeAndNil(containersRef);
		// The slot value is written back so the field matches whatever freeAndNil left in the
		// slot.
		FContainers = (ArrayList) containersRef[0];
		super.Destroy();
	}

    static
    {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
