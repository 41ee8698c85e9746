/*
 * Wraps the signing library's OfficeVerifier core in a component whose properties, operations and
 * events all go through that core. The constructor connects the endpoint and loads the native
 * library. It then builds the core around this object and a shared lock, and writes default
 * settings. Setters forward values and turn XmlSecurityException into ObnoRixException, and list
 * getters wrap the core's lists in this package's list types. The operation methods run a one-time
 * runtime-key check before their first core call; that check can throw, or it can show a notice
 * dialog that may block the thread. The fire methods build event objects for the single registered
 * listener and copy any changed out-values back into the caller's arrays.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.AuthSettings;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.DocumentLoadedListener;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.OfficeVerifier;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.TooManyListenersException;

/**
 * 
 * Officeverifier
 * 
 * The Officeverifier component verifies the signatures of Office documents.
 *
 * This component dynamically loads the native ObnoRix library.
 *
 */
public class Officeverifier implements app.signing.XmlSignatureEventListener, DocumentLoadedListener,
        InterceptEvents, Serializable {
    /**
     * Values for the RevocationCheck property, passed unchanged to the core's validation mode;
     * crcNone is 0 and the others run from 1 through 8.
     */
    public static final int crcAllCRL = 2;
    public static final int crcAllCRLAndOCSP = 4;
    public static final int crcAllOCSP = 3;
    public static final int crcAnyCRL = 5;
    public static final int crcAnyCRLOrOCSP = 7;
    public static final int crcAnyOCSP = 6;
    public static final int crcAnyOCSPOrCRL = 8;
    public static final int crcAuto = 1;
    public static final int crcNone = 0;
    /**
     * Document format codes from 0 to 4, for matching against the raw int that getDocumentFormat
     * returns.
     */
    public static final int odfBinary = 1;
    public static final int odfOpenDocument = 4;
    public static final int odfOpenXML = 2;
    public static final int odfOpenXPS = 3;
    public static final int odfUnknown = 0;

    private transient String pendingText = null;
    /**
     * Every property and operation delegates here; it is assigned only in the constructor and
     * released by dispose.
     */
    private OfficeVerifier core = null;


	/**
	 * With neither a context nor a key, a failed license check throws rather than showing the
	 * evaluation dialog.
	 */
	public Officeverifier() {
		this(null, null);
	}

	/**
	 * A context lets a failed license check show the evaluation dialog instead of throwing. The
	 * key field stays null until getRuntimeLicense or setRuntimeLicense fills it.
	 */
	public Officeverifier(Context context) {
		this(context, null);
	}

	/**
	 * With a key and no context, the key reaches the endpoint at once, and a failed check throws.
	 */
	public Officeverifier(String runtimeKey) {
		this(null, runtimeKey);
	}

    /**
     * Initializes a new Officeverifier instance.
     *
     * @param context Context used to show the evaluation notice; may be null.
     * @param runtimeKey The runtime license key.
     *
     */
	public Officeverifier(Context context, String runtimeKey) {
		// Both fields are set first because the endpoint receives the key before the core exists.
		runtimeLicense = runtimeKey;
		this.context = context;
		
		// The endpoint is connected and given the key, which may be null, before the native
		// library loads and the core is built.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}

		try {
		    // The lock is shared with the core, which also receives this instance as the
		    // implementor of the listener interfaces.
		    lock = new Object();
		    core = new OfficeVerifier(this, lock);
		    // The initializing flag covers the default settings below. It is lowered after the try
		    // block, so it also drops when one of those setters throws.
		    core.initializing = true;
			// The disabled flag is rewritten only when the core reports it set. It becomes true on
			// a thread that has a looper and false otherwise.
			if (OfficeVerifier.isDisabled()) {
				OfficeVerifier.setDisabled(Looper.myLooper() != null);
			}

// Defaults: automatic validation on, FIPS mode off, chain errors not ignored, complete-chain
// validation off, and empty strings for both files, the certificate name and the signing time.
core.setAutoValidateSignatures(true);
core.setFIPSMode(false);
core.setIgnoreChainValidationErrors(false);
core.setInputFile("");
core.setForceCompleteChainValidation(false);
core.setOutputFile("");
core.setCertificateName("");
// The revocation check starts as crcAuto.
core.setValidationMode(crcAuto);
core.setSigningTime("");
		} catch (XmlSecurityException e) {
		}
		core.initializing = false;
    }



	/**
	 * The text comes from AboutPropertyEditor; setAbout ignores its argument, so it cannot change
	 * this value.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public boolean isAllSignaturesValid() {
		return core.isAllSignaturesValid();
	}



	public boolean isAutoValidateSignatures() {
		return core.isAutoValidateSignatures();
	}
			
	public void setAutoValidateSignatures(boolean v) throws ObnoRixException {
		try { 
	
			core.setAutoValidateSignatures(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	/**
	 * Backed by the core's signer-certificate list. Each list built with false, as here, has a
	 * matching setter in this class. The lists built with true (certificates, CRLs, OCSPs,
	 * signatures, signed parts, timestamps, TLS server chain) have none.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList( core.getSignerCertificates(), false );
	}
												
	/**
	 * A null argument passes null to the core. Otherwise the list inside the wrapper is cast to
	 * the core's type and handed over; the other list setters repeat this pattern.
	 */
	public void setBlockedCertificates(CertificateList v) {
		CertificateWrapperList vTmp = null;
		if (v != null) {
	
			vTmp = (CertificateWrapperList)v.getList();
		}
		core.setSignerCertificates(vTmp);
	}


	/**
	 * A read-only view over the core's certificate index.
	 */
	public CertificateList getCertificates() {
		return new CertificateList( core.getCertIndex(), true );
	}



	public CRLList getCRLs() {
		return new CRLList( core.getCrlIndex(), true );
	}



	/**
	 * The format code is read from the core's getSignatureCount and returned without any mapping.
	 */
	public int getDocumentFormat() {
		return core.getSignatureCount();
	}
	
       

	/**
	 * The type string comes from the core's getSignatureText.
	 */
	public String getDocumentType() {
		return core.getSignatureText();
	}
	
       

	public boolean isFIPSMode() {
		return core.isFIPSMode();
	}
			
	/**
	 * Like every setter here, this reaches the core without the license check and rethrows
	 * XmlSecurityException wrapped in ObnoRixException.
	 */
	public void setFIPSMode(boolean v) throws ObnoRixException {
		try { 
	
			core.setFIPSMode(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public boolean isIgnoreChainValidationErrors() {
		return core.isIgnoreChainValidationErrors();
	}
			
	public void setIgnoreChainValidationErrors(boolean v) throws ObnoRixException {
		try { 
	
			core.setIgnoreChainValidationErrors(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public byte[] getInputBytes() {
		return core.getInputBytes();
	}
			
	public void setInputBytes(byte[] v) throws ObnoRixException {
		try { 
	
			// The array is cloned, so later edits to the caller's array do not reach the core;
			// null passes through as null.
			core.setInputBytes(v != null ? v.clone() : null);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public String getInputFile() {
		return core.getInputFile();
	}
			
	/**
	 * Input can be given as bytes, a file name or a stream. Each setter only forwards its own
	 * value and does not clear the other two.
	 */
	public void setInputFile(String v) throws ObnoRixException {
		try { 
	
			core.setInputFile(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public InputStream getInputStream() {
		return core.getInputStream();
	}
			
	public void setInputStream(InputStream v) throws ObnoRixException {
		try { 
	
			core.setInputStream(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public CertificateList getKnownCertificates() {
		return new CertificateList( core.getTimestampCertificates(), false );
	}
												
	/**
	 * Known certificates are stored in the core's timestamp-certificate list.
	 */
	public void setKnownCertificates(CertificateList v) {
		CertificateWrapperList vTmp = null;
		if (v != null) {
	
			vTmp = (CertificateWrapperList)v.getList();
		}
		core.setTimestampCertificates(vTmp);
	}


	public CRLList getKnownCRLs() {
		return new CRLList( core.getCrlList(), false );
	}
												
	/**
	 * Unlike the certificate setters, this one takes the backing list through getBacking.
	 */
	public void setKnownCRLs(CRLList v) {
		CrlList vTmp = null;
		if (v != null) {
	
			vTmp = (CrlList)v.getBacking();
		}
		core.setCrlList(vTmp);
	}


	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList( core.getOcspList(), false );
	}
												
	/**
	 * Known OCSP responses map to the core's OCSP list, while getOCSPs reads the OCSP index
	 * instead.
	 */
	public void setKnownOCSPs(OCSPResponseList v) {
		OcspResponseList vTmp = null;
		if (v != null) {
	
			vTmp = (OcspResponseList)v.getList();
		}
		core.setOcspList(vTmp);
	}


	public OCSPResponseList getOCSPs() {
		return new OCSPResponseList( core.getOcspIndex(), true );
	}



	/**
	 * Offline mode is stored as the core's force-complete-chain-validation flag, so both names
	 * read and write the same value.
	 */
	public boolean isOfflineMode() {
		return core.isForceCompleteChainValidation();
	}
			
	public void setOfflineMode(boolean v) throws ObnoRixException {
		try { 
	
			core.setForceCompleteChainValidation(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	/**
	 * There is no setter; output bytes are only read back from the core.
	 */
	public byte[] getOutputBytes() {
		return core.getOutputBytes();
	}
	

	public String getOutputFile() {
		return core.getOutputFile();
	}
			
	public void setOutputFile(String v) throws ObnoRixException {
		try { 
	
			core.setOutputFile(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public OutputStream getOutputStream() {
		return core.getOutputStream();
	}
			
	public void setOutputStream(OutputStream v) throws ObnoRixException {
		try { 
	
			core.setOutputStream(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	/**
	 * Profile maps to the core's certificate name, which the constructor sets to an empty string.
	 */
	public String getProfile() {
		return core.getCertificateName();
	}
			
	public void setProfile(String v) throws ObnoRixException {
		try { 
	
			core.setCertificateName(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	/**
	 * Returns null when the core has no validation settings. Otherwise each call creates a new
	 * ProxySettings over the core's object.
	 */
	public ProxySettings getProxy() {
		AuthSettings ptr = core.getValidationSettings();
		if (ptr != null) {
			return new ProxySettings( ptr );
		} else {
			return null;
		}
	}



	public int getRevocationCheck() {
		return core.getValidationMode();
	}
			
	/**
	 * The value is not range-checked here. Any int reaches the core's validation mode, and a
	 * rejection arrives as ObnoRixException.
	 */
	public void setRevocationCheck(int v) throws ObnoRixException {
		try { 
	
			core.setValidationMode(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public OfficeSignatureList getSignatures() {
		return new OfficeSignatureList( core.getSignatureStore(), true );
	}



	public OfficeSignedPartList getSignedParts() {
		return new OfficeSignedPartList( core.getSignedPartsList(), true );
	}



	/**
	 * Follows the same null rule as getProxy, over the core's connection options.
	 */
	public SocketSettings getSocketSettings() {
		ConnectionOptions ptr = core.getValidationLogger();
		if (ptr != null) {
			return new SocketSettings( ptr );
		} else {
			return null;
		}
	}



	public TimestampInfoList getTimestamps() {
		return new TimestampInfoList( core.getSignatureList(), true );
	}



	/**
	 * The client chain is read through getSignatureDocuments but written through
	 * setSignatureDocumentsAlt.
	 */
	public CertificateList getTLSClientChain() {
		return new CertificateList( core.getSignatureDocuments(), false );
	}
												
	public void setTLSClientChain(CertificateList v) {
		CertificateWrapperList vTmp = null;
		if (v != null) {
	
			vTmp = (CertificateWrapperList)v.getList();
		}
		core.setSignatureDocumentsAlt(vTmp);
	}


	/**
	 * The server chain comes from a separate core getter and has no setter.
	 */
	public CertificateList getTLSServerChain() {
		return new CertificateList( core.getSignatureDocumentsCopy(), true );
	}



	/**
	 * Follows the same null rule as getProxy, over the core's SSL settings.
	 */
	public TLSSettings getTLSSettings() {
		SslSettings ptr = core.getValidatorLogger();
		if (ptr != null) {
			return new TLSSettings( ptr );
		} else {
			return null;
		}
	}



	/**
	 * Trusted certificates are the core's chain-certificate list.
	 */
	public CertificateList getTrustedCertificates() {
		return new CertificateList( core.getChainCertificates(), false );
	}
												
	public void setTrustedCertificates(CertificateList v) {
		CertificateWrapperList vTmp = null;
		if (v != null) {
	
			vTmp = (CertificateWrapperList)v.getList();
		}
		core.setChainCertificates(vTmp);
	}


	/**
	 * The moment is kept as text. It is read through getSigningTimeText and written with
	 * setSigningTime, which the constructor sets to an empty string.
	 */
	public String getValidationMoment() {
		return core.getSigningTimeText();
	}
			
	public void setValidationMoment(String v) throws ObnoRixException {
		try { 
	
			core.setSigningTime(v);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	/**
	 * A stored non-empty key is returned at once. Otherwise the machine key is requested, and any
	 * exception leaves the field as it was. Example: with a null field and a throwing check,
	 * nothing is sent to the endpoint and the result is an empty string, not null.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}

		try {
			runtimeLicense = LicenseChecker.checkMachineKey(812, Officeverifier.class, new int[1]);
		} catch (Exception e) {
			// do nothing
		}

		// Only a non-null key obtained here is sent; otherwise the endpoint keeps its earlier
		// value.
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}

		return (runtimeLicense == null) ? "" : runtimeLicense;

	}

	/**
	 * Null and empty keys are ignored. The string "-" clears the key: it first passes the length
	 * test and is stored and sent, then the second test sets the field to null and sends an empty
	 * string.
	 */
	public void setRuntimeLicense(String rtl) {
		if (rtl != null && rtl.length() > 0) {
			runtimeLicense = rtl;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}

		if ("-".equals(rtl)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * Read by ensureLicensed as it stands, so a null here reaches the license check unless a
	 * getter or setter filled it first.
	 */
	private String runtimeLicense;

	/**
	 * Used only to build the evaluation dialog. ensureLicensed clears it on every exit, so any
	 * later check on this instance takes the throwing branch.
	 */
	private Context context;

	// Without a context a failed check throws; with one, an evaluation notice is shown
	// instead, unless the error code is N or O.
	private void ensureLicensed() {
		try {
			LicenseChecker.checkRuntimeKey(812, Officeverifier.class, runtimeLicense);
		} catch (RuntimeException e) {
			// The message is logged before any branch, so every failed check leaves a log entry.
			Log.e("ObnoRix 2022", e.getMessage());
			if (context == null)
				throw e;
			else if (e.getMessage().contains("code: N") ||
					e.getMessage().contains("code: O"))
				throw e;
			else {
				// The call blocks until OK is pressed when this thread had no looper; on a looper
				// thread it returns at once.
				showEvaluationDialog("ObnoRix 2022 (Officeverifier component).\r\n" +
				"This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
				// Marking the check done here means the notice appears at most once per instance;
				// the caller then marks it again and sends the key.
				licenseChecked = true;
			}
		} finally {
			// Clearing in finally covers success, the dialog and a throw alike. A failed check
			// followed by a retry therefore throws instead of showing the dialog again.
			context = null;
		}
	}

	// Off a looper thread, a temporary looper runs until the dialog is dismissed.
	private void showEvaluationDialog(final String message) {
		// The context is read once into a local; ensureLicensed nulls the field only after this
		// method returns.
		final Context con = context;

		// A thread without a looper cannot create the Handler below, so one is prepared here and
		// later run by Looper.loop.
		boolean mustLoop = Looper.myLooper() == null;
		if (mustLoop) {
			Looper.prepare();
		}

		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);
		final boolean loop = mustLoop;
		// The handler is bound to this thread's looper. It shows the dialog once the loop is
		// running and queues a second quit.
		final Handler handler = new Handler();
		DialogInterface.OnClickListener listner1 = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				// When the thread already had a looper, no loop was started here, so the click
				// only lets the dialog close.
				if (!loop) {
					return;
				}

				Looper looper = Looper.myLooper();
				if (looper != null) {
					try {
						// quit is invoked through reflection on the clicking thread's looper,
						// which is the one prepared above.
						Method method = looper.getClass().getMethod("quit");
						method.invoke(looper);
						// The posted runnable repeats the quit, falls back to quitSafely, and
						// ignores a failure of both.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Method method;
								try {
									method = looper.getClass().getMethod("quit");
									method.invoke(looper);
								} catch (Exception e) {
									Method method2;
									try {
										method2 = looper.getClass().getMethod("quitSafely");
										method2.invoke(looper);
									} catch (Exception ee) {
										// do nothing
									}
								}
							}
						});
					} catch (Exception e) {
						Method method2;
						try {
							// If the first reflective quit fails, quitSafely is tried instead, and
							// a failure there is ignored.
							method2 = looper.getClass().getMethod("quitSafely");
							method2.invoke(looper);
						} catch (Exception ee) {
							// do nothing
						}
					}
				}
			}
		};
		// The dialog cannot be cancelled, so the OK button is the only way to end the loop.
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listner1);
		if (mustLoop) {
			// show is posted rather than called directly, so it runs once Looper.loop below starts
			// handling messages.
			handler.post( new Runnable() {
				public void run() {
					builder.show();
				}
			});
			// loop blocks the calling operation until the OK handler quits the looper; the log
			// line marks the return.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			// On a looper thread the dialog is shown without blocking, and the operation goes on
			// while it is visible.
			builder.show();
		}
	}

	/**
	 * Stays false until the first operation passes the check or shows the notice; after that, no
	 * operation on this instance checks the key again.
	 */
	private boolean licenseChecked = false;


	public void close(boolean validate) throws ObnoRixException {
		try { 
			// Every operation that reaches the core runs the license check first. Once that check
			// passes, the key is sent to the endpoint again. A RuntimeException from the check
			// propagates unwrapped, because only XmlSecurityException is converted to
			// ObnoRixException.
			if (!licenseChecked) { 
				ensureLicensed();	

				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
	
			// Once the check has passed, finishVerification receives the validate flag unchanged.
			core.finishVerification(validate);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	/**
	 * Runs the same one-time check, then hands the string to the core's parseLine and returns its
	 * result.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try { 
			if (!licenseChecked) { 
				ensureLicensed();	

				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
	
			return core.parseLine(configurationString);	
	
			
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	/**
	 * Perform an arbitrary action.
	 *
	 * @param actionID The unique identifier of the action to perform.
	 *
	 * @param actionParams The optional parameters that specify how the action is to be performed.
	 *
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try { 
			if (!licenseChecked) { 
				ensureLicensed();	

				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
	
			// The identifier and parameters go to the core's lookup, and its result is returned as
			// is.
			return core.lookup(actionID, actionParams);	
	
			
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public void open(boolean async) throws ObnoRixException {
		try { 
			if (!licenseChecked) { 
				ensureLicensed();	

				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
	
			// The async flag is passed on as the core's setHandlersEnabled value.
			core.setHandlersEnabled(async);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public void revalidate(int signatureIndex) throws ObnoRixException {
		try { 
			if (!licenseChecked) { 
				ensureLicensed();	

				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
	
			// The index reaches the core's reload with no range check here.
			core.reload(signatureIndex);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public void unsign(int signatureIndex) throws ObnoRixException {
		try { 
			if (!licenseChecked) { 
				ensureLicensed();	

				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
	
			// The index reaches the core's removeDocumentSignature with no range check here.
			core.removeDocumentSignature(signatureIndex);	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

	public void verify() throws ObnoRixException {
		try { 
			if (!licenseChecked) { 
				ensureLicensed();	

				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
	
			// Only the operation methods run this check; property setters and dispose reach the
			// core without it.
			core.verify();	
	
		}catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}


	public void dispose() throws ObnoRixException {
		try {			
			// Release is skipped when core is null; an XmlSecurityException from it is wrapped
			// like other failures.
			if (core != null) {
				core.release();
			}
		} catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
		}
	}

    @Override
    protected void finalize() throws Throwable {
        try {
            this.dispose();
        } finally {
            // super.finalize runs even when dispose throws.
            super.finalize();
        }
    }
	/*
	 * Each fire method forwards its event to the listener. An exception thrown by a
	 * handler is reported through the Error event (except from Error itself) and
	 * then to the core.
	 */
	private Object lock = null;
	
	/**
	 * The field is transient, so after deserialization no listener is set and every fire method
	 * returns without building an event.
	 */
	private transient OfficeverifierEventListener eventListener = null;
	
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if(eventListener != null) {
			OfficeverifierSupercoreInterceptEvent event = new OfficeverifierSupercoreInterceptEvent(this);
			// The operation id, identifier and object pass to the handler unchanged, and nothing
			// is copied back.
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			try {
				eventListener.supercoreIntercept(event);
				
			} catch(Throwable e1) {
				// The wrapper carries code -1 and puts the event name before the handler's
				// message. That code and text go into the Error event, and the wrapper goes to the
				// core.
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

		}
	}

	@Override
	public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
		if(eventListener != null) {
			OfficeverifierChainElementDownloadEvent event = new OfficeverifierChainElementDownloadEvent(this);
			event.kind = kind;
			event.certRDN = certRDN;
			event.CACertRDN = CACertRDN;
			event.location = location;
			// The action travels in a one-element array: element 0 seeds the event, and the
			// handler's value is written back after the call.
			event.action = action[0];
			try {
				eventListener.chainElementDownload(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the ChainElementDownload event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			// The write-back also runs after a handler throws, so the core then gets whatever
			// action the event held at that moment.
			action[0] = event.action;
		}
	}

	@Override
	public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
		if(eventListener != null) {
			OfficeverifierChainElementNeededEvent event = new OfficeverifierChainElementNeededEvent(this);
			// This event has no out-values; a handler failure reaches the core only through
			// reportException.
			event.kind = kind;
			event.certRDN = certRDN;
			event.CACertRDN = CACertRDN;
			try {
				eventListener.chainElementNeeded(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the ChainElementNeeded event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

		}
	}

	@Override
	public void fireChainElementStore(int kind, byte[] body, String[] URI) {
		if(eventListener != null) {
			OfficeverifierChainElementStoreEvent event = new OfficeverifierChainElementStoreEvent(this);
			event.kind = kind;
			event.body = body;
			// Only the first URI element is read. The handler may replace it, and that string is
			// stored back below.
			event.URI = URI[0];
			try {
				eventListener.chainElementStore(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the ChainElementStore event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			URI[0] = event.URI;
		}
	}

	@Override
	public void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails) {
		if(eventListener != null) {
			OfficeverifierChainValidatedEvent event = new OfficeverifierChainValidatedEvent(this);
			event.index = index;
			event.subjectRDN = subjectRDN;
			event.validationResult = validationResult;
			event.validationDetails = validationDetails;
			try {
				eventListener.chainValidated(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the ChainValidated event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

		}
	}

	@Override
	public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
		if(eventListener != null) {
			OfficeverifierChainValidationProgressEvent event = new OfficeverifierChainValidationProgressEvent(this);
			event.eventKind = eventKind;
			event.certRDN = certRDN;
			event.CACertRDN = CACertRDN;
			// Action uses the same in/out handling as in fireChainElementDownload.
			event.action = action[0];
			try {
				eventListener.chainValidationProgress(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the ChainValidationProgress event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			action[0] = event.action;
		}
	}

	@Override
	public void fireDocumentLoaded(boolean[] cancel) {
		if(eventListener != null) {
			OfficeverifierDocumentLoadedEvent event = new OfficeverifierDocumentLoadedEvent(this);
			// The cancel flag round-trips through cancel[0]. With no listener, the array keeps the
			// value the core put there.
			event.cancel = cancel[0];
			try {
				eventListener.documentLoaded(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the DocumentLoaded event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			cancel[0] = event.cancel;
		}
	}

	@Override
	public void fireError(int errorCode, String description) {
		if(eventListener != null) {
			OfficeverifierErrorEvent event = new OfficeverifierErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			try {
				eventListener.error(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the Error event handler: " + e1.getMessage());
				
				
				// No Error event is raised from this catch, so a throwing Error handler cannot
				// recurse; the failure goes only to the core.
				core.reportException(e);
			}

		}
	}

	@Override
	public void fireNotification(String eventID, String eventParam) {
		if(eventListener != null) {
			OfficeverifierNotificationEvent event = new OfficeverifierNotificationEvent(this);
			event.eventID = eventID;
			event.eventParam = eventParam;
			try {
				eventListener.notification(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the Notification event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

		}
	}

	@Override
	public void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
		if(eventListener != null) {
			OfficeverifierSignatureFoundEvent event = new OfficeverifierSignatureFoundEvent(this);
			event.index = index;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.certFound = certFound;
			// This event has two out-values. The handler can change either flag, and both are
			// written back after the call.
			event.validateSignature = validateSignature[0];
			event.validateChain = validateChain[0];
			try {
				eventListener.signatureFound(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the SignatureFound event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			validateSignature[0] = event.validateSignature;
			validateChain[0] = event.validateChain;
		}
	}

	@Override
	public void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult) {
		if(eventListener != null) {
			OfficeverifierSignatureValidatedEvent event = new OfficeverifierSignatureValidatedEvent(this);
			event.index = index;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.validationResult = validationResult;
			try {
				eventListener.signatureValidated(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the SignatureValidated event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

		}
	}

	@Override
	public void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
		if(eventListener != null) {
			OfficeverifierTimestampFoundEvent event = new OfficeverifierTimestampFoundEvent(this);
			event.index = index;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.certFound = certFound;
			// As in fireSignatureFound, both flags round-trip through their one-element arrays.
			event.validateTimestamp = validateTimestamp[0];
			event.validateChain = validateChain[0];
			try {
				eventListener.timestampFound(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the TimestampFound event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			validateTimestamp[0] = event.validateTimestamp;
			validateChain[0] = event.validateChain;
		}
	}

	@Override
	public void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails) {
		if(eventListener != null) {
			OfficeverifierTimestampValidatedEvent event = new OfficeverifierTimestampValidatedEvent(this);
			// All eight values are inputs only, so nothing is copied back after the handler.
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
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the TimestampValidated event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

		}
	}

	@Override
	public void fireTLSCertNeeded(String host, String CANames) {
		if(eventListener != null) {
			OfficeverifierTLSCertNeededEvent event = new OfficeverifierTLSCertNeededEvent(this);
			event.host = host;
			event.CANames = CANames;
			try {
				eventListener.TLSCertNeeded(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

		}
	}

	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if(eventListener != null) {
			OfficeverifierTLSCertValidateEvent event = new OfficeverifierTLSCertValidateEvent(this);
			event.serverHost = serverHost;
			event.serverIP = serverIP;
			// accept[0] seeds the event and receives the handler's value afterwards.
			event.accept = accept[0];
			try {
				eventListener.TLSCertValidate(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			accept[0] = event.accept;
		}
	}

	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if(eventListener != null) {
			OfficeverifierTLSEstablishedEvent event = new OfficeverifierTLSEstablishedEvent(this);
			event.host = host;
			event.version = version;
			event.ciphersuite = ciphersuite;
			event.connectionId = connectionId;
			// abort round-trips through abort[0], and is written back even after a handler
			// failure.
			event.abort = abort[0];
			try {
				eventListener.TLSEstablished(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the TLSEstablished event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			abort[0] = event.abort;
		}
	}

	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if(eventListener != null) {
			OfficeverifierTLSHandshakeEvent event = new OfficeverifierTLSHandshakeEvent(this);
			event.host = host;
			// Same abort round-trip as in fireTLSEstablished.
			event.abort = abort[0];
			try {
				eventListener.TLSHandshake(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the TLSHandshake event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

			abort[0] = event.abort;
		}
	}

	@Override
	public void fireTLSShutdown(String host) {
		if(eventListener != null) {
			OfficeverifierTLSShutdownEvent event = new OfficeverifierTLSShutdownEvent(this);
			// Only the host is passed, and there is no out-value.
			event.host = host;
			try {
				eventListener.TLSShutdown(event);
				
			} catch(Throwable e1) {
				XmlSecurityException e = new XmlSecurityException(e1, -1, "An unhandled error occurred in the TLSShutdown event handler: " + e1.getMessage());
				
				OfficeverifierErrorEvent ee = new OfficeverifierErrorEvent(this);
				ee.errorCode = e.getErrorCode();
				ee.description = e.getMessage();
				eventListener.error(ee);
				core.reportException(e);
			}

		}
	}

	/*
	 * Only one listener is kept: adding replaces it, removing clears it.
	 */
	 public synchronized void addOfficeverifierEventListener(OfficeverifierEventListener li) throws TooManyListenersException {
    	// Any previous listener is replaced without notice; the declared TooManyListenersException
    	// is never thrown here.
    	eventListener = li;
    }
    
    public synchronized void removeOfficeverifierEventListener(OfficeverifierEventListener li) {
    	// The argument is not compared, so any call clears the current listener.
    	eventListener =null;
    }

	/**
	 * The argument is ignored, so getAbout keeps returning what AboutPropertyEditor supplies.
	 */
	public void setAbout(String pendingText) {
	}
}
