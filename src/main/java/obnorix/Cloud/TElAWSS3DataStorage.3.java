package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.XML.SBXMLUtils;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
    protected TElHTTPSClient FHTTPClient;
    protected TElStringList FAWSHeaders;
    protected boolean FUseVersion4Signatures;

    @Override
    protected void dsRawReadBlock(long Offset, long Size, TElStream Stream, long[] ReadSize, TElCustomDataStorageObject DSObject, TObject ReadParams, TSBDataStorageProgressFunc _progress)
    {
        String BucketName;
        String Key;
        TElStringList Headers;
        String RangeLine;
        String Prefix;
        long HeadOffset;
        long HeadLength;
        TElStream ProxyStream;
        TElAWSS3ObjectReadParams Params;
        TSBDataStorageProgressFunc _progress_copy;

        _progress_copy = new TSBDataStorageProgressFunc();
        _progress.fpcDeepCopy(_progress_copy);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Offset: " + SBStrUtils.intToStr(Offset));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Size: " + SBStrUtils.intToStr(Size));
        }

        dsStartOperation(TSBDataStorageOperation.dsoRead);
        Params = (TElAWSS3ObjectReadParams) ReadParams;

        if (Params == null)
        {
            if (!(DSObject instanceof TElAWSS3DataStorageObject))
            {
                throw new EElAWSS3DataStorageError(129030,  "Bad parameters");
            }

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Key: " + ((TElAWSS3DataStorageObject) DSObject).getKey());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "BucketName: " + ((TElAWSS3DataStorageObject) DSObject).getBucketName());
            }

            Key = encodeKey(((TElAWSS3DataStorageObject) DSObject).getKey());
            BucketName = ((TElAWSS3DataStorageObject) DSObject).getBucketName();
        }
        else
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Key: " + Params.getKey());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "BucketName: " + Params.getBucketName());
            }

            Key = encodeKey(Params.getKey());
            BucketName = Params.getBucketName();
        }

        ProxyStream = createProxyStream(Stream, Size, false, _progress_copy);

        try
        {
            Headers = new TElStringList();

            try
            {
                if (Params != null)
                {
                    if (Params.getHeaders() != null)
                    {
                        // Caller headers are copied into a local list, so the Range and
                        // conditional headers added below never change the list held by Params.
                        for (int _Counter = 0, _stop = Params.getHeaders().getCount() - 1; _Counter <= _stop; _Counter++)
                        {
                            Headers.add(Params.getHeaders().getString(_Counter));
                        }
                    }
                }

                // Offset and Size use -1 for "not given"; a Range header is sent only when at
                // least one of them is set, so a call with both at -1 fetches the whole object.
                if ((Offset != -1) || (Size != -1))
                {
                    HeadOffset = Offset;
                    HeadLength = Size;

                    // With only Size given, the range starts at byte 0.
                    if (HeadOffset == -1)
                    {
                        HeadOffset = 0;
                    }

                    // The HTTP byte range is inclusive, so the last byte is HeadOffset +
                    // HeadLength - 1; with Offset 100 and Size 50 this gives "bytes=100-149".
                    RangeLine = "bytes=" + SBStrUtils.intToStr(HeadOffset) + "-";

                    // Without a Size the range stays open-ended, as in "bytes=100-", and runs to
                    // the end of the object.
                    if (HeadLength != -1)
                    {
                        RangeLine = RangeLine + SBStrUtils.intToStr(HeadOffset + HeadLength - 1);
                    }

                    Headers.add("Range:" + RangeLine);
                }

                // Conditional request header, chosen by the ordinal of the read condition
                if (Params != null && Params.getCondition().fpcOrdinal() == 1)
                {
                    Headers.add("If-Modified-Since: " + SBXMLUtils.dateTimeToXMLString(Params.getDateTime()));
                }
                else if (Params != null && Params.getCondition().fpcOrdinal() == 2)
                {
                    Headers.add("If-Unmodified-Since: " + SBXMLUtils.dateTimeToXMLString(Params.getDateTime()));
                }
                else if (Params != null && Params.getCondition().fpcOrdinal() == 3)
                {
                    Headers.add("If-Match: " + Params.getETag());
                }
                else if (Params != null && Params.getCondition().fpcOrdinal() == 4)
                {
                    Headers.add("If-None-Match: " + Params.getETag());
                }

                // The header list is used only while the request is being prepared; it is freed
                // right after, before the GET is sent.
                prepareHTTPRequest("GET", BucketName, Key, "", "", "", getEmptyDataV4SigHash(), Headers, FUseVersion4Signatures, ProxyStream);
            }
            finally
            {
                Object[] headersRef = {Headers};
                SBUtils.freeAndNil(headersRef);
                Headers = (TElStringList) headersRef[0];
            }

            reportProgress(_progress_copy, TSBDataStorageOperation.dsoRead, -1, 0);
            Prefix = getHTTPPrefix();

            int statusCode;
            try
            {
                // finalizeHTTPRequest runs even when the GET throws, and runs before the status
                // check.
                statusCode = FHTTPClient.get(composeResourceURL(Prefix, BucketName, Key, ""));
            }
            finally
            {
                finalizeHTTPRequest();
            }
            // Both 200 (whole object) and 206 (partial content for a Range request) count as
            // success; any other status goes to raiseServerError.
            if (statusCode != 200 && statusCode != 206)
                raiseServerError(statusCode);
        }
        finally
        {
            // The proxy stream is freed on every path, including a failed request or a server
            // error.
            Object[] streamRef = {ProxyStream};
            SBUtils.freeAndNil(streamRef);
            ProxyStream = (TElStream) streamRef[0];
        }

        // An empty body gets an explicit zero progress report, so callers still see the read end.
        if (FHTTPClient.getContentLength() == 0)
        {
            reportProgress(_progress_copy, TSBDataStorageOperation.dsoRead, 0, 0);
        }

        // This starts as the size of the whole target stream; a Content-Range header in the
        // response replaces it with the length of the range.
        ReadSize[0] = SBStreams.streamSize(Stream);
        Headers = new TElStringList();
        try
        {
            for (int _Counter1 = 0, _stop1 = FAWSHeaders.getCount() - 1; _Counter1 <= _stop1; _Counter1++)
            {
                if (SBStrUtils.stringStartsWith(FAWSHeaders.getString(_Counter1),  "x-amz-meta-"))
                {
                    // The substring starting at index 12 is split at the first ':' into a name and
                    // a value, and each pair is stored as "name=value"; entries with no ':' are
                    // dropped.
                    String tempVar = SBStrUtils.stringSubstring(FAWSHeaders.getString(_Counter1),  12);
                    String[] tempVar1 = new String[]{""};
                    String[] tempVar2 = new String[]{""};
                    if (SBStrUtils.stringSplitPV(tempVar, tempVar1, tempVar2, ':'))
                    {
                        Headers.add(SBStrUtils.stringTrim(tempVar1[0]) + "=" + SBStrUtils.stringTrim(tempVar2[0]));
                    }
                }
            }

            // Metadata goes into Params when Params carries a metadata list, and otherwise into
            // the storage object's list. The cast is used only when DSObject is not null.
            if (Params == null || Params.getMetadata() == null)
            {
                // When Params is null, DSObject was already checked to be a
                // TElAWSS3DataStorageObject. When Params is set, this cast is done without that
                // check.
                if ((DSObject != null) && ((TElAWSS3DataStorageObject) DSObject).getMetadata() != null)
                {
                    ((TElAWSS3DataStorageObject) DSObject).getMetadata().clear();
                    ((TElAWSS3DataStorageObject) DSObject).getMetadata().assign(Headers);
                }
            }
            else
            {
                Params.getMetadata().clear();
                Params.getMetadata().assign(Headers);
            }
        }
        finally
        {
            Object[] headersRef = {Headers};
            SBUtils.freeAndNil(headersRef);
            Headers = (TElStringList) headersRef[0];
        }

        String ContentType = "";
        String ContentDisposition = "";
        String ContentEncoding = "";
        String ETag = "";
        // Header names are matched with compareStr against the exact spellings below. A header
        // that appears more than once keeps its last value.
        for (int _Counter2 = 0, _stop2 = FHTTPClient.getResponseHeaders().getCount() - 1; _Counter2 <= _stop2; _Counter2++)
        {
            String tempVar = FHTTPClient.getResponseHeaders().getString(_Counter2);
            String[] tempVar3 = new String[]{""};
            String[] tempVar4 = new String[]{""};
            if (SBStrUtils.stringSplitPV(tempVar, tempVar3, tempVar4, ':'))
            {
                String Name = SBStrUtils.stringTrim(tempVar3[0]);
                String Val = SBStrUtils.stringTrim(tempVar4[0]);
                if (SBStrUtils.compareStr(Name, "Content-Range") == 0)
                {
                    // Value has the form "bytes first-last/total"; the read size is last - first + 1
                    String sbstrTemp1 = SBStrUtils.stringSubstring(Val, SBStrUtils.stringIndexOf(Val, ' ') + 1);
                    int spacePos = SBStrUtils.stringIndexOf(sbstrTemp1, '-');
                    // The start is taken from the text between the first character and the '-'. A
                    // part that does not parse becomes -1.
                    long headOffset = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(sbstrTemp1, 1, spacePos - 1), -1);
                    String sbstrTemp2 = SBStrUtils.stringSubstring(sbstrTemp1, spacePos + 1, (sbstrTemp1 == null ? 0 : sbstrTemp1.length()) - spacePos);
                    spacePos = SBStrUtils.stringIndexOf(sbstrTemp2, '/');
                    long headLength = SBStrUtils.strToInt64Def(SBStrUtils.stringSubstring(sbstrTemp2, 1, spacePos - 1), -1);
                    String fileLength = SBStrUtils.stringSubstring(sbstrTemp2, spacePos + 1, (sbstrTemp2 == null ? 0 : sbstrTemp2.length()) - spacePos);
                    // For "bytes 100-149/1000" this gives 149 - 100 + 1 = 50.
                    ReadSize[0] = headLength - headOffset + 1;
                }
                else if (SBStrUtils.compareStr(Name, "Content-Type") == 0)
                {
                    ContentType = Val;
                }
                else if (SBStrUtils.compareStr(Name, "Content-Disposition") == 0)
                {
                    ContentDisposition = Val;
                }
                else if (SBStrUtils.compareStr(Name, "Content-Encoding") == 0)
                {
                    ContentEncoding = Val;
                }
                else if (SBStrUtils.compareStr(Name, "ETag") == 0)
                {
                    ETag = Val;
                }
            }
        }

        // The content fields and ETag are written back to the same target as the metadata: the
        // storage object when there are no Params, otherwise Params. Fields missing from the
        // response are stored as empty strings.
        if (Params == null)
        {
            if (DSObject != null)
            {
                ((TElAWSS3DataStorageObject) DSObject).FContentType = ContentType;
                ((TElAWSS3DataStorageObject) DSObject).FContentDisposition = ContentDisposition;
                ((TElAWSS3DataStorageObject) DSObject).FContentEncoding = ContentEncoding;
                ((TElAWSS3DataStorageObject) DSObject).FETag = ETag;
            }
        }
        else
        {
            Params.setObjContentType(ContentType);
            Params.setObjContentDisposition(ContentDisposition);
            Params.setObjContentEncoding(ContentEncoding);
            Params.setObjETag(ETag);
        }

        // This is reached only when the read succeeds. A thrown error skips dsFinishOperation.
        dsFinishOperation(TSBDataStorageOperation.dsoRead);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (Stream != null)
            {
                // At trace level the whole target stream is dumped, not just the bytes from this
                // read.
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  Stream);
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage",  "DSRawReadBlock",  "Read: " + SBStrUtils.intToStr(ReadSize[0]));
        }
    }

    @Override
    protected void dsRawReadObject(TElStream Stream, TElCustomDataStorageObject DSObject, TObject ReadParams, TSBDataStorageProgressFunc _progress)
    {
        long[] _zero_ = new long[]{0};
        long readSize = _zero_[0];
        TSBDataStorageProgressFunc _progress_copy;

        _progress_copy = new TSBDataStorageProgressFunc();
        _progress.fpcDeepCopy(_progress_copy);

        // Passing -1 for both Offset and Size sends no Range header, so the whole object is read.
        dsRawReadBlock(-1, -1, Stream, _zero_, DSObject, ReadParams, _progress_copy);
        readSize = _zero_[0];
    }

    // Builds the key name used for a copy of an object
    public static final String getNextKeyName(SBAWSDataStorageVars ds, String key, int nextCopyIndex)
    {
        String result = "";
        // Index 0 gives "key.copy", and any other index n gives "key.copy.n"; for example key
        // "a.txt" with index 2 gives "a.txt.copy.2". The ds argument is not used.
        if (nextCopyIndex != 0)
        {
            result = key + ".copy." + SBStrUtils.intToStr(nextCopyIndex);
        }
        else
        {
            result = key + ".copy";
        }

        return result;
    }

}
