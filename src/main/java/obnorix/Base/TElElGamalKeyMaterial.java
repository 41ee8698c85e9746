/*
 * Holds an ElGamal key by storing its parameters P, G, Y and the secret X as properties of the
 * provider key in FCryptoKey, so every getter, setter, load, comparison and export goes through
 * that one object. Constructors either ask the provider for a new key or adopt a given one, and
 * reset runs first in each. loadFromXML parses the XML form and hands the pieces to loadPublic or
 * loadSecret, while saveToXML reads them back through the getters. savePublic and saveSecret
 * export in two passes, one for the size and one for the bytes. The static create overloads reach
 * the matching constructor through small invoker classes bound by method name.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElElGamalKeyMaterial extends TElPublicKeyMaterial
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

    /**
     * Every constructor calls this before the key is set, so each new instance starts with the raw
     * store format.
     */
    protected final void reset()
    {
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public boolean getValid()
    {
    	// Validity and bit size are read from the provider key, so they reflect whatever was last
    	// generated, loaded or assigned.
    	return FCryptoKey.getIsValid();
    }

    @Override
    public int getBits()
    {
    	return FCryptoKey.getBits();
    }

    public final byte[] getP()
    {
    	byte[] result;
    	result = new byte[0];
    	// Each getter asks the key for one property by its identifier and returns what the
    	// provider gives back; after loadPublic, for example, X was stored as an empty array.
    	result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
    	return result;
    }

    public final byte[] getG()
    {
    	byte[] result;
    	result = new byte[0];
    	result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
    	return result;
    }

    public final byte[] getY()
    {
    	byte[] result;
    	result = new byte[0];
    	result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), null);
    	return result;
    }

    public final byte[] getX()
    {
    	byte[] result;
    	result = new byte[0];
    	result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), null);
    	return result;
    }

    public final void setP(byte[] value)
    {
    	// Each setter writes a single property and checks nothing against the other three, so a
    	// caller changing P must keep G, Y and X consistent itself.
    	FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), value);
    }

    public final void setG(byte[] value)
    {
    	FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), value);
    }

    public final void setY(byte[] value)
    {
    	FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), value);
    }

    public final void setX(byte[] value)
    {
    	FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), value);
    }

    public TElElGamalKeyMaterial(TElCustomCryptoProvider AProvider)
    {
    	super(AProvider);
    	reset();
    	// The key is created from FProvider, so the superclass constructor must already have set
    	// the provider.
    	FCryptoKey = FProvider.createKey(29699, 0, null);
    }

    public TElElGamalKeyMaterial(TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
    {
    	super(AManager,AProvider);
    	reset();
    	FCryptoKey = FProvider.createKey(29699, 0, null);
    }

    public TElElGamalKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider AProvider)
    {
        // This constructor adopts the given key instead of creating one, and falls back to the
        // key's own provider when AProvider is null.
        reset();
        TElCustomCryptoProvider tmp = AProvider;
        if (AProvider == null)
            tmp = key.getCryptoProvider();
        FCryptoKey = key;
        FProvider = tmp;
    }

    public TElElGamalKeyMaterial()
    {
    	super(null);
    	reset();
    	// FProvider is used right after super(null), so the superclass must leave a provider in
    	// place when given none.
    	FCryptoKey = FProvider.createKey(29699, 0, null);
    }

    @Override
	public void Destroy()
    {
    	super.Destroy();
    }

    @Override
    public void assign(TElKeyMaterial src)
    {
        TElElGamalKeyMaterial const_src;

        // Only another ElGamal key material can be copied in; any other type raises an error
        // before this key is touched.
        if (!(src instanceof TElElGamalKeyMaterial))
            throw new EElPublicKeyCryptoError("Invalid key material type");

        // The current key is passed in a one-element array so releaseKey can replace the
        // reference, and whatever it leaves is written back before the clone overwrites it.
        TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[] { FCryptoKey };
        FProvider.releaseKey(keyRef);
        FCryptoKey = keyRef[0];

        const_src = (TElElGamalKeyMaterial )(src);
        // The copy is made by the source key's own provider, and afterwards provider and manager
        // are taken from the source as well.
        FCryptoKey = const_src.FCryptoKey.getCryptoProvider().cloneKey(const_src.FCryptoKey);

        FProvider = const_src.FProvider;
        FProviderManager = const_src.FProviderManager;
    }

    @Override
    public Object clone()
    {
    	TElKeyMaterial result;

    	// The copy starts with a key from this provider, then assign releases it and takes a clone
    	// of this key instead.
    	result = new TElElGamalKeyMaterial(FProvider);
    	result.assign(this);
    	return result;
    }

    @Override
    protected void internalGenerate(int bits)
    {

        TSBProgressFunc pf = new TSBProgressFunc();
        // pf wraps the working thread's progressHandler when a thread is running and stays empty
        // otherwise.
        if (FWorkingThread == null)
        	new TSBProgressFunc().fpcDeepCopy(pf);
        else
        	new TSBProgressFunc((TElPublicKeyMaterialWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(pf);

        // the progress handler is not passed on to the key
        FCryptoKey.generate(bits, null, new TSBProgressFunc(), null);
    }

    @Override
    public void loadFromXML(String value)
    {
        byte[][] parts;

        parts = new byte[0][];
        // Clearing comes before parsing, so a malformed string throws with the material already
        // cleared.
        clear();
        // The six tag names come back in this order; indices 4 and 5 are alternative names for G
        // and Y.
        parts = SBPublicKeyCrypto.parseXmlString(value, "ElGamalKeyValue", new String[] {"P", "G", "Y", "X", "Generator", "Public"});
        if ((parts == null) || (parts.length != 6))
        	throw new EElPublicKeyCryptoError("Invalid XML string");

        // An absent or empty G falls back to Generator, e.g. XML with only a Generator tag still
        // supplies G; Y falls back to Public the same way.
        if ((parts[1] != null ? parts[1].length : 0) == 0)
        	parts[1] = parts[4];

        if ((parts[2] != null ? parts[2].length : 0) == 0)
        	parts[2] = parts[5];

        // P, G and Y must all be non-empty, with null counted as length 0; a non-empty X then
        // selects loadSecret, otherwise loadPublic.
        if (((parts[0] != null ? parts[0].length : 0) != 0) && ((parts[1] != null ? parts[1].length : 0) != 0) && ((parts[2] != null ? parts[2].length : 0) != 0))
        {
            if ((parts[3] != null ? parts[3].length : 0) > 0)
                loadSecret(parts[0], 0, parts[0] != null ? parts[0].length : 0, parts[1], 0, parts[1] != null ? parts[1].length : 0, parts[2], 0, parts[2] != null ? parts[2].length : 0, parts[3], 0, parts[3] != null ? parts[3].length : 0);
            else
                loadPublic(parts[0], 0, parts[0] != null ? parts[0].length : 0, parts[1], 0, parts[1] != null ? parts[1].length : 0, parts[2], 0, parts[2] != null ? parts[2].length : 0);
        }
        else
        	throw new EElPublicKeyCryptoError("Invalid XML string");
    }

    public final void loadPublic(byte[] p, int offsetp, int lenp, byte[] g, int offsetg, int leng, byte[] y, int offsety, int leny)
    {
        // Only the slice from each offset for its length is stored, and X is set empty so no
        // secret from an earlier load stays with the new public values.
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBBufferUtils.cloneArray(p, offsetp, lenp));
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBBufferUtils.cloneArray(g, offsetg, leng));
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBBufferUtils.cloneArray(y, offsety, leny));
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
    }

    public final void loadSecret(byte[] p, int offsetp, int lenp, byte[] g, int offsetg, int leng, byte[] y, int offsety, int leny, byte[] x, int offsetx, int lenx)
    {
        // Same as loadPublic, except X is taken from its own slice instead of being emptied.
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBBufferUtils.cloneArray(p, offsetp, lenp));
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBBufferUtils.cloneArray(g, offsetg, leng));
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBBufferUtils.cloneArray(y, offsety, leny));
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBBufferUtils.cloneArray(x, offsetx, lenx));
    }

    @Override
    public String saveToXML(boolean privateKey)
    {
        String result;
        result = "";
        // The private form is written only when asked for and a secret key is present; otherwise
        // the public form if there is a public key, else the empty string, e.g. saveToXML(true) on
        // a public-only key returns the three-element form.
        if (privateKey && getSecretKey())
            result = SBStrUtils.format("<ElGamalKeyValue><P>%s</P><G>%s</G><Y>%s</Y><X>%s</X></ElGamalKeyValue>",
            	new Object[] {
            	SBPublicKeyCrypto.convertToBase64String(getP()),
            	SBPublicKeyCrypto.convertToBase64String(getG()),
            	SBPublicKeyCrypto.convertToBase64String(getY()),
            	SBPublicKeyCrypto.convertToBase64String(getX())});
        else
            if (getPublicKey())
                result = SBStrUtils.format("<ElGamalKeyValue><P>%s</P><G>%s</G><Y>%s</Y></ElGamalKeyValue>",
                	new Object[] {
                	SBPublicKeyCrypto.convertToBase64String(getP()),
                	SBPublicKeyCrypto.convertToBase64String(getG()),
                	SBPublicKeyCrypto.convertToBase64String(getY())});
        return result;
    }

    @Override
    public boolean equals(TElKeyMaterial key, boolean samePair)
    {
        boolean result;
        byte[] iar;

        result = false;

        if (!(key instanceof TElElGamalKeyMaterial))
            return result;

        // One key public and the other not always counts as unequal.
        if (key.getCryptoKey().getIsPublic() != getCryptoKey().getIsPublic())
            return result;

        // Two secret keys are compared by the key object itself unless samePair is set; every
        // other case falls through to comparing G, P and Y.
        if (getCryptoKey().getIsSecret() && key.getCryptoKey().getIsSecret() && !samePair)
        {
            return getCryptoKey().equals(key.getCryptoKey(), false, null);
        }

        iar = ((TElElGamalKeyMaterial)key).getG();
        // Lengths are compared first, with null as length 0, so compareMem only runs over buffers
        // of equal size; P and Y are checked only while the result is still true.
        result = (iar != null ? iar.length : 0) == (getG() != null ? getG().length : 0) &&
            SBBufferUtils.compareMem(getG(), 0, iar, 0, getG() != null ? getG().length : 0);

        if (result)
        {
            iar = ((TElElGamalKeyMaterial)key).getP();
            result = (iar != null ? iar.length : 0) == (getP() != null ? getP().length : 0) &&
                SBBufferUtils.compareMem(getP(), 0, iar, 0, getP() != null ? getP().length : 0);
        }

        if (result)
        {
            iar = ((TElElGamalKeyMaterial)key).getY();
            result = (iar != null ? iar.length : 0) == (getY() != null ? getY().length : 0) &&
                SBBufferUtils.compareMem(getY(), 0, iar, 0, getY() != null ? getY().length : 0);
        }

        return result;
    }

    @Override
    public boolean matches(TElKeyMaterial key)
    {
        if (!(key instanceof TElElGamalKeyMaterial))
            return false;

        // Matching is left entirely to the provider key once the type check passes.
        return getCryptoKey().matches(key.getCryptoKey(), null);
    }

    @Override
    public void clearSecret()
    {
    	FCryptoKey.clearSecret();
    }

    @Override
    public void clearPublic()
    {
    	FCryptoKey.clearPublic();
    }

    @Override
    public void savePublic(byte[] buffer, int offset, TSBInteger outLength)
    {
        byte[] outBuf = new byte[0];
        int[] outLen = new int[] {0};

        // the first call only reports the required size
        FCryptoKey.exportPublic(new byte[][]{new byte[0]}, 0, outLen, null);
        // The buffer is sized to the length the first call reported.
        outBuf = (byte[])system.fpc_setlength_dynarr_generic(outBuf, new byte[outLen[0]], false, true);
        
        byte[][] outRef = new byte[][]{outBuf};
        // The second call fills the buffer, and the trim after it keeps only the length actually
        // written.
        FCryptoKey.exportPublic(outRef, 0, outLen, null);
        outBuf = (byte[])system.fpc_setlength_dynarr_generic(outRef[0], new byte[outLen[0]], false, true);
        
        // An outLength of 0 is a size query: only the export length is returned, e.g. the caller
        // learns 300, allocates 300 bytes and calls again.
        if (!TSBInteger.equal(outLength, 0))
        {
            // A too-small outLength throws; otherwise it is set to the exact length and that many
            // bytes are copied into buffer from offset.
            if (TSBInteger.lower(outLength, outBuf != null ? outBuf.length : 0))
                throw new EElPublicKeyCryptoError("Output buffer is too small");

            TSBInteger.assign(outBuf != null ? outBuf.length : 0).fpcDeepCopy(outLength);
            SBBufferUtils.sbMove(outBuf, 0, buffer, offset, TSBInteger.assign(outLength));
        }
        else
        	TSBInteger.assign(outBuf != null ? outBuf.length : 0).fpcDeepCopy(outLength);
    }

    @Override
    public void saveSecret(byte[] buffer, int offset, TSBInteger outLength)
    {
        byte[] outBuf = new byte[0];
        int[] outLen = new int[] {0};

        // the first call only reports the required size
        FCryptoKey.exportSecret(new byte[][]{new byte[0]}, 0, outLen, null);
        outBuf = (byte[])system.fpc_setlength_dynarr_generic(outBuf, new byte[outLen[0]], false, true);
        
        byte[][] outRef = new byte[][]{outBuf};
        FCryptoKey.exportSecret(outRef, 0, outLen, null);
        outBuf = (byte[])system.fpc_setlength_dynarr_generic(outRef[0], new byte[outLen[0]], false, true);
        
        if (!TSBInteger.equal(outLength, 0))
        {
            if (TSBInteger.lower(outLength, outBuf != null ? outBuf.length : 0))
                throw new EElPublicKeyCryptoError("Output buffer is too small");

            TSBInteger.assign(outBuf != null ? outBuf.length : 0).fpcDeepCopy(outLength);
            SBBufferUtils.sbMove(outBuf, 0, buffer, offset, TSBInteger.assign(outLength));
        }
        else
        	TSBInteger.assign(outBuf != null ? outBuf.length : 0).fpcDeepCopy(outLength);
    }

    public static TElElGamalKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls)
    {
    	CreateNoArgsInvoker invoker = new CreateNoArgsInvoker();
    	// The invoker is bound by name to create__fpcvirtualclassmethod__ on cls with a Class
    	// parameter, so the result comes from whichever static of that name the lookup finds
    	// there.
    	new CreateNoArgsInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElElGamalKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls)
    {
    	return new TElElGamalKeyMaterial();
    }

    public static TElElGamalKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider AProvider)
    {
    	// Same dispatch as the no-argument create, but the bound method also takes the provider,
    	// which invoke passes through.
    	CreateProviderInvoker invoker = new CreateProviderInvoker();
    	new CreateProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(AProvider);
    }

    public static TElElGamalKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider AProvider)
    {
    	return new TElElGamalKeyMaterial(AProvider);
    }

    public static TElElGamalKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
    {
    	// Same dispatch again, with manager and provider forwarded to the two-argument
    	// constructor.
    	CreateManagerInvoker invoker = new CreateManagerInvoker();
    	new CreateManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    	return invoker.invoke(AManager, AProvider);
    }

    public static TElElGamalKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
    {
    	return new TElElGamalKeyMaterial(AManager,AProvider);
    }

    /**
     * Each invoker packs its arguments into an array, calls the bound method and casts the result
     * to this class, so a result of another type fails with ClassCastException.
     */
    private static final class CreateNoArgsInvoker extends FpcBaseProcVarType
    {
    	public CreateNoArgsInvoker(){}
    	public CreateNoArgsInvoker(Object target, String method, Class[] args){super(target, method, args);}
    	public CreateNoArgsInvoker(TMethod method){super(method);}
        public final TElElGamalKeyMaterial invoke()
        {
            Object[] args = new Object[] {};
        	return (TElElGamalKeyMaterial)invokeObjectFunc(args);
        }
    }

    private static final class CreateProviderInvoker extends FpcBaseProcVarType
    {
    	public CreateProviderInvoker(){}
    	public CreateProviderInvoker(Object target, String method, Class[] args){super(target, method, args);}
    	public CreateProviderInvoker(TMethod method){super(method);}
        public final TElElGamalKeyMaterial invoke(TElCustomCryptoProvider AProvider)
        {
            Object[] args = new Object[] {AProvider};
        	return (TElElGamalKeyMaterial)invokeObjectFunc(args);
        }
    }

    private static final class CreateManagerInvoker extends FpcBaseProcVarType
    {
    	public CreateManagerInvoker(){}
    	public CreateManagerInvoker(Object target, String method, Class[] args){super(target, method, args);}
    	public CreateManagerInvoker(TMethod method){super(method);}
        public final TElElGamalKeyMaterial invoke(TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
        {
            Object[] args = new Object[] {AManager, AProvider};
        	return (TElElGamalKeyMaterial)invokeObjectFunc(args);
        }
    }

	/**
	 * Called from the static initializer, and has no constants to set up.
	 */
	public static void fpc_init_typed_consts_helper() {
		
	}
}
