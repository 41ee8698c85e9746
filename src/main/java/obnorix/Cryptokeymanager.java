/*
 * Wraps a key engine from app.signing behind a component API. Getters and setters forward to the
 * engine and rethrow its XmlSecurityException as ObnoRixException. Key operations (config, derive,
 * generate, import, export, parameter access, doAction) first pass a one-time license gate driven
 * by licenseChecked, runtimeLicense and context. The constructor connects NeoOuterLayerEndpoint,
 * loads the native library, builds the engine with this instance and a lock object, and applies
 * default settings. The fire* methods turn callback arguments into event objects for the one
 * registered listener, reporting handler failures through the error event and engine.setException;
 * dispose, also called from finalize, releases the engine.
 */
package obnorix;

public class Cryptokeymanager implements app.signing.PasswordNeededListener, app.signing.InterceptEvents, java.io.Serializable 
{

    /**
     * The About property is read-only in effect: the getter returns the shared about text and the
     * setter discards its argument.
     */
    public java.lang.String getAbout(){return AboutPropertyEditor.getAboutText();}
    public void setAbout(java.lang.String value){}



    private transient String cachedLicense = null;

    /**
     * Every public operation below forwards to this engine; it is created once in the constructor
     * and never replaced.
     */
    private app.signing.KeyManager engine = null;
    /**
     * Created in the constructor and handed to the engine; this class itself never synchronizes on
     * it.
     */
    private Object engineLock = null;
    /**
     * Only one listener is kept, and it is transient, so it is not part of serialized state; every
     * fire method does nothing while it is null.
     */
    private transient CryptokeymanagerEventListener eventListener = null;

    /**
     * Once true, the operations skip checkLicense; it is set after a normal return or an
     * evaluation-mode pass, and setRuntimeLicense does not reset it.
     */
    private boolean licenseChecked = false;
    /**
     * Key given to the constructor or setRuntimeLicense; when null or empty, getRuntimeLicense
     * falls back to a machine-key lookup.
     */
    private String runtimeLicense;
    /**
     * Used only to build the evaluation dialog; checkLicense clears it in its finally block, so it
     * serves at most one check.
     */
    private android.content.Context context;
    
    
    
    /**
    * No-arg constructor.
    * Creates a new instance of the Cryptokeymanager component.
    */
    public Cryptokeymanager()
    {
    	// With no context, any failure in checkLicense is rethrown to the caller instead of being
    	// shown as a dialog.
    	this(null, null);
    }
    
    /**
     * Single-arg constructor.
     * Creates a new instance of the Cryptokeymanager component with a context.
     * 
     * @param theContext Android context.
     */
     public Cryptokeymanager(android.content.Context theContext)
     {
         // The context lets checkLicense show the evaluation dialog for failures whose message has
         // neither "code: N" nor "code: O".
         this(theContext, null);
     }
    
    /**
     * Single-arg constructor.
     * Creates a new instance of the Cryptokeymanager component with a runtime key.
     * 
     * @param theKey the runtime license key.
     */
     public Cryptokeymanager(String theKey)
     {
    	 // No context is kept, so license failures surface later as the RuntimeException from
    	 // checkLicense.
    	 this(null, theKey);
     }
     
     /**
     * Two-arg constructor.
     * Creates a new instance of the Cryptokeymanager component with a context and runtime key.
     * 
     * @param theContext the Android context.
     * @param theKey the runtime license key.
     */
     public Cryptokeymanager(android.content.Context theContext, String theKey)
     {
    	 runtimeLicense = theKey;
    	 context = theContext;
         // The endpoint gets the runtime key, possibly null, before the engine exists; the license
         // gate pushes it again after the first check.
         obnorix.NeoOuterLayerEndpoint.connectToSupercore();
         obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         
		 try 
		 {
			 // A failure to load the native library is swallowed, so construction continues
			 // regardless.
			 obnorix.JNIExtractor.loadLib();
	     }
		 catch (Exception e) {}
         
        try 
        {
            engineLock = new Object();
            engine = new app.signing.KeyManager(this, engineLock);
            // The flag stays true while the defaults below are applied and is cleared after the
            // try block even when one of them throws.
            engine.initializing = true;

            // The disabled flag is read and written on KeyManager itself; when it is set, it is
            // rewritten from the calling thread: kept set on a thread with a Looper, cleared on
            // one without.
            if (app.signing.KeyManager.isDisabled())
            {
                app.signing.KeyManager.setDisabled((android.os.Looper.myLooper() == null) ? false : true);
            }

            // Defaults are PKCS5 derivation with 2048 iterations, FIPS mode off and SHA1 HMAC; an
            // exception from any setter is ignored and leaves the settings after it unapplied.
            engine.setDerivationAlgorithm("PKCS5");
            engine.setDeriveIterations(2048);
            engine.setFIPSMode(false);
            engine.setHmacAlgorithm("SHA1");
        } 
        catch (app.signing.XmlSecurityException xmlError)
        {
        }
        engine.initializing = false;

    }
    
    
    
    /**
     * Each call wraps the engine's current certificate in a new Certificate, so two calls return
     * distinct wrappers; the result is null when the engine has none.
     */
    public Certificate getCertificate()
    {
        Certificate certWrapper = null;
        app.signing.CertificateWrapper cert = engine.getCertificate();
        if (cert != null)
        {
            certWrapper = new Certificate(cert);
        }
        return certWrapper;
    }

    public void setCertificate(obnorix.Certificate value) throws obnorix.ObnoRixException
    {
        try
        {
            // A null argument is passed on as null; otherwise the object from getImpl is handed to
            // the engine.
            engine.setCertificate(value != null ? value.getImpl() : null);
        } 
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
     * The derivation algorithm.
     *
     */
    public String getDerivationAlgorithm()
    {
        return engine.getDerivationAlgorithmName();
    }
    /**
     * The derivation algorithm (PBE).
     *
     *  @param value
     * @throws ObnoRixException
     */
    public void setDerivationAlgorithm(String value) throws obnorix.ObnoRixException
    {
        try
        {
            // Any check of the name is the engine's; a rejection arrives as XmlSecurityException
            // and leaves here wrapped.
            engine.setDerivationAlgorithm(value);
        } 
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
     * Number of iterations for PBE key derivation.
     *
     */
    public int getDeriveIterations()
    {
        return engine.getDeriveIterations();
    }

    /**
     * Sets the number of iterations to use in PBE key derivation.
     *
     *@param value 
     * @throws ObnoRixException
     */
    public void setDeriveIterations(int value) throws obnorix.ObnoRixException
    {
        try
        {
            // Any range check on the count, such as for zero or negative values, is left to the
            // engine.
            engine.setDeriveIterations(value);
        } 
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
     * Whether the component runs in the FIPS compliance mode.
     *
     */
    public boolean isFIPSMode()
    {
        return engine.isFIPSMode();
    }

    /**
     * Whether the component runs in the FIPS compliance mode.
     *
     * @param value
     * @throws ObnoRixException
     */
    public void setFIPSMode(boolean value) throws obnorix.ObnoRixException
    {
        try
        {
            // The mode change is applied by the engine; a refusal comes back wrapped in
            // ObnoRixException.
            engine.setFIPSMode(value);
        } 
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
     * The HMAC algorithm.
     *
     */
    public String getHMACAlgorithm()
    {
        return engine.getHmacAlgorithmName();
    }

    /**
     * Sets the HMAC algorithm.
     *
     *@param value
     * @throws ObnoRixException
     */
    public void setHMACAlgorithm(String value) throws obnorix.ObnoRixException
    {
        try
        {
            engine.setHmacAlgorithm(value);
        } 
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
     * An active key of the component.
     *
     */
    public CryptoKey getKey()
    {
        CryptoKey keyWrapper = null;
        // The holder from getActiveKey is wrapped directly, with no clone in this method, so
        // setters on the returned CryptoKey call into that same holder.
        app.signing.KeyHolder key = engine.getActiveKey();
        if (key != null)
        {
            keyWrapper = new CryptoKey(key);
        }
        return keyWrapper;
    }
    
    /**
     *Specifies the working key for the object.
     *
     *@param value
     * @throws ObnoRixException
     */
    public void setKey(CryptoKey value) throws obnorix.ObnoRixException
    {
        try
        {
            // The holder inside the CryptoKey is passed as is, with no clone here; null is passed
            // on as null.
            engine.setActiveKey(value != null ? value.getNativeKey() : null);
        } 
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }
    /**
      Returns the runtime license, looking up the machine key
      when none has been set.
    */
    public String getRuntimeLicense() {
      // A non-empty key from the constructor or setRuntimeLicense wins; otherwise the machine key
      // is looked up with the same 401 id used by checkLicense and stored in runtimeLicense, so
      // the lookup repeats only while it yields null or an empty string.
      String runtimeKey = runtimeLicense;
      if (runtimeKey != null && runtimeKey.length() > 0) {
        return runtimeLicense;
      }
      try
      {
          // Lookup failures are swallowed, and runtimeLicense then keeps its earlier null or empty
          // value.
          runtimeLicense = licensing.LicenseChecker.checkMachineKey(401,Cryptokeymanager.class,new int[1]);
      }
      catch (Exception e) {}
        
      // A found key is pushed to the endpoint; the result is never null, since an absent key is
      // returned as the empty string.
      if (runtimeLicense != null)
          obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
          
      return runtimeLicense == null ? "" : runtimeLicense;
    }

    /**
     * Null or empty input leaves the key unchanged; for "-" the key is first set to "-" and
     * pushed, then the next check resets it to null and pushes an empty endpoint key.
     */
    public void setRuntimeLicense(String key) {
        if (key != null && key.length() > 0) {
          runtimeLicense = key;
          obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
      if ("-".equals(key)) {
        runtimeLicense = null;
        obnorix.NeoOuterLayerEndpoint.setRtk("");
      }
    }



    /**
     * Validates runtimeLicense against id 401. A RuntimeException is logged and rethrown when
     * there is no context or its message contains "code: N" or "code: O"; otherwise the evaluation
     * dialog is shown and the check counts as passed.
     */
    private void checkLicense() {
      try 
      {
          licensing.LicenseChecker.checkRuntimeKey(
              401,
              Cryptokeymanager.class,
              runtimeLicense
          );
      }
      catch (RuntimeException e)
      {
          android.util.Log.e("ObnoRix 2022",e.getMessage());
          if (context == null)
              throw e;
              
          if (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
              throw e;
            
          showEvaluationDialog("ObnoRix 2022 (Cryptokeymanager component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, " + "please visit www.vendor.example.");  
          // The callers also set this after a normal return; setting it here covers the early
          // return taken in evaluation mode.
          licenseChecked = true;
          return;
      }
      finally
      {
          // The context is dropped after every check, so after a rethrow the flag stays false and
          // the next check has no context and rethrows too.
          context = null;
      }

    }
    
    /**
     * On a thread without a Looper, prepares one, posts the dialog to it and blocks in
     * Looper.loop() until OK is pressed, whose listener posts a quit; on a thread that already has
     * a Looper the dialog is shown and the method returns at once.
     */
    private void showEvaluationDialog(String warningMessage)
    {
        boolean preparedLooper = false;
        
        if (android.os.Looper.myLooper() == null)
        {
            preparedLooper = true;
        }
        
        if (preparedLooper)
        {
            android.os.Looper.prepare();
        }
        
        // Builder and Handler are created after any Looper.prepare, because the no-arg Handler
        // binds to the current thread's Looper.
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        final android.os.Handler handler = new android.os.Handler();
        
        final boolean looperPrepared = preparedLooper;
        final android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(android.content.DialogInterface dialog, int which)
            {
                // Only a Looper prepared by this method is quit; an existing caller Looper is left
                // running.
                if (looperPrepared)
                {
                    // quitSafely exists from API 18 on; older versions fall back to quit.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            android.os.Looper.myLooper().quitSafely();
                        }
                    });
                    }
                    else
                    {
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                android.os.Looper.myLooper().quit();
                            }
                        });
                    }
                }
            }
        };
        
        // With cancelable off, back and outside taps do not dismiss the dialog, so OK and its
        // listener are the way out.
        builder.setMessage(warningMessage)
            .setCancelable(false)
            .setPositiveButton("OK", listener);
        
        if (preparedLooper)
        {
            // The show is posted rather than called directly so it runs inside the loop started
            // just after.
            handler.post(new Runnable()
            {
                public void run()
                {
                    builder.show();
                }
            });
            
            // Blocks this thread until the quit posted by the OK listener is processed.
            android.os.Looper.loop();
            android.util.Log.d("SSL", "Out of looper!");
        }
        else
        {
            builder.show();
        }
    }



    /**
    * Configures various aspects of component functioning.
    *
    * @param configurationString
    * @throws ObnoRixException
    */
    public java.lang.String config(java.lang.String configurationString) throws obnorix.ObnoRixException
    {
        
        try 
        {
            // Every operation below repeats this gate: the first call runs checkLicense, marks it
            // done and pushes runtimeLicense to the endpoint; a RuntimeException from checkLicense
            // passes out unwrapped and leaves the flag false, so the next call checks again.
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
              // The engine's reply to the configuration line is returned as is.
              return engine.parseLine(configurationString);
          }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Derives a key from a password and a salt value using the selected PBE algorithm.
    *
    * @param numBits
    * @param password
    * @param salt
    * @throws ObnoRixException
    */
    public void deriveKey(int numBits, java.lang.String password, java.lang.String salt) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // numBits, password and salt go unchanged to the engine; a rejection comes back as
            // ObnoRixException.
            engine.deriveKeyFromPassword(numBits, password, salt);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Allows to run one of the advanced, non-standard actions supported by the component.
    *
    * @param actionID
    * @param pars
    * @throws ObnoRixException
    */
    public java.lang.String doAction(java.lang.String actionID, java.lang.String pars) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // actionID and pars are forwarded to engine.lookup and its string is returned
            // unchanged.
            return engine.lookup(actionID, pars);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Exports a key to a byte array.
    *
    * @param format
    * @param passwordAlg
    * @throws ObnoRixException
    */
    public byte[] exportBytes(int format, int passwordAlg) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // format and passwordAlg are passed through unchecked; the bytes come straight from
            // the engine.
            return engine.exportKeyBytes(format, passwordAlg);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Exports a key to the wrapped certificate.
    *
    * @throws ObnoRixException
    */
    public void exportToCert() throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Works on the engine's current certificate and key, set beforehand through
            // setCertificate and setKey.
            engine.exportCertificateKey();
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Exports a key to a file.
    *
    * @param fileName
    * @param format
    * @param passwordAlg
    * @throws ObnoRixException
    */
    public void exportToFile(java.lang.String fileName, int format, int passwordAlg) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The file name and both codes are forwarded; file handling is the engine's.
            engine.exportKeyToFile(fileName, format, passwordAlg);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Exports a key to a stream.
    *
    * @param stream
    * @param format
    * @param passwordAlg
    * @throws ObnoRixException
    */
    public void exportToStream(java.io.OutputStream stream, int format, int passwordAlg) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The stream goes to the engine as is; this method neither flushes nor closes it.
            engine.exportKey(stream, format, passwordAlg);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Generates a Key of a specified algorithm and given strength.
    *
    * @param algorithm
    * @param params
    * @param password
    * @param strength
    * @throws ObnoRixException
    */
    public void generate(java.lang.String algorithm, java.lang.String params, java.lang.String password, int strength) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // All four arguments are passed unchanged; algorithm names and strength are checked,
            // if at all, by the engine.
            engine.generateKey(algorithm, params, password, strength);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Retrieves an internal key parameter.
    *
    * @param key
    * @throws ObnoRixException
    */
    public byte[] getKeyParam(java.lang.String key) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The parameter name is forwarded and the engine's bytes are returned unchanged.
            return engine.getKeyParameter(key);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Retrieves an internal key parameter as a string.
    *
    * @param key
    * @throws ObnoRixException
    */
    public java.lang.String getKeyParamStr(java.lang.String key) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Same lookup as getKeyParam, but the engine returns the value as a string.
            return engine.getKeyParameterString(key);
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Imports a key from a byte array.
    *
    * @param keyBytes
    * @param keyType
    * @param password
    * @param keyAlgorithm
    * @param hmacAlgorithm
    * @param flags
    * @throws ObnoRixException
    */
    public void importBytes(byte[] keyBytes, int keyType, java.lang.String password, java.lang.String keyAlgorithm, java.lang.String hmacAlgorithm, int flags) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // All six arguments go to the engine unchanged, including password and flags.
            engine.importKeyBytes(keyBytes, keyType, password, keyAlgorithm, hmacAlgorithm, flags);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Imports a key from the provided certificate.
    *
    * @throws ObnoRixException
    */
    public void importFromCert() throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Reads from the certificate held by the engine, so setCertificate must come first.
            engine.importCertificateKey();
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Imports a key from a specified file.
    *
    * @param fileName
    * @param keyType
    * @param password
    * @param keyAlgorithm
    * @param hmacAlgorithm
    * @param flags
    * @throws ObnoRixException
    */
    public void importFromFile(java.lang.String fileName, int keyType, java.lang.String password, java.lang.String keyAlgorithm, java.lang.String hmacAlgorithm, int flags) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The file path is forwarded; opening and reading it is the engine's work.
            engine.importKeyFromFile(fileName, keyType, password, keyAlgorithm, hmacAlgorithm, flags);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Imports a key from a stream.
    *
    * @param stream
    * @param keyType
    * @param password
    * @param keyAlgorithm
    * @param hmacAlgorithm
    * @param flags
    * @throws ObnoRixException
    */
    public void importFromStream(java.io.InputStream stream, int keyType, java.lang.String password, java.lang.String keyAlgorithm, java.lang.String hmacAlgorithm, int flags) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The stream is read by the engine; this method does not close it.
            engine.importKey(stream, keyType, password, keyAlgorithm, hmacAlgorithm, flags);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Sets an internal key parameter.
    *
    * @param key
    * @param value
    * @throws ObnoRixException
    */
    public void setKeyParam(java.lang.String key, byte[] value) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The byte array is passed as is, with no copy here.
            engine.setBinaryParameter(key, value);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }

    /**
    * Sets an internal key parameter from a string.
    *
    * @param key
    * @param value
    * @throws ObnoRixException
    */
    public void setKeyParamStr(java.lang.String key, java.lang.String value) throws obnorix.ObnoRixException
    {
        try 
        {
            if (!licenseChecked)
            {
                checkLicense();
                licenseChecked = true;
                obnorix.NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // Same as setKeyParam, but the value travels as a string.
            engine.setParameter(key, value);
            return;
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }




    /**
     * Disposes the instance of Cryptokeymanager.
     * 
     * @throws ObnoRixException
     *             if disposing fails.
     */
    public void dispose() throws obnorix.ObnoRixException
    {
        try
        {
            // Skips the license gate; with a null engine it does nothing, otherwise each call
            // reaches doRelease.
            if (engine != null)
            {
                engine.doRelease();
            }
        }
        catch (app.signing.XmlSecurityException xmlError)
        {
            throw new obnorix.ObnoRixException(xmlError);
        }
    }
    



    /* from class java.lang.Object*/
    /*
     * Releases the engine when the object is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // super.finalize runs in finally, so the superclass finalization still runs when
            // dispose throws, before the exception propagates.
            this.dispose();
        }
        finally
        {
            super.finalize();
        }
    }



    /*
     * To fire the SupercoreIntercept event, the Supercore implementation will
     * call this method.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj)
    {
        // Copies the callback's arguments into a new event; if the handler throws, the throwable
        // is wrapped with code -1, reported to the same listener's error method and stored on the
        // engine instead of being thrown back.
        if (eventListener != null)
        {
            CryptokeymanagerSupercoreInterceptEvent event = new CryptokeymanagerSupercoreInterceptEvent(this);
            event.opId = opId;
            event.id = id;
            event.obj = obj;
            try
            {
                eventListener.supercoreIntercept(event);
            }
            catch (Throwable t)
            {
                app.signing.XmlSecurityException xmlError = new app.signing.XmlSecurityException(t, -1,
                        "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
                CryptokeymanagerErrorEvent errorEvent = new CryptokeymanagerErrorEvent(this);
                errorEvent.errorCode = xmlError.getErrorCode();
                errorEvent.description = xmlError.getMessage();
                eventListener.error(errorEvent);
                engine.setException(xmlError);
            }
        }
    }

    /*
     * The engine will call this method to fire the Error event.
     */
    public void fireError(int errorCode, String description)
    {
        // Unlike the other fire methods, a throwing handler is not reported through error, which
        // would call the same handler again; the wrapped throwable is only stored on the engine.
        if (eventListener != null)
        {
            CryptokeymanagerErrorEvent event = new CryptokeymanagerErrorEvent(this);
            event.errorCode = errorCode;
            event.description = description;
            try
            {
                eventListener.error(event);
            }
            catch (Throwable t)
            {
                app.signing.XmlSecurityException xmlError = new app.signing.XmlSecurityException(t, -1,
                        "An unhandled error occurred in the Error event handler: " + t.getMessage());
                engine.setException(xmlError);
            }
        }
    }

    /*
     * The engine will call this method to fire the Notification event.
     */
    public void fireNotification(String eventID, String eventParam)
    {
        // Handler failures follow the same path as in fireSupercoreIntercept: error event first,
        // then engine.setException.
        if (eventListener != null)
        {
            CryptokeymanagerNotificationEvent event = new CryptokeymanagerNotificationEvent(this);
            event.eventID = eventID;
            event.eventParam = eventParam;
            try
            {
                eventListener.notification(event);
            }
            catch (Throwable t)
            {
                app.signing.XmlSecurityException xmlError = new app.signing.XmlSecurityException(t, -1,
                        "An unhandled error occurred in the Notification event handler: " + t.getMessage());
                CryptokeymanagerErrorEvent errorEvent = new CryptokeymanagerErrorEvent(this);
                errorEvent.errorCode = xmlError.getErrorCode();
                errorEvent.description = xmlError.getMessage();
                eventListener.error(errorEvent);
                engine.setException(xmlError);
            }
        }
    }

    /*
     * The engine will call this method to fire the PasswordNeeded event.
     */
    @Override
    public void firePasswordNeeded(String neededFor, String[] password, boolean[] cancel)
    {
        // password and cancel are one-element arrays used as in/out values: the handler sees their
        // first elements, and what it leaves in the event is written back, e.g. setting
        // event.password to "pw" makes password[0] "pw".
        if (eventListener != null)
        {
            CryptokeymanagerPasswordNeededEvent event = new CryptokeymanagerPasswordNeededEvent(this);
            event.neededFor = neededFor;
            event.password = password[0];
            event.cancel = cancel[0];
            try
            {
                eventListener.passwordNeeded(event);
            }
            catch (Throwable t)
            {
                app.signing.XmlSecurityException xmlError = new app.signing.XmlSecurityException(t, -1,
                        "An unhandled error occurred in the PasswordNeeded event handler: " + t.getMessage());
                CryptokeymanagerErrorEvent errorEvent = new CryptokeymanagerErrorEvent(this);
                errorEvent.errorCode = xmlError.getErrorCode();
                errorEvent.description = xmlError.getMessage();
                eventListener.error(errorEvent);
                engine.setException(xmlError);
            }
            // Written back after the try, so changes made before a handler throws still reach the
            // caller.
            password[0] = event.password;
            cancel[0] = event.cancel;


        }
    }

    /**
     * Adding replaces any previous listener; TooManyListenersException is declared but this method
     * never throws it.
     */
    public synchronized void addCryptokeymanagerEventListener(CryptokeymanagerEventListener listener)
            throws java.util.TooManyListenersException
    {
        eventListener = listener;
    }

    /**
     * Clears the stored listener whatever argument is passed.
     */
    public synchronized void removeCryptokeymanagerEventListener(CryptokeymanagerEventListener listener)
    {
        eventListener = null;
    }

}
