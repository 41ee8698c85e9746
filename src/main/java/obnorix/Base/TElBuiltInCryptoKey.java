package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * Common part of the built-in provider's keys: the key container the key belongs to (if any),
 * the symmetric value, IV and mode, the key attributes and the properties that the concrete key
 * classes do not handle themselves (kept as given and returned by getKeyProp). Built-in keys live
 * in memory, so commit, update and persistentiate have nothing to write.
 */
public abstract class TElBuiltInCryptoKey extends TElCustomCryptoKey
{
	protected TElCustomCryptoKeyContainer FKeyContainer;
	protected byte[] FValue = new byte[0];
	protected byte[] FIV = new byte[0];
	protected int FMode;
	protected TElCPParameters FKeyProps = new TElCPParameters();
	protected TElCPParameters FAttributes = new TElCPParameters();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElBuiltInCryptoKey(TElCustomCryptoProvider provider)
	{
		super(provider);
	}

	public TElBuiltInCryptoKey()
	{
		super();
	}

	/**
	 * Frees the property and attribute lists and stores back whatever freeAndNil leaves in the
	 * reference slot.
	 */
	@Override
	public void Destroy()
	{
		Object[] ref = {FKeyProps};
		SBUtils.freeAndNil(ref);
		FKeyProps = (TElCPParameters)ref[0];
		ref = new Object[] {FAttributes};
		SBUtils.freeAndNil(ref);
		FAttributes = (TElCPParameters)ref[0];
		super.Destroy();
	}

	@Override
	public void reset()
	{
		// Clears material, IV, mode, properties and attributes. FKeyContainer is left as it is.
		FValue = new byte[0];
		FIV = new byte[0];
		FMode = 0;
		if (FKeyProps != null)
			FKeyProps.clear();
		if (FAttributes != null)
			FAttributes.clear();
	}

	@Override
	public TElCustomCryptoKeyContainer getKeyContainer()
	{
		return FKeyContainer;
	}

	/**
	 * A built-in key has no handle of its own.
	 */
	@Override
	public String getKeyHandle()
	{
		return "";
	}

	@Override
	public void commit(TElCPParameters parameters)
	{
	}

	@Override
	public void update(TElCPParameters parameters)
	{
	}

	@Override
	public void persistentiate(TElCPParameters parameters)
	{
	}

	/**
	 * Value of the attribute with this OID; Present tells whether it is set.
	 */
	@Override
	public byte[] getKeyAttribute(byte[] oid, TSBBoolean present, byte[] defValue)
	{
		int i = FAttributes.indexOf(oid);
		if (present != null)
			TSBBoolean.assign(i >= 0).fpcDeepCopy(present);
		// A found value is returned as a copy; defValue is returned as given. present may be null.
		return i >= 0 ? SBBufferUtils.cloneArray(FAttributes.getValue(i)) : defValue;
	}

	/**
	 * Sets (or replaces) the attribute; the critical flag is kept in the entry's tag.
	 */
	@Override
	public void setKeyAttribute(byte[] oid, byte[] value, boolean critical)
	{
		int i = FAttributes.indexOf(oid);
		if (i >= 0)
		{
			FAttributes.setValue(i, SBBufferUtils.cloneArray(value));
			// Tag 1 marks the attribute critical and 0 not critical. Replacing a value also
			// rewrites the flag.
			FAttributes.setTag(i, (byte)(critical ? 1 : 0));
		}
		else
			FAttributes.add(SBBufferUtils.cloneArray(oid), SBBufferUtils.cloneArray(value), (byte)(critical ? 1 : 0));
	}

	@Override
	public byte[] getIV()
	{
		// Returns the stored array itself, not a copy, so changes by the caller reach the key.
		// setIV and setValue do copy.
		return FIV;
	}

	@Override
	public void setIV(byte[] value)
	{
		FIV = SBBufferUtils.cloneArray(value);
	}

	@Override
	public int getMode()
	{
		return FMode;
	}

	@Override
	public void setMode(int value)
	{
		FMode = value;
	}

	@Override
	public byte[] getValue()
	{
		return FValue;
	}

	@Override
	public void setValue(byte[] value)
	{
		FValue = SBBufferUtils.cloneArray(value);
	}

	/**
	 * The algorithm of a built-in key is fixed by its class.
	 */
	@Override
	public void changeAlgorithm(int newAlgorithm)
	{
		// Changing to the same algorithm does nothing; any other value throws.
		if (newAlgorithm != getAlgorithm())
			throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
	}

	/**
	 * Properties not handled by the key classes: the value last set, else defValue.
	 */
	@Override
	public byte[] getKeyProp(byte[] id, byte[] defValue)
	{
		int i = FKeyProps.indexOf(id);
		// An existing value is returned as a copy; defValue is returned as given.
		return i >= 0 ? SBBufferUtils.cloneArray(FKeyProps.getValue(i)) : defValue;
	}

	@Override
	public void setKeyProp(byte[] id, byte[] value)
	{
		int i = FKeyProps.indexOf(id);
		if (i >= 0)
			FKeyProps.setValue(i, SBBufferUtils.cloneArray(value));
		else
			FKeyProps.add(SBBufferUtils.cloneArray(id), SBBufferUtils.cloneArray(value), (byte)0);
	}

	/**
	 * Keys without asynchronous preparation have nothing pending.
	 */
	@Override
	public boolean asyncOperationFinished()
	{
		return true;
	}

	@Override
	public void prepareForSigning(boolean forSigning)
	{
	}

	@Override
	public void prepareForEncryption(boolean forEncryption)
	{
	}

	@Override
	public void cancelPreparation() throws InterruptedException
	{
	}
}
