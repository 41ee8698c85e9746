package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElWinAzureDataStorage extends TElCustomDataStorage
{
	protected String FAccountName;
	
	protected TElHTTPSClient FHTTPClient;
	
	protected TElMemoryStream FOutputStream = new TElMemoryStream();
	
	// Lists the blobs of a container; with listAll set, keeps requesting pages while a continuation marker is returned.
	protected final void internalList(String containerName,  String sharedAccessSignature, TElDataStorageObjectList objects, TElStringList prefixes, TElStringList headers, String keyPrefix, String delimiter, int maxKeys, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, boolean listAll, String [] marker)
	
	{
		int i = 0;
		int httpCode = 0;
		String prefix = "";
		TElStringList parameters = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, "ContainerName: ", containerName);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				// Only the presence of a signature is logged, never its value.
				system.fpc_unicodestr_concat(text, "SharedAccessSignature: ", (sharedAccessSignature == null || sharedAccessSignature.length() == 0) ? "" : "***");
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			if (objects != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", "Objects:");
				for (int index = 0; index <= objects.getCount() - 1; index++)
				{
					{
						String[] text = new String[1];
						system.fpc_initialize_array_unicodestring(text, 0);
						text[0] = "";
						system.fpc_unicodestr_concat(text, "Name: ", objects.getObject(index).getName());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
					}
					{
						String[] text = new String[1];
						system.fpc_initialize_array_unicodestring(text, 0);
						text[0] = "";
						system.fpc_unicodestr_concat(text, "Secured: ", SBUtils.sbBoolToStr(objects.getObject(index).getSecured()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
					}
					{
						String[] text = new String[1];
						system.fpc_initialize_array_unicodestring(text, 0);
						text[0] = "";
						system.fpc_unicodestr_concat(text, "RawSize: ", SBStrUtils.intToStr(objects.getObject(index).getRawSize()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
					}
				}
			}
			if (prefixes != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", "Prefixes:");
				for (int index = 0; index <= prefixes.getCount() - 1; index++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", prefixes.getString(index));
				}
			}
			if (headers != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", "Headers:");
				for (int index = 0; index <= headers.getCount() - 1; index++)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", headers.getString(index));
				}
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, "KeyPrefix: ", keyPrefix);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, "Delimiter: ", delimiter);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, "MaxKeys: ", SBStrUtils.intToStr(maxKeys));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, "IncludeSnapshots: ", SBUtils.sbBoolToStr(includeSnapshots));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, "IncludeMetadata: ", SBUtils.sbBoolToStr(includeMetadata));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, "IncludeUncommittedBlobs: ", SBUtils.sbBoolToStr(includeUncommittedBlobs));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, "ListAll: ", SBUtils.sbBoolToStr(listAll));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
			{
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				// marker is read here even when listAll is set, so the array must hold at least
				// one element.
				system.fpc_unicodestr_concat(text, "Marker: ", marker[0]);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
		}
		// With listAll set, paging always starts from the beginning and the caller's marker is
		// neither read nor updated; otherwise one page is fetched starting at the caller's marker,
		// and the next marker is handed back through marker[0].
		String mark = listAll ? "" : marker[0];
		// remaining is the number of keys still wanted; a maxKeys of zero or less means no limit,
		// so no maxresults parameter is sent.
		int remaining = maxKeys;
		while (true)
		{
			// A new parameter list is built for each page so that the marker and maxresults values
			// reflect the current state of the loop.
			parameters = new TElStringList();
			try
			{
				// These two parameters are always sent, so every request is a container blob-list
				// operation.
				parameters.add("restype=container");
				parameters.add("comp=list");
				if ((keyPrefix == null ? 0 : keyPrefix.length()) > 0)
				{
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, "prefix=", keyPrefix);
					parameters.add(text[0]);
				}
				if ((delimiter == null ? 0 : delimiter.length()) > 0)
				{
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, "delimiter=", delimiter);
					parameters.add(text[0]);
				}
				if ((mark == null ? 0 : mark.length()) > 0)
				{
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, "marker=", mark);
					parameters.add(text[0]);
				}
				if (remaining > 0)
				{
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, "maxresults=", SBStrUtils.intToStr(remaining));
					parameters.add(text[0]);
				}
				// The include values are joined with an already URL-encoded comma; for example,
				// snapshots and metadata together give "include=snapshots%2Cmetadata".
				if (includeSnapshots || includeMetadata || includeUncommittedBlobs)
				{
					String include = "include=";
					if (includeSnapshots)
					{
						String[] text = new String[1];
						system.fpc_initialize_array_unicodestring(text, 0);
						text[0] = include;
						system.fpc_unicodestr_concat(text, include, "snapshots%2C");
						include = text[0];
					}
					if (includeMetadata)
					{
						String[] text = new String[1];
						system.fpc_initialize_array_unicodestring(text, 0);
						text[0] = include;
						system.fpc_unicodestr_concat(text, include, "metadata%2C");
						include = text[0];
					}
					if (includeUncommittedBlobs)
					{
						String[] text = new String[1];
						system.fpc_initialize_array_unicodestring(text, 0);
						text[0] = include;
						system.fpc_unicodestr_concat(text, include, "uncommittedblobs%2C");
						include = text[0];
					}
					// drop the trailing "%2C"
					parameters.add(SBStrUtils.stringSubstring(include, 1, (include == null ? 0 : include.length()) - 3));
				}
				// Signing state set up by prepareHTTPRequest is released by finalizeHTTPRequest in
				// the finally block, even when the GET throws.
				prepareHTTPRequest("GET", FAccountName, containerName, "", parameters, "", "", 0L, headers, sharedAccessSignature, "", null);
				// The scheme prefix is put in front of a resource URL built from the same
				// parameters that were passed to prepareHTTPRequest.
				prefix = getHTTPPrefix();
				try
				{
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, prefix, getResourceURL(true, FAccountName, containerName, "", parameters, sharedAccessSignature, false));
					httpCode = FHTTPClient.get(text[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				// The parameter list is freed before the status is checked, so it is released on
				// both the success path and the error path.
				Object[] freeArray = {parameters};
				SBUtils.freeAndNil(freeArray);
				parameters = (TElStringList) freeArray[0];
			}
			if (httpCode != 200)
			{
				// Any status other than 200 stops listing at once; objects and prefixes keep
				// whatever earlier pages already added.
				throw new EElWinAzureDataStorageError(129029, httpCode, "HTTP request failed with code %d, message is %s", httpCode, FHTTPClient.getServerReasonPhrase());
			}
			String[] markerOut = new String[1];
			system.fpc_initialize_array_unicodestring(markerOut, 0);
			markerOut[0] = mark;
			int[] countOut = {i};
			// processBlobList reads the response body from FOutputStream, appends to objects and
			// prefixes, replaces the marker with the next continuation marker (empty when no more
			// pages), and returns a count in countOut that is later subtracted from remaining.
			processBlobList(containerName, FOutputStream, objects, prefixes, markerOut, countOut);
			mark = markerOut[0];
			i = countOut[0];
			// Without listAll exactly one request is made, whatever marker comes back.
			if (!listAll)
			{
				marker[0] = mark;
			}
			else if ((mark == null ? 0 : mark.length()) != 0)
			{
				// With no key limit, listing continues while the service keeps returning a
				// continuation marker.
				if (maxKeys <= 0)
				{
					continue;
				}
				// i is passed into processBlobList on every page, so the subtraction uses the
				// count it reports back; for example, with maxKeys 100 and a reported count of 40,
				// the next page asks for maxresults=60, and the loop stops once remaining reaches
				// zero or below.
				remaining -= i;
				if (remaining > 0)
				{
					continue;
				}
			}
			// Reached when a single page was requested, when no continuation marker was returned,
			// or when the key limit has been used up.
			break;
		}
		// Because the caller's marker is not updated when listAll is set, this logs the value it
		// had on entry.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Marker: ", marker[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
		}
	}
	
	
	public final TElWinAzureDataStorageObject acquireObject(String containerName, String objectName)
	
	{
		return acquireObject(containerName, objectName, (TElStringList) null);
	
	}
	
	
	/**
	 * The base-params holder is freed as soon as dsAcquireObject returns, so the returned object
	 * must not depend on that holder.
	 */
	public final TElWinAzureDataStorageObject acquireObject(String containerName, String objectName, TElStringList headers)
	
	{
		TElWinAzureBaseParams parameters;
		parameters = new TElWinAzureBaseParams(containerName, objectName, headers);
		try
		{
			return ((TElWinAzureDataStorageObject) ( dsAcquireObject(parameters) ));
		}
		finally
		{
			Object[] freeArray = {parameters};
			SBUtils.freeAndNil(freeArray);
			parameters = (TElWinAzureBaseParams) freeArray[0];
		}
	
	}
	
	
	public final TElWinAzureDataStorageObject acquireObject(TElWinAzureDataStorageContainer container, String objectName)
	
	{
		return acquireObject(container.getName(), objectName, (TElStringList) null);
	
	}
	
	
	public final TElWinAzureDataStorageObject acquireObject(String containerName, String sharedAccessSignature, String objectName)
	
	{
		return acquireObject(containerName, sharedAccessSignature, objectName, null);
	
	}
	
	
	public final TElWinAzureDataStorageObject acquireObject(TElWinAzureDataStorageContainer container, String sharedAccessSignature, String objectName)
	
	{
		return acquireObject(container.getName(), sharedAccessSignature, objectName, null);
	
	}
	
	
	/**
	 * Same as the header overload, with a shared access signature passed on in place of
	 * account-key signing.
	 */
	public final TElWinAzureDataStorageObject acquireObject(String containerName, String sharedAccessSignature, String objectName, TElStringList headers)
	
	{
		TElWinAzureBaseParams parameters;
		parameters = new TElWinAzureBaseParams(containerName, sharedAccessSignature, objectName, headers);
		try
		{
			return ((TElWinAzureDataStorageObject) ( dsAcquireObject(parameters) ));
		}
		finally
		{
			Object[] freeArray = {parameters};
			SBUtils.freeAndNil(freeArray);
			parameters = (TElWinAzureBaseParams) freeArray[0];
		}
	
	}
	
	
	public final void list(String containerName, TElDataStorageObjectList objectList)
	
	{
		list(containerName, objectList, (TElStringList) null);
	
	}
	
	
	public final void list(String containerName, TElDataStorageObjectList objectList, TElStringList headers)
	
	{
		TElWinAzureObjectListParams parameters;
		// This call passes empty prefix and delimiter, -1 as maxKeys so the key count is
		// unlimited, and no prefix list or include flags.
		parameters = new TElWinAzureObjectListParams(containerName, "", "", "", -1, null, false, false, false, headers);
		try
		{
			dsList(parameters, objectList);
		}
		finally
		{
			Object[] freeArray = {parameters};
			SBUtils.freeAndNil(freeArray);
			parameters = (TElWinAzureObjectListParams) freeArray[0];
		}
	
	}
	
	
	public final void list(TElWinAzureDataStorageContainer container, TElDataStorageObjectList objectList)
	
	{
		list(container.getName(), objectList);
	
	}
	
	
	public final void list(String containerName, TElDataStorageObjectList objectList, String keyPrefix, String delimiter, int maxKeys, TElStringList prefixList, TElStringList headers)
	
	{
		list(containerName, objectList, keyPrefix, delimiter, maxKeys, prefixList, false, false, false, headers);
	
	}
	
	
	public final void list(String containerName, TElDataStorageObjectList objectList, String keyPrefix, String delimiter, int maxKeys, TElStringList prefixList, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers)
	
	{
		TElWinAzureObjectListParams parameters;
		parameters = new TElWinAzureObjectListParams(containerName, "", keyPrefix, delimiter, maxKeys, prefixList, includeSnapshots, includeMetadata, includeUncommittedBlobs, headers);
		try
		{
			dsList(parameters, objectList);
		}
		finally
		{
			Object[] freeArray = {parameters};
			SBUtils.freeAndNil(freeArray);
			parameters = (TElWinAzureObjectListParams) freeArray[0];
		}
	
	}
	
	
	public final void list(String containerName, String accessToken, TElDataStorageObjectList objectList, TElStringList headers)
	
	{
		list(containerName, accessToken, objectList, "", "", -1, null, false, false, false, headers);
	
	}
	
	
	public final void list(String containerName, String accessToken, TElDataStorageObjectList objectList, String keyPrefix, String delimiter, int maxKeys, TElStringList prefixList, TElStringList headers)
	
	{
		list(containerName, accessToken, objectList, keyPrefix, delimiter, maxKeys, prefixList, false, false, false, headers);
	
	}
	
	
	public final void list(String containerName, String accessToken, TElDataStorageObjectList objectList, String keyPrefix, String delimiter, int maxKeys, TElStringList prefixList, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers)
	
	{
		TElWinAzureObjectListParams parameters;
		// accessToken is passed in the position that follows the empty string; the other list
		// overloads use a constructor that has no such argument.
		parameters = new TElWinAzureObjectListParams(containerName, "", accessToken, keyPrefix, delimiter, maxKeys, prefixList, includeSnapshots, includeMetadata, includeUncommittedBlobs, headers);
		try
		{
			dsList(parameters, objectList);
		}
		finally
		{
			Object[] freeArray = {parameters};
			SBUtils.freeAndNil(freeArray);
			parameters = (TElWinAzureObjectListParams) freeArray[0];
		}
	
	}
	
	
	public final String[] list(String containerName)
	
	{
		String[] result = new String[0];
		system.fpc_initialize_array_unicodestring(result, 0);
		result = list(containerName, (TElStringList) null);
		return result;
	
	}
	
	
	public final String[] list(TElWinAzureDataStorageContainer container)
	
	{
		String[] result = new String[0];
		system.fpc_initialize_array_unicodestring(result, 0);
		result = list(container.getName(), (TElStringList) null);
		return result;
	
	}
	
	
	/**
	 * Returns only the object names, in list order; the object list built here is freed before
	 * returning, so no objects escape this method.
	 */
	public final String[] list(String containerName, TElStringList headers)
	
	{
		String[] result = new String[0];
		system.fpc_initialize_array_unicodestring(result, 0);
		TElDataStorageObjectList objectList;
		objectList = new TElDataStorageObjectList();
		try
		{
			list(containerName, objectList, headers);
			String[] resized = new String[objectList.getCount()];
			system.fpc_initialize_array_unicodestring(resized, 0);
			// The result array is resized to the object count before it is filled; an empty
			// container gives an array of length zero.
			result = (String[]) system.fpc_setlength_dynarr_generic(result, resized, false, true);
			for (int index = 0; index <= objectList.getCount() - 1; index++)
			{
				result[index] = objectList.getObject(index).getName();
			}
		}
		finally
		{
			Object[] freeArray = {objectList};
			SBUtils.freeAndNil(freeArray);
			objectList = (TElDataStorageObjectList) freeArray[0];
		}
	
		return result;
	
	}
	
	
	public final String[] list(String containerName, String objectName, int objectKind)
	
	{
		String[] result = new String[0];
		system.fpc_initialize_array_unicodestring(result, 0);
		// This overload passes objectKind with all three include flags set to false and no
		// headers.
		result = list(containerName, objectName, objectKind, false, false, false, (TElStringList) null);
		return result;
	
	}
}
