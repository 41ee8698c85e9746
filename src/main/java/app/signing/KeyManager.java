package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBSymmetricCrypto;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBJWKeyType;
import obnorix.Base.TSBJWKeyUse;
import obnorix.Base.TSBKeyDerivationAlgorithm;

/**
 * activeKey is either null or the same object as defaultKey: every path that assigns it uses
 * defaultKey, and setActiveKey copies the caller's holder into defaultKey instead of keeping it.
 * Settings not handled by the overrides below are passed on to BaseSigner.
 */
public class KeyManager extends BaseSigner  {

  /**
   * The message listener that will be called when a password is needed.
   */
  protected PasswordNeededListener component;

  /**
   * The default key.
   */
  protected KeyHolder defaultKey;

  /**
   * The active key.
   */
  protected KeyHolder activeKey;

  /**
   * The certificate's internal store.
   */
  protected CertificateWrapper certStore;

  /**
   * The certificate.
   */
  protected CertificateWrapper certificate;

  /**
   * Crypto provider used for new key materials.
   */
  protected TElCustomCryptoProvider cryptoProvider;

  /**
   * Pending key settings will be applied to the next key created after their assignment.
   */
  protected TElStringList pendingSettings;

  /**
   * Number of iterations for password-based key derivation.
   */
  protected int deriveIterations;

  /**
   * Derivation algorithm.
   */
  protected TSBKeyDerivationAlgorithm derivationAlgorithm;

  /**
   * HMAC algorithm for PBKDF2.
   */
  protected int hmacAlgorithm;

  /**
   * Memory cost for Argon2.
   */
  protected int argon2MemoryCost;

  /**
   * Parallelism for Argon2.
   */
  protected int argon2Parallelism;

  /**
   * Temporary folder where temporary files will be stored.
   */
  protected String tempPath;


  /**
   * The password callback is wired only when the owner implements PasswordNeededListener;
   * otherwise component stays null and every prompt returns an empty password. The Argon2 cost,
   * parallelism and iteration defaults are copied as plain ints from the SBSymmetricCrypto globals
   * here, so later changes to those globals do not reach an existing instance.
   */
  public KeyManager(Object owner, Object el) {
    super(owner, el);

    if (owner instanceof PasswordNeededListener) {
      component = (PasswordNeededListener) owner;
    }

    defaultKey = new KeyHolder();
    activeKey = null;
    certStore = new CertificateWrapper();
    certificate = null;
    cryptoProvider = null;
    pendingSettings = new TElStringList();
    deriveIterations = SBSymmetricCrypto.G_DefDeriveKeyIterations;
    derivationAlgorithm = TSBKeyDerivationAlgorithm.kdaPKCS5v2;
    // hmacAlgorithm holds a numeric code from the library's algorithm tables;
    // deriveKeyFromPassword passes it to both derivation paths, and getHmacAlgorithmName turns it
    // back into a name.
    hmacAlgorithm = 29441;
    argon2MemoryCost = SBSymmetricCrypto.G_Argon2MemoryCost;
    argon2Parallelism = SBSymmetricCrypto.G_Argon2Parallelism;
    // An empty tempPath makes importKey and exportKey buffer through a TElMemoryStream; any other
    // value makes them use a TElTempFileStream in that folder instead.
    tempPath = "";
    Registry.getInstance().initialize();
  }

  /**
   * The active key.
   */
  public KeyHolder getActiveKey() {
    // Null until a key is loaded, generated, derived or set; after that it is the shared
    // defaultKey holder, never the object that was passed to setActiveKey.
    return activeKey;
  }

  /**
   * Asks the owner callback for a password, using single-element arrays as out parameters: the
   * listener writes the password into rPassword and may set rCancel. Without a listener, or when
   * the listener cancels, the result is the empty string, so callers hand an empty passphrase to
   * the library instead of failing here. Each call fires the callback again, so a path that tries
   * several loaders in turn can prompt more than once.
   */
  protected String promptPassword(String prompt) {
    String pass = "";
    boolean cancelled = false;
    if (component != null) {
      String[] rPassword = CoreUtils.singletonStringArray("");
      boolean[] rCancel = CoreUtils.singletonBooleanArray(false);
      component.firePasswordNeeded(prompt, rPassword, rCancel);
      pass = CoreUtils.unpackString(rPassword);
      cancelled = CoreUtils.unpackBoolean(rCancel);
    }
    
    // A cancel wins over any password the listener also wrote into the array.
    if (cancelled) {
      return "";
    }
    else {
      return pass;
    }
  }

  /**
   * The number of iterations for password-based key derivation.
   */
  public void setDeriveIterations(int value) {
    // Stored with no range check; deriveKeyFromPassword reads it for the kdaPKCS5v2 path and for
    // every other derivation algorithm alike.
    deriveIterations = value;
  }

  /**
   * Generates a key from a password.
   */
  public void deriveKeyFromPassword(int keyAlgorithm, String hashAlgorithm, String password) {
    // Binds activeKey to defaultKey first, so a derived key always lands in the internal holder
    // even if no key was ever set.
    if (activeKey == null) {
      activeKey = defaultKey;
    }
    // The password is turned into UTF-8 bytes before derivation, so the same text yields the same
    // key material whatever the platform charset.
    var keybuffer = SBStrUtils.strToUTF8(password);
    var keymaterial = new TElSymmetricKeyMaterial(cryptoProvider);
    try {
      try {
        // kdaPKCS5v2 derives directly on the key material with the iteration count and HMAC code;
        // every other algorithm accepted by setDerivationAlgorithm (BCrypt, SCrypt and the Argon2
        // variants) goes through the static deriveKeyMaterial call, whose resulting bytes are then
        // set as the key.
        if (derivationAlgorithm == TSBKeyDerivationAlgorithm.kdaPKCS5v2) {
          keymaterial.deriveKey(keyAlgorithm, hashAlgorithm, keybuffer, deriveIterations, hmacAlgorithm);
        }
        else {
          // deriveKeyMaterial takes no Argon2 cost or parallelism argument, so this instance's
          // values are written into the SBSymmetricCrypto globals for the call and the previous
          // values are put back in the finally block, even when derivation throws. Any other code
          // reading those globals during the call sees this instance's values.
          int oldArgon2Mem = SBSymmetricCrypto.G_Argon2MemoryCost;
          int oldArgon2Para = SBSymmetricCrypto.G_Argon2Parallelism;

          SBSymmetricCrypto.G_Argon2MemoryCost = argon2MemoryCost;
          SBSymmetricCrypto.G_Argon2Parallelism = argon2Parallelism;

          try {
            keymaterial.setKey(TElSymmetricKeyMaterial.deriveKeyMaterial(keyAlgorithm, hashAlgorithm, keybuffer, deriveIterations, derivationAlgorithm, hmacAlgorithm));
          }
          finally {
            SBSymmetricCrypto.G_Argon2MemoryCost = oldArgon2Mem;
            SBSymmetricCrypto.G_Argon2Parallelism = oldArgon2Para;
          }
        }

        // Material is attached only after derivation has succeeded, so on failure the holder keeps
        // whatever material it had before.
        activeKey.setKeyMaterial(keymaterial);
      }
      catch (Exception ee) {
        // Any Exception from derivation or attaching is passed to StreamUtils.throwWithMessage
        // together with the text "Failed to generate a key".
        StreamUtils.throwWithMessage(ee, "Failed to generate a key");
      }
    }
    finally {
      // CoreUtils.ignore is called on the local material on every path, success or failure, after
      // the holder has been given it.
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Loads symmetric key bytes in two tries: first as a serialized key through load, and if that
   * throws, as raw key bytes, accepted only when isValidKeyLength allows their count for the
   * algorithm. Example: 16 raw bytes for an algorithm whose range is 16..16 fail load and are then
   * set directly; 10 bytes for the same algorithm fail the range check and the original load error
   * is rethrown. A null buffer counts as length 0, which no range accepts.
   */
  protected void loadSymmetricKey(int algorithm, byte[] buffer) {
    var keymaterial = new TElSymmetricKeyMaterial(algorithm, cryptoProvider);

    try {
      // Pending settings are replayed in deferred mode on the fresh material before any key bytes
      // are loaded, so names the symmetric type does not know are skipped.
      applyPendingSettings(keymaterial);
      try {
        keymaterial.load(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      catch (Throwable e) {
        // The length check uses the caught Throwable only to decide; when the length is out of
        // range, that same error is rethrown rather than a new one.
        if (isValidKeyLength(algorithm, ((buffer == null) ? 0 : buffer.length))) {
          keymaterial.setKey(buffer);
        }
        else {
          throw e;
        }
      }
      // The holder is bound and given the material only after one of the two load attempts
      // succeeded.
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Copies the given certificate into the internal certStore and exposes certStore as certificate,
   * so the field never holds the caller's object. Passing the object already returned by
   * getCertificate is a no-op because of the identity check. Passing null replaces certStore with
   * a fresh empty wrapper and leaves certificate null, after which importCertificateKey and
   * exportCertificateKey fail with "No certificate provided".
   */
  public void setCertificate(CertificateWrapper value) {
    CertificateWrapper cert;
    if (value != certificate) {
      if (value != null) {
        certStore.copyFrom(value);
        cert = certStore;
      }
      else {
        CoreUtils.ignore(certStore);
        certStore = new CertificateWrapper();
        cert = null;
      }
      certificate = cert;
    }
  }


  /**
   * Sets a key to be the active key.
   */
  public void setActiveKey(KeyHolder value) {
    // Same pattern as setCertificate: the value's content is copied into defaultKey and activeKey
    // then points at defaultKey. Calling it with getActiveKey() is a no-op; calling it with null
    // swaps in an empty defaultKey and leaves activeKey null, so the next load, generate or derive
    // binds that new holder.
    KeyHolder key;
    if (value != activeKey) {
      if (value != null) {
        defaultKey.copyFrom(value);
        key = defaultKey;
      }
      else {
        CoreUtils.ignore(defaultKey);
        defaultKey = new KeyHolder();
        key = null;
      }
      activeKey = key;
    }
  }

  /**
   * Reads the rest of the input stream into a byte array through a wrapper stream and then hands
   * the bytes to importKeyBytes, so stream, file and byte imports all share one decoder. The
   * wrapper is a memory stream when tempPath is empty and a temp-file stream in that folder
   * otherwise.
   */
  public void importKey(InputStream Input, int keyFormat, String Algorithm, String params, String flags, int keyUsage) {
    TElStream tmpStream;
    byte[] buf = null;

    if (CoreUtils.isNullOrEmpty(tempPath)) {
      tmpStream = new TElMemoryStream(Input);
    }
    else {
      tmpStream = new TElTempFileStream(tempPath, Input);
    }

    // failure records a read error so the finally block can close and hand the wrapper to
    // CoreUtils.ignore first, then rethrow the same throwable unchanged through rethrow; if close
    // itself throws, that exception is the one that propagates, as for any finally block.
    Throwable failure = null;
    try {
      try {
        buf = SBStreams.streamReadAllFromCurrentPosition(tmpStream);
      }
      catch (Throwable ee) {
        failure = ee;
        throw ee;
      }
    }
    finally {
      tmpStream.close();
      CoreUtils.ignore(tmpStream);
      if (failure != null) {
        throw rethrow(failure);
      }
    }
    // Decoding starts only after the wrapper has been closed, so an import error never happens
    // while the stream is still open.
    importKeyBytes(buf, keyFormat, Algorithm, params, flags, keyUsage);
  }

  /**
   * Exports the key (active or default) to a stream.
   *
   * @param Output the stream to export the key to.
   * @param keyFormat the format of the exported key.
   * @param keyUsage the usage of the exported key.
   */
  public void exportKey(OutputStream Output, int keyFormat, int keyUsage) {
    // pub chooses between the public and the secret form for the JWK, PEM and DER branches.
    // keyUsage 1 demands a public part, 2 demands a secret part or a symmetric key, and any other
    // value picks the public form whenever the holder has one. Example: keyUsage 0 on a holder
    // with both parts exports the public part, while keyUsage 2 on the same holder exports the
    // secret part.
    boolean pub = false;

    // These checks run before the try block, so their errors are raised directly and are not
    // wrapped with "Failed to export a key".
    if ((activeKey == null) || (activeKey.getKeyMaterial() == null)) {
      CoreUtils.throwIntError(1048578, "No key provided");
      return;
    }

    if (keyUsage == 1) {
      if (activeKey.hasPublicKey()) {
        pub = true;
      }
      else {
        CoreUtils.throwIntError(1048578, "No public key is available");
      }
    }
    else if (keyUsage == 2) {
      if (activeKey.hasSecretKey() || activeKey.isSymmetric()) {
        pub = false;
      }
      else {
        CoreUtils.throwIntError(1048578, "No secret key is available");
      }
    }
    else {
      pub = activeKey.hasPublicKey();
    }

    try {
      // keyFormat 4 writes a JSON Web Key: the holder's material is loaded into a TElJWKey,
      // serialized to a string together with the prompted password (empty when there is no
      // callback or it was cancelled), and written as UTF-8 to a wrapper around Output that
      // tempPath selects.
      if (keyFormat == 4) {
        var jwk = new TElJWKey(null);
        try {
          jwk.loadFromKeyMaterial(activeKey.getKeyMaterial());
          TElStream tmpStream;
          if (CoreUtils.isNullOrEmpty(tempPath)) {
            tmpStream = new TElMemoryStream(null, Output);
          }
          else {
            tmpStream = new TElTempFileStream(tempPath, Output);
          }
          Throwable failure = null;
          try {
            try {
              // The password is prompted only after the JWK has loaded the material, so a failure
              // there asks the user for nothing.
              String s = jwk.saveToString(promptPassword("Write password for JSON file"), pub, false);
              SBStreams.streamWrite(tmpStream, SBStrUtils.strToUTF8(s));
            }
            catch (Throwable ee) {
              failure = ee;
              throw ee;
            }
          }
          finally {
            tmpStream.close();
            CoreUtils.ignore(tmpStream);
            if (failure != null) {
              throw rethrow(failure);
            }
          }
        }
        finally {
          CoreUtils.ignore(jwk);
        }
      }
      else if (keyFormat == 3) {
        // keyFormat 3 is offered only for RSA and DSA material; any other material type reaches
        // "Unsupported key file format".
        if (activeKey.getKeyMaterial() instanceof TElRSAKeyMaterial) {
          // PEM encoding is switched on only for this write and switched back off in the finally
          // block, so a later export of the same material in another format is not PEM-encoded.
          // The passphrase set here is not reset and stays on the material after the call.
          Throwable failure = null;
          try {
            try {
              ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).setPEMEncode(true);
              ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).setPassphrase(promptPassword("Write password for PEM file"));
              if (!pub) {
                ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).saveSecret(Output);
              }
              else {
                ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).savePublic(Output);
              }
            }
            catch (Throwable ee) {
              failure = ee;
              throw ee;
            }
          }
          finally {
            ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).setPEMEncode(false);
            if (failure != null) {
              throw rethrow(failure);
            }
          }
        }
        else if (activeKey.getKeyMaterial() instanceof TElDSAKeyMaterial) {
          // Same PEM sequence as the RSA branch, applied to DSA material.
          Throwable failure = null;
          try {
            try {
              ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setPEMEncode(true);
              ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setPassphrase(promptPassword("Write password for PEM file"));
              if (!pub) {
                ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).saveSecret(Output);
              }
              else {
                ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).savePublic(Output);
              }
            }
            catch (Throwable ee) {
              failure = ee;
              throw ee;
            }
          }
          finally {
            ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setPEMEncode(false);
            if (failure != null) {
              throw rethrow(failure);
            }
          }
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key file format");
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElHMACKeyMaterial) {
        // For formats other than 3 and 4 the output is picked by material type: HMAC material
        // writes its raw key bytes through the same tempPath-dependent wrapper, symmetric material
        // uses its own save, and any remaining material is cast to TElPublicKeyMaterial and saved
        // in its secret or public form.
        TElStream tmpStream;
        if (CoreUtils.isNullOrEmpty(tempPath)) {
          tmpStream = new TElMemoryStream(null, Output);
        }
        else {
          tmpStream = new TElTempFileStream(tempPath, Output);
        }
        Throwable failure = null;
        try {
          try {
            SBStreams.streamWrite(tmpStream, ((TElHMACKeyMaterial)activeKey.getKeyMaterial()).getKey());
          }
          catch (Throwable ee) {
            failure = ee;
            throw ee;
          }
        }
        finally {
          tmpStream.close();
          CoreUtils.ignore(tmpStream);
          if (failure != null) {
            throw rethrow(failure);
          }
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElSymmetricKeyMaterial) {
        ((TElSymmetricKeyMaterial)activeKey.getKeyMaterial()).save(Output);
      }
      else {
        // RSA and DSA material get the prompted passphrase before saving; other public-key types
        // are saved without prompting.
        if (activeKey.getKeyMaterial() instanceof TElRSAKeyMaterial) {
          ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).setPassphrase(promptPassword("Write password for DER file"));
        }
        else if (activeKey.getKeyMaterial() instanceof TElDSAKeyMaterial) {
          ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setPassphrase(promptPassword("Write password for DER file"));
        }
        // pub still follows the keyUsage choice made before the try block.
        if (!pub) {
          ((TElPublicKeyMaterial)activeKey.getKeyMaterial()).saveSecret(Output);
        }
        else {
          ((TElPublicKeyMaterial)activeKey.getKeyMaterial()).savePublic(Output);
        }
      }
    }
    catch (Exception ee) {
      // Errors raised inside the format branches are passed to throwWithMessage with "Failed to
      // export a key".
      StreamUtils.throwWithMessage(ee, "Failed to export a key");
    }
  }

  /**
   * Parses rawData as an RSA JSON Web Key, passing a prompted password to loadFromString, copies
   * it into fresh RSA material and makes that the active key material, also storing the JWK key ID
   * as UTF-8 bytes. The keyFormat argument receives the caller's keyUsage: 1 calls
   * saveToKeyMaterial with true, 2 with false, and any other value tries false first and falls
   * back to true if that throws. The material and the TElJWKey both go to CoreUtils.ignore in
   * nested finally blocks, and the first failure is rethrown unchanged.
   */
  protected void importJwkRsa(String rawData, int keyFormat) {
    {
      Throwable failure = null;
      var jwk = new TElJWKey(null);
      try {
        try {
          jwk.loadFromString(rawData, promptPassword("Read password for JSON file"), TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkRSA);
          var keymaterial = new TElRSAKeyMaterial(cryptoProvider);
          Throwable innerFailure = null;
          try {
            try {
              applyPendingSettings(keymaterial);
              if (keyFormat == 1) {
                jwk.saveToKeyMaterial(keymaterial, true);
              }
              else if (keyFormat == 2) {
                jwk.saveToKeyMaterial(keymaterial, false);
              }
              else {
                // The error from the first attempt is swallowed; only an error from the fallback
                // call with true escapes.
                boolean saved = false;
                try {
                  jwk.saveToKeyMaterial(keymaterial, false);
                  saved = true;
                }
                catch (Throwable ee) {
                }
                if (!saved) {
                  jwk.saveToKeyMaterial(keymaterial, true);
                }
              }

              // Pending settings were replayed before saveToKeyMaterial, so values read from the
              // JWK are written on top of them.
              if (activeKey == null) {
                activeKey = defaultKey;
              }
              activeKey.setKeyMaterial(keymaterial);
              // The key ID is set after the material, so if reading the ID fails, the new material
              // is already attached to the holder.
              activeKey.setKeyId(SBStrUtils.strToUTF8(jwk.getKeyID()));
            }
            catch (Throwable ee) {
              innerFailure = ee;
              throw ee;
            }
          }
          finally {
            CoreUtils.ignore(keymaterial);
            if (innerFailure != null) {
              throw rethrow(innerFailure);
            }
          }
        }
        catch (Throwable ee) {
          failure = ee;
          throw ee;
        }
      }
      finally {
        CoreUtils.ignore(jwk);
        if (failure != null) {
          throw rethrow(failure);
        }
      }
    }
  }

  /**
   * Exports the key (active or default) to a file with name specified by the provided file name.
   *
   * @param fileName the file name to export the key to.
   * @param keyFormat the format of the exported key.
   * @param keyUsage the usage of the exported key.
   */
  public void exportKeyToFile(String fileName, int keyFormat, int keyUsage) {
    // Opens the file through CoreUtils.openOutput and delegates to exportKey. Any export error is
    // held in failure until the stream is closed and then rethrown; an error from opening or
    // closing the file is rethrown unchanged by the outer catch. The close is not in a finally
    // block; it is reached because every throwable from exportKey is caught first.
    try {
      OutputStream stream = CoreUtils.openOutput(fileName);
      Throwable failure = null;
      try {
        exportKey(stream, keyFormat, keyUsage);
      }
      catch (Throwable ee) {
        failure = ee;
      }
      stream.close();
      CoreUtils.ignore(stream);
      if (failure != null) {
        throw failure;
      }
    }
    catch (Throwable ee) {
      throw rethrow(ee);
    }
  }

  /**
   * Imports the key to the active or default key from a file specified by file name.
   *
   * @param fileName the name of the key file.
   * @param keyFormat the format of the imported key.
   * @param Algorithm the algorithm which will be used with the imported key.
   * @param params the additional algorithm params.
   * @param flags the flags that will be used to import the key.
   * @param keyUsage the key usage.
   */
  public void importKeyFromFile(String fileName, int keyFormat, String Algorithm, String params, String flags, int keyUsage) {
    // Mirrors exportKeyToFile for reading: the opened stream is handed to importKey, closed, and
    // only then is an import error rethrown. importKey closes its own wrapper stream; this close
    // is for the stream opened here.
    try {
      InputStream stream = CoreUtils.openInput(fileName);
      Throwable failure = null;
      try {
        importKey(stream, keyFormat, Algorithm, params, flags, keyUsage);
      }
      catch (Throwable ee) {
        failure = ee;
      }
      stream.close();
      CoreUtils.ignore(stream);
      if (failure != null) {
        throw failure;
      }
    }
    catch (Throwable ee) {
      throw rethrow(ee);
    }
  }

  /**
   * Handles the component-level settings by case-insensitive name and passes every other name to
   * BaseSigner. DerivationAlgorithm goes through setDerivationAlgorithm, which raises an error for
   * unknown names; HMACAlgorithm goes through setHmacAlgorithm; the Argon2 values and TempPath are
   * stored without range checks. Example: setting "argon2memorycost" to "65536" stores 65536 in
   * argon2MemoryCost, which deriveKeyFromPassword uses only for algorithms other than kdaPKCS5v2.
   */
  @Override
  protected void applySetting(String key, String value) {
    if (CoreUtils.equalsIgnoreCaseNullable(key, "DeriveIterations")) {
      setDeriveIterations(ValueConverter.instance.parseInt(value));
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "DerivationAlgorithm")) {
      setDerivationAlgorithm(ValueConverter.instance.parseString(value));
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "HMACAlgorithm")) {
      setHmacAlgorithm(ValueConverter.instance.parseString(value));
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "Argon2MemoryCost")) {
      argon2MemoryCost = ValueConverter.instance.parseInt(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "Argon2Parallelism")) {
      argon2Parallelism = ValueConverter.instance.parseInt(value);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
      tempPath = ValueConverter.instance.parseString(value);
    }
    else {
      super.applySetting(key, value);
    }
  }

  /**
   * Generates a key (active or default).
   *
   * @param Algorithm the algorithm to use.
   * @param curveName the elliptic curve to use (applicable only to EC keys).
   * @param format not used.
   * @param keyUsage the size of the key to generate.
   */
  public void generateKey(String Algorithm, String curveName, String format, int keyUsage) {
    // Resolves Algorithm against three tables in order: symmetric algorithms, then public-key
    // types, then hash and digest names for an HMAC key; a lookup result other than 32767 counts
    // as a match and the first match decides, while no match at all gives "Unsupported key
    // algorithm". keyUsage is passed to generate as the size for the first two kinds and is the
    // byte length of the random HMAC key. activeKey is bound before lookup, so it is non-null even
    // when the algorithm is rejected.
    if (activeKey == null) {
      activeKey = defaultKey;
    }

    int alg = HashAlgorithms.symmetricAlgorithmCode(Algorithm);
    if (alg != 32767) {
      // Pending settings are replayed on the new symmetric material before setAlgorithm and
      // generate run.
      var symkey = new TElSymmetricKeyMaterial(cryptoProvider);
      Throwable failure = null;
      try {
        try {
          applyPendingSettings(symkey);
          try {
            symkey.setAlgorithm(alg);
            symkey.generate(keyUsage);
            activeKey.setKeyMaterial(symkey);
          }
          catch (Exception ee) {
            // The inner catch passes only Exception subclasses to throwWithMessage with "Failed to
            // generate a key"; the outer catch records whatever escapes so the finally block can
            // call CoreUtils.ignore on the material before rethrowing it.
            StreamUtils.throwWithMessage(ee, "Failed to generate a key");
          }
        }
        catch (Throwable ee) {
          failure = ee;
          throw ee;
        }
      }
      finally {
        CoreUtils.ignore(symkey);
        if (failure != null) {
          throw rethrow(failure);
        }
      }
      return;
    }

    // Public-key type codes select the material class in the switch; the three codes that build
    // TElECKeyMaterial also set the curve from curveName through nameToAltTableCode.
    alg = HashAlgorithms.keyTypeCode(Algorithm);
    if (alg != 32767) {
      TElPublicKeyMaterial km;      
      switch (alg) {
        case 29697:
          km = new TElRSAKeyMaterial(cryptoProvider);
          break;

        case 29698:
          km = new TElDSAKeyMaterial(cryptoProvider);
          break;

        case 29701:
        case 29702:
        case 29705:
          km = new TElECKeyMaterial(cryptoProvider);
          ((TElECKeyMaterial)km).setCurve(HashAlgorithms.nameToAltTableCode(curveName));
          break;

        case 29703:
          km = new TElDHKeyMaterial(cryptoProvider);
          break;

        case 29699:
          km = new TElElGamalKeyMaterial(cryptoProvider);
          break;

        case 29704:
          km = new TElSRPKeyMaterial(cryptoProvider);
          break;

        case 29700:
          km = new TElGOST94KeyMaterial(cryptoProvider);
          break;

        case 29706:
          km = new TElGOST2001KeyMaterial(cryptoProvider);
          break;

        case 29707:
          km = new TElEdDSAKeyMaterial(cryptoProvider);
          break;

        default:
          km = null;
      }

      Throwable failure = null;
      try {
        try {
          // Pending settings are replayed after the curve is set, so a queued Curve setting on EC
          // material replaces the curveName value; loadEcKey applies them in the opposite order.
          applyPendingSettings(km);
          try {
            km.generate(keyUsage);
            activeKey.setKeyMaterial(km);
          }
          catch (Exception ee) {
            StreamUtils.throwWithMessage(ee, "Failed to generate a key");
          }
        }
        catch (Throwable ee) {
          failure = ee;
          throw ee;
        }
      }
      finally {
        CoreUtils.ignore(km);
        if (failure != null) {
          throw rethrow(failure);
        }
      }

      return;
    }

    // Hash names are tried first, then digest names; either kind produces an HMAC key, and the
    // code found is only used to confirm the match, not stored on the material.
    alg = HashAlgorithms.hashAlgorithmCode(Algorithm);
    if (alg == 32767) {
      alg = HashAlgorithms.digestAlgorithmCode(Algorithm);
    }

    if (alg != 32767) {
      var km = new TElHMACKeyMaterial(cryptoProvider);
      Throwable failure = null;
      try {
        try {
          applyPendingSettings(km);
          try {
            byte[] randBuf = null;
            // resizeBytes grows the null buffer to keyUsage bytes, which are then filled by
            // SBRandom. Example: keyUsage 32 gives a 32-byte random HMAC key; a null result from
            // resizeBytes would pass length 0 to the generator.
            randBuf = CoreUtils.resizeBytes(randBuf, keyUsage);
            SBRandom.sbRndGenerate(randBuf, 0, ((randBuf == null) ? 0 : randBuf.length));
            km.setKey(randBuf);
            activeKey.setKeyMaterial(km);
          }
          catch (Exception ee) {
            StreamUtils.throwWithMessage(ee, "Failed to generate a key");
          }
        }
        catch (Throwable ee) {
          failure = ee;
          throw ee;
        }
      }
      finally {
        CoreUtils.ignore(km);
        if (failure != null) {
          throw rethrow(failure);
        }
      }
      return;
    }

    CoreUtils.throwIntError(1048580, "Unsupported key algorithm");
  }

  /**
   * Without key material the value is queued as the name, "=", and the text form from
   * ValueConverter.formatBytes; applyPendingSettings later replays it, and applySetting parses it
   * back with parseBytes for names that take bytes. A null name gives an entry that starts with
   * "=", and a null formatted value leaves nothing after it. Nothing is checked while queuing: an
   * unknown name is only dropped, silently, when the entry is replayed.
   */
  public void setBinaryParameter(String param, byte[] paramVal) {
    if ((activeKey == null) || (activeKey.getKeyMaterial() == null)) {
      String setting = "=";
      if (param != null) {
        setting = param.concat("=");
      }
      String value = ValueConverter.instance.formatBytes(paramVal);
      if (value != null) {
        setting = setting.concat(value);
      }
      pendingSettings.add(setting);
      return;
    }

    // With material present, the name is matched case-insensitively against the binary fields of
    // the material's type and a clone of paramVal is stored, so later edits to the caller's array
    // do not reach the key. Names that match no field of a listed type fall out of the branches to
    // the final "Unsupported key parameter"; RSA and SRP material have no binary names here, so
    // every call for them ends there. A material type outside the list raises "Unsupported key
    // type" instead.
    boolean isPubKey = activeKey.getKeyMaterial() instanceof TElPublicKeyMaterial;
    if (isPubKey) {
      if (activeKey.getKeyMaterial() instanceof TElRSAKeyMaterial) {
        /* No binary parameters for RSA keys */
      }
      else if (activeKey.getKeyMaterial() instanceof TElDSAKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setP(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "Q", true)) {
          ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setQ(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setG(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setY(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setX(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        
      }
      else if (activeKey.getKeyMaterial() instanceof TElECKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "D", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setD(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "N", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setN(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "A", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setA(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "B", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setB(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setX(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setY(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "Q", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setQ(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "QX", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setQX(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "QY", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setQY(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "Base", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setBase(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "P", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setP(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "CurveOID", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setCurveOID(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "Seed", true)) {
          ((TElECKeyMaterial)activeKey.getKeyMaterial()).setSeed(SBBufferUtils.cloneArray(paramVal));
          return;
        }

      }
      else if (activeKey.getKeyMaterial() instanceof TElDHKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          ((TElDHKeyMaterial)activeKey.getKeyMaterial()).setP(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          ((TElDHKeyMaterial)activeKey.getKeyMaterial()).setG(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          ((TElDHKeyMaterial)activeKey.getKeyMaterial()).setX(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          ((TElDHKeyMaterial)activeKey.getKeyMaterial()).setY(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "PeerY", true)) {
          ((TElDHKeyMaterial)activeKey.getKeyMaterial()).setPeerY(SBBufferUtils.cloneArray(paramVal));
          return;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElElGamalKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          ((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).setP(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          ((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).setG(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          ((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).setX(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          ((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).setY(SBBufferUtils.cloneArray(paramVal));
          return;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElSRPKeyMaterial) {
        /* No binary parameters for SRP keys */
      }
      else if (activeKey.getKeyMaterial() instanceof TElEdDSAKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "PublicShare", true)) {
          ((TElEdDSAKeyMaterial)activeKey.getKeyMaterial()).setPublicShare(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "SecretShare", true)) {
          ((TElEdDSAKeyMaterial)activeKey.getKeyMaterial()).setSecretShare(SBBufferUtils.cloneArray(paramVal));
          return;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElGOST94KeyMaterial) {
        if (SBStrUtils.stringEquals(param, "Y", true)) {
          ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).setY(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).setX(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "ParamSet", true)) {
          ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).setParamSet(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "DigestParamSet", true)) {
          ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).setDigestParamSet(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "EncryptionParamSet", true)) {
          ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).setEncryptionParamSet(SBBufferUtils.cloneArray(paramVal));
          return;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElGOST2001KeyMaterial) {
        if (SBStrUtils.stringEquals(param, "Q", true)) {
          ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).setQ(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "D", true)) {
          ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).setD(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "ParamSet", true)) {
          ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).setParamSet(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "DigestParamSet", true)) {
          ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).setDigestParamSet(SBBufferUtils.cloneArray(paramVal));
          return;
        }
        else if (SBStrUtils.stringEquals(param, "EncryptionParamSet", true)) {
          ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).setEncryptionParamSet(SBBufferUtils.cloneArray(paramVal));
          return;
        }
      }
      else {
        CoreUtils.throwIntError(1048578, "Unsupported key type");
        return;
      }
    }
    else {
      // For material that is not public-key material, symmetric keys accept only IV and HMAC keys
      // only Nonce.
      if (activeKey.getKeyMaterial() instanceof TElSymmetricKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "IV", true)) {
          ((TElSymmetricKeyMaterial)activeKey.getKeyMaterial()).setIV(SBBufferUtils.cloneArray(paramVal));
          return;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElHMACKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "Nonce", true)) {
          ((TElHMACKeyMaterial)activeKey.getKeyMaterial()).setNonce(SBBufferUtils.cloneArray(paramVal));
          return;
        }
      }
      else {
        CoreUtils.throwIntError(1048578, "Unsupported key type");
        return;
      }
    }


    CoreUtils.throwIntError(1048580, "Unsupported key parameter");
  }

  /**
   * Applies any pending key settings.
   *
   * @param akey the key to apply the settings to.
   */
  protected void applyPendingSettings(TElKeyMaterial akey) {
    // Replays every queued entry, in the order queued, on the given material in deferred mode, so
    // names the material's type does not know are skipped instead of raising an error; an
    // unsupported material type still raises one. Each entry is split at its first "=":
    // "SaltSize=32" gives name "SaltSize" and value "32", and a value that itself contains "="
    // keeps it whole. Entries for which indexOf gives a position below CoreUtils.baseIndex() are
    // skipped. An empty queue does nothing, and when a name is queued twice the later entry runs
    // last.
    int n = pendingSettings.getCount();
    for (int i = 0; i <= n - 1; ++i) {
      var s = pendingSettings.getString(i);
      int pos = CoreUtils.indexOf(s, "=");
      if (pos >= CoreUtils.baseIndex()) {
        applySetting(akey, CoreUtils.substring(s, CoreUtils.baseIndex(), pos - CoreUtils.baseIndex()), CoreUtils.substringFrom(s, pos + 1), true);
      }
    }
  }

  /**
   * Applies a setting.
   *
   * @param akey the key to apply the setting to.
   * @param sName the setting name.
   * @param sValue the setting value.
   * @param deferredMode if set, the setting is being applied in deferred mode. In this mode, unknown settings are ignored instead of raising an error.
   */
  protected void applySetting(TElKeyMaterial akey, String sName, String sValue, boolean deferredMode) {
    // Sets one text-valued setting on a material, picking the type with instanceof and the field
    // by case-insensitive name; each value is converted with parseString, parseInt, parseBoolean
    // or parseBytes to fit the setter. Unknown names for a listed type return silently in deferred
    // mode and otherwise fall through to "Unsupported key parameter"; an unlisted material type
    // raises "Unsupported key type" in both modes. Example: "CompressPoints" with "true" on EC
    // material calls setCompressPoints(true), while the same name on DSA material is skipped when
    // replayed from the queue and raises an error when sent through setParameter.
    boolean isPubKey = akey instanceof TElPublicKeyMaterial;
    if (isPubKey) {
      if (akey instanceof TElRSAKeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "StrLabel")) {
          ((TElRSAKeyMaterial)akey).setStrLabel(ValueConverter.instance.parseString(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "SaltSize")) {
          ((TElRSAKeyMaterial)akey).setSaltSize(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "MGFAlgorithm")) {
          ((TElRSAKeyMaterial)akey).setMGFAlgorithm(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "TrailerField")) {
          ((TElRSAKeyMaterial)akey).setTrailerField(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "RawPublicKey")) {
          ((TElRSAKeyMaterial)akey).setRawPublicKey(ValueConverter.instance.parseBoolean(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElDSAKeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "StrictKeyValidation")) {
          ((TElDSAKeyMaterial)akey).setStrictKeyValidation(ValueConverter.instance.parseBoolean(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "P")) {
          ((TElDSAKeyMaterial)akey).setP(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Q")) {
          ((TElDSAKeyMaterial)akey).setQ(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "G")) {
          ((TElDSAKeyMaterial)akey).setG(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Y")) {
          ((TElDSAKeyMaterial)akey).setY(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "X")) {
          ((TElDSAKeyMaterial)akey).setX(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElECKeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "CompressPoints")) {
          ((TElECKeyMaterial)akey).setCompressPoints(ValueConverter.instance.parseBoolean(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "HybridPoints")) {
          ((TElECKeyMaterial)akey).setHybridPoints(ValueConverter.instance.parseBoolean(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "FieldType")) {
          ((TElECKeyMaterial)akey).setFieldType(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "M")) {
          ((TElECKeyMaterial)akey).setM(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "K1")) {
          ((TElECKeyMaterial)akey).setK1(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "K2")) {
          ((TElECKeyMaterial)akey).setK2(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "K3")) {
          ((TElECKeyMaterial)akey).setK3(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "K4")) {
          ((TElECKeyMaterial)akey).setK4(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "D")) {
          ((TElECKeyMaterial)akey).setD(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "N")) {
          ((TElECKeyMaterial)akey).setN(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "H")) {
          ((TElECKeyMaterial)akey).setH(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "A")) {
          ((TElECKeyMaterial)akey).setA(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "B")) {
          ((TElECKeyMaterial)akey).setB(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "X")) {
          ((TElECKeyMaterial)akey).setX(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Y")) {
          ((TElECKeyMaterial)akey).setY(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Q")) {
          ((TElECKeyMaterial)akey).setQ(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "QX")) {
          ((TElECKeyMaterial)akey).setQX(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "QY")) {
          ((TElECKeyMaterial)akey).setQY(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Base")) {
          ((TElECKeyMaterial)akey).setBase(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "P")) {
          ((TElECKeyMaterial)akey).setP(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Curve")) {
          ((TElECKeyMaterial)akey).setCurve(ValueConverter.instance.parseInt(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "CurveOID")) {
          ((TElECKeyMaterial)akey).setCurveOID(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Seed")) {
          ((TElECKeyMaterial)akey).setSeed(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElDHKeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "P")) {
          ((TElDHKeyMaterial)akey).setP(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "G")) {
          ((TElDHKeyMaterial)akey).setG(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "X")) {
          ((TElDHKeyMaterial)akey).setX(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Y")) {
          ((TElDHKeyMaterial)akey).setY(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "PeerY")) {
          ((TElDHKeyMaterial)akey).setPeerY(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "PreserveGroupParameters")) {
          ((TElDHKeyMaterial)akey).setPreserveGroupParameters(ValueConverter.instance.parseBoolean(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElElGamalKeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "P")) {
          ((TElElGamalKeyMaterial)akey).setP(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "G")) {
          ((TElElGamalKeyMaterial)akey).setG(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "X")) {
          ((TElElGamalKeyMaterial)akey).setX(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "Y")) {
          ((TElElGamalKeyMaterial)akey).setY(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElSRPKeyMaterial) {
        // SRP material takes no settings: deferred calls return at once and direct calls reach the
        // final error.
        if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElEdDSAKeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "PublicShare")) {
          ((TElEdDSAKeyMaterial)akey).setPublicShare(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "SecretShare")) {
          ((TElEdDSAKeyMaterial)akey).setSecretShare(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElGOST94KeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "Y")) {
          ((TElGOST94KeyMaterial)akey).setY(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "X")) {
          ((TElGOST94KeyMaterial)akey).setX(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "ParamSet")) {
          ((TElGOST94KeyMaterial)akey).setParamSet(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "DigestParamSet")) {
          ((TElGOST94KeyMaterial)akey).setDigestParamSet(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "EncryptionParamSet")) {
          ((TElGOST94KeyMaterial)akey).setEncryptionParamSet(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElGOST2001KeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "Q")) {
          ((TElGOST2001KeyMaterial)akey).setQ(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "D")) {
          ((TElGOST2001KeyMaterial)akey).setD(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "ParamSet")) {
          ((TElGOST2001KeyMaterial)akey).setParamSet(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "DigestParamSet")) {
          ((TElGOST2001KeyMaterial)akey).setDigestParamSet(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(sName, "EncryptionParamSet")) {
          ((TElGOST2001KeyMaterial)akey).setEncryptionParamSet(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else {
        CoreUtils.throwIntError(1048578, "Unsupported key type");
        return;
      }
    }
    else {
      // Symmetric material takes only IV and HMAC material only Nonce, each parsed from text into
      // bytes.
      if (akey instanceof TElSymmetricKeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "IV")) {
          ((TElSymmetricKeyMaterial)akey).setIV(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else if (akey instanceof TElHMACKeyMaterial) {
        if (CoreUtils.equalsIgnoreCaseNullable(sName, "Nonce")) {
          ((TElHMACKeyMaterial)akey).setNonce(ValueConverter.instance.parseBytes(sValue));
          return;
        }
        else if (deferredMode) {
          return;
        }
      }
      else {
        CoreUtils.throwIntError(1048578, "Unsupported key type");
        return;
      }
    }


    CoreUtils.throwIntError(1048580, "Unsupported key parameter");
  }

  /**
   * Wraps the given bytes as an HMAC key after replaying pending settings, with no format parsing
   * or length check, and makes it the active key material.
   */
  protected void loadHmacKey(byte[] keyData) {
    var mk = new TElHMACKeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(mk);

      mk.setKey(keyData);
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(mk);
    }
    finally {
      CoreUtils.ignore(mk);
    }
  }

  /**
   * Loads RSA key bytes according to kt, after replaying pending settings and prompting for a
   * passphrase once before any attempt. kt 1 loads the public part; if that throws, the
   * RawPublicKey flag is flipped and the load is repeated once, and the flipped flag stays on the
   * material. kt 2 loads only the secret part. Any other kt tries secret, then public, then public
   * with the flag flipped, and only the last attempt's error escapes; if the secret load throws
   * and the first public load succeeds, the holder gets the public part.
   */
  protected void loadRsaKey(byte[] buffer, int kt) {
    var keymaterial = new TElRSAKeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(keymaterial);
      // The passphrase is requested before any form is tried, even when the data is not protected,
      // and is the empty string when there is no callback.
      keymaterial.setPassphrase(promptPassword("Read password for key file"));

      if (kt == 1) {
        boolean success = true;
        try {
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          // Flipping rather than setting makes the retry use whichever mode was not tried first,
          // including one chosen by a queued RawPublicKey setting.
          keymaterial.setRawPublicKey(!keymaterial.getRawPublicKey());
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
      }
      else if (kt == 2) {
        keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else {
        boolean success = true;
        try {
          keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          success = true;
          try {
            keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
          }
          catch (Throwable failure) {
            success = false;
          }
          if (!success) {
            keymaterial.setRawPublicKey(!keymaterial.getRawPublicKey());
            keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
          }
        }

      }
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Imports the key to the active or default key from a byte array.
   *
   * @param key key buffer.
   * @param keyFormat the format of the imported key.
   * @param Algorithm the algorithm which will be used with the imported key.
   * @param params the additional algorithm params.
   * @param flags the flags that will be used to import the key.
   * @param keyUsage the key usage.
   */
  public void importKeyBytes(byte[] key, int keyFormat, String Algorithm, String params, String flags, int keyUsage) {
    // keyFormat picks the decoder: 2 uses loadKeyByAlgorithm, 3 uses importKeyDataByAlgorithm (RSA
    // or DSA only), and 4 parses JSON Web Key text through importKeyData; errors from these three
    // are passed to throwWithMessage with "Failed to import a key". keyUsage travels on as the kt
    // or keyFormat value of the loaders.
    switch (keyFormat) {
      case 2 :
        try {
          loadKeyByAlgorithm(key, Algorithm, params, flags, keyUsage);
        }
        catch (Exception ee) {
          StreamUtils.throwWithMessage(ee, "Failed to import a key");
        }
        return;

      case 3 :
        try {
          importKeyDataByAlgorithm(key, Algorithm, keyUsage);
        }
        catch (Exception ee) {
          StreamUtils.throwWithMessage(ee, "Failed to import a key");
        }
        return;

      case 4 :
        try {
          importKeyData(key, Algorithm, keyUsage);
        }
        catch (Exception ee) {
          StreamUtils.throwWithMessage(ee, "Failed to import a key");
        }
        return;

      default:
        // Any other format tries loadKeyByAlgorithm and then importKeyData, discarding both errors
        // and reporting only "Invalid key data" when neither works. The loaders attach material
        // only after their load calls succeed, so a failed first try leaves the holder's material
        // unchanged before the JSON attempt.
        boolean success = true;
        try {
          loadKeyByAlgorithm(key, Algorithm, params, flags, keyUsage);
          success = true;
        }
        catch (Throwable failure) {
          success = false;
        }

        if (!success) {
          try {
            importKeyData(key, Algorithm, keyUsage);
            success = true;
          }
          catch (Throwable failure) {
            success = false;
          }
        }

        if (!success) {
          CoreUtils.throwIntError(1048580, "Invalid key data");
        }
        return;
    }
  }

  /**
   * Treats the bytes as UTF-8 JSON Web Key text and picks the reader from Algorithm: a symmetric
   * algorithm name gives an octet-sequence key, the code handled as RSA elsewhere in this class
   * gives an RSA key, and the three EC codes give an EC key. An empty Algorithm tries RSA, EC and
   * octet sequence in that order, stopping at the first that does not throw and raising "Invalid
   * key data" if none works. Any other non-empty name, including public-key types with no reader
   * listed here, gives "Unsupported key algorithm".
   */
  protected void importKeyData(byte[] data, String Algorithm, int keyUsage) {
    boolean success = false;

    String text = SBStrUtils.utf8ToStr(data);
    if (HashAlgorithms.symmetricAlgorithmCode(Algorithm) != 32767) {
      importJwkOctetSequence(text);
    }
    else {
      int ktype = HashAlgorithms.keyTypeCode(Algorithm);
      switch (ktype) {
        case 29697 :
          importJwkRsa(text, keyUsage);
          break;

        case 29701 :
        case 29702 :
        case 29705 :
          importJwkEc(text, keyUsage);
          break;

        default:
          if (SBStrUtils.stringIsEmpty(Algorithm)) {
            success = true;
            try {
              importJwkRsa(text, keyUsage);
              success = true;
            }
            catch (Throwable failure) {
              success = false;
            }

            if (success) {
              break;
            }

            success = true;
            try {
              importJwkEc(text, keyUsage);
              success = true;
            }
            catch (Throwable failure) {
              success = false;
            }

            if (success) {
              break;
            }

            success = true;
            try {
              importJwkOctetSequence(text);
              success = true;
            }
            catch (Throwable failure) {
              success = false;
            }

            if (success) {
              break;
            }
            CoreUtils.throwIntError(1048580, "Invalid key data");
          }
          else {
            CoreUtils.throwIntError(1048580, "Unsupported key algorithm");
          }
          break;
      } // switch
    }
  }

  /**
   * Loads EC key bytes with the curve taken from param through nameToAltTableCode. The curve is
   * set after pending settings are replayed, so here param overrides a queued Curve setting, the
   * reverse of generateKey. kt 1 and 2 load only the public or only the secret part; any other
   * value tries secret first and then public, letting only the public error escape.
   */
  protected void loadEcKey(byte[] buffer, String param, String flags, int kt) {
    var keymaterial = new TElECKeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(keymaterial);
      keymaterial.setCurve(HashAlgorithms.nameToAltTableCode(param));

      if (kt == 1) {
        keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else if (kt == 2) {
        keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else {
        boolean success = true;
        try {
          keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }

      }
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Loads a key with specified algorithm.
   *
   * @param key key buffer.
   * @param params the additional algorithm params.
   * @param flags the flags that will be used to import the key.
   * @param keyUsage the key usage.
   */
  protected void loadKeyByAlgorithm(byte[] key, String Algorithm, String params, String flags, int keyUsage) {
    // With a name, the symmetric table is checked first, then public-key types, and hash and
    // digest names are tried for an HMAC key only when the name is no public-key type. A
    // public-key code with no case in the switch, such as the one generateKey builds ElGamal
    // material for, breaks out to "Unsupported key algorithm".
    if (!SBStrUtils.stringIsEmpty(Algorithm)) {
      int alg = HashAlgorithms.symmetricAlgorithmCode(Algorithm);
      if (alg != 32767) {
        loadSymmetricKey(alg, key);
        return;
      }

      alg = HashAlgorithms.keyTypeCode(Algorithm);
      if (alg != 32767) {
        switch (alg) {
          case 29697:
            loadRsaKey(key, keyUsage);
            return;

          case 29698:
            loadDsaKey(key, keyUsage);
            return;

          case 29701:
          case 29702:
          case 29705:
            loadEcKey(key, params, flags, keyUsage);
            return;

          case 29703:
            loadDhKey(key, keyUsage);
            return;

          case 29704:
            loadSrpKey(key, keyUsage);
            return;

          case 29700:
            loadGost94Key(key, keyUsage);
            return;

          case 29706:
            loadGost2001Key(key, keyUsage);
            return;

          case 29707:
            loadEdDsaKey(key, keyUsage);
            return;

          default:
            break;
        }
      }
      else {
        alg = HashAlgorithms.hashAlgorithmCode(Algorithm);
        if (alg == 32767) {
          alg = HashAlgorithms.digestAlgorithmCode(Algorithm);
        }

        if (alg != 32767) {
          loadHmacKey(key);
          return;
        }
      }

      CoreUtils.throwIntError(1048580, "Unsupported key algorithm");
    }
    else {
      // With an empty name the RSA, EC, DSA and SRP loaders are tried in that order with their
      // errors discarded; the first success wins and "Invalid key data" follows if all four fail.
      // The RSA and DSA loaders each prompt for a passphrase, so by the time DSA is tried the user
      // may have been asked twice.
      boolean success = true;
      try {
        loadRsaKey(key, keyUsage);
        success = true;
      }
      catch (Throwable failure) {
        success = false;
      }

      if (!success) {
        try {
          loadEcKey(key, params, flags, keyUsage);
          success = true;
        }
        catch (Throwable failure) {
          success = false;
        }
      }

      if (!success) {
        try {
          loadDsaKey(key, keyUsage);
          success = true;
        }
        catch (Throwable failure) {
          success = false;
        }
      }

      if (!success) {
        try {
          loadSrpKey(key, keyUsage);
          success = true;
        }
        catch (Throwable failure) {
          success = false;
        }
      }

      if (!success) {
        CoreUtils.throwIntError(1048580, "Invalid key data");
      }
    }
  }

  /**
   * Checks a raw key byte count against an inclusive min..max range chosen by the symmetric
   * algorithm code; codes not listed keep the default 1..56. Example: a code with range 8..8
   * accepts exactly 8 bytes, and a code with range 16..32 accepts 16, 24 and 32 but also 20, since
   * only the bounds are checked. A count of 0 is never accepted because every min is at least 1.
   */
  protected boolean isValidKeyLength(int alg, int count) {
    int min = 1;
    int max = 56;
    switch (alg) {
      case 28673:
        min = 1;
        max = 32;
        break;

      case 28674:
        min = 8;
        max = 8;
        break;

      case 28675:
      case 28678:
        min = 24;
        max = 24;
        break;

      case 28676:
        min = 1;
        max = 16;
        break;

      case 28677:
      case 28691:
      case 28692:
        min = 16;
        max = 16;
        break;

      case 28679:
        min = 32;
        max = 32;
        break;

      case 28688:
        min = 4;
        max = 56;
        break;

      case 28689:
      case 28690:
      case 28693:
        min = 16;
        max = 32;
        break;

      case 28706:
        min = 1;
        max = 256;
        break;

    }

    if ((count >= min) && (count <= max)) {
      return true;
    }

    return false;
  }

  /**
   * Returns certStore after a non-null setCertificate, or null otherwise; never the object the
   * caller passed in.
   */
  public CertificateWrapper getCertificate() {
    return certificate;
  }

  /**
   * Reverse of the applySetting override for the same six names, returning text: numbers through
   * formatInt, the derivation and HMAC algorithms as names, and TempPath as stored. Every other
   * name is answered by BaseSigner.
   */
  @Override
  protected String readSetting(String key) {
    if (CoreUtils.equalsIgnoreCaseNullable(key, "DeriveIterations")) {
      return ValueConverter.instance.formatInt(getDeriveIterations());
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "DerivationAlgorithm")) {
      return ValueConverter.instance.asIs(getDerivationAlgorithmName());
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "HMACAlgorithm")) {
      return ValueConverter.instance.asIs(getHmacAlgorithmName());
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "Argon2MemoryCost")) {
      return ValueConverter.instance.formatInt(argon2MemoryCost);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "Argon2Parallelism")) {
      return ValueConverter.instance.formatInt(argon2Parallelism);
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
      return ValueConverter.instance.asIs(tempPath);
    }
    else {
      return super.readSetting(key);
    }
  }

  /**
   * Same flow as importJwkRsa but for the elliptic-curve JWK type and TElECKeyMaterial: the
   * keyFormat value, which is the caller's keyUsage, selects saveToKeyMaterial with true, with
   * false, or with false and then true. No curve is set here beyond what pending settings and
   * saveToKeyMaterial provide.
   */
  protected void importJwkEc(String rawData, int keyFormat) {
    {
      Throwable failure = null;
      var jwk = new TElJWKey(null);
      try {
        try {
          jwk.loadFromString(rawData, promptPassword("Read password for JSON file"), TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkEllipticCurve);
          var keymaterial = new TElECKeyMaterial(cryptoProvider);
          Throwable innerFailure = null;
          try {
            try {
              applyPendingSettings(keymaterial);
              if (keyFormat == 1) {
                jwk.saveToKeyMaterial(keymaterial, true);
              }
              else if (keyFormat == 2) {
                jwk.saveToKeyMaterial(keymaterial, false);
              }
              else {
                boolean loaded = false;
                try {
                  jwk.saveToKeyMaterial(keymaterial, false);
                  loaded = true;
                }
                catch (Throwable ee) {
                }
                if (!loaded) {
                  jwk.saveToKeyMaterial(keymaterial, true);
                }
              }

              if (activeKey == null) {
                activeKey = defaultKey;
              }
              activeKey.setKeyMaterial(keymaterial);
              activeKey.setKeyId(SBStrUtils.strToUTF8(jwk.getKeyID()));
            }
            catch (Throwable ee) {
              innerFailure = ee;
              throw ee;
            }
          }
          finally {
            CoreUtils.ignore(keymaterial);
            if (innerFailure != null) {
              throw rethrow(innerFailure);
            }
          }
        }
        catch (Throwable ee) {
          failure = ee;
          throw ee;
        }
      }
      finally {
        CoreUtils.ignore(jwk);
        if (failure != null) {
          throw rethrow(failure);
        }
      }
    }
  }

  /**
   * Sets a textual parameter of the key material, or queues it when no key is present.
   *
   * @param param the parameter name.
   * @param paramVal the parameter value.
   */
  public void setParameter(String param, String paramVal) {
    // The queued form is the name, "=", and the value, with a null part left empty; it is replayed
    // in deferred mode, so a name the next material's type does not know is dropped silently. With
    // material present the setting is applied in non-deferred mode, so the same unknown name
    // raises "Unsupported key parameter" at once.
    if ((activeKey == null) || (activeKey.getKeyMaterial() == null)) {
      String setting = "=";
      if (param != null) {
        setting = param.concat("=");
      }
      if (paramVal != null) {
        setting = setting.concat(paramVal);
      }
      pendingSettings.add(setting);
    }
    else {
      applySetting(activeKey.getKeyMaterial(), param, paramVal, false);
    }
  }

  /**
   * Subclass of the base converter with a protected constructor, reached only through the shared
   * instance field; each text conversion in this class goes through that instance.
   */
  public static class ValueConverter extends BaseSigner.ValueConverter {

    protected ValueConverter() {
      super();
    }

    /**
     * Created once when the class is initialized and shared by all KeyManager objects.
     */
    public static final ValueConverter instance = new ValueConverter();
  }

  /**
   * Same kt modes as loadRsaKey, with the passphrase prompted first, but without the RawPublicKey
   * retry: kt 1 public, kt 2 secret, otherwise secret and then public with only the public error
   * escaping.
   */
  protected void loadDsaKey(byte[] buffer, int kt) {
    var keymaterial = new TElDSAKeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(keymaterial);
      keymaterial.setPassphrase(promptPassword("Read password for key file"));

      if (kt == 1) {
        keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else if (kt == 2) {
        keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else {
        boolean success = true;
        try {
          keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }

      }
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Used for keyFormat 3: the RSA type code goes to loadRsaKey and the DSA code to loadDsaKey,
   * each with keyUsage as kt. An empty name tries RSA and then DSA and reports "Invalid key data"
   * if both throw; any other name, symmetric or EC included, gives "Unsupported key algorithm".
   */
  protected void importKeyDataByAlgorithm(byte[] data, String Algorithm, int keyUsage) {
    boolean success = false;
    int ktype = HashAlgorithms.keyTypeCode(Algorithm);
    switch (ktype) {
      case 29697 :
        loadRsaKey(data, keyUsage);
        break;

      case 29698 :
        loadDsaKey(data, keyUsage);
        break;

      default:
        if (SBStrUtils.stringIsEmpty(Algorithm)) {
          success = true;
          try {
            loadRsaKey(data, keyUsage);
            success = true;
          }
          catch (Throwable failure) {
            success = false;
          }

          if (success) {
            break;
          }

          success = true;
          try {
            loadDsaKey(data, keyUsage);
            success = true;
          }
          catch (Throwable failure) {
            success = false;
          }

          if (success) {
            break;
          }
          CoreUtils.throwIntError(1048580, "Invalid key data");
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key algorithm");
        }
        break;
    } // switch
  }

  /**
   * Exports the key (active or default) to a byte array.
   *
   * @param keyFormat the format of the exported key.
   * @param keyUsage the usage of the exported key.
   */
  public byte[] exportKeyBytes(int keyFormat, int keyUsage) {
    // Byte-array form of exportKey with the same key and keyUsage checks and the same format
    // branches, returning the encoded key instead of writing it. JSON output is the UTF-8 form of
    // the TElJWKey string, and the PEM branches switch PEM encoding on and back off around the
    // save exactly as exportKey does.
    boolean pub = false;

    byte[] rBuf = null;
    if ((activeKey == null) || (activeKey.getKeyMaterial() == null)) {
      CoreUtils.throwIntError(1048578, "No key provided");
      return rBuf;
    }

    if (keyUsage == 1) {
      if (activeKey.hasPublicKey()) {
        pub = true;
      }
      else {
        CoreUtils.throwIntError(1048578, "No public key is available");
      }
    }
    else if (keyUsage == 2) {
      if (activeKey.hasSecretKey() || activeKey.isSymmetric()) {
        pub = false;
      }
      else {
        CoreUtils.throwIntError(1048578, "No secret key is available");
      }
    }
    else {
      pub = activeKey.hasPublicKey();
    }

    try {
      if (keyFormat == 4) {
        var jwk = new TElJWKey(null);
        try {
          jwk.loadFromKeyMaterial(activeKey.getKeyMaterial());
          rBuf = SBStrUtils.strToUTF8(jwk.saveToString(promptPassword("Write password for JSON file"), pub, false));
        }
        finally {
          CoreUtils.ignore(jwk);
        }
      }
      else if (keyFormat == 3) {
        if (activeKey.getKeyMaterial() instanceof TElRSAKeyMaterial) {
          Throwable failure = null;
          try {
            try {
              ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).setPEMEncode(true);
              ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).setPassphrase(promptPassword("Write password for PEM file"));
              if (!pub) {
                rBuf = ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).saveSecret();
              }
              else {
                rBuf = ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).savePublic();
              }
            }
            catch (Throwable ee) {
              failure = ee;
              throw ee;
            }
          }
          finally {
            ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).setPEMEncode(false);
            if (failure != null) {
              throw rethrow(failure);
            }
          }
        }
        else if (activeKey.getKeyMaterial() instanceof TElDSAKeyMaterial) {
          Throwable failure = null;
          try {
            try {
              ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setPEMEncode(true);
              ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setPassphrase(promptPassword("Write password for PEM file"));
              if (!pub) {
                rBuf = ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).saveSecret();
              }
              else {
                rBuf = ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).savePublic();
              }
            }
            catch (Throwable ee) {
              failure = ee;
              throw ee;
            }
          }
          finally {
            ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setPEMEncode(false);
            if (failure != null) {
              throw rethrow(failure);
            }
          }
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key file format");
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElHMACKeyMaterial) {
        // HMAC material returns the array from getKey directly, without the cloneArray used for
        // symmetric output.
        rBuf = ((TElHMACKeyMaterial)activeKey.getKeyMaterial()).getKey();
      }
      else if (activeKey.getKeyMaterial() instanceof TElSymmetricKeyMaterial) {
        // Two-pass save: the call with a null buffer and zero length is used only for its return
        // value as the size, then a buffer of that size is filled and cloned into rBuf.
        int sz = ((TElSymmetricKeyMaterial)activeKey.getKeyMaterial()).save(null, 0, 0);
        byte[] tmpBuf = null;
        tmpBuf = CoreUtils.resizeBytes(tmpBuf, sz);
        ((TElSymmetricKeyMaterial)activeKey.getKeyMaterial()).save(tmpBuf, 0, sz);
        rBuf = SBBufferUtils.cloneArray(tmpBuf);
      }
      else {
        // As in exportKey, only RSA and DSA material get a prompted passphrase before the DER
        // save.
        if (activeKey.getKeyMaterial() instanceof TElRSAKeyMaterial) {
          ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).setPassphrase(promptPassword("Write password for DER file"));
        }
        else if (activeKey.getKeyMaterial() instanceof TElDSAKeyMaterial) {
          ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).setPassphrase(promptPassword("Write password for DER file"));
        }
        if (!pub) {
          rBuf = ((TElPublicKeyMaterial)activeKey.getKeyMaterial()).saveSecret();
        }
        else {
          rBuf = ((TElPublicKeyMaterial)activeKey.getKeyMaterial()).savePublic();
        }
      }
    }
    catch (Exception ee) {
      StreamUtils.throwWithMessage(ee, "Failed to export a key");
    }
    return rBuf;
  }

  /**
   * Turns the stored enum back into text with HashAlgorithms.kdfName; readSetting returns it for
   * DerivationAlgorithm.
   */
  public String getDerivationAlgorithmName() {
    return HashAlgorithms.kdfName(derivationAlgorithm);
  }

  /**
   * Same secret-or-public pattern as loadDsaKey for DH material, but no passphrase is prompted.
   */
  protected void loadDhKey(byte[] buffer, int kt) {
    var keymaterial = new TElDHKeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(keymaterial);

      if (kt == 1) {
        keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else if (kt == 2) {
        keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else {
        boolean success = true;
        try {
          keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }

      }
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Read by readSetting for DeriveIterations; written through setDeriveIterations, directly or via
   * the DeriveIterations setting.
   */
  public int getDeriveIterations() {
    return deriveIterations;
  }

  /**
   * Reads an octet-sequence JSON Web Key into fresh symmetric material, always calling
   * saveToKeyMaterial with false, and stores the JWK key ID on the holder. importKeyData uses it
   * for symmetric algorithm names and as the last guess when no algorithm is given.
   */
  protected void importJwkOctetSequence(String rawData) {
    {
      Throwable failure = null;
      var jwk = new TElJWKey(null);
      try {
        try {
          jwk.loadFromString(rawData, promptPassword("Read password for JSON file"), TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkOctetSequence);
          var keymaterial = new TElSymmetricKeyMaterial(cryptoProvider);
          Throwable innerFailure = null;
          try {
            try {
              applyPendingSettings(keymaterial);
              jwk.saveToKeyMaterial(keymaterial, false);
              if (activeKey == null) {
                activeKey = defaultKey;
              }
              activeKey.setKeyMaterial(keymaterial);
              activeKey.setKeyId(SBStrUtils.strToUTF8(jwk.getKeyID()));
            }
            catch (Throwable ee) {
              innerFailure = ee;
              throw ee;
            }
          }
          finally {
            CoreUtils.ignore(keymaterial);
            if (innerFailure != null) {
              throw rethrow(innerFailure);
            }
          }
        }
        catch (Throwable ee) {
          failure = ee;
          throw ee;
        }
      }
      finally {
        CoreUtils.ignore(jwk);
        if (failure != null) {
          throw rethrow(failure);
        }
      }
    }
  }

  /**
   * Same no-passphrase pattern as loadDhKey for SRP material: kt 1 public, kt 2 secret, otherwise
   * secret and then public.
   */
  protected void loadSrpKey(byte[] buffer, int kt) {
    var keymaterial = new TElSRPKeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(keymaterial);

      if (kt == 1) {
        keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else if (kt == 2) {
        keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else {
        boolean success = true;
        try {
          keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }

      }
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Converts the stored code with HashAlgorithms.macAlgorithmName; readSetting returns the result
   * for HMACAlgorithm.
   */
  public String getHmacAlgorithmName() {
    return HashAlgorithms.macAlgorithmName(hmacAlgorithm);
  }

  /**
   * Names are matched ignoring case, and "Argon2" and "Argon2id" select the same algorithm. An
   * unrecognised name raises "Invalid derivation algorithm" and keeps the previous algorithm,
   * because the field is assigned only after a match.
   */
  public void setDerivationAlgorithm(String value) {
    TSBKeyDerivationAlgorithm alg;
    if (CoreUtils.equalsIgnoreCaseNullable(value, "PKCS5")) {
      alg = TSBKeyDerivationAlgorithm.kdaPKCS5v2;
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "BCrypt")) {
      alg = TSBKeyDerivationAlgorithm.kdaBCrypt;
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "SCrypt")) {
      alg = TSBKeyDerivationAlgorithm.kdaSCrypt;
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "Argon2") || CoreUtils.equalsIgnoreCaseNullable(value, "Argon2id")) {
      alg = TSBKeyDerivationAlgorithm.kdaArgon2id;
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "Argon2i")) {
      alg = TSBKeyDerivationAlgorithm.kdaArgon2i;
    }
    else if (CoreUtils.equalsIgnoreCaseNullable(value, "Argon2d")) {
      alg = TSBKeyDerivationAlgorithm.kdaArgon2d;
    }
    else {
      CoreUtils.throwIntError(1048580, "Invalid derivation algorithm");
      return;
    }

    derivationAlgorithm = alg;
  }

  /**
   * Same no-passphrase pattern for EdDSA material: kt 1 public, kt 2 secret, otherwise secret and
   * then public.
   */
  protected void loadEdDsaKey(byte[] buffer, int kt) {
    var keymaterial = new TElEdDSAKeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(keymaterial);

      if (kt == 1) {
        keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else if (kt == 2) {
        keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else {
        boolean success = true;
        try {
          keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }

      }
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Copies the active key into the certificate's key material.
   */
  public void exportCertificateKey() {
    // Both checks run before the try, so their errors are raised directly rather than passed to
    // throwWithMessage. The active material is given to assign on the certificate's own material
    // object; the certificate wrapper and the active holder themselves are not replaced.
    String msg;
    if ((activeKey == null) || (activeKey.getKeyMaterial() == null)) {
      msg = "No key provided";
      CoreUtils.throwIntError(1048578, msg);
      return;
    }

    if ((certificate == null) || (certificate.getCertificate() == null) || (certificate.getCertificate().getKeyMaterial() == null)) {
      msg = "No certificate provided";
      CoreUtils.throwIntError(1048578, msg);
      return;
    }

    try {
      certificate.getCertificate().getKeyMaterial().assign(activeKey.getKeyMaterial());
    }
    catch (Exception ee) {
      StreamUtils.throwWithMessage(ee, "Failed to export a key");
    }
  }

  /**
   * The name is converted through the MAC table with no check here. An unknown name stores
   * whatever code hashAlgorithmCode returns for it.
   */
  public void setHmacAlgorithm(String value) {
    // Consumed by deriveKeyFromPassword on both the kdaPKCS5v2 path and the static derivation
    // path.
    hmacAlgorithm = HashAlgorithms.hashAlgorithmCode(value);
  }

  /**
   * Same no-passphrase pattern for GOST94 material: kt 1 public, kt 2 secret, otherwise secret and
   * then public.
   */
  protected void loadGost94Key(byte[] buffer, int kt) {
    var keymaterial = new TElGOST94KeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(keymaterial);

      if (kt == 1) {
        keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else if (kt == 2) {
        keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else {
        boolean success = true;
        try {
          keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }

      }
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Imports certificate's key.
   */
  public void importCertificateKey() {
    // activeKey is bound to defaultKey even when the certificate check then fails, so afterwards
    // getActiveKey is non-null though its material may be unchanged.
    String msg;
    if (activeKey == null) {
      activeKey = defaultKey;
    }

    if ((certificate == null) || (certificate.getCertificate() == null) || (certificate.getCertificate().getKeyMaterial() == null)) {
      msg = "No certificate provided";
      CoreUtils.throwIntError(1048578, msg);
      return;
    }

    try {
      activeKey.setKeyMaterial(certificate.getCertificate().getKeyMaterial());
    }
    catch (Exception ee) {
      StreamUtils.throwWithMessage(ee, "Failed to import a key");
    }
  }

  /**
   * Same no-passphrase pattern for GOST2001 material: kt 1 public, kt 2 secret, otherwise secret
   * and then public.
   */
  protected void loadGost2001Key(byte[] buffer, int kt) {
    var keymaterial = new TElGOST2001KeyMaterial(cryptoProvider);
    try {
      applyPendingSettings(keymaterial);

      if (kt == 1) {
        keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else if (kt == 2) {
        keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
      }
      else {
        boolean success = true;
        try {
          keymaterial.loadSecret(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }
        catch (Throwable failure) {
          success = false;
        }
        if (!success) {
          keymaterial.loadPublic(buffer, 0, ((buffer == null) ? 0 : buffer.length));
        }

      }
      if (activeKey == null) {
        activeKey = defaultKey;
      }
      activeKey.setKeyMaterial(keymaterial);
    }
    finally {
      CoreUtils.ignore(keymaterial);
    }
  }

  /**
   * Returns a binary parameter from the key material.
   *
   * @param param the parameter to return.
   */
  public byte[] getKeyParameter(String param) {
    // Handle, PubHandle and Label are answered for any material type from the properties of its
    // crypto key, and give empty bytes when the material has no crypto key. Other names are
    // matched case-insensitively per material type and the getter's array is returned without a
    // clone made here, unlike setBinaryParameter, which clones on the way in. Unknown names give
    // "Unsupported key parameter"; a public-key type outside the list gives "Unsupported key
    // type".
    String msg;
    byte[] rBuf = null;
    if ((activeKey == null) || (activeKey.getKeyMaterial() == null)) {
      msg = "No key provided";
      CoreUtils.throwIntError(1048578, msg);
      return null;
    }

    if (SBStrUtils.stringEquals(param, "Handle", true)) {
      if (activeKey.getKeyMaterial().getCryptoKey() == null) {
        return CoreUtils.emptyBytes();
      }
      rBuf = activeKey.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE.Data, SBUtils.emptyArray());
      return rBuf;
    }
    else if (SBStrUtils.stringEquals(param, "PubHandle", true)) {
      if (activeKey.getKeyMaterial().getCryptoKey() == null) {
        return CoreUtils.emptyBytes();
      }
      rBuf = activeKey.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE.Data, SBUtils.emptyArray());
      return rBuf;
    }
    else if (SBStrUtils.stringEquals(param, "Label", true)) {
      if (activeKey.getKeyMaterial().getCryptoKey() == null) {
        return CoreUtils.emptyBytes();
      }
      rBuf = activeKey.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL.Data, SBUtils.emptyArray());
      return rBuf;
    }

    if (activeKey.getKeyMaterial() instanceof TElPublicKeyMaterial) {
      if (activeKey.getKeyMaterial() instanceof TElRSAKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "PublicModulus", true)) {
          rBuf = ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getPublicModulus();
        }
        else if (SBStrUtils.stringEquals(param, "PublicExponent", true)) {
          rBuf = ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getPublicExponent();
        }
        else if (SBStrUtils.stringEquals(param, "PrivateExponent", true)) {
          rBuf = ((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getPrivateExponent();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElDSAKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          rBuf = ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getP();
        }
        else if (SBStrUtils.stringEquals(param, "Q", true)) {
          rBuf = ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getQ();
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          rBuf = ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getG();
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          rBuf = ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getY();
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          rBuf = ((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getX();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElECKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "D", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getD();
        }
        else if (SBStrUtils.stringEquals(param, "N", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getN();
        }
        else if (SBStrUtils.stringEquals(param, "A", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getA();
        }
        else if (SBStrUtils.stringEquals(param, "B", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getB();
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getX();
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getY();
        }
        else if (SBStrUtils.stringEquals(param, "Q", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getQ();
        }
        else if (SBStrUtils.stringEquals(param, "QX", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getQX();
        }
        else if (SBStrUtils.stringEquals(param, "QY", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getQY();
        }
        else if (SBStrUtils.stringEquals(param, "Base", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getBase();
        }
        else if (SBStrUtils.stringEquals(param, "P", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getP();
        }
        else if (SBStrUtils.stringEquals(param, "CurveOID", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getCurveOID();
        }
        else if (SBStrUtils.stringEquals(param, "Seed", true)) {
          rBuf = ((TElECKeyMaterial)activeKey.getKeyMaterial()).getSeed();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElDHKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          rBuf = ((TElDHKeyMaterial)activeKey.getKeyMaterial()).getP();
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          rBuf = ((TElDHKeyMaterial)activeKey.getKeyMaterial()).getG();
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          rBuf = ((TElDHKeyMaterial)activeKey.getKeyMaterial()).getX();
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          rBuf = ((TElDHKeyMaterial)activeKey.getKeyMaterial()).getY();
        }
        else if (SBStrUtils.stringEquals(param, "PeerY", true)) {
          rBuf = ((TElDHKeyMaterial)activeKey.getKeyMaterial()).getPeerY();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElElGamalKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          rBuf = ((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).getP();
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          rBuf = ((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).getG();
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          rBuf = ((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).getX();
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          rBuf = ((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).getY();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElSRPKeyMaterial) {
        // SRP accepts both "A_small" and "Asmall" (and likewise for B) for the same field, and its
        // fields can be read here although setBinaryParameter sets none of them.
        if (SBStrUtils.stringEquals(param, "Salt", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getSalt();
        }
        else if (SBStrUtils.stringEquals(param, "N", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getN();
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getG();
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getX();
        }
        else if (SBStrUtils.stringEquals(param, "A", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getA();
        }
        else if (SBStrUtils.stringEquals(param, "A_small", true) || SBStrUtils.stringEquals(param, "Asmall", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getA_small();
        }
        else if (SBStrUtils.stringEquals(param, "K", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getK();
        }
        else if (SBStrUtils.stringEquals(param, "B", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getB();
        }
        else if (SBStrUtils.stringEquals(param, "B_small", true) || SBStrUtils.stringEquals(param, "Bsmall", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getB_small();
        }
        else if (SBStrUtils.stringEquals(param, "V", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getV();
        }
        else if (SBStrUtils.stringEquals(param, "U", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getU();
        }
        else if (SBStrUtils.stringEquals(param, "S", true)) {
          rBuf = ((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getS();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElEdDSAKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "PublicShare", true)) {
          rBuf = ((TElEdDSAKeyMaterial)activeKey.getKeyMaterial()).getPublicShare();
        }
        else if (SBStrUtils.stringEquals(param, "SecretShare", true)) {
          rBuf = ((TElEdDSAKeyMaterial)activeKey.getKeyMaterial()).getSecretShare();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElGOST94KeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          rBuf = ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getP();
        }
        else if (SBStrUtils.stringEquals(param, "Q", true)) {
          rBuf = ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getQ();
        }
        else if (SBStrUtils.stringEquals(param, "A", true)) {
          rBuf = ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getA();
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          rBuf = ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getY();
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          rBuf = ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getX();
        }
        else if (SBStrUtils.stringEquals(param, "ParamSet", true)) {
          rBuf = ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getParamSet();
        }
        else if (SBStrUtils.stringEquals(param, "DigestParamSet", true)) {
          rBuf = ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getDigestParamSet();
        }
        else if (SBStrUtils.stringEquals(param, "EncryptionParamSet", true)) {
          rBuf = ((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getEncryptionParamSet();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElGOST2001KeyMaterial) {
        if (SBStrUtils.stringEquals(param, "Q", true)) {
          rBuf = ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getQ();
        }
        else if (SBStrUtils.stringEquals(param, "D", true)) {
          rBuf = ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getD();
        }
        else if (SBStrUtils.stringEquals(param, "ParamSet", true)) {
          rBuf = ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getParamSet();
        }
        else if (SBStrUtils.stringEquals(param, "DigestParamSet", true)) {
          rBuf = ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getDigestParamSet();
        }
        else if (SBStrUtils.stringEquals(param, "EncryptionParamSet", true)) {
          rBuf = ((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getEncryptionParamSet();
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else {
        CoreUtils.throwIntError(1048578, "Unsupported key type");
        return null;
      }
    }
    else if (activeKey.getKeyMaterial() instanceof TElSymmetricKeyMaterial) {
      if (SBStrUtils.stringEquals(param, "IV", true)) {
        rBuf = ((TElSymmetricKeyMaterial)activeKey.getKeyMaterial()).getIV();
      }
      else {
        CoreUtils.throwIntError(1048580, "Unsupported key parameter");
        return null;
      }
    }
    else if (activeKey.getKeyMaterial() instanceof TElHMACKeyMaterial) {
      if (SBStrUtils.stringEquals(param, "Nonce", true)) {
        rBuf = ((TElHMACKeyMaterial)activeKey.getKeyMaterial()).getNonce();
      }
      else {
        CoreUtils.throwIntError(1048580, "Unsupported key parameter");
        return null;
      }
    }
    else {
      CoreUtils.throwIntError(1048577, "Unsupported key parameter");
      return null;
    }

    return rBuf;
  }

  /**
   * Text form of getKeyParameter that also covers the flag and integer settings known to
   * applySetting, formatting each through ValueConverter. Handle and PubHandle read an int64 from
   * offset 0 of the property buffer and return it in decimal; Label decodes its property as UTF-8.
   * Without a crypto key these three return the empty string.
   */
  public String getKeyParameterString(String param) {
    String msg;
    String rBuf = "";
    if ((activeKey == null) || (activeKey.getKeyMaterial() == null)) {
      msg = "No key provided";
      CoreUtils.throwIntError(1048578, msg);
      return null;
    }

    if (SBStrUtils.stringEquals(param, "Handle", true)) {
      if (activeKey.getKeyMaterial().getCryptoKey() == null) {
        return rBuf;
      }
      rBuf = CoreUtils.longToString(SBCryptoProvUtils.getInt64PropFromBuffer(activeKey.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE.Data, SBUtils.emptyArray()), 0));
      return rBuf;
    }
    else if (SBStrUtils.stringEquals(param, "PubHandle", true)) {
      if (activeKey.getKeyMaterial().getCryptoKey() == null) {
        return rBuf;
      }
      rBuf = CoreUtils.longToString(SBCryptoProvUtils.getInt64PropFromBuffer(activeKey.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE.Data, SBUtils.emptyArray()), 0));
      return rBuf;
    }
    else if (SBStrUtils.stringEquals(param, "Label", true)) {
      if (activeKey.getKeyMaterial().getCryptoKey() != null) {
        return SBStrUtils.utf8ToStr(activeKey.getKeyMaterial().getCryptoKey().getKeyProp(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL.Data, SBUtils.emptyArray()));
      }
      return "";
    }

    if (activeKey.getKeyMaterial() instanceof TElPublicKeyMaterial) {
      if (activeKey.getKeyMaterial() instanceof TElRSAKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "StrLabel", true)) {
          return ValueConverter.instance.asIs(((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getStrLabel());
        }
        else if (SBStrUtils.stringEquals(param, "SaltSize", true)) {
          return ValueConverter.instance.formatInt(((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getSaltSize());
        }
        else if (SBStrUtils.stringEquals(param, "MGFAlgorithm", true)) {
          return ValueConverter.instance.formatInt(((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getMGFAlgorithm());
        }
        else if (SBStrUtils.stringEquals(param, "TrailerField", true)) {
          return ValueConverter.instance.formatInt(((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getTrailerField());
        }
        else if (SBStrUtils.stringEquals(param, "RawPublicKey", true)) {
          return ValueConverter.instance.formatBoolean(((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getRawPublicKey());
        }
        else if (SBStrUtils.stringEquals(param, "PublicModulus", true)) {
          return ValueConverter.instance.formatBytes(((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getPublicModulus());
        }
        else if (SBStrUtils.stringEquals(param, "PublicExponent", true)) {
          return ValueConverter.instance.formatBytes(((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getPublicExponent());
        }
        else if (SBStrUtils.stringEquals(param, "PrivateExponent", true)) {
          return ValueConverter.instance.formatBytes(((TElRSAKeyMaterial)activeKey.getKeyMaterial()).getPrivateExponent());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElDSAKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "StrictKeyValidation", true)) {
          return ValueConverter.instance.formatBoolean(((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getStrictKeyValidation());
        }
        else if (SBStrUtils.stringEquals(param, "P", true)) {
          return ValueConverter.instance.formatBytes(((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getP());
        }
        else if (SBStrUtils.stringEquals(param, "Q", true)) {
          return ValueConverter.instance.formatBytes(((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getQ());
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          return ValueConverter.instance.formatBytes(((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getG());
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          return ValueConverter.instance.formatBytes(((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getY());
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          return ValueConverter.instance.formatBytes(((TElDSAKeyMaterial)activeKey.getKeyMaterial()).getX());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElECKeyMaterial) {
        // Field and FieldBits can be read here, but applySetting has no setter for them.
        if (SBStrUtils.stringEquals(param, "CompressPoints", true)) {
          return ValueConverter.instance.formatBoolean(((TElECKeyMaterial)activeKey.getKeyMaterial()).getCompressPoints());
        }
        else if (SBStrUtils.stringEquals(param, "HybridPoints", true)) {
          return ValueConverter.instance.formatBoolean(((TElECKeyMaterial)activeKey.getKeyMaterial()).getHybridPoints());
        }
        else if (SBStrUtils.stringEquals(param, "FieldType", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getFieldType());
        }
        else if (SBStrUtils.stringEquals(param, "Field", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getField());
        }
        else if (SBStrUtils.stringEquals(param, "FieldBits", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getFieldBits());
        }
        else if (SBStrUtils.stringEquals(param, "M", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getM());
        }
        else if (SBStrUtils.stringEquals(param, "K1", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getK1());
        }
        else if (SBStrUtils.stringEquals(param, "K2", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getK2());
        }
        else if (SBStrUtils.stringEquals(param, "K3", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getK3());
        }
        else if (SBStrUtils.stringEquals(param, "K4", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getK4());
        }
        else if (SBStrUtils.stringEquals(param, "D", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getD());
        }
        else if (SBStrUtils.stringEquals(param, "N", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getN());
        }
        else if (SBStrUtils.stringEquals(param, "H", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getH());
        }
        else if (SBStrUtils.stringEquals(param, "A", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getA());
        }
        else if (SBStrUtils.stringEquals(param, "B", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getB());
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getX());
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getY());
        }
        else if (SBStrUtils.stringEquals(param, "Q", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getQ());
        }
        else if (SBStrUtils.stringEquals(param, "QX", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getQX());
        }
        else if (SBStrUtils.stringEquals(param, "QY", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getQY());
        }
        else if (SBStrUtils.stringEquals(param, "Base", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getBase());
        }
        else if (SBStrUtils.stringEquals(param, "P", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getP());
        }
        else if (SBStrUtils.stringEquals(param, "Curve", true)) {
          return ValueConverter.instance.formatInt(((TElECKeyMaterial)activeKey.getKeyMaterial()).getCurve());
        }
        else if (SBStrUtils.stringEquals(param, "CurveOID", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getCurveOID());
        }
        else if (SBStrUtils.stringEquals(param, "Seed", true)) {
          return ValueConverter.instance.formatBytes(((TElECKeyMaterial)activeKey.getKeyMaterial()).getSeed());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElDHKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          return ValueConverter.instance.formatBytes(((TElDHKeyMaterial)activeKey.getKeyMaterial()).getP());
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          return ValueConverter.instance.formatBytes(((TElDHKeyMaterial)activeKey.getKeyMaterial()).getG());
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          return ValueConverter.instance.formatBytes(((TElDHKeyMaterial)activeKey.getKeyMaterial()).getX());
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          return ValueConverter.instance.formatBytes(((TElDHKeyMaterial)activeKey.getKeyMaterial()).getY());
        }
        else if (SBStrUtils.stringEquals(param, "PeerY", true)) {
          return ValueConverter.instance.formatBytes(((TElDHKeyMaterial)activeKey.getKeyMaterial()).getPeerY());
        }
        else if (SBStrUtils.stringEquals(param, "PreserveGroupParameters", true)) {
          return ValueConverter.instance.formatBoolean(((TElDHKeyMaterial)activeKey.getKeyMaterial()).getPreserveGroupParameters());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElElGamalKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          return ValueConverter.instance.formatBytes(((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).getP());
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          return ValueConverter.instance.formatBytes(((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).getG());
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          return ValueConverter.instance.formatBytes(((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).getX());
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          return ValueConverter.instance.formatBytes(((TElElGamalKeyMaterial)activeKey.getKeyMaterial()).getY());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElSRPKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "Salt", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getSalt());
        }
        else if (SBStrUtils.stringEquals(param, "N", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getN());
        }
        else if (SBStrUtils.stringEquals(param, "G", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getG());
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getX());
        }
        else if (SBStrUtils.stringEquals(param, "A", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getA());
        }
        else if (SBStrUtils.stringEquals(param, "A_small", true) || SBStrUtils.stringEquals(param, "Asmall", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getA_small());
        }
        else if (SBStrUtils.stringEquals(param, "K", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getK());
        }
        else if (SBStrUtils.stringEquals(param, "B", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getB());
        }
        else if (SBStrUtils.stringEquals(param, "B_small", true) || SBStrUtils.stringEquals(param, "Bsmall", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getB_small());
        }
        else if (SBStrUtils.stringEquals(param, "V", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getV());
        }
        else if (SBStrUtils.stringEquals(param, "U", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getU());
        }
        else if (SBStrUtils.stringEquals(param, "S", true)) {
          return ValueConverter.instance.formatBytes(((TElSRPKeyMaterial)activeKey.getKeyMaterial()).getS());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElEdDSAKeyMaterial) {
        if (SBStrUtils.stringEquals(param, "PublicShare", true)) {
          return ValueConverter.instance.formatBytes(((TElEdDSAKeyMaterial)activeKey.getKeyMaterial()).getPublicShare());
        }
        else if (SBStrUtils.stringEquals(param, "SecretShare", true)) {
          return ValueConverter.instance.formatBytes(((TElEdDSAKeyMaterial)activeKey.getKeyMaterial()).getSecretShare());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElGOST94KeyMaterial) {
        if (SBStrUtils.stringEquals(param, "P", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getP());
        }
        else if (SBStrUtils.stringEquals(param, "Q", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getQ());
        }
        else if (SBStrUtils.stringEquals(param, "A", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getA());
        }
        else if (SBStrUtils.stringEquals(param, "Y", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getY());
        }
        else if (SBStrUtils.stringEquals(param, "X", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getX());
        }
        else if (SBStrUtils.stringEquals(param, "ParamSet", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getParamSet());
        }
        else if (SBStrUtils.stringEquals(param, "DigestParamSet", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getDigestParamSet());
        }
        else if (SBStrUtils.stringEquals(param, "EncryptionParamSet", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST94KeyMaterial)activeKey.getKeyMaterial()).getEncryptionParamSet());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
      else if (activeKey.getKeyMaterial() instanceof TElGOST2001KeyMaterial) {
        if (SBStrUtils.stringEquals(param, "Q", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getQ());
        }
        else if (SBStrUtils.stringEquals(param, "D", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getD());
        }
        else if (SBStrUtils.stringEquals(param, "ParamSet", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getParamSet());
        }
        else if (SBStrUtils.stringEquals(param, "DigestParamSet", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getDigestParamSet());
        }
        else if (SBStrUtils.stringEquals(param, "EncryptionParamSet", true)) {
          return ValueConverter.instance.formatBytes(((TElGOST2001KeyMaterial)activeKey.getKeyMaterial()).getEncryptionParamSet());
        }
        else {
          CoreUtils.throwIntError(1048580, "Unsupported key parameter");
          return null;
        }
      }
    }
    else if (activeKey.getKeyMaterial() instanceof TElSymmetricKeyMaterial) {
      if (SBStrUtils.stringEquals(param, "IV", true)) {
        return ValueConverter.instance.formatBytes(((TElSymmetricKeyMaterial)activeKey.getKeyMaterial()).getIV());
      }
      else {
        CoreUtils.throwIntError(1048580, "Unsupported key parameter");
        return null;
      }
    }
    else if (activeKey.getKeyMaterial() instanceof TElHMACKeyMaterial) {
      if (SBStrUtils.stringEquals(param, "Nonce", true)) {
        return ValueConverter.instance.formatBytes(((TElHMACKeyMaterial)activeKey.getKeyMaterial()).getNonce());
      }
      else {
        CoreUtils.throwIntError(1048580, "Unsupported key parameter");
        return null;
      }
    }

    // Reached by material types not handled above, including public-key types with no branch in
    // the list, since the public-key branch has no final else.
    CoreUtils.throwIntError(1048578, "Unsupported key type");
    return null;
  }

  /**
   * Throws the given throwable unchanged without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to the type parameter T is erased at run time, so this throws the original
    // Throwable unchanged, checked or not, without a throws clause. Its RuntimeException return
    // type lets callers write "throw rethrow(failure)", so the compiler treats that path as ending. No
    // value is ever actually returned.
    throw (T) thrown;
  }
}
