/*
 * Keeps an owned collection of JSON Web Keys in a string list, with each entry named by its key ID
 * and carrying the key object, and offers lookup, JSON import and JSON export. Keys enter through
 * addKey, either directly or from loadFromJSON and loadFromString, which build each key, free it
 * if its own parsing fails, and then hand it over. addKey uses getBetterKey to refuse a second key
 * with the same ID, type and size. The set frees its keys in clear, deleteKey and Destroy, so once
 * a key is added the caller must not free it.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElJWKeySet extends TObject
{
    /**
     * Crypto backend handed to every key this set creates while loading.
     */
    TElJWCryptoBase FCrypto;
    TElStringList FKeys;
    public TElJWKeySet(TElJWCryptoBase crypto)
    {
        super();
        FCrypto = crypto;
        FKeys = new TElStringList();
    }

    @Override
    public void Destroy()
    {
        // clear frees every stored key before the list itself is released.
        clear();
        // freeAndNil releases the object and clears the reference held in the array
        Object[] os = {FKeys};
        SBUtils.freeAndNil(os);
        FKeys = (TElStringList) os[0];
        super.Destroy();
    }

    public final void addKey(TElJWKey value)
    {
        // The duplicate check passes jwuseUnknown as the use and asks only for the first match
        // (index 0). Because an empty ID in getBetterKey matches any ID, a key with an empty ID is
        // refused whenever any compatible key is already present.
        if (getBetterKey(value.getKeyID(), TSBJWKeyUse.jwuseUnknown, value.getKeyType(), value.getBits(), 0) != null)
            throw new EElJWCryptoError("Key set cannot contains few keys with same ID and type");
        FKeys.addObject(value.getKeyID(), value);
    }

    public final void clear()
    {
        int i = 0;
        for (i = 0; i <= FKeys.getCount() - 1; i++)
        {
            // Each key is freed and its slot set to null before the list is emptied, so the list
            // never holds a freed object.
            Object[] os = {getKey(i)};
            SBUtils.freeAndNil(os);
            FKeys.setObject(i, null);
        }
        FKeys.clear();
    }

    public final void deleteKey(int index)
    {
        // Frees the key at the index and then removes its entry, so every later key moves down one
        // position.
        Object[] os = {getKey(index)};
        SBUtils.freeAndNil(os);
        FKeys.setObject(index, null);
        FKeys.remove(index);
    }

    /**
     * Collects, in list order, the positions of keys that are compatible with the use, type and
     * bits and whose ID equals keyID (or that have any ID when keyID is empty), then returns the
     * match at position idx. For example, with keys A, B, C where only A and C match, idx 0 gives
     * A, idx 1 gives C and idx 2 gives null.
     */
    public final TElJWKey getBetterKey(String keyID, TSBJWKeyUse keyUse, TSBJWKeyType keyType, int keyBits, int idx)
    {
        TElJWKey result = null;
        int[] idxs = new int[]{};
        int curr = 0;
        int i = 0;
        // idxs is sized for the case where every key matches; curr counts the matches actually
        // stored.
        idxs = (int[]) system.fpc_setlength_dynarr_generic(idxs, new int[getCount()], false, true);
        curr = 0;
        for (i = 0; i <= getCount() - 1; i++)
        {
            if (getKey(i).isCompatible(keyUse, keyType, keyBits) && 
                (SBStrUtils.stringIsEmpty(keyID) || 
                (system.fpc_unicodestr_compare_equal(keyID, getKey(i).getKeyID()) == 0)))
            {
                idxs[curr] = i;
                curr++;
            }
        }
        // Fewer than idx + 1 matches means there is no idx-th match.
        if (curr <= idx)
            result = null;
        else
            result = getKey(idxs[idx]);
        int[][] idxsRef = {idxs};
        SBUtils.releaseArray(idxsRef);
        return result;
    }

    public final int getCount()
    {
        int result = 0;
        result = FKeys.getCount();
        return result;
    }

    public final TElJWKey getKey(int index)
    {
        TElJWKey result = null;
        result = (TElJWKey) FKeys.getObject(index);
        return result;
    }

    public final void loadFromJSON(TElJsonObject jsonObj, TSBJWKeyUse keyUse)
    {
        int i = 0;
        TElJsonArray keys = null;
        TElJWKey key = null;
        keys = jsonObj.getArrayIfExists(SBJWCrypto.SKeys);
        if (keys == null)
        {
            if (!jsonObj.valueExists("kty"))
                throw new EElJWCryptoError(SBStrUtils.format("Required array \"%s\" not found in JSON", new Object[]{SBJWCrypto.SKeys}));
            key = new TElJWKey(FCrypto);
            try
            {
                key.loadFromJSON(jsonObj, keyUse, TSBJWKeyType.jwkUnknown);
            }
            catch (Throwable e)
            {
                Object[] os = {key};
                SBUtils.freeAndNil(os);
                throw e;
            }
            addKey(key);
        }
        else
        {
            // A failing entry frees only the key being parsed; keys added from earlier entries
            // stay in the set.
            for (i = 0; i <= keys.getLength() - 1; i++)
            {
                key = new TElJWKey(FCrypto);
                try
                {
                    key.loadFromJSON(SBJWCrypto.getJSONObject(keys.getItem(i), false), keyUse, TSBJWKeyType.jwkUnknown);
                }
                catch (Throwable e)
                {
                    Object[] os = {key};
                    SBUtils.freeAndNil(os);
                    throw e;
                }
                addKey(key);
            }
        }
    }

    public final void loadFromString(String b64Key, String passwordIfSymm, TSBJWKeyUse keyUse)
    {
        TElJsonObject jsonObj = null;
        TElJWKey key = null;
        // When stringIndexOf reports '{' below position 1, the string is loaded as a single
        // serialized key; otherwise it is parsed as a JSON key or key set.
        if (SBStrUtils.stringIndexOf(b64Key, '{') < 1)
        {
            if ((SBJWCrypto.isCompactSerialized(b64Key) != 5) || SBStrUtils.stringIsEmpty(passwordIfSymm))
            {
                key = new TElJWKey(FCrypto);
                try
                {
                    key.loadFromString(b64Key, passwordIfSymm, keyUse, TSBJWKeyType.jwkUnknown);
                }
                catch (Throwable e)
                {
                    Object[] os = {key};
                    SBUtils.freeAndNil(os);
                    throw e;
                }
                addKey(key);
            }
        }
        else
        {
            // The parsed JSON object is freed in the finally block whether or not loading
            // succeeds.
            jsonObj = SBJWCrypto.getJSONObject(TElJsonEntity.read(b64Key), true);
            try
            {
                loadFromJSON(jsonObj, keyUse);
            }
            finally
            {
                Object[] os = {jsonObj};
                SBUtils.freeAndNil(os);
                jsonObj = (TElJsonObject) os[0];
            }
        }
    }

    /**
     * Returns a new object holding all keys in one array, each key written by its own saveToJSON
     * with the same public and private flags, and the caller owns the result. On failure the
     * partly built array and object are freed before the error is rethrown.
     */
    public final TElJsonObject saveToJSON(boolean savePublicKey, boolean savePrivateKey)
    {
        TElJsonObject result = null;
        TElJsonArray keysArr = null;
        int i = 0;
        result = new TElJsonObject();
        try
        {
            keysArr = new TElJsonArray();
            try
            {
                for (i = 0; i <= FKeys.getCount() - 1; i++)
                    keysArr.append(getKey(i).saveToJSON(savePublicKey, savePrivateKey));
                result.setArray(SBJWCrypto.SKeys, keysArr);
            }
            catch (Throwable e)
            {
                Object[] os = {keysArr};
                SBUtils.freeAndNil(os);
                throw e;
            }
        }
        catch (Throwable e)
        {
            Object[] os = {result};
            SBUtils.freeAndNil(os);
            throw e;
        }
        return result;
    }

    public TElJWKeySet()
    {
        super();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
