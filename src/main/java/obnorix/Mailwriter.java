/*
 * Wraps an app.signing.MailWriter component in a public facade. The constructor sets the runtime
 * key through NeoOuterLayerEndpoint, attempts to load the native library, creates the component
 * with a private lock object and seeds its defaults. Property getters wrap the component's lists
 * and entries in facade types, and setters unwrap them, turning XmlSecurityException into
 * ObnoRixException. The attach, config, doAction and save methods run a one-time license
 * verification gated by runtimeChecked before delegating. The component calls back through the
 * fire methods, which forward to the single registered MailwriterEventListener and route handler
 * failures into an error event and component.setException.
 */
package obnorix;

import android.os.Looper;

/**
 * Implementing the two app.signing event interfaces lets the component, which receives this
 * instance in its constructor, call back into the fire methods below.
 */
public class Mailwriter implements app.signing.MailWriterEvents, app.signing.InterceptEvents, java.io.Serializable {
  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  public void setAbout(String value) {  /* Do nothing, not used. */ }

  private transient String config = null;

  /**
   * These four codes are the values passed to setEncoding, setHeaderEncoding and setBodyEncoding;
   * the constructor starts all three at meAuto (0).
   */
  public static final int meAuto = 0;
  public static final int me8bit = 1;
  public static final int meBase64 = 2;
  public static final int meQuotedPrintable = 3;

  private app.signing.MailWriter component = null;
  /**
   * Created in the constructor and handed to the component together with this instance.
   */
  private java.lang.Object lock = null;

  private transient MailwriterEventListener eventListener = null;

  /**
   * Stays false until an action method finishes verification, or until verifyLicense falls back to
   * the evaluation dialog; once true, no action method verifies again.
   */
  private boolean runtimeChecked = false;
  private String licenseKey;
  private android.content.Context context;

  public Mailwriter() {
    // Each shorter constructor passes null for whichever of context and licenseKey it does not
    // take.
    this(null, null);
  }

  public Mailwriter(android.content.Context context) {
    this(context, null);
  }

  public Mailwriter(String licenseKey) {
    this(null, licenseKey);
  }

  public Mailwriter(android.content.Context context, String licenseKey) {
    
    this.licenseKey = licenseKey;
    this.context = context;

    // The runtime key is pushed before the component exists and may be null at this point;
    // getRuntimeLicense and setRuntimeLicense push it again later.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.licenseKey);

    try {
      // Any exception from loading is ignored, so construction continues either way.
      JNIExtractor.loadLib(); 
    } catch(java.lang.Exception e) {
    }

    try {
      lock = new java.lang.Object();
      component = new app.signing.MailWriter(this, lock);
      // The initializing flag stays true while the defaults below are applied and is reset after
      // the try block, including when an XmlSecurityException was swallowed.
      component.initializing = true;
      if (app.signing.MailWriter.isDisabled()) {
        // Only runs when the global flag is already set, and then resets it to whether the current
        // thread has a Looper: true on a looper thread, false otherwise.
        app.signing.MailWriter.setDisabled(Looper.myLooper() == null ? false : true);
      }

      // Every encoding starts at meAuto, the charset at utf-8, FIPS mode off, and the mailer name
      // and text body empty.
      component.setEncoding(meAuto);
      component.setCharset("utf-8");
      component.setFIPSMode(false);
      component.setHeaderEncoding(meAuto);
      component.setMailerName("");
      component.setTextBody("");
      component.setBodyEncoding(meAuto);

    } catch (app.signing.XmlSecurityException e) {
    }

    component.initializing = false;
  }

  public int getAttachEncoding( ) { return component.getEncoding(); }

  public void setAttachEncoding(int attachEncoding) throws ObnoRixException {
    try {
      component.setEncoding(attachEncoding);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public MailAttachmentList getAttachments( ) { 
    // Each call wraps the component's current list in a new MailAttachmentList with a false second
    // argument; the other list getters follow the same pattern.
    app.signing.MailAttachmentEntryList tmp = component .getAttachments();
    return new MailAttachmentList(tmp, false);
  }

  public void setAttachments(MailAttachmentList mailAttachmentList) { 
    // A null argument is passed to addPart as null; otherwise the wrapper's list is cast back to
    // the component's list type.
    component .addPart(mailAttachmentList != null ? (app.signing.MailAttachmentEntryList) mailAttachmentList.getList() : null);
  }

  public MailAddressList getBcc( ) { 
    app.signing.MailAddressEntryList tmp = component .getBcc();
    return new MailAddressList(tmp, false);
  }

  public void setBcc(MailAddressList mailAddressList) { 
    component .setBcc(mailAddressList != null ? (app.signing.MailAddressEntryList) mailAddressList.getList() : null);
  }

  public MailAddressList getCc( ) { 
    app.signing.MailAddressEntryList tmp = component .getCc();
    return new MailAddressList(tmp, false);
  }

  public void setCc(MailAddressList mailAddressList) { 
    component .setCc(mailAddressList != null ? (app.signing.MailAddressEntryList) mailAddressList.getList() : null);
  }

  public String getCharset( ) { return component.getMessageCharset(); }

  public void setCharset(String charset) throws ObnoRixException {
    try {
      component.setCharset(charset);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public CertificateList getEncryptionCertificates( ) { 
    app.signing.CertificateWrapperList tmp = component .getEncryptionCertificates();
    return new CertificateList(tmp, false);
  }

  public void setEncryptionCertificates(CertificateList certificateList) { 
    component .setEncryptionCertificates(certificateList != null ? (app.signing.CertificateWrapperList) certificateList.getList() : null);
  }

  public ExternalCrypto getExternalCrypto( ) { 
    // Returns null when the component has no settings entry, and otherwise wraps it.
    app.signing.FileEntry tmp = component.getSettings();
    return tmp != null ? new ExternalCrypto(tmp) : null;
  }

  public boolean isFIPSMode( ) { return component.isFIPSMode(); }

  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
      component.setFIPSMode(FIPSMode);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public MailAddressList getFrom( ) { 
    app.signing.MailAddressEntryList tmp = component .getFrom();
    return new MailAddressList(tmp, false);
  }

  public void setFrom(MailAddressList mailAddressList) { 
    // The unwrapped sender list goes to addAddresses, while getFrom reads it back through getFrom.
    component .addAddresses(mailAddressList != null ? (app.signing.MailAddressEntryList) mailAddressList.getList() : null);
  }

  public int getHeaderEncoding( ) { return component.getHeaderEncoding(); }

  public void setHeaderEncoding(int headerEncoding) throws ObnoRixException {
    try {
      component.setHeaderEncoding(headerEncoding);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getMailer( ) { return component.getMailerName(); }

  public void setMailer(String mailerName) throws ObnoRixException {
    try {
      component.setMailerName(mailerName);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public MailMessage getMessage( ) { 
    app.signing.MailMessageEntry tmp = component.getMailMessage();
    return tmp != null ? new MailMessage(tmp) : null;
  }

  public void setMessage(MailMessage mailMessage) throws ObnoRixException {
    try {
      component.setMailMessage(mailMessage != null ? mailMessage.getDelegate() : null);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public StringNameValuePairList getOtherHeaders( ) { 
    app.signing.HostEntryList tmp = component .getHeaderFields();
    return new StringNameValuePairList(tmp, false);
  }

  public void setOtherHeaders(StringNameValuePairList stringNameValuePairList) { 
    // Unlike the other list setters, this unwraps through getNativeList.
    component .setHeaderFields(stringNameValuePairList != null ? (app.signing.HostEntryList) stringNameValuePairList.getNativeList() : null);
  }

  /**
   * The profile getter and setter read and write the component's text body.
   */
  public String getProfile( ) { return component.getTextBody(); }

  public void setProfile(String textBody) throws ObnoRixException {
    try {
      component.setTextBody(textBody);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public MailAddressList getReplyTo( ) { 
    app.signing.MailAddressEntryList tmp = component .getReplyTo();
    return new MailAddressList(tmp, false);
  }

  public void setReplyTo(MailAddressList mailAddressList) { 
    component .setReplyTo(mailAddressList != null ? (app.signing.MailAddressEntryList) mailAddressList.getList() : null);
  }

  public MailSecuritySettings getSecuritySettings( ) { 
    app.signing.MailSecurityOptions tmp = component.getSignOptions();
    return tmp != null ? new MailSecuritySettings(tmp) : null;
  }

  public MailAddress getSender( ) { 
    app.signing.MailAddressEntry tmp = component.getSender();
    return tmp != null ? new MailAddress(tmp) : null;
  }

  public void setSender(MailAddress sender) throws ObnoRixException {
    try {
      component.setSender(sender != null ? sender.getDelegate() : null);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public MailAddressList getSendTo( ) { 
    // The send-to list is read with getTo and written with setRecipients.
    app.signing.MailAddressEntryList tmp = component .getTo();
    return new MailAddressList(tmp, false);
  }

  public void setSendTo(MailAddressList mailAddressList) { 
    component .setRecipients(mailAddressList != null ? (app.signing.MailAddressEntryList) mailAddressList.getList() : null);
  }

  public Certificate getSigningCertificate( ) { 
    app.signing.CertificateWrapper tmp = component.getSigningCertificate();
    return tmp != null ? new Certificate(tmp) : null;
  }

  public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
    try {
      component.setSigningCertificate(signingCertificate != null ? signingCertificate.getImpl() : null);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public CertificateList getSigningChain( ) { 
    // The signing chain maps onto the component's extra certificates.
    app.signing.CertificateWrapperList tmp = component .getExtraCertificates();
    return new CertificateList(tmp, false);
  }

  public void setSigningChain(CertificateList certificateList) { 
    component .setExtraCertificates(certificateList != null ? (app.signing.CertificateWrapperList) certificateList.getList() : null);
  }

  public int getTextEncoding( ) { return component.getBodyEncoding(); }

  public void setTextEncoding(int textEncoding) throws ObnoRixException {
    try {
      component.setBodyEncoding(textEncoding);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getRuntimeLicense( ) { 
    // A non-empty stored key is returned as is; a null or empty one, such as "", falls through to
    // the machine-key lookup.
    if (licenseKey != null && licenseKey.length() > 0) return licenseKey;
    try
    {
      // Any exception from the lookup is swallowed, leaving licenseKey as it was.
      this.licenseKey = licensing.LicenseChecker.checkMachineKey(
                300, Mailwriter.class, new int[1]);
    }
    catch(java.lang.Exception e) { }
    // A key found by the lookup is pushed to NeoOuterLayerEndpoint and kept; a null result gives
    // the caller an empty string.
    if (this.licenseKey != null) NeoOuterLayerEndpoint.setRtk(this.licenseKey);
      return this.licenseKey == null ? "" : this.licenseKey;
  } 

  public void setRuntimeLicense(String key) { 
    // Null and empty keys change nothing.
    if  (key != null && key.length() > 0) {
      licenseKey = key;
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }

    // For "-", the first branch has already stored "-" and pushed it, so this branch overwrites it
    // with null and pushes an empty key instead.
    if ("-".equals(key)) {
      licenseKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

    /**
     * Checks the stored key with LicenseChecker.checkRuntimeKey and logs any RuntimeException.
     * When no Context is held, or the message contains "code: N" or "code: O", the exception is
     * rethrown to the action method that called. Otherwise the evaluation dialog is shown,
     * runtimeChecked is set and the call returns normally.
     */
    private void verifyLicense()
    {
        try
        {
            licensing.LicenseChecker.checkRuntimeKey(
                300, Mailwriter.class, licenseKey);
      }
      catch(java.lang.RuntimeException e)
      {
        android.util.Log.e("ObnoRix 2022", e.getMessage());

        // For example, a component built with the no-argument constructor has a null context, so
        // every failed check propagates here.
        if (context == null) throw e;
        else if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) throw e;
                    
          showEvaluationDialog("ObnoRix 2022 (Mailwriter component).\r\n" +
               "This application uses an evaluation version of the component. You may test it for a period of" +
               " 30 days as specified in the Licensing Agreement. " +
               " Further use requires a license. " +
               " For more information, please visit www.vendor.example.");

          runtimeChecked = true;
      }
      finally
      {
        // The Context is released after the first verification whatever its outcome, so a later
        // failure takes the rethrow path instead of showing the dialog.
        context = null;
      }
    }
    
    /**
     * Shows a modal message with an OK button. On a thread without a Looper, it prepares one and
     * blocks in Looper.loop until OK quits that Looper.
     */
    private void showEvaluationDialog(String message) {
          final boolean prepared = android.os.Looper.myLooper() == null ? false : true;
          if (!prepared) android.os.Looper.prepare();

          android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
          // The Handler binds to the current thread's Looper, which exists at this point because
          // of the prepare call above.
          android.os.Handler handler = new android.os.Handler();
          
          android.content.DialogInterface.OnClickListener myr = new android.content.DialogInterface.OnClickListener(){
              public void onClick(android.content.DialogInterface dialog, int which) {
                  dialog.cancel();
                  // Quitting only happens when this method prepared the Looper, so a caller's own
                  // Looper is never stopped.
                  if (!prepared) android.os.Looper.myLooper().quit();
              }
          };

          builder.setMessage(message).setCancelable(false).setPositiveButton("OK", myr);

          // Without a caller looper, run a temporary one until the dialog is dismissed
          if (!prepared) {
              // The post lets the dialog be shown from inside the loop started on the next line.
              handler.post(new java.lang.Runnable() {
                  public void run() {
                      builder.show();
                  }
              });
              android.os.Looper.loop();
              // Reached only after the OK button has quit the temporary Looper.
              android.util.Log.d("SSL", "Out of looper!");
          } else {
              builder.show();
          }
      }

  /**
   * Every action method below shares this guard. The first successful call verifies the license,
   * marks the check done and pushes licenseKey again. A RuntimeException from verifyLicense passes
   * through unwrapped and leaves runtimeChecked false, so the next call retries.
   */
  public int attachBytes(byte[] b) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        verifyLicense();
        runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return component.addAttachmentData(b);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int attachFile(String filename) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        verifyLicense();
        runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // Delegates to findAttachment, and its int result is returned unchanged.
      return component.findAttachment(filename);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int attachImage(String contentid, byte[] content) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        verifyLicense();
        runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return component.addAttachment(contentid, content);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String config(String settingName) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        verifyLicense();
        runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // The setting name is passed to parseLine, and its string is the result.
      return component.parseLine(settingName);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String doAction(String action, String parameters) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        verifyLicense();
        runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      // The action and its parameters go to lookup.
      return component.lookup(action, parameters);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns the component's message bytes; saveToFile and saveToStream below pass a path or stream
   * to the component's writers instead.
   */
  public byte[] saveToBytes() throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        verifyLicense();
        runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      return component.getMessageBytes();
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void saveToFile(String filename) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        verifyLicense();
        runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      component.writeMessageToPath(filename);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void saveToStream(java.io.OutputStream stream) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        verifyLicense();
        runtimeChecked = true;
        NeoOuterLayerEndpoint.setRtk(licenseKey);
      }
      component.writeTo(stream);
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void dispose() throws ObnoRixException {
    try {
      // The null check covers a component that was never created.
      if (component != null) component.doRelease();
    } catch (app.signing.XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // Finalization releases the component through dispose; super.finalize runs even if dispose
      // throws.
      this.dispose();
    } finally {
      super.finalize();
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj)
  {
    // Without a registered listener the callback is dropped. A handler's Throwable becomes an
    // XmlSecurityException with code -1, is reported through the error handler and is then stored
    // with component.setException. An exception thrown by that error handler is not caught here.
    if (eventListener != null) {
      MailwriterSupercoreInterceptEvent e = new MailwriterSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable ex) {
        app.signing.XmlSecurityException err = new app.signing.XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
        MailwriterErrorEvent errEvent = new MailwriterErrorEvent(this);
        errEvent.errorCode = err.getErrorCode();
        errEvent.description = err.getMessage();
        eventListener.error(errEvent);
        component.setException(err);
      }
    }
  }

  public void fireError(int errorCode, String description){
    if (eventListener != null) {
      MailwriterErrorEvent e = new MailwriterErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable t) {
        // An error handler's own failure is only stored on the component and not reported back to
        // the error handler.
        app.signing.XmlSecurityException err = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        component.setException(err);
      }
    }
  }

  /**
   * signedHash is an in/out array: element 0 seeds signedData, and whatever the handler leaves
   * there is copied back, even after the handler threw. With no listener, the array is left
   * untouched.
   */
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedHash) {
    if (eventListener != null) {
      MailwriterExternalSignEvent e = new MailwriterExternalSignEvent(this);
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      // Reading element 0 requires signedHash to be non-null with at least one element whenever a
      // listener is registered.
      e.signedData = signedHash[0];
      try {
        eventListener.externalSign(e);
      } catch (Throwable t) {
        app.signing.XmlSecurityException err = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
        MailwriterErrorEvent errEvent = new MailwriterErrorEvent(this);
        errEvent.errorCode = err.getErrorCode();
        errEvent.description = err.getMessage();
        eventListener.error(errEvent);
        component.setException(err);
      }
      signedHash[0] = e.signedData;
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      MailwriterNotificationEvent e = new MailwriterNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable t) {
        // As in the other callbacks, the handler's failure becomes an error event with code -1 and
        // is stored on the component.
        app.signing.XmlSecurityException err = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        MailwriterErrorEvent errEvent = new MailwriterErrorEvent(this);
        errEvent.errorCode = err.getErrorCode();
        errEvent.description = err.getMessage();
        eventListener.error(errEvent);
        component.setException(err);
      }
    }
  }

  /**
  * Registers a MailwriterEventListener, replacing any previously registered one.
  */
  public synchronized void addMailwriterEventListener (MailwriterEventListener l) throws java.util.TooManyListenersException { eventListener = l; }

  /**
  * Unregisters a MailwriterEventListener.
  */
  public synchronized void removeMailwriterEventListener (MailwriterEventListener l) { eventListener = null; }

}
