/*
 * Creates public-key crypto objects and key material objects from a key blob, an algorithm
 * constant or an existing crypto key. A list of TElPublicKeyCrypto subclasses, seeded with eight
 * defaults and extendable through registerClass, is scanned in order. The first class that reports
 * support for the key or algorithm is instantiated with the factory's provider manager and
 * provider. Key material is built in one of two ways. Either RSA, DSA and EC loaders are tried in
 * turn on a buffer, each loading a secret key first and a public key second, or a normalized
 * algorithm constant is mapped to one material class.
 */
package obnorix.Base;

import java.io.InputStream;

import org.freepascal.rtl.TObject;

public class TElPublicKeyCryptoFactory extends TObject
{
    TElCustomCryptoProviderManager FCryptoProviderManager;
    TElCustomCryptoProvider FCryptoProvider;
    /**
     * Holds Class objects in registration order; lookups return the first match, so the order
     * decides which class wins when several support the same key.
     */
    ArrayList FRegisteredClasses;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The provider manager stays null here and is passed on as null to every object created.
     */
    public TElPublicKeyCryptoFactory(TElCustomCryptoProvider cryptoProvider)
    {
        super();
        FRegisteredClasses = new ArrayList();
        registerDefaultClasses();
        FCryptoProvider = cryptoProvider;
    }

    public TElPublicKeyCryptoFactory(TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)
    {
        super();
        FRegisteredClasses = new ArrayList();
        registerDefaultClasses();
        FCryptoProvider = cryptoProvider;
        FCryptoProviderManager = cryptoProviderManager;
    }

    @Override
    public void Destroy()
    {
        Object[] x;
        // Frees only the list itself; the registered Class objects need no release.
        x = new Object[1]; x[0] = FRegisteredClasses; SBUtils.freeAndNil(x); FRegisteredClasses = (ArrayList )x[0];
        super.Destroy();
    }

    /**
     * The defaults take positions 0 to 7, so classes added later through registerClass are checked
     * only after all of them.
     */
    final void registerDefaultClasses()
    {
        registerClass(TElRSAPublicKeyCrypto.class);
        registerClass(TElDSAPublicKeyCrypto.class);
        registerClass(TElDHPublicKeyCrypto.class);
        registerClass(TElElGamalPublicKeyCrypto.class);
        registerClass(TElECDSAPublicKeyCrypto.class);
        registerClass(TElEdDSAPublicKeyCrypto.class);
        registerClass(TElGOST94PublicKeyCrypto.class);
        registerClass(TElGOST2001PublicKeyCrypto.class);
    }

    public final void registerClass(Class<? extends TElPublicKeyCrypto> classRef)
    {
        // Appends without checking for duplicates.
        FRegisteredClasses.add_2(classRef);
    }

    /**
     * Returns an instance of the first registered class that accepts the key, or null when none
     * does or the list is empty.
     */
    public final TElPublicKeyCrypto createInstance(byte[] key)
    {
        int i;
        for (i = 0; i <= FRegisteredClasses.getCount() - 1; i++)
        {
            Class cls = (Class)(FRegisteredClasses.getItem(i));
            if (TElPublicKeyCrypto .isAlgorithmSupported(cls, key) )
                {
                // A ClassNotFoundException from instantiation is rethrown unchecked instead of
                // moving on to the next class.
                try { return TElPublicKeyCrypto .create(cls, key, FCryptoProviderManager, FCryptoProvider) ; }
                catch (ClassNotFoundException e) { throw new RuntimeException(e); }
            }
        }

        return null;
    }

    /**
     * Same first-match scan as the key overload but keyed by algorithm constant, which is passed
     * on as given and not normalized.
     */
    public final TElPublicKeyCrypto createInstance(int algID)
    {
        int i;
        for (i = 0; i <= FRegisteredClasses.getCount() - 1; i++)
        {
            Class cls = (Class)(FRegisteredClasses.getItem(i));
            if (TElPublicKeyCrypto .isAlgorithmSupported(cls, algID) )
                {
                return TElPublicKeyCrypto .create(cls, algID, FCryptoProviderManager, FCryptoProvider) ;
            }
        }

        return null;
    }

    /**
     * True as soon as any registered class accepts the key; false for an empty list.
     */
    public final boolean isAlgorithmSupported(byte[] key)
    {
        int i;
        {
            for (i = 0; i <= (FRegisteredClasses.getCount()) - 1; i++)
                if (TElPublicKeyCrypto .isAlgorithmSupported((Class)(FRegisteredClasses.getItem(i)), key) )
                    return true;
        }
        return false;
    }

    /**
     * Same scan by algorithm constant; false for an empty list.
     */
    public final boolean isAlgorithmSupported(int algID)
    {
        int i;
        {
            for (i = 0; i <= (FRegisteredClasses.getCount()) - 1; i++)
                if (TElPublicKeyCrypto .isAlgorithmSupported((Class)(FRegisteredClasses.getItem(i)), algID) )
                    return true;
        }
        return false;
    }

    public final Class getRegisteredClass(int index)
    {

        // The index runs from 0 to getRegisteredClassCount() - 1, in registration order.
        return (Class)(FRegisteredClasses.getItem(index)) ;
    }

    public final int getRegisteredClassCount()
    {

        return FRegisteredClasses.getCount() ;
    }

    /**
     * Guesses the key type by trying RSA, then DSA, then EC material; the first type that loads is
     * returned, and null means all three failed. Material is built with parameterless
     * constructors, so the factory's provider settings are not applied.
     */
    public final TElPublicKeyMaterial createKeyInstance(byte[] buffer, int offset, int length, String password)
    {
        TElPublicKeyMaterial ret;
        ret = new TElRSAKeyMaterial();
        try
        {
            ((TElRSAKeyMaterial)(ret)).setPassphrase(password);
            try
            {
                // The secret key is tried first; if that fails and the default handler does not
                // ask for a rethrow, the same bytes are loaded as a public key.
                ret.loadSecret(buffer, offset, length);
            }
            catch(Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
                ret.loadPublic(buffer, offset, length);
            }
            return ret;
        }
        catch(Exception e)
        {
            // If the public load also fails, the half-built material is freed and the next key
            // type is tried; a true result from the default handler propagates the exception
            // instead.
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            Object[] x;
            x = new Object[1]; x[0] = ret; SBUtils.freeAndNil(x); ret = (TElPublicKeyMaterial )x[0];
        }

        ret = new TElDSAKeyMaterial();
        try
        {
            ((TElDSAKeyMaterial)(ret)).setPassphrase(password);
            try
            {
                ret.loadSecret(buffer, offset, length);
            }
            catch(Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
                ret.loadPublic(buffer, offset, length);
            }
            return ret;
        }
        catch(Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            Object[] x;
            x = new Object[1]; x[0] = ret; SBUtils.freeAndNil(x); ret = (TElPublicKeyMaterial )x[0];
        }

        // EC material gets no passphrase, unlike RSA and DSA.
        ret = new TElECKeyMaterial();
        try
        {
            try
            {
                ret.loadSecret(buffer, offset, length);
            }
            catch(Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
                ret.loadPublic(buffer, offset, length);
            }
            return ret;
        }
        catch(Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
            Object[] x;
            x = new Object[1]; x[0] = ret; SBUtils.freeAndNil(x); ret = (TElPublicKeyMaterial )x[0];
        }

        return null;
    }

    public final TElPublicKeyMaterial createKeyInstance(int algID, int keyBits, byte[] buffer, int offset, int length, String password)
    {
        // Unlike the other overloads, algID is not normalized here. Only 29697 (RSA), 29698 (DSA)
        // and 29701 or 29702 (EC) load anything; ElGamal, GOST94, 0 and unknown constants return
        // null.
        switch (algID)
        {
          case 29697 : //RSA
              TElPublicKeyMaterial result = new TElRSAKeyMaterial();
            boolean extracted = false;
            try
            {
                ((TElRSAKeyMaterial)(result)).setPassphrase(password);
                try
                {
                    result.loadSecret(buffer, offset, length); //loading as secret key first
                    extracted = true;
                }
                catch(Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                }
                // extracted is false only when loadSecret threw and the exception was swallowed;
                // if loadPublic then throws too, the outer catch leads to the material being freed
                // and null returned.
                if (!extracted)
                {
                    result.loadPublic(buffer, offset, length); //loading as public key later
                    extracted = true;
                }
                if (extracted)
                    return result;
            }
            catch(Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }
            {
                // Reached only after both loads have failed; the material is freed before null is
                // returned.
                Object[] x;
                x = new Object[1]; x[0] = result; SBUtils.freeAndNil(x); result = (TElPublicKeyMaterial )x[0];
            }
            return null;
          case 29698 : //DSA
              result = new TElDSAKeyMaterial();
            extracted = false;
            try
            {
                ((TElDSAKeyMaterial)(result)).setPassphrase(password);
                try
                {
                    result.loadSecret(buffer, offset, length); //loading as secret key first
                    extracted = true;
                }
                catch(Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                }
                if (!extracted)
                {
                    result.loadPublic(buffer, offset, length); //loading as public key later
                    extracted = true;
                }
                if (extracted)
                    return result;
            }
            catch(Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }
            {
                Object[] x;
                x = new Object[1]; x[0] = result; SBUtils.freeAndNil(x); result = (TElPublicKeyMaterial )x[0];
            }
            return null;
          case 29699 : //ElGamal
              ; //currently not supported
            // Break leads to the final return null.
            break;
          case 29700 : //GOST94
              ; //currently not supported
            break;
          case 29701 : //EC
          case 29702 : //EC
              ;
            result = new TElECKeyMaterial();
            extracted = false;
            try
            {
                // A keyBits of 0 skips setCurve; any other value is handed to setCurve before
                // loading.
                if (keyBits != 0)
                    ((TElECKeyMaterial)(result)).setCurve(keyBits);
                ;
                try
                {
                    result.loadSecret(buffer, offset, length); //loading as secret key first
                    extracted = true;
                }
                catch(Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                }
                if (!extracted)
                {
                    result.loadPublic(buffer, offset, length); //loading as public key later
                    extracted = true;
                }
                if (extracted)
                    return result;
            }
            catch(Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw e;
            }
            {
                Object[] x;
                x = new Object[1]; x[0] = result; SBUtils.freeAndNil(x); result = (TElPublicKeyMaterial )x[0];
            }
            return null;
          case 0 :
              return null;
          default:
              return null;
        }
        return null;
    }

    public final TElPublicKeyMaterial createKeyInstance(InputStream strm, String password, int strmSize)
    {
        // Reads strmSize bytes from the stream and delegates to the buffer overload from offset 0;
        // once the delegate returns, the temporary buffer is released through releaseArray.
        byte[] buffer = SBUtils.streamToBuffer(strm, strmSize);
        TElPublicKeyMaterial result = createKeyInstance(buffer, 0, strmSize, password);
        byte[][] x = new byte[1][];
        x[0] = buffer;
        SBUtils.releaseArray(x);
        buffer = x[0];
        return result;
    }

    public final TElPublicKeyMaterial createKeyInstance(int algID)
    {
        // The offset from 29697 after normalization picks the class, e.g. 29697 gives 0 and RSA,
        // while 29707 gives 10 and EdDSA; offsets 7 and 8, and anything outside 0 to 10, give
        // null.
        algID = SBConstants.normalizeAlgorithmConstant(algID);
        switch (algID - 29697)
        {
          case 0 :
              return new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
          case 1 :
              return new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
          case 2 :
              return new TElElGamalKeyMaterial(FCryptoProviderManager, FCryptoProvider);
          case 3 :
              return new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
          case 4 :
              case 5 :
              return new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
          case 6 :
              return new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
          case 9 :
              // GOST 2001 material is built with the provider only, without the manager.
              return new TElGOST2001KeyMaterial(FCryptoProvider);
          case 10 :
              return new TElEdDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
          default:
              return null;
        }
    }

    public final TElPublicKeyMaterial createKeyInstance(TElCustomCryptoKey cryptoKey)
    {
        TElPublicKeyMaterial result = null;
        // Wraps the existing key in the material class matching its normalized algorithm, using
        // the same offsets as the algID overload; an algorithm that matches no case leaves result
        // null.
        switch (SBConstants.normalizeAlgorithmConstant(cryptoKey.getAlgorithm()) - 29697)
        {
          case 0 :
              result = new TElRSAKeyMaterial(cryptoKey, FCryptoProvider);
            break;
          case 1 :
              result = new TElDSAKeyMaterial(cryptoKey, FCryptoProvider);
            break;
          case 2 :
              result = new TElElGamalKeyMaterial(cryptoKey, FCryptoProvider);
            break;
          case 3 :
              result = new TElGOST94KeyMaterial(cryptoKey, FCryptoProvider);
            break;
          case 4 :
              case 5 :
              result = new TElECKeyMaterial(cryptoKey, FCryptoProvider);
            break;
          case 6 :
              result = new TElDHKeyMaterial(cryptoKey, FCryptoProvider);
            break;
          case 9 :
              result = new TElGOST2001KeyMaterial(cryptoKey, FCryptoProvider);
            break;
          case 10 :
              result = new TElEdDSAKeyMaterial(cryptoKey, FCryptoProvider);
            break;
        }
        return result;
    }

    /**
     * Leaves FRegisteredClasses null and registers no defaults, so the registry methods need one
     * of the other constructors.
     */
    public TElPublicKeyCryptoFactory()
    {
    }

    /**
     * Empty hook run by the static initializer.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
