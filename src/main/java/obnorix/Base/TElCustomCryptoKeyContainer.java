/*
 * Abstract container of keys and stored objects that belongs to a crypto provider. Subclasses
 * implement the protected lifecycle calls open, close, createNew and delete. They also add,
 * generate, list, acquire, release and remove keys and objects, which are addressed by string ids,
 * and they handle byte-keyed properties and OID-keyed attributes. Release methods take one-element
 * arrays so the implementation can replace the caller's reference. A container is built either by
 * a constructor that binds a provider directly or through create, which calls a per-class static
 * factory by reflection.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

public abstract class TElCustomCryptoKeyContainer extends TSBBaseObject
{
    /**
     * Provider passed to the constructor; it stays null after the no-argument constructor.
     */
    protected TElCustomCryptoProvider FCryptoProvider;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElCustomCryptoProvider getCryptoProvider() { return FCryptoProvider; }

    public abstract boolean getIsReadOnly();
    public abstract boolean getIsPersistent();
    public abstract String getID();
    public abstract TSBKeyContainerAccessMode getAccessMode();
    public abstract boolean supportsAccessMode(TSBKeyContainerAccessMode value);
    public abstract void lock();
    public abstract void unlock();
    /**
     * These lifecycle calls are protected, so only this package and subclasses can open, close,
     * create or delete the underlying container.
     */
    protected abstract void open(String id /*const &*/, TSBKeyContainerAccessMode accessMode, boolean userInteractionAllowed, TElCPParameters parameters);
    protected abstract void close(TElCPParameters parameters);
    protected abstract void createNew(boolean persistent, String parentWindowHandle /*const &*/, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters);
    protected abstract void delete(TElCPParameters parameters);
    public abstract void update(TElCPParameters parameters);
    public abstract void persistentiate(TElCPParameters parameters);
    public abstract String addKey(TElCustomCryptoKey key, TElCPParameters parameters);
    /**
     * Public and private key ids come back through TSBString arguments rather than a return value,
     * unlike addKey, which returns a String id.
     */
    public abstract void addKeyPair(TElCustomCryptoKey publicKey, TElCustomCryptoKey privateKey, TSBString publicKeyID, TSBString privateKeyID, TElCPParameters parameters);
    public abstract String generateKey(int algorithm, int flags, TElCPParameters parameters);
    public abstract void generateKeyPair(int algorithm, int flags, TSBString publicKeyID, TSBString privateKeyID, TElCPParameters parameters);
    public abstract int listKeys(TElStringList keys, String keyFilter /*const &*/, TElCPParameters parameters);
    /**
     * This overload adds maxKeys and handle to the filter form; the listObjects overloads follow
     * the same pattern.
     */
    public abstract int listKeys(TElStringList keys, String keyFilter /*const &*/, int maxKeys, int handle, TElCPParameters parameters);
    public abstract TElCustomCryptoKey acquireKey(String id /*const &*/, TElCPParameters parameters);
    public abstract void releaseKey(TElCustomCryptoKey [] /*&*/ key);
    public abstract void removeKey(TElCustomCryptoKey key, TElCPParameters parameters);
    public abstract void removeKey(String id /*const &*/, TElCPParameters parameters);
    public abstract void clearKeys();
    public abstract String addObject(TElCustomCryptoObject customCryptoObject, TElCPParameters parameters);
    /**
     * The addObject overloads accept an existing object, a typed buffer slice, a file name with an
     * output stream and a numeric type, or raw data; each returns a String id.
     */
    public abstract String addObject(byte [] objectType /*const &*/, byte [] buffer /*const &*/, int offset, int count, TElCPParameters parameters);
    public abstract String addObject(byte [] inputFileName /*const &*/, TElStream outputStream, long objectType, TElCPParameters parameters);
    public abstract String addObject(byte [] data /*const &*/, TElCPParameters parameters);
    public abstract int listObjects(TElStringList keys, byte [] objectType /*const &*/, String objectFilter /*const &*/, TElCPParameters parameters);
    public abstract int listObjects(TElStringList keys, byte [] objectType /*const &*/, String objectFilter /*const &*/, int maxObjects, int handle, TElCPParameters parameters);
    public abstract TElCustomCryptoObject acquireObject(String id /*const &*/, TElCPParameters parameters);
    public abstract void releaseObject(TElCustomCryptoObject [] /*&*/ customCryptoObject);
    public abstract void removeObject(TElCustomCryptoObject customCryptoObject, TElCPParameters parameters);
    public abstract void removeObject(String id /*const &*/, TElCPParameters parameters);
    public abstract void clearObjects();
    public abstract byte [] getContainerProp(byte [] id /*const &*/, byte [] defValue /*const &*/);
    public abstract void setContainerProp(byte [] id /*const &*/, byte [] value /*const &*/);
    public abstract byte [] getContainerAttribute(byte [] oid /*const &*/, TSBBoolean critical, byte [] defValue /*const &*/);
    public abstract void setContainerAttribute(byte [] oid /*const &*/, byte [] value /*const &*/, boolean critical);
    public abstract TElCustomCryptoKeyContainer clone(TElCPParameters parameters);
    public abstract void commit(TElCPParameters parameters);

    /**
     * Keeps the provider and, in FOwnerUniqueID, the result of SBBufferUtils.cloneArray on the
     * provider's FUniqueID; a null provider raises NullPointerException when that field is read.
     */
    public TElCustomCryptoKeyContainer(TElCustomCryptoProvider elCryptoProvider)
	{
		this.FCryptoProvider = elCryptoProvider;
		this.FOwnerUniqueID = SBBufferUtils.cloneArray(elCryptoProvider.FUniqueID);
	}

	/**
	 * Leaves the provider and the owner id null.
	 */
	public TElCustomCryptoKeyContainer()
	{
	}

	/**
	 * Owner id taken when the provider-binding constructor runs.
	 */
	protected byte [] FOwnerUniqueID;

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElCustomCryptoKeyContainer create(Class<? extends TElCustomCryptoKeyContainer> cls, TElCustomCryptoProvider Provider)
	  	{
	  		// Builds a wrapper from the class, the static method name and its (Class, provider)
	  		// signature, then invokes it with the provider.
	  		__fpc_virtualclassmethod_pv_t __fpc_virtualclassmethod_pv = new __fpc_virtualclassmethod_pv_t(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class});
		    return __fpc_virtualclassmethod_pv.invoke(Provider);
	  	}
	
		public static TElCustomCryptoKeyContainer create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKeyContainer> _self, TElCustomCryptoProvider Provider)
		{
		    // This base version builds nothing and returns null.
		    TElCustomCryptoKeyContainer self = null;
		    return self;
		}

	/**
	 * Typed wrapper over FpcBaseProcVarType whose invoke casts the reflective call's result to a
	 * container.
	 */
	private static final class __fpc_virtualclassmethod_pv_t extends FpcBaseProcVarType
	{
		__fpc_virtualclassmethod_pv_t(Object cls, String name, Class[] paramTypes) 
		{
			super(cls, name, paramTypes);
		}

		public TElCustomCryptoKeyContainer invoke(
				TElCustomCryptoProvider Provider) 
		{
			return (TElCustomCryptoKeyContainer) invokeObjectFunc(new Object[] { Provider });
		}
	}

}
