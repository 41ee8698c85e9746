package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElKeyVaultKeys extends TElKeyVaultObjects 
{
	@Override
	protected TElKeyVaultObject createObject()  {
        return new TElKeyVaultKey(this);
    }

    /**
     * Generates new EC key in key vault.
     * @param	name		Name of new key.
     * @param	curve  		Elliptic curve of new key.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey generateEC(String name, String curve) 
    {
        return generateEC(name, curve, 0);
    }

    /**
     * Generates new EC key in key vault.
     * @param	name		Name of new key.
     * @param	curve  		Elliptic curve of new key.
     * @param	keyOps  	Allowed key operations.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey generateEC(String name, String curve, int keyOps) 
    {
        checkNameValid(name);
        // The curve must be one of the four names, compared as exact strings. Any other value,
        // such as "p-256" or "secp256r1", is rejected before any request is sent.
        if ((SBStrUtils.stringEquals(curve, "P-256") == false && SBStrUtils.stringEquals(curve, "P-256K") == false && SBStrUtils.stringEquals(curve, "P-384") == false) && SBStrUtils.stringEquals(curve, "P-521") == false) 
        {
            throw new EElKeyVaultError(28673, "Unsupported EC curve name: %s. Supported curves are P-256, P-256K, P-384 and P-521", curve);
        }
        TElJsonObject jsKey;
        jsKey = new TElJsonObject();
        try 
        {
            jsKey.setStringValue("kty", "EC");
            jsKey.setStringValue("crv", curve);
            // A keyOps value of 0 means "not specified". In that case key_ops is left out entirely
            // rather than sent as an empty list.
            if (keyOps != 0) 
            {
                jsKey.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, keyOps));
            }
            return internalCreate(name, jsKey);
        }
        finally 
        {
            // The request JSON is freed even if internalCreate throws, because nothing else
            // references it after the call.
            Object[] jsKeyHolder = new Object[1];
            jsKeyHolder[0] = jsKey;
            SBUtils.freeAndNil(jsKeyHolder);
            jsKey = (TElJsonObject)jsKeyHolder[0];
        }
    }

    /**
     * Generates new RSA key in key vault.
     * @param	name		Name of new key.
     * @param	keySize  	Size of new key in bits.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey generateRSA(String name, int keySize) 
    {
        return generateRSA(name, keySize, 0);
    }

    /**
     * Generates new RSA key in key vault.
     * @param	name		Name of new key.
     * @param	keySize  	Size of new key in bits.
     * @param	keyOps  	Allowed key operations.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey generateRSA(String name, int keySize, int keyOps) 
    {
        checkNameValid(name);
        // Only 2048, 3072 and 4096 bits are accepted. Any other size fails locally with the same
        // error code used for an invalid EC curve.
        if ((keySize != 2048 && keySize != 3072) && keySize != 4096) 
        {
            throw new EElKeyVaultError(28673, "Unsupported key size: %d bits. Supported key sizes are 2048, 3072 and 4096 bits", keySize);
        }
        TElJsonObject jsKey;
        jsKey = new TElJsonObject();
        try 
        {
            jsKey.setStringValue("kty", "RSA");
            jsKey.setIntegerValue("key_size", keySize);
            if (keyOps != 0) 
            {
                jsKey.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, keyOps));
            }
            return internalCreate(name, jsKey);
        }
        finally 
        {
            Object[] jsKeyHolder = new Object[1];
            jsKeyHolder[0] = jsKey;
            SBUtils.freeAndNil(jsKeyHolder);
            jsKey = (TElJsonObject)jsKeyHolder[0];
        }
    }

    /**
     * Gets key from key vault.
     * @param	name				Name of key you want to get.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey getByName(String name) 
    {
        int idx;
        TElKeyVaultKey result;
        // The lookup uses the cached list only. It returns null when the name is not present and
        // does not query the vault.
        idx = FList.indexOf(name);
        result = null;
        if (idx >= 0) 
        {
            result = (TElKeyVaultKey)FList.getObject(idx);
        }
        return result;
    }

    public final TElKeyVaultKey getItem(int index) 
    {
        // The index is passed straight to the list with no range check.
        return (TElKeyVaultKey)FList.getObject(index);
    }

    @Override
    protected String getObjectId(TElJsonObject value) 
    {
        // The "kid" field identifies the key. When it is missing the identifier is the empty
        // string.
        return value.getStringValue("kid", SBStrUtils.EmptyString);
    }

    /**
     * Imports EC key to key vault.
     * @param	name				Name of key you import.
     * @param	x		  			X coordinate of public key.
     * @param	y					Y coordinate of public key.
     * @param	d					Private key.
     * @param	curve				Elliptic curve of key.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey importEC(String name, byte[] x, byte[] y, byte[] d, String curve) 
    {
        return importEC(name, x, y, d, curve, 0);
    }

    /**
     * Imports EC key to key vault.
     * @param	name				Name of key you import.
     * @param	x		  			X coordinate of public key.
     * @param	y					Y coordinate of public key.
     * @param	d					Private key.
     * @param	curve				Elliptic curve of key.
     * @param	keyOps  			Allowed key operations.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey importEC(String name, byte[] x, byte[] y, byte[] d, String curve, int keyOps) 
    {
        checkNameValid(name);
        TElJsonObject jsObj;
        jsObj = new TElJsonObject();
        try 
        {
            TElJsonObject jsKey;
            jsKey = new TElJsonObject();
            // For import, the key JSON is nested under the "key" property inside a wrapper object, and
            // that wrapper is what gets posted. This differs from generate, which posts the key
            // object itself.
            jsObj.setValue("key", jsKey);
            jsKey.setStringValue("kty", "EC");
            jsKey.setStringValue("x", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, x));
            jsKey.setStringValue("y", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, y));
            jsKey.setStringValue("d", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, d));
            // When importing, the curve name and the coordinate lengths are sent without being
            // checked here, unlike generateEC.
            jsKey.setStringValue("crv", curve);
            if (keyOps != 0) 
            {
                jsKey.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, keyOps));
            }
            return internalImport(name, jsObj);
        }
        finally 
        {
            // Only the wrapper is freed here. The nested jsKey is assumed to be released along
            // with it, since it was attached through setValue.
            Object[] jsObjHolder = new Object[1];
            jsObjHolder[0] = jsObj;
            SBUtils.freeAndNil(jsObjHolder);
            jsObj = (TElJsonObject)jsObjHolder[0];
        }
    }

    /**
     * Imports RSA key to key vault.
     * @param	name				Name of key you import.
     * @param	modulus		  		Modulus of key.
     * @param	publicExponent		Public exponent of key.
     * @param	privateExponent		Private exponent of key.
     * @param	dp					DP key component.
     * @param	dq					DQ key component.
     * @param	qi					QI key component.
     * @param	p					P key component.
     * @param	q					Q key component.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey importRSA(String name, byte[] modulus, byte[] publicExponent, byte[] privateExponent, byte[] dp, byte[] dq, byte[] qi, byte[] p, byte[] q) 
    {
        return importRSA(name, modulus, publicExponent, privateExponent, dp, dq, qi, p, q, 0);
    }

    /**
     * Imports RSA key to key vault.
     * @param	name				Name of key you import.
     * @param	modulus		  		Modulus of key.
     * @param	publicExponent		Public exponent of key.
     * @param	privateExponent		Private exponent of key.
     * @param	dp					DP key component.
     * @param	dq					DQ key component.
     * @param	qi					QI key component.
     * @param	p					P key component.
     * @param	q					Q key component.
     * @param	keyOps  			Allowed key operations.
     * @return  Instance of  {@link obnorix.PKI.TElKeyVaultKey } class.
     */
    public final TElKeyVaultKey importRSA(String name, byte[] modulus, byte[] publicExponent, byte[] privateExponent, byte[] dp, byte[] dq, byte[] qi, byte[] p, byte[] q, int keyOps) 
    {
        checkNameValid(name);
        TElJsonObject jsObj;
        jsObj = new TElJsonObject();
        try 
        {
            TElJsonObject jsKey;
            jsKey = new TElJsonObject();
            jsObj.setValue("key", jsKey);
            jsKey.setStringValue("kty", "RSA");
            jsKey.setStringValue("n", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, modulus));
            jsKey.setStringValue("e", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, publicExponent));
            jsKey.setStringValue("d", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, privateExponent));
            jsKey.setStringValue("dp", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, dp));
            jsKey.setStringValue("dq", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, dq));
            jsKey.setStringValue("qi", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, qi));
            jsKey.setStringValue("p", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, p));
            jsKey.setStringValue("q", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, q));
            if (keyOps != 0) 
            {
                jsKey.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, keyOps));
            }
            return internalImport(name, jsObj);
        }
        finally 
        {
            Object[] jsObjHolder = new Object[1];
            jsObjHolder[0] = jsObj;
            SBUtils.freeAndNil(jsObjHolder);
            jsObj = (TElJsonObject)jsObjHolder[0];
        }
    }

    protected final TElKeyVaultKey internalCreate(String name, TElJsonObject jsKey) 
    {
        String url;
        url = "";
        url = FListUrl + "/" + name + "/create" + "?api-version=7.1";
        TElKeyVaultResponse resp;
        // A response status other than 200 is handled inside performPost. The body is then read as
        // a JSON object holding the key's data.
        resp = FOwner.performPost(url, jsKey, 200, false, true, false);
        try 
        {
            TElKeyVaultKey result;
            // If the name is already cached, the existing instance is refreshed in place and no
            // duplicate is added. Callers keep valid references to that instance.
            result = getByName(name);
            if (result == null) 
            {
                result = new TElKeyVaultKey(this);
                try 
                {
                    result.loadData((TElJsonObject)resp.getBody());
                    // The key is listed under result.getName(), which comes from the response, not
                    // under the requested name. If the two differ, later getByName(name) lookups
                    // miss, and a repeat call adds a second entry.
                    FList.addObject(result.getName(), result);
                }
                catch (Throwable e) 
                {
                    Object[] resultHolder = new Object[1];
                    resultHolder[0] = result;
                    SBUtils.freeAndNil(resultHolder);
                    result = (TElKeyVaultKey)resultHolder[0];
                    throw e;
                }
            }
            else 
            {
                result.loadData((TElJsonObject)resp.getBody());
            }
            return result;
        }
        finally 
        {
            Object[] respHolder = new Object[1];
            respHolder[0] = resp;
            SBUtils.freeAndNil(respHolder);
            resp = (TElKeyVaultResponse)respHolder[0];
            String[] urlHolder = new String[1];
            urlHolder[0] = url;
            SBUtils.releaseString(urlHolder);
            url = urlHolder[0];
        }
    }

    protected final TElKeyVaultKey internalImport(String name, TElJsonObject jsKey) 
    {
        String url;
        url = "";
        // The import endpoint has no "/create" suffix. This is the only difference in URL between
        // import and create.
        url = FListUrl + "/" + name + "?api-version=7.1";
        TElKeyVaultResponse resp;
        resp = FOwner.performPost(url, jsKey, 200, false, true, false);
        try 
        {
            TElKeyVaultKey result;
            result = getByName(name);
            if (result == null) 
            {
                result = new TElKeyVaultKey(this);
                try 
                {
                    result.loadData((TElJsonObject)resp.getBody());
                    FList.addObject(result.getName(), result);
                }
                catch (Throwable e) 
                {
                    Object[] resultHolder = new Object[1];
                    resultHolder[0] = result;
                    SBUtils.freeAndNil(resultHolder);
                    result = (TElKeyVaultKey)resultHolder[0];
                    throw e;
                }
            }
            else 
            {
                result.loadData((TElJsonObject)resp.getBody());
            }
            return result;
        }
        finally 
        {
            Object[] respHolder = new Object[1];
            respHolder[0] = resp;
            SBUtils.freeAndNil(respHolder);
            resp = (TElKeyVaultResponse)respHolder[0];
            String[] urlHolder = new String[1];
            urlHolder[0] = url;
            SBUtils.releaseString(urlHolder);
            url = urlHolder[0];
        }
    }

    @Override
    protected void prepareUrls(String basePath) 
    {
        // Keys live under "/keys" beneath the vault base path. Both create and import URLs build
        // on this.
        FListUrl = basePath + "/keys";
    }

    public TElKeyVaultKeys() 
    {
        super();
    }

    public TElKeyVaultKeys(TElKeyVault owner, String path) 
    {
        super(owner, path);
    }

    public static TElKeyVaultKeys create(Class<? extends TElKeyVaultObjects> cls, TElKeyVault owner, String path) 
    {
        // Builds a virtual class-method call, so a subclass passed as cls gets its own static
        // create__fpcvirtualclassmethod__ by name. This name and parameter list must match the
        // factory's exact signature, or the lookup finds nothing.
        VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
        // bound by name to the class-specific factory below
        FpcBaseProcVarType boundMethod = new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElKeyVault.class, String.class});
        // The bound method is copied into procVar, and only procVar is invoked. The cls argument
        // is part of the binding, so invoke supplies only owner and path.
        boundMethod.fpcDeepCopy(procVar);
        return procVar.invoke(owner, path);
    }

    /**
     * This is the default factory, reached through create. It ignores cls and always builds a
     * plain TElKeyVaultKeys. A subclass that wants its own instances must declare a static method
     * with this same name and signature.
     */
    public static TElKeyVaultKeys create__fpcvirtualclassmethod__(Class<? extends TElKeyVaultObjects> cls, TElKeyVault owner, String path) 
    {
        return new TElKeyVaultKeys(owner, path);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType 
    {
        public VirtualClassMethodProcVar() {}

        public VirtualClassMethodProcVar(Object target, String methodName, Class[] paramTypes) 
        {
            super(target, methodName, paramTypes);
        }

        public VirtualClassMethodProcVar(TMethod method) 
        {
            super(method);
        }

        public final TElKeyVaultKeys invoke(TElKeyVault owner, String path) 
        {
            return (TElKeyVaultKeys)invokeObjectFunc(new Object[]{owner, path});
        }
    }
}
