/*
 * Exposes a symmetric cipher engine to Android code as a component with properties, one-shot,
 * chunked, file and stream operations, and listener events. The constructor stores the runtime
 * license key and Context, hands the key to NeoOuterLayerEndpoint, loads the native library,
 * builds the engine with this object as its event sink, and applies default settings. After that,
 * the getters and setters forward straight to the engine. The engine calls back through the fire
 * methods, which turn each callback into an event object for the single registered listener. The
 * first operation runs a license check. If that check fails while a Context is set, it can show an
 * evaluation dialog instead of throwing.
 */
package obnorix;

import licensing.LicenseChecker;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import app.signing.CipherProcessor;
import app.signing.InterceptEvents;
import app.signing.KeyHolder;
import app.signing.ProgressEvents;
import app.signing.XmlSecurityException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Facade over a CipherProcessor engine; property setters wrap engine XmlSecurityException in
 * ObnoRixException, and every operation checks the license once before delegating.
 */
public class Symmetriccrypto implements InterceptEvents, ProgressEvents, Serializable
{

	public int getBlockSize()
	{
	  return engine.getBlockSize();
	}

	public String getEncryptionAlgorithm()
	{
	  return engine.getAlgorithm();
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) throws ObnoRixException
	{
	  try
	  {
	    engine.setAlgorithm(encryptionAlgorithm);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	private transient String cachedLicense = null;
	/**
	 * Assigned in the constructor and never replaced. Getters and setters use it without a null
	 * check; only dispose tests it for null.
	 */
	private CipherProcessor engine = null;
	/**
	 * Handed to the engine at construction. Nothing in this class synchronizes on it; the listener
	 * methods lock on this instead.
	 */
	private Object lock = null;
	/**
	 * Transient, so a deserialized instance has no listener. Every fire method is then a no-op
	 * until a listener is added.
	 */
	private transient SymmetriccryptoEventListener listener = null;

	/**
	 * Context-only form. With no key given here, a key can still come later from
	 * setRuntimeLicense, or from the machine-key lookup in getRuntimeLicense.
	 */
	public Symmetriccrypto(Context context)
	{
		this(context, null);
	}

	public Symmetriccrypto(String licKey)
	{
		this(null, licKey);
	}

	public Symmetriccrypto()
	{
		this(null, null);
	}

	public Symmetriccrypto(Context context, String licKey)
	{
		// Stored first because checkLicense and getRuntimeLicense read both fields later. A null
		// key is forwarded to the endpoint as it is.
		this.runtimeLicenseKey = licKey;
		this.context = context;

		NeoOuterLayerEndpoint.connectToSupercore();
	  NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);

		try
		{
			// Any exception from loading the native library is swallowed, so construction
			// continues even if loading throws.
			JNIExtractor.loadLib();
		}
		catch (Exception e)
		{
		}

	  try
	  {
	    lock = new Object();
	    engine = new CipherProcessor(this, lock);
	    // defaults below are applied while the engine is flagged as initializing
	    engine.initializing = true;

	    // When the engine class is flagged disabled, the flag is reset to whether the current
	    // thread has a Looper. It stays set on a thread with one, such as the Android main thread,
	    // and is cleared on a plain worker thread.
	    if (CipherProcessor.isDisabled())
	    {
	      CipherProcessor.setDisabled(Looper.myLooper() != null);
	    }
	    // The defaults are AES256 with SHA256, default mode and encodings, PKCS5 padding, no MAC,
	    // payload size 0 and tag size 16. If any setter throws, the catch below swallows the
	    // exception and the remaining defaults are skipped.
	    engine.setAlgorithm("AES256");
	    engine.setFIPSMode(false);
	    engine.setHashAlgorithm("SHA256");
	    engine.setInputEncoding(cetDefault);
	    engine.setMacAlgorithm("");
	    engine.setCipherMode(scmDefault);
	    engine.setOutputEncoding(cetDefault);
	    engine.setPadding(scpPKCS5);
	    engine.setPayloadSize(0);
	    engine.setTagSize(16);
	  }
	  catch (XmlSecurityException ex)
	  {
	  }
	  // Cleared outside the try so the flag drops even when a default was rejected.
	  engine.initializing = false;
	}

	public byte[] getAssociatedData()
	{
	  // No copy is made here on the way out, unlike in the setter.
	  return engine.getAssociatedData();
	}

	public void setAssociatedData(byte[] associatedData) throws ObnoRixException
	{
	  try
	  {
	    // Copies the caller's array before handing it over, so later edits to that array cannot
	    // reach the engine through this call. A null value passes through unchanged.
	    engine.setAssociatedData(associatedData != null ? associatedData.clone() : null);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public boolean isFIPSMode()
	{
	  return engine.isFIPSMode();
	}

	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException
	{
	  try
	  {
	    engine.setFIPSMode(fIPSMode);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public String getHashAlgorithm()
	{
	  return engine.getHashAlgorithm();
	}

	public void setHashAlgorithm(String hashAlgorithm) throws ObnoRixException
	{
	  try
	  {
	    engine.setHashAlgorithm(hashAlgorithm);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public int getInputEncoding()
	{
	  return engine.getInputEncoding();
	}

	public void setInputEncoding(int inputEncoding) throws ObnoRixException
	{
	  try
	  {
	    engine.setInputEncoding(inputEncoding);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public CryptoKey getKey()
	{
	  KeyHolder key = engine.getKey();
	  // Builds a new CryptoKey wrapper on every call, so two calls give distinct objects. A null
	  // engine key yields null.
	  return key != null ? new CryptoKey(key) : null;
	}

	public void setKey(CryptoKey key) throws ObnoRixException
	{
	  try
	  {
	    // Unwraps to the native key. A null argument is passed down as null.
	    engine.setKey(key != null ? key.getNativeKey() : null);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public int getKeySize()
	{
	  return engine.getDefaultKeySize();
	}

	public String getMACAlgorithm()
	{
	  return engine.getMacAlgorithm();
	}

	public void setMACAlgorithm(String mACAlgorithm) throws ObnoRixException
	{
	  try
	  {
	    engine.setMacAlgorithm(mACAlgorithm);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public int getMode()
	{
	  // Returns the numeric mode id, one of the scm constants when it was set through them.
	  return engine.getCipherModeId();
	}

	public void setMode(int mode) throws ObnoRixException
	{
	  try
	  {
	    engine.setCipherMode(mode);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public byte[] getNonce()
	{
	  // Returns whatever array the engine gives, without copying it here.
	  return engine.getNonce();
	}

	public void setNonce(byte[] nonce) throws ObnoRixException
	{
	  try
	  {
	    // The nonce is stored through the engine's setPayload, on a copy of the caller's array. A
	    // null value passes through unchanged.
	    engine.setPayload(nonce != null ? nonce.clone() : null);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public int getOutputEncoding()
	{
	  return engine.getOutputEncoding();
	}

	public void setOutputEncoding(int outputEncoding) throws ObnoRixException
	{
	  try
	  {
	    engine.setOutputEncoding(outputEncoding);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public int getPadding()
	{
	  // Returns the numeric padding id, matching the scp constants.
	  return engine.getPaddingId();
	}

	public void setPadding(int padding) throws ObnoRixException
	{
	  try
	  {
	    engine.setPadding(padding);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public int getPayloadSize()
	{
	  return engine.getPayloadSize();
	}

	public void setPayloadSize(int payloadSize) throws ObnoRixException
	{
	  try
	  {
	    engine.setPayloadSize(payloadSize);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	public boolean isStreamCipher()
	{
	  return engine.isStreamCipher();
	}

	public int getTagSize()
	{
	  return engine.getTagSize();
	}

	public void setTagSize(int tagSize) throws ObnoRixException
	{
	  try
	  {
	    engine.setTagSize(tagSize);
	  }
	  catch (XmlSecurityException ex)
	  {
	    throw new ObnoRixException(ex);
	  }
	}

	/**
	 * A null or empty value means no key has been supplied; getRuntimeLicense then tries the
	 * machine-key lookup.
	 */
	private String runtimeLicenseKey;

	/**
	 * Set after the first successful license check so that later operations skip it. It stays
	 * false when checkLicense throws, so the next operation checks again.
	 */
	private boolean licenseChecked = false;

	/**
	 * Used only to decide on and build the evaluation dialog. The finally block in checkLicense
	 * clears it, so at most one check per instance can show that dialog.
	 */
	private Context context;

		public String getRuntimeLicense()
		{
			if (this.runtimeLicenseKey != null && this.runtimeLicenseKey.length() > 0)
				return this.runtimeLicenseKey;

			try {
				// Falls back to a machine-key lookup with the same 404 and class arguments as
				// checkLicense. Any exception is swallowed and leaves the stored value unchanged.
				runtimeLicenseKey = LicenseChecker.checkMachineKey(
					404,
					Symmetriccrypto.class,
					new int[1]);
			} catch (Exception ex) {
			}

			if (runtimeLicenseKey != null) {
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}

			// Never returns null; a missing key comes back as an empty string.
			return this.runtimeLicenseKey == null? "" : this.runtimeLicenseKey;
		}

		public void setRuntimeLicense(String runtimeLicense)
		{
			// Null and empty input are ignored. Tracing "-": this block stores "-" and forwards
			// it, then the block below sets the key to null and forwards "", so the endpoint ends
			// up holding "" rather than "-".
			if (runtimeLicense != null && runtimeLicense.length() > 0)
			{
				this.runtimeLicenseKey = runtimeLicense;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}

			// "-" clears the stored key
			if ("-".equals(runtimeLicense))
			{
				this.runtimeLicenseKey = null;
				NeoOuterLayerEndpoint.setRtk("");
			}
		}

		private void checkLicense()
		{
			try {
				// Validates the stored key, possibly null, against the same 404 and class
				// arguments that the machine-key lookup uses.
				LicenseChecker.checkRuntimeKey(404,
																Symmetriccrypto.class,
																this.runtimeLicenseKey);
			} 
			catch (RuntimeException ex) 
			{
				Log.e("ObnoRix 2022", ex.getMessage());

				// Without a Context no dialog can be built, so the failure is rethrown to the
				// calling operation unwrapped.
				if (this.context == null)
					throw ex;

				// Messages carrying code N or code O are rethrown even when a Context is set.
				// Every other failure falls through to the evaluation dialog.
				if (ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O") )
					throw ex;
			
				String err = "";
				err += "ObnoRix 2022 (Symmetriccrypto component).\r\n";
				err += "This application uses an evaluation version of the component. " +
						"You may test it for a period of 30 days as specified in the " + 
						"Licensing Agreement."  +
						"  Further use requires a license.  For more information, " +
						"please visit www.vendor.example.";

				showMessage(err);
				licenseChecked = true;
			} 
			finally 
			{
				// Always runs, so the Context is dropped after the first check whether it passed,
				// showed the dialog or threw. A later failing check then rethrows at the Context
				// test.
				this.context = null;
			}
		}

		private void showMessage(String message)
		{
			// The Handler created below needs a Looper on this thread, so a thread without one
			// gets a Looper prepared here; it is run further down until OK is pressed.
			boolean mustLoop = (Looper.myLooper() == null);

			if (mustLoop)
				Looper.prepare();

			final android.app.AlertDialog.Builder
				builder = new android.app.AlertDialog.Builder(context);
			// Created after Looper.prepare, so it binds to this thread's Looper.
			final android.os.Handler handler = new android.os.Handler();

			final boolean _mustLoop = mustLoop;

			final android.content.DialogInterface.OnClickListener
				clickListener = new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface arg0, int arg1) {
						// Quitting ends the Looper.loop call below and lets showMessage return.
						if (_mustLoop) {
							Looper.myLooper().quit();
						}
					}
				};

			// Not cancelable, so only the OK button dismisses the dialog and, on a prepared
			// thread, ends the loop.
			builder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", clickListener);

			if (mustLoop) {
				// The show call is posted rather than made directly, so that it runs inside the
				// loop started next.
				handler.post(new Runnable() {
					public void run() {
						builder.show();
					}
				});

				// Blocks this thread until the OK handler quits the Looper.
				Looper.loop();

				Log.d("SSL", "Out of looper!");
			}
			else {
				// A thread that already had a Looper shows the dialog and returns at once without
				// waiting.
				builder.show();
			}
		}

	  public String getAbout()
	  {
	    return AboutPropertyEditor.getAboutText();
	  }

	  public void setAbout(String a)
	  {
	  }

		public String config(String configurationString) throws ObnoRixException
	  {
	    try
	    {
				// If checkLicense throws, its RuntimeException leaves this method unwrapped,
				// because only XmlSecurityException is caught, and licenseChecked stays false.
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					// The key is forwarded again after the check because setRuntimeLicense or
					// getRuntimeLicense may have changed it since construction.
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      // Hands the configuration line to the engine's parseLine and returns that method's
	      // string result.
	      return engine.parseLine(configurationString);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public byte[] decrypt(byte[] input) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      // Decrypts the whole buffer in one engine call.
	      return engine.decryptBytes(input);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public void decryptFile(String inputFile, String outputFile) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      // The engine works on the two files by path.
	      engine.decryptFile(inputFile, outputFile);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public byte[] decryptFinal() throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      // Paired with decryptInit and decryptUpdate, which forward to the engine's
	      // beginDecryption and decryptChunk.
	      return engine.finishDecryption();
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public void decryptInit() throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      engine.beginDecryption();
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public void decryptStream(InputStream input, OutputStream output) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      // The engine reads from input and writes to output; the streams are not closed here.
	      engine.decryptStream(input, output);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public byte[] decryptUpdate(byte[] input) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      return engine.decryptChunk(input);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public String doAction(String actionId, String actionParams) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      // Passes the action id and its parameters to the engine's lookup and returns that
	      // method's string result.
	      return engine.lookup(actionId, actionParams);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public byte[] encrypt(byte[] input) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      // Encrypts the whole buffer in one engine call.
	      return engine.encryptBytes(input);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public void encryptFile(String inputFile, String outputFile) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      engine.encryptFile(inputFile, outputFile);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public byte[] encryptFinal() throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      // Paired with encryptInit and encryptUpdate, which forward to the engine's
	      // beginEncryption and encryptChunk.
	      return engine.finishEncryption();
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public void encryptInit() throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      engine.beginEncryption();
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public void encryptStream(InputStream input, OutputStream output) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      engine.encryptStream(input, output);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

		public byte[] encryptUpdate(byte[] input) throws ObnoRixException
	  {
	    try
	    {
				if (! licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
				}


	      return engine.encryptChunk(input);
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

	  public void dispose() throws ObnoRixException
	  {
	    try
	    {
	      // The null check lets dispose run on an instance whose engine was never assigned.
	      if (engine != null)
	      {
	        engine.doRelease();
	      }
	    }
	    catch (XmlSecurityException ex)
	    {
	      throw new ObnoRixException(ex);
	    }
	  }

	  @Override
	  protected void finalize() throws Throwable
	  {
	    try
	    {
	      // Releases the engine during finalization. super.finalize still runs if the release
	      // throws.
	      dispose();
	    }
	    finally
	    {
	      super.finalize();
	    }
	  }

	  @Override
	  public void fireSupercoreIntercept(int opId, String id, Object obj)
	  {
	    // With no listener, the engine's callback is dropped.
	    if (listener != null)
	    {
	      SymmetriccryptoSupercoreInterceptEvent e =
	          new SymmetriccryptoSupercoreInterceptEvent(this);
	      e.opId = opId;
	      e.id = id;
	      e.obj = obj;
	      try
	      {
	        listener.supercoreIntercept(e);
	      }
	      catch (Throwable t)
	      {
	        // A handler failure becomes an XmlSecurityException with code -1. It is offered to the
	        // listener's error handler and then reported to the engine.
	        XmlSecurityException ex2 = new XmlSecurityException(t, -1,
	            "An unhandled error occurred in the SupercoreIntercept event handler: "
	            + t.getMessage());
	        SymmetriccryptoErrorEvent e2 = new SymmetriccryptoErrorEvent(this);
	        e2.errorCode = ex2.getErrorCode();
	        e2.description = ex2.getMessage();
	        listener.error(e2);
	        engine.reportException(ex2);
	      }
	    }
	  }

	  public void fireError(int errorCode, String description)
	  {
	    if (listener != null)
	    {
	      SymmetriccryptoErrorEvent e = new SymmetriccryptoErrorEvent(this);
	      e.errorCode = errorCode;
	      e.description = description;
	      try
	      {
	        listener.error(e);
	      }
	      catch (Throwable t)
	      {
	        // Unlike the other fire methods, this one sends a failure only to the engine, since
	        // calling error again would re-enter the handler that just threw.
	        XmlSecurityException ex = new XmlSecurityException(t, -1,
	            "An unhandled error occurred in the Error event handler: "
	            + t.getMessage());
	        engine.reportException(ex);
	      }
	    }
	  }

	  public void fireNotification(String eventID, String eventParam)
	  {
	    if (listener != null)
	    {
	      SymmetriccryptoNotificationEvent e =
	          new SymmetriccryptoNotificationEvent(this);
	      e.eventID = eventID;
	      e.eventParam = eventParam;
	      try
	      {
	        listener.notification(e);
	      }
	      catch (Throwable t)
	      {
	        XmlSecurityException ex2 = new XmlSecurityException(t, -1,
	            "An unhandled error occurred in the Notification event handler: "
	            + t.getMessage());
	        SymmetriccryptoErrorEvent e2 = new SymmetriccryptoErrorEvent(this);
	        e2.errorCode = ex2.getErrorCode();
	        e2.description = ex2.getMessage();
	        listener.error(e2);
	        engine.reportException(ex2);
	      }
	    }
	  }

	  @Override
	  public void fireProgress(long total, long current, boolean[] cancel)
	  {
	    if (listener != null)
	    {
	      SymmetriccryptoProgressEvent e = new SymmetriccryptoProgressEvent(this);
	      e.total = total;
	      e.current = current;
	      // The engine's current cancel request is copied in so the handler can read and change
	      // it.
	      e.cancel = cancel[0];
	      try
	      {
	        listener.progress(e);
	      }
	      catch (Throwable t)
	      {
	        XmlSecurityException ex = new XmlSecurityException(t, -1,
	            "An unhandled error occurred in the Progress event handler: "
	            + t.getMessage());
	        SymmetriccryptoErrorEvent e2 = new SymmetriccryptoErrorEvent(this);
	        e2.errorCode = ex.getErrorCode();
	        e2.description = ex.getMessage();
	        listener.error(e2);
	        engine.reportException(ex);
	      }
	      // Written back after the handler, even one that threw. For example, an array holding
	      // false and a handler that sets e.cancel to true leave cancel[0] true.
	      cancel[0] = e.cancel;
	    }
	  }

	  public synchronized void addSymmetriccryptoEventListener(
	      SymmetriccryptoEventListener listener)
	      throws java.util.TooManyListenersException
	  {
	    // Holds a single listener: adding B after A replaces A. The declared
	    // TooManyListenersException is never thrown here.
	    this.listener = listener;
	  }

	  public synchronized void removeSymmetriccryptoEventListener(
	      SymmetriccryptoEventListener listener)
	  {
	    // Clears the listener whatever argument is passed, including one that was never added.
	    this.listener = null;
	  }

	  /**
	   * Encoding ids; the constructor sets cetDefault for both input and output.
	   */
	  public final static int cetDefault = 0;
	  public final static int cetBinary = 1;
	  public final static int cetBase64 = 2;
	  public final static int cetCompact = 3;
	  public final static int cetJSON = 4;

	  /**
	   * Cipher mode ids for setMode; the constructor sets scmDefault.
	   */
	  public final static int scmDefault = 0;
	  public final static int scmECB = 1;
	  public final static int scmCBC = 2;
	  public final static int scmCTR = 3;
	  public final static int scmCFB8 = 4;
	  public final static int scmGCM = 5;
	  public final static int scmCCM = 6;
	  public final static int scmPoly1305 = 7;

	  /**
	   * Padding ids for setPadding; the constructor sets scpPKCS5.
	   */
	  public final static int scpNone = 0;
	  public final static int scpPKCS5 = 1;
	  public final static int scpANSIX923 = 2;
}
