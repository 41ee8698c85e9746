package obnorix.Cloud;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

/**
 * Page-blob storage backend: objects are written as page blobs, with optional security metadata
 * and the plain content length stored as blob metadata.
 */
public class TElWinAzureDataStorage extends TElCustomDataStorage 
{
    protected String FAccountName;
    protected TElHTTPSClient FHTTPClient;
    protected boolean FUseCRCCheck = false;
    /**
     * -1 means unset. A non-negative value is sent as the blob size when the write parameters give
     * no initial size.
     */
    protected long FDefaultMaxBlobSize = -1;
    /**
     * When false, the input stream's size must already be a multiple of 512 and is checked before
     * any request is sent.
     */
    protected boolean FUsePadding = true;
    protected String FSecMetadataID = "eldosdefsecinfo";
    protected String FContentLengthMetadataID = "eldoscontentlength";

    /**
     * Creates the page blob with a single PUT, uploads the data in 32768-byte chunks as page
     * writes, and, if the stream size was unknown, stores the real length as metadata afterwards.
     * Any non-success HTTP status raises EElWinAzureDataStorageError with code 129029.
     */
    @Override
    protected void dsRawWriteObject(TElStream InStream, long Count, byte[] SecMetadata, TElCustomDataStorageObject Obj, TObject Params, TSBDataStorageProgressFunc Progress)
    {
        String ContainerName, ObjName, ContentType, ContentEncoding, ContentLanguage, ContentMD5, LeaseID;
        long ParsLen, FileSize, ReadSize = 0;
        byte[] Buf;
        TElStringList Metadata, SrcMetadata, PageHeaders, ParStringList;
        TElWinAzureObjectWriteParams P;
        String Mark, ObjURL, SAS;
        int Ret, ReadCount, Rest, PadLen;
        boolean Done;
        TSBDataStorageProgressFunc LocalProgr = new TSBDataStorageProgressFunc();
        long TotalSize = 0;

        // Progress is copied into a local instance, and only that copy is passed to
        // reportProgress.
        Progress.fpcDeepCopy(LocalProgr);

        Buf = new byte[0];
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            if (InStream != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", InStream);
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "Count: " + SBStrUtils.intToStr(Count));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "SecMetadata:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", SecMetadata, 0, SecMetadata != null ? SecMetadata.length : 0);
        }

        // In embedded metadata mode, non-empty external security metadata is rejected before the
        // operation is started.
        if ((FEmbeddedMetadataMode) && ((SecMetadata != null ? SecMetadata.length : 0) > 0))
        {
            throw new EElWinAzureDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
        }

        dsStartOperation(TSBDataStorageOperation.dsoWrite);

        if ((!FPassthroughMode) && (FUseCRCCheck))
        {
            throw new EElWinAzureDataStorageError(129028, "CRC checking is only supported in passthrough mode");
        }
        if ((!FUsePadding) && ((SBStreams.streamSize(InStream)) % 512 != 0))
        {
            throw new EElWinAzureDataStorageError(129030, "Bad data length");
        }

        // With no write parameters, names and content headers come from Obj. Lease, SAS and MD5
        // are then empty, and ParsLen is -1, meaning no requested size.
        P = (TElWinAzureObjectWriteParams)(Params);
        if (P == null)
        {
            if (!(Obj instanceof TElWinAzureDataStorageObject))
                throw new EElWinAzureDataStorageError(129030, "Bad parameters");

            ContainerName = ((TElWinAzureDataStorageObject)(Obj)).getContainerName();
            ObjName = ((TElWinAzureDataStorageObject)(Obj)).getName();
            ContentType = ((TElWinAzureDataStorageObject)(Obj)).getContentType();
            ContentEncoding = ((TElWinAzureDataStorageObject)(Obj)).getContentEncoding();
            ContentLanguage = ((TElWinAzureDataStorageObject)(Obj)).getContentLanguage();
            LeaseID = "";
            SAS = "";
            ParsLen = -1;
            ContentMD5 = "";
        }
        else
        {
            // Only names taken from the parameters are validated here.
            validateObjectName(P.getName());
            ContainerName = P.getContainerName();
            ObjName = P.getName();
            ContentType = P.getContentType();
            ContentEncoding = P.getContentEncoding();
            ContentLanguage = P.getContentLanguage();
            ContentMD5 = P.getContentMD5();
            ParsLen = P.getInitialSize();
            SAS = P.getSharedAccessSignature();
            LeaseID = P.getLeaseID();
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "ContainerName: " + ContainerName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "ObjName: " + ObjName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "ContentType: " + ContentType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "ContentEncoding: " + ContentEncoding);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "ContentLanguage: " + ContentLanguage);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "ContentMD5: " + ContentMD5);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "ParsLen: " + SBStrUtils.intToStr(ParsLen));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "SAS: " + SAS);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawWriteObject", "LeaseID: " + LeaseID);
        }

        // The Count argument is ignored and replaced by the measured stream size. A negative
        // result means the size is unknown.
        Count = tryGetStreamSize(InStream);
        FileSize = (long) (Count);
        // The size is always rounded up to the next whole page with at least one extra page,
        // matching the padding page the upload always appends. For example, 1000 gives
        // ((1000>>>9)+1)<<9 = 1024, and 1024 gives 1536.
        if (Count < 0)
            Count = -1;
        else
            Count = ((FileSize >>> 9) + 1) << 9;

        Metadata = new TElStringList();
        try
        {
            ParStringList = new TElStringList();
            try
            {
                if (P != null)
                {
                    if (P.getHeaders() != null)
                        for (int i = 0, i_ = 0 + (P.getHeaders().getCount() - 1); i <= i_; i++)
                            ParStringList.add(P.getHeaders().getString(i));
                }
                ParStringList.add("x-ms-blob-type: PageBlob");
                // The blob size is chosen in priority order: the larger of the requested initial
                // size and the padded size, then FDefaultMaxBlobSize, then a fixed 8589934592 when
                // the stream size is unknown, and otherwise the padded size.
                if (ParsLen != -1)

                    if (Count >= (long) (ParsLen))
                        ParStringList.add("x-ms-blob-content-length: " + SBStrUtils.intToStr(Count));
                    else
                        ParStringList.add("x-ms-blob-content-length: " + SBStrUtils.intToStr(ParsLen));
                else if ((long) (FDefaultMaxBlobSize) != -1)
                    ParStringList.add("x-ms-blob-content-length: " + SBStrUtils.intToStr(FDefaultMaxBlobSize));
                else if ((long) (Count) < (long) (0))
                    ParStringList.add("x-ms-blob-content-length: 8589934592");
                else
                    ParStringList.add("x-ms-blob-content-length: " + SBStrUtils.intToStr(Count));
                ParStringList.add("x-ms-blob-sequence-number: 0");
                // This mark goes into both the create headers and Metadata, so the later metadata
                // PUT resends it and does not drop it.
                if ((SecMetadata != null ? SecMetadata.length : 0) > 0)
                {
                    Mark = "x-ms-meta-" + FSecMetadataID + ": " + SBEncoding.base64EncodeArray(SecMetadata, false);
                    ParStringList.add(Mark);
                    Metadata.add(Mark);
                }
                // The unpadded length is recorded only when known up front. Otherwise it is added
                // after the upload from ReadSize.
                if (FileSize >= (long) (0))
                    ParStringList.add("x-ms-meta-" + FContentLengthMetadataID + ": " + SBStrUtils.intToStr(FileSize));
                if ((ContentMD5 == null ? 0 : ContentMD5.length()) > 0)
                    ParStringList.add("x-ms-blob-content-md5: " + ContentMD5);
                // Caller metadata entries that stringSplitPV cannot split into a name and a value
                // are silently skipped.
                if (P != null)
                    SrcMetadata = P.getMetadata();
                else if (Obj != null)
                    SrcMetadata = ((TElWinAzureDataStorageObject)(Obj)).getMetadata();
                else
                    SrcMetadata = null;
                if (SrcMetadata != null)
                {
                    for (int i = 0, i_ = 0 + (SrcMetadata.getCount() - 1); i <= i_; i++)
                    {
                        Mark = SrcMetadata.getString(i);
                        String[] MetaName = new String[1];
                        String[] MetaValue = new String[1];
                        if (SBStrUtils.stringSplitPV(Mark, MetaName, MetaValue))
                        {
                            Mark = "x-ms-meta-" + MetaName[0] + ": " + MetaValue[0];
                            ParStringList.add(Mark);
                            Metadata.add(Mark);
                        }
                    }
                }
                if ((ContentEncoding == null ? 0 : ContentEncoding.length()) > 0)
                    ParStringList.add("Content-Encoding: " + ContentEncoding);
                if ((ContentLanguage == null ? 0 : ContentLanguage.length()) > 0)
                    ParStringList.add("Content-Language: " + ContentLanguage);
                if ((LeaseID == null ? 0 : LeaseID.length()) > 0)
                    ParStringList.add("x-ms-lease-id: " + LeaseID);
                reportProgress(LocalProgr, TSBDataStorageOperation.dsoWrite, Count, 0);
                prepareHTTPRequest("PUT", FAccountName, ContainerName, ObjName, null, ContentType, "", 0, ParStringList, SAS, "", null);
                ObjURL = getHTTPPrefix();
                try
                {
                    // The blob creation must succeed with 201 before any page is written.
                    Ret = FHTTPClient.put(ObjURL + getResourceURL(true, FAccountName, ContainerName, ObjName, null, SAS, false), "");
                }
                finally
                {
                    finalizeHTTPRequest();
                }
                if (Ret != 201)
                    throw new EElWinAzureDataStorageError(129029, Ret, "HTTP request failed with code %d, message is %s", Ret, FHTTPClient.getServerReasonPhrase());
            }
            finally
            {
                {java.lang.Object[] memTmp1 = {ParStringList}; SBUtils.freeAndNil(memTmp1); ParStringList = (TElStringList)memTmp1[0];}
            }

            // The chunk size is a multiple of 512, so every full chunk is page-aligned and only
            // the final short read needs padding.
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[32768], false,  true);
            PageHeaders = new TElStringList();
            ParStringList = new TElStringList();
            try
            {
                ParStringList.add("comp=page");
                TotalSize = 0;
                Done = false;
                while (!Done)
                {
                    // A read shorter than 32768 is treated as end of stream. A stream whose length
                    // is an exact multiple of 32768 ends with a 0-byte read that still yields one
                    // padding page.
                    ReadCount = InStream.read(Buf, 0, 32768);
                    ReadSize += (long) ReadCount;
                    if (ReadCount < 32768)
                    {
                        // The tail is padded up to whole 512-byte pages; the fill value
                        // and the trailing zero bytes encode the padding length.
                        Rest = ReadCount % 512;
                        // Whole pages are kept as they are. Only the trailing Rest bytes go into
                        // the final page, which is completed by padding.
                        ReadCount -= Rest;
                        PadLen = 512 - Rest;
                        // With Rest 300, PadLen is 212, so 212 bytes of value 212 are written
                        // after the data.
                        if (PadLen < 256)
                        {
                            SBBufferUtils.fillChar(Buf, PadLen, (byte) (PadLen & 0xff), Rest + ReadCount);
                        }
                        else if (PadLen < 511)
                        {
                            // For PadLen 256..510 (Rest 2..256), the last byte is 0 and 511-Rest
                            // bytes of value 257-Rest fill the gap. With Rest 100, 411 bytes of
                            // 157 are written.
                            Buf[ReadCount + 511] = 0;
                            SBBufferUtils.fillChar(Buf, 511 - Rest, (byte) (257 - Rest & 0xff), Rest + ReadCount);
                        }
                        else
                        {
                            // For PadLen 511 or 512 (Rest 1 or 0), the last two bytes are 0 and
                            // the fill value is 2-Rest. With Rest 0, 510 bytes of 2 are written.
                            Buf[ReadCount + 511] = 0;
                            Buf[ReadCount + 510] = 0;
                            SBBufferUtils.fillChar(Buf, 510 - Rest, (byte) (2 - Rest & 0xff), Rest + ReadCount);
                        }
                        // After padding, ReadCount is a whole number of pages: the full pages plus
                        // one padded page.
                        ReadCount += 512;
                        Done = true;
                    }
                    PageHeaders.clear();
                    // The range end is inclusive, so a 512-byte write at offset 0 is bytes=0-511.
                    PageHeaders.add("x-ms-range: bytes=" + SBStrUtils.intToStr(TotalSize) + "-" + SBStrUtils.intToStr(TotalSize + ReadCount - 1));
                    TotalSize += ReadCount;
                    PageHeaders.add("x-ms-page-write: update");
                    if ((LeaseID == null ? 0 : LeaseID.length()) > 0)
                        PageHeaders.add("x-ms-lease-id: " + LeaseID);
                    prepareHTTPRequest("PUT", FAccountName, ContainerName, ObjName, ParStringList, ContentType, "", ReadCount, PageHeaders, SAS, "", null);
                    ObjURL = getHTTPPrefix();
                    try
                    {
                        Ret = FHTTPClient.put(ObjURL + getResourceURL(true, FAccountName, ContainerName, ObjName, ParStringList, SAS, false), Buf, 0, ReadCount);
                    }
                    finally
                    {
                        finalizeHTTPRequest();
                    }
                    if (Ret != 201)
                        throw new EElWinAzureDataStorageError(129029, Ret, "HTTP request failed with code %d, message is %s", Ret, FHTTPClient.getServerReasonPhrase());
                    // Progress is reported against the padded Count, which is -1 when the size is
                    // unknown.
                    reportProgress(LocalProgr, TSBDataStorageOperation.dsoWrite, Count, TotalSize);
                }
            }
            finally
            {
                {java.lang.Object[] memTmp1 = {PageHeaders}; SBUtils.freeAndNil(memTmp1); PageHeaders = (TElStringList)memTmp1[0];}
                {java.lang.Object[] memTmp1 = {ParStringList}; SBUtils.freeAndNil(memTmp1); ParStringList = (TElStringList)memTmp1[0];}
            }

            // The stream size was unknown up front, so the real length is stored as metadata afterwards.
            if (FileSize < (long) (0))
            {
                // Metadata already holds the security and caller entries, so this PUT sends them
                // together with the length. ReadSize counts only bytes actually read, excluding
                // padding.
                ParStringList = new TElStringList();
                try
                {
                    ParStringList.add("comp=metadata");
                    Metadata.add("x-ms-meta-" + FContentLengthMetadataID + ": " + SBStrUtils.intToStr(ReadSize));
                    if ((LeaseID == null ? 0 : LeaseID.length()) > 0)
                        Metadata.add("x-ms-lease-id: " + LeaseID);
                    prepareHTTPRequest("PUT", FAccountName, ContainerName, ObjName, ParStringList, "", "", 0, Metadata, SAS, "", null);
                    ObjURL = getHTTPPrefix();
                    try
                    {
                        Ret = FHTTPClient.put(ObjURL + getResourceURL(true, FAccountName, ContainerName, ObjName, ParStringList, SAS, false), "");
                    }
                    finally
                    {
                        finalizeHTTPRequest();
                    }
                    // A metadata update succeeds with 200, not with the 201 expected for creation
                    // and page writes.
                    if (Ret != 200)
                        throw new EElWinAzureDataStorageError(129029, Ret, "HTTP request failed with code %d, message is %s", Ret, FHTTPClient.getServerReasonPhrase());
                }
                finally
                {
                    {java.lang.Object[] memTmp1 = {ParStringList}; SBUtils.freeAndNil(memTmp1); ParStringList = (TElStringList)memTmp1[0];}
                }
            }
        }
        finally
        {
            {java.lang.Object[] memTmp1 = {Metadata}; SBUtils.freeAndNil(memTmp1); Metadata = (TElStringList)memTmp1[0];}
        }
        // This is reached only when every request succeeded. On an exception it is skipped.
        dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    }

}
