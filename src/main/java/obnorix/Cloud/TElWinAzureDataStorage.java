package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStreams;
import obnorix.XML.SBXMLUtils;
import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.TSBBoolean;
import obnorix.Base.SBBaseClasses;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * Concrete storage for the blob service: account name and key, endpoint switches such as SSL and
 * development mode, and the buffers shared by the request helpers all live on the instance, so one
 * instance carries one request at a time.
 */
public class TElWinAzureDataStorage extends TElCustomDataStorage {
    /**
     * Client that performs every request; prepareHTTPRequest throws when it is null, so
     * setHTTPClient must be called before any operation.
     */
    protected TElHTTPSClient FHTTPClient  ;
    /**
     * Account name used both as the host name part in getResourceURL and as the first path segment
     * of the canonicalized resource that is signed.
     */
    protected String FAccountName  ;
    /**
     * Base64 text that calculateSignature and createSharedAccessSignature decode into the HMAC
     * key; it is only needed when requests are signed rather than carrying a shared access
     * signature.
     */
    protected String FAccountKey  ;
    /**
     * Milliseconds dsRawCopyObject waits for a server-side copy to finish when the copy parameters
     * ask to wait; 0 turns the limit off.
     */
    protected int FCopyTimeout = 30000;


  /**
   * Metadata key under which base64-encoded security metadata is stored on a blob.
   */
    // name of the blob metadata entry that holds the secure metadata
    protected String FSecMetadataID = "eldosdefsecinfo";
  /**
   * <p>Name of the metadata entry that holds the unpadded content length.</p>
   */
    protected String FContentLengthMetadataID = "eldoscontentlength";

    /**
     * May only be true in passthrough mode; dsRawWriteObject throws otherwise before any request
     * is sent.
     */
    protected boolean FUseCRCCheck = false;
    /**
     * When true, reads issue a HEAD request first and clamp the range to the stored length so the
     * padding is never returned; when false, writes require a stream length that is a whole
     * multiple of 512.
     */
    protected boolean FUsePadding = true;
    /**
     * When true, getResourceURL URL-encodes the blob name before putting it into the path.
     */
    protected boolean FUseURLEncoding = true;
    /**
     * When true, getResourceURL targets the local development endpoint and prefixes every path
     * with the development account segment instead of using the account host.
     */
    protected boolean FDevMode = false;
    /**
     * Chooses the scheme that getHTTPPrefix returns for every URL.
     */
    protected boolean FUseSSL  ;
    /**
     * Only read and written through its accessors in this class.
     */
    protected boolean FUseDelayedPut  ;
    /**
     * Blob length sent when creating a page blob without an initial size in the write parameters;
     * -1 means no default is set.
     */
    protected long FDefaultMaxBlobSize = -1L;

    /**
     * Bytes seen so far by the current proxy stream; createProxyStream resets it, so only one
     * proxy stream can report progress at a time.
     */
    protected long FProxyProcessed  ;
    /**
     * Expected total for the current proxy stream; -1 means unknown until handleProxyAfterWrite
     * takes the response's content length.
     */
    protected long FProxyTotal  ;
    /**
     * Progress callback copied in by createProxyStream and used by the proxy event handlers.
     */
    protected TSBDataStorageProgressFunc FProxyCurrProgressFunc = new TSBDataStorageProgressFunc();
    /**
     * Event raised in prepareHTTPRequest after all request headers are in place and before the
     * signature is calculated, so any header it adds is signed too.
     */
    protected TSBWinAzureBeforeRequestSigningEvent FOnBeforeRequestSigning = new TSBWinAzureBeforeRequestSigningEvent();

    /**
     * x-ms- response headers of the most recent request; prepareHTTPRequest clears it and
     * finalizeHTTPRequest refills it, so it must be read right after the request it belongs to.
     */
    protected TElStringList FAzHeaders = new TElStringList();

    /**
     * Default response body buffer, emptied by prepareHTTPRequest and rewound by
     * finalizeHTTPRequest; the listing and ACL parsers read from it after a request that did not
     * supply its own stream.
     */
    protected TElMemoryStream FOutputStream = new TElMemoryStream();
    // characters allowed in container names: base alphabet and the extra separators
    static char[] validateContainerNameAlphabet;
    /**
     * Dot and dash, the separators permitted inside container names.
     */
    static char[] validateContainerNameExtraChars;

    static {
        validateContainerNameAlphabet = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9'};
        validateContainerNameExtraChars = new char[]{'.', '-'};
    }

    /**
     * Frees the owned output stream and header list before base teardown; freeAndNil works through
     * a one-element array, so each field is set back from what the array holds afterwards.
     */
    @Override
    public void Destroy ()
    {
        Object[] outputStreamRef = new Object[]{ FOutputStream };
        SBUtils.freeAndNil(outputStreamRef);
        FOutputStream = (TElMemoryStream) outputStreamRef[0];
        Object[] azHeadersRef = new Object[]{ FAzHeaders };
        SBUtils.freeAndNil(azHeadersRef);
        FAzHeaders = (TElStringList) azHeadersRef[0];
        super.Destroy ();
    }

    /**
     * Answers whether a storage feature is available; only the feature ordinal decides, and the
     * answer is true unless the check below clears it.
     */
    @Override
    protected boolean dsIsFeatureSupported(TSBDSDataStorageFeature feature)
    {
        boolean Result = true;
        // Every dump block in this class is guarded this way: it runs only when a dumper exists
        // and its level ordinal is not 0, so logging costs nothing otherwise.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSIsFeatureSupported", "Feat: " + SBStrUtils.intToStr(feature.fpcOrdinal()));
        // only the first eight features (ordinals 0..7) are supported
        if (Integer.compareUnsigned(feature.fpcOrdinal(), 8) >= 0)
            Result = false;
        return Result;
    }

    // raw block writes are not supported by this storage
    @Override
    protected void dsRawWriteBlock(TElStream Stream, long BlockOffset, long BlockSize, byte[] Block, boolean AlreadyPadded, long[] PaddingSize, TElCustomDataStorageObject Entry, TObject Origin, TSBDataStorageProgressFunc ProgressFunc)
    {
        throw new EElWinAzureDataStorageError(129026, "Unsupported operation");
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Writes a whole stream as a page blob in three phases: a PUT that creates the blob with its
     * length and metadata headers, a loop of comp=page PUTs sending up to 32768 bytes each with
     * the last page padded, and, only when the stream size was unknown, a comp=metadata PUT that
     * records the real length. Names and content properties come from the write parameters when
     * given, otherwise from Obj. Every failure throws an error carrying the HTTP status.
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

        // Works on a private copy of the callback so the caller's progress function object is not
        // changed.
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

        // External security metadata would be stored as a blob metadata entry, which conflicts
        // with embedded metadata mode, so non-empty SecMetadata is refused there.
        if ((FEmbeddedMetadataMode) && ((SecMetadata != null ? SecMetadata.length : 0) > 0))
        {
            throw new EElWinAzureDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
        }

        // Marks the write as started; dsFinishOperation is called only at the end of the success
        // path.
        dsStartOperation(TSBDataStorageOperation.dsoWrite);

        // CRC checking is refused outside passthrough mode before any request is sent.
        if ((!FPassthroughMode) && (FUseCRCCheck))
        {
            throw new EElWinAzureDataStorageError(129028, "CRC checking is only supported in passthrough mode");
        }
        // Without padding every page must be full, so a stream of 1000 bytes is rejected while one
        // of 1024 bytes is accepted.
        if ((!FUsePadding) && ((SBStreams.streamSize(InStream)) % 512 != 0))
        {
            throw new EElWinAzureDataStorageError(129030, "Bad data length");
        }

        // A non-null Params of another type fails this cast with a ClassCastException.
        P = (TElWinAzureObjectWriteParams)(Params);
        if (P == null)
        {
            // Without parameters, Obj must be a blob object, because it is the only remaining
            // source of container and blob names.
            if (!(Obj instanceof TElWinAzureDataStorageObject))
                throw new EElWinAzureDataStorageError(129030, "Bad parameters");

            ContainerName = ((TElWinAzureDataStorageObject)(Obj)).getContainerName();
            ObjName = ((TElWinAzureDataStorageObject)(Obj)).getName();
            ContentType = ((TElWinAzureDataStorageObject)(Obj)).getContentType();
            ContentEncoding = ((TElWinAzureDataStorageObject)(Obj)).getContentEncoding();
            ContentLanguage = ((TElWinAzureDataStorageObject)(Obj)).getContentLanguage();
            // The object path carries no lease, signature, MD5 or initial size; ParsLen -1 means
            // no initial size was requested.
            LeaseID = "";
            SAS = "";
            ParsLen = -1;
            ContentMD5 = "";
        }
        else
        {
            // The blob name is validated only on the parameter path; object names were validated
            // when the object was made.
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

        // Count becomes the padded length: (FileSize >>> 9) + 1 whole pages. For FileSize 1000
        // that is 2 pages, 1024 bytes; for 1024 it is 3 pages, 1536 bytes, because a full padding
        // page is always appended. An unknown size stays -1.
        Count = tryGetStreamSize(InStream);
        FileSize = Count;
        if (Count < 0)
            Count = -1;
        else
            Count = ((FileSize >>> 9) + 1) << 9;

        // Collects every x-ms-meta header sent on creation so the optional final metadata request
        // can send them again together with the real length.
        Metadata = new TElStringList();
        try
        {
            ParStringList = new TElStringList();
            try
            {
                // Caller-supplied headers go first, followed by the headers this method needs.
                if (P != null)
                {
                    if (P.getHeaders() != null)
                        for (int i = 0, i_ = 0 + (P.getHeaders().getCount() - 1); i <= i_; i++)
                            ParStringList.add(P.getHeaders().getString(i));
                }
                // The blob is always created as a page blob, which is why all data is written in
                // 512-byte pages.
                ParStringList.add("x-ms-blob-type: PageBlob");
                // Blob length priority: an initial size from the parameters (raised to Count when
                // Count is larger, so 1024 against 4096 gives 4096), then FDefaultMaxBlobSize,
                // then a fixed large length when the stream size is unknown, and finally the
                // padded Count.
                if (ParsLen != -1)

                    if (Count >= ParsLen)
                        ParStringList.add("x-ms-blob-content-length: " + SBStrUtils.intToStr(Count));
                    else
                        ParStringList.add("x-ms-blob-content-length: " + SBStrUtils.intToStr(ParsLen));
                else if (FDefaultMaxBlobSize != -1)
                    ParStringList.add("x-ms-blob-content-length: " + SBStrUtils.intToStr(FDefaultMaxBlobSize));
                else if (Count < (long) (0))
                    ParStringList.add("x-ms-blob-content-length: 8589934592");
                else
                    ParStringList.add("x-ms-blob-content-length: " + SBStrUtils.intToStr(Count));
                // The new page blob starts with sequence number 0.
                ParStringList.add("x-ms-blob-sequence-number: 0");
                // Security metadata is sent base64-encoded under the FSecMetadataID name and also
                // kept in Metadata for the later metadata request.
                if ((SecMetadata != null ? SecMetadata.length : 0) > 0)
                {
                    Mark = "x-ms-meta-" + FSecMetadataID + ": " + SBEncoding.base64EncodeArray(SecMetadata, false);
                    ParStringList.add(Mark);
                    Metadata.add(Mark);
                }
                // The unpadded length is stored as metadata only when known; reads use it to cut
                // the padding off.
                if (FileSize >= (long) (0))
                    ParStringList.add("x-ms-meta-" + FContentLengthMetadataID + ": " + SBStrUtils.intToStr(FileSize));
                // The MD5 header is sent only when the parameters supplied one.
                if ((ContentMD5 == null ? 0 : ContentMD5.length()) > 0)
                    ParStringList.add("x-ms-blob-content-md5: " + ContentMD5);
                // User metadata comes from the parameters first, then from Obj; Obj is cast
                // without a type check here, and a null Obj yields no user metadata.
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
                        // Entries are split into name and value; entries that do not split are
                        // skipped and neither sent nor remembered.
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
                // Reports the start of the upload as 0 of Count bytes, with Count -1 when the size
                // is unknown.
                reportProgress(LocalProgr, TSBDataStorageOperation.dsoWrite, Count, 0);
                // Creation request: PUT with an empty body and no query parameters, signed unless
                // SAS is given.
                prepareHTTPRequest("PUT", FAccountName, ContainerName, ObjName, null, ContentType, "", 0, ParStringList, SAS, "", null);
                ObjURL = getHTTPPrefix();
                try
                {
                    // Host and path come from getResourceURL and the scheme from getHTTPPrefix;
                    // finalizeHTTPRequest always runs afterwards, even on exceptions.
                    Ret = FHTTPClient.put(ObjURL + getResourceURL(true, FAccountName, ContainerName, ObjName, null, SAS, false), "");
                }
                finally
                {
                    finalizeHTTPRequest();
                }
                // Blob creation must answer 201; any other code aborts before any data is sent.
                if (Ret != 201)
                    throw new EElWinAzureDataStorageError(129029, Ret, "HTTP request failed with code %d, message is %s", Ret, FHTTPClient.getServerReasonPhrase());
            }
            finally
            {
                {java.lang.Object[] memTmp1 = {ParStringList}; SBUtils.freeAndNil(memTmp1); ParStringList = (TElStringList)memTmp1[0];}
            }

            // One 32768-byte buffer serves every page request, and a padded tail always fits in
            // it, as traced below.
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[32768], false,  true);
            PageHeaders = new TElStringList();
            ParStringList = new TElStringList();
            try
            {
                // comp=page turns the following PUTs into page-range updates of the blob created
                // above.
                ParStringList.add("comp=page");
                TotalSize = 0;
                Done = false;
                while (!Done)
                {
                    // Each iteration reads up to a full buffer; ReadSize sums the unpadded bytes
                    // for the optional length metadata at the end.
                    ReadCount = InStream.read(Buf, 0, 32768);
                    ReadSize += (long) ReadCount;
                    // A short read is taken as the end of the stream; it may return 0 when the
                    // length is an exact multiple of 32768, which still yields one full padding
                    // page.
                    if (ReadCount < 32768)
                    {
                        // The tail is padded up to whole 512-byte pages; the fill value
                        // and the trailing zero bytes encode the padding length.
                        Rest = ReadCount % 512;
                        // ReadCount is cut back to the whole pages in the buffer, and Rest counts
                        // the data bytes of the last, partial page.
                        ReadCount -= Rest;
                        PadLen = 512 - Rest;
                        // Rest 300 gives PadLen 212, so 212 bytes of value 212 follow the 300 data
                        // bytes and the page is complete.
                        if (PadLen < 256)
                        {
                            SBBufferUtils.fillChar(Buf, PadLen, (byte) (PadLen & 0xff), Rest + ReadCount);
                        }
                        else if (PadLen < 511)
                        {
                            // Rest 100 gives PadLen 412: the page's last byte becomes 0 and the
                            // 411 bytes between the data and it take the value 157, which is 257
                            // minus 100.
                            Buf[ReadCount + 511] = 0;
                            SBBufferUtils.fillChar(Buf, 511 - Rest, (byte) (257 - Rest & 0xff), Rest + ReadCount);
                        }
                        else
                        {
                            // Rest 0 gives PadLen 512: the last two bytes are 0 and 510 bytes of
                            // value 2 precede them; Rest 1 leaves 509 bytes of value 1 after the
                            // single data byte.
                            Buf[ReadCount + 511] = 0;
                            Buf[ReadCount + 510] = 0;
                            SBBufferUtils.fillChar(Buf, 510 - Rest, (byte) (2 - Rest & 0xff), Rest + ReadCount);
                        }
                        // The padded page is added to the send size. Because ReadCount was below
                        // 32768, the whole pages are at most 32256 bytes, so the extra 512 ends at
                        // the buffer's end at most.
                        ReadCount += 512;
                        Done = true;
                    }
                    PageHeaders.clear();
                    // Range of the page write, inclusive on both ends: the first full buffer gives
                    // bytes=0-32767 and the next one starts at 32768.
                    PageHeaders.add("x-ms-range: bytes=" + SBStrUtils.intToStr(TotalSize) + "-" + SBStrUtils.intToStr(TotalSize + ReadCount - 1));
                    TotalSize += ReadCount;
                    PageHeaders.add("x-ms-page-write: update");
                    if ((LeaseID == null ? 0 : LeaseID.length()) > 0)
                        PageHeaders.add("x-ms-lease-id: " + LeaseID);
                    // The body length is the page-aligned ReadCount; the headers are rebuilt for
                    // each page, so a lease header is repeated on every write.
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
                    // Each page write must answer 201, otherwise the upload stops with part of the
                    // blob written.
                    if (Ret != 201)
                        throw new EElWinAzureDataStorageError(129029, Ret, "HTTP request failed with code %d, message is %s", Ret, FHTTPClient.getServerReasonPhrase());
                    // Progress reports padded bytes sent against the padded Count.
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
                // Runs only when the stream size was unknown at creation, so no length entry could
                // be sent then.
                ParStringList = new TElStringList();
                try
                {
                    ParStringList.add("comp=metadata");
                    // ReadSize is the unpadded number of bytes read, so a 70000-byte stream of
                    // unknown size records 70000.
                    Metadata.add("x-ms-meta-" + FContentLengthMetadataID + ": " + SBStrUtils.intToStr(ReadSize));
                    if ((LeaseID == null ? 0 : LeaseID.length()) > 0)
                        Metadata.add("x-ms-lease-id: " + LeaseID);
                    // The remembered security and user metadata entries are sent again with the
                    // length entry, and the lease header rides in the same list.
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
                    // The metadata update must answer 200.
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
        // Reached only when every request succeeded.
        dsFinishOperation(TSBDataStorageOperation.dsoWrite);
    }

  /**
   * Reads a byte range of a blob into outStream. With padding on, a HEAD request first finds the
   * unpadded length in metadata and clamps the range. A GET with an x-ms-range header then writes
   * the body through a progress-reporting proxy stream. Metadata and content properties from the
   * response are copied into the read parameters or into the object, and read[0] receives the byte
   * count.
   */
  @Override
  protected void dsRawReadBlock(long offset, long size, TElStream outStream, long[] read, TElCustomDataStorageObject obj, TObject readParams, TSBDataStorageProgressFunc progressFunc) {
    TElWinAzureObjectReadParams Params = null;
    String ContainerName;
    String BlobName;
    String SAS;
    long ObjectLen;
    TElStringList HL = null;
    String Range;
    String ETag;
    String ContentType;
    String ContentEncoding;
    String ContentLanguage;
    String ContentMD5;
    TElStream CS = null;
    int RC;
    String Msg;
    TElStringList Meta = null;
    String[] key = new String[1];
    String[] value = new String[1];
    String header;
    String name;
    int RangeSeparator;
    long RangeStart;
    long RangeEnd;
    TSBDataStorageProgressFunc PF;
    String p;
    int i;
    int fpctry2;
    
    // The caller's callback is used directly; it is handed to the proxy stream and to
    // reportProgress.
    PF = progressFunc;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "Offset: " + SBStrUtils.intToStr(offset));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "Size: " + SBStrUtils.intToStr(size));
      if (outStream != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "Stream:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", outStream);
      }
    }
    
    // Marks the read as started; dsFinishOperation runs only after all response processing
    // succeeds.
    dsStartOperation(TSBDataStorageOperation.dsoRead);
    // Extracting parameters. These may be either supplied explicitly via ReadParams parameter,
    // or they may need to be picked from obj.
    Params = (TElWinAzureObjectReadParams) (readParams);
    if (Params == null) {
      // ... obj must then be a TElWinAzureDataStorageObject, which provides the container and blob names.
      if (!(obj instanceof TElWinAzureDataStorageObject)) {
        throw new EElWinAzureDataStorageError(129030, "Bad parameters");
      }
      ContainerName = ((TElWinAzureDataStorageObject) (obj)).getContainerName();
      BlobName = ((TElWinAzureDataStorageObject) (obj)).getName();
      // The object carries no shared access signature.
      SAS = "";
    }
    else {
      ContainerName = Params.getContainerName();
      BlobName = Params.getName();
      SAS = Params.getSharedAccessSignature();
    }
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "ContainerName: " + ContainerName);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "BlobName: " + BlobName);
      // The signature itself is a secret, so only its presence is dumped.
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "SAS: " + ((SAS == null || SAS.length() == 0) ? "" : "***"));
    }
    
    if (FUsePadding) {
      
      // We need to perform extra processing to get rid of the padding if it exists. Retrieving object size by performing
      // a HEAD request and factoring it into our read parameters.
      prepareHTTPRequest("HEAD", FAccountName, ContainerName, BlobName, null, "", "", 0, null, SAS, "", null);
      p = getHTTPPrefix();
      try {
        // The HEAD response's x-ms- headers land in FAzHeaders through finalizeHTTPRequest, where
        // the metadata loop below finds the stored length.
        RC = FHTTPClient.head(p + getResourceURL(true, FAccountName, ContainerName, BlobName, null, SAS, false));
      }
      finally {
        finalizeHTTPRequest();
      }
      // A missing blob or an access problem stops the read before any data is requested.
      if (RC != 200) {
        throw new EElWinAzureDataStorageError(129029, RC, "HTTP request failed with code %d, message is %s", RC, FHTTPClient.getServerReasonPhrase());
      }
      // Extracting metadata in order to get correct content length.
      ObjectLen = 0;
      
      // Looks for the length entry among the metadata headers; if none is found, ObjectLen stays
      // 0.
      fpctry2 = FAzHeaders.getCount() - 1;
      for (i = 0; i <= fpctry2; i++) {
        if (SBStrUtils.stringStartsWith(FAzHeaders.getString(i), "x-ms-meta-")) {
          // Position 11 skips the ten characters of x-ms-meta-, so x-ms-meta-len: 5 leaves len: 5,
          // which splits at the colon into name and value.
          p = SBStrUtils.stringSubstring(FAzHeaders.getString(i), 11);
          key[0] = "";
          value[0] = "";
          if (SBStrUtils.stringSplitPV(p, key, value, ':')) {
            key[0] = SBStrUtils.stringTrim(key[0]);
            value[0] = SBStrUtils.stringTrim(value[0]);
            if (SBStrUtils.compareStr(key[0], FContentLengthMetadataID) == 0) {
              // A value that does not parse becomes 0, which clamps the read to nothing.
              ObjectLen = SBStrUtils.strToInt64Def(value[0], 0);
              break;
            }
          }
        }
      }
      // With padding, a missing offset means the start of the blob, so later code always sees a
      // concrete offset.
      if (offset == -1) {
        offset = 0;
      }
      // With ObjectLen 1000 and offset 200, a size of -1 becomes 800, and a size of 1000 is cut to
      // 800, so padding bytes are never requested.
      if (size == -1) {
        size = ObjectLen - offset;
      }
      else {
        size = SBUtils.min(size, ObjectLen - offset);
      }
    }
    
    // Now encapsulating stream parameters
    CS = createProxyStream(outStream, size, false, PF);
    try {
      HL = new TElStringList();
      try {
        // Copying the caller-supplied HTTP headers
        if (Params != null && Params.getHeaders() != null) {
          
          fpctry2 = Params.getHeaders().getCount() - 1;
          for (i = 0; i <= fpctry2; i++) {
            HL.add(Params.getHeaders().getString(i));
          }
        }
        // Processing offset and size
        if (offset != -1 || size != -1) {
          if (offset == -1) {
            offset = 0;
          }
          // Offset 100 with size 50 gives bytes=100-149; a size of -1 or 0 leaves the range open
          // as bytes=100-.
          Range = "bytes=" + SBStrUtils.intToStr(offset) + "-";
          if ((size != -1) && (size != 0)) {
            Range = Range + SBStrUtils.intToStr(offset + size - 1);
          }
          HL.add("x-ms-range:" + Range);
        }
        // Conditional request headers
        if (Params != null && Params.getCondition().fpcOrdinal() == 1) {
          p = SBXMLUtils.dateTimeToXMLString(Params.getDateTime());
          HL.add("If-Modified-Since: " + p);
        }
        else if (Params != null && Params.getCondition().fpcOrdinal() == 2) {
          p = SBXMLUtils.dateTimeToXMLString(Params.getDateTime());
          HL.add("If-Unmodified-Since: " + p);
        }
        else if (Params != null && Params.getCondition().fpcOrdinal() == 3) {
          HL.add("If-Match: " + Params.getETag());
        }
        else if (Params != null && Params.getCondition().fpcOrdinal() == 4) {
          HL.add("If-None-Match: " + Params.getETag());
        }
        // Passing CS makes the client write the body into the proxy instead of FOutputStream.
        prepareHTTPRequest("GET", FAccountName, ContainerName, BlobName, null, "", "", 0, HL, SAS, "", CS);
      }
      finally {
        SBUtils.freeAndNil(new Object[] {HL});
      }
      // Signals the start of the download with an unknown total.
      reportProgress(PF, TSBDataStorageOperation.dsoRead, -1, 0);
      p = getHTTPPrefix();
      try {
        RC = FHTTPClient.get(p + getResourceURL(true, FAccountName, ContainerName, BlobName, null, SAS, false));
      }
      finally {
        finalizeHTTPRequest();
      }
    }
    finally {
      SBUtils.freeAndNil(new Object[] {CS});
    }
    // Processing the request result.
    if (RC != 200 && RC != 206) {
      Msg = FHTTPClient.getServerReasonPhrase();
      throw new EElWinAzureDataStorageError(129029, RC, "HTTP request failed with code %d, message is %s", RC, Msg);
    }
    
    // We have successfully read some data.
    if (FHTTPClient.getContentLength() == 0) {
      // An empty chunk is reported as well.
      reportProgress(PF, TSBDataStorageOperation.dsoRead, 0, 0);
    }
    // Byte count can be easily retrieved from the output stream.
    read[0] = SBStreams.streamSize(outStream);
    
    // Under this point we are finished with the request and trying to extract metadata from the result.
    Meta = new TElStringList();
    try {
      
      // The response's metadata headers are turned into name=value entries in the same way as in
      // the HEAD step.
      fpctry2 = FAzHeaders.getCount() - 1;
      for (i = 0; i <= fpctry2; i++) {
        if (SBStrUtils.stringStartsWith(FAzHeaders.getString(i), "x-ms-meta-")) {
          p = SBStrUtils.stringSubstring(FAzHeaders.getString(i), 11);
          key[0] = "";
          value[0] = "";
          if (SBStrUtils.stringSplitPV(p, key, value, ':')) {
            key[0] = SBStrUtils.stringTrim(key[0]);
            value[0] = SBStrUtils.stringTrim(value[0]);
            Meta.add("" + key[0] + '=' + value[0] + "");
          }
        }
      }
      // The parameters' metadata list wins; otherwise the object's list is replaced, with obj cast
      // without a type check.
      if (Params == null || Params.getMetadata() == null) {
        if (obj != null && ((TElWinAzureDataStorageObject) (obj)).getMetadata() != null) {
          ((TElWinAzureDataStorageObject) (obj)).getMetadata().clear();
          ((TElWinAzureDataStorageObject) (obj)).getMetadata().assign(Meta);
        }
      }
      else {
        // clear before assign so the list ends up holding exactly the returned entries.
        Params.getMetadata().clear();
        Params.getMetadata().assign(Meta);
      }
    }
    finally {
      SBUtils.freeAndNil(new Object[] {Meta});
    }
    // We also need to extract all the Content- headers to fill in missing properties.
    ETag = "";
    ContentType = "";
    ContentEncoding = "";
    ContentLanguage = "";
    ContentMD5 = "";
    
    // Walks the raw response headers for content properties; names are compared exactly as written
    // here.
    fpctry2 = FHTTPClient.getResponseHeaders().getCount() - 1;
    for (i = 0; i <= fpctry2; i++) {
      header = FHTTPClient.getResponseHeaders().getString(i);
      name = "";
      p = "";
      if (SBStrUtils.stringSplitPV(header, key, value, ':')) {
        name = SBStrUtils.stringTrim(key[0]);
        p = SBStrUtils.stringTrim(value[0]);
        // When the response carries a Content-Range, read[0] is replaced by RangeEnd - RangeStart
        // + 1; bounds parsed as 0 and 9 would give 10.
        if (SBStrUtils.compareStr(name, "Content-Range") == 0) {
          // Content-Range: bytes 0-9/50
          RangeSeparator = SBStrUtils.stringIndexOf(p, '-');
          RangeStart = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(p, 1, RangeSeparator - 1), -1);
          p = SBStrUtils.stringSubstring(p, RangeSeparator + 1, (p == null ? 0 : p.length()) - RangeSeparator);
          RangeSeparator = SBStrUtils.stringIndexOf(p, '/');
          RangeEnd = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(p, 1, RangeSeparator - 1), -1);
          // The total length after '/' is not used.
          SBStrUtils.stringSubstring(p, RangeSeparator + 1, (p == null ? 0 : p.length()) - RangeSeparator);
          // Byte count taken from the returned range.
          read[0] = RangeEnd - RangeStart + 1;
        }
        else if (SBStrUtils.compareStr(name, "Content-Type") == 0) {
          ContentType = p;
        }
        else if (SBStrUtils.compareStr(name, "Content-Encoding") == 0) {
          ContentEncoding = p;
        }
        else if (SBStrUtils.compareStr(name, "Content-Language") == 0) {
          ContentLanguage = p;
        }
        else if (SBStrUtils.compareStr(name, "Content-MD5") == 0) {
          ContentMD5 = p;
        }
        else if (SBStrUtils.compareStr(name, "ETag") == 0) {
          ETag = p;
        }
      }
    }
    // Properties that were absent come back as empty strings and overwrite older values.
    if (Params == null) {
      if (obj != null) {
        ((TElWinAzureDataStorageObject) (obj)).FContentType = ContentType;
        ((TElWinAzureDataStorageObject) (obj)).FContentEncoding = ContentEncoding;
        ((TElWinAzureDataStorageObject) (obj)).FContentLanguage = ContentLanguage;
        ((TElWinAzureDataStorageObject) (obj)).FContentMD5 = ContentMD5;
        ((TElWinAzureDataStorageObject) (obj)).FETag = ETag;
      }
    }
    else {
      Params.setObjContentType(ContentType);
      Params.setObjContentEncoding(ContentEncoding);
      Params.setObjContentLanguage(ContentLanguage);
      Params.setObjContentMD5(ContentMD5);
      Params.setObjETag(ETag);
    }
    // Reporting successful operation.
    dsFinishOperation(TSBDataStorageOperation.dsoRead);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawReadBlock", "Read: " + SBStrUtils.intToStr(read[0]));
    }
  }

  /**
   * Reads a whole blob as one block: offset and size -1 mean from the start and up to the end,
   * clamped to the stored length when padding is on; the byte count is discarded.
   */
  @Override
  protected void dsRawReadObject(TElStream outStream, TElCustomDataStorageObject obj, TObject readParams, TSBDataStorageProgressFunc progressFunc) {
    TSBDataStorageProgressFunc PF;
    long read = 0;
    
    PF = progressFunc;
    
    dsRawReadBlock(-1, -1, outStream, new long[]{read}, obj, readParams, PF);
  }

  /**
   * Builds candidate copy names: version 0 gives name.copy, version 2 gives name.copy.2;
   * nestedVars is not used.
   */
  public static final String getNextBlobName(WinAzureDataStorageVars3484 nestedVars, String CurrentName, int Version) {
    String result = "";
    if (Version != 0) {
      result = CurrentName + ".copy" + "." + SBStrUtils.intToStr(Version);
    }
    else {
      result = CurrentName + ".copy";
    }
    return result;
  }

  /**
   * Starts a server-side copy with a PUT carrying x-ms-copy-source, optional conditions, headers
   * and metadata. It then fetches the destination object and, when the copy parameters ask to
   * wait, polls its copy status until it finishes, fails or times out. Checked exceptions from the
   * callees pass through rethrow$.
   */
  @Override
  protected TElCustomDataStorageObject dsRawCopyObject(TElCustomDataStorageObject SourceObject, TObject CopyOptions, final byte[] SecMetadata, boolean PreserveMetadata, TSBDataStorageProgressFunc ProgressFunc) {
    try {
      TElWinAzureDataStorageObject result;
      TSBBoolean NotFound;
      byte[] buf;
      TElWinAzureDataStorageObject realSource = null;
      String srcContainer;
      String srcObjectName;
      String destContainer;
      String destObjectName;
      String sas;
      String destSas;
      String leaseID;
      boolean wait;
      TElWinAzureObjectCopyParams cp;
      TElStringList headers;
      String s;
      TElStringList lengthMD;
      TElStringList metadata = null;
      String pName;
      String pVal;
      String usl;
      String httpPrefix;
      TElMemoryStream stream;
      WinAzureDataStorageVars3484 nestedVars;
      int started;
      int put;
      int i;
      NotFound = new TSBBoolean();
      nestedVars = new WinAzureDataStorageVars3484();
      ProgressFunc.fpcDeepCopy(new TSBDataStorageProgressFunc());
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "SecMetadata:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", SecMetadata, 0, (null == SecMetadata) ? 0 : SecMetadata.length);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "PreserveMetadata: " + SBUtils.sbBoolToStr(PreserveMetadata));
      }
      TSBBoolean.assign(false).fpcDeepCopy(NotFound);
      buf = SBUtils.emptyArray();
      // Like the write path, external security metadata is refused in embedded metadata mode.
      if (FEmbeddedMetadataMode && ((null == SecMetadata) ? 0 : SecMetadata.length) > 0) {
        throw new EElWinAzureDataStorageError(129027, "An attempt to access external metadata objects was performed while in embedded metadata mode");
      }
      dsStartOperation(TSBDataStorageOperation.dsoCopy);
      // Without copy parameters, the source object must be a blob object and the copy lands next
      // to it in the same container.
      if (!(CopyOptions instanceof TElWinAzureObjectCopyParams)) {
        if (!(SourceObject instanceof TElWinAzureDataStorageObject)) {
          throw new EElWinAzureDataStorageError(129030, "Bad parameters");
        }
        realSource = ((TElWinAzureDataStorageObject) (SourceObject));
        srcContainer = realSource.getContainerName();
        srcObjectName = realSource.getName();
        // copy into the same container under the first free generated name
        i = 0;
        // Tries name.copy, then name.copy.1, name.copy.2 and so on, one HEAD request each,
        // stopping at the first name that does not exist.
        while (true) {
          destObjectName = getNextBlobName(nestedVars, srcObjectName, i);
          if (!(objectExists(srcContainer, destObjectName))) {
            break;
          }
          i++;
        }
        destContainer = srcContainer;
        sas = "";
        destSas = "";
        leaseID = "";
        // The implicit copy never waits and uses no signatures or lease.
        wait = false;
        cp = null;
      }
      else {
        // With copy parameters, source, destination, signatures, lease and the wait flag all come
        // from them.
        cp = ((TElWinAzureObjectCopyParams) (CopyOptions));
        srcContainer = cp.getContainerName();
        srcObjectName = cp.getName();
        destContainer = cp.getDestContainerName();
        destObjectName = cp.getDestName();
        sas = cp.getSharedAccessSignature();
        destSas = cp.getDestSharedAccessSignature();
        leaseID = cp.getLeaseID();
        wait = cp.getWait();
      }
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "SourceContainer: " + srcContainer);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "SourceName: " + srcObjectName);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "DestContainer: " + destContainer);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "DestName: " + destObjectName);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "SAS: " + sas);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "DestSAS: " + destSas);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "LeaseID: " + leaseID);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "Wait: " + SBUtils.sbBoolToStr(wait));
      }
      // Only the destination name is validated; the source is checked by the service.
      validateObjectName(destObjectName);
      headers = new TElStringList();
      try {
        // The source is named by its full URL without any signature, built for the storage's own
        // account.
        s = "x-ms-copy-source: " + getHTTPPrefix() + getResourceURL(true, FAccountName, srcContainer, srcObjectName, null, "", false);
        headers.add(s);
        if (((null == leaseID) ? 0 : leaseID.length()) > 0) {
          s = "x-ms-lease-id: " + leaseID;
          headers.add(s);
        }
        // Unless metadata is preserved, the source's length is read with a HEAD request and
        // written as the destination's length entry; that length is the metadata entry when
        // present, otherwise the Content-Length.
        if (!PreserveMetadata && !FEmbeddedMetadataMode) {
          pName = FContentLengthMetadataID;
          lengthMD = new TElStringList();
          try {
            long[] contentLength = new long[]{0L};
            getObjectInfo(srcContainer, srcObjectName, sas, null, lengthMD, new String[]{""}, new String[]{""}, new String[]{""}, new String[]{""}, new String[]{""}, new long[]{0L}, new Date[]{null}, contentLength, new long[]{0L}, NotFound, new String[]{""}, new String[]{""}, new byte[][]{buf});
            pVal = SBStrUtils.intToStr(contentLength[0]);
          }
          finally {
            Object[] holder = {lengthMD};
            SBUtils.freeAndNil(holder);
          }
          s = "x-ms-meta-" + pName + ": " + pVal;
          headers.add(s);
        }
        else {
          s = "";
        }

        if (cp != (null)) {
          // Source conditions use the x-ms-source- header forms: 4 none-match, 3 match, 1
          // modified-since, 2 unmodified-since.
          switch (cp.getCondition().fpcOrdinal()) {
            case 4:
              s = "x-ms-source-if-none-match: " + cp.getETag();
              headers.add(s);
              break;
            case 3:
              s = "x-ms-source-if-match: " + cp.getETag();
              headers.add(s);
              break;
            case 1:
              usl = SBXMLUtils.dateTimeToXMLString(cp.getDateTime());
              s = "x-ms-source-if-modified-since: " + usl;
              headers.add(s);
              break;
            case 2:
              usl = SBXMLUtils.dateTimeToXMLString(cp.getDateTime());
              s = "x-ms-source-if-unmodified-since: " + usl;
              headers.add(s);
              break;
            default:
          }
          // The same ordinals applied to the destination use the plain conditional headers.
          switch (cp.getDestCondition().fpcOrdinal()) {
            case 4:
              s = "If-None-Match: " + cp.getDestETag();
              headers.add(s);
              break;
            case 3:
              s = "If-Match: " + cp.getDestETag();
              headers.add(s);
              break;
            case 1:
              usl = SBXMLUtils.dateTimeToXMLString(cp.getDestDateTime());
              s = "If-Modified-Since: " + usl;
              headers.add(s);
              break;
            case 2:
              usl = SBXMLUtils.dateTimeToXMLString(cp.getDestDateTime());
              s = "If-Unmodified-Since: " + usl;
              headers.add(s);
              break;
            default:
          }
          if (cp.getHeaders() != (null)) {
            int stop = cp.getHeaders().getCount() - 1;
            for (i = 0; i <= stop; i++) {
              headers.add(cp.getHeaders().getString(i));
            }
          }
        }
        // New security metadata and user metadata are sent only when metadata is not preserved.
        if (!PreserveMetadata && !FEmbeddedMetadataMode) {
          if (((null == SecMetadata) ? 0 : SecMetadata.length) > 0) {
            pName = FSecMetadataID;
            pVal = SBEncoding.base64EncodeArray(SecMetadata, false);
            s = "x-ms-meta-" + pName + ": " + pVal;
            headers.add(s);
          }
          // The implicit copy takes metadata from the source object, explicit copies from the
          // parameters.
          if (cp == (null)) {
            if (realSource != (null)) {
              metadata = realSource.getMetadata();
            }
          }
          else {
            metadata = cp.getMetadata();
          }
          if (metadata != (null)) {
            int stop = metadata.getCount() - 1;
            for (i = 0; i <= stop; i++) {
              String[] nameOut = new String[1];
              String[] valueOut = new String[1];
              // entries are "name=value" pairs
              if (SBStrUtils.stringSplitPV(metadata.getString(i), nameOut, valueOut)) {
                s = "x-ms-meta-" + nameOut[0] + ": " + valueOut[0];
                headers.add(s);
              }
            }
          }
        }
        // The destination signature authorizes the request; headers are freed right after
        // preparation because the client holds its own copy.
        prepareHTTPRequest("PUT", FAccountName, destContainer, destObjectName, null, "", "", 0L, headers, destSas, "", (null));
      }
      finally {
        Object[] holder = {headers};
        SBUtils.freeAndNil(holder);
      }
      httpPrefix = getHTTPPrefix();
      try {
        stream = new TElMemoryStream();
        try {
          put = FHTTPClient.put(httpPrefix + getResourceURL(true, FAccountName, destContainer, destObjectName, null, destSas, false), "");
        }
        finally {
          Object[] holder = {stream};
          SBUtils.freeAndNil(holder);
        }
      }
      finally {
        finalizeHTTPRequest();
      }
      // 201 and 202 are both accepted, since the copy may still be running when the service
      // answers.
      if ((put != 201) && (put != 202)) {
        throw new EElWinAzureDataStorageError(129029, put, "HTTP request failed with code %d, message is %s", put, FHTTPClient.getServerReasonPhrase());
      }
      // Tick count taken before the first poll; it is measured against FCopyTimeout.
      started = (int) SBDateUtils.getTickCount();
      result = acquireObject(destContainer, destObjectName, destSas);
      if (wait) {
        // poll until the server-side copy completes
        while (true) {
          String copyStatus = result.getCopyStatus();
          // An empty status or success ends the wait.
          if (((null == copyStatus) ? 0 : copyStatus.length()) == 0 || copyStatus.equals("success")) {
            break;
          }
          if (copyStatus.equals("aborted") || copyStatus.equals("failed")) {
            throw new EElWinAzureDataStorageError(129080, "Copy operation aborted or failed");
          }
          // With FCopyTimeout 30000 the loop gives up after about 30 seconds, roughly 60 polls of
          // 500 ms.
          if ((FCopyTimeout != 0) && (SBDateUtils.tickDiff(started, ((int) (SBDateUtils.getTickCount()))) > FCopyTimeout)) {
            throw new EElWinAzureDataStorageError(129081, "Copy operation timed out");
          }
          SBThreading.sleep(500);
          // Re-reads the destination's properties so the next check sees the current copy status.
          result.refresh();
        }
      }
      dsFinishOperation(TSBDataStorageOperation.dsoCopy);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        if (result != (null)) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "Result Name: " + result.getName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "Result Secured: " + SBUtils.sbBoolToStr(result.getSecured()));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSRawCopyObject", "" + "Result RawSize: " + SBStrUtils.intToStr(result.getRawSize()));
        }
      }
      return result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

    /*
     * Secure metadata read and write operations, which fetch and store the secure
     * metadata of a blob as a metadata entry through Azure Blob Storage HTTP requests.
     */
    @Override
    protected boolean dsGetSecMetadata(TElCustomDataStorageObject obj, TObject dataStorageParams, byte[][] secMetadata) {
        // Checked exceptions from the callees escape through rethrow$ without being declared.
        try {
            boolean result;
            TSBBoolean isFolder;
            byte[] buffer;
            String azureContainer;
            String azureBlob;
            String azureSAS;
            TElStringList azureHeaders;
            TElStringList objectHeaders;
            String[] serverContainer;
            String[] serverBlob;
            String[] serverFolder;
            String[] status;
            String[] serverReason;
            String[] tag;
            long[] lastModified64;
            Date[] lastModified;
            long[] userData64;
            long[] contentLength64;
            String[] tmpContentType;
            byte[][] tmpSecMetadata;

            isFolder = new TSBBoolean();
            TSBBoolean.assign(false).fpcDeepCopy(isFolder);

            buffer = SBUtils.emptyArray();

            // In embedded metadata mode the security metadata lives inside the object, so this
            // external lookup is refused.
            if (FEmbeddedMetadataMode)
                throw new EElWinAzureDataStorageError(129027,
                        "An attempt to access external metadata objects was performed while in embedded metadata mode");

            this.dsStartOperation(TSBDataStorageOperation.dsoReadInfo);

            // An object takes priority over parameters; the object path has no headers and no
            // signature.
            if (obj instanceof TElWinAzureDataStorageObject) {

                azureContainer = ((TElWinAzureDataStorageObject) obj).getContainerName();
                azureBlob = ((TElWinAzureDataStorageObject) obj).getName();
                azureHeaders = null;
                azureSAS = "";

            } else if (dataStorageParams instanceof TElWinAzureBaseParams) {

                azureContainer = ((TElWinAzureBaseParams) dataStorageParams).getContainerName();
                azureBlob = ((TElWinAzureBaseParams) dataStorageParams).getName();
                azureHeaders = ((TElWinAzureBaseParams) dataStorageParams).getHeaders();
                azureSAS = ((TElWinAzureBaseParams) dataStorageParams).getSharedAccessSignature();

            } else
                throw new EElWinAzureDataStorageError(129030, "Bad parameters");

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "ContainerName: " + azureContainer);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "BlobName: " + azureBlob);
                // the shared access signature is a credential, so only its presence is logged
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "SAS: " + ((azureSAS == null || azureSAS.isEmpty()) ? "" : "***"));
            }

            // Preset to empty so an object without the entry, or a swallowed failure, yields empty
            // metadata.
            secMetadata[0] = SBUtils.emptyArray();
            try {
                objectHeaders = new TElStringList();
                try {
                    // prepare the out-parameters of getObjectInfo
                    serverContainer = new String[1];
                    serverContainer[0] = "";
                    serverBlob = new String[1];
                    serverBlob[0] = "";
                    serverFolder = new String[1];
                    serverFolder[0] = "";
                    status = new String[1];
                    status[0] = "";
                    serverReason = new String[1];
                    serverReason[0] = "";
                    lastModified64 = new long[1];
                    lastModified64[0] = 0;
                    lastModified = new Date[1];
                    lastModified[0] = null;
                    contentLength64 = new long[1];
                    contentLength64[0] = 0;
                    userData64 = new long[1];
                    userData64[0] = 0;

                    tag = new String[1];
                    tag[0] = "";
                    tmpContentType = new String[1];
                    tmpContentType[0] = "";
                    tmpSecMetadata = new byte[1][];
                    tmpSecMetadata[0] = buffer;

                    // get information about the blob
                    getObjectInfo(azureContainer, azureBlob, azureSAS, azureHeaders, objectHeaders, serverContainer,
                            serverBlob, serverFolder, status, serverReason, lastModified64, lastModified,
                            contentLength64, userData64, isFolder, tag, tmpContentType,
                            tmpSecMetadata);

                    // look for the secure metadata entry among the returned name=value pairs
                    int count = objectHeaders.getCount();
                    // getObjectInfo leaves metadata as name=value entries without the x-ms-meta-
                    // prefix; only the first entry named FSecMetadataID is used.
                    for (int i1 = 0; i1 <= count - 1; i1++) {
                        String key;
                        String val;
                        String origStr = objectHeaders.getString(i1);
                        String[] keyArr = new String[1];
                        keyArr[0] = "";
                        String[] valArr = new String[1];
                        valArr[0] = "";
                        boolean isPair = obnorix.Base.SBStrUtils.stringSplitPV(origStr, keyArr, valArr);
                        key = keyArr[0];
                        val = valArr[0];
                        if (isPair && SBStrUtils.compareStr(key, this.FSecMetadataID) == 0) {
                            // The value was stored base64-encoded by the write and set paths.
                            secMetadata[0] = SBEncoding.base64DecodeArray(val);
                            break;
                        }
                    }
                } finally {
                    Object[] listRef = {objectHeaders};
                    SBUtils.freeAndNil(listRef);
                }

                result = true;
            } catch (java.lang.Exception ex) {
                // The default handler decides whether the error propagates; if it does not, the
                // result is false and the operation is still finished below.
                if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID())) throw ex;
                result = false;
            }

            this.dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "SecMetadata:");
                byte[] metadataBytes;
                metadataBytes = secMetadata[0];
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", metadataBytes, 0, metadataBytes != null ? metadataBytes.length : 0);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSGetSecMetadata", "Result: " + SBUtils.sbBoolToStr(result));
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    protected void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject obj, TObject dataStorageParams) {
        try {
            byte[] buffer;
            String azureContainer;
            String azureBlob;
            String azureSAS;
            TElStringList objectHeaders;
            TElStringList outHeaders;
            TElStringList outHeaders2;
            String[] serverContainer;
            String[] serverBlob;
            String[] serverFolder;
            String[] status;
            String[] serverReason;
            String[] tag;
            long[] lastModified64;
            Date[] lastModified;
            long[] userData64;
            long[] contentLength64;
            String[] tmpContentType;
            TSBBoolean isFolder;
            byte[][] tmpSecMetadata;
            String cmd;
            String url;
            int retVal;

            isFolder = new TSBBoolean();
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", "SecMetadata:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", secMetadata, 0, secMetadata != null ? secMetadata.length : 0);
            }
            TSBBoolean.assign(false).fpcDeepCopy(isFolder);

            buffer = SBUtils.emptyArray();

            // Embedded metadata mode keeps security metadata inside the object, so this external
            // path is refused.
            if (FEmbeddedMetadataMode)
                throw new EElWinAzureDataStorageError(129027,
                        "An attempt to access external metadata objects was performed while in embedded metadata mode");

            this.dsStartOperation(TSBDataStorageOperation.dsoWriteInfo);

            if (obj instanceof TElWinAzureDataStorageObject) {

                azureContainer = ((TElWinAzureDataStorageObject) obj).getContainerName();
                azureBlob = ((TElWinAzureDataStorageObject) obj).getName();
                azureSAS = "";

            } else if (dataStorageParams instanceof TElWinAzureBaseParams) {

                azureContainer = ((TElWinAzureBaseParams) dataStorageParams).getContainerName();
                azureBlob = ((TElWinAzureBaseParams) dataStorageParams).getName();
                azureSAS = ((TElWinAzureBaseParams) dataStorageParams).getSharedAccessSignature();

            } else
                throw new EElWinAzureDataStorageError(129030, "Bad parameters");

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", "ContainerName: " + azureContainer);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", "BlobName: " + azureBlob);
                // the shared access signature is a credential, so only its presence is logged
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSSetSecMetadata", "SAS: " + ((azureSAS == null || azureSAS.isEmpty()) ? "" : "***"));
            }
            objectHeaders = new TElStringList();
            try {
                // prepare the out-parameters of getObjectInfo
                serverContainer = new String[1];
                serverContainer[0] = "";
                serverBlob = new String[1];
                serverBlob[0] = "";
                serverFolder = new String[1];
                serverFolder[0] = "";
                status = new String[1];
                status[0] = "";
                serverReason = new String[1];
                serverReason[0] = "";
                lastModified64 = new long[1];
                lastModified64[0] = 0;
                lastModified = new Date[1];
                lastModified[0] = null;
                contentLength64 = new long[1];
                contentLength64[0] = 0;
                userData64 = new long[1];
                userData64[0] = 0;

                tag = new String[1];
                tag[0] = "";
                tmpContentType = new String[1];
                tmpContentType[0] = "";
                tmpSecMetadata = new byte[1][];
                tmpSecMetadata[0] = buffer;

                // get header of the blob
                getObjectInfo(azureContainer, azureBlob, azureSAS, null, objectHeaders, serverContainer, serverBlob,
                        serverFolder, status, serverReason, lastModified64, lastModified, contentLength64, userData64,
                        isFolder, tag, tmpContentType, tmpSecMetadata);

                outHeaders2 = new TElStringList();
                outHeaders = new TElStringList();
                try {
                    // Send the new secure metadata header; also, copy the other metadata entries of the blob.
                    outHeaders2.add("comp=metadata");
                    int count = objectHeaders.getCount();
                    for (int i2 = 0; i2 <= count - 1; i2++) {
                        String key;
                        String val;
                        String origStr = objectHeaders.getString(i2);
                        String[] keyArr = new String[1];
                        keyArr[0] = "";
                        String[] valArr = new String[1];
                        valArr[0] = "";
                        boolean isPair = obnorix.Base.SBStrUtils.stringSplitPV(origStr, keyArr, valArr);
                        key = keyArr[0];
                        val = valArr[0];
                        // Every entry except the old security entry is re-sent, so the request
                        // carries the complete metadata set.
                        if (isPair && SBStrUtils.compareStr(key, FSecMetadataID) != 0) {
                            outHeaders.add("x-ms-meta-" + key + ": " + val);
                        }
                    }
                    String val2;
                    // The new entry is base64-encoded so the binary metadata fits in a header
                    // value.
                    val2 = SBEncoding.base64EncodeArray(secMetadata, false);
                    outHeaders.add("x-ms-meta-" + FSecMetadataID + ": " + val2);
                    cmd = "PUT";

                    prepareHTTPRequest(cmd, FAccountName, azureContainer, azureBlob, outHeaders2, "", "", 0L, outHeaders, azureSAS, "", null);
                    String httpPrefix = getHTTPPrefix();

                    try {
                        TElHTTPSClient client = FHTTPClient;
                        url = httpPrefix + getResourceURL(true, FAccountName, azureContainer, azureBlob, outHeaders2, azureSAS, false);
                        retVal = client.put(url, "");
                    } finally {
                        finalizeHTTPRequest();
                    }
                    // The metadata update must answer 200.
                    if (retVal != 200)
                        throw new EElWinAzureDataStorageError(129029, retVal, "HTTP request failed with code %d, message is %s", new Object[]{retVal, FHTTPClient.getServerReasonPhrase()});

                } finally {
                    Object[] queryRef = {outHeaders2};
                    SBUtils.freeAndNil(queryRef);
                    Object[] headersRef = {outHeaders};
                    SBUtils.freeAndNil(headersRef);
                }

            } finally {
                Object[] listRef = {objectHeaders};
                SBUtils.freeAndNil(listRef);
            }

            this.dsFinishOperation(TSBDataStorageOperation.dsoWriteInfo);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Builds a blob object from a HEAD request: properties, size, metadata and lock state are
     * copied into the new object. It counts as secured when security metadata came back or a
     * metadata entry starts with FSecMetadataID.
     */
    @Override
    protected TElCustomDataStorageObject		dsAcquireObject(TObject Parameters) 
    {
        TElWinAzureDataStorageObject Obj;
        byte[][] SecMetadata;
        String[] ContentType;
        String[] ContentEncoding;
        String[] ContentLanguage;
        String[] ContentMD5;
        String[] ETag;
        String[] LeaseState;
        String[] LeaseStatus;
        int Ind;
        long[] SequenceNumber;
        long[] Size;
        long[] AllocatedSize;
        Date[] LastModified;
        TSBBoolean Locked = new TSBBoolean();
        SecMetadata = new byte[][]{SBUtils.emptyArray()};
        TSBBoolean.assign(false).fpcDeepCopy(Locked);
        TElStringList tmpMetaData = new TElStringList();
        
        // The operation is started before the parameter check, so a bad-parameter error leaves it
        // unfinished.
        dsStartOperation(TSBDataStorageOperation.dsoReadInfo);
        // Only base parameters or a subclass carry the container, name, signature and headers
        // needed here.
        if ((Parameters == null) || (!(Parameters instanceof TElWinAzureBaseParams))) {
            throw new EElWinAzureDataStorageError(129030, "Bad parameters");
        }
        
        Obj = new TElWinAzureDataStorageObject(this, ((TElWinAzureBaseParams)(Parameters)).getContainerName(), ((TElWinAzureBaseParams)(Parameters)).getName());
        try {
            ContentType = new String[]{""};
            ContentEncoding = new String[]{""};
            ContentLanguage = new String[]{""};
            ContentMD5 = new String[]{""};
            ETag = new String[]{""};
            SequenceNumber = new long[]{0L};
            LastModified = new Date[]{null};
            Size = new long[]{0L};
            AllocatedSize = new long[]{0L};
            LeaseState = new String[]{""};
            LeaseStatus = new String[]{""};
            getObjectInfo(((TElWinAzureBaseParams)(Parameters)).getContainerName(), ((TElWinAzureBaseParams)(Parameters)).getName(), ((TElWinAzureBaseParams)(Parameters)).getSharedAccessSignature(), ((TElWinAzureBaseParams)(Parameters)).getHeaders(), tmpMetaData, 
                ContentType, 
                ContentEncoding
                , ContentLanguage
                , ContentMD5
                , ETag
                , SequenceNumber
                , LastModified
                , Size
                , AllocatedSize
                , Locked
                , LeaseState
                , LeaseStatus
                , SecMetadata);
            Obj.FContentType = ContentType[0];
            Obj.FContentEncoding = ContentEncoding[0];
            Obj.FContentLanguage = ContentLanguage[0];
            Obj.FContentMD5 = ContentMD5[0];
            Obj.FETag = ETag[0];
            Obj.FSequenceNumber = SequenceNumber[0];
            Obj.FLastModified = LastModified[0];
            Obj.FMetadata.assign(tmpMetaData);
            // Size is the length metadata entry when present, otherwise the Content-Length;
            // AllocatedSize is always the Content-Length.
            Obj.FSize = Size[0];
            Obj.FAllocatedSize = AllocatedSize[0];
            Obj.FLocked = TSBBoolean.assign(Locked);
            // Security metadata is only filled by getObjectInfo in embedded metadata mode;
            // otherwise it stays empty and the metadata scan below decides.
            Obj.FPlainSecMetadata = SBBufferUtils.cloneArray(SecMetadata[0]);
            if ((SecMetadata[0] != null ? SecMetadata[0].length : 0) > 0) {
                Obj.FSecured = true;
            }
            else {
                // Checking existence of data of the current lib
                for (Ind = 0; Ind <= (tmpMetaData.getCount()- 1); Ind++) {
                    // Entries are name=value, so a match on FSecMetadataID at the start finds the
                    // security entry by name.
                    if (SBStrUtils.stringStartsWith(tmpMetaData.getString(Ind), FSecMetadataID)) {
                        Obj.FSecured = true;
                        break;
                    }
                }
            }
        }
        catch(Exception __exception__) {
            // When the handler swallows the error, the partly filled object is still returned.
            if (SBBaseClasses.defaultExceptionHandler(__exception__, this.getInternalObjectID())) {
                throw __exception__;
            }
        }
        finally{
            Object[] os = {tmpMetaData};
            SBUtils.freeAndNil(os);
        }
        
        dsFinishOperation(TSBDataStorageOperation.dsoReadInfo);
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSAcquireObject", "Result Name: " + Obj.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSAcquireObject", "Result Secured: " + SBUtils.sbBoolToStr(Obj.getSecured()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSAcquireObject", "Result RawSize: " + SBStrUtils.intToStr(Obj.getRawSize()));
        }
        return Obj;
    }

    /**
     * Frees a blob object; anything else, including a null entry, fails the type test and throws.
     */
    @Override
    protected void 								dsReleaseObject(TElCustomDataStorageObject[] Obj, TObject Parameters) 
    {
        if ((!(Obj[0] instanceof TElWinAzureDataStorageObject))) {
            throw new EElWinAzureDataStorageError(129030, "Bad parameters");
        }
        
        Object[] os = {Obj[0]};
        SBUtils.freeAndNil(os);
        Obj[0] = (TElCustomDataStorageObject)(os[0]);
    }

    /**
     * Deletes a blob with a DELETE request and, on success, frees the object held in Obj[0].
     */
    @Override
    protected void 								dsDeleteObject(TElCustomDataStorageObject[] Obj, TObject Parameters) 
    {
        String ContainerName;
        String BlobName;
        TElStringList Headers = null;
        int Result;
        String SAS;
        
        dsStartOperation(TSBDataStorageOperation.dsoDelete);
        //parameters
        if ((!(Parameters instanceof TElWinAzureBaseParams))) {
            if ((!(Obj[0] instanceof TElWinAzureDataStorageObject))) {
                throw new EElWinAzureDataStorageError(129030, "Bad parameters");
            }
            
            ContainerName = ((TElWinAzureDataStorageObject)(Obj[0])).getContainerName();
            BlobName = ((TElWinAzureDataStorageObject)(Obj[0])).getName();
            SAS = "";
        }
        else {
            ContainerName = ((TElWinAzureBaseParams)(Parameters)).getContainerName();
            BlobName = ((TElWinAzureBaseParams)(Parameters)).getName();
            Headers = ((TElWinAzureBaseParams)(Parameters)).getHeaders();
            SAS = ((TElWinAzureBaseParams)(Parameters)).getSharedAccessSignature();
        }
        
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSDeleteObject", "ContainerName: " + ContainerName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSDeleteObject", "BlobName: " + BlobName);
            // the signature is a credential, so only its presence is logged
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "DSDeleteObject", "SAS: " + ((SAS == null || SAS.length() == 0) ? "" : "***"));
        }
        
        // making the HTTP request object
        prepareHTTPRequest("DELETE", FAccountName, ContainerName, BlobName, null, "", "", 0, Headers, SAS, "", null);
        
        String httpPrefix = getHTTPPrefix();
        try {
            Result = FHTTPClient.delete(httpPrefix + getResourceURL(true, FAccountName, ContainerName, BlobName, null, SAS, false));
        }
        finally {
            finalizeHTTPRequest();
        }
        
        // Deletion must answer 202; otherwise the object is not freed.
        if (Result != 202) {
            throw new EElWinAzureDataStorageError(129029, Result, "HTTP request failed with code %d, message is %s", Result, FHTTPClient.getServerReasonPhrase());
        }
        dsFinishOperation(TSBDataStorageOperation.dsoDelete);
        
        if (Obj[0] != null) {
            Object[] os = {Obj[0]};
            SBUtils.freeAndNil(os);
            Obj[0] = (TElCustomDataStorageObject)(os[0]);
        }
    }

    /**
     * Lists blobs into ObjectList. With list parameters it lists one container, from the stored
     * marker when not listing all. Without parameters it lists every container of the account in
     * full. A positive MaxKeys caps the total number of objects across containers.
     */
    @Override
    protected void 				   				 		dsList(TObject Parameters, TElDataStorageObjectList ObjectList) 
    {
        int MaxKeys;
        boolean IncludeSnapshots;
        boolean IncludeMetadata;
        boolean IncludeUncommittedBlobs;
        TElStringList Prefixes = null;
        TElStringList Headers = null;
        String Prefix;
        String Delimiter;
        String Marker;
        String SAS = "";
        boolean ListAll;
        dsStartOperation(TSBDataStorageOperation.dsoList);
        TElStringList Containers = new TElStringList();
        try {
            if (Parameters != null) {
                if (!(Parameters instanceof TElWinAzureObjectListParams)) {
                    throw new EElWinAzureDataStorageError(129030, "Bad parameters");
                }
                
                Containers.add(((TElWinAzureObjectListParams)(Parameters)).getContainerName());
                Prefix = ((TElWinAzureObjectListParams)(Parameters)).getPrefix();
                Delimiter = ((TElWinAzureObjectListParams)(Parameters)).getDelimiter();
                MaxKeys = ((TElWinAzureObjectListParams)(Parameters)).getMaxKeys();
                IncludeSnapshots = ((TElWinAzureObjectListParams)(Parameters)).getIncludeSnapshots();
                IncludeMetadata = ((TElWinAzureObjectListParams)(Parameters)).getIncludeMetadata();
                IncludeUncommittedBlobs = ((TElWinAzureObjectListParams)(Parameters)).getIncludeUncommittedBlobs();
                Prefixes = ((TElWinAzureObjectListParams)(Parameters)).getPrefixes();
                SAS = ((TElWinAzureObjectListParams)(Parameters)).getSharedAccessSignature();
                Headers = ((TElWinAzureObjectListParams)(Parameters)).getHeaders();
                // FListAll and FLastMarker drive paging: listing all ignores the marker, otherwise
                // one page is read starting at it.
                ListAll = ((TElWinAzureObjectListParams)(Parameters)).FListAll;
                Marker = ((TElWinAzureObjectListParams)(Parameters)).FLastMarker;
            }
            else {
                // With no parameters the container names are fetched first and each is listed
                // completely.
                listContainers(Containers, null);
                Marker = "";
                Prefix = "";
                Delimiter = "";
                MaxKeys = -1;
                IncludeSnapshots = false;
                IncludeMetadata = false;
                IncludeUncommittedBlobs = false;
                ListAll = true;
            }
            
            // keys still allowed for the next container when MaxKeys is positive
            int Remaining = MaxKeys;
            for (int Ind = 0, stop_Ind = Containers.getCount(); Ind < stop_Ind; Ind++) {
                String[] MarkerRef = new String[]{Marker};
                internalList(Containers.getString(Ind), SAS, ObjectList, Prefixes, Headers, Prefix, Delimiter, Remaining, IncludeSnapshots, IncludeMetadata
                        , IncludeUncommittedBlobs, ListAll, 
                        MarkerRef);
                // The marker is written back so listNext can continue where this call stopped.
                Marker = MarkerRef[0];
                if (Parameters instanceof TElWinAzureObjectListParams) {
                    ((TElWinAzureObjectListParams) Parameters).FLastMarker = Marker;
                }
                if (MaxKeys > 0) {
                    // Counts what ObjectList now holds, so MaxKeys 100 after 60 objects leaves 40
                    // for the next container.
                    Remaining = MaxKeys - ObjectList.getCount();
                    if (Remaining <= 0) {
                        break;
                    }
                }
            }
        } finally {
            Object[] os = {Containers};
            SBUtils.freeAndNil(os);
        }
        
        dsFinishOperation(TSBDataStorageOperation.dsoList);
    }

  /**
   * Fills the out-parameters with a blob's properties. Outside embedded metadata mode it sends a
   * HEAD request; in embedded mode it fetches the embedded security metadata instead. Either way
   * it then reads metadata from FAzHeaders and properties from the client's response headers.
   */
  protected final void getObjectInfo(String Container, String Name,
      String SharedAccessSignature, TElStringList Headers, TElStringList Metadata,
      String[] ContentType, String[] ContentEncoding, String[] ContentLanguage,
      String[] ContentMD5, String[] ETag, long[]  SeqNum, Date[]  LastModified,
      long[]  Size, long[]  AllocatedSize, TSBBoolean Locked, String[] CopyStatus,
      String[] LeaseStatus, byte[][] PlainSecMetadata) {
    TElStringList LeadingHeaders;
    String Temps = "";
    String HTTPPrefix = "";
    String N = "";
    String V = "";
    int Code = 0;
    int K = 0;
    byte[] PlainRealSecMetadata = new byte[0];
    TElWinAzureObjectReadParams ObjectReadParams = null;
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContainerName: " + Container);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Name: " + Name);
      // The signature is a credential, so only its presence is logged
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "SharedAccessSignature: " + ((SharedAccessSignature == null || SharedAccessSignature.isEmpty()) ? "" : "***"));
      if (Headers != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Headers:");
        for (K = 0; K <= Headers.getCount() - 1; K++) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", Headers.getString(K));
        }
      }
    }
    // Emptied first so it is empty unless embedded security metadata is found.
    PlainSecMetadata[0] = SBUtils.emptyArray();
    if (!FEmbeddedMetadataMode) {
      LeadingHeaders = new TElStringList();
      try {
        if (Headers != null) {
          for (K = 0; K <= Headers.getCount() - 1; K++) {
            LeadingHeaders.add(Headers.getString(K));
          }
        }
        // Issuing HEAD request to obtain the object properties
        prepareHTTPRequest("HEAD", FAccountName, Container, Name, null, "", "", 0L, LeadingHeaders, SharedAccessSignature, "", null);
      }
      finally {
        Object[] LeadingHeadersRef = {LeadingHeaders};
        SBUtils.freeAndNil(LeadingHeadersRef);
        LeadingHeaders = (TElStringList)LeadingHeadersRef[0];
      }
      HTTPPrefix = getHTTPPrefix();
      try {
        Code = FHTTPClient.head(HTTPPrefix + getResourceURL(true, FAccountName, Container, Name, null, SharedAccessSignature, false));
      }
      finally {
        finalizeHTTPRequest();
      }
      // Anything but 200, including 404 for a missing blob, throws.
      if (Code != 200) {
        throw new EElWinAzureDataStorageError(129029, Code, "HTTP request failed with code %d, message is %s", Code, FHTTPClient.getServerReasonPhrase());
      }
    }
    else {
      PlainRealSecMetadata = SBUtils.emptyArray();
      ObjectReadParams = new TElWinAzureObjectReadParams(Container, Name, SharedAccessSignature, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", 0L, null, null);
      try {
        byte[][] PlainRealSecMetadataRef = {PlainRealSecMetadata};
        dsGetEmbSecMetadata(null, ObjectReadParams, PlainRealSecMetadataRef);
        PlainRealSecMetadata = PlainRealSecMetadataRef[0];
        if ((PlainRealSecMetadata != null ? PlainRealSecMetadata.length : 0) > 0) {
          PlainSecMetadata[0] = SBBufferUtils.cloneArray(PlainRealSecMetadata);
        }
      }
      finally {
        Object[] ObjectReadParamsRef = {ObjectReadParams};
        SBUtils.freeAndNil(ObjectReadParamsRef);
        ObjectReadParams = (TElWinAzureObjectReadParams)ObjectReadParamsRef[0];
      }
    }
    // -1 marks the size as unknown until the length entry or Content-Length supplies it.
    Size[0] = -1;
    Metadata.clear();
    for (K = 0; K <= FAzHeaders.getCount() - 1; K++) {
      if (SBStrUtils.stringStartsWith(FAzHeaders.getString(K), "x-ms-meta-")) {
        // Position 11 drops the x-ms-meta- prefix; entries are stored as name=value with both
        // parts trimmed.
        Temps = SBStrUtils.stringSubstring(FAzHeaders.getString(K), 11);
        String[] NameRef = {""};
        String[] ValueRef = {""};
        boolean Split = SBStrUtils.stringSplitPV(Temps, NameRef, ValueRef, ':');
        N = NameRef[0];
        V = ValueRef[0];
        if (Split) {
          N = SBStrUtils.stringTrim(N);
          V = SBStrUtils.stringTrim(V);
          Metadata.add(N + "=" + V);
          // Extracting the resource size
          if (SBStrUtils.compareStr(N, FContentLengthMetadataID) == 0) {
            // A stored length that does not parse gives -1, which Content-Length may then replace.
            Size[0] = SBStrUtils.strToInt64Def(V, -1L);
          }
        }
      }
    }
    ContentType[0] = "";
    ContentEncoding[0] = "";
    ContentLanguage[0] = "";
    ContentMD5[0] = "";
    // Without a Last-Modified header, the current local time is reported.
    LastModified[0] = new Date();
    ETag[0] = "";
    SeqNum[0] = -1;
    CopyStatus[0] = "";
    LeaseStatus[0] = "";
    TSBBoolean.assign(false).fpcDeepCopy(Locked);
    for (K = 0; K <= FHTTPClient.getResponseHeaders().getCount() - 1; K++) {
      Temps = FHTTPClient.getResponseHeaders().getString(K);
      String[] NameRef = {""};
      String[] ValueRef = {""};
      boolean Split = SBStrUtils.stringSplitPV(Temps, NameRef, ValueRef, ':');
      N = NameRef[0];
      V = ValueRef[0];
      if (Split) {
        N = SBStrUtils.stringTrim(N);
        V = SBStrUtils.stringTrim(V);
        if (SBStrUtils.compareStr(N, "Content-Type") == 0) {
          ContentType[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "Content-Encoding") == 0) {
          ContentEncoding[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "Content-Language") == 0) {
          ContentLanguage[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "Content-Length") == 0) {
          // Content-Length is the padded size held by the service; it becomes Size only when no
          // length entry was found.
          AllocatedSize[0] = SBStrUtils.strToInt64Def(V, -1L);
          if (Size[0] == -1) {
            Size[0] = AllocatedSize[0];
          }
        }
        else if (SBStrUtils.compareStr(N, "Content-MD5") == 0) {
          ContentMD5[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "x-ms-blob-sequence-number") == 0) {
          // Values that do not parse become -1.
          SeqNum[0] = SBStrUtils.strToIntDef(V, -1);
        }
        else if (SBStrUtils.compareStr(N, "x-ms-lease-status") == 0) {
          // Locked is true only when the lease status equals locked.
          TSBBoolean.assign(SBStrUtils.compareStr(V, "locked") == 0).fpcDeepCopy(Locked);
        }
        else if (SBStrUtils.compareStr(N, "ETag") == 0) {
          ETag[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "Last-Modified") == 0) {
          LastModified[0] = TElHTTPUtils.httpTimeToDateTime(V);
        }
        else if (SBStrUtils.compareStr(N, "x-ms-copy-status") == 0) {
          CopyStatus[0] = V;
        }
        else if (SBStrUtils.compareStr(N, "x-ms-lease-status") == 0) {
          LeaseStatus[0] = V;
        }
      }
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      if (Metadata != null) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Metadata:");
        for (K = 0; K <= Metadata.getCount() - 1; K++) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", Metadata.getString(K));
        }
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContentType: " + ContentType[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContentEncoding: " + ContentEncoding[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContentLanguage: " + ContentLanguage[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ContentMD5: " + ContentMD5[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "ETag: " + ETag[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "SeqNum: " + SBStrUtils.intToStr(SeqNum[0]));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "LastModified: " + SBDateUtils.dateTimeToString(LastModified[0]));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Size: " + SBStrUtils.intToStr(Size[0]));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "AllocatedSize: " + SBStrUtils.intToStr(AllocatedSize[0]));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "Locked: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Locked)));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "CopyStatus: " + CopyStatus[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "LeaseStatus: " + LeaseStatus[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", "PlainSecMetadata:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetObjectInfo", PlainSecMetadata[0], 0, PlainSecMetadata[0] != null ? PlainSecMetadata[0].length : 0);
    }
  }

	// Lists the blobs of a container; with listAll set, keeps requesting pages while a continuation marker is returned.
	protected final void internalList(String containerName,  String sharedAccessSignature, TElDataStorageObjectList objects, TElStringList prefixes, TElStringList headers, String keyPrefix, String delimiter, int maxKeys, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, boolean listAll, String [] marker)
	
	{
		// The dump block below only logs; the listing itself starts where the marker is chosen.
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
				system.fpc_unicodestr_concat(text, "Marker: ", marker[0]);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
			}
		}
		// Listing all starts from the beginning whatever marker was passed in; otherwise the
		// listing resumes at the caller's marker.
		String mark = listAll ? "" : marker[0];
		int remaining = maxKeys;
		while (true)
		{
			parameters = new TElStringList();
			try
			{
				// restype=container and comp=list select the blob listing of one container.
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
				// The page size sent is the remaining budget, so later pages ask only for what is
				// still missing.
				if (remaining > 0)
				{
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, "maxresults=", SBStrUtils.intToStr(remaining));
					parameters.add(text[0]);
				}
				// Builds one include parameter with encoded commas: snapshots plus metadata gives
				// include=snapshots%2Cmetadata%2C before the trim below.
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
				// No blob name is given, so the URL and the signed resource name the container
				// only.
				prepareHTTPRequest("GET", FAccountName, containerName, "", parameters, "", "", 0L, headers, sharedAccessSignature, "", null);
				prefix = getHTTPPrefix();
				try
				{
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, prefix, getResourceURL(true, FAccountName, containerName, "", parameters, sharedAccessSignature, false));
					// The listing XML lands in FOutputStream, which finalizeHTTPRequest rewinds
					// for processBlobList.
					httpCode = FHTTPClient.get(text[0]);
				}
				finally
				{
					finalizeHTTPRequest();
				}
			}
			finally
			{
				Object[] freeArray = {parameters};
				SBUtils.freeAndNil(freeArray);
				parameters = (TElStringList) freeArray[0];
			}
			if (httpCode != 200)
			{
				throw new EElWinAzureDataStorageError(129029, httpCode, "HTTP request failed with code %d, message is %s", httpCode, FHTTPClient.getServerReasonPhrase());
			}
			String[] markerOut = new String[1];
			system.fpc_initialize_array_unicodestring(markerOut, 0);
			markerOut[0] = mark;
			int[] countOut = {i};
			// processBlobList appends to objects and prefixes and returns the next marker and this
			// page's entry count.
			processBlobList(containerName, FOutputStream, objects, prefixes, markerOut, countOut);
			mark = markerOut[0];
			i = countOut[0];
			if (!listAll)
			{
				// Single-page mode hands the next marker back to the caller and stops.
				marker[0] = mark;
			}
			else if ((mark == null ? 0 : mark.length()) != 0)
			{
				if (maxKeys <= 0)
				{
					// Listing all without a limit keeps requesting until the service returns no
					// marker.
					continue;
				}
				// With maxKeys 100, a first page of 60 entries leaves 40, and the loop requests
				// again; a page that exhausts the budget stops it.
				remaining -= i;
				if (remaining > 0)
				{
					continue;
				}
			}
			break;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Marker: ", marker[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalList", text[0]);
		}
	}

	/**
	 * The acquireObject overloads build base parameters, pass them to dsAcquireObject and free
	 * them in a finally block, returning the populated object.
	 */
	public final TElWinAzureDataStorageObject acquireObject(String containerName, String objectName)
	
	{
		return acquireObject(containerName, objectName, (TElStringList) null);
	
	}

	public final TElWinAzureDataStorageObject acquireObject(String containerName, String objectName, TElStringList headers)
	
	{
		TElWinAzureBaseParams parameters;
		parameters = new TElWinAzureBaseParams(containerName, objectName, headers);
		try
		{
			// The returned object is new and owned by the caller, who releases it.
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

	/**
	 * In this overload the signature comes before the object name, matching the parameters
	 * constructor it feeds.
	 */
	public final TElWinAzureDataStorageObject acquireObject(String containerName, String sharedAccessSignature, String objectName)
	
	{
		return acquireObject(containerName, sharedAccessSignature, objectName, null);
	
	}

	public final TElWinAzureDataStorageObject acquireObject(TElWinAzureDataStorageContainer container, String sharedAccessSignature, String objectName)
	
	{
		return acquireObject(container.getName(), sharedAccessSignature, objectName, null);
	
	}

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

	/**
	 * The list overloads that take an object list fill it through dsList; the container-only form
	 * lists everything with no prefix, delimiter or limit.
	 */
	public final void list(String containerName, TElDataStorageObjectList objectList)
	
	{
		list(containerName, objectList, (TElStringList) null);
	
	}

	public final void list(String containerName, TElDataStorageObjectList objectList, TElStringList headers)
	
	{
		TElWinAzureObjectListParams parameters;
		// maxKeys -1 means no limit.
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

	/**
	 * Passes prefix, delimiter and limit without snapshots, metadata or uncommitted blobs.
	 */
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

	/**
	 * Variant carrying a signature for the listing request; all filters are left empty.
	 */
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

	/**
	 * The name-only overloads list into a temporary object list and copy out just the names.
	 */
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

	public final String[] list(String containerName, TElStringList headers)
	
	{
		String[] result = new String[0];
		system.fpc_initialize_array_unicodestring(result, 0);
		TElDataStorageObjectList objectList;
		objectList = new TElDataStorageObjectList();
		try
		{
			list(containerName, objectList, headers);
			// The array is sized to the final count, and the temporary list with its objects is
			// freed afterwards.
			String[] resized = new String[objectList.getCount()];
			system.fpc_initialize_array_unicodestring(resized, 0);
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
		result = list(containerName, objectName, objectKind, false, false, false, (TElStringList) null);
		return result;
	
	}

    /**
     * Collects names of a listing into an array; the temporary object list is freed in the finally
     * block.
     */
    public final String[] list(String containerName, String sharedAccessSignature, int maxResults, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers) {
        String[] names = new String[0];
        system.fpc_initialize_array_unicodestring(names, 0);
        TElDataStorageObjectList objects = new TElDataStorageObjectList();
        String[] result;
        try {
            list(containerName, objects, sharedAccessSignature, "", maxResults, null, includeSnapshots, includeMetadata, includeUncommittedBlobs, headers);
            String[] resultNames = new String[objects.getCount()];
            system.fpc_initialize_array_unicodestring(resultNames, 0);
            result = (String[]) system.fpc_setlength_dynarr_generic(names, resultNames, false, true);
            int last = objects.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                // The do-while runs only when at least one object exists, copying names in list
                // order.
                do {
                    index++;
                    result[index] = objects.getObject(index).
                    getName();
                }
                while (!(last <= index));
            }
        }
        finally {
            {
                Object[] holder = {objects};
                SBUtils.freeAndNil(holder);
                TElDataStorageObjectList released = (TElDataStorageObjectList) (holder[0]);
            }
        }
        return result;
    }

    /**
     * Convenience form with no signature or limit.
     */
    public final String[] list(String containerName, String prefix) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return list(containerName, prefix, "", -1, false, false, false, null);
    }

    public final String[] list(String containerName, String prefix, String sharedAccessSignature, int maxResults, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers) {
        String[] names = new String[0];
        system.fpc_initialize_array_unicodestring(names, 0);
        TElDataStorageObjectList objects = new TElDataStorageObjectList();
        String[] result;
        try {
            list(containerName, prefix, objects, sharedAccessSignature, "", maxResults, null, includeSnapshots, includeMetadata, includeUncommittedBlobs, headers);
            String[] resultNames = new String[objects.getCount()];
            system.fpc_initialize_array_unicodestring(resultNames, 0);
            result = (String[]) system.fpc_setlength_dynarr_generic(names, resultNames, false, true);
            int last = objects.getCount() - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    result[index] = objects.getObject(index).
                    getName();
                }
                while (!(last <= index));
            }
        }
        finally {
            {
                Object[] holder = {objects};
                SBUtils.freeAndNil(holder);
                TElDataStorageObjectList released = (TElDataStorageObjectList) (holder[0]);
            }
        }
        return result;
    }

    /**
     * The listInit overloads only build a listing state; no request is sent until listNext.
     */
    public final TElWinAzureDataStorageListState listInit(String containerName) {
        return new TElWinAzureDataStorageListState(containerName, "", "", "", null, false, false, false, null);
    }

    public final TElWinAzureDataStorageListState listInit(String containerName, String prefix, String delimiter, TElStringList prefixes, TElStringList headers) {
        return new TElWinAzureDataStorageListState(containerName, "", prefix, delimiter, prefixes, false, false, false, headers);
    }

    public final TElWinAzureDataStorageListState listInit(String containerName, String sharedAccessSignature, String prefix, String delimiter, TElStringList prefixes, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers) {
        return new TElWinAzureDataStorageListState(containerName, sharedAccessSignature, prefix, delimiter, prefixes, includeSnapshots, includeMetadata, includeUncommittedBlobs, headers);
    }

    public final void listNext(TElWinAzureDataStorageListState state, TElDataStorageObjectList objects) {
        listNext(state, objects, -1);
    }

    /**
     * Reads one page for the state, starting at its stored marker, and stores the new marker so
     * the next call continues from there.
     */
    public final void listNext(TElWinAzureDataStorageListState state, TElDataStorageObjectList objects, int maxResults) {
        // A state that reports completion refuses further calls instead of restarting the listing.
        if (state.completed())
        throw new EElWinAzureDataStorageError(129031, "Listing has been completed by previous calls");
        // maxResults -1 lets the service choose the page size.
        TElWinAzureObjectListParams params = new TElWinAzureObjectListParams(state.FContainerName, "", state.FSharedAccessSignature, state.FPrefix, state.FDelimiter, maxResults, state.FPrefixes, state.FIncludeSnapshots, state.FIncludeMetadata, state.FIncludeUncommittedBlobs, state.FHeaders, state.FLastMarker);
        try {
            dsList(params, objects);
            // Saved only after a successful dsList, so a failed page can be retried from the same
            // marker.
            state.FLastMarker = params.FLastMarker;
            state.FExecuted = true;
        }
        finally {
            {
                Object[] holder = {params};
                SBUtils.freeAndNil(holder);
                TElWinAzureObjectListParams released = (TElWinAzureObjectListParams) (holder[0]);
            }
        }
    }

    public final String[] listNext(TElWinAzureDataStorageListState state) {
        system.fpc_initialize_array_unicodestring(new String[0], 0);
        return listNext(state, -1);
    }

    /**
     * Same as above, returning only the names of the page's objects.
     */
    public final String[] listNext(TElWinAzureDataStorageListState state, int maxResults) {
        String[] names = new String[0];
        system.fpc_initialize_array_unicodestring(names, 0);
        TElDataStorageObjectList objects = new TElDataStorageObjectList();
        String[] result;
        try {
            listNext(state, objects, maxResults);
            String[] resultNames = new String[objects.getCount()];
            system.fpc_initialize_array_unicodestring(resultNames, 0);
            result = (String[]) system.fpc_setlength_dynarr_generic(names, resultNames, false, true);
            // The name array is sized from the page's object count.
            int last = (result != null ? result.length : 0) - 1;
            if (last >= 0) {
                int index = -1;
                do {
                    index++;
                    result[index] = objects.getObject(index).
                    getName();
                }
                while (!(last <= index));
            }
        }
        finally {
            {
                Object[] holder = {objects};
                SBUtils.freeAndNil(holder);
                TElDataStorageObjectList released = (TElDataStorageObjectList) (holder[0]);
            }
        }
        return result;
    }

    /**
     * Frees the listing state; it must not be used afterwards.
     */
    public final void listFinal(TElWinAzureDataStorageListState state) {
        Object[] holder = {state};
        SBUtils.freeAndNil(holder);
        TElWinAzureDataStorageListState released = (TElWinAzureDataStorageListState) (holder[0]);
    }

    /**
     * The createObject overloads write an empty stream as the new blob and then acquire it, so the
     * result has the properties the service assigned.
     */
    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", (TElStringList) null, (TElStringList) null, (TElCustomDataStorageSecurityHandler) null, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(TElWinAzureDataStorageContainer container, String objectName) throws ClassNotFoundException {
        return createObject(container.getName(), objectName, "", "", "", (TElStringList) null, (TElStringList) null, (TElCustomDataStorageSecurityHandler) null, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, handler, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(TElWinAzureDataStorageContainer container, String objectName, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(container.getName(), objectName, "", "", "", null, null, handler, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, long timeout) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", (TElStringList) null, (TElStringList) null, (TElCustomDataStorageSecurityHandler) null, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(TElWinAzureDataStorageContainer container, String objectName, long timeout) throws ClassNotFoundException {
        return createObject(container.getName(), objectName, "", "", "", (TElStringList) null, (TElStringList) null, (TElCustomDataStorageSecurityHandler) null, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, handler, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(TElWinAzureDataStorageContainer container, String objectName, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
        return createObject(container.getName(), objectName, "", "", "", null, null, handler, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
        // Unless overwriting is allowed, an existing blob stops creation before anything is
        // written.
        if (!FOverwrite && objectExists(containerName, objectName))
        throw new EElWinAzureDataStorageError(129032, "Object already exists");
        TElMemoryStream stream = new TElMemoryStream();
        try {
            // An empty memory stream still produces one full padding page on the service.
            writeObject(containerName, objectName, stream, contentType, contentEncoding, contentLanguage, metadata, headers, handler, timeout);
            return acquireObject(containerName, objectName);
        }
        finally {
            {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
                TElMemoryStream released = (TElMemoryStream) (holder[0]);
            }
        }
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String contentType, String contentEncoding, String contentLanguage, String contentMd5, TElStringList metadata, TElStringList headers, long timeout) throws ClassNotFoundException {
        if (!FOverwrite && objectExists(containerName, objectName))
        throw new EElWinAzureDataStorageError(129032, "Object already exists");
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(containerName, objectName, stream, contentType, contentEncoding, contentLanguage, contentMd5, metadata, headers, timeout);
            return acquireObject(containerName, objectName);
        }
        finally {
            {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
                TElMemoryStream released = (TElMemoryStream) (holder[0]);
            }
        }
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String signature) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, signature, null, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String signature, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, signature, handler, -1L);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, long timeout, String signature) throws ClassNotFoundException {
        return createObject(containerName, objectName, "", "", "", null, null, signature, null, timeout);
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, String signature, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
        // Existence check, write and acquisition all use the same signature.
        if (!FOverwrite && objectExists(containerName, objectName, signature))
        throw new EElWinAzureDataStorageError(129032, "Object already exists");
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(containerName, objectName, signature, stream, contentType, contentEncoding, contentLanguage, metadata, headers, handler, timeout);
            return acquireObject(containerName, objectName, signature);
        }
        finally {
            {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
                TElMemoryStream released = (TElMemoryStream) (holder[0]);
            }
        }
    }

    public final TElWinAzureDataStorageObject createObject(String containerName, String objectName, String contentType, String contentEncoding, String contentLanguage, String contentMd5, TElStringList metadata, TElStringList headers, String signature, long timeout) throws ClassNotFoundException {
        if (!FOverwrite && objectExists(containerName, objectName, signature))
        throw new EElWinAzureDataStorageError(129032, "Object already exists");
        TElMemoryStream stream = new TElMemoryStream();
        try {
            writeObject(containerName, objectName, signature, stream, contentType, contentEncoding, contentLanguage, contentMd5, metadata, headers, timeout);
            return acquireObject(containerName, objectName, signature);
        }
        finally {
            {
                Object[] holder = {stream};
                SBUtils.freeAndNil(holder);
                TElMemoryStream released = (TElMemoryStream) (holder[0]);
            }
        }
    }

    /**
     * The deleteObject overloads build base parameters and call dsDeleteObject with no object, so
     * nothing is freed there.
     */
    public final void deleteObject(String containerName, String objectName) {
        deleteObject(containerName, objectName, (TElStringList) null);
    }

    /**
     * Deletes remotely first, then releases the local object; if the delete throws, the object
     * stays alive.
     */
    public final void deleteObject(TElWinAzureDataStorageObject object) {
        deleteObject(object.getContainerName(), object.getName(), (TElStringList) null);
        releaseObject(object);
    }

    public final void deleteObject(String containerName, String objectName, TElStringList headers) {
        TElWinAzureBaseParams params = new TElWinAzureBaseParams(containerName, objectName, headers);
        try {
            TElCustomDataStorageObject[] objects = new TElCustomDataStorageObject[]{null};
            // objects[0] stays null, so dsDeleteObject frees nothing.
            dsDeleteObject(objects, params);
            TElCustomDataStorageObject released = objects[0];
        }
        finally {
            {
                Object[] holder = {params};
                SBUtils.freeAndNil(holder);
                TElWinAzureBaseParams released = (TElWinAzureBaseParams) (holder[0]);
            }
        }
    }

    public final void deleteObject(String containerName, String objectName, String signature) {
        deleteObject(containerName, objectName, signature, null);
    }

    public final void deleteObject(TElWinAzureDataStorageObject object, String signature) {
        deleteObject(object.getContainerName(), object.getName(), signature, null);
        releaseObject(object);
    }

    public final void deleteObject(String containerName, String objectName, String signature, TElStringList headers) {
        TElWinAzureBaseParams params = new TElWinAzureBaseParams(containerName, objectName, signature, headers);
        try {
            TElCustomDataStorageObject[] objects = new TElCustomDataStorageObject[]{null};
            dsDeleteObject(objects, params);
            TElCustomDataStorageObject released = objects[0];
        }
        finally {
            {
                Object[] holder = {params};
                SBUtils.freeAndNil(holder);
                TElWinAzureBaseParams released = (TElWinAzureBaseParams) (holder[0]);
            }
        }
    }

    /**
     * The objectExists overloads end in a HEAD request on the blob.
     */
    public final boolean objectExists(String containerName, String objectName) {
        return objectExists(containerName, objectName, (TElStringList) null);
    }

    public final boolean objectExists(TElWinAzureDataStorageObject object) {
        return objectExists(object.getContainerName(), object.getName(), (TElStringList) null);
    }

    public final boolean objectExists(String containerName, String objectName, TElStringList headers) {
        return objectExists(containerName, objectName, "", headers);
    }

    public final boolean objectExists(String containerName, String objectName, String signature) {
        return objectExists(containerName, objectName, signature, null);
    }

    public final boolean objectExists(TElWinAzureDataStorageObject object, String signature) {
        return objectExists(object.getContainerName(), object.getName(), signature, null);
    }

    /**
     * Answers with a HEAD request: 200 means present and 404 means absent, while any other status
     * throws.
     */
    public final boolean objectExists(String containerName, String objectName, String signature, TElStringList headers) {
        boolean result = false;
        try {
            TElStringList headerCopy = new TElStringList();
            try {
                if (headers != null) {
                    int i = 0;
                    while (i < headers.getCount()) {
                        headerCopy.add(headers.getString(i));
                        i++;
                    }
                }
                // Headers are copied into a local list that is freed right after preparation.
                prepareHTTPRequest("HEAD", FAccountName, containerName, objectName, null, "", "", 0L, headerCopy, signature, "", null);
            }
            finally {
                Object[] holder = {headerCopy};
                SBUtils.freeAndNil(holder);
                TElStringList released = (TElStringList) (holder[0]);
            }
            String httpPrefix = getHTTPPrefix();
            int status;
            try {
                TElHTTPSClient client = FHTTPClient;
                String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                system.fpc_unicodestr_concat(url, httpPrefix, getResourceURL(true, FAccountName, containerName, objectName, null, signature, false));
                status = client.head(url[0]);
            }
            finally {
                finalizeHTTPRequest();
            }
            switch (status) {
                case 200: 
                    result = true;
                    break;
                case 404: 
                    result = false;
                    break;
                default: 
                    throw new EElWinAzureDataStorageError(129029, status, "HTTP request failed with code %d, message is %s", status, FHTTPClient.getServerReasonPhrase());
            }
        }
        catch (Throwable e) {
            // checked exceptions of the callees pass through undeclared
            throw rethrow$(e);
        }
        return result;
    }

    public final void refreshObject(TElWinAzureDataStorageObject object) {
        refreshObject(object, (TElStringList) null);
    }

    public final void refreshObject(TElWinAzureDataStorageObject object, TElStringList headers) {
        refreshObject(object, "", headers);
    }

    public final void refreshObject(TElWinAzureDataStorageObject object, String signature) {
        refreshObject(object, signature, null);
    }

    /**
     * Re-reads a blob's properties with getObjectInfo and stores them on the object; the object
     * counts as secured when security metadata came back or a metadata entry starts with
     * FSecMetadataID.
     */
    public final void refreshObject(TElWinAzureDataStorageObject object, String signature, TElStringList headers) {
        try {
            TSBBoolean mleLocked = new TSBBoolean();
            TSBBoolean.assign(false).fpcDeepCopy(mleLocked);
            byte[] secMetadata = SBUtils.emptyArray();
            TElStringList metadata = new TElStringList();
            try {
                String containerName = object.getContainerName();
                String objectName = object.getName();
                // single-element arrays receive the values written by getObjectInfo
                String[] contentType = new String[]{""};
                String[] contentEncoding = new String[]{""};
                String[] contentLanguage = new String[]{""};
                String[] contentMd5 = new String[]{""};
                String[] eTag = new String[]{""};
                long[] sequenceNumber = new long[]{0L};
                Date[] lastModified = new Date[]{null};
                long[] contentLength = new long[]{0L};
                long[] blobType = new long[]{0L};
                String[] copyStatus = new String[]{""};
                String[] leaseStatus = new String[]{""};
                byte[][] secMetadataOut = new byte[][]{secMetadata};
                getObjectInfo(containerName, objectName, signature, headers, metadata, contentType, contentEncoding, contentLanguage, contentMd5, eTag, sequenceNumber, lastModified, contentLength, blobType, mleLocked, copyStatus, leaseStatus, secMetadataOut);
                byte[] plainSecMetadata = secMetadataOut[0];
                object.FContentType = contentType[0];
                object.FContentEncoding = contentEncoding[0];
                object.FContentLanguage = contentLanguage[0];
                object.FContentMD5 = contentMd5[0];
                object.FETag = eTag[0];
                object.FSequenceNumber = sequenceNumber[0];
                object.FLocked = TSBBoolean.assign(mleLocked);
                object.FLastModified = lastModified[0];
                object.FMetadata.assign(metadata);
                // Size is the length entry when present, otherwise the Content-Length.
                object.FSize = contentLength[0];
                object.FCopyStatus = copyStatus[0];
                object.FLeaseStatus = leaseStatus[0];
                object.FPlainSecMetadata = SBBufferUtils.cloneArray(plainSecMetadata);
                // Once set, secured is never cleared here, so an object stays marked after its
                // entry is removed.
                if ((plainSecMetadata != null ? plainSecMetadata.length : 0) > 0)
                object.FSecured = true;
                int i = 0;
                while (i < metadata.getCount()) {
                    if (SBStrUtils.stringStartsWith(metadata.getString(i), FSecMetadataID)) {
                        object.FSecured = true;
                        break;
                    }
                    i++;
                }
            }
            finally {
                Object[] holder = {metadata};
                SBUtils.freeAndNil(holder);
                TElStringList released = (TElStringList) (holder[0]);
            }
        }
        catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * The writeObject overloads fill in empty properties and -1 for the timeout and funnel into
     * the overloads that build write parameters.
     */
    public final void writeObject(String containerName, String objectName, TElStream data, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, handler, -1L);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, contentType, contentEncoding, contentLanguage, metadata, headers, handler, -1L);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler, String signature) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, contentType, contentEncoding, contentLanguage, metadata, headers, handler, -1L, signature);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, String contentType, String contentEncoding, String contentLanguage, String contentMd5, TElStringList metadata, TElStringList headers) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, contentType, contentEncoding, contentLanguage, contentMd5, metadata, headers, -1L);
    }

    public final void writeObject(TElWinAzureDataStorageObject object, TElStream data, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException {
        writeObject(object, data, contentType, contentEncoding, contentLanguage, metadata, headers, handler, -1L);
    }

    public final void writeObject(TElWinAzureDataStorageObject object, TElStream data, String contentType, String contentEncoding, String contentLanguage, String contentMd5, TElStringList metadata, TElStringList headers) throws ClassNotFoundException {
        writeObject(object, data, contentType, contentEncoding, contentLanguage, contentMd5, metadata, headers, -1L);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, TElCustomDataStorageSecurityHandler handler, long startOffset) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, "", "", "", null, null, handler, startOffset);
    }

    public final void writeObject(String containerName, String objectName, TElStream data, String contentType, String contentEncoding, String contentLanguage, TElStringList metadata, TElStringList headers, TElCustomDataStorageSecurityHandler handler, long startOffset) throws ClassNotFoundException {
        writeObject(containerName, objectName, data, contentType, contentEncoding, contentLanguage, metadata, headers, handler, startOffset, "");
    }

  /**
   * Validates the name, wraps the properties in write parameters and hands the stream to
   * dsWriteObject with the security handler; the parameters are freed even when the write fails.
   */
  public final void writeObject(String containerName, String objName, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler, long timeout, String contentMD5) throws ClassNotFoundException {
    validateObjectName(objName);
    TElWinAzureObjectWriteParams params = new TElWinAzureObjectWriteParams(containerName, objName, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, timeout, contentMD5);
    try {
      // Count 0 and no security metadata are passed; dsRawWriteObject takes the stream size
      // itself.
      dsWriteObject(stream, 0, null, params, securityHandler);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * Variant carrying an MD5 value and no security handler.
   */
  public final void writeObject(String container, String name, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues, long timeout) throws ClassNotFoundException {
    validateObjectName(name);
    TElWinAzureObjectWriteParams params = new TElWinAzureObjectWriteParams(container, name, "", contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, timeout);
    try {
      dsWriteObject(stream, 0, null, params, null);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler handler, long timeout) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), stream, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, handler, timeout);
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues, long timeout) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), stream, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, timeout);
  }

  /**
   * Overloads with accCond pass it to the write parameters before the content properties.
   */
  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    writeObject(containerName, objName, accCond, stream, "", "", "", null, null, securityHandler, -1);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    writeObject(containerName, objName, accCond, stream, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, securityHandler, -1);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues) throws ClassNotFoundException {
    writeObject(containerName, objName, accCond, stream, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, -1);
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), accCond, stream, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, securityHandler, -1);
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), accCond, stream, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, -1);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, TElCustomDataStorageSecurityHandler securityHandler, long timeout) throws ClassNotFoundException {
    writeObject(containerName, objName, accCond, stream, "", "", "", null, null, securityHandler, timeout);
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler, long timeout) throws ClassNotFoundException {
    validateObjectName(objName);
    TElWinAzureObjectWriteParams params = new TElWinAzureObjectWriteParams(containerName, objName, accCond, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, timeout);
    try {
      dsWriteObject(stream, 0, null, params, securityHandler);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void writeObject(String containerName, String objName, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues, long timeout) throws ClassNotFoundException {
    validateObjectName(objName);
    TElWinAzureObjectWriteParams params = new TElWinAzureObjectWriteParams(containerName, objName, accCond, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, timeout);
    try {
      dsWriteObject(stream, 0, null, params, null);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, TElStringList metadataNames, TElStringList metadataValues, TElCustomDataStorageSecurityHandler securityHandler, long timeout) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), accCond, stream, contentType, contentEncoding, contentLanguage, metadataNames, metadataValues, securityHandler, timeout);
  }

  public final void writeObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, String contentType, String contentEncoding, String contentLanguage, String contentMD5, TElStringList metadataNames, TElStringList metadataValues, long timeout) throws ClassNotFoundException {
    writeObject(dsObj.getContainerName(), dsObj.getName(), accCond, stream, contentType, contentEncoding, contentLanguage, contentMD5, metadataNames, metadataValues, timeout);
  }

  /**
   * The readObject overloads build read parameters, call dsReadObject and copy the returned
   * content properties into the TSBString outputs.
   */
  public final void readObject(String containerName, String objName, TElStream stream) throws ClassNotFoundException {
    TSBString contentType = new TSBString();
    TSBString contentEncoding = new TSBString();
    TSBString contentLanguage = new TSBString();
    TSBString ETag = new TSBString();
    // No access condition, so the date and tag are ignored.
    readObject(containerName, objName, stream, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", 0, null, null, contentType, contentEncoding, contentLanguage, ETag);
  }

  public final void readObject(String containerName, String objName, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout) throws ClassNotFoundException {
    readObject(containerName, objName, stream, accCond, accTime, targetETag, timeout, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  public final void readObject(TElWinAzureDataStorageObject dsObj, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout) throws ClassNotFoundException {
    readObject(dsObj, stream, accCond, accTime, targetETag, timeout, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  /**
   * Without an object there is no owner for a security handler created during the read, so it is
   * freed at once.
   */
  public final void readObject(String containerName, String objName, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString ETag) throws ClassNotFoundException {
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(containerName, objName, accCond, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {null};
      dsReadObject(stream, null, params, handlerRef);
      TElCustomDataStorageSecurityHandler resultSecurityHandler = handlerRef[0];
      if (resultSecurityHandler != null) {
        Object[] handlerObj = {resultSecurityHandler};
        SBUtils.freeAndNil(handlerObj);
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void readObject(String containerName, String objName, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString contentMD5, TSBString ETag) throws ClassNotFoundException {
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(containerName, objName, accCond, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {null};
      dsReadObject(stream, null, params, handlerRef);
      TElCustomDataStorageSecurityHandler resultSecurityHandler = handlerRef[0];
      if (resultSecurityHandler != null) {
        Object[] handlerObj = {resultSecurityHandler};
        SBUtils.freeAndNil(handlerObj);
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjContentMD5()).fpcDeepCopy(contentMD5);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * With an object, its current handler is offered to the read; a different handler coming back
   * replaces and frees the old one.
   */
  public final void readObject(TElWinAzureDataStorageObject dsObj, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString ETag) throws ClassNotFoundException {
    TElCustomDataStorageSecurityHandler resHandler = null;
    if (dsObj.FHandler != null) {
      resHandler = dsObj.FHandler;
    }
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(dsObj.getContainerName(), dsObj.getName(), accCond, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {resHandler};
      dsReadObject(stream, dsObj, params, handlerRef);
      resHandler = handlerRef[0];
      // The check against the current handler keeps a handler that came back unchanged from being
      // freed while still in use.
      if (resHandler != null && resHandler != dsObj.FHandler) {
        if (dsObj.FHandler != null) {
          Object[] oldHandlerRef = {dsObj.FHandler};
          SBUtils.freeAndNil(oldHandlerRef);
          dsObj.FHandler = (TElCustomDataStorageSecurityHandler) oldHandlerRef[0];
        }
        dsObj.FHandler = resHandler;
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void readObject(TElWinAzureDataStorageObject dsObj, TElStream stream, TSBWinAzureObjectAccessCondition accCond, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString contentMD5, TSBString ETag) throws ClassNotFoundException {
    TElCustomDataStorageSecurityHandler resHandler = null;
    if (dsObj.FHandler != null) {
      resHandler = dsObj.FHandler;
    }
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(dsObj.getContainerName(), dsObj.getName(), accCond, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {resHandler};
      dsReadObject(stream, dsObj, params, handlerRef);
      resHandler = handlerRef[0];
      if (resHandler != null && resHandler != dsObj.FHandler) {
        if (dsObj.FHandler != null) {
          Object[] oldHandlerRef = {dsObj.FHandler};
          SBUtils.freeAndNil(oldHandlerRef);
          dsObj.FHandler = (TElCustomDataStorageSecurityHandler) oldHandlerRef[0];
        }
        dsObj.FHandler = resHandler;
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjContentMD5()).fpcDeepCopy(contentMD5);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * Overloads taking accCond pass it between the object name and the condition when building
   * parameters.
   */
  public final void readObject(String containerName, String objName, String accCond, TElStream stream) throws ClassNotFoundException {
    TSBString contentType = new TSBString();
    TSBString contentEncoding = new TSBString();
    TSBString contentLanguage = new TSBString();
    TSBString ETag = new TSBString();
    readObject(containerName, objName, accCond, stream, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", -1, null, null, contentType, contentEncoding, contentLanguage, ETag);
  }

  public final void readObject(String containerName, String objName, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition condition, Date accTime, String targetETag, long timeout) throws ClassNotFoundException {
    readObject(containerName, objName, accCond, stream, condition, accTime, targetETag, timeout, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  public final void readObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accustomerIfModified, Date objectIfModifiedTime, String etag, long timeWindow) throws ClassNotFoundException {
    readObject(dsObj, accCond, stream, accustomerIfModified, objectIfModifiedTime, etag, timeWindow, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  public final void readObject(String containerName, String objName, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accCond2, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString ETag) throws ClassNotFoundException {
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(containerName, objName, accCond, accCond2, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {null};
      dsReadObject(stream, null, params, handlerRef);
      TElCustomDataStorageSecurityHandler resultSecurityHandler = handlerRef[0];
      if (resultSecurityHandler != null) {
        Object[] handlerObj = {resultSecurityHandler};
        SBUtils.freeAndNil(handlerObj);
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void readObject(String containerName, String objName, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accCond2, Date accTime, String targetETag, long timeout, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString contentMD5, TSBString ETag) throws ClassNotFoundException {
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(containerName, objName, accCond, accCond2, accTime, targetETag, timeout, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {null};
      dsReadObject(stream, null, params, handlerRef);
      TElCustomDataStorageSecurityHandler resultSecurityHandler = handlerRef[0];
      if (resultSecurityHandler != null) {
        Object[] handlerObj = {resultSecurityHandler};
        SBUtils.freeAndNil(handlerObj);
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjContentMD5()).fpcDeepCopy(contentMD5);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void readObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accustomerIfModified, Date objectIfModifiedTime, String etag, long timeWindow, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString ETag) throws ClassNotFoundException {
    TElCustomDataStorageSecurityHandler resHandler = null;
    if (dsObj.FHandler != null) {
      resHandler = dsObj.FHandler;
    }
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(dsObj.getContainerName(), dsObj.getName(), accCond, accustomerIfModified, objectIfModifiedTime, etag, timeWindow, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {resHandler};
      dsReadObject(stream, dsObj, params, handlerRef);
      resHandler = handlerRef[0];
      if (resHandler != null && resHandler != dsObj.FHandler) {
        if (dsObj.FHandler != null) {
          Object[] oldHandlerRef = {dsObj.FHandler};
          SBUtils.freeAndNil(oldHandlerRef);
          dsObj.FHandler = (TElCustomDataStorageSecurityHandler) oldHandlerRef[0];
        }
        dsObj.FHandler = resHandler;
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  public final void readObject(TElWinAzureDataStorageObject dsObj, String accCond, TElStream stream, TSBWinAzureObjectAccessCondition accustomerIfModified, Date objectIfModifiedTime, String etag, long timeWindow, TElStringList metadataNames, TElStringList metadataValues, TSBString contentType, TSBString contentEncoding, TSBString contentLanguage, TSBString contentMD5, TSBString ETag) throws ClassNotFoundException {
    TElCustomDataStorageSecurityHandler resHandler = null;
    if (dsObj.FHandler != null) {
      resHandler = dsObj.FHandler;
    }
    TElWinAzureObjectReadParams params = new TElWinAzureObjectReadParams(dsObj.getContainerName(), dsObj.getName(), accCond, accustomerIfModified, objectIfModifiedTime, etag, timeWindow, metadataValues, metadataNames);
    try {
      TElCustomDataStorageSecurityHandler[] handlerRef = {resHandler};
      dsReadObject(stream, dsObj, params, handlerRef);
      resHandler = handlerRef[0];
      if (resHandler != null && resHandler != dsObj.FHandler) {
        if (dsObj.FHandler != null) {
          Object[] oldHandlerRef = {dsObj.FHandler};
          SBUtils.freeAndNil(oldHandlerRef);
          dsObj.FHandler = (TElCustomDataStorageSecurityHandler) oldHandlerRef[0];
        }
        dsObj.FHandler = resHandler;
      }
      TSBString.assign(params.getObjContentType()).fpcDeepCopy(contentType);
      TSBString.assign(params.getObjContentEncoding()).fpcDeepCopy(contentEncoding);
      TSBString.assign(params.getObjContentLanguage()).fpcDeepCopy(contentLanguage);
      TSBString.assign(params.getObjContentMD5()).fpcDeepCopy(contentMD5);
      TSBString.assign(params.getObjETag()).fpcDeepCopy(ETag);
    }
    finally {
      Object[] paramsRef = {params};
      SBUtils.freeAndNil(paramsRef);
    }
  }

  /**
   * The readBlock overloads fetch part of a blob through dsReadBlock, returning the byte count in
   * readBytes and the content properties in the TSBString outputs.
   */
  public final void readBlock(String containerName, String objName, TElStream stream, long offset, long size, TSBLong readBytes) {
    TSBString contentType = new TSBString();
    TSBString contentEncoding = new TSBString();
    TSBString contentLanguage = new TSBString();
    TSBString ETag = new TSBString();
    readBlock(containerName, objName, stream, offset, size, readBytes, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", -1, null, null, contentType, contentEncoding, contentLanguage, ETag);
  }

  public final void readBlock(String containerName, String objName, TElStream stream, long offset, long size, TSBLong readBytes, TSBWinAzureObjectAccessCondition condition, Date accTime, String targetETag, long timeout) {
    readBlock(containerName, objName, stream, offset, size, readBytes, condition, accTime, targetETag, timeout, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
  }

  public final void readBlock(TElWinAzureDataStorageObject dsObj, TElStream stream, long offset, long size, TSBLong readBytes, TSBWinAzureObjectAccessCondition accconaccessCondition, Date ifModifiedCondition, String eTag, long operationTimeout) {
    TSBString contentType = new TSBString();
    TSBString contentEncoding = new TSBString();
    TSBString contentLanguage = new TSBString();
    TSBString ETag = new TSBString();
    readBlock(dsObj.getContainerName(), dsObj.getName(), stream, offset, size, readBytes, accconaccessCondition, ifModifiedCondition, eTag, operationTimeout, null, null, contentType, contentEncoding, contentLanguage, ETag);
  }

    /**
     * Name-based block read: no object owns a returned security handler, so it is freed straight
     * away.
     */
    public final void readBlock(String containerName, String name, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objETag)
    {
        
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(containerName, name, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
            // one-element arrays carry the read count and the security handler back from dsReadBlock
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            dsReadBlock(offset, count, stream, readCountRef, null, objParams, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }

    /**
     * Object-based block read: the object's handler goes in, and a different one coming back
     * replaces and frees the old handler.
     */
    public final void readBlock(TElWinAzureDataStorageObject dsObject, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objETag)
    {
        
        TElCustomDataStorageSecurityHandler currentHandler = null;
        if (dsObject.FHandler == null)
            currentHandler = null;
        else
            currentHandler = dsObject.FHandler;
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(dsObject.getContainerName(), dsObject.getName(), objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= currentHandler;
            dsReadBlock(offset, count, stream, readCountRef, dsObject, null, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            // a handler created during the read replaces the object's old one
            if (newHandler != null && newHandler != dsObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsObject.FHandler = newHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }

    public final void readBlock(String containerName, String name, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objContentMD5, TSBString objETag)
    {
        
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(containerName, name, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            dsReadBlock(offset, count, stream, readCountRef, null, objParams, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjContentMD5()).fpcDeepCopy(objContentMD5);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }

    public final void readBlock(TElWinAzureDataStorageObject dsObject, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objContentMD5, TSBString objETag)
    {
        
        TElCustomDataStorageSecurityHandler currentHandler = null;
        if (dsObject.FHandler == null)
            currentHandler = null;
        else
            currentHandler = dsObject.FHandler;
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(dsObject.getContainerName(), dsObject.getName(), objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= currentHandler;
            dsReadBlock(offset, count, stream, readCountRef, dsObject, null, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            if (newHandler != null && newHandler != dsObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsObject.FHandler = newHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjContentMD5()).fpcDeepCopy(objContentMD5);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }

    /**
     * The variants with a third string pass it to the read parameters after the object name.
     */
    public final void readBlock(String containerName, String name, String accountName, TElStream stream, long offset, long count, TSBLong readCount)
    {
        
        TSBString objContentType;
        objContentType = new TSBString();
        TSBString objContentEncoding;
        objContentEncoding = new TSBString();
        TSBString objContentLanguage;
        objContentLanguage = new TSBString();
        TSBString objContentMD5;
        objContentMD5 = new TSBString();
        {
            readBlock(containerName, name, accountName, stream, offset, count, readCount, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", -1, null, null, objContentType, objContentEncoding, objContentLanguage, objContentMD5);
        }
        
    }

    public final void readBlock(String containerName, String name, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration)
    {
        
        readBlock(containerName, name, accountName, stream, offset, count, readCount, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
    }

    public final void readBlock(TElWinAzureDataStorageObject dsObject, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration)
    {
        
        readBlock(dsObject, accountName, stream, offset, count, readCount, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, null, null, new TSBString(), new TSBString(), new TSBString(), new TSBString());
    }

    public final void readBlock(String containerName, String name, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objETag)
    {
        
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(containerName, name, accountName, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            dsReadBlock(offset, count, stream, readCountRef, null, objParams, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }

    public final void readBlock(String containerName, String name, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objContentMD5, TSBString objETag)
    {
        
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(containerName, name, accountName, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            dsReadBlock(offset, count, stream, readCountRef, null, objParams, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjContentMD5()).fpcDeepCopy(objContentMD5);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }

    public final void readBlock(TElWinAzureDataStorageObject dsObject, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objETag)
    {
        
        TElCustomDataStorageSecurityHandler currentHandler = null;
        if (dsObject.FHandler == null)
            currentHandler = null;
        else
            currentHandler = dsObject.FHandler;
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(dsObject.getContainerName(), dsObject.getName(), accountName, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= currentHandler;
            dsReadBlock(offset, count, stream, readCountRef, dsObject, null, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            if (newHandler != null && newHandler != dsObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsObject.FHandler = newHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }

    public final void readBlock(TElWinAzureDataStorageObject dsObject, String accountName, TElStream stream, long offset, long count, TSBLong readCount, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, long objLeaseDuration, TElStringList objCustomHeaders, TElStringList objMetaData, TSBString objContentType, TSBString objContentEncoding, TSBString objContentLanguage, TSBString objContentMD5, TSBString objETag)
    {
        
        TElCustomDataStorageSecurityHandler currentHandler = null;
        if (dsObject.FHandler == null)
            currentHandler = null;
        else
            currentHandler = dsObject.FHandler;
        TElWinAzureObjectReadParams objParams = new TElWinAzureObjectReadParams(dsObject.getContainerName(), dsObject.getName(), accountName, objAccessCondition, objDateTime, objLeaseId, objLeaseDuration, objMetaData, objCustomHeaders);
        try
        {
        	long[] readCountBuf = new long[1];
        	long[] readCountRef = readCountBuf;
            readCountRef[0]= readCount.value;
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= currentHandler;
            dsReadBlock(offset, count, stream, readCountRef, dsObject, null, handlerRef);
            readCount.value = readCountRef[0];
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            if (newHandler != null && newHandler != dsObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsObject.FHandler = newHandler;
            }
            TSBString.assign(objParams.getObjContentType()).fpcDeepCopy(objContentType);
            TSBString.assign(objParams.getObjContentEncoding()).fpcDeepCopy(objContentEncoding);
            TSBString.assign(objParams.getObjContentLanguage()).fpcDeepCopy(objContentLanguage);
            TSBString.assign(objParams.getObjContentMD5()).fpcDeepCopy(objContentMD5);
            TSBString.assign(objParams.getObjETag()).fpcDeepCopy(objETag);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
    }

    /**
     * The copyObject overloads build copy parameters and run dsCopyObject, or dsRawCopyObject in
     * raw mode, freeing the parameters afterwards.
     */
    public final TElCustomDataStorageObject copyObject(String srcContainerName, String srcName, String destContainerName, String destName, TElCustomDataStorageSecurityHandler securityHandler)
    {
        TElCustomDataStorageObject Result;
        
        TElWinAzureObjectCopyParams objParams = new TElWinAzureObjectCopyParams(destContainerName, destName, srcContainerName, srcName, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, null);
        try
        {
            // the one-element array carries the security handler back from dsCopyObject
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= null;
            // No source object is given, so the source comes from the parameters and any handler
            // returned has no owner and is freed.
            Result = dsCopyObject(null, objParams, handlerRef, securityHandler);
            TElCustomDataStorageSecurityHandler handler = handlerRef[0];
            if (handler != null)
                SBUtils.freeAndNil(new Object[]{handler});
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
        return Result;
    }

    public final TElCustomDataStorageObject copyObject(TElWinAzureDataStorageObject dsSrcObject, String destContainerName, String destName, TElCustomDataStorageSecurityHandler securityHandler)
    {
        TElCustomDataStorageObject Result;
        
        TElCustomDataStorageSecurityHandler srcHandler = null;
        // The source's handler is offered only when it can decrypt; otherwise the copy runs as if
        // the source had none.
        if (dsSrcObject.FHandler == null || !(dsSrcObject.FHandler.canDecrypt()))
            srcHandler = null;
        else
            srcHandler = dsSrcObject.FHandler;
        TElWinAzureObjectCopyParams objParams = new TElWinAzureObjectCopyParams(destContainerName, destName, dsSrcObject.getContainerName(), dsSrcObject.getName(), TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, null);
        try
        {
            TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
            handlerRef[0]= srcHandler;
            Result = dsCopyObject(dsSrcObject, objParams, handlerRef, securityHandler);
            TElCustomDataStorageSecurityHandler newHandler = handlerRef[0];
            if (newHandler != null && newHandler != dsSrcObject.FHandler)
            {
                TElCustomDataStorageSecurityHandler oldHandler = null;
                if (dsSrcObject.FHandler == null)
                    oldHandler = null;
                else
                    oldHandler = dsSrcObject.FHandler;
                if (oldHandler != null)
                    SBUtils.freeAndNil(new Object[]{oldHandler});
                dsSrcObject.FHandler = newHandler;
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
        return Result;
    }

    /**
     * Raw mode copies on the service as-is with metadata preserved and no security metadata;
     * otherwise the base copy logic may re-encrypt.
     */
    public final TElCustomDataStorageObject copyObject(String srcContainerName, String srcName, String destContainerName, String destName, boolean rawMode, TElStringList customHeaders)
    {
        TElCustomDataStorageObject Result;
        
        TElWinAzureObjectCopyParams objParams = new TElWinAzureObjectCopyParams(destContainerName, destName, srcContainerName, srcName, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, customHeaders);
        try
        {
            if (!(rawMode))
            {
                TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
                handlerRef[0]= null;
                Result = dsCopyObject(null, objParams, handlerRef, null);
                TElCustomDataStorageSecurityHandler handler = handlerRef[0];
                if (handler != null)
                    SBUtils.freeAndNil(new Object[]{handler});
                
            }
            else
                {
                	TSBDataStorageProgressFunc progress = new TSBDataStorageProgressFunc();
                	byte[] buffer = SBUtils.emptyArray();
                    // PreserveMetadata true means no length or user metadata headers are added to
                    // the copy request.
                    Result = dsRawCopyObject(null, objParams, buffer, true, progress);
                }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
        return Result;
    }

    public final TElCustomDataStorageObject copyObject(String srcContainerName, String srcName, String destContainerName, String destName, TSBWinAzureObjectAccessCondition srcAccessCondition, Date srcDateTime, String srcLeaseId, TSBWinAzureObjectAccessCondition objAccessCondition, Date objDateTime, String objLeaseId, boolean rawMode, TElStringList objCustomHeaders, TElStringList objMetaData)
    {
        TElCustomDataStorageObject Result;
        
        TElWinAzureObjectCopyParams objParams = new TElWinAzureObjectCopyParams(destContainerName, destName, srcContainerName, srcName, srcAccessCondition, srcDateTime, srcLeaseId, objAccessCondition, objDateTime, objLeaseId, objMetaData, objCustomHeaders);
        try
        {
            if (!(rawMode))
            {
                TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[1];
                handlerRef[0]= null;
                Result = dsCopyObject(null, objParams, handlerRef, null);
                TElCustomDataStorageSecurityHandler handler = handlerRef[0];
                if (handler != null)
                    SBUtils.freeAndNil(new Object[]{handler});
                
            }
            else
                {
                	TSBDataStorageProgressFunc progress = new TSBDataStorageProgressFunc();
                	byte[] buffer = SBUtils.emptyArray();
                    Result = dsRawCopyObject(null, objParams, buffer, true, progress);
                }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{objParams});
        }
        
        return Result;
    }

    /**
     * Variant that also passes a metadata string and an incremental-copy flag to the parameters.
     */
    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String destContainerName, final String destObjectName, final TSBWinAzureObjectAccessCondition sourceCondition, final Date sourceDate, final String sourceETag, final TSBWinAzureObjectAccessCondition destCondition, final Date destDate, final String destETag, final boolean rawCopy, final TElStringList sourceHeaders, final TElStringList destHeaders, final String metadata, final boolean incrementalCopy) {
        TElCustomDataStorageObject result = null;
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, "", srcContainerName, srcObjectName, "", sourceCondition, sourceDate, sourceETag, destCondition, destDate, destETag, destHeaders, sourceHeaders, metadata, incrementalCopy);
        try {
            if (!rawCopy) {
                final TElCustomDataStorageSecurityHandler[] handlers = { null };
                result = dsCopyObject(null, params, handlers, null);
                if (handlers[0] != null) {
                    final Object[] array = new Object[] { handlers[0] };
                    SBUtils.freeAndNil(array);
                }
            } else {
                final byte[] ds = SBUtils.emptyArray();
                final TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
                result = dsRawCopyObject(null, params, ds, true, progressFunc);
            }
            return result;
        }
        finally {
            final Object[] array = new Object[] { params };
            SBUtils.freeAndNil(array);
        }
    }

    /**
     * Copy with lease identifiers for source and destination and an explicit security handler.
     */
    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final TElCustomDataStorageSecurityHandler handler) {
        TElCustomDataStorageObject result = null;
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcContainerName, srcObjectName, sourceLeaseId, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, null);
        try {
            final TElCustomDataStorageSecurityHandler[] handlers = { null };
            result = dsCopyObject(null, params, handlers, handler);
            if (handlers[0] != null) {
                final Object[] array = new Object[] { handlers[0] };
                SBUtils.freeAndNil(array);
            }
        }
        finally {
            final Object[] array2 = new Object[] { params };
            SBUtils.freeAndNil(array2);
        }
        return result;
    }

    /**
     * The handler exchange happens after the parameters are freed, so the object's handler is
     * updated even though the parameters are gone.
     */
    public final TElCustomDataStorageObject copyObject(final TElWinAzureDataStorageObject srcObject, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final TElCustomDataStorageSecurityHandler handler) {
        TElCustomDataStorageObject result = null;
        final TElCustomDataStorageSecurityHandler srcHandler = srcObject.FHandler != null && srcObject.FHandler.canDecrypt() ? srcObject.FHandler : null;
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcObject.getContainerName(), srcObject.getName(), sourceLeaseId, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, null);
        TElCustomDataStorageSecurityHandler newHandler;
        try {
            final TElCustomDataStorageSecurityHandler[] handlers = { srcHandler };
            result = dsCopyObject(srcObject, params, handlers, handler);
            newHandler = handlers[0];
        }
        finally {
            final Object[] array2 = new Object[] { params };
            SBUtils.freeAndNil(array2);
        }
        // The copy may hand back a different handler for the source object; it replaces the old one
        if (newHandler != null && newHandler != srcObject.FHandler) {
            if (srcObject.FHandler != null) {
                final Object[] array = new Object[] { srcObject.FHandler };
                SBUtils.freeAndNil(array);
                srcObject.FHandler = (TElCustomDataStorageSecurityHandler) array[0];
            }
            srcObject.FHandler = newHandler;
        }
        return result;
    }

    /**
     * Raw or processed copy with lease identifiers and headers for the source.
     */
    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final boolean rawCopy, final TElStringList sourceHeaders) {
        TElCustomDataStorageObject result = null;
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcContainerName, srcObjectName, sourceLeaseId, TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", TSBWinAzureObjectAccessCondition.msoaNone, new Date(), "", null, sourceHeaders);
        try {
            if (!rawCopy) {
                final TElCustomDataStorageSecurityHandler[] handlers = { null };
                result = dsCopyObject(null, params, handlers, null);
                if (handlers[0] != null) {
                    final Object[] array = new Object[] { handlers[0] };
                    SBUtils.freeAndNil(array);
                }
            } else {
                final byte[] ds = SBUtils.emptyArray();
                final TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
                result = dsRawCopyObject(null, params, ds, true, progressFunc);
            }
            return result;
        }
        finally {
            final Object[] array = new Object[] { params };
            SBUtils.freeAndNil(array);
        }
    }

    /**
     * Full form with conditions and headers for both sides.
     */
    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final TSBWinAzureObjectAccessCondition sourceCondition, final Date sourceDate, final String sourceETag, final TSBWinAzureObjectAccessCondition destCondition, final Date destDate, final String destETag, final boolean rawCopy, final TElStringList sourceHeaders, final TElStringList destHeaders) {
        TElCustomDataStorageObject result = null;
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcContainerName, srcObjectName, sourceLeaseId, sourceCondition, sourceDate, sourceETag, destCondition, destDate, destETag, destHeaders, sourceHeaders);
        try {
            if (!rawCopy) {
                final TElCustomDataStorageSecurityHandler[] handlers = { null };
                result = dsCopyObject(null, params, handlers, null);
                if (handlers[0] != null) {
                    final Object[] array = new Object[] { handlers[0] };
                    SBUtils.freeAndNil(array);
                }
            } else {
                final byte[] ds = SBUtils.emptyArray();
                final TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
                result = dsRawCopyObject(null, params, ds, true, progressFunc);
            }
            return result;
        }
        finally {
            final Object[] array = new Object[] { params };
            SBUtils.freeAndNil(array);
        }
    }

    public final TElCustomDataStorageObject copyObject(final String srcContainerName, final String srcObjectName, final String sourceLeaseId, final String destContainerName, final String destObjectName, final String destLeaseId, final TSBWinAzureObjectAccessCondition sourceCondition, final Date sourceDate, final String sourceETag, final TSBWinAzureObjectAccessCondition destCondition, final Date destDate, final String destETag, final boolean rawCopy, final TElStringList sourceHeaders, final TElStringList destHeaders, final String metadata, final boolean incrementalCopy) {
        TElCustomDataStorageObject result = null;
        final TElWinAzureObjectCopyParams params = new TElWinAzureObjectCopyParams(destContainerName, destObjectName, destLeaseId, srcContainerName, srcObjectName, sourceLeaseId, sourceCondition, sourceDate, sourceETag, destCondition, destDate, destETag, destHeaders, sourceHeaders, metadata, incrementalCopy);
        try {
            if (!rawCopy) {
                final TElCustomDataStorageSecurityHandler[] handlers = { null };
                result = dsCopyObject(null, params, handlers, null);
                if (handlers[0] != null) {
                    final Object[] array = new Object[] { handlers[0] };
                    SBUtils.freeAndNil(array);
                }
            } else {
                final byte[] ds = SBUtils.emptyArray();
                final TSBDataStorageProgressFunc progressFunc = new TSBDataStorageProgressFunc();
                result = dsRawCopyObject(null, params, ds, true, progressFunc);
            }
            return result;
        }
        finally {
            final Object[] array = new Object[] { params };
            SBUtils.freeAndNil(array);
        }
    }

    /**
     * The ACL, local ETag, allocated-size and remote ETag members below always throw, whatever
     * their arguments.
     */
    public final String getObjectACL(final String containerName, final String objectName) {
        return this.getObjectACL(containerName, objectName, null);
    }

    public final String getObjectACL(final TElWinAzureDataStorageObject obj) {
        return this.getObjectACL(obj.getContainerName(), obj.getName(), null);
    }

    public final String getObjectACL(final String containerName, final String objectName, final TElStringList additionalHeaders) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final void setObjectACL(final String containerName, final String objectName, final String acl) {
        this.setObjectACL(containerName, objectName, acl, null);
    }

    public final void setObjectACL(final TElWinAzureDataStorageObject obj, final String acl) {
        this.setObjectACL(obj.getContainerName(), obj.getName(), acl, null);
    }

    public final void setObjectACL(final String containerName, final String objectName, final String acl, final TElStringList additionalHeaders) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final String getLocalETag(final TElStream stream) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final String getLocalETag(final String fileName) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final String getRemoteETag(final String containerName, final String objectName) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final long getObjectAllocatedSize(final String containerName, final String objectName) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    public final void setObjectAllocatedSize(final String containerName, final String objectName, final long allocatedSize) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    /**
     * Acquires a lease on a blob through a comp=lease PUT with an acquire action and the duration
     * header, using a fixed API version. It returns the lease id from the response's x-ms-lease-id
     * header.
     */
    public final String lockObject(final String containerName, final String objectName, final int leaseDuration, final String proposedLeaseId) {
        String result = null;
        dsStartOperation(TSBDataStorageOperation.dsoLock);
        final TElStringList queryElements = new TElStringList();
        final TElStringList additionalHeaders = new TElStringList();
        try {
            queryElements.add("comp=lease");
            additionalHeaders.add("x-ms-lease-action: acquire");
            final String[] durationHeader = new String[1];
            system.fpc_initialize_array_unicodestring(durationHeader, 0);
            durationHeader[0] = "";
            system.fpc_unicodestr_concat(durationHeader, "x-ms-lease-duration: ", SBStrUtils.intToStr(leaseDuration));
            additionalHeaders.add(durationHeader[0]);
            this.prepareHTTPRequest("PUT", this.FAccountName, containerName, objectName, queryElements, "", "", 0L, additionalHeaders, proposedLeaseId, "2012-02-12", null);
            final String prefix = this.getHTTPPrefix();
            int httpResult;
            try {
                final String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                system.fpc_unicodestr_concat(url, prefix, this.getResourceURL(true, this.FAccountName, containerName, objectName, queryElements, proposedLeaseId, false));
                httpResult = this.FHTTPClient.put(url[0], "");
            }
            finally {
                this.finalizeHTTPRequest();
            }
            // Both 200 and 201 count as success.
            if (httpResult != 201 && httpResult != 200) {
                throw new EElWinAzureDataStorageError(129029, httpResult, "HTTP request failed with code %d, message is %s", httpResult, this.FHTTPClient.getServerReasonPhrase());
            }
            result = this.FHTTPClient.getHeaderByName(this.FHTTPClient.getResponseHeaders(), "x-ms-lease-id");
        }
        finally {
            final Object[] queryArray = new Object[] { queryElements };
            SBUtils.freeAndNil(queryArray);
            final Object[] headersArray = new Object[] { additionalHeaders };
            SBUtils.freeAndNil(headersArray);
        }
        dsFinishOperation(TSBDataStorageOperation.dsoLock);
        return result;
    }

    /**
     * Renews an existing lease: same request shape as acquisition with the renew action and the
     * current lease id header; nothing is returned.
     */
    public final void renewObjectLock(final String containerName, final String objectName, final int leaseDuration, final String proposedLeaseId, final String leaseId) {
        dsStartOperation(TSBDataStorageOperation.dsoLock);
        final TElStringList queryElements = new TElStringList();
        final TElStringList additionalHeaders = new TElStringList();
        try {
            queryElements.add("comp=lease");
            additionalHeaders.add("x-ms-lease-action: renew");
            final String[] durationHeader = new String[1];
            system.fpc_initialize_array_unicodestring(durationHeader, 0);
            durationHeader[0] = "";
            system.fpc_unicodestr_concat(durationHeader, "x-ms-lease-duration: ", SBStrUtils.intToStr(leaseDuration));
            additionalHeaders.add(durationHeader[0]);
            final String[] leaseIdHeader = new String[1];
            system.fpc_initialize_array_unicodestring(leaseIdHeader, 0);
            leaseIdHeader[0] = "";
            system.fpc_unicodestr_concat(leaseIdHeader, "x-ms-lease-id: ", leaseId);
            additionalHeaders.add(leaseIdHeader[0]);
            this.prepareHTTPRequest("PUT", this.FAccountName, containerName, objectName, queryElements, "", "", 0L, additionalHeaders, proposedLeaseId, "2012-02-12", null);
            final String prefix = this.getHTTPPrefix();
            int httpResult;
            try {
                final String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                system.fpc_unicodestr_concat(url, prefix, this.getResourceURL(true, this.FAccountName, containerName, objectName, queryElements, proposedLeaseId, false));
                httpResult = this.FHTTPClient.put(url[0], "");
            }
            finally {
                this.finalizeHTTPRequest();
            }
            if (httpResult != 201 && httpResult != 200) {
                throw new EElWinAzureDataStorageError(129029, httpResult, "HTTP request failed with code %d, message is %s", httpResult, this.FHTTPClient.getServerReasonPhrase());
            }
        }
        finally {
            final Object[] queryArray = new Object[] { queryElements };
            SBUtils.freeAndNil(queryArray);
            final Object[] headersArray = new Object[] { additionalHeaders };
            SBUtils.freeAndNil(headersArray);
        }
        dsFinishOperation(TSBDataStorageOperation.dsoLock);
    }

    /**
     * Releases a lease with the release action and lease id; only 200 counts as success.
     */
    public final void unlockObject(final String containerName, final String objectName, final String proposedLeaseId, final String leaseId) {
        dsStartOperation(TSBDataStorageOperation.dsoUnlock);
        final TElStringList queryElements = new TElStringList();
        final TElStringList additionalHeaders = new TElStringList();
        try {
            queryElements.add("comp=lease");
            additionalHeaders.add("x-ms-lease-action: release");
            final String[] leaseIdHeader = new String[1];
            system.fpc_initialize_array_unicodestring(leaseIdHeader, 0);
            leaseIdHeader[0] = "";
            system.fpc_unicodestr_concat(leaseIdHeader, "x-ms-lease-id: ", leaseId);
            additionalHeaders.add(leaseIdHeader[0]);
            this.prepareHTTPRequest("PUT", this.FAccountName, containerName, objectName, queryElements, "", "", 0L, additionalHeaders, proposedLeaseId, "2012-02-12", null);
            final String prefix = this.getHTTPPrefix();
            int httpResult;
            try {
                final String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                system.fpc_unicodestr_concat(url, prefix, this.getResourceURL(true, this.FAccountName, containerName, objectName, queryElements, proposedLeaseId, false));
                httpResult = this.FHTTPClient.put(url[0], "");
            }
            finally {
                this.finalizeHTTPRequest();
            }
            if (httpResult != 200) {
                throw new EElWinAzureDataStorageError(129029, httpResult, "HTTP request failed with code %d, message is %s", httpResult, this.FHTTPClient.getServerReasonPhrase());
            }
        }
        finally {
            final Object[] queryArray = new Object[] { queryElements };
            SBUtils.freeAndNil(queryArray);
            final Object[] headersArray = new Object[] { additionalHeaders };
            SBUtils.freeAndNil(headersArray);
        }
        dsFinishOperation(TSBDataStorageOperation.dsoUnlock);
    }

    /**
     * Delegates to the remote ETag overload, which always throws.
     */
    public final String getRemoteETag(final TElWinAzureDataStorageObject obj) {
        return this.getRemoteETag(obj.getContainerName(), obj.getName(), null);
    }

    public final String getRemoteETag(final String containerName, final String objectName, final TElStringList additionalHeaders) {
        throw new EElWinAzureDataStorageError(129033, "Not implemented");
    }

    /**
     * Checks that the container exists with a HEAD request, then returns a local container object
     * that carries only the name.
     */
    public final TElWinAzureDataStorageContainer acquireContainer(final String containerName) {
        if (!this.containerExists(containerName, (TElStringList) null)) {
            throw new EElWinAzureDataStorageError(129051, "Container does not exist");
        }
        final TElWinAzureDataStorageContainer result = new TElWinAzureDataStorageContainer(this);
        result.FName = containerName;
        return result;
    }

  /**
   * Same check through the overload that takes a second string, which containerExists uses as a
   * base URL.
   */
  public final TElWinAzureDataStorageContainer acquireContainer(String ContainerName, String Prefix) {
    TElWinAzureDataStorageContainer result;
    result = null;
    if (!containerExists(ContainerName, Prefix, null))
      throw new EElWinAzureDataStorageError(129051, "Container does not exist");

    result = new TElWinAzureDataStorageContainer(this);
    result.FName = ContainerName;

    return result;
  }

  /**
   * Frees the container object; the caller must not use it afterwards.
   */
  public final void releaseContainer(TElWinAzureDataStorageContainer Container) {
    Object[] stub1 = {Container};
    Container = null;
    SBUtils.freeAndNil(stub1);
  }

  public final TElWinAzureDataStorageContainer createContainer(String ContainerName) {
    return createContainer(ContainerName, (TElStringList) null);
  }

  /**
   * Creates a container with PUT and restype=container; only 201 counts as success, and the
   * returned object's last-modified time is the local clock, not the server's.
   */
  public final TElWinAzureDataStorageContainer createContainer(String ContainerName, TElStringList Headers) {
    TElWinAzureDataStorageContainer result;
    TElStringList LocalHeaders = null;
    String BaseURL = "";
    int HTTPResult = 0;

    result = null;
    // Names are checked locally before any request so invalid names never reach the service.
    validateContainerName(ContainerName);

    LocalHeaders = new TElStringList();
    try {
      // restype=container is a query parameter; this list is passed as query parameters despite
      // its name.
      LocalHeaders.add("restype=container");

      prepareHTTPRequest("PUT", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers, "", "", null);
      BaseURL = getHTTPPrefix();
      try {
        HTTPResult = FHTTPClient.put(BaseURL + getResourceURL(true, FAccountName, ContainerName, "",
            LocalHeaders, "", false), "");
      }
      finally {
        finalizeHTTPRequest();
      }

    }
    finally {
      Object[] stub1 = {LocalHeaders};
      LocalHeaders = null;
      SBUtils.freeAndNil(stub1);
    }

    if (HTTPResult != 201)
      throw new EElWinAzureDataStorageError(129029, HTTPResult, "HTTP request failed with code %d, message is %s", 
        HTTPResult, FHTTPClient.getServerReasonPhrase());
    result = new TElWinAzureDataStorageContainer(this);
    result.FName = ContainerName;
    result.FLastModified = new Date();

    return result;
  }

  public final TElWinAzureDataStorageContainer createContainer(String ContainerName, String BaseURL) {
    return createContainer(ContainerName, BaseURL, null);
  }

  /**
   * Same as above, but the second string is passed where a shared access signature goes.
   */
  public final TElWinAzureDataStorageContainer createContainer(String ContainerName, String BaseURL, TElStringList Headers
      ) {
    TElWinAzureDataStorageContainer result;
    TElStringList LocalHeaders = null;
    String TmpBaseURL = "";
    int HTTPResult = 0;

    result = null;
    validateContainerName(ContainerName);

    LocalHeaders = new TElStringList();
    try {
      LocalHeaders.add("restype=container");

      prepareHTTPRequest("PUT", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers, BaseURL, "", null);
      TmpBaseURL = getHTTPPrefix();
      try {
        HTTPResult = FHTTPClient.put(TmpBaseURL + getResourceURL(true, FAccountName,
            ContainerName, "", LocalHeaders, BaseURL, false), "");
      }
      finally {
        finalizeHTTPRequest();
      }

    }
    finally {
      Object[] stub1 = {LocalHeaders};
      LocalHeaders = null;
      SBUtils.freeAndNil(stub1);
    }

    if (HTTPResult != 201)
      throw new EElWinAzureDataStorageError(129029, HTTPResult, "HTTP request failed with code %d, message is %s", 
        HTTPResult, FHTTPClient.getServerReasonPhrase());
    result = new TElWinAzureDataStorageContainer(this);
    result.FName = ContainerName;
    result.FLastModified = new Date();

    return result;
  }

  public final void deleteContainer(String ContainerName) {
    deleteContainer(ContainerName, (TElStringList) null);
  }

  public final void deleteContainer(TElWinAzureDataStorageContainer ContainerName) {
    deleteContainer(ContainerName.getName(), (TElStringList) null);
    releaseContainer(ContainerName);
  }

  /**
   * The deleteContainer overloads funnel into the three-argument form; the container-object forms
   * also release the object after a successful delete.
   */
  public final void deleteContainer(String ContainerName, TElStringList Headers) {
    deleteContainer(ContainerName, "", Headers);
  }

  public final void deleteContainer(String ContainerName, String BaseURL) {
    deleteContainer(ContainerName, BaseURL, null);
  }

  public final void deleteContainer(TElWinAzureDataStorageContainer ContainerName, String BaseURL) {
    deleteContainer(ContainerName.getName(), BaseURL, null);
    releaseContainer(ContainerName);
  }

  /**
   * Deletes a container with a DELETE request on restype=container; only 202 counts as success.
   */
  public final void deleteContainer(String ContainerName, String BaseURL, TElStringList Headers) {
    TElStringList LocalHeaders = null;
    String TmpBaseURL = "";
    int HTTPResult = 0;

    LocalHeaders = new TElStringList();
    try {
      LocalHeaders.add("restype=container");

      prepareHTTPRequest("DELETE", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers, BaseURL, "", null);
      TmpBaseURL = getHTTPPrefix();
      try {
        HTTPResult = FHTTPClient.delete(TmpBaseURL + getResourceURL(true, FAccountName, ContainerName, "",
            LocalHeaders, BaseURL, false));
      }
      finally {
        finalizeHTTPRequest();
      }

    }
    finally {
      Object[] stub1 = {LocalHeaders};
      LocalHeaders = null;
      SBUtils.freeAndNil(stub1);
    }

    if (HTTPResult != 202)
      throw new EElWinAzureDataStorageError(129029, HTTPResult, "HTTP request failed with code %d, message is %s", 
        HTTPResult, FHTTPClient.getServerReasonPhrase());
  }

  public final boolean containerExists(String ContainerName) {
    return containerExists(ContainerName, (TElStringList) null);
  }

  public final boolean containerExists(TElWinAzureDataStorageContainer ContainerName) {
    return containerExists(ContainerName.getName(), (TElStringList) null);
  }

  public final boolean containerExists(String ContainerName, TElStringList Headers) {
    return containerExists(ContainerName, "", Headers);
  }

  public final boolean containerExists(String ContainerName, String BaseURL) {
    return containerExists(ContainerName, BaseURL, null);
  }

  public final boolean containerExists(TElWinAzureDataStorageContainer ContainerName, String BaseURL) {
    return containerExists(ContainerName.getName(), BaseURL, null);
  }

  /**
   * With no second string, a HEAD on the container answers: 200 present, 404 absent, anything else
   * throws. With one, the container is probed by listing at most one object instead, and an error
   * whose code is 404 means absent.
   */
  public final boolean containerExists(String ContainerName, String BaseURL, TElStringList Headers) {
    boolean result;
    TElStringList LocalHeaders = null;
    String TmpBaseURL = "";
    int HTTPResult = 0;
    TElDataStorageObjectList BlobList = null;

    result = false;
    if ((BaseURL == null ? 0 : BaseURL.length()) == 0) {
      LocalHeaders = new TElStringList();
      try {
        LocalHeaders.add("restype=container");

        prepareHTTPRequest("HEAD", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers,
            BaseURL, "", null);
        TmpBaseURL = getHTTPPrefix();
        try {
          HTTPResult = FHTTPClient.head(TmpBaseURL + getResourceURL(true, FAccountName,
              ContainerName, "", LocalHeaders, BaseURL, false));
        }
        finally {
          finalizeHTTPRequest();
        }

      }
      finally {
        Object[] stub1 = {LocalHeaders};
        LocalHeaders = null;
        SBUtils.freeAndNil(stub1);
      }

      switch (HTTPResult) {
        case 200:
          result = true;
          break;
        case 404:
          result = false;
          break;
        default:
          throw new EElWinAzureDataStorageError(129029, HTTPResult,
              "HTTP request failed with code %d, message is %s", HTTPResult, FHTTPClient.getServerReasonPhrase());
      }
    }
    else
      // With a base URL the container is probed by listing at most one object
      try {
        BlobList = new TElDataStorageObjectList();
        // maxKeys 1 keeps the probe to a single small page.
        list(ContainerName, BaseURL, BlobList, "", "", 1, null, false, false, false, null);
        result = true;
      }
      catch (EElWinAzureDataStorageError E) {
        if (E.getErrorCode() != 404) {
          throw E;
        }
        else
          result = false;
      }
      finally {
        Object[] stub2 = {BlobList};
        BlobList = null;
        SBUtils.freeAndNil(stub2);
      }

    return result;
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(String ContainerName, TElWinAzureAccessPolicy Policy) {
    return getContainerACL(ContainerName, Policy, null);
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(TElWinAzureDataStorageContainer ContainerName, TElWinAzureAccessPolicy Policy
      ) {
    return getContainerACL(ContainerName.getName(), Policy, null);
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(String ContainerName, TElWinAzureAccessPolicy Policy,
      TElStringList Headers) {
    return getContainerACL(ContainerName, "", Policy, Headers);
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(String ContainerName, String BaseURL, TElWinAzureAccessPolicy Policy
      ) {
    return getContainerACL(ContainerName, BaseURL, Policy, null);
  }

  public final TSBWinAzureContainerAccessLevel getContainerACL(TElWinAzureDataStorageContainer ContainerName, String BaseURL,
      TElWinAzureAccessPolicy Policy) {
    return getContainerACL(ContainerName.getName(), BaseURL, Policy, null);
  }

  /**
   * Reads a container's public access level from the x-ms-blob-public-access response header and,
   * when the body is not empty, loads the stored access policy XML into Policy.
   */
  public final TSBWinAzureContainerAccessLevel getContainerACL(String ContainerName, String BaseURL, TElWinAzureAccessPolicy Policy,
      TElStringList Headers) {
    TSBWinAzureContainerAccessLevel result;
    TElStringList LocalHeaders = null;
    String TmpBaseURL = "";
    int HTTPResult = 0;
    String AccessName = "";

    result = TSBWinAzureContainerAccessLevel.calUnknown;
    LocalHeaders = new TElStringList();
    try {
      LocalHeaders.add("restype=container");
      LocalHeaders.add("comp=acl");

      prepareHTTPRequest("GET", FAccountName, ContainerName, "", LocalHeaders, "", "", 0, Headers, BaseURL, "", null);
      TmpBaseURL = getHTTPPrefix();
      try {
        HTTPResult = FHTTPClient.get(TmpBaseURL + getResourceURL(true, FAccountName,
            ContainerName, "", LocalHeaders, BaseURL, false));
      }
      finally {
        finalizeHTTPRequest();
      }

    }
    finally {
      Object[] stub1 = {LocalHeaders};
      LocalHeaders = null;
      SBUtils.freeAndNil(stub1);
    }

    if (HTTPResult != 200)
      throw new EElWinAzureDataStorageError(129029, HTTPResult, "HTTP request failed with code %d, message is %s", 
        HTTPResult, FHTTPClient.getServerReasonPhrase());
    // A successful answer without the header means private access.
    result = TSBWinAzureContainerAccessLevel.calPrivate;
    int stop7 = FAzHeaders.getCount() - 1;
    if (stop7 >= 0)
    for (int i7 = 0; i7 <= stop7; i7++) {
      if (SBStrUtils.stringStartsWith(FAzHeaders.getString(i7), "x-ms-blob-public-access: ")) {
        // Position 26 skips the 25 characters of the header name, colon and space, leaving just
        // the value such as blob.
        AccessName = SBStrUtils.stringSubstring(FAzHeaders.getString(i7), 26);
        if ("container".equals(AccessName))
          result = TSBWinAzureContainerAccessLevel.calContainer;
        else if ("blob".equals(AccessName))
          result = TSBWinAzureContainerAccessLevel.calBlob;
        else if ("true".equals(AccessName))
          result = TSBWinAzureContainerAccessLevel.calTrue;
        else
          result = TSBWinAzureContainerAccessLevel.calUnknown;
        break;
      }
    }

    // The ACL XML sits in FOutputStream, which finalizeHTTPRequest has already rewound; the
    // position is reset again before parsing.
    if (SBStreams.streamSize(FOutputStream) > 0) {
      FOutputStream.setPosition(0);
      Policy.loadFromXml(FOutputStream);
    }

    return result;
  }

  public final void setContainerACL(String ContainerName, TSBWinAzureContainerAccessLevel AccessLevel, 
      TElWinAzureAccessPolicy Policy) {
    setContainerACL(ContainerName, AccessLevel, Policy, null);
  }

  public final void setContainerACL(TElWinAzureDataStorageContainer ContainerName, TSBWinAzureContainerAccessLevel AccessLevel
      , TElWinAzureAccessPolicy Policy) {
    setContainerACL(ContainerName.getName(), AccessLevel, Policy, null);
  }

  public final void setContainerACL(String ContainerName, TSBWinAzureContainerAccessLevel AccessLevel, 
      TElWinAzureAccessPolicy Policy, TElStringList Headers) {
    setContainerACL(ContainerName, "", AccessLevel, Policy, Headers);
  }

  public final void setContainerACL(String ContainerName, String BaseURL, TSBWinAzureContainerAccessLevel AccessLevel
      , TElWinAzureAccessPolicy Policy) {
    setContainerACL(ContainerName, BaseURL, AccessLevel, Policy, null);
  }

  public final void setContainerACL(TElWinAzureDataStorageContainer ContainerName, String BaseURL, TSBWinAzureContainerAccessLevel AccessLevel
      , TElWinAzureAccessPolicy Policy) {
    setContainerACL(ContainerName.getName(), BaseURL, AccessLevel, Policy, null);
  }

    /**
     * Set container ACLs.
     * @param Container_Name Name of the container.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_Access_Control Defines the access rights for the container.
     * @param Access_Policy Defines the access policy for the container.
     * @param Headers Additional HTTP headers to send to repository
     */
    public final void setContainerACL(String Container_Name, String Account_Key, TSBWinAzureContainerAccessLevel Container_Access_Control, TElWinAzureAccessPolicy Access_Policy, TElStringList Headers) {
        // Holds the HTTP status; it stays 0 if the request throws before returning.
        int CA = 0;
        TElMemoryStream Stream = new TElMemoryStream();
        try {
            TElStringList addlHeaders = new TElStringList();
            try {
                TElStringList querySegments = new TElStringList();
                try {
                    // Ordinals 0 and 4 are refused before any request; 2 sends container access, 3
                    // blob access, and other accepted levels send no public-access header.
                    if ((Container_Access_Control.fpcOrdinal() == 0) || (Container_Access_Control.fpcOrdinal() == 4)) {
                        throw new EElWinAzureDataStorageError(0x1F83A, "Invalid container access level");
                    }
                    if (Headers != null) {
                        addlHeaders.assign(Headers);
                    }
                    switch (Container_Access_Control.fpcOrdinal()) {
                        case 2: {
                            addlHeaders.add("x-ms-blob-public-access: container");
                            break;
                        }
                        case 3: {
                            addlHeaders.add("x-ms-blob-public-access: blob");
                            break;
                        }
                    }
                    if (Access_Policy != null) {
                        // The policy XML becomes the request body; an absent policy leaves the
                        // body empty, and the length passed below follows the stream.
                        Access_Policy.saveToXml(Stream);
                        Stream.setPosition(0L);
                    }
                    querySegments.add("restype=container");
                    querySegments.add("comp=acl");
                    prepareHTTPRequest("PUT", FAccountName, Container_Name, "", querySegments, "", "", SBStreams.streamSize(Stream), addlHeaders, Account_Key, "", null);
                    String prefix;
                    prefix = getHTTPPrefix();
                    try {
                        // The status is checked only after all local objects are freed.
                        CA = FHTTPClient.put(prefix+(getResourceURL(true, FAccountName, Container_Name, "", querySegments, Account_Key, false)), Stream, false);
                    } finally {
                        finalizeHTTPRequest();
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[] {querySegments});
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {addlHeaders});
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {Stream});
        }
        if (CA != 200) {
            throw new EElWinAzureDataStorageError(0x1F805, CA, "HTTP request failed with code %d, message is %s", CA, FHTTPClient.getServerReasonPhrase());
        }
    }

    /**
     * List account's containers.
     * @param Container_Names Will receive the list of the container names.
     */
    public final void listContainers(TElStringList Container_Names) {
        listContainers(Container_Names, null);
    }

    /**
     * List account's containers.
     * @param Container_Names Will receive the list of the container names.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(TElStringList Container_Names, TElStringList Added_Headers) {
        // Cleared first, so the list holds exactly the names found by this call.
        Container_Names.clear();
        TElWinAzureDataStorageContainerList cl = new TElWinAzureDataStorageContainerList();
        try {
            // Lists into a temporary container list and copies out the names only.
            listContainers(cl, Added_Headers);
            for(int i = 0; i <= cl.getCount() - 1; i++) {
                Container_Names.add(cl.getContainer(i).getName());
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {cl});
        }
    }

    /**
     * List account's containers.
     * @param Container_List Will receive the list of the containers along with extra information.
     */
    public final void listContainers(TElWinAzureDataStorageContainerList Container_List) {
        listContainers(Container_List, null);
    }

    /**
     * List account's containers.
     * @param Container_List Will receive the list of the containers along with extra information.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(TElWinAzureDataStorageContainerList Container_List, TElStringList Added_Headers) {
        listContainers("", Container_List, Added_Headers);
    }

    /**
     * List account's containers.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_Names Will receive the list of the container names.
     */
    public final void listContainers(String Account_Key, TElStringList Container_Names) {
        listContainers(Account_Key, Container_Names, null);
    }

    /**
     * List account's containers.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_Names Will receive the list of the container names.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(String Account_Key, TElStringList Container_Names, TElStringList Added_Headers) {
        Container_Names.clear();
        TElWinAzureDataStorageContainerList cl = new TElWinAzureDataStorageContainerList();
        try {
            listContainers(Account_Key, cl, Added_Headers);
            for(int i = 0; i <= cl.getCount() - 1; i++) {
                Container_Names.add(cl.getContainer(i).getName());
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {cl});
        }
    }

    /**
     * List account's containers.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_List Will receive the list of the containers along with extra information.
     */
    public final void listContainers(String Account_Key, TElWinAzureDataStorageContainerList Container_List) {
        listContainers(Account_Key, Container_List, null);
    }

    /**
     * List account's containers.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_List Will receive the list of the containers along with extra information.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(String Account_Key, TElWinAzureDataStorageContainerList Container_List, TElStringList Added_Headers) {
        listContainers("", Account_Key, Container_List, Added_Headers);
    }

    /**
     * List account's containers.
     * @param Prefix An optional prefix to limit the list items.
     * @param Account_Key Shared access signature used to authorize the request.
     * @param Container_List Will receive the list of the containers along with extra information.
     * @param Added_Headers Additional HTTP headers to send to repository
     */
    public final void listContainers(String Prefix, String Account_Key, TElWinAzureDataStorageContainerList Container_List, TElStringList Added_Headers) {
        // Lists all pages, so the marker array is only scratch space here.
        String[] markerTmp = {""};
        internalListContainers(Prefix, Account_Key, Container_List, Added_Headers, -1, true, markerTmp);
    }

    /**
     * Initialize container listing.
     * @return Returns the initialized listing state.
     */
    public final TElWinAzureDataStorageListState listContainersInit() {
        // The listContainersInit overloads only build a listing state; container name and
        // delimiter stay empty.
        return new TElWinAzureDataStorageListState("", "", "", "", null, false, false, false, null);
    }

    /**
     * Initialize container listing.
     * @param Prefix An optional prefix to limit the list items.
     * @return Returns the initialized listing state.
     */
    public final TElWinAzureDataStorageListState listContainersInit(String Prefix) {
        return new TElWinAzureDataStorageListState("", "", Prefix, "", null, false, false, false, null);
    }

    /**
     * Initialize container listing.
     * @param Prefix An optional prefix to limit the list items.
     * @param Account_Key Shared access signature used to authorize the requests.
     * @return Returns the initialized listing state.
     */
    public final TElWinAzureDataStorageListState listContainersInit(String Prefix, String Account_Key) {
        return new TElWinAzureDataStorageListState("", Account_Key, Prefix, "", null, false, false, false, null);
    }

    /**
     * Initialize container listing.
     * @param Prefix An optional prefix to limit the list items.
     * @param Account_Key Shared access signature used to authorize the requests.
     * @param Headers Additional HTTP headers to send to repository
     * @return Returns the initialized listing state.
     */
    public final TElWinAzureDataStorageListState listContainersInit(String Prefix, String Account_Key, TElStringList Headers) {
        return new TElWinAzureDataStorageListState("", Account_Key, Prefix, "", null, false, false, false, Headers);
    }

    /**
     * Iterate through container list.
     * @param State List state.
     * @param Container_List Will receive the next batch of containers.
     */
    public final void listContainersNext(TElWinAzureDataStorageListState State, TElWinAzureDataStorageContainerList Container_List) {
        // Reads one page from the state's stored marker and saves the next marker for the
        // following call.
        String Prefix = State.FPrefix;
        String Account_Key = State.FSharedAccessSignature;
        TElStringList Headers = State.FHeaders;
        String[] markerTmp = {State.FLastMarker};
        internalListContainers(Prefix, Account_Key, Container_List, Headers, -1, false, markerTmp);
        State.FLastMarker = markerTmp[0];
        State.FExecuted = true;
    }

    /**
     * Iterate through container list.
     * @param State List state.
     * @param Container_List Will receive the next batch of containers.
     * @param Max_Records Defines the max number of records to return in one iteration.
     */
    public final void listContainersNext(TElWinAzureDataStorageListState State, TElWinAzureDataStorageContainerList Container_List, int Max_Records) {
        String Prefix = State.FPrefix;
        String Account_Key = State.FSharedAccessSignature;
        TElStringList Headers = State.FHeaders;
        String[] markerTmp = {State.FLastMarker};
        internalListContainers(Prefix, Account_Key, Container_List, Headers, Max_Records, false, markerTmp);
        State.FLastMarker = markerTmp[0];
        State.FExecuted = true;
    }

    /**
     * Iterate through container list.
     * @param State List state.
     * @return Returns the next batch of containers.
     */
    public final String[] listContainersNext(TElWinAzureDataStorageListState State) {
        String[] result = {};
        // -1 lets the service choose the page size.
        result = listContainersNext(State, -1);
        return result;
    }

    /**
     * Iterate through container list.
     * @param State List state.
     * @param Max_Records Defines the max number of records to return in one iteration.
     * @return Returns the next batch of containers.
     */
    public final String[] listContainersNext(TElWinAzureDataStorageListState State, int Max_Records) {
        String[] result = {};
        TElWinAzureDataStorageContainerList cl = new TElWinAzureDataStorageContainerList();
        try {
            listContainersNext(State, cl, Max_Records);
            result = new String[cl.getCount()];
            for(int i = 0; i <= result.length - 1; i++) {
                result[i] = cl.getContainer(i).getName();
            }
        } finally {
            SBUtils.freeAndNil(new Object[] {cl});
        }
        return result;
    }

    /**
     * Requests the container list. With List_All set, follows the returned markers until the
     * listing is complete (or Max_Records is reached); otherwise performs one request and
     * stores the next marker in marker[0].
     */
    protected final void internalListContainers(String Prefix, String Account_Key, TElWinAzureDataStorageContainerList Container_List, TElStringList Added_Headers, int Max_Records, boolean List_All, String[] marker) {
        // Holds the status of the last listing request.
        int CA = 0;
        int Remaining_Records = 0;
        Remaining_Records = Max_Records;
        int recordCount = 0;
        // temporary variables
        String tmp_PreviousMarker;
        // dump input parameters in debug log
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Prefix: " + Prefix);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "SharedAccessSignature: " + (((Account_Key != null ? Account_Key.length() : 0) > 0) ? "<hidden>" : ""));
            if (Container_List != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Containers:");
                for(int p3 = 0; p3 <= Container_List.getCount() - 1; p3++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Name: " + Container_List.getContainer(p3).getName());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Address: " + Container_List.getContainer(p3).getAddress());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "LastModified: " + SBDateUtils.dateTimeToString(Container_List.getContainer(p3).getLastModified()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "ETag: " + Container_List.getContainer(p3).getETag());
                }
            }
            if (Added_Headers != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Headers:");
                for(int p4 = 0; p4 <= Added_Headers.getCount() - 1; p4++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", Added_Headers.getString(p4));
                }
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "MaxKeys: " + SBStrUtils.intToStr(Max_Records));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "ListAll: " + SBUtils.sbBoolToStr(List_All));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Marker: " + marker[0]);
        }
        // initialize marker
        if (!List_All) {
            // Paging one page at a time resumes at the caller's marker; listing all starts from
            // the beginning.
            tmp_PreviousMarker = marker[0];
        }
        else {
            tmp_PreviousMarker = "";
        }
        do {
            TElStringList querySegments = new TElStringList();
            try {
                querySegments.add("comp=list");
                if ((Prefix != null ? Prefix.length() : 0) > 0) {
                    querySegments.add("prefix=" + Prefix);
                }
                if ((tmp_PreviousMarker != null ? tmp_PreviousMarker.length() : 0) > 0) {
                    querySegments.add("marker=" + tmp_PreviousMarker);
                }
                // The same page size is asked for on every page, while the remaining budget below
                // decides when to stop.
                if (Max_Records > 0) {
                    querySegments.add("maxresults=" + SBStrUtils.intToStr(Max_Records));
                }
                prepareHTTPRequest("GET", FAccountName, "", "", querySegments, "", "", 0, Added_Headers, Account_Key, "", null);
                String prefix;
                prefix = getHTTPPrefix();
                try {
                    CA = FHTTPClient.get(prefix+(getResourceURL(true, FAccountName, "", "", querySegments, Account_Key, false)));
                } finally {
                    finalizeHTTPRequest();
                }
            } finally {
                SBUtils.freeAndNil(new Object[] {querySegments});
            }
            if (CA != 200) {
                throw new EElWinAzureDataStorageError(0x1F805, CA, "HTTP request failed with code %d, message is %s", CA, FHTTPClient.getServerReasonPhrase());
            }
            // parse
            String[] markerHolder = {tmp_PreviousMarker};
            int[] countHolder = {recordCount};
            // processContainerList parses FOutputStream, appends to Container_List and returns
            // this page's count and the next marker.
            processContainerList(FOutputStream, Container_List, markerHolder, countHolder);
            tmp_PreviousMarker = markerHolder[0];
            recordCount = countHolder[0];
            // update marker
            if (!List_All) {
                // Single-page mode hands back the next marker and stops after one request.
                marker[0] = tmp_PreviousMarker;
                break;
            }
            else if ((tmp_PreviousMarker != null ? tmp_PreviousMarker.length() : 0) == 0) {
                break;
            }
            // update number of remaining records
            if (Max_Records > 0) {
                // With Max_Records 10, a page of 4 leaves 6 and another page is requested; a page
                // of 10 stops the loop.
                Remaining_Records = Remaining_Records - recordCount;
                if (Remaining_Records <= 0) {
                    break;
                }
            }
        } while (true);
        // dump returned marker in debug log
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "InternalListContainers", "Marker: " + marker[0]);
        }
    }

    /**
     * Lists every container of the account and returns only their names.
     */
    public final String[] listContainers() {
        String[] emptyResult = new String[0];
        system.fpc_initialize_array_unicodestring(emptyResult, 0);
        TElStringList List;
        List = new TElStringList();
        String[] stringListContainers;
        
        try
        {
            listContainers(List);
            String[] sized = new String[List.getCount()];
            system.fpc_initialize_array_unicodestring(sized, 0);
            stringListContainers = (String[]) system.fpc_setlength_dynarr_generic(emptyResult, sized, false, true);
            
            for (int I = 0, last = List.getCount() - 1; I <= last; I++)
            {
                stringListContainers[I] = List.getString(I);
            }
        }
        finally
        {
            Object[] listRef = {List};
            SBUtils.freeAndNil(listRef);
            List = (TElStringList) listRef[0];
        }
        return stringListContainers;
    }

    /**
     * The string is handed to the listContainers overload taking a string and a list, which treats
     * it as a shared access signature.
     */
    public final String[] listContainers(String Prefix) {
        String[] emptyResult = new String[0];
        system.fpc_initialize_array_unicodestring(emptyResult, 0);
        TElStringList List;
        List = new TElStringList();
        String[] stringListContainers;
        
        try
        {
            listContainers(Prefix, List);
            String[] sized = new String[List.getCount()];
            system.fpc_initialize_array_unicodestring(sized, 0);
            stringListContainers = (String[]) system.fpc_setlength_dynarr_generic(emptyResult, sized, false, true);
            
            for (int I = 0, last = List.getCount() - 1; I <= last; I++)
            {
                stringListContainers[I] = List.getString(I);
            }
        }
        finally
        {
            Object[] listRef = {List};
            SBUtils.freeAndNil(listRef);
            List = (TElStringList) listRef[0];
        }
        return stringListContainers;
    }

    /**
     * Builds host plus path plus query without the scheme. For account acct, container c, blob a
     * and query comp=list it gives the account host, then /c/a?comp=list. With IncludeHost false
     * only the path part remains, which the signing code uses as the resource name.
     */
    protected final String getResourceURL(boolean IncludeHost, String AccName, String Container, String BlobName, TElStringList QueryParams, String SharedAccessSignature, boolean WithAccName) {
        String result = "";
        int I;
        int last;
        String K = "";
        String V = "";
        String[] line;
        String[] buffer;
        String[] parts;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "IncludeHost: ", SBUtils.sbBoolToStr(IncludeHost));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "AccName: ", AccName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "Container: ", Container);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "BlobName: ", BlobName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            if (QueryParams != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", "QueryParams:");
                
                for (I = 0, last = QueryParams.getCount() - 1; I <= last; I++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", QueryParams.getString(I));
                }
            }
            // The signature itself is a credential and is not written to the log
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "SharedAccessSignature: ", (SharedAccessSignature == null || SharedAccessSignature.length() == 0) ? "" : "***");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "WithAccName: ", SBUtils.sbBoolToStr(WithAccName));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
        }
        if (IncludeHost)
        {
            if (!FDevMode)
            {
                // A real host needs the account name, so an empty one throws before any request.
                if (SBStrUtils.stringIsEmpty(AccName))
                {
                    throw new EElWinAzureDataStorageError(129030, "AccountName must not be empty");
                }
                buffer = new String[1];
                system.fpc_initialize_array_unicodestring(buffer, 0);
                buffer[0] = "";
                system.fpc_unicodestr_concat(buffer, AccName, ".blob.core.windows.net");
                result = buffer[0];
            }
            else
            {
                result = "127.0.0.1:10000";
            }
        }
        else
        {
            result = "";
        }
        // Development mode always adds the development account segment, with or without the host.
        if (FDevMode)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            system.fpc_unicodestr_concat(buffer, result, "/devstoreaccount1");
            result = buffer[0];
        }
        // Used by the shared access signature code, which needs the account as the first path
        // segment.
        if (WithAccName && (AccName == null ? 0 : AccName.length()) > 0)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = result;
            parts[1] = "/";
            parts[2] = AccName;
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        if ((Container == null ? 0 : Container.length()) > 0)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = result;
            parts[1] = "/";
            parts[2] = Container;
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        if ((BlobName == null ? 0 : BlobName.length()) > 0)
        {
            // Encoding applies only to the blob name; container names are limited by
            // validateContainerName.
            if (FUseURLEncoding)
            {
                V = SBEncoding.urlEncode(BlobName);
            }
            else
            {
                V = BlobName;
            }
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = result;
            parts[1] = "/";
            parts[2] = V;
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        if ((QueryParams != null && QueryParams.getCount() > 0) || (SharedAccessSignature == null ? 0 : SharedAccessSignature.length()) > 0)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = result;
            system.fpc_unicodestr_concat(buffer, result, "?");
            result = buffer[0];
            if (QueryParams != null)
            {
                
                for (I = 0, last = QueryParams.getCount() - 1; I <= last; I++)
                {
                    V = QueryParams.getString(I);
                    String[] keyRef = new String[1];
                    system.fpc_initialize_array_unicodestring(keyRef, 0);
                    String[] valueRef = new String[1];
                    system.fpc_initialize_array_unicodestring(valueRef, 0);
                    boolean split = SBStrUtils.stringSplitPV(V, keyRef, valueRef);
                    K = keyRef[0];
                    V = valueRef[0];
                    // Entries without a name=value split are appended verbatim; values of split
                    // entries are URL-encoded and names are not.
                    if (!split)
                    {
                        buffer = new String[1];
                        system.fpc_initialize_array_unicodestring(buffer, 0);
                        buffer[0] = result;
                        system.fpc_unicodestr_concat(buffer, result, QueryParams.getString(I));
                        result = buffer[0];
                    }
                    else
                    {
                        buffer = new String[1];
                        system.fpc_initialize_array_unicodestring(buffer, 0);
                        buffer[0] = result;
                        parts = new String[4];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = result;
                        parts[1] = K;
                        parts[2] = "=";
                        parts[3] = SBEncoding.urlEncode(V);
                        system.fpc_unicodestr_concat_multi(buffer, parts);
                        result = buffer[0];
                    }
                    // & goes between entries only, never after the last one.
                    if (QueryParams.getCount() - 1 > I)
                    {
                        buffer = new String[1];
                        system.fpc_initialize_array_unicodestring(buffer, 0);
                        buffer[0] = result;
                        system.fpc_unicodestr_concat(buffer, result, "&");
                        result = buffer[0];
                    }
                }
            }
            // The signature is appended last with an & separator, which the log masking below
            // depends on.
            if ((SharedAccessSignature == null ? 0 : SharedAccessSignature.length()) > 0)
            {
                buffer = new String[1];
                system.fpc_initialize_array_unicodestring(buffer, 0);
                buffer[0] = result;
                parts = new String[3];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = result;
                parts[1] = "&";
                parts[2] = SharedAccessSignature;
                system.fpc_unicodestr_concat_multi(buffer, parts);
                result = buffer[0];
            }
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            // The signature sits at the end of the URL and is masked in the log
            String loggedResult = result;
            if ((SharedAccessSignature == null ? 0 : SharedAccessSignature.length()) > 0)
            {
                loggedResult = result.substring(0, result.length() - SharedAccessSignature.length()) + "***";
            }
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "Result: ", loggedResult);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetResourceURL", line[0]);
        }
        return result;
    }

    /**
     * Builds the signed resource name: slash, account, then the path from getResourceURL, followed
     * by one line per query parameter. Parameters restype=container and comp=list for container c
     * of account acct give /acct/c, then comp:list, then restype:container, with the lines joined
     * by line feeds.
     */
    protected final String getCanonicalizedResourceString(String AccName, String Container, String BlobName, TElStringList QueryParams) {
        String result = "";
        int I;
        int last;
        TElStringList S = null;
        String K = "";
        String V = "";
        String P = "";
        String[] line;
        String[] buffer;
        String[] parts;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "AccName: ", AccName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "Container: ", Container);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", line[0]);
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "BlobName: ", BlobName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", line[0]);
            if (QueryParams != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", "QueryParams:");
                
                for (I = 0, last = QueryParams.getCount() - 1; I <= last; I++)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", QueryParams.getString(I));
                }
            }
        }
        // Called without the host, so the result starts with a slash when a container is given, or
        // is empty for account-level requests.
        String resourceURL = getResourceURL(false, AccName, Container, BlobName, null, "", false);
        if ((resourceURL == null ? 0 : resourceURL.length()) != 0)
        {
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = "";
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "/";
            parts[1] = AccName;
            parts[2] = resourceURL;
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        else
        {
            // Account-level requests such as container listing sign /acct/.
            buffer = new String[1];
            system.fpc_initialize_array_unicodestring(buffer, 0);
            buffer[0] = "";
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "/";
            parts[1] = AccName;
            parts[2] = "/";
            system.fpc_unicodestr_concat_multi(buffer, parts);
            result = buffer[0];
        }
        if (QueryParams != null && QueryParams.getCount() > 0)
        {
            S = new TElStringList();
            
            try
            {
                // Each entry gets its index appended so that equal names keep their original order after sorting
                for (I = 0, last = QueryParams.getCount() - 1; I <= last; I++)
                {
                    V = QueryParams.getString(I);
                    String[] keyRef = new String[1];
                    system.fpc_initialize_array_unicodestring(keyRef, 0);
                    String[] valueRef = new String[1];
                    system.fpc_initialize_array_unicodestring(valueRef, 0);
                    boolean split = SBStrUtils.stringSplitPV(V, keyRef, valueRef);
                    K = keyRef[0];
                    V = valueRef[0];
                    if (!split)
                    {
                        continue;
                    }
                    // Names are trimmed on both sides and values only at the start.
                    K = SBStrUtils.stringTrim(K);
                    V = SBStrUtils.stringTrimStart(V);
                    buffer = new String[1];
                    system.fpc_initialize_array_unicodestring(buffer, 0);
                    buffer[0] = P;
                    parts = new String[5];
                    system.fpc_initialize_array_unicodestring(parts, 0);
                    parts[0] = K;
                    parts[1] = "[";
                    // The 4-digit hex index, 0000 for the first entry and 000A for the eleventh,
                    // sorts repeated names in their original order.
                    parts[2] = SBUtils.intToHex(I, 4);
                    parts[3] = "]=";
                    parts[4] = V;
                    system.fpc_unicodestr_concat_multi(buffer, parts);
                    P = buffer[0];
                    S.add(P);
                }
                S.sort();
                // Values of the same parameter name are joined with commas, one "name:values" line per name
                K = "";
                String Line = "";
                for (I = 0, last = S.getCount() - 1; I <= last; I++)
                {
                    V = S.getString(I);
                    String[] keyRef = new String[1];
                    system.fpc_initialize_array_unicodestring(keyRef, 0);
                    String[] valueRef = new String[1];
                    system.fpc_initialize_array_unicodestring(valueRef, 0);
                    boolean split = SBStrUtils.stringSplitPV(V, keyRef, valueRef);
                    P = keyRef[0];
                    V = valueRef[0];
                    if (split)
                    {
                        // Takes the name before the opening bracket, dropping the index added
                        // above.
                        P = SBStrUtils.stringSubstring(P, 1, SBStrUtils.stringIndexOf(P, (char)0x5B) - 1);
                        if (SBStrUtils.compareStr(P, K) != 0)
                        {
                            // The finished line of the previous name is flushed before a new name
                            // starts.
                            if ((Line == null ? 0 : Line.length()) > 0)
                            {
                                buffer = new String[1];
                                system.fpc_initialize_array_unicodestring(buffer, 0);
                                buffer[0] = result;
                                parts = new String[3];
                                system.fpc_initialize_array_unicodestring(parts, 0);
                                parts[0] = result;
                                parts[1] = "\n";
                                parts[2] = Line;
                                system.fpc_unicodestr_concat_multi(buffer, parts);
                                result = buffer[0];
                            }
                            buffer = new String[1];
                            system.fpc_initialize_array_unicodestring(buffer, 0);
                            buffer[0] = Line;
                            parts = new String[3];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = P;
                            parts[1] = ":";
                            parts[2] = V;
                            system.fpc_unicodestr_concat_multi(buffer, parts);
                            Line = buffer[0];
                            K = P;
                        }
                        else
                        {
                            buffer = new String[1];
                            system.fpc_initialize_array_unicodestring(buffer, 0);
                            buffer[0] = Line;
                            parts = new String[3];
                            system.fpc_initialize_array_unicodestring(parts, 0);
                            parts[0] = Line;
                            parts[1] = ",";
                            parts[2] = V;
                            system.fpc_unicodestr_concat_multi(buffer, parts);
                            Line = buffer[0];
                        }
                    }
                }
                // The last name's line is flushed after the loop.
                if ((Line == null ? 0 : Line.length()) > 0)
                {
                    buffer = new String[1];
                    system.fpc_initialize_array_unicodestring(buffer, 0);
                    buffer[0] = result;
                    parts = new String[3];
                    system.fpc_initialize_array_unicodestring(parts, 0);
                    parts[0] = result;
                    parts[1] = "\n";
                    parts[2] = Line;
                    system.fpc_unicodestr_concat_multi(buffer, parts);
                    result = buffer[0];
                }
            }
            finally 
            {
                Object[] listRef = {S};
                SBUtils.freeAndNil(listRef);
                S = (TElStringList) listRef[0];
            }
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            line = new String[1];
            system.fpc_initialize_array_unicodestring(line, 0);
            line[0] = "";
            system.fpc_unicodestr_concat(line, "Result: ", result);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "GetCanonicalizedResourceString", line[0]);
        }
        return result;
    }

	// Collapses every run of whitespace in the value into a single space.
	public static final String normalizeHeaderValue(final WinAzureDataStorageVars314 outer, final String aValue)
	{
		// Builds the result one character at a time; a tab or space run becomes one space, so a
		// tab b becomes a b, and a leading run also leaves one space.
		String Result = "";
		final WinAzureDataStorageVars327 nestedVars = new WinAzureDataStorageVars327();
		final int l = (aValue == null) ? 0 : aValue.length();
		boolean blankBoundary;
		int i;
		if (l >= 1)
		{
			i = 0;
			blankBoundary = false;
			do
			{
				final char c = aValue.charAt(i);
				i++;
				if (!isWhiteSpaceChar(nestedVars, c))
				{
					final String[] buf = new String[1];
					system.fpc_initialize_array_unicodestring(buf, 0);
					buf[0] = Result;
					system.fpc_unicodestr_concat(buf, Result, system.fpc_uchar_to_unicodestr(c));
					Result = buf[0];
					blankBoundary = false;
				}
				else if (!blankBoundary)
				{
					final String[] buf = new String[1];
					system.fpc_initialize_array_unicodestring(buf, 0);
					buf[0] = Result;
					system.fpc_unicodestr_concat(buf, Result, " ");
					Result = buf[0];
					blankBoundary = true;
				}
			} while (!(l <= i));
		}
		return Result;
	}

	/**
	 * Builds the canonicalized headers block of the string to sign from the client's current
	 * custom headers: every header whose name contains x-ms- becomes a name:value line, sorted by
	 * name, with repeated names joined by commas and every line ending in a line feed.
	 * x-ms-version: V and x-ms-date: D give x-ms-date:D, then x-ms-version:V.
	 */
	protected final String getCanonicalizedHeadersString()
	{
		String Result;
		final WinAzureDataStorageVars314 nestedVars = new WinAzureDataStorageVars314();
		final TElStringList lst = new TElStringList();
		try
		{
			// Reads the headers prepareHTTPRequest just placed on the client, so this must run
			// after they are all added.
			final int lastHeader = FHTTPClient.getRequestParameters().getCustomHeaders().getCount() - 1;
			if (lastHeader >= 0)
			{
				int i = -1;
				do
				{
					i++;
					final String header = FHTTPClient.getRequestParameters().getCustomHeaders().getString(i);
					final String[] name = new String[1];
					system.fpc_initialize_array_unicodestring(name, 0);
					final String[] value = new String[1];
					system.fpc_initialize_array_unicodestring(value, 0);
					final boolean parsed = SBStrUtils.stringSplitPV(header, name, value, (char)58);
					if (parsed)
					{
						final String headerName = SBStrUtils.stringTrim(name[0]);
						// Values are trimmed only at the start and then have their whitespace runs
						// collapsed.
						final String headerValue = SBStrUtils.stringTrimStart(value[0]);
						if (SBStrUtils.stringIndexOf(headerName, "x-ms-") >= 1)
						{
							// the hex index keeps headers of the same name in their original order after sorting
							final String[] node = new String[1];
							system.fpc_initialize_array_unicodestring(node, 0);
							node[0] = header;
							final String[] parts = new String[5];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = headerName;
							parts[1] = "[";
							parts[2] = SBUtils.intToHex(i, 4);
							parts[3] = "]:";
							parts[4] = normalizeHeaderValue(nestedVars, headerValue);
							system.fpc_unicodestr_concat_multi(node, parts);
							lst.add(node[0]);
						}
					}
				} while (lastHeader > i);
			}
			lst.sort();
			final int lastLine = lst.getCount() - 1;
			String current;
			if (lastLine >= 0)
			{
				String prevName = "";
				current = "";
				Result = "";
				int i = -1;
				do
				{
					i++;
					final String line = lst.getString(i);
					final String[] name = new String[1];
					system.fpc_initialize_array_unicodestring(name, 0);
					final String[] value = new String[1];
					system.fpc_initialize_array_unicodestring(value, 0);
					final boolean parsed = SBStrUtils.stringSplitPV(line, name, value, (char)58);
					if (parsed)
					{
						// Strips the bracketed index so the sorted entries group by real name.
						final String n = SBStrUtils.stringSubstring(name[0], 1, SBStrUtils.stringIndexOf(name[0], '[') - 1);
						// A new name flushes the previous line into the result.
						if (SBStrUtils.compareStr(n, prevName) != 0)
						{
							if (((current == null) ? 0 : current.length()) > 0)
							{
								final String[] appended = new String[1];
								system.fpc_initialize_array_unicodestring(appended, 0);
								appended[0] = Result;
								final String[] parts = new String[3];
								system.fpc_initialize_array_unicodestring(parts, 0);
								parts[0] = Result;
								parts[1] = current;
								parts[2] = "\n";
								system.fpc_unicodestr_concat_multi(appended, parts);
								Result = appended[0];
							}
							final String[] entry = new String[1];
							system.fpc_initialize_array_unicodestring(entry, 0);
							entry[0] = current;
							final String[] parts = new String[3];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = n;
							parts[1] = ":";
							parts[2] = value[0];
							system.fpc_unicodestr_concat_multi(entry, parts);
							current = entry[0];
							prevName = n;
						}
						else
						{
							final String[] entry = new String[1];
							system.fpc_initialize_array_unicodestring(entry, 0);
							entry[0] = current;
							final String[] parts = new String[3];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = current;
							parts[1] = ",";
							parts[2] = value[0];
							system.fpc_unicodestr_concat_multi(entry, parts);
							current = entry[0];
						}
					}
				} while (lastLine > i);
			}
			else
			{
				current = "";
				Result = "";
			}
			// Flushes the last line; an empty header set gives an empty string.
			if (((current == null) ? 0 : current.length()) > 0)
			{
				final String[] appended = new String[1];
				system.fpc_initialize_array_unicodestring(appended, 0);
				appended[0] = Result;
				final String[] parts = new String[3];
				system.fpc_initialize_array_unicodestring(parts, 0);
				parts[0] = Result;
				parts[1] = current;
				parts[2] = "\n";
				system.fpc_unicodestr_concat_multi(appended, parts);
				Result = appended[0];
			}
		}
		finally
		{
			final Object[] realArg = new Object[]{lst};
			SBUtils.freeAndNil(realArg);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			final TElDumper dum = SBDumper.Dumper;
			final String internalObjectID = getInternalObjectID();
			final String[] msg = new String[1];
			system.fpc_initialize_array_unicodestring(msg, 0);
			msg[0] = "";
			system.fpc_unicodestr_concat(msg, "Result: ", Result);
			dum.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"GetCanonicalizedHeadersString",
					msg[0]);
		}
		return Result;
	}

	/**
	 * Configures the shared client for the next request in a fixed order: connection settings,
	 * cleared FAzHeaders, date and content type, the caller's headers, then x-ms-date and
	 * x-ms-version, the content length for PUT and POST, the signing event, and finally the
	 * Authorization. The signature has to come last because it hashes the headers already placed
	 * on the client.
	 */
	protected final void prepareHTTPRequest(
			final String verb, 
			final String accName,
			final String aContainer,
			final String aBlobName,
			final TElStringList queryParams,
			final String ContentType,
			final String ContentMD5,
			final long ContentLength,
			final TElStringList addHeaders,
			final String SharedAccessSignature,
			final String aApiVersion,
			final TElStream Stream)
	{
		String apiVersion = aApiVersion;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			final TElDumper dum = SBDumper.Dumper;
			final String internalObjectID = getInternalObjectID();
			final String[] verbMsg = new String[1];
			system.fpc_initialize_array_unicodestring(verbMsg, 0);
			verbMsg[0] = "";
			system.fpc_unicodestr_concat(verbMsg, "Verb: ", verb);
			dum.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					verbMsg[0]);
			final TElDumper dum1 = SBDumper.Dumper;
			final String internalObjectID1 = getInternalObjectID();
			final String[] accMsg = new String[1];
			system.fpc_initialize_array_unicodestring(accMsg, 0);
			accMsg[0] = "";
			system.fpc_unicodestr_concat(accMsg, "AccName: ", accName);
			dum1.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID1,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					accMsg[0]);
			final TElDumper dum2 = SBDumper.Dumper;
			final String internalObjectID2 = getInternalObjectID();
			final String[] containerMsg = new String[1];
			system.fpc_initialize_array_unicodestring(containerMsg, 0);
			containerMsg[0] = "";
			system.fpc_unicodestr_concat(containerMsg, "Container: ", aContainer);
			dum2.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID2,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					containerMsg[0]);
			final TElDumper dum3 = SBDumper.Dumper;
			final String internalObjectID3 = getInternalObjectID();
			final String[] blobMsg = new String[1];
			system.fpc_initialize_array_unicodestring(blobMsg, 0);
			blobMsg[0] = "";
			system.fpc_unicodestr_concat(blobMsg, "BlobName: ", aBlobName);
			dum3.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID3,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					blobMsg[0]);
			if (!(queryParams == null))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBWinAzureDataStorage",
						"TElWinAzureDataStorage",
						"PrepareHTTPRequest",
						"QueryParams:");
				final int last = queryParams.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								getInternalObjectID(),
								"Cloud",
								"SBWinAzureDataStorage",
								"TElWinAzureDataStorage",
								"PrepareHTTPRequest",
								queryParams.getString(i));
					} while (last > i);
				}
			}
			final TElDumper dum4 = SBDumper.Dumper;
			final String internalObjectID4 = getInternalObjectID();
			final String[] typeMsg = new String[1];
			system.fpc_initialize_array_unicodestring(typeMsg, 0);
			typeMsg[0] = "";
			system.fpc_unicodestr_concat(typeMsg, "ContentType: ", ContentType);
			dum4.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID4,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					typeMsg[0]);
			final TElDumper dum5 = SBDumper.Dumper;
			final String internalObjectID5 = getInternalObjectID();
			final String[] md5Msg = new String[1];
			system.fpc_initialize_array_unicodestring(md5Msg, 0);
			md5Msg[0] = "";
			system.fpc_unicodestr_concat(md5Msg, "ContentMD5: ", ContentMD5);
			dum5.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID5,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					md5Msg[0]);
			final TElDumper dum6 = SBDumper.Dumper;
			final String internalObjectID6 = getInternalObjectID();
			final String[] lengthMsg = new String[1];
			system.fpc_initialize_array_unicodestring(lengthMsg, 0);
			lengthMsg[0] = "";
			system.fpc_unicodestr_concat(lengthMsg, "ContentLength: ", SBStrUtils.intToStr(ContentLength));
			dum6.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID6,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					lengthMsg[0]);
			if (!(addHeaders == null))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(),
						"Cloud",
						"SBWinAzureDataStorage",
						"TElWinAzureDataStorage",
						"PrepareHTTPRequest",
						"Headers:");
				final int last = addHeaders.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								getInternalObjectID(),
								"Cloud",
								"SBWinAzureDataStorage",
								"TElWinAzureDataStorage",
								"PrepareHTTPRequest",
								addHeaders.getString(i));
					} while (last > i);
				}
			}
			final TElDumper dum7 = SBDumper.Dumper;
			final String internalObjectID7 = getInternalObjectID();
			final String[] sasMsg = new String[1];
			system.fpc_initialize_array_unicodestring(sasMsg, 0);
			sasMsg[0] = "";
			// the signature itself is a secret and is not written to the log
			system.fpc_unicodestr_concat(sasMsg, "SharedAccessSignature: ",
					(((SharedAccessSignature == null) ? 0 : SharedAccessSignature.length()) == 0) ? "" : "<hidden>");
			dum7.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID7,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					sasMsg[0]);
			final TElDumper dum8 = SBDumper.Dumper;
			final String internalObjectID8 = getInternalObjectID();
			final String[] versionMsg = new String[1];
			system.fpc_initialize_array_unicodestring(versionMsg, 0);
			versionMsg[0] = "";
			system.fpc_unicodestr_concat(versionMsg, "Version: ", aApiVersion);
			dum8.writeString(
					TSBDumperDetailLevel.ddlDebug,
					internalObjectID8,
					"Cloud",
					"SBWinAzureDataStorage",
					"TElWinAzureDataStorage",
					"PrepareHTTPRequest",
					versionMsg[0]);
		}
		if (!(FHTTPClient == null))
		{
			// Keep-alive, at most three redirects and HTTP 1.1 are set on every request,
			// overriding whatever the client had.
			FHTTPClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
			FHTTPClient.setMaxRedirections(3);
			FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
			// Clears the previous request's x-ms- headers so a failed request cannot leave stale
			// values for the caller.
			FAzHeaders.clear();
			// The date sent in x-ms-date is taken from the request date set here, in UTC.
			FHTTPClient.getRequestParameters().setDate(SBDateUtils.utcNow());
			FHTTPClient.getRequestParameters().setContentType(ContentType);
			// Custom headers are rebuilt from scratch, so headers of earlier requests never leak
			// into this one.
			FHTTPClient.getRequestParameters().getCustomHeaders().clear();
			if (!(addHeaders == null))
			{
				final int last = addHeaders.getCount() - 1;
				if (last >= 0)
				{
					int i = -1;
					do
					{
						i++;
						FHTTPClient.getRequestParameters().getCustomHeaders().add(addHeaders.getString(i));
					} while (last > i);
				}
			}
			FHTTPClient.getRequestParameters().getCustomHeaders().add("x-ms-date: "+TElHTTPUtils.dateTimeToHTTPTime(FHTTPClient.getRequestParameters().getDate()));
			// An empty version falls back to the built-in default version string, which is then
			// both sent and used by the signature's length rule.
			if (((apiVersion == null) ? 0 : apiVersion.length()) == 0)
				apiVersion = "2015-04-05";
			FHTTPClient.getRequestParameters().getCustomHeaders().add("x-ms-version: "+apiVersion);
			// Other verbs leave the content length untouched here.
			if (SBStrUtils.compareStr(verb,"PUT") == 0 || SBStrUtils.compareStr(verb,"POST") == 0)
				FHTTPClient.getRequestParameters().setContentLength(ContentLength
				);
			final TSBWinAzureBeforeRequestSigningEvent handler = FOnBeforeRequestSigning;
			// The event is raised only when a handler is assigned; anything it changes on the
			// client is covered by the signature below.
			if (!(handler.method.code == null))
			{
				final TSBWinAzureBeforeRequestSigningEvent evt = FOnBeforeRequestSigning;
				evt.invoke(this, FHTTPClient);
			}
			// With a shared access signature the request carries no Authorization; getResourceURL
			// puts the signature into the query instead.
			if (!(((SharedAccessSignature == null) ? 0 : SharedAccessSignature.length()) == 0))
			{
				FHTTPClient.getRequestParameters().setAuthorization("");
			}
			else
			{
				// Shared key signing: the header value is SharedKey, the account name, a colon and
				// the base64 HMAC.
				final String signature = calculateSignature(verb, accName, aContainer, aBlobName, queryParams, ContentMD5, apiVersion);
				final String[] auth = new String[1];
				system.fpc_initialize_array_unicodestring(auth, 0);
				auth[0] = "";
				final String[] parts = new String[4];
				system.fpc_initialize_array_unicodestring(parts, 0);
				parts[0] = "SharedKey ";
				parts[1] = accName;
				parts[2] = ":";
				parts[3] = signature;
				system.fpc_unicodestr_concat_multi(auth, parts);
				final String authStr = auth[0];
				FHTTPClient.getRequestParameters().setAuthorization(authStr);
			}
			// Emptied so each response body starts fresh; a caller-supplied stream receives the
			// body instead.
			FOutputStream.setLength(0L);
			if(Stream != null) FHTTPClient.setOutputStream(Stream);
			else FHTTPClient.setOutputStream(FOutputStream);
		}
		else
			throw new EElWinAzureDataStorageError(129039, "HTTP client not found");
	}

	protected final void finalizeHTTPRequest()
	{
		// Rewinds the response buffer so parsers can read it from the start.
		FOutputStream.setPosition(0L);
		final int last = FHTTPClient.getResponseHeaders().getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				// Only x-ms- headers are kept, which is where metadata, lease and access-level
				// values arrive.
				if (SBStrUtils.stringStartsWith(FHTTPClient.getResponseHeaders().getString(i), "x-ms-"))
				{
					FAzHeaders.add(FHTTPClient.getResponseHeaders().getString(i));
				}
			} while (last > i);
		}
		try
		{
			// Closing errors are passed to the default handler, which decides whether they
			// propagate.
			FHTTPClient.close(true);
		}
		catch (final Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				throw e;
		}
	}

	// Returns the trimmed value of the first custom request header whose lower-cased name equals aName.
	public static final String findCustomHeaderValue(final WinAzureDataStorageVars317 outer, final String aName)
	{
		// Returns an empty string when no header matches.
		String Result = "";
		String name = "";
		String value = "";
		final int last = outer.$self.FHTTPClient.getRequestParameters().getCustomHeaders().getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				final String header = outer.$self.FHTTPClient.getRequestParameters().getCustomHeaders().getString(i);
				final String[] n = new String[1];
				system.fpc_initialize_array_unicodestring(n, 0);
				final String[] v = new String[1];
				system.fpc_initialize_array_unicodestring(v, 0);
				final boolean parsed = SBStrUtils.stringSplitPV(header, n, v, (char)58);
				name = n[0];
				value = v[0];
				// Only the header name is lower-cased, so callers must pass aName in lower case.
				if (parsed && SBStrUtils.compareStr(name = SBStrUtils.stringToLower(name), aName) == 0)
				{
					Result = SBStrUtils.stringTrim(value);
					break;
				}
			} while (last > i);
		}
		final String[] nameRef = new String[1];
		system.fpc_initialize_array_unicodestring(nameRef, 0);
		nameRef[0] = name;
		SBUtils.releaseString(nameRef);
		final String[] valueRef = new String[1];
		system.fpc_initialize_array_unicodestring(valueRef, 0);
		valueRef[0] = value;
		SBUtils.releaseString(valueRef);
		return Result;
	}

	/**
	 * Adds one line of the string to sign: the named header's UTF-8 value if present, then a line
	 * feed in every case, so a missing header still yields an empty line.
	 */
	public static final void hashHeader(final WinAzureDataStorageVars317 outer, final String aName)
	{
		final String s = findCustomHeaderValue(outer, aName);
		final byte[] a = SBStrUtils.strToUTF8(s);
		if (((s == null) ? 0 : s.length()) > 0)
		{
			outer.HF.update(a);
		}
		final byte[] realArg = TByteArrayConst.assign(SBConstants.LFByteArray);
		outer.HF.update(realArg);
		final byte[][] realArg0 = new byte[1][];
		system.fpc_initialize_array_dynarr(realArg0, 0);
		realArg0[0] = a;
		SBUtils.releaseArray(realArg0);
	}

// Builds the request signature for the Azure storage service, checks container and blob names
// and parses the container listing returned by the service.
static char[] alphabetBase;
static char[] alphabetEx;

/**
 * Returns the base64 HMAC of the string to sign, built from the verb and the standard headers one
 * per line, the content length, content MD5, content type, an empty date line, the conditional and
 * range headers, then the canonicalized headers and resource. Header values are read from the
 * client's current custom headers, so prepareHTTPRequest must have placed them all first.
 */
protected final String calculateSignature(String verb, String accountName, String container, String blobName, TElStringList queryParams, String contentMd5, String xmsVersion) {
WinAzureDataStorageVars317 vars = new WinAzureDataStorageVars317();
vars.$hiddenHF = null;
TElHMACKeyMaterial HMAC_km;
vars.$self = this;
if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "Verb: " + verb);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "AccName: " + accountName);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "Container: " + container);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "BlobName: " + blobName);
		if ((queryParams != null)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "QueryParams:");
			for (int q = 0, stop = (queryParams.getCount() - 1); q <= stop; q++) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", queryParams.getString(q));
			}
		}
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.$self.getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "CalculateSignature", "ContentMD5: " + contentMd5);
	}
String result = "";
HMAC_km = new TElHMACKeyMaterial(null);
try {
// The account key is stored base64-encoded; its decoded bytes are the HMAC key.
HMAC_km.setKey(SBUtils.bytesOfString(SBEncoding.base64DecodeString(vars.$self.FAccountKey)));
vars.HF = new TElHashFunction(29443, HMAC_km);
try {
vars.HF.update(SBUtils.bytesOfString(verb));
vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
hashHeader(vars, "content-encoding");
hashHeader(vars, "content-language");
// The length line is filled only for PUT and POST; for other verbs it stays empty.
if ((((SBStrUtils.compareStr(verb, "PUT") == 0) || (SBStrUtils.compareStr(verb, "POST") == 0)))) {
// API versions before 2015 hash the content length even when it is zero
boolean legacyVersion = false;
try {
// The first four characters of the version are read as a number; text that does not parse counts
// as 2015, so only a version starting with 2014 or less is treated as legacy.
if ((SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(xmsVersion, 1, 4), 2015) <= 2014)) {
legacyVersion = true;
}
}
catch (java.lang.Throwable ignore) {
}
// With a current version a zero length leaves the line empty, while a legacy version writes 0.
if (legacyVersion || (vars.$self.FHTTPClient.getRequestParameters().getContentLength() > 0L)) {
vars.HF.update(SBUtils.bytesOfString(SBStrUtils.intToStr(vars.$self.FHTTPClient.getRequestParameters().getContentLength())));
}
}
vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
// The MD5 line comes from a content-md5 custom header, not from the parameter passed to this
// method.
hashHeader(vars, "content-md5");
vars.HF.update(SBStrUtils.strToUTF8(vars.$self.FHTTPClient.getRequestParameters().getContentType()));
vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
// The content-type line ends here and the second line feed leaves the date line empty, since the
// date travels in x-ms-date.
vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
hashHeader(vars, "if-modified-since");
hashHeader(vars, "if-match");
hashHeader(vars, "if-none-match");
hashHeader(vars, "if-unmodified-since");
hashHeader(vars, "range");
// Headers go before the resource, and the resource string carries no trailing line feed.
String canonHeadersString = vars.$self.getCanonicalizedHeadersString();
vars.HF.update(SBStrUtils.strToUTF8(canonHeadersString));
String canonResourceString = vars.$self.getCanonicalizedResourceString(accountName, container, blobName, queryParams);
vars.HF.update(SBStrUtils.strToUTF8(canonResourceString));
result = SBEncoding.base64EncodeArray(vars.HF.finish(), false);
}
finally {
Object[] hashHolder = {vars.HF};
SBUtils.freeAndNil(hashHolder);
vars.HF = (TElHashFunction) hashHolder[0];
}
}
finally {
Object[] keyHolder = {HMAC_km};
SBUtils.freeAndNil(keyHolder);
HMAC_km = (TElHMACKeyMaterial) keyHolder[0];
}
return result;
}

/**
 * Linear search; a null array matches nothing.
 */
public final static boolean charPresentInArray(WinAzureDataStorageVars318 vars, char c, char[] arr) {
boolean result = false;
for (int i = 0, stop = (((arr != null) ? arr.length : 0) - 1); i <= stop; i++) {
if ((arr[i] == c)) {
return true;
}
}
return result;
}

/**
 * Checks a container name before creation: length 3 to 63, first character from alphabetBase, last
 * character not from alphabetEx, every other character from either set, and no two alphabetEx
 * characters in a row. A 2-character or 64-character name fails before any character test.
 */
protected final void validateContainerName(String name) {
WinAzureDataStorageVars318 vars = new WinAzureDataStorageVars318();
if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ValidateContainerName", "Name: " + name);
	}
if ((((name == null) ? 0 : name.length()) < 3) || (((name == null) ? 0 : name.length()) > 63)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
if (!charPresentInArray(vars, name.charAt(0), alphabetBase)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
if (charPresentInArray(vars, name.charAt((((name == null) ? 0 : name.length()) - 1)), alphabetEx)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
// Starts at index 1 because the first character was already checked more strictly.
for (int i = 1, stop = (((name == null) ? 0 : name.length()) - 1); i <= stop; i++) {
if (!charPresentInArray(vars, name.charAt(i), alphabetBase) && !charPresentInArray(vars, name.charAt(i), alphabetEx)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
}
// Pairs are checked from index 1, so two separators in a row anywhere after the first character
// are refused.
for (int i = 1, stop = (((name == null) ? 0 : name.length()) - 2); i <= stop; i++) {
if (charPresentInArray(vars, name.charAt(i), alphabetEx) && charPresentInArray(vars, name.charAt(i + 1), alphabetEx)) {
throw new EElWinAzureDataStorageError(129040, "Invalid container name");
}
}
}

/**
 * Accepts any name of 1 to 1024 characters; null, empty and 1025-character names throw.
 */
protected final void validateObjectName(String objectName) {
if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ValidateObjectName", "Name: " + objectName);
	}
if (((objectName == null) || ((((objectName == null) ? 0 : objectName.length()) < 1) || ((objectName != null) && (((objectName == null) ? 0 : objectName.length()) > 1024))))) {
throw new EElWinAzureDataStorageError(129040, "Invalid blob name");
}
}

/**
 * Parses a container listing from stream: the root must be EnumerationResults, each Container
 * child adds one entry to list with its name, URL, last-modified time and ETag, and NextMarker
 * becomes the continuation marker. returnedCount counts the containers added by this page only.
 */
protected final void processContainerList(TElStream stream, TElWinAzureDataStorageContainerList list, String[] nextMarker, int[] returnedCount) {
if (((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && stream != null)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "Stream:");
	SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", stream);
}
returnedCount[0] = 0;
// Reset first so a page without a marker reports the end of the listing.
nextMarker[0] = "";
TElXMLDOMDocument doc = new TElXMLDOMDocument();
try {
TElStringList es = new TElStringList();
try {
doc.loadFromStream(stream, false, (short) 4, "utf-8", false);
// Any other root element, such as an error document, throws.
if ((SBStrUtils.compareStr(doc.getDocumentElement().getLocalName(), "EnumerationResults") != 0)) {
throw new EElWinAzureDataStorageError(129035, "Unexpected message");
}
else {
TElXMLDOMNode node = doc.getDocumentElement().findNode("Containers");
if ((node != null)) {
TElXMLDOMNodeList nodes = node.getChildNodes();
if ((nodes != null)) {
// Kept across containers: an entry without properties reuses the previous values
String lmod = "";
String etag = "";
for (int i = 0, stop = (nodes.getLength() - 1); i <= stop; i++) {
TElXMLDOMNode ncont = nodes.getItem(i);
if ((SBStrUtils.compareStr(ncont.getNodeName(), "Container") == 0)) {
String name = "";
String url = "";
name = SBWinAzureDataStorage.getNodeText(ncont.findNode("Name"));
url = SBWinAzureDataStorage.getNodeText(ncont.findNode("Url"));
TElXMLDOMNode props = ncont.findNode("Properties");
if ((props != null)) {
lmod = SBWinAzureDataStorage.getNodeText(props.findNode("Last-Modified"));
etag = SBWinAzureDataStorage.getNodeText(props.findNode("Etag"));
}
ncont.findNode("Metadata");
// The empty es list is passed as each container's metadata.
list.addContainer(name, url, TElHTTPUtils.httpTimeToDateTime(lmod), etag, es);
returnedCount[0]++;
}
}
}
}
// An absent NextMarker node gives the text of a null node.
nextMarker[0] = SBWinAzureDataStorage.getNodeText(doc.getDocumentElement().findNode("NextMarker"));
}
}
finally {
Object[] listHolder = {es};
SBUtils.freeAndNil(listHolder);
es = (TElStringList) listHolder[0];
}
}
finally {
Object[] docHolder = {doc};
SBUtils.freeAndNil(docHolder);
doc = (TElXMLDOMDocument) docHolder[0];
}
if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
if ((list != null)) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "List:");
		for (int i = 0, stop = (list.getCount() - 1); i <= stop; i++) {
SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "Name: " + list.getContainer(i).getName());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "Address: " + list.getContainer(i).getAddress());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "LastModified: " + SBDateUtils.dateTimeToString(list.getContainer(i).getLastModified()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "ETag: " + list.getContainer(i).getETag());
		}
    }
	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "NextMarker: " + nextMarker[0]);
	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessContainerList", "ContainersReturned: " + SBStrUtils.intToStr(returnedCount[0]));
}
}

	/**
	 *
	 * TElWinAzureDataStorage is an implementation of cloud data storage for Windows Azure Blob Service.
	 *
	 */
	protected final void processBlobList(String containerName, TElStream stream, TElDataStorageObjectList objects, TElStringList prefixes, String[] nextMarker, int[] keysReturned) {
		// Parses one blob listing page from stream into objects and prefixes: each Blob child
		// becomes a new object carrying its properties and metadata, each BlobPrefix adds its name
		// to prefixes when a list is given, and NextMarker becomes the continuation marker.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("ContainerName: " + containerName));
			if (stream != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", "Stream:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", stream);
			}
		}
		// Counts every child node of Blobs, blobs and prefixes alike; internalList subtracts it
		// from its remaining budget.
		keysReturned[0] = 0;
		TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
		TElStringList meta = new TElStringList();
		try {
			xmlDoc.loadFromStream(stream, false, (short)4, "utf-8", false);
			if (SBStrUtils.compareStr(xmlDoc.getDocumentElement().getLocalName(), "EnumerationResults") != 0) {
				throw new EElWinAzureDataStorageError(129035, "Unexpected message");
			}
			TElXMLDOMNode blobList = xmlDoc.getDocumentElement().findNode("Blobs");
			if (blobList != null) {
				TElXMLDOMNodeList nodeList = blobList.getChildNodes();
				if (nodeList != null) {
					int i = 0;
					// Declared outside the loop, so a blob without Properties keeps the previous
					// blob's date, tag and content values.
					String lastModified = "", etag = "", contentType = "", contentEncoding = "", contentLanguage = "", contentMD5 = "";
					if (!(0 >= nodeList.getLength()))
					while (true) {
						long sequenceNumber = 0, size = 0;
						boolean locked = false;
						TElXMLDOMNode blob = nodeList.getItem(i);
						if (SBStrUtils.compareStr(blob.getNodeName(), "Blob") == 0) {
							String name = SBWinAzureDataStorage.getNodeText(blob.findNode("Name"));
							SBWinAzureDataStorage.getNodeText(blob.findNode("Url"));
							TElXMLDOMNode props = blob.findNode("Properties");
							// A blob without properties gets size -1, sequence number 0 and
							// unlocked.
							if (props == null) {
								sequenceNumber = 0;
								locked = false;
								size = -1;
							}
							else {
								lastModified = SBWinAzureDataStorage.getNodeText(props.findNode("Last-Modified"));
								etag = SBWinAzureDataStorage.getNodeText(props.findNode("Etag"));
								// Values that do not parse become -1, for both the size and the
								// sequence number.
								size = SBStrUtils.strToInt64Def(SBWinAzureDataStorage.getNodeText(props.findNode("Content-Length")), -1L);
								contentType = SBWinAzureDataStorage.getNodeText(props.findNode("Content-Type"));
								contentEncoding = SBWinAzureDataStorage.getNodeText(props.findNode("Content-Encoding"));
								contentLanguage = SBWinAzureDataStorage.getNodeText(props.findNode("Content-Language"));
								contentMD5 = SBWinAzureDataStorage.getNodeText(props.findNode("Content-MD5"));
								sequenceNumber = SBStrUtils.strToIntDef(SBWinAzureDataStorage.getNodeText(props.findNode("x-ms-blob-sequence-number")), -1);
								locked = SBStrUtils.compareStr(SBWinAzureDataStorage.getNodeText(props.findNode("LeaseStatus")), "locked") == 0;
							}
							// The meta list is reused for every blob and cleared first.
							meta.clear();
							TElXMLDOMNode metadata = blob.findNode("Metadata");
							if (metadata != null) {
								TElXMLDOMNodeList nodeListMeta = metadata.getChildNodes();
								if (nodeListMeta != null) {
									int j = 0;
									if (!(0 >= nodeListMeta.getLength()))
									while (true) {
										TElXMLDOMNode metaItem = nodeListMeta.getItem(j);
										String itemName = metaItem.getNodeName();
										String itemValue = SBWinAzureDataStorage.getNodeText(metaItem);
										// Each metadata child becomes an element-name=text entry.
										meta.add((itemName + "=" + itemValue));
										j++;
										if (j >= nodeListMeta.getLength())
											break;
									}
								}
							}
							TElWinAzureDataStorageObject obj = new TElWinAzureDataStorageObject(this, containerName, name);
							obj.FLastModified = TElHTTPUtils.httpTimeToDateTime(lastModified);
							obj.FETag = etag;
							// The size is the service's Content-Length, which includes the
							// padding.
							obj.FSize = size;
							obj.FLocked = locked;
							obj.FContentType = contentType;
							obj.FContentEncoding = contentEncoding;
							obj.FContentLanguage = contentLanguage;
							obj.FContentMD5 = contentMD5;
							obj.FSequenceNumber = sequenceNumber;
							obj.FMetadata.assign(meta);
							obj.FName = name;
							// The object adds itself to the caller's list.
							obj.addToList(objects);
						}
						else
							if (SBStrUtils.compareStr(blob.getNodeName(), "BlobPrefix") == 0 && prefixes != null) {
								String prefix = SBWinAzureDataStorage.getNodeText(blob.findNode("Name"));
								if (((prefix != null) ? prefix.length() : 0) > 0) {
									prefixes.add(prefix);
								}
							}
						keysReturned[0]++;
						i++;
						if (i >= nodeList.getLength())
							break;
					}
				}
			}
			// Cleared so a page without NextMarker ends the listing.
			nextMarker[0] = "";
			blobList = xmlDoc.getDocumentElement().findNode("NextMarker");
			if (blobList != null) {
				nextMarker[0] = SBWinAzureDataStorage.getNodeText(blobList);
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[]{xmlDoc});
			SBUtils.freeAndNil(new Object[]{meta});
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (objects != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", "List:");
				int i = 0;
				if (!(0 >= objects.getCount()))
				while (true) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("Name: " + objects.getObject(i).getName()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("Secured: " + SBUtils.sbBoolToStr(objects.getObject(i).getSecured())));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("RawSize: " + SBStrUtils.intToStr(objects.getObject(i).getRawSize())));
					i++;
					if (i >= objects.getCount())
						break;
				}
			}
			if (prefixes != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", "PrefixList:");
				int i = 0;
				if (!(0 >= prefixes.getCount()))
				while (true) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", prefixes.getString(i));
					i++;
					if (i >= prefixes.getCount())
						break;
				}
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("NextMarker: " + nextMarker[0]));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBWinAzureDataStorage", "TElWinAzureDataStorage", "ProcessBlobList", ("KeysReturned: " + SBStrUtils.intToStr(keysReturned[0])));
		}
	}

	/**
	 * Wraps stream in a proxy that reports progress. With isDownload false, writes into the
	 * wrapped stream trigger handleProxyAfterWrite; with true, reads trigger handleProxyAfterRead.
	 * It also resets the shared counters, so only one proxy may be active at a time.
	 */
	protected final TElStream createProxyStream(TElStream stream, long total, boolean isDownload, TSBDataStorageProgressFunc func) {
		TElStream returnValue = null;
		TSBDataStorageProgressFunc currProgressFunc = new TSBDataStorageProgressFunc();
		{ func.fpcDeepCopy(currProgressFunc); }
		TElProxyStream result = new TElProxyStream(stream);
		if (!isDownload) {
			// The event names the handler method and its parameter types.
			result.setOnAfterWrite(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterWrite", new Class[]{TObject.class, long.class}));
		}
		else {
			result.setOnAfterRead(new TSBProxyStreamReadWriteEvent(this, "handleProxyAfterRead", new Class[]{TObject.class, long.class}));
		}
		FProxyProcessed = 0;
		FProxyTotal = total;
		{ currProgressFunc.fpcDeepCopy(FProxyCurrProgressFunc); }
		returnValue = result;
		return returnValue;
	}

	/**
	 * Reports the count before adding the new bytes, so each report lags one read behind.
	 */
	protected final void handleProxyAfterRead(TObject sender, long readBytes) {
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		FProxyProcessed += readBytes;
	}

	/**
	 * With total 1000 and writes of 400 and 600, the reports are 400 of 1000, then 1000 of 1000.
	 */
	protected final void handleProxyAfterWrite(TObject sender, long writtenBytes) {
		// An unknown total is taken from the response's content length once the first bytes
		// arrive, with a 0 report sent first.
		if (FProxyTotal == -1) {
			FProxyTotal = FHTTPClient.getContentLength();
			if (FProxyProcessed == 0) {
				reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
			}
		}
		FProxyProcessed += writtenBytes;
		reportProgress(FProxyCurrProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	/**
	 * Calls the progress callback if one is assigned; a callback that sets the quit flag aborts
	 * the operation with an interruption error.
	 */
	protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation op, long total, long ready) {
		TSBBoolean shouldQuit = new TSBBoolean();
		TSBDataStorageProgressFunc savedFunc = new TSBDataStorageProgressFunc();
		{ progressFunc.fpcDeepCopy(savedFunc); }
		// Works on a copy of the callback.
		progressFunc = savedFunc;
		if (progressFunc.method.code != null) {
			{ TSBBoolean.assign(false).fpcDeepCopy(shouldQuit); }
			progressFunc.invoke(op, total, ready, null, shouldQuit);
			if (TSBBoolean.assign(shouldQuit)) {
				throw new EElWinAzureDataStorageError(129042, "Operation interrupted by user");
			}
		}
	}

	/**
	 * Returns -1 for streams whose size cannot be taken, unless the default handler rethrows the
	 * error.
	 */
	protected final long tryGetStreamSize(TElStream stream) {
		long streamSize = 0;
		try {
			streamSize = SBStreams.streamSize(stream);
		}
		catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			streamSize = -1;
		}
		return streamSize;
	}

	// Feeds the UTF-8 bytes of a value into the signature hash, optionally followed by a line feed.
	public static final void hashStringValue(WinAzureDataStorageVars531 vars, String value, boolean newLine) {
		byte[] bytes = SBStrUtils.strToUTF8(value);
		vars.HF.update(bytes);
		SBUtils.releaseArray(new byte[][]{bytes});
		if (newLine) {
			vars.HF.update(TByteArrayConst.assign(SBConstants.LFByteArray));
		}
	}

    // Builds the SAS query string for a container, or for a blob when objectName is not empty.
    public final String createSharedAccessSignature(String containerName,
            String objectName, TElWinAzureSingleAccessPolicy spol)
    {
        // The string to sign is permissions, start, expiry and resource, each followed by a line
        // feed, then the policy id without one. The query string repeats the same fields with the
        // signature last.
        WinAzureDataStorageVars531 state = new WinAzureDataStorageVars531();
        state.hiddenHF = null;
        TElHMACKeyMaterial hmackey = new TElHMACKeyMaterial(null);
        String tmp;
        try {
            hmackey.setKey(SBUtils.bytesOfString(SBEncoding.base64DecodeString(FAccountKey)));
            state.HF = new TElHashFunction(29443, hmackey);
            try {
                hashStringValue(state, spol.getPermissions(), true);
                // A zero start time counts as unset and is left empty, both in the hash and in the
                // query.
                String t1 = (spol.getStartTime().compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0) ? "" : SBDateUtils.dateTimeToISO8601Time(spol.getStartTime(), false);
                hashStringValue(state, t1, true);
                String t2 = (spol.getExpiryTime().compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0) ? "" : SBDateUtils.dateTimeToISO8601Time(spol.getExpiryTime(), false);
                hashStringValue(state, t2, true);
                // The resource starts with the account segment unless in development mode, where
                // the development prefix already supplies it.
                tmp = getResourceURL(false, FAccountName, containerName, objectName, null, "", !FDevMode);
                hashStringValue(state, tmp, true);
                if (!SBStrUtils.stringIsEmpty(spol.getID())) {
                    hashStringValue(state, spol.getID(), false);
                }
                String sig = SBEncoding.base64EncodeArray(state.HF.finish(), false);

                tmp = "";
                // Permissions r with no times or id on a container give sp=r&sr=c&sig= followed by
                // the encoded signature.
                if ((t1 != null ? t1.length() : 0) > 0) {
                    tmp = tmp + "st=" + SBEncoding.urlEncode(t1) + "&";
                }
                if ((t2 != null ? t2.length() : 0) > 0) {
                    tmp = tmp + "se=" + SBEncoding.urlEncode(t2) + "&";
                }
                if ((spol.getPermissions() != null ? spol.getPermissions().length() : 0) > 0) {
                    tmp = tmp + "sp=" + spol.getPermissions() + "&";
                }
                // sr=b marks a blob signature and sr=c a container signature.
                if ((objectName != null ? objectName.length() : 0) != 0) {
                    tmp = tmp + "sr=b&";
                } else {
                    tmp = tmp + "sr=c&";
                }
                if (!SBStrUtils.stringIsEmpty(spol.getID())) {
                    tmp = tmp + "si=" + spol.getID() + "&";
                }
                tmp = tmp + "sig=" + SBEncoding.urlEncode(sig);
                return tmp;
            } finally {
                Object[] os = {state.HF};
                SBUtils.freeAndNil(os);
                state.HF = (TElHashFunction) os[0];
            }
        } finally {
            Object[] os = {hmackey};
            SBUtils.freeAndNil(os);
            hmackey = (TElHMACKeyMaterial) os[0];
        }
    }

    public final String createSharedAccessSignature(String containerName,
            TElWinAzureSingleAccessPolicy spol)
    {
        return createSharedAccessSignature(containerName, "", spol);
    }

    public final String createSharedAccessSignature(TElWinAzureDataStorageObject object,
            TElWinAzureSingleAccessPolicy spol)
    {
        return createSharedAccessSignature(object.getContainerName(), object.getName(), spol);
    }

    public final String createSharedAccessSignature(TElWinAzureDataStorageContainer container,
            TElWinAzureSingleAccessPolicy spol)
    {
        return createSharedAccessSignature(container.getName(), "", spol);
    }

    /**
     * Detaches the output stream before closing so the client no longer points into a caller's
     * stream or this storage's buffer.
     */
    public final void closeSession() {
        if (FHTTPClient != null) {
            FHTTPClient.setOutputStream(null);
            FHTTPClient.close(false);
        }
    }

    /**
     * Only space and tab count as whitespace for header normalization; line breaks are kept.
     */
    public static final boolean isWhiteSpaceChar(WinAzureDataStorageVars327 context, char ch) {
        return (ch == ' ') || (ch == '\t');
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getAccountKey() {
        return FAccountKey;
    }

    public String getAccountName() {
        return FAccountName;
    }

    /**
     * Returns the live list, which the next request clears and refills.
     */
    public TElStringList getAzureHeaders() {
        return FAzHeaders;
    }

    public String getContentLengthMetadataID() {
        return FContentLengthMetadataID;
    }

    public int getCopyTimeout() {
        return FCopyTimeout;
    }

    public long getDefaultMaxBlobSize() {
        return FDefaultMaxBlobSize;
    }

    public boolean getDevMode() {
        return FDevMode;
    }

    @Override
    public boolean getEmbeddedMetadataMode() {
        return super.getEmbeddedMetadataMode();
    }

    public TElHTTPSClient getHTTPClient() {
        return FHTTPClient;
    }

    /**
     * The scheme is the only part of the URL that getResourceURL leaves out.
     */
    protected final String getHTTPPrefix() {
        return !FUseSSL ? ("http://") : ("https://");
    }

    public TSBWinAzureBeforeRequestSigningEvent getOnBeforeRequestSigning() {
        // Returns a copy, so changing it does not change the stored handler.
        TSBWinAzureBeforeRequestSigningEvent result = new TSBWinAzureBeforeRequestSigningEvent();
        FOnBeforeRequestSigning.fpcDeepCopy(result);
        return result;
    }

    public String getSecMetadataID() {
        return FSecMetadataID;
    }

    public boolean getUseCRCCheck() {
        return FUseCRCCheck;
    }

    public boolean getUseDelayedPut() {
        return FUseDelayedPut;
    }

    public boolean getUsePadding() {
        return FUsePadding;
    }

    public boolean getUseSSL() {
        return FUseSSL;
    }

    public boolean getUseURLEncoding() {
        return FUseURLEncoding;
    }

    public void setAccountKey(String value) {
        FAccountKey = value;
    }

    public void setAccountName(String value) {
        FAccountName = value;
    }

    public void setContentLengthMetadataID(String value) {
        FContentLengthMetadataID = value;
    }

    public void setCopyTimeout(int value) {
        // 0 disables the copy wait limit.
        FCopyTimeout = value;
    }

    public void setDefaultMaxBlobSize(long value) {
        // -1 restores the fallback length rules of dsRawWriteObject.
        FDefaultMaxBlobSize = value;
    }

    public void setDevMode(boolean value) {
        FDevMode = value;
    }

    @Override
    public void setEmbeddedMetadataMode(boolean value) {
        super.setEmbeddedMetadataMode(value);
    }

    public final void setHTTPClient(TElHTTPSClient value) {
        // Stored by reference.
        FHTTPClient = value;
    }

    public void setOnBeforeRequestSigning(TSBWinAzureBeforeRequestSigningEvent value) {
        // Copies the event into the field, so later changes to value have no effect.
        value.fpcDeepCopy(FOnBeforeRequestSigning);
    }

    public void setSecMetadataID(String value) {
        FSecMetadataID = value;
    }

    public void setUseCRCCheck(boolean value) {
        FUseCRCCheck = value;
    }

    public void setUseDelayedPut(boolean value) {
        FUseDelayedPut = value;
    }

    public void setUsePadding(boolean value) {
        FUsePadding = value;
    }

    public void setUseSSL(boolean value) {
        FUseSSL = value;
    }

    public void setUseURLEncoding(boolean value) {
        FUseURLEncoding = value;
    }

    /**
     * Throws any Throwable without declaring it: the unchecked generic cast lets checked
     * exceptions escape methods whose signatures do not list them, and the declared return type
     * lets callers write throw rethrow$(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
