/*
 * Exposes certificate, request and key operations over a core engine object and its native
 * library, and relays the core's events to one listener. The constructor connects the endpoint,
 * hands it the runtime key, loads the library and builds the core with this instance as its event
 * target; the fire methods are the callbacks the core can call. Each operation runs the license
 * gate until evaluationShown is set, then forwards to a core method that often has a different
 * name. The gate and the evaluation dialog share the context and evaluationShown fields, and the
 * first license check always clears context. Getters wrap the core's objects in new public
 * wrappers, and null stays null.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.CertificateManager;
import app.signing.CertRequest;
import app.signing.FileEntry;
import app.signing.XmlSecurityException;
import app.signing.ExternalSignPasswordListener;
import app.signing.InterceptEvents;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Certificatemanager implements InterceptEvents, ExternalSignPasswordListener, Serializable {

  private transient String cachedKey = null;
	/**
	 * The engine that every operation forwards to. It is built in the constructor and released by
	 * dispose.
	 */
	private CertificateManager core;
  /**
   * Created new in the constructor and passed to the core with this instance. Nothing in this
   * class synchronizes on it.
   */
  private Object lock;
	/**
	 * Holds only one listener. It is transient, so a deserialized instance has no listener until
	 * one is added.
	 */
	private transient CertificatemanagerEventListener listener;
	/**
	 * Null or empty means no key was supplied. In that case getRuntimeLicense falls back to a
	 * machine-key lookup.
	 */
	private String runtimeLicense;
	/**
	 * Stays false until a license check returns, either because it passed or because the
	 * evaluation dialog was shown. While it is false, every operation checks the license first.
	 */
	private boolean evaluationShown;
	/**
	 * Read only when building the evaluation dialog and when deciding whether a license failure is
	 * shown or thrown.
	 */
	private Context context;

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Ignores its argument, because getAbout always returns fixed text.
   */
  public void setAbout(String about) {
  }

	/**
	 * Every constructor delegates to the two-argument form. A null context means license failures
	 * are thrown instead of shown.
	 */
	public Certificatemanager () {
    this(null, null);
	}

  public Certificatemanager (Context context) {
    this(context, null);
  }

  public Certificatemanager (String runtimeLicense) {
    this(null, runtimeLicense);
  }

	public Certificatemanager (Context context, String runtimeLicense) {
		core = null;
    lock = null;
		listener = null;
		evaluationShown = false;

    this.runtimeLicense = runtimeLicense;
    this.context = context;
    // The endpoint is connected and given the key before the core exists, so it starts with
    // whatever key was passed, null included.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

    // A failure to load the library is swallowed, and construction goes on.
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {
    }

		try {
      lock = new Object();
			core = new CertificateManager(this, lock);
      // The flag is raised only while the core is configured. It is lowered after the try block
      // whether or not setup threw XmlSecurityException.
      core.initializing = true;
      // When disabled is set, the disabled flag is reset to whether the calling thread has a
      // Looper: true on a Looper thread, false otherwise.
      if(CertificateManager.isDisabled()) CertificateManager.setDisabled(Looper.myLooper() != null);
      // Every instance starts with FIPS mode off until setFIPSMode changes it.
      core.setFIPSMode(false);
		} catch (XmlSecurityException e) {
		}
    core.initializing = false;
	}

  public Certificate getCACertificate() {
    CertificateWrapper cer = core.getCaCertificate();
    return (cer != null) ? new Certificate(cer) : null;
  }

  /**
   * Passing null clears the CA certificate on the core. Core errors are rethrown as
   * ObnoRixException.
   */
  public void setCACertificate(Certificate cert) throws ObnoRixException {
    try {
      core.setCaCertificate((cert != null) ? cert.getImpl() : null);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public Certificate getCertificate() {
    CertificateWrapper cer = core.getCertificate();
    return (cer != null) ? new Certificate(cer) : null;
  }

  public void setCertificate(Certificate cert) throws ObnoRixException {
    try {
      core.setCertificate((cert != null) ? cert.getImpl() : null);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public CertificateRequest getCertificateRequest() {
    CertRequest req = core.getCertificateRequest();
    return (req != null) ? new CertificateRequest(req) : null;
  }

  public void setCertificateRequest(CertificateRequest req) throws ObnoRixException {
    try {
      core.setCertificateRequest((req != null) ? req.getImpl() : null);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  /**
   * Wraps the core's remote-signing entry as the external crypto view, or returns null if the core
   * has none.
   */
  public ExternalCrypto getExternalCrypto() {
    FileEntry fe = core.getRemoteSigning();
    return (fe != null) ? new ExternalCrypto(fe) : null;
  }

  
  public boolean isFIPSMode() {
    return core.isFIPSMode();
  }

  public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
    try {
      core.setFIPSMode(fipsMode);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

	/**
	 * Returns a stored non-empty key unchanged. Otherwise it looks up a machine key and, if one
	 * comes back, stores it and pushes it to the endpoint.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && (runtimeLicense.length() > 0)) {
			return runtimeLicense;

		} else {
			  try {
				    // If the lookup throws, runtimeLicense keeps its earlier value. For example,
				    // an empty string stays empty, is pushed to the endpoint and is returned.
				    runtimeLicense = LicenseChecker.checkMachineKey(260, Certificatemanager.class, new int[1]);
				   } catch (Exception e) {
				   }
      if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      // Callers always get a String, never null.
      return (runtimeLicense == null) ? "" : runtimeLicense;
		}
	}

	/**
	 * Null and empty keys are ignored. The exact value "-" is first stored like any key, then
	 * cleared to null, and an empty key is sent to the endpoint.
	 */
	public void setRuntimeLicense(String rtkey) {
		if (rtkey != null && rtkey.length() > 0) {
			runtimeLicense = rtkey;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
    if ("-".equals(rtkey)) {
    	runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");}
	}

  /**
   * The check is decided by the runtime key and this class. A failure either propagates or, when
   * there is a context, becomes the evaluation notice. Example: an instance with a context whose
   * first check fails with code N rethrows, leaves evaluationShown false and loses its context, so
   * the next operation's check rethrows too.
   */
  private void checkLicense()  {
  	try {
  		LicenseChecker.checkRuntimeKey(260, Certificatemanager.class, runtimeLicense);
		} catch (RuntimeException e) {
    	// Logged before deciding, so even failures that are rethrown leave a log entry.
    	Log.e("ObnoRix 2022", e.getMessage());
    	// Without a context, or for codes N and O, the failure is rethrown; otherwise an evaluation notice is shown.
    	if (context != null) {
    		if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) throw e;
        showEvaluationDialog("ObnoRix 2022 (Certificatemanager component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " +
            "please visit www.vendor.example.");
        evaluationShown = true;
    	} else {
    		throw e;
    	}
		} finally {
      // Runs on every outcome, so only the first failing check can ever show the dialog.
      context = null;
    }

 	}
  /**
   * On a thread with no Looper, prepares one, posts the show call to it and blocks in Looper.loop
   * until OK quits that Looper. On a thread that already has a Looper, it shows the dialog and
   * returns at once.
   */
  private void showEvaluationDialog(final String evalMessage) {
    // True when the calling thread has no Looper yet.
    boolean isMainLooper = Looper.myLooper() == null;
    if (isMainLooper) Looper.prepare();
    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    // Created after prepare, so the handler binds to this thread's Looper and the posted show runs
    // inside loop.
    final Handler handler = new Handler();
    // The copy the OK listener reads, so that it quits only a Looper prepared here.
    final boolean needsToQuit = isMainLooper;
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            dialog.cancel();
            if (needsToQuit) Looper.myLooper().quit();
        }
    };
    // Not cancelable, so pressing OK is the only way to close it and, on the prepared path, the
    // only thing that ends loop.
    alertDialogBuilder.setMessage(evalMessage)
       .setCancelable(false)
       .setPositiveButton("OK", dialogClickListener);
    if (isMainLooper) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                alertDialogBuilder.show();}});
        // Blocks the calling operation until the user presses OK.
        Looper.loop();
        Log.d("SSL", "Out of looper!");
    } else {
        alertDialogBuilder.show();
    }
  }

	/**
	 * Every public operation follows this pattern: a one-time license check, then the key is
	 * pushed to the endpoint again, then the core call. Core errors come back as
	 * ObnoRixException, and a failed license check escapes as a RuntimeException.
	 */
	public String config(String configurationString) throws ObnoRixException {
		String r = "";
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The configuration string goes to core.parseLine, and its reply is returned unchanged.
      r = core.parseLine(configurationString);
      return r;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
	}

  
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		String r = "";
    try {
      if (!evaluationShown ) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Action id and parameters go to core.lookup, and its string is returned unchanged.
      r = core.lookup(actionID, actionParams);
      return r;
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
	}
  
public void download(String message)  throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Hands the message to core.ignoreMessage, the same core call that generateAsyncEnd makes.
      core.ignoreMessage(message);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
}

  public byte[] exportCert(String alias, int format, boolean replace)  throws ObnoRixException {
    byte[] data = null;
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the bytes from core.saveCertificate, whatever alias and format produce.
      data = core.saveCertificate(alias, format, replace);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
    return data;
  }

  
  public byte[] exportCSR(int format)  throws ObnoRixException {
    byte[] data = null;
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      data = core.saveRequest(format);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
    return data;
  }

  
  public byte[] exportKey(String alias, int format)  throws ObnoRixException {
    byte[] data = null;
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      data = core.saveKey(alias, format);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
    return data;
  }

  
  public void exportKeyToFile(String alias, String fileName, int format) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Despite the method name, this calls the core's certificate file save with the alias, file
      // name and format.
      core.saveCertificateToFileStream(alias, fileName, format);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
  
  public void exportKeyToStream(OutputStream stream, String fileName, int format) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The stream and the file name are both passed through to the core.
      core.saveCertificateToStream(stream, fileName, format);

    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void exportToFile(String actionID, String fileName, int format, boolean replace) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The file form of exportToStream: the same arguments except a file name in place of a
      // stream.
      core.exportCertificateToFile(actionID, fileName, format, replace);

    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void exportToStream(OutputStream stream, String actionID, int format, boolean replace) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.exportCertificateToStream(stream, actionID, format, replace);

    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void generate(int asymAlgorithm)  throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Blocks until core.startGeneration returns. The algorithm number is passed on without being
      // checked here.
      core.startGeneration(asymAlgorithm);

      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public String generateAsyncBegin(int asymAlgorithm)  throws ObnoRixException {
    String result;
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the string core.describeCode gives for the algorithm number.
      result = core.describeCode(asymAlgorithm);


    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
    return result;
  }

  public void generateAsyncEnd(String callId)  throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Passes callId to core.ignoreMessage, the same core call that download makes.
      core.ignoreMessage(callId);


    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }
// generateCSR(int)
  public void generateCSR(int format)  throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The format goes to core.generateRequest as given, with no check in this wrapper.
      core.generateRequest(format);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void generateExternal(boolean isRoot, byte[] param, String name)  throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // All three arguments are forwarded to core.generate unchanged.
      core.generate(isRoot, param, name);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public byte[] getExtensionData(String oid)  throws ObnoRixException {
    byte[] data = null;
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the core's raw value bytes for the extension identified by oid.
      data = core.getExtensionValue(oid);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
    return data;
  }

  
  public int getExtensionState(String oid)  throws ObnoRixException {
    int status = 0;
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The default 0 is never returned when the core throws, because the exception escapes first.
      status = core.getExtensionCriticality(oid);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
    return status;
  }

  public void getSampleCert(String eboxFile, String alias)  throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Forwards the file and alias to core.generateSampleCertificate and returns nothing.
      core.generateSampleCertificate(eboxFile, alias);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void importCert(byte[] buf, String alias) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The bytes and alias are loaded through core.load.
      core.load(buf, alias);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public void importFromFile(String certFile, String actionID) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The file and stream imports both use the overloaded core.loadCertificate with the same
      // actionID meaning.
      core.loadCertificate(certFile, actionID);

    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public void importFromObject(Object cert) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The parameter is untyped and goes straight to core.setX509Certificate.
      core.setX509Certificate(cert);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public void importFromStream(InputStream certStream, String actionID) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      core.loadCertificate(certStream, actionID);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public void importKey(byte[] buf, String alias) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Forwards to core.exportCertificate with the buffer and alias.
      core.exportCertificate(buf, alias);
      
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public void importKeyFromFile(String certFile, String actionID) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Forwards the file and actionID to core.exportCertificateFile.
      core.exportCertificateFile(certFile, actionID);

    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public void importKeyFromStream(InputStream certStream, String actionID) throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The stream form of the key import, forwarded to core.importKeyFromStream.
      core.importKeyFromStream(certStream, actionID);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public String listExtensions()  throws ObnoRixException {
    String res;
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the core's extension listing string unchanged.
      res = core.listExtensions();
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
    return res;
  }

  
  public void setExtensionData(String oid, byte[] data)  throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Sets the value bytes for the oid. setExtensionState controls criticality separately.
      core.setExtensionValue(oid, data);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public void setExtensionState(String oid, int state)  throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The int state is passed to core.setExtensionCritical as it is.
      core.setExtensionCritical(oid, state);
    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  public void update() throws ObnoRixException {
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Applies pending changes through core.updateCertificate and returns nothing.
      core.updateCertificate();

    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
  }

  
  public int validate() throws ObnoRixException {
    int res = 0;
    try {
      if (!evaluationShown) {
        checkLicense();
        evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Returns the core's validation result code unchanged.
      res = core.validateCertificate();

    } catch (XmlSecurityException e) {
      throw new ObnoRixException(e);
    }
    return res;
  }

	/**
	 * Release is skipped when core is null. core is not cleared afterwards, so each call,
	 * including the one from finalize, calls doRelease again.
	 */
	public void dispose() throws ObnoRixException {
    try {
      if (core != null) core.doRelease();
    } catch (XmlSecurityException e) {
    throw new ObnoRixException(e);
    }
	}

	/**
	 * super.finalize runs even if dispose throws.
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
	 * Does nothing without a listener. A handler failure is wrapped with code -1, reported through
	 * the listener's error callback and then stored on the core with setException.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (listener != null) {
			CertificatemanagerSupercoreInterceptEvent e = new CertificatemanagerSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try {
				listener.supercoreIntercept(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
				CertificatemanagerErrorEvent ee = new CertificatemanagerErrorEvent(this);
				ee.errorCode = ex.getErrorCode();
				ee.description = ex.getMessage();
				listener.error(ee);
				core.setException(ex);
			}
		}
	}

	/**
	 * A failing error handler is not reported to itself again. Its failure is only stored on the
	 * core, because otherwise the same handler would be called again.
	 */
	public void fireError(int errorCode, String description) {
		if (listener != null) {
			CertificatemanagerErrorEvent e = new CertificatemanagerErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				listener.error(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Error event handler: " + t.getMessage());
				core.setException(ex);
			}
		}
	}

	/**
	 * signedData must hold at least one slot when a listener is set. Slot 0 seeds the event, and
	 * afterwards it takes the handler's value.
	 */
	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm,  String pars, String data, String[] signedData) {
		if (listener != null) {
			CertificatemanagerExternalSignEvent e = new CertificatemanagerExternalSignEvent(this);
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedData[0];
			try {
				listener.externalSign(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
				CertificatemanagerErrorEvent ee = new CertificatemanagerErrorEvent(this);
				ee.errorCode = ex.getErrorCode();
				ee.description = ex.getMessage();
				listener.error(ee);
				core.setException(ex);
			}
			// Written back even after a handler failure, so whatever the handler set before
			// throwing is kept.
			signedData[0] = e.signedData;
		}
	}

	public void fireNotification(String EventID, String EventParam) {
		if (listener != null) {
			CertificatemanagerNotificationEvent e = new CertificatemanagerNotificationEvent(this);
			e.eventID = EventID;
			e.eventParam = EventParam;
			try {
				listener.notification(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
				CertificatemanagerErrorEvent ee = new CertificatemanagerErrorEvent(this);
				ee.errorCode = ex.getErrorCode();
				ee.description = ex.getMessage();
				listener.error(ee);
				core.setException(ex);
			}
		}
	}

	/**
	 * Both arrays are one-slot in/out values. Example: password[0] null and cancel[0] false, and
	 * the handler sets the password to "x", so password[0] becomes "x" and cancel[0] stays false.
	 * Without a listener both arrays are left untouched.
	 */
	@Override
	public void firePasswordNeeded(String[] password, boolean[] cancel) {
		if (listener != null) {
			CertificatemanagerPasswordNeededEvent e = new CertificatemanagerPasswordNeededEvent(this);
			e.password = password[0];
			e.cancel = cancel[0];
			try {
				listener.passwordNeeded(e);
			} catch (Throwable t) {
				XmlSecurityException ex = new XmlSecurityException(t, -1, "An unhandled error occurred in the PasswordNeeded event handler: " + t.getMessage());
				CertificatemanagerErrorEvent ee = new CertificatemanagerErrorEvent(this);
				ee.errorCode = ex.getErrorCode();
				ee.description = ex.getMessage();
				listener.error(ee);
				core.setException(ex);
			}
			password[0] = e.password;
			cancel[0] = e.cancel;
		}
	}

	/**
	 * Replaces any earlier listener. The declared exception is never thrown here.
	 */
	public synchronized void addCertificatemanagerEventListener(CertificatemanagerEventListener listener) throws TooManyListenersException {
		this.listener = listener;
	}

	/**
	 * Clears the listener whatever is passed, even if it is not the one registered.
	 */
	public synchronized void removeCertificatemanagerEventListener(CertificatemanagerEventListener listener) {
		this.listener = null;
	}
}
