package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.ArchiveWriter;
import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.CompressionEventListener;
import app.signing.InterceptEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * A generic class for creating and maintaining archives of multiple formats.
 *
 * <i>Archivewriter</i> is a class for creating and maintaining archives of multiple formats, including Zip, TAR, TAR.GZ, and BZip2. The class supports adding, updating and removing files.  The archives may also be signed and encrypted with digital certificates and with passwords.
 */
public class Archivewriter implements CompressionEventListener, InterceptEvents, Serializable {

	/** Default encryption type */
	public final static int aetDefault = 0;
  
	/** No encryption */
	public final static int aetNoEncryption = 1;
  
	/** Generic encryption */
	public final static int aetGeneric = 2;
  
	/** WinZip encryption */
	public final static int aetWinZip = 3;
  
	/** Strong encryption */
	public final static int aetStrong = 4;
  
	
	/** Unknown archive format */
	public final static int aftUnknown = 0;

	/** The archive is in the ZIP format. */
	public final static int aftZip = 1;

	/** The archive is in the GZIP format. */
	public final static int aftGzip = 2;

	/** The archive is in the BZIP2 format. */
	public final static int aftBzip2 = 3;

	/** The archive is an (uncompressed) TAR form. */
	public final static int aftTar = 4;

	/** The archive is a TAR GZip form. */
	public final static int aftTarGzip = 5;

	/** The archive is a TAR BZip2 form. */
	public final static int aftTarBzip2 = 6;

	/** The archive is a Self-Extracting ZIP executable. */
	public final static int aftSFX = 7;
  
  
	private transient String savedLicense = null;
	private ArchiveWriter archiveEngine = null;  
	private Object lock = null;
	private transient ArchivewriterEventListener eventListener = null;
	private boolean licenseChecked = false;
	private String runtimeLicense;  
	private Context context;
	/**
  	* This method returns the about text of the component.
  	*
  	*/
	public  String getAbout() {
    return AboutPropertyEditor.getAboutText();
	}
  
	
	public Archivewriter() {
    this(null, null);
	}

  public Archivewriter(Context context) {
    this(context, null);
  }
  	
	public Archivewriter(String rtk) {
    this(null, rtk);
	}	
  
	/**
	 * Every other constructor delegates here, so a null context and a null key are both legal. A
	 * null context makes a failed license check throw instead of showing a dialog.
	 */
	public Archivewriter(Context context, String rtk) {
	    runtimeLicense = rtk;
	    
      this.context = context;
      
	    NeoOuterLayerEndpoint.connectToSupercore();
	    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	    
	    // Any exception from loading the native library is swallowed, so construction continues
	    // and failures surface on later engine calls.
	    try {
	      JNIExtractor.loadLib();
	    } catch (Exception ex) {
  	    
	    }

	    try {
        // License checking is deferred: the constructor only connects to supercore,
        //   and every non-inherent method checks the license and initializes the module
        //   on its first call.
        // It means that license errors will be thrown at first access to non-inherent method.
        lock = new Object();
        // The engine receives this object as its callback target for compression, intercept and
        // other events, plus a private lock object it shares with this wrapper.
        archiveEngine = new ArchiveWriter(this, lock);
        // The constructing flag stays true while the defaults below are applied and is cleared at
        // the end, even when a setter fails.
        archiveEngine.constructing = true;

        // The engine records whether the constructing thread has a Looper. A thread without one (a
        // plain worker thread) is reported as having no looper.
        if (ArchiveWriter.isDisabled()) {
            if (Looper.myLooper() == null) {
                ArchiveWriter.setDisabled(false);
            }
            else {
                ArchiveWriter.setDisabled(true);
            }
        }

        // Defaults applied to every new instance: algorithm 8, level 6, empty passwords and
        // encryption algorithm, key length 0, encryption type aetDefault and FIPS mode off.
        archiveEngine.setCompressionAlgorithm(8);
        archiveEngine.setCompressionLevel(6);
        archiveEngine.setPassword("");
        archiveEngine.setEncryptionAlgorithm("");
        archiveEngine.setKeyLength(0);
        archiveEngine.setEncryptionPassword("");
        archiveEngine.setEncryptionType(aetDefault);
        archiveEngine.setFIPSMode(false);
	    }
      catch (XmlSecurityException se) {
	    }

      // This runs after the try block, so it is reached even when a default setter throws
      // XmlSecurityException, which is discarded.
      archiveEngine.constructing = false;
	}
  
  
	/**
  	* This property contains the format of the supplied archive.
  	*
  	* This property contains the format of the supplied archive, stored as an enumerated value. The following values are currently defined:
  	*
  	<ul>
  	<li> 0 (aftUnknown):		An unknown type of archive.
  	<li> 1 (aftZip):		The archive is in ZIP format.
  	<li> 2 (aftGzip):		The archive is in GZIP format.
  	<li> 3 (aftBzip2):		The archive is in BZIP2 format.
  	<li> 4 (aftTar):		The archive is a TAR archive.
  	<li> 5 (aftTarGzip):		The archive is a combination of TAR and GZIP.
  	<li> 6 (aftTarBzip2):		The archive is a combination of TAR and BZIP2.
  	<li> 7 (aftSFX):		The archive is a Self-Extracting ZIP executable.
  	</ul>
  	*
  	*
  	*/
	public int getArchiveType() {
		// The -1 initial value is overwritten unconditionally; the getter returns whatever the
		// engine reports.
		int value = -1;
    
		value = archiveEngine.getArchiveType();

		return value;
	}

	 
	/**
  	* This property contains the compression algorithm in use.
  	*
  	*/
	public int getCompressionAlgorithm() {
		int value = -1;
    
		value = archiveEngine.getCompressionAlgorithm();

		return value;
	}
	public void setCompressionAlgorithm(int compressionAlgorithm) throws ObnoRixException {
    try {
		  archiveEngine.setCompressionAlgorithm(compressionAlgorithm);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* This property controls the overall compression level.
  	*
  	*
  	*/
	public int getCompressionLevel() {
		int value = -1;
    
		value = archiveEngine.getCompressionLevel();

		return value;
	}
	public void setCompressionLevel(int compressionLevel) throws ObnoRixException {
    try {
		  archiveEngine.setCompressionLevel(compressionLevel);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* Certificate for automatic decryption.
  	*
  	*
  	*/
	public CertificateList getDecryptionCertificates() {
		CertificateList value = null;
    
		// A new wrapper is built on every call around the engine's recipient filter list, so
		// repeated calls return distinct objects.
		value = new CertificateList(archiveEngine.getRecipientFilter(), false);

		return value;
	}
	public void setDecryptionCertificates(CertificateList certificates) {
		// Passing null clears the filter; otherwise the underlying list is unwrapped and handed to
		// the engine.
		archiveEngine.setRecipientFilter((certificates != null ? (CertificateWrapperList) certificates.getList() : null));
	}

	 
	/**
  	* The password that protects the decryption key.
  	*
  	*
  	*/
	public String getDecryptionPassword() {
		String value = null;
    
		value = archiveEngine.getPassword();

		return value;
	}
	public void setDecryptionPassword(String decryptionPassword) throws ObnoRixException {
    try {
		  archiveEngine.setPassword(decryptionPassword);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* The encryption algorithm to use.
  	*
  	*
  	*/
	public String getEncryptionAlgorithm() {
		String value = null;
    
		value = archiveEngine.getEncryptionAlgorithm();

		return value;
	}
	public void setEncryptionAlgorithm(String encryptionAlgorithm) throws ObnoRixException {
    try {
		  archiveEngine.setEncryptionAlgorithm(encryptionAlgorithm);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
  /**
   * The enc cert
   * @return cert
   */
	public Certificate getEncryptionCertificate() {
		Certificate value = null;
    
    // This getter and its setter go through the engine's signer slot, not a separate encryption
    // slot.
    CertificateWrapper cert = archiveEngine.getSigner();
    if (cert != null) {
      // A null signer yields null rather than an empty Certificate.
      value = new Certificate(cert);
    }

		return value;
	}
	public void setEncryptionCertificate(Certificate encryptionCertificate) throws ObnoRixException {
    try {
		  archiveEngine.setSigner(encryptionCertificate != null ? encryptionCertificate.getImpl() : null);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* The encryption key bit length.
  	*
  	*
  	*/
	public int getEncryptionKeyLength() {
		int value = -1;
    
		value = archiveEngine.getKeyLength();

		return value;
	}
	public void setEncryptionKeyLength(int encryptionKeyLength) throws ObnoRixException {
    try {
		  archiveEngine.setKeyLength(encryptionKeyLength);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* Password used to protect the encryption key.
  	*
  	*
  	*/
	public String getEncryptionPassword() {
		String value = null;
    
		value = archiveEngine.getEncryptionPassword();

		return value;
	}
	public void setEncryptionPassword(String encryptionPassword) throws ObnoRixException {
    try {
		  archiveEngine.setEncryptionPassword(encryptionPassword);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* The archive encryption type.
  	*
  	*
  	<ul>
  	<li> 0 (aetDefault):		Default encryption type.
  	<li> 1 (aetNoEncryption):		No encryption is applied.
  	<li> 2 (aetGeneric):		Generic encryption.
  	<li> 3 (aetWinZip):		WinZip encryption.
  	<li> 4 (aetStrong):		Strong encryption.
  	</ul>
  	*
  	*/
	public int getEncryptionType() {
		int value = -1;
    
		value = archiveEngine.getEncryptionType();

		return value;
	}
	public void setEncryptionType(int encryptionType) throws ObnoRixException {
    try {
		  archiveEngine.setEncryptionType(encryptionType);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
  /**
   * In-memory file data
   * @return bytes
   */
	public byte[] getFileData() {
		byte[] value = null;
    
		value = archiveEngine.getData();

		return value;
	}
	public void setFileData(byte[] fileData) throws ObnoRixException {
    try {
		  // The array is cloned, so later changes to the caller's array do not reach the engine;
		  // null passes through as null.
		  archiveEngine.setData(fileData != null ? fileData.clone() : null);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* A collection of files contained in the archive.
  	*
  	*/
	public ArchivedFileList getFiles() {
		ArchivedFileList value = null;
    
		// Each call wraps the engine's current entries in a fresh list object.
		value = new ArchivedFileList(archiveEngine.getEntries(), false);

		return value;
	}

	 
  /**
   * A stream to read data from.
   *
   * @return stream
   */
	public InputStream getFileStream() {
		InputStream value = null;

    value = archiveEngine.getInputStream();

		return value;
	}

  public void setFileStream(InputStream fileStream) throws ObnoRixException {
    try {
      archiveEngine.setInputStream(fileStream);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

	 
	/**
  	* A flag that enables FIPS-compliant mode.
  	*
  	*
  	*/
	public boolean isFIPSMode() {
		boolean value = false;
    
		value = archiveEngine.isFIPSMode();

		return value;
	}
	public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
    try {
		  archiveEngine.setFIPSMode(fipsMode);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* Indicates that creation of a new archive is in progress.
  	*
  	*
  	*/
	public boolean isNewArchive() {
		boolean value = false;
    
		value = archiveEngine.isNewArchive();

		return value;
	}

	 
	/**
  	* Indicates that the archive is already opened.
  	*
  	*
  	*/
	public boolean isOpened() {
		boolean value = false;
    
		value = archiveEngine.isOpened();

		return value;
	}

	 
  /**
   * The signer certificate.
   *
   * @return cert
   */
	public Certificate getSigningCertificate() {
		Certificate value = null;
    
    // Reads the engine's signing-info slot and returns null when none is set.
    CertificateWrapper signInfo = archiveEngine.getSigningInfo();
    if (signInfo != null) {
      value = new Certificate(signInfo);
    }
    

		return value;
	}
	public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
    try {
      archiveEngine.setSigningInfo(signingCertificate != null ? signingCertificate.getImpl() : null);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
	}

	 
	/**
  	* The list of certificates to be used at signing.
  	*
  	*
  	*/
	public CertificateList getSigningChain() {
		CertificateList value = null;
    
		// The signing chain is stored in the engine's recipients list, the same list the setter
		// writes.
		value = new CertificateList(archiveEngine.getRecipients(), false);

		return value;
	}
	public void setSigningChain(CertificateList signingChain) {
		archiveEngine.setRecipients((signingChain != null ? (CertificateWrapperList) signingChain.getList() : null));
	}
	/**
  	* This property contains the Run-time key for the ObnoRix library.
  	*
  	* The runtimeLicense property can be used to get the runtimeLicense.
  	*
  	*/
	public String getRuntimeLicense() {
		
    // A non-empty key that was already set is returned as is and never re-derived.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}
		try {
			// Any exception from the machine-key lookup is discarded, leaving the field null. The
			// method then returns an empty string instead of null.
			runtimeLicense = LicenseChecker.checkMachineKey(821, Archivewriter.class, new int[1]);
		} catch (Exception e) { 
			
		}
		// Only a successfully derived key is pushed to the endpoint.
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}		
		return runtimeLicense == null ? "" : runtimeLicense;
		
	}
	/**
  	* This property contains the Run-time key for the ObnoRix library.
  	*
  	* The runtimeLicense property can be used to set the runtimeLicense.
  	*
  	*/
	public void setRuntimeLicense(String runtimeLicense) {
		// Null and empty values are ignored, so they never clear an existing key.
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			this.runtimeLicense = runtimeLicense;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}	
		// The literal "-" is a reset. Because it is non-empty, the branch above first stores it,
		// and this branch then clears the field and sends an empty key to the endpoint.
		if ("-".equals(runtimeLicense)) {
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
  
	/**
	 * On failure this either rethrows or shows an evaluation dialog and sets licenseChecked. It
	 * always drops the context, so the dialog can appear at most once per instance.
	 */
	private void checkLicense() {
	    try {
	      LicenseChecker.checkRuntimeKey(821, Archivewriter.class, runtimeLicense);        
	    } catch (RuntimeException ex) {
        Log.e("ObnoRix 2022", ex.getMessage());
        
        // Without a context no dialog can be shown, so the license error propagates to the caller.
        if (context == null) {
          throw ex;
        }
	      
	      // Messages containing these codes are always rethrown, even when a context is available.
	      if (ex.getMessage().contains("code: N")) {
    	    throw ex;
  	    }
	      
	      if (ex.getMessage().contains("code: O")) {
          throw ex;
        }
	      
	      String message = "ObnoRix 2022 (Archivewriter component).\r\n" 
  	      		+ "This application uses an evaluation version of the component. You may test it for a period "
  	      		+ "of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, "
  	      		+ "please visit www.vendor.example.";

	      // The evaluation notice is shown, and the caller's operation then proceeds as if the
	      // check had passed.
	      showMessage(message);
	      
	      licenseChecked = true;
	    } finally {
        // Clearing the context in finally means a later check on this instance throws rather than
        // showing the dialog again.
        context = null;
	    }
	}

  private void showMessage(final String message) {
    // A thread with no Looper cannot host a dialog. In that case a temporary Looper is prepared
    // and run until the user presses OK.
    final boolean is_standalone = (Looper.myLooper() == null);

    if (is_standalone) Looper.prepare();

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The Handler is created after Looper.prepare(), so on a standalone thread it binds to the
    // temporary looper.
    final Handler handler = new Handler();
    DialogInterface.OnClickListener quit = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // leave the temporary message loop started below
        if (is_standalone) {
          handler.getLooper().quit();
        }
      }
    };
    
    // The dialog is not cancelable, so the OK button is the only way to dismiss it and end the
    // blocking loop.
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", quit);
    
    if (is_standalone) {
      // The dialog is posted rather than shown directly, so it is displayed once Looper.loop()
      // starts processing messages.
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });

      // This blocks the calling thread until the OK handler quits the looper.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    }
    else {
      builder.show();
    }
    
  }  


    /**
  	* Adds an empty directory to the archive.
  	*
  	*
  	*/
	public int addEmptyDir(String dirName) throws ObnoRixException {
		int returnValue = -1;
		try {
			// Deferred license check, repeated in every operation method. After the first call,
			// whether it passes or shows the evaluation notice, it is skipped. An exception from
			// checkLicense leaves the flag false, so the next call checks again.
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				// The endpoint receives the current key after the check, which may be null when no
				// key was ever set.
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    returnValue = archiveEngine.addFolder(dirName);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

		return returnValue;
	}


    /**
  	* Adds a local file to the archive.
  	*
  	* This method inserts the specified file into the current archive, with a stored name of <i>storedName</i>.
  	*
  	*/
	public int addFile(String fileName, String storedName) throws ObnoRixException {
		int returnValue = -1;
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    returnValue = archiveEngine.addFile(fileName, storedName);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

		return returnValue;
	}


    /**
  	* Adds multiple local files to the archive.
  	*
  	* This method inserts files matching <i>fileMask</i> into the currently opened archive, with stored names reduced by <i>basePath</i>. If the recurse flag is set, subdirectory tree is processed as well.
  	*
  	*/
	public void addFiles(String fileMask, String basePath, boolean recurse) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.addFiles(fileMask, basePath, recurse);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Adds a virtual entry to the archive.
  	*
  	*/
	public int addVirtual(String storedName) throws ObnoRixException {
		int returnValue = -1;
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    returnValue = archiveEngine.addStreamEntry(storedName);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

		return returnValue;
	}


    /**
  	* Closes the archive.
  	*
  	*/
	public void close() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.closeArchive();
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Sets or retrieves a configuration setting.
  	*
  	*/
	public String config(String configurationString) throws ObnoRixException {
		String returnValue = null;
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    returnValue = archiveEngine.parseLine(configurationString);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

		return returnValue;
	}


    /**
  	* Creates a new archive.
  	*
  	* This method creates a new archive of the given <i>archiveType</i>.
  	*
  	*/
	public void createNew(int archiveType) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.create(archiveType);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Performs an action on the archive.
  	*
  	*/
	public String doAction(String actionID, String parameters) throws ObnoRixException {
		String returnValue = null;
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    returnValue = archiveEngine.lookup(actionID, parameters);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

		return returnValue;
	}


    /**
  	* Opens an archive from a file on local disk.
  	*
  	*/
	public void open(int archiveType, String fileName) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.openFile(archiveType, fileName);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Opens an archive from a byte array.
  	*
  	*/
	public void openBytes(int archiveType, byte[] bytes) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.openBytes(archiveType, bytes);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Opens an archive from a stream
  	*
  	*/
	public void openStream(int archiveType, InputStream stream) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.openStream(archiveType, stream);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Removes files from the archive.
  	*
  	* This method removes the files matching <i>filesMask</i> from the archive.
  	*
  	*/
	public void remove(String filesMask) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.removeMatching(filesMask);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Saves the file to local disk.
  	*
  	* This method saves the file to disk.
  	*
  	*/
	public void save(String archiveFile) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.saveToFile(archiveFile);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Saves the file to a byte array.
  	*
  	* This method saves the file to a byte array.
  	*
  	*/
	public byte[] saveBytes() throws ObnoRixException {
		byte[] returnValue = null;
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    returnValue = archiveEngine.saveToBytes();
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

		return returnValue;
	}


    /**
  	* Saves the file to an output stream.
  	*
  	* This method saves the file to an output stream.
  	*
  	*/
	public void saveStream(OutputStream stream) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.saveToStream(stream);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Updates a local file in the archive.
  	*
  	* This method updates a specified file in the currently opened archive.
  	*
  	*/
	public void updateFile(String fileName, String storedName) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.updateFile(fileName, storedName);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Updates multiple local files in the archive.
  	*
  	* This method updates files matching a given <i>fileMask</i> in the currently opened archive. If the recurse flag is set, subdirectory tree is processed as well.
  	*
  	*/
	public void updateFiles(String fileMask, String basePath, boolean recurse, boolean addNew, boolean compressNewFiles) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.removeFiles(fileMask, basePath, recurse, addNew, compressNewFiles);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


    /**
  	* Updates a virtual entry that matches the mask.
  	*
  	* This method updates virtual entries in the current archive
  	*
  	*/
	public void updateVirtual(String storedName) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				this.checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		    archiveEngine.updateStreamEntry(storedName);
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }

	}


  /**
   * Releases the underlying archive engine.
   */
  public void dispose() throws ObnoRixException {
    // dispose tolerates a null engine and may run more than once, since finalize also calls it.
    try {
      if (archiveEngine != null) {
        archiveEngine.doRelease();
      }
    }
    catch (XmlSecurityException ex) {
      throw new ObnoRixException(ex);
    }
  }

  @Override
  protected void finalize() throws Throwable {
		try {
			// super.finalize runs even when dispose throws.
			dispose();
		}
		finally {
			super.finalize();
		};
  }

  @Override
  public void fireSupercoreIntercept(int op_id, String op_params, Object op_data) {
    // With no listener registered every event is dropped, and out-parameters such as cancel keep
    // the engine's values.
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterSupercoreInterceptEvent e = new ArchivewriterSupercoreInterceptEvent(this);
    e.opId = op_id;
    e.id = op_params;
    e.obj = op_data;
    try {
      // A Throwable from a handler is reported through the listener's error callback and then
      // stored on the engine as the event exception; it is not rethrown here.
      eventListener.supercoreIntercept(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());

      ArchivewriterErrorEvent errEv = new ArchivewriterErrorEvent(this);
      errEv.errorCode = errExc.getErrorCode();
      errEv.description = errExc.getMessage();
      eventListener.error(errEv);

      archiveEngine.setException(errExc);
    }
  }

  @Override
  public void fireAfterCompressFile(String path, long fileSize, int dataSource) {
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterAfterCompressFileEvent e = new ArchivewriterAfterCompressFileEvent(this);
    e.path = path;
    e.fileSize = fileSize;
    e.dataSource = dataSource;
    try {
      eventListener.afterCompressFile(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the AfterCompressFile event handler: " + ex.getMessage());

      ArchivewriterErrorEvent errEv = new ArchivewriterErrorEvent(this);
      errEv.errorCode = errExc.getErrorCode();
      errEv.description = errExc.getMessage();
      eventListener.error(errEv);

      archiveEngine.setException(errExc);
    }
  }

  @Override
  public void fireBeforeCompressFile(String path, long fileSize, int dataSource) {
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterBeforeCompressFileEvent e = new ArchivewriterBeforeCompressFileEvent(this);
    e.path = path;
    e.fileSize = fileSize;
    e.dataSource = dataSource;
    try {
      eventListener.beforeCompressFile(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the BeforeCompressFile event handler: " + ex.getMessage());

      ArchivewriterErrorEvent errEv = new ArchivewriterErrorEvent(this);
      errEv.errorCode = errExc.getErrorCode();
      errEv.description = errExc.getMessage();
      eventListener.error(errEv);

      archiveEngine.setException(errExc);
    }
  }

  @Override
  public void fireDecryptionPasswordNeeded(String passwordTarget, boolean[] cancel) {
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterDecryptionPasswordNeededEvent e = new ArchivewriterDecryptionPasswordNeededEvent(this);
    e.passwordTarget = passwordTarget;
    // The engine's cancel flag is copied in before the handler runs and copied back afterwards,
    // even when the handler threw.
    e.cancel = cancel[0];
    try {
      eventListener.decryptionPasswordNeeded(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the DecryptionPasswordNeeded event handler: " + ex.getMessage());

      ArchivewriterErrorEvent errEv = new ArchivewriterErrorEvent(this);
      errEv.errorCode = errExc.getErrorCode();
      errEv.description = errExc.getMessage();
      eventListener.error(errEv);

      archiveEngine.setException(errExc);
    }
    cancel[0] = e.cancel;
  }

  /**
   * A failure in the error handler itself is only stored on the engine, so error callbacks never
   * recurse.
   */
  public void fireError(int errorCode, String description) {
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterErrorEvent e = new ArchivewriterErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try {
      eventListener.error(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());

      archiveEngine.setException(errExc);
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterNotificationEvent e = new ArchivewriterNotificationEvent(this);
    e.eventID = eventID;
    e.eventParam = eventParam;
    try {
      eventListener.notification(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());

      ArchivewriterErrorEvent errEv = new ArchivewriterErrorEvent(this);
      errEv.errorCode = errExc.getErrorCode();
      errEv.description = errExc.getMessage();
      eventListener.error(errEv);

      archiveEngine.setException(errExc);
    }
  }

  @Override
  public void firePrepareFile(String path, long fileSize, int[] dataSource, String[] localPath, int[] action) {
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterPrepareFileEvent e = new ArchivewriterPrepareFileEvent(this);
    e.path = path;
    e.fileSize = fileSize;
    // Each single-element array is an in/out parameter; the handler may change dataSource,
    // localPath and action, and the engine reads them back.
    e.dataSource = dataSource[0];
    e.localPath = localPath[0];
    e.action = action[0];
    try {
      eventListener.prepareFile(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the PrepareFile event handler: " + ex.getMessage());

      ArchivewriterErrorEvent errEv = new ArchivewriterErrorEvent(this);
      errEv.errorCode = errExc.getErrorCode();
      errEv.description = errExc.getMessage();
      eventListener.error(errEv);

      archiveEngine.setException(errExc);
    }
    // The values are written back after the catch, so a throwing handler still returns whatever it
    // had set before failing.
    dataSource[0] = e.dataSource;
    localPath[0] = e.localPath;
    action[0] = e.action;
  }

  @Override
  public void fireProgress(long processed, long total, long overallProcessed, long overallTotal, boolean[] cancel) {
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterProgressEvent e = new ArchivewriterProgressEvent(this);
    e.processed = processed;
    e.total = total;
    e.overallProcessed = overallProcessed;
    e.overallTotal = overallTotal;
    e.cancel = cancel[0];
    try {
      eventListener.progress(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the Progress event handler: " + ex.getMessage());

      ArchivewriterErrorEvent errEv = new ArchivewriterErrorEvent(this);
      errEv.errorCode = errExc.getErrorCode();
      errEv.description = errExc.getMessage();
      eventListener.error(errEv);

      archiveEngine.setException(errExc);
    }
    cancel[0] = e.cancel;
  }

  @Override
  public void fireRecipientFound(byte[] publicKeyHash, boolean certFound) {
    if (this.eventListener == null) {
      return;
    }

    ArchivewriterRecipientFoundEvent e = new ArchivewriterRecipientFoundEvent(this);
    e.publicKeyHash = publicKeyHash;
    e.certFound = certFound;
    try {
      eventListener.recipientFound(e);
    }
    catch (Throwable ex) {
      XmlSecurityException errExc = new XmlSecurityException(ex, -1, "An unhandled error occurred in the RecipientFound event handler: " + ex.getMessage());

      ArchivewriterErrorEvent errEv = new ArchivewriterErrorEvent(this);
      errEv.errorCode = errExc.getErrorCode();
      errEv.description = errExc.getMessage();
      eventListener.error(errEv);

      archiveEngine.setException(errExc);
    }
  }

  /**
   * Only one listener is kept, and adding a new one silently replaces the previous listener.
   */
  public synchronized void addArchivewriterEventListener(ArchivewriterEventListener listener)
    throws TooManyListenersException {
    eventListener = listener;
  }

  /**
   * The argument is ignored, so any call removes the current listener.
   */
  public synchronized void removeArchivewriterEventListener(ArchivewriterEventListener listener) {
    eventListener = null;
  }

	  
  public void setAbout(String something) {
	  
  }
}
