/*
 * Implements an HTTP(S) server on top of the SSL server base. It keeps configuration, a user list
 * and event handlers, and gives each accepted session a TElSimpleHTTPSServerThread. Public
 * per-connection methods find that thread by connection ID while holding FConnectionsAccess, then
 * forward the call: reads take the read side and most response and WebSocket calls take the write
 * side. processGenericRequest serves a request with no socket by registering a temporary thread
 * for the length of the call. The request readers can pass the body through a filter expression,
 * server-wide or per connection, which internalFilterRequestElement evaluates against
 * form-encoded, multipart or URL-query data.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBLong;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPMultipartReaderPart;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLServer.TElSimpleSSLServer;

public class TElSimpleHTTPSServer extends TElSimpleSSLServer
{
	/**
	 * Used only by openFileStream here: when a handler is assigned, a failed open frees the
	 * stream, returns null and reports the adapter's error code to the handler.
	 */
	protected TSBSimpleHTTPSServerFileErrorEvent FOnFileError = new TSBSimpleHTTPSServerFileErrorEvent();

	protected TSBSimpleHTTPSServerRequestEvent FOnRequest = new TSBSimpleHTTPSServerRequestEvent();

	protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleHTTPSServerAuthAttemptEvent();

	protected TSBSimpleHTTPSServerPreparedHeadersEvent FOnPreparedHeaders = new TSBSimpleHTTPSServerPreparedHeadersEvent();

	protected TSBSimpleHTTPSWSBinaryDataEvent FOnWebSocketBinaryData = new TSBSimpleHTTPSWSBinaryDataEvent();

	protected TSBSimpleHTTPSWSTextDataEvent FOnWebSocketTextData = new TSBSimpleHTTPSWSTextDataEvent();

	protected TSBSimpleHTTPSWSPongEvent FOnWebSocketPong = new TSBSimpleHTTPSWSPongEvent();

	protected TSBSimpleHTTPSWSCloseConnectionEvent FOnWebSocketCloseConnection = new TSBSimpleHTTPSWSCloseConnectionEvent();

	/**
	 * Like the other settings below, this class only stores it and exposes it through its getter
	 * and setter.
	 */
	protected boolean FSendForbiddenAuto = true;

	/**
	 * The user list keeps its own copy of the realm, so change it through setAuthRealm and not by
	 * writing the field, or the two fall out of step.
	 */
	protected String FAuthRealm = "ObnoRix";

	/**
	 * Created in the constructor with this server as owner and freed in Destroy.
	 */
	protected TElHTTPSUsers FUsers;

	protected boolean FCloseConnectionOnUnauthorizedData = true;

	protected String FTempDir = "";

	protected boolean FAllowKeepAlive = true;

	protected boolean FAuthBasic = false;

	protected boolean FAuthDigest = false;

	protected int FAuthDigestExpire = 20;

	protected boolean FUseChunkedTransfer = false;

	protected boolean FUseCompression = false;

	protected int FCompressionLevel = 6;

	protected boolean FAllowWebSockets = false;

	protected boolean FAllowCustomRequests = false;

	protected boolean FAllowOptionsResponseWithoutAuth = false;

	protected String FHomePage = "/index.html";

	/**
	 * Server-wide request filter; an empty string means no filtering, and a non-empty
	 * per-connection filter takes precedence over it.
	 */
	protected String FRequestFilter = "";

	/**
	 * Its base path is the document root; openFileStream resolves virtual paths through it and
	 * appendSlash uses its separators.
	 */
	protected TElDiskFileSystemAdapter FDiskFSAdapter = new TElDiskFileSystemAdapter();

	/**
	 * The user list gets the realm at construction and again on each change through setAuthRealm.
	 */
	public TElSimpleHTTPSServer()
	{
		super();
		// Built after super() so the base server is fully set up before it is passed in as the
		// owner.
		this.FUsers = new TElHTTPSUsers(this);
		FUsers.setAuthRealm(FAuthRealm);
	}

	@Override
	public void Destroy()
	{
		// Owned objects are freed first and the string fields released after; the base teardown
		// runs last.
		SBUtils.freeAndNil(new Object[] {FUsers});
		FUsers = null;
		SBUtils.freeAndNil(new Object[] {FDiskFSAdapter});
		FDiskFSAdapter = null;
		// A one-element array is reused so releaseString can hand back the new reference, which is
		// then stored in the field.
		String[] released = {FTempDir};
		SBUtils.releaseString(released);
		FTempDir = released[0];
		released[0] = FAuthRealm;
		SBUtils.releaseString(released);
		FAuthRealm = released[0];
		released[0] = FHomePage;
		SBUtils.releaseString(released);
		FHomePage = released[0];
		released[0] = FRequestFilter;
		SBUtils.releaseString(released);
		FRequestFilter = released[0];
		super.Destroy();
	}

	@Override
	protected TElTCPServerClientThread createSessionThread()
	{
		// Every session the base server accepts is an HTTP thread, which is what lets
		// getConnection cast the looked-up client thread.
		return new TElSimpleHTTPSServerThread();
	}

	public final String getDocumentRoot()
	{
		// The document root has no field of its own; it is read from and written to the disk
		// adapter's base path.
		return FDiskFSAdapter.getBasePath();
	}

	public final void setDocumentRoot(String Dir)
	{
		FDiskFSAdapter.setBasePath(Dir);
	}

	/**
	 * Adds the primary separator unless S already ends with either separator the adapter reports.
	 * A string ending in either separator comes back unchanged. An empty string ends with neither,
	 * so the result is the separator alone.
	 */
	protected final String appendSlash(String S)
	{
		String Result = S;
		if (!SBStrUtils.stringEndsWith(S, system.fpc_uchar_to_unicodestr(FDiskFSAdapter.getPathSeparator())) && !SBStrUtils.stringEndsWith(S, system.fpc_uchar_to_unicodestr(FDiskFSAdapter.getPathSeparator2())))
		{
			String[] concatenated = {""};
			system.fpc_unicodestr_concat(concatenated, S, system.fpc_uchar_to_unicodestr(FDiskFSAdapter.getPathSeparator()));
			Result = concatenated[0];
		}
		return Result;
	}

	/**
	 * The adapter delivers the opened stream through the TElVFSOutputFileStream holder, and its
	 * return value is the error code. The caller owns the returned stream.
	 */
	protected final TElStream openFileStream(long connectionID, String virtPath)
	{
		TElStream Result = null;
		TElVFSOutputFileStream OutStream = null;
		int Error = 0;
		OutStream = new TElVFSOutputFileStream();
		Error = FDiskFSAdapter.getFileStream(virtPath, 1, TSBFileShareMode.ssmDenyWrite, OutStream);
		Result = OutStream.Stream;
		if (Error != 0)
		{
			// With no handler assigned, whatever stream the adapter left in the holder is returned
			// even though Error is non-zero.
			if (FOnFileError.method.code != null)
			{
				SBUtils.freeAndNil(new Object[] {Result});
				Result = null;
				FOnFileError.invoke(this, connectionID, virtPath, Error);
			}
		}
		return Result;
	}

	/**
	 * Runs request bytes through a thread that has no socket. Keep-alive and SSL are switched off
	 * so the thread treats the input as one plain request. The thread is listed in FConnections
	 * and FConnectionsMap only while the request runs, and is freed afterwards.
	 */
	public final byte[] processGenericRequest(long connectionID, byte[] content)
	{
		byte[] Result;
		TElSimpleHTTPSServerThread Thread = new TElSimpleHTTPSServerThread();
		String ConnectionKey = null;
		try
		{
			Thread.setOwner(this);
			Thread.setup();
			Thread.getHTTPSServer().setAllowKeepAlive(false);
			Thread.getHTTPSServer().setSSLMode(false);
			FConnectionsAccess.waitToWrite();
			try
			{
				ConnectionKey = SBStrUtils.intToStr(FCurrentConnectionId);
				FConnections.add_2(Thread);
				// If the map already holds this key, add fails and the key is cleared, so the
				// finally block does not remove another thread's entry.
				if (!FConnectionsMap.add(ConnectionKey, Thread))
					ConnectionKey = null;
			}
			finally
			{
				FConnectionsAccess.done();
			}
			// Processing runs outside the lock, so other connection calls can take it meanwhile.
			Result = Thread.processGenericRequest(connectionID, content);
		}
		finally
		{
			// Unregistration runs even if setup or processing threw, and takes the write side
			// again before the thread is freed.
			FConnectionsAccess.waitToWrite();
			try
			{
				FConnections.remove(Thread);
				if (ConnectionKey != null)
					FConnectionsMap.remove(ConnectionKey);
			}
			finally
			{
				FConnectionsAccess.done();
			}
			SBUtils.freeAndNil(new Object[] {Thread});
		}
		return Result;
	}

	/**
	 * Same registration and cleanup sequence as the byte overload; the response is written to
	 * ResultStream, not returned.
	 */
	public final void processGenericRequest(long connectionID, String request, TElStream ContentStream, TElStream ResultStream)
	{
		TElSimpleHTTPSServerThread Thread = new TElSimpleHTTPSServerThread();
		String ConnectionKey = null;
		try
		{
			Thread.setOwner(this);
			Thread.setup();
			Thread.getHTTPSServer().setAllowKeepAlive(false);
			Thread.getHTTPSServer().setSSLMode(false);
			FConnectionsAccess.waitToWrite();
			try
			{
				ConnectionKey = SBStrUtils.intToStr(FCurrentConnectionId);
				FConnections.add_2(Thread);
				if (!FConnectionsMap.add(ConnectionKey, Thread))
					ConnectionKey = null;
			}
			finally
			{
				FConnectionsAccess.done();
			}
			Thread.processGenericRequest(connectionID, request, ContentStream, ResultStream);
		}
		finally
		{
			FConnectionsAccess.waitToWrite();
			try
			{
				FConnections.remove(Thread);
				if (ConnectionKey != null)
					FConnectionsMap.remove(ConnectionKey);
			}
			finally
			{
				FConnectionsAccess.done();
			}
			SBUtils.freeAndNil(new Object[] {Thread});
		}
	}

	/**
	 * Takes no lock itself, so every caller wraps it in FConnectionsAccess. The long ID is
	 * narrowed to int for the lookup. An unknown ID raises EElSimpleHTTPSServerError, which
	 * propagates after the caller's finally block releases the lock.
	 */
	protected final TElSimpleHTTPSServerThread getConnection(long connectionID)
	{
		TElSimpleHTTPSServerThread Result;
		Result = (TElSimpleHTTPSServerThread)getClientThreadByIDNoLock((int)connectionID);
		if (Result == null)
		{
			EElSimpleHTTPSServerError exception_ = new EElSimpleHTTPSServerError("Wrong HTTP(S) connection ID");
			throw exception_;
		}
		return Result;
	}

	public final String getRequestHeader(long connectionID, String name)
	{
		String Result;
		FConnectionsAccess.waitToRead();
		try
		{
			Result = getConnection(connectionID).getRequestHeader(name);
		}
		finally
		{
			FConnectionsAccess.done();
		}
		return Result;
	}

	/**
	 * Takes only the read side of the lock, unlike the response-body setters below.
	 */
	public final boolean setResponseHeader(long connectionID, String name, String value)
	{
		boolean Result;
		FConnectionsAccess.waitToRead();
		try
		{
			Result = getConnection(connectionID).setResponseHeader(name, value);
		}
		finally
		{
			FConnectionsAccess.done();
		}
		return Result;
	}

	public final String getRequestUsername(long connectionID)
	{
		String Result;
		FConnectionsAccess.waitToRead();
		try
		{
			Result = getConnection(connectionID).getUsername();
		}
		finally
		{
			FConnectionsAccess.done();
		}
		return Result;
	}

	public final String getResponseHeader(long connectionID, String name)
	{
		String Result;
		FConnectionsAccess.waitToRead();
		try
		{
			Result = getConnection(connectionID).getResponseHeader(name);
		}
		finally
		{
			FConnectionsAccess.done();
		}
		return Result;
	}

	/**
	 * One holder receives both the start and size outputs and is then discarded, so only the
	 * returned stream matters to callers of this overload.
	 */
	public final TElStream getRequestStream(long connectionID)
	{
		TSBLong t = new TSBLong();
		return getRequestStream(connectionID, t, t);
	}

	/**
	 * startPos is set to 0 and size to -1 before filtering, and stay that way unless a multipart
	 * filter overrides them. For a parts[...] filter, the filter returns no bytes and sets
	 * startPos and size to the part's range, so the unfiltered request stream is returned and the
	 * caller reads that range. Any non-empty filtered result replaces the connection's content
	 * stream.
	 */
	public final TElStream getRequestStream(long connectionID, TSBLong startPos, TSBLong size)
	{
		TElStream Result;
		TElSimpleHTTPSServerThread Connection = null;
		byte[] Data = SBUtils.emptyArray();
		TSBLong.assign(0L).fpcDeepCopy(startPos);
		TSBLong.assign(-1L).fpcDeepCopy(size);
		FConnectionsAccess.waitToRead();
		try
		{
			Connection = getConnection(connectionID);
			Result = Connection.getRequestStream();
			// A non-empty per-connection filter wins; otherwise the server-wide filter is used.
			if (!SBStrUtils.stringIsEmpty(FRequestFilter) || !SBStrUtils.stringIsEmpty(Connection.getRequestFilter()))
			{
				Data = filterRequestElement(Connection, Result, !SBStrUtils.stringIsEmpty(Connection.getRequestFilter()) ? Connection.getRequestFilter() : FRequestFilter, startPos, size);
				if ((Data != null ? Data.length : 0) > 0)
				{
					// This overwrites the connection's FContentStream with the filtered bytes, so
					// the unfiltered body held there is replaced.
					Connection.FContentStream.clear();
					Connection.FContentStream.write(Data, 0, Data != null ? Data.length : 0);
					Result = Connection.FContentStream;
				}
			}
		}
		finally
		{
			FConnectionsAccess.done();
		}
		return Result;
	}

	/**
	 * The bytes are decoded as UTF-8 and filtered through the string overload, so a parts[...]
	 * filter yields a copy of the part's content rather than a range.
	 */
	public final byte[] getRequestBytes(long connectionID)
	{
		byte[] Result;
		TElSimpleHTTPSServerThread Connection;
		String RequestFilter;
		FConnectionsAccess.waitToRead();
		try
		{
			Connection = getConnection(connectionID);
			Result = Connection.getRequestBytes();
			if (!SBStrUtils.stringIsEmpty(FRequestFilter) || !SBStrUtils.stringIsEmpty(Connection.getRequestFilter()))
			{
				RequestFilter = (!SBStrUtils.stringIsEmpty(Connection.getRequestFilter())) ? Connection.getRequestFilter() : FRequestFilter;
				Result = filterRequestElement(Connection, SBStrUtils.utf8ToStr(Result), RequestFilter);
			}
		}
		finally
		{
			FConnectionsAccess.done();
		}
		return Result;
	}

	public final String getRequestFilter()
	{
		return getRequestFilter(-1);
	}

	/**
	 * A negative ID selects the server-wide filter, which is read without taking the lock.
	 */
	public final String getRequestFilter(long connectionID)
	{
		String Result;
		if (connectionID >= 0)
		{
			FConnectionsAccess.waitToRead();
			try
			{
				Result = getConnection(connectionID).getRequestFilter();
			}
			finally
			{
				FConnectionsAccess.done();
			}
		}
		else
		{
			Result = FRequestFilter;
		}
		return Result;
	}

	/**
	 * Exactly one of request and stream supplies the body. The content-type checks lowercase the
	 * header and match by prefix, so "Multipart/Form-Data; boundary=x" counts as multipart. The
	 * result is the selected bytes, or empty with startpos and size set when a multipart part is
	 * selected while a stream is given.
	 */
	protected final byte[] internalFilterRequestElement(TElSimpleHTTPSServerThread thread, String request, TElStream stream, String filter, TSBLong startpos, TSBLong size)
	{
		byte[] Result = SBUtils.emptyArray();
		boolean HasStream = stream != null;
		boolean UrlEncodedType = SBStrUtils.stringStartsWith(SBStrUtils.stringToLower(thread.getRequest().getContentType()), "application/x-www-form-urlencoded");
		boolean MultipartType = SBStrUtils.stringStartsWith(SBStrUtils.stringToLower(thread.getRequest().getContentType()), "multipart/form-data");
		byte[] Buf = SBUtils.emptyArray();
		// An empty body, whether from the stream or the string, makes the URL the source. The
		// URL's query becomes the text to filter, and it is then always parsed as form
		// parameters, even when the content type says multipart.
		if ((HasStream && stream.getSize() == 0) || (!HasStream && (request != null ? request.length() : 0) == 0))
		{
			// No request body: the filtered data is taken from the request URL
			String s = thread.getRequest().getURL();
			String[] AScheme = {""};
			String[] AAuthority = {""};
			String[] ausername = {""};
			String[] Password = {""};
			short[] Port = {0};
			String[] APath = {""};
			String[] AQuery = {""};
			String[] Fragment = {""};
			SBStrUtils.parseURL(s, true, AScheme, AAuthority, ausername, Password, Port, APath, AQuery, Fragment);
			// parseURL gives the anchor before the query, so Fragment holds the query ("?a=1&b=2")
			request = Fragment[0];
			UrlEncodedType = true;
		}
		// Multipart bodies are neither loaded into request nor URL-decoded; the parts branch reads
		// the thread's request stream directly.
		if (!MultipartType)
		{
			// In the stream case, request is still empty unless the URL fallback above filled it;
			// in that case the body is read whole from position 0.
			if (HasStream && (request == null ? 0 : request.length()) == 0)
			{
				stream.setPosition(0);
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[(int)stream.getSize()], false, true);
				stream.read(Buf, 0, Buf != null ? Buf.length : 0);
				request = SBStrUtils.utf8ToStr(Buf);
			}
			request = SBEncoding.urlDecode(request, UrlEncodedType);
		}
		// Anything that is not form-encoded and has no parts[...] filter returns the whole request
		// text as UTF-8, and the filter text is ignored. For a multipart stream that means request
		// is still empty, so the result is empty and getRequestStream keeps the original stream.
		if (!UrlEncodedType)
		{
			// Only the two spellings "parts[" and "Parts[" are recognised; other casings fall
			// through to the whole-request branch.
			if (MultipartType && (SBStrUtils.stringStartsWith(filter, "parts[") || SBStrUtils.stringStartsWith(filter, "Parts[")))
			{
				TElStream ContentStream = null;
				TElHTTPMultipartReaderList Parser = null;
				TElHTTPMultipartReaderPart Part = null;
				int Index = 0;
				String SubFilter = "";
				// The parser always reads the thread's own request stream from position 0,
				// whatever stream or string was passed in.
				ContentStream = thread.getRequestStream();
				ContentStream.setPosition(0);
				Parser = thread.getHTTPSServer().parseMultipartFormData(thread.getRequest().getContentType(), ContentStream, false);
				try
				{
					try
					{
						SubFilter = SBHTTPSServer.extractFilterIndex(filter, "Wrong request filter string format");
						Index = SBStrUtils.strToInt(SubFilter);
						// Parts are 0-based. An out-of-range index throws here, but the catch
						// below also receives it. An unquoted number such as parts[9] on a
						// three-part body therefore ends in the format error there.
						if (Index < 0 || Parser.getCount() <= Index)
						{
							EElSimpleHTTPSServerError exception_ = new EElSimpleHTTPSServerError("Wrong request filter string format");
							throw exception_;
						}
						// If extractFilterIndex itself throws, SubFilter is still empty and the
						// catch below rejects it as unquoted.
						Part = Parser.getValuesByIndex(Index);
					}
					catch (java.lang.Throwable __ex)
					{
						// Not a numeric index: the part is selected by a quoted name
						if (!SBStrUtils.stringStartsWith(SubFilter, "'") || !SBStrUtils.stringEndsWith(SubFilter, "'"))
						{
							EElSimpleHTTPSServerError exception_ = new EElSimpleHTTPSServerError("Wrong request filter string format");
							throw exception_;
						}
						// Strips the surrounding quotes, for example 'file' (six characters)
						// becomes the four inner characters file. The name is matched against part
						// names first and then against file names.
						SubFilter = SBStrUtils.stringSubstring(SubFilter, 2, (SubFilter != null ? SubFilter.length() : 0) - 2);
						Part = Parser.getValuesByName(SubFilter);
						if (Part == null)
						{
							Part = Parser.getValuesByFileName(SubFilter);
						}
					}
					if (Part != null)
					{
						// With a stream, no data is copied: startpos and size locate the part
						// inside the request stream, and the empty result tells getRequestStream
						// to keep the original stream.
						if (HasStream)
						{
							TSBLong.assign(Part.getContentStartPos()).fpcDeepCopy(startpos);
							TSBLong.assign(Part.getContentSize()).fpcDeepCopy(size);
							Result = SBUtils.emptyArray();
						}
						else
						{
							Result = SBBufferUtils.cloneArray(Part.getContent());
						}
					}
					else
					{
						EElSimpleHTTPSServerError exception_ = new EElSimpleHTTPSServerError("Wrong request filter string format");
						throw exception_;
					}
				}
				finally
				{
					// The parser is freed on every exit from this branch, including the format
					// errors.
					SBUtils.freeAndNil(new Object[] {Parser});
				}
				return Result;
			}
			else
			{
				Result = SBStrUtils.strToUTF8(request);
			}
		}
		else
		{
			// Form-encoded data, or a URL query used in place of an empty body, is split into
			// name/value entries. The filter then selects the whole list, one entry or one value.
			TElStringList SL = new TElStringList();
			try
			{
				TElHTTPUtils.parseHTTPParameters(request, SL);
				// "params" is matched without regard to case. It yields the parsed list's text
				// rather than the raw body.
				if (SBStrUtils.stringEqualsIgnoreCase(filter, "params"))
				{
					request = SL.getText();
				}
				else if (SBStrUtils.stringStartsWith(filter, "params[") || SBStrUtils.stringStartsWith(filter, "Params["))
				{
					String SubFilter = "";
					try
					{
						SubFilter = SBHTTPSServer.extractFilterIndex(filter, "Wrong request filter string format");
						int TParamsIndex = SBStrUtils.strToInt(SubFilter);
						// The index is 0-based and range-checked. An out-of-range number lands in
						// the catch and, being unquoted, becomes a format error.
						if (TParamsIndex < 0 || SL.getCount() <= TParamsIndex)
						{
							EElSimpleHTTPSServerError exception_ = new EElSimpleHTTPSServerError("Wrong request filter string format");
							throw exception_;
						}
						request = SL.getString(TParamsIndex);
					}
					catch (java.lang.Throwable __ex)
					{
						// Not a numeric index: the parameter is selected by a quoted name
						if (!SBStrUtils.stringStartsWith(SubFilter, "'") || !SBStrUtils.stringEndsWith(SubFilter, "'"))
						{
							EElSimpleHTTPSServerError exception_ = new EElSimpleHTTPSServerError("Wrong request filter string format");
							throw exception_;
						}
						// A quoted name such as 'id' is stripped to id and looked up by name in
						// the parsed list.
						request = SL.value(SBStrUtils.stringSubstring(SubFilter, 2, (SubFilter != null ? SubFilter.length() : 0) - 2));
					}
				}
				Result = SBStrUtils.strToUTF8(request);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {SL});
			}
		}
		return Result;
	}

	/**
	 * The string path passes a single holder for both outputs and discards it, since a string body
	 * never sets a range.
	 */
	protected final byte[] filterRequestElement(TElSimpleHTTPSServerThread thread, String request, String filter)
	{
		byte[] Result;
		TSBLong t;
		TSBLong startpos = t = new TSBLong();
		Result = internalFilterRequestElement(thread, request, null, filter, startpos, t);
		return Result;
	}

	protected final byte[] filterRequestElement(TElSimpleHTTPSServerThread thread, TElStream stream, String filter, TSBLong startpos, TSBLong size)
	{
		byte[] Result;
		// An empty request string makes the stream, or the URL when the stream is empty, the data
		// source.
		Result = internalFilterRequestElement(thread, "", stream, filter, startpos, size);
		return Result;
	}

	/**
	 * Same flow as getRequestBytes, with the filtered bytes decoded back to a string.
	 */
	public final String getRequestString(long connectionID)
	{
		String Result;
		TElSimpleHTTPSServerThread Connection;
		String RequestFilter;
		FConnectionsAccess.waitToRead();
		try
		{
			Connection = getConnection(connectionID);
			Result = Connection.getRequestString();
			if (!SBStrUtils.stringIsEmpty(FRequestFilter) || !SBStrUtils.stringIsEmpty(Connection.getRequestFilter()))
			{
				RequestFilter = (!SBStrUtils.stringIsEmpty(Connection.getRequestFilter())) ? Connection.getRequestFilter() : FRequestFilter;
				Result = SBStrUtils.utf8ToStr(filterRequestElement(Connection, Result, RequestFilter));
			}
		}
		finally
		{
			FConnectionsAccess.done();
		}
		return Result;
	}

	public final void setResponseString(long connectionID, String response, String contentType)
	{
		setResponseString(connectionID, response, contentType, SBStrUtils.EmptyString);
	}

	/**
	 * The write side of the lock is held while the connection records the response text, type and
	 * headers.
	 */
	public final void setResponseString(long connectionID, String response, String contentType, String extraHeaders)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).setResponseString(response, contentType, extraHeaders);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	public final void setResponseFile(long connectionID, String response, String contentType)
	{
		setResponseFile(connectionID, response, contentType, SBStrUtils.EmptyString);
	}

	/**
	 * The file argument is passed to the connection as given; how it is resolved against the
	 * document root is decided there.
	 */
	public final void setResponseFile(long connectionID, String response, String contentType, String extraHeaders)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).setResponseFile(response, contentType, extraHeaders);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	public final void setResponseBytes(long connectionID, byte[] response)
	{
		setResponseBytes(connectionID, response, SBStrUtils.EmptyString);
	}

	public final void setResponseBytes(long connectionID, byte[] response, String contentType)
	{
		setResponseBytes(connectionID, response, contentType, SBStrUtils.EmptyString);
	}

	/**
	 * The byte overloads fill in empty content type and extra headers before reaching this one.
	 */
	public final void setResponseBytes(long connectionID, byte[] response, String contentType, String extraHeaders)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).setResponseBytes(response, contentType, extraHeaders);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	public final void setResponseStream(long connectionID, TElStream response, boolean ownsData)
	{
		setResponseStream(connectionID, response, ownsData, SBStrUtils.EmptyString);
	}

	public final void setResponseStream(long connectionID, TElStream response, boolean ownsData, String contentType)
	{
		setResponseStream(connectionID, response, ownsData, contentType, SBStrUtils.EmptyString);
	}

	/**
	 * ownsData is passed through to the connection, which decides whether to free the stream after
	 * sending.
	 */
	public final void setResponseStream(long connectionID, TElStream response, boolean ownsData, String contentType, String extraHeaders)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).setResponseStream(response, ownsData, contentType, extraHeaders);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	/**
	 * The status code is passed through without range checks here.
	 */
	public final void setResponseStatus(long connectionID, int responseCode)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).setResponseStatus(responseCode);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	public final void setRequestFilter(String request)
	{
		setRequestFilter(-1, request);
	}

	/**
	 * A negative ID sets the server-wide filter without the lock; any other ID must name a live
	 * connection, or getConnection throws.
	 */
	public final void setRequestFilter(long connectionID, String request)
	{
		if (connectionID >= 0)
		{
			FConnectionsAccess.waitToWrite();
			try
			{
				getConnection(connectionID).setRequestFilter(request);
			}
			finally
			{
				FConnectionsAccess.done();
			}
		}
		else
		{
			FRequestFilter = request;
		}
	}

	public final void setResponseString(long connectionID, String response)
	{
		setResponseString(connectionID, response, SBStrUtils.EmptyString);
	}

	public final void setResponseFile(long connectionID, String response)
	{
		setResponseFile(connectionID, response, SBStrUtils.EmptyString);
	}

	/**
	 * All WebSocket sends hold the write side of FConnectionsAccess, so they do not overlap with
	 * other calls that take that lock.
	 */
	public final void sendWSData(long connectionID, byte[] data)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).sendWSData(data);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	public final void sendWSData(long connectionID, TElStream contentStream)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).sendWSData(contentStream);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	public final void sendWSText(long connectionID, String data)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).sendWSText(data);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	public final void sendWSPing(long connectionID)
	{
		FConnectionsAccess.waitToWrite();
		try
		{
			getConnection(connectionID).sendWSPing();
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getAllowCustomRequests()
	 {
		return FAllowCustomRequests;
	}

	public boolean getAllowKeepAlive()
	 {
		return FAllowKeepAlive;
	}

	public boolean getAllowOptionsResponseWithoutAuth()
	 {
		return FAllowOptionsResponseWithoutAuth;
	}

	public boolean getAllowWebSockets()
	 {
		return FAllowWebSockets;
	}

	public boolean getAuthBasic()
	 {
		return FAuthBasic;
	}

	public boolean getAuthDigest()
	 {
		return FAuthDigest;
	}

	public int getAuthDigestExpire()
	 {
		return FAuthDigestExpire;
	}

	public String getAuthRealm()
	 {
		return FAuthRealm;
	}

	public boolean getCloseConnectionOnUnauthorizedData()
	 {
		return FCloseConnectionOnUnauthorizedData;
	}

	public int getCompressionLevel()
	 {
		return FCompressionLevel;
	}

	public String getHomePage()
	 {
		return FHomePage;
	}

	/**
	 * Event getters return a deep copy, so changing the returned object does not change the stored
	 * handler.
	 */
	public TSBSimpleHTTPSServerAuthAttemptEvent getOnAuthAttempt()
	{
		TSBSimpleHTTPSServerAuthAttemptEvent tempVar = new TSBSimpleHTTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBSimpleHTTPSServerFileErrorEvent getOnFileError()
	{
					TSBSimpleHTTPSServerFileErrorEvent tempVar = new TSBSimpleHTTPSServerFileErrorEvent();
		FOnFileError.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBSimpleHTTPSServerPreparedHeadersEvent getOnPreparedHeaders()
	{
					TSBSimpleHTTPSServerPreparedHeadersEvent tempVar = new TSBSimpleHTTPSServerPreparedHeadersEvent();
		FOnPreparedHeaders.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBSimpleHTTPSServerRequestEvent getOnRequest()
	{
					TSBSimpleHTTPSServerRequestEvent tempVar = new TSBSimpleHTTPSServerRequestEvent();
		FOnRequest.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBSimpleHTTPSWSBinaryDataEvent getOnWebSocketBinaryData()
	{
					TSBSimpleHTTPSWSBinaryDataEvent tempVar = new TSBSimpleHTTPSWSBinaryDataEvent();
		FOnWebSocketBinaryData.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBSimpleHTTPSWSCloseConnectionEvent getOnWebSocketCloseConnection()
	{
					TSBSimpleHTTPSWSCloseConnectionEvent tempVar = new TSBSimpleHTTPSWSCloseConnectionEvent();
		FOnWebSocketCloseConnection.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBSimpleHTTPSWSPongEvent getOnWebSocketPong()
	{
					TSBSimpleHTTPSWSPongEvent tempVar = new TSBSimpleHTTPSWSPongEvent();
		FOnWebSocketPong.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TSBSimpleHTTPSWSTextDataEvent getOnWebSocketTextData()
	{
					TSBSimpleHTTPSWSTextDataEvent tempVar = new TSBSimpleHTTPSWSTextDataEvent();
		FOnWebSocketTextData.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public boolean getSendForbiddenAuto()
	 {
		return FSendForbiddenAuto;
	}

	public String getTempDir()
	 {
		return FTempDir;
	}

	public boolean getUseChunkedTransfer()
	 {
		return FUseChunkedTransfer;
	}

	public boolean getUseCompression()
	 {
		return FUseCompression;
	}

	public TElHTTPSUsers getUsers()
	 {
		return FUsers;
	}

	public void setAllowCustomRequests(boolean value)
	 {
		FAllowCustomRequests = value;
	}

	public void setAllowKeepAlive(boolean value)
	 {
		FAllowKeepAlive = value;
	}

	public void setAllowOptionsResponseWithoutAuth(boolean value)
	 {
		FAllowOptionsResponseWithoutAuth = value;
	}

	public void setAllowWebSockets(boolean value)
	 {
		FAllowWebSockets = value;
	}

	public void setAuthBasic(boolean value)
	 {
		FAuthBasic = value;
	}

	public void setAuthDigest(boolean value)
	 {
		FAuthDigest = value;
	}

	public void setAuthDigestExpire(int value)
	 {
		FAuthDigestExpire = value;
	}

	/**
	 * Also pushes the realm into the user list so both hold the same value.
	 */
	public void setAuthRealm(String value)
	 {
		FAuthRealm = value;
		FUsers.setAuthRealm(value);
	}

	public void setCloseConnectionOnUnauthorizedData(boolean value)
	 {
		FCloseConnectionOnUnauthorizedData = value;
	}

	public void setCompressionLevel(int value)
	 {
		// Stored as given; no range check is applied here.
		FCompressionLevel = value;
	}

	public void setHomePage(String value)
	 {
		FHomePage = value;
	}

	/**
	 * Event setters copy the given handler into the stored field, so later changes to the argument
	 * have no effect.
	 */
	public void setOnAuthAttempt(TSBSimpleHTTPSServerAuthAttemptEvent value)
	 {
		value.fpcDeepCopy(FOnAuthAttempt);
	}

	public void setOnFileError(TSBSimpleHTTPSServerFileErrorEvent value)
	 {
		value.fpcDeepCopy(FOnFileError);
	}

	public void setOnPreparedHeaders(TSBSimpleHTTPSServerPreparedHeadersEvent value)
	 {
		value.fpcDeepCopy(FOnPreparedHeaders);
	}

	public void setOnRequest(TSBSimpleHTTPSServerRequestEvent value)
	 {
		value.fpcDeepCopy(FOnRequest);
	}

	public void setOnWebSocketBinaryData(TSBSimpleHTTPSWSBinaryDataEvent value)
	 {
		value.fpcDeepCopy(FOnWebSocketBinaryData);
	}

	public void setOnWebSocketCloseConnection(TSBSimpleHTTPSWSCloseConnectionEvent value)
	 {
		value.fpcDeepCopy(FOnWebSocketCloseConnection);
	}

	public void setOnWebSocketPong(TSBSimpleHTTPSWSPongEvent value)
	 {
		value.fpcDeepCopy(FOnWebSocketPong);
	}

	public void setOnWebSocketTextData(TSBSimpleHTTPSWSTextDataEvent value)
	 {
		value.fpcDeepCopy(FOnWebSocketTextData);
	}

	public void setSendForbiddenAuto(boolean value)
	 {
		FSendForbiddenAuto = value;
	}

	/**
	 * Stored as given; the path is not checked or given a trailing separator here.
	 */
	public void setTempDir(String value)
	 {
		FTempDir = value;
	}

	public void setUseChunkedTransfer(boolean value)
	 {
		FUseChunkedTransfer = value;
	}

	public void setUseCompression(boolean value)
	 {
		FUseCompression = value;
	}
}
