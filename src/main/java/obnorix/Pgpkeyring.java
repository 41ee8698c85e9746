/*
 * Wraps a KeyringManager engine so callers can open, import, search, edit and save PGP keyrings,
 * rethrowing each engine XmlSecurityException as ObnoRixException. The constructor connects the
 * supporting layer, pushes the runtime license and builds the engine around a shared lock object.
 * The engine calls back through the fire methods, which forward events to at most one
 * PgpkeyringEventListener. The add, load, save, select, remove, clear, close, config, createNew
 * and doAction methods first run a one-time license gate, and the evaluationNoticeShown flag stops
 * further checks. dispose, also run from finalize, releases the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.ComponentEvents;
import app.signing.InterceptEvents;
import app.signing.KeyringManager;
import app.signing.PgpKeyInfo;
import app.signing.XmlSecurityException;

import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Component wrapper that delegates every keyring operation to a KeyringManager and turns its
 * XmlSecurityException into ObnoRixException.
 */
public class Pgpkeyring implements ComponentEvents, InterceptEvents, Serializable {


  
  private transient String licenseNote = null;
  /**
   * Engine that does all the real keyring work. It is built once in the constructor, with this
   * object as its event sink.
   */
  private KeyringManager engine = null;
  /**
   * Lock object handed to the engine at construction. This class never synchronizes on it itself.
   */
  private java.lang.Object lockObject = null;

  /**
   * Single listener slot. It is transient, so a deserialized instance starts with no listener and
   * every fire method then does nothing.
   */
  private transient PgpkeyringEventListener listener = null;


  /**
   * Set after the first license gate passes or shows the evaluation dialog. Once it is true, later
   * operations skip checkLicense entirely.
   */
  private boolean evaluationNoticeShown = false;
  /**
   * Runtime license key. When it is null or empty, getRuntimeLicense asks LicenseChecker for a
   * machine key instead.
   */
  private String runtimeLicense;
  /**
   * Context for the evaluation dialog. checkLicense clears it after its first run, so later
   * license failures throw instead of showing a dialog.
   */
  private Context context;

  /**
   * Returns the text from AboutPropertyEditor. setAbout below ignores its argument, so the
   * property is read-only in effect.
   */
  public String getAbout(){
		return AboutPropertyEditor.getAboutText( );
	}
  public void setAbout(String a) {}
  
  /**
   * The delegating constructors pass a missing context or license key on as null.
   */
  public Pgpkeyring() {
  	this(null, null);
  }
  
  public Pgpkeyring(Context context){
  	this(context, null);
  }
  
  public Pgpkeyring(String rtk) {
    this(null, rtk);
  }
  
  public Pgpkeyring(Context context, String rtk) {
  	this.runtimeLicense = rtk;
  	this.context = context;
  	
    // Connects the supporting layer and hands it the key before the engine exists. A null key is
    // passed through as it is.
    NeoOuterLayerEndpoint.connectToSupercore();

    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        
    // Failures while loading the native library are swallowed, and construction continues.
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {
      // a failed native load is ignored here
    }
    try {
    	
      lockObject = new java.lang.Object();
      engine = new KeyringManager(this, lockObject);
      // initializing stays true while the constructor configures the engine.
      engine.initializing = true;

      // When the engine class reports itself disabled, the flag is set again to whether the
      // current thread has a Looper: true on a Looper thread, false otherwise.
      if (KeyringManager.isDisabled()) {
        boolean uiThread = (Looper.myLooper() == null) ? false : true;
        KeyringManager.setDisabled(uiThread);
      }      
            
      // Every instance starts outside FIPS mode, and an XmlSecurityException here is ignored.
      engine.setFIPSMode(false);
    } catch (XmlSecurityException e) {
      // initialization errors are ignored here
    }
    // The flag is reset outside the try, so it is cleared even when the disabled check or
    // setFIPSMode throws XmlSecurityException.
    engine.initializing = false;
  }

  
  
  public boolean isFIPSMode() {
    return engine.isFIPSMode();
  }

  /**
   * Passes the mode to the engine and rethrows its XmlSecurityException as ObnoRixException.
   */
  public void setFIPSMode(boolean fipsMode) throws ObnoRixException { 
    
    try {
      engine.setFIPSMode(fipsMode);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  



  public boolean isOpened() {
    return this.engine.isOpen();
  }
  /**
   * Wraps the engine's pinned PgpKeyInfo in a PGPKey, or returns null when no key is pinned.
   */
  public PGPKey getPinnedKey() {
    PgpKeyInfo ki = this.engine.getPinnedKey();
    return (ki == null) ? null : new PGPKey(ki);
  }
  /**
   * A null key clears the pin. Otherwise the PGPKey's underlying PgpKeyInfo is passed to the
   * engine.
   */
  public void setPinnedKey(PGPKey key) throws ObnoRixException { 
    try {
      this.engine.setPinnedKey((key == null) ? null : key.getDelegate());
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Each list getter builds a new PGPKeyList around the engine's current list. The two selected
   * variants read the engine's search lists.
   */
  public PGPKeyList getPublicKeys() {
    return new PGPKeyList(this.engine.getPublicKeys(), true);
  }
  public PGPKeyList getSecretKeys() {
    return new PGPKeyList(this.engine.getSecretKeys(), true);
  }
  public PGPKeyList getSelectedPublicKeys() {
    return new PGPKeyList(this.engine.getSearchPublic(), true);
  }
  public PGPKeyList getSelectedSecretKeys() {
    return new PGPKeyList(this.engine.getSearchSecret(), true);
  }
  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
   * key, caches it and pushes it to the supporting layer. Any exception from the lookup is
   * ignored, and a null result returns an empty string, so callers never get null.
   */
  public String getRuntimeLicense() { 
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;

    try {
      // One-element array that checkMachineKey requires; its content is not read here.
      int[] t = new int[1];
      runtimeLicense = LicenseChecker.checkMachineKey(0x202, Pgpkeyring.class, t);
    } catch (Exception e) {}

    if (runtimeLicense != null)
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    if (runtimeLicense == null)
      return "";

    return runtimeLicense;
  }
  /**
   * A non-empty key is stored and pushed, and the literal "-" clears the key. For "-" both
   * branches run: the first stores "-", and the second resets it to null and pushes an empty key.
   * Null or empty input changes nothing.
   */
  public void setRuntimeLicense(String licenseKey) { 
    if (licenseKey != null && licenseKey.length() > 0) {
      runtimeLicense = licenseKey;
      NeoOuterLayerEndpoint.setRtk(licenseKey);
    }

    if ("-".equals(licenseKey)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }



/**
 * Validates runtimeLicense with LicenseChecker. On failure the message is logged, then the
 * exception is rethrown when there is no context or when the message contains "code: N" or "code:
 * O". Any other failure shows the evaluation dialog and marks the notice as shown. The context is
 * always dropped afterwards, so only the first call can show the dialog.
 */
private void checkLicense() {


		try {
			LicenseChecker.checkRuntimeKey(0x202,Pgpkeyring.class, runtimeLicense);
		} catch (RuntimeException e) {
		  Log.e("ObnoRix 2022",e.getMessage());
		  if (context == null)
		  	throw e;
		  else
		  	if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
		  		throw e;
		  	
		  final String dmsg = "ObnoRix 2022 (Pgpkeyring component).\r\n"+
		          "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, "+
		          "please visit www.vendor.example.";
		  showEvaluationDialog(dmsg);
		  evaluationNoticeShown = true;
		} finally {
			context = null;
		}
}

	
	/**
	 * isUiThread is true when the calling thread has no Looper. In that case a Looper is prepared
	 * and the dialog is posted to it. Looper.loop then blocks this thread until OK is pressed, and
	 * the click handler posts a quit to that same Looper. On a thread that already has a Looper,
	 * the dialog is shown directly and the method returns at once.
	 */
	private void showEvaluationDialog(final String message){

		final boolean isUiThread = (Looper.myLooper() == null) ? true : false;
		if (isUiThread)
			Looper.prepare();
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The Handler is bound to the current thread's Looper, which in the no-Looper case is the
		// one just prepared.
		final Handler h = new Handler();
		DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		      
		    	  if (isUiThread) {
		    		  h.post(new Runnable() {
		    			  public void run() {
		    				  Looper.myLooper().quit();
		    			  }
		    		  });
		    	  }
		    	  else
		    		  return;
		    	  
		      }
		};
	      
	      // The dialog is not cancelable, so it closes only through OK, and that click is what
	      // ends the loop below.
	      builder.setMessage(message)
	      .setCancelable(false)
	      .setPositiveButton("OK", dc);
  
	      if (isUiThread) {
	    	  h.post(new Runnable() {
	    		  public void run() {
	    			  builder.show();
	    		  }
	    	  });
	    	  
	    	  // Blocks until the quit posted by the OK handler runs. The calling operation resumes
	    	  // only after that.
	    	  Looper.loop();
	    	  Log.d("SSL", "Out of looper!");
	      }
	      else
	    	  builder.show();
		
	}
	
  /**
   * Every operation below follows this pattern. It runs the license gate once, pushes
   * runtimeLicense to the supporting layer again, then calls the engine and rethrows its
   * XmlSecurityException as ObnoRixException. If checkLicense throws, the flag stays false and the
   * next call checks again. That call now has no context, so it throws rather than showing a
   * dialog.
   */
  public void addFromBytes(byte[] data) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.importKeyring(data);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void addFromFile(String fileName) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.importKeyring(fileName);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void addFromFiles(String fileName, String fileName2) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.importKeyring(fileName, fileName2);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void addFromStream(java.io.InputStream stream) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.importKeyring(stream);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void addFromStreams(java.io.InputStream stream1, java.io.InputStream stream2) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.importKeyring(stream1, stream2);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void addPinned() throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.commitPinnedKey();
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void clear() throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.clearKeyring();
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void close() throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.closeKeyring();
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Returns the engine's response string for the configuration line unchanged.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.parseLine(configurationString);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void createNew() throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.createKeyring();
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * actionID and actionParams go to the engine's lookup, and its result string is returned as it
   * is.
   */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.lookup(actionID, actionParams);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void load(String fileName, String password) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.openKeyring(fileName, password);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Opens a keyring from bytes in memory. Here the password is a byte array, unlike the String in
   * load.
   */
  public void loadFromBytes(byte[] data, byte[] password) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.openKeyring(data, password);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void loadFromStreams(java.io.InputStream stream1, java.io.InputStream stream2) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.openKeyring(stream1, stream2);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void removeByID(String keyID) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.removeKey(keyID);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * The index is passed straight to the engine, with no range check in this method.
   */
  public void removePublic(int index) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.removePublicKey(index);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void removeSecret(int index) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.removeSecretKey(index);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void save(String fileName, String password) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.saveKeyring(fileName, password);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * Returns the exported keyring bytes, and protect is passed to the engine unchanged.
   */
  public byte[] saveToBytes(boolean protect) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.exportKeyring(protect);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void saveToStreams(java.io.OutputStream stream1, java.io.OutputStream stream2) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.saveKeyring(stream1, stream2);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  public void select(String filterString, boolean includePinned, int filterMode) throws ObnoRixException {
    try {
      if (!evaluationNoticeShown) {
        checkLicense();
        evaluationNoticeShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.searchKeys(filterString, includePinned, filterMode);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  /**
   * A null engine is skipped. An XmlSecurityException from doRelease becomes ObnoRixException.
   */
  public void dispose() throws ObnoRixException {
    try {
    	if (engine != null){
    		engine.doRelease();
    	}
    	
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Runs dispose when the object is collected, and super.finalize runs even if dispose throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  // <events>
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
  	// The engine calls this for each intercepted operation. If the handler throws, the error
  	// becomes an XmlSecurityException with code -1. It is then reported to the listener's error
  	// handler and stored on the engine through setException.
  	PgpkeyringSupercoreInterceptEvent e;
  	if (listener != null) {
  		e = new PgpkeyringSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
					listener.supercoreIntercept(e);		
			} catch (Throwable t) {
				XmlSecurityException exc = new XmlSecurityException(t, -1,
						"An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
				PgpkeyringErrorEvent ee = new PgpkeyringErrorEvent(this);
				ee.errorCode = exc.getErrorCode();
				ee.description = exc.getMessage();
				listener.error(ee);
				engine.setException(exc);
			}
  	}
  }
  /**
   * Forwards engine errors to the listener. A throwing error handler is only stored on the engine
   * and not reported to error again, because that handler is the one that failed.
   */
  public void fireError(int errorCode, String description) {
  	PgpkeyringErrorEvent e;
  	if (listener != null) {
  		e = new PgpkeyringErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
  		try {
				listener.error(e);
  		} catch (Throwable t) {
  			XmlSecurityException exc = new XmlSecurityException(t, -1,
  					"An unhandled error occurred in the Error event handler: "+t.getMessage());
  			engine.setException(exc);
  		}
  	}
  }
  /**
   * Follows the same pattern as the intercept event: a failing notification handler is reported
   * through error and stored on the engine.
   */
  public void fireNotification(String eventID, String eventParam) {
  	PgpkeyringNotificationEvent e;
  	if (listener != null) {
  		e = new PgpkeyringNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
  		try {
				listener.notification(e);
  		} catch (Throwable t) {
  			XmlSecurityException exc = new XmlSecurityException(t, -1,
  					"An unhandled error occurred in the Notification event handler: "+t.getMessage());
  			PgpkeyringErrorEvent ee = new PgpkeyringErrorEvent(this);
  			ee.errorCode = exc.getErrorCode();
  			ee.description = exc.getMessage();
        listener.error(ee);
  			engine.setException(exc);
  		}
  	}
  }
  // </events>

  // <Listeners interfaces>
  public synchronized void addPgpkeyringEventListener(PgpkeyringEventListener listener) throws TooManyListenersException {
  	// Replaces any existing listener. TooManyListenersException is declared but never thrown here.
  	this.listener = listener;
  }
  public synchronized void removePgpkeyringEventListener(PgpkeyringEventListener listener) {
  	// Clears the slot no matter which listener is passed.
  	this.listener = null;
  }
  // </Listeners interfaces>

  
}
