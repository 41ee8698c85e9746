/*
 * Wraps a WebSocketClientAdapter as a public WebSocket client component. Property accessors
 * forward to the adapter: returned implementation objects are wrapped in public types, and list
 * wrappers are unwrapped on the way in. Each operation first runs a one-time runtime license check
 * guarded by runtimeChecked, then delegates to the adapter and rethrows XmlSecurityException as
 * ObnoRixException. The adapter calls back through the fire* methods, which copy arguments into
 * event objects for the single registered listener. Values passed in one-element arrays are copied
 * into the event and written back after the handler returns.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.AuthSettings;
import app.signing.ChannelInfo;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.RequestHeaders;
import app.signing.SslSettings;
import app.signing.WebSocketClientAdapter;
import app.signing.WebSocketClientEvents;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Passes itself to the adapter as the callback target, so the adapter's events arrive at the fire*
 * methods below.
 */
public class Websocketclient implements InterceptEvents, WebSocketClientEvents, Serializable {

  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * The about text is read-only, and any value passed here is discarded.
   */
  public void   setAbout(String _value) { }


  private transient String pendingLicense = null;
  /**
   * Created once in the constructor; every property and operation delegates to it.
   */
  private WebSocketClientAdapter client = null;
  /**
   * A fresh object per instance, handed to the adapter together with this wrapper when the adapter
   * is built.
   */
  private Object lock = null;

  /**
   * Holds at most one listener; while it is null, every fire* method returns without doing
   * anything. It is transient, so it is not restored after deserialization.
   */
  private transient WebsocketclientEventListener eventListener = null;

  //runtime license
  private boolean runtimeChecked = false;
  /**
   * Holds the key given to the constructor or setRuntimeLicense, or the one found lazily by
   * getRuntimeLicense. It is pushed to NeoOuterLayerEndpoint through setRtk whenever it changes.
   */
  private String runtimeLicense;
  /**
   * Used only to build the evaluation dialog, and cleared after the first license check. A failed
   * check on an instance without a context therefore throws instead of showing a dialog.
   */
  private Context context;

  /**
   * With no context and no license, a failed license check on the first operation throws its
   * RuntimeException instead of showing the evaluation dialog.
   */
  public Websocketclient() {
    this((Context) null, null);
  }

  public Websocketclient(Context context) {
    this(context, null);
  }

  public Websocketclient(String runtimeLicense) {
    this((Context) null, runtimeLicense);
  }

  /**
   * Endpoint setup and the library load run before the adapter exists. The adapter is then built
   * and given its initial defaults while the constructing flag is raised.
   */
  public Websocketclient(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    // The key may still be null here; getRuntimeLicense can look one up later.
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    // A failure to load the native library is ignored at this point.
    try { JNIExtractor.loadLib(); } catch (Exception ignored) { }

    try {
      this.lock = new Object();
      this.client = new WebSocketClientAdapter(this, this.lock);

      this.client.constructing = true;

      // When the adapter reports itself disabled, the flag is reset to whether the constructing
      // thread has a Looper. It stays true on a looper thread and becomes false on a plain thread.
      if (WebSocketClientAdapter.isDisabled()) {
                      WebSocketClientAdapter.setDisabled(Looper.myLooper() != null);
                  }

      // The initial defaults are FIPS mode off, digest authentication off and NTLM authentication
      // off.
      this.client.setFIPSMode(false);
      this.client.setUseDigestAuth(false);
      this.client.setUseNTLMAuth(false);
    } catch (XmlSecurityException inl) {
    }
    this.client.constructing = false;
  }

  /**
   * Each call builds a new wrapper around the adapter's current list. The false flag here differs
   * from getServerChain, which passes true.
   */
  public CertificateList getBlockedCertificates() {
    return new CertificateList(this.client.getBlockedCertificates(), false);
  }

  /**
   * A null argument passes null to the adapter. Otherwise the wrapper's list is cast to
   * CertificateWrapperList, so a wrapper backed by another list type fails with
   * ClassCastException.
   */
  public void setBlockedCertificates(CertificateList _value) {
    WebSocketClientAdapter localClient = this.client;
    CertificateWrapperList list = null;
    if (_value != null) {
      list = (CertificateWrapperList) _value.getList();
                  }
    localClient.setBlockedCertificates(list);
  }


  /**
   * Reads the adapter's selected certificates, which setClientChain writes through setClientCerts.
   */
  public CertificateList getClientChain() {
    return new CertificateList(this.client.getSelectedCerts(), false);
  }

  public void setClientChain(CertificateList _value) {
    WebSocketClientAdapter localClient = this.client;
    CertificateWrapperList list = null;
    if (_value != null) {
      list = (CertificateWrapperList) _value.getList();
                  }
    localClient.setClientCerts(list);
  }


  public boolean isConnected() {
    return this.client.isConnected();
  }


  /**
   * Returns null when the adapter has no channel info, and a new wrapper on every other call.
   */
  public ConnectionInfo getConnectionInfo() {
    ChannelInfo impl = this.client.getAuthOptions();
    if (impl != null) {
      return new ConnectionInfo(impl);
    }
    return null;
  }


  /**
   * Wraps the adapter's TLS state entry, or returns null when the adapter has none.
   */
  public ExternalCrypto getExternalCrypto() {
    FileEntry impl = this.client.getTlsState();
    if (impl != null) {
      return new ExternalCrypto(impl);
    }
    return null;
  }

  public boolean isFIPSMode() {
    return this.client.isFIPSMode();
  }

  /**
   * A rejection from the adapter surfaces as ObnoRixException wrapping the original error.
   */
  public void setFIPSMode(boolean _value) throws ObnoRixException {
    try {
      this.client.setFIPSMode(_value);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }


  public CertificateList getKnownCertificates() {
    return new CertificateList(this.client.getKnownCertificates(), false);
  }

  /**
   * Uses the same null-or-cast unwrapping as setBlockedCertificates.
   */
  public void setKnownCertificates(CertificateList _value) {
    WebSocketClientAdapter localClient = this.client;
    CertificateWrapperList list = null;
    if (_value != null) {
      list = (CertificateWrapperList) _value.getList();
                  }
    localClient.setKnownCertificates(list);
  }


  public CRLList getKnownCRLs() {
    return new CRLList(this.client.getKnownCRLs(), false);
  }

  /**
   * CRL wrappers are unwrapped through getBacking rather than getList; null clears the adapter's
   * list.
   */
  public void setKnownCRLs(CRLList _value) {
    WebSocketClientAdapter localClient = this.client;
    CrlList list = null;
    if (_value != null) {
      list = (CrlList) _value.getBacking();
                  }
    localClient.setKnownCRLs(list);
  }


  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(this.client.getKnownOCSPs(), false);
  }

  /**
   * A null argument passes null to the adapter; otherwise the list is cast to OcspResponseList.
   */
  public void setKnownOCSPs(OCSPResponseList _value) {
    WebSocketClientAdapter localClient = this.client;
    OcspResponseList list = null;
    if (_value != null) {
      list = (OcspResponseList) _value.getList();
                  }
    localClient.setKnownOCSPs(list);
  }


  /**
   * Wraps the adapter's option store as proxy settings, or returns null when it is absent.
   */
  public ProxySettings getProxy() {
    AuthSettings impl = this.client.getOptionStore();
    if (impl != null) {
      return new ProxySettings(impl);
    }
    return null;
  }


  public HTTPRequestParameters getRequestParameters() {
    RequestHeaders impl = this.client.getRequestHeaders();
    if (impl != null) {
      return new HTTPRequestParameters(impl);
    }
    return null;
  }

  /**
   * A null argument passes null headers to the adapter instead of failing.
   */
  public void setRequestParameters(HTTPRequestParameters _value) throws ObnoRixException {
    try {
      this.client.setRequestHeaders(_value != null ? _value.getRequest() : null);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }


  /**
   * Read-only. It is the only list getter that passes true to CertificateList.
   */
  public CertificateList getServerChain() {
    return new CertificateList(this.client.getChainCerts(), true);
  }


  /**
   * Wraps the adapter's network options, or returns null when the adapter has none.
   */
  public SocketSettings getSocketSettings() {
    ConnectionOptions impl = this.client.getNetworkOptions();
    if (impl != null) {
      return new SocketSettings(impl);
    }
    return null;
  }


  /**
   * Wraps the adapter's TLS policy, or returns null when the adapter has none.
   */
  public TLSSettings getTLSSettings() {
    SslSettings impl = this.client.getPolicy();
    if (impl != null) {
      return new TLSSettings(impl);
    }
    return null;
  }


  public CertificateList getTrustedCertificates() {
    return new CertificateList(this.client.getTrustedCertificates(), false);
  }

  /**
   * Uses the same null-or-cast unwrapping as the other certificate list setters.
   */
  public void setTrustedCertificates(CertificateList _value) {
    WebSocketClientAdapter localClient = this.client;
    CertificateWrapperList list = null;
    if (_value != null) {
      list = (CertificateWrapperList) _value.getList();
                  }
    localClient.setTrustedCertificates(list);
  }


  public boolean isUseDigestAuth() {
    return this.client.isUseDigestAuth();
  }

  /**
   * The adapter's XmlSecurityException is rethrown as ObnoRixException.
   */
  public void setUseDigestAuth(boolean _value) throws ObnoRixException {
    try {
      this.client.setUseDigestAuth(_value);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }


  public boolean isUseNTLMAuth() {
    return this.client.isUseNTLMAuth();
  }

  public void setUseNTLMAuth(boolean _value) throws ObnoRixException {
    try {
      this.client.setUseNTLMAuth(_value);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }



  /**
   * Returns a non-empty stored key at once. Otherwise it tries a machine key lookup, ignores any
   * exception, stores and pushes a non-null result, and maps null to "". For example, with no key
   * given and a lookup that throws, the field stays null and the caller gets "".
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
              
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(880, Websocketclient.class, new int[1]);
    } catch (Exception ignored) {
    }

    if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null or empty input is ignored. "-" is first stored and pushed, then cleared by the second
   * branch, leaving the field null and the endpoint key "".
   */
  public void setRuntimeLicense(String runtimeLicense){
      if (runtimeLicense != null && runtimeLicense.length() > 0) {
          this.runtimeLicense = runtimeLicense;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      if("-".equals(runtimeLicense)) {
          this.runtimeLicense = null;
          NeoOuterLayerEndpoint.setRtk("");
      }
  }

  /**
   * On success it returns quietly. A failure is logged, then rethrown if there is no context or
   * the message contains "code: N" or "code: O". Any other failure shows a blocking evaluation
   * dialog and marks the check done.
   */
  private void verifyLicense() {
    try {
      LicenseChecker.checkRuntimeKey(880, Websocketclient.class, this.runtimeLicense);
      return;
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2022", e.getMessage());
      if (context == null)
        throw e;
      // getMessage() is dereferenced directly here, so the message must not be null.
      if(e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
          throw e;

      String evalMessage = "ObnoRix 2022 " + ("(" + "Websocketclient") + " component).\r\n" +
                                   "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " +
                                   " Further use requires a license." +
                                   "  For more information, please visit www.vendor.example.";
      showEvaluationDialog(evalMessage);
      // Callers set this flag again after a normal return, so setting it here only matters if more
      // code were added before them.
      runtimeChecked = true;
      return;
    } finally {
      // Runs on every path, including rethrows, so the Context is released after the first check.
      context = null;
    }
  }

  /**
   * On a thread without a Looper, it prepares one, posts the dialog to it and blocks in
   * Looper.loop() until OK quits that looper. On a thread that has a Looper, it shows the dialog
   * and returns at once.
   */
  private void showEvaluationDialog(final String message) {
    boolean isCaller = Looper.myLooper() == null;
    if(isCaller)
      Looper.prepare();

    // The context is non-null here because verifyLicense rethrows before calling this when it is
    // null.
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Bound to the current thread's Looper, which was just prepared when isCaller is true.
    Handler handler = new Handler();
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
          // Quits only a Looper this method created; quitting one the caller owns would end that
          // thread's message loop.
          if(isCaller)
              handler.getLooper().quit();
      }
    };
    // Not cancelable, so OK is the only way to close it and, on the isCaller path, the only way
    // out of the loop.
    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", listener);
    // Without a looper on this thread, run a temporary one while the dialog is shown.
    if(isCaller) {
      // Posted instead of called directly so it runs inside the loop started just below.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
    // Blocks this thread until the OK listener quits the looper.
    Looper.loop();
    }
    else
      builder.show();
    if (isCaller)
      Log.d("SSL", "Out of looper!");
  }

  /**
   * Runs the license check at most once per successful pass, then returns the adapter's response
   * to the configuration line.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!this.runtimeChecked) {
        this.verifyLicense();
        this.runtimeChecked = true;
        // Pushes the license as it stands after the check, which may be null.
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.client.parseLine(configurationString);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }

  /**
   * Uses the same one-time check as config before connecting to the address.
   */
  public void connect(String address) throws ObnoRixException {
    try {
      if (!this.runtimeChecked) {
        this.verifyLicense();
        this.runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.client.connect(address);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }

  /**
   * Disconnecting also triggers the one-time license check if no operation has run it yet.
   */
  public void disconnect() throws ObnoRixException {
    try {
      if (!this.runtimeChecked) {
        this.verifyLicense();
        this.runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.client.disconnect();
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }

  /**
   * Delegates to the adapter's lookup with the action name and parameters, and returns its string
   * result.
   */
  public String doAction(String action, String params) throws ObnoRixException {
    try {
      if (!this.runtimeChecked) {
        this.verifyLicense();
        this.runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.client.lookup(action, params);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }

  /**
   * Passes the byte array to the adapter after the one-time license check.
   */
  public void sendData(byte[] messageData) throws ObnoRixException {
    try {
      if (!this.runtimeChecked) {
        this.verifyLicense();
        this.runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.client.sendData(messageData);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }

  /**
   * Returns whatever boolean the adapter's ping reports.
   */
  public boolean sendKeepAlive() throws ObnoRixException {
    try {
      if (!this.runtimeChecked) {
        this.verifyLicense();
        this.runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return this.client.ping();
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }

  /**
   * Passes the text to the adapter after the one-time license check.
   */
  public void sendText(String messageText) throws ObnoRixException {
    try {
      if (!this.runtimeChecked) {
        this.verifyLicense();
        this.runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      this.client.sendText(messageText);
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }


  /**
   * Skips the license check and releases the adapter only when it exists.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (this.client != null) {
        this.client.release();
      }
    } catch (XmlSecurityException le) {
      throw new ObnoRixException(le);
    }
  }

  /**
   * super.finalize runs in the finally block even when dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }


  /**
   * A Throwable from the handler is wrapped with error code -1 and reported through the listener's
   * error callback. It is also stored in the adapter through setException. Every later fire*
   * method except fireError follows this pattern.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj){
      if (eventListener != null) {
          WebsocketclientSupercoreInterceptEvent event = new WebsocketclientSupercoreInterceptEvent(this);
          event.opId = opId;
          event.id = id;
          event.obj = obj;
          try {
              eventListener.supercoreIntercept(event);
          } catch (Throwable e) {
              
              XmlSecurityException le = new XmlSecurityException(e, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e.getMessage());
              
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              
              eventListener.error(err_event);
              
              this.client.setException(le);
          }
      }
  }

  /**
   * endOfMessage becomes the event's last flag, which marks the final chunk of a message.
   */
  @Override
  public void fireBinaryData(byte[] messageData, boolean endOfMessage){
      if (eventListener != null)   {
          WebsocketclientBinaryDataEvent event = new WebsocketclientBinaryDataEvent(this);
          event.buffer = messageData;
          event.last = endOfMessage;
          try {
              eventListener.binaryData(event);
          }catch(Throwable e) {
              XmlSecurityException le = new XmlSecurityException(e, -1, "An unhandled error occurred in the BinaryData event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  @Override
  public void fireConnect() {
      if (eventListener != null) {
          WebsocketclientConnectEvent event = new WebsocketclientConnectEvent(this);
          try {

              eventListener.connect(event);
          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the Connect event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  @Override
  public void fireDisconnect() {
      if (eventListener != null) {
          WebsocketclientDisconnectEvent event = new WebsocketclientDisconnectEvent(this);
          try {
              eventListener.disconnect(event);
          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the Disconnect event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  /**
   * A failure inside the error handler is not reported through error again, which would recurse;
   * it is only stored in the adapter.
   */
  @Override
  public void fireError(int errorCode, String description) {
      if (eventListener != null)   {
          WebsocketclientErrorEvent event = new WebsocketclientErrorEvent(this);
          event.errorCode = errorCode;
          event.description = description;
          try     {
              eventListener.error(event);
          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the Error event handler: " + e.getMessage());
              this.client.setException(le);
          }
      }
  }

  /**
   * signature[0] is an in/out value. The handler can replace signedData, which is copied back even
   * when the handler threw. The array is read only while a listener is registered.
   */
  @Override
  public void fireExternalSign(String operationID, String hashAlgorithm, String hashParams, String hash, String[] signature) {
      if (eventListener != null)   {
          WebsocketclientExternalSignEvent event = new WebsocketclientExternalSignEvent(this);
          event.operationId = operationID;
          event.hashAlgorithm = hashAlgorithm;
          event.pars = hashParams;
          event.data = hash;
          event.signedData = signature[0];
          try  {
              eventListener.externalSign(event);
          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the ExternalSign event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
          signature[0] = event.signedData;
      }
  }

  @Override
  public void fireKeepAliveResponse() {
      if (eventListener != null)   {
          WebsocketclientKeepAliveResponseEvent event = new WebsocketclientKeepAliveResponseEvent(this);
          try  {
              eventListener.keepAliveResponse(event);
          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the KeepAliveResponse event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  @Override
  public void fireNotification(String notifyType, String notifyMessage) {
      if (eventListener != null)   {
          WebsocketclientNotificationEvent event = new WebsocketclientNotificationEvent(this);
          event.eventID = notifyType;
          event.eventParam = notifyMessage;
          try  {
              eventListener.notification(event);
          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the Notification event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  @Override
  public void fireTextData(String messageText, boolean endOfMessage) {
      if (eventListener != null)   {
          WebsocketclientTextDataEvent event = new WebsocketclientTextDataEvent(this);
          event.text = messageText;
          event.last = endOfMessage;
          try   {
              eventListener.textData(event);
          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the TextData event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  public void fireTLSCertNeeded(String serverHost, String caDistinguishedNames) {
      if (eventListener != null) {
          WebsocketclientTLSCertNeededEvent event = new WebsocketclientTLSCertNeededEvent(this);
          event.host = serverHost;
          event.CANames = caDistinguishedNames;
          try  {
              eventListener.TLSCertNeeded(event);
          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the TLSCertNeeded event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
      if (eventListener != null) {
          WebsocketclientTLSCertValidateEvent event = new WebsocketclientTLSCertValidateEvent(this);
          event.serverHost = serverHost;
          event.serverIP = serverIP;
          event.accept = accept[0];
          try   {
              eventListener.TLSCertValidate(event);

          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the TLSCertValidate event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
          accept[0] = event.accept;
      }
  }

  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] sessionId, boolean[] abort) {
      if (eventListener != null)   {
          WebsocketclientTLSEstablishedEvent event = new WebsocketclientTLSEstablishedEvent(this);
          event.host = host;
          event.version = version;
          event.ciphersuite = ciphersuite;
          event.connectionId = sessionId;
          event.abort = abort[0];
          try    {
              eventListener.TLSEstablished(event);

          }catch(Throwable e){
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the TLSEstablished event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
          abort[0] = event.abort;
      }
  }

  @Override
  public void fireTLSHandshake(String serverHost, boolean[] abort) {
      if (eventListener != null)   {
          WebsocketclientTLSHandshakeEvent event = new WebsocketclientTLSHandshakeEvent(this);
          event.host = serverHost;
          event.abort = abort[0];
          try   {
              eventListener.TLSHandshake(event);
          }catch(Throwable e) {
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the TLSHandshake event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
          abort[0] = event.abort;
      }
  }

  @Override
  public void fireTLSPSK(String serverHost, String pskIdentityHint) {
      if (eventListener != null) {
          WebsocketclientTLSPSKEvent event = new WebsocketclientTLSPSKEvent(this);
          event.host = serverHost;
          event.hint = pskIdentityHint;
          try {
              eventListener.TLSPSK(event);
          }catch(Throwable e) {
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the TLSPSK event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  @Override
  public void fireTLSShutdown(String serverHost) {
      if (eventListener != null)  {
          WebsocketclientTLSShutdownEvent event = new WebsocketclientTLSShutdownEvent(this);
          event.host = serverHost;
          try  {
              eventListener.TLSShutdown(event);
          }catch(Throwable e) {
              XmlSecurityException le = new XmlSecurityException(e ,-1, "An unhandled error occurred in the TLSShutdown event handler: " + e.getMessage());
              WebsocketclientErrorEvent err_event = new WebsocketclientErrorEvent(this);
              err_event.errorCode = le.getErrorCode();
              err_event.description = le.getMessage();
              eventListener.error(err_event);
              this.client.setException(le);
          }
      }
  }

  /**
   * Keeps a single listener, so registering a second one replaces the first. This body never
   * throws TooManyListenersException.
   */
  public synchronized void addWebsocketclientEventListener(WebsocketclientEventListener listener) throws TooManyListenersException {
      this.eventListener = listener;
  }

  /**
   * Clears whichever listener is registered, whatever argument is passed.
   */
  public synchronized void removeWebsocketclientEventListener(WebsocketclientEventListener listener) {
      this.eventListener = null;
  }

}
