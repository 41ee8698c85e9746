/*
 * Wraps an app.signing.RestMessageSender core as an HTTP/REST client. Property getters and setters
 * forward to the core, converting between the wrapper types (CertificateList, ProxySettings and
 * the like) and the core's own types, and turning a checked XmlSecurityException into
 * ObnoRixException. Each request method first runs the license check once per instance, then hands
 * the call to the core. The fire* methods build an event object, pass it to the single registered
 * listener and copy any values the handler changed back into the caller's one-element arrays. The
 * constructor must run before anything else, since it creates the core that every other method
 * uses.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.ArchiveEvents;
import app.signing.InterceptEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The fire* methods below implement ArchiveEvents and InterceptEvents. The core receives this
 * instance in the constructor. runtimeLicense holds the key given to a constructor or setter, or
 * found by getRuntimeLicense; null means none is known yet.
 */
public class Restclient implements ArchiveEvents, InterceptEvents, Serializable { private String runtimeLicense;
	/**
	 * The text comes from a static source, so every instance returns the same value; setAbout does
	 * not change it.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}	
	
	// constructors
public Restclient() { this(null, null); }
/**
 * Every constructor delegates to the two-argument one. A null context makes a failed license check
 * throw rather than show a dialog. A null key leaves the key to be looked up later.
 */
public Restclient(Context context) { this(context, null); } 
public Restclient(String runtimeLicense) { this(null, runtimeLicense); }
public Restclient(Context context, String runtimeLicense) { 
         this.runtimeLicense = runtimeLicense; 
         this.context = context;
// The endpoint is connected and given the key, possibly null, before the core exists, so it
// already has the key when the core is built below.
NeoOuterLayerEndpoint.connectToSupercore(); 
	NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
         // Any Exception from loading the native library is ignored, so construction continues
         // either way.
         try{ obnorix.JNIExtractor.loadLib(); }catch(Exception e){}
		 
		try {
		// The same lock object is shared with the core, which is created with this instance and
		// the lock.
		this.lock = new Object();
		core = new app.signing.RestMessageSender(this, lock);
		// flag stays set while the defaults below are applied
		core.initializing = true;
		// When the core asks for it, this records whether the constructing thread has an Android
		// Looper, using a static setter on RestMessageSender.
		if (app.signing.RestMessageSender.needsLooperSetup()){
		  if (Looper.myLooper() == null) app.signing.RestMessageSender.setLooperAvailable(false);
		  else app.signing.RestMessageSender.setLooperAvailable(true);		
		}
			// Defaults applied here: FIPS mode off, keep-alive policy ckapStandardDefined (0),
			// Digest and NTLM authentication off. If one of these throws XmlSecurityException, the
			// exception is ignored and the defaults after it are not applied.
			this.core.setFIPSMode(false);  // FIPSMode
			this.core.setKeepAlivePolicy(ckapStandardDefined);  // KeepAlivePolicy
			this.core.setUseDigestAuth(false);
			this.core.setUseNTLMAuth(false);
		} catch (app.signing.XmlSecurityException e) {  }
		// Cleared after the try block, so the flag is reset whether or not a default failed.
		this.core.initializing = false;
 }

 private transient String cachedText = null;
 
 /**
  * Every property and request is forwarded to this object. It is set in the constructor and only
  * becomes null if construction fails before that point; dispose checks for null.
  */
 private app.signing.RestMessageSender core = null;
 private java.lang.Object lock = null;
 /**
  * Keep-alive policy codes 0 to 3, passed to setKeepAlivePolicy and returned by getKeepAlivePolicy
  * as the same int.
  */
 public static final int ckapStandardDefined =  0;
 public static final int ckapPreferKeepAlive =  1;
 public static final int ckapRelyOnServer =  2;
 public static final int ckapKeepAlivesDisabled =  3;

 /**
  * Single listener slot; while it is null, every fire* method returns without doing anything. It
  * is transient, so it is not serialized with the instance.
  */
 private transient RestclientEventListener eventListener = null; 


 /**
  * Becomes true after the first check that does not throw, or after the evaluation dialog has been
  * shown; request methods skip the check once it is true.
  */
 private boolean licenseChecked = false;
 /**
  * Used only to build the license dialog. checkLicense nulls it on every path, so only the first
  * check can show a dialog.
  */
 private Context context;

 /**
  * Wraps the core's list on each call. The second argument is false for the lists that have
  * setters, and true for getServerChain and getResponseHeaders, which have none.
  */
 public CertificateList getBlockedCertificates(){
 	
    return new CertificateList(this.core.getBlockedCertificates(), false);
 }

 /**
  * A null value clears the core's list. Otherwise the wrapper's backing list is cast to
  * CertificateWrapperList, which throws ClassCastException if it is any other type. The same
  * pattern is used by the client chain, known and trusted certificate setters.
  */
 public void setBlockedCertificates(CertificateList value)
 {
	app.signing.CertificateWrapperList list = null;
	if (value != null){
		list = (app.signing.CertificateWrapperList)value.getList();
	}
	this.core.setBlockedCertificates(list);
 }
 
/**
 * Reads the core's selected certificates, the same list that setClientChain writes through
 * setClientCerts.
 */
public CertificateList getClientChain(){


return new CertificateList(this.core.getSelectedCerts(), false); 
 }
 
public void setClientChain(CertificateList value)
     {
	app.signing.CertificateWrapperList list = null;
	if (value != null){
		list = (app.signing.CertificateWrapperList)value.getList();
	}
	this.core.setClientCerts(list);	 
 }


 /**
  * Returns null when the core has no connection information; otherwise a new wrapper is made on
  * each call.
  */
 public ConnectionInfo getConnectionInfo()  {
    app.signing.ChannelInfo impl;
    impl = this.core.getAuthOptions();
    return (impl != null) ? new ConnectionInfo(impl) : null;
 }



public String getCustomRequest(){
	return this.core.getCustomMethod(); }
	  	   
/**
 * The core may reject the value with XmlSecurityException, which reaches the caller as
 * ObnoRixException, as in the other throwing setters.
 */
public void setCustomRequest(String value) throws ObnoRixException
     {
try {
	this.core.setCustomMethod(value);
	  
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }	
}

/**
 * Returns whatever the core holds, without cloning it here; the setter below stores a clone
 * instead.
 */
public byte[] getDynamicData() {
	return core.getRequestData();
}

public void setDynamicData(byte[] value) throws ObnoRixException
	{
		
		try {
			// Cloning means later changes to the caller's array do not reach the core; null is
			// passed through unchanged.
			core.setRequestData(value != null ? value.clone() : null);
			
		} catch (app.signing.XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
	}
	
/**
 * Built from the core's TLS state object; null when the core has none.
 */
public ExternalCrypto getExternalCrypto() 
   {
	app.signing.FileEntry impl;
	impl = this.core.getTlsState();
	return (impl != null) ? new ExternalCrypto(impl) : null;
   }


public boolean isFIPSMode(){
	return this.core.isFIPSMode(); }
	
public void setFIPSMode(boolean value) throws ObnoRixException
     {
try {
	this.core.setFIPSMode(value);
	  
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }	
}

/**
 * Returns one of the ckap* codes, 0 to 3.
 */
public int getKeepAlivePolicy(){
	return this.core.getKeepAlivePolicyIndex(); }
	  	   
public void setKeepAlivePolicy(int value) throws ObnoRixException
    {
try {
	this.core.setKeepAlivePolicy(value);
	  
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }	
}

public CertificateList getKnownCertificates(){
	return new CertificateList(this.core.getKnownCertificates(), false); 
	}

public void setKnownCertificates(CertificateList value)
     {
	app.signing.CertificateWrapperList list = null;
	if (value != null){
		list = (app.signing.CertificateWrapperList)value.getList();
	}
	this.core.setKnownCertificates(list);
}


public CRLList getKnownCRLs(){
	return new CRLList(this.core.getKnownCRLs(), false);
	}
		
/**
 * CRLList exposes its backing through getBacking rather than getList, and it is cast to the core's
 * CrlList type.
 */
public void setKnownCRLs(CRLList value)
     {
	app.signing.CrlList list = null;
	if (value != null){
		list = (app.signing.CrlList)value.getBacking();
	}
	this.core.setKnownCRLs(list); 
}
 

public OCSPResponseList getKnownOCSPs(){

	return new OCSPResponseList(this.core.getKnownOCSPs(), false); }
		  	   
/**
 * Same null-or-unwrap pattern as the certificate setters, using the core's OcspResponseList type.
 */
public void setKnownOCSPs(OCSPResponseList value)
     {
	app.signing.OcspResponseList list = null;
	if (value != null){
		list = (app.signing.OcspResponseList)value.getList();
	}
	this.core.setKnownOCSPs(list); 
}


/**
 * Holds the body of the last response the core received, for example after get or post;
 * getOutputString reads the same response as text.
 */
public byte[] getOutputBytes() {
	return core.getResponseData();
}


public String getOutputString() {
	return core.getResponseText();
}


/**
 * The proxy wrapper is built from the core's option store; null when the core has none.
 */
public ProxySettings getProxy() {
	app.signing.AuthSettings impl;
	impl = this.core.getOptionStore();
	return (impl != null) ? new ProxySettings(impl) : null;
}

public String getReasonPhrase(){
	return this.core.getReasonPhrase();
}
	
/**
 * Wraps the core's outgoing header list, so headers added through it are taken from the core's own
 * list.
 */
public StringNameValuePairList getRequestHeaders(){

	return new StringNameValuePairList(this.core.getOutgoingHeaders(), false);
}
	
public HTTPRequestParameters getRequestParameters(){
	app.signing.RequestHeaders impl;
	impl = this.core.getRequestHeaders();
	return (impl != null) ? new HTTPRequestParameters(impl) : null;
	}
		  	   
/**
 * A null value passes null headers to the core; otherwise the wrapper's underlying RequestHeaders
 * object is passed.
 */
public void setRequestParameters(HTTPRequestParameters value) throws ObnoRixException
     {
try {
	app.signing.RequestHeaders headers = null;
	if (value != null){
		headers = value.getRequest();
	}
	this.core.setRequestHeaders(headers);
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e); }
}

/**
 * Headers of the last response; the wrapper gets true, like getServerChain.
 */
public StringNameValuePairList getResponseHeaders(){

	return new StringNameValuePairList(this.core.getIncomingHeaders(), true);
}

public HTTPResponseParameters getResponseParameters(){
	app.signing.ResponseHeaders impl;
	impl = this.core.getResponseHeaders();
	return (impl != null) ? new HTTPResponseParameters(impl) : null;
	}

/**
 * Certificates the server presented, read from the core's chain list.
 */
public CertificateList getServerChain(){

	return new CertificateList(this.core.getChainCerts(), true); }

public SocketSettings getSocketSettings(){
	app.signing.ConnectionOptions impl;
	impl = this.core.getNetworkOptions();
	return (impl != null) ? new SocketSettings(impl) : null;
}

/**
 * Status code of the last response, taken from the core; getReasonPhrase gives the matching text.
 */
public int getStatusCode(){


return this.core.getStatusCode();
}

/**
 * TLS settings wrap the core's policy object; null when the core has none.
 */
public TLSSettings getTLSSettings(){

	app.signing.SslSettings impl;
	impl = this.core.getPolicy();
	return (impl != null) ? new TLSSettings(impl) : null;
}
	
 public CertificateList getTrustedCertificates(){

return new CertificateList(this.core.getTrustedCertificates(), false); }


public void setTrustedCertificates(CertificateList value)
     {
	app.signing.CertificateWrapperList list = null;
	if (value != null){
		list = (app.signing.CertificateWrapperList)value.getList();
	}
	  this.core.setTrustedCertificates(list);

}

public boolean isUseDigestAuth(){

	return this.core.isUseDigestAuth(); }
	  	   
public void setUseDigestAuth(boolean value) throws ObnoRixException
     {
try {
	this.core.setUseDigestAuth(value);
	  
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }	
}

public boolean isUseNTLMAuth(){

	return this.core.isUseNTLMAuth(); }
	  	   
public void setUseNTLMAuth(boolean value) throws ObnoRixException
     {
try {
	this.core.setUseNTLMAuth(value);
	  
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }	
}	
	
/**
 * A stored non-empty key is returned as is. Otherwise LicenseChecker is asked for a machine key
 * with any exception ignored, and a key that is found is stored and pushed to the endpoint. When
 * none is found the result is "" rather than null.
 */
public String getRuntimeLicense() {
            if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
            try {
                runtimeLicense = LicenseChecker.checkMachineKey(677, Restclient.class, new int[1]);
            } catch(Exception e) {
				;
			}		
            if (runtimeLicense!=null)
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);			
				
            return ((runtimeLicense != null) ? runtimeLicense : "");
        }
/**
 * A non-empty value is stored and pushed to the endpoint. The value "-" passes that first test, so
 * it is stored briefly, then the second test resets the key to null and pushes "". A null or empty
 * value leaves the key unchanged.
 */
public void setRuntimeLicense(String value){
			if (value != null && value.length() > 0)
			{runtimeLicense = value;
			 NeoOuterLayerEndpoint.setRtk(value);
			}
			if ("-".equals(value)){runtimeLicense = null;
									NeoOuterLayerEndpoint.setRtk("");}
        }
	/**
	 * Runs the runtime check against the stored key. A RuntimeException from the check is either
	 * rethrown or turned into a one-time evaluation dialog, depending on the context and the
	 * message.
	 */
	private void checkLicense() {
		
            try {
                LicenseChecker.checkRuntimeKey(677, Restclient.class, runtimeLicense);
            }
            catch (RuntimeException e) {
				// The failure is logged before deciding whether to rethrow it.
				Log.e("ObnoRix 2022", e.getMessage());
                if (this.context != null)
				{
					// Even when a context is present, failures whose message contains these
					// markers are rethrown instead of shown in a dialog.
					if (e.getMessage().contains("code: N")||e.getMessage().contains("code: O")) 
						throw e;
                    String message = "ObnoRix 2022 (Restclient component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " + " Further use requires a license. " + " For more information, " + "please visit www.component-vendor.example.";
					// Shown only when a context exists; on a thread without a Looper this call
					// blocks until the user presses OK.
					showErrorDialog(message);
                    // Marks the check as done so later requests go straight to the core.
                    licenseChecked = true; // Suppress repeated license checks
                
				}
                else throw e;}
				finally {
					// Runs on success, rethrow and dialog alike, so later failures can only throw.
					this.context = null;
				}
           
		}
	
	/**
	 * Shows a modal message, preparing a temporary Looper when the calling thread has none.
	 */
	private void showErrorDialog(final String message) {
        // Captured before Looper.prepare, so the value still reflects the original thread state
        // when the OK listener reads it later.
        final boolean calledFromOutsideLooper = Looper.myLooper() == null;
        if (calledFromOutsideLooper) {
            Looper.prepare();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);		
		// The Handler binds to the current thread's Looper, so it must be created after
		// Looper.prepare above.
		Handler mainHandler = new Handler();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Quitting the temporary Looper ends Looper.loop below and lets the request that
                // triggered the check continue.
                if (calledFromOutsideLooper) Looper.myLooper().quit();
            }
        };
        // Not cancelable, so pressing OK is the only way to dismiss the dialog, and the only path
        // to the quit call.
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);

		if(calledFromOutsideLooper){
				Runnable starter = new Runnable() {
					@Override
					public void run() {
						builder.show();
					}
				};
				
				// Posting the show to this thread's own queue makes it run once Looper.loop starts
				// processing messages.
				mainHandler.post(starter);

				// Blocks here until the OK listener quits the Looper.
				Looper.loop();
				Log.d("SSL","Out of looper!");
		}else builder.show();
}

/**
 * Passes a configuration line to the core and returns the core's reply string.
 */
public String config(String configurationString) throws ObnoRixException {
			
	try {
		
            // Every request method opens with this block: the first call runs checkLicense, marks
            // the instance as checked and pushes the key to the endpoint again. A RuntimeException
            // from checkLicense is not caught here, so it reaches the caller and licenseChecked
            // stays false, which means the next call checks again.
            if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				
            }
            
			return this.core.parseLine(configurationString);
			}
			catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
}

/**
 * Sends a DELETE request for the URL through the core.
 */
public void delete(String URL) throws ObnoRixException {
			
	try {
		
            if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				
            }
			
			this.core.delete(URL);
			}
			catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
}



/**
 * The core's lookup gives the result string for the action ID and its parameters.
 */
public String doAction(String actionID, String parameters) throws ObnoRixException {
			
	try {
		
            if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				
            }
			return this.core.lookup(actionID,parameters);
			}
			catch (XmlSecurityException e) {
			throw new ObnoRixException(e);
		}
		
}


/**
 * Response body and headers are read afterwards through getOutputBytes, getOutputString,
 * getResponseHeaders and getStatusCode.
 */
public void get(String URL) throws ObnoRixException {   	
try {
	
            if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
		this.core.fetch(URL);
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
   }

}

/**
 * Same request as get, but the core returns the body directly.
 */
public byte[] getBytes(String URL)  throws ObnoRixException   {
	try {	
	            if (!this.licenseChecked) {
	                this.checkLicense();
	                this.licenseChecked = true;
	            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
					 
	            }
			return this.core.fetchBytes(URL);
	} catch (app.signing.XmlSecurityException e) { 
		throw new ObnoRixException(e);
	   }
   
 }
/**
 * The core writes the response body to the given local file path.
 */
public void getFile(String URL, String localFile) throws ObnoRixException {   	
try {
	            if (!this.licenseChecked) {
	                this.checkLicense();
	                this.licenseChecked = true;
	            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
					 
	            }
		this.core.getToFile(URL, localFile);
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
   }

}

/**
 * The core writes the response body into the caller's stream; closing the stream is left to the
 * caller.
 */
public void getStream(String URL, OutputStream outputStream)  throws ObnoRixException   {
	try {
	            if (!this.licenseChecked) {
	                this.checkLicense();
	                this.licenseChecked = true;
	            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
					 
	            }
	this.core.getToStream(URL, outputStream);
	} catch (app.signing.XmlSecurityException e) { 
		throw new ObnoRixException(e);
	   }	
 }
/**
 * HEAD request; only headers and status are expected back.
 */
public void head(String URL) throws ObnoRixException {   	
try {

            if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
		this.core.head(URL);
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
   }

}

public void options(String URL) throws ObnoRixException {   	
try {
	
			if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
	
		this.core.options(URL);
} catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
   }

}

/**
 * Posts the string body through the core's postText.
 */
public void post(String URL, String data)  throws ObnoRixException   {
	try {
		
            if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
	this.core.postText(URL, data);
	
	} catch (app.signing.XmlSecurityException e) { 
		throw new ObnoRixException(e);
		
	}
	
 }

  /**
   * The array is passed to the core as given, without the cloning that setDynamicData does.
   */
  public void postBytes(String URL, byte[] requestBodyBytes) throws ObnoRixException {
	  try{
		  	
			if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
            this.core.postBytes(URL, requestBodyBytes);
		  } 
		  catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
		  }
     
 }

 /**
  * The body is read by the core from the named file.
  */
 public void postFile(String URL, String requestBodyFile)throws ObnoRixException {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }

            this.core.postFile(URL, requestBodyFile);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * Same as post, but the core's JSON variant sends the string.
  */
 public void postJSON(String URL, String requestBody)throws ObnoRixException  {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }

            this.core.postJson(URL, requestBody);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * The core reads the body from the caller's stream.
  */
 public void postStream(String URL, InputStream requestBodyStream)throws ObnoRixException {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }

            this.core.postStream(URL, requestBodyStream);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * Posts a form made of exactly two name and value pairs, forwarded to the core in order.
  */
 public void postWebForm(String URL, String paramName1, String paramValue1, String paramName2, String paramValue2)throws ObnoRixException {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }

            this.core.postWebForm(URL, paramName1, paramValue1, paramName2, paramValue2);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * XML variant of post, sent through the core's postXml.
  */
 public void postXML(String URL, String requestXML)throws ObnoRixException  {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
            this.core.postXml(URL, requestXML);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * PUT counterpart of post; the core's method is putText.
  */
 public void put(String URL, String requestBody)throws ObnoRixException  {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
            this.core.putText(URL, requestBody);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * The core's method for this is named uploadBytes rather than putBytes.
  */
 public void putBytes(String URL, byte[] requestBodyBytes)throws ObnoRixException {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
            this.core.uploadBytes(URL, requestBodyBytes);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
     
 }

 /**
  * The request body is read by the core from the named file.
  */
 public void putFile(String URL, String requestBodyFile)throws ObnoRixException {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
            this.core.putFile(URL, requestBodyFile);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * JSON variant of put.
  */
 public void putJSON(String URL, String requestBody)throws ObnoRixException  {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
            this.core.putJson(URL, requestBody);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * The core's method for this is named uploadStream.
  */
 public void putStream(String URL, InputStream requestBodyStream)throws ObnoRixException  {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
            this.core.uploadStream(URL, requestBodyStream);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * XML variant of put.
  */
 public void putXML(String URL, String requestXML)throws ObnoRixException {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }

            this.core.putXml(URL, requestXML);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }

 /**
  * Sends a TRACE request for the URL.
  */
 public void trace(String URL)throws ObnoRixException {
	 try{
		 
		 if (!this.licenseChecked) {
                this.checkLicense();
                this.licenseChecked = true;
            	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				 
            }
            this.core.trace(URL);
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }
    
 }



 /**
  * Releases the core's resources. The field is not cleared afterwards.
  */
 public void dispose() throws ObnoRixException {
	 try{
		 if (this.core != null){
			
			this.core.release();
		}
		} 
	 catch (app.signing.XmlSecurityException e) { 
	throw new ObnoRixException(e);
	  }	  
}
	  
     /**
      * Runs dispose when the instance is collected; the finally block means super.finalize runs
      * even if dispose throws ObnoRixException.
      */
     protected void finalize() throws Throwable   {
	 	   try{   	
				this.dispose();
         } finally {
			super.finalize();
         }
    }

/* The events go here */

public void fireSupercoreIntercept(int opCode, String strParam, Object objParam){
 // Every fire* method below follows this shape. A Throwable from the handler is wrapped in an
 // XmlSecurityException with code -1, delivered to the listener's error handler as an error event,
 // then reported to the core with reportEventError.
 if (this.eventListener!= null) {
 RestclientSupercoreInterceptEvent e = new RestclientSupercoreInterceptEvent(this);
 e.opId = opCode; e.id = strParam; e.obj = objParam;

 try { this.eventListener.supercoreIntercept(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }

 }

} //fireSupercoreIntercept

/**
 * Passes the cookie text to the handler; nothing is returned to the caller.
 */
public void fireCookie(String cookieText){
 if (this.eventListener!= null) {
 RestclientCookieEvent e = new RestclientCookieEvent(this);
 e.cookieText = cookieText;

 try { this.eventListener.cookie(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Cookie event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }

 }

} //fireCookie

/**
 * No arguments are sent; the document end event below has the same form.
 */
public void fireDocumentBegin(){
 if (this.eventListener!= null) {
 RestclientDocumentBeginEvent e = new RestclientDocumentBeginEvent(this);


 try { this.eventListener.documentBegin(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentBegin event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }

 }

} //fireDocumentBegin

public void fireDocumentEnd(){
 if (this.eventListener!= null) {
 RestclientDocumentEndEvent e = new RestclientDocumentEndEvent(this);


 try { this.eventListener.documentEnd(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the DocumentEnd event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }

 }

} //fireDocumentEnd

/**
 * Hands the byte count the core asked for to the handler; nothing is copied back here.
 */
public void fireDynamicDataNeeded(int bytesNeeded){
 if (this.eventListener!= null) {
 RestclientDynamicDataNeededEvent e = new RestclientDynamicDataNeededEvent(this);
 e.bytesNeeded = bytesNeeded;

 try { this.eventListener.dynamicDataNeeded(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the DynamicDataNeeded event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }

 }

} //fireDynamicDataNeeded

/**
 * A failure in the error handler itself goes only to the core; calling error() again would send it
 * back into the same failing handler.
 */
public void fireError(int errorCode, String message){
 if (this.eventListener!= null) {
 RestclientErrorEvent e = new RestclientErrorEvent(this);
 e.errorCode = errorCode; e.description = message;

 try { this.eventListener.error(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
  this.core.reportEventError(ex); }

 }

} //fireError

/**
 * signedData is an in/out array whose index 0 is read before the handler and written after it. The
 * copy back happens even if the handler threw, so signedData[0] then holds whatever the event held
 * at that point.
 */
public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData){
 if (this.eventListener!= null) {
 RestclientExternalSignEvent e = new RestclientExternalSignEvent(this);
 e.operationId = operationId; e.hashAlgorithm = hashAlgorithm; e.pars = pars; e.data = data; e.signedData = signedData[0];

 try { this.eventListener.externalSign(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }
 signedData[0] = e.signedData;

 }

} //fireExternalSign

public void fireHeadersPrepared(){
 if (this.eventListener!= null) {
 RestclientHeadersPreparedEvent e = new RestclientHeadersPreparedEvent(this);


 try { this.eventListener.headersPrepared(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the HeadersPrepared event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }

 }

} //fireHeadersPrepared

public void fireHeadersReceived(){
 if (this.eventListener!= null) {
 RestclientHeadersReceivedEvent e = new RestclientHeadersReceivedEvent(this);


 try { this.eventListener.headersReceived(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the HeadersReceived event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }

 }

} //fireHeadersReceived

public void fireNotification(String eventID, String eventParam){
 if (this.eventListener!= null) {
 RestclientNotificationEvent e = new RestclientNotificationEvent(this);
 e.eventID = eventID; e.eventParam = eventParam;

 try { this.eventListener.notification(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }

 }

} //fireNotification

/**
 * cancel is an in/out flag. For example, if cancel[0] is false and the handler sets e.cancel to
 * true, cancel[0] is true when this method returns to the core.
 */
public void fireProgress(long total, long current, boolean[] cancel){
 if (this.eventListener!= null) {
 RestclientProgressEvent e = new RestclientProgressEvent(this);
 e.total = total; e.current = current; e.cancel = cancel[0];

 try { this.eventListener.progress(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Progress event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }
 cancel[0] = e.cancel;

 }

} //fireProgress

/**
 * Both newLocation[0] and doRedirect[0] are copied back, so the handler can change the target URL,
 * refuse the redirect, or both.
 */
public void fireRedirection(String location, String[] newLocation, boolean[] doRedirect){
 if (this.eventListener!= null) {
 RestclientRedirectionEvent e = new RestclientRedirectionEvent(this);
 e.oldURL = location; e.newURL = newLocation[0]; e.allowRedirection = doRedirect[0];

 try { this.eventListener.redirection(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the Redirection event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }
 newLocation[0] = e.newURL; doRedirect[0] = e.allowRedirection;

 }

} //fireRedirection

/**
 * Only host and CA names go to the handler; no value is copied back to the caller here.
 */
public void fireTLSCertNeeded(String host, String caNames){
 if (this.eventListener!= null) {
 RestclientTLSCertNeededEvent e = new RestclientTLSCertNeededEvent(this);
 e.host = host; e.CANames = caNames;

 try { this.eventListener.TLSCertNeeded(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }


 }

} //fireTLSCertNeeded

/**
 * accept[0] starts as the caller's value and ends as whatever e.accept holds after the handler.
 */
public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept){
 if (this.eventListener!= null) {
 RestclientTLSCertValidateEvent e = new RestclientTLSCertValidateEvent(this);
 e.serverHost = serverHost; e.serverIP = serverIP; e.accept = accept[0];

 try { this.eventListener.TLSCertValidate(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }
 accept[0] = e.accept;

 }

} //fireTLSCertValidate

/**
 * Only abort[0] is copied back; the other fields are for the handler to read.
 */
public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort){
 if (this.eventListener!= null) {
 RestclientTLSEstablishedEvent e = new RestclientTLSEstablishedEvent(this);
 e.host = host; e.version = version; e.ciphersuite = ciphersuite; e.connectionId = connectionId; e.abort = abort[0];

 try { this.eventListener.TLSEstablished(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }
 abort[0] = e.abort;

 }

} //fireTLSEstablished

/**
 * Same abort copy-back as the established event, with only the host given.
 */
public void fireTLSHandshake(String host, boolean[] abort){
 if (this.eventListener!= null) {
 RestclientTLSHandshakeEvent e = new RestclientTLSHandshakeEvent(this);
 e.host = host; e.abort = abort[0];

 try { this.eventListener.TLSHandshake(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }
 abort[0] = e.abort;

 }

} //fireTLSHandshake

/**
 * Host and hint are passed to the handler; nothing is copied back in this method.
 */
public void fireTLSPSK(String host, String hint){
 if (this.eventListener!= null) {
 RestclientTLSPSKEvent e = new RestclientTLSPSKEvent(this);
 e.host = host; e.hint = hint;

 try { this.eventListener.TLSPSK(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }


 }

} //fireTLSPSK

/**
 * Informs the handler that TLS for the host is shutting down; there is no return channel.
 */
public void fireTLSShutdown(String host){
 if (this.eventListener!= null) {
 RestclientTLSShutdownEvent e = new RestclientTLSShutdownEvent(this);
 e.host = host;

 try { this.eventListener.TLSShutdown(e); 
 } catch(Throwable t) { 
  app.signing.XmlSecurityException ex = new app.signing.XmlSecurityException(t, -1, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
  RestclientErrorEvent err = new RestclientErrorEvent(this); err.errorCode = ex.getErrorCode(); err.description = ex.getMessage();
  this.eventListener.error(err); this.core.reportEventError(ex); }


 }

} //fireTLSShutdown



/**
 * The value is ignored; getAbout always reads the fixed text.
 */
public void setAbout(String value){

} 

/**
 * One slot only: adding replaces any earlier listener and never throws TooManyListenersException,
 * despite declaring it.
 */
public synchronized void addRestclientEventListener(RestclientEventListener eventListener) throws TooManyListenersException {
 this.eventListener = eventListener; 
} 

/**
 * Empties the single slot, after which every fire* method returns without calling anything.
 */
public synchronized void removeRestclientEventListener(RestclientEventListener eventListener_)
{ eventListener = null; }

}
