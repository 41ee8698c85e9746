package obnorix.DAVClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.HTTPClient.TElHTTPSClient;

/**
 * Wraps the HTTPS WebDAV client assigned through the HTTPSWebDAVClient property. Every request
 * method except getFileSize2 throws error 178435 before touching the network when that client is
 * not set. Custom headers and content ranges live on that shared client, so each method clears
 * what it added.
 */
public class TElWebDAVClient extends TSBBaseObject {
    protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
    protected String FBaseURL = SBStrUtils.EmptyString;

    public final void downloadDynamic(String uRL, TElWebDAVLockList lockList) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = SBStrUtils.EmptyString;
        else
            ifHeader = lockList.getToIfHeader();
        try {
            // A null output stream leaves the received body to the OnData handler set on the next
            // line.
            FHTTPSWebDAVClient.setOutputStream(null);
            FHTTPSWebDAVClient.setOnData(getOnData());
            if (!SBStrUtils.stringIsEmpty(ifHeader)) {
                String[] text = new String[1];
                system.fpc_initialize_array_unicodestring(text, 0);
                text[0] = "";
                system.fpc_unicodestr_concat(text, "If: ", ifHeader);
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(text[0]);
            }
            int r = FHTTPSWebDAVClient.get(urlEncodeInt(uRL));
            // reset the data handler once the request is done
            FHTTPSWebDAVClient.setOnData(new TSBDataEvent());
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
        } finally {
            // Clears every custom header, including the If header added above, even when the
            // request fails. Without this the lock tokens would be sent with the next request made
            // through the same client.
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = ifHeader;
            SBUtils.releaseString(text);
            ifHeader = text[0];
        }
    }

    public final void downloadDynamic(TElWebDAVStorageObject webDAVObject, TElWebDAVLockList lockList) {
        // A null lock list means the object's own locks are used. A non-null list replaces them
        // and is not merged with them.
        if (lockList == null)
            downloadDynamic(webDAVObject.getFullURL(), webDAVObject.getLocks());
        else
            downloadDynamic(webDAVObject.getFullURL(), lockList);
    }

    /**
     * Uploads a local file with PUT. On a 207 Multistatus reply, each entry is added to fails as
     * an error response. If fails is null, that reply is read into M and then dropped.
     */
    public final void upload(String localFileName, String uRL, TElWebDAVLockList lockList,
                             TElWebDAVErrorList fails) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = "";
        else
            ifHeader = lockList.getToIfHeader();
        TElFileStream F = new TElFileStream(localFileName, "r", false);
        TElMemoryStream M = new TElMemoryStream();
        try {
            // The reply body is buffered so a 207 Multistatus can be parsed. M is rewound before
            // parsing.
            FHTTPSWebDAVClient.setOutputStream(M);
            int r = FHTTPSWebDAVClient.put(urlEncodeInt(uRL), F, false, ifHeader);
            M.setPosition(0L);
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
            // Other 2xx codes carry no per-resource errors, so fails is left as it is.
            if ((r == 207) && (fails != null)) {
                //if multistatus
                TElWebDAVMultistatusResponse Resp = new TElWebDAVMultistatusResponse();
                Resp.loadFromStream(M);
                try {
                    for (int i = 0, last = (Resp.getCount() - 1); i <= last; i++) {
                        TElWebDAVErrorResponse obj = new TElWebDAVErrorResponse(Resp.getResponse(i));
                        fails.add(obj);
                    }
                } finally {
                    Object[] object = {Resp};
                    SBUtils.freeAndNil(object);
                    Resp = (TElWebDAVMultistatusResponse) (object[0]);
                }
            }
        } finally {
            // The buffer and the file stream are freed even when the PUT throws or the status is
            // not a success.
            Object[] object = {M};
            SBUtils.freeAndNil(object);
            M = (TElMemoryStream) (object[0]);
            Object[] object1 = {F};
            SBUtils.freeAndNil(object1);
            F = (TElFileStream) (object1[0]);
        }
    }

    public final void upload(String localFileName, TElWebDAVLockList lockList, TElWebDAVErrorList fails) {
        String[] text = new String[1];
        system.fpc_initialize_array_unicodestring(text, 0);
        text[0] = "";
        // Plain concatenation, with no separator added. FBaseURL must end with "/". For example,
        // FBaseURL "/docs/" and local name "in/a.txt" give "/docs/a.txt".
        system.fpc_unicodestr_concat(text, FBaseURL, SBStrUtils.sbExtractFileName(localFileName));
        upload(localFileName, text[0], lockList, fails);
    }

    public final void upload(String localFileName, TElWebDAVStorageObject webDAVObject,
                             TElWebDAVErrorList fails) {
        // Only collection objects are accepted. A document object throws 178433.
        if (!webDAVObject.getCollection())
            throw new EElWebDAVClientError(178433,
                    "Collection object or URL is expected as a parameter");
        upload(localFileName, webDAVObject.getFullURL(), webDAVObject.getLocks(), fails);
    }

    public final void upload(byte[] buffer, int offset, int count, String uRL, long resumeOffset,
                             TElWebDAVLockList lockList, TElWebDAVErrorList fails) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = "";
        else
            ifHeader = lockList.getToIfHeader();
        // Any offset of -1 or less means no Content-Range is sent and the buffer is a whole
        // upload.
        boolean hasResumeInfo = resumeOffset > -1L;
        if (hasResumeInfo) {
            (FHTTPSWebDAVClient.getRequestParameters()).setContentRangeStart(resumeOffset);
            (FHTTPSWebDAVClient.getRequestParameters()).setContentRangeEnd(resumeOffset + count - 1L);
        }
        TElMemoryStream M = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(M);
            int r = FHTTPSWebDAVClient.put(urlEncodeInt(uRL), buffer, offset, count, ifHeader);
            M.setPosition(0L);
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
            if ((r == 207) && (fails != null)) {
                //if multistatus
                TElWebDAVMultistatusResponse Resp = new TElWebDAVMultistatusResponse();
                Resp.loadFromStream(M);
                try {
                    for (int i = 0, last = (Resp.getCount() - 1); i <= last; i++) {
                        TElWebDAVErrorResponse obj = new TElWebDAVErrorResponse(Resp.getResponse(i));
                        fails.add(obj);
                    }
                } finally {
                    Object[] object = {Resp};
                    SBUtils.freeAndNil(object);
                    Resp = (TElWebDAVMultistatusResponse) (object[0]);
                }
            }
        } finally {
            // Resets the range to -1 so later requests on the shared client are not sent as
            // partial uploads. This runs on success and on failure.
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1L);
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1L);
            Object[] object = {M};
            SBUtils.freeAndNil(object);
            M = (TElMemoryStream) (object[0]);
        }
    }

    public final void upload(byte[] buffer, int offset, int count, TElWebDAVStorageObject webDAVObject,
                             long resumeOffset, TElWebDAVErrorList fails) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        upload(buffer, offset, count, webDAVObject.getFullURL(), resumeOffset, webDAVObject.getLocks(),
                fails);
    }

    public final void upload(TElStream source, String uRL, long resumeOffset,
                             TElWebDAVLockList lockList, TElWebDAVErrorList fails) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = "";
        else
            ifHeader = lockList.getToIfHeader();
        // An offset equal to the stream size passes this check. Only an offset past the end is
        // rejected, with error 178438.
        if (SBStreams.streamSize(source) < resumeOffset)
            throw new EElWebDAVClientError(178438, "Resume offset %d is too large",
                    (int) (resumeOffset));
        boolean hasResumeInfo = resumeOffset > -1L;
        if (hasResumeInfo) {
            // The stream is positioned at the offset, so only the tail is sent. The range ends at
            // the last byte of the stream. For example, size 5000 and offset 2000 give bytes 2000
            // to 4999.
            source.setPosition(resumeOffset);
            (FHTTPSWebDAVClient.getRequestParameters()).setContentRangeStart(resumeOffset);
            (FHTTPSWebDAVClient.getRequestParameters())
                    .setContentRangeEnd(SBStreams.streamSize(source) - 1L);
        }
        TElMemoryStream M = new TElMemoryStream();
        try {
            FHTTPSWebDAVClient.setOutputStream(M);
            int r = FHTTPSWebDAVClient.put(urlEncodeInt(uRL), source, false, ifHeader);
            M.setPosition(0L);
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
            if ((r == 207) && (fails != null)) {
                //if multistatus
                TElWebDAVMultistatusResponse Resp = new TElWebDAVMultistatusResponse();
                Resp.loadFromStream(M);
                try {
                    for (int i = 0, last = (Resp.getCount() - 1); i <= last; i++) {
                        TElWebDAVErrorResponse obj = new TElWebDAVErrorResponse(Resp.getResponse(i));
                        fails.add(obj);
                    }
                } finally {
                    Object[] object = {Resp};
                    SBUtils.freeAndNil(object);
                    Resp = (TElWebDAVMultistatusResponse) (object[0]);
                }
            }
        } finally {
            // Same reset as in the buffer upload, so the range does not stay on the shared client.
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1L);
            FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1L);
            Object[] object = {M};
            SBUtils.freeAndNil(object);
            M = (TElMemoryStream) (object[0]);
        }
    }

    public final void upload(TElStream source, TElWebDAVStorageObject webDAVObject, long resumeOffset,
                             TElWebDAVErrorList fails) {
        // Uploading to a collection object is refused with 178434. A document URL is required.
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        upload(source, webDAVObject.getFullURL(), resumeOffset, webDAVObject.getLocks(), fails);
    }

    /**
     * Writes the GET body straight into the local file. The file stream is freed in the finally
     * block, even on an HTTP error.
     */
    public final void download(String uRL, String localFileName, boolean append) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        TElFileStream localFile = null;
        try {
            if (!append)
                localFile = new TElFileStream(localFileName, "rw", false);
            else
                localFile = new TElFileStream(localFileName, "rw", false);
            FHTTPSWebDAVClient.setOutputStream(localFile);
            int r = FHTTPSWebDAVClient.get(urlEncodeInt(uRL));
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
        } finally {
            Object[] object = {localFile};
            SBUtils.freeAndNil(object);
            localFile = (TElFileStream) (object[0]);
        }
    }

    public final void download(TElWebDAVStorageObject webDAVObject, String localFileName,
                               boolean append) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        download(webDAVObject.getFullURL(), localFileName, append);
    }

    /**
     * A rangeStart of -1 or less fetches the whole resource, and size is then ignored. The body
     * goes to destStream, which the caller keeps and is not freed here.
     */
    public final void download(String uRL, TElStream destStream, int size, long rangeStart,
                               TElWebDAVLockList lockList) {
        if ((1L - (SBUtils.getTimeLen() & 4294967295L)) != 0L)
            SBWebDAVClient.tickCounter();
        if (FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        String ifHeader;
        if (lockList == null)
            ifHeader = SBStrUtils.EmptyString;
        else
            ifHeader = lockList.getToIfHeader();
        // The Range header is added before the try block, yet the clear in finally still removes
        // it, because the If header goes into the same list inside the try.
        if (rangeStart > -1L) {
            // A size of zero or less asks for everything from rangeStart to the end. For example,
            // rangeStart 100 gives "Range: bytes=100-".
            if (size <= 0) {
                String[] text = new String[1];
                system.fpc_initialize_array_unicodestring(text, 0);
                text[0] = "";
                String[] parts = new String[3];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = "Range: bytes=";
                parts[1] = SBStrUtils.intToStr(rangeStart);
                parts[2] = "-";
                system.fpc_unicodestr_concat_multi(text, parts);
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(text[0]);
            } else {
                String[] text = new String[1];
                system.fpc_initialize_array_unicodestring(text, 0);
                text[0] = "";
                String[] parts = new String[4];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = "Range: bytes=";
                parts[1] = SBStrUtils.intToStr(rangeStart);
                parts[2] = "-";
                // The end is inclusive. For example, rangeStart 100 and size 50 give
                // "bytes=100-149".
                parts[3] = SBStrUtils.intToStr(rangeStart + size - 1L);
                system.fpc_unicodestr_concat_multi(text, parts);
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(text[0]);
            }
        }
        try {
            FHTTPSWebDAVClient.setOutputStream(destStream);
            if (!SBStrUtils.stringIsEmpty(ifHeader)) {
                String[] text = new String[1];
                system.fpc_initialize_array_unicodestring(text, 0);
                text[0] = "";
                system.fpc_unicodestr_concat(text, "If: ", ifHeader);
                FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().add(text[0]);
            }
            int r = FHTTPSWebDAVClient.get(urlEncodeInt(uRL));
            if (!SBWebDAVClient.httpSuccess(r))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
        } finally {
            FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = ifHeader;
            SBUtils.releaseString(text);
            ifHeader = text[0];
        }
    }

    public final void download(String uRL, TElStream destStream, int size, long rangeStart) {
        download(uRL, destStream, size, rangeStart, (TElWebDAVLockList) (null));
    }

    public final void download(TElWebDAVStorageObject webDAVObject, TElStream destStream, int size,
                               long rangeStart, TElWebDAVLockList lockList) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        download(webDAVObject.getFullURL(), destStream, size, rangeStart, lockList);
    }

    public final void download(TElWebDAVStorageObject webDAVObject, TElStream destStream, int size,
                               long rangeStart) {
        if (webDAVObject.getCollection())
            throw new EElWebDAVClientError(178434,
                    "Document object or URL is expected as a parameter");
        download(webDAVObject.getFullURL(), destStream, size, rangeStart, (TElWebDAVLockList) (null));
    }

    /**
     * Cancels the request running on the assigned client. An exception from the cancel is rethrown
     * only when the default exception handler asks for it; otherwise it is swallowed.
     */
    public final void cancelRequest() {
        TElHTTPSClient client = FHTTPSWebDAVClient;
        if (client == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        try {
            client.cancelRequest();
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
        }
    }

    /**
     * Fallback size lookup with a HEAD request. Returns the Content-Length value, or -1 when the
     * header is missing or unparsable and the handler swallows the parse error. There is no null
     * check on the client here, because getFileSize checks it first.
     */
    public static final long getFileSize2(getFileSize2Vars vars, String uRL) {
        // Logging happens only when a dumper exists and its level is not the first (zero) level.
        if ((SBDumper.Dumper != null) &&
                ((int) (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String objectID = (vars).self.getInternalObjectID();
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "URL: ", uRL);
            dumper.writeString(level, objectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient",
                    "GetFileSize2", text[0]);
        }
        // The HEAD reply normally has no body, but the client still needs an output stream. The
        // buffer is thrown away afterwards.
        TElMemoryStream fBuffer = new TElMemoryStream();
        long ret;
        try {
            (vars).self.FHTTPSWebDAVClient.setOutputStream(fBuffer);
            int r = (vars).self.FHTTPSWebDAVClient.head((vars).self.urlEncodeInt(uRL));
            if (!(SBWebDAVClient.httpSuccess(r)))
                throw new EElWebDAVClientError(178441, r, "HTTP error", r);
            //if result is OK, try getting content-length
            String contentLength = (vars).self.FHTTPSWebDAVClient.getHeaderByName(
                    (vars).self.FHTTPSWebDAVClient.getResponseHeaders(),
                    "Content-Length");
            boolean isEmpty = SBStrUtils.stringIsEmpty(contentLength);
            // -1 marks "size unknown" to the caller. It stays -1 when the header is absent.
            ret = -1L;
            if (!isEmpty) {
                //this value exists, so we'll use it.
                try {
                    ret = SBStrUtils.strToInt64(contentLength);
                } catch (Exception e) {
                    if (SBBaseClasses.defaultExceptionHandler(e, (vars).self.getInternalObjectID()))
                        throw e;
                }
            }
        } finally {
            Object[] object = {fBuffer};
            SBUtils.freeAndNil(object);
            fBuffer = (TElMemoryStream) (object[0]);
        }
        if ((SBDumper.Dumper != null) &&
                ((int) (SBDumper.Dumper.getLevel()).fpcOrdinal() != 0)) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String objectID = (vars).self.getInternalObjectID();
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "Result: ", SBStrUtils.intToStr(ret));
            dumper.writeString(level, objectID, "DAVClient", "SBWebDAVClient", "TElWebDAVClient",
                    "GetFileSize2", text[0]);
        }
        return ret;
    }

    /**
     * Asks for the DAV:getcontentlength property first. A failing property status throws 178436
     * and does not fall back to HEAD. Only a value that cannot be parsed leads to the HEAD request
     * below.
     */
    public final long getFileSize(String uRL) {
        long ret;
        getFileSize2Vars vars = new getFileSize2Vars();
        vars.self = this;
        if (vars.self.FHTTPSWebDAVClient == null)
            throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
        TElWebDAVPropertyInfoList Pil = new TElWebDAVPropertyInfoList();
        try {
            // Only one property is requested, so item 0 below is always that property.
            Pil.add(new TElWebDAVPropertyInfo("DAV:", "getcontentlength", ""));
            vars.self.readProperties(uRL, Pil);
            TElWebDAVPropertyInfo pi = Pil.getItem(0);
            if (!(SBWebDAVCommon.checkStatusCode(pi.getStatus())))
                throw new EElWebDAVClientError(178436, "Status code error: %s", pi.getStatus());
            try {
                ret = SBStrUtils.strToInt64(pi.getValue());
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, vars.self.getInternalObjectID()))
                    throw e;
                // The handler chose not to rethrow. The unparsable value becomes -1, which
                // triggers the fallback below.
                ret = -1L;
            }
        } finally {
            Object[] object = {Pil};
            SBUtils.freeAndNil(object);
            Pil = (TElWebDAVPropertyInfoList) (object[0]);
        }
        // without a usable property value, fall back to the Content-Length of a HEAD request
        if (ret == -1L)
            ret = getFileSize2(vars, uRL);
        return ret;
    }

    public final long getFileSize(TElWebDAVStorageObject webDAVObject) {
        return getFileSize(webDAVObject.getFullURL());
    }

}
