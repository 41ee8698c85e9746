/*
 * Runs one WebDAV connection for a TElSimpleWebDAVServer owner. createTransport builds a
 * TElWebDAVServer, and setup copies the owner's TLS, authentication and WebDAV settings into it
 * and binds its events to the do* methods here. Most of those methods forward to the owner's
 * matching event when one is assigned. The authentication handlers look users up in the owner's
 * user list and record the accepted name in FUsername, which doQueryQuota later passes on. When
 * FSocket is null the thread serves one in-memory request instead: processGenericRequest fills the
 * FGeneric* fields and then resumes and joins the thread, doSrvReceive feeds the request from
 * those fields, and doSrvSend collects the response, dropping its header in the stream variant.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.HTTPServer.TElHTTPSUser;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSimpleSSLServerThread;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

/**
 * Every handler and setup cast FOwner through getOwner_2, so this thread must be owned by a
 * TElSimpleWebDAVServer.
 */
public class TElSimpleWebDAVServerThread extends TElSimpleSSLServerThread 
{
	static {
		TElSimpleWebDAVServerThread.fpc_init_typed_consts_helper();
	}
	
	/**
	 * Request bytes fed to the transport when there is no socket. In stream mode these are the
	 * bytes of the input string, which are read before anything from FGenericInputStream.
	 */
	byte[] FGenericInput;

	/**
	 * Next unread position in FGenericInput. doSrvReceive advances it and canReceive compares it
	 * with the array length.
	 */
	int FGenericInputIndex;

	/**
	 * Progress through the response header terminator, kept across doSrvSend calls: 0 none, 1
	 * after CR, 2 after CR LF, 3 after CR LF CR, and 4 once CR LF CR LF has passed and body bytes
	 * are being written.
	 */
	int FGenericOutputHeaderSkipped;

	/**
	 * True only for the stream overload of processGenericRequest. It makes canReceive consult
	 * FGenericInputStream and makes doSrvSend drop the response header.
	 */
	boolean FGenericStreamMode;

	/**
	 * Set by createTransport. setup dereferences it without a null check; getSSLServer checks it
	 * for null.
	 */
	TElWebDAVServer FServer;

	/**
	 * Set only when a basic or digest check ends valid, and never cleared in this class, so it
	 * carries over to later requests on the same thread.
	 */
	protected String FUsername;

	/**
	 * Only stored and returned by this class; nothing here reads it.
	 */
	int FUserStatusCode;

	/**
	 * Non-null only while doPreparedHeaders runs the owner's handler, so getResponseHeader sees
	 * headers only from inside that handler.
	 */
	TElStringList FResponseHeaders;

	/**
	 * Optional second input source, read once FGenericInput is used up; null in the byte-array
	 * overload.
	 */
	TElStream FGenericInputStream;

	/**
	 * Response sink when there is no socket. In the byte-array overload it is a TElMemoryStream
	 * created and released by processGenericRequest; in the stream overload it is the caller's
	 * stream.
	 */
	TElStream FGenericOutput;

	/**
	 * Without a socket, data is available while FGenericInput has unread bytes. For example, a
	 * 10-byte input at index 10 gives false here, after which stream mode with an input stream
	 * compares the stream's size with its position. With a socket the inherited test decides.
	 */
	protected boolean canReceive() 
	{
		boolean result;
		if (FSocket == null) 
		{
			result = (FGenericInput != null ? FGenericInput.length : 0) > FGenericInputIndex;
			if (!result && FGenericStreamMode && FGenericInputStream != null) 
			{
				result = SBStreams.streamSize(FGenericInputStream) > SBStreams.streamPosition(FGenericInputStream);
			}
		}
		else 
		{
			result = super.canReceive();
		}
		return result;
	}
	
	protected void cleanup() 
	{
		super.cleanup();
	}
	
	/**
	 * Also stores the new transport in FServer, which is the field setup configures. A second call
	 * replaces the earlier FServer.
	 */
	protected TElTransportControlBase createTransport() 
	{
		FServer = new TElWebDAVServer();
		return FServer;
	}
	
	/**
	 * Returns null until createTransport has run; otherwise returns the SSL server inside the
	 * WebDAV transport's HTTPS server.
	 */
	public TElSSLServer getSSLServer()
	{
		return FServer == null ? null : FServer.FHTTPSServer.getSSLServer();
	}	
	
	/**
	 * Plain cast of FOwner. A different owner type throws ClassCastException, and a null owner
	 * throws NullPointerException, at the first handler or setup call.
	 */
	final TElSimpleWebDAVServer getOwner_2() 
	{
		return (TElSimpleWebDAVServer)FOwner;
	}

	public TElWebDAVServer getDAVServer() {
		return FServer;
	}

	public int getUserStatusCode() {
		return FUserStatusCode;
	}

	public String getUsername() {
		return FUsername;
	}

	public void setUserStatusCode(int statusCode) {
		FUserStatusCode = statusCode;
	}
	
	/**
	 * Outside doPreparedHeaders FResponseHeaders is null, so this returns the empty string. Inside
	 * it, an empty name yields the whole header text and any other name yields the value from
	 * TElHTTPUtils.getHeaderByName.
	 */
	public final String getResponseHeader(String name)
	{
		return FResponseHeaders != null ? SBStrUtils.stringIsEmpty(name) ? FResponseHeaders.getText() : 
		TElHTTPUtils.getHeaderByName(FResponseHeaders, name) : 
		SBStrUtils.EmptyString;
	}	
	
	/**
	 * Reads what remains of FGenericOutput. After the byte-array overload returns, the field holds
	 * whatever freeAndNil left there, so in that mode use the overload's return value instead.
	 */
	public final byte[] getGenericOutput()
	{
		return FGenericOutput != null ? SBStreams.streamReadAll(FGenericOutput) : SBUtils.emptyArray();
	}	
	
	/**
	 * Byte-array mode: the whole request comes from input, and the full response, header included,
	 * is gathered in a fresh memory stream. The thread is resumed and joined, so the caller blocks
	 * until processing ends; a terminated thread yields an empty array. The memory stream is
	 * released in finally even if reading it fails.
	 */
	public final byte[] processGenericRequest(long timeout, byte[] input) 
	{
		FGenericStreamMode = false;
		// Resetting the header state matters because it persists across doSrvSend calls, and a
		// value left from an earlier request would be reused.
		FGenericOutputHeaderSkipped = 0;
		FGenericInput = input;
		FGenericInputIndex = 0;
		FGenericInputStream = null;
		FGenericOutput = new TElMemoryStream();
		try
		{
			resume();
			waitFor();
			return !getTerminated() ? SBStreams.streamReadAll(FGenericOutput) : SBUtils.emptyArray();
		}
		finally 
		{
			// freeAndNil works on a one-element holder, and copying the holder back updates the
			// field with its result.
			Object[] outputRef = {FGenericOutput};
			SBUtils.freeAndNil(outputRef);
			FGenericOutput = (TElStream)(outputRef[0]);
		}
	}	
	
	/**
	 * Stream mode: input supplies the leading request bytes, and inputStream supplies the rest,
	 * read only after input is exhausted. The response goes to output with its header dropped by
	 * doSrvSend. The caller owns both streams, nothing is released here, and the call blocks in
	 * waitFor.
	 */
	public final void processGenericRequest(long timeout, String input, TElStream inputStream, TElStream output)
	{
		FGenericStreamMode = true;
		// A value of 4 left from an earlier request would let the new response header through to
		// output, so the header state starts again at 0.
		FGenericOutputHeaderSkipped = 0;
		FGenericInput = SBUtils.bytesOfString(input);
		FGenericInputIndex = 0;
		FGenericInputStream = inputStream;
		FGenericOutput = output;
		resume();
		waitFor();
	}	
	
	/**
	 * valid starts as "user found and password accepted". The owner's OnAuthAttempt then sees that
	 * verdict in valid and may change it, and only a final true records user_name in FUsername. A
	 * handler that sets true for an unknown name still gets that name recorded, since the lookup
	 * is not repeated.
	 */
	protected final void doVerifyUserAuthInfo(TObject sender, TElHTTPServerRequestParams requestParams, 
		TSBHTTPAuthMechanism auth_method, TSBString user_name, TSBString password, TSBBoolean valid) 
	{
		TElCustomUser user;
		user = getOwner_2().getUsers().findHTTPSUser(TSBString.assign(user_name));
		// fpcDeepCopy copies the new value into the caller's valid holder, so the transport reads
		// the result from the object it passed in.
		TSBBoolean.assign(user != null && user.isValidPassword(TSBString.assign(password))).fpcDeepCopy(valid);
		if (getOwner_2().getOnAuthAttempt().method.code != null) 
		{
			getOwner_2().getOnAuthAttempt().invoke(this, getConnectionId(), requestParams.getMethodStr(), 
				requestParams.getURL(), requestParams.getAuthMethod(), TSBString.assign(user_name), 
				TSBString.assign(password), valid);
		}
		if (TSBBoolean.assign(valid))
		{
			FUsername = TSBString.assign(user_name);
		}
	}	
	
	/**
	 * Anonymous requests are refused without raising OnAuthAttempt. For a named user, valid starts
	 * as whether the user exists and the owner's OnAuthAttempt may change it. ha1 is then filled
	 * only when valid stays true and the user exists, so a handler cannot accept an unknown digest
	 * user.
	 */
	protected final void doGetDigestAuthInfo(TObject sender, TElHTTPServerRequestParams requestParams, 
		String user_name, boolean is_anonymous, TSBString ha1, TSBBoolean valid) 
	{
		if (!is_anonymous) 
		{
			TElHTTPSUser user;
			user = getOwner_2().getUsers().findHTTPSUser(user_name);
			TSBBoolean.assign(user != null).fpcDeepCopy(valid);
			if (getOwner_2().getOnAuthAttempt().method.code != null) 
			{
				// The handler receives ha1 with the value the caller passed, before it is filled
				// below.
				getOwner_2().getOnAuthAttempt().invoke(this, getConnectionId(), requestParams.getMethodStr(), 
					requestParams.getURL(), requestParams.getAuthMethod(), user_name, TSBString.assign(ha1), valid);
			}
			if (!TSBBoolean.assign(valid) || user == null)
			{
				// If the handler rejects the attempt, or the user is unknown, the attempt is
				// refused and the stored HA1 is cleared.
				TSBBoolean.assign(false).fpcDeepCopy(valid);
				TSBString.assign("").fpcDeepCopy(ha1);
			}
			else 
			{
				// Here the user is known, so the stored HA1 is available.
				TSBString.assign(user.getPasswordHA1()).fpcDeepCopy(ha1);
				FUsername = user_name;
			}
		}
		else 
		{
			// ha1 is left as the caller passed it.
			TSBBoolean.assign(false).fpcDeepCopy(valid);
		}
	}	
	
	/**
	 * The defaults report the largest long as the quota and zero as available. A handler may
	 * overwrite both, and it receives FUsername from the last accepted basic or digest check on
	 * this thread.
	 */
	protected final void doQueryQuota(TObject sender, TSBLong quota, TSBLong quotaAvail) 
	{
		TSBLong.assign(Long.MAX_VALUE).fpcDeepCopy(quota);
		TSBLong.assign(0L).fpcDeepCopy(quotaAvail);
		if (getOwner_2().getOnQueryQuota().method.code != null) 
		{
			getOwner_2().getOnQueryQuota().invoke(this, getConnectionId(), FUsername, quota, quotaAvail);
		}
	}	
	
	/**
	 * allow, errorStatusCode and errorText are holders the owner's handler may change; with no
	 * handler they stay as the transport passed them. This handler, like the auth, quota and
	 * header handlers, passes getConnectionId; most resource handlers below do not.
	 */
	protected final void doBeforeRequest(TObject sender, TElHTTPServerRequestParams requestParams, 
		TSBBoolean allow, TSBInteger errorStatusCode, TSBString errorText)
	{
		if (getOwner_2().getOnBeforeRequest().method.code != null) 
		{
			getOwner_2().getOnBeforeRequest().invoke(this, getConnectionId(), requestParams, allow, errorStatusCode, errorText);
		}
	}	
	
	/**
	 * The custom-request, lock, collection, calendar, rename, copy, remove, download, upload and
	 * property handlers below share one shape. Each forwards its arguments to the owner's event of
	 * the same name when that event's code is set; otherwise statusCode and any other holders are
	 * left untouched.
	 */
	protected final void doBeforeCustomRequest(TObject sender, String method, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeCustomRequest().method.code != null)
		{
			getOwner_2().getOnBeforeCustomRequest().invoke(this, method, url, statusCode);
		}
	}	
	
	protected final void doCustomRequest(TObject sender, String method, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnCustomRequest().method.code != null)
		{
			getOwner_2().getOnCustomRequest().invoke(this, method, url, statusCode);
		}
	}	
	
	protected final void doAfterCustomRequest(TObject sender, String method, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterCustomRequest().method.code != null)
		{
			getOwner_2().getOnAfterCustomRequest().invoke(this, method, url, statusCode);
		}
	}	
	
	protected final void doBeforeLockResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeLockResource().method.code != null) 
		{
			getOwner_2().getOnBeforeLockResource().invoke(this, name, statusCode);
		}
	}	
	
	/**
	 * scope, depth, timeout and the token holder go to the handler unchanged; with no handler the
	 * token holder keeps the caller's value.
	 */
	protected final void doLockResource(TObject sender, String name, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, long timeout,
		TSBString token)
	{
		if (getOwner_2().getOnLockResource().method.code != null) 
		{
			getOwner_2().getOnLockResource().invoke(this, name, owner, scope, depth, timeout, token);
		}
	}	
	
	/**
	 * Publishes headers to getResponseHeader only while the handler runs. The finally block clears
	 * the field even if the handler throws, so getResponseHeader called outside the handler
	 * returns the empty string.
	 */
	protected final void doPreparedHeaders(TObject sender, TElStringList headers)
	{
		FResponseHeaders = headers;
		try 
		{
			if (getOwner_2().getOnPreparedHeaders().method.code != null) 
			{
				getOwner_2().getOnPreparedHeaders().invoke(this, getConnectionId(), headers);
			}
		}
		finally 
		{
			FResponseHeaders = null;
		}
	}	
	
	protected final void doAfterLockResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterLockResource().method.code != null) 
		{
			getOwner_2().getOnAfterLockResource().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doBeforeRefreshLock(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeRefreshLock().method.code != null) 
		{
			getOwner_2().getOnBeforeRefreshLock().invoke(this, name, statusCode);
		}
	}	
	
	/**
	 * success is a holder passed straight to the handler; without a handler it stays as the caller
	 * set it.
	 */
	protected final void doRefreshLock(TObject sender, String name, String lockToken, long timeout, TSBBoolean success)
	{
		if (getOwner_2().getOnRefreshLock().method.code != null) 
		{
			getOwner_2().getOnRefreshLock().invoke(this, name, lockToken, timeout, success);
		}
	}	
	
	protected final void doAfterRefreshLock(TObject sender, String name, TSBInteger statusCode) 
	{
		if (getOwner_2().getOnAfterRefreshLock().method.code != null) 
		{
			getOwner_2().getOnAfterRefreshLock().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doBeforeUnlockResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeUnlockResource().method.code != null) 
		{
			getOwner_2().getOnBeforeUnlockResource().invoke(this, name, statusCode);
		}
	}	
	
	/**
	 * As with refresh, success and the lock token go to the handler as given, and success is
	 * unchanged when no handler is assigned.
	 */
	protected final void doUnlockResource(TObject sender, String name, String lockToken, TSBBoolean success)
	{
		if (getOwner_2().getOnUnlockResource().method.code != null) 
		{
			getOwner_2().getOnUnlockResource().invoke(this, name, lockToken, success);
		}
	}	
	
	protected final void doAfterUnlockResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterUnlockResource().method.code != null) 
		{
			getOwner_2().getOnAfterUnlockResource().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doBeforeCreateCollection(TObject sender, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeCreateCollection().method.code != null) 
		{
			getOwner_2().getOnBeforeCreateCollection().invoke(this, url, statusCode);
		}
	}	
	
	protected final void doCreateCollection(TObject sender, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnCreateCollection().method.code != null) 
		{
			getOwner_2().getOnCreateCollection().invoke(this, url, statusCode);
		}
	}	
	
	protected final void doAfterCreateCollection(TObject sender, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterCreateCollection().method.code != null) 
		{
			getOwner_2().getOnAfterCreateCollection().invoke(this, url, statusCode);
		}
	}	
	
	protected final void doBeforeCreateCalendar(TObject sender, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeCreateCalendar().method.code != null) 
		{
			getOwner_2().getOnBeforeCreateCalendar().invoke(this, url, statusCode);
		}
	}	
	
	protected final void doCreateCalendar(TObject sender, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnCreateCalendar().method.code != null) 
		{
			getOwner_2().getOnCreateCalendar().invoke(this, url, statusCode);
		}
	}	
	
	protected final void doAfterCreateCalendar(TObject sender, String url, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterCreateCalendar().method.code != null) 
		{
			getOwner_2().getOnAfterCreateCalendar().invoke(this, url, statusCode);
		}
	}	
	
	protected final void doBeforeRenameResource(TObject sender, String sourceUrl, String destinationUrl, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeRenameResource().method.code != null)
		{
			getOwner_2().getOnBeforeRenameResource().invoke(this, sourceUrl, destinationUrl, statusCode);
		}
	}	
	
	/**
	 * overwrite is passed by value; statusCode is the only holder the handler can use to report
	 * back.
	 */
	protected final void doRenameResource(TObject sender, String sourceUrl, String destinationUrl, boolean overwrite, TSBInteger statusCode)
	{
		if (getOwner_2().getOnRenameResource().method.code != null) 
		{
			getOwner_2().getOnRenameResource().invoke(this, sourceUrl, destinationUrl, overwrite, statusCode);
		}
	}	
	
	/**
	 * Without a socket, copies up to Size bytes, first from FGenericInput and only when that is
	 * used up from FGenericInputStream, so one call never mixes the two sources. For example, 10
	 * input bytes at index 8 with Size 4 give 2 bytes and index 10; the next call then reads the
	 * smaller of 4 and the bytes left in the stream. Received stays 0 when both sources are empty.
	 */
	protected void doSrvReceive(TObject sender, byte[] Buffer, int Size, TSBInteger Received)
	{
		long avail = 0;
		long bytes = 0;
		if (FSocket == null) 
		{
			Received.value = 0;
			avail = (FGenericInput != null ? FGenericInput.length : 0) - FGenericInputIndex;
			if (avail <= 0) 
			{
				if (FGenericInputStream != null) 
				{
					// avail is recomputed from the stream; for example, size 100 at position 96
					// leaves 4.
					avail = SBStreams.streamSize(FGenericInputStream) - SBStreams.streamPosition(FGenericInputStream);
					if (avail != 0) 
					{
						// The smaller of Size and avail is computed as a long and cast to int,
						// which fits here because it is at most Size.
						bytes = Size < avail ? Size : avail;
						{
							// streamRead takes a one-element array holder, so Buffer is wrapped in
							// one to read into it from offset 0.
							byte[][] b = new byte[1][];
							system.fpc_initialize_array_dynarr(b, 0);
							b[0] = Buffer;
							SBStreams.streamRead(FGenericInputStream, b, 0, (int)bytes);
							Buffer = b[0];
						}
						Received.value = (int)bytes;
					}
				}
			}
			else 
			{
				// The copy goes to Buffer offset 0, and the index moves by the same count, so the
				// next call resumes where this one stopped.
				bytes = (Size < avail ? Size : avail);
				SBBufferUtils.sbMove(FGenericInput, FGenericInputIndex, Buffer, 0, (int)bytes);
				Received.value = (int)bytes;
				FGenericInputIndex += (int)bytes;
			}
		}
		else 
		{
			/*inherited */super.doSrvReceive(sender, Buffer, Size, Received);
		}
	}	
	
	/**
	 * Without a socket, byte-array mode or an already finished header writes each buffer whole to
	 * FGenericOutput. Otherwise the bytes are scanned with FGenericOutputHeaderSkipped, which
	 * survives between calls, so a CR LF CR LF split across two sends is still found. For example,
	 * 'HTTP/1.1 200 OK' followed by CR LF CR LF and 'abc' reaches state 4 at index 18, and the 3
	 * bytes from index 19 are written.
	 */
	protected void doSrvSend(TObject sender, byte[] Buffer)
	{
		int p = 0;
		int i = 0;
		int cnt = 0;
		if (FSocket == null) 
		{
			if (!FGenericStreamMode || FGenericOutputHeaderSkipped == 4) 
			{
				SBStreams.streamWrite(FGenericOutput, Buffer);
			}
			else 
			{
				// skip the response header up to the first CRLFCRLF, then write the body
				cnt = (Buffer != null ? Buffer.length : 0) - 1;
				i = 0;
				p = -1;
				if (cnt >= 0) 
				{
					do 
					{
						p++;
						byte b = Buffer[p];
						if (FGenericOutputHeaderSkipped >= 0) 
						{
							switch (FGenericOutputHeaderSkipped) 
							{
								case 0:
									if (b == (byte) 0x0D)
										FGenericOutputHeaderSkipped = 1;
									break;
								case 1:
									switch (b) 
									{
										case (byte) 0x0A:
											FGenericOutputHeaderSkipped++;
											break;
										// A second CR keeps state 1, since that CR may still start
										// the terminator.
										case (byte) 0x0D:
											break;
										default:
											FGenericOutputHeaderSkipped = 0;
									}
									break;
								case 2:
									if (b == (byte) 0x0D)
										FGenericOutputHeaderSkipped++;
									else 
									{
										FGenericOutputHeaderSkipped = 0;
									}
									break;
								case 3:
									if (b == (byte) 0x0A)
									{
										FGenericOutputHeaderSkipped++;
										// i marks the first body byte in this buffer, just past
										// the final LF.
										i = p + 1;
									}
									else if (b == (byte) 0x0D)
										FGenericOutputHeaderSkipped = 1;
									else
										FGenericOutputHeaderSkipped = 0;
									break;
							}   				
						}
					} 
					while (!(FGenericOutputHeaderSkipped == 4 || p >= cnt));
				}
				// cnt + 1 == i means the terminator ended exactly at the buffer's end, so there is
				// no body byte to write from this buffer.
				if (FGenericOutputHeaderSkipped == 4 && cnt + 1 != i) 
				{
					SBStreams.streamWrite(FGenericOutput, Buffer, i, cnt + 1 - i);
				}
			}
		}
		else 
		{
			super.doSrvSend(sender, Buffer);
		}
	}	
	
	/**
	 * Rename, copy and remove follow the shared forwarding shape. Copy also hands depth and
	 * overwrite to the handler by value.
	 */
	protected final void doAfterRenameResource(TObject sender, String sourceUrl, String destinationUrl, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterRenameResource().method.code != null)
		{
			getOwner_2().getOnAfterRenameResource().invoke(this, sourceUrl, destinationUrl, statusCode);
		}
	}	
	
	protected final void doBeforeCopyResource(TObject sender, String sourceUrl, String destinationUrl, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeCopyResource().method.code != null)
		{
			getOwner_2().getOnBeforeCopyResource().invoke(this, sourceUrl, destinationUrl, statusCode);
		}
	}	
	
	protected final void doCopyResource(TObject sender, String sourceUrl, String destinationUrl, boolean overwrite, TSBWebDAVDepth depth, TSBInteger statusCode)
	{
		if (getOwner_2().getOnCopyResource().method.code != null)
		{
			getOwner_2().getOnCopyResource().invoke(this, sourceUrl, destinationUrl, overwrite, depth, statusCode);
		}
	}	
	
	protected final void doAfterCopyResource(TObject sender, String sourceUrl, String destinationUrl, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterCopyResource().method.code != null)
		{
			getOwner_2().getOnAfterCopyResource().invoke(this, sourceUrl, destinationUrl, statusCode);
		}
	}	
	
	protected final void doBeforeRemoveResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeRemoveResource().method.code != null) 
		{
			getOwner_2().getOnBeforeRemoveResource().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doRemoveResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnRemoveResource().method.code != null)
		{
			getOwner_2().getOnRemoveResource().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doAfterRemoveResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterRemoveResource().method.code != null) 
		{
			getOwner_2().getOnAfterRemoveResource().invoke(this, name, statusCode);
		}
	}	
	
	/**
	 * Unlike the other download handlers, name arrives as a TSBString holder and is forwarded as
	 * that same holder.
	 */
	protected final void doBeforeDownloadResource(TObject sender, TSBString name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeDownloadResource().method.code != null) 
		{
			getOwner_2().getOnBeforeDownloadResource().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doDownloadResource(TObject sender, String name, long offset, TSBInteger statusCode)
	{
		if (getOwner_2().getOnDownloadResource().method.code != null) 
		{
			getOwner_2().getOnDownloadResource().invoke(this, name, offset, statusCode);
		}
	}	
	
	/**
	 * buffer, desiredBytes and the actualBytes and statusCode holders go to the handler unchanged;
	 * with no handler actualBytes keeps the caller's value.
	 */
	protected final void doReadResource(TObject sender, byte[] buffer, int desiredBytes, TSBInteger actualBytes, TSBInteger statusCode)
	{
		if (getOwner_2().getOnReadResource().method.code != null) 
		{
			getOwner_2().getOnReadResource().invoke(this, buffer, desiredBytes, actualBytes, statusCode);
		}
	}	
	
	protected final void doDownloadResourceCompleted(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnDownloadResourceCompleted().method.code != null) 
		{
			getOwner_2().getOnDownloadResourceCompleted().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doAfterDownloadResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterDownloadResource().method.code != null) 
		{
			getOwner_2().getOnAfterDownloadResource().invoke(this, name, statusCode);
		}
	}	
	
	/**
	 * As with download, name arrives as a TSBString holder and is forwarded as that holder.
	 */
	protected final void doBeforeUploadResource(TObject sender, TSBString name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeUploadResource().method.code != null) 
		{
			getOwner_2().getOnBeforeUploadResource().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doUploadResource(TObject sender, String name, long offset, int contentLength, TSBInteger statusCode)
	{
		if (getOwner_2().getOnUploadResource().method.code != null) 
		{
			getOwner_2().getOnUploadResource().invoke(this, name, offset, contentLength, statusCode);
		}
	}	
	
	/**
	 * data goes to the handler as is; only statusCode can carry a result back.
	 */
	protected final void doWriteResource(TObject sender, byte[] data, TSBInteger statusCode)
	{
		if (getOwner_2().getOnWriteResource().method.code != null) 
		{
			getOwner_2().getOnWriteResource().invoke(this, data, statusCode);
		}
	}	
	
	protected final void doUploadResourceCompleted(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnUploadResourceCompleted().method.code != null) 
		{
			getOwner_2().getOnUploadResourceCompleted().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doAfterUploadResource(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterUploadResource().method.code != null) 
		{
			getOwner_2().getOnAfterUploadResource().invoke(this, name, statusCode);
		}
	}	
	
	/**
	 * subresources is the caller's list object, so any entries the handler adds end up in the
	 * caller's list; nothing here adds entries itself.
	 */
	protected final void doListSubresources(TObject sender, String name, boolean recursive, TElStringList subresources, TSBInteger statusCode)
	{
		if (getOwner_2().getOnListSubresources().method.code != null) 
		{
			getOwner_2().getOnListSubresources().invoke(this, name, recursive, subresources, statusCode);
		}
	}	
	
	/**
	 * propertyTags is likewise the caller's list object, passed to the handler without being
	 * copied.
	 */
	protected final void doListProperties(TObject sender, String name, TElStringList propertyTags)
	{
		if (getOwner_2().getOnListProperties().method.code != null) 
		{
			getOwner_2().getOnListProperties().invoke(this, name, propertyTags);
		}
	}	
	
	protected final void doBeforeWriteProperties(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnBeforeWriteProperties().method.code != null) 
		{
			getOwner_2().getOnBeforeWriteProperties().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doWriteProperty(TObject sender, String name, String ns, String propertyName, String propertyValue, TSBInteger statusCode)
	{
		if (getOwner_2().getOnWriteProperty().method.code != null) 
		{
			getOwner_2().getOnWriteProperty().invoke(this, name, ns, propertyName, propertyValue, statusCode);
		}
	}	
	
	protected final void doAfterWriteProperties(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterWriteProperties().method.code != null) 
		{
			getOwner_2().getOnAfterWriteProperties().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doBeforeReadProperties(TObject sender, String name, TSBInteger statusCode) 
	{
		if (getOwner_2().getOnBeforeReadProperties().method.code != null) 
		{
			getOwner_2().getOnBeforeReadProperties().invoke(this, name, statusCode);
		}
	}	
	
	/**
	 * propertyValue is a holder, so a value the handler places in it reaches the caller; with no
	 * handler it is untouched.
	 */
	protected final void doReadProperty(TObject sender, String name, String ns, String propertyName, TSBString  propertyValue, 
		TSBInteger statusCode)
	{
		if (getOwner_2().getOnReadProperty().method.code != null) 
		{
			getOwner_2().getOnReadProperty().invoke(this, name, ns, propertyName, propertyValue, statusCode);
		}
	}	
	
	protected final void doAfterReadProperties(TObject sender, String name, TSBInteger statusCode)
	{
		if (getOwner_2().getOnAfterReadProperties().method.code != null)
		{
			getOwner_2().getOnAfterReadProperties().invoke(this, name, statusCode);
		}
	}	
	
	protected final void doRemoveProperty(TObject sender, String name, String ns, String propertyName, TSBInteger statusCode)
	{
		if (getOwner_2().getOnRemoveProperty().method.code != null) 
		{
			getOwner_2().getOnRemoveProperty().invoke(this, name, ns, propertyName, statusCode);
		}
	}	
	
	/**
	 * Copies settings from the owner into the transport and binds every transport event to a
	 * method on this thread. It dereferences FServer, so createTransport must have run first. TLS
	 * options go to the inner TElSSLServer, while SSL mode, certificate storages and versions are
	 * set through FServer itself.
	 */
	protected void setup()
	{
		TElSSLServer control;
		try
		{
			// The transport's control chain is cast to TElSSLServer; any other control type throws
			// ClassCastException, which the catch below rethrows.
			control = (TElSSLServer)(FServer.getControl().getControl());
			control.setClientAuthentication(getOwner_2().getClientAuthentication());
			control.setAuthenticationLevel(getOwner_2().getAuthenticationLevel());
			control.setForceCertificateChain(getOwner_2().getForceCertificateChain());
			control.setIgnoreServerNameExtension(getOwner_2().getIgnoreServerNameExtension());
			control.setAllowPSKOnly(getOwner_2().getAllowPSKOnly());
			control.setForceFullAuthWithPSK(getOwner_2().getForceFullAuthWithPSK());
			control.setSessionTicketLifetime(getOwner_2().getSessionTicketLifetime());
			control.setKeyStorage(getOwner_2().getKeyStorage());
			control.setSessionPool(getOwner_2().getSessionPool());
			control.setOnlyWithExtendedMasterSecret(getOwner_2().getOnlyWithExtendedMasterSecret());
			control.configure(getOwner_2().getConfiguration());
			control.getExtensions().assign(getOwner_2().getExtensions());
			{
				// Copies cipher suite entries for indices 0 through 241 one at a time; the
				// do-while tests after the body, so index 241 is included.
				short _loop_var = 0;
				do 
				{
					control.setCipherSuite(_loop_var, getOwner_2().getCipherSuite(_loop_var));
				} 
				while (++_loop_var <= 241);
			}
			{
				// Curve entries are copied for indices 1 through 30; index 0 is not copied.
				int _loop_var = 1;
				do 
				{
					control.setECCurves(_loop_var, getOwner_2().getECCurves(_loop_var));
				} 
				while (++_loop_var <= 30);
			}
			{
				// Point entries are copied for indices 0 through 2.
				int _loop_var = 0;
				do 
				{
					control.setECPoints(_loop_var, getOwner_2().getECPoints(_loop_var));
				} 
				while (++_loop_var <= 2);
			}
			control.setECCurveType(getOwner_2().tElSimpleSSLServer$ECCurveType$public$getter$682());
			FServer.setSSLMode(getOwner_2().getUseTLS());
			FServer.setCertStorage(getOwner_2().getCertStorage());
			FServer.setClientCertStorage(getOwner_2().getClientCertStorage());
			FServer.setSSLVersions(getOwner_2().getVersions());
			FServer.getControl().setSSLOptions(getOwner_2().getOptions());
			FServer.getControl().setRenegotiationAttackPreventionMode(getOwner_2().getRenegotiationAttackPreventionMode());
			FServer.getControl().setAuthBasic(getOwner_2().getAuthBasic());
			FServer.getControl().setAuthDigest(getOwner_2().getAuthDigest());
			FServer.getControl().setAuthRealm(getOwner_2().getAuthRealm());
			FServer.getControl().setAuthDigestExpire(getOwner_2().getAuthDigestExpire());
			FServer.setDefaultLockTimeout(getOwner_2().getDefaultLockTimeout());
			FServer.setAllowInfinity(getOwner_2().getAllowInfinity());
			FServer.setPublishExclusiveLocks(getOwner_2().getPublishExclusiveLocks());
			FServer.setPublishSharedLocks(getOwner_2().getPublishSharedLocks());
			FServer.setDeleteWithProperties(getOwner_2().getDeleteWithProperties());
			FServer.setFileSystemAdapter(getOwner_2().currentFSAdapter());
			FServer.setGlobalLockList(getOwner_2().currentLockList());
			FServer.getControl().setSRPCredentialStore(getOwner_2().getSRPCredentialStore());
			// Each event object names a method on this thread together with its parameter types,
			// where Class.forName("[B") denotes byte[]. Renaming a do* method or changing its
			// parameters therefore requires changing the matching entry here too.
			FServer.getControl().setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{TObject.class, String.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B")}));
			FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[]{TObject.class, Class.forName("[B")}));
			FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
			FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[]{TObject.class}));
			FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[]{TObject.class, TSBCloseReason.class}));
			FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{TObject.class, int.class, boolean.class, boolean.class}));
			FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
			FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[]{TObject.class}));
			FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{TObject.class, TSBSSLExtensionDisposition.class}));
			FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{TObject.class, TSBSSLExtensionDisposition.class}));
			FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{TObject.class, Class.forName("[B"), TSBInteger.class}));
			FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{TObject.class, boolean.class, TSBBoolean.class}));
			FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{TObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));
			FServer.setOnGetUserDigestAuthInfo(new TSBGetUserDigestAuthInfoEvent(this, "doGetDigestAuthInfo", new Class[]{TObject.class, TElHTTPServerRequestParams.class, String.class, boolean.class, TSBString.class, TSBBoolean.class}));
			FServer.setOnVerifyUserAuthInfo(new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[]{TObject.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class}));
			FServer.setOnQueryQuota(new TSBWebDAVQueryQuotaEvent(this, "doQueryQuota", new Class[]{TObject.class, TSBLong.class, TSBLong.class}));
			FServer.setOnBeforeRequest(new TSBWebDAVBeforeRequestEvent(this, "doBeforeRequest", new Class[]{TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class, TSBInteger.class, TSBString.class}));
			// The headers event is set on the inner HTTPS server directly rather than on FServer.
			FServer.FHTTPSServer.setOnPreparedHeaders(new TSBHTTPHeadersEvent(this, "doPreparedHeaders", new Class[]{TObject.class, TElStringList.class}));
			FServer.setOnBeforeCustomRequest(new TSBWebDAVBeforeCustomRequestEvent(this, "doBeforeCustomRequest", new Class[]{TObject.class, String.class, String.class, TSBInteger.class}));
			FServer.setOnCustomRequest(new TSBWebDAVCustomRequestEvent(this, "doCustomRequest", new Class[]{TObject.class, String.class, String.class, TSBInteger.class}));
			FServer.setOnAfterCustomRequest(new TSBWebDAVAfterCustomRequestEvent(this, "doAfterCustomRequest", new Class[]{TObject.class, String.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeLockResource(new TSBWebDAVBeforeLockResourceEvent(this, "doBeforeLockResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnLockResource(new TSBWebDAVLockResourceEvent(this, "doLockResource", new Class[]{TObject.class, String.class, String.class, TSBWebDAVLockScope.class, TSBWebDAVDepth.class, long.class, TSBString.class}));
			FServer.setOnAfterLockResource(new TSBWebDAVAfterLockResourceEvent(this, "doAfterLockResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeRefreshLock(new TSBWebDAVBeforeRefreshLockEvent(this, "doBeforeRefreshLock", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnRefreshLock(new TSBWebDAVRefreshLockEvent(this, "doRefreshLock", new Class[]{TObject.class, String.class, String.class, long.class, TSBBoolean.class}));
			FServer.setOnAfterRefreshLock(new TSBWebDAVAfterRefreshLockEvent(this, "doAfterRefreshLock", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeUnlockResource(new TSBWebDAVBeforeUnlockResourceEvent(this, "doBeforeUnlockResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnUnlockResource(new TSBWebDAVUnlockResourceEvent(this, "doUnlockResource", new Class[]{TObject.class, String.class, String.class, TSBBoolean.class}));
			FServer.setOnAfterUnlockResource(new TSBWebDAVAfterUnlockResourceEvent(this, "doAfterUnlockResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeCreateCollection(new TSBWebDAVBeforeCreateCollectionEvent(this, "doBeforeCreateCollection", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnCreateCollection(new TSBWebDAVCreateCollectionEvent(this, "doCreateCollection", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnAfterCreateCollection(new TSBWebDAVAfterCreateCollectionEvent(this, "doAfterCreateCollection", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeCreateCalendar(new TSBWebDAVBeforeCreateCalendarEvent(this, "doBeforeCreateCalendar", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnCreateCalendar(new TSBWebDAVCreateCalendarEvent(this, "doCreateCalendar", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnAfterCreateCalendar(new TSBWebDAVAfterCreateCalendarEvent(this, "doAfterCreateCalendar", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeRenameResource(new TSBWebDAVBeforeRenameResourceEvent(this, "doBeforeRenameResource", new Class[]{TObject.class, String.class, String.class, TSBInteger.class}));
			FServer.setOnRenameResource(new TSBWebDAVRenameResourceEvent(this, "doRenameResource", new Class[]{TObject.class, String.class, String.class, boolean.class, TSBInteger.class}));
			FServer.setOnAfterRenameResource(new TSBWebDAVAfterRenameResourceEvent(this, "doAfterRenameResource", new Class[]{TObject.class, String.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeCopyResource(new TSBWebDAVBeforeCopyResourceEvent(this, "doBeforeCopyResource", new Class[]{TObject.class, String.class, String.class, TSBInteger.class}));
			FServer.setOnCopyResource(new TSBWebDAVCopyResourceEvent(this, "doCopyResource", new Class[]{TObject.class, String.class, String.class, boolean.class, TSBWebDAVDepth.class, TSBInteger.class}));
			FServer.setOnAfterCopyResource(new TSBWebDAVAfterCopyResourceEvent(this, "doAfterCopyResource", new Class[]{TObject.class, String.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeRemoveResource(new TSBWebDAVBeforeRemoveResourceEvent(this, "doBeforeRemoveResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnRemoveResource(new TSBWebDAVRemoveResourceEvent(this, "doRemoveResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnAfterRemoveResource(new TSBWebDAVAfterRemoveResourceEvent(this, "doAfterRemoveResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeDownloadResource(new TSBWebDAVBeforeDownloadResourceEvent(this, "doBeforeDownloadResource", new Class[]{TObject.class, TSBString.class, TSBInteger.class}));
			FServer.setOnDownloadResource(new TSBWebDAVDownloadResourceEvent(this, "doDownloadResource", new Class[]{TObject.class, String.class, long.class, TSBInteger.class}));
			FServer.setOnReadResource(new TSBWebDAVReadResourceEvent(this, "doReadResource", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class, TSBInteger.class}));
			FServer.setOnDownloadResourceCompleted(new TSBWebDAVDownloadResourceCompletedEvent(this, "doDownloadResourceCompleted", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnAfterDownloadResource(new TSBWebDAVAfterDownloadResourceEvent(this, "doAfterDownloadResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeUploadResource(new TSBWebDAVBeforeUploadResourceEvent(this, "doBeforeUploadResource", new Class[]{TObject.class, TSBString.class, TSBInteger.class}));
			FServer.setOnUploadResource(new TSBWebDAVUploadResourceEvent(this, "doUploadResource", new Class[]{TObject.class, String.class, long.class, int.class, TSBInteger.class}));
			FServer.setOnWriteResource(new TSBWebDAVWriteResourceEvent(this, "doWriteResource", new Class[]{TObject.class, Class.forName("[B"), TSBInteger.class}));
			FServer.setOnUploadResourceCompleted(new TSBWebDAVUploadResourceCompletedEvent(this, "doUploadResourceCompleted", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnAfterUploadResource(new TSBWebDAVAfterUploadResourceEvent(this, "doAfterUploadResource", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnListSubresources(new TSBWebDAVListSubresourcesEvent(this, "doListSubresources", new Class[]{TObject.class, String.class, boolean.class, TElStringList.class, TSBInteger.class}));
			FServer.setOnListProperties(new TSBWebDAVListPropertiesEvent(this, "doListProperties", new Class[]{TObject.class, String.class, TElStringList.class}));
			FServer.setOnBeforeWriteProperties(new TSBWebDAVBeforeWritePropertiesEvent(this, "doBeforeWriteProperties", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnWriteProperty(new TSBWebDAVWritePropertyEvent(this, "doWriteProperty", new Class[]{TObject.class, String.class, String.class, String.class, String.class, TSBInteger.class}));
			FServer.setOnAfterWriteProperties(new TSBWebDAVAfterWritePropertiesEvent(this, "doAfterWriteProperties", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnBeforeReadProperties(new TSBWebDAVBeforeReadPropertiesEvent(this, "doBeforeReadProperties", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnReadProperty(new TSBWebDAVReadPropertyEvent(this, "doReadProperty", new Class[]{TObject.class, String.class, String.class, String.class, TSBString.class, TSBInteger.class}));
			FServer.setOnAfterReadProperties(new TSBWebDAVAfterReadPropertiesEvent(this, "doAfterReadProperties", new Class[]{TObject.class, String.class, TSBInteger.class}));
			FServer.setOnRemoveProperty(new TSBWebDAVRemovePropertyEvent(this, "doRemoveProperty", new Class[]{TObject.class, String.class, String.class, String.class, TSBInteger.class}));
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}	
	
	// rethrows any exception (e.g. from Class.forName) unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
	
	/**
	 * Gives the fields other code reads an empty or null start. The other FGeneric* fields and
	 * FServer keep Java defaults until processGenericRequest and createTransport set them.
	 */
	public TElSimpleWebDAVServerThread() {
		FUsername = SBStrUtils.EmptyString;
		FUserStatusCode = 0;
		FResponseHeaders = null;
		FGenericInputStream = null;
		FGenericOutput = null;
	}
	
	public void Destroy() {
		/*inherited */super.Destroy();
	}
	
	/**
	 * Only passes createSuspended on, so FUsername keeps the Java default of null here rather than
	 * the empty string.
	 */
	public TElSimpleWebDAVServerThread(boolean createSuspended)
	{
		super(createSuspended);
		
	}
	
	
	/**
	 * Binds create__fpcvirtualclassmethod__ through a VirtualCreateProcVar built against inst,
	 * copies it into pr and calls it with CreateSuspended, so the returned object is whatever that
	 * binding produces.
	 */
	public static TElSimpleWebDAVServerThread create(Class<? extends TElThread > inst,boolean CreateSuspended){
		VirtualCreateProcVar pr = new VirtualCreateProcVar();
		FpcBaseProcVarType __virtualCreate = new VirtualCreateProcVar(inst,"create__fpcvirtualclassmethod__", new Class[]{Class.class,boolean.class});
		__virtualCreate.fpcDeepCopy(pr);
		return pr.invoke(CreateSuspended);
	}
	
	/**
	 * Ignores inst and always builds this class with the given suspension flag.
	 */
	public static TElSimpleWebDAVServerThread create__fpcvirtualclassmethod__(Class<? extends TElThread > inst,boolean CreateSuspended){
		return new TElSimpleWebDAVServerThread(CreateSuspended);
	}
	/**
	 * Typed wrapper whose invoke passes CreateSuspended and casts the result to this class; a
	 * result of another type throws ClassCastException.
	 */
	private static final class VirtualCreateProcVar extends FpcBaseProcVarType{
		public VirtualCreateProcVar(){}
		public VirtualCreateProcVar(Object src, String code, Class<?>[] paramTypes){
			super(src, code, paramTypes);
		}
		public VirtualCreateProcVar(TMethod tmet){
			super(tmet);
		}
		public TElSimpleWebDAVServerThread invoke(boolean CreateSuspended){
			return(TElSimpleWebDAVServerThread) invokeObjectFunc(new Object[]{CreateSuspended});
		}
	}
	
	/**
	 * Has an empty body, so the static initializer that calls it does no further setup.
	 */
	public static void fpc_init_typed_consts_helper() {
			
	}
}
