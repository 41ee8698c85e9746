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
import app.signing.NameValueList;
import app.signing.OcspResponseList;
import app.signing.SigningEvents;
import app.signing.SimpleNode;
import app.signing.SslSettings;
import app.signing.XAdesSigner;
import app.signing.XPathFilterParamList;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/*
 * XAdES signer component wrapping the native implementation object.
 */
public class Xadessigner implements app.signing.XmlSignatureEventListener, InterceptEvents, SigningEvents, Serializable 
{
	


	/**
	 * Returns the shared about text; setAbout ignores its argument.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	public void setAbout(String about) {
		//Do nothing
	}

	// Last server message.
	private transient String transient_lastServerMessage = null;

	// Underlying impl object.
	private XAdesSigner engine = null;
	/**
	 * Passed to the impl in the constructor as its lock.
	 */
	private Object lock = null;



	// Event subscriber, if any.


	private transient XadessignerEventListener eventListener = null;
    private Context runtime_context = null;
    // Set once the runtime license has been checked.
    private boolean runtimeLicenseChecked = false;
    private String runtimeKey;
    /**
     * Product id passed to both license checks.
     */
    private static final int pid = 782;





	/*
	* Get runtime license.
	*/
	public String getRuntimeLicense()  {		
		// A key set through the constructor or setRuntimeLicense takes priority; an empty string
		// counts as unset.
		if (null!=runtimeKey && 0<runtimeKey.length()) {			
			return runtimeKey;
		}
		// Runtime key is not set programmatically, get it from the machine key.
		try {
			int lineCounter[] = {0};
			// Falls back to the machine key for this product id; any exception leaves runtimeKey
			// unchanged, possibly null.
			runtimeKey = LicenseChecker.checkMachineKey(pid, Xadessigner.class, lineCounter  );
		}
		catch (Exception e) {
			// The key could not be obtained.
		}
		if (null!=runtimeKey) {
			NeoOuterLayerEndpoint.setRtk(runtimeKey);
		}
		// Never returns null: an absent key is reported as an empty string.
		return (null==runtimeKey) ? "" : runtimeKey;
		}

	/*
	* Set runtime license. "-" clears it.
	*/

	public void setRuntimeLicense(String key)  {
		// A null or empty key is ignored, leaving any earlier key in place.
		if (null!=key && 0<key.length()) {
			runtimeKey = key;
			NeoOuterLayerEndpoint.setRtk(key);
		}
		// "-" is a non-empty key, so the branch above first stores it; this branch then replaces
		// it with null and clears the endpoint key with an empty string.
		if ("-".equals(key)) {
			runtimeKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}



	private void checkRuntimeLicense()  {
		// Called before the first operation of the component.
		try {
			LicenseChecker.checkRuntimeKey(pid, Xadessigner.class, runtimeKey);
		}
		catch (RuntimeException r) {
			Log.e("ObnoRix 2022", r.getMessage());
			// Without a context the exception is thrown back.
			if (null==runtime_context) {
				throw r;
			}
			else if (r.getMessage().contains("code: N") || r.getMessage().contains("code: O")){
				// These codes are always thrown back.
				throw r;
			}
			else {
				// Evaluation mode: show a notice and continue.
				showEvaluationDialog(	"ObnoRix 2022 (Xadessigner component).\r\n"+
										"This application uses an evaluation version of the component. " +
										"You may test it for a period of 30 days as specified in the Licensing Agreement. " +
										" Further use requires a license.  For more information, " +
										"please visit www.vendor.example.");
				// Marks the check as done in evaluation mode so the notice appears once per
				// instance rather than on every operation.
				runtimeLicenseChecked = true;
			}
		}
		finally {runtime_context = null;}
	}
	
	private void showEvaluationDialog (String messageText)
	{		
		final String message = messageText;
		boolean prepared = false;
		// If we are in UI thread, Looper is defined. Nonexistent for non-UI.
		final Looper looper = Looper.myLooper();
		// A thread without a looper cannot host a dialog or a Handler, so a temporary looper is
		// prepared here and the wait below blocks this thread until the user presses OK.
		final boolean wasLooperAbsent = (looper==null);
		if (wasLooperAbsent) {
			Looper.prepare();
			prepared = true;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(runtime_context);		
		// Created after any Looper.prepare() above, because a Handler binds to the current
		// thread's looper at construction.
		final Handler handler = new Handler();
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Leave the temporary loop started for this dialog.
				if (wasLooperAbsent) {
					// Ends the Looper.loop() started in showEvaluationDialog; only done when that
					// method prepared the looper itself, so an existing UI looper is never
					// stopped.
					Looper.myLooper().quit();
				}												
			}
		};
		
		if (prepared) {
			// Made the current thread a dispatcher.
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", listener);
			// The dialog is shown through a posted task because it must run inside the loop that
			// starts on the next line; calling show() before Looper.loop() would have no running
			// dispatcher.
			handler.post(new Runnable() {
				@Override
				public void run() {					
					builder.show();						
				}

			});
			// Blocks the calling thread until the OK listener calls quit() on this looper, so the
			// licensed operation resumes only after the notice is dismissed.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else {
		// A looper already runs on this thread, proceed.		
		builder.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", listener).show();}
	}

	// Empty constructor. No context and no runtime key.
	public Xadessigner () {
		// No context, so a license failure on the first operation is always thrown rather than
		// shown.
		this(null, null);
	}
	
	// Context constructor. The context is used to show the evaluation notice.
	public Xadessigner(Context context) {
		this(context, null);
	}
	
    // Runtime key constructor. Does not show message if no context is available.
	public Xadessigner(String runtimeKey) {
		this(null, runtimeKey);
	}

	// Base constructor. Initialises the component and its default property values.
	public Xadessigner(Context context, String runtimeKey) {
		
	  this.runtimeKey = runtimeKey;
	  runtime_context = context;
	  
	  // Ensure the endpoint is connected to the supercore.
	  NeoOuterLayerEndpoint.connectToSupercore();
	  
      // The key may be null here; getRuntimeLicense and setRuntimeLicense push a new value later.
      NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
	  // Load the native library; a failure is ignored here.
	  try {JNIExtractor.loadLib();}
	  catch (Exception e) {}
	  
	  try  {		
	  // The same lock object is handed to the impl, which is created with this instance as its
	  // event sink for the fire* callbacks below.
	  lock = new Object();
	  engine = new XAdesSigner (this, lock);	  	  
	  
	  // The impl is flagged as constructing while the defaults are applied, and the flag is
	  // cleared after the catch so it is reset even when a setter fails.
	  engine.constructing = true;

	  
	
	  // Android mode stays on only when the constructing thread has a looper; once it is turned
	  // off, no later instance turns it back on.
	  if (XAdesSigner.isDisabled()) {
		XAdesSigner.setDisabled(Looper.myLooper() != null);
	  }

	  				// Defaults: no automatic validation, XML data, FIPS and offline mode off,
	  				// crcAuto revocation checks, and empty strings for every path, URI and server.
	  				engine.setAutoValidateSignatures(false);
	  				engine.setDataFileName("");
	  				engine.setDataType(cxdtXML);
	  				engine.setDetachedResourceUri("");
	  				engine.setKeyName("");
	  				engine.setFIPSMode(false);
	  				engine.setIgnoreChainValidationErrors(false);
	  				engine.setInputFile("");
	  				engine.setForceCompleteChainValidation(false);
	  				engine.setOutputFile("");
	  				engine.setCertificateName("");
	  				engine.setValidationMode(crcAuto);
	  				engine.setDocumentId("");
	  				engine.setSigningTime("");
	  	} catch ( XmlSecurityException e){};
	  				
	  engine.constructing = false;
	  	
	} // constructor ends


	/**
	 * Whether signatures are validated automatically.
	 * @return Default value is false.
	 */
	public boolean isAutoValidateSignatures(){
		
		return engine.isAutoValidateSignatures();
	}

	/**
	 * Whether signatures are validated automatically.
	 * @param value Default value is false.
	 */
	public void setAutoValidateSignatures(boolean value) throws ObnoRixException {
		
		try  {
			engine.setAutoValidateSignatures(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This property includes the certificates that should be blocked in all chains created for the signing operation.
	 * @return List of CertificateS.
	 */
	public CertificateList getBlockedCertificates(){
		
		// The boolean passed with the native list is false for lists the caller may set and true
		// for read-only results such as CRLs, OCSPs, signatures, timestamps and the TLS server
		// chain.
		return new CertificateList(
			engine.getSignerCertificates (), 
			false
		);
	}

	/**
	 * This property includes the certificates that should be blocked in all chains created for the signing operation.
	 */
	public void setBlockedCertificates(CertificateList value) {
		
		// Null clears the list on the impl; otherwise the wrapper's backing list is passed, so
		// later changes to that list are seen by the impl.
		engine.setSignerCertificates (
			value == null ? null :(CertificateWrapperList)value.getList()

		);
	}

	/**
	 * CRLs found in the processed document.
	 * @return List of CRLs.
	 */
	public CRLList getCRLs(){
		
		return new CRLList(
			engine.getCrlIndex (), 
			true
		);
	}

	/**
	 * This property accepts the encoded data to sign.
	 */
	public byte[] getDataBytes(){
		
		return engine.getDataBytes();
	}

	/**
	 * This property accepts the encoded data to sign.
	 */
	public void setDataBytes(byte[] value) throws ObnoRixException {
		
		try  {
			// The array is cloned so that changes the caller makes afterwards do not alter the
			// data held by the impl.
			engine.setDataBytes((value == null) ? null: value.clone() );
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Use this property to digitally sign a local file.
	 */
	public String getDataFile(){
		
		return engine.getDataFileName();
	}

	/**
	 * Use this property to digitally sign a local file.
	 */
	public void setDataFile(String value) throws ObnoRixException {
		
		try  {
			engine.setDataFileName(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Use this property to digitally sign the content of a stream.
	 */
	public InputStream getDataStream(){
		
		return engine.getDataStream();
	}

	/**
	 * Use this property to digitally sign the content of a stream.
	 */
	public void setDataStream(InputStream value) throws ObnoRixException {
		
		try  {
			engine.applySignatureInput(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This setting is used for signing data specified via the 
	 * DataFile, DataBytes and DataStream properties.
	 * @return Default value is 0.
	 */
	public int getDataType(){
		
		// One of the cxdt* constants; cxdtXML (0) is the constructor default.
		return engine.getDataTypeCode();
	}

	/**
	 * This setting is used for signing data specified via the 
	 * DataFile, DataBytes and DataStream properties.
	 */
	public void setDataType(int value) throws ObnoRixException {
		
		try  {
			engine.setDataType(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Use this property to digitally sign a remote file.
	 */
	public String getDataURI(){
		
		return engine.getDetachedResourceUri();
	}

	/**
	 * Use this property to digitally sign a remote file.
	 */
	public void setDataURI(String value) throws ObnoRixException {
		
		try  {
			engine.setDetachedResourceUri(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The encoding of the document.
	 */
	public String getEncoding(){
		
		return engine.getKeyName();
	}

	/**
	 * The encoding of the document.
	 */
	public void setEncoding(String value) throws ObnoRixException {
		
		try  {
			engine.setKeyName(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * External cryptography settings.
	 */
	public ExternalCrypto getExternalCrypto(){
		
		final FileEntry ech = engine.getExternalCrypto(); 
		return ech == null ? null: new ExternalCrypto(ech );
	}

	/**
	 * Whether the component works in FIPS mode.
	 * @return Default value is false.
	 */
	public boolean isFIPSMode(){
		
		return engine.isFIPSMode();
	}

	/**
	 * Whether the component works in FIPS mode.
	 */
	public void setFIPSMode(boolean value) throws ObnoRixException {
		
		try  {
			engine.setFIPSMode(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * When this option is enabled, component will ignore all the certificate chain errors and proceed with signing and/or validation.
	 * @return Default value is false.
	 */
	public boolean isIgnoreChainValidationErrors(){
		
		return engine.isIgnoreChainValidationErrors();
	}

	/**
	 * When this option is enabled, component will ignore all the certificate chain errors and proceed with signing and/or validation.
	 */
	public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
		
		try  {
			engine.setIgnoreChainValidationErrors(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This property holds the XML document to be signed/validated/timestamped.
	 */
	public byte[] getInputBytes(){
		
		return engine.getInputBytes();
	}

	/**
	 * This property holds the XML document to be signed/validated/timestamped.
	 */
	public void setInputBytes(byte[] value) throws ObnoRixException {
		
		try  {
			// Cloned for the same reason as DataBytes: the impl keeps its own copy of the input.
			engine.setInputBytes((value == null) ? null: value.clone() );
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This property holds the path to the XML document to be signed/validated/timestamped.
	 */
	public String getInputFile(){
		
		return engine.getInputFile();
	}

	/**
	 * This property holds the path to the XML document to be signed/validated/timestamped.
	 */
	public void setInputFile(String value) throws ObnoRixException {
		
		try  {
			engine.setInputFile(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This property holds the stream with the XML document to be signed/validated/timestamped.
	 */
	public InputStream getInputStream(){
		
		return engine.getInputStream();
	}

	/**
	 * This property holds the stream with the XML document to be signed/validated/timestamped.
	 */
	public void setInputStream(InputStream value) throws ObnoRixException {
		
		try  {
			engine.setInputStream(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * This input-only property accepts known certificates that will be used to verify the signatures in the signed document.
	 * @return List of CertificateS.
	 */
	public CertificateList getKnownCertificates(){
		
		return new CertificateList(
			engine.getTimestampCertificates (), 
			false
		);
	}

	/**
	 * This input-only property accepts known certificates that will be used to verify the signatures in the signed document.
	 */
	public void setKnownCertificates(CertificateList value) {
		
		engine.setTimestampCertificates (
			value == null ? null : (CertificateWrapperList) value.getList()
		);
	}

	/**
	 * Known CRLs used for certificate validation.
	 * @return List of CRLs.
	 */
	public CRLList getKnownCRLs(){
		
		return new CRLList(
			engine.getCrlList (), 
			false
		);
	}

	/**
	 * Known CRLs used for certificate validation.
	 */
	public void setKnownCRLs(CRLList value) {
		
		engine.setCrlList (
			value == null ? null : (CrlList) value.getBacking()
		);
	}

	/**
	 * Known OCSP responses used for certificate validation.
	 * @return List of OCSP responses.
	 */
	public OCSPResponseList getKnownOCSPs(){
		
		return new OCSPResponseList(
			engine.getOcspList (), 
			false
		);
	}

	/**
	 * Known OCSP responses used for certificate validation.
	 */
	public void setKnownOCSPs(OCSPResponseList value) {
		
		engine.setOcspList (
			value == null ? null :(OcspResponseList)value.getList()

		);
	}

	/**
	 * Settings of the new signature.
	 */
	public XAdESSignature getNewSignature(){
		
		// Wraps the impl's configuration node for the signature to be created; null when the impl
		// has none.
		final SimpleNode ech = (SimpleNode) engine.getConfig(); 
		return ech == null ? null: new XAdESSignature(ech );
	}

	/**
	 * OCSP responses found in the processed document.
	 * @return List of OCSP responses.
	 */
	public OCSPResponseList getOCSPs(){
		
		return new OCSPResponseList(
			engine.getOcspIndex (), 
			true
		);
	}

	/**
	 * Whether the component works in offline mode.
	 * @return Default value is false.
	 */
	public boolean isOfflineMode(){
		
		return engine.isForceCompleteChainValidation();
	}

	/**
	 * Whether the component works in offline mode.
	 */
	public void setOfflineMode(boolean value) throws ObnoRixException {
		
		try  {
			engine.setForceCompleteChainValidation(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The resulting document as a byte array.
	 */
	public byte[] getOutputBytes(){
		
		return engine.getOutputBytes();
	}

	/**
	 * Full path to a file where the result of operation will be written.
	 */
	public String getOutputFile(){
		
		return engine.getOutputFile();
	}

	/**
	 * Full path to a file where the result of operation will be written.
	 */
	public void setOutputFile(String value) throws ObnoRixException {
		
		try  {
			engine.setOutputFile(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Specifies a stream where the output is written.
	 */
	public OutputStream getOutputStream(){
		
		return engine.getOutputStream();
	}

	/**
	 * Specifies a stream where the output is written.
	 */
	public void setOutputStream(OutputStream value) throws ObnoRixException {
		
		try  {
			engine.setOutputStream(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The profile applied to the operation.
	 */
	public String getProfile(){
		
		return engine.getCertificateName();
	}

	/**
	 * The profile applied to the operation.
	 */
	public void setProfile(String value) throws ObnoRixException {
		
		try  {
			engine.setCertificateName(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Proxy connection information.
	 */
	public ProxySettings getProxy(){
		
		final AuthSettings ech = engine.getValidationSettings(); 
		return ech == null ? null: new ProxySettings(ech );
	}

	/**
	 * References to the signed objects.
	 */
	public XMLReferenceList getReferences(){
		
		return new XMLReferenceList(
			engine.getEntries (), 
			false
		);
	}

	/**
	 * References to the signed objects.
	 */
	public void setReferences(XMLReferenceList value) {
		
		engine.setEntries (
			value == null ? null : (XPathFilterParamList) value.getNativeList()
		);
	}

	/**
	 * Controls whether certificate revocation check will be performed.
	 * @return Default value is 1.
	 */
	public int getRevocationCheck(){
		
		// One of the crc* constants; crcAuto (1) is the constructor default.
		return engine.getValidationMode();
	}

	/**
	 * Controls whether certificate revocation check will be performed.
	 * @param value Default value is 1.
	 */
	public void setRevocationCheck(int value) throws ObnoRixException {
		
		try  {
			engine.setValidationMode(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * A list of signatures present in the signed document.
	 */
	public XAdESSignatureList getSignatures(){
		
		return new XAdESSignatureList(
			engine.getXmlSignatureList (), 
			true
		);
	}

	/**
	 * The signing certificate.
	 */
	public Certificate getSigningCertificate(){
		
		final CertificateWrapper ech = engine.getSigningCertificate(); 
		return ech == null ? null: new Certificate(ech );
	}

	/**
	 * The signing certificate.
	 */
	public void setSigningCertificate(Certificate value) throws ObnoRixException {
		
		try  {
			engine.setSigningCertificate(value == null ? null : value.getImpl() );
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Full certificate chain used for signing.
	 * @return List of CertificateS.
	 */
	public CertificateList getSigningChain(){
		
		return new CertificateList(
			engine.getDocumentBuffer (), 
			false
		);
	}

	/**
	 * Full certificate chain used for signing.
	 */
	public void setSigningChain(CertificateList value) {
		
		engine.setSignatureDocuments (
			value == null ? null : (CertificateWrapperList) value.getList()
		);
	}

	/**
	 * Socket configuration options.
	 */
	public SocketSettings getSocketSettings(){
		
		final ConnectionOptions ech = engine.getValidationLogger(); 
		return ech == null ? null: new SocketSettings(ech );
	}

	/**
	 * List of timestamps of the document.
	 */
	public TimestampInfoList getTimestamps(){
		
		return new TimestampInfoList(
			engine.getSignatureList (), 
			true
		);
	}

	/**
	 * Address of the timestamping service (TSA).
	 */
	public String getTimestampServer(){
		
		return engine.getDocumentId();
	}

	/**
	 * Address of the timestamping service (TSA).
	 */
	public void setTimestampServer(String value) throws ObnoRixException {
		
		try  {
			engine.setDocumentId(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Client certificate chain for client-side SSL authentication.
	 * @return List of CertificateS.
	 */
	public CertificateList getTLSClientChain(){
		
		return new CertificateList(
			engine.getSignatureDocuments (), 
			false
		);
	}

	/**
	 * Client certificate chain for client-side SSL authentication.
	 */
	public void setTLSClientChain(CertificateList value) {
		
		engine.setSignatureDocumentsAlt (
			value == null ? null : (CertificateWrapperList) value.getList()
		);
	}

	/**
	 * Server certificate chain resulting from the SSL handshake.
	 * @return List of CertificateS.
	 */
	public CertificateList getTLSServerChain(){
		
		return new CertificateList(
			engine.getSignatureDocumentsCopy (), 
			true
		);
	}

	/**
	 * TLS settings.
	 */
	public TLSSettings getTLSSettings(){
		
		final SslSettings ech = engine.getValidatorLogger(); 
		return ech == null ? null: new TLSSettings(ech );
	}

	/**
	 * Trusted certificates used for chain validation.
	 * @return List of CertificateS.
	 */
	public CertificateList getTrustedCertificates(){
		
		return new CertificateList(
			engine.getChainCertificates (), 
			false
		);
	}

	/**
	 * Trusted certificates used for chain validation.
	 */
	public void setTrustedCertificates(CertificateList value) {
		
		engine.setChainCertificates (
			value == null ? null : (CertificateWrapperList) value.getList()
		);
	}

	/**
	 * The moment of time for which signatures are validated.
	 */
	public String getValidationMoment(){
		
		return engine.getSigningTimeText();
	}

	/**
	 * The moment of time for which signatures are validated.
	 */
	public void setValidationMoment(String value) throws ObnoRixException {
		
		try  {
			engine.setSigningTime(value);
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * XML namespaces used in XPath expressions.
	 * @return List of NameValueS.
	 */
	public XMLNamespaceList getXPathNamespaces(){
		
		return new XMLNamespaceList(
			engine.getRefs (), 
			false
		);
	}

	/**
	 * XML namespaces used in XPath expressions.
	 */
	public void setXPathNamespaces(XMLNamespaceList value) {
		
		engine.setRefs (
			value == null ? null : (NameValueList) value.getNativeList()
		);
	}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public int addDataReference (String base64dataHash, byte[] data) throws ObnoRixException  {
				try  {
					
					// Each operation checks the license once per instance before its first native
					// call; the flag is set even when checkRuntimeLicense returned without
					// throwing, and the key is pushed to the endpoint again afterwards.
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.submitBytes(base64dataHash,data);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public int addReference (String base64hashValue, String URI, boolean canonicalize) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.submitFile(base64hashValue,URI,canonicalize);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void addTimestampValidationData (int index) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.upgradeAt(index);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void addValidationDataRefs (int index) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.signAt(index);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void addValidationDataValues (int index) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.extendAt(index);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void close (boolean force) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				// Passes force to the engine's close, where true saves the document.
				engine.close(force);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public String config (String configurationString) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.parseLine(configurationString);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public String doAction (String actionName, String pars) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.lookup(actionName,pars);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public String extractAsyncData (String signature) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.extractAdditionalData(signature);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public String getInnerXML (String path) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.getElementInnerXml(path);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public String getOuterXML (String path) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.getElementOuterXml(path);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public String getTextContent (String path) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.getElementText(path);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

 
    /*
     * Perform a check if we have not checked a license yet.
     */
    public void open  () throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.open();
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void revalidate (int index, boolean offlineMode) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.verify(index,offlineMode);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void setInnerXML (String path, String XMLText) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.setInnerXml(path,XMLText);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void setTextContent (String path, String code) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.setTextContent(path,code);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void sign  () throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.sign();
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public String signAsyncBegin  () throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				return engine.exportAsyncState();
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void signAsyncEnd (String signature) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.completeAsyncSign(signature);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void signExternal  () throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.signAsync();
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void timestamp (int index, int timestampIndex) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.timestampAt(index,timestampIndex);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

    /*
     * Perform a check if we have not checked a license yet.
     */
    public void upgrade (int index, int tsaIndex) throws ObnoRixException  {
				try  {
					
					if (!runtimeLicenseChecked) {
						checkRuntimeLicense();
						runtimeLicenseChecked = true;
						NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
					}
				engine.timestampExtendAt(index,tsaIndex);
			  } catch (XmlSecurityException e)  {
 
  throw new ObnoRixException(e);
 
  
				}
			}

 
  

	// Clear all allocated resources
	public void dispose() throws ObnoRixException {
		try  {
			// Safe to call more than once from this side; the impl is released but the field is
			// kept, so later property calls still reach the released impl.
			if (null!=engine) engine.release();
		} catch (XmlSecurityException e)  {
			throw new ObnoRixException(e);
		}
	}

	@Override
	protected void finalize() throws java.lang.Throwable {
		try  {
			// Releases the native resources if the caller never called dispose; super.finalize
			// runs even when release throws.
			dispose();
		} finally {
			super.finalize();
		}
	}


	// Events management




	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj){
		if(eventListener != null) {
			XadessignerSupercoreInterceptEvent event = new XadessignerSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;

			try {
				eventListener.supercoreIntercept(event);
			} catch(Throwable t) {
				// A listener that throws does not unwind into the native caller: the failure is
				// reported through the error event and stored on the impl with code -1.
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] actionRef) {

        if(eventListener != null) {
			XadessignerChainElementDownloadEvent event = new XadessignerChainElementDownloadEvent(this);
			event.kind = kind;
			event.certRDN = certRDN;
			event.CACertRDN = caCertRDN;
			event.location = location;
			// Array arguments carry values in and out; the handler's choice is copied back to
			// index 0 even after it threw, so the native side always reads a result.
			event.action = actionRef[(0)];

			try {
				eventListener.chainElementDownload(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementDownload event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			actionRef[(0)] = event.action;
		}

	}

	@Override
	public void fireChainElementNeeded(int kind, String certRDN, String caCertRDN) {

        if(eventListener != null) {
			XadessignerChainElementNeededEvent event = new XadessignerChainElementNeededEvent(this);
			event.kind = kind;
			event.certRDN = certRDN;
			event.CACertRDN = caCertRDN;

			try {
				eventListener.chainElementNeeded(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementNeeded event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireChainElementStore(int kind, byte[] body, String[] uriRef) {

        if(eventListener != null) {
			XadessignerChainElementStoreEvent event = new XadessignerChainElementStoreEvent(this);
			event.kind = kind;
			event.body = body;
			event.URI = uriRef[(0)];

			try {
				eventListener.chainElementStore(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainElementStore event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			uriRef[(0)] = event.URI;
		}

	}

	@Override
	public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails) {

        if(eventListener != null) {
			XadessignerChainValidatedEvent event = new XadessignerChainValidatedEvent(this);
			event.index = index;
			event.subjectRDN = subjectRDN;
			event.validationResult = validationResult;
			event.validationDetails = validationDetails;

			try {
				eventListener.chainValidated(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidated event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] actionRef) {

        if(eventListener != null) {
			XadessignerChainValidationProgressEvent event = new XadessignerChainValidationProgressEvent(this);
			event.eventKind = eventKind;
			event.certRDN = certRDN;
			event.CACertRDN = caCertRDN;
			event.action = actionRef[(0)];

			try {
				eventListener.chainValidationProgress(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ChainValidationProgress event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			actionRef[(0)] = event.action;
		}

	}

	@Override
	public void fireDocumentLoaded(boolean[] cancelRef) {

        if(eventListener != null) {
			XadessignerDocumentLoadedEvent event = new XadessignerDocumentLoadedEvent(this);
			event.cancel = cancelRef[(0)];

			try {
				eventListener.documentLoaded(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentLoaded event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			cancelRef[(0)] = event.cancel;
		}

	}

	@Override
	public void fireError(int errorCode, String description) {

        if(eventListener != null) {
			XadessignerErrorEvent event = new XadessignerErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;

			try {
				eventListener.error(event);
			} catch(Throwable t) {
				// A throwing error handler is not reported through error() again, which would
				// recurse; it is only stored on the impl.
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: "+t.getMessage());
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedDataRef) {

        if(eventListener != null) {
			XadessignerExternalSignEvent event = new XadessignerExternalSignEvent(this);
			event.operationId = operationId;
			event.hashAlgorithm = hashAlgorithm;
			event.pars = pars;
			event.data = data;
			// The handler sets signedData; whatever it holds after the call, including the value
			// passed in, is returned to the native signer.
			event.signedData = signedDataRef[(0)];

			try {
				eventListener.externalSign(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			signedDataRef[(0)] = event.signedData;
		}

	}

	@Override
	public void fireFormatElement(String[] startTagWhitespaceRef, String[] endTagWhitespaceRef, int level, String path, boolean hasChildElements) {

        if(eventListener != null) {
			XadessignerFormatElementEvent event = new XadessignerFormatElementEvent(this);
			event.startTagWhitespace = startTagWhitespaceRef[(0)];
			event.endTagWhitespace = endTagWhitespaceRef[(0)];
			event.level = level;
			event.path = path;
			event.hasChildElements = hasChildElements;

			try {
				eventListener.formatElement(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the FormatElement event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			startTagWhitespaceRef[(0)] = event.startTagWhitespace;
			endTagWhitespaceRef[(0)] = event.endTagWhitespace;
		}

	}

	@Override
	public void fireFormatText(String[] textRef, int textType, int level, String path) {

        if(eventListener != null) {
			XadessignerFormatTextEvent event = new XadessignerFormatTextEvent(this);
			event.text = textRef[(0)];
			event.textType = textType;
			event.level = level;
			event.path = path;

			try {
				eventListener.formatText(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the FormatText event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			textRef[(0)] = event.text;
		}

	}

	@Override
	public void fireNotification(String eventID, String eventParam) {

        if(eventListener != null) {
			XadessignerNotificationEvent event = new XadessignerNotificationEvent(this);
			event.eventID = eventID;
			event.eventParam = eventParam;

			try {
				eventListener.notification(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireReferenceValidated(int referenceIndex, String ID, String URI, String refType, boolean digestValid) {

        if(eventListener != null) {
			XadessignerReferenceValidatedEvent event = new XadessignerReferenceValidatedEvent(this);
			event.referenceIndex = referenceIndex;
			event.ID = ID;
			event.URI = URI;
			event.refType = refType;
			event.digestValid = digestValid;

			try {
				eventListener.referenceValidated(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ReferenceValidated event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireResolveReference(int referenceIndex, String URI) {

        if(eventListener != null) {
			XadessignerResolveReferenceEvent event = new XadessignerResolveReferenceEvent(this);
			event.referenceIndex = referenceIndex;
			event.URI = URI;

			try {
				eventListener.resolveReference(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ResolveReference event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignatureResp, boolean[] validateChainResp) {

        if(eventListener != null) {
			XadessignerSignatureFoundEvent event = new XadessignerSignatureFoundEvent(this);
			event.index = index;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.certFound = certFound;
			event.validateSignature = validateSignatureResp[(0)];
			event.validateChain = validateChainResp[(0)];

			try {
				eventListener.signatureFound(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureFound event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			validateSignatureResp[(0)] = event.validateSignature;
			validateChainResp[(0)] = event.validateChain;
		}

	}

	@Override
	public void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {

        if(eventListener != null) {
			XadessignerSignatureValidatedEvent event = new XadessignerSignatureValidatedEvent(this);
			event.index = index;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.validationResult = validationResult;

			try {
				eventListener.signatureValidated(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SignatureValidated event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestampResp, boolean[] validateChainResp) {

        if(eventListener != null) {
			XadessignerTimestampFoundEvent event = new XadessignerTimestampFoundEvent(this);
			event.index = index;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.certFound = certFound;
			event.validateTimestamp = validateTimestampResp[(0)];
			event.validateChain = validateChainResp[(0)];

			try {
				eventListener.timestampFound(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampFound event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			validateTimestampResp[(0)] = event.validateTimestamp;
			validateChainResp[(0)] = event.validateChain;
		}

	}

	@Override
	public void fireTimestampRequest(String tsa, String timestampRequest, String[] responseRef, boolean[] suppressDefaultResp) {

        if(eventListener != null) {
			XadessignerTimestampRequestEvent event = new XadessignerTimestampRequestEvent(this);
			event.TSA = tsa;
			event.timestampRequest = timestampRequest;
			// A handler can supply its own timestamp response and set suppressDefault to stop the
			// built-in request to the TSA.
			event.timestampResponse = responseRef[(0)];
			event.suppressDefault = suppressDefaultResp[(0)];

			try {
				eventListener.timestampRequest(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampRequest event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			responseRef[(0)] = event.timestampResponse;
			suppressDefaultResp[(0)] = event.suppressDefault;
		}

	}

	@Override
	public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {

        if(eventListener != null) {
			XadessignerTimestampValidatedEvent event = new XadessignerTimestampValidatedEvent(this);
			event.index = index;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.time = time;
			event.validationResult = validationResult;
			event.chainValidationResult = chainValidationResult;
			event.chainValidationDetails = chainValidationDetails;

			try {
				eventListener.timestampValidated(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TimestampValidated event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireTLSCertNeeded(String host, String CANames) {

        if(eventListener != null) {
			XadessignerTLSCertNeededEvent event = new XadessignerTLSCertNeededEvent(this);
			event.host = host;
			event.CANames = CANames;

			try {
				eventListener.TLSCertNeeded(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}

	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] acceptResp) {

        if(eventListener != null) {
			XadessignerTLSCertValidateEvent event = new XadessignerTLSCertValidateEvent(this);
			event.serverHost = serverHost;
			event.serverIP = serverIP;
			event.accept = acceptResp[(0)];

			try {
				eventListener.TLSCertValidate(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			acceptResp[(0)] = event.accept;
		}

	}

	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abortResp) {

        if(eventListener != null) {
			XadessignerTLSEstablishedEvent event = new XadessignerTLSEstablishedEvent(this);
			event.host = host;
			event.version = version;
			event.ciphersuite = ciphersuite;
			event.connectionId = connectionId;
			event.abort = abortResp[(0)];

			try {
				eventListener.TLSEstablished(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			abortResp[(0)] = event.abort;
		}

	}

	@Override
	public void fireTLSHandshake(String host, boolean[] abortResp) {

        if(eventListener != null) {
			XadessignerTLSHandshakeEvent event = new XadessignerTLSHandshakeEvent(this);
			event.host = host;
			event.abort = abortResp[(0)];

			try {
				eventListener.TLSHandshake(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
			abortResp[(0)] = event.abort;
		}

	}

	@Override
	public void fireTLSShutdown(String host) {

        if(eventListener != null) {
			XadessignerTLSShutdownEvent event = new XadessignerTLSShutdownEvent(this);
			event.host = host;

			try {
				eventListener.TLSShutdown(event);
			} catch(Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: "+t.getMessage());
				XadessignerErrorEvent error = new XadessignerErrorEvent(this);
				error.errorCode = ex.getErrorCode();
				error.description = ex.getMessage();
				eventListener.error(error);
				engine.setException(ex);
			}
		}

	}


	/**
	 * Only one listener is held: adding replaces the current one and never throws
	 * TooManyListenersException despite the signature.
	 */
	public synchronized void addXadessignerEventListener(XadessignerEventListener lst) throws TooManyListenersException{
		this.eventListener = lst;
	}
	/**
	 * Clears the listener whatever argument is passed.
	 */
	public synchronized void removeXadessignerEventListener(XadessignerEventListener lst){
		this.eventListener = null;
	}


	// Constants
 
	// XML input data
	public static final int cxdtXML = 0;
	// Binary data
	public static final int cxdtBinary = 1;
	// Base-64 encoded data
	public static final int cxdtBase64 = 2;
	// No revocation checks
	public static final int crcNone = 0;
	// Default mechanism
	public static final int crcAuto = 1;
	// Ensure all certificates can be verified from an available CRL
	public static final int crcAllCRL = 2;
	// Ensure all certificates can be verified over OCSP
	public static final int crcAllOCSP = 3;
	// Ensure all certificates can be verified using both CRL and OCSP
	public static final int crcAllCRLAndOCSP = 4;
	// Ensure any signature certificate can be verified from a CRL
	public static final int crcAnyCRL = 5;
	// Ensure any signature certificate can be verified over OCSP
	public static final int crcAnyOCSP = 6;
	// CRL or OCSP, prefer CRL
	public static final int crcAnyCRLOrOCSP = 7;
	// OCSP or CRL, prefer OCSP
	public static final int crcAnyOCSPOrCRL = 8;
} // class ends
