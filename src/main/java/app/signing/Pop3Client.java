/*
 * Drives a POP3 mailbox session through the library's TElPOP3Client and reports protocol lines,
 * TLS steps, errors and progress to an optional FtpEvents listener. connectAndLogin must come
 * first: it builds and configures the client through connect, opens it and logs in, while
 * disconnect closes it and sets the field back to null, which ensureConnected checks before
 * mailbox calls. refreshMessageList fills messages, whose positions are the indices the retrieve
 * and delete methods take and whose levels hold the server's message numbers. Settings pass
 * through applySetting and readSetting; authentication and line length reach the client at the
 * next connect.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBProgressEvent;
import obnorix.Mail.TElPOP3Client;
import obnorix.Mail.TElPOP3MessageIDListRef;
import obnorix.Mail.TElPOP3MessageListRef;
import obnorix.Mail.TSBPOP3AutoCAPAMode;
import obnorix.Mail.TSBPOP3LogDirection;
import obnorix.Mail.TSBPOP3LogEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLCommon.TSBSSLMode;

/**
 * Implements the library's error, progress and log callbacks itself, so connect registers this
 * object as the handler for all three.
 */
public class Pop3Client extends DtlsBase implements TSBErrorEvent.Callback, TSBProgressEvent.Callback, TSBPOP3LogEvent.Callback {
   /**
    * Set only when the constructor's owner implements FtpEvents; while null, every event is
    * dropped.
    */
   protected FtpEvents listener;
   /**
    * Null until connect and again after disconnect; this null check is the connection state that
    * ensureConnected and connectAndLogin test.
    */
   protected TElPOP3Client client;
   /**
    * Last message parsed by retrieveMessage, or null.
    */
   protected MailMessageEntry message;
   /**
    * One entry per server message: level holds the server message number, time its size, and label
    * its UID when UIDs are requested.
    */
   protected StampRecordList messages;
   /**
    * lastCommand and replyPending let the log callback pair each received line with the command
    * that caused it.
    */
   protected String lastCommand;
   protected boolean replyPending;
   protected String password;
   protected PopExtensions uidlCache;
   protected String username;
   protected String authMethods;
   protected int maxLineLength;
   /**
    * When true and the server reports UIDL support, refreshMessageList also fetches unique IDs.
    */
   protected boolean requestUids;
   /**
    * Empty means downloads are buffered in memory; otherwise they go through temporary files in
    * this directory.
    */
   protected String tempPath;

   public Pop3Client(Object owner, Object context) {
      super(owner, context);
      if (owner instanceof FtpEvents) {
         this.listener = (FtpEvents)owner;
      }

      this.client = null;
      this.message = null;
      this.messages = new StampRecordList();
      this.lastCommand = CoreUtils.emptyString();
      this.replyPending = false;
      this.password = CoreUtils.emptyString();
      this.uidlCache = new PopExtensions();
      this.username = CoreUtils.emptyString();
      this.authMethods = "APOP,USER,DIGEST-MD5,CRAM-MD5,NTLM";
      this.maxLineLength = 10000;
      this.requestUids = false;
      this.tempPath = CoreUtils.emptyString();
      // The byte counters query the live client on demand through the bridge methods sentBytes and
      // receivedBytes.
      super.authOptions.setSentBytesProvider(new Pop3SentBytesCounter(this));
      super.authOptions.setReceivedBytesProvider(new Pop3ReceivedBytesCounter(this));
   }

   protected long totalBytesSent(Object target) {
      TElCustomSimpleSSLClient sslClient = this.client;
      // Returns 0 before connect and after disconnect, when no client exists.
      return sslClient == null ? 0L : sslClient.getTotalBytesSent();
   }

   protected void copyTunnelResponse() {
      // Tunnel response headers and body are copied only for proxy type 3; connection info is
      // loaded for every type.
      if (super.optionStore.getProxyType() == 3) {
         super.optionStore.setResponseHeaders(this.client.getWebTunnelResponseHeaders().getText());
         super.optionStore.setResponseBody(this.client.getWebTunnelResponseBody());
      }

      super.authOptions.loadConnectionInfo(this.client.getConnectionInfo());
   }

   public void deleteMessage(int index) {
      this.ensureConnected();
      // Example: with server numbers 1, 2 and 3 at positions 0 to 2, deleteMessage(1) deletes
      // server message 2 and removes position 1, so position 1 then refers to server message 3.
      int messageIndex = this.messages.getEntry(index).getLevel();
      this.client.deleteMessage(messageIndex);
      this.messages.remove(index);
   }

   public void retrieveToStream(int index, OutputStream output) {
      this.ensureConnected();
      // A null or empty temp path selects an in-memory stream instead of a temporary file.
      boolean inMemory = CoreUtils.isNullOrEmpty(this.tempPath);
      Throwable error = null;
      TElStream stream;
      if (inMemory) {
         stream = new TElMemoryStream((java.io.InputStream)null, output);
      } else {
         stream = new TElTempFileStream(this.tempPath, output);
      }

      // Checked exceptions from the download are wrapped, and the outer catch holds any failure so
      // the stream is closed before it is rethrown.
      try {
         try {
            this.client.receiveMessage(this.messages.getEntry(index).getLevel(), stream);
         } catch (Exception e) {
            StreamUtils.wrapAndThrow(e);
         }
      } catch (Throwable caught) {
         error = caught;
      }

      // Runs on success and on failure, so the stream is released before any error propagates.
      stream.close();
      CoreUtils.ignore(stream);
      if (error != null) {
         throw sneakyThrow(error);
      }
   }

   public void retrieveToPath(int index, String path) {
      this.ensureConnected();

      try {
         // The path is opened through openStreamWrite and receives the message body.
         TElStream stream = StreamUtils.openStreamWrite(path);
         Throwable error = null;

         try {
            this.client.receiveMessage(this.messages.getEntry(index).getLevel(), stream);
         } catch (Throwable caught) {
            error = caught;
         }

         CoreUtils.ignore(stream);
         // The download error is rethrown only after the stream has been released.
         if (error != null) {
            throw Pop3Client.<XmlSecurityException>sneakyThrow(error);
         }
      } catch (XmlSecurityException e) {
         throw sneakyThrow(e);
      } catch (Exception e) {
         StreamUtils.wrapAndThrow(e);
      }
   }

   /**
    * Copies the message into an instance this client owns; null discards the current one.
    */
   public void setMessage(MailMessageEntry value) {
      // Passing the current instance does nothing; an existing instance is refilled in place, so a
      // reference obtained from getMessage sees the new content.
      if (value != this.message) {
         if (value == null) {
            CoreUtils.ignore(this.message);
            this.message = null;
         } else {
            if (this.message == null) {
               this.message = new MailMessageEntry();
            }

            this.message.copyFrom(value);
         }

      }
   }

   @Override
   protected void onTLSShutdown(String host) {
      if (this.listener != null) {
         this.listener.fireTLSShutdown(host);
      }

   }

   protected void connect(String address, int port) {
      // A new connection starts with no parsed message, an empty UIDL cache and an empty message
      // list, so positions from an earlier session no longer apply.
      CoreUtils.ignore(this.message);
      this.message = null;
      this.uidlCache.reset();
      this.messages.clear();
      this.client = new TElPOP3Client();
      this.bindClientEvents(this.client);
      this.client.setOnError(new TSBErrorEvent(this));
      this.client.setOnLog(new TSBPOP3LogEvent(this));
      this.client.setOnProgress(new TSBProgressEvent(this));
      this.client.setAddress(address);
      this.client.setAutoCAPA(TSBPOP3AutoCAPAMode.capaBoth);
      this.client.setMaxLineLength(this.maxLineLength);
      this.client.setPort(port);
      // configureClient runs before the TLS switch, so for modes 0 to 3 the switch sets UseSSL
      // last.
      this.configureClient(this.client);
      switch (super.policy.getTlsMode()) {
         case 0:
            // Automatic mode: implicit TLS only on the POP3S port 995
            if (port != 995) {
               this.client.setUseSSL(false);
               break;
            } else {
               this.client.setUseSSL(true);
               this.client.setSSLMode(TSBSSLMode.smImplicit);
               break;
            }
         // Mode 1 disables TLS on any port.
         case 1:
            this.client.setUseSSL(false);
            break;
         // Mode 2 uses explicit TLS started on the plain connection; mode 3 forces implicit TLS on
         // any port; other values leave the TLS setting as configured.
         case 2:
            this.client.setUseSSL(true);
            this.client.setSSLMode(TSBSSLMode.smExplicit);
            break;
         case 3:
            this.client.setUseSSL(true);
            this.client.setSSLMode(TSBSSLMode.smImplicit);
      }

      // Authentication is configured after the TLS settings and before syncStorages, so the
      // client is fully set up before it opens.
      this.configureAuthentication();
      this.syncStorages();
   }

   @Override
   protected void applySetting(String name, String value) {
      // Names match case-insensitively; unknown names fall through to the base class.
      if (CoreUtils.equalsIgnoreCaseNullable(name, "Authentications")) {
         // parseAuthMethods validates and normalizes first, so a rejected list leaves authMethods
         // unchanged; the new list reaches the client at the next connect.
         this.authMethods = this.parseAuthMethods(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "MaxLineLength")) {
         // Applied when connect creates the next client.
         this.maxLineLength = ValueCodec.instance.parseInt(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "RequestUIDs")) {
         this.requestUids = ValueCodec.instance.parseBoolean(value);
      } else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
         // Read at each retrieval, so a change affects the next download.
         this.tempPath = ValueCodec.instance.parseString(value);
      } else {
         super.applySetting(name, value);
      }

   }

   @Override
   protected void onSignRequest(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
      if (this.listener != null) {
         this.listener.fireExternalSign(operationId, hashAlgorithm, pars, data, signedData);
      }

   }

   @Override
   protected void onHandshakeDone(String host, String version, String cipherSuite, byte[] connectionId, boolean[] abort) {
      if (this.listener != null) {
         this.listener.fireTLSEstablished(host, version, cipherSuite, connectionId, abort);
      }

   }

   @Override
   protected void onCertCheck(String serverHost, String serverIp, boolean[] accept) {
      if (this.listener != null) {
         this.listener.fireTLSCertValidate(serverHost, serverIp, accept);
      }

   }

   @Override
   protected void onSessionInit(String serverHost, boolean[] abort) {
      if (this.listener != null) {
         this.listener.fireTLSHandshake(serverHost, abort);
      }

   }

   protected long totalBytesReceived(Object target) {
      TElCustomSimpleSSLClient sslClient = this.client;
      return sslClient == null ? 0L : sslClient.getTotalBytesReceived();
   }

   @Override
   protected String readSetting(String name) {
      // Mirrors applySetting: the same four names are served here, and any other name comes from
      // the base class.
      return CoreUtils.equalsIgnoreCaseNullable(name, "Authentications") ? this.authMethods : (CoreUtils.equalsIgnoreCaseNullable(name, "MaxLineLength") ? ValueCodec.instance.formatInt(this.maxLineLength) : (CoreUtils.equalsIgnoreCaseNullable(name, "RequestUIDs") ? ValueCodec.instance.formatBoolean(this.requestUids) : (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath") ? ValueCodec.instance.formatString(this.tempPath) : super.readSetting(name))));
   }

   protected void configureAuthentication() {
      // Does nothing without a client; connect calls it once the client exists.
      if (this.client != null) {
         short userAuth = 1;
         short apopAuth = 2;
         short saslAuth = 4;
         // All three methods start disabled and the SASL list starts empty, so only the listed
         // methods end up enabled.
         this.client.setAuthorization(userAuth, false);
         this.client.setAuthorization(apopAuth, false);
         this.client.setAuthorization(saslAuth, false);
         this.client.clearSASLMechanisms();
         String[] methods = SBStrUtils.stringSplit(this.authMethods, ',');
         int count = methods == null ? 0 : methods.length;

         // Earlier entries in the list get higher priority
         for(int i = 0; i <= count - 1; ++i) {
            String method = methods[i];
            // The comparison is case-sensitive; parseAuthMethods uppercases the names stored
            // through applySetting, so they match.
            if (SBStrUtils.stringEquals(method, "USER")) {
               this.client.setAuthorization(userAuth, true);
               this.client.setAuthorizationPriorities(userAuth, count - i);
            } else if (SBStrUtils.stringEquals(method, "APOP")) {
               this.client.setAuthorization(apopAuth, true);
               this.client.setAuthorizationPriorities(apopAuth, count - i);
            } else {
               // Only the first SASL mechanism in the list sets the SASL group's priority, which
               // in the default list is 3 from DIGEST-MD5.
               if (!this.client.getAuthorization(saslAuth)) {
                  this.client.setAuthorization(saslAuth, true);
                  this.client.setAuthorizationPriorities(saslAuth, count - i);
               }

               this.client.setSASLMechanism(method, true);
               this.client.setSASLMechanismPriorities(method, count - i);
            }
         }

      }
   }

   public void retrieveMessage(int index) {
      // The previous message is dropped before anything else, so after any failure getMessage
      // returns null.
      CoreUtils.ignore(this.message);
      this.message = null;
      this.ensureConnected();
      String path;
      if (!CoreUtils.isNullOrEmpty(this.tempPath)) {
         // A generated GUID file name gives each download its own temp file.
         path = SBStrUtils.pathConcatenate(this.tempPath, SBUtils.generateGUID());
         Throwable error = null;

         try {
            this.retrieveToPath(index, path);
            MailReader reader = new MailReader(null, null);
            Throwable readError = null;

            try {
               reader.parseText(path);
               this.setMessage(reader.getMessageInfo());
            } catch (Throwable caught) {
               readError = caught;
            }

            CoreUtils.ignore(reader);
            if (readError != null) {
               throw sneakyThrow(readError);
            }
         } catch (Throwable caught) {
            error = caught;
         }

         // The temp file is deleted whether the download and parse succeeded or not, before any
         // error is rethrown.
         CoreUtils.deleteFile(path);
         if (error != null) {
            throw sneakyThrow(error);
         }
      } else {
         // Without a temp path the whole message is held in memory, once as output bytes and again
         // wrapped for the reader.
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         this.retrieveToStream(index, output);
         byte[] data = output.toByteArray();
         ByteArrayInputStream input = new ByteArrayInputStream(data);
         MailReader reader = new MailReader(null, null);
         reader.parseInputStream(input);
         this.setMessage(reader.getMessageInfo());
      }

   }

   public void connectAndLogin(String address, int port) {
      // Preconditions: a non-empty address and no existing client.
      if (CoreUtils.isNullOrEmpty(address)) {
         CoreUtils.throwIntError(1048577, "No address specified");
      }

      if (this.client != null) {
         CoreUtils.throwIntError(1048579, "The component is already connected");
      }

      this.connect(address, port);
      this.fireIntercept(0, "POP3Client.BeforeConnect.Client", this.client);

      try {
         this.client.open();
      } catch (Exception e) {
         StreamUtils.wrapAndThrow(e);
      }

      // After open, the tunnel response and connection info are copied and the UIDL cache is
      // loaded from the client; it is loaded again after login.
      this.copyTunnelResponse();
      this.uidlCache.loadFrom(this.client);
      this.fireIntercept(0, "POP3Client.AfterConnect.Client", this.client);
      this.client.setUsername(this.username);
      if (!SBStrUtils.stringStartsWith(this.password, "oauth:", true)) {
         this.client.setPassword(this.password);
      } else {
         // An "oauth:" password carries an XOAUTH2 token
         this.client.setAuthorization((short)1, false);
         // This replaces what connect configured: USER (1) and APOP (2) off, SASL (4) on, with
         // XOAUTH2 as the only mechanism.
         this.client.setAuthorization((short)2, false);
         this.client.setAuthorization((short)4, true);
         this.client.clearSASLMechanisms();
         this.client.setSASLMechanism("XOAUTH2", true);
         // For "oauth:abc" the password given to the client is "abc", the text after the
         // six-character prefix.
         this.client.setPassword(CoreUtils.substringFrom(this.password, CoreUtils.baseIndex() + 6));
      }

      // Fired before login; setUsername and setPassword forward to the live client, so changes
      // made in this event are used by login.
      if (this.listener != null) {
         this.listener.fireBeforeAuth();
      }

      try {
         this.fireIntercept(0, "POP3Client.BeforeLogin.Client", this.client);
         this.client.login();
      } catch (Exception e) {
         StreamUtils.wrapAndThrow(e);
      }

      this.uidlCache.loadFrom(this.client);
      this.fireIntercept(0, "POP3Client.AfterLogin.Client", this.client);
   }

   @Override
   protected void onTLSPSK(String host, String identity) {
      if (this.listener != null) {
         this.listener.fireTLSPSK(host, identity);
      }

   }

   /**
    * Package-private bridge used by Pop3SentBytesCounter.
    */
   long sentBytes(Object target) {
      return this.totalBytesSent(target);
   }

   protected void ensureConnected() {
      if (this.client == null) {
         CoreUtils.throwIntError(1048579, "The client is not connected");
      }

   }

   public byte[] retrieveMessageBytes(int index) {
      // Loads the whole message into memory and returns it; the memory stream is released before
      // any failure is rethrown.
      this.ensureConnected();
      byte[] data = null;
      Throwable error = null;

      byte[] result;
      try {
         TElMemoryStream stream = new TElMemoryStream();

         try {
            this.client.receiveMessage(this.messages.getEntry(index).getLevel(), stream);
            data = StreamUtils.readAllBytes(stream);
         } catch (Throwable caught) {
            error = caught;
         }

         CoreUtils.ignore(stream);
         if (error != null) {
            throw Pop3Client.<XmlSecurityException>sneakyThrow(error);
         }

         result = data;
      } catch (XmlSecurityException e) {
         throw sneakyThrow(e);
      } catch (Exception e) {
         StreamUtils.wrapAndThrow(e);
         result = data;
      }

      return result;
   }

   long receivedBytes(Object target) {
      return this.totalBytesReceived(target);
   }

   protected String parseAuthMethods(String value) {
      // Example: " apop, ,cram-md5 " yields "APOP,CRAM-MD5": entries are trimmed, empty ones
      // skipped, each uppercased and joined with commas; duplicates are kept.
      String text = SBStrUtils.stringTrim(value);
      if (CoreUtils.isNullOrEmpty(text)) {
         CoreUtils.throwIntError(1048577, "No authentication method(s) specified");
      }

      String[] parts = SBStrUtils.stringSplit(text, ',', true);
      int count = parts == null ? 0 : parts.length;
      text = CoreUtils.emptyString();

      for(int i = 0; i <= count - 1; ++i) {
         String method = SBStrUtils.stringTrim(parts[i]);
         if (!CoreUtils.isNullOrEmpty(method)) {
            // APOP and USER match case-insensitively and need no check; any other name must be
            // creatable as a SASL client.
            if (!SBStrUtils.stringEqualsIgnoreCase(method, "APOP") && !SBStrUtils.stringEqualsIgnoreCase(method, "USER")) {
               // Only accept SASL mechanisms the library can create
               TElSASLClient saslClient = SBSASL.createSASLClient(method);
               if (saslClient == null) {
                  CoreUtils.throwFormattedIntError(1048577, "The following authentication method is not supported: %s", new Object[]{method});
               }

               // The probe client serves only as a check and is released at once.
               CoreUtils.ignore(saslClient);
            }

            // The first accepted name starts the result; each later one is appended after a comma.
            if (CoreUtils.isNullOrEmpty(text)) {
               text = SBStrUtils.stringToUpper(method);
            } else {
               String joined = ",";
               if (text != null) {
                  joined = text.concat(",");
               }

               String upper = SBStrUtils.stringToUpper(method);
               if (joined == null) {
                  text = upper;
               } else {
                  if (upper != null) {
                     joined = joined.concat(upper);
                  }

                  text = joined;
               }
            }
         }
      }

      // Input made only of commas and spaces passes the first check but fails here.
      if (CoreUtils.isNullOrEmpty(text)) {
         CoreUtils.throwIntError(1048577, "No authentication method(s) specified");
      }

      return text;
   }

   public void disconnect() {
      // Does nothing when not connected.
      if (this.client != null) {
         this.uidlCache.reset();
         this.messages.clear();
         Throwable error = null;

         try {
            try {
               super.chainCerts.clear();
               this.client.close(false);
            } catch (Exception e) {
               StreamUtils.wrapAndThrow(e);
            }
         } catch (Throwable caught) {
            error = caught;
         }

         // Storages are cleared and the client dropped even if close failed, so connectAndLogin
         // can run again; the close error is rethrown afterwards.
         this.clearStorages();
         CoreUtils.ignore(this.client);
         this.client = null;
         if (error != null) {
            throw sneakyThrow(error);
         }
      }
   }

   public void refreshMessageList() {
      // The list is cleared before the connection check, so after any failure it is empty rather
      // than stale.
      this.messages.clear();
      this.ensureConnected();
      TElPOP3MessageListRef listRef = new TElPOP3MessageListRef();

      try {
         this.client.getMessageList(listRef);
      } catch (Exception e) {
         StreamUtils.wrapAndThrow(e);
      }

      int count = listRef.Value == null ? 0 : listRef.Value.length;

      for(int i = 0; i <= count - 1; ++i) {
         StampRecord entry = new StampRecord();
         // Position i now maps to server message Index; the size is stored in the time field.
         entry.setLevel(listRef.Value[i].Index);
         entry.setTime(listRef.Value[i].Size);
         this.messages.add(entry);
      }

      if (this.requestUids && this.client.getExtUIDLSupported()) {
         TElPOP3MessageIDListRef idListRef = new TElPOP3MessageIDListRef();
         this.client.getMessageIDList(idListRef);
         count = idListRef.Value == null ? 0 : idListRef.Value.length;

         for(int i = 0; i <= count - 1; ++i) {
            // IDs are assigned by position, so the ID list is taken to follow the same order as
            // the message list.
            this.messages.getEntry(i).setLabel(idListRef.Value[i].ID);
         }
      }

   }

   public void setPassword(String password) {
      // Stored for the next connect and, when a client exists, passed to it at once.
      this.password = password;
      if (this.client != null) {
         this.client.setPassword(password);
      }

   }

   public void keepAlive() {
      this.ensureConnected();
      this.client.ping();
   }

   public void setUsername(String username) {
      // Stored for the next connect and, when a client exists, passed to it at once.
      this.username = username;
      if (this.client != null) {
         this.client.setUsername(username);
      }

   }

   public void undeleteAll() {
      this.ensureConnected();
      // The list is rebuilt after undelete, since deleteMessage removed entries locally.
      this.client.undelete();
      this.refreshMessageList();
   }

   public MailMessageEntry getMessage() {
      return this.message;
   }

   public StampRecordList getMessages() {
      return this.messages;
   }

   public String getPassword() {
      return this.password;
   }

   public PopExtensions getUidlCache() {
      return this.uidlCache;
   }

   public String getUsername() {
      return this.username;
   }

   @Override
   public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote) {
      if (this.listener != null) {
         // Only the error code is forwarded, with an empty message text.
         this.listener.fireError(errorCode, "");
      }

   }

   @Override
   public final void tsbProgressEventCallback(TObject sender, long total, long current, TSBBoolean cancel) {
      if (this.listener != null) {
         // The cancel flag travels in a one-element array so the listener can set it, and the
         // result is written back to the library's flag.
         boolean[] cancelHolder = CoreUtils.singletonBooleanArray(cancel.value);
         this.listener.fireProgress(total, current, cancelHolder);
         cancel.value = CoreUtils.unpackBoolean(cancelHolder);
      }

   }

   @Override
   public final void tsbpop3LogEventCallback(TObject sender, TSBPOP3LogDirection direction, String line) {
      // Without a listener nothing is tracked, lastCommand included.
      if (this.listener != null) {
         if (direction == TSBPOP3LogDirection.popSent) {
            // Example: a sent "STAT" fires a command; the next received line fires a reply for
            // "STAT"; further received lines fire reply data until the next command.
            this.lastCommand = line;
            this.replyPending = false;
            this.listener.fireCommand(line);
         } else if (!this.replyPending) {
            // The first received line is the reply, the rest is reply data
            this.replyPending = true;
            this.listener.fireCommandReply(this.lastCommand, line);
         } else {
            this.listener.fireCommandReplyData(this.lastCommand, line);
         }

      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is erased, so the cast checks nothing and the original throwable propagates; callers
      // write throw sneakyThrow(...) so the compiler treats that path as ended.
      throw (T) thrown;
   }

   /**
    * Parses and formats setting values for applySetting and readSetting through its shared
    * instance.
    */
   public static class ValueCodec extends DtlsBase.ConnectionInfoHelper {
      public static final Pop3Client.ValueCodec instance = new Pop3Client.ValueCodec();

      protected ValueCodec() {
      }
   }
}
