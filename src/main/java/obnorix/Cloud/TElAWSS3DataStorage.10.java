package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	protected TElHTTPSClient FHTTPClient;
	protected TElMemoryStream FOutputStream;
	protected boolean FUseVersion4Signatures;
	protected int FVersion4SignatureHashAlgorithm;
	
	/**
	* Sets the notification configuration associated with
	* the bucket.
	* 
	* @param bucket The bucket to update.
	* @param topics The topics to notify.
	* @param events The events, one for each topic.
	*/
	public final void setBucketNotificationConfiguration(TElAWSS3DataStorageBucket bucket, TElStringList topics, TElStringList events)
	{
		// Passing null sends no extra headers.
		setBucketNotificationConfiguration(bucket.getName(), topics, events, null);
	}
	/**
	* Sets the notification configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket to update.
	* @param topics The topics to notify.
	* @param events The events, one for each topic.
	* @param headers A list of headers to send to the server.
	*/
	public final void setBucketNotificationConfiguration(String bucket, TElStringList topics, TElStringList events, TElStringList headers)
	{
		// Topics and events are paired by index, so the two lists must have the same count. Any
		// mismatch is rejected before a request is made.
		if (events.getCount() != topics.getCount())
			throw new EElAWSS3DataStorageError(129037, "Bad notification configuration");
		String confXML = "";
		if (topics.getCount() > 0)
		{
			int i = topics.getCount() - 1;
			
			confXML = "<NotificationConfiguration>";
			if (i >= 0)
			{
				int index = -1;
				// Runs for index 0 through count-1, emitting one TopicConfiguration per pair.
				// Topic and event strings are inserted as given.
				do
				{
					++index;
					confXML = confXML + "<TopicConfiguration>";
					confXML = confXML + "<Topic>" + topics.getString(index) + "</Topic>";
					confXML = confXML + "<Event>" + events.getString(index) + "</Event>";
					confXML = confXML + "</TopicConfiguration>";
				}
				while (i > index);
			}
			confXML = confXML + "</NotificationConfiguration>";
		}
		else
			confXML = "<NotificationConfiguration />";
		
		// The signed hash is taken over confXML exactly as sent below. Any change to the body
		// after this line would make the signature not match.
		prepareHTTPRequest("PUT", bucket, "/", "?notification", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, confXML), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.put(composeResourceURL(url, bucket, "/", "?notification"), confXML);
		}
		finally
		{
			// The request state is finalized whether or not the PUT throws, so the next call
			// starts clean.
			finalizeHTTPRequest();
		}
		// Only 200 counts as success here. Any other status becomes a server error.
		if (httpResult != 200)
			raiseServerError(httpResult);
	}
	
	
	/**
	* Retrieves the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The bucket to query.
	* @param indexSuffix Receives the Suffix for a root object name.
	* @param errorKey Receives the name of the error object.
	*/
	public final void getBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket, TSBString indexSuffix, TSBString errorKey)
	{
		getBucketWebSiteConfiguration(bucket.getName(), indexSuffix, errorKey, null);
	}
	/**
	* Retrieves the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket to query.
	* @param indexSuffix Receives the Suffix for a root object name.
	* @param errorKey Receives the name of the error object.
	*/
	public final void getBucketWebSiteConfiguration(String bucket, TSBString indexSuffix, TSBString errorKey)
	{
		getBucketWebSiteConfiguration(bucket, indexSuffix, errorKey, null);
	}
	/**
	* Retrieves the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket to query.
	* @param indexSuffix Receives the Suffix for a root object name.
	* @param errorKey Receives the name of the error object.
	* @param headers A list of headers to send to the server.
	*/
	public final void getBucketWebSiteConfiguration(String bucket, TSBString indexSuffix, TSBString errorKey, TElStringList headers)
	{
		// A GET has no body, so the hash of empty data is signed.
		prepareHTTPRequest("GET", bucket, "/", "?website", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.get(composeResourceURL(url, bucket, "/", "?website"));
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (httpResult != 200)
			raiseServerError(httpResult);
		// Both outputs are cleared first, so a missing IndexDocument or ErrorDocument element
		// leaves an empty string rather than a stale value.
		TSBString.assign("").fpcDeepCopy(indexSuffix);
		TSBString.assign("").fpcDeepCopy(errorKey);
		
		TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
        try
        {
			// FOutputStream holds the response body; it is rewound before parsing.
			FOutputStream.setPosition(0);
			xmlDoc.loadFromStream(FOutputStream, false, (short) 4, "utf-8", false);
			// A body whose root element is not WebsiteConfiguration raises error 129035 instead of
			// yielding empty results.
			if (SBStrUtils.compareStr(xmlDoc.getDocumentElement().getLocalName(), "WebsiteConfiguration") != 0)
				throw new EElAWSS3Error(129035, "Unexpected message");
			TElXMLDOMNode xmlNode = xmlDoc.getDocumentElement().findNode("IndexDocument");
			if (xmlNode != null)
				TSBString.assign(SBAWSDataStorage.getNodeInnerXML(xmlNode.findNode("Suffix"))).fpcDeepCopy(indexSuffix);
			xmlNode = xmlDoc.getDocumentElement().findNode("ErrorDocument");
			if (xmlNode != null)
				TSBString.assign(SBAWSDataStorage.getNodeInnerXML(xmlNode.findNode("Key"))).fpcDeepCopy(errorKey);
		}
        finally
        {
            // freeAndNil takes an array slot so it can clear the reference. The cleared value is
            // copied back into xmlDoc.
            Object[] tempVar = {xmlDoc};
            SBUtils.freeAndNil(tempVar);
            xmlDoc = (TElXMLDOMDocument)tempVar[0];
        }
	}
	
	
	/**
	* Modifies a web site configuration associated with a bucket.
	* 
	* @param bucket The bucket to update.
	* @param indexSuffix The Suffix for a root object name.
	* @param errorKey The name of the error object.
	*/
	public final void setBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket, String indexSuffix, String errorKey)
	{
		setBucketWebSiteConfiguration(bucket.getName(), indexSuffix, errorKey, null);
	}
	/**
	* Modifies a web site configuration associated with a bucket.
	* 
	* @param bucket The name of the bucket to update.
	* @param indexSuffix The Suffix for a root object name.
	* @param errorKey The name of the error object.
	*/
	public final void setBucketWebSiteConfiguration(String bucket, String indexSuffix, String errorKey)
	{
		setBucketWebSiteConfiguration(bucket, indexSuffix, errorKey, null);
	}
	/**
	* Modifies a web site configuration associated with a bucket.
	* 
	* @param bucket The name of the bucket to update.
	* @param indexSuffix The Suffix for a root object name.
	* @param errorKey The name of the error object.
	* @param headers A list of headers to send to the server.
	*/
	public final void setBucketWebSiteConfiguration(String bucket, String indexSuffix, String errorKey, TElStringList headers)
	{
		String websiteXML = "";

		// The body is hashed in full before sending, so the document is completed first.
		// indexSuffix and errorKey are inserted as given.
		websiteXML = "<WebsiteConfiguration xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">";
		websiteXML = websiteXML + "<IndexDocument>";
		websiteXML = websiteXML + "<Suffix>" + indexSuffix + "</Suffix>";
		websiteXML = websiteXML + "</IndexDocument>";
		websiteXML = websiteXML + "<ErrorDocument>";
		websiteXML = websiteXML + "<Key>" + errorKey + "</Key>";
		websiteXML = websiteXML + "</ErrorDocument>";
		websiteXML = websiteXML + "</WebsiteConfiguration>";
		
		prepareHTTPRequest("PUT", bucket, "/", "?website", "", "", SBAWSDataStorage.calculateStringHash(FVersion4SignatureHashAlgorithm, websiteXML), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.put(composeResourceURL(url, bucket, "/", "?website"), websiteXML);
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (httpResult != 200)
			raiseServerError(httpResult);
	}
	

	/**
	* Removes the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The bucket whose configuration is removed.
	*/
	public final void deleteBucketWebSiteConfiguration(TElAWSS3DataStorageBucket bucket)
	{
		deleteBucketWebSiteConfiguration(bucket.getName(), null);
	}
	/**
	* Removes the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket whose configuration is removed.
	*/
	public final void deleteBucketWebSiteConfiguration(String bucket)
	{
		deleteBucketWebSiteConfiguration(bucket, null);
	}
	/**
	* Removes the web site configuration associated with
	* the bucket.
	* 
	* @param bucket The name of the bucket whose configuration is removed.
	* @param headers A list of headers to send to the server.
	*/
	public final void deleteBucketWebSiteConfiguration(String bucket, TElStringList headers)
	{
		prepareHTTPRequest("DELETE", bucket, "/", "?website", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.delete(composeResourceURL(url, bucket, "/", "?website"));
		}
		finally
		{
			finalizeHTTPRequest();
		}
		// A DELETE is accepted with either 200 or 204; other statuses raise.
		if (httpResult != 200 && httpResult != 204)
			raiseServerError(httpResult);
	}
	
	/**
	* Returns available buckets list.
	* 
	* @param items Output parameter that receives buckets list.
	*/
	public final void listBuckets(TElStringList items)
	{
		listBuckets(items, null);
	}
	/**
	* Returns available buckets list.
	* 
	* @param items Output parameter that receives buckets list.
	* @param headers Additional headers to be sent to the server.
	*/
	public final void listBuckets(TElStringList items, TElStringList headers)
	{
		// An empty bucket name with path "/" addresses the service root, which lists the caller's
		// buckets.
		prepareHTTPRequest("GET", "", "/", "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.get(composeResourceURL(url, "", "/", ""));
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (httpResult != 200)
			raiseServerError(httpResult);
		// The parsed list is temporary and freed afterwards. Only names are copied, and they are
		// appended to items without clearing it first.
		TElAWSS3DataStorageBucketList bucketList = new TElAWSS3DataStorageBucketList(this);
        try
        {
			processBucketList(FOutputStream, bucketList);
			int first = 0, count = bucketList.getCount();
			for (int i = first; i < first + count; i++)
			{
				items.add(bucketList.getBucket(i).getName());
			}
		}
        finally
        {
            Object[] tempVar = {bucketList};
            SBUtils.freeAndNil(tempVar);
            bucketList = (TElAWSS3DataStorageBucketList)tempVar[0];
        }
	}
	
	/**
	* Returns available buckets list.
	* 
	* @param items Output parameter that receives buckets list.
	*/
	public final void listBuckets(TElAWSS3DataStorageBucketList items)
	{
		listBuckets(items, null);
	}
	/**
	* Returns available buckets list.
	* 
	* @param items Output parameter that receives buckets list.
	* @param headers Additional headers to be sent to the server.
	*/
	public final void listBuckets(TElAWSS3DataStorageBucketList items, TElStringList headers)
	{
		prepareHTTPRequest("GET", "", "/", "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		int httpResult = 0;
		try
		{
			httpResult = FHTTPClient.get(composeResourceURL(url, "", "/", ""));
		}
		finally
		{
			finalizeHTTPRequest();
		}
		if (httpResult != 200)
			raiseServerError(httpResult);
		// Buckets are parsed straight into the caller's list, so the caller owns the resulting
		// entries.
		processBucketList(FOutputStream, items);
	}
	

	/**
	* Returns available buckets list.
	* 
	* @return Buckets list.
	*/
	public final String[] listBuckets()
	{
		String[] result = new String[0];
		
		TElStringList bl = new TElStringList();
        try
        {
			listBuckets(bl);
			// The result is sized to the number of names returned. An empty bucket list gives a
			// zero-length array, not null.
			String[] newResult = new String[bl.getCount()];
			system.fpc_initialize_array_unicodestring(newResult, 0);
			result = (String[]) system.fpc_setlength_dynarr_generic(result, newResult, false, true);
			int first = 0, count = bl.getCount();
			for (int i = first; i < first + count; i++)
			{
				result[i] = bl.getString(i);
			}
		}
        finally
        {
            Object[] tempVar = {bl};
            SBUtils.freeAndNil(tempVar);
            bl = (TElStringList)tempVar[0];
        }
		return result;
	}
	
	/**
	* Performs common part of objects listing. Lists all objects in one call or splits operation into parts.
	* 
	* @param bucket The name of the bucket to list.
	* @param items Receives information about all available in 'bucket' objects.
	* @param subdirs Receives information about all available subdirectories in 'bucket'.
	* @param headers A list of headers to send to the server.
	* @param prefix Specifies a prefix in the key name.
	* @param delimiter A delimiter is required for objects under sub-directories.
	* @param maxKeys A maximum number of keys (objects) for listing operation.
	* @param listAll If True - requests are repeated while the server returns a marker.
	* @param pRaiseOnError If True - exception will be raised on error.
	* @param pagedDSMode If True - the response is not parsed into the lists.
	* @param marker Should be filled with actual value, returned by prior operation; receives the next marker.
	* @return The HTTP status code of the last request.
	*/
	protected final int internalList(String bucket, TElDataStorageObjectList items, TElStringList subdirs, TElStringList headers, String prefix, String delimiter, int maxKeys, boolean listAll, boolean pRaiseOnError, boolean pagedDSMode, TSBString marker)
	{
		int httpResult = 0;
		int keyCount = 0;
		String mrk = "";
		String url = "";
		boolean useQuery = false;
		
        // Debug output is produced only when a dumper exists and its level is non-zero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "BucketName: " + bucket);
            if (headers != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "Headers:");
                int first = 0, count = headers.getCount();
                for (int i = first; i < first + count; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", headers.getString(i));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "KeyPrefix: " + prefix);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "Delimiter: " + delimiter);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "MaxKeys: " + SBStrUtils.intToStr(maxKeys));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "ListAll: " + SBUtils.sbBoolToStr(listAll));
        }

		// With listAll the incoming marker is ignored, so listing starts from the first key.
		// Otherwise it resumes after the marker the caller passed.
		if (!listAll)
			mrk = TSBString.assign(marker);
		// A query string is built when any of prefix, incoming marker or maxKeys is set. In that
		// case "prefix=" and "delimiter=" are always sent, even when empty.
		useQuery = (prefix != null ? prefix.length() : 0) > 0 || (mrk != null ? mrk.length() : 0) > 0 || maxKeys > 0;
		// keysLeft starts at maxKeys. A value of 0 or less sends no "max-keys" parameter and
		// leaves the page size to the server.
		int keysLeft = maxKeys;
		do
		{
			String query = "";
			if (useQuery)
			{
				query = "";
				query = query + "prefix=" + SBEncoding.urlEncode(prefix) + "&";
			}
			if (useQuery)
			{
				query = query + "delimiter=" + SBEncoding.urlEncode(delimiter) + "&";
			}
			if ((mrk != null ? mrk.length() : 0) > 0)
			{
				query = query + "marker=" + SBEncoding.urlEncode(mrk) + "&";
			}
			if (keysLeft > 0)
			{
				query = query + "max-keys=" + SBStrUtils.intToStr(keysLeft) + "&";
			}
			// turn the trailing "&" of the parameter list into a leading "?"
			if ((query != null ? query.length() : 0) > 0)
			{
				// For example, "prefix=a&max-keys=5&" becomes "?prefix=a&max-keys=5".
				query = "?" + SBStrUtils.stringSubstring(query, 1, (query != null ? query.length() : 0) - 1);
			}
			// Each page is signed afresh, because a new marker changes the request.
			prepareHTTPRequest("GET", bucket, "/", "", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
			// The query is joined to the bucket as a path, for example "/?prefix=a&".
			if ((query != null ? query.length() : 0) > 0)
				query = "/" + query;
			String url2 = getHTTPPrefix();
			try
			{
				url = composeResourceURL(url2, bucket, query, "");
				httpResult = FHTTPClient.get(url);
			}
			finally
			{
				// url is released even when the GET throws, and finalizeHTTPRequest always runs
				// after it.
				String[] urlRef = {url};
				SBUtils.releaseString(urlRef);
				url = urlRef[0];
				finalizeHTTPRequest();
			}
			// When pRaiseOnError is false, a failed status is still returned and processing goes
			// on with whatever body was received.
			if (httpResult != 200 && pRaiseOnError)
				raiseServerError(httpResult);
			// In paged mode the body stays unparsed in FOutputStream for the caller, and marker is
			// left unchanged.
			if (pagedDSMode)
				break;
			String[] markerRef = {mrk};
			int[] keyCountRef = {keyCount};
			// This appends to items and subdirs, and replaces mrk with the next marker from the
			// response. An empty marker means the last page.
			processObjectList(bucket, FOutputStream, items, subdirs, markerRef, keyCountRef);
			mrk = markerRef[0];
			keyCount = keyCountRef[0];
			// Without listAll exactly one request is made, and the next marker is handed back
			// through marker so the caller can continue.
			if (!listAll)
			{
				TSBString.assign(mrk).fpcDeepCopy(marker);
				break;
			}
			if ((mrk != null ? mrk.length() : 0) == 0)
				break;
			// keysLeft starts equal to maxKeys, so with a positive maxKeys this subtraction
			// reaches 0 after the first page and the loop ends there.
			if (maxKeys > 0)
			{
				keysLeft = keysLeft - maxKeys;
				if (keysLeft <= 0)
					break;
			}
		}
		while (true);
	
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (items != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "Objects:");
                int first = 0, count = items.getCount();
                for (int i = first; i < first + count; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", items.getObject(i).getName());
                }
            }

            if (subdirs != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", "" + "Prefixes:");
                int first = 0, count = subdirs.getCount();
                for (int i = first; i < first + count; i++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", subdirs.getString(i));
                }
            }

            // In listAll mode marker is never written, so this logs the value the caller passed
            // in.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "InternalList", TSBString.assign(TSBString.plus("Marker: ", marker)));
        }

		return httpResult;
	}
	
}
