/*
 * Wraps one key of a crypto key container, named by FKeyID, and lazily caches two values derived
 * from it: the key material object and the key's ID property. Each accessor acquires the key from
 * the container and throws error 151553 when it is absent. Every path except successful key
 * material creation releases the key again in a finally or catch block. invalidate clears both
 * caches so the next getter reads them afresh, and Destroy frees the cached key material.
 */
package obnorix.Base;

class TElUniversalKeyStorageContext extends TSBBaseObject 
{
    protected TElCustomCryptoKeyContainer FContainer;
    protected String FKeyID;
    protected TElKeyMaterial FKeyMaterial;
    /**
     * Cached ID property; starts empty and is meaningful only while FKeyKeyIDRetrieved is true.
     */
    protected byte[] FKeyKeyID;
    protected boolean FKeyKeyIDRetrieved;

    public TElUniversalKeyStorageContext(TElCustomCryptoKeyContainer container, String keyID) 
    {
        super();
        this.FContainer = container;
        this.FKeyID = keyID;
        this.FKeyMaterial = null;
        this.FKeyKeyID = SBUtils.emptyArray();
        this.FKeyKeyIDRetrieved = false;
    }

    @Override
    public void Destroy() 
    {
        {
            // FKeyMaterial is freed and set to null before the base destructor runs.
            Object[] materialRef = new Object[1];
            materialRef[0] = FKeyMaterial;
            SBUtils.freeAndNil(materialRef);
            FKeyMaterial = (TElKeyMaterial)(materialRef[0]);
        }
        super.Destroy();
    }

    /**
     * Reads the key's ID property once and then returns the cached array.
     */
    public final byte[] getKeyKeyID() 
    {
        if (!FKeyKeyIDRetrieved) 
        {
            TElCustomCryptoKey key = FContainer.acquireKey(FKeyID, null);
            if (key == null) {
                throw new EElUniversalKeyStorageError(151553, "Key not found");
            }
            try 
            {
                try
                {
                    FKeyKeyID = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                }
                finally
                {
                    // Set in finally, so even when getKeyProp throws, later calls return the
                    // cached value without retrying (empty if no read succeeded) until invalidate
                    // resets the flag.
                    FKeyKeyIDRetrieved = true;
                }
            } 
            finally 
            {
                {
                    TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[1];
                    keyRef[0] = key;
                    FContainer.releaseKey(keyRef);
                    key = keyRef[0];
                }
            }
        }
        return FKeyKeyID;
    }

    protected final void invalidate() 
    {
        // The cached key material keeps the same object but has its own invalidate called; the ID
        // cache is emptied and is fetched again on the next getKeyKeyID.
        if (FKeyMaterial != null)
            FKeyMaterial.invalidate();
        FKeyKeyID = SBUtils.emptyArray();
        FKeyKeyIDRetrieved = false;
    }

    /**
     * Builds the key material on the first call and returns the same object afterwards. Its class
     * follows the key's algorithm: symmetric keys get symmetric material, public-key algorithms go
     * through a factory, and anything else gets plain key material.
     */
    public final TElKeyMaterial getKeyMaterial() 
    {
        if (FKeyMaterial == null) 
        {
            TElCustomCryptoKey key = FContainer.acquireKey(FKeyID, null);
            if (key == null) {
                throw new EElUniversalKeyStorageError(151553, "Key not found");
            }
            try 
            {
                if (SBConstants.isSymmetricKeyAlgorithm(key.getAlgorithm()))
                    FKeyMaterial = new TElSymmetricKeyMaterial(key, FContainer.getCryptoProvider());
                else if (SBConstants.isPublicKeyAlgorithm(key.getAlgorithm())) 
                {
                    // The factory serves only this one creation and is freed right after, whether
                    // or not creation throws.
                    TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(FContainer.getCryptoProvider());
                    try
                    {
                        FKeyMaterial = factory.createKeyInstance(key);
                    }
                    finally 
                    {
                        {
                            Object[] factoryRef = new Object[1];
                            factoryRef[0] = factory;
                            SBUtils.freeAndNil(factoryRef);
                            factory = (TElPublicKeyCryptoFactory)(factoryRef[0]);
                        }
                    }
                } 
                else
                    FKeyMaterial = new TElKeyMaterial(key, FContainer.getCryptoProvider());
            } 
            catch (Throwable e) 
            {
                // the key is released only on failure; on success it stays with the key material
                {
                    TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[1];
                    keyRef[0] = key;
                    FContainer.releaseKey(keyRef);
                    key = keyRef[0];
                }
                throw e;
            }
        }
        return FKeyMaterial;
    }

    public String getKeyID() 
    {
        return FKeyID;
    }

    /**
     * Attributes are not cached: each call acquires the key anew and releases it in finally, even
     * when reading throws.
     */
    public final byte[] getAttribute(byte[] name, TSBBoolean creatable, byte[] defaultValue) 
    {
        TElCustomCryptoKey key = FContainer.acquireKey(FKeyID, null);
        if (key == null) {
            throw new EElUniversalKeyStorageError(151553, "Key not found");
        }
        try 
        {
            return key.getKeyAttribute(name, creatable, defaultValue);
        } 
        finally 
        {
            {
                TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[1];
                keyRef[0] = key;
                FContainer.releaseKey(keyRef);
                key = keyRef[0];
            }
        }
    }

    /**
     * saveImmediately is passed through to the key unchanged; the key is released in finally even
     * if writing fails.
     */
    public final void setAttribute(byte[] name, byte[] value, boolean saveImmediately) 
    {
        TElCustomCryptoKey key = FContainer.acquireKey(FKeyID, null);
        if (key == null) {
            throw new EElUniversalKeyStorageError(151553, "Key not found");
        }
        try 
        {
            key.setKeyAttribute(name, value, saveImmediately);
        } 
        finally 
        {
            {
                TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[1];
                keyRef[0] = key;
                FContainer.releaseKey(keyRef);
                key = keyRef[0];
            }
        }
    }

    /**
     * Leaves every field at its Java default, so FContainer and FKeyKeyID are null rather than set
     * as by the other constructor.
     */
    public TElUniversalKeyStorageContext() 
    {
    }

    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }

}
