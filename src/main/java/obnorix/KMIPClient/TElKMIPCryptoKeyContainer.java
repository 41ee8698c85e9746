/*
 * Exposes a KMIP server as a generic key container: keys and certificate objects are created,
 * listed, acquired and deleted by handing the work to the owning TElKMIPCryptoProvider and to the
 * KMIP session it holds. Open must succeed, and it accepts only an empty name, before almost any
 * operation, because checkOpened guards them; write paths also pass checkNotReadOnly. Listing
 * fetches the session's object list as context objects, filters them through one of two condition
 * methods, pages the matches and frees the contexts. Keys and objects acquired here are tagged
 * with this container, so releaseKey and releaseObject can refuse ones that came from elsewhere.
 * Container props, attributes, commit, update and persistentiate do nothing.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressFunc;
import obnorix.Base.TSBString;

/**
 * Keeps no key list of its own: its only state is the open flag, the read-only flag and a lock,
 * and each listing fetches again from the provider's session.
 */
class TElKMIPCryptoKeyContainer extends TElCustomCryptoKeyContainer
{
    /**
     * Set by open and cleared by close; checkOpened throws while it is false, so a newly built
     * container rejects almost every operation until open is called.
     */
    protected boolean FOpened;

    /**
     * Copied from the readOnly argument of open; checkNotReadOnly makes the add, generate and
     * remove paths fail while it is true.
     */
    protected boolean FReadOnly;

    /**
     * Writer lock taken by lock and released by unlock, so callers must pair the two calls; it is
     * freed in Destroy.
     */
    protected TElSharedResource FLock;

    static {
        // Runs the typed-constant helper once when the class loads; the helper at the end of the
        // class has an empty body.
        fpc_init_typed_consts_helper();
    }

    /**
     * Accepts exactly the ordinals 0 and 2, the same two that open allows; any change here must be
     * mirrored in open, or a mode reported as supported would still fail to open.
     */
    public @Override boolean supportsAccessMode(TSBKeyContainerAccessMode accessMode)
    {
        int ordinal = accessMode.fpcOrdinal();
        return ordinal == 0 || ordinal == 2;
    }

    public TElKMIPCryptoKeyContainer(TElCustomCryptoProvider provider)
    {
        // The container starts closed and writable, and open must be called before it is used.
        super(provider);
        FOpened = false;
        FReadOnly = false;
        FLock = new TElSharedResource();    
    }

    public @Override void Destroy()
    {
        // freeAndNil takes a one-element array so that it can clear the reference, and the slot is
        // copied back, so after Destroy the field is whatever freeAndNil left in it.
        Object[] lockRef = { FLock };
        SBUtils.freeAndNil(lockRef);
        FLock = (TElSharedResource) lockRef[0];
        super.Destroy();
    }

    public @Override TSBKeyContainerAccessMode getAccessMode()
    {
        // Always reports kcamInstant, whatever mode was passed to open.
        return TSBKeyContainerAccessMode.kcamInstant;
    }

    protected @Override void createNew(boolean createKeys, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters) 
    {
        // Creating new containers is not offered, so callers get error 88066 here.
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    protected @Override void open(String name, TSBKeyContainerAccessMode accessMode, boolean readOnly, TElCPParameters parameters) 
    {
        // Only the unnamed container exists: any non-empty name fails as "not found", while both
        // null and "" are accepted because a null name counts as length 0.
        if (((name == null) ? 0 : ((name).length())) != 0)
            throw new EElKMIPCryptoProviderError(88114, "Key container not found");
    
        // This is the same ordinal rule that supportsAccessMode applies.
        int ordinal = accessMode.fpcOrdinal();
        if (ordinal != 0 && ordinal != 2)
            throw new EElKMIPCryptoProviderError(88115, "Unsupported key container access mode");

        // Opening contacts nothing; the KMIP session is looked up from the provider afresh by each
        // operation that needs it.
        FOpened = true;
        FReadOnly = readOnly;
    }

    protected @Override void close(TElCPParameters parameters) 
    {
        // Closing a container that is not open throws rather than being ignored.
        checkOpened();
        FOpened = false;
    }

    protected @Override void delete(TElCPParameters parameters) 
    {
        // Deleting the container is not offered and fails with 88066.
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    /**
     * Refreshes the session's object list, keeps the objects that compareFunc accepts, skips the
     * first startIndex matches, then adds up to count unique identifiers to objects, where a
     * negative count means no limit. objects may be null, in which case matches are only counted.
     * Returns the number added. Example: with five matches, startIndex 1 and count 2, match 0 is
     * skipped, matches 1 and 2 are added, matches 3 and 4 fail the count test, and 2 is returned.
     */
    protected final int conditionallyListObjects(TElStringList objects, byte[] objectType, String sessionID, int startIndex, int count, TSBKMIPConditionalListFunc compareFunc, TElCPParameters parameters) 
    {
        // The caller's function is deep-copied into a local procedure variable before use;
        // fpcDeepCopy writes into its argument.
        TSBKMIPConditionalListFunc func = new TSBKMIPConditionalListFunc();
        compareFunc.fpcDeepCopy(func);
        checkOpened();
        // With no session on the provider, the call fails with 88104 before anything is fetched.
        TElKMIPSession sess = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
        if (sess == null)
            throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
    
        // curObjects holds the context objects filled by refreshObjectList; the finally block
        // frees each of them, so they are released even when the filter throws.
        ArrayList curObjects = new ArrayList();
        int added;
        try 
        {
            sess.refreshObjectList(curObjects);
            // A non-empty sessionID is turned into that object's SB_OBJPROP_ID attribute and
            // passed to the filter as identifier; an empty one leaves identifier empty, which both
            // filters read as no identifier restriction.
            String rsn = "";
            if (!(SBStrUtils.stringIsEmpty(sessionID)))
                rsn = SBUtils.stringOfBytes(sess.getAttributeValue(sessionID, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray()));
        
            // added doubles as the result; it also stops new additions once it reaches a
            // non-negative count.
            added = 0;
            // number of objects matched so far, used to skip the first startIndex matches
            int matched = 0;
            int last = curObjects.getCount() - 1;
            for (int j = 0; j <= last; j++)
            {
                // A procedure variable with no code pointer matches nothing, so the loop adds
                // nothing and 0 is returned.
                if (func.method.code != null)
                {
                    if (func.invoke(this, ((TElKMIPCryptoKeyContainerObjectContext) (curObjects.getItem(j))), objectType, rsn, TSBObject.assign((Object) null), parameters))
                    {
                        // Both tests must pass: the match must lie at or after startIndex, and the
                        // limit must be unreached or negative.
                        if ((startIndex <= matched) && ((count > added) || (count < 0)))
                        {
                            if (objects != null)
                                objects.add(((TElKMIPCryptoKeyContainerObjectContext) (curObjects.getItem(j))).getUniqueIdentifier());
                        
                            added++;
                        }
                    
                        // matched counts every accepted object, including ones skipped or beyond
                        // the limit, so startIndex is measured against all matches rather than
                        // against the objects added.
                        matched++;
                    }
                }
            }
        }
         finally 
        {
            // The loop runs over every context fetched, not only over the matches, and the list is
            // then cleared so it holds no freed entries.
            int last = curObjects.getCount() - 1;
            for (int j = 0; j <= last; j++)
                ((TElKMIPCryptoKeyContainerObjectContext) (curObjects.getItem(j))).Free();
            curObjects.clear();
        }
        return added;
    }

    /**
     * Filter used by listKeys. Any non-empty objectType rejects the object at once. Otherwise the
     * object must be a key; when parameters carry a non-empty SB_KEYPROP_ID or SB_KEYPROP_SUBJECT,
     * the key's ID and subject must equal them byte for byte; and a non-empty identifier must
     * equal the object's SB_OBJPROP_ID attribute on the server or appear among its links.
     */
    protected final boolean keyObjectConditionFunc(TObject Self, TElKMIPCryptoKeyContainerObjectContext ctx, byte[] objectType, String identifier, TSBObject data, TElCPParameters parameters) 
    {
        byte[] buf;
        boolean result = false, fl2 = false;
        TElKMIPSession sess;
        // The data out parameter is reset to an empty TSBObject; this filter never hands data
        // back.
        data.fpcDeepCopy(new TSBObject());
        // result serves only the early exit here; from this point fl2 carries the outcome.
        result = (((objectType) != null ? (objectType).length : 0) <= 0);
        if (!(result))
            return result;
    
        fl2 = ctx.isKeyObject();
        if (fl2)
        {
            if ((parameters != null))
            {
                // A missing or empty SB_KEYPROP_ID leaves fl2 unchanged, so that filter is simply
                // skipped.
                buf = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                if (((buf) != null ? (buf).length : 0) > 0)
                    fl2 = SBBufferUtils.compareContent(ctx.getKeyID(), buf);
            
                if (fl2)
                {
                    // The subject is compared only when the ID test has passed.
                    buf = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
                    if (((buf) != null ? (buf).length : 0) > 0)
                        fl2 = SBBufferUtils.compareContent(ctx.getSubject(), buf);
                
                }
            
            }
        
        }
    
        // The identifier test needs a round trip to the server, so it runs last and only for
        // objects that still match.
        if (((fl2) && !(SBStrUtils.stringIsEmpty(identifier))))
        {
            // The session is read again here, and its absence fails with 88104 even in the middle
            // of a listing.
            sess = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
            if (sess == null)
                throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
        
            // First compares the object's SB_OBJPROP_ID attribute as a string; when that differs,
            // a link to the identifier is enough for a match.
            fl2 = SBStrUtils.stringEquals(SBUtils.stringOfBytes(sess.getAttributeValue(ctx.getUniqueIdentifier(), TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray())), identifier);
            if (!(fl2))
                fl2 = ((ctx.getLinks()).indexOf(identifier) > -1);
        
        }
    
        return fl2;
    }

    /**
     * Filter used by listObjects. It rejects every key object. A non-empty objectType must be the
     * certificate or the data type and the object must be of that kind; any other type rejects
     * everything. Example: objectType SB_OBJTYPE_DATA with a certificate object gives isDataObject
     * false, so the object is rejected. An empty objectType admits any non-key object.
     */
    protected final boolean nonKeyObjectConditionFunc(TObject Self, TElKMIPCryptoKeyContainerObjectContext ctx, byte[] objectType, String identifier, TSBObject data, TElCPParameters parameters) 
    {
        boolean result = false;
        byte[] buf;
        // The data out parameter is reset to an empty TSBObject and nothing is returned through
        // it.
        data.fpcDeepCopy(new TSBObject());
        result = ctx.isKeyObject();
        result = !(result);
        if (((result) && (((objectType) != null ? (objectType).length : 0) > 0)))
        {
            if ((SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE)))
                result = ctx.isCertificateObject();
            else 
                if ((SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_DATA)))
                    result = ctx.isDataObject();
                else 
                    result = false;
        
        }
    
        // Property filters apply only to certificates: a given SB_OBJPROP_ID is matched against
        // the key ID, then SB_KEYPROP_SUBJECT against the subject, then SB_KEYPROP_ISSUER against
        // the issuer, each only when given and only while the earlier ones passed.
        if (((result) && ctx.isCertificateObject()))
        {
            if ((parameters != null))
            {
                buf = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
                if (((buf) != null ? (buf).length : 0) > 0)
                    result = SBBufferUtils.compareContent(ctx.getKeyID(), buf);
            
                if (result)
                {
                    buf = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
                    if (((buf) != null ? (buf).length : 0) > 0)
                        result = SBBufferUtils.compareContent(ctx.getSubject(), buf);
                
                    if (result)
                    {
                        buf = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ISSUER), SBUtils.emptyArray());
                        if (((buf) != null ? (buf).length : 0) > 0)
                            result = SBBufferUtils.compareContent(ctx.getIssuer(), buf);
                    
                    }
                
                }
            
            }
        
        }
    
        // A non-empty identifier matches the unique identifier directly; otherwise a certificate
        // may still match through its links, while any other object fails.
        if (((result) && !(SBStrUtils.stringIsEmpty(identifier))))
        {
            if (!(SBStrUtils.stringEquals(ctx.getUniqueIdentifier(), identifier)))
            {
                if (ctx.isCertificateObject())
                    result = ((ctx.getLinks()).indexOf(identifier) > -1);
                else 
                    result = false;
            
            }
        
        }
    
        return result;
    }

    /**
     * Guard called first by nearly every public operation; it fails with 88116 until open has run.
     */
    protected final void checkOpened()
    {
        if ((FOpened == false))
            throw new EElKMIPCryptoProviderError(88116, "Container not opened");
    
    }

    /**
     * Guard for the write paths; it fails with 88148 on a container opened read-only.
     */
    protected final void checkNotReadOnly()
    {
        if ((FReadOnly))
            throw new EElKMIPCryptoProviderError(88148, "Container is read-only");
    
    }

    /**
     * Copies the key's algorithm, mode and value into a new provider key, forwarding only
     * SB_KEYPROP_ID from parameters, and returns that key's handle. The handle string is read
     * before the finally block releases the provider key, and the key is released even when
     * setValue or setKeyProp throws.
     */
    protected final String addSymmetricKey(TElCustomCryptoKey key, TElCPParameters parameters) 
    {
        String retVal = "";
        TElKMIPCryptoProvider prov = (TElKMIPCryptoProvider) (FCryptoProvider);
        TElCustomCryptoKey ckey = null;
        checkOpened();
        checkNotReadOnly();
        // The mode of the source key is passed on here, while the public-key paths pass mode 0.
        ckey = prov.createKey(key.getAlgorithm(), key.getMode(), null);
        try 
        {
            ckey.setValue(key.getValue());
            if ((parameters != null))
            {
                byte[] keyID = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID));
                if (((keyID) != null ? (keyID).length : 0) > 0)
                    ckey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), keyID);
            
            }
        
            retVal = ckey.getKeyHandle();
        }
         finally 
        {
            TElCustomCryptoKey[] keys = { ckey };
            prov.releaseKey(keys);
            ckey = keys[0];
        }
        return retVal;
    }

    /**
     * Reads a prop from key and falls back to pairKey when key is null or gives an empty value;
     * when both are null, or both values are empty, the result is empty. The lookup passes null as
     * the default value.
     */
    public static final byte[] getKeypairProp(SBCryptoProvKMIPNestedVars nestedVars, TElCustomCryptoKey key, TElCustomCryptoKey pairKey, byte[] oid) 
    {
        byte[] retVal = SBUtils.emptyArray();
        if (key != null)
            retVal = key.getKeyProp(oid, null);
    
        if (((retVal) != null ? (retVal).length : 0) == 0)
        {
            if (pairKey != null)
                retVal = pairKey.getKeyProp(oid, null);
        
        }
    
        return retVal;
    }

    /**
     * Uploads pairKey's secret material as a new provider key and returns its handle in
     * privateKeyId and its public unique identifier in publicKeyId. When no public identifier
     * comes back, the public part of exporterKey is imported into the same provider key to obtain
     * one. Both out strings are cleared first, so a failure leaves them empty.
     */
    protected final void addPublicKeyPair(TElCustomCryptoKey key, TElCustomCryptoKey pairKey, TSBString publicKeyId, TSBString privateKeyId, TElCPParameters parameters) 
    {
        byte[] tmpBuf = new byte[0], keyID, keyID2 = new byte[0], p = new byte[0], g = new byte[0];
        TElKMIPCryptoProvider prov = (TElKMIPCryptoProvider) (FCryptoProvider);
        TElCustomCryptoKey exporterKey, ckey = null;
        TElCPParameters pars = null;
        SBCryptoProvKMIPNestedVars nestedVars;
        nestedVars = new SBCryptoProvKMIPNestedVars();

        checkOpened();
        checkNotReadOnly();
        TSBString.assign("").fpcDeepCopy(publicKeyId);
        TSBString.assign("").fpcDeepCopy(privateKeyId);
        // Choice of exporterKey, which supplies domain parameters and public data. Example: key
        // null and pairKey public gives pairKey; key non-null gives key; key null and pairKey not
        // public gives null, and the public upload step is then skipped. A null pairKey fails with
        // 88070.
        if (pairKey != null)
        {
            exporterKey = pairKey;
            if ((key != null) || !(pairKey.getIsPublic()))
                exporterKey = key;
        
        }
        else 
            throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
    
        pars = new TElCPParameters();
        try 
        {
            // Passes the provider option CreatePublicKeyObjects, encoded as a boolean buffer, to
            // the import as SB_KEYPROP_KMIP_CREATE_PUBLIC.
            pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(((TElKMIPCryptoProviderOptions) prov.getOptions()).getCreatePublicKeyObjects()), (byte) 0);
            if (parameters != null)
            {
                // Only the ID and the subject are forwarded from the caller's parameters; other
                // entries are ignored, and keyID is reused for both.
                keyID = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID));
                if (((keyID) != null ? (keyID).length : 0) > 0)
                    pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), keyID, (byte) 0);
            
                keyID = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT));
                if (((keyID) != null ? (keyID).length : 0) > 0)
                    pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), keyID, (byte) 0);
            
            }
        
            // Domain parameters come from exporterKey, with pairKey as fallback: algorithm code
            // 29703 gets SB_KEYPROP_DH_P and SB_KEYPROP_DH_G, codes 29701, 29702 and 29705 get
            // SB_KEYPROP_EC_CURVE_INT, and any other code gets none.
            if ((pairKey.getAlgorithm() == 29703))
            {
                p = SBBufferUtils.cloneArray(getKeypairProp(nestedVars, exporterKey, pairKey, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P)));
                g = SBBufferUtils.cloneArray(getKeypairProp(nestedVars, exporterKey, pairKey, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G)));
                pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), p, (byte) 0);
                pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), g, (byte) 0);
            }
            else 
                if (((pairKey.getAlgorithm() == 29701) || (pairKey.getAlgorithm() == 29702) || (pairKey.getAlgorithm() == 29705)))
                {
                    p = SBBufferUtils.cloneArray(getKeypairProp(nestedVars, exporterKey, pairKey, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)));
                    pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), p, (byte) 0);
                }
            
        
            // first call only queries the required buffer size
            byte[][] bufRef = new byte[][] { tmpBuf };
            int[] lenRef = new int[] { 0 };
            pairKey.exportSecret(bufRef, 0, lenRef, null);
            int len = lenRef[0];
            // Between the two calls the buffer is grown to the size reported; after the second
            // call it is trimmed to the length actually written.
            tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[len], false, true);
            bufRef = new byte[][] { tmpBuf };
            lenRef = new int[] { len };
            pairKey.exportSecret(bufRef, 0, lenRef, null);
            len = lenRef[0];
            tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[len], false, true);
            // The provider key is created with mode 0 and no parameters; the upload options reach
            // it only through pars at import time.
            ckey = prov.createKey(pairKey.getAlgorithm(), 0, null);
            try 
            {
                // Importing the secret with pars creates the object; privateKeyId then takes the
                // key's handle and publicKeyId its SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER prop,
                // which is empty when that prop is not set.
                ckey.importSecret(tmpBuf, 0, len, pars);
                TSBString.assign(ckey.getKeyHandle()).fpcDeepCopy(privateKeyId);
                keyID2 = ckey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER), SBUtils.emptyArray());
                TSBString.assign(SBUtils.stringOfBytes(keyID2)).fpcDeepCopy(publicKeyId);
                // The fallback runs only when the import left no public identifier and there is a
                // key to export from; it reuses the same two-call sizing pattern.
                if ((SBStrUtils.stringIsEmpty(TSBString.assign(publicKeyId))) && exporterKey != null)
                {
                    byte[][] pubBufRef = new byte[][] { tmpBuf };
                    int[] pubLenRef = new int[] { 0 };
                    exporterKey.exportPublic(pubBufRef, 0, pubLenRef, null);
                    int lenPublic = pubLenRef[0];
                    byte[] pubBuf = (byte[]) system.fpc_setlength_dynarr_generic(pubBufRef[0], new byte[lenPublic], false, true);
                    pubBufRef = new byte[][] { pubBuf };
                    pubLenRef = new int[] { lenPublic };
                    exporterKey.exportPublic(pubBufRef, 0, pubLenRef, null);
                    lenPublic = pubLenRef[0];
                    tmpBuf = (byte[]) system.fpc_setlength_dynarr_generic(pubBufRef[0], new byte[lenPublic], false, true);
                    ckey.importPublic(tmpBuf, 0, lenPublic, pars);
                    keyID2 = ckey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER), SBUtils.emptyArray());
                    TSBString.assign(SBUtils.stringOfBytes(keyID2)).fpcDeepCopy(publicKeyId);
                }
            
            }
             finally 
            {
                // The provider key is released whether the imports succeed or throw.
                TElCustomCryptoKey[] keys = { ckey };
                prov.releaseKey(keys);
                ckey = keys[0];
            }
        }
         finally 
        {
            // pars is freed and the working buffers are handed to releaseArrays on every exit,
            // including errors.
            Object[] parsRef = { pars };
            SBUtils.freeAndNil(parsRef);
            pars = (TElCPParameters) parsRef[0];
            SBUtils.releaseArrays(new byte[][] { keyID2 }, new byte[][] { tmpBuf }, new byte[][] { p }, new byte[][] { g });
        }
    }

    /**
     * Uploads a single asymmetric key. A key holding secret material goes through exportSecret and
     * importSecret and returns the new key's handle; other keys go through exportPublic and
     * importPublic and return the SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER prop as a string, which
     * may be empty.
     */
    protected final String addPublicKey(TElCustomCryptoKey key, TElCPParameters parameters) 
    {
        String retVal = "";
        TElKMIPCryptoProvider prov = (TElKMIPCryptoProvider) (FCryptoProvider);
        TElCustomCryptoKey ckey = null;
        byte[] keyID, keyID2 = new byte[0], publicKeyData = new byte[0], p = new byte[0], q = new byte[0], g = new byte[0];
        TElCPParameters pars = null;
        checkOpened();
        checkNotReadOnly();
        pars = new TElCPParameters();
        try 
        {
            // Same upload option as in addPublicKeyPair, taken from the provider option
            // CreatePublicKeyObjects.
            pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(((TElKMIPCryptoProviderOptions) prov.getOptions()).getCreatePublicKeyObjects()), (byte) 0);
            if (parameters != null)
            {
                keyID = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID));
                if (((keyID) != null ? (keyID).length : 0) > 0)
                    pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), keyID, (byte) 0);
            
                keyID = parameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT));
                if (((keyID) != null ? (keyID).length : 0) > 0)
                    pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SUBJECT), keyID, (byte) 0);
            
            }
        
            // Domain parameters are read from key alone, with no pair fallback: code 29698 copies
            // DSA_P, DSA_Q and DSA_G, code 29703 copies DH_P and DH_G with the generator held in
            // q, and codes 29701, 29702 and 29705 copy the EC curve.
            if ((key.getAlgorithm() == 29698))
            {
                p = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null));
                q = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null));
                g = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null));
                pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), p, (byte) 0);
                pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), q, (byte) 0);
                pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), g, (byte) 0);
            }
            else 
                if ((key.getAlgorithm() == 29703))
                {
                    p = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null));
                    q = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null));
                    pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), p, (byte) 0);
                    pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), q, (byte) 0);
                }
                else 
                    if (((key.getAlgorithm() == 29701) || (key.getAlgorithm() == 29702) || (key.getAlgorithm() == 29705)))
                    {
                        p = SBBufferUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
                        pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), p, (byte) 0);
                    }
                
            
        
            int len;
            // in each branch the first call only queries the required buffer size
            if (!(key.getIsSecret()))
            {
                byte[][] bufRef = new byte[][] { publicKeyData };
                int[] lenRef = new int[] { 0 };
                key.exportPublic(bufRef, 0, lenRef, null);
                len = lenRef[0];
                publicKeyData = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[len], false, true);
                bufRef = new byte[][] { publicKeyData };
                lenRef = new int[] { len };
                key.exportPublic(bufRef, 0, lenRef, null);
                len = lenRef[0];
                publicKeyData = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[len], false, true);
            }
            else 
            {
                byte[][] bufRef = new byte[][] { publicKeyData };
                int[] lenRef = new int[] { 0 };
                key.exportSecret(bufRef, 0, lenRef, null);
                len = lenRef[0];
                publicKeyData = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[len], false, true);
                bufRef = new byte[][] { publicKeyData };
                lenRef = new int[] { len };
                key.exportSecret(bufRef, 0, lenRef, null);
                len = lenRef[0];
                publicKeyData = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[len], false, true);
            }
        
            // The provider key is created with mode 0 and no parameters; the options travel in
            // pars.
            ckey = prov.createKey(key.getAlgorithm(), 0, null);
            try 
            {
                if (key.getIsSecret())
                {
                    ckey.importSecret(publicKeyData, 0, len, pars);
                    retVal = ckey.getKeyHandle();
                }
                else 
                {
                    ckey.importPublic(publicKeyData, 0, len, pars);
                    keyID2 = ckey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER), SBUtils.emptyArray());
                    retVal = SBUtils.stringOfBytes(keyID2);
                }
            
            }
             finally 
            {
                // The provider key is released even when the import throws; only the string result
                // survives it.
                TElCustomCryptoKey[] keys = { ckey };
                prov.releaseKey(keys);
                ckey = keys[0];
            }
        }
         finally 
        {
            Object[] parsRef = { pars };
            SBUtils.freeAndNil(parsRef);
            pars = (TElCPParameters) parsRef[0];
            SBUtils.releaseArrays(new byte[][] { publicKeyData }, new byte[][] { keyID2 }, new byte[][] { p }, new byte[][] { q }, new byte[][] { g });
        }
        return retVal;
    }

    /**
     * Unlike the other paths, the caller's parameters go to both createKey and generate; an empty
     * progress function means no progress is reported. The key is released after its handle is
     * read.
     */
    protected final String generateSymmetricKey(int algorithm, int bitLen, TElCPParameters parameters) 
    {
        String retVal = "";
        TElKMIPCryptoProvider prov = (TElKMIPCryptoProvider) (FCryptoProvider);
        TElCustomCryptoKey ckey = null;
        checkOpened();
        checkNotReadOnly();
        ckey = prov.createKey(algorithm, 0, parameters);
        try 
        {
            ckey.generate(bitLen, parameters, new TSBProgressFunc(), null);
            retVal = ckey.getKeyHandle();
        }
         finally 
        {
            TElCustomCryptoKey[] keys = { ckey };
            prov.releaseKey(keys);
            ckey = keys[0];
        }
        return retVal;
    }

    /**
     * The two identifiers are read straight from the TElKMIPCryptoKey fields after generate;
     * parameters reach generate but not createKey. Both out strings are cleared first, so a
     * failure leaves them empty.
     */
    protected final void generatePublicKeyPair(int algorithm, int bitLen, TSBString publicKeyId, TSBString privateKeyId, TElCPParameters parameters) 
    {
        TElKMIPCryptoProvider prov = (TElKMIPCryptoProvider) (FCryptoProvider);
        TElCustomCryptoKey ckey = null;
        checkOpened();
        checkNotReadOnly();
        TSBString.assign("").fpcDeepCopy(publicKeyId);
        TSBString.assign("").fpcDeepCopy(privateKeyId);
        ckey = prov.createKey(algorithm, 0, null);
        try 
        {
            ckey.generate(bitLen, parameters, new TSBProgressFunc(), null);
            TSBString.assign(((TElKMIPCryptoKey) ckey).FUniqueIdentifier).fpcDeepCopy(privateKeyId);
            TSBString.assign(((TElKMIPCryptoKey) ckey).FPublicUniqueIdentifier).fpcDeepCopy(publicKeyId);
        }
         finally 
        {
            TElCustomCryptoKey[] keys = { ckey };
            prov.releaseKey(keys);
            ckey = keys[0];
        }
    }

    /**
     * Creates a provider object, marks it as cotCert with its key ID taken from SB_KEYPROP_ID
     * (empty when absent), stores the bytes with putData and returns its handle. The class and key
     * ID are set before putData, and the provider object is released in the finally block.
     */
    protected final String createCertificateObject(byte[] data, int offset, int size, TElCPParameters parameters) 
    {
        String retVal = "";
        TElKMIPCryptoProvider prov = (TElKMIPCryptoProvider) (FCryptoProvider);
        TElCustomCryptoObject cobj = null;
        checkOpened();
        checkNotReadOnly();
        cobj = prov.createObject(parameters);
        try 
        {
            ((TElKMIPCryptoObject) (cobj)).FObjectClass = TSBKMIPCryptoObjectType.cotCert;
            ((TElKMIPCryptoObject) (cobj)).FKeyID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
            cobj.putData(data, offset, size);
            retVal = cobj.getObjectHandle();
        }
         finally 
        {
            TElCustomCryptoObject[] objs = { cobj };
            prov.releaseObject(objs);
            cobj = objs[0];
        }
        return retVal;
    }

    /**
     * Data objects are not offered, so addObject with SB_OBJTYPE_DATA always fails with 88066.
     */
    protected final String createDataObject(byte[] data, int offset, int size, TElCPParameters parameters) 
    {
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    /**
     * Asks the session only for the algorithm behind the handle, then builds a provider key with
     * that algorithm, stores the handle as SB_KEYPROP_KMIP_UNIQUEIDENTIFIER and tags the key with
     * this container. If tagging throws, the key goes back to the provider and the exception is
     * rethrown, so a caller never receives a half-set key.
     */
    public @Override TElCustomCryptoKey acquireKey(String keyHandle, TElCPParameters parameters) 
    {
        TElCustomCryptoKey retVal = null;
        int alg = 0;
        TElKMIPSession sess;
        checkOpened();
        sess = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
        if (sess == null)
            throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
    
        alg = sess.getKeyAlgorithm(keyHandle);
        // A result of 32767 is treated as "no key with this handle" and fails with 88117.
        if (alg == 32767)
            throw new EElKMIPCryptoProviderError(88117, "No key with the provided handle found");
    
        retVal = FCryptoProvider.createKey(alg, 0, parameters);
        try 
        {
            retVal.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER), SBUtils.bytesOfString(keyHandle));
            ((TElKMIPCryptoKey) (retVal)).FKeyContainer = this;
        }
         catch (Throwable e)
        {
            TElCustomCryptoKey[] keys = { retVal };
            FCryptoProvider.releaseKey(keys);
            throw e;
        }
        return retVal;
    }

    /**
     * Accepts only keys that acquireKey tagged with this container, failing with 88118 otherwise;
     * it clears the tag, hands the key to the provider and writes the provider's result back into
     * the caller's slot.
     */
    public @Override void releaseKey(TElCustomCryptoKey[] ckey)
    {
        checkOpened();
        if ((!(ckey[0] instanceof TElKMIPCryptoKey)) || (((TElKMIPCryptoKey) (ckey[0])).FKeyContainer != this))
            throw new EElKMIPCryptoProviderError(88118, "Key does not originate from this key container object");
    
        ((TElKMIPCryptoKey) (ckey[0])).FKeyContainer = null;
        TElCustomCryptoKey[] keys = { ckey[0] };
        FCryptoProvider.releaseKey(keys);
        ckey[0] = keys[0];
    }

    /**
     * Sends symmetric algorithms to addSymmetricKey and public-key algorithms to addPublicKey;
     * anything else fails with 88103.
     */
    public @Override String addKey(TElCustomCryptoKey key, TElCPParameters parameters) 
    {
        String retVal = "";
        checkOpened();
        checkNotReadOnly();
        if (SBConstants.isSymmetricKeyAlgorithm(key.getAlgorithm()))
            retVal = addSymmetricKey(key, parameters);
        else 
            if (SBConstants.isPublicKeyAlgorithm(key.getAlgorithm()))
                retVal = addPublicKey(key, parameters);
            else 
                throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
        
    
        return retVal;
    }

    /**
     * publicKey becomes key and privateKey becomes pairKey in addPublicKeyPair, so the secret
     * material is exported from privateKey.
     */
    public @Override void addKeyPair(TElCustomCryptoKey publicKey, TElCustomCryptoKey privateKey, TSBString publicKeyId, TSBString privateKeyId, TElCPParameters parameters) 
    {
        checkOpened();
        checkNotReadOnly();
        addPublicKeyPair(publicKey, privateKey, publicKeyId, privateKeyId, parameters);
    }

    /**
     * Only symmetric algorithms are generated here; key pairs go through generateKeyPair, and any
     * other algorithm fails with 88103.
     */
    public @Override String generateKey(int algorithm, int bitLen, TElCPParameters parameters) 
    {
        String retVal = "";
        checkOpened();
        checkNotReadOnly();
        if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
            retVal = generateSymmetricKey(algorithm, bitLen, parameters);
        else 
            throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
    
        return retVal;
    }

    public @Override void generateKeyPair(int algorithm, int bitLen, TSBString publicKeyId, TSBString privateKeyId, TElCPParameters parameters) 
    {
        checkOpened();
        checkNotReadOnly();
        if (SBConstants.isPublicKeyAlgorithm(algorithm))
            generatePublicKeyPair(algorithm, bitLen, publicKeyId, privateKeyId, parameters);
        else 
            throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
    
    }

    /**
     * Nothing to flush: adds and removes act through provider calls made inside the same method.
     */
    public @Override void commit(TElCPParameters parameters) 
    {
        
    }

    public @Override void update(TElCPParameters parameters) 
    {
        
    }

    /**
     * Passes the key straight to the provider's deleteKey; unlike releaseKey, it does not check
     * which container the key came from.
     */
    public @Override void removeKey(TElCustomCryptoKey key, TElCPParameters parameters) 
    {
        checkOpened();
        checkNotReadOnly();
        TElCustomCryptoKey[] keys = { key };
        FCryptoProvider.deleteKey(keys);
    }

    public @Override void removeKey(String keyHandle, TElCPParameters parameters) 
    {
        TElCustomCryptoKey ckey = null;
        checkOpened();
        checkNotReadOnly();
        // acquireKey throws for an unknown handle, so removing a missing handle fails with 88117
        // before deleteKey runs.
        ckey = acquireKey(keyHandle, null);
        TElCustomCryptoKey[] keys = { ckey };
        FCryptoProvider.deleteKey(keys);
    }

    /**
     * Lists from index 0 with count -1, meaning every matching key.
     */
    public @Override int listKeys(TElStringList keyHandles, String containerName, TElCPParameters parameters) 
    {
        int retVal = 0;
        retVal = listKeys(keyHandles, containerName, 0, -1, parameters);
        return retVal;
    }

    public @Override int listKeys(TElStringList keyHandles, String containerName, int startIndex, int maxCount, TElCPParameters parameters) 
    {
        int retVal = 0;
        // containerName is passed as the sessionID of conditionallyListObjects, so a non-empty
        // name becomes the identifier that keyObjectConditionFunc filters on.
        retVal = conditionallyListObjects(keyHandles, SBUtils.emptyArray(), containerName, startIndex, maxCount, new TSBKMIPConditionalListFunc(this, "keyObjectConditionFunc", new Class<?> []{ TObject.class, TElKMIPCryptoKeyContainerObjectContext.class, byte[].class, String.class, TSBObject.class, TElCPParameters.class }), parameters);
        return retVal;
    }

    /**
     * Lists every key, then acquires and removes each one in turn. An error on one key is
     * swallowed, so the rest are still tried, while an error from listKeys itself still
     * propagates; the handle list is freed in the finally block.
     */
    public @Override void clearKeys() 
    {
        TElCustomCryptoKey keyObj = null;
        TElStringList objects = null;
        checkOpened();
        objects = new TElStringList();
        try 
        {
            listKeys(objects, "", null);
            int last = objects.getCount() - 1;
            for (int j = 0; j <= last; j++)
            {
                try 
                {
                    keyObj = acquireKey(objects.getString(j), null);
                    if (keyObj != null)
                        removeKey(keyObj, null);
                }
                 catch (Throwable e)
                {
                    // keys that cannot be removed are skipped
                }
            }
        }
         finally 
        {
            Object[] objectsRef = { objects };
            SBUtils.freeAndNil(objectsRef);
            objects = (TElStringList) objectsRef[0];
        }
    }

    /**
     * Does not ask the server whether the handle exists; it stores the handle as
     * SB_KEYPROP_KMIP_UNIQUEIDENTIFIER, tags the object with this container, and releases the
     * object before rethrowing if either step fails.
     */
    public @Override TElCustomCryptoObject acquireObject(String objectHandle, TElCPParameters parameters) 
    {
        TElCustomCryptoObject retVal = null;
        checkOpened();
        retVal = FCryptoProvider.createObject(parameters);
        try 
        {
            retVal.setObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER), SBUtils.bytesOfString(objectHandle));
            ((TElKMIPCryptoObject)(retVal)).setKeyContainer(this);
        }
         catch (Throwable e)
        {
            TElCustomCryptoObject[] objs = { retVal };
            FCryptoProvider.releaseObject(objs);
            throw e;
        }
        return retVal;
    }

    /**
     * Accepts only objects tagged with this container, failing with 88121 otherwise; it clears the
     * tag before the provider release and writes the result back into the caller's slot.
     */
    public @Override void releaseObject(TElCustomCryptoObject[] cobj)
    {
        checkOpened();
        if ((!(cobj[0] instanceof TElKMIPCryptoObject)) || (((TElKMIPCryptoObject)(cobj[0])).getKeyContainer() != this))
            throw new EElKMIPCryptoProviderError(88121, "Object was not acquired from this container");
    
        ((TElKMIPCryptoObject)(cobj[0])).setKeyContainer(null);
        TElCustomCryptoObject[] objs = { cobj[0] };
        FCryptoProvider.releaseObject(objs);
        cobj[0] = objs[0];
    }

    /**
     * Copies the object's content into a memory stream and rewinds it, so that the stream overload
     * reads from the start; it then forwards the whole stream with the object's type. The stream
     * is freed in the finally block.
     */
    public @Override String addObject(TElCustomCryptoObject data, TElCPParameters parameters) 
    {
        String retVal = "";
        TElStream dataStream = null;
        checkOpened();
        dataStream = new TElMemoryStream();
        try 
        {
            data.getData(dataStream);
            dataStream.setPosition(0L);
            retVal = addObject(data.getObjectType(), dataStream, SBStreams.streamSize(dataStream), parameters);
        }
         finally 
        {
            Object[] streamRef = { dataStream };
            SBUtils.freeAndNil(streamRef);
            dataStream = (TElStream) streamRef[0];
        }
        return retVal;
    }

    /**
     * Adds an object of the given type with empty content.
     */
    public @Override String addObject(byte[] objectType, TElCPParameters parameters) 
    {
        String retVal = "";
        checkOpened();
        retVal = addObject(objectType, SBUtils.emptyArray(), 0, 0, parameters);
        return retVal;
    }

    /**
     * Dispatches on the object type: certificates are created, data objects fail as unavailable,
     * and any other type fails with 88123.
     */
    public @Override String addObject(byte[] objectType, byte[] buffer, int offset, int size, TElCPParameters parameters) 
    {
        String retVal = "";
        checkOpened();
        if (SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
            retVal = createCertificateObject(buffer, offset, size, parameters);
        else 
            if (SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_DATA))
                retVal = createDataObject(buffer, offset, size, parameters);
            else 
                throw new EElKMIPCryptoProviderError(88123, "Unsupported object type");
        
    
        return retVal;
    }

    /**
     * Reads at most size bytes from the current position, and a negative size means the rest of
     * the stream. Example: size 100 with 40 bytes left gives a 40-byte buffer. The open check
     * happens in the overload it forwards to, and the buffer is released in the finally block.
     */
    public @Override String addObject(byte[] objectType, TElStream objectData, long size, TElCPParameters parameters) 
    {
        String retVal = "";
        byte[] buf = new byte[0];
        try 
        {
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(int) ((size >= 0L) ? SBUtils.min(SBStreams.streamBytesRemaining(objectData), size) : SBStreams.streamBytesRemaining(objectData))], false, true);
            objectData.read(buf, 0, ((buf) != null ? (buf).length : 0));
            retVal = addObject(objectType, buf, 0, ((buf) != null ? (buf).length : 0), parameters);
        }
         finally 
        {
            SBUtils.releaseArray(new byte[][] { buf });
        }
        return retVal;
    }

    /**
     * Passes the object straight to the provider's deleteObject, without a container-ownership
     * check.
     */
    public @Override void removeObject(TElCustomCryptoObject cobj, TElCPParameters parameters) 
    {
        checkOpened();
        checkNotReadOnly();
        TElCustomCryptoObject[] objs = { cobj };
        FCryptoProvider.deleteObject(objs);
    }

    /**
     * Lists from index 0 with count -1, meaning every match.
     */
    public @Override int listObjects(TElStringList objects, byte[] objectType, String containerName, TElCPParameters parameters) 
    {
        int retVal = 0;
        retVal = listObjects(objects, objectType, containerName, 0, -1, parameters);
        return retVal;
    }

    public @Override int listObjects(TElStringList objects, byte[] objectType, String containerName, int startIndex, int count, TElCPParameters parameters) 
    {
        int retVal = 0;
        // Same listing path as listKeys, but with the non-key filter, so objectType and
        // containerName limit the certificate and data objects returned.
        retVal = conditionallyListObjects(objects, objectType, containerName, startIndex, count, new TSBKMIPConditionalListFunc(this, "nonKeyObjectConditionFunc", new Class<?>[] {TObject.class, TElKMIPCryptoKeyContainerObjectContext.class, byte[].class, String.class, TSBObject.class, TElCPParameters.class}), parameters);
        return retVal;
    }

    /**
     * Lists every non-key object with an empty type and no identifier, then acquires and removes
     * each one; an error on one object is swallowed so the others are still tried.
     */
    public @Override void clearObjects() 
    {
        TElCustomCryptoObject cobj = null;
        TElStringList objects = null;
        checkOpened();
        objects = new TElStringList();
        try 
        {
            listObjects(objects, SBUtils.emptyArray(), "", null);
            int last = objects.getCount() - 1;
            for (int j = 0; j <= last; j++)
            {
                try 
                {
                    cobj = acquireObject(objects.getString(j), null);
                    if (cobj != null)
                        removeObject(cobj, null);
                }
                 catch (Throwable e)
                {
                    // objects that cannot be removed are skipped
                }
            }
        }
         finally 
        {
            Object[] objectsRef = { objects };
            SBUtils.freeAndNil(objectsRef);
            objects = (TElStringList) objectsRef[0];
        }
    }

    /**
     * acquireObject does not check the handle against the server, so an unknown handle reaches
     * deleteObject rather than failing here.
     */
    public @Override void removeObject(String objectHandle, TElCPParameters parameters) 
    {
        TElCustomCryptoObject cobj = null;
        checkOpened();
        checkNotReadOnly();
        cobj = acquireObject(objectHandle, null);
        TElCustomCryptoObject[] objs = { cobj };
        FCryptoProvider.deleteObject(objs);
    }

    /**
     * Cloning is not offered and always fails with 88122.
     */
    public @Override TElCustomCryptoKeyContainer clone(TElCPParameters parameters) 
    {
        throw new EElKMIPCryptoProviderError(88122, "Cannot clone this container");
    }

    /**
     * Always returns an empty ID.
     */
    public @Override String getID() 
    {
        String retVal = "";
        return retVal;
    }

    /**
     * Always reports the container as persistent.
     */
    public @Override boolean getIsPersistent() 
    {
        boolean retVal = false;
        retVal = true;
        return retVal;
    }

    /**
     * Reflects the readOnly argument of the last open.
     */
    public @Override boolean getIsReadOnly() 
    {
        boolean retVal = false;
        retVal = FReadOnly;
        return retVal;
    }

    /**
     * Takes the shared resource for writing, so lock holders exclude each other; it must be
     * balanced by unlock.
     */
    public @Override void lock() 
    {
        checkOpened();
        FLock.waitToWrite();
    }

    /**
     * Releases the lock taken by lock; both calls require the container to be open.
     */
    public @Override void unlock() 
    {
        checkOpened();
        FLock.done();
    }

    /**
     * No-op, matching commit and update.
     */
    public @Override void persistentiate(TElCPParameters parameters) 
    {
        
    }

    /**
     * There are no container props, so defaultValue is always returned.
     */
    public @Override byte[] getContainerProp(byte[] propID, byte[] defaultValue) 
    {
        byte[] retVal = new byte[0];
        retVal = defaultValue;
        return retVal;
    }

    public @Override void setContainerProp(byte[] propID, byte[] propValue) 
    {
        
    }

    /**
     * There are no container attributes: attrFound is set to false and defaultValue is returned.
     */
    public @Override byte[] getContainerAttribute(byte[] attributeID, TSBBoolean attrFound, byte[] defaultValue) 
    {
        byte[] retVal = new byte[0];
        TSBBoolean.assign(false).fpcDeepCopy(attrFound);
        retVal = defaultValue;
        return retVal;
    }

    /**
     * Attribute writes are ignored.
     */
    public @Override void setContainerAttribute(byte[] attributeID, byte[] attributeValue, boolean critical) 
    {
        
    }

    // Dispatches to the class method create__fpcvirtualclassmethod__ of cls
    public static TElKMIPCryptoKeyContainer create(Class<? extends TElCustomCryptoKeyContainer> cls, TElCustomCryptoProvider provider)
    {
        // Builds a procedure variable bound to the create__fpcvirtualclassmethod__ method named on
        // cls, copies it into procVar and invokes it with provider, so the class passed in picks
        // the constructor used.
        VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
        FpcBaseProcVarType lookup = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TElCustomCryptoProvider.class });
        lookup.fpcDeepCopy(procVar);
        return procVar.invoke(provider);
    }

    /**
     * Returns a plain container whatever cls is.
     */
    public static TElKMIPCryptoKeyContainer create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKeyContainer> cls, TElCustomCryptoProvider provider)
    {
        return new TElKMIPCryptoKeyContainer(provider);
    }

    /**
     * Leaves every field at its Java default: not opened, not read-only, and no lock object.
     */
    public TElKMIPCryptoKeyContainer() { }

    /**
     * Typed wrapper over FpcBaseProcVarType, so that invoke returns the container type instead of
     * Object.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar() { }

        public VirtualClassMethodProcVar(Object obj, String methodName, Class<?> []params) { super(obj, methodName, params); }

        public VirtualClassMethodProcVar(TMethod tMethod) { super(tMethod); }

        public final TElKMIPCryptoKeyContainer invoke(TElCustomCryptoProvider provider)
        {
            // The result of the bound method is cast to the container type, and provider is the
            // only argument passed.
            return (TElKMIPCryptoKeyContainer) invokeObjectFunc(new Object[]{provider});
        }
    }

    /**
     * Empty; it is called once from the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
