/*
 * Wraps a TimestampingSigner engine as a component that signs, timestamps, upgrades and validates
 * SOAP messages, exposing the engine's settings as properties and its operations as methods. Each
 * property reads or writes straight through to the engine, and setters turn XmlSecurityException
 * into ObnoRixException. List properties wrap engine collections in the component's list types.
 * Every operation method shares one lazy gate: its first call runs a runtime-key check, which may
 * show a blocking evaluation dialog, and then marks the instance initialized. The engine calls
 * back into the fire* methods, which copy arguments into event objects for the single registered
 * listener and return the handler's changes through one-element arrays.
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
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.MimeEvents;
import app.signing.NameValueList;
import app.signing.OcspResponseList;
import app.signing.SslSettings;
import app.signing.TimestampingSigner;
import app.signing.WsSecurityToken;
import app.signing.XPathFilterParamList;
import app.signing.XmlSecurityException;

import java.io.Serializable;

/**
* 
* Signs SOAP messages.
*
*/
public class Soapsigner implements app.signing.XmlSignatureEventListener, MimeEvents, InterceptEvents, Serializable
{
  // Public constants.

  // Revocation check kinds.
  public static final int crcNone = 0;

  /**
   * Default that the constructor passes to setValidationMode. The values 0 to 8 go to the engine
   * unchanged, and nothing in this class checks their range.
   */
  public static final int crcAuto = 1;

  public static final int crcAllCRL = 2;

  public static final int crcAllOCSP = 3;

  public static final int crcAllCRLAndOCSP = 4;

  public static final int crcAnyCRL = 5;

  public static final int crcAnyOCSP = 6;

  public static final int crcAnyCRLOrOCSP = 7;

  public static final int crcAnyOCSPOrCRL = 8;

  // Certificate embedding methods.
  public static final int cwecInSignature = 0;

  /**
   * Default that the constructor gives setEmbedCertificate. The embedding values run from 0 to 4,
   * and cwecNone is the highest.
   */
  public static final int cwecInBinarySecurityToken = 1;

  public static final int cwecInSignedBinarySecurityToken = 2;

  public static final int cwecInBinarySecurityTokenAndSignature = 3;

  public static final int cwecNone = 4;

  /** Returns the about text of the class.
  
  */
public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * Discards the value, so the about text always comes from AboutPropertyEditor.
   */
  public void setAbout(String value){}

  /** Creates a new instance of the class.
  
  */
  public Soapsigner () {this(null, null);}
  /**
   * Each shorter constructor delegates to the four-argument one with null for the missing context
   * or key. A null context later makes checkLicense rethrow instead of showing a dialog.
   */
  public Soapsigner (Context ctx) {this(ctx, null);}
  public Soapsigner (String rtkey) {this(null, rtkey);}
  public Soapsigner (Context ctx, String rtkey)
  {
    // The key may be null. In that case the first getRuntimeLicense call looks up a machine key
    // instead.
    this.runtimeKey = rtkey;
    this.context = ctx;

    // The endpoint is connected and given the key before the native library loads. When no key was
    // passed, setRtk receives null.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeKey);
    // initialize the native library
    try {
      // Any exception from loading is swallowed, so construction goes on even when the library
      // cannot be loaded.
      JNIExtractor.loadLib();
    } catch (Exception ex) { }
    // create the engine and apply the default settings
    try {
      // This object is handed only to the engine. This class never synchronizes on it.
      lock = new Object();
      // The engine gets this instance as its event sink, and that is how the fire* callbacks below
      // are reached.
      engine = new TimestampingSigner(this, lock);
      // The initializing flag brackets the default assignments. It is cleared after the try, so it
      // is reset even when one of the defaults throws an XmlSecurityException.
      engine.initializing = true;

      // The disabled flag is rewritten only when it is already set. On a thread that has a Looper
      // it stays disabled, and on one without a Looper it is turned off.
      if (TimestampingSigner.isDisabled())
        TimestampingSigner.setDisabled(Looper.myLooper() != null);
      engine.setAutoValidateSignatures(false);
      // The defaults are: certificate embedded in a binary security token, automatic revocation
      // checking, security header index -1, FIPS and offline flags off, and empty strings for
      // every text property.
      engine.setEmbedCertificate(Soapsigner.cwecInBinarySecurityToken);
      engine.setKeyName("");
      engine.setFIPSMode(false);
      engine.setIgnoreChainValidationErrors(false);
      engine.setInputFile("");
      engine.setForceCompleteChainValidation(false);
      engine.setOutputFile("");
      engine.setCertificateName("");
      engine.setValidationMode(Soapsigner.crcAuto);
      engine.setSecurityHeaderIndex(-1);
      engine.setDocumentId("");
      engine.setSigningTime("");
    } catch (XmlSecurityException e) {
    }
    engine.initializing = false;
  }
  
  public boolean isAutoValidateSignatures()
  {
    return engine.isAutoValidateSignatures();
  }

  /**
   * Every setter has this shape: forward the value to the engine and rethrow its
   * XmlSecurityException as ObnoRixException. Other exceptions pass through unchanged.
   */
  public void setAutoValidateSignatures(boolean value) throws ObnoRixException
  {
    try {
      engine.setAutoValidateSignatures(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * List getters wrap the engine's collection in a new wrapper on each call. Lists built with
   * false have a matching setter here. Those built with true (certificates, CRLs, OCSPs,
   * signatures, timestamps and the TLS server chain) have none.
   */
  public CertificateList getBlockedCertificates()
  {
    return new CertificateList(engine.getSignerCertificates(), false);
  }

  public void setBlockedCertificates(CertificateList value)
  {
    // Null is forwarded as null. Otherwise the wrapper's list must really be a
    // CertificateWrapperList, or the cast throws ClassCastException.
    engine.setSignerCertificates(value == null ? null : (CertificateWrapperList)value.getList());
  }

  public CertificateList getCertificates()
  {
    return new CertificateList(engine.getCertIndex(), true);
  }

  public CRLList getCRLs()
  {
    return new CRLList(engine.getCrlIndex(), true);
  }

  public int getEmbedCertificateMethod()
  {
    // The returned code is one of the cwec constants or whatever value was set last. The
    // constructor starts it at cwecInBinarySecurityToken.
    return engine.getEmbedCertificateCode();
  }

  public void setEmbedCertificateMethod(int value) throws ObnoRixException
  {
    try {
      engine.setEmbedCertificate(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getEncoding()
  {
    // Backed by the engine's key name, which the constructor sets to an empty string.
    return engine.getKeyName();
  }

  public void setEncoding(String value) throws ObnoRixException
  {
    try {
      engine.setKeyName(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public ExternalCrypto getExternalCrypto()
  {
    FileEntry entry = engine.getExternalCrypto();
    // Returns null when the engine has no entry. Otherwise each call builds a fresh ExternalCrypto
    // around the same entry.
    return entry == null ? null : new ExternalCrypto(entry);
  }

  public boolean isFIPSMode()
  {
    return engine.isFIPSMode();
  }

  public void setFIPSMode(boolean value) throws ObnoRixException
  {
    try {
      engine.setFIPSMode(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public boolean isIgnoreChainValidationErrors()
  {
    return engine.isIgnoreChainValidationErrors();
  }

  public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException
  {
    try {
      engine.setIgnoreChainValidationErrors(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] getInputBytes()
  {
    // Returns the engine's array as it is. Only the setter clones.
    return engine.getInputBytes();
  }

  public void setInputBytes(byte[] value) throws ObnoRixException
  {
    try {
      // The clone keeps later edits to the caller's array from reaching the engine. Null is passed
      // through without cloning.
      engine.setInputBytes(value == null ? null : value.clone());
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getInputFile()
  {
    // The constructor sets an empty string here and for the output file, so neither file is used
    // until one is given.
    return engine.getInputFile();
  }

  public void setInputFile(String value) throws ObnoRixException
  {
    try {
      engine.setInputFile(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public java.io.InputStream getInputStream()
  {
    // No default is set for the streams, so these return whatever the engine holds until a stream
    // is assigned.
    return engine.getInputStream();
  }

  public void setInputStream(java.io.InputStream value) throws ObnoRixException
  {
    try {
      engine.setInputStream(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public CertificateList getKnownCertificates()
  {
    // Backed by the engine's timestamp certificate list. The setter below writes the same list.
    return new CertificateList(engine.getTimestampCertificates(), false);
  }

  public void setKnownCertificates(CertificateList value)
  {
    engine.setTimestampCertificates(value == null ? null : (CertificateWrapperList)value.getList());
  }

  public CRLList getKnownCRLs()
  {
    return new CRLList(engine.getCrlList(), false);
  }

  public void setKnownCRLs(CRLList value)
  {
    // The CRL wrapper exposes its native list through getBacking, not getList as the certificate
    // and OCSP wrappers do.
    engine.setCrlList(value == null ? null : (CrlList)value.getBacking());
  }

  public OCSPResponseList getKnownOCSPs()
  {
    return new OCSPResponseList(engine.getOcspList(), false);
  }

  public void setKnownOCSPs(OCSPResponseList value)
  {
    // Null clears the list. Any other wrapper must hold an OcspResponseList, or the cast fails.
    engine.setOcspList(value == null ? null : (OcspResponseList)value.getList());
  }

  public SOAPSignature getNewSignature()
  {
    // Null until the engine holds a current signature. Each call wraps that signature in a new
    // SOAPSignature.
    WsSecurityToken s = engine.getCurrentSignature();
    return s == null ? null : new SOAPSignature(s);
  }

  public OCSPResponseList getOCSPs()
  {
    return new OCSPResponseList(engine.getOcspIndex(), true);
  }

  public boolean isOfflineMode()
  {
    // Mapped onto the engine's force-complete-chain-validation flag, which the constructor sets to
    // false.
    return engine.isForceCompleteChainValidation();
  }

  public void setOfflineMode(boolean value) throws ObnoRixException
  {
    try {
      engine.setForceCompleteChainValidation(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public byte[] getOutputBytes()
  {
    // There is only a getter: the engine produces these bytes, and no setter exists in this class.
    return engine.getOutputBytes();
  }

  public String getOutputFile()
  {
    return engine.getOutputFile();
  }

  public void setOutputFile(String value) throws ObnoRixException
  {
    try {
      engine.setOutputFile(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public java.io.OutputStream getOutputStream()
  {
    return engine.getOutputStream();
  }

  public void setOutputStream(java.io.OutputStream value) throws ObnoRixException
  {
    try {
      engine.setOutputStream(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String getProfile()
  {
    // Stored as the engine's certificate name, which defaults to an empty string.
    return engine.getCertificateName();
  }

  public void setProfile(String value) throws ObnoRixException
  {
    try {
      engine.setCertificateName(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public ProxySettings getProxy()
  {
    AuthSettings s = engine.getValidationSettings();
    // Wraps the engine's validation settings in a new ProxySettings, or returns null when the
    // engine has none.
    return s == null ? null : new ProxySettings(s);
  }

  public XMLReferenceList getReferences()
  {
    return new XMLReferenceList(engine.getEntries(), false);
  }

  public void setReferences(XMLReferenceList value)
  {
    // The reference list must hold an XPathFilterParamList underneath, or the cast throws.
    engine.setEntries(value == null ? null : (XPathFilterParamList)value.getNativeList());
  }

  public int getRevocationCheck()
  {
    // Returns one of the crc constants. The constructor sets crcAuto.
    return engine.getValidationMode();
  }

  public void setRevocationCheck(int value) throws ObnoRixException
  {
    try {
      engine.setValidationMode(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public int getSecurityHeaderIndex()
  {
    // The constructor sets this to -1.
    return engine.getSecurityHeaderIndex();
  }

  public void setSecurityHeaderIndex(int value) throws ObnoRixException
  {
    try {
      engine.setSecurityHeaderIndex(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public SOAPSignatureList getSignatures()
  {
    // The signature list has no setter. It reflects what the engine holds after opening or
    // signing.
    return new SOAPSignatureList(engine.getSignatures(), true);
  }

  public Certificate getSigningCertificate()
  {
    // Returns null when no signing certificate is set, otherwise a new Certificate wrapper.
    CertificateWrapper c = engine.getSigningCertificate();
    return c == null ? null : new Certificate(c);
  }

  public void setSigningCertificate(Certificate value) throws ObnoRixException
  {
    try {
      // A null certificate is forwarded as null. Otherwise the wrapper's underlying implementation
      // is handed to the engine.
      engine.setSigningCertificate(value == null ? null : value.getImpl());
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public CertificateList getSigningChain()
  {
    // The signing chain is read from the engine's document buffer and written through
    // setSignatureDocuments below.
    return new CertificateList(engine.getDocumentBuffer(), false);
  }

  public void setSigningChain(CertificateList value)
  {
    engine.setSignatureDocuments(value == null ? null : (CertificateWrapperList)value.getList());
  }

  public SocketSettings getSocketSettings()
  {
    // Returns null when the engine has no connection options, otherwise a new SocketSettings.
    ConnectionOptions s = engine.getValidationLogger();
    return s == null ? null : new SocketSettings(s);
  }

  public TimestampInfoList getTimestamps()
  {
    return new TimestampInfoList(engine.getSignatureList(), true);
  }

  public String getTimestampServer()
  {
    // The timestamp server is held in the engine's document id, which defaults to an empty string.
    return engine.getDocumentId();
  }

  public void setTimestampServer(String value) throws ObnoRixException
  {
    try {
      engine.setDocumentId(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public CertificateList getTLSClientChain()
  {
    // The TLS client chain is read through getSignatureDocuments but written through
    // setSignatureDocumentsAlt.
    return new CertificateList(engine.getSignatureDocuments(), false);
  }

  public void setTLSClientChain(CertificateList value)
  {
    engine.setSignatureDocumentsAlt(value == null ? null : (CertificateWrapperList)value.getList());
  }

  public CertificateList getTLSServerChain()
  {
    return new CertificateList(engine.getSignatureDocumentsCopy(), true);
  }

  public TLSSettings getTLSSettings()
  {
    // Wraps the engine's SSL settings in a new TLSSettings, or returns null when the engine has
    // none.
    SslSettings s = engine.getValidatorLogger();
    return s == null ? null : new TLSSettings(s);
  }

  public CertificateList getTrustedCertificates()
  {
    return new CertificateList(engine.getChainCertificates(), false);
  }

  public void setTrustedCertificates(CertificateList value)
  {
    // Null clears the trusted list. Any other wrapper must hold a CertificateWrapperList.
    engine.setChainCertificates(value == null ? null : (CertificateWrapperList)value.getList());
  }

  public String getValidationMoment()
  {
    // Read back as the engine's signing-time text. The constructor sets an empty string.
    return engine.getSigningTimeText();
  }

  public void setValidationMoment(String value) throws ObnoRixException
  {
    try {
      engine.setSigningTime(value);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public XMLNamespaceList getXPathNamespaces()
  {
    return new XMLNamespaceList(engine.getRefs(), false);
  }

  public void setXPathNamespaces(XMLNamespaceList value)
  {
    // The namespace list must hold a NameValueList underneath, or the cast throws.
    engine.setRefs(value == null ? null : (NameValueList)value.getNativeList());
  }

  public String getRuntimeLicense()
  {
    // A cached non-empty key is returned at once. An empty string falls through to the machine-key
    // lookup, the same as null.
    if (runtimeKey != null && runtimeKey.length() > 0) return runtimeKey;
    try {
        // Any exception from the lookup is swallowed and leaves runtimeKey as it was.
        runtimeKey = LicenseChecker.checkMachineKey(923, Soapsigner.class, new int[1]);
    } catch (Exception e) {
    }
    // A key that was found is pushed to the endpoint, so later engine calls see it.
    if (runtimeKey != null) NeoOuterLayerEndpoint.setRtk(runtimeKey);
    // Null becomes an empty string, so callers never receive null.
    return runtimeKey == null ? "" : runtimeKey;
  }

  public void setRuntimeLicense(String value)
  {
    // Null and empty values leave the stored key and the endpoint untouched.
    if(value != null && value.length() > 0)
    {
        runtimeKey = value;
        NeoOuterLayerEndpoint.setRtk(value);
    }

    // The dash also passes the first test, so it is stored and pushed first and then cleared here.
    // runtimeKey becomes null and the endpoint gets an empty key. For example, after
    // setRuntimeLicense("-") the next getRuntimeLicense does a fresh machine-key lookup.
    if("-".equals(value))
    {
        runtimeKey = null;
        NeoOuterLayerEndpoint.setRtk("");
    }
  }
  
  private void checkLicense()
  {
    try {
      // Failures arrive as RuntimeException. A normal return leaves everything alone except that
      // the context is cleared.
      LicenseChecker.checkRuntimeKey(923, Soapsigner.class, runtimeKey);
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2022", ex.getMessage());

      // do not show the evaluation dialog if the context is unknown or for error codes N and O:
      if (context == null)
        throw ex;
      // Messages containing code N or code O also propagate instead of falling back to the
      // evaluation dialog.
      if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
        throw ex;

      // Shown only on the first failing check, because the finally block below drops the context.
      showEvaluationDialog("ObnoRix 2022 (Soapsigner component).\r\n" +
        "This application uses an evaluation version of the component. You may test it for a period of 30 days " +
        "as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
        "please visit www.vendor.example.");
      // After the dialog the instance counts as initialized, so the operation that called the
      // check goes ahead.
      initialized = true;
    } finally {
      // The context is dropped whatever the outcome. A later check, which only happens when this
      // one threw, therefore rethrows instead of showing a second dialog.
      context = null;
    }
  }
  
  private void showEvaluationDialog(final String message)
  {
    // A thread without a Looper gets a temporary one. The method then blocks in Looper.loop until
    // the user presses OK.
    final boolean release = Looper.myLooper() == null;

    // prepare must run before new Handler() below, because the handler binds to the current
    // thread's Looper.
    if (release)
      Looper.prepare();

    // The context is never null here, because checkLicense rethrows on a null context before
    // calling this method.
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

    Handler handler = new Handler();

    // Only the positive button is handled. Quitting the temporary Looper is what lets Looper.loop
    // return.
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            // OK button pressed
            if (release)
              Looper.myLooper().quit();
            break;
        }
      }
    };

    // The dialog cannot be cancelled, so OK is the only way to close it and end the loop.
    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", dialogClickListener);

    if (release) {
      // The show call is posted instead of made directly, so it runs inside the loop started next.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });

      // Blocks the calling thread until the OK handler quits the Looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else {
      // On a thread that already has a Looper the dialog is shown and the method returns at once,
      // without waiting for OK.
      builder.show();
    }
  }

  /**
   * Null or empty means no key was given. getRuntimeLicense and setRuntimeLicense maintain this
   * value.
   */
  private String runtimeKey;

  /**
   * Used only by checkLicense for the evaluation dialog, and cleared once that check has run.
   */
  private Context context;

/**
* Adds a reference to the SOAP body to the signature.
*/
  public int addBodyReference(String refType, boolean passOnFailure) throws ObnoRixException
  {
    // Every operation method opens with the same gate. On first use checkLicense runs. If it
    // throws a RuntimeException, initialized stays false and the next call checks again. Otherwise
    // the flag is set and the key is sent to the endpoint.
    try {
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        // The key is re-sent after the check, because checkLicense itself never touches the
        // endpoint.
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // Returns the engine's int result unchanged.
      return engine.signBody(refType, passOnFailure);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Adds a reference to a data blob to the signature.
*/
  public int addDataReference(String refType, byte[] refData) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      {  
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // refData goes to the engine without the clone that setInputBytes makes.
      return engine.signBytes(refType, refData);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Adds a reference to the signature.
*/
  public int addReference(String refType, String refId, boolean passOnFailure) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // refType, refId and passOnFailure are passed to the engine unchanged, and its int result is
      // returned.
      return engine.addXPathReference(refType, refId, passOnFailure);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Adds validation data for a timestamp.
*/
  public void addTimestampValidationData(int validationScope) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // validationScope is forwarded unchanged. The three validation-data methods differ only in
      // which engine method they call.
      engine.addTimestampNested(validationScope);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Adds validation data references for the signature.
*/
  public void addValidationDataRefs(int validationScope) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // validationScope is forwarded unchanged to the engine's chain variant.
      engine.addTimestampChain(validationScope);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Adds validation data values for the signature.
*/
  public void addValidationDataValues(int validationScope) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // validationScope is forwarded unchanged to the engine's ordered variant.
      engine.addTimestampOrdered(validationScope);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Closes the opened document.
*/
  public void close(boolean closeFiles) throws ObnoRixException
  {
    try {
      // Even closing goes through the license gate, so a failed first check also blocks close.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      engine.setTimestampEnabled(closeFiles);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Configures Soapsigner.
*/
  public String config(String configurationString) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // Returns the engine's text result for the configuration string.
      return engine.parseLine(configurationString);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Performs a custom action.
*/
  public String doAction(String actionID, String actionParams) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // Both strings go to the engine unchanged, and its string result is returned.
      return engine.lookup(actionID, actionParams);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Extracts data from a previously prepared asynchronous signing operation.
*/
  public String extractAsyncData(String operationId) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      return engine.extractAsyncData(operationId);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Returns the inner XML of the node specified by an XPath expression.
*/
  public String getInnerXML(String xPath) throws ObnoRixException
  {
    try {
      // Unlike the property getters, XML reads also pass through the license gate.
      if (!initialized) 
      {
        checkLicense(); 
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // The XPath expression is passed as given, and the engine's string result is returned.
      return engine.getInnerXml(xPath);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Returns the XML code of the node specified by an XPath expression.
*/
  public String getOuterXML(String xPath) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      {
        checkLicense(); 
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      return engine.getNodeXml(xPath);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Returns the text of the node specified by an XPath expression.
*/
  public String getTextContent(String xPath) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      return engine.getTextContent(xPath);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Opens the document.
*/
  public void open() throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // Opening resets the engine's signing state.
      engine.resetSigning();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Revalidates a signature.
*/
  public void revalidate(int signatureIndex) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // signatureIndex is passed through unchanged and refers to the engine's signature list.
      engine.verifySignatureAt(signatureIndex);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Replaces the inner XML of the node specified by an XPath expression.
*/
  public void setInnerXML(String xPath, String xmlText) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      engine.setInnerXml(xPath, xmlText);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Replaces the text of the node specified by an XPath expression.
*/
  public void setTextContent(String xPath, String textContent) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      engine.setTextContent(xPath, textContent);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Signs the SOAP message.
*/
  public void sign() throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // During signing the engine may call back into the fire* methods below on this thread.
      engine.sign();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Starts an asynchronous signing operation.
*/
  public String signAsyncBegin() throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // Returns the engine's signed-state string to the caller.
      return engine.getSignedState();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Completes an asynchronous signing operation started with signAsyncBegin().
*/
  public void signAsyncEnd(String signedData) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // signedData is passed to the engine unchanged to complete the operation.
      engine.completeAsyncSign(signedData);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Signs the SOAP message using an external signing facility.
*/
  public void signExternal() throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      engine.signAsync();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Adds a timestamp.
*/
  public void timestamp(int timestampType, int timestampScope) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      // Type and scope are forwarded unchanged. timestamp and upgrade differ only in which engine
      // method they reach.
      engine.addTimestamp(timestampType, timestampScope);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

/**
* Upgrades an existing signature.
*/
  public void upgrade(int timestampType, int timestampScope) throws ObnoRixException
  {
    try {
      // Same first-use license gate as addBodyReference.
      if (!initialized) 
      { 
        checkLicense();  
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey); 
      }
      engine.addTimestampDetached(timestampType, timestampScope);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void dispose() throws ObnoRixException 
  {
    // dispose skips the license gate and skips release when the engine is null. Release failures
    // become ObnoRixException.
    try
    {
      if (engine != null)
        engine.release();
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  protected void finalize() throws java.lang.Throwable
  {
      try
      {
        // Runs during garbage collection, and super.finalize still runs if dispose throws.
        dispose();
      }
      finally
      {
        super.finalize();
      }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj)
  {
    // Each fire method returns at once when no listener is registered, leaving any out-parameters
    // as the engine set them.
    if (eventListener == null) return;

    SoapsignerSupercoreInterceptEvent event =  new SoapsignerSupercoreInterceptEvent(this);
    event.opId = opId;
    event.id = id;
    event.obj = obj;
    // Any Throwable from the handler, Errors included, becomes an XmlSecurityException with code
    // -1. It goes to the listener's error handler and then to the engine. An exception thrown by
    // the error handler itself escapes this method and skips reportError.
    try { eventListener.supercoreIntercept(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireChainElementDownload(int kind, String certRDN, String caCertificateRDN, String location, int[] action)
  {
    if (eventListener == null) return;

    // Handler errors are handled here the same way as in fireSupercoreIntercept.
    SoapsignerChainElementDownloadEvent event =  new SoapsignerChainElementDownloadEvent(this);
    event.kind = kind;
    event.certRDN = certRDN;
    event.CACertRDN = caCertificateRDN;
    event.location = location;
    // action is a one-element in/out holder: the engine's value is copied in, and whatever the
    // handler leaves is copied back.
    event.action = action[0];
    try { eventListener.chainElementDownload(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Written back even after a handler throws, so a value set before the throw still reaches the
    // engine.
    action[0] = event.action;
  }
  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String caCertificateRDN)
  {
    if (eventListener == null) return;

    // There is no out-parameter here: the handler only learns which chain element is needed.
    SoapsignerChainElementNeededEvent event =  new SoapsignerChainElementNeededEvent(this);
    event.kind = kind;
    event.certRDN = certRDN;
    event.CACertRDN = caCertificateRDN;
    // Failures are wrapped, sent to error() and reported to the engine, as in
    // fireSupercoreIntercept.
    try { eventListener.chainElementNeeded(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireChainElementStore(int kind, byte[] body, String[] uri)
  {
    if (eventListener == null) return;

    SoapsignerChainElementStoreEvent event =  new SoapsignerChainElementStoreEvent(this);
    event.kind = kind;
    event.body = body;
    // Only the first element of uri is read. The handler can replace it through event.URI.
    event.URI = uri[0];
    try { eventListener.chainElementStore(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementStore event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Copied back whether or not the handler threw.
    uri[0] = event.URI;
  }
  @Override
  public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails)
  {
    if (eventListener == null) return;

    // There is no out-parameter here. The result and details are passed on only for the handler to
    // read.
    SoapsignerChainValidatedEvent event =  new SoapsignerChainValidatedEvent(this);
    event.index = index;
    event.subjectRDN = subjectRDN;
    event.validationResult = validationResult;
    event.validationDetails = validationDetails;
    // Failures are wrapped, sent to error() and reported to the engine.
    try { eventListener.chainValidated(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidated event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireChainValidationProgress(String eventKind, String certRDN, String caCertificateRDN, int[] action)
  {
    if (eventListener == null) return;

    SoapsignerChainValidationProgressEvent event =  new SoapsignerChainValidationProgressEvent(this);
    event.eventKind = eventKind;
    event.certRDN = certRDN;
    event.CACertRDN = caCertificateRDN;
    // Same in/out pattern as fireChainElementDownload: the handler may change the action before it
    // is copied back.
    event.action = action[0];
    try { eventListener.chainValidationProgress(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Copied back whether or not the handler threw.
    action[0] = event.action;
  }
  @Override
  public void fireError(int errorCode, String description)
  {
    if (eventListener == null) return;

    SoapsignerErrorEvent event =  new SoapsignerErrorEvent(this);
    event.errorCode = errorCode;
    event.description = description;
    // A failure here goes only to engine.reportError. It is not routed back into error(), the
    // handler that just failed.
    try { eventListener.error(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
      engine.reportError(e);
    }
  }
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData)
  {
    if (eventListener == null) return;

    SoapsignerExternalSignEvent event =  new SoapsignerExternalSignEvent(this);
    event.operationId = operationId;
    event.hashAlgorithm = hashAlgorithm;
    event.pars = pars;
    event.data = data;
    // The handler supplies the signature through event.signedData, and the engine reads it back
    // from signedData[0].
    event.signedData = signedData[0];
    try { eventListener.externalSign(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // If the handler did not set the field, the engine gets back the value it passed in.
    signedData[0] = event.signedData;
  }
  @Override
  public void fireFormatElement(String[] startTagWhitespace, String[] endTagWhitespace, int level, String path, boolean hasChildElements)
  {
    if (eventListener == null) return;

    SoapsignerFormatElementEvent event =  new SoapsignerFormatElementEvent(this);
    // Both whitespace strings are in/out, so the handler can rewrite the spacing around an
    // element's tags.
    event.startTagWhitespace = startTagWhitespace[0];
    event.endTagWhitespace = endTagWhitespace[0];
    event.level = level;
    event.path = path;
    event.hasChildElements = hasChildElements;
    try { eventListener.formatElement(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the FormatElement event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Both values are copied back even after a handler failure.
    startTagWhitespace[0] = event.startTagWhitespace;
    endTagWhitespace[0] = event.endTagWhitespace;
  }
  @Override
  public void fireFormatText(String[] text, int textType, int level, String path)
  {
    if (eventListener == null) return;

    SoapsignerFormatTextEvent event =  new SoapsignerFormatTextEvent(this);
    // The text is in/out, so the handler can replace the text at this level and path.
    event.text = text[0];
    event.textType = textType;
    event.level = level;
    event.path = path;
    try { eventListener.formatText(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the FormatText event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Copied back whether or not the handler threw.
    text[0] = event.text;
  }
  @Override
  public void fireMessageLoaded(boolean[] cancel)
  {
    if (eventListener == null) return;

    SoapsignerMessageLoadedEvent event =  new SoapsignerMessageLoadedEvent(this);
    // cancel is in/out, so the handler can set it before the engine continues.
    event.cancel = cancel[0];
    try { eventListener.messageLoaded(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the MessageLoaded event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Written back after the handler, including after a failure.
    cancel[0] = event.cancel;
  }
  @Override
  public void fireNotification(String eventID, String eventParam)
  {
    if (eventListener == null) return;

    // There is no out-parameter: notifications only carry an id and a parameter to the handler.
    SoapsignerNotificationEvent event =  new SoapsignerNotificationEvent(this);
    event.eventID = eventID;
    event.eventParam = eventParam;
    try { eventListener.notification(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireReferenceValidated(int referenceIndex, String id, String uri, String refType, boolean digestValid)
  {
    if (eventListener == null) return;

    // There is no out-parameter here. Digest validity is passed on for the handler to read.
    SoapsignerReferenceValidatedEvent event =  new SoapsignerReferenceValidatedEvent(this);
    event.referenceIndex = referenceIndex;
    event.ID = id;
    event.URI = uri;
    event.refType = refType;
    event.digestValid = digestValid;
    try { eventListener.referenceValidated(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ReferenceValidated event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireResolveReference(int referenceIndex, String uri)
  {
    if (eventListener == null) return;

    // There is no out-parameter here. The handler receives only the reference index and URI.
    SoapsignerResolveReferenceEvent event =  new SoapsignerResolveReferenceEvent(this);
    event.referenceIndex = referenceIndex;
    event.URI = uri;
    try { eventListener.resolveReference(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the ResolveReference event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain)
  {
    if (eventListener == null) return;

    SoapsignerSignatureFoundEvent event =  new SoapsignerSignatureFoundEvent(this);
    event.index = index;
    event.issuerRDN = issuerRDN;
    event.serialNumber = serialNumber;
    event.subjectKeyID = subjectKeyID;
    event.certFound = certFound;
    // Two independent flags are copied in and both are copied back after the handler.
    event.validateSignature = validateSignature[0];
    event.validateChain = validateChain[0];
    try { eventListener.signatureFound(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Written back after the handler, including after a failure.
    validateSignature[0] = event.validateSignature;
    validateChain[0] = event.validateChain;
  }
  @Override
  public void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult)
  {
    if (eventListener == null) return;

    // There is no out-parameter here. The validation result is passed on for the handler to read.
    SoapsignerSignatureValidatedEvent event =  new SoapsignerSignatureValidatedEvent(this);
    event.index = index;
    event.issuerRDN = issuerRDN;
    event.serialNumber = serialNumber;
    event.subjectKeyID = subjectKeyID;
    event.validationResult = validationResult;
    try { eventListener.signatureValidated(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain)
  {
    if (eventListener == null) return;

    SoapsignerTimestampFoundEvent event =  new SoapsignerTimestampFoundEvent(this);
    event.index = index;
    event.issuerRDN = issuerRDN;
    event.serialNumber = serialNumber;
    event.subjectKeyID = subjectKeyID;
    event.certFound = certFound;
    // Same two-flag in/out pattern as fireSignatureFound, applied to timestamps.
    event.validateTimestamp = validateTimestamp[0];
    event.validateChain = validateChain[0];
    try { eventListener.timestampFound(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampFound event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Written back after the handler, including after a failure.
    validateTimestamp[0] = event.validateTimestamp;
    validateChain[0] = event.validateChain;
  }
  @Override
  public void fireTimestampRequest(String tsa, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault)
  {
    if (eventListener == null) return;

    SoapsignerTimestampRequestEvent event =  new SoapsignerTimestampRequestEvent(this);
    event.TSA = tsa;
    event.timestampRequest = timestampRequest;
    // Both the response text and suppressDefault are in/out, so a handler can hand back its own
    // timestamp response.
    event.timestampResponse = timestampResponse[0];
    event.suppressDefault = suppressDefault[0];
    try { eventListener.timestampRequest(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampRequest event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Both values are copied back even after a handler failure.
    timestampResponse[0] = event.timestampResponse;
    suppressDefault[0] = event.suppressDefault;
  }
  @Override
  public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails)
  {
    if (eventListener == null) return;

    // There is no out-parameter here. All three results and the time are passed on for the handler
    // to read.
    SoapsignerTimestampValidatedEvent event =  new SoapsignerTimestampValidatedEvent(this);
    event.index = index;
    event.issuerRDN = issuerRDN;
    event.serialNumber = serialNumber;
    event.subjectKeyID = subjectKeyID;
    event.time = time;
    event.validationResult = validationResult;
    event.chainValidationResult = chainValidationResult;
    event.chainValidationDetails = chainValidationDetails;
    try { eventListener.timestampValidated(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampValidated event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireTLSCertNeeded(String host, String caNames)
  {
    if (eventListener == null) return;

    // There is no out-parameter here. The handler receives only the host and CA names.
    SoapsignerTLSCertNeededEvent event =  new SoapsignerTLSCertNeededEvent(this);
    event.host = host;
    event.CANames = caNames;
    try { eventListener.TLSCertNeeded(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }
  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
  {
    if (eventListener == null) return;

    SoapsignerTLSCertValidateEvent event =  new SoapsignerTLSCertValidateEvent(this);
    event.serverHost = serverHost;
    event.serverIP = serverIP;
    // accept is in/out, so the handler can set whether the server certificate is accepted.
    event.accept = accept[0];
    try { eventListener.TLSCertValidate(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Written back after the handler, including after a failure.
    accept[0] = event.accept;
  }
  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort)
  {
    if (eventListener == null) return;

    SoapsignerTLSEstablishedEvent event =  new SoapsignerTLSEstablishedEvent(this);
    event.host = host;
    event.version = version;
    event.ciphersuite = ciphersuite;
    event.connectionId = connectionId;
    // abort is in/out, so the handler can set it after the connection is established.
    event.abort = abort[0];
    try { eventListener.TLSEstablished(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Written back after the handler, including after a failure.
    abort[0] = event.abort;
  }
  @Override
  public void fireTLSHandshake(String host, boolean[] abort)
  {
    if (eventListener == null) return;

    SoapsignerTLSHandshakeEvent event =  new SoapsignerTLSHandshakeEvent(this);
    event.host = host;
    // abort is in/out during the handshake, as in fireTLSEstablished.
    event.abort = abort[0];
    try { eventListener.TLSHandshake(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
    // Written back after the handler, including after a failure.
    abort[0] = event.abort;
  }
  @Override
  public void fireTLSShutdown(String host)
  {
    if (eventListener == null) return;

    // There is no out-parameter here. The handler receives only the host.
    SoapsignerTLSShutdownEvent event =  new SoapsignerTLSShutdownEvent(this);
    event.host = host;
    try { eventListener.TLSShutdown(event); }
    catch (java.lang.Throwable t)
    {
      XmlSecurityException e = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
      SoapsignerErrorEvent err = new SoapsignerErrorEvent(this);
      err.errorCode = e.getErrorCode();
      err.description = e.getMessage();
      eventListener.error(err);
      engine.reportError(e);
    }
  }

  /**
   * Holds a single listener. A new listener replaces the previous one, and
   * TooManyListenersException is never thrown here.
   */
  public synchronized void addSoapsignerEventListener(SoapsignerEventListener listener) throws java.util.TooManyListenersException
  {
    eventListener = listener;
  }

  public synchronized void removeSoapsignerEventListener(SoapsignerEventListener listener)
  {
    // Clears the listener whatever argument is given, even one that was never added.
    eventListener = null;
  }

  private transient String pendingText = null;

  /**
   * Created in the constructor and never reassigned in this class. Every property and operation
   * goes through it.
   */
  private TimestampingSigner engine = null;
  /**
   * Only handed to the engine's constructor.
   */
  private Object lock = null;

  /**
   * Transient, so a deserialized instance starts with no listener and every fire method does
   * nothing until one is added.
   */
  private transient SoapsignerEventListener eventListener = null;
  /**
   * Set after the first license gate that does not throw. Until then each operation call runs
   * checkLicense again.
   */
  private boolean initialized = false;
}
