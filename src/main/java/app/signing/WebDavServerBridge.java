/*
 * Adapts a WebDAV server component to a WebDavEvents listener. createServer builds the server, and
 * registerCallbacks makes this object the handler for the server events it implements. Each
 * handler copies its by-reference arguments into one-element arrays, calls the listener, and
 * writes the results back. Pre-operation handlers pass status codes through unchanged, operation
 * handlers convert them with StreamUtils.toLegacyCodeCopy and back with toExtendedCodeCopy, and
 * post-operation handlers let a per-thread user status code override the result. Resource bytes
 * move between server and listener through the buffers cache, keyed by connection id, and user and
 * configuration data are kept as private copies.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.DAVServer.TElSimpleWebDAVServer;
import obnorix.DAVServer.TElSimpleWebDAVServerThread;
import obnorix.DAVServer.TSBSimpleWebDAVBeforeRequestEvent;
import obnorix.DAVServer.TSBSimpleWebDAVPreparedHeadersEvent;
import obnorix.DAVServer.TSBSimpleWebDAVQueryQuotaEvent;
import obnorix.DAVServer.TSBWebDAVAfterCopyResourceEvent;
import obnorix.DAVServer.TSBWebDAVAfterCreateCalendarEvent;
import obnorix.DAVServer.TSBWebDAVAfterCreateCollectionEvent;
import obnorix.DAVServer.TSBWebDAVAfterCustomRequestEvent;
import obnorix.DAVServer.TSBWebDAVAfterLockResourceEvent;
import obnorix.DAVServer.TSBWebDAVAfterReadPropertiesEvent;
import obnorix.DAVServer.TSBWebDAVAfterRefreshLockEvent;
import obnorix.DAVServer.TSBWebDAVAfterRemoveResourceEvent;
import obnorix.DAVServer.TSBWebDAVAfterRenameResourceEvent;
import obnorix.DAVServer.TSBWebDAVAfterUnlockResourceEvent;
import obnorix.DAVServer.TSBWebDAVAfterWritePropertiesEvent;
import obnorix.DAVServer.TSBWebDAVBeforeCopyResourceEvent;
import obnorix.DAVServer.TSBWebDAVBeforeCreateCalendarEvent;
import obnorix.DAVServer.TSBWebDAVBeforeCreateCollectionEvent;
import obnorix.DAVServer.TSBWebDAVBeforeCustomRequestEvent;
import obnorix.DAVServer.TSBWebDAVBeforeDownloadResourceEvent;
import obnorix.DAVServer.TSBWebDAVBeforeLockResourceEvent;
import obnorix.DAVServer.TSBWebDAVBeforeReadPropertiesEvent;
import obnorix.DAVServer.TSBWebDAVBeforeRefreshLockEvent;
import obnorix.DAVServer.TSBWebDAVBeforeRemoveResourceEvent;
import obnorix.DAVServer.TSBWebDAVBeforeRenameResourceEvent;
import obnorix.DAVServer.TSBWebDAVBeforeUnlockResourceEvent;
import obnorix.DAVServer.TSBWebDAVBeforeUploadResourceEvent;
import obnorix.DAVServer.TSBWebDAVBeforeWritePropertiesEvent;
import obnorix.DAVServer.TSBWebDAVCopyResourceEvent;
import obnorix.DAVServer.TSBWebDAVCreateCalendarEvent;
import obnorix.DAVServer.TSBWebDAVCreateCollectionEvent;
import obnorix.DAVServer.TSBWebDAVCustomRequestEvent;
import obnorix.DAVServer.TSBWebDAVDownloadResourceCompletedEvent;
import obnorix.DAVServer.TSBWebDAVDownloadResourceEvent;
import obnorix.DAVServer.TSBWebDAVListPropertiesEvent;
import obnorix.DAVServer.TSBWebDAVListSubresourcesEvent;
import obnorix.DAVServer.TSBWebDAVLockResourceEvent;
import obnorix.DAVServer.TSBWebDAVReadPropertyEvent;
import obnorix.DAVServer.TSBWebDAVReadResourceEvent;
import obnorix.DAVServer.TSBWebDAVRefreshLockEvent;
import obnorix.DAVServer.TSBWebDAVRemovePropertyEvent;
import obnorix.DAVServer.TSBWebDAVRemoveResourceEvent;
import obnorix.DAVServer.TSBWebDAVRenameResourceEvent;
import obnorix.DAVServer.TSBWebDAVUnlockResourceEvent;
import obnorix.DAVServer.TSBWebDAVUploadResourceCompletedEvent;
import obnorix.DAVServer.TSBWebDAVUploadResourceEvent;
import obnorix.DAVServer.TSBWebDAVWritePropertyEvent;
import obnorix.DAVServer.TSBWebDAVWriteResourceEvent;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.SSLServer.TElSimpleSSLServer;

public class WebDavServerBridge extends TlsServerBridge implements TSBSimpleWebDAVBeforeRequestEvent.Callback, TSBSimpleWebDAVPreparedHeadersEvent.Callback, TSBSimpleWebDAVQueryQuotaEvent.Callback, TSBWebDAVAfterCopyResourceEvent.Callback, TSBWebDAVAfterCreateCalendarEvent.Callback, TSBWebDAVAfterCreateCollectionEvent.Callback, TSBWebDAVAfterCustomRequestEvent.Callback, TSBWebDAVAfterLockResourceEvent.Callback, TSBWebDAVAfterReadPropertiesEvent.Callback, TSBWebDAVAfterRefreshLockEvent.Callback, TSBWebDAVAfterRemoveResourceEvent.Callback, TSBWebDAVAfterRenameResourceEvent.Callback, TSBWebDAVAfterUnlockResourceEvent.Callback, TSBWebDAVAfterWritePropertiesEvent.Callback, TSBWebDAVBeforeCopyResourceEvent.Callback, TSBWebDAVBeforeCreateCalendarEvent.Callback, TSBWebDAVBeforeCreateCollectionEvent.Callback, TSBWebDAVBeforeCustomRequestEvent.Callback, TSBWebDAVBeforeDownloadResourceEvent.Callback, TSBWebDAVBeforeLockResourceEvent.Callback, TSBWebDAVBeforeReadPropertiesEvent.Callback, TSBWebDAVBeforeRefreshLockEvent.Callback, TSBWebDAVBeforeRemoveResourceEvent.Callback, TSBWebDAVBeforeRenameResourceEvent.Callback, TSBWebDAVBeforeUnlockResourceEvent.Callback, TSBWebDAVBeforeUploadResourceEvent.Callback, TSBWebDAVBeforeWritePropertiesEvent.Callback, TSBWebDAVCopyResourceEvent.Callback, TSBWebDAVCreateCalendarEvent.Callback, TSBWebDAVCreateCollectionEvent.Callback, TSBWebDAVCustomRequestEvent.Callback, TSBWebDAVDownloadResourceCompletedEvent.Callback, TSBWebDAVDownloadResourceEvent.Callback, TSBWebDAVListPropertiesEvent.Callback, TSBWebDAVListSubresourcesEvent.Callback, TSBWebDAVLockResourceEvent.Callback, TSBWebDAVReadPropertyEvent.Callback, TSBWebDAVReadResourceEvent.Callback, TSBWebDAVRefreshLockEvent.Callback, TSBWebDAVRemovePropertyEvent.Callback, TSBWebDAVRemoveResourceEvent.Callback, TSBWebDAVRenameResourceEvent.Callback, TSBWebDAVUnlockResourceEvent.Callback, TSBWebDAVUploadResourceCompletedEvent.Callback, TSBWebDAVUploadResourceEvent.Callback, TSBWebDAVWritePropertyEvent.Callback, TSBWebDAVWriteResourceEvent.Callback, TSBSimpleHTTPSServerAuthAttemptEvent.Callback
{
	// Typed reference to the server built in createServer; every property accessor and handler
	// registration goes through it, so it must be set before registerCallbacks or any setter runs.
	protected TElSimpleWebDAVServer davServer;
	// Private copy made by setConfig, or null when no configuration is set; openSession stores
	// this object against a session id.
	protected ClaimInfo config;
	// Owned user list whose contents setUserList replaces and start pushes into the server; the
	// object itself is never swapped.
	protected UserList users;
	// Starts out as the same object as users, so a fresh bridge reports a non-null, empty list;
	// setUserList later sets it back to users or to null.
	protected UserList userSet = users = new UserList();
	// Per-session records filled by openSession with the current configuration.
	protected SyncRecordSet sessions = new SyncRecordSet();
	// Byte staging area shared with the listener, one entry per connection id under the
	// empty-string key; the read and write resource handlers fill and empty it.
	protected EntryCache buffers = new EntryCache();
	
	public void setDigestExpiry(int value)
	{
		// Passed straight to the server; getDigestExpiry reads the same server property back, so
		// no copy is kept here.
		davServer.setAuthDigestExpire(value);
	}
	
	// Sets the user status code on the client thread serving the given connection.
	protected void setConnectionStatus(long connectionId, int rawCode)
	{
		// The thread count is read once, so threads added during the scan are not visited.
		int cnt = davServer.getThreadCount();
		int i;
		i = 0;
		while (i < cnt)
		{
			TElTCPServerClientThread clientThread = davServer.getClientThread(i);
			TElSimpleWebDAVServerThread thr;
			// Non-WebDAV threads become null here before the id comparison below.
			thr = !(clientThread instanceof TElSimpleWebDAVServerThread) ? null : (TElSimpleWebDAVServerThread)clientThread;
			// The first thread whose id matches gets the code and the scan stops; if no thread
			// matches, nothing changes and no error is raised.
			if (thr.getConnectionId() == connectionId)
			{
				// This code is what getThreadStatus later reads, and a nonzero value overrides the
				// status chosen in the post-operation handlers.
				thr.setUserStatusCode(rawCode);
				break;
			}
			i++;
		}
	}
	
	
	public void onStreamData(long connectionId, InputStream Stream, boolean eof, String info, String delimiter)
	{
	}
	
	public void processRequest(long connectionId, String requestHeaders, InputStream requestData, OutputStream response)
	{
		TElStream request;
		TElStream out;
		// The long id is narrowed to int for this lookup, so only its low 32 bits are compared; a
		// match means a live socket connection already uses the id, and the request is refused
		// before any stream is wrapped.
		if (davServer.getClientThreadByID((int )(connectionId)) != null)
			CoreUtils.raiseError(1048577, "Connection with the specified ID already exists");
		// Headers are required because they carry the request line; the body stream, by contrast,
		// may be empty.
		if (CoreUtils.isNullOrEmpty(requestHeaders))
			CoreUtils.raiseError(1048577, "No request headers provided");
		// The caller's streams are wrapped so the server can read the body and write the response;
		// the input wrapper reads requestData and the output wrapper writes into response.
		request = new TElMemoryStream(requestData);
		out = new TElMemoryStream(null, response);
		try
		{
			davServer.processGenericRequest(connectionId, requestHeaders, request, out);
		}
		finally
		{
			// Both wrappers are closed even if processing throws, and each is closed before being
			// released; the caller's own streams remain the caller's to close.
			request.close();
			CoreUtils.ignore(request);
			out.close();
			CoreUtils.ignore(out);
		}
	}
	
	public void onResponseData(long connectionId, String info, OutputStream Stream)
	{
	}
	
	public void onRequestEvent(long connectionId, String OperationName, String Info, String Headers)
	{
	}
	
	public void onBinaryEvent(long connectionId, byte[] data, String operationName, String info)
	{
	}
	
	public void setUserList(UserList value)
	{
		// Passing the list already returned by getUserList is a no-op, which stops copyFrom from
		// copying a list onto itself.
		if (value != userSet)
		{
			if (value != null)
			{
				// Contents are copied into the owned list, so later changes to the caller's list
				// are not seen; the server only picks them up at the next start.
				users.copyFrom(value);
				userSet = users;
			}
			else
			{
				// Clearing leaves the owned list empty for start, while getUserList now reports
				// null.
				users.clear();
				userSet = null;
			}
		}
	}
	
	public void setConfig(ClaimInfo value)
	{
		// The previous copy is released before being replaced, so objects returned earlier by
		// getConfig must not be used after this call.
		CoreUtils.ignore(config);
		config = null;
		if (value != null)
		{
			// A fresh object is filled from value, so the bridge never shares the caller's
			// instance; null leaves config null.
			config = new ClaimInfo();
			config.copyFrom(value);
		}
	}
	
	@Override
	protected void bindListener(Object events, Object extra)
	{
		// Only a WebDavEvents object is taken; any other object leaves the current listener in
		// place rather than clearing it.
		if (events instanceof WebDavEvents)
			listener = (WebDavEvents )(events);
	}
	
	public void setDocumentRoot(String value)
	{
		davServer.setDocumentRoot(value);
	}
	
	@Override
	protected void applySetting(String key, String value)
	{
		String[] lst;
		int len;
		String name;
		long lnum;
		// The key must split into exactly two parts, lst[0] being the setting name and lst[1] the
		// connection id text; any other shape is ignored without falling through to the base
		// class.
		lst = CoreUtils.splitBracketPair(key);
		if ((lst == null) || (lst.length != 2))
			return;
		// A null or empty id part gives length 0 and the id -1.
		len = lst[1] != null ? lst[1].length() : 0;
		if (len > 0)
		{
			name = lst[0];
			// Non-numeric id text falls back to -1 as well, so such a key reaches
			// setConnectionStatus with -1 and sets no status unless a thread has that id.
			lnum = SBStrUtils.strToInt64Def(lst[1], (long )-1);
		}
		else
		{
			name = lst[0];
			lnum = (long )-1;
		}
		// The name is compared case-insensitively and may be null; only HTTPStatusCode is handled
		// here, and every other two-part key goes to the base class with the original key.
		if (CoreUtils.equalsIgnoreCaseNullable(name, "HTTPStatusCode"))
		{
			// The value text is turned into an integer by the shared mapper with 0 as the fallback
			// argument, and that number is stored as the thread's user status code.
			setConnectionStatus(lnum, HttpStatusMapper.instance.parseInt(value,  0));
			return;
		}
		else
			super.applySetting(key, value);
	}
	
	protected void setThreadStatus(TObject thread, int code)
	{
		// Senders that are not WebDAV server threads are skipped, so the post-operation handlers
		// can call this with any sender.
		if (thread instanceof TElSimpleWebDAVServerThread)
			((!(thread instanceof TElSimpleWebDAVServerThread) ? null : (TElSimpleWebDAVServerThread)thread)).setUserStatusCode(code);
	}
	
	public void setBasicAuth(boolean value)
	{
		// Server property; isBasicAuth reads the same property, so both authentication flags live
		// only in the server.
		davServer.setAuthBasic(value);
	}
	
	public boolean checkAccess(long connectionId, String op, String path)
	{
		return false;
	}
	
	public byte[] readBuffer(long connectionId)
	{
		// Returns what the listener placed with writeBuffer for this connection; during a
		// write-resource event it holds the incoming bytes.
		return buffers.getBytes(connectionId, "");
	}
	
	public byte[] readData(long connectionId, String aid)
	{
		return null;
	}
	
	public byte[] processRaw(long id, byte[] data)
	{
		// Same duplicate-id guard as processRequest; the id is narrowed to int for the lookup.
		if (davServer.getClientThreadByID((int )(id)) != null)
			CoreUtils.raiseError(1048577, "Connection with the specified ID already exists");
		// Null and zero-length input are both refused, since the length test treats null as 0.
		if ((data != null ? data.length : 0) == 0)
			CoreUtils.raiseError(1048577, "No input data");
		// The server parses the raw request bytes and returns the full response bytes, so no
		// streams are involved here.
		return davServer.processGenericRequest(id, data);
	}
	
	protected int getThreadStatus(TObject thread)
	{
		// A WebDAV thread yields its user status code; any other sender yields 0, which the
		// post-operation handlers read as no override.
		return thread instanceof TElSimpleWebDAVServerThread ? (!(thread instanceof TElSimpleWebDAVServerThread) ? null : (TElSimpleWebDAVServerThread)thread).getUserStatusCode() : 0;
	}
	
	public String getRequestPath(long connectionId)
	{
		return null;
	}
	
	public String getResponseText(long connectionId, String aid)
	{
		return null;
	}
	
	@Override
	protected String readSetting(String key)
	{
		return super.readSetting(key);
	}
	
	protected void registerCallbacks()
	{
		// Each event gets its own wrapper around this object, so the server calls back into the
		// matching method here; all of these dereference davServer, which createServer must
		// already have set.
		davServer.setOnQueryQuota(new TSBSimpleWebDAVQueryQuotaEvent(this));
		davServer.setOnAuthAttempt(new TSBSimpleHTTPSServerAuthAttemptEvent(this));
		davServer.setOnBeforeRequest(new TSBSimpleWebDAVBeforeRequestEvent(this));
		davServer.setOnPreparedHeaders(new TSBSimpleWebDAVPreparedHeadersEvent(this));
		davServer.setOnBeforeCustomRequest(new TSBWebDAVBeforeCustomRequestEvent(this));
		davServer.setOnCustomRequest(new TSBWebDAVCustomRequestEvent(this));
		davServer.setOnAfterCustomRequest(new TSBWebDAVAfterCustomRequestEvent(this));
		davServer.setOnBeforeLockResource(new TSBWebDAVBeforeLockResourceEvent(this));
		davServer.setOnLockResource(new TSBWebDAVLockResourceEvent(this));
		davServer.setOnAfterLockResource(new TSBWebDAVAfterLockResourceEvent(this));
		davServer.setOnBeforeRefreshLock(new TSBWebDAVBeforeRefreshLockEvent(this));
		davServer.setOnRefreshLock(new TSBWebDAVRefreshLockEvent(this));
		davServer.setOnAfterRefreshLock(new TSBWebDAVAfterRefreshLockEvent(this));
		davServer.setOnBeforeUnlockResource(new TSBWebDAVBeforeUnlockResourceEvent(this));
		davServer.setOnUnlockResource(new TSBWebDAVUnlockResourceEvent(this));
		davServer.setOnAfterUnlockResource(new TSBWebDAVAfterUnlockResourceEvent(this));
		davServer.setOnBeforeCreateCollection(new TSBWebDAVBeforeCreateCollectionEvent(this));
		davServer.setOnCreateCollection(new TSBWebDAVCreateCollectionEvent(this));
		davServer.setOnAfterCreateCollection(new TSBWebDAVAfterCreateCollectionEvent(this));
		davServer.setOnBeforeCreateCalendar(new TSBWebDAVBeforeCreateCalendarEvent(this));
		davServer.setOnCreateCalendar(new TSBWebDAVCreateCalendarEvent(this));
		davServer.setOnAfterCreateCalendar(new TSBWebDAVAfterCreateCalendarEvent(this));
		davServer.setOnBeforeRenameResource(new TSBWebDAVBeforeRenameResourceEvent(this));
		davServer.setOnRenameResource(new TSBWebDAVRenameResourceEvent(this));
		davServer.setOnAfterRenameResource(new TSBWebDAVAfterRenameResourceEvent(this));
		davServer.setOnBeforeCopyResource(new TSBWebDAVBeforeCopyResourceEvent(this));
		davServer.setOnCopyResource(new TSBWebDAVCopyResourceEvent(this));
		davServer.setOnAfterCopyResource(new TSBWebDAVAfterCopyResourceEvent(this));
		davServer.setOnBeforeRemoveResource(new TSBWebDAVBeforeRemoveResourceEvent(this));
		davServer.setOnRemoveResource(new TSBWebDAVRemoveResourceEvent(this));
		davServer.setOnAfterRemoveResource(new TSBWebDAVAfterRemoveResourceEvent(this));
		// The download event chain runs in order: before-download, download, repeated
		// read-resource calls to fill the server's buffer, and download completed.
		davServer.setOnBeforeDownloadResource(new TSBWebDAVBeforeDownloadResourceEvent(this));
		davServer.setOnDownloadResource(new TSBWebDAVDownloadResourceEvent(this));
		davServer.setOnReadResource(new TSBWebDAVReadResourceEvent(this));
		davServer.setOnDownloadResourceCompleted(new TSBWebDAVDownloadResourceCompletedEvent(this));
		// Uploads mirror downloads: before-upload, upload, write-resource calls carrying the
		// bytes, and upload completed.
		davServer.setOnBeforeUploadResource(new TSBWebDAVBeforeUploadResourceEvent(this));
		davServer.setOnUploadResource(new TSBWebDAVUploadResourceEvent(this));
		davServer.setOnWriteResource(new TSBWebDAVWriteResourceEvent(this));
		davServer.setOnUploadResourceCompleted(new TSBWebDAVUploadResourceCompletedEvent(this));
		davServer.setOnListSubresources(new TSBWebDAVListSubresourcesEvent(this));
		davServer.setOnListProperties(new TSBWebDAVListPropertiesEvent(this));
		davServer.setOnBeforeWriteProperties(new TSBWebDAVBeforeWritePropertiesEvent(this));
		davServer.setOnWriteProperty(new TSBWebDAVWritePropertyEvent(this));
		davServer.setOnAfterWriteProperties(new TSBWebDAVAfterWritePropertiesEvent(this));
		davServer.setOnBeforeReadProperties(new TSBWebDAVBeforeReadPropertiesEvent(this));
		davServer.setOnReadProperty(new TSBWebDAVReadPropertyEvent(this));
		davServer.setOnAfterReadProperties(new TSBWebDAVAfterReadPropertiesEvent(this));
		davServer.setOnRemoveProperty(new TSBWebDAVRemovePropertyEvent(this));
	}
	
	public void setFlushIntervalSeconds(int value)
	{
		// The server timeout is in milliseconds; 5 seconds becomes 5000, and values above roughly
		// 2.1 million seconds overflow int.
		davServer.setMetadataFlushTimeout(value * 1000);
	}
	
	
	public void onStatusEvent(long id, int statusCode)
	{
	}
	
	public void onResultEvent(long connectionId, String delimiter, String info, String headers)
	{
	}
	
	public void setDigestAuth(boolean value)
	{
		davServer.setAuthDigest(value);
	}
	
	public UserList getUserList()
	{
		return userSet;
	}
	
	public String readRequestHeader(long connectionId, String header)
	{
		return null;
	}
	
	public void openSession(long id)
	{
		// The current config reference is stored for the id, so a later setConfig builds a new
		// object and does not alter records already made.
		sessions.updateRecord(id, config);
	}
	
	public String getDocumentRoot()
	{
		return davServer.getDocumentRoot();
	}
	
	public String fetchResponseHeader(long id, String name)
	{
		String result;
		try
		{
			// Any failure reading the header is routed through StreamUtils.throwWithMessage with a
			// fixed message.
			result = davServer.getResponseHeader(id, name);
		}
		catch (Exception e)
		{
			StreamUtils.throwWithMessage(e, "Failed to read the response data");
			// Only reached if throwWithMessage returns instead of throwing, in which case the
			// caller gets null.
			result = null;
		}
		return result;
	}
	
	public void writeBuffer(long id, byte[] buffer)
	{
		// Stores bytes for the connection under the empty-string key; the read-resource handler
		// takes them after fireReadObject returns and then removes the entry.
		buffers.putBytes(id, "", buffer);
	}
	
	public void setMetadataRoot(String value)
	{
		davServer.setMetadataRoot(value);
	}
	
	public String getMetadataRoot()
	{
		return davServer.getMetadataRoot();
	}
	
	public void setAuthRealm(String value)
	{
		davServer.setAuthRealm(value);
	}
	
	public String getAuthRealm()
	{
		return davServer.getAuthRealm();
	}
	
	public boolean isBasicAuth()
	{
		return davServer.getAuthBasic();
	}
	
	public boolean isDigestAuth()
	{
		return davServer.getAuthDigest();
	}
	
	public int getDigestExpiry()
	{
		return davServer.getAuthDigestExpire();
	}
	
	public int getFlushIntervalSeconds()
	{
		// Integer division truncates: a server timeout of 1500 ms reads back as 1 second, so a
		// round trip through the setter can lose the remainder.
		return davServer.getMetadataFlushTimeout() / 1000;
	}
	
	public ClaimInfo getConfig()
	{
		// Returns the internal copy, not the object passed to setConfig; a later setConfig
		// releases it.
		return config;
	}
	
	public WebDavServerBridge(Object source, Object extra)
	{
		super(source, extra);
		// CR LF separates the entries the listener returns for property and subresource lists;
		// both list handlers split on this value.
		listDelimiter = "\r\n";
		// Registration comes last so the server already exists; it is built through createServer
		// and kept in davServer.
		registerCallbacks();
	}
	
	@Override
	protected TElSimpleSSLServer createServer()
	{
		TElSimpleSSLServer result;
		TElSimpleWebDAVServer created;
		result = new TElSimpleWebDAVServer();
		// The instanceof check always succeeds here because result was just created as a WebDAV
		// server, so created and davServer are never null on this path.
		created = result instanceof TElSimpleWebDAVServer ? (TElSimpleWebDAVServer)result : null;
		davServer = created;
		// With this flag the server deletes a resource's stored properties along with the
		// resource.
		created.setDeleteWithProperties(true);
		return result;
	}
	
	@Override
	public void start()
	{
		int cnt;
		// The server's user table is rebuilt from the owned list on every start, so a server
		// started earlier keeps the users it had until started again.
		davServer.getUsers().clear();
		cnt = users.count();
		int i;
		i = 0;
		while (i < cnt)
		{
			// Each entry is added through its account object; duplicates in the list are passed on
			// as they are.
			davServer.getUsers().addUniversalUser(users.getUser(i).getAccount());
			i++;
		}
		// The intercept fires after users are loaded and before the base class starts listening,
		// so a handler sees the final user table.
		fireIntercept(0, "CWebDAVServer.BeforeStartServer.WebDAVServer", davServer);
		super.start();
	}
	
	@Override
	public void stop()
	{
		fireIntercept(0, "CWebDAVServer.BeforeStopServer.WebDAVServer", davServer);
		// Metadata is flushed before the base class stops, so pending property and lock data is
		// written while the server object is still intact.
		davServer.flushMetadata();
		super.stop();
	}
	
	@Override
	public void tsbSimpleHTTPSServerAuthAttemptEventCallback(TObject sender, long connectionId, String methodName, String userName, String password, String resource, String realm, TSBBoolean valid)
	{
		boolean[] validTemp;
		// The server's current verdict is the starting value; if no listener is bound, valid is
		// written back unchanged.
		validTemp = CoreUtils.singletonBooleanArray(valid.value);
		if (listener != null)
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAuthAttempt(connectionId, methodName, userName, password, resource, realm, validTemp);
		valid.value = CoreUtils.unpackBoolean(validTemp);
	}
	
	@Override
	public final void tsbSimpleWebDAVBeforeRequestEventCallback(TObject sender, long connectionId, TElHTTPServerRequestParams requestParams, TSBBoolean handle, TSBInteger responseCode, TSBString responseStatus)
	{
		TSBHTTPMethod tempMtd;
		String mName;
		boolean[] handleTemp;
		if (listener != null)
		{
			// The handle flag is only touched when a listener exists; without one the request
			// proceeds with the server's defaults.
			handleTemp = CoreUtils.singletonBooleanArray(handle.value);
			tempMtd = requestParams.getMethod();
			if (tempMtd != null)
			{
				// Standard methods map to their fixed names; for a custom method the raw method
				// text is used, and an unknown or missing method gives the listener null.
				if (tempMtd == TSBHTTPMethod.hmGet)
					mName = "GET";
				else
					if (tempMtd == TSBHTTPMethod.hmPost)
						mName = "POST";
					else
						if (tempMtd == TSBHTTPMethod.hmHead)
							mName = "HEAD";
						else
							if (tempMtd == TSBHTTPMethod.hmOptions)
								mName = "OPTIONS";
							else
								if (tempMtd == TSBHTTPMethod.hmDelete)
									mName = "DELETE";
								else
									if (tempMtd == TSBHTTPMethod.hmTrace)
										mName = "TRACE";
									else
										if (tempMtd == TSBHTTPMethod.hmPut)
											mName = "PUT";
										else
											if (tempMtd == TSBHTTPMethod.hmConnect)
												mName = "CONNECT";
											else
												if (tempMtd == TSBHTTPMethod.hmCustom)
													mName = requestParams.getCustomMethod();
												else
													mName = null;
			}
			else
				mName = null;
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeRequest(connectionId, mName, requestParams.getURL(), handleTemp);
			// The listener's answer replaces the server's handle flag.
			handle.value = CoreUtils.unpackBoolean(handleTemp);
			// A false flag, whether set by the listener or left as it came in, produces 405 Method
			// Not Allowed for this request.
			if (!handle.value)
			{
				responseCode.value = 405;
				responseStatus.value = "Method Not Allowed";
			}
		}
	}
	
	@Override
	public void tsbSimpleWebDAVPreparedHeadersEventCallback(TObject sender, long connectionId, TElStringList headers)
	{
		// Only the connection id is forwarded; the headers list itself is not passed to the
		// listener.
		if (listener != null)
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireHeadersPrepared(connectionId);
	}
	
	@Override
	public void tsbSimpleWebDAVQueryQuotaEventCallback(TObject sender, long connectionId, String mappedPath, TSBLong availableSize, TSBLong usedSize)
	{
		long[] availableSizeTemp;
		long[] usedSizeTemp;
		if (listener != null)
		{
			// Both sizes are in/out: the listener sees the server's current values and may replace
			// either, and both are written back.
			availableSizeTemp = CoreUtils.singletonLongArray(availableSize.value);
			usedSizeTemp = CoreUtils.singletonLongArray(usedSize.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireQueryQuota(connectionId, mappedPath, availableSizeTemp, usedSizeTemp);
			availableSize.value = CoreUtils.unpackLong(availableSizeTemp);
			usedSize.value = CoreUtils.unpackLong(usedSizeTemp);
		}
	}
	
	// Post-operation handlers share one pattern: clear the thread's user status, report a
	// classified status, then let a status set during the callback win over the adjusted one.
	@Override
	public final void tsbWebDAVAfterCopyResourceEventCallback(TObject sender, String sourceResourcePath, String destinationResourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			// Clearing first means a status left over from an earlier request on this thread
			// cannot override this one; 0 is the no-override value.
			setThreadStatus(sender, 0);
			// The listener sees the server's status after StreamUtils.classifyStatus, not the raw
			// server code.
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterCopyObject(toConnectionId(sender), sourceResourcePath, destinationResourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			// If the listener set a nonzero thread status, for example through the HTTPStatusCode
			// setting, that code is used as is; otherwise adjustStatus combines the listener's
			// answer with the server's original status.
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same clear, classify, notify and override sequence as the copy handler, for a created
	// calendar.
	@Override
	public final void tsbWebDAVAfterCreateCalendarEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterCreateCalendar(toConnectionId(sender), resourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence for a created collection.
	@Override
	public final void tsbWebDAVAfterCreateCollectionEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterCreateCollection(toConnectionId(sender), resourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence for a custom request, passing both input and output paths.
	@Override
	public final void tsbWebDAVAfterCustomRequestEventCallback(TObject sender, String inputResourcePath, String outputResourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterCustomRequest(toConnectionId(sender), inputResourcePath, outputResourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence after a lock.
	@Override
	public final void tsbWebDAVAfterLockResourceEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterLockObject(toConnectionId(sender), resourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence after properties are read; the listener sees it as a browse.
	@Override
	public final void tsbWebDAVAfterReadPropertiesEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterBrowse(toConnectionId(sender), resourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence after a lock refresh.
	@Override
	public final void tsbWebDAVAfterRefreshLockEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterRefreshLock(toConnectionId(sender), resourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence after a removal.
	@Override
	public final void tsbWebDAVAfterRemoveResourceEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterRemoveObject(toConnectionId(sender), resourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence after a rename, with old and new paths.
	@Override
	public final void tsbWebDAVAfterRenameResourceEventCallback(TObject sender, String sourceResourcePath, String newResourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterRenameObject(toConnectionId(sender), sourceResourcePath, newResourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence after an unlock.
	@Override
	public final void tsbWebDAVAfterUnlockResourceEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterUnlockObject(toConnectionId(sender), resourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Same post-operation sequence after properties are written; the listener sees it as
	// set-attributes.
	@Override
	public final void tsbWebDAVAfterWritePropertiesEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			setThreadStatus(sender, 0);
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.classifyStatus(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireAfterSetAttributes(toConnectionId(sender), resourcePath, statusTemp);
			int thrStatus;
			thrStatus = getThreadStatus(sender);
			status.value = thrStatus == 0 ? StreamUtils.adjustStatus(CoreUtils.unpackInt(statusTemp), status.value) : thrStatus;
		}
	}
	
	// Pre-operation handlers pass the status through without conversion, so the listener reads and
	// writes the server's own code and can stop the operation by changing it.
	@Override
	public final void tsbWebDAVBeforeCopyResourceEventCallback(TObject sender, String sourceResourcePath, String destinationResourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeCopyObject(toConnectionId(sender), sourceResourcePath, destinationResourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before a calendar is created.
	@Override
	public final void tsbWebDAVBeforeCreateCalendarEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeCreateCalendar(toConnectionId(sender), resourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before a collection is created.
	@Override
	public final void tsbWebDAVBeforeCreateCollectionEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeCreateCollection(toConnectionId(sender), resourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before a custom request, with both paths.
	@Override
	public final void tsbWebDAVBeforeCustomRequestEventCallback(TObject sender, String inputResourcePath, String outputResourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeCustomRequest(toConnectionId(sender), inputResourcePath, outputResourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// The path arrives by reference, but only its value is passed to the listener and it is not
	// written back, so the listener cannot redirect the download here.
	@Override
	public final void tsbWebDAVBeforeDownloadResourceEventCallback(TObject sender, TSBString resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeDownloadObject(toConnectionId(sender), resourcePath.value, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before a lock.
	@Override
	public final void tsbWebDAVBeforeLockResourceEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeLockObject(toConnectionId(sender), resourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before properties are read.
	@Override
	public final void tsbWebDAVBeforeReadPropertiesEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeBrowse(toConnectionId(sender), resourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before a lock refresh.
	@Override
	public final void tsbWebDAVBeforeRefreshLockEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeRefreshLock(toConnectionId(sender), resourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before a removal.
	@Override
	public final void tsbWebDAVBeforeRemoveResourceEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeRemoveObject(toConnectionId(sender), resourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before a rename.
	@Override
	public final void tsbWebDAVBeforeRenameResourceEventCallback(TObject sender, String sourceResourcePath, String newResourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeRenameObject(toConnectionId(sender), sourceResourcePath, newResourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before an unlock.
	@Override
	public final void tsbWebDAVBeforeUnlockResourceEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeUnlockObject(toConnectionId(sender), resourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// As with downloads, the by-reference path is passed by value only and is not written back.
	@Override
	public final void tsbWebDAVBeforeUploadResourceEventCallback(TObject sender, TSBString resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeUploadObject(toConnectionId(sender), resourcePath.value, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Unconverted status exchange before properties are written.
	@Override
	public final void tsbWebDAVBeforeWritePropertiesEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(status.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireBeforeSetAttributes(toConnectionId(sender), resourcePath, statusTemp);
			status.value = CoreUtils.unpackInt(statusTemp);
		}
	}
	
	// Operation handlers convert status both ways: the server's code goes to the listener through
	// toLegacyCodeCopy, and the listener's answer comes back through toExtendedCodeCopy; depth is
	// also mapped to the listener's numbering.
	@Override
	public final void tsbWebDAVCopyResourceEventCallback(TObject sender, String sourceResourcePath, String destinationResourcePath, boolean overWrite, TSBWebDAVDepth depth, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireCopyObject(toConnectionId(sender), sourceResourcePath, destinationResourcePath, overWrite, DavDepthMapper.toDepthValue(depth), statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	// Converted status exchange for creating a calendar.
	@Override
	public final void tsbWebDAVCreateCalendarEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireCreateCalendar(toConnectionId(sender), resourcePath, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	// Converted status exchange for creating a collection.
	@Override
	public final void tsbWebDAVCreateCollectionEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireCreateCollection(toConnectionId(sender), resourcePath, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	// Converted status exchange for a custom request.
	@Override
	public final void tsbWebDAVCustomRequestEventCallback(TObject sender, String inputResourcePath, String outputResourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireCustomRequest(toConnectionId(sender), inputResourcePath, outputResourcePath, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	// Converted status exchange when a download finishes.
	@Override
	public final void tsbWebDAVDownloadResourceCompletedEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireDownloadObjectCompleted(toConnectionId(sender), resourcePath, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	// The start offset is passed through so the listener can begin from a byte position other than
	// 0, as in a ranged download.
	@Override
	public final void tsbWebDAVDownloadResourceEventCallback(TObject sender, String resourcePath, long start, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireDownloadObject(toConnectionId(sender), resourcePath, start, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVListPropertiesEventCallback(TObject sender, String resourcePath, TElStringList propertyKeys)
	{
		String[] lst;
		String[] infoTemp;
		int len;
		int i;
		if (listener != null)
		{
			// The listener fills one string with all property keys; it starts empty, so a listener
			// that sets nothing adds no keys.
			infoTemp = CoreUtils.singletonStringArray("");
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireListAttributes(toConnectionId(sender), resourcePath, infoTemp);
			// The string is cut at each listDelimiter, so a text of two names separated by CR LF
			// becomes two keys appended to the server's list; existing entries are kept.
			lst = CoreUtils.splitString(CoreUtils.unpackString(infoTemp), listDelimiter, true);
			len = lst != null ? lst.length : 0;
			i = 0;
			while (i < len)
			{
				propertyKeys.add(lst[i]);
				i++;
			}
		}
	}
	
	@Override
	public final void tsbWebDAVListSubresourcesEventCallback(TObject sender, String resourcePath, boolean deep, TElStringList subresources, TSBInteger status)
	{
		String[] lst;
		int len;
		int i;
		int[] statusTemp;
		String[] objectList;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			objectList = CoreUtils.singletonStringArray("");
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireListSubObjects(toConnectionId(sender), resourcePath, deep, objectList, statusTemp);
			// Entries are appended only when the listener's legacy status is 1; any other status
			// leaves the server's list as it was, but the status is still converted back below.
			if (CoreUtils.unpackInt(statusTemp) == 1)
			{
				lst = CoreUtils.splitString(CoreUtils.unpackString(objectList), listDelimiter, true);
				len = lst != null ? lst.length : 0;
				i = 0;
				while (i < len)
				{
					subresources.add(lst[i]);
					i++;
				}
			}
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVLockResourceEventCallback(TObject sender, String resourcePath, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, long timeout, TSBString lockToken)
	{
		String[] lockTokenTemp;
		if (listener != null)
		{
			lockTokenTemp = CoreUtils.singletonStringArray(lockToken.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireLockObject(toConnectionId(sender), resourcePath, owner, scope == TSBWebDAVLockScope.wlsExclusive, DavDepthMapper.toDepthValue(depth), timeout, lockTokenTemp);
			lockToken.value = CoreUtils.unpackString(lockTokenTemp);
		}
	}
	
	@Override
	public final void tsbWebDAVReadPropertyEventCallback(TObject sender, String resourcePath, String propertyKey, String userId, TSBString value, TSBInteger status)
	{
		String[] valueTemp;
		int[] statusTemp;
		if (listener != null)
		{
			// The value starts empty rather than with the server's current text, so the listener
			// must set it for the property to have content.
			valueTemp = CoreUtils.singletonStringArray("");
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireReadAttribute(toConnectionId(sender), resourcePath, propertyKey, userId, valueTemp, statusTemp);
			value.value = CoreUtils.unpackString(valueTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVReadResourceEventCallback(TObject sender, byte[] buffer, int index, TSBInteger count, TSBInteger status)
	{
		int[] statusTemp;
		byte[] b;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			try
			{
				((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireReadObject(toConnectionId(sender), index, statusTemp);
				// The listener is expected to call writeBuffer during fireReadObject; whatever is
				// stored then is copied here, and a missing entry gives a count of 0.
				b = buffers.getBytes(toConnectionId(sender), "");
				// The count is set to the full stored length and the copy starts at buffer offset
				// 0, so the stored chunk must fit in the server's buffer; index is only reported
				// to the listener.
				count.value = b != null ? b.length : 0;
				SBBufferUtils.sbMove(b, 0, buffer, 0, count.value);
				status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
			}
			finally
			{
				// The entry is removed even if the listener or the copy throws, so the next read
				// starts from an empty cache.
				buffers.removeEntry(toConnectionId(sender), "");
			}
		}
	}
	
	@Override
	public final void tsbWebDAVRefreshLockEventCallback(TObject sender, String resourcePath, String lockToken, long timeout, TSBBoolean exclusive)
	{
		boolean[] exclusiveTemp;
		if (listener != null)
		{
			// The exclusive flag is in/out: the listener sees the server's value and may change
			// it.
			exclusiveTemp = CoreUtils.singletonBooleanArray(exclusive.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireRefreshLock(toConnectionId(sender), resourcePath, lockToken, timeout, exclusiveTemp);
			exclusive.value = CoreUtils.unpackBoolean(exclusiveTemp);
		}
	}
	
	@Override
	public final void tsbWebDAVRemovePropertyEventCallback(TObject sender, String resourcePath, String propertyKey, String userId, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			// Converted status exchange for removing one property; userId is passed through as
			// given.
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireClearAttribute(toConnectionId(sender), resourcePath, propertyKey, userId, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVRemoveResourceEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			// Converted status exchange for removing a resource.
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireRemoveObject(toConnectionId(sender), resourcePath, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVRenameResourceEventCallback(TObject sender, String sourceResourcePath, String destinationResourcePath, boolean overWrite, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			// Converted status exchange for a rename, with the overwrite flag passed through.
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireRenameObject(toConnectionId(sender), sourceResourcePath, destinationResourcePath, overWrite, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVUnlockResourceEventCallback(TObject sender, String resourcePath, String lockToken, TSBBoolean exclusive)
	{
		boolean[] exclusiveTemp;
		if (listener != null)
		{
			// The listener may change the exclusive flag, which is written back to the server.
			exclusiveTemp = CoreUtils.singletonBooleanArray(exclusive.value);
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireUnlockObject(toConnectionId(sender), resourcePath, lockToken, exclusiveTemp);
			exclusive.value = CoreUtils.unpackBoolean(exclusiveTemp);
		}
	}
	
	@Override
	public final void tsbWebDAVUploadResourceCompletedEventCallback(TObject sender, String resourcePath, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			// Converted status exchange when an upload finishes.
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireUploadObjectCompleted(toConnectionId(sender), resourcePath, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVUploadResourceEventCallback(TObject sender, String resourcePath, long resourceSize, int uploadMode, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireUploadObject(toConnectionId(sender), resourcePath, resourceSize, uploadMode == 2, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVWritePropertyEventCallback(TObject sender, String resourcePath, String propertyKey, String value, String userId, TSBInteger status)
	{
		int[] statusTemp;
		if (listener != null)
		{
			// Converted status exchange for writing one property value.
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireSetAttribute(toConnectionId(sender), resourcePath, propertyKey, value, userId, statusTemp);
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	@Override
	public final void tsbWebDAVWriteResourceEventCallback(TObject sender, byte[] buffer, TSBInteger status)
	{
		int[] statusTemp;
		int cnt;
		if (listener != null)
		{
			statusTemp = CoreUtils.singletonIntArray(StreamUtils.toLegacyCodeCopy(status.value));
			// A null buffer is stored as a zero-length range rather than skipped.
			cnt = buffer != null ? buffer.length : 0;
			// The bytes are staged before the listener runs, so readBuffer returns them during
			// fireWriteObject.
			buffers.putBytesRange(toConnectionId(sender), "", buffer, 0, cnt);
			try
			{
				((!(listener instanceof WebDavEvents) ? null : (WebDavEvents)listener)).fireWriteObject(toConnectionId(sender), statusTemp);
			}
			finally
			{
				// The staged bytes are dropped whether the listener returns or throws.
				buffers.removeEntry(toConnectionId(sender), "");
			}
			// The status is written back only after a normal return; if the listener throws, the
			// server's status stays as it was.
			status.value = StreamUtils.toExtendedCodeCopy(CoreUtils.unpackInt(statusTemp));
		}
	}
	
	// Shared converter used by applySetting to turn HTTPStatusCode text into an integer; all
	// conversion logic comes from ValueConverter.
	public static class HttpStatusMapper extends ValueConverter
	{
		/**
		 * Single shared instance; the protected constructor limits new instances to this class,
		 * its package and subclasses.
		 */
		public static final HttpStatusMapper instance = new HttpStatusMapper();
		
		protected HttpStatusMapper()
		{
			super();
		}
	}
}
