package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.CertificateStorage;
import app.signing.InterceptEvents;
import app.signing.NotificationPasswordListener;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
  * <p>Provides secure access to certificate stores of different types and formats.</p>
  */
public class Certificatestorage implements NotificationPasswordListener, InterceptEvents, Serializable {
	    
    // AboutPropertyEditor allows access to the about dialog for this component
    public String getAbout() { return AboutPropertyEditor.getAboutText(); }
    public void setAbout(String ignored) {}
    
    private CertificateStorage storage = null;
    private Object lock = null;
    /**
     * Transient, so a deserialized instance has no listener and fires no events until one is added
     * again.
     */
    private transient CertificatestorageEventListener eventListener = null;                
    /**
     * Set after the first licensed operation so later calls skip the check; no lock guards it.
     */
    private boolean licenseChecked = false;
    /**
     * Used only to show the evaluation dialog; cleared after the first license check.
     */
    private Context context;
    private String runtimeKey;    
    private transient String machineKey = null;    
    /**
     * No context and no runtime key: a failed license check rethrows instead of showing a dialog.
     */
    public Certificatestorage() {
        this(null, null);
    }
    
    public Certificatestorage(Context c) {
        this(c, null);
    }
    
    public Certificatestorage(String runtimeKey) {
    	this(null, runtimeKey);
    }
    
    /**
     * Creates a new Certificatestorage class instance
     */
    public Certificatestorage(Context c, String runtimeKey) {
    	// Stored before the endpoint is told about it, since setRtk reads this field.
    	this.runtimeKey = runtimeKey;
        context = c;        

        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeKey);
        // A failure to load the native library is ignored here; later storage calls are where it
        // surfaces.
        try {
          JNIExtractor.loadLib();
        } catch (Exception e) {}
        try {
          lock = new Object();
          // The storage calls back into this object through the listener interfaces and shares the
          // same lock object.
          storage = new CertificateStorage(this, lock);
          // Kept true only while the initial setup runs; reset below even if setup threw.
          storage.initializing = true;
          // Records whether the constructing thread has a Looper, only when the storage asks for
          // it.
          if (CertificateStorage.isDisabled())
            CertificateStorage.setDisabled(Looper.myLooper() != null);
          storage.setFIPSMode(false);
        } catch (XmlSecurityException e) {}
        // If the CertificateStorage constructor threw, storage is still null here and this line
        // throws NullPointerException.
        storage.initializing = false;
    }
    
    /**
     * 
     * Returns detailed information about each certificate in the list.
     * @return detailed information about each certificate in the list.
     */
    public CertificateList getCertificates() {
    // Builds a fresh wrapper on every call from the storage's pinned-cert list.
    return new CertificateList(storage.getPinnedCerts(), true);
}
    
    /**
     * The operation mode of the toolkit.
     * @return boolean
     */
    public boolean isFIPSMode() {
	    return storage.isFIPSMode();
	}
	
    /**
     * The operation mode of the toolkit.
     * @param fipsmode The new fIPSMode value.
     */
	public void setFIPSMode(boolean fipsmode) throws ObnoRixException {
            try {
      storage.setFIPSMode(fipsmode);
    }
    catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }	    
	}
	
    /**
     * Indicates whether the storage is open or not.
     * @return boolean
     */
    public boolean isOpened() {
	    return storage.isOpen();
	}
	
    /**
     * Contains the currently pinned certificate.
     * @return Certificate
     */
    public Certificate getPinnedCert() {
	// Returns null when nothing is pinned rather than wrapping a null certificate.
	Certificate tmpRet = null;
	CertificateWrapper tmpCert = storage.getPinnedCert();
	if (tmpCert != null) 
	    tmpRet = new Certificate(tmpCert);
	return tmpRet;
    }
	
    /**
     * Contains the currently pinned certificate.
     * @param pinnedcert the certificate to pin.
     */
	public void setPinnedCert(Certificate pinnedcert) throws ObnoRixException {
	    try {
      // Passing null unpins the current certificate.
      storage.setPinnedCert(pinnedcert != null ? pinnedcert.getImpl() : null);
    }
    catch(XmlSecurityException e) {
      throw new ObnoRixException(e);
      }
	}
	
    public CertificateList getSelectedCertificates() {
	    return new CertificateList(storage.getSelectedCerts(), true);
	}
	
    public String getStorageID() {
	    return storage.getLocation();
	}
	
    public String getStorageLocation() {
	    return storage.getStorageType();
	}
	  
   /**
    * The runtime license key for this product.
    * This is the RunTimeLicense property in java.
    * @return java.lang.String
    */    
    public String getRuntimeLicense() {
      // An explicitly set key wins; the machine key is looked up only when none is set.
      if (runtimeKey != null && runtimeKey.length() > 0)
          return runtimeKey;
      
      try {
        int[] errorCode = new int[1]; 
        // Any failure of the lookup leaves runtimeKey unchanged and is swallowed below.
        runtimeKey = LicenseChecker.checkMachineKey(262, Certificatestorage.class, errorCode);
      } catch (Exception e) {
        // Line intentionally left blank.
      }

      if (runtimeKey != null)
          NeoOuterLayerEndpoint.setRtk(runtimeKey);
      
      // Never returns null; an empty string means no key is known.
      return (runtimeKey == null) ? "" : runtimeKey;            
    }

   /**
    * The runtime license key for this product.
    * This is the RunTimeLicense property in java.
    * @param runtimeLicense The new runtime license to be set.
    */
    public void setRuntimeLicense(String runtimeLicense) {
      // Null or empty input leaves the current key in place.
      if (runtimeLicense != null && runtimeLicense.length() > 0) {
        runtimeKey = runtimeLicense; 
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
      
      // "-" clears the key. The branch above has already stored "-", so this resets it to null and
      // the endpoint to "".
      if ("-".equals(runtimeLicense)) {
          runtimeKey = null;
          NeoOuterLayerEndpoint.setRtk("");
      } 
    }
   
  /**
   * Throws for a bad key when no Context is available, or when the message carries code N or O.
   * Otherwise shows the evaluation dialog once and lets the call go on.
   */
  private void checkLicense() {
     try {
       LicenseChecker.checkRuntimeKey(262, Certificatestorage.class, runtimeKey);
     } catch (RuntimeException e) {
         // getMessage() is used without a null check, both here and in the contains tests below.
         Log.e("ObnoRix 2022", e.getMessage());
         if (context == null)
             throw e;
         
         if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
             throw e;
         
         showMessage("ObnoRix 2022 (Certificatestorage component)." + "\r\nThis application uses an evaluation version of the component. You may " +
                     "test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a " +
                     "license.  For more information, " + "please visit " + "www.vendor.example" + ".");
         
         // The callers set licenseChecked too; this line only matters if showMessage returns
         // normally.
         licenseChecked = true;
     } finally {
         // Runs on every path, so the dialog can appear at most once per instance.
         context = null;
     }        
  }
      
  private void showMessage(final String mess) {
      // Threads without a Looper get a temporary one so the dialog has a queue to run on.
      final boolean needLooper = Looper.myLooper() == null;
      
      if (needLooper)
          Looper.prepare();
      
      AlertDialog.Builder builder = new AlertDialog.Builder(context); 	
      
      // Created after prepare() so it binds to this thread's Looper.
      final Handler handler = new Handler();
      
      DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
    	  	public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Quitting the temporary Looper ends the loop() call below and returns control to
                // the caller.
                if (needLooper)
                    Looper.myLooper().quit();                  
            }
      };
      
      builder.setMessage(mess)
    	       .setCancelable(false)
    	       .setPositiveButton("OK", clickListener);   
      
      if (needLooper) {
          // show() is posted rather than called directly, so it runs inside loop().
          handler.post(new Runnable() {
              @Override
              public void run() {
                builder.show();                
              }
          });
        
          // Blocks the calling thread until OK is pressed.
          Looper.loop();         
          Log.d("SSL", "Out of looper!");
      } else {
          builder.show();          
      }
  }
    
    /**
     * Adds the certificate from a string buffer.
     * Add the new certificate to the internal storage.
     * @param bytes The byte array to read the certificate from.
     */
    public void add(byte[] bytes) throws ObnoRixException {
      try {
        // Every operation below runs the license check once, on first use, before touching the
        // storage.
        if (!licenseChecked) {           
           checkLicense();
           licenseChecked = true;
           // Pushes the key again, since checkLicense may not have called setRtk.
           NeoOuterLayerEndpoint.setRtk(runtimeKey);
        }

        // Storage errors are wrapped so callers see only ObnoRixException.
        storage.loadFromBuffer(bytes);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Adds the certificate from a file.
     *
     * @param filename The filename to read the certificate from.
     */
    public void addFromFile(String filename) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeKey);
        }
        storage.loadCertificate(filename);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Adds the certificate from a string stream.
     * @param stream The stream.
     */
    public void addFromStream(InputStream stream) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
        storage.loadFromStream(stream);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Adds the pinned certificate to the internal storage.
     */
    public void addPinned() throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        storage.pinCertificate();
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Clears the list of certificates, freeing the allocated memory.
     */
    public void clear() throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        storage.clearAll();
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Closes the store.
     * @param listonly Flag passed to the storage on closing.
     */
    public void close(boolean listonly) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        // listonly is handed straight to the storage.
        storage.close(listonly);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Handles the configuration commands.
     * @param command The command to perform.
     * @return The command return Value.
     */
    public String config(String command) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeKey);
        }
        return storage.parseLine(command);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Creates a new store.
     * @param storagetype The type of store to create.
     * @param persistence The persistence of the new store.
     */
    public void createNew(String storagetype, String persistence) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        // Despite its name, this opens a new store of the given type and persistence.
        storage.open(storagetype, persistence);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Performs an action on a certificate.
     * @param command The command to perform.
     * @param alias The alias of the certificate to use.
     * @return The command's return value.
     */
    public String doAction(String command, String alias) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        return storage.lookup(command, alias);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Returns a byte array containing the list of certificates in the store.
     * @param storagetype The type of store.
     * @param flags The flags.
     * @return The store's data.
     */
    public byte[] exportBytes(String storagetype, int flags) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        return storage.saveToBuffer(storagetype, flags);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Saves the store data to a file.
     * @param pathname The pathname.
     * @param cstype The store type.
     * @param flags The flags.
     */
    public void exportToFile(String pathname, String cstype, int flags) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        storage.saveToFile(pathname, cstype, flags);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Saves the store data to a stream
     * @param out The output stream to write the certificates to. 
     * @param cstype The store type.
     * @param flags The flags.
     */
    public void exportToStream(OutputStream out, String cstype, int flags) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        storage.saveToStream(out, cstype, flags);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Returns a property string value.
     * This method returns a property string value for the given property ID.
     * @param storageproperty The ID of the property whose value to retreive.
     * @return The value of the property as a String.
     */
    public String getStorageProperty(String storageproperty) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }
        return storage.getStringProperty(storageproperty);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Imports certificates from a byte array
     * @param bytes The byte array to read the certificates from.
     * @param certpass The password of the certificates, if any.
     */
    public void importBytes(byte[] bytes, String certpass, boolean importpriv) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
            checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        storage.importFromBuffer(bytes, certpass, importpriv);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Imports certificates from a file.
     * @param pathname The path to the file to import.
     * @param certpass The password of the certificates, if any.
     */
    public void importFromFile(String pathname, String certpass, boolean importpriv) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        storage.loadFromFile(pathname, certpass, importpriv);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Imports certificates from a stream.
     * @param in The input stream to read the certificates from.
     * @param certpass The password of the certificates, if any.
     */
    public void importFromStream(InputStream in, String certpass, boolean importpriv) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        storage.importFromStream(in, certpass, importpriv);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Lists the stores that were found.
     * @return The list of stores as a string.
     */
    public String listStores() throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        return storage.getSlotDescriptions();
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Enters the given password to log into the token in the given slot.
     * @param slotnumber The slot number.
     * @param slotpass The slot password.
     * @param UseCachedPassword to use cached password.
     */
    public void login(int slotnumber, String slotpass, boolean UseCachedPassword) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        // The cached-password flag is forwarded unchanged.
        storage.loginPkcs11(slotnumber, slotpass, UseCachedPassword);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Logs out from a token.
     * @param logoutFrom Logout flag passed to the storage.
     */
    public void logout(boolean logoutFrom) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          } 
        storage.logoutPkcs11(logoutFrom);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Opens a certificate storage at the specified location.
     * @param location The location to open a storage from.
     */
    public void open(String location) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        storage.openUri(location);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Refreshes the storage.
     */
    public void refresh() throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        storage.refreshStorage();
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Remove the certificate at the given Row of the Certificates property.
     * @param certrow The row position of the certificate to remove.
     */
    public void remove(int certrow) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        // certrow indexes the list returned by getCertificates.
        storage.removeCertificate(certrow);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Selects certificates according to the given criteria.
     * @param aliasmask The selection criteria.
     * @param option The selection flag.
     * @param matchcase The selection mode.
     */
    public void select(String aliasmask, boolean option, int matchcase) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          }
        storage.selectCertificates(aliasmask, option, matchcase);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Builds the chain for the pinned certificate.
     * @param location The value passed to the chain builder.
     */
    public void selectChain(int location) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
          } 
        storage.buildChainFor(location);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Sets the property's value.
     * This method sets the value of the given property.
     * @param storageproperty The ID of the property whose value to set.
     * @param value The value of the property as a String.
     */
    public void setStorageProperty(String storageproperty, String value) throws ObnoRixException {
      try {
        if (!licenseChecked) {           
          checkLicense();
          licenseChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
      } 
        storage.setPropertyIfKnown(storageproperty, value);
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }
    /**
     * Disposes of the storage.
     */
    public void dispose() throws ObnoRixException {
      // Can be called more than once; whether a second release is harmless depends on the storage.
      try {
        // The null check covers a constructor that failed before storage was assigned.
        if (storage != null)
          storage.doRelease();
      }
      catch(XmlSecurityException e) {
        throw new ObnoRixException(e);
      }
    }

  /**
   * Runs dispose as a fallback when callers do not dispose explicitly.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }
  /**
   * Does nothing without a listener.
   */
  public void fireSupercoreIntercept(int opid, String id, Object arg) {
    if (eventListener != null) {
      CertificatestorageSupercoreInterceptEvent e = new CertificatestorageSupercoreInterceptEvent(this);
      e.opId = opid;
      e.id = id;
      e.obj = arg;
      try {
        eventListener.supercoreIntercept(e);
      }
      catch (Throwable t) {
        // A handler exception is reported twice, to the error handler and to the storage, and is
        // not rethrown.
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        CertificatestorageErrorEvent errorEvent = new CertificatestorageErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        // If error() itself throws here, that exception escapes this method.
        eventListener.error(errorEvent);
        storage.setException(ex);
      }
    }
  }
  
  /**
   * A throwing error handler is reported only to the storage, so it cannot recurse into error().
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      CertificatestorageErrorEvent e = new CertificatestorageErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        storage.setException(ex);
      }
    }
  }
  public void fireNotification(String eventid, String eventparam) {
    if (eventListener != null) {
      CertificatestorageNotificationEvent e = new CertificatestorageNotificationEvent(this);
      e.eventID = eventid;
      e.eventParam = eventparam;
      try {
        eventListener.notification(e);
      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        CertificatestorageErrorEvent errorEvent = new CertificatestorageErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        storage.setException(ex);
      }
    }
  }
  
  /**
   * password and cancel are one-element in/out arrays; index 0 must exist.
   */
  public void firePasswordNeeded(String neededfor, String password[], boolean cancel[]) {
    if (eventListener != null) {
      CertificatestoragePasswordNeededEvent e = new CertificatestoragePasswordNeededEvent(this);
      e.neededFor = neededfor;
      e.password = password[0];
      e.cancel = cancel[0];
      try {
        eventListener.passwordNeeded(e);
      }
      catch (Throwable t) {
        XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the PasswordNeeded event handler: " + t.getMessage());
        CertificatestorageErrorEvent errorEvent = new CertificatestorageErrorEvent(this);
        errorEvent.errorCode = ex.getErrorCode();
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        storage.setException(ex);
      }
      // Written back even when the handler threw, so partial edits still reach the storage.
      password[0] = e.password;
      cancel[0] = e.cancel;
    }
  }
  
  /**
   * Only one listener is kept; adding a second replaces the first. TooManyListenersException is
   * never thrown.
   */
  public synchronized void addCertificatestorageEventListener(CertificatestorageEventListener listener) throws TooManyListenersException {
    this.eventListener = listener;
  }    
  
  public synchronized void removeCertificatestorageEventListener (CertificatestorageEventListener listener) {
    // Clears the listener whatever argument is passed.
    this.eventListener = null;
  }   
}
