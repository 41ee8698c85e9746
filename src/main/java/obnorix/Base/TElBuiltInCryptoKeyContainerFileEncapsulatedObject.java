/*
 * Holds one container object as two byte arrays, a type and its data, alongside the attributes
 * kept by the base element. loadElementData and saveElementData map the object to and from a
 * three-field ASN.1 SEQUENCE. reset sets both arrays to empty, and assign and the setters pass
 * values through cloneArray. The getters hand back the stored arrays themselves.
 * isCertificateObject and isDataObject classify the object by comparing its type bytes with
 * provider constants.
 */
package obnorix.Base;

class TElBuiltInCryptoKeyContainerFileEncapsulatedObject extends TElBuiltInCryptoKeyContainerFileEncapsulatedElement {
	// ObjectData
	protected byte[] FObjectData;
	// ObjectType
	protected byte[] FObjectType;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInCryptoKeyContainerFileEncapsulatedObject(TElCustomCryptoProvider ACryptoProvider, TElBuiltInCryptoKeyContainerFile AOwner) {
		super(ACryptoProvider, AOwner);
		// Resetting here makes both arrays empty rather than null before any load, assign or
		// comparison runs.
		reset();
	}

	public void Destroy() /* override */ {
		// Clears both arrays before the base class tears down the rest of the element.
		this.reset();
		super.Destroy();
	}

	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement createElement() /* override */ {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement result;
		// Gives the base class a fresh, empty instance of this subclass that shares this element's
		// provider and owner.
		result = new TElBuiltInCryptoKeyContainerFileEncapsulatedObject(this.FCryptoProvider, this.FOwner);
		return result;
	}

	public void reset() /* override */ {
		super.reset();
		this.FObjectType = new byte[0];
		this.FObjectData = new byte[0];
	}

	public void assign(TElBuiltInCryptoKeyContainerFileEncapsulatedElement AElement) /* override */ {
		super.assign(AElement);
		// The base part is assigned first. This cast throws if AElement is a different element
		// subclass.
		TElBuiltInCryptoKeyContainerFileEncapsulatedObject obj = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)AElement);
		this.FObjectType = obnorix.Base.SBBufferUtils.cloneArray(obj.FObjectType);
		this.FObjectData = obnorix.Base.SBBufferUtils.cloneArray(obj.FObjectData);
	}

	// Expects SEQUENCE { OCTET STRING type, OCTET STRING data, SEQUENCE attributes }
	protected void loadElementData(TElASN1ConstrainedTag tag) /* override */ {
		// Any mismatch, such as two or four fields, a primitive outer tag or a wrong field type,
		// throws before any field is changed, so the object keeps its previous contents.
		if ((!tag.getIsConstrained() || tag.getCount() != 3) || (!tag.getField(0).checkType((byte)4, false) || !tag.getField(1).checkType((byte)4, false)) || !tag.getField(2).checkType((byte)48, true)) {
			throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
		}
		// Unlike assign and the setters, the content arrays are stored as returned, without going
		// through cloneArray.
		this.FObjectType = ((TElASN1SimpleTag)tag.getField(0)).getContent();
		this.FObjectData = ((TElASN1SimpleTag)tag.getField(1)).getContent();
		// Attributes load last, so if this call fails, type and data have already been replaced.
		this.FAttributes.loadFromTag(((TElASN1ConstrainedTag)tag.getField(2)), false);
	}

	protected void saveElementData(TElASN1ConstrainedTag tag) /* override */ {
		// Clearing drops any fields already in the tag. The field order written below matches the
		// order that loadElementData reads, so save followed by load round-trips.
		tag.clear();
		tag.setTagId((byte)48);
		TElASN1SimpleTag itemSimple;
		itemSimple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		itemSimple.setTagId((byte)4);
		itemSimple.setContent(this.FObjectType);
		itemSimple = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		itemSimple.setTagId((byte)4);
		itemSimple.setContent(this.FObjectData);
		TElASN1ConstrainedTag itemConstrained;
		itemConstrained = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		itemConstrained.setTagId((byte)48);
		this.FAttributes.saveToTag(itemConstrained);
	}

	public final void setObjectType(byte[] value) {
		this.FObjectType = obnorix.Base.SBBufferUtils.cloneArray(value);
	}

	public final void setObjectData(byte[] value) {
		this.FObjectData = obnorix.Base.SBBufferUtils.cloneArray(value);
	}

	public final boolean isCertificateObject() {
		return SBBufferUtils.compareContent(this.FObjectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE);
	}

	public final boolean isDataObject() {
		return SBBufferUtils.compareContent(this.FObjectType, SBCryptoProv.SB_OBJTYPE_DATA);
	}

	/**
	 * This constructor skips reset, so both arrays stay null until something assigns them.
	 */
	public TElBuiltInCryptoKeyContainerFileEncapsulatedObject() {
	}

	static public void fpc_init_typed_consts_helper() {
	}

	/**
	 * Returns the stored array itself, so writes by the caller change this object.
	 */
	public byte[] getObjectData() {
		return FObjectData;
	}

	public byte[] getObjectType() {
		return FObjectType;
	}
}
