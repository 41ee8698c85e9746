package obnorix.Base;

/**
 * An encapsulated element that carries a key: its type (1..3 the asymmetric kinds, 4 a symmetric
 * key) and its exported blob, alongside the attributes kept by the base element.
 */
class TElBuiltInCryptoKeyContainerFileEncapsulatedKey extends TElBuiltInCryptoKeyContainerFileEncapsulatedElement
{
	protected int FKeyType;
	protected byte[] FKeyData;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedKey(TElCustomCryptoProvider ACryptoProvider, TElBuiltInCryptoKeyContainerFile AOwner)
	{
		super(ACryptoProvider, AOwner);
		// Reset leaves the key data as an empty array rather than null.
		reset();
	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedKey()
	{
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Reset drops the reference to the key bytes before the object goes away.
		this.reset();
		super.Destroy();
	}

	@Override
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement createElement()
	{
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedKey(this.FCryptoProvider, this.FOwner);
	}

	@Override
	public void reset()
	{
		super.reset();
		this.FKeyType = 0;
		this.FKeyData = new byte[0];
	}

	@Override
	public void assign(TElBuiltInCryptoKeyContainerFileEncapsulatedElement AElement)
	{
		super.assign(AElement);
		// The cast throws unless AElement is also a key element.
		TElBuiltInCryptoKeyContainerFileEncapsulatedKey key = (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)AElement;
		this.FKeyType = key.FKeyType;
		// The copy keeps the two elements from sharing one key buffer.
		this.FKeyData = SBBufferUtils.cloneArray(key.FKeyData);
	}

	// Expects SEQUENCE { INTEGER key type, OCTET STRING key data, SEQUENCE attributes }
	@Override
	protected void loadElementData(TElASN1ConstrainedTag tag)
	{
		// The tags are 2 for INTEGER, 4 for OCTET STRING and 48 for SEQUENCE. Anything else, or
		// any count other than three, is rejected.
		if ((!tag.getIsConstrained() || tag.getCount() != 3) || (!tag.getField(0).checkType((byte)2, false) || !tag.getField(1).checkType((byte)4, false)) || !tag.getField(2).checkType((byte)48, true))
			throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
		this.FKeyType = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tag.getField(0));
		// The content is kept without a copy.
		this.FKeyData = ((TElASN1SimpleTag)tag.getField(1)).getContent();
		this.FAttributes.loadFromTag((TElASN1ConstrainedTag)tag.getField(2), false);
	}

	@Override
	protected void saveElementData(TElASN1ConstrainedTag tag)
	{
		tag.clear();
		tag.setTagId((byte)48);
		TElASN1SimpleTag itemSimple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		SBASN1Tree.asn1WriteInteger(itemSimple, this.FKeyType);
		itemSimple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		itemSimple.setTagId((byte)4);
		itemSimple.setContent(this.FKeyData);
		TElASN1ConstrainedTag itemConstrained = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		itemConstrained.setTagId((byte)48);
		this.FAttributes.saveToTag(itemConstrained);
	}

	public final int getKeyType()
	{
		return FKeyType;
	}

	public final void setKeyType(int value)
	{
		this.FKeyType = value;
		touch();
	}

	public final byte[] getKeyData()
	{
		// This returns the stored array itself, unlike setKeyData, which stores a copy.
		return FKeyData;
	}

	public final void setKeyData(byte[] value)
	{
		this.FKeyData = SBBufferUtils.cloneArray(value);
		touch();
	}
}
