/*
 * Wraps an AuthenticodeVerifier engine behind a public property-and-method API and relays the
 * engine's callbacks to one registered listener as typed event objects. The constructor loads the
 * native library, creates the engine with its own lock object, and applies default settings while
 * the engine's initializing flag is raised. Most getters forward to the engine and wrap
 * engine-side objects and lists in public wrapper types, while most setters turn
 * XmlSecurityException into ObnoRixException. The first successful call to config, doAction or
 * verify runs a one-time runtime key check, which can show a blocking dialog when a Context is
 * present. Event methods pass in/out values through one-element arrays, so a handler can change
 * the value the engine reads back.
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
import app.signing.AuthenticodeInfo;
import app.signing.AuthenticodeVerifier;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.ConnectionOptions;
import app.signing.CrlList;
import app.signing.InterceptEvents;
import app.signing.OcspResponseList;
import app.signing.SignatureValidationEventListener;
import app.signing.SslSettings;
import app.signing.TspTokenInfo;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

//
// Main component class. It is a bridge from the user's code into the internal
// component implementation, where all the actual work is done.
//
public class Authenticodeverifier implements SignatureValidationEventListener, InterceptEvents, Serializable  {

	/**
	 * Revocation check modes taken by setRevocationCheck; the constructor applies crcAuto as the
	 * default.
	 */
	public static final int crcNone 	= 0;
	public static final int crcAuto 	= 1;
	public static final int crcAllCRL 	= 2;
	public static final int crcAllOCSP 	= 3;
	public static final int crcAllCRLAndOCSP 	= 4;
	public static final int crcAnyCRL 	= 5;
	public static final int crcAnyOCSP 	= 6;
	public static final int crcAnyCRLOrOCSP 	= 7;
	public static final int crcAnyOCSPOrCRL 	= 8;
	
	/**
	 * Chain validation result codes; getChainValidationResult returns the engine's int with no
	 * mapping, so results are compared against these values directly.
	 */
	public static final int cvtValid = 0;
	public static final int cvtValidButUntrusted = 1;
	public static final int cvtInvalid = 2;
	public static final int cvtCantBeEstablished = 3;
	
	/**
	 * Signature validation result codes, compared against the int that
	 * getSignatureValidationResult passes through unchanged from the engine.
	 */
	public static final int svtValid = 0;
	public static final int svtUnknown = 1;
	public static final int svtCorrupted = 2;
	public static final int svtSignerNotFound = 3;
	public static final int svtFailure = 4;
	
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * The setter exists only so the property has both accessors; any value passed in is discarded.
	 */
	public void setAbout(String value) {
		; // 'about' string is read-only
	}

	private transient String cachedText = null;
	
	/**
	 * Created once in the constructor and used by every accessor and by the config, doAction and
	 * verify calls.
	 */
	private AuthenticodeVerifier engine = null;
	/**
	 * Handed to the engine at construction; nothing in this class synchronizes on it.
	 */
	private Object engineLock = null;

	/**
	 * A single listener slot. Being transient, it is null after deserialization, so each fire
	 * method does nothing until a listener is added again.
	 */
	private transient AuthenticodeverifierEventListener eventListener = null;
	
	/**
	 * Set after the runtime key check has run, so config, doAction and verify run the check only
	 * until one of them completes it.
	 */
	private boolean runtimeChecked = false;
	
	/**
	 * Null or empty means no key was supplied, in which case getRuntimeLicense tries to obtain a
	 * machine key.
	 */
	private String runtimeLicense; 
	/**
	 * Decides how a failed key check is handled and owns the evaluation dialog; checkRuntimeKey
	 * clears it in its finally block.
	 */
	private Context context;
	
	public Authenticodeverifier() {
		this((Context)null, null);
	}
	
	public Authenticodeverifier(Context context) {
		this(context, null);
	}
	
	public Authenticodeverifier(String key) {
		this((Context)null, key);
	}
	
	/**
	 * The other constructors delegate here, passing null for whichever of Context or key they do
	 * not take.
	 */
	public Authenticodeverifier(Context context, String key)
	{
		// The key is stored before the endpoint is told about it, so setRtk receives exactly the
		// caller's value, which may be null.
		runtimeLicense = key;
		this.context = context;
		
		// The endpoint connection and key registration happen before the native library load and
		// engine creation.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		
		// A failure to load the native library is swallowed, so construction continues either way.
		try {			
			JNIExtractor.loadLib();
		} catch (Exception e) { 
		}
		
		try {
			engineLock = new Object();
			engine = new AuthenticodeVerifier(this, engineLock);
			// raised while the default property values are applied
			engine.initializing = true;
			
			// When the engine reports itself disabled, the flag is reset from the current thread.
			// On a thread with a Looper it stays disabled; on one without a Looper it is cleared.
			if (AuthenticodeVerifier.isDisabled()) {
				boolean isAndroid = (Looper.myLooper() != null);
				AuthenticodeVerifier.setDisabled(isAndroid);
			}
			
			// Defaults: FIPS off, chain errors not ignored, empty file name, online mode, empty
			// label, automatic revocation checking and an empty validation time.
			engine.setFIPSMode(false);
			engine.setIgnoreChainValidationErrors(false);
			engine.setFileName("");
			engine.setOfflineMode(false);
			engine.setLabel("");
			engine.setRevocationCheck(crcAuto);
			engine.setValidationTime("");
		} catch (XmlSecurityException e) {
		}
		
		// This is done outside the try so the engine leaves initializing mode even when one of the
		// default setters throws.
		engine.initializing = false;
	}
	
	public int getActualChecksum() {
		return engine.getActualChecksum();
	}

	public boolean isAllSignaturesValid() {
		return engine.isSignatureValid();
	}
	

	/**
	 * The second CertificateList argument is false for lists the caller can also set (blocked,
	 * known, trusted, TLS client) and true for getCertificates and getTLSServerChain, which have
	 * no setter.
	 */
	public CertificateList getBlockedCertificates() {
		return new CertificateList(engine.getBlockedCertificates(), false);
	}

	public void setBlockedCertificates(
			CertificateList certificateList) {
		// The cast requires the wrapper's backing list to be a CertificateWrapperList; a null
		// argument is passed to the engine as null.
		engine.setBlockedCertificates(
				certificateList != null ? (CertificateWrapperList)certificateList.getList() : null);
	}

	public CertificateList getCertificates() {
		return new CertificateList(engine.getCertificates(), true);
	}

	public int getChainValidationDetails() {
		return engine.getChainValidationDetails();
	}

	public int getChainValidationResult() {
		return engine.getChainValidationResult();
	}

	public String getClaimedSigningTime() {
		return engine.getCurrentSignerName();
	}

	public CRLList getCRLs() {
		return new CRLList(engine.getChainElements(), true);
	}

	public boolean isFIPSMode() {
		return engine.isFIPSMode();
	}

	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			engine.setFIPSMode(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}

	public boolean isIgnoreChainValidationErrors() {
		return engine.isIgnoreChainValidationErrors();
	}

	public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
		try {
			engine.setIgnoreChainValidationErrors(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}

	/**
	 * Returns the engine's array as is, unlike setInputBytes, which hands the engine a copy.
	 */
	public byte[] getInputBytes() {
		return engine.getInputData();
	}

	public void setInputBytes(byte[] value) throws ObnoRixException {
		try {
			// Clones the array so that later changes by the caller to their own array do not reach
			// the array held by the engine.
			engine.setInputData(value != null ? value.clone() : null);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}

	public String getInputFile() {
		return engine.getFileName();
	}

	public void setInputFile(String value) throws ObnoRixException {
		try {
			engine.setFileName(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}

	public InputStream getInputStream()  {
		return engine.getInputStream();
	}

	public void setInputStream(InputStream value) throws ObnoRixException{
		try {
			engine.setInputStream(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}

	public CertificateList getKnownCertificates() {
		return new CertificateList(engine.getKnownCertificates(), false);
	}

	public void setKnownCertificates(CertificateList value) {
		engine.setKnownCertificates(
				value != null ? (CertificateWrapperList)value.getList() : null);
	}

	public CRLList getKnownCRLs() {
		return new CRLList(engine.getKnownCRLs(), false);
	}

	public void setKnownCRLs(CRLList value) {
		// CRLList exposes its engine list through getBacking, whereas the certificate and OCSP
		// wrappers use getList.
		engine.setKnownCRLs(
				value != null ? (CrlList)value.getBacking() : null);
	}

	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.getOcspResponses(), false);
	}

	public void setKnownOCSPs(OCSPResponseList value) {
		engine.setOcspResponses(
				value != null ? (OcspResponseList)value.getList() : null);
	}

	public OCSPResponseList getOCSPs() {
		return new OCSPResponseList(engine.getValidationOptions(), true);
	}

	public boolean isOfflineMode() {
		return engine.isOfflineMode();		
	}

	public void setOfflineMode(boolean value) throws ObnoRixException {
		try {
			engine.setOfflineMode(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}

	public String getProfile() {
		return engine.getLabel();
	}

	public void setProfile(String value) throws ObnoRixException{
		try {
			engine.setLabel(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}

	public ProxySettings getProxy() {
		AuthSettings res = engine.getProxy();	
		// A null from the engine gives null rather than an empty wrapper; the other single-object
		// getters below follow the same rule.
		return res != null ? new ProxySettings(res) : null;
	}

	public int getRevocationCheck() {
		return engine.getRevocationCheck();
	}

	/**
	 * There is no range check here; the int, expected to be one of the crc constants, goes
	 * straight to the engine.
	 */
	public void setRevocationCheck(int value) throws ObnoRixException {
		try {
			engine.setRevocationCheck(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}

	public AuthenticodeSignature getSignature() {
		AuthenticodeInfo info = engine.getCurrentSignature();
		return info != null ? new AuthenticodeSignature(info) : null;
	}

	public AuthenticodeSignatureList getSignatures() {
		return new AuthenticodeSignatureList(engine.getSignatureList(), true);
	}

	public int getSignatureValidationResult() {
		return engine.getSignatureStatus();
	}

	public boolean isSigned() {
		return engine.isVerified();
	}

	public Certificate getSigningCertificate() {
		CertificateWrapper cc = engine.getSigningCertificate();	
		return cc != null ? new Certificate(cc) : null;
	}

	public SocketSettings getSocketSettings() {
		ConnectionOptions res = engine.getSocketSettings();
		return res != null ? new SocketSettings(res) : null;
	}

	public int getSpecifiedChecksum() {
		return engine.getSpecifiedChecksum();
	}

	public TimestampInfo getTimestamp() {
		TspTokenInfo info = engine.getTimestamps();
		return info != null ? new TimestampInfo(info) : null;
	}

	public boolean isTimestamped() {
		return engine.hasTimestamp();
	}

	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.getTLSClientChain(), false);
	}

	public void setTLSClientChain(CertificateList value) {
		engine.setTLSClientChain(
				value != null ? (CertificateWrapperList)value.getList() : null);
	}

	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.getTLSServerChain(), true);
	}

	public TLSSettings getTLSSettings() {
		SslSettings res = engine.getTLSSettings();
		return res != null ? new TLSSettings(res) : null;
	}

	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.getUsedCertificates(), false);
	}

	public void setTrustedCertificates(
			CertificateList certificateList) {
		engine.setTrustedCertificates(
				certificateList != null ? (CertificateWrapperList)certificateList.getList() : null);
	}

	public Certificate getTSACertificate() {
		CertificateWrapper cc = engine.getTimestampCertificate();		
		return cc != null ? new Certificate(cc) : null;
	}

	public String getValidatedSigningTime() {
		return engine.getCurrentTimestampText();
	}

	public String getValidationLog() {
		return engine.getValidationLog();
	}

	public String getValidationMoment() {
		return engine.getValidationTimeText();
	}

	/**
	 * An empty string is the value the constructor applies as the default.
	 */
	public void setValidationMoment(String value) throws ObnoRixException {
		try {
			engine.setValidationTime(value);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}	
	}
	
	// Runtime license management features
	
	public String getRuntimeLicense() {
		// A stored non-empty key takes priority. Otherwise the checker is asked for a machine key,
		// and the result is cached in runtimeLicense.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;
		
		try {
			// An out-parameter the checker may fill; its value is not read afterwards.
			int[] scenario = new int[1];
			runtimeLicense = LicenseChecker.checkMachineKey(217, Authenticodeverifier.class, scenario);
		} catch(Exception e) {
		}
		
		// Any non-null result is registered, including an empty string left over when the lookup
		// above threw.
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		
		// Never returns null: a missing key becomes an empty string.
		return runtimeLicense == null ? "" : runtimeLicense;
	}
	
	public void setRuntimeLicense(String value) {
		// Null and empty values are ignored, leaving the current key and the endpoint registration
		// unchanged.
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
		
			NeoOuterLayerEndpoint.setRtk(value);
		}
		
		// The value "-" clears the key. The branch above first stores "-" and registers it, then
		// this branch resets runtimeLicense to null and gives the endpoint an empty key.
		if ("-".equals(value)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	
	/**
	 * Validates runtimeLicense for this class. Without a Context, any RuntimeException from the
	 * check propagates. With a Context, the failure is logged and, unless its message contains one
	 * of two specific codes, it is turned into an evaluation notice dialog and the method returns
	 * normally.
	 */
	private void checkRuntimeKey() {
		try {
			LicenseChecker.checkRuntimeKey(217, Authenticodeverifier.class, runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2022", e.getMessage());
			// With no Context there is no dialog owner, so the failure reaches the caller of
			// config, doAction or verify.
			if (context == null) {
				throw e;
			}

			// Messages carrying either of these codes are rethrown even when a Context is
			// available.
			if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
				throw e;
			}
			
			showMessageDialog("ObnoRix 2022 (Authenticodeverifier component)."+"\r\n"+
					"This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. "+
					" Further use requires a license.  For more information, "+
					"please visit www.componentvendor.example.");
			runtimeChecked = true;
		} finally {
			// Runs on every path, so the Context is not kept past the first check; a later check
			// has no dialog owner and rethrows instead.
			context = null;
		}
	}
	
	/**
	 * Shows a modal message box. On a thread without a Looper, it prepares one, posts the show to
	 * it and runs Looper.loop, so the call returns only after the OK handler quits that loop. On a
	 * thread with a Looper, it shows the dialog and returns at once.
	 */
	private void showMessageDialog(String message) {
		boolean needsLooper = (Looper.myLooper() == null);
		if (needsLooper) 
			Looper.prepare();
		
        // Context is still set here because checkRuntimeKey clears it only in its finally block,
        // which runs after this call returns.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created after Looper.prepare, so the Handler binds to this thread's Looper, whether it
        // is new or already existed.
        final Handler uiHandler = new Handler();
        

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                    	
                    	if (needsLooper) {			// the looper was started explicitly for the dialog
	                        // Posted through the same Handler, so the quit runs on the Looper that
	                        // Looper.loop below is blocking on.
	                        uiHandler.post(new Runnable() {
	                            public void run() {	                                
	                                Looper myLooper = Looper.myLooper();	                    			                    			                    			                        
	                                			                    			
	                                if (myLooper != null)
	                                	myLooper.quit();
	                            }
	                        });
                    	}
                    	break;
                }
            }
        };        
        
        // Not cancelable, so the OK button is the only way to dismiss the dialog and to reach the
        // quit logic for a Looper started here.
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", dialogClickListener);
	        
	    if (needsLooper) {
	       	// Posted rather than shown directly, so it runs once Looper.loop below starts handling
	       	// messages on this thread.
	       	uiHandler.post(new Runnable() {
	            public void run() {
	            	
	            	builder.show();
	            }
	        });
	
	        // Blocks this thread until the OK handler quits the Looper.
	        Looper.loop();
	        Log.d("SSL", "Out of looper!");
	    } else {
	    	builder.show();
	    }		    
	}
	
	//
	// Core engine calls
	//
	
	public String config(String command) throws ObnoRixException {
		// Only an XmlSecurityException is wrapped. A RuntimeException from checkRuntimeKey
		// propagates unchanged and leaves runtimeChecked false, so the next call runs the check
		// again.
		try {
			if (!runtimeChecked) {
				checkRuntimeKey();
				
				runtimeChecked = true;
				
				// The key is registered with the endpoint again after the check, using the value
				// current at that point.
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// Passes the command text to the engine and returns the engine's reply string.
			return engine.parseLine(command);			
		} catch (XmlSecurityException e) {			
			throw new ObnoRixException(e);
		}			
	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			// Uses the same one-time key gate as config before the engine call.
			if (!runtimeChecked) {
				checkRuntimeKey();
				
				runtimeChecked = true;
				
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// Forwards the action ID and its parameters to the engine and returns the engine's
			// result string.
			return engine.lookup(actionID, actionParams);
		} catch (XmlSecurityException e) {			
			throw new ObnoRixException(e);
		}		
	}

	public void verify() throws ObnoRixException  {
		try {
			// Uses the same one-time key gate as config, so verification starts only after the
			// check has passed or been downgraded to the evaluation dialog.
			if (!runtimeChecked) {
				checkRuntimeKey();
				
				runtimeChecked = true;
				
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			engine.verify();
		} catch (XmlSecurityException e) {			
			throw new ObnoRixException(e);
		}	
	}

	//
	// Component init & stuff
	// 
	
    public void dispose() throws ObnoRixException {
        try {
        	// The null guard means dispose does nothing when no engine exists.
        	if (engine != null)
        		engine.doRelease();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
    }

    /**
     * Releases the engine when the object is collected; super.finalize runs even if dispose
     * throws.
     */
    @Override
    protected void finalize() throws Throwable
    {    	
        try {
        	dispose();
        } finally {
            super.finalize();
        }
    }
    
    //
    // Events
    //
    
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
		// Most fire methods follow this pattern. With no listener, nothing happens. Otherwise an
		// event object is filled and the handler is called. Any Throwable it throws is wrapped
		// with code -1, reported through the listener's error handler, and stored on the engine
		// with setException instead of being thrown from here.
		if (eventListener != null) {
			AuthenticodeverifierSupercoreInterceptEvent e = new AuthenticodeverifierSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			
			try {
				this.eventListener.supercoreIntercept(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the SupercoreIntercept event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				// If the error handler throws too, that Throwable leaves this method and the
				// setException call below is skipped.
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
		}
	}
    
    @Override
    public void fireChainElementDownload(int type, String subject, String issuer, String url, int[] abort) {
		if (eventListener != null) {
			AuthenticodeverifierChainElementDownloadEvent e = new AuthenticodeverifierChainElementDownloadEvent(this);
			e.kind = type;
			e.certRDN = subject;
			e.CACertRDN = issuer;
			e.location = url;
			// abort is a one-element in/out array: the engine's current value goes into e.action,
			// and whatever the handler leaves there is copied back after the call.
			e.action = abort[0];
			
			try {
				this.eventListener.chainElementDownload(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the ChainElementDownload event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
			
			// This runs even after the handler threw, so a value it set before failing still
			// reaches the engine's array.
			abort[0] = e.action;
		}
	}

	@Override
	public void fireChainElementNeeded(int type, String subject, String issuer) {
		if (eventListener != null) {
			AuthenticodeverifierChainElementNeededEvent e = new AuthenticodeverifierChainElementNeededEvent(this);
			e.kind = type;
			e.certRDN = subject;
			e.CACertRDN = issuer;
			
			try {
				// No in/out data here; the event only carries the certificate kind and subject and
				// issuer names.
				this.eventListener.chainElementNeeded(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the ChainElementNeeded event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
		}
	}

	@Override
	public void fireChainValidated(String subject, int status, int errorStatus) {
		if (eventListener != null) {
			AuthenticodeverifierChainValidatedEvent e = new AuthenticodeverifierChainValidatedEvent(this);
			e.subjectRDN = subject;
			e.validationResult = status;
			e.validationDetails = errorStatus;
			
			try {
				// status and errorStatus reach the handler as validationResult and
				// validationDetails.
				this.eventListener.chainValidated(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the ChainValidated event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
		}
	}

	@Override
	public void fireChainValidationProgress(String event, String subject, String issuer, int[] abort) {
		if (eventListener != null) {
			AuthenticodeverifierChainValidationProgressEvent e = new AuthenticodeverifierChainValidationProgressEvent(this);
			e.eventKind = event;
			e.certRDN = subject;
			e.CACertRDN = issuer;
			// Same in/out pattern as ChainElementDownload: the engine's value goes into e.action
			// and is copied back after the handler.
			e.action = abort[0];
			
			try {
				this.eventListener.chainValidationProgress(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the ChainValidationProgress event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
			
			abort[0] = e.action;
		}
	}

	@Override
	public void fireError(int code, String description) {
		// A failing Error handler is not reported back to itself, which would recurse; its
		// exception is only stored on the engine.
		if (eventListener != null) {
			AuthenticodeverifierErrorEvent e = new AuthenticodeverifierErrorEvent(this);
			e.errorCode = code;
			e.description = description;
			
			try {
				this.eventListener.error(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the Error event handler: "+ex.getMessage());
				
				this.engine.setException(wex);
			}
		}
	}

	public void fireNotification(String name, String description) {
		if (eventListener != null) {
			// The name and description reach the handler as eventID and eventParam.
			AuthenticodeverifierNotificationEvent e = new AuthenticodeverifierNotificationEvent(this);
			e.eventID = name;
			e.eventParam = description;
			
			try {
				this.eventListener.notification(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the Notification event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
		}
	}
	
	@Override
	public void fireSignatureFound(String subject, byte[] serialNumber, byte[] keyID, boolean valid, boolean[] validateSignature, boolean[] validateChain) {
		if (eventListener != null) {
			AuthenticodeverifierSignatureFoundEvent e = new AuthenticodeverifierSignatureFoundEvent(this);
			e.issuerRDN = subject;
			e.serialNumber = serialNumber;
			e.subjectKeyID = keyID;
			e.certFound = valid;
			// Both flags are in/out values: the engine's current values go into the event, and the
			// handler's choices are written back after it returns, even if it threw.
			e.validateSignature = validateSignature[0];
			e.validateChain = validateChain[0];
			
			try {
				this.eventListener.signatureFound(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the SignatureFound event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
			
			validateSignature[0] = e.validateSignature;
			validateChain[0] = e.validateChain;
		}
	}
	
	@Override
	public void fireSignatureValidated(String subject, byte[] serialNumber, byte[] keyID, int code) {
		if (eventListener != null) {
			AuthenticodeverifierSignatureValidatedEvent e = new AuthenticodeverifierSignatureValidatedEvent(this);
			e.issuerRDN = subject;
			e.serialNumber = serialNumber;
			e.subjectKeyID = keyID;
			e.validationResult = code;
			
			try {
				this.eventListener.signatureValidated(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the SignatureValidated event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
		}
	}	
	
	@Override
	public void fireTimestampFound(String subject, byte[] serialNumber, byte[] keyID, boolean valid, boolean[] validateTimestamp, boolean[] validateChain) {
		if (eventListener != null) {
			AuthenticodeverifierTimestampFoundEvent e = new AuthenticodeverifierTimestampFoundEvent(this);
			e.issuerRDN = subject;
			e.serialNumber = serialNumber;
			e.subjectKeyID = keyID;
			e.certFound = valid;
			// Same in/out handling as SignatureFound, with validateTimestamp in place of
			// validateSignature.
			e.validateTimestamp = validateTimestamp[0];
			e.validateChain = validateChain[0];
			
			try {
				this.eventListener.timestampFound(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the TimestampFound event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
			
			validateTimestamp[0] = e.validateTimestamp;
			validateChain[0] = e.validateChain;
		}
	}
	
	@Override
	public void fireTimestampValidated(String subject, byte[] serialNumber, byte[] keyID, String timestamp, int validationResult, int chainValidationResult, int chainValidationDetails) {
		if (eventListener != null) {
			AuthenticodeverifierTimestampValidatedEvent e = new AuthenticodeverifierTimestampValidatedEvent(this);
			e.issuerRDN = subject;
			e.serialNumber = serialNumber;
			e.subjectKeyID = keyID;
			// Carries the timestamp as the engine's string along with three result codes; nothing
			// is written back.
			e.time = timestamp;
			e.validationResult = validationResult;
			e.chainValidationResult = chainValidationResult;
			e.chainValidationDetails = chainValidationDetails;
			
			try {
				this.eventListener.timestampValidated(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the TimestampValidated event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
		}
	}
	
    @Override
    public void fireTLSCertNeeded(String host, String CANames) {
		if (eventListener != null) {
			AuthenticodeverifierTLSCertNeededEvent e = new AuthenticodeverifierTLSCertNeededEvent(this);
			e.host = host;
			e.CANames = CANames;
			
			try {
				// Carries only the host and the CA names string; the handler's answer is not read
				// back here.
				this.eventListener.TLSCertNeeded(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the TLSCertNeeded event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}		
		}
	}
    
    @Override
    public void fireTLSCertValidate(String host, String serverIP, boolean[] accept) {
		if (eventListener != null) {
			AuthenticodeverifierTLSCertValidateEvent e = new AuthenticodeverifierTLSCertValidateEvent(this);
			e.serverHost = host;
			e.serverIP = serverIP;
			// accept starts with the engine's value; the handler may change it, and the final
			// value is copied back after the call.
			e.accept = accept[0];
			
			try {
				this.eventListener.TLSCertValidate(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the TLSCertValidate event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
			
			accept[0] = e.accept;
		}
	}   
	
    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if (eventListener != null) {
			AuthenticodeverifierTLSEstablishedEvent e = new AuthenticodeverifierTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			// abort is copied in from the engine's array and written back after the handler, so
			// setting it in the handler changes what the engine reads.
			e.abort = abort[0];

			try {
				this.eventListener.TLSEstablished(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the TLSEstablished event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
			
			abort[0] = e.abort;
		}
	}

	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (eventListener != null) {
			AuthenticodeverifierTLSHandshakeEvent e = new AuthenticodeverifierTLSHandshakeEvent(this);		
			e.host = host;
			// Same abort in/out handling as TLSEstablished.
			e.abort = abort[0];
			
			try {
				this.eventListener.TLSHandshake(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the TLSHandshake event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
			
			abort[0] = e.abort;
		}
	}
	
	@Override
	public void fireTLSShutdown(String host) {
		if (eventListener != null) {
			AuthenticodeverifierTLSShutdownEvent e = new AuthenticodeverifierTLSShutdownEvent(this);	
			// Only the host is passed; nothing is written back.
			e.host = host;
			
			try {
				this.eventListener.TLSShutdown(e);
			} catch (Throwable ex) {
				XmlSecurityException wex = new XmlSecurityException(
						ex, 
						-1,
						"An unhandled error occurred in the TLSShutdown event handler: "+ex.getMessage());
				
				AuthenticodeverifierErrorEvent eErr = new AuthenticodeverifierErrorEvent(this);
				eErr.errorCode = wex.getErrorCode();
				eErr.description = wex.getMessage();
				
				eventListener.error(eErr);
				
				this.engine.setException(wex);
			}
		}
	}
	
	//
	// Event listener management
	//
	
	public synchronized void addAuthenticodeverifierEventListener(AuthenticodeverifierEventListener listener) 
    	throws TooManyListenersException {
		// Only one listener is kept: adding one replaces any earlier listener, and
		// TooManyListenersException is never thrown here.
		this.eventListener = listener;
    }
	    
    public synchronized void removeAuthenticodeverifierEventListener(AuthenticodeverifierEventListener listener) {
		// Clears the slot whichever listener is passed, including one that was never added.
		eventListener = null;
    }  	
}
