/*
 * Exposes an HTTPS server component as a configurable server whose per-connection request and
 * response calls, settings and events all go through the httpsServer field. createServer builds
 * that component and stores it, and the constructor then registers this object for the component's
 * four events. Request and response helpers usually check that the server is active, fire a named
 * intercept and delegate. Failures are rewrapped with a read or write message. The start method
 * copies the locally held user list into the component before it starts, and the event callbacks
 * forward to an HttpRequestListener through boxed flags the listener can change.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBLong;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TElSimpleHTTPSServer;
import obnorix.HTTPServer.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTPServer.TSBSimpleHTTPSServerFileErrorEvent;
import obnorix.HTTPServer.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.HTTPServer.TSBSimpleHTTPSServerRequestEvent;
import obnorix.SSLServer.TElSimpleSSLServer;

public class BaseServer extends TlsServerBridge implements
    TSBSimpleHTTPSServerAuthAttemptEvent.Callback,
    TSBSimpleHTTPSServerFileErrorEvent.Callback,
    TSBSimpleHTTPSServerPreparedHeadersEvent.Callback,
    TSBSimpleHTTPSServerRequestEvent.Callback {
  /**
   * Shared converter that applySetting and readSetting use to turn setting strings into text,
   * booleans and ints, and back again; the protected constructor leaves INSTANCE as the usual way
   * to get one.
   */
  public static class ServerConfigParser extends TlsServerBridge.ValueConverter {

    public static final ServerConfigParser INSTANCE = new ServerConfigParser();

    protected ServerConfigParser() {
      super();
    }
  }

  /**
   * Owned list that always exists; setUsers copies into it and start reads from it, whatever users
   * currently points to.
   */
  protected UserList userList;
  /**
   * Public view returned by getUsers: either the same object as userList or null after
   * setUsers(null).
   */
  protected UserList users;
  /**
   * Assigned in createServer; nearly every method here dereferences it, so it must be set before
   * any of them runs.
   */
  protected TElSimpleHTTPSServer httpsServer;

  /**
   * users begins as an alias of userList, so both fields name one list until setUsers(null) is
   * called.
   */
  public BaseServer(Object owner, Object target) {
    super(owner, target);
    userList = new UserList();
    users = userList;
    dualStack = false;
    // hookServerEvents dereferences httpsServer, so createServer must already have assigned it by
    // the time this line runs.
    hookServerEvents();
  }

  /**
   * Extracts the number between '[' and ']' in a name such as RequestFilter[3]. If the brackets
   * are two positions apart, length is 2 and length - 1 is the single character between them,
   * which is parsed as 3.
   */
  protected int parseFilterIndex(String name) {
    int openBracket = SBStrUtils.stringIndexOf(name, '[');
    int length = SBStrUtils.stringIndexOf(name, ']') - openBracket;
    // length is below 1 when ']' does not come after '['. A name like "RequestFilter[]" gives
    // length 1 and passes this check, but then fails in the parse below.
    if (length < 1) {
      CoreUtils.throwIntError(0x1300002, "Wrong request filter string format");
    }

    int index;
    try {
      index = CoreUtils.parseInt(SBStrUtils.stringSubstring(name, openBracket + 1, length - 1));
    } catch (Throwable e) {
      CoreUtils.throwIntError(0x1300002, "Wrong request filter string format");
      // -1 is reached only if throwIntError returns; both callers skip negative indexes.
      index = -1;
    }

    return index;
  }

  public String getRequestUsername(long connectionId) {
    String username;
    // Same guard as the other per-connection accessors: an inactive server is reported with error
    // 0x100003 before the component is touched.
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    try {
      username = httpsServer.getRequestUsername(connectionId);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to read the request data");
      // null is returned only if throwWithMessage returns instead of throwing.
      username = null;
    }

    return username;
  }

  @Override
  protected TElSimpleSSLServer createServer() {
    TElSimpleHTTPSServer created = new TElSimpleHTTPSServer();
    // The instanceof test always holds for the object just created, so httpsServer is never left null
    // here.
    httpsServer = !(created instanceof TElSimpleHTTPSServer) ? null : (TElSimpleHTTPSServer)created;
    return created;
  }

  public void setAuthDigestExpire(int expire) {
    httpsServer.setAuthDigestExpire(expire);
  }

  public void setResponseStatus(long connectionId, int status) {
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    // The intercept is fired after the active check and before the component call, with the
    // inherited server field, so a handler sees the call before the response changes.
    fireIntercept(0, "CHTTPServer.BeforeSetResponseStatus.HTTPSServer", server);

    try {
      httpsServer.setResponseStatus(connectionId, status);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to write the response data");
    }

  }

  /**
   * Wraps the caller's InputStream in a TElMemoryStream, hands it to the component, and always
   * closes the wrapper.
   */
  public void setResponseStream(long connectionId, InputStream data, boolean freeStream, String contentType, String encoding) {
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    fireIntercept(0, "CHTTPServer.BeforeSetResponseStream.HTTPSServer", server);

    try {
      TElStream stream = new TElMemoryStream(data);
      Throwable failure = null;

      // Failures are held in failure instead of propagating, so the wrapper is closed first and
      // the failure is rethrown only after that.
      try {
        httpsServer.setResponseStream(connectionId, stream, freeStream, contentType, encoding);
      } catch (Throwable e) {
        failure = e;
      }

      stream.close();
      CoreUtils.ignore(stream);
      if (failure != null) {
        // This rethrow is still inside the outer try, so a rethrown Exception also gets the
        // write-data message below; a non-Exception Throwable escapes unwrapped.
        throw sneakyThrow(failure);
      }
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to write the response data");
    }

  }

  /**
   * Runs a request supplied entirely by the caller instead of one from a socket; unlike the
   * accessors, it does not require the server to be active.
   */
  public void processRequestStreams(long connectionId, String headers, InputStream input, OutputStream output) {
    // The long ID is cast to int for the lookup, and an ID that already names a live client thread
    // is refused.
    if (httpsServer.getClientThreadByID((int)connectionId) != null) {
      CoreUtils.throwIntError(0x100001, "Connection with the specified ID already exists");
    }

    if (CoreUtils.isNullOrEmpty(headers)) {
      CoreUtils.throwIntError(0x100001, "No request headers provided");
    }

    // An empty or null TempDir means both streams are kept in memory; otherwise both are temp-file
    // streams in that directory.
    boolean inMemory = CoreUtils.isNullOrEmpty(httpsServer.getTempDir());
    Throwable failure = null;
    TElStream inStream;
    TElStream outStream;
    if (inMemory) {
      inStream = new TElMemoryStream(input);
      outStream = new TElMemoryStream((InputStream)null, output);
    } else {
      inStream = new TElTempFileStream(httpsServer.getTempDir(), input);
      outStream = new TElTempFileStream(httpsServer.getTempDir(), output);
    }

    try {
      httpsServer.processGenericRequest(connectionId, headers, inStream, outStream);
    } catch (Throwable e) {
      failure = e;
    }

    // Both wrappers are closed whether or not processing failed, and the failure is then rethrown
    // as it was, with no read or write message added.
    inStream.close();
    CoreUtils.ignore(inStream);
    outStream.close();
    CoreUtils.ignore(outStream);
    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }

  public void getRequestStream(long connectionId, String filter, OutputStream output) {
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    // A null, empty or all-blank filter leaves the connection's current filter as it is; any other
    // value replaces it, and a rejection becomes error 0x1300002.
    if (SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(filter)) == false) {
      try {
        httpsServer.setRequestFilter(connectionId, filter);
      } catch (Exception e) {
        throw sneakyThrow(new XmlSecurityException(e, 0x1300002, "Wrong request filter string format"));
      }
    }

    // start and length are out-parameters that getRequestStream fills in; the stream is moved to
    // start and exactly length bytes are copied.
    TSBLong length = new TSBLong();
    TSBLong start = new TSBLong();
    start.value = 0L;
    length.value = 0L;

    try {
      TElStream requestStream = httpsServer.getRequestStream(connectionId, start, length);
      requestStream.setPosition(start.value);
      copyStream(requestStream, output, length.value);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to read the request data");
    }

  }

  public void setResponseString(long connectionId, String text, String contentType, String encoding) {
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    fireIntercept(0, "CHTTPServer.BeforeSetResponseString.HTTPSServer", server);

    try {
      httpsServer.setResponseString(connectionId, text, contentType, encoding);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to write the response data");
    }

  }

  public void setResponseBytes(long connectionId, byte[] data, String contentType, String encoding) {
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    fireIntercept(0, "CHTTPServer.BeforeSetResponseBytes.HTTPSServer", server);

    try {
      httpsServer.setResponseBytes(connectionId, data, contentType, encoding);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to write the response data");
    }

  }

  /**
   * Passing the list already held as users does nothing. Any other non-null list has its contents
   * copied into userList, and users points back to userList. Passing null empties userList and
   * sets users to null, so getUsers returns null while start still works from the empty userList.
   */
  public void setUsers(UserList newUsers) {
    if (newUsers != users) {
      Object assigned;
      if (newUsers != null) {
        userList.copyFrom(newUsers);
        assigned = userList;
      } else {
        userList.clear();
        assigned = null;
      }

      users = (UserList)assigned;
    }

  }

  /**
   * Only an HttpRequestListener is kept; any other candidate is ignored and the existing listener
   * stays in place.
   */
  @Override
  protected void bindListener(Object candidate, Object context) {
    if (candidate instanceof HttpRequestListener) {
      listener = (HttpRequestListener)candidate;
    }
  }

  /**
   * Setting names are matched without regard to case. TempDir and TempPath are aliases and are
   * handled by the final else branch. An exact "RequestFilter" sets the server-wide filter,
   * "RequestFilter[n]" sets filter n, and any other name goes to the superclass.
   */
  @Override
  protected void applySetting(String name, String value) {
    if (CoreUtils.equalsIgnoreCaseNullable(name, "DocumentRoot")) {
      setDocumentRoot(ServerConfigParser.INSTANCE.asText(value));
    } else if (!CoreUtils.equalsIgnoreCaseNullable(name, "TempDir") && !CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
      if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthRealm")) {
        setAuthRealm(ServerConfigParser.INSTANCE.asText(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "AllowKeepAlive")) {
        setAllowKeepAlive(ServerConfigParser.INSTANCE.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthBasic")) {
        setAuthBasic(ServerConfigParser.INSTANCE.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthDigest")) {
        setAuthDigest(ServerConfigParser.INSTANCE.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "AllowOptionsResponseWithoutAuth")) {
        httpsServer.setAllowOptionsResponseWithoutAuth(ServerConfigParser.INSTANCE.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseChunkedTransfer")) {
        setUseChunkedTransfer(ServerConfigParser.INSTANCE.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseCompression")) {
        setUseCompression(ServerConfigParser.INSTANCE.parseBoolean(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthDigestExpire")) {
        setAuthDigestExpire(ServerConfigParser.INSTANCE.parseInt(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "CompressionLevel")) {
        setCompressionLevel(ServerConfigParser.INSTANCE.parseInt(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "HomePage")) {
        httpsServer.setHomePage(ServerConfigParser.INSTANCE.asText(value));
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "RequestFilter")) {
        httpsServer.setRequestFilter(ServerConfigParser.INSTANCE.asText(value));
      } else if (!SBStrUtils.stringStartsWith(name, "RequestFilter[")) {
        super.applySetting(name, value);
      } else {
        int index = parseFilterIndex(name);
        // A negative index causes the value to be dropped without an error.
        if (index >= 0) {
          try {
            httpsServer.setRequestFilter(index, value);
          } catch (Exception e) {
            throw sneakyThrow(new XmlSecurityException(e, 0x1300002, "Wrong request filter string format"));
          }
        }
      }
    } else {
      httpsServer.setTempDir(ServerConfigParser.INSTANCE.asText(value));
    }

  }

  /**
   * Copies up to count bytes from source to target in chunks of 10240 bytes; a negative count
   * means copy until a read returns 0 or less. For example, with count 25000 the requests are
   * 10240, 10240 and 4520 bytes, and after that count is 0, so the next request is for 0 bytes.
   */
  protected void copyStream(TElStream source, OutputStream target, long count) {
    byte[] buffer = new byte[10240];
    // The starting position is saved so that the source is left where it was found after the copy,
    // which is why getRequestStream's seek to start holds afterwards.
    long position = source.getPosition();
    Throwable failure;

    while (true) {
      int chunk;
      int read;
      try {
        if (count < 0L) {
          chunk = 10240;
        } else {
          chunk = (int)SBUtils.min(10240, count);
        }
        read = source.read(buffer, 0, chunk);
        if (read > 0) {
          target.write(buffer, 0, read);
        }
      } catch (Throwable e) {
        failure = e;
        break;
      }

      count -= chunk;
      // The loop ends only when a read returns 0 or less; count alone never stops it.
      if (read <= 0) {
        failure = null;
        break;
      }
    }

    // the source position is restored even when copying failed
    source.setPosition(position);
    // The failure is rethrown only after the position has been restored.
    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }

  public void setAllowKeepAlive(boolean allow) {
    httpsServer.setAllowKeepAlive(allow);
  }

  /**
   * Returns the component's result. false is returned only if throwWithMessage returns.
   */
  public boolean setResponseHeader(long connectionId, String name, String value) {
    boolean result;
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    try {
      result = httpsServer.setResponseHeader(connectionId, name, value);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to read the request data");
      result = false;
    }

    return result;
  }

  public byte[] getRequestBytes(long connectionId, String filter) {
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    if (SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(filter)) == false) {
      try {
        httpsServer.setRequestFilter(connectionId, filter);
      } catch (Exception e) {
        throw sneakyThrow(new XmlSecurityException(e, 0x1300002, "Wrong request filter string format"));
      }
    }

    byte[] requestBytes;
    try {
      requestBytes = httpsServer.getRequestBytes(connectionId);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to read the request data");
      requestBytes = null;
    }

    return requestBytes;
  }

  /**
   * Like processRequestStreams, this does not require an active server. A null or empty byte array
   * counts as no input and is refused with 0x100001.
   */
  public byte[] processRequestBytes(long connectionId, byte[] data) {
    if (httpsServer.getClientThreadByID((int)connectionId) != null) {
      CoreUtils.throwIntError(0x100001, "Connection with the specified ID already exists");
    }

    if ((data != null ? data.length : 0) == 0) {
      CoreUtils.throwIntError(0x100001, "No input data");
    }

    return httpsServer.processGenericRequest(connectionId, data);
  }

  public String getRequestString(long connectionId, String filter) {
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    if (SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(filter)) == false) {
      try {
        httpsServer.setRequestFilter(connectionId, filter);
      } catch (Exception e) {
        throw sneakyThrow(new XmlSecurityException(e, 0x1300002, "Wrong request filter string format"));
      }
    }

    String requestString;
    try {
      requestString = httpsServer.getRequestString(connectionId);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to read the request data");
      requestString = null;
    }

    return requestString;
  }

  /**
   * Reads the same names that applySetting accepts, using the same alias and bracket rules. An
   * indexed filter with a negative index reads as an empty string rather than an error.
   */
  @Override
  protected String readSetting(String name) {
    if (CoreUtils.equalsIgnoreCaseNullable(name, "DocumentRoot")) {
      return ServerConfigParser.INSTANCE.asIs(getDocumentRoot());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "TempDir") || CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
      return ServerConfigParser.INSTANCE.asIs(httpsServer.getTempDir());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthRealm")) {
      return ServerConfigParser.INSTANCE.asIs(getAuthRealm());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "AllowKeepAlive")) {
      return ServerConfigParser.INSTANCE.formatBoolean(getAllowKeepAlive());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthBasic")) {
      return ServerConfigParser.INSTANCE.formatBoolean(getAuthBasic());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthDigest")) {
      return ServerConfigParser.INSTANCE.formatBoolean(getAuthDigest());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "AllowOptionsResponseWithoutAuth")) {
      return ServerConfigParser.INSTANCE.formatBoolean(httpsServer.getAllowOptionsResponseWithoutAuth());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "UseChunkedTransfer")) {
      return ServerConfigParser.INSTANCE.formatBoolean(getUseChunkedTransfer());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "UseCompression")) {
      return ServerConfigParser.INSTANCE.formatBoolean(getUseCompression());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthDigestExpire")) {
      return ServerConfigParser.INSTANCE.formatLong(getAuthDigestExpire());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "CompressionLevel")) {
      return ServerConfigParser.INSTANCE.formatLong(getCompressionLevel());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "HomePage")) {
      return ServerConfigParser.INSTANCE.asIs(httpsServer.getHomePage());
    }
    if (CoreUtils.equalsIgnoreCaseNullable(name, "RequestFilter")) {
      return ServerConfigParser.INSTANCE.asIs(httpsServer.getRequestFilter());
    }
    if (SBStrUtils.stringStartsWith(name, "RequestFilter[")) {
      int index = parseFilterIndex(name);
      if (index >= 0) {
        try {
          return httpsServer.getRequestFilter(index);
        } catch (Exception e) {
          throw sneakyThrow(new XmlSecurityException(e, 0x1300002, "Wrong request filter string format"));
        }
      }
      return CoreUtils.emptyString();
    }
    return super.readSetting(name);
  }

  /**
   * Registers this object for all four component events, so each event arrives at one of the
   * Callback methods at the end of the class.
   */
  protected void hookServerEvents() {
    httpsServer.setOnRequest(new TSBSimpleHTTPSServerRequestEvent(this));
    httpsServer.setOnFileError(new TSBSimpleHTTPSServerFileErrorEvent(this));
    httpsServer.setOnAuthAttempt(new TSBSimpleHTTPSServerAuthAttemptEvent(this));
    httpsServer.setOnPreparedHeaders(new TSBSimpleHTTPSServerPreparedHeadersEvent(this));
  }

  public void setCompressionLevel(int level) {
    httpsServer.setCompressionLevel(level);
  }

  public void setResponseFile(long connectionId, String fileName, String contentType, String encoding) {
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    fireIntercept(0, "CHTTPServer.BeforeSetResponseFile.HTTPSServer", server);

    try {
      httpsServer.setResponseFile(connectionId, fileName, contentType, encoding);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to write the response data");
    }

  }

  public void setAuthBasic(boolean enabled) {
    httpsServer.setAuthBasic(enabled);
  }

  public UserList getUsers() {
    return users;
  }

  public String getRequestHeader(long connectionId, String name) {
    String header;
    if (httpsServer.getActive() == false) {
      CoreUtils.throwIntError(0x100003, "The server is not active");
    }

    try {
      header = httpsServer.getRequestHeader(connectionId, name);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to read the request data");
      header = null;
    }

    return header;
  }

  public void setAuthDigest(boolean enabled) {
    httpsServer.setAuthDigest(enabled);
  }

  public String getDocumentRoot() {
    return httpsServer.getDocumentRoot();
  }

  /**
   * Unlike getRequestHeader, this has no active-server guard and goes straight to the component.
   */
  public String getResponseHeader(long connectionId, String name) {
    String header;
    try {
      header = httpsServer.getResponseHeader(connectionId, name);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to read the response data");
      header = null;
    }

    return header;
  }

  public void setDocumentRoot(String documentRoot) {
    httpsServer.setDocumentRoot(documentRoot);
  }

  public void setUseChunkedTransfer(boolean enabled) {
    httpsServer.setUseChunkedTransfer(enabled);
  }

  public String getAuthRealm() {
    return httpsServer.getAuthRealm();
  }

  public void setAuthRealm(String realm) {
    httpsServer.setAuthRealm(realm);
  }

  public void setUseCompression(boolean enabled) {
    httpsServer.setUseCompression(enabled);
  }

  public boolean getAllowKeepAlive() {
    return httpsServer.getAllowKeepAlive();
  }

  public boolean getAuthBasic() {
    return httpsServer.getAuthBasic();
  }

  public boolean getAuthDigest() {
    return httpsServer.getAuthDigest();
  }

  public boolean getUseChunkedTransfer() {
    return httpsServer.getUseChunkedTransfer();
  }

  public boolean getUseCompression() {
    return httpsServer.getUseCompression();
  }

  public int getAuthDigestExpire() {
    return httpsServer.getAuthDigestExpire();
  }

  public int getCompressionLevel() {
    return httpsServer.getCompressionLevel();
  }

  /**
   * Syncs dualStack, then rebuilds the component's user list from userList on every start; for
   * example, a userList of 2 accounts adds accounts 0 and 1, and an empty one leaves the component
   * with no users. The intercept fires only after this and before the superclass starts.
   */
  @Override
  public void start() {
    httpsServer.getSocketSettings().setDualStack(dualStack);
    httpsServer.getUsers().clear();

    int count = userList.count();

    for(int index = 0; index <= count - 1; ++index) {
      httpsServer.getUsers().addUniversalUser(userList.getUser(index).getAccount());
    }

    fireIntercept(0, "CHTTPServer.BeforeStartServer.HTTPSServer", server);
    super.start();
  }

  @Override
  public void stop() {
    // The intercept runs before the superclass stops the server, so a handler sees the server
    // still running.
    fireIntercept(0, "CHTTPServer.BeforeStopServer.HTTPSServer", server);
    super.stop();
  }

  @Override
  public void tsbSimpleHTTPSServerAuthAttemptEventCallback(TObject sender, long connectionId, String method, String url, String authMethod, String username, String password, TSBBoolean allow) {
    // The allow flag is boxed in a one-element array so the listener can change it; the final
    // value is written back to allow even when there is no listener.
    boolean[] allowed = CoreUtils.singletonBooleanArray(allow.value);
    if (listener != null) {
      (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireAuthAttempt(connectionId, method, url, authMethod, username, password, allowed);
    }

    allow.value = CoreUtils.unpackBoolean(allowed);
  }

  @Override
  public void tsbSimpleHTTPSServerFileErrorEventCallback(TObject sender, long connectionId, String fileName, int errorCode) {
    // Forwarded only when a listener is set; with no listener the event is dropped.
    if (listener != null) {
      (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireFileError(connectionId, fileName, errorCode);
    }

  }

  @Override
  public void tsbSimpleHTTPSServerPreparedHeadersEventCallback(TObject sender, long connectionId, TElStringList headers) {
    if (listener != null) {
      (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireHeadersPrepared(connectionId);
    }

  }

  @Override
  public void tsbSimpleHTTPSServerRequestEventCallback(TObject sender, long connectionId, TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams, TSBBoolean handled) {
    boolean handledValue;
    if (listener != null) {
      handledValue = true;
      boolean[] accessAllowed = CoreUtils.singletonBooleanArray(handledValue);
      String[] redirectUrl = CoreUtils.singletonStringArray(CoreUtils.emptyString());
      (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireResourceAccess(connectionId, requestParams.getMethodStr(), requestParams.getURL(), accessAllowed, redirectUrl);
      // Denial is checked before the redirect, so a listener that both denies access and gives a
      // URL gets 403 and no Location header.
      if (accessAllowed[0] == false) {
        httpsServer.setResponseStatus(connectionId, 403);
        handled.value = handledValue;
        return;
      }

      if (CoreUtils.isNullOrEmpty(redirectUrl[0]) == false) {
        httpsServer.setResponseStatus(connectionId, 302);
        httpsServer.setResponseHeader(connectionId, "Location", redirectUrl[0]);
        handled.value = handledValue;
        return;
      }
    }

    // The per-method flag starts from the incoming handled value, so a listener that leaves it
    // alone keeps what the component passed in.
    boolean[] handledFlag = CoreUtils.singletonBooleanArray(handled.value);
    if (listener != null) {
      TSBHTTPMethod method = requestParams.getMethod();
      if (method != null) {
        // Only the seven listed methods raise an event; any other method leaves the flag
        // unchanged.
        switch(method) {
          case hmGet:
            (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireGetRequest(connectionId, requestParams.getURL(), handledFlag);
            break;
          case hmPost:
            (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).firePostRequest(connectionId, requestParams.getURL(), handledFlag);
            break;
          case hmDelete:
            (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireDeleteRequest(connectionId, requestParams.getURL(), handledFlag);
            break;
          case hmOptions:
            (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireOptionsRequest(connectionId, requestParams.getURL(), handledFlag);
            break;
          case hmTrace:
            (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireTraceRequest(connectionId, requestParams.getURL(), handledFlag);
            break;
          case hmPut:
            (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).firePutRequest(connectionId, requestParams.getURL(), handledFlag);
            break;
          case hmHead:
            (!(listener instanceof HttpRequestListener) ? null : (HttpRequestListener)listener).fireHeadRequest(connectionId, requestParams.getURL(), handledFlag);
        }
      }
    }

    handledValue = CoreUtils.unpackBoolean(handledFlag);
    handled.value = handledValue;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Never returns normally; the RuntimeException return type only lets callers write throw
    // sneakyThrow(x) so the compiler sees the path end. The cast to T is erased, so no
    // ClassCastException occurs and checked exceptions pass through undeclared.
    throw (T) thrown;
  }
}
