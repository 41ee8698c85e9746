package obnorix.Base;

/**
 * One entry (key, object or attribute set) of a key container file: the outermost layer of its
 * chain of encapsulated elements, each layer possibly adding protection. The entry is written as
 * SEQUENCE { element }.
 */
class TElBuiltInCryptoKeyContainerFileElementInfo extends TSBBaseObject
{
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElBuiltInCryptoKeyContainerFile FOwner;
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement FEncapsulatedElement;
	protected TElBuiltInCryptoKeyContainerFileProtectionInfo FInheritedProtection;

	static
	{
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

	public TElBuiltInCryptoKeyContainerFileElementInfo()
	{
	}

	/**
	 * The provider and owner are stored before createEncapsulatedElement runs, because the new
	 * element is built from them. An instance made with the no-argument constructor has no
	 * element, and saveToTag then fails on it.
	 */
	public TElBuiltInCryptoKeyContainerFileElementInfo(TElCustomCryptoProvider ACryptoProvider, TElBuiltInCryptoKeyContainerFile AOwner)
	{
		super();
		this.FCryptoProvider = ACryptoProvider;
		this.FOwner = AOwner;
		this.FEncapsulatedElement = createEncapsulatedElement();
	}

	@Override
	public void Destroy()
	{
		Object[] ref = {FEncapsulatedElement};
		SBUtils.freeAndNil(ref);
		FEncapsulatedElement = (TElBuiltInCryptoKeyContainerFileEncapsulatedElement)ref[0];
		super.Destroy();
	}

	/**
	 * Makes an element of the entry's kind; the subclasses fix the kind.
	 */
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement createEncapsulatedElement()
	{
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedObject(this.FCryptoProvider, this.FOwner);
	}

	public final TElBuiltInCryptoKeyContainerFileEncapsulatedElement getEncapsulatedElement()
	{
		return FEncapsulatedElement;
	}

	/**
	 * The innermost layer of the chain, which holds the entry's content once unprotected.
	 */
	public final TElBuiltInCryptoKeyContainerFileEncapsulatedElement getInnermostElement()
	{
		// Returns null when the entry has no element at all.
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem = FEncapsulatedElement;
		while ((elem != null) && (elem.getInnerElement() != null))
			elem = elem.getInnerElement();
		return elem;
	}

	public final TElBuiltInCryptoKeyContainerFileProtectionInfo getInheritedProtection()
	{
		return FInheritedProtection;
	}

	/**
	 * Only the current element is updated. An element loaded later gets the value in loadFromTag.
	 */
	public final void setInheritedProtection(TElBuiltInCryptoKeyContainerFileProtectionInfo value)
	{
		this.FInheritedProtection = value;
		if (FEncapsulatedElement != null)
			FEncapsulatedElement.setInheritedProtection(value);
	}

	public void loadFromTag(TElASN1ConstrainedTag tag)
	{
		// Tag 48 is an ASN.1 SEQUENCE, and it must wrap exactly one constructed element.
		if (!tag.checkType((byte)48, true) || (tag.getCount() != 1) || !tag.getField(0).getIsConstrained())
			throw new EElBuiltInCryptoKeyContainerFileError(88127, "Unsupported element format");
		// The new element is loaded before the old one is freed. If the tag is rejected, the entry
		// keeps its previous element.
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem = createEncapsulatedElement();
		// The protection is set before loading, so the element already has it while it reads its
		// layers.
		elem.FInheritedProtection = this.FInheritedProtection;
		elem.loadFromTag((TElASN1ConstrainedTag)tag.getField(0));
		Object[] ref = {FEncapsulatedElement};
		SBUtils.freeAndNil(ref);
		FEncapsulatedElement = elem;
	}

	public void saveToTag(TElASN1ConstrainedTag tag)
	{
		// The tag is cleared first, so a reused tag holds only this entry.
		tag.clear();
		tag.setTagId((byte)48);
		TElASN1ConstrainedTag elemTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		FEncapsulatedElement.saveToTag(elemTag);
	}
}
