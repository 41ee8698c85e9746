package obnorix.DAVServer;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * WebDAV request engine (RFC 4918) on top of an HTTPS server. Requests are dispatched by method;
 * every operation first asks the assigned events (a status set by a handler means handled) and
 * falls back to the file system adapter. Locks live in the global lock list.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
	/**
	 * Created in the constructor and freed in Destroy; every transport call and most settings go
	 * through it.
	 */
	TElHTTPSServer FHTTPSServer;
	/**
	 * Used when the Timeout header is missing or its first entry yields no positive value other
	 * than Infinite.
	 */
	protected long FDefaultLockTimeout = 3600L;
	protected boolean FAllowInfinity = true;
	protected boolean FPublishExclusiveLocks = true;
	protected boolean FPublishSharedLocks = true;
	protected boolean FDeleteWithProperties = true;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	/**
	 * When null, checkLocks lets every write through, lockdiscovery is empty, and LOCK with a body
	 * answers 405.
	 */
	protected TElWebDAVCustomLockList FGlobalLockList;
	/**
	 * FRequest, FResponse and FBody hold the state of the one request being served, so an instance
	 * handles one request at a time.
	 */
	protected TElHTTPServerRequestParams FRequest;
	protected TElHTTPServerResponseParams FResponse;
	protected TElMemoryStream FBody;

	protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
	protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
	protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
	protected TSBWebDAVCustomRequestEvent FOnCustomRequest = new TSBWebDAVCustomRequestEvent();
	protected TSBWebDAVAfterCustomRequestEvent FOnAfterCustomRequest = new TSBWebDAVAfterCustomRequestEvent();
	protected TSBWebDAVBeforeLockResourceEvent FOnBeforeLockResource = new TSBWebDAVBeforeLockResourceEvent();
	protected TSBWebDAVLockResourceEvent FOnLockResource = new TSBWebDAVLockResourceEvent();
	protected TSBWebDAVAfterLockResourceEvent FOnAfterLockResource = new TSBWebDAVAfterLockResourceEvent();
	protected TSBWebDAVBeforeRefreshLockEvent FOnBeforeRefreshLock = new TSBWebDAVBeforeRefreshLockEvent();
	protected TSBWebDAVRefreshLockEvent FOnRefreshLock = new TSBWebDAVRefreshLockEvent();
	protected TSBWebDAVAfterRefreshLockEvent FOnAfterRefreshLock = new TSBWebDAVAfterRefreshLockEvent();
	protected TSBWebDAVBeforeUnlockResourceEvent FOnBeforeUnlockResource = new TSBWebDAVBeforeUnlockResourceEvent();
	protected TSBWebDAVUnlockResourceEvent FOnUnlockResource = new TSBWebDAVUnlockResourceEvent();
	protected TSBWebDAVAfterUnlockResourceEvent FOnAfterUnlockResource = new TSBWebDAVAfterUnlockResourceEvent();
	protected TSBWebDAVBeforeCreateCollectionEvent FOnBeforeCreateCollection = new TSBWebDAVBeforeCreateCollectionEvent();
	protected TSBWebDAVCreateCollectionEvent FOnCreateCollection = new TSBWebDAVCreateCollectionEvent();
	protected TSBWebDAVAfterCreateCollectionEvent FOnAfterCreateCollection = new TSBWebDAVAfterCreateCollectionEvent();
	protected TSBWebDAVBeforeCreateCalendarEvent FOnBeforeCreateCalendar = new TSBWebDAVBeforeCreateCalendarEvent();
	protected TSBWebDAVCreateCalendarEvent FOnCreateCalendar = new TSBWebDAVCreateCalendarEvent();
	protected TSBWebDAVAfterCreateCalendarEvent FOnAfterCreateCalendar = new TSBWebDAVAfterCreateCalendarEvent();
	protected TSBWebDAVBeforeRenameResourceEvent FOnBeforeRenameResource = new TSBWebDAVBeforeRenameResourceEvent();
	protected TSBWebDAVRenameResourceEvent FOnRenameResource = new TSBWebDAVRenameResourceEvent();
	protected TSBWebDAVAfterRenameResourceEvent FOnAfterRenameResource = new TSBWebDAVAfterRenameResourceEvent();
	protected TSBWebDAVBeforeCopyResourceEvent FOnBeforeCopyResource = new TSBWebDAVBeforeCopyResourceEvent();
	protected TSBWebDAVCopyResourceEvent FOnCopyResource = new TSBWebDAVCopyResourceEvent();
	protected TSBWebDAVAfterCopyResourceEvent FOnAfterCopyResource = new TSBWebDAVAfterCopyResourceEvent();
	protected TSBWebDAVBeforeRemoveResourceEvent FOnBeforeRemoveResource = new TSBWebDAVBeforeRemoveResourceEvent();
	protected TSBWebDAVRemoveResourceEvent FOnRemoveResource = new TSBWebDAVRemoveResourceEvent();
	protected TSBWebDAVAfterRemoveResourceEvent FOnAfterRemoveResource = new TSBWebDAVAfterRemoveResourceEvent();
	protected TSBWebDAVBeforeDownloadResourceEvent FOnBeforeDownloadResource = new TSBWebDAVBeforeDownloadResourceEvent();
	protected TSBWebDAVDownloadResourceEvent FOnDownloadResource = new TSBWebDAVDownloadResourceEvent();
	protected TSBWebDAVReadResourceEvent FOnReadResource = new TSBWebDAVReadResourceEvent();
	protected TSBWebDAVDownloadResourceCompletedEvent FOnDownloadResourceCompleted = new TSBWebDAVDownloadResourceCompletedEvent();
	protected TSBWebDAVAfterDownloadResourceEvent FOnAfterDownloadResource = new TSBWebDAVAfterDownloadResourceEvent();
	protected TSBWebDAVBeforeUploadResourceEvent FOnBeforeUploadResource = new TSBWebDAVBeforeUploadResourceEvent();
	protected TSBWebDAVUploadResourceEvent FOnUploadResource = new TSBWebDAVUploadResourceEvent();
	protected TSBWebDAVWriteResourceEvent FOnWriteResource = new TSBWebDAVWriteResourceEvent();
	protected TSBWebDAVUploadResourceCompletedEvent FOnUploadResourceCompleted = new TSBWebDAVUploadResourceCompletedEvent();
	protected TSBWebDAVAfterUploadResourceEvent FOnAfterUploadResource = new TSBWebDAVAfterUploadResourceEvent();
	protected TSBWebDAVListSubresourcesEvent FOnListSubresources = new TSBWebDAVListSubresourcesEvent();
	protected TSBWebDAVListPropertiesEvent FOnListProperties = new TSBWebDAVListPropertiesEvent();
	protected TSBWebDAVBeforeWritePropertiesEvent FOnBeforeWriteProperties = new TSBWebDAVBeforeWritePropertiesEvent();
	protected TSBWebDAVWritePropertyEvent FOnWriteProperty = new TSBWebDAVWritePropertyEvent();
	protected TSBWebDAVAfterWritePropertiesEvent FOnAfterWriteProperties = new TSBWebDAVAfterWritePropertiesEvent();
	protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();
	protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
	protected TSBWebDAVAfterReadPropertiesEvent FOnAfterReadProperties = new TSBWebDAVAfterReadPropertiesEvent();
	protected TSBWebDAVRemovePropertyEvent FOnRemoveProperty = new TSBWebDAVRemovePropertyEvent();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebDAVServer()
	{
		super();
		FHTTPSServer = new TElHTTPSServer();
		// The callbacks are bound by method name and parameter classes, so renaming
		// doRequestHeadersReceived, doData or doRequestBodyReceived, or changing their signatures,
		// breaks the binding.
		FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
		FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[] {TObject.class, byte[].class}));
		FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] {TObject.class, TElHTTPServerRequestParams.class}));
	}

	public void Destroy()
	{
		// freeAndNil works on an array slot; the slot's value is copied back so the field matches
		// what freeAndNil left there.
		Object[] o = {FHTTPSServer};
		SBUtils.freeAndNil(o);
		FHTTPSServer = (TElHTTPSServer)o[0];
		super.Destroy();
	}

	// ---- transport: everything goes through the HTTPS server ----

	public void open()
	{
		FHTTPSServer.open();
	}

	public void close(boolean immediate)
	{
		FHTTPSServer.close(immediate);
	}

	public boolean getActive()
	{
		return FHTTPSServer.getActive();
	}

	public void dataAvailable()
	{
		FHTTPSServer.dataAvailable();
	}

	public final TElHTTPSServer getControl()
	{
		return FHTTPSServer;
	}

	// ---- HTTPS server callbacks ----

	protected final void doRequestHeadersReceived(TObject sender, TElHTTPServerRequestParams requestParams, TSBBoolean contentBeginsNow)
	{
		FRequest = requestParams;
		// A fresh body stream per request; doData appends to it until the response is sent.
		FBody = new TElMemoryStream();
		// A request without a body is served at once; others wait for doRequestBodyReceived.
		if (requestParams.isAuthenticated() && requestParams.getContentLength() <= 0 && !requestParams.getChunked())
		{
			// Unauthenticated requests are not dispatched from here or from doRequestBodyReceived.
			processRequest();
		}
	}

	protected final void doData(TObject sender, byte[] data)
	{
		// FBody is null before headers arrive and after sendResponse, so data outside a request is
		// dropped.
		if (FBody != null && data != null)
		{
			FBody.write(data, 0, data.length);
		}
	}

	protected final void doRequestBodyReceived(TObject sender, TElHTTPServerRequestParams requestParams)
	{
		if (requestParams.isAuthenticated())
		{
			processRequest();
		}
	}

	// ---- request dispatch ----

	protected final void processRequest()
	{
		FResponse = new TElHTTPServerResponseParams();
		// Keep-alive follows the request; sendResponse closes the connection when it is off.
		FResponse.setUseKeepAlive(FRequest.getKeepAlive());
		// Default status; each operation overwrites it through setStatusCode or fail.
		FResponse.setStatusCode(200);
		byte[] data = SBUtils.emptyArray();
		String url = urlToPath(FRequest.getURL());
		TSBBoolean allowed = TSBBoolean.assign(true);
		TSBInteger errorCode = TSBInteger.assign(0);
		TSBString errorText = TSBString.assign("");
		// A null method code means the event has no handler; every optional event is guarded this
		// way.
		if (FOnBeforeRequest.method.code != null)
		{
			FOnBeforeRequest.invoke(this, FRequest, allowed, errorCode, errorText);
		}
		if (!TSBBoolean.assign(allowed))
		{
			// A refusal without an error code becomes 403, and the handler's error text becomes
			// the body.
			FResponse.setStatusCode(errorCode.value != 0 ? errorCode.value : 403);
			data = SBUtils.bytesOfString(TSBString.assign(errorText));
		}
		else
		{
			// Methods compare upper-cased, so "propfind" is served like PROPFIND.
			String method = SBStrUtils.upperCase(FRequest.getMethodStr());
			try
			{
				// Keep this dispatch in step with the Allow header in doOptions.
				if (method.equals("OPTIONS"))
					data = doOptions(url);
				else if (method.equals("GET") || method.equals("HEAD"))
					data = doGet(url, method.equals("HEAD"));
				else if (method.equals("PUT"))
					data = doPut(url);
				else if (method.equals("DELETE"))
					data = doDelete(url);
				else if (method.equals("MKCOL"))
					data = doMkCol(url, false);
				else if (method.equals("MKCALENDAR"))
					data = doMkCol(url, true);
				else if (method.equals("COPY") || method.equals("MOVE"))
					data = doCopyMove(url, method.equals("MOVE"));
				else if (method.equals("PROPFIND"))
					data = doPropFind(url);
				else if (method.equals("PROPPATCH"))
					data = doPropPatch(url);
				else if (method.equals("LOCK"))
					data = doLock(url);
				else if (method.equals("UNLOCK"))
					data = doUnlock(url);
				else
					data = doCustom(method, url);
			}
			catch (RuntimeException e)
			{
				// Any RuntimeException from a handler or the adapter becomes an empty 500; the
				// content type is cleared so nothing set earlier describes the empty body.
				FResponse.setStatusCode(500);
				FResponse.setContentType("");
				data = SBUtils.emptyArray();
			}
		}
		// A response is sent on every path, including refusals and errors.
		sendResponse(data);
	}

	protected final void sendResponse(byte[] data)
	{
		boolean head = SBStrUtils.upperCase(FRequest.getMethodStr()).equals("HEAD");
		// HEAD keeps a Content-Length already set on the response; otherwise the length of the
		// data is reported even though HEAD sends none of it.
		if (!head || FResponse.getContentLength() <= 0)
		{
			FResponse.setContentLength(data == null ? 0 : data.length);
		}
		FHTTPSServer.sendResponseHeaders(FRequest, FResponse);
		try
		{
			if (!head && data != null && data.length > 0)
			{
				FHTTPSServer.sendResponseData(data);
			}
		}
		finally
		{
			// responseComplete runs even if sending the data throws.
			FHTTPSServer.responseComplete();
		}
		// Later data events for this connection are ignored until new headers arrive.
		FBody = null;
		if (!FResponse.getUseKeepAlive())
		{
			// Without keep-alive the connection closes after each response.
			FHTTPSServer.close(false);
		}
	}

	protected final byte[] doOptions(String url)
	{
		// Advertises compliance classes 1 and 2 and the calendar and address book extensions; the
		// Allow list must match processRequest.
		FResponse.getCustomHeaders().add("DAV: 1, 2, calendar-access, addressbook");
		FResponse.getCustomHeaders().add("Allow: OPTIONS, GET, HEAD, PUT, DELETE, MKCOL, MKCALENDAR, COPY, MOVE, PROPFIND, PROPPATCH, LOCK, UNLOCK");
		FResponse.getCustomHeaders().add("MS-Author-Via: DAV");
		return SBUtils.emptyArray();
	}

	protected final byte[] doCustom(String method, String url)
	{
		// Status 0 means no handler took the method.
		TSBInteger status = TSBInteger.assign(0);
		if (FOnBeforeCustomRequest.method.code != null)
			FOnBeforeCustomRequest.invoke(this, method, url, status);
		if (status.value == 0 && FOnCustomRequest.method.code != null)
			FOnCustomRequest.invoke(this, method, url, status);
		// An unhandled method becomes 501 before the after-handler runs, which may still change
		// it.
		if (status.value == 0)
			status.value = 501;
		if (FOnAfterCustomRequest.method.code != null)
			FOnAfterCustomRequest.invoke(this, method, url, status);
		FResponse.setStatusCode(status.value);
		return SBUtils.emptyArray();
	}

	// ---- GET / HEAD ----

	protected final byte[] doGet(String url, boolean head)
	{
		TSBString res = TSBString.assign(url);
		TSBInteger status = TSBInteger.assign(0);
		if (FOnBeforeDownloadResource.method.code != null)
			FOnBeforeDownloadResource.invoke(this, res, status);
		// Codes of 300 and above from the before-handler end the request; lower codes are
		// discarded at the reset below.
		if (status.value >= 300)
			return fail(status.value);
		// The before-handler may rewrite the URL through res; everything after uses the rewritten
		// one.
		url = TSBString.assign(res);
		byte[] result = SBUtils.emptyArray();
		status.value = 0;
		if (FOnDownloadResource.method.code != null)
		{
			FOnDownloadResource.invoke(this, url, 0L, status);
			if (status.value < 300)
			{
				TElMemoryStream out = new TElMemoryStream();
				// The handler is read in chunks of up to 65536 bytes; reading stops on a zero
				// count or a status of 300 or more.
				byte[] buf = new byte[65536];
				TSBInteger read = TSBInteger.assign(0);
				TSBInteger readStatus = TSBInteger.assign(0);
				if (FOnReadResource.method.code != null)
				{
					do
					{
						read.value = 0;
						readStatus.value = 0;
						FOnReadResource.invoke(this, buf, buf.length, read, readStatus);
						if (read.value > 0)
							out.write(buf, 0, read.value);
					}
					while (read.value > 0 && readStatus.value < 300);
				}
				// A read error replaces whatever status the download handler set.
				if (readStatus.value >= 300)
					status.value = readStatus.value;
				result = readAll(out);
				// data delivered through OnReadResource means the handler served the resource
				if (status.value == 0 && result.length > 0)
					status.value = 200;
				// Called even when reading failed, with the final status.
				if (FOnDownloadResourceCompleted.method.code != null)
					FOnDownloadResourceCompleted.invoke(this, url, status);
			}
		}
		// Status 0 here means no handler served the resource, so the file system adapter is used.
		if (status.value == 0)
		{
			if (FFileSystemAdapter == null)
				status.value = 404;
			else if (FFileSystemAdapter.directoryExists(url))
			{
				StringBuilder sb = new StringBuilder("<html><body><ul>");
				// base ends with one slash, so "/a" and "/a/" both produce links like "/a/x".
				String base = url.endsWith("/") ? url : url + "/";
				String[] names = listChildren(url, false);
				for (int i = 0; i < names.length; i++)
					sb.append("<li><a href=\"").append(xmlEscape(SBWebDAVCommon.urlEncodeEx(base + names[i]))).append("\">").append(xmlEscape(names[i])).append("</a></li>");
				sb.append("</ul></body></html>");
				FResponse.setContentType("text/html; charset=utf-8");
				result = sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
				status.value = 200;
			}
			else if (FFileSystemAdapter.fileExists(url))
			{
				result = readFile(url);
				// readFile returns null when the file cannot be opened; that maps to 500 with an
				// empty body.
				status.value = result == null ? 500 : 200;
				if (result == null)
					result = SBUtils.emptyArray();
				TElVFSEntryInformation info = entryInfo(url);
				if (info != null && info.getDateModified() != null)
					FResponse.setLastModified(info.getDateModified());
				// The ETag changes whenever the modification time or size changes.
				FResponse.getCustomHeaders().add("ETag: " + etag(url, info));
			}
			else
				status.value = 404;
		}
		if (status.value == 0)
			status.value = 200;
		if (FOnAfterDownloadResource.method.code != null)
			FOnAfterDownloadResource.invoke(this, url, status);
		FResponse.setStatusCode(status.value);
		// Error responses carry no body, even if a handler produced data.
		if (status.value >= 300)
			return SBUtils.emptyArray();
		// Directory listings set their own type; everything else defaults to octet-stream.
		if (SBStrUtils.stringIsEmpty(FResponse.getContentType()))
			FResponse.setContentType("application/octet-stream");
		return result;
	}

	// ---- PUT ----

	protected final byte[] doPut(String url)
	{
		// members is false, so locks held only on resources below url do not block a PUT.
		if (!checkLocks(url, false))
			return fail(423);
		TSBString res = TSBString.assign(url);
		TSBInteger status = TSBInteger.assign(0);
		if (FOnBeforeUploadResource.method.code != null)
			FOnBeforeUploadResource.invoke(this, res, status);
		if (status.value >= 300)
			return fail(status.value);
		url = TSBString.assign(res);
		// The whole request body is held in memory and handed over in one piece.
		byte[] content = readAll(FBody);
		status.value = 0;
		if (FOnUploadResource.method.code != null)
		{
			FOnUploadResource.invoke(this, url, 0L, content.length, status);
			// The write handler runs only if the upload handler did not reject; its error code
			// overrides the status.
			if (status.value < 300 && FOnWriteResource.method.code != null)
			{
				TSBInteger writeStatus = TSBInteger.assign(0);
				FOnWriteResource.invoke(this, content, writeStatus);
				if (writeStatus.value >= 300)
					status.value = writeStatus.value;
			}
			// Called on failure too, with the final status.
			if (FOnUploadResourceCompleted.method.code != null)
				FOnUploadResourceCompleted.invoke(this, url, status);
		}
		if (status.value == 0)
		{
			// Without an adapter or a handler, PUT is refused with 403.
			if (FFileSystemAdapter == null)
				status.value = 403;
			else if (FFileSystemAdapter.directoryExists(url))
				status.value = 405;
			else if (!FFileSystemAdapter.directoryExists(parentOf(url)))
				status.value = 409;
			else
			{
				boolean existed = FFileSystemAdapter.fileExists(url);
				if (existed)
					FFileSystemAdapter.fileDelete(url);
				// 204 when an existing file was replaced, 201 when a new one was created.
				status.value = writeFile(url, content) ? (existed ? 204 : 201) : 500;
			}
		}
		if (FOnAfterUploadResource.method.code != null)
			FOnAfterUploadResource.invoke(this, url, status);
		FResponse.setStatusCode(status.value);
		return SBUtils.emptyArray();
	}

	// ---- DELETE ----

	protected final byte[] doDelete(String url)
	{
		// members is true, so a lock on any resource below url also blocks the delete unless its
		// token is submitted.
		if (!checkLocks(url, true))
			return fail(423);
		TSBInteger status = TSBInteger.assign(0);
		if (FOnBeforeRemoveResource.method.code != null)
			FOnBeforeRemoveResource.invoke(this, url, status);
		if (status.value >= 300)
			return fail(status.value);
		status.value = 0;
		// Dead properties are removed before the remove handler and the adapter run.
		if (FDeleteWithProperties)
			removeAllProperties(url);
		if (FOnRemoveResource.method.code != null)
			FOnRemoveResource.invoke(this, url, status);
		if (status.value == 0)
		{
			if (FFileSystemAdapter == null)
				status.value = 403;
			else if (!exists(url))
				status.value = 404;
			else
				status.value = removeTree(url) ? 204 : 500;
		}
		// Locks on url and everything below it go only when the delete succeeded.
		if (status.value < 300)
			dropLocks(url);
		if (FOnAfterRemoveResource.method.code != null)
			FOnAfterRemoveResource.invoke(this, url, status);
		FResponse.setStatusCode(status.value);
		return SBUtils.emptyArray();
	}

	// ---- MKCOL / MKCALENDAR ----

	protected final byte[] doMkCol(String url, boolean calendar)
	{
		// Plain MKCOL accepts no body and answers 415; MKCALENDAR may carry one.
		if (!calendar && FBody != null && FBody.getSize() > 0)
			return fail(415);
		if (!checkLocks(url, false))
			return fail(423);
		TSBInteger status = TSBInteger.assign(0);
		if (calendar)
		{
			if (FOnBeforeCreateCalendar.method.code != null)
				FOnBeforeCreateCalendar.invoke(this, url, status);
		}
		else if (FOnBeforeCreateCollection.method.code != null)
			FOnBeforeCreateCollection.invoke(this, url, status);
		if (status.value >= 300)
			return fail(status.value);
		status.value = 0;
		if (calendar)
		{
			if (FOnCreateCalendar.method.code != null)
				FOnCreateCalendar.invoke(this, url, status);
		}
		else if (FOnCreateCollection.method.code != null)
			FOnCreateCollection.invoke(this, url, status);
		if (status.value == 0)
		{
			if (FFileSystemAdapter == null)
				status.value = 403;
			else if (exists(url))
				status.value = 405;
			else if (!FFileSystemAdapter.directoryExists(parentOf(url)))
				status.value = 409;
			else
				status.value = FFileSystemAdapter.directoryMake(url) == 0 ? 201 : 500;
		}
		if (calendar)
		{
			if (FOnAfterCreateCalendar.method.code != null)
				FOnAfterCreateCalendar.invoke(this, url, status);
		}
		else if (FOnAfterCreateCollection.method.code != null)
			FOnAfterCreateCollection.invoke(this, url, status);
		FResponse.setStatusCode(status.value);
		return SBUtils.emptyArray();
	}

	// ---- COPY / MOVE ----

	protected final byte[] doCopyMove(String url, boolean move)
	{
		String destHeader = header("Destination");
		// COPY and MOVE need a Destination header; without it the answer is 400.
		if (SBStrUtils.stringIsEmpty(destHeader))
			return fail(400);
		String dest = urlToPath(destHeader);
		if (dest.equals(url))
			return fail(403);
		// Overwrite defaults to true; only "F", in either case and ignoring spaces, turns it off.
		boolean overwrite = !SBStrUtils.upperCase(header("Overwrite").trim()).equals("F");
		// MOVE always works on the whole tree; COPY honours Depth 0, and any other value copies
		// everything.
		TSBWebDAVDepth depth = move ? TSBWebDAVDepth.wddInfinity : parseDepth(TSBWebDAVDepth.wddInfinity);
		// The source is checked only for MOVE, the destination always; both include locks held
		// below them.
		if ((move && !checkLocks(url, true)) || !checkLocks(dest, true))
			return fail(423);
		TSBInteger status = TSBInteger.assign(0);
		if (move)
		{
			if (FOnBeforeRenameResource.method.code != null)
				FOnBeforeRenameResource.invoke(this, url, dest, status);
		}
		else if (FOnBeforeCopyResource.method.code != null)
			FOnBeforeCopyResource.invoke(this, url, dest, status);
		if (status.value >= 300)
			return fail(status.value);
		status.value = 0;
		if (move)
		{
			if (FOnRenameResource.method.code != null)
				FOnRenameResource.invoke(this, url, dest, overwrite, status);
		}
		else if (FOnCopyResource.method.code != null)
			FOnCopyResource.invoke(this, url, dest, overwrite, depth, status);
		if (status.value == 0)
		{
			if (FFileSystemAdapter == null)
				status.value = 403;
			else if (!exists(url))
				status.value = 404;
			else if (!FFileSystemAdapter.directoryExists(parentOf(dest)))
				status.value = 409;
			else
			{
				boolean existed = exists(dest);
				// An existing destination with Overwrite F gives 412.
				if (existed && !overwrite)
					status.value = 412;
				else
				{
					if (existed)
						removeTree(dest);
					boolean ok;
					if (move)
						ok = FFileSystemAdapter.fileMove(url, dest) == 0;
					else
						ok = copyTree(url, dest, depth);
					// 204 when something was replaced, 201 when the destination is new.
					status.value = ok ? (existed ? 204 : 201) : 500;
				}
			}
		}
		// After a successful MOVE the source locks are dropped; they do not follow the resource.
		if (move && status.value < 300)
			dropLocks(url);
		if (move)
		{
			if (FOnAfterRenameResource.method.code != null)
				FOnAfterRenameResource.invoke(this, url, dest, status);
		}
		else if (FOnAfterCopyResource.method.code != null)
			FOnAfterCopyResource.invoke(this, url, dest, status);
		FResponse.setStatusCode(status.value);
		return SBUtils.emptyArray();
	}

	// ---- PROPFIND ----

	protected final byte[] doPropFind(String url)
	{
		// A missing Depth header means infinity, as RFC 4918 specifies for PROPFIND.
		TSBWebDAVDepth depth = parseDepth(TSBWebDAVDepth.wddInfinity);
		// With infinity disallowed, the answer is 403 with the propfind-finite-depth precondition
		// element.
		if (depth == TSBWebDAVDepth.wddInfinity && !FAllowInfinity)
		{
			FResponse.setStatusCode(403);
			FResponse.setContentType("application/xml; charset=utf-8");
			return utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:error xmlns:D=\"DAV:\"><D:propfind-finite-depth/></D:error>");
		}
		if (!exists(url))
			return fail(404);
		// mode: 0 allprop, 1 propname, 2 named properties
		int mode = 0;
		java.util.ArrayList<String[]> wanted = new java.util.ArrayList<String[]>();
		TElXMLDOMElement root = parseBody();
		// An empty body means allprop; a body that fails to parse gives 400.
		if (root == null && FBody != null && FBody.getSize() > 0)
			return fail(400);
		if (root != null)
		{
			// Children are read whatever the root is called; if both propname and prop appear, the
			// later one sets the mode.
			for (TElXMLDOMElement e = firstElement(root); e != null; e = nextElement(e))
			{
				if (e.getLocalName().equals("propname"))
					mode = 1;
				else if (e.getLocalName().equals("prop"))
				{
					mode = 2;
					// A property without a namespace is recorded with "" as its namespace.
					for (TElXMLDOMElement p = firstElement(e); p != null; p = nextElement(p))
						wanted.add(new String[] {nsOf(p), p.getLocalName()});
				}
			}
		}
		java.util.ArrayList<String> resources = new java.util.ArrayList<String>();
		resources.add(url);
		// Depth 1 adds direct children; infinity adds the whole subtree in depth-first order.
		if (depth != TSBWebDAVDepth.wddZero && isCollection(url))
			collectTree(url, depth == TSBWebDAVDepth.wddInfinity, resources);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
		for (int i = 0; i < resources.size(); i++)
			appendPropResponse(sb, resources.get(i), mode, wanted);
		sb.append("</D:multistatus>");
		FResponse.setStatusCode(207);
		FResponse.setContentType("application/xml; charset=utf-8");
		return utf8(sb.toString());
	}

	protected final void appendPropResponse(StringBuilder sb, String url, int mode, java.util.ArrayList<String[]> wanted)
	{
		TSBInteger status = TSBInteger.assign(0);
		if (FOnBeforeReadProperties.method.code != null)
			FOnBeforeReadProperties.invoke(this, url, status);
		// Collections get a trailing slash in href, so "/a" is reported as "/a/".
		sb.append("<D:response><D:href>").append(xmlEscape(SBWebDAVCommon.urlEncodeEx(isCollection(url) && !url.endsWith("/") ? url + "/" : url))).append("</D:href>");
		// An error from the before-handler gives a response with only a status line for this
		// resource.
		if (status.value >= 300)
		{
			sb.append("<D:status>").append(statusLine(status.value)).append("</D:status></D:response>");
			return;
		}
		java.util.ArrayList<String[]> names = new java.util.ArrayList<String[]>();
		// Named requests use exactly the requested names; allprop and propname use the live list
		// plus the dead properties from OnListProperties.
		if (mode == 2)
			names.addAll(wanted);
		else
		{
			// Keep this list in step with the DAV: names readPropertyValue answers.
			String[] live = {"resourcetype", "displayname", "getlastmodified", "creationdate", "getcontentlength", "getcontenttype", "getetag", "supportedlock", "lockdiscovery", "quota-used-bytes", "quota-available-bytes"};
			for (int i = 0; i < live.length; i++)
				names.add(new String[] {"DAV:", live[i]});
			String[] dead = listDeadProperties(url);
			for (int i = 0; i < dead.length; i++)
				names.add(splitPropKey(dead[i]));
		}
		StringBuilder found = new StringBuilder();
		StringBuilder missing = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
		{
			String ns = names.get(i)[0];
			String name = names.get(i)[1];
			String value = readPropertyValue(url, ns, name);
			// A null value means the property does not exist; such properties are reported with
			// 404 only for named requests.
			if (value == null)
			{
				missing.append(emptyElement(ns, name));
			}
			else if (mode == 1)
				found.append(emptyElement(ns, name));
			else if (value.length() == 0)
				found.append(emptyElement(ns, name));
			else
				found.append(openElement(ns, name)).append(value).append(closeElement(ns, name));
		}
		if (found.length() > 0)
			sb.append("<D:propstat><D:prop>").append(found).append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat>");
		if (missing.length() > 0 && mode == 2)
			sb.append("<D:propstat><D:prop>").append(missing).append("</D:prop><D:status>HTTP/1.1 404 Not Found</D:status></D:propstat>");
		sb.append("</D:response>");
		// The after-handler sees 207; whatever it writes back is not used.
		status.value = 207;
		if (FOnAfterReadProperties.method.code != null)
			FOnAfterReadProperties.invoke(this, url, status);
	}

	/**
	 * Returns the property value as XML content (already escaped), "" for an empty value, or null
	 * when the resource has no such property.
	 */
	protected final String readPropertyValue(String url, String ns, String name)
	{
		// Known DAV: names are computed here; other DAV: names fall through to the dead-property
		// read below.
		if (ns.equals("DAV:"))
		{
			boolean collection = isCollection(url);
			TElVFSEntryInformation info = entryInfo(url);
			if (name.equals("resourcetype"))
				return collection ? "<D:collection/>" : "";
			if (name.equals("displayname"))
			{
				// The trailing slash is stripped except on the root, so "/a/b/" gives "b" and "/"
				// gives "".
				String s = url.endsWith("/") && url.length() > 1 ? url.substring(0, url.length() - 1) : url;
				return xmlEscape(s.substring(s.lastIndexOf('/') + 1));
			}
			if (name.equals("getlastmodified"))
				return info != null && info.getDateModified() != null ? httpDate(info.getDateModified()) : null;
			if (name.equals("creationdate"))
				return info != null && info.getDateCreated() != null ? isoDate(info.getDateCreated()) : null;
			if (name.equals("getcontentlength"))
				return collection || info == null ? null : Long.toString(info.getSize());
			// Files always report application/octet-stream here.
			if (name.equals("getcontenttype"))
				return collection ? null : "application/octet-stream";
			if (name.equals("getetag"))
				return collection ? null : xmlEscape(etag(url, info));
			if (name.equals("supportedlock"))
			{
				StringBuilder sb = new StringBuilder();
				// These flags also decide which scopes LOCK accepts, so the published list matches
				// what LOCK allows.
				if (FPublishExclusiveLocks)
					sb.append("<D:lockentry><D:lockscope><D:exclusive/></D:lockscope><D:locktype><D:write/></D:locktype></D:lockentry>");
				if (FPublishSharedLocks)
					sb.append("<D:lockentry><D:lockscope><D:shared/></D:lockscope><D:locktype><D:write/></D:locktype></D:lockentry>");
				return sb.toString();
			}
			if (name.equals("lockdiscovery"))
			{
				StringBuilder sb = new StringBuilder();
				// Only active locks covering url are listed.
				java.util.List<TElWebDAVLock> locks = locksOn(url);
				for (int i = 0; i < locks.size(); i++)
					sb.append(locks.get(i).toXML(false, "D", true, false));
				return sb.toString();
			}
			if (name.equals("quota-used-bytes") || name.equals("quota-available-bytes"))
			{
				// Without a quota handler both quota properties are missing; with one, the handler
				// runs once per property, so twice for allprop.
				if (FOnQueryQuota.method.code == null)
					return null;
				TSBLong used = TSBLong.assign(0L);
				TSBLong avail = TSBLong.assign(0L);
				FOnQueryQuota.invoke(this, used, avail);
				return Long.toString(name.equals("quota-used-bytes") ? used.value : avail.value);
			}
		}
		TSBString value = TSBString.assign("");
		// The property object calls back into this server's doReadProperty, doWriteProperty and
		// doRemoveProperty.
		TElWebDAVProperty prop = new TElWebDAVProperty(this, ns, name, false, false, false, false, false, false, false, true);
		if (!prop.read(url, 0, value))
			return null;
		// Stored values are plain text, so they are escaped before going into the XML.
		return xmlEscape(TSBString.assign(value));
	}

	// ---- PROPPATCH ----

	protected final byte[] doPropPatch(String url)
	{
		// A missing resource gives 404 before any lock check or body parsing.
		if (!exists(url))
			return fail(404);
		if (!checkLocks(url, false))
			return fail(423);
		TElXMLDOMElement root = parseBody();
		// The root must be propertyupdate; no body or a body that fails to parse gives 400.
		if (root == null || !root.getLocalName().equals("propertyupdate"))
			return fail(400);
		TSBInteger status = TSBInteger.assign(0);
		if (FOnBeforeWriteProperties.method.code != null)
			FOnBeforeWriteProperties.invoke(this, url, status);
		if (status.value >= 300)
			return fail(status.value);
		// instructions in document order: {set|remove, ns, name, value}
		java.util.ArrayList<String[]> ops = new java.util.ArrayList<String[]>();
		// Any DAV: name in the request makes the whole update fail without writing anything.
		boolean protectedFound = false;
		// set and remove run in document order; other elements are skipped.
		for (TElXMLDOMElement op = firstElement(root); op != null; op = nextElement(op))
		{
			String kind = op.getLocalName();
			if (!kind.equals("set") && !kind.equals("remove"))
				continue;
			for (TElXMLDOMElement propEl = firstElement(op); propEl != null; propEl = nextElement(propEl))
			{
				if (!propEl.getLocalName().equals("prop"))
					continue;
				for (TElXMLDOMElement p = firstElement(propEl); p != null; p = nextElement(p))
				{
					String ns = nsOf(p);
					if (ns.equals("DAV:"))
						protectedFound = true;
					// Only the text content is kept as the value; child markup is not stored.
					ops.add(new String[] {kind, ns, p.getLocalName(), p.getTextContent()});
				}
			}
		}
		int[] codes = new int[ops.size()];
		for (int i = 0; i < ops.size(); i++)
		{
			String[] op = ops.get(i);
			if (protectedFound)
				codes[i] = op[1].equals("DAV:") ? 403 : 424;
			else
			{
				TElWebDAVProperty prop = new TElWebDAVProperty(this, op[1], op[2], false, false, false, false, false, false, false, true);
				// Otherwise every operation runs in order and reports its own code.
				boolean ok = op[0].equals("set") ? prop.write(url, 0, op[3]) : prop.remove(url, 0);
				codes[i] = ok ? 200 : 500;
			}
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>");
		sb.append(xmlEscape(SBWebDAVCommon.urlEncodeEx(url))).append("</D:href>");
		for (int i = 0; i < ops.size(); i++)
		{
			String[] op = ops.get(i);
			sb.append("<D:propstat><D:prop>").append(emptyElement(op[1], op[2])).append("</D:prop><D:status>").append(statusLine(codes[i])).append("</D:status></D:propstat>");
		}
		sb.append("</D:response></D:multistatus>");
		// The after-handler sees 207, but the response is 207 whatever it writes back.
		status.value = 207;
		if (FOnAfterWriteProperties.method.code != null)
			FOnAfterWriteProperties.invoke(this, url, status);
		FResponse.setStatusCode(207);
		FResponse.setContentType("application/xml; charset=utf-8");
		return utf8(sb.toString());
	}

	// ---- LOCK / UNLOCK ----

	protected final byte[] doLock(String url)
	{
		long timeout = FDefaultLockTimeout;
		String th = header("Timeout");
		if (!SBStrUtils.stringIsEmpty(th))
		{
			// Only the first entry of a comma-separated Timeout list is considered.
			String first = th.split(",")[0].trim();
			long t = TElWebDAVLock.stringToTimeout(first);
			// A value other than a positive one or Infinite leaves the default timeout in place.
			if (t > 0 || first.equalsIgnoreCase("Infinite"))
				timeout = t;
		}
		TElXMLDOMElement root = parseBody();
		// A LOCK without a body refreshes the lock whose token comes first in the If header.
		if (root == null)
		{
			// no body: refresh of the lock named in the If header
			String token = firstSubmittedToken();
			if (SBStrUtils.stringIsEmpty(token))
				return fail(400);
			TSBInteger status = TSBInteger.assign(0);
			if (FOnBeforeRefreshLock.method.code != null)
				FOnBeforeRefreshLock.invoke(this, url, status);
			if (status.value >= 300)
				return fail(status.value);
			TElWebDAVLock lock = FGlobalLockList == null ? null : FGlobalLockList.find(token);
			// An unknown token, or one whose lock does not cover url, gives 412.
			if (lock == null || !lock.locksURL(url))
				return fail(412);
			TSBBoolean success = TSBBoolean.assign(true);
			if (FOnRefreshLock.method.code != null)
				FOnRefreshLock.invoke(this, url, token, timeout, success);
			if (TSBBoolean.assign(success))
				lock.refresh(timeout);
			// A refusal from the refresh handler gives 412, and the lock keeps its old timeout.
			status.value = TSBBoolean.assign(success) ? 200 : 412;
			if (FOnAfterRefreshLock.method.code != null)
				FOnAfterRefreshLock.invoke(this, url, status);
			FResponse.setStatusCode(status.value);
			if (status.value >= 300)
				return SBUtils.emptyArray();
			FResponse.setContentType("application/xml; charset=utf-8");
			return utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:prop xmlns:D=\"DAV:\"><D:lockdiscovery>" + lock.toXML(true, "D", true, false) + "</D:lockdiscovery></D:prop>");
		}
		// New locks need a lock list; without one the answer is 405.
		if (FGlobalLockList == null)
			return fail(405);
		TSBWebDAVLockScope scope = TSBWebDAVLockScope.wlsExclusive;
		String owner = "";
		// Scope defaults to exclusive; only a first child named shared changes it.
		for (TElXMLDOMElement e = firstElement(root); e != null; e = nextElement(e))
		{
			if (e.getLocalName().equals("lockscope"))
			{
				TElXMLDOMElement s = firstElement(e);
				if (s != null && s.getLocalName().equals("shared"))
					scope = TSBWebDAVLockScope.wlsShared;
			}
			else if (e.getLocalName().equals("owner"))
				owner = xmlEscape(e.getTextContent().trim());
		}
		// A scope not published in supportedlock is refused with 412.
		if ((scope == TSBWebDAVLockScope.wlsExclusive && !FPublishExclusiveLocks) || (scope == TSBWebDAVLockScope.wlsShared && !FPublishSharedLocks))
			return fail(412);
		TSBWebDAVDepth depth = parseDepth(TSBWebDAVDepth.wddInfinity);
		// Locks may be Depth 0 or infinity; Depth 1 gives 400, and no header means infinity.
		if (depth == TSBWebDAVDepth.wddOne)
			return fail(400);
		TSBInteger status = TSBInteger.assign(0);
		if (FOnBeforeLockResource.method.code != null)
			FOnBeforeLockResource.invoke(this, url, status);
		if (status.value >= 300)
			return fail(status.value);
		// Token form "opaquelocktoken:" followed by a random UUID.
		TSBString token = TSBString.assign("opaquelocktoken:" + java.util.UUID.randomUUID().toString());
		TElWebDAVLock lock = new TElWebDAVLock(url, owner, scope, depth, timeout, TSBString.assign(token));
		boolean created = false;
		// The write lock covers both the conflict check and the insert, so two LOCK requests
		// cannot both pass the check. The lock handler also runs while it is held.
		FGlobalLockList.enter(true);
		try
		{
			// locksOnUnlocked is used because the list is already entered; locksOn would enter it
			// again.
			java.util.List<TElWebDAVLock> held = locksOnUnlocked(url);
			if (depth == TSBWebDAVDepth.wddInfinity)
			{
				String prefix = url.endsWith("/") ? url : url + "/";
				for (int i = 0; i < FGlobalLockList.getLockCount(); i++)
				{
					TElWebDAVLock l = FGlobalLockList.getLockByIndex(i);
					// A member lock conflicts when either lock is exclusive.
					if (!l.getUnlocked() && l.getURL().startsWith(prefix) && (l.getScope() == TSBWebDAVLockScope.wlsExclusive || scope == TSBWebDAVLockScope.wlsExclusive))
						status.value = 423;
				}
			}
			for (int i = 0; i < held.size(); i++)
			{
				// A covering lock conflicts according to conflictsWith, which takes the scopes of
				// both locks into account.
				if (lock.conflictsWith(held.get(i)))
				{
					status.value = 423;
					break;
				}
			}
			if (status.value == 0)
			{
				if (FOnLockResource.method.code != null)
					FOnLockResource.invoke(this, url, owner, scope, depth, timeout, token);
				// The handler may replace the token; the lock is rebuilt so the stored lock
				// carries the new one.
				if (!TSBString.assign(token).equals(lock.getToken()))
					lock = new TElWebDAVLock(url, owner, scope, depth, timeout, TSBString.assign(token));
				FGlobalLockList.add(lock);
			}
		}
		finally
		{
			FGlobalLockList.done();
		}
		// Runs after the list is released; a lock conflict leaves status at 423 and skips this.
		if (status.value == 0)
		{
			// a lock on an unmapped URL creates an empty resource
			if (!exists(url) && FFileSystemAdapter != null && FFileSystemAdapter.directoryExists(parentOf(url)))
			{
				writeFile(url, SBUtils.emptyArray());
				created = true;
			}
			// 201 when the lock created an empty resource, 200 when the resource already existed.
			status.value = created ? 201 : 200;
		}
		if (FOnAfterLockResource.method.code != null)
			FOnAfterLockResource.invoke(this, url, status);
		FResponse.setStatusCode(status.value);
		if (status.value >= 300)
			return SBUtils.emptyArray();
		// The token goes back in angle brackets, the form doUnlock and the If header parser
		// expect.
		FResponse.getCustomHeaders().add("Lock-Token: <" + lock.getToken() + ">");
		FResponse.setContentType("application/xml; charset=utf-8");
		return utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:prop xmlns:D=\"DAV:\"><D:lockdiscovery>" + lock.toXML(true, "D", true, false) + "</D:lockdiscovery></D:prop>");
	}

	protected final byte[] doUnlock(String url)
	{
		// The token is accepted with or without the surrounding angle brackets.
		String token = header("Lock-Token").trim();
		if (token.startsWith("<") && token.endsWith(">"))
			token = token.substring(1, token.length() - 1);
		if (SBStrUtils.stringIsEmpty(token))
			return fail(400);
		TSBInteger status = TSBInteger.assign(0);
		if (FOnBeforeUnlockResource.method.code != null)
			FOnBeforeUnlockResource.invoke(this, url, status);
		if (status.value >= 300)
			return fail(status.value);
		TElWebDAVLock lock = FGlobalLockList == null ? null : FGlobalLockList.find(token);
		// An unknown token, or one whose lock does not cover url, gives 409.
		if (lock == null || !lock.locksURL(url))
			status.value = 409;
		else
		{
			TSBBoolean success = TSBBoolean.assign(true);
			if (FOnUnlockResource.method.code != null)
				FOnUnlockResource.invoke(this, url, token, success);
			// A refusal from the unlock handler gives 403 and leaves the lock in place.
			if (TSBBoolean.assign(success))
			{
				FGlobalLockList.enter(true);
				try
				{
					FGlobalLockList.remove(lock);
				}
				finally
				{
					FGlobalLockList.done();
				}
				status.value = 204;
			}
			else
				status.value = 403;
		}
		if (FOnAfterUnlockResource.method.code != null)
			FOnAfterUnlockResource.invoke(this, url, status);
		FResponse.setStatusCode(status.value);
		return SBUtils.emptyArray();
	}

	// ---- property handlers bound by name from TElWebDAVProperty ----

	protected final void doReadProperty(TObject sender, String url, String ns, String name, int level, TSBString value, TElXMLDOMElement element, TSBBoolean handled)
	{
		// Handler status 0 means not handled and falls back to file tags; any other status counts
		// as handled only if it is below 300.
		if (FOnReadProperty.method.code != null)
		{
			TSBInteger status = TSBInteger.assign(0);
			FOnReadProperty.invoke(this, url, ns, name, value, status);
			if (status.value != 0)
			{
				TSBBoolean.assign(status.value < 300).fpcDeepCopy(handled);
				return;
			}
		}
		if (FFileSystemAdapter == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(handled);
			return;
		}
		// Dead properties are stored as file tags under the key "{ns}name".
		TSBInteger r = FFileSystemAdapter.readFileTag(url, propKey(ns, name), value);
		TSBBoolean.assign(r != null && r.value == 0).fpcDeepCopy(handled);
	}

	protected final void doWriteProperty(TObject sender, String url, String ns, String name, int level, String value, TSBBoolean handled)
	{
		// Same fallback rule as doReadProperty: status 0 passes the write to the adapter.
		if (FOnWriteProperty.method.code != null)
		{
			TSBInteger status = TSBInteger.assign(0);
			FOnWriteProperty.invoke(this, url, name, ns, value, status);
			if (status.value != 0)
			{
				TSBBoolean.assign(status.value < 300).fpcDeepCopy(handled);
				return;
			}
		}
		if (FFileSystemAdapter == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(handled);
			return;
		}
		// A null or non-zero result from the adapter counts as not written.
		TSBInteger r = FFileSystemAdapter.writeFileTag(url, propKey(ns, name), value);
		TSBBoolean.assign(r != null && r.value == 0).fpcDeepCopy(handled);
	}

	protected final void doRemoveProperty(TObject sender, String url, String ns, String name, int level, TSBBoolean handled)
	{
		// Same fallback rule as doReadProperty: status 0 passes the removal to the adapter.
		if (FOnRemoveProperty.method.code != null)
		{
			TSBInteger status = TSBInteger.assign(0);
			FOnRemoveProperty.invoke(this, url, ns, name, status);
			if (status.value != 0)
			{
				TSBBoolean.assign(status.value < 300).fpcDeepCopy(handled);
				return;
			}
		}
		if (FFileSystemAdapter == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(handled);
			return;
		}
		TSBInteger r = FFileSystemAdapter.deleteFileTag(url, propKey(ns, name));
		TSBBoolean.assign(r != null && r.value == 0).fpcDeepCopy(handled);
	}

	// ---- helpers ----

	protected final String[] listDeadProperties(String url)
	{
		// Without a handler there are no dead properties to list, so allprop shows only live ones
		// and DELETE removes none.
		if (FOnListProperties.method.code == null)
			return new String[0];
		TElStringList list = new TElStringList();
		FOnListProperties.invoke(this, url, list);
		String[] result = new String[list.getCount()];
		for (int i = 0; i < result.length; i++)
			result[i] = list.getString(i);
		return result;
	}

	protected final void removeAllProperties(String url)
	{
		// Each listed key is split into namespace and name and removed through the same handlers
		// as PROPPATCH.
		String[] dead = listDeadProperties(url);
		for (int i = 0; i < dead.length; i++)
		{
			String[] p = splitPropKey(dead[i]);
			new TElWebDAVProperty(this, p[0], p[1], false, false, false, false, false, false, false, true).remove(url, 0);
		}
	}

	/**
	 * For example, namespace "urn:x" and name "a" give "{urn:x}a".
	 */
	static String propKey(String ns, String name)
	{
		return "{" + ns + "}" + name;
	}

	/**
	 * Reverses propKey: "{urn:x}a" gives {"urn:x", "a"}, "{}a" gives {"", "a"} and "a" gives {"",
	 * "a"}.
	 */
	static String[] splitPropKey(String key)
	{
		if (key.startsWith("{") && key.indexOf('}') > 0)
			return new String[] {key.substring(1, key.indexOf('}')), key.substring(key.indexOf('}') + 1)};
		return new String[] {"", key};
	}

	protected final boolean exists(String url)
	{
		// Without an adapter every URL counts as existing, so handlers decide what exists.
		if (FFileSystemAdapter == null)
			return true;
		return FFileSystemAdapter.fileExists(url) || FFileSystemAdapter.directoryExists(url);
	}

	protected final boolean isCollection(String url)
	{
		// Without an adapter only a trailing slash marks a collection.
		return FFileSystemAdapter != null ? FFileSystemAdapter.directoryExists(url) : url.endsWith("/");
	}

	protected final TElVFSEntryInformation entryInfo(String url)
	{
		if (FFileSystemAdapter == null)
			return null;
		TElVFSEntryInformation info = new TElVFSEntryInformation();
		// null when there is no adapter or the lookup returns non-zero.
		return FFileSystemAdapter.getEntryInformation(url, info) == 0 ? info : null;
	}

	/** Names (not paths) of the direct children, or of all descendants relative to url. */
	protected final String[] listChildren(String url, boolean recursive)
	{
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		TSBInteger handled = TSBInteger.assign(0);
		if (FOnListSubresources.method.code != null)
		{
			TElStringList list = new TElStringList();
			FOnListSubresources.invoke(this, url, recursive, list, handled);
			// A handler that sets handled replaces the adapter listing completely, even with an
			// empty list.
			if (handled.value != 0)
				for (int i = 0; i < list.getCount(); i++)
					names.add(list.getString(i));
		}
		if (handled.value == 0 && FFileSystemAdapter != null)
		{
			TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
			if (FFileSystemAdapter.enumDirectoryEntries(url, "*", recursive, entries) == 0)
				for (int i = 0; i < entries.getCount(); i++)
				{
					TElVFSEntryInformation e = entries.getItem(i);
					// Recursive listings use the full name when there is one; "." and ".." are
					// dropped.
					String n = recursive && !SBStrUtils.stringIsEmpty(e.getFullName()) ? e.getFullName() : e.getName();
					if (!n.equals(".") && !n.equals(".."))
						names.add(n);
				}
		}
		return names.toArray(new String[names.size()]);
	}

	protected final void collectTree(String url, boolean recursive, java.util.ArrayList<String> result)
	{
		String base = url.endsWith("/") ? url : url + "/";
		String[] names = listChildren(url, false);
		for (int i = 0; i < names.length; i++)
		{
			// Names starting with "/" are taken as full paths; others are appended, so base "/a/"
			// and name "b" give "/a/b".
			String child = names[i].startsWith("/") ? names[i] : base + names[i];
			result.add(child);
			// Each child is followed immediately by its own subtree.
			if (recursive && isCollection(child))
				collectTree(child, true, result);
		}
	}

	protected final boolean removeTree(String url)
	{
		// Files are deleted directly; directories are emptied first, then removed.
		if (!FFileSystemAdapter.directoryExists(url))
			return FFileSystemAdapter.fileDelete(url) == 0;
		String base = url.endsWith("/") ? url : url + "/";
		String[] names = listChildren(url, false);
		boolean ok = true;
		for (int i = 0; i < names.length; i++)
			ok = removeTree(base + names[i]) && ok;
		return ok && FFileSystemAdapter.directoryRemove(url) == 0;
	}

	protected final boolean copyTree(String src, String dst, TSBWebDAVDepth depth)
	{
		if (!FFileSystemAdapter.directoryExists(src))
			return FFileSystemAdapter.fileCopy(src, dst) == 0;
		// The target directory is created before its children are copied into it.
		if (FFileSystemAdapter.directoryMake(dst) != 0)
			return false;
		// Depth 0 copies only the collection itself; any other depth copies the whole tree.
		if (depth == TSBWebDAVDepth.wddZero)
			return true;
		String sb = src.endsWith("/") ? src : src + "/";
		String db = dst.endsWith("/") ? dst : dst + "/";
		String[] names = listChildren(src, false);
		boolean ok = true;
		for (int i = 0; i < names.length; i++)
			ok = copyTree(sb + names[i], db + names[i], depth) && ok;
		return ok;
	}

	protected final byte[] readFile(String url)
	{
		TElVFSOutputFileStream fs = new TElVFSOutputFileStream();
		// Returns null when the stream cannot be opened, which doGet turns into 500.
		if (FFileSystemAdapter.getFileStream(url, 1, TSBFileShareMode.ssmDenyWrite, fs) != 0 || fs.Stream == null)
			return null;
		try
		{
			fs.Stream.setPosition(0L);
			TElMemoryStream out = new TElMemoryStream();
			byte[] buf = new byte[65536];
			int n;
			while ((n = fs.Stream.read(buf, 0, buf.length)) > 0)
				out.write(buf, 0, n);
			return readAll(out);
		}
		finally
		{
			// The stream is freed on every path once it was opened.
			fs.Stream.Free();
		}
	}

	protected final boolean writeFile(String url, byte[] content)
	{
		TElVFSOutputFileStream fs = new TElVFSOutputFileStream();
		// Returns false when the stream cannot be opened; the content is written in one call.
		if (FFileSystemAdapter.getFileStream(url, 6, TSBFileShareMode.ssmExclusive, fs) != 0 || fs.Stream == null)
			return false;
		try
		{
			fs.Stream.write(content, 0, content.length);
			return true;
		}
		finally
		{
			fs.Stream.Free();
		}
	}

	static byte[] readAll(TElMemoryStream s)
	{
		if (s == null)
			return SBUtils.emptyArray();
		// The whole stream is copied into one array sized from getSize, which is cast to int.
		byte[] r = new byte[(int)s.getSize()];
		// Rewinds first, so the stream's current position is not kept.
		s.setPosition(0L);
		int off = 0;
		while (off < r.length)
		{
			int n = s.read(r, off, r.length - off);
			if (n <= 0)
				break;
			off += n;
		}
		return r;
	}

	/** Locks (not unlocked) that cover url, taken under the list's read lock. */
	protected final java.util.List<TElWebDAVLock> locksOn(String url)
	{
		if (FGlobalLockList == null)
			return new java.util.ArrayList<TElWebDAVLock>();
		FGlobalLockList.enter(false);
		try
		{
			return locksOnUnlocked(url);
		}
		finally
		{
			FGlobalLockList.done();
		}
	}

	/**
	 * The caller must already hold the lock list; unlocked locks and locks with a TTL of 0 are
	 * skipped.
	 */
	protected final java.util.List<TElWebDAVLock> locksOnUnlocked(String url)
	{
		java.util.ArrayList<TElWebDAVLock> result = new java.util.ArrayList<TElWebDAVLock>();
		if (FGlobalLockList == null)
			return result;
		for (int i = 0; i < FGlobalLockList.getLockCount(); i++)
		{
			TElWebDAVLock l = FGlobalLockList.getLockByIndex(i);
			if (!l.getUnlocked() && l.getTTL() != 0 && l.locksURL(url))
				result.add(l);
		}
		return result;
	}

	/**
	 * A write to url is allowed when no lock covers it, or the If header submits the token of a
	 * covering lock. With members set, locks held on anything below url count too.
	 */
	protected final boolean checkLocks(String url, boolean members)
	{
		if (FGlobalLockList == null)
			return true;
		java.util.List<TElWebDAVLock> locks = locksOn(url);
		if (members)
		{
			// The added slash keeps "/ab" from counting as a member of "/a".
			String prefix = url.endsWith("/") ? url : url + "/";
			FGlobalLockList.enter(false);
			try
			{
				for (int i = 0; i < FGlobalLockList.getLockCount(); i++)
				{
					TElWebDAVLock l = FGlobalLockList.getLockByIndex(i);
					// contains keeps a lock that both covers url and lies below it from being
					// added twice.
					if (!l.getUnlocked() && l.getURL().startsWith(prefix) && !locks.contains(l))
						locks.add(l);
				}
			}
			finally
			{
				FGlobalLockList.done();
			}
		}
		if (locks.isEmpty())
			return true;
		java.util.List<String> tokens = submittedTokens();
		// Every lock found needs its token in the If header: with locks A and B on url, submitting
		// only A's token fails the check.
		for (int i = 0; i < locks.size(); i++)
			if (!tokens.contains(locks.get(i).getToken()))
				return false;
		return true;
	}

	protected final void dropLocks(String url)
	{
		if (FGlobalLockList == null)
			return;
		// The added slash keeps "/ab" from being dropped along with "/a".
		String prefix = url.endsWith("/") ? url : url + "/";
		FGlobalLockList.enter(true);
		try
		{
			// Walks backwards so removing an entry does not skip the next one.
			for (int i = FGlobalLockList.getLockCount() - 1; i >= 0; i--)
			{
				TElWebDAVLock l = FGlobalLockList.getLockByIndex(i);
				if (l.getURL().equals(url) || l.getURL().startsWith(prefix))
					FGlobalLockList.remove(l);
			}
		}
		finally
		{
			FGlobalLockList.done();
		}
	}

	/** State tokens in the If header: every <...> inside parentheses. */
	protected final java.util.List<String> submittedTokens()
	{
		java.util.ArrayList<String> result = new java.util.ArrayList<String>();
		// For the header "</x> (<t1>) (<t2>)" the result is t1 and t2; the tagged URL outside
		// parentheses is skipped.
		String h = header("If");
		int depth = 0;
		for (int i = 0; i < h.length(); i++)
		{
			char c = h.charAt(i);
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (c == '<')
			{
				int end = h.indexOf('>', i);
				// An unclosed "<" ends parsing and returns the tokens found so far.
				if (end < 0)
					break;
				if (depth > 0)
					result.add(h.substring(i + 1, end));
				i = end;
			}
		}
		return result;
	}

	protected final String firstSubmittedToken()
	{
		java.util.List<String> t = submittedTokens();
		return t.isEmpty() ? "" : t.get(0);
	}

	protected final String header(String name)
	{
		String s = TElHTTPUtils.getHeaderByName(FRequest.getCustomHeaders(), name);
		// A missing header gives "", so callers can trim and compare without null checks.
		return s == null ? "" : s;
	}

	protected final TSBWebDAVDepth parseDepth(TSBWebDAVDepth def)
	{
		// Only "0" and "1" are recognised; "infinity" or anything else returns def.
		String d = header("Depth").trim();
		if (d.equals("0"))
			return TSBWebDAVDepth.wddZero;
		if (d.equals("1"))
			return TSBWebDAVDepth.wddOne;
		return def;
	}

	protected final TElXMLDOMElement parseBody()
	{
		// null means either no body or a parse failure; callers tell them apart by the body size.
		if (FBody == null || FBody.getSize() == 0)
			return null;
		try
		{
			// Rewinds, since doData left the stream positioned at its end.
			FBody.setPosition(0L);
			TElXMLDOMDocument doc = new TElXMLDOMDocument();
			doc.loadFromStream(FBody);
			return doc.getDocumentElement();
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	static TElXMLDOMElement firstElement(TElXMLDOMNode parent)
	{
		// Skips text and comment nodes, such as whitespace between elements.
		TElXMLDOMNode n = parent.getFirstChild();
		while (n != null && !(n instanceof TElXMLDOMElement))
			n = n.getNextSibling();
		return (TElXMLDOMElement)n;
	}

	static TElXMLDOMElement nextElement(TElXMLDOMNode node)
	{
		TElXMLDOMNode n = node.getNextSibling();
		while (n != null && !(n instanceof TElXMLDOMElement))
			n = n.getNextSibling();
		return (TElXMLDOMElement)n;
	}

	static String nsOf(TElXMLDOMElement e)
	{
		String ns = e.getNamespaceURI();
		// Elements without a namespace get "", so callers can compare without null checks.
		return ns == null ? "" : ns;
	}

	/** Path part of a request URL or Destination header, percent-decoded. */
	static String urlToPath(String url)
	{
		String s = url == null ? "" : url;
		int p = s.indexOf("://");
		if (p >= 0)
		{
			int slash = s.indexOf('/', p + 3);
			s = slash < 0 ? "/" : s.substring(slash);
		}
		// The query is cut off before decoding, so an encoded "%3F" stays part of the path.
		int q = s.indexOf('?');
		if (q >= 0)
			s = s.substring(0, q);
		s = SBEncoding.urlDecode(s, false);
		if (s.length() == 0)
			s = "/";
		// A trailing slash is removed except on the root, so "/a/" and "/a" name the same
		// resource.
		if (s.length() > 1 && s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	static String parentOf(String url)
	{
		// "/a/b" gives "/a", "/a" gives "/", and a name without a slash also gives "/".
		int p = url.lastIndexOf('/');
		return p <= 0 ? "/" : url.substring(0, p);
	}

	static String etag(String url, TElVFSEntryInformation info)
	{
		// Hex modification time in milliseconds and hex size; with no information the ETag is
		// "0-0".
		long t = info != null && info.getDateModified() != null ? info.getDateModified().getTime() : 0L;
		long size = info != null ? info.getSize() : 0L;
		return "\"" + Long.toHexString(t) + "-" + Long.toHexString(size) + "\"";
	}

	static String httpDate(Date d)
	{
		// A fresh formatter per call, because SimpleDateFormat instances are not thread-safe; the
		// US locale keeps English day and month names.
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	static String isoDate(Date d)
	{
		// Dates are formatted in GMT with a literal Z.
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	static String openElement(String ns, String name)
	{
		// DAV: uses the D prefix declared on the response root; other namespaces declare a default
		// namespace on the element itself.
		return ns.equals("DAV:") ? "<D:" + name + ">" : "<" + name + " xmlns=\"" + xmlEscape(ns) + "\">";
	}

	static String closeElement(String ns, String name)
	{
		return ns.equals("DAV:") ? "</D:" + name + ">" : "</" + name + ">";
	}

	static String emptyElement(String ns, String name)
	{
		return ns.equals("DAV:") ? "<D:" + name + "/>" : "<" + name + " xmlns=\"" + xmlEscape(ns) + "\"/>";
	}

	static String xmlEscape(String s)
	{
		if (s == null)
			return "";
		// Escapes enough for element text and double-quoted attributes; apostrophes are left as
		// they are.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	static String statusLine(int code)
	{
		String text;
		switch (code)
		{
			case 200: text = "OK"; break;
			case 403: text = "Forbidden"; break;
			case 404: text = "Not Found"; break;
			case 409: text = "Conflict"; break;
			case 423: text = "Locked"; break;
			case 424: text = "Failed Dependency"; break;
			// Codes not listed get the generic text "OK" below 300 and "Error" otherwise.
			default: text = code < 300 ? "OK" : "Error";
		}
		return "HTTP/1.1 " + code + " " + text;
	}

	static byte[] utf8(String s)
	{
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	protected final byte[] fail(int code)
	{
		// The status is set and an empty body is returned, so callers can return fail(...)
		// directly.
		FResponse.setStatusCode(code);
		return SBUtils.emptyArray();
	}

	// ---- settings, passed on to the HTTPS server where they belong to it ----

	public final void setSSLMode(boolean value) { FHTTPSServer.setSSLMode(value); }
	public final void setCertStorage(TElCustomCertStorage value) { FHTTPSServer.setCertStorage(value); }
	public final void setClientCertStorage(TElCustomCertStorage value) { FHTTPSServer.setClientCertStorage(value); }
	public final void setSSLVersions(short value) { FHTTPSServer.setSSLVersions(value); }
	public final void setDefaultLockTimeout(long value) { FDefaultLockTimeout = value; }
	public final void setAllowInfinity(boolean value) { FAllowInfinity = value; }
	public final void setPublishExclusiveLocks(boolean value) { FPublishExclusiveLocks = value; }
	public final void setPublishSharedLocks(boolean value) { FPublishSharedLocks = value; }
	public final void setDeleteWithProperties(boolean value) { FDeleteWithProperties = value; }
	/**
	 * With a null adapter, requests that no handler takes get 403 or 404.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) { FFileSystemAdapter = value; }
	/**
	 * A null list turns locking off: writes are never blocked and new locks are refused.
	 */
	public final void setGlobalLockList(TElWebDAVCustomLockList value) { FGlobalLockList = value; }

	public final void setOnSend(TSBSendEvent value) { FHTTPSServer.setOnSend(value); }
	public final void setOnReceive(TSBReceiveEvent value) { FHTTPSServer.setOnReceive(value); }
	public final void setOnOpenConnection(TSBOpenConnectionEvent value) { FHTTPSServer.setOnOpenConnection(value); }
	public final void setOnCloseConnection(TSBCloseConnectionEvent value) { FHTTPSServer.setOnCloseConnection(value); }
	public final void setOnSSLError(TSBErrorEvent value) { FHTTPSServer.setOnSSLError(value); }
	public final void setOnCertificateValidate(TSBCertificateValidateEvent value) { FHTTPSServer.setOnCertificateValidate(value); }
	public final void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent value) { FHTTPSServer.setOnCiphersNegotiated(value); }
	public final void setOnExtensionsReceived(TSBExtensionsReceivedEvent value) { FHTTPSServer.setOnExtensionsReceived(value); }
	public final void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value) { FHTTPSServer.setOnExtensionsPrepared(value); }
	public final void setOnKeyNeeded(TSBServerKeyNeededEvent value) { FHTTPSServer.setOnKeyNeeded(value); }
	public final void setOnRenegotiationStart(TSBRenegotiationStartEvent value) { FHTTPSServer.setOnRenegotiationStart(value); }
	public final void setOnCertificateURLs(TSBCertificateURLsEvent value) { FHTTPSServer.setOnCertificateURLs(value); }
	public final void setOnGetUserDigestAuthInfo(TSBGetUserDigestAuthInfoEvent value) { FHTTPSServer.setOnGetUserDigestAuthInfo(value); }
	public final void setOnVerifyUserAuthInfo(TSBVerifyUserAuthInfoEvent value) { FHTTPSServer.setOnVerifyUserAuthInfo(value); }

	public final void setOnQueryQuota(TSBWebDAVQueryQuotaEvent value) { value.fpcDeepCopy(FOnQueryQuota); }
	public final void setOnBeforeRequest(TSBWebDAVBeforeRequestEvent value) { value.fpcDeepCopy(FOnBeforeRequest); }
	public final void setOnBeforeCustomRequest(TSBWebDAVBeforeCustomRequestEvent value) { value.fpcDeepCopy(FOnBeforeCustomRequest); }
	public final void setOnCustomRequest(TSBWebDAVCustomRequestEvent value) { value.fpcDeepCopy(FOnCustomRequest); }
	public final void setOnAfterCustomRequest(TSBWebDAVAfterCustomRequestEvent value) { value.fpcDeepCopy(FOnAfterCustomRequest); }
	public final void setOnBeforeLockResource(TSBWebDAVBeforeLockResourceEvent value) { value.fpcDeepCopy(FOnBeforeLockResource); }
	public final void setOnLockResource(TSBWebDAVLockResourceEvent value) { value.fpcDeepCopy(FOnLockResource); }
	public final void setOnAfterLockResource(TSBWebDAVAfterLockResourceEvent value) { value.fpcDeepCopy(FOnAfterLockResource); }
	public final void setOnBeforeRefreshLock(TSBWebDAVBeforeRefreshLockEvent value) { value.fpcDeepCopy(FOnBeforeRefreshLock); }
	public final void setOnRefreshLock(TSBWebDAVRefreshLockEvent value) { value.fpcDeepCopy(FOnRefreshLock); }
	public final void setOnAfterRefreshLock(TSBWebDAVAfterRefreshLockEvent value) { value.fpcDeepCopy(FOnAfterRefreshLock); }
	public final void setOnBeforeUnlockResource(TSBWebDAVBeforeUnlockResourceEvent value) { value.fpcDeepCopy(FOnBeforeUnlockResource); }
	public final void setOnUnlockResource(TSBWebDAVUnlockResourceEvent value) { value.fpcDeepCopy(FOnUnlockResource); }
	public final void setOnAfterUnlockResource(TSBWebDAVAfterUnlockResourceEvent value) { value.fpcDeepCopy(FOnAfterUnlockResource); }
	public final void setOnBeforeCreateCollection(TSBWebDAVBeforeCreateCollectionEvent value) { value.fpcDeepCopy(FOnBeforeCreateCollection); }
	public final void setOnCreateCollection(TSBWebDAVCreateCollectionEvent value) { value.fpcDeepCopy(FOnCreateCollection); }
	public final void setOnAfterCreateCollection(TSBWebDAVAfterCreateCollectionEvent value) { value.fpcDeepCopy(FOnAfterCreateCollection); }
	public final void setOnBeforeCreateCalendar(TSBWebDAVBeforeCreateCalendarEvent value) { value.fpcDeepCopy(FOnBeforeCreateCalendar); }
	public final void setOnCreateCalendar(TSBWebDAVCreateCalendarEvent value) { value.fpcDeepCopy(FOnCreateCalendar); }
	public final void setOnAfterCreateCalendar(TSBWebDAVAfterCreateCalendarEvent value) { value.fpcDeepCopy(FOnAfterCreateCalendar); }
	public final void setOnBeforeRenameResource(TSBWebDAVBeforeRenameResourceEvent value) { value.fpcDeepCopy(FOnBeforeRenameResource); }
	public final void setOnRenameResource(TSBWebDAVRenameResourceEvent value) { value.fpcDeepCopy(FOnRenameResource); }
	public final void setOnAfterRenameResource(TSBWebDAVAfterRenameResourceEvent value) { value.fpcDeepCopy(FOnAfterRenameResource); }
	public final void setOnBeforeCopyResource(TSBWebDAVBeforeCopyResourceEvent value) { value.fpcDeepCopy(FOnBeforeCopyResource); }
	public final void setOnCopyResource(TSBWebDAVCopyResourceEvent value) { value.fpcDeepCopy(FOnCopyResource); }
	public final void setOnAfterCopyResource(TSBWebDAVAfterCopyResourceEvent value) { value.fpcDeepCopy(FOnAfterCopyResource); }
	public final void setOnBeforeRemoveResource(TSBWebDAVBeforeRemoveResourceEvent value) { value.fpcDeepCopy(FOnBeforeRemoveResource); }
	public final void setOnRemoveResource(TSBWebDAVRemoveResourceEvent value) { value.fpcDeepCopy(FOnRemoveResource); }
	public final void setOnAfterRemoveResource(TSBWebDAVAfterRemoveResourceEvent value) { value.fpcDeepCopy(FOnAfterRemoveResource); }
	public final void setOnBeforeDownloadResource(TSBWebDAVBeforeDownloadResourceEvent value) { value.fpcDeepCopy(FOnBeforeDownloadResource); }
	public final void setOnDownloadResource(TSBWebDAVDownloadResourceEvent value) { value.fpcDeepCopy(FOnDownloadResource); }
	public final void setOnReadResource(TSBWebDAVReadResourceEvent value) { value.fpcDeepCopy(FOnReadResource); }
	public final void setOnDownloadResourceCompleted(TSBWebDAVDownloadResourceCompletedEvent value) { value.fpcDeepCopy(FOnDownloadResourceCompleted); }
	public final void setOnAfterDownloadResource(TSBWebDAVAfterDownloadResourceEvent value) { value.fpcDeepCopy(FOnAfterDownloadResource); }
	public final void setOnBeforeUploadResource(TSBWebDAVBeforeUploadResourceEvent value) { value.fpcDeepCopy(FOnBeforeUploadResource); }
	public final void setOnUploadResource(TSBWebDAVUploadResourceEvent value) { value.fpcDeepCopy(FOnUploadResource); }
	public final void setOnWriteResource(TSBWebDAVWriteResourceEvent value) { value.fpcDeepCopy(FOnWriteResource); }
	public final void setOnUploadResourceCompleted(TSBWebDAVUploadResourceCompletedEvent value) { value.fpcDeepCopy(FOnUploadResourceCompleted); }
	public final void setOnAfterUploadResource(TSBWebDAVAfterUploadResourceEvent value) { value.fpcDeepCopy(FOnAfterUploadResource); }
	public final void setOnListSubresources(TSBWebDAVListSubresourcesEvent value) { value.fpcDeepCopy(FOnListSubresources); }
	public final void setOnListProperties(TSBWebDAVListPropertiesEvent value) { value.fpcDeepCopy(FOnListProperties); }
	public final void setOnBeforeWriteProperties(TSBWebDAVBeforeWritePropertiesEvent value) { value.fpcDeepCopy(FOnBeforeWriteProperties); }
	public final void setOnWriteProperty(TSBWebDAVWritePropertyEvent value) { value.fpcDeepCopy(FOnWriteProperty); }
	public final void setOnAfterWriteProperties(TSBWebDAVAfterWritePropertiesEvent value) { value.fpcDeepCopy(FOnAfterWriteProperties); }
	public final void setOnBeforeReadProperties(TSBWebDAVBeforeReadPropertiesEvent value) { value.fpcDeepCopy(FOnBeforeReadProperties); }
	public final void setOnReadProperty(TSBWebDAVReadPropertyEvent value) { value.fpcDeepCopy(FOnReadProperty); }
	public final void setOnAfterReadProperties(TSBWebDAVAfterReadPropertiesEvent value) { value.fpcDeepCopy(FOnAfterReadProperties); }
	public final void setOnRemoveProperty(TSBWebDAVRemovePropertyEvent value) { value.fpcDeepCopy(FOnRemoveProperty); }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
