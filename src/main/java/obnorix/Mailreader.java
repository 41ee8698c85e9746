/*
 * Wraps a MailReader engine so that callers can set message-reading options, load a message and
 * receive its events through a single listener. The constructor stores the context and runtime
 * key, passes the key to NeoOuterLayerEndpoint, loads the native library, builds the engine with
 * this object as its callback target and applies default options. Property getters and setters
 * forward to the engine, wrap engine objects in public types and rethrow XmlSecurityException as
 * ObnoRixException. Each operation method runs the license check once per instance before its
 * first engine call. The engine calls back into the fire methods, which copy the arguments into
 * event objects, call the listener and send handler failures back to the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.MailMessageEntry;
import app.signing.MailReader;

/**
 * Thin wrapper over a MailReader engine; each property forwards to one engine member and engine
 * exceptions are rethrown as ObnoRixException.
 */
public class Mailreader implements app.signing.DecryptionListener, app.signing.InterceptEvents, java.io.Serializable {

	public java.lang.String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * The value is discarded, so the about text cannot be changed through this property.
	 */
	public void setAbout(java.lang.String v) {
	}

	private transient String savedLicense = null;

	/**
	 * Every property and operation forwards to this engine; the constructor creates it and dispose
	 * releases it.
	 */
	private MailReader core = null;
	/**
	 * The engine receives this monitor object when it is built; this class keeps the reference but
	 * never synchronizes on it itself.
	 */
	private Object lock = null;

	/**
	 * These are the revocation-check modes that setRevocationCheck accepts and getRevocationCheck
	 * returns; the constructor starts the engine at crcAuto.
	 */
	public static final int crcNone = 0;
	public static final int crcAuto = 1;
	public static final int crcAllCRL = 2;
	public static final int crcAllOCSP = 3;
	public static final int crcAllCRLAndOCSP = 4;
	public static final int crcAnyCRL = 5;
	public static final int crcAnyOCSP = 6;
	public static final int crcAnyCRLOrOCSP = 7;
	public static final int crcAnyOCSPOrCRL = 8;


	/**
	 * With no context, a failed license check throws instead of showing a dialog.
	 */
	public  Mailreader() {
		this(null,null);
	}
	
	/*
	* @param cont Used to show the license popups.
	*/
	public Mailreader(android.content.Context cont) {
		this(cont,null);
	}
	
	public  Mailreader(String key) {
		this(null,key);
	}
	
	/*
	* @param cont Used to show the license popups.
	*/
	public Mailreader(android.content.Context cont, String key) {
		
		// cache the key locally.
		rtk = key;
		context = cont;
		// remember specified context and key.
		
		NeoOuterLayerEndpoint.connectToSupercore();

		// The key reaches the endpoint after connectToSupercore and before the engine exists; a
		// null key is passed through unchanged.
		NeoOuterLayerEndpoint.setRtk(rtk);
		
		// Any exception while loading the native library is swallowed, so construction goes on
		// regardless.
		try {
			JNIExtractor.loadLib();
		} catch(Exception ex) {
			// errors while loading the native library are ignored here.
		}
		
		try{
			// create the engine object.
			java.lang.Object lockTmp = new java.lang.Object();
			lock = lockTmp;
			
			// The engine gets this object as its callback target, so its events arrive at the fire
			// methods below, together with the same lock object stored in the field.
			core = new MailReader(this, lockTmp);
	
			{
				// The initializing flag stays true while defaults are applied and is cleared after
				// the try block, even when an XmlSecurityException was raised and ignored.
				core.initializing = true; 
				// When the engine is disabled, its disabled state is reset to whether the current
				// thread has a Looper: true on a Looper thread, false otherwise.
				if (MailReader.isDisabled())
					MailReader.setDisabled((android.os.Looper.myLooper() != null));
				
				// Defaults are FIPS, lenient and offline modes off, an empty source name and
				// message date, and revocation check crcAuto.
				core.setFIPSMode(false);
				core.setLenientMode(false);
				core.setOfflineMode(false);
				core.setSourceName("");
				// crcAuto is the default revocation check.
				core.setRevocationCheck(crcAuto);
				core.setMessageDate("");
				
			};
			
		}catch(app.signing.XmlSecurityException ex){
		}
		core.initializing = false;
	}

	/* ************************************************************************ */
	/* Properties                                                               */
	/* ************************************************************************ */

	public MailAttachmentList getAttachments() {
		// Each call builds a new wrapper around the engine's attachment list.
		return new MailAttachmentList(core.getAttachments(), true);
	}

	public MailAddressList getBcc() {
		return new MailAddressList(core.getAddresses(), true);
	}

	/**
	 * Each call to a certificate list getter builds a new CertificateList; the setters pass the
	 * wrapped engine list, or null when the argument is null.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList(core.getBlockedCertificates(), false);
	}
	public void setBlockedCertificates(CertificateList value) {
		core.setBlockedCertificates((value != null) ? (app.signing.CertificateWrapperList)value.getList() : null);
	}

	public MailAddressList getCc() {
		return new MailAddressList(core.getCcAddresses(), true);
	}

	public Certificate getDecryptionCertificate() {
		// Optional engine objects all follow one pattern: the value is wrapped when the engine has
		// one, and null is returned when it does not.
		app.signing.CertificateWrapper intval = core.getDecryptCert();
		return (intval != null) ? new Certificate(intval) : null;
	}
	/**
	 * Engine setters that can fail rethrow XmlSecurityException as ObnoRixException, wrapping the
	 * original.
	 */
	public void setDecryptionCertificate(Certificate value) throws obnorix.ObnoRixException {
		try {
			core.setDecryptCert((value != null) ? value.getImpl() : null);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public ExternalCrypto getExternalCrypto() {
		app.signing.FileEntry intval = core.getSettings();
		return (intval != null) ? new ExternalCrypto(intval) : null;
	}

	public boolean isFIPSMode() {
		return core.isFIPSMode();
	}

	public void setFIPSMode(boolean isFIPSMode) throws obnorix.ObnoRixException {
		try {
			core.setFIPSMode(isFIPSMode);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public MailAddressList getFrom() {
		return new MailAddressList(core.getFromAddresses(), true);
	}

	/**
	 * This property maps to the engine's lenient mode, which the constructor turns off.
	 */
	public boolean isIgnoreChainValidationErrors() {
		return core.isLenientMode();
	}
	public void setIgnoreChainValidationErrors(boolean value) throws obnorix.ObnoRixException {
		try {
			core.setLenientMode(value);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public CertificateList getKnownCertificates() {
		return new CertificateList(core.getKnownCertificates(), false);
	}
	public void setKnownCertificates(CertificateList value) {
		core.setKnownCertificates((value != null) ? (app.signing.CertificateWrapperList)value.getList() : null);
	}

	public CRLList getKnownCRLs() {
		return new CRLList(core.getKnownCRLs(), false);
	}
	public void setKnownCRLs(CRLList value) {
		core.setKnownCRLs((value != null) ? (app.signing.CrlList)value.getBacking() : null);
	}

	public OCSPResponseList getKnownOCSPs() {
		// Known OCSP responses map to the engine's OCSP response list; a null argument to the
		// setter is passed through as null.
		return new OCSPResponseList(core.getOcspResponses(), false);
	}
	public void setKnownOCSPs(OCSPResponseList value) {
		core.setOcspResponses((value != null) ? (app.signing.OcspResponseList)value.getList() : null);
	}

	public MailMessage getMessage() {
		MailMessageEntry intval = core.getMessageInfo();
		return (intval != null) ? new MailMessage(intval) : null;
	}
	public void setMessage(MailMessage value) throws obnorix.ObnoRixException {
		try {
			core.setMessageInfo((value != null) ? value.getDelegate() : null);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public boolean isOfflineMode() {
		return core.isOfflineMode();
	}
	public void setOfflineMode(boolean value) throws obnorix.ObnoRixException {
		try {
			core.setOfflineMode(value);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public StringNameValuePairList getOtherHeaders() {
		return new StringNameValuePairList(core.getHeaderFields(), true);
	}

	/**
	 * Profile maps to the engine's source name, which starts as an empty string.
	 */
	public String getProfile() {
		return core.getSourceName();
	}
	public void setProfile(String value) throws obnorix.ObnoRixException {
		try {
			core.setSourceName(value);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public ProxySettings getProxy() {
		app.signing.AuthSettings intval = core.getProxy();
		return (intval != null) ? new ProxySettings(intval) : null;
	}

	public MailAddressList getReplyTo() {
		return new MailAddressList(core.getReplyToAddresses(), true);
	}

	public int getRevocationCheck() {
		return core.getRevocationCheck();
	}
	/**
	 * The value goes to the engine unchecked; the crc constants define modes 0 through 8.
	 */
	public void setRevocationCheck(int value) throws obnorix.ObnoRixException {
		try {
			core.setRevocationCheck(value);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public MailSecurityInfo getSecurityInfo() {
		app.signing.TimestampSettings intval = core.getSignatureInfo();
		return (intval != null) ? new MailSecurityInfo(intval) : null;
	}

	public MailAddress getSender() {
		app.signing.MailAddressEntry intval = core.getSender();
		return (intval != null) ? new MailAddress(intval) : null;
	}

	public MailAddressList getSendTo() {
		return new MailAddressList(core.getToAddresses(), true);
	}

	public Certificate getSigningCertificate() {
		app.signing.CertificateWrapper intval = core.getSignerCert();
		return (intval != null) ? new Certificate(intval) : null;
	}

	public SocketSettings getSocketSettings() {
		app.signing.ConnectionOptions intval = core.getSocketSettings();
		return (intval != null) ? new SocketSettings(intval) : null;
	}

	public TLSSettings getTLSSettings() {
		app.signing.SslSettings intval = core.getTLSSettings();
		return (intval != null) ? new TLSSettings(intval) : null;
	}

	public CertificateList getTrustedCertificates() {
		return new CertificateList(core.getTrustedCertificates(), false);
	}
	public void setTrustedCertificates(CertificateList value) {
		core.setTrustedCertificates((value != null) ? (app.signing.CertificateWrapperList)value.getList() : null);
	}

	public CertificateList getUsedCertificates() {
		return new CertificateList(core.getUsedCertificates(), true);
	}

	/**
	 * Validation moment maps to the engine's message date, which is set to an empty string at
	 * construction.
	 */
	public String getValidationMoment() {
		return core.getMessageDateString();
	}
	public void setValidationMoment(String value) throws obnorix.ObnoRixException {
		try {
			core.setMessageDate(value);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
	 * key, ignores any exception and the one-element result array, and stores the answer, pushing
	 * it to the endpoint only when it is non-null. A null result becomes an empty string, so
	 * callers never receive null.
	 */
	public String getRuntimeLicense()
	{
		
		String res;
		if(rtk != null && rtk.length() > 0)
			res = this.rtk;
		else {
			try {
				int[] __res = new int[1];
				rtk = LicenseChecker.checkMachineKey(301, Mailreader.class, __res);
			}
			catch (Exception e) {
			}
			if(rtk != null)
				NeoOuterLayerEndpoint.setRtk(rtk);
			res = this.rtk;
		}
		if(res == null)
			return "";
		return res;
	}
	
	/**
	 * A null or empty value changes nothing. The value "-" clears the key in two steps: it first
	 * passes the non-empty check, so rtk becomes "-" and the endpoint gets "-"; the second branch
	 * then sets rtk to null and the endpoint to an empty string.
	 */
	public void setRuntimeLicense(String value)
	{
		if(value != null && value.length() > 0) {
			this.rtk = value;
			NeoOuterLayerEndpoint.setRtk(this.rtk);
		}
		if("-".equals(value)) {
			this.rtk = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}		

	/* ************************************************************************ */
	/* /Properties                                                              */
	/* ************************************************************************ */

	private String rtk;
	/**
	 * This context is used only for the evaluation dialog; checkLicense clears it in its finally
	 * block, so it serves at most one check.
	 */
	private android.content.Context context;
	/**
	 * Set once a license check finishes without throwing, so later operations skip the check.
	 */
	private boolean licenseChecked = false;

	/**
	 * Validates the runtime key with LicenseChecker. On failure it logs, then rethrows when there
	 * is no context or when the message contains either of two code markers; otherwise it shows an
	 * evaluation notice and marks the license as checked. The context is dropped in every outcome,
	 * so a check that runs again after a rethrow has no context and rethrows as well.
	 */
	private void checkLicense() {
		try{
			LicenseChecker.checkRuntimeKey(301, Mailreader.class, rtk);
		}catch(RuntimeException ex) {
			android.util.Log.e("ObnoRix 2022",ex.getMessage());
			if (context == null) {
				throw ex;
			}
			else {
				if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
					throw ex;
				}
			}	
			String msg = "ObnoRix 2022 (Mailreader component).\r\n" + 
						"This application uses an evaluation version of the component. " +
						"You may test it for a period of 30 days as specified in the Licensing Agreement. " +
						" Further use requires a license. "+
						" For more information, please visit www.vendor.example.";
			showDialog(msg);
			
			licenseChecked = true;
		}finally {
			context = null;
		}
	}
	
	/**
	 * On a thread without a Looper, it prepares one, posts the dialog's show onto it and blocks in
	 * Looper.loop() until the OK handler quits that looper. On a thread that already has a Looper,
	 * it shows the dialog and returns at once.
	 */
	private void showDialog(String msg) {
		boolean _looper = false;
		if (android.os.Looper.myLooper() == null) {
			_looper = true;
		}		
		if (_looper) {
			android.os.Looper.prepare();
		}
		
		// The builder uses the stored context, which is still set here because checkLicense clears
		// it only in its finally block, after this call.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		final android.os.Handler handler = new android.os.Handler();
		// Clicking OK quits the looper of the thread that handles the click, which ends the loop()
		// call below; setCancelable(false) leaves OK as the only way to dismiss the dialog.
		android.content.DialogInterface.OnClickListener response = new android.content.DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(android.content.DialogInterface dialogInterface, int i) {
				    	// quit dialog loop and continue
				    	android.os.Looper.myLooper().quit();
				    }
				};
		
		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK",response);
		if (_looper) {
			// show() is posted rather than called directly, so it runs once the loop below is
			// active and can dispatch the dialog's events.
			handler.post(new Runnable() {
		    	@Override
				public void run() {
		    	builder.show();
		    	};
		    });
			android.os.Looper.loop();
			android.util.Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	}

	
	/**
	 * Runs the one-time license check, records success and pushes the key to the endpoint, then
	 * forwards the line to the engine. A RuntimeException from the check is not caught here and
	 * leaves licenseChecked false, so the next operation checks again, this time with no context.
	 */
	public String config(String configurationString) throws obnorix.ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(rtk);
			}
		
			return core.parseLine(configurationString);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Uses the same license gate as config, then forwards the action and parameter to the engine's
	 * lookup.
	 */
	public String doAction(String actionString, String paramString) throws obnorix.ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(rtk);
			}
		
			return core.lookup(actionString, paramString);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Uses the same gate, then returns the engine's index for the given part content ID.
	 */
	public int findAttachment(String partCID) throws obnorix.ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(rtk);
			}
		
			return core.findHeaderIndex(partCID);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Uses the same gate, then the engine parses the raw bytes; loadFromFile and loadFromStream
	 * differ only in which engine parse method they call.
	 */
	public void loadFromBytes(byte[] message) throws obnorix.ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(rtk);
			}
		
			core.parseBytes(message);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public void loadFromFile(String fileName) throws obnorix.ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(rtk);
			}
		
			core.parseText(fileName);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	public void loadFromStream(java.io.InputStream messageStream) throws obnorix.ObnoRixException {
		try {
			if(!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(rtk);
			}
		
			core.parseInputStream(messageStream);
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}

	/* ************************************************************************ */
	/* Events                                                                   */
	/* ************************************************************************ */

	public void dispose() throws obnorix.ObnoRixException {
		// Releases the engine when one exists; the reference is kept, so dispose can run again,
		// for example from finalize after an explicit call.
		try {
			if(core != null) {
				core.doRelease();
			}
		}catch(app.signing.XmlSecurityException ex){
			throw new ObnoRixException(ex);
		}
	}	

	/**
	 * Garbage collection calls dispose as a fallback, and super.finalize runs even when dispose
	 * throws.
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
	 * Fires the SupercoreIntercept event.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		// With no listener, the event is dropped and nothing is reported to the engine.
		if (eventListener == null) {
			return;
		}
		
		
		MailreaderSupercoreInterceptEvent e = new MailreaderSupercoreInterceptEvent(this);
		
		e.opId = opId;
		e.id = id;
		e.obj = obj;
		
		// A throwing handler is wrapped in an XmlSecurityException with code -1, reported through
		// the listener's error method and stored on the engine with setException. If the error
		// method throws in turn, that exception leaves this method and setException is skipped;
		// the other fire methods below behave the same way.
		try {
			eventListener.supercoreIntercept(e);
		}
		catch (java.lang.Throwable throwable){
			app.signing.XmlSecurityException xmlSecurityException = new app.signing.XmlSecurityException(throwable,-1, "An unhandled error occurred in the SupercoreIntercept event handler: " + throwable.getMessage());
			MailreaderErrorEvent ee = new MailreaderErrorEvent(this);
			ee.errorCode = xmlSecurityException.getErrorCode();
			ee.description = xmlSecurityException.getMessage();
			eventListener.error(ee);
			core.setException(xmlSecurityException);
		}
	}	
	
	
	/**
	 * Fires the ChainValidated event.
	 */
	@Override
	public void fireChainValidated(String subjectRDN, int validationResult, int validationDetails) {
		if (eventListener == null) {
			return;
		}
		
		
		MailreaderChainValidatedEvent e = new MailreaderChainValidatedEvent(this);
		
		e.subjectRDN = subjectRDN;
		e.validationResult = validationResult;
		e.validationDetails = validationDetails;
		
		try {
			eventListener.chainValidated(e);
		}
		catch (java.lang.Throwable throwable){
			app.signing.XmlSecurityException xmlSecurityException = new app.signing.XmlSecurityException(throwable,-1, "An unhandled error occurred in the ChainValidated event handler: " + throwable.getMessage());
			MailreaderErrorEvent ee = new MailreaderErrorEvent(this);
			ee.errorCode = xmlSecurityException.getErrorCode();
			ee.description = xmlSecurityException.getMessage();
			eventListener.error(ee);
			core.setException(xmlSecurityException);
		}
	}	
	
	
	/**
	 * Fires the DecryptionInfoNeeded event.
	 */
	@Override
	public void fireDecryptionInfoNeeded(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID) {
		if (eventListener == null) {
			return;
		}
		
		
		MailreaderDecryptionInfoNeededEvent e = new MailreaderDecryptionInfoNeededEvent(this);
		
		e.issuerRDN = issuerRDN;
		e.serialNumber = serialNumber;
		e.subjectKeyID = subjectKeyID;
		
		try {
			eventListener.decryptionInfoNeeded(e);
		}
		catch (java.lang.Throwable throwable){
			app.signing.XmlSecurityException xmlSecurityException = new app.signing.XmlSecurityException(throwable,-1, "An unhandled error occurred in the DecryptionInfoNeeded event handler: " + throwable.getMessage());
			MailreaderErrorEvent ee = new MailreaderErrorEvent(this);
			ee.errorCode = xmlSecurityException.getErrorCode();
			ee.description = xmlSecurityException.getMessage();
			eventListener.error(ee);
			core.setException(xmlSecurityException);
		}
	}	
	
	
	/**
	 * Fires the Error event.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener == null) {
			return;
		}
		
		MailreaderErrorEvent e = new MailreaderErrorEvent(this);
		e.errorCode = errorCode;
		e.description = description;
		
		// Handler failures here are only stored on the engine, not sent back to error, so the
		// failing handler is not called again.
		try {
			eventListener.error(e);
		}
		catch (java.lang.Throwable throwable){
			app.signing.XmlSecurityException xmlSecurityException = new app.signing.XmlSecurityException(throwable,-1, "An unhandled error occurred in the Error event handler: " + throwable.getMessage());
			core.setException(xmlSecurityException);
		}
	}	
	
	/**
		 * Fires the ExternalDecrypt event; data_[0] carries the data in and out.	*/
		public void fireExternalDecrypt(String operationId,
			String algorithm,
			String pars,
			String encryptedData,
			String[] data_) {if (eventListener == null) {
				// Returning early leaves data_[0] as the engine passed it.
				return;
			}
			
			MailreaderExternalDecryptEvent e = new MailreaderExternalDecryptEvent(this);
			e.operationId = operationId;
			e.algorithm = algorithm;
			e.pars = pars;
			e.encryptedData = encryptedData;
			// data_ needs at least one element; the handler reads e.data and may replace it.
			e.data = data_[0];
			
			try {
				eventListener.externalDecrypt(e);
			}
			catch (java.lang.Throwable throwable){
				app.signing.XmlSecurityException xmlSecurityException = new app.signing.XmlSecurityException(throwable,-1, "An unhandled error occurred in the ExternalDecrypt event handler: " + throwable.getMessage());
				MailreaderErrorEvent ee = new MailreaderErrorEvent(this);
				ee.errorCode = xmlSecurityException.getErrorCode();
				ee.description = xmlSecurityException.getMessage();
				eventListener.error(ee);
				core.setException(xmlSecurityException);
			}
			// Copied back even when the handler threw, so the engine sees whatever the handler set
			// before it failed.
			data_[0] = e.data;
			
		}
		
	
	/**
	 * Fires the Notification event.
	 */
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener == null) {
			return;
		}
		
		MailreaderNotificationEvent e = new MailreaderNotificationEvent(this);
		e.eventID = eventID;
		e.eventParam = eventParam;
		
		try {
			eventListener.notification(e);
		}
		catch (java.lang.Throwable throwable){
			app.signing.XmlSecurityException xmlSecurityException = new app.signing.XmlSecurityException(throwable,-1, "An unhandled error occurred in the Notification event handler: " + throwable.getMessage());
			MailreaderErrorEvent ee = new MailreaderErrorEvent(this);
			ee.errorCode = xmlSecurityException.getErrorCode();
			ee.description = xmlSecurityException.getMessage();
			eventListener.error(ee);
			core.setException(xmlSecurityException);
		}
	}	
	
	
	/**
	 * Fires the SignatureFound event; the flag arrays carry the validation choices in and out.
	 */
	@Override
	public void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] doValidateSignature_, boolean[] doValidateChain_) {
		if (eventListener == null) {
			return;
		}
		
		
		MailreaderSignatureFoundEvent e = new MailreaderSignatureFoundEvent(this);
		
		e.issuerRDN = issuerRDN;
		e.serialNumber = serialNumber;
		e.subjectKeyID = subjectKeyID;
		e.certFound = certFound;
		// Each flag array needs one element; its value seeds the event, so a handler changes only
		// what it wants to.
		e.validateSignature = doValidateSignature_[0];
		e.validateChain = doValidateChain_[0];
		
		try {
			eventListener.signatureFound(e);
		}
		catch (java.lang.Throwable throwable){
			app.signing.XmlSecurityException xmlSecurityException = new app.signing.XmlSecurityException(throwable,-1, "An unhandled error occurred in the SignatureFound event handler: " + throwable.getMessage());
			MailreaderErrorEvent ee = new MailreaderErrorEvent(this);
			ee.errorCode = xmlSecurityException.getErrorCode();
			ee.description = xmlSecurityException.getMessage();
			eventListener.error(ee);
			core.setException(xmlSecurityException);
		}
		// Written back after the handler, including after a failure; with no listener, the arrays
		// stay unchanged.
		doValidateSignature_[0] = e.validateSignature;
		doValidateChain_[0] = e.validateChain;
		
	}	
	
	
	/**
	 * Fires the SignatureValidated event.
	 */
	@Override
	public void fireSignatureValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
		if (eventListener == null) {
			return;
		}
		
		
		MailreaderSignatureValidatedEvent e = new MailreaderSignatureValidatedEvent(this);
		
		e.issuerRDN = issuerRDN;
		e.serialNumber = serialNumber;
		e.subjectKeyID = subjectKeyID;
		e.validationResult = validationResult;
		
		try {
			eventListener.signatureValidated(e);
		}
		catch (java.lang.Throwable throwable){
			app.signing.XmlSecurityException xmlSecurityException = new app.signing.XmlSecurityException(throwable,-1, "An unhandled error occurred in the SignatureValidated event handler: " + throwable.getMessage());
			MailreaderErrorEvent ee = new MailreaderErrorEvent(this);
			ee.errorCode = xmlSecurityException.getErrorCode();
			ee.description = xmlSecurityException.getMessage();
			eventListener.error(ee);
			core.setException(xmlSecurityException);
		}
	}	
	
	
	/**
	 * Only one listener is held: adding replaces any earlier one, and removing sets the field to
	 * null.
	 */
	private MailreaderEventListener eventListener = null;
	public synchronized void addMailreaderEventListener(MailreaderEventListener l) throws java.util.TooManyListenersException {
		eventListener = l;
	}
	public synchronized void removeMailreaderEventListener(MailreaderEventListener l) {
		eventListener = null;
	}
	/* ************************************************************************ */
	/* /Events                                                                   */
	/* ************************************************************************ */

}
