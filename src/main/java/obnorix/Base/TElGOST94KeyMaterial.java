/*
 * Presents a provider-held key as GOST R 34.10-1994 key material: each getter and setter reads or
 * writes a named property (P, Q, A, X, Y and three parameter-set identifiers) on the FCryptoKey
 * inherited from TElPublicKeyMaterial, so the key object holds all values and this class keeps no
 * copies of its own. Constructors obtain or adopt that key and set the raw store format. The load
 * methods, loadFromXML and internalGenerate fill the key. The save methods, saveToXML and
 * saveParameters read it back. assign and clone duplicate it through the source key's provider.
 * The static create overloads dispatch by name to the matching create__fpcvirtualclassmethod__
 * factory, which calls a constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElGOST94KeyMaterial extends TElPublicKeyMaterial
{
    /**
     * Lets the superclass record the provider, sets the raw store format, then asks that provider
     * for a new key of type code 29700.
     */
    public TElGOST94KeyMaterial(TElCustomCryptoProvider provider)
	{
		super(provider);
		reset();
		super.FCryptoKey = super.FProvider.createKey(29700, 0, null);
	}

    /**
     * Same as the single-provider constructor, but the superclass also records the provider
     * manager, which assign later copies between instances.
     */
    public TElGOST94KeyMaterial(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider crypto)
	{
		super(providerManager, crypto);
		reset();
		super.FCryptoKey = super.FProvider.createKey(29700, 0, null);
	}

    /**
     * Adopts an existing key instead of creating one. When provider is null, the key's own
     * provider is used, so FProvider and the key come from the same provider for the releaseKey
     * call in assign.
     */
    public TElGOST94KeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
	{
		super();
		reset();
		if (provider == null)
			provider = key.getCryptoProvider();

		super.FCryptoKey = key;
		super.FProvider = provider;
	}

    /**
     * The null provider goes to the superclass, and createKey below uses whatever FProvider the
     * superclass sets for that argument.
     */
    public TElGOST94KeyMaterial()
    {
        super((TElCustomCryptoProvider)null);
        reset();
        super.FCryptoKey = super.FProvider.createKey(29700, 0, null);
    }    

	public void Destroy() 
	{
		super.Destroy();
	}

	/**
	 * Runs in every constructor before FCryptoKey is set; only the store format is changed, to
	 * raw.
	 */
	protected final void reset()  {
		super.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    public boolean getValid()  {
		return super.FCryptoKey.getIsValid();
	}

	public int getBits()
	{
		return super.FCryptoKey.getBits();
	}

    /**
     * Shared read path for the P, Q, A, X and Y getters. Each caller builds its property id with
     * TByteArrayConst.assign on every call, and null is passed as the second getKeyProp argument.
     */
    protected final byte[] getProp(byte[] prop)
    {
        return super.FCryptoKey.getKeyProp(prop, null);
    }

    final public byte[] getP()
    {
        return getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P));
    }

    final public byte[] getQ()
    {
        return getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q));
    }

    final public byte[] getA()
    {
        return getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A));
    }

    final public byte[] getX()
    {
        return getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X));
    }

    final public void setX(byte[] value)
    {
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), value);
    }

    final public byte[] getY()
    {
        return getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y));
    }

    final public void setY(byte[] value)
    {
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), value);
    }

    /**
     * The parameter-set accessors call getKeyProp and setKeyProp directly, with the same null
     * second argument that getProp uses.
     */
    final public byte[] getParamSet()
    {
        return super.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
    }

    final public void setParamSet(byte[] value)
    {
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), value);
    }

    final public byte[] getDigestParamSet()
    {
        return super.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
    }

    final public void setDigestParamSet(byte[] value)
    {
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), value);
    }

    final public byte[] getEncryptionParamSet()
    {
        return super.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
    }

    final public void setEncryptionParamSet(byte[] value)
    {
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), value);
    }


	/**
	 * Accepts only another GOST94 material, so any other type throws before anything is released.
	 * The current key is released through this instance's provider. The replacement is a clone
	 * made by the source key's own provider, and the provider and manager references are copied
	 * along with it.
	 */
	public void assign(TElKeyMaterial src) 
	{
		if (!(src instanceof TElGOST94KeyMaterial))
			throw new EElPublicKeyCryptoError("Invalid key material type");
		
		// releaseKey takes a one-element array so it can write back the slot.
		TElCustomCryptoKey[] keys = new TElCustomCryptoKey[] { super.FCryptoKey };
		super.FProvider.releaseKey(keys);
		super.FCryptoKey = keys[0];
		super.FCryptoKey = ((TElGOST94KeyMaterial)src).FCryptoKey.getCryptoProvider().cloneKey(((TElGOST94KeyMaterial)src).FCryptoKey);
		super.FProvider = ((TElGOST94KeyMaterial)src).FProvider;
		super.FProviderManager = ((TElGOST94KeyMaterial)src).FProviderManager;
	}

    @Override
	public Object clone()
    {
        // The new instance creates its own key in the constructor, and assign then releases that
        // key and swaps in a clone of this key.
        TElGOST94KeyMaterial keyMaterial = new TElGOST94KeyMaterial(super.FProvider);
        keyMaterial.assign(this);
        return keyMaterial;
    }

	/**
	 * Without a working thread, a default progress callback is passed. With one, progress goes to
	 * that thread's progressHandler method, looked up by name with parameter types (long, long,
	 * TObject, TSBBoolean).
	 */
	protected void internalGenerate(int bitsCount)
	{
		TSBProgressFunc progressFunc = null;
		if (super.FWorkingThread == null)
			progressFunc = new TSBProgressFunc();
		else
			progressFunc = new TSBProgressFunc(super.FWorkingThread, "progressHandler", new Class[] { long.class, long.class, TObject.class, TSBBoolean.class });

        super.FCryptoKey.generate(bitsCount, null, progressFunc, null);
	}

	/**
	 * Each value is the (offset, size) slice of its buffer. X is set to an empty array, so a
	 * private value from an earlier secret load does not stay beside the new public values.
	 */
	public final void loadPublic(byte[] p, int p_Offset, int p_Size, byte[] q, int q_Offset, int q_Size, byte[] a, int a_Offset, int a_Size, byte[] y, int y_Offset, int y_Size)
	{
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), SBBufferUtils.cloneArray(p, p_Offset, p_Size));
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), SBBufferUtils.cloneArray(q, q_Offset, q_Size));
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), SBBufferUtils.cloneArray(a, a_Offset, a_Size));
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), SBBufferUtils.cloneArray(y, y_Offset, y_Size));
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), SBUtils.emptyArray());
	}


	/**
	 * Sets all five properties in the order P, Q, A, Y, X, each from its (offset, size) slice.
	 */
	public final void loadSecret(byte[] p, int p_Offset, int p_Size, byte[] q, int q_Offset, int q_Size, byte[] a, int a_Offset, int a_Size, byte[] y, int y_Offset, int y_Size, byte[] x, int x_Offset, int x_Size)
	{
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), SBBufferUtils.cloneArray(p, p_Offset, p_Size));
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), SBBufferUtils.cloneArray(q, q_Offset, q_Size));
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), SBBufferUtils.cloneArray(a, a_Offset, a_Size));
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), SBBufferUtils.cloneArray(y, y_Offset, y_Size));
        super.FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), SBBufferUtils.cloneArray(x, x_Offset, x_Size));
	}

	/**
	 * Hands the slice to importSecret as one buffer rather than setting separate properties as the
	 * five-value overload does.
	 */
	public void loadSecret(byte[] x, int x_Offset, int x_Size)
	{
        super.FCryptoKey.importSecret(x, x_Offset, x_Size, null);
	}


	/**
	 * exportSecret reports through one-element arrays, so the buffer and size are wrapped here.
	 * The size it leaves in px_Size is copied back into x_Size for the caller.
	 */
	public void saveSecret(byte[] x, int x_Offset, TSBInteger x_Size)
	{
        byte[][] px = { null };
		system.fpc_initialize_array_dynarr(px, 0);
        px[0] = x;
        int[] px_Size = { x_Size.value };
        super.FCryptoKey.exportSecret(px, x_Offset, px_Size, null);
        x = px[0];
        x_Size.value = px_Size[0];
	}


    public void loadPublic(byte[] y, int y_Offset, int y_Size)
    {
        super.FCryptoKey.importPublic(y, y_Offset, y_Size, null);
    }

    /**
     * Same array wrapping as saveSecret, using exportPublic; the resulting size is copied back
     * into y_Size.
     */
    public void savePublic(byte[] y, int y_Offset, TSBInteger y_Size)
    {
        byte[][] py = { null };
        system.fpc_initialize_array_dynarr(py, 0);
        py[0] = y;
        int[] py_Size = { y_Size.value };
        super.FCryptoKey.exportPublic(py, y_Offset, py_Size, null);
        y = py[0];
        y_Size.value = py_Size[0];
    }

	/**
	 * Clears the material first, so a parse failure leaves it cleared rather than half-updated.
	 * The GOSTKeyValue element is then split into five byte arrays in tag order P, Q, A, Y, X.
	 */
	public void loadFromXML(String xml) 
	{
		byte[][] x = new byte[0][];
		system.fpc_initialize_array_dynarr(x, 0);

		clear();

        String[] tags = new String[5];
        system.fpc_initialize_array_unicodestring(tags, 0);
        tags[0] = "P";
        tags[1] = "Q";
        tags[2] = "A";
        tags[3] = "Y";
        tags[4] = "X";

		x = SBPublicKeyCrypto.parseXmlString(xml, "GOSTKeyValue", tags);

		// P, Q, A and Y must all be present and non-empty, and only X may be missing or empty.
		if (x == null || x.length != 5 || (x[0] != null ? x[0].length : 0) == 0 || (x[1] != null ? x[1].length : 0) == 0 || (x[2] != null ? x[2].length : 0) == 0 || (x[3] != null ? x[3].length : 0) == 0)
			throw new EElPublicKeyCryptoError("Invalid XML string");

		// An empty or absent X selects the public load, which also blanks X. For example, a
		// document with only P, Q, A and Y loads those four, while one that adds a non-empty X
		// loads all five.
		if ((x[4] != null ? x[4].length : 0) <= 0)
            loadPublic(x[0], 0, x[0] != null ? x[0].length : 0, x[1], 0, x[1] != null ? x[1].length : 0, x[2], 0, x[2] != null ? x[2].length : 0, x[3], 0, x[3] != null ? x[3].length : 0);
        else
            loadSecret(x[0], 0, x[0] != null ? x[0].length : 0, x[1], 0, x[1] != null ? x[1].length : 0, x[2], 0, x[2] != null ? x[2].length : 0, x[3], 0, x[3] != null ? x[3].length : 0, x[4], 0, x[4] != null ? x[4].length : 0);
	}

	/**
	 * Adds X only when withSecretKey is true and the key reports a secret part. Otherwise it falls
	 * back to the four-tag public form, or returns "" when there is no public key either. For
	 * example, withSecretKey true on a public-only key still gives the four-tag output. Each value
	 * is passed through convertToBase64String.
	 */
	public String saveToXML(boolean withSecretKey) 
	{

		if (!withSecretKey || !getSecretKey())
		{
			if (!getPublicKey())
			{
				return "";				
			}
			else
			{
                return SBStrUtils.format("<GOSTKeyValue><P>%s</P><Q>%s</Q><A>%s</A><Y>%s</Y></GOSTKeyValue>",
                        new Object[] {SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()),
                        SBPublicKeyCrypto.convertToBase64String(getA()), SBPublicKeyCrypto.convertToBase64String(getY())});
			}
		}
		else
		{

            return SBStrUtils.format("<GOSTKeyValue><P>%s</P><Q>%s</Q><A>%s</A><Y>%s</Y><X>%s</X></GOSTKeyValue>",
                    new Object[] {SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getQ()),
                    SBPublicKeyCrypto.convertToBase64String(getA()), SBPublicKeyCrypto.convertToBase64String(getY()),
                    SBPublicKeyCrypto.convertToBase64String(getX())});
		}
	}

    /**
     * Delegates to the key, with includePublic passed through. Unlike matches, the type of
     * keyMaterial is not checked here.
     */
    public boolean equals(TElKeyMaterial keyMaterial, boolean includePublic)
    {
        return super.FCryptoKey.equals(keyMaterial.getCryptoKey(), includePublic, null);
    }

    /**
     * Returns false for any non-GOST94 material before the keys are compared.
     */
    public boolean matches(TElKeyMaterial keyMaterial)
    {
        if (!(keyMaterial instanceof TElGOST94KeyMaterial))
            return false;
        return getCryptoKey().matches(keyMaterial.getCryptoKey(), null);
    }

	public void clearSecret() 
	{
        super.FCryptoKey.clearSecret();
	}

    public void clearPublic()
    {
        super.FCryptoKey.clearPublic();
    }

    /**
     * A combined GOST 34.11-with-34.10 identifier is accepted without changing the key. A plain
     * 34.10 identifier copies its public-key, digest and encryption parameter sets onto the key,
     * and any other identifier throws.
     */
    public void loadParameters(TElAlgorithmIdentifier algorithmIdentifier)
    {
        if (algorithmIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier
        )
        {
            // accepted, but carries no parameters to load
        }
        else if (algorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier
        )
        {
            TElGOST3410AlgorithmIdentifier GOSTIdentifier = (TElGOST3410AlgorithmIdentifier)algorithmIdentifier;

            setParamSet(GOSTIdentifier.getPublicKeyParamSet());
            setDigestParamSet(GOSTIdentifier.getDigestParamSet());
            setEncryptionParamSet(GOSTIdentifier.getEncryptionParamSet());
        }
        else
        {
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        }

    }

    /**
     * Mirrors loadParameters for the plain 34.10 identifier only. The combined identifier that
     * loadParameters accepts throws here.
     */
    public void saveParameters(TElAlgorithmIdentifier algorithmIdentifier)
    {

        if (algorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier
                )
        {
            TElGOST3410AlgorithmIdentifier GOSTIdentifier = (TElGOST3410AlgorithmIdentifier)algorithmIdentifier;

            GOSTIdentifier.setPublicKeyParamSet(getParamSet());
            GOSTIdentifier.setDigestParamSet(getDigestParamSet());
            GOSTIdentifier.setEncryptionParamSet(getEncryptionParamSet());
        }
        else
        {
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        }
    }

    /**
     * Binds cls, the name create__fpcvirtualclassmethod__ and the parameter list (Class) in a
     * local FpcBaseProcVarType. invoke supplies no further arguments, and the object returned is
     * cast to TElGOST94KeyMaterial.
     */
    public static TElGOST94KeyMaterial create(Class<? extends TElPublicKeyMaterial> cls)
    {
        class Callback extends FpcBaseProcVarType
        {
            public Callback(Object aData, String aCode, Class[] aArgs)
            {
                super(aData, aCode, aArgs);
            }

            public Callback(TMethod aProc)
            {
                super(aProc);
            }

            public final TElGOST94KeyMaterial invoke()
            {
                return (TElGOST94KeyMaterial)this.invokeObjectFunc(new Object[]{
                });
            }
        };
        return new Callback(cls, "create__fpcvirtualclassmethod__", new Class[]{
                    Class.class
                }).invoke();
    }

    /**
     * Same dispatch as the one-argument create, with the parameter list (Class,
     * TElCustomCryptoProvider) and crypto forwarded to the target.
     */
    public static TElGOST94KeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider crypto)
    {
        class Callback extends FpcBaseProcVarType
        {
            public Callback(Object aData, String aCode, Class[] aArgs)
            {
                super(aData, aCode, aArgs);
            }

            public Callback(TMethod aProc)
            {
                super(aProc);
            }

            public final TElGOST94KeyMaterial invoke(TElCustomCryptoProvider crypto)
            {
                return (TElGOST94KeyMaterial)this.invokeObjectFunc(new Object[] {
                    crypto
                });
            }
        };
        return new Callback(cls, "create__fpcvirtualclassmethod__", new Class[]{
                    Class.class, TElCustomCryptoProvider.class
                }).invoke(crypto);
    }

    /**
     * Same dispatch with the parameter list (Class, TElCustomCryptoProviderManager,
     * TElCustomCryptoProvider), forwarding both arguments in that order.
     */
    public static TElGOST94KeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider crypto)
    {
        class Callback extends FpcBaseProcVarType
        {
            public Callback(Object aData, String aCode, Class[] aArgs)
            {
                super(aData, aCode, aArgs);
            }

            public Callback(TMethod aProc)
            {
                super(aProc);
            }

            public final TElGOST94KeyMaterial invoke(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider crypto)
            {
                return (TElGOST94KeyMaterial)this.invokeObjectFunc(new Object[] {
                    providerManager, crypto
                });
            }
        };
        return new Callback(cls, "create__fpcvirtualclassmethod__", new Class[] {
            Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class
        }).invoke(providerManager, crypto);
    }

    /**
     * Targets of the create dispatch. Each one ignores cls and calls the constructor whose
     * parameters match its own after cls.
     */
    public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls)
    {
        return new TElGOST94KeyMaterial();
    }

    public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider crypto)
    {
        return new TElGOST94KeyMaterial(crypto);
    }

    public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider crypto)
    {
        return new TElGOST94KeyMaterial(providerManager, crypto);
    }

    /**
     * Has an empty body; the static initializer below calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
