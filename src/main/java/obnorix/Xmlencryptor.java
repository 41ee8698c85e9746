package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.InterceptEvents;
import app.signing.NameValueList;
import app.signing.TextFormatEvents;
import app.signing.XmlEncryptor;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Component wrapper that forwards every property to one XmlEncryptor engine and relays engine
 * callbacks to a single registered listener; the license is checked once, on the first config,
 * doAction or encrypt call.
 */
public class Xmlencryptor implements InterceptEvents,TextFormatEvents,Serializable  {

	// *************************************************************
	// ************* API methods
	// *************************************************************

	private transient String runtimeKey = null;

    public String getAbout() { return AboutPropertyEditor.getAboutText(); }
    public void setAbout(String s) { }


	// Encrypted data types
	public static final int cxedtContent = 1;	
	public static final int cxedtExternal = 2;	
	public static final int cxedtElement = 0;	
	// Encryption types.
	/**
	* The key-transport encryption type. 
	*    /
	*/
	public static final int cxetKeyTransport = 0;	
	/**
	* The key-wrap encryption type. 
	*    /
	*/
	public static final int cxetKeyWrap = 1;	
	// KeyTransport methods.
	/**
	* The RSA v1.5 public key encryption method. 
	*    /
	*/
	public static final int cxktRSA15 = 0;	
	/**
	* The RSA-OAEP public key encryption method. 
	*    /
	*/
	public static final int cxktRSAOAEP = 1;	

	// Initialization
	private XmlEncryptor engine = null;
	private Object lock = null;
	private transient XmlencryptorEventListener eventListener = null;
	
	/**
	* Creates an XMLEncryptor component instance.
	*    /
	*/
	public Xmlencryptor() {
		this(null, null);
	}

	public Xmlencryptor( Context _context ) {
		this (_context, null );
	}

	public Xmlencryptor( String _runtimekey ) {
		this (null, _runtimekey );
	}

	/**
	 * All other constructors end here; context and runtime key may each be null.
	 */
	public Xmlencryptor( Context _context , String _runtimekey ) {
		runtimeLicense = _runtimekey;
		context = _context;

		// Starting the outer layer endpoint and passing the initial information to it.
		NeoOuterLayerEndpoint.connectToSupercore();
		// The runtime key is pushed before the engine exists so that the engine is created with
		// whatever key was supplied, including null.
		NeoOuterLayerEndpoint.setRtk( runtimeLicense );

		// A failure to load the native library is swallowed here, so construction continues and
		// any problem surfaces later from the engine.
		try {
			JNIExtractor.loadLib ();
		} catch ( Exception e ) {}

		try {
			lock = new Object();
			engine = new XmlEncryptor(this, lock);

			// The defaults below are applied with initializing set, and the flag is cleared after
			// the block even if a setter throws, because the clearing line sits outside the try.
			engine.initializing = true;


			// Records whether the constructing thread has a Looper, but only when the engine asks
			// for it.
			if (XmlEncryptor.isDisabled())
				XmlEncryptor.setDisabled( Looper.myLooper() == null ? false : true );
			
			// Defaults: element data type, AES256 with no key encryption, key transport type
			// using RSA v1.5, Camellia256 key wrap, GCM and FIPS off, and empty paths and
			// file names.
			engine.setEncoding("");
			engine.setDataType(cxedtElement);
			engine.setAlgorithm("AES256");
			engine.setKeyEncryption(false);
			engine.setFIPSMode(false);
			engine.setInputFileName("");
			engine.setKeyEncryptionType(cxetKeyTransport);
			engine.setKeyTransportMethod(cxktRSA15);
			engine.setKeyWrapMethod("Camellia256");
			engine.setOutputFileName("");
			engine.setGcmEnabled(false);
			engine.setElementPath("");
			

		} catch (XmlSecurityException e) { }

		engine.initializing = false;
	}

	/**
	* Specifies the encoding to be used while creating the XML or EncryptedData element.
	*    /
	*/
	public String getEncoding() {
		return engine.getEncoding();
	}

	/**
	* Specifies the encoding to be used while creating the XML or EncryptedData element.
	*    /
	* @param encoding Specifies the encoding to be used while creating the XML or EncryptedData element.
	*/
	public void setEncoding(String encoding) throws ObnoRixException {
		try {
			engine.setEncoding(encoding);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the type of content to encrypt.
	*    /
	*/
	public int getEncryptedDataType() {
		return engine.getDataType();
	}

	/**
	* Specifies the type of content to encrypt.
	*    /
	* @param dataType Specifies the type of content to encrypt.
	*/
	public void setEncryptedDataType(int dataType) throws ObnoRixException {
		try {
			engine.setDataType(dataType);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* This property includes the secret key used for encryption.
	*    /
	*/
	public byte[] getEncryptionKey() {
		return engine.getEncryptionKey();
	}

	/**
	* This property includes the secret key used for encryption.
	*    /
	* @param encryptionKey This property includes the secret key used for encryption.
	*/
	public void setEncryptionKey(byte[] encryptionKey) throws ObnoRixException {
		try {
			// Byte-array setters pass the engine a clone, so later changes to the caller's array
			// do not reach the engine; null is passed through as is.
			engine.setEncryptionKey((encryptionKey != null) ? encryptionKey.clone() : null);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the encryption algorithm (cipher) to use for encrypting the data.
	*    /
	*/
	public String getEncryptionMethod() {
		return engine.getAlgorithmName();
	}

	/**
	* Specifies the encryption algorithm (cipher) to use for encrypting the data.
	*    /
	* @param encryptionMethod Specifies the encryption algorithm (cipher) to use for encrypting the data.
	*/
	public void setEncryptionMethod(String encryptionMethod) throws ObnoRixException {
		try {
			engine.setAlgorithm(encryptionMethod);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies whether the encryption key should be encrypted, too.
	*    /
	*/
	public boolean isEncryptKey() {
		return engine.isKeyEncryption();
	}

	/**
	* Specifies whether the encryption key should be encrypted, too.
	*    /
	* @param encryptKey Specifies whether the encryption key should be encrypted, too.
	*/
	public void setEncryptKey(boolean encryptKey) throws ObnoRixException {
		try {
			engine.setKeyEncryption(encryptKey);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the external data for encryption.
	*    /
	*/
	public byte[] getExternalData() {
		return engine.getPlainData();
	}

	/**
	* Specifies the external data for encryption.
	*    /
	* @param externalData Specifies the external data for encryption.
	*/
	public void setExternalData(byte[] externalData) throws ObnoRixException {
		try {
			engine.setPlainData((externalData != null) ? externalData.clone() : null);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies whether FIPS mode is used, or not.
	*    /
	*/
	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}

	/**
	* Specifies whether FIPS mode is used, or not.
	*    /
	* @param fIPSMode Specifies whether FIPS mode is used, or not.
	*/
	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
		try {
			engine.setFIPSMode(fIPSMode);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* An alternative to InputFile.
	*    /
	*/
	public byte[] getInputBytes() {
		return engine.getInputBytes();
	}

	/**
	* An alternative to InputFile.
	*    /
	* @param inputBytes An alternative to InputFile.
	*/
	public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
		try {
			engine.setInputBytes((inputBytes != null) ? inputBytes.clone() : null);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the source XML file to encrypt.
	*    /
	*/
	public String getInputFile() {
		return engine.getInputFileName();
	}

	/**
	* Specifies the source XML file to encrypt.
	*    /
	* @param inputFile Specifies the source XML file to encrypt.
	*/
	public void setInputFile(String inputFile) throws ObnoRixException {
		try {
			engine.setInputFileName(inputFile);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* An alternative to InputFile.
	*    /
	*/
	public InputStream getInputStream() {
		return engine.getInputStream();
	}

	/**
	* An alternative to InputFile.
	*    /
	* @param inputStream An alternative to InputFile.
	*/
	public void setInputStream(InputStream inputStream) throws ObnoRixException {
		try {
			engine.setInputStream(inputStream);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the certificate to use for key encryption.
	*    /
	*/
	public Certificate getKeyEncryptionCertificate() {
		// The engine's certificate is wrapped in a new Certificate object on each call; null stays
		// null.
		CertificateWrapper result = engine.getKeyEncryptionCert();
		return (result != null) ? new Certificate(result) : null;
	}

	/**
	* Specifies the certificate to use for key encryption.
	*    /
	* @param keyEncryptionCertificate Specifies the certificate to use for key encryption.
	*/
	public void setKeyEncryptionCertificate(Certificate keyEncryptionCertificate) throws ObnoRixException {
		try {
			engine.setKeyCertificate(keyEncryptionCertificate != null ? keyEncryptionCertificate.getImpl() : null);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the key used to encrypt the encryption key, as a byte array.
	*    /
	*/
	public byte[] getKeyEncryptionKey() {
		return engine.getKeyEncryptionKey();
	}

	/**
	* Specifies the key used to encrypt the encryption key, as a byte array.
	*    /
	* @param keyEncryptionKey Specifies the key used to encrypt the encryption key, as a byte array.
	*/
	public void setKeyEncryptionKey(byte[] keyEncryptionKey) throws ObnoRixException {
		try {
			engine.setKeyEncryptionKey((keyEncryptionKey != null) ? keyEncryptionKey.clone() : null);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the type of the encrypted key.
	*    /
	*/
	public int getKeyEncryptionType() {
		return engine.getKeyEncryptionType();
	}

	/**
	* Specifies the type of the encrypted key.
	*    /
	* @param keyEncryptionType Specifies the type of the encrypted key.
	*/
	public void setKeyEncryptionType(int keyEncryptionType) throws ObnoRixException {
		try {
			engine.setKeyEncryptionType(keyEncryptionType);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the method for transporting the encryption key.
	*    /
	*/
	public int getKeyTransportMethod() {
		return engine.getKeyTransportMethod();
	}

	/**
	* Specifies the method for transporting the encryption key.
	*    /
	* @param keyTransportMethod Specifies the method for transporting the encryption key.
	*/
	public void setKeyTransportMethod(int keyTransportMethod) throws ObnoRixException {
		try {
			engine.setKeyTransportMethod(keyTransportMethod);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Specifies the key wrap (master key) encryption algorithm.
	*    /
	*/
	public String getKeyWrapMethod() {
		return engine.getKeyWrapMethod();
	}

	/**
	* Specifies the key wrap (master key) encryption algorithm.
	*    /
	* @param keyWrapMethod Specifies the key wrap (master key) encryption algorithm.
	*/
	public void setKeyWrapMethod(String keyWrapMethod) throws ObnoRixException {
		try {
			engine.setKeyWrapMethod(keyWrapMethod);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Returns the XML document bytes after encryption.
	*    /
	*/
	public byte[] getOutputBytes() {
		return engine.getOutputBytes();
	}

	/**
	* The name of an XML file to create by encryption.
	*    /
	*/
	public String getOutputFile() {
		return engine.getOutputFileName();
	}

	/**
	* The name of an XML file to create by encryption.
	*    /
	* @param outputFile The name of an XML file to create by encryption.
	*/
	public void setOutputFile(String outputFile) throws ObnoRixException {
		try {
			engine.setOutputFileName(outputFile);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* An alternative to OutputFile.
	*    /
	*/
	public OutputStream getOutputStream() {
		return engine.getOutputStream();
	}

	/**
	* An alternative to OutputFile.
	*    /
	* @param outputStream An alternative to OutputFile.
	*/
	public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
		try {
			engine.setOutputStream(outputStream);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* This property specifies whether to use Galois-Counter Mode (GCM).
	*    /
	*/
	public boolean isUseGCM() {
		return engine.isGcmEnabled();
	}

	/**
	* This property specifies whether to use Galois-Counter Mode (GCM).
	*    /
	* @param useGCM This property specifies whether to use Galois-Counter Mode (GCM).
	*/
	public void setUseGCM(boolean useGCM) throws ObnoRixException {
		try {
			engine.setGcmEnabled(useGCM);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* Identifies an element in the input XML document to encrypt.
	*    /
	*/
	public String getXMLNode() {
		return engine.getElementPath();
	}

	/**
	* Identifies an element in the input XML document to encrypt.
	*    /
	* @param XMLNode Identifies an element in the input XML document to encrypt.
	*/
	public void setXMLNode(String XMLNode) throws ObnoRixException {
		try {
			engine.setElementPath(XMLNode);
		} catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	* The list of namespaces to use when evaluating XPath expressions.
	*    /
	*/
	public XMLNamespaceList getXPathNamespaces() {
		NameValueList obj = engine.getKeyNamespaces();
		// A new list wrapper is built on every call around the engine's native list; false is
		// passed through unchanged to the wrapper.
		return new XMLNamespaceList(obj, false);
	}

	/**
	* The list of namespaces to use when evaluating XPath expressions.
	*    /
	* @param XPathNamespaces The list of namespaces to use when evaluating XPath expressions.
	*/
	public void setXPathNamespaces(XMLNamespaceList XPathNamespaces) {
		// A null argument hands null to the engine; otherwise the wrapper's native list is passed.
		Object obj = null;
		if (XPathNamespaces != null) obj = (Object)((NameValueList) XPathNamespaces.getNativeList());
		engine.setNamespaces((NameValueList)obj);
	}

	/**
	 * With no key set, this tries a machine key once; any failure is ignored and the result may
	 * stay null, in which case an empty string is returned.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense == null || runtimeLicense.length() <= 0 ){
			try{
				runtimeLicense = LicenseChecker.checkMachineKey(785, Xmlencryptor.class, new int[1]);
			} catch( Exception e ) {};
			if( runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		return runtimeLicense == null ? "" : runtimeLicense;
	}
	/**
	 * A null or empty value leaves the current key unchanged; "-" first gets stored and then
	 * clears the key and sends an empty key to the endpoint.
	 */
	public void setRuntimeLicense(String runtimeLicense)
	{
		if (runtimeLicense != null && runtimeLicense.length() > 0 ) {
			this.runtimeLicense = runtimeLicense;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(runtimeLicense)) { this.runtimeLicense = null; NeoOuterLayerEndpoint.setRtk(""); }
	}

	private String runtimeLicense;
	private Context context;
	private boolean licenseChecked = false;

	/**
	 * Only the N and O message codes, or having no context, cause the license exception to be
	 * rethrown; any other failure is logged and shows the evaluation dialog once. The context is
	 * cleared in every case, so the dialog can appear at most once per instance.
	 */
	private void checkLicense() {
		try{
			LicenseChecker.checkRuntimeKey(785, Xmlencryptor.class, runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2022", e.getMessage());
			if (context != null) {
				// getMessage() is called without a null check, so an exception with no message
				// throws a NullPointerException here.
				if ( (!e.getMessage().contains("code: N")) && (!e.getMessage().contains("code: O"))) {

					showMessageDialog("ObnoRix 2022 (Xmlencryptor component).\r\n" +
							"This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
							"please visit www.vendor.example.");

					licenseChecked = true;
				} else
					throw e;
			} else
				throw e;
		} finally {
			context = null;
		}
	}

	/**
	 * The local name is inverted: callerIsLooper is true when the calling thread has no Looper. In
	 * that case a Looper is prepared, the dialog is posted to it and Looper.loop() blocks this
	 * thread until the OK handler quits the loop.
	 */
	private void showMessageDialog(final String message) {
		boolean callerIsLooper = (Looper.myLooper() == null);
		if (callerIsLooper)
			Looper.prepare();

		// This uses the context field, so it must run before checkLicense clears it in its finally
		// block.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler h = new Handler();
		final boolean looperPrepared = callerIsLooper;
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (looperPrepared) Looper.myLooper().quit();
			}
		};

		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", listener);

		if (callerIsLooper) {
			h.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			Looper.loop();
			android.util.Log.d("SSL", "Out of looper!");
		} else
			builder.show();
	}

	/**
	* Sets or retrieves a configuration setting.
	*    /
	* @param configurationString Sets or retrieves a configuration setting.
	*/
	public String config( String configurationString) throws ObnoRixException {

		// The license is checked on the first call only. The flag is set even when the check only
		// showed the dialog, and the runtime key is pushed again afterwards, since
		// getRuntimeLicense may not have been called.
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.parseLine( configurationString);

		} catch(XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	/**
	* Performs the specified action.
	*    /
	* @param actionId Specifies the action to perform.
	* @param actionParams Parameters for the action.
	*/
	public String doAction( String actionId,  String actionParams) throws ObnoRixException {

		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.lookup( actionId,  actionParams);

		} catch(XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	/**
	* Encrypts the XML data specified in the InputFile or InputBytes property using the encryption key given by the EncryptionKey property.
	*    /
	*/
	public void encrypt() throws ObnoRixException {

		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.encrypt();

		} catch(XmlSecurityException e) { throw new ObnoRixException(e); }
	}
	
	
	/**
	* Releases the resources held by the component.
	*    /
	*/
	public void dispose() throws ObnoRixException {
		// The engine is never nulled, so dispose may run doRelease more than once, for example
		// again from finalize.
		try {
			if (engine != null) engine.doRelease();

		} catch(XmlSecurityException e) { throw new ObnoRixException(e); }
	}


	
	// *************************************************************
	// ************* Lifecycle
	// *************************************************************


	@Override
	protected void finalize() throws Throwable {
		try {dispose();
		} finally
		{ 
			super.finalize();
		}
	}

	// *************************************************************
	// ************* Events
	// *************************************************************


	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj)
	{
		// Events are dropped when no listener is registered. A Throwable from a handler is turned
		// into an exception with code -1, reported through the listener's error handler and stored
		// on the engine rather than thrown here.
		if (eventListener != null)
		{
			XmlencryptorSupercoreInterceptEvent oo = new XmlencryptorSupercoreInterceptEvent(this);
			oo.opId = opId;
			oo.id = id;
			oo.obj = obj;
			try {
				eventListener.supercoreIntercept(oo);
			} catch (Throwable ee) {
			  XmlSecurityException e = new XmlSecurityException(ee, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ee.getMessage());
			   XmlencryptorErrorEvent ev = new XmlencryptorErrorEvent(this);
				ev.errorCode = e.getErrorCode();
				ev.description = e.getMessage();
				eventListener.error(ev);
				engine.setException(e);

			}
		}
	}

	/**
	 * A failure inside the error handler itself is only stored on the engine and not passed back
	 * to error, which avoids recursion.
	 */
	public void fireError(int errorCode, String description)
	{
		if (eventListener != null)
		{
			XmlencryptorErrorEvent oo = new XmlencryptorErrorEvent(this);
			oo.errorCode = errorCode;
			oo.description = description;
			try {
				eventListener.error(oo);
			} catch (Throwable ee) {
			  XmlSecurityException e = new XmlSecurityException(ee, -1, "An unhandled error occurred in the Error event handler: " + ee.getMessage());
				engine.setException(e);

			}
		}
	}

	/**
	 * Only element [0] of each whitespace array is used. The handler's values are copied back into
	 * it even when the handler threw, so the engine reads whatever the handler set.
	 */
	@Override
	public void fireFormatElement(String[] startTagWhitespace, String[] endTagWhitespace, int level, String path, boolean hasChildElements)
	{
		if (eventListener != null)
		{
			XmlencryptorFormatElementEvent oo = new XmlencryptorFormatElementEvent(this);
			oo.startTagWhitespace = startTagWhitespace[0];
			oo.endTagWhitespace = endTagWhitespace[0];
			oo.level = level;
			oo.path = path;
			oo.hasChildElements = hasChildElements;
			try {
				eventListener.formatElement(oo);
			} catch (Throwable ee) {
			  XmlSecurityException e = new XmlSecurityException(ee, -1, "An unhandled error occurred in the FormatElement event handler: " + ee.getMessage());
			   XmlencryptorErrorEvent ev = new XmlencryptorErrorEvent(this);
				ev.errorCode = e.getErrorCode();
				ev.description = e.getMessage();
				eventListener.error(ev);
				engine.setException(e);

			}
			startTagWhitespace[0] = oo.startTagWhitespace;
			endTagWhitespace[0] = oo.endTagWhitespace;
		}
	}

	/**
	 * text[0] works as an in/out slot: the handler may replace the text, and that value is written
	 * back.
	 */
	@Override
	public void fireFormatText(String[] text, int textType, int level, String path)
	{
		if (eventListener != null)
		{
			XmlencryptorFormatTextEvent oo = new XmlencryptorFormatTextEvent(this);
			oo.text = text[0];
			oo.textType = textType;
			oo.level = level;
			oo.path = path;
			try {
				eventListener.formatText(oo);
			} catch (Throwable ee) {
			  XmlSecurityException e = new XmlSecurityException(ee, -1, "An unhandled error occurred in the FormatText event handler: " + ee.getMessage());
			   XmlencryptorErrorEvent ev = new XmlencryptorErrorEvent(this);
				ev.errorCode = e.getErrorCode();
				ev.description = e.getMessage();
				eventListener.error(ev);
				engine.setException(e);

			}
			text[0] = oo.text;
		}
	}

	public void fireNotification(String eventID, String eventParam)
	{
		if (eventListener != null)
		{
			XmlencryptorNotificationEvent oo = new XmlencryptorNotificationEvent(this);
			oo.eventID = eventID;
			oo.eventParam = eventParam;
			try {
				eventListener.notification(oo);
			} catch (Throwable ee) {
			  XmlSecurityException e = new XmlSecurityException(ee, -1, "An unhandled error occurred in the Notification event handler: " + ee.getMessage());
			   XmlencryptorErrorEvent ev = new XmlencryptorErrorEvent(this);
				ev.errorCode = e.getErrorCode();
				ev.description = e.getMessage();
				eventListener.error(ev);
				engine.setException(e);

			}
		}
	}

	// Register an event target
	public synchronized void addXmlencryptorEventListener(XmlencryptorEventListener l) throws TooManyListenersException {
		// Only one listener is held; adding replaces any earlier one and never throws
		// TooManyListenersException.
		eventListener = l;
	}

	// Unregister an event target
	public synchronized void removeXmlencryptorEventListener(XmlencryptorEventListener l) {
		eventListener = null;
	}
}
