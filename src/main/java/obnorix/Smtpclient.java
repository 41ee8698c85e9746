/*
 * Exposes an SMTP client as a front over a SmtpComponent engine, which the constructor creates
 * with this object as its callback target and a shared lock object, then seeds with an empty
 * domain, password and username and FIPS mode off. Property getters wrap engine values in public
 * types such as certificate, CRL and OCSP lists or settings objects, returning null where the
 * engine returns null, and setters unwrap them back. The operations config, connect, disconnect,
 * doAction and the send methods run the license check on first use before handing off to the
 * engine, turning XmlSecurityException into ObnoRixException. The engine calls back through the
 * fire methods, which build event objects for the one registered listener and copy back any values
 * the listener changes.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CrlList;
import app.signing.ChannelInfo;
import app.signing.FileEntry;
import app.signing.FtpCommandEvents;
import app.signing.InterceptEvents;
import app.signing.MailMessageEntry;
import app.signing.OcspResponseList;
import app.signing.AuthSettings;
import app.signing.SmtpComponent;
import app.signing.SmtpExtensions;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 *
 * Smtpclient is an SMTP client component.
 *
 */
public class Smtpclient implements FtpCommandEvents, InterceptEvents, Serializable {                              
                            
                            
                            
                    
	private transient String sessionKey = null;
	
	/**
	 * Engine that holds the connection state and does the work; created in the constructor,
	 * released by dispose.
	 */
	private SmtpComponent engine = null;

        /**
         * Lock object handed to the engine at construction; this class does not synchronize on it
         * itself.
         */
        private Object syncLock = null;
	
	    /**
	     * Only one listener is kept; being transient, it is null again after deserialization, so
	     * no events reach anyone until a listener is added.
	     */
	    private transient SmtpclientEventListener eventListener = null;
	    /**
	     * Set once the license check has passed or fallen back to the evaluation dialog, so later
	     * operations skip the check.
	     */
	    private boolean licenseChecked = false;

	
	// Gets component info.
public String getAbout(){
	    return AboutPropertyEditor.getAboutText();
    }
	
	// Component info is read-only; the value is ignored.
public void setAbout(String Value){
    }
	
	/**
	 * Runtime key, set by the constructor, setRuntimeLicense, or looked up by getRuntimeLicense
	 * when empty.
	 */
	private String runtimeLicense;

    /**
     * Android context used only to show the evaluation dialog; checkLicense clears it, so the
     * dialog can appear at most once per instance.
     */
    private Context context;
    /**
   * Creates a new instance of Smtpclient.
   */
    public Smtpclient() {
        // No context and no runtime key: a failed license check then throws instead of showing a
        // dialog.
        this(null, null);
    }

    public Smtpclient(Context context) {
        this(context, null);
    }

    public Smtpclient(String runtimeKey) {
        this(null, runtimeKey);
    }
  
    public Smtpclient(Context context, String runtimeKey) {
        this.runtimeLicense = runtimeKey;
        this.context = context;
        
        // The runtime key is handed to the endpoint before the engine exists, and may be null
        // here.
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        
        try {
            // A failure to load the native library is ignored and construction goes on.
            JNIExtractor.loadLib();
        } catch (Exception e) {}
        try {
            this.syncLock = new Object();
            engine = new SmtpComponent(this, this.syncLock);	
            // The flag is raised while defaults are written and lowered after the try block, even
            // if seeding threw.
            engine.initializing = true;
	                
            if (SmtpComponent.isDisabled()) {
                // When the static disabled flag is set, it is set again to whether the calling
                // thread has a Looper, so it stays set on a Looper thread and is cleared on other
                // threads.
                SmtpComponent.setDisabled(Looper.myLooper() != null);
            }
	        
            engine.setDomain("");
	        engine.setFIPSMode(false);
            
	        engine.setPassword("");
            
            engine.setUsername("");
        } catch (XmlSecurityException e) { /* do nothing */ }

        engine.initializing = false;
    }
	
	
	/**
 * <p>This property specifies trusted certificates that must be blocked.</p>
 *
 */
	public CertificateList getBlockedCertificates(){
		 // Each call builds a new wrapper over the engine's blocked-certificate list, passing
		 // false where getServerChain passes true.
		 return new CertificateList(engine.getBlockedCertificates(), false);    
	}
	
	 public void setBlockedCertificates(CertificateList newBlockedCertificates){ 
		 
				 app.signing.CertificateWrapperList nativeArg = null;
				 // A null argument reaches the engine as null; otherwise the wrapper's backing
				 // list is unwrapped and passed on.
				 if (newBlockedCertificates != null) { nativeArg = (app.signing.CertificateWrapperList) newBlockedCertificates.getList();}	
		 
  		engine.setBlockedCertificates(nativeArg);
	
	
 		}

	
	

	
	
	/**
 * <p>Holds the certificate chain with the client certificate and intermediates.</p>
 *
 */
	public CertificateList getClientChain(){
		 // Reads the engine's getSelectedCerts, whereas setClientChain writes through
		 // setClientCerts.
		 return new CertificateList(engine.getSelectedCerts(), false);    
	}
	
	 public void setClientChain(CertificateList newClientChain){ 
		 
				 app.signing.CertificateWrapperList nativeArg = null;
				 if (newClientChain != null) { nativeArg = (app.signing.CertificateWrapperList) newClientChain.getList();}	
		 
  		engine.setClientCerts(nativeArg);
	
	
 		}

	
	

	
	
	/**
 * <p>Information about the connection to the remote party.</p>
 *
 */
	public ConnectionInfo getConnectionInfo(){
		ChannelInfo temp = engine.getAuthOptions();
		// Built from the engine's getAuthOptions value; a null value from the engine gives null
		// rather than an empty wrapper.
		return (temp == null) ? null : new ConnectionInfo(temp);
	}
	
	

	
	
	/**
 * <p>The client domain.</p>
 *
 */
	public String getDomain(){
		    return engine.getDomain();	}
	
	 public void setDomain(String newDomain) throws ObnoRixException {
		    try {
  		// Engine errors reach the caller as ObnoRixException wrapping the original.
  		engine.setDomain(newDomain);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	
 		}

	
	

	
	
	/**
 * <p>External crypto settings.</p>
 *
 */
	public ExternalCrypto getExternalCrypto(){
		FileEntry temp = engine.getTlsState();
		// Built from the engine's getTlsState value; null passes through as null.
		return (temp == null) ? null : new ExternalCrypto(temp);
	}
	
	
	
	
	
	public boolean isFIPSMode(){
		    return engine.isFIPSMode();	}
	
	 public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException {
		    try {
  		engine.setFIPSMode(newFIPSMode);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	
 		}

	
	

	
	
	/**
 * <p>This property specifies known certificates that can help in validation, but are not necessarily trusted.</p>
 *
 */
	public CertificateList getKnownCertificates(){
		 return new CertificateList(engine.getKnownCertificates(), false);    
	}
	
	 public void setKnownCertificates(CertificateList newKnownCertificates){ 
		 
				 app.signing.CertificateWrapperList nativeArg = null;
				 if (newKnownCertificates != null) { nativeArg = (app.signing.CertificateWrapperList) newKnownCertificates.getList();}	
		 
  		engine.setKnownCertificates(nativeArg);
	
	
 		}

	
	

	
	
	/**
 * <p>This property specifies known certificate revocation lists that can help in validation.</p>
 *
 */
	public CRLList getKnownCRLs(){
		 // Each call wraps the engine's CRL list in a new CRLList.
		 return new CRLList(engine.getKnownCRLs(), false);    
	}
	
	 public void setKnownCRLs(CRLList newKnownCRLs){ 
		 
				 CrlList nativeArg = null;
				 // CRL lists are unwrapped through getBacking, while the certificate and OCSP
				 // lists use getList.
				 if (newKnownCRLs != null) { nativeArg = (CrlList) newKnownCRLs.getBacking();}	
		 
  		engine.setKnownCRLs(nativeArg);
	
	
 		}

	
	

	
	
	/**
 * <p>This property specifies known OCSP responses that can help in validation.</p>
 *
 */
	public OCSPResponseList getKnownOCSPs(){
		 return new OCSPResponseList(engine.getKnownOCSPs(), false);    
	}
	
	 public void setKnownOCSPs(OCSPResponseList newKnownOCSPs){ 
		 
				 OcspResponseList nativeArg = null;
				 if (newKnownOCSPs != null) { nativeArg = (OcspResponseList) newKnownOCSPs.getList();}	
		 
  		engine.setKnownOCSPs(nativeArg);
	
	
 		}

	
	

	
	
	/**
 * <p>Represents the message being processed.</p>
 *
 */
	public MailMessage getMessage(){
		MailMessageEntry temp = engine.getMessage();
		return (temp == null) ? null : new MailMessage(temp);
	}
	
	 public void setMessage(MailMessage newMessage) throws ObnoRixException {
		    try {
   		// The wrapper's delegate is passed to the engine, or null when no message is given.
   		engine.setMessage(((newMessage != null) ? newMessage.getDelegate() : null));
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	
 		}

	
	

	
	
	/**
 * <p>The password to authenticate with.</p>
 *
 */
	public String getPassword(){
		    return engine.getPassword();	}
	
	 public void setPassword(String newPassword) throws ObnoRixException {
		    try {
  		engine.setPassword(newPassword);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	
 		}

	
	

	
	
	/**
 * <p>Proxy server settings.</p>
 *
 */
	public ProxySettings getProxy(){
		// Built from the engine's getOptionStore value; null passes through as null.
		AuthSettings temp = engine.getOptionStore();
		return (temp == null) ? null : new ProxySettings(temp);
	}
	
	

	
	
	/**
 * <p>Holds the certificate chain that identifies the remote party.</p>
 *
 */
	public CertificateList getServerChain(){
		 // The only list getter here that passes true, the flag the certificate setters' lists
		 // receive as false.
		 return new CertificateList(engine.getChainCerts(), true);    
	}
	
	

	
	
	/**
 * <p>Information about the remote SMTP server.</p>
 *
 */
	public SMTPServerInfo getServerInfo(){
		SmtpExtensions temp = engine.getExtensions();
		// Built from the engine's getExtensions value; null passes through as null.
		return (temp == null) ? null : new SMTPServerInfo(temp);
	}
	
	

	
	
	/**
 * <p>Specifies socket-level settings for the component.</p>
 *
 */
	public SocketSettings getSocketSettings(){
		ConnectionOptions temp = engine.getNetworkOptions();
		// Built from the engine's getNetworkOptions value; null passes through as null.
		return (temp == null) ? null : new SocketSettings(temp);
	}
	
	

	
	
	/**
 * <p>TLS settings.</p>
 *
 */
	public TLSSettings getTLSSettings(){
		SslSettings temp = engine.getPolicy();
		// Built from the engine's getPolicy value; null passes through as null.
		return (temp == null) ? null : new TLSSettings(temp);
	}
	
	

	
	
	/**
 * <p>This property specifies trusted certificates that can help in validation.</p>
 *
 */
	public CertificateList getTrustedCertificates(){
		 return new CertificateList(engine.getTrustedCertificates(), false);    
	}
	
	 public void setTrustedCertificates(CertificateList newTrustedCertificates){ 
		 
				 app.signing.CertificateWrapperList nativeArg = null;
				 if (newTrustedCertificates != null) { nativeArg = (app.signing.CertificateWrapperList) newTrustedCertificates.getList();}	
		 
  		engine.setTrustedCertificates(nativeArg);
	
	
 		}

	
	

	
	
	/**
 * <p>The username that is used with the SMTP server.</p>
 *
 */
	public String getUsername(){
		    return engine.getUsername();	}
	
	 public void setUsername(String newUsername) throws ObnoRixException {
		    try {
  		engine.setUsername(newUsername);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	
 		}

	

	
	
	/**
   * RuntimeLicense - An extra licensing option.  
   *                
   * 
   */  
  
  public String getRuntimeLicense(){ 
  	// A stored non-empty key is returned as is, without asking the license checker.
  	if (runtimeLicense != null && runtimeLicense.length() > 0) {
  		return runtimeLicense;
  	}
  	try {
  		// One-element array handed to the checker to fill; its content is not read here.
  		int[] bsize = new int[1];
  		// Looks up a machine key for product number 302; any exception is dropped and leaves the
  		// field as it was.
  		runtimeLicense = LicenseChecker.checkMachineKey(302, Smtpclient.class, bsize);
  	} catch (Exception e) {}
  	// A found key is registered with the endpoint, so later checks see it too.
  	if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	// Callers never get null: with no key found the result is an empty string.
	return (runtimeLicense == null) ? "" : runtimeLicense;
  }
  
  public void setRuntimeLicense(String runtimeKey){
  	// Null and empty keys leave the stored key untouched.
  	if (runtimeKey == null || runtimeKey.length() <= 0) {}
  	else {
  		runtimeLicense = runtimeKey;
  		NeoOuterLayerEndpoint.setRtk(runtimeKey);
  	}
  	// The dash clears the key: the branch above first stores the dash and registers it, then this
  	// branch sets the field to null and registers an empty key.
  	if ("-".equals(runtimeKey)) {
  		runtimeLicense = null;
  		NeoOuterLayerEndpoint.setRtk("");
  	}
  }
  
 /**
  * Checks the runtime key for product number 302; a failure is logged, then rethrown when there is
  * no context or the message holds code N or code O, and otherwise turned into an evaluation
  * dialog.
  */
 private void checkLicense() {
    	try {
    		LicenseChecker.checkRuntimeKey(302, Smtpclient.class, runtimeLicense);
    	} catch (RuntimeException ex) {
    		Log.e("ObnoRix 2022", ex.getMessage());
			if (context == null) {
    			throw ex;
    		}
    		else {
    			if (ex.getMessage().contains("code: N")||ex.getMessage().contains("code: O")) {
    				throw ex;
    			}
    		}

    		// Blocks until the user presses OK when the calling thread had no Looper.
    		showEvaluationDialog("ObnoRix 2022 (Smtpclient component).\r\n" +
		"This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
		"please visit www.componentvendor.example.");
    		// Marks the check as done here as well, so the dialog path does not repeat the check
    		// on later calls.
    		licenseChecked = true;
    	} finally {
    		// Runs on success, failure and dialog paths alike, so the context is used for at most
    		// one dialog.
    		context = null;
    	}
    }
    
    private void showEvaluationDialog(String message) {
    	final Context tempContext = context;
    	final String tempMessage = message;
        // True when the calling thread has no Looper; one is then prepared so Handler and the
        // dialog can run on this thread.
        final boolean prepare =     Looper.myLooper() == null;
        if ( prepare )
        {
          Looper.prepare();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(tempContext);
        final Handler handler = new Handler();				
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialogInterface, int i) {
    			// Pressing OK quits the temporary Looper, which ends the loop below and lets the
    			// caller continue; the other buttons do nothing.
    			switch (i) {
    				case AlertDialog.BUTTON_POSITIVE:
    				if (prepare) {
    					Looper.myLooper().quit();
    				}
    				case AlertDialog.BUTTON_NEGATIVE:
    				case AlertDialog.BUTTON_NEUTRAL:
    				break;
    			}
    		}
    	};		

    	builder.setMessage(tempMessage).setCancelable(false).setPositiveButton("OK", listener);
        if ( prepare )
        {
        	// The show call is posted so it runs once the loop starts; the loop then blocks this
        	// thread until OK quits it.
        	handler.post(new Runnable(){public void run(){builder.show();}});			
        	Looper.loop();
        	Log.d("SSL", "Out of looper!");
        }
        else
        {
        	// On a thread that already has a Looper the dialog is shown and this method returns at
        	// once.
        	builder.show();
        }
    }
	
	
	  /**
   * Used for setting/retrieving various properties.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
    	// The check runs before the first operation; if it throws, the flag stays false and the
    	// next call checks again. After it passes, the key is registered with the endpoint.
    	if (!licenseChecked) {checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      // The configuration string is handed to the engine's parseLine, whose result is returned.
      return engine.parseLine(configurationString);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  	
	/**
 * 
 * This method connects to the SMTP server specified by the Hostname and Port parameters.
 * @param hostname Specifies the address at which the SMTP server is available.
 * @param port Specifies the SMTP TCP port at which the server is accessible.
 */
	public void connect(String hostname, int port) throws ObnoRixException {
		try {
			// Same first-use license check as config, before the engine opens the connection.
			if (!licenseChecked) {checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
            engine.connect(hostname, port);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	

	
	
	/**
 * 
 * This method disconnects from the server.
 * 
 */
	public void disconnect() throws ObnoRixException {
		try {
			// Even disconnect runs the license check when no operation has run before.
			if (!licenseChecked) {checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
            engine.disconnect();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	

	
	
	/**
 * 
 * This method performs the given action.
 * @param command Specifies the action to perform.
 * @param parameters The arguments of the action.
 */
	public String doAction(String command, String parameters) throws ObnoRixException {
		try {
			if (!licenseChecked) {checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
            // The command and parameters go to the engine's lookup, whose result is returned.
            return engine.lookup(command, parameters);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	

	
	
	/**
 * 
 * This method sends a message body/data provided in binary as a byte array.
 * @param data A byte array containing the data that will be sent.
 */
	public void sendBytes(byte[] data) throws ObnoRixException {
		try {
			if (!licenseChecked) {checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
            // The byte array is passed to the engine as is.
            engine.sendBytes(data);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	

	
	
	/**
 * 
 * This method sends the given file as a message.
 * @param fileName Specifies the path to the file that will be sent.
 */
	public void sendFile(String fileName) throws ObnoRixException {
		try {
			if (!licenseChecked) {checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
            // The file name is passed to the engine, which reads the file.
            engine.sendFile(fileName);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	

	
	
	/**
 * 
 * This method sends the current message.
 * 
 */
	public void sendMessage() throws ObnoRixException {
		try {
			if (!licenseChecked) {checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
            // Sends whatever message the engine currently holds, as set through setMessage.
            engine.sendMessage();
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	

	
	
	/**
 * 
 * This method sends the message read from the given stream.
 * @param stream Specifies the stream from which the message will be read.
 */
	public void sendStream(InputStream stream) throws ObnoRixException {
		try {
			if (!licenseChecked) {checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
            // The stream is passed to the engine, which reads the message from it.
            engine.sendStream(stream);
		} catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
	
	/**
	 *  Releases the underlying component before the garbage collector does it.
	 */
	public void dispose() throws ObnoRixException{
		// Runs no license check; a null engine is skipped.
		try{
			if (engine != null) engine.doRelease();
		} catch (XmlSecurityException e) {
            throw new ObnoRixException(e);
		}
		
	}
	
	/**
 * <p>Called by the garbage collector; releases the underlying component.</p>
 *
 */	
	protected void finalize() throws Throwable {
		// The parent's finalize runs even when dispose throws.
		try {
                    dispose();
                } finally {                
                    super.finalize();
                }
   	}

public void fireSupercoreIntercept(int opId, String id, Object obj){
                    
                    // With no listener the event is skipped, and any in-out array is left as the
                    // engine passed it.
                    if (eventListener != null) {
                        SmtpclientSupercoreInterceptEvent e = new SmtpclientSupercoreInterceptEvent(this);
                        e.opId = opId;e.id = id;e.obj = obj;
                        try {
                          eventListener.supercoreIntercept(e);
                        } catch (Throwable e2) {
                            // An exception thrown by the handler is wrapped with error code -1,
                            // reported to the listener's error handler, and then stored in the
                            // engine.
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireBeforeAuth(){
                    
                    if (eventListener != null) {
                        SmtpclientBeforeAuthEvent e = new SmtpclientBeforeAuthEvent(this);
                        
                        try {
                          eventListener.beforeAuth(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the BeforeAuth event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireCommand(String cmd){
                    
                    if (eventListener != null) {
                        SmtpclientCommandEvent e = new SmtpclientCommandEvent(this);
                        e.cmd = cmd;
                        try {
                          eventListener.command(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the Command event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireCommandData(String cmd, String data){
                    
                    if (eventListener != null) {
                        SmtpclientCommandDataEvent e = new SmtpclientCommandDataEvent(this);
                        e.cmd = cmd;e.data = data;
                        try {
                          eventListener.commandData(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the CommandData event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireCommandReply(String cmd, String reply){
                    
                    if (eventListener != null) {
                        SmtpclientCommandReplyEvent e = new SmtpclientCommandReplyEvent(this);
                        e.cmd = cmd;e.reply = reply;
                        try {
                          eventListener.commandReply(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the CommandReply event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireError(int errorCode, String description){
                    
                    if (eventListener != null) {
                        SmtpclientErrorEvent e = new SmtpclientErrorEvent(this);
                        e.errorCode = errorCode;e.description = description;
                        try {
                          eventListener.error(e);
                        } catch (Throwable e2) {
                            // A failure inside the error handler is only stored in the engine and
                            // not reported to the error handler again.
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the Error event handler: " + e2.getMessage());
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData){
                    
                    if (eventListener != null) {
                        SmtpclientExternalSignEvent e = new SmtpclientExternalSignEvent(this);
                        // The engine passes the signed data in the first array slot; the handler
                        // may replace it on the event.
                        e.operationId = operationId;e.hashAlgorithm = hashAlgorithm;e.pars = pars;e.data = data;e.signedData = signedData[0];
                        try {
                          eventListener.externalSign(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the ExternalSign event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                        // The event value is copied back even when the handler threw, so the
                        // engine sees whatever the handler set before failing.
                        signedData[0] = e.signedData;
                    }                
                }

                public void fireNotification(String eventID, String eventParam){
                    
                    if (eventListener != null) {
                        SmtpclientNotificationEvent e = new SmtpclientNotificationEvent(this);
                        e.eventID = eventID;e.eventParam = eventParam;
                        try {
                          eventListener.notification(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the Notification event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireProgress(long total, long current, boolean[] cancel){
                    
                    if (eventListener != null) {
                        SmtpclientProgressEvent e = new SmtpclientProgressEvent(this);
                        // The cancel flag goes in and comes back through the first array slot; a
                        // handler sets it on the event to ask for cancellation.
                        e.total = total;e.current = current;e.cancel = cancel[0];                    
                        try {
                          eventListener.progress(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the Progress event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                        cancel[0] = e.cancel;
                    }                
                }

                public void fireTLSCertNeeded(String host, String CANames){
                    
                    if (eventListener != null) {
                        SmtpclientTLSCertNeededEvent e = new SmtpclientTLSCertNeededEvent(this);
                        e.host = host;e.CANames = CANames;
                        try {
                          eventListener.TLSCertNeeded(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept){
                    
                    if (eventListener != null) {
                        SmtpclientTLSCertValidateEvent e = new SmtpclientTLSCertValidateEvent(this);
                        // The accept flag arrives in the first array slot and is copied back after
                        // the handler, so the handler's choice reaches the engine.
                        e.serverHost = serverHost;e.serverIP = serverIP;e.accept = accept[0];
                        try {
                          eventListener.TLSCertValidate(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                        accept[0] = e.accept;
                    }                
                }

                public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort){
                    
                    if (eventListener != null) {
                        SmtpclientTLSEstablishedEvent e = new SmtpclientTLSEstablishedEvent(this);
                        // The connection id array is placed on the event as is; the abort flag
                        // goes in and out through the first slot.
                        e.host = host;e.version = version;e.ciphersuite = ciphersuite;e.connectionId = connectionId;e.abort = abort[0];
                        try {
                          eventListener.TLSEstablished(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSEstablished event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                        abort[0] = e.abort;
                    }                
                }

                public void fireTLSHandshake(String host, boolean[] abort){
                    
                    if (eventListener != null) {
                        SmtpclientTLSHandshakeEvent e = new SmtpclientTLSHandshakeEvent(this);
                        // The abort flag goes in and out through the first array slot.
                        e.host = host;e.abort = abort[0];
                        try {
                          eventListener.TLSHandshake(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSHandshake event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                        abort[0] = e.abort;
                    }                
                }

                public void fireTLSPSK(String host, String hint){
                    
                    if (eventListener != null) {
                        // The host and hint are only handed to the handler; nothing is copied back
                        // to the engine.
                        SmtpclientTLSPSKEvent e = new SmtpclientTLSPSKEvent(this);
                        e.host = host;e.hint = hint;
                        try {
                          eventListener.TLSPSK(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSPSK event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }

                public void fireTLSShutdown(String host){
                    
                    if (eventListener != null) {
                        // The host is only handed to the handler; nothing is copied back to the
                        // engine.
                        SmtpclientTLSShutdownEvent e = new SmtpclientTLSShutdownEvent(this);
                        e.host = host;
                        try {
                          eventListener.TLSShutdown(e);
                        } catch (Throwable e2) {
                            XmlSecurityException ex = new XmlSecurityException(e2, -1, "An unhandled error occurred in the TLSShutdown event handler: " + e2.getMessage());
                            SmtpclientErrorEvent errorEvent = new SmtpclientErrorEvent(this);
                            errorEvent.errorCode = ex.getErrorCode();
                            errorEvent.description = ex.getMessage();
                            eventListener.error(errorEvent);
                            engine.setException(ex);
                        }
                    }                
                }
        

    
    /**
     * Replaces any listener already set; the declared TooManyListenersException is not thrown
     * here.
     */
    public synchronized void addSmtpclientEventListener(SmtpclientEventListener l)
        throws TooManyListenersException
    {
        this.eventListener = l;
    }

    /**
     * Clears the listener whatever argument is given, even one that was never added.
     */
    public synchronized void removeSmtpclientEventListener(SmtpclientEventListener l)  {
        this.eventListener = null;
    }
   
    
}
