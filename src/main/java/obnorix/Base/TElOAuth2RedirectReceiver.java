/*
 * Waits on a local socket for one HTTP request whose query string carries OAuth result parameters,
 * and extracts those parameters from the request line. activate binds and listens, and receive is
 * then polled. Each call accepts the connection, appends bytes to FBuffer and splits
 * CRLF-terminated lines into FHeader. An empty line ends the header: receive sets FDone, fires
 * OnComplete, writes the response page back and deactivates. The result getters return empty
 * values until FDone is set, then parse the first header line lazily and cache what they find.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElOAuth2RedirectReceiver extends TSBBaseObject
{
  /**
   * Handler fired once the header is complete; the getter and setter deep-copy it, so later
   * changes to a caller's object do not alter the stored handler.
   */
  protected TNotifyEvent FOnComplete = new TNotifyEvent();
  /**
   * Result fields start empty and are filled lazily by the getters from FHeader after FDone; reset
   * clears them.
   */
  protected String FAccessToken;
  protected String FAuthorizationCode;
  protected int FExpiresIn;
  protected String FScope;
  protected String FState;
  protected String FTokenType;

  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Invokes the handler only when a method is attached, so an unassigned OnComplete is simply
   * skipped.
   */
  protected void doComplete()
  {
    {
      TNotifyEvent event = FOnComplete;
      if (event.method.code != null)
      {
	event.invoke(this);
      }
    }  
  }

  // Internals
  protected byte FBuffer[] = new byte[0];
  /**
   * FBufferHead is the index of the first byte not yet split into a line, and FBufferTail is one
   * past the last received byte; they stay within 0 <= head <= tail <= FBuffer.length.
   */
  protected int FBufferHead;
  /**
   * Number of bytes allocated for FBuffer by activate, which also caps one header line; changing
   * it takes effect only on the next activate.
   */
  protected int FBufferSize;
  protected int FBufferTail;
  /**
   * Set when the blank line ending the header is seen; deactivate leaves it set, so the getters
   * still work after the socket is gone, and only reset clears it.
   */
  protected boolean FDone;
  /**
   * Null until activate; after a request, entry 0 holds the request line that the getters parse.
   */
  protected TElStringList FHeader = null;
  protected TElStringList FResponsePage = new TElStringList();
  protected TElSocket FSocket = null;
  protected int FSocketTimeout;
  protected boolean FUseIPv6;

  public int getBufferSize()
  { return FBufferSize; }

  public boolean getDone()
  { return FDone; }

  public TElStringList getHeader()
  { return FHeader; }

  public TNotifyEvent getOnComplete()
  { TNotifyEvent e = new TNotifyEvent(); FOnComplete.fpcDeepCopy(e); return e; }


  public TElStringList getReceivedHeaders()
  {
    return FHeader;
  }

  public TElStringList getResponsePage()
  {
    return FResponsePage;
  }

  public int getSocketTimeout()
  { return FSocketTimeout; }

  public boolean getUseIPv6()
  { return FUseIPv6; }

  
  public void setBufferSize(int value)
  { FBufferSize = value; }

  public void setOnComplete(TNotifyEvent value)
  { value.fpcDeepCopy(FOnComplete); }

  /**
   * Negative values are ignored and the previous timeout is kept.
   */
  public final void setSocketTimeout(int value)
  {
    if (value != FSocketTimeout && value >= 0)
      FSocketTimeout = value;
  }

  public void setUseIPv6(boolean value)
  { FUseIPv6 = value; }

  /**
   * Only the host and port of the parsed URL are used; a URL without a port yields 0, and the
   * receiver then binds to port 80.
   */
  public final void activate(String url)
  {
    String[] protocol = { SBStrUtils.EmptyString };
    String[] userName = { SBStrUtils.EmptyString };
    String[] password = { SBStrUtils.EmptyString };
    String[] host = { SBStrUtils.EmptyString };
    short[] port = { (short) 0 };
    String[] path = { SBStrUtils.EmptyString };
    String[] anchor = { SBStrUtils.EmptyString };
    String[] parameters = { SBStrUtils.EmptyString };

    SBStrUtils.parseURL(url, false, protocol, userName, password, host, port, path, anchor, parameters);

    // The port arrives as a signed short, so masking restores the unsigned value, e.g. 50000 is
    // stored as -15536 and comes back as 50000.
    int portNumber = port[0] & 0xFFFF;
    // Default to the HTTP port when the URL specifies none
    activate(host[0], (short) (portNumber == 0 ? 80 : portNumber));

    SBUtils.releaseString(protocol);
    SBUtils.releaseString(userName);
    SBUtils.releaseString(password);
    SBUtils.releaseString(host);
    SBUtils.releaseString(path);
    SBUtils.releaseString(anchor);
    SBUtils.releaseString(parameters);
  }

  /**
   * Any previous session is torn down and earlier results are cleared before a new socket is
   * created. A bind or listen failure closes and frees the socket before the exception propagates,
   * so getActive reports false afterwards.
   */
  public final void activate(String host, short port)
  {
    do {

      int portNumber = (int)((long) port & 0xFFFF);
      int r = -1;

      if (getActive()) deactivate();
      reset();

      FSocket = new TElSocket();

      try
      {
	FSocket.getListenBinding().setLocalIntfAddress( host);
	FSocket.getListenBinding().setPort( portNumber);
	FSocket.setUseIPv6( FUseIPv6);
	// bind and listen return 0 on success; any other value is reported as the error code.
	r = FSocket.bind();

	if (r != 0)
	{
	  throw new EElOAuth2RedirectReceiverError(174088,
	    "Redirect receiver cannot bind to %s:%d. Error: %d",
	    FSocket.getListenBinding().getLocalIntfAddress(),
	    FSocket.getListenBinding().getPort(),
	    r);
	}

	r = FSocket.listen();
	if (r != 0)
	{
	  throw new EElOAuth2RedirectReceiverError(174088,
	    "Redirect receiver cannot listen on %s:%d. Error: %d",
	    FSocket.getListenBinding().getLocalIntfAddress(),
	    FSocket.getListenBinding().getPort(),
	    r);
	}
      }
      catch (Throwable Ex)
      {
	// Closing and clearing the socket
	FSocket.close(true);
	// freeAndNil takes its target through a one-element array, and the field is read back from it
	// afterwards.
	Object[] socketRef = { FSocket };
	SBUtils.freeAndNil(socketRef);
	FSocket = (TElSocket) socketRef[0];
        throw Ex;
      }

      if (FHeader != null) FHeader.clear();
      else FHeader = new TElStringList();

      // A fresh buffer of FBufferSize bytes is allocated, and receive uses it as the window for
      // incoming header bytes.
      FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufferSize], false, true);
    } while ( false );
  }

  /**
   * Closes and frees the socket and drops the buffer, but keeps FHeader and the result fields so
   * the getters can still parse a completed request.
   */
  public final void deactivate()
  {
    do {
      if ( FSocket != null )
      {
	FSocket.close(true);
	Object[] socketRef = { FSocket };
	SBUtils.freeAndNil(socketRef);
	FSocket = (TElSocket) socketRef[0];
      }
      byte[][] bufferRef = { FBuffer };
      SBUtils.releaseArray(bufferRef);
      FBuffer = bufferRef[0];
      FBufferHead = 0;
      FBufferTail = 0;
    } while ( false );
  }

  /**
   * receive refuses to run unless this returns true.
   */
  public final boolean getActive()
  {
    // socket states 5 and 4: listening or connected
    return( FSocket != null && (FSocket.getState() == 5 || FSocket.getState() == 4));
  }

  /**
   * Parsing runs while the token is still empty, so if the request carried no access_token the
   * query is parsed again on every call.
   */
  public final String getAccessToken()
  {
    if (!FDone) return SBStrUtils.EmptyString;
    if (SBStrUtils.stringIsEmpty(FAccessToken)) parseImplicitResponse();
    return FAccessToken;
  }

  /**
   * Parses the request target on first use. For "GET /cb?code=a%2Bb&state=x HTTP/1.1" the
   * substring from position 5 up to the last space gives "/cb?code=a%2Bb&state=x". The leading
   * slash is prefixed with a host so the query can be split off, and the '?' is dropped. code is
   * then URL-decoded to "a+b".
   */
  public final String getAuthorizationCode()
  {
    if (!FDone) return SBStrUtils.EmptyString;
    if (SBStrUtils.stringIsEmpty(FAuthorizationCode) && FHeader != null)
    {
      String url;
      String queryString;
      String requestLine;
      // A completed exchange with no header lines cannot carry a result.
      if (FHeader.getCount() == 0) throw new EElOAuth2RedirectReceiverError("Incomplete HTTP header received");

      url = FHeader.getString(0);

      if (SBStrUtils.stringStartsWith(url, "GET ", true))
      {
	requestLine = url;
	url = SBStrUtils.stringTrim(
	    SBStrUtils.stringSubstring(requestLine, 5, SBStrUtils.stringLastIndexOf(requestLine, ' ') - 5));
      }


      if (SBStrUtils.stringStartsWith(url, "/"))
	url = "http://127.0.0.1" + url;

      queryString = SBOAuth2.getQueryFromURL(url);
      if (SBStrUtils.stringIsEmpty(queryString))
	throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No authorization result data");

      // Removing question mark from the beginning of the query
      queryString = SBStrUtils.stringRemove(queryString, 1, 1);

      // An error parameter takes precedence: the server's error, description, URI and state are
      // decoded and thrown instead of returning a code.
      if (!SBStrUtils.stringIsEmpty(SBOAuth2.getQueryParam(queryString, "error")))
	throw new EElOAuth2ServerError(
	    SBEncoding.urlDecode(SBOAuth2.getQueryParam(queryString, "error"), false),
	    SBEncoding.urlDecode(SBOAuth2.getQueryParam(queryString, "error_description"), true),
	    SBEncoding.urlDecode(SBOAuth2.getQueryParam(queryString, "error_uri"), false),
	    SBEncoding.urlDecode(SBOAuth2.getQueryParam(queryString, "state"), false));

      FAuthorizationCode = SBEncoding.urlDecode( SBOAuth2.getQueryParam(queryString, "code"), false);
    }
    return FAuthorizationCode;
  }

  /**
   * Returns 0 before completion, and also when expires_in is missing or not a number, because
   * strToIntDef falls back to 0.
   */
  public final int getExpiresIn()
  {
    if (!FDone) return 0;
    if (SBStrUtils.stringIsEmpty(FAccessToken)) parseImplicitResponse();
    return FExpiresIn;
  }

  public final String getScope()
  {
    if (!FDone) return SBStrUtils.EmptyString;
    if (SBStrUtils.stringIsEmpty(FAccessToken)) parseImplicitResponse();
    return FScope;
  }

  public final String getState()
  {
    if (!FDone) return SBStrUtils.EmptyString;
    if (SBStrUtils.stringIsEmpty(FAccessToken)) parseImplicitResponse();
    return FState;
  }

  /**
   * Unlike the other implicit getters, this one re-parses based on FTokenType itself rather than
   * on FAccessToken.
   */
  public final String getTokenType()
  {
    if (!FDone) return SBStrUtils.EmptyString;
    if (SBStrUtils.stringIsEmpty(FTokenType)) parseImplicitResponse();
    return FTokenType;
  }

  /**
   * Uses the same request-line extraction as getAuthorizationCode, but fills access_token, scope,
   * state, token_type and expires_in from the query. Every field is overwritten at once, and a
   * missing parameter becomes an empty string.
   */
  protected final void parseImplicitResponse()
  {
      String url;
      String queryString;
      String requestLine;

      if (FHeader == null || FHeader.getCount() == 0) throw new EElOAuth2RedirectReceiverError("Incomplete HTTP header received");

      url = FHeader.getString(0);

      if (SBStrUtils.stringStartsWith(url, "GET ", true))
      {
	requestLine = url;
	url = SBStrUtils.stringTrim(
	    SBStrUtils.stringSubstring(requestLine, 5, SBStrUtils.stringLastIndexOf(requestLine, ' ') - 5));
      }

      if (SBStrUtils.stringStartsWith(url, "/"))
	url = "http://127.0.0.1" + url;

      queryString = SBOAuth2.getQueryFromURL(url);
      if (SBStrUtils.stringIsEmpty(queryString))
	throw new EElOAuth2Error(174082, "Invalid OAuth response format: %s", "No authorization result data");

      // Removing question mark from the beginning of the query
      queryString = SBStrUtils.stringRemove(queryString, 1, 1);

      if (!SBStrUtils.stringIsEmpty(SBOAuth2.getQueryParam(queryString, "error")))
	throw new EElOAuth2ServerError(
	    SBEncoding.urlDecode(SBOAuth2.getQueryParam(queryString, "error"), false),
	    SBEncoding.urlDecode(SBOAuth2.getQueryParam(queryString, "error_description"), true),
	    SBEncoding.urlDecode(SBOAuth2.getQueryParam(queryString, "error_uri"), false),
	    SBEncoding.urlDecode(SBOAuth2.getQueryParam(queryString, "state"), false));

      FAccessToken = SBEncoding.urlDecode( SBOAuth2.getQueryParam(queryString, "access_token"), false);
      FScope = SBEncoding.urlDecode( SBOAuth2.getQueryParam(queryString, "scope"), false);
      FState = SBEncoding.urlDecode( SBOAuth2.getQueryParam(queryString, "state"), false);
      FTokenType = SBEncoding.urlDecode( SBOAuth2.getQueryParam(queryString, "token_type"), false);
      FExpiresIn = SBStrUtils.strToIntDef(SBEncoding.urlDecode( SBOAuth2.getQueryParam(queryString, "expires_in"), false), 0);
  }

  /**
   * Non-blocking poll: every socket check uses a zero timeout, and the method returns false
   * whenever nothing is ready. A later call resumes with the same connected socket and buffer. It
   * returns true only from the call that sees the blank line, and from every call after that,
   * since FDone short-circuits.
   */
  public final boolean receive()
  {
    byte received[] = new byte[0];
    int bytesRead;
    int r;

    boolean result = FDone;
    if (result) return result;

    if (!getActive())
	throw new EElOAuth2RedirectReceiverError("Redirect receiver is not active; call an Activate() method first");

    do {

      // state 5: listening, state 4: connected
      if (FSocket.getState() == 5)
      {
	// No pending connection yet; the method leaves and returns false.
	if (!FSocket.canAccept(0)) break;

	r = FSocket.accept(0);
	if (r != 0)
	{
	  throw new EElOAuth2RedirectReceiverError(174088, r,
	      "Redirect receiver cannot accept incoming connection. Error: %d", r);
	}
      }
      else if (FSocket.getState() != 4) break;

      receiveLoop:
      while( FSocket.canReceive(0) )
      {
	// The read size is the free space left after FBufferTail, so received data can never overrun
	// FBuffer.
	received = (byte[]) system.fpc_setlength_dynarr_generic(received,
	    new byte[(FBuffer == null ? 0 : FBuffer.length) - FBufferTail], false, true);

	byte[][] receivedRef = { received };
	int[] bytesReadRef = { 0 };
	r = FSocket.receive(receivedRef, received == null ? 0 : received.length, bytesReadRef);
	received = receivedRef[0];
	bytesRead = bytesReadRef[0];

	// Data is copied into FBuffer only on a successful read.
	if (r == 0 && bytesRead != 0)
	  SBBufferUtils.sbMove(received, 0, FBuffer, FBufferTail, bytesRead);

	byte[][] releaseRef = { received };
	SBUtils.releaseArray(releaseRef);
	received = releaseRef[0];

	if (r != 0)
	{
	  throw new EElOAuth2RedirectReceiverError(174088, r,
	     "Redirect receiver cannot receive data. Error: %d", r);

	}

	// canReceive reported data but none arrived, which means the peer closed before the blank line
	// ending the header.
	if (bytesRead == 0)
	{
	  throw new EElOAuth2RedirectReceiverError(174087, "Incomplete HTTP header received");
	}

	FBufferTail +=  bytesRead;

	int EOH;
	int head;
	int ll = FBuffer == null ? 0 : FBuffer.length;

	while (true)
	{
	  // Bytes past FBufferTail are always zero, so the search cannot match a stale CRLF beyond the
	  // received data.
	  EOH = SBStrUtils.sbPos("\r\n", FBuffer, FBufferHead);
	  if ( EOH >= 0 )
	  {
	    // A non-empty line is stored and the head skips it plus its CRLF. For "GET /cb?code=a
	    // HTTP/1.1\r\nHost: x\r\n\r\n", head goes 0 to 25 to 34. At 34 a CRLF starts right at the
	    // head, which is the blank line.
	    if (FBufferHead != EOH)
	    {
	      FHeader.add( SBUtils.stringOfBytes( SBStrUtils.sbCopy(FBuffer, FBufferHead, EOH - FBufferHead)));

	      FBufferHead = FBufferHead + ((EOH - FBufferHead) + 2);
	      continue;
	    }

	    // FDone is set before the handler runs, so the handler can already read the results; the
	    // page is sent before deactivate closes the socket.
	    FDone = true;
	    doComplete();

	    // Sending the page
	    sendResponse();

	    deactivate();

	    return true;
	  }

	  head = FBufferHead;
	  // With no CRLF in a buffer that is full from its start, no line can ever complete, e.g. a
	  // 10240-byte line in a 10240-byte buffer.
	  if ((head == 0) && ((FBuffer == null ? 0 : FBuffer.length) <= FBufferTail))
	  {
	    throw new EElOAuth2RedirectReceiverError(174087, "Too long HTTP header line received. Maximum allowed length is %d bytes",
	    FBuffer == null ? 0 : FBuffer.length);
	  }

	  // Compaction happens only once the head has passed three quarters of the buffer (7680 of
	  // 10240) or the buffer is full; otherwise more data is read first.
	  if (((ll >>> 2) * 3) < head || ll <= FBufferTail) break;
	  continue receiveLoop;
	}

	// Moving the data in buffer and resuming reception
	SBBufferUtils.sbMove(FBuffer, head, FBuffer, 0, FBufferTail - head);
	// After shifting, tail becomes tail - head, e.g. head 8000 and tail 9000 leave 1000 bytes at
	// offset 0. The freed area is then zeroed for the CRLF search.
	FBufferTail -= FBufferHead;
	FBufferHead = 0;

	SBBufferUtils.zeroBytes( FBuffer, FBufferTail, ll - FBufferTail);
      }
   } while ( false );

  return result;
  }

  /**
   * Clears the results, frees the header list and clears FDone, but leaves the socket and buffer
   * alone; activate calls it before each new session.
   */
  public final void reset()
  {
    String[] ref = { FAccessToken };
    SBUtils.releaseString( ref );
    FAccessToken = ref[0];
    ref = new String[] { FAuthorizationCode };
    SBUtils.releaseString( ref );
    FAuthorizationCode = ref[0];

    FExpiresIn = 0;

    ref = new String[] { FScope };
    SBUtils.releaseString( ref );
    FScope = ref[0];
    ref = new String[] { FState };
    SBUtils.releaseString( ref );
    FState = ref[0];
    ref = new String[] { FTokenType };
    SBUtils.releaseString( ref );
    FTokenType = ref[0];
    Object[] headerRef = { FHeader };
    SBUtils.freeAndNil(headerRef);
    FHeader = (TElStringList) headerRef[0];

    FDone = false;
  }

  /**
   * Sends a 200 response whose Content-Length is the page's character count, then closes the
   * connection.
   */
  protected final void sendResponse()
  {
    do {
      String page = FResponsePage.getText();
      byte body[] = SBUtils.bytesOfString( SBStrUtils.format("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: %d\r\n\r\n%s",
         new Object[] { Integer.valueOf(page == null ? 0 : page.length()), page }));

      String[] pageRef = { page };
      SBUtils.releaseString( pageRef );
      page = pageRef[0];

      int bodyLen = body == null ? 0 : body.length;
      int bytesSent;

      while (( bodyLen != 0))
      {
	int[] bytesSentRef = { 0 };
	// Partial sends are resumed from total minus remaining, e.g. 100 bytes with 60 sent first
	// continue at offset 60 with 40 left.
	int r = FSocket.send(body, (body == null ? 0 : body.length) - bodyLen, bodyLen, bytesSentRef);
	bytesSent = bytesSentRef[0];
	if (r != 0)
	{
	  throw new EElOAuth2RedirectReceiverError(174088, r,
	     "Redirect receiver cannot sent the response page. Error: %d", r);
	}
	bodyLen -= bytesSent;
      }

      FSocket.close(false);
      byte[][] bodyRef = { body };
      SBUtils.releaseArray(bodyRef);
    } while (false);
  }

  /**
   * The receiver keeps its own list and assigns the given lines into it instead of holding the
   * caller's reference.
   */
  public final void setResponsePage(TElStringList page)
  {
    do {
      FResponsePage.assign(page);
    } while ( false );
  }

  public static void fpc_init_typed_consts_helper() {}


  /**
   * Defaults: 60000 socket timeout, a 10240-byte buffer (also the longest header line accepted)
   * and IPv4 binding.
   */
  public TElOAuth2RedirectReceiver()
  {
    super();


    FResponsePage = new TElStringList();
    FBuffer = new byte[0];
    FAccessToken = SBStrUtils.EmptyString;
    FAuthorizationCode = SBStrUtils.EmptyString;
    FOnComplete = new TNotifyEvent();
    FScope = SBStrUtils.EmptyString;
    FState = SBStrUtils.EmptyString;
    FTokenType = SBStrUtils.EmptyString;
    FSocket = null;
    FHeader = null;


    FSocketTimeout = 60000;

    FBufferSize = 10240;
    FBufferHead = 0;
    FBufferTail = 0;

    FUseIPv6 = false;
  }

  /**
   * The socket is closed before the results and response page are freed.
   */
  @Override
  public void Destroy()
  {
      // Closing and clearing the socket
      deactivate();

      reset();
      Object[] pageRef = { FResponsePage };
      SBUtils.freeAndNil(pageRef);
      FResponsePage = (TElStringList) pageRef[0];
      super.Destroy();
  }
	
 
}
