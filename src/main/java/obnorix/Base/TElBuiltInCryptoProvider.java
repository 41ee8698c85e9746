/*
 * Implements a cryptographic provider on built-in code. It answers capability queries, creates
 * keys, objects, key containers and operation contexts, and runs encryption, decryption, signing,
 * verification and hashing as init, update and final calls that branch on the context type. When
 * the options' StoreKeys flag is set, keys, objects and contexts it creates are kept in lists
 * guarded by FLock. Containers are listed every time, and deinit destroys and frees everything
 * still listed. Public-key encryption and decryption collect input in the context and process it
 * only at the final call, where an empty output buffer asks for the result size. Random numbers
 * come from one FRandom instance, and every seed or generate call holds FRandomAccess.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInCryptoProvider extends TElCustomCryptoProvider
{
    /**
     * Keys made or cloned while StoreKeys is set. Entries are added and removed only while FLock
     * is held for writing, and clearKeys frees whatever is still listed at deinit.
     */
    protected ArrayList FKeys;
    /**
     * Objects from createObject and cloneObject, kept only when StoreKeys is set. releaseObject
     * removes entries, and clearObjects frees what remains.
     */
    protected ArrayList FObjects;
    /**
     * Contexts from the encrypt, decrypt, sign, verify and hash init methods while StoreKeys is
     * set. releaseCryptoContext removes an entry before freeing it.
     */
    protected ArrayList FContexts;
    /**
     * Containers from createKeyContainer and openKeyContainer. Unlike the other three lists, this
     * one is filled whatever StoreKeys says, and clearContainers closes each entry before freeing
     * it.
     */
    protected ArrayList FContainers;
    /**
     * The provider's random generator. randomInit replaces it with a new instance, and every read
     * or seed happens while FRandomAccess is held for writing.
     */
    protected TElRandom FRandom;
    /**
     * Serializes use of FRandom. It is a separate resource from FLock, so random calls never wait
     * on list changes and list changes never wait on random calls.
     */
    protected TElSharedResource FRandomAccess;
    /**
     * Guards the four object lists. Even the indexOf lookups in the release methods take it for
     * writing, so at most one list operation runs at a time.
     */
    protected TElSharedResource FLock;
	/**
	 * Adapter that currentFSAdapter falls back to while FFileSystemAdapter is null.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    /**
     * Adapter set through setFileSystemAdapter. When it is non-null it takes precedence over
     * FDefaultFSAdapter for containers created or opened from then on.
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Handler holder for this event. The getter hands out a fresh copy made with fpcDeepCopy, and
     * the setter copies into this instance, so callers never hold the field object itself.
     */
    protected TSBBuiltInCryptoProvProtectionPasswordNeededEvent FOnProtectionPasswordNeeded = new TSBBuiltInCryptoProvProtectionPasswordNeededEvent();
    protected TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent FOnUnprotectionPasswordNeeded = new TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent();
    protected TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent FOnUnprotectionPasswordInvalid = new TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent();
    
    /**
     * Creates the four lists, the generator and both locks. The parameterless constructor calls
     * it, and it must run before any method that touches the lists or locks, or those calls fail
     * on null fields.
     */
    @Override
    public void init()
    {
        FKeys = new ArrayList();
        FObjects = new ArrayList();
        FContainers = new ArrayList();
        FContexts = new ArrayList();
        FRandom = new TElRandom();
        FRandomAccess = new TElSharedResource();
        FLock = new TElSharedResource();
    }
    
    /**
     * Clears containers first, then keys, objects and contexts, and only then frees the lists and
     * locks. The order matters: each clear method takes FLock, so FLock has to outlive them, and
     * it is freed last.
     */
    @Override
    public void deinit()
    {
        clearContainers();
        this.clearKeys();
        this.clearObjects();
        this.clearContexts();
        // The one-element array lets freeAndNil replace the reference it holds. The result is
        // copied back into the field, and the same pattern repeats for each field below.
        Object[] keys_z = {FKeys};
        SBUtils.freeAndNil(keys_z);
        FKeys = (ArrayList)(keys_z[0]);
        Object[] objects_z = {FObjects};
        SBUtils.freeAndNil(objects_z);
        FObjects = (ArrayList)(objects_z[0]);
        Object[] containers_z = {FContainers};
        SBUtils.freeAndNil(containers_z);
        FContainers = (ArrayList)(containers_z[0]);
        Object[] contexts_z = {FContexts};
        SBUtils.freeAndNil(contexts_z);
        FContexts = (ArrayList)(contexts_z[0]);
        Object[] random_z = {FRandom};
        SBUtils.freeAndNil(random_z);
        FRandom = (TElRandom)(random_z[0]);
        Object[] randomAccess_z = {FRandomAccess};
        SBUtils.freeAndNil(randomAccess_z);
        FRandomAccess = (TElSharedResource)(randomAccess_z[0]);
        Object[] lock_z = {FLock};
        SBUtils.freeAndNil(lock_z);
        FLock = (TElSharedResource)(lock_z[0]);
    }
    
    @Override
    public boolean isAlgorithmSupported(int algorithm, int algorithmClass)
    {
        // Branches on the algorithm family. The algorithmClass argument is never read here, so any
        // class value gives the same answer for a given ID.
        boolean result;
        if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
        {
            // Algorithm 28706 is reported as supported before any factory is built, so the factory
            // never gets to decide about it.
            if (algorithm == 28706)
            {
                return true;
            }
            result = false;
            // A temporary factory is built per call with the options' hardware crypto use policy
            // (see createSymmetricCryptoFactory). The answer can therefore differ between
            // providers whose policies differ.
            TElBuiltInSymmetricCryptoFactory factory = (TElBuiltInSymmetricCryptoFactory)(createSymmetricCryptoFactory());
            try
            {
                result = factory.isAlgorithmSupported(algorithm);
            }
            finally
            {
                // Freed in finally so the factory is released even when its support query throws.
                SBUtils.freeAndNil(new Object[] {factory});
            }
            return result;
        }
        else if (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm))
        {
            // Algorithm 29448 is accepted ahead of the TElBuiltInHashFunction lookup. Every other
            // hash or MAC ID depends on that class-level query.
            if (algorithm == 29448)
            {
                return true;
            }
            else
            {
                return TElBuiltInHashFunction.isAlgorithmSupported(TElBuiltInHashFunction.class, algorithm);
            }
        }
        else if (SBConstants.isPublicKeyAlgorithm(algorithm))
        {
            // public key algorithms implemented by the built-in provider
            return (algorithm == 29697 || algorithm == 29698 || algorithm == 29699 || algorithm == 29703 ||
                algorithm == 29702 || algorithm == 29705 || algorithm == 29701 || algorithm == 29707 ||
                algorithm == 29700 || algorithm == 29706);
        }
        // An ID outside the symmetric, hash, MAC and public-key families is unsupported.
        return false;
    }
    
    @Override
    public boolean isAlgorithmSupported(byte[] algorithm, byte[] parameters, int algorithmClass)
    {
        // Resolves the OID with the second argument true. The parameters array is not consulted.
        int alg = SBConstants.getAlgorithmByOID(algorithm, true);
        // 32767 is the value that marks an OID with no resolved algorithm, so the answer is false
        // without calling the integer overload.
        if (alg == 32767)
        {
            return false;
        }
        else
        {
            return this.isAlgorithmSupported(alg, algorithmClass);
        }
    }
    
    @Override
    public boolean isOperationSupported(int operation, int algorithm, int algorithmClass, TElCustomCryptoKey keyMaterial,
        TElCPParameters parameters)
    {
        // Operations that need no algorithm skip every algorithm and key check. Among them only
        // operation 12 is refused, by the branch below.
        if (!SBCryptoProvUtils.isAlgorithmIndependentOperation(operation))
        {
            // Operations 3 and 5 are refused for every algorithm, and the algorithm must pass
            // isAlgorithmSupported, before any key check runs.
            if ((operation == 3) ||
                (operation == 5) ||
                !this.isAlgorithmSupported(algorithm, algorithmClass))
            {
                return false;
            }
            
            if (SBCryptoProvUtils.isKeyDrivenOperation(operation))
            {
                // A key-driven operation without key material is unsupported, whatever the
                // algorithm.
                if (keyMaterial == null)
                {
                    return false;
                }
                
                // True for any operation that is not a secret-key operation. For a secret-key
                // operation it needs a key that is both secret and exportable: a secret key with
                // getIsExportable false makes it false and the method returns false.
                boolean isExportable = 
                    (!SBCryptoProvUtils.isSecretKeyOperation(operation) ||
                        (keyMaterial.getIsSecret() && keyMaterial.getIsExportable()));
                    
                if (!isExportable)
                {
                    return false;
                }
                
                // Operations 1 and 2 are refused for algorithms 29698 and 29702, although both are
                // in the public-key list of isAlgorithmSupported. For example, operation 1 with
                // algorithm 29698 and a key returns false, while operation 1 with 29697 returns
                // true.
                if (((operation == 1) || (operation == 2)) &&
                    ((algorithm == 29698) ||
                        (algorithm == 29702)))
                {
                    return false;
                }
            }
        }
        else if (operation == 12)
        {
            // The only algorithm-independent operation this method refuses.
            return false;
        }
        // Reached when every check above passed, or for any algorithm-independent operation other
        // than 12.
        return true;
    }
    
    @Override
    public boolean isOperationSupported(int operation, byte[] algorithm, byte[] parameters,
        int algorithmClass, TElCustomCryptoKey keyMaterial, TElCPParameters cpParameters)
    {
        // Unlike the isAlgorithmSupported byte overload, this one does not compare the resolved ID
        // with 32767. The ID goes straight to the integer overload, and the parameters array is
        // not read.
        return isOperationSupported(operation,
            SBConstants.getAlgorithmByOID(algorithm, true), algorithmClass, keyMaterial, cpParameters);
    }
    
    @Override
    public byte[] getAlgorithmProperty(int algorithm, int algorithmClass, byte[] property)
    {
        // Starts empty. For a symmetric algorithm with an unrecognized property, no branch below
        // assigns it, and the empty array is returned instead of an error.
        byte[] result = new byte[0];
        if (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm))
        {
            // The digest size is the only property answered for hash and MAC algorithms. Any other
            // property throws 88090, with the property bytes in the message.
            if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_DIGEST_SIZE))
            {
                // The value from getDigestSizeBits is turned into a byte buffer by
                // getBufferFromInteger, the same encoding used for both symmetric properties
                // below.
                result = SBCryptoProvUtils.getBufferFromInteger(SBUtils.getDigestSizeBits(algorithm));
            }
            else
            {
                throw new EElCryptoProviderError(
                    88090,
                    "Unknown algorithm property (%s)", SBBufferUtils.binaryToString(property));
            }
        }
        else if (SBConstants.isSymmetricKeyAlgorithm(
            algorithm))
        {
            // A fresh factory per call, released in the finally below even when
            // getDefaultKeyAndBlockLengths throws.
            TElBuiltInSymmetricCryptoFactory factory = (TElBuiltInSymmetricCryptoFactory)(createSymmetricCryptoFactory());
            try
            {
                // the default lengths are only queried for the properties that need them
                if (SBBufferUtils.compareContent(
                    property, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE))
                {
                    // The one-element arrays act as out parameters. The factory fills both, and
                    // this branch returns only the key length.
                    int[] keyLength_z = {0};
                    int[] blockSize_z = {0};
                    factory.getDefaultKeyAndBlockLengths(algorithm, keyLength_z, blockSize_z);
                    result = SBCryptoProvUtils.getBufferFromInteger(keyLength_z[0]);
                }
                else if (SBBufferUtils.compareContent(
                    property, SBCryptoProv.SB_ALGPROP_BLOCK_SIZE))
                {
                    // Makes the same factory call as the key-size branch but returns the block
                    // length.
                    int[] keyLength_z = {0};
                    int[] blockSize_z = {0};
                    factory.getDefaultKeyAndBlockLengths(algorithm, keyLength_z, blockSize_z);
                    result = SBCryptoProvUtils.getBufferFromInteger(blockSize_z[0]);
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {factory});
            }
        }
        else
        {
            // Public-key algorithms and unknown IDs have no properties here, so both get 88081.
            throw new EElCryptoProviderError(
                88081,
                "Unsupported algorithm (%d)", algorithm);
        }
        return result;
    }
    
    @Override
    public byte[] getAlgorithmProperty(byte[] algorithm, byte[] parameters,
        int algorithmClass, byte[] property)
    {
        // An unresolved OID throws 88081 with the OID in text form. A resolved one is passed on
        // with the parameters array left unread.
        int alg = SBConstants.getAlgorithmByOID(algorithm, true);
        if (alg == 32767)
        {
            throw new EElCryptoProviderError(88081,
                "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithm));
        }
        else
        {
            return this.getAlgorithmProperty(alg, algorithmClass, property);
        }
    }
    
    @Override
    public int getAlgorithmClass(int algorithm)
    {
        // The symmetric test comes first. IDs 28673 and 28682 get class 2 and every other
        // symmetric ID gets class 1, so a caller relying on 1 for all symmetric ciphers would be
        // wrong for those two.
        if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
        {
            return ((algorithm == 28673) || (algorithm == 28682)) ? 2 : 1;
        }
        else if (SBConstants.isPublicKeyAlgorithm(algorithm))
        {
            return 3;
        }
        else if (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm))
        {
            return 4;
        }
        // Zero is the answer for any ID outside the four families, and the OID overload also
        // returns it when the OID does not resolve.
        return 0;
    }
    
    @Override
    public int getAlgorithmClass(byte[] algorithm, byte[] algorithmParams)
    {
        int alg = SBConstants.getAlgorithmByOID(algorithm, true);
        if (alg == 32767)
        {
            // An unresolved OID maps to 0, the same answer as an unknown integer ID.
            return 0;
        }
        else
        {
            return this.getAlgorithmClass(alg);
        }
    }
    
    protected final void clearContexts()
    {
        // Held for writing for the whole loop, so contexts cannot be added or released while the
        // list is emptied.
        FLock.waitToWrite();
        try
        {
            for(int i = 0; i <= FContexts.getCount() - 1; i++)
            {
                TElCustomCryptoContext item = (TElCustomCryptoContext)FContexts.getItem(i);
                // Destruction is signalled before the item is freed, so handlers still see a live
                // object.
                doDestroyObject(item);
                item.Free();
            }
            // Cleared once after the loop. Removing inside the loop would shift indexes and skip
            // every second item.
            FContexts.clear();
        }
        finally
        {
            FLock.done();
        }
    }
    
    protected final void clearKeys()
    {
        // Follows the same hold, signal, free and clear sequence as clearContexts, applied to the
        // key list.
        FLock.waitToWrite();
        try
        {
            for(int i = 0; i <= FKeys.getCount() - 1; i++)
            {
                TElCustomCryptoKey item = (TElCustomCryptoKey)FKeys.getItem(i);
                doDestroyObject(item);
                item.Free();
            }
            FKeys.clear();
        }
        finally
        {
            FLock.done();
        }
    }
    
    protected final void clearObjects()
    {
        // Follows the same pattern for the object list.
        FLock.waitToWrite();
        try
        {
            for (int i = 0; i <= FObjects.getCount() - 1; i++)
            {
                TElCustomCryptoObject item = (TElCustomCryptoObject)FObjects.getItem(i);
                doDestroyObject(item);
                item.Free();
            }
            FObjects.clear();
        }
        finally
        {
            FLock.done();
        }
    }
    
    protected final void clearContainers()
    {
        // Follows the same pattern as the other clear methods, plus a close(null) between the
        // destruction signal and the free.
        FLock.waitToWrite();
        try
        {
            for (int i = 0; i <= FContainers.getCount() - 1; i++)
            {
                TElBuiltInCryptoKeyContainer item = (TElBuiltInCryptoKeyContainer)FContainers.getItem(i);
                doDestroyObject(item);
                item.close(null);
                item.Free();
            }
            FContainers.clear();
        }
        finally
        {
            FLock.done();
        }
    }
    
    protected final TElCustomFileSystemAdapter getFileSystemAdapter()
    {
        // Returns the effective adapter, not only the one set explicitly. After
        // setFileSystemAdapter(null) it yields FDefaultFSAdapter.
        return currentFSAdapter();
    }
    
    @Override
    public TElCustomCryptoKey createKey(byte[] publicKeyAlgorithm, byte[] publicKeyAlgorithmParams,
        TElCPParameters parameters)
    {
        // 32767 tells internalCreateKey to resolve the algorithm from the OID. The mode is always
        // 0 on this path.
        return internalCreateKey(32767, 0, publicKeyAlgorithm, publicKeyAlgorithmParams, parameters);
    }
    
    @Override
    public TElCustomCryptoKey createKey(int algorithm, int mode, TElCPParameters parameters)
    {
        // Empty OID and parameter arrays are passed. For a symmetric algorithm internalCreateKey
        // then derives the OID from the ID.
        return internalCreateKey(algorithm, mode, SBUtils.emptyArray(), SBUtils.emptyArray(), parameters);
    }
    
    protected final TElCustomCryptoKey internalCreateKey(int algorithm, int mode, byte[] alg_oid,
        byte[] alg_params, TElCPParameters parameters)
    {
        // The public-key factory is tried first, then the symmetric key class, then the MAC key,
        // and any other algorithm throws 88081. Whichever key results gets the mode, the
        // parameters, optional tracking and the creation event, in that order.
        TElCustomCryptoKey result = null;
        // 32767 means the algorithm has to be resolved from its OID
        if (algorithm == 32767)
        {
            // Resolves with false as the second argument, where every other getAlgorithmByOID call
            // in this class passes true.
            algorithm = SBConstants.getAlgorithmByOID(alg_oid, false);
        }
        // A null result from the public-key factory sends the algorithm to the symmetric and MAC
        // checks below.
        result = TElBuiltInPublicKeyCrypto.createKeyObject(TElBuiltInPublicKeyCrypto.class, this, algorithm, mode,
            alg_oid, alg_params, parameters);
        if (result == null)
        {
            if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
            {
                // A null or empty OID is replaced by the one SBConstants gives for the algorithm.
                // A non-empty OID goes through cloneArray before the key is built.
                if ((alg_oid != null ? alg_oid.length : 0) <= 0)
                {
                    alg_oid = SBConstants.getOIDByAlgorithm(algorithm);
                }
                else
                {
                    alg_oid = SBBufferUtils.cloneArray(alg_oid);
                }
                result = new TElBuiltInSymmetricCryptoKey(this, alg_oid, alg_params);
            }
            else
                if (SBConstants.isMACAlgorithm(algorithm))
                    {
                        result = new TElBuiltInMACKey(this);
                    }
                    else
                    {
                        throw new EElBuiltInCryptoProviderError(
                            88081,
                            "Unsupported algorithm (%d)", algorithm);
                    }
        }
        ((TElBuiltInCryptoKey)(result)).setMode(mode);
        // Parameters are applied after the mode is set and in list order. With duplicate OIDs,
        // each setKeyProp call runs in turn and the last one is applied last.
        if (parameters != null)
        {
            for (int i = 0; i <= parameters.getCount() - 1; i++)
            {
                result.setKeyProp(
                    parameters.getOID(i),
                    parameters.getValue(i));
            }
        }
        // Without StoreKeys the key is never listed, so deinit will not free it and releaseKey
        // only frees it.
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FKeys.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        // Fired after the key is listed, so handlers can already find it through the provider's
        // lists.
        doCreateObject(result);
        return result;
    }
    
    @Override
    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
    {
        // Keys from another provider are rejected with 88070 before anything is cloned.
        if (!ownsObject(key))
        {
            throw new EElBuiltInCryptoProviderError(
                88070,
                "Invalid key material");
        }
        TElCustomCryptoKey result = key.clone(null);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                // The indexOf guard keeps the clone from being listed twice if the list already
                // holds that object.
                if (FKeys.indexOf(result) < 0)
                {
                    FKeys.add_2(result);
                }
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public void releaseKey(TElCustomCryptoKey[] key)
    {
        // A key this provider does not own is left as it is, with no error and key[0] unchanged.
        if (ownsObject(key[0]))
        {
            // The destruction event fires before the key leaves the list and before it is freed.
            doDestroyObject(key[0]);
            FLock.waitToWrite();
            try
            {
                int idx = FKeys.indexOf(key[0]);
                if (idx >= 0)
                    FKeys.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            // freeAndNil works on the holder array, and whatever it leaves there is written back
            // to key[0] for the caller.
            Object[] key_z = {key[0]};
            SBUtils.freeAndNil(key_z);
            key[0] = (TElCustomCryptoKey)(key_z[0]);
        }
    }
    
    @Override
    public void deleteKey(TElCustomCryptoKey[] key)
    {
        // Keys that are not stored in a key container are simply released.
        if (!(key[0] instanceof TElBuiltInCryptoKey) ||
            ((TElBuiltInCryptoKey)(key[0])).FKeyContainer == null)
        {
            // A fresh holder is passed so releaseKey can write its result back, and that result is
            // then copied into key[0].
            TElCustomCryptoKey[] keyMaterial = new TElCustomCryptoKey[1];
            keyMaterial[0] = key[0];
            releaseKey(keyMaterial);
            key[0] = keyMaterial[0];
        }
        else
        {
            // A key held by a container is removed through that container instead of being freed
            // here.
            try
            {
                ((TElBuiltInCryptoKey)(key[0])).FKeyContainer.removeKey(key[0], null);
            }
            finally
            {
                // Cleared in finally, so key[0] is null even if removeKey throws.
                key[0] = null;
            }
        }
    }
    
    @Override
    public TElCustomCryptoKey decryptKey(byte[] encryptedKey, int keyOffset, int keyLength,
        byte[] keyID, byte[] keyIDParams, TElCustomCryptoKey decryptionKey,
        byte[] algorithm, byte[] algorithmParams, TElCPParameters parameters,
        TSBProgressFunc progressFunc, TObject cancelData)
    {
        // A copy of the caller's progress callback is taken first. The second decrypt pass below
        // is given this copy.
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        byte[] dstb = new byte[0];
        // Operation 9 is checked with the decryption key and the algorithm OID. Refusal throws
        // 88067, not the unsupported-algorithm code.
        if (!isOperationSupported(9,
            algorithm, algorithmParams, 0, decryptionKey, parameters))
        {
            throw new EElBuiltInCryptoProviderError(88067,
                "Decryption failed");
        }
        else
        {
            // Decrypts in two passes. The first pass, with an empty buffer and a blank progress
            // callback, learns the length dl. The buffer is then sized to dl and decrypted for
            // real, and finally trimmed to the length that pass reports. For example, if the first
            // pass reports 32 and the second writes 30, the key value is 30 bytes long.
            int dl = 0;
            byte[][] dstb_z = new byte[1][];
            // Initializes the holder slot before the original buffer is put into it.
            system.fpc_initialize_array_dynarr(dstb_z,0);
            dstb_z[0] = dstb;
            int[] dl_z = {dl};
            TSBProgressFunc tempProgressFunc = new TSBProgressFunc();
            // the first pass only determines the size of the decrypted key
            decrypt(algorithm, algorithmParams, 0, decryptionKey, encryptedKey, keyOffset,
                keyLength, dstb_z, 0, dl_z, parameters, tempProgressFunc, null);
                    
            dstb = dstb_z[0];
            dl = dl_z[0];
            // Sizes the buffer to the length the first pass reported.
            dstb = (byte[]) system.fpc_setlength_dynarr_generic(dstb, new byte[dl], false, true);
            
            dstb_z[0] = dstb;
            dl_z[0] = dl;
            // The real pass, run with the caller's progress copy and cancel data.
            decrypt(algorithm, algorithmParams, 0, decryptionKey, encryptedKey, keyOffset,
                keyLength, dstb_z, 0, dl_z, parameters, progressFunc_z, cancelData);
            dstb = dstb_z[0];
            dl = dl_z[0];
            
            // Trims to the length the real pass reported, which can be smaller than the first
            // estimate.
            dstb = (byte[]) system.fpc_setlength_dynarr_generic(dstb, new byte[dl], false, true);
            // The key is built from keyID and keyIDParams as an OID, not from the decryption
            // algorithm. Through createKey it resolves the algorithm from that OID.
            TElCustomCryptoKey result = this.createKey(keyID, keyIDParams, parameters);
            result.setValue(dstb);
            return result;
        }
    }
    
    // Context type ordinals: 1 - symmetric cipher, 2 - public key crypto, 3 - hash function
    protected final void internalEncryptInit(TElCustomCryptoContext context)
    {
        // Only symmetric and public-key contexts can encrypt. A hash context, or any other type,
        // throws 88073.
        TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(context));
        if (ctx.FContextType.fpcOrdinal() == 1)
        {
            ctx.FSymCrypto.initializeEncryption();
        }
        else
            if (ctx.FContextType.fpcOrdinal() == 2)
            {
                // Resets the spool so that data from an earlier encryption on this context is not
                // encrypted again at the final call.
                ctx.FSpool = new byte[0];
            }
            else
            {
                throw new EElBuiltInCryptoProviderError(
                    88073, "Invalid algorithm");
            }
        // The operation is recorded only after initialization succeeds, so a throwing init leaves
        // FOperation unchanged.
        ctx.FOperation = TSBBuiltInCryptoContextOperation.ccoEncrypt;
    }
    
    protected final void internalDecryptInit(TElCustomCryptoContext context)
    {
        // Mirrors internalEncryptInit but initializes decryption and records ccoDecrypt.
        TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(context));
        if (ctx.FContextType.fpcOrdinal() == 1)
        {
            ctx.FSymCrypto.initializeDecryption();
        }
        else
            if (ctx.FContextType.fpcOrdinal() == 2)
            {
                ctx.FSpool = new byte[0];
            }
            else
            {
                throw new EElBuiltInCryptoProviderError(
                    88073, "Invalid algorithm");
            }
        ctx.FOperation = TSBBuiltInCryptoContextOperation.ccoDecrypt;
    }
    
    protected final void internalSignInit(TElCustomCryptoContext context, boolean detached)
    {
        // Only public-key contexts can sign. The detached flag goes to the public-key code and
        // also chooses the recorded operation.
        TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(context));
        if (ctx.FContextType.fpcOrdinal() == 2)
        {
            ctx.FPKICrypto.signInit(detached);
        }
        else
        {
            throw new EElBuiltInCryptoProviderError(
                88073,
                "Invalid algorithm");
        }
        if (!detached)
        {
            ctx.FOperation = TSBBuiltInCryptoContextOperation.ccoSign;
        }
        else
        {
            ctx.FOperation = TSBBuiltInCryptoContextOperation.ccoSignDetached;
        }
    }
    
    protected final void internalVerifyInit(TElCustomCryptoContext context, byte[] signature, int offset, int length)
    {
        TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(context));
        // A zero length counts as "no signature supplied": verifyInit is given true, and the
        // recorded operation is ccoVerify. Any other length gives false and ccoVerifyDetached. For
        // example, a length of 256 records ccoVerifyDetached.
        if (ctx.FContextType.fpcOrdinal() == 2)
        {
            ctx.FPKICrypto.verifyInit(length == 0, signature, offset, length);
        }
        else
        {
            throw new EElBuiltInCryptoProviderError(
                88073,
                "Invalid algorithm");
        }
        if (length != 0)
        {
            ctx.FOperation = TSBBuiltInCryptoContextOperation.ccoVerifyDetached;
        }
        else
        {
            ctx.FOperation = TSBBuiltInCryptoContextOperation.ccoVerify;
        }
    }
    
    @Override
    public TElCustomCryptoContext encryptInit(byte[] algorithm, byte[] algorithmParams, int mode, TElCustomCryptoKey cryptoKey, 
		TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
		// A copy of the caller's progress callback is taken at the start of each public operation
		// in this class.
		TSBProgressFunc progressFunc_z = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc_z);

    	// The mode is passed where the check takes an algorithm class. The byte overload only
    	// resolves the OID, and the integer overload does not read that argument.
    	if (!isAlgorithmSupported(algorithm, algorithmParams, mode))
            throw new EElCryptoProviderError(
                88081,
                "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithm));
    
        TElCustomCryptoContext result = null;
        // The context is built from the OID form, with the key and parameters. Its type decides
        // which branch internalEncryptInit takes.
        result = new TElBuiltInCryptoContext(algorithm, algorithmParams, mode, cryptoKey, this, parameters);
        try
        {
            // A failing init frees the context and rethrows the same throwable, so the caller gets
            // no half-built context and nothing is listed.
            internalEncryptInit(result);
        }
        catch(Throwable E)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw E;
        }
        // The context is listed only after init succeeds. Without StoreKeys, releaseCryptoContext
        // finds nothing to remove and only frees it.
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        // The creation event fires last, after initialization and tracking are done.
        this.doCreateObject(result);
        return result;
    }
    
    @Override
    public TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey cryptoKey,
		TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
		// Integer-ID form of encryptInit. It performs the same check, build, init, track and
		// signal steps, with the same cleanup when init fails.
		TSBProgressFunc progressFunc_z = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc_z);

	    if (!isAlgorithmSupported(algorithm, mode))
	        throw new EElCryptoProviderError(88081,
	            "Unsupported algorithm (%d)", algorithm);

		TElCustomCryptoContext result = null;
		result = new TElBuiltInCryptoContext(algorithm, mode, cryptoKey, this, parameters);
		try
		{
		    internalEncryptInit(result);
		}
		catch(Throwable E)
		{
		    SBUtils.freeAndNil(new Object[] {result});
		    throw E;
		}
		if (FOptions.getStoreKeys())
		{
		    FLock.waitToWrite();
		    try
		    {
		    	FContexts.add_2(result);
		    }
		    finally
		    {
		        FLock.done();
			}
	  	}
		this.doCreateObject(result);
		return result;
    }
    
    @Override
    public TElCustomCryptoContext decryptInit(byte[] algorithm, byte[] algorithmParams, int mode, TElCustomCryptoKey cryptoKey,
		TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
		// Decryption counterpart of the OID encryptInit. The only difference is the init call and
		// the operation it records.
		TSBProgressFunc progressFunc_z = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc_z);
            
		if (!isAlgorithmSupported(algorithm, algorithmParams, mode))
			throw new EElCryptoProviderError(88081,
			    "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithm));
		TElCustomCryptoContext result = null;
		result = new TElBuiltInCryptoContext(algorithm, algorithmParams, mode, cryptoKey, this, parameters);
		try
		{
		    internalDecryptInit(result);
		}
		catch(Throwable E)
		{
		    SBUtils.freeAndNil(new Object[] {result});
			throw E;
		}
		if (FOptions.getStoreKeys())
		{
		    FLock.waitToWrite();
		    try
		    {
		        FContexts.add_2(result);
		    }
		    finally
		    {
		    	FLock.done();
			}
		}
		this.doCreateObject(result);
		return result;
    }
    
    @Override
    public TElCustomCryptoContext decryptInit(int algorithm, int mode, TElCustomCryptoKey cryptoKey,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        // Integer-ID decryption init. It runs the same sequence as the OID form and throws 88081
        // with the numeric ID.
        if (!isAlgorithmSupported(algorithm, mode))
        {
            throw new EElCryptoProviderError(88081,
                "Unsupported algorithm (%d)", algorithm);
        }
        TElCustomCryptoContext result = null;
        result = new TElBuiltInCryptoContext(algorithm, mode, cryptoKey, this, parameters);
         
        try
        {
            internalDecryptInit(result);
        }
        catch (Throwable E)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw E;
        }
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public TElCustomCryptoContext signInit(byte[] algOid, byte[] algParams, TElCustomCryptoKey cryptoKey,
        boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        // Signing always checks support with class 0 and builds the context with mode 0. Whether
        // the context supports signing is settled by internalSignInit.
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        if (!isAlgorithmSupported(algOid, algParams, 0))
        {
            throw new EElCryptoProviderError(88081,
                                             "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOid));
        }
        TElCustomCryptoContext result = null;
        result = new TElBuiltInCryptoContext(algOid, algParams, 0, cryptoKey, this, parameters);
         
        try
        {
            // A non-public-key context fails here with 88073, and the context is freed before the
            // error propagates.
            internalSignInit(result, detached);
        }
        catch (Throwable E)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw E;
        }
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey cryptoKey,
        boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        // Integer-ID form of signInit, with the same support check, build, init and tracking.
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
    	if (!isAlgorithmSupported(algorithm, 0))
    		throw new EElCryptoProviderError(
    		    88081,
    		    "Unsupported algorithm (%d)", algorithm);

        TElCustomCryptoContext result = null;
        result = new TElBuiltInCryptoContext(algorithm, 0, cryptoKey, this, parameters);
        try
        {
            internalSignInit(result, detached);
        }
        catch (Throwable E)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw E;
        }
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public TElCustomCryptoContext verifyInit(byte[] algOid, byte[] algParams, TElCustomCryptoKey cryptoKey,
        byte[] signature, int offset, int length, TElCPParameters parameters,
        TSBProgressFunc progressFunc, TObject cancelData)
    {
        // A signature given at init time selects detached verification, and one without a
        // signature selects the ordinary form.
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        if (!isAlgorithmSupported(algOid, algParams, 0))
        {
            throw new EElCryptoProviderError(88081,
                "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algOid));
        }
        TElCustomCryptoContext result = null;
        result = new TElBuiltInCryptoContext(algOid, algParams, 0, cryptoKey, this, parameters);
         
        try
        {
            internalVerifyInit(result, signature, offset, length);
        }
        catch (Throwable E)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw E;
        }
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey cryptoKey,
        byte[] signature, int offset, int length, TElCPParameters parameters,
        TSBProgressFunc progressFunc, TObject cancelData)
    {
        // Integer-ID form of verifyInit, with the same checks and cleanup.
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
    	if (!isAlgorithmSupported(algorithm, 0))
    		throw new EElCryptoProviderError(88081,
    		    "Unsupported algorithm (%d)", algorithm);

        TElCustomCryptoContext result = null;
        result = new TElBuiltInCryptoContext(algorithm, 0, cryptoKey, this, parameters);
        try
        {
            internalVerifyInit(result, signature, offset, length);
        }
        catch (Throwable E)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw E;
        }
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public void encryptUpdate(TElCustomCryptoContext cryptoContext, byte[] input, int offset, int length, byte[][] output,
        int destOffset, int[] destLength, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
    	// Symmetric contexts encrypt right away into the caller's buffer. Public-key contexts only
    	// collect input, and encryptFinal produces all of their output.
    	TSBProgressFunc progressFunc_z = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc_z);

        if (!(cryptoContext instanceof TElBuiltInCryptoContext))
		    throw new EElBuiltInCryptoProviderError(
		        88074,
        		"Invalid context");

		// Only the public-key branch reads output[0], to tell a size query from a real update.
		TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(cryptoContext));
		if (ctx.FContextType.fpcOrdinal() == 1)
            ctx.FSymCrypto.encryptUpdate(input, offset, length, output, destOffset, destLength);
        else if (ctx.FContextType.fpcOrdinal() == 2)
		{
            // public key data is spooled until the final call; an empty output buffer asks for the output size
    	    if ((output[0] != null ? output[0].length : 0) == 0)
		    {
				// An empty output buffer makes this call a size query: 1 is reported and the input
				// is not collected. A caller must pass a non-empty buffer for its data to reach
				// the spool.
				destLength[0] = 1;
		    }
            else
            {
                // Treats a null spool as empty before growing it.
                int spoolLength = ctx.FSpool != null ? ctx.FSpool.length : 0;
		        // Grows the spool by the input length. For example, a 10-byte spool and 6 input
		        // bytes give 16 bytes, and the new data is copied in at index 10.
		        ctx.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSpool,
		            new byte[spoolLength + length], false, true);
        	    SBBufferUtils.sbMove(input, offset, ctx.FSpool, spoolLength, length);
                // Zero bytes are produced now, because the whole result appears at the final call.
                destLength[0] = 0;
            }
        }
        else
		    throw new EElBuiltInCryptoProviderError(
		        88074,
        		"Invalid context");
    }
    
    @Override
    public void decryptUpdate(TElCustomCryptoContext cryptoContext, byte[] input, int offset, int length, byte[][] output,
        int destOffset, int[] destLength, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
    	// Same logic as encryptUpdate, with decryptUpdate used for symmetric contexts.
    	TSBProgressFunc progressFunc_z = new TSBProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc_z);

		if (!(cryptoContext instanceof TElBuiltInCryptoContext))
			throw new EElBuiltInCryptoProviderError(
			    88074,
        		"Invalid context");

		TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(cryptoContext));
		if (ctx.FContextType.fpcOrdinal() == 1)
            ctx.FSymCrypto.decryptUpdate(input, offset, length, output, destOffset, destLength);
		else if (ctx.FContextType.fpcOrdinal() == 2)
		{
            // An empty output buffer again means a size query that reports 1 and collects nothing.
            if ((output[0] != null ? output[0].length : 0) == 0)
		    {
		        destLength[0] = 1;
		    }
		    else
		    {
                // The spool is grown and appended exactly as in encryptUpdate.
                int spoolLength = ctx.FSpool != null ? ctx.FSpool.length : 0;
		        ctx.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(ctx.FSpool,
		            new byte[spoolLength + length], false, true);
    		    SBBufferUtils.sbMove(input, offset, ctx.FSpool, spoolLength, length);
    		    destLength[0] = 0;
		    }
        }
		else
			throw new EElBuiltInCryptoProviderError(
			    88074,
            	"Invalid context");
    }
    
    @Override
    public void signUpdate(TElCustomCryptoContext cryptoContext, byte[] block, int offset, int length, byte[][] output,
        int destOffset, int[] destLength, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        // Only public-key contexts can sign.
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        if (!(cryptoContext instanceof TElBuiltInCryptoContext))
        {
            throw new EElBuiltInCryptoProviderError(
                88074,
                "Invalid context");
        }
        TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(cryptoContext));
        if (ctx.FContextType.fpcOrdinal() == 2)
        {
            // With an empty output buffer the block is not passed to signUpdate, only the size 1
            // is reported. Callers must supply a non-empty buffer for the data to count toward the
            // signature.
            if ((output[0] != null ? output[0].length : 0) == 0)
		    {
				destLength[0] = 1;
		    }
            else
            {
                // The data goes to the public-key code at once and nothing is collected here. Zero
                // output bytes are reported.
                ctx.FPKICrypto.signUpdate(block, offset, length);
                destLength[0] = 0;
            }
        }
        else
        {
            throw new EElBuiltInCryptoProviderError(
                          88074,
                          "Invalid context");
        }
    }
    
    @Override
    public void verifyUpdate(TElCustomCryptoContext cryptoContext, byte[] block, int offset, int length,
        byte[][] output, int destOffset, int[] destLength, TElCPParameters parameters, TSBProgressFunc progressFunc,
        TObject cancelData)
    {
        // Verification counterpart of signUpdate, with the same empty-buffer rule.
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        if (!(cryptoContext instanceof TElBuiltInCryptoContext))
        {
            throw new EElBuiltInCryptoProviderError(
                88074,
                "Invalid context");
        }
        TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(cryptoContext));
        if (ctx.FContextType.fpcOrdinal() == 2)
        {
            if ((output[0] != null ? output[0].length : 0) == 0)
		    {
				destLength[0] = 1;
		    }
            else
            {
                // Data only reaches the verifier when output[0] is non-empty.
                ctx.FPKICrypto.verifyUpdate(block, offset, length);
                destLength[0] = 0;    
            }
        }
        else
        {
            throw new EElBuiltInCryptoProviderError(
                88074,
                "Invalid context");
        }
    }
    
    @Override
    public void encryptFinal(TElCustomCryptoContext cryptoContext, byte[][] output, int destOffset, int[] destLength,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        // Temporary buffer for the sizing pass, released in the finally block below.
        byte[] blockb = new byte[0];
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        try
        {
            if (!(cryptoContext instanceof TElBuiltInCryptoContext))
            {
                throw new EElBuiltInCryptoProviderError(
                    88074,
                    "Invalid context");
            }
            // A symmetric context finishes with one call that writes straight into the caller's
            // buffer.
            if (((TElBuiltInCryptoContext)(cryptoContext)).FContextType.fpcOrdinal() == 1)
            {
                ((TElBuiltInCryptoContext)(cryptoContext)).FSymCrypto.finalizeEncryption(output, destOffset, destLength);
            }
            else
                if (((TElBuiltInCryptoContext)(cryptoContext)).FContextType.fpcOrdinal() == 2)
                {
                    // The public-key path encrypts the whole spool twice. The first pass, into a
                    // temporary buffer, only learns the result length, and the second writes into
                    // the caller's buffer.
                    TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(cryptoContext));
                    int blocklen = 0;
                    byte[][] blockb_z = {blockb};
                    int[] blocklen_z = {blocklen};
                    // the first call only determines the size of the result
                    ctx.FPKICrypto.encrypt(ctx.FSpool, 0, (ctx.FSpool != null ? ctx.FSpool.length : 0), blockb_z, 0,
                        blocklen_z);
                    blockb = blockb_z[0];
                    blocklen = blocklen_z[0];
                    // A size query reports blocklen. For example, if the spool encrypts to 256
                    // bytes, destLength becomes 256 and output is not touched.
                    if ((output[0] != null ? output[0].length : 0) == 0)
                    {
                        destLength[0] = blocklen;
                        // A zero length is reported as 1, so the answer to a size query is never
                        // 0.
                        if (destLength[0] == 0)
					    {
							destLength[0] = 1;
					    }
                    }
                    else
                    {
                        // destLength must already hold the room available. A caller passing 128
                        // when 256 are needed gets 88080 before anything is written.
                        if (destLength[0] < blocklen)
                        {
                            throw new EElBuiltInCryptoProviderError(
                                88080,
                                "Buffer too small");
                        }
                        // On return, destLength holds the length the encrypt call writes back.
                        ctx.FPKICrypto.encrypt(ctx.FSpool, 0, (ctx.FSpool != null ? ctx.FSpool.length : 0), output,
                            destOffset, destLength);
                    }
                }
                else
                {
                    throw new EElBuiltInCryptoProviderError(
                        88074,
                        "Invalid context");
                }
        }
        finally
        {
            // Runs whether the call succeeds or throws, so the temporary result is always passed
            // to releaseArray.
            SBUtils.releaseArray(new byte[][] {blockb});
        }
    }
    
    @Override
    public void decryptFinal(TElCustomCryptoContext cryptoContext, byte[][] output, int destOffset, int[] destLength,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        // Decryption counterpart of encryptFinal, with the same two-pass sizing and buffer-size
        // check.
        byte[] blockb = new byte[0];
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        try
        {
            if (!(cryptoContext instanceof TElBuiltInCryptoContext))
            {
                throw new EElBuiltInCryptoProviderError(
                    88074,
                    "Invalid context");
            }
            if (((TElBuiltInCryptoContext)(cryptoContext)).FContextType.fpcOrdinal() == 1)
            {
                ((TElBuiltInCryptoContext)(cryptoContext)).FSymCrypto.finalizeDecryption(output, destOffset, destLength);
            }
            else
                if (((TElBuiltInCryptoContext)(cryptoContext)).FContextType.fpcOrdinal() == 2)
                {
                    TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(cryptoContext));
                    int blocklen = 0;
                    byte[][] blockb_z = {blockb};
                    int[] blocklen_z = {blocklen};
                    // The first pass decrypts the whole spool into a temporary buffer only to
                    // learn the plaintext length.
                    ctx.FPKICrypto.decrypt(ctx.FSpool, 0, (ctx.FSpool != null ? ctx.FSpool.length : 0), blockb_z, 0,
                        blocklen_z);
                    blockb = blockb_z[0];
                    blocklen = blocklen_z[0];
                    if ((output[0] != null ? output[0].length : 0) == 0)
                    {
                        destLength[0] = blocklen;
                        if (destLength[0] == 0)
					    {
							destLength[0] = 1;
					    }
					}
                    else
                    {
                        // Throws 88080 when the caller's stated room is below the length found by
                        // the first pass.
                        if (destLength[0] < blocklen)
                        {
                            throw new EElBuiltInCryptoProviderError(
                                88080,
                                "Buffer too small");
                        }
                        ctx.FPKICrypto.decrypt(ctx.FSpool, 0, (ctx.FSpool != null ? ctx.FSpool.length : 0), output,
                            destOffset, destLength);
                    }
                }
                else
                {
                    throw new EElBuiltInCryptoProviderError(
                        88074,
                        "Invalid context");
                }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {blockb});
        }
    }
    
    @Override
    public void signFinal(TElCustomCryptoContext cryptoContext, byte[][] output, int destOffset,
        int[] destLength, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        // Signing is finished twice. The first call gets the signature length into a temporary
        // buffer, and the second writes into the caller's buffer once the room is confirmed.
        byte[] blockb = new byte[0];
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        try
        {
            if (!(cryptoContext instanceof TElBuiltInCryptoContext))
            {
                throw new EElBuiltInCryptoProviderError(
                    88074,
                    "Invalid context");
            }
            if (((TElBuiltInCryptoContext)(cryptoContext)).FContextType.fpcOrdinal() == 2)
            {
                TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(cryptoContext));
                int blocklen = 0;
                byte[][] blockb_z = {blockb};
                int[] blocklen_z = {blocklen};
                // Sizing call, into the temporary buffer.
                ctx.FPKICrypto.signFinal(blockb_z, 0, blocklen_z);
                blockb = blockb_z[0];
                blocklen = blocklen_z[0];
                if ((output[0] != null ? output[0].length : 0) == 0)
                {
                    destLength[0] = blocklen;
                    if (destLength[0] == 0)
				    {
						destLength[0] = 1;
				    }
				}
                else
                {
                    // A destLength below the signature length throws 88080 before the second
                    // signFinal.
                    if (destLength[0] < blocklen)
                    {
                        throw new EElBuiltInCryptoProviderError(
                            88080,
                            "Buffer too small");
                    }
                    ctx.FPKICrypto.signFinal(output, destOffset, destLength);
                }
            }
            else
            {
                throw new EElBuiltInCryptoProviderError(
                    88074,
                    "Invalid context");
            }
	    }
	    finally
	    {
	        SBUtils.releaseArray(new byte[][] {blockb});
	    }
    }
    
    @Override
    public int verifyFinal(TElCustomCryptoContext cryptoContext, byte[][] output, int destOffset,
        int[] destLength, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        // The result is the verifier's status code, or 3 when the call is only a size query.
        int result = 0;
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        if (!(cryptoContext instanceof TElBuiltInCryptoContext))
        {
            throw new EElBuiltInCryptoProviderError(
                88074,
                "Invalid context");
        }
        if (((TElBuiltInCryptoContext)(cryptoContext)).FContextType.fpcOrdinal() == 2)
        {
            TElBuiltInCryptoContext ctx = ((TElBuiltInCryptoContext)(cryptoContext));
            // With an empty output buffer no verification runs: destLength is set to 1 and 3 is
            // returned.
            if ((output[0] != null ? output[0].length : 0) == 0)
		    {
				destLength[0] = 1;
				result = 3;
		    }
            else
            {
		        // The verification result comes straight from the public-key code, and no output
		        // bytes are reported.
		        result = ctx.FPKICrypto.verifyFinal();
		    	destLength[0] = 0;
            }
        }
        else
        {
            throw new EElBuiltInCryptoProviderError(
                88074,
                "Invalid context");
        }
        return result;
    }
    
    @Override
    public TElCustomCryptoContext hashInit(int hashAlgorithm, TElCustomCryptoKey macKeyMaterial,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        // The support check runs first, and the hash-or-MAC rule after it. A symmetric or
        // public-key ID that passes the first check is still refused by the second.
        if (!isAlgorithmSupported(hashAlgorithm, 0))
            throw new EElCryptoProviderError(
                88081,
                "Unsupported algorithm (%d)", hashAlgorithm);

        // only hash and MAC algorithms can be used here
        if (!SBConstants.isHashAlgorithm(hashAlgorithm) && !SBConstants.isMACAlgorithm(hashAlgorithm))
            throw new EElBuiltInCryptoProviderError(
                88081,
                "Unsupported hash algorithm (%d)", hashAlgorithm);

        // No init step follows construction. Unlike the other init methods, there is no try block
        // that frees the context on failure.
        TElCustomCryptoContext result = null;
        result = new TElBuiltInCryptoContext(hashAlgorithm, 0, macKeyMaterial, this, parameters);
        // Hash contexts are listed under the same StoreKeys rule as the other contexts.
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public TElCustomCryptoContext hashInit(byte[] hashAlgorithm, byte[] hashAlgorithmParams, TElCustomCryptoKey macKeyMaterial,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        // An OID that does not resolve to a supported algorithm is refused here, before the family
        // check.
        if (!isAlgorithmSupported(hashAlgorithm, hashAlgorithmParams, 0))
			throw new EElCryptoProviderError(88081,
			    "Unsupported algorithm (%s)", SBStrUtils.oidToStr(hashAlgorithm));
    
        TElCustomCryptoContext result = null;
        int algid = SBConstants.getAlgorithmByOID(hashAlgorithm, true);
        // The resolved ID must be a hash or MAC algorithm. The context itself is built from the
        // OID form, not from this ID.
        if (!SBConstants.isHashAlgorithm(algid) && !SBConstants.isMACAlgorithm(algid) && (algid != 32767))
            throw new EElBuiltInCryptoProviderError(88081,
                "Unsupported hash algorithm (%d)", algid);

        result = new TElBuiltInCryptoContext(hashAlgorithm, hashAlgorithmParams, 0, macKeyMaterial, this, parameters);
        if (FOptions.getStoreKeys())
        {
	        FLock.waitToWrite();
	        try
	        {
		    	FContexts.add_2(result);
		    }
		    finally
		    {
		      	FLock.done();
	        }
	  	}
		doCreateObject(result);
        return result;
    }
    
    @Override
    public void hashUpdate(TElCustomCryptoContext cryptoContext, byte[] block, int offset, int length,
        TElCPParameters parameters, TSBProgressFunc progressFunc, TObject cancelData)
    {
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        // Only hash contexts (type 3) accept data here. Any other context, or a foreign context
        // object, throws 88074.
        if (!(cryptoContext instanceof TElBuiltInCryptoContext))
			throw new EElBuiltInCryptoProviderError(
				88074,
				"Invalid context");

		if (((TElBuiltInCryptoContext)(cryptoContext)).FContextType.fpcOrdinal() == 3)
			((TElBuiltInCryptoContext)(cryptoContext)).FHashFunction.update(block, offset, length);
        else
	        throw new EElBuiltInCryptoProviderError(
                88074,
                "Invalid context");
    }

    @Override
    public byte[] hashFinal(TElCustomCryptoContext cryptoContext, TElCPParameters parameters, 
		TSBProgressFunc progressFunc, TObject cancelData)
    {
        TSBProgressFunc progressFunc_z = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(progressFunc_z);
        // Stays empty only when an exception is thrown, because every other path assigns the
        // digest.
        byte[] buf = new byte[0];
        if (!(cryptoContext instanceof TElBuiltInCryptoContext))
			throw new EElBuiltInCryptoProviderError(
				88074,
				"Invalid context");

		// The result of finish is passed through cloneArray before it is returned.
		if (((TElBuiltInCryptoContext)(cryptoContext)).FContextType.fpcOrdinal() == 3)
	        buf = SBBufferUtils.cloneArray(((TElBuiltInCryptoContext)(cryptoContext)).FHashFunction.finish());
    	else
    	    throw new EElBuiltInCryptoProviderError(
                88074,
                "Invalid context");
        return buf;
    }
    
    @Override
    public void releaseCryptoContext(TElCustomCryptoContext[] cryptoContext)
    {
	    // Unlike releaseKey, a foreign or other-provider context is not ignored: it throws 88074.
	    if (!(cryptoContext[0] instanceof TElBuiltInCryptoContext) ||
            cryptoContext[0].getCryptoProvider() != this)
            throw new EElBuiltInCryptoProviderError(
                88074,
                "Invalid context");

        // The list entry is removed first, then the destruction event fires and the context is
        // freed. This is the reverse of releaseKey, where the event fires before removal.
        FLock.waitToWrite();
        try
        {
            int idx = FContexts.indexOf(cryptoContext[0]);
            if (idx >= 0)
                FContexts.removeAt(idx);
        }
        finally
        {
            FLock.done();
        }
        doDestroyObject(cryptoContext[0]);
        // The caller's slot receives whatever freeAndNil leaves in the holder.
        Object[] cryptoContext_z = {cryptoContext[0]};
        SBUtils.freeAndNil(cryptoContext_z);
        cryptoContext[0] = (TElCustomCryptoContext)(cryptoContext_z[0]);
    }
    
    @Override
    public TElCustomCryptoObject createObject(TElCPParameters parameters)
    {
        // Each parameter is applied as an object property, in list order.
        TElCustomCryptoObject result = new TElBuiltInCryptoObject(this);
        if (parameters != null)
        {
            for (int i = 0; i <= parameters.getCount() - 1; i++)
            {
                result.setObjectProp(
                    parameters.getOID(i),
                    parameters.getValue(i));
            }
        }
        // Listed only when StoreKeys is set, before the creation event fires.
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FObjects.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public TElCustomCryptoObject cloneObject(TElCustomCryptoObject cryptoObject)
    {
        // Objects from another provider are refused with 88070, the same code and message as for
        // foreign keys.
        if (!ownsObject(cryptoObject))
        {
            throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
        }
        // The clone is listed once at most, thanks to the indexOf guard.
        TElCustomCryptoObject result = cryptoObject.clone(null);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                if (FObjects.indexOf(result) < 0)
                    FObjects.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        return result;
    }
    
    @Override
    public void releaseObject(TElCustomCryptoObject[] cryptoObject)
    {
        // A foreign object is left untouched. An owned one is signalled, unlisted, then freed, as
        // in releaseKey.
        if (ownsObject(cryptoObject[0]))
        {
            doDestroyObject(cryptoObject[0]);
            FLock.waitToWrite();
            try
            {
                int idx = FObjects.indexOf(cryptoObject[0]);
                if (idx >= 0)
                    FObjects.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            Object[] cryptoObject_z = {cryptoObject[0]};
            SBUtils.freeAndNil(cryptoObject_z);
            cryptoObject[0] = (TElCustomCryptoObject)(cryptoObject_z[0]);
        }
    }
    
    @Override
    public void deleteObject(TElCustomCryptoObject[] cryptoObject)
    {
        // Objects held by a container are removed through it. All others are released here, and
        // for those, cryptoObject[0] changes only if this provider owns the object.
        if (!(cryptoObject[0] instanceof TElBuiltInCryptoObject) ||
            ((TElBuiltInCryptoObject)(cryptoObject[0])).FKeyContainer == null)
        {
            TElCustomCryptoObject[] cryptoObjectZ = new TElCustomCryptoObject[1];
            cryptoObjectZ[0] = cryptoObject[0];
            releaseObject(cryptoObjectZ);
            cryptoObject[0] = cryptoObjectZ[0];
        }
        else
        {
            // Cleared in finally, so the caller's reference is null even if removeObject throws.
            try
            {
                ((TElBuiltInCryptoObject)(cryptoObject[0])).FKeyContainer.removeObject(cryptoObject[0], null);
            }
            finally
            {
                cryptoObject[0] = null;
            }
        }
    }
    
    @Override
    public TElCustomCryptoKeyContainer createKeyContainer(boolean rewrite, String flags,
        TSBKeyContainerAccessMode access, TElCPParameters parameters)
    {
        TElCustomCryptoKeyContainer result = null;
        // Only access ordinals 0 and 1 are accepted. Any other mode throws 88115 before a
        // container exists.
        if ((access.fpcOrdinal() == 0) ||
            (access.fpcOrdinal() == 1))
        {
            result = new TElBuiltInCryptoKeyContainer(this);
        }
        else
        {
            throw new EElBuiltInCryptoProviderError(
                88115,
                "Unsupported key container access mode");
        }
        // The adapter is set before createNew, so the new container is created through the
        // provider's current adapter. If either step throws, the container is freed and the
        // exception rethrown, and nothing is listed.
        try
        {
            ((TElBuiltInCryptoKeyContainer)(result)).setFileSystemAdapter(currentFSAdapter());
            ((TElBuiltInCryptoKeyContainer)(result)).createNew(rewrite, flags, access, parameters);
        }
        catch (Exception Ex)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw Ex;
        }
        // Containers are listed whether or not StoreKeys is set, so clearContainers can close them
        // at deinit.
        FLock.waitToWrite();
        try
        {
            FContainers.add_2(result);
        }
        finally
        {
            FLock.done();
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public void deleteKeyContainer(TElCustomCryptoKeyContainer[] keyContainer)
    {
        // Only containers this provider owns are handled. A foreign container is left untouched,
        // with no error.
        if (ownsObject(keyContainer[0]))
        {
            doDestroyObject(keyContainer[0]);
            FLock.waitToWrite();
            try
            {
                int idx = FContainers.indexOf(keyContainer[0]);
                if (idx >= 0)
                    FContainers.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            // If close throws, the container is freed and the exception propagates, and delete is
            // never reached.
            try
            {
                ((TElBuiltInCryptoKeyContainer)(keyContainer[0])).close(null);
            }
            catch (Throwable E)
            {
                Object[] keyContainer_z = {keyContainer[0]};
                SBUtils.freeAndNil(keyContainer_z);
                keyContainer[0] = (TElCustomCryptoKeyContainer)(keyContainer_z[0]);
                throw E;
            }
            // delete runs only after a successful close.
            if (keyContainer[0] instanceof TElBuiltInCryptoKeyContainer)
			{
				((TElBuiltInCryptoKeyContainer)(keyContainer[0])).delete(null);
			}
            Object[] keyContainer_z = {keyContainer[0]};
            SBUtils.freeAndNil(keyContainer_z);
            keyContainer[0] = (TElCustomCryptoKeyContainer)(keyContainer_z[0]);
        }
    }
    
    @Override
    public TElCustomCryptoKeyContainer openKeyContainer(String flags, TSBKeyContainerAccessMode access, boolean appendDefaultKeyContainer,
        TElCPParameters parameters)
    {
        TElCustomCryptoKeyContainer result = null;
        // Accepts the same access ordinals 0 and 1 as createKeyContainer.
        if ((access.fpcOrdinal() == 0) ||
            (access.fpcOrdinal() == 1))
        {
            result = new TElBuiltInCryptoKeyContainer(this);
        }
        else
        {
            throw new EElBuiltInCryptoProviderError(
                88115,
                "Unsupported key container access mode");
        }
        // Opening follows the same adapter-then-action order as creation, with the same
        // free-and-rethrow when it fails.
        try
        {
            ((TElBuiltInCryptoKeyContainer)(result)).setFileSystemAdapter(currentFSAdapter());
            ((TElBuiltInCryptoKeyContainer)(result)).open(flags, access, appendDefaultKeyContainer, parameters);
        }
        catch (Exception Ex)
        {
            SBUtils.freeAndNil(new Object[] {result});
            throw Ex;
        }
        // Listed under FLock for every open, like created containers.
        FLock.waitToWrite();
        try
        {
            FContainers.add_2(result);
        }
        finally
        {
            FLock.done();
        }
        doCreateObject(result);
        return result;
    }
    
    @Override
    public void releaseKeyContainer(TElCustomCryptoKeyContainer[] keyContainer)
    {
        // Closes without deleting. The free happens in finally, so the container is freed even
        // when close throws.
        if (ownsObject(keyContainer[0]))
        {
            doDestroyObject(keyContainer[0]);
            FLock.waitToWrite();
            try
            {
                int idx = FContainers.indexOf(keyContainer[0]);
                if (idx >= 0)
                    FContainers.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            try
            {
                ((TElBuiltInCryptoKeyContainer)(keyContainer[0])).close(null);
            }
            finally
            {
                Object[] keyContainer_z = {keyContainer[0]};
                SBUtils.freeAndNil(keyContainer_z);
                keyContainer[0] = (TElCustomCryptoKeyContainer)(keyContainer_z[0]);
            }
        }
    }
    
    @Override
    public int listKeyContainers(TElStringList containers, TElCPParameters parameters)
    {
        // Reports 0 and adds nothing to the containers list.
        return 0;
    }
    
    @Override
    public int listKeyContainers(TElStringList containers, int storeNumber,
        int storeType, TElCPParameters parameters)
    {
        // Same answer as the other overload, 0, with the list left unchanged.
        return 0;
    }
    
    @Override
    public void randomInit(byte[] entropyData, int offset, int length, TElCPParameters parameters)
    {
        // The lock is held while the generator is replaced and reseeded, so no generate call can
        // see the half-initialized generator.
        FRandomAccess.waitToWrite();
        try
        {
            Object[] random_z = {FRandom};
            SBUtils.freeAndNil(random_z);
            FRandom = (TElRandom)(random_z[0]);
            FRandom = new TElRandom();
            // The new generator is seeded in three steps: first the caller's entropy, then the
            // time-based block, then the system seed.
            this.randomSeed(entropyData, offset, length);
            randomSeedTime();
            FRandom.seedSystem();
        }
        finally
        {
            FRandomAccess.done();
        }
    }
    
    protected final void randomSeedTime()
    {
        // Builds a 48-byte seed block of four 12-byte groups. Each group holds the 4-byte
        // big-endian tick count at offsets 0, 12, 24 and 36, followed by the 8-byte big-endian
        // Unix time at offsets 4, 16, 28 and 40.
        byte[] rsData = new byte[0];
        byte[] temp = new byte[0];
        try
        {
            rsData = (byte[]) system.fpc_setlength_dynarr_generic(rsData, new byte[48], false, true);
            // The tick count is cast to int, so only its low 32 bits reach the seed.
            int i = (int)(SBDateUtils.getTickCount());
            temp = SBBufferUtils.getByteArrayFromDWordBE(i);
            SBBufferUtils.sbMove(temp, 0, rsData, 0, 4);
            SBBufferUtils.sbMove(temp, 0, rsData, 12, 4);
            SBBufferUtils.sbMove(temp, 0, rsData, 24, 4);
            SBBufferUtils.sbMove(temp, 0, rsData, 36, 4);
            long l = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());
            temp = SBBufferUtils.getByteArrayFromInt64BE(l);
            SBBufferUtils.sbMove(temp, 0, rsData, 4, 8);
            SBBufferUtils.sbMove(temp, 0, rsData, 16, 8);
            SBBufferUtils.sbMove(temp, 0, rsData, 28, 8);
            SBBufferUtils.sbMove(temp, 0, rsData, 40, 8);
            // The block goes through randomSeed, which seeds FRandom while holding FRandomAccess.
            this.randomSeed(rsData, 0, rsData != null ? rsData.length : 0);
        }
        finally
        {
            // Both working arrays are passed to releaseArrays, whether the method succeeds or
            // throws.
            SBUtils.releaseArrays(new byte[][] {rsData}, new byte[][] {temp});
        }
    }
    
    @Override
    public void randomSeed(byte[] entropyData, int offset, int length)
    {
        FRandomAccess.waitToWrite();
        try
        {
            // Every seed goes through FRandomAccess, the same lock that generation uses.
            FRandom.seed(entropyData, offset, length);
        }
        finally
        {
            FRandomAccess.done();
        }
    }
    
    @Override
    public void randomGenerate(byte[][] buffer, int offset, int length)
    {
        // Held for writing even though this only reads from the generator, because generating
        // changes the generator's state.
        FRandomAccess.waitToWrite();
        try
        {
            // FRandom writes length bytes into buffer[0], starting at offset.
            FRandom.generate(buffer[0], offset, length);
        }
        finally
        {
            FRandomAccess.done();
        }
    }
    
    @Override
    public int randomGenerate(int base)
    {
        byte[] buf = new byte[0];
        FRandomAccess.waitToWrite();
        try
        {
            // Four random bytes are read as an unsigned 32-bit value and cast to int.
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[4], false, true);
            FRandom.generate(buf, 4);
            int temp = SBUtils.getUInt32(buf, 0);
            // A non-zero base reduces the value with %, for example 1000 with base 7 gives 6. A
            // base of 0 returns the raw value.
            if (base != 0)
                return temp % base;
            return temp;
        }
        finally
        {
            // The lock is released and the buffer passed to releaseArray even on the early return
            // inside the try.
            FRandomAccess.done();
            SBUtils.releaseArray(new byte[][] {buf});
        }
    }
    
    protected TObject createSymmetricCryptoFactory()
    {
        // FOptions is cast to TElBuiltInCryptoProviderOptions, the type createOptions returns, to
        // read the hardware crypto use policy. Callers cast the TObject result back to the factory
        // type.
        return new TElBuiltInSymmetricCryptoFactory(((TElBuiltInCryptoProviderOptions)(FOptions)).getHardwareCryptoUsePolicy());
    }
    
    protected final byte[] generateKeyID()
    {
        // Eight random bytes come from SBRandom, not FRandom, so ID generation neither takes nor
        // waits on FRandomAccess.
        byte[] idBytes = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[8], false, true);
        try
        {
            SBRandom.sbRndGenerate(idBytes, 0, idBytes != null ? idBytes.length : 0);
            // The bytes are turned into a string with binaryToString and then into UTF-8 bytes,
            // which form the returned ID.
            return SBStrUtils.strToUTF8(SBBufferUtils.binaryToString(idBytes));
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {idBytes});
        }
    }
    
    static
    {
        // Runs when the class is loaded. The helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }
    
 	public static void setAsDefault(Class<? extends TElCustomCryptoProvider> clazz)
    {
        // Passes clazz on to the base class's setAsDefault.
        TElCustomCryptoProvider.setAsDefault(clazz);
    }

	public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> clazz)
    {
        // Calls the base doSetAsDefault with clazz and this class as its two arguments.
        TElCustomCryptoProvider.doSetAsDefault(clazz, TElBuiltInCryptoProvider.class);
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

    protected final TElCustomFileSystemAdapter currentFSAdapter()
    {
        // A provider-level adapter takes precedence, and the default adapter is the fallback.
        if (FFileSystemAdapter != null)
            return FFileSystemAdapter;
        else
            return FDefaultFSAdapter;
    }
    
    protected final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
    {
        // Containers receive the adapter when they are created or opened, so a new value applies
        // to containers made after the call.
        FFileSystemAdapter = Value;
    }
    
    /**
     * Returns a fresh copy of the handler, so changing the returned object does not change the
     * provider.
     */
    public TSBBuiltInCryptoProvProtectionPasswordNeededEvent getOnProtectionPasswordNeeded() {TSBBuiltInCryptoProvProtectionPasswordNeededEvent result = new TSBBuiltInCryptoProvProtectionPasswordNeededEvent(); this.FOnProtectionPasswordNeeded.fpcDeepCopy(result); return result;}

    /**
     * Copies the given handler into the field instead of keeping the caller's object.
     */
    public void setOnProtectionPasswordNeeded(TSBBuiltInCryptoProvProtectionPasswordNeededEvent Value) {Value.fpcDeepCopy(this.FOnProtectionPasswordNeeded);}

    /**
     * Another copy-out getter, for the invalid-password event.
     */
    public TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent getOnUnprotectionPasswordInvalid() {TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent result = new TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent(); this.FOnUnprotectionPasswordInvalid.fpcDeepCopy(result); return result;}

    public void setOnUnprotectionPasswordInvalid(TSBBuiltInCryptoProvUnprotectionPasswordInvalidEvent Value) {Value.fpcDeepCopy(this.FOnUnprotectionPasswordInvalid);}

    /**
     * Another copy-out getter, for the password-needed event raised when unprotecting.
     */
    public TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent getOnUnprotectionPasswordNeeded() {TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent result = new TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent(); this.FOnUnprotectionPasswordNeeded.fpcDeepCopy(result); return result;}

    public void setOnUnprotectionPasswordNeeded(TSBBuiltInCryptoProvUnprotectionPasswordNeededEvent Value) {Value.fpcDeepCopy(this.FOnUnprotectionPasswordNeeded);}

/**
 * Public read access to the effective adapter, which is the default one when none was set.
 */
public final TElCustomFileSystemAdapter tElBuiltInCryptoProvider$FileSystemAdapter$public$getter$226()
{
    return getFileSystemAdapter();
}

/**
 * Public write access. Passing null restores the fallback to FDefaultFSAdapter.
 */
public final void tElBuiltInCryptoProvider$FileSystemAdapter$public$setter$227(TElCustomFileSystemAdapter Value)
{
    setFileSystemAdapter(Value);
}

// Creation is dispatched to create__fpcvirtualclassmethod__ of the given class.
public static TElBuiltInCryptoProvider create(Class<? extends TElCustomCryptoProvider> clazz)
{
    // The binding names create__fpcvirtualclassmethod__ on clazz with a Class parameter.
    // fpcDeepCopy moves it into createFunc, which is then invoked.
    CreateFunc createFunc = new CreateFunc();
    FpcBaseProcVarType target = new CreateFunc(clazz, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class});
    target.fpcDeepCopy(createFunc);
    return createFunc.invoke();
}
public static TElBuiltInCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> clazz)
{
    // The parameterless constructor runs init, so the returned provider has its lists, generator
    // and locks ready.
    return new TElBuiltInCryptoProvider();
}
public static TElBuiltInCryptoProvider create(Class<? extends TElCustomCryptoProvider> clazz, TElCustomCryptoProviderOptions options)
{
    // Same dispatch as the parameterless create, but the bound method also takes the options
    // object, which invoke passes through.
    CreateWithOptionsFunc createFunc = new CreateWithOptionsFunc();
    FpcBaseProcVarType target = new CreateWithOptionsFunc(clazz, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, TElCustomCryptoProviderOptions.class});
    target.fpcDeepCopy(createFunc);
    return createFunc.invoke(options);
}
public static TElBuiltInCryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoProvider> clazz, TElCustomCryptoProviderOptions options)
{
    // Builds the provider through the options constructor, which passes options to the base class.
    return new TElBuiltInCryptoProvider(options);
}

    @Override
    protected TElCustomCryptoProviderOptions createOptions()
    {
        // Options are of the built-in type, which createSymmetricCryptoFactory relies on when it
        // casts FOptions.
        return new TElBuiltInCryptoProviderOptions();
    }

    @Override
    public TElCustomCryptoProvider getDefaultInstance() { return SBCryptoProvBuiltIn.builtInCryptoProvider(); }
    
    public TElBuiltInCryptoProvider(TElCustomCryptoProviderOptions options)
    {
        super(options);
    }
    
    /**
     * init runs after the base constructor, so the lists and locks exist before any provider
     * method is called.
     */
    public TElBuiltInCryptoProvider()
    {
        super();
        init();
    }

    /**
     * Wraps a bound method so that invoke runs it with no arguments and casts the result to
     * TElBuiltInCryptoProvider.
     */
    private static final class CreateFunc extends FpcBaseProcVarType
    {
        public CreateFunc()
        {
        }

        public CreateFunc(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateFunc(TMethod method)
        {
            super(method);
        }

        public final TElBuiltInCryptoProvider invoke()
        {
            return (TElBuiltInCryptoProvider) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Same kind of wrapper, except that invoke forwards one options argument.
     */
    private static final class CreateWithOptionsFunc extends FpcBaseProcVarType
    {
        public CreateWithOptionsFunc()
        {
        }

        public CreateWithOptionsFunc(Object target, String methodName, Class[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateWithOptionsFunc(TMethod method)
        {
            super(method);
        }

        public final TElBuiltInCryptoProvider invoke(TElCustomCryptoProviderOptions options)
        {
            return (TElBuiltInCryptoProvider) invokeObjectFunc(new Object[]{options});
        }
    }

}
