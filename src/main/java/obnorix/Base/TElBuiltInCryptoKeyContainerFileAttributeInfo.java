package obnorix.Base;

/**
 * Entry of a key container file that holds container-wide attributes; its element is an
 * encapsulated object whose attribute list carries them.
 */
class TElBuiltInCryptoKeyContainerFileAttributeInfo extends TElBuiltInCryptoKeyContainerFileElementInfo
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

	public TElBuiltInCryptoKeyContainerFileAttributeInfo()
	{
	}

	/**
	 * The base constructor creates the element through the override below, so the attribute entry
	 * gets its element kind from the start.
	 */
	public TElBuiltInCryptoKeyContainerFileAttributeInfo(TElCustomCryptoProvider ACryptoProvider, TElBuiltInCryptoKeyContainerFile AOwner)
	{
		super(ACryptoProvider, AOwner);
	}

	/**
	 * Attribute entries always hold an encapsulated object, whatever the base class default is.
	 */
	@Override
	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement createEncapsulatedElement()
	{
		return new TElBuiltInCryptoKeyContainerFileEncapsulatedObject(this.FCryptoProvider, this.FOwner);
	}
}
