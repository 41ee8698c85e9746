/*
 * Abstract base for crypto objects that belong to a TElCustomCryptoProvider: the constructor
 * records the owning provider and a buffer taken from the owner's FUniqueID. Subclasses supply all
 * data transfer, lifecycle and property access. The static create routes construction through the
 * create__fpcvirtualclassmethod__ of the class passed in. getObjectType is the one concrete query,
 * built on the subclass's getObjectProp.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public abstract class TElCustomCryptoObject extends TSBBaseObject
{
	protected TElCustomCryptoKeyContainer FKeyContainer;
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Holds the result of SBBufferUtils.cloneArray applied to the owner's FUniqueID at
	 * construction; the no-argument constructor leaves it null.
	 */
	protected byte[] FOwnerUniqueID;
	public static TElCustomCryptoObject create(Class<? extends TElCustomCryptoObject> TElCustomCryptoObjectClass, TElCustomCryptoProvider 
		AOwner)
	{
		// Virtual class method: dispatches to the create__fpcvirtualclassmethod__ of the given class
		return new CreateProcVar(TElCustomCryptoObjectClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class }).invoke(AOwner);
	}

	/**
	 * Base version of the per-class factory reached through create; here it yields null, so create
	 * on this class itself returns null.
	 */
	public static TElCustomCryptoObject 
	
	create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoObject> TElCustomCryptoObjectClass, TElCustomCryptoProvider AOwner)
	{
		return null;
	}

	public TElCustomCryptoProvider getCryptoProvider() { return FCryptoProvider; }

	public TElCustomCryptoKeyContainer getKeyContainer() { return FKeyContainer; }

	public abstract void getData(TElStream stream);

	public abstract byte[] getData();

	public abstract boolean getIsPersistent();

	public abstract boolean getIsExportable();

	/**
	 * Final, so every subclass reports its type through its own getObjectProp, keyed by
	 * SB_OBJPROP_OBJECT_TYPE, with an empty array as the fallback.
	 */
	public final byte[] getObjectType()
	{
		return getObjectProp(TByteArrayConst.assign(SBCryptoProv.SB_OBJPROP_OBJECT_TYPE), SBUtils.emptyArray());
	}

	public abstract long getSize();

	public abstract String getObjectHandle();

	public abstract void putData(byte[] data, int offset, int len);

	public abstract void putData(TElStream stream);

	public abstract TElCustomCryptoObject clone(TElCPParameters cryptoProviderParams);

	public abstract void clear();

	public abstract void reset();

	public abstract void update(TElCPParameters cryptoProviderParams);

	public abstract void commit(TElCPParameters cryptoProviderParams);

	public abstract void persistentiate(TElCPParameters cryptoProviderParams);

	public abstract byte[] getObjectProp(byte[] propId, byte[] defaultValue);

	public abstract void setObjectProp(byte[] propId, byte[] value);

	public abstract byte[] getObjectAttribute(byte[] attrId, TSBBoolean isReadOnly, byte[] defaultValue);

	public abstract void setObjectAttribute(byte[] attrId, byte[] value, boolean isReadOnly);

	public TElCustomCryptoObject()
	{
	}

	

	/**
	 * AOwner must be non-null because its FUniqueID is read here. FKeyContainer is not set by this
	 * constructor.
	 */
	public TElCustomCryptoObject(TElCustomCryptoProvider AOwner)
	{
		super();
		FCryptoProvider = AOwner;
		FOwnerUniqueID = SBBufferUtils.cloneArray(AOwner.FUniqueID);
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Wraps a named method of a target so that create can call it with the owner as the single
	 * argument and get back a crypto object.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() 
		{
		}

		public CreateProcVar(Object Self, String Name, Class[] ParamTypes) 
		{
			super(Self, Name, ParamTypes);
		}

		public CreateProcVar(TMethod m) 
		{
			super(m);
		}

		public final TElCustomCryptoObject invoke(TElCustomCryptoProvider AOwner)
		{
			// The invocation result is cast, so the target method must return a
			// TElCustomCryptoObject or null.
			return (TElCustomCryptoObject)invokeObjectFunc(new Object[] { AOwner});
		}
	}
}
