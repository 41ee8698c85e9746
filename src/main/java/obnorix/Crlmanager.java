package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.CrlManager;
import app.signing.CrlWrapper;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.OcspCertStatus;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
* The component for working with Certificate Revocation Lists (CRLs).
*
* <p>It loads CRLs from byte arrays, files or streams, or downloads them, gives
* access to their entries and entry extensions, validates them and saves them
* back to byte arrays, files or streams.</p>
*/
public class Crlmanager  implements InterceptEvents, Serializable {

	/**
	 * Kept out of serialization together with the listener, so a deserialized instance has
	 * neither.
	 */
	private transient String runtimeKey = null;

	private CrlManager core = null;
	private String license;
	/**
	 * Cleared after the first license check, so the evaluation dialog can be shown at most once.
	 */
	private Context context ; //holds the context if it's passed to us in the initializer
	private Object lock = null;
	private transient CrlmanagerEventListener listener = null;
	/**
	 * Once true, the license check is skipped on later calls; an evaluation-mode failure also sets
	 * it.
	 */
	private boolean initialized = false;

	/**
	 * Retrieves the about information displayed in the property editor.
	 * @return The about information displayed in the property editor.
	 */
	public String getAbout()
	{
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Constructs a new instance of the Crlmanager class without a context or runtime license.
	 */
	public Crlmanager()
	{
		this(null, null);
	}

	/**
	 * Constructs a new instance of the Crlmanager class.
	 * @param context Android context, or null.
	 */
	public Crlmanager(Context context)
	{
		this(context, null);
	}

	/**
	 * Constructs a new instance of the Crlmanager class.
	 * @param license A runtime license key for this product.
	 */
	public Crlmanager(String license)
	{
		this(null, license);
	}

	/**
	 * Constructs a new instance of the Crlmanager class.
	 * @param context Android context, or null.
	 * @param license A runtime license key for this product, or null.
	 */
	public Crlmanager(Context context, String license)
	{
		super();
		this.license = license;
		this.context = context;

		// The runtime key is sent before the core is created; a null license is passed on as it
		// is.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.license);

		// Failure to load the native library is ignored here, and any problem shows up on later
		// calls into the core.
		try 
		{
			JNIExtractor.loadLib();
		} 
		catch (Exception e) 
		{

		}

		//Component initialization
		try {
			lock = new Object();
			core = new CrlManager(this, lock);
			// The initializing flag is set only while the core is configured, and it is cleared
			// again even if setup throws.
			core.initializing = true;
			//Tells the core whether the current thread has a looper.
			if (CrlManager.isDisabled())
			{
				// The core is told whether the constructing thread has a Looper, for example when
				// it is created on the Android main thread.
				if (Looper.myLooper() != null){
					CrlManager.setDisabled(true);
				}
				else
				{
					CrlManager.setDisabled(false);
				}
			}
			// FIPS mode starts disabled on every new instance.
			core.setFIPSMode(false);
		} catch (XmlSecurityException e) {

		}
		core.initializing = false;
	}

	 /**
	 * The CA certificate used for validating the CRL.
	 */
	public Certificate getCACertificate(){
		CertificateWrapper retObj = null;
		retObj = core.getCaCertificate();
		if (retObj != null)
		{
			// Each call returns a new wrapper around the core's certificate object.
			return new Certificate(retObj);

		}
		else
		{
			return null;

		}
	}
	public void setCACertificate(Certificate newValue) throws ObnoRixException
	{

		CertificateWrapper tmpObj = null;
		try {
			if (newValue != null)
			{
				// Passing null clears the CA certificate in the core.
				tmpObj = newValue.getImpl();
			}

			core.setCaCertificate(tmpObj);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	 /**
	 * The Certificate Revocation List being processed.
	 */
	public CRL getCRL(){
		CrlWrapper retObj = null;
		retObj = core.getCrl();
		if (retObj != null)
		{
			return new CRL(retObj);

		}
		else
		{
			return null;

		}
	}
	public void setCRL(CRL newValue) throws ObnoRixException
	{

		CrlWrapper tmpObj = null;
		try {
			if (newValue != null)
			{
				tmpObj = newValue.getNativeCrl();
			}

			core.setCrl(tmpObj);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}

	}

	 /**
	 * The number of entries in the CRL.
	 * This property is read-only.
	 */
	public int getEntryCount(){
		return core.getEntryCount();
	}

	 /**
	 * Information about the entry selected with the SelectEntry method.
	 * This property is read-only.
	 */
	public CRLEntryInfo getEntryInfo(){
		OcspCertStatus retObj = null;
		retObj = core.getSelectedEntry();
		if (retObj != null)
		{
			return new CRLEntryInfo(retObj);

		}
		else
		{
			return null;

		}
	}

	 /**
	 * The external cryptographic implementation object.
	 * This property is read-only.
	 */
	public ExternalCrypto getExternalCrypto(){
		FileEntry retObj = null;
		retObj = core.getOptions();
		if (retObj != null)
		{
			return new ExternalCrypto(retObj);

		}
		else
		{
			return null;

		}
	}

	 /**
	  * Enables or disables the FIPS mode of the component.
	  * Default value: <b>false</b>.
	 */
	public boolean isFIPSMode(){
		return core.isFIPSMode();
	}
	public void setFIPSMode(boolean  newValue) throws ObnoRixException{

		try {
			core.setFIPSMode(newValue);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	* Returns the runtime license key for this class, or an empty string if none is available.
	*/
	public String getRuntimeLicense()
	{

		// A non-empty key that is already set takes priority over the machine key lookup.
		if (license != null && license.length() > 0)
		{
			return license;
		}

		try {
			// Lookup failures are ignored, so the result may be null and is then returned as an
			// empty string.
			license = LicenseChecker.checkMachineKey(266, Crlmanager.class,new int[1]);
		} catch (Exception e) {
			//ignore
		}

		if (license != null)
		{
			NeoOuterLayerEndpoint.setRtk(license);
		}

		return license == null ? "" : license;
	}

	/**
	 * Sets the runtime license key for this class. Passing "-" clears it.
	 * @param rtk A runtime license key.
	 */
	public void setRuntimeLicense(final String rtk){
		// Null or empty input leaves the current key unchanged.
		if (rtk != null && rtk.length() > 0)
		{
			license = rtk;
			NeoOuterLayerEndpoint.setRtk(license);
		}
		// "-" is the only value that clears the key, and the core then gets an empty key.
		if ("-".equals(rtk)){
			license = null;
			NeoOuterLayerEndpoint.setRtk("");
		}

	}
	/**
	 * The check runs at most once per instance, before the first operation.
	 */
	private void checkLicense()
	{
		try 
		{
			// Rejects an invalid key by throwing a RuntimeException, which is handled below.
			LicenseChecker.checkRuntimeKey(266, Crlmanager.class, license);
		} 
		catch (RuntimeException e) 
		{

			//log license errors to logcat
			Log.e("ObnoRix 2022", e.getMessage() );

			//without a context no dialog can be shown, so the error is rethrown
			if (context == null)
			{
				// With no context there is no way to show the dialog, so every failure is
				// rethrown.
				throw e;
			}
			//errors with code N or O are rethrown; otherwise the evaluation dialog is shown and the component may run
			if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
			{
				throw e;
			}
			else
			{

				showEvaluationDialog("ObnoRix 2022 (Crlmanager component).\r\nThis application uses an evaluation version of the component. " +
						"You may test it for a period of 30 days as specified in the Licensing Agreement.  " +
						"Further use requires a license.  For more information, " +
						"please visit www.vendor.example.");
				initialized = true;
			}
		}
		finally
		{
			// Runs on every path, so a later call never shows the dialog again.
			context = null;
		}
	}
	private void showEvaluationDialog(final String messageText)
	{
		boolean isNewLooper = false;
		if (Looper.myLooper() == null)
		{
			isNewLooper = true;
		}
		if (isNewLooper)
		{
			Looper.prepare();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler = new Handler();
		final boolean isThisTheLooper = isNewLooper;

		DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

				// Only a Looper created here is quit, so a caller's existing Looper is left
				// running.
				if (isThisTheLooper)
				{
					handler.post( new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
				}
			}
		};
		builder.setMessage(messageText)
		.setCancelable(false)
		.setPositiveButton("OK", clicker);
		if (isNewLooper) 
		{
			// The dialog is posted so that it is shown only after Looper.loop has started.
			handler.post( new Runnable() {
				public void run() {
					builder.show();
				}
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else 
		{
			// On a thread that already has a Looper, the dialog is shown without blocking.
			builder.show();
		}
	}
	/**
	 * Adds an entry to the CRL.
	 * @param entry The entry data.
	 * @param extData Additional entry data.
	 * @param entryNumber An entry number.
	 * @return The value returned by the core.
	 */
	public int add(byte[] entry,  String  extData,  int entryNumber) throws ObnoRixException{

		try {

			// The same lazy license gate appears before every operation; initialized is set even
			// if checkLicense returned normally in evaluation mode.
			if (!initialized) {
				checkLicense();
				initialized = true;
				// The key is sent again after the check, because getRuntimeLicense or the check
				// may have changed it.
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return core.addEntry(entry, extData, entryNumber);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Clears the CRL entries.
	 */
	public void clear() throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.clearEntries();
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Gets or sets a configuration setting of the component.
	 * @param cfgSetting The name of a setting, or a name=value pair.
	 */
	public String config(String cfgSetting) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return core.parseLine(cfgSetting);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Performs an action with the current object.
	 * @param actionID ID of the action to perform.
	 * @param actionParams Parameters of the action.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return core.lookup(actionID, actionParams);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Downloads a CRL from the specified location.
	 * @param cDP The location to download the CRL from.
	 */
	public void download(String cDP) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.downloadCrl(cDP);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Returns the index of the CRL entry for the given certificate.
	 * @param certificate The certificate to look up.
	 */
	public int getCertEntryIndex(byte[] certificate) throws ObnoRixException{
		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return this.core.indexOfSerialNumber(certificate);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Retrieves the data of an extension.
	 * @param extensionName The extension identifier.
	 */
	public byte[] getExtensionData(String extensionName) throws ObnoRixException{
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return core.loadBytes(extensionName); 
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Returns the state of an extension.
	 * @param extensionName The extension identifier.
	 */
	public int getExtensionState(String extensionName) throws ObnoRixException{
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return core.getEncodingType(extensionName);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Returns the list of extensions.
	 */
	public String listExtensions() throws ObnoRixException{
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return core.getErrorMessage();
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Loads a CRL from a byte array.
	 * @param crlBytes The CRL bytes.
	 */
	public void load(byte[] crlBytes) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.loadCrlFromBytes(crlBytes);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Loads a CRL from a file.
	 * @param crlFile The path of the CRL file.
	 */
	public void loadFromFile(String crlFile) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.loadCrlFromFile(crlFile);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Loads a CRL from a stream.
	 * @param crlStream The stream to read from.
	 */
	public void loadFromStream(InputStream crlStream) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.loadCrlFromStream(crlStream);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Removes an entry from the CRL.
	 * @param entryNumber The number of the entry to remove.
	 */
	public void remove(int entryNumber) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.removeEntry(entryNumber);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Saves the CRL to a byte array.
	 */
	public byte[] save() throws ObnoRixException{
		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return core.getCrlBytes();
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Saves the CRL to a file.
	 * @param crlFile The path of the file to save the CRL to.
	 */
	public void saveToFile(String crlFile) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.saveCrlToFile(crlFile);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Saves the CRL to a stream.
	 * @param crlStream The stream to write to.
	 */
	public void saveToStream(OutputStream crlStream) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.saveCrlToStream(crlStream);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Selects an entry of the CRL; its details become available through EntryInfo.
	 * @param entryNumber The number of the entry to select.
	 */
	public void selectEntry(int entryNumber) throws ObnoRixException{

		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			// The chosen entry is then available through getEntryInfo.
			core.selectEntry(entryNumber);
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Sets the data of an extension.
	 * @param extensionName The extension identifier.
	 * @param value The extension data.
	 */
	public void setExtensionData(String extensionName, byte[] value) throws ObnoRixException{
		try
		{
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.onDataReceived(extensionName, value);
		}
		catch (XmlSecurityException ex)
		{
		throw new ObnoRixException(ex);
		}

	}

	/**
	 * Sets the state of an extension.
	 * @param extensionName The extension identifier.
	 * @param value The new extension state.
	 */
	public void setExtensionState(String extensionName, int value) throws ObnoRixException{
		try 
		{
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			core.onStatusChanged(extensionName, value);
		} catch (XmlSecurityException ex) {
		throw new ObnoRixException(ex);
		}

	}

	/**
	 * Validates the CRL.
	 */
	public int validate() throws ObnoRixException{
		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return core.validateCrl();
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	/**
	 * Releases the core; finalize also calls this, so the release may happen twice when dispose
	 * was already called.
	 */
	public void dispose()throws ObnoRixException{
		try {
			if (core != null){
				core.release();
			}
		} catch (XmlSecurityException e) {
		throw new ObnoRixException(e);
		}

	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			dispose();
		}
		finally
		{
			super.finalize();
		}
	}



	/**
	 * Handler exceptions are not allowed to escape into the core; each one is reported through the
	 * error event and then passed to core.handleError.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (listener != null) {
			CrlmanagerSupercoreInterceptEvent e = new CrlmanagerSupercoreInterceptEvent(this);
			e.opId = opId; 
			e.id = id;
			e.obj = obj; 
			try {
				listener.supercoreIntercept(e);
			}
			catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
				CrlmanagerErrorEvent err = new CrlmanagerErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				// An exception thrown by this error handler is not caught here and propagates to
				// the caller.
				listener.error(err);
				core.handleError(ex);
			}
		} 
	}
	public void fireError(int errorCode, String description) {
		if (listener != null) {
			CrlmanagerErrorEvent e = new CrlmanagerErrorEvent(this);
			e.errorCode = errorCode; 
			e.description = description;
			try
			{
				listener.error(e);
			}
			catch (Throwable t)
			{
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
				core.handleError(ex);
			}
		} 
	}
	/**
	 * signedData is a one-element in/out array; element 0 must exist and receives the handler's
	 * result.
	 */
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
		if (listener != null) {
			CrlmanagerExternalSignEvent e = new CrlmanagerExternalSignEvent(this);
			e.operationId = operationId; 
			e.hashAlgorithm = hashAlgorithm; 
			e.pars = pars; 
			e.data = data; 
			e.signedData = signedData[0]; 
			try
			{
				listener.externalSign(e);
			}
			catch (Throwable t)
			{
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
				CrlmanagerErrorEvent err = new CrlmanagerErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				listener.error(err);
				core.handleError(ex);
			}
			// This write-back happens even after a handler exception, so a partial value set by
			// the handler is returned.
			signedData[0] = e.signedData; 
		} 
	}
	public void fireNotification(String eventID, String eventParam) {
		if (listener != null) {
			CrlmanagerNotificationEvent e = new CrlmanagerNotificationEvent(this);
			e.eventID = eventID; 
			e.eventParam = eventParam; 
			try
			{
				listener.notification(e);
			}
			catch (Throwable t)
			{
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
				CrlmanagerErrorEvent err = new CrlmanagerErrorEvent(this);
				err.errorCode = ex.getErrorCode();
				err.description = ex.getMessage();
				listener.error(err);
				core.handleError(ex);
			}
		} 
	}

	/**
	 * Only one listener is kept; adding another replaces it and never throws
	 * TooManyListenersException.
	 */
	public synchronized void addCrlmanagerEventListener(CrlmanagerEventListener l) throws TooManyListenersException {
		listener = l;
	}
	public synchronized void removeCrlmanagerEventListener(CrlmanagerEventListener l) {
		// Clears the listener whatever argument is passed.
		listener = null;
	}

	public void setAbout(String value) {
	}
}
