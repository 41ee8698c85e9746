package obnorix.Cloud;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPCommon.TElHTTPUtils;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
    protected TElHTTPSClient FHTTPClient;
    protected TElStringList FAWSHeaders;
    protected boolean FUseVersion4Signatures;

    protected final void getObjectInfo(String aBucketName, String aKey, TElStringList aHeaders, TElStringList aMetadata, String[] aContentType, String[] aContentDisposition, String[] aContentEncoding, String[] aETag, java.util.Date[] aLastModified, long[] aSize, byte[][] aPlainSecMetadata)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "BucketName: " + aBucketName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "Key: " + aKey);
            if (aHeaders != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "Headers:");
                int i = -1;
                int stop = aHeaders.getCount() - 1;
                if (stop >= 0)
                {
                    do
                    {
                        i++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", aHeaders.getString(i));
                    }
                    while (!(i == stop));
                }
            }

        }

        // The output starts empty, so callers get an empty array rather than stale data when there
        // is no embedded metadata or the object is read over HTTP.
        aPlainSecMetadata[0] = SBUtils.emptyArray();
        String LEscapedKey = encodeKey(aKey);
        // In embedded-metadata mode the object info comes from the embedded secure metadata read.
        // Otherwise a HEAD or ranged GET request fills the response headers that are parsed below.
        if (!(FEmbeddedMetadataMode))
        {
            String LRange = "";
            TElStringList LHeaders = new TElStringList();
            try
            {
                if (aHeaders != null)
                {
                    int i = -1;
                    int stop = aHeaders.getCount() - 1;
                    if (stop >= 0)
                    {
                        do
                        {
                            i++;
                            LHeaders.add(aHeaders.getString(i));
                        }
                        while (!(i == stop));
                    }

                }

                // Without HEAD requests, a GET for the first byte only is used to obtain the headers
                if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
                {
                    // A range of bytes=0-0 asks for at most one byte, so the GET returns the
                    // object's headers without downloading its body.
                    LRange = "Range: " + "bytes=0-0";
                    LHeaders.add(LRange);
                    prepareHTTPRequest("GET", aBucketName, LEscapedKey, "", "", "", getEmptyDataV4SigHash(), LHeaders, FUseVersion4Signatures, null);
                }
                else
                    prepareHTTPRequest("HEAD", aBucketName, LEscapedKey, "", "", "", getEmptyDataV4SigHash(), LHeaders, FUseVersion4Signatures, null);
            }
            finally
            {
                // LHeaders is freed as soon as prepareHTTPRequest returns. This assumes the
                // request preparation has already consumed the header lines it needs.
                SBUtils.freeAndNil(new Object[]{LHeaders});
            }

            String LHTTPPrefix = getHTTPPrefix();
            int LResultCode = 0;
            try
            {
                if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
                    LResultCode = FHTTPClient.get(composeResourceURL(LHTTPPrefix, aBucketName, LEscapedKey, ""));
                else
                    LResultCode = FHTTPClient.head(composeResourceURL(LHTTPPrefix, aBucketName, LEscapedKey, ""));
            }
            finally
            {
                // finalizeHTTPRequest runs even when get or head throws, so the request state is
                // always cleaned up before the result code is checked.
                finalizeHTTPRequest();
            }

            // 206 is the normal reply to the one-byte ranged GET. 416 means the range could not be
            // satisfied, as happens for an empty object, but the headers still describe the
            // object, so it is not treated as an error.
            if ((LResultCode != 200) && (LResultCode != 206) && (LResultCode != 416))
                raiseServerError(LResultCode);
        }
        else
        {
            byte[] LPlainSecMetadata = SBUtils.emptyArray();
            // This uses a read with no condition. The date and the empty string passed here are
            // placeholders that the awsrNone condition leaves unused.
            TElAWSS3ObjectReadParams LParams = new TElAWSS3ObjectReadParams(aBucketName, aKey, TSBAWSS3ReadObjectCondition.awsrNone, new java.util.Date(), "", aHeaders, null);
            try
            {
                byte[][] LPlainSecMetadataRef = new byte[][]{LPlainSecMetadata};
                dsGetEmbSecMetadata(null, LParams, LPlainSecMetadataRef);
                LPlainSecMetadata = LPlainSecMetadataRef[0];
                // Only a non-empty result is copied into the output. A null or zero-length result
                // leaves the empty array set above.
                if ((LPlainSecMetadata != null ? LPlainSecMetadata.length : 0) > 0)
                    aPlainSecMetadata[0] = SBBufferUtils.cloneArray(LPlainSecMetadata);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{LParams});
            }

        }

        // Any entries the caller's list already held are discarded, so it ends up holding only the
        // metadata parsed from FAWSHeaders.
        aMetadata.clear();
        int i = -1;
        int stop = FAWSHeaders.getCount() - 1;
        if (stop >= 0)
        {
            do
            {
                i++;
                // Only headers with the user-metadata prefix become name=value entries. A header
                // without a ':' separator is skipped.
                if (SBStrUtils.stringStartsWith(FAWSHeaders.getString(i), "x-amz-meta-"))
                {
                    String LTemp = SBStrUtils.stringSubstring(FAWSHeaders.getString(i), 12);
                    String[] LKeyRef = new String[]{""};
                    String[] LValueRef = new String[]{""};
                    if (SBStrUtils.stringSplitPV(LTemp, LKeyRef, LValueRef, ':'))
                    {
                        String LKey = SBStrUtils.stringTrim(LKeyRef[0]);
                        String LValue = SBStrUtils.stringTrim(LValueRef[0]);
                        aMetadata.add("" + LKey + "=" + LValue);
                    }

                }

            }
            while (!(i == stop));
        }

        // Every output is reset first, so a field whose header is missing from the response comes
        // back as "", -1 or the current time rather than a value from an earlier call.
        aContentType[0] = "";
        aContentDisposition[0] = "";
        aContentEncoding[0] = "";
        aLastModified[0] = new java.util.Date();
        aETag[0] = "";
        // -1 marks an unknown size. It is also the fallback when Content-Length does not parse as
        // a 64-bit integer.
        aSize[0] = -1;
        int i1 = -1;
        int stop1 = FHTTPClient.getResponseHeaders().getCount() - 1;
        if (stop1 >= 0)
        {
            do
            {
                i1++;
                String LTemp = FHTTPClient.getResponseHeaders().getString(i1);
                String[] LKeyRef = new String[]{""};
                String[] LValueRef = new String[]{""};
                if (SBStrUtils.stringSplitPV(LTemp, LKeyRef, LValueRef, ':'))
                {
                    String LKey = SBStrUtils.stringTrim(LKeyRef[0]);
                    String LValue = SBStrUtils.stringTrim(LValueRef[0]);
                    // Header names are matched with compareStr against the exact spelling used
                    // here. When a header appears more than once, the last occurrence wins.
                    if (SBStrUtils.compareStr(LKey, "Content-Type") == 0)
                        aContentType[0] = LValue;
                    else if (SBStrUtils.compareStr(LKey, "Content-Disposition") == 0)
                        aContentDisposition[0] = LValue;
                    else if (SBStrUtils.compareStr(LKey, "Content-Encoding") == 0)
                        aContentEncoding[0] = LValue;
                    else if (SBStrUtils.compareStr(LKey, "Content-Length") == 0)
                        aSize[0] = SBStrUtils.strToInt64Def(LValue, -1L);
                    else if (SBStrUtils.compareStr(LKey, "ETag") == 0)
                        aETag[0] = LValue;
                    else if (SBStrUtils.compareStr(LKey, "Last-Modified") == 0)
                        aLastModified[0] = TElHTTPUtils.httpTimeToDateTime(LValue);
                }

            }
            while (!(i1 == stop1));
        }

        // A ranged GET reports the length of the range, not of the object
        if ((getOptions() & SBAWSDataStorage.awsoptUseHeadRequests) != SBAWSDataStorage.awsoptUseHeadRequests)
            aSize[0] = -1;
        // Logging happens only when a dumper is installed and its level is nonzero. The outputs
        // are logged after they have all been set.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (aMetadata != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "Metadata:");
                int i2 = -1;
                int stop2 = aMetadata.getCount() - 1;
                if (stop2 >= 0)
                {
                    do
                    {
                        i2++;
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", aMetadata.getString(i2));
                    }
                    while (!(i2 == stop2));
                }
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "ContentType: " + aContentType[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "ContentDisposition: " + aContentDisposition[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "ContentEncoding: " + aContentEncoding[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "ETag: " + aETag[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "LastModified: " + SBDateUtils.dateTimeToString(aLastModified[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "" + "Size: " + SBStrUtils.intToStr(aSize[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", "PlainSecMetadata:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "GetObjectInfo", aPlainSecMetadata[0], 0, aPlainSecMetadata[0] != null ? aPlainSecMetadata[0].length : 0);
        }

    }

    public final TElAWSS3DataStorageObject acquireObject(String aBucketName, String aKey)
    {
        TElAWSS3DataStorageObject result = null;
        // Passes no extra request headers.
        result = acquireObject(aBucketName, aKey, null);
        return result;
    }

    public final TElAWSS3DataStorageObject acquireObject(String aBucketName, String aKey, TElStringList aHeaders)
    {
        TElAWSS3DataStorageObject result = null;
        // LParams is freed once dsAcquireObject returns, so the returned object must not rely on
        // the params instance remaining alive.
        TElAWSS3BaseParams LParams = new TElAWSS3BaseParams(aBucketName, aKey, aHeaders);
        try
        {
            result = (TElAWSS3DataStorageObject)(dsAcquireObject(LParams));
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LParams});
        }

        return result;
    }

    public final TElAWSS3DataStorageObject acquireObject(TElAWSS3DataStorageBucket aBucket, String aKey)
    {
        TElAWSS3DataStorageObject result = null;
        result = acquireObject(aBucket.getName(), aKey, null);
        return result;
    }

    public final void list(String aBucketName, TElDataStorageObjectList aList)
    {
        list(aBucketName, aList, null);
    }

    public final void list(String aBucketName, TElDataStorageObjectList aList, TElStringList aHeaders)
    {
        // This creates list params with an empty marker, no prefix or delimiter, and -1 for max
        // keys, which is the same value the listNext overloads pass when no limit is given.
        TElAWSS3ObjectListParams LParams = new TElAWSS3ObjectListParams(aBucketName, "", "", "", -1, null, null);
        try
        {
            dsList(LParams, aList);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LParams});
        }

    }

    public final void list(TElAWSS3DataStorageBucket aBucket, TElDataStorageObjectList aList)
    {
        list(aBucket.getName(), aList);
    }

    public final void list(String aBucketName, TElDataStorageObjectList aList, String aPrefix, String aDelimiter, int aMaxKeys, TElStringList aPrefixes, TElStringList aHeaders)
    {
        // The second argument is the starting marker. It is empty here, so the listing begins at
        // the start of the bucket.
        TElAWSS3ObjectListParams LParams = new TElAWSS3ObjectListParams(aBucketName, "", aPrefix, aDelimiter, aMaxKeys, aPrefixes, aHeaders);
        try
        {
            dsList(LParams, aList);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LParams});
        }

    }

    public final String[] list(String aBucketName)
    {
        String[] result = new String[0];
        // The cast picks the overload that takes a header list rather than the one that takes a
        // bucket object.
        result = list(aBucketName, (TElStringList)(null));
        return result;
    }

    public final String[] list(TElAWSS3DataStorageBucket aBucket)
    {
        String[] result = new String[0];
        result = list(aBucket.getName(), (TElStringList)(null));
        return result;
    }

    /**
     * This collects only the object names. The object list is freed before returning, so no object
     * instances reach the caller.
     */
    public final String[] list(String aBucketName, TElStringList aHeaders)
    {
        String[] result = new String[0];
        TElDataStorageObjectList LObjects = new TElDataStorageObjectList();
        try
        {
            list(aBucketName, LObjects, aHeaders);
            // The array is sized from the list's count after dsList returns, so an empty bucket
            // gives a zero-length array.
            result = new String[LObjects.getCount()];
            int i = -1;
            int stop = LObjects.getCount() - 1;
            if (stop >= 0)
            {
                do
                {
                    i++;
                    result[i] = LObjects.getObject(i).getName();
                }
                while (!(i == stop));
            }

        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LObjects});
        }

        return result;
    }

    public final String[] list(String aBucketName, String aPrefix, int aMaxKeys)
    {
        String[] result = new String[0];
        TElDataStorageObjectList LObjects = new TElDataStorageObjectList();
        try
        {
            list(aBucketName, LObjects, aPrefix, "", aMaxKeys, null, null);
            result = new String[LObjects.getCount()];
            int i = -1;
            int stop = LObjects.getCount() - 1;
            if (stop >= 0)
            {
                do
                {
                    i++;
                    result[i] = LObjects.getObject(i).getName();
                }
                while (!(i == stop));
            }

        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LObjects});
        }

        return result;
    }

    /**
     * The state carries the bucket, filter settings and last marker between listNext calls. It is
     * released with listFinal.
     */
    public final TElAWSS3DataStorageListState listInit(String aBucketName)
    {
        TElAWSS3DataStorageListState result = null;
        result = new TElAWSS3DataStorageListState(aBucketName, "", "", null, null);
        return result;
    }

    public final TElAWSS3DataStorageListState listInit(String aBucketName, String aPrefix, String aDelimiter, TElStringList aPrefixes, TElStringList aHeaders)
    {
        TElAWSS3DataStorageListState result = null;
        result = new TElAWSS3DataStorageListState(aBucketName, aPrefix, aDelimiter, aPrefixes, aHeaders);
        return result;
    }

    public final void listNext(TElAWSS3DataStorageListState aState, TElDataStorageObjectList aList)
    {
        listNext(aState, aList, -1);
    }

    public final void listNext(TElAWSS3DataStorageListState aState, TElDataStorageObjectList aList, int aMaxKeys)
    {
        // A state that reports completion cannot be reused. Calling listNext again on it raises an
        // error instead of restarting the listing.
        if (aState.completed())
            throw new EElAWSS3DataStorageError(129031, "Listing has been completed by previous calls");
        // The marker saved by the previous call is passed on, so each page continues after the
        // last key already returned.
        TElAWSS3ObjectListParams LParams = new TElAWSS3ObjectListParams(aState.FBucketName, "", aState.FPrefix, aState.FDelimiter, aMaxKeys, aState.FPrefixes, aState.FHeaders, aState.FLastMarker);
        try
        {
            dsList(LParams, aList);
            // The marker and the executed flag are updated only when dsList succeeds, so a failed
            // page can be retried from the same position.
            aState.FLastMarker = LParams.FLastMarker;
            aState.FExecuted = true;
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LParams});
        }

    }

    public final String[] listNext(TElAWSS3DataStorageListState aState)
    {
        String[] result = new String[0];
        result = listNext(aState, -1);
        return result;
    }

    /**
     * The max-keys value of -1 is forwarded unchanged by the convenience overloads.
     */
    public final String[] listNext(TElAWSS3DataStorageListState aState, int aMaxKeys)
    {
        String[] result = new String[0];
        TElDataStorageObjectList LList = new TElDataStorageObjectList();
        try
        {
            listNext(aState, LList, aMaxKeys);
            result = new String[LList.getCount()];
            int i = -1;
            int stop = result.length - 1;
            if (stop >= 0)
            {
                do
                {
                    i++;
                    result[i] = LList.getObject(i).getName();
                }
                while (!(i == stop));
            }

        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{LList});
        }

        return result;
    }

    /**
     * Releases a state obtained from listInit. It must not be used after this call.
     */
    public final void listFinal(TSBObject aState)
    {
        Object[] LStateRef = {aState};
        SBUtils.freeAndNil(LStateRef);
        ((TSBObject)(LStateRef[0])).fpcDeepCopy(aState);
    }
}
