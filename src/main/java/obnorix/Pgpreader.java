/*
 * Wraps a PgpDecryptor, forwarding nearly every property to it and turning each
 * XmlSecurityException into an ObnoRixException. The four operations (config, decryptAndVerify,
 * doAction, verifyDetached) first run a one-time license validation, gated by evaluationShown, and
 * then delegate. The decryptor is given this object as its callback target and calls back through
 * the fire* methods. Each fire* method copies its arguments into a new event object and passes it
 * to the single registered listener. It then writes any fields the handler may change back into
 * the one-element arrays it was given, so the decryptor sees the handler's answers.
 */
package obnorix;

import licensing.LicenseChecker;

import app.signing.ArchiveEventListener;
import app.signing.FileEntry;
import app.signing.InterceptEvents;
import app.signing.NamedItemList;
import app.signing.PgpDecryptor;
import app.signing.XmlSecurityException;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

public class Pgpreader implements ArchiveEventListener, InterceptEvents, Serializable{

	private transient String scratchText = null;
	private PgpDecryptor supercore = null;
	/**
	 * Handed to the decryptor at construction; this class never locks on it itself.
	 */
	private Object lock = null;

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	/**
	 * The value is ignored; getAbout always returns the text from AboutPropertyEditor.
	 */
	public void setAbout(String about) {
		return;
	}


																						public Pgpreader() { this((Context) null, (String) null); }
																						public Pgpreader(Context context) { this(context, (String) null); }
																						public Pgpreader(String licstr) { this(null, licstr); }
																						/**
																						 * The license string and context are stored first,
																						 * and NeoOuterLayerEndpoint is connected and given
																						 * the license, which may be null here. A failure
																						 * from JNIExtractor.loadLib is swallowed, so
																						 * construction continues even if that load fails.
																						 */
																						public Pgpreader(Context context, String licstr) {
																							license = licstr;
																							this.context = context; 
																							NeoOuterLayerEndpoint.connectToSupercore();
																							NeoOuterLayerEndpoint.setRtk(license);
																							try {
																								JNIExtractor.loadLib();
																							} catch (Exception e) {}
																							try {
		lock = new Object();
		// The decryptor receives this instance for its fire* callbacks, along with the shared lock
		// object.
		supercore = new PgpDecryptor(this, lock);
		supercore.initializing = true;
		// This only runs when the flag is already set, and it then re-sets the flag from whether
		// the current thread has a Looper. Example: a background thread with no Looper while
		// isDisabled() is true gives setDisabled(false).
		if (PgpDecryptor.isDisabled())
			PgpDecryptor.setDisabled((Looper.myLooper() == null) ? false : true);
		// Every string property is reset to "" while initializing is true. An XmlSecurityException
		// from any of these setters is caught and ignored, which skips the setters after it.
		supercore.setDataFileName("");
		supercore.setFIPSMode(false);
		supercore.setInputFileName("");
		supercore.setKeyPassphrase("");
		supercore.setOutputFileName("");
		supercore.setPassphrase("");
		supercore.setPassword("");
																							} catch (XmlSecurityException ex) { }
																							// This sits after the try/catch, so initializing is
																							// cleared whether or not one of the setters threw.
																							supercore.initializing = false;
																						}
																						private String license;
																						/**
																						 * Used only as the owner of the evaluation dialog;
																						 * validateLicense sets it to null after its first
																						 * run.
																						 */
																						private Context context;

	/**
	 * Returns the decryptor's isEncrypted value.
	 */
	public boolean isArmored() { return supercore.isEncrypted();  }



	public boolean isCompressed() { return supercore.isCompressed();  }



	public byte[] getDataBytes() { return supercore.getDataBytes();  }
	/**
	 * The array is cloned, so later changes by the caller do not reach the decryptor; null is
	 * passed through as null.
	 */
	public void setDataBytes(byte[] value) throws ObnoRixException { try { supercore.setDataBytes((value != null) ? value.clone() : null); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public String getDataFile() { return supercore.getDataFileName();  }
	public void setDataFile(String value) throws ObnoRixException { try { supercore.setDataFileName(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public InputStream getDataStream() { return supercore.getDataStream();  }
	public void setDataStream(InputStream value) throws ObnoRixException { try { supercore.setDataStream(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	/**
	 * A new PGPKeyList is built around the decryptor's selected secret keys on every call.
	 */
	public PGPKeyList getDecryptingKeys() { 
		NamedItemList l = supercore.getSelectedSecretKeys();
		return new PGPKeyList(l, false);
	}

	/**
	 * The wrapper's backing list is handed over directly, so it must be a NamedItemList or the
	 * cast throws. A null argument passes null to the decryptor.
	 */
	public void setDecryptingKeys(PGPKeyList value) { 
		NamedItemList l = null; 
		if (value != null) { 
			l = (NamedItemList) value.getBackingList(); 
		} 
		supercore.setSelectedSecretKeys(l); 
	}


	/**
	 * Returns null when the decryptor has no details; otherwise a new ExternalCrypto wraps them on
	 * each call.
	 */
	public ExternalCrypto getExternalCrypto() { 
		FileEntry e = supercore.getDetails();
		if (e != null)
			return new ExternalCrypto(e);
		return null;
	}


	public boolean isFIPSMode() { return supercore.isFIPSMode();  }
	public void setFIPSMode(boolean value) throws ObnoRixException { try { supercore.setFIPSMode(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public byte[] getInputBytes() { return supercore.getInputData();  }
	/**
	 * This is cloned like setDataBytes, so the decryptor keeps its own copy.
	 */
	public void setInputBytes(byte[] value) throws ObnoRixException { try { supercore.setInputData((value != null) ? value.clone() : null); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public String getInputFile() { return supercore.getInputFileName();  }
	public void setInputFile(String value) throws ObnoRixException { try { supercore.setInputFileName(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public InputStream getInputStream() { return supercore.getInputStream();  }
	public void setInputStream(InputStream value) throws ObnoRixException { try { supercore.setInputStream(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public String getKeyPassphrase() { return supercore.getKeyPassphrase();  }
	public void setKeyPassphrase(String value) throws ObnoRixException { try { supercore.setKeyPassphrase(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public byte[] getOutputBytes() { return supercore.getOutputData();  }


	public String getOutputFile() { return supercore.getOutputFileName();  }
	public void setOutputFile(String value) throws ObnoRixException { try { supercore.setOutputFileName(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public OutputStream getOutputStream() { return supercore.getOutputStream();  }
	public void setOutputStream(OutputStream value) throws ObnoRixException { try { supercore.setOutputStream(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public String getPassphrase() { return supercore.getPassphrase();  }
	public void setPassphrase(String value) throws ObnoRixException { try { supercore.setPassphrase(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	public long getProcessedLength() { return supercore.getProcessedLength();  }



	/**
	 * The profile is stored in the decryptor's password property.
	 */
	public String getProfile() { return supercore.getPassword();  }
	public void setProfile(String value) throws ObnoRixException { try { supercore.setPassword(value); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);}  }


	/**
	 * A new wrapper is built on each call and constructed with flag true, unlike the key lists.
	 */
	public PGPSignatureList getSignatures() { return new PGPSignatureList(supercore.getSignatures(), true);  }



	public PGPKeyList getVerifyingKeys() { 
		NamedItemList l = supercore.getSelectedPublicKeys();
		return new PGPKeyList(l, false);
	}

	public void setVerifyingKeys(PGPKeyList value) { 
		NamedItemList l = null; 
		if (value != null) { 
			l = (NamedItemList) value.getBackingList(); 
		} 
		supercore.setSelectedPublicKeys(l); 
	}


	/**
	 * A non-empty stored license is returned as is. Otherwise checkMachineKey is tried, and any
	 * exception from it is ignored, leaving license unchanged. A non-null result is pushed to
	 * NeoOuterLayerEndpoint. Example: license null and the check throws gives "" with nothing
	 * pushed.
	 */
	public String getRuntimeLicense() {
		if (license != null && license.length() > 0)
			return license;
		try {
			int[] mid = {0};
		  	license = LicenseChecker.checkMachineKey(517, Pgpreader.class, mid);
		} catch (Exception e) {
		}
		if (license != null)
			NeoOuterLayerEndpoint.setRtk(license);
		return (license == null) ? "" : license;
	}

	/**
	 * A null or empty value is ignored. Any other value is stored and pushed. "-" is first stored
	 * like any value and then reset, so the net result is license null and an empty key pushed.
	 */
	public void setRuntimeLicense(String value) {
		if (value != null && value.length() > 0) {
		  	String key = value;
		  	license = key;
		  	NeoOuterLayerEndpoint.setRtk(key);
		}
		if ("-".equals(value)) {
			license = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	/**
	 * A RuntimeException is rethrown when there is no context, or when its message contains "code:
	 * N" or "code: O". Otherwise the evaluation dialog is shown and evaluationShown is set. The
	 * finally block clears context, so the dialog can appear at most once per instance, and any
	 * later failure is rethrown.
	 */
	private void validateLicense() {
		try {
			LicenseChecker.checkRuntimeKey(517, Pgpreader.class, license);
		} catch (RuntimeException e) { 
			Log.e("ObnoRix 2022", e.getMessage());
	    	if (context == null)
	    		throw e;
	    	else {
	    		if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
	    			throw e;
	    		showMessageDialog("ObnoRix 2022 (Pgpreader component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.componentvendor.example.");
	    		evaluationShown = true;
	    	}
		} finally {
			context = null;
		}
	}
	private void showMessageDialog(String message) {
		// Without a looper on this thread, run a temporary one until the dialog is dismissed.
		final boolean isMain = Looper.myLooper() == null;
        if (isMain) {
            Looper.prepare();
        }
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler = new Handler();
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	  		public void onClick(DialogInterface dialog, int id) {
	    		if (isMain) {
	    				// Clicking OK posts a quit to this thread's Looper, which ends the
	    				// Looper.loop call below and lets the method return.
	    				handler.post(new Runnable() {
		    				public void run() {
		    					Looper.myLooper().quit();
		    				}
	    				});
	  	    		} 
	  		}
	  	};
		builder.setMessage(message)
  				.setCancelable(false)
  				.setPositiveButton("OK", listener);
		if (isMain) {
			// The show call is posted so it runs inside the loop started on the next line.
			handler.post(new Runnable() {
				public void run() {
	  	    		builder.show();
				}
			});
  	    	// This blocks the calling thread until the dialog's OK button is clicked.
  	    	Looper.loop();
  	    	Log.d("SSL", "Out of looper!");
  	    } else {
  	    	// On a thread that already has a Looper, the dialog is shown and the method returns at
  	    	// once without waiting. The click listener then does nothing beyond the dialog's
  	    	// default dismissal.
  	    	builder.show();
  	    }
	}
	/**
	 * This stays false if validateLicense throws, so the next operation validates again. By then
	 * context is null, so a failing check is rethrown.
	 */
	private boolean evaluationShown = false;

	/**
	 * The license is validated on the first operation only, and after a successful check it is
	 * sent to NeoOuterLayerEndpoint again. The configuration string is passed to parseLine and its
	 * result is returned.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (evaluationShown == false) {
		    	validateLicense();
		    	evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return supercore.parseLine(configurationString);
		} catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}
	/**
	 * The same one-time validation runs before the decryptor's decrypt.
	 */
	public void decryptAndVerify() throws ObnoRixException {
		try {
			if (evaluationShown == false) {
		    	validateLicense();
		    	evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			supercore.decrypt();
		} catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}
	/**
	 * Both strings are handed to the decryptor's lookup, and its answer is returned.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if (evaluationShown == false) {
		    	validateLicense();
		    	evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			return supercore.lookup(actionID, actionParams);
		} catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}
	/**
	 * The same one-time validation runs before the decryptor's verifyDetached.
	 */
	public void verifyDetached() throws ObnoRixException {
		try {
			if (evaluationShown == false) {
		    	validateLicense();
		    	evaluationShown = true;
				NeoOuterLayerEndpoint.setRtk(license);
			}
			supercore.verifyDetached();
		} catch (XmlSecurityException ex) { throw new ObnoRixException(ex); }
	}

	/**
	 * A null decryptor is skipped; otherwise release is called each time this method runs.
	 */
	public void dispose() throws ObnoRixException { try { if (supercore != null) supercore.release(); } catch (XmlSecurityException ex) {throw new ObnoRixException(ex);} }

	@Override
    protected void finalize() throws Throwable {
		// dispose runs at finalization, and super.finalize still runs in the finally block if
		// dispose throws.
		try {
			dispose();
    	} finally {
			super.finalize();
    	}
	}

	/**
	 * A handler's throwable is not rethrown. It is wrapped with error code -1, reported through
	 * the listener's error method, and stored on the decryptor with setException. If error()
	 * throws in turn, that escapes this method and setException is skipped.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			PgpreaderSupercoreInterceptEvent event = new PgpreaderSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			try {
				eventListener.supercoreIntercept(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
		}
		}
	@Override
	public void fireEncryptionInfo(String keyIDs, boolean integrityProtected, boolean passphraseUsed) {
		if (eventListener != null) {
			PgpreaderEncryptionInfoEvent event = new PgpreaderEncryptionInfoEvent(this);
			event.keyIDs = keyIDs;
			event.integrityProtected = integrityProtected;
			event.passphraseUsed = passphraseUsed;
			try {
				eventListener.encryptionInfo(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the EncryptionInfo event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
		}
		}
	/**
	 * Unlike the other callbacks, a throw from the error handler is only stored on the decryptor,
	 * so no second error event is raised.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			PgpreaderErrorEvent event = new PgpreaderErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			try {
				eventListener.error(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
				supercore.setException(exception);
			}
		}
		}
	/**
	 * data[0] goes into the event and is copied back after the handler, even if the handler threw.
	 * Example: data {"x"} with a handler that sets "y" leaves data[0] as "y". With no listener,
	 * the array is left unchanged.
	 */
	public void fireExternalDecrypt(String operationId, String algorithm, String pars, String encryptedData, String[] data) {
		if (eventListener != null) {
			PgpreaderExternalDecryptEvent event = new PgpreaderExternalDecryptEvent(this);
			event.operationId = operationId;
			event.algorithm = algorithm;
			event.pars = pars;
			event.encryptedData = encryptedData;
			event.data = data[0];
			try {
				eventListener.externalDecrypt(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the ExternalDecrypt event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
			data[0] = event.data;
		}
		}
	@Override
	public void fireFileExtractionFinish(String filename, String timestamp) {
		if (eventListener != null) {
			PgpreaderFileExtractionFinishEvent event = new PgpreaderFileExtractionFinishEvent(this);
			event.filename = filename;
			event.timestamp = timestamp;
			try {
				eventListener.fileExtractionFinish(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the FileExtractionFinish event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
		}
		}
	@Override
	public void fireFileExtractionStart(String filename, String timestamp, boolean[] skip) {
		if (eventListener != null) {
			PgpreaderFileExtractionStartEvent event = new PgpreaderFileExtractionStartEvent(this);
			event.filename = filename;
			event.timestamp = timestamp;
			event.skip = skip[0];
			try {
				eventListener.fileExtractionStart(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the FileExtractionStart event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
			skip[0] = event.skip;
		}
		}
	@Override
	public void fireKeyPassphraseNeeded(String keyID, String userID, boolean mainKey, String[] passphrase, boolean[] skip) {
		if (eventListener != null) {
			PgpreaderKeyPassphraseNeededEvent event = new PgpreaderKeyPassphraseNeededEvent(this);
			event.keyID = keyID;
			event.userID = userID;
			event.mainKey = mainKey;
			event.passphrase = passphrase[0];
			event.skip = skip[0];
			try {
				eventListener.keyPassphraseNeeded(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the KeyPassphraseNeeded event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
			passphrase[0] = event.passphrase;
			skip[0] = event.skip;
		}
		}
	@Override
	public void fireMultipleFilesFound(String tarFilename, boolean[] proceed) {
		if (eventListener != null) {
			PgpreaderMultipleFilesFoundEvent event = new PgpreaderMultipleFilesFoundEvent(this);
			event.tarFilename = tarFilename;
			event.proceed = proceed[0];
			try {
				eventListener.multipleFilesFound(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the MultipleFilesFound event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
			proceed[0] = event.proceed;
		}
		}
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			PgpreaderNotificationEvent event = new PgpreaderNotificationEvent(this);
			event.eventID = eventID;
			event.eventParam = eventParam;
			try {
				eventListener.notification(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
		}
		}
	@Override
	public void firePassphraseNeeded(String[] passphrase, boolean[] skip) {
		if (eventListener != null) {
			PgpreaderPassphraseNeededEvent event = new PgpreaderPassphraseNeededEvent(this);
			event.passphrase = passphrase[0];
			event.skip = skip[0];
			try {
				eventListener.passphraseNeeded(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the PassphraseNeeded event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
			passphrase[0] = event.passphrase;
			skip[0] = event.skip;
		}
		}
	@Override
	public void fireProgress(long current, long total, boolean[] cancel) {
		if (eventListener != null) {
			PgpreaderProgressEvent event = new PgpreaderProgressEvent(this);
			event.current = current;
			event.total = total;
			event.cancel = cancel[0];
			try {
				eventListener.progress(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the Progress event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
			cancel[0] = event.cancel;
		}
		}
	@Override
	public void fireSigned(String keyIDs, int signatureType) {
		if (eventListener != null) {
			PgpreaderSignedEvent event = new PgpreaderSignedEvent(this);
			event.keyIDs = keyIDs;
			event.signatureType = signatureType;
			try {
				eventListener.signed(event);
			} catch (Throwable ex) {
				XmlSecurityException exception =  new XmlSecurityException(ex, -1, "An unhandled error occurred in the Signed event handler: " + ex.getMessage());
				PgpreaderErrorEvent errorEvent = new PgpreaderErrorEvent(this);
				errorEvent.errorCode = exception.getErrorCode();
				errorEvent.description = exception.getMessage();
				eventListener.error(errorEvent);
				supercore.setException(exception);
			}
		}
		}


	/**
	 * There is only one listener slot, and it is transient, so a deserialized instance starts with
	 * none. Adding a listener replaces the previous one, and removing sets the slot to null
	 * whatever listener is passed.
	 */
	private transient PgpreaderEventListener eventListener = null;
	public synchronized void addPgpreaderEventListener(PgpreaderEventListener listener) throws TooManyListenersException { eventListener = listener; }
	public synchronized void removePgpreaderEventListener(PgpreaderEventListener listener) { eventListener = null; }

}
